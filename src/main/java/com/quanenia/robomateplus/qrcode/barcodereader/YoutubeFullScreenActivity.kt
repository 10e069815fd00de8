/*
 * Plays one YouTube video full screen in a chromeless player with its own play/pause icon, seek
 * bar and remaining-time label, then returns the playback position to the caller as an activity
 * result. onCreate finds the views and starts player initialization; onInitializationSuccess reads
 * the video id, resume flag and course content code from the intent extras, cues the video and
 * attaches the listeners. While the video plays, a runnable reposts itself on mainHandler every
 * 100 ms to refresh the label and seek bar; pause, stop, seek, drag and destroy remove it. Back,
 * close and video end all finish through finishWithResult.
 */
package com.quanenia.robomateplus.qrcode.barcodereader

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.widget.SeekBar
import android.widget.TextView
import app.ui.AppUtils
import com.google.android.youtube.player.YouTubeBaseActivity
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerView
import res.ColorRes
import res.IdRes
import res.BoolRes
import res.LayoutRes
import res.StringRes
import data.AppRepository
import lorritra.IconButton
import com.google.android.youtube.player.YouTubeInitializationResult

class YoutubeFullScreenActivity : YouTubeBaseActivity(), YouTubePlayer.OnInitializedListener, View.OnClickListener {
    private lateinit var mBtnClose:IconButton
    private var mSeekBar:SeekBar? = null
    private var mPlayer:YouTubePlayer? = null
    /**
     * Taken from the "isResumeVideo" extra; when true, playback starts as soon as the player is
     * ready, otherwise only the play icon is shown.
     */
    private var mAutoPlay:Boolean = false
    /**
     * Key of the row whose stored resume position is reset to zero when the video ends.
     */
    private var mCourseContentCode:String = ""
        lateinit var mYoutubePlayerView: YouTubePlayerView
        lateinit var mVideoID: String
        lateinit var mTvVNotesPlay:TextView
        private var mPlayTimeTextView:TextView? = null
        lateinit var noVideoView:TextView
        /**
         * Created in initViews; runnable must be posted and removed on this same instance, or
         * removeCallbacks will not find it.
         */
        private var mainHandler:Handler? = null
        /**
         * True while the user holds the seek bar thumb; onSeekTo reads it so the refresh loop does
         * not restart mid-drag.
         */
        private var mIsDragging:Boolean = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes.activity_youtube_full_screen)
        initViews()
        setListeners()
        setupWindow()
    }

    private fun setupWindow() {
        val window = window
        // Blocks screenshots unless the resources allow them
        if (!resources.getBoolean(BoolRes.screenshots_allowed)) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = resources.getColor(ColorRes.status_bar_color)
    }

    /**
     * Seek bar progress is treated as a percentage of the duration.
     */
    private val mVideoSeekBarChangeListener = object: SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // Only user moves seek, because updateProgress also sets progress and would otherwise
            // trigger a seek on every refresh.
            if (fromUser) {
                // For a duration of 240000 ms and progress 25, this seeks to 60000 ms.
                val time = mPlayer!!.durationMillis * progress / 100
                mPlayer!!.seekToMillis(time)
            }

        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
            mIsDragging = true
            // Stops the refresh loop so it does not pull the thumb back while the user drags.
            mainHandler!!.removeCallbacks(runnable)
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            mIsDragging = false
            mainHandler!!.postDelayed(runnable, 100)
        }
    }

    private fun updateProgress() {
        if (mPlayer == null) {
            return
        }
        // For a duration of 125000 ms at 5000 ms, 120000 ms remain, shown by formatTime as
        // "-:02:00".
        val remainingTime = mPlayer!!.durationMillis - mPlayer!!.currentTimeMillis
        val remainingTimeAsString = formatTime(remainingTime)
        mPlayTimeTextView!!.text = remainingTimeAsString

        // Skips the percentage while the duration is still zero, which would divide by zero; for
        // 30000 of 120000 ms it gives 25, with the multiply done first so integer division keeps
        // the value.
        if (mPlayer!!.durationMillis != 0) {
            val progress = mPlayer!!.currentTimeMillis * 100 / mPlayer!!.durationMillis
            mSeekBar!!.progress = progress
        }
    }


        private val mPlaybackEventListener = object : YouTubePlayer.PlaybackEventListener {

        override fun onPlaying() {
            mainHandler!!.postDelayed(runnable, 100)
            updateProgress()
        }

        override fun onPaused() {
            mainHandler!!.removeCallbacks(runnable)
        }

            override fun onStopped() {
            mainHandler!!.removeCallbacks(runnable)
        }

        override fun onBuffering(b: Boolean) {

        }

        // Any seek drops the pending refresh; it is reposted unless the drag is still in progress,
        // in which case onStopTrackingTouch reposts it.
        override fun onSeekTo(i: Int) {
            mainHandler!!.removeCallbacks(runnable)
            if (!mIsDragging) {
                mainHandler!!.postDelayed(runnable, 100)
            }
        }
    }

        // Refreshes the remaining time and the seek bar every 100 ms
        private val runnable = object:Runnable{
            override fun run() {
                updateProgress()
                mainHandler!!.postDelayed(this, 100)
            }

        }


    private val mPlayerStateChangeListener = object: YouTubePlayer.PlayerStateChangeListener {

        override fun onLoading() {}

        override fun onLoaded(arg0: String) {
        }

        override fun onAdStarted() {
            updateProgress()
        }

        override fun onVideoStarted() {
        }

        // Stops the refresh loop, resets the stored resume position for this course content to
        // zero, and finishes with isResumeVideo false and resumePosition -1.
        override fun onVideoEnded() {
            mainHandler!!.removeCallbacks(runnable)
            val productCode: String? = AppUtils.getProductDbName(this@YoutubeFullScreenActivity)

            val courseContentDao = AppRepository.getInstance(this@YoutubeFullScreenActivity).getDatabase(productCode, false)
            courseContentDao.updateVideoResumePosition(mCourseContentCode, 0,0)
            finishWithResult(false, mPlayer!!.durationMillis.toLong(), -1)

        }

        override fun onError(arg0: YouTubePlayer.ErrorReason) {

        }
    }

        /**
         * Always reports RESULT_OK; positions and duration are in milliseconds, and url carries
         * the video id, not a link.
         */
        private fun finishWithResult(isResumeVideo: Boolean, totalDuration: Long, resumePosition: Long) {
        val bundle = Bundle()
        val intent = Intent()
        bundle.putBoolean("isResumeVideo", isResumeVideo)
        bundle.putLong("resumePosition", resumePosition)
        bundle.putString("url", mVideoID)
        bundle.putLong("totalDuration", totalDuration)
        intent.putExtras(bundle)

        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Integer division truncates each unit. For 3725000 ms this gives seconds 3725, minutes 62,
     * hours 1, so "1:02:05"; for 59000 ms hours is 0 and the result is "-:00:59".
     */
    private fun formatTime(millis: Int): String {
        val seconds = millis / 1000
        val minutes = seconds / 60
        val hours = minutes / 60

        return (if (hours == 0) "-:" else "$hours:") +
                String.format("%02d:%02d", minutes % 60, seconds % 60)
    }

        private fun initViews() {
            mYoutubePlayerView = findViewById(IdRes.youtube_view)
            mSeekBar = findViewById<View>(IdRes.youtube_seekbar) as SeekBar
            mTvVNotesPlay = findViewById(IdRes.youtube_play_icon)
            mBtnClose = findViewById(IdRes.btn_close)
            // Sets the icon text to the same value showPlayIcon uses, so the icon starts in the
            // paused state.
            AppUtils.setupTextView(
                this@YoutubeFullScreenActivity,
                mTvVNotesPlay,
                "Q",
                resources.getColor(ColorRes.icon_color), 0, -1f
            )
            noVideoView = findViewById(IdRes.youtube_no_video_avl)
            mainHandler = Handler()
            mSeekBar!!.setOnSeekBarChangeListener(mVideoSeekBarChangeListener)
            mPlayTimeTextView = findViewById(IdRes.youtube_play_time)
            // Initialization runs last, after every view is found, because it ends in
            // onInitializationSuccess or onInitializationFailure, and both use those views.
            mYoutubePlayerView.initialize(resources.getString(StringRes.youtube_api_key), this)


    }

    private fun setListeners() {
        mTvVNotesPlay.setOnClickListener(this)
        mBtnClose.setOnClickListener(this)
    }

    fun showPlayIcon() {
        AppUtils.setupTextView(
            this@YoutubeFullScreenActivity,
            mTvVNotesPlay,
            "Q",
            resources.getColor(ColorRes.icon_color), 0, -1f
        )
    }

    /**
     * Switches the icon to its playing text, then plays after 100 ms and seeks to the current
     * time. The delay uses its own Handler, so removing runnable from mainHandler does not cancel
     * it.
     */
    fun startPlayback() {
        AppUtils.setupTextView(
            this@YoutubeFullScreenActivity,
            mTvVNotesPlay,
            "k",
            resources.getColor(ColorRes.icon_color), 0, -1f
        )
        val thread = Handler()

        thread.postDelayed(object : Runnable {
            override fun run() {

                mPlayer!!.play()
                mPlayer!!.seekToMillis(
                    mPlayer!!.currentTimeMillis
                )
            }
        }, 100)
    }


    override fun onInitializationSuccess(
        provider: YouTubePlayer.Provider?,
        player: YouTubePlayer?,
        wasRestored: Boolean
    ) {
            // With no player, mPlayer stays null, so back and close just finish without a result.
            if (player == null) {
                return
            }
            mPlayer = player
            // Each extra is read only when extras exist; a missing string extra becomes the text
            // "null" through toString.
            val bundle = intent.extras
    if (bundle != null)
                mVideoID = bundle.getString("videoid").toString()

            if (bundle != null)
                mAutoPlay = bundle.getBoolean("isResumeVideo")
            if (bundle != null)
                mCourseContentCode = bundle.getString("courseContentCode").toString()
            updateProgress()
            player.cueVideo(mVideoID)
            // The chromeless style hides the player's own controls, so the seek bar, icon and
            // close button here are the only controls.
            player.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS)
            player.setPlayerStateChangeListener(mPlayerStateChangeListener)
            player.setPlaybackEventListener(mPlaybackEventListener)
            if (mAutoPlay) {
                startPlayback()
            } else {
                showPlayIcon()
            }

    }

    /**
     * Shows the no-video message; mPlayer stays null, so later clicks on the play icon do nothing.
     */
    override fun onInitializationFailure(provider: YouTubePlayer.Provider?, result: YouTubeInitializationResult?) {
        noVideoView.visibility = View.VISIBLE
    }

    /**
     * Stops the refresh loop so it does not keep calling into the player after the activity is
     * gone.
     */
    override fun onDestroy() {
        mainHandler?.removeCallbacks(runnable)
        super.onDestroy()
    }

    override fun onBackPressed() {
        if (mPlayer == null) {
            finish()
            return
        }
        // Reports whether the video was playing as the resume flag, with the current time as the
        // resume position.
        finishWithResult(mPlayer!!.isPlaying, mPlayer!!.durationMillis.toLong(), mPlayer!!.currentTimeMillis.toLong())
    }

    override fun onClick(view: View?) {
        // Toggles playback. The icon does nothing until the player is ready.
        if (view == mTvVNotesPlay) {
            if (mPlayer != null) {
                if (!mPlayer!!.isPlaying) {
                    startPlayback()
                } else {
                    mPlayer!!.pause()
                    showPlayIcon()

                }
            }

        } else if (view == mBtnClose) {
            if (mPlayer == null) {
                finish()
                return
            }
            finishWithResult(
                mPlayer!!.isPlaying, mPlayer!!.durationMillis.toLong(),
                mPlayer!!.currentTimeMillis.toLong()
            )
        }
    }

    }
