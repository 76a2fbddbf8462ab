/*
 * Collects a video URL and returns it to the screen that started this one. Choosing the action
 * bar's add item reads the video_add field. Non-empty text goes into the result intent as the
 * videoUrl extra with RESULT_OK, and the screen finishes. Empty text leaves the screen open. The
 * up arrow acts as back and sets no result.
 */
package com.cisco.engage.ops.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cisco.engage.ops.util.Utility;
import com.ralnodor.wifiengage.R;

public class AddNewVideoAcitivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);


        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.title_bar);
        TextView textviewTitle = (TextView) findViewById(R.id.myTitle);
        textviewTitle.setText(R.string.title_activity_addvideo);
        Utility.currentActivity = this;
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.add_video);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.video_add_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;

    /* Handle item selection */

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                retValue = true;
                break;
            case R.id.addurl:
                // The field is read when the menu item is tapped, not when the screen opens.
                EditText editText = (EditText) findViewById(R.id.video_add);
                String url = editText.getText().toString();

                // getText().toString() gives a string here, so the empty check decides; the click
                // counts as handled in both cases.
                if (url != null && !url.equals("")) {
                    Intent result = new Intent();
                    result.putExtra("videoUrl", url);

                    // The starting activity receives RESULT_OK together with this intent; finish
                    // closes the screen right after.
                    setResult(Activity.RESULT_OK, result);
                    finish();
                }
                retValue = true;
                break;

            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }
}
