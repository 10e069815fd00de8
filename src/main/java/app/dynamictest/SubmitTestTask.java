/*
 * Submits a test's unsynced attempts. A submitting dialog is shown,
 * DynamicTestFragment.collectAnswers runs off the UI thread and scores and finishes the current
 * attempt only when forceSubmit is true, and each returned attempt is then posted from the UI
 * thread. Forced attempts are first marked submitted and forceful and dated now. Single-page
 * attempts go to the OMR endpoint with a SubmitOmrCallback, others to the regular endpoint with a
 * SubmitDynamicCallback, each given its index so the last one ends the flow. With nothing to post
 * it closes the dialog and either opens the welcome screen or marks the test submitted in the
 * shared list and refreshes it.
 */
package app.dynamictest;

import android.os.AsyncTask;

import data.ApiManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.model.TestDetail;
import app.model.TestAssignment;

import app.ui.ApiEndpoint;
import app.ui.AppUtils;

import res.StringRes;

class SubmitTestTask extends AsyncTask<Void, Void, ArrayList<TestDetail>> {
        final DynamicTestFragment fragment;
        final TestAssignment testItem;
        final boolean forceSubmit;
        final boolean openDisplay;

        SubmitTestTask(DynamicTestFragment fragment, TestAssignment testItem, boolean forceSubmit, boolean openDisplay) {
            this.fragment = fragment;
            this.testItem = testItem;
            this.forceSubmit = forceSubmit;
            this.openDisplay = openDisplay;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AppUtils.showProgressDialog(fragment.getResources().getString(StringRes.submitting_msg), fragment.getActivity());
        }

        @Override
        protected ArrayList<TestDetail> doInBackground(Void... voids) {
            // forceSubmit serves as showResult here, so scoring and the finished status happen
            // only for a forced submission.
            return fragment.collectAnswers(testItem, forceSubmit);
        }

        @Override
        protected void onPostExecute(ArrayList<TestDetail> postData) {
            super.onPostExecute(postData);
            if (postData.size() > 0) {
                // Every request is started in this loop without waiting for replies; each callback
                // knows its index, and only the last index runs the final step.
                for (int x = 0; x < postData.size(); x++) {
                    if (forceSubmit) {
                        postData.get(x).getIndividualVO().setTestSubmitted(true);
                        // The completed date uses the pattern yyyy-MM-dd HH:mm, as collectAnswers
                        // does for its completion row.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        postData.get(x).getIndividualVO().setCompletedDate(dateFormat.format(new Date()));
                        postData.get(x).getIndividualVO().setForcefulSubmit(forceSubmit);
                    }
                    // The endpoint is chosen per attempt from its own single-page flag, not from
                    // the test item.
                    if (postData.get(x).getIndividualVO().getShowQuestionInSinglePage()) {
                        ApiManager.getInstance(fragment.getActivity()).getRequestSender().sendOmrDynamicTestDetails(postData.get(x).getIndividualVO(), postData.get(x).getQuestionList(), ApiEndpoint.USER_SEND_OMR_DYNAMIC_TEST_DETAILS, new SubmitOmrCallback(this, x, postData));
                    } else {
                        ApiManager.getInstance(fragment.getActivity()).getRequestSender().sendDynamicTestDetails(postData.get(x).getIndividualVO(), postData.get(x).getQuestionList(), ApiEndpoint.USER_SEND_DYNAMIC_TEST_DETAILS, new SubmitDynamicCallback(this, x, postData));
                    }
                }
            } else {
                AppUtils.dismissProgressDialog();
                if (openDisplay) {
                    fragment.openTestWelcome(testItem);
                } else {
                    // Nothing pending and no welcome screen: every list entry with this assignment
                    // id is set to submitted and setTestList redraws the list, which needs
                    // mArrTestList to have been set.
                    for (TestAssignment test : fragment.mArrTestList) {
                        if (test.getOnlineStudentAssignmentID() == testItem.getOnlineStudentAssignmentID()) {
                            test.setTestStatus("submitted");
                        }
                    }
                    fragment.setTestList(fragment.mArrTestList);
                }
            }
        }
    }
