/*
 * Runs the home screen: the activity sets up the title bar and hosts one PlaceholderFragment whose
 * rows lead to reports, the splash page editor and page sharing. The fragment and its download
 * task sit inside a static nested class, so they reach the screen through the static
 * currentActivity set in onCreate. Tapping the editor row encodes Utility.EDIT_LOCATION into a
 * getConfig request that DownloadJSONFROMURL runs off the main thread. A JSON object reply is
 * saved, loaded into the module list and opens ManageSplashPageActivity, while no reply shows
 * "Connection Lost". Logout empties Utility.headersMap, opens LoginActivity and finishes this
 * screen.
 */
package com.cisco.engage.ops;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cisco.engage.ops.activity.LocationListActivity;
import com.cisco.engage.ops.activity.LoginActivity;
import com.cisco.engage.ops.activity.ReportsActivity;
import com.cisco.engage.ops.util.JsonParser;
import com.cisco.engage.ops.util.Utility;
import com.ralnodor.wifiengage.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Holds the most recently created MainActivity; PlaceholderFragment is a static nested class
     * with no reference to an enclosing instance, so it and its task use this field to find views
     * and start activities.
     */
    private static Activity currentActivity;

    public MainActivity () {
        // no-op
    }

    @Override
    public void onBackPressed () {
        super.onBackPressed();
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView (R.layout.activity_main);
        // Keeps the soft keyboard hidden whenever this window gets focus.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.title_bar);
        TextView staticText = (TextView) findViewById(R.id.myTitle);
        staticText.setText(R.string.splash_page);
        currentActivity = this;
        // From here on both this field and Utility.currentActivity refer to this instance, until
        // another activity such as ManageSplashPageActivity overwrites the Utility one.
        Utility.currentActivity = this;
        // The fragment is added only on a fresh start; when the activity is recreated with saved
        // state the fragment manager restores the one already added, and adding again would stack
        // a second copy in the container.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
        }
        // The null check comes first because the preference may be absent; only the value
        // "Multiton" turns on the up arrow, whose press onOptionsItemSelected handles as Back.
        if ((Utility.getSharedPreference(MainActivity.this,
                "LocationType") != null) && Utility.getSharedPreference(MainActivity.this,
                "LocationType").equals("Multiton")) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    public boolean onCreateOptionsMenu (final Menu menu) {
        // The logout menu is inflated only when Utility.mList holds exactly one entry; with a
        // null, empty or longer list the menu stays empty, though true is still returned.
        if ( Utility.mList != null && Utility.mList.size() == 1) {
            getMenuInflater().inflate (R.menu.logout, menu);
        }

        return true;
    }

    public boolean onOptionsItemSelected (final MenuItem item) {
        boolean retValue = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.logout:
                // Utility.headersMap is emptied before the login screen starts, so no entries from
                // this session are left in it.
                Utility.headersMap.clear();
                Intent i = new Intent (getApplicationContext(), LoginActivity.class);
                startActivity (i);
                // The constant is on the left so a missing preference compares false instead of
                // throwing; for "Multiton" the location list screen is finished along with this
                // one.
                if ("Multiton".equals(Utility.getSharedPreference(getApplicationContext(),
                        "LocationType")))
                    LocationListActivity.getInstance().finish();
                finish();
                break;
            default:
                // Items not handled here go to the superclass, whose result is returned.
                retValue = super.onOptionsItemSelected(item);
                break;
        }

        return retValue;
    }

    public static class PlaceholderFragment extends Fragment {

        public PlaceholderFragment () {
        }

        @Override
        public View onCreateView (LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            final View rootView = inflater.inflate (R.layout.fragment_main, container, false);
            TextView locationName = (TextView) rootView.findViewById(R.id
                    .locationname);
            String location = Utility.getSharedPreference(getActivity(), "currentlocation");
            
            // Without a stored "currentlocation" the text view keeps whatever the layout gives it.
            if(location != null)
                locationName.setText(location);
            final LinearLayout row_reports = (LinearLayout) rootView.findViewById(R.id.main_page_reports);
            // Each row passes its own HOME_ACTION and the root view, whose context do_action uses
            // for the intent.
            row_reports.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    do_action(HOME_ACTION.REPORTS, rootView);

                }
            });

            final LinearLayout row_edit_menu_page = (LinearLayout) rootView.findViewById(R.id.main_page_manage_splash_page);
            row_edit_menu_page.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    do_action(HOME_ACTION.EDIT_MENU_PAGE, rootView);

                }
            });

            final LinearLayout row_share_url = (LinearLayout) rootView.findViewById(R.id.main_page_share_page_url);
            row_share_url.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    do_action(HOME_ACTION.SHARE_URL, rootView);
                }
            });

            return rootView;
        }

        /**
         * Starts from an empty intent that only REPORTS fills in; every other action sets it to
         * null so nothing is started here, and EDIT_MENU_PAGE instead launches the download that
         * opens the editor later.
         */
        final void do_action (HOME_ACTION homeAction, View rootView) {
            Intent i = new Intent();
            boolean shouldFinish = false;
            switch (homeAction) {
                case REPORTS:
                    i.setClass(rootView.getContext(), ReportsActivity.class);
                    break;
                case SEND_NOTIFICATION:
                    i = null;
                    Toast.makeText(getActivity(),"Coming soon",Toast.LENGTH_SHORT).show();
                    break;
                case EDIT_MENU_PAGE:
                    i = null;
                    try {
                        // URLEncoder uses form encoding, which turns spaces into "+", so they are
                        // swapped for "%20" to fit a URL path segment: "Main Hall" becomes
                        // "Main%20Hall".
                        String urlEncodedloc = URLEncoder.encode(Utility.EDIT_LOCATION,"UTF-8").replace("+",
                                "%20");
                        // The spinner is shown only after encoding succeeds; the task's
                        // onPostExecute and both onCancelled overloads hide it again.
                        showProgress(true);
                        DownloadJSONFROMURL task = new DownloadJSONFROMURL();
                        task.execute("https://server.example/wifiengage/rest/api/expzonemangapp/1.1/experiencezones/getConfig/" +
                                urlEncodedloc);
                    } catch (UnsupportedEncodingException e) {
                        Log.e("Main Activity", Log.getStackTraceString(e));
                    }
                    break;
                case SHARE_URL:
                    i = null;
                    Toast.makeText(getActivity(),"Coming soon",Toast.LENGTH_SHORT).show();
                    break;
            }
            if (i != null)
                startActivity(i);
            if (shouldFinish) {
                getActivity().finish();
            }

        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
        private void showProgress(final boolean show) {
            // The view is looked up in currentActivity's layout on every call rather than through
            // getActivity().
            final View mLoginStatusView =  currentActivity.findViewById(R.id.listProgressBar);
            mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        public class DownloadJSONFROMURL extends AsyncTask<String, Void, String> {

            @Override
            protected void onCancelled() {
                super.onCancelled();
                showProgress(false);
            }

            @Override
            protected void onCancelled(String s) {
                super.onCancelled(s);
                showProgress(false);
            }

            @Override
            protected String doInBackground(String... urls) {
                // No params map is passed here, unlike SaveConfig in ManageSplashPageActivity,
                // which sends its config in one.
                String s = JsonParser.downloadJSONfromURL(currentActivity, urls[0], true,
                        true, null);
                if(s == null)
                    return null;
                // An empty body is turned into null so onPostExecute treats it like a failed
                // download and shows "Connection Lost".
                if(s.isEmpty())
                    s = null;
                return s;
            }

            @Override
            protected void onPostExecute(String list) {
                super.onPostExecute(list);
                if(list != null) {
                    try {
                        // Throws if the response is not valid JSON
                        new JSONObject(list);
                        // Only a response that parses as a JSON object is stored under
                        // "moduleList" and loaded into the module list before the editor opens.
                        // Any failure here is logged and the user stays on this screen. The
                        // editor is started from currentActivity, since after a rotation this
                        // fragment is no longer attached.
                        Utility.setSharedPreferences(currentActivity, "moduleList",list);
                        Utility.setModuleList(currentActivity);
                        Intent i = new Intent(currentActivity, ManageSplashPageActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        currentActivity.startActivity(i);
                        showProgress(false);
                    } catch (Exception e) {
                        Log.e("Main Activity Download module", Log.getStackTraceString(e));
                        showProgress(false);
                    }
                } else {
                    Toast.makeText(currentActivity, "Connection Lost", Toast.LENGTH_LONG).show();
                }
                // Runs on every path, so the spinner is hidden after the toast as well; the
                // earlier calls inside try and catch only repeat it.
                showProgress(false);
            }
        }
    }


    /**
     * The actions do_action switches on; each row listener in onCreateView passes one.
     */
    enum HOME_ACTION {
        REPORTS, SEND_NOTIFICATION, EDIT_MENU_PAGE, SHARE_URL
    }
}
