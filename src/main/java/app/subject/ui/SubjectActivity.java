/*
 * A screen with one tab per subject, each backed by a ChapterFragment. onCreate styles the window
 * and views, then SubjectLoadTask reads the subject list in the background and picks the tab whose
 * code matches the stored preference. Its onPostExecute then builds the pager and tabs and calls
 * setupSubjectTabs. Every subject selection saves the subject's code and name to preferences and
 * starts a ChapterLoadTask, cancelling any running one first. The finished chapter list goes to
 * the fragment of the tab selected at that moment. mTask is the only handle to the chapter load,
 * and onDestroy cancels it too.
 */
package app.subject.ui;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import data.AppRepository;
import callback.ActionListener;
import app.model.Chapter;
import app.model.Subject;
import app.parse.CrashHandler;
import com.quanenia.mtroboassessment.R;
import app.ui.AppUtils;
import app.ui.PrefsUtils;

public class SubjectActivity extends AppCompatActivity implements View.OnClickListener {

    private ArrayList<Subject> mSubjectsList;
    private ViewPager mViewPager;
    private TabLayout mTabLayoutSubject;
    /**
     * Index into both mSubjectsList and the tabs. It is written on the background thread by
     * SubjectLoadTask and on the main thread when a subject is selected.
     */
    private int mSelectedSubjectTabPosition;
    private TextView mTvTitle;
    private TextView mTvBack;

    private void initViews() {
        mTvTitle = (TextView) findViewById(R.id.tv_frm_tp_titlename);
        mTvBack = (TextView) findViewById(R.id.tv_hscm_back);
        AppUtils.setupTextView(this, mTvBack, "~", -1, 0, -1.0f);
        mTabLayoutSubject = (TabLayout) findViewById(R.id.tl_hscl_subject);
        mViewPager = (ViewPager) findViewById(R.id.vp_hscl_subject);

        AppUtils.setPressableBackground(this, mTvBack, 0, R.color.app_orange_color, R.color.app_orange_color_pressed,
                R.color.app_white_color, R.color.app_white_color);

        // Non-mobile layouts get rounded backgrounds: the title bar has its first four radii set
        // to 8 and the pager its last four, so the two pieces join as one rounded panel. The color
        // -1 is 0xFFFFFFFF, which is opaque white.
        if (!AppUtils.isMobileUserAgent(this)) {
            LinearLayout llApModeTitleBar = (LinearLayout) findViewById(R.id.ll_as_rootview);
            Drawable drawable = AppUtils.createRoundedDrawable(getResources().getColor(R.color.app_orange_color),
                    new float[]{8.0f, 8.0f, 8.0f, 8.0f,
                            0, 0, 0, 0}, 0, 0);
            llApModeTitleBar.setBackground(drawable);
            Drawable drawable1 = AppUtils.createRoundedDrawable(-1,
                    new float[]{0, 0, 0, 0, 8.0f, 8.0f, 8.0f, 8.0f}, 0, 0);
            mViewPager.setBackground(drawable1);
        }
    }

    private void applyWindowStyle() {
        Window window = getWindow();
        // The status bar color set below only takes effect when translucent status is cleared and
        // the window draws the system bar backgrounds.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(AppUtils.isMobileUserAgent(SubjectActivity.this) ? getResources().getColor(R.color.app_black_color)
                : getResources().getColor(R.color.app_white_color));

        if (!AppUtils.isMobileUserAgent(this)) {
            // Non-mobile devices are locked to landscape but may flip between its two orientations
            // by sensor.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    private void loadSubjects() {
        SubjectLoadTask loadTask = new SubjectLoadTask();
        loadTask.execute();
    }

    private void setupSubjectTabs() {

        // With no subjects there are no tabs, so neither the first chapter load nor the tab
        // listener is set up.
        if (mTabLayoutSubject != null && mTabLayoutSubject.getTabCount() > 0) {

            // Stays within range: the position is either a matching index below the subject count
            // or 0, and the tab count equals the subject count.
            TabLayout.Tab tab = mTabLayoutSubject.getTabAt(mSelectedSubjectTabPosition);
            tab.select();

            ViewGroup mTabStrip = (ViewGroup) mTabLayoutSubject.getChildAt(0);

            if (mTabStrip != null) {
                AppUtils.styleTextViews(this, mTabStrip, true, mSelectedSubjectTabPosition);
            }

            String subjectDisplayName = tab.getText().toString();
            // Each tab's tag holds its subject code, set in SubjectLoadTask.onPostExecute before
            // this method runs.
            String subjectCode = tab.getTag().toString();

            // Saved so that the next SubjectLoadTask reopens this screen on the same subject.
            PrefsUtils.putString2("pref_key_course_structure_subject_code", subjectCode, this);
            PrefsUtils.putString2("pref_key_course_structure_subject_display_name", subjectDisplayName, this);

            // A cancelled AsyncTask never calls onPostExecute, so the progress dialog is closed
            // here, and a stale result cannot reach the fragment.
            if (mTask != null) {
                if (mTask.getStatus() == AsyncTask.Status.RUNNING) {
                    mTask.cancel(true);
                    AppUtils.dismissProgressDialog();
                }
                mTask = null;
            }
            mTask = new ChapterLoadTask(subjectCode);
            mTask.execute();

            // Once onTabReselected fires for tab 0, this listener replaces itself with one where only
            // onTabSelected reacts. From then on onTabUnselected no longer offers the discard dialog.
            mTabLayoutSubject.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    if (tab.getPosition() == 0) {
                        onSubjectSelected(tab);
                        mTabLayoutSubject.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                            @Override
                            public void onTabReselected(TabLayout.Tab tab) {

                            }

                            @Override
                            public void onTabUnselected(TabLayout.Tab tab) {

                            }

                            @Override
                            public void onTabSelected(TabLayout.Tab tab) {
                                onSubjectSelected(tab);
                            }
                        });

                    }
                }

                @Override
                public void onTabUnselected(final TabLayout.Tab tab) {
                    // Looks up the fragment of the tab being left. If it has checked chapters, a
                    // two-button dialog asks what to do with them: confirm clears that fragment's
                    // selection, and cancel selects the left tab again.
                    if (((ChapterFragment) ((SubjectPagerAdapter) mViewPager.getAdapter()).getItem(tab.getPosition())).chapterAdapter.selectedItems.size() > 0) {
                        AppUtils.showTwoButtonDialog(SubjectActivity.this, SubjectActivity.this, "",
                                getString(R.string.message_select_subject), getResources().getString(R.string.label_continue_text),
                                getResources().getString(R.string.label_checkbox_discard), new ActionListener() {
                                    @Override
                                    public void onConfirm(Object object) {
                                        //Proceed
                                        ((ChapterFragment) ((SubjectPagerAdapter) mViewPager.getAdapter()).getItem(tab.getPosition())).chapterAdapter.resetSelection();
                                    }

                                    @Override
                                    public void onCancel(Object object) {
                                        //Dont proceed
                                        tab.select();
                                    }
                                }
                        );
                    }
                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    onSubjectSelected(tab);
                }

                // Tabs without a tag are ignored. Otherwise this repeats the first-load steps from
                // setupSubjectTabs for the chosen tab.
                private void onSubjectSelected(TabLayout.Tab tab) {
                    if (tab.getTag() != null) {
                        mSelectedSubjectTabPosition = tab.getPosition();

                        ViewGroup mTabStrip = (ViewGroup) mTabLayoutSubject.getChildAt(0);

                        if (mTabStrip != null) {
                            AppUtils.styleTextViews(SubjectActivity.this, mTabStrip, true, mSelectedSubjectTabPosition);
                        }

                        String subjectDisplayName = tab.getText().toString();
                        String subjectCode = tab.getTag().toString();

                        PrefsUtils.putString2("pref_key_course_structure_subject_code", subjectCode, SubjectActivity.this);
                        PrefsUtils.putString2("pref_key_course_structure_subject_display_name", subjectDisplayName, SubjectActivity.this);

                        if (mTask != null) {
                            if (mTask.getStatus() == AsyncTask.Status.RUNNING) {
                                mTask.cancel(true);
                                AppUtils.dismissProgressDialog();
                            }
                            mTask = null;
                        }
                        mTask = new ChapterLoadTask(subjectCode);
                        mTask.execute();
                    }
                }
            });
        }
    }

    private class SubjectLoadTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Integer doInBackground(Void... params) {

            String mSubjectsJson = PrefsUtils.getString2("pref_uservo_productvo_subjectList", "", SubjectActivity.this);
            // Runs on the worker thread. mSubjectsList is set here and read in onPostExecute on
            // the main thread.
            mSubjectsList = AppRepository.getInstance(SubjectActivity.this).openDatabase(AppUtils.getProductDbName(SubjectActivity.this), false).
                    getSubjects(mSubjectsJson, AppUtils.getUserCode(SubjectActivity.this), false);

            String mSubjectCode = PrefsUtils.getString2("pref_key_course_structure_subject_code", "", SubjectActivity.this);

            // Example: if the stored code matches the third subject, the position becomes 2. With
            // no match the field keeps its current value and the task returns 0.
            for (int i = 0; i < mSubjectsList.size(); i++) {
                if (mSubjectCode.equals(mSubjectsList.get(i).getSubjectCode())) {
                    mSelectedSubjectTabPosition = i;
                    return i;
                }
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer active) {
            SubjectPagerAdapter subjectPagerAdapter = new SubjectPagerAdapter(getSupportFragmentManager());

            for (int i = 0; i < mSubjectsList.size(); i++) {
                String title = mSubjectsList.get(i).getSubjectName();
                // Underscores become spaces for the tab title; for example, Social_Science is
                // shown as Social Science.
                if (mSubjectsList.get(i).getSubjectName().contains("_")) {
                    title = mSubjectsList.get(i).getSubjectName().replace("_", " ");
                }
                subjectPagerAdapter.addFragment(new ChapterFragment(), title);
            }
            mViewPager.setAdapter(subjectPagerAdapter);
            // setupWithViewPager rebuilds the tabs from the adapter's page titles, so the tags can
            // only be set after this call.
            mTabLayoutSubject.setupWithViewPager(mViewPager);

            for (int i = 0; i < mSubjectsList.size(); i++) {
                mTabLayoutSubject.getTabAt(i).setTag(mSubjectsList.get(i).getSubjectCode());
            }
            ViewGroup mTabStrip = (ViewGroup) mTabLayoutSubject.getChildAt(0);

            if (mTabStrip != null) {
                AppUtils.styleTextViews(SubjectActivity.this, mTabStrip, false, 0);
            }
            // Must come after the tags are set, because setupSubjectTabs reads each tab's tag as
            // the subject code.
            setupSubjectTabs();
        }
    }

    private void bindListeners() {
        mTvBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mTvBack) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The crash handler is installed only when this resource flag is true.
        if (getResources().getBoolean(R.bool.b_android_default_permission_enabled)) {
            // to catch the application crash exception
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(SubjectActivity.this));
        }
        setContentView(R.layout.layout_activity_subject_listing_tab);
        applyWindowStyle();
        initViews();
        bindListeners();

        // Started last, because the task's onPostExecute uses the pager and tab views found in
        // initViews.
        loadSubjects();
    }

    @Override
    protected void onDestroy() {
        // Cancels any running chapter load so it does not deliver to a destroyed screen, and
        // closes its progress dialog.
        if (mTask != null) {
            if (mTask.getStatus() == AsyncTask.Status.RUNNING) {
                mTask.cancel(true);
                AppUtils.dismissProgressDialog();
            }
            mTask = null;
        }
        super.onDestroy();
    }

    /**
     * Keeps two parallel lists in which position i holds the fragment and title of subject i.
     */
    class SubjectPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public SubjectPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            // Example: the title Social_Science is stored as Social Science.
            if (title.contains("_")) {
                title = title.replace("_", " ");
            }
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After recreation the FragmentManager may hand back a restored fragment instead of
            // the one in the list. Storing it keeps getItem returning the fragment on screen,
            // which onTabUnselected and ChapterLoadTask rely on.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mFragmentList.set(position, fragment);
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
    }

    /**
     * The single in-flight chapter load. Each new selection and onDestroy cancel it when it is
     * running.
     */
    private ChapterLoadTask mTask;

    private class ChapterLoadTask extends AsyncTask<Void, Void, ArrayList<Chapter>> {

        String subjectCode;

        public ChapterLoadTask(String subjectCode) {
            this.subjectCode = subjectCode;
        }

        @Override
        protected ArrayList<Chapter> doInBackground(Void... params) {
            // Runs off the main thread. subjectCode is fixed when the task is constructed.
            return AppRepository.getInstance(SubjectActivity.this).openDatabase(AppUtils.getProductDbName(SubjectActivity.this), false).
                    getChaptersWithActivation(AppUtils.getUserCode(SubjectActivity.this), subjectCode);
        }

        @Override
        protected void onPostExecute(ArrayList<Chapter> result) {
            super.onPostExecute(result);
            AppUtils.dismissProgressDialog();
            // The result goes to the fragment of the tab selected when the load finishes, which is
            // not necessarily the tab that started it.
            if (((SubjectPagerAdapter) (mViewPager.getAdapter())).getItem(mTabLayoutSubject.getSelectedTabPosition()) instanceof ChapterFragment) {
                ((ChapterFragment) ((SubjectPagerAdapter) (mViewPager.getAdapter())).getItem(mTabLayoutSubject.getSelectedTabPosition())).showChapters(result);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is closed in onPostExecute, or by whichever code cancels a running task.
            AppUtils.showProgressDialog(getResources().getString(R.string.message_please_wait_during_chapter_loading), SubjectActivity.this);
        }
    }
}
