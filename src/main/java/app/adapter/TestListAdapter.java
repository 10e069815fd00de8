/*
 * Binds a list of test assignments into a RecyclerView and turns taps on each row into calls on a
 * DynamicTestListener. One of three row layouts is inflated: a mobile layout, a portrait layout,
 * or a wide layout. The bind step follows the same mobile-or-portrait check to choose between two
 * sets of views: the card views, or the wide row's views. Both paths show the name, dates,
 * attempts and status, and both use the parsed assignment end date and the attempt counts to dim
 * or badge a row. The start handlers repeat that same check when tapped, and either show a toast
 * or call the listener. The list arrives through setTests, and until then the adapter shows no
 * rows.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.model.TestAssignment;

import res.ColorRes;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;

import app.ui.AppUtils;

import listener.DynamicTestListener;

public class TestListAdapter extends RecyclerView.Adapter<TestListAdapter.TestViewHolder> {

    /**
     * Looks up every view once, when the holder is created, so binding does not search the view
     * tree again. Card fields and wide-row fields both live here, but findViewById returns null
     * for an id the inflated layout lacks, so each bind path may only touch the views its own
     * layout contains.
     */
    public static class TestViewHolder extends RecyclerView.ViewHolder {
        LinearLayout cardLayout;
        RelativeLayout statusLayout, actionLayout;
        private final TextView mTvExpired;
        private final TextView mTvPlayIcon;
        private final TextView mTvInfoIcon;
        private final TextView mTvSolutionIcon;
        private final TextView mTvReportIcon;
        private final TextView mTvMenuIcon;
        private final TextView mTvTestName;
        private final TextView mTvTestType;
        private final TextView mTvInfo;
        private final TextView mTvSolution;
        private final TextView mTvReport;
        private final TextView mTvMaxMarkValue;
        private final TextView mTvTotalQuestion;
        private final TextView mTvStartDate;
        private final TextView mTvEndDate;
        private final TextView mTvTestStatus;
        private final TextView mTvAttemptValue;
        private final TextView mSubmitNow;
        private final TextView tv_info;
        private final TextView tv_test_name;
        private final TextView tv_test_date;
        private final TextView tv_total_question;
        private final TextView tv_max_marks;
        private final TextView tv_attempts;
        private final TextView tv_view_solution;
        private final TextView tv_view;
        private final TextView tv_detail;
        private final TextView tv_email;
        private final TextView tv_download;
        private final TextView tv_start_test;

        public TestViewHolder(View view) {
            super(view);
            cardLayout = view.findViewById(IdRes.card_layout);
            mTvTestStatus = view.findViewById(IdRes.tv_test_status);
            mSubmitNow = view.findViewById(IdRes.tv_submit_now);
            statusLayout = view.findViewById(IdRes.status_layout);
            mTvExpired = view.findViewById(IdRes.tv_card_expired);
            mTvPlayIcon = view.findViewById(IdRes.tv_card_play_icon);
            mTvInfoIcon = view.findViewById(IdRes.tv_card_info_icon);
            mTvSolutionIcon = view.findViewById(IdRes.tv_card_solution_icon);
            mTvReportIcon = view.findViewById(IdRes.tv_card_report_icon);
            mTvMenuIcon = view.findViewById(IdRes.tv_card_menu_icon);
            mTvTestName = view.findViewById(IdRes.tv_card_test_name);
            // Uses the same mobile-or-portrait test as onBindViewHolder, so the id looked up here
            // matches the branch that later sets this view's text.
            mTvTestType = view.findViewById(AppUtils.isMobileUserAgent(view.getContext()) || AppUtils.isPortraitModeEnabled(view.getContext()) ? IdRes.tv_card_test_type : IdRes.tv_test_type);
            mTvInfo = view.findViewById(IdRes.tv_card_info);
            mTvSolution = view.findViewById(IdRes.tv_card_solution);
            mTvReport = view.findViewById(IdRes.tv_card_report);
            mTvMaxMarkValue = view.findViewById(IdRes.tv_card_max_marks);
            mTvTotalQuestion = view.findViewById(IdRes.tv_card_total_question);
            mTvStartDate = view.findViewById(IdRes.tv_card_start_date);
            mTvEndDate = view.findViewById(IdRes.tv_card_end_date);
            mTvAttemptValue = view.findViewById(IdRes.tv_card_attempts);
            tv_info = view.findViewById(IdRes.tv_info);
            tv_test_name = view.findViewById(IdRes.tv_test_name);
            tv_test_date = view.findViewById(IdRes.tv_test_date);
            tv_total_question = view.findViewById(IdRes.tv_total_question);
            tv_max_marks = view.findViewById(IdRes.tv_max_marks);
            tv_attempts = view.findViewById(IdRes.tv_attempts);
            tv_view_solution = view.findViewById(IdRes.tv_view_solution);
            tv_view = view.findViewById(IdRes.tv_view);
            tv_detail = view.findViewById(IdRes.tv_detail);
            tv_email = view.findViewById(IdRes.tv_email);
            tv_download = view.findViewById(IdRes.tv_download);
            tv_start_test = view.findViewById(IdRes.tv_start_test);
            actionLayout = view.findViewById(IdRes.action_layout);
        }
    }

    /**
     * Stays null until setTests is called. Click handlers read this field when tapped, not when
     * bound, so a later setTests changes which list a pending tap looks up.
     */
    ArrayList<TestAssignment> tests;
    Context context;
    DynamicTestListener listener;
    int position = 0;

    /**
     * The context supplies strings, colours and typefaces and drives the layout checks. Every tap
     * on a row is reported to the listener.
     */
    public TestListAdapter(Context context, DynamicTestListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Fills one row on every bind, including when RecyclerView reuses a holder that showed another
     * test. So each visual property that one branch changes (alpha, visibility, enabled state)
     * must be set again by the other branches, or a reused row keeps the old look. The branch is
     * chosen by the same check as onCreateViewHolder.
     */
    @Override
    public void onBindViewHolder(TestViewHolder holder, int position) {
        // Captured by every click listener created below. Each listener then calls tests.get(pos)
        // when tapped, which reads the current list at that index.
        final int pos = position;
        // Mobile and portrait layouts use the card style views
        if (AppUtils.isMobileUserAgent(context) || AppUtils.isPortraitModeEnabled(context)) {
            // The typeface and pressable background are applied on every bind, not once per
            // holder, so a reused card gets them either way.
            AppUtils.applyTypeface(context, holder.mTvTestName, context.getString(StringRes.font_name));
            AppUtils.applyTypeface(context, holder.mTvTestType, context.getString(StringRes.font_name));
            AppUtils.applyTypeface(context, holder.mTvInfo, context.getString(StringRes.font_name));
            AppUtils.applyTypeface(context, holder.mTvSolution, context.getString(StringRes.font_name));
            AppUtils.applyTypeface(context, holder.mTvReport, context.getString(StringRes.font_name));
            AppUtils.applyTypeface(context, holder.mSubmitNow, context.getString(StringRes.font_name));
            AppUtils.setPressableRoundedBackground(context, holder.mSubmitNow, 1, ColorRes.button_background, ColorRes.button_background_pressed, ColorRes.button_border, ColorRes.button_border_pressed, 1);

            holder.mTvTestName.setText(tests.get(pos).getTestName());
            holder.mTvTestType.setText(tests.get(pos).getCategoryName());
            holder.mTvTotalQuestion.setText(tests.get(pos).getTotalQuestion());
            holder.mTvMaxMarkValue.setText(tests.get(pos).getTotalMarks());
            // These From/To labels are only shown. Expiry is decided from getTestAssignSEndDate
            // further down, not from these fields.
            holder.mTvStartDate.setText("From :" + tests.get(pos).getStartDate() + " " + tests.get(pos).getStartTime());
            holder.mTvEndDate.setText("To :" + tests.get(pos).getEndDate() + " " + tests.get(pos).getEndTime());

            // With 3 attempts allowed and a last attempt number of 5, the clamp below shows "3/3"
            // rather than "5/3".
            int attempt = tests.get(pos).getNoofAttempts();
            int userAttempt = tests.get(pos).getLastAttemptNumber();
            // Never show more used attempts than are allowed
            if (attempt > 0 && userAttempt > attempt) {
                userAttempt = attempt;
            }

            String attmp = String.valueOf(attempt);
            String userAtpm = String.valueOf(userAttempt);

            // An allowance of 0 means no limit: the right side becomes the unlimited string, and
            // the clamp above is skipped because it needs attempt > 0. For example, 0 allowed with
            // 4 used shows "4/" plus that string.
            if (attempt == 0) {
                attmp = context.getResources().getString(StringRes.unlimited);
            }

            holder.mTvAttemptValue.setText(String.valueOf(userAtpm) + "/" + attmp);
            // The status row is shown only when a status exists and the test is either not
            // single-page or has EOMR enabled. A single-page test without EOMR hides it even when
            // its status is "started". A status other than the three compared below leaves the
            // status text as a previous bind set it.
            if (!TextUtils.isEmpty(tests.get(pos).getTestStatus()) && (!tests.get(pos).isShowQuestionInSinglePage() || tests.get(pos).isShowEOMR())) {
                holder.statusLayout.setVisibility(View.VISIBLE);
                if (tests.get(pos).getTestStatus().equals("started")) {
                    holder.mTvTestStatus.setText(context.getResources().getString(StringRes.status_started));
                    holder.mTvTestStatus.setTextColor(context.getResources().getColor(ColorRes.status_started));
                    holder.mSubmitNow.setVisibility(View.GONE);
                } else if (tests.get(pos).getTestStatus().equals("finished")) {
                    holder.mTvTestStatus.setText(context.getResources().getString(StringRes.status_finished));
                    holder.mTvTestStatus.setTextColor(context.getResources().getColor(ColorRes.status_closed));
                    holder.mSubmitNow.setVisibility(View.VISIBLE);
                } else if (tests.get(pos).getTestStatus().equals("submitted")) {
                    holder.mTvTestStatus.setText(context.getResources().getString(StringRes.status_submitted));
                    holder.mTvTestStatus.setTextColor(context.getResources().getColor(ColorRes.status_submitted));
                    holder.mSubmitNow.setVisibility(View.GONE);
                }
            } else {
                holder.statusLayout.setVisibility(View.GONE);
            }

            // Sets the card's icon views on each bind. The first view in black, the rest in the
            // same fixed colour.
            AppUtils.setupTextView(context, holder.mTvPlayIcon, "Đ", Color.BLACK, 0, -1f);
            AppUtils.setupTextView(context, holder.mTvInfoIcon, "ũ", Color.parseColor("#668dad"), 0, -1f);
            AppUtils.setupTextView(context, holder.mTvSolutionIcon, "Š", Color.parseColor("#668dad"), 0, -1f);
            AppUtils.setupTextView(context, holder.mTvReportIcon, "p", Color.parseColor("#668dad"), 0, -1f);
            AppUtils.setupTextView(context, holder.mTvMenuIcon, "į", Color.parseColor("#668dad"), 0, -1f);

            // Decides the card's look in order: past the end date first, then attempts used up,
            // then active. An expired test with no attempts left therefore takes the expired
            // branch, and its exhausted state is never shown. The status text chosen here
            // overrides the one set above.
            try {
                // SimpleDateFormat parses in the device's default time zone and stops at the end
                // of the pattern, so the value must begin with this exact form, for example
                // 2024-05-01T18:30:00.
                Date testEndDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(tests.get(pos).getTestAssignSEndDate());
                if (testEndDate.before(new Date())) {
                    holder.mTvExpired.setVisibility(View.VISIBLE);
                    // A half-transparent card marks a test that cannot be started normally. Both
                    // other branches set alpha again, so a reused card does not stay dimmed.
                    holder.cardLayout.setAlpha(0.50f);
                    holder.mTvExpired.setBackground(AppUtils.createOvalDrawable(context.getResources().getColor(ColorRes.expired_badge), 0, 0));
                    if (!TextUtils.isEmpty(tests.get(pos).getTestStatus()) && tests.get(pos).getTestStatus().equals("finished")) {
                        holder.mTvTestStatus.setText(context.getResources().getString(StringRes.status_finished));
                        holder.mTvTestStatus.setTextColor(context.getResources().getColor(ColorRes.status_closed));
                        holder.mSubmitNow.setVisibility(View.VISIBLE);
                    } else if (!TextUtils.isEmpty(tests.get(pos).getTestStatus()) && tests.get(pos).getTestStatus().equals("started")) {
                        holder.mTvTestStatus.setText(context.getResources().getString(StringRes.status_started));
                        holder.mTvTestStatus.setTextColor(context.getResources().getColor(ColorRes.status_started));
                        // Here an expired test that was started still shows the submit button, so
                        // the work can be sent in.
                        holder.mSubmitNow.setVisibility(View.VISIBLE);
                    } else {
                        holder.mTvTestStatus.setText(context.getResources().getString(StringRes.status_expired));
                        holder.mTvTestStatus.setTextColor(context.getResources().getColor(ColorRes.status_closed));
                        holder.mSubmitNow.setVisibility(View.GONE);
                    }
                    holder.statusLayout.setVisibility(View.VISIBLE);
                } else if (tests.get(pos).getNoofAttempts() > 0 && tests.get(pos).getLastAttemptNumber() >= tests.get(pos).getNoofAttempts()) {
                    holder.mTvExpired.setVisibility(View.VISIBLE);
                    holder.cardLayout.setAlpha(0.50f);
                    holder.mTvExpired.setBackground(AppUtils.createOvalDrawable(context.getResources().getColor(ColorRes.expired_badge), 0, 0));
                    if (!TextUtils.isEmpty(tests.get(pos).getTestStatus()) && tests.get(pos).getTestStatus().equals("finished")) {
                        holder.mTvTestStatus.setText(context.getResources().getString(StringRes.status_finished));
                        holder.mTvTestStatus.setTextColor(context.getResources().getColor(ColorRes.status_closed));
                        holder.mSubmitNow.setVisibility(View.VISIBLE);
                    } else if (!TextUtils.isEmpty(tests.get(pos).getTestStatus()) && tests.get(pos).getTestStatus().equals("started")) {
                        // A started test keeps its active look even when the count is used up,
                        // because the attempt in progress can still be resumed. Alpha and badge
                        // colour are restored to match the active branch.
                        holder.mTvTestStatus.setText(context.getResources().getString(StringRes.status_started));
                        holder.mTvTestStatus.setTextColor(context.getResources().getColor(ColorRes.status_started));
                        holder.mSubmitNow.setVisibility(View.GONE);
                        holder.statusLayout.setVisibility(View.VISIBLE);
                        holder.cardLayout.setAlpha(1);
                        holder.mTvExpired.setBackground(AppUtils.createOvalDrawable(context.getResources().getColor(ColorRes.active_badge), 0, 0));
                    } else {
                        holder.mTvTestStatus.setText(context.getResources().getString(StringRes.attempts_exhausted));
                        holder.mTvTestStatus.setTextColor(context.getResources().getColor(ColorRes.status_closed));
                        holder.mSubmitNow.setVisibility(View.GONE);
                    }
                    holder.statusLayout.setVisibility(View.VISIBLE);
                } else {
                    // Active tests keep the badge visible but switch it to the active colour and
                    // clear any dimming left from an earlier bind.
                    holder.mTvExpired.setVisibility(View.VISIBLE);
                    holder.cardLayout.setAlpha(1);
                    holder.mTvExpired.setBackground(AppUtils.createOvalDrawable(context.getResources().getColor(ColorRes.active_badge), 0, 0));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Checks expiry and attempts again when tapped, not using the state from binding, so a
            // test whose end time passes while the list is open gets the expired toast.
            holder.mTvPlayIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String errorMessage;
                    try {
                        Date testEndDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(tests.get(pos).getTestAssignSEndDate());
                        if (testEndDate.before(new Date())) {
                            errorMessage = String.format(context.getResources().getString(StringRes.test_expired_format), tests.get(pos).getEndDate() + " " + tests.get(pos).getEndTime());
                        } else if (tests.get(pos).getNoofAttempts() > 0 && tests.get(pos).getLastAttemptNumber() >= tests.get(pos).getNoofAttempts()) {
                            // Exhausted attempts still let a started test be resumed. The early
                            // return skips the toast.
                            if (!TextUtils.isEmpty(tests.get(pos).getTestStatus()) && tests.get(pos).getTestStatus().equals("started")) {
                                listener.onStartTest(tests.get(pos));
                                return;
                            }
                            errorMessage = context.getResources().getString(StringRes.attempts_exhausted);
                        } else {
                            listener.onStartTest(tests.get(pos));
                            return;
                        }
                        // Only reached from the expired and exhausted branches, because every path
                        // that starts the test returns first.
                        AppUtils.showToast(context, errorMessage, Toast.LENGTH_LONG, Gravity.CENTER);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            });
            // Passes the icon view itself with the test, giving the listener a view to anchor its
            // menu to.
            holder.mTvMenuIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    listener.onMenuClick(holder.mTvMenuIcon, tests.get(pos));

                }
            });
        } else {
            // Wide layout. A description icon, a single date line, and a row of separate action
            // views that each report an action key to the listener.
            AppUtils.setupTextView(context, holder.tv_info, "ũ", context.getResources().getColor(ColorRes.icon_color), 0, -1f);
            AppUtils.applyTypeface(context, holder.tv_test_name, context.getString(StringRes.font_name));
            AppUtils.applyTypeface(context, holder.tv_test_date, context.getString(StringRes.font_name));
            AppUtils.applyTypeface(context, holder.mSubmitNow, context.getString(StringRes.font_name));

            AppUtils.setPressableRoundedBackground(context, holder.mSubmitNow, 1, ColorRes.button_background, ColorRes.button_background_pressed, ColorRes.button_border, ColorRes.button_border_pressed, 1);

            // INVISIBLE rather than GONE keeps the icon's space, so rows with and without a
            // description stay aligned.
            if (TextUtils.isEmpty(tests.get(pos).getAssignTestDescription())) {
                holder.tv_info.setVisibility(View.INVISIBLE);
            } else {
                holder.tv_info.setVisibility(View.VISIBLE);
            }
            holder.tv_test_name.setText(tests.get(pos).getTestName());
            // Both ends go on one line here, whereas the card layout uses two separate views.
            holder.tv_test_date.setText("From :" + tests.get(pos).getStartDate() + " " + tests.get(pos).getStartTime() + "  To :" + tests.get(pos).getEndDate() + " " + tests.get(pos).getEndTime());
            holder.tv_total_question.setText(tests.get(pos).getTotalQuestion());
            holder.tv_max_marks.setText(tests.get(pos).getTotalMarks());
            int attempt = tests.get(pos).getNoofAttempts();
            int userAttempt = tests.get(pos).getLastAttemptNumber();

            // Never show more used attempts than are allowed
            if (attempt > 0 && userAttempt > attempt) {
                userAttempt = attempt;
            }

            String attmp = String.valueOf(attempt);
            String userAtpm = String.valueOf(userAttempt);
            // Uses whichever view the holder found for the test type. Its id was chosen by the
            // same check that led here.
            holder.mTvTestType.setText(tests.get(pos).getCategoryName());
            if (attempt == 0) {
                attmp = context.getResources().getString(StringRes.unlimited);
            }
            holder.tv_attempts.setText(String.valueOf(userAtpm) + "/" + attmp);
            // Unlike the card path, any non-empty status shows the status row, whatever the
            // single-page and EOMR settings are.
            if (!TextUtils.isEmpty(tests.get(pos).getTestStatus())) {
                holder.statusLayout.setVisibility(View.VISIBLE);
                if (tests.get(pos).getTestStatus().equals("started")) {
                    holder.mTvTestStatus.setText(context.getResources().getString(StringRes.status_started));
                    holder.mTvTestStatus.setTextColor(context.getResources().getColor(ColorRes.status_started));
                    holder.mSubmitNow.setVisibility(View.GONE);
                } else if (tests.get(pos).getTestStatus().equals("finished")) {
                    holder.mTvTestStatus.setText(context.getResources().getString(StringRes.status_finished));
                    holder.mTvTestStatus.setTextColor(context.getResources().getColor(ColorRes.status_closed));
                    holder.mSubmitNow.setVisibility(View.VISIBLE);
                } else if (tests.get(pos).getTestStatus().equals("submitted")) {
                    holder.mTvTestStatus.setText(context.getResources().getString(StringRes.status_submitted));
                    holder.mTvTestStatus.setTextColor(context.getResources().getColor(ColorRes.status_submitted));
                    holder.mSubmitNow.setVisibility(View.GONE);
                }
            } else {
                holder.statusLayout.setVisibility(View.GONE);
            }

            // Each action view shows a fixed string. The click handlers below send that same
            // string as the action key, so the text set on a view and the key it reports must be
            // changed together.
            AppUtils.setupTextView(context, holder.tv_view_solution, "Š", Color.parseColor("#1AB799"), 0, -1f);
            AppUtils.setupTextView(context, holder.tv_view, "ŕ", context.getResources().getColor(ColorRes.icon_color), 0, -1f);
            AppUtils.setupTextView(context, holder.tv_detail, "Ř", context.getResources().getColor(ColorRes.icon_color), 0, -1f);
            AppUtils.setupTextView(context, holder.tv_email, "Ŕ", context.getResources().getColor(ColorRes.icon_color), 0, -1f);
            AppUtils.setupTextView(context, holder.tv_download, "D", context.getResources().getColor(ColorRes.icon_color), 0, -1f);
            AppUtils.setupTextView(context, holder.tv_start_test, "Đ", Color.BLACK, 0, -1f);

            // Attached on every bind, even when the view was made INVISIBLE above. An invisible
            // view receives no touches, so the tap only comes through when a description exists.
            holder.tv_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTestAction(tests.get(pos), "ũ");
                }
            });

            holder.tv_view_solution.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTestAction(tests.get(pos), "Š");
                }
            });

            // Result actions are enabled only for objective tests (category "4"), as the test's
            // detail dialog shows them only there. Otherwise the views are disabled, so they don't
            // respond to clicks, even if listeners from an earlier bind remain attached.
            if (tests.get(pos).getTestCategoryId().equals("4")) {
                holder.tv_view.setEnabled(true);
                holder.tv_detail.setEnabled(true);
                holder.tv_email.setEnabled(true);
                holder.tv_download.setEnabled(true);
                holder.tv_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onTestAction(tests.get(pos), "ŕ");
                    }
                });
                holder.tv_detail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onTestAction(tests.get(pos), "Ř");
                    }
                });
                holder.tv_email.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onTestAction(tests.get(pos), "Ŕ");
                    }
                });
                holder.tv_download.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onTestAction(tests.get(pos), "D");
                    }
                });
            } else {
                holder.tv_view.setEnabled(false);
                holder.tv_detail.setEnabled(false);
                holder.tv_email.setEnabled(false);
                holder.tv_download.setEnabled(false);

            }

            // Uses the same three-way check as the card's play handler, but calls onTestAction
            // with the start key rather than onStartTest, and shows each toast inside its own
            // branch.
            holder.tv_start_test.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String errorMessage;
                    try {

                        Date testEndDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(tests.get(pos).getTestAssignSEndDate());

                        if (testEndDate.before(new Date())) {

                            errorMessage = String.format(context.getResources().getString(StringRes.test_expired_format), tests.get(pos).getEndDate() + " " + tests.get(pos).getEndTime());
                            AppUtils.showToast(context, errorMessage, Toast.LENGTH_LONG, Gravity.CENTER);

                        } else if (tests.get(pos).getNoofAttempts() > 0 && tests.get(pos).getLastAttemptNumber() >= tests.get(pos).getNoofAttempts()) {
                            // As on the card, a started test may be resumed after its attempts are
                            // used up.
                            if (!TextUtils.isEmpty(tests.get(pos).getTestStatus()) && tests.get(pos).getTestStatus().equals("started")) {
                                listener.onTestAction(tests.get(pos), "Đ");
                            } else {
                                errorMessage = context.getResources().getString(StringRes.attempts_exhausted);
                                AppUtils.showToast(context, errorMessage, Toast.LENGTH_LONG, Gravity.CENTER);
                            }

                        } else {
                            listener.onTestAction(tests.get(pos), "Đ");
                        }

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            });
            // Styles the start view the same way the card is dimmed: 0.2 alpha when expired or
            // exhausted, full alpha otherwise. As on the card, the status text chosen here
            // overrides the plain status set above.
            try {
                Date testEndDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(tests.get(pos).getTestAssignSEndDate());

                if (testEndDate.before(new Date())) {

                    holder.tv_start_test.setAlpha(0.2f);

                    if (!TextUtils.isEmpty(tests.get(pos).getTestStatus())
                            && tests.get(pos).getTestStatus().equals("finished")) {
                        holder.mTvTestStatus.setText(context.getResources().getString(StringRes.status_finished));
                        holder.mTvTestStatus.setTextColor(context.getResources().getColor(ColorRes.status_closed));
                        holder.mSubmitNow.setVisibility(View.VISIBLE);
                        holder.statusLayout.setVisibility(View.VISIBLE);

                    } else if (!TextUtils.isEmpty(tests.get(pos).getTestStatus())
                            && tests.get(pos).getTestStatus().equals("started")) {
                        holder.mTvTestStatus.setText(context.getResources().getString(StringRes.status_expired));
                        holder.mTvTestStatus.setTextColor(context.getResources().getColor(ColorRes.status_closed));
                        holder.mSubmitNow.setVisibility(View.VISIBLE);
                        holder.statusLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.mTvTestStatus.setText(context.getResources().getString(StringRes.status_expired));
                        holder.mTvTestStatus.setTextColor(context.getResources().getColor(ColorRes.status_closed));
                        holder.mSubmitNow.setVisibility(View.GONE);
                        holder.statusLayout.setVisibility(View.VISIBLE);
                    }

                } else if (tests.get(pos).getNoofAttempts() > 0 && tests.get(pos).getLastAttemptNumber() >= tests.get(pos).getNoofAttempts()) {
                    holder.tv_start_test.setAlpha(0.2f);
                    if (!TextUtils.isEmpty(tests.get(pos).getTestStatus()) && tests.get(pos).getTestStatus().equals("finished")) {
                        holder.mTvTestStatus.setText(context.getResources().getString(StringRes.status_finished));
                        holder.mTvTestStatus.setTextColor(context.getResources().getColor(ColorRes.status_closed));
                        holder.mSubmitNow.setVisibility(View.VISIBLE);
                        holder.statusLayout.setVisibility(View.VISIBLE);
                    } else if (!TextUtils.isEmpty(tests.get(pos).getTestStatus()) && tests.get(pos).getTestStatus().equals("started")) {
                        holder.mTvTestStatus.setText(context.getResources().getString(StringRes.status_started));
                        holder.mTvTestStatus.setTextColor(context.getResources().getColor(ColorRes.status_started));
                        holder.mSubmitNow.setVisibility(View.GONE);
                        holder.statusLayout.setVisibility(View.VISIBLE);
                        // Resets the dimming from the line above, because a started attempt can
                        // still be resumed.
                        holder.tv_start_test.setAlpha(1f);
                    } else {
                        holder.mTvTestStatus.setText(context.getResources().getString(StringRes.attempts_exhausted));
                        holder.mTvTestStatus.setTextColor(context.getResources().getColor(ColorRes.status_closed));
                        holder.mSubmitNow.setVisibility(View.GONE);
                        holder.statusLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Resets alpha for an active test, so a reused row that had been dimmed
                    // becomes tappable-looking again.
                    holder.tv_start_test.setAlpha(1f);
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

        // Runs after either path, so the listener is attached whenever the branches above left the
        // submit button visible. Rows where it is hidden get no new listener.
        if (holder.mSubmitNow.getVisibility() == View.VISIBLE) {
            holder.mSubmitNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSubmitTest(tests.get(pos));
                }
            });
        }

    }


    /**
     * viewType is ignored, so every row uses one layout. It is chosen from the device checks, with
     * mobile tested before portrait, and the wide layout is the fallback. The bind step treats
     * mobile and portrait alike, so both of those layouts must contain the card view ids.
     */
    @Override
    public TestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (AppUtils.isMobileUserAgent(context)) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_test_mobile, parent, false);
            return new TestViewHolder(view);
        } else if (AppUtils.isPortraitModeEnabled(context)) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_test_portrait, parent, false);
            return new TestViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_test, parent, false);
            return new TestViewHolder(view);
        }
    }

    /**
     * Keeps the caller's list reference, not a copy, and rebinds every row. Later changes to that
     * list show up only after another notify call, though taps read it straight away.
     */
    public void setTests(ArrayList<TestAssignment> tests) {
        this.tests = tests;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (tests != null) {
            return tests.size();
        } else {
            return 0;
        }

    }
}
