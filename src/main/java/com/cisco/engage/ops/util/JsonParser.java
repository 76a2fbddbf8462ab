package com.cisco.engage.ops.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.webkit.WebSettings;
import android.widget.Toast;

import com.cisco.engage.ops.activity.AppUpdateActivity;
import com.cisco.engage.ops.activity.LoginActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class which creates a httpConnection and processes request and response
 * calls
 * 
 */
@SuppressWarnings("deprecation")
public class JsonParser {

	/**
	 * These fields are static and shared by every caller. getJSONFromUrl keeps its stream and
	 * result in locals, so calls running at the same time do not see each other's values.
	 */
	static final String TAG = "JsonParser";
	static final String charset = "UTF-8";
	public static final String TOKEN_HEADER_NAME = "token";
	public static long TOKEN_EXPIRY = 0;

	static Context context;

	// constructor
	public JsonParser() {

	}

	/**
	 * Get JSON from URL using the Apache HTTP client
	 * 
	 * @param url
	 *            : The API url
	 * @param isPost
	 *            : Type of API (POST / GET)
	 * @param nameValuePair
	 *            : List of params sent with a POST
	 * @return : The Response string
	 */
	public static String getJSONFromUrl(String url, boolean isPost,
			List<NameValuePair> nameValuePair) {

		// This stays null when the request throws one of the caught exceptions. The read block
		// below is then skipped.
		HttpResponse httpResponse = null;
		InputStream is = null;
		String json = "";
		try {
			HttpParams httpParameters = new BasicHttpParams();
			// The connect timeout is 15000 ms (15 s) and the socket read timeout is 10000 ms (10
			// s). downloadJSONfromURL uses the same pair.
			int timeoutConnection = 15000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			int timeoutSocket = 10000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

			// Only POST sends nameValuePair, as a form-encoded body. GET ignores it, so a GET url
			// must already carry its query.
			if (isPost) {
				HttpPost httpPost = new HttpPost(url);
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
				httpResponse = httpClient.execute(httpPost);
			} else {
				HttpGet httpGet = new HttpGet(url);
				httpResponse = httpClient.execute(httpGet);
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (httpResponse != null) {
			try {
				HttpEntity httpEntity = httpResponse.getEntity();
				is = httpEntity.getContent();
				// The body is decoded as UTF-8, one line at a time. Each line gets a trailing
				// "\n", so a one-line body "{}" comes back as "{}\n".
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, charset), 8);
				StringBuilder sb = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					sb.append(line).append("\n");
				}
				is.close();
				json = sb.toString();
			} catch (Exception e) {
				Log.e("Buffer Error", "Error converting result " + e.toString());
			}
		}

		// "" when this call read nothing.
		return json;

	}

	/**
	 * Download JSON from URL
	 * 
	 * @param context
	 *            : The current Activity / Service context
	 * @param strUrl
	 *            : The API url
	 * @param isPOST
	 *            : Type of API (POST / GET)
	 * @param disableGZIPCompression
	 *            : <code>true</code> to request an uncompressed response
	 * @param params
	 *            : Map of params
	 * @return : The Response string
	 */
	public static String downloadJSONfromURL(Context context, String strUrl,
			boolean isPOST, boolean disableGZIPCompression, Map<String, String> params) {

		// This stays null when offline, on any caught exception, or when no stream came back.
		// Otherwise it holds whatever readStream returns at the end.
		String response = null;

		if (!isOnline(context)) {

			Activity activity = Utility.currentActivity;
			String alert = "You appear to have lost your data connection. Please check and relaunch the application.";
			if (activity != null) {

				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(Utility.currentActivity, alert,
								Toast.LENGTH_LONG).show();

					}

				});

			}

		} else {
			// This installs a new process-wide default CookieManager on every call. The Cookie
			// header actually sent is built from Utility.cookies below.
			CookieManager cookieManager = new CookieManager();
			CookieHandler.setDefault(cookieManager);
			disableConnectionReuseIfNecessary();

			InputStream is = null;
			HttpURLConnection urlConnection = null;
			try {

				// handleHTTPS changes the process-wide default socket factory, so it must run
				// before openConnection. The prefix check is case-sensitive.
				if (strUrl.startsWith("https")) {
					handleHTTPS();

				}

				// GET parameters go into the query string. POST parameters are written to the body
				// further down.
				if (!isPOST) {

					strUrl = addParametersToUrl(strUrl, params);
				}

				URL url = new URL(strUrl);
				Log.d("URL String", strUrl);

				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestProperty("Accept-Charset",
						"UTF-8");
				urlConnection.setReadTimeout(10000);
				urlConnection.setConnectTimeout(15000);

				// Headers come from Utility.headersMap. The session-end paths clear that map, so
				// later requests go out without them.
				addHeaders(urlConnection);

				String userAgentValue = Utility.getSharedPreference(context,
						"userAgent");

				// initApp is only posted to the UI thread. This request still sends the user agent
				// value read just above.
				if ((userAgentValue == null
						|| userAgentValue.equals(""))
						&& Utility.currentActivity != null) {
					Utility.currentActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Utility.initApp(Utility.currentActivity);

						}

					});

				}

				urlConnection.setRequestProperty("User-Agent", userAgentValue);
				urlConnection.setDoInput(true);

				if (disableGZIPCompression) {
					// "identity" asks the server for an uncompressed body.
					urlConnection.setRequestProperty("Accept-Encoding",
							"identity");

				}

				// Add Cookies
				StringBuffer cookies = new StringBuffer();
				// For cookies {a=1, b=2} this builds "a=1;b=2;" with a trailing ";". The header is
				// left out when Utility.cookies is empty.
				for (Enumeration<String> e = Utility.cookies.keys(); e
						.hasMoreElements();) {
					String key = e.nextElement();
					String cookieVal = Utility.cookies.get(key);
					cookies.append(key).append("=").append(cookieVal)
							.append(";");
				}
				if (cookies.length() > 0) {
					urlConnection.setRequestProperty("Cookie",
							cookies.toString());
				}

				// The method, the output flag and the body must be set before connect() and
				// getResponseCode(). The body is written only when params is non-empty.
				if (isPOST) {
					urlConnection.setRequestMethod("POST");
					urlConnection.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded");
					urlConnection.setDoOutput(true);
					
					if (params != null && params.size() > 0) {
						StringBuffer bufParams = new StringBuffer();

						urlConnection.setDoOutput(true);

						String key;
						String value;

						Iterator<String> itr = params.keySet().iterator();
						while (itr.hasNext()) {
							key = itr.next();
							value = params.get(key);
							// Only values are URL-encoded, keys are not, and a trailing "&" stays.
							// For {q="a b"} this gives "q=a+b&".
							bufParams.append(key).append("=")
									.append(URLEncoder.encode(value, "UTF-8"))
									.append("&");

						}
						byte[] outputBytes = bufParams.toString().getBytes(
								"UTF-8");
						OutputStream os = urlConnection.getOutputStream();
						os.write(outputBytes);
						os.flush();

					}

				} else {
					urlConnection.setRequestMethod("GET");
				}

				urlConnection.connect();

				// Read the response

				int code = urlConnection.getResponseCode();
				Log.d("JsonParser", "The response is: " + code);

				// Set-Cookie headers are stored into Utility.cookies only on a 200 response.
				if (code == HttpURLConnection.HTTP_OK) {

					// successful
					is = new BufferedInputStream(urlConnection.getInputStream());

					// store the cookies
					setRequestHeader(urlConnection);

				} else if (code == HttpURLConnection.HTTP_INTERNAL_ERROR) {
					// failed

					InputStream bis = new BufferedInputStream(
							urlConnection.getErrorStream());
					is = bis;

					// This consumes bis. The read at the end of the try then gets nothing more
					// from the same stream.
					String temp = readStream(bis);
					Log.d("HTTP_INTERNAL_ERROR", temp);
					sessionCheck(temp);

				} else {

					is = urlConnection.getErrorStream();

					// A null temp makes processRespJson fail to parse. Its catch then shows the
					// connection-lost alert.
					String temp = null;
					if (is != null) {

						// convert to String
						temp = readStream(is);

					}

					// Parse the error response and display to the user
					processRespJson(temp);

				}

				// In the 500 and other branches this stream was already read once above.
				if (is != null) {
					response = readStream(is);
				}

			} catch (ProtocolException e) {

				// ProtocolException is a subclass of IOException and is caught first. It is only
				// logged and does not end the session.
				Log.d("JsonParser",
						"There was an {ProtocolException} while making the call ",
						e.fillInStackTrace());

			} catch (IOException e) {

				Log.d("JsonParser",
						"There was an {IOException} while making the call "
								+ e.getLocalizedMessage() + e.getMessage(),
						e.fillInStackTrace());
				// Any IOException or other exception clears the headers and sends the user to the
				// login screen.
				sessionFailure();

			} catch (Exception e) {

				Log.d("JsonParser",
						"There was an {JSONExcetion} while making the call "
								+ e.getLocalizedMessage() + e.getMessage(),
						e.fillInStackTrace());

				sessionFailure();

			} finally {

				if (urlConnection != null) {
					urlConnection.disconnect();
				}

				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						Log.d("JsonParser",
								"There was an {IOException} while making the call "
										+ e.getLocalizedMessage()
										+ e.getMessage(), e.fillInStackTrace());
					}
				}
			}

		}

		return response;

	}

	/**
	 * Method to parse the Error JSON
	 * 
	 * @param temp
	 */
	private static void processRespJson(String temp) {
		// optString never returns null: a missing field gives "", so the null checks below always
		// pass. "100" opens the update screen and then also shows the message as a toast, since
		// "100" is not a logout code.
		try {
			// Parse the Response and display alert
			JSONObject respJson = new JSONObject(temp);
			if (respJson != null) {
				String statusCode = respJson.optString("StatusCode");

				final String message = respJson.optString("message");

				if (statusCode != null) {

					if (statusCode.equals("100")
							&& Utility.currentActivity != null) {
						// If "url" is absent, urlJson is null. The next line then throws into the
						// catch, which shows the connection alert.
						JSONObject urlJson = respJson.optJSONObject("url");
						final String androidUrl = urlJson
								.optString("android");

						Utility.currentActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {

								Intent intent = new Intent();
								intent.setClass(Utility.currentActivity,
										AppUpdateActivity.class);
								intent.putExtra("message", message);
								intent.putExtra("androidurl", androidUrl);
								Utility.currentActivity.startActivity(intent);
								Utility.currentActivity.finish();

							}
						});

					}

					if (statusCode.equals("500") || statusCode.equals("106")
							|| statusCode.equals("105")
							|| statusCode.equals("108")) {

						logOutUser(message);

					} else {
						showAlert(message);
					}

				}

			}

		} catch (Exception e) {
			Log.d("JsonParser",
					"There was an processing the 503 json while making the call "
							+ e.getLocalizedMessage() + e.getMessage(),
					e.fillInStackTrace());
			showAlert("You appear to have lost your data connection. Please check and relaunch the application.");
		}

	}

	/**
	 * Method to logout the user and redirect to Login page
	 * 
	 * @param error
	 */
	private static void logOutUser(String error) {

		// A null error falls back to the session-expired text. Headers are cleared before the UI
		// work, so they stay cleared even if that work throws.
		try {
			final String message;

			if (error != null) {

				message = error;

			} else {
				message = "Your session is expired, Please login again by relaunching the app";
			}

			// throw user back to login
			Utility.headersMap.clear();

			Utility.currentActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					showAlert(message);

					Intent intent = new Intent();
					intent.setClass(Utility.currentActivity,
							LoginActivity.class);
					Utility.currentActivity.startActivity(intent);
					Utility.currentActivity.finish();

				}
			});

		} catch (Exception e) {

			Log.e("Error in logOutUser", Log.getStackTraceString(e));

		}

	}

	/**
	 * Method for HTTPS handling, using the platform's default certificate
	 * and host name checks
	 */
	private static void handleHTTPS() {
		try {
			// Passing null to init uses the default key managers, trust managers and random
			// source. Any exception is ignored, which leaves the previous default factory in
			// place.
			SSLContext sc = SSLContext.getInstance("SSL");
			sc.init(null, null, null);
			HttpsURLConnection.setDefaultSSLSocketFactory(sc
					.getSocketFactory());
		} catch (Exception e) {

		}
	}

	/**
	 * Method to handle session time out
	 */
	private static void sessionFailure() {
		// throw user back to login
		Utility.headersMap.clear();
		// With no current activity there is no screen to send back to login.
		if (Utility.currentActivity == null)
			return;
		Utility.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				showAlert("Your session is expired, Please login again by relaunching the app");

				Intent intent = new Intent();
				intent.setClass(Utility.currentActivity, LoginActivity.class);
				Utility.currentActivity.startActivity(intent);
				Utility.currentActivity.finish();

			}
		});
	}

	/**
	 * Method to check if session is expired / invalid
	 * 
	 * @param result
	 */
	private static void sessionCheck(String result) {
		// A missing "StatusCode" or "message" throws JSONException, which is only logged. The
		// message is compared ignoring case.
		try {
			if (result != null) {

				JSONObject jsonObj = new JSONObject(result);
				if (jsonObj.getString("StatusCode").equals("500")) {
					String errorMsg = jsonObj
							.getString("message");
					if (errorMsg
							.equalsIgnoreCase("Authentication Failed")) {
						Utility.headersMap.clear();
						Utility.currentActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {

								showAlert("Your session is expired, Please login again by relaunching the app");

								Intent intent = new Intent();
								intent.setClass(Utility.currentActivity,
										LoginActivity.class);
								Utility.currentActivity.startActivity(intent);
								Utility.currentActivity.finish();

							}
						});

					}

				}

			}

		} catch (JSONException e) {
			Log.e("Error in session check", Log.getStackTraceString(e));
		}

	}

	/**
	 * Method to display toast to user
	 * 
	 * @param msg
	 */
	public static void showAlert(final String msg) {

		try {

			// A null message or no current activity shows nothing. An empty string still shows an
			// empty toast.
			if (msg != null && Utility.currentActivity != null) {
				Utility.currentActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(Utility.currentActivity, msg,
								Toast.LENGTH_LONG).show();

					}

				});

			}

		} catch (Exception e) {

			Log.e("Error in session check", Log.getStackTraceString(e));

		}

	}

	/**
	 * Method for storing cookies in global object
	 * 
	 * @param httpConn
	 */
	public static void setRequestHeader(URLConnection httpConn) {
		try {
			// HttpURLConnection uses index 0 for the status line, which has a null key, so the
			// loop starts at 1. It stops at the first null key.
			for (int i = 1;; i++) {
				String headerName = httpConn.getHeaderFieldKey(i);
				if (headerName == null) {
					break;
				}
				if (httpConn.getURL().toString()
						.contains("https://portal.example/app")) {
					if (headerName.equalsIgnoreCase("Set-Cookie")) {
						String cookieStr = httpConn.getHeaderField(i);
						// "SID=abc; Path=/" gives name "SID" and value "abc". "a=b=c" splits at
						// the first "=" into "a" and "b=c".
						int intEnd = cookieStr.indexOf(';');
						if (intEnd > 0) {
							cookieStr = cookieStr.substring(0, intEnd);
						}
						// A cookie without "=" gives -1 here. substring then throws, and the
						// remaining headers are skipped.
						intEnd = cookieStr.indexOf('=');
						String cookieName = cookieStr.substring(0, intEnd);
						String cookieVal = cookieStr.substring(intEnd + 1);
						Utility.cookies.put(cookieName, cookieVal);
					}
				}
			}
		} catch (Exception e) {
			Log.e("JSonParser",
					"Expections handling response headers "
							+ Log.getStackTraceString(e));
		}
	}

	/**
	 * Method to add extra parameters in url
	 * 
	 * @param url
	 * @param extraParams
	 * @return
	 */
	private static String addParametersToUrl(String url,
			Map<String, String> extraParams) throws UnsupportedEncodingException {
		// "api" with {a=1, b=2} becomes "api?a=1&b=2". "api?x=1" becomes "api?x=1&a=1...". With no
		// params the result is "api?". Values are URL-encoded, so {q="a b"} gives "q=a+b".
		if (url.contains("?")) {
			if ((!url.endsWith("&")) && (!url.endsWith("?"))) {
				url += "&";
			}
		} else {
			url += "?";
		}

		boolean firstParam = true;
		if (extraParams != null && !extraParams.isEmpty()) {
			for (String extraKey : extraParams.keySet()) {
				if (!"".equals(extraKey)) {
					url += (firstParam ? "" : "&") + extraKey + "="
							+ URLEncoder.encode(extraParams.get(extraKey), charset);
				}
				// An empty key is skipped but still clears firstParam, so the next key gets a
				// leading "&".
				firstParam = false;
			}
		}
		return url;
	}

	/**
	 * Add Header params
	 * 
	 * @param urlConnection
	 */
	private static void addHeaders(HttpURLConnection urlConnection) {
		for (String extraKey : Utility.headersMap.keySet()) {

			urlConnection.addRequestProperty(extraKey,
					Utility.headersMap.get(extraKey));

		}

	}

	/**
	 * Method to return the default user agent
	 * 
	 * @param context
	 * @return
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private static String getUserAgent(Context context) {
		return WebSettings.getDefaultUserAgent(context);
	}

	/**
	 * Read Input stream
	 * 
	 * @param bis
	 *            : Input Stream
	 * @return: The string response
	 * @throws IOException
	 */
	private static String readStream(InputStream bis) throws IOException {
		final int DEFAULT_BUFFER_SIZE = 512;
		ByteArrayBuffer baf = new ByteArrayBuffer(50);

		int read = 0;
		byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
		while (true) {
			read = bis.read(buffer);
			if (read == -1) {
				break;
			}
			baf.append(buffer, 0, read);
		}

		// Bytes are decoded as UTF-8. An empty stream gives "".
		return new String(baf.toByteArray(), charset);

	}

	/**
	 * Utility to check if internet is available
	 * 
	 * @param context
	 *            : The application or Service context
	 * @return : <code>true</code> if the device has data connection
	 */
	public static boolean isOnline(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// Only the active network is checked, and only whether it reports being connected.
		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		}
		return false;
	}

	/**
	 * disables HTTP connection reuse on versions before Froyo
	 */
	private static void disableConnectionReuseIfNecessary() {
		// http.keepAlive is a process-wide system property. It is set only below API level 8.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			System.setProperty("http.keepAlive", "false");
		}
	}

}
