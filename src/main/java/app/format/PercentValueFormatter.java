package app.format;

import java.text.DecimalFormat;

import d4.a_2;
import e4.e_2;
import k4.h_2;

public class PercentValueFormatter implements EntryValueFormatter, AxisValueFormatter {

    protected DecimalFormat format;

    public PercentValueFormatter() {
        // Always one decimal, then " %": 12.34 prints "12.3 %", 1234 prints "1,234.0 %"; no
        // scaling by 100.
        format = new DecimalFormat("###,###,##0.0");
    }

    @Override
    public String format(float value, a_2 axis) {
        return format.format(value) + " %";
    }

    @Override
    public String format(float value, e_2 entry, int dataSetIndex, h_2 viewPortHandler) {
        return format.format(value) + " %";
    }
}
