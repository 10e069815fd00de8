/*
 * Runs a video activity. onCreate reads playback settings from the launching Intent, builds a
 * VideoControlView as the whole content view, starts playback and registers itself as the playback
 * callback. On rotation it either closes, when orientation lock was requested, or computes a
 * target size with updateVideoSize and animates the container toward it with ResizeAnimation.
 * Those two methods share mResizedWidth and mResizedHeight, so the animation uses whatever size
 * was last computed. Back press returns RESULT_OK with an empty extras bundle, and a request to
 * open full screen simply finishes the activity.
 */
package lorritra.lorritra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import res.DimenRes;

import app.ui.VideoControlView;

import playback.PlaybackCallback;

public class MTVideoPlayer extends Activity implements PlaybackCallback {

    private int mCurrentVideoDuration;
    private Boolean mIsOnline = false;
    private Boolean mIsInline = false;
    private Boolean mIsPlaying = false;
    private int mResizedWidth;
    private int mResizedHeight;
    private boolean mIsOriantationLocked;
    private Boolean mIsBookShelfLaunch= false;
    private int mTotalVideoDuration;
    private String mUrl;
    private int mScreenHeight;
    private int mScreenWidth;


    /**
     * Created in createPlayerLayout and remains null when the Intent carries no extras.
     */
    private VideoControlView mMediaPlayer = null;


    private Display getWindowDisplay() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay();
    }

    private void readIntentExtras(Intent data) {

        Bundle extras = data.getExtras();

        if (extras != null) {

            this.mIsInline = extras.getBoolean("isInline");
            this.mTotalVideoDuration = extras.getInt("totalduration");
            // The layout is built here, after isInline and totalduration are read, because the
            // VideoControlView constructor takes both values. The remaining extras are only needed
            // by setupPlayer, which runs last.
            setContentView(createPlayerLayout());
            this.mIsOriantationLocked = extras.getBoolean("isOriantationLocked");
            this.mUrl = extras.getString("videopath");
            this.mIsOnline = extras.getBoolean("isOnline");
            this.mCurrentVideoDuration = extras.getInt("duration");
            this.mIsPlaying = extras.getBoolean("isPlaying");
            this.mIsBookShelfLaunch = extras.getBoolean("isBookshelfLaunch");
            setupPlayer();
        }
    }

    private RelativeLayout createPlayerLayout() {

        mMediaPlayer = new VideoControlView(MTVideoPlayer.this, mIsInline, mTotalVideoDuration);
        return mMediaPlayer;
    }

    private void setupPlayer() {

        mMediaPlayer.startPlayback(mUrl, mIsOnline, mIsInline, mCurrentVideoDuration, mIsPlaying, mIsBookShelfLaunch);
        mMediaPlayer.setCallback(MTVideoPlayer.this);

    }


    @Override
    public void openFullScreen(int position, boolean isIncomplete) {
        // The position and incomplete flag are ignored; leaving this activity is the whole
        // response.
        finish();

    }

    @Override
    public void onFullScreenChanged(boolean isFullScreen) {
        animateResize();
    }

    /**
     * Stores the target size in mResizedWidth and mResizedHeight. It fits the screen width in
     * portrait or the screen height in landscape while keeping the video aspect ratio, keeps the
     * native size when not full screen and smaller than the screen, then enforces a minimum of 75%
     * of the fitted screen side. Example with a portrait 1080x1920 screen, a 640x360 video, not
     * full screen: fitted to 1080x607, native 640x360 kept, then raised to 810 wide and
     * 360*810/640 = 455 high.
     */
    public void updateVideoSize() {

        int width = mMediaPlayer.getVideoWidth();
        int height = mMediaPlayer.getVideoHeight();

        mResizedWidth = width;
        mResizedHeight = height;


        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowDisplay().getMetrics(outMetrics);

        mScreenHeight = outMetrics.heightPixels;
        mScreenWidth = outMetrics.widthPixels;


        // A video dimension of zero or less falls back to the screen size, which also keeps the
        // ratio divisions below away from a zero divisor.
        if (width <= 0) {
            width = mScreenWidth;
        }
        if (height <= 0) {
            height = mScreenHeight;
        }

        //Check for Orientation
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            mResizedWidth = mScreenWidth;
            mResizedHeight = (int) (mResizedWidth * height * 1.0f / width * 1.0f);

        } else {

            mResizedHeight = mScreenHeight;
            mResizedWidth = (int) (mResizedHeight * width * 1.0f / height * 1.0f);
        }

        if (mMediaPlayer.isFullScreen()) {


            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                mResizedWidth = (int) (mResizedWidth * 1.0f);
                mResizedHeight = (int) (mResizedHeight * 1.0f);
            }

            // The icon state follows the player's full-screen flag; the scaling above leaves the
            // fitted size unchanged.
            mMediaPlayer.setFullScreenIcon(true);

        } else {
            // A video smaller than the screen in both directions keeps its native pixel size
            // instead of being scaled up.
            if (width < (int) (mScreenWidth * 1.0f) &&
                    height < (mScreenHeight * 1)) {
                mResizedWidth = width;
                mResizedHeight = height;
            } else {
                mResizedWidth = (int) (mResizedWidth * 1.0f);
                mResizedHeight = (int) (mResizedHeight * 1.0f);
            }

            mMediaPlayer.setFullScreenIcon(false);

        }


        // The fitted side may not fall below 75% of the screen side, and the other side is
        // recomputed from the video ratio.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (mResizedWidth < (int) (mScreenWidth * 0.75)) {
                mResizedWidth = (int) (mScreenWidth * 0.75);
                mResizedHeight = (int) (height * mResizedWidth * 1.0f / width * 1.0f);
            }
        } else {
            if (mResizedHeight < (int) (mScreenHeight * 0.75)) {
                mResizedHeight = (int) (mScreenHeight * 0.75);
                mResizedWidth = (int) (mResizedHeight * width * 1.0f / height * 1.0f);
            }
        }
    }



    /**
     * Animates toward the last values computed by updateVideoSize; when called from
     * onFullScreenChanged, no new computation happens first.
     */
    public void animateResize() {

        /* Animation to resize the video when turn is performed */
        ResizeAnimation a = new ResizeAnimation(mMediaPlayer.getContainer(), mMediaPlayer.getVideoPlayer(), mResizedWidth, mResizedHeight);
        // Runs for 500 ms, speeding up toward the end.
        a.setDuration(500);
        a.setInterpolator(new AccelerateInterpolator());
        mMediaPlayer.getContainer().startAnimation(a);
    }

    @Override
    public void onBackPressed() {
        Bundle bund = new Bundle();
        Intent data = new Intent();
        data.putExtras(bund);
        setResult(RESULT_OK, data);
        // finish() hands the result over, so it is set first
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // With the orientation locked, any configuration change ends the player instead of
        // resizing it.
        if (mIsOriantationLocked)
            finish();
        else {
            // The size must be recomputed first, because animateResize only reads the stored
            // fields.
            updateVideoSize();
            animateResize();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        readIntentExtras(getIntent());
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pauses through the control view, and only when something is playing, so a paused video
        // is not toggled.
        if (mMediaPlayer.getVideoPlayer().isPlaying()) {
            mMediaPlayer.togglePlayPause(false);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Animates the container width from its size at construction time to the target width. Heights
     * are set directly on each frame rather than interpolated.
     */
    public class ResizeAnimation extends Animation {

        View container;
        View videoView;
        int targetHeight, targetWidth;
        int startWidth = 0, startHeight = 0;

        public ResizeAnimation(View container, View videoView, int targetWidth, int targetHeight) {

            this.container = container; // The container.
            this.videoView = videoView; // The video view.
            this.targetWidth = targetWidth; // The new width.
            this.targetHeight = targetHeight; // The new height.

            // The start size is captured when the animation is built, before it is started.
            startWidth = container.getWidth();
            startHeight = container.getHeight();
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {

            // This is a linear blend driven by the interpolated time; for example, start 600,
            // target 1080 and t=0.5 give 840.
            final int newWidth = (int) (startWidth + (targetWidth - startWidth) * interpolatedTime);

            // The full-screen flag is read on every frame, so a change during the animation
            // switches branches.
            if (mMediaPlayer.isFullScreen()) {

                this.container.getLayoutParams().width = newWidth;
                this.container.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
                this.container.setPadding(2, 0, 2, 0);

                this.videoView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
                this.videoView.getLayoutParams().height = mResizedHeight;
            }
            else{

                // Outside full screen the container takes fixed dimension resources and the video
                // fills it; newWidth is not used here.
                this.container.getLayoutParams().width = (int) getResources().getDimension(DimenRes.videoContainerWidth);
                this.container.getLayoutParams().height = (int) getResources().getDimension(DimenRes.videoContainerHeight);

                this.videoView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
                this.videoView.getLayoutParams().height = LayoutParams.MATCH_PARENT;
            }

            // The layout params were changed in place, so both views need a new layout pass for
            // the change to take effect.
            this.container.requestLayout();
            this.videoView.requestLayout();
        }


        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            // Tells the animation framework that the view bounds change.
            return true;
        }
    }

}
