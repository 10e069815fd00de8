package statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

/**
 * Picks dark status-bar icons over a light status-bar colour and light icons over a dark one.
 */
public class StatusBarUtils {

    public static void apply(Activity activity) {
        int color = activity.getWindow().getStatusBarColor();
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (luminance > 0.5)
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        else
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }
}
