/*
 * Drives the launcher under Robolectric the way a student would, against a server started for each
 * test and stopped after it, then checks what the app stored, what the server recorded and which
 * activity it started next. Most tests begin with openOnKnownDevice, which stores a device code
 * before the launcher is built and grants the permissions it asks for; the two registration tests
 * call open alone so the terms dialog appears. Later screens are not launched for the test: each
 * test takes the intent a screen started and builds that activity itself.
 */
package com.quanenia.mtroboassessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.quanenia.gcm.MTFcmListnerService;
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
import lorritra.WebViewActivity;
import lorritra.lorritra.MTVideoPlayer;
import server.MockBackend;

/** The launcher as a person meets it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RoboAssessLauncherTest {

    /**
     * Started fresh in setUp; tests read server.data() to see which requests reached it and use
     * rootUrl() to build links on its host.
     */
    private MockBackend server;
    /**
     * Set only by open(), and used by every helper that types, clicks or waits for a started
     * activity, so open or openOnKnownDevice must run first.
     */
    private Activity launcher;

    /**
     * The server runs before any activity is built, and tearDown stops it, so no server outlives
     * its test.
     */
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
        // The code must be stored before the activity is built; with none stored, the launcher
        // shows the terms dialog instead, which the new-device tests rely on.
        PrefsUtils.putString2("pref_key_device_code", "DEV-SEED-0001", org.robolectric.RuntimeEnvironment.getApplication());
        open();
    }

    private void open() {
        launcher = Robolectric.buildActivity(RoboAssessLauncher.class).setup().get();
        // The grant waits until the launcher has asked for a permission; if no request comes
        // within 10000 ms, the test fails here rather than later at the login form.
        assertTrue(Person.waitFor(() -> shadowOf(launcher).getLastRequestedPermission() != null, 10000));
        Person.allowPermissions(launcher);
    }

    private void logIn(String user, String password) {
        Person.type(launcher.getWindow().getDecorView(), R.id.username, user);
        Person.type(launcher.getWindow().getDecorView(), R.id.password, password);
        // The click is the step that reads both fields, so both must be typed first.
        launcher.findViewById(R.id.btnlogin).performClick();
    }

    @Test
    public void seededStudentLogsInAndTheDashboardStarts() {
        openOnKnownDevice();
        logIn("demo_user_0001", "Demo@1234");
        // Person.started yields the intent started for DashboardActivity, or null when none
        // appears in time, so assertNotNull is the real success check.
        Intent dashboard = Person.started(launcher, DashboardActivity.class, 20000);
        assertNotNull(dashboard);
        assertTrue(dashboard.getBooleanExtra("isFirstTimeLaunch", false));
        assertEquals("STU2024000000001", PrefsUtils.getString2("pref_uservo_usercode", "", launcher));
    }

    /**
     * Goes from login through the dashboard's JEE product to its test list, then opens the player
     * directly and saves a note; the note must land in that product's database, tagged with the
     * logged-in student's user code.
     */
    @Test
    public void vNoteOnAProductOpenedFromTheDashboardIsKeptInThatProductsDatabase() throws Exception {
        openOnKnownDevice();
        logIn("demo_user_0001", "Demo@1234");
        // The dashboard is built from the launcher's own intent, so it gets the same extras a real
        // start would carry.
        Activity dashboard = Robolectric.buildActivity(DashboardActivity.class, Person.started(launcher, DashboardActivity.class, 20000)).setup().get();
        RecyclerView products = dashboard.findViewById(R.id.recycler_products);
        // The loop below only sees rows already bound as children, so it waits until both products
        // are shown.
        assertTrue(Person.waitFor(() -> products.getChildCount() == 2, 20000));
        for (int i = 0; i < products.getChildCount(); i++) {
            View product = products.getChildAt(i);
            // Only the JEE row's action is clicked, so the test list started next is that
            // product's.
            if ("JEE_Main_Test_Series_2025".contentEquals(((TextView) product.findViewById(R.id.productTitle)).getText())) product.findViewById(R.id.productAction).performClick();
        }
        Robolectric.buildActivity(DynamicTestListActivity.class, Person.started(dashboard, DynamicTestListActivity.class, 2000)).setup();

        // The file only has to exist so the path extra points at something real.
        File video = new File(launcher.getCacheDir(), "solution.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[64]);
        }
        // The content code PC-PHY-CH1-V1 is what the query below uses to find the saved note; the
        // empty list means the player starts with no existing notes.
        Intent solution = new Intent(launcher, VideoPlayerActivity.class).putExtra("path", video.getAbsolutePath()).putExtra("isOnline", true)
                .putExtra("productContentCode", "PC-PHY-CH1-V1").putExtra("backEnabled", true).putParcelableArrayListExtra("vnotedata", new ArrayList<>());
        Activity player = Robolectric.buildActivity(VideoPlayerActivity.class, solution).setup().get();
        player.findViewById(R.id.vnotes_container).performClick();
        Dialog note = ShadowDialog.getLatestDialog();
        Person.type(note.getWindow().getDecorView(), R.id.note_edit, "Revise relative motion");
        note.findViewById(R.id.save_button).performClick();

        // The note is read back from PRD-JEE-2025.db, opened read-only; try-with-resources closes
        // both the cursor and the database.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(launcher.getDatabasePath("PRD-JEE-2025.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor notes = db.rawQuery("SELECT VnoteUserCode FROM VNote WHERE VnoteProductContentCode = 'PC-PHY-CH1-V1' AND VNoteText = 'Revise relative motion'", null)) {
            assertTrue(notes.moveToFirst());
            // The row must carry the user code that login stored under pref_uservo_usercode.
            assertEquals("STU2024000000001", notes.getString(0));
        }
    }

    /**
     * After one online login the network is removed; an unknown user must then get the generic
     * error and no dashboard, while the student who logged in online gets back in.
     */
    @Test
    public void offlineLoginOpensTheDashboardOnlyForTheStudentStoredOnline() {
        openOnKnownDevice();
        logIn("demo_user_0001", "Demo@1234");
        assertNotNull(Person.started(launcher, DashboardActivity.class, 20000));
        // A null active network makes the app see no connection, so the next logins take the
        // offline path.
        shadowOf((ConnectivityManager) launcher.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        logIn("nobody_here", "Demo@1234");
        assertTrue(Person.waitFor(() -> launcher.getString(R.string.generic_error).equals(ShadowToast.getTextOfLatestToast()), 5000));
        // With a zero wait, only a start that is already queued counts, so the refused login must
        // have queued no dashboard.
        assertNull(Person.started(launcher, DashboardActivity.class, 0));
        logIn("demo_user_0001", "Demo@1234");
        assertNotNull(Person.started(launcher, DashboardActivity.class, 5000));
    }

    private void forgotPassword(String typed) {
        launcher.findViewById(R.id.forgetPassword).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Person.type(dialog.getWindow().getDecorView(), R.id.edtForgetPassword, typed);
        dialog.findViewById(R.id.btnOk).performClick();
    }

    /**
     * An unknown email must be refused with the server's message and must leave no passwordResets
     * entry; the student's email must then be accepted and recorded against STU2024000000001.
     */
    @Test
    public void forgotPasswordResetsTheStudentTypedAndRefusesAnUnknownOne() {
        openOnKnownDevice();
        forgotPassword("nobody@example.com");
        assertTrue(Person.waitFor(() -> "No account found for nobody@example.com".equals(ShadowToast.getTextOfLatestToast()), 20000));
        // Checked before the valid request, so it proves the refused request stored nothing.
        assertFalse(server.data().has("passwordResets"));
        forgotPassword("asha.kulkarni@example.com");
        assertTrue(Person.waitFor(() -> launcher.getString(R.string.forgot_password_toast).equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertTrue(server.data().get("passwordResets").toString().contains("STU2024000000001"));
    }

    @Test
    public void tappedDeepLinkPushOpensItsVideoFromTheLauncher() {
        openOnKnownDevice();
        // The URL keeps its %1$s placeholder and a plus sign; the last assert shows the player
        // gets this exact string, neither formatted nor decoded.
        String url = server.rootUrl() + "media/intro.mp4?t=%1$s&course=CRS-JEE+X";
        Robolectric.buildService(MTFcmListnerService.class).create().get().onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("data",
                "{\"data\":{\"Type\":\"Deeplink\",\"Message\":\"New video\",\"Feature\":1,\"URL\":\"" + url + "\"}}").build());
        // Takes the intent saved in the content PendingIntent of notification id 0, which is what
        // a tap would send.
        Intent tap = shadowOf(shadowOf((NotificationManager) launcher.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0).contentIntent).getSavedIntent();
        // Resolving through the package manager checks that the manifest sends this intent to the
        // launcher.
        assertEquals(RoboAssessLauncher.class.getName(), launcher.getPackageManager().resolveActivity(tap, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);

        // The launcher is on top and single-top: Android hands it the tap as a new intent.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(launcher, tap);
        Intent video = Person.started(launcher, MTVideoPlayer.class, 5000);
        assertNotNull(video);
        assertEquals(url, video.getStringExtra("videopath"));
    }

    @Test
    public void storeLinkFromOutsideCarriesTheTokenOnlyToTheStoresHost() {
        openOnKnownDevice();
        logIn("demo_user_0001", "Demo@1234");
        assertNotNull(Person.started(launcher, DashboardActivity.class, 20000));

        // For a host other than the server's, %1$s is filled with an empty string, so no token
        // leaves the app.
        assertEquals("https://elsewhere.example.org/offer?t=", storePageFor("https://elsewhere.example.org/offer?t=%1$s"));
        String page = storePageFor(server.rootUrl() + "store/buy?t=%1$s");
        String token = PrefsUtils.getString2("pref_key_user_token", "", launcher);
        // A non-empty token keeps the next check from passing on an empty fill.
        assertFalse(token.isEmpty());
        assertEquals(server.rootUrl() + "store/buy?t=" + token, page);
    }

    /** The page the in-app browser is opened on for a store link (feature 4) handed to the launcher. */
    private String storePageFor(String url) {
        // appendQueryParameter encodes the feature 4 JSON into the data parameter; the intent goes
        // to the running launcher as a new intent.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("roboassess://com.quanenia.mtroboassessment").buildUpon()
                .appendQueryParameter("data", "{\"Feature\":4,\"URL\":\"" + url + "\"}").build());
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(launcher, link);
        // If no WebViewActivity starts within 20000 ms, started yields null and getStringExtra
        // fails the test.
        return Person.started(launcher, WebViewActivity.class, 20000).getStringExtra("url");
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
        // A user name of only spaces leaves the login button disabled, so the form refuses it
        // before any request.
        assertFalse(login.isEnabled());
        // The condition is never true, so this only lets 2000 ms pass for any stray request to
        // arrive.
        Person.waitFor(() -> false, 2000);
        // A login counts as reaching the server only if a non-empty sessions object exists; a
        // missing or empty one passes.
        assertFalse("a login reached the server", server.data().has("sessions") && server.data().getAsJsonObject("sessions").size() > 0);
        assertNull(Person.started(launcher, DashboardActivity.class, 0));
    }

    /**
     * A device with no stored code sees the terms dialog; Continue stays disabled until the terms
     * page loads, and accepting must store a device code the server issued, other than
     * DEV-SEED-0001.
     */
    @Test
    public void newDeviceAcceptsTheTermsAndIsRegistered() {
        open();
        assertTrue(Person.waitFor(() -> ShadowDialog.getLatestDialog() != null, 2000));
        Dialog terms = ShadowDialog.getLatestDialog();
        View accept = terms.findViewById(R.id.btn_continue);
        assertFalse("Continue waits for the terms page", accept.isEnabled());
        Person.termsLoaded();
        accept.performClick();

        // Registration finishes after the click, so the test waits until a code is stored and the
        // dialog is closed.
        assertTrue(Person.waitFor(() -> !PrefsUtils.getString2("pref_key_device_code", "", launcher).isEmpty() && !terms.isShowing(), 15000));
        String code = PrefsUtils.getString2("pref_key_device_code", "", launcher);
        boolean known = false;
        // known becomes true if any DeviceCode in the server's devices array equals the stored
        // code.
        for (JsonElement device : server.data().getAsJsonArray("devices")) {
            known |= code.equals(device.getAsJsonObject().get("DeviceCode").getAsString());
        }
        assertTrue(code + " is not one the server issued", known && !code.equals("DEV-SEED-0001"));
    }

    @Test
    public void signUpWithTheIssuedOtpReachesTheDashboard() {
        open();
        assertTrue(Person.waitFor(() -> ShadowDialog.getLatestDialog() != null, 2000));
        Dialog terms = Person.termsLoaded();
        terms.findViewById(R.id.btn_continue).performClick();
        // The server's config, with its OTP waiting time, is in force once the device is registered.
        assertTrue(Person.waitFor(() -> !terms.isShowing() && PrefsUtils.getInt2("pref_otp_waiting_time", 0, launcher) > 0, 15000));
        launcher.findViewById(R.id.btnregister).performClick();
        Intent signUp = Person.started(launcher, RoboAssessResgister.class, 2000);
        Activity form = Robolectric.buildActivity(RoboAssessResgister.class, signUp).setup().get();
        View root = form.getWindow().getDecorView();
        Person.type(root, R.id.edtFullName, "Asha");
        Person.type(root, R.id.edtLastName, "Rao");
        Person.type(root, R.id.edtEmailId, "asha.rao@example.com");
        Person.type(root, R.id.edtPassword, "Asha@2024");
        Person.type(root, R.id.edtMobileNo, "9876543210");
        // Uptime is taken just before the OTP request, so the resend delay is measured from it.
        long requested = SystemClock.uptimeMillis();
        form.findViewById(R.id.verify_mobile_no_btn).performClick();

        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), Person.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.edt_otp) != null, 15000));
        Dialog otpDialog = ShadowDialog.getLatestDialog();
        String device = PrefsUtils.getString2("pref_key_device_code", "", form);
        // The OTP the server holds for this device code is the one typed, so verification can
        // succeed.
        String otp = server.data().getAsJsonObject("otps").getAsJsonObject(device).get("Otp").getAsString();
        assertTrue(Person.waitFor(() -> otpDialog.findViewById(R.id.resent_otp).isEnabled(), 30000));
        // At least 60000 ms must pass between the request and resend opening, so resend cannot
        // open early.
        assertTrue("Resend opens only once the waiting time is up", SystemClock.uptimeMillis() - requested >= 60000);
        assertTrue(otpDialog.findViewById(R.id.edt_otp).isEnabled());
        Person.type(otpDialog.getWindow().getDecorView(), R.id.edt_otp, otp);
        otpDialog.findViewById(R.id.verify_otp_btn).performClick();

        Intent dashboard = Person.started(form, DashboardActivity.class, 20000);
        assertNotNull(dashboard);
        // After sign-up, the stored user name is the email typed on the form.
        assertEquals("asha.rao@example.com", PrefsUtils.getString2("pref_key_user_name", "", form));
    }
}
