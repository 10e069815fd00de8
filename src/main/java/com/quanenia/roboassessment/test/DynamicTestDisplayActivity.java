/*
 * Runs either a timed test or a read-only solution review over a question list held in the
 * ExamSession singleton. init copies the launch extras into ExamSession, and
 * loadTestDataFromBundle reads them back and starts LoadTestTask. That task loads sections and
 * questions from the repository in the background, works out the remaining time, then builds the
 * pager and grid adapters and wires the page-change listener. In test mode, leaving a question
 * (swipe, grid tap, onStop) records its seconds and answer state through saveTimeSpent and
 * saveQuestionState. finishTest scores the questions with calculateMarks and isAnswerCorrect,
 * writes completion and opens DynamicReportActivity, either directly or after a confirmation
 * dialog. currentQuestionIndex, previousQuestionIndex and questionStartTime are shared by every
 * navigation path and must stay in step with the pager position.
 */
package com.quanenia.roboassessment.test;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quanenia.roboassessment.dynamicTest.DynamicReportActivity;
import com.quanenia.roboassessment.dynamicTest.fragments.TestTemplateFragment;
import com.quanenia.roboassessment.services.AlwaysOnTop;
import com.nshmura.snappysmoothscroller.LinearLayoutScrollVectorDetector;
import com.nshmura.snappysmoothscroller.SnappySmoothScroller;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import app.api.Job;
import app.api.JobListener;

import data.ApiManager;
import data.ProductRepository;

import res.AppDrawables;
import session.ExamSession;

import com.nshmura.snappysmoothscroller.SnapType;

import lorritra.helpscreen.HelpScreenView;
import lorritra.lorritra.HoloCircularProgressBar;

import app.model.QuestionAnswer;
import app.model.QuestionDetail;

import app.ui.ApiEndpoint;
import app.ui.AppUtils;
import app.ui.PrefsUtils;
import app.ui.QuestionType;

import app.adapter.TopicAdapter;
import app.adapter2.QuestionGridAdapter;
import app.adapter2.QuestionPagerAdapter;

import res.AnimRes;
import res.BoolRes;
import res.ColorRes;
import res.DimenRes;
import res.IdRes;
import res.IntegerRes;
import res.LayoutRes;
import res.StringRes;
import res.StyleRes;

import listener.TopicClickListener;
import listener.QuestionClickListener;

import callback.ClickListener;
import click.ViewClickListener;

import app.parse.CrashHandler;

/**
 * Implements the callbacks it is wired to: button clicks, question-grid taps
 * (QuestionClickListener), section-strip taps (TopicClickListener), drawer navigation
 * (TestTemplateCallbacks), the help overlay (HelpScreenView) and the server event jobs started by
 * sendTestEvent (JobListener).
 */
public class DynamicTestDisplayActivity extends AppCompatActivity implements View.OnClickListener, QuestionClickListener, JobListener, TopicClickListener, TestTemplateFragment.TestTemplateCallbacks, HelpScreenView {
    /**
     * Minute-precision timestamp for the completion time. submitTest formats it inside its
     * background task, and finishTest formats it on the UI thread.
     */
    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    RelativeLayout markReviewDrawerContainer;
    TextView rightAnswerCountText, wrongAnswerCountText, unansweredCountText, markedCountText, sectionTitleText, timeLimitText;
    TextView marksText;
    /**
     * Values copied from the launch bundle. finishTest parses noOfQuestions as an int to derive
     * the wrong-answer count. totalMarks and productContentCode are passed through to the report
     * unchanged.
     */
    String noOfQuestions,totalMarks, productContentCode;
    private TestTemplateFragment mNavigationDrawerFragment;
    private RecyclerView mRecyclerView;
    private QuestionGridAdapter mAdapter;
    boolean isActivityVisible = true;
    private TextView mTvShowTime;
    private TextView mTvTestName;
    private TextView mTvPDF;
    private TextView mTvCorrectAns;
    private TextView mTvPrevious;
    private TextView mTvNext;
    private ProgressBar mMTProgressBar;
    private TextView mTvBackButton;
    /**
     * From the bundle key "isRandom". It is passed to getDynamicQuestions and forwarded to the
     * report.
     */
    private boolean mIsRandom;
    private GestureDetector mDetector;
    /**
     * The current LoadTestTask, if any. loadTestDataFromBundle cancels and replaces it before
     * starting a new load, and onDestroy cancels it so a running load does not outlive the
     * activity.
     */
    private LoadTestTask mTask;
    /**
     * Identifiers taken from the bundle. testStartedDeviceId keys the answer statistics, the
     * stored answer rows and markTestStarted. testStartedPaperId identifies the paper whose
     * per-question rows saveQuestionState updates.
     */
    String testCode, testTypeCode, questionPaperCode, solutionStatus,testStartedDeviceId, testStartedPaperId;
    /**
     * Assignment id used for section loading, status updates ("started"/"finished") and the
     * PAUSE/RESUME events.
     */
    int onlineAssignmentId;
    TextView solutionButtonView;
    Button clearButton, markButton, previousButton;
    /**
     * From the bundle key "isTest". When true, the screen runs a live test with timer,
     * per-question saving and pause events. When false, it is a review in which showQuestionResult
     * shows the key and time spent for each question.
     */
    boolean isTestMode;
    /**
     * Kept equal to the pager position by onPageSelected and onQuestionClick. Many handlers
     * index the ExamSession list with it.
     */
    int previousQuestionIndex;
    /**
     * Pager position of the question on screen; starts at 0, the page LoadTestTask selects first.
     * showSolutionDialog, showQuestionResult, updateCurrentQuestion and onStop index the
     * ExamSession list with it, so it must be a valid index whenever those run.
     */
    int currentQuestionIndex;
    ViewPager questionPager;
    QuestionPagerAdapter pagerAdapter;
    LinearLayout testControlsLayout, resultControlsLayout, headerLayout;
    /**
     * Launch intent extras. They are copied into ExamSession only when non-null, so a launch
     * without extras falls back to whatever bundle ExamSession still holds.
     */
    Bundle savedExtras;
    private DrawerLayout drawerLayout;
    protected TopicAdapter sectionAdapter;
    RecyclerView sectionRecyclerView;
    /**
     * 1-based step of the help walkthrough. showHelpOverlay maps it to a target view, and
     * setExpanded advances it after each step.
     */
    int helpStep = 1;
    /**
     * Step numbers for the help screens after the fixed steps 1 and 2. setHelpStepIndexes assigns
     * them, and they stay 0 until it runs. Step 3 goes to sections only when the section strip is
     * visible; otherwise every later step moves down by one.
     */
    private int HELP_SECTIONS;
    private int HELP_QUESTION_NO;
    private int HELP_MARK_FOR_REVIEW_CONTAINER;
    private int HELP_MARKFOR_REVIEW;
    private int HELP_SKIP;
    private int HELP_SUBMIT;
    private final int HELP_TEST_NAME = 1;
    private final int HELP_TIMER = 2;
    /**
     * Circular timer. Progress is a fraction from 0 to 1 of the time used, set by the countdown
     * ticks or, in review, by showQuestionResult.
     */
    HoloCircularProgressBar timerProgressBar;
    private CountDownTimer countDownTimer;

    /**
     * Countdown length in milliseconds. setupTimerDisplay sets it from the remaining time, and
     * each tick overwrites it with the milliseconds left, so a timer restarted after a pause
     * resumes where the previous one stopped.
     */
    private long totalTimeCountInMilliseconds;
    /**
     * When fewer milliseconds than this remain (30000, set in setupTimerDisplay), the timer text
     * starts blinking.
     */
    private long timeBlinkInMilliseconds;
    /**
     * Flipped on every tick inside the blink window. With the 500 ms tick interval, the timer text
     * alternates between visible and invisible every half second.
     */
    private boolean blink;

    /**
     * Counts onResume calls in test mode, including the first one after onCreate. The 2nd and 3rd
     * resumes show a warning, and from the 4th onward the test is submitted without confirmation.
     */
    private int isFouseCount = 0;
    /**
     * Test length from the bundle key "Duration". setupTimerDisplay multiplies the remaining value
     * by 1000 to get milliseconds, and showQuestionResult divides per-question seconds by it, so
     * the timer code treats it as seconds.
     */
    private int duration;
    /**
     * Solution flags copied from the bundle before LoadTestTask starts, so the unboxing of
     * isTextSolution in onPostExecute sees an assigned value. isTextSolution false disables the
     * solution (PDF) button. The others are forwarded to the report.
     */
    Boolean isAvSolution , appliedTemplate;
    Boolean isTextSolution;
    String testDisplayName;
    int noOfAttempts;
    /**
     * From the bundle key "lapsedTime". finishTest adds it to duration to get the upper bound on
     * the reported time spent.
     */
    private int lapsedTime;
    /**
     * Wall-clock milliseconds at which timing of the current question began. saveTimeSpent adds
     * the whole seconds elapsed since then to the question it is given and resets this to now.
     */
    long questionStartTime;

    @Override
    public void onQuestionNavigated(int questionIndex, int previousIndex) {
        questionPager.setCurrentItem(questionIndex);
        pagerAdapter.notifyDataSetChanged();

        // The toggle's close animation runs only when the drawer was actually open, keeping the
        // animation paired with the drawer state.
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
            markReviewDrawerContainer.startAnimation(AnimationUtils.loadAnimation(this, AnimRes.close));
        }


    }

    @Override
    public void onFilterChanged(boolean isFilterEnabled, QuestionGridAdapter adapter) {
        mAdapter.notifyDataSetChanged();
        markReviewDrawerContainer.startAnimation(AnimationUtils.loadAnimation(this, isFilterEnabled ? AnimRes.open : AnimRes.close));
    }


    /**
     * Submit path, used by the submit button, the timer's end and the 4th resume. An unanswered
     * current question is first flagged as skipped and not submitted, with its option order
     * cleared, so finishTest counts it among the skipped. currentQuestionIndex and mAdapter's
     * selected position are both set from the pager position, so the flagging and the saving below
     * refer to the same question.
     */
    private void updateCurrentQuestion(boolean showConfirmation) {
        if (TextUtils.isEmpty(ExamSession.getInstance().getQuestions().get(currentQuestionIndex).getUserSelectedOption())) {
            ExamSession.getInstance().getQuestions().get(currentQuestionIndex).setSkip(true);
            ExamSession.getInstance().getQuestions().get(currentQuestionIndex).setSubmit(false);
            ExamSession.getInstance().getQuestions().get(currentQuestionIndex).setUserAnswerOptionOrder("");
        }
        // Redraws the grid so the question just flagged as skipped shows in that state before the
        // dialog appears.
        mAdapter.notifyDataSetChanged();
        // saveTimeSpent must run before saveQuestionState. It adds this visit's seconds to the
        // question and, for multi-choice, rebuilds the selected option string, and
        // saveQuestionState stores both.
        saveTimeSpent(mAdapter.getSelectedPosition());
        saveQuestionState(mAdapter.getSelectedPosition());
        marksText.setText(String.format(getResources().getString(StringRes.marks_format), ExamSession.getInstance().getQuestions().get(mAdapter.getSelectedPosition()).getRightAns()));
        timeLimitText.setText(String.format(getResources().getString(StringRes.negative_marks_format), ExamSession.getInstance().getQuestions().get(mAdapter.getSelectedPosition()).getWrongAns()));
        // true shows the confirmation dialog (submit button); false submits at once (timer end or
        // too many resumes).
        finishTest(showConfirmation);
    }

    /**
     * Builds a QuestionAnswer snapshot of the question at position from ExamSession and writes it
     * to the database under testStartedPaperId. It is called whenever a question is left in test
     * mode, on submit, and from onStop.
     */
    private void saveQuestionState(int position) {
        QuestionAnswer questionAnswer = new QuestionAnswer();
        questionAnswer.setStudentAnswer(ExamSession.getInstance().getQuestions().get(position).getUserSelectedOption());
        questionAnswer.setAnswerSelected(ExamSession.getInstance().getQuestions().get(position).getUserAnswerOptionOrder());
        questionAnswer.setQuestionSkipped(ExamSession.getInstance().getQuestions().get(position).isSkip());
        questionAnswer.setQuestionSubmitted(ExamSession.getInstance().getQuestions().get(position).isSubmit());
        questionAnswer.setTimeSpent(ExamSession.getInstance().getQuestions().get(position).getQuestionDuration());

        // Full marks come from getRightAns. Float.parseFloat throws on an empty or non-numeric
        // string and on null, so each question needs numeric marks text before it can be saved.
        questionAnswer.setQuestionMarks(Float.parseFloat(ExamSession.getInstance().getQuestions().get(position).getRightAns()));

        // Marks obtained are computed only for questions not flagged as skipped; a skipped
        // question keeps the QuestionAnswer default.
        if (!questionAnswer.isQuestionSkipped()) {
            questionAnswer.setQuestionMarksObtained(calculateMarks(ExamSession.getInstance().getQuestions().get(position)));
        }

        questionAnswer.setMarkforReview(ExamSession.getInstance().getQuestions().get(position).isMarkForReview());
        // Correctness is evaluated even for skipped questions. For an empty single-choice answer
        // it is false unless the key is also empty.
        questionAnswer.setAnsweredCorrect(isAnswerCorrect(ExamSession.getInstance().getQuestions().get(position)));
        // True only when the question is both marked for review and answered. For example, marked
        // with option "2" gives true, and marked but unanswered gives false.
        if(ExamSession.getInstance().getQuestions().get(position).isMarkForReview() && !TextUtils.isEmpty(ExamSession.getInstance().getQuestions().get(position).getUserSelectedOption()))
            questionAnswer.setAnsweredMarkedforReview(true);
        else
            questionAnswer.setAnsweredMarkedforReview(false);

        questionAnswer.setDeviceUniqueID(testStartedDeviceId);
        questionAnswer.setPaperQuestionId(ExamSession.getInstance().getQuestions().get(position).getPaperQuestionId());
        questionAnswer.setQuestionId(ExamSession.getInstance().getQuestions().get(position).getQuestionId());
        questionAnswer.setOnlineStudentAssignmentPaperID(testStartedPaperId);


        // The repository is looked up by database name on every write rather than cached.
        ProductRepository.getInstance(this).getAppRepository(getResources().getString(StringRes.database_name)).updateQuestionAnswer(questionAnswer, testStartedPaperId, true);
    }

    private String buildFontFaceCss() {
        StringBuilder html = new StringBuilder();
        html.append("@font-face {font-family:\"symbol\";src: url(\"file:///android_asset/fonts/symbol.ttf\");}\n");
        html.append("@font-face {font-family:\"Rupee Foradian\";src: url(\"file:///android_asset/fonts/Rupee_Foradian_0.ttf\");}");
        return html.toString();
    }

    /**
     * Sensor landscape is requested only when the device is neither a mobile user agent nor in
     * portrait mode. The same test picks the tablet layout in onCreate and the arrow buttons in
     * init, so orientation and layout stay consistent.
     */
    private void configureWindow() {
        if (!AppUtils.isMobileUserAgent(this) && !AppUtils.isPortraitModeEnabled(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        getWindow().setStatusBarColor(getResources().getColor(ColorRes.status_bar));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Confirmed submission. It writes completion and the "finished" status on a background thread
     * behind a progress dialog, then opens the report. The counts and marks are the values
     * finishTest computed when the dialog was built, not recomputed at click time.
     */
    private void submitTest(final int timeSpent, final int rightAnswerCount, final int skippedCount, final float obtainedMarks, final int wrongAnswerCount, final Dialog dialog) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // The completion timestamp is taken at the moment of writing, after the user
                // confirmed, not when the dialog opened.
                ProductRepository.getInstance(DynamicTestDisplayActivity.this).getAppRepository(getResources().getString(StringRes.database_name)).updateTestCompletion(rightAnswerCount, skippedCount, obtainedMarks, wrongAnswerCount, testCode, onlineAssignmentId, testStartedDeviceId, "0", noOfAttempts, String.valueOf(timeSpent), dateFormat.format(new Date()), false);
                ProductRepository.getInstance(DynamicTestDisplayActivity.this).getAppRepository(getResources().getString(StringRes.database_name)).updateTestStatus("finished", onlineAssignmentId);
                return null;
            }

            @Override
            protected void onPreExecute() {
                AppUtils.showProgressDialog(getResources().getString(StringRes.submitting_test), DynamicTestDisplayActivity.this);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The test-done flag is set before finish(), so the onPause and onStop calls that
                // follow skip the PAUSE event and do not write question state again.
                PrefsUtils.putBoolean2("pref_key_test_done", true, DynamicTestDisplayActivity.this);
                // Stops the service started in LoadTestTask.onPostExecute.
                AlwaysOnTop.stop(DynamicTestDisplayActivity.this);
                AppUtils.dismissProgressDialog();
                // The extras match the direct path in finishTest, with "AppliedTemplate" added,
                // which that path does not send.
                final Intent reportintent = new Intent(DynamicTestDisplayActivity.this, DynamicReportActivity.class);
                reportintent.putExtra("total_marks", totalMarks);
                reportintent.putExtra("obtained_marks", String.valueOf(obtainedMarks));
                reportintent.putExtra("no_of_question", String.valueOf(ExamSession.getInstance().getQuestions().size()));
                reportintent.putExtra("no_of_attempts", String.valueOf(noOfAttempts));
                reportintent.putExtra("skipped", String.valueOf(skippedCount));
                reportintent.putExtra("time_spend", String.valueOf(timeSpent));
                reportintent.putExtra("right_ans_count", String.valueOf(rightAnswerCount));
                reportintent.putExtra("wrong_ans_count", String.valueOf(wrongAnswerCount));
                reportintent.putExtra("testTypeCode", testTypeCode);
                reportintent.putExtra("testCode", testCode);
                reportintent.putExtra("solutionStatus", solutionStatus);
                reportintent.putExtra("QuestionPaperCode", questionPaperCode);
                reportintent.putExtra("Duration", duration);
                reportintent.putExtra("ProductContentCode", productContentCode);
                reportintent.putExtra("isAvSolution", isAvSolution);
                reportintent.putExtra("isTextSolution", isTextSolution);
                reportintent.putExtra("testDisplayName", testDisplayName);
                reportintent.putExtra("AppliedTemplate", appliedTemplate);
                reportintent.putExtra("testStartedDeviceID", testStartedDeviceId);
                reportintent.putExtra("testStartedPaperID", testStartedPaperId);
                reportintent.putExtra("onlineAssignmentId", onlineAssignmentId);
                reportintent.putExtra("isRandom", mIsRandom);
                // The dialog is dismissed before the activity finishes, so it is not left attached
                // to a finishing window.
                dialog.dismiss();
                DynamicTestDisplayActivity.this.finish();
                startActivity(reportintent);
            }
        }.execute();
    }

    /**
     * Reports a PAUSE or RESUME event for this assignment to the server through ApiManager, with
     * this activity as the job listener whose onJobFinished and onJobFailed have empty bodies.
     */
    private void sendTestEvent(String eventMessage) {
        ApiManager.getInstance(this).getService().sendTestEventStatus(AppUtils.getUserCode(this), String.valueOf(onlineAssignmentId), "TEST", getResources().getString(StringRes.event_source), eventMessage, ApiEndpoint.DYNAMIC_TEST_EVENT_STATUS, this);
    }

    @Override
    public void onJobFailed(Job job) {
    }

    @Override
    public void onJobFinished(Job job) {
    }

    /**
     * onBackPressed uses this to detach the drawer fragment. FragmentTransaction.commit schedules
     * the removal rather than running it immediately.
     */
    public void removeFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.remove(fragment);
        ft.commit();
    }

    /**
     * Nulling the field after cancel matters, because setExpanded and onRetry start a new timer
     * only when the field is null.
     */
    private void cancelCountdownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Binds every view before configureWindow and the click listeners, and loads the bundle last.
     * loadTestDataFromBundle sets the test name text and starts LoadTestTask, whose callbacks
     * touch almost every view bound here.
     */
    private void init() {

        // The fragment must exist in both layouts; setUp binds it to the drawer, and a missing
        // fragment would make this call fail.
        mNavigationDrawerFragment = (TestTemplateFragment) getSupportFragmentManager()
                .findFragmentById(IdRes.test_template_fragmnet);
        drawerLayout = (DrawerLayout) findViewById(IdRes.drawer_layout);
        mNavigationDrawerFragment.setUp(
                IdRes.test_template_fragmnet,
                drawerLayout);
        // The first saveTimeSpent measures from this moment, so time spent loading and in the help
        // overlay counts toward the first question visited.
        questionStartTime = System.currentTimeMillis();

        headerLayout = (LinearLayout) findViewById(IdRes.LayoutTop);
        sectionTitleText = (TextView) findViewById(IdRes.QTime);
        timerProgressBar = (HoloCircularProgressBar) findViewById(IdRes.holoCircularProgressBar);

        // Clicks on this view restart the help walkthrough from step 1 (see onClick), despite the
        // name.
        solutionButtonView = (TextView) findViewById(IdRes.Solution_icon);
        AppUtils.setupTextView(this, solutionButtonView, "\u0169", getResources().getColor(ColorRes.header_icon), 0, -1);
        markReviewDrawerContainer = (RelativeLayout) findViewById(IdRes.ReviewDrawerContainer);
        rightAnswerCountText = (TextView) findViewById(IdRes.RightCount);
        wrongAnswerCountText = (TextView) findViewById(IdRes.WrongCount);
        unansweredCountText = (TextView) findViewById(IdRes.NotAttemptCount);
        markedCountText = (TextView) findViewById(IdRes.MarkCount);
        AppUtils.setupTextView(this, rightAnswerCountText, "\u00f6", Color.parseColor("#63B246"), 0, 10);
        AppUtils.setupTextView(this, wrongAnswerCountText, "\u0100", Color.parseColor("#C42B27"), 0, 10);
        AppUtils.setupTextView(this, unansweredCountText, "\u010E", Color.parseColor("#C1C1C1"), 0, 10);
        AppUtils.setupTextView(this, markedCountText, "\u00C3", Color.parseColor("#FF8F00"), 0, 10);
        marksText = (TextView) findViewById(IdRes.MrkCount);
        timeLimitText = (TextView) findViewById(IdRes.TimeText);
        mRecyclerView = (RecyclerView) findViewById(IdRes.RecyclerHoriBox);

        // This horizontal manager overrides smoothScrollToPosition with a snapping scroller set to
        // CENTER. The smoothScrollToPosition calls in onPageSelected and onTopicSelected therefore
        // centre the selected question number instead of just bringing it into view.
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) {

            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                RecyclerView.SmoothScroller smoothScroller = new SnappySmoothScroller.Builder()
                        .setPosition(position)
                        .setSnapType(SnapType.CENTER)
                        .setScrollVectorDetector(new LinearLayoutScrollVectorDetector(this))
                        .build(recyclerView.getContext());
                startSmoothScroll(smoothScroller);
            }
        };

        mRecyclerView.setLayoutManager(llm);
        mTvShowTime = (TextView) findViewById(IdRes.time_left_text);
        AppUtils.applyTypeface(this, mTvShowTime, getString(StringRes.font_name));

        sectionRecyclerView = (RecyclerView) findViewById(IdRes.section_recycler_view);
        sectionAdapter = new TopicAdapter(this, this, false);
        // The section strip gets a plain horizontal manager, so scrolling to a section only brings
        // it into view.
        llm = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        sectionRecyclerView.setLayoutManager(llm);
        sectionRecyclerView.setAdapter(sectionAdapter);


        previousButton = (Button) findViewById(IdRes.PreviousImage);
        AppUtils.applyTypeface(this, previousButton, getString(StringRes.font_name));
        clearButton = (Button) findViewById(IdRes.clear_question);
        AppUtils.applyTypeface(this, clearButton, getString(StringRes.font_name));
        markButton = (Button) findViewById(IdRes.Bookmrk);
        AppUtils.applyTypeface(this, markButton, getString(StringRes.font_name));
        mTvBackButton = (TextView) findViewById(IdRes.back_button);
        mTvTestName = (TextView) findViewById(IdRes.QuestName);
        AppUtils.applyTypeface(this, mTvTestName, getString(StringRes.font_name));
        mTvPDF = (TextView) findViewById(IdRes.PdfBtn);
        mTvCorrectAns = (TextView) findViewById(IdRes.CorrectAns);
        mTvPrevious = (TextView) findViewById(IdRes.PrevBtn);
        mTvNext = (TextView) findViewById(IdRes.NextBtn);
        testControlsLayout = (LinearLayout) findViewById(IdRes.test_layout);
        resultControlsLayout = (LinearLayout) findViewById(IdRes.normal_layout);
        AppUtils.applyTypeface(this, sectionTitleText, getString(StringRes.font_name));

        questionPager = (ViewPager) findViewById(IdRes.detail_pager2);
        // ViewPager treats limits below 1 as 1, so the neighbouring pages are still created.
        questionPager.setOffscreenPageLimit(0);

        AppUtils.setPressableBackground(this, previousButton, 1, ColorRes.button_normal, ColorRes.button_pressed, ColorRes.button_stroke, ColorRes.button_stroke);
        AppUtils.setPressableBackground(this, markButton, 1, ColorRes.button_normal, ColorRes.button_pressed, ColorRes.button_stroke, ColorRes.button_stroke);
        // Only the phone/portrait layout styles the next button as a pressable here; the tablet
        // branch below restyles both navigation arrows instead.
        if (AppUtils.isMobileUserAgent(this) || AppUtils.isPortraitModeEnabled(this))
            AppUtils.setPressableBackground(this, mTvNext, 1, ColorRes.nav_normal, ColorRes.button_pressed, ColorRes.button_pressed, ColorRes.button_stroke);
        AppUtils.setPressableBackground(this, clearButton, 0, ColorRes.submit_normal, ColorRes.submit_pressed, ColorRes.nav_normal, ColorRes.nav_normal);
        AppUtils.setupTextView(this, mTvBackButton, "~", getResources().getColor(ColorRes.header_icon), 0, -1);
        if (!AppUtils.isMobileUserAgent(this) && !AppUtils.isPortraitModeEnabled(this)) {
            AppUtils.setupTextView(this, mTvPrevious, "<", Color.BLACK, 0, 40);
            AppUtils.setPressableBackground(this, mTvPrevious, 0, ColorRes.nav_normal, ColorRes.nav_pressed, ColorRes.nav_normal, ColorRes.nav_normal);
            AppUtils.setupTextView(this, mTvNext, ">", Color.BLACK, 0, 40);
            AppUtils.setPressableBackground(this, mTvNext, 0, ColorRes.nav_normal, ColorRes.nav_pressed, ColorRes.nav_normal, ColorRes.nav_normal);
            // Hidden at start because the first page is question 0; updateNavigationButtons shows
            // it once the position moves.
            mTvPrevious.setVisibility(View.INVISIBLE);
        }
        AppUtils.setupTextView(this, mTvPDF, "\u00fe", Color.WHITE, 0, getResources().getInteger(IntegerRes.pdf_icon_size));
        mTvPDF.setBackground(AppUtils.createOvalDrawable(getResources().getColor(ColorRes.submit_normal), Color.TRANSPARENT, 0));

        mMTProgressBar = (ProgressBar) findViewById(IdRes.progress_bar);
        // The custom progress drawable is applied only in the phone/portrait layout.
        if (AppUtils.isMobileUserAgent(this) || AppUtils.isPortraitModeEnabled(this)) {
            mMTProgressBar.setIndeterminateDrawable(getResources().getDrawable(AppDrawables.progress_drawable, null));
            mMTProgressBar.setProgressDrawable(getResources().getDrawable(AppDrawables.progress_drawable, null));
        }

        configureWindow();

        setClickListeners();
        savedExtras = getIntent().getExtras();

        if (savedExtras != null) {
            ExamSession.getInstance().setBundle(savedExtras);
        }
        // With no bundle either from the intent or left in ExamSession, this finishes the
        // activity.
        loadTestDataFromBundle();
    }

    /**
     * Decides correctness by question type. Single-choice compares the selected option to the key
     * ignoring case. Boolean maps a key of "true" (any case) to "1" and anything else to "0" and
     * compares that with the selected option: key "True" with selection "1" is correct, with "0"
     * it is wrong. Match-column, fill-in-the-blank and the fallback are handled below.
     */
    private boolean isAnswerCorrect(QuestionDetail item) {
        boolean isAnswerCorrect = false;
        if (item.getQuestionType().equals(QuestionType.SINGLECHOICE.toString())) {
            if (item.getUserSelectedOption().equalsIgnoreCase(item.getAnswerText())) {
                isAnswerCorrect = true;
            }
        } else if (item.getQuestionType().equals(QuestionType.BOOLEANCHOICE.toString())) {
            String ans = item.getAnswerText().equalsIgnoreCase("true") ? "1" : "0";
            if (ans.equals(item.getUserSelectedOption())) {
                isAnswerCorrect = true;
            }
        } else if (item.getQuestionType().equals(QuestionType.MATCHCOLUMN.toString())) {
            boolean isCombinationRight;
            String answerText = item.getAnswerText().trim();
            // A match-column question with no selection is never counted correct.
            if (!TextUtils.isEmpty(item.getUserSelectedOption()) && item.getUserSelectedOption().length() > 0) {
                String userAnswerText = item.getUserSelectedOption();
                String[] matchAnsSplit = answerText.split(",");
                // The limit -1 keeps trailing empty entries, so "2,," gives three user entries and
                // positions stay aligned with the key. The key split drops trailing empties
                // instead. A user list shorter than the key fails at the missing positions, and
                // extra user entries are ignored.
                String[] userAnswerSplit = userAnswerText.split("\\,", -1);
                boolean isAnswerWrong = false;
                isCombinationRight = false;
                for (int i = 0; i < matchAnsSplit.length; i++) {
                    isCombinationRight = i < userAnswerSplit.length && matchAnsSplit[i].trim().equalsIgnoreCase(userAnswerSplit[i].trim());
                    if (!isCombinationRight) {
                        isAnswerWrong = true;
                    }
                }
                // After the loop isCombinationRight holds the last pair's result, which is true
                // whenever no pair failed. Example: key "2,1,3" with answer "2,1,3" is correct;
                // "2,3,3" fails at position 1. If the key splits into no entries, the loop never
                // runs and the answer stays wrong.
                if (!isAnswerWrong) {
                    isAnswerCorrect = isCombinationRight;
                }
            }
        } else if (item.getQuestionType().equals(QuestionType.FIB.toString())) {
            if (!TextUtils.isEmpty(item.getUserSelectedOption()) && !TextUtils.isEmpty(item.getAnswerText())) {
                if (item.isFibInteger()) {
                    // Numeric fill-in with a range key, e.g. "2.5 to 3.5": the key is split on
                    // "to" and both bounds are inclusive, so 3.5 is correct and 3.6 is not. An
                    // unparsable user answer leaves userAns at 0 and is judged against the range
                    // as 0.
                    if (item.getAnswerText().toLowerCase().contains("to")) {
                        String[] fibScoreRanking = item.getAnswerText().split("to");
                        Float from = Float.parseFloat(fibScoreRanking[0].trim());
                        Float to = Float.parseFloat(fibScoreRanking[1].trim());

                        float userAns = 0.0f;
                        try {
                            userAns = Float.parseFloat(item.getUserSelectedOption().trim());
                        } catch (Exception e) {
                        }
                        if ((userAns >= from) && (userAns <= to)) {
                            isAnswerCorrect = true;
                        }
                    } else {
                        // Exact numeric comparison after parsing, so "7" and "7.0" match. If
                        // either side fails to parse, the answer stays wrong.
                        try {
                            float ansFloat = Float.parseFloat(item.getUserSelectedOption().trim());
                            float correctFloat = Float.parseFloat(item.getAnswerText().trim());
                            if (ansFloat == correctFloat) {
                                isAnswerCorrect = true;
                            }
                        } catch (Exception e) {
                        }

                    }
                } else {
                    // Text fill-in compares trimmed strings with case counting.
                    if (item.getUserSelectedOption().trim().equals(item.getAnswerText().trim())) {
                        isAnswerCorrect = true;
                    }
                }
            }
        } else {
            // Other types, including multi-choice, need an exact trimmed match. saveTimeSpent
            // builds the multi-choice selection sorted and comma-joined, so the key must use the
            // same form, e.g. selections "3" and "1" become "1,3".
            if (item.getAnswerText().trim().equals(item.getUserSelectedOption().trim())) {
                isAnswerCorrect = true;
            }
        }
        return isAnswerCorrect;
    }

    /**
     * Returns the marks for one answer. A correct answer earns getRightAns. A wrong one returns
     * getWrongAns parsed as it stands (assigned, not added), so a penalty must be stored with its
     * minus sign; an empty wrong value gives 0. Example: right "4", wrong "-1" gives 4 when
     * correct and -1 when wrong.
     */
    private float calculateMarks(QuestionDetail item) {
        float marks = 0f;
        if (item.getQuestionType().equals(QuestionType.SINGLECHOICE.toString())) {
            if (item.getUserSelectedOption().equalsIgnoreCase(item.getAnswerText())) {
                marks = marks + Float.parseFloat(item.getRightAns());
            } else {
                if (!TextUtils.isEmpty(item.getWrongAns())) {
                    marks = Float.parseFloat(item.getWrongAns());
                } else {
                    marks = 0f;
                }

            }
        } else if (item.getQuestionType().equals(QuestionType.BOOLEANCHOICE.toString())) {
            String ans = item.getAnswerText().equalsIgnoreCase("true") ? "1" : "0";
            if (ans.equals(item.getUserSelectedOption())) {
                marks = marks + Float.parseFloat(item.getRightAns());
            } else {
                if (!TextUtils.isEmpty(item.getWrongAns())) {
                    marks = Float.parseFloat(item.getWrongAns());
                } else {
                    marks = 0f;
                }

            }
        } else if (item.getQuestionType().equalsIgnoreCase(QuestionType.MULTICHOICE.toString())) {
            // Multi-choice: trimmed exact match, case counting, against the sorted comma-joined
            // selection.
            if (item.getAnswerText().trim().equals(item.getUserSelectedOption().trim())) {
                marks = marks + Float.parseFloat(item.getRightAns());
            } else {
                if (!TextUtils.isEmpty(item.getWrongAns())) {
                    marks = Float.parseFloat(item.getWrongAns());
                } else {
                    marks = 0f;
                }
            }
        } else if (item.getQuestionType().equalsIgnoreCase(QuestionType.MATCHCOLUMN.toString())) {
            // Match-column gives partial credit with no penalty: each matching position earns
            // getRightAns divided by the number of key entries. Example: marks "4", key "2,1,3,4",
            // answer "2,1,4,3" → two matches × 1.0 = 2.0. An empty selection scores 0.
            String answerText = item.getAnswerText().trim();
            if (!TextUtils.isEmpty(item.getUserSelectedOption())) {
                String[] matchAnsSplit = answerText.split(",");
                float eachCombinationScore = Float.parseFloat(item.getRightAns()) / matchAnsSplit.length;
                String[] userAnswerSplit = item.getUserSelectedOption().split("\\,", -1);
                for (int i = 0; i < matchAnsSplit.length; i++) {
                    if (i < userAnswerSplit.length && matchAnsSplit[i].trim().equalsIgnoreCase(userAnswerSplit[i].trim())) {
                        marks = marks + eachCombinationScore;
                    }
                }
            }
        } else if (item.getQuestionType().equals(QuestionType.FIB.toString())) {
            if (!TextUtils.isEmpty(item.getUserSelectedOption()) && !TextUtils.isEmpty(item.getAnswerText())) {
                String CorrectAnswer = item.getAnswerText().trim();
                if (item.isFibInteger()) {


                    // The range is parsed as in isAnswerCorrect; here an unparsable user answer is
                    // logged and still compared as 0.
                    if (CorrectAnswer.toLowerCase().contains("to")) {
                        String[] fibScoreRanking = CorrectAnswer.split("to");
                        Float from = Float.parseFloat(fibScoreRanking[0].trim());
                        Float to = Float.parseFloat(fibScoreRanking[1].trim());

                        float userAns = 0.0f;
                        try {
                            userAns = Float.parseFloat(item.getUserSelectedOption().trim());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if ((userAns >= from) && (userAns <= to)) {
                            marks = marks + Float.parseFloat(item.getRightAns());
                        } else {
                            if (!TextUtils.isEmpty(item.getWrongAns())) {
                                marks = Float.parseFloat(item.getWrongAns());
                            } else {
                                marks = 0f;
                            }
                        }
                    } else {
                        // An unparsable key leaves 0.0 as the value to match.
                        float currectAnswer = 0.0f;
                        try {
                            currectAnswer = Float.parseFloat(CorrectAnswer);
                        } catch (Exception e) {

                        }


                        // Starts at NaN so an unparsable user answer never equals the key; NaN
                        // compares unequal to every float, itself included.
                        float userAnswer = Float.NaN;
                        try {
                            userAnswer = Float.parseFloat(item.getUserSelectedOption());
                        } catch (Exception e) {
                        }
                        if (userAnswer == currectAnswer) {
                            marks = marks + Float.parseFloat(item.getRightAns());

                        } else {
                            if (!TextUtils.isEmpty(item.getWrongAns())) {
                                marks = Float.parseFloat(item.getWrongAns());
                            } else {
                                marks = 0f;
                            }
                        }

                    }


                } else {


                    if (item.getUserSelectedOption().trim().equals(CorrectAnswer)) {
                        marks = marks + Float.parseFloat(item.getRightAns());
                    } else {
                        if (!TextUtils.isEmpty(item.getWrongAns())) {
                            marks = Float.parseFloat(item.getWrongAns());
                        } else {
                            marks = 0f;
                        }
                    }
                }
            } else {
                if (!TextUtils.isEmpty(item.getWrongAns())) {
                    marks = Float.parseFloat(item.getWrongAns());
                } else {
                    marks = 0f;
                }
            }

        } else {
            if (item.getAnswerText().trim().equals(item.getUserSelectedOption().trim())) {
                marks = marks + Float.parseFloat(item.getRightAns());
            } else {
                if (!TextUtils.isEmpty(item.getWrongAns())) {
                    marks = Float.parseFloat(item.getWrongAns());
                } else {
                    marks = 0f;
                }
            }
        }
        return marks;
    }

    /**
     * Review-mode load. It runs inside LoadTestTask.doInBackground, so the repository query stays
     * off the UI thread.
     */
    private void loadTestQuestions() {
        ExamSession.getInstance().setQuestions(ProductRepository.getInstance(this).getAppRepository(getResources().getString(StringRes.database_name)).
                getDynamicQuestions(String.valueOf(testCode), testStartedPaperId, onlineAssignmentId, false, mIsRandom, this));
    }

    /**
     * Background load. doInBackground fetches sections and questions and returns the remaining
     * time that setupTimerDisplay takes. onPostExecute reveals the layout, builds the adapters
     * and, in test mode, starts the help overlay or the countdown.
     */
    private class LoadTestTask extends AsyncTask<Void, Void, Integer> {
        /**
         * Section rows for the section strip. The local list declared in doInBackground's test
         * branch shadows this field, so loading questions does not replace the sections.
         */
        ArrayList<QuestionDetail> questions;

        @Override
        protected Integer doInBackground(Void... params) {
            questions = ProductRepository.getInstance(DynamicTestDisplayActivity.this).getAppRepository(getResources().getString(StringRes.database_name)).getTestSections(onlineAssignmentId, true);
            // Test mode: load the question set, mark the test started only if at least one
            // question came back, seed answer rows for every loaded question, and set the status
            // to "started".
            if (isTestMode) {
                ExamSession.getInstance().setQuestions(ProductRepository.getInstance(DynamicTestDisplayActivity.this).getAppRepository(getResources().getString(StringRes.database_name)).
                        getDynamicQuestions(String.valueOf(testCode), testStartedPaperId, onlineAssignmentId, false, mIsRandom, DynamicTestDisplayActivity.this));
                ArrayList<QuestionDetail> questions = ExamSession.getInstance().getQuestions();
                if (questions.size() > 0)
                    ProductRepository.getInstance(DynamicTestDisplayActivity.this).getAppRepository(getResources().getString(StringRes.database_name)).markTestStarted(testStartedDeviceId);
                ProductRepository.getInstance(DynamicTestDisplayActivity.this).getAppRepository(getResources().getString(StringRes.database_name)).saveTestQuestionAnswers(questions, testStartedDeviceId, testStartedPaperId,false);
                ProductRepository.getInstance(DynamicTestDisplayActivity.this).getAppRepository(getResources().getString(StringRes.database_name)).updateTestStatus("started", onlineAssignmentId);
            } else {
                loadTestQuestions();
            }

            String timeSpent = ProductRepository.getInstance(DynamicTestDisplayActivity.this).getAppRepository(getResources().getString(StringRes.database_name)).getAnswerStatistics(testStartedDeviceId);
            // Stored value starts with the time already spent, followed by "_"
            int minutes = duration;
            // Example: duration 3600 with a stored value of "600_…" gives 3000 remaining. A stored
            // spent time of 0, an empty string or a parse failure keeps the full duration. A spent
            // value above duration gives a negative count, and CountDownTimer calls onFinish right
            // away for a non-positive length, which submits the test.
            String remainingTime = timeSpent;
            if (!remainingTime.isEmpty()) {
                String spilitString[];
                spilitString = timeSpent.split("_");
                remainingTime = spilitString[0];
                try {
                    minutes = Integer.parseInt(remainingTime) != 0 ? duration - Integer.parseInt(remainingTime) : duration;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            return minutes;
        }

        @Override
        protected void onPreExecute() {
            // The submit button is disabled while loading in test mode and re-enabled in
            // onPostExecute.
            if (isTestMode) {
                clearButton.setEnabled(false);
                clearButton.setAlpha(0.4f);
            }
            // The marks labels stay hidden until the first question's values are known.
            marksText.setVisibility(View.GONE);
            timeLimitText.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(Integer questionCount) {
            super.onPostExecute(questionCount);
            mMTProgressBar.setVisibility(View.GONE);

            if (!isTextSolution) {
                mTvPDF.setEnabled(false);
                mTvPDF.setAlpha(0.4f);
            }
            if (isTestMode) {
                testControlsLayout.setVisibility(View.VISIBLE);
                resultControlsLayout.setVisibility(View.GONE);
            } else {
                solutionButtonView.setVisibility(View.GONE);
            }
            headerLayout.setVisibility(View.VISIBLE);
            findViewById(IdRes.LayoutBottom).setVisibility(View.VISIBLE);
            sectionRecyclerView.setVisibility(View.VISIBLE);

            // The strip is hidden when there are no sections. setHelpStepIndexes reads this
            // visibility, so it must run after this block.
            if (questions != null && questions.size() > 0) {
                sectionRecyclerView.setVisibility(View.VISIBLE);
                sectionAdapter.setItems(questions);
                sectionAdapter.notifyDataSetChanged();
            } else {
                sectionRecyclerView.setVisibility(View.GONE);
            }

            // setupTimerDisplay must come first because it sets the length startCountdownTimer
            // reads. While the help preference is set, the timer waits and is started later by
            // setExpanded after the last step or by onRetry.
            if (isTestMode) {
                AlwaysOnTop.start(DynamicTestDisplayActivity.this);
                setupTimerDisplay(questionCount);
                if (!PrefsUtils.getBoolean2("pref_key_is_help_show_dynamic_test_display_page", true, DynamicTestDisplayActivity.this)) {
                    startCountdownTimer();
                }
                if (PrefsUtils.getBoolean2("pref_key_is_help_show_dynamic_test_display_page", true, DynamicTestDisplayActivity.this)) {
                    setHelpStepIndexes();
                    showHelpOverlay();
                }
                clearButton.setAlpha(1.0f);
                clearButton.setEnabled(true);
            }


            // With a null or empty question list, the activity finishes instead of showing an
            // empty pager.
            if (ExamSession.getInstance().getQuestions() != null && ExamSession.getInstance().getQuestions().size() > 0) {
                mAdapter = new QuestionGridAdapter(DynamicTestDisplayActivity.this, DynamicTestDisplayActivity.this, false, true);
                mRecyclerView.setAdapter(mAdapter);

                pagerAdapter = new QuestionPagerAdapter(DynamicTestDisplayActivity.this);
                ArrayList<QuestionDetail> questionList = ExamSession.getInstance().getQuestions();
                pagerAdapter.setData(questionList, isTestMode, mTvNext);
                questionPager.setAdapter(pagerAdapter);
                pagerAdapter.notifyDataSetChanged();
                questionPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        questionPager.setCurrentItem(0);
                    }
                }, 100);

                // Section sequence is 1-based, and 0 means the question has no section, so
                // sequence 2 selects strip index 1.
                if (ExamSession.getInstance().getQuestions().get(0).getSectionSequence() != 0) {
                    sectionAdapter.setSelectedIndex(ExamSession.getInstance().getQuestions().get(0).getSectionSequence() - 1);
                    sectionRecyclerView.smoothScrollToPosition(0);
                }
                marksText.setVisibility(View.VISIBLE);
                marksText.setText(String.format(getResources().getString(StringRes.marks_format), ExamSession.getInstance().getQuestions().get(0).getRightAns()));
                timeLimitText.setVisibility(View.VISIBLE);
                timeLimitText.setText(String.format(getResources().getString(StringRes.negative_marks_format), ExamSession.getInstance().getQuestions().get(0).getWrongAns()));

                questionPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        // At drag start the current index is copied to previous; onPageSelected
                        // copies it again when the page settles.
                        if (state == ViewPager.SCROLL_STATE_DRAGGING)
                            previousQuestionIndex = currentQuestionIndex;
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // previous must be taken from current before current is overwritten,
                        // because the saving below targets the page being left.
                        previousQuestionIndex = currentQuestionIndex;
                        currentQuestionIndex = position;
                        if (isTestMode) {
                            // Same order as updateCurrentQuestion: add the seconds, flag an
                            // unanswered question as skipped, then write its state.
                            saveTimeSpent(previousQuestionIndex);
                            if (TextUtils.isEmpty(ExamSession.getInstance().getQuestions().get(previousQuestionIndex).getUserSelectedOption())) {
                                ExamSession.getInstance().getQuestions().get(previousQuestionIndex).setSkip(true);
                                ExamSession.getInstance().getQuestions().get(previousQuestionIndex).setSubmit(false);
                                ExamSession.getInstance().getQuestions().get(previousQuestionIndex).setUserAnswerOptionOrder("");
                            }
                            saveQuestionState(previousQuestionIndex);
                        }
                        mAdapter.setSelectedPosition(position);
                        mAdapter.notifyDataSetChanged();
                        pagerAdapter.notifyDataSetChanged();
                        // The mark button is restyled to show the review flag of the newly shown
                        // question.
                        if (ExamSession.getInstance().getQuestions().get(currentQuestionIndex).isMarkForReview()) {
                            markButton.setTextColor(Color.WHITE);
                            markButton.setText(getResources().getString(StringRes.marked_for_review));
                            AppUtils.setPressableBackground(DynamicTestDisplayActivity.this, markButton, 1, ColorRes.marked_normal, ColorRes.button_pressed, ColorRes.marked_normal, ColorRes.button_pressed);
                        } else {
                            markButton.setTextColor(getResources().getColor(ColorRes.button_stroke));
                            markButton.setText(getResources().getString(StringRes.mark_for_review));
                            AppUtils.setPressableBackground(DynamicTestDisplayActivity.this, markButton, 1, ColorRes.button_normal, ColorRes.button_pressed, ColorRes.button_stroke, ColorRes.button_stroke);
                        }
                        if (ExamSession.getInstance().getQuestions().get(position).getSectionSequence() != 0) {
                            sectionAdapter.setSelectedIndex(ExamSession.getInstance().getQuestions().get(position).getSectionSequence() - 1);
                            sectionRecyclerView.smoothScrollToPosition(ExamSession.getInstance().getQuestions().get(position).getSectionSequence() - 1);
                        }
                        updateNavigationButtons();
                        mRecyclerView.smoothScrollToPosition(position);
                        marksText.setText(String.format(getResources().getString(StringRes.marks_format), ExamSession.getInstance().getQuestions().get(position).getRightAns()));
                        timeLimitText.setText(String.format(getResources().getString(StringRes.negative_marks_format), ExamSession.getInstance().getQuestions().get(position).getWrongAns()));
                    }
                });

                // Review mode shows the key and time spent for the first question straight away.
                if (!isTestMode)
                    showQuestionResult();
            } else {
                finish();
            }
        }
    }

    /**
     * For sections with optional questions. Returns true only when this question is unanswered,
     * getHasOptionalQuestion is non-zero, and the submitted questions in the same section that
     * have any non-empty answer text, selected option, multi-selection or option order number at
     * least getMaxAnswers. Example: max 5 with five such questions → true, so finishTest does not
     * count this unanswered question as skipped.
     */
    private boolean isMaxAnswersReached(QuestionDetail questionDetail) {
        boolean isMaxAnsweredReached = false;
        if (questionDetail != null) {
            if (TextUtils.isEmpty(questionDetail.getUserSelectedOption())) {
                List list = ExamSession.getInstance().getQuestions();
                if (questionDetail.getHasOptionalQuestion() == 0) {
                    isMaxAnsweredReached = false;
                } else {
                    Log.d("ROBO_LOG", questionDetail.getQuestionCode() + "  " + questionDetail.getHasOptionalQuestion() + "  Max Answers " + questionDetail.getMaxAnswers());
                    int numberOfAnsweredQuestion = 0;
                    for (int i = 0; i < list.size(); i++) {
                        if (questionDetail.getSectionId() == ((QuestionDetail) list.get(i)).getSectionId() && ((QuestionDetail) list.get(i)).isSubmitted()) {
                            if (!TextUtils.isEmpty(((QuestionDetail) list.get(i)).getAnswerText()) || !TextUtils.isEmpty(((QuestionDetail) list.get(i)).getUserSelectedOption()) ||
                                    (((QuestionDetail) list.get(i)).getMultipleSelectedOption() != null && ((QuestionDetail) list.get(i)).getMultipleSelectedOption().size() > 0) || !TextUtils.isEmpty(((QuestionDetail) list.get(i)).getUserAnswerOptionOrder())) {
                                numberOfAnsweredQuestion++;
                            }
                        }
                    }
                    Log.d("ROBO_LOG", " User Answer Count : " + numberOfAnsweredQuestion);
                    if (numberOfAnsweredQuestion >= questionDetail.getMaxAnswers()) {
                        isMaxAnsweredReached = true;
                    } else {
                        isMaxAnsweredReached = false;
                    }
                }
            }
        }
        return isMaxAnsweredReached;
    }


    /**
     * Scores the whole test. The skip condition reduces to "flagged skip or no selected option":
     * such questions add their skip marks, and answered unflagged ones add calculateMarks and
     * count when correct. A question with an answer but a skip flag counts only as skipped.
     */
    private void finishTest(boolean showConfirmationDialog) {
        int rightAnswerCount = 0, skippedCount = 0;
        float obtainedMarks = 0;
        int timeSpent = 0;


        for (int i = 0; i < ExamSession.getInstance().getQuestions().size(); i++) {
            QuestionDetail item = ExamSession.getInstance().getQuestions().get(i);
            timeSpent += item.getQuestionDuration();
            if (item.isSkip() || TextUtils.isEmpty(item.getUserSelectedOption()) && !item.isSkip() || !TextUtils.isEmpty(item.getUserSelectedOption()) && item.isSkip()) {
                // Unanswered questions in sections that already hit their answer limit are left
                // out of the skipped count but still receive skip marks.
                if (!isMaxAnswersReached(item))
                    skippedCount++;
                if (!TextUtils.isEmpty(item.getSkipMarks())) {
                    obtainedMarks += Float.parseFloat(item.getSkipMarks());
                } else {
                    obtainedMarks += 0;
                }
            }
            if (!TextUtils.isEmpty(item.getUserSelectedOption()) && !item.isSkip()) {
                obtainedMarks += calculateMarks(item);
                boolean isAnswerCorrect = isAnswerCorrect(item);
                if (isAnswerCorrect) {
                    rightAnswerCount++;
                }
            }
        }

        // Reported time is the duration plus lapsed time, capped at the time spent on the questions
        if (timeSpent > duration + lapsedTime) {
            // Example: duration 3600 and lapsed 120 with question times summing to 3800 reports
            // 3720; a sum of 3000 is reported as is.
            timeSpent = duration + lapsedTime;
        }
        // Example: 50 questions, 30 right, 8 skipped → 12 wrong. Unanswered questions left out of
        // the skipped count end up in this figure. noOfQuestions is parsed here, before the null
        // fallback further down.
        int wrongAnswerCount = Integer.parseInt(noOfQuestions) - rightAnswerCount - skippedCount;

        // true shows a confirmation dialog whose submit button runs submitTest; false writes
        // everything on the UI thread and opens the report straight away.
        if (showConfirmationDialog) {
            final Dialog feedbackDialog = new Dialog(this, StyleRes.dialog_theme);
            feedbackDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            feedbackDialog.setContentView(LayoutRes.test_skipped_dialog);
            // The dialog cannot be dismissed by an outside tap; cancel dismisses it and the test
            // carries on.
            feedbackDialog.setCanceledOnTouchOutside(false);
            feedbackDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            feedbackDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            feedbackDialog.show();
            TextView SkippedQuestion = (TextView) feedbackDialog.findViewById(IdRes.skippedTv);
            Button cancelButton = (Button) feedbackDialog.findViewById(IdRes.CancelDialog);
            Button submitButton = (Button) feedbackDialog.findViewById(IdRes.SubmitButton);
            LinearLayout testlayout = (LinearLayout) feedbackDialog.findViewById(IdRes.skipped_test_layout);
            testlayout.setBackground(AppUtils.createRoundedDrawable(Color.parseColor("#ffffff"), new float[]{8, 8, 8, 8, 8, 8, 8, 8}, 2, Color.parseColor("#ffffff")));
            AppUtils.applyTypeface(this, SkippedQuestion, getString(StringRes.font_name));
            AppUtils.applyTypeface(this, cancelButton, getString(StringRes.font_name));
            AppUtils.applyTypeface(this, submitButton, getString(StringRes.font_name));
            AppUtils.applyTypeface(this, feedbackDialog.findViewById(IdRes.msgTv), getString(StringRes.font_name));
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    feedbackDialog.dismiss();
                }
            });
            // This fallback only fills noOfQuestions for later calls, because the count above has
            // already been computed.
            if (noOfQuestions == null)
                noOfQuestions = String.valueOf(ExamSession.getInstance().getQuestions().size());

            if (skippedCount == 0) {
                SkippedQuestion.setVisibility(View.GONE);
            } else {
                SkippedQuestion.setVisibility(View.VISIBLE);
                SkippedQuestion.setText(String.format(getResources().getString(StringRes.skipped_questions_format), String.valueOf(skippedCount)));
            }

            // Final copies let the click listener capture the totals computed now.
            final int timeCount = timeSpent;
            final int rightAns = rightAnswerCount;
            final int skipped = skippedCount;
            final float marks = obtainedMarks;

            submitButton.setOnClickListener(new ViewClickListener() {
                @Override
                public void onViewClick(View v) {
                    submitTest(timeCount, rightAns, skipped, marks, wrongAnswerCount, feedbackDialog);
                }
            });

        } else {
            // Direct path: the test-done flag is set before finish() so onPause and onStop skip
            // their test-mode work. The completion write passes true as its last argument, where
            // submitTest passes false.
            PrefsUtils.putBoolean2("pref_key_test_done", true, this);
            AlwaysOnTop.stop(this);
            ProductRepository.getInstance(this).getAppRepository(getResources().getString(StringRes.database_name)).updateTestCompletion(rightAnswerCount, skippedCount, obtainedMarks, wrongAnswerCount, testCode, onlineAssignmentId, testStartedDeviceId, "0", noOfAttempts, String.valueOf(timeSpent), dateFormat.format(new Date()), true);
            ProductRepository.getInstance(this).getAppRepository(getResources().getString(StringRes.database_name)).updateTestStatus("finished", onlineAssignmentId);

            final Intent reportintent = new Intent(DynamicTestDisplayActivity.this, DynamicReportActivity.class);
            reportintent.putExtra("total_marks", totalMarks);
            reportintent.putExtra("obtained_marks", String.valueOf(obtainedMarks));
            reportintent.putExtra("no_of_question", String.valueOf(ExamSession.getInstance().getQuestions().size()));
            reportintent.putExtra("no_of_attempts", String.valueOf(noOfAttempts));
            reportintent.putExtra("skipped", String.valueOf(skippedCount));
            reportintent.putExtra("time_spend", String.valueOf(timeSpent));
            reportintent.putExtra("right_ans_count", String.valueOf(rightAnswerCount));
            reportintent.putExtra("wrong_ans_count", String.valueOf(wrongAnswerCount));
            reportintent.putExtra("testTypeCode", testTypeCode);
            reportintent.putExtra("testCode", testCode);
            reportintent.putExtra("solutionStatus", solutionStatus);
            reportintent.putExtra("QuestionPaperCode", questionPaperCode);
            reportintent.putExtra("Duration", duration);
            reportintent.putExtra("ProductContentCode", productContentCode);
            reportintent.putExtra("isAvSolution", isAvSolution);
            reportintent.putExtra("isTextSolution", isTextSolution);
            reportintent.putExtra("testDisplayName", testDisplayName);
            reportintent.putExtra("testStartedDeviceID", testStartedDeviceId);
            reportintent.putExtra("testStartedPaperID", testStartedPaperId);
            reportintent.putExtra("onlineAssignmentId", onlineAssignmentId);
            reportintent.putExtra("isRandom", mIsRandom);
            startActivity(reportintent);
            DynamicTestDisplayActivity.this.finish();
        }
    }

    /**
     * Shows the current question's explanation in a WebView dialog anchored to the bottom, without
     * dimming. The HTML is built in the background and loaded with the assets directory as base
     * URL.
     */
    private void showSolutionDialog() {
        // True whenever the mobile user agent or portrait mode is on. It picks the phone
        // stylesheet and a close-button size of 15 instead of 25.
        boolean isPhone = !AppUtils.isMobileUserAgent(this) && !AppUtils.isPortraitModeEnabled(this) ? false : true;
        Dialog dialog;
        dialog = new Dialog(this, StyleRes.dialog_theme);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.BOTTOM;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LayoutRes.solution_dialog_layout);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        dialog.show();
        RelativeLayout layout = (RelativeLayout) dialog.findViewById(IdRes.solution_dialog);
        final WebView solutionWebView = (WebView) dialog.findViewById(IdRes.solution_web_view);
        configureWebView(solutionWebView);
        TextView backButtonView = (TextView) dialog.findViewById(IdRes.close_button);
        backButtonView.setBackground(AppUtils.createOvalDrawable(Color.TRANSPARENT, Color.BLACK, 2));
        AppUtils.setupTextView(this, backButtonView, "x", Color.BLACK, Color.WHITE, isPhone ? 15 : 25);
        layout.setBackground(AppUtils.createRoundedDrawable(Color.parseColor("#ffffff"), new float[]{8, 8, 8, 8, 8, 8, 8, 8}, 2, Color.parseColor("#ffffff")));
        new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... params) {
                // currentQuestionIndex is read when the background step runs, not when the dialog
                // opened.
                return buildSolutionHtml(ExamSession.getInstance().getQuestions().get(currentQuestionIndex).getExplanation(), isPhone);
            }

            @Override
            protected void onPostExecute(String s) {
                solutionWebView.loadDataWithBaseURL("file:///android_asset/", s, "text/html", "UTF-8", null);
            }
        }.execute();
        AppUtils.setPressableBackground(this, backButtonView, 1, ColorRes.nav_normal, ColorRes.nav_normal, ColorRes.button_normal, ColorRes.button_normal);
        backButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Review mode: shows the key for the current question formatted by type, plus the time spent
     * on it. Single-choice keys must parse as an integer, or Integer.parseInt throws.
     */
    private void showQuestionResult() {
        sectionTitleText.setText(getResources().getString(StringRes.solution_title));
        testControlsLayout.setVisibility(View.INVISIBLE);
        resultControlsLayout.setVisibility(View.VISIBLE);
        mTvBackButton.setVisibility(View.VISIBLE);
        String correctAnsTxt = "";
        correctAnsTxt = String.format(getResources().getString(StringRes.correct_answer_format), ExamSession.getInstance().getQuestions().get(currentQuestionIndex).getAnswerText());
        if (ExamSession.getInstance().getQuestions().get(currentQuestionIndex).getQuestionType().equals(QuestionType.SINGLECHOICE.toString())) {
            int ans = Integer.parseInt(ExamSession.getInstance().getQuestions().get(currentQuestionIndex).getAnswerText());
            correctAnsTxt = String.format(getResources().getString(StringRes.correct_answer_format), AppUtils.numberToLetterA(ans));
        } else if (ExamSession.getInstance().getQuestions().get(currentQuestionIndex).getQuestionType().equals(QuestionType.BOOLEANCHOICE.toString())) {
            correctAnsTxt = String.format(getResources().getString(StringRes.correct_answer_format), ExamSession.getInstance().getQuestions().get(currentQuestionIndex).getAnswerText());
        } else if (ExamSession.getInstance().getQuestions().get(currentQuestionIndex).getQuestionType().equals(QuestionType.MULTICHOICE.toString())) {
            String ans = ExamSession.getInstance().getQuestions().get(currentQuestionIndex).getAnswerText();
            // Digits 1–6 become A–F, so "1,3" shows as "A,C"; other digits are left as they are.
            ans = ans.replaceAll("1", "A");
            ans = ans.replaceAll("2", "B");
            ans = ans.replaceAll("3", "C");
            ans = ans.replaceAll("4", "D");
            ans = ans.replaceAll("5", "E");
            ans = ans.replaceAll("6", "F");
            correctAnsTxt = String.format(getResources().getString(StringRes.correct_answer_format), ans);
        } else if (ExamSession.getInstance().getQuestions().get(currentQuestionIndex).getQuestionType().equals(QuestionType.MATCHCOLUMN.toString())) {
            // Each key entry i gets the label numberToLetterA(i + 1), and colons become commas,
            // giving " L1->2 ; L2->1,3" for key "2,1:3" once the trailing " ; " is cut. Digits 1–6
            // in the result are then replaced with P–U.
            String ans = ExamSession.getInstance().getQuestions().get(currentQuestionIndex).getAnswerText();
            if (!TextUtils.isEmpty(ans)) {
                String[] answerOptionArray = ans.split(",");
                String finalAnswer = " ";
                for (int i = 0; i < answerOptionArray.length; i++) {
                    if (!answerOptionArray[i].isEmpty()) {
                        String leftAns = AppUtils.numberToLetterA(i + 1);
                        String rightAns = answerOptionArray[i];
                        rightAns = rightAns.replace(":", ",");
                        finalAnswer = finalAnswer + leftAns + "->" + rightAns + " ; ";
                    }
                }
                finalAnswer = finalAnswer.substring(0, finalAnswer.length() - 3);
                finalAnswer = finalAnswer.replace("1", "P");
                finalAnswer = finalAnswer.replace("2", "Q");
                finalAnswer = finalAnswer.replace("3", "R");
                finalAnswer = finalAnswer.replace("4", "S");
                finalAnswer = finalAnswer.replace("5", "T");
                finalAnswer = finalAnswer.replace("6", "U");
                ans = finalAnswer;
            }
            // The match-column text is shown without the correct-answer format used by the other
            // types.
            correctAnsTxt = ans;
        }
        mTvCorrectAns.setText(correctAnsTxt);
        // Time spent as mm:ss, e.g. 125 s → "02:05". Progress is seconds divided by duration, e.g.
        // 90 of 3600 → 0.025; a duration of 0 gives progress 0.
        if (ExamSession.getInstance().getQuestions().get(currentQuestionIndex).getQuestionDuration() == 0) {
            mTvShowTime.setText("00:00");
            timerProgressBar.setProgress(0f);
        } else {
            mTvShowTime.setText(String.format("%02d", Long.parseLong(String.valueOf(ExamSession.getInstance().getQuestions().get(currentQuestionIndex).getQuestionDuration())) / 60) + ":" + String.format("%02d", Long.parseLong(String.valueOf(ExamSession.getInstance().getQuestions().get(currentQuestionIndex).getQuestionDuration())) % 60));
            long parsingTime = Long.parseLong(String.valueOf(ExamSession.getInstance().getQuestions().get(currentQuestionIndex).getQuestionDuration()));
            float progressPerSecond = duration > 0 ? (float) 1 / duration : 0f;
            float progress = progressPerSecond * (float) parsingTime;
            timerProgressBar.setProgress(progress);
        }
    }

    /**
     * Treats its argument as seconds: 1800 → 1,800,000 ms and a label of "30:00" followed by "min"
     * on a new line.
     */
    private void setupTimerDisplay(int questionCount) {
        totalTimeCountInMilliseconds = questionCount * 1000;
        timeBlinkInMilliseconds = 30000;
        String time = String.format("%02d", questionCount / 60) + ":" + String.format("%02d", questionCount % 60);
        mTvShowTime.setText("" + time + "\nmin");
    }


    /**
     * Maps helpStep to the view to highlight: 1 is the test name and 2 the timer, and later steps
     * use the HELP_* numbers. The submit step switches to the finish label and rounded style and
     * passes false as the first-time flag.
     */
    private void showHelpOverlay() {
        View view = null;
        boolean isFirtTime = PrefsUtils.getBoolean2("pref_key_is_help_show_dynamic_test_display_page", true, this);
        String message = "";
        String title = "";
        boolean isRoundedStyle = false;
        String skipMsg = getResources().getString(StringRes.help_skip);
        boolean isFinished = false;
        int topCentreArrow = 0;

        if (helpStep == 1) {
            view = mTvTestName;
            title = getResources().getString(StringRes.help_test_name_title);
            message = getResources().getString(StringRes.help_test_name_message);
            topCentreArrow = 1;

        } else if (helpStep == 2) {
            view = timerProgressBar;
            title = getResources().getString(StringRes.help_timer_title);
            message = getResources().getString(StringRes.help_timer_message);

        } else if (helpStep == HELP_SECTIONS) {
            view = sectionRecyclerView;
            title = getResources().getString(StringRes.help_sections_title);
            message = getResources().getString(StringRes.help_sections_message);
            topCentreArrow = 1;

        } else if (helpStep == HELP_QUESTION_NO) {
            view = mRecyclerView;
            title = getResources().getString(StringRes.help_question_no_title);
            message = getResources().getString(StringRes.help_question_no_message);
            topCentreArrow = 1;

        } else if (helpStep == HELP_MARK_FOR_REVIEW_CONTAINER) {
            view = markReviewDrawerContainer;
            title = getResources().getString(StringRes.help_review_list_title);
            message = getResources().getString(StringRes.help_review_list_message);
            topCentreArrow = 1;

        }else if (helpStep == HELP_MARKFOR_REVIEW) {
            view = markButton;
            title = getResources().getString(StringRes.help_mark_review_title);
            message = getResources().getString(StringRes.help_mark_review_message);
            topCentreArrow = 1;

        }else if (helpStep == HELP_SKIP) {
            view = previousButton;
            title = getResources().getString(StringRes.help_skip_title);
            message = getResources().getString(StringRes.help_skip_message);
            topCentreArrow = 1;

        } else if (helpStep == HELP_SUBMIT) {
            view = clearButton;
            title = getResources().getString(StringRes.help_submit_title);
            message = getResources().getString(StringRes.help_submit_message);
            skipMsg = getResources().getString(StringRes.help_finish);
            isRoundedStyle = true;
            isFinished = true;
            isFirtTime = false;
            topCentreArrow = 1;
        }
        AppUtils.showHelpScreen(this, view, title, skipMsg, message, isRoundedStyle, isFirtTime, topCentreArrow, this, PrefsUtils.getBoolean2("pref_key_is_help_skip_show_dynamic_test_display_page", false, this));
    }

    /**
     * Gives 8 help steps when the section strip is visible and 7 when it is not, so setExpanded
     * knows where the walkthrough ends.
     */
    private void setHelpStepIndexes() {
        if (sectionRecyclerView.getVisibility() == View.VISIBLE) {
            HELP_SECTIONS = 3;
            HELP_QUESTION_NO = 4;
            HELP_MARK_FOR_REVIEW_CONTAINER = 5;
            HELP_MARKFOR_REVIEW = 6;
            HELP_SKIP = 7;
            HELP_SUBMIT = 8;
        } else {
            HELP_QUESTION_NO = 3;
            HELP_MARK_FOR_REVIEW_CONTAINER = 4;
            HELP_MARKFOR_REVIEW = 5;
            HELP_SKIP = 6;
            HELP_SUBMIT = 7;
        }


    }

    /**
     * The previous arrow gets a listener only in the tablet layout, matching the arrow styling in
     * init.
     */
    private void setClickListeners() {
        if (!AppUtils.isMobileUserAgent(this) && !AppUtils.isPortraitModeEnabled(this))
            mTvPrevious.setOnClickListener(this);
        mTvNext.setOnClickListener(this);
        mTvBackButton.setOnClickListener(this);
        mTvPDF.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        markReviewDrawerContainer.setOnClickListener(this);
        markButton.setOnClickListener(this);
        solutionButtonView.setOnClickListener(this);
    }

    /**
     * Tablet layout: both arrows are shown, then previous is hidden on the first question, and on
     * the last question next is hidden and previousButton (the skip button in onClick) is
     * disabled. Review mode also refreshes the key shown.
     */
    private void updateNavigationButtons() {
        if (!AppUtils.isMobileUserAgent(this) && !AppUtils.isPortraitModeEnabled(this)) {
            mTvPrevious.setVisibility(View.VISIBLE);
            previousButton.setEnabled(true);
            mTvNext.setVisibility(View.VISIBLE);
            if (mAdapter.getSelectedPosition() == 0) {
                mTvPrevious.setVisibility(View.INVISIBLE);
            } else if (mAdapter.getSelectedPosition() == mAdapter.getItemCount() - 1) {
                mTvNext.setVisibility(View.INVISIBLE);
                previousButton.setEnabled(false);
            }
        } else {
            mTvNext.setVisibility(View.VISIBLE);
        }


        if (!isTestMode) {
            showQuestionResult();
        }
    }

    /**
     * JavaScript is enabled for the jQuery and MathJax scripts in buildSolutionHtml. File access
     * is on so asset URLs load, while cross-origin access from file URLs is turned off. Caching is
     * off, so each dialog renders fresh.
     */
    @SuppressLint("JavascriptInterface")
    private void configureWebView(WebView aWebView) {
        aWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        aWebView.setScrollbarFadingEnabled(false);

        WebSettings webSettings = aWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        aWebView.setFocusable(true);
        aWebView.setFocusableInTouchMode(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);

        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.getJavaScriptCanOpenWindowsAutomatically();
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setLoadsImagesAutomatically(true);

        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);

        webSettings.setDefaultTextEncodingName("utf-8");
        aWebView.setWebChromeClient(new WebChromeClient());
    }

    /**
     * Builds the solution page: a phone or tablet stylesheet, extra fonts when the explanation
     * names them, and jQuery. MathJax is added only when the explanation contains the delimiter
     * stored in preferences (default from resources). The explanation is inserted as raw HTML into
     * a hidden div that fades in over 3000 ms with MathJax, otherwise at once.
     */
    private String buildSolutionHtml(String explanation, Boolean isPhone) {
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html>");
        html.append("<html>");
        html.append("<head>");
        html.append("<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">");
        if (isPhone)
            html.append("<link rel=\"stylesheet\" href=\"file:///android_asset/mt_template.css\" type=\"text/css\" />");
        else
            html.append("<link rel=\"stylesheet\" href=\"file:///android_asset/mt_template_tablet.css\" type=\"text/css\" />");
        html.append("<link rel=\"stylesheet\" href=\"file:///android_asset/style.css\" type=\"text/css\" />");
        String MathjaxDelimeter = PrefsUtils.getString2("pref_product_delimeter", getResources().getString(StringRes.DELIMETER), this);
        // Case-insensitive check for the font names; the delimiter check below counts case.
        if (explanation.toLowerCase().contains("akrutidevnatraj") || explanation.toLowerCase().contains("akruti_marathi")) {
            html.append("<style type=\"text/css\">\n@font-face {font-family:\"Renfrew\";\nsrc:url(\"file:///android_asset/fonts/RENFREWN.ttf\");}\n@font-face {font-family:\"Akruti\";\nsrc: url(\"file:///android_asset/fonts/AakritiRegular.ttf\");}\n@font-face {font-family:\"Akruti_Marathi\";\nsrc: url(\"file:///android_asset/fonts/AKRUTI_L.ttf\");}\n@font-face {font-family:\"akrutidevnatraj\";src: url(\"file:///android_asset/fonts/akrutidevnatrajnormal.ttf\");}\n");
            html.append(buildFontFaceCss());
            html.append("\n");
            html.append("</style>");
        }
        html.append("<script src=\"file:///android_asset/appjs/jquery-2.2.0.min.js\"></script>");
        if (explanation.contains(MathjaxDelimeter)) {

            html.append(AppUtils.buildMathJaxHtml(MathjaxDelimeter));
            html.append("<script>\n" +
                    "$(document).ready(function(){\n" +
                    "        $(\"#div1\").fadeIn(3000);\n" +
                    "});" +
                    "</script>");
        } else {
            html.append("<script>\n" +
                    "$(document).ready(function(){\n" +
                    "        $(\"#div1\").fadeIn(0);\n" +
                    "});" +
                    "</script>");
        }
        html.append("</head>");
        html.append("<body>");
        html.append("<form id='sampleform'>");


        html.append("<h3>");
        // Pixels are divided by density to get a dp value used as CSS px, e.g. 36 px at density 3
        // → "12.0px".
        html.append("<div id=\"div1\" style=\"font-size:" + getResources().getDimension(DimenRes.solution_font_size) / getResources().getDisplayMetrics().density + "px;display:none;\">" + explanation + "</div>");
        html.append("</h3>");

        html.append("</form>");
        html.append("</body></html>");
        return html.toString();
    }

    /**
     * Test mode only. Adds the whole seconds since questionStartTime to the question, e.g. 47.8 s
     * adds 47 and the fraction is dropped. For multi-choice it then sorts the selections as
     * strings and comma-joins them into the selected option: ["3","1"] → "1,3", ["2"] → "2", none
     * or null → "".
     */
    private void saveTimeSpent(int questionIndex) {
        if (isTestMode) {
            int questionDuration = ExamSession.getInstance().getQuestions().get(questionIndex).getQuestionDuration() != 0 ? ExamSession.getInstance().getQuestions().get(questionIndex).getQuestionDuration() : 0;
            questionDuration += ((System.currentTimeMillis() - questionStartTime) / 1000);
            ExamSession.getInstance().getQuestions().get(questionIndex).setQuestionDuration(questionDuration);
            if (ExamSession.getInstance().getQuestions().get(questionIndex).getQuestionType().equalsIgnoreCase(QuestionType.MULTICHOICE.toString())) {
                ArrayList<String> multiChoiceAns = ExamSession.getInstance().getQuestions().get(questionIndex).getMultipleSelectedOption();
                if (multiChoiceAns != null && multiChoiceAns.size() > 0) {
                    // The sort reorders the question's own selection list in place.
                    Collections.sort(multiChoiceAns);
                    String selectedAnswer = "";
                    if (multiChoiceAns.size() > 1) {
                        for (int i = 0; i < multiChoiceAns.size(); i++) {
                            selectedAnswer = selectedAnswer + multiChoiceAns.get(i) + (i == multiChoiceAns.size() - 1 ? "" : ",");
                        }
                        selectedAnswer = selectedAnswer.trim();
                        ExamSession.getInstance().getQuestions().get(questionIndex).setUserSelectedOption(selectedAnswer);
                    } else {
                        selectedAnswer = multiChoiceAns.get(0) + "";
                        ExamSession.getInstance().getQuestions().get(questionIndex).setUserSelectedOption(selectedAnswer);
                    }
                } else {
                    ExamSession.getInstance().getQuestions().get(questionIndex).setUserSelectedOption("");
                }
            }
            // Resetting after recording makes each elapsed second count toward one question only.
            questionStartTime = System.currentTimeMillis();
        }
    }

    /**
     * In test mode back does nothing. In review, super finishes the activity, then the shared
     * question list is emptied and set to null, so ExamSession must be reloaded before the next
     * use, and the drawer fragment is removed.
     */
    @Override
    public void onBackPressed() {
        if (!isTestMode) {
            super.onBackPressed();
            if (ExamSession.getInstance().getQuestions() != null) {
                ExamSession.getInstance().getQuestions().clear();
                ExamSession.getInstance().setQuestions(null);
                mAdapter.notifyDataSetChanged();
                pagerAdapter.notifyDataSetChanged();
                if (mNavigationDrawerFragment != null)
                    removeFragment(mNavigationDrawerFragment);
            }
        }
    }

    /**
     * Dispatches on the clicked view's identity; each branch handles one control.
     */
    @Override
    public void onClick(View v) {
        if (v == mTvPrevious) {
            if (mAdapter.getSelectedPosition() <= -1)
                return;

            // Previous moves back one page and stays on page 0.
            questionPager.setCurrentItem(mAdapter.getSelectedPosition() == 0 ? mAdapter.getSelectedPosition() : mAdapter.getSelectedPosition() - 1);
            pagerAdapter.notifyDataSetChanged();
        } else if (v == mTvNext) {
            // Next re-enables skip, then disables it again on the last page, where the position
            // stays unchanged.
            previousButton.setEnabled(true);
            if (mAdapter.getSelectedPosition() >= mAdapter.getItemCount())
                return;

            int selctedPosition = mAdapter.getSelectedPosition() == mAdapter.getItemCount() - 1 ? mAdapter.getSelectedPosition() : mAdapter.getSelectedPosition() + 1;

            if (mAdapter.getSelectedPosition() == mAdapter.getItemCount() - 1) {
                previousButton.setEnabled(false);
            }

            questionPager.setCurrentItem(selctedPosition);
            pagerAdapter.notifyDataSetChanged();

        } else if (v == previousButton) {
            // Skip does nothing on the last question.
            if (mAdapter.getSelectedPosition() >= mAdapter.getItemCount() - 1) {
                return;
            }

            int selctedPosition = mAdapter.getSelectedPosition() == mAdapter.getItemCount() - 1 ? mAdapter.getSelectedPosition() : mAdapter.getSelectedPosition() + 1;

            if (mAdapter.getSelectedPosition() == mAdapter.getItemCount() - 1) {
                selctedPosition = mAdapter.getSelectedPosition();
            } else {
                // Skipping wipes the answer (option, order, multi-selection), flags the question
                // as skipped and not submitted, removes its review mark if it had an answer, and
                // advances one page.
                ExamSession.getInstance().getQuestions().get(mAdapter.getSelectedPosition()).setSkip(true);
                ExamSession.getInstance().getQuestions().get(mAdapter.getSelectedPosition()).setSubmit(false);
                if (!TextUtils.isEmpty(ExamSession.getInstance().getQuestions().get(mAdapter.getSelectedPosition()).getUserSelectedOption()))
                    ExamSession.getInstance().getQuestions().get(mAdapter.getSelectedPosition()).setMarkForReview(false);
                ExamSession.getInstance().getQuestions().get(mAdapter.getSelectedPosition()).setUserAnswerOptionOrder("");
                ExamSession.getInstance().getQuestions().get(mAdapter.getSelectedPosition()).setUserSelectedOption("");
                ExamSession.getInstance().getQuestions().get(mAdapter.getSelectedPosition()).setMultipleSelectedOption(null);
                selctedPosition = mAdapter.getSelectedPosition() + 1;
            }
            questionPager.setCurrentItem(selctedPosition);
            pagerAdapter.notifyDataSetChanged();

        } else if (v == markButton) {
            // Toggles the review flag of the selected question and restyles the button to match;
            // the grid redraw shows the mark.
            if (!ExamSession.getInstance().getQuestions().get(mAdapter.getSelectedPosition()).isMarkForReview()) {
                ExamSession.getInstance().getQuestions().get(mAdapter.getSelectedPosition()).setMarkForReview(true);
                markButton.setTextColor(Color.WHITE);
                markButton.setText(getResources().getString(StringRes.marked_for_review));
                AppUtils.setPressableBackground(this, markButton, 1, ColorRes.marked_normal, ColorRes.button_pressed, ColorRes.marked_normal, ColorRes.button_pressed);
            } else {
                ExamSession.getInstance().getQuestions().get(mAdapter.getSelectedPosition()).setMarkForReview(false);
                markButton.setTextColor(getResources().getColor(ColorRes.button_stroke));
                markButton.setText(getResources().getString(StringRes.mark_for_review));
                AppUtils.setPressableBackground(this, markButton, 1, ColorRes.button_normal, ColorRes.button_pressed, ColorRes.button_stroke, ColorRes.button_stroke);

            }
            mAdapter.notifyDataSetChanged();
        } else if (v == clearButton) {
            // This button submits the test, with confirmation.
            updateCurrentQuestion(true);
        } else if (v == mTvPDF) {
            // Logs an analytics event and opens the text solution; an empty explanation shows a
            // toast instead.
            if (!TextUtils.isEmpty(ExamSession.getInstance().getQuestions().get(currentQuestionIndex).getExplanation())) {
                Bundle aParam = new Bundle();
                aParam.putString("Action_performed", "test_solution_viewed");
                aParam.putString("test_name", testDisplayName);
                aParam.putString("Text_solution_clicked", "Yes");
                AppUtils.logFirebaseEvent(DynamicTestDisplayActivity.this, aParam, "General_Action");
                showSolutionDialog();
            } else {
                Toast.makeText(getApplication(), getResources().getString(StringRes.no_explanation), Toast.LENGTH_LONG).show();
            }
        } else if (v == mTvBackButton) {
            onBackPressed();
        } else if (v == markReviewDrawerContainer) {
            if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                drawerLayout.closeDrawer(Gravity.RIGHT);
                markReviewDrawerContainer.startAnimation(AnimationUtils.loadAnimation(this, AnimRes.close));
            } else {
                drawerLayout.openDrawer(Gravity.RIGHT);
                markReviewDrawerContainer.startAnimation(AnimationUtils.loadAnimation(this, AnimRes.open));
            }
        } else if (v == solutionButtonView) {
            // Restarts the help walkthrough. A running timer keeps running, and setExpanded will
            // not start a second one because the field is non-null.
            helpStep = 1;
            setHelpStepIndexes();
            showHelpOverlay();
        }
    }

    @Override
    public void onTopicSelected(Object question, int position) {
        sectionAdapter.setSelectedIndex(position);
        sectionRecyclerView.smoothScrollToPosition(position);
        Animation fade = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
        questionPager.startAnimation(fade);
        questionPager.setCurrentItem(((QuestionDetail) question).getQuestionNo() - 1);
        pagerAdapter.notifyDataSetChanged();
        mAdapter.setSelectedPosition(((QuestionDetail) question).getQuestionNo() - 1);
        mAdapter.notifyDataSetChanged();
        mRecyclerView.smoothScrollToPosition(((QuestionDetail) question).getQuestionNo() - 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getResources().getBoolean(BoolRes.enable_crash_handler))
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        setContentView(AppUtils.isMobileUserAgent(this) || AppUtils.isPortraitModeEnabled(this) ? LayoutRes.activity_dynamic_test_phone : LayoutRes.activity_dynamic_test_tablet);
        PrefsUtils.putBoolean2("pref_pause_test_notification", false, this);
        init();
    }

    @Override
    protected void onDestroy() {
        AppUtils.dismissProgressDialog();
        if (mTask != null) {
            if (mTask.getStatus() == AsyncTask.Status.RUNNING) {
                mTask.cancel(true);
                AppUtils.dismissProgressDialog();
            }
            mTask = null;
        }

        if (isTestMode) {
            cancelCountdownTimer();
            AlwaysOnTop.stop(this);
            ExamSession.getInstance().setBundle(null);
            if (ExamSession.getInstance().getQuestions() != null) {
                ExamSession.getInstance().getQuestions().clear();
                ExamSession.getInstance().setQuestions(null);
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("SAN", "onPause");
        isActivityVisible = false;
        if(isTestMode && !PrefsUtils.getBoolean2("pref_key_test_done", false, this))
            sendTestEvent("PAUSE");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("SAN", "onResume");
        isActivityVisible = true;

        sendTestEvent("RESUME");
        if (PrefsUtils.getBoolean2("pref_pause_test_notification", false, this)) {
            PrefsUtils.putBoolean2("pref_pause_test_notification", false, this);
            if (countDownTimer != null) {
                countDownTimer.cancel();
                startCountdownTimer();
            }
        }

        if (isTestMode) {
            // The first resume follows onCreate, so counts 2 and 3 are returns after leaving the
            // screen and get a warning; count 4 submits without confirmation.
            isFouseCount = isFouseCount + 1;
            if (isFouseCount == 2 || isFouseCount == 3) {
                AppUtils.showOneButtonDialog(new View(this), DynamicTestDisplayActivity.this, "Warning", "Please do not switch the tab or the test will be submitted after 2 tries.", new ClickListener() {
                    @Override
                    public void onConfirm(Object item) {
                    }
                });
            }
            if (isFouseCount >= 4) {
                updateCurrentQuestion(false);
            }
        }
    }

    /**
     * Ticks every 500 ms. totalSeconds and progressPerSecond are fixed when the timer is created,
     * so progress is elapsed seconds / starting seconds, e.g. 600 of 1800 → 0.333.
     */
    private void startCountdownTimer() {
        countDownTimer = new CountDownTimer(totalTimeCountInMilliseconds, 500) {
            long totalSeconds = totalTimeCountInMilliseconds / 1000;
            float progressPerSecond = (float) 1 / (totalTimeCountInMilliseconds / 1000);

            public void onTick(long milltime) {
                // Storing the remaining milliseconds lets a restart after a pause continue from
                // here.
                totalTimeCountInMilliseconds = milltime;
                // A pause flag raised while running cancels the timer on the next tick; the field
                // stays set so onResume can restart it.
                if (PrefsUtils.getBoolean2("pref_pause_test_notification", false, DynamicTestDisplayActivity.this)) {
                    if (countDownTimer != null)
                        countDownTimer.cancel();
                } else {
                    long secondsLeft = milltime / 1000;
                    float progressDiff = totalSeconds - secondsLeft;
                    float progress = progressPerSecond * progressDiff;
                    timerProgressBar.setProgress(progress);
                    mTvShowTime.setTextAppearance(getApplicationContext(), StyleRes.timer_text);
                    if (milltime < timeBlinkInMilliseconds) {
                        mTvShowTime.setTextAppearance(getApplicationContext(), StyleRes.timer_text);

                        if (blink) {
                            mTvShowTime.setVisibility(View.VISIBLE);
                        } else {
                            mTvShowTime.setVisibility(View.INVISIBLE);
                        }
                        blink = !blink;
                    }
                    // Remaining time as mm:ss, e.g. 95,400 ms → 95 s → "01:35".
                    mTvShowTime.setText("" + String.format("%02d", secondsLeft / 60) + ":" + String.format("%02d", secondsLeft % 60));
                }
            }

            @Override
            public void onFinish() {
                updateCurrentQuestion(false);
                mTvShowTime.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    @Override
    public void onQuestionClick(int position, int oldPosition) {
        if (TextUtils.isEmpty(ExamSession.getInstance().getQuestions().get(oldPosition).getUserSelectedOption()) && isTestMode) {
            ExamSession.getInstance().getQuestions().get(oldPosition).setSkip(true);
            ExamSession.getInstance().getQuestions().get(oldPosition).setSubmit(false);
            ExamSession.getInstance().getQuestions().get(oldPosition).setUserAnswerOptionOrder("");
            ExamSession.getInstance().getQuestions().get(oldPosition).setUserSelectedOption("");
        }
        saveTimeSpent(oldPosition);
        mAdapter.setSelectedPosition(position);
        questionPager.setCurrentItem(position);
        pagerAdapter.notifyDataSetChanged();
        mAdapter.notifyDataSetChanged();
        previousQuestionIndex = currentQuestionIndex;
        currentQuestionIndex = position;
        updateNavigationButtons();

        marksText.setText(String.format(getResources().getString(StringRes.marks_format), ExamSession.getInstance().getQuestions().get(position).getRightAns()));
        timeLimitText.setText(String.format(getResources().getString(StringRes.negative_marks_format), ExamSession.getInstance().getQuestions().get(position).getWrongAns()));
    }

    @Override
    public void setLoading(boolean isLoading) {
        PrefsUtils.putBoolean2("pref_key_is_help_show_dynamic_test_display_page", !isLoading, DynamicTestDisplayActivity.this);
    }

    @Override
    public void setExpanded(boolean isExpanded) {

        if (isExpanded) {
            PrefsUtils.putBoolean2("pref_key_is_help_skip_show_dynamic_test_display_page", true, this);
            if (PrefsUtils.getBoolean2("pref_key_is_help_show_dynamic_test_display_page", true, this))
                PrefsUtils.putBoolean2("pref_key_is_help_show_dynamic_test_display_page", false, this);
        }
        helpStep = helpStep + 1;

        if (helpStep != 0 && helpStep <= HELP_SUBMIT) {
            showHelpOverlay();
        }
        if (helpStep > HELP_SUBMIT && countDownTimer == null) {
            startCountdownTimer();
        }
    }

    @Override
    public void onRetry() {
        if (countDownTimer == null)
            startCountdownTimer();
        PrefsUtils.putBoolean2("pref_key_is_help_show_dynamic_test_display_page", false, DynamicTestDisplayActivity.this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.d("SAN", "onStop");
        if(isTestMode && !PrefsUtils.getBoolean2("pref_key_test_done", false, this) && ExamSession.getInstance().getQuestions() != null) {
            saveTimeSpent(currentQuestionIndex);
            if (TextUtils.isEmpty(ExamSession.getInstance().getQuestions().get(currentQuestionIndex).getUserSelectedOption())) {
                ExamSession.getInstance().getQuestions().get(currentQuestionIndex).setSkip(true);
                ExamSession.getInstance().getQuestions().get(currentQuestionIndex).setSubmit(false);
                ExamSession.getInstance().getQuestions().get(currentQuestionIndex).setUserAnswerOptionOrder("");
            }
            saveQuestionState(currentQuestionIndex);
        }
        super.onStop();
    }

    /**
     * Reads the test settings from the bundle held by ExamSession; missing keys give Bundle's
     * defaults (false, 0 or null). Any earlier load is cancelled before a new LoadTestTask starts,
     * and without a bundle the activity finishes.
     */
    private void loadTestDataFromBundle() {
        Bundle bundle = ExamSession.getInstance().getBundle();
        if (bundle != null) {
            appliedTemplate = bundle.getBoolean("AppliedTemplate");
            // The key "QuestionCode" fills questionPaperCode, which the report receives as
            // "QuestionPaperCode".
            questionPaperCode = bundle.getString("QuestionCode");
            isTestMode = bundle.getBoolean("isTest");
            duration = bundle.getInt("Duration");
            productContentCode = bundle.getString("ProductContentCode");
            testCode = bundle.getString("TestCode");
            noOfQuestions = bundle.getString("NoofQuestion");
            totalMarks = bundle.getString("TotalMarks");
            testTypeCode = bundle.getString("testTypeCode");
            solutionStatus = bundle.getString("solutionStatus");
            isAvSolution = bundle.getBoolean("isAvSolution");
            isTextSolution = bundle.getBoolean("isTextSolution");
            testDisplayName = bundle.getString("testDisplayName");
            testStartedDeviceId = bundle.getString("testStartedDeviceID");
            testStartedPaperId = bundle.getString("testStartedPaperID");
            onlineAssignmentId = bundle.getInt("onlineAssignmentId");
            noOfAttempts = bundle.getInt("noofattempts");
            lapsedTime = bundle.getInt("lapsedTime");
            mIsRandom = bundle.getBoolean("isRandom");
            // mTvTestName must already be bound, which is why init calls this method last.
            mTvTestName.setText(testDisplayName);
            if (mTask != null) {
                if (mTask.getStatus() == AsyncTask.Status.RUNNING) {
                    mTask.cancel(true);
                    AppUtils.dismissProgressDialog();
                }
                mTask = null;
            }
            mTask = new LoadTestTask();
            mTask.execute();
        } else {
            finish();
        }
    }
}
