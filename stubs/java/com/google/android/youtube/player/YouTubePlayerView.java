package com.google.android.youtube.player;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the YouTube Android Player API (not served). No YouTube service is reached: the
 * view hands out a player that keeps the cued video id and a play clock (its position advances
 * while it plays; the length of a video is not known, so getDurationMillis() is 0).
 */
public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Reports the player once the view's message queue runs, as the service would. */
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        post(() -> listener.onInitializationSuccess(this, new ClockPlayer(), false));
    }

    private static class ClockPlayer implements YouTubePlayer {
        private YouTubePlayer.PlaybackEventListener mPlayback;
        private YouTubePlayer.PlayerStateChangeListener mState;
        private long mStartedAt = -1;
        private int mPosition;

        @Override
        public void cueVideo(String videoId) {
            mPosition = 0;
            if (mState != null) {
                mState.onLoading();
                mState.onLoaded(videoId);
            }
        }

        @Override
        public void play() {
            if (mStartedAt < 0) {
                mStartedAt = SystemClock.elapsedRealtime();
                if (mPlayback != null) mPlayback.onPlaying();
            }
        }

        @Override
        public void pause() {
            if (mStartedAt >= 0) {
                mPosition = getCurrentTimeMillis();
                mStartedAt = -1;
                if (mPlayback != null) mPlayback.onPaused();
            }
        }

        @Override
        public boolean isPlaying() {
            return mStartedAt >= 0;
        }

        @Override
        public void seekToMillis(int millis) {
            mPosition = Math.max(0, millis);
            if (mStartedAt >= 0) mStartedAt = SystemClock.elapsedRealtime();
            if (mPlayback != null) mPlayback.onSeekTo(mPosition);
        }

        @Override
        public int getCurrentTimeMillis() {
            return mStartedAt < 0 ? mPosition : mPosition + (int) (SystemClock.elapsedRealtime() - mStartedAt);
        }

        @Override
        public int getDurationMillis() {
            return 0;
        }

        @Override
        public void setPlayerStyle(PlayerStyle style) {
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            mPlayback = listener;
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            mState = listener;
        }
    }
}
