package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart's pie slice value (the library is not served): a value and the
 * label drawn on its slice.
 */
public class PieEntry extends Entry {
    private final String mLabel;

    public PieEntry(float value, String label) {
        super(value);
        mLabel = label;
    }

    public String getLabel() {
        return mLabel;
    }
}
