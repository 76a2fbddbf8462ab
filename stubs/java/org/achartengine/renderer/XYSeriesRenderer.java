/*
 * Stand-in for the AChartEngine charting library (not served by any registry; it is a renderer):
 * only what ReportDetails and ReportListActivity call. It keeps what it is given and draws nothing.
 */
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer extends SimpleSeriesRenderer {

	private PointStyle pointStyle;
	private boolean fillPoints;
	private float lineWidth;

	public void setPointStyle(PointStyle style) {
		this.pointStyle = style;
	}

	public void setFillPoints(boolean fill) {
		this.fillPoints = fill;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}
}
