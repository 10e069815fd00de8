package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Typeface;

import app.format.EntryValueFormatter;

/**
 * Stand-in for MPAndroidChart's pie chart data (the library is not served): one data set and how
 * its values are written on the slices (formatter, size in dp, colour, typeface). Value
 * formatters are the app's own (app.format).
 */
public class PieData {
    final PieDataSet mDataSet;
    EntryValueFormatter mFormatter;
    float mValueTextSize = 13f;
    int mValueTextColor = Color.BLACK;
    Typeface mValueTypeface;

    public PieData(PieDataSet dataSet) {
        mDataSet = dataSet;
    }

    public void setValueFormatter(EntryValueFormatter formatter) {
        mFormatter = formatter;
    }

    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }

    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }

    public void setValueTypeface(Typeface typeface) {
        mValueTypeface = typeface;
    }

    public float getValueTextSize() {
        return mValueTextSize;
    }

    public int getValueTextColor() {
        return mValueTextColor;
    }

    public Typeface getValueTypeface() {
        return mValueTypeface;
    }

    public PieDataSet getDataSet() {
        return mDataSet;
    }

    /** The value of slice i as written on the chart; percent is its share of the whole. */
    public String getFormattedValue(int i, boolean percent) {
        PieEntry entry = mDataSet.mEntries.get(i);
        float total = 0;
        for (PieEntry e : mDataSet.mEntries) total += e.getY();
        float value = percent && total != 0 ? entry.getY() / total * 100f : entry.getY();
        return mFormatter != null ? mFormatter.format(value, entry, 0, null) : String.valueOf(value);
    }
}
