package com.quanenia.mtroboassessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.quanenia.roboassessment.dynamicTest.DashboardActivity;
import com.quanenia.roboassessment.dynamicTest.DynamicTestListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import app.callback.VideoPlayerActivity;
import app.ui.PrefsUtils;
import server.MockBackend;

/** The launcher as a person meets it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RoboAssessLauncherTest {

    private MockBackend server;
    private Activity launcher;

    @Before
    public void setUp() throws Exception {
        server = Person.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the launcher on a device the server already knows, up to the login form. */
    private void openOnKnownDevice() {
        PrefsUtils.putString2("pref_key_device_code", "DEV-SEED-0001", org.robolectric.RuntimeEnvironment.getApplication());
        open();
    }

    private void open() {
        launcher = Robolectric.buildActivity(RoboAssessLauncher.class).setup().get();
        assertTrue(Person.waitFor(() -> shadowOf(launcher).getLastRequestedPermission() != null, 10000));
        Person.allowPermissions(launcher);
    }

    private void logIn(String user, String password) {
        Person.type(launcher.getWindow().getDecorView(), R.id.username, user);
        Person.type(launcher.getWindow().getDecorView(), R.id.password, password);
        launcher.findViewById(R.id.btnlogin).performClick();
    }

    @Test
    public void seededStudentLogsInAndTheDashboardStarts() {
        openOnKnownDevice();
        logIn("demo_user_0001", "Demo@1234");
        Intent dashboard = Person.started(launcher, DashboardActivity.class, 20000);
        assertNotNull(dashboard);
        assertTrue(dashboard.getBooleanExtra("isFirstTimeLaunch", false));
        assertEquals("STU2024000000001", PrefsUtils.getString2("pref_uservo_usercode", "", launcher));
    }

    @Test
    public void vNoteOnAProductOpenedFromTheDashboardIsKeptInThatProductsDatabase() throws Exception {
        openOnKnownDevice();
        logIn("demo_user_0001", "Demo@1234");
        Activity dashboard = Robolectric.buildActivity(DashboardActivity.class, Person.started(launcher, DashboardActivity.class, 20000)).setup().get();
        RecyclerView products = dashboard.findViewById(R.id.recycler_products);
        assertTrue(Person.waitFor(() -> products.getChildCount() == 2, 20000));
        for (int i = 0; i < products.getChildCount(); i++) {
            View product = products.getChildAt(i);
            if ("JEE_Main_Test_Series_2025".contentEquals(((TextView) product.findViewById(R.id.productTitle)).getText())) product.findViewById(R.id.productAction).performClick();
        }
        Robolectric.buildActivity(DynamicTestListActivity.class, Person.started(dashboard, DynamicTestListActivity.class, 2000)).setup();

        File video = new File(launcher.getCacheDir(), "solution.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[64]);
        }
        Intent solution = new Intent(launcher, VideoPlayerActivity.class).putExtra("path", video.getAbsolutePath()).putExtra("isOnline", true)
                .putExtra("productContentCode", "PC-PHY-CH1-V1").putExtra("backEnabled", true).putParcelableArrayListExtra("vnotedata", new ArrayList<>());
        Activity player = Robolectric.buildActivity(VideoPlayerActivity.class, solution).setup().get();
        player.findViewById(R.id.vnotes_container).performClick();
        Dialog note = ShadowDialog.getLatestDialog();
        Person.type(note.getWindow().getDecorView(), R.id.note_edit, "Revise relative motion");
        note.findViewById(R.id.save_button).performClick();

        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(launcher.getDatabasePath("PRD-JEE-2025.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor notes = db.rawQuery("SELECT VnoteUserCode FROM VNote WHERE VnoteProductContentCode = 'PC-PHY-CH1-V1' AND VNoteText = 'Revise relative motion'", null)) {
            assertTrue(notes.moveToFirst());
            assertEquals("STU2024000000001", notes.getString(0));
        }
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        openOnKnownDevice();
        logIn("demo_user_0001", "not-the-password");
        assertTrue(Person.waitFor(() -> "Invalid user name or password".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertNull(Person.started(launcher, DashboardActivity.class, 0));
    }

    @Test
    public void emptyUserNameIsRefusedBeforeAnyRequest() {
        openOnKnownDevice();
        logIn("  ", "Demo@1234");
        View login = launcher.findViewById(R.id.btnlogin);
        assertFalse(login.isEnabled());
        Person.waitFor(() -> false, 2000);
        assertFalse("a login reached the server", server.data().has("sessions") && server.data().getAsJsonObject("sessions").size() > 0);
        assertNull(Person.started(launcher, DashboardActivity.class, 0));
    }

    @Test
    public void newDeviceAcceptsTheTermsAndIsRegistered() {
        open();
        assertTrue(Person.waitFor(() -> ShadowDialog.getLatestDialog() != null, 2000));
        Dialog terms = ShadowDialog.getLatestDialog();
        View accept = terms.findViewById(R.id.btn_continue);
        assertFalse("Continue waits for the terms page", accept.isEnabled());
        Person.termsLoaded();
        accept.performClick();

        assertTrue(Person.waitFor(() -> !PrefsUtils.getString2("pref_key_device_code", "", launcher).isEmpty() && !terms.isShowing(), 15000));
        String code = PrefsUtils.getString2("pref_key_device_code", "", launcher);
        boolean known = false;
        for (JsonElement device : server.data().getAsJsonArray("devices")) {
            known |= code.equals(device.getAsJsonObject().get("DeviceCode").getAsString());
        }
        assertTrue(code + " is not one the server issued", known && !code.equals("DEV-SEED-0001"));
    }

    @Test
    public void signUpWithTheIssuedOtpReachesTheDashboard() {
        open();
        launcher.findViewById(R.id.btnregister).performClick();
        Intent signUp = Person.started(launcher, RoboAssessResgister.class, 2000);
        Activity form = Robolectric.buildActivity(RoboAssessResgister.class, signUp).setup().get();
        View root = form.getWindow().getDecorView();
        Person.type(root, R.id.edtFullName, "Asha");
        Person.type(root, R.id.edtLastName, "Rao");
        Person.type(root, R.id.edtEmailId, "asha.rao@example.com");
        Person.type(root, R.id.edtPassword, "Asha@2024");
        Person.type(root, R.id.edtMobileNo, "9876543210");
        form.findViewById(R.id.verify_mobile_no_btn).performClick();

        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), Person.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.edt_otp) != null, 15000));
        Dialog otpDialog = ShadowDialog.getLatestDialog();
        String device = PrefsUtils.getString2("pref_key_device_code", "", form);
        String otp = server.data().getAsJsonObject("otps").getAsJsonObject(device).get("Otp").getAsString();
        Person.waitFor(() -> otpDialog.findViewById(R.id.edt_otp).isEnabled(), 20000);
        Person.type(otpDialog.getWindow().getDecorView(), R.id.edt_otp, otp);
        otpDialog.findViewById(R.id.verify_otp_btn).performClick();

        Intent dashboard = Person.started(form, DashboardActivity.class, 20000);
        assertNotNull(dashboard);
        assertEquals("asha.rao@example.com", PrefsUtils.getString2("pref_key_user_name", "", form));
    }
}
