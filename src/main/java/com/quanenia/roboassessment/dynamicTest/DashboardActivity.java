/*
 * Runs the dashboard for the dynamic-test mode. It lists the user's products in a horizontal strip
 * and, below them, shows one tab per course series, each tab backed by a DynamicTestListFragment.
 * onCreate builds the views, starts a data upload and a device registration when their conditions
 * hold, then asks the app update manager for update info. Unless an update flow starts, that
 * answer leads to the product course list being requested online or read offline. CourseLoadTask
 * parses each reply off the main thread and, for the product list, chains a series-details request
 * whose reply comes back through a second CourseLoadTask that builds the tabs. Network replies
 * arrive through the JobListener callbacks, and the tab listeners call back into selectCourseTab,
 * which relies on the tab tags set by setupTabs and updates selectedTab.
 */
package com.quanenia.roboassessment.dynamicTest;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.firebase.iid.FirebaseInstanceId;
import com.quanenia.intentservices.MTDataSyncService;
import com.quanenia.qrcode.barcodereader.BarcodeCaptureActivity;
import com.quanenia.roboassessment.dynamicTest.fragments.NavigationDrawerFragment;

import app.adapter.SubscriptionAdapter;
import app.api.Job;
import app.api.JobListener;
import callback.ClickListener;
import app.parse.CrashHandler;
import app.parse.ResponseParser;
import listener.ProductClickListener;
import data.ApiManager;
import network.RequestParamsFactory;
import data.ProductRepository;
import app.model.DeviceInfo;
import app.model.UserProduct;
import app.testseries.CourseTab;
import app.dynamictest.DynamicTestListFragment;
import app.ui.ApiEndpoint;
import app.ui.AppUtils;
import app.ui.PrefsUtils;
import app.ui.TestType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import res.BoolRes;
import res.ColorRes;
import res.IdRes;
import res.LayoutRes;
import res.AppDrawables;
import res.StringRes;

/**
 * The activity is its own listener for the drawer, view clicks, network jobs, product taps and
 * dialog confirms, so this one instance receives callbacks from all of them; onConfirm finishes
 * it.
 */
public class DashboardActivity extends AppCompatActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks, View.OnClickListener, JobListener, ProductClickListener, ClickListener {

    private NavigationDrawerFragment mNavigationDrawerFragment;
    protected RecyclerView productRecyclerView;
    private SubscriptionAdapter mProductAdapter;
    private ViewPager mViewPager;
    TabLayout mTabLayout;
    TextView titleText, closeText, subtitleText;
    LinearLayout optionsLayout;
    RelativeLayout contentLayout;
    /**
     * Index of the tab to select when tabs are built; selectCourseTab writes it and
     * setupTabSelection reads it, starting from 0.
     */
    int selectedTab = 0;
    DrawerLayout drawerLayout;
    /**
     * Request code for the barcode scan started from onClick; onActivityResult uses it to tell the
     * scan result apart from the update-flow result.
     */
    private static final int QR_SCANNER_REQUEST_CODE = 1000;
    Button scanButton;
    /**
     * Parser that CourseLoadTask uses off the main thread; it is created in initViews, so no task
     * may start before that runs.
     */
    ResponseParser dashboardRepository;
    /**
     * CourseLoadTask reads this to decide whether a single product skips the dashboard; it stays
     * true when the launching intent has no extras.
     */
    boolean firstTimeLaunch = true;

    /**
     * Returns the device-info object held by RequestParamsFactory; registerDevice sets each field
     * through a fresh call here and then sends getDeviceInfo() from the same factory.
     */
    private DeviceInfo buildRequestParams() {
        return RequestParamsFactory.getInstance(this).getDeviceInfo();
    }

    /**
     * Needs setContentView to have run, because every view here comes from findViewById, and must
     * precede bindClickListeners and setHeaderTexts, which use closeText, scanButton, titleText
     * and subtitleText.
     */
    private void initViews() {
        dashboardRepository = new ResponseParser();
        setupToolbar();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // With extras present but no such key, Bundle.getBoolean returns false, so
            // firstTimeLaunch turns off and even a single product is shown as a list.
            firstTimeLaunch = bundle.getBoolean("isFirstTimeLaunch");
        }
        titleText = (TextView) findViewById(IdRes.txt_title);
        contentLayout = (RelativeLayout) findViewById(IdRes.layout_content);
        // Phones get the phone background; other devices get the tablet one.
        if (AppUtils.isMobileUserAgent(DashboardActivity.this)) {
            contentLayout.setBackground(getResources().getDrawable(AppDrawables.bg_dashboard_phone));
        } else {
            contentLayout.setBackground(getResources().getDrawable(AppDrawables.bg_dashboard_tablet));
        }
        optionsLayout = (LinearLayout) findViewById(IdRes.layout_options);
        // closeText is assigned inside this call's argument list, and bindClickListeners depends
        // on that assignment.
        AppUtils.setupTextView(this, closeText = (TextView) findViewById(IdRes.txt_close), "~", -1, 0, -1.0F);
        subtitleText = (TextView) findViewById(IdRes.txt_subtitle);
        drawerLayout = (DrawerLayout) findViewById(IdRes.drawer_layout);
        // Large screens get a working drawer that starts closed; other screens lock it closed and
        // show an up arrow in the toolbar instead (see setupToolbar).
        if (getResources().getBoolean(BoolRes.is_large_screen)) {
            mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(IdRes.navigation_drawer);
            // Set up the drawer.
            mNavigationDrawerFragment.setUp(IdRes.navigation_drawer, drawerLayout);
            drawerLayout.closeDrawer(Gravity.LEFT);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        productRecyclerView = (RecyclerView) findViewById(IdRes.recycler_products);
        // Horizontal, non-reversed list; the adapter starts without items, which arrive in
        // CourseLoadTask.onPostExecute.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        productRecyclerView.setLayoutManager(layoutManager);
        mProductAdapter = new SubscriptionAdapter(this, this, true);
        productRecyclerView.setAdapter(mProductAdapter);
        mViewPager = (ViewPager) findViewById(IdRes.view_pager);
        mTabLayout = (TabLayout) findViewById(IdRes.tab_layout);
        scanButton = (Button) findViewById(IdRes.btn_scan);
    }

    /**
     * On large screens the home button is enabled without the up arrow; on other screens the arrow
     * is shown, and onOptionsItemSelected finishes the activity when it is tapped. The toolbar
     * title is hidden in both cases.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(IdRes.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        boolean largeScreen = getResources().getBoolean(BoolRes.is_large_screen);
        actionBar.setHomeButtonEnabled(true);
        if (largeScreen) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        actionBar.setDisplayShowTitleEnabled(false);
    }

    private void setHeaderTexts() {
        AppUtils.applyTypeface(this, titleText, getString(StringRes.font_header));
        AppUtils.applyTypeface(this, subtitleText, getString(StringRes.font_header));
    }

    private void configureWindow() {
        // Phones, and any device where portrait mode is enabled, follow the sensor in portrait;
        // all others follow it in landscape.
        if (AppUtils.isMobileUserAgent(this) || AppUtils.isPortraitModeEnabled(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        Window window = getWindow();
        // Clearing translucency and drawing the system bar backgrounds is what lets
        // setStatusBarColor take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(ColorRes.status_bar));
        PrefsUtils.putBoolean2("pref_key_killapp_popup_show", true, this);
    }

    /**
     * Registration runs only while connected and while the force-register preference is true; its
     * default comes from a boolean resource. onJobFinished clears the flag on success, and
     * onJobFailed clears it on a failure that carries a message and a code other than 600, so in
     * all other cases registration is tried again each time the activity is created.
     */
    private void registerDevice() {

        boolean isForceRegNew = PrefsUtils.getBoolean2("pref_key_is_forceful_register_new", getResources().getBoolean(BoolRes.default_force_register), this);
        if (AppUtils.isNetworkConnected(this) && isForceRegNew) {

            new AsyncTask<Void, Void, String[]>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected String[] doInBackground(Void... params) {
                    // Both entries start empty, so a failed lookup leaves "" in its place: if
                    // getToken throws, both stay empty; if only the advertising-id call throws,
                    // the token is kept.
                    String[] ids = {"", ""};
                    try {
                        String gcmId = FirebaseInstanceId.getInstance().getToken();
                        if (!TextUtils.isEmpty(gcmId)) {
                            ids[0] = gcmId;
                        }
                        // This lookup blocks, which is why it runs in doInBackground rather than
                        // on the main thread.
                        ids[1] = AdvertisingIdClient.getAdvertisingIdInfo(DashboardActivity.this).getId();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return ids;
                }

                @Override
                protected void onPostExecute(String[] result) {
                    // Runs on the main thread; the token is stored even when it is empty.
                    PrefsUtils.putString2("pref_key_gcm_id", result[0], DashboardActivity.this);
                    buildRequestParams().setDeviceID(AppUtils.getDeviceId(DashboardActivity.this));
                    buildRequestParams().setDeviceImeiNo(AppUtils.getDeviceId(DashboardActivity.this));
                    buildRequestParams().setGcmID(result[0]);
                    buildRequestParams().setManufaturer(AppUtils.getManufacturer());
                    buildRequestParams().setModel(AppUtils.getDeviceModel());
                    buildRequestParams().setVersion(AppUtils.getAppVersionName(DashboardActivity.this));
                    buildRequestParams().setWifiMacID(AppUtils.getWifiMacAddress(DashboardActivity.this));
                    buildRequestParams().setDeviceSerialNo(AppUtils.getSerialNumber());
                    buildRequestParams().setDeviceOS(AppUtils.getOsVersion());
                    buildRequestParams().setGoogleAdvertisingID(result[1]);

                    // The reply returns to this activity's onJobFinished or onJobFailed under
                    // USER_DEVICE_REGISTRATION.
                    ApiManager.getInstance(DashboardActivity.this).getRequestSender().registerDevice("", "", RequestParamsFactory.getInstance(DashboardActivity.this).getDeviceInfo(), ApiEndpoint.USER_DEVICE_REGISTRATION, DashboardActivity.this);

                }
            }.execute();

        }

    }

    /**
     * Handles failures of requests sent with the activity as listener. A null job or an empty
     * message closes the progress dialog and shows the generic error; code 600 only closes the
     * dialog; a failed device registration silently clears the force-register flag; any other
     * failure closes the dialog and shows the job's message as a toast. The 600 check comes first,
     * so a registration that fails with 600 leaves the flag set.
     */
    @Override
    public void onJobFailed(Job job) {

        String errorMsg;
        if (job != null && job.getMessage() != null && !job.getMessage().equals("")) {
            if (job.getCode() == 600) {
                AppUtils.dismissProgressDialog();
                return;
            }

            if (job.getSource().equals(ApiEndpoint.USER_DEVICE_REGISTRATION)) {
                PrefsUtils.putBoolean2("pref_key_is_forceful_register_new", false, this);
            } else {
                AppUtils.dismissProgressDialog();
                errorMsg = job.getMessage();
                AppUtils.showToast(this, errorMsg, Toast.LENGTH_SHORT, Gravity.CENTER);
            }

        } else {
            AppUtils.dismissProgressDialog();
            errorMsg = getResources().getString(StringRes.msg_error);
            AppUtils.showToast(this, errorMsg, Toast.LENGTH_SHORT, Gravity.CENTER);
        }


    }

    /**
     * Retried from the update dialog. It goes through handleUpdateInfo and handleUpdateFailure,
     * so courses load unless an update flow starts.
     */
    private void checkForUpdate(Object result) {
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);

        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> handleUpdateInfo(appUpdateManager, appUpdateInfo))
                .addOnFailureListener(exception -> handleUpdateFailure(exception));
    }

    /**
     * Request code for the update flow; flows started by handleUpdateInfo and resumeUpdate both
     * report under it to onActivityResult.
     */
    final static int MY_REQUEST_CODE = 1004;

    /**
     * Starts the update flow only when availability is 2 and update type 1 is allowed, then
     * returns without loading courses; the outcome arrives in onActivityResult. If starting the
     * flow throws, or those conditions don't hold, the product course list is loaded instead.
     * Online, this shows a progress dialog and sends the request, whose reply reaches
     * onJobFinished; offline, it runs CourseLoadTask with an empty body and shows the no-internet
     * message.
     */
    private void handleUpdateInfo(AppUpdateManager appUpdateManager, AppUpdateInfo result) {
        if (result.updateAvailability() == 2) {
            if (result.isUpdateTypeAllowed(1)) {
                try {
                    appUpdateManager.startUpdateFlowForResult(
                            result,
                            1,
                            this,
                            MY_REQUEST_CODE);
                    return;
                } catch (Exception ex) {

                    // The same course-list load as below, taken when the update flow cannot be
                    // started.
                    if (AppUtils.isNetworkConnected(this)) {
                        AppUtils.showProgressDialog(getResources().getString(StringRes.msg_loading), this);
                        ApiManager.getInstance(this).getRequestSender().getProductCourseList(AppUtils.getUserCode(this), ApiEndpoint.DYNAMIC_TEST_PRODUCT_COURSE_LIST, this);

                    } else {
                        new CourseLoadTask(ApiEndpoint.DYNAMIC_TEST_PRODUCT_COURSE_LIST).execute("");
                        findViewById(IdRes.txt_message).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(IdRes.txt_message)).setText(getResources().getString(StringRes.msg_no_internet));

                    }
                    return;
                }


            }
        }
        if (AppUtils.isNetworkConnected(this)) {
            AppUtils.showProgressDialog(getResources().getString(StringRes.msg_loading), this);
            ApiManager.getInstance(this).getRequestSender().getProductCourseList(AppUtils.getUserCode(this), ApiEndpoint.DYNAMIC_TEST_PRODUCT_COURSE_LIST, this);

        } else {
            // The task gets an empty body here; its onPostExecute still lists whatever products
            // ProductRepository returns for the user.
            new CourseLoadTask(ApiEndpoint.DYNAMIC_TEST_PRODUCT_COURSE_LIST).execute("");
            findViewById(IdRes.txt_message).setVisibility(View.VISIBLE);
            ((TextView) findViewById(IdRes.txt_message)).setText(getResources().getString(StringRes.msg_no_internet));

        }
    }

    /**
     * A failure to fetch update info falls back to the same course-list load as handleUpdateInfo,
     * online or offline.
     */
    private void handleUpdateFailure(Exception result) {
        if (AppUtils.isNetworkConnected(this)) {
            AppUtils.showProgressDialog(getResources().getString(StringRes.msg_loading), this);
            ApiManager.getInstance(this).getRequestSender().getProductCourseList(AppUtils.getUserCode(this), ApiEndpoint.DYNAMIC_TEST_PRODUCT_COURSE_LIST, this);

        } else {
            new CourseLoadTask(ApiEndpoint.DYNAMIC_TEST_PRODUCT_COURSE_LIST).execute("");
            findViewById(IdRes.txt_message).setVisibility(View.VISIBLE);
            ((TextView) findViewById(IdRes.txt_message)).setText(getResources().getString(StringRes.msg_no_internet));

        }
    }

    /**
     * Called from onResume; acts only when availability is 3, and closes the progress dialog
     * before restarting the flow with MY_REQUEST_CODE so the result still reaches
     * onActivityResult. A failure to restart is only printed.
     */
    private void resumeUpdate(AppUpdateManager appUpdateManager, AppUpdateInfo result) {
        if (result.updateAvailability() == 3) {
            // If an in-app update is already running, resume the update.
            try {
                AppUtils.dismissProgressDialog();
                appUpdateManager.startUpdateFlowForResult(
                        result,
                        1,
                        this,
                        MY_REQUEST_CODE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }


        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int position, String name) {

        // Items are matched by display name, ignoring case, against string resources; only the
        // refer entry has an action, sharing a plain-text invite through the system chooser.
        if (name.equalsIgnoreCase(getResources().getString(StringRes.drawer_logout))) {
        } else if (name.equalsIgnoreCase(getResources().getString(StringRes.drawer_share))) {
        } else if (name.equalsIgnoreCase(getResources().getString(StringRes.drawer_refer))) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(StringRes.share_subject));
            // The text is the share message formatted with the stored referral code in upper case,
            // or with "" when none is stored, followed by fixed text.
            sendIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                    (String.format(getResources().getString(StringRes.share_message), PrefsUtils.getString2("pref_key_referal_code", "", this).toUpperCase()) + " http://link.example/app"));
            startActivity(Intent.createChooser(sendIntent, "Share Learnly+"));
        } else if (name.equalsIgnoreCase(getResources().getString(StringRes.drawer_contact))) {
        } else if (name.equalsIgnoreCase(getResources().getString(StringRes.drawer_getting_started))) {
        } else if (name.equalsIgnoreCase(getResources().getString(StringRes.drawer_exit))) {
        }
    }

    @Override
    public void onConfirm(Object result) {
        finish();
    }

    @Override
    public void onJobFinished(Job job) {
        // Two sources are handled. A finished device registration clears the force-register flag
        // so it is not sent again. A course-list reply closes the dialog and hands the body to
        // CourseLoadTask, whose onPreExecute then shows a fresh dialog. Other sources are ignored.
        ApiEndpoint sourceName = job.getSource();
        switch (sourceName) {

            case USER_DEVICE_REGISTRATION:
                PrefsUtils.putBoolean2("pref_key_is_forceful_register_new", false, this);
                break;
            case DYNAMIC_TEST_PRODUCT_COURSE_LIST:
                AppUtils.dismissProgressDialog();
                new CourseLoadTask(ApiEndpoint.DYNAMIC_TEST_PRODUCT_COURSE_LIST).execute(job.getMessage());
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == QR_SCANNER_REQUEST_CODE) {
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                // data stays null when there are no extras or no "data" string, and then nothing
                // happens.
                String data = null;
                if (bundle != null)
                    data = bundle.getString("data");
                if (data != null) {
                    try {

                        if (getResources().getBoolean(BoolRes.enable_debug_log))
                            Log.d("DEV", "key_data--->" + data);
                        // The scanned text must be JSON with a "data" object holding
                        // "onlineassignid"; for {"data":{"onlineassignid":"42"}}, assignId is
                        // "42". Bad JSON or a missing key throws JSONException, which is only
                        // printed.
                        JSONObject job = new JSONObject(data);
                        JSONObject jData = job.getJSONObject("data");
                        String assignId = jData.getString("onlineassignid");
                        // A stored root URL takes precedence over the resource default;
                        // url_scanned_test is formatted with the user code and then the assignment
                        // id.
                        String apiRootUrl = PrefsUtils.getString2("pref_api_root_url", getResources().getString(StringRes.ROOT_URL), this);
                        final String apiUrl = apiRootUrl + String.format(getResources().getString(StringRes.url_scanned_test), AppUtils.getUserCode(this), assignId);
                        // This request has its own listener, so its outcome does not go through
                        // the activity's onJobFailed or onJobFinished.
                        ApiManager.getInstance(this).getRequestSender().request(apiUrl, ApiEndpoint.DYNAMIC_TEST_GET_TEST_RESULTS, new JobListener() {
                            @Override
                            public void onJobFailed(Job job) {
                                AppUtils.dismissProgressDialog();
                                // The dialog shows the job's message, or the test-unavailable text
                                // when the message is empty, and confirming it finishes the
                                // dashboard.
                                AppUtils.showOneButtonDialog(new View(DashboardActivity.this), DashboardActivity.this,
                                        "Alert", TextUtils.isEmpty(job.getMessage()) ? getResources().getString(StringRes.msg_test_unavailable) : job.getMessage(), new ClickListener() {
                                            @Override
                                            public void onConfirm(Object result) {
                                                finish();
                                            }
                                        });
                            }

                            @Override
                            public void onJobFinished(Job job) {
                                try {
                                    // The reply must carry CourseCode, CourseName and
                                    // OnlineStudentAssignmentID; if one is missing, the error is
                                    // printed and nothing opens. Unlike a product tap, this path
                                    // leaves the dashboard open behind the test list.
                                    JSONObject jCourseData = new JSONObject(job.getMessage());
                                    String productCode = jCourseData.getString("CourseCode");
                                    String productName = jCourseData.getString("CourseName");
                                    String studentAssignmentID = jCourseData.getString("OnlineStudentAssignmentID");

                                    Intent intent = new Intent(DashboardActivity.this, DynamicTestListActivity.class);
                                    intent.putExtra("productCode", productCode);
                                    intent.putExtra("testSeriesName", productName);
                                    intent.putExtra("type", "course");
                                    intent.putExtra("onlineStudentAssignmentID", studentAssignmentID);
                                    startActivity(intent);
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }

                            }
                        });

                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                }
            }
        } else if (requestCode == MY_REQUEST_CODE) {
            // Any result other than RESULT_OK shows a dialog whose confirm runs the update check
            // again. That check loads the course list unless an update flow starts.
            if (resultCode != Activity.RESULT_OK) {
                // The dialog's confirm callback passes its result to checkForUpdate, which fetches
                // fresh update info.
                AppUtils.showOneButtonDialog(scanButton, this, getResources().getString(StringRes.dialog_title),
                        "There is an important update available for this app.\n " + getResources().getString(StringRes.update_message),
                        result -> checkForUpdate(result));
            } else {
                // A successful update result goes straight to loading the course list.
                if (AppUtils.isNetworkConnected(this)) {
                    AppUtils.showProgressDialog(getResources().getString(StringRes.msg_loading), this);
                    ApiManager.getInstance(this).getRequestSender().getProductCourseList(AppUtils.getUserCode(this), ApiEndpoint.DYNAMIC_TEST_PRODUCT_COURSE_LIST, this);

                } else {
                    new CourseLoadTask(ApiEndpoint.DYNAMIC_TEST_PRODUCT_COURSE_LIST).execute("");
                    findViewById(IdRes.txt_message).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(IdRes.txt_message)).setText(getResources().getString(StringRes.msg_no_internet));
                }
            }
        }

    }

    /**
     * Parses a server reply off the main thread for one of two endpoints fixed at construction,
     * then updates the UI. For the course list, it lists the products and requests series details;
     * that reply runs a new task in series mode, whose result builds the tabs. onPreExecute shows
     * a progress dialog, and each branch of onPostExecute closes it, either directly or in the
     * series callback.
     */
    public class CourseLoadTask extends AsyncTask<String, Void, Object> {
        /**
         * Filled only in series mode; course-list runs leave it empty and never read it.
         */
        ArrayList<CourseTab> courses = new ArrayList<>();
        ApiEndpoint requestType;


        public CourseLoadTask(ApiEndpoint requestType) {
            this.requestType = requestType;
        }

        @Override
        protected Object doInBackground(String... params) {
            // Any other endpoint parses nothing, and onPostExecute does nothing for it either.
            switch (requestType) {

                case DYNAMIC_TEST_PRODUCT_COURSE_LIST:
                    // The parse result is not kept; onPostExecute reads the products from
                    // ProductRepository instead.
                    dashboardRepository.parseProducts(DashboardActivity.this, params[0]);
                    break;
                case DYNAMIC_TEST_SERIES_DETAILS:
                    courses = dashboardRepository.parseSeriesList(DashboardActivity.this, params[0]);
                    break;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            switch (requestType) {

                case DYNAMIC_TEST_PRODUCT_COURSE_LIST:

                    // Products for the category named in resources and for the current user code.
                    ArrayList<UserProduct> userProductList = ProductRepository.getInstance(DashboardActivity.this).forCategory(getResources().getString(StringRes.product_category)).getUserProducts(AppUtils.getUserCode(DashboardActivity.this));
                    if (userProductList.size() > 0) {

                        // Exactly one product on a first launch skips the dashboard: that
                        // product's test list opens and the dashboard finishes. With two products,
                        // or with firstTimeLaunch false, the list is shown instead.
                        if (firstTimeLaunch && userProductList.size() == 1) {
                            UserProduct userProduct = userProductList.get(0);
                            AppUtils.dismissProgressDialog();
                            Intent intent = new Intent(DashboardActivity.this, DynamicTestListActivity.class);
                            intent.putExtra("productCode", userProduct.getProductCode());
                            intent.putExtra("testSeriesName", userProduct.getProductName());
                            intent.putExtra("type", userProduct.getSubscriptionType());
                            startActivity(intent);
                            finish();
                        } else {
                            // The product strip is shown first; the progress dialog from
                            // onPreExecute stays up until the series-details callback closes it,
                            // or is closed at once when offline.
                            productRecyclerView.setVisibility(View.VISIBLE);
                            mProductAdapter.setItems(userProductList);
                            mProductAdapter.refresh();
                            if (AppUtils.isNetworkConnected(DashboardActivity.this))
                                ApiManager.getInstance(DashboardActivity.this).getRequestSender().getSeriesDetails(AppUtils.getUserCode(DashboardActivity.this), ApiEndpoint.DYNAMIC_TEST_SERIES_DETAILS, new JobListener() {
                                    @Override
                                    public void onJobFailed(Job job) {
                                        AppUtils.dismissProgressDialog();
                                        ((TextView) findViewById(IdRes.txt_message)).setText(getResources().getString(StringRes.msg_series_error));
                                        findViewById(IdRes.txt_message).setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onJobFinished(Job job) {
                                        AppUtils.dismissProgressDialog();
                                        new CourseLoadTask(ApiEndpoint.DYNAMIC_TEST_SERIES_DETAILS).execute(job.getMessage());

                                    }
                                });
                            else {
                                AppUtils.dismissProgressDialog();
                                ((TextView) findViewById(IdRes.txt_message)).setText(getResources().getString(StringRes.msg_no_internet));
                                findViewById(IdRes.txt_message).setVisibility(View.VISIBLE);
                            }


                        }

                    } else {
                        // With no products, the background is cleared, the header and subtitle are
                        // hidden, the title shows the no-products text and the tabs move below the
                        // header. Series details are still fetched, so tabs can appear.
                        contentLayout.setBackground(new ColorDrawable(0));
                        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        findViewById(IdRes.layout_products_header).setVisibility(View.GONE);
                        findViewById(IdRes.txt_subtitle).setVisibility(View.GONE);
                        titleText.setText(getResources().getString(StringRes.title_no_products));
                        productRecyclerView.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.BELOW, IdRes.layout_header);
                        mTabLayout.setLayoutParams(params);
                        if (AppUtils.isNetworkConnected(DashboardActivity.this))
                            ApiManager.getInstance(DashboardActivity.this).getRequestSender().getSeriesDetails(AppUtils.getUserCode(DashboardActivity.this), ApiEndpoint.DYNAMIC_TEST_SERIES_DETAILS, new JobListener() {
                                @Override
                                public void onJobFailed(Job job) {
                                    AppUtils.dismissProgressDialog();
                                    ((TextView) findViewById(IdRes.txt_message)).setText(getResources().getString(StringRes.msg_series_error));
                                    findViewById(IdRes.txt_message).setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onJobFinished(Job job) {
                                    AppUtils.dismissProgressDialog();
                                    new CourseLoadTask(ApiEndpoint.DYNAMIC_TEST_SERIES_DETAILS).execute(job.getMessage());

                                }
                            });
                        else {
                            AppUtils.dismissProgressDialog();
                            ((TextView) findViewById(IdRes.txt_message)).setText(getResources().getString(StringRes.msg_no_internet));
                            findViewById(IdRes.txt_message).setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case DYNAMIC_TEST_SERIES_DETAILS:

                    // courses was filled in doInBackground; setupTabs shows the message view if it
                    // is empty.
                    AppUtils.dismissProgressDialog();
                    setupTabs(courses);
                    break;
            }

        }

        /**
         * Runs on the main thread before doInBackground, so every task, including the offline one,
         * shows the dialog.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AppUtils.showProgressDialog(getResources().getString(StringRes.msg_loading), DashboardActivity.this);
        }

    }

    @Override
    public void onBackPressed() {
        // On large screens, back does not leave; a snackbar offers an exit action that calls
        // finishAffinity, finishing this activity and those below it in the task. Other screens
        // use the default back behaviour.
        if (getResources().getBoolean(BoolRes.is_large_screen))
            Snackbar.make(titleText, getResources().getString(StringRes.msg_exit), Snackbar.LENGTH_LONG).setAction(getResources().getString(StringRes.action_exit), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finishAffinity();
                }
            }).show();
        else super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity, and only closeText and scanButton are bound to this
        // listener. The scan opens BarcodeCaptureActivity with auto focus, and its result returns
        // under QR_SCANNER_REQUEST_CODE.
        if (v == closeText)
            finish();
        else if (v == scanButton) {
            Intent scanIntent = new Intent(this, BarcodeCaptureActivity.class);
            scanIntent.putExtra("AutoFocus", true);
            startActivityForResult(scanIntent, QR_SCANNER_REQUEST_CODE);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: the layout is set before initViews looks up its views, and initViews
        // runs before the listener and font setup that use them. The update-info request comes
        // last, and its success or failure handler is what starts the course-list load.
        super.onCreate(savedInstanceState);
        // The crash handler is installed for every thread only when the resource flag allows it.
        if (getResources().getBoolean(BoolRes.enable_crash_handler))
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        // Records the dynamic test type in preferences each time the activity is created.
        PrefsUtils.putString2("pref_key_test_type", TestType.DYNAMICTEST.toString(), this);
        setContentView(LayoutRes.activity_dashboard);
        initViews();
        bindClickListeners();
        setHeaderTexts();
        configureWindow();
        syncUserData();
        registerDevice();

        // Creates instance of the manager.
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);

        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(
                appUpdateInfo -> handleUpdateInfo(appUpdateManager, appUpdateInfo))
                .addOnFailureListener(
                        exception -> {
                            handleUpdateFailure(exception);
                        });


    }

    /**
     * Needs initViews first; closeText and scanButton are null until it runs.
     */
    private void bindClickListeners() {
        closeText.setOnClickListener(this);
        scanButton.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home button closes the activity only on screens that are not large; the call then
        // falls through to the superclass, whose result is returned.
        if (!getResources().getBoolean(BoolRes.is_large_screen)) {
            int id = item.getItemId();

            if (id == android.R.id.home) {
                finish();
            }

        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Each resume asks for update info again so that an update flow already in progress can be
        // resumed; there is no failure listener, so a failed request changes nothing.
        super.onResume();
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(
                appUpdateInfo -> resumeUpdate(appUpdateManager, appUpdateInfo));
    }

    /**
     * Tags hold each course's display name, set in setupTabs. For a tagged tab, this records its
     * position in selectedTab and, for each course whose display name matches the tag ignoring
     * case, moves the pager and asks the fragment at the selected tab position to show that
     * course's tests. For tabs [A, B], selecting the tab tagged "B" at position 1 sets selectedTab
     * to 1 and gives fragment 1 B's code. Untagged tabs are ignored.
     */
    final void selectCourseTab(TabLayout.Tab tab, ArrayList<CourseTab> tabs) {
        if (tab.getTag() != null) {
            selectedTab = tab.getPosition();
            for (int i = 0; i < tabs.size(); i++) {
                if (tab.getTag().toString().equalsIgnoreCase(tabs.get(i).getDisplayName())) {

                    mViewPager.setCurrentItem(tab.getPosition());
                    ((DynamicTestListFragment) ((TabPagerAdapter) mViewPager.getAdapter()).getItem(mTabLayout.getSelectedTabPosition())).showTestList(tabs.get(i).getCode());
                }
            }
        }
    }

    /**
     * Selects the remembered tab and calls selectCourseTab directly so its list loads now; the
     * TabSelectionListener installed afterwards handles later taps.
     */
    private void setupTabSelection(ArrayList<CourseTab> tabs) {
        if (mTabLayout != null && mTabLayout.getTabCount() > 0) {
            TabLayout.Tab firstTab = mTabLayout.getTabAt(selectedTab);
            firstTab.select();
            selectCourseTab(firstTab, tabs);

            mTabLayout.setOnTabSelectedListener(new TabSelectionListener(this, tabs));

        }

    }

    /**
     * Builds a new adapter with one DynamicTestListFragment per course, in list order, and ties
     * the tabs to the pager. Tags are set after setupWithViewPager because that call creates the
     * tabs. An empty list only shows the message view.
     */
    private void setupTabs(ArrayList<CourseTab> tabs) {
        if (tabs.size() > 0) {
            findViewById(IdRes.txt_message).setVisibility(View.GONE);
            TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
            for (int i = 0; i < tabs.size(); i++) {
                adapter.addFragment(DynamicTestListFragment.newInstance(tabs.get(i).getCode()), tabs.get(i).getName());
            }
            mViewPager.setAdapter(adapter);
            mTabLayout.setupWithViewPager(mViewPager);
            for (int i = 0; i < tabs.size(); i++) {
                mTabLayout.getTabAt(i).setTag(tabs.get(i).getDisplayName());
            }
            // If the tab layout's first child is present, it is passed to AppUtils for text
            // styling.
            ViewGroup viewGroup = (ViewGroup) mTabLayout.getChildAt(0);
            if (viewGroup != null)
                AppUtils.styleTextViews(this, viewGroup, false, 0);

            setupTabSelection(tabs);

        } else {
            findViewById(IdRes.txt_message).setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onProductClick(Object result) {
        // Opens the tapped product's test list with its code, name and subscription type, then
        // finishes the dashboard.
        UserProduct userProduct = (UserProduct) result;
        Intent intent = new Intent(DashboardActivity.this, DynamicTestListActivity.class);
        intent.putExtra("productCode", userProduct.getProductCode());
        intent.putExtra("testSeriesName", userProduct.getProductName());
        intent.putExtra("type", userProduct.getSubscriptionType());
        startActivity(intent);
        finish();
    }

    private void syncUserData() {
        // Starts the upload only while connected, passing the session token and user code.
        if (AppUtils.isNetworkConnected(this))
            MTDataSyncService.startDynamicTestUpload(this, "0", AppUtils.getSessionToken(this), AppUtils.getUserCode(this));
    }

    /**
     * Keeps fragments and titles in two parallel lists that addFragment always appends together,
     * so index i in each belongs to the same page. Titles have underscores turned into spaces:
     * "Mock_Test_1" becomes "Mock Test 1".
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();

        private final List<String> mFragmentTitleList = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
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
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        public void addFragment(Fragment fragment, String titleString) {
            String title = titleString.contains("_") ? titleString.replace("_", " ") : titleString;
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }
    }
}
