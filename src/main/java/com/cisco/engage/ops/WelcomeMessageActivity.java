/*
 * Lets the user view and edit the English welcome message of the "welcome" entry in the shared
 * Utility.moduleLists map. onCreate reads message.en from that module's modified JSON into the
 * edit box, but shows it only when Utility.DYNAMIC_CONTENT is set. onWelcomeUpdate writes the box
 * text back into the same JSON and passes it to the module's updateConfig. doPreview opens
 * PreviewActivity, and the action bar's up arrow acts as the back key.
 */
package com.cisco.engage.ops;

import android.content.Intent;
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

import com.cisco.engage.ops.activity.PreviewActivity;
import com.cisco.engage.ops.util.Modules;
import com.cisco.engage.ops.util.Utility;
import com.ralnodor.wifiengage.R;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeMessageActivity extends   AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_message);
        // Records this screen in the static Utility.currentActivity field; each activity in this
        // document does the same when it is created.
        Utility.currentActivity = this;
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.title_bar);

        TextView textviewTitle = (TextView) findViewById(R.id.myTitle);
        textviewTitle.setText(R.string.title_activity_welcome_message);
        // Keeps the soft keyboard hidden when the screen opens, even though the layout holds an
        // edit box.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Stays empty when the module map is null or the JSON lacks message.en; the JSONException
        // is only printed, so the screen still opens.
        String welcomeText = "";
        if (Utility.moduleLists != null) {
            Modules module = Utility.moduleLists.get("welcome");

            try {
                welcomeText = module.getModifiedObject().getJSONObject("message").getString("en");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The box is filled only when dynamic content is on; otherwise it keeps the text from the
        // layout.
        if (Utility.DYNAMIC_CONTENT) {
            EditText welcomeEdit = (EditText) findViewById(R.id.editText);
            welcomeEdit.setText(welcomeText);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_switch, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;

    /* Handle item selection */

        switch (item.getItemId()) {
            // The up arrow enabled in onCreate arrives as android.R.id.home and is treated as a
            // back press.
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

    public void doPreview(View v) {
        // Only the view with id preview starts the preview; a null view or any other id does
        // nothing.
        if (v != null && v.getId() == R.id.preview) {
            Intent intent = new Intent();
            intent.setClass(this, PreviewActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Declared to throw JSONException, yet every JSON step sits in the try below, which logs the
     * failure instead.
     */
    public void onWelcomeUpdate(View v) throws JSONException {

        if (Utility.moduleLists != null) {

            Modules module = Utility.moduleLists.get("welcome");

            try {
                JSONObject messJson = module.getModifiedObject().getJSONObject("message");
                String updateText = ((EditText) findViewById(R.id.editText)).getText().toString();

                // Changes the JSON object returned by getModifiedObject in place, then hands that
                // same object to updateConfig under the message key.
                messJson.put("en", updateText);

                module.updateConfig("message", messJson);
                // The toast appears only after updateConfig returns without an exception.
                Toast.makeText(this, "Zone Configuration Saved",
                        Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                Log.e("Welcome Message", Log.getStackTraceString(e));
            }
        }
    }
}
