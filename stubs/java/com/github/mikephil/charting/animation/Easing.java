package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

/**
 * Stand-in for MPAndroidChart's easing functions (the library is not served): the curve a chart
 * animation follows.
 */
public class Easing {

    public enum EasingOption {
        EaseInOutExpo;

        /** Exponential ease in and out: slow start, fast middle, slow end. */
        public TimeInterpolator interpolator() {
            return t -> t == 0f || t == 1f ? t
                    : t < 0.5f ? (float) Math.pow(2, 20 * t - 10) / 2 : (2 - (float) Math.pow(2, -20 * t + 10)) / 2;
        }
    }
}
