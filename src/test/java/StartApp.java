/*
 * Runs the app end to end under Robolectric. It starts a local backend, then builds the launcher
 * activity from the package's launcher intent. It waits for the permission request and grants it,
 * accepts the terms dialog, and waits until registration stores a device code and the dialog
 * closes. It then logs in, builds the dashboard from the intent the launcher started, and waits
 * for its tabs. A screenshot is saved at each stage.
 */
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.quanenia.mtroboassessment.Person;
import com.quanenia.mtroboassessment.R;
import com.quanenia.mtroboassessment.RoboAssessLauncher;
import com.quanenia.roboassessment.dynamicTest.DashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.ui.PrefsUtils;
import server.MockBackend;

/**
 * The start command (README, "Start"): starts the stand-in server, then the app as Android does
 * (its Application, then the activity the launcher intent names), and goes through first run and
 * login like a person, saving a PNG of each screen it reaches under target/screens.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        MockBackend server = Person.startServer();
        // The server stops in finally, so a timed-out wait or a failed assertion still releases
        // it.
        try {
            Context app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // setup() drives the activity through create, start and resume before its views are
            // used.
            Activity launcher = Robolectric.buildActivity(RoboAssessLauncher.class, launch).setup().get();
            Person.waitFor(() -> shadowOf(launcher).getLastRequestedPermission() != null, 10000);
            Person.screenshot(launcher, "1-login");

            Person.allowPermissions(launcher);
            Person.waitFor(() -> ShadowDialog.getLatestDialog() != null, 2000);
            Dialog terms = Person.termsLoaded();
            Person.screenshot(launcher, "2-terms");
            terms.findViewById(R.id.btn_continue).performClick();
            // Two conditions must both hold within 15 s. The device code preference must be
            // non-empty, meaning registration finished, and the terms dialog must no longer be
            // showing.
            Person.waitFor(() -> !PrefsUtils.getString2("pref_key_device_code", "", app).isEmpty() && !ShadowDialog.getLatestDialog().isShowing(), 15000);
            System.out.println("Device registered: " + PrefsUtils.getString2("pref_key_device_code", "", app));

            Person.type(launcher.getWindow().getDecorView(), R.id.username, "demo_user_0001");
            Person.type(launcher.getWindow().getDecorView(), R.id.password, "Demo@1234");
            Person.screenshot(launcher, "3-login-filled");
            launcher.findViewById(R.id.btnlogin).performClick();
            // Robolectric records the activity an app starts instead of launching it. This call
            // returns that recorded intent, or null if none appears within 20 s, which the
            // assertion then reports.
            Intent next = Person.started(launcher, DashboardActivity.class, 20000);
            assertNotNull("the dashboard did not start", next);

            // The dashboard is built by hand from the captured intent, so it receives the extras
            // the launcher put there.
            Activity dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
            // A visibility of 0 is View.VISIBLE. The tabs also have to exist, since a visible but
            // empty tab bar means the dashboard data has not arrived yet.
            Person.waitFor(() -> dashboard.findViewById(com.quanenia.mtroboassessment.R.id.tab_layout).getVisibility() == 0
                    && ((com.google.android.material.tabs.TabLayout) dashboard.findViewById(R.id.tab_layout)).getTabCount() > 0, 15000);
            // The screenshot call returns the saved file, and its parent folder is printed as the
            // place all the screenshots went.
            System.out.println("Screens saved: " + Person.screenshot(dashboard, "4-dashboard").getParentFile().getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
