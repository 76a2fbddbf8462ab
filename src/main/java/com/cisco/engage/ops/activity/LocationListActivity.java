/*
 * Lists the location names in Utility.mList and, on a tap, makes the chosen one
 * Utility.EDIT_LOCATION, stores it in shared preferences under "currentlocation" and opens
 * MainActivity. When mList is null, as in a fresh process, Utility.setLocationList fills it before
 * the adapter is built. The options menu offers logout, which clears the session headers and
 * returns to LoginActivity.
 */
package com.cisco.engage.ops.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cisco.engage.ops.MainActivity;
import com.cisco.engage.ops.util.Utility;
import com.cisco.engage.ops.views.LocationListArrayAdapter;
import com.ralnodor.wifiengage.R;

import org.json.JSONException;

/**
 * Lists the zones of the chosen account; a tap makes that zone the edit location and opens the
 * home screen.
 */
public class LocationListActivity extends AppCompatActivity {

    /**
     * The live instance, so that MainActivity's logout can finish it.
     */
    private static LocationListActivity instance;

    public static LocationListActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview);

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.title_bar);
        TextView textviewTitle = (TextView) findViewById(R.id.myTitle);
        textviewTitle.setText(R.string.title_activity_location_list);
        Utility.currentActivity = this;
        // Reset on every create, so a recreated screen replaces the earlier one as the instance
        // that getInstance returns.
        instance = this;

        // The list is loaded only when absent, so a list already in memory from the account choice
        // is reused.
        if (Utility.mList == null) {
            Utility.setLocationList(this);
        }
        ListView locations = (ListView) findViewById(R.id.locationlist);
        try {
            // If the adapter constructor throws JSONException, the list gets no adapter and stays
            // empty; the error is only logged.
            locations.setAdapter(new LocationListArrayAdapter(this, Utility.mList, Utility.modifiedOn));
        } catch (JSONException e) {
            Log.e("LocationListActivity", Log.getStackTraceString(e));
        }
        locations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes mList directly, so the adapter's rows must keep
                // mList's order.
                Utility.EDIT_LOCATION = Utility.mList.get(position);
                // Persisted so the chosen location can be read back after the in-memory value is
                // gone.
                Utility.setSharedPreferences(LocationListActivity.this, "currentlocation", Utility.EDIT_LOCATION);
                startActivity(new Intent(LocationListActivity.this, MainActivity.class));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.logout, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.logout) {
            // Clearing headersMap drops the email and auth token, so later requests carry no
            // session. finish takes this screen off the back stack.
            Utility.headersMap.clear();
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
