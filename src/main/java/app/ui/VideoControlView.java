/*
 * Custom RelativeLayout that inflates a video layout and drives a VideoPlayer with a play/pause
 * button, a close button, a full-screen button, a seek bar and time labels. The constructor builds
 * the views plus a worker thread and a main-thread Handler; startPlayback stores the source, start
 * position and playing flag, then starts the thread, which posts message 100 so the handler loads
 * the source, seeks and starts playback. updateProgress then reposts itself every 500 ms while
 * playing, refreshing the seek bar and labels and hiding the controls after 5 seconds without
 * interaction. mLastActionTime and CURRENT_POSITION are shared by the tap, click, seek and
 * playback handlers, and the Context must be an MTVideoPlayer because several paths cast it.
 */
package app.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import lorritra.lorritra.MTVideoPlayer;
import lorritra.lorritra.VideoPlayer;
import playback.PlaybackCallback;
import playback.TapListener;

public class VideoControlView extends RelativeLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, View.OnTouchListener, MediaPlayer.OnInfoListener {

	
	private VideoPlayer mVideoPlayer;

	private RelativeLayout mControllerPanel = null;
	
	/**
	 * mIsTap is true while the controller panel and close button are shown; mIsfullScreen mirrors
	 * the text shown on the full-screen button.
	 */
	private boolean mIsTap ,mIsfullScreen = false;

	private PlaybackCallback _callback;

	private Button mPlayPause = null, mClose = null, mFullScreen = null;

	private SeekBar mSeekBar = null;

	private TextView mVideoTimeProgress, mTotalTime;

	private Context mContext;

	private Runnable runnable;

	/**
	 * Elapsed-realtime stamp of the last user action; 0 means none yet, and updateProgress skips
	 * the auto-hide check in that case.
	 */
	private long mLastActionTime = 0;
	
	/**
	 * Idle time in milliseconds after which updateProgress hides the controls.
	 */
	private int mDefaultTimeOut = 5000;
	
	private int SHOW_PROGRESS = 0;

	private RelativeLayout mContainer;

	private ProgressBar mProgessBar;

	private TextView mTvMessage;
	
	private Boolean mIsOnline;

	private int videoWidth = 0;
	private int videoHeight = 0;

	/**
	 * Saved playback position in milliseconds; -1 means nothing is saved, so resuming does not
	 * seek.
	 */
	private int CURRENT_POSITION = -1;

	private ScaleGestureDetector _mScaleDetector;

	/**
	 * Pinch spans recorded by ScaleListener; comparing the end span with the start span picks the
	 * full-screen direction.
	 */
	float initialSpan = 1.0f;
	float currentSpan = 1.0f;
	private String mVideoPath;
	private Boolean mIsInline;
	private Thread thread;
	private Handler handler;
	private String mVideoUrl;
	private Boolean mIsPlaying;
	private final int REFRESH_DURATION = 500;
	/**
	 * Duration used for the seek bar and total label whenever the player reports -1.
	 */
	private int mTotalDuration = -1;
	
	
	/**
	 * Creates the controller view for inline or full screen playback.
	 * 
	 * @param context
	 *        The context
	 */
	public VideoControlView(final Context context, boolean isInline, int mTotalDuration) {
		super(context);
		this.mContext = context;
		// These must be set before initViews, because initViews and bindListeners read mIsInline
		// to size the container and to pick the initial full-screen state.
		mIsInline = isInline;
		this.mTotalDuration = mTotalDuration;
		initViews();
		
		
		// Runs only when startPlayback calls start(), so it may run once per instance; for online
		// sources it copies the URL into mVideoPath before handing off to the handler.
		thread = new Thread() {
			@Override
			public void run() {
				try {
					if (!mIsOnline) {
						new File(mVideoPath);
					} else {
						mVideoPath = mVideoUrl;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				 // Player and view calls must run on the thread that owns the views, so the work
				 // is passed to the handler instead of being done here.
				 handler.sendEmptyMessage(100);
				 
			}
		};

		// Assigned after the thread object is built, but the thread only reads it once
		// startPlayback starts it, after the constructor has returned.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 100) {
					if (!mIsOnline) {
						new File(mVideoPath).setReadable(true, false);
					}
					MediaMetadataRetriever retriever = new MediaMetadataRetriever();
					try {
						retriever.setDataSource(mVideoPath);
					} catch (IllegalArgumentException ex) {
						ex.printStackTrace();
					} catch (RuntimeException ex) {
						ex.printStackTrace();
					} finally {
						try {
							retriever.release();
						} catch (Exception ex) {
							// Ignore failures while cleaning up.
						}
					}

					// Asks the hosting activity to recompute the video size when no positive size
					// is recorded here.
					if (videoWidth <= 0 || videoHeight <= 0) {
						((MTVideoPlayer) mContext).updateVideoSize();
					}
					getVideoPlayer().setVisibility(View.VISIBLE);
					getVideoPlayer().requestFocus();

					mLastActionTime = SystemClock.elapsedRealtime();
					
					if (mIsOnline) {
						getVideoPlayer().setVideoURI(Uri.parse(mVideoPath));
					} else {
						getVideoPlayer().setVideoPath(mVideoPath);
					}

					// Inline playback resumes at the handed-over position and starts only if it
					// was playing; the seek bar uses mTotalDuration because the player's duration
					// may not be known yet.
					if (mIsInline) {
						getVideoPlayer().seekTo(CURRENT_POSITION);
						if (mIsPlaying) {
							getVideoPlayer().start();
							if (!mIsOnline) {
								mPlayPause.setText("k");
							}
						} else {
							mPlayPause.setText("L");
						}
						mSeekBar.setMax(mTotalDuration);
						mFullScreen.setText("(");
					} else {
						// Playback that is not inline always starts from the beginning.
						getVideoPlayer().seekTo(0);
						getVideoPlayer().start();
						mFullScreen.setText(")");
						mSeekBar.setMax(getVideoPlayer().getDuration());
					}
					
					// For online sources progress and spinner hiding wait until the stream is
					// prepared; local files do both right away.
					if (mIsOnline) {
						getVideoPlayer().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

							@Override
							public void onPrepared(MediaPlayer mediaPlayer) {

								updateProgress();

								// The 500 ms delay keeps the spinner and black background up
								// briefly after preparation before revealing the video.
								postDelayed(new Runnable() {
									
									@Override
									public void run() {
										getProgreesbar().setVisibility(View.GONE);
										getVideoPlayer().setBackgroundColor(Color.TRANSPARENT);
										if (mIsPlaying) {
											mPlayPause.setText("k");
										}
									}
								}, 500);
							}
						});
					} else {
						updateProgress();

						postDelayed(new Runnable() {
							
							@Override
							public void run() {
								getProgreesbar().setVisibility(View.GONE);
								getVideoPlayer().setBackgroundColor(Color.TRANSPARENT);
							}
						}, 500);
					}
					
					
					
					// Touch and full-screen handling are attached only now, so pinches and
					// full-screen clicks do nothing before the source is loaded.
					setOnTouchListener(VideoControlView.this);
					mFullScreen.setOnClickListener(VideoControlView.this);
				}
			};
		};	
	}
	
	/**
	 * TapListener: Used to show/hide the controller panel by click.
	 */
	private TapListener tapup = new TapListener() {

		@Override
		public void onTap(MotionEvent e) {
			toggleControls();
		}
	};
	
	/**
	 * This class listens to the user's pinch gestures on the layout.
	 */
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
			currentSpan = scaleGestureDetector.getCurrentSpan();
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			initialSpan = detector.getCurrentSpan();
			currentSpan = detector.getCurrentSpan();
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			currentSpan = detector.getCurrentSpan();

			// A span that shrinks leaves full screen and one that grows enters it; equal spans
			// change nothing.
			if (initialSpan > currentSpan) {//When scaleout
				applyFullScreen(false);
			} else if (initialSpan < currentSpan) {//when scalein
				applyFullScreen(true);
			}
		}
	}
	
	/**
	 * Each tap restarts the idle timer and flips the visibility of the panel and close button
	 * together.
	 */
	private void toggleControls() {
		mLastActionTime = SystemClock.elapsedRealtime();
		if (mIsTap) {
			mControllerPanel.setVisibility(View.INVISIBLE);
			mClose.setVisibility(View.INVISIBLE);
		} else {
			mControllerPanel.setVisibility(View.VISIBLE);
			mClose.setVisibility(View.VISIBLE);
		}
		
		mIsTap = !mIsTap;
	}

	/**
	 * Updates the button text and flag first, then asks the hosting activity to resize and
	 * animate.
	 */
	private void applyFullScreen(boolean isFullScreenApply) {
		if (isFullScreenApply) {
			mFullScreen.setText("(");
			mIsfullScreen = true;
		} else {
			mFullScreen.setText(")");
			mIsfullScreen = false;
		}

		((MTVideoPlayer) mContext).updateVideoSize();
		((MTVideoPlayer) mContext).animateResize();
	}

	/**
	 * initViews : Initiate all views.
	 */
	private void initViews() {
		// Inflate the video-only layout into this container
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(res.LayoutRes.videoControls, this);

		mContainer = (RelativeLayout) findViewById(res.IdRes.container);

		// Inline mode gives the container a fixed height from a dimension resource, centred in
		// this layout.
		if (mIsInline) {
			LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) getResources().getDimension(res.DimenRes.inlineVideoHeight));
			lp.addRule(CENTER_IN_PARENT);
			mContainer.setLayoutParams(lp);
		}

		mProgessBar = (ProgressBar) findViewById(res.IdRes.progressBar);

		mVideoPlayer = (VideoPlayer) findViewById(res.IdRes.videoPlayer);

		mTvMessage = (TextView) findViewById(res.IdRes.messageText);

		// Get the layout that holds the video controls
		mControllerPanel = (RelativeLayout) findViewById(res.IdRes.controllerPanel);

		// Get references to the control buttons and style them
		mPlayPause = (Button) findViewById(res.IdRes.playPause);
		AppUtils.setupTextView(mContext, mPlayPause, "L", mContext.getResources().getColor(res.ColorRes.controlText), Color.TRANSPARENT, -1);
		mPlayPause.setAllCaps(false);

		mClose = (Button) findViewById(res.IdRes.closeButton);
		AppUtils.setupTextView(mContext, mClose, "x", mContext.getResources().getColor(res.ColorRes.controlText), Color.parseColor("#99000000"), -1);
		mClose.setAllCaps(false);

		mFullScreen = (Button) findViewById(res.IdRes.fullScreenButton);
		AppUtils.setupTextView(mContext, mFullScreen, ")", mContext.getResources().getColor(res.ColorRes.controlText), Color.TRANSPARENT, -1);
		mFullScreen.setAllCaps(false);

		mSeekBar = (SeekBar) findViewById(res.IdRes.seekBar);

		mVideoTimeProgress = (TextView) findViewById(res.IdRes.timeProgress);

		mTotalTime = (TextView) findViewById(res.IdRes.totalTime);

		// Hide the player and the controls until playback starts
		mVideoPlayer.setVisibility(View.GONE);
		mControllerPanel.setVisibility(View.INVISIBLE);
		mClose.setVisibility(View.INVISIBLE);
		
		bindListeners();
		getVideoPlayer().addListener(tapup);
	}

	private void bindListeners() {
		// Set initial state of video's controllable components
		mIsTap = false;
		// Inline views start with mIsfullScreen set to true.
		if (mIsInline) {
			mIsfullScreen = true;
		} else {
			mIsfullScreen = false;
		}

		mClose.setOnClickListener(this);

		mPlayPause.setOnClickListener(this);

		mSeekBar.setProgress(0);
		mSeekBar.setOnSeekBarChangeListener(this);

		getVideoPlayer().setOnCompletionListener(this);
		getVideoPlayer().setOnErrorListener(this);
		getVideoPlayer().setOnInfoListener(this);

		_mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {

		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			getProgreesbar().setVisibility(View.VISIBLE);

			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			getProgreesbar().setVisibility(View.GONE);
			break;
		default:
			break;
		}

		// Returning true for every info code marks it handled; only buffering start and end change
		// the spinner.
		return true;
	}

	/**
	 * When a position is saved but the player still reports 0, the saved value is shown so the bar
	 * does not jump back before the seek takes effect.
	 */
	private void updateProgress() {
		 if (CURRENT_POSITION != -1 && getVideoPlayer().getCurrentPosition() == 0) {
			 // A reported duration of -1 falls back to mTotalDuration; for example, with
			 // mTotalDuration 90000 the bar max is 90000 and the total label reads 01:30.
			 mSeekBar.setMax(getVideoPlayer().getDuration() == -1 ? mTotalDuration : getVideoPlayer().getDuration());
				mSeekBar.setProgress(CURRENT_POSITION);
				mVideoTimeProgress.setText(""+formatTime(CURRENT_POSITION));
		} else {
				mSeekBar.setMax(getVideoPlayer().getDuration() == -1 ? mTotalDuration : getVideoPlayer().getDuration());
				mSeekBar.setProgress(getVideoPlayer().getCurrentPosition());
				mVideoTimeProgress.setText("" + formatTime(getVideoPlayer().getCurrentPosition()));
		}
		
		
		mTotalTime.setText("" + formatTime(getVideoPlayer().getDuration() == -1 ? mTotalDuration : getVideoPlayer().getDuration()));

		// Once 5000 ms have passed since the last action, the controls hide and mIsTap resets so
		// the next tap shows them again.
		if (mLastActionTime > 0) {
			if (SystemClock.elapsedRealtime() - mLastActionTime > mDefaultTimeOut) {
				mControllerPanel.setVisibility(View.INVISIBLE);
				mClose.setVisibility(View.INVISIBLE);
				mIsTap = false;
			}
		}

		// Each call builds a new runnable and keeps the latest in the field; the loop stops as
		// soon as the player is not playing, and togglePlayPause reposts it on resume.
		runnable = new Runnable() {
			@Override
			public void run() {
				if (getVideoPlayer().isPlaying()) {
					updateProgress();
				}
			}
		};

		handler.postDelayed(runnable, REFRESH_DURATION);

	}
	
	public RelativeLayout getContainer() {
		return mContainer;
	}

	public ProgressBar getProgreesbar() {
		return mProgessBar;
	}

	public TextView getTextView() {
		mTvMessage.setTextColor(Color.WHITE);
		return mTvMessage;
	}
	
	public int getVideoHeight() {
		return videoHeight;
	}

	public VideoPlayer getVideoPlayer() {
		return mVideoPlayer;
	}

	public int getVideoWidth() {
		return videoWidth;
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == res.IdRes.closeButton) {
			((MTVideoPlayer) mContext).finish();
		} else if (id  == res.IdRes.fullScreenButton) {

			mLastActionTime = SystemClock.elapsedRealtime();

			// In inline mode both branches hand the current position and playing state to the
			// callback and return; otherwise the text and flag flip and onFullScreenChanged
			// receives true in either direction.
			if(!mIsfullScreen) {
				if (mIsInline) {
					_callback.openFullScreen(getVideoPlayer().getCurrentPosition(), getVideoPlayer().isPlaying());
					return;
				} else {
					if (_callback == null) {
						return;
					}
					
					mFullScreen.setText("(");
					mIsfullScreen = true;
				}
				
			} else {
				 
				if (mIsInline) {
					_callback.openFullScreen(getVideoPlayer().getCurrentPosition(), getVideoPlayer().isPlaying());
					return;
				} else {
					if (_callback == null) {
						return;
					}
					
					mFullScreen.setText(")");
					mIsfullScreen = false;
				}
				
			}
			_callback.onFullScreenChanged(true);
		} else if (id == res.IdRes.playPause) {
			mLastActionTime = SystemClock.elapsedRealtime();
			togglePlayPause(true);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.media.MediaPlayer.OnCompletionListener#onCompletion(android.media.MediaPlayer)
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Rewinds and pauses at the end and clears the saved position so the next play does not
		// seek back to the old spot.
		if (getVideoPlayer() != null) {
			getVideoPlayer().seekTo(0);
			getVideoPlayer().pause();
			CURRENT_POSITION = -1;
		}
		mPlayPause.setText("L");

		mSeekBar.setProgress(0);
		mVideoTimeProgress.setText("" + formatTime(0));
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/*
	 * (non-Javadoc)
	 * @see android.media.MediaPlayer.OnErrorListener#onError(android.media.MediaPlayer, int, int)
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		mContainer.setBackgroundColor(Color.TRANSPARENT);

		getVideoPlayer().stopPlayback();

		if (mIsOnline) {
			getProgreesbar().setVisibility(View.GONE);

			getTextView().setVisibility(View.VISIBLE);
			getTextView().setText(getResources().getString(res.StringRes.videoError));
		} else {
			Toast.makeText(getContext(), getResources().getString(res.StringRes.videoError), Toast.LENGTH_LONG).show();
		}

		return true;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.widget.SeekBar.OnSeekBarChangeListener#onProgressChanged(android.widget.SeekBar, int, boolean)
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		// Only user drags seek; the position is also saved so a later resume in togglePlayPause
		// seeks there.
		if (fromUser) {
			CURRENT_POSITION = progress;
			
			getVideoPlayer().seekTo(progress);
			mSeekBar.setProgress(progress);
			// The label is read back from the player after seeking, rather than taken from the
			// bar's progress.
			mVideoTimeProgress.setText("" + formatTime(getVideoPlayer().getCurrentPosition()));
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.SeekBar.OnSeekBarChangeListener#onStartTrackingTouch(android.widget.SeekBar)
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.SeekBar.OnSeekBarChangeListener#onStopTrackingTouch(android.widget.SeekBar)
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Finishing a drag restarts the idle timer so the controls stay up for another 5 seconds.
		mLastActionTime = SystemClock.elapsedRealtime();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every event is consumed and only the scale detector sees it; taps reach toggleControls
		// through the TapListener registered on the player.
		_mScaleDetector.onTouchEvent(event);
		return true;
	}
	
	public void setCallback(PlaybackCallback companionListener) {
		_callback = companionListener;
	}

	public void setFullScreenIcon(boolean isFullScreen) {
		if(isFullScreen){
			mFullScreen.setText("(");
			mIsfullScreen = true;
		} else {
			mFullScreen.setText(")");
			mIsfullScreen = false;
		}
	}

	/**
	 * Each time the host resizes this view, the button text is refreshed from mIsfullScreen.
	 */
	@Override
	public void setLayoutParams(android.view.ViewGroup.LayoutParams params) {

		if(mIsfullScreen) {
			mFullScreen.setText("(");
		} else {
			mFullScreen.setText(")");
		}

		super.setLayoutParams(params);
	}

	/**
	 * Hours appear only when non-zero; for example, 3725000 ms gives 1 h, 2 min, 5 s and
	 * "01:02:05", while 65000 ms gives "01:05".
	 */
	public String formatTime(long millis) {
		StringBuffer buf = new StringBuffer();

		int hours = (int) (millis / (60 * 60 * 1000));
		int minutes = (int) ((millis % (60 * 60 * 1000)) / (60 * 1000));
		int seconds = (int) ((millis % (60 * 1000)) / 1000);

		if (hours > 0) {
			buf.append(String.format("%02d", hours));
			buf.append(":");
		}

		buf.append(String.format("%02d", minutes));
		buf.append(":").append(String.format("%02d", seconds));

		return buf.toString();
	}

	public boolean isFullScreen() {
		return mIsfullScreen;
	}

	public void togglePlayPause(boolean isTap) {
		// Pausing saves the position; resuming starts the player, seeks to any saved position and
		// restarts the progress loop.
		if (getVideoPlayer().isPlaying()) {
			getVideoPlayer().pause();
			CURRENT_POSITION = getVideoPlayer().getCurrentPosition();
			mPlayPause.setText("L");
		} else {

			getVideoPlayer().start();
			if (CURRENT_POSITION != -1) {
				getVideoPlayer().seekTo(CURRENT_POSITION);
			}

			handler.postDelayed(runnable, REFRESH_DURATION);

			mPlayPause.setText("k");
		}
		getVideoPlayer().setBackgroundColor(Color.TRANSPARENT);
		getVideoPlayer().setAlpha(1);
		// When isTap is false the player is dimmed with a dark gray background at half opacity;
		// when it is true it stays transparent and opaque.
		if (!isTap) {
			getVideoPlayer().setBackgroundColor(Color.DKGRAY);
			getVideoPlayer().setAlpha((float) 0.5);
		}
	}

	/**
	 * Online sources go to mVideoUrl for the thread to copy, and local ones go straight to
	 * mVideoPath; the black background and spinner remain until the handler's delayed runnable
	 * clears them.
	 */
	public void startPlayback(String videoUrl, Boolean mIsOnline, Boolean isInline, int currentPosition,
			Boolean _isPlaying, Boolean _isDownloaded) {
		this.mIsOnline = mIsOnline;
		mIsInline = isInline;
		this.mIsPlaying = _isPlaying;
		CURRENT_POSITION = currentPosition;
		getVideoPlayer().setBackgroundColor(Color.BLACK);
		getProgreesbar().setVisibility(View.VISIBLE);
		if (this.mIsOnline) {
			mVideoUrl = videoUrl;
		} else {
			mVideoPath = videoUrl;
		}

		thread.start();
	}
}
