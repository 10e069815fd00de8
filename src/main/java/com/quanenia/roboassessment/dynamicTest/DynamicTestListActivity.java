/*
 * Shows a product's dynamic tests as one pager tab per subject, filtered by attempt status,
 * question type and date range. On open, tile data is requested from the API; without network, or
 * when the request fails, an empty string is parsed instead. TileLoadTask parses that text into
 * the repository, reads the subjects back and calls populateTabs, which builds the tabs and lets
 * setupTabs start a TestListLoadTask for the selected subject. Filter state lives in
 * selectedFilters, a string of concatenated TestReportFilter tokens, plus two prefs holding the
 * date range. The filter dialog, the chip close labels and tab changes each edit that state and
 * restart the list load, while separate paths drive the help overlay steps and the subscribe or
 * renew store flow.
 */
package com.quanenia.roboassessment.dynamicTest;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.api.AppRepository;
import app.api.Job;
import app.api.JobListener;
import app.dynamictest.DynamicTestFragment;
import app.model.Subject;
import app.parse.ResponseParser;
import app.ui.ApiEndpoint;
import app.ui.AppUtils;
import app.ui.PrefsUtils;
import app.ui.TestReportFilter;

import data.ApiManager;
import data.ProductRepository;

import lorritra.WebViewActivity;
import lorritra.helpscreen.HelpScreenView;

import org.json.JSONArray;
import org.json.JSONObject;

import res.BoolRes;
import res.ColorRes;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;
import res.StyleRes;

/**
 * Acts as its own click listener for the header icons and filter chips, as the JobListener for the
 * tile request it starts, and as the HelpScreenView that receives the help overlay callbacks.
 */
public class DynamicTestListActivity extends AppCompatActivity implements View.OnClickListener, JobListener, HelpScreenView {

    TextView backIcon;
    TextView filterIcon;

    TextView allFilterLabel;
    TextView attemptedFilterLabel;
    TextView unattemptedFilterLabel;
    TextView objectiveFilterLabel;
    TextView subjectiveFilterLabel;

    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * The one list load in flight. Every restart cancels it if it is still running and replaces it
     * with a new instance, because an AsyncTask can only be executed once.
     */
    TestListLoadTask dataLoadTask;
    /**
     * Subject code passed to getTestList. TestListLoadTask reads this field on its worker thread
     * when it runs, so it must be set before the task is started.
     */
    String selectedTabName;
    TextView titleText;
    FloatingActionButton filterFab;

    /**
     * Help step numbers, assigned in initViews. With a dashboard they are 1 to 3. Without one,
     * filter is 1 and buy-now is 2, and HELP_BROWSE_COURSE stays 0; helpStep starts at 1 and only
     * grows, so it never reaches the browse step.
     */
    private int HELP_BROWSE_COURSE;
    private int HELP_FILTER;
    private int HELP_BUY_NOW;

    /**
     * Header label that only has its font set in setPlaceholderTexts.
     */
    TextView statLabel1;
    TextView dateRangeText;
    TextView dateFilterLabel;

    /**
     * Filter chip strip and its chips. They are only shown and wired outside mobile and portrait
     * mode, the same condition that picks the wide layout in onCreate.
     */
    HorizontalScrollView filterScrollView;
    LinearLayout dateFilterLayout;
    LinearLayout allFilterLayout;
    LinearLayout attemptedFilterLayout;
    LinearLayout unattemptedFilterLayout;
    LinearLayout objectiveFilterLayout;
    LinearLayout subjectiveFilterLayout;

    /**
     * Parses the tile response text for the product inside TileLoadTask.
     */
    ResponseParser tileTracker;
    String productCode;
    String productType;
    /**
     * Dates picked in the dialog, in dd-MM-yyyy. They prefill the dialog's date fields only when
     * both are set.
     */
    String fromDate;
    String toDate;
    /**
     * dd-MM-yyyy is what the dialog shows and what the date prefs hold. TestListLoadTask converts
     * it to yyyy-MM-dd before calling getTestList.
     */
    final SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd-MM-yyyy");
    final SimpleDateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    TextView homeIcon;
    TextView dashboardIcon;
    /**
     * Card that starts checkSubscription when tapped; it is also the view highlighted by the
     * buy-now help step.
     */
    CardView subscribeCard;

    TextView statLabel0;
    TextView statLabel4;
    TextView statLabel5;
    TextView statLabel6;
    TextView statLabel7;
    TextView statLabel8;
    TextView statLabel9;
    TextView attemptedCountText;

    TextView helpIcon;
    TestPagerAdapter pagerAdapter;

    /**
     * Position of the last selected tab. setupTabs reselects it whenever the tabs are rebuilt.
     */
    int selectedTabIndex = 0;
    /**
     * Concatenation of TestReportFilter token strings. Membership is tested with contains and
     * removal with replace, so token order does not matter. The listeners only append a token when
     * it is absent, so each token appears once through them.
     */
    String selectedFilters = TestReportFilter.ALL.toString();

    /**
     * Current help overlay step, compared with the HELP_* numbers in showHelpOverlay.
     */
    int helpStep = 1;
    /**
     * Subjects behind the tabs, kept so onTabSelected can map a tab tag back to a subject code.
     */
    ArrayList<Subject> courseList = null;
    TextView statLabel2;
    TextView statLabel3;

    /**
     * Sets the default font on the header texts. The ten extra stat labels are only touched
     * outside mobile and portrait mode, which matches the layout choice in onCreate.
     */
    private void setPlaceholderTexts() {
        AppUtils.applyTypeface(this, titleText, getResources().getString(StringRes.default_font));
        AppUtils.applyTypeface(this, statLabel1, getResources().getString(StringRes.default_font));
        AppUtils.applyTypeface(this, dateRangeText, getResources().getString(StringRes.default_font));

        if(!(AppUtils.isMobileUserAgent(this) || AppUtils.isPortraitModeEnabled(this))){
            AppUtils.applyTypeface(this, statLabel0, getResources().getString(StringRes.default_font));
            AppUtils.applyTypeface(this, statLabel4, getResources().getString(StringRes.default_font));
            AppUtils.applyTypeface(this, statLabel5, getResources().getString(StringRes.default_font));
            AppUtils.applyTypeface(this, statLabel6, getResources().getString(StringRes.default_font));
            AppUtils.applyTypeface(this, statLabel7, getResources().getString(StringRes.default_font));
            AppUtils.applyTypeface(this, statLabel8, getResources().getString(StringRes.default_font));
            AppUtils.applyTypeface(this, statLabel9, getResources().getString(StringRes.default_font));
            AppUtils.applyTypeface(this, attemptedCountText, getResources().getString(StringRes.default_font));
            AppUtils.applyTypeface(this, statLabel2, getResources().getString(StringRes.default_font));
            AppUtils.applyTypeface(this, statLabel3, getResources().getString(StringRes.default_font));
        }
    }

    /**
     * Gives each header icon and each chip close label a short glyph text through
     * AppUtils.setupTextView. The six close labels also get the filter close color.
     */
    private void applyIconFonts() {
        AppUtils.setupTextView(this, backIcon, "~", -1, 0, -1);
        AppUtils.setupTextView(this, helpIcon, "ũ", -1, 0, -1);
        AppUtils.setupTextView(this, homeIcon, "Ɣ", -1, 0, -1);
        AppUtils.setupTextView(this, allFilterLabel, "x", getResources().getColor(ColorRes.filter_close_icon_color), 0, -1);
        AppUtils.setupTextView(this, attemptedFilterLabel, "x", getResources().getColor(ColorRes.filter_close_icon_color), 0, -1);
        AppUtils.setupTextView(this, unattemptedFilterLabel, "x", getResources().getColor(ColorRes.filter_close_icon_color), 0, -1);
        AppUtils.setupTextView(this, objectiveFilterLabel, "x", getResources().getColor(ColorRes.filter_close_icon_color), 0, -1);
        AppUtils.setupTextView(this, subjectiveFilterLabel, "x", getResources().getColor(ColorRes.filter_close_icon_color), 0, -1);
        AppUtils.setupTextView(this, dateFilterLabel, "x", getResources().getColor(ColorRes.filter_close_icon_color), 0, -1);
    }

    /**
     * Locks orientation to sensor portrait on mobile or in portrait mode, and to sensor landscape
     * otherwise, matching the layout picked in onCreate.
     */
    private void setupWindow() {
        if(AppUtils.isMobileUserAgent(this) || AppUtils.isPortraitModeEnabled(this)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        // setStatusBarColor only takes effect when the window draws the system bar backgrounds and
        // the status bar isn't translucent, hence the two flag changes before it.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(ColorRes.status_bar_color));
    }

    /**
     * Runs when the subscribe card is tapped. Without network it only shows a toast. With network
     * it scans the cached course pricing JSON and stores a QR scanner flag per user and course.
     * Then, when the validation mode is "D", it logs an event and sends the user either to
     * subscribe or to renew.
     */
    private void checkSubscription() {
        if(AppUtils.isNetworkConnected(this)){
            String coursePricingData = PrefsUtils.getString2("pref_key_free_course_data","",this);
            String containerEndDate = PrefsUtils.getString2("pref_uservo_productvo_validityenddate","",this);

            // Defaults to "D". Each course that carries ValidateOn overwrites it, so the last such
            // course in the array decides. Example: courses with "D" then "X" leave "X", and
            // neither store path runs.
            String validateOn = "D";
            if(!coursePricingData.isEmpty()){
                try {
                    JSONObject masterJsonObject = new JSONObject(coursePricingData);
                    JSONArray coAr = masterJsonObject.getJSONArray("courses");
                    String currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());

                    if (AppUtils.jsonHasKey(masterJsonObject, "ToDay")) {
                        currentDate = masterJsonObject.getString("ToDay");
                    }

                    // An empty courses array leaves validateOn at "D".
                    if (coAr.length() > 0) {
                        for (int i = 0; i < coAr.length(); i++) {
                            JSONObject coDet = coAr.getJSONObject(i);

                            String courseCode = null;
                            String endDate = null;
                            String startDate = null;

                            if (AppUtils.jsonHasKey(coDet, "courseCode")) {
                                courseCode = coDet.getString("courseCode");
                            }

                            if (AppUtils.jsonHasKey(coDet, "endDate")) {
                                endDate  = coDet.getString("endDate");
                            }

                            if (AppUtils.jsonHasKey(coDet, "startDate")) {
                                startDate = coDet.getString("startDate");
                            }

                            if (AppUtils.jsonHasKey(coDet, "ValidateOn")) {
                                validateOn = coDet.getString("ValidateOn");
                            }

                            // The flag is stored under a key built from the user code and the
                            // course code. For a course without courseCode, String.format writes
                            // the text null into that slot.
                            if (AppUtils.jsonHasKey(coDet, "is_qr_scanner_show")) {
                                Boolean is_qr_scanner_show = coDet.getBoolean("is_qr_scanner_show");
                                PrefsUtils.putBoolean2(String.format("%1$s_%2$s_pref_is_qr_scanner_show", AppUtils.getUserCode(this), courseCode), is_qr_scanner_show, this);
                            }
                        }
                    }
                } catch (Exception ex) {
                }
            }

            // A JSON failure partway through leaves validateOn at whatever the courses read so far
            // set, and any QR flags already written stay stored. The comparison ignores case.
            if (validateOn.equalsIgnoreCase("D")) {
                // An empty stored product end date takes the subscribe path and logs "subscribe".
                // Any stored value takes the renew path and logs "renew".
                if(containerEndDate.isEmpty()){
                    Bundle bundle = new Bundle();
                    bundle.putString("Action_performed", "subscribe");
                    AppUtils.logFirebaseEvent(this, bundle, "General_Action");

                    openStore();
                }else{
                    Bundle bundle = new Bundle();
                    bundle.putString("Action_performed", "renew");
                    AppUtils.logFirebaseEvent(this, bundle, "General_Action");

                    openRenewStore();
                }
            }
        }else{
            AppUtils.showToast(this, this.getResources().getString(StringRes.no_internet_message),
                    Toast.LENGTH_LONG, Gravity.CENTER);
        }
    }

    /**
     * Chooses the store by the pref_estore_native flag, which defaults to true; that branch logs
     * the native_store event. Otherwise it logs online_store and opens WebViewActivity on the
     * store URL.
     */
    private void openStore() {
        if (PrefsUtils.getBoolean2("pref_estore_native", true, this)) {
            //Natively In app
            Bundle bundle = new Bundle();
            bundle.putString("Action_performed", "native_store");
            AppUtils.logFirebaseEvent(this, bundle, "General_Action");
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("Action_performed", "online_store");
            AppUtils.logFirebaseEvent(this, bundle, "General_Action");

            Intent sIntent = new Intent(this, WebViewActivity.class);
            String loginToken = PrefsUtils.getString2("pref_key_user_token", "", this);

            // The URL template comes from the pref_store_url pref, falling back to the store_url
            // resource. It is filled positionally with the login token and then the course code.
            String storeUrl = String.format(PrefsUtils.getString2("pref_store_url",
                    this.getResources().getString(StringRes.store_url),this), loginToken, AppUtils.getCourseCode(this));
            sIntent.putExtra("url", storeUrl);
            sIntent.putExtra("isbackEnabled", false);
            sIntent.putExtra("statusbartype", "ST");
            sIntent.putExtra("showLoader", true);
            sIntent.putExtra("showHeader", "");
            this.startActivity(sIntent);

            // In debug builds the URL is logged with every occurrence of the token replaced by
            // asterisks. An empty token would make replace insert asterisks between every
            // character, so in that case the URL is logged as is.
            if(this.getResources().getBoolean(BoolRes.is_debug)){
                Log.d("StoreUrl", TextUtils.isEmpty(loginToken) ? storeUrl : storeUrl.replace(loginToken, "***"));
            }
        }
    }

    /**
     * Repository for the database named by the database_name resource. Both load tasks call it
     * from their worker threads.
     */
    private AppRepository getTestApi() {
        return ProductRepository.getInstance(this).getRepository(this.getResources().getString(StringRes.database_name));
    }
    /**
     * Makes two chained API calls. It requests an auth token with the stored user name and
     * password, then on success requests the product details. Only after both succeed does it
     * build the renew URL. A progress dialog covers the calls and is dismissed on each failure.
     */
    private void openRenewStore(){
        if (AppUtils.isNetworkConnected(this)) {

            String userName = PrefsUtils.getString2("pref_key_user_name", "", this);
            String userPwd = PrefsUtils.getString2("pref_key_user_password", "", this);

            AppUtils.showProgressDialog(this.getResources().getString(StringRes.renew_progress_message), this);

            ApiManager.getInstance(this).getApi()
                    .requestAuthToken(userName, userPwd, ApiEndpoint.USER_AUTHENTICATION_TOKEN_GENERATION,
                            new JobListener() {
                                @Override
                                public void onJobFailed(Job job) {
                                    AppUtils.dismissProgressDialog();
                                    // The token failure toasts the job message only when there is
                                    // a non-empty one. A product details failure only dismisses
                                    // the dialog.
                                    if (job != null && job.getMessage() != null && !job.getMessage().equals("")) {
                                        AppUtils.showToast(DynamicTestListActivity.this, job.getMessage(),
                                                Toast.LENGTH_SHORT, Gravity.CENTER);
                                    }
                                }

                                @Override
                                public void onJobFinished(Job job) {
                                    // Product details are requested only after the token call
                                    // succeeds, so this request runs after the token request has
                                    // returned.
                                    ApiManager.getInstance(DynamicTestListActivity.this).getApi().requestProductDetails(ApiEndpoint.APP_STORE_USER_PRODUCT_DETAILS, new JobListener() {
                                        @Override
                                        public void onJobFailed(Job job) {
                                            AppUtils.dismissProgressDialog();
                                        }

                                        @Override
                                        public void onJobFinished(Job completedJob) {
                                            // The WebView opens only when the native store flag is
                                            // false. The renew template takes the token, the
                                            // course code and the product version, in that order.
                                            if (!PrefsUtils.getBoolean2("pref_estore_native", true, DynamicTestListActivity.this)) {
                                                AppUtils.dismissProgressDialog();
                                                String loginToken = PrefsUtils.getString2("pref_key_user_token", "", DynamicTestListActivity.this);

                                                // The template comes from pref_store_url_renew,
                                                // falling back to the store_renew_url resource.
                                                String storeUrl = String.format(PrefsUtils.getString2("pref_store_url_renew",
                                                        DynamicTestListActivity.this.getResources().getString(StringRes.store_renew_url),DynamicTestListActivity.this),
                                                        loginToken, AppUtils.getCourseCode(DynamicTestListActivity.this),
                                                        AppUtils.getProductVersion(DynamicTestListActivity.this));

                                                Intent sIntent = new Intent(DynamicTestListActivity.this, WebViewActivity.class);
                                                sIntent.putExtra("url", storeUrl);
                                                sIntent.putExtra("isbackEnabled", false);
                                                sIntent.putExtra("statusbartype", "ST");
                                                sIntent.putExtra("showLoader", true);
                                                sIntent.putExtra("showHeader", "");
                                                DynamicTestListActivity.this.startActivity(sIntent);

                                                // Same masked debug log as in openStore.
                                                if(DynamicTestListActivity.this.getResources().getBoolean(BoolRes.is_debug)){
                                                    Log.d("StoreUrl", TextUtils.isEmpty(loginToken) ? storeUrl : storeUrl.replace(loginToken, "***"));
                                                }
                                            }
                                        }
                                    });
                                }
                            });
        }
        else {
            AppUtils.showToast(this, this.getResources().getString(StringRes.no_internet_message), Toast.LENGTH_LONG, Gravity.CENTER);
        }
    }

    /**
     * Builds the help card for the current helpStep: the view to highlight, plus the button and
     * message texts. The buy-now step also shows a cancel option, uses its own title and passes
     * isHelpShow false; earlier steps pass the stored pref, which defaults to true. A helpStep
     * that matches no HELP_* number passes a null view and empty texts.
     */
    private void showHelpOverlay() {
        boolean isHelpCancelShow = false;
        boolean isHelpShow = PrefsUtils.getBoolean2("pref_key_is_help_show_dynamic_test", true, this);
        String title = this.getResources().getString(StringRes.help_title);

        View viewToHighlight = null;
        String submitBtnText = "";
        String textMsg = "";

        if(helpStep == HELP_BROWSE_COURSE){
            viewToHighlight = homeIcon;
            submitBtnText = this.getResources().getString(StringRes.help_browse_button);
            textMsg = this.getResources().getString(StringRes.help_browse_message);
        }else if(helpStep == HELP_FILTER){
            viewToHighlight = filterFab;
            submitBtnText = this.getResources().getString(StringRes.help_filter_button);
            textMsg = this.getResources().getString(StringRes.help_filter_message);
        }else if(helpStep == HELP_BUY_NOW){
            viewToHighlight = subscribeCard;
            submitBtnText = this.getResources().getString(StringRes.help_buy_now_button);
            textMsg = this.getResources().getString(StringRes.help_buy_now_message);
            isHelpCancelShow = true;
            isHelpShow = false;
            title = this.getResources().getString(StringRes.help_buy_now_title);
        }

        // The 0 argument and the skip pref go straight through to AppUtils.showHelpScreen. This
        // activity is passed as the HelpScreenView that gets the callbacks.
        AppUtils.showHelpScreen(this, viewToHighlight, title, submitBtnText, textMsg, isHelpCancelShow, isHelpShow,
                0, this,PrefsUtils.getBoolean2("pref_key_is_help_skip_show_dynamic_test",false,this));
    }

    /**
     * The header icons and the filter button always get this activity as their listener. The chip
     * close labels only get it outside mobile and portrait mode, matching the other places that
     * touch them.
     */
    private void setOnClickListeners() {
        backIcon.setOnClickListener(this);
        filterFab.setOnClickListener(this);
        helpIcon.setOnClickListener(this);
        homeIcon.setOnClickListener(this);
        dashboardIcon.setOnClickListener(this);

        if(!(AppUtils.isMobileUserAgent(this) || AppUtils.isPortraitModeEnabled(this))){
            allFilterLabel.setOnClickListener(this);
            attemptedFilterLabel.setOnClickListener(this);
            unattemptedFilterLabel.setOnClickListener(this);
            objectiveFilterLabel.setOnClickListener(this);
            subjectiveFilterLabel.setOnClickListener(this);
            dateFilterLabel.setOnClickListener(this);
        }
    }

    /**
     * Selects the stored tab, styles the tab strip, reads the subject code from the tab's content
     * description and starts the first list load. It then registers the listener that repeats this
     * for later selections. It does nothing when there are no tabs.
     */
    private void setupTabs() {
        if (tabLayout != null && tabLayout.getTabCount() > 0) {
            TabLayout.Tab tab = tabLayout.getTabAt(selectedTabIndex);
            // On the first call no listener is registered yet, so select() does not start a load
            // by itself. That is why the load is started explicitly below.
            tab.select();

            //Initialize the first screen data
            int selectedTabPosition = selectedTabIndex;

            ViewGroup rootViewTab = (ViewGroup) tabLayout.getChildAt(0);
            if (rootViewTab != null) {
                AppUtils.styleTextViews(this, rootViewTab, true, selectedTabPosition);
            }

            // selectedTabName is the tab's subject code (its content description), which
            // TestListLoadTask sends as the subject.
            selectedTabName = String.valueOf(tab.getContentDescription());

            // A running load is cancelled, and the progress dialog it showed in onPreExecute is
            // dismissed, before a new task replaces it. The same pattern guards every restart in
            // this class.
            if (dataLoadTask != null) {
                if (dataLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
                    dataLoadTask.cancel(true);
                    AppUtils.dismissProgressDialog();
                }
                dataLoadTask = null;
            }

            // The task receives the filter string current at this moment. The subject comes from
            // selectedTabName, set just above.
            dataLoadTask = new TestListLoadTask();
            dataLoadTask.execute(selectedFilters);

            // Each selection saves the tab position, restyles the tabs and restarts the load for
            // the new subject with the current filters.
            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    try {
                        String subCode = "";
                        if(tab.getText() != null)
                            subCode = String.valueOf(tab.getContentDescription());

                        // Tabs without text fall back to the subject code matched by tag
                        if(TextUtils.isEmpty(subCode) && courseList != null) {
                            for (int i = 0; i<courseList.size(); i++) {
                                // The tag is compared with each subject name, ignoring case, and
                                // the first match supplies the code.
                                String currentTabTitle = tab.getTag().toString();
                                if(currentTabTitle.equalsIgnoreCase(courseList.get(i).getSubjectName())){
                                    subCode = courseList.get(i).getSubjectCode();
                                    break;
                                }
                            }
                        }

                        // subCode starts as an empty string and is only replaced by String.valueOf
                        // or a subject code, so this test is passed in the code shown.
                        if (subCode != null) {
                            // Saved before the reload so that a later setupTabs, after tiles are
                            // reloaded, comes back to this tab.
                            selectedTabIndex = tab.getPosition();

                            ViewGroup rootViewTab = (ViewGroup) tabLayout.getChildAt(0);
                            if (rootViewTab != null) {
                                AppUtils.styleTextViews(DynamicTestListActivity.this, rootViewTab, true, selectedTabIndex);
                            }
                            selectedTabName = subCode;

                            if (dataLoadTask != null) {
                                if (dataLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
                                    dataLoadTask.cancel(true);
                                    AppUtils.dismissProgressDialog();
                                }
                                dataLoadTask = null;
                            }

                            dataLoadTask = new TestListLoadTask();
                            dataLoadTask.execute(selectedFilters);
                        }
                    } catch (Exception ex) {
                        // Any failure in the handler, such as a missing tag, is only logged; the
                        // previous subject and load stay as they were.
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    tab.getPosition();
                }
            });
        }
    }

    /**
     * Opens the filter dialog, with checkboxes for all, attempted, unattempted, objective and
     * subjective, radio buttons for last week, last month and a custom range, and two date fields.
     * It edits selectedFilters live as the boxes change. Apply validates the date choice, writes
     * the date prefs, updates the chips and restarts the load. Cancel restores the filter string
     * as it was when the dialog opened.
     */
    private void showFilterDialog() {
        final Dialog dialog = new Dialog(this, StyleRes.filter_dialog_theme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LayoutRes.dialog_test_filter);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        dialog.show();

        TextView headerText = (TextView) dialog.findViewById(IdRes.filter_header_text);
        TextView subheaderText = (TextView) dialog.findViewById(IdRes.filter_subheader_text);
        TextView footerText = (TextView) dialog.findViewById(IdRes.filter_footer_text);

        ScrollView parentLayout = (ScrollView) dialog.findViewById(IdRes.filter_dialog_scroll);
        Drawable dialogBox = AppUtils.createRoundedDrawable(Color.parseColor("#ffffff"), new float[]{8, 8, 8, 8, 8, 8, 8, 8}, 2, Color.parseColor("#ffffff"));
        parentLayout.setBackground(dialogBox);

        Button applyButton = (Button) dialog.findViewById(IdRes.filter_apply_button);
        Button cancelButton = (Button) dialog.findViewById(IdRes.filter_cancel_button);

        Drawable button = AppUtils.createRoundedDrawable(getResources().getColor(ColorRes.apply_button_color), new float[]{8, 8, 8, 8, 8, 8, 8, 8}, 2, 0);
        applyButton.setBackground(button);

        AppUtils.setPressableBackground(this, cancelButton, 1, ColorRes.cancel_button_primary, ColorRes.cancel_button_primary, ColorRes.cancel_button_secondary, ColorRes.cancel_button_secondary);

        final CheckBox allCheck = (CheckBox) dialog.findViewById(IdRes.all_check);
        final CheckBox attemptedCheck = (CheckBox) dialog.findViewById(IdRes.attempted_check);
        final CheckBox unattemptedCheck = (CheckBox) dialog.findViewById(IdRes.unattempted_check);
        final CheckBox objectiveCheck = (CheckBox) dialog.findViewById(IdRes.objective_check);
        final CheckBox subjectiveCheck = (CheckBox) dialog.findViewById(IdRes.subjective_check);
        final RadioButton lastWeekCheck = (RadioButton) dialog.findViewById(IdRes.last_week_radio);
        final RadioButton lastMonthCheck = (RadioButton) dialog.findViewById(IdRes.last_month_radio);
        final RadioButton customDateCheck = (RadioButton) dialog.findViewById(IdRes.custom_date_radio);
        final EditText editTextFromDate = (EditText) dialog.findViewById(IdRes.from_date_edit);
        final EditText editTextToDate = (EditText) dialog.findViewById(IdRes.to_date_edit);

        AppUtils.disableTextSelection(editTextFromDate, this);
        AppUtils.disableTextSelection(editTextToDate, this);

        editTextFromDate.getBackground().mutate().setColorFilter(getResources().getColor(ColorRes.filter_checked_color), PorterDuff.Mode.SRC_ATOP);
        editTextToDate.getBackground().mutate().setColorFilter(getResources().getColor(ColorRes.filter_checked_color), PorterDuff.Mode.SRC_ATOP);

        final LinearLayout linearLayoutFromDateText = (LinearLayout) dialog.findViewById(IdRes.from_date_layout);
        final LinearLayout linearLayoutToDateText = (LinearLayout) dialog.findViewById(IdRes.to_date_layout);

        AppUtils.applyTypeface(this, applyButton, getString(StringRes.default_font));
        AppUtils.applyTypeface(this, cancelButton, getString(StringRes.default_font));
        AppUtils.applyTypeface(this, headerText, getString(StringRes.default_font));
        AppUtils.applyTypeface(this, subheaderText, getString(StringRes.default_font));
        AppUtils.applyTypeface(this, footerText, getString(StringRes.default_font));
        AppUtils.applyTypeface(this, editTextFromDate, getString(StringRes.default_font));
        AppUtils.applyTypeface(this, editTextToDate, getString(StringRes.default_font));
        AppUtils.applyTypeface(this, allCheck, getString(StringRes.default_font));
        AppUtils.applyTypeface(this, attemptedCheck, getString(StringRes.default_font));
        AppUtils.applyTypeface(this, unattemptedCheck, getString(StringRes.default_font));
        AppUtils.applyTypeface(this, objectiveCheck, getString(StringRes.default_font));
        AppUtils.applyTypeface(this, subjectiveCheck, getString(StringRes.default_font));
        AppUtils.applyTypeface(this, lastWeekCheck, getString(StringRes.default_font));
        AppUtils.applyTypeface(this, lastMonthCheck, getString(StringRes.default_font));
        AppUtils.applyTypeface(this, customDateCheck, getString(StringRes.default_font));

        // TYPE_NULL keeps the soft keyboard from opening, so a tap on a date field only reaches
        // its click listener, which shows a date picker.
        editTextFromDate.setInputType(InputType.TYPE_NULL);
        editTextFromDate.requestFocus();
        editTextToDate.setInputType(InputType.TYPE_NULL);

        // The date fields start disabled and dimmed; only the custom range choice enables them.
        linearLayoutFromDateText.setAlpha(0.5f);
        linearLayoutToDateText.setAlpha(0.5f);

        editTextFromDate.setEnabled(false);
        editTextToDate.setEnabled(false);

        // Earlier picks are shown again only when both ends are set.
        if (!(TextUtils.isEmpty(fromDate)) && !(TextUtils.isEmpty(toDate))) {
            editTextFromDate.setText(fromDate);
            editTextToDate.setText(toDate);
        }

        // Snapshot taken before the expansion below; cancel restores this value.
        String prevSelectedFilter = selectedFilters;

        // An empty filter string is treated as ALL.
        if (TextUtils.isEmpty(prevSelectedFilter)) {
            selectedFilters = selectedFilters + TestReportFilter.ALL.toString();
        }

        // ALL is expanded into the four status and type tokens. This makes their checkboxes start
        // checked and gives a later uncheck a token to remove. Example: ALL becomes the single
        // string ALL+ATTEMPTED+UNATTEMPTED+OBJECTIVE+SUBJECTIVE.
        if (selectedFilters.contains(TestReportFilter.ALL.toString())) {
            selectedFilters = selectedFilters + TestReportFilter.ATTEMPTED.toString() + TestReportFilter.UNATTEMPTED.toString() +
                    TestReportFilter.OBJECTIVE.toString() + TestReportFilter.SUBJECTIVE.toString();

            allCheck.setChecked(true);
            allCheck.setTextColor(getResources().getColor(ColorRes.filter_checked_color));

            attemptedCheck.setChecked(true);
            unattemptedCheck.setChecked(true);
            objectiveCheck.setChecked(true);
            subjectiveCheck.setChecked(true);

            attemptedCheck.setTextColor(getResources().getColor(ColorRes.filter_checked_color));
            unattemptedCheck.setTextColor(getResources().getColor(ColorRes.filter_checked_color));
            objectiveCheck.setTextColor(getResources().getColor(ColorRes.filter_checked_color));
            subjectiveCheck.setTextColor(getResources().getColor(ColorRes.filter_checked_color));

            lastWeekCheck.setChecked(false);
            lastMonthCheck.setChecked(false);
            customDateCheck.setChecked(false);

            editTextFromDate.setEnabled(false);
            editTextToDate.setEnabled(false);
            linearLayoutFromDateText.setAlpha(0.5f);
            linearLayoutToDateText.setAlpha(0.5f);
        }

        // These checks run before any listener is attached, so restoring the boxes from the string
        // does not edit the string again.
        if (selectedFilters.contains(TestReportFilter.ATTEMPTED.toString())) {
            attemptedCheck.setChecked(true);
            attemptedCheck.setTextColor(getResources().getColor(ColorRes.filter_checked_color));
        }

        if (selectedFilters.contains(TestReportFilter.UNATTEMPTED.toString())) {
            unattemptedCheck.setChecked(true);
            unattemptedCheck.setTextColor(getResources().getColor(ColorRes.filter_checked_color));
        }

        if (selectedFilters.contains(TestReportFilter.OBJECTIVE.toString())) {
            objectiveCheck.setChecked(true);
            objectiveCheck.setTextColor(getResources().getColor(ColorRes.filter_checked_color));
        }

        if (selectedFilters.contains(TestReportFilter.SUBJECTIVE.toString())) {
            subjectiveCheck.setChecked(true);
            subjectiveCheck.setTextColor(getResources().getColor(ColorRes.filter_checked_color));
        }

        if (selectedFilters.contains(TestReportFilter.LASTWEEK.toString())) {
            lastWeekCheck.setChecked(true);
            lastWeekCheck.setTextColor(getResources().getColor(ColorRes.filter_checked_color));
        }

        if (selectedFilters.contains(TestReportFilter.LASTMONTH.toString())) {
            lastMonthCheck.setChecked(true);
            lastMonthCheck.setTextColor(getResources().getColor(ColorRes.filter_checked_color));
        }

        // A custom token enables the date fields. Apply stays disabled while both fields are
        // empty.
        if (selectedFilters.contains(TestReportFilter.CUSTOM.toString())) {
            customDateCheck.setChecked(true);
            customDateCheck.setTextColor(getResources().getColor(ColorRes.filter_checked_color));

            editTextFromDate.setEnabled(true);
            editTextToDate.setEnabled(true);
            linearLayoutFromDateText.setAlpha(1.0f);
            linearLayoutToDateText.setAlpha(1.0f);

            if (TextUtils.isEmpty(editTextFromDate.getText().toString()) && TextUtils.isEmpty(editTextToDate.getText().toString())) {
                applyButton.setEnabled(false);
            } else {
                applyButton.setEnabled(true);
            }

            // The header range text is refreshed from the stored date prefs; with both prefs empty
            // it reads just " to ".
            String date = PrefsUtils.getString2("pref_dynamic_from_date","",this) + " to " +
                    PrefsUtils.getString2("pref_dynamic_to_date","",this);

            dateRangeText.setText(date);
        }

        // Listener for the ALL box. Checking it resets the string to ALL if needed and checks the
        // four status and type boxes, whose own listeners append their tokens. It also unchecks
        // the three date choices, whose listeners remove their tokens, and clears the date prefs.
        // Unchecking it clears every box only while the string still holds ALL.
        CompoundButton.OnCheckedChangeListener filter_check_lis = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (!selectedFilters.contains(TestReportFilter.ALL.toString())) {
                        // Replacing the whole string drops any date token too. Example: from
                        // LASTWEEK alone the string becomes ALL, then the four box listeners make
                        // it ALL+ATTEMPTED+UNATTEMPTED+OBJECTIVE+SUBJECTIVE. Unchecking last week
                        // below then finds nothing to remove.
                        selectedFilters = TestReportFilter.ALL.toString();
                    }
                    allCheck.setTextColor(getResources().getColor(ColorRes.filter_checked_color));

                    attemptedCheck.setChecked(true);
                    unattemptedCheck.setChecked(true);
                    objectiveCheck.setChecked(true);
                    subjectiveCheck.setChecked(true);

                    attemptedCheck.setTextColor(getResources().getColor(ColorRes.filter_checked_color));
                    unattemptedCheck.setTextColor(getResources().getColor(ColorRes.filter_checked_color));
                    objectiveCheck.setTextColor(getResources().getColor(ColorRes.filter_checked_color));
                    subjectiveCheck.setTextColor(getResources().getColor(ColorRes.filter_checked_color));

                    lastWeekCheck.setChecked(false);
                    lastMonthCheck.setChecked(false);
                    customDateCheck.setChecked(false);

                    editTextFromDate.setEnabled(false);
                    editTextToDate.setEnabled(false);
                    linearLayoutFromDateText.setAlpha(0.5f);
                    linearLayoutToDateText.setAlpha(0.5f);

                    // The date prefs are cleared so the next load, which reads them, runs without
                    // a date range.
                    PrefsUtils.putString2("pref_dynamic_from_date","",DynamicTestListActivity.this);
                    PrefsUtils.putString2("pref_dynamic_to_date","",DynamicTestListActivity.this);

                } else {
                    allCheck.setTextColor(getResources().getColor(ColorRes.filter_unchecked_color));
                    // When a child box unchecked ALL, that child has already removed ALL from the
                    // string, so this branch is skipped and only the ALL label is recolored.
                    if (selectedFilters.contains(TestReportFilter.ALL.toString())) {
                        attemptedCheck.setChecked(false);
                        unattemptedCheck.setChecked(false);
                        objectiveCheck.setChecked(false);
                        subjectiveCheck.setChecked(false);

                        attemptedCheck.setTextColor(getResources().getColor(ColorRes.filter_unchecked_color));
                        unattemptedCheck.setTextColor(getResources().getColor(ColorRes.filter_unchecked_color));
                        objectiveCheck.setTextColor(getResources().getColor(ColorRes.filter_unchecked_color));
                        subjectiveCheck.setTextColor(getResources().getColor(ColorRes.filter_unchecked_color));

                        lastWeekCheck.setChecked(false);
                        lastMonthCheck.setChecked(false);
                        customDateCheck.setChecked(false);

                        lastWeekCheck.setTextColor(getResources().getColor(ColorRes.filter_unchecked_color));
                        lastMonthCheck.setTextColor(getResources().getColor(ColorRes.filter_unchecked_color));
                        customDateCheck.setTextColor(getResources().getColor(ColorRes.filter_unchecked_color));

                        editTextFromDate.setEnabled(false);
                        editTextToDate.setEnabled(false);
                        linearLayoutFromDateText.setAlpha(0.5f);
                        linearLayoutToDateText.setAlpha(0.5f);
                    }
                }
            }
        };

        allCheck.setOnCheckedChangeListener(filter_check_lis);

        // Checking appends ATTEMPTED once. Unchecking removes it, and if ALL is present, removes
        // ALL before unchecking the ALL box.
        attemptedCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (!selectedFilters.contains(TestReportFilter.ATTEMPTED.toString())) {
                        selectedFilters = selectedFilters + TestReportFilter.ATTEMPTED.toString();
                    }

                    attemptedCheck.setTextColor(getResources().getColor(ColorRes.filter_checked_color));
                } else {
                    selectedFilters = selectedFilters.replace(TestReportFilter.ATTEMPTED.toString(), "");

                    if (selectedFilters.contains(TestReportFilter.ALL.toString())) {
                        // ALL leaves the string before allCheck.setChecked(false). The ALL
                        // listener fires on that change, finds no ALL, and only recolors instead
                        // of unchecking every other box.
                        selectedFilters = selectedFilters.replace(TestReportFilter.ALL.toString(), "");
                        allCheck.setChecked(false);
                        allCheck.setTextColor(getResources().getColor(ColorRes.filter_unchecked_color));
                    }

                    attemptedCheck.setTextColor(getResources().getColor(ColorRes.filter_unchecked_color));
                }
            }
        });

        // Same rules as the attempted box, applied to the UNATTEMPTED token.
        unattemptedCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (!selectedFilters.contains(TestReportFilter.UNATTEMPTED.toString())) {
                        selectedFilters = selectedFilters + TestReportFilter.UNATTEMPTED.toString();
                    }

                    unattemptedCheck.setTextColor(getResources().getColor(ColorRes.filter_checked_color));
                } else {
                    selectedFilters = selectedFilters.replace(TestReportFilter.UNATTEMPTED.toString(), "");

                    if (selectedFilters.contains(TestReportFilter.ALL.toString())) {
                        selectedFilters = selectedFilters.replace(TestReportFilter.ALL.toString(), "");
                        allCheck.setChecked(false);
                        allCheck.setTextColor(getResources().getColor(ColorRes.filter_unchecked_color));
                    }
                    unattemptedCheck.setTextColor(getResources().getColor(ColorRes.filter_unchecked_color));
                }
            }
        });

        objectiveCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (!selectedFilters.contains(TestReportFilter.OBJECTIVE.toString())) {
                        selectedFilters = selectedFilters + TestReportFilter.OBJECTIVE.toString();
                    }

                    objectiveCheck.setTextColor(getResources().getColor(ColorRes.filter_checked_color));
                } else {
                    // As in the status listeners, ALL leaves the string before the ALL box is
                    // unchecked, so the ALL listener does not clear the other boxes.
                    if (selectedFilters.contains(TestReportFilter.ALL.toString())) {
                        selectedFilters = selectedFilters.replace(TestReportFilter.ALL.toString(),"");
                        allCheck.setChecked(false);
                        allCheck.setTextColor(getResources().getColor(ColorRes.filter_unchecked_color));
                    }

                    selectedFilters = selectedFilters.replace(TestReportFilter.OBJECTIVE.toString(),"");

                    objectiveCheck.setTextColor(getResources().getColor(ColorRes.filter_unchecked_color));
                }
            }
        });

        subjectiveCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (!selectedFilters.contains(TestReportFilter.SUBJECTIVE.toString())) {
                        selectedFilters = selectedFilters + TestReportFilter.SUBJECTIVE.toString();
                    }

                    subjectiveCheck.setTextColor(getResources().getColor(ColorRes.filter_checked_color));
                } else {
                    if (selectedFilters.contains(TestReportFilter.ALL.toString())) {
                        selectedFilters = selectedFilters.replace(TestReportFilter.ALL.toString(),"");
                        allCheck.setChecked(false);
                        allCheck.setTextColor(getResources().getColor(ColorRes.filter_unchecked_color));
                    }

                    selectedFilters = selectedFilters.replace(TestReportFilter.SUBJECTIVE.toString(),"");

                    subjectiveCheck.setTextColor(getResources().getColor(ColorRes.filter_unchecked_color));
                }
            }
        });

        // Picking a date choice appends its token and drops ALL, so the string never holds ALL
        // together with a date token picked here. Unpicking removes only its own token.
        lastWeekCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {

                    if (!selectedFilters.contains(TestReportFilter.LASTWEEK.toString())) {
                        selectedFilters = selectedFilters + TestReportFilter.LASTWEEK.toString();
                    }

                    lastWeekCheck.setTextColor(getResources().getColor(ColorRes.filter_checked_color));
                    if (selectedFilters.contains(TestReportFilter.ALL.toString())) {
                        selectedFilters = selectedFilters.replace(TestReportFilter.ALL.toString(),"");
                        allCheck.setChecked(false);
                        allCheck.setTextColor(getResources().getColor(ColorRes.filter_unchecked_color));
                    }
                } else {
                    selectedFilters = selectedFilters.replace(TestReportFilter.LASTWEEK.toString(),"");
                    lastWeekCheck.setTextColor(getResources().getColor(ColorRes.filter_unchecked_color));
                }
            }
        });

        // Same rules as last week, applied to the LASTMONTH token.
        lastMonthCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (!selectedFilters.contains(TestReportFilter.LASTMONTH.toString())) {
                        selectedFilters = selectedFilters + TestReportFilter.LASTMONTH.toString();
                    }

                    lastMonthCheck.setTextColor(getResources().getColor(ColorRes.filter_checked_color));
                    if (selectedFilters.contains(TestReportFilter.ALL.toString())) {
                        selectedFilters = selectedFilters.replace(TestReportFilter.ALL.toString(),"");
                        allCheck.setChecked(false);
                        allCheck.setTextColor(getResources().getColor(ColorRes.filter_unchecked_color));
                    }
                } else {
                    selectedFilters = selectedFilters.replace(TestReportFilter.LASTMONTH.toString(),"");
                    lastMonthCheck.setTextColor(getResources().getColor(ColorRes.filter_unchecked_color));
                }
            }
        });

        // Picking the custom range also enables and undims the date fields. Apply is disabled, and
        // the method returns early, only when both fields are empty. Every other path, including
        // unpicking, ends with apply enabled.
        customDateCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (!selectedFilters.contains(TestReportFilter.CUSTOM.toString())) {
                        selectedFilters = selectedFilters + TestReportFilter.CUSTOM.toString();
                    }

                    customDateCheck.setTextColor(getResources().getColor(ColorRes.filter_checked_color));

                    editTextFromDate.setEnabled(true);
                    editTextToDate.setEnabled(true);
                    linearLayoutFromDateText.setAlpha(1.0f);
                    linearLayoutToDateText.setAlpha(1.0f);

                    if (selectedFilters.contains(TestReportFilter.ALL.toString())) {
                        selectedFilters = selectedFilters.replace(TestReportFilter.ALL.toString(),"");
                        allCheck.setChecked(false);
                        allCheck.setTextColor(getResources().getColor(ColorRes.filter_unchecked_color));
                    }

                    if (TextUtils.isEmpty(editTextFromDate.getText().toString()) && TextUtils.isEmpty(editTextToDate.getText().toString())) {
                        applyButton.setEnabled(false);
                        return;
                    }
                } else {
                    selectedFilters = selectedFilters.replace(TestReportFilter.CUSTOM.toString(),"");
                    customDateCheck.setTextColor(getResources().getColor(ColorRes.filter_unchecked_color));

                    editTextFromDate.setEnabled(false);
                    editTextToDate.setEnabled(false);
                    linearLayoutFromDateText.setAlpha(0.5f);
                    linearLayoutToDateText.setAlpha(0.5f);
                }

                applyButton.setEnabled(true);
            }
        });

        // Both pickers open on today's date, taken when the dialog is built.
        final Calendar currentDate = Calendar.getInstance();
        final DatePickerDialog datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                fromDate = displayDateFormat.format(newDate.getTime());
                PrefsUtils.putString2("pref_dynamic_from_date", fromDate, DynamicTestListActivity.this);
                editTextFromDate.setText(fromDate);
                if (!TextUtils.isEmpty(editTextToDate.getText().toString())) {
                    applyButton.setEnabled(true);
                }
            }
        }, currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH));

        final DatePickerDialog datePicker2 = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                toDate = displayDateFormat.format(newDate.getTime());
                PrefsUtils.putString2("pref_dynamic_to_date", toDate, DynamicTestListActivity.this);
                editTextToDate.setText(toDate);
                if (!TextUtils.isEmpty(editTextFromDate.getText().toString())) {
                    applyButton.setEnabled(true);
                }

            }
        }, currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH));

        // Each date field opens its own picker; the fields are enabled only while custom is
        // picked, which gates these taps.
        editTextFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePicker.show();
            }
        });

        editTextToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePicker2.show();
            }
        });

        // Applies the date choice first, in the order custom, last month, last week, so when
        // several date tokens are in the string the custom range wins. An empty or reversed custom
        // range sets dateFilterAvailable false. The dialog then stays open with an invalid range
        // toast and no load starts.
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Set Date Text Based on Filter Selected
                boolean dateFilterAvailable = true;
                if (selectedFilters.contains(TestReportFilter.CUSTOM.toString())) {
                    // These locals shadow the activity's fromDate and toDate fields and hold the
                    // texts currently in the boxes.
                    String fromDate = editTextFromDate.getText().toString();
                    String toDate = editTextToDate.getText().toString();
                    try {
                        if (!TextUtils.isEmpty(fromDate) && !TextUtils.isEmpty(toDate)) {
                            // fromDateObj holds the parsed to date and toDateObj the from date.
                            // The range is therefore rejected when its end is before its start,
                            // and equal dates are accepted.
                            Date fromDateObj = displayDateFormat.parse(toDate);
                            Date toDateObj = displayDateFormat.parse(fromDate);
                            if (fromDateObj.before(toDateObj)) {
                                dateFilterAvailable = false;
                            } else {
                                dateRangeText.setText(fromDate + " to " + toDate);
                                PrefsUtils.putString2("pref_dynamic_from_date", fromDate,DynamicTestListActivity.this);
                                PrefsUtils.putString2("pref_dynamic_to_date", toDate,DynamicTestListActivity.this);
                            }
                        } else {
                            dateFilterAvailable = false;
                        }
                    } catch (ParseException e) {
                        // An unparseable date is only logged and leaves dateFilterAvailable true.
                        // The load then runs with whatever the date prefs already held.
                        e.printStackTrace();
                    }
                } else if (selectedFilters.contains(TestReportFilter.LASTMONTH.toString())) {
                    //Last Month
                    Calendar cal1 = Calendar.getInstance();
                    // Last month is the last 30 days, not a calendar month: the from date is today
                    // minus 30 days and the to date is today, both in dd-MM-yyyy.
                    cal1.add(Calendar.DATE, -30);

                    String date1 = displayDateFormat.format(cal1.getTime());
                    Calendar cal2 = Calendar.getInstance();
                    String date2 = displayDateFormat.format(cal2.getTime());

                    PrefsUtils.putString2("pref_dynamic_from_date", date1,DynamicTestListActivity.this);
                    PrefsUtils.putString2("pref_dynamic_to_date", date2,DynamicTestListActivity.this);
                    dateRangeText.setText("Last Month");
                } else if (selectedFilters.contains(TestReportFilter.LASTWEEK.toString())) {
                    //Last Week
                    Calendar cal1 = Calendar.getInstance();
                    // Last week is today minus 7 days through today, in dd-MM-yyyy.
                    cal1.add(Calendar.DATE, -7);

                    String date1 = displayDateFormat.format(cal1.getTime());
                    Calendar cal2 = Calendar.getInstance();
                    String date2 = displayDateFormat.format(cal2.getTime());

                    PrefsUtils.putString2("pref_dynamic_from_date", date1,DynamicTestListActivity.this);
                    PrefsUtils.putString2("pref_dynamic_to_date", date2,DynamicTestListActivity.this);
                    dateRangeText.setText("Last Week");
                }

                if (dateFilterAvailable) {

                    //Prepare Filter List
                    if (!(AppUtils.isMobileUserAgent(DynamicTestListActivity.this) || AppUtils.isPortraitModeEnabled(DynamicTestListActivity.this))) {
                        filterScrollView.setVisibility(View.VISIBLE);

                        // With ALL, a single chip is shown and the four individual ones are
                        // hidden. Otherwise one chip is shown for each status or type token
                        // present.
                        if (selectedFilters.contains(TestReportFilter.ALL.toString())) {
                            allFilterLayout.setVisibility(View.VISIBLE);
                            attemptedFilterLayout.setVisibility(View.GONE);
                            unattemptedFilterLayout.setVisibility(View.GONE);
                            objectiveFilterLayout.setVisibility(View.GONE);
                            subjectiveFilterLayout.setVisibility(View.GONE);
                        } else {
                            if (selectedFilters.contains(TestReportFilter.ATTEMPTED.toString()))
                                attemptedFilterLayout.setVisibility(View.VISIBLE);
                            else
                                attemptedFilterLayout.setVisibility(View.GONE);

                            if (selectedFilters.contains(TestReportFilter.UNATTEMPTED.toString()))
                                unattemptedFilterLayout.setVisibility(View.VISIBLE);
                            else
                                unattemptedFilterLayout.setVisibility(View.GONE);

                            if (selectedFilters.contains(TestReportFilter.OBJECTIVE.toString()))
                                objectiveFilterLayout.setVisibility(View.VISIBLE);
                            else
                                objectiveFilterLayout.setVisibility(View.GONE);

                            if (selectedFilters.contains(TestReportFilter.SUBJECTIVE.toString()))
                                subjectiveFilterLayout.setVisibility(View.VISIBLE);
                            else
                                subjectiveFilterLayout.setVisibility(View.GONE);
                        }

                        // The date chip shows when any of the three date tokens is present.
                        if (selectedFilters.contains(TestReportFilter.LASTWEEK.toString()) || selectedFilters.contains(TestReportFilter.LASTMONTH.toString())
                                || selectedFilters.contains(TestReportFilter.CUSTOM.toString()))
                            dateFilterLayout.setVisibility(View.VISIBLE);
                        else
                            dateFilterLayout.setVisibility(View.GONE);
                    }

                    // Cancels any running load before the new one, as in setupTabs.
                    if (dataLoadTask != null) {
                        if (dataLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
                            dataLoadTask.cancel(true);
                            AppUtils.dismissProgressDialog();
                        }
                        dataLoadTask = null;
                    }

                    // The dialog is dismissed before the load starts; the task's onPreExecute then
                    // shows its own progress dialog.
                    dialog.dismiss();

                    dataLoadTask = new TestListLoadTask();
                    dataLoadTask.execute(selectedFilters);
                } else {
                    // The toast is the only feedback on a rejected range; selectedFilters keeps
                    // the dialog's edits and the dialog stays open.
                    AppUtils.showToast(DynamicTestListActivity.this, getResources().getString(StringRes.invalid_date_range_message), Toast.LENGTH_SHORT, Gravity.CENTER_HORIZONTAL);
                }
            }
        });

        // Cancel restores the string captured before the ALL expansion.
        final String originalFilters = prevSelectedFilter;
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                selectedFilters = originalFilters;
            }
        });
    }

    /**
     * Called from TileLoadTask with the subjects read back from the repository. It builds a fresh
     * adapter with one DynamicTestFragment per subject and attaches it to the pager and tabs. It
     * then tags each tab with its subject code and hands over to setupTabs. An empty list hides
     * the tabs and shows the empty text instead.
     */
    private void populateTabs(ArrayList<Subject> courseList) {
        this.courseList = courseList;
        if (courseList.size() > 0) {
            pagerAdapter = new TestPagerAdapter(getSupportFragmentManager());
            String subName;

            for (int i = 0; i < courseList.size(); i++) {
                // Underscores in subject names become spaces in tab titles. Example:
                // Physics_Part_1 gets the title Physics Part 1.
                if (courseList.get(i).getSubjectName().contains("_")) {
                    subName = courseList.get(i).getSubjectName().replace("_", " ");
                } else {
                    subName = courseList.get(i).getSubjectName();

                }
                pagerAdapter.addFragment(new DynamicTestFragment(), subName);
            }

            viewPager.setAdapter(pagerAdapter);
            // setupWithViewPager creates the tabs from the adapter's page titles, so the content
            // descriptions can only be set after it. setupTabs and onTabSelected read the subject
            // code from them.
            tabLayout.setupWithViewPager(viewPager);
            for (int i = 0; i < courseList.size(); i++) {
                tabLayout.getTabAt(i).setContentDescription(courseList.get(i).getSubjectCode());
            }

            ViewGroup rootViewTab = (ViewGroup) tabLayout.getChildAt(0);
            if (rootViewTab != null) {
                AppUtils.styleTextViews(DynamicTestListActivity.this, rootViewTab, false, 0);
            }
            // Starts the load for the tab at selectedTabIndex, so a rebuild keeps the user's tab
            // when that position still exists.
            setupTabs();
        } else {
            tabLayout.setVisibility(View.GONE);
            TextView emptyText = (TextView) findViewById(IdRes.empty_text);
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the launch extras, stores the opened product as current in prefs, binds the views and
     * clears the stored date range. It then starts the tile load, wires the subscribe card,
     * numbers the help steps by whether a dashboard exists, and shows the help overlay while its
     * pref is set. It must run after setContentView, as onCreate arranges.
     */
    private void initViews() {
        tileTracker = new ResponseParser();

        String productName = "";

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            productCode = bundle.getString("productCode");
            productName = bundle.getString("testSeriesName");
            productType = bundle.getString("type");
            // Any type other than course, in any case, becomes p. This code is passed to
            // requestTiles.
            productType = productType.equalsIgnoreCase("course") ? "c" : "p";
            // The opened product becomes the current one: its code and name, its course database
            // (named for the code) and the course the store sells.
            PrefsUtils.putString2(String.format("%1$s_pref_uservo_productvo_productcode", AppUtils.getUserCode(this)), productCode, this);
            PrefsUtils.putString2(String.format("%1$s_pref_uservo_productvo_productname", AppUtils.getUserCode(this)), productName, this);
            PrefsUtils.putString2("pref_uservo_productvo_dbname", productCode + getString(StringRes.db_extension), this);
            PrefsUtils.putString2("pref_uservo_productvo_coursecode", productCode, this);
        }

        backIcon = (TextView) findViewById(IdRes.back_icon);
        titleText = (TextView) findViewById(IdRes.title_text);
        titleText.setText(productName);
        filterFab = (FloatingActionButton) findViewById(IdRes.filter_fab);
        viewPager = (ViewPager) findViewById(IdRes.view_pager);
        tabLayout = (TabLayout) findViewById(IdRes.tab_layout);

        filterScrollView = (HorizontalScrollView) findViewById(IdRes.filter_chips_scroll);

        dateFilterLayout = (LinearLayout) findViewById(IdRes.date_filter_layout);
        statLabel1 = (TextView) findViewById(IdRes.stat_label_1);
        dateRangeText = (TextView) findViewById(IdRes.date_range_text);
        dateFilterLabel = (TextView) findViewById(IdRes.date_filter_label);

        allFilterLayout = (LinearLayout) findViewById(IdRes.all_filter_layout);
        allFilterLabel = (TextView) findViewById(IdRes.all_filter_label);

        attemptedFilterLayout = (LinearLayout) findViewById(IdRes.attempted_filter_layout);
        attemptedFilterLabel = (TextView) findViewById(IdRes.attempted_filter_label);

        unattemptedFilterLayout = (LinearLayout) findViewById(IdRes.unattempted_filter_layout);
        unattemptedFilterLabel = (TextView) findViewById(IdRes.unattempted_filter_label);

        objectiveFilterLayout = (LinearLayout) findViewById(IdRes.objective_filter_layout);
        objectiveFilterLabel = (TextView) findViewById(IdRes.objective_filter_label);

        subjectiveFilterLayout = (LinearLayout) findViewById(IdRes.subjective_filter_layout);
        subjectiveFilterLabel = (TextView) findViewById(IdRes.subjective_filter_label);

        helpIcon = (TextView) findViewById(IdRes.help_icon);
        homeIcon = (TextView) findViewById(IdRes.home_icon);
        dashboardIcon = (TextView) findViewById(IdRes.dashboard_icon);

        statLabel0 = (TextView) findViewById(IdRes.stat_label_0);
        statLabel4 = (TextView) findViewById(IdRes.stat_label_4);
        statLabel5 = (TextView) findViewById(IdRes.stat_label_5);
        statLabel6 = (TextView) findViewById(IdRes.stat_label_6);
        statLabel7 = (TextView) findViewById(IdRes.stat_label_7);
        statLabel8 = (TextView) findViewById(IdRes.stat_label_8);
        statLabel9 = (TextView) findViewById(IdRes.stat_label_9);
        attemptedCountText = (TextView) findViewById(IdRes.attempted_count_text);
        statLabel2 = (TextView) findViewById(IdRes.stat_label_2);
        statLabel3 = (TextView) findViewById(IdRes.stat_label_3);

        subscribeCard = (CardView) findViewById(IdRes.subscribe_card);

        // Every visit starts with no date range, because TestListLoadTask reads these prefs on
        // every load.
        PrefsUtils.putString2("pref_dynamic_from_date","",this);
        PrefsUtils.putString2("pref_dynamic_to_date","",this);

        dateFilterLayout.setVisibility(View.GONE);

        // With network, the tiles are requested with the tracker key stored for this user and
        // product, and this activity gets the callback. Without network, TileLoadTask parses an
        // empty string at once.
        if (AppUtils.isNetworkConnected(this)) {
            String title = this.getResources().getString(StringRes.loading_message);
            AppUtils.showProgressDialog(title, DynamicTestListActivity.this);
            // Key example: user code U7 and product P1 give U7_P1_dynamic_test_tile_key.
            String keyTile = String.format("%1$s_%2$s_dynamic_test_tile_key", AppUtils.getUserCode(this), productCode);

            String tileTrackerKey = PrefsUtils.getString2(keyTile, "",this);
            ApiManager.getInstance(this).getApi().requestTiles(AppUtils.getUserCode(this), productCode, productType, tileTrackerKey, ApiEndpoint.DYNAMIC_TEST_TILE, this);
        }else {
            new TileLoadTask(ApiEndpoint.DYNAMIC_TEST_TILE, "").execute("");
        }

        subscribeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DynamicTestListActivity.this.checkSubscription();
            }
        });

        // Without a dashboard there is no browse step. The header title shows the product name,
        // the home and dashboard icons are hidden, and on mobile or in portrait mode the separate
        // title text is hidden too.
        if(!getResources().getBoolean(BoolRes.has_dashboard)){
            HELP_FILTER = 1;
            HELP_BUY_NOW = 2;
            int backIconId = IdRes.header_title_text;
            if(this.findViewById(backIconId) != null){
                this.findViewById(backIconId).setVisibility(View.VISIBLE);
                ((TextView)this.findViewById(backIconId)).setText(productName);
            }

            homeIcon.setVisibility(View.GONE);
            dashboardIcon.setVisibility(View.GONE);
            if(AppUtils.isMobileUserAgent(DynamicTestListActivity.this) ||
                    AppUtils.isPortraitModeEnabled(DynamicTestListActivity.this)) {
                titleText.setVisibility(View.GONE);
            }

        }else{
            HELP_BROWSE_COURSE = 1;
            HELP_FILTER = 2;
            HELP_BUY_NOW = 3;
        }

        // The overlay starts at helpStep 1 while the pref holds its default; the help callbacks
        // below turn it off.
        if (PrefsUtils.getBoolean2("pref_key_is_help_show_dynamic_test", true, this)) {
            showHelpOverlay();
        }
    }

    /**
     * Repeats the networked tile request from initViews. Without network it does nothing, unlike
     * initViews and onResume, which fall back to parsing an empty string.
     */
    public void reloadTiles() {
        if (AppUtils.isNetworkConnected(this)) {
            String title = this.getResources().getString(StringRes.loading_message);
            AppUtils.showProgressDialog(title, DynamicTestListActivity.this);
            String keyTile = String.format("%1$s_%2$s_dynamic_test_tile_key", AppUtils.getUserCode(this), productCode);

            String tileTrackerKey = PrefsUtils.getString2(keyTile, "",this);
            ApiManager.getInstance(this).getApi().requestTiles(AppUtils.getUserCode(this), productCode, productType, tileTrackerKey, ApiEndpoint.DYNAMIC_TEST_TILE, this);
        }
    }


    /**
     * HelpScreenView callback. With true, it records that help may be skipped and turns the
     * first-visit overlay off. In both cases it moves to the next step and shows it while the step
     * is within HELP_BUY_NOW. Example with a dashboard: steps 1, 2 and 3 show, and the call after
     * step 3 makes helpStep 4, so nothing more shows.
     */
    @Override
    public void setExpanded(boolean isExpanded) {
        if(isExpanded){
            PrefsUtils.putBoolean2("pref_key_is_help_skip_show_dynamic_test",true,this);
            if(PrefsUtils.getBoolean2("pref_key_is_help_show_dynamic_test",true,this)){
                PrefsUtils.putBoolean2("pref_key_is_help_show_dynamic_test",false,this);
            }
        }

        helpStep++;
        if(helpStep != 0 && helpStep <= HELP_BUY_NOW) {
            showHelpOverlay();
        }
    }

    /**
     * Failure callback for the tile request started by this activity. It dismisses the progress
     * dialog and toasts the job message, or a default error when the message is empty. For the
     * tile endpoint it falls back to TileLoadTask with an empty string, so the subjects are still
     * read from the repository and the tabs built.
     */
    @Override
    public void onJobFailed(Job job) {
        ApiEndpoint source = job.getSource();

        if (job.getMessage() != null && !job.getMessage().equals("")) {
            int count = job.getCode();
            AppUtils.dismissProgressDialog();
            // Code 600 suppresses the toast; the fallback below still runs for a tile failure.
            if (count != 600) {
                AppUtils.showToast(this, job.getMessage(), Toast.LENGTH_SHORT, Gravity.CENTER);
            }
        } else {
            AppUtils.dismissProgressDialog();
            AppUtils.showToast(this, getResources().getString(StringRes.default_error_message), Toast.LENGTH_SHORT, Gravity.CENTER);
        }

        if (source == ApiEndpoint.DYNAMIC_TEST_TILE) {
            AppUtils.dismissProgressDialog();
            new TileLoadTask(ApiEndpoint.DYNAMIC_TEST_TILE, "").execute("");
        }
    }

    /**
     * HelpScreenView callback that turns the first-visit help pref off.
     */
    @Override
    public void onRetry() {
        PrefsUtils.putBoolean2("pref_key_is_help_show_dynamic_test",false,this);
    }

    /**
     * Stores the inverse of isLoading in the first-visit help pref.
     */
    @Override
    public void setLoading(boolean isLoading) {
        PrefsUtils.putBoolean2("pref_key_is_help_show_dynamic_test",!isLoading,this);
    }

    /**
     * Only the tile endpoint is handled. Its response text goes to TileLoadTask, which parses it
     * and rebuilds the tabs.
     */
    @Override
    public void onJobFinished(Job job) {
        ApiEndpoint source = job.getSource();

        if (source == ApiEndpoint.DYNAMIC_TEST_TILE) {
            AppUtils.dismissProgressDialog();
            // The job message is passed as the text that tileTracker.parseTests receives for this
            // product.
            new TileLoadTask(ApiEndpoint.DYNAMIC_TEST_TILE, "").execute(job.getMessage());
        }
    }

    /**
     * super.onBackPressed finishes this activity first. With a dashboard configured, the dashboard
     * is then started and finish is called again.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(getResources().getBoolean(BoolRes.has_dashboard)){
            Intent intent = new Intent(this, DashboardActivity.class);
            intent.putExtra("isFirstTimeLaunch", false);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Dispatches by view identity. Help restarts the overlay at step 1, home and dashboard open
     * the dashboard, back opens it only when configured, and the filter button opens the dialog.
     * Each chip close label hides its chip, drops its token from selectedFilters and restarts the
     * load.
     */
    @Override
    public void onClick(View v) {
        if(v == helpIcon){
            helpStep = 1;
            showHelpOverlay();
        }else if(v == homeIcon || v == dashboardIcon){
            Intent intent = new Intent(DynamicTestListActivity.this, DashboardActivity.class);
            intent.putExtra("isFirstTimeLaunch", false);
            startActivity(intent);
            finish();
        }else if(v == backIcon){
            // Back finishes in both cases; the dashboard is started first only when the app has
            // one.
            if(getResources().getBoolean(BoolRes.has_dashboard)){
                Intent intent = new Intent(this, DashboardActivity.class);
                intent.putExtra("isFirstTimeLaunch", false);
                startActivity(intent);
            }
            finish();
        }else if(v == attemptedFilterLabel){
            attemptedFilterLayout.setVisibility(View.GONE);
            // replace on an absent token changes nothing, so the contains test only skips the
            // work. The load restarts either way.
            if(selectedFilters.contains(TestReportFilter.ATTEMPTED.toString())){
                selectedFilters = selectedFilters.replace(TestReportFilter.ATTEMPTED.toString(),"");
            }

            if (dataLoadTask != null) {
                if (dataLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
                    dataLoadTask.cancel(true);
                    AppUtils.dismissProgressDialog();
                }
                dataLoadTask = null;
            }

            dataLoadTask = new TestListLoadTask();
            dataLoadTask.execute(selectedFilters);
        }else if(v == unattemptedFilterLabel){
            unattemptedFilterLayout.setVisibility(View.GONE);
            if(selectedFilters.contains(TestReportFilter.UNATTEMPTED.toString())){
                selectedFilters = selectedFilters.replace(TestReportFilter.UNATTEMPTED.toString(),"");
            }

            if (dataLoadTask != null) {
                if (dataLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
                    dataLoadTask.cancel(true);
                    AppUtils.dismissProgressDialog();
                }
                dataLoadTask = null;
            }

            dataLoadTask = new TestListLoadTask();
            dataLoadTask.execute(selectedFilters);
        }else if(v == objectiveFilterLabel){
            objectiveFilterLayout.setVisibility(View.GONE);
            if(selectedFilters.contains(TestReportFilter.OBJECTIVE.toString())){
                selectedFilters = selectedFilters.replace(TestReportFilter.OBJECTIVE.toString(),"");
            }

            if (dataLoadTask != null) {
                if (dataLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
                    dataLoadTask.cancel(true);
                    AppUtils.dismissProgressDialog();
                }
                dataLoadTask = null;
            }

            dataLoadTask = new TestListLoadTask();
            dataLoadTask.execute(selectedFilters);
        }else if(v == subjectiveFilterLabel){
            subjectiveFilterLayout.setVisibility(View.GONE);
            if(selectedFilters.contains(TestReportFilter.SUBJECTIVE.toString())){
                selectedFilters = selectedFilters.replace(TestReportFilter.SUBJECTIVE.toString(),"");
            }

            if (dataLoadTask != null) {
                if (dataLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
                    dataLoadTask.cancel(true);
                    AppUtils.dismissProgressDialog();
                }
                dataLoadTask = null;
            }

            dataLoadTask = new TestListLoadTask();
            dataLoadTask.execute(selectedFilters);
        }else if(v == dateFilterLabel){
            dateFilterLayout.setVisibility(View.GONE);
            // Only the first date token found is removed, checked in the order last week, last
            // month, custom.
            if(selectedFilters.contains(TestReportFilter.LASTWEEK.toString())){
                selectedFilters = selectedFilters.replace(TestReportFilter.LASTWEEK.toString(),"");
            }else if(selectedFilters.contains(TestReportFilter.LASTMONTH.toString())){
                selectedFilters = selectedFilters.replace(TestReportFilter.LASTMONTH.toString(),"");
            }else if(selectedFilters.contains(TestReportFilter.CUSTOM.toString())){
                selectedFilters = selectedFilters.replace(TestReportFilter.CUSTOM.toString(),"");
            }
            // Clearing the prefs is what removes the range from the next load, because
            // TestListLoadTask reads the dates from them, not from selectedFilters.
            PrefsUtils.putString2("pref_dynamic_from_date","",this);
            PrefsUtils.putString2("pref_dynamic_to_date","",this);

            if (dataLoadTask != null) {
                if (dataLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
                    dataLoadTask.cancel(true);
                    AppUtils.dismissProgressDialog();
                }
                dataLoadTask = null;
            }

            dataLoadTask = new TestListLoadTask();
            dataLoadTask.execute(selectedFilters);
        }else if(v == filterFab){
            showFilterDialog();
        }
    }

    /**
     * Uses the portrait layout on mobile or in portrait mode and the wide one otherwise. initViews
     * must run right after setContentView, because it looks up views and starts loading. The font,
     * icon and listener setup that follow need the views initViews bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int layout = LayoutRes.activity_dynamic_test_list_portrait;

        if(AppUtils.isMobileUserAgent(this) || AppUtils.isPortraitModeEnabled(this)) {
            layout = LayoutRes.activity_dynamic_test_list_portrait;
        }else{
            layout = LayoutRes.activity_dynamic_test_list;
        }

        setContentView(layout);

        initViews();
        setupWindow();
        setPlaceholderTexts();
        applyIconFonts();
        setOnClickListeners();
    }

    /**
     * When the test-done flag is set, it is cleared first so the reload happens once. Tiles are
     * then requested again, or parsed from an empty string without network, and the tabs are
     * rebuilt.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(PrefsUtils.getBoolean2("pref_key_test_done",false,this)){
            PrefsUtils.putBoolean2("pref_key_test_done",false,this);

            if (AppUtils.isNetworkConnected(this)) {
                String title = this.getResources().getString(StringRes.loading_message);
                AppUtils.showProgressDialog(title, DynamicTestListActivity.this);
                String keyTile = String.format("%1$s_%2$s_dynamic_test_tile_key", AppUtils.getUserCode(this), productCode);

                String tileTrackerKey = PrefsUtils.getString2(keyTile, "",this);
                ApiManager.getInstance(this).getApi().requestTiles(AppUtils.getUserCode(this), productCode, productType, tileTrackerKey, ApiEndpoint.DYNAMIC_TEST_TILE, this);
            }else {
                new TileLoadTask(ApiEndpoint.DYNAMIC_TEST_TILE, "").execute("");
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Loads the test list for the selected subject on a worker thread, using the given filter
     * string, and hands it to the fragment of the selected tab. A progress dialog is shown in
     * onPreExecute and dismissed in onPostExecute.
     */
    public class TestListLoadTask extends AsyncTask<String, Void, Object> {

        String filter;

        @Override
        protected Object doInBackground(String... params) {
            // params[0] is the filter string; callers pass selectedFilters as it stands when they
            // start the task.
            filter = params[0];

            String from_date = PrefsUtils.getString2("pref_dynamic_from_date","",DynamicTestListActivity.this);
            String to_date = PrefsUtils.getString2("pref_dynamic_to_date","",DynamicTestListActivity.this);

            String fromDate = from_date;
            String toDate = to_date;

            // Converts the stored dates to yyyy-MM-dd and moves the end forward by one day, so a
            // range ending on a month's last day is sent as ending on the 1st of the next month.
            // With no range stored, parsing the empty from date throws at once and both dates are
            // sent as empty strings. If only the to date fails, the from date is already
            // converted.
            try {
                fromDate = apiDateFormat.format(displayDateFormat.parse(from_date));
                Date toDateObj = displayDateFormat.parse(to_date);

                // Move the end date forward by one day
                Calendar c = Calendar.getInstance();
                c.setTime(toDateObj);
                c.add(Calendar.DATE, 1);

                toDate = apiDateFormat.format(c.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // pref_today_date is passed through to getTestList as stored, and is empty when
            // absent.
            String todayDate = PrefsUtils.getString2("pref_today_date", "", DynamicTestListActivity.this);

            return getTestApi().getTestList(AppUtils.getUserCode(DynamicTestListActivity.this), selectedTabName, productCode, fromDate,
                    toDate, filter, todayDate);
        }

        /**
         * Runs on the UI thread after the load. The result is cast to a list and given to the
         * fragment at the selected tab position, fetched straight from the adapter's list. The
         * empty text shows when the list has no items. A failed cast or a missing adapter is only
         * logged, after the dialog has been dismissed.
         */
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            AppUtils.dismissProgressDialog();
            ArrayList tileList;

            try {
                tileList = (ArrayList) result;
                TestPagerAdapter pagerAdapter = (TestPagerAdapter) viewPager.getAdapter();
                DynamicTestFragment fragment = (DynamicTestFragment) pagerAdapter.getItem(tabLayout.getSelectedTabPosition());
                fragment.setTestList(tileList);
                TextView emptyText = (TextView) findViewById(IdRes.empty_text);
                if (tileList.size() < 1) {
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    emptyText.setVisibility(View.GONE);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            String title = DynamicTestListActivity.this.getResources().getString(StringRes.loading_message);
            AppUtils.showProgressDialog(title, DynamicTestListActivity.this);
        }
    }

    /**
     * Parses the tile text given as params[0] for the product, then reads the product's subjects
     * for this user from the repository, all on a worker thread. onPostExecute passes them to
     * populateTabs. Only the DYNAMIC_TEST_TILE endpoint does work; any other returns null.
     */
    public class TileLoadTask extends AsyncTask<String, Void, Object> {
        ApiEndpoint requestType;
        String extra;

        public TileLoadTask(ApiEndpoint endPoint, String extra) {
            this.requestType = endPoint;
            this.extra = extra;
        }

        @Override
        protected Object doInBackground(final String... params) {
            if (requestType == ApiEndpoint.DYNAMIC_TEST_TILE) {
                // The parse runs first, on this thread. getTileList below reads the subject list
                // from the local repository.
                new Runnable() {
                    @Override
                    public void run() {
                        tileTracker.parseTests(DynamicTestListActivity.this, params[0], productCode);
                    }
                }.run();
                // The subjects come from the repository the parse above has just written, so they
                // reflect the latest tile text.
                return getTestApi().getSubjects(productCode, AppUtils.getUserCode(DynamicTestListActivity.this));
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            AppUtils.dismissProgressDialog();

            // Runs on the UI thread, so the pager and tabs are rebuilt there.
            populateTabs((ArrayList<Subject>)result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            String title = DynamicTestListActivity.this.getResources().getString(StringRes.loading_message);
            AppUtils.showProgressDialog(title, DynamicTestListActivity.this);
        }
    }

    /**
     * Holds the fragments and their titles in two lists kept in step by addFragment, so index i of
     * both belongs to page i.
     */
    class TestPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        TestPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles become the tab texts through setupWithViewPager in populateTabs.
            return mFragmentTitleList.get(position);
        }

        /**
         * One id per fragment instance: reloadTiles builds new fragments, and under the old ids
         * the pager would keep showing the fragments it already holds.
         */
        @Override
        public long getItemId(int position) {
            return System.identityHashCode(mFragmentList.get(position));
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance created in populateTabs. TestListLoadTask also calls this
            // directly to reach the fragment of the selected tab.
            return mFragmentList.get(position);
        }

        void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }
    }
}
