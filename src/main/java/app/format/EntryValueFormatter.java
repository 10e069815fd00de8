package app.format;

import e4.e_2;
import k4.h_2;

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
    String format(float value, e_2 entry, int dataSetIndex, h_2 viewPortHandler);
}
