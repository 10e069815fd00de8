package com.quanenia.roboassessment.dynamicTest;

import static app.messages.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.quanenia.mtroboassessment.Person;
import com.quanenia.qrcode.barcodereader.BarcodeCaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.messages.TestBackend;
import res.IdRes;

/** The dashboard's Scan QR button, with the demo student logged in and a code in front of the scanner stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DashboardActivityTest {

    private TestBackend backend;

    @Before
    public void setUp() {
        backend = new TestBackend();
    }

    @After
    public void tearDown() {
        System.clearProperty("qrscanner.code");
        backend.stop();
    }

    /**
     * Opens the dashboard and, once its series are shown (its request manager hands each reply to the
     * listener of the latest request), taps Scan QR with the code in front of the camera and hands
     * the scanner's result back.
     */
    private DashboardActivity scan(String assignId) {
        System.setProperty("qrscanner.code", "{\"data\":{\"onlineassignid\":\"" + assignId + "\"}}");
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        TabLayout series = dashboard.findViewById(IdRes.tab_layout);
        assertTrue("the dashboard did not load", Person.waitFor(() -> series.getTabCount() > 0, 15000));
        dashboard.findViewById(IdRes.btn_scan).performClick();
        Intent request = Person.started(dashboard, BarcodeCaptureActivity.class, 2000);
        BarcodeCaptureActivity scanner = Robolectric.buildActivity(BarcodeCaptureActivity.class, request).create().get();
        shadowOf(dashboard).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        return dashboard;
    }

    @Test
    public void scannedCodeOfTheStudentsTestOpensItsProductsTestList() {
        String assignId = null;
        for (var a : backend.server.data().getAsJsonObject("assignments").entrySet()) {
            if (a.getValue().getAsJsonObject().get("TestCode").getAsString().equals("DT-JEE-MIX-01")) assignId = a.getKey();
        }
        Intent list = Person.started(scan(assignId), DynamicTestListActivity.class, 10000);
        assertNotNull(list);
        assertEquals(TestBackend.PRODUCT, list.getStringExtra("productCode"));
        assertEquals(assignId, list.getStringExtra("onlineStudentAssignmentID"));
    }

    @Test
    public void scannedCodeOfATestNotAssignedToTheStudentShowsTheAlert() {
        scan("9999");   // an assignment the server never made for this student
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("This test is not available to you", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
    }
}
