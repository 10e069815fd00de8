package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API (not served): the player handed to
 * OnInitializedListener, with only the members the app calls.
 */
public interface YouTubePlayer {

    enum PlayerStyle { DEFAULT, MINIMAL, CHROMELESS }

    enum ErrorReason { NOT_PLAYABLE, NETWORK_ERROR, UNKNOWN }

    /**
     * Empty in this stub, unlike the YouTube Player API, whose Provider declares
     * initialize(developerKey, listener); here only YouTubePlayerView has initialize.
     */
    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    void cueVideo(String videoId);

    void play();

    void pause();

    boolean isPlaying();

    void seekToMillis(int millis);

    int getCurrentTimeMillis();

    int getDurationMillis();

    void setPlayerStyle(PlayerStyle style);

    void setPlaybackEventListener(PlaybackEventListener listener);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);
}
