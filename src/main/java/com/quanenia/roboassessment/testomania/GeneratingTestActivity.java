/*
 * Sends the selected chapters to the server to create a Testomania test while a progress screen
 * shows, then hands the server's reply to BestOfLuckActivity. onCreate sets up the views and
 * status bar and at once calls requestTestGeneration, which builds the request URL from stored
 * preferences and the SelectedChapterList extra. On success the same chapter list and the raw
 * response text are forwarded as extras for BestOfLuckActivity to parse; on failure the progress
 * bar is hidden and the screen closes.
 */
package com.quanenia.roboassessment.testomania;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.api.Job;
import app.api.JobListener;

import app.parse.CrashHandler;
import app.parse.ResponseParser;

import java.util.ArrayList;

import app.model.Chapter;

import data.ApiManager;

import res.BoolRes;
import res.ColorRes;
import res.IdRes;
import res.LayoutRes;
import res.AppDrawables;
import res.StringRes;

import app.ui.ApiEndpoint;
import app.ui.AppUtils;
import app.ui.PrefsUtils;

public class GeneratingTestActivity extends Activity
{
    TextView titleView,messageView;
    ProgressBar progressBar;
    ResponseParser parser;


    private void applyTitleStyle()
    {
       AppUtils.setupTextView(this, titleView, "\u013d", Color.parseColor("#1caa7f"), 0, -1);
    }

    private void initViews()
    {
        parser = new ResponseParser();
        titleView = (TextView) findViewById(IdRes.generating_icon_text);
        messageView = (TextView) findViewById(IdRes.generating_message_text);
        progressBar = (ProgressBar) findViewById(IdRes.generating_progress);
        // Mobile user agents get the app's progress drawable for both indeterminate and
        // determinate modes; others instead get a card background rounded on all corners.
        if(AppUtils.isMobileUserAgent(this))
        {
            progressBar.setIndeterminateDrawable(getResources().getDrawable(AppDrawables.progress_drawable,null));
            progressBar.setProgressDrawable(getResources().getDrawable(AppDrawables.progress_drawable,null));
        }

        if (!AppUtils.isMobileUserAgent(this)) {
            ((LinearLayout) findViewById(IdRes.generating_card)).setBackground(AppUtils.createRoundedDrawable(getResources().getColor(ColorRes.card_background), new float[]{8.0F, 8.0F, 8.0F, 8.0F, 8.0F, 8.0F, 8.0F, 8.0F}, 0, 0));
        }



    }

    private void setLoadingMessage()
    {
        AppUtils.applyTypeface(this, messageView, this.getString(StringRes.font_name));
    }

    private void setupStatusBar() {
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (AppUtils.isMobileUserAgent(this)) {
            window.setStatusBarColor(getResources().getColor(ColorRes.status_bar_generating));
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            window.setStatusBarColor(getResources().getColor(ColorRes.theme_dark));
        }
    }

    /**
     * Subject and device codes come from preferences and default to empty strings, so a missing
     * one is sent empty.
     */
    private void requestTestGeneration()
    {
        String subjectCode = PrefsUtils.getString2("pref_key_course_structure_subject_code", "",this);
        ArrayList<Chapter> selectedChapters = (ArrayList<Chapter>) getIntent().getExtras().get("SelectedChapterList");
        String strChapterCodeList = "";
        // Codes are joined with a comma after all but the last: codes 11, 12 and 13 give
        // "11,12,13"; an empty list gives an empty string.
        for(int i=0; i<selectedChapters.size(); i++)
            strChapterCodeList = strChapterCodeList + ((i==selectedChapters.size()-1)?selectedChapters.get(i).getChapterCode():selectedChapters.get(i).getChapterCode()+",");

        String deviceCode = PrefsUtils.getString2("pref_key_device_code", "",this);
        String serverConnectionString = PrefsUtils.getString2("pref_api_root_url", getResources().getString(StringRes.ROOT_URL),this);
        // The path is formatted with the user code, subject code, chapter list and device code in
        // that order, then appended to the stored API root or ROOT_URL.
        serverConnectionString += String.format(getResources().getString(StringRes.url_add_chapter),AppUtils.getUserCode(this),subjectCode,strChapterCodeList,deviceCode);


        ApiManager.getInstance(this).getClient().request(serverConnectionString, ApiEndpoint.USER_TESTOMANIA_ADD_CHAPTER, new JobListener()
        {

            @Override
            public void onJobFailed(Job _job)
            {
                progressBar.setVisibility(View.GONE);
                if (_job != null)
                    if (_job.getMessage() != null && !_job.getMessage().equals(""))
                        AppUtils.showToast(GeneratingTestActivity.this, _job.getMessage(), Toast.LENGTH_SHORT, Gravity.CENTER);
                // Closing on failure returns the user to the previous screen; nothing is retried.
                GeneratingTestActivity.this.finish();

            }

            @Override
            public void onJobFinished(Job _job)
            {

                // The response body is passed on as text, not parsed here; BestOfLuckActivity
                // reads StudentTestomaniaStatus and STP from it.
                String strTestDetails = _job.getMessage();

                Intent intent = new Intent(GeneratingTestActivity.this, BestOfLuckActivity.class);
                // The chapter list is taken again from this screen's extras so BestOfLuckActivity
                // can show it and name the test.
                intent.putExtra("SelectedChapterList", (ArrayList<Chapter>) GeneratingTestActivity.this.getIntent().getExtras().get("SelectedChapterList"));
                intent.putExtra("strTestDetails", strTestDetails);
                GeneratingTestActivity.this.startActivity(intent);
                // Finishing removes this progress screen from the back stack, so going back from
                // the next screen does not land on it.
                GeneratingTestActivity.this.finish();

            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getResources().getBoolean(BoolRes.crash_handler_enabled))
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        setContentView(LayoutRes.activity_generating_test);
        initViews();
        setupStatusBar();
        setLoadingMessage();
        applyTitleStyle();
        // The request starts as soon as the views are ready; initViews must precede it because the
        // failure callback hides progressBar.
        requestTestGeneration();

    }


}
