package app.listener;

/**
 * Told when an embedded YouTube video of a book page changes.
 */
public interface YoutubeChangeListener {
}
