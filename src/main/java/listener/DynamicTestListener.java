package listener;

/**
 * Taps on a test row of TestListAdapter: start, the menu icon (with the icon as anchor), one of
 * the row's actions (named by its glyph), and submit.
 */
public interface DynamicTestListener {
    void onStartTest(Object test);

    void onMenuClick(Object anchor, Object test);

    void onTestAction(Object test, String action);

    void onSubmitTest(Object test);
}
