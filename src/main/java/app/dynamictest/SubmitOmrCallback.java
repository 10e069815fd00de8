/*
 * Counterpart of SubmitDynamicCallback for attempts posted to the OMR endpoint: it receives the
 * reply for the attempt at index in postData, hands a success to TestActionTask under
 * USER_SEND_OMR_DYNAMIC_TEST_DETAILS, and reports a failure after closing the progress dialog.
 */
package app.dynamictest;

import android.view.Gravity;
import android.widget.Toast;

import java.util.ArrayList;

import app.api.Job;
import app.api.JobListener;

import app.ui.ApiEndpoint;
import app.ui.AppUtils;

import res.StringRes;

class SubmitOmrCallback implements JobListener {
    final SubmitTestTask task;
    final int index;
    final ArrayList postData;

    SubmitOmrCallback(SubmitTestTask task, int x, ArrayList postData) {
        this.task = task;
        this.index = x;
        this.postData = postData;
    }

    @Override
    public void onJobFailed(Job error) {
        AppUtils.dismissProgressDialog();
        if (error!=null &&error.getMessage() != null && !error.getMessage().equals("")) {
            AppUtils.showToast(task.fragment.getActivity(), error.getMessage(), Toast.LENGTH_SHORT, Gravity.CENTER);
        } else {
            AppUtils.showToast(task.fragment.getActivity(), task.fragment.getResources().getString(StringRes.request_failed_msg), Toast.LENGTH_SHORT, Gravity.CENTER);
        }
    }

    @Override
    public void onJobFinished(Job job) {
        // Only the attempt at the last index gets showResult true, for example index 1 of two;
        // forceSubmit is passed on as incrementAttempt.
        if (index == postData.size() - 1) {
            task.fragment.new TestActionTask(ApiEndpoint.USER_SEND_OMR_DYNAMIC_TEST_DETAILS, task.testItem, true, task.openDisplay, task.forceSubmit).execute(job);
        } else {
            task.fragment.new TestActionTask(ApiEndpoint.USER_SEND_OMR_DYNAMIC_TEST_DETAILS, task.testItem, false, task.openDisplay, task.forceSubmit).execute(job);
        }
    }
}
