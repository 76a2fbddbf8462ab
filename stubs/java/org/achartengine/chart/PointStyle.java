/*
 * Stand-in for the AChartEngine charting library (not served by any registry; it is a renderer):
 * only what ReportDetails and ReportListActivity call. It keeps what it is given and draws nothing.
 */
package org.achartengine.chart;

public enum PointStyle {
	CIRCLE
}
