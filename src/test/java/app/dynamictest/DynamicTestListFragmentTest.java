/*
 * Robolectric test of the dashboard's test-series tab against a DynamicBackend created before each
 * test and stopped after it. It fetches the series list through ApiManager's request sender,
 * parses it with ResponseParser, and builds a DynamicTestListFragment for the first stream's code.
 * That fragment is hosted in a bare FragmentActivity, and its rows are laid out by hand. Clicks on
 * the rows are checked through the intents the activity starts: the owned series opens its test
 * list, and the one to buy opens a WebViewActivity store page.
 */
package app.dynamictest;

import static app.messages.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.quanenia.roboassessment.dynamicTest.DynamicTestListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import app.api.Job;
import app.api.JobListener;
import app.parse.ResponseParser;
import app.testseries.CourseTab;
import app.ui.ApiEndpoint;
import app.ui.PrefsUtils;
import data.ApiManager;
import lorritra.WebViewActivity;
import res.IdRes;

/** The test-series tab of the dashboard: the server's series, opening an owned one, buying another. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DynamicTestListFragmentTest {

    private DynamicBackend backend;

    @Before
    public void setUp() {
        // A new backend per test clears the app's singletons, stores the settings and logs in
        // again.
        backend = new DynamicBackend();
    }

    @After
    public void tearDown() {
        // Stopping frees the server's port, which the next test's DynamicBackend waits on.
        backend.stop();
    }

    @Test
    public void ownedSeriesOpensItsTestsAndAnotherOneOpensTheStoreWithAFreshToken() {
        // A one-element array lets the listener hand the parsed list out to the idleUntil
        // condition.
        ArrayList<CourseTab>[] streams = new ArrayList[1];
        ApiManager.getInstance(backend.context).getRequestSender().getSeriesDetails("STU2024000000001", ApiEndpoint.DYNAMIC_TEST_SERIES_DETAILS, new JobListener() {
            @Override
            public void onJobFailed(Job job) {
                // A failed request fails the test with the job's message.
                throw new AssertionError(job.getMessage());
            }

            @Override
            public void onJobFinished(Job job) {
                streams[0] = new ResponseParser().parseSeriesList(backend.context, job.getMessage());
            }
        });
        // Replies arrive on the main looper, which idleUntil runs for up to 10 s.
        idleUntil(() -> streams[0] != null);
        assertEquals("Engineering", streams[0].get(0).getName());
        // Built for the first stream, which the test expects to be "Engineering".
        DynamicTestListFragment series = DynamicTestListFragment.newInstance(streams[0].get(0).getCode());
        FragmentActivity dashboard = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow creates the fragment's view at once, so getView below returns it.
        dashboard.getSupportFragmentManager().beginTransaction().add(android.R.id.content, series).commitNow();
        RecyclerView rows = series.getView().findViewById(IdRes.recyclerView);
        // The RecyclerView creates its child rows only in a layout pass, so it is measured and
        // laid out at 480 by 1600 before getChildAt is used.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 1600);
        assertEquals(2, rows.getAdapter().getItemCount());

        // The owned JEE series is expected first and the MHT series second.
        View jee = rows.getChildAt(0), mht = rows.getChildAt(1);
        assertEquals("JEE Main Test Series 2025", ((TextView) jee.findViewById(IdRes.paperTitle)).getText().toString());
        jee.findViewById(IdRes.paperTitle).performClick();
        // The title click starts the list activity without a request, so no idling is needed
        // before taking the intent.
        Intent list = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(DynamicTestListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("PRD-JEE-2025", list.getStringExtra("productCode"));

        assertEquals("BUY", ((TextView) mht.findViewById(IdRes.paperBuy)).getText().toString());
        // Clearing the stored token makes the buy path obtain a new one; the test then expects a
        // non-empty token in settings that matches the one in the URL.
        PrefsUtils.putString2("pref_key_user_token", "", backend.context);
        mht.findViewById(IdRes.paperBuy).performClick();
        // Unlike the title click, the store launch waits on a reply, so the looper runs until an
        // activity is started.
        idleUntil(() -> shadowOf(dashboard).peekNextStartedActivity() != null);
        Intent store = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), store.getComponent().getClassName());
        String token = PrefsUtils.getString2("pref_key_user_token", "", backend.context);
        // The URL is expected to end with the store code, the product code and the new token.
        assertTrue(!token.isEmpty() && store.getStringExtra("url").endsWith("store=CRS-MHT&product=PRD-MHT-2025&token=" + token));
    }
}
