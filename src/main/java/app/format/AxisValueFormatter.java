package app.format;

import d4.a_2;

public interface AxisValueFormatter {

    /**
     * Turns an axis value into label text; the formatters here ignore the axis.
     */
    String format(float value, a_2 axis);
}
