/*
 * Handles the server's reply to an upload of a finished single-page dynamic-test attempt;
 * QuestionLoadTask sends these. On any reply it closes the dialog held by the task's click
 * listener and the progress dialog. When the reply's JSON has a non-null Success value, it marks
 * the attempt as synced in the dynamic test details table. It then raises the welcome screen's
 * attempt counter and calls startDynamicTest(true).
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

class AnswerUploadCallback implements JobListener {
    final QuestionLoadTask questionLoadTask;

    AnswerUploadCallback(QuestionLoadTask task) {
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
            // isNull is true both for a missing key and for a JSON null. A message that is not
            // valid JSON ends in the catch block, so the counter stays unchanged and no new start
            // is made.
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
            // The counter goes up before startDynamicTest reads it. For example, "2" becomes "3",
            // so the next attempt is numbered 4.
            questionLoadTask.clickListener.welcomeScreen.textAttempts.setText(String.valueOf(++attempts));
            questionLoadTask.clickListener.welcomeScreen.startDynamicTest(true);
        }
    }
}
