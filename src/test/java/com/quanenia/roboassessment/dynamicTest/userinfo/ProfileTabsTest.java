/*
 * Before each test, logs the seeded student in through the launcher, waits for the dashboard's
 * tabs, then opens the profile screen. The tests compare the profile tab's fields and the
 * product-validity tab's list with what the server holds for that student. The server is started
 * for each test and stopped after it.
 */
package com.quanenia.roboassessment.dynamicTest.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.quanenia.mtroboassessment.Person;
import com.quanenia.mtroboassessment.RoboAssessLauncher;
import com.quanenia.roboassessment.dynamicTest.DashboardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import app.ui.AppUtils;
import app.ui.PrefsUtils;
import com.quanenia.mtroboassessment.R;
import server.MockBackend;

/** The profile screen after the seeded student logged in through the launcher and reached the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTabsTest {

    private MockBackend server;
    private UserInfoActivity profile;

    @Before
    public void logInAndOpenTheProfile() throws Exception {
        // The static progressDialog field of AppUtils is set to null before any activity is built,
        // so a dialog left from an earlier test in the same run does not carry over.
        ReflectionHelpers.setStaticField(AppUtils.class, "progressDialog", null);
        server = Person.startServer();
        // The device code is stored before the launcher is built, so it goes straight to the login
        // form.
        PrefsUtils.putString2("pref_key_device_code", "DEV-SEED-0001", RuntimeEnvironment.getApplication());
        Activity launcher = Robolectric.buildActivity(RoboAssessLauncher.class).setup().get();
        assertTrue(Person.waitFor(() -> shadowOf(launcher).getLastRequestedPermission() != null, 10000));
        Person.allowPermissions(launcher);
        Person.type(launcher.getWindow().getDecorView(), R.id.username, "demo_user_0001");
        Person.type(launcher.getWindow().getDecorView(), R.id.password, "Demo@1234");
        launcher.findViewById(R.id.btnlogin).performClick();
        Intent next = Person.started(launcher, DashboardActivity.class, 20000);
        assertNotNull(next);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
        // The dashboard's requests are done once its tabs appear, so the profile screen is built
        // only after that.
        assertTrue(Person.waitFor(() -> ((TabLayout) dashboard.findViewById(R.id.tab_layout)).getTabCount() > 0, 15000));
        // Built with no intent, so what it shows comes from the state the login left.
        profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void profileTabShowsTheServersUserInfo() {
        assertEquals("Asha Kulkarni", text(R.id.user_name));
        assertEquals("asha.kulkarni@example.com", text(R.id.tv_email));
        assertEquals("9800000001", text(R.id.tv_contact_one));
        assertEquals("01 Jun 2024", text(R.id.tv_join_date));
    }

    @Test
    public void productValidityTabListsTheStudentsProducts() {
        TabLayout tabs = profile.findViewById(R.id.tab_layout);
        // Selecting the second tab must color its custom title with tab_selected.
        tabs.getTabAt(1).select();
        TextView title = tabs.getTabAt(1).getCustomView().findViewById(R.id.tab_title);
        assertEquals(profile.getResources().getColor(R.color.tab_selected), title.getCurrentTextColor());
        RecyclerView products = profile.findViewById(R.id.rv_products);
        assertTrue(Person.waitFor(() -> products.getAdapter().getItemCount() == 2, 5000));
        // RecyclerView adds no children until it is measured and laid out; a 1080 by 1920 layout
        // leaves room for the rows, so getChildAt(0) is the first product.
        products.measure(0, 0);
        products.layout(0, 0, 1080, 1920);
        assertEquals("JEE_Main_Test_Series_2025", ((TextView) products.getChildAt(0).findViewById(R.id.productTitle)).getText().toString());
    }

    /**
     * Reads the text of the profile screen's TextView with the given id.
     */
    private String text(int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }
}
