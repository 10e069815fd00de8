/*
 * Runs a timed test and the review of a finished attempt in one screen, choosing the mode from the
 * isTest flag and from the stored test type (NORMAL or TESTOMANIA). Questions live in the shared
 * ExamSession list, which is filled from the local database or a download, or is left as it
 * already stands; the horizontal question grid and the pager both read that list at
 * currentPosition. In test mode a countdown timer drives the display. Moving between questions
 * records the time spent and marks skips, and submitting scores every question locally, saves the
 * result and opens the report screen, while TESTOMANIA instead sends each question to the server.
 * Review mode shows the correct answer and the user's answer for each question and opens text or
 * video solutions. A step-by-step help overlay may run first, and the countdown starts only once
 * that overlay ends.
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
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quanenia.roboassessment.dynamicTest.DynamicReportActivity;
import com.quanenia.roboassessment.test.views.QuestionViewPager;
import com.quanenia.roboassessment.testomania.TestScoreActivity;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import app.adapter2.QuestionGridAdapter;
import app.adapter2.QuestionPagerAdapter;
import app.api.Job;
import app.api.JobListener;
import callback.ClickListener;
import app.parse.CrashHandler;
import data.ApiManager;
import data.AppRepository;
import listener.QuestionClickListener;
import app.model.AnalyticsEvent;
import app.model.QuestionDetail;
import app.model.TestItem;
import overlay.HelpOverlayListener;
import app.callback.VideoPlayerActivity;
import app.response.NotificationResponse;
import app.response.TokenResponse;
import session.ExamSession;
import app.sync.SyncParser;
import app.ui.ApiEndpoint;
import app.ui.AppUtils;
import app.ui.PrefsUtils;
import app.ui.QuestionType;
import app.ui.TestType;
import videosetup.VideoSetup;

import lorritra.helpscreen.HelpScreenView;
import lorritra.lorritra.HoloCircularProgressBar;

import res.BoolRes;
import res.ColorRes;
import res.DimenRes;
import res.IdRes;
import res.IntegerRes;
import res.LayoutRes;
import res.StringRes;
import res.StyleRes;

/**
 * Displays the active test/exam screen, handling navigation, answering,
 * timing, evaluation, and submission. Also includes review and solution view.
 */
public class TestDisplayActivity extends AppCompatActivity implements View.OnClickListener, QuestionClickListener, JobListener,
        HelpScreenView, HelpOverlayListener {

    // =====================================================================
    // FIELDS
    // =====================================================================

    private TextView mTvShowTime;
    private TextView mTvSubjectName;
    private TextView mTvTestName;
    /**
     * Total marks as the string received from the launching intent; submitTestResult parses it as
     * the divisor for the percentage and passes it unchanged to the report and score screens.
     */
    String totalMarks;
    String testTypeCode;
    String solutionStatus;
    String questionPaperCode;
    TextView tvAttemptStatus;

    private RecyclerView mRecyclerView;
    int duration;
    private QuestionGridAdapter mAdapter;
    private TextView mTvBackButton;
    private TextView mTvNext;

    private TextView mTvVideo;
    QuestionViewPager viewPager;
    QuestionPagerAdapter pagerAdapter;
    Button btnSubmit, btnNext;
    /**
     * Index of the question shown before the most recent move; onQuestionClick and the pager's
     * drag-start callback both set it.
     */
    int previousPosition;
    /**
     * Index of the question on screen. Review, scoring, solution and video code read the shared
     * list at this index, so every navigation path updates it together with the grid selection and
     * the pager page.
     */
    int currentPosition;
    Bundle extras;
    /**
     * Result copy of the saved attempt, filled only by loadSavedQuestions. Review mode reads the
     * user's answers and the skip and submit flags from it, while ExamSession's list supplies
     * question types and keys; both are read at the same currentPosition.
     */
    ArrayList<QuestionDetail> questions;

    /**
     * Wall-clock start of the attempt in milliseconds; after submission it gives the seconds spent
     * that go into the gamification event.
     */
    long testStartTime;
    HoloCircularProgressBar progressBar;
    /**
     * True for a live attempt and false for reviewing a finished one; it gates the timer, time
     * tracking, skip marking and the review panel.
     */
    Boolean isTest;
    String productContentCode;
    /**
     * Question count kept as a string. Scoring parses it to derive the wrong-answer count, and
     * TESTOMANIA fills it from the size of the loaded list.
     */
    String testCode, noOfQuestions;
    Boolean isAvSolution, isTextSolution;
    TextView tvHelp, tvNotice;
    LinearLayout layoutTop, layoutReviewButtons, layoutTestButtons;
    private CountDownTimer countDownTimer;
    /**
     * Starts as the whole test length and is overwritten on each tick with the remaining time, so
     * a restarted timer continues from where the previous one stopped.
     */
    private long totalTimeCountInMilliseconds;
    /**
     * Moment the current question was entered; saveTimeSpent adds the seconds since then to that
     * question and resets this value.
     */
    long lastQuestionTime;
    /**
     * Remaining time below which the timer text starts flashing.
     */
    private long timeBlinkInMilliseconds;
    /**
     * Flips on every tick inside the blink window; its value decides whether the timer text is
     * shown or hidden on that tick.
     */
    private boolean blink;
    /**
     * Attempts already made, taken from the noofattempts extra. It is incremented after a save,
     * and a resulting value of 1 marks a first attempt.
     */
    int attemptCount;
    String testDisplayName;
    private TextView mTvPrevious, mTvCorrectAns, mTvUserAns, mTvPDF;

    /**
     * Minute-precision timestamp format for the attempt date stored with the result.
     */
    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    // Help overlay variables
    int helpStep = 1;
    /**
     * Help steps in the order they are shown. Phones and portrait mode run steps one to six, while
     * tablets in landscape stop after the submit step.
     */
    private final int HELP_TEST_NAME = 1;
    private final int HELP_TIMER = 2;
    private final int HELP_QUESTION_NO = 3;
    private final int HELP_SKIP = 4;
    private final int HELP_SUBMIT = 5;
    private final int HELP_NEXT = 6;


    /**
     * Stored test type read in onCreate and compared case-insensitively against NORMAL and
     * TESTOMANIA throughout the screen.
     */
    String testType;

    // =====================================================================
    // LIFECYCLE METHODS
    // =====================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Install crash handler when enabled
        if (getResources().getBoolean(BoolRes.enable_crash_handler)) {
            // Replaces the process-wide default handler, so it covers uncaught exceptions on every
            // thread, not only on this screen.
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }

        // Set layout based on device type
        if (getIntent().getExtras() != null && !AppUtils.isMobileUserAgent(this) && !AppUtils.isPortraitModeEnabled(this))
            setContentView(LayoutRes.activity_test_display_tablet);
        else
            setContentView(LayoutRes.activity_test_display);

        // Defaults to NORMAL when nothing is stored, so TESTOMANIA behaviour comes only from an
        // explicitly stored value.
        testType = PrefsUtils.getString2("pref_key_test_type", TestType.NORMAL.toString(), this);

        // If normal test type, validate PRN
        if (testType.equalsIgnoreCase(TestType.NORMAL.toString())) {
            // A NORMAL test needs a PRN; without one the screen closes before any view, timer or
            // listener is set up.
            String strPRN = AppUtils.getPrn(this);
            if (strPRN.isEmpty()) {
                finish();
                return;
            }

            // Clears the pause flag so that a value left from an earlier session neither cancels
            // the new timer on its first tick nor triggers a restart in onResume.
            PrefsUtils.putBoolean2("pref_pause_test_notification", false, this);
        }

        // Order matters: initViews reads the extras and finds the views that configureWindow and
        // setClickListeners then use.
        initViews();
        configureWindow();
        setClickListeners();
    }

    @Override
    protected void onDestroy() {
        // Dismisses any progress dialog left open by a background task so it does not outlive the
        // activity window.
        AppUtils.dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Check if test was paused via notification
        if (PrefsUtils.getBoolean2("pref_pause_test_notification", false, this)) {
            PrefsUtils.putBoolean2("pref_pause_test_notification", false, this);
            // Restarts only when a timer already existed. The new timer starts from
            // totalTimeCountInMilliseconds, which each tick lowers to the remaining time, so the
            // countdown resumes rather than starting over.
            if (countDownTimer != null) {
                countDownTimer.cancel();
                startCountdownTimer();
            }
        }
    }

    // =====================================================================
    // INITIALIZATION
    // =====================================================================

    /**
     * Initializes all UI components, timers, and views.
     */
    private void initViews() {
        // Both clocks start now: testStartTime measures the whole attempt, and lastQuestionTime is
        // the base for the first question's time in saveTimeSpent.
        testStartTime = lastQuestionTime = System.currentTimeMillis();

        layoutTop = findViewById(IdRes.ll_top);
        tvNotice = findViewById(IdRes.tv_notice);
        progressBar = findViewById(IdRes.progress_timer);

        // Get test details from intent
        extras = getIntent().getExtras();
        // The intent extras are read without a null check, so this screen must be started with
        // them; missing int or boolean keys read as 0 or false.
        duration = extras.getInt("Duration");
        testDisplayName = extras.getString("testDisplayName");
        totalMarks = extras.getString("TotalMarks");

        // Handle different test types
        if (!testType.equalsIgnoreCase(TestType.TESTOMANIA.toString())) {
            questionPaperCode = extras.getString("QuestionCode");
            isTest = extras.getBoolean("isTest");
            productContentCode = extras.getString("ProductContentCode");
            testCode = extras.getString("TestCode");
            noOfQuestions = extras.getString("NoofQuestion");
            testTypeCode = extras.getString("testTypeCode");
            solutionStatus = extras.getString("solutionStatus");
            isAvSolution = extras.getBoolean("isAvSolution");
            isTextSolution = extras.getBoolean("isTextSolution");
            attemptCount = extras.getInt("noofattempts");
        } else {
            // TESTOMANIA reads none of the per-test keys, so questionPaperCode stays null and the
            // background load below skips the database; the question list ExamSession already
            // holds is what gets shown.
            isTest = true;
            isAvSolution = false;
            isTextSolution = false;

            layoutTop.setVisibility(View.VISIBLE);
            tvNotice.setVisibility(View.GONE);
        }

        // Setup RecyclerView for question navigation
        mRecyclerView = findViewById(IdRes.rv_questions);
        // Horizontal strip of question numbers; taps on it come back through onQuestionClick.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Initialize UI elements with fonts
        mTvShowTime = findViewById(IdRes.tv_show_time);
        AppUtils.applyTypeface(this, mTvShowTime, getString(StringRes.font_regular));
        btnNext = findViewById(IdRes.btn_next);
        AppUtils.applyTypeface(this, btnNext, getString(StringRes.font_regular));
        btnSubmit = findViewById(IdRes.btn_submit_test);
        AppUtils.applyTypeface(this, btnSubmit, getString(StringRes.font_bold));
        mTvBackButton = findViewById(IdRes.tv_back);
        mTvSubjectName = findViewById(IdRes.tv_subject_name);
        AppUtils.applyTypeface(this, mTvSubjectName, getString(StringRes.font_regular));
        mTvTestName = findViewById(IdRes.tv_test_name);
        AppUtils.applyTypeface(this, mTvTestName, getString(StringRes.font_regular));
        tvAttemptStatus = findViewById(IdRes.tv_user_answer);

        mTvPDF = findViewById(IdRes.tv_pdf);
        mTvVideo = findViewById(IdRes.tv_video);
        mTvCorrectAns = findViewById(IdRes.tv_correct_answer);
        mTvUserAns = findViewById(IdRes.tv_user_answer);
        mTvPrevious = findViewById(IdRes.tv_previous);
        mTvNext = findViewById(IdRes.tv_next);
        AppUtils.applyTypeface(this, mTvNext, getString(StringRes.font_regular));
        layoutTestButtons = findViewById(IdRes.ll_test_buttons);
        layoutReviewButtons = findViewById(IdRes.ll_review_buttons);

        tvHelp = findViewById(IdRes.tv_help);
        AppUtils.setupTextView(this, tvHelp, "ũ", getResources().getColor(ColorRes.header_icon), 0, -1f);

        AppUtils.applyTypeface(this, tvNotice, getString(StringRes.font_regular));

        // Setup ViewPager for questions
        viewPager = findViewById(IdRes.question_pager);
        // Both branches disable swiping, so pages change only through setCurrentItem calls from
        // the buttons, the grid and the server callbacks.
        if (testType.equalsIgnoreCase(TestType.TESTOMANIA.toString())) {
            viewPager.setPagingEnabled(false);
            layoutTop.setVisibility(View.GONE);
            // On tablets in landscape, TESTOMANIA also hides the solution area, in line with the
            // solution flags forced to false for this type earlier.
            if (!AppUtils.isMobileUserAgent(this) && !AppUtils.isPortraitModeEnabled(this)) {
                findViewById(IdRes.rl_pdf).setVisibility(View.GONE);
            }
        } else {
            viewPager.setPagingEnabled(false);
        }

        // Apply dynamic styles with AppUtils
        AppUtils.setPressableBackground(this, btnNext, 1, ColorRes.skip_button, ColorRes.skip_button_pressed, ColorRes.button_text, ColorRes.button_text);
        // Styles mTvNext for phones; on tablets the block below restyles it as an arrow.
        AppUtils.setPressableBackground(this, mTvNext, 1, ColorRes.next_button, ColorRes.next_button_pressed, ColorRes.button_text, ColorRes.button_text);
        AppUtils.setPressableBackground(this, btnSubmit, 0, ColorRes.submit_button, ColorRes.button_text, ColorRes.nav_button, ColorRes.skip_button);
        AppUtils.setupTextView(this, mTvBackButton, "~", getResources().getColor(ColorRes.header_icon), 0, -1f);

        mTvSubjectName.setText(PrefsUtils.getString2("pref_key_course_structure_subject_display_name", "", this));
        mTvTestName.setText(testDisplayName);

        // Phones and portrait mode keep the layout defaults. Tablets get arrow glyphs with
        // navigation colours on Previous and Next, and TESTOMANIA hides Previous while keeping its
        // space, since that type cannot go back.
        if (AppUtils.isMobileUserAgent(this) || AppUtils.isPortraitModeEnabled(this)) {
        } else {
            AppUtils.setupTextView(this, mTvPrevious, "<", Color.BLACK, 0, 40f);
            AppUtils.setPressableBackground(this, mTvPrevious, 0, ColorRes.nav_button, ColorRes.nav_button_pressed, ColorRes.nav_button, ColorRes.nav_button);
            AppUtils.setupTextView(this, mTvNext, ">", Color.BLACK, 0, 40f);
            AppUtils.setPressableBackground(this, mTvNext, 0, ColorRes.nav_button, ColorRes.nav_button_pressed, ColorRes.nav_button, ColorRes.nav_button);
            if (testType.equalsIgnoreCase(TestType.TESTOMANIA.toString())) {
                mTvPrevious.setVisibility(View.INVISIBLE);
            }
        }

        // Text and video solution buttons share the oval background; their enabled state then
        // follows isTextSolution and isAvSolution.
        AppUtils.setupTextView(this, mTvPDF, "þ", Color.WHITE, 0, getResources().getInteger(IntegerRes.solution_icon_size));
        AppUtils.setupTextView(this, mTvVideo, "j", Color.WHITE, 0, getResources().getInteger(IntegerRes.solution_icon_size));

        mTvPDF.setBackground(AppUtils.createOvalDrawable(getResources().getColor(ColorRes.solution_icon_bg), 0, 0));
        mTvVideo.setBackground(AppUtils.createOvalDrawable(getResources().getColor(ColorRes.solution_icon_bg), 0, 0));

        // Disable buttons if solutions unavailable
        if (!isAvSolution) {
            mTvVideo.setEnabled(false);
            mTvVideo.setAlpha(0.4f);
        }
        if (!isTextSolution) {
            mTvPDF.setEnabled(false);
            mTvPDF.setAlpha(0.4f);
        }

        // Must run before any timer is started, because startCountdownTimer reads
        // totalTimeCountInMilliseconds.
        setTimerDuration(duration);

        if (isTest) {
            // Initial text is the minute count over "min", e.g. "30" and "min" on two lines, until
            // the first tick replaces it with mm:ss.
            mTvShowTime.setText(String.valueOf(duration) + "\nmin");
            layoutTestButtons.setVisibility(View.VISIBLE);
            btnSubmit.setVisibility(View.VISIBLE);
            layoutReviewButtons.setVisibility(View.GONE);

            // The timer starts here only when help is switched off; otherwise onRetry or the last
            // help step starts it.
            if (!PrefsUtils.getBoolean2("pref_key_is_help_show_test", true, this))
                startCountdownTimer();
        } else {
            // Review mode has no help overlay.
            tvHelp.setVisibility(View.GONE);
        }


        // Loads questions off the main thread behind a progress dialog, then builds the grid and
        // pager on the main thread or falls back to downloading or closing.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                AppUtils.showProgressDialog(getResources().getString(StringRes.please_wait), TestDisplayActivity.this);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                String product_db_name = AppUtils.getProductDbName(TestDisplayActivity.this);
                // An empty question paper code loads nothing here and leaves the list ExamSession
                // already holds; the checks after this task then decide between using that list
                // and the fallback path.
                if (!TextUtils.isEmpty(questionPaperCode)) {
                    if (isTest) {
                        // A live attempt reads a fresh question list for the paper, while review
                        // reads the saved attempt so the stored answers and flags come back.
                        ExamSession.getInstance().setQuestions(AppRepository.getInstance(TestDisplayActivity.this).getDatabase(product_db_name, false).getQuestions(questionPaperCode));
                    } else {
                        loadSavedQuestions();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                AppUtils.dismissProgressDialog();

                // The help overlay opens only after loading, so its steps can point at the grid
                // and buttons now in place; the timer waits for it to end.
                if (isTest) {
                    if (PrefsUtils.getBoolean2("pref_key_is_help_show_test", true, TestDisplayActivity.this))
                        showHelpOverlay();
                }
                // The grid adapter and the pager adapter are both built around the same shared
                // list, so a change made through either is seen by the other after
                // notifyDataSetChanged.
                if (ExamSession.getInstance().getQuestions() != null && ExamSession.getInstance().getQuestions().size() > 0) {
                    if (testType.equalsIgnoreCase(TestType.TESTOMANIA.toString())) {
                        // TESTOMANIA has no count from the intent, so the count comes from the
                        // loaded list size.
                        noOfQuestions = String.valueOf(ExamSession.getInstance().getQuestions().size());
                        mAdapter = new QuestionGridAdapter(TestDisplayActivity.this, TestDisplayActivity.this, false, false);
                    } else {
                        mAdapter = new QuestionGridAdapter(TestDisplayActivity.this, TestDisplayActivity.this, false, true);
                    }
                    mRecyclerView.setAdapter(mAdapter);
                    pagerAdapter = new QuestionPagerAdapter(TestDisplayActivity.this);
                    pagerAdapter.setData(ExamSession.getInstance().getQuestions(), isTest, mTvNext);
                    viewPager.setAdapter(pagerAdapter);
                    viewPager.setOffscreenPageLimit(0);
                    // Selecting page 0 and refreshing the button states are deferred by 100 ms,
                    // until after the adapter has been attached.
                    viewPager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            viewPager.setCurrentItem(0);
                            updateNavigationButtons();
                        }
                    }, 100);

                    // This listener only logs, except that the start of a drag records the page
                    // being left.
                    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int i, float v, int i1) {
                            Log.d("ROBO_LOG", "onPageScrolled xxxxxxx" + i);
                        }

                        @Override
                        public void onPageScrollStateChanged(int position) {
                            Log.d("ROBO_LOG", "onPageScrollStateChanged 1 " + position);
                            // State 1 is ViewPager.SCROLL_STATE_DRAGGING.
                            if (position == 1) {
                                previousPosition = currentPosition;
                            }
                        }

                        @Override
                        public void onPageSelected(int i) {
                        }
                    });
                    // In review the answer panel is filled for the first question right away.
                    if (!isTest) showAnswerReview();
                } else {
                    // With no questions, a live attempt cannot run and the screen closes. Review
                    // instead tries to download the questions, or reports that there is no
                    // connection and closes.
                    if (isTest) {
                        finish();
                    } else if (AppUtils.isNetworkConnected(TestDisplayActivity.this)) {
                        AppUtils.showProgressDialog(getResources().getString(StringRes.loading_questions), TestDisplayActivity.this);
                        // In this listener onJobFailed acts as the failure path: it shows the
                        // no-internet alert and closes the screen. onJobFinished parses the
                        // downloaded questions.
                        ApiManager.getInstance(TestDisplayActivity.this).getService().downloadTestQuestions("", String.valueOf(testCode), ApiEndpoint.USER_TEST_QUESTION_DETAILS, new JobListener() {
                            @Override
                            public void onJobFailed(Job job) {
                                AppUtils.dismissProgressDialog();
                                AppUtils.showOneButtonDialog(mTvBackButton, TestDisplayActivity.this, getResources().getString(StringRes.alert_title), getResources().getString(StringRes.no_internet), new ClickListener() {
                                    @Override
                                    public void onConfirm(Object item) {
                                        finish();
                                    }
                                });
                            }

                            @Override
                            public void onJobFinished(Job job) {
                                new QuestionDetailsTask(ApiEndpoint.USER_TEST_QUESTION_DETAILS).execute(job);
                            }
                        });

                    } else {

                        // Offline review with no saved questions: confirming the alert closes the
                        // screen.
                        AppUtils.showOneButtonDialog(mTvBackButton, TestDisplayActivity.this, getResources().getString(StringRes.alert_title), getResources().getString(StringRes.no_internet), new ClickListener() {
                            @Override
                            public void onConfirm(Object item) {
                                finish();
                            }
                        });
                    }
                }
            }
        }.execute();
    }

    /**
     * Parses a downloaded question-details job in the background, then reloads the saved attempt
     * and builds the grid and pager the same way initViews does; if the list is still empty, it
     * shows a dialog and closes the screen.
     */
    public class QuestionDetailsTask extends AsyncTask<Job, Void, Object> {

        /**
         * Chooses the switch branch in both phases; only USER_TEST_QUESTION_DETAILS is handled, so
         * any other value does nothing.
         */
        ApiEndpoint requestType;

        public QuestionDetailsTask(ApiEndpoint requestType) {
            this.requestType = requestType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Job... params) {
            switch (requestType) {


                case USER_TEST_QUESTION_DETAILS:
                    // For this endpoint the job object is a NotificationResponse carrying the file
                    // path and the question count alongside the message.
                    NotificationResponse rs = (NotificationResponse) params[0];
                    // An empty count becomes "0" before parsing; "25" gives 25.
                    int totalQuestions = Integer.parseInt(TextUtils.isEmpty(rs.getResponseMessageTypeTwo()) ? "0" : rs.getResponseMessageTypeTwo());
                    String filePath = rs.getResponseMessageTypeOne();
                    // Parsing runs on the background thread; SyncParser gets the raw message, the
                    // file path and the expected question count.
                    new SyncParser().parseTestQuestions(params[0].getMessage(), filePath, totalQuestions, requestType, false, TestDisplayActivity.this);
                    break;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object objects) {
            switch (requestType) {
                case USER_TEST_QUESTION_DETAILS:
                    // A nested task is needed because this callback runs on the main thread and
                    // loadSavedQuestions reads the database.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected void onPreExecute() {
                        }

                        @Override
                        protected Void doInBackground(Void... voids) {
                            // Same guard as in initViews: without a question paper code nothing is
                            // reloaded.
                            if (!TextUtils.isEmpty(questionPaperCode)) {
                                loadSavedQuestions();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                            // Closes the loading dialog opened before the download request.
                            AppUtils.dismissProgressDialog();


                            // Same grid and pager setup as the initViews path, now using the
                            // freshly reloaded list.
                            if (ExamSession.getInstance().getQuestions() != null && ExamSession.getInstance().getQuestions().size() > 0) {
                                if (testType.equalsIgnoreCase(TestType.TESTOMANIA.toString())) {
                                    noOfQuestions = String.valueOf(ExamSession.getInstance().getQuestions().size());
                                    mAdapter = new QuestionGridAdapter(TestDisplayActivity.this, TestDisplayActivity.this, false, false);
                                } else {
                                    mAdapter = new QuestionGridAdapter(TestDisplayActivity.this, TestDisplayActivity.this, false, true);
                                }
                                mRecyclerView.setAdapter(mAdapter);
                                pagerAdapter = new QuestionPagerAdapter(TestDisplayActivity.this);
                                viewPager.setOffscreenPageLimit(0);
                                pagerAdapter.setData(ExamSession.getInstance().getQuestions(), isTest, mTvNext);
                                viewPager.setAdapter(pagerAdapter);
                                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                    @Override
                                    public void onPageScrolled(int i, float v, int i1) {

                                    }

                                    @Override
                                    public void onPageScrollStateChanged(int position) {
                                        if (position == 1) {
                                            previousPosition = currentPosition;
                                            Log.d("ROBO_LOG", "onPageScrollStateChanged aasdasd" + previousPosition);
                                        }
                                    }

                                    @Override
                                    public void onPageSelected(int i) {
                                        Log.d("ROBO_LOG", "onPageSelected pos " + i);
                                    }
                                });

                                if (!isTest) showAnswerReview();

                            } else {
                                // The download parsed but still produced no saved attempt to
                                // review, so the screen closes after the message.
                                AppUtils.showOneButtonDialog(mTvBackButton, TestDisplayActivity.this, " View Solution", "Solution not available. Please try after some time.", new ClickListener() {
                                    @Override
                                    public void onConfirm(Object item) {
                                        finish();
                                    }
                                });
                            }
                        }
                    }.execute();
                    break;
            }
        }

    }

    // =====================================================================
// QUESTION CLICK HANDLING
// =====================================================================

    @Override
    public void onQuestionClick(int pos, int lastPosition) {
        // Moves from the question at lastPosition to the one at pos. It first closes out the old
        // question, then points the grid, the pager and currentPosition at the new one.
        Log.d("ROBO_LOG", "QuestionClick " + pos);

        // In TESTOMANIA, taps on the grid are ignored; questions advance only after a successful
        // server submit.
        if (!testType.equalsIgnoreCase(TestType.TESTOMANIA.toString())) {

            // Leaving an unanswered question during a live attempt marks it skipped and not
            // submitted and clears its answer fields; review leaves the flags alone.
            if (TextUtils.isEmpty(ExamSession.getInstance().getQuestions().get(lastPosition).getUserSelectedOption()) && isTest) {
                ExamSession.getInstance().getQuestions().get(lastPosition).setSkip(true);
                ExamSession.getInstance().getQuestions().get(lastPosition).setSubmit(false);
                ExamSession.getInstance().getQuestions().get(lastPosition).setUserAnswerOptionOrder("");
                ExamSession.getInstance().getQuestions().get(lastPosition).setUserSelectedOption("");
            }

            // Time is credited to the question being left, before the index changes.
            saveTimeSpent(lastPosition);
            mAdapter.setSelectedPosition(pos);
            viewPager.setCurrentItem(pos);
            pagerAdapter.notifyDataSetChanged();
            mAdapter.notifyDataSetChanged();
            previousPosition = currentPosition;
            currentPosition = pos;

            // Recomputes whether Previous and Next are enabled from the grid's new selection and,
            // in review, redraws the answer panel.
            updateNavigationButtons();
        }
    }

    // =====================================================================
// ANSWER CALCULATION LOGIC
// =====================================================================

    /**
     * Validates if the user's given answer matches the correct answer, considering
     * single-choice, boolean, multi-choice, match-the-column, and fill-in-the-blank types.
     */
    private boolean isAnswerCorrect(QuestionDetail question) {
        // Single choice compares the selected option with the key, ignoring case.
        if (question.getQuestionType().equals(QuestionType.SINGLECHOICE.toString())) {
            if (question.getUserSelectedOption().equalsIgnoreCase(question.getAnswerText())) {
                return true;
            }
        } else if (question.getQuestionType().equals(QuestionType.BOOLEANCHOICE.toString())) {
            // A key of "true" in any case maps to "1" and anything else to "0", and the selected
            // option must equal that digit; so the key "TRUE" with selection "1" is correct.
            String answer = question.getAnswerText().equalsIgnoreCase("true") ? "1" : "0";
            if (answer.equals(question.getUserSelectedOption())) {
                return true;
            }
        } else if (question.getQuestionType().equals(QuestionType.MATCHCOLUMN.toString())) {
            // Match-the-column is correct only when every comma-separated part of the key matches
            // the user's part at the same position; no partial credit applies here.
            String correctAnswer = question.getAnswerText().trim();
            boolean isCorrect = false;
            if (!TextUtils.isEmpty(question.getUserSelectedOption()) && question.getUserSelectedOption().length() > 0) {
                String userAnswer = question.getUserSelectedOption();
                // The -1 limit keeps trailing empty parts, so an answer like "1,2," yields three
                // parts, the last one empty.
                String userAnswers[] = userAnswer.split("\\,", -1);
                String correctAnswers[] = correctAnswer.split(",");
                boolean isMarkedZero = false;
                for (int i = 0; i < correctAnswers.length; i++) {
                    // An index past the end of the user's parts counts as a mismatch, so a shorter
                    // answer can never be fully correct. Example: the key "1,2,3" against "1,2,4"
                    // fails at the third part.
                    isCorrect = i < userAnswers.length && correctAnswers[i].trim().equalsIgnoreCase(userAnswers[i].trim());
                    if (!isCorrect) isMarkedZero = true;
                }
                // isCorrect still holds the last comparison, which is true when no mismatch
                // occurred; a single mismatch falls through to false.
                if (!isMarkedZero) return isCorrect;
            }
        } else if (question.getQuestionType().equals(QuestionType.FIB.toString())) { //FIB
            // A fill-in-the-blank answer can be right only when both the user's entry and the key
            // are non-empty.
            if (!TextUtils.isEmpty(question.getUserSelectedOption()) && (!TextUtils.isEmpty(question.getAnswerText()))) {
                if (question.isFibInteger()) {
                    try {
                        // Integer blanks compare numerically, so " 07" and "7" are equal; a
                        // non-numeric value on either side throws, the exception is swallowed, and
                        // the answer counts as wrong.
                        if (Integer.parseInt(question.getUserSelectedOption().trim()) == Integer.parseInt(question.getAnswerText().trim())) {
                            return true;
                        }
                    } catch (Exception e) {
                    }
                } else {
                    // Text blanks need an exact, case-sensitive match after trimming.
                    if (question.getUserSelectedOption().trim().equals(question.getAnswerText().trim()))
                        return true;
                }
            }
        } else {
            // Remaining types, including multiple choice, compare the trimmed strings exactly.
            // Multiple-choice selections were joined in sorted order by saveTimeSpent, so picks
            // made as 3 then 1 are stored as "1,3".
            if ((question.getAnswerText().trim().equals(question.getUserSelectedOption().trim()))) {
                return true;
            }
        }
        return false;

    }

    // =====================================================================
// MARK CALCULATION LOGIC
// =====================================================================

    /**
     * Returns the appropriate number of marks for the user’s selected answer.
     * If the answer is wrong or missing, returns negative mark if applicable.
     */
    private float calculateQuestionMarks(QuestionDetail questionDetail) {
        // Zero baseline. Every type except match-the-column returns either the full rightAns or
        // wrongAns, and match-the-column adds partial credit onto this value.
        float m_fSkipMarks = 0f;
        if (questionDetail.getQuestionType().equals(QuestionType.SINGLECHOICE.toString())) {
            if (questionDetail.getUserSelectedOption().equalsIgnoreCase(questionDetail.getAnswerText())) {
                // A correct answer earns the rightAns marks; adding the zero baseline leaves the
                // value unchanged.
                return m_fSkipMarks + Float.parseFloat(questionDetail.getRightAns());
            } else {
                // A wrong answer returns wrongAns exactly as stored, so the sign of any penalty
                // comes from the data; without a wrongAns it falls through to the final return of
                // 0.
                if (!TextUtils.isEmpty(questionDetail.getWrongAns()))
                    return Float.parseFloat(questionDetail.getWrongAns());
            }
        } else if (questionDetail.getQuestionType().equals(QuestionType.BOOLEANCHOICE.toString())) {
            String answer = questionDetail.getAnswerText().equalsIgnoreCase("true") ? "1" : "0";
            if (answer.equals(questionDetail.getUserSelectedOption())) {
                return m_fSkipMarks + Float.parseFloat(questionDetail.getRightAns());
            } else {
                if (!TextUtils.isEmpty(questionDetail.getWrongAns()))
                    return Float.parseFloat(questionDetail.getWrongAns());
            }
        } else if (questionDetail.getQuestionType().equalsIgnoreCase(QuestionType.MULTICHOICE.toString())) {
            // Multiple choice needs an exact trimmed match with the key; there is no partial
            // credit outside match-the-column.
            if (questionDetail.getAnswerText().trim().equals(questionDetail.getUserSelectedOption().trim())) {
                return m_fSkipMarks + Float.parseFloat(questionDetail.getRightAns());
            } else {
                if (!TextUtils.isEmpty(questionDetail.getWrongAns()))
                    return Float.parseFloat(questionDetail.getWrongAns());
            }
        } else if (questionDetail.getQuestionType().equalsIgnoreCase(QuestionType.MATCHCOLUMN.toString())) {
            // Match-the-column gives partial credit: each matching position earns rightAns divided
            // by the number of key parts, and mismatches cost nothing.
            String correctAnswer = questionDetail.getAnswerText().trim();
            if (!TextUtils.isEmpty(questionDetail.getUserSelectedOption())) {
                String correctAnswers[] = correctAnswer.split(",");
                // Example: rightAns "4" with the key "1,3,2,4" gives 1.0 per part; the answer
                // "1,3,4,2" matches the first two positions and scores 2.0.
                float activeMarks = Float.parseFloat(questionDetail.getRightAns()) / correctAnswers.length;
                String userAnswer = questionDetail.getUserSelectedOption();
                String userAnswers[] = userAnswer.split("\\,", -1);
                for (int i = 0; i < correctAnswers.length; i++) {
                    if (i < userAnswers.length && correctAnswers[i].trim().equalsIgnoreCase(userAnswers[i].trim())) {
                        m_fSkipMarks = m_fSkipMarks + activeMarks;
                    }
                }
            }
        } else if (questionDetail.getQuestionType().equals(QuestionType.FIB.toString())) { //FIB
            String correctAnswerFinal;
            // A blank answer or a missing key lands in the else branch and returns wrongAns when
            // one is present.
            if (!TextUtils.isEmpty(questionDetail.getUserSelectedOption()) && (!TextUtils.isEmpty(questionDetail.getAnswerText()))) {

                correctAnswerFinal = questionDetail.getAnswerText().trim();
                if (questionDetail.isFibInteger()) {
                    // If the key is not an integer, the comparison value stays 0.
                    int correctAnswer = 0;
                    try {
                        correctAnswer = Integer.parseInt(correctAnswerFinal);
                    } catch (Exception e) {
                    }

                    boolean isRightAnswer = false;
                    try {
                        // A non-numeric user entry leaves isRightAnswer false.
                        isRightAnswer = Integer.parseInt(questionDetail.getUserSelectedOption().trim()) == correctAnswer;
                    } catch (Exception e) {
                    }

                    if (isRightAnswer) {
                        return m_fSkipMarks + Float.parseFloat(questionDetail.getRightAns());
                    } else {
                        if (!TextUtils.isEmpty(questionDetail.getWrongAns()))
                            return Float.parseFloat(questionDetail.getWrongAns());
                    }
                } else {
                    if (questionDetail.getUserSelectedOption().trim().equals(correctAnswerFinal))
                        return m_fSkipMarks + Float.parseFloat(questionDetail.getRightAns());
                    else {
                        if (!TextUtils.isEmpty(questionDetail.getWrongAns()))
                            return Float.parseFloat(questionDetail.getWrongAns());
                    }
                }
            } else {
                if (!TextUtils.isEmpty(questionDetail.getWrongAns()))
                    return Float.parseFloat(questionDetail.getWrongAns());
            }
        } else {
            // Any other type compares trimmed strings exactly, with the same right and wrong marks
            // as above.
            if ((questionDetail.getAnswerText().trim().equals(questionDetail.getUserSelectedOption().trim()))) {
                return m_fSkipMarks + Float.parseFloat(questionDetail.getRightAns());
            } else {
                if (!TextUtils.isEmpty(questionDetail.getWrongAns()))
                    return Float.parseFloat(questionDetail.getWrongAns());
            }

        }
        // Reached with the match-the-column total, or with 0 for a wrong answer that has no
        // wrongAns.
        return m_fSkipMarks;

    }

    /**
     * Loads any previously saved answers from local database for the current test session.
     */
    private void loadSavedQuestions() {
        // Restores a finished attempt: it reads the saved score row for this content and user,
        // loads the question set that row refers to, and puts the questions in ExamSession and the
        // recorded answers in the questions field.
        String product_db_name = AppUtils.getProductDbName(this);
        String userId = AppUtils.getUserCode(this);

        String savedTestInfo = AppRepository.getInstance(this).getDatabase(product_db_name, false).getTestScoreData(productContentCode, userId);

        if (!TextUtils.isEmpty(savedTestInfo)) {
            // The saved row is comma-separated; its fifth and sixth fields are passed along with
            // the paper and test-type codes to select the stored question set.
            String arrData[] = savedTestInfo.split(",");

            TestItem testItem = AppRepository.getInstance(this).getDatabase(product_db_name, false).getQuestionsForTest(arrData[4], arrData[5], questionPaperCode, testTypeCode);
            // ExamSession gets the question list and the field gets the result list; review code
            // reads both at the same index.
            ExamSession.getInstance().setQuestions(testItem.getQuestionList());
            questions = testItem.getResultQuestionList();

            if (questions != null && ExamSession.getInstance().getQuestions() != null && ExamSession.getInstance().getQuestions().size() > 0 && questions.size() > 0) {

                // The solution-view counter for this content goes up each time a non-empty saved
                // attempt is loaded.
                AppRepository.getInstance(this).getDatabase(product_db_name, false).incrementSolutionViewed(AppUtils.getUserCode(this), productContentCode, "Objective");
            }
        }
    }

    // =====================================================================
// VALIDATION HELPERS
// =====================================================================

    /**
     * Checks if the maximum allowed answers limit is reached for the question's group.
     */
    private boolean isMaxAnswersReached(QuestionDetail question) {
        // Returns true only for an unanswered question in an optional section whose answer quota
        // is already met; showSubmitDialog then leaves such a question out of the unattempted
        // count.
        if (question != null) {
            // An answered question never counts as over quota.
            if (TextUtils.isEmpty(question.getUserSelectedOption())) {
                List<QuestionDetail> questionsList = ExamSession.getInstance().getQuestions();
                // Questions without optional questions in their section have no quota.
                if (question.getHasOptionalQuestion() == 0) {
                    return false;
                }
                Log.d("ROBO_LOG", question.getQuestionCode() + "  " + question.getHasOptionalQuestion() + "  Max Answers " + question.getMaxAnswers());
                int nAnsweredCnt = 0;
                // Counts questions in the same section that were submitted and carry any form of
                // answer: key text, a selected option, multiple selections or an option order.
                for (int i = 0; i < questionsList.size(); i++) {
                    if (question.getSectionId() == questionsList.get(i).getSectionId() && questionsList.get(i).isSubmitted() && (!TextUtils.isEmpty(questionsList.get(i).getAnswerText()) || !TextUtils.isEmpty(questionsList.get(i).getUserSelectedOption()) || (questionsList.get(i).getMultipleSelectedOption() != null && questionsList.get(i).getMultipleSelectedOption().size() > 0 || !TextUtils.isEmpty(questionsList.get(i).getUserAnswerOptionOrder())))) {
                        nAnsweredCnt = nAnsweredCnt + 1;

                    }
                }
                Log.d("ROBO_LOG", " User Answer Count : " + nAnsweredCnt);
                // Example: with a quota of 5 and five submitted answers in the section, a sixth,
                // unanswered question returns true.
                if (nAnsweredCnt >= question.getMaxAnswers())
                    return true;
            }
        }
        return false;
    }

    /**
     * Wraps the solution HTML in a full page: a stylesheet chosen by device type, inline font
     * faces when the content uses those fonts, the jQuery script, optional math rendering, and a
     * hidden div that fades in once the page is ready.
     */
    private String buildHtmlContent(String content, Boolean isPhone) {
        StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE html>");
        sb.append("<html>");
        sb.append("<head>");
        sb.append("<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">");
        // Phones and portrait mode get the phone template stylesheet, and other devices get the
        // tablet one.
        if (isPhone) {
            sb.append("<link rel=\"stylesheet\" href=\"file:///android_asset/mt_template.css\" type=\"text/css\" />");
        } else {
            sb.append("<link rel=\"stylesheet\" href=\"file:///android_asset/mt_template_tablet.css\" type=\"text/css\" />");

        }
        sb.append("<link rel=\"stylesheet\" href=\"file:///android_asset/style.css\" type=\"text/css\" />");

        // Delimiter that marks math in the content, read from preferences with the string resource
        // as the default.
        String product_delimiter = PrefsUtils.getString2("pref_product_delimeter", getResources().getString(StringRes.DELIMETER), this);

        // Font names are matched against the lowercased content, so any casing of those family
        // names pulls in the font-face block.
        if (content.toLowerCase().contains("akrutidevnatraj") || content.toLowerCase().contains("akruti_marathi")) {
            sb.append("<style type=\"text/css\">\n" + "@font-face {font-family:\"Renfrew\";\n" + "src:url(\"file:///android_asset/fonts/RENFREWN.ttf\");}\n" + "@font-face {font-family:\"Akruti\";\n" + "src: url(\"file:///android_asset/fonts/AakritiRegular.ttf\");}\n" +
                    "@font-face {font-family:\"Akruti_Marathi\";\n" + "src: url(\"file:///android_asset/fonts/AKRUTI_L.ttf\");}\n" + "@font-face {font-family:\"akrutidevnatraj\";src: url(\"file:///android_asset/fonts/akrutidevnatrajnormal.ttf\");}\n");
            sb.append(buildFontFaceCss());
            sb.append("\n");
            sb.append("</style>");
        }

        sb.append("<script src=\"file:///android_asset/appjs/jquery-2.2.0.min.js\"></script>");
        // Only content containing the delimiter loads the math script and uses a 3000 ms fade-in;
        // other content appears at once through a zero-length fade.
        if (content.contains(product_delimiter)) {
            sb.append(AppUtils.buildMathJaxHtml(product_delimiter));
            sb.append("<script>\n" + "$(document).ready(function(){\n" + "        $(\"#div1\").fadeIn(3000);\n" + "});</script>");
        } else {
            sb.append("<script>\n" + "$(document).ready(function(){\n" + "        $(\"#div1\").fadeIn(0);\n" + "});</script>");
        }
        sb.append("</head>");
        sb.append("<body>");
        sb.append("<form id='sampleform'>");
        sb.append("<h3>");
        // The dimension is read in pixels and divided by the screen density, so the CSS size is
        // the dp value, e.g. 24 px at density 2.0 becomes 12px. The div starts hidden and the
        // ready handler above fades it in.
        sb.append("<div id=\"div1\" style=\"font-size:"+getResources().getDimension(DimenRes.solution_font_size) / getResources().getDisplayMetrics().density+"px;display:none;\">" + content + "</div>");
        sb.append("</h3>");
        sb.append("</form>");
        sb.append("</body></html>");

        return sb.toString();
    }

    /**
     * Plays a locally stored solution file through the video player setup
     * when the product's .rp file is present.
     */
    private void openLocalSolution(String file, long start, long end) {
        // The product folder is <sdcard location>/<PRN>/<product code>, and the player is set up
        // for that folder before playing the given file.
        String productPath = PrefsUtils.getString2("pref_key_sdcard_location", "", this);
        final String filePath = productPath + File.separator + AppUtils.getPrn(this) + File.separator + AppUtils.getProductCode(this);

        // Plays only when the product's .rp file exists; otherwise the call returns without
        // playing or showing a message.
        if (new File(filePath + File.separator + AppUtils.getProductCode(this) + ".rp").exists()) {
            try {
                // Player errors become a toast carrying the exception message, or "Unknown error"
                // when the exception has none.
                VideoSetup.getPlayer(TestDisplayActivity.this, filePath, AppUtils.getPrn(TestDisplayActivity.this), AppUtils.getUserName(TestDisplayActivity.this), AppUtils.getDeviceId(this)).playLocalFile(file);
            } catch (Exception e) {
                AppUtils.showToast(getApplication(), e.getMessage() != null ? e.getMessage() : "Unknown error", 1, 80);
            }
        }
    }

    // =====================================================================
// HELP OVERLAY
// =====================================================================

    /**
     * Stores whether the help overlay should be shown again.
     */
    @Override
    public void setLoading(boolean isLoading) {
        PrefsUtils.putBoolean2("pref_key_is_help_show_test", !isLoading, this);
    }

    @Override
    public void onRetry() {
        // Starts the timer if help had held it back, and stores that help should not appear again
        // for tests.
        if (countDownTimer == null)
            startCountdownTimer();
        PrefsUtils.putBoolean2("pref_key_is_help_show_test", false, this);
    }

    @Override
    public void setExpanded(boolean isExpand) {
        // A true argument records the skip flag and switches help off for later visits; in either
        // case the step advances.
        if (isExpand) {
            PrefsUtils.putBoolean2("pref_key_is_help_skip_show_test", true, this);

            if (PrefsUtils.getBoolean2("pref_key_is_help_show_test", true, this))
                PrefsUtils.putBoolean2("pref_key_is_help_show_test", false, this);
        }
        // Moves to the next help step; its overlay is shown only while the step is within the
        // device's range.
        helpStep++;


        // Tablets in landscape end at the submit step, and other devices end at the Next step;
        // going past the last step starts the timer if none is running.
        if (!AppUtils.isMobileUserAgent(this) && !AppUtils.isPortraitModeEnabled(this)) {
            if (helpStep != 0 && helpStep <= HELP_SUBMIT)
                showHelpOverlay();

            if (helpStep > HELP_SUBMIT) {
                if (countDownTimer == null)
                    startCountdownTimer();
            }
        } else {
            if (helpStep != 0 && helpStep <= HELP_NEXT)
                showHelpOverlay();

            if (helpStep > HELP_NEXT) {
                if (countDownTimer == null)
                    startCountdownTimer();
            }
        }
    }

    /**
     * Displays appropriate help text and positions the overlay view
     * depending on the selected step (TestName, Timer, Skip, Next, Submit, etc.).
     */
    private void showHelpOverlay() {
        // Starts from the stored show-help preference; the last step overrides it with false and
        // labels the button Done.
        boolean isHelpShown = PrefsUtils.getBoolean2("pref_key_is_help_show_test", true, this);
        String postiveBtnDesc = getResources().getString(StringRes.help_next);
        View view;
        String title;
        String description;
        int screenDescription;
        boolean isLastStep;

        // Each step picks the view to highlight, its title and description, and whether it is the
        // last step.
        switch (helpStep) {
            case HELP_TEST_NAME:
                view = mTvTestName;
                title = getResources().getString(StringRes.help_test_name_title);
                description = getResources().getString(StringRes.help_test_name_desc);
                screenDescription = 1;
                isLastStep = false;
                break;
            case HELP_TIMER:
                view = progressBar;
                title = getResources().getString(StringRes.help_timer_title);
                description = getResources().getString(StringRes.help_timer_desc);
                isLastStep = false;
                screenDescription = 0;
                break;
            case HELP_QUESTION_NO:
                view = mRecyclerView;
                title = getResources().getString(StringRes.help_question_no_title);
                description = getResources().getString(StringRes.help_question_no_desc);
                screenDescription = 1;
                isLastStep = false;
                break;
            case HELP_SKIP:
                view = btnNext;
                title = getResources().getString(StringRes.help_skip_title);
                description = getResources().getString(StringRes.help_skip_desc);
                screenDescription = 1;
                isLastStep = false;
                break;
            case HELP_SUBMIT:
                view = btnSubmit;
                title = getResources().getString(StringRes.help_submit_title);
                description = getResources().getString(StringRes.help_submit_desc);
                // On tablets the submit step is the last one
                if (!AppUtils.isMobileUserAgent(this) && !AppUtils.isPortraitModeEnabled(this)) {
                    postiveBtnDesc = getResources().getString(StringRes.help_done);
                    isLastStep = true;
                    isHelpShown = false;
                    screenDescription = 1;
                } else {
                    screenDescription = 1;
                    isLastStep = false;
                }
                break;
            // Reached only on phones or in portrait mode, since setExpanded stops tablets after
            // the submit step.
            case HELP_NEXT:
                view = mTvNext;
                title = getResources().getString(StringRes.help_next);
                description = getResources().getString(StringRes.help_next_desc);
                postiveBtnDesc = getResources().getString(StringRes.help_done);
                isLastStep = true;
                isHelpShown = false;
                screenDescription = 1;
                break;
            // An out-of-range step passes a null view with empty texts.
            default:
                view = null;
                title = "";
                description = "";
                isLastStep = false;
                screenDescription = 0;
                break;
        }

        // The skip preference recorded in setExpanded is passed through as the last argument.
        AppUtils.showHelpScreen(TestDisplayActivity.this, view, title, postiveBtnDesc, description, isLastStep, isHelpShown, screenDescription, TestDisplayActivity.this, PrefsUtils.getBoolean2("pref_key_is_help_skip_show_test", false, this));

    }

    // =====================================================================
// UI SETUP HELPERS
// =====================================================================

    /**
     * Binds click listeners to navigation and button controls.
     */
    private void setClickListeners() {
        // The Previous arrow gets a listener only on tablets outside TESTOMANIA, so elsewhere taps
        // on it do nothing.
        if (!AppUtils.isMobileUserAgent(this) && !AppUtils.isPortraitModeEnabled(this) && !testType.equalsIgnoreCase(TestType.TESTOMANIA.toString()))//Tablet
            mTvPrevious.setOnClickListener(this);

        mTvNext.setOnClickListener(this);
        mTvBackButton.setOnClickListener(this);
        mTvPDF.setOnClickListener(this);
        mTvVideo.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        tvHelp.setOnClickListener(this);
    }

    /**
     * Enables or disables Next/Previous buttons based on current question index.
     */
    private void updateNavigationButtons() {
        // mTvPrevious is checked for null before use, while the other controls are assumed to be
        // present.
        if (mTvPrevious != null) {
            mTvPrevious.setEnabled(true);
            mTvPrevious.setAlpha(1);
        }

        // Everything is enabled first, then the ends of the list disable one side: Previous at the
        // first question, and both Next controls at the last.
        btnNext.setEnabled(true);
        btnNext.setAlpha(1);
        mTvNext.setEnabled(true);
        mTvNext.setAlpha(1);

        if (mAdapter.getSelectedPosition() == 0) {
            if (mTvPrevious != null) {
                mTvPrevious.setEnabled(false);
                mTvPrevious.setAlpha(.5f);

            }
        } else if (mAdapter.getSelectedPosition() == mAdapter.getItemCount() - 1) {
            // At the last question, both Next controls are dimmed to half opacity and disabled.
            mTvNext.setEnabled(false);
            mTvNext.setAlpha(.5f);
            btnNext.setEnabled(false);
            btnNext.setAlpha(.5f);
        }

        // In review, every move also redraws the answer panel for the new currentPosition.
        if (!isTest) showAnswerReview();
    }

    @SuppressLint("JavascriptInterface")
    private void configureWebView(WebView webView) {
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);

        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        // Pages loaded from file URLs cannot read other file URLs or other origins, while general
        // file and content access stay on so assets can load.
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.getJavaScriptCanOpenWindowsAutomatically();
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // The HTML is rebuilt every time the dialog opens, so nothing is served from cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLoadsImagesAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        webView.setWebChromeClient(new WebChromeClient());
        // Zooming works by gesture, without on-screen zoom buttons.
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

    }

    /**
     * Closes out the question at position: it adds the time spent there and, for multiple choice,
     * turns the set of picks into the answer string that scoring reads.
     */
    private void saveTimeSpent(int position) {
        // Only a live attempt records time; navigating in review leaves durations untouched.
        if (isTest) {
            int timeSpentSeconds = 0;
            // Adds the whole seconds since lastQuestionTime to the stored total: 40 s stored plus
            // 25 s now gives 65. A zero total simply takes the new interval.
            if (ExamSession.getInstance().getQuestions().get(position).getQuestionDuration() != 0) {
                timeSpentSeconds = ExamSession.getInstance().getQuestions().get(position).getQuestionDuration() + (int) ((System.currentTimeMillis() - lastQuestionTime) / 1000);
            } else {
                timeSpentSeconds = (int) ((System.currentTimeMillis() - lastQuestionTime) / 1000);
            }

            ExamSession.getInstance().getQuestions().get(position).setQuestionDuration(timeSpentSeconds);

            // Multiple-choice picks must become a single string here, before scoring compares
            // getUserSelectedOption with the key.
            if (ExamSession.getInstance().getQuestions().get(position).getQuestionType().equalsIgnoreCase(QuestionType.MULTICHOICE.toString())) {

                ArrayList<String> arrSelectedQuestions = ExamSession.getInstance().getQuestions().get(position).getMultipleSelectedOption();
                if (arrSelectedQuestions != null && arrSelectedQuestions.size() > 0) {
                    // Sorting makes the order of clicks irrelevant: picks "3" and "1" become
                    // "1,3", while a single pick is stored as it is.
                    Collections.sort(arrSelectedQuestions);
                    String userAnsFinal = "";
                    if (arrSelectedQuestions.size() > 1) {

                        for (int i = 0; i < arrSelectedQuestions.size(); i++) {
                            userAnsFinal = userAnsFinal + (i == arrSelectedQuestions.size() - 1 ? arrSelectedQuestions.get(i)
                                    : arrSelectedQuestions.get(i) + ",");
                        }
                        ExamSession.getInstance().getQuestions().get(position).setUserSelectedOption(userAnsFinal.trim());
                    } else {
                        ExamSession.getInstance().getQuestions().get(position).setUserSelectedOption("" + arrSelectedQuestions.get(0));
                    }

                }
            }

            // Resetting the base here makes the next question's time start now.
            lastQuestionTime = System.currentTimeMillis();
        }
    }

    // =====================================================================
// REVIEW MODE (Solution Display)
// =====================================================================

    /**
     * Shows the correct answer, the user's answer and the time spent
     * for the current question in review mode.
     */
    private void showAnswerReview() {
        // Switches the bottom bar to review mode and fills the correct-answer, user-answer and
        // time displays for currentPosition.
        tvNotice.setText(getResources().getString(StringRes.solution_notice));
        layoutTestButtons.setVisibility(View.INVISIBLE);
        btnSubmit.setVisibility(View.INVISIBLE);
        layoutReviewButtons.setVisibility(View.VISIBLE);
        mTvBackButton.setVisibility(View.VISIBLE);
        // The default text uses the raw key; the type branches below reformat it.
        String strCorrectAnswer = String.format(getResources().getString(StringRes.correct_answer_format), ExamSession.getInstance().getQuestions().get(currentPosition).getAnswerText());

        if (ExamSession.getInstance().getQuestions().get(currentPosition).getQuestionType().equals(QuestionType.SINGLECHOICE.toString())) {
            // Single-choice keys are option numbers, which are parsed and turned into a letter by
            // numberToLetterA.
            strCorrectAnswer = String.format(getResources().getString(StringRes.correct_answer_format), AppUtils.numberToLetterA(Integer.parseInt(ExamSession.getInstance().getQuestions().get(currentPosition).getAnswerText())));
        } else if (ExamSession.getInstance().getQuestions().get(currentPosition).getQuestionType().equals(QuestionType.BOOLEANCHOICE.toString())) {
            strCorrectAnswer = String.format(getResources().getString(StringRes.correct_answer_format), ExamSession.getInstance().getQuestions().get(currentPosition).getAnswerText());
        } else if (ExamSession.getInstance().getQuestions().get(currentPosition).getQuestionType().equals(QuestionType.MULTICHOICE.toString()) || ExamSession.getInstance().getQuestions().get(currentPosition).getQuestionType().equals(QuestionType.ORDER.toString())) {
            // Multiple-choice and order keys have their digits 1 to 6 replaced with A to F, so
            // "1,3" shows as "A,C"; this key is read from the result list, questions.
            String strAnswerOption = questions.get(currentPosition).getAnswerText().replaceAll("1", "A").replaceAll("2", "B").replaceAll("3", "C").replaceAll("4", "D").replaceAll("5", "E").replaceAll("6", "F");
            strCorrectAnswer = String.format(getResources().getString(StringRes.correct_answer_format), strAnswerOption);
        } else if (ExamSession.getInstance().getQuestions().get(currentPosition).getQuestionType().equals(QuestionType.MATCHCOLUMN.toString())) {
            strCorrectAnswer = ExamSession.getInstance().getQuestions().get(currentPosition).getAnswerText();
            if (!TextUtils.isEmpty(strCorrectAnswer)) {

                // Match-the-column key: each comma-separated part is one left-column item,
                // labelled by numberToLetterA of its position counted from 1, and its matches,
                // separated by ":", are shown separated by commas.
                String strCoulumnsAPQ[] = strCorrectAnswer.split(",");

                String strMatchTheColumn = " ";
                for (int i = 0; i < strCoulumnsAPQ.length; i++) {
                    if (!strCoulumnsAPQ[i].isEmpty()) {
                        strMatchTheColumn = strMatchTheColumn + AppUtils.numberToLetterA(i + 1) + "->" + strCoulumnsAPQ[i].replace(":", ",") + " ; ";
                    }
                }
                // Removes the trailing " ; " separator, then maps the digits 1 to 6 to P to U, so
                // a part "2:3" shows its matches as "Q,R".
                String strAnswer = strMatchTheColumn.substring(0, strMatchTheColumn.length() - 3);
                strAnswer = strAnswer.replace("1", "P").replace("2", "Q").replace("3", "R").replace("4", "S").replace("5", "T").replace("6", "U");
                strCorrectAnswer = String.format(getResources().getString(StringRes.correct_answer_format), strAnswer);
            }
        }

        mTvCorrectAns.setText(strCorrectAnswer);

        // The user's answer is formatted with the same rules as the key; a blank answer shows
        // Skipped or Not Answered instead.
        if (!TextUtils.isEmpty(questions.get(currentPosition).getUserSelectedOption())) {
            String strMyAnswer = String.format(getResources().getString(StringRes.user_answer_format), questions.get(currentPosition).getUserSelectedOption());
            if (ExamSession.getInstance().getQuestions().get(currentPosition).getQuestionType().equals(QuestionType.SINGLECHOICE.toString())) {
                strMyAnswer = String.format(getResources().getString(StringRes.user_answer_format), AppUtils.numberToLetterA(Integer.parseInt(questions.get(currentPosition).getUserSelectedOption())));
            } else if (ExamSession.getInstance().getQuestions().get(currentPosition).getQuestionType().equals(QuestionType.BOOLEANCHOICE.toString())) {
                strMyAnswer = String.format(getResources().getString(StringRes.user_answer_format), AppUtils.getBooleanLabel(Integer.parseInt(questions.get(currentPosition).getUserSelectedOption())));
            } else if (ExamSession.getInstance().getQuestions().get(currentPosition).getQuestionType().equals(QuestionType.MULTICHOICE.toString()) || ExamSession.getInstance().getQuestions().get(currentPosition).getQuestionType().equals(QuestionType.ORDER.toString())) {
                String strAnswerOption = questions.get(currentPosition).getUserSelectedOption().replaceAll("1", "A").replaceAll("2", "B").replaceAll("3", "C").replaceAll("4", "D").replaceAll("5", "E").replaceAll("6", "F");
                strMyAnswer = String.format(getResources().getString(StringRes.user_answer_format), strAnswerOption);
            } else if (ExamSession.getInstance().getQuestions().get(currentPosition).getQuestionType().equals(QuestionType.MATCHCOLUMN.toString())) {
                strMyAnswer = questions.get(currentPosition).getUserSelectedOption();
                if (!TextUtils.isEmpty(strMyAnswer)) {
                    String strCoulumnsUserAns[] = strMyAnswer.split(",");

                    String strMatchTheColumn = " ";
                    for (int i = 0; i < strCoulumnsUserAns.length; i++) {
                        if (!strCoulumnsUserAns[i].isEmpty()) {
                            strMatchTheColumn = strMatchTheColumn + AppUtils.numberToLetterA(i + 1) + "->" + strCoulumnsUserAns[i].replace(":", ",") + " ; ";
                        }
                    }
                    String strAnswer = strMatchTheColumn.substring(0, strMatchTheColumn.length() - 3);
                    strAnswer = strAnswer.replace("1", "P").replace("2", "Q").replace("3", "R").replace("4", "S").replace("5", "T").replace("6", "U");
                    strMyAnswer = String.format(getResources().getString(StringRes.user_answer_format), strAnswer);
                }
            }
            mTvUserAns.setText(strMyAnswer);
        } else {
            if (questions.get(currentPosition).isSkip()) {
                mTvUserAns.setText("Your first attempt: Skipped");
            } else {
                // When neither label applies, the previous text stays on screen.
                if (!questions.get(currentPosition).isSkip() && !questions.get(currentPosition).isSubmit() && TextUtils.isEmpty(questions.get(currentPosition).getUserSelectedOption())) {
                    mTvUserAns.setText("Your first attempt: Not Answered");
                }
            }
        }

        // In review, the timer area shows the seconds spent on this question as mm:ss, e.g. 125
        // becomes "02:05".
        if (ExamSession.getInstance().getQuestions().get(currentPosition).getQuestionDuration() != 0) {
            mTvShowTime.setText(String.format("%02d", (Long.parseLong(String.valueOf(ExamSession.getInstance().getQuestions().get(currentPosition).getQuestionDuration())) / 60)) + ":" + String.format("%02d", (Long.parseLong(String.valueOf(ExamSession.getInstance().getQuestions().get(currentPosition).getQuestionDuration())) % 60)));
            long itemTime = Long.parseLong(String.valueOf(ExamSession.getInstance().getQuestions().get(currentPosition).getQuestionDuration()));
            // Progress is the seconds spent over the test's total seconds: 90 s of a 30-minute
            // test gives 90/1800 = 0.05.
            float per = 1 / (float) (totalTimeCountInMilliseconds / 1000);
            progressBar.setProgress(per * itemTime);
        } else {
            mTvShowTime.setText("00:00");
            progressBar.setProgress(0);
        }
    }

    /**
     * Sets the total duration of the test and defines when the timer should start blinking.
     */
    private void setTimerDuration(int duration) {
        // Converts minutes to milliseconds in int arithmetic: 45 becomes 2,700,000.
        totalTimeCountInMilliseconds = 60 * duration * 1000;
        // The last 30 seconds blink.
        timeBlinkInMilliseconds = 30 * 1000;
    }

    /**
     * Stores the scored attempt in the local database on a background thread, then marks the test
     * done, posts a first-attempt gamification event and replaces this screen with the report.
     */
    private void submitTestResult(int totalUnattemptedCount, int totalRightCount, float totalMarkObtained, float finalTotalMarks, int totalSkipped, int rightAnsCount, int wrongAnsCount, final Dialog dialog) {

        // Computed before the background work because it cancels the timer and reads the timer
        // view, and both must happen on the main thread.
        final String strTimeSpent = getTimeSpentMinutes();

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                AppUtils.showProgressDialog(getResources().getString(StringRes.please_wait), TestDisplayActivity.this);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                String product_db_name = AppUtils.getProductDbName(TestDisplayActivity.this);
                // Both codes start as "0" and keep that value only if reading preferences throws;
                // a user batch code, when one is set, overrides the product batch code.
                String centerCode = "0";
                String batchCode = "0";
                try {
                    batchCode = PrefsUtils.getString2("pref_uservo_productvo_batchcode", "", TestDisplayActivity.this);
                    centerCode = PrefsUtils.getString2("pref_uservo_productvo_centercode", "", TestDisplayActivity.this);
                    String myBatchCode = PrefsUtils.getString2("pref_user_batch_code", "", TestDisplayActivity.this);
                    if (!TextUtils.isEmpty(myBatchCode))
                        batchCode = myBatchCode;
                } catch (Exception e) {
                    if (getResources().getBoolean(BoolRes.enable_logging))
                        e.printStackTrace();
                }

                // Time-table id for this content, stored with the result.
                String solutionCode = AppRepository.getInstance(TestDisplayActivity.this).getDatabase(product_db_name, false).getTimeTableId(productContentCode);
                TestItem testItem = new TestItem();
                testItem.setTestCode(testCode);
                testItem.setTestTypeCode(testTypeCode);
                testItem.setUserCode(AppUtils.getUserCode(TestDisplayActivity.this));
                testItem.setUserCenterCode(centerCode);
                testItem.setBatchCode(batchCode);
                testItem.setCenterCode(AppUtils.getPrn(TestDisplayActivity.this));
                testItem.setProductContentCode(productContentCode);
                testItem.setTotalQuestion(noOfQuestions);
                testItem.setTotalMarks(totalMarks);
                testItem.setTestActualDuration(duration);
                testItem.setTestAttemptedDuration(strTimeSpent);
                testItem.setAttemptedTestDate(dateFormat.format(new Date()));
                testItem.setSkipQuestionCount(totalUnattemptedCount);
                testItem.setRightAnswerCount(totalRightCount);
                testItem.setMarksObtained(totalMarkObtained);
                testItem.setQuestionList(ExamSession.getInstance().getQuestions());
                testItem.setTimeTableId(solutionCode);
                // The wrong count is whatever remains: 20 questions with 12 right and 3
                // unattempted gives 5.
                testItem.setWrongAnswerCount(Integer.parseInt(noOfQuestions) - totalRightCount - totalUnattemptedCount);
                // Percentage of total marks: 18 out of 25 gives 72.
                testItem.setPercentage(totalMarkObtained / Float.parseFloat(totalMarks) * 100f);

                AppRepository.getInstance(TestDisplayActivity.this).getDatabase(product_db_name, false).saveTestResult(testItem);

                return null;

            }

            @Override
            protected void onPostExecute(Void test) {

                // Records that a test of this type has been completed.
                PrefsUtils.putBoolean2("pref_key_test_done", true, TestDisplayActivity.this);
                PrefsUtils.putString2("pref_key_test_type_done", testTypeCode, TestDisplayActivity.this);
                AppUtils.dismissProgressDialog();
                // attemptCount becomes 1 only when the intent reported no earlier attempts, so
                // only a first attempt sends the gamification event.
                attemptCount = attemptCount + 1;
                // Test length and elapsed time are in seconds; elapsed time is rounded from
                // testStartTime, e.g. 754,600 ms gives 755.
                int totalTime = duration * 60;
                int timeSpent = Math.round((System.currentTimeMillis() - testStartTime) / 1000f);

                switch (attemptCount) {
                    case 1:
                        uploadGamificationEvent("Test", 0, totalTime, timeSpent, String.valueOf(finalTotalMarks));
                        break;
                }

                // The report screen gets the score, the counts and everything it needs to reopen
                // this test in review.
                Intent intent = new Intent(TestDisplayActivity.this, DynamicReportActivity.class);
                intent.putExtra("total_marks", totalMarks);
                intent.putExtra("obtained_marks", String.valueOf(finalTotalMarks));
                intent.putExtra("no_of_question", String.valueOf(ExamSession.getInstance().getQuestions().size()));
                intent.putExtra("no_of_attempts", String.valueOf(attemptCount));
                intent.putExtra("skipped", String.valueOf(totalSkipped));
                intent.putExtra("time_spend", strTimeSpent);

                intent.putExtra("right_ans_count", String.valueOf(rightAnsCount));
                intent.putExtra("wrong_ans_count", String.valueOf(wrongAnsCount));
                intent.putExtra("testTypeCode", testTypeCode);
                intent.putExtra("testCode", testCode);
                intent.putExtra("solutionStatus", solutionStatus);
                intent.putExtra("QuestionPaperCode", questionPaperCode);
                intent.putExtra("Duration", duration);
                intent.putExtra("ProductContentCode", productContentCode);
                intent.putExtra("isAvSolution", isAvSolution);
                intent.putExtra("isTextSolution", isTextSolution);
                intent.putExtra("testDisplayName", testDisplayName);

                startActivity(intent);

                // This screen finishes after starting the report, and the confirmation dialog, if
                // there is one, is dismissed last.
                finish();

                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }.execute();
    }

    /**
     * Returns "0" when no timer ran; otherwise it stops the timer, so it must be called only at
     * submission.
     */
    String getTimeSpentMinutes() {
        String timeSpentInMinutes = "0";

        if (countDownTimer != null) {
            countDownTimer.cancel();

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");

            // Reference string built from the test length, e.g. 30 minutes gives "30:00".
            String fullTime = String.format("%02d", (duration * 60 / 60)) + ":" + String.format("%02d", (duration * 60 % 60));

            // Compared with the text the timer last wrote; both strings are parsed with the same
            // pattern, and their difference in milliseconds is divided by 60000.
            String timeLeft = mTvShowTime.getText().toString();

            try {
                Date date1 = simpleDateFormat.parse(fullTime);
                Date date2 = simpleDateFormat.parse(timeLeft);

                timeSpentInMinutes = "" + (date1.getTime() - date2.getTime()) / 60000;
            } catch (ParseException e) {
                // A text the pattern cannot parse leaves the result at "0".
                e.printStackTrace();
            }
        }

        return timeSpentInMinutes;
    }

    /**
     * The flag is true when the submit button was pressed, which shows a confirmation dialog, and
     * false when the timer ran out, which submits at once.
     */
    private void showSubmitDialog(boolean isSubmitByTime) {
        // NORMAL tests are scored locally over the whole list, while TESTOMANIA sends only the
        // selected question to the server.
        if (!testType.equalsIgnoreCase(TestType.TESTOMANIA.toString())) {
            int totalUnattemptedCount = 0, totalRightCount = 0, totalWrongCount;
            float totalMarkObtained = 0;
            for (int i = 0; i < ExamSession.getInstance().getQuestions().size(); i++) {
                QuestionDetail questionDetail = ExamSession.getInstance().getQuestions().get(i);
                // The three-way test reduces to skipped or unanswered. Such questions count as
                // unattempted unless an optional section's quota is already met, and they add
                // their skipMarks if any.
                if (questionDetail.isSkip() || (TextUtils.isEmpty(questionDetail.getUserSelectedOption()) && !questionDetail.isSkip()) || (!TextUtils.isEmpty(questionDetail.getUserSelectedOption()) && questionDetail.isSkip())) {
                    if (!isMaxAnswersReached(questionDetail))
                        totalUnattemptedCount += 1;

                    if (!TextUtils.isEmpty(questionDetail.getSkipMarks()))
                        totalMarkObtained = totalMarkObtained + Float.parseFloat(questionDetail.getSkipMarks());
                }

                // Answered, non-skipped questions add their computed marks, which may be negative,
                // and count as right when isAnswerCorrect agrees.
                if (!TextUtils.isEmpty(questionDetail.getUserSelectedOption()) && !questionDetail.isSkip()) {
                    totalMarkObtained = totalMarkObtained + calculateQuestionMarks(questionDetail);
                    if (isAnswerCorrect(questionDetail))
                        totalRightCount = totalRightCount + 1;
                }
            }

            // Derived wrong count, as in submitTestResult; it needs noOfQuestions to hold a
            // number.
            totalWrongCount = Integer.parseInt(noOfQuestions) - totalRightCount - totalUnattemptedCount;
            if (isSubmitByTime) {
                final Dialog dialog = new Dialog(TestDisplayActivity.this, StyleRes.dialog_theme);

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(LayoutRes.dialog_submit_test);
                // Touching outside the dialog does not dismiss it.
                dialog.setCanceledOnTouchOutside(false);
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.white)));
                dialog.show();

                TextView tvCount = dialog.findViewById(IdRes.tv_unanswered_count);
                Button btnBack = dialog.findViewById(IdRes.btn_dialog_back);
                Button btnSubmit = dialog.findViewById(IdRes.btn_dialog_submit);
                LinearLayout llMain = dialog.findViewById(IdRes.ll_dialog_main);
                llMain.setBackground(AppUtils.createRoundedDrawable(Color.parseColor("#ffffff"), new float[]{8, 8, 8, 8, 8, 8, 8, 8}, 2, Color.parseColor("#ffffff")));

                AppUtils.applyTypeface(this, tvCount, getString(StringRes.font_regular));
                AppUtils.applyTypeface(this, btnBack, getString(StringRes.font_regular));
                AppUtils.applyTypeface(this, btnSubmit, getString(StringRes.font_regular));
                AppUtils.applyTypeface(this, dialog.findViewById(IdRes.tv_submit_message), getString(StringRes.font_regular));

                btnBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Falls back to the list size when the intent gave no count.
                if (noOfQuestions == null) {
                    noOfQuestions = String.valueOf(ExamSession.getInstance().getQuestions().size());
                }

                // The unanswered line appears only when at least one question is unattempted.
                if (totalUnattemptedCount == 0) {
                    tvCount.setVisibility(View.GONE);
                } else {
                    tvCount.setVisibility(View.VISIBLE);
                    tvCount.setText(String.format(getResources().getString(StringRes.unanswered_count_format), String.valueOf(totalUnattemptedCount)));
                }

                // Final copies let the click listener use the totals. The obtained marks are
                // passed both as marks obtained and as the report's total, and the unattempted
                // count both as the skip count and as skipped.
                int finalRightCount = totalRightCount;
                int finalUnansweredCount = totalUnattemptedCount;
                float finalTotalMarks = totalMarkObtained;
                btnSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitTestResult(finalUnansweredCount, finalRightCount, finalTotalMarks, finalTotalMarks, finalUnansweredCount, finalRightCount, totalWrongCount, dialog);
                    }
                });

            } else {
                // Timer expiry submits without asking, and there is no dialog to dismiss
                // afterwards.
                submitTestResult(totalUnattemptedCount, totalRightCount, totalMarkObtained, totalMarkObtained, totalUnattemptedCount, totalRightCount, totalWrongCount, null);
            }
        } else {
            // The TESTOMANIA confirmation shows no unanswered count.
            if (isSubmitByTime) {
                final Dialog dialog = new Dialog(TestDisplayActivity.this, StyleRes.dialog_theme);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(LayoutRes.dialog_submit_test);
                dialog.setCanceledOnTouchOutside(false);
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
                dialog.show();

                TextView tvCount = dialog.findViewById(IdRes.tv_unanswered_count);
                Button btnBack = dialog.findViewById(IdRes.btn_dialog_back);
                Button btnSubmit = dialog.findViewById(IdRes.btn_dialog_submit);
                LinearLayout llMain = dialog.findViewById(IdRes.ll_dialog_main);

                AppUtils.applyTypeface(this, tvCount, getString(StringRes.font_regular));
                AppUtils.applyTypeface(this, btnBack, getString(StringRes.font_regular));
                AppUtils.applyTypeface(this, btnSubmit, getString(StringRes.font_regular));
                AppUtils.applyTypeface(this, dialog.findViewById(IdRes.tv_submit_message), getString(StringRes.font_regular));

                btnBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                if (noOfQuestions == null) {
                    noOfQuestions = String.valueOf(ExamSession.getInstance().getQuestions().size());
                }

                tvCount.setVisibility(View.GONE);

                btnSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a connection the submission is abandoned and the screen closes.
                        if (!AppUtils.isNetworkConnected(TestDisplayActivity.this)) {
                            AppUtils.showToast(TestDisplayActivity.this, getResources().getString(StringRes.no_internet), 1, 17);
                            finish();
                        } else {
                            dialog.dismiss();
                            AppUtils.showProgressDialog(getResources().getString(StringRes.submitting), TestDisplayActivity.this);
                            // Sends the selected question; onJobFinished then opens the score
                            // screen, or onJobFailed shows a toast.
                            ApiManager.getInstance(TestDisplayActivity.this).getService().submitQuestion(ExamSession.getInstance().getQuestions().get(mAdapter.getSelectedPosition()), ApiEndpoint.USER_TESTOMANIA_QUESTION_SUBMIT, TestDisplayActivity.this);
                        }
                    }
                });

            } else {
                if (!AppUtils.isNetworkConnected(TestDisplayActivity.this)) {
                    AppUtils.showToast(TestDisplayActivity.this, getResources().getString(StringRes.no_internet), 1, 17);
                    finish();
                } else {
                    AppUtils.showProgressDialog(getResources().getString(StringRes.submitting), TestDisplayActivity.this);
                    ApiManager.getInstance(TestDisplayActivity.this).getService().submitQuestion(ExamSession.getInstance().getQuestions().get(mAdapter.getSelectedPosition()), ApiEndpoint.USER_TESTOMANIA_QUESTION_SUBMIT, TestDisplayActivity.this);
                }
            }
        }
    }

    /**
     * Opens a bottom sheet with the current question's explanation rendered as HTML in a WebView;
     * the page is built off the main thread and loaded once it is ready.
     */
    private void showSolutionPdfDialog() {
        // Whether to use the phone layout, captured for the background HTML build.
        Boolean isPhone = (AppUtils.isMobileUserAgent(this) || AppUtils.isPortraitModeEnabled(this));

        final Dialog dialog = new Dialog(TestDisplayActivity.this, StyleRes.dialog_theme);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // The solution sheet sits at the bottom of the screen, and the screen behind it is not
        // dimmed.
        wlp.gravity = Gravity.BOTTOM;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LayoutRes.dialog_solution);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        dialog.show();
        RelativeLayout llMain = dialog.findViewById(IdRes.rl_solution_main);
        final WebView wvSolutionPdf = dialog.findViewById(IdRes.wv_solution);

        // The WebView settings must be in place before the HTML is loaded below.
        configureWebView(wvSolutionPdf);

        TextView tvBack = dialog.findViewById(IdRes.tv_close);
        tvBack.setBackground(AppUtils.createOvalDrawable(0, Color.BLACK, 2));

        // Close button text size is 15 on phones or in TESTOMANIA, and 25 otherwise.
        AppUtils.setupTextView(this, tvBack, "x", Color.BLACK, Color.WHITE, (AppUtils.isMobileUserAgent(this) || testType.equalsIgnoreCase(TestType.TESTOMANIA.toString())) ? 15f : 25f);

        llMain.setBackground(AppUtils.createRoundedDrawable(Color.parseColor("#ffffff"), new float[]{8, 8, 8, 8, 8, 8, 8, 8}, 2, Color.parseColor("#ffffff")));

        new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... voids) {
                // Explanation of the question on screen at the moment the dialog opens.
                String content = ExamSession.getInstance().getQuestions().get(currentPosition).getExplanation();
                return buildHtmlContent(content, isPhone);
            }

            @Override
            protected void onPostExecute(String html) {
                // Loading with the asset base URL lets the stylesheet, script and font URLs in the
                // page resolve.
                wvSolutionPdf.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
            }
        }.execute();

        AppUtils.setPressableBackground(this, tvBack, 1, ColorRes.nav_button, ColorRes.nav_button, ColorRes.skip_button, ColorRes.skip_button);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Creates and starts a new countdown, replacing the reference held in countDownTimer; each
     * caller cancels the old timer or checks that none exists first.
     */
    private void startCountdownTimer() {
        // Ticks every 500 ms from totalTimeCountInMilliseconds, which after a restart holds only
        // the remaining time.
        countDownTimer = new CountDownTimer(totalTimeCountInMilliseconds, 500) {
            // The scale values are fixed when this timer is created: progress is the elapsed
            // seconds divided by the starting seconds.
            long timeInSeconds = totalTimeCountInMilliseconds / 1000;
            float per = 1 / (float) (totalTimeCountInMilliseconds / 1000);

            @Override
            public void onTick(long millisUntilFinished) {
                // Keeping the remaining time lets onResume restart the countdown from this point.
                totalTimeCountInMilliseconds = millisUntilFinished;

                // A pause request stops the timer at its current remaining time and leaves the
                // display as it was; onResume restarts it.
                if (PrefsUtils.getBoolean2("pref_pause_test_notification", false, TestDisplayActivity.this)) {
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                } else {
                    // Example: 1800 s at the start with 1500 s left gives 300 s elapsed and a
                    // progress of 300/1800, about 0.17.
                    long sec = millisUntilFinished / 1000;
                    long val = timeInSeconds - sec;
                    progressBar.setProgress(per * val);
                    mTvShowTime.setTextAppearance(getApplicationContext(), StyleRes.timer_text);

                    // Under 30 seconds the visibility toggles on each 500 ms tick, so the time
                    // flashes once per second.
                    if (millisUntilFinished < timeBlinkInMilliseconds) {

                        mTvShowTime.setTextAppearance(getApplicationContext(), StyleRes.timer_text);

                        if (blink) {
                            mTvShowTime.setVisibility(View.VISIBLE);
                        } else {
                            mTvShowTime.setVisibility(View.INVISIBLE);
                        }

                        blink = !blink;

                    }

                    // Remaining time as mm:ss; 754 s shows "12:34".
                    mTvShowTime.setText(String.format("%02d", sec / 60) + ":" + String.format("%02d", sec % 60));
                }
            }

            @Override
            public void onFinish() {
                // Time is up: this closes out the current question and submits without a
                // confirmation dialog, and the text is made visible in case the last blink hid it.
                finishCurrentQuestion(false);
                mTvShowTime.setVisibility(View.VISIBLE);

            }

        }.start();
    }

    /**
     * Shared end-of-test path for the submit button (true, with confirmation) and for timer expiry
     * (false).
     */
    private void finishCurrentQuestion(boolean showDialog) {
        // Sets the done and refresh preferences before scoring; the screen refresh flag is set
        // only on phones and in portrait mode.
        PrefsUtils.putBoolean2("pref_key_refresh_chapter", true, this);
        PrefsUtils.putBoolean2("pref_key_test_done", true, this);
        PrefsUtils.putString2("pref_key_test_type_done", testTypeCode, this);

        if (AppUtils.isMobileUserAgent(this) || AppUtils.isPortraitModeEnabled(this))
            PrefsUtils.putBoolean2("pref_key_refresh_screen", true, this);

        // An unanswered current question is marked skipped, the same rule onQuestionClick applies
        // when a question is left.
        if (TextUtils.isEmpty(ExamSession.getInstance().getQuestions().get(currentPosition).getUserSelectedOption())) {
            ExamSession.getInstance().getQuestions().get(currentPosition).setSkip(true);
            ExamSession.getInstance().getQuestions().get(currentPosition).setSubmit(false);
            ExamSession.getInstance().getQuestions().get(currentPosition).setUserAnswerOptionOrder("");
        }

        mAdapter.notifyDataSetChanged();
        pagerAdapter.notifyDataSetChanged();

        // Time and the multiple-choice answer strings must be saved before showSubmitDialog scores
        // the list.
        saveTimeSpent(mAdapter.getSelectedPosition());

        showSubmitDialog(showDialog);
    }

    /**
     * Uploads a gamification analytics event to the server.
     */
    private void uploadGamificationEvent(String eventName, int test_rating, int event_total_time, int event_time_spent, String testScore) {

        // Builds the event on a background thread; the upload's callbacks save it locally in both
        // outcomes, flagged by whether it was sent.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Final so that the callbacks can update and save the same event.
                final AnalyticsEvent event = new AnalyticsEvent();
                String chapterCode = PrefsUtils.getString2("pref_key_selected_chapter_code", "", TestDisplayActivity.this);

                String subjectCode = PrefsUtils.getString2("pref_key_course_structure_subject_code", "", TestDisplayActivity.this);
                String moduleCode = PrefsUtils.getString2("pref_key_selected_module_code", "", TestDisplayActivity.this);
                String userCode = AppUtils.getUserCode(TestDisplayActivity.this);
                String centerCode = AppUtils.getPrn(TestDisplayActivity.this);
                event.setUserCode(userCode);
                event.setProductCode(centerCode);
                event.setSubjectCode(subjectCode);
                event.setChapterCode(chapterCode);
                event.setModuleCode(moduleCode);
                event.setProductContentCode(productContentCode);
                event.setSessionID(PrefsUtils.getString2("pref_key_gamification_session", "", TestDisplayActivity.this));
                event.setEventName(eventName);
                // The sequence number is the stored value + 1. It is persisted only in the
                // callbacks, and both outcomes advance it. On failure (onJobFailed) the event is
                // saved as unsynced; on success it is saved as synced.
                int nextSeq = PrefsUtils.getInt2("pref_key_gamification_event_seq", 0, TestDisplayActivity.this) + 1;

                event.setEventSeq(nextSeq);

                // Creation time includes seconds, unlike the minute-precision attempt date.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String currentDate = simpleDateFormat.format(new Date());

                event.setCreatedDateTime(currentDate);
                event.setTestScore(testScore);
                event.setRating(test_rating);
                event.setSessionTimeSpent(0);
                event.setEventTotalTime(event_total_time);
                event.setEventTimeSpent(event_time_spent);
                // Set to true up front; each callback sets the flag again before saving.
                event.setIsSynced(true);
                ApiManager.getInstance(TestDisplayActivity.this).getService().sendAnalyticsEvent(event, ApiEndpoint.UPLOAD_GAMIFICTAION_DATA, new JobListener() {
                    @Override
                    public void onJobFailed(Job job) {
                        event.setIsSynced(false);
                        String product_db_name = AppUtils.getProductDbName(TestDisplayActivity.this);

                        AppRepository.getInstance(TestDisplayActivity.this).getDatabase(product_db_name, false).saveGamificationEvent(event);
                        PrefsUtils.putInt2("pref_key_gamification_event_seq", nextSeq, TestDisplayActivity.this);
                    }

                    @Override
                    public void onJobFinished(Job job) {
                        event.setIsSynced(true);
                        String product_db_name = AppUtils.getProductDbName(TestDisplayActivity.this);

                        AppRepository.getInstance(TestDisplayActivity.this).getDatabase(product_db_name, false).saveGamificationEvent(event);
                        PrefsUtils.putInt2("pref_key_gamification_event_seq", nextSeq, TestDisplayActivity.this);
                    }
                });

                return null;
            }
        }.execute();


    }

    // =====================================================================
// INTERFACE CALLBACKS (JobListener, HelpScreenView, etc.)
// =====================================================================

    @Override
    public void onJobFailed(Job job) {
        // Any failed request clears the progress dialog; a null job shows nothing more.
        AppUtils.dismissProgressDialog();
        if (job != null) {
            // TESTOMANIA submit failures show the server's message when there is one and a generic
            // submit error otherwise; every other source gets a generic request error.
            if ((job.getSource() == ApiEndpoint.USER_TESTOMANIA_QUESTION_SUBMIT) || (job.getSource() == ApiEndpoint.USER_TESTOMANIA_QUESTION_NEXT_SUBMIT)) {
                if (job.getMessage() != null && !job.getMessage().equals("")) {
                    AppUtils.showToast(this, job.getMessage(), 0, 17);
                } else {
                    AppUtils.showToast(this, getResources().getString(StringRes.submit_failed), 0, 80);
                }

            } else {
                AppUtils.showToast(this, getResources().getString(StringRes.request_failed), 0, 80);
            }
        }
    }

    @Override
    public void showError(String message) {
        AppUtils.showToast(this, message, 0, 17);
    }


    @Override
    public void onJobFinished(Job job) {

        // Dispatches on the endpoint that produced the job; sources without a case are ignored.
        switch (job.getSource()) {
            case USER_TEST_QUESTION_DETAILS: {
                // Question details go through the background parser before the screen is rebuilt.
                new QuestionDetailsTask(ApiEndpoint.USER_TEST_QUESTION_DETAILS).execute(job);
                break;
            }
            case USER_TESTOMANIA_QUESTION_SUBMIT: {
                // Final TESTOMANIA submit: opens the score screen with the total marks and the
                // property id from the launching intent, then closes this screen.
                AppUtils.dismissProgressDialog();
                Intent intent = new Intent(TestDisplayActivity.this, TestScoreActivity.class);
                intent.putExtra("totalMarks", totalMarks);
                intent.putExtra("testomaniaPropertyId", getIntent().getExtras().getString("testomaniaPropertyId"));
                startActivity(intent);
                finish();

                break;
            }

            case USER_TESTOMANIA_QUESTION_NEXT_SUBMIT: {

                // A per-question TESTOMANIA submit succeeded: the screen moves one page on, or
                // stays on the last page with btnNext, the Skip control in the help steps,
                // disabled.
                btnNext.setEnabled(true);

                if (mAdapter.getSelectedPosition() < mAdapter.getItemCount()) {
                    int position;

                    if (mAdapter.getSelectedPosition() == mAdapter.getItemCount() - 1) {
                        position = mAdapter.getSelectedPosition();
                        btnNext.setEnabled(false);
                    } else {
                        position = mAdapter.getSelectedPosition() + 1;
                    }

                    viewPager.setCurrentItem(position);
                    // The grid selection and current question follow the page, so the next
                    // submit sends the question now shown.
                    mAdapter.setSelectedPosition(position);
                    currentPosition = position;
                    pagerAdapter.notifyDataSetChanged();

                }
                break;
            }

            // External solution URL: logs the view and opens the online player from the start of
            // the video.
            case USER_ACCESS_CONTENT_URL_EXTERNAL: {
                AppUtils.dismissProgressDialog();
                Bundle bundle = new Bundle();
                bundle.putString("Action_performed", "test_solution_viewed");
                bundle.putString("test_name", testDisplayName);
                bundle.putString("Av_solution_clicked", "Yes");
                AppUtils.logFirebaseEvent(this, bundle, "Test");

                // For this source the job is a TokenResponse carrying the path and an optional
                // auth token.
                TokenResponse mRsResponse = (TokenResponse) job;
                String finalPath = mRsResponse.getMessage();
                boolean hasToken = mRsResponse.getIsHasToken();
                String token = mRsResponse.getToken();

                Intent intent = new Intent(TestDisplayActivity.this, VideoPlayerActivity.class);
                intent.putExtra("isLocked", true);
                intent.putExtra("path", finalPath);
                intent.putExtra("shouldAutoStart", true);
                intent.putExtra("resumeWindow", 0);
                intent.putExtra("resumePosition", 0);
                intent.putExtra("backEnabled", true);
                intent.putExtra("isOnline", true);
                intent.putExtra("isrevisionvisible", false);
                // With a token, the player is told the stream is encrypted and is given the token;
                // without one, both are cleared.
                if (hasToken) {
                    intent.putExtra("authtoken", token);
                    intent.putExtra("isEncrypted", true);
                } else {
                    intent.putExtra("authtoken", "");
                    intent.putExtra("isEncrypted", false);
                }
                intent.putExtra("videospeed", "1");
                intent.putParcelableArrayListExtra("vnotedata", new ArrayList<>());
                startActivity(intent);
                break;
            }

            // Internal solution URL: the same as external, but playback is limited to the
            // question's start and end times.
            case USER_ACCESS_CONTENT_URL_INTERNAL: {
                AppUtils.dismissProgressDialog();

                Bundle bundle = new Bundle();
                bundle.putString("Action_performed", "test_solution_viewed");
                bundle.putString("test_name", testDisplayName);
                bundle.putString("Av_solution_clicked", "Yes");
                AppUtils.logFirebaseEvent(this, bundle, "Test");

                TokenResponse mRsResponse = (TokenResponse) job;

                String finalPath = mRsResponse.getMessage();
                boolean hasToken = mRsResponse.getIsHasToken();
                String token = mRsResponse.getToken();

                Intent intent = new Intent(TestDisplayActivity.this, VideoPlayerActivity.class);
                intent.putExtra("isLocked", true);
                intent.putExtra("path", finalPath);
                intent.putExtra("shouldAutoStart", true);
                intent.putExtra("resumeWindow", 0);
                intent.putExtra("resumePosition", 0);
                intent.putExtra("backEnabled", true);
                intent.putExtra("isOnline", true);
                intent.putExtra("isrevisionvisible", false);
                if (hasToken) {
                    intent.putExtra("authtoken", token);
                    intent.putExtra("isEncrypted", true);
                } else {
                    intent.putExtra("authtoken", "");
                    intent.putExtra("isEncrypted", false);
                }

                intent.putParcelableArrayListExtra("vnotedata", new ArrayList<>());
                // This resumePosition replaces the 0 put earlier, since a later putExtra with the
                // same key overwrites the earlier value.
                intent.putExtra("resumePosition", AppUtils.timeToMillis(ExamSession.getInstance().getQuestions().get(currentPosition).getStartTime()));
                intent.putExtra("endtime", AppUtils.timeToMillis(ExamSession.getInstance().getQuestions().get(currentPosition).getEndTime()));
                intent.putExtra("isOnline", true);
                intent.putExtra("isrevisionvisible", false);
                intent.putExtra("videospeed", "1");

                startActivity(intent);
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // During a live attempt the back key does nothing. In review it closes the screen, clears
        // the shared question list and sets it to null, then refreshes both adapters.
        if (!isTest) {
            super.onBackPressed();

            if (ExamSession.getInstance().getQuestions() != null) {
                ExamSession.getInstance().getQuestions().clear();
                ExamSession.getInstance().setQuestions(null);
                mAdapter.notifyDataSetChanged();
                pagerAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Previous saves the time on the question being left and steps back one, staying in place
        // at the first question.
        if (v == mTvPrevious) {
            if (mAdapter.getSelectedPosition() > -1) {
                saveTimeSpent(mAdapter.getSelectedPosition());
                int position = mAdapter.getSelectedPosition();
                if (mAdapter.getSelectedPosition() == 0) {
                    position = mAdapter.getSelectedPosition();
                } else {
                    position = mAdapter.getSelectedPosition() - 1;
                }
                viewPager.setCurrentItem(position);
                mAdapter.setSelectedPosition(position);
                currentPosition = position;
                pagerAdapter.notifyDataSetChanged();
                updateNavigationButtons();
            }

        } else if (v == mTvNext) {

            // TESTOMANIA Next sends the current question to the server, and the move happens in
            // onJobFinished once the submit succeeds; offline, the tap does nothing.
            if (testType.equalsIgnoreCase(TestType.TESTOMANIA.toString())) {

                if (AppUtils.isNetworkConnected(TestDisplayActivity.this)) {
                    saveTimeSpent(mAdapter.getSelectedPosition());
                    ApiManager.getInstance(this).getService().submitQuestion(ExamSession.getInstance().getQuestions().get(mAdapter.getSelectedPosition()), ApiEndpoint.USER_TESTOMANIA_QUESTION_NEXT_SUBMIT, TestDisplayActivity.this);
                }
            } else {
                // NORMAL Next advances through onQuestionClick, which also marks an unanswered
                // question as skipped.
                btnNext.setEnabled(true);
                if (mAdapter.getSelectedPosition() < mAdapter.getItemCount()) {
                    onQuestionClick(currentPosition + 1, currentPosition);
                }
            }
        } else if (v == btnNext) {
            // Skip in TESTOMANIA submits the current question the same way, without a connection
            // check.
            if (testType.equalsIgnoreCase(TestType.TESTOMANIA.toString())) {

                saveTimeSpent(mAdapter.getSelectedPosition());
                ApiManager.getInstance(this).getService().submitQuestion(ExamSession.getInstance().getQuestions().get(mAdapter.getSelectedPosition()), ApiEndpoint.USER_TESTOMANIA_QUESTION_NEXT_SUBMIT, TestDisplayActivity.this);
            } else if (mAdapter.getSelectedPosition() < mAdapter.getItemCount() - 1) {
                onQuestionClick(currentPosition + 1, currentPosition);
            }
        } else if (v == btnSubmit) {
            // The submit button scores the test and shows the confirmation dialog.
            finishCurrentQuestion(true);
        } else if (v == mTvVideo) {
            // Video solution: offline products try local files first, and otherwise the server is
            // asked for a playback URL.
            String product_db_name = AppUtils.getProductDbName(this);
            String productPath = PrefsUtils.getString2("pref_key_sdcard_location", "", this);
            String productCode = AppUtils.getProductCode(this);
            String subjectName = PrefsUtils.getString2("pref_key_course_structure_subject_display_name", "", this).trim();

            // Relative solution path built from a format pattern with the product code, the
            // subject name and the question code twice.
            String updatedPath = String.format(PrefsUtils.getString2("pref_external_test_solution_path", getResources().getString(StringRes.default_test_solution_path), this), productCode, subjectName, ExamSession.getInstance().getQuestions().get(currentPosition).getQuestionCode(), ExamSession.getInstance().getQuestions().get(currentPosition).getQuestionCode());

            // Offline products look for the file under <sdcard location>/<PRN>.
            if (!AppUtils.isOnlineContent(this)) {
                File path = new File(productPath + File.separator + AppUtils.getPrn(this) + File.separator + updatedPath);
                if (path.exists()) {
                    try {
                        openLocalSolution(updatedPath, 0, 0);
                    } catch (Exception e) {
                        if (getResources().getBoolean(BoolRes.enable_logging))
                            e.printStackTrace();
                    }

                } else {

                    // Next fallback: the folder recorded for the question's AV content code.
                    String folderName = "";
                    String questionCode = ExamSession.getInstance().getQuestions().get(currentPosition).getProductContentCodeAv();

                    folderName = AppRepository.getInstance(this).getDatabase(product_db_name, false).getContentFileUrl(ExamSession.getInstance().getQuestions().get(currentPosition).getProductContentCodeAv());
                    if (!TextUtils.isEmpty(folderName)) {

                        File solutionPath = new File(productPath + File.separator + AppUtils.getPrn(this) + File.separator + folderName);

                        if (solutionPath.exists()) {
                            Bundle bundle = new Bundle();
                            bundle.putString("Action_performed", "test_solution_viewed");
                            bundle.putString("test_name", testDisplayName);
                            bundle.putString("Av_solution_clicked", "Yes");
                            AppUtils.logFirebaseEvent(this, bundle, "Test");
                            try {
                                openLocalSolution(folderName, AppUtils.timeToMillis(ExamSession.getInstance().getQuestions().get(currentPosition).getStartTime()), AppUtils.timeToMillis(ExamSession.getInstance().getQuestions().get(currentPosition).getEndTime()));

                            } catch (Exception e) {
                                if (getResources().getBoolean(BoolRes.enable_logging))
                                    e.printStackTrace();
                            }
                        } else {
                            // No local file exists, so a network request is needed from here on.
                            if (!AppUtils.isNetworkConnected(this)) {
                                AppUtils.showToast(this, getResources().getString(StringRes.no_internet), 1, 17);
                                return;
                            }

                            // Without an AV content code, the path built from the pattern is
                            // requested as an external URL; otherwise the recorded folder is
                            // requested as an internal one, and an empty folder means no request
                            // is sent.
                            if (TextUtils.isEmpty(questionCode)) {
                                AppUtils.showProgressDialog(getResources().getString(StringRes.please_wait), this);
                                ApiManager.getInstance(this).getService().requestContentUrl(updatedPath, ExamSession.getInstance().getQuestions().get(currentPosition).getQuestionCode(), ApiEndpoint.USER_ACCESS_CONTENT_URL_EXTERNAL, TestDisplayActivity.this);

                            } else {
                                folderName = AppRepository.getInstance(this).getDatabase(product_db_name, false).getContentFileUrl(ExamSession.getInstance().getQuestions().get(currentPosition).getProductContentCodeAv());
                                if (!TextUtils.isEmpty(folderName)) {
                                    AppUtils.showProgressDialog(getResources().getString(StringRes.please_wait), this);

                                    ApiManager.getInstance(this).getService().requestContentUrl(folderName, questionCode, ApiEndpoint.USER_ACCESS_CONTENT_URL_INTERNAL, TestDisplayActivity.this);
                                }

                            }


                        }
                    } else {
                        if (!AppUtils.isNetworkConnected(this)) {
                            AppUtils.showToast(this, getResources().getString(StringRes.no_internet), 1, 17);
                            return;
                        }

                        if (TextUtils.isEmpty(questionCode)) {
                            AppUtils.showProgressDialog(getResources().getString(StringRes.please_wait), this);
                            ApiManager.getInstance(this).getService().requestContentUrl(updatedPath, ExamSession.getInstance().getQuestions().get(currentPosition).getQuestionCode(), ApiEndpoint.USER_ACCESS_CONTENT_URL_EXTERNAL, TestDisplayActivity.this);

                        } else {
                            folderName = AppRepository.getInstance(this).getDatabase(product_db_name, false).getContentFileUrl(ExamSession.getInstance().getQuestions().get(currentPosition).getProductContentCodeAv());
                            if (!TextUtils.isEmpty(folderName)) {
                                AppUtils.showProgressDialog(getResources().getString(StringRes.please_wait), this);

                                ApiManager.getInstance(this).getService().requestContentUrl(folderName, questionCode, ApiEndpoint.USER_ACCESS_CONTENT_URL_INTERNAL, TestDisplayActivity.this);

                            }

                        }
                    }
                }

            } else {

                // Online products skip the local lookups and go straight to the server, with the
                // same choice between external and internal requests.
                String questionCode = ExamSession.getInstance().getQuestions().get(currentPosition).getProductContentCodeAv();
                if (!AppUtils.isNetworkConnected(this)) {
                    AppUtils.showToast(this, getResources().getString(StringRes.no_internet), 1, 17);
                    return;
                }

                if (TextUtils.isEmpty(questionCode)) {
                    AppUtils.showProgressDialog(getResources().getString(StringRes.please_wait), this);
                    ApiManager.getInstance(this).getService().requestContentUrl(updatedPath, ExamSession.getInstance().getQuestions().get(currentPosition).getQuestionCode(), ApiEndpoint.USER_ACCESS_CONTENT_URL_EXTERNAL, TestDisplayActivity.this);

                } else {
                    String folderName = AppRepository.getInstance(this).getDatabase(product_db_name, false).getContentFileUrl(ExamSession.getInstance().getQuestions().get(currentPosition).getProductContentCodeAv());
                    if (!TextUtils.isEmpty(folderName)) {
                        AppUtils.showProgressDialog(getResources().getString(StringRes.please_wait), this);
                        ApiManager.getInstance(this).getService().requestContentUrl(folderName, questionCode, ApiEndpoint.USER_ACCESS_CONTENT_URL_INTERNAL, TestDisplayActivity.this);
                    }
                }
            }
        } else if (v == mTvPDF) {
            // Text solution: an empty explanation shows a toast; otherwise the view is logged and
            // the solution sheet opens.
            if (TextUtils.isEmpty(ExamSession.getInstance().getQuestions().get(currentPosition).getExplanation())) {
                AppUtils.showToast(getApplication(), getResources().getString(StringRes.solution_not_available), 1, 80);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("Action_performed", "test_solution_viewed");
                bundle.putString("test_name", testDisplayName);
                bundle.putString("Av_solution_clicked", "Yes");
                AppUtils.logFirebaseEvent(this, bundle, "Test");
                showSolutionPdfDialog();
            }
        } else if (v == mTvBackButton) {
            finish();
        } else if (v == tvHelp) {
            // Help restarts from the first step, and a timer that is already running keeps
            // running.
            helpStep = 1;
            showHelpOverlay();
        }
    }

    @Override
    public void playVideo(String path) {

        // Plays path clipped to the current question's start and end times, as an unencrypted
        // online stream.
        long startTime = AppUtils.timeToMillis(ExamSession.getInstance().getQuestions().get(currentPosition).getStartTime());
        long endTime = AppUtils.timeToMillis(ExamSession.getInstance().getQuestions().get(currentPosition).getEndTime());

        Intent intent = new Intent(this, VideoPlayerActivity.class);
        intent.putExtra("isLocked", true);
        intent.putExtra("path", path);
        intent.putExtra("shouldAutoStart", true);
        intent.putExtra("resumeWindow", 0);
        intent.putExtra("resumePosition", startTime);
        intent.putExtra("backEnabled", true);
        intent.putExtra("isOnline", true);
        intent.putExtra("isrevisionvisible", false);
        intent.putExtra("authtoken", "");
        intent.putExtra("isEncrypted", false);
        intent.putExtra("productContentCode", "");
        intent.putExtra("endtime", endTime);
        intent.putExtra("videospeed", "1");

        intent.putParcelableArrayListExtra("vnotedata", new ArrayList<>());
        startActivityForResult(intent, 1887);
    }

    /**
     * Two more font faces, appended inside the same style block as the inline ones.
     */
    private String buildFontFaceCss() {
        return "@font-face {" + "font-family:\"symbol\";" + "src: url(\"file:///android_asset/fonts/symbol.ttf\");" + "}\n" + "@font-face {" + "font-family:\"Rupee Foradian\";" + "src: url(\"file:///android_asset/fonts/Rupee_Foradian_0.ttf\");" + "}";
    }

    // Phones and portrait-mode devices use portrait orientation, others landscape
    private void configureWindow() {
        if (AppUtils.isMobileUserAgent(this) || AppUtils.isPortraitModeEnabled(this) || AppUtils.isPortraitModeEnabled(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        // Clearing translucency and enabling system bar drawing lets the status bar colour set
        // below take effect.
        Window w = getWindow();
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.setStatusBarColor(getResources().getColor(ColorRes.status_bar));

        // Initialises the video player and gives it the URL stored under pref_video_enc_url,
        // falling back to the resource default.
        VideoSetup.initVideo(this);
        String localDrmTokenUrl = PrefsUtils.getString2("pref_video_enc_url", getResources().getString(StringRes.default_video_enc_url), this);
        VideoSetup.getPlayer(this, "", "", "", "").setVideoUrl(localDrmTokenUrl);
    }

}
