/*
 * Fragment that only inflates the theme layout and returns it, using the container for layout
 * params without attaching, since the framework adds the returned view itself.
 */
package com.cisco.engage.ops.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnodor.wifiengage.R;

public class ThemeFragment extends Fragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    
		super.onCreateView(inflater, container, savedInstanceState);
		
		View themeLayout = inflater.inflate(R.layout.theme_layout, container,
			false);
		
		
	    return themeLayout;
	    
	}

	
}
