/*
 * Runs the app's entry screen. It checks Play Core for an immediate in-app update, plays one of
 * two splash animations chosen by the template resource, and then either signs a remembered user
 * in or reveals the login form. Sign-in, device registration, configuration loading and password
 * reset are chains of RequestSender calls. Each call reports back to onJobFinished or onJobFailed,
 * which choose the next request from the job's ApiEndpoint and pass parsing to ConfigLoadTask.
 * PrefsUtils keys carry state across launches, mainly the device code, stored credentials, the
 * logout flag and the splash-done flag. An intent whose data URI carries a JSON Feature code is
 * routed to a video player, a store page or an external video.
 */
package com.quanenia.mtroboassessment;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Process;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.quanenia.roboassessment.dynamicTest.DashboardActivity;

import data.ApiManager;
import data.AppRepository;
import network.RequestParamsFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.api.Job;
import app.api.JobListener;
import app.api.RequestSender;

import lorritra.RoboApplication;
import lorritra.WebViewActivity;
import lorritra.lorritra.MTVideoPlayer;

import app.response.EmailLoginResponse;
import app.response.LoginResponse;
import app.response.NotificationResponse;

import org.json.JSONObject;

import app.model.DeviceInfo;
import app.model.UserProfile;

import callback.ClickListener;

import app.ui.ApiEndpoint;
import app.ui.AppUtils;
import app.ui.PrefsUtils;

import app.parse.CrashHandler;
import app.parse.ResponseParser;

import statusbar.StatusBarUtils;

/**
 * Serves as the JobListener for most requests it sends, so a single onJobFinished/onJobFailed pair
 * must tell the steps apart by job.getSource(). It is also the ClickListener handed to the
 * no-internet dialog, and the click handler for the login, register and forgot-password views.
 */
public class RoboAssessLauncher extends AppCompatActivity implements View.OnClickListener, JobListener, ClickListener {
    EditText usernameField;
    EditText passwordField;
    TextView forgetPasswordView;
    TextView versionView;
    TextView poweredByView;
    TextView bottomNoteView;

    Button loginButton;
    Button registerButton;
    Button signUpButton;

    ImageView robomateImage;
    ImageView logoImage;

    LinearLayout loginContainer;
    ResponseParser launchHelper;
    /**
     * Null means no terms dialog is showing. showTermsDialog builds a dialog only while this is
     * null, and the Continue handler sets it back to null, so taps that arrive while the dialog is
     * open do not stack a second one.
     */
    Dialog termsDialog = null;
    /**
     * Holds 1 until onCreate reads R.integer.template. The value 1 selects the fade splash and the
     * template-1 layouts, and any other value selects the slide splash. The value 2 also turns on
     * full screen and the rounded login box.
     */
    private int mTemplate = 1;
    /**
     * Found only when the template is not 1. The three icon fields stay null under template 1, and
     * only the template-2 branches use them.
     */
    private ImageView mIvBottomIcon;
    private ImageView mIvCenterIcon;
    private ImageView mIvTopIcon;

    /**
     * Routes a deep-link intent. finishActivity closes this screen before the feature starts, but
     * only for a signed-in user. appUpdate is read only when the intent has no data URI. For
     * example, a URI whose data parameter is {"Feature":6,"URL":"v"} finishes a signed-in launcher
     * and calls openExternalVideo("v").
     */
    private void handleIntent(Intent intent, boolean finishActivity, boolean appUpdate) {

        // When there is no URI, nothing in this method shows the splash or the login form. The
        // update check below does that when appUpdate is true, and otherwise the caller has
        // already moved past the splash.
        Uri uri = intent.getData();
        if (uri != null) {
            int feature = 0;
            try {
                String data = uri.getQueryParameter("data");
                JSONObject obj = new JSONObject(data);
                // A missing Feature key gives 0 and a missing URL gives an empty string. Feature
                // 0, like any code other than 1, 4, 5 or 6, matches no case, so the method ends
                // without launching anything.
                feature = AppUtils.jsonHasKey(obj, "Feature") ? obj.getInt("Feature") : 0;
                String url = AppUtils.jsonHasKey(obj, "URL") ? obj.getString("URL") : "";

                String courseCode = AppUtils.jsonHasKey(obj, "CourseCode") ? obj.getString("CourseCode") : "";
                // A missing logout key defaults to true, so a user who never finished signing in
                // is treated as logged out and the launcher is not finished.
                boolean isLoggedOut = PrefsUtils.getBoolean2("pref_key_user_logout", true, RoboAssessLauncher.this);
                // finish() only schedules the close, so the activity started below still launches.
                // The launcher simply leaves the back stack.
                if (finishActivity) {
                    if (!isLoggedOut) {
                        finish();
                    }
                }

                switch (feature) {
                    case 1:
                        // Plays the URL directly. Feature 6 instead fetches a playable URL from
                        // the server before it builds the same player intent.
                        Intent intentVideo = new Intent(RoboAssessLauncher.this, MTVideoPlayer.class);
                        Bundle bnd = new Bundle();
                        bnd.putBoolean("isOriantationLocked", false);
                        bnd.putString("videopath", url);
                        intentVideo.putExtras(bnd);
                        intentVideo.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intentVideo);

                        break;
                    // Codes 4 and 5 share the token and store-board fetch. handleStoreNotification
                    // then branches on the code to decide which screen to open.
                    case 4:
                    case 5:
                        handleStoreNotification(feature, url, courseCode);
                        break;
                    case 6:
                        openExternalVideo(url);
                        break;
                }

            } catch (Exception e) {
                // Any failure inside the try falls through to here. That covers a data parameter
                // that is not valid JSON, a wrong value type, or an exception thrown while
                // starting an activity. Stack traces are printed only when the debug resource is
                // on.
                if (getResources().getBoolean(R.bool.is_debug_enabled)) {
                    e.printStackTrace();
                }
                // A deep link that cannot be read still starts the normal entry flow, so the user
                // reaches the login form instead of a blank screen.
                if (mTemplate == 1) {
                    showFadeSplash();
                } else {
                    showSlideSplash();
                }
            }
        } else {
            if (appUpdate) {
                // Only the same-process branch of onCreate passes appUpdate as true. onResumeCheck
                // then decides between the update flow and the splash.
                final AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(RoboAssessLauncher.this);
                appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
                    onResumeCheck(appUpdateManager, appUpdateInfo);
                }).addOnFailureListener(e -> onResumeError(e));
            }
        }
    }

    /**
     * Gives the login and register buttons rounded pressed and unpressed colours. It must run
     * after initViews, because both button fields are null until then.
     */
    private void applyButtonStyles() {
        AppUtils.setPressableRoundedBackground(RoboAssessLauncher.this, loginButton, 0, R.color.login_primary, R.color.login_focused, R.color.login_primary, R.color.login_focused, 10);
        AppUtils.setPressableRoundedBackground(RoboAssessLauncher.this, registerButton, 0, R.color.CreateNewAccount_button_color, R.color.CreateNewAccount_button_color_pressed, R.color.transparent_bg, R.color.transparent_bg, 10);
    }

    private void applyFonts() {
        AppUtils.applyTypeface(RoboAssessLauncher.this, usernameField, getString(R.string.opensans_regular_2));
        AppUtils.applyTypeface(RoboAssessLauncher.this, passwordField, getString(R.string.opensans_regular_2));
        AppUtils.applyTypeface(RoboAssessLauncher.this, registerButton, getString(R.string.opensans_bold_3));
        AppUtils.applyTypeface(RoboAssessLauncher.this, loginButton, getString(R.string.opensans_bold_3));
        AppUtils.applyTypeface(RoboAssessLauncher.this, forgetPasswordView, getString(R.string.opensans_regular_2));
        AppUtils.applyTypeface(RoboAssessLauncher.this, versionView, getString(R.string.opensans_bold_3));
        AppUtils.applyTypeface(RoboAssessLauncher.this, signUpButton, getString(R.string.opensans_bold_3));
    }

    /**
     * Returns the DeviceInfo held by the RequestParamsFactory singleton. Every setter call below
     * writes into that shared object, and registerDevice later reads the same object back.
     */
    private DeviceInfo getConfigStore() {
        return RequestParamsFactory.getInstance(RoboAssessLauncher.this).getDeviceInfo();
    }

    /**
     * Fetches the shared RequestSender on each call instead of caching it in a field.
     */
    private RequestSender getApiClient() {
        return ApiManager.getInstance(RoboAssessLauncher.this).getRequestSender();
    }

    /**
     * Template-1 entry. The first run plays the brand fade and marks the splash as done. Later
     * runs skip the animation and either show the login form or sign in from stored credentials.
     */
    private void showFadeSplash() {
        // Starts as false and is set to true only in onAnimationEnd below. A launch cut short
        // before the animation ends therefore replays it next time.
        boolean isSplashDone = PrefsUtils.getBoolean2("pref_key_splashscreen", false, RoboAssessLauncher.this);
        final boolean isLoggedOut = PrefsUtils.getBoolean2("pref_key_user_logout", true, RoboAssessLauncher.this);
        final String strUsername = PrefsUtils.getString2("pref_key_user_name", "", RoboAssessLauncher.this);
        final String strPassword = PrefsUtils.getString2("pref_key_user_password", "", RoboAssessLauncher.this);

        // The second and later runs land here. The logo is swapped in at once and the splash image
        // is hidden.
        if (isSplashDone) {
            robomateImage.setVisibility(View.GONE);
            logoImage.setImageResource(R.drawable.home_header_logo_mobile);

            // Auto sign-in needs the logout flag false and both a stored username and a stored
            // password. If either string is empty, or the user logged out, the form is shown
            // instead.
            if (isLoggedOut || strUsername.isEmpty() || strPassword.isEmpty()) {
                playEntranceAnimation();
            } else {
                loginInBackground(strUsername, strPassword);
            }
        } else {
            // First run: the brand image fades in and out while the logo fades in alongside it,
            // then the login form follows.
            logoImage.setVisibility(View.VISIBLE);

            AnimationSet as = new AnimationSet(true);
            as.setFillAfter(true);
            Animation robomateAnim = AnimationUtils.loadAnimation(RoboAssessLauncher.this, R.anim.fade_in);
            Animation robomateOutAnim = AnimationUtils.loadAnimation(RoboAssessLauncher.this, R.anim.fade_out_750);
            // With this 4000 ms offset, the fade-out starts four seconds after the set begins. The
            // fade-in runs during that time and the image then disappears.
            robomateOutAnim.setStartOffset(4000);

            // The listener is on the whole set, so onAnimationEnd fires once, after the delayed
            // fade-out has finished.
            as.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (isLoggedOut) {
                        // The audio flag is read but no sound is played
                        getResources().getBoolean(R.bool.is_splash_screen_audio_enable);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Persisting the flag here, at the end of the animation, makes every later
                    // launch take the fast branch above. The two other flags are set only on this
                    // template-1 first run.
                    PrefsUtils.putBoolean2("pref_key_splashscreen", true, RoboAssessLauncher.this);
                    PrefsUtils.putBoolean2("pref_key_is_vnote_backup_required", false, RoboAssessLauncher.this);
                    PrefsUtils.putBoolean2("pref_key_is_message_modified_change_done", true, RoboAssessLauncher.this);
                    playEntranceAnimation();

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            as.setFillAfter(true);
            as.addAnimation(robomateAnim);
            as.addAnimation(robomateOutAnim);

            // setFillAfter keeps the image at its final faded-out alpha. Without it the image
            // would reappear once the set ends.
            robomateImage.startAnimation(as);

            Animation logoAnim = AnimationUtils.loadAnimation(RoboAssessLauncher.this, R.anim.fade_in);
            logoAnim.setFillAfter(true);
            logoImage.startAnimation(logoAnim);
        }
    }

    /**
     * Template-2 entry with the same decision as showFadeSplash. Its first-run animation is split
     * across the centre and bottom icons.
     */
    private void showSlideSplash() {
        boolean isSplashDone = PrefsUtils.getBoolean2("pref_key_splashscreen", false, RoboAssessLauncher.this);
        final boolean isLoggedOut = PrefsUtils.getBoolean2("pref_key_user_logout", true, RoboAssessLauncher.this);
        final String strUsername = PrefsUtils.getString2("pref_key_user_name", "", RoboAssessLauncher.this);
        final String strPassword = PrefsUtils.getString2("pref_key_user_password", "", RoboAssessLauncher.this);

        if (isSplashDone) {

            if (isLoggedOut || strUsername.isEmpty() || strPassword.isEmpty()) {
                // The centre icon is hidden only when the form will be shown. The auto sign-in
                // branch leaves it visible behind the progress dialog.
                mIvCenterIcon.setVisibility(View.GONE);
                playEntranceAnimation();
            } else {
                loginInBackground(strUsername, strPassword);
            }

        } else {

            // The centre icon fades in, then fades out from 2500 ms.
            AnimationSet asLogo = new AnimationSet(true);
            asLogo.setFillAfter(true);
            Animation logoAnim = AnimationUtils.loadAnimation(RoboAssessLauncher.this, R.anim.fade_in_dcm);
            Animation logoFadeOut = AnimationUtils.loadAnimation(RoboAssessLauncher.this, R.anim.fade_out_750);
            logoFadeOut.setStartOffset(2500);

            // The listener is on the fade-out alone. The form appears when that fade-out ends, not
            // when the centre fade-in ends.
            logoFadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (isLoggedOut) {
                        // The audio flag is read but no sound is played
                        getResources().getBoolean(R.bool.is_splash_screen_audio_enable);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Unlike the template-1 path, this sets only the splash-done flag.
                    PrefsUtils.putBoolean2("pref_key_splashscreen", true, RoboAssessLauncher.this);
                    playEntranceAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            asLogo.addAnimation(logoAnim);
            asLogo.addAnimation(logoFadeOut);
            mIvCenterIcon.startAnimation(asLogo);

            // The bottom icon begins fading in at 1000 ms and starts fading out at 2500 ms, the
            // same moment as the centre icon.
            AnimationSet as = new AnimationSet(true);
            as.setFillAfter(true);
            Animation centerImageAnim = AnimationUtils.loadAnimation(RoboAssessLauncher.this, R.anim.fade_in_1500);

            centerImageAnim.setStartOffset(1000);
            Animation robomateOutAnim = AnimationUtils.loadAnimation(RoboAssessLauncher.this, R.anim.fade_out_750);
            robomateOutAnim.setStartOffset(2500);

            as.addAnimation(centerImageAnim);
            as.addAnimation(robomateOutAnim);
            mIvBottomIcon.startAnimation(as);
        }
    }

    /**
     * Locks orientation by device class. Phones and portrait-forced builds get sensor portrait,
     * and every other device gets sensor landscape. It also colours the status bar for the splash.
     */
    private void configureWindow() {
        // SOFT_INPUT_ADJUST_NOTHING is set only for portrait, so the keyboard covers the form
        // rather than resizing the layout. Landscape keeps the window's default input mode.
        if (AppUtils.isMobileUserAgent(RoboAssessLauncher.this) || AppUtils.isPortraitModeEnabled(RoboAssessLauncher.this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        // Stores today's date in the form year-month-day, with a four-digit year and two-digit
        // month and day, formatted in the device's default locale and time zone.
        PrefsUtils.putString2("pref_calender_selected_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()).toString(), RoboAssessLauncher.this);
        Window window = this.getWindow();
        // Drawing the system bar background requires the translucent-status flag to be cleared.
        // Without it, setStatusBarColor below would have no visible effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(this.getResources().getColor(R.color.splash_statusbar));
        StatusBarUtils.apply(RoboAssessLauncher.this);
    }

    /**
     * Collects the device details and sends the registration request. The apiEndpoint value
     * decides which branch of onJobFinished or onJobFailed continues afterwards:
     * USER_DEVICE_REGISTRATION loads the plain configuration, and USER_DEVICE_REGISTRATION_LOGIN
     * goes on to a full sign-in with the given credentials.
     */
    private void registerDeviceAndLogin(final ApiEndpoint apiEndpoint, final String username, final String password) {

        // The Firebase token is read off the main thread. The filling of DeviceInfo and the
        // network call happen in onPostExecute, back on the main thread.
        new AsyncTask<Void, Void, String[]>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // This dialog is not dismissed in this method. It stays up until the request chain
                // ends in a dismissProgressDialog call in a job callback or in ConfigLoadTask.
                AppUtils.showProgressDialog(getResources().getString(R.string.al_please_wait), RoboAssessLauncher.this);
            }

            @Override
            protected String[] doInBackground(Void... voids) {
                // Index 0 holds the Firebase token. Index 1 stays an empty string and is later
                // used as the advertising ID. If the token lookup fails, index 0 also stays empty.
                String[] strIds = {"", ""};
                try {
                    String firebaseToken = FirebaseInstanceId.getInstance().getToken();
                    if (!TextUtils.isEmpty(firebaseToken)) {
                        strIds[0] = firebaseToken;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return strIds;
            }

            @Override
            protected void onPostExecute(String[] gcmIds) {

                // The token is saved even when it is empty, which overwrites any earlier stored
                // value.
                PrefsUtils.putString2("pref_key_gcm_id", gcmIds[0], RoboAssessLauncher.this);
                getConfigStore().setDeviceID(AppUtils.getDeviceId(RoboAssessLauncher.this));
                getConfigStore().setDeviceType(AppUtils.getDeviceType(RoboAssessLauncher.this));
                getConfigStore().setGcmID(gcmIds[0]);
                getConfigStore().setDeviceOS(AppUtils.getOsVersion());
                getConfigStore().setModel(AppUtils.getDeviceModel());
                getConfigStore().setVersion(AppUtils.getAppVersionName(RoboAssessLauncher.this));
                getConfigStore().setAppVersionCode(AppUtils.getAppVersionCode(RoboAssessLauncher.this));
                getConfigStore().setManufaturer(AppUtils.getManufacturer());
                getConfigStore().setSdkVersion(AppUtils.getSdkVersion());
                // Receives index 1, which nothing in doInBackground sets, so an empty string is
                // always sent here.
                getConfigStore().setGoogleAdvertisingID(gcmIds[1]);

                // Passes the same DeviceInfo object that the setters above filled. The reply
                // reaches this activity's JobListener methods.
                getApiClient().registerDevice(username, password, RequestParamsFactory.getInstance(RoboAssessLauncher.this).getDeviceInfo(), apiEndpoint, RoboAssessLauncher.this);
            }

        }.execute();
    }

    /**
     * Shows the terms page in a non-cancelable dialog. Its Continue button stays disabled until
     * the page has finished loading. Continuing either registers the device or, when a device code
     * already exists, goes on to deep-link handling.
     */
    private void showTermsDialog(final ApiEndpoint apiEndpoint, final String username, final String password) {
        // A call made while the dialog is open does nothing. The arguments of such a later call
        // are dropped, and the first call's values stay captured by the Continue handler.
        if (termsDialog == null) {
            termsDialog = new Dialog(this, R.style.CustomDialogTheme);
            termsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            termsDialog.setContentView(R.layout.activity_terms_view);
            // Touching outside the dialog and pressing back are both disabled, so Continue is the
            // only way to close it.
            termsDialog.setCanceledOnTouchOutside(false);
            termsDialog.setCancelable(false);
            termsDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            termsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            WindowManager.LayoutParams lp = termsDialog.getWindow().getAttributes();
            // Dims the activity behind the dialog to 30 percent, where 0 means no dimming and 1
            // means fully dark.
            lp.dimAmount = 0.3f;
            termsDialog.getWindow().setAttributes(lp);
            termsDialog.show();

            // The views are looked up on the dialog, not on the activity, because they come from
            // activity_terms_view.
            final WebView webView = (WebView) termsDialog.findViewById(R.id.mainwebview);
            final ProgressBar progressBar = (ProgressBar) termsDialog.findViewById(R.id.contentProgressbar);
            // The mobile preloader drawable replaces the default only under the same phone or
            // portrait test used for orientation.
            if (AppUtils.isMobileUserAgent(RoboAssessLauncher.this) || AppUtils.isPortraitModeEnabled(RoboAssessLauncher.this)) {
                progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.preloader_bg_mobile, null));
                progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.preloader_bg_mobile, null));
            }
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            final Button btnContinue = (Button) termsDialog.findViewById(R.id.btn_continue);
            // Starts at 40 percent opacity and ignores input. onPageFinished below restores full
            // opacity and enables it.
            btnContinue.setAlpha(0.4f);
            btnContinue.setEnabled(false);
            btnContinue.setFocusable(false);
            btnContinue.setFocusableInTouchMode(false);

            AppUtils.applyTypeface(RoboAssessLauncher.this, btnContinue, getResources().getString(R.string.opensans_bold_3));

            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setLoadWithOverviewMode(true);
            webView.setFocusable(true);
            webView.setFocusableInTouchMode(true);
            webSettings.setAllowFileAccessFromFileURLs(true);
            webSettings.setAllowUniversalAccessFromFileURLs(true);

            webSettings.setAllowContentAccess(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setPluginState(WebSettings.PluginState.ON);
            webSettings.getJavaScriptCanOpenWindowsAutomatically();
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setDatabaseEnabled(true);
            webView.setScrollbarFadingEnabled(false);

            // Returning true consumes every long press. That stops the WebView's text-selection
            // and context menu on the terms page.
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            webView.setLongClickable(false);

            webSettings.setDefaultTextEncodingName("utf-8");
            // Any page finish, including the terms page finishing its load, hides the spinner and
            // enables Continue.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    progressBar.setVisibility(View.GONE);
                    btnContinue.setAlpha(1.0f);
                    btnContinue.setEnabled(true);
                    btnContinue.setFocusable(true);
                    btnContinue.setFocusableInTouchMode(true);
                }
            });

            // If loadUrl throws, the spinner is hidden here, because onPageFinished may never run
            // to hide it.
            try {
                webView.loadUrl(getString(R.string.url_terms_condition_robomateplus));
            } catch (Exception e) {
                progressBar.setVisibility(View.GONE);
                e.printStackTrace();
            }
            btnContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing the dialog and clearing the field lets a later call build a fresh
                    // dialog.
                    termsDialog.dismiss();
                    termsDialog = null;

                    // Rechecks the device code at tap time, because a registration may have
                    // finished while the dialog was open.
                    String deviceCode = PrefsUtils.getString2("pref_key_device_code", "", RoboAssessLauncher.this);
                    if (TextUtils.isEmpty(deviceCode)) {
                        registerDeviceAndLogin(apiEndpoint, username, password);
                    } else {
                        handleIntent(getIntent(), false, false);
                    }
                }
            });
        }
    }

    /**
     * Trims both fields, so text made only of spaces counts as blank. The text watchers already
     * keep the login button disabled in that case, so this acts as a second check when the button
     * is tapped.
     */
    private boolean validateCredentials() {
        String strUsername = usernameField.getText().toString().trim();
        String strPassword = passwordField.getText().toString().trim();

        if (strUsername.equals("") || strPassword.equals("")) {
            AppUtils.showToast(RoboAssessLauncher.this, getResources().getString(R.string.alert_username_password_blank), 0, Gravity.CENTER);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Copies the profile into preferences. It is called from background threads in
     * loginInBackground and ConfigLoadTask. Most keys are overwritten even with empty values, but
     * the first contact number, the pincode and the country are written only when non-empty, so an
     * older stored value survives a blank one from the server.
     */
    private void saveUserProfile(UserProfile userVo) {
        PrefsUtils.putString2("pref_uservo_usercode", userVo.getUserCode(), RoboAssessLauncher.this);
        PrefsUtils.putString2("pref_key_user_spicode", userVo.getSBEntryCode(), RoboAssessLauncher.this);
        PrefsUtils.putString2("pref_uservo_firstname", userVo.getFName(), RoboAssessLauncher.this);
        PrefsUtils.putString2("pref_uservo_lastname", userVo.getLName(), RoboAssessLauncher.this);
        PrefsUtils.putString2("pref_uservo_doa", userVo.getDateOfAdmission(), RoboAssessLauncher.this);
        PrefsUtils.putString2("pref_key_profile_image", userVo.getProfilePicUrl(), RoboAssessLauncher.this);

        if (!TextUtils.isEmpty(userVo.getContactNo1())) {
            PrefsUtils.putString2("pref_uservo_contact1", userVo.getContactNo1(), RoboAssessLauncher.this);
        }
        PrefsUtils.putString2("pref_uservo_contact2", userVo.getContactNo2(), RoboAssessLauncher.this);
        PrefsUtils.putString2("pref_uservo_emailid", userVo.getEmailId(), RoboAssessLauncher.this);
        PrefsUtils.putString2("pref_uservo_address", userVo.getAddress(), RoboAssessLauncher.this);

        if (!TextUtils.isEmpty(userVo.getPincode())) {
            PrefsUtils.putString2("pref_uservo_pincode", userVo.getPincode(), RoboAssessLauncher.this);
        }

        if (!TextUtils.isEmpty(userVo.getCountryName())) {
            PrefsUtils.putString2("pref_uservo_country", userVo.getCountryName(), RoboAssessLauncher.this);
        }
    }

    /**
     * Needs a network connection; offline it returns without a message. It requests an auth token
     * with the stored credentials, then fetches the store boards for the stored course code.
     * Feature 4 then opens a web page and feature 5 opens a new launcher.
     */
    private void handleStoreNotification(int feature, final String url, String courseCode) {

        if (AppUtils.isNetworkConnected(RoboAssessLauncher.this)) {
            String username = PrefsUtils.getString2("pref_key_user_name", "", RoboAssessLauncher.this);
            String password = PrefsUtils.getString2("pref_key_user_password", "", RoboAssessLauncher.this);
            AppUtils.showProgressDialog(getResources().getString(R.string.al_please_wait), RoboAssessLauncher.this);
            // Uses its own anonymous listeners, so these replies bypass this activity's
            // onJobFinished and onJobFailed. A failure at either step dismisses the dialog and
            // shows the generic error.
            ApiManager.getInstance(RoboAssessLauncher.this).getRequestSender().requestAuthToken(username, password, ApiEndpoint.USER_AUTHENTICATION_TOKEN_GENERATION, new JobListener() {
                @Override
                public void onJobFailed(Job p1) {
                    AppUtils.dismissProgressDialog();
                    AppUtils.showToast(RoboAssessLauncher.this, getResources().getString(R.string.generic_error), 0, Gravity.CENTER);
                }

                @Override
                public void onJobFinished(Job p1) {
                    // The token from the first call is not read here. The second call starts only
                    // after the first succeeds, so the order of the two requests is guaranteed.
                    ApiManager.getInstance(RoboAssessLauncher.this).getRequestSender().getStoreBoards(PrefsUtils.getString2("pref_uservo_productvo_coursecode", "", RoboAssessLauncher.this), "Android", ApiEndpoint.APP_STORE_BOARD_COURSES_LIST, new JobListener() {
                                @Override
                                public void onJobFailed(Job p1) {
                                    AppUtils.dismissProgressDialog();
                                    AppUtils.showToast(RoboAssessLauncher.this, getResources().getString(R.string.generic_error), 0, Gravity.CENTER);
                                }

                                @Override
                                public void onJobFinished(Job p1) {
                                    AppUtils.dismissProgressDialog();
                                    // Caches the raw store-board response for other screens to
                                    // read from preferences.
                                    PrefsUtils.putString2("pref_key_store_borads", p1.getMessage(), RoboAssessLauncher.this);
                                    if (feature == 4) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("Action_performed", "online_store_notification");
                                        AppUtils.logFirebaseEvent(RoboAssessLauncher.this, bundle, "General_Action");
                                        Intent storeIntent = new Intent(RoboAssessLauncher.this, WebViewActivity.class);
                                        String token = AppUtils.getStoreToken(url, RoboAssessLauncher.this);
                                        // The URL is used as a format template with the store
                                        // token filled into its first placeholder. A template
                                        // ending in "t=%s" with token "abc" becomes one ending in
                                        // "t=abc". A template with no placeholder comes back
                                        // unchanged.
                                        String strUrl = String.format(url, token);
                                        storeIntent.putExtra("url", strUrl);
                                        storeIntent.putExtra("isbackEnabled", false);
                                        storeIntent.putExtra("statusbartype", "ST");
                                        storeIntent.putExtra("showHome", true);
                                        storeIntent.putExtra("showLoader", true);
                                        storeIntent.putExtra("showHeader", "");
                                        // Request code 1003. The result lands in the default
                                        // branch of onActivityResult, which re-enables the login
                                        // and register buttons.
                                        startActivityForResult(storeIntent, 1003);
                                        if (getResources().getBoolean(R.bool.is_debug_enabled)) {
                                            // Logs the URL template so the user token is not written to the log
                                            Log.d("StoreUrl", url);
                                        }
                                    } else {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("Action_performed", "native_store_notification");
                                        AppUtils.logFirebaseEvent(RoboAssessLauncher.this, bundle, "General_Action");
                                        // Starts another instance of this launcher. That instance
                                        // goes through onCreate, so it takes the process-id check
                                        // and the startup flow again.
                                        Intent storeIntent = new Intent(RoboAssessLauncher.this, RoboAssessLauncher.class);
                                        startActivity(storeIntent);
                                    }
                                }
                            }
                    );
                }
            });
        }
    }

    /**
     * Like the store path, it is silent when offline. After the auth token arrives, it asks the
     * server to resolve the URL into a playable address, then opens the player with the same
     * extras used for feature 1.
     */
    private void openExternalVideo(final String url) {
        if (AppUtils.isNetworkConnected(RoboAssessLauncher.this)) {
            String username = PrefsUtils.getString2("pref_key_user_name", "", RoboAssessLauncher.this);
            String password = PrefsUtils.getString2("pref_key_user_password", "", RoboAssessLauncher.this);
            AppUtils.showProgressDialog(getResources().getString(R.string.al_please_wait), RoboAssessLauncher.this);
            ApiManager.getInstance(RoboAssessLauncher.this).getRequestSender().requestAuthToken(username, password, ApiEndpoint.USER_AUTHENTICATION_TOKEN_GENERATION, new JobListener() {
                @Override
                public void onJobFailed(Job p1) {
                    AppUtils.dismissProgressDialog();
                    AppUtils.showToast(RoboAssessLauncher.this, getResources().getString(R.string.generic_error), 0, Gravity.CENTER);
                }

                @Override
                public void onJobFinished(Job p1) {
                    ApiManager.getInstance(RoboAssessLauncher.this).getRequestSender().requestContentUrl(url, "", ApiEndpoint.USER_ACCESS_CONTENT_URL_EXTERNAL, new JobListener() {
                        @Override
                        public void onJobFailed(Job job) {
                            AppUtils.dismissProgressDialog();
                            AppUtils.showToast(RoboAssessLauncher.this, getResources().getString(R.string.generic_error), 0, Gravity.CENTER);
                        }

                        @Override
                        public void onJobFinished(Job job) {
                            AppUtils.dismissProgressDialog();
                            // This local name hides the method's url parameter. The server's reply
                            // message, not the link from the notification, is what gets played.
                            String url = job.getMessage();
                            Intent intentVideo = new Intent(RoboAssessLauncher.this, MTVideoPlayer.class);
                            Bundle bnd = new Bundle();
                            bnd.putBoolean("isOriantationLocked", false);
                            bnd.putString("videopath", url);
                            intentVideo.putExtras(bnd);
                            intentVideo.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intentVideo);
                        }
                    });
                }
            });
        }
    }

    /**
     * Binds the layout views, sets the login button state and fills static text. onCreate must
     * call it before the font, style and click-listener helpers, which all use these fields.
     */
    private void initViews() {
        // Shared with ConfigLoadTask, which uses it in the background to apply configuration and
        // parse profiles.
        launchHelper = new ResponseParser();
        robomateImage = (ImageView) findViewById(R.id.imgrobomate);
        usernameField = (EditText) findViewById(R.id.username);
        passwordField = (EditText) findViewById(R.id.password);

        loginButton = (Button) findViewById(R.id.btnlogin);

        // Sets the starting button state from the text present at inflation. The watchers below
        // only react to later edits.
        String pass = passwordField.getText().toString().trim();
        String user = usernameField.getText().toString().trim();
        if (pass.isEmpty() || user.isEmpty()) {
            loginButton.setAlpha(0.4f);
            loginButton.setEnabled(false);
        } else {
            loginButton.setAlpha(1.0f);
            loginButton.setEnabled(true);
        }
        // Both fields get the same check, so the button is enabled only while both trimmed values
        // are non-empty. For example, "a" and "  " leave it disabled, while "a" and "b" enable it.
        // A setText call, such as the one in playEntranceAnimation, triggers this check too.
        usernameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                String user = usernameField.getText().toString().trim();
                String pass = passwordField.getText().toString().trim();
                if (user.isEmpty() || pass.isEmpty()) {
                    loginButton.setAlpha(0.4f);
                    loginButton.setEnabled(false);
                } else {
                    loginButton.setAlpha(1.0f);
                    loginButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                String user = usernameField.getText().toString().trim();
                String pass = passwordField.getText().toString().trim();
                if (user.isEmpty() || pass.isEmpty()) {
                    loginButton.setAlpha(0.4f);
                    loginButton.setEnabled(false);
                } else {
                    loginButton.setAlpha(1.0f);
                    loginButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        registerButton = (Button) findViewById(R.id.btnregister);
        loginContainer = (LinearLayout) findViewById(R.id.login_screen_container);


        // Template 2 puts the login container in a rounded, bordered box built from two colour
        // resources.
        if (mTemplate == 2) {
            loginContainer.setBackground(AppUtils.createRoundedDrawable(getResources().getColor(R.color.login_template2_box_color), new float[]{8f, 8f, 8f, 8f, 8f, 8f, 8f, 8f}, 1, getResources().getColor(R.color.login_template2_box_border_color)));
        }
        logoImage = (ImageView) findViewById(R.id.imgrobomatelogo);
        forgetPasswordView = (TextView) findViewById(R.id.forgetPassword);
        // The <u> tag makes Html.fromHtml underline the forgot-password text so it looks like a
        // link.
        String text_forget_password = "<u>" + getResources().getString(R.string.forget_password_text) + "</u>";
        forgetPasswordView.setText(Html.fromHtml(text_forget_password));

        versionView = (TextView) findViewById(R.id.version_name);
        versionView.setText("Version: " + AppUtils.getAppVersionName(RoboAssessLauncher.this));

        signUpButton = (Button) findViewById(R.id.btnregister);

        if (mTemplate == 1) {
            robomateImage = (ImageView) findViewById(R.id.imgrobomate);
            logoImage = (ImageView) findViewById(R.id.imgrobomatelogo);
        } else {
            mIvCenterIcon = (ImageView) findViewById(R.id.img_dcm_center);
            mIvBottomIcon = (ImageView) findViewById(R.id.img_dcm_bottom);
            mIvTopIcon = (ImageView) findViewById(R.id.img_dcm_top);
            bottomNoteView = (TextView) findViewById(R.id.txtBottom);
            // Only template 2 builds the clickable bottom note, so bottomNoteView stays null for
            // template 1.
            SpannableString ss = new SpannableString(getResources().getString(R.string.login_bottom_note));
            // Characters 44 up to 64 of login_bottom_note become the clickable terms link. The
            // range must fall inside the string: if the resource is shorter than 64 characters,
            // setSpan throws IndexOutOfBoundsException.
            ss.setSpan(new TermsSpan(getResources().getString(R.string.login_bottom_note)), 44, 64, 0);
            bottomNoteView.setText(ss);
            // LinkMovementMethod is what passes taps to the ClickableSpan. Without it, the span
            // would be drawn as a link but would not react to taps.
            bottomNoteView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        poweredByView = (TextView) findViewById(R.id.txtPoweredBy);
        AppUtils.setupTextView(RoboAssessLauncher.this, poweredByView, "\u01A8", getResources().getColor(R.color.login_powered_by_color), 0, -1f);

        // Stores the current date and time down to seconds, in the same default locale as
        // configureWindow's date.
        PrefsUtils.putString2("pref_today_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), RoboAssessLauncher.this);

        // The bottom note appears only when registration is off, and only under template 2, where
        // bottomNoteView exists.
        if (getResources().getBoolean(R.bool.isRegister)) {
            registerButton.setVisibility(View.VISIBLE);
        } else {
            if (mTemplate == 2) {
                bottomNoteView.setVisibility(View.VISIBLE);
            }
            registerButton.setVisibility(View.GONE);
        }

        if (getResources().getBoolean(R.bool.is_debug_enabled)) {
            passwordField.setText("demo_user_0001");
            usernameField.setText("demo_user_0001");
        }
    }

    /**
     * Update-check failure handler used by checkAppUpdate. The exception is ignored, and the app
     * goes on to the splash for its template.
     */
    private void fallbackToSplash(final Exception e) {
        if (mTemplate == 1) {
            showFadeSplash();
        } else {
            showSlideSplash();
        }
    }

    /**
     * Reached from the update-required dialog. It queries Play Core again and reruns
     * onStartupCheck, so confirming the dialog restarts the immediate update whenever one is still
     * available.
     */
    private void checkAppUpdate(Object object) {
        final AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(RoboAssessLauncher.this);
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            onStartupCheck(appUpdateManager, appUpdateInfo);
        }).addOnFailureListener(e -> {
            fallbackToSplash(e);
        });
    }

    /**
     * Starts the immediate update only when an update is available and the immediate type is
     * allowed. The result returns to onActivityResult with code 1004. In every other case,
     * including when the flow fails to start, the splash runs so the user is never left on a blank
     * screen.
     */
    private void onStartupCheck(final AppUpdateManager appUpdateManager, final AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            try {
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, RoboAssessLauncher.this, 1004);
            } catch (Exception e) {
                if (mTemplate == 1) {
                    showFadeSplash();
                } else {
                    showSlideSplash();
                }
            }
        } else {
            if (mTemplate == 1) {
                showFadeSplash();
            } else {
                showSlideSplash();
            }
        }
    }

    /**
     * Failure handler for the update query in onCreate. Without it, a failed query would leave the
     * screen with no splash and no form.
     */
    private void onStartupError(final Exception e) {
        if (mTemplate == 1) {
            showFadeSplash();
        } else {
            showSlideSplash();
        }
    }

    /**
     * Runs on every onResume. It restarts an immediate update that was already in progress, so
     * leaving and returning to the app puts the user back into the update screen. No failure
     * listener is attached, and this path never shows the splash.
     */
    private void resolveUpdateRequired(final AppUpdateManager appUpdateManager, final AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            try {
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, RoboAssessLauncher.this, 1004);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * Reached from handleIntent when there is no data URI and appUpdate is true. It makes the same
     * choice as onStartupCheck: the update flow if one is needed, otherwise the splash for the
     * template.
     */
    private void onResumeCheck(final AppUpdateManager appUpdateManager, final AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            try {
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, RoboAssessLauncher.this, 1004);
            } catch (Exception e) {
                if (mTemplate != 1) {
                    showSlideSplash();
                    return;
                }
                showFadeSplash();
            }
        } else if (mTemplate == 1) {
            showFadeSplash();
        } else {
            showSlideSplash();
        }
    }

    /**
     * Failure handler for the update query in handleIntent. It falls back to the splash.
     */
    private void onResumeError(final Exception e) {
        if (mTemplate == 1) {
            showFadeSplash();
        } else {
            showSlideSplash();
        }
    }

    /**
     * Auto sign-in. The local student database is checked in the background, and the profile is
     * saved if the stored credentials match. Online, the server configuration is always loaded
     * next, and the chain ends in ConfigLoadTask's CONFIGURATION_DASHBOARD branch. Offline, a
     * local match goes straight to the dashboard and a miss shows an error.
     */
    private void loginInBackground(final String strUsername, final String strPassword) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                AppUtils.showProgressDialog(getResources().getString(R.string.al_please_wait), RoboAssessLauncher.this);
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                boolean isUserVerified = false;
                // getStudent returns null when no row matches, and that leaves isUserVerified
                // false.
                UserProfile userVo = AppRepository.getInstance(RoboAssessLauncher.this).getDatabase(getResources().getString(R.string.student_db_name)).getStudent(strUsername, strPassword);
                if (userVo != null) {
                    isUserVerified = true;
                    saveUserProfile(userVo);
                }

                return isUserVerified;
            }

            @Override
            protected void onPostExecute(Boolean isUserVerified) {

                // Online, the local result is ignored and the progress dialog stays up until the
                // configuration reply is handled.
                if (AppUtils.isNetworkConnected(RoboAssessLauncher.this)) {
                    getApiClient().getConfiguration("", "", ApiEndpoint.CONFIGURATION_DASHBOARD, RoboAssessLauncher.this);
                } else if (!isUserVerified) {
                    AppUtils.dismissProgressDialog();
                    AppUtils.showToast(RoboAssessLauncher.this, getResources().getString(R.string.generic_error), 0, Gravity.CENTER);
                } else {
                    AppUtils.dismissProgressDialog();
                    PrefsUtils.putBoolean2("pref_key_user_logout", false, RoboAssessLauncher.this);
                    Intent intent = new Intent(RoboAssessLauncher.this, DashboardActivity.class);
                    intent.putExtra("isFirstTimeLaunch", true);
                    startActivityForResult(intent, 1001);
                    finish();
                }
            }
        }.execute();
    }

    /**
     * With showTerms true, the terms dialog is shown first and registration happens from its
     * Continue button. With false, registration starts at once.
     */
    private void showTermsOrRegister(final ApiEndpoint apiEndpoint, final String username, final String password, boolean showTerms) {
        if (showTerms) {
            showTermsDialog(apiEndpoint, username, password);
        } else {
            registerDeviceAndLogin(apiEndpoint, username, password);
        }
    }

    private void initCoreSetup() {
    }

    /**
     * Looks up the Google account name, if GET_ACCOUNTS is granted, and the mobile ID. It stores
     * both in preferences and in the shared DeviceInfo. Without the permission, or when no
     * accounts exist, the email is an empty string.
     */
    private void fetchAccountInfo() {

        new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... voids) {
                String userEmailId = "";
                try {
                    // Registered Google account name of the user
                    Account[] accounts = null;
                    AccountManager aManager = AccountManager.get(getApplicationContext());
                    // The check runs inside doInBackground, so the result reflects the permission
                    // state when the task runs, not when it was queued.
                    int perm = ContextCompat.checkSelfPermission(RoboAssessLauncher.this, Manifest.permission.GET_ACCOUNTS);
                    if (perm == PackageManager.PERMISSION_GRANTED) {
                        accounts = aManager.getAccountsByType("com.google");
                        // Each pass overwrites the value, so with several Google accounts the name
                        // of the last one returned is kept.
                        for (Account account : accounts) {
                            userEmailId = account.name;
                        }
                    } else {
                        return "";
                    }
                } catch (Exception e) {
                }
                // An exception is swallowed and returns whatever name had been read before it was
                // thrown, often an empty string.
                return userEmailId;
            }

            @Override
            protected void onPostExecute(String email) {
                PrefsUtils.putString2("pref_key_udefault_email_id", email, RoboAssessLauncher.this);
                PrefsUtils.putString2("pref_key_udefault_mobile_id", AppUtils.getMobileId(RoboAssessLauncher.this), RoboAssessLauncher.this);
                getConfigStore().setEmailID(email);
                getConfigStore().setMobileNo(AppUtils.getMobileId(RoboAssessLauncher.this));
            }
        }.execute();
    }

    /**
     * signUpButton is looked up with the same view ID as registerButton, so this single listener
     * covers both fields.
     */
    private void bindClickListeners() {
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        forgetPasswordView.setOnClickListener(this);
    }

    /**
     * Reveals the login form after the splash. Template 1 fades the container in. Other templates
     * add a slide-up and animate the top and bottom icons. When the fade ends, the stored
     * credentials are filled in, missing permissions are requested, and device registration or
     * deep-link handling follows.
     */
    private void playEntranceAnimation() {
        AnimationSet as = new AnimationSet(true);
        as.setFillAfter(true);
        Animation animationAlpha = AnimationUtils.loadAnimation(RoboAssessLauncher.this, R.anim.fade_in_1000);
        animationAlpha.setFillAfter(true);
        Animation animationTrans = AnimationUtils.loadAnimation(RoboAssessLauncher.this, R.anim.bottom_up);

        // The 300 ms delay makes the template-2 container fade start after the top icon's slide,
        // which begins at 100 ms.
        if (mTemplate != 1) {
            animationAlpha.setStartOffset(300);
        }
        // This listener is on the alpha animation alone. In template 2 the slide-up runs in the
        // same set and may still be moving when onAnimationEnd fires.
        animationAlpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (mTemplate == 1) {
                    logoImage.setVisibility(View.VISIBLE);
                    logoImage.setImageResource(R.drawable.home_header_logo_mobile);
                } else {
                    mIvBottomIcon.setVisibility(View.VISIBLE);
                }
                loginContainer.setVisibility(View.VISIBLE);
                poweredByView.setVisibility(View.VISIBLE);
                findViewById(R.id.version_name).setVisibility(View.VISIBLE);
                // Darkens the backdrop with semi-transparent black once the form begins to appear.
                findViewById(R.id.dim_container).setBackgroundColor(Color.parseColor("#88000000"));
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                String strUsername = PrefsUtils.getString2("pref_key_user_name", "", RoboAssessLauncher.this);
                String strPassword = PrefsUtils.getString2("pref_key_user_password", "", RoboAssessLauncher.this);

                // Filling the fields triggers the text watchers, so stored credentials enable the
                // login button right away.
                usernameField.setText(strUsername);
                passwordField.setText(strPassword);

                // Clears any stored location each time the form is shown.
                PrefsUtils.putString2("pref_uservo_location", "", RoboAssessLauncher.this);

                int accountPermission = ContextCompat.checkSelfPermission(RoboAssessLauncher.this, Manifest.permission.GET_ACCOUNTS);
                int readPhoneState = ContextCompat.checkSelfPermission(RoboAssessLauncher.this, Manifest.permission.READ_PHONE_STATE);
                int readExternalStorage = ContextCompat.checkSelfPermission(RoboAssessLauncher.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                int locFinePermission = ContextCompat.checkSelfPermission(RoboAssessLauncher.this, Manifest.permission.ACCESS_FINE_LOCATION);
                int locCoarsePermission = ContextCompat.checkSelfPermission(RoboAssessLauncher.this, Manifest.permission.ACCESS_COARSE_LOCATION);

                // Each of the five permissions still missing is added in a fixed order. For
                // example, if only phone state and fine location are missing, a two-element array
                // is requested with code 1002. onRequestPermissionsResult then continues the flow
                // whatever the user chose.
                List<String> listPermissionsNeeded = new ArrayList<>();
                if (accountPermission != PackageManager.PERMISSION_GRANTED) {
                    listPermissionsNeeded.add(Manifest.permission.GET_ACCOUNTS);
                }
                if (readPhoneState != PackageManager.PERMISSION_GRANTED) {
                    listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
                }
                if (readExternalStorage != PackageManager.PERMISSION_GRANTED) {
                    listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                }
                if (locFinePermission != PackageManager.PERMISSION_GRANTED) {
                    listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
                }
                if (locCoarsePermission != PackageManager.PERMISSION_GRANTED) {
                    listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                }

                // The branch that needs no prompt runs the same steps as the 1002 result handler,
                // so both routes end in the same place.
                if (!listPermissionsNeeded.isEmpty()) {
                    ActivityCompat.requestPermissions(RoboAssessLauncher.this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1002);
                } else {
                    fetchAccountInfo();
                    String deviceCode = PrefsUtils.getString2("pref_key_device_code", "", RoboAssessLauncher.this);
                    if (TextUtils.isEmpty(deviceCode)) {
                        // With no device code, the terms dialog is shown with empty credentials.
                        // Continuing registers the device with USER_DEVICE_REGISTRATION, which
                        // loads only the plain configuration and leaves the form on screen.
                        showTermsOrRegister(ApiEndpoint.USER_DEVICE_REGISTRATION, "", "", true);
                    } else {
                        handleIntent(getIntent(), false, false);
                    }
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Template 1 runs only the fade on the container. Other templates combine the fade with
        // the slide-up from bottom_up.
        if (mTemplate == 1) {
            loginContainer.startAnimation(animationAlpha);
        } else {
            as.addAnimation(animationAlpha);
            as.addAnimation(animationTrans);
            loginContainer.startAnimation(as);

            // The top icon is made visible in the start callback of its slide. Until then it stays
            // hidden, which keeps it from flashing at full opacity before the 100 ms offset.
            AnimationSet asLogo = new AnimationSet(true);
            asLogo.setFillAfter(true);
            Animation logoAnim = AnimationUtils.loadAnimation(RoboAssessLauncher.this, R.anim.fade_in_1000);
            Animation logoBottomUp = AnimationUtils.loadAnimation(RoboAssessLauncher.this, R.anim.bottom_up_600);
            logoBottomUp.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mIvTopIcon.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            logoBottomUp.setStartOffset(100);

            asLogo.addAnimation(logoAnim);
            asLogo.addAnimation(logoBottomUp);
            mIvTopIcon.startAnimation(asLogo);

            // The bottom icon fades in 1000 ms after the form starts. Its visibility was already
            // set in the alpha animation's start callback.
            Animation bottomThank = AnimationUtils.loadAnimation(RoboAssessLauncher.this, R.anim.fade_in_1500);
            bottomThank.setStartOffset(1000);
            mIvBottomIcon.startAnimation(bottomThank);

        }
    }

    /**
     * Request code 1001. When registration returns, the default branch of onActivityResult
     * re-enables the login and register buttons.
     */
    private void openRegister() {
        startActivityForResult(new Intent(RoboAssessLauncher.this, RoboAssessResgister.class), 1001);
        overridePendingTransition(R.anim.push_up_in, R.anim.scale_up);
    }

    /**
     * Shared failure handler. Code 600 closes the dialog with no message. Code 601 is not an
     * error: it carries a device code or key in the message, and the flow continues. Any other
     * non-empty message is shown as a toast. A null job or empty message shows the generic error.
     */
    @Override
    public void onJobFailed(Job job) {
        String errorMsg = "";
        // The 600 and 601 checks apply only when a message is present. A code 600 with an empty
        // message falls to the else branch and shows the generic error.
        if (job != null && job.getMessage() != null && !job.getMessage().equals("")) {
            if (job.getCode() == 600) {
                AppUtils.dismissProgressDialog();
                return;
            }
            // A 601 from either registration endpoint stores the message as the device code and
            // continues exactly like the matching success case in onJobFinished.
            if (job.getCode() == 601) {
                if (job.getSource() == ApiEndpoint.USER_DEVICE_REGISTRATION_LOGIN) {
                    PrefsUtils.putString2("pref_key_device_code", job.getMessage(), RoboAssessLauncher.this);
                    // The cast assumes that every job from USER_DEVICE_REGISTRATION_LOGIN is a
                    // LoginResponse carrying the credentials that were sent.
                    LoginResponse loginResponse = (LoginResponse) job;
                    getApiClient().getConfiguration(loginResponse.getUserName(), loginResponse.getPassword(), ApiEndpoint.CONFIGURATION_LOGIN, RoboAssessLauncher.this);
                }
                else if (job.getSource() == ApiEndpoint.USER_DEVICE_REGISTRATION) {
                    PrefsUtils.putString2("pref_key_device_code", job.getMessage(), RoboAssessLauncher.this);
                    getApiClient().getConfiguration("", "", ApiEndpoint.CONFIGURATION, RoboAssessLauncher.this);
                } else {
                    // A 601 from any other source passes its message as the second argument of a
                    // device-key request, with an empty first argument.
                    getApiClient().requestDeviceKey("", job.getMessage(), ApiEndpoint.USER_AUTHENTICATION_UNIQUE_DEVICE_KEY, RoboAssessLauncher.this);
                }
                return;
            }

            AppUtils.dismissProgressDialog();
            errorMsg = job.getMessage();
        } else {
            AppUtils.dismissProgressDialog();
            errorMsg = getResources().getString(R.string.generic_error);
        }

        AppUtils.showToast(RoboAssessLauncher.this, errorMsg, 0, Gravity.CENTER);
    }

    /**
     * ClickListener callback. The no-internet dialog in the forgot-password flow reports here, and
     * confirming it triggers nothing further.
     */
    @Override
    public void onConfirm(Object object) {
    }

    /**
     * Advances each request chain by its source. A full sign-in runs: device registration, then
     * CONFIGURATION_LOGIN, then ConfigLoadTask, then the username/password token, then USER_INFO,
     * then ConfigLoadTask again, then the dashboard. Password reset runs: a device key for the
     * email, then USER_FORGET_PASSWORD, then a toast. Sources not listed are ignored.
     */
    @Override
    public void onJobFinished(Job job) {
        ApiEndpoint apiEndpoint = job.getSource();
        // Every endpoint with parsing work goes through ConfigLoadTask, so JSON handling stays off
        // the main thread.
        switch (apiEndpoint) {
            case CONFIGURATION:
            case CONFIGURATION_LOGIN:
            case CONFIGURATION_DASHBOARD:
                new ConfigLoadTask(apiEndpoint).execute(job);
                break;

            // The reply message is the new device code. Storing it makes later logins skip
            // registration and request CONFIGURATION_LOGIN directly.
            case USER_DEVICE_REGISTRATION:
                PrefsUtils.putString2("pref_key_device_code", job.getMessage(), RoboAssessLauncher.this);
                getApiClient().getConfiguration("", "", ApiEndpoint.CONFIGURATION, RoboAssessLauncher.this);
                break;
            case USER_DEVICE_REGISTRATION_LOGIN:
                PrefsUtils.putString2("pref_key_device_code", job.getMessage(), RoboAssessLauncher.this);
                LoginResponse loginResponse = (LoginResponse) job;
                getApiClient().getConfiguration(loginResponse.getUserName(), loginResponse.getPassword(), ApiEndpoint.CONFIGURATION_LOGIN, RoboAssessLauncher.this);
                break;
            // The credentials saved for auto sign-in come from the response object, not from the
            // text fields.
            case USER_AUTHENTICATION_USERNAME_PASSWORD:
                EmailLoginResponse e = (EmailLoginResponse) job;
                PrefsUtils.putString2("pref_key_user_name", e.getUserName(), RoboAssessLauncher.this);
                PrefsUtils.putString2("pref_key_user_password", e.getPassword(), RoboAssessLauncher.this);
                getApiClient().fetchUserInfo("", null, ApiEndpoint.USER_INFO, RoboAssessLauncher.this);
                break;
            case USER_INFO:
                new ConfigLoadTask(ApiEndpoint.USER_INFO).execute(job);
                break;
            // Sends the reply message as the first argument of the reset request.
            case USER_AUTHENTICATION_UNIQUE_DEVICE_KEY_FORGET_PASSWORD:
                EmailLoginResponse r = (EmailLoginResponse) job;
                getApiClient().forgetPassword(r.getMessage(), "", ApiEndpoint.USER_FORGET_PASSWORD, RoboAssessLauncher.this);
                break;
            case USER_FORGET_PASSWORD:
                AppUtils.dismissProgressDialog();
                // The check is a case-sensitive substring match. A reply containing "Success"
                // shows the localized confirmation, and any other reply is shown exactly as
                // received.
                String msg = job.getMessage().contains("Success") ? getResources().getString(R.string.forgot_password_toast) : job.getMessage();
                AppUtils.showToast(RoboAssessLauncher.this, msg, 0, Gravity.CENTER);
                break;
            default:
                break;

        }
    }

    /**
     * Code 1004 is the Play Core update flow. Every other code, from the dashboard, the register
     * screen or the store page, re-enables the login and register buttons.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1004) {
            // -1 is RESULT_OK. Any other result, such as the user backing out of the update, shows
            // a dialog whose callback reruns checkAppUpdate. A user who declines keeps getting the
            // immediate update.
            if (resultCode != -1) {
                AppUtils.showOneButtonDialog(loginButton, RoboAssessLauncher.this, getResources().getString(R.string.title_app_update), "There is an important update available for this app.\n "
                        + getResources().getString(R.string.msg_app_update), result -> checkAppUpdate(result));
            } else {
                if (mTemplate == 1) {
                    showFadeSplash();
                } else {
                    showSlideSplash();
                }
            }
        } else {
            loginButton.setEnabled(true);
            registerButton.setEnabled(true);
        }
    }

    /**
     * Does not call super, so back never closes the screen directly. It only offers a snackbar to
     * confirm exit.
     */
    @Override
    public void onBackPressed() {
        Snackbar.make(loginContainer, getResources().getString(R.string.al_exit_app), Snackbar.LENGTH_LONG)
                .setAction(getResources().getString(R.string.yes), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // finishAffinity closes this activity and all activities beneath it in the
                        // task that share its affinity.
                        finishAffinity();
                    }
                })
                .show();
    }

    /**
     * Login has three routes. With no device code, the device is registered and signed in
     * together, without the terms dialog. With a device code, configuration is requested for the
     * typed credentials. Offline, the local database check in loginInBackground is used.
     */
    @Override
    public void onClick(View v) {
        if (v == loginButton) {
            if (validateCredentials()) {
                String strUsername = usernameField.getText().toString().trim();
                String strPassword = passwordField.getText().toString().trim();
                if (AppUtils.isNetworkConnected(RoboAssessLauncher.this)) {
                    String deviceCode = PrefsUtils.getString2("pref_key_device_code", "", RoboAssessLauncher.this);
                    if (TextUtils.isEmpty(deviceCode)) {
                        // USER_DEVICE_REGISTRATION_LOGIN makes the registration reply continue
                        // into CONFIGURATION_LOGIN with these credentials.
                        showTermsOrRegister(ApiEndpoint.USER_DEVICE_REGISTRATION_LOGIN, strUsername, strPassword, false);
                    } else {
                        AppUtils.showProgressDialog(getResources().getString(R.string.al_please_wait), RoboAssessLauncher.this);
                        getApiClient().getConfiguration(strUsername, strPassword, ApiEndpoint.CONFIGURATION_LOGIN, RoboAssessLauncher.this);
                    }
                } else {
                    loginInBackground(strUsername, strPassword);
                }
            }
        } else if (v == registerButton) {
            openRegister();
        } else if (v == forgetPasswordView) {
            // A new dialog is built on every tap of forgot password. Tapping outside does not
            // close it, but back can, because setCancelable is not called.
            final Dialog forgetdialog = new Dialog(RoboAssessLauncher.this, R.style.CustomDialogTheme);
            forgetdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            forgetdialog.setContentView(R.layout.custom_forget_password);
            forgetdialog.setCanceledOnTouchOutside(false);
            forgetdialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            forgetdialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            forgetdialog.show();
            final EditText emailInput = (EditText) forgetdialog.findViewById(R.id.edtForgetPassword);

            AppUtils.applyTypeface(RoboAssessLauncher.this, forgetdialog.findViewById(R.id.txtForgetPS), getString(R.string.opensans_bold_3));
            AppUtils.applyTypeface(RoboAssessLauncher.this, emailInput, getString(R.string.opensans_regular_2));
            AppUtils.applyTypeface(RoboAssessLauncher.this, forgetdialog.findViewById(R.id.btnCancel), getString(R.string.opensans_bold_3));
            AppUtils.applyTypeface(RoboAssessLauncher.this, forgetdialog.findViewById(R.id.btnOk), getString(R.string.opensans_bold_3));
            AppUtils.setPressableBackground(RoboAssessLauncher.this, forgetdialog.findViewById(R.id.btnOk), 0, R.color.register_button_primary, R.color.register_button_pressed, R.color.transparent_bg, R.color.transparent_bg);
            AppUtils.setPressableBackground(RoboAssessLauncher.this, forgetdialog.findViewById(R.id.btnCancel), 0, R.color.transparent_bg, R.color.cancel_button_pressed, R.color.transparent_bg, R.color.transparent_bg);

            forgetdialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.hideKeyboard(RoboAssessLauncher.this, emailInput);
                    forgetdialog.dismiss();
                }
            });
            forgetdialog.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only emptiness is checked here. The address format is left for the server to
                    // judge.
                    if (TextUtils.isEmpty(emailInput.getText().toString().trim())) {
                        AppUtils.showToast(RoboAssessLauncher.this, getResources().getString(R.string.forgot_password_mandatory_fields), 0, Gravity.CENTER);
                    } else {
                        if (AppUtils.isNetworkConnected(RoboAssessLauncher.this)) {
                            AppUtils.hideKeyboard(RoboAssessLauncher.this, emailInput);
                            forgetdialog.dismiss();
                            // The stored device code goes with the email in the device-key
                            // request. Its reply drives the reset chain in onJobFinished.
                            String deviceCode = PrefsUtils.getString2("pref_key_device_code", "", RoboAssessLauncher.this);
                            AppUtils.showProgressDialog(getResources().getString(R.string.al_please_wait), RoboAssessLauncher.this);
                            ApiManager.getInstance(RoboAssessLauncher.this).getRequestSender().requestDeviceKey(emailInput.getText().toString().trim(), deviceCode, ApiEndpoint.USER_AUTHENTICATION_UNIQUE_DEVICE_KEY_FORGET_PASSWORD, RoboAssessLauncher.this);
                        } else {
                            // Offline, the forgot-password dialog stays open so the user can retry
                            // once connected.
                            AppUtils.showOneButtonDialog(loginButton, RoboAssessLauncher.this, getResources().getString(R.string.al_no_internet_title), getResources().getString(R.string.al_no_internet_msg), RoboAssessLauncher.this);
                        }
                    }
                }
            });
        }
    }

    /**
     * Decides between resuming and a fresh start. The saved process ID is compared with the
     * current one. When they match, as on a relaunch within the same running process, the deep
     * link is handled directly. When they differ, such as after a fresh process start, the Play
     * Core startup update check runs first and the splash follows.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to 0 on the first launch, which cannot equal a real process ID, so the first
        // launch always takes the update-check branch.
        int currentProcessId = PrefsUtils.getInt2("pref_app_process_id", 0, RoboAssessLauncher.this);
        int tempProcessId = Process.myPid();
        // Saved before any early return, so even a launch that finishes straight away updates the
        // stored ID.
        PrefsUtils.putInt2("pref_app_process_id", tempProcessId, RoboAssessLauncher.this);

        Intent intent = getIntent();

        // Launcher tapped while the task already exists: just bring it to the front
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // Only a launcher MAIN intent is dropped. Other intents that brought the task forward
            // go through the normal flow.
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intent.getAction() != null && intent.getAction().equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        // Must be read before requestWindowFeature and setContentView, because both depend on the
        // template. requestWindowFeature must also come before setContentView, as the framework
        // requires.
        mTemplate = getResources().getInteger(R.integer.template);

        // Replaces the uncaught-exception handler for every thread in the process, not only for
        // this screen.
        if (getResources().getBoolean(R.bool.is_exception_handler_enabled)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }

        if (mTemplate == 2) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Picks the layout and the splash window background from the same phone or portrait test
        // used in configureWindow, so layout and orientation agree.
        if (AppUtils.isMobileUserAgent(RoboAssessLauncher.this) || AppUtils.isPortraitModeEnabled(RoboAssessLauncher.this)) {
            setContentView((mTemplate == 1) ? R.layout.activity_robo_launcher_mobile : R.layout.login_template2_launcher_mobile);
            getWindow().setBackgroundDrawableResource(R.drawable.splash_mob);
        } else {
            setContentView((mTemplate == 1) ? R.layout.activity_robo_launcher : R.layout.login_template2_launcher);
            getWindow().setBackgroundDrawableResource(R.drawable.splash_tab);
        }


        // Finishes right away when a caller asks for an exit. This check comes after
        // setContentView but before any views are bound or requests are sent.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("isExit") && getIntent().getBooleanExtra("isExit", false)) {
            finish();
            return;
        }


        // The order matters. initViews fills the fields that the font, style and listener helpers
        // use. All of them must finish before the splash paths run, because those paths animate
        // these views.
        configureWindow();
        initViews();
        initCoreSetup();
        bindClickListeners();
        applyFonts();
        applyButtonStyles();
        // Same process as the previous launch: handle the intent data first
        if (currentProcessId == tempProcessId) {
            // Same process: finishActivity is true and appUpdate is true, so a deep link opens at
            // once. With no link, onResumeCheck runs the update check and then the splash.
            handleIntent(getIntent(), true, true);
        } else {
            // New process: the deep link is not read here. playEntranceAnimation, or the
            // permission result, later calls handleIntent with the launch intent once a device
            // code exists.
            final AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(RoboAssessLauncher.this);
            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
                onStartupCheck(appUpdateManager, appUpdateInfo);
            }).addOnFailureListener(e -> {
                onStartupError(e);
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the shared progress dialog that many flows leave open until a callback arrives,
        // in case this activity is destroyed first.
        AppUtils.dismissProgressDialog();
        super.onDestroy();
    }

    /**
     * A repeat delivery to the running instance. It may finish the launcher for a signed-in user,
     * and it never starts an update check.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the new intent has no data URI, nothing happens, because appUpdate is false.
        handleIntent(intent, true, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Continues the flow held back by the 1002 permission request. Grant results are not examined:
     * the work runs once, on the last index of the loop, whether the user allowed or denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1002: {
                // An empty array, which is what an interrupted request returns, skips the
                // continuation. The form stays on screen and no registration starts.
                if (permissions != null && permissions.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        if (i == permissions.length - 1) {
                            fetchAccountInfo();
                            String deviceCode = PrefsUtils.getString2("pref_key_device_code", "", RoboAssessLauncher.this);
                            if (TextUtils.isEmpty(deviceCode)) {
                                showTermsOrRegister(ApiEndpoint.USER_DEVICE_REGISTRATION, "", "", true);
                            } else {
                                handleIntent(getIntent(), false, false);
                            }
                        }
                    }
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    /**
     * Sends a screen view named "RoboAssessScreen" followed by a space and the app version name,
     * but only while online. It then checks for an immediate update already in progress.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (AppUtils.isNetworkConnected(RoboAssessLauncher.this)) {
            Tracker tracker = ((RoboApplication) getApplication()).getTracker();
            String versionName = AppUtils.getAppVersionName(RoboAssessLauncher.this);
            String screenName = "RoboAssessScreen " + versionName;
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
        // Runs on every resume, so returning from the update screen or from another activity goes
        // through resolveUpdateRequired again.
        final AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> resolveUpdateRequired(appUpdateManager, appUpdateInfo));
    }

    /**
     * Parses and stores server replies on a background thread, then continues the matching request
     * chain on the main thread. Each instance handles one endpoint, fixed in the constructor.
     */
    public class ConfigLoadTask extends AsyncTask<Job, Void, Object> {
        ApiEndpoint requestType;

        public ConfigLoadTask(ApiEndpoint requestType) {
            this.requestType = requestType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Job... params) {
            // Configuration replies of all three kinds are applied the same way. USER_INFO is
            // parsed into a profile and written to preferences through saveUserProfile.
            switch (requestType) {
                case CONFIGURATION:
                case CONFIGURATION_LOGIN:
                case CONFIGURATION_DASHBOARD:
                    launchHelper.applyConfig(params[0].getMessage(), RoboAssessLauncher.this);
                    break;
                case USER_INFO:
                    UserProfile userVo = launchHelper.parseStudentProfile(params[0].getMessage(), RoboAssessLauncher.this);
                    saveUserProfile(userVo);
                    break;
                default:
                    break;
            }

            // Returns the job itself, so onPostExecute can cast it back to its response type.
            return params[0];
        }

        @Override
        protected void onPostExecute(Object object) {
            switch (requestType) {
                case CONFIGURATION_LOGIN:
                    // The configuration reply is expected to be a NotificationResponse. Its first
                    // and second message fields are passed as the username and password for the
                    // token request.
                    NotificationResponse notificationResponse = (NotificationResponse) object;
                    ApiManager.getInstance(RoboAssessLauncher.this).getRequestSender().requestAuthToken(notificationResponse.getResponseMessageTypeOne(), notificationResponse.getResponseMessageTypeTwo(), ApiEndpoint.USER_AUTHENTICATION_USERNAME_PASSWORD, RoboAssessLauncher.this);
                    break;
                // Opens the dashboard without finishing. The launcher stays underneath, and coming
                // back gives a 1001 result that re-enables the buttons.
                case USER_INFO:
                    AppUtils.dismissProgressDialog();
                    PrefsUtils.putBoolean2("pref_key_user_logout", false, RoboAssessLauncher.this);
                    Intent intent = new Intent(RoboAssessLauncher.this, DashboardActivity.class);
                    intent.putExtra("isFirstTimeLaunch", true);
                    startActivityForResult(intent, 1001);
                    break;
                // Unlike USER_INFO, this auto sign-in route finishes the launcher after opening
                // the dashboard.
                case CONFIGURATION_DASHBOARD:
                    AppUtils.dismissProgressDialog();
                    PrefsUtils.putBoolean2("pref_key_user_logout", false, RoboAssessLauncher.this);
                    intent = new Intent(RoboAssessLauncher.this, DashboardActivity.class);
                    intent.putExtra("isFirstTimeLaunch", true);
                    startActivityForResult(intent, 1001);
                    finish();
                    break;
                // Device registration without sign-in ends here. The dialog closes and the login
                // form stays, now with a stored device code.
                case CONFIGURATION:
                    AppUtils.dismissProgressDialog();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The clickable part of the template-2 bottom note. It opens the terms dialog for a
     * registration that includes sign-in.
     */
    class TermsSpan extends ClickableSpan {

        String spanText;

        public TermsSpan(String txt) {
            this.spanText = txt;
        }

        @Override
        public void onClick(View view) {
            // Credentials are empty. If Continue finds no device code, registration runs as
            // USER_DEVICE_REGISTRATION_LOGIN with an empty username and password.
            showTermsDialog(ApiEndpoint.USER_DEVICE_REGISTRATION_LOGIN, "", "");

        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // super applies ClickableSpan's default underline and link colour, and this line then
            // swaps the colour for the login page text colour. The underline stays.
            ds.setColor(getResources().getColor(R.color.login_page_text_color));
        }
    }
}
