/*
 * Keeps a row's two text views so adapters skip repeated lookups.
 */
package com.cisco.engage.ops.views;

import android.widget.TextView;

class ViewHolder {
	public TextView location;
	public TextView modifiedTime;
}
