/*
 * Robolectric tests of the splash-page preview. Each test opens the editor from a home screen
 * built by the shared driver, taps Preview and works the PreviewActivity's WebView by hand. The
 * preview helper plays the page's end of loading and waits for the activity to answer with a
 * javascript: URL that calls showPreview. It then parses that call's argument as JSON, so the
 * tests can check how the dashboard's configuration and the local one are merged. The last test
 * calls the WebView client's URL override directly and checks the intent each kind of link starts.
 */
package com.cisco.engage.ops;

import static com.cisco.engage.ops.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.cisco.engage.ops.activity.PreviewActivity;
import com.ralnodor.wifiengage.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

    @Before
    public void start() throws Exception {
        freshStart();
    }

    /** Opens the preview from the editor and hands the page's end of loading in, as the WebView would. */
    private static JSONObject preview(ManageSplashPageActivity manage) throws Exception {
        click(manage, "Preview");
        PreviewActivity preview = next(PreviewActivity.class);
        WebView page = (WebView) preview.findViewById(R.id.preview_splash_screen);
        // The answer is a javascript: URL, which only runs in a page with JavaScript on, so the
        // test insists on it first.
        assertTrue(page.getSettings().getJavaScriptEnabled());
        ShadowWebView shadow = shadowOf(page);
        // Robolectric's shadow WebView loads nothing by itself, so the client's onPageFinished is
        // called here as the real view would call it once the page is in.
        shadow.getWebViewClient().onPageFinished(page, "http://preview.example/p/mpreview");
        // The script may arrive after other work has run, so the helper waits until the last
        // loaded URL is the javascript: one instead of reading it at once.
        waitFor(() -> shadow.getLastLoadedUrl().startsWith("javascript:"));
        String script = shadow.getLastLoadedUrl();
        preview.finish();
        String prefix = "javascript:(function () { showPreview(";
        assertTrue(script.startsWith(prefix) && script.endsWith(");})()"));
        // Cutting the fixed wrapper off both ends leaves only the showPreview argument; for
        // javascript:(function () { showPreview({"a":1});})() this yields {"a":1}.
        return new JSONObject(script.substring(prefix.length(), script.length() - ");})()".length()));
    }

    @Test
    public void thePageGetsTheDashboardConfigMergedWithTheLocalOne() throws Exception {
        JSONObject preview = preview(SplashPageTest.manage(cafeHome()));
        assertFalse(preview.getBoolean("isAuthenticated"));
        JSONObject global = preview.getJSONObject("globalConfig");
        assertEquals("Need assistance?", global.getJSONObject("locale").getString("assistance"));
        JSONObject modules = global.getJSONObject("modules");
        assertEquals("Welcome to Corner Cafe", modules.getJSONObject("welcome").getJSONObject("message").getString("en"));
        // Videos and assistance take the local settings but keep the dashboard's caption.
        assertEquals("+1 555 0111", modules.getJSONObject("assistance").getString("contact"));
        assertEquals("Ask our staff", modules.getJSONObject("assistance").getJSONObject("caption").getString("en"));
        assertEquals(2, modules.getJSONObject("videos").getJSONArray("videos").length());
    }

    @Test
    public void lockedModulesKeepTheDashboardsVersion() throws Exception {
        JSONObject modules = preview(SplashPageTest.manage(hotelHome(0)))
                .getJSONObject("globalConfig").getJSONObject("modules");
        // The notice is the module locked on the dashboard, so its text comes through as the
        // dashboard has it, while the unlocked welcome message is still checked beside it.
        assertEquals("Pool closes at 8 pm", modules.getJSONObject("notice").getJSONObject("message").getString("en"));
        assertEquals("Welcome to Harbour Hotel", modules.getJSONObject("welcome").getJSONObject("message").getString("en"));
    }

    @Test
    public void phoneAndStoreLinksOpenTheirIntents() {
        click(SplashPageTest.manage(cafeHome()), "Preview");
        PreviewActivity preview = next(PreviewActivity.class);
        WebView page = (WebView) preview.findViewById(R.id.preview_splash_screen);
        // The override is called directly, as the WebView would call it for a link tapped in the
        // page; each call is expected to start one intent, read back with nextIntent.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:+15550111");
        Intent dial = nextIntent();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+15550111", dial.getDataString());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "market://details?id=com.example.menu");
        assertEquals(Intent.ACTION_VIEW, nextIntent().getAction());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "https://play.google.com/store/apps/details?id=com.example.menu");
        // A web store address is sent on as a market: URI with the same id; the expected value
        // keeps the trailing ampersand exactly as the app builds it.
        assertEquals("market://details?id=com.example.menu&", nextIntent().getDataString());
        preview.finish();
    }
}
