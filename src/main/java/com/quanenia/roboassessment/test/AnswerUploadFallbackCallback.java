/*
 * Handles the server's reply to an upload of a finished multi-page dynamic-test attempt;
 * QuestionLoadTask sends these. On any reply it closes the click listener's dialog and the
 * progress dialog. When the reply's JSON has a non-null Success value, it marks the attempt as
 * synced in the dynamic test details table. It then increments the attempt counter shown on the
 * welcome screen and calls startDynamicTest(true) again.
 */
package com.quanenia.roboassessment.test;

import app.api.Job;
import app.api.JobListener;

import data.ProductRepository;

import app.model.StudentTestAttempt;

import org.json.JSONException;
import org.json.JSONObject;

import res.StringRes;

import app.response.DynamicTestResponse;

import app.ui.AppUtils;

class AnswerUploadFallbackCallback implements JobListener {
    final QuestionLoadTask questionLoadTask;

    AnswerUploadFallbackCallback(QuestionLoadTask task) {
        questionLoadTask = task;
    }

    @Override
    public void onJobFailed(Job param) {
    }

    @Override
    public void onJobFinished(Job res) {
        questionLoadTask.clickListener.dialog.dismiss();
        AppUtils.dismissProgressDialog();
        DynamicTestResponse response = (DynamicTestResponse) res;
        StudentTestAttempt attempt = response.getDynamicTestIndividualVo();
        int success = 0;
        try {
            JSONObject json = new JSONObject(response.getMessage());
            // Only a present, non-null Success value counts as acceptance. Invalid JSON is caught
            // and printed, and nothing else happens.
            if (!json.isNull("Success")) {
                ProductRepository.getInstance(questionLoadTask.clickListener.welcomeScreen.getBaseContext())
                        .getTable(questionLoadTask.clickListener.welcomeScreen.getResources()
                                .getString(StringRes.db_tablename_dynamic_test_details))
                        .markIndividualTestSynced(attempt);
                success = 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (success != 0) {
            int attempts = AppUtils.parseIntSafe(
                    questionLoadTask.clickListener.welcomeScreen.textAttempts.getText().toString().trim());
            // The counter must be raised before startDynamicTest, because that method numbers the
            // next attempt as counter plus one. For example, "4" becomes "5" and the next attempt
            // is 6.
            questionLoadTask.clickListener.welcomeScreen.textAttempts.setText(String.valueOf(++attempts));
            questionLoadTask.clickListener.welcomeScreen.startDynamicTest(true);
        }
    }
}
