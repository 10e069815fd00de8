package playback;

/**
 * Requests of the video controls to their host: leave the inline player for full screen at a
 * position, and full screen toggled.
 */
public interface PlaybackCallback {
    void openFullScreen(int position, boolean isPlaying);

    void onFullScreenChanged(boolean isFullScreen);
}
