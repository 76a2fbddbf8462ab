/*
 * Binds a TabHost to a ViewPager so that each tab has one fragment page. Each addTab records a
 * fragment class and its arguments at the tab's index and gives the tab an empty view, and the
 * pager builds the fragment for that index when needed. Tab changes move the pager and page
 * changes move the tab, with tab index and page position taken as equal. The constructor registers
 * this object as the pager's adapter and as listener on both widgets.
 */
package com.cisco.engage.ops.util;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one fragment page per tab and keeps the selected tab and the ViewPager's page in step.
 */
public class TabsAdapter extends FragmentPagerAdapter
		implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {

	private final Context context;
	private final TabHost tabHost;
	private final ViewPager viewPager;
	/**
	 * tabClasses and tabArgs are parallel lists: index i in each belongs to the i-th tab and page.
	 */
	private final List<Class<?>> tabClasses = new ArrayList<Class<?>>();
	private final List<Bundle> tabArgs = new ArrayList<Bundle>();

	public TabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
		super(activity.getSupportFragmentManager());
		this.context = activity;
		this.tabHost = tabHost;
		this.viewPager = pager;
		tabHost.setOnTabChangedListener(this);
		pager.setAdapter(this);
		pager.addOnPageChangeListener(this);
	}

	/**
	 * The tab itself shows an empty view; its page, made from clss with args as the fragment's
	 * arguments, is shown by the ViewPager.
	 */
	public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
		// TabHost needs content for each tab; an empty View fills that role while the pager shows
		// the real page.
		tabSpec.setContent(new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				return new View(context);
			}
		});
		// The lists grow before the tab is added and the pager is notified, so getCount already
		// counts the new page.
		tabClasses.add(clss);
		tabArgs.add(args);
		tabHost.addTab(tabSpec);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return tabClasses.size();
	}

	@Override
	public Fragment getItem(int position) {
		// Fragment.instantiate creates the fragment by class name with args as its arguments, so
		// the class needs a public no-argument constructor.
		return Fragment.instantiate(context, tabClasses.get(position).getName(), tabArgs.get(position));
	}

	@Override
	public void onTabChanged(String tabId) {
		// The tab's index, not its id, picks the page.
		viewPager.setCurrentItem(tabHost.getCurrentTab());
	}

	@Override
	public void onPageSelected(int position) {
		// Swiping to a page selects the tab at the same index.
		tabHost.setCurrentTab(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
