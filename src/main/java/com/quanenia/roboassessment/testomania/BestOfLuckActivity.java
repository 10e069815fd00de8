/*
 * Shows the chapters picked for a Testomania test with a horizontal track of numbered stages, then
 * fetches the test's questions and opens the test screen. onCreate wires the views and calls
 * loadTestDetails, which parses the test details JSON from the intent extras, saves the student's
 * level to preferences and builds the stage track from it; onResume repeats that load. The parsed
 * property id, time and marks are kept in fields, so they must be loaded before a submit. A submit
 * click requests question details, and QuestionDetailsTask parses the reply on a background
 * thread, puts the questions into ExamSession and starts TestDisplayActivity.
 */
package com.quanenia.roboassessment.testomania;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.selection.ItemAdapter;

import app.api.Job;
import app.api.JobListener;

import com.quanenia.roboassessment.test.TestDisplayActivity;

import app.parse.CrashHandler;
import app.parse.ResponseParser;

import java.util.ArrayList;

import app.model.Chapter;
import app.model.QuestionDetail;

import data.ApiManager;

import org.json.JSONObject;

import res.BoolRes;
import res.ColorRes;
import res.DimenRes;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;

import session.ExamSession;

import app.ui.ApiEndpoint;
import app.ui.AppUtils;
import app.ui.PrefsUtils;
import app.ui.TestType;

public class BestOfLuckActivity extends AppCompatActivity implements View.OnClickListener
{
    TextView titleView, subtitleView, footerView;
    Button submitButton;
    RecyclerView recyclerView;
    ArrayList<Chapter> selectedChapters;
    ItemAdapter chapterAdapter;
    /**
     * Set by loadTestDetails from the STP object; used in the question-details URL and passed on
     * to the test screen.
     */
    String testPropertyId, testomaniaId;
    HorizontalScrollView levelScroll;
    LinearLayout levelContainer;
    int totalTime;
    /**
     * Boxed, so it stays null until parsed; String.valueOf then turns a null into the text "null"
     * in the TotalMarks extra.
     */
    Float totalMarks;

    /**
     * Finds the views and fills the chapter list straight from the SelectedChapterList extra, so
     * the list shows even before loadTestDetails runs.
     */
    private void initViews()
    {
        titleView = (TextView) findViewById(IdRes.title_text);
        subtitleView = (TextView) findViewById(IdRes.subtitle_text);
        footerView = (TextView) findViewById(IdRes.footer_icon_text);
        submitButton = (Button) findViewById(IdRes.submit_button);

        recyclerView = (RecyclerView) findViewById(IdRes.chapter_recycler);
        // A one-column grid lays the chapters out as a single vertical list.
        recyclerView.setLayoutManager(new GridLayoutManager(this,1));
        chapterAdapter = new ItemAdapter(this);
        selectedChapters = (ArrayList<Chapter>) getIntent().getExtras().get("SelectedChapterList");

        chapterAdapter.setItems(selectedChapters);
        recyclerView.setAdapter(chapterAdapter);

        // Only on non-mobile user agents do the title and content panels get rounded backgrounds;
        // the title's array sets its first four values and the content's its last four.
        if (!AppUtils.isMobileUserAgent(this))
        {
            titleView.setBackground(AppUtils.createRoundedDrawable(getResources().getColor(ColorRes.title_background), new float[]{8.0F, 8.0F, 8.0F, 8.0F, 0, 0, 0, 0}, 0, 0));
            ((LinearLayout) findViewById(IdRes.content_layout)).setBackground(AppUtils.createRoundedDrawable(Color.WHITE, new float[]{0, 0, 0, 0, 8.0F, 8.0F, 8.0F, 8.0F}, 0, 0));

        }

        levelContainer = (LinearLayout) findViewById(IdRes.level_container);
        levelScroll = (HorizontalScrollView) findViewById(IdRes.level_scroll);



        AppUtils.setPressableBackground(this,submitButton,0,ColorRes.card_background,ColorRes.button_pressed,ColorRes.theme_dark, ColorRes.theme_dark);

    }

    private void setLabels()
    {
        AppUtils.applyTypeface(this, titleView, this.getString(StringRes.font_name));
        AppUtils.applyTypeface(this, subtitleView, this.getString(StringRes.font_name));
        AppUtils.applyTypeface(this, submitButton, this.getString(StringRes.font_name));
    }

    /**
     * Scales the view to twice its size on both axes and back: REVERSE with one repeat plays a 500
     * ms growth then a 500 ms return, so the view ends at its starting scale after about a second.
     * Called when the track's scroll animation ends.
     */
    private void pulseView(View _view)
    {
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(_view,"scaleX", 2);
        scaleXAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        scaleXAnimator.setRepeatCount(1);
        scaleXAnimator.setDuration(500);

        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(_view,"scaleY", 2);
        scaleYAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        scaleYAnimator.setRepeatCount(1);
        scaleYAnimator.setDuration(500);

        AnimatorSet animatorSetScaling = new AnimatorSet();
        animatorSetScaling.playTogether(scaleXAnimator, scaleYAnimator);
        animatorSetScaling.start();

    }

    /**
     * Clearing the translucent flag and adding the system-bar-background flag are needed for
     * setStatusBarColor to take effect. Non-mobile user agents are also locked to sensor-driven
     * landscape.
     */
    private void setupStatusBar()
    {
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (AppUtils.isMobileUserAgent(this))
        {
            window.setStatusBarColor(getResources().getColor(ColorRes.status_bar));
        } else
        {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            window.setStatusBarColor(getResources().getColor(ColorRes.theme_dark));
        }
    }

    /**
     * Rebuilds the track with one inflated item per level from 1 to _maxLevel, highlights the
     * stored level, then scrolls that item to the middle of the screen. Each stage is 2 px per
     * level larger: with a trophy_size of 40 px and _maxLevel 3 the trophies are 42, 44 and 46 px
     * and the container is set to their sum, 132 px.
     */
    private void buildLevelTrack(int _maxLevel)
    {

        // The level saved by loadTestDetails, defaulting to 1; if it lies outside 1.._maxLevel no
        // stage is highlighted and getChildAt returns null, so no scroll happens.
        final int currentLevel = PrefsUtils.getInt2("pref_testomania_level_number", 1,this);

        int eachStageLevel=1;
        // Clearing first keeps repeated calls, as from onResume, from appending a second set of
        // stages.
        levelContainer.removeAllViews();
        float containerWidth = 0;

        while (eachStageLevel<=_maxLevel)
        {
            float textViewWidth = getResources().getDimension(DimenRes.cup_icon_size);
            textViewWidth = textViewWidth + (eachStageLevel * 2);

            float iconViewWidth = getResources().getDimension(DimenRes.trophy_size);
            iconViewWidth = iconViewWidth + (eachStageLevel * 2);
            // The container width sums only the trophy widths, not the cup text widths.
            containerWidth = containerWidth + iconViewWidth;

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the item root's layout parameters are not applied; the
            // trophy size is set explicitly below.
            View levelView = inflater.inflate(LayoutRes.item_level, null);
            TextView cupIconTextView = (TextView) levelView.findViewById(IdRes.cup_icon_text);
            RelativeLayout trophyRelativeLayout = (RelativeLayout) levelView.findViewById(IdRes.trophy_layout);
            TextView trophyStageNumberTextView = (TextView) levelView.findViewById(IdRes.stage_number_text);

            // The current stage gets the active cup colour, an oval active-colour background and
            // an active-colour number; others get the inactive cup colour, no background and the
            // primary colour for the number.
            if(eachStageLevel==currentLevel)
            {
                AppUtils.setupTextView(this, cupIconTextView, "\u010d", getResources().getColor(ColorRes.level_primary), 0, textViewWidth);
                trophyRelativeLayout.setBackground(AppUtils.createOvalDrawable(getResources().getColor(ColorRes.level_active), 0, 0));
                trophyStageNumberTextView.setText(""+eachStageLevel);
                trophyStageNumberTextView.setTextColor(getResources().getColor(ColorRes.level_active));
                trophyRelativeLayout.setLayoutParams(new RelativeLayout.LayoutParams((int) iconViewWidth, (int) iconViewWidth));

            }
            else
            {
                AppUtils.setupTextView(this, cupIconTextView, "\u010d", getResources().getColor(ColorRes.level_inactive), 0, textViewWidth);
                trophyRelativeLayout.setBackground(null);
                trophyStageNumberTextView.setText(""+eachStageLevel);
                trophyStageNumberTextView.setTextColor(getResources().getColor(ColorRes.level_primary));
                trophyRelativeLayout.setLayoutParams(new RelativeLayout.LayoutParams((int) iconViewWidth, (int) iconViewWidth));
            }

            levelContainer.addView(levelView);


            eachStageLevel++;
        }


        // Fixing the container to the summed trophy widths gives the HorizontalScrollView that
        // much to scroll across.
        FrameLayout.LayoutParams levelContainerLayout = new FrameLayout.LayoutParams((int)containerWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        levelContainer.setLayoutParams(levelContainerLayout);


        // Posted to the main thread 50 ms later so the new items have had a chance to be laid out;
        // before layout getLeft and getWidth read 0.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Get the child at the specified position
                View targetView = levelContainer.getChildAt(currentLevel-1);

                // Get the horizontal scroll range up to the child view
                if (targetView != null)
                {

                    // This centres the item on the screen: its left edge plus half its width, minus
                    // half the screen width. With a 1080 px screen and a 100 px item at 2000 px the
                    // result is 1510.
                    int scrollX = targetView.getLeft() + targetView.getWidth()/2 - AppUtils.getScreenWidth(BestOfLuckActivity.this)/2;

                    // Only direct TextView children of the item whose tag contains "cupIcon" start
                    // the scroll, and that view is the one pulsed afterwards; if none carries such
                    // a tag the track does not move.
                    if(targetView instanceof ViewGroup)
                    {
                        ViewGroup groupView = (ViewGroup) targetView;

                        for (int i = 0; i < groupView.getChildCount(); i++)
                        {
                            View view = groupView.getChildAt(i);
                            if (view instanceof TextView)
                            {
                                if(view.getTag()!=null)
                                {
                                    if(view.getTag().toString().contains("cupIcon"))
                                    animateScrollTo(scrollX,0,view);
                                }
                            }

                        }
                    }//end of if to check viewgroup
                }
            }
        }, 50);






    }

    /**
     * StudentTestomaniaStatus gives the test id, the level count and the student's level, which is
     * saved for buildLevelTrack; STP gives the property id, time and marks. A parse failure is
     * caught: values set before it stay, later fields keep their earlier values, and the track
     * falls back to 5 levels unless MaxLevel was already read.
     */
    private void loadTestDetails()
    {
        Bundle extras = getIntent().getExtras();
        selectedChapters = (ArrayList<Chapter>) extras.get("SelectedChapterList");


        String strData = extras.getString("strTestDetails");

        if (getResources().getBoolean(BoolRes.debug_enabled))
            Log.d("SAN,", strData);

        int maxLevel = 5;

        try {
            JSONObject jsonObject = new JSONObject(strData);
            JSONObject objectStudentTestomaniaStatus = jsonObject.getJSONObject("StudentTestomaniaStatus");
            testomaniaId = objectStudentTestomaniaStatus.getString("TestomaniaId");
            maxLevel = objectStudentTestomaniaStatus.getInt("MaxLevel");

            int studentCurrentLevel = objectStudentTestomaniaStatus.getInt("StudentCurrentLevel");
            PrefsUtils.putInt2("pref_testomania_level_number", studentCurrentLevel,this);

            JSONObject objectSTP = jsonObject.getJSONObject("STP");
            testPropertyId = objectSTP.getString("StudentTestomaniaPropertyId");
            totalTime = objectSTP.getInt("TestTotalTime");
            // TotalMarks is read as a string and converted, so a non-numeric value throws and is
            // caught below.
            totalMarks = Float.valueOf(objectSTP.getString("TotalMarks"));

        } catch (Exception e)
        {
            if (getResources().getBoolean(BoolRes.debug_enabled))
                e.printStackTrace();
        }

        buildLevelTrack(maxLevel);


        // The list re-read from the extras is given to the adapter again and notifyDataSetChanged
        // redraws it.
        chapterAdapter.setItems(selectedChapters);
        chapterAdapter.notifyDataSetChanged();

    }

    private void bindClickListener()
    {
        submitButton.setOnClickListener(this);
    }


    private void styleFooter()
    {
        AppUtils.setupTextView(this, footerView, "\u0179", getResources().getColor(ColorRes.level_active), 0, getResources().getDimension(DimenRes.footer_icon_size));
    }


    /**
     * Animates levelScroll's scrollX and scrollY together to the targets over 1000 ms through
     * their setters, then pulses _targetView. buildLevelTrack passes 0 for _scrollY; a negative X,
     * as for a stage left of the screen's midpoint, is clamped by the scroll view to 0.
     */
    public void animateScrollTo(int _scrollX, int _scrollY, View _targetView) {

        ObjectAnimator animationX = ObjectAnimator.ofInt(levelScroll, "scrollX", _scrollX);
        ObjectAnimator animationY = ObjectAnimator.ofInt(levelScroll, "scrollY", _scrollY);


        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(1000); // Scroll duration in milliseconds
        animatorSet.playTogether(animationX, animationY);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Animation started
            }

            // onAnimationEnd also runs after a cancel, so the pulse still plays if the scroll is
            // cut short.
            @Override
            public void onAnimationEnd(Animator animation) {
                // Animation ended
                pulseView(_targetView);

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Animation canceled
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Animation repeated
            }
        });
        animatorSet.start();

    }



    /**
     * Only the submit button is handled. The URL is the stored API root, falling back to ROOT_URL,
     * plus the question-details path formatted with testPropertyId, so loadTestDetails must have
     * parsed that value.
     */
    @Override
    public void onClick(View view)
    {
        if(view==submitButton)
        {
            // The dialog is dismissed in onJobFailed or in the task's onPostExecute.
            AppUtils.showProgressDialog(getResources().getString(StringRes.please_wait),this);

            String serverConnectionString = PrefsUtils.getString2("pref_api_root_url", getResources().getString(StringRes.ROOT_URL),this);
            serverConnectionString += String.format(getResources().getString(StringRes.url_question_details), testPropertyId);

            ApiManager.getInstance(this).getClient().request(serverConnectionString, ApiEndpoint.USER_TESTOMANIA_QUESTION_DETAILS, new JobListener()
            {

                @Override
                public void onJobFailed(Job _job) {
                    AppUtils.dismissProgressDialog();
                    if (_job != null)
                        if (_job.getMessage() != null && !_job.getMessage().equals(""))
                            AppUtils.showToast(BestOfLuckActivity.this, _job.getMessage(), Toast.LENGTH_SHORT, Gravity.CENTER);

                }

                // Parsing is moved off the main thread. The job's message holds the response text
                // passed to the parser.
                @Override
                public void onJobFinished(Job _job) {

                    QuestionDetailsTask task = new QuestionDetailsTask(ApiEndpoint.USER_TESTOMANIA_QUESTION_DETAILS);
                    task.execute(_job);
                }
            });


        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Installed before the layout is set, so crashes during setup also reach CrashHandler when
        // the flag is on.
        if (getResources().getBoolean(BoolRes.crash_handler_enabled))
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        setContentView(LayoutRes.activity_best_of_luck);
        initViews();
        setupStatusBar();
        setLabels();
        bindClickListener();
        styleFooter();
        // Must follow initViews, since it uses the adapter and level container set up there.
        loadTestDetails();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on every resume, including the one right after onCreate, so the track is rebuilt
        // and rescrolled each time the screen returns.
        loadTestDetails();
    }


    /**
     * Inner, non-static task so its callbacks can read the activity's chapters, time, marks and
     * property id. The endpoint given at construction picks the switch branch in both
     * doInBackground and onPostExecute; for any other endpoint the result is null and
     * onPostExecute does nothing.
     */
    public class QuestionDetailsTask extends AsyncTask<Job, Void, Object>
    {
        ApiEndpoint questionType;

        public QuestionDetailsTask(ApiEndpoint questionType) {
            this.questionType = questionType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Job... jobs) {
            Object result = null;
            switch (this.questionType) {
                case USER_TESTOMANIA_QUESTION_DETAILS:
                    ArrayList<QuestionDetail> testomaniaData = null;
                    Log.d("SAN", jobs[0].getMessage());
                    // The parser's return value, null or a list, becomes the result handed to
                    // onPostExecute on the main thread.
                    testomaniaData = new ResponseParser().parseQuestions(jobs[0].getMessage(), BestOfLuckActivity.this);
                    result = testomaniaData;
                    break;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Object result)
        {
            switch (this.questionType) {
                case USER_TESTOMANIA_QUESTION_DETAILS:
                    AppUtils.dismissProgressDialog();
                    ArrayList<QuestionDetail> testomaniaData = (ArrayList<QuestionDetail>) result;

                    // A null or empty parse result leads to the error toast instead of the test
                    // screen.
                    if (testomaniaData != null && testomaniaData.size() > 0)
                    {
                        String testName = "";

                        ArrayList<Chapter> alChapters = BestOfLuckActivity.this.selectedChapters;

                        // Display names are joined with commas and the trailing comma cut:
                        // "Algebra" and "Geometry" give "Algebra,Geometry," then
                        // "Algebra,Geometry". With no chapters the name is Testomania.
                        if (alChapters != null && alChapters.size() > 0) {
                            for (Chapter data : alChapters) {
                                testName = testName + data.getChapterDisplayName() + ",";
                            }
                            testName = testName.substring(0, testName.lastIndexOf(","));
                        } else
                            testName = "Testomania";

                        ExamSession.getInstance().setQuestions(testomaniaData);
                        // The test screen runs its Testomania branch by this preference.
                        PrefsUtils.putString2("pref_key_test_type", TestType.TESTOMANIA.toString(), BestOfLuckActivity.this);




                        Intent intent = new Intent(BestOfLuckActivity.this, TestDisplayActivity.class);
                        // Integer division by 60: a TestTotalTime of 5400 gives 90, and any value
                        // under 60 gives 0.
                        intent.putExtra("Duration", totalTime / 60);
                        intent.putExtra("testDisplayName", testName);
                        intent.putExtra("TotalMarks", String.valueOf(totalMarks));
                        intent.putExtra("testomaniaPropertyId", testPropertyId);
                        startActivity(intent);

                    }

                    else
                        AppUtils.showToast(BestOfLuckActivity.this, "Unable to get question details. Please try again.", Toast.LENGTH_SHORT, Gravity.CENTER);

                    // Runs on both branches, so this screen closes whether the test opened or the
                    // error toast was shown.
                    BestOfLuckActivity.this.finish();

                    break;
            }
        }
    }

}
