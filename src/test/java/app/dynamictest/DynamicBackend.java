package app.dynamictest;

import static app.messages.TestBackend.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quanenia.roboassessment.dynamicTest.DynamicTestListActivity;
import com.quanenia.roboassessment.test.DynamicTestDisplayActivity;
import com.quanenia.roboassessment.test.TestWelcomeScreen;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Paths;

import app.messages.TestBackend;
import app.ui.PrefsUtils;
import com.quanenia.mtroboassessment.R;
import quiz.webview.QuestionWebView;
import res.IdRes;
import server.MockBackend;

/**
 * The backend stand-in on the app's built-in root (the configuration request reads only that), with
 * the demo student logged in as the login screen leaves the app, dynamic tests chosen on the
 * dashboard, their help tours seen and usage access granted (the test screens refuse to start without it).
 */
public final class DynamicBackend {

    public final Context context = RuntimeEnvironment.getApplication();
    public final MockBackend server;

    public DynamicBackend() {
        TestBackend.clearSingletons();
        server = startOnBuiltInRoot();
        PrefsUtils.putString2("pref_api_root_url", server.rootUrl(), context);
        PrefsUtils.putString2("pref_key_device_code", "DEV-SEED-0001", context);
        PrefsUtils.putString2("pref_key_user_name", "demo_user_0001", context);
        PrefsUtils.putString2("pref_key_user_password", "Demo@1234", context);
        PrefsUtils.putString2("pref_uservo_usercode", TestBackend.USER_CODE, context);
        PrefsUtils.putString2("pref_key_test_type", "DynamicTest", context);
        PrefsUtils.putBoolean2("pref_key_is_help_show_dynamic_test", false, context);
        PrefsUtils.putBoolean2("pref_key_is_help_show_dynamic_test_display_page", false, context);
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_ALLOWED);
        TestBackend.logIn(context, "demo_user_0001", "Demo@1234");
    }

    /** Another test run on this machine may hold the port for a while: wait for it (a minute at most). */
    private MockBackend startOnBuiltInRoot() {
        for (long end = System.currentTimeMillis() + 60_000; ; ) {
            try {
                return MockBackend.start(Paths.get("stubs/server/data.json"), Uri.parse(context.getString(R.string.ROOT_URL)).getPort());
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) throw new UncheckedIOException(e);
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /** The test list of the demo student's product, as the series list opens it. */
    public DynamicTestListActivity openList() {
        Intent intent = new Intent(context, DynamicTestListActivity.class).putExtra("productCode", TestBackend.PRODUCT)
                .putExtra("testSeriesName", "JEE Main Test Series 2025").putExtra("type", "P");
        return Robolectric.buildActivity(DynamicTestListActivity.class, intent).setup().get();
    }

    /** The welcome screen of a Physics test, opened from its row on the list screen, once start was tapped. */
    public TestWelcomeScreen tapStart(String testName) {
        return tapStart("Physics", 2, testName);
    }

    /** The same for a test on the list's tab of that title, which holds that many tests. */
    public TestWelcomeScreen tapStart(String tab, int count, String testName) {
        DynamicTestListActivity list = openList();
        row(rows(list, tab, count), testName).findViewById(IdRes.tv_card_play_icon).performClick();
        idleUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        TestWelcomeScreen welcome = Robolectric.buildActivity(TestWelcomeScreen.class, shadowOf(list).getNextStartedActivity()).setup().get();
        idleUntil(() -> welcome.findViewById(IdRes.startButton).isEnabled());
        welcome.findViewById(IdRes.startButton).performClick();
        return welcome;
    }

    /**
     * The rows of the list's tab with that title, once it holds the given number of tests. The tab
     * is chosen again whenever the list rebuilds its tabs (a reload selects the tab it had before).
     */
    public static RecyclerView rows(DynamicTestListActivity list, String tab, int count) {
        TabLayout tabs = list.findViewById(IdRes.tab_layout);
        ViewPager pager = list.findViewById(IdRes.view_pager);
        RecyclerView[] rows = new RecyclerView[1];
        idleUntil(() -> {
            if (tabs.getTabCount() == 0) return false;
            for (int i = 0; i < tabs.getTabCount(); i++) {
                if (tab.contentEquals(tabs.getTabAt(i).getText()) && !tabs.getTabAt(i).isSelected()) tabs.getTabAt(i).select();
            }
            View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tabs.getSelectedTabPosition()).getView();
            rows[0] = page == null ? null : page.findViewById(IdRes.test_list);
            return rows[0] != null && rows[0].getAdapter() != null && rows[0].getAdapter().getItemCount() == count;
        });
        rows[0].measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rows[0].layout(0, 0, 480, 1600);
        return rows[0];
    }

    /** The row of the named test. */
    public static View row(RecyclerView rows, String testName) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (testName.contentEquals(((TextView) rows.getChildAt(i).findViewById(IdRes.tv_card_test_name)).getText())) return rows.getChildAt(i);
        }
        throw new AssertionError("no row " + testName);
    }

    /** The page of question i once shown, through the bridge its web page calls. */
    public static QuestionWebView.JsBridge page(DynamicTestDisplayActivity test, int i) {
        ViewPager pager = test.findViewById(IdRes.detail_pager2);
        QuestionWebView[] found = new QuestionWebView[1];
        idleUntil(() -> {
            for (int c = 0; c < pager.getChildCount(); c++) {
                View v = pager.getChildAt(c);
                if (pager.getCurrentItem() == i && v instanceof QuestionWebView && (int) ReflectionHelpers.getField(v, "mPosition") == i) found[0] = (QuestionWebView) v;
            }
            return found[0] != null;
        });
        return (QuestionWebView.JsBridge) shadowOf(found[0]).getJavascriptInterface("Android");
    }

    public static void next(DynamicTestDisplayActivity test) {
        test.findViewById(IdRes.NextBtn).performClick();
    }

    public void stop() {
        server.stop();
    }
}
