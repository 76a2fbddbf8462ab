/*
 * Shows a list of twenty placeholder report entries, named Report 1 to Report 20 with empty time
 * strings, through LocationListArrayAdapter. The names are stored in the shared Utility.mList,
 * which is replaced by a new list each time the view is created. Tapping a row copies that row's
 * location_name text into Utility.EDIT_LOCATION and then starts MainActivity without a transition
 * animation.
 */
package com.cisco.engage.ops.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cisco.engage.ops.MainActivity;
import com.cisco.engage.ops.util.Utility;
import com.cisco.engage.ops.views.LocationListArrayAdapter;
import com.ralnodor.wifiengage.R;

import java.util.ArrayList;

import org.json.JSONException;

@SuppressLint("ResourceAsColor")
public class ReportFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View linearLayout = inflater.inflate(R.layout.listview, null);
		ListView locations = (ListView) linearLayout
				.findViewById(R.id.locationlist);
		Utility.mList = new ArrayList<String>();
		ArrayList<String> times = new ArrayList<String>();
		for (int i = 1; i <= 20; i++) {
			Utility.mList.add(("Report " + i));
			times.add("");
		}
		// If the adapter constructor throws JSONException, the list is left without an adapter,
		// but the click listener is still set.
		LocationListArrayAdapter adapter = null;
		try {
			adapter = new LocationListArrayAdapter(getActivity(),
					Utility.mList, times);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (adapter != null)
			locations.setAdapter(adapter);

		locations.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Read from the tapped row's own view, so the value is whatever text the adapter
				// placed in location_name for that position.
				Utility.EDIT_LOCATION = ((TextView) view
						.findViewById(R.id.location_name)).getText().toString();
				Intent i = new Intent(getActivity(), MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(i);

			}
		});
		return linearLayout;
	}
}
