package listener;

/**
 * Taps on a test-series row of PaperAdapter.
 */
public interface PaperClickListener {
    void onPurchaseClick(Object item, int position);

    void onTitleClick(Object item, int position);

    void onBuyClick(Object item, int position);

    void onSamplePaperClick(Object item);

    void onSampleReportClick(Object item);
}
