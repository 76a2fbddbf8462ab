/*
 * Sets up the about screen with the shared custom title bar and an up arrow that acts as Back. It
 * registers itself as Utility's current activity and shows "Version " followed by
 * Utility.appVersion.
 */
package com.cisco.engage.ops.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.cisco.engage.ops.util.Utility;
import com.ralnodor.wifiengage.R;

/**
 * Shows the app's version.
 */
public class AboutAcitivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // The title_bar layout provides the myTitle TextView, which is filled on the next lines.
        getSupportActionBar().setCustomView(R.layout.title_bar);
        TextView textviewTitle = (TextView) findViewById(R.id.myTitle);
        textviewTitle.setText(R.string.title_activity_about);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Utility.currentActivity = this;

        ((TextView) findViewById(R.id.aboutVersion)).setText("Version " + Utility.appVersion);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow arrives as android.R.id.home; it goes back and consumes the
        // event, and other items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
