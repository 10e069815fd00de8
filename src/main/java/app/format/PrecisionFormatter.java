/*
 * Formats axis labels with grouping separators and a decimal count fixed at construction. Unlike
 * the entry formatter, the pattern cannot be changed afterwards.
 */
package app.format;

import java.text.DecimalFormat;

import com.github.mikephil.charting.components.AxisBase;

public class PrecisionFormatter implements AxisValueFormatter {

    protected int precision = 1;

    protected DecimalFormat format;

    public PrecisionFormatter(int digits)
    {
        precision = digits;

        // Digits 3 builds ".000". The dot is added only before the first zero, so digits 0 gives
        // an integer pattern.
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < digits; i++)
        {
            if (i == 0) b.append(".");
            b.append("0");
        }

        format = new DecimalFormat("###,###,###,##0" + b.toString());
    }

    @Override
    public String format(float value, AxisBase axis) {
        return format.format(value);
    }

    public int getPrecision() { return precision; }
}
