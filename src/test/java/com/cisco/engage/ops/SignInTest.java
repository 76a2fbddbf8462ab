/*
 * Robolectric tests of the login screen. A good sign-in fills Utility.headersMap and the shared
 * preferences with the session values and loads the customer lists. An empty field is flagged on
 * its EditText with no request sent and no new screen opened. A wrong password shows the server's
 * message while the login screen stays open.
 */
package com.cisco.engage.ops;

import static com.cisco.engage.ops.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.cisco.engage.ops.activity.CustomerListActivity;
import com.cisco.engage.ops.activity.LoginActivity;
import com.cisco.engage.ops.util.Utility;
import com.ralnodor.wifiengage.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void start() throws Exception {
        freshStart();
    }

    @Test
    public void signInKeepsTheSessionAndOpensTheAccounts() {
        CustomerListActivity accounts = signIn(HOTEL_USER, HOTEL_PASSWORD);
        // These are the session values kept for later calls: the email typed, a non-empty token
        // and the s3domain, which is also saved to the shared preferences.
        assertEquals(HOTEL_USER, Utility.headersMap.get("email"));
        assertFalse(Utility.headersMap.get("authToken").isEmpty());
        assertEquals("https://portal.example", Utility.headersMap.get("s3domain"));
        assertEquals("https://portal.example", Utility.getSharedPreference(accounts, "s3domain"));
        // The login answer's customers array starts with the two hotel accounts, in the server's
        // order.
        assertEquals(Arrays.asList("Harbour Hotels", "City Hotels"), Arrays.asList(
                Utility.userLoginJson.optJSONArray("customers").optString(0),
                Utility.userLoginJson.optJSONArray("customers").optString(1)));
        assertEquals(3, Utility.customerList.size());
    }

    @Test
    public void anEmptyFieldIsMarkedAndNothingIsSent() {
        LoginActivity login = launch();
        type(login, R.id.password, HOTEL_PASSWORD);
        click(login, "Sign in");
        // With the email empty, the error sits on the email field; the empty-password case below
        // is checked the same way.
        assertNotNull(((EditText) login.findViewById(R.id.email)).getError());

        type(login, R.id.email, HOTEL_USER);
        type(login, R.id.password, "");
        click(login, "Sign in");
        assertNotNull(((EditText) login.findViewById(R.id.password)).getError());
        // Neither attempt reached the server: no session value was stored and no activity was
        // started.
        assertTrue(Utility.headersMap.isEmpty());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndStays() {
        LoginActivity login = launch();
        type(login, R.id.email, HOTEL_USER);
        type(login, R.id.password, "wrong");
        click(login, "Sign in");
        // The server's message arrives as a toast after the call, so the test waits for it before
        // checking that the screen stayed.
        waitFor(() -> "Invalid email or password".equals(lastToast()));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // No token is stored after a rejected login.
        assertNull(Utility.headersMap.get("authToken"));
    }
}
