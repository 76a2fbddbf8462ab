/*
 * Robolectric tests of the reports screens, driven from a home screen built by the shared driver.
 * The page helper polls the fragments of ReportsActivity until the one whose arguments name the
 * wanted span has hidden its loading view. The tests then read the drawn AChartEngine views and
 * bar rows for the figures the server sent. Further tests cover a span with no record, the older
 * ReportListActivity with its span spinner, and fragments added to a bare activity with no caller
 * behind them.
 */
package com.cisco.engage.ops;

import static com.cisco.engage.ops.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;

import com.cisco.engage.ops.activity.ReportListActivity;
import com.cisco.engage.ops.activity.ReportsActivity;
import com.cisco.engage.ops.fragment.LayoutFragment;
import com.cisco.engage.ops.fragment.ReportDetails;
import com.cisco.engage.ops.fragment.ReportFragment;
import com.cisco.engage.ops.fragment.ThemeFragment;
import com.cisco.engage.ops.util.Utility;
import com.ralnodor.wifiengage.R;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    @Before
    public void start() throws Exception {
        freshStart();
    }

    private static ReportsActivity reports(MainActivity home) {
        click(home, "Reports");
        return next(ReportsActivity.class);
    }

    /** The tab's page once its answer has been drawn. */
    private static View page(ReportsActivity reports, String graphType) {
        // A one-element array, because the lambda below cannot assign a local variable of the
        // enclosing method.
        View[] page = new View[1];
        waitFor(() -> {
            for (Fragment fragment : reports.getSupportFragmentManager().getFragments()) {
                View view = fragment.getView();
                // A fragment counts only when its report type matches, its view exists and its
                // loading view is GONE; taking it any earlier would hand back a page still waiting
                // for the server.
                if (graphType.equals(fragment.getArguments().getString("com.ralnodor.reporttype"))
                        && view != null && view.findViewById(R.id.login_status).getVisibility() == View.GONE) {
                    page[0] = view;
                }
            }
            return page[0] != null;
        });
        return page[0];
    }

    private static double total(XYSeries series) {
        double total = 0;
        for (int i = 0; i < series.getItemCount(); i++) {
            // Adds every Y value of the series, so the result is the count for the whole span
            // whatever the number of points.
            total += series.getY(i);
        }
        return total;
    }

    @Test
    public void eachTabDrawsItsSpanFromTheServer() {
        ReportsActivity reports = reports(cafeHome());
        View day = page(reports, "lastday");
        GraphicalView line = (GraphicalView) ((ViewGroup) day.findViewById(R.id.linegraph)).getChildAt(0);
        XYMultipleSeriesDataset dataset = (XYMultipleSeriesDataset) line.getDataset();
        // The last-day line has 12 points; its first series sums to 5 and its second to 3 over
        // those points.
        assertEquals(12, dataset.getSeriesAt(0).getItemCount());
        assertEquals(5, total(dataset.getSeriesAt(0)), 0);
        assertEquals(3, total(dataset.getSeriesAt(1)), 0);
        GraphicalView donut = (GraphicalView) ((ViewGroup) day.findViewById(R.id.donutgraph)).getChildAt(0);
        assertEquals("3", donut.getRenderer().getChartTitle());
        ViewGroup bars = (ViewGroup) ((ViewGroup) day.findViewById(R.id.horigraph)).getChildAt(0);
        // Two bar rows are drawn; between them they must show the Videos label, 67% and 2 Clicks.
        assertEquals(2, bars.getChildCount());
        assertNotNull(find(bars, "Videos"));
        assertNotNull(find(bars, "67%"));
        assertNotNull(find(bars, "2 Clicks"));

        TabHost tabs = (TabHost) reports.findViewById(android.R.id.tabhost);
        // Switching to the third tab (index 2) must load the last-month span and move the pager to
        // the same index, so tab and pager stay in step.
        tabs.setCurrentTab(2);
        View month = page(reports, "lastmonth");
        line = (GraphicalView) ((ViewGroup) month.findViewById(R.id.linegraph)).getChildAt(0);
        assertEquals(8, total(((XYMultipleSeriesDataset) line.getDataset()).getSeriesAt(0)), 0);
        assertEquals(2, ((android.support.v4.view.ViewPager) reports.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void aSpanWithNoRecordShowsTheNoDataView() {
        View day = page(reports(hotelHome(1)), "lastday");
        // With no record for the day, the line-graph area holds the No data available text and
        // both section titles are INVISIBLE rather than GONE, so they still take their space in
        // the layout.
        assertNotNull(find(day.findViewById(R.id.linegraph), "No data available"));
        assertEquals(View.INVISIBLE, day.findViewById(R.id.vistorTitle).getVisibility());
        assertEquals(View.INVISIBLE, day.findViewById(R.id.engagementtitle).getVisibility());
    }

    @Test
    public void theOlderReportScreenLoadsTheLastDay() {
        cafeHome();
        // The screen is built with no intent, so the location name it shows comes from what
        // cafeHome left in place before it.
        ReportListActivity old = Robolectric.buildActivity(ReportListActivity.class).setup().get();
        assertEquals("Cafe Floor", text(old, R.id.locationname));
        waitFor(() -> ((ViewGroup) old.findViewById(R.id.linegraph)).getChildCount() == 1);
        assertTrue(((ViewGroup) old.findViewById(R.id.linegraph)).getChildAt(0) instanceof GraphicalView);

        // Choosing the last day again loads it again, in place of the first chart.
        Spinner options = (Spinner) old.findViewById(R.id.graphspinner);
        // Moving to another option and back to index 0 makes the spinner report a new selection,
        // which starts a fresh load of the last day.
        options.setSelection(1);
        waitFor(() -> true);
        options.setSelection(0);
        waitFor(() -> true);
        // Right after the reselection the loading view is VISIBLE, so a new load has begun before
        // the wait below lets it finish.
        assertEquals(View.VISIBLE, old.findViewById(R.id.login_status).getVisibility());
        waitFor(() -> old.findViewById(R.id.login_status).getVisibility() == View.GONE);
        // Still one child: the new chart replaced the first instead of being added beside it.
        assertEquals(1, ((ViewGroup) old.findViewById(R.id.linegraph)).getChildCount());
        assertTrue(((ViewGroup) old.findViewById(R.id.webgraph)).getChildAt(0) instanceof WebView);
    }

    @Test
    public void fragmentsWithNoCallerShowTheirLayouts() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A plain Activity hosts the fragment, so nothing in the host supplies data; commitNow
        // attaches it at once, so its view and list exist before the asserts.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, new ReportFragment()).commitNow();
        waitFor(() -> true);
        ListView list = (ListView) host.findViewById(R.id.locationlist);
        assertEquals(20, list.getCount());
        // Position 4 is the fifth row, which is why the stored location name is Report 5; the
        // click then starts MainActivity.
        shadowOf(list).performItemClick(4);
        assertEquals("Report 5", Utility.EDIT_LOCATION);
        assertEquals(MainActivity.class.getName(), nextIntent().getComponent().getClassName());

        ThemeFragment theme = new ThemeFragment();
        LayoutFragment layout = new LayoutFragment();
        // Both fragments are added in one transaction; the test only checks that each one inflates
        // a view with no caller behind it.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, theme)
                .add(android.R.id.content, layout).commitNow();
        assertNotNull(theme.getView());
        assertNotNull(layout.getView());
    }
}
