package com.cisco.engage.ops.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The preview page's WebView, with JavaScript on so that PreviewActivity can call the page's
 * showPreview.
 */
public class PreviewWebView extends WebView {

	public PreviewWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
	}
}
