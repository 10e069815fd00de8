/*
 * Runs an OMR-style answer sheet for a test inside a drawer, keeping question state in the shared
 * ExamSession singleton. onActivityCreated loads sections and, for a test, the questions on a
 * background task, then fills the section strip and question list and sets the progress bar and
 * submit label from the answered count. Each onAnswerChanged call, and onStop, starts a
 * SaveAnswersTask that turns every answer into a userSelectedOption string, adds the elapsed
 * seconds to one question and stores that question through the repository. Submitting marks the
 * test finished locally, then sends each unsynced attempt to the server and finishes the activity
 * after a dialog. The host context must implement TestListener, and setupDrawer must run while the
 * fragment is attached, because it reads views through getActivity().
 */
package com.quanenia.roboassessment.dynamicTest.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nshmura.snappysmoothscroller.LinearLayoutScrollVectorDetector;
import com.nshmura.snappysmoothscroller.SnapType;
import com.nshmura.snappysmoothscroller.SnappySmoothScroller;
import com.turingtechnologies.materialscrollbar.DragScrollBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.adapter.QuestionAdapter;
import app.adapter.TopicAdapter;
import app.api.Job;
import app.api.JobListener;
import app.model.QuestionAnswer;
import app.model.QuestionDetail;
import app.model.StudentTestAttempt;
import app.model.TestDetail;
import app.response.DynamicTestResponse;
import app.ui.ApiEndpoint;
import app.ui.AppUtils;
import app.ui.PrefsUtils;
import app.ui.QuestionType;

import session.ExamSession;

import data.ApiManager;
import data.ProductRepository;

import lorritra.helpscreen.HelpScreenView;

import res.IdRes;
import res.LayoutRes;
import res.StringRes;
import res.StyleRes;

import callback.ClickListener;

import app.listener.AnswerListener;
import listener.TopicClickListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives callbacks from the section adapter (topic taps), the question adapter (answer changes),
 * the help screen (step advance, retry, loading), the submit button and one-button dialogs, so
 * most of its methods are entry points called by other objects.
 */
public class DynamicTestOMRFragement extends Fragment implements TopicClickListener, AnswerListener, HelpScreenView, View.OnClickListener, ClickListener {
    /**
     * Wall-clock millisecond mark from which time on the current question is measured;
     * SaveAnswersTask adds the seconds since this mark to a question, then resets it, as do
     * setExpanded, onRetry and resetStartTime.
     */
    long startTime;
    /**
     * One-based number of the help step now shown; it is compared with the HELP_ step numbers that
     * setupHelpSteps assigns.
     */
    int helpStep = 1;
    /**
     * The step numbers are set in setupHelpSteps; HELP_SECTIONS is assigned only when the section
     * strip is visible, and on a fresh instance it stays 0, which never equals helpStep because
     * helpStep starts at 1.
     */
    private int HELP_OPTIONS;
    private int HELP_SUBMIT;
    private int HELP_SECTIONS;
    View optionsView;
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;
    private ActionBarDrawerToggle mDrawerToggle;
    private QuestionAdapter mOMRAdapter;
    private RecyclerView mOMRList;
    DragScrollBar scrollBar;
    protected TopicAdapter topicAdapter;
    RecyclerView topicList;
    Button submitButton;
    ProgressBar progressBar;
    /**
     * Set when the user confirms submission so onStop stops saving answers afterwards.
     */
    boolean isSubmitted = false;
    private TestListener mListener;
    private boolean mIsShowOMR;
    /**
     * The most recently started save task; onAnswerChanged cancels it under some conditions and
     * always replaces it.
     */
    SaveAnswersTask saveAnswersTask;
    LinearLayoutManager topicLayoutManager;
    private boolean isTest;
    /**
     * The fields from here down are copied in by setupDrawer and read later by loading, saving and
     * submission code.
     */
    int testPaperId;
    String deviceUniqueId;
    String onlinePaperId;
    int attemptNumber;
    String testId;
    /**
     * Seconds already spent before this session; submission adds it to the host's elapsed time.
     */
    int timeBase;
    /**
     * May arrive as null; submitTest then fills it with the session's question count.
     */
    String  totalQuestions;
    int duration;
    String extraInfo;

    /**
     * Called from onCreateView before setupClickListeners, which needs submitButton to be found
     * here. The question list gets only a layout manager here; its adapter is attached after
     * questions load.
     */
    private void initViews(View view) {
        mOMRList = view.findViewById(IdRes.omr_list);
        scrollBar = view.findViewById(IdRes.drag_scroll_bar);
        com.turingtechnologies.materialscrollbar.b_2.d(mOMRList);

        topicList = view.findViewById(IdRes.section_list);
        topicAdapter = new TopicAdapter(getActivity(), this, true);
        // Sections are shown as a horizontal strip; onTopicSelected highlights the tapped entry
        // and jumps the question list.
        topicLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        topicList.setLayoutManager(topicLayoutManager);
        topicList.setAdapter(topicAdapter);
        submitButton = view.findViewById(IdRes.btn_submit_test);
        progressBar = view.findViewById(IdRes.progress_bar);
        // Placeholder value until the loading task in onActivityCreated sets the real percentage.
        progressBar.setProgress(20);
        optionsView = view.findViewById(IdRes.options_container);
        // Overrides smoothScrollToPosition so smooth scrolls end with the target row snapped to
        // the top (SnapType.START); the plain scrollToPosition calls used elsewhere jump directly
        // and do not go through this.
        LinearLayoutManager omrLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                startSmoothScroll(new SnappySmoothScroller.Builder().setPosition(position).setSnapType(SnapType.START).setScrollVectorDetector(new LinearLayoutScrollVectorDetector(this)).build(recyclerView.getContext()));
            }
        };
        mOMRList.setLayoutManager(omrLayoutManager);
    }

    /**
     * Picks the target view, title and text for the current helpStep and hands them to
     * AppUtils.showHelpScreen with this fragment as callback, so the help screen drives
     * setExpanded or onRetry to move on. If helpStep matches no step, view stays null and the
     * texts stay empty.
     */
    private void showHelp() {
        boolean isFirstTime = PrefsUtils.getBoolean2("pref_key_is_help_show_omr", true, getActivity());
        View view = null;
        String header = "";
        String desc = "";
        boolean isExpanded = false;
        // Skipping is offered on every step while the first-time flag is set, except the last
        // step, which forces it off.
        boolean isSkip = isFirstTime;
        int arrowGravity = 0;
        String button = getResources().getString(StringRes.help_next);
        if (helpStep == HELP_SECTIONS) {
            view = topicList;
            header = getResources().getString(StringRes.help_sections_title);
            desc = getResources().getString(StringRes.help_sections_desc);
            arrowGravity = 1;
        } else if (helpStep == HELP_OPTIONS) {
            view = optionsView;
            header = getResources().getString(StringRes.help_options_title);
            desc = getResources().getString(StringRes.help_options_desc);
            arrowGravity = 1;
        } else if (helpStep == HELP_SUBMIT) {
            view = submitButton;
            header = getResources().getString(StringRes.help_submit_title);
            desc = getResources().getString(StringRes.help_submit_desc);
            // The last step swaps the button label to the finish text and passes isExpanded as
            // true.
            button = getResources().getString(StringRes.help_finish);
            isExpanded = true;
            isSkip = false;
            arrowGravity = 1;

        }

        // This flag is written to true by setExpanded(true), so it is set after the user has once
        // expanded a help step.
        boolean isOMRLaunch = PrefsUtils.getBoolean2("pref_key_is_help_skip_show_omr", false, getActivity());
        AppUtils.showHelpScreen(getActivity(), view, header, button, desc, isExpanded, isSkip, arrowGravity, this, isOMRLaunch);

    }

    /**
     * Numbers the walkthrough by whether the section strip is visible, for example sections 1,
     * options 2, submit 3 when it is, and options 1, submit 2 when it is not. It also resets
     * helpStep to 1, so it must run before showHelp.
     */
    private void setupHelpSteps() {
        helpStep = 1;
        if (topicList.getVisibility() == View.VISIBLE) {
            HELP_SECTIONS = 1;
            HELP_OPTIONS = 2;
            HELP_SUBMIT = 3;
        } else {


            HELP_OPTIONS = 1;
            HELP_SUBMIT = 2;
        }
    }

    private void setupClickListeners() {
        submitButton.setOnClickListener(this);
    }


    private void submitAnswers() {
        // Loads the locally stored attempts for this paper that have not yet been synced; an empty
        // list only dismisses the progress dialog.
        final ArrayList<TestDetail> testList = ProductRepository.getInstance(getActivity()).getRepository(getResources().getString(StringRes.repository_name)).getUnsyncedIndividualTests(testPaperId);
        if (testList.size() > 0) {
            if (AppUtils.isNetworkConnected(getActivity())) {
                // Every request is started inside this loop without waiting for earlier responses;
                // finalI records each request's index so its callback can tell whether it belongs
                // to the last one.
                for (int i = 0; i < testList.size(); i++) {
                    testList.get(i).getIndividualVO().setTestSubmitted(true);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    // The completion date is stamped as minutes precision, for example "2024-01-05
                    // 14:30" in the yyyy-MM-dd HH:mm pattern.
                    testList.get(i).getIndividualVO().setCompletedDate(sdf.format(new Date()));
                    final int finalI = i;
                    ApiManager.getInstance(getActivity()).getApi().sendOmrDynamicTestDetails(testList.get(i).getIndividualVO(), testList.get(i).getQuestionList(), ApiEndpoint.USER_SEND_OMR_DYNAMIC_TEST_DETAILS, new JobListener() {
                        @Override
                        public void onJobFailed(Job job) {
                            // The job's message, when present, replaces the default error text shown
                            // in this dialog.
                            AppUtils.dismissProgressDialog();
                            String msg = getResources().getString(StringRes.submit_error_message);
                            if (job != null)
                                if (job.getMessage() != null)
                                    msg = job.getMessage();
                            // Both outcomes end the same way: confirming marks the test done,
                            // closes the drawer if it is open and finishes the host activity.
                            AppUtils.showOneButtonDialog(getActivity(), getActivity(), getResources().getString(StringRes.result_title), msg, new ClickListener() {
                                @Override
                                public void onConfirm(Object action) {

                                    PrefsUtils.putBoolean2("pref_key_test_done", true, getActivity());
                                    if (mDrawerLayout.isDrawerOpen(5))
                                        mDrawerLayout.closeDrawer(5);


                                    getActivity().finish();
                                }
                            });
                        }

                        @Override
                        public void onJobFinished(Job job) {
                            // The job is cast to DynamicTestResponse, so the API must deliver that
                            // type here; its message is read as JSON text.
                            DynamicTestResponse dynamicTestResponse = (DynamicTestResponse) job;
                            StudentTestAttempt studentTestAttempt = dynamicTestResponse.getDynamicTestIndividualVo();
                            try {
                                JSONObject jsonObject = new JSONObject(dynamicTestResponse.getMessage());
                                // Only a response whose JSON holds a non-null "Success" entry
                                // marks the attempt synced, and a submitted attempt also gets
                                // status "submitted" by its online assignment id. A JSONException
                                // is only printed, and the code still goes on to the last-index
                                // check.
                                if (!jsonObject.isNull("Success")) {
                                    ProductRepository.getInstance(getActivity()).getRepository(getResources().getString(StringRes.repository_name)).markIndividualTestSynced(studentTestAttempt);
                                    if (studentTestAttempt.isTestSubmitted())
                                        ProductRepository.getInstance(getActivity()).getRepository(getResources().getString(StringRes.repository_name)).updateTestStatus("submitted", studentTestAttempt.getOnlineStudentAssignmentID());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Only the callback for the last loop index dismisses the progress
                            // dialog and shows the success dialog, whatever order the responses
                            // arrive in.
                            if (finalI == testList.size() - 1) {
                                AppUtils.dismissProgressDialog();

                                AppUtils.showOneButtonDialog(getActivity(), getActivity(), getResources().getString(StringRes.result_title), getResources().getString(StringRes.submit_success_message), new ClickListener() {
                                    @Override
                                    public void onConfirm(Object action) {

                                        PrefsUtils.putBoolean2("pref_key_test_done", true, getActivity());
                                        if (mDrawerLayout.isDrawerOpen(5))
                                            mDrawerLayout.closeDrawer(5);
                                        getActivity().finish();
                                    }
                                });
                            }
                        }
                    });


                }
            } else {
                // Passes submitButton as the action and this fragment as listener, so confirming
                // goes to onConfirm, which marks the test done and finishes the activity.
                AppUtils.showOneButtonDialog(submitButton, getActivity(), "Internet", "It seems you not connected to internet. Please connect to internet and logout and login again to auto-sync your test details.", this);
            }
        } else {
            AppUtils.dismissProgressDialog();
        }
    }

    /**
     * Copies one question's state from ExamSession into a QuestionAnswer and writes it through
     * updateQuestionAnswer under onlinePaperId. It runs on the SaveAnswersTask background thread
     * after that task has rebuilt userSelectedOption, so the stored string is the freshly
     * serialised one.
     */
    private void saveAnswer(int position) {
        QuestionAnswer questionAnswerVo = new QuestionAnswer();
        String answer = "";
        // True/false answers are normalised: "1" stays "1", any other non-empty value becomes "0",
        // for example "2" becomes "0", and null or empty becomes "".
        if (ExamSession.getInstance().getQuestions().get(position).getQuestionType().equals(QuestionType.BOOLEANCHOICE.toString())) {
            answer = ExamSession.getInstance().getQuestions().get(position).getUserSelectedOption();
            if (!TextUtils.isEmpty(answer))
                answer = answer.equals("1") ? "1" : "0";
            else
                answer = "";
        } else {
            answer = ExamSession.getInstance().getQuestions().get(position).getUserSelectedOption();
        }
        questionAnswerVo.setStudentAnswer(answer);
        questionAnswerVo.setAnswerSelected(ExamSession.getInstance().getQuestions().get(position).getUserAnswerOptionOrder());
        questionAnswerVo.setQuestionSkipped(ExamSession.getInstance().getQuestions().get(position).isSkip());
        questionAnswerVo.setQuestionSubmitted(ExamSession.getInstance().getQuestions().get(position).isSubmit());
        questionAnswerVo.setTimeSpent(ExamSession.getInstance().getQuestions().get(position).getQuestionDuration());
        // rightAns is parsed as the question's marks; Float.parseFloat throws for null or
        // non-numeric text, which would end the background task.
        questionAnswerVo.setQuestionMarks(Float.parseFloat(ExamSession.getInstance().getQuestions().get(position).getRightAns()));
        questionAnswerVo.setMarkforReview(ExamSession.getInstance().getQuestions().get(position).isMarkForReview());
        questionAnswerVo.setDeviceUniqueID(deviceUniqueId);
        questionAnswerVo.setOnlineStudentAssignmentPaperID(onlinePaperId);
        questionAnswerVo.setPaperQuestionId(ExamSession.getInstance().getQuestions().get(position).getPaperQuestionId());
        questionAnswerVo.setQuestionId(ExamSession.getInstance().getQuestions().get(position).getQuestionId());
        ProductRepository.getInstance(getActivity()).getRepository(getResources().getString(StringRes.repository_name)).updateQuestionAnswer(questionAnswerVo, onlinePaperId, true);
    }

    @Override
    public void onTopicSelected(final Object vo, final int position) {
        // Highlights the tapped section at once; the list jump is delayed by 200 ms on the main
        // thread.
        topicAdapter.setSelectedIndex(position);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                Log.d("SAN", "vo.getQuestionNo()-->" + ((QuestionDetail) vo).getQuestionNo());
                // Question numbers are one-based and list positions zero-based, so question 5
                // lands on position 4. The vo must be a QuestionDetail or the cast throws.
                mOMRList.scrollToPosition(((QuestionDetail) vo).getQuestionNo() - 1);
            }
        }, 200);
    }

    /**
     * Called by the help screen when a step is closed. After the optional flag updates, helpStep
     * is bumped and either the next step is shown or, once it passes HELP_SUBMIT, timing restarts,
     * the host is told through onSubmitted and the drawer closes. With three steps, closing step 3
     * makes helpStep 4, which exceeds 3.
     */
    @Override
    public void setExpanded(boolean isExpanded) {
        if (isExpanded) {
            // Expanding records that help was seen and clears the first-time flag so the
            // walkthrough does not reappear on the next drawer open.
            PrefsUtils.putBoolean2("pref_key_is_help_skip_show_omr", true, getActivity());
            boolean isFirstTime = PrefsUtils.getBoolean2("pref_key_is_help_show_omr", true, getActivity());
            if (isFirstTime)
                PrefsUtils.putBoolean2("pref_key_is_help_show_omr", false, getActivity());
        }
        helpStep++;
        // Both checks run after the increment, so the step after the last one goes straight to the
        // finishing branch without another showHelp call.
        if (helpStep != 0 && helpStep <= HELP_SUBMIT)
            showHelp();
        if (helpStep > HELP_SUBMIT) {
            startTime = System.currentTimeMillis();
            mListener.onSubmitted();
            mDrawerLayout.closeDrawer(5);
        }
    }

    /**
     * Ends the walkthrough like finishing it, and also clears the first-time flag so the help is
     * not offered again on the next drawer open.
     */
    @Override
    public void onRetry() {
        startTime = System.currentTimeMillis();
        mListener.onSubmitted();
        mDrawerLayout.closeDrawer(5);
        PrefsUtils.putBoolean2("pref_key_is_help_show_omr", false, getActivity());
    }


    @Override
    public void onConfirm(Object action) {
        // Only the dialogs that pass submitButton as their action finish the activity; other
        // confirmations reaching this listener do nothing.
        if (action == submitButton) {
            PrefsUtils.putBoolean2("pref_key_test_done", true, getActivity());
            getActivity().finish();
        }
    }

    public boolean isDrawerOpen() {
        // Returns false until setupDrawer has supplied the drawer and container view.
        if (mDrawerLayout != null && mFragmentContainerView != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView)) {
            return true;
        }
        return false;
    }

    public void resetStartTime() {
        startTime = System.currentTimeMillis();
    }

    @Override
    public void setLoading(boolean isActive) {
        // The first-time flag is stored as the inverse of isActive, so setLoading(true) keeps the
        // help from showing on the next drawer open and setLoading(false) lets it show again.
        PrefsUtils.putBoolean2("pref_key_is_help_show_omr", !isActive, getActivity());
    }

    /**
     * Implemented by the host activity, as onAttach requires. getElapsedTime must return
     * whole-number text, because submitTest parses it with Integer.parseInt.
     */
    public interface TestListener {


        void setSwipeEnabled(boolean isEnabled);

        void onSubmitted();

        String getElapsedTime();
    }


    /**
     * Stores the test identifiers used by loading, saving and submission, then builds the drawer
     * toggle. It calls getActivity(), so the fragment must already be attached.
     */
    public void setupDrawer(int fragmentId, DrawerLayout drawerLayout, String testId, final int duration, int timeBase, final boolean isTest, String deviceUniqueId, String onlinePaperId, int testPaperId, String totalQuestions, String extraInfo, int attemptNumber, final boolean isShowOMR) {
        this.testId = testId;
        this.isTest = isTest;
        mIsShowOMR = isShowOMR;
        this.testPaperId = testPaperId;
        this.deviceUniqueId = deviceUniqueId;
        this.onlinePaperId = onlinePaperId;
        this.totalQuestions = totalQuestions;
        this.timeBase = timeBase;
        this.duration = duration;
        this.extraInfo = extraInfo;
        this.attemptNumber = attemptNumber;
        mFragmentContainerView = getActivity().findViewById(fragmentId);


        mDrawerLayout = drawerLayout;


        // The drawer is locked closed, so the user cannot swipe it open and any opening has to
        // come from code.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, StringRes.drawer_open, StringRes.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // The walkthrough starts only while the first-time flag is unset or true;
                // setupHelpSteps runs first because it resets helpStep and reads the section
                // strip's visibility.
                boolean isFirstTime = PrefsUtils.getBoolean2("pref_key_is_help_show_omr", true, getActivity());
                if (isFirstTime && PrefsUtils.getBoolean2("pref_key_is_help_show_omr", true, getActivity()))
                {
                    setupHelpSteps();
                    showHelp();

                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // The drawer can close after the fragment is detached; without this guard
                // getActivity() would be null.
                if (getActivity() == null || !isAdded())
                    return;
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // Only the settling state is handled: the host's swipe is enabled while
                // isDrawerOpen reports closed and disabled while it reports open. mListener is
                // null after onDetach, hence the checks.
                if (newState == DrawerLayout.STATE_SETTLING) {
                    if (!isDrawerOpen()) {
                        if (mListener != null)
                            mListener.setSwipeEnabled(true);
                    } else {
                        if (mListener != null)
                            mListener.setSwipeEnabled(false);
                    }

                    if (getActivity() != null)
                        getActivity().supportInvalidateOptionsMenu();
                }
            }
        };


        // syncState is posted to the drawer's message queue so it runs after the current setup
        // work has been processed.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

        mDrawerLayout.setDrawerListener(mDrawerToggle);

    }

    /**
     * With isDialogShow true, asks for confirmation and lists incomplete fill-in-the-blank
     * questions before saving on a background task. With false, it saves and submits at once on
     * the calling thread.
     */
    public void submitTest(boolean isDialogShow) {
        // One formatter serves both branches for the completion timestamp passed to
        // updateTestCompletion.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        if (isDialogShow) {
            final Dialog dialog = new Dialog(getActivity(), StyleRes.dialog_theme);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(LayoutRes.dialog_submit_test);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            dialog.show();
            TextView header_tv = dialog.findViewById(IdRes.dialog_header);
            TextView dialog_message = dialog.findViewById(IdRes.dialog_message);
            Button continue_btn = dialog.findViewById(IdRes.btn_continue);
            Button submit_btn = dialog.findViewById(IdRes.btn_submit);
            LinearLayout ll_dialog = dialog.findViewById(IdRes.dialog_container);
            // Gives the dialog's container a white background with 8-unit radii on all four
            // corners.
            ll_dialog.setBackground(AppUtils.createRoundedDrawable(Color.parseColor("#ffffff"), new float[]{8, 8, 8, 8, 8, 8, 8, 8}, 2, Color.parseColor("#ffffff")));

            AppUtils.applyTypeface(getActivity(), dialog_message, getString(StringRes.font_name));
            AppUtils.applyTypeface(getActivity(), continue_btn, getString(StringRes.font_name));
            AppUtils.applyTypeface(getActivity(), submit_btn, getString(StringRes.font_name));
            AppUtils.applyTypeface(getActivity(), dialog.findViewById(IdRes.dialog_header), getString(StringRes.font_name));
            final StringBuilder stringBuilder = new StringBuilder();
            final int targetValue;
            int targetValueTemp = 0;
            // collect fill-in-the-blank questions that are not fully answered
            for (int m = 0; m < ExamSession.getInstance().getQuestions().size(); m++) {
                QuestionDetail questionVo = ExamSession.getInstance().getQuestions().get(m);
                // Only fill-in-the-blank questions with a non-null answer map are checked; other
                // types never appear in this list.
                if (questionVo.getQuestionType().equals(QuestionType.FIB.toString())) {
                    HashMap<Integer, Integer> hashMapFibAns = questionVo.getHashMapFibValues();
                    if (hashMapFibAns != null) {
                        // A question is incomplete when it has fewer entries than blanks or any
                        // blank holds -1. For example, question 3 with optionCount 4 and map {0:2,
                        // 1:-1} is listed as "3,". targetValueTemp keeps the first listed
                        // one-based number.
                        if (questionVo.getOptionCount() > hashMapFibAns.size()) {
                            stringBuilder.append(m + 1 + ",");
                            if (targetValueTemp == 0)
                                targetValueTemp = m + 1;
                        } else if (hashMapFibAns.containsValue(-1)) {
                            stringBuilder.append(m + 1 + ",");
                            if (targetValueTemp == 0)
                                targetValueTemp = m + 1;
                        }
                    }
                }
            }
            // A final copy is needed because the anonymous click listener below captures it.
            targetValue = targetValueTemp;
            continue_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // The jump happens only when the incomplete list was shown; targetValue is
                    // one-based, hence the minus one.
                    if (dialog_message.getVisibility() == View.VISIBLE) {
                        mOMRList.scrollToPosition(targetValue - 1);
                    }
                }
            });

            if (this.totalQuestions == null)
                this.totalQuestions = String.valueOf(ExamSession.getInstance().getQuestions().size());

            header_tv.setText(getResources().getString(StringRes.submit_dialog_title));
            if (stringBuilder.length() > 0) {
                String message = stringBuilder.toString();
                // Drops the trailing comma, for example "3,7," becomes "3,7", before it is put
                // into the unanswered-questions text.
                message = message.substring(0, message.length() - 1);
                dialog_message.setVisibility(View.VISIBLE);
                dialog_message.setText(String.format(getResources().getString(StringRes.unanswered_questions_format), message));
                continue_btn.setText(getResources().getString(StringRes.review_questions));

            } else {
                dialog_message.setVisibility(View.GONE);
            }

            submit_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Set before saving so that onStop no longer calls onAnswerChanged for this
                    // fragment.
                    isSubmitted = true;
                    // Total time is timeBase plus the host's elapsed time, for example timeBase
                    // 120 and "45" give 165.
                    final String time = mListener.getElapsedTime();
                    final int totalTimeSpent = timeBase + Integer.parseInt(time);
                    // The context and repository name are read on the main thread before the task
                    // starts, so doInBackground does not call fragment resource methods.
                    final Context context = getActivity();
                    final String repository = getResources().getString(StringRes.repository_name);

                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected void onPreExecute() {
                            AppUtils.showProgressDialog(getResources().getString(StringRes.please_wait), getActivity());
                        }

                        @Override
                        protected Void doInBackground(Void... params) {
                            // All score values are passed as zero here, and the last argument is
                            // false, while the no-dialog branch passes true.
                            ProductRepository.getInstance(context).getRepository(repository).updateTestCompletion(0, 0, 0.0f, 0, DynamicTestOMRFragement.this.testId, testPaperId, deviceUniqueId, "0", attemptNumber, String.valueOf(totalTimeSpent), sdf.format(new Date()), false);
                            ProductRepository.getInstance(context).getRepository(repository).updateTestStatus("finished", testPaperId);

                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void params) {

                            // The progress dialog from onPreExecute stays open when online,
                            // because submitAnswers dismisses it; offline it is dismissed here and
                            // the confirm dialog finishes the activity through onConfirm.
                            PrefsUtils.putBoolean2("pref_key_test_done", true, getActivity());


                            dialog.dismiss();
                            if (AppUtils.isNetworkConnected(getActivity())) {
                                submitAnswers();
                            } else {
                                AppUtils.dismissProgressDialog();
                                AppUtils.showOneButtonDialog(submitButton, getActivity(), "Internet", "It seems you not connected to internet. Please connect to internet and sync your test details.", DynamicTestOMRFragement.this);
                            }
                        }
                    }.execute();


                }
            });
        } else {
            // This branch does the same repository writes as the dialog path, but on the calling
            // thread and with true as the last argument to updateTestCompletion.
            PrefsUtils.putBoolean2("pref_key_test_done", true, getActivity());
            final String time = mListener.getElapsedTime();
            final int totalTimeSpent = timeBase + Integer.parseInt(time);
            ProductRepository.getInstance(getActivity()).getRepository(getResources().getString(StringRes.repository_name)).updateTestCompletion(0, 0, 0.0f, 0, this.testId, testPaperId, deviceUniqueId, "0", attemptNumber, String.valueOf(totalTimeSpent), sdf.format(new Date()), true);
            ProductRepository.getInstance(getActivity()).getRepository(getResources().getString(StringRes.repository_name)).updateTestStatus("finished", testPaperId);
            submitAnswers();
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The isAdded check keeps the resource and activity calls below from running on a detached
        // fragment.
        if (isAdded()) {
            final Context context = getActivity();
            final String repository = getResources().getString(StringRes.repository_name);
            new AsyncTask<Void, Void, Integer>() {
                ArrayList<QuestionDetail> questions;

                @Override
                protected void onPreExecute() {
                    AppUtils.showProgressDialog(getResources().getString(StringRes.please_wait), getActivity());
                }

                @Override
                protected Integer doInBackground(Void... params) {

                    // Section rows for the paper feed the horizontal strip; an empty result hides
                    // it in onPostExecute.
                    questions = ProductRepository.getInstance(context).getRepository(repository).getTestSections(testPaperId, true);
                    int count = 0;
                    // Questions are loaded into ExamSession, stored and the status set to
                    // "started" only for a test; otherwise the session keeps whatever list it
                    // already held and the count stays 0.
                    if (isTest) {
                        ExamSession.getInstance().setQuestions(ProductRepository.getInstance(context).getRepository(repository).getDynamicQuestions(String.valueOf(testId), onlinePaperId, testPaperId, true, false, context));
                        ProductRepository.getInstance(context).getRepository(repository).storeQuestions(ExamSession.getInstance().getQuestions(), deviceUniqueId, onlinePaperId, false);
                        ProductRepository.getInstance(context).getRepository(repository).updateTestStatus("started", testPaperId);
                        // A question counts once when answered: single or true/false when its
                        // option is non-empty and not "-1", multi-choice when any option is
                        // selected, fill-in-the-blank when any blank is not -1, match-column when
                        // any row list is non-empty.
                        for (QuestionDetail questionVo : ExamSession.getInstance().getQuestions()) {

                            if (questionVo.getQuestionType().equals(QuestionType.SINGLECHOICE.toString()) || questionVo.getQuestionType().equals(QuestionType.BOOLEANCHOICE.toString())) {
                                if (!TextUtils.isEmpty((questionVo).getUserSelectedOption()) && !questionVo.getUserSelectedOption().equalsIgnoreCase("-1")) {
                                    count++;
                                }
                            } else if (questionVo.getQuestionType().equals(QuestionType.MULTICHOICE.toString())) {
                                ArrayList<String> multipleSelectedOption = (questionVo).getMultipleSelectedOption();
                                if (multipleSelectedOption != null && multipleSelectedOption.size() > 0) {
                                    count++;
                                }
                            } else if (questionVo.getQuestionType().equals(QuestionType.FIB.toString())) {
                                HashMap<Integer, Integer> hashMapFibAns = questionVo.getHashMapFibValues();
                                if (hashMapFibAns != null) {
                                    boolean isAnswers = false;
                                    for (Map.Entry<Integer, Integer> entry : hashMapFibAns.entrySet()) {
                                        if (entry.getValue() != -1) {
                                            isAnswers = true;
                                            break;
                                        }
                                    }
                                    if (isAnswers) {
                                        count++;
                                    }
                                }
                            } else if (questionVo.getQuestionType().equals(QuestionType.MATCHCOLUMN.toString())) {
                                HashMap<Integer, ArrayList<String>> hashMapMatchColumnAns = questionVo.getHashMapMatchColumnValues();
                                if (hashMapMatchColumnAns != null && hashMapMatchColumnAns.size() > 0) {
                                    for (Map.Entry<Integer, ArrayList<String>> entry : hashMapMatchColumnAns.entrySet()) {
                                        ArrayList<String> answers = entry.getValue();

                                        if (answers != null && answers.size() > 0) {
                                            count++;
                                            break;

                                        }
                                    }

                                }

                            }
                        }

                    }
                    return count;


                }

                @Override
                protected void onPostExecute(Integer count) {
                    super.onPostExecute(count);
                    AppUtils.dismissProgressDialog();
                    // This visibility also decides the help numbering, because setupHelpSteps
                    // reads it when the drawer opens.
                    if (questions != null && questions.size() > 0) {
                        topicList.setVisibility(View.VISIBLE);
                        topicAdapter.setItems(questions);
                        topicAdapter.notifyDataSetChanged();
                    } else {
                        topicList.setVisibility(View.GONE);
                    }
                    // The question adapter is created only when questions exist, so the list stays
                    // empty otherwise.
                    if (ExamSession.getInstance().getQuestions() != null && ExamSession.getInstance().getQuestions().size() > 0) {
                        mOMRAdapter = new QuestionAdapter(getActivity(), DynamicTestOMRFragement.this);
                        mOMRList.setAdapter(mOMRAdapter);

                        scrollBar.u(new com.turingtechnologies.materialscrollbar.a_2(getActivity()), true);
                        // Section sequence is one-based, and 0 means the first question has no
                        // section, so nothing is selected in that case.
                        if (ExamSession.getInstance().getQuestions().get(0).getSectionSequence() != 0) {
                            topicAdapter.setSelectedIndex(ExamSession.getInstance().getQuestions().get(0).getSectionSequence() - 1);
                            topicList.smoothScrollToPosition(0);
                        }
                        int totalQuestion = ExamSession.getInstance().getQuestions().size();
                        // The ratio is computed in double and truncated, for example 5 of 20
                        // answered gives 25.
                        progressBar.setProgress((int) (((double) count / totalQuestion) * 100));
                        // Produces a label such as "5/20  Submit", matching the format
                        // SaveAnswersTask uses.
                        submitButton.setText(count + "/" + totalQuestion + "  Submit");

                    }

                }
            }.execute();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host that does not implement TestListener fails here with a RuntimeException, so
        // later calls can use mListener without a type check.
        if (context instanceof DynamicTestOMRFragement.TestListener) {
            mListener = (DynamicTestOMRFragement.TestListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View v) {
        // Only the submit button is registered with this listener, and it always asks for
        // confirmation first.
        if (v == submitButton) {
            submitTest(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are wired here, but data is loaded later in onActivityCreated.
        View view = inflater.inflate(LayoutRes.fragment_dynamic_test_omr, container, false);
        initViews(view);
        setupClickListeners();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener is why the drawer callbacks test mListener for null.
        mListener = null;
    }

    /**
     * Saves progress when leaving the screen, unless the test was already submitted, the OMR
     * sheet is not shown or the questions are not loaded yet.
     */
    @Override
    public void onStop() {
        Log.d("SAN", "DynamicTestOMRFragement-->onStop");
        if (!isSubmitted)
            if (mIsShowOMR && ExamSession.getInstance().getQuestions() != null)
                onAnswerChanged(0);
        super.onStop();
    }

    @Override
    public void onAnswerChanged(int position) {
        // cancel(false) does not interrupt a doInBackground that is already running. It only stops
        // that task's onPostExecute, so the progress bar and button text always come from the
        // newest task.
        // A task whose doInBackground has not started yet is left to run, so its answer is stored.
        if (saveAnswersTask != null && saveAnswersTask.started && saveAnswersTask.getStatus() != AsyncTask.Status.FINISHED)
            saveAnswersTask.cancel(false);
        // A fresh task is built every time because an AsyncTask instance can be executed only
        // once; execute() uses the shared serial executor, so save tasks run one after another.
        saveAnswersTask = null;
        saveAnswersTask = new SaveAnswersTask();
        saveAnswersTask.execute(position);
    }

    /**
     * Non-static inner task, so it reads and writes the fragment's fields and views directly.
     */
    public class SaveAnswersTask extends AsyncTask<Integer, Void, Integer> {

        /**
         * Written on the background thread and read on the main thread in onAnswerChanged, hence
         * volatile.
         */
        volatile boolean started;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        // counts the answered questions and stores each question's answer as a string
        @Override
        protected Integer doInBackground(Integer... params) {
            started = true;
            int count = 0;

            // Every question is rewritten on each save, not only the one at params[0].
            for (QuestionDetail questionVo : ExamSession.getInstance().getQuestions()) {

                if (questionVo.getQuestionType().equals(QuestionType.SINGLECHOICE.toString()) || questionVo.getQuestionType().equals(QuestionType.BOOLEANCHOICE.toString())) {
                    if (!TextUtils.isEmpty((questionVo).getUserSelectedOption()) && !questionVo.getUserSelectedOption().equalsIgnoreCase("-1")) {
                        count++;
                    }
                } else if (questionVo.getQuestionType().equals(QuestionType.MULTICHOICE.toString())) {
                    String answer = "";
                    ArrayList<String> multipleSelectedOption = (questionVo).getMultipleSelectedOption();
                    if (multipleSelectedOption != null && multipleSelectedOption.size() > 0) {
                        count++;
                        // Sorts the selection in place by string order and joins it with commas,
                        // for example ["3","1"] becomes "1,3"; with this order "10" sorts before
                        // "2".
                        Collections.sort(multipleSelectedOption);
                        if (multipleSelectedOption.size() > 1) {
                            for (int n = 0; n < multipleSelectedOption.size(); n++) {
                                if (n == multipleSelectedOption.size() - 1)
                                    answer = answer + multipleSelectedOption.get(n);
                                else
                                    answer = answer + multipleSelectedOption.get(n) + ",";

                            }
                            answer = answer.trim();
                        } else {
                            answer = answer + multipleSelectedOption.get(0);
                        }
                    } else
                        answer = "";
                    (questionVo).setUserSelectedOption(answer);

                } else if (questionVo.getQuestionType().equals(QuestionType.FIB.toString())) {
                    String answer = "";
                    HashMap<Integer, Integer> hashMapFibAns = questionVo.getHashMapFibValues();
                    if (hashMapFibAns != null && hashMapFibAns.size() > 0) {
                        boolean isAnswers = false;
                        for (Map.Entry<Integer, Integer> entry : hashMapFibAns.entrySet()) {
                            if (entry.getValue() != -1) {
                                isAnswers = true;
                                break;
                            }
                        }
                        if (isAnswers) {
                            count++;

                            // one entry per blank, -1 where a blank has no answer
                            StringBuilder stringBuilder = new StringBuilder();

                            // Only indices 0 to 5 are written, so at most six blanks appear. For
                            // example optionCount 3 with map {0:2, 2:1} gives "2,-1,1". If no
                            // blank holds an answer, userSelectedOption is left unchanged.
                            if (questionVo.getOptionCount() > 0)
                                if (hashMapFibAns.containsKey(0))
                                    stringBuilder.append(hashMapFibAns.get(0) + ",");
                                else
                                    stringBuilder.append("-1,");

                            if (1 < questionVo.getOptionCount())
                                if (hashMapFibAns.containsKey(1))
                                    stringBuilder.append(hashMapFibAns.get(1) + ",");
                                else
                                    stringBuilder.append("-1,");

                            if (2 < questionVo.getOptionCount())
                                if (hashMapFibAns.containsKey(2))
                                    stringBuilder.append(hashMapFibAns.get(2) + ",");
                                else
                                    stringBuilder.append("-1,");

                            if (3 < questionVo.getOptionCount())
                                if (hashMapFibAns.containsKey(3))
                                    stringBuilder.append(hashMapFibAns.get(3) + ",");
                                else
                                    stringBuilder.append("-1,");

                            if (4 < questionVo.getOptionCount())
                                if (hashMapFibAns.containsKey(4))
                                    stringBuilder.append(hashMapFibAns.get(4) + ",");
                                else
                                    stringBuilder.append("-1,");

                            if (5 < questionVo.getOptionCount())
                                if (hashMapFibAns.containsKey(5))
                                    stringBuilder.append(hashMapFibAns.get(5) + ",");
                                else
                                    stringBuilder.append("-1,");

                            // remove the trailing comma
                            if (stringBuilder.length() > 0) {
                                stringBuilder.deleteCharAt(stringBuilder.length() - 1);

                                answer = stringBuilder.toString();
                                (questionVo).setUserSelectedOption(answer);
                            }
                        }


                    }
                } else if (questionVo.getQuestionType().equals(QuestionType.MATCHCOLUMN.toString())) {
                    // Rows are keyed 1 to 6; each row's sorted answers are joined with ":" and a
                    // "," follows row k when getColumnACount exceeds k. For example count 3 with
                    // map {1:["b","a"], 3:["c"]} gives "a:b,,c". A null or empty map leaves
                    // userSelectedOption unchanged.
                    String answer = "";
                    HashMap<Integer, ArrayList<String>> hashMapMatchColumnAns = questionVo.getHashMapMatchColumnValues();
                    if (hashMapMatchColumnAns != null && hashMapMatchColumnAns.size() > 0) {
                        boolean isAnswers = false;
                        for (Map.Entry<Integer, ArrayList<String>> entry : hashMapMatchColumnAns.entrySet()) {
                            ArrayList<String> answers = entry.getValue();

                            if (answers != null && answers.size() > 0) {
                                count++;
                                isAnswers = true;
                                break;

                            }
                        }
                        // When no row has answers the stored option becomes "".
                        if (isAnswers) {


                            StringBuilder stringBuilder = new StringBuilder();


                            if (hashMapMatchColumnAns.containsKey(1)) {
                                ArrayList<String> answers = hashMapMatchColumnAns.get(1);
                                if (answers != null && answers.size() > 0) {


                                    Collections.sort(answers);
                                    if (answers.size() > 1) {
                                        for (int n = 0; n < answers.size(); n++) {
                                            if (n == answers.size() - 1)
                                                stringBuilder.append(answers.get(n));
                                            else
                                                stringBuilder.append(answers.get(n) + ":");

                                        }
                                    } else
                                        stringBuilder.append(answers.get(0));
                                }
                            }
                            if (questionVo.getColumnACount() > 1)
                                stringBuilder.append(",");
                            if (hashMapMatchColumnAns.containsKey(2)) {
                                ArrayList<String> answers = hashMapMatchColumnAns.get(2);
                                if (answers != null && answers.size() > 0) {

                                    Collections.sort(answers);
                                    if (answers.size() > 1) {
                                        for (int n = 0; n < answers.size(); n++) {
                                            if (n == answers.size() - 1)
                                                stringBuilder.append(answers.get(n));
                                            else
                                                stringBuilder.append(answers.get(n) + ":");

                                        }
                                    } else
                                        stringBuilder.append(answers.get(0));
                                }
                            }

                            if (questionVo.getColumnACount() > 2)
                                stringBuilder.append(",");
                            if (hashMapMatchColumnAns.containsKey(3)) {
                                ArrayList<String> answers = hashMapMatchColumnAns.get(3);
                                if (answers != null && answers.size() > 0) {

                                    Collections.sort(answers);
                                    if (answers.size() > 1) {
                                        for (int n = 0; n < answers.size(); n++) {
                                            if (n == answers.size() - 1)
                                                stringBuilder.append(answers.get(n));
                                            else
                                                stringBuilder.append(answers.get(n) + ":");

                                        }
                                    } else
                                        stringBuilder.append(answers.get(0));
                                }
                            }
                            if (questionVo.getColumnACount() > 3)
                                stringBuilder.append(",");
                            if (hashMapMatchColumnAns.containsKey(4)) {
                                ArrayList<String> answers = hashMapMatchColumnAns.get(4);
                                if (answers != null && answers.size() > 0) {

                                    Collections.sort(answers);
                                    if (answers.size() > 1) {
                                        for (int n = 0; n < answers.size(); n++) {
                                            if (n == answers.size() - 1)
                                                stringBuilder.append(answers.get(n));
                                            else
                                                stringBuilder.append(answers.get(n) + ":");

                                        }
                                    } else
                                        stringBuilder.append(answers.get(0));
                                }
                            }
                            if (questionVo.getColumnACount() > 4)
                                stringBuilder.append(",");
                            if (hashMapMatchColumnAns.containsKey(5)) {
                                ArrayList<String> answers = hashMapMatchColumnAns.get(5);
                                if (answers != null && answers.size() > 0) {

                                    Collections.sort(answers);
                                    if (answers.size() > 1) {
                                        for (int n = 0; n < answers.size(); n++) {
                                            if (n == answers.size() - 1)
                                                stringBuilder.append(answers.get(n));
                                            else
                                                stringBuilder.append(answers.get(n) + ":");

                                        }
                                    } else
                                        stringBuilder.append(answers.get(0));
                                }
                            }
                            if (questionVo.getColumnACount() > 5)
                                stringBuilder.append(",");
                            if (hashMapMatchColumnAns.containsKey(6)) {
                                ArrayList<String> answers = hashMapMatchColumnAns.get(6);
                                if (answers != null && answers.size() > 0) {

                                    Collections.sort(answers);
                                    if (answers.size() > 1) {
                                        for (int n = 0; n < answers.size(); n++) {
                                            if (n == answers.size() - 1)
                                                stringBuilder.append(answers.get(n));
                                            else
                                                stringBuilder.append(answers.get(n) + ":");

                                        }
                                    } else
                                        stringBuilder.append(answers.get(0));
                                }
                            }
                            answer = stringBuilder.toString();
                        } else
                            answer = "";


                        (questionVo).setUserSelectedOption(answer);
                    }
                }
            }

            // time spent
            int timeSpent = ExamSession.getInstance().getQuestions().get(params[0]).getQuestionDuration() != 0 ? ExamSession.getInstance().getQuestions().get(params[0]).getQuestionDuration() : 0;
            // Adds the whole seconds since startTime to the question at params[0], for example a
            // stored 30 plus 12 seconds gives 42.
            int diff = (int) ((System.currentTimeMillis() - startTime) / 1000);
            timeSpent += diff;
            ExamSession.getInstance().getQuestions().get(params[0]).setQuestionDuration(timeSpent);
            // Only the question at params[0] is written to the repository, after all questions
            // were re-serialised above.
            saveAnswer(params[0]);

            return count;


        }

        /**
         * Runs on the main thread and is skipped for a cancelled task, so only the newest save
         * updates the bar and label.
         */
        @Override
        protected void onPostExecute(Integer count) {
            int totalQuestion = ExamSession.getInstance().getQuestions().size();
            progressBar.setProgress((int) (((double) count / totalQuestion) * 100));
            submitButton.setText(count + "/" + totalQuestion + "  Submit");
            // Restarting the mark here means the next save counts only the time after this one.
            startTime = System.currentTimeMillis();
        }


    }
}
