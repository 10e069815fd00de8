/*
 * One player shared across the app. prepare releases any earlier player and its views, then
 * creates and starts a MediaPlayer for the uri. It also starts a half-second tick on the main
 * thread that moves the seek bar and the elapsed-time label. Call the view setters after prepare,
 * because prepare clears the views and the setters read the new player's duration. Dragging the
 * seek bar seeks the player, and reaching the end stops the tick.
 */
package audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.Locale;

/**
 * One audio player shared by the book's audio links: it plays a file, shows its name, elapsed and
 * total time, and follows and drives a seek bar.
 */
public class AudioPlayerManager implements SeekBar.OnSeekBarChangeListener {
    private static AudioPlayerManager sInstance;
    /**
     * Bound to the main looper, so the tick touches the seek bar and labels on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mPlayer;
    private Uri mUri;
    private SeekBar mSeekBar;
    private TextView mStartTime;
    private TextView mEndTime;

    /**
     * Reposts itself every 500 ms until release or completion removes it, and returns without
     * reposting once the player is gone.
     */
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mPlayer == null) {
                return;
            }
            if (mSeekBar != null) {
                mSeekBar.setProgress(mPlayer.getCurrentPosition());
            }
            if (mStartTime != null) {
                mStartTime.setText(format(mPlayer.getCurrentPosition()));
            }
            mHandler.postDelayed(this, 500);
        }
    };

    public static synchronized AudioPlayerManager getInstance() {
        if (sInstance == null) {
            sInstance = new AudioPlayerManager();
        }
        return sInstance;
    }

    /** Stops what played before and starts the file; a file that cannot play leaves no player. */
    public AudioPlayerManager prepare(Context context, Uri uri) {
        // Releasing first stops the earlier player and its tick, and drops the views tied to that
        // file.
        release();
        mUri = uri;
        // MediaPlayer.create returns null when the file can't be prepared; then no listener or
        // tick is set up and the duration setters show zero.
        mPlayer = MediaPlayer.create(context, uri);
        if (mPlayer != null) {
            // Stopping the tick at completion leaves the bar and label at the final position.
            mPlayer.setOnCompletionListener(mp -> mHandler.removeCallbacks(mTick));
            mPlayer.start();
            mHandler.post(mTick);
        }
        return this;
    }

    public AudioPlayerManager setTitleView(View view) {
        return this;
    }

    public AudioPlayerManager setAudioTitleView(View view) {
        if (view instanceof TextView && mUri != null) {
            ((TextView) view).setText(new File(mUri.getPath()).getName());
        }
        return this;
    }

    public AudioPlayerManager setSeekBar(SeekBar seekBar) {
        mSeekBar = seekBar;
        // The max is in milliseconds, the same unit as getCurrentPosition, so a progress value is
        // a playback position as it stands.
        seekBar.setMax(mPlayer == null ? 0 : mPlayer.getDuration());
        seekBar.setOnSeekBarChangeListener(this);
        return this;
    }

    public AudioPlayerManager setStartTimeView(TextView view) {
        mStartTime = view;
        view.setText(format(0));
        return this;
    }

    public AudioPlayerManager setEndTimeView(TextView view) {
        mEndTime = view;
        view.setText(format(mPlayer == null ? 0 : mPlayer.getDuration()));
        return this;
    }

    public void release() {
        mHandler.removeCallbacks(mTick);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mSeekBar = null;
        mStartTime = null;
        mEndTime = null;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The tick's own setProgress calls also arrive here with fromUser false; without the check
        // each tick would seek the player to where it already is.
        if (fromUser && mPlayer != null) {
            mPlayer.seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Whole seconds, with minutes not capped: 125400 ms gives 125 s and "02:05", and 3725000 ms
     * gives "62:05".
     */
    private static String format(int millis) {
        int seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
