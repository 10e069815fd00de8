/*
 * Contract for turning a float axis value into label text, given the axis.
 */
package app.format;

import com.github.mikephil.charting.components.AxisBase;

public interface AxisValueFormatter {

    String format(float value, AxisBase axis);
}
