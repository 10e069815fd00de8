/*
 * Shows the score report for a finished test and lets the user open its solutions. onCreate picks
 * one of two flows from the saved test-type preference. For NORMAL tests, the numbers come from
 * intent extras, the tiles animate in and a background upload starts. For other types, the stored
 * attempt is read off the main thread and uploaded, a status event is posted, and the server's
 * result is fetched and rendered. With no network, the error layout is shown instead. The String,
 * int and Boolean fields filled from extras in onCreate are forwarded when the view-solution
 * button opens a solution screen. bindViews must run before the styling and listener setup,
 * because those read the fields it sets.
 */
package com.quanenia.roboassessment.dynamicTest;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.quanenia.intentservices.MTDataSyncService;
import com.quanenia.roboassessment.test.DynamicTestDisplayActivity;
import com.quanenia.roboassessment.test.TestDisplayActivity;

import app.api.Job;
import app.api.JobListener;
import app.format.PercentValueFormatter;
import app.model.StudentTestAttempt;
import app.model.TestAssignment;
import app.model.TestDetail;
import app.response.DynamicTestResponse;
import app.ui.ApiEndpoint;
import app.ui.AppUtils;
import app.ui.PrefsUtils;
import app.ui.TestType;
import app.ui.TypefaceCache;
import app.ui.UserPlan;

import data.ApiManager;
import data.ProductRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lorritra.OpenSansTextView;

import org.json.JSONException;
import org.json.JSONObject;

import res.AnimRes;
import res.ColorRes;
import res.DimenRes;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;

import callback.ClickListener;

/**
 * Acts as the click handler for its three buttons. It is also the ClickListener passed to the
 * no-internet dialog in onCreate, where confirming runs the empty onConfirm below.
 */
public class DynamicReportActivity extends AppCompatActivity implements View.OnClickListener, ClickListener {

    /**
     * reportLayout and errorLayout are used as alternatives: onCreate and showTestResult always
     * show one and hide the other together.
     */
    RelativeLayout headerLayout, reportLayout, errorLayout;
    LinearLayout buttonContainer, legendContainer, chartContainer;
    ScrollView contentScroll;

    /**
     * All of these are bound in bindViews. Some receive result numbers, and others only get a
     * glyph in applyStyles or a typeface in applyFont. The wrong-answer count is written to
     * wrongAnswerCount, while wrongAnswerValue only carries a glyph.
     */
    TextView headerText, summaryTitle, questionsLabel, questionsValue, attemptsLabel, attemptsValue, skippedLabel, skippedValue, timeLabel, timeValue,
            marksLabel, marksValue, wrongAnswerLabel, rightAnswerLabel, wrongAnswerValue, rightAnswerValue, skippedCount, wrongAnswerCount, skippedHeading, timeHeading, statusLabel, statusValue, percentLabel, percentValue, scoreLabel, scoreValue, rankLabel,
            rankValue, accuracyLabel, rightLabel, wrongLabel;
    PieChart scorePieChart;
    Button closeButton, viewSolutionButton, retryButton;

    /**
     * Copied from intent extras in onCreate and passed on unchanged to the solution screens. These
     * stay null when the intent has no extras. solutionStatus also takes part in enabling the
     * view-solution button in populateFromExtras.
     */
    String testTypeCode, solutionStatus, questionPaperCode, testCode, productContentCode, testDisplayName;
    /**
     * Bundle.getInt yields 0 when the "Duration" key is missing.
     */
    int duration;
    /**
     * Read from preferences in onCreate, defaulting to NORMAL. It decides both the flow onCreate
     * takes and which screen the solution button opens.
     */
    String testType;
    Boolean isAvSolution, isTextSolution;

    /**
     * Applied by index to the two pie slices built in setChartData: the first colour to the
     * obtained marks, the second to the remaining marks.
     */
    public static final int[] chartColors = {ColorTemplate.rgb("#23c872"), ColorTemplate.rgb("#a9c6d7")};

    /**
     * Empty on purpose for this activity's own use: the no-internet dialog in onCreate passes this
     * activity as its listener, so confirming it runs no code here and the report stays open.
     */
    @Override
    public void onConfirm(Object entity) {

    }

    @Override
    public void onClick(View view) {
        if (view == closeButton) {
            finish();

        } else if (view == viewSolutionButton) {
            // Dynamic tests first check the permission stored locally for the assignment, and only
            // ask the server when that check is false.
            if (testType.equalsIgnoreCase(TestType.DYNAMICTEST.toString())) {
                // This local int holds the assignment id and hides the String field of the same
                // name inside this branch. The String field is what gets forwarded elsewhere.
                int solutionStatus = getIntent().getExtras().getInt("onlineAssignmentId");
                // Reads the "viewsolution" permission for this assignment from the same assignment
                // table that fetchSolutionAccess writes its flags to.
                boolean solution = ProductRepository.getInstance(this).getTable(getResources().getString(StringRes.assignment_table)).getTestPermission(solutionStatus, "viewsolution");
                if (solution) {
                    // The empty message is never shown, because openSolutionOrShowError only uses
                    // it when the flag is false.
                    openSolutionOrShowError(true, "");

                } else {
                    // Ask the server whether the solution may be viewed
                    fetchSolutionAccess(solutionStatus);
                }
            } else {
                // Other test types open TestDisplayActivity with isTest false, using the fields
                // from onCreate. finish() then removes the report from the back stack.
                Intent it = new Intent(this, TestDisplayActivity.class);
                it.putExtra("isRandom", getIntent().getExtras().getBoolean("isRandom"));
                it.putExtra("isTest", false);
                it.putExtra("QuestionCode", questionPaperCode);
                it.putExtra("TestCode", testCode);
                it.putExtra("testTypeCode", testTypeCode);
                it.putExtra("solutionStatus", solutionStatus);
                it.putExtra("Duration", duration);
                it.putExtra("ProductContentCode", productContentCode);
                it.putExtra("isAvSolution", isAvSolution);
                it.putExtra("isTextSolution", isTextSolution);
                it.putExtra("testDisplayName", testDisplayName);
                startActivity(it);
                finish();
            }
        } else if (view == retryButton) {
            // Without a network, this opens the system Wi‑Fi settings and keeps the report open.
            // With a network, it just closes the screen. showTestResult relabels this button
            // "Close" for status 202, and this same branch then runs.
            if (!AppUtils.isNetworkConnected(this)) {
                startActivity(new Intent("android.settings.WIFI_SETTINGS"));
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The default NORMAL is used when the preference was never written, which sends onCreate
        // down the extras-only flow.
        testType = PrefsUtils.getString2("pref_key_test_type", TestType.NORMAL.toString(), this);

        if (AppUtils.isPortraitModeEnabled(this)) {
            setContentView(LayoutRes.activity_dynamic_report_portrait);
        } else {
            setContentView(LayoutRes.activity_dynamic_report);
        }

        // Must come first: applyStyles, applyFont and setClickListeners all dereference the view
        // fields that this call assigns.
        bindViews();
        applyStyles();
        applyFont();
        configureWindow();
        setClickListeners();

        // When the intent has no extras, every copied field keeps its default (null, 0 or null
        // Boolean).
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            testTypeCode = extras.getString("testTypeCode");
            testCode = extras.getString("testCode");
            solutionStatus = extras.getString("solutionStatus");
            questionPaperCode = extras.getString("QuestionPaperCode");
            duration = extras.getInt("Duration");
            productContentCode = extras.getString("ProductContentCode");
            isAvSolution = extras.getBoolean("isAvSolution");
            isTextSolution = extras.getBoolean("isTextSolution");
            testDisplayName = extras.getString("testDisplayName");
        }
        // The NORMAL flow renders entirely from extras, so the report is visible even offline. The
        // network only matters for the background upload, and when offline a dialog reports it.
        if (testType.equalsIgnoreCase(TestType.NORMAL.toString())) {
            reportLayout.setVisibility(View.VISIBLE);
            populateFromExtras();
            startEntryAnimations();
            if (AppUtils.isNetworkConnected(this)) {
                syncTestData();
            } else {
                AppUtils.showOneButtonDialog(headerText, DynamicReportActivity.this, "Internet", getString(StringRes.no_internet_message), DynamicReportActivity.this);
            }
        } else if (AppUtils.isNetworkConnected(this)) {
            AppUtils.showProgressDialog(getResources().getString(StringRes.progress_message), DynamicReportActivity.this);
            int onlineAssignmentId = getIntent().getExtras().getInt("onlineAssignmentId");
            String testStartedDeviceID = getIntent().getExtras().getString("testStartedDeviceID");
            submitDynamicTest(onlineAssignmentId, testStartedDeviceID);
        } else {
            // Offline for a dynamic test, nothing can be rendered, so only the error layout is
            // shown. Its retry button opens Wi‑Fi settings.
            errorLayout.setVisibility(View.VISIBLE);
            reportLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Chains the server calls for a dynamic attempt: local read, upload, mark synced, status
     * event, then result fetch. Each step starts from the success callback of the one before.
     * Every failure branch dismisses the progress dialog that onCreate showed.
     */
    private void submitDynamicTest(final int assignmentId, final String deviceId) {

        AsyncTask<Void, Void, TestDetail> asyncTask = new AsyncTask<Void, Void, TestDetail>() {

            @Override
            protected TestDetail doInBackground(Void... voids) {
                // Runs on the AsyncTask worker thread so the database read stays off the main
                // thread. onPostExecute then receives the result back on the main thread.
                return ProductRepository.getInstance(getBaseContext()).getTable(getResources().getString(StringRes.dynamic_test_table)).getIndividualTestForSync(assignmentId, deviceId);
            }

            @Override
            protected void onPostExecute(TestDetail testDetailList) {
                super.onPostExecute(testDetailList);
                // The first opening uploaded the attempt and marked it synced, so when the screen
                // opens again nothing is left to send: only its result is fetched.
                if (testDetailList.getIndividualVO() == null) {
                    // The paper id here comes from this screen's intent. After a fresh upload, it
                    // comes instead from the server's attempt object.
                    fetchTestResult(assignmentId, getIntent().getExtras().getString("testStartedPaperID"));
                    return;
                }
                // Uploads the attempt header and its question list together. The server's reply
                // arrives in onJobFinished as a DynamicTestResponse.
                ApiManager.getInstance(getBaseContext()).getRequestSender()
                        .sendDynamicTestDetails(testDetailList.getIndividualVO(), testDetailList.getQuestionList(), ApiEndpoint.USER_SEND_DYNAMIC_TEST_DETAILS, new JobListener() {

                            // In this listener onJobFailed is the failure path. It dismisses
                            // progress, shows the job message or the default message, and closes the
                            // screen.
                            @Override
                            public void onJobFailed(Job job) {

                                // A toast appears only for a non-empty message. The dialog below
                                // falls back to the default error text when the message is empty.
                                if (job != null && job.getMessage() != null && !job.getMessage().equals("")) {
                                    AppUtils.showToast(DynamicReportActivity.this, job.getMessage(), 0, Gravity.CENTER);
                                }
                                AppUtils.dismissProgressDialog();
                                AppUtils.showOneButtonDialog(new View(DynamicReportActivity.this), DynamicReportActivity.this, "Alert", TextUtils.isEmpty(job.getMessage()) ? getResources().getString(StringRes.default_error_message) : job.getMessage(), new ClickListener() {
                                    @Override
                                    public void onConfirm(Object entity) {
                                        finish();
                                    }
                                });
                                finish();
                            }

                            @Override
                            public void onJobFinished(Job job) {
                                DynamicTestResponse dynamicTestResponse = ((DynamicTestResponse) job);
                                final StudentTestAttempt testAttempt = dynamicTestResponse.getDynamicTestIndividualVo();
                                try {
                                    // The response message is parsed as JSON. A "Success" key that
                                    // is absent or JSON null counts as failure, and the attempt is
                                    // not marked synced.
                                    JSONObject jobject = new JSONObject(dynamicTestResponse.getMessage());
                                    if (jobject.isNull("Success")) {
                                        AppUtils.dismissProgressDialog();
                                        AppUtils.showOneButtonDialog(new View(DynamicReportActivity.this), DynamicReportActivity.this, "Alert", "Some error occurred", new ClickListener() {

                                            @Override
                                            public void onConfirm(Object entity) {
                                                finish();
                                            }
                                        });
                                        finish();
                                    } else {
                                        // The attempt is marked synced before the status event is
                                        // sent. Reopening the screen therefore takes the
                                        // fetch-only path even if the event call fails.
                                        ProductRepository.getInstance(getBaseContext()).getTable(getResources().getString(StringRes.assignment_table)).markIndividualTestSynced(testAttempt);
                                        // A submitted attempt reports COMPLETED and then loads its
                                        // result. An unsubmitted one reports PARTIAL_COMPLETED and
                                        // stops there.
                                        if (testAttempt.isTestSubmitted()) {
                                            ApiManager.getInstance(getBaseContext()).getRequestSender()
                                                    .sendTestEventStatus(AppUtils.getUserCode(getBaseContext()), String.valueOf(testAttempt.getOnlineStudentAssignmentID()), "TEST", getResources().getString(StringRes.dynamic_event_type), "COMPLETED", ApiEndpoint.DYNAMIC_TEST_EVENT_STATUS, new JobListener() {

                                                                @Override
                                                                public void onJobFailed(Job job) {
                                                                    AppUtils.dismissProgressDialog();
                                                                    AppUtils.showOneButtonDialog(new View(DynamicReportActivity.this), DynamicReportActivity.this, "Alert", TextUtils.isEmpty(job.getMessage()) ? getResources().getString(StringRes.default_error_message) : job.getMessage(), new ClickListener() {
                                                                        @Override
                                                                        public void onConfirm(Object entity) {
                                                                            finish();
                                                                        }
                                                                    });
                                                                    finish();
                                                                }

                                                                @Override
                                                                public void onJobFinished(Job job) {
                                                                    // The key is built from the assignment id: id 57
                                                                    // gives "57_pref_create_new_random_seq", which is
                                                                    // set to true.
                                                                    PrefsUtils.putBoolean2(String.format("%1$s_pref_create_new_random_seq", String.valueOf(testAttempt.getOnlineStudentAssignmentID())), true, DynamicReportActivity.this.getBaseContext());
                                                                    // Records the "submitted" status locally before the
                                                                    // result request goes out.
                                                                    ProductRepository.getInstance(getBaseContext()).getTable(getResources().getString(StringRes.dynamic_test_table)).updateTestStatus("submitted", testAttempt.getOnlineStudentAssignmentID());
                                                                    // Uses the assignment and paper ids returned by the
                                                                    // server in the attempt object, not the ones from
                                                                    // this screen's intent.
                                                                    fetchTestResult(testAttempt.getOnlineStudentAssignmentID(), testAttempt.getOnlineStudentAssignmentPaperID());
                                                                }
                                                            }
                                                    );
                                        } else {
                                            // Both outcomes of the partial-completion event only
                                            // dismiss progress. No result is fetched, so
                                            // showTestResult never runs on this path.
                                            ApiManager.getInstance(getBaseContext()).getRequestSender()
                                                    .sendTestEventStatus(AppUtils.getUserCode(getBaseContext()), String.valueOf(testAttempt.getOnlineStudentAssignmentID()), "TEST", getResources().getString(StringRes.dynamic_event_type), "PARTIAL_COMPLETED", ApiEndpoint.DYNAMIC_TEST_EVENT_STATUS, new JobListener() {

                                                                @Override
                                                                public void onJobFailed(Job job) {
                                                                    AppUtils.dismissProgressDialog();
                                                                }

                                                                @Override
                                                                public void onJobFinished(Job job) {
                                                                    AppUtils.dismissProgressDialog();
                                                                }
                                                            }
                                                    );
                                        }
                                    }
                                } catch (JSONException e) {
                                    // A reply that is not valid JSON only clears progress and
                                    // logs. No dialog appears and the screen stays as it was.
                                    AppUtils.dismissProgressDialog();
                                    e.printStackTrace();
                                }
                            }
                        });

            }
        };

        // Starts the background read. Everything after it continues in onPostExecute.
        asyncTask.execute();

    }


    /**
     * Fetches the server's result of the attempt and shows it.
     */
    private void fetchTestResult(int assignmentId, String paperId) {
        // The base URL is the "pref_api_root_url" preference, falling back to the ROOT_URL
        // resource. The format string then receives the assignment id and paper id, in that order.
        ApiManager.getInstance(DynamicReportActivity.this).getRequestSender()
                .request(PrefsUtils.getString2("pref_api_root_url", getResources().getString(StringRes.ROOT_URL), DynamicReportActivity.this)
                                + String.format(getResources().getString(StringRes.test_result_url_format), String.valueOf(assignmentId), paperId),
                        ApiEndpoint.DYNAMIC_TEST_GET_TEST_RESULTS, new JobListener() {
                            @Override
                            public void onJobFailed(Job job) {
                                AppUtils.dismissProgressDialog();
                                // Unlike the upload failure, this path closes the screen only when
                                // the user confirms the dialog.
                                AppUtils.showOneButtonDialog(new View(DynamicReportActivity.this), DynamicReportActivity.this, "Alert", TextUtils.isEmpty(job.getMessage()) ? getResources().getString(StringRes.default_error_message) : job.getMessage(), new ClickListener() {
                                    @Override
                                    public void onConfirm(Object entity) {
                                        finish();
                                    }
                                });
                            }

                            @Override
                            public void onJobFinished(Job job) {
                                // The job message holds the result JSON that showTestResult parses.
                                showTestResult(job.getMessage());
                            }
                        });
    }

    /**
     * Renders the server result. Progress is dismissed first, so every exit path clears it.
     * Without a "TestResult" object nothing on screen changes. Any exception shows an error dialog
     * that closes the screen, and fields set before it stay as set until then.
     */
    private void showTestResult(String result) {
        AppUtils.dismissProgressDialog();

        try {
            JSONObject jobject = new JSONObject(result);
            // A response without a "TestResult" object, or with it null, skips all rendering.
            // Progress is already dismissed, so the screen is simply left as it was.
            if (!jobject.isNull("TestResult")) {
                jobject = jobject.getJSONObject("TestResult");
                String statusCode = jobject.getString("StatusCode");
                String message = jobject.getString("Message");
                // StatusCode is compared as a string. "202" shows the server's message in the
                // error layout, hides its header and detail views, and renames the retry button so
                // it reads as a close action.
                if (statusCode.equalsIgnoreCase("202")) {
                    errorLayout.setVisibility(View.VISIBLE);
                    reportLayout.setVisibility(View.GONE);
                    findViewById(IdRes.error_header).setVisibility(View.GONE);
                    findViewById(IdRes.error_detail).setVisibility(View.GONE);
                    OpenSansTextView tv = (OpenSansTextView) findViewById(IdRes.error_message);
                    tv.setText(message);
                    retryButton.setText("Close");
                } else {
                    errorLayout.setVisibility(View.GONE);
                    reportLayout.setVisibility(View.VISIBLE);

                    // Every value starts at "0", so a missing key parses as zero. For example,
                    // MarksObtained "18" with no TotalMarks gives setScoreChart(18, -18, 0).
                    String questions = "0", attempts = "0", skipped = "0", obtainedMarks = "0", totalMarks = "0", rightAns = "0", wrongAns = "0", timeSpend = "0";

                    if (AppUtils.jsonHasKey(jobject, "Questions")) {
                        questions = jobject.getString("Questions");
                        // Values are shown as received. Only a key present in the JSON overwrites
                        // the view's existing text.
                        questionsValue.setText(questions);
                    }
                    if (AppUtils.jsonHasKey(jobject, "Attempts")) {
                        attempts = jobject.getString("Attempts");
                        attemptsValue.setText(attempts);
                    }
                    if (AppUtils.jsonHasKey(jobject, "Skipped")) {
                        skipped = jobject.getString("Skipped");
                        skippedValue.setText(skipped);
                    }
                    if (AppUtils.jsonHasKey(jobject, "MarksObtained")) {
                        obtainedMarks = jobject.getString("MarksObtained");
                    }
                    if (AppUtils.jsonHasKey(jobject, "TotalMarks")) {
                        totalMarks = jobject.getString("TotalMarks");
                    }
                    // Runs after questions, attempts and skipped are already on screen. A
                    // non-numeric marks string throws here and reaches the catch below, which
                    // leaves those three views set.
                    setScoreChart(Float.parseFloat(obtainedMarks), Float.parseFloat(totalMarks) - Float.parseFloat(obtainedMarks), Float.parseFloat(totalMarks));
                    if (AppUtils.jsonHasKey(jobject, "RightAnswer")) {
                        rightAns = jobject.getString("RightAnswer");
                        rightAnswerValue.setText(rightAns);
                    }
                    if (AppUtils.jsonHasKey(jobject, "WrongAnswer")) {
                        wrongAns = jobject.getString("WrongAnswer");
                        // The wrong-answer count goes into wrongAnswerCount. wrongAnswerValue only
                        // holds the glyph from applyStyles.
                        wrongAnswerCount.setText(wrongAns);
                    }
                    if (AppUtils.jsonHasKey(jobject, "TimeSpent")) {
                        timeSpend = jobject.getString("TimeSpent");
                        // The server's TimeSpent is displayed verbatim, while populateFromExtras
                        // formats seconds as hh:mm:ss.
                        timeValue.setText(timeSpend);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showOneButtonDialog(new View(DynamicReportActivity.this), DynamicReportActivity.this, "Alert", getResources().getString(StringRes.default_error_message), new ClickListener() {
                @Override
                public void onConfirm(Object entity) {
                    finish();
                }
            });
        }
    }

    private void populateFromExtras() {
        // Each extra is expected as a String. The marks and time_spend values must be numeric
        // strings, because they are parsed directly.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            questionsValue.setText(extras.getString("no_of_question"));
            attemptsValue.setText(extras.getString("no_of_attempts"));
            skippedValue.setText(extras.getString("skipped"));

            // Called with obtained, total minus obtained, and total. For example, obtained "18"
            // and total "25" give slices of 18 and 7 and the centre text "Marks\n18/25".
            setScoreChart(Float.parseFloat(extras.getString("obtained_marks")), Float.parseFloat(extras.getString("total_marks")) - Float.parseFloat(extras.getString("obtained_marks")), Float.parseFloat(extras.getString("total_marks")));

            rightAnswerValue.setText(extras.getString("right_ans_count"));
            wrongAnswerCount.setText(extras.getString("wrong_ans_count"));

            // time_spend is in seconds. 3725 gives 1 hour, (3725 % 3600) / 60 = 2 minutes and 3725
            // % 60 = 5 seconds, shown as "01:02:05".
            long timeSpend = Long.parseLong(extras.getString("time_spend"));
            long hours = timeSpend / 3600;
            long minutes = (timeSpend % 3600) / 60;
            long seconds = timeSpend % 60;
            timeValue.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));

            // onCreate only calls this from its NORMAL branch, so this check holds on every shown
            // call.
            if (testType.equalsIgnoreCase(TestType.NORMAL.toString())) {
                // The unlock flag is stored per user and product under
                // "<userCode>_<productCode>_unlock_content". When it is true, the button keeps
                // whatever enabled state the layout gave it.
                Boolean unLockedContentFlag = PrefsUtils.getBoolean2(String.format("%1$s_%2$s_unlock_content", AppUtils.getUserCode(DynamicReportActivity.this), AppUtils.getProductCode(DynamicReportActivity.this)), false, this);
                if (!unLockedContentFlag) {
                    // Enabled when the test type code is "02", the solution status is "R", or the
                    // subscription is either premium plan. Otherwise it is disabled.
                    if (testTypeCode.equalsIgnoreCase("02") || (solutionStatus != null && solutionStatus.equalsIgnoreCase("R")) || AppUtils.getSubscriptionType(DynamicReportActivity.this).equalsIgnoreCase(UserPlan.PRIMIUMPLUS.toString()) || AppUtils.getSubscriptionType(DynamicReportActivity.this).equalsIgnoreCase(UserPlan.PRIMIUM.toString())) {
                        viewSolutionButton.setEnabled(true);
                    } else {
                        viewSolutionButton.setEnabled(false);
                    }
                }
            }
        }
    }

    /**
     * Asks the server for an assignment's view permissions. Only keys present in the response are
     * copied, so absent ones keep the model's defaults. onJobFailed is empty, so a failed request
     * shows nothing and the button simply does nothing visible.
     */
    private void fetchSolutionAccess(final int assignmentId) {
        ApiManager.getInstance(this).getRequestSender()
                .requestReportInfo(AppUtils.getUserCode(this), "" + assignmentId, ApiEndpoint.DYNAMIC_TEST_REPORT_INFO, new JobListener() {
                    @Override
                    public void onJobFailed(Job job) {

                    }

                    @Override
                    public void onJobFinished(Job job) {
                        // The job message holds the permission JSON. The fresh model starts from
                        // its own defaults, and only the id is set before copying.
                        String result = job.getMessage();
                        TestAssignment testAssignment = new TestAssignment();
                        testAssignment.setOnlineStudentAssignmentID(assignmentId);
                        try {
                            JSONObject resultobj = new JSONObject(result);

                            if (resultobj.has("IsViewSolution")) {
                                testAssignment.setIsViewSolution(resultobj.getBoolean("IsViewSolution"));
                            }
                            if (resultobj.has("ViewSolution")) {
                                testAssignment.setViewSolution(resultobj.getString("ViewSolution"));
                            }
                            if (resultobj.has("IsViewReport")) {
                                testAssignment.setIsViewReport(resultobj.getBoolean("IsViewReport"));
                            }

                            if (resultobj.has("ViewReport")) {
                                testAssignment.setViewReport(resultobj.getString("ViewReport"));
                            }
                            if (resultobj.has("IsViewDiagnostic")) {
                                testAssignment.setIsViewDiagnostic(resultobj.getBoolean("IsViewDiagnostic"));
                            }
                            if (resultobj.has("ViewDiagnostic")) {
                                testAssignment.setViewDiagnostic(resultobj.getString("ViewDiagnostic"));
                            }
                            if (resultobj.has("IsEmailDiagnostic")) {
                                testAssignment.setIsViewEmail(resultobj.getBoolean("IsEmailDiagnostic"));
                            }
                            if (resultobj.has("EmailDiagnostic")) {
                                testAssignment.setViewEmail(resultobj.getString("EmailDiagnostic"));
                            }
                            if (resultobj.has("IsDownloadDiagnostic")) {
                                testAssignment.setIsViewDownload(resultobj.getBoolean("IsDownloadDiagnostic"));
                            }
                            if (resultobj.has("DownloadDiagnostic")) {
                                testAssignment.setViewDownload(resultobj.getString("DownloadDiagnostic"));
                            }

                            // Saves the flags to the assignment table, the same table onClick
                            // reads with getTestPermission before calling the server.
                            ProductRepository.getInstance(DynamicReportActivity.this).getTable(getResources().getString(StringRes.assignment_table)).updateTestViewFlags(testAssignment);

                            boolean isViewSolution = testAssignment.isViewSolution();
                            String viewSolution = testAssignment.getViewSolution();
                            // When viewing is not allowed, the server's ViewSolution text becomes
                            // the message shown to the user.
                            openSolutionOrShowError(isViewSolution, viewSolution);

                        } catch (JSONException e) {
                            // A malformed reply is only logged, so tapping the button shows
                            // nothing in that case.
                            e.printStackTrace();
                        }

                    }
                });
    }

    private void openSolutionOrShowError(boolean isViewSolution, String viewSolution) {
        // An allowed view opens DynamicTestDisplayActivity and closes this screen. A refused one
        // shows a toast and leaves the report open.
        if (isViewSolution) {
            Intent it = new Intent(this, DynamicTestDisplayActivity.class);

            // These four extras are read straight from this screen's intent, so reaching this path
            // expects the intent to carry extras.
            it.putExtra("AppliedTemplate", getIntent().getExtras().getBoolean("AppliedTemplate"));
            it.putExtra("testStartedDeviceID", getIntent().getExtras().getString("testStartedDeviceID"));
            it.putExtra("testStartedPaperID", getIntent().getExtras().getString("testStartedPaperID"));
            it.putExtra("onlineAssignmentId", getIntent().getExtras().getInt("onlineAssignmentId"));

            it.putExtra("isRandom", getIntent().getExtras().getBoolean("isRandom"));
            it.putExtra("isTest", false);
            it.putExtra("QuestionCode", questionPaperCode);
            it.putExtra("TestCode", testCode);
            it.putExtra("testTypeCode", testTypeCode);
            it.putExtra("solutionStatus", solutionStatus);
            it.putExtra("Duration", duration);
            it.putExtra("ProductContentCode", productContentCode);
            it.putExtra("isAvSolution", isAvSolution);
            it.putExtra("isTextSolution", isTextSolution);
            it.putExtra("testDisplayName", testDisplayName);
            startActivity(it);
            finish();
        } else {
            // An empty or null server message falls back to the stored unavailability text.
            if (TextUtils.isEmpty(viewSolution)) {
                AppUtils.showToast(DynamicReportActivity.this, getResources().getString(StringRes.solution_unavailable_message), Toast.LENGTH_LONG, Gravity.CENTER);
            } else {
                AppUtils.showToast(DynamicReportActivity.this, viewSolution, Toast.LENGTH_LONG, Gravity.CENTER);
            }
        }
    }

    private void applyStyles() {
        // Each call passes a view, a glyph string, a colour, 0 and a dimension size to
        // AppUtils.setupTextView. Label and value views here display icons rather than result
        // numbers.
        AppUtils.setupTextView(this, statusLabel, "\u0182", Color.parseColor("#a9c7d8"), 0, getResources().getDimension(DimenRes.status_icon_size));
        AppUtils.setupTextView(this, statusValue, "\u0186", Color.parseColor("#aad297"), 0, getResources().getDimension(DimenRes.status_icon_size));
        AppUtils.setupTextView(this, percentLabel, "\u0185", Color.parseColor("#afb0b0"), 0, getResources().getDimension(DimenRes.status_icon_size));
        AppUtils.setupTextView(this, percentValue, "\u0189", Color.parseColor("#f5cc6e"), 0, getResources().getDimension(DimenRes.status_icon_size));
        AppUtils.setupTextView(this, rightAnswerLabel, "\u0137", Color.parseColor("#23c872"), 0, getResources().getDimension(DimenRes.status_icon_size));
        AppUtils.setupTextView(this, wrongAnswerValue, "\u0138", Color.parseColor("#ed4a4a"), 0, getResources().getDimension(DimenRes.status_icon_size));
        // scoreLabel and rankLabel receive the same glyph string and colour resource.
        AppUtils.setupTextView(this, scoreLabel, "p", getResources().getColor(ColorRes.report_icon_color), 0, getResources().getDimension(DimenRes.score_icon_size)
        );
        AppUtils.setupTextView(this, scoreValue, "\u0169", getResources().getColor(ColorRes.score_icon_color), 0, getResources().getDimension(DimenRes.score_icon_size)
        );
        AppUtils.setupTextView(this, rankLabel, "p", getResources().getColor(ColorRes.report_icon_color), 0, getResources().getDimension(DimenRes.score_icon_size)
        );
        AppUtils.setupTextView(this, rankValue, "\u0154", getResources().getColor(ColorRes.report_icon_color), 0, getResources().getDimension(DimenRes.score_icon_size)
        );
        AppUtils.setupTextView(this, accuracyLabel, "D", getResources().getColor(ColorRes.report_icon_color), 0, getResources().getDimension(DimenRes.score_icon_size)
        );
        AppUtils.applyTypeface(this, retryButton, getString(StringRes.report_font));

        // Gives the retry button a rounded background with separate stroke and fill colour
        // resources for each of its two colour pairs.
        AppUtils.setPressableRoundedBackground(DynamicReportActivity.this, retryButton, 2, ColorRes.retry_button_stroke, ColorRes.retry_button_fill, ColorRes.retry_button_stroke, ColorRes.retry_button_fill, 5);

    }

    private void bindViews() {
        headerText = findViewById(IdRes.header_text);
        // The greeting resource is a format string that receives the user's first name.
        headerText.setText(String.format(getResources().getString(StringRes.report_greeting), AppUtils.getUserFirstName(this)));
        summaryTitle = findViewById(IdRes.summary_title);
        questionsLabel = findViewById(IdRes.questions_label);
        questionsValue = findViewById(IdRes.questions_value);
        attemptsLabel = findViewById(IdRes.attempts_label);
        attemptsValue = findViewById(IdRes.attempts_value);
        skippedLabel = findViewById(IdRes.skipped_label);
        skippedValue = findViewById(IdRes.skipped_value);
        timeLabel = findViewById(IdRes.time_label);
        timeValue = findViewById(IdRes.time_value);
        marksLabel = findViewById(IdRes.marks_label);
        marksValue = findViewById(IdRes.marks_value);
        rightLabel = findViewById(IdRes.right_label);
        wrongLabel = findViewById(IdRes.wrong_label);
        skippedHeading = findViewById(IdRes.skipped_heading);
        timeHeading = findViewById(IdRes.time_heading);
        statusLabel = findViewById(IdRes.status_label);
        statusValue = findViewById(IdRes.status_value);
        percentLabel = findViewById(IdRes.percent_label);
        percentValue = findViewById(IdRes.percent_value);
        scoreLabel = findViewById(IdRes.score_label);
        scoreValue = findViewById(IdRes.score_value);
        rankLabel = findViewById(IdRes.rank_label);
        rankValue = findViewById(IdRes.rank_value);
        accuracyLabel = findViewById(IdRes.accuracy_label);
        closeButton = findViewById(IdRes.close_button);
        viewSolutionButton = findViewById(IdRes.view_solution_button);
        scorePieChart = findViewById(IdRes.score_pie_chart);
        contentScroll = findViewById(IdRes.content_scroll);
        headerLayout = findViewById(IdRes.header_layout);
        buttonContainer = findViewById(IdRes.button_container);
        legendContainer = findViewById(IdRes.legend_container);
        chartContainer = findViewById(IdRes.chart_container);
        rightAnswerLabel = findViewById(IdRes.right_answer_label);
        rightAnswerValue = findViewById(IdRes.right_answer_value);
        wrongAnswerLabel = findViewById(IdRes.wrong_answer_label);
        wrongAnswerValue = findViewById(IdRes.wrong_answer_value);
        wrongAnswerCount = findViewById(IdRes.wrong_answer_count);
        skippedCount = findViewById(IdRes.skipped_count);
        retryButton = findViewById(IdRes.retry_button);
        reportLayout = findViewById(IdRes.report_layout);
        // Every view that any other method touches is assigned here, so these ids must exist in
        // both the portrait and the landscape layouts.
        errorLayout = findViewById(IdRes.error_layout);
    }

    /**
     * The header tile always starts at 400 ms. The five other tiles each take one value from the
     * shuffled list, so every delay is used exactly once, for example score 1000, percent 400,
     * time 1200, rank 750 and status 900.
     */
    private void startEntryAnimations() {
        // Shuffled start offsets so the tiles appear in a random order
        List<Integer> delays = new ArrayList<>(5);
        delays.add(400);
        delays.add(750);
        delays.add(900);
        delays.add(1000);
        delays.add(1200);
        Collections.shuffle(delays);

        Animation headerAnim = AnimationUtils.loadAnimation(this, AnimRes.report_tile_enter);
        headerAnim.setStartOffset(400);
        findViewById(IdRes.header_tile).startAnimation(headerAnim);

        Animation scoreAnim = AnimationUtils.loadAnimation(this, AnimRes.report_tile_enter);
        scoreAnim.setStartOffset(delays.get(0));
        findViewById(IdRes.score_tile).startAnimation(scoreAnim);

        Animation percentAnim = AnimationUtils.loadAnimation(this, AnimRes.report_tile_enter);
        percentAnim.setStartOffset(delays.get(1));
        findViewById(IdRes.percent_tile).startAnimation(percentAnim);

        Animation timeAnim = AnimationUtils.loadAnimation(this, AnimRes.report_tile_enter);
        timeAnim.setStartOffset(delays.get(2));
        findViewById(IdRes.time_tile).startAnimation(timeAnim);

        Animation rankAnim = AnimationUtils.loadAnimation(this, AnimRes.report_tile_enter);
        rankAnim.setStartOffset(delays.get(3));
        findViewById(IdRes.rank_tile).startAnimation(rankAnim);

        Animation statusAnim = AnimationUtils.loadAnimation(this, AnimRes.report_tile_enter);
        statusAnim.setStartOffset(delays.get(4));
        findViewById(IdRes.status_tile).startAnimation(statusAnim);
    }

    private void configureWindow() {
        // Mobile devices, and the portrait setting, lock to sensor portrait. Everything else locks
        // to sensor landscape.
        if (AppUtils.isMobileUserAgent(this) || AppUtils.isPortraitModeEnabled(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        Window window = getWindow();

        // Clearing translucency and asking the window to draw system bar backgrounds is what lets
        // setStatusBarColor take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(ColorRes.status_bar_color));
    }

    // Drops a zero fraction, otherwise rounds to two decimals
    private String formatNumber(String value) {
        // Input without a dot is returned unchanged. "18.0" has a zero fraction, so everything
        // from the dot is removed, giving "18". "18.5" is formatted with two decimals, giving
        // "18.50". Callers pass String.valueOf(float), whose output for ordinary values contains a
        // dot.
        String resulValue = value;
        if (value.contains(".")) {
            if ((Float.parseFloat(value) % 1) == 0) {
                int index = resulValue.indexOf('.');
                resulValue = resulValue.replace(resulValue.substring(index, resulValue.length()), "");
            } else {
                resulValue = String.format("%.2f", Float.parseFloat(value));
            }
        }
        return resulValue;
    }

    private void layoutChart() {
        // Uses 65% of the display height: a 1920-pixel display gives 1248, which becomes a bottom
        // margin of -1248 on the chart.
        int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        int height = (int) (screenHeight * 0.65);
        RelativeLayout.LayoutParams pieLayout = (RelativeLayout.LayoutParams) scorePieChart.getLayoutParams();
        pieLayout.setMargins(0, 0, 0, -height);
        scorePieChart.setLayoutParams(pieLayout);
    }

    /**
     * Called once per render from populateFromExtras or showTestResult. It configures the chart,
     * sets its data and writes the centre text, so calling it again fully redraws it.
     */
    private void setScoreChart(float correctScore, float wrongScore, float totalScore) {
        Typeface tf = TypefaceCache.loadTypeface(this, getString(StringRes.report_font));

        scorePieChart.setBackgroundColor(Color.TRANSPARENT);
        layoutChart();
        scorePieChart.setUsePercentValues(true);
        scorePieChart.getDescription().setEnabled(false);

        scorePieChart.setDrawHoleEnabled(true);
        scorePieChart.setHoleColor(Color.WHITE);
        scorePieChart.setTransparentCircleColor(Color.WHITE);
        scorePieChart.setTransparentCircleAlpha(110);

        // The hole takes 78% of the radius, so the slices show as a thin ring around the centre
        // text.
        scorePieChart.setHoleRadius(78f);
        scorePieChart.setTransparentCircleRadius(41f);

        scorePieChart.setDrawCenterText(true);
        scorePieChart.setRotationEnabled(false);
        scorePieChart.setHighlightPerTapEnabled(true);
        // A 180-degree maximum angle with a 180-degree rotation draws the slices as a semicircle
        // that starts from the left side.
        scorePieChart.setMaxAngle(180f); // HALF CHART
        scorePieChart.setRotationAngle(180f);
        scorePieChart.setCenterTextOffset(0f, -20f);

        setChartData(correctScore, wrongScore);

        // Animating both axes makes the slices sweep open and grow at the same time over 1400 ms.
        scorePieChart.animateX(1400, Easing.EasingOption.EaseInOutExpo);
        scorePieChart.animateY(1400, Easing.EasingOption.EaseInOutExpo);

        Legend l = scorePieChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setXEntrySpace(7);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);
        // The legend is configured but then disabled, so the centre text alone labels the chart.
        l.setEnabled(false);

        // For example, correct 18 and total 25 give "Marks\n18/25", because formatNumber removes
        // the ".0" that String.valueOf adds.
        String finalScore = "Marks\n" + formatNumber(String.valueOf(correctScore)) + "/" + formatNumber(String.valueOf(totalScore));
        scorePieChart.setCenterTextTypeface(tf);
        scorePieChart.setCenterText(finalScore);
        scorePieChart.setCenterTextSize(25);
    }

    private void setChartData(float correctScore, float wrongScore) {
        Typeface tf = TypefaceCache.loadTypeface(this, getString(StringRes.report_font));
        ArrayList<PieEntry> yVals = new ArrayList<>();

        // The entry order has to match chartColors: obtained marks first, remaining marks second.
        yVals.add(new PieEntry(correctScore, ""));
        yVals.add(new PieEntry(wrongScore, ""));

        PieDataSet dataSet = new PieDataSet(yVals, "");
        dataSet.setSliceSpace(1);
        dataSet.setSelectionShift(3f);
        dataSet.setColors(chartColors);


        PieData data = new PieData(dataSet);
        // Percent mode is on in setScoreChart, so the formatter receives percentages. For 18 and
        // 7, the slices are 72% and 28%.
        data.setValueFormatter(new PercentValueFormatter());
        data.setValueTextSize(11f);
        // Slice value text is drawn in a transparent colour, so the percentages are computed but
        // never visible.
        data.setValueTextColor(Color.TRANSPARENT);
        data.setValueTypeface(tf);
        scorePieChart.setData(data);
        // invalidate forces a redraw, so data set on a second render replaces the first chart at
        // once.
        scorePieChart.invalidate();
    }

    private void setClickListeners() {
        closeButton.setOnClickListener(this);
        viewSolutionButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
    }

    private void syncTestData() {
        // The upload starts only with a network and a non-empty user code. testCode is whatever
        // onCreate copied from the extras.
        if (AppUtils.isNetworkConnected(this) && !AppUtils.getUserCode(this).isEmpty()) {
            MTDataSyncService.startTestUpload(this, testCode, AppUtils.getProductCode(this), AppUtils.getUserCode(this));
        }
    }

    private void applyFont() {
        // Labels and values use the report font, while the two action buttons use the separate
        // button font.
        AppUtils.applyTypeface(this, summaryTitle, getString(StringRes.report_font));
        AppUtils.applyTypeface(this, questionsLabel, getString(StringRes.report_font));
        AppUtils.applyTypeface(this, questionsValue, getString(StringRes.report_font));
        AppUtils.applyTypeface(this, attemptsLabel, getString(StringRes.report_font));
        AppUtils.applyTypeface(this, attemptsValue, getString(StringRes.report_font));
        AppUtils.applyTypeface(this, skippedLabel, getString(StringRes.report_font));
        AppUtils.applyTypeface(this, skippedValue, getString(StringRes.report_font));
        AppUtils.applyTypeface(this, timeLabel, getString(StringRes.report_font));
        AppUtils.applyTypeface(this, timeValue, getString(StringRes.report_font));
        AppUtils.applyTypeface(this, marksLabel, getString(StringRes.report_font));
        AppUtils.applyTypeface(this, marksValue, getString(StringRes.report_font));
        AppUtils.applyTypeface(this, rightLabel, getString(StringRes.report_font));
        AppUtils.applyTypeface(this, wrongLabel, getString(StringRes.report_font));
        AppUtils.applyTypeface(this, skippedHeading, getString(StringRes.report_font));
        AppUtils.applyTypeface(this, timeHeading, getString(StringRes.report_font));
        AppUtils.applyTypeface(this, closeButton, getString(StringRes.button_font));
        AppUtils.applyTypeface(this, viewSolutionButton, getString(StringRes.button_font));
    }
}
