/*
 * Stand-in for the AChartEngine charting library (not served by any registry; it is a renderer):
 * only what ReportDetails and ReportListActivity call. It keeps what it is given and draws nothing.
 */
package org.achartengine.renderer;

import android.graphics.Paint;

import java.util.HashMap;
import java.util.Map;

public class XYMultipleSeriesRenderer extends DefaultRenderer {

	private final Map<Double, String> xTextLabels = new HashMap<Double, String>();
	private final Map<Integer, Integer> yLabelsColors = new HashMap<Integer, Integer>();
	private int xLabels = 5;
	private int yLabels = 5;
	private int xLabelsColor;
	private int marginsColor;
	private float pointSize;
	private boolean showGridX;
	private Paint.Align yLabelsAlign;

	public void addXTextLabel(double x, String text) {
		xTextLabels.put(x, text);
	}

	public String getXTextLabel(Double x) {
		return xTextLabels.get(x);
	}

	public void setXLabels(int xLabels) {
		this.xLabels = xLabels;
	}

	public void setYLabels(int yLabels) {
		this.yLabels = yLabels;
	}

	public void setXLabelsColor(int color) {
		this.xLabelsColor = color;
	}

	public void setYLabelsColor(int scale, int color) {
		yLabelsColors.put(scale, color);
	}

	public void setYLabelsAlign(Paint.Align align) {
		this.yLabelsAlign = align;
	}

	public void setMarginsColor(int color) {
		this.marginsColor = color;
	}

	public void setPointSize(float size) {
		this.pointSize = size;
	}

	public void setShowGridX(boolean showGrid) {
		this.showGridX = showGrid;
	}

	public void setZoomEnabled(boolean xEnabled, boolean yEnabled) {
		setZoomEnabled(xEnabled || yEnabled);
	}
}
