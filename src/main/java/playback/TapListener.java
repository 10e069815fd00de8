package playback;

import android.view.MotionEvent;

/**
 * A single tap on the video surface.
 */
public interface TapListener {
    void onTap(MotionEvent event);
}
