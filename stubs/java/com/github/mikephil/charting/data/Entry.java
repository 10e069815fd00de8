package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart's data point (the library is not served): one value.
 */
public class Entry {
    private final float mValue;

    public Entry(float value) {
        mValue = value;
    }

    public float getY() {
        return mValue;
    }
}
