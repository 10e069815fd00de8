/*
 * Lists a student's test assignments in a RecyclerView and turns each tap on a row or its action
 * popup into a chain of network requests, local database reads and activity launches. Adapter
 * callbacks reach onTestAction, onStartTest, onSubmitTest and onMenuClick, which route to
 * onTestClicked (start), handleAction (solution and report actions) and submitTest. Most chains
 * check connectivity, show a progress dialog, parse or download in an AsyncTask or JobListener
 * callback, and close the dialog on the branch that ends the chain. TestActionTask handles each
 * server response by endpoint and starts the next step, while SubmitTestTask and its callbacks
 * read and change the shared mArrTestList set through setTestList.
 */
package app.dynamictest;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quanenia.roboassessment.dynamicTest.DynamicTestListActivity;
import com.quanenia.roboassessment.test.DynamicTestDisplayActivity;
import com.quanenia.roboassessment.test.DynamicTestOMRActivity;
import com.quanenia.roboassessment.test.TestWelcomeScreen;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.adapter.TestListAdapter;
import app.api.Job;
import app.api.JobListener;
import app.course.DynamicTestDatabase;
import app.model.QuestionDetail;
import app.model.StudentTestAttempt;
import app.model.TestAssignment;
import app.model.TestDetail;
import app.parse.ResponseParser;
import app.response.DynamicTestResponse;
import app.response.NotificationResponse;
import app.sync.SyncParser;
import app.ui.ApiEndpoint;
import app.ui.AppUtils;
import app.ui.PrefsUtils;
import app.ui.QuestionType;

import data.ApiManager;
import data.ProductRepository;

import lorritra.WebViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

import res.BoolRes;
import res.ColorRes;
import res.DimenRes;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;
import res.StyleRes;

import listener.DynamicTestListener;

import callback.ClickListener;

/**
 * Passed as the DynamicTestListener to TestListAdapter in onActivityCreated, so the adapter's row,
 * action and menu callbacks arrive in the overridden methods near the end of this class.
 */
public class DynamicTestFragment extends Fragment implements DynamicTestListener {

    /**
     * Bound in onCreateView through bindViews; setTestList toggles its visibility and hides it
     * when the list is null or empty.
     */
    private RecyclerView mRecyclerViewList;
    /**
     * Created in onActivityCreated, so it is null before then; setTestList only hands it non-empty
     * lists.
     */
    TestListAdapter mAdapter;
    View mRootView;
    /**
     * The list last passed to setTestList, kept by reference. SubmitTestTask and TestActionTask
     * change its entries in place and loop over it without a null check, so it has to be set
     * before a submission finishes.
     */
    ArrayList<TestAssignment> mArrTestList;

    @SuppressLint("JavascriptInterface")
    private void configureWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.getJavaScriptCanOpenWindowsAutomatically();
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLoadsImagesAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        webView.setWebChromeClient(new WebChromeClient());
    }

    /**
     * Carries out a report action once it is known to be allowed. With showAction true it asks the
     * server for the report of this assignment and action and uses the reply's Success value: for
     * download it is opened as a URI by whatever app handles ACTION_VIEW, for email it is shown as
     * a toast, and for any other action (view or viewdiagnostic) it is opened as a URL in
     * WebViewActivity. With showAction false it only closes the progress dialog and shows error,
     * or a default text when error is empty.
     */
    private void handleReportAction(TestAssignment item, String action, boolean showAction, String error) {
        if (showAction) {
            // The student assignment id is sent as a string. The progress dialog opened earlier in
            // the chain stays up until one of the listener's branches closes it.
            ApiManager.getInstance(getActivity()).getRequestSender().requestReport(AppUtils.getUserCode(getActivity()), item.getTestID(), item.getOnlineAssignedTestId(), item.getOnlineStudentAssignmentID() + "", action, ApiEndpoint.DYNAMIC_TEST_REPORT, new JobListener() {
                @Override
                public void onJobFailed(Job error) {
                    AppUtils.dismissProgressDialog();
                    // A failure with no usable message, a null Job included, falls back to the
                    // generic request-failed text.
                    if (error!=null && error.getMessage() != null && !error.getMessage().equals("")) {
                        AppUtils.dismissProgressDialog();
                        AppUtils.showToast(getActivity(), error.getMessage(), Toast.LENGTH_SHORT, Gravity.CENTER);

                    } else {
                        AppUtils.dismissProgressDialog();
                        AppUtils.showToast(getActivity(), getResources().getString(StringRes.request_failed_msg), Toast.LENGTH_SHORT, Gravity.CENTER);
                    }
                }

                @Override
                public void onJobFinished(Job job) {
                    AppUtils.dismissProgressDialog();
                    String responseStr = job.getMessage();
                    try {
                        JSONObject jsonObject = new JSONObject(responseStr);
                        // A reply without a Success key ends the flow quietly, with only the
                        // dialog closed above.
                        if (jsonObject.has("Success")) {
                            String message = jsonObject.getString("Success");
                            if (action.equals("download")) {
                                // Leaves the download URI to any app that declares it can view it;
                                // when none exists, startActivity throws the
                                // ActivityNotFoundException caught below.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(message)));
                            } else if (action.equals("email")) {
                                AppUtils.showToast(getActivity(), message, Toast.LENGTH_LONG, Gravity.CENTER);
                            } else {
                                // Reached for view and viewdiagnostic, whose Success value is a
                                // page URL shown in the app's own WebViewActivity with the report
                                // header and a loader.
                                Intent webView = new Intent(getActivity(), WebViewActivity.class);
                                webView.putExtra("url", message);
                                webView.putExtra("isbackEnabled", true);
                                webView.putExtra("statusbartype", "D");
                                webView.putExtra("showLoader", true);
                                webView.putExtra("showHeader", getResources().getString(StringRes.report_header));
                                startActivity(webView);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            AppUtils.dismissProgressDialog();
            // Uses the text the caller passed when there is one, such as the message
            // fetchReportInfo read for this action, otherwise report_not_available_msg.
            AppUtils.showToast(TextUtils.isEmpty(error) ? getActivity() : getActivity(), TextUtils.isEmpty(error) ? getResources().getString(StringRes.report_not_available_msg) : error, Toast.LENGTH_LONG, Gravity.CENTER);
        }
    }

    /**
     * Shows the assignment description in a dismissable dialog: the window and close button are
     * styled first, then the HTML is wrapped by buildMathHtml on a background thread and loaded
     * into the WebView when ready, so the dialog is on screen before its content.
     */
    private void showHtmlDialog(final String html) {
        // Decides both the close button's text size (15 when mobile, 25 otherwise) and, through
        // buildMathHtml, the mobile or tablet stylesheet.
        final boolean mobile = AppUtils.isMobileUserAgent(getActivity());
        int style = StyleRes.dialog_style;
        final Dialog dialog = new Dialog(getActivity(), style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LayoutRes.html_dialog);
        // Touching outside closes the dialog too, besides the close button wired at the end.
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // A transparent window background leaves only the rounded white container drawn below
        // visible, so its corners show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        dialog.getWindow().getAttributes().windowAnimations = style;
        dialog.show();

        RelativeLayout layout = dialog.findViewById(IdRes.dialog_container);
        WebView webView = dialog.findViewById(IdRes.dialog_webview);
        configureWebView(webView);
        TextView close = dialog.findViewById(IdRes.dialog_close);
        close.setBackground(AppUtils.createOvalDrawable(0, Color.BLACK, 2));
        AppUtils.setupTextView(getActivity(), close, "x", Color.BLACK, Color.WHITE, mobile ? 15 : 25);
        layout.setBackground(AppUtils.createRoundedDrawable(Color.parseColor("#ffffff"), new float[]{8, 8, 8, 8, 8, 8, 8, 8}, 2, Color.parseColor("#ffffff")));
        AppUtils.setPressableBackground(getActivity(), close, 1, ColorRes.close_background, ColorRes.close_background, ColorRes.popup_background, ColorRes.popup_background);
        // Only the string building runs in doInBackground; the WebView is touched in onPostExecute
        // because views must be used on the UI thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... voids) {
                return buildMathHtml(html, mobile);
            }

            @Override
            protected void onPostExecute(String s) {
                // The page is loaded with a base under the asset tree, where its stylesheet, font
                // and script links point, and UTF-8 matches the charset the builder declares.
                webView.loadDataWithBaseURL("file:///android_asset/", s, "text/html", "UTF-8", null);
            }
        }.execute();

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Opens DynamicTestDisplayActivity in review mode for a finished attempt: isTest is false,
     * solutionStatus is R and text solutions are on. The same paper id fills both the device and
     * paper id extras, and the duration is multiplied by 60, so 45 is sent as 2700. It is called
     * by openSolution when answers for the paper are already stored, and by TestActionTask once
     * the first and last attempt data arrive.
     */
    private void openTestDisplay(TestAssignment test, String paperId) {
        // Closes any progress dialog left open by the chain before the new screen starts.
        AppUtils.dismissProgressDialog();
        Intent intent = new Intent(getActivity(), DynamicTestDisplayActivity.class);
        intent.putExtra("QuestionCode", "");
        intent.putExtra("Duration", test.getTestActualDuration() * 60);
        intent.putExtra("isTest", false);
        intent.putExtra("TestCode", test.getTestCode());
        intent.putExtra("ProductContentCode", "");
        intent.putExtra("NoofQuestion", test.getTotalQuestion());
        intent.putExtra("TotalMarks", test.getTotalMarks());
        intent.putExtra("testTypeCode", "");
        intent.putExtra("isAvSolution", false);
        intent.putExtra("isTextSolution", true);
        intent.putExtra("testDisplayName", test.getTestName());
        intent.putExtra("solutionStatus", "R");
        intent.putExtra("AppliedTemplate", true);
        intent.putExtra("testStartedDeviceID", paperId);
        intent.putExtra("testStartedPaperID", paperId);
        intent.putExtra("onlineAssignmentId", test.getOnlineStudentAssignmentID());
        intent.putExtra("isRandom", test.isRandom());
        startActivity(intent);
    }

    /**
     * Shows the paper HTML of a test. The copy cached in DynamicTestDatabase under the
     * assignment's paper id is used when non-empty; otherwise it is fetched, stored under that id
     * and shown, so later opens need no network. Offline with no cached copy it shows the
     * no-internet toast. Every branch closes the caller's progress dialog; a failed request or a
     * reply without SubjectiveTestHtml shows nothing else.
     */
    private void loadSubjectiveTest(final TestAssignment product) {
        String paper = DynamicTestDatabase.getInstance(getActivity(), getResources().getString(StringRes.database_name)).getSubjectPaper(product.getOnlineStudentAssignmentPaperId());
        // getSubjectPaper has to return a non-null string, since isEmpty is called on it; empty
        // means nothing is cached yet.
        if (paper.isEmpty()) {
            if (AppUtils.isNetworkConnected(getActivity())) {
                // The request is keyed by test code, while the result is cached under the paper id
                // of the assignment.
                ApiManager.getInstance(getActivity()).getRequestSender().requestSubjectivePaper(product.getTestCode(), ApiEndpoint.DYNAMIC_TEST_SUBJECTIVE_PAPER, new JobListener() {
                    @Override
                    public void onJobFailed(Job error) {
                        AppUtils.dismissProgressDialog();
                    }

                    @Override
                    public void onJobFinished(Job job) {
                        AppUtils.dismissProgressDialog();
                        String responseStr = job.getMessage();
                        try {
                            JSONObject responseObject = new JSONObject(responseStr);
                            if (responseObject.has("SubjectiveTestHtml")) {
                                String html = responseObject.getString("SubjectiveTestHtml");
                                DynamicTestDatabase.getInstance(getActivity(), getResources().getString(StringRes.database_name)).updateSubjectPaper(html, product.getOnlineStudentAssignmentPaperId());
                                showHtmlPage(html, product.getTestName());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                AppUtils.dismissProgressDialog();
                AppUtils.showToast(getActivity(), getResources().getString(StringRes.no_internet_msg), Toast.LENGTH_LONG, Gravity.CENTER);
            }
        } else {
            // The cached copy opens without any request, so this branch works offline.
            showHtmlPage(paper, product.getTestName());
            AppUtils.dismissProgressDialog();
        }
    }

    /**
     * Submits the unsynced attempts of a test when online and toasts the no-internet text
     * otherwise. openTestDisplay is passed on so that, after the last attempt is posted,
     * TestWelcomeScreen opens instead of the submitted toast.
     */
    private void submitTest(final TestAssignment test, final boolean openTestDisplay) {
        if (AppUtils.isNetworkConnected(getActivity())) {
            // A test still marked "started" is submitted forcefully once its end date has passed
            // or its last allowed attempt has been used.
            boolean forceSubmit = false;
            try {
                // The end date (pattern yyyy-MM-dd'T'HH:mm:ss without a zone, read in the device
                // default zone) is compared with the device clock, unlike fetchConfigAndOpen,
                // which uses the server's time. A date that fails to parse leaves forceSubmit
                // false and the submission still goes ahead.
                if (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(test.getTestAssignSEndDate()).before(new Date())) {
                    forceSubmit = !TextUtils.isEmpty(test.getTestStatus()) && test.getTestStatus().equals("started") ? true : false;
                } else if (test.getNoofAttempts() > 0 && test.getNoofAttempts() == test.getLastAttemptNumber()) {
                    forceSubmit = !TextUtils.isEmpty(test.getTestStatus()) && test.getTestStatus().equals("started") ? true : false;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // forceSubmit does three jobs later on: collectAnswers scores and finishes the attempt
            // only when it is true, SubmitTestTask marks each posted attempt submitted, and the
            // callbacks pass it to TestActionTask as incrementAttempt.
            new SubmitTestTask(this, test, forceSubmit, openTestDisplay).execute();
        } else {
            AppUtils.showToast(getActivity(), getActivity().getResources().getString(StringRes.no_internet_msg), Toast.LENGTH_SHORT, Gravity.CENTER);
        }
    }

    /**
     * Gate for the solution and report actions. A test whose category id is set and is not 4 and
     * that has been attempted can only open its solution, through checkConfigAndOpen, which also
     * needs the end date to be ahead; other actions toast that they are not available. Otherwise
     * an attempted test has its permission for the action read from the local database: granted
     * goes straight to the solution or report, refused asks the server through fetchReportInfo. A
     * test with no attempts gets a toast about the solution or report.
     */
    private void handleAction(final TestAssignment product, final String action) {
        if (!TextUtils.isEmpty(product.getTestCategoryId()) && !product.getTestCategoryId().equals("4") && product.getLastAttemptNumber() != 0) {
            if (action.equals("viewsolution")) {
                checkConfigAndOpen(product, true);
                return;
            }
            AppUtils.showToast(getActivity(), action + " is not available.", Toast.LENGTH_LONG, Gravity.CENTER);
        } else {
            if (product.getLastAttemptNumber() != 0) {
                // The database read runs off the UI thread; the progress dialog opened in
                // onPreExecute is left for the branch that ends the chain to close.
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        AppUtils.showProgressDialog(getResources().getString(StringRes.loading_msg), getActivity());
                    }

                    @Override
                    protected Boolean doInBackground(Void... params) {
                        return ProductRepository.getInstance(getActivity()).getDatabase(getResources().getString(StringRes.database_name)).getTestPermission(product.getOnlineStudentAssignmentID(), action);
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        if (result) {
                            if (action.equals("viewsolution")) {
                                // Single-page tests take the OMR route: with questions already
                                // stored only the attempt data is fetched, otherwise the questions
                                // are fetched first. Unlike fetchReportInfo, the ShowEOMR flag is
                                // not consulted here.
                                if (product.isShowQuestionInSinglePage()) {
                                    if (product.isDownloadQuestions()) {
                                        openOmrSolution(product);
                                    } else {
                                        downloadOmrAndOpen(product);
                                    }
                                } else {
                                    openSolution(product, true, "");
                                }
                            } else {
                                // Report actions with local permission skip the info request and
                                // go straight to the report request.
                                handleReportAction(product, action, true, "");
                            }
                        } else {
                            // Without local permission, fetchReportInfo refreshes the flags from
                            // the server, stores them and then decides.
                            fetchReportInfo(product, action);
                        }
                    }
                }.execute();
            } else {
                // Reached only when LastAttemptNumber is 0; the text depends on whether a solution
                // or a report was asked for.
                AppUtils.showToast(getActivity(), action.equals("viewsolution") ? getResources().getString(StringRes.solution_not_attempted_msg) : getResources().getString(StringRes.report_not_attempted_msg), Toast.LENGTH_LONG, Gravity.CENTER);
            }
        }
    }

    /**
     * Only the RecyclerView is looked up here; the adapter and layout manager are attached in
     * onActivityCreated.
     */
    private void bindViews(View view) {
        mRecyclerViewList = view.findViewById(IdRes.test_list);
    }

    /**
     * Wraps solution or paper HTML into a whole page for HtmlPageTask: the mobile or tablet
     * stylesheet plus style.css, Akruti font faces when the content names those fonts, jQuery, and
     * MathJax only when the content contains the math delimiter. The content is placed straight
     * into the body, with no wrapper.
     */
    private String buildSolutionHtml(String html, boolean mobile) {
        StringBuilder builder = new StringBuilder();
        builder.append("<!DOCTYPE html>");
        builder.append("<html>");
        builder.append("<head>");
        builder.append("<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">");
        builder.append(mobile
                ? "<link rel=\"stylesheet\" href=\"file:///android_asset/mt_template.css\" type=\"text/css\" />"
                : "<link rel=\"stylesheet\" href=\"file:///android_asset/mt_template_tablet.css\" type=\"text/css\" />");
        builder.append("<link rel=\"stylesheet\" href=\"file:///android_asset/style.css\" type=\"text/css\" />");
        // The delimiter comes from preferences, with the DELIMETER string resource as default, and
        // the same value is handed to AppUtils.buildMathJaxHtml.
        String mathDelim = PrefsUtils.getString2("pref_product_delimeter", getResources().getString(StringRes.DELIMETER), getActivity());
        // The content is lower-cased first, so the font names match in any letter case.
        if (html.toLowerCase().contains("akrutidevnatraj") || html.toLowerCase().contains("akruti_marathi")) {
            builder.append("<style type=\"text/css\">\n"
                    + "@font-face {font-family:\"Renfrew\";\n"
                    + "src:url(\"file:///android_asset/fonts/RENFREWN.ttf\");}\n"
                    + "@font-face {font-family:\"Akruti\";\n"
                    + "src: url(\"file:///android_asset/fonts/AakritiRegular.ttf\");}\n"
                    + "@font-face {font-family:\"Akruti_Marathi\";\n"
                    + "src: url(\"file:///android_asset/fonts/AKRUTI_L.ttf\");}\n"
                    + "@font-face {font-family:\"akrutidevnatraj\";src: url(\"file:///android_asset/fonts/akrutidevnatrajnormal.ttf\");}\n")
                    .append(getFontFaceCss()).append("\n").append("</style>");
        }
        builder.append("<script src=\"file:///android_asset/appjs/jquery-2.2.0.min.js\"></script>");
        // With the delimiter present the div1 element fades in over 3000 ms, otherwise at once
        // with 0 ms.
        if (html.contains(mathDelim)) {
            builder.append(AppUtils.buildMathJaxHtml(mathDelim));
            builder.append("<script>\n"
                    + "$(document).ready(function(){\n        $(\"#div1\").fadeIn(3000);\n});"
                    + "</script>");
        } else {
            builder.append("<script>\n"
                    + "$(document).ready(function(){\n        $(\"#div1\").fadeIn(0);\n});"
                    + "</script>");
        }
        builder.append("</head>");
        builder.append("<body>");
        builder.append(html);
        builder.append("</body></html>");
        return builder.toString();
    }

    /**
     * Font faces for the symbol and rupee fonts, appended by both page builders inside their style
     * blocks.
     */
    private String getFontFaceCss() {
        return "@font-face {font-family:\"symbol\";src: url(\"file:///android_asset/fonts/symbol.ttf\");}\n"
                + "@font-face {font-family:\"Rupee Foradian\";src: url(\"file:///android_asset/fonts/Rupee_Foradian_0.ttf\");}";
    }

    /**
     * Opens the solution of a single-page test whose questions are already stored: it only asks
     * for the existing first and last attempt data from the OMR endpoint, and TestActionTask
     * stores it and then calls openSolution. Offline it calls openSolution at once, which decides
     * from what is stored locally.
     */
    private void openOmrSolution(final TestAssignment product) {
        if (AppUtils.isNetworkConnected(getActivity())) {
            ApiManager.getInstance(getActivity()).getRequestSender().requestExistingFirstLastData(AppUtils.getUserCode(getActivity()), String.valueOf(product.getOnlineStudentAssignmentID()), true, true, 1, ApiEndpoint.DYNAMIC_GET_EXISTING_FIRST_LAST_DATA_OMR, new JobListener() {
                @Override
                public void onJobFailed(Job error) {
                    AppUtils.dismissProgressDialog();
                    if (error!=null &&error.getMessage() != null && !error.getMessage().equals("")) {
                        // Code 600 ends with the dialog closed and no message. Code 601 requests a
                        // new auth token with the user name and password stored in preferences and
                        // passes this same listener, so the token reply comes back to these two
                        // methods.
                        if (error.getCode() == 600) {

                        } else if (error.getCode() == 601) {
                            String userName = PrefsUtils.getString2("pref_key_user_name", "", getActivity());
                            String password = PrefsUtils.getString2("pref_key_user_password", "", getActivity());
                            ApiManager.getInstance(getActivity()).getRequestSender().requestAuthToken(userName, password, ApiEndpoint.USER_AUTHENTICATION_TOKEN_GENERATION, this);
                        } else {
                            AppUtils.showToast(getActivity(), error.getMessage(), Toast.LENGTH_SHORT, Gravity.CENTER);
                        }
                    } else {
                        AppUtils.showToast(getActivity(), getResources().getString(StringRes.request_failed_msg), Toast.LENGTH_SHORT, Gravity.CENTER);
                    }
                }

                @Override
                public void onJobFinished(Job job) {
                    // Parsing runs on TestActionTask's background thread; its onPostExecute closes
                    // the dialog and opens the solution.
                    new TestActionTask(ApiEndpoint.DYNAMIC_GET_EXISTING_FIRST_LAST_DATA_OMR, product, false, false, false).execute(job);
                }
            });
        } else {
            openSolution(product, true, "");
        }
    }

    /**
     * Entry to fetchConfigAndOpen: offline it only toasts, online it opens the loading dialog that
     * fetchConfigAndOpen's branches close. openSolution true runs the view-solution check, false
     * the start-test check.
     */
    private void checkConfigAndOpen(final TestAssignment product, final boolean openSolution) {
        boolean available = AppUtils.isNetworkConnected(getActivity());
        if (available) {
            AppUtils.showProgressDialog(getResources().getString(StringRes.loading_msg), getActivity());
            fetchConfigAndOpen(product, openSolution);
        } else {
            AppUtils.showToast(getActivity(), getResources().getString(StringRes.no_internet_msg), Toast.LENGTH_SHORT, Gravity.CENTER);
        }
    }

    /**
     * Gets the server configuration and uses its today value as the current time, so the date
     * checks do not rest on the device clock. For a solution it only checks that the end date is
     * still ahead. For starting a test it rejects times after the end or before the start, stops
     * with a dialog when the device clock is too far from the server's, and otherwise opens a
     * single-page test as a downloaded PDF in DynamicTestOMRActivity or any other test through
     * loadSubjectiveTest.
     */
    private void fetchConfigAndOpen(final TestAssignment product, final boolean openSolution) {
        ApiManager.getInstance(getActivity()).getRequestSender().getConfiguration("", "", ApiEndpoint.CONFIGURATION, new JobListener() {
            @Override
            public void onJobFailed(Job error) {
                AppUtils.dismissProgressDialog();
                if (error!=null &&error.getMessage() != null && !error.getMessage().equals("")) {
                    // A failure with a message shows the no-internet text rather than that
                    // message; one without shows the request-failed text.
                    AppUtils.showToast(getActivity(), getResources().getString(StringRes.no_internet_msg), Toast.LENGTH_LONG, Gravity.CENTER);

                } else {
                    AppUtils.showToast(getActivity(), getResources().getString(StringRes.request_failed_msg), Toast.LENGTH_SHORT, Gravity.CENTER);
                }
            }

            @Override
            public void onJobFinished(Job job) {
                try {
                    JSONObject jsonObject = new JSONObject(job.getMessage());
                    // getJSONObject throws when the reply has no config object; the outer catch
                    // then closes the dialog and shows the request-failed text.
                    jsonObject = jsonObject.getJSONObject("config");
                    if (AppUtils.jsonHasKey(jsonObject, "today")) {
                        try {
                            // The server time uses a space between date and time, the assignment
                            // dates a T; a mismatch in any of the three throws ParseException,
                            // handled at the inner catch.
                            Date currentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(jsonObject.getString("today"));
                            Date assignStartDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(product.getTestAssignStartDate());
                            Date assignSEndDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(product.getTestAssignSEndDate());
                            // Stores the server time in preferences as pref_today_date, in the
                            // same pattern it was read with.
                            PrefsUtils.putString2("pref_today_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(currentDate), getActivity());
                            // English locale keeps the month names in the toasts below independent
                            // of the device language.
                            SimpleDateFormat serverDTFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
                            if (openSolution) {
                                Log.d("SAN", "requestCompleted:  startDate--->" + assignStartDate);
                                Log.d("SAN", "requestCompleted:  endDate--->" + assignSEndDate);
                                Log.d("SAN", "requestCompleted:  currentDate.before(endDate)--->" + currentDate.before(assignSEndDate));
                                // The solution is available only while server time is strictly
                                // before the end date; at or after it a toast says it is not.
                                if (currentDate.before(assignSEndDate)) {
                                    Log.d("SAN", "requestCompleted:  openSolutionScreen is Open");
                                    openSolution(product, true, "");
                                } else {
                                    AppUtils.dismissProgressDialog();
                                    AppUtils.showToast(getActivity(), getResources().getString(StringRes.solution_not_available_msg), Toast.LENGTH_LONG, Gravity.CENTER);
                                }
                            } else {
                                // Both after and before are strict, so a test can still start
                                // exactly at its start time and exactly at its end time.
                                if (currentDate.after(assignSEndDate)) {
                                    AppUtils.dismissProgressDialog();
                                    AppUtils.showToast(getActivity(), String.format(getResources().getString(StringRes.test_ended_msg), serverDTFormat.format(assignSEndDate)), Toast.LENGTH_SHORT, Gravity.CENTER);
                                    return;
                                }
                                if (currentDate.before(assignStartDate)) {
                                    AppUtils.dismissProgressDialog();
                                    AppUtils.showToast(getActivity(), String.format(getResources().getString(StringRes.test_not_started_msg), serverDTFormat.format(assignStartDate)), Toast.LENGTH_SHORT, Gravity.CENTER);
                                    return;
                                }
                                // The server time has passed the window checks; this compares it
                                // with the device clock, with the limit set in
                                // AppUtils.isDifferenceExceeded. The dialog shows both times and
                                // its confirm handler does nothing, so the test does not open.
                                if (AppUtils.isDifferenceExceeded(new Date(), currentDate)) {
                                    AppUtils.dismissProgressDialog();
                                    AppUtils.showOneButtonDialog(getActivity(), getActivity(), getResources().getString(StringRes.time_mismatch_title), String.format(getResources().getString(StringRes.time_mismatch_msg), new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(currentDate), new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date())), new ClickListener() {
                                        @Override
                                        public void onConfirm(Object item) {

                                        }
                                    });
                                } else {
                                    if (product.isShowQuestionInSinglePage()) {
                                        // Single-page tests are fetched as OMR question details,
                                        // and parseTestQuestions returns the URL of the question
                                        // PDF from that reply.
                                        ApiManager.getInstance(getActivity()).getRequestSender().downloadOmrTestQuestions("Downloading Test  1 of 1", String.valueOf(product.getTestCode()), String.valueOf(product.getOnlineStudentAssignmentID()), ApiEndpoint.DYNAMIC_TEST_OMR_QUESTION_DETAILS, new JobListener() {
                                            @Override
                                            public void onJobFailed(Job error) {
                                                AppUtils.dismissProgressDialog();
                                                if (error!=null && error.getMessage() != null && !error.getMessage().equals("")) {
                                                    AppUtils.showToast(getActivity(), getResources().getString(StringRes.no_internet_msg), Toast.LENGTH_LONG, Gravity.CENTER);
                                                } else {
                                                    AppUtils.showToast(getActivity(), getResources().getString(StringRes.request_failed_msg), Toast.LENGTH_SHORT, Gravity.CENTER);
                                                }
                                            }

                                            @Override
                                            public void onJobFinished(final Job testDetailResponse) {
                                                // Parsing the reply, checking the stored PDF and
                                                // downloading it run off the UI thread; the viewer
                                                // opens in onPostExecute.
                                                new AsyncTask<Job, Void, Object>() {
                                                    @Override
                                                    protected void onPreExecute() {
                                                        super.onPreExecute();
                                                    }

                                                    @Override
                                                    protected Object doInBackground(Job... params) {
                                                        // Relies on the request sender handing over a
                                                        // NotificationResponse for this endpoint; the cast
                                                        // throws otherwise.
                                                        NotificationResponse response = (NotificationResponse) testDetailResponse;
                                                        String url = new SyncParser().parseTestQuestions(response.getMessage(), product.getTestCode(), product.getOnlineStudentAssignmentID(), ApiEndpoint.DYNAMIC_TEST_OMR_QUESTION_DETAILS, false, getActivity());
                                                        // Files are kept per user and assignment: user code
                                                        // U1 and assignment 42 give <external files
                                                        // dir>/U1/42/42.pdf.
                                                        File pdf = new File(getActivity().getExternalFilesDir(null) + File.separator + AppUtils.getUserCode(getActivity()) + File.separator + product.getOnlineStudentAssignmentID() + File.separator + product.getOnlineStudentAssignmentID() + ".pdf");
                                                        boolean isPdfDownloaded = ProductRepository.getInstance(getActivity()).getDatabase(getResources().getString(StringRes.database_name)).isPdfDownloaded(product.getOnlineStudentAssignmentID());
                                                        // The database flag alone is not trusted: if the
                                                        // file has gone it is downloaded again.
                                                        if (!pdf.exists()) {
                                                            isPdfDownloaded = false;
                                                        }
                                                        if (getResources().getBoolean(BoolRes.debug_logging))
                                                            Log.d("SAN", "isPdfDownloaded-->" + isPdfDownloaded);
                                                        if (!isPdfDownloaded) {
                                                            String path = getActivity().getExternalFilesDir(null) + File.separator + AppUtils.getUserCode(getActivity()) + File.separator + product.getOnlineStudentAssignmentID() + File.separator;
                                                            String result = AppUtils.downloadFileWithAuth(url, product.getOnlineStudentAssignmentID() + ".pdf", path, "");
                                                            // Only a result other than fail records the PDF as
                                                            // downloaded, so a failed download is tried again
                                                            // next time.
                                                            if (!result.equals("fail")) {
                                                                ProductRepository.getInstance(getActivity()).getDatabase(getResources().getString(StringRes.database_name)).markPdfDownloaded(product.getOnlineStudentAssignmentID());
                                                            }
                                                        }
                                                        return null;
                                                    }

                                                    @Override
                                                    protected void onPostExecute(Object object) {
                                                        // Opens the same path built above whether or not the
                                                        // download succeeded. isTest is true here and the
                                                        // duration is multiplied by 60, as in
                                                        // openTestDisplay.
                                                        Intent pdfViewer = new Intent(getActivity(), DynamicTestOMRActivity.class);
                                                        pdfViewer.setData(Uri.fromFile(new File(getActivity().getExternalFilesDir(null) + File.separator + AppUtils.getUserCode(getActivity()) + File.separator + product.getOnlineStudentAssignmentID() + File.separator + product.getOnlineStudentAssignmentID() + ".pdf")));
                                                        pdfViewer.putExtra("QuestionCode", product.getOnlineStudentAssignmentPaperId());
                                                        pdfViewer.putExtra("Duration", product.getTestActualDuration() * 60);
                                                        pdfViewer.putExtra("isTest", true);
                                                        pdfViewer.putExtra("TestCode", product.getTestCode());
                                                        pdfViewer.putExtra("ProductContentCode", "");
                                                        pdfViewer.putExtra("NoofQuestion", "");
                                                        pdfViewer.putExtra("TotalMarks", "");
                                                        pdfViewer.putExtra("testTypeCode", "");
                                                        pdfViewer.putExtra("isAvSolution", false);
                                                        pdfViewer.putExtra("isTextSolution", true);
                                                        pdfViewer.putExtra("testDisplayName", product.getTestName());
                                                        pdfViewer.putExtra("solutionStatus", false);
                                                        pdfViewer.putExtra("noofattempts", 0);
                                                        pdfViewer.putExtra("app", "");
                                                        pdfViewer.putExtra("AppliedTemplate", false);
                                                        pdfViewer.putExtra("testStartedDeviceID", "");
                                                        pdfViewer.putExtra("testStartedPaperID", "");
                                                        pdfViewer.putExtra("onlineAssignmentId", product.getOnlineStudentAssignmentID());
                                                        pdfViewer.putExtra("lapsedTime", 0);
                                                        pdfViewer.putExtra("IsShowOMR", false);
                                                        startActivity(pdfViewer);
                                                    }
                                                }.execute();
                                            }
                                        });
                                    } else {
                                        // Tests not shown on a single page open their paper HTML
                                        // instead.
                                        loadSubjectiveTest(product);
                                    }
                                }
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                            AppUtils.dismissProgressDialog();
                            AppUtils.showToast(getActivity(), getResources().getString(StringRes.request_failed_msg), Toast.LENGTH_SHORT, Gravity.CENTER);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.dismissProgressDialog();
                    AppUtils.showToast(getActivity(), getResources().getString(StringRes.request_failed_msg), Toast.LENGTH_SHORT, Gravity.CENTER);
                }
            }
        });
    }

    /**
     * Hands the HTML to HtmlPageTask, which writes the built page to a file and opens it in
     * WebViewActivity with title as header.
     */
    private void showHtmlPage(String html, String title) {
        boolean mobile = AppUtils.isMobileUserAgent(getActivity());
        new HtmlPageTask(html, title, mobile).execute();
    }

    /**
     * Used when a single-page test's questions are not stored yet: it downloads the OMR question
     * details, and TestActionTask then marks them downloaded, fetches the OMR first and last
     * attempt data and finally calls openSolution. Offline it calls openSolution directly.
     */
    private void downloadOmrAndOpen(final TestAssignment product) {
        if (AppUtils.isNetworkConnected(getActivity())) {
            AppUtils.showProgressDialog(getResources().getString(StringRes.loading_msg), getActivity());
            ApiManager.getInstance(getActivity()).getRequestSender().downloadDynamicTestQuestions("Downloading Test  1 of 1", product.getTestCode(), String.valueOf(product.getOnlineStudentAssignmentID()), ApiEndpoint.DYNAMIC_TEST_QUESTION_DETAILS_OMR, new JobListener() {
                @Override
                public void onJobFailed(Job error) {
                    if (error!=null &&error.getMessage() != null && !error.getMessage().equals("")) {
                        // Here the dialog stays up while a 601 failure requests a new auth token
                        // with this same listener as callback; code 600 only closes the dialog.
                        if (error.getCode() == 600) {
                            AppUtils.dismissProgressDialog();
                        } else if (error.getCode() == 601) {
                            String userName = PrefsUtils.getString2("pref_key_user_name", "", getActivity());
                            String password = PrefsUtils.getString2("pref_key_user_password", "", getActivity());
                            ApiManager.getInstance(getActivity()).getRequestSender().requestAuthToken(userName, password, ApiEndpoint.USER_AUTHENTICATION_TOKEN_GENERATION, this);
                        } else {
                            AppUtils.dismissProgressDialog();
                            AppUtils.showToast(getActivity(), error.getMessage(), Toast.LENGTH_SHORT, Gravity.CENTER);
                        }
                    } else {
                        AppUtils.dismissProgressDialog();
                        AppUtils.showToast(getActivity(), getResources().getString(StringRes.request_failed_msg), Toast.LENGTH_SHORT, Gravity.CENTER);
                    }
                }

                @Override
                public void onJobFinished(Job job) {
                    new TestActionTask(ApiEndpoint.DYNAMIC_TEST_QUESTION_DETAILS_OMR, product, false, false, false).execute(job);
                }
            });
        } else {
            openSolution(product, true, "");
        }
    }

    /**
     * Decides by question type whether a stored answer counts as correct. Single choice compares
     * ignoring case. Boolean maps an answer text of true, in any case, to 1 and anything else to
     * 0, then compares with the selected option. Match-column needs every answer position to match
     * ignoring case: answer A,B,C with selection a,b,c is correct, with selection A,B it is not,
     * and extra selected entries are ignored.
     */
    private boolean isAnswerCorrect(QuestionDetail questionDetail) {
        if (questionDetail.getQuestionType().equals(QuestionType.SINGLECHOICE.toString())) {
            return questionDetail.getUserSelectedOption().equalsIgnoreCase(questionDetail.getAnswerText());
        } else if (questionDetail.getQuestionType().equals(QuestionType.BOOLEANCHOICE.toString())) {
            String answer = questionDetail.getAnswerText().equalsIgnoreCase("true") ? "1" : "0";
            return answer.equals(questionDetail.getUserSelectedOption());
        } else if (questionDetail.getQuestionType().equals(QuestionType.MATCHCOLUMN.toString())) {
            String answer = questionDetail.getAnswerText().trim();
            if (!TextUtils.isEmpty(questionDetail.getUserSelectedOption()) && questionDetail.getUserSelectedOption().length() > 0) {
                String userSelectedOption = questionDetail.getUserSelectedOption();
                String[] arraAnswers = answer.split(",");
                // The -1 limit keeps empty trailing parts, so a selection of A, splits into A and
                // an empty entry, which cannot match a non-empty answer.
                String[] userSelectedMactchAnswer = userSelectedOption.split("\\,", -1);
                boolean isExactMatch = false;
                for (int x = 0; x < arraAnswers.length; x++) {
                    isExactMatch = x < userSelectedMactchAnswer.length && arraAnswers[x].equalsIgnoreCase(userSelectedMactchAnswer[x]);
                    if (!isExactMatch) {
                        break;
                    }
                }
                return isExactMatch;
            }
        } else {
            // Every other type, multi choice included, needs the trimmed answer and selection to
            // be equal with case.
            return questionDetail.getAnswerText().trim().equals(questionDetail.getUserSelectedOption().trim());
        }
        // Reached only for a match-column question with no selection, which is never correct.
        return false;
    }

    /**
     * Works out the marks for one answered question. A correct answer earns RightAns and a wrong
     * one WrongAns when present, added as parsed, so a negative value lowers the total.
     * Match-column questions get partial credit instead, with no wrong-answer marks. Mark strings
     * that are not numbers make parseFloat throw NumberFormatException.
     */
    private float getQuestionMarks(QuestionDetail questionDetail) {
        float totalMarks = 0.0f;
        if (questionDetail.getQuestionType().equals(QuestionType.SINGLECHOICE.toString())) {
            if (questionDetail.getUserSelectedOption().equalsIgnoreCase(questionDetail.getAnswerText())) {
                totalMarks += Float.parseFloat(questionDetail.getRightAns());
            } else if (!TextUtils.isEmpty(questionDetail.getWrongAns())) {
                totalMarks += Float.parseFloat(questionDetail.getWrongAns());
            }
        } else if (questionDetail.getQuestionType().equals(QuestionType.BOOLEANCHOICE.toString())) {
            String answer = questionDetail.getAnswerText().equalsIgnoreCase("true") ? "1" : "0";
            if (answer.equals(questionDetail.getUserSelectedOption())) {
                totalMarks += Float.parseFloat(questionDetail.getRightAns());
            } else if (!TextUtils.isEmpty(questionDetail.getWrongAns())) {
                totalMarks += Float.parseFloat(questionDetail.getWrongAns());
            }
        } else if (questionDetail.getQuestionType().equalsIgnoreCase(QuestionType.MULTICHOICE.toString())) {
            if (questionDetail.getAnswerText().trim().equals(questionDetail.getUserSelectedOption().trim())) {
                totalMarks += Float.parseFloat(questionDetail.getRightAns());
            } else if (!TextUtils.isEmpty(questionDetail.getWrongAns())) {
                totalMarks += Float.parseFloat(questionDetail.getWrongAns());
            }
        } else if (questionDetail.getQuestionType().equalsIgnoreCase(QuestionType.MATCHCOLUMN.toString())) {
            String answer = questionDetail.getAnswerText().trim();
            if (!TextUtils.isEmpty(questionDetail.getUserSelectedOption())) {
                String[] correctAnsArr = answer.split(",");
                // Each position is worth an equal share of RightAns: RightAns 4 over answer
                // A,B,C,D with selection A,X,C,D earns three shares of 1.0, so 3.0. The answer
                // split drops empty trailing parts, so A,B, counts as two positions.
                float marksForEach = Float.parseFloat(questionDetail.getRightAns()) / correctAnsArr.length;
                String userSelectedOption = questionDetail.getUserSelectedOption();
                String[] userSelectedMactchAnswer = userSelectedOption.split("\\,", -1);
                for (int x = 0; x < correctAnsArr.length; x++) {
                    if (x < userSelectedMactchAnswer.length) {
                        if (correctAnsArr[x].equalsIgnoreCase(userSelectedMactchAnswer[x])) {
                            totalMarks += marksForEach;
                        }
                    }
                }
            }
        } else {
            if (questionDetail.getAnswerText().trim().equals(questionDetail.getUserSelectedOption().trim())) {
                totalMarks += Float.parseFloat(questionDetail.getRightAns());
            } else if (!TextUtils.isEmpty(questionDetail.getWrongAns())) {
                totalMarks += Float.parseFloat(questionDetail.getWrongAns());
            }
        }
        return totalMarks;
    }

    /**
     * Runs on SubmitTestTask's background thread and returns this assignment's attempts that are
     * not yet synced, which SubmitTestTask then posts. When showResult is true, as for a forced
     * submission, it first scores the unsubmitted attempt stored under its device code, writes the
     * completion row with attempt number LastAttemptNumber + 1 and sets the status to finished.
     */
    final ArrayList<TestDetail> collectAnswers(TestAssignment test, boolean showResult) {
        if (showResult) {
            // The device code of the attempt still unsubmitted is reused to read its answers and
            // statistics and to key the completion row.
            String deviceCode = ProductRepository.getInstance(getActivity()).getDatabase(getResources().getString(StringRes.database_name)).getUnsubmittedDeviceId(test.getOnlineStudentAssignmentID());
            ArrayList<QuestionDetail> answerdQuestions = ProductRepository.getInstance(getActivity()).getDatabase(getResources().getString(StringRes.database_name)).getQuestionsWithAnswers(deviceCode, String.valueOf(test.getTestCode()), test.getOnlineStudentAssignmentID());
            int noOfCorrectAnswers = 0, skip = 0;
            float totalMarks = 0.0f;
            // Single-page tests are not scored here, leaving correct, skipped and marks at 0.
            if (!test.isShowQuestionInSinglePage()) {
                for (int h = 0; h < answerdQuestions.size(); h++) {
                    QuestionDetail questionDetail = answerdQuestions.get(h);
                    // Equivalent to skipped or no option selected. Such questions count as skipped
                    // and add their SkipMarks when given; every other question is scored just
                    // below, so each question is counted exactly once.
                    if (questionDetail.isSkip() || TextUtils.isEmpty(questionDetail.getUserSelectedOption()) && !questionDetail.isSkip() || !TextUtils.isEmpty(questionDetail.getUserSelectedOption()) && questionDetail.isSkip()) {
                        ++skip;
                        totalMarks += !TextUtils.isEmpty(questionDetail.getSkipMarks()) ? Float.parseFloat(questionDetail.getSkipMarks()) : 0;
                    }
                    if (!TextUtils.isEmpty(questionDetail.getUserSelectedOption()) && !questionDetail.isSkip()) {
                        totalMarks += getQuestionMarks(questionDetail);
                        if (isAnswerCorrect(questionDetail)) {
                            ++noOfCorrectAnswers;
                        }
                    }
                }
            }
            // Wrong is what is left of the question total: total 10 with 6 correct and 2 skipped
            // gives 2. For a single-page test it equals the total.
            int wrong = Integer.parseInt(test.getTotalQuestion()) - noOfCorrectAnswers - skip;
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            int noofattempts = test.getLastAttemptNumber() + 1;
            String dbAnswerSt = "";
            if (deviceCode != null && !TextUtils.isEmpty(deviceCode)) {
                String answerSt = ProductRepository.getInstance(getActivity()).getDatabase(getResources().getString(StringRes.database_name)).getAnswerStatistics(deviceCode);
                if (!TextUtils.isEmpty(answerSt)) {
                    // Only the part before the first underscore of the stored statistics is kept.
                    dbAnswerSt = answerSt.split("_")[0];
                }
            }
            ProductRepository.getInstance(getActivity()).getDatabase(getResources().getString(StringRes.database_name)).updateTestCompletion(noOfCorrectAnswers, skip, totalMarks, wrong, test.getTestCode(), test.getOnlineStudentAssignmentID(), deviceCode, "0", noofattempts, dbAnswerSt, dateFormat.format(new Date()), false);
            // The status becomes finished only after the completion row is written.
            ProductRepository.getInstance(getActivity()).getDatabase(getResources().getString(StringRes.database_name)).updateTestStatus("finished", test.getOnlineStudentAssignmentID());
        }
        // Read whether or not scoring ran, so attempts saved earlier but not yet sent are posted
        // as well.
        return ProductRepository.getInstance(getActivity()).getDatabase(getResources().getString(StringRes.database_name)).getUnsyncedIndividualTests(test.getOnlineStudentAssignmentID());
    }

    /**
     * Start-test entry. For category 4 any pending attempts are submitted first with
     * openTestDisplay true, so TestWelcomeScreen opens once that submission ends; other categories
     * go through the server-time checks of fetchConfigAndOpen.
     */
    private void onTestClicked(TestAssignment test) {
        if (test.getTestCategoryId().equals("4")) {
            if (!AppUtils.isNetworkConnected(getActivity())) {
                AppUtils.showToast(getActivity(), getResources().getString(StringRes.no_internet_msg), Toast.LENGTH_LONG, Gravity.CENTER);
            } else {
                submitTest(test, true);
            }
        } else {
            checkConfigAndOpen(test, false);
        }
    }

    /**
     * Opens TestWelcomeScreen with the assignment's timing, attempt history and display flags. The
     * duration is passed here without multiplying by 60, and AppliedTemplate becomes true for any
     * non-zero value. Package-private so SubmitTestTask can call it.
     */
    final void openTestWelcome(TestAssignment test) {
        Intent intent = new Intent(getActivity(), TestWelcomeScreen.class);
        intent.putExtra("QuestionCode", "");
        intent.putExtra("Duration", test.getTestActualDuration());
        intent.putExtra("isTest", true);
        intent.putExtra("TestCode", test.getTestCode());
        intent.putExtra("ProductContentCode", "");
        intent.putExtra("NoofQuestion", test.getTotalQuestion());
        intent.putExtra("TotalMarks", test.getTotalMarks());
        intent.putExtra("testTypeCode", "");
        intent.putExtra("isAvSolution", "");
        intent.putExtra("isTextSolution", "");
        intent.putExtra("testDisplayName", test.getTestName());
        intent.putExtra("solutionStatus", "");
        intent.putExtra("TestCategory", test.getCategoryName());
        intent.putExtra("attempts", test.getLastAttemptNumber());
        intent.putExtra("firstAttempt", test.getFirstAttempt());
        intent.putExtra("lastAttempt", test.getLastAttempt());
        intent.putExtra("bestAttempt", test.getBestAttempt());
        intent.putExtra("AppliedTemplate", test.getAppliedTemplate() == 0 ? false : true);
        intent.putExtra("onlineStudentAssignmentID", test.getOnlineStudentAssignmentID());
        intent.putExtra("maxAttemptNum", test.getNoofAttempts());
        intent.putExtra("testPaperID", test.getTestPaperID());
        intent.putExtra("testID", test.getTestID());
        intent.putExtra("startDateTime", test.getTestAssignStartDate());
        intent.putExtra("endDateTime", test.getTestAssignSEndDate());
        intent.putExtra("IsShowEOMR", test.isShowEOMR());
        intent.putExtra("IsShowQuestionInSinglePage", test.isShowQuestionInSinglePage());
        intent.putExtra("IsDownloadQuestions", test.isDownloadQuestions());
        intent.putExtra("isRandom", test.isRandom());
        startActivity(intent);
    }

    /**
     * Wraps the assignment description for showHtmlDialog. Content naming the Akruti fonts gets
     * those font faces and no MathJax; anything else gets MathJax loaded from assets. The content
     * sits in a hidden div1 that jQuery fades in.
     */
    private String buildMathHtml(String html, boolean mobile) {
        StringBuilder builder = new StringBuilder();
        builder.append("<!DOCTYPE html>");
        builder.append("<html>");
        builder.append("<head>");
        builder.append("<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">");
        builder.append(mobile
                ? "<link rel=\"stylesheet\" href=\"file:///android_asset/mt_template.css\" type=\"text/css\" />"
                : "<link rel=\"stylesheet\" href=\"file:///android_asset/mt_template_tablet.css\" type=\"text/css\" />");
        builder.append("<link rel=\"stylesheet\" href=\"file:///android_asset/style.css\" type=\"text/css\" />");

        if (html.toLowerCase().contains("akrutidevnatraj") || html.toLowerCase().contains("akruti_marathi")) {
            builder.append("<style type=\"text/css\">\n"
                    + "@font-face {font-family:\"Renfrew\";\n"
                    + "src:url(\"file:///android_asset/fonts/RENFREWN.ttf\");}\n"
                    + "@font-face {font-family:\"Akruti\";\n"
                    + "src: url(\"file:///android_asset/fonts/AakritiRegular.ttf\");}\n"
                    + "@font-face {font-family:\"Akruti_Marathi\";\n"
                    + "src: url(\"file:///android_asset/fonts/AKRUTI_L.ttf\");}\n"
                    + "@font-face {font-family:\"akrutidevnatraj\";src: url(\"file:///android_asset/fonts/akrutidevnatrajnormal.ttf\");}\n")
                    .append(getFontFaceCss()).append("\n").append("</style>");
        } else {

            // MathJax reads single dollar signs and backslash-parenthesis pairs as inline math and
            // hides its menu.
            builder.append("<script type=\"text/x-mathjax-config\">\n            MathJax.Hub.Config({\n        tex2jax: {inlineMath: [[\"$\",\"$\"],[\"\\\\(\",\"\\\\)\"]]},\n        webFont: \"STIX-Web\",\n                imageFont: null,\n                MathMenu: { showRenderer: false },\n        showMathMenu: false\n    });\n    </script>");
            builder.append("<style type=\"text/css\">\n"
                    + "@font-face {font-family:\"Renfrew\";\n"
                    + "src:url(\"file:///android_asset/fonts/RENFREWN.ttf\");}\n")
                    .append(getFontFaceCss()).append("\n").append("</style>");
            builder.append("<script type=\"text/javascript\" src=\"file:///android_asset/MathJax/MathJax.js?config=TeX-AMS_HTML-full\"></script>");
        }

        builder.append("<script src=\"file:///android_asset/appjs/jquery-2.2.0.min.js\"></script>");
        // Content containing $$ fades in over 3000 ms, anything else appears at once.
        if (html.contains("$$")) {
            builder.append("<script>\n"
                    + "$(document).ready(function(){\n        $(\"#div1\").fadeIn(3000);\n});"
                    + "</script>");
        } else {
            builder.append("<script>\n"
                    + "$(document).ready(function(){\n        $(\"#div1\").fadeIn(0);\n});"
                    + "</script>");
        }
        builder.append("</head>");
        builder.append("<body>");
        builder.append("<form id=\'sampleform\'>");
        // The font size is the dimension in pixels divided by screen density, so 48 px at density
        // 3.0 gives 16px. getResources is used here from the background thread that runs this
        // builder.
        builder.append("<h3>").append("<div id=\"div1\" style=\"font-size:" + getResources().getDimension(DimenRes.html_font_size) / getResources().getDisplayMetrics().density + "px;display:none;\">" + html + "</div>").append("</h3>");
        builder.append("</form>");
        builder.append("</body></html>");
        return builder.toString();
    }

    /**
     * Shows a solution, or the reason it is not available when showSolution is false:
     * errorMessage, or the default text when that is empty. For categories other than 4 it shows
     * the solution HTML cached under the paper id, fetching and caching it when empty. For
     * category 4 it opens the review screen at once if answers for the last attempt's paper are
     * stored, otherwise downloads the questions and lets TestActionTask fetch the attempt data and
     * open the review screen; offline it toasts.
     */
    private void openSolution(final TestAssignment product, final boolean showSolution, String errorMessage) {
        if (showSolution) {
            if (!product.getTestCategoryId().equals("4")) {
                String html = DynamicTestDatabase.getInstance(getActivity(), getResources().getString(StringRes.database_name)).getSubjectSolution(product.getOnlineStudentAssignmentPaperId());
                if (html.isEmpty()) {
                    // A failed request only closes the dialog; a reply without
                    // SubjectiveSolutionHtml shows nothing.
                    ApiManager.getInstance(getActivity()).getRequestSender().requestSubjectiveSolution(product.getTestCode(), ApiEndpoint.DYNAMIC_TEST_SUBJECTIVE_SOLUTION, new JobListener() {
                        @Override
                        public void onJobFailed(Job error) {
                            AppUtils.dismissProgressDialog();
                        }

                        @Override
                        public void onJobFinished(Job t) {
                            AppUtils.dismissProgressDialog();
                            String responseStr = t.getMessage();
                            try {
                                JSONObject responseObject = new JSONObject(responseStr);
                                if (responseObject.has("SubjectiveSolutionHtml")) {
                                    String html = responseObject.getString("SubjectiveSolutionHtml");
                                    DynamicTestDatabase.getInstance(getActivity(), getResources().getString(StringRes.database_name)).updateSubjectSolution(html, product.getOnlineStudentAssignmentPaperId());
                                    showHtmlPage(html, product.getTestName());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    AppUtils.dismissProgressDialog();
                    showHtmlPage(html, product.getTestName());
                }
            } else {
                // The paper id of the last attempt; an empty result skips the stored-answers check
                // and goes to the download.
                String onlineStudentPaperId = ProductRepository.getInstance(getActivity()).getDatabase(getResources().getString(StringRes.database_name)).getOnlineStudentPaperId(product.getLastAttemptNumber(), product.getOnlineStudentAssignmentID());
                boolean hasAnswersForPaper = false;
                if (!onlineStudentPaperId.isEmpty()) {
                    hasAnswersForPaper = ProductRepository.getInstance(getActivity()).getDatabase(getResources().getString(StringRes.database_name)).hasAnswersForPaper(onlineStudentPaperId);
                }
                if (hasAnswersForPaper) {
                    AppUtils.dismissProgressDialog();
                    openTestDisplay(product, onlineStudentPaperId);
                } else if (AppUtils.isNetworkConnected(getActivity())) {
                    // The download feeds TestActionTask, which marks the questions stored,
                    // requests the first and last attempt data and ends in openTestDisplay.
                    ApiManager.getInstance(getActivity()).getRequestSender().downloadDynamicTestQuestions("Downloading Test  1 of 1", product.getTestCode(), String.valueOf(product.getOnlineStudentAssignmentID()), ApiEndpoint.DYNAMIC_TEST_QUESTION_DETAILS, new JobListener() {
                        @Override
                        public void onJobFailed(Job error) {
                            AppUtils.dismissProgressDialog();
                            if (error!=null && error.getMessage() != null && !error.getMessage().equals("")) {
                                if (error.getCode() == 600) {

                                } else if (error.getCode() == 601) {
                                    String userName = PrefsUtils.getString2("pref_key_user_name", "", getActivity());
                                    String password = PrefsUtils.getString2("pref_key_user_password", "", getActivity());
                                    ApiManager.getInstance(getActivity()).getRequestSender().requestAuthToken(userName, password, ApiEndpoint.USER_AUTHENTICATION_TOKEN_GENERATION, this);
                                } else {
                                    AppUtils.showToast(getActivity(), error.getMessage(), Toast.LENGTH_SHORT, Gravity.CENTER);
                                }
                            } else {
                                AppUtils.showToast(getActivity(), getResources().getString(StringRes.request_failed_msg), Toast.LENGTH_SHORT, Gravity.CENTER);
                            }
                        }

                        @Override
                        public void onJobFinished(Job job) {
                            new TestActionTask(ApiEndpoint.DYNAMIC_TEST_QUESTION_DETAILS, product, false, false, false).execute(job);
                        }
                    });
                } else {
                    AppUtils.dismissProgressDialog();
                    AppUtils.showToast(getActivity(), getResources().getString(StringRes.no_internet_msg), Toast.LENGTH_LONG, Gravity.CENTER);
                }
            }
        } else {
            AppUtils.dismissProgressDialog();
            if (!TextUtils.isEmpty(errorMessage))
                AppUtils.showToast(getActivity(), errorMessage, Toast.LENGTH_LONG, Gravity.CENTER);
            else
                AppUtils.showToast(getActivity(), getResources().getString(StringRes.solution_not_available_msg), Toast.LENGTH_LONG, Gravity.CENTER);
        }
    }

    /**
     * Fetches the student's view and report permissions for an assignment, copies each flag and
     * message present in the reply onto product, and saves them with updateTestViewFlags; absent
     * keys keep the values product already had. It then picks the flag and message for buttonType
     * and either opens the solution or hands over to handleReportAction.
     */
    private void fetchReportInfo(final TestAssignment product, final String buttonType) {
        if (AppUtils.isNetworkConnected(getActivity())) {
            ApiManager.getInstance(getActivity()).getRequestSender().requestReportInfo(AppUtils.getUserCode(getActivity()), product.getOnlineStudentAssignmentID() + "", ApiEndpoint.DYNAMIC_TEST_REPORT_INFO, new JobListener() {
                @Override
                public void onJobFailed(Job error) {
                    AppUtils.dismissProgressDialog();
                    if (error!=null && error.getMessage() != null && !error.getMessage().equals("")) {

                        AppUtils.showToast(getActivity(), error.getMessage(), Toast.LENGTH_SHORT, Gravity.CENTER);
                    } else {
                        AppUtils.showToast(getActivity(), getResources().getString(StringRes.request_failed_msg), Toast.LENGTH_SHORT, Gravity.CENTER);
                    }
                }

                @Override
                public void onJobFinished(Job t) {
                    String responseStr = t.getMessage();
                    try {
                        JSONObject jsonObject = new JSONObject(responseStr);
                        if (jsonObject.has("IsViewSolution")) {
                            product.setIsViewSolution(jsonObject.getBoolean("IsViewSolution"));
                        }
                        if (jsonObject.has("ViewSolution")) {
                            product.setViewSolution(jsonObject.getString("ViewSolution"));
                        }
                        if (jsonObject.has("IsViewReport")) {
                            product.setIsViewReport(jsonObject.getBoolean("IsViewReport"));
                        }
                        if (jsonObject.has("ViewReport")) {
                            product.setViewReport(jsonObject.getString("ViewReport"));
                        }
                        if (jsonObject.has("IsViewDiagnostic")) {
                            product.setIsViewDiagnostic(jsonObject.getBoolean("IsViewDiagnostic"));
                        }
                        if (jsonObject.has("ViewDiagnostic")) {
                            product.setViewDiagnostic(jsonObject.getString("ViewDiagnostic"));
                        }
                        if (jsonObject.has("IsEmailDiagnostic")) {
                            product.setIsViewEmail(jsonObject.getBoolean("IsEmailDiagnostic"));
                        }
                        if (jsonObject.has("EmailDiagnostic")) {
                            product.setViewEmail(jsonObject.getString("EmailDiagnostic"));
                        }
                        if (jsonObject.has("IsDownloadDiagnostic")) {
                            product.setIsViewDownload(jsonObject.getBoolean("IsDownloadDiagnostic"));
                        }
                        if (jsonObject.has("DownloadDiagnostic")) {
                            product.setViewDownload(jsonObject.getString("DownloadDiagnostic"));
                        }
                        // Saved before the decision below, so the database holds the server's
                        // latest flags even when the action is refused.
                        ProductRepository.getInstance(getActivity()).getDatabase(getResources().getString(StringRes.database_name)).updateTestViewFlags(product);
                        boolean showAction = false;
                        String errorMessage = "";
                        if (buttonType.equals("viewsolution")) {
                            showAction = product.isViewSolution();
                            errorMessage = product.getViewSolution();
                        } else if (buttonType.equals("viewdiagnostic")) {
                            showAction = product.isViewDiagnostic();
                            errorMessage = product.getViewDiagnostic();
                        } else if (buttonType.equals("email")) {
                            showAction = product.isViewEmail();
                            errorMessage = product.getViewEmail();
                        } else if (buttonType.equals("download")) {
                            showAction = product.isViewDownload();
                            errorMessage = product.getViewDownload();
                        } else if (buttonType.equals("view")) {
                            showAction = product.isViewReport();
                            errorMessage = product.getViewReport();
                        }
                        // An unknown buttonType leaves showAction false and the message empty. A
                        // solution for a single-page test with ShowEOMR set takes the OMR route,
                        // chosen by whether its questions are stored; any other solution goes to
                        // openSolution, which shows errorMessage when refused.
                        if (buttonType.equals("viewsolution")) {
                            if (product.isShowQuestionInSinglePage() && product.isShowEOMR()) {
                                if (showAction) {
                                    if (product.isDownloadQuestions()) {
                                        openOmrSolution(product);
                                    } else {
                                        downloadOmrAndOpen(product);
                                    }
                                } else {
                                    AppUtils.dismissProgressDialog();
                                    AppUtils.showToast(TextUtils.isEmpty(errorMessage) ? getActivity() : getActivity(), TextUtils.isEmpty(errorMessage) ? getResources().getString(StringRes.solution_not_available_msg) : errorMessage, Toast.LENGTH_LONG, Gravity.CENTER);
                                }
                            } else {
                                openSolution(product, showAction, errorMessage);
                            }
                        } else {
                            handleReportAction(product, buttonType, showAction, errorMessage);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.dismissProgressDialog();
                        AppUtils.showToast(getActivity(), getResources().getString(StringRes.request_failed_msg), Toast.LENGTH_SHORT, Gravity.CENTER);
                    }
                }
            });
        } else {
            AppUtils.dismissProgressDialog();
            AppUtils.showToast(getActivity(), getResources().getString(StringRes.no_internet_msg), Toast.LENGTH_LONG, Gravity.CENTER);
        }
    }

    /**
     * Adapter callback: submits without opening the welcome screen, so success ends with the
     * submitted toast.
     */
    @Override
    public void onSubmitTest(Object item) {
        submitTest((TestAssignment) item, false);
    }

    /**
     * Dispatches on the code string the adapter sends. The codes are the literals buildActionPopup
     * sets as icon texts for info, solution, view, diagnostic, email and download, plus one more
     * that starts the test as onStartTest does; unknown codes are ignored.
     */
    @Override
    public void onTestAction(Object item, String type) {
        final TestAssignment test = (TestAssignment) item;
        if (type.equals("\u0169")) {
            showHtmlDialog(test.getAssignTestDescription());
        } else if (type.equals("\u0160")) {
            handleAction(test, "viewsolution");
        } else if (type.equals("\u0155")) {
            handleAction(test, "view");
        } else if (type.equals("\u0158")) {
            handleAction(test, "viewdiagnostic");
        } else if (type.equals("\u0154")) {
            handleAction(test, "email");
        } else if (type.equals("D")) {
            handleAction(test, "download");
        } else if (type.equals("\u0110")) {
            onTestClicked(test);
        }
    }

    @Override
    public void onStartTest(Object item) {
        final TestAssignment test = (TestAssignment) item;
        onTestClicked(test);
    }

    /**
     * Runs after onCreateView, so mRecyclerViewList is already bound; the adapter gets this
     * fragment as its listener.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAdapter = new TestListAdapter(getActivity(), this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        mRecyclerViewList.setLayoutManager(layoutManager);
        mRecyclerViewList.setAdapter(mAdapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Inflated without attaching to container, because the fragment manager adds the returned view
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(LayoutRes.fragment_test_list, container, false);
        bindViews(mRootView);
        return mRootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * o is the row's menu TextView used as the anchor and i its TestAssignment; the popup drops
     * down 100 px to the left of and 18 px below the anchor.
     */
    @Override
    public void onMenuClick(Object o, Object i) {
        TextView anchor = (TextView) o;
        PopupWindow window = buildActionPopup((TestAssignment) i);
        window.showAsDropDown(anchor, -100, 18);
    }

    /*
     * Builds the popup with the actions available for a test item.
     */
    public PopupWindow buildActionPopup(final TestAssignment testAssignment) {
        PopupWindow popUpWindow = new PopupWindow(getActivity());
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(LayoutRes.action_popup, null);
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        LinearLayout solutionView = view.findViewById(IdRes.popup_layout);
        TextView iconInfo = view.findViewById(IdRes.info_icon);
        TextView labelInfo = view.findViewById(IdRes.info_label);
        TextView iconSolution = view.findViewById(IdRes.solution_icon);
        TextView labelSolution = view.findViewById(IdRes.solution_label);
        TextView iconView = view.findViewById(IdRes.view_icon);
        TextView labelView = view.findViewById(IdRes.view_label);
        TextView iconDiagnostic = view.findViewById(IdRes.diagnostic_icon);
        TextView labelDiagnostic = view.findViewById(IdRes.diagnostic_label);
        TextView iconEmail = view.findViewById(IdRes.email_icon);
        TextView labelEmail = view.findViewById(IdRes.email_label);
        TextView iconDownload = view.findViewById(IdRes.download_icon);
        TextView labelDownload = view.findViewById(IdRes.download_label);
        float size = -1.0F;
        AppUtils.applyTypeface(getActivity(), labelInfo, getResources().getString(StringRes.label_font));
        AppUtils.applyTypeface(getActivity(), labelSolution, getResources().getString(StringRes.label_font));
        AppUtils.applyTypeface(getActivity(), labelView, getResources().getString(StringRes.label_font));
        AppUtils.applyTypeface(getActivity(), labelDiagnostic, getResources().getString(StringRes.label_font));
        AppUtils.applyTypeface(getActivity(), labelEmail, getResources().getString(StringRes.label_font));
        AppUtils.applyTypeface(getActivity(), labelDownload, getResources().getString(StringRes.label_font));
        AppUtils.setupTextView(getActivity(), iconInfo, "\u0169", getResources().getColor(ColorRes.icon_color), 0, size);
        AppUtils.setupTextView(getActivity(), iconSolution, "\u0160", getResources().getColor(ColorRes.icon_color), 0, size);
        AppUtils.setupTextView(getActivity(), iconView, "\u0155", getResources().getColor(ColorRes.icon_color), 0, size);
        AppUtils.setupTextView(getActivity(), iconDiagnostic, "\u0158", getResources().getColor(ColorRes.icon_color), 0, size);
        AppUtils.setupTextView(getActivity(), iconEmail, "\u0154", getResources().getColor(ColorRes.icon_color), 0, size);
        AppUtils.setupTextView(getActivity(), iconDownload, "D", getResources().getColor(ColorRes.icon_color), 0, size);
        LinearLayout infoLayout = view.findViewById(IdRes.info_layout);
        LinearLayout solutionLayout = view.findViewById(IdRes.solution_layout);
        LinearLayout viewLayout = view.findViewById(IdRes.view_layout);
        LinearLayout diagnosticLayout = view.findViewById(IdRes.diagnostic_layout);
        LinearLayout emailLayout = view.findViewById(IdRes.email_layout);
        LinearLayout downloadLayout = view.findViewById(IdRes.download_layout);
        AppUtils.setPressableBackground(getActivity(), infoLayout, 0, ColorRes.popup_background, ColorRes.popup_pressed, ColorRes.popup_background, ColorRes.popup_background);
        AppUtils.setPressableBackground(getActivity(), solutionLayout, 0, ColorRes.popup_background, ColorRes.popup_pressed, ColorRes.popup_background, ColorRes.popup_background);
        AppUtils.setPressableBackground(getActivity(), viewLayout, 0, ColorRes.popup_background, ColorRes.popup_pressed, ColorRes.popup_background, ColorRes.popup_background);
        AppUtils.setPressableBackground(getActivity(), diagnosticLayout, 0, ColorRes.popup_background, ColorRes.popup_pressed, ColorRes.popup_background, ColorRes.popup_background);
        AppUtils.setPressableBackground(getActivity(), emailLayout, 0, ColorRes.popup_background, ColorRes.popup_pressed, ColorRes.popup_background, ColorRes.popup_background);
        AppUtils.setPressableBackground(getActivity(), downloadLayout, 0, ColorRes.popup_background, ColorRes.popup_pressed, ColorRes.popup_background, ColorRes.popup_background);

        // The info row leaves the popup open; each other row starts its action through
        // handleAction and then dismisses the popup.
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHtmlDialog(testAssignment.getAssignTestDescription());
            }
        });

        // Category 4 shows every action, category 3 only the solution, and any other category
        // keeps the visibility set in the layout. The info row depends only on whether a
        // description exists.
        if (testAssignment.getTestCategoryId().equalsIgnoreCase("4")) {
            solutionLayout.setVisibility(View.VISIBLE);
            viewLayout.setVisibility(View.VISIBLE);
            diagnosticLayout.setVisibility(View.VISIBLE);
            emailLayout.setVisibility(View.VISIBLE);
            downloadLayout.setVisibility(View.VISIBLE);
        } else if (testAssignment.getTestCategoryId().equalsIgnoreCase("3")) {
            solutionLayout.setVisibility(View.VISIBLE);
            viewLayout.setVisibility(View.GONE);
            diagnosticLayout.setVisibility(View.GONE);
            emailLayout.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(testAssignment.getAssignTestDescription())) {
            infoLayout.setVisibility(View.GONE);
        } else {
            infoLayout.setVisibility(View.VISIBLE);
        }


        solutionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAction(testAssignment, "viewsolution");
                popUpWindow.dismiss();
            }
        });
        viewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAction(testAssignment, "view");
                popUpWindow.dismiss();
            }
        });
        diagnosticLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAction(testAssignment, "viewdiagnostic");
                popUpWindow.dismiss();
            }
        });
        emailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAction(testAssignment, "email");
                popUpWindow.dismiss();
            }
        });
        downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAction(testAssignment, "download");
                popUpWindow.dismiss();
            }
        });
        // Focusable so the popup takes input focus while shown; its size wraps the inflated
        // content.
        popUpWindow.setFocusable(true);
        popUpWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        popUpWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popUpWindow.setContentView(view);
        return popUpWindow;
    }

    /**
     * Ignored while the fragment is not attached, since views and adapter may not exist then. The
     * list is kept by reference; a null or empty list hides the RecyclerView without clearing the
     * adapter's earlier items.
     */
    public void setTestList(ArrayList<TestAssignment> list) {
        if (getActivity() == null || !isAdded()) {
            return;
        }
        this.mArrTestList = list;
        if (mArrTestList != null && mArrTestList.size() > 0) {
            mRecyclerViewList.setVisibility(View.VISIBLE);
            mAdapter.setTests(mArrTestList);
        } else {
            mRecyclerViewList.setVisibility(View.GONE);
        }
    }

    /**
     * Handles one server response off the UI thread and the next step on it, chosen by
     * requestType. Question downloads are parsed and stored, then a request for the first and last
     * attempt data follows; that data is parsed with the stored device code and leads to the
     * review or solution screen; submit replies mark the attempt synced and, for the last posted
     * attempt, update the list and end the flow. Non-static so the submit callbacks create it
     * through fragment.new.
     */
    public class TestActionTask extends AsyncTask<Job, Void, Object> {
        ApiEndpoint requestType;
        TestAssignment testItem;
        /**
         * True only for the last attempt posted by SubmitTestTask; only then does onPostExecute
         * update the list and close the dialog.
         */
        boolean showResult;
        boolean openDisplay;
        /**
         * Filled with SubmitTestTask's forceSubmit by the callbacks; raises the attempt number
         * kept in the list by one.
         */
        boolean incrementAttempt;

        public TestActionTask(ApiEndpoint requestType, TestAssignment testItem, boolean showResult, boolean openDisplay, boolean incrementAttempt) {
            this.requestType = requestType;
            this.testItem = testItem;
            this.showResult = showResult;
            this.openDisplay = openDisplay;
            this.incrementAttempt = incrementAttempt;
        }

        @Override
        protected Object doInBackground(Job... jobs) {
            switch (requestType) {
                case DYNAMIC_TEST_QUESTION_DETAILS: {
                    NotificationResponse responseBean = (NotificationResponse) jobs[0];
                    SyncParser mParser = new SyncParser();
                    // The two response fields fill the positions where fetchConfigAndOpen passes
                    // the test code and assignment id; an empty second field is read as 0, and one
                    // that is not a number throws NumberFormatException.
                    mParser.parseTestQuestions(jobs[0].getMessage(), responseBean.getResponseMessageTypeOne(), Integer.parseInt(!TextUtils.isEmpty(responseBean.getResponseMessageTypeTwo()) ? responseBean.getResponseMessageTypeTwo() : "0"), requestType, testItem.isRandom(), getActivity());
                    break;
                }
                case DYNAMIC_TEST_QUESTION_DETAILS_OMR: {
                    NotificationResponse responseBean = (NotificationResponse) jobs[0];
                    SyncParser mParser = new SyncParser();
                    mParser.parseTestQuestions(jobs[0].getMessage(), responseBean.getResponseMessageTypeOne(), Integer.parseInt(!TextUtils.isEmpty(responseBean.getResponseMessageTypeTwo()) ? responseBean.getResponseMessageTypeTwo() : "0"), requestType, testItem.isRandom(), getActivity());
                    break;
                }
                case DYNAMIC_GET_EXISTING_FIRST_LAST_DATA_OMR:
                case DYNAMIC_GET_EXISTING_FIRST_LAST_DATA: {
                    // Both attempt-data endpoints are parsed the same way, with the device code
                    // saved in preferences.
                    String deviceCode = PrefsUtils.getString2("pref_key_device_code", "", getActivity());
                    ResponseParser mParser = new ResponseParser();
                    return mParser.parseAssignmentResult(getActivity(), jobs[0].getMessage(), deviceCode, false);
                }
                case USER_SEND_DYNAMIC_TEST_DETAILS:
                case USER_SEND_OMR_DYNAMIC_TEST_DETAILS: {
                    DynamicTestResponse studentVo = (DynamicTestResponse) jobs[0];
                    StudentTestAttempt individualStudentTest = studentVo.getDynamicTestIndividualVo();
                    try {
                        // isNull is true when Success is missing or JSON null, so only a present
                        // value marks the attempt synced; a message that is not JSON is printed
                        // and nothing is stored.
                        if (!new JSONObject(studentVo.getMessage()).isNull("Success")) {
                            ProductRepository.getInstance(getActivity()).getDatabase(getResources().getString(StringRes.database_name)).markIndividualTestSynced(individualStudentTest);
                            // The stored status becomes submitted only for attempts flagged as
                            // submitted, which SubmitTestTask does for forced submissions.
                            if (individualStudentTest.isTestSubmitted()) {
                                ProductRepository.getInstance(getActivity()).getDatabase(getResources().getString(StringRes.database_name)).updateTestStatus("submitted", individualStudentTest.getOnlineStudentAssignmentID());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            switch (requestType) {
                case DYNAMIC_TEST_QUESTION_DETAILS: {
                    // Marks the questions stored and sets pref_key_test_done before chaining; the
                    // progress dialog stays up until the attempt-data step closes it.
                    ProductRepository.getInstance(getActivity()).getDatabase(getResources().getString(StringRes.database_name)).markQuestionsDownloaded(testItem.getOnlineStudentAssignmentID());
                    PrefsUtils.putBoolean2("pref_key_test_done", true, getActivity());
                    ApiManager.getInstance(getActivity()).getRequestSender().requestExistingFirstLastData(AppUtils.getUserCode(getActivity()), String.valueOf(testItem.getOnlineStudentAssignmentID()), true, true, 1, ApiEndpoint.DYNAMIC_GET_EXISTING_FIRST_LAST_DATA, new JobListener() {
                        @Override
                        public void onJobFailed(Job error) {
                            AppUtils.dismissProgressDialog();
                            if (error!=null && error.getMessage() != null && !error.getMessage().equals("")) {
                                if (error.getCode() == 600) {

                                } else if (error.getCode() == 601) {
                                    String userName = PrefsUtils.getString2("pref_key_user_name", "", getActivity());
                                    String password = PrefsUtils.getString2("pref_key_user_password", "", getActivity());
                                    ApiManager.getInstance(getActivity()).getRequestSender().requestAuthToken(userName, password, ApiEndpoint.USER_AUTHENTICATION_TOKEN_GENERATION, this);
                                } else {
                                    AppUtils.showToast(getActivity(), error.getMessage(), Toast.LENGTH_SHORT, Gravity.CENTER);
                                }
                            } else {
                                AppUtils.showToast(getActivity(), getResources().getString(StringRes.request_failed_msg), Toast.LENGTH_SHORT, Gravity.CENTER);
                            }
                        }

                        @Override
                        public void onJobFinished(Job job) {
                            new TestActionTask(ApiEndpoint.DYNAMIC_GET_EXISTING_FIRST_LAST_DATA, testItem, false, false, false).execute(job);
                        }
                    });
                    break;
                }
                case DYNAMIC_TEST_QUESTION_DETAILS_OMR: {
                    // OMR variant: the same bookkeeping, but the chain ends in openSolution rather
                    // than the review screen.
                    ProductRepository.getInstance(getActivity()).getDatabase(getResources().getString(StringRes.database_name)).markQuestionsDownloaded(testItem.getOnlineStudentAssignmentID());
                    PrefsUtils.putBoolean2("pref_key_test_done", true, getActivity());
                    ApiManager.getInstance(getActivity()).getRequestSender().requestExistingFirstLastData(AppUtils.getUserCode(getActivity()), String.valueOf(testItem.getOnlineStudentAssignmentID()), true, true, 1, ApiEndpoint.DYNAMIC_GET_EXISTING_FIRST_LAST_DATA_OMR, new JobListener() {
                        @Override
                        public void onJobFailed(Job error) {
                            AppUtils.dismissProgressDialog();
                            if (error!=null &&error.getMessage() != null && !error.getMessage().equals("")) {
                                if (error.getCode() == 600) {

                                } else if (error.getCode() == 601) {

                                    String userName = PrefsUtils.getString2("pref_key_user_name", "", getActivity());
                                    String password = PrefsUtils.getString2("pref_key_user_password", "", getActivity());
                                    ApiManager.getInstance(getActivity()).getRequestSender().requestAuthToken(userName, password, ApiEndpoint.USER_AUTHENTICATION_TOKEN_GENERATION, this);
                                } else {
                                    AppUtils.showToast(getActivity(), error.getMessage(), Toast.LENGTH_SHORT, Gravity.CENTER);
                                }
                            } else {
                                AppUtils.showToast(getActivity(), getResources().getString(StringRes.request_failed_msg), Toast.LENGTH_SHORT, Gravity.CENTER);
                            }
                        }

                        @Override
                        public void onJobFinished(Job job) {
                            new TestActionTask(ApiEndpoint.DYNAMIC_GET_EXISTING_FIRST_LAST_DATA_OMR, testItem, false, false, false).execute(job);
                        }
                    });
                    break;
                }

                case DYNAMIC_GET_EXISTING_FIRST_LAST_DATA_OMR: {
                    AppUtils.dismissProgressDialog();
                    openSolution(testItem, true, "");
                    break;
                }
                case DYNAMIC_GET_EXISTING_FIRST_LAST_DATA: {
                    AppUtils.dismissProgressDialog();
                    // Looks up the paper of the last attempt once the attempt data is stored; with
                    // none, the solution-not-available toast ends the flow.
                    String onlineStudentPaperId = ProductRepository.getInstance(getActivity()).getDatabase(getResources().getString(StringRes.database_name)).getOnlineStudentPaperId(testItem.getLastAttemptNumber(), testItem.getOnlineStudentAssignmentID());
                    if (TextUtils.isEmpty(onlineStudentPaperId)) {
                        AppUtils.showToast(getActivity(), getResources().getString(StringRes.solution_not_available_msg), Toast.LENGTH_LONG, Gravity.CENTER);
                        return;
                    }
                    openTestDisplay(testItem, onlineStudentPaperId);
                    break;
                }
                case USER_SEND_DYNAMIC_TEST_DETAILS:
                case USER_SEND_OMR_DYNAMIC_TEST_DETAILS: {
                    // Only the task for the last-indexed posted attempt gets here; earlier ones
                    // stop after doInBackground. Every list entry with the same assignment id
                    // becomes submitted, and incrementAttempt raises its attempt number, so 2
                    // becomes 3. The host activity is then cast to DynamicTestListActivity to
                    // reload its tiles, so this fragment has to live in that activity.
                    if (showResult) {
                        for (TestAssignment test : mArrTestList) {
                            if (test.getOnlineStudentAssignmentID() == testItem.getOnlineStudentAssignmentID()) {
                                test.setTestStatus("submitted");
                                if (incrementAttempt) {
                                    test.setLastAttemptNumber(test.getLastAttemptNumber() + 1);
                                }
                            }
                        }
                        ((DynamicTestListActivity) getActivity()).reloadTiles();
                        AppUtils.dismissProgressDialog();
                        if (openDisplay) {
                            openTestWelcome(testItem);
                        } else {
                            AppUtils.showToast(getActivity(), getActivity().getResources().getString(StringRes.test_submitted_msg), Toast.LENGTH_SHORT, Gravity.CENTER);
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Builds the solution page off the UI thread, writes it with AppUtils.writeTestLog under the
     * html_file_name resource, and then opens the file of that name in the TEST folder of the
     * app's external files directory in WebViewActivity. The empty string returned by
     * doInBackground is not read by onPostExecute.
     */
    private class HtmlPageTask extends AsyncTask<Void, Void, String> {

        private String htmlContent;
        private boolean isMobile;
        private String pageTitle;
        // Read on the UI thread: the fragment may be detached while the page is written.
        private final Context context = getActivity();

        public HtmlPageTask(String htmlContent, String pageTitle, boolean isMobile) {
            this.htmlContent = htmlContent;
            this.pageTitle = pageTitle;
            this.isMobile = isMobile;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            String html = buildSolutionHtml(htmlContent, isMobile);
            AppUtils.writeTestLog(context, html, context.getString(StringRes.html_file_name));
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Checked before getActivity and getResources are used, as the fragment may have left
            // its activity while the page was written.
            if (!isAdded())
                return;
            String url = "file:///" + getActivity().getExternalFilesDir(null) + File.separator + "TEST" + File.separator + getResources().getString(StringRes.html_file_name);
            Intent webView = new Intent(getActivity(), WebViewActivity.class);
            webView.putExtra("url", url);
            webView.putExtra("isbackEnabled", true);
            webView.putExtra("statusbartype", "D");
            // No loader here, unlike the report page opened by handleReportAction, and the header
            // is the test name.
            webView.putExtra("showLoader", false);
            webView.putExtra("showHeader", pageTitle);
            startActivity(webView);
        }
    }
}
