/*
 * Robolectric tests of JsonParser's calls and of how their answers act on the session kept in
 * Utility.headersMap. Requests go to the portal address in API, or to a small local HTTP server
 * the test starts when it needs a fixed status and body. The tests check the update screen for an
 * older API version, the return to LoginActivity with the headers cleared for a bad token or
 * refused access, and the toasts for other errors and for no network. They also cover GET
 * parameters, the Apache-client variant getJSONFromUrl, and the user agent and log file written by
 * Utility and LogFile.
 */
package com.cisco.engage.ops;

import static com.cisco.engage.ops.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.cisco.engage.ops.activity.AboutAcitivity;
import com.cisco.engage.ops.activity.AppUpdateActivity;
import com.cisco.engage.ops.activity.LoginActivity;
import com.cisco.engage.ops.util.JsonParser;
import com.cisco.engage.ops.util.Utility;
import com.cisco.engage.ops.views.LogFile;
import com.ralnodor.wifiengage.R;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    /**
     * Base of the portal calls here; tests append a version segment such as 1.0 or 1.1 and then a
     * path.
     */
    private static final String API = "https://portal.example/wifiengage/rest/api/expzonemangapp/";

    @Before
    public void start() throws Exception {
        freshStart();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A server of the test's own that gives every request this status and UTF-8 body. */
    private static String serverAnswering(int status, String body) throws Exception {
        // Port 0 lets the system pick a free port on the loopback address, which is read back
        // below to build the returned URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The context at / matches every path, so the /app path in the returned URL reaches this
        // handler too.
        server.createContext("/", exchange -> {
            // The length sent in the headers is the UTF-8 byte count, not the character count:
            // Café Zürich has 11 characters but 13 bytes, since é and ü take two bytes each.
            byte[] bytes = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return "http://localhost:" + server.getAddress().getPort() + "/app";
    }

    @Test
    public void anOlderApiVersionOpensTheUpdateScreenWithUpdateAndAbout() {
        MainActivity home = cafeHome();
        JsonParser.downloadJSONfromURL(home, API + "1.0/experiencezones/getList", true, true, null);
        AppUpdateActivity update = next(AppUpdateActivity.class);
        // A call on API version 1.0 finishes the home screen and opens AppUpdateActivity.
        assertTrue(home.isFinishing());
        assertEquals("A new version of the app is available. Please update.", text(update, R.id.updatemessage));

        click(update, "Update");
        Intent store = nextIntent();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Update opens the store page for the app's own package through a market: URI.
        assertEquals("market://details?id=com.ralnodor.wifiengage", store.getDataString());
        click(update, "About");
        AboutAcitivity about = next(AboutAcitivity.class);
        assertEquals("Version 1.1", text(about, R.id.aboutVersion));
    }

    @Test
    public void anUnknownTokenEndsTheSession() {
        MainActivity home = cafeHome();
        // Replacing the stored token with one the server does not know makes the next call from
        // the home screen fail authentication.
        Utility.headersMap.put("authToken", "no-such-token");
        click(home, "Manage splash page");
        assertEquals(LoginActivity.class.getName(), nextIntent().getComponent().getClassName());
        assertTrue(ShadowToast.showedToast(Utility.sessionExp));
        assertTrue(home.isFinishing());
        // Ending the session also empties headersMap, so no email or token is carried into the
        // login screen.
        assertTrue(Utility.headersMap.isEmpty());
    }

    @Test
    public void errorAnswersLogOutOrToastByTheirCode() throws Exception {
        MainActivity home = cafeHome();
        JsonParser.downloadJSONfromURL(home, API + "1.1/experiencezones/getConfig/Nowhere", true, true, null);
        // An unknown zone only shows the server's message as a toast; the wait is needed because
        // the toast comes after the call.
        waitFor(() -> "Unknown zone Nowhere".equals(lastToast()));
        // A server error other than a failed authentication keeps the session.
        JsonParser.downloadJSONfromURL(home, serverAnswering(500, "{\"StatusCode\": \"500\", \"message\": \"Busy\"}"),
                true, true, null);
        waitFor(() -> true);
        assertFalse(home.isFinishing());
        // The 500 answer left the home screen open and the headers filled.
        assertFalse(Utility.headersMap.isEmpty());

        Map<String, String> params = new HashMap<String, String>();
        params.put("customerName", "Harbour Hotels");
        // Asking for a customer the signed-in cafe user cannot reach ends like a failed
        // authentication: back to login, the server's message toasted and the headers cleared.
        JsonParser.downloadJSONfromURL(home, API + "1.1/auth/authenticateService", true, true, params);
        assertEquals(LoginActivity.class.getName(), nextIntent().getComponent().getClassName());
        assertEquals("You have no access to this account", lastToast());
        assertTrue(Utility.headersMap.isEmpty());
    }

    @Test
    public void offlineNothingIsSentAndTheConnectionToastShows() {
        LoginActivity login = launch();
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With no active network the call returns null and only the connection toast follows.
        assertNull(JsonParser.downloadJSONfromURL(login, API + "1.1/auth/authenticateLogin", true, true, null));
        waitFor(() -> Utility.networkerrmsg.equals(lastToast()));
    }

    @Test
    public void getParametersJoinTheQueryEncoded() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("password", CAFE_PASSWORD);
        String answer = JsonParser.downloadJSONfromURL(app(),
                API + "1.1/auth/authenticateLogin?email=" + CAFE_USER, false, true, params);
        assertTrue(new JSONObject(answer).has("authToken"));

        signIn(HOTEL_USER, HOTEL_PASSWORD);
        params.clear();
        params.put("customerName", "Harbour Hotels");
        answer = JsonParser.downloadJSONfromURL(app(), API + "1.1/auth/authenticateService", false, true, params);
        assertEquals("Harbour Hotels", new JSONObject(answer).getString("customerName"));
    }

    @Test
    public void aFailedCallWithNoScreenReturnsNothing() throws Exception {
        Utility.headersMap.put("email", CAFE_USER);
        // Port 1 on the portal host gives a failed call; with only the application as context
        // there is no screen to move, so the call returns null and still clears headersMap.
        assertNull(JsonParser.downloadJSONfromURL(app(), "https://portal.example:1/", true, true, null));
        assertTrue(Utility.headersMap.isEmpty());
    }

    @Test
    public void theApacheClientPostsAndGets() throws Exception {
        List<NameValuePair> form = new ArrayList<NameValuePair>();
        form.add(new BasicNameValuePair("email", HOTEL_USER));
        form.add(new BasicNameValuePair("password", HOTEL_PASSWORD));
        // With true the form pairs are posted; with false the parameters ride in the URL and the
        // list is null.
        String posted = JsonParser.getJSONFromUrl(API + "1.1/auth/authenticateLogin", true, form);
        assertEquals("Harbour Hotels", new JSONObject(posted).getJSONArray("customers").getString(0));
        String got = JsonParser.getJSONFromUrl(API + "1.1/auth/authenticateLogin?email=" + CAFE_USER
                + "&password=" + CAFE_PASSWORD, false, null);
        assertEquals("Corner Cafe", new JSONObject(got).getJSONArray("customers").getString(0));

        // A failed call through this client gives an empty string, not null.
        assertEquals("", JsonParser.getJSONFromUrl("https://portal.example:1/", false, null));
        // The expected text keeps é and ü and ends in a newline the server did not send, so the
        // body is decoded as UTF-8 and each line read comes back with a line break.
        assertEquals("{\"name\": \"Caf\u00e9 Z\u00fcrich\"}\n",
                JsonParser.getJSONFromUrl(serverAnswering(200, "{\"name\": \"Caf\u00e9 Z\u00fcrich\"}"), false, null));
    }

    @Test
    public void theUserAgentAndTheLogFileAreWritten() throws Exception {
        Utility.initApp(app());
        // initApp leaves a non-empty userAgent value in the shared preferences.
        assertFalse(Utility.getSharedPreference(app(), "userAgent").isEmpty());

        // The file is deleted first so that it holds only this test's two lines; mkdirs makes sure
        // its folder exists.
        File log = new File("/sdcard/controllerapplog.txt");
        log.getParentFile().mkdirs();
        log.delete();
        LogFile.WriteToLog("first");
        LogFile.WriteToLog("second");
        // Each WriteToLog call appends its text and a newline, in call order.
        assertEquals("first\nsecond\n", new String(Files.readAllBytes(log.toPath()), "UTF-8"));
        log.delete();
    }
}
