package app.monitor;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

/**
 * Usage Access is an app-op the user grants in the system settings; only MODE_ALLOWED counts.
 */
public final class UsageStatsUtil {

    private UsageStatsUtil() {
    }

    public static boolean hasUsageStatsPermission(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }
}
