/*
 * Stand-in for the AChartEngine charting library (not served by any registry; it is a renderer):
 * only what ReportDetails and ReportListActivity call. It keeps what it is given and draws nothing.
 */
package org.achartengine.renderer;

import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;

/**
 * Setters only store their values, and apart from the chart title and series renderers nothing
 * reads them back, whereas AChartEngine's renderer has getters for these settings and its charts
 * draw with them.
 */
public class DefaultRenderer {

	private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();
	private String chartTitle = "";
	private float chartTitleTextSize;
	private float labelsTextSize;
	private float legendTextSize;
	private int labelsColor;
	private int[] margins;
	private boolean applyBackgroundColor;
	private boolean showLegend = true;
	private boolean showLabels = true;
	private float scale = 1;
	private float startAngle;
	private int thickness;
	private boolean zoomButtonsVisible;
	private boolean zoomEnabled = true;
	private boolean panEnabled = true;
	private DisplayMetrics displayMetrics;

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public int getSeriesRendererCount() {
		return renderers.size();
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return renderers.get(index);
	}

	public void setChartTitle(String title) {
		this.chartTitle = title;
	}

	public String getChartTitle() {
		return chartTitle;
	}

	public void setChartTitleTextSize(float size) {
		this.chartTitleTextSize = size;
	}

	public void setLabelsTextSize(float size) {
		this.labelsTextSize = size;
	}

	public void setLegendTextSize(float size) {
		this.legendTextSize = size;
	}

	public void setLabelsColor(int color) {
		this.labelsColor = color;
	}

	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	public void setApplyBackgroundColor(boolean apply) {
		this.applyBackgroundColor = apply;
	}

	public void setShowLegend(boolean showLegend) {
		this.showLegend = showLegend;
	}

	public void setShowLabels(boolean showLabels) {
		this.showLabels = showLabels;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public void setStartAngle(float startAngle) {
		this.startAngle = startAngle;
	}

	public void setThickness(int thickness) {
		this.thickness = thickness;
	}

	public void setZoomButtonsVisible(boolean visible) {
		this.zoomButtonsVisible = visible;
	}

	public void setZoomEnabled(boolean enabled) {
		this.zoomEnabled = enabled;
	}

	public void setPanEnabled(boolean enabled) {
		this.panEnabled = enabled;
	}

	public void setDisplayMetrics(DisplayMetrics metrics) {
		this.displayMetrics = metrics;
	}
}
