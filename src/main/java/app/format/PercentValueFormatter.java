/*
 * Formats both axis values and entry values as percentages with one decimal place and grouping
 * separators. Both format methods share one DecimalFormat and append " %" to the number.
 */
package app.format;

import java.text.DecimalFormat;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class PercentValueFormatter implements EntryValueFormatter, AxisValueFormatter {

    protected DecimalFormat format;

    public PercentValueFormatter() {
        format = new DecimalFormat("###,###,##0.0");
    }

    @Override
    public String format(float value, AxisBase axis) {
        // The value is not scaled, so 12.34 becomes "12.3 %". Input must already be in percent
        // units.
        return format.format(value) + " %";
    }

    @Override
    public String format(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return format.format(value) + " %";
    }
}
