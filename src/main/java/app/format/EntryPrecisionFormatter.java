/*
 * Formats chart entry values with grouping separators and a set number of decimal places.
 * setPrecision rebuilds the shared DecimalFormat, so every later format call uses the new digit
 * count.
 */
package app.format;

import java.text.DecimalFormat;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class EntryPrecisionFormatter implements EntryValueFormatter {

    protected int precision = 1;

    protected DecimalFormat format;

    public EntryPrecisionFormatter(int precision) {
        setPrecision(precision);
    }

    public void setPrecision(int digits)
    {
        this.precision = digits;

        // For digits 2 the loop builds ".00", giving the pattern "###,###,###,##0.00". Zero or
        // negative digits add nothing, so values round to whole numbers.
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < digits; i++)
        {
            if (i == 0) b.append(".");
            b.append("0");
        }

        format = new DecimalFormat("###,###,###,##0" + b.toString());
    }

    @Override
    public String format(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return format.format(value);
    }
}
