/*
 * Full-screen activity that loads a URL passed in its launch extras into a WebView, with an
 * optional header, a loader and a status bar style that the same extras choose. Pages can call a
 * JavaScript bridge named "Android" to log analytics events, close the screen with a result, open
 * external links or hide the loader. Every bridge call except hiding the loader is honoured only
 * while the page loading has the same host as the launch URL. That host is fixed once in
 * setupViews, and the page host is updated at each page start.
 */
package lorritra;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import res.ColorRes;
import res.AppDrawables;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;

import app.ui.AppUtils;

public class WebViewActivity extends AppCompatActivity {

	WebView webView;
	boolean showLoader;
	boolean backEnabled;
	String statusBarType;
	TextView iconView;
	LinearLayout headerLayout;
	TextView titleView;
	boolean showHomeButton = false;
	String headerText;
	private ProgressBar mProgressBar;
	private String allowedHost;
	/**
	 * Volatile because it is written on the UI thread in onPageStarted and read by bridge methods,
	 * which WebView calls on its own background thread.
	 */
	private volatile String currentHost;

	/**
	 * True only when both hosts match, ignoring case. A launch URL with no host leaves allowedHost
	 * null, so every guarded bridge call is then ignored.
	 */
	private boolean isTrustedPage() {
		return allowedHost != null && allowedHost.equalsIgnoreCase(currentHost);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activity_web_view);
		// Defaults to empty so that launching without extras reaches the toast branch in
		// setupViews instead of loading anything.
		String url = "";
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			url = bundle.getString("url", "");
			backEnabled = bundle.getBoolean("isbackEnabled");
			statusBarType = bundle.getString("statusbartype");
			showHomeButton = bundle.getBoolean("showHome");
			showLoader = bundle.getBoolean("showLoader");
			headerText = bundle.getString("showHeader");
		}
		// The extras must be read before these calls, because both depend on fields set above.
		setupViews(url);
		applyStatusBar();
	}

	private void setupViews(String url) {
		webView = (WebView) findViewById(IdRes.web_view);
		headerLayout = findViewById(IdRes.header_layout);
		iconView = findViewById(IdRes.header_icon);
		AppUtils.setupTextView(this, iconView, "~", -1, Gravity.NO_GRAVITY, -1.0F);
		titleView = findViewById(IdRes.header_title);
		String customFont = getResources().getString(StringRes.font_open_sans);
		AppUtils.applyTypeface(this, titleView, customFont);

		// With no header text the header is hidden. When it is shown, tapping anywhere on it
		// closes the activity.
		if (TextUtils.isEmpty(headerText)) {
			headerLayout.setVisibility(View.GONE);
		} else {
			headerLayout.setVisibility(View.VISIBLE);
			titleView.setText(headerText);
		}
		headerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mProgressBar = findViewById(IdRes.progress_bar);
		if (AppUtils.isMobileUserAgent(WebViewActivity.this) ||
				AppUtils.isPortraitModeEnabled(WebViewActivity.this)) {
			mProgressBar.setIndeterminateDrawable(getResources().getDrawable(AppDrawables.progress_drawable, null));
			mProgressBar.setProgressDrawable(getResources().getDrawable(AppDrawables.progress_drawable, null));
		}
		if (showLoader) {
			mProgressBar.setVisibility(View.VISIBLE);
		} else {
			mProgressBar.setVisibility(View.GONE);
		}

		configureWebView();
		// The trusted host comes from the launch URL alone, before any page loads, so later
		// navigation cannot change it.
		allowedHost = Uri.parse(url).getHost();
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
				// Each page start, including one caused by a redirect, replaces currentHost. A
				// page on another host therefore loses bridge access until the browser returns to
				// the launch host.
				currentHost = pageUrl == null ? null : Uri.parse(pageUrl).getHost();
				super.onPageStarted(view, pageUrl, favicon);
			}
		});

		if (url.isEmpty()) {
			String msg = getResources().getString(StringRes.empty_url_message);
			AppUtils.showToast(WebViewActivity.this, msg, Toast.LENGTH_SHORT, Gravity.CENTER);
		} else {
			try {
				webView.loadUrl(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Configure the web view
	 */
	@SuppressLint("JavascriptInterface")
	private void configureWebView() {
		WebSettings websettings = webView.getSettings();

		websettings.setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new JsBridge(this), "Android");

		websettings.setLoadWithOverviewMode(true);
		webView.setFocusable(true);
		webView.setFocusableInTouchMode(true);
		websettings.setAllowFileAccessFromFileURLs(false);
		websettings.setAllowUniversalAccessFromFileURLs(false);
		websettings.setAllowContentAccess(true);
		websettings.setAllowFileAccess(true);
		websettings.setPluginState(WebSettings.PluginState.ON);
		// Enables JavaScript and exposes JsBridge to every page under the name "Android". Page
		// access from file URLs to other origins stays off, while file and content access are
		// allowed.
		websettings.getJavaScriptCanOpenWindowsAutomatically();
		websettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

		websettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		websettings.setLoadsImagesAutomatically(true);
		websettings.setDomStorageEnabled(true);
		websettings.setDatabaseEnabled(true);
		websettings.setAppCacheEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(false);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
	}

	/**
	 * Portrait is used when either AppUtils check holds, and landscape otherwise. An empty status
	 * bar type gives a black bar. "D", "SG" and "ST", in any letter case, pick their colour
	 * resources. Any other value returns early and leaves the status bar colour unchanged.
	 */
	private void applyStatusBar() {
		if (AppUtils.isMobileUserAgent(this) ||
				AppUtils.isPortraitModeEnabled(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		} else {
			setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		int color;
		Window window = getWindow();
		if (TextUtils.isEmpty(statusBarType)) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			color = Color.BLACK;
		} else if (statusBarType.equalsIgnoreCase("D")) {
			color = getResources().getColor(ColorRes.status_bar_type_d);
		} else if (statusBarType.equalsIgnoreCase("SG")) {
			color = getResources().getColor(ColorRes.status_bar_type_sg);
		} else if (statusBarType.equalsIgnoreCase("ST")) {
			color = getResources().getColor(ColorRes.status_bar_type_st);
		} else {
			return;
		}
		window.setStatusBarColor(color);
	}

	@Override
	public void onBackPressed() {
		// When back is disabled, the back press is swallowed, and the page or header is the only
		// way out.
		if (backEnabled) {
			super.onBackPressed();
		}
	}

	/**
	 * Methods a page's script can call. All of them except onPageLoadComplete first check
	 * isTrustedPage and do nothing for other hosts.
	 */
	public class JsBridge {
		Context context;

		JsBridge(Context context) {
			this.context = context;
		}

		@JavascriptInterface
		public void sendCleverTapEvent(String visitedScreen, String productCategory, String productPackage, String productPrice, String paymentMethod, boolean productAdded, String month, boolean productSale, boolean cardAdded, String point) {
			if (!isTrustedPage()) {
				return;
			}
			// Maps the page arguments to fixed Bundle keys and passes the Bundle with point to
			// AppUtils.logFirebaseEvent. For example, productPrice is stored under
			// "Transaction_status".
			Bundle trackEvent = new Bundle();
			trackEvent.putString("Screen_visited", visitedScreen);
			trackEvent.putString("Product_Category", productCategory);
			trackEvent.putString("Product_Package", productPackage);
			//Hard coded
			trackEvent.putString("Payment_Method", "card");
			trackEvent.putString("COD_Activation_Code", "");
			trackEvent.putString("Transaction_status", productPrice);
			trackEvent.putBoolean("Product_Added_to_cart", productAdded);
			trackEvent.putString("No_of_months", month);
			//Hard coded
			trackEvent.putString("Sale_Type", "card");
			trackEvent.putBoolean("Cheked_product_more_details", cardAdded);
			AppUtils.logFirebaseEvent(WebViewActivity.this, trackEvent, point);
		}

		@JavascriptInterface
		public void onBackClick() {
			if (!isTrustedPage()) {
				return;
			}
			// The caller receives RESULT_OK, with showHomeButton returned as the
			// "isFromNotification" extra.
			Intent returnIntent = new Intent();
			returnIntent.putExtra("isFromNotification", showHomeButton);
			setResult(Activity.RESULT_OK, returnIntent);
			finish();
		}

		// opens the link outside the app
		@JavascriptInterface
		public void openExternalLink(String url) {
			if (!isTrustedPage()) {
				return;
			}
			Intent myIntent = new Intent(Intent.ACTION_VIEW);
			myIntent.setData(Uri.parse(url));
			// With no app able to view the URI, the exception is caught and only printed.
			try {
				context.startActivity(myIntent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}

		//to close progress bar
		@JavascriptInterface
		public void onPageLoadComplete() {
			// Bridge calls arrive off the UI thread, so the view change is posted to it.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					hideProgressBar();
				}
			});
		}
	}

	public void hideProgressBar() {
		if (mProgressBar != null) {
			boolean isVisible = mProgressBar.isShown();
			if (isVisible) {
				mProgressBar.setVisibility(View.GONE);
			}
		}
		// Dropping the reference makes later calls do nothing. A page signalling completion after
		// onDestroy therefore touches no view.
		mProgressBar = null;
	}

	@Override
	protected void onDestroy() {
		hideProgressBar();
		super.onDestroy();
	}

}
