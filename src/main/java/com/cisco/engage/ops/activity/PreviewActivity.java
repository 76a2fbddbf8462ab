/*
 * Shows a preview of a portal splash page in a WebView, with the locally edited settings merged
 * over the portal's global configuration. onCreate starts two things at once: it loads the draft
 * page, and, when no config is cached in the static globalConfigStr, it starts GetPortalConfig to
 * download that config. updatePreview runs only once both the page has finished loading and the
 * config is present, so whichever of the two finishes second triggers it. finish clears the cached
 * config, so the next preview downloads it again.
 */
package com.cisco.engage.ops.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cisco.engage.ops.util.JsonParser;
import com.cisco.engage.ops.util.Utility;
import com.cisco.engage.ops.views.PreviewWebView;
import com.ralnodor.wifiengage.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PreviewActivity extends AppCompatActivity {
	private PreviewWebView previewView;
	/**
	 * Set by onPageFinished; GetPortalConfig.onPostExecute reads it to decide whether to call
	 * updatePreview itself or leave that to onPageFinished.
	 */
	private boolean pageLoaded;
	@Override
	public void finish() {
		// Resetting the static config here makes the next onCreate download a fresh global config
		// instead of reusing this one.
		previewView.clearHistory();
		globalConfigStr = null;
		previewView.clearCache(true);
		previewView.loadUrl("about:blank");
		previewView = null;
		super.finish();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);

		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(R.layout.title_bar);

		((TextView) findViewById(R.id.myTitle))
				.setText(R.string.title_activity_preview);

		// Stored so the URL-handling callbacks below can start activities through it.
		Utility.currentActivity = this;

		try {

			showProgressBar(true);
			String encodeCurrLoc = "";
			// With a config already cached, no download starts, and onPageFinished alone applies
			// the cached config.
			if (globalConfigStr == null) {
				// URLEncoder encodes a space as "+", but the location goes into a URL path
				// segment, so "+" is turned into "%20": "Main Lobby" becomes "Main%20Lobby".
				encodeCurrLoc = URLEncoder.encode(Utility.EDIT_LOCATION,
						"UTF-8").replace("+", "%20");
				// If the edit location encodes to nothing, the location saved in shared
				// preferences is used instead.
				if (encodeCurrLoc.equals("")) {
					encodeCurrLoc = URLEncoder.encode(Utility.getSharedPreference(getApplicationContext(),"currentlocation"),
							"UTF-8").replace("+", "%20");
				}
				new GetPortalConfig()
						.execute("https://portal.example/wifiengage/rest/api/expzonemangapp/1.1/experiencezones/getPortalConfig/"
								+ encodeCurrLoc);
			}
			previewView = (PreviewWebView) findViewById(R.id.preview_splash_screen);
			previewView.loadUrl(Utility.getCorrectedUrl(Utility.DRAFT_SPLASH_PAGE_URL));

			previewView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					try {
						pageLoaded = true;
						if (globalConfigStr != null) {
							updatePreview();
						}
					} catch (Exception e) {
						Log.e("Preview Activity ", Log.getStackTraceString(e));
					}
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if (url.indexOf("tel:") != -1
							&& Utility.currentActivity != null) {
						Utility.currentActivity
								.startActivity(new Intent(Intent.ACTION_DIAL,
										Uri.parse(url)));
					} else if (url.startsWith("market://")) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						Utility.currentActivity.startActivity(intent);
					} else if (url.indexOf("play.google.com") != -1) {
						try {
							List<NameValuePair> params = URLEncodedUtils.parse(
									new URI(url), "UTF-8");
							String param = "";
							for (NameValuePair nameValuePair : params) {
								param += nameValuePair.getName() + "="
										+ nameValuePair.getValue() + "&";
							}
							param = "market://details?" + param;
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(param));
							Utility.currentActivity.startActivity(intent);
							return true;
						} catch (URISyntaxException e) {
							// If the URL cannot be parsed, the method still returns true, so
							// nothing is loaded.
							Log.e("Preview Activity",
									Log.getStackTraceString(e));
						}

					} else {
						view.loadUrl(url);
					}

					// Returning true tells the WebView that the URL was handled here.
					return true;
				}
			});
			previewView.setWebChromeClient(new WebChromeClient() {
				public boolean onConsoleMessage(ConsoleMessage cm) {

					// Sends page JavaScript console output to logcat; returning true marks the
					// message as handled.
					Log.d("MyApplication",
							cm.message() + " -- From line " + cm.lineNumber()
									+ " of " + cm.sourceId());

					return true;
				}
			});

		} catch (UnsupportedEncodingException e1) {
			Log.e("Preview Activity", Log.getStackTraceString(e1));
		}

	}

	/**
	 * Checks for null, so a layout without this view is tolerated.
	 */
	private void showProgressBar(boolean show) {
		View progressBar = findViewById(R.id.progressBar);

		if (progressBar != null)
			progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.previewmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = true;
		switch (item.getItemId()) {
		case R.id.home: {
			onBackPressed();
			break;
		}
		case R.id.action_close:
			finish();
			break;
		default:
			flag = super.onOptionsItemSelected(item);
			break;
		}

		return flag;
	}


	// Merges the local module settings into the global config, skipping locked
	// modules; for videos and assistance only non-media attributes are copied.
	private JSONObject mergeConfig(JSONObject globalConfigJSON,
			JSONObject localJSON) throws JSONException {
		// Every module named in the local config must also exist in the global one, because
		// getJSONObject throws JSONException for a missing key. The global object is changed in
		// place and returned.
		JSONObject localModuleJson = localJSON.getJSONObject("modules");
		for (int i = 0; i < localModuleJson.length(); i++) {
			String moduleName = localModuleJson.names().getString(i);
			JSONObject globalModuleJson = globalConfigJSON.getJSONObject("modules")
					.getJSONObject(moduleName);
			if (globalModuleJson.has("locked")
					&& globalModuleJson.getBoolean("locked")) {
				Log.i("mergeConfig", "Skipping " + globalConfigJSON);
			} else if (moduleName.equals("videos")
					|| moduleName.equals("assistance")) {
				JSONObject localJson = localModuleJson
						.getJSONObject(moduleName);
				// For example, if local videos has image, caption and title, only title is copied
				// over the global value.
				for (int j = 0; j < localJson.length(); j++) {
					String attribute = localJson.names().get(j).toString();
					if (!(attribute.equals("image")
							|| attribute.equals("caption") || attribute
								.equals("link"))) {
						globalConfigJSON.getJSONObject("modules")
								.getJSONObject(moduleName)
								.put(attribute, localJson.get(attribute));
					}
				}
			} else {
				// Other unlocked modules replace the global module object completely.
				globalConfigJSON.getJSONObject("modules").put(moduleName,
						localModuleJson.getJSONObject(moduleName));
			}
		}
		return globalConfigJSON;
	}
	private static String globalConfigStr = null;
	/**
	 * Downloads the global portal config off the UI thread and caches it in globalConfigStr.
	 */
	private class GetPortalConfig extends AsyncTask<String, Void, String> {
		@Override
		protected void onCancelled() {
			super.onCancelled();

		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... url) {
			String ret = null;
			try {
				// Any exception leaves ret null, and onPostExecute then hides the progress bar.
				ret = JsonParser.downloadJSONfromURL(
						getApplicationContext(), url[0], true, true, null);
			} catch (Exception ex) {
				Log.e("Preview Getting the Global Config",
						"Exception in doInBackground"
								+ Log.getStackTraceString(ex));
			}

			return ret;
		}

		@Override
		protected void onPostExecute(String result) {

			if (result != null) {
				try {

					// Parsed only to make sure the response is valid JSON
					new JSONObject(result);
					globalConfigStr = result;

					// If the page is still loading, onPageFinished will call updatePreview once it
					// finishes.
					if(pageLoaded)
					{							
							updatePreview();
					}
				} catch (Exception ex) {
					Log.e("Preview Getting the Global Config",
							"Exception in onPostExecute", ex.fillInStackTrace());

					// On failure the bar is hidden here; on success updatePreview hides it.
					showProgressBar(false);
				}
			} else {
				showProgressBar(false);
			}
		}
	}
	
	/**
	 * Builds {globalConfig: merged config with authurl and locale, isAuthenticated: false,
	 * authurl} and passes it to the page's showPreview function. JSONObject.toString yields a JSON
	 * literal, which is also a valid JavaScript object literal.
	 */
	private void updatePreview() {
		try {
			JSONObject globalConfigJSON = new JSONObject(globalConfigStr);
			JSONObject localJSON = Utility.generateConfigJSON(PreviewActivity.this);
			JSONObject mergedJSON = mergeConfig(globalConfigJSON, localJSON);

			JSONObject previewObject = new JSONObject();
			mergedJSON.put("authurl", "/p/auth");
			previewObject.put("globalConfig", mergedJSON);
			try {

				JSONObject localeLang = new JSONObject(
						loadJSONFromAsset());

				previewObject.getJSONObject("globalConfig").put("locale",
						localeLang);

			} catch (Exception e) {
				e.printStackTrace();
			}
			previewObject.put("isAuthenticated", false);
			previewObject.put("authurl", "/p/auth");

			previewView.loadUrl("javascript:(function () { showPreview("
					+ previewObject + ");})()");
			showProgressBar(false);
		} catch (JSONException ex) {
			Log.e("upDate Preview", Log.getStackTraceString(ex));
		}

	}
	/**
	 * Logs in chunks of 2048 characters; a 5000-character string gives three lines of 2048, 2048
	 * and 904.
	 */
	public void logPreviewJson(String str) {
		for (int i = 0; i < str.length(); i += 2048) {
			Log.d("Log:::::::", str.substring(i, Math.min(str.length(), i + 2048)));
		}
	}
	
	/**
	 * Reads the en.json asset into a buffer sized by available() and decodes it as UTF-8. Returns
	 * null if an IOException occurs.
	 */
	public String loadJSONFromAsset() {
		String str = null;
		try {
			InputStream is = getAssets().open("en.json");

			int size = is.available();

			byte[] buffer = new byte[size];

			is.read(buffer);

			is.close();

			str = new String(buffer, "UTF-8");

		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return str;

	}

	@Override	
	public void onBackPressed() {
		// Back first walks the WebView's own history, and leaves the activity only when there is
		// no history left.
		if (previewView.canGoBack()) {
			previewView.goBack();
		} else {
			super.onBackPressed();
		}
	}

}
