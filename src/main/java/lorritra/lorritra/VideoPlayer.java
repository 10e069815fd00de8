/*
 * Extends VideoView to notify registered TapListeners of touches while still passing every event
 * to the base view's own handling. Listeners live in a list created by the constructor and are
 * called in insertion order; a listener added twice is notified twice.
 */
package lorritra.lorritra;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.VideoView;

import java.util.ArrayList;

import playback.TapListener;

// Video player that passes touches to its listeners regardless of whether a media controller is to be shown.
public class VideoPlayer extends VideoView {

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override

        public boolean onSingleTapUp(MotionEvent event) {

            for (TapListener listener : listeners) {

                listener.onTap(event);
            }

            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }

    };

    private ArrayList<TapListener> listeners;

    private void initListeners() {
        listeners = new ArrayList<TapListener>();
    }

    public void addListener(TapListener listener) {
        listeners.add(listener);
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            // No GestureDetector is built, so the tap callback is invoked directly. Listeners
            // therefore fire on each ACTION_DOWN, and onDoubleTap is never reached from this path.
            gestureListener.onSingleTapUp(event);

        }

        return super.onTouchEvent(event);
    }
}
