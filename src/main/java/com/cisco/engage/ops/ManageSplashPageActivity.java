/*
 * Lets the user choose which splash page modules are shown and publish that choice. Four switches,
 * for welcome, notice, videos and assistance, mirror the Modules held in Utility.moduleLists.
 * onResume fills them from that map when Utility.DYNAMIC_CONTENT is set, greying out rows whose
 * module is locked, and then attaches listeners that write each toggle back to the module named by
 * the switch's tag. Tapping a row opens that module's editor with the switch state, and Preview
 * opens PreviewActivity. Publish shows a fading status view while SaveConfig builds the config
 * JSON and sends it for the URL-encoded Utility.EDIT_LOCATION.
 */
package com.cisco.engage.ops;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cisco.engage.ops.activity.AssistanceActivity;
import com.cisco.engage.ops.activity.NoticeActivity;
import com.cisco.engage.ops.activity.PreviewActivity;
import com.cisco.engage.ops.activity.VideoActivity;
import com.cisco.engage.ops.util.JsonParser;
import com.cisco.engage.ops.util.Modules;
import com.cisco.engage.ops.util.Utility;
import com.ralnodor.wifiengage.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ManageSplashPageActivity extends AppCompatActivity {
    /**
     * Log tag used by the switch listeners and SaveConfig.
     */
    private String Tag = "ManageSplashPageActivity";
    /**
     * Status view that showProgress fades in and out; it is found in onCreate, so showProgress
     * must not run before that.
     */
    private View mLoginStatusView;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView (R.layout.manage);
        // Utility.currentActivity now points at this screen instead of MainActivity.
        Utility.currentActivity = this;
        TextView locationName = (TextView) findViewById(R.id
                .locationname);
        // The stored "currentlocation" preference is shown at the top, as on the home screen.
        String location = Utility.getSharedPreference(this, "currentlocation");
        locationName.setText(location);

        getSupportActionBar().setDisplayHomeAsUpEnabled (true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.title_bar);
        TextView staticText = (TextView) findViewById(R.id.myTitle);
        staticText.setText(R.string.title_activity_manage_splash_page);

        mLoginStatusView = findViewById(R.id.login_status);
    }

    /**
     * Invoked with the tapped view; only the view with id preview opens PreviewActivity, and a
     * null or other view does nothing.
     */
    public void doPreview (final View view) {
        if (view != null && view.getId() == R.id.preview) {
            Intent i = new Intent();
            i.setClass(this, PreviewActivity.class);
            startActivity(i);
        }
    }

    public boolean onOptionsItemSelected (MenuItem item) {
        boolean retValue = true;
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate behaves as Back.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }

        return retValue;
    }

    /**
     * The status view is shown before the request is built; the URL uses the same location
     * encoding as the home screen, so "Main Hall" is sent as "Main%20Hall".
     */
    public void doPublish (final View view) {
        showProgress(true);
        SaveConfig task = null;
        try {
            task = new SaveConfig();
            String urlEncodedloc = URLEncoder.encode(Utility.EDIT_LOCATION,"UTF-8").replace("+",
                    "%20");
            task.execute("https://server.example/wifiengage/rest/api/expzonemangapp/1.1/experiencezones/updateConfig/"+urlEncodedloc);
        } catch (UnsupportedEncodingException e) {
            Log.e("Welcome Message Save Data", Log.getStackTraceString(e));
        }
    }

    /**
     * Runs on every return to this screen, for example from an editor, so the switches reload from
     * the module map each time. They are set before switchListeners runs, so on the first resume
     * the setChecked calls do not write back into the modules.
     */
    public void onResume () {
        super.onResume();
        if(Utility.DYNAMIC_CONTENT) {
            intialiseSwitchesFromList();
        }
        switchListeners();
    }

    /**
     * Loads Utility.moduleLists lazily when null. Null entries are skipped. The third argument is
     * !isLocked, which intialiseSwitches takes as isUnlocked.
     */
    private void intialiseSwitchesFromList(){
        // The map is built from stored data only when it has not been loaded yet; an existing map,
        // including one already changed by the switches, is kept.
        if(Utility.moduleLists == null)
            Utility.setModuleList(getApplicationContext());
        Collection<Modules> c = Utility.moduleLists.values();
        Iterator<Modules> itr = c.iterator();
        Modules module = null;
        while(itr.hasNext()) {
            module = itr.next();
            if (module != null) {
                // A visible, unlocked module named "welcome" becomes the call ("welcome", "on",
                // true); a hidden, locked one becomes ("welcome", "off", false).
                intialiseSwitches(module.getModuleName(),
                        (module.getModuleVisible())?"on":"off",!module.isLocked());
            }
        }
    }

    /**
     * Names match case-insensitively against "welcome", "notice", "Videos" and "assistance"; any
     * other name changes nothing. Only switchValue "on" checks the switch. An unlocked module
     * hides the lock label and shows the switch; a locked one keeps the switch showing its value
     * but disabled, greys the row to half opacity, stops its clicks and labels it "Configured from
     * Dashboard".
     */
    private void intialiseSwitches(String name, String switchValue, boolean isUnlocked) {
        if ("welcome".equalsIgnoreCase(name)) {
            if (isUnlocked) {
                SwitchCompat welcomeSwitch = (SwitchCompat) findViewById(R.id.edit_menu_welcome_switch_new);
                welcomeSwitch.setChecked ("on".equals (switchValue));
                // isUnlocked is always true in this branch, so the switch becomes clickable.
                welcomeSwitch.setClickable (isUnlocked);
                TextView welcomeTextView = (TextView) findViewById (R.id.lockImg_welcome_message);
                welcomeTextView.setVisibility(View.GONE);
                welcomeSwitch.setVisibility(View.VISIBLE);
            } else {
                // Grey out def add a text box with its configured by dashboard and
                // do not allow them to make changes
                SwitchCompat welcomeSwitch = (SwitchCompat) findViewById(R.id.edit_menu_welcome_switch_new);
                welcomeSwitch.setChecked ("on".equals (switchValue));
                welcomeSwitch.setClickable (isUnlocked);
                View welcome_message_row= findViewById (R.id.welcome_row);
                welcome_message_row.setAlpha(0.5f);
                // With the row unclickable, taps on it no longer reach switchClick, so the
                // module's editor cannot be opened from here.
                welcome_message_row.setClickable(false);
                TextView welcomeTextView = (TextView) findViewById (R.id.lockImg_welcome_message);
                welcomeTextView.setVisibility(View.VISIBLE);
                welcomeTextView.setText("Configured from Dashboard");
                welcomeSwitch.setEnabled(false);
            }
        } else if ("notice".equalsIgnoreCase(name)) {
            if (isUnlocked) {
                SwitchCompat noticeSwitch = (SwitchCompat) findViewById(R.id.edit_menu_notice_switch_new);
                noticeSwitch.setChecked ("on".equals (switchValue));
                noticeSwitch.setClickable (isUnlocked);
                TextView noticeTextView = (TextView) findViewById (R.id.lockImg_notice_message);
                noticeTextView.setVisibility(View.GONE);
                noticeSwitch.setVisibility(View.VISIBLE);
            } else {
                // Grey out def add a text box with its configured by dashboard and
                // do not allow them to make changes
                SwitchCompat noticeSwitch = (SwitchCompat) findViewById(R.id.edit_menu_notice_switch_new);
                noticeSwitch.setChecked ("on".equals (switchValue));
                noticeSwitch.setClickable (isUnlocked);
                View notice_row= findViewById (R.id.notice_row);
                notice_row.setAlpha(0.5f);
                notice_row.setClickable(false);
                TextView noticeTextView = (TextView) findViewById (R.id.lockImg_notice_message);
                noticeTextView.setVisibility(View.VISIBLE);
                noticeTextView.setText("Configured from Dashboard");
                noticeSwitch.setEnabled(false);
            }
        } else if ("Videos".equalsIgnoreCase(name)) {
            if (isUnlocked) {
                SwitchCompat youTubeSwitch = (SwitchCompat) findViewById(R.id.edit_menu_youtube_videos_switch_new);
                youTubeSwitch.setChecked ("on".equals (switchValue));
                youTubeSwitch.setClickable (isUnlocked);
                TextView videoTextView = (TextView) findViewById (R.id.lockImg_video_message);
                videoTextView.setVisibility(View.GONE);
                youTubeSwitch.setVisibility(View.VISIBLE);
            } else {
                // Grey out def add a text box with its configured by dashboard and
                // do not allow them to make changes
                SwitchCompat youTubeSwitch = (SwitchCompat) findViewById(R.id.edit_menu_youtube_videos_switch_new);
                youTubeSwitch.setChecked ("on".equals (switchValue));
                youTubeSwitch.setClickable (isUnlocked);
                View video_message_row= findViewById (R.id.youtube_video_row);
                video_message_row.setAlpha(0.5f);
                video_message_row.setClickable(false);
                TextView videoTextView = (TextView) findViewById (R.id.lockImg_video_message);
                videoTextView.setVisibility(View.VISIBLE);
                videoTextView.setText("Configured from Dashboard");
                youTubeSwitch.setEnabled(false);
            }
        } else if ("assistance".equalsIgnoreCase(name)) {
            if (isUnlocked) {
                SwitchCompat helpSwitch = (SwitchCompat) findViewById(R.id.edit_menu_help_switch_new);
                helpSwitch.setChecked ("on".equals (switchValue));
                helpSwitch.setClickable (isUnlocked);
                TextView helpTextView = (TextView) findViewById (R.id.lockImg_help_message);
                helpTextView.setVisibility(View.GONE);
                helpSwitch.setVisibility(View.VISIBLE);
            } else {
                // Grey out def add a text box with its configured by dashboard and
                // do not allow them to make changes
                SwitchCompat helpSwitch = (SwitchCompat) findViewById(R.id.edit_menu_help_switch_new);
                helpSwitch.setChecked ("on".equals (switchValue));
                helpSwitch.setClickable (isUnlocked);
                View help_message_row= findViewById (R.id.help_row);
                help_message_row.setAlpha(0.5f);
                help_message_row.setClickable(false);
                TextView helpTextView = (TextView) findViewById (R.id.lockImg_help_message);
                helpTextView.setVisibility(View.VISIBLE);
                helpTextView.setText("Configured from Dashboard");
                helpSwitch.setEnabled(false);
            }
        }
    }

    /**
     * Collects the same four switches that intialiseSwitches sets, so each gets a listener whether
     * or not its module was found in the map.
     */
    private void switchListeners() {
        List<SwitchCompat> switchLists = new ArrayList<SwitchCompat>();
        switchLists.add((SwitchCompat)findViewById(R.id.edit_menu_welcome_switch_new));
        switchLists.add((SwitchCompat)findViewById(R.id.edit_menu_notice_switch_new));
        switchLists.add((SwitchCompat)findViewById(R.id.edit_menu_youtube_videos_switch_new));
        switchLists.add((SwitchCompat)findViewById(R.id.edit_menu_help_switch_new));
        switchOnChangeListeners(switchLists);
    }

    /**
     * A switch's tag, not its id, is the key into Utility.moduleLists; a tag with no module in the
     * map is ignored. setModuleVisible can throw JSONException, which is logged and leaves the
     * switch as toggled.
     */
    private void switchOnChangeListeners(List<SwitchCompat> switchListObj) {
        Iterator<SwitchCompat> itr = switchListObj.iterator();
        while(itr.hasNext()) {
            SwitchCompat switchObj = itr.next();
            switchObj.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            try {
                                // The cast expects the tag set on each switch to be a String.
                                String tagName = (String)buttonView.getTag();
                                Modules module = Utility.moduleLists.get(tagName);
                                if(module != null) {
                                    // The module's visibility follows the new checked state.
                                    if (isChecked)
                                        module.setModuleVisible(true);
                                    else
                                        module.setModuleVisible(false);
                                }
                            } catch (JSONException e) {
                                Log.e(Tag,Log.getStackTraceString(e));
                            }
                        }
            });
        }
    }

    /**
     * Receives taps on the four module rows and opens the matching editor; a view with any other
     * id does nothing.
     */
    public void switchClick (final View view) {
        switch(view.getId()) {
            case R.id.welcome_row:
                setSwitchAndStartAct(R.id.edit_menu_welcome_switch_new, WelcomeMessageActivity.class);
                break;
            case R.id.notice_row:
                setSwitchAndStartAct(R.id.edit_menu_notice_switch_new, NoticeActivity.class);
                break;
            case R.id.youtube_video_row:
                setSwitchAndStartAct(R.id.edit_menu_youtube_videos_switch_new, VideoActivity.class);
                break;
            case R.id.help_row:
                setSwitchAndStartAct(R.id.edit_menu_help_switch_new, AssistanceActivity.class);
                break;
        }
    }

    /**
     * The editor receives the switch's current state as the boolean extra "switchValue", so it
     * opens knowing whether the module is on.
     */
    private void setSwitchAndStartAct(int id, Class activityClass) {
        SwitchCompat onOffSwitch = (SwitchCompat) findViewById(id);
        Intent intent = new Intent(getApplicationContext(), activityClass);
        intent.putExtra("switchValue", onOffSwitch.isChecked());
        startActivity(intent);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // The platform's short animation duration sets the fade length.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // The view is made visible before fading so a fade-in can be seen; after a fade-out
            // the listener sets it to GONE so it stops taking space.
            mLoginStatusView.setVisibility(View.VISIBLE);
            mLoginStatusView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // show is final so this callback, which runs after the fade ends, uses the
                    // value the fade began with.
                    mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Posts the config and returns the server's response: null or "" when the config could not be
     * built or the post failed, which JsonParser has already reported where the server answered.
     * onPostExecute hides the spinner and tells of a publish that went through.
     */
    private class SaveConfig extends AsyncTask<String, Void, String> {
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... urls) {
            try {
                // The config is built with the application context; a null result skips the
                // request and returns null.
                JSONObject jobjs = Utility.generateConfigJSON(getApplicationContext());
                if(jobjs != null && !jobjs.equals("")) {
                    Map<String, String> params = new HashMap<String, String>();
                    // The whole config goes in as one string under the "config" key of the params
                    // map.
                    params.put("config", jobjs.toString());
                    return JsonParser.downloadJSONfromURL(getApplicationContext(), urls[0], true,
                            true, params);
                }
            } catch (JSONException e) {
                // A JSON failure is logged and falls through to return null.
                Log.e(Tag,Log.getStackTraceString(e));
            }
            return null;
        }

        protected void onPostExecute(String msg) {
            try {
                // The status view is hidden whatever the result; only a non-empty response gets
                // the "Data Published" toast, and null or empty shows nothing here.
                showProgress(false);
                if (msg != null && !msg.isEmpty())
                    Toast.makeText(ManageSplashPageActivity.this, "Data Published", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                // Anything thrown while hiding the view or showing the toast is logged instead of
                // reaching the main thread's handler.
                Log.e("ManageSplashPageActivity", "Exception in onPostExecute", e.fillInStackTrace());
            }
        }
    }
}
