/*
 * Stand-in for the AChartEngine charting library (not served by any registry; it is a renderer):
 * only what ReportDetails and ReportListActivity call. It keeps what it is given and draws nothing.
 */
package org.achartengine;

import android.content.Context;
import android.view.View;

import org.achartengine.renderer.DefaultRenderer;

/**
 * A plain view holding the chart's dataset and renderer.
 */
public class GraphicalView extends View {

	private final Object dataset;
	private final DefaultRenderer renderer;

	public GraphicalView(Context context, Object dataset, DefaultRenderer renderer) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
	}

	public Object getDataset() {
		return dataset;
	}

	public DefaultRenderer getRenderer() {
		return renderer;
	}
}
