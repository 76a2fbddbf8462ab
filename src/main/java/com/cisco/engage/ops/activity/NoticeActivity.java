/*
 * Edits the "notice" module held in Utility.moduleLists: the notice type (ticker, text or image),
 * its message text, an optional image and how long it stays visible. onCreate first copies the
 * module's modified object into the radio buttons and text field, then attaches listeners that
 * write each later change back through Modules.updateConfig. An image comes from the camera or a
 * gallery pick, is decoded at reduced size into the preview, and is uploaded by a background task
 * whose returned path becomes the image's "en" value. Saving runs another background task that
 * copies the image path and the edited message into the module and reports the result in a toast.
 * Session headers, cookies and the edit location kept in Utility statics are written to the
 * instance bundle and put back on restore.
 */
package com.cisco.engage.ops.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.cisco.engage.ops.util.ImageRequestTask;
import com.cisco.engage.ops.util.ImageUpload;
import com.cisco.engage.ops.util.Modules;
import com.cisco.engage.ops.util.Utility;
import com.ralnodor.wifiengage.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeActivity extends AppCompatActivity {
	/**
	 * Subfolder of the public Pictures directory that camera shots are written into.
	 */
	private static final String IMAGE_DIRECTORY_NAME = "WifiMX";
	/**
	 * Request codes that onActivityResult uses to tell a camera result from a gallery pick.
	 */
	private static final int REQUEST_IMAGE_CAPTURE = 1;
	private static final int SELECT_PICTURE = 2;
	private String Tag = "NoticeActivity";
	/**
	 * Hide durations in milliseconds: 300000 = 5 × 60 × 1000, 900000 = 15 minutes, 3600000 = 60
	 * minutes.
	 */
	private Long HIDE_5_MIN = 300000L;
	private Long HIDE_15_MIN = 900000L;
	private Long HIDE_1_HH = 3600000L;	
	/**
	 * Target file of the camera capture; it is kept in the instance bundle so onActivityResult can
	 * still decode the file after the activity is recreated.
	 */
	private Uri fileUri;
	/**
	 * Path returned by the image upload; set on the background thread and later written into the
	 * config by SaveData.
	 */
	private String imageUrl = null;
	/**
	 * Last decoded image; this is the bitmap the upload task sends.
	 */
	private Bitmap imageBitmap;
	public static final int MEDIA_TYPE_IMAGE = 1;
	/**
	 * Modified notice object read once by loadNoticeDetails; loadNoticeImage takes the image URL
	 * from its "image" object.
	 */
	private JSONObject noticeJSON;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard hidden on open even though the message field is editable.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.notice_view);
		
		ActionBar mActionBar = getSupportActionBar();
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setCustomView(R.layout.title_bar);
		TextView mTitleTextView = (TextView) findViewById(R.id.myTitle);
		mTitleTextView.setText(R.string.title_activity_notice);
		Utility.currentActivity = NoticeActivity.this;
        mActionBar.setDisplayHomeAsUpEnabled(true);				
		
		// Runs before the listeners below are attached, so the setChecked calls it makes do not
		// trigger updateConfig writes.
		loadNoticeDetails();
		
		// Each type choice switches the hint and the image panel, then stores the type in the
		// module config.
		RadioGroup noticeTickerRG = (RadioGroup) findViewById(R.id.noticeTickerRG);
		noticeTickerRG.setOnCheckedChangeListener(new OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				TextView noticeText = (TextView) findViewById(R.id.notice_add);
				View imageLayout = findViewById(R.id.imageLayout);
				switch(checkedId){
				case R.id.notice_type_ticker:
					noticeText.setHint("Ticker Content");					
					imageLayout.setVisibility(View.GONE);
					updateNoticeType("ticker");
					break;
				case R.id.notice_type_text:
					noticeText.setHint("Text Content");					
					imageLayout.setVisibility(View.GONE);
					updateNoticeType("text");
					break;
				case R.id.notice_type_image:
					imageLayout.setVisibility(View.VISIBLE);
					try {
						// Shows the preview area first; loadNoticeImage switches back to the
						// placeholder when no image URL is stored.
						setImageVisibility(false);
						loadNoticeImage();
					} catch (JSONException e) {
						e.printStackTrace();
					}					
					updateNoticeType("image");
					break;
				}
			}
		});
		
		// Stores an absolute expiry time rather than a duration: with now = 1,000,000 ms, "5
		// minutes" stores hideAfter 1,300,000, and "never" stores -1, together with a label that
		// loadNoticeDetails matches case-insensitively.
		RadioGroup hideNotificatoinRG = (RadioGroup) findViewById(R.id.noticeHideNotiRG);
		hideNotificatoinRG.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				try{
					if(Utility.moduleLists != null){
						Modules noticeModule = Utility.moduleLists.get("notice");
						// The time is taken when the button is tapped, so the hide period counts
						// from the selection, not from saving.
						Long currentTime = System.currentTimeMillis();
						switch(checkedId){
							case R.id.notice_never_hide:
								noticeModule.updateConfig("hideAfter", -1);
								noticeModule.updateConfig("hideNoticeType", "NEVER");
							break;
							case R.id.notice_5_minutes:
								Long time_5min = currentTime + HIDE_5_MIN;
								noticeModule.updateConfig("hideAfter", time_5min);
								noticeModule.updateConfig("hideNoticeType", "5MIN");
							break;
							case R.id.notice_15_minutes:
								Long time_15min = currentTime + HIDE_15_MIN;
								noticeModule.updateConfig("hideAfter", time_15min);
								noticeModule.updateConfig("hideNoticeType", "15MIN");
							break;
							case R.id.notice_1_hour:
								Long time_1hh = currentTime + HIDE_1_HH;
								noticeModule.updateConfig("hideAfter", time_1hh);
								noticeModule.updateConfig("hideNoticeType", "1HR");
							break;
						}
					}
				} catch (JSONException e) {
					Log.e(Tag, Log.getStackTraceString(e));
				}
			}			
		});		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_switch, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow behaves like back; every other item goes to the superclass handler.
		boolean returnVal = true;
		int itemId = item.getItemId();
		switch (itemId) {
			case android.R.id.home:
				onBackPressed();
				break;
			default:
				returnVal = super.onOptionsItemSelected(item);
		}
		return returnVal;
	}	
		
	/**
	 * Click handler bound from the layout; it opens PreviewActivity only when the preview view is
	 * the source.
	 */
	public void doPreview(View v) {
		if (v != null) {
			if (v.getId() == R.id.preview) {
				Intent i = new Intent();
				i.setClass(NoticeActivity.this, PreviewActivity.class);
				startActivity(i);
			}
		}
	}
	
	// To save the instance of the current activity state 
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putParcelable("file_uri", fileUri);
		// Header values are copied only when the map exists, so a restored bundle may hold none of
		// them.
		if(Utility.headersMap != null){
			// S3Domain, authToken, email
			savedInstanceState.putString("authToken", Utility.headersMap.get("authToken"));
			savedInstanceState.putString("email", Utility.headersMap.get("email"));
			savedInstanceState.putString("s3domain", Utility.headersMap.get("s3domain"));
		}		
		// The location is stored only when it is non-empty.
		if(Utility.EDIT_LOCATION != null && !(Utility.EDIT_LOCATION.equals(""))){
			savedInstanceState.putString("currentlocation", Utility.EDIT_LOCATION);
		}	
		
		// Each cookie is stored under its name prefixed with "check" so the restore step can tell
		// cookies from other bundle keys.
		Enumeration<String> k = Utility.cookies.keys();
		while(k.hasMoreElements())
		{
            String key = k.nextElement();
            String value = Utility.cookies.get(key);
            savedInstanceState.putString("check"+key, value);
        }		
	}
	
	// To restore the instance of the current activity
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		fileUri = savedInstanceState.getParcelable("file_uri");
		
		// Walks every bundle key: the three header names go back into headersMap, "check" keys
		// become cookies with "check" removed, and "currentlocation" restores EDIT_LOCATION;
		// framework keys and "file_uri" match no branch.
		Set<String> keySets = savedInstanceState.keySet();	    
	    for (String keySet : keySets) {
	    	if(keySet.equals("authToken") || keySet.equals("email") || keySet.equals("s3domain"))
	    	{
	    		Utility.headersMap.put(keySet, savedInstanceState.getString(keySet));
	    	}
	    	else if(keySet.startsWith("check"))
	    	{
	    		Utility.cookies.put(keySet.replace("check", ""), savedInstanceState.getString(keySet));
	    	}
	    	else if(keySet.equals("currentlocation"))
	    	{
	    		Utility.EDIT_LOCATION = savedInstanceState.getString(keySet);
	    	}
		}	    
	    // Registers this activity only when no other one is recorded.
	    if(Utility.currentActivity == null){Utility.currentActivity = NoticeActivity.this;}
	}
	
	/**
	 * Full-screen progress indicator used while saving.
	 */
	private void showLoader(boolean visible) {
		View progressbarView = findViewById(R.id.progressBar);
		progressbarView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Progress indicator over the image; missing views and any exception are logged instead of
	 * thrown.
	 */
	private void showImageLoader(boolean visible) {
		try {
			View progressbarView = findViewById(R.id.progress);
			if(progressbarView != null){
				progressbarView.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
		} catch (Exception exp) {
			Log.e(Tag, Log.getStackTraceString(exp));
		}
	}
	
	/**
	 * Reads type, message.en and hideNoticeType in that order; a missing "type" or "message"
	 * throws into the outer catch, so the controls after it keep their layout defaults, e.g.
	 * without "message" no hide button gets checked.
	 */
	private void loadNoticeDetails() {
		try {
			if(Utility.moduleLists != null) {
				Modules noticeModule = Utility.moduleLists.get("notice");
				noticeJSON = noticeModule.getModifiedObject();
				if (noticeJSON != null) {
					String noticeType = noticeJSON.getString("type");
					if (noticeType.equalsIgnoreCase("ticker")) {
						((RadioButton) findViewById(R.id.notice_type_ticker)).setChecked(true);
					} else if (noticeType.equalsIgnoreCase("text")) {
						((RadioButton) findViewById(R.id.notice_type_text)).setChecked(true);
					} else if (noticeType.equalsIgnoreCase("image")) {
						// The type listener is not attached yet, so the image panel and image load
						// are done here directly.
						findViewById(R.id.imageLayout).setVisibility(View.VISIBLE);
						setImageVisibility(false);
						((RadioButton) findViewById(R.id.notice_type_image)).setChecked(true);
						loadNoticeImage();
					}
					String noticeMessage = noticeJSON.getJSONObject("message").getString("en");
					if (noticeMessage != null) {
						TextView messageText = (TextView) findViewById(R.id.notice_add);
						messageText.setText(noticeMessage);
					}					
					// A missing or unrecognised hideNoticeType falls to the final else and checks
					// "never hide".
					String hideNotice = "";
					try{	
						if(noticeJSON.has("hideNoticeType")){
							hideNotice = noticeJSON.getString("hideNoticeType");
						} else{
							hideNotice = "";
						}
					} catch(Exception exp){
						Log.i(Tag, Log.getStackTraceString(exp));
					}
					if (hideNotice.equalsIgnoreCase("5min")) {
						((RadioButton) findViewById(R.id.notice_5_minutes)).setChecked(true);
					} else if (hideNotice.equalsIgnoreCase("15min")) {
						((RadioButton) findViewById(R.id.notice_15_minutes)).setChecked(true);
					} else if (hideNotice.equalsIgnoreCase("1hr")) {
						((RadioButton) findViewById(R.id.notice_1_hour)).setChecked(true);
					} else {
						((RadioButton) findViewById(R.id.notice_never_hide)).setChecked(true);
					}
				}	
			}
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}
	
	/**
	 * The 'Z' is quoted literal text; the time itself is formatted in the device's default time
	 * zone.
	 */
	public static String getCurrentTimeStamp(){
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        Date now = new Date();
        String strDate = sdfDate.format(now);
        return strDate;
    }  
	
	/**
	 * Formats epoch milliseconds with the same pattern; a null timeStamp fails while unboxing
	 * inside the try, so the method returns null.
	 */
	public String convertLongToDate(Long timeStamp) {
		String convertedDate = null;
		try{
			java.util.Date date = new java.util.Date(timeStamp);
			Format format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			convertedDate = format.format(date);
		} catch(Exception exp){
			Log.e(Tag, Log.getStackTraceString(exp));
		}
		return convertedDate;
	}	
	
	/**
	 * Does nothing when the module list has not been loaded.
	 */
	private void updateNoticeType(String type){
		try {
			if (Utility.moduleLists != null) {
				Modules notice = Utility.moduleLists.get("notice");
				notice.updateConfig("type", type);
			}
		} catch (JSONException exp) {
			Log.e("OnPost Execute ", Log.getStackTraceString(exp));
		}
	}
	
	/**
	 * true shows the placeholder (notice_image) and hides the preview (notice_image_show); false
	 * does the reverse.
	 */
	private void setImageVisibility(boolean isDefaultImage) {
		try {
			View imageLayoutShow = findViewById(R.id.notice_image_show);
			imageLayoutShow.setVisibility(isDefaultImage ? View.GONE : View.VISIBLE);
			View imageLayout = findViewById(R.id.notice_image);
			imageLayout.setVisibility(isDefaultImage ? View.VISIBLE : View.GONE);
		} catch(Exception exp){
			Log.e("Notice Activity", Log.getStackTraceString(exp));
		}
	}
	
	/**
	 * Reads image.en, replaces spaces ("a b.jpg" becomes "a%20b.jpg"), prefixes the "s3domain"
	 * shared preference and loads the result into image_show asynchronously; a missing or empty
	 * URL shows the placeholder.
	 */
	private void loadNoticeImage() throws JSONException {
		String imgUrl = null;
		try{
			if(noticeJSON != null){
				imgUrl = noticeJSON.getJSONObject("image").getString("en");
			}
		} catch(Exception exp){
			Log.e(Tag, Log.getStackTraceString(exp));
		}	
		if (imgUrl != null && !imgUrl.equalsIgnoreCase("")) {
			imgUrl = imgUrl.replace(" ","%20");
			showImageLoader(true);
			new ImageRequestTask((ImageView) findViewById(R.id.image_show)).execute(Utility.getSharedPreference(getApplicationContext(), "s3domain")+imgUrl);
			showImageLoader(false);
		} else {
			setImageVisibility(true);
		}
	}

	/**
	 * The output file is created first so the camera app writes the full-size image there, and
	 * onActivityResult decodes it from fileUri.
	 */
	public void dispatchTakePictureIntent(View args) {
		if (args != null) {
			if (args.getId() == R.id.camera_button) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
				startActivityForResult(intent, REQUEST_IMAGE_CAPTURE); // start the image capture Intent
			}
		}
	}

	public Uri getOutputMediaFileUri(int type) {
		return Uri.fromFile(getOutputMediaFile(type));
	}

	/**
	 * Returns null when the directory can neither be found nor created, or when type is not
	 * MEDIA_TYPE_IMAGE; names have the form IMG_yyyyMMdd_HHmmss.jpg, so two captures in one second
	 * share a name.
	 */
	private static File getOutputMediaFile(int type) {
		File mediaFile = null;
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), IMAGE_DIRECTORY_NAME);
		if (mediaStorageDir.exists() || mediaStorageDir.mkdirs()) {
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault() ).format(new Date());
			if (type == MEDIA_TYPE_IMAGE) {
				mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" 
								+ timeStamp + ".jpg");
			}
		}
		return mediaFile;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed pick leaves the preview unchanged.
		if (resultCode == RESULT_OK) {
			setImageVisibility(false);
			if (requestCode == REQUEST_IMAGE_CAPTURE) {
				try {
					imageBitmap = null;
					BitmapFactory.Options bmOptions = new BitmapFactory.Options();
					// The bounds-only pass reads just the dimensions; the fixed sample size of 8
					// then cuts each side to an eighth, e.g. 4000x3000 decodes to 500x375.
					bmOptions.inJustDecodeBounds = true;					
					BitmapFactory.decodeFile(fileUri.getPath(), bmOptions);
					bmOptions.inSampleSize = 8;
					bmOptions.inJustDecodeBounds = false;					
					imageBitmap = BitmapFactory.decodeFile(fileUri.getPath(), bmOptions);
					((ImageView) findViewById(R.id.image_show)).setImageBitmap(imageBitmap);
					// The upload sends the imageBitmap field set just above.
					upLoadImage();
				} catch (Exception exp) {
					exp.printStackTrace();
				}
			} else if (requestCode == SELECT_PICTURE) {
				try {
					Uri pickedImage = data.getData();
					String imageURI = pickedImage.toString();
					// Only the media documents provider names the image by its media id, as
					// "image%3A42".
					if (imageURI.startsWith("content://com.android.providers.media.documents/")) {
						// The part after "%3A" is the media id used to build the MediaStore URI
						// below.
						String[] photo_split = imageURI.split("%3A");
						pickedImage = Uri.parse("content://media/external/images/media/" + photo_split[1]);
					}
					// Asks the content resolver for the DATA column and reads the file path from
					// the first row.
					String[] filePath = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(pickedImage, filePath, null, null, null);
					cursor.moveToFirst();
					String imagePath = cursor.getString(cursor.getColumnIndex(filePath[0]));
					cursor.close();
					Bitmap image = getThumbnailBitmap(imagePath, 400);
					// A failed decode returns null, which leaves both the preview and the upload
					// untouched.
					if (image != null) {
						((ImageView) findViewById(R.id.image_show)).setImageBitmap(image);
						imageBitmap = image;
						upLoadImage();
					}
				} catch (Exception exp) {
					Log.e(Tag, Log.getStackTraceString(exp));
				}
			}
		}
	}
	
	/**
	 * Decodes against a 400 by 300 target and returns null if decoding throws.
	 */
	private Bitmap getThumbnailBitmap(String path, int thumbnailSize) {
		Bitmap bitmap = null;
		try {
			bitmap = decodeSampledBitmapFromPath(path, 400, 300);
		} catch (Exception exp) {
			Log.e(Tag, Log.getStackTraceString(exp));
		}
		return bitmap;
	}

	/**
	 * Two passes: bounds only first, so calculateInSampleSize can choose a factor before any
	 * pixels are loaded.
	 */
	public static Bitmap decodeSampledBitmapFromPath(String path, int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Same two-pass decode for an in-memory image.
	 */
	public static Bitmap decodeSampledBitmapFromPath(byte[] imageByte, int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length, options);
	}

	/**
	 * Example with a 4000x3000 image and a 400x300 target: halves are 2000x1500; the factor goes
	 * 1, 2, 4, 8 and stops when 2000/8 = 250 is no longer above 400, so the result is 8. Images
	 * already within the target give 1.
	 */
	public static int calculateInSampleSize(
			BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	@SuppressWarnings("deprecation")
	public String getPath(Uri uri) {
		String[] projection = {MediaStore.Images.Media.DATA};

		@SuppressWarnings("deprecation")
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Only switches to the placeholder; imageUrl and the stored config are left unchanged.
	 */
	public void removeImage(View args){
		if(args != null){
			if(args.getId() == R.id.remove){
				setImageVisibility(true);
			}
		}
	}

	/**
	 * The picked image comes back to onActivityResult under SELECT_PICTURE.
	 */
	public void onGaleryIntent(View mVw) {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
	}

	/**
	 * The loader shown here is hidden by the task's onPostExecute or onCancelled.
	 */
	public void upLoadImage() {
		showImageLoader(true);
		String postUrl = "https://api.example/wifiengage/rest/api/expzonemangapp/1.1/upload/uploadFile";
		new sendImageToServer().execute(postUrl);
	}

	/**
	 * doInBackground posts imageBitmap through ImageUpload, parses the JSON reply and returns its
	 * "Path", or null on any failure; onPostExecute writes that path into the module's image
	 * object.
	 */
	private class sendImageToServer extends AsyncTask<String, Void, String> {

		@Override
		protected void onCancelled(String result) {
			super.onCancelled(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			showImageLoader(false);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				String postUrl = params[0];
				String imgUpload = ImageUpload.ImageUploadToServer(imageBitmap, postUrl);
				JSONObject imageJSon = new JSONObject(imgUpload);
				// Also kept in imageUrl so SaveData writes the same path again on save.
				imageUrl = imageJSon.getString("Path");
				return imageUrl;
			} catch (Exception exp) {
				Log.e("OnPost Execute ", Log.getStackTraceString(exp));
				showImageLoader(false);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String msg) {
			showImageLoader(false);
			// A null or empty result means the upload failed, so the config is not touched.
			if(msg != null && !msg.equals("")){
				if (Utility.moduleLists != null) {
					Modules notice = Utility.moduleLists.get("notice");
					try {
						// Changes only "en" on the current image object, then writes the whole
						// object back.
						JSONObject messJson = notice.getModifiedObject().getJSONObject("image");
						messJson.put("en", msg);
						notice.updateConfig("image", messJson);
					} catch (JSONException exp) {
						Log.e("OnPost Execute ", Log.getStackTraceString(exp));
					}
				}
			}
		}
	}
	
	public void saveConfigData(View view) {		
		showLoader(true);
		try {
				// URLEncoder turns spaces into '+', which are then replaced so the path segment
				// uses %20: "Hall A" becomes "Hall%20A".
				String editLocation = URLEncoder.encode(Utility.EDIT_LOCATION, "UTF-8").replace("+", "%20");
				String updateConfigUrl = "https://api.example/wifiengage/rest/api/expzonemangapp/1.1/experiencezones/updateConfig/"+editLocation;
				new SaveData().execute(updateConfigUrl);
		} catch (UnsupportedEncodingException exp) {
			Log.e("Notice Activity Save Data", Log.getStackTraceString(exp));
		}		
	}	
	
	private class SaveData extends AsyncTask<String, Void, String> {

		@Override
		protected void onCancelled() {
			super.onCancelled();
			showLoader(false);
		}

		@Override
		protected void onCancelled(String result) {
			super.onCancelled(result);
			showLoader(false);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute(); 
		}

		@Override
		protected String doInBackground(String... params) {			
			try {
				// Loads the module list from the application context when it is not already in
				// memory.
				if (Utility.moduleLists == null) {
					Utility.setModuleList(getApplicationContext());
				}
				if (Utility.moduleLists != null) {
					Modules noticeobj = Utility.moduleLists.get("notice");
					try {
						// imageUrl is null until an upload has succeeded, so an unchanged image
						// entry is left as it is.
						if(imageUrl != null){
							JSONObject imageJson = noticeobj.getModifiedObject().getJSONObject("image");
							imageJson.put("en", imageUrl);
							noticeobj.updateConfig("image", imageJson);
						}
						// The message object keeps its other fields; only "en" is replaced with
						// the edited text.
						JSONObject messJson = noticeobj.getModifiedObject().getJSONObject("message");
						String updateText = ((EditText) findViewById(R.id.notice_add)).getText().toString();
						messJson.put("en", updateText);
						noticeobj.updateConfig("message", messJson);
						// This text is shown as the toast in onPostExecute.
						return "Zone Configuration Saved";
					} catch (JSONException exp) {
						Log.e("Notice Activity", Log.getStackTraceString(exp));
					}
				}

			} catch (Exception exp) {
				Log.e(Tag, Log.getStackTraceString(exp));
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showLoader(false);
					}
				});
			}
			// Null when nothing was stored: onPostExecute then only hides the loader.
			return null;
		}

		@Override
		protected void onPostExecute(String msg) {
			try {
				showLoader(false);
				// A null result only hides the loader, with no toast.
				if (msg != null)
					Toast.makeText(NoticeActivity.this, msg, Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				Log.e("WELCOMEMESSAGEACTIVITY", "Exception in onPostExecute", e.fillInStackTrace());
			}
		}
	}
}
