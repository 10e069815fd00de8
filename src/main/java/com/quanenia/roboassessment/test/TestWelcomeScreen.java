/*
 * Shows a test's details before it starts and decides how the test is started. For a normal test,
 * stats come from the local product database and questions are downloaded or opened locally. For a
 * dynamic test, details come from intent extras. onCreate then calls authenticateAndLoad, which
 * requests a token and passes to fetchConfiguration, where server time against the start and end
 * window decides the start button or a countdown. Downloads and submissions come back through
 * onJobFinished to ResponseTask and continue in startDynamicTest and launchTestActivity. The
 * textAttempts text acts as shared state: the next attempt number is always that text plus one.
 */
package com.quanenia.roboassessment.test;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.api.Job;
import app.api.JobListener;

import callback.ActionListener;
import callback.ClickListener;

import app.parse.CrashHandler;

import data.ApiManager;
import data.AppRepository;
import data.ProductRepository;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.model.QuestionAnswer;
import app.model.QuestionDetail;
import app.model.RunningAppInfo;
import app.model.StudentTestAttempt;
import app.model.TestDetail;
import app.model.TestItem;
import app.model.TestSummary;

import org.json.JSONException;
import org.json.JSONObject;

import app.parse.ResponseParser;

import res.BoolRes;
import res.ColorRes;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;
import res.StyleRes;

import app.response.DynamicTestResponse;
import app.response.NotificationResponse;

import android.content.pm.IPackageStatsObserver;

import app.sync.SyncParser;

import app.ui.ApiEndpoint;
import app.ui.AppUtils;
import app.ui.PrefsUtils;
import app.ui.QuestionType;
import app.ui.TestType;

/**
 * Responsible for initiating Tests and Dynamic Quizzes
 */
public class TestWelcomeScreen extends Activity implements OnClickListener, JobListener, ClickListener {
    /**
     * Set to true in onConfirm, which runs when a one-button dialog that has this activity as its
     * listener is confirmed.
     */
    Boolean killAppPopupShown = false;
    String testDisplayName;
    /**
     * Read once in onCreate from the dynamic test details table for onlineAssignmentId. In
     * fetchConfiguration it chooses between a countdown and a download prompt. In ResponseTask it
     * decides whether questions are downloaded or the attempt starts.
     */
    boolean isDownloaded;
    /**
     * Both dates are parsed in fetchConfiguration with the pattern yyyy-MM-dd'T'HH:mm:ss. A value
     * in any other form throws ParseException, and the window checks are skipped.
     */
    String endDateTime;
    String startDateTime;
    /**
     * noOfQuestions and totalMarks are later parsed as an int and a float, so they must hold
     * numbers. For normal tests, questionCode and totalMarks come from the local TestItem instead
     * of the extras.
     */
    String chapterCode, contentTypeCode, testCode, productContentCode, noOfQuestions, testCategory, questionCode, totalMarks, solutionStatus, testType, testTypeCode, timeTableId;
    /**
     * maxAttemptNum stays 0 without its extra. showTestDialog compares it with counter plus one,
     * which is at least 1, so at 0 the second dialog button is never hidden.
     */
    int testId, onlineAssignmentId, testPaperId, maxAttemptNum = 0;
    Boolean isTest, isAvSolution, isTextSolution,appliedTemplate;
    /**
     * Duration is in minutes. It is multiplied by 60 wherever seconds are needed: remaining time,
     * test time and the dynamic launch extras.
     */
    int durationMinutes;
    /**
     * Cancelled in onDestroy so the timer stops updating views after the activity is gone.
     */
    private CountDownTimer cTimer = null;
    /**
     * Server time and test start time, set by fetchConfiguration. ResponseTask reuses them after a
     * download that happens before the start time, to start the countdown.
     */
    Date todayDate, startDate;
    boolean isQuestionChanged = false;
    /**
     * isShowOmrSinglePage chooses the OMR path for downloads, submissions and the launched
     * activity. It also turns off scoring in saveTestResults when QuestionLoadTask passes it.
     */
    boolean isRandom, isShowOmrSinglePage, isShowEomr;
    /**
     * Uses the English locale so the AM/PM marker in the end-date message does not depend on the
     * device language.
     */
    final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm aa", Locale.ENGLISH);
    // Grouped Views
    TextView textTestName, textCategory, textQuestionCount, textDuration,
            textAttempts, textBestAttempt, textFirstAttempt, textLastAttempt, textInstructionsC, textLabelJ, textLabelK, textTestTitleA, textSubjectB,
            textLabelL, textViewY, textViewZ, textStatus, textFirstAttemptLabel, textLastAttemptLabel;
    Button backButton, startButton;
    TextView closeButton;
    ProgressBar progressBar;
    /**
     * Its visibility decides what a start tap does: run startTestOrDownload directly, or first run
     * the InstalledAppsTask scan.
     */
    LinearLayout contentLayout;
    /**
     * Non-null while a scan has started and not yet been handed on. onClick starts a new scan only
     * when this is null, and each start path sets it back to null.
     */
    InstalledAppsTask currentTask = null;

    /**
     * Responsible for initialize Variables and views
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // CrashHandler to capture Uncaught exception
        if (this.getResources().getBoolean(BoolRes.is_crash_reporting_active)) {
            // Replaces the process-wide default handler, and only when the crash-reporting
            // resource flag is on.
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }

        /* View binding */
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Mobile user agents get the mobile layout. Otherwise the portrait preference chooses
        // between the portrait and landscape primary layouts. applyOrientationAndStatusBar uses
        // the same checks to lock the orientation.
        this.setContentView((AppUtils.isMobileUserAgent(this) ? LayoutRes.test_details_mobile : AppUtils.isPortraitModeEnabled(this) ? LayoutRes.test_details_primary_portrait : LayoutRes.test_details_primary));
        // testType is read before bindViews because bindViews shows textStatus only for dynamic
        // tests.
        testType = PrefsUtils.getString2("pref_key_test_type", TestType.NORMAL.toString(), this);
        bindViews();
        /* Unpack intent extras */
        Bundle testIntent = getIntent().getExtras();
        if (testIntent != null) {
            testDisplayName = testIntent.getString("testDisplayName");
            chapterCode = testIntent.getString("ChapterCode");
            contentTypeCode = testIntent.getString("ContentTypeCode");
            testCode = testIntent.getString("TestCode");
            productContentCode = testIntent.getString("ProductContentCode");
            durationMinutes = testIntent.getInt("Duration");
            isTest = testIntent.getBoolean("isTest");
            noOfQuestions = testIntent.getString("NoofQuestion");
            testCategory = testIntent.getString("TestCategory");
            testTypeCode = testIntent.getString("testTypeCode");
            timeTableId = testIntent.getString("TimeTableId");
            solutionStatus = testIntent.getString("solutionStatus");
            isQuestionChanged = testIntent.getBoolean("isquestionChanged");
            if (testType.equalsIgnoreCase(TestType.DYNAMICTEST.toString())) {
                // The integer attempts extra becomes the counter text. Every later attempt number
                // is parsed back from this text.
                textAttempts.setText("" + testIntent.getInt("attempts"));
                textBestAttempt.setText(testIntent.getString("bestAttempt"));
                textFirstAttempt.setText(testIntent.getString("firstAttempt"));
                textLastAttempt.setText(testIntent.getString("lastAttempt"));
                appliedTemplate = testIntent.getBoolean("AppliedTemplate");
                totalMarks = testIntent.getString("TotalMarks");
                onlineAssignmentId = testIntent.getInt("onlineStudentAssignmentID");
                testPaperId = testIntent.getInt("testPaperID");
                // An empty or missing testID becomes "0", so testId is 0. Any other value must be
                // numeric.
                testId = Integer.parseInt(TextUtils.isEmpty(testIntent.getString("testID")) == true ? "0" : testIntent.getString("testID"));
                startDateTime = testIntent.getString("startDateTime");
                endDateTime = testIntent.getString("endDateTime");
                maxAttemptNum = testIntent.getInt("maxAttemptNum");
                isShowEomr = testIntent.getBoolean("IsShowEOMR");
                isShowOmrSinglePage = testIntent.getBoolean("IsShowQuestionInSinglePage");
                isRandom = testIntent.getBoolean("isRandom");
                Log.d("SAN", "mIsRandom--->" + isRandom);
                // The download flag is checked once, at creation.
                isDownloaded = ProductRepository.getInstance(TestWelcomeScreen.this).getTable(getResources().getString(StringRes.db_tablename_dynamic_test_details)).isQuestionsDownloaded(onlineAssignmentId);

            }
        }

        // populateTestInfo needs the unpacked extras. authenticateAndLoad comes last because it
        // disables the start button that setClickListeners has just wired.
        populateTestInfo();
        applyOrientationAndStatusBar();
        setClickListeners();
        setLabels();
        if (testType.equalsIgnoreCase(TestType.DYNAMICTEST.toString())) {
            authenticateAndLoad();
        }
    }

    /**
     * Applies specific UI flags and status bar color
     */
    private void applyOrientationAndStatusBar() {
        if (AppUtils.isMobileUserAgent(this) || AppUtils.isPortraitModeEnabled(this)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        Window window = this.getWindow();
        // Android only applies setStatusBarColor when the translucent-status flag is clear and the
        // window draws the system bar backgrounds, so both flags are set first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(ColorRes.test_status_bar_color));
    }

    /**
     * Populates the text views with the test details like name, duration, attempt count
     */
    private void populateTestInfo() {
        textTestName.setText(String.format(getResources().getString(StringRes.test_name_format), testDisplayName) + " " + getResources().getString(StringRes.will_be_locked_after) + " " + getResources().getString(StringRes.test_attempts));
        textQuestionCount.setText(noOfQuestions);
        textCategory.setText(testCategory);
        // A duration of 30 is shown as "30 min".
        textDuration.setText(String.valueOf(durationMinutes) + " min");

        if (testType.equalsIgnoreCase(TestType.NORMAL.toString())) {
            String databaseName = AppUtils.getProductDbName(this);
            // The score data is a comma list read as best, first, last and attempt count. For
            // example, "45,30,40,3" shows 3 attempts, best 45, first 30 and last 40. Empty fields
            // show "0" or "NA".
            String strTestStat = AppRepository.getInstance(this).getDatabase(databaseName, false).getTestScoreData(productContentCode, AppUtils.getUserCode(this));
            if (TextUtils.isEmpty(strTestStat)) {
                textAttempts.setText("0");
                textBestAttempt.setText("NA");
                textFirstAttempt.setText("NA");
                textLastAttempt.setText("NA");
            } else {
                String[] splitStats = strTestStat.split(",");
                textAttempts.setText((!TextUtils.isEmpty(splitStats[3])) ? splitStats[3] : "0");
                textBestAttempt.setText((TextUtils.isEmpty(splitStats[0])) ? "NA" : splitStats[0]);
                textFirstAttempt.setText((TextUtils.isEmpty(splitStats[1])) ? "NA" : splitStats[1]);
                textLastAttempt.setText((!TextUtils.isEmpty(splitStats[2])) ? splitStats[2] : "NA");
            }
            // If no TestItem exists for testCode, questionCode, totalMarks and the solution flags
            // keep their earlier values.
            TestItem testVo = AppRepository.getInstance(this).getDatabase(databaseName, false).getItem(String.valueOf(testCode));
            if (testVo != null) {
                questionCode = testVo.getPaperQuestionCode();
                totalMarks = testVo.getTotalMarks();
                isAvSolution = testVo.isAvSolution();
                isTextSolution = testVo.isTextSolution();
            }
        }
    }

    /**
     * Binds UI components to their object variables
     */
    private void bindViews() {
        textViewY = (TextView) this.findViewById(IdRes.textViewY);
        textViewZ = (TextView) this.findViewById(IdRes.textViewZ);
        textLabelL = (TextView) this.findViewById(IdRes.textLabelL);
        textLabelJ = (TextView) this.findViewById(IdRes.textLabelJ);
        textLabelK = (TextView) this.findViewById(IdRes.textLabelK);
        textTestTitleA = (TextView) this.findViewById(IdRes.textTestTitleA);
        textSubjectB = (TextView) this.findViewById(IdRes.textSubjectB);
        textInstructionsC = (TextView) this.findViewById(IdRes.textInstructionsC);
        textCategory = (TextView) this.findViewById(IdRes.textCategory);
        textQuestionCount = (TextView) this.findViewById(IdRes.textQuestionCount);
        textDuration = (TextView) this.findViewById(IdRes.textDuration);
        textAttempts = (TextView) this.findViewById(IdRes.textAttempts);
        textBestAttempt = (TextView) this.findViewById(IdRes.textBestAttempt);
        textFirstAttempt = (TextView) this.findViewById(IdRes.textFirstAttempt);
        textLastAttempt = (TextView) this.findViewById(IdRes.textLastAttempt);
        backButton = (Button) this.findViewById(IdRes.backButton);
        startButton = (Button) this.findViewById(IdRes.startButton);
        textTestName = (TextView) this.findViewById(IdRes.textTestname);
        textFirstAttemptLabel = (TextView) this.findViewById(IdRes.textFirstAttemptLabel);
        textLastAttemptLabel = (TextView) this.findViewById(IdRes.textLastAttemptLabel);
        textStatus = (TextView) this.findViewById(IdRes.textStatus);
        closeButton = (TextView) this.findViewById(IdRes.closebutton);
        // Not every layout has a close button, so the listener is attached only when the view
        // exists.
        if (closeButton != null)
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    TestWelcomeScreen.this.finish();
                }
            });
        AppUtils.setupTextView(this, closeButton, "~", getResources().getColor(ColorRes.OrignalRed), 0, -1f);
        if (testType.equalsIgnoreCase(TestType.DYNAMICTEST.toString())) {
            // Only dynamic tests show the status line. authenticateAndLoad and fetchConfiguration
            // write the window and countdown messages into it.
            textStatus.setVisibility(View.VISIBLE);
        }
        progressBar = (ProgressBar) this.findViewById(IdRes.progressbar);
        TextView title = (TextView)this.findViewById(IdRes.heading_txt_card_subject_name);
        TextView info = (TextView)this.findViewById(IdRes.heading_txt_info_icon);
        contentLayout = (LinearLayout) this.findViewById(IdRes.cardLay);
        AppUtils.setupTextView(this,info,"ũ", Color.parseColor("#216cb5"),0,-1);
        // The heading always uses the dynamic quiz title, whatever the test type.
        title.setText(String.format(getResources().getString(StringRes.online_assignmentlist_title),getResources().getString(StringRes.dynamicquiz)));
    }

    /**
     * Set custom typefaces (fonts) to text components
     */
    private void setLabels() {
        // Each view gets the face named by either test_bold_txt or test_regular_txt. The
        // attempt-count value and the two attempt labels are bold; the best, first and last values
        // are regular.
        AppUtils.applyTypeface(this, textCategory, getString(StringRes.test_bold_txt));
        AppUtils.applyTypeface(this, textQuestionCount, getString(StringRes.test_bold_txt));
        AppUtils.applyTypeface(this, textDuration, getString(StringRes.test_bold_txt));
        AppUtils.applyTypeface(this, textAttempts, getString(StringRes.test_bold_txt));
        AppUtils.applyTypeface(this, textBestAttempt, getString(StringRes.test_regular_txt));
        AppUtils.applyTypeface(this, textFirstAttempt, getString(StringRes.test_regular_txt));
        AppUtils.applyTypeface(this, textLastAttempt, getString(StringRes.test_regular_txt));
        AppUtils.applyTypeface(this, textTestName, getString(StringRes.test_regular_txt));
        AppUtils.applyTypeface(this, textLabelJ, getString(StringRes.test_bold_txt));
        AppUtils.applyTypeface(this, textLabelK, getString(StringRes.test_regular_txt));
        AppUtils.applyTypeface(this, textLabelL, getString(StringRes.test_regular_txt));
        AppUtils.applyTypeface(this, textViewY, getString(StringRes.test_regular_txt));
        AppUtils.applyTypeface(this, textViewZ, getString(StringRes.test_regular_txt));
        AppUtils.applyTypeface(this, textTestTitleA, getString(StringRes.test_regular_txt));
        AppUtils.applyTypeface(this, textSubjectB, getString(StringRes.test_regular_txt));
        AppUtils.applyTypeface(this, textInstructionsC, getString(StringRes.test_regular_txt));
        AppUtils.applyTypeface(this, backButton, getString(StringRes.test_regular_txt));
        AppUtils.applyTypeface(this, startButton, getString(StringRes.test_regular_txt));
        AppUtils.applyTypeface(this, textFirstAttemptLabel, getString(StringRes.test_bold_txt));
        AppUtils.applyTypeface(this, textLastAttemptLabel, getString(StringRes.test_bold_txt));
    }

    /**
     * Attaches click listeners to the back and start buttons
     */
    private void setClickListeners() {
        // Both buttons share this activity's onClick, which tells them apart by comparing the
        // view.
        this.backButton.setOnClickListener(this);
        this.startButton.setOnClickListener(this);
    }

    /**
     * Authenticates the user and then loads the configuration for a Dynamic Test
     */
    private void authenticateAndLoad() {
        // With no network connection, only the status text changes. The start button keeps its
        // enabled state and nothing is fetched.
        if (AppUtils.isNetworkConnected(this)) {
            AppUtils.showProgressDialog(getResources().getString(StringRes.progress_loading), this);
            textStatus.setVisibility(View.GONE);
            // Start stays disabled and dimmed until fetchConfiguration decides whether the test
            // window is open.
            startButton.setEnabled(false);
            startButton.setAlpha(0.4f);
            // The stored username and password are used, and each is "" when no value was saved.
            String userName = PrefsUtils.getString2("pref_key_user_name", "", this);
            String strPass = PrefsUtils.getString2("pref_key_user_password", "", this);
            // The token response is not read here. A successful request only leads on to
            // fetchConfiguration, so configuration is never fetched without a token.
            ApiManager.getInstance(this).getService().requestAuthToken(userName, strPass, ApiEndpoint.USER_AUTHENTICATION_TOKEN_GENERATION, new JobListener() {
                @Override
                /**
                 * Show Server fail message
                 */
                public void onJobFailed(Job job) {
                    // On failure the progress dialog closes, but the start button stays disabled
                    // from the step above.
                    AppUtils.dismissProgressDialog();
                    if (job != null && job.getMessage() != null && !job.getMessage().equals("")) {
                        // Responses with status 600 are not shown
                        if (job.getCode() != 600) {
                            AppUtils.showToast(TestWelcomeScreen.this, job.getMessage(), Toast.LENGTH_SHORT, Gravity.CENTER);
                        }
                    } else {
                        AppUtils.showToast(TestWelcomeScreen.this, getResources().getString(StringRes.toast_server_fail_message), Toast.LENGTH_SHORT, Gravity.CENTER);
                    }
                }

                @Override
                public void onJobFinished(Job job) {
                    fetchConfiguration();
                }
            });
        } else {
            textStatus.setText(getResources().getString(StringRes.N_W));
        }
    }

    /**
     * Fetches test configuration from the server and updates the UI accordingly.
     * Handles enable/disable of start button, in case of early or late access
     */
    private void fetchConfiguration() {
        ApiManager.getInstance(this).getService().getConfiguration("", "", ApiEndpoint.CONFIGURATION, new JobListener() {
            @Override
            public void onJobFailed(Job job) {
                AppUtils.dismissProgressDialog();
                String res = getResources().getString(StringRes.toast_server_fail_message);
                int length = Toast.LENGTH_SHORT;
                // A failure with a non-empty message shows the network message for a long time.
                // One without a message shows the generic server-failure text for a short time.
                if (job != null && job.getMessage() != null && !job.getMessage().equals("")) {
                    res = getResources().getString(StringRes.N_W);
                    length = Toast.LENGTH_LONG;
                }
                AppUtils.showToast(TestWelcomeScreen.this, res, length, Gravity.CENTER);
            }

            @Override
            public void onJobFinished(Job job) {
                try {
                    {
                        // The reply must contain a "config" object. If it is missing, or the
                        // message is not JSON, the JSONException is caught and only the progress
                        // dialog is dismissed.
                        JSONObject responseJsonObj = new JSONObject(job.getMessage());
                        responseJsonObj = responseJsonObj.getJSONObject("config");

                        // Without a "today" key nothing changes, and the start button stays
                        // disabled.
                        if (AppUtils.jsonHasKey(responseJsonObj, "today")) {

                            try {
                                // Server time uses a space-separated format and the test window
                                // uses a T-separated one. The parsed server time is saved back
                                // under pref_today_date in the server's format.
                                todayDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(responseJsonObj.getString("today"));
                                startDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(startDateTime);
                                Date endDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(endDateTime);
                                PrefsUtils.putString2("pref_today_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(todayDate), TestWelcomeScreen.this);
                                // After the end time, only the closed message and dimming are
                                // applied, so start stays disabled. Before the start time, a
                                // countdown or download prompt follows. Inside the window, the
                                // device clock is checked against server time.
                                if (todayDate.after(endDate)) {
                                    textStatus.setVisibility(View.VISIBLE);
                                    textStatus.setText(String.format(getResources().getString(StringRes.test_end), dateFormat.format(endDate)));
                                    progressBar.setVisibility(View.GONE);
                                    startButton.setAlpha(0.4f);
                                } else if (todayDate.before(startDate)) {
                                    if (isShowOmrSinglePage) {
                                        // The PDF lives at
                                        // externalFiles/userCode/assignmentId/assignmentId.pdf.
                                        // The table flag counts only if the file also exists on
                                        // disk.
                                        File file = new File(getExternalFilesDir(null) + File.separator + AppUtils.getUserCode(TestWelcomeScreen.this) + File.separator + onlineAssignmentId + File.separator + onlineAssignmentId + ".pdf");
                                        boolean isPdfDownloaded = ProductRepository.getInstance(TestWelcomeScreen.this).getTable(getResources().getString(StringRes.db_tablename_dynamic_test_details)).isPdfDownloaded(onlineAssignmentId);
                                        if (!file.exists())
                                            isPdfDownloaded = false;
                                        if (getResources().getBoolean(BoolRes.isDebug)) {
                                            Log.d("SAN", "isPdfDownloaded-->" + isPdfDownloaded);
                                        }
                                        if (isPdfDownloaded) {
                                            // The countdown length is start minus server time. For
                                            // example, a server time of 09:50 and a start of 10:00
                                            // give 600000 ms.
                                            startCountdown(startDate, startDate.getTime() - todayDate.getTime());
                                            startButton.setEnabled(false);
                                        } else {
                                            textStatus.setVisibility(View.VISIBLE);
                                            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                                            SimpleDateFormat tf = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);
                                            String strDate = df.format(startDate) + " at " + tf.format(startDate);
                                            textStatus.setText(String.format(getResources().getString(StringRes.string_test_start_msg), strDate));
                                            // Start is enabled and relabelled test_start so the
                                            // user can download before the start time.
                                            // ResponseTask checks this label to treat a finished
                                            // download as pre-start.
                                            startButton.setEnabled(true);
                                            startButton.setAlpha(1);
                                            startButton.setText(getResources().getString(StringRes.test_start));
                                        }
                                    } else {
                                        if (isDownloaded) {
                                            startCountdown(startDate, startDate.getTime() - todayDate.getTime());
                                            startButton.setEnabled(false);
                                        } else {
                                            textStatus.setVisibility(View.VISIBLE);
                                            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                                            SimpleDateFormat tf = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);
                                            String strDate = df.format(startDate) + " at " + tf.format(startDate);
                                            textStatus.setText(String.format(getResources().getString(StringRes.string_test_start_msg), strDate));
                                            startButton.setEnabled(true);
                                            startButton.setAlpha(1);
                                            startButton.setText(getResources().getString(StringRes.test_start));
                                        }
                                    }

                                } else if (AppUtils.isDifferenceExceeded(new Date(), todayDate)) {
                                    startButton.setEnabled(false);
                                    startButton.setAlpha(0.5f);
                                    AppUtils.showOneButtonDialog(startButton, TestWelcomeScreen.this, getResources().getString(StringRes.time_mismatch_label), String.format(getResources().getString(StringRes.datetime_message), new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(todayDate), new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date())), TestWelcomeScreen.this);
                                } else {
                                    // Inside the window with matching clocks, start is enabled at
                                    // once.
                                    startButton.setEnabled(true);
                                    startButton.setAlpha(1);
                                }
                            } catch (ParseException e) {
                                // A date that cannot be parsed leaves the button disabled from
                                // authenticateAndLoad.
                                e.printStackTrace();
                            }

                        }


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The dialog is dismissed after every successful reply, including replies whose
                // JSON was rejected.
                AppUtils.dismissProgressDialog();
            }
        });
    }

    /**
     * Initiates a countdown UI for test start. Once the countdown completes then start button is enabled.
     * @param testStartTime start time of the test
     * @param diff milliseconds left until the start
     */
    private void startCountdown(Date testStartTime, long diff) {
        textStatus.setVisibility(View.VISIBLE);
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        SimpleDateFormat tf = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);
        final String strDate = df.format(testStartTime) + " at " + tf.format(testStartTime);
        final long startDiff = diff;
        // The timer ticks every 500 ms, so the progress bar and the hh:mm:ss text refresh about
        // twice a second.
        cTimer = new CountDownTimer(diff, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Progress is the elapsed share of the first diff. For example, with 600000 ms in
                // total and 450000 ms left, (150000 / 600000) × 100 gives 25.
                int progress = (int) (((double) (startDiff - millisUntilFinished) / (double) startDiff) * 100);
                TestWelcomeScreen.this.progressBar.setProgress(progress);
                // 3725000 ms left is 3725 s, which is 1 h, 2 min and 5 s, shown as 01:02:05.
                long s = millisUntilFinished / 1000;
                long h = s / 3600;
                long m = (s % 3600) / 60;
                long se = s % 60;
                String hms = String.format("%02d:%02d:%02d", h, m, se);
                textStatus.setText(String.format(getResources().getString(StringRes.test_countdown_msg), strDate, hms));
            }

            @Override
            public void onFinish() {
                // Only the button is enabled at the end; the test starts on the next tap through
                // onClick.
                startButton.setEnabled(true);
                startButton.setAlpha(1);
            }
        };
        cTimer.start();
    }

    /**
     * Evaluates the answers of the attempt, stores the result locally and returns the test details to be sent
     *
     * @param startedDeviceId device id of the attempt
     * @param lapsedTime lapsed time of the attempt
     * @param isOnlyTestDetail when true the answers are not evaluated
     */
    final ArrayList<TestDetail> saveTestResults(String startedDeviceId, int lapsedTime, boolean isOnlyTestDetail) {
        // Loads every question with its stored answer for this attempt's device id, test code and
        // assignment.
        ArrayList<QuestionDetail> presentQuestion = ProductRepository.getInstance(TestWelcomeScreen.this).getTable(getResources().getString(StringRes.db_tablename_dynamic_test_details)).getQuestionsWithAnswers(startedDeviceId, String.valueOf(testCode), onlineAssignmentId);
        float totalScore = 0.0f;
        int correctCount = 0, unanswered = 0, attempted = 0;
        // When isOnlyTestDetail is true, no question is examined, so the score and all counts stay
        // 0.
        if (!isOnlyTestDetail) {
            for (int i = 0; i < presentQuestion.size(); i++) {


                QuestionDetail question = presentQuestion.get(i);

                // The whole condition is true exactly when the question is skipped or has no
                // selected option. Its skip marks, or 0 when none are given, are added to the
                // score.
                if (question.isSkip() || (TextUtils.isEmpty(question.getUserSelectedOption()) && !question.isSkip())
                        || (!TextUtils.isEmpty(question.getUserSelectedOption()) && question.isSkip())) {
                    unanswered++;
                    totalScore = totalScore + (!TextUtils.isEmpty(question.getSkipMarks()) ? Float.parseFloat(question.getSkipMarks()) : 0);

                }

                // This is the exact complement of the check above, so each question is counted
                // once, either as unanswered or as scored.
                if ((!TextUtils.isEmpty(question.getUserSelectedOption()) && !question.isSkip())) {
                    totalScore = totalScore + getAnswerScore(question);
                    if (isAnswerCorrect(question)) {
                        correctCount++;
                    }
                }

            }
        }
        // Questions that are neither correct nor unanswered count as attempted. For example, 10
        // questions with 6 correct and 1 unanswered gives 3. The figure uses noOfQuestions, not
        // the size of the loaded list.
        attempted = Integer.parseInt(noOfQuestions) - correctCount - unanswered;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        int attemptNumber = Integer.parseInt(textAttempts.getText().toString().trim());
        // The attempt is stored as counter plus one, with the lapsed time as text and the
        // completion time in yyyy-MM-dd HH:mm.
        ProductRepository.getInstance(TestWelcomeScreen.this).getTable(getResources().getString(StringRes.db_tablename_dynamic_test_details)).updateTestCompletion(correctCount, unanswered, totalScore, attempted, testCode, onlineAssignmentId, startedDeviceId, "0", attemptNumber + 1, String.valueOf(lapsedTime), format.format(new Date()), false);
        ProductRepository.getInstance(TestWelcomeScreen.this).getTable(getResources().getString(StringRes.db_tablename_dynamic_test_details)).updateTestStatus("finished", onlineAssignmentId);
        // Returns every unsynced attempt of the assignment, which can include earlier ones as well
        // as this one. QuestionLoadTask uploads them all.
        return ProductRepository.getInstance(getBaseContext()).getTable(getResources().getString(StringRes.db_tablename_dynamic_test_details)).getUnsyncedIndividualTests(onlineAssignmentId);
    }

    /**
     * Verifies whether the selected user answer matches the correct answer for the question
     *
     * @param question question to check
     * @return true if correct, else false
     */
    private boolean isAnswerCorrect(QuestionDetail question) {
        // Single-choice answers match when the selected option equals the answer text, ignoring
        // case.
        if (question.getQuestionType().equals(QuestionType.SINGLECHOICE.toString())) {
            if (question.getUserSelectedOption().equalsIgnoreCase(question.getAnswerText())) {

                return true;
            } else {
                return false;
            }
        } else if (question.getQuestionType().equals(QuestionType.BOOLEANCHOICE.toString())) {
            // The answer text "true" in any case maps to "1", and anything else maps to "0". The
            // stored option must be exactly that digit. For example, answer "TRUE" with selection
            // "1" is correct.
            String correctBinary = question.getAnswerText().equalsIgnoreCase("true") ? "1" : "0";
            if (correctBinary.equals(question.getUserSelectedOption())) {

                return true;
            } else {
                return false;
            }
        } else if (question.getQuestionType().equals(QuestionType.MATCHCOLUMN.toString())) {
            String correctAnswer = question.getAnswerText().trim();
            if (!TextUtils.isEmpty(question.getUserSelectedOption()) && question.getUserSelectedOption().length() > 0) {
                boolean isCorrect = false;
                String selected = question.getUserSelectedOption();
                String[] splitedCorrect = correctAnswer.split(",");
                // The limit -1 keeps empty trailing fields, so an unanswered last pair still takes
                // a position. The loop stops at the first mismatch. For example, "A,B,C" against
                // "a,b,c" is correct, but against "A,C,B" it is wrong at the second pair.
                String[] splitSelected = selected.split("\\,", -1);
                for (int i = 0; i < splitedCorrect.length; i++) {
                    if (!(isCorrect = splitedCorrect[i].equalsIgnoreCase(splitSelected[i]))) break;
                }
                return isCorrect;
            } else {

                return false;
            }
        } else {
            // Other types, including multi-choice, need an exact match after trimming, and case
            // matters here.
            if (question.getAnswerText().trim().equals(question.getUserSelectedOption().trim())) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Calculates score for a question based on its type and user response
     *
     * @param question question to score
     */
    private float getAnswerScore(QuestionDetail question) {
        // A right answer earns the parsed right marks. A wrong one earns the wrong marks, or 0
        // when none are given. That value is added unchanged, so its sign decides whether a wrong
        // answer reduces the total.
        if (question.getQuestionType().equals(QuestionType.SINGLECHOICE.toString())) {
            float res = 0.0f;
            if (question.getUserSelectedOption().equalsIgnoreCase(question.getAnswerText())) {
                res = res + Float.parseFloat(question.getRightAns());
                return res;
            } else {
                return !TextUtils.isEmpty(question.getWrongAns()) ? Float.parseFloat(question.getWrongAns()) : 0;
            }
        } else if (question.getQuestionType().equals(QuestionType.BOOLEANCHOICE.toString())) {
            float res = 0.0f;
            String correctBinary = question.getAnswerText().equalsIgnoreCase("true") ? "1" : "0";
            if (correctBinary.equals(question.getUserSelectedOption())) {
                res = res + Float.parseFloat(question.getRightAns());
                return res;
            } else {
                return !TextUtils.isEmpty(question.getWrongAns()) ? Float.parseFloat(question.getWrongAns()) : 0;
            }
        } else if (question.getQuestionType().equalsIgnoreCase(QuestionType.MULTICHOICE.toString())) {
            float res = 0.0f;
            // The whole option string must match, so selecting the same options in another order
            // does not score. For example, "B,A" against "A,B" earns the wrong marks.
            if (question.getAnswerText().trim().equals(question.getUserSelectedOption().trim())) {
                res = res + Float.parseFloat(question.getRightAns());
                return res;
            } else {
                return !TextUtils.isEmpty(question.getWrongAns()) ? Float.parseFloat(question.getWrongAns()) : 0;
            }
        } else if (question.getQuestionType().equalsIgnoreCase(QuestionType.MATCHCOLUMN.toString())) {
            float res = 0.0f;
            String correctAnswer = question.getAnswerText().trim();
            if (!TextUtils.isEmpty(question.getUserSelectedOption())) {

                String[] splitedCorrect = correctAnswer.split(",");
                // Match-column marks are split equally per pair, with no deduction for wrong
                // pairs. For example, with right marks 4 and answer "A,B,C,D", the selection
                // "A,C,C,D" matches 3 pairs and earns 3.0.
                float score = Float.parseFloat(question.getRightAns()) / splitedCorrect.length;
                String[] splitSelected = question.getUserSelectedOption().split("\\,", -1);
                for (int i = 0; i < splitedCorrect.length; i++) {
                    // The length check lets a selection with fewer pairs than the answer be scored
                    // without an index error.
                    if (i < splitSelected.length && splitedCorrect[i].equalsIgnoreCase(splitSelected[i])) {
                        res = res + score;
                    }
                }
                return res;
            } else {
                return 0;
            }
        } else {
            // Any other type scores like multi-choice: trimmed exact match for the right marks,
            // otherwise the wrong marks or 0.
            float res = 0.0f;
            if (question.getAnswerText().trim().equals(question.getUserSelectedOption().trim())) {
                res = res + Float.parseFloat(question.getRightAns());
                return res;
            } else {
                return !TextUtils.isEmpty(question.getWrongAns()) ? Float.parseFloat(question.getWrongAns()) : 0;
            }
        }
    }

    /**
     * Handle back button functionality
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handle click events for back and start button
     */
    @Override
    public void onClick(View v) {
        if (v == backButton) {
            onBackPressed();
        } else if (v == startButton) {
            // With the content card visible, the test starts directly. Otherwise a single scan of
            // running apps runs first, and its onPostExecute calls startTestOrDownload.
            if (contentLayout.getVisibility() == View.VISIBLE) {
                startTestOrDownload();
            } else if (currentTask == null) {
                currentTask = new InstalledAppsTask();
                currentTask.execute();
            }
        }
    }

    /**
     * Dismisses the progress dialog when the activity is destroyed
     */
    @Override
    protected void onDestroy() {
        // The shared progress dialog is closed and the countdown cancelled, so neither outlives
        // the activity.
        AppUtils.dismissProgressDialog();
        if (cTimer != null) {
            cTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Initiates the test based on type — offline, normal or dynamic
     */
    private void startTestOrDownload() {

        String msg = "";
        if (testType.equalsIgnoreCase(TestType.NORMAL.toString())) {
            String databaseName = AppUtils.getProductDbName(this);
            if (AppUtils.isNetworkConnected(this)) {
                // Online with no local questions, a download starts with this activity as
                // listener. The reply reaches ResponseTask through onJobFinished.
                if (AppRepository.getInstance(this).getDatabase(databaseName, false).getQuestions(questionCode).size() <= 0) {
                    currentTask = null;
                    AppUtils.showProgressDialog(getResources().getString(StringRes.progress_downloading), this);
                    ApiManager.getInstance(this).getService().downloadTestQuestions("", String.valueOf(testCode), ApiEndpoint.USER_TEST_QUESTION_DETAILS, this);
                } else if (isQuestionChanged) {
                    AppUtils.showYesNoDialog(startButton, this, getResources().getString(StringRes.test_INFO), getResources().getString(StringRes.is_q_change), new ActionListener() {
                        @Override
                        /**
                         * Invoked on cancel
                         */
                        public void onCancel(Object actionParam) {
                            currentTask = null;

                        }

                        //Invoked on confirmation
                        @Override
                        public void onConfirm(Object actionParam) {
                            currentTask = null;
                            AppUtils.showProgressDialog(getResources().getString(StringRes.progress_downloading), TestWelcomeScreen.this);
                            ApiManager.getInstance(TestWelcomeScreen.this).getService().downloadTestQuestions("", String.valueOf(testCode), ApiEndpoint.USER_TEST_QUESTION_DETAILS, TestWelcomeScreen.this);
                        }
                    });
                } else {

                    openTestDisplay(durationMinutes);
                }
            } else {
                // Offline, a normal test can start only from local questions. If they have
                // changed, the dialog's buttons only reset currentTask and do not open the test.
                if (AppRepository.getInstance(this).getDatabase(databaseName, false).getQuestions(questionCode).size() > 0) {

                    if (isQuestionChanged) {
                        AppUtils.showYesNoDialog(startButton, this, getResources().getString(StringRes.test_INFO), getResources().getString(StringRes.is_q_offline_change), new ActionListener() {
                            @Override
                            /**
                             * Invoked on cancel
                             */
                            public void onCancel(Object actionParam) {
                                currentTask = null;

                            }

                            //Invoked on confirmation
                            @Override
                            public void onConfirm(Object actionParam) {
                                currentTask = null;

                            }
                        });
                    } else {
                        openTestDisplay(durationMinutes);
                    }
                } else {
                    currentTask = null;
                    msg = getString(StringRes.new_content_on_app_exit);
                    AppUtils.showToast(this, msg, Toast.LENGTH_LONG, Gravity.CENTER);
                }
            }
        } else if (testType.equalsIgnoreCase(TestType.DYNAMICTEST.toString())) {
            if (AppUtils.isNetworkConnected(this)) {
                // Dynamic tests also need the usage-access app permission. Without it, the system
                // usage access settings screen opens with request code 1001.
                if (hasUsageStatsPermission())
                    downloadTestDetails();
                else {
                    currentTask = null;
                    startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), 1001);
                }
            } else {
                currentTask = null;
                msg = getResources().getString(StringRes.N_W);
                AppUtils.showToast(this, msg, Toast.LENGTH_LONG, Gravity.CENTER);
            }
        }
    }

    /**
     * Determines if the user has "Usage Access" permission granted
     * @return true if granted, false otherwise.
     */
    private boolean hasUsageStatsPermission() {
        boolean permission = false;
        try {
            PackageManager pm = getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) getSystemService(APP_OPS_SERVICE);
            // Only MODE_ALLOWED counts as granted. The default mode and a missing package both
            // leave the result false.
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, ai.uid, ai.packageName);
            permission = (mode == AppOpsManager.MODE_ALLOWED);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return permission;
    }

    /**
     * Responsible to launch "Test Display Activity" Based on the received intent parameters
     *
     * @param timerValue duration passed to the test screen
     */
    private void openTestDisplay(int timerValue) {
        // Normal tests pass Duration in minutes and the current attempt count. Dynamic launches
        // pass seconds and count plus one. finish() removes this screen from the back stack.
        Intent testDisplayIntent = new Intent(TestWelcomeScreen.this, TestDisplayActivity.class);
        testDisplayIntent.putExtra("QuestionCode", questionCode);
        testDisplayIntent.putExtra("Duration", timerValue);
        testDisplayIntent.putExtra("isTest", isTest);
        testDisplayIntent.putExtra("TestCode", testCode);
        testDisplayIntent.putExtra("ProductContentCode", productContentCode);
        testDisplayIntent.putExtra("NoofQuestion", noOfQuestions);
        testDisplayIntent.putExtra("TotalMarks", totalMarks);
        testDisplayIntent.putExtra("testTypeCode", testTypeCode);
        testDisplayIntent.putExtra("isAvSolution", isAvSolution);
        testDisplayIntent.putExtra("isTextSolution", isTextSolution);
        testDisplayIntent.putExtra("testDisplayName", testDisplayName);
        testDisplayIntent.putExtra("solutionStatus", solutionStatus);
        testDisplayIntent.putExtra("noofattempts", AppUtils.parseIntSafe(textAttempts.getText().toString().trim()));
        testDisplayIntent.putExtra("isRandom", isRandom);
        startActivity(testDisplayIntent);
        finish();
    }

    /**
     * Shows the failure message of a request
     */
    @Override
    public void onJobFailed(Job job) {
        AppUtils.dismissProgressDialog();
        String res = getResources().getString(StringRes.toast_server_fail_message);
        // A non-empty server message replaces the generic text. Code 600 returns before any toast,
        // and the progress dialog has already been closed.
        if (job != null && job.getMessage() != null && !job.getMessage().equals("")) {
            res = job.getMessage();
            // Responses with status 600 are not shown
            if (job.getCode() == 600) {
                return;
            }
        }
        AppUtils.showToast(TestWelcomeScreen.this, res, Toast.LENGTH_SHORT, Gravity.CENTER);
    }

    /**
     * Marks the kill-app popup as handled
     * @param argument dialog argument
     */
    @Override
    public void onConfirm(Object argument) {
        // Also serves as the callback for the clock-mismatch and started-elsewhere dialogs. It
        // clears the kill-app popup preference and lets start be tapped again.
        killAppPopupShown = true;
        PrefsUtils.putBoolean2("pref_key_killapp_popup_show", false, this);
        currentTask = null;
    }

    /**
     * Hands successful responses to a ResponseTask
     */
    @Override
    public void onJobFinished(Job job) {

        ApiEndpoint source = job.getSource();
        // A null or empty message is ignored, so the progress dialog shown for that request stays
        // open.
        if (job.getMessage() != null && !job.getMessage().equals("")) {

            // Each listed endpoint starts a ResponseTask for the same endpoint. Other sources are
            // ignored.
            switch (source) {
                case USER_TEST_QUESTION_DETAILS:
                    new ResponseTask(ApiEndpoint.USER_TEST_QUESTION_DETAILS).execute(job);
                    break;
                case DYNAMIC_TEST_QUESTION_DETAILS:
                    new ResponseTask(ApiEndpoint.DYNAMIC_TEST_QUESTION_DETAILS).execute(job);
                    break;
                case DYNAMIC_GET_EXISTING_FIRST_LAST_DATA:
                    new ResponseTask(ApiEndpoint.DYNAMIC_GET_EXISTING_FIRST_LAST_DATA).execute(job);
                    break;
                case USER_SEND_DYNAMIC_TEST_DETAILS:
                    new ResponseTask(ApiEndpoint.USER_SEND_DYNAMIC_TEST_DETAILS).execute(job);
                    break;
                case USER_SEND_OMR_DYNAMIC_TEST_DETAILS:
                    new ResponseTask(ApiEndpoint.USER_SEND_OMR_DYNAMIC_TEST_DETAILS).execute(job);
                    break;
                case DYNAMIC_TEST_OMR_QUESTION_DETAILS:
                    new ResponseTask(ApiEndpoint.DYNAMIC_TEST_OMR_QUESTION_DETAILS).execute(job);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs the heavy part of a reply off the main thread: parsing questions, downloading the PDF,
     * or saving a submitted attempt. It then continues on the main thread in onPostExecute, where
     * the chosen requestType decides the next step.
     */
    public class ResponseTask extends AsyncTask<Job, Void, Object> {
        ApiEndpoint requestType = null;

        public ResponseTask(ApiEndpoint source) {
            requestType = source;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Job... params) {
            switch (requestType) {
                case USER_TEST_QUESTION_DETAILS:
                case DYNAMIC_TEST_QUESTION_DETAILS:
                case DYNAMIC_TEST_OMR_QUESTION_DETAILS:
                    NotificationResponse responseVO = (NotificationResponse) params[0];
                    Log.e("JORDAN", "doInBackground: GenericServiceResponse   -----> " + responseVO);
                    SyncParser responseParser = new SyncParser();
                    String responseString = params[0].getMessage();
                    String result = responseVO.getResponseMessageTypeOne();
                    String strContentType = responseVO.getResponseMessageTypeTwo();
                    // An empty second response field is read as content type 0. Any other value
                    // must be numeric.
                    int contentType = Integer.parseInt(TextUtils.isEmpty(strContentType) ? "0" : responseVO.getResponseMessageTypeTwo());

                    // The parser's returned string is used only on the OMR path, as the URL of the
                    // PDF.
                    String fileURL = responseParser.parseTestQuestions(responseString, result, contentType, requestType, isRandom, TestWelcomeScreen.this);
                    if (requestType == ApiEndpoint.DYNAMIC_TEST_OMR_QUESTION_DETAILS) {
                        File file = new File(getExternalFilesDir(null) + File.separator + AppUtils.getUserCode(TestWelcomeScreen.this) + File.separator + onlineAssignmentId + File.separator + onlineAssignmentId + ".pdf");
                        boolean isPdfDownloaded = ProductRepository.getInstance(TestWelcomeScreen.this).getTable(getResources().getString(StringRes.db_tablename_dynamic_test_details)).isPdfDownloaded(onlineAssignmentId);
                        if (!file.exists())
                            isPdfDownloaded = false;
                        if (getResources().getBoolean(BoolRes.isDebug)) {
                            Log.d("SAN", "isPdfDownloaded-->" + isPdfDownloaded);
                        }
                        // The PDF is downloaded when the table flag is false or the file is
                        // missing. It is marked downloaded only when the status is not "fail".
                        if (!isPdfDownloaded) {
                            String filePath = getExternalFilesDir(null) + File.separator + AppUtils.getUserCode(TestWelcomeScreen.this) + File.separator + onlineAssignmentId + File.separator;
                            String filename = onlineAssignmentId + ".pdf";
                            String status = AppUtils.downloadFileWithAuth(fileURL, filename, filePath, "");
                            if (!status.equals("fail")) {
                                ProductRepository.getInstance(TestWelcomeScreen.this).getTable(getResources().getString(StringRes.db_tablename_dynamic_test_details)).markPdfDownloaded(onlineAssignmentId);
                            }
                        }
                    }
                    break;
                case DYNAMIC_GET_EXISTING_FIRST_LAST_DATA:
                    String lastDeviceCode = PrefsUtils.getString2("pref_key_device_code", "", TestWelcomeScreen.this);
                    // The last device id string returned here is the only non-null result;
                    // onPostExecute reads it.
                    return new ResponseParser().parseAssignmentResult(TestWelcomeScreen.this, params[0].getMessage(), lastDeviceCode, isShowOmrSinglePage);
                case USER_SEND_DYNAMIC_TEST_DETAILS:
                case USER_SEND_OMR_DYNAMIC_TEST_DETAILS:
                    TestSummary summary = new TestSummary();
                    summary.setOnlineStudentAssignmentId(onlineAssignmentId);
                    summary.setTestId(testId);
                    summary.setTestCode(testCode);
                    // The best and the first attempt marks are taken from the bestAttempt and
                    // firstAttempt extras, and each is "0" without its extra.
                    if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("bestAttempt")) {
                        summary.setBestAttemptMarks(getIntent().getExtras().getString("bestAttempt"));
                    } else {
                        summary.setBestAttemptMarks("0");
                    }
                    if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("firstAttempt")) {
                        summary.setFirstAttemptMarks(getIntent().getExtras().getString("firstAttempt"));
                    } else {
                        summary.setFirstAttemptMarks("0");
                    }
                    DynamicTestResponse dynamicTestResponseVO = (DynamicTestResponse) params[0];

                    try {
                        JSONObject object = new JSONObject(dynamicTestResponseVO.getMessage());
                        // The attempt and its answers are saved only when the reply names a paper
                        // id. Any exception is caught, and onPostExecute still launches the
                        // attempt.
                        if (AppUtils.jsonHasKey(object, "OnlineStudentAssignmentPaperID")) {
                            String paperID = object.getString("OnlineStudentAssignmentPaperID");
                            ArrayList<StudentTestAttempt> individualVO = new ArrayList<>();
                            StudentTestAttempt testAttempt = dynamicTestResponseVO.getDynamicTestIndividualVo();
                            testAttempt.setOnlineStudentAssignmentPaperID(paperID);
                            testAttempt.setShowQuestionInSinglePage(isShowOmrSinglePage);
                            individualVO.add(testAttempt);

                            ArrayList<QuestionAnswer> answerVOs = ProductRepository.getInstance(TestWelcomeScreen.this).getTable(getResources().getString(StringRes.db_tablename_dynamic_test_details)).getQuestionsForTestCode(String.valueOf(testCode), dynamicTestResponseVO.getDynamicTestIndividualVo().getDeviceUniqueID(), paperID);
                            ProductRepository.getInstance(TestWelcomeScreen.this).getTable(getResources().getString(StringRes.db_tablename_dynamic_test_details)).saveTestData(summary, individualVO, answerVOs);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            switch (requestType) {
                case USER_TEST_QUESTION_DETAILS:
                    AppUtils.dismissProgressDialog();
                    String databaseName = AppUtils.getProductDbName(TestWelcomeScreen.this);
                    // The TestItem is read again because the download may have changed its
                    // question code, marks or solution flags.
                    TestItem testVo = AppRepository.getInstance(TestWelcomeScreen.this).getDatabase(databaseName, false).getItem(String.valueOf(testCode));
                    if (testVo != null) {
                        questionCode = testVo.getPaperQuestionCode();
                        totalMarks = testVo.getTotalMarks();
                        isAvSolution = testVo.isAvSolution();
                        isTextSolution = testVo.isTextSolution();
                    }

                    // An empty question code and no local questions each lead to a different
                    // toast.
                    if (!TextUtils.isEmpty(questionCode)) {
                        if (AppRepository.getInstance(TestWelcomeScreen.this).getDatabase(databaseName, false).getQuestions(questionCode).size() > 0) {
                            Intent testDisplayIntent = new Intent(TestWelcomeScreen.this, TestDisplayActivity.class);
                            testDisplayIntent.putExtra("QuestionCode", questionCode);
                            testDisplayIntent.putExtra("Duration", durationMinutes);
                            testDisplayIntent.putExtra("isTest", isTest);
                            testDisplayIntent.putExtra("TestCode", testCode);
                            testDisplayIntent.putExtra("ProductContentCode", productContentCode);
                            testDisplayIntent.putExtra("NoofQuestion", noOfQuestions);
                            testDisplayIntent.putExtra("TotalMarks", totalMarks);
                            testDisplayIntent.putExtra("testTypeCode", testTypeCode);
                            testDisplayIntent.putExtra("isAvSolution", isAvSolution);
                            testDisplayIntent.putExtra("isTextSolution", isTextSolution);
                            testDisplayIntent.putExtra("testDisplayName", testDisplayName);
                            testDisplayIntent.putExtra("solutionStatus", solutionStatus);
                            testDisplayIntent.putExtra("noofattempts", AppUtils.parseIntSafe(textAttempts.getText().toString().trim()));
                            testDisplayIntent.putExtra("isRandom", isRandom);
                            startActivity(testDisplayIntent);
                            finish();
                            // finish() only schedules closing, so the premium count is still
                            // decremented after the launch.
                            decrementTestCount();
                        } else {
                            AppUtils.showToast(TestWelcomeScreen.this, TestWelcomeScreen.this.getString(StringRes.toast_no_question_found), Toast.LENGTH_SHORT, Gravity.CENTER_HORIZONTAL);
                        }

                    } else {
                        AppUtils.showToast(TestWelcomeScreen.this, TestWelcomeScreen.this.getString(StringRes.downloaded_content_violated), Toast.LENGTH_SHORT, Gravity.CENTER_HORIZONTAL);
                    }
                    break;
                case DYNAMIC_TEST_QUESTION_DETAILS:
                    ProductRepository.getInstance(TestWelcomeScreen.this).getTable(getResources().getString(StringRes.db_tablename_dynamic_test_details)).markQuestionsDownloaded(onlineAssignmentId);
                    // A label other than test_start means the start tap led here, so the attempt
                    // starts. The test_start label means a download made before the start time. In
                    // that case start is locked, and a countdown runs from the server time saved
                    // by fetchConfiguration.
                    if(!startButton.getText().toString().equals((getResources().getString(StringRes.test_start)))){
                        startDynamicTest(true);
                    }else {
                        startButton.setEnabled(false);
                        startButton.setAlpha(0.5f);
                        startButton.setText(getResources().getString(StringRes.string_test_start_msg1));
                        AppUtils.dismissProgressDialog();
                        AppUtils.showToast(TestWelcomeScreen.this, getResources().getString(StringRes.downnload_completemsg), Toast.LENGTH_LONG, Gravity.CENTER);
                        startCountdown(startDate, startDate.getTime() - todayDate.getTime());
                    }
                    break;
                case USER_SEND_DYNAMIC_TEST_DETAILS:
                case USER_SEND_OMR_DYNAMIC_TEST_DETAILS:
                    // Device and paper ids are looked up for the attempt numbered counter plus
                    // one. For example, "2" gives attempt 3. That attempt then launches with a
                    // lapsed time of 0.
                    String startedDeviceId = ProductRepository.getInstance(TestWelcomeScreen.this).getTable(getResources().getString(StringRes.db_tablename_dynamic_test_details)).getDeviceUniqueIdForAttempt(Integer.parseInt(textAttempts.getText().toString().trim()) + 1, onlineAssignmentId);
                    String startedPaperId = ProductRepository.getInstance(TestWelcomeScreen.this).getTable(getResources().getString(StringRes.db_tablename_dynamic_test_details)).getOnlineStudentPaperId(Integer.parseInt(textAttempts.getText().toString().trim()) + 1, onlineAssignmentId);
                    AppUtils.dismissProgressDialog();
                    launchTestActivity(startedDeviceId, startedPaperId, 0);
                    break;
                case DYNAMIC_TEST_OMR_QUESTION_DETAILS:
                    // Handled like the question download above, except that the PDF download flag
                    // was already set in doInBackground.
                    if(!startButton.getText().toString().equals((getResources().getString(StringRes.test_start)))){
                        startDynamicTest(true);
                    }else {
                        startButton.setEnabled(false);
                        startButton.setAlpha(0.5f);
                        startButton.setText(getResources().getString(StringRes.string_test_start_msg1));
                        AppUtils.dismissProgressDialog();
                        AppUtils.showToast(TestWelcomeScreen.this, getResources().getString(StringRes.downnload_completemsg), Toast.LENGTH_LONG, Gravity.CENTER);
                        startCountdown(startDate, startDate.getTime() - todayDate.getTime());
                    }
                break;
                case DYNAMIC_GET_EXISTING_FIRST_LAST_DATA:
                    String lastAvailableDeviceId = (String) result;
                    if (!TextUtils.isEmpty(lastAvailableDeviceId)) {
                        // "WEB" means the attempt was started outside this device, so only an
                        // alert appears.
                        if (lastAvailableDeviceId.equals("WEB")) {
                            AppUtils.dismissProgressDialog();
                            AppUtils.showOneButtonDialog(textBestAttempt, TestWelcomeScreen.this, "Alert", getResources().getString(StringRes.test_started_from_web), TestWelcomeScreen.this);
                        } else {
                            String mPref = ProductRepository.getInstance(TestWelcomeScreen.this).getTable(getResources().getString(StringRes.db_tablename_dynamic_test_details)).getUnsubmittedDeviceId(onlineAssignmentId);
                            if (!TextUtils.isEmpty(mPref)) {
                                String deviceCode = PrefsUtils.getString2("pref_key_device_code", "", TestWelcomeScreen.this);
                                // Device ids end in "_deviceCode", as built in startDynamicTest.
                                // The second part is compared with this device's code to decide
                                // whether to resume or alert.
                                String[] splitPref = mPref.split("_");
                                if (splitPref != null && splitPref.length > 1) {
                                    if (deviceCode.equalsIgnoreCase(splitPref[1])) {
                                        startDynamicTest(true);
                                    } else {
                                        AppUtils.dismissProgressDialog();
                                        AppUtils.showOneButtonDialog(textBestAttempt, TestWelcomeScreen.this, "Alert", getResources().getString(StringRes.test_started_from_web), TestWelcomeScreen.this);
                                    }
                                }
                            } else {
                                // When there is no local unsubmitted attempt, the server's last id
                                // must also belong to this device. A request is made only if
                                // questions have not been downloaded.
                                String[] splitData = lastAvailableDeviceId.split("_");
                                if (splitData != null && splitData.length > 1) {
                                    String existingDeviceCodeServer = splitData[1];
                                    String deviceCode = PrefsUtils.getString2("pref_key_device_code", "", TestWelcomeScreen.this);
                                    if (deviceCode.equalsIgnoreCase(existingDeviceCodeServer)) {
                                        if (!isDownloaded) {
                                            ApiManager.getInstance(TestWelcomeScreen.this).getService().downloadDynamicTestQuestions("Downloading Test  1 of 1", String.valueOf(testCode), String.valueOf(onlineAssignmentId), ApiEndpoint.DYNAMIC_TEST_QUESTION_DETAILS, TestWelcomeScreen.this);
                                        }
                                    } else {
                                        AppUtils.dismissProgressDialog();
                                        AppUtils.showOneButtonDialog(textBestAttempt, TestWelcomeScreen.this, "Alert", getResources().getString(StringRes.test_started_from_web), TestWelcomeScreen.this);
                                    }
                                }
                            }
                        }
                    } else {
                        // With no previous attempt, the single-page test needs its PDF and the
                        // other tests need their questions. Whatever is missing is downloaded, and
                        // otherwise the attempt starts.
                        if (isShowOmrSinglePage) {
                            File file = new File(getExternalFilesDir(null) + File.separator + AppUtils.getUserCode(TestWelcomeScreen.this) + File.separator + onlineAssignmentId + File.separator + onlineAssignmentId + ".pdf");
                            boolean isPdfDownloaded = ProductRepository.getInstance(TestWelcomeScreen.this).getTable(getResources().getString(StringRes.db_tablename_dynamic_test_details)).isPdfDownloaded(onlineAssignmentId);
                            if (!file.exists())
                                isPdfDownloaded = false;
                            if (getResources().getBoolean(BoolRes.isDebug)) {
                                Log.d("SAN", "isPdfDownloaded-->" + isPdfDownloaded);
                            }
                            if (!isPdfDownloaded) {
                                ApiManager.getInstance(TestWelcomeScreen.this).getService().downloadOmrTestQuestions("Downloading Test  1 of 1", String.valueOf(testCode), String.valueOf(onlineAssignmentId), ApiEndpoint.DYNAMIC_TEST_OMR_QUESTION_DETAILS, TestWelcomeScreen.this);
                            } else {
                                startDynamicTest(true);
                            }
                        } else {
                            if (isDownloaded) {
                                startDynamicTest(true);
                            } else {
                                ApiManager.getInstance(TestWelcomeScreen.this).getService().downloadDynamicTestQuestions("Downloading Test  1 of 1", String.valueOf(testCode), String.valueOf(onlineAssignmentId), ApiEndpoint.DYNAMIC_TEST_QUESTION_DETAILS, TestWelcomeScreen.this);
                            }
                        }
                    }
                default:
                    break;
            }
        }
    }

    /**
     * Resumes an attempt already started on this device, or registers a new attempt with the server.
     * @param isNewTest whether a new attempt may be started
     */
    final void startDynamicTest(boolean isNewTest) {
        String deviceCode;
        // A non-empty id means an attempt on this device was started and not submitted. It is
        // resumed instead of registering a new attempt.
        String startedDeviceId = ProductRepository.getInstance(TestWelcomeScreen.this).getTable(getResources().getString(StringRes.db_tablename_dynamic_test_details)).getUnsubmittedDeviceId(onlineAssignmentId);
        if (!TextUtils.isEmpty(startedDeviceId)) {
            String startedPaperId = ProductRepository.getInstance(TestWelcomeScreen.this).getTable(getResources().getString(StringRes.db_tablename_dynamic_test_details)).getOnlineStudentPaperId(Integer.parseInt(textAttempts.getText().toString().trim()) + 1, onlineAssignmentId);
            // Progress is an underscore list: lapsed seconds, answered count, unanswered count. For
            // example, a 30 minute test with "600_2_5" leaves 1800 - 600 = 1200 s, shown as
            // "20:00".
            String strData = ProductRepository.getInstance(TestWelcomeScreen.this).getTable(getResources().getString(StringRes.db_tablename_dynamic_test_details)).getAnswerStatistics(startedDeviceId);
            if (!strData.isEmpty()) {
                int remaingDuration = 0;
                String[] splitData = strData.split("_");
                // A lapsed value of 0 gives the full duration. Otherwise the lapsed seconds are
                // subtracted from the duration in seconds.
                if (Integer.parseInt(splitData[0]) != 0)
                    remaingDuration = (durationMinutes * 60) - Integer.parseInt(splitData[0]);
                else
                    remaingDuration = durationMinutes * 60;
                // Minutes are not wrapped at 60. For example, 95 s shows as "01:35" and 5400 s as
                // "90:00".
                String mHMS = String.format("%02d", remaingDuration / 60) + ":" + String.format("%02d", remaingDuration % 60);
                AppUtils.dismissProgressDialog();
                // A single-page test without eOMR resumes at once with lapsed time 0. All other
                // tests show the dialog with the answered and unanswered counts.
                if(isShowOmrSinglePage&&!isShowEomr){
                    launchTestActivity(startedDeviceId,startedPaperId,0);
                }else {
                    showTestDialog(remaingDuration, startedDeviceId, startedPaperId, splitData[2], splitData[1], mHMS, Integer.parseInt(splitData[0]));
                }
            }

        } else {

            // Each call in these files passes true, so a new attempt can always be registered.
            if (!isNewTest) {
                AppUtils.dismissProgressDialog();
                AppUtils.showToast(TestWelcomeScreen.this, "Please connect to the Internet for starting Dynamic Test.", Toast.LENGTH_LONG, Gravity.CENTER);
            } else {
                SimpleDateFormat currentDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                StudentTestAttempt studentTestAttempt = new StudentTestAttempt();
                deviceCode = PrefsUtils.getString2("pref_key_device_code", "", TestWelcomeScreen.this);
                // The id is "ADT", the user code, "-", ten random characters, "_" and the device
                // code. The part after "_" is later matched against this device.
                studentTestAttempt.setDeviceUniqueID("ADT" + AppUtils.getUserCode(TestWelcomeScreen.this) + "-" + AppUtils.generateRandomString(10) + "_" + deviceCode);
                studentTestAttempt.setAttemptNumber(Integer.parseInt(textAttempts.getText().toString().trim()) + 1);
                // totalMarks must be numeric here. A missing extra makes parseFloat throw.
                studentTestAttempt.setTotalMarks(Float.parseFloat(totalMarks));
                studentTestAttempt.setMarksObtained(0);
                studentTestAttempt.setTotalQuestion(Integer.parseInt(noOfQuestions));
                studentTestAttempt.setSkipQuestionCount(0);
                studentTestAttempt.setRightAnswerCount(0);
                studentTestAttempt.setWrongAnswerCount(0);
                studentTestAttempt.setAttemptedDate(currentDateFormat.format(new Date()));
                studentTestAttempt.setCompletedDate("");
                studentTestAttempt.setSolutionViewed(false);
                studentTestAttempt.setTestSubmitted(false);
                studentTestAttempt.setTestTime(durationMinutes * 60);
                studentTestAttempt.setTotalTimeConsume(0);
                studentTestAttempt.setOnlineStudentAssignmentID(onlineAssignmentId);
                studentTestAttempt.setTestPaperId(testPaperId);
                studentTestAttempt.setStartedByUser(true);
                if (isRandom) {
                    // The flag key is built per assignment, for example
                    // "57_pref_create_new_random_seq". When it is set, a new order is saved and
                    // the flag cleared, so each time the flag is set there is one reshuffle.
                    if (PrefsUtils.getBoolean2(String.format("%1$s_pref_create_new_random_seq", String.valueOf(onlineAssignmentId)), false, TestWelcomeScreen.this)) {
                        ProductRepository.getInstance(TestWelcomeScreen.this).getTable(getResources().getString(StringRes.db_tablename_dynamic_test_details)).saveRandomQuestionOrder(onlineAssignmentId, true);
                        PrefsUtils.putBoolean2(String.format("%1$s_pref_create_new_random_seq", String.valueOf(onlineAssignmentId)), false, TestWelcomeScreen.this);
                    }

                    studentTestAttempt.setRandomSequence(ProductRepository.getInstance(TestWelcomeScreen.this).getTable(getResources().getString(StringRes.db_tablename_dynamic_test_details)).getRandomSequence(onlineAssignmentId));
                }
                // The attempt is registered with an empty answer list. The reply comes back
                // through onJobFinished, and ResponseTask saves the attempt and launches it.
                if (isShowOmrSinglePage) {
                    ApiManager.getInstance(TestWelcomeScreen.this).getService().sendOmrDynamicTestDetails(studentTestAttempt, new ArrayList<>(), ApiEndpoint.USER_SEND_OMR_DYNAMIC_TEST_DETAILS, TestWelcomeScreen.this);
                } else {
                    ApiManager.getInstance(TestWelcomeScreen.this).getService().sendDynamicTestDetails(studentTestAttempt, new ArrayList<>(), ApiEndpoint.USER_SEND_DYNAMIC_TEST_DETAILS, TestWelcomeScreen.this);
                }

            }
        }

    }

    /**
     * Displays options for starting a new test or continuing a paused quiz.
     *
     * @param remaingDuration Remaining duration of the quiz in seconds.
     * @param startedDeviceId The device ID where the quiz was started.
     * @param startedPaperId  The ID of the quiz paper.
     * @param totalSkipCount  The total number of questions skipped.
     * @param totalAttempt    The total number of quiz attempts.
     * @param mHMS            The remaining time formatted as minutes:seconds.
     * @param lapsedTime      The time elapsed since the quiz started.
     */
    private void showTestDialog(int remaingDuration, String startedDeviceId, String startedPaperId, String totalSkipCount, String totalAttempt, String mHMS, int lapsedTime) {
        final Dialog dialog = new Dialog(TestWelcomeScreen.this, StyleRes.ThemeDialogCustom);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LayoutRes.alert_test_dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        // The dialog is shown before its views are looked up, so findViewById works on the
        // dialog's inflated content.
        dialog.show();
        LinearLayout linearLayout = (LinearLayout) dialog.findViewById(IdRes.headerLinearlayout);
        TextView textViewTimer = (TextView) dialog.findViewById(IdRes.textViewTimer);
        TextView textViewTitle = (TextView) dialog.findViewById(IdRes.textViewTitle);
        TextView textLabelS = (TextView) dialog.findViewById(IdRes.textLabelS);
        TextView textValueS = (TextView) dialog.findViewById(IdRes.textValueS);
        textValueS.setText(totalSkipCount);
        TextView textLabelT = (TextView) dialog.findViewById(IdRes.textLabelT);
        TextView textValueT = (TextView) dialog.findViewById(IdRes.textValueT);
        textValueT.setText(totalAttempt);
        TextView textLabelU = (TextView) dialog.findViewById(IdRes.textLabelU);
        TextView textValueU = (TextView) dialog.findViewById(IdRes.textValueU);
        textValueU.setText(mHMS);
        Button btnStartTest = (Button) dialog.findViewById(IdRes.btnStartTest);
        Button btnResumeTest = (Button) dialog.findViewById(IdRes.btnResumeTest);
        // The second button is hidden when the next attempt would be the last allowed one. For
        // example, with a maximum of 3 and a counter of "2", counter plus one is 3.
        if ((AppUtils.parseIntSafe(textAttempts.getText().toString().trim()) + 1) == maxAttemptNum) {
            btnResumeTest.setVisibility(View.GONE);
        }
        AppUtils.applyTypeface(this, textViewTimer, getResources().getString(StringRes.test_regular_txt));
        AppUtils.applyTypeface(this, textViewTitle, getResources().getString(StringRes.test_regular_txt));
        AppUtils.applyTypeface(this, textLabelS, getResources().getString(StringRes.test_regular_txt));
        AppUtils.applyTypeface(this, textValueS, getResources().getString(StringRes.test_regular_txt));
        AppUtils.applyTypeface(this, textLabelT, getResources().getString(StringRes.test_regular_txt));
        AppUtils.applyTypeface(this, textValueT, getResources().getString(StringRes.test_regular_txt));
        AppUtils.applyTypeface(this, textLabelU, getResources().getString(StringRes.test_regular_txt));
        AppUtils.applyTypeface(this, textValueU, getResources().getString(StringRes.test_regular_txt));
        AppUtils.applyTypeface(this, btnStartTest, getResources().getString(StringRes.test_regular_txt));
        AppUtils.applyTypeface(this, btnResumeTest, getResources().getString(StringRes.test_regular_txt));
        AppUtils.setPressableBackground(this, btnStartTest, 1, ColorRes.attendance_present, ColorRes.app_theme_color, ColorRes.attendance_background_color, ColorRes.white);
        AppUtils.setPressableBackground(this, btnResumeTest, 1, ColorRes.attendance_background_color, ColorRes.attendance_background_color, ColorRes.white, ColorRes.white);
        linearLayout.setBackground(AppUtils.createRoundedDrawable(Color.WHITE, new float[]{8, 8, 8, 8, 8, 8, 8, 8}, 1, Color.GRAY));
        // This button closes the dialog and continues the stored attempt with its lapsed time.
        btnStartTest.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                launchTestActivity(startedDeviceId, startedPaperId, lapsedTime);
            }
        });

        // This button submits the stored attempt through QuestionLoadTask. Its callback dismisses
        // the dialog and then calls startDynamicTest.
        btnResumeTest.setOnClickListener(new TestStartClickListener(TestWelcomeScreen.this, startedDeviceId, lapsedTime, dialog));
    }

    /**
     * Kick-off the test activity depending on if it's OMR or normal based on single or multiple page
     * @param startedDeviceId started device id
     * @param startedPaperId started paper id
     * @param lapsedTime lapsed time
     */
    private void launchTestActivity(String startedDeviceId, String startedPaperId,int lapsedTime) {
        if(isShowOmrSinglePage){
            Intent testDisplayIntent = new Intent(TestWelcomeScreen.this, DynamicTestOMRActivity.class);
            // The OMR activity receives the PDF at the path also checked in fetchConfiguration and
            // ResponseTask.
            testDisplayIntent.setData(Uri.fromFile(new File(getExternalFilesDir(null)+File.separator+AppUtils.getUserCode(TestWelcomeScreen.this)+File.separator+onlineAssignmentId+File.separator+onlineAssignmentId+".pdf")));
            testDisplayIntent.putExtra("QuestionCode", questionCode);
            testDisplayIntent.putExtra("Duration", durationMinutes * 60);
            testDisplayIntent.putExtra("isTest", isTest);
            testDisplayIntent.putExtra("TestCode", testCode);
            testDisplayIntent.putExtra("ProductContentCode", productContentCode);
            testDisplayIntent.putExtra("NoofQuestion", noOfQuestions);
            testDisplayIntent.putExtra("TotalMarks", totalMarks);
            testDisplayIntent.putExtra("testTypeCode", testTypeCode);
            testDisplayIntent.putExtra("isAvSolution", isAvSolution);
            testDisplayIntent.putExtra("isTextSolution", true);
            testDisplayIntent.putExtra("testDisplayName", testDisplayName);
            testDisplayIntent.putExtra("solutionStatus", solutionStatus);
            // "noofattempts" is the new attempt number, counter plus one. "app" carries the raw
            // counter text.
            testDisplayIntent.putExtra("noofattempts", (Integer.parseInt(textAttempts.getText().toString().trim()) + 1));
            testDisplayIntent.putExtra("app",textAttempts.getText().toString().trim());
            testDisplayIntent.putExtra("AppliedTemplate",appliedTemplate);
            testDisplayIntent.putExtra("testStartedDeviceID", startedDeviceId);
            testDisplayIntent.putExtra("testStartedPaperID", startedPaperId);
            testDisplayIntent.putExtra("onlineAssignmentId", onlineAssignmentId);
            testDisplayIntent.putExtra("lapsedTime", lapsedTime);
            testDisplayIntent.putExtra("IsShowOMR", isShowEomr);
            startActivity(testDisplayIntent);
        }else {
            Intent testDisplayIntent = new Intent(TestWelcomeScreen.this, DynamicTestDisplayActivity.class);
            testDisplayIntent.setData(Uri.fromFile(new File("mnt/sdcard/2016.pdf")));
            testDisplayIntent.putExtra("QuestionCode", questionCode);
            testDisplayIntent.putExtra("Duration", durationMinutes * 60);
            testDisplayIntent.putExtra("isTest", isTest);
            testDisplayIntent.putExtra("TestCode", testCode);
            testDisplayIntent.putExtra("ProductContentCode", productContentCode);
            testDisplayIntent.putExtra("NoofQuestion", noOfQuestions);
            testDisplayIntent.putExtra("TotalMarks", totalMarks);
            testDisplayIntent.putExtra("testTypeCode", testTypeCode);
            testDisplayIntent.putExtra("isAvSolution", isAvSolution);
            testDisplayIntent.putExtra("isTextSolution", true);
            testDisplayIntent.putExtra("testDisplayName", testDisplayName);
            testDisplayIntent.putExtra("solutionStatus", solutionStatus);
            testDisplayIntent.putExtra("noofattempts", (Integer.parseInt(textAttempts.getText().toString().trim()) + 1));
            testDisplayIntent.putExtra("app",textAttempts.getText().toString().trim());
            testDisplayIntent.putExtra("AppliedTemplate",appliedTemplate);
            testDisplayIntent.putExtra("testStartedDeviceID", startedDeviceId);
            testDisplayIntent.putExtra("testStartedPaperID", startedPaperId);
            testDisplayIntent.putExtra("onlineAssignmentId", onlineAssignmentId);
            testDisplayIntent.putExtra("lapsedTime", lapsedTime);
            testDisplayIntent.putExtra("isRandom", isRandom);
            startActivity(testDisplayIntent);
        }
        // Both branches close the welcome screen after starting the test activity.
        finish();

    }

    private void downloadTestDetails() {
        // currentTask is reset so the next start tap can scan again. The reply is routed to
        // ResponseTask through onJobFinished.
        currentTask = null;
        AppUtils.showProgressDialog(getResources().getString(StringRes.progress_loading), this);
        if (isShowOmrSinglePage) {
            ApiManager.getInstance(this).getService().downloadOmrTestQuestions("Downloading Test  1 of 1", String.valueOf(testCode), String.valueOf(onlineAssignmentId), ApiEndpoint.DYNAMIC_TEST_OMR_QUESTION_DETAILS, this);
        } else {
            ApiManager.getInstance(this).getService().downloadDynamicTestQuestions("Downloading Test  1 of 1", String.valueOf(testCode), String.valueOf(onlineAssignmentId), ApiEndpoint.DYNAMIC_TEST_QUESTION_DETAILS, this);
        }
    }

    /**
     * Decrement the test count when a user initiates the test
     */
    private void decrementTestCount() {
        String validityfilter = PrefsUtils.getString2("validityfilter", "D", this);
        // The count changes only when the stored validity filter is "v" in any case; the default
        // is "D".
        if (validityfilter.equalsIgnoreCase("v")) {
            ApiManager.getInstance(this).getService().updatePremiumAccessCount(AppUtils.getUserCode(this), AppUtils.getUserCode(this), false, ApiEndpoint.PREMIUM_USER_VIDEO_ACCESS_COUNT, new JobListener() {

                @Override
                public void onJobFailed(Job job) {
                    // The local count drops by one whether the server call fails or succeeds, and
                    // it never goes below 0. For example, 5 becomes 4 and 0 stays 0.
                    int testCount = PrefsUtils.getInt2(String.format("%1$s_%2$s_key_user_test_count", AppUtils.getUserCode(TestWelcomeScreen.this), AppUtils.getUserCode(TestWelcomeScreen.this)), 0, TestWelcomeScreen.this);
                    if (testCount > 0) {
                        PrefsUtils.putInt2(String.format("%1$s_%2$s_key_user_test_count", AppUtils.getUserCode(TestWelcomeScreen.this), AppUtils.getUserCode(TestWelcomeScreen.this)), testCount - 1, TestWelcomeScreen.this);
                    }
                }

                @Override
                public void onJobFinished(Job job) {
                    int testCount = PrefsUtils.getInt2(String.format("%1$s_%2$s_key_user_test_count", AppUtils.getUserCode(TestWelcomeScreen.this), AppUtils.getUserCode(TestWelcomeScreen.this)), 0, TestWelcomeScreen.this);
                    if (testCount > 0) {
                        PrefsUtils.putInt2(String.format("%1$s_%2$s_key_user_test_count", AppUtils.getUserCode(TestWelcomeScreen.this), AppUtils.getUserCode(TestWelcomeScreen.this)), testCount - 1, TestWelcomeScreen.this);
                    }
                }
            });
        }
    }

    /**
     * Collects the other apps that are running before a Dynamic Quiz is started
     */
    public class InstalledAppsTask extends AsyncTask<Void, Void, ArrayList<RunningAppInfo>> {
        @Override
        protected ArrayList<RunningAppInfo> doInBackground(Void... params) {
            // Lists installed apps whose process name matches a running process, leaving out this
            // app. The running-process list is fetched again for each installed app.
            ArrayList<RunningAppInfo> activeApps = new ArrayList<>();
            PackageManager pm = getPackageManager();
            List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA | PackageManager.GET_SHARED_LIBRARY_FILES | PackageManager.GET_UNINSTALLED_PACKAGES);
            for (ApplicationInfo packageInfo : packages) {
                ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
                if (processes != null && processes.size() > 0) {
                    final RunningAppInfo runningAppInfo = new RunningAppInfo();
                    for (final ActivityManager.RunningAppProcessInfo process : processes) {
                        if (packageInfo.processName == null)
                            continue;
                        if (process.processName == null)
                            continue;
                        if (packageInfo.processName.equals(process.processName)) {
                            if (packageInfo.processName.equalsIgnoreCase(getPackageName()))
                                continue;
                            runningAppInfo.setAppInfo(packageInfo);
                            runningAppInfo.setProcess(process);
                            try {
                                // The size is requested through reflection, and the observer fills
                                // it in later, so an entry may still have no size when the list is
                                // returned.
                                java.lang.reflect.Method method = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                                method.invoke(pm, packageInfo.packageName, new IPackageStatsObserver.Stub() {
                                    @Override
                                    public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
                                        long totalSize = pStats.codeSize + pStats.cacheSize + pStats.dataSize;
                                        String strSize = Formatter.formatShortFileSize(TestWelcomeScreen.this, totalSize);
                                        Log.d("SAN", "process.packageName->" + process.processName + "|" + pStats.cacheSize + "|" + pStats.codeSize + "|" + pStats.dataSize + "|strSize-->" + strSize);
                                        runningAppInfo.setSize(strSize);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Scanning stops at the first matching process, so each installed app
                            // adds at most one entry.
                            break;
                        }
                    }
                    if (runningAppInfo.getAppInfo() != null)
                        activeApps.add(runningAppInfo);
                }
            }
            // A non-empty list sets the kill-app popup preference to true. onConfirm clears it.
            if (activeApps.size() > 0) {
                PrefsUtils.putBoolean2("pref_key_killapp_popup_show", true, TestWelcomeScreen.this);
            }
            return activeApps;
        }

        @Override
        protected void onPostExecute(ArrayList<RunningAppInfo> runningAppInfos) {
            super.onPostExecute(runningAppInfos);
            AppUtils.dismissProgressDialog();
            // Start is enabled again before startTestOrDownload runs. That method resets
            // currentTask in its return paths.
            startButton.setEnabled(true);
            startButton.setFocusableInTouchMode(true);
            startButton.setFocusable(true);
            boolean killAppPopupStatus = PrefsUtils.getBoolean2("pref_key_killapp_popup_show", true, TestWelcomeScreen.this);
            if (killAppPopupStatus) {
                killAppPopupShown.booleanValue();
            }
            startTestOrDownload();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Start is disabled and unfocusable during the scan, so it cannot be tapped again
            // while the scan runs.
            AppUtils.showProgressDialog(getResources().getString(StringRes.executing_test_lbl), TestWelcomeScreen.this);
            startButton.setEnabled(false);
            startButton.setFocusableInTouchMode(false);
            startButton.setFocusable(false);
        }
    }
}
