/*
 * Opens a tabbed report screen. TabsAdapter links a TabHost to a ViewPager, and each of the three
 * tabs shows a ReportDetails fragment. The root layout is built in code around the inflated tab
 * layout, and the action bar gets the shared custom title bar with the home button enabled. Each
 * tab passes its fragment a Bundle with a report type (lastday, lastweek, lastmonth) and an x-axis
 * size ("12", "7", "10").
 */
package com.cisco.engage.ops.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.cisco.engage.ops.fragment.ReportDetails;
import com.cisco.engage.ops.util.TabsAdapter;
import com.cisco.engage.ops.util.Utility;
import com.ralnodor.wifiengage.R;

public class ReportsActivity extends AppCompatActivity 
 {
	TabHost mTabHost;
	ViewPager  mViewPager;
	TabsAdapter mTabsAdapter;
 	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout rootLayout = new LinearLayout(this);
		rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		rootLayout.setOrientation(LinearLayout.VERTICAL);

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		RelativeLayout tabsLayout = (RelativeLayout) inflater.inflate(
				R.layout.activity_tabs_report, null);

		rootLayout.addView(tabsLayout);
		setContentView(rootLayout);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(R.layout.title_bar);
		TextView title = (TextView) findViewById(R.id.myTitle);
		title.setText(R.string.title_activity_report_list);
		Utility.currentActivity =ReportsActivity.this;
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mTabHost = (TabHost)findViewById(android.R.id.tabhost);
		// A TabHost that is not hosted by a TabActivity must have setup() called before any tab is
		// added.
		mTabHost.setup();
		mTabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
		mViewPager = (ViewPager)findViewById(R.id.pager);
		// Tabs appear in the order they are added: Day, Week, then Month.
		mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);
		
		
		Bundle daybundle = new Bundle();
		daybundle.putString("com.ralnodor.reporttype", "lastday");
		daybundle.putString("com.ralnodor.xAxisSize", "12");
		mTabsAdapter.addTab(mTabHost.newTabSpec("Day").setIndicator("Day"),
				ReportDetails.class, daybundle);
		
		Bundle lastweekbundle = new Bundle();
		lastweekbundle.putString("com.ralnodor.xAxisSize", "7");
		lastweekbundle.putString("com.ralnodor.reporttype", "lastweek");
		mTabsAdapter.addTab(mTabHost.newTabSpec("Week").setIndicator("Week"), ReportDetails.class, lastweekbundle);
		
		Bundle lastmonthbundle = new Bundle();
		lastmonthbundle.putString("com.ralnodor.xAxisSize", "10");
		lastmonthbundle.putString("com.ralnodor.reporttype", "lastmonth");
		mTabsAdapter.addTab(mTabHost.newTabSpec("Month").setIndicator("Month"), ReportDetails.class, lastmonthbundle);
		
		TabWidget  tw = mTabHost.getTabWidget();
		
		// The selector background is set only on tab views that contain a standard title TextView.
		for (int i = 0; i < tw.getChildCount(); i++) {
			View tab = tw.getChildAt(i);
			TextView tv = (TextView) tab.findViewById(android.R.id.title);
			if (tv != null) {
				tab.setBackgroundResource(R.drawable.tab_selector);
			}
		}
		
		
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue = true;
		switch (item.getItemId()) {
		// The Up button behaves the same as pressing Back.
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			retValue = super.onOptionsItemSelected(item);
			break;
		}
		return retValue;
	}
}
