/*
 * Shows the exam's question palette inside a drawer. It holds a five-column grid of
 * QuestionGridAdapter cells, colored legend labels and counters for answered, unanswered, skipped
 * and marked questions. The host activity must implement TestTemplateCallbacks, which onAttach
 * casts it to, and onQuestionClick passes grid positions on to onQuestionNavigated. setUp must be
 * called with the DrawerLayout after onActivityCreated has built questionAdapter, because the
 * toggle's onDrawerStateChanged uses it each time the drawer starts settling. Settling from closed
 * calls onFilterChanged(true), refreshes the grid and recounts every question in ExamSession;
 * settling from open calls onFilterChanged(false) and refreshes.
 */
package com.quanenia.roboassessment.dynamicTest.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.Job;
import app.api.JobListener;

import callback.ActionListener;

import session.ExamSession;

import listener.ProductClickListener;
import listener.QuestionClickListener;

import app.model.QuestionDetail;

import res.IdRes;
import res.LayoutRes;
import res.StringRes;

import app.ui.AppUtils;

import app.adapter2.QuestionGridAdapter;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class TestTemplateFragment extends Fragment implements ActionListener,
        View.OnClickListener, JobListener, ProductClickListener, QuestionClickListener {

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public static interface TestTemplateCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        public void onQuestionNavigated(int groupPosition, int childPosition);

        /**
         * The host gets the grid adapter with each call; the flag is true when the drawer starts
         * settling while not open, and false when it starts settling while open.
         */
        void onFilterChanged(boolean b, app.adapter2.QuestionGridAdapter questionAdapter);
    }

    /**
     * Remember the position of the selected item.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Set by setUp; until then isDrawerOpen reports false and onCancel does nothing.
     */
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;

    /**
     * Restored from saved state in onCreate.
     */
    private int mCurrentSelectedPosition = 0;
    /**
     * Built in onActivityCreated and handed to the host in every onFilterChanged call.
     */
    app.adapter2.QuestionGridAdapter questionAdapter;

    RecyclerView questionGrid;
    /**
     * Counter labels are filled by the tally in onDrawerStateChanged, and each is written only if
     * it was found in the layout; the legend labels get their glyph and color once in
     * onActivityCreated.
     */
    TextView answeredCount, markedCount, unansweredCount, answeredMarkedCount, reviewedCount;
    TextView legendAnsweredLabel, legendNotAnsweredLabel, legendNotVisitedLabel, legendMarkedLabel, legendMarkedAnsweredLabel;
    /**
     * Set in onAttach and cleared in onDetach; the drawer listener checks it for null before use.
     */
    TestTemplateCallbacks callbacks;
    /**
     * Becomes true only when onCreate receives saved state.
     */
    private boolean mFromSavedInstanceState;

    public TestTemplateFragment() {
        // Required empty public constructor
    }

    /**
     * Converts density-independent pixels to whole pixels with the current display metrics and
     * rounding, e.g. 15 dp at density 3.0 gives 45 px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Inflates the template and caches the counter labels, legend labels and grid by id; a layout
     * that lacks an id leaves that field null, which the counter updates tolerate but the grid
     * setup does not.
     */
    private View createView(LayoutInflater inflater, ViewGroup container) {
        AppUtils.isMobileUserAgent(getActivity());
        View view = inflater.inflate(LayoutRes.fragment_dynamic_test_template, container, false);
        answeredCount = (TextView) view.findViewById(IdRes.answered_choice);
        markedCount = (TextView) view.findViewById(IdRes.seen_marked_choice);
        unansweredCount = (TextView) view.findViewById(IdRes.unanswered_choice);
        answeredMarkedCount = (TextView) view.findViewById(IdRes.answered_marked_choice);
        reviewedCount = (TextView) view.findViewById(IdRes.reviewed_choise);

        legendAnsweredLabel = (TextView) view.findViewById(IdRes.legend_answered);
        legendNotAnsweredLabel = (TextView) view.findViewById(IdRes.legend_not_answered);
        legendNotVisitedLabel = (TextView) view.findViewById(IdRes.legend_not_visited);
        legendMarkedLabel = (TextView) view.findViewById(IdRes.legend_marked);
        legendMarkedAnsweredLabel = (TextView) view.findViewById(IdRes.legend_answered_marked);

        questionGrid = (RecyclerView) view.findViewById(IdRes.question_grid);
        return view;
    }

    private void setUpViews()
    {
    }

    @Override
    public void onQuestionClick(int groupIndex, int childIndex) {
        // Forwards the grid position as group and child indices to the host.
        callbacks.onQuestionNavigated(groupIndex,childIndex);
    }

    /**
     * ActionListener callback; it only closes the drawer, and does nothing before setUp.
     */
    @Override
    public void onCancel(Object params) {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
    }

    @Override
    public void onConfirm(Object params) {

    }

    @Override
    public void onProductClick(Object item) {

    }

    @Override
    public void onJobFailed(Job job) {
        //DO NOTHING
    }

    /**
     * False before setUp; otherwise asks the DrawerLayout whether this fragment's view is open as
     * a drawer.
     */
    public boolean isDrawerOpen() {
        return (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView));
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // Must run while attached and after onActivityCreated, since the listener below uses
        // questionAdapter and the container is looked up in the activity's views.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
                StringRes.navigation_drawer_open, StringRes.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerStateChanged(int i) {
                // Only the settling state does work, so the recount happens once per transition
                // rather than on the dragging or idle state changes.
                if (i == DrawerLayout.STATE_SETTLING)
                {
                    // At the start of settling the drawer is still reported closed when it is
                    // moving from closed, so this branch covers that direction.
                    if (!isDrawerOpen())
                    {
                        if (callbacks != null) {
                            callbacks.onFilterChanged(true,questionAdapter);
                            questionAdapter.refresh();
                            // The loop classifies each question in ExamSession once; an empty list
                            // leaves every count at zero.
                            int size = ExamSession.getInstance().getQuestions().size();
                            int answered = 0;
                            int unanswered = 0;
                            int answeredMarked = 0;
                            int seenMarked = 0;
                            int reviewed = 0;
                            for(int index = 0;index<size;index++)
                            {
                                QuestionDetail question = ExamSession.getInstance().getQuestions().get(index);
                                boolean reviewedQuestion = question.isMarkForReview();
                                // With no selected option, a question counts as seenMarked if
                                // marked for review, else reviewed if skipped, else unanswered;
                                // with an option it counts as answeredMarked if marked, else
                                // answered. E.g. two answered, one answered and marked, one
                                // skipped and one untouched give answered 2, answeredMarked 1,
                                // reviewed 1, unanswered 1, seenMarked 0.
                                if (TextUtils.isEmpty(question.getUserSelectedOption()))
                                {
                                    if (reviewedQuestion)
                                        seenMarked++;
                                    else
                                    {
                                        if (question.isSkip())
                                            reviewed++;
                                        else
                                            unanswered++;
                                    }
                                }
                                else
                                {
                                    if (reviewedQuestion)
                                        answeredMarked++;
                                    else
                                        answered++;
                                }
                            }

                            // Each tally reaches its label only if the label exists, and is shown
                            // as a plain decimal string.
                            if (answeredCount!=null)
                            answeredCount.setText(answered+"");
                            if (unansweredCount!=null)
                            unansweredCount.setText(unanswered+"");
                            if (markedCount!=null)
                            markedCount.setText(reviewed+"");
                            if (answeredMarkedCount!=null)
                            answeredMarkedCount.setText(seenMarked+"");
                            if (reviewedCount!=null)
                            reviewedCount.setText(answeredMarked+"");
                        }
                    }
                    else
                    {
                        // The drawer is open as settling begins, so it is moving from open: the
                        // host gets false and the grid is refreshed, with no recount.
                        if (callbacks != null) {
                            callbacks.onFilterChanged(false,questionAdapter);
                            questionAdapter.refresh();
                        }
                    }
                    // Refreshes the options menu after either branch; the guard covers an event
                    // arriving after detachment.
                    if (getActivity() != null) {
                        getActivity().supportInvalidateOptionsMenu();
                    }
                }
            }
        };

        // Defer code dependent on restoration of previous instance state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                // syncState sets the indicator to match whether the drawer is currently open.
                mDrawerToggle.syncState();
            }
        });

        // Registering the toggle as the drawer listener is what makes its three overrides run.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    @Override
    public void onJobFinished(Job job) {
        //DO NOTHING
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        setUpViews();

        // The adapter gets this fragment as its listener, and questionAdapter is from here on the
        // object given to the host in onFilterChanged.
        questionAdapter = new QuestionGridAdapter(getActivity(), this, true, true);
        // Five columns; the decoration below is built with the same span count, since its column
        // math assumes it matches the layout manager.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 5);
        // 15 dp of spacing converted to pixels, with the grid's outer edges included.
        questionGrid.addItemDecoration(new GridSpacingItemDecoration(5, dpToPx(15), true));
        questionGrid.setLayoutManager(manager);
        questionGrid.setItemAnimator(new DefaultItemAnimator());
        questionGrid.setAdapter(questionAdapter);
        // Each legend label gets its glyph text and color through AppUtils.setupTextView; the
        // marked and answered-marked labels use the same glyph and color.
        AppUtils.setupTextView(getActivity(),legendAnsweredLabel,"\u00f6", Color.parseColor("#63B246"),0,-1.0F);
        AppUtils.setupTextView(getActivity(),legendNotAnsweredLabel,"\u0100", Color.parseColor("#C42B27"),0,-1.0F);
        AppUtils.setupTextView(getActivity(),legendNotVisitedLabel,"\u010e", Color.parseColor("#C1C1C1"),0,-1.0F);
        AppUtils.setupTextView(getActivity(),legendMarkedLabel,"\u00c3", Color.parseColor("#FF8F00"),0,-1.0F);
        AppUtils.setupTextView(getActivity(),legendMarkedAnsweredLabel,"\u00c3", Color.parseColor("#FF8F00"),0,-1.0F);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time with ClassCastException if the host does not implement
            // TestTemplateCallbacks.
            callbacks = (TestTemplateCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Restores the saved position and records that a restore happened.
        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            mFromSavedInstanceState = true;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createView(inflater, container);
        // A clickable root consumes taps on empty parts of the panel instead of letting them reach
        // views beneath the drawer.
        view.setClickable(true);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the drawer listener stops reporting to a detached activity.
        callbacks = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Adds even gaps between the cells of a grid with spanCount columns. It finds each cell's
     * column from its adapter position as position % spanCount, which assumes every item spans
     * exactly one column.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // With edges, each cell's left and right insets sum to spacing +
                // spacing/spanCount, and the facing insets of neighbours sum to spacing. E.g.
                // spanCount 5, spacing 45: column 0 gets left 45 and right 9, column 2 gets 27 and
                // 27, column 4 gets 9 and 45, and columns 0 and 1 are 9 + 36 = 45 apart.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets a top inset and every row gets a bottom inset, so rows
                // are spaced by spacing and the grid also has top and bottom margins.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges the outer sides get nothing. E.g. spanCount 5, spacing 45: column
                // 0 gets left 0 and right 36, column 4 gets left 36 and right 45 - 45 = 0, and
                // neighbours are still 45 apart.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Rows after the first get a top inset, so spacing appears only between rows.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
