/*
 * Runs the sign-up screen: it collects name, email, password, mobile number and an optional promo
 * code, verifies the mobile number by OTP, registers the user, signs them in and opens the
 * dashboard. Clicks start a chain of server calls. Each call reports back through onJobFinished or
 * onJobFailed, and the case for one call's source issues the next call. The order is device
 * registration, device key, OTP generation, OTP verification, user registration, token login, user
 * info. mCountryCode and mOTPNumber are set during window setup and read by the form, the OTP
 * steps, registration and analytics. Links with a "data" query parameter can also open video or
 * store screens.
 */
package com.quanenia.mtroboassessment;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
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
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.quanenia.roboassessment.dynamicTest.DashboardActivity;

import java.util.ArrayList;
import java.util.List;

import app.api.Job;
import app.api.JobListener;

import lorritra.WebViewActivity;
import lorritra.lorritra.MTVideoPlayer;

import org.json.JSONObject;

import app.model.DeviceInfo;
import app.model.UserProfile;

import callback.ClickListener;

import app.response.EmailLoginResponse;
import app.response.ResetPasswordResponse;

import app.parse.ResponseParser;

import app.ui.ApiEndpoint;
import app.ui.AppUtils;
import app.ui.PrefsUtils;
import app.ui.TextDrawable;

import data.ApiManager;
import network.RequestParamsFactory;

import statusbar.StatusBarUtils;

/**
 * Acts as the click listener for its own views, the listener for every server job it starts, and
 * the confirm callback for the no-internet dialog. Server callbacks are told apart by
 * job.getSource().
 */
public class RoboAssessResgister extends AppCompatActivity implements View.OnClickListener, JobListener, ClickListener {
	EditText firstNameEdit, lastNameEdit, emailEdit, passwordEdit, mobileEdit, fullNameEdit, promoCodeEdit;
	TextInputLayout mobileLayout;
	Button submitButton;
	RelativeLayout mainContainer;
	/**
	 * mCountryCode is the dial prefix stored in front of the mobile number, or empty when the
	 * device code is not "91". mOTPNumber starts empty, is set to "0" when no prefix is used, and
	 * is replaced by the verify job's request id once the OTP is accepted. A value other than ""
	 * and "0" lets Submit register directly.
	 */
	private String mCountryCode, mOTPNumber = "";
	/**
	 * Remembers whether the OTP field has already been locked in the current "Reading OTP" phase,
	 * so the lock is applied once rather than on every tick.
	 */
	private boolean mToggleEditText = true;
	private Button mBtnGenerateOTP, mBtnVerifyOTP, mBtnReSendOTP;
	private TextView mTvShowTime, mTvResendHelpText, mTvClose;
	private EditText mEdtVeifyOTP;
	/**
	 * Built once, on the first OTP generation, and reused when the OTP is resent. It is set back
	 * to null when closed, after verification, or in registerUser, so the next generation builds a
	 * fresh dialog.
	 */
	private Dialog mOTPDialog = null;
    TextView bottomText, versionText, alreadyRegisteredText, tapPromoText,poweredByText, headerText;
    LinearLayout dataContainer;

    private ResponseParser mHelper;
    /**
     * Only one OTP countdown is expected at a time. cancelCountdown stops it and clears this
     * field.
     */
    CountDownTimer countdownTimer = null;
    /**
     * Pre-filled email read from preferences. onBackPressed compares the current field with it to
     * report whether the user edited the email.
     */
    String defaultEmail ="";

	/**
	 * Called by the no-internet dialog shown from onClick. Nothing needs to happen on confirm, so
	 * the body is empty.
	 */
	@Override
	public void onConfirm(Object item) {
	}

    /**
     * Returns the device details held by the request-parameter factory. registerDevice fills them
     * in before it sends the device registration.
     */
    private DeviceInfo getSessionVo() {
		return RequestParamsFactory.getInstance(this).getDeviceInfo();
	}

	/**
	 * The header, the input fields and the notes get the regular face. The submit and OTP buttons
	 * get the bold face.
	 */
	private void applyFonts() {
		AppUtils.applyTypeface(this, headerText, this.getString(R.string.opensans_regular_2));
		AppUtils.applyTypeface(this, firstNameEdit, this.getString(R.string.opensans_regular_2));
		AppUtils.applyTypeface(this, lastNameEdit, this.getString(R.string.opensans_regular_2));
		AppUtils.applyTypeface(this, emailEdit, this.getString(R.string.opensans_regular_2));
		AppUtils.applyTypeface(this, passwordEdit, this.getString(R.string.opensans_regular_2));
		AppUtils.applyTypeface(this, mobileEdit, this.getString(R.string.opensans_regular_2));
		AppUtils.applyTypeface(this, bottomText, this.getString(R.string.opensans_regular_2));
		AppUtils.applyTypeface(this, tapPromoText, this.getString(R.string.opensans_regular_2));
		AppUtils.applyTypeface(this, submitButton, this.getString(R.string.opensans_bold_3));
		AppUtils.applyTypeface(this,mBtnGenerateOTP, this.getString(R.string.opensans_bold_3));
	}

	/**
	 * Shows the form with a zoom-in animation.
	 */
	private void startZoomInAnimation() {
		Animation anim_zoom_in = AnimationUtils.loadAnimation(this,
				R.anim.zoom_in);

		anim_zoom_in.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The container is made visible when the animation starts, so it appears together
				// with the zoom.
				mainContainer.setVisibility(View.VISIBLE);

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}

		});
		mainContainer.startAnimation(anim_zoom_in);
	}

	/**
	 * Must run before initViews, because initViews reads mCountryCode and mOTPNumber to choose how
	 * the mobile field and the country label look.
	 */
	private void setupWindow() {
		// Phones and small screens are locked to portrait with sensor flipping. Other devices are
		// locked to landscape.
		int forcedOrientation = AppUtils.isMobileUserAgent(this) || AppUtils.isSmallScreen(this) ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;

		this.setRequestedOrientation(forcedOrientation);
		mCountryCode = AppUtils.getCountryCode(RoboAssessResgister.this);
		// Any country code other than "91" is dropped. mOTPNumber then becomes "0", the marker
		// that no dial prefix is shown in the mobile field.
		if (!mCountryCode.equalsIgnoreCase("91")) {
			mCountryCode = "";
			mOTPNumber = "0";
		}

		// Clearing the translucent flag and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is what lets
		// setStatusBarColor take effect on the window.
		Window window = this.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

		window.setStatusBarColor(getResources().getColor(R.color.splash_statusbar));

		StatusBarUtils.apply(RoboAssessResgister.this);
	}

	/**
	 * Asks only for those of the five runtime permissions that are not yet granted. Nothing in the
	 * sign-up flow waits for the answer.
	 */
	private void requestPermissions(){
		int getAccountPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS);
		int readPhoneStatePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
		int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
		int accessFineLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
		int accessCoarseLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);

		// Starts empty. If every permission is already granted it stays empty, and no request
		// dialog is shown.
		List<String> permissions = new ArrayList<String>();
		if (getAccountPermission != PackageManager.PERMISSION_GRANTED) {
			permissions.add(Manifest.permission.GET_ACCOUNTS);
		}

		if (readPhoneStatePermission != PackageManager.PERMISSION_GRANTED) {
			permissions.add(Manifest.permission.READ_PHONE_STATE);
		}
		if (writePermission != PackageManager.PERMISSION_GRANTED) {
			permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
		}

		if (accessFineLocationPermission != PackageManager.PERMISSION_GRANTED) {
			permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
		}

		if (accessCoarseLocationPermission != PackageManager.PERMISSION_GRANTED) {
			permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
		}

		// 1002 is the request code. onRequestPermissionsResult takes it and does nothing with the
		// result.
		if (!permissions.isEmpty()) {
			ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]),
					1002);
		}
	}



	/**
	 * Safe to call more than once or with no timer running, because the field is nulled in every
	 * case.
	 */
	private void cancelCountdown(){
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
		countdownTimer = null;
	}

	/**
	 * Checks the fields in a fixed order and stops at the first failure. It shows one toast, moves
	 * focus to that field and returns false. Last name and promo code are not checked.
	 */
	private boolean validateInputs() {
		String fullName = fullNameEdit.getText().toString();
		String emailid = emailEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString().trim();
		String mobileno = mobileEdit.getText().toString().trim();
		View errorView = null;

		// Only the full name is compared without trimming. Email, password and mobile are trimmed
		// before their checks.
		if (fullName.equals("")) {
			AppUtils.showToast(this, getResources().getString(R.string.alert_full_name_blank_fields),
					Toast.LENGTH_SHORT, Gravity.CENTER);
			errorView = fullNameEdit;
		}else if (emailid.equals("")) {
			AppUtils.showToast(this, getResources().getString(R.string.alert_emailid_blank_fields),
					Toast.LENGTH_SHORT, Gravity.CENTER);
			errorView = emailEdit;
		} else if (!AppUtils.isValidEmail(emailid)) {
			AppUtils.showToast(this, getResources().getString(R.string.alert_emailid_invalid_fields),
					Toast.LENGTH_SHORT, Gravity.CENTER);
			errorView = emailEdit;
		} else if (password.equals("")) {
			AppUtils.showToast(this, getResources().getString(R.string.alert_password_blank_fields),
					Toast.LENGTH_SHORT, Gravity.CENTER);
			errorView = passwordEdit;
		} else if (mobileno.equals("")) {
			AppUtils.showToast(this, getResources().getString(R.string.alert_mobile_fields), Toast.LENGTH_SHORT,
					Gravity.CENTER);
			errorView = mobileEdit;
		} else {
			// Every check passed. Returning here skips the shared focus step below, since
			// errorView is still null.
			return true;
		}
		// Reached only through one of the failure branches, each of which set errorView, so it is
		// non-null here.
		errorView.requestFocus();
		return false;
	}

	/**
	 * Copies the parsed profile into preferences and resets the product, course, batch, center and
	 * referral entries to defaults. It is called from UserInfoTask.doInBackground, so it runs off
	 * the main thread.
	 */
	private void saveUserPrefs(UserProfile userVo) {

		PrefsUtils.putString2("pref_uservo_usercode", userVo.getUserCode(),RoboAssessResgister.this);
		PrefsUtils.putString2("pref_key_user_spicode", userVo.getSBEntryCode(), RoboAssessResgister.this);
		PrefsUtils.putString2("pref_uservo_firstname", userVo.getFName(), RoboAssessResgister.this);
		PrefsUtils.putString2("pref_uservo_lastname", userVo.getLName(), RoboAssessResgister.this);
		PrefsUtils.putString2("pref_uservo_doa", userVo.getDateOfAdmission(), RoboAssessResgister.this);
		PrefsUtils.putString2("pref_uservo_contact1", userVo.getContactNo1(), RoboAssessResgister.this);
		PrefsUtils.putString2("pref_uservo_contact2", userVo.getContactNo2(), RoboAssessResgister.this);
		PrefsUtils.putString2("pref_uservo_emailid", userVo.getEmailId(), RoboAssessResgister.this);
		// The product validity and course entries are cleared to empty strings, because the
		// profile parsed here carries no product data.
		PrefsUtils.putString2("pref_uservo_productvo_validitystartdate",
				"", RoboAssessResgister.this);
		PrefsUtils.putString2("pref_uservo_productvo_validityenddate",
				"", RoboAssessResgister.this);
		// These two keys are scoped per user with the code from AppUtils.getUserCode. A user code
		// "U1" gives the key "U1_pref_uservo_productvo_productcode".
		PrefsUtils.putString2(
				String.format("%1$s_pref_uservo_productvo_productcode",
						AppUtils.getUserCode(RoboAssessResgister.this)),
				"", RoboAssessResgister.this);
		PrefsUtils.putString2(
				String.format("%1$s_pref_uservo_productvo_productname",
						AppUtils.getUserCode(RoboAssessResgister.this)),
				"", RoboAssessResgister.this);
		PrefsUtils.putString2("pref_uservo_productvo_coursecode",
				"", RoboAssessResgister.this);
		PrefsUtils.putString2("pref_uservo_productvo_coursename",
				"", RoboAssessResgister.this);
		PrefsUtils.putString2("pref_uservo_productvo_coursedisplayname",
				"", RoboAssessResgister.this);
		// The user is marked online, with no monthly subscription. Batch and center codes below
		// default to "0" rather than empty.
		PrefsUtils.putBoolean2("pref_uservo_productvo_isonline",
				true, RoboAssessResgister.this);
		PrefsUtils.putString2("pref_uservo_productvo_subscriptiontype",
				"", RoboAssessResgister.this);
		PrefsUtils.putString2("pref_uservo_productvo_subjectList",
				"", RoboAssessResgister.this);
		PrefsUtils.putBoolean2("pref_productvo_monthly_subscription",
				false, RoboAssessResgister.this);

		PrefsUtils.putString2("pref_uservo_productvo_batchname",
				"", RoboAssessResgister.this);
		PrefsUtils.putString2("pref_uservo_productvo_batchcode",
				"0", RoboAssessResgister.this);
		PrefsUtils.putString2("pref_uservo_productvo_centercode",
				"0", RoboAssessResgister.this);
		PrefsUtils.putString2("pref_uservo_productvo_centername",
				"",
				RoboAssessResgister.this);

		PrefsUtils.putString2("pref_uservo_productvo_dbname", "", RoboAssessResgister.this);
		PrefsUtils.putString2("pref_key_referal_count", "", RoboAssessResgister.this);
		PrefsUtils.putString2("pref_key_referal_code", "", RoboAssessResgister.this);
	}

	/**
	 * Used for deep-link features 4 and 5. It gets an auth token with the stored credentials,
	 * fetches the store boards list, saves the raw JSON under "pref_key_store_borads", then opens
	 * the web store for feature 4 or only logs an event for feature 5. The course code sent to the
	 * server is read from preferences.
	 */
	private void fetchStoreBoardsAndOpen(final int feature, final String url, final String courseCode) {
		// Without a network connection the method does nothing and gives no feedback.
		if (AppUtils.isNetworkConnected(this)) {
			final String username = PrefsUtils.getString2("pref_key_user_name", "",RoboAssessResgister.this);
			String password = PrefsUtils.getString2("pref_key_user_password", "",RoboAssessResgister.this);

			AppUtils.showProgressDialog(getResources().getString(R.string.al_please_wait), RoboAssessResgister.this);
			// The two requests are nested, so the board list is fetched only after the token call
			// succeeds. A failure at either step dismisses the progress dialog and shows the
			// generic error.
			ApiManager.getInstance(this).getService()
					.requestAuthToken(username, password,
							ApiEndpoint.USER_AUTHENTICATION_TOKEN_GENERATION,
							new JobListener() {

								@Override
								public void onJobFailed(Job job) {
									AppUtils.dismissProgressDialog();
									AppUtils.showToast(RoboAssessResgister.this, getResources().getString(R.string.generic_error), Toast.LENGTH_SHORT, Gravity.CENTER);
								}

								@Override
								public void onJobFinished(Job job) {

									// The course code comes from the stored profile, which
									// saveUserPrefs sets to empty.
									String coursecode = PrefsUtils.getString2("pref_uservo_productvo_coursecode", "",RoboAssessResgister.this);
									ApiManager.getInstance(RoboAssessResgister.this).getService().getStoreBoards(coursecode, "Android", ApiEndpoint.APP_STORE_BOARD_COURSES_LIST, new JobListener() {
										@Override
										public void onJobFailed(Job job) {
											AppUtils.dismissProgressDialog();
											AppUtils.showToast(RoboAssessResgister.this, getResources().getString(R.string.generic_error), Toast.LENGTH_SHORT, Gravity.CENTER);
										}

										@Override
										public void onJobFinished(Job job) {
											AppUtils.dismissProgressDialog();
											String strJson = job.getMessage();
											// The full response body is stored as it is. Whatever
											// reads it later parses it.
											PrefsUtils.putString2("pref_key_store_borads", strJson, RoboAssessResgister.this);

											// 4 is the deep-link feature value for the web store.
											if(feature == 4) {
												Bundle bundle = new Bundle();
												bundle.putString("Action_performed", "online_store_notification");
												AppUtils.logFirebaseEvent(RoboAssessResgister.this, bundle, "General_Action");

												 Intent intent = new Intent(RoboAssessResgister.this, WebViewActivity.class);
												 // The url argument is a format template, and
												 // String.format puts the token in its placeholder. A
												 // template ending in "?t=%s" becomes "?t=" followed
												 // by the token.
												 String token = AppUtils.getStoreToken(url, RoboAssessResgister.this);
												 String urlFinal = String.format(url, token);
												 intent.putExtra("url", urlFinal);
												intent.putExtra("isbackEnabled", false);
												intent.putExtra("statusbartype", "ST");
												 intent.putExtra("showHome", false);
												 intent.putExtra("showLoader", true);
												 intent.putExtra("showHeader", "");
												 startActivity(intent);

												if (getResources().getBoolean(R.bool.is_debug_enabled)) {
													// The template is logged so the user token stays out of the log
													Log.d("StoreUrl", url);
												}
											}else {
												// Feature 5 opens no screen. Only an analytics event
												// is recorded.
												Bundle bundle = new Bundle();
												bundle.putString("Action_performed", "native_store_notification");
												AppUtils.logFirebaseEvent(RoboAssessResgister.this, bundle, "General_Action");
												}
										}
									});
								}
							});
		}
	}

	/**
	 * Used for deep-link feature 6. It authenticates with the stored credentials, asks the server
	 * for the playable address of the given content url, and opens the video player with the
	 * returned path.
	 */
	private void playVideoFromUrl(final String url) {
		if (AppUtils.isNetworkConnected(this)) {
			final String username = PrefsUtils.getString2("pref_key_user_name", "", this);
			String password = PrefsUtils.getString2("pref_key_user_password", "", this);

			AppUtils.showProgressDialog(getResources().getString(R.string.al_please_wait), this);
			ApiManager.getInstance(this).getService()
					.requestAuthToken(username, password,
							ApiEndpoint.USER_AUTHENTICATION_TOKEN_GENERATION,
							new JobListener() {

								@Override
								public void onJobFailed(Job job) {
									AppUtils.dismissProgressDialog();
									AppUtils.showToast(RoboAssessResgister.this, getResources().getString(R.string.generic_error), Toast.LENGTH_SHORT, Gravity.CENTER);
								}

								@Override
								public void onJobFinished(Job job) {
									// The content url is resolved only after the token call
									// succeeds. Each failure dismisses the progress dialog and
									// shows the generic error.
									ApiManager.getInstance(RoboAssessResgister.this).getService().requestContentUrl(url, "", ApiEndpoint.USER_ACCESS_CONTENT_URL_EXTERNAL, new JobListener() {
										@Override
										public void onJobFailed(Job job) {
											AppUtils.dismissProgressDialog();
											AppUtils.showToast(RoboAssessResgister.this, getResources().getString(R.string.generic_error), Toast.LENGTH_SHORT, Gravity.CENTER);
										}

										@Override
										public void onJobFinished(Job job) {
											AppUtils.dismissProgressDialog();
											// The job message carries the resolved video path,
											// which the player receives as "videopath".
											String videoPath = job.getMessage();
											Intent intent = new Intent(RoboAssessResgister.this, MTVideoPlayer.class);
											Bundle bundle = new Bundle();
											bundle.putBoolean("isOriantationLocked", false);
											bundle.putString("videopath", videoPath);
											intent.putExtras(bundle);
											// FLAG_ACTIVITY_SINGLE_TOP reuses a player already at
											// the top of the stack instead of stacking a second
											// one.
											intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
											startActivity(intent);
										}
									});
								}
							});
		}
	}

	/**
	 * Binds views and pre-fills email and mobile from preferences. It depends on setupWindow
	 * having set mCountryCode and mOTPNumber. The parser created here is used later by
	 * UserInfoTask.
	 */
	private void initViews() {
		mHelper = new ResponseParser();

		mainContainer = (RelativeLayout) findViewById(R.id.mainContainer);
		this.firstNameEdit = (EditText) findViewById(R.id.edtFirstName);
		this.lastNameEdit = (EditText) findViewById(R.id.edtLastName);
		this.emailEdit = (EditText) findViewById(R.id.edtEmailId);

		// Kept in a field so that onBackPressed can report whether the email was changed.
		defaultEmail = PrefsUtils.getString2("pref_key_udefault_email_id","", this);
		emailEdit.setText(defaultEmail);

		this.passwordEdit = (EditText) findViewById(R.id.edtPassword);
		this.mobileEdit = (EditText) findViewById(R.id.edtMobileNo);
		mobileLayout = (TextInputLayout) findViewById(R.id.mobilenolayout);
		this.fullNameEdit = (EditText) findViewById(R.id.edtFullName);
		String mobileIntent = PrefsUtils.getString2("pref_key_udefault_mobile_id", "", RoboAssessResgister.this);
		// A stored number of exactly 12 characters, with the code "91", loses its first two
		// characters. For example "910123456789" is shown as "0123456789", since the code is shown
		// apart from the number. Empty or other values are shown as stored.
		String mobieDisplay = mobileIntent.isEmpty() ? mobileIntent : (mobileIntent.length() == 12 && mCountryCode.equalsIgnoreCase("91")) ? mobileIntent.substring(2, mobileIntent.length()) : mobileIntent;
		mobileEdit.setText(mobieDisplay);
		this.promoCodeEdit = (EditText) findViewById(R.id.edtPromoCode);
		this.submitButton = (Button) findViewById(R.id.btnsubmit);
        bottomText = (TextView) findViewById(R.id.txtBottom);
        versionText =  (TextView) findViewById(R.id.reg_version_name);
		versionText.setText("Version: " +  AppUtils.getAppVersionName(RoboAssessResgister.this));
		alreadyRegisteredText =  (TextView) findViewById(R.id.txt_already_register);
		alreadyRegisteredText.setText(Html.fromHtml("<u>" + getResources().getString(R.string.reg_already_register) + "</u>"));
        SpannableString text = new SpannableString(getResources().getString(R.string.reg_bottom_note));
        // Makes characters 56 to 76 of the bottom note clickable. The offsets index the string
        // resource as it stands, so editing that text moves the link. LinkMovementMethod is
        // required for the span to receive clicks.
        text.setSpan(new TermsClickableSpan(getResources().getString(R.string.reg_bottom_note)), 56, 76, 0);
        bottomText.setText(text);
        bottomText.setMovementMethod(LinkMovementMethod.getInstance());

		mBtnGenerateOTP = (Button) findViewById(R.id.verify_mobile_no_btn);
		TextView tvCountryCode = (TextView) findViewById(R.id.country_code);
		tvCountryCode.setText("+" + mCountryCode);
		AppUtils.applyTypeface(this, tvCountryCode, this.getString(R.string.opensans_bold_3));


		poweredByText = (TextView) findViewById(R.id.txtPoweredBy);
		AppUtils.setupTextView(RoboAssessResgister.this,poweredByText, "\u01a8", getResources().getColor(
				R.color.white), 0, -1);

        headerText = (TextView) findViewById(R.id.txtHeader);
        tapPromoText = (TextView) findViewById(R.id.txt_tap_to_promocode);
        dataContainer = (LinearLayout) findViewById(R.id.reg_data_container);

		// "0" means no dial prefix is in use, so the floating hint is enough. Otherwise the
		// "+code" text is drawn inside the field as a leading drawable.
		if(mOTPNumber.equalsIgnoreCase("0"))
			mobileLayout.setHint("Mobile");
		else{
			mobileLayout.setHint("");
			String countryCode = "+" + mCountryCode;
			Drawable clearDrawable = new TextDrawable(countryCode);
			mobileEdit.setCompoundDrawablesWithIntrinsicBounds(clearDrawable, null, null, null);
			// The padding grows with the prefix length. "+91" has 3 characters, giving 3 × 20 = 60
			// pixels between the drawable and the text.
			mobileEdit.setCompoundDrawablePadding(countryCode.length() * 20 );
			mobileEdit.setHint("Mobile");
		}

	}

	/**
	 * Runs after a successful OTP check. After 500 ms it marks the verify button as done, locks
	 * the mobile field so the verified number cannot be edited, and registers the user.
	 */
	private void onMobileVerified() {

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				AppUtils.showToast(RoboAssessResgister.this,
						getString(R.string.al_mobile_no_verified), Toast.LENGTH_LONG, Gravity.CENTER);
				AppUtils.setupTextView(RoboAssessResgister.this, mBtnGenerateOTP, "\u013e",
						getResources().getColor(R.color.otp_done_color), 0, getResources()
								.getDimension(R.dimen.OTP_dialog_close_button_size));
				Animation fadein_1500 = AnimationUtils.loadAnimation(
						RoboAssessResgister.this, R.anim.fade_in_1500);
				mBtnGenerateOTP.startAnimation(fadein_1500);
				mBtnGenerateOTP.setEnabled(false);
				mobileEdit.removeTextChangedListener(null);
				// The field is disabled and made unfocusable, so registerUser reads the number
				// that was verified.
				mobileEdit.setEnabled(false);
				mobileEdit.setFocusableInTouchMode(false);
				mobileEdit.setFocusable(false);
				mobileEdit.setCursorVisible(false);
				// Registration starts only after the mobile field is locked. mOTPNumber already
				// holds the verification id at this point.
				registerUser();
			}
		}, 500);

	}

	/**
	 * Gets the push token off the main thread, then fills the shared device details and sends the
	 * device registration with this activity as listener. The server replies in onJobFinished or
	 * onJobFailed under USER_DEVICE_REGISTRATION, which continue the OTP chain.
	 */
	private void registerDevice() {
		new AsyncTask<Void, Void, String[]>() {
			@Override
			protected String[] doInBackground(Void... params) {
				String msg = "";
				String msg1 = "";
                // Index 0 carries the push token. Index 1 is passed on as the advertising ID. Both
                // start as empty strings.
                String msgArr[] = {msg,msg1};
				try {
                    // Any exception is caught, so the post step still runs with an empty token
                    // instead of stopping the chain.
                    String token = FirebaseInstanceId.getInstance().getToken();

                    if(!TextUtils.isEmpty(token))
                        msgArr[0] = token;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return msgArr;
			}

			@Override
			protected void onPostExecute(String[] value) {
				// The token, which may be empty, is saved and then copied into the device details
				// together with device, OS and app version data.
				PrefsUtils.putString2("pref_key_gcm_id", value[0], RoboAssessResgister.this);
				getSessionVo().setDeviceID(AppUtils.getDeviceId(RoboAssessResgister.this));
				getSessionVo().setDeviceImeiNo(AppUtils.getDeviceId(RoboAssessResgister.this));
				getSessionVo().setGcmID(value[0]);
				getSessionVo().setManufaturer(AppUtils.getManufacturer());
				getSessionVo().setModel(AppUtils.getDeviceModel());
				getSessionVo().setVersion(AppUtils.getAppVersionName(RoboAssessResgister.this) );
				getSessionVo().setWifiMacID(AppUtils.getWifiMacAddress(RoboAssessResgister.this));
				getSessionVo().setDeviceSerialNo(AppUtils.getSerialNumber());
				getSessionVo().setDeviceOS(AppUtils.getOsVersion());
				getSessionVo().setGoogleAdvertisingID(value[1]);
				// Sent with this activity as the listener. The progress dialog opened in
				// onPreExecute stays open until a later step dismisses it.
				ApiManager.getInstance(RoboAssessResgister.this).getService().registerDevice("", "", RequestParamsFactory.getInstance(RoboAssessResgister.this).getDeviceInfo(), ApiEndpoint.USER_DEVICE_REGISTRATION, RoboAssessResgister.this);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Runs on the main thread before the background work, so the wait dialog covers
				// the whole device registration round trip.
				AppUtils.showProgressDialog(getResources().getString(R.string.al_please_wait), RoboAssessResgister.this);
			}
		}.execute();
	}

	/**
	 * The OTP dialog's buttons are not wired here. They get this listener when the dialog is built
	 * in onJobFinished.
	 */
	private void setListeners() {
		this.submitButton.setOnClickListener(this);
		this.mBtnGenerateOTP.setOnClickListener(this);
        tapPromoText.setOnClickListener(this);
		alreadyRegisteredText.setOnClickListener(this);
	}

	/**
	 * Runs the OTP dialog countdown, ticking every 500 ms. While 30 seconds or more remain, the
	 * OTP field is locked with an animated "Reading OTP" hint. After that the field and the close
	 * control are unlocked. When time runs out the resend button is enabled.
	 */
	private void startOtpTimer() {
		// The total time in milliseconds comes from preferences, with the integer resource as the
		// default.
		long totalOtpTime = PrefsUtils.getInt2("pref_otp_waiting_time", getResources().getInteger(R.integer.otp_waiting_time), RoboAssessResgister.this);

		countdownTimer = new CountDownTimer(totalOtpTime, 500) {
			public void onTick(long millis) {
				// Worked example: 95,400 ms gives 95 s, then 1 minute and 35 s, shown as "01:35".
				int seconds = (int) (millis / 1000);
				int minutes = seconds / 60;
				seconds = seconds % 60;
				mTvShowTime.setTextAppearance(getApplicationContext(), R.style.boldText);
				mTvShowTime.setText("" + String.format("%02d", minutes) + ":"
						+ String.format("%02d", seconds));
				// While at least 30,000 ms remain the field stays locked. The dots in the hint
				// alternate with the parity of the seconds shown.
				if (millis >= 30000) {
					if(mToggleEditText){
						mToggleEditText = false;
						mEdtVeifyOTP.setFocusable(false);
						mEdtVeifyOTP.setFocusableInTouchMode(false);
						mEdtVeifyOTP.setEnabled(false);
					}
					long cycle = seconds % 2;
					if(cycle == 0)
						mEdtVeifyOTP.setHint("Reading OTP.");
					else
						mEdtVeifyOTP.setHint("Reading OTP..");
					mEdtVeifyOTP.setHintTextColor(getResources().getColor(R.color.otp_blue_color_enable));
				} else {
					// Once fewer than 30 seconds remain, the field takes typing and focus, the
					// hint becomes "Enter OTP", and the close control is enabled and fully opaque.
					mToggleEditText = true;
					if (mToggleEditText = true) {
						mToggleEditText = false;
						mEdtVeifyOTP.setHint("Enter OTP");
						mEdtVeifyOTP.setHintTextColor(Color.GRAY);
						mEdtVeifyOTP.setFocusable(true);
						mEdtVeifyOTP.setCursorVisible(true);
						mEdtVeifyOTP.setFocusableInTouchMode(true);
						mEdtVeifyOTP.setEnabled(true);
						mEdtVeifyOTP.requestFocus();
						mTvClose.setEnabled(true);
						mTvClose.setAlpha(1);
					}
				}
			}

			// At the end of the countdown the resend button, disabled when the dialog opened, can
			// be used.
			public void onFinish() {
				mTvResendHelpText.setTextColor(Color.BLACK);
				mBtnReSendOTP.setEnabled(true);
				mBtnReSendOTP.setAlpha(1);
			}
		}.start();
	}

	/**
	 * Builds the profile from the form and sends the registration with this activity as listener.
	 * The result arrives under USER_REGISTRATION. The full name field fills the first name.
	 */
	private void registerUser() {
		UserProfile userVo = new UserProfile();
		userVo.setFName(this.fullNameEdit.getText().toString().trim());
		userVo.setLName(this.lastNameEdit.getText().toString().trim());
		userVo.setEmailId(this.emailEdit.getText().toString().trim());
		userVo.setPassword(this.passwordEdit.getText().toString().trim());
		// The contact number is the dial prefix plus the trimmed field, e.g. "91" + "0123456789".
		// With no prefix it is the field alone.
		userVo.setContactNo1(mCountryCode + this.mobileEdit.getText().toString().trim());
		userVo.setPromoCode(this.promoCodeEdit.getText().toString().trim());
		// Sends the verification request id, or "0" when no prefix is in use.
		userVo.setStrOTP(mOTPNumber);

		// The dialog may still be open when registration starts, so it is closed and released
		// first.
		if (mOTPDialog != null && mOTPDialog.isShowing()) {
			mOTPDialog.dismiss();
			mOTPDialog = null;
		}

		AppUtils.showProgressDialog("Please wait. Registering user.", RoboAssessResgister.this);
		ApiManager.getInstance(this).getService().registerUser(userVo, ApiEndpoint.USER_REGISTRATION, this);

	}

	/**
	 * Reads the JSON in the "data" query parameter of the launch Intent and acts on its "Feature"
	 * value. A missing key falls back to 0 or an empty string.
	 */
	private void handleDeepLink(){
		Uri data = getIntent().getData();
		if(data != null) {
			try {
				// getQueryParameter returns null when the parameter is absent. Errors from parsing
				// fall into the catch below.
				String content = data.getQueryParameter("data");
				JSONObject jObject = new JSONObject(content);
				// Feature values with no case below, including the default 0, do nothing.
				int feature = AppUtils.jsonHasKey(jObject, "Feature") ? jObject.getInt("Feature") : 0;
				String url = AppUtils.jsonHasKey(jObject, "URL") ? jObject.getString("URL") : "";
				String courseCode = AppUtils.jsonHasKey(jObject, "CourseCode") ? jObject.getString("CourseCode") : "";
				String userCode = AppUtils.jsonHasKey(jObject, "UserCode") ? jObject.getString("UserCode") : "";
				switch (feature) {
					// Feature 1 plays the url directly, without resolving it through the server.
					case 1:
						Intent intent = new Intent(RoboAssessResgister.this, MTVideoPlayer.class);
						Bundle bundle = new Bundle();
						bundle.putBoolean("isOriantationLocked", false);
						bundle.putString("videopath", url);
						intent.putExtras(bundle);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
						break;
					// Features 4 and 5 share one method, which tells them apart by the value
					// passed in.
					case 4:
						fetchStoreBoardsAndOpen(feature, url, courseCode);
						break;
					case 5:
						fetchStoreBoardsAndOpen(feature, url, courseCode);
						break;
					// Feature 6 first resolves the url into a playable path through the server.
					case 6:
						playVideoFromUrl(url);
						break;
				}
			} catch (Exception ex) {
				// Errors are printed only in debug builds. Otherwise a bad link is ignored and the
				// form stays open.
				if (this.getResources().getBoolean(R.bool.is_debug_enabled)) {
					ex.printStackTrace();
				}
			}

		}
	}

	/**
	 * Gives the submit button a pressable rounded background with a 10 radius, and the form a
	 * white card background.
	 */
	private void styleButtons(){
        AppUtils.setPressableRoundedBackground(RoboAssessResgister.this, submitButton, 1,
                R.color.transparent_bg,
                R.color.CreateNewAccount_button_color_pressed,
                R.color.CreateNewAccount_button_color,
                R.color.CreateNewAccount_button_color, 10);

        // The eight values are x and y radii for the four corners, so every corner is rounded by
        // 12.
        dataContainer.setBackground(AppUtils.createRoundedDrawable(Color.WHITE, new float[]{ 12, 12, 12, 12, 12, 12, 12, 12 }, 1, Color.WHITE));

    }

	/**
	 * Handles failures of the server calls this activity started. A device registration that fails
	 * with code 601 and a message is treated as a success: the message becomes the device code and
	 * the device key is requested. Any other failure closes the wait dialog and shows a toast.
	 */
	@Override
	public void onJobFailed(Job job) {
		String errorMsg = "";
		if (job != null && job.getMessage() != null
				&& !job.getMessage().equals("")) {
			// Code 601 on device registration continues the OTP chain with the returned message,
			// the same way onJobFinished handles that source.
			if (job.getCode() == 601
					&& job.getSource() == ApiEndpoint.USER_DEVICE_REGISTRATION) {

				PrefsUtils.putString2("pref_key_device_code",
						job.getMessage(),
						RoboAssessResgister.this);
				// The progress dialog stays open here, because the chain goes on to the device key
				// and then OTP generation.
				ApiManager
						.getInstance(RoboAssessResgister.this)
						.getService()
						.requestDeviceKey(
								"",
								job.getMessage(),
								ApiEndpoint.USER_AUTHENTICATION_UNIQUE_DEVICE_KEY,
								RoboAssessResgister.this);
			} else {
				// For other failures, the server's message is shown as it was sent.
				AppUtils.dismissProgressDialog();
				errorMsg = job.getMessage();
				AppUtils.showToast(RoboAssessResgister.this, errorMsg,
						Toast.LENGTH_SHORT, Gravity.CENTER);
			}
		} else {
			// With no job or an empty message, the generic error string is shown.
			AppUtils.dismissProgressDialog();
			errorMsg = getResources().getString(R.string.generic_error);
			AppUtils.showToast(RoboAssessResgister.this, errorMsg,
					Toast.LENGTH_SHORT, Gravity.CENTER);
		}

		// Only a failed registration logs analytics. It uses the same event name as success, with
		// Progress set to "fail".
		switch (job.getSource()) {
			case USER_REGISTRATION:
			if (AppUtils.isNetworkConnected(RoboAssessResgister.this)) {
				Bundle bundle = new Bundle();
				bundle.putString("UniqueID", AppUtils.getDeviceId(RoboAssessResgister.this));
				bundle.putString("DeviceType", "ANDROID");
				bundle.putString("First_Name", fullNameEdit.getText().toString().trim());
				bundle.putString("Last_Name", lastNameEdit.getText().toString().trim());
				bundle.putString("Email_id", emailEdit.getText().toString().trim());
				bundle.putBoolean("Email_id_modified", false);
				bundle.putString("Country_Code", mCountryCode);
				bundle.putString("Mobile_no", mobileEdit.getText().toString().trim());
				bundle.putString("Promo_code", promoCodeEdit.getText().toString().trim());
				// An empty mOTPNumber means the number was never verified and no "0" marker was
				// set.
				if(mOTPNumber.isEmpty()){
					bundle.putString("OTP_verified", "No");
				}else
					bundle.putString("OTP_verified", "Yes");

				// mIsTermsClicked is set when the terms link in the bottom note is tapped.
				if(!mIsTermsClicked)
					bundle.putString("Terms_clicked", "No");
				else
					bundle.putString("Terms_clicked", "Yes");
				bundle.putString("Progress", "fail");
				bundle.putString("AppName", getResources().getString(R.string.app_name));

				AppUtils.logFirebaseEvent(RoboAssessResgister.this, bundle, "Signup_Success");
			}
			break;
		}
	}

	/**
	 * Carries the sign-up chain forward. Each case handles one request's success and issues the
	 * next request with this activity as listener, until UserInfoTask opens the dashboard.
	 */
	@Override
	public void onJobFinished(Job job) {
		switch (job.getSource()) {
			// Saves the returned device code and asks for the device key. That reply lands in the
			// USER_AUTHENTICATION_UNIQUE_DEVICE_KEY case, which requests the OTP.
			case USER_DEVICE_REGISTRATION:
			PrefsUtils.putString2("pref_key_device_code",
					job.getMessage(),RoboAssessResgister.this);
			ApiManager
					.getInstance(RoboAssessResgister.this)
					.getService()
					.requestDeviceKey(
							"",
							job.getMessage(),
							ApiEndpoint.USER_AUTHENTICATION_UNIQUE_DEVICE_KEY,
							RoboAssessResgister.this);
			break;
			// Builds the OTP dialog on the first generation. A resend reaches the else branch and
			// keeps the open dialog. Either way, the countdown restarts and the buttons go back to
			// disabled.
			case USER_GENERATE_OTP:
			// The dialog is not cancelable, and its views are bound to fields that the timer and
			// onClick use later.
			if (mOTPDialog == null) {

				mOTPDialog = new Dialog(RoboAssessResgister.this, R.style.CustomDialogTheme);
				mOTPDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				if (AppUtils.isMobileUserAgent(RoboAssessResgister.this))
					mOTPDialog.setContentView(R.layout.mobile_otp_validation_mobile);
				else
					mOTPDialog.setContentView(R.layout.mobile_otp_validation);
				mOTPDialog.setCancelable(false);
				mOTPDialog.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				mOTPDialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(getResources().getColor(
								android.R.color.transparent)));

				final TextView tvTitle = (TextView) mOTPDialog.findViewById(R.id.tv_otp_title);
				AppUtils.applyTypeface(RoboAssessResgister.this, tvTitle,
						getString(R.string.opensans_regular_2));

				final TextView tvHeader1 = (TextView) mOTPDialog.findViewById(R.id.tv_otp_header1);
				AppUtils.applyTypeface(RoboAssessResgister.this, tvHeader1,
						getString(R.string.opensans_regular_2));

				final TextView tvHeader2 = (TextView) mOTPDialog.findViewById(R.id.lbl_header2);
				AppUtils.applyTypeface(RoboAssessResgister.this, tvHeader2,
						getString(R.string.opensans_regular_2));

				final TextView tvHeader3 = (TextView) mOTPDialog.findViewById(R.id.lbl_time);
				AppUtils.applyTypeface(RoboAssessResgister.this, tvHeader3,
						getString(R.string.opensans_regular_2));
				mEdtVeifyOTP = (EditText) mOTPDialog.findViewById(R.id.edt_otp);

				// The verify button is enabled only while the OTP text is longer than 3
				// characters. A 4-digit code enables it, and 3 digits keep it disabled at half
				// opacity.
				mEdtVeifyOTP.addTextChangedListener(new TextWatcher() {
					public void onTextChanged(CharSequence s, int start,
											  int before, int count) {
						if (s.length() > 3) {
							mBtnVerifyOTP.setEnabled(true);
							mBtnVerifyOTP.setAlpha(1);
						}
						else{
							mBtnVerifyOTP.setEnabled(false);
							mBtnVerifyOTP.setAlpha(0.5f);
						}
					}

					public void beforeTextChanged(CharSequence s, int start,
												  int count, int after) {
					}

					public void afterTextChanged(Editable s) {
					}
				});

				mTvShowTime = (TextView) mOTPDialog.findViewById(R.id.tv_show_timer);

				// The close control is given a glyph string and routed to onClick, which dismisses
				// the dialog and stops the countdown.
				mTvClose = (TextView) mOTPDialog.findViewById(R.id.tv_close);
				AppUtils.setupTextView(RoboAssessResgister.this, mTvClose, "\u0140", Color.GRAY, 0, getResources()
						.getDimension(R.dimen.OTP_dialog_close_button_size));
				mTvClose.setOnClickListener(this);

				mBtnReSendOTP = (Button) mOTPDialog.findViewById(R.id.resent_otp);
				mTvResendHelpText = (TextView) mOTPDialog.findViewById(R.id.lbl_resend_otp);

				mBtnVerifyOTP = (Button) mOTPDialog.findViewById(R.id.verify_otp_btn);
				AppUtils.applyTypeface(RoboAssessResgister.this,
						mEdtVeifyOTP,
						(RoboAssessResgister.this).getString(R.string.opensans_regular_2));
				AppUtils.applyTypeface(RoboAssessResgister.this, mTvShowTime,
						(RoboAssessResgister.this).getString(R.string.opensans_regular_2));
				AppUtils.applyTypeface(RoboAssessResgister.this, mTvResendHelpText,
						(RoboAssessResgister.this).getString(R.string.opensans_regular_2));
				AppUtils.applyTypeface(RoboAssessResgister.this, mBtnReSendOTP,
						(RoboAssessResgister.this).getString(R.string.opensans_regular_2));
				AppUtils.applyTypeface(RoboAssessResgister.this, mBtnVerifyOTP,
						(RoboAssessResgister.this).getString(R.string.opensans_regular_2));

				// Both dialog buttons use the enable and disable colours for their normal and
				// pressed states.
				AppUtils.setPressableRoundedBackground(RoboAssessResgister.this,
						mBtnReSendOTP,
						0,
						R.color.otp_blue_color_enable,
						R.color.otp_blue_color_disable,
						R.color.otp_blue_color_enable,
						R.color.otp_blue_color_disable, 10);

				AppUtils.setPressableRoundedBackground(RoboAssessResgister.this,
						mBtnVerifyOTP,
						0,
						R.color.otp_blue_color_enable,
						R.color.otp_blue_color_disable,
						R.color.otp_blue_color_enable,
						R.color.otp_blue_color_disable, 10);
				mBtnReSendOTP.setOnClickListener(this);
				mBtnVerifyOTP.setOnClickListener(this);


				// The wait dialog from the earlier steps is dismissed before the OTP dialog
				// appears.
				AppUtils.dismissProgressDialog();
				mOTPDialog.show();
			} else {
				AppUtils.dismissProgressDialog();
			}

			// These lines run after either branch. They depend on the dialog fields having been
			// bound the first time. Verify waits for input, resend waits for the countdown to end,
			// and close waits until fewer than 30 s remain.
			startOtpTimer();
			mBtnReSendOTP.setEnabled(false);
			mBtnReSendOTP.setAlpha(0.5f);
			mBtnVerifyOTP.setEnabled(false);
			mBtnVerifyOTP.setAlpha(0.5f);
			mTvClose.setEnabled(false);
			mTvClose.setAlpha(0.5f);
			break;
			// With the device key granted, the OTP is requested for the prefix plus the mobile
			// number, using the saved device code. Resend also lands here.
			case USER_AUTHENTICATION_UNIQUE_DEVICE_KEY:
			String devicecode = PrefsUtils.getString2("pref_key_device_code", "",RoboAssessResgister.this);
			ApiManager
					.getInstance(RoboAssessResgister.this)
					.getService()
					.generateOtp(
							mCountryCode + this.mobileEdit.getText().toString().trim(),
							devicecode, ApiEndpoint.USER_GENERATE_OTP,
							RoboAssessResgister.this);
			break;
			// The request id of the verify job becomes mOTPNumber. From then on Submit goes
			// straight to registerUser.
			case USER_VERIFY_OTP:

			mOTPNumber = job.getRequestId();
			AppUtils.dismissProgressDialog();
			mOTPDialog.dismiss();
			mOTPDialog = null;
			onMobileVerified();
			break;
			// Saves the credentials the server returned, logs a successful sign-up, then logs in
			// with those credentials. The login reply arrives under
			// USER_AUTHENTICATION_USERNAME_PASSWORD.
			case USER_REGISTRATION:
			// For this source the job is expected to be a ResetPasswordResponse. Any other type
			// makes the cast throw ClassCastException.
			ResetPasswordResponse response = (ResetPasswordResponse) job;
			PrefsUtils.putString2("pref_key_user_name", response.getUserName(), RoboAssessResgister.this);
			PrefsUtils.putString2("pref_key_user_password", response.getPassword(), RoboAssessResgister.this);
			AppUtils.showToast(RoboAssessResgister.this, job.getMessage(),
					Toast.LENGTH_SHORT, Gravity.CENTER);

			if (AppUtils.isNetworkConnected(RoboAssessResgister.this)) {
				Bundle bundle = new Bundle();
				bundle.putString("UniqueID", AppUtils.getDeviceId(RoboAssessResgister.this));
				bundle.putString("DeviceType", "ANDROID");
				bundle.putString("First_Name", fullNameEdit.getText().toString().trim());
				bundle.putString("Last_Name", lastNameEdit.getText().toString().trim());
				bundle.putString("Email_id", emailEdit.getText().toString().trim());
				bundle.putBoolean("Email_id_modified", false);
				bundle.putString("Country_Code", mCountryCode);
				bundle.putString("Mobile_no", mobileEdit.getText().toString().trim());
				bundle.putString("Promo_code", promoCodeEdit.getText().toString().trim());
				if(mOTPNumber.isEmpty()){
					bundle.putString("OTP_verified", "No");
				}else
					bundle.putString("OTP_verified", "Yes");

				if(!mIsTermsClicked)
					bundle.putString("Terms_clicked", "No");
				else
					bundle.putString("Terms_clicked", "Yes");

				bundle.putString("Progress", "success");
				bundle.putString("AppName", getResources().getString(R.string.app_name));

				AppUtils.logFirebaseEvent(RoboAssessResgister.this, bundle, "Signup_Success");
			}

			ApiManager
					.getInstance(RoboAssessResgister.this)
					.getService()
					.requestAuthToken(
							response.getUserName(),
							response.getPassword(),
							ApiEndpoint.USER_AUTHENTICATION_USERNAME_PASSWORD,
							RoboAssessResgister.this);
			break;
			// Stores the credentials returned by the login, then asks for the user profile. The
			// profile arrives under USER_INFO.
			case USER_AUTHENTICATION_USERNAME_PASSWORD:
			EmailLoginResponse emailResponse = (EmailLoginResponse) job;
			PrefsUtils.putString2("pref_key_user_name", emailResponse.getUserName(), RoboAssessResgister.this);
			PrefsUtils.putString2("pref_key_user_password", emailResponse.getPassword(), RoboAssessResgister.this);
			ApiManager
					.getInstance(RoboAssessResgister.this)
					.getService()
					.fetchUserInfo("", null,
							ApiEndpoint.USER_INFO, RoboAssessResgister.this);
			break;
			// Parsing and saving the profile happen in UserInfoTask, off the main thread. That
			// task then opens the dashboard.
			case USER_INFO:
			new UserInfoTask(ApiEndpoint.USER_INFO).execute(job.getMessage());
			break;
			// UserInfoTask does nothing in either phase for this request type.
			case USER_COURSE_LIST:

			new UserInfoTask(ApiEndpoint.USER_COURSE_LIST).execute(job.getMessage());

			break;
		}
	}

	/**
	 * Setup order matters here. setContentView must come before any findViewById, setupWindow sets
	 * the country state before initViews reads it, and the listener, font and style steps need the
	 * views bound by initViews.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Phones and small screens use the mobile layout, matching the portrait lock chosen in
		// setupWindow.
		int layout = AppUtils.isMobileUserAgent(this) || AppUtils.isSmallScreen(this) ? R.layout.activity_roboassess_register_mobile : R.layout.activity_roboassess_register;
		this.setContentView(layout);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		setupWindow();

		initViews();
		startZoomInAnimation();
		setListeners();
		applyFonts();
		styleButtons();
		// Permissions are requested last in setup, and the sign-up flow does not wait for the
		// answer.
		requestPermissions();
		// A launch link is handled after the form is ready. Its target screen opens on top of this
		// one.
		handleDeepLink();
    }

	/**
	 * Leaving by Back is logged as a "dropout" when a network is present.
	 */
	@Override
	public void onBackPressed() {
		// super.onBackPressed runs first, and the event below is logged afterwards from the fields
		// as they stand.
		super.onBackPressed();
		if (AppUtils.isNetworkConnected(RoboAssessResgister.this)) {
			Bundle bundle = new Bundle();
			bundle.putString("UniqueID", AppUtils.getDeviceId(RoboAssessResgister.this));
			bundle.putString("DeviceType", "ANDROID");
			bundle.putString("First_Name", fullNameEdit.getText().toString().trim());
			bundle.putString("Last_Name", lastNameEdit.getText().toString().trim());
			bundle.putString("Email_id", emailEdit.getText().toString().trim());
			// Unlike the other events, this one reports whether the email differs from the
			// pre-filled value.
			if(defaultEmail.equals(emailEdit.getText().toString().trim())){
				bundle.putBoolean("Email_id_modified", false);
			}else
				bundle.putBoolean("Email_id_modified", true);
			bundle.putString("Country_Code", mCountryCode);
			bundle.putString("Mobile_no", mobileEdit.getText().toString().trim());
			bundle.putString("Promo_code", promoCodeEdit.getText().toString().trim());
			if(mOTPNumber.isEmpty()){
				bundle.putString("OTP_verified", "No");
			}else
				bundle.putString("OTP_verified", "Yes");

			if(!mIsTermsClicked)
				bundle.putString("Terms_clicked", "No");
			else
				bundle.putString("Terms_clicked", "Yes");

			bundle.putString("Progress", "dropout");
			bundle.putString("AppName", getResources().getString(R.string.app_name));

			AppUtils.logFirebaseEvent(RoboAssessResgister.this, bundle, "Signup_Success");
		}
	}

	/**
	 * Dispatches every click by comparing the view with the stored fields, covering both the form
	 * and the OTP dialog.
	 */
	@Override
	public void onClick(View view) {

		// The "already registered" link logs a dropout event and closes this screen.
		if (view == alreadyRegisteredText) {
			if (AppUtils.isNetworkConnected(RoboAssessResgister.this)) {
				Bundle bundle = new Bundle();
				bundle.putString("UniqueID", AppUtils.getDeviceId(RoboAssessResgister.this));
				bundle.putString("DeviceType", "ANDROID");
				bundle.putString("First_Name", fullNameEdit.getText().toString().trim());
				bundle.putString("Last_Name", lastNameEdit.getText().toString().trim());
				bundle.putString("Email_id", emailEdit.getText().toString().trim());
				bundle.putBoolean("Email_id_modified", false);
				bundle.putString("Country_Code", mCountryCode);
				bundle.putString("Mobile_no", mobileEdit.getText().toString().trim());
				bundle.putString("Promo_code", promoCodeEdit.getText().toString().trim());
				if(mOTPNumber.isEmpty()){
					bundle.putString("OTP_verified", "No");
				}else
					bundle.putString("OTP_verified", "Yes");

				if(!mIsTermsClicked)
					bundle.putString("Terms_clicked", "No");
				else
					bundle.putString("Terms_clicked", "Yes");

				bundle.putString("Progress", "dropout");
				bundle.putString("AppName", getResources().getString(R.string.app_name));

				AppUtils.logFirebaseEvent(RoboAssessResgister.this, bundle, "Signup_Success");
			}
			finish();
		}

		else if (view == submitButton) {


			// A verified number, meaning any value other than "" and "0", goes straight to
			// registration. Otherwise the form is validated and the OTP chain starts with the
			// device registration.
			if (!mOTPNumber.isEmpty() && !mOTPNumber.equals("0")) {
				registerUser();
			}else{

				// Invalid input stops here. validateInputs has already shown the toast and moved
				// the focus.
				if (!validateInputs())
					return;
				if (AppUtils.isNetworkConnected(RoboAssessResgister.this)) {
					Bundle bundle = new Bundle();
					bundle.putString("UniqueID", AppUtils.getDeviceId(RoboAssessResgister.this));
					bundle.putString("DeviceType", "ANDROID");
					bundle.putString("First_Name", fullNameEdit.getText().toString().trim());
					bundle.putString("Last_Name", lastNameEdit.getText().toString().trim());
					bundle.putString("Email_id", emailEdit.getText().toString().trim());
					bundle.putBoolean("Email_id_modified", false);
					bundle.putString("Country_Code", mCountryCode);
					bundle.putString("Mobile_no", mobileEdit.getText().toString().trim());
					bundle.putString("Promo_code", promoCodeEdit.getText().toString().trim());
					bundle.putString("AppName", getResources().getString(R.string.app_name));

					AppUtils.logFirebaseEvent(RoboAssessResgister.this, bundle, "Signup_Mobile_Initiated");
					registerDevice();
				}
				else {
					// Without a network, a one-button dialog is shown and this activity receives
					// its confirm, which does nothing.
					AppUtils.showOneButtonDialog(mBtnVerifyOTP, RoboAssessResgister.this, getResources().getString(R.string.al_no_internet_title),
							getResources().getString(R.string.al_no_internet_msg), RoboAssessResgister.this);
				}
			}
		} else if (view == mBtnGenerateOTP) {
			// The OTP button starts the same device registration chain as Submit, but without
			// validating the form first.
			if (AppUtils.isNetworkConnected(RoboAssessResgister.this)) {
				Bundle bundle = new Bundle();
				bundle.putString("UniqueID", AppUtils.getDeviceId(RoboAssessResgister.this));
				bundle.putString("DeviceType", "ANDROID");
				bundle.putString("First_Name", fullNameEdit.getText().toString().trim());
				bundle.putString("Last_Name", lastNameEdit.getText().toString().trim());
				bundle.putString("Email_id", emailEdit.getText().toString().trim());
				bundle.putBoolean("Email_id_modified", false);
				bundle.putString("Country_Code", mCountryCode);
				bundle.putString("Mobile_no", mobileEdit.getText().toString().trim());
				bundle.putString("Promo_code", promoCodeEdit.getText().toString().trim());
				bundle.putString("AppName", getResources().getString(R.string.app_name));

				AppUtils.logFirebaseEvent(RoboAssessResgister.this, bundle, "Signup_Mobile_Initiated");
				registerDevice();
			}
			else {
				AppUtils.showOneButtonDialog(mBtnVerifyOTP, RoboAssessResgister.this, getResources().getString(R.string.al_no_internet_title),
						getResources().getString(R.string.al_no_internet_msg), RoboAssessResgister.this);
			}
		}

		else if (view == mBtnReSendOTP) {
			// A resend reuses the saved device code and goes back through the device key step.
			// That step then asks for a new OTP.
			if (AppUtils.isNetworkConnected(this)) {
				AppUtils.showProgressDialog(getResources().getString(R.string.al_please_wait), RoboAssessResgister.this);
				String devicecode = PrefsUtils.getString2("pref_key_device_code", "",
						RoboAssessResgister.this);
				ApiManager
						.getInstance(RoboAssessResgister.this)
						.getService()
						.requestDeviceKey(
								"",
								devicecode,
								ApiEndpoint.USER_AUTHENTICATION_UNIQUE_DEVICE_KEY,
								RoboAssessResgister.this);
			} else {
				AppUtils.showOneButtonDialog(mBtnVerifyOTP, RoboAssessResgister.this, getResources()
								.getString(R.string.al_no_internet_title),
						getResources().getString(R.string.al_no_internet_msg), RoboAssessResgister.this);

			}
		} else if (view == mTvClose) {

			// Closing drops the dialog reference and stops the countdown, so the next generation
			// builds a new dialog.
			if (mOTPDialog != null) {
				mOTPDialog.dismiss();
				mOTPDialog = null;
				cancelCountdown();
			}
		} else if (view == mBtnVerifyOTP) {
			// The typed OTP and the saved device code are sent. Success arrives under
			// USER_VERIFY_OTP.
			AppUtils.showProgressDialog(getResources().getString(R.string.al_please_wait), RoboAssessResgister.this);
			String devicecode = PrefsUtils.getString2("pref_key_device_code", "", RoboAssessResgister.this);

			ApiManager
					.getInstance(RoboAssessResgister.this)
					.getService()
					.verifyOtp(mEdtVeifyOTP.getText().toString().trim(),
							devicecode, ApiEndpoint.USER_VERIFY_OTP,
							RoboAssessResgister.this);

		} else if (view == tapPromoText) {
			// Tapping the promo prompt swaps it for the promo code field.
			tapPromoText.setVisibility(View.GONE);
			promoCodeEdit.setVisibility(View.VISIBLE);
			promoCodeEdit.setFocusable(true);

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The countdown is cancelled before destruction so its ticks stop updating the dialog views.
	 */
	@Override
	protected void onDestroy() {
		cancelCountdown();
		AppUtils.dismissProgressDialog();
		super.onDestroy();
	}

	/**
	 * Results for this activity's own request code 1002 are ignored. Other codes go to the
	 * superclass.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1002:
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	/**
	 * Span for the terms link in the bottom note. The stored text is not used by onClick.
	 */
	class TermsClickableSpan extends ClickableSpan {
		String message;
		public TermsClickableSpan(String text){
			this.message = text;
		}

		@Override public void onClick(View widget) {
			// The flag is set before the browser opens, so the analytics events report that the
			// terms were opened even if no app can show them.
			mIsTermsClicked = true;
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(getString(R.string.url_terms_condition_robomateplus)));
			// ActivityNotFoundException occurs when no installed app handles ACTION_VIEW for the
			// link. It is only printed.
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Set by TermsClickableSpan and read by the analytics events, which report "Terms_clicked".
	 */
	private boolean mIsTermsClicked = false;

	/**
	 * Finishes the sign-up after login. For USER_INFO it parses and saves the profile in the
	 * background, then opens the dashboard on the main thread. For any other type both phases do
	 * nothing.
	 */
	public class UserInfoTask extends AsyncTask<String, Void, Object> {

		ApiEndpoint requestType;

		public UserInfoTask(ApiEndpoint requestType) {
			this.requestType = requestType;
		}

		@Override
		protected Object doInBackground(String... params) {
			switch (requestType) {
				case USER_INFO:
				// The profile is parsed from the raw job message. If parsing gives null, nothing
				// is saved, but the dashboard still opens in onPostExecute.
				UserProfile userVo = mHelper.parseStudentProfile(params[0], RoboAssessResgister.this);
				if (userVo != null) {
					saveUserPrefs(userVo);
				}
				break;

				default:
				break;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			switch (requestType) {
				case USER_INFO:
				// The user is marked as not logged out before the dashboard starts.
				PrefsUtils.putBoolean2("pref_key_user_logout",
						false,RoboAssessResgister.this);

				Intent intent = new Intent(RoboAssessResgister.this,
						DashboardActivity.class);
				intent.putExtra("isFirstTimeLaunch", true);
				// The dashboard is started with request code 1001 and the first-launch flag.
				startActivityForResult(intent, 1001);

				break;

				default:
				break;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}
}
