package app.format;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Label text for a chart entry's value; the formatters here use only the value itself.
 */
public interface EntryValueFormatter {

    /**
     * Formats the value of a chart entry.
     *
     * @param value                 the value to be formatted
     * @param entry                 the entry object that the value belongs to
     * @param dataSetIndex          dataSet index
     * @param viewPortHandler       the chart's view port handler
     * @return the formatted text
     */
    String format(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler);
}
