/*
 * Robolectric tests of the splash-page editor, ManageSplashPageActivity, and the module editors it
 * opens. manage opens the editor from a home screen, and serverConfig reads a zone's configuration
 * back through the app's own downloader. Together they let a change be followed from a switch into
 * Utility.moduleLists, through Publish, to what the server then returns. Other tests cover a
 * failed publish, a home screen recreated while its config loads, locked module rows, the welcome
 * and assistance editors, and the round trip of the stored module list through generateConfigJSON.
 */
package com.cisco.engage.ops;

import static com.cisco.engage.ops.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.cisco.engage.ops.activity.AssistanceActivity;
import com.cisco.engage.ops.activity.LoginActivity;
import com.cisco.engage.ops.util.JsonParser;
import com.cisco.engage.ops.util.Modules;
import com.cisco.engage.ops.util.Utility;
import com.ralnodor.wifiengage.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashPageTest {

    @Before
    public void start() throws Exception {
        freshStart();
    }

    /**
     * Package-private so that PreviewTest can open the editor the same way.
     */
    static ManageSplashPageActivity manage(MainActivity home) {
        click(home, "Manage splash page");
        return next(ManageSplashPageActivity.class);
    }

    /** What the server now holds for the zone, as the app's next getConfig reads it. */
    static JSONObject serverConfig(String zone) throws Exception {
        // Spaces in the zone name are written as %20 so the name can sit in the path; Cafe Floor
        // becomes Cafe%20Floor.
        return new JSONObject(JsonParser.downloadJSONfromURL(RuntimeEnvironment.getApplication(),
                "https://server.example/wifiengage/rest/api/expzonemangapp/1.1/experiencezones/getConfig/"
                        + zone.replace(" ", "%20"), true, true, null));
    }

    @Test
    public void aSwitchChangedAndPublishedIsKeptByTheServer() throws Exception {
        ManageSplashPageActivity manage = manage(cafeHome());
        SwitchCompat help = (SwitchCompat) manage.findViewById(R.id.edit_menu_help_switch_new);
        boolean was = help.isChecked();
        // The switch is first matched against the server, so the flipped value asserted after
        // publishing is known to come from this test.
        assertEquals(was, serverConfig("Cafe Floor").getJSONObject("modules").getJSONObject("assistance").getBoolean("visible"));

        help.performClick();
        // Tapping the switch changes the in-memory module at once, before anything is published.
        assertEquals(!was, Utility.moduleLists.get("assistance").getModuleVisible());
        click(manage, "Publish");
        waitFor(() -> "Data Published".equals(lastToast()));
        assertEquals(!was, serverConfig("Cafe Floor").getJSONObject("modules").getJSONObject("assistance").getBoolean("visible"));

        click(manage, "Welcome message");
        Intent editor = nextIntent();
        assertEquals(WelcomeMessageActivity.class.getName(), editor.getComponent().getClassName());
        // The welcome editor is started with a switchValue extra.
        assertTrue(editor.hasExtra("switchValue"));
    }

    @Test
    public void aPublishThatFailsIsNotToldAsPublished() {
        ManageSplashPageActivity manage = manage(cafeHome());
        // A token the server does not know makes Publish fail authentication and sends the user
        // back to login.
        Utility.headersMap.put("authToken", "no-such-token");
        click(manage, "Publish");
        assertEquals(LoginActivity.class.getName(), nextIntent().getComponent().getClassName());
        waitFor(() -> manage.findViewById(R.id.login_status).getVisibility() == View.GONE);
        // Once the loading view is gone, no Data Published toast may have been shown for the
        // failed call.
        assertFalse(ShadowToast.showedToast("Data Published"));
    }

    @Test
    public void theEditorOpensWhenTheHomeTurnsWhileItsConfigLoads() throws Exception {
        chooseAccount(signIn(CAFE_USER, CAFE_PASSWORD), "Corner Cafe");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, nextIntent()).setup();
        // The paused executor holds the AsyncTask's background work, so the home screen is
        // recreated while the config load is still pending; runAll then finishes it, and the
        // editor must still be started.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        click(home.get(), "Manage splash page");
        home.recreate();
        background.runAll();
        assertEquals(ManageSplashPageActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    @Test
    public void aLockedModulesRowIsDimmedAndCannotChange() {
        ManageSplashPageActivity manage = manage(hotelHome(0));

        View notice = manage.findViewById(R.id.notice_row);
        // A row locked on the dashboard is drawn at half opacity, cannot be clicked, carries the
        // Configured from Dashboard label and has its switch disabled; the welcome row stays
        // normal, with its lock label GONE.
        assertEquals(0.5f, notice.getAlpha(), 0);
        assertFalse(notice.isClickable());
        assertEquals("Configured from Dashboard", text(manage, R.id.lockImg_notice_message));
        assertFalse(manage.findViewById(R.id.edit_menu_notice_switch_new).isEnabled());
        assertTrue(manage.findViewById(R.id.welcome_row).isClickable());
        assertEquals(View.GONE, manage.findViewById(R.id.lockImg_welcome_message).getVisibility());
    }

    @Test
    public void theWelcomeMessageIsPrefilledAndSaved() throws Exception {
        ManageSplashPageActivity manage = manage(cafeHome());
        click(manage, "Welcome message");
        WelcomeMessageActivity welcome = next(WelcomeMessageActivity.class);
        assertEquals("Welcome to Corner Cafe", text(welcome, R.id.editText));

        type(welcome, R.id.editText, "Hello, coffee lovers");
        click(welcome, "Save");
        // The welcome save shows its toast at once, while the assistance save below needs a wait
        // for it.
        assertEquals("Zone Configuration Saved", lastToast());
        // The saved text is what generateConfigJSON now puts under modules.welcome.message.en.
        assertEquals("Hello, coffee lovers", Utility.generateConfigJSON(welcome).getJSONObject("modules")
                .getJSONObject("welcome").getJSONObject("message").getString("en"));
    }

    @Test
    public void assistanceIsPrefilledAndSaved() throws Exception {
        ManageSplashPageActivity manage = manage(cafeHome());
        click(manage, "Assistance");
        AssistanceActivity assistance = next(AssistanceActivity.class);
        assertEquals("Need help? Call us", text(assistance, R.id.assistanceText));
        assertEquals("+1 555 0111", text(assistance, R.id.phoneNo));

        type(assistance, R.id.assistanceText, "Ask at the counter");
        type(assistance, R.id.phoneNo, "+1 555 0199");
        click(assistance, "Save");
        waitFor(() -> "Zone Configuration Saved".equals(lastToast()));
        // The edits land in the module's modified object, as caption.en and contact.
        JSONObject module = Utility.moduleLists.get("assistance").getModifiedObject();
        assertEquals("Ask at the counter", module.getJSONObject("caption").getString("en"));
        assertEquals("+1 555 0199", module.getString("contact"));
    }

    @Test
    public void theModuleListRoundTripsThroughTheGeneratedConfig() throws Exception {
        // The stored list keeps content modules and menu modules apart, and each entry remembers
        // which of the two groups it was read from.
        Utility.setSharedPreferences(RuntimeEnvironment.getApplication(), "moduleList",
                "{\"modules\": {\"welcome\": {\"name\": \"welcome\", \"visible\": true}},"
                        + " \"menuModules\": {\"about\": {\"name\": \"about\", \"visible\": false}}}");
        Utility.setModuleList(RuntimeEnvironment.getApplication());
        Modules about = Utility.moduleLists.get("about");
        // about was read from menuModules, and generateConfigJSON must put it back there only.
        assertEquals("menuModules", about.getModuleType());
        about.setModuleVisible(true);

        JSONObject config = Utility.generateConfigJSON(RuntimeEnvironment.getApplication());
        assertTrue(config.getJSONObject("menuModules").getJSONObject("about").getBoolean("visible"));
        assertTrue(config.getJSONObject("modules").has("welcome"));
        assertFalse(config.getJSONObject("modules").has("about"));
        // Dropping the in-memory list and reading the preference again shows the visible change
        // had been written to the stored list by this point.
        Utility.moduleLists = null;
        Utility.setModuleList(RuntimeEnvironment.getApplication());
        assertTrue(Utility.moduleLists.get("about").getModuleVisible());

        Utility.setSharedPreferences(RuntimeEnvironment.getApplication(), "moduleList", "not json");
        Utility.setModuleList(RuntimeEnvironment.getApplication());
        // A stored value that is not JSON leaves an empty module list instead of an error.
        assertTrue(Utility.moduleLists.isEmpty());
    }
}
