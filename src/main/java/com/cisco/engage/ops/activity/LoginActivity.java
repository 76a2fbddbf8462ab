/*
 * Collects an email and password, posts them to the login URL through JsonParser on a background
 * thread, and on a reply holding "authToken" stores the session in Utility before opening
 * CustomerListActivity. The task fills Utility.headersMap with email, authToken and s3domain,
 * which later requests such as ImageUpload send as headers. It also fills userLoginJson and
 * customerList. The progress view is shown before the task starts and hidden when it ends,
 * whatever the result.
 */
package com.cisco.engage.ops.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cisco.engage.ops.util.JsonParser;
import com.cisco.engage.ops.util.Utility;
import com.ralnodor.wifiengage.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The launcher: signs the user in, keeps the session in Utility and opens the account picker.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.title_bar);

        TextView textviewTitle = (TextView) findViewById(R.id.myTitle);
        textviewTitle.setText(R.string.title_activity_login);
        Utility.currentActivity = this;
    }

    /**
     * Layout click handler. An empty field gets an error and no request is sent.
     */
    public void signIn(View view) {
        EditText emailText = (EditText) findViewById(R.id.email);
        EditText passwordText = (EditText) findViewById(R.id.password);
        // The email is trimmed and the password is not, so a password of only spaces passes the
        // empty check.
        String email = emailText.getText().toString().trim();
        String password = passwordText.getText().toString();
        // The email is checked first, so when both fields are empty only the email field shows an
        // error.
        if (email.equals("")) {
            emailText.setError(getString(R.string.error_field_required));
        } else if (password.equals("")) {
            passwordText.setError(getString(R.string.error_field_required));
        } else {
            showProgress(true);
            new UserLoginTask().execute(email, password);
        }
    }

    private void showProgress(boolean show) {
        findViewById(R.id.login_status).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Posts the credentials. A refused sign-in gives null; JsonParser has already shown the
     * server's message.
     */
    public class UserLoginTask extends AsyncTask<String, Void, JSONObject> {
        /**
         * Kept from the background call so that onPostExecute, which runs on the UI thread, can
         * put it in the headers.
         */
        private String email;

        @Override
        protected JSONObject doInBackground(String... args) {
            email = args[0];
            HashMap<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("email", args[0]);
            paramsMap.put("password", args[1]);
            String jsonLogin = JsonParser.downloadJSONfromURL(LoginActivity.this,
                    Utility.getCorrectedUrl(Utility.LOGIN_URL), true, true, paramsMap);
            try {
                // A null reply, text that does not parse and a reply without authToken all end as
                // null, so onPostExecute treats them alike.
                JSONObject loginJson = new JSONObject(jsonLogin);
                return loginJson.has("authToken") ? loginJson : null;
            } catch (Exception e) {
                Log.e("LoginActivity", Log.getStackTraceString(e));
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            showProgress(false);
            // On null the user stays on the form with the progress view hidden.
            if (result != null) {
                // optString gives an empty string when the key is missing, so a reply without
                // s3domain stores an empty value and does not fail.
                String s3domain = result.optString("s3domain");
                Utility.headersMap.put("email", email);
                Utility.headersMap.put("authToken", result.optString("authToken"));
                Utility.headersMap.put("s3domain", s3domain);
                Utility.setSharedPreferences(getApplicationContext(), "s3domain", s3domain);
                Utility.userLoginJson = result;
                // A new list replaces any earlier one. A missing "customers" array leaves it
                // empty, and ["A","B"] gives two entries.
                Utility.customerList = new ArrayList<String>();
                JSONArray customers = result.optJSONArray("customers");
                for (int i = 0; customers != null && i < customers.length(); i++) {
                    Utility.customerList.add(customers.optString(i));
                }
                startActivity(new Intent(LoginActivity.this, CustomerListActivity.class));
                // finish keeps the login screen off the back stack, so Back from the account list
                // does not return here.
                finish();
            }
        }
    }
}
