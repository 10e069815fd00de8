package overlay;

/**
 * Outcome of preparing protected video content: play this path, or show this error.
 */
public interface HelpOverlayListener {
    void showError(String message);

    void playVideo(String path);
}
