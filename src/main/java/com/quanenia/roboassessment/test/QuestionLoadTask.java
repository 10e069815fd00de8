/*
 * Submits a stored dynamic-test attempt from a background thread. doInBackground calls
 * saveTestResults, which scores the attempt, writes the result and returns every unsynced attempt
 * for the assignment. onPostExecute then marks each attempt submitted, stamps its completion time
 * and uploads it with its question list. Single-page attempts go to the OMR sender with
 * AnswerUploadCallback, and the others go to the normal sender with AnswerUploadFallbackCallback.
 * Each successful reply restarts the flow through startDynamicTest.
 */
package com.quanenia.roboassessment.test;

import android.os.AsyncTask;

import data.ApiManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.model.TestDetail;

import app.ui.ApiEndpoint;

class QuestionLoadTask extends AsyncTask<Void, Void, ArrayList<TestDetail>> {
    final TestStartClickListener clickListener;

    QuestionLoadTask(TestStartClickListener listener) {
        super();
        clickListener = listener;
    }

    @Override
    protected ArrayList<TestDetail> doInBackground(Void... params) {

        // The single-page flag is passed as isOnlyTestDetail, so single-page attempts are written
        // with a zero score and zero counts instead of being marked question by question.
        return clickListener.welcomeScreen.saveTestResults(clickListener.startedDeviceId, clickListener.lapsedTime,
                clickListener.welcomeScreen.isShowOmrSinglePage);
    }

    @Override
    protected void onPostExecute(ArrayList<TestDetail> result) {
        super.onPostExecute(result);
        // Every unsynced attempt is sent, not only the one just finished, and each upload has its
        // own callback.
        for (TestDetail obj : result) {
            obj.getIndividualVO().setTestSubmitted(true);
            SimpleDateFormat currentDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            obj.getIndividualVO().setCompletedDate(currentDateFormat.format(new Date()));
            if (obj.getIndividualVO().getShowQuestionInSinglePage()) {
                ApiManager.getInstance(clickListener.welcomeScreen.getBaseContext()).getService().sendOmrDynamicTestDetails(obj.getIndividualVO(), obj.getQuestionList(), ApiEndpoint.USER_SEND_DYNAMIC_TEST_DETAILS, new AnswerUploadCallback(this));
            } else {
                ApiManager.getInstance(clickListener.welcomeScreen.getBaseContext()).getService().sendDynamicTestDetails(obj.getIndividualVO(), obj.getQuestionList(), ApiEndpoint.USER_SEND_DYNAMIC_TEST_DETAILS, new AnswerUploadFallbackCallback(this));

            }
        }
    }
}
