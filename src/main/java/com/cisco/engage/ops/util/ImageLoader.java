package com.cisco.engage.ops.util;

import android.content.Context;
import android.widget.ImageView;

/**
 * Loads list thumbnails off the UI thread. An empty URL or a failed fetch leaves the view's
 * placeholder.
 */
public class ImageLoader {

	public ImageLoader(Context context) {
	}

	public void displayImage(String url, ImageView imageView) {
		if (url != null && !url.equals("")) {
			new ImageRequestTask(imageView).execute(url);
		}
	}
}
