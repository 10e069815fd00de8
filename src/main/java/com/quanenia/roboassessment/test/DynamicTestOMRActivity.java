/*
 * Shows a test paper PDF through MuPDF beside an answer-sheet drawer fragment, under a countdown.
 * onCreate picks a layout, sets a fullscreen portrait window, reads the test parameters from the
 * intent extras and opens the document from the intent's data URI. It unlocks the document with a
 * password built from the test code. When the answer sheet is shown, createUI either starts the
 * countdown at once or runs a help tour first, depending on the "pref_key_is_help_show_omr"
 * preference; setExpanded advances the tour, and onSubmitted and onRetry start the timer only if
 * countDownTimer is still null. The fragment calls back through TestListener to read the elapsed
 * time and report the drawer state.
 */
package com.quanenia.roboassessment.test;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.artifex.mupdfdemo.FilePicker;
import com.artifex.mupdfdemo.Hit;
import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.MuPDFPageAdapter;
import com.artifex.mupdfdemo.MuPDFReaderView;
import com.artifex.mupdfdemo.OutlineActivityData;
import com.artifex.mupdfdemo.SearchTaskResult;
import com.quanenia.roboassessment.dynamicTest.fragments.DynamicTestOMRFragement;

import session.ExamSession;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import lorritra.helpscreen.HelpScreenView;

import res.AnimRes;
import res.BoolRes;
import res.ColorRes;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;
import res.StyleRes;

import callback.ClickListener;


import app.ui.AesCipher;
import app.ui.AppUtils;
import app.ui.ByteConverter;
import app.ui.PrefsUtils;

import app.parse.CrashHandler;

public class DynamicTestOMRActivity extends AppCompatActivity implements View.OnClickListener,
        FilePicker.FilePickerSupport, HelpScreenView, DynamicTestOMRFragement.TestListener {
    /**
     * helpStep is a 1-based tour position compared with the HELP_ constants; helpStepCount is 3
     * when the drawer is shown and 2 otherwise.
     */
    int helpStep = 1;
    int helpStepCount;
    FrameLayout pageContainer;

    private TextView mTvTestName;
    private TextView mTvShowTime;
    private TextView mTvDrawerIcon;
    private TextView mTvHelp;
    private TextView mTvBack;
    private View mPaperHelpContainer;
    private DrawerLayout mDrawer;
    private DynamicTestOMRFragement mNavFragment;
    /**
     * Stays null until the first start; the null checks in onSubmitted and onRetry rely on it so
     * the countdown starts only once.
     */
    private CountDownTimer countDownTimer;
    /**
     * Flipped on each tick during the last 30 seconds to flash the timer text.
     */
    private boolean blink;
    private MuPDFCore core;
    // MuPDF
    private String mFileName;

    private AlertDialog.Builder mAlertBuilder;
    private MuPDFReaderView mDocView;


    private String mPassword;
    private long timeBlinkInMilliseconds;
    /**
     * Set from the duration in seconds and overwritten on each tick with the milliseconds still
     * remaining.
     */
    private long totalTimeCountInMilliseconds;
    /**
     * Decides whether the drawer and help tour appear, whether createUI starts the timer, and what
     * happens when the time runs out.
     */
    private boolean isShowOMR;
    int duration;
    int lapsedTime;
    private boolean isTest;
    int assignmentId;

    private final int HELP_QUESTION_PAPER = 1;
    private final int HELP_TIMER = 2;
    private final int HELP_DRAWER_ICON = 3;

    private void setupWindow() {
        AppUtils.isMobileUserAgent(this);
        int orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        setRequestedOrientation(orientation);
        getWindow().setStatusBarColor(getResources().getColor(ColorRes.colorStatusBar));
        getWindow().setFlags(
                android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN,
                android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void initViews() {
        Bundle bundle = getIntent().getExtras();
        String testCode = bundle.getString("TestCode");
        // The test code is passed as the data and as both other arguments; if encryption throws,
        // the empty array is converted instead.
        byte[] data = testCode.toString().getBytes();
        byte[] encryptedBytes = new byte[0];
        try {
            encryptedBytes = AesCipher.encrypt(data, testCode, testCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mPassword = ByteConverter.bytesToString(encryptedBytes);
        // MuPDF
        duration = bundle.getInt("Duration");
        // Must run before createUI so totalTimeCountInMilliseconds is set when the countdown
        // starts.
        setupTimerDuration(duration);

        lapsedTime = bundle.getInt("lapsedTime");
        isTest = bundle.getBoolean("isTest");
        isShowOMR = bundle.getBoolean("IsShowOMR");

        String noOfQuestions = bundle.getString("NoofQuestion");
        String deviceId = bundle.getString("testStartedDeviceID");
        String paperId = bundle.getString("testStartedPaperID");
        String displayName = bundle.getString("testDisplayName");
        assignmentId = bundle.getInt("onlineAssignmentId");
        int noofattempts = bundle.getInt("noofattempts");

        // The fragment has to exist in the layout chosen in onCreate; setupDrawer hands it every
        // test parameter read above.
        mNavFragment = (DynamicTestOMRFragement) getSupportFragmentManager().findFragmentById(IdRes.omrNavigationFragment);
        mDrawer = (DrawerLayout) findViewById(IdRes.drawerLayout);
        mNavFragment.setupDrawer(
                IdRes.omrNavigationFragment, mDrawer, testCode, duration, lapsedTime, isTest,
                deviceId, paperId, assignmentId, noOfQuestions, displayName, noofattempts, isShowOMR);

        // MuPDF
        pageContainer = (FrameLayout) findViewById(IdRes.pdfContainer);
        mTvDrawerIcon = (TextView) findViewById(IdRes.drawerIcon);
        mTvShowTime = (TextView) findViewById(IdRes.timerText);
        mTvTestName = (TextView) findViewById(IdRes.testNameText);
        String name = bundle.getString("testDisplayName");
        mTvTestName.setText(name);
        // Duration is in seconds shown as minutes and seconds, e.g. 5400 gives "90:00 \nmin".
        mTvShowTime.setText(String
                .format("%02d", duration / 60)
                + ":"
                + String.format("%02d", duration % 60) + " \nmin");
        mTvHelp = (TextView) findViewById(IdRes.helpIcon);
        mPaperHelpContainer = findViewById(IdRes.paperHelpContainer);
        mTvBack = (TextView) findViewById(IdRes.backIcon);

        AppUtils.setupTextView(this, mTvBack, String.valueOf((char) 0x7e), getResources().getColor(ColorRes.colorBackIcon), 0, -1);
        AppUtils.setupTextView(this, mTvDrawerIcon, String.valueOf((char) 0xe8), Color.WHITE, 0, -1);
        AppUtils.setupTextView(this, mTvHelp, String.valueOf((char) 0x169), Color.WHITE, 0, -1);

        // Without the answer sheet the drawer and help icons are hidden, the back icon is shown
        // and the tour has two steps.
        if (isShowOMR) {
            mTvDrawerIcon.setVisibility(View.VISIBLE);
            helpStepCount = 3;
        } else {
            mTvDrawerIcon.setVisibility(View.GONE);
            helpStepCount = 2;
            mTvHelp.setVisibility(View.GONE);
            mTvBack.setVisibility(View.VISIBLE);

        }
    }

    // MuPDF Implementation Start
    private void openDocument(Bundle savedInstanceState) {

        mAlertBuilder = new AlertDialog.Builder(this);

        // A core kept across a configuration change is reused; only when none exists is the
        // intent's URI read.
        core = (MuPDFCore) getLastNonConfigurationInstance();

        if (savedInstanceState != null && savedInstanceState.containsKey("FileName")) {
            mFileName = savedInstanceState.getString("FileName");
        }
        if (core == null) {
            Intent intent = getIntent();

            byte buffer[] = null;
            Uri uri = intent.getData();
            System.out.println("URI to open is: " + uri);
            // Content URIs are read fully into memory; on any error other than running out of
            // memory, the "_data" column is queried for a file path instead.
            if (uri.toString().startsWith("content://")) {
                String reason = null;
                try {
                    InputStream is = getContentResolver().openInputStream(uri);
                    try {
                        buffer = AppUtils.readAll(is);
                    } finally {
                        is.close();
                    }
                } catch (java.lang.OutOfMemoryError e) {
                    System.out.println("Out of memory during buffer reading");
                    reason = e.toString();
                } catch (Exception e) {
                    System.out.println("Exception reading from stream: " + e);

                    try {
                        Cursor cursor = getContentResolver()
                                .query(uri,
                                        new String[]{"_data"},
                                        null, null, null
                                );
                        try {
                            if (cursor.moveToFirst()) {
                                String str = cursor.getString(0);
                                if (str == null) {
                                    reason = "Couldn't parse data in intent";
                                } else {
                                    // The buffer stays null here, so the file path in this URI is
                                    // opened by openFile below.
                                    uri = Uri.parse(str);
                                }
                            }
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    } catch (Exception e2) {
                        System.out
                                .println("Exception in Transformer Prime file manager code: "
                                        + e2);
                        reason = e2.toString();
                    }
                }
                // A recorded reason shows a dialog whose button finishes the activity, and the
                // return skips createUI.
                if (reason != null) {
                    Resources res = getResources();
                    AlertDialog alert = mAlertBuilder.create();
                    alert.setTitle(String.format(res
                            .getString(StringRes.openErrorWithReason), reason));
                    alert.setButton(AlertDialog.BUTTON_POSITIVE,
                            getString(StringRes.closeButton),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    finish();
                                }
                            });
                    alert.show();
                    return;
                }
            }
            if (buffer != null) {
                core = openBuffer(buffer, intent.getType());
            } else {
                // Non-content URIs, and content URIs resolved to a path, are opened as files by
                // their decoded path.
                core = openFile(Uri.decode(uri.getEncodedPath()));
            }
            SearchTaskResult.set(null);
            // The password is applied only when the document asks for one.
            if (core != null && core.needsPassword()) {
                core.authenticatePassword(mPassword);
            }

            // A document with no pages is treated the same as a failed open.
            if (core != null && core.countPages() == 0) {
                core = null;
            }
        }
        // Unlike the earlier dialog, this one also finishes the activity when it is cancelled.
        if (core == null) {
            AlertDialog alert = mAlertBuilder.create();
            alert.setTitle(StringRes.openError);
            alert.setButton(AlertDialog.BUTTON_POSITIVE,
                    getString(StringRes.closeButton),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            alert.show();
            return;
        }
        createUI(savedInstanceState);
    }

    private void showHelp() {
        String message = "";
        String title;
        View view = null;
        boolean isFinal = false;
        // Both flags come from preferences and are passed through unchanged, except on a final
        // step.
        boolean isShowFromStart = PrefsUtils.getBoolean2("pref_key_is_help_show_omr", true, this);
        boolean isSkipVisible = PrefsUtils.getBoolean2("pref_key_is_help_skip_show_omr", false, this);
        String next = getResources().getString(StringRes.helpNext);
        int arrowPosition = 0;
        if (helpStep == HELP_QUESTION_PAPER) {
            view = mPaperHelpContainer;
            title = getResources().getString(StringRes.helpPaperTitle);
            message = getResources().getString(StringRes.helpPaperMessage);

            arrowPosition = 1;
        } else if (helpStep == HELP_TIMER) {
            view = mTvShowTime;
            title = getResources().getString(StringRes.helpTimerTitle);
            message = getResources().getString(StringRes.helpTimerMessage);
            // Only a two-step tour ends on the timer step, which then shows the done label and
            // clears isShowFromStart.
            if (helpStep == helpStepCount) {
                next = getResources().getString(StringRes.helpDone);
                isFinal = true;
                isShowFromStart = false;
            }
            arrowPosition = 1;
        } else if (helpStep == HELP_DRAWER_ICON) {
            view = mTvDrawerIcon;
            title = getResources().getString(StringRes.helpDrawerTitle);
            message = getResources().getString(StringRes.helpDrawerMessage);
            arrowPosition = 0;
        } else {
            title = "";
        }

        AppUtils.showHelpScreen(this, view, title, next, message, isFinal, isShowFromStart, arrowPosition, this, isSkipVisible);
    }

    private void setClickListeners() {
        mTvDrawerIcon.setOnClickListener(this);
        mTvHelp.setOnClickListener(this);
        mTvBack.setOnClickListener(this);
    }

    /**
     * Converts seconds to milliseconds, e.g. 1800 becomes 1,800,000; the blink threshold is fixed
     * at 30 seconds.
     */
    private void setupTimerDuration(int duration) {
        totalTimeCountInMilliseconds = 1000 * duration;
        timeBlinkInMilliseconds = 30 * 1000;
    }

    private void startCountdown() {
        // Ticks every 500 ms, counting down from whatever time remains.
        countDownTimer = new CountDownTimer(totalTimeCountInMilliseconds, 500) {
            long sec = totalTimeCountInMilliseconds / 1000;
            float anglePerSecond = 1f / (totalTimeCountInMilliseconds / 1000);

            @Override
            public void onTick(long millisUntilFinished) {
                totalTimeCountInMilliseconds = millisUntilFinished;
                // When the pause preference is set, the timer cancels itself but countDownTimer
                // stays non-null, so onSubmitted and onRetry will not restart it.
                if (PrefsUtils.getBoolean2("pref_pause_test_notification", false,
                        DynamicTestOMRActivity.this)) {
                    if (countDownTimer != null)
                        countDownTimer.cancel();
                } else {
                    long howlong = millisUntilFinished / 1000;
                    mTvShowTime.setTextAppearance(getApplicationContext(),
                            StyleRes.timerText);
                    // Below 30 seconds the visibility flips on every 500 ms tick, so the text
                    // flashes once a second.
                    if (millisUntilFinished < timeBlinkInMilliseconds) {
                        mTvShowTime.setTextAppearance(getApplicationContext(),
                                StyleRes.timerText);
                        if (blink) {
                            mTvShowTime.setVisibility(android.view.View.VISIBLE);
                        } else {
                            mTvShowTime
                                    .setVisibility(android.view.View.INVISIBLE);
                        }
                        blink = !blink;
                    }
                    // E.g. 95000 ms left gives howlong 95 and the text "01:35 min".
                    mTvShowTime.setText(String.format("%02d", howlong / 60) + ":"
                            + String.format("%02d", howlong % 60) + " "
                            + "min");
                }
            }

            @Override
            public void onFinish() {
                // With the answer sheet, the fragment submits the test; otherwise a dialog is
                // shown whose confirm marks the test done in preferences and closes the screen.
                if (isShowOMR)
                    mNavFragment.submitTest(false);
                else
                    AppUtils.showOneButtonDialog(this, DynamicTestOMRActivity.this, getResources().getString(StringRes.timerFinishedTitle),
                            getResources().getString(StringRes.timerFinishedMessage), new ClickListener() {
                                @Override
                                public void onConfirm(Object object) {

                                    PrefsUtils.putBoolean2("pref_key_test_done", true, DynamicTestOMRActivity.this);
                                    finish();
                                }
                            });
                // Restores the text in case the last blink left it invisible.
                mTvShowTime.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    /**
     * Sets the core field as well as returning it; any exception returns null, which openDocument
     * treats as a failed open.
     */
    private MuPDFCore openBuffer(byte buffer[], String magic) {
        System.out.println("Trying to open byte buffer");
        try {
            core = new MuPDFCore(this, buffer, magic);
            OutlineActivityData.set(null);
        } catch (Exception e) {
            System.out.println(e);
            return null;
        }
        return core;
    }

    private MuPDFCore openFile(String path) {
        // mFileName keeps the last path segment, e.g. "/sdcard/tests/p1.pdf" gives "p1.pdf", and
        // createUI uses it in the saved-page key.
        int lastSlashPos = path.lastIndexOf('/');
        mFileName = new String(lastSlashPos == -1 ? path : path
                .substring(lastSlashPos + 1));

        System.out.println("Trying to open " + path);
        try {
            core = new MuPDFCore(this, path);
            OutlineActivityData.set(null);
        } catch (Exception e) {
            System.out.println(e);
            return null;
        }
        return core;
    }

    /**
     * Called by the help screen after each step; with expanded true the preference is first set to
     * true, read back and then set to false, so the net effect is that help is turned off.
     */
    @Override
    public void setExpanded(boolean expanded) {
        if (expanded) {
            PrefsUtils.putBoolean2("pref_key_is_help_show_omr", true,
                    DynamicTestOMRActivity.this);
            if (PrefsUtils.getBoolean2("pref_key_is_help_show_omr", true, DynamicTestOMRActivity.this)) {
                PrefsUtils.putBoolean2("pref_key_is_help_show_omr", false,
                        DynamicTestOMRActivity.this);
            }
        }
        helpStep++;
        if (helpStep != 0 && helpStep <= helpStepCount) {
            showHelp();
        }
        // After the last help step the answer sheet drawer is opened. Its own tour, which starts
        // the countdown, follows only while help is on; with "Don't show again" ticked it starts here.
        if (helpStep > helpStepCount&&isShowOMR) {
            mDrawer.openDrawer(Gravity.RIGHT);
            if (!PrefsUtils.getBoolean2("pref_key_is_help_show_omr", true, this)) {
                onSubmitted();
                mNavFragment.resetStartTime();
            }
        }
    }

    /**
     * Starts the countdown if it has not started yet and turns the help preference off.
     */
    @Override
    public void onRetry() {
        if (countDownTimer == null) {
            startCountdown();
        }
        PrefsUtils.putBoolean2("pref_key_is_help_show_omr", false, this);
    }

    /**
     * Returns at once when no document was opened.
     */
    public void createUI(Bundle savedInstanceState) {
        if (core == null)
            return;

        // Now create the ui.

        // MuPDF
        mDocView = new MuPDFReaderView(this) {
            // Tap, motion and hit callbacks are left empty, so touching the page triggers nothing
            // beyond the viewer's own scrolling.
            @Override
            protected void onMoveToChild(int i) {
                if (core == null)
                    return;
                super.onMoveToChild(i);
            }

            @Override
            protected void onTapMainDocArea() {
            }

            @Override
            protected void onDocMotion() {
            }

            @Override
            protected void onHit(Hit item) {
            }
        };

        mDocView.setAdapter(new MuPDFPageAdapter(this, this, core));

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        // Restores the page index from this activity's preferences under "page" plus the file
        // name, defaulting to the first page; if mFileName is null the key becomes "pagenull".
        int pageNumber = prefs.getInt("page" + mFileName, 0);
        mDocView.setDisplayedViewIndex(pageNumber);

        pageContainer.addView(mDocView);

        // MuPDF
        if (!PrefsUtils.getBoolean2("pref_key_is_help_show_omr", true,
                DynamicTestOMRActivity.this)) {
            if (isShowOMR) {
                startCountdown();
                mNavFragment.resetStartTime();
            }
        } else {
            if (isShowOMR)
                showHelp();
        }
    }

    @Override
    public void setLoading(boolean enabled) {
        // Stores the negation of enabled as the help preference.
        PrefsUtils.putBoolean2("pref_key_is_help_show_omr", !enabled,
                DynamicTestOMRActivity.this);
    }


    @Override
    public void onSubmitted() {
        if (countDownTimer == null) {
            startCountdown();
        }
    }
    // MuPDF Implementation End

    @Override
    public void onBackPressed() {
        // During a test with the answer sheet, back is ignored entirely.
        if (isTest) {
            if (isShowOMR)
                return;
        }
        super.onBackPressed();
        // After the screen closes, any answers collected in the exam session are cleared and its
        // answer sheet is dropped.
        if (ExamSession.getInstance().getAnswers() != null) {
            ExamSession.getInstance().getAnswers().clear();
            ExamSession.getInstance().setAnswerSheet(null);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mTvDrawerIcon) {
            // Opening or closing the drawer by hand turns the help preference off.
            PrefsUtils.putBoolean2("pref_key_is_help_show_omr", false,
                    DynamicTestOMRActivity.this);
            if (!mDrawer.isDrawerOpen(Gravity.RIGHT)) {
                int openDrawableAnim = AnimRes.drawerIconOpen;
                mDrawer.openDrawer(Gravity.RIGHT);
                // The icon glyph and its animation are swapped to match the drawer's new state.
                AppUtils.setupTextView(this, mTvDrawerIcon, String.valueOf((char) 0xe9), Color.WHITE, 0, -1);
                mTvDrawerIcon.startAnimation(AnimationUtils.loadAnimation(this, openDrawableAnim));
            } else {
                int closeDrawableAnim = AnimRes.drawerIconClose;
                mDrawer.closeDrawer(Gravity.RIGHT);
                AppUtils.setupTextView(this, mTvDrawerIcon, String.valueOf((char) 0xe8), Color.WHITE, 0, -1);
                mTvDrawerIcon.startAnimation(AnimationUtils.loadAnimation(this, closeDrawableAnim));
            }
        } else if (v == mTvHelp) {
            // Restarts the tour from step 1 and closes the drawer so the highlighted views are
            // visible.
            helpStep = 1;
            showHelp();
            if (mDrawer.isDrawerOpen(Gravity.RIGHT)) {
                int closeDrawableAnim = AnimRes.drawerIconClose;
                mDrawer.closeDrawer(Gravity.RIGHT);
                AppUtils.setupTextView(this, mTvDrawerIcon, String.valueOf((char) 0xe8), Color.WHITE, 0, -1);
                mTvDrawerIcon.startAnimation(AnimationUtils.loadAnimation(this, closeDrawableAnim));
            }

        } else if (v == mTvBack) {
            finish();
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The crash handler is installed only when the resource flag enables it.
        if (getResources().getBoolean(BoolRes.enableCrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(
                    DynamicTestOMRActivity.this));
        }

        boolean isMobile = AppUtils.isMobileUserAgent(this);
        int contentView = isMobile ? LayoutRes.activityDynamicTestOmrMobile : LayoutRes.activityDynamicTestOmr;
        // setContentView must come first, because initViews looks up views in the chosen layout.
        setContentView(contentView);

        setupWindow();
        initViews();
        setClickListeners();
        // Runs last, because it needs mPassword and pageContainer set up by initViews.
        openDocument(savedInstanceState);
    }

    @Override
    public void performPickFor(FilePicker picker) {
    }

    /**
     * Cancels the countdown, so the clock stops whenever the fragment asks for the elapsed time.
     */
    @Override
    public String getElapsedTime() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
            // The full duration is formatted the same way as the timer text, minus the " min"
            // suffix.
            String totalDuration = String
                    .format("%02d", duration / 60)
                    + ":"
                    + String.format("%02d", duration % 60);
            String status = mTvShowTime.getText().toString();
            String result = "";
            try {
                // Both strings are parsed with the "HH:mm" pattern, and parse(String) reads only a
                // leading match, so the trailing " min" is ignored; the difference is then divided
                // by 60,000 ms.
                Date date1 = dateFormat.parse(totalDuration);
                Date date2 = dateFormat.parse(status);
                long diff = date1.getTime() - date2.getTime();
                long diffMinutes = diff / (60 * 1000);

                result = diffMinutes + "";
                return result;
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // An empty string is returned on a parse failure, and also below when the countdown
            // never started.
            return result;
        } else {
            return "";
        }

    }

    /**
     * The fragment reports the drawer state; only the icon glyph and its animation change, never
     * the drawer itself.
     */
    @Override
    public void setSwipeEnabled(boolean isOpen) {
        if (isOpen) {
            mTvDrawerIcon.startAnimation(AnimationUtils.loadAnimation(this, AnimRes.drawerIconOpen));
            AppUtils.setupTextView(this, mTvDrawerIcon, String.valueOf((char) 0xe9), Color.WHITE, 0, -1);
        } else {
            mTvDrawerIcon.startAnimation(AnimationUtils.loadAnimation(this, AnimRes.drawerIconClose));
            AppUtils.setupTextView(this, mTvDrawerIcon, String.valueOf((char) 0xe8), Color.WHITE, 0, -1);
        }
    }

}
