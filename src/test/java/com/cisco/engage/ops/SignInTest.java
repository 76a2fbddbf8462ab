package com.cisco.engage.ops;

import static com.cisco.engage.ops.AppDriver.*;
import static org.junit.Assert.*;

import com.cisco.engage.ops.activity.CustomerListActivity;
import com.cisco.engage.ops.util.Utility;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void portal() throws Exception {
        startPortal();
    }

    @Test
    public void signInKeepsTheSessionAndOpensTheAccounts() {
        CustomerListActivity accounts = signIn(HOTEL_USER, HOTEL_PASSWORD);
        assertEquals(HOTEL_USER, Utility.headersMap.get("email"));
        assertFalse(Utility.headersMap.get("authToken").isEmpty());
        assertEquals("https://portal.example", Utility.headersMap.get("s3domain"));
        assertEquals("https://portal.example", Utility.getSharedPreference(accounts, "s3domain"));
        assertEquals("Harbour Hotels", Utility.userLoginJson.optJSONArray("customers").optString(0));
    }
}
