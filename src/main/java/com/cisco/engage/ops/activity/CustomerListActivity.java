/*
 * Lets a signed-in user pick a customer account, then loads that account's locations and moves on.
 * The spinner stores the chosen name in selectCutomer. selectCust puts it into Utility.headersMap
 * and starts DownloadJSONFROMURL, which sends email, authToken and customer name and, when the
 * reply has a non-empty customerName, starts GetZoneDetails. GetZoneDetails stores the location
 * list in shared preferences and in Utility.mList and modifiedOn, opens MainActivity for one
 * location or LocationListActivity otherwise, then finishes. Logout clears headersMap and returns
 * to LoginActivity.
 */
package com.cisco.engage.ops.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cisco.engage.ops.MainActivity;
import com.cisco.engage.ops.util.JsonParser;
import com.cisco.engage.ops.util.Utility;
import com.ralnodor.wifiengage.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerListActivity extends AppCompatActivity {


    /**
     * Static reference set in onCreate; showProgress finds the progress bar through it.
     */
    private static Activity currentActivity;
    /**
     * Last spinner choice; starts empty and can hold the placeholder text, which selectCust
     * rejects.
     */
    private String selectCutomer = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_list);

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.title_bar);

        TextView textviewTitle = (TextView) findViewById(R.id.myTitle);
        textviewTitle.setText(R.string.title_activity_customer_list);
        Utility.currentActivity = this;
        currentActivity = this;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Spinner spinner = (Spinner) findViewById(R.id.customerListSpinner);
        // The adapter writes the placeholder into the list it is given, so it gets a copy of
        // Utility.customerList, which must hold at least one entry; a recreated screen then
        // starts again from the real names.
        CustomSpinnerAdapter dataAdapter = new CustomSpinnerAdapter(this, android.R.layout.simple_spinner_dropdown_item, new ArrayList<String>(Utility.customerList), "-Choose Account-");
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // getItemAtPosition reads the adapter's shared list, so position 0 gives
                    // "-Choose Account-" until the dropdown has been opened and the real first
                    // name after that.
                    selectCutomer = parent.getItemAtPosition(position).toString();
                    Log.e("data111", selectCutomer);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                            }
        });
        spinner.setAdapter(dataAdapter);
    }
    public void selectCust(View view) {
        try {
            // Empty or placeholder choices are ignored, so nothing is sent until a real account is
            // picked.
            if (selectCutomer != null && !selectCutomer.equals("") && !selectCutomer.equals("-Choose Account-")) {
                // The chosen name is stored in the shared headers map, where DownloadJSONFROMURL
                // reads it as customerName.
                Utility.headersMap.put("selectedCustomer", selectCutomer);

                showProgress(true);
                DownloadJSONFROMURL downloadJSONFROMURL = new DownloadJSONFROMURL();
                downloadJSONFROMURL.execute("https://zones.example/wifiengage/rest/api/expzonemangapp/1.1/auth/authenticateService");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * ArrayAdapter that shows a placeholder in the first slot until the dropdown is opened.
     * ArrayAdapter keeps the same list it is given, so each write to objects also changes what
     * getItem returns.
     */
    public class CustomSpinnerAdapter extends ArrayAdapter<String> {
        Context context;
        List<String> objects;
        String firstElement;
        /**
         * True until the first dropdown row is built; after that, slot 0 holds the real name for
         * good.
         */
        boolean isFirstTime;
        public CustomSpinnerAdapter(Context context, int textViewResourceId, List<String> objects, String defaultText) {
            super(context, textViewResourceId, objects);
            this.context = context;
            this.objects = objects;
            this.isFirstTime = true;
            setDefaultText(defaultText);
        }
        // Shows the placeholder in place of the first item until the dropdown is first opened.
        public void setDefaultText(String defaultText) {
            // Saves the real first name before overwriting slot 0 so getDropDownView can put it
            // back; for names [A, B] the list becomes [-Choose Account-, B] with A saved.
            this.firstElement = objects.get(0);
            this.objects.set(0, defaultText);
        }
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Puts the saved name back once, so the opened list and the closed spinner both show
            // only real accounts from then on.
            if (isFirstTime) {
                objects.set(0, firstElement);
                isFirstTime = false;
            }
            return getCustomView(position, convertView, parent);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Calls notifyDataSetChanged on each closed-view build, so the spinner is told of the
            // change once slot 0 has been restored.
            notifyDataSetChanged();
            return getCustomView(position, convertView, parent);
        }
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row and sets its text from the shared list, so it shows
            // whatever slot 0 holds at that moment.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = inflater.inflate(R.layout.spinner_layout, parent, false);
            TextView label = (TextView) row.findViewById(R.id.spinnerText);
            label.setText(objects.get(position));
            return row;
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.logout, menu);
        // Returns true so the inflated logout menu is shown.
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;
    /* Handle item selection */
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                retValue = true;
                break;
            case R.id.logout:
                // Drops email, authToken and the selected customer before going back to login;
                // finish takes this screen off the back stack.
                Utility.headersMap.clear();
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);
                finish();
                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
        }
        return retValue;
    }
    /**
     * Sends the stored email, token and chosen customer; the result is true only when the reply
     * parses as JSON with a non-empty customerName.
     */
    public class DownloadJSONFROMURL extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onCancelled() {
            super.onCancelled();
            showProgress(false);
        }
        @Override
        protected void onCancelled(Boolean result) {
            super.onCancelled(result);
            showProgress(false);
        }
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            showProgress(false);
            // On false the bar is hidden and the user stays on the picker with no message.
            if (result) {
                GetZoneDetails getZoneDetails = new GetZoneDetails();
                getZoneDetails.execute("https://zones.example/wifiengage/rest/api/expzonemangapp/1.1/experiencezones/getList");
            }
        }
        @Override
        protected Boolean doInBackground(String... args) {
            try {
                // Building Parameters
                HashMap<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("email", Utility.headersMap.get("email"));
                paramsMap.put("authToken", Utility.headersMap.get("authToken"));
                paramsMap.put("customerName", Utility.headersMap.get("selectedCustomer"));
                // args[0] is the authentication URL passed by selectCust; a null reply ends as
                // false.
                String jsonLogin = JsonParser.downloadJSONfromURL(CustomerListActivity.this, args[0], true, true, paramsMap);
                if (jsonLogin != null) {
                    JSONObject oJSONObject = new JSONObject(jsonLogin);
                    if (oJSONObject != null && oJSONObject.optString("customerName") != null&& !oJSONObject.optString("customerName").equals("")) {
                        return true;
                    }
                }
            }
            catch (Exception e) {
                // Any exception counts as false, the same as a missing or empty customerName.
                return false;
            }
            return false;
        }
    }
    /**
     * Loads the location list for the selected account and routes to the next screen.
     */
    public class GetZoneDetails extends AsyncTask<String, Void, String> {
        @Override
        protected void onCancelled(String result) {
            super.onCancelled(result);
            showProgress(false);
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null result, which doInBackground also gives for an empty reply, shows "Connection
            // Lost" and keeps the user here.
            if (result != null) {
                try {
                    if (!result.equals("")) {
                        // LocationType is first set to Multiton and then overwritten on whichever
                        // route is chosen below.
                        Utility.setSharedPreferences(getApplicationContext(), "LocationType", "Multiton");
                        // The reply must be a JSON array; anything else throws before the list is
                        // stored, leaving only LocationType written.
                        JSONArray localeJson = new JSONArray(result);
                        Utility.setSharedPreferences(getApplicationContext(), "locationList", result);
                        Utility.mList = new ArrayList<String>();
                        Utility.modifiedOn = new ArrayList<String>();
                        for (int i = 0; i < localeJson.length(); i++) {
                            // getString throws for an entry that lacks name or modifedOn, which
                            // stops the whole loop; entries with an empty name are skipped.
                            String locationName = localeJson.getJSONObject(i).getString("name");
                            String modifiedTime = localeJson.getJSONObject(i).getString("modifedOn");
                            if (locationName != null && !locationName.equalsIgnoreCase("")) {
                                // Names and times are added together, so mList and modifiedOn stay
                                // index-aligned.
                                Utility.mList.add(locationName);
                                Utility.modifiedOn.add(modifiedTime);
                            }
                        }
                        Intent i;
                        // Counts kept names. One name skips the picker: it becomes the edit
                        // location and MainActivity opens as Singleton; three names, for example,
                        // open LocationListActivity as Multiton.
                        if (Utility.mList.size() == 1) {
                                Utility.EDIT_LOCATION = Utility.mList.get(0);
                                // The single location is also stored in preferences as
                                // currentlocation.
                                Utility.setSharedPreferences(CustomerListActivity.this, "currentlocation", Utility.EDIT_LOCATION);
                                Utility.setSharedPreferences(getApplicationContext(),"LocationType", "Singleton");
                                i = new Intent(CustomerListActivity.this, MainActivity.class);
                            } else {
                                i = new Intent(CustomerListActivity.this, LocationListActivity.class);
                                Utility.setSharedPreferences(getApplicationContext(), "LocationType", "Multiton");
                            }
                        // This screen finishes after routing, so going back from the next screen
                        // does not return here.
                        startActivity(i);
                        showProgress(false);
                        finish();
                    } else  {
                        Utility.mList = new ArrayList<String>();
                        Utility.modifiedOn = new ArrayList<String>();
                        Intent i = new Intent(CustomerListActivity.this, LocationListActivity.class);
                        Utility.setSharedPreferences(getApplicationContext(), "LocationType", "Singleton");
                        startActivity(i);
                        showProgress(false);
                        finish();
                    }
                }
                catch (JSONException e) {
                    // A reply that cannot be parsed is logged, and the user stays on this screen.
                    Log.e("CustomerListActivity", Log.getStackTraceString(e));
                    showProgress(false);
                }
            }
            else {
                Toast.makeText(CustomerListActivity.this, "Connection Lost", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected String doInBackground(String... args) {

            // Uses the application context and no parameter map, unlike the authentication call.
            String jsonLocation = JsonParser.downloadJSONfromURL(getApplicationContext(), args[0], true, true, null);
            // An empty reply is turned into null so onPostExecute treats it as a lost connection.
            if (jsonLocation == null || "".equals(jsonLocation)) {
                jsonLocation = null;
            }
            return jsonLocation;
        }
    }
    /**
     * Shows or hides listProgressBar: true makes it visible, false sets it to GONE so it takes no
     * space.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // Looks the bar up through the static currentActivity set in onCreate, so the task
        // callbacks can call this method.
        final View progressBar = currentActivity.findViewById(R.id.listProgressBar);
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
