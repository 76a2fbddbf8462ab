/*
 * Shows usage reports for the current location. The location name is shown as the title, and a
 * spinner selects the report range. Choosing "Last Day" fills paramsMap and starts
 * DownloadJSONFROMURL, which fetches the graph data off the UI thread. The JSON result goes to
 * loadGraph, which sends a "users" section to an achartengine line chart in the linegraph layout
 * and an "action" section to drawBarGraph. A WebView that loads a bundled HTML graph page with
 * JavaScript enabled is also added to the webgraph layout. The progress indicator is shown when a
 * download starts and hidden on every outcome: success, parse error, empty result and
 * cancellation.
 */
package com.cisco.engage.ops.activity;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.cisco.engage.ops.util.JsonParser;
import com.cisco.engage.ops.util.Utility;
import com.ralnodor.wifiengage.R;

import java.util.HashMap;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportListActivity extends AppCompatActivity{
	/**
	 * Request parameters shared by all downloads. Each "Last Day" selection overwrites the same
	 * three keys before the task starts, and doInBackground hands this map to
	 * JsonParser.downloadJSONfromURL.
	 */
	HashMap<String,String> paramsMap = new HashMap<String,String>();
	private WebView webView;
	
	@Override
	public void finish() {
		// Cleanup comes after super.finish and is wrapped in try, because onBackPressed calls
		// finish, and a second call would find webView already null; the exception is caught
		// there.
		super.finish();
		try
		{
			webView.clearHistory();
			webView.clearCache(true);
		    webView.loadUrl("about:blank");
			webView = null;
		}
		catch(Exception e){}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_list);
		Utility.currentActivity=ReportListActivity.this;
		TextView locaTitle =(TextView) findViewById(R.id.locationname);
		String currLoc = Utility.getSharedPreference(ReportListActivity.this,
				"currentlocation");
		locaTitle.setText(currLoc);
		
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		Spinner graphSpinner = (Spinner) findViewById(R.id.graphspinner);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.graphoptions, android.R.layout.simple_spinner_item);
		
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		graphSpinner.setAdapter(adapter);
		// A Spinner also reports its initial selection, so if that item is "Last Day", a download
		// starts as soon as the screen opens.
		graphSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the "Last Day" label, compared case-insensitively, starts a download;
				// selecting any other item does nothing.
				if(parent.getItemAtPosition(position).toString().equalsIgnoreCase("Last Day")){
					showProgress(true);
					DownloadJSONFROMURL downloadJSONFROMURL =  new DownloadJSONFROMURL();
					paramsMap.put("zoneName",Utility.getSharedPreference(Utility.currentActivity, "currentlocation"));
					paramsMap.put("xAxisSize","10");
					paramsMap.put("graphType","lastday");
					downloadJSONFROMURL.execute("https://portal.example/wifiengage/rest/api/expzonemangapp/1.1/report/getGraphDetails/");
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
		
		LinearLayout webLyt = (LinearLayout) findViewById(R.id.webgraph);
		webView = new WebView(this);
		webView.loadUrl("file:///android_asset/html/line_graph.html");
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setAllowFileAccess(true);
		webLyt.addView(webView);
		
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	private void loadGraph(JSONObject resultObj) {
		try {
			JSONArray graphKey = resultObj.names();
			String typeModule = null;
			JSONObject userJson = null, actionJson = null;
			// Each top-level key is checked case-insensitively, so "Users" and "users" both draw
			// the line chart. Keys other than users and action are ignored.
			for (int i = 0; i < graphKey.length(); i++) {
				typeModule = (String) graphKey.get(i);
				if (typeModule != null) {
					
					if (typeModule.equalsIgnoreCase("users")) {
						userJson = (JSONObject) resultObj.get(typeModule);
						LinearLayout linegraphLyt = (LinearLayout)findViewById(R.id.linegraph);
						// A new load replaces the chart of the last one.
						linegraphLyt.removeAllViews();
						linegraphLyt.addView(drawLineGraph(userJson));
					}

					if (typeModule.equalsIgnoreCase("action")) {
						actionJson = (JSONObject) resultObj.get(typeModule);
						drawBarGraph(actionJson);
					}
					
				}

			}

		} catch (JSONException ex) {
			Log.e("Main Activity Download module", Log.getStackTraceString(ex));
		}
	}
	@Override
	public void onBackPressed() {
		finish();
	}

	private void drawBarGraph(JSONObject actionJson) {
		
	}
	
	/**
	 * Plots two series, Visitor and Engaged, over x values 1 to 8 from the arrays below, and
	 * returns a chart view that cannot be zoomed or panned.
	 */
	private GraphicalView drawLineGraph(JSONObject userJson) {

		String[] mMonth = new String[] { "Jan", "Feb", "Mar", "Apr", "May",
				"Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
		int[] x = { 1, 2, 3, 4, 5, 6, 7, 8 };
		int[] visitor = { 2000, 2500, 2700, 3000, 2800, 3500, 3700,
				3800 };
		int[] engaged = { 2200, 2700, 2900, 2800, 2600, 3000, 3300,
				3400 };

		XYSeries visitorSeries = new XYSeries("Visitor");
		XYSeries engagedSeries = new XYSeries("Engaged");

		for (int i = 0; i < x.length; i++) {
			visitorSeries.add(x[i], visitor[i]);
			engagedSeries.add(x[i], engaged[i]);
		}

		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

		dataset.addSeries(visitorSeries);
		dataset.addSeries(engagedSeries);

		XYSeriesRenderer visitorRenderer = new XYSeriesRenderer();
		visitorRenderer.setColor(Color.parseColor("#71af42"));
		visitorRenderer.setPointStyle(PointStyle.CIRCLE);
		visitorRenderer.setFillPoints(true);
		visitorRenderer.setLineWidth(2);
		visitorRenderer.setDisplayChartValues(true);

		XYSeriesRenderer engagedRenderer = new XYSeriesRenderer();
		engagedRenderer.setColor(Color.parseColor("#fe9161"));

		engagedRenderer.setFillPoints(true);
		engagedRenderer.setLineWidth(2);
		engagedRenderer.setDisplayChartValues(true);

		XYMultipleSeriesRenderer multiRenderer = new XYMultipleSeriesRenderer();
		// Turning off numeric X labels leaves only the text labels added below: x=1 shows "Jan"
		// and x=8 shows "Aug".
		multiRenderer.setXLabels(0);
		multiRenderer.setChartTitle("Visitors to engaged");

		multiRenderer.setZoomButtonsVisible(false);
		multiRenderer.setZoomEnabled(false, false);
		multiRenderer.setShowGridX(true);
		multiRenderer.setPanEnabled(false);
		multiRenderer.setMarginsColor(Color.WHITE);
		multiRenderer.setYLabelsColor(0, Color.BLACK);
		multiRenderer.setXLabelsColor(Color.BLACK);
		for (int i = 0; i < x.length; i++) {
			multiRenderer.addXTextLabel(i + 1, mMonth[i]);
		}
		// Renderers are matched to series by order, so visitorRenderer styles the first series
		// added and engagedRenderer the second.
		multiRenderer.addSeriesRenderer(visitorRenderer);
		multiRenderer.addSeriesRenderer(engagedRenderer);

		GraphicalView chartView = ChartFactory.getLineChartView(getBaseContext(),
				dataset, multiRenderer);
		chartView.setBackgroundColor(Color.parseColor("#fcfcfc"));
		return chartView;
	}


	private void showProgress(boolean flag) {
		View progressBar =  findViewById(R.id.login_status);
		progressBar.setVisibility(flag?View.VISIBLE:View.GONE);
	}

	public class DownloadJSONFROMURL extends
			AsyncTask<String, Void, String> {

		/**
		 * Both cancel overloads hide the progress view. The platform's onCancelled(result) default
		 * also calls onCancelled(), so the view may be hidden twice.
		 */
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

			if (result != null) {

				try {

					JSONObject resultObj = new JSONObject(result);
					loadGraph(resultObj);
					showProgress(false);
				} catch (Exception ex) {
					Log.e("Main Activity Download module",
							Log.getStackTraceString(ex));
					showProgress(false);
				}
			}else{
				showProgress(false);				
			}

		}

		@Override
		protected String doInBackground(String... url) {

			String ret = JsonParser.downloadJSONfromURL(
					Utility.currentActivity, url[0], true, true, paramsMap);
			// An empty body is treated as null, so onPostExecute only hides the progress view and
			// skips parsing.
			if (ret == null || ret.isEmpty())
				ret = null;

			return ret;

		}

	}

}
