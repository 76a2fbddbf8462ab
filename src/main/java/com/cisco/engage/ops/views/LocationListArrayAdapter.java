/*
 * Binds location names and their last-modified times to list rows, reusing inflated rows through a
 * ViewHolder stored in each row's tag. Names and times arrive as two parallel lists. Position i in
 * one must match position i in the other, and the times list must be at least as long as the names
 * list.
 */
package com.cisco.engage.ops.views;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralnodor.wifiengage.R;

import java.sql.Date;
import java.util.List;

import org.json.JSONException;
import org.ocpsoft.prettytime.PrettyTime;

public class LocationListArrayAdapter extends ArrayAdapter<String> {
	private final Context context;
	private final List<String> values;
	/**
	 * Holds only the row most recently bound; getView reassigns it on every call.
	 */
	private ViewHolder holder = null;
	private final List<String> mTime;


	public LocationListArrayAdapter(Context context, List<String> values,List<String> time) throws JSONException {
		super(context, R.id.locationitem, values);
		this.context = context;
		this.values = values;
		this.mTime = time;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.locationlistitem, parent, false);
			holder = new ViewHolder();
			holder.location=(TextView)convertView.findViewById(R.id.location_name);
			holder.modifiedTime=(TextView)convertView.findViewById(R.id.lastModifiedTime);
			convertView.setTag(holder);
		}else{
			// A recycled row already carries its holder, so no view lookups are repeated.
			holder = (ViewHolder) convertView.getTag();
		}

		holder.location.setText(values.get(position));
		holder.modifiedTime.setText(setModifiedTime(mTime.get(position)));
		holder.location.setTextSize(16);
		holder.location.setTypeface(Typeface.DEFAULT);
		return convertView;
	}
	/**
	 * Reads updateTime as epoch milliseconds and formats it relative to now, for example "2 hours
	 * ago". Null or empty text gives an empty string, and non-numeric text throws
	 * NumberFormatException.
	 */
	private String setModifiedTime(String updateTime){
		String modifiedTime = "";
		if(updateTime!=null&&!updateTime.equalsIgnoreCase(""))
		{
			// java.sql.Date extends java.util.Date, so PrettyTime accepts it.
			Date d = new Date(Long.valueOf(updateTime));
			PrettyTime pTime = new PrettyTime();
			if(d!=null)
			{
				modifiedTime = pTime.format(d);
			}	
		}


		return modifiedTime;
	}

}
