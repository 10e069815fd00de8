package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's chart description label (the library is not served). The
 * stand-in chart draws no description text; it keeps whether one is wanted.
 */
public class Description {
    private boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
