/*
 * Fragment that shows a fixed empty layout; the view is inflated with the container only for its
 * layout params and not attached, since the framework adds the returned view itself.
 */
package com.cisco.engage.ops.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnodor.wifiengage.R;

public class LayoutFragment extends Fragment{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
	    
		super.onCreateView(inflater, container, savedInstanceState);
		
		View emptyLayout = inflater.inflate(R.layout.layout_empty, container,
			false);
		
		
	    return emptyLayout;
	    
	}
	
}
