/*
 * Welcome screen for the test section: it greets the user by first name, fades the logo in and the
 * subtitle out, and styles the steps, feature markers and start button. Tapping start resets the
 * stored level to 1, opens SubjectActivity and closes this screen. On non-mobile user agents, it
 * swaps in rounded transparent and white backgrounds and locks the screen to landscape.
 */
package com.quanenia.roboassessment.testomania;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.parse.CrashHandler;
import app.subject.ui.SubjectActivity;
import app.ui.AppUtils;
import app.ui.PrefsUtils;

import res.AnimRes;
import res.BoolRes;
import res.ColorRes;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;

public class TestomaniaWelcomeActivity extends AppCompatActivity implements View.OnClickListener {

	TextView headlineText;
	TextView welcomeText;
	TextView pointOneText;
	TextView pointTwoText;
	TextView pointThreeText;
	TextView pointFourText;
	TextView featureOneText;
	TextView featureTwoText;
	TextView featureThreeText;
	Button startButton;
	TextView logoText;
	TextView subtitleText;

	Animation fadeOutAnimation, fadeInAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The same resource flag as on the score screen decides whether uncaught exceptions go to
		// CrashHandler.
		if (getResources().getBoolean(BoolRes.sending_error_report)) {
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		}

		setContentView(LayoutRes.activity_testomania_welcome_activity);

		bindViews();
		setupStatusBar();
		applyFonts();
		setClickListeners();
		setupTextViews();
	}


	private void bindViews() {

		headlineText = (TextView) findViewById(IdRes.txtGreeting);
		subtitleText = (TextView) findViewById(IdRes.txtSubTitle);
		logoText     = (TextView) findViewById(IdRes.txtLogo);
		welcomeText  = (TextView) findViewById(IdRes.txtWelcome);
		pointOneText = (TextView) findViewById(IdRes.txtStepOne);
		pointTwoText = (TextView) findViewById(IdRes.txtStepTwo);
		pointThreeText = (TextView) findViewById(IdRes.txtStepThree);
		pointFourText = (TextView) findViewById(IdRes.txtStepFour);
		featureOneText = (TextView) findViewById(IdRes.txtFeatureOne);
		featureTwoText = (TextView) findViewById(IdRes.txtFeatureTwo);
		featureThreeText = (TextView) findViewById(IdRes.txtFeatureThree);
		startButton  = (Button) findViewById(IdRes.btnStart);

		// The user's first name fills the placeholder in the welcome_user string.
		welcomeText.setText(String.format(getResources().getString(StringRes.welcome_user), AppUtils.getUserFirstName(this)));


		// Both animations are loaded with the application context. The logo fades in while the
		// subtitle fades out, and both start as soon as the views are bound.
		fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), AnimRes.fade_in);
		fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), AnimRes.fade_out);

		logoText.startAnimation(fadeInAnimation);
		subtitleText.startAnimation(fadeOutAnimation);

		// For non-mobile user agents, the container becomes transparent and the main and outer
		// layouts get rounded drawables with different corner radii.
		if (!AppUtils.isMobileUserAgent(this)) {


			findViewById(IdRes.container).setBackgroundColor(Color.TRANSPARENT);
			LinearLayout layoutMain     = (LinearLayout) findViewById(IdRes.layoutMain);
			RelativeLayout outerLayout  = (RelativeLayout) findViewById(IdRes.layoutOuter);


			layoutMain.setBackground(AppUtils.createRoundedDrawable(Color.TRANSPARENT,
					new float[]{8f, 8f, 8f, 8f, 8f, 8f, 8f, 8f}, 0, 0));
			outerLayout.setBackground(AppUtils.createRoundedDrawable(Color.WHITE,
					new float[]{0f, 0f, 0f, 0f, 8f, 8f,8f,8f}, 0, Color.WHITE));


		}


		AppUtils.setPressableBackground
				(this, startButton, 0,
						ColorRes.green, ColorRes.start_button_pressed,
						ColorRes.orange_Grayish, ColorRes.orange_Grayish);

	}

	private void applyFonts() {

		int fontChoice = StringRes.app_font;

		AppUtils.applyTypeface (this, headlineText, getString(fontChoice));
		AppUtils.applyTypeface (this, welcomeText , getString(fontChoice));
		AppUtils.applyTypeface (this, pointOneText, getString(fontChoice));
		AppUtils.applyTypeface (this, pointTwoText, getString(fontChoice));
		AppUtils.applyTypeface (this, pointThreeText, getString(fontChoice));
		AppUtils.applyTypeface (this, pointFourText, getString(fontChoice));
		AppUtils.applyTypeface (this, startButton , getString(fontChoice));

		// The three feature views get ovals with fill colour 0, which is transparent, and a
		// 1-pixel black stroke, so they show only as outlines.
		featureOneText.setBackground(AppUtils.createOvalDrawable(0, Color.BLACK, 1));
		featureTwoText.setBackground(AppUtils.createOvalDrawable(0, Color.BLACK, 1));
		featureThreeText.setBackground(AppUtils.createOvalDrawable(0, Color.BLACK, 1));
	}

	private void setupStatusBar() {
		Window window = getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

		// The status bar colour depends on the user agent, and non-mobile agents also get sensor
		// landscape, matching the score screen's behaviour.
		if (AppUtils.isMobileUserAgent(this)) {
			window.setStatusBarColor(getResources().getColor(ColorRes.start_bg));
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			window.setStatusBarColor(getResources().getColor(ColorRes.orange_Grayish));
		}
	}

	private void setClickListeners() {
		startButton.setOnClickListener(this);
	}

	private void setupTextViews() {
		AppUtils.setupTextView(this, subtitleText, "\u0170", Color.WHITE,0, -1);
		AppUtils.setupTextView(this, logoText, "\u0157", Color.WHITE,0, -1);
	}



	@Override
	public void onClick(View v) {
		if (v == startButton) {

			// Resets the stored level to 1, the same preference the score screen reads to show the
			// level number.
			PrefsUtils.putInt2("pref_testomania_level_number",1 , this);

			// finish removes this screen from the back stack, so going back from SubjectActivity
			// does not return here.
			startActivity(new Intent(TestomaniaWelcomeActivity.this, SubjectActivity.class));
			finish();

		}
	}

	@Override
	protected void onResume() {
		// Only calls the superclass and adds no behaviour on resume.
		super.onResume();
	}
}
