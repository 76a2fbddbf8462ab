/*
 * Full-screen notice asking the user to update the app, with an optional text passed in by the
 * intent that opened it. A non-empty "message" extra replaces the text of the updatemessage view.
 * One button opens the about screen. The other hands a store link to the system viewer.
 */
package com.cisco.engage.ops.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cisco.engage.ops.util.Utility;
import com.ralnodor.wifiengage.R;

public class AppUpdateActivity  extends   AppCompatActivity{


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // requestWindowFeature has to run before any content is added, so it comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_updateapp);


        Bundle bundle = getIntent().getExtras();

        // With no extras, or with a null or empty message, the layout's own text stays.
        if (bundle != null) {
            String message = bundle.getString("message");

            if (message != null && !message.equals("")) {
                TextView msgTxt = (TextView) findViewById(R.id.updatemessage);

                if (msgTxt != null) {
                    msgTxt.setText(message);
                }
            }
        }

        Utility.currentActivity = this;

    }

    public void aboutScreen(View view) {
        Intent in = new Intent();
        in.setClass(this, AboutAcitivity.class);
        startActivity(in);
    }

    public void updateApp(View view) {

        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // ACTION_VIEW with a market: URI is opened by whichever installed app handles that scheme.
        intent.setData(Uri.parse("market://details?id=com.ralnodor.wifiengage"));
        startActivity(intent);

    }
}
