/*
 * Downloads one image on a background thread with HttpURLConnection and decodes it with
 * BitmapFactory. onPostExecute then sets the bitmap, on the UI thread, into the view the task was
 * built with.
 */
package com.cisco.engage.ops.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the image at the URL given to execute and sets it into the view. A failed fetch leaves
 * the view as it was.
 */
public class ImageRequestTask extends AsyncTask<String, Void, Bitmap> {

	private final ImageView imageView;

	public ImageRequestTask(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(urls[0]).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(10000);
			// Any status other than 200 returns no bitmap, so the view keeps what it showed.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = connection.getInputStream();
			// decodeStream returns null for data it cannot decode, which onPostExecute treats like
			// a failed fetch.
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (Exception e) {
			Log.e("ImageRequestTask", Log.getStackTraceString(e));
			return null;
		} finally {
			// Runs on every path, after the early return and after exceptions alike.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
