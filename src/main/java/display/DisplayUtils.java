package display;

import android.app.Activity;

/**
 * Screen facts the reader lays pages out by.
 */
public class DisplayUtils {

    /** Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE. */
    public static int getScreenOrientation(Activity activity) {
        return activity.getResources().getConfiguration().orientation;
    }
}
