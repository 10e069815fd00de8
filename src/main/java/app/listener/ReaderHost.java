package app.listener;

/**
 * The reader's toolbar was opened or closed.
 */
public interface ReaderHost {
    void onToolbarOpen();

    void onToolbarClose();
}
