package app.listener;

/**
 * The reader moved from one page to another.
 */
public interface NavListener {
    void onPageChanged(int previousPageId, int newPageId, boolean fromToc);
}
