package app.testseries;

import java.io.Serializable;

/**
 * One test series of a stream (TSPD entry). Serializable: the dashboard hands lists of them to
 * DynamicTestListFragment in its arguments.
 */
public class SeriesItem implements Serializable {

    private String testSeriesName;
    private String streamCode;
    private String productCode;
    private String productName;
    private String productDescription;
    private String academicYearCode;
    private String subjectName;
    private String planPrice;
    private boolean purchased;
    private String webinarLink;
    private String courseCode;
    private boolean showBuyButton;

    public void setTestSeriesName(String testSeriesName) {
        this.testSeriesName = testSeriesName;
    }

    public void setStreamCode(String streamCode) {
        this.streamCode = streamCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductDescription(String productDescription) {
        this.productDescription = productDescription;
    }

    public void setAcademicYearCode(String academicYearCode) {
        this.academicYearCode = academicYearCode;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public void setPlanPrice(String planPrice) {
        this.planPrice = planPrice;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public void setWebinarLink(String webinarLink) {
        this.webinarLink = webinarLink;
    }

    public void setCourseCode(String courseCode) {
        this.courseCode = courseCode;
    }

    public void setShowBuyButton(boolean showBuyButton) {
        this.showBuyButton = showBuyButton;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getTestSeriesName() {
        return testSeriesName;
    }

    /** The list row's title: the series name. */
    public String getTitle() {
        return testSeriesName;
    }

    public String getDescription() {
        return productDescription;
    }

    /** The user has the series (IsPurchased): the row opens its tests instead of offering a buy. */
    public boolean isFree() {
        return purchased;
    }

    /** The row's sample-paper link (WebinarLink, the series' only link). */
    public String getSampleLink() {
        return webinarLink;
    }

    public boolean isBuyable() {
        return showBuyButton;
    }

    /** The store page is keyed by the series' course code. */
    public String getStoreId() {
        return courseCode;
    }
}
