package app.testseries;

import java.util.ArrayList;

/**
 * One stream of the test-series list (SPD → STD), shown as one dashboard tab with its series items
 * (TSPD).
 */
public class CourseTab {

    private String streamCode;
    private String streamName;
    private ArrayList<SeriesItem> seriesItems = new ArrayList<>();

    public void setStreamCode(String streamCode) {
        this.streamCode = streamCode;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public void setSeriesItems(ArrayList<SeriesItem> seriesItems) {
        this.seriesItems = seriesItems;
    }

    public String getName() {
        return streamName;
    }

    /** The tab text: the stream name with '_' shown as ' '. */
    public String getDisplayName() {
        return streamName == null ? "" : streamName.replace("_", " ");
    }

    /** The dashboard reads the tab's series items under this name. */
    public ArrayList<SeriesItem> getCode() {
        return seriesItems;
    }
}
