/*
 * Builds an editable stack of video rows inside mainvideoLyt from the "videos" entry in
 * Utility.moduleLists, with at most five rows. Saving does not keep a list: saveLocalConfig reads
 * the links back from the rows' videoUrl text and writes them into the module. SaveData does this
 * in the background and then redraws. Deleting a row saves and redraws straight away. videoCnt
 * tracks the number of rows and is reset by each loadContent, which decides whether the
 * addnewvideo view is shown.
 */
package com.cisco.engage.ops.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.javax.xml.stream.xerces.util.URI;
import com.cisco.engage.ops.util.Modules;
import com.cisco.engage.ops.util.Utility;
import com.ralnodor.wifiengage.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YouTubeVideosActivity extends AppCompatActivity
{

	private LayoutInflater inflater;
	private LinearLayout mainVideLyt;
	/**
	 * Number of rows currently in mainVideLyt; addNewVideo compares it against the limit of five.
	 */
	private int videoCnt = 0;
	private String Tag = "YouTubeVideosActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.youtubevideos);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(R.layout.title_bar);
		TextView title=(TextView)findViewById(R.id.myTitle);
		title.setText(R.string.title_activity_youtubevideo);
		Utility.currentActivity=this;
		YouTubeVideosActivity.this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		try{
			// Runs after setContentView, because loadContent looks up mainvideoLyt in the layout.
			loadContent();
		}
		catch(JSONException e){
			Log.e(Tag, Log.getStackTraceString(e));
		}
		
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_switch, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean isActionPerformed=true;
		 switch (item.getItemId())
		 {
		     case android.R.id.home:
		        onBackPressed();
		        break;
		     default:
		    	 isActionPerformed = super.onOptionsItemSelected(item);
		    	 break;
		 }
		 return isActionPerformed;
		
	}

	public void doPreview(View view)
	{
		if (view != null && view.getId() == R.id.preview)
		{
			Intent i = new Intent();
			i.setClass(this, PreviewActivity.class);
			startActivity(i);
		}
	}

	/**
	 * Clears mainVideLyt and inflates one videolayout row per saved entry, showing its link. An
	 * empty array still gets one blank row so there is a field to type into. If
	 * Utility.moduleLists is null, no rows are added and videoCnt keeps its old value.
	 */
	private void loadContent() throws JSONException
	{
		inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mainVideLyt = (LinearLayout) this.findViewById(R.id.mainvideoLyt);
		mainVideLyt.removeAllViews();

		if (Utility.moduleLists != null)
		{
			Modules module = Utility.moduleLists.get("videos");
			

			JSONObject videoJSON = module.getModifiedObject();

			videoCnt = 0;
			JSONArray videoArray = videoJSON.getJSONArray(
					"videos");
			if (videoArray.length() != 0)
			{
				for (int i = 0; i < videoArray.length(); i++)
				{
					LinearLayout videoLayout = (LinearLayout) inflater.inflate(
							R.layout.videolayout, null);
					mainVideLyt.addView(videoLayout);

					String youtubeVideoId="";
					String videoLink = (String)videoArray.optJSONObject(i).get("youtubeId");
					
					if (videoLink != null)
					{
						// The row shows the link, which saveLocalConfig reads back.
						((TextView) videoLayout.findViewById(R.id.videoUrl)).setText(videoLink);
						try
						{
							URI uri = new URI(videoLink);
							// A link with no query, such as https://youtu.be/x, has no v parameter.
							String query = uri.getQueryString();
							// The query is split on "&" and the first v parameter is taken as the
							// video id; for "v=abc&t=5" that is "abc".
							String[] param = query == null ? new String[0] : query.split("&");
							
							for(String par:param){
								if(par.startsWith("v=")){
									youtubeVideoId=par.replace("v=", "");
									break;
								}
							}
						}
						catch (URI.MalformedURIException e)
						{
							e.printStackTrace();
						}
					}
					videoCnt++;

				}
				// Exactly five entries hides the add control; any other count shows it.
				if (videoArray.length() == 5)
				{
					findViewById(R.id.addnewvideo).setVisibility(View.GONE);
				}
				else
				{
					findViewById(R.id.addnewvideo).setVisibility(View.VISIBLE);
				}
			}
			else
			{
				LinearLayout videoLayout = (LinearLayout) inflater.inflate(
						R.layout.videolayout, null);
				mainVideLyt.addView(videoLayout);
				videoCnt++;
			}

		}
	}

	public void addNewVideo(View view)
	{
		// Rows are only added while fewer than five exist; the add control is hidden on reaching
		// five.
		if (videoCnt < 5)
		{

			LinearLayout videoLayout = (LinearLayout) inflater.inflate(
					R.layout.videolayout, null);
			mainVideLyt.addView(videoLayout);
			videoCnt++;
		}
		if (videoCnt == 5)
		{
			// The addnewvideo view is looked up from the clicked view itself.
			view.findViewById(R.id.addnewvideo).setVisibility(View.GONE);
		}

	}

	public void deletevideo(View view)
	{
		try
		{
			// The clicked control's grandparent is taken as the row to remove.
			View parentView = (View) view.getParent().getParent();

			mainVideLyt.removeView(parentView);
			// Saving before reloading is what makes the removal stick, since loadContent rebuilds
			// the rows from the module.
			saveLocalConfig();
			loadContent();

		}
		catch (JSONException e)
		{
			Log.e("YouTubeVideo", Log.getStackTraceString(e));
		}
	}

	public void saveConfigData(View view)
	{

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

		showLoader(true);

		
			try
			{
				String editLocation = URLEncoder.encode(
						Utility.EDIT_LOCATION, "UTF-8");

				editLocation = editLocation.replace("+", "%20");

				String url = "https://config-api.example/wifiengage/rest/api/expzonemangapp/1.1/experiencezones/updateConfig/"
						+ editLocation;

				new SaveData().execute(url);

			}
			catch (UnsupportedEncodingException e)
			{
				Log.e("Youtube video Save Data", Log.getStackTraceString(e));
			}

	
	}
	

	public void saveLocalConfig()
	{
		
		if (Utility.moduleLists == null || Utility.moduleLists.isEmpty())
		{
			Utility.setModuleList(getApplicationContext());
		}

		if (Utility.moduleLists != null)
		{
			Modules module = Utility.moduleLists.get("videos");
							
			try
			{
				
				JSONArray videoArray = new JSONArray();
				// Only children whose id is videocontentlyt are read, and rows with empty text are
				// skipped. For example, rows "a", "" and "b" save two entries.
				for (int i = 0; i < mainVideLyt.getChildCount(); i++)
				{
					if (mainVideLyt.getChildAt(i).getId() == R.id.videocontentlyt)
					{
						String videoUrl = ((TextView) mainVideLyt.getChildAt(i).findViewById(R.id.videoUrl))
								.getText().toString();

						if (videoUrl != null && !videoUrl.equals(""))
						{
							JSONObject videoJson= new JSONObject();
							videoJson.put("youtubeId", videoUrl);
							videoArray.put(videoJson);
						}

					}
				}
				
				module.updateConfig("videos", videoArray);

			}
			catch (JSONException e)
			{
				Log.e("Welcome Message", Log.getStackTraceString(e));

			}
		}
	}
	private void showLoader(boolean show)
	{
		View progressbarView = findViewById(R.id.progressBar);
		progressbarView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	private class SaveData extends AsyncTask<String, Void, String>
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params)
		{
			String msg = null;
			try
			{
				// saveLocalConfig reads the row views from this background thread.
				saveLocalConfig();

			}
			catch (Exception e)
			{
				Log.e(Tag, Log.getStackTraceString(e));
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						showLoader(false);
					}
				});
			}

			return msg;
		}

		@Override
		protected void onPostExecute(String msg)
		{
			try
			{
				showLoader(false);
				int duration = Toast.LENGTH_LONG;
				// The toast is shown whether or not the save succeeded.
				Toast toast = Toast.makeText(YouTubeVideosActivity.this, "Zone Configuration Saved", duration);
				toast.show();
				
				// Rebuilds the rows from the saved module, which also resets videoCnt and the add
				// control's visibility.
				loadContent();

			}
			catch (Exception e)
			{
				Log.e("WELCOMEMESSAGEACTIVITY", "Exception in onPostExecute",
						e.fillInStackTrace());

			}
		}

	}


}
