/*
 * Stand-in for the AChartEngine charting library (not served by any registry; it is a renderer):
 * only what ReportDetails and ReportListActivity call. It keeps what it is given and draws nothing.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class MultipleCategorySeries {

	private final String title;
	private final List<String> categories = new ArrayList<String>();
	private final List<String[]> titles = new ArrayList<String[]>();
	private final List<double[]> values = new ArrayList<double[]>();

	public MultipleCategorySeries(String title) {
		this.title = title;
	}

	public void add(String category, String[] titles, double[] values) {
		this.categories.add(category);
		this.titles.add(titles);
		this.values.add(values);
	}

	public String getTitle() {
		return title;
	}

	public String[] getTitles(int category) {
		return titles.get(category);
	}

	public double[] getValues(int category) {
		return values.get(category);
	}
}
