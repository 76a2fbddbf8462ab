/*
 * Edits the "assistance" module, which holds a caption text and a contact number. onCreate fills
 * two edit boxes from the module's modified JSON, using caption.en and contact. Saving shows a
 * progress bar and runs SaveData. That AsyncTask writes the current box values back through
 * updateConfig and returns a message for a toast. The up arrow acts as back, and doPreview opens
 * PreviewActivity.
 */
package com.cisco.engage.ops.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cisco.engage.ops.util.Modules;
import com.cisco.engage.ops.util.Utility;
import com.ralnodor.wifiengage.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AssistanceActivity extends AppCompatActivity {


    /**
     * Log tag shared by onCreate, loadContent's caller and SaveData.
     */
    private  String Tag = "AssistanceActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.assistance);
        Utility.currentActivity = this;

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.title_bar);

        TextView textviewTitle = (TextView) findViewById(R.id.myTitle);
        textviewTitle.setText(R.string.title_activity_assistance);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A missing caption or contact key throws JSONException, which is only logged; the caption
        // is set before contact is read, so it can already be filled.
        try {
            loadContent();
        } catch (JSONException e) {
            Log.e(Tag, Log.getStackTraceString(e));
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_switch, menu);

        return super.onCreateOptionsMenu(menu);

    }

    private void loadContent() throws JSONException {

        if (Utility.moduleLists != null) {
            Modules module = Utility.moduleLists.get("assistance");
            JSONObject assistJSON = module.getModifiedObject();
            // getJSONObject and get throw JSONException when the key is absent, which ends loading
            // at that point; get returns Object, hence the cast.
            String assistCaption = (String) assistJSON.getJSONObject("caption").get("en");
            if (assistCaption != null) {
                ((EditText) findViewById(R.id.assistanceText)).setText(assistCaption);
            }

            String assistNo = (String) assistJSON.get("contact");

            if (assistNo != null) {
                ((EditText) findViewById(R.id.phoneNo)).setText(assistNo);
            }
        }
    }

    public void doPreview(View v) {
        if (v != null && v.getId() == R.id.preview) {
            Intent intent = new Intent();
            intent.setClass(this, PreviewActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }
    public void saveConfigData(View view) {

        // The loader is shown before the task starts; SaveData.onPostExecute hides it again on
        // every path.
        showLoader(true);
        try {
            // Encodes the location for a URL path. URLEncoder turns spaces into +, so they are
            // changed to %20; for example "Main Hall" becomes Main%20Hall.
            String editLocation = URLEncoder.encode(Utility.EDIT_LOCATION, "UTF-8").replace("+", "%20");

            (new SaveData()).execute("https://zones.example/wifiengage/rest/api/expzonemangapp/1.1/experiencezones/updateConfig/" + editLocation);
        }
        catch (UnsupportedEncodingException e) {
            Log.e("Welcome Message Save Data", Log.getStackTraceString(e));
        }


    }

    /**
     * true makes the progressBar view visible; false sets it to GONE, so it also takes no layout
     * space.
     */
    private void showLoader(boolean status) {
        View progressbarView = findViewById(R.id.progressBar);
        progressbarView.setVisibility(status ? View.VISIBLE : View.GONE);


    }

    private class SaveData extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                // Rebuilds the module list from the application context when it was never loaded
                // or is empty.
                if (Utility.moduleLists == null || Utility.moduleLists.isEmpty()) {

                    Utility.setModuleList(getApplicationContext());
                }
                if (Utility.moduleLists != null) {

                    Modules module = Utility.moduleLists.get("assistance");

                    try {
                        JSONObject messJson = module.getModifiedObject().getJSONObject("caption");
                        // Values come from the edit boxes at save time, not from what loadContent
                        // placed there.
                        String updateText = ((EditText) findViewById(R.id.assistanceText)).getText().toString();

                        messJson.put("en", updateText);

                        // The caption is updated before the contact, so a failure on the contact
                        // step leaves the caption change in place.
                        module.updateConfig("caption", messJson);

                        String contactText = ((EditText) findViewById(R.id.phoneNo)).getText().toString();

                        module.updateConfig("contact", contactText);
                        // Only this path returns text, which onPostExecute shows as the toast.
                        return "Zone Configuration Saved";
                    } catch (JSONException e) {
                        Log.e(Tag, Log.getStackTraceString(e));
                    }
                }

            } catch (Exception e) {
                Log.e(Tag, Log.getStackTraceString(e));
                // Hides the loader on the UI thread after a failure; onPostExecute later gets null
                // and hides it again.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoader(false);
                    }
                });
            }
            // Null when nothing was stored: onPostExecute then only hides the loader.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                showLoader(false);

                if (result != null)
                    Toast.makeText(AssistanceActivity.this, result, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                // Errors while hiding the loader or showing the toast are only logged.
                Log.e("Aissist Activity", "Exception in onPostExecute", e.fillInStackTrace());
            }
        }

    }
}
