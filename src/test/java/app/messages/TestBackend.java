package app.messages;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import com.google.android.material.tabs.TabLayout;
import com.quanenia.roboassessment.dynamicTest.DynamicTestListActivity;

import app.api.Job;
import app.api.JobListener;
import app.course.CourseDatabaseManager;
import app.course.DynamicTestDatabase;
import app.course.StudentDatabaseManager;
import app.ui.ApiEndpoint;
import app.ui.AppUtils;
import app.ui.PrefsUtils;
import data.ApiManager;
import res.IdRes;
import server.MockBackend;

/**
 * The backend stand-in with the demo student logged in through the app's own request layer, as the
 * login screen leaves the app (token and user code stored), with its product opened from the dashboard.
 */
public final class TestBackend {

    public static final String USER_CODE = "STU2024000000001", PRODUCT = "PRD-JEE-2025";

    public final MockBackend server = MockBackend.start();
    public final Context context = RuntimeEnvironment.getApplication();

    public TestBackend() {
        clearSingletons();
        PrefsUtils.putString2("pref_api_root_url", server.rootUrl(), context);
        PrefsUtils.putString2("pref_key_device_code", "DEV-SEED-0001", context);
        PrefsUtils.putBoolean2("pref_key_is_help_show_message", false, context);
        logIn(context, "demo_user_0001", "Demo@1234");
        PrefsUtils.putString2("pref_uservo_usercode", USER_CODE, context);
        openProduct(context);
    }

    public void stop() {
        server.stop();
        clearSingletons();
    }

    /** Logs in through the app's request layer and waits for the reply, which stores the token. */
    public static void logIn(Context context, String user, String password) {
        boolean[] loggedIn = new boolean[1];
        ApiManager.getInstance(context).getService().requestAuthToken(user, password,
                ApiEndpoint.USER_AUTHENTICATION_USERNAME_PASSWORD, new JobListener() {
                    @Override
                    public void onJobFailed(Job job) {
                    }

                    @Override
                    public void onJobFinished(Job job) {
                        loggedIn[0] = true;
                    }
                });
        idleUntil(() -> loggedIn[0]);
    }

    /** Opens the student's product as the dashboard does, which makes it the current product, and waits for its tests. */
    public static void openProduct(Context context) {
        PrefsUtils.putBoolean2("pref_key_is_help_show_dynamic_test", false, context);
        DynamicTestListActivity list = Robolectric.buildActivity(DynamicTestListActivity.class, new Intent(context, DynamicTestListActivity.class)
                .putExtra("productCode", PRODUCT).putExtra("testSeriesName", "JEE_Main_Test_Series_2025").putExtra("type", "course")).setup().get();
        TabLayout tabs = list.findViewById(IdRes.tab_layout);
        idleUntil(() -> tabs.getTabCount() > 0);
    }

    /** Runs the main looper, where replies and AsyncTask results arrive, until done (10 s at most). */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("not done within 10 s", done.getAsBoolean());
    }

    /**
     * The app's singletons would keep the previous test's context (and its files and settings); its
     * one progress dialog, static too, would be one an earlier test left showing.
     */
    public static void clearSingletons() {
        try {
            for (Field f : new Field[]{ApiManager.class.getDeclaredField("sInstance"),
                    StudentDatabaseManager.class.getDeclaredField("mStudentManagerInstance"),
                    CourseDatabaseManager.class.getDeclaredField("mCourseManagerInstance"),
                    DynamicTestDatabase.class.getDeclaredField("mStudentManagerInstance"),
                    AppUtils.class.getDeclaredField("progressDialog")}) {
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
