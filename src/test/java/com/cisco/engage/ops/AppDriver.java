package com.cisco.engage.ops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cisco.engage.ops.activity.CustomerListActivity;
import com.cisco.engage.ops.activity.LocationListActivity;
import com.cisco.engage.ops.activity.LoginActivity;
import com.cisco.engage.ops.util.Utility;
import com.ralnodor.wifiengage.R;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

/**
 * Drives the app as its user does, from the launcher, against the portal stand-in.
 */
public final class AppDriver {

    public static final String CAFE_USER = "owner@cafe.example";
    public static final String CAFE_PASSWORD = "latte42";
    public static final String HOTEL_USER = "ops@harbour.example";
    public static final String HOTEL_PASSWORD = "anchor7";

    private AppDriver() {
    }

    /** The portal up, and the app's statics as a new process has them (tests share a sandbox). */
    public static void freshStart() throws Exception {
        PortalServer.start();
        Utility.headersMap.clear();
        Utility.customerList = new ArrayList<String>();
        Utility.moduleLists = null;
        Utility.mList = null;
        Utility.modifiedOn = null;
        Utility.EDIT_LOCATION = "";
        Utility.currentActivity = null;
    }

    /** Runs the main looper until the condition holds; the app's AsyncTasks run on real threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the app started, checked for its class, then created and shown. */
    public static <T extends Activity> T next(Class<T> type) {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static Intent nextIntent() {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clicks the screen's view that shows this text, or its nearest clickable parent. */
    public static void click(Activity activity, String text) {
        View view = find(activity.findViewById(android.R.id.content), text);
        assertNotNull("no view shows " + text, view);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The options menu the screen makes. */
    public static Menu menu(Activity activity) {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static LoginActivity launch() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    public static CustomerListActivity signIn(String email, String password) {
        LoginActivity login = launch();
        type(login, R.id.email, email);
        type(login, R.id.password, password);
        click(login, "Sign in");
        return next(CustomerListActivity.class);
    }

    /** Opens the account list as the user does, picks the account and continues. */
    public static void chooseAccount(CustomerListActivity screen, String account) {
        Spinner spinner = (Spinner) screen.findViewById(R.id.customerListSpinner);
        spinner.getAdapter().getDropDownView(0, null, spinner);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (account.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        click(screen, "Continue");
    }

    /** Signs in as the hotel operator and picks the account with three zones. */
    public static LocationListActivity hotelLocations() {
        CustomerListActivity accounts = signIn(HOTEL_USER, HOTEL_PASSWORD);
        chooseAccount(accounts, "Harbour Hotels");
        return next(LocationListActivity.class);
    }

    /** The home of the hotel zone at this position: 0 Lobby (notice locked), 1 Pool Deck (no records), 2 Main Hall. */
    public static MainActivity hotelHome(int position) {
        LocationListActivity locations = hotelLocations();
        shadowOf((ListView) locations.findViewById(R.id.locationlist)).performItemClick(position);
        return next(MainActivity.class);
    }

    /** Signs in as the café owner, whose one account holds one zone, and lands on its home. */
    public static MainActivity cafeHome() {
        CustomerListActivity accounts = signIn(CAFE_USER, CAFE_PASSWORD);
        chooseAccount(accounts, "Corner Cafe");
        return next(MainActivity.class);
    }
}
