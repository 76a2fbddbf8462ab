/*
 * Shows a report screen built from graph data fetched from a server. On creation it reads the
 * report type and x-axis size from the fragment arguments, starts a background download with those
 * values plus the saved current location, and shows a progress view until the download ends. When
 * the JSON result arrives on the main thread, loadGraph walks its top-level keys and fills the
 * layout: a line chart of visitor and engaged counts, a doughnut chart and a stack of horizontal
 * percentage bars for actions, or a no-data view. The colour palette in colorMap and the label
 * spacing in xAxisInterval are set in onCreateView before the download starts and are read later
 * by the drawing methods.
 */
package com.cisco.engage.ops.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cisco.engage.ops.util.JsonParser;
import com.cisco.engage.ops.util.Utility;
import com.ralnodor.wifiengage.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.MultipleCategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ReportDetails extends Fragment {
	/**
	 * Root view inflated in onCreateView; every later lookup (progress view, chart containers,
	 * titles) goes through it, so it must be set before showProgress or loadGraph runs.
	 */
	private View reportView;
	private Context context;
	/**
	 * Request parameters sent with the download: zoneName, xAxisSize and graphType, filled in
	 * onCreateView before the task executes and read by doInBackground on the worker thread.
	 */
	private HashMap<String, String> paramsMap = new HashMap<String, String>();
	private String Tag = "ReportDetails";
	/**
	 * Step between labelled x positions in the line chart; 0 means no x text labels are added at
	 * all.
	 */
	private int xAxisInterval = 0;
	/**
	 * Palette keyed by the strings "0" to "6"; the drawing methods look colours up by
	 * String.valueOf(index) and wrap back to "0" when a key is missing.
	 */
	private HashMap<String, Integer> colorMap = new HashMap<String, Integer>();

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstance) {
		// Kept in a field because the drawing methods and the download task use it after this
		// method returns.
		context = inflater.getContext();
		// Fills the palette before any graph can be drawn.
		initGraph();
		reportView = inflater.inflate(R.layout.fragment_report_list, null);
		// Must follow inflation, since showProgress looks up the progress view inside
		// reportView.
		showProgress(true);
		// Both stay empty strings when there are no arguments, and then xAxisInterval stays 0.
		String graphType = "";
		String xAxisSize = "";
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			graphType = bundle.getString("com.ralnodor.reporttype");
			xAxisSize = bundle.getString("com.ralnodor.xAxisSize");
			// Example: lastweek gives an interval of 2, so the line chart labels x positions 0, 2,
			// 4 and so on; any other type leaves the interval at 0.
			if (graphType.equalsIgnoreCase("lastday")) {
				xAxisInterval = 4;
			} else if (graphType.equalsIgnoreCase("lastweek")) {
				xAxisInterval = 2;
			} else if (graphType.equalsIgnoreCase("lastmonth")) {
				xAxisInterval = 5;
			}
		}

		DownloadJSONFROMURL downloadJSONFROMURL = new DownloadJSONFROMURL();
		// The zone comes from a shared preference read through Utility.currentActivity, so that
		// activity must be set before this fragment creates its view.
		paramsMap.put("zoneName", Utility.getSharedPreference(
				Utility.currentActivity, "currentlocation"));
		paramsMap.put("xAxisSize", xAxisSize);
		paramsMap.put("graphType", graphType);
		// Runs the download off the main thread; the URL reaches doInBackground as params[0].
		downloadJSONFROMURL
				.execute("https://reports.example/wifiengage/rest/api/expzonemangapp/1.1/report/getGraphDetails/");
		// Returned before the data arrives; the charts are added into it later by loadGraph from
		// onPostExecute.
		return reportView;
	}

	/**
	 * Seven fixed colours indexed 0 to 6; the bar rows and doughnut slices use them in this order
	 * and then start again.
	 */
	private void initGraph() {
		colorMap.put("0", Color.parseColor("#51b8f2"));
		colorMap.put("1", Color.parseColor("#b76fb1"));
		colorMap.put("2", Color.parseColor("#f75550"));
		colorMap.put("3", Color.parseColor("#febe29"));
		colorMap.put("4", Color.parseColor("#4fedcb"));
		colorMap.put("5", Color.parseColor("#ce787b"));
		colorMap.put("6", Color.parseColor("#8ab15e"));
	}

	/**
	 * Dispatches on each top-level key of the response, compared ignoring case: users feeds the
	 * line chart, actions feeds both the doughnut and the bar list, and StatusCode puts the
	 * no-data view in the line chart slot. Other keys are ignored. A JSONException stops the loop
	 * and is only logged, so charts already added stay on screen.
	 */
	private void loadGraph(JSONObject resultObj) {
		try {
			JSONArray graphKey = resultObj.names();
			for (int i = 0; i < graphKey.length(); i++) {
				String typeModule = (String) graphKey.get(i);
				if (typeModule != null) {
					if (typeModule
							.equalsIgnoreCase("users")) {
						JSONObject userJson = (JSONObject) resultObj
								.get(typeModule);
						LinearLayout linegraphLyt = (LinearLayout) reportView
								.findViewById(R.id.linegraph);
						linegraphLyt.addView(drawLineGraph(userJson));
					} else if (typeModule
							.equalsIgnoreCase("actions")) {
						JSONObject actionJson = (JSONObject) resultObj
								.get(typeModule);
						LinearLayout donutgraphLyt = (LinearLayout) reportView
								.findViewById(R.id.donutgraph);
						GraphicalView donutGraph = drawDonutGraph(actionJson);
						// A null doughnut means the counts sum to zero or the data could not be
						// read; then the engagement title text is cleared instead.
						if (donutGraph != null) {
							donutgraphLyt.addView(donutGraph);
						} else {
							TextView engagetext = (TextView) reportView
									.findViewById(R.id.engagementtitle);
							engagetext.setText("");
						}
						LinearLayout horigraphLyt = (LinearLayout) reportView
								.findViewById(R.id.horigraph);
						LinearLayout horBarGraph = drawHorBarGraph(actionJson);
						if (horBarGraph != null) {
							horigraphLyt.addView(horBarGraph);
						}

					} else if (typeModule
							.equalsIgnoreCase("StatusCode")) {
						// The no-data layout takes the place of the line chart, and both section
						// titles are hidden.
						LayoutInflater inflater = (LayoutInflater) getContext()
								.getSystemService(
										Context.LAYOUT_INFLATER_SERVICE);
						View view = inflater.inflate(R.layout.report_nodata,
								null);
						LinearLayout linegraphLyt = (LinearLayout) reportView
								.findViewById(R.id.linegraph);
						hideLabel();
						linegraphLyt.addView(view);

					}

				}
			}

		} catch (JSONException e) {
			Log.e("Main Activity Download module", Log.getStackTraceString(e));

		}

	}

	/**
	 * INVISIBLE keeps the titles' space in the layout, so the sections below do not shift up.
	 */
	private void hideLabel() {
		reportView.findViewById(R.id.engagementtitle).setVisibility(
				LinearLayout.INVISIBLE);
		reportView.findViewById(R.id.vistorTitle).setVisibility(
				LinearLayout.INVISIBLE);

	}

	/**
	 * Builds a vertical list of rows, one per entry in Count, each labelled with the xAxis string
	 * at the same index and showing a coloured bar whose width is that entry's share of the total.
	 * Returns null when the counts sum to zero or the JSON cannot be read.
	 */
	private LinearLayout drawHorBarGraph(JSONObject actionJson) {

		try {
			JSONArray xAxisJson = actionJson.getJSONArray("xAxis");
			JSONArray countJson = actionJson.getJSONArray("Count");
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout layout = new LinearLayout(context);
			ViewGroup.LayoutParams lParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			layout.setLayoutParams(lParams);
			layout.setOrientation(LinearLayout.VERTICAL);
			// Summed as a double so the percentage division below is done in floating point.
			double totalClick = 0;
			for (int cnt = 0; cnt < countJson.length(); cnt++) {
				totalClick += countJson.getDouble(cnt);
			}
			if (totalClick == 0) {
				return null;
			}
			// Example with 9 rows: colours 0 to 6 are used, then index 7 has no key, so the eighth
			// row resets to colour 0 and the ninth uses colour 1.
			int colorIndex = 0;
			for (int i = 0; i < countJson.length(); i++) {
				LinearLayout horGraphLyt = (LinearLayout) inflater.inflate(
						R.layout.click_percentage, null);
				TextView titleText = (TextView) horGraphLyt
						.findViewById(R.id.graphtext);
				titleText.setText(xAxisJson.getString(i));
				LinearLayout innerLayout = (LinearLayout) horGraphLyt
						.findViewById(R.id.percentage);

				// cycle through the palette when there are more bars than colors
				if (colorMap.get(String.valueOf(colorIndex)) == null) {
					colorIndex = 0;
				}
				innerLayout.setBackgroundColor(colorMap.get(String
						.valueOf(colorIndex)));
				colorIndex++;
				LinearLayout barbackgdLyt = (LinearLayout) horGraphLyt
						.findViewById(R.id.barbackgdLyt);
				ViewGroup.LayoutParams bgdParam = barbackgdLyt
						.getLayoutParams();
				// Full bar width is taken from the background bar's layout params as declared in
				// the row layout; the filled part is scaled against it.
				int totalWidth = bgdParam.width;
				int val = 0;
				double contentWidth = 0;
				// Example: counts 3 and 1 give a total of 4; the first row gets round(300 / 4) =
				// 75 percent, and with a total width of 200 the filled width is 75 * 200 / 100 =
				// 150. Each row is rounded on its own, so counts 1, 1, 1 show 33 percent each.
				if (totalClick != 0)
					val = (int) Math.round(countJson.getInt(i) * 100
							/ totalClick);
				contentWidth = val * totalWidth / 100;
				// For a zero percentage or zero count the matching text view keeps whatever text
				// the row layout gives it.
				if (val != 0) {
					TextView perctext = (TextView) horGraphLyt
							.findViewById(R.id.perctext);
					perctext.setText(val + "%");
				}
				if (countJson.getInt(i) != 0) {
					TextView noofclicks = (TextView) horGraphLyt
							.findViewById(R.id.noofclicks);
					noofclicks.setText(countJson.getInt(i) + " Clicks");
				}
				// Changes the width on the filled bar's existing layout params object, which takes
				// effect when the row is laid out after being added.
				ViewGroup.LayoutParams imageParam = innerLayout.getLayoutParams();
				imageParam.width = (int) contentWidth;

				layout.addView(horGraphLyt);

			}
			return layout;
		} catch (JSONException e1) {
			Log.e("Main Activity Download module",
					Log.getStackTraceString(e1));
		}
		return null;
	}

	/**
	 * GONE removes the progress view from the layout when hidden, so it leaves no empty space.
	 */
	private void showProgress(boolean show) {
		View progressBar = reportView.findViewById(R.id.login_status);
		progressBar.setVisibility(show ? View.VISIBLE : View.GONE);

	}

	/**
	 * Builds a doughnut chart of each action's share of all clicks, with the total click count as
	 * the chart title. Returns null when the total is zero or parsing fails, which loadGraph
	 * treats as no chart.
	 */
	private GraphicalView drawDonutGraph(JSONObject actionJson) {
		try {
			JSONArray xAxisJson = actionJson.getJSONArray("xAxis");
			JSONArray countJson = actionJson.getJSONArray("Count");
			double totalClick = 0;
			for (int cnt = 0; cnt < countJson.length(); cnt++) {
				totalClick += countJson.getDouble(cnt);
			}
			if (totalClick == 0)
				return null;

			List<double[]> values = new ArrayList<double[]>();
			double[] clickVal = new double[countJson.length()];
			for (int j = 0; j < countJson.length(); j++) {
				double val = 0;
				if (totalClick != 0)
					val = countJson.getInt(j) * 100 / totalClick;
				clickVal[j] = Math.round(val);
			}
			values.add(clickVal);
			List<String[]> titles = new ArrayList<String[]>();
			String titleArray[] = new String[countJson.length()];
			for (int k = 0; k < countJson.length(); k++) {
				titleArray[k] = xAxisJson.getString(k);
			}
			titles.add(titleArray);
			int[] colors = new int[countJson.length()];
			int colorIndex = 0;
			// Uses the same wrap-around as the bar rows, so a slice and its bar row with the same
			// index get the same colour.
			for (int i = 0; i < countJson.length(); i++) {
				if (colorMap.get(String.valueOf(colorIndex)) == null) {
					colorIndex = 0;
				}
				colors[i] = colorMap.get(String.valueOf(colorIndex));
				colorIndex++;
			}
			// One series renderer per slice, in the same order as the values.
			DefaultRenderer renderer = buildCategoryRenderer(colors);
			renderer.setApplyBackgroundColor(true);
			renderer.setShowLegend(false);
			renderer.setScale(1.15f);
			renderer.setShowLabels(true);
			// Title is the total clicks as a whole number; counts 3 and 1 give "4".
			renderer.setChartTitle("" + (int) totalClick);
			renderer.setLabelsColor(Color.parseColor("#a5a5a5"));

			renderer.setDisplayMetrics(getResources().getDisplayMetrics());
			// A 15 dp ring thickness and a 36 dp title size are converted to pixels for the
			// current screen density.
			int thickness = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 15, getResources()
							.getDisplayMetrics());
			int ttltxtSize = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 36, getResources()
							.getDisplayMetrics());
			renderer.setThickness(thickness);
			renderer.setChartTitleTextSize(ttltxtSize);
			// Fixed start angle of 270 degrees; zoom and pan are switched off so the chart stays
			// static.
			renderer.setStartAngle(270);
			renderer.setZoomButtonsVisible(false);
			renderer.setZoomEnabled(false);
			renderer.setPanEnabled(false);
			MultipleCategorySeries mSeries = buildMultipleCategoryDataset(
					"Engagement", titles, values);
			GraphicalView chartView = ChartFactory.getDoughnutChartView(
					context, mSeries, renderer);
			return chartView;
		} catch (JSONException e1) {
			Log.e("Main Activity Download module",
					Log.getStackTraceString(e1));
			return null;
		}
	}

	/**
	 * Adds one category per entry of values, named by its index as a string, with the titles at
	 * the same index; titles needs at least as many entries as values.
	 */
	protected MultipleCategorySeries buildMultipleCategoryDataset(String title,
			List<String[]> titles, List<double[]> values) {
		MultipleCategorySeries series = new MultipleCategorySeries(title);
		int k = 0;
		for (double[] value : values) {
			series.add(k + "", titles.get(k), value);
			k++;
		}
		return series;
	}

	/**
	 * Shared label and margin settings plus one SimpleSeriesRenderer per colour; the chart pairs
	 * renderers with slices by position.
	 */
	protected DefaultRenderer buildCategoryRenderer(int[] colors) {
		DefaultRenderer renderer = new DefaultRenderer();
		renderer.setLabelsTextSize(15);
		renderer.setLegendTextSize(15);
		renderer.setMargins(new int[] { 20, 30, 15, 0 });
		for (int color : colors) {
			SimpleSeriesRenderer r = new SimpleSeriesRenderer();
			r.setColor(color);
			renderer.addSeriesRenderer(r);
		}
		return renderer;
	}

	/**
	 * Draws visitor and engaged counts as two lines over the xAxis labels, or returns the no-data
	 * view and hides the section titles when both series sum to zero. Returns null if the JSON
	 * cannot be read.
	 */
	private View drawLineGraph(JSONObject userJson) {

		try {
			JSONArray xAxisArray = userJson.getJSONArray("xAxis");
			String[] xLabels = new String[xAxisArray.length()];
			// Points are plotted at x = 0, 1, 2 and so on, and the text labels are attached to
			// those positions further down.
			int[] xValue = new int[xAxisArray.length()];
			for (int k = 0; k < xAxisArray.length(); k++) {
				xLabels[k] = xAxisArray.getString(k);
				xValue[k] = k;
			}

			JSONArray visitorArray = userJson.getJSONArray("Visitor");
			int visitorCnt = 0;
			int[] visitor = new int[visitorArray.length()];
			for (int k = 0; k < visitorArray.length(); k++) {
				visitor[k] = visitorArray.getInt(k);
				visitorCnt += visitor[k];
			}

			JSONArray engagedArray = userJson.getJSONArray("Engaged");
			int engagedCnt = 0;
			int[] engaged = new int[engagedArray.length()];
			for (int k = 0; k < engagedArray.length(); k++) {
				engaged[k] = engagedArray.getInt(k);
				engagedCnt += engaged[k];
			}

			if (visitorCnt == 0 && engagedCnt == 0) {
				LayoutInflater inflater = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.report_nodata, null);
				hideLabel();
				return view;
			}

			XYSeries visitorSeries = new XYSeries("Visitor");
			XYSeries engagedSeries = new XYSeries("Engaged");
			// Loops over the xAxis length, so Visitor and Engaged need at least as many entries as
			// xAxis.
			for (int k = 0; k < xValue.length; k++) {
				visitorSeries.add(xValue[k], visitor[k]);
				engagedSeries.add(xValue[k], engaged[k]);
			}
			XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
			dataset.addSeries(visitorSeries);
			dataset.addSeries(engagedSeries);

			XYSeriesRenderer visitorRenderer = new XYSeriesRenderer();
			visitorRenderer.setColor(Color.parseColor("#fe9161"));
			visitorRenderer.setPointStyle(PointStyle.CIRCLE);
			visitorRenderer.setFillPoints(true);
			visitorRenderer.setLineWidth(2);
			visitorRenderer.setDisplayChartValues(true);

			XYSeriesRenderer engagedRenderer = new XYSeriesRenderer();
			engagedRenderer.setColor(Color.parseColor("#71af42"));
			engagedRenderer.setPointStyle(PointStyle.CIRCLE);
			engagedRenderer.setFillPoints(true);
			engagedRenderer.setLineWidth(2);
			engagedRenderer.setDisplayChartValues(true);
			DisplayMetrics metrics = context.getResources()
					.getDisplayMetrics();

			XYMultipleSeriesRenderer multiRenderer = new XYMultipleSeriesRenderer();
			// No automatic x labels, so only the text labels added below are shown.
			multiRenderer.setXLabels(0);
			multiRenderer.setChartTitle("");
			multiRenderer.setZoomButtonsVisible(false);
			multiRenderer.setZoomEnabled(false, false); // Disable zoom
			multiRenderer.setShowGridX(true);
			multiRenderer.setPanEnabled(false); // Disable panning
			// COMPLEX_UNIT_PX returns 8 unchanged, so points are 8 pixels on every screen density.
			float val = TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_PX, 8, metrics);
			multiRenderer.setPointSize(val);
			multiRenderer.setMarginsColor(Color.WHITE);
			multiRenderer.setYLabelsColor(0, Color.parseColor("#7b7b7b"));
			multiRenderer.setYLabelsAlign(Paint.Align.RIGHT);
			// When either series totals exactly 1, the renderer is asked for a single y label.
			if (visitorCnt == 1 || engagedCnt == 1) {
				multiRenderer.setYLabels(1);
			}
			val = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
					11, metrics);
			multiRenderer.setLabelsTextSize(val);
			multiRenderer.setXLabelsColor(Color.parseColor("#7b7b7b"));
			// Example: with interval 4 and 24 points, labels appear at x = 0, 4, 8, 12, 16 and 20;
			// interval 0 adds none.
			for (int k = 0; k < xValue.length; k++) {
				if (xAxisInterval != 0 && (k % xAxisInterval == 0))
					multiRenderer.addXTextLabel(k, xLabels[k]);
			}
			multiRenderer.addSeriesRenderer(visitorRenderer);
			multiRenderer.addSeriesRenderer(engagedRenderer);

			int length = multiRenderer.getSeriesRendererCount();
			for (int i = 0; i < length; i++) {
				XYSeriesRenderer seriesRenderer = (XYSeriesRenderer) multiRenderer
						.getSeriesRendererAt(i);
				seriesRenderer.setLineWidth(2);
			}

			GraphicalView lineChartView = ChartFactory
					.getLineChartView(context, dataset, multiRenderer);
			lineChartView.setBackgroundColor(Color.parseColor("#fcfcfc"));
			return lineChartView;

		} catch (JSONException e) {
			Log.e(Tag, Log.getStackTraceString(e));
		}

		return null;
	}

	/**
	 * Fetches the graph JSON for the URL in params[0] on a worker thread using paramsMap, then
	 * draws the result on the main thread. Every outcome, including cancel, empty response and
	 * parse failure, hides the progress view.
	 */
	public class DownloadJSONFROMURL extends AsyncTask<String, Void, String> {

		@Override
		protected void onCancelled() {

			super.onCancelled();
			showProgress(false);

		}

		@Override
		protected void onCancelled(String result) {

			super.onCancelled(result);
			showProgress(false);

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.e("rsult:::", String.valueOf(result));
			if (result != null) {
				try {
					JSONObject resultObj = new JSONObject(result);
					loadGraph(resultObj);
					showProgress(false);
				} catch (Exception e1) {
					Log.e("Main Activity Download module",
							Log.getStackTraceString(e1));
					showProgress(false);
				}
			} else {
				showProgress(false);
			}
		}

		@Override
		protected String doInBackground(String... params) {

			String downloadJSONfromURL = JsonParser.downloadJSONfromURL(
					context, params[0], true, true, paramsMap);
			// An empty response is turned into null so onPostExecute has a single no-data case.
			if (downloadJSONfromURL == null || "".equals(downloadJSONfromURL))
				downloadJSONfromURL = null;
			return downloadJSONfromURL;
		}

	}
}
