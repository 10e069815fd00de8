package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's pie data set (the library is not served): the slices, their
 * colours (repeated when fewer than slices), the gap between slices and how far a highlighted
 * slice moves out, in dp.
 */
public class PieDataSet {
    final List<PieEntry> mEntries;
    final String mLabel;
    int[] mColors = {Color.rgb(140, 234, 255)};
    float mSliceSpace;
    float mSelectionShift = 18f;

    public PieDataSet(List<PieEntry> entries, String label) {
        mEntries = entries;
        mLabel = label;
    }

    public void setSliceSpace(float space) {
        mSliceSpace = space;
    }

    public void setSelectionShift(float shift) {
        mSelectionShift = shift;
    }

    public void setColors(int... colors) {
        mColors = colors;
    }

    public List<PieEntry> getEntries() {
        return mEntries;
    }

    public int getColor(int index) {
        return mColors[index % mColors.length];
    }
}
