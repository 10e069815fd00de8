/*
 * Application class that installs MultiDex when its base context is attached, registers the
 * CleverTap lifecycle callback, and records the ExoPlayer user-agent string and the app title in
 * onCreate. It builds ExoPlayer data source factories whose HTTP layer sends that user-agent
 * string, and it creates one Google Analytics tracker on first request.
 */
package lorritra;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.clevertap.android.sdk.ActivityLifecycleCallback;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import res.StringRes;

public class RoboApplication extends MultiDexApplication {

	private Tracker mTracker;
	protected String cacheDir;
	public static String appTitle;

	public DataSource.Factory createDataSourceFactory(boolean bandwidthMeter, TransferListener tag) {
		return new DefaultDataSourceFactory(this, tag, createCacheFactory(tag));
	}

	public HttpDataSource.Factory createCacheFactory(TransferListener tag) {
		// The cacheDir field holds the user-agent string set in onCreate, so factories built
		// before onCreate runs get no user agent from it.
		return new DefaultHttpDataSource.Factory().setUserAgent(cacheDir).setTransferListener(tag);
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	/**
	 * Synchronized so that concurrent first calls create only one tracker.
	 */
	synchronized public Tracker getTracker() {
		if (mTracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			mTracker = analytics.newTracker(getResources().getString(StringRes.ga_tracking_id));
		}
		return mTracker;
	}

	@Override
	public void onCreate() {

		ActivityLifecycleCallback.register(this);

		super.onCreate();
		cacheDir = Util.getUserAgent(this, "ExoPlayerDemo");
		appTitle = getString(StringRes.app_name);
	}

	public boolean isTestMode() {
		return false;
	}
}
