package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's legend (the library is not served): where a legend of the data
 * set colours goes and its spacing, in dp. The stand-in chart draws it as a row of colour
 * squares when enabled.
 */
public class Legend {

    public enum LegendVerticalAlignment { TOP, CENTER, BOTTOM }

    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }

    public enum LegendOrientation { HORIZONTAL, VERTICAL }

    LegendVerticalAlignment mVertical = LegendVerticalAlignment.BOTTOM;
    LegendHorizontalAlignment mHorizontal = LegendHorizontalAlignment.LEFT;
    LegendOrientation mOrientation = LegendOrientation.HORIZONTAL;
    boolean mDrawInside;
    float mXEntrySpace = 6f;
    float mYEntrySpace;
    float mYOffset = 3f;
    boolean mEnabled = true;

    public void setVerticalAlignment(LegendVerticalAlignment value) {
        mVertical = value;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment value) {
        mHorizontal = value;
    }

    public void setOrientation(LegendOrientation value) {
        mOrientation = value;
    }

    public void setDrawInside(boolean value) {
        mDrawInside = value;
    }

    public void setXEntrySpace(float value) {
        mXEntrySpace = value;
    }

    public void setYEntrySpace(float value) {
        mYEntrySpace = value;
    }

    public void setYOffset(float value) {
        mYOffset = value;
    }

    public void setEnabled(boolean value) {
        mEnabled = value;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public LegendVerticalAlignment getVerticalAlignment() {
        return mVertical;
    }

    public LegendHorizontalAlignment getHorizontalAlignment() {
        return mHorizontal;
    }

    public float getXEntrySpace() {
        return mXEntrySpace;
    }

    public float getYOffset() {
        return mYOffset;
    }
}
