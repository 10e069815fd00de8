/*
 * Handles a tap on the second button of the resume dialog. When the device has a network
 * connection, it shows a progress dialog and starts a QuestionLoadTask. That task submits the
 * stored attempt identified by the device id and lapsed time held here. The callbacks later
 * dismiss the held dialog.
 */
package com.quanenia.roboassessment.test;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import res.StringRes;

import app.ui.AppUtils;

class TestStartClickListener implements OnClickListener {
    final TestWelcomeScreen welcomeScreen;
    final String startedDeviceId;
    final int lapsedTime;
    final Dialog dialog;

    TestStartClickListener(TestWelcomeScreen screen, String deviceId, int lapsed, Dialog dialogArg) {
        welcomeScreen = screen;
        startedDeviceId = deviceId;
        lapsedTime = lapsed;
        dialog = dialogArg;
    }

    @Override
    public void onClick(View v) {
        // Without a network connection only a toast appears, and the dialog stays open.
        if (AppUtils.isNetworkConnected(welcomeScreen)) {
            AppUtils.showProgressDialog(welcomeScreen.getResources().getString(StringRes.progress_loading), welcomeScreen);
            new QuestionLoadTask(this).execute();
        } else {
            AppUtils.showToast(welcomeScreen, welcomeScreen.getResources().getString(StringRes.N_W), Toast.LENGTH_LONG, Gravity.CENTER);
        }
    }
}
