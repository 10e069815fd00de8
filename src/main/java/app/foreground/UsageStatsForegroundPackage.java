package app.foreground;

import android.annotation.TargetApi;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;

import app.monitor.UsageStatsUtil;

public class UsageStatsForegroundPackage implements ForegroundPackageSource {

	@Override
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public String getForegroundPackage(Context context) {

		// Without usage-access permission, return null rather than query.
		if (!UsageStatsUtil.hasUsageStatsPermission(context)) {
			return null;
		}

		String foregroundPackage = null;

		UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
		long currentTimeMillis = System.currentTimeMillis();
		// Look back one hour: 1000 * 60 * 60 = 3,600,000 ms before now.
		UsageEvents queryEvents = usageStatsManager.queryEvents(currentTimeMillis - (1000 * 60 * 60), currentTimeMillis);

		// A single Event object is refilled by every getNextEvent call.
		UsageEvents.Event nextEvent = new UsageEvents.Event();
		while (queryEvents.hasNextEvent()) {
			queryEvents.getNextEvent(nextEvent);

			// The last foreground event read wins; stays null if the window has none.
			if (nextEvent.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
				foregroundPackage = nextEvent.getPackageName();
			}
		}

		return foregroundPackage;
	}
}
