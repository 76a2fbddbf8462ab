/*
 * Shows the saved video links as a multi-select list and lets the user add, delete and save them.
 * loadContent fills mList from the "videos" entry in Utility.moduleLists, and ListViewAdapter
 * draws each VideoPojo as a CheckableLayout row. Adding goes through AddNewVideoAcitivity and
 * returns in onActivityResult; deleting goes through a contextual action mode with a confirmation
 * dialog. Saving runs SaveData, which writes mList back into the module and then rebuilds the list
 * from it. mList is shared by the loader, the adapter, the menu choice and the save, so each
 * change to it is followed by notifyDataSetChanged and, where the count matters,
 * invalidateOptionsMenu.
 */
package com.cisco.engage.ops.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.MultiChoiceModeListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.javax.xml.stream.xerces.util.URI;
import com.cisco.engage.ops.util.ImageLoader;
import com.cisco.engage.ops.util.Modules;
import com.cisco.engage.ops.util.Utility;
import com.cisco.engage.ops.util.VideoPojo;
import com.ralnodor.wifiengage.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoActivity extends AppCompatActivity
{

	private String Tag = "YouTubeVideosActivity";
	/**
	 * Backing list for the adapter; its size also decides whether the add or the delete menu is
	 * shown.
	 */
	private List<VideoPojo> mList = new ArrayList<VideoPojo>();
	ListView mListView;
	ListViewAdapter listViewAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);
		
		// The title TextView lives in the custom action-bar view set here, so it can be found
		// before setContentView.
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(R.layout.title_bar);
		TextView title=(TextView)findViewById(R.id.myTitle);
		title.setText(R.string.title_activity_youtubevideo);
		Utility.currentActivity=this;
		VideoActivity.this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		try{
			// Fills mList before the adapter is created, so the first layout pass already sees the
			// saved videos.
			loadContent(this);
		}
		catch(Exception e){
			Log.e(Tag,Log.getStackTraceString(e));
		}

		setContentView(R.layout.grid_video);
		mListView = (ListView) findViewById(R.id.myGrid);
		listViewAdapter = new ListViewAdapter(this);
		mListView.setAdapter(listViewAdapter);
		// In modal multi-choice mode, checking a row starts the action mode handled by the
		// listener below.
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);

		mListView.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id)
			{
				Log.e(Tag,"onItemSelected");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
				Log.e(Tag,"onNothingSelected");
			}
		});

		mListView.setOnItemLongClickListener(new OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				Log.e(Tag,"onItemLongClick");
				return false;
			}
		});
		
		mListView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id)
			{
				Log.e(Tag,"onItemClick");
				// Checking the tapped row makes a plain tap start or extend the selection instead
				// of opening anything.
				mListView.setItemChecked(position, true);
			}
		});
		mListView.setMultiChoiceModeListener(new MultiChoiceModeListener()
        {
            @Override
            public void onItemCheckedStateChanged(android.view.ActionMode mode, int position, long id,
                                                  boolean checked)
            {
                // The title counts the ListView's own checked rows, while the adapter keeps a
                // separate position map that is flipped on each change.
                int checkedCount =  mListView.getCheckedItemCount();
                mode.setTitle(checkedCount + " Video selected");
                listViewAdapter.toggleSelection(position);
            }

			@Override
			public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu)
			{
				MenuInflater menuInflater = mode.getMenuInflater();
				// Supplies the delete item shown while rows are selected.
				menuInflater.inflate(R.menu.activity_main, menu);
				return true;
			}

			@Override
			public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu)
			{
				// False tells the framework the menu was not changed here.
				return false;
			}

			@Override
			public boolean onActionItemClicked(final android.view.ActionMode mode, MenuItem item)
			{
				boolean isActionPerformed = false;
				switch (item.getItemId())
				{
					// Removal waits for the dialog; this case returns true at once so the click
					// counts as handled.
					case R.id.delete:
						DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
				        {
				            @Override
				            public void onClick(DialogInterface dialog, int which)
				            {
				                switch (which)
				                {
				                case DialogInterface.BUTTON_POSITIVE:
				                    //Yes button clicked
									SparseBooleanArray selected = listViewAdapter
											.getSelectedIds();
									// Walks the selected positions from highest to lowest, so
									// removing one item does not shift the positions still to be
									// removed; for example, with 1 and 3 selected, 3 goes first
									// and 1 still names the same video.
									for (int i = (selected.size() - 1); i >= 0; i--)
									{
										if (selected.valueAt(i))
										{
											VideoPojo selecteditem = (VideoPojo) listViewAdapter
													.getItem(selected.keyAt(i));
											listViewAdapter.remove(selecteditem);
										}
									}
									// Ending the mode runs onDestroyActionMode, which clears the
									// adapter's selection map.
									mode.finish();
									break;
				                case DialogInterface.BUTTON_NEGATIVE:
				                    //No button clicked
				                	mode.finish();
				                    break;
				                }
				            }
				        };
				        AlertDialog.Builder builder = new AlertDialog.Builder(VideoActivity.this);
				        builder.setMessage("Are you sure to delete selected video?").setPositiveButton("Yes", dialogClickListener)
				            .setNegativeButton("No", dialogClickListener).show();
				        isActionPerformed = true;
				        break;
				    default:
				    	isActionPerformed = false;
				        break;
			        
				}
				
				return isActionPerformed;
			}

			@Override
			public void onDestroyActionMode(android.view.ActionMode mode)
			{
				// The list unchecks every row when the mode ends, so the selection starts over.
				listViewAdapter.removeSelection();
			}

        });
		
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Fewer than five videos offers the add item; at five or more only delete is offered. For
		// example, 4 videos give add_menu and 5 give delete_menu. invalidateOptionsMenu re-runs
		// this after the count changes.
		if(mList!=null && mList.size()<5)
        {
            getMenuInflater().inflate(R.menu.add_menu, menu);
        }
        else
        {
        	getMenuInflater().inflate(R.menu.delete_menu, menu);
        }
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Appends one VideoPojo per entry in the module's "videos" array without clearing mList first,
	 * so callers that reload must clear it. An entry with an empty link is still appended, with no
	 * URL set. A JSONException stops the loop and keeps the entries added so far.
	 */
	private void loadContent(Context context)		
	{	
		
		try{
			if (Utility.moduleLists != null)
			{
				// The module is looked up by the fixed key "videos", the same key saveLocalConfig
				// writes back under.
				Modules module = Utility.moduleLists.get("videos");

				JSONArray videoArray = module.getModifiedObject().getJSONArray(
						"videos");
				
				for (int i = 0; i < videoArray.length(); i++)
				{
					VideoPojo video = new VideoPojo();
					String videoLink = (String)videoArray.optJSONObject(i).get("youtubeId");
					
					if (videoLink != null && !videoLink.equals(""))
					{
						video.setVideoUrl(videoLink);
						// A missing thumbnail becomes "" rather than null before it is stored.
						String youtubeImageUrl=getYoutubeImageUrl(videoLink);
						if(youtubeImageUrl==null){
							youtubeImageUrl="";
						}
						video.setImageUrl(youtubeImageUrl);
					}
					
					mList.add(video);
	
				}
	
			}
		}
		catch(JSONException e){
			Log.e(Tag, Log.getStackTraceString(e));
		}
		
	}

	private String getYoutubeImageUrl(String url)
	{
		
		String image_url=null;
		
		try
		{
			URI uri = new URI(url);
			// A link with no query, such as https://youtu.be/x, has no v parameter.
			String query = uri.getQueryString();
			String[] param = query == null ? new String[0] : query.split("&");
			
			for(String par:param){
				if(par.startsWith("v="))
				{
					String videoId=par.replace("v=", "");
					if(videoId!=null){
						image_url="https://i.ytimg.com/vi/"+videoId+"/mqdefault.jpg";
					}
					
					// Only the first v parameter is used.
					break;
				}
			}
		}
		catch (URI.MalformedURIException e)
		{
			Log.e(Tag, Log.getStackTraceString(e));
		}

		return image_url;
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
		     case R.id.addvideo:
		    	addNewVideo();
		        break;
		     case R.id.deleteVideo:	    	
		    	// Checking every row enters selection mode with the whole list selected, ready for
		    	// the delete action.
		    	selectVideo();
		    	break;
		     default:
		    	 isActionPerformed = super.onOptionsItemSelected(item);
		    	 break;
		 }
		 return isActionPerformed;
		
	}

	private void addNewVideo()
	{
		Intent i = new Intent();
		i.setClass(this, AddNewVideoAcitivity.class);
		// Request code 1010 is the one onActivityResult matches.
		startActivityForResult(i, 1010);

	}
	
	private void selectVideo()
	{
		for(int i=0;i<mListView.getAdapter().getCount();i++){
			
			mListView.setItemChecked(i, true);
		}

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled add leaves the list unchanged.
		if (requestCode == 1010 && resultCode == RESULT_OK)
		{
			String videoUrl = data.getStringExtra("videoUrl");
			
			if (videoUrl != null && this.mList != null)
			{
				String imgUrl=getYoutubeImageUrl(videoUrl);
				// The new video is appended at the end of the list, with "" as its thumbnail when
				// none can be derived.
				mList.add(new VideoPojo(videoUrl,imgUrl!=null?imgUrl:""));
				listViewAdapter.notifyDataSetChanged();
				// Reaching five videos swaps the add menu for the delete menu.
				invalidateOptionsMenu();
		  	}
		
		}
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
	 * Removes the adapter's selected positions in the same highest-first order as the dialog,
	 * without ending any action mode.
	 */
	public void deletevideo(View view)
	{
		try
		{
			SparseBooleanArray selected = listViewAdapter
					.getSelectedIds();
			for (int i = (selected.size() - 1); i >= 0; i--)
			{
				if (selected.valueAt(i))
				{
					VideoPojo selecteditem = (VideoPojo) listViewAdapter
							.getItem(selected.keyAt(i));
					listViewAdapter.remove(selecteditem);
				}
			}
		}
		catch (Exception e)
		{
			Log.e("YouTubeVideo", Log.getStackTraceString(e));
		}
	}

	public void saveConfigData(View view)
	{

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard before the progress bar is shown.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

		showLoader(true);

		
			try
			{
				String editLocation = URLEncoder.encode(
						Utility.EDIT_LOCATION, "UTF-8");

				// URLEncoder turns spaces into "+", which a path segment would not read as a
				// space; for example "Main Hall" becomes "Main+Hall" and then "Main%20Hall".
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
	/**
	 * Shows or hides the view with id progressBar, so it depends on that view being in the current
	 * layout.
	 */
	private void showLoader(boolean show)
	{
		View progressbarView = findViewById(R.id.progressBar);
		progressbarView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Rebuilds the module's "videos" array from mList, one {"youtubeId": link} object per
	 * non-empty link, in list order. It returns true once updateConfig succeeds. It returns false
	 * when the module list cannot be loaded or any step throws.
	 */
	public boolean saveLocalConfig()
	{

		
		if (Utility.moduleLists == null || Utility.moduleLists.isEmpty())
		{
			// Reloads the module list when it is missing or empty, so the save has a module to
			// write into.
			Utility.setModuleList(getApplicationContext());
		}

		if (Utility.moduleLists != null)
		{
			Modules module = Utility.moduleLists.get("videos");
			
			try
			{
				
				
				JSONArray videoArray = new JSONArray();
				// Entries without a URL are dropped, so a save can shorten the stored list.
				for (VideoPojo video : mList){
					String videoUrl=video.getVideoUrl();

					if (videoUrl != null && !videoUrl.equals(""))
					{
						JSONObject videoJson= new JSONObject();
						videoJson.put("youtubeId", videoUrl);
						videoArray.put(videoJson);
					}
							
				}

				module.updateConfig("videos", videoArray);
				return true;
				

			}
			catch (Exception e)
			{
				Log.e("Welcome Message", Log.getStackTraceString(e));

			}
		}
		return false;
	}
	/**
	 * Runs saveLocalConfig in the background and then, on the UI thread, hides the loader and
	 * reports the result.
	 */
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
				// Runs off the UI thread. The toast and the reload wait for onPostExecute, which
				// runs on the UI thread, and follow only a save that was stored.
				if (saveLocalConfig())
					msg = "Zone Configuration Saved";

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

			// Null means nothing was saved and makes onPostExecute skip the toast and the reload.
			return msg;
		}

		@Override
		protected void onPostExecute(String msg)
		{
			try
			{
				// The loader is hidden before the null check, so a failed save still clears it.
				showLoader(false);
				if (msg == null)
					return;
				int duration = Toast.LENGTH_LONG;
				Toast toast = Toast.makeText(VideoActivity.this, msg, duration);
				toast.show();
				// Emptied here, on the UI thread, so that loadContent rebuilds the list from the
				// saved module instead of appending a second copy; the adapter is then told.
				mList.clear();
				loadContent(VideoActivity.this);
				listViewAdapter.notifyDataSetChanged();
				

			}
			catch (Exception e)
			{
				Log.e("WELCOMEMESSAGEACTIVITY", "Exception in onPostExecute",
						e.fillInStackTrace());

			}
		}

	}
	/**
	 * Draws rows from the activity's mList. It also keeps mSelectedItemsIds, a map of selected
	 * positions in which only true values are stored.
	 */
	public class ListViewAdapter extends BaseAdapter{
		LayoutInflater inflater;
		private SparseBooleanArray mSelectedItemsIds;
		public ImageLoader imageLoader; 

		public ListViewAdapter(Context context)
		{
			
			this.mSelectedItemsIds = new SparseBooleanArray();
			inflater = (LayoutInflater) context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader = new ImageLoader(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
		
			
			CheckableLayout row;
			if (convertView == null) {
				// New rows are CheckableLayout so the ListView can mark them checked.
				row = new CheckableLayout(VideoActivity.this);
				row.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
				row.setOrientation(LinearLayout.VERTICAL);
			} else {
				row = (CheckableLayout) convertView;
				// A recycled row is emptied and gets a freshly inflated videolayout each time, so
				// no child view carries over between positions.
				row.removeAllViews();
			}
			LinearLayout videoLayout = (LinearLayout) inflater.inflate(
					R.layout.videolayout, null);

			TextView videoUrl = (TextView) videoLayout
					.findViewById(R.id.videoUrl);
			videoUrl.setText(mList.get(position).getVideoUrl());
			// The stored thumbnail URL, possibly "", is handed to ImageLoader for the row's
			// preview image.
			imageLoader.displayImage(mList.get(position).getImageUrl(),
					(ImageView) videoLayout
							.findViewById(R.id.videopreviewImage));

			row.addView(videoLayout);

			return row;
		}
		@Override
		public final int getCount()
		{
			return mList.size();
		}

		@Override
		public final Object getItem(int position)
		{
			return mList.get(position);
		}

		@Override
		public final long getItemId(int position)
		{
			// Ids are plain positions, so they change when earlier items are removed.
			return position;
		}
		/**
		 * Removes by object from mList, and refreshes both the list and the options menu.
		 */
		public void remove(VideoPojo object) {
			mList.remove(object);
			notifyDataSetChanged();
			// Below five videos the add item comes back.
			invalidateOptionsMenu();
		}
		public void toggleSelection(int position)
		{
			// Flips the stored state: an absent position becomes selected and a selected one is
			// deleted from the map.
			selectView(position, !mSelectedItemsIds.get(position));
		}

		
		  public void removeSelection() {
		        // A new empty map replaces the old one.
		        mSelectedItemsIds = new SparseBooleanArray();
		        notifyDataSetChanged();
		    }
		 
		   /**
		    * Unselected positions are deleted rather than stored as false, so size() equals the
		    * number of selected rows.
		    */
		   public void selectView(int position, boolean value) {
		        if (value)
		            mSelectedItemsIds.put(position, value);
		        else
		            mSelectedItemsIds.delete(position);
		 
		       notifyDataSetChanged();
		    }
		 
		    public int getSelectedCount() {
		        return mSelectedItemsIds.size();
		    }
		 
		    public SparseBooleanArray getSelectedIds() {
		        return mSelectedItemsIds;
		    }
		    
		
	}
	/**
	 * Row container the ListView checks and unchecks. It reflects the state by showing or hiding
	 * the selectImg and selectImg1 views inside its videocontentlyt child.
	 */
	public class CheckableLayout extends LinearLayout implements Checkable {
		private boolean mChecked;

		public CheckableLayout(Context context) {
			super(context);

		}

		public void setChecked(boolean checked) {
			mChecked = checked;
			// Only a child whose id is videocontentlyt is touched; other children keep their
			// state.
			for(int i=0;i<this.getChildCount();i++){
				
				if(this.getChildAt(i)!=null && this.getChildAt(i).getId()==R.id.videocontentlyt){
					if (checked){
						this.getChildAt(i).findViewById(R.id.selectImg).setVisibility(View.VISIBLE);					
						this.getChildAt(i).findViewById(R.id.selectImg1).setVisibility(View.VISIBLE);
					}
					else
					{
						this.getChildAt(i).findViewById(R.id.selectImg).setVisibility(View.GONE);
						this.getChildAt(i).findViewById(R.id.selectImg1).setVisibility(View.GONE);
					}
				}
			}
			// The background is cleared on every change, so the check marks are the only sign of
			// selection.
			this.setBackground(null);
		}

		public boolean isChecked() {
			return mChecked;
		}

		public void toggle() {
			setChecked(!mChecked);
		}

	}

}
