/*
 * Stand-in for the AChartEngine charting library (not served by any registry; it is a renderer):
 * only what ReportDetails and ReportListActivity call. It keeps what it is given and draws nothing.
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.model.MultipleCategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

	public static GraphicalView getLineChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer) {
		return new GraphicalView(context, dataset, renderer);
	}

	public static GraphicalView getDoughnutChartView(Context context, MultipleCategorySeries dataset,
			DefaultRenderer renderer) {
		return new GraphicalView(context, dataset, renderer);
	}
}
