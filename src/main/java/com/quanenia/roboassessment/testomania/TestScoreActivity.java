/*
 * Shows the result of a finished level: the screen reads the total marks and a result id from the
 * launching intent, asks the API for that result, and fills in counts, time, a pass or fail card
 * and a half-pie score chart. The views are bound first, because the API callbacks and showResult
 * write to them. Once the data is shown, the result card pulses, and the end of that pulse starts
 * staggered reveal animations for the other sections. The three exit controls only close the
 * screen.
 */
package com.quanenia.roboassessment.testomania;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;
import java.util.Collections;

import app.api.Job;
import app.api.JobListener;
import app.format.PercentValueFormatter;
import app.parse.CrashHandler;
import data.ApiManager;

import org.json.JSONObject;

import res.AnimRes;
import res.BoolRes;
import res.ColorRes;
import res.DimenRes;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;

import app.ui.ApiEndpoint;
import app.ui.AppUtils;
import app.ui.PrefsUtils;
import app.ui.TypefaceCache;


/**
 * Result screen for one level. It is its own click listener for the back label and the two
 * buttons.
 */
public class TestScoreActivity extends AppCompatActivity implements View.OnClickListener {

	TextView stat1Text;
	TextView totalQuestionText;
	TextView marksHeaderText;
	TextView skipCountText;
	TextView percentText;
	TextView timeText;
	TextView infoIcon;
	TextView skipIcon;
	TextView timeIcon;
	Button doneButton;
	Button nextButton;
	LinearLayout resultCard;
	LinearLayout contentLayout;
	TextView resultTitle;
	TextView statusIcon;
	TextView messageText;

	TextView scoreLabel;
	TextView summaryLabel;
	TextView correctIcon;
	TextView rightAnswerText;
	TextView wrongIcon;
	TextView wrongAnswerText;
	RelativeLayout headerLayout;
	TextView levelText;
	TextView backIcon;
	TextView backLabel;
	TextView titleText;
	PieChart scoreChart;
	int levelNumber;
	String totalMarks, propertyId;
	boolean levelCompleted;

	private RelativeLayout mProgressBarContainer;
	private ScrollView mScrollContainer;

	RatingBar ratingBar;

	/**
	 * Slice colours for the score chart. The first colour fills the obtained-marks slice and the
	 * second fills the remainder; both arrays use the same second colour, so only the obtained
	 * slice changes between pass and fail.
	 */
	public static final int[] passColors = {ColorTemplate.rgb("#23c872"), ColorTemplate.rgb("#a9c6d7")};
	public static final int[] failColors = {ColorTemplate.rgb("#e53349"), ColorTemplate.rgb("#a9c6d7")};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The resource flag decides whether uncaught exceptions on this thread go to CrashHandler.
		if (getResources().getBoolean(BoolRes.sending_error_report)) {
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		}
		setContentView(LayoutRes.activity_testscore);


		// bindViews must run before fetchTestResult, because the request callbacks and showResult
		// write to the fields it assigns.
		bindViews();
		fetchTestResult();
		setupStatusBar();
		applyFonts();
		setClickListeners();
		applyStyles();
	}

	private void bindViews() {
		titleText       = (TextView)       findViewById(IdRes.txtTitle);
		backIcon        = (TextView)       findViewById(IdRes.txtBackIcon);
		levelText       = (TextView)       findViewById(IdRes.txtLevelNumber);
		headerLayout    = (RelativeLayout) findViewById(IdRes.headerLayout);
		messageText     = (TextView)       findViewById(IdRes.txtMsg);
		doneButton      = (Button)         findViewById(IdRes.btnDone);
		nextButton      = (Button)         findViewById(IdRes.btnTryAnother);
		backLabel       = (TextView)       findViewById(IdRes.txtBackButton);
		ratingBar       = (RatingBar)      findViewById(IdRes.ratingBar);
		// The rating bar is disabled, so it only displays a value and takes no input.
		ratingBar.setEnabled(false);

		mProgressBarContainer = (RelativeLayout) findViewById(IdRes.progressBarContainer);
		mScrollContainer      = (ScrollView)     findViewById(IdRes.scrollContainer);

		// The stored level number defaults to 1 when no preference is saved.
		levelNumber = PrefsUtils.getInt2("pref_testomania_level_number", 1, this);
		contentLayout = (LinearLayout) findViewById(IdRes.contentLayout);

		resultCard      = (LinearLayout) findViewById(IdRes.resultCard);
		// Moves the result card to the end of its parent's child order, so it draws above its
		// siblings.
		resultCard.bringToFront();
		stat1Text       = (TextView)     findViewById(IdRes.txtStat1);
		totalQuestionText       = (TextView)     findViewById(IdRes.txtTotalQues);
		marksHeaderText = (TextView)     findViewById(IdRes.txtMarksHeader);
		skipCountText   = (TextView)     findViewById(IdRes.txtSkipCount);
		percentText     = (TextView)     findViewById(IdRes.txtPercent);
		timeText        = (TextView)     findViewById(IdRes.txtTimeTaken);
		infoIcon        = (TextView)     findViewById(IdRes.txtInfoIcon);
		skipIcon        = (TextView)     findViewById(IdRes.txtInfoIcon2);
		timeIcon        = (TextView)     findViewById(IdRes.txtInfoIcon3);
		scoreChart = (PieChart) findViewById(IdRes.chart1);
		correctIcon     = (TextView)     findViewById(IdRes.txtCorrectIcon);
		rightAnswerText     = (TextView)     findViewById(IdRes.txtRightAns);
		scoreLabel = (TextView) findViewById(IdRes.txtMarksLabel);
		wrongIcon       = (TextView)     findViewById(IdRes.txtWrongIcon);
		wrongAnswerText = (TextView)     findViewById(IdRes.txtWrongAns);
		summaryLabel = (TextView) findViewById(IdRes.txtQuesLabel);

		resultTitle     = (TextView)     findViewById(IdRes.txtResultTitle);
		statusIcon    = (TextView)     findViewById(IdRes.txtStatusIcon);

		// On non-mobile user agents, the main result panel gets a white background with all eight
		// corner radii set to 8.
		if (!AppUtils.isMobileUserAgent(this))
		{
			findViewById(IdRes.layoutResultMain).setBackground(AppUtils.createRoundedDrawable(getResources().getColor(ColorRes.white),
					new float[]{8f,8f,8f,8f,8f,8f,8f,8f}, 0, 0));

		}

	}

	private void animateResultViews() {
		// Start delays in milliseconds for the sections revealed after the pulse.
		ArrayList<Integer> animationOffsets = new ArrayList<>(5);

		animationOffsets.add(450);
		animationOffsets.add(750);
		animationOffsets.add(600);
		animationOffsets.add(900);
		animationOffsets.add(1150);

		// After the shuffle, entries 1 to 4 set the delays of the middle, correct, summary and
		// bottom sections, so their order changes on each run. For example, [900, 450, 1150, 600,
		// 750] reveals the middle at 450, the summary at 600, the bottom at 750 and the correct
		// section at 1150.
		Collections.shuffle(animationOffsets);

		Animation topLayoutAnimation = AnimationUtils.loadAnimation(this, AnimRes.section_appear);
		// The top section always starts at a fixed 300 ms, whatever the shuffle gives. fillAfter
		// keeps each section at its final animated state.
		topLayoutAnimation.setStartOffset(300);
		topLayoutAnimation.setFillAfter(true);
		topLayoutAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// Each section is made visible only when its own animation starts, so it does not
				// show before its delay runs out.
				findViewById(IdRes.topLayout).setVisibility(View.VISIBLE);
			}
			@Override public void onAnimationEnd(Animation animation) {}
			@Override public void onAnimationRepeat(Animation animation) {}
		});
		findViewById(IdRes.topLayout).startAnimation(topLayoutAnimation);

		Animation middleLayoutAnimation = AnimationUtils.loadAnimation(this, AnimRes.section_appear);
		middleLayoutAnimation.setStartOffset(animationOffsets.get(1));
		middleLayoutAnimation.setFillAfter(true);
		middleLayoutAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				findViewById(IdRes.middleLayout).setVisibility(View.VISIBLE);
			}
			@Override public void onAnimationEnd(Animation animation) {}
			@Override public void onAnimationRepeat(Animation animation) {}
		});
		findViewById(IdRes.middleLayout).startAnimation(middleLayoutAnimation);

		Animation correctLayoutAnimation = AnimationUtils.loadAnimation(this, AnimRes.section_appear);
		correctLayoutAnimation.setStartOffset(animationOffsets.get(2));
		correctLayoutAnimation.setFillAfter(true);
		correctLayoutAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				findViewById(IdRes.correctChartLayout).setVisibility(View.VISIBLE);
			}
			@Override public void onAnimationEnd(Animation animation) {}
			@Override public void onAnimationRepeat(Animation animation) {}
		});
		findViewById(IdRes.correctChartLayout).startAnimation(correctLayoutAnimation);

		Animation chartLayoutAnimation = AnimationUtils.loadAnimation(this, AnimRes.section_appear);
		chartLayoutAnimation.setStartOffset(animationOffsets.get(3));
		chartLayoutAnimation.setFillAfter(true);
		chartLayoutAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				findViewById(IdRes.layoutSummary).setVisibility(View.VISIBLE);
			}
			@Override public void onAnimationEnd(Animation animation) {}
			@Override public void onAnimationRepeat(Animation animation) {}
		});
		findViewById(IdRes.layoutSummary).startAnimation(chartLayoutAnimation);

		Animation bottomLayoutAnimation = AnimationUtils.loadAnimation(this, AnimRes.section_appear);
		bottomLayoutAnimation.setStartOffset(animationOffsets.get(4));
		bottomLayoutAnimation.setFillAfter(true);
		bottomLayoutAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				findViewById(IdRes.bottomLayout).setVisibility(View.VISIBLE);
			}
			@Override public void onAnimationEnd(Animation animation) {}
			@Override public void onAnimationRepeat(Animation animation) {}
		});
		findViewById(IdRes.bottomLayout).startAnimation(bottomLayoutAnimation);
	}

	private void pulseResultCard() {
		// Starts a 500 ms pulse on the result card, which in turn triggers the section reveals.
		pulseView(resultCard, 500);
	}

	private void applyFonts() {
		int fontChoice = StringRes.app_font;
		AppUtils.applyTypeface    (this, titleText,  getString(fontChoice));
		AppUtils.applyTypeface(this, doneButton,    getString(fontChoice));
		AppUtils.applyTypeface(this, nextButton, getString(fontChoice));
	}

	private void pulseView(View view, int duration) {
		// Scales the view up to 1.2 on both axes and plays the scale back once in reverse, so a
		// duration of 500 gives about 1000 ms in total. The listener always chains
		// animateResultViews, so this method is tied to the reveal sequence.
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1.2f);
		scaleX.setRepeatMode(ObjectAnimator.REVERSE);
		scaleX.setRepeatCount(1);
		scaleX.setDuration(duration);

		ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1.2f);
		scaleY.setRepeatMode(ObjectAnimator.REVERSE);
		scaleY.setRepeatCount(1);
		scaleY.setDuration(duration);

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(scaleX, scaleY);
		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override public void onAnimationStart(Animator animation) {}
			@Override public void onAnimationCancel(Animator animation) {}
			@Override public void onAnimationRepeat(Animator animation) {}
			@Override
			public void onAnimationEnd(Animator animation) {
				// The section reveals begin only after the pulse has fully ended.
				animateResultViews();
			}
		});
		animatorSet.start();
	}

	private void setupStatusBar() {
		Window window = getWindow();
		// The translucent flag is cleared and the system-bar-backgrounds flag is added; the window
		// needs both for setStatusBarColor to take effect.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

		if (AppUtils.isMobileUserAgent(this)) {
			window.setStatusBarColor(getResources().getColor(ColorRes.actionbar_color));
		} else {
			// Non-mobile user agents are locked to landscape, following the sensor between the two
			// landscape directions.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			window.setStatusBarColor(getResources().getColor(ColorRes.orange_Grayish));
		}
	}

	private void fetchTestResult() {
		Bundle bundle = getIntent().getExtras();
		// Without extras, totalMarks and propertyId stay null. A null propertyId is formatted into
		// the URL as the text "null".
		if (bundle != null) {
			totalMarks = bundle.getString("totalMarks");
			propertyId = bundle.getString("testomaniaPropertyId");
		}

		String appURL = PrefsUtils.getString2("pref_api_root_url", getResources().getString(StringRes.ROOT_URL), this);
		// The API root comes from preferences, with the ROOT_URL resource as fallback. The result
		// id fills the placeholder of the json_show_result format string.
		String jsonURL = appURL + String.format(getResources().getString(StringRes.json_show_result), propertyId);

		ApiManager.getInstance(this).getClient().request(jsonURL, ApiEndpoint.USER_TESTOMANIA_SHOW_RESULT, new JobListener() {
			@Override
			public void onJobFailed(Job job) {
				// On failure, the loading container is swapped for the content so the screen is
				// not left on the spinner.
				mProgressBarContainer.setVisibility(View.GONE);
				mScrollContainer.setVisibility(View.VISIBLE);

				// a non-empty result here is an error message
				if(job != null && job.getMessage() != null && !job.getMessage().equals("")) {
					AppUtils.showToast(TestScoreActivity.this, job.getMessage(), Toast.LENGTH_SHORT, Gravity.CENTER);
					// The screen closes only when a message was shown. With an empty or missing
					// message it stays open, showing views that were never filled.
					finish();
				}

			}

			@Override
			public void onJobFinished(Job job) {
				// The job message carries the JSON body that showResult parses.
				showResult(job.getMessage());
			}
		});
	}

	private String formatMark(String mark) {
		// Trims float text for display. Without a dot, the string comes back unchanged. "7.0"
		// parses to a whole number, so everything from the dot onward is removed, giving "7".
		// "7.333" is rounded with %.2f to "7.33".
		if(mark.contains(".")) {
			float markInFloat = Float.parseFloat(mark);

			if(markInFloat % 1 == 0)
				mark = mark.replace(mark.substring(mark.indexOf("."), mark.length()), "");
			else
				mark = String.format("%.2f", Float.parseFloat(mark));
		}
		return mark;
	}

	private void layoutChart() {
		double screenHeightDouble = (double) ((getWindowManager().getDefaultDisplay().getHeight()));

		// Gives the chart a negative bottom margin of 65% of the screen height, letting it reach
		// below its container. For example, a height of 1920 gives a margin of -1248.
		int chartHeight = (int) (screenHeightDouble * 0.65);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scoreChart.getLayoutParams();
		params.setMargins(0, 0, 0, -chartHeight);
		scoreChart.setLayoutParams(params);
	}


	/**
	 * Builds a two-slice data set from the obtained and remaining marks, with empty labels. With
	 * percent values turned on in configureChart, an obtained mark of 30 and a remainder of 20
	 * become 60% and 40%.
	 */
	private void setChartData(float obtainedMark,float reaminingMark) {
		Typeface tf = TypefaceCache.loadTypeface(this, getString(StringRes.app_font));

		ArrayList<PieEntry> yValues = new ArrayList<>();

		yValues.add(new PieEntry(obtainedMark, ""));
		yValues.add(new PieEntry(reaminingMark, ""));

		PieDataSet dataSet;
		dataSet = new PieDataSet(yValues, "");
		dataSet.setSliceSpace(1);
		dataSet.setSelectionShift(3);

				// Reads levelCompleted, so it depends on showResult setting that flag before it
				// calls configureChart. If the IsLevelCompleted key is absent, the default false
				// selects the fail colours.
				if (levelCompleted) {
					dataSet.setColors(passColors);
				} else {
					dataSet.setColors(failColors);
				}

		PieData data = new PieData(dataSet);

		data.setValueFormatter(new PercentValueFormatter());
		data.setValueTextSize(11.0f);
		// Colour 0 is fully transparent, so slice values are formatted but not visible.
		data.setValueTextColor(0);
		data.setValueTypeface(tf);

		scoreChart.setData(data);

		scoreChart.invalidate();
	}

	private void showResult(String jsonString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);

			// If StudentMarks is null or missing, nothing below runs. The loading container stays
			// visible and the pulse never starts.
			if(!jsonObject.isNull("StudentMarks")) {
				JSONObject jsonArray = jsonObject.getJSONObject("StudentMarks");


				if (AppUtils.jsonHasKey(jsonArray, "TotalQuestion"))
					totalQuestionText.setText(jsonArray.getString("TotalQuestion"));

				if (AppUtils.jsonHasKey(jsonArray, "IsLevelCompleted")) {
					// Boolean.valueOf is true only for "true", ignoring case; any other text
					// counts as not completed. A pass sets a green card, the passed texts and the
					// try-other-levels label, while a fail sets red and the retry texts.
					levelCompleted = Boolean.valueOf(jsonArray.getString("IsLevelCompleted"));

					if (levelCompleted) {
						resultCard.setBackground(AppUtils.createRoundedDrawable(getResources().getColor(ColorRes.green), new float[]{18f,18f,18f,18f,18f,18f,18f,18f}, 0, 0));
						resultTitle.setText(getResources().getString(StringRes.level_passed_title));
						messageText.setText(getResources().getString(StringRes.level_passed_message));
						nextButton.setText(getResources().getString(StringRes.try_other_levels));

						AppUtils.setupTextView(this, statusIcon, "\u0128", Color.WHITE, 0, -1);

					} else {
						resultCard.setBackground(AppUtils.createRoundedDrawable(getResources().getColor(ColorRes.red), new float[]{18f,18f,18f,18f,18f,18f,18f,18f}, 0, 0));
						resultTitle.setText(getResources().getString(StringRes.level_failed_title));
						messageText.setText(getResources().getString(StringRes.level_failed_message));
						nextButton.setText(getResources().getString(StringRes.retry_level));
						AppUtils.setupTextView(this, statusIcon, "\u011e", Color.WHITE, 0, -1);
					}
				}

				// The remainder is totalMarks minus the obtained mark; for example, 50 and 35 give
				// slices of 35 and 15. A null or non-numeric totalMarks throws here, and the catch
				// block takes over, so the fields that follow stay unfilled.
				if (AppUtils.jsonHasKey(jsonArray, "MarkObtained"))
					configureChart(Float.parseFloat(jsonArray.getString("MarkObtained")),
							Float.parseFloat(totalMarks) - Float.parseFloat(jsonArray.getString("MarkObtained")),
							Float.parseFloat(totalMarks));

				if (AppUtils.jsonHasKey(jsonArray, "SkipQuestionCount"))
					skipCountText.setText(jsonArray.getString("SkipQuestionCount"));

				if (AppUtils.jsonHasKey(jsonArray, "RightAnswerCount"))
					rightAnswerText.setText(jsonArray.getString("RightAnswerCount"));

				if (AppUtils.jsonHasKey(jsonArray, "WrongAnswerCount"))
					wrongAnswerText.setText(jsonArray.getString("WrongAnswerCount"));

				if (AppUtils.jsonHasKey(jsonArray, "TotalTimeConsume")) {
					long totalTimeSeconds = Long.parseLong(jsonArray.getString("TotalTimeConsume"));

					// Splits the total seconds into hours, minutes and seconds; 3725 seconds shows
					// as "01:02:05".
					long HH = totalTimeSeconds / (60 * 60);
					long MM = (totalTimeSeconds % (60 * 60)) / 60;
					long SS = totalTimeSeconds % 60;

					timeText.setText(String.format("%02d:%02d:%02d", HH, MM, SS));
				}

				mProgressBarContainer.setVisibility(View.GONE);
				mScrollContainer.setVisibility(View.VISIBLE);

				// The pulse starts only after every field is filled and the content is visible.
				pulseResultCard();
			}

		} catch (Exception ex) {
			// On any parse error, the content is shown as far as it got. Neither the pulse nor the
			// section reveals run.
			mProgressBarContainer.setVisibility(View.GONE);
			mScrollContainer.setVisibility(View.VISIBLE);
			ex.printStackTrace();
		}

	}




	private void setClickListeners() {
		nextButton.setOnClickListener(this);
		doneButton.setOnClickListener(this);
		backLabel.setOnClickListener(this);
	}

	/**
	 * Sets up the score chart as a 180-degree donut with a large hole, with center text showing
	 * marks as obtained/total. It then loads the data and animates both axes over 1400 ms.
	 */
	private void configureChart(float markObtained, float reaminingMark, float totalMark) {
		Typeface tf = TypefaceCache.loadTypeface(this, getString(StringRes.app_font));

		scoreChart.setBackgroundColor(Color.TRANSPARENT);
		layoutChart();
		scoreChart.setUsePercentValues(true);

		scoreChart.getDescription().setEnabled(false);

		// For markObtained 35.0 and totalMark 50.0, the center text reads "Marks" and then "35/50"
		// on the next line.
		String centerText = "Marks\n"+ formatMark(String.valueOf(markObtained))+"/"+formatMark(String.valueOf(totalMark));
		scoreChart.setCenterTextTypeface(tf);

		scoreChart.setCenterText(centerText);
		scoreChart.setCenterTextSize(18);
		scoreChart.setDrawHoleEnabled(true);
		scoreChart.setHoleColor(Color.WHITE);




		scoreChart.setTransparentCircleColor(Color.WHITE);
		scoreChart.setTransparentCircleAlpha(110);

		scoreChart.setHoleRadius(78f);
		scoreChart.setTransparentCircleRadius(41f);

		scoreChart.setDrawCenterText(true);

		scoreChart.setRotationEnabled(false);
		scoreChart.setHighlightPerTapEnabled(true);

		// With a maximum angle of 180 and a rotation of 180, the arc starts on the left and sweeps
		// over the top. Together with the negative margin, only an upper semicircle is drawn, and
		// the offset lifts the center text by 20.
		scoreChart.setMaxAngle(180.0f); // HALF CHART
		scoreChart.setRotationAngle(180);
		scoreChart.setCenterTextOffset(0.0f, -20f);
		setChartData(markObtained,reaminingMark);

		scoreChart.animateY(1400, Easing.EasingOption.EaseInOutExpo);
		scoreChart.animateX(1400, Easing.EasingOption.EaseInOutExpo);

		Legend l = scoreChart.getLegend();
		l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
		l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
		l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
		l.setDrawInside(false);
		l.setXEntrySpace(7f);
		l.setYEntrySpace(0f);
		l.setYOffset(0f);
		// The legend is configured but then disabled, so its layout settings have no visible
		// effect.
		l.setEnabled(false);

		scoreChart.setEntryLabelColor(Color.WHITE);
		scoreChart.setEntryLabelTypeface(tf);
		scoreChart.setEntryLabelTextSize(12f);
	}

	private void applyStyles() {
		// Styles the header, the back controls, the stat icons and the two buttons, and shows the
		// stored level number, which defaults to 1.
		AppUtils.setupTextView(this, backLabel, "~", Color.BLACK, getResources().getColor(ColorRes.orange_Grayish), -1);

		AppUtils.setupTextView(this, backIcon, "\u010d", getResources().getColor(ColorRes.accent), 0, getResources().getDimension(DimenRes.back_icon_size));

		headerLayout.setBackground(AppUtils.createOvalDrawable(getResources().getColor(ColorRes.header_fill), getResources().getColor(ColorRes.header_stroke), 3));

		int levelNumber = PrefsUtils.getInt2("pref_testomania_level_number", 1, this);

		levelText.setText(String.valueOf(levelNumber));

		AppUtils.setupTextView(this, infoIcon, "\u0182", Color.parseColor("#a9c7d8") , 0, getResources().getDimension(DimenRes.stat_icon_size));
		AppUtils.setupTextView(this, skipIcon, "\u0185", Color.parseColor("#afb0b0") , 0, getResources().getDimension(DimenRes.stat_icon_size));
		AppUtils.setupTextView(this, timeIcon, "\u0189", Color.parseColor("#f5cc6e") , 0, getResources().getDimension(DimenRes.stat_icon_size));

		AppUtils.setupTextView(this, correctIcon, "\u0137", Color.parseColor("#23c872"), 0, getResources().getDimension(DimenRes.stat_icon_size));
		AppUtils.setupTextView(this, wrongIcon, "\u0138", Color.parseColor("#ed4a4a"), 0, getResources().getDimension(DimenRes.stat_icon_size));


		AppUtils.setPressableBackground(this, doneButton, 2, ColorRes.orange_Grayish, ColorRes.done_button_pressed, ColorRes.accent, ColorRes.accent);
		AppUtils.setPressableBackground(this, nextButton, 0, ColorRes.accent, ColorRes.try_another_pressed, ColorRes.orange_Grayish, ColorRes.orange_Grayish);

		// Starts the result card green. showResult replaces this background once it reads
		// IsLevelCompleted.
		resultCard.setBackground(AppUtils.createRoundedDrawable(getResources().getColor(ColorRes.green),
				new float[]{18f,18f,18f,18f,18f,18f,18f,18f}, 0, 0));
	}

	@Override
	public void onClick(View v) {
		// All three controls just close this screen; none of them starts another level.
		if (v == backLabel || v == doneButton || v == nextButton) {
			finish();
		}
	}
}
