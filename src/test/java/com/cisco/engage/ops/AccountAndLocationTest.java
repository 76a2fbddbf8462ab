/*
 * Robolectric tests that walk the sign-in, account and location flow through AppDriver, against
 * the portal that freshStart brings up. They check what each step leaves in Utility's statics and
 * shared preferences, which screen opens next, and how logout and the up arrow close screens.
 * Accounts with several zones pass through LocationListActivity, and an account with one zone
 * opens MainActivity directly.
 */
package com.cisco.engage.ops;

import static com.cisco.engage.ops.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cisco.engage.ops.activity.CustomerListActivity;
import com.cisco.engage.ops.activity.LocationListActivity;
import com.cisco.engage.ops.activity.LoginActivity;
import com.cisco.engage.ops.activity.ReportsActivity;
import com.cisco.engage.ops.util.Utility;
import com.ralnodor.wifiengage.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountAndLocationTest {

    @Before
    public void start() throws Exception {
        // Resets Utility's static state before each test, since the tests share one sandbox.
        freshStart();
    }

    /**
     * Builds the adapter's row view at a position and reads one TextView from it, so rows are
     * checked as displayed.
     */
    private static String row(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void anAccountWithSeveralZonesOpensTheLocationList() {
        LocationListActivity locations = hotelLocations();
        // Choosing the account records it under "selectedCustomer" and stores the location type as
        // Multiton.
        assertEquals("Harbour Hotels", Utility.headersMap.get("selectedCustomer"));
        assertEquals("Multiton", Utility.getSharedPreference(locations, "LocationType"));
        assertEquals(Arrays.asList("Lobby", "Pool Deck", "Main Hall"), Utility.mList);
        assertSame(locations, LocationListActivity.getInstance());
    }

    @Test
    public void aTurnedAccountScreenStillOffersTheFirstAccount() {
        signIn(HOTEL_USER, HOTEL_PASSWORD);
        // recreate rebuilds the account screen as on a configuration change; its spinner must
        // still offer and accept the account.
        CustomerListActivity accounts = Robolectric.buildActivity(CustomerListActivity.class).setup().recreate().get();
        chooseAccount(accounts, "Harbour Hotels");
        next(LocationListActivity.class);
        assertEquals("Harbour Hotels", Utility.headersMap.get("selectedCustomer"));
    }

    @Test
    public void anAccountWhoseOnlyZoneHasNoNameOpensAnEmptyLocationList() {
        // The account's only zone has no name, so the list screen opens with zero rows and does
        // not go straight home.
        chooseAccount(signIn(HOTEL_USER, HOTEL_PASSWORD), "Pop-up Stand");
        LocationListActivity locations = next(LocationListActivity.class);
        assertEquals(0, ((ListView) locations.findViewById(R.id.locationlist)).getCount());
    }

    @Test
    public void thePlaceholderAccountIsRefused() {
        CustomerListActivity accounts = signIn(CAFE_USER, CAFE_PASSWORD);
        // Continuing with the spinner's initial entry must start no screen and set no
        // selectedCustomer.
        click(accounts, "Continue");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(Utility.headersMap.get("selectedCustomer"));
    }

    @Test
    public void pickingALocationOpensItsHome() {
        LocationListActivity locations = hotelLocations();
        ListView list = (ListView) locations.findViewById(R.id.locationlist);
        assertEquals("Pool Deck", row(list, 1, R.id.location_name));
        // The row's second line is a relative time ending in "ago", built from Utility.modifiedOn.
        assertTrue(row(list, 1, R.id.lastModifiedTime).endsWith("ago"));

        shadowOf(list).performItemClick(1);
        MainActivity home = next(MainActivity.class);
        assertEquals("Pool Deck", Utility.EDIT_LOCATION);
        assertEquals("Pool Deck", text(home, R.id.locationname));

        // A new process has no list in memory: it is read back from the stored answer.
        Utility.mList = null;
        // With mList cleared, the new screen must rebuild the list itself before its third row can
        // be read.
        LocationListActivity again = Robolectric.buildActivity(LocationListActivity.class).setup().get();
        assertEquals("Main Hall", row((ListView) again.findViewById(R.id.locationlist), 2, R.id.location_name));
    }

    @Test
    public void severalZonesGiveUpOnHomeAndLogoutFromTheList() {
        LocationListActivity locations = hotelLocations();
        shadowOf((ListView) locations.findViewById(R.id.locationlist)).performItemClick(0);
        MainActivity home = next(MainActivity.class);
        // With several zones, home shows an up arrow and no logout item, and up finishes home so
        // the list is back.
        assertTrue((home.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertNull(menu(home).findItem(R.id.logout));
        shadowOf(home).clickMenuItem(android.R.id.home);
        assertTrue(home.isFinishing());

        shadowOf(locations).clickMenuItem(R.id.logout);
        assertEquals(LoginActivity.class.getName(), nextIntent().getComponent().getClassName());
        assertTrue(locations.isFinishing());
        assertTrue(Utility.headersMap.isEmpty());
    }

    @Test
    public void homeLogoutAlsoClosesTheLocationList() {
        LocationListActivity locations = hotelLocations();
        shadowOf((ListView) locations.findViewById(R.id.locationlist)).performItemClick(2);
        MainActivity home = next(MainActivity.class);
        // Logout from home must finish the location list beneath it as well as home.
        shadowOf(home).clickMenuItem(R.id.logout);
        assertEquals(LoginActivity.class.getName(), nextIntent().getComponent().getClassName());
        assertTrue(locations.isFinishing());
        assertTrue(home.isFinishing());
    }

    @Test
    public void oneZoneOpensHomeDirectlyWithLogout() {
        MainActivity home = cafeHome();
        assertEquals("Singleton", Utility.getSharedPreference(home, "LocationType"));
        assertEquals("Cafe Floor", Utility.getSharedPreference(home, "currentlocation"));
        assertEquals("Cafe Floor", text(home, R.id.locationname));
        // A single zone gets no up arrow, since there is no list to return to; logout is offered
        // on home instead.
        assertEquals(0, home.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        assertNotNull(menu(home).findItem(R.id.logout));

        shadowOf(home).clickMenuItem(R.id.logout);
        assertEquals(LoginActivity.class.getName(), nextIntent().getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertTrue(Utility.headersMap.isEmpty());
    }

    @Test
    public void homeRowsOpenReportsAndTellShareIsComingSoon() {
        MainActivity home = cafeHome();
        click(home, "Reports");
        assertEquals(ReportsActivity.class.getName(), nextIntent().getComponent().getClassName());
        // "Share URL" opens nothing and only shows a toast.
        click(home, "Share URL");
        assertEquals("Coming soon", lastToast());
    }
}
