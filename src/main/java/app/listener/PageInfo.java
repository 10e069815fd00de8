package app.listener;

/**
 * A page on screen that follows the reader's shared state (BookViewState).
 */
public interface PageInfo {
    void onStateChanged();
}
