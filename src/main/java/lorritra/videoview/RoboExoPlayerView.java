/*
 * Wraps an ExoPlayer in a video view that lays its own overlay of play/pause, notes, revision,
 * fullscreen, audio and speed controls over the player. prepareMedia builds a new player from a
 * list of URIs, resumes at the saved window and position, and applies the stored speed. It
 * registers this view as the player listener, so each READY state switches the overlay between its
 * playing and paused layouts. The view places note markers along a bar and opens a note dialog,
 * and it sends notes, revision, fullscreen, repeat and solution events to an ExamEventListener. A
 * timer fades a user-name watermark in and out in alternating corners. Call setListener before any
 * user action, setActivity before prepareMedia and initWatermark, and restoreState before
 * prepareMedia so the resume point and speed take effect.
 */
package lorritra.videoview;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.PlayerView;

import com.google.android.exoplayer2.upstream.DataSource;

import com.bumptech.glide.Glide;

import com.google.android.exoplayer2.util.Util;

import res.AnimRes;
import res.ColorRes;
import res.AppDrawables;
import res.IdRes;
import res.BoolRes;
import res.DimenRes;
import res.IntegerRes;
import res.LayoutRes;
import res.StringRes;
import res.StyleRes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;

import app.ui.AppUtils;
import app.ui.NoteEditDialog;
import app.ui.PlaybackSpeed;
import app.ui.PrefsUtils;

import app.callback.ExamEventListener;

import app.notes.Note;

import com.google.android.exoplayer2.util.EventLogger;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.ResolvingDataSource;

/**
 * Acts as click listener for its own overlay views, as callback target for NoteEditDialog, and as
 * Player.Listener for every player that prepareMedia builds.
 */
public class RoboExoPlayerView extends PlayerView
        implements View.OnClickListener, NoteEditDialog.OnNoteChangeListener, Player.Listener {


    public LinearLayout playContainer;
    public LinearLayout vNotesContainer;
    public LinearLayout revisionContainer;
    public ProgressBar progressBar;
    public TextView errorText;
    /**
     * applyPlaybackSpeed swaps the background and text colour of these three buttons to mark the
     * selected speed.
     */
    public TextView speedDefaultButton;
    public TextView speedMediumButton;
    public TextView speedFastButton;
    public LinearLayout speedContainer;


    public TextView playPauseIcon;
    public TextView audioButton;
    TextView captionButton;
    public TextView optionsIcon;
    public TextView revisionIcon;
    public TextView revisionLabel;

    public TextView fullscreenButton;
    /**
     * Set through setListener and used without a null check by onNoteChanged, onPlayerStateChanged
     * and most onClick branches, so it must be set before the player or the dialogs can raise
     * events.
     */
    ExamEventListener playbackCallback;
    /**
     * Each of these three flags lets its Content_View analytics event be logged at most once per
     * view instance.
     */
    boolean viewTracked = false;
    boolean isRevisionAdded = false;
    boolean vNoteStartTracked = false;
    boolean contentViewTracked = false;
    /**
     * Read only by updatePlaybackUi, so a change shows at the next READY state, not at once.
     */
    boolean isRevisionEnabled = true;
    Context context;

    FrameLayout markerContainer;
    /**
     * Shared by the marker bar, the note search in onClick and the note dialog; onNoteChanged
     * replaces it with the list the dialog returns.
     */
    ArrayList<Note> vNotes;
    public ImageView thumbnailView;
    /**
     * The timer doubles as a stop flag: onDetachedFromWindow cancels it and sets it to null, and
     * the task's UI runnable and animation listener test for null before doing anything.
     */
    protected WatermarkTask watermarkTask;
    protected Timer watermarkTimer;
    /**
     * Added to analytics payloads only when non-empty, and passed to new notes and to the
     * listener.
     */
    String contentCode;
    String vNoteParentId;
    boolean videoSolutionMode = false;
    /**
     * Used here only as a tick source for the video solution check in setVideoSolutionMod.
     */
    Chronometer chronometer;
    private EventLogger eventLogger;
    private DefaultTrackSelector trackSelector;
    /**
     * Decides whether a fullscreen tap reports entering (true) or leaving (false) fullscreen;
     * setFullscreenMode can overwrite it from outside.
     */
    private boolean isInFullScreenMdoe = false;
    private String mSubTitleUrl;
    public TextView playLabel;
    /**
     * Starts true, so the audio icon first shows the muted state and the first tap unmutes.
     */
    private boolean mIsAudioMute = true;
    private LinearLayout mVNotesIconContainer;
    private boolean mIsAudioVisible;
    private String mTitle;
    private Handler mainHandler;
    /**
     * Filled by initWatermark; getRandomDuration and getRandomPosition read the second entry, so
     * each list needs at least two distinct values.
     */
    protected ArrayList<Integer> watermarkDurations, watermarkPositions;
    public TextView watermarkView;
    /**
     * The last duration and position picked; both start at 0 and let the next pick differ from the
     * last one.
     */
    private int mPreviousDuration, mPreviousPosition;
    /**
     * Read by buildMediaSource, so prepareMedia must assign it before it builds any source.
     */
    private DataSource.Factory mediaDataSourceFactory;
    private Activity mActivity;
    /**
     * Stored as PlaybackSpeed.toString() and turned back by parseSpeed in prepareMedia, which
     * accepts only "1", "1.25" and "1.5".
     */
    private String mSelectedSpeed = PlaybackSpeed.DEFAULT.toString();
    /**
     * Written by saveResumeState and restoreState and read by prepareMedia; a window of -1 means
     * no resume point, while the default 0 makes the first prepare seek to window 0 at position 0.
     */
    private int resumeWindow;
    private long resumePosition;
    private boolean mIsVNoteVisible = true;
    private boolean mIsSpeedContainer = true;
    Uri[] mediaUris;
    private View mVideoContainer;
    private boolean mIsSeekbarVisible = true;
    private boolean mIsFullscreenIconVisible = true;
    /**
     * Read from the new player in prepareMedia and given back to it when the audio button unmutes.
     */
    float savedVolume = 0;

    /**
     * initViews must run first because setClickListeners and setControlsEnabled use the views it
     * looks up; the five main controls stay disabled until setRevisionAdded enables them.
     */
    public RoboExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
        setClickListeners();
        setControlsEnabled(false);
    }

    /**
     * Maps the stored speed string back to its enum constant; any other text, for example "2" or
     * "1.0", gives null.
     */
    private PlaybackSpeed parseSpeed(String speed) {
        if (speed.equals("1")) {
            return PlaybackSpeed.DEFAULT;
        } else if (speed.equals("1.25")) {
            return PlaybackSpeed.MEDIUM;
        } else if (speed.equals("1.5")) {
            return PlaybackSpeed.FAST;
        } else {
            return null;   // invalid input
        }
    }

    /**
     * The cast gives callers ExoPlayer methods; when no player is set the null passes through,
     * which the many getPlayer() != null checks depend on.
     */
    @Override
    public ExoPlayer getPlayer() {
        return (ExoPlayer) super.getPlayer();
    }

    /** Shows the seek bar controller again after a dialog or a control panel closed, unless it is hidden. */
    public void onControllerShown() {
        if (mIsSeekbarVisible) {
            showController();
        }
    }

    /**
     * Hides the PlayerView controller without checking the seekbar flag, unlike onControllerShown.
     */
    public void onControllerHidden() {
        hideController();
    }

    /** Shows or hides the fullscreen toggle together with the controls. */
    private void setFullscreenVisibility(int visibility) {
        fullscreenButton.setVisibility(visibility);
    }

    /**
     * Inflates the overlay layout, adds it to this view at full size, looks up every control and
     * sets the start glyph and label of each icon.
     */
    private void initViews() {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        mVideoContainer = inflater.inflate(LayoutRes.video_player_view, null);
        RelativeLayout.LayoutParams clientViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.addView(mVideoContainer, clientViewParams);
        mVNotesIconContainer = mVideoContainer.findViewById(IdRes.vnotes_icon_container);

        fullscreenButton = mVideoContainer.findViewById(IdRes.fullscreen_button);
        // Stays hidden until showControls, showError, updatePlaybackUi or
        // setSeekbarAndFullscreenVisible shows it according to mIsFullscreenIconVisible.
        fullscreenButton.setVisibility(GONE);

        // Looked up through this view's whole hierarchy rather than only the inflated container.
        audioButton = findViewById(IdRes.audio_button);
        playPauseIcon = mVideoContainer.findViewById(IdRes.play_pause_icon);
        optionsIcon = mVideoContainer.findViewById(IdRes.options_icon);
        revisionIcon = mVideoContainer.findViewById(IdRes.revision_icon);
        AppUtils.setupTextView(context, revisionIcon, "ż", context.getResources().getColor(ColorRes.icon_color), 0, -1f);
        // The tag holds the revision state, 0 for not added and 1 for added; onClick passes it to
        // AppUtils.isTrue to report the current state.
        revisionIcon.setTag(0);
        revisionLabel = mVideoContainer.findViewById(IdRes.revision_label);
        AppUtils.setupTextView(context, fullscreenButton, ")", context.getResources().getColor(ColorRes.icon_color), 0, -1f);

        AppUtils.setupTextView(context, audioButton, "£", context.getResources().getColor(ColorRes.icon_color), 0, -1f);
        captionButton = mVideoContainer.findViewById(IdRes.caption_button);


        AppUtils.setupTextView(context, playPauseIcon, "Q", context.getResources().getColor(ColorRes.icon_color), 0, -1f);
        AppUtils.setupTextView(context, optionsIcon, "ž", context.getResources().getColor(ColorRes.icon_color), 0, -1f);
        revisionLabel.setText(getResources().getString(StringRes.add_to_revision));
        playLabel = mVideoContainer.findViewById(IdRes.play_label);
        watermarkView = mVideoContainer.findViewById(IdRes.watermark_text);
        markerContainer = mVideoContainer.findViewById(IdRes.marker_container);

        playContainer = mVideoContainer.findViewById(IdRes.play_container);
        vNotesContainer = mVideoContainer.findViewById(IdRes.vnotes_container);
        revisionContainer = mVideoContainer.findViewById(IdRes.revision_container);
        errorText = mVideoContainer.findViewById(IdRes.error_text);
        progressBar = mVideoContainer.findViewById(IdRes.progress_bar);


        chronometer = vNotesContainer.findViewById(IdRes.chronometer);
        // The no-argument Handler binds to the looper of the thread that builds the view.
        mainHandler = new Handler();

        speedContainer = mVideoContainer.findViewById(IdRes.speed_container);
        speedDefaultButton = mVideoContainer.findViewById(IdRes.speed_default_button);
        speedMediumButton = mVideoContainer.findViewById(IdRes.speed_medium_button);
        speedFastButton = mVideoContainer.findViewById(IdRes.speed_fast_button);

        thumbnailView = mVideoContainer.findViewById(IdRes.thumbnail_view);

    }

    /**
     * All eight controls report to this view's onClick, which tells them apart by identity.
     */
    private void setClickListeners() {
        playContainer.setOnClickListener(this);
        vNotesContainer.setOnClickListener(this);
        revisionContainer.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        speedDefaultButton.setOnClickListener(this);
        speedMediumButton.setOnClickListener(this);
        speedFastButton.setOnClickListener(this);
        audioButton.setOnClickListener(this);
    }

    /**
     * The three speed buttons are left out, so they stay clickable while these five are disabled.
     */
    private void setControlsEnabled(boolean enabled) {
        playContainer.setEnabled(enabled);
        vNotesContainer.setEnabled(enabled);
        revisionContainer.setEnabled(enabled);
        fullscreenButton.setEnabled(enabled);
        audioButton.setEnabled(enabled);
    }

    /**
     * Shuffles the shared list in place and takes its first entry, unless that entry equals the
     * last pick, in which case it takes the second; with distinct entries the result always
     * differs from the last one. Example: last pick 45000, shuffled list [45000, 180000, 90000,
     * 135000] returns 180000.
     */
    private int getRandomDuration() {

        Collections.shuffle(watermarkDurations);
        if (mPreviousDuration == watermarkDurations.get(0)) {
            mPreviousDuration = watermarkDurations.get(1);
        } else {
            mPreviousDuration = watermarkDurations.get(0);
        }
        return mPreviousDuration;
    }

    /**
     * Does not shuffle; it alternates between the first two entries. With positions [0, 1] and a
     * start value of 0, the first call returns 1 (top right), the next 0 (top left), and so on.
     */
    private int getRandomPosition() {
        if (mPreviousPosition == watermarkPositions.get(0)) {
            mPreviousPosition = watermarkPositions.get(1);
        } else {
            mPreviousPosition = watermarkPositions.get(0);
        }
        return mPreviousPosition;
    }

    /**
     * Builds new params on each call: values 0 to 3 pin the watermark to a corner with a 10-pixel
     * margin, 4 and 5 only align it left or right with a start or end margin, and any other value
     * leaves it with no alignment rules.
     */
    private void setWaterMarkPosition(int position) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        switch (position) {
            case 0:
                params.setMargins(10, 10, 10, 10);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;

            case 1:
                params.setMargins(10, 10, 10, 10);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;
            case 2:
                params.setMargins(10, 10, 10, 10);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;

            case 3:
                params.setMargins(10, 10, 10, 10);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
            case 4:
                params.setMarginStart(10);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case 5:
                params.setMarginEnd(10);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
        }
        watermarkView.setLayoutParams(params);
    }

    /**
     * Waits for the next global layout so the marker bar has a measured width, then rebuilds every
     * marker; each call adds one listener that removes itself on first run.
     */
    private void addVNoteMarkers() {
        ViewTreeObserver vto = markerContainer.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes each call rebuild the markers once, not on
                // every later layout pass.
                markerContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int width = RoboExoPlayerView.this.markerContainer.getWidth();

                // Old markers are cleared before rebuilding, so a null or empty note list leaves
                // the bar empty.
                markerContainer.removeAllViews();
                if (vNotes != null && vNotes.size() > 0) {
                    for (int i = 0; i < vNotes.size(); i++) {


                        TextView tagImageButton = new TextView(context);
                        tagImageButton.setTag(vNotes.get(i).getNoteId());
                        // The index is read when the marker is tapped, so the tap opens whichever
                        // note sits at that index in vNotes at that moment.
                        final int index = i;
                        tagImageButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Playback is paused and the overlay hidden before the dialog
                                // opens; the dialog's callback later restores the controls through
                                // onNoteChanged.
                                if (getPlayer() != null && getPlayer().getPlayWhenReady()) {
                                    getPlayer().setPlayWhenReady(false);
                                    showPlayIcon();
                                }
                                hideControls();
                                hideController();
                                NoteEditDialog noteDialog = new NoteEditDialog(context, StyleRes.note_dialog);

                                Note selectedNote = vNotes.get(index);
                                // Passing this view as listener sends edits back to onNoteChanged,
                                // which stores the new list and redraws the markers.
                                noteDialog.setNote(selectedNote,
                                        vNotes, RoboExoPlayerView.this);
                                noteDialog.show();
                            }
                        });
                        AppUtils.setupTextView(context, tagImageButton, "Ë", Color.parseColor("#f9f17d"), 0,
                                context.getResources().getDimension(DimenRes.marker_text_size));
                        // Important notes get a different marker colour; all other notes keep the
                        // colour set just above.
                        if (vNotes.get(i).isImportant()) {
                            tagImageButton.setTextColor(Color.parseColor("#de5c57"));
                        }

                        // Marker offset is the note's relative position times the bar width
                        Double d = vNotes.get(i).getSeekBarProgress() * width;
                        Integer pixels = d == null ? null : (int) Math.round(d);
                        FrameLayout.LayoutParams params =
                                new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params.leftMargin = pixels;
                        markerContainer.addView(tagImageButton, params);
                        // Asks for a new layout pass so the marker just added is placed at its
                        // margin.
                        markerContainer.requestLayout();
                    }
                }
            }
        });

    }

    /**
     * Acts only when the icon row exists; icons and markers go INVISIBLE and keep their space,
     * while speed and fullscreen controls go GONE. The PlayerView controller is separate, so
     * callers also call hideController.
     */
    public void hideControls() {
        if (getResources().getBoolean(BoolRes.is_debug))
            Log.d("SAN", "hideControls");
        if (mVNotesIconContainer != null) {
            mVNotesIconContainer.setVisibility(INVISIBLE);
            speedContainer.setVisibility(GONE);
            fullscreenButton.setVisibility(GONE);

            markerContainer.setVisibility(INVISIBLE);
            if (getPlayer() != null) {
                findViewById(IdRes.controls_background).
                        setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Builds and prepares a new player for the given URIs, replacing any earlier one. When
     * isLocalMedia is set, sampleText becomes a request header on every load. The int passed as
     * windowIndex goes to setExtensionRendererMode.
     */
    public void prepareMedia(final Uri[] uris, String sampleText, boolean isLocalMedia, int windowIndex
        , DataSource.Factory mediaDataSourceFactory, BandwidthMeter bandwidthMeter, final boolean shouldAutoPlay) {

        // releasePlayer saves the current window and position first, so a second prepare resumes
        // where the first player stopped.
        if (getPlayer() != null) {
            // The player of an earlier call is released before a new one is built.
            releasePlayer();
        }
        this.mediaDataSourceFactory = mediaDataSourceFactory;

        mediaUris = uris;
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(context, videoTrackSelectionFactory);
        ExoPlayer player = new ExoPlayer.Builder(context, new DefaultRenderersFactory(context).setExtensionRendererMode(windowIndex))
                .setTrackSelector(trackSelector).setLoadControl(new DefaultLoadControl())
                .setBandwidthMeter(bandwidthMeter).build();
        // The wrapped factory replaces the field, so every source built below, subtitles included,
        // sends the "Token" header with sampleText as its value.
        if (isLocalMedia) {
            // An encrypted stream carries the server token with every request, as the app's calls do.
            this.mediaDataSourceFactory = new ResolvingDataSource.Factory(mediaDataSourceFactory,
                    dataSpec -> dataSpec.withAdditionalHeaders(Collections.singletonMap("Token", sampleText)));

        }

        // With auto-play the thumbnail is hidden at once; otherwise it stays until the play
        // control is tapped.
        if (shouldAutoPlay) {
            thumbnailView.setVisibility(GONE);
        }

        // This view as listener gets the state changes that drive updatePlaybackUi and the
        // end-of-playback report.
        player.addListener(this);
        eventLogger = new EventLogger(trackSelector);

        player.addAnalyticsListener(eventLogger);
        setPlayer(player);

        // Read before any muting, so it holds the player's starting volume for the later unmute.
        savedVolume = player.getVolume();
        // Gives the new player the speed saved in mSelectedSpeed; below API 23 applyPlaybackSpeed
        // does nothing.
        applyPlaybackSpeed(parseSpeed(mSelectedSpeed), false);
        player.setPlayWhenReady(shouldAutoPlay);

        // When maybeRequestReadExternalStoragePermission returns true, the player has been created and set but gets no media source.
        if (Util.maybeRequestReadExternalStoragePermission(mActivity, mediaUris)) {
            return;
        }
        // Each URI gets its own source, with the type inferred from the URI because the override
        // extension is empty.
        MediaSource[] mediaSources = new MediaSource[uris.length];
        for (int i = 0; i < mediaUris.length; i++) {
            mediaSources[i] = buildMediaSource(mediaUris[i], "");
        }
        // A single URI is used directly; several URIs are wrapped together in a ConcatenatingMediaSource.
        MediaSource mediaSource = mediaSources.length == 1 ? mediaSources[0]
        : new ConcatenatingMediaSource(mediaSources);

        // With a resume point the player seeks first and prepare keeps that position; with
        // resumeWindow -1 it skips the seek and prepare resets to the start. Example:
        // restoreState(1, 30000, "1") makes playback start in window 1 at 30000 ms.
        boolean haveResumePosition = resumeWindow != -1;
        if (haveResumePosition) {
            getPlayer().seekTo(resumeWindow, resumePosition);
        }
        getPlayer().prepare(mediaSource, !haveResumePosition, false);

    }



    /**
     * Saves the resume point before releasing and drops the track selector and logger built by
     * prepareMedia; does nothing when no player is set.
     */
    public void releasePlayer() {
        if (getPlayer() != null) {
            saveResumeState();
            getPlayer().release();
            trackSelector = null;
            eventLogger = null;
        }
    }

    /**
     * Stores both flags for the audio tap handler and hides the button when not visible; the icon
     * is updated only while the button is visible, with one glyph for muted and another for
     * unmuted.
     */
    public void updateAudioState(boolean isVisible, boolean isMute) {
        mIsAudioMute = isMute;
        mIsAudioVisible = isVisible;
        audioButton.setVisibility(isVisible ? VISIBLE : GONE);
        if(mIsAudioVisible) {
            if (mIsAudioMute) {
                AppUtils.setupTextView(context, audioButton, "£", context.getResources().getColor(ColorRes.icon_color), 0, -1f);
            } else {
                AppUtils.setupTextView(context, audioButton, "¬", context.getResources().getColor(ColorRes.icon_color), 0, -1f);
            }
        }
    }

    /**
     * Stores the flags that showControls, showError and updatePlaybackUi consult, and applies the
     * fullscreen visibility at once.
     */
    public void setSeekbarAndFullscreenVisible(boolean isVisible, boolean isFullScreenVisible) {
        mIsSeekbarVisible = isVisible;
        mIsFullscreenIconVisible = isFullScreenVisible;
        // While the seekbar is hidden, the later showController() calls in updatePlaybackUi, onNoteChanged and
        // onClick are skipped.
        if(!mIsSeekbarVisible){
            hideController();
        }
        fullscreenButton.setVisibility(mIsFullscreenIconVisible?VISIBLE:GONE);
        setFullscreenVisibility(mIsFullscreenIconVisible?VISIBLE:GONE);
    }


    /**
     * Changes only the icon and label; the caller sets the player state.
     */
    public void showPlayIcon() {
        AppUtils.setupTextView(context, playPauseIcon, "Q", context.getResources().getColor(ColorRes.icon_color), 0, -1f);
        playLabel.setText(context.getResources().getString(StringRes.play));

    }

    public void showPauseIcon() {
        AppUtils.setupTextView(context, playPauseIcon, "k", context.getResources().getColor(ColorRes.icon_color), 0, -1f);
        playLabel.setText(context.getResources().getString(StringRes.pause));
    }

    /**
     * Stores the revision state and title, and enables the five main controls that the constructor
     * disabled. The icon tag is set to 1 or 0 so a revision tap reports the current state.
     */
    public void setRevisionAdded(boolean isAdded, String title) {
        isRevisionAdded = isAdded;
        mTitle = title;
        setControlsEnabled(true);
        Log.d("SAN", "mIsRevisionAdded-->" + isRevisionAdded);
        if (isRevisionAdded) {
            revisionLabel.setText(getResources().getString(StringRes.added_to_revision));
            AppUtils.setupTextView(context, revisionIcon, "ƌ", context.getResources().getColor(ColorRes.icon_color), 0, -1f);

            revisionIcon.setTag(1);

        } else {
            revisionLabel.setText(getResources().getString(StringRes.add_to_revision));
            AppUtils.setupTextView(context, revisionIcon, "ż", context.getResources().getColor(ColorRes.icon_color), 0, -1f);
            revisionIcon.setTag(0);

        }
    }

    /**
     * Only stores the values; they take effect at the next prepareMedia, where the speed string
     * goes through parseSpeed.
     */
    public void restoreState(int resumeWindow, long resumePosition, String speed) {
        this.resumeWindow = resumeWindow;
        this.resumePosition = resumePosition;
        mSelectedSpeed = speed;
    }

    /**
     * Stores the notes and their references and schedules a marker rebuild for the next layout
     * pass.
     */
    public void setVNoteData(ArrayList<Note> noteArrayList, String contentCode, String parentReference) {
        vNoteParentId = parentReference;
        vNotes = noteArrayList;
        this.contentCode = contentCode;
        addVNoteMarkers();
    }


    /**
     * Below API 23 nothing changes, not even the stored speed. Otherwise it stores the speed,
     * marks its button, and sets the player's speed when a player exists. Example: MEDIUM stores
     * MEDIUM.toString(), highlights the middle button and sets 1.25f.
     */
    public void applyPlaybackSpeed(PlaybackSpeed speed, boolean shouldHideControls) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mSelectedSpeed = speed.toString();
            // PlaybackParams serves only to carry the chosen float to setPlaybackSpeed below.
            PlaybackParams myPlaybackParams = new PlaybackParams();
            switch (speed) {
                case DEFAULT:
                    myPlaybackParams.setSpeed(1.0f);
                    speedDefaultButton.setBackground(getResources().getDrawable(AppDrawables.speed_selected_background));
                    speedMediumButton.setBackground(getResources().getDrawable(AppDrawables.speed_background));
                    speedFastButton.setBackground(getResources().getDrawable(AppDrawables.speed_background));

                    speedDefaultButton.setTextColor(Color.BLACK);
                    speedMediumButton.setTextColor(Color.WHITE);
                    speedFastButton.setTextColor(Color.WHITE);
                    break;

                case MEDIUM:
                    speedDefaultButton.setBackground(getResources().getDrawable(AppDrawables.speed_background));
                    speedMediumButton.setBackground(getResources().getDrawable(AppDrawables.speed_selected_background));
                    speedFastButton.setBackground(getResources().getDrawable(AppDrawables.speed_background));

                    speedDefaultButton.setTextColor(Color.WHITE);
                    speedMediumButton.setTextColor(Color.BLACK);
                    speedFastButton.setTextColor(Color.WHITE);
                    myPlaybackParams.setSpeed(1.25f);
                    break;

                case FAST:
                    speedDefaultButton.setBackground(getResources().getDrawable(AppDrawables.speed_background));
                    speedMediumButton.setBackground(getResources().getDrawable(AppDrawables.speed_background));
                    speedFastButton.setBackground(getResources().getDrawable(AppDrawables.speed_selected_background));

                    speedDefaultButton.setTextColor(Color.WHITE);
                    speedMediumButton.setTextColor(Color.WHITE);
                    speedFastButton.setTextColor(Color.BLACK);
                    myPlaybackParams.setSpeed(1.5f);
                    break;
            }
            if (getPlayer() != null) {
                getPlayer().setPlaybackSpeed(myPlaybackParams.getSpeed());
            }

            // Speed buttons pass true so the overlay closes after a choice; prepareMedia passes
            // false.
            if (shouldHideControls) {
                hideControls();
                hideController();
            }
        }
    }

    /**
     * Acts only when the icon row exists; the fullscreen button and speed row appear only when
     * their visibility flags allow.
     */
    public void showControls() {
        if (getResources().getBoolean(BoolRes.is_debug))
            Log.d("SAN", "showControls");
        if (mVNotesIconContainer != null) {
            mVNotesIconContainer.setVisibility(VISIBLE);
            if(mIsFullscreenIconVisible) {
                fullscreenButton.setVisibility(VISIBLE);
                setFullscreenVisibility(VISIBLE);
            }
            if (getPlayer() != null
                    && findViewById(IdRes.controls_background) != null) {
                findViewById(IdRes.controls_background)
                        .setBackgroundColor(Color.TRANSPARENT);
            }
            markerContainer.setBackgroundColor(Color.TRANSPARENT);
            markerContainer.setVisibility(VISIBLE);
            if (mIsSpeedContainer) {
                speedContainer.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Replaces the overlay with the message and hides the spinner, icons, speed row and markers.
     * The fullscreen button is enabled when shown, even if setControlsEnabled(false) is still in
     * effect.
     */
    public void showError(String errorMessage) {
        mVNotesIconContainer.setVisibility(GONE);
        progressBar.setVisibility(GONE);
        errorText.setText(errorMessage);
        errorText.setTextColor(Color.WHITE);
        errorText.setVisibility(VISIBLE);
        speedContainer.setVisibility(GONE);
        if(mIsFullscreenIconVisible) {
            fullscreenButton.setVisibility(VISIBLE);
            fullscreenButton.setEnabled(true);
            setFullscreenVisibility(VISIBLE);
        }else{
            fullscreenButton.setVisibility(GONE);
            setFullscreenVisibility(GONE);
        }
        markerContainer.setVisibility(INVISIBLE);
    }

    /**
     * Uses the stored user name, or the second preference key when the name is empty; if both are
     * empty the watermark keeps its current text. Then it fills the duration and position lists
     * and starts the timer.
     */
    public void initWatermark() {
        String userName = PrefsUtils.getString2("pref_key_user_name", "", context);
        if (TextUtils.isEmpty(userName)) {
            userName = PrefsUtils.getString2("pref_key_udefault_email_id", "", context);

        }

        if (!TextUtils.isEmpty(userName)) {
            watermarkView.setText(userName);
        }
        watermarkView.setTextColor(Color.parseColor("#f2f2f2"));
        getResources().getBoolean(BoolRes.is_debug);
        watermarkTask = new WatermarkTask();


        watermarkTimer = new Timer();
        // This array stores all the possible durations for watermark in milliseconds
        watermarkDurations = new ArrayList<>(4);
        watermarkDurations.add(135000);
        watermarkDurations.add(45000);
        watermarkDurations.add(180000);
        watermarkDurations.add(90000);

        // The two possible watermark positions: top left and top right corner
        watermarkPositions = new ArrayList<>(2);
        watermarkPositions.add(0);
        watermarkPositions.add(1);
        // This statement takes duration out of the possible duration for start iteration
        watermarkTimer.schedule(watermarkTask, 2000L, getRandomDuration());
    }

    /**
     * Called on each READY state with playWhenReady. True gives the playing layout (overlay and
     * controller hidden, pause icon); false gives the paused layout (overlay shown, controller if
     * the seekbar is allowed, play icon). Both hide the spinner and error text.
     */
    public void updatePlaybackUi(boolean value) {
        Log.d("SAN", "isPlayVideo-->" + value);
        progressBar.setVisibility(GONE);
        playContainer.setVisibility(VISIBLE);
        if (mIsVNoteVisible) {
            vNotesContainer.setVisibility(VISIBLE);
        }
        if (isRevisionEnabled) {
            revisionContainer.setVisibility(VISIBLE);
        }
        errorText.setVisibility(GONE);
        speedDefaultButton.setVisibility(VISIBLE);
        speedMediumButton.setVisibility(VISIBLE);
        speedFastButton.setVisibility(VISIBLE);
        if (value) {

            mVNotesIconContainer.setVisibility(GONE);
            speedContainer.setVisibility(GONE);
            hideControls();
            hideController();
            showPauseIcon();
            if(mIsFullscreenIconVisible) {
                fullscreenButton.setVisibility(VISIBLE);
                setFullscreenVisibility(VISIBLE);
            }else{
                fullscreenButton.setVisibility(GONE);
                setFullscreenVisibility(GONE);
            }
            markerContainer.setVisibility(INVISIBLE);
        } else {
            mVNotesIconContainer.setVisibility(VISIBLE);
            if (mIsSpeedContainer) {
                speedContainer.setVisibility(VISIBLE);
            }
              showControls();
            if (mIsSeekbarVisible) {
                showController();
            }
            showPlayIcon();
            if(mIsFullscreenIconVisible) {
                fullscreenButton.setVisibility(VISIBLE);
                this.setFullscreenVisibility(VISIBLE);
            }
            else{
                fullscreenButton.setVisibility(GONE);
                setFullscreenVisibility(GONE);
            }
            markerContainer.setVisibility(VISIBLE);

        }
    }


    /**
     * Method to save Resume Position and Window
     */
    public void saveResumeState() {
        if (getPlayer() != null) {
            // Window and position are read together so prepareMedia can seek back to the same
            // point in a multi-URI source.
            resumeWindow = getPlayer().getCurrentWindowIndex();
            // -9223372036854775807L marks an unset time
            resumePosition = getPlayer().isCurrentWindowSeekable() ? Math.max(0L,
                    getPlayer().getCurrentPosition()) : -9223372036854775807L;
        }
    }

    public long getResumePosition() {
        return resumePosition;
    }

    public int getResumeWindow() {
        return resumeWindow;
    }

    public String getSelectedVideoSpeed() {
        return mSelectedSpeed;
    }

    public String getSubTitleUrl() {
        return mSubTitleUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    @Override
    public void onNoteChanged(ArrayList<Note> noteList, Note selectedNote, boolean isVideoPlaying, String status) {
        if (!contentViewTracked) {
            if (!status.isEmpty()) {
                contentViewTracked = true;
                Bundle payload = new Bundle();
                payload.putString("Action_performed", "AV_video");
                payload.putString("status", status);
                payload.putString("ProductCode", AppUtils.getProductCode(context));
                if (!TextUtils.isEmpty(contentCode)) {
                    payload.putString("ProductContentCode", contentCode);
                }
                AppUtils.logFirebaseEvent(context, payload, "Content_View");
            }

        }
        vNotes = noteList;
        addVNoteMarkers();
        if(mIsSeekbarVisible) {
            showController();
        }
        showControls();
        playbackCallback.onItemsLoaded(noteList, selectedNote, isVideoPlaying, contentCode, status);
    }

    /**
     * This handler and the empty ones below take no action; only onPlayerStateChanged changes the
     * view.
     */
    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    /**
     * With playWhenReady set, the ended state reports the final position and duration to the
     * listener; the ready state updates the overlay. Other states leave the overlay unchanged.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // State 4: playback ended
        if (playWhenReady && playbackState == 4) {
            playbackCallback.onPositionChanged(getPlayer().getCurrentPosition(), getPlayer().getDuration());
        }
        // State 3: ready to play
        if (playbackState == 3) {
            updatePlaybackUi(playWhenReady);
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
    }

    @Override
    public void onTracksChanged(Tracks tracks) {
    }

    @Override
    public void onPlayerError(PlaybackException error) {

    }

    /**
     * Finds the tapped control by comparing it with each stored view.
     */
    @Override
    public void onClick(View v) {
        if (v == playContainer) {
            // The first tap logs a "viewed" Content_View event once per view instance.
            if (!viewTracked) {
                viewTracked = true;
                Bundle payload = new Bundle();
                payload.putString("Action_performed", "AV_video");
                payload.putString("status", "viewed");
                payload.putString("ProductCode", AppUtils.getProductCode(context));
                if (!TextUtils.isEmpty(contentCode)) {
                    payload.putString("ProductContentCode", contentCode);
                }
                AppUtils.logFirebaseEvent(context, payload, "Content_View");
            }

            // With a player, the tap toggles playWhenReady and switches between the paused layout
            // (controls and play icon) and the playing one (hidden controls and pause icon), then
            // reports false to onRepeatChanged. Without a player it hides the thumbnail and
            // reports true.
            if (getPlayer() != null) {
                if (getPlayer().getPlayWhenReady()) {

                    getPlayer().setPlayWhenReady(false);
                    showControls();
                    if(mIsSeekbarVisible) {
                        showController();
                    }
                    showPlayIcon();
                } else {
                    hideControls();
                    hideController();
                    getPlayer().setPlayWhenReady(true);
                    showPauseIcon();
                }
                playbackCallback.onRepeatChanged(false);
            } else if (playbackCallback != null) {
                thumbnailView.setVisibility(GONE);
                playbackCallback.onRepeatChanged(true);
            }

        } else if (v == vNotesContainer) {
            // The first tap logs a "started" Content_View event once per view instance.
            if (!vNoteStartTracked) {
                vNoteStartTracked = true;
                Bundle payload = new Bundle();
                payload.putString("Action_performed", "AV_video");
                payload.putString("status", "started");
                payload.putString("ProductCode", AppUtils.getProductCode(context));
                if (!TextUtils.isEmpty(contentCode)) {
                    payload.putString("ProductContentCode", contentCode);
                }
                AppUtils.logFirebaseEvent(context, payload, "Content_View");
            }
            if (getPlayer() != null) {
                if (getPlayer().getPlayWhenReady()) {
                    getPlayer().setPlayWhenReady(false);
                    showPlayIcon();
                }
                hideControls();
                hideController();
                // Half-width of the search window around the current position, from preferences
                // or, failing that, the integer resource.
                int previousTimeDuration = PrefsUtils.getInt2("pref_vnotes_minimum_position", context.getResources().getInteger(IntegerRes.vnotes_minimum_position), context);
                // Example: a half-width of 5000 at position 62000 gives a window of 57000 to
                // 67000; the first note in list order inside it is opened, otherwise a new note is
                // made at 62000.
                long fromPosition = getPlayer().getCurrentPosition() - previousTimeDuration;
                long toPosition = getPlayer().getCurrentPosition() + previousTimeDuration;
                int index = -1;
                if (vNotes != null && vNotes.size() > 0) {
                    for (int i = 0; i < vNotes.size(); i++) {
                        if (vNotes.get(i).getPosition() >= fromPosition
                                && vNotes.get(i).getPosition() <= toPosition) {
                            index =
                                    i;
                            break;
                        }
                    }
                }
                NoteEditDialog noteDialog = new NoteEditDialog(context, StyleRes.note_dialog);

                Note selectedNote;
                if (index == -1) {
                    selectedNote = new Note();
                    // A new note gets an id built from the parent reference, plus the current
                    // position, duration and content code.
                    selectedNote.setNoteId(AppUtils.buildTimestampedId(vNoteParentId, "VNOTES_ID"));
                    selectedNote.setPosition(getPlayer().getCurrentPosition());
                    selectedNote.setTotalDuration(getPlayer().getDuration());
                    selectedNote.setProductContentCode(contentCode);
                    selectedNote.setImportant(false);
                    // The fraction of the video played, for example 30000 of 120000 gives 0.25,
                    // which addVNoteMarkers multiplies by the bar width.
                    selectedNote.setSeekBarProgress((double) getPlayer().getCurrentPosition() / getPlayer().getDuration());
                } else {
                    selectedNote = vNotes.get(index);

                }

                // Opens the dialog with the existing or new note; saving comes back through
                // onNoteChanged.
                noteDialog.setNote(selectedNote,
                        vNotes, this);
                noteDialog.show();
            } else {
                // Without a player a toast is shown and no dialog opens.
                AppUtils.showToast(context, context.getResources().getString(StringRes.vnotes_unavailable), 0, Gravity.CENTER);
            }

        } else if (v == revisionContainer) {
            // Pauses and hides the overlay when a player exists, then reports the current revision
            // state from the icon tag, with the title, to onFailed.
            if (getPlayer() != null) {
                if (getPlayer().getPlayWhenReady()) {
                    getPlayer().setPlayWhenReady(false);
                    showPlayIcon();
                }
                hideControls();
                hideController();
            }
            playbackCallback.onFailed(AppUtils.isTrue((Integer) revisionIcon.getTag()), mTitle);
        } else if (v == fullscreenButton) {
            // Saves the resume point before asking the listener to switch, and flips the mode
            // flag; the icon changes only when setFullscreenMode is called. Without a player the
            // tap does nothing.
            if (getPlayer() != null) {
                this.saveResumeState();
                if (isInFullScreenMdoe) {
                    isInFullScreenMdoe = false;
                    playbackCallback.onPlayingChanged(false);

                } else {
                    isInFullScreenMdoe = true;
                    playbackCallback.onPlayingChanged(true);
                }

            }
        } else if (v == audioButton) {
            // The icon is redrawn through updateAudioState with the new mute state after each
            // volume change.
            if (getPlayer() != null) {
                // mIsAudioMute starts true, so the first tap passes savedVolume, the value read
                // from getVolume() in prepareMedia. Muting passes 0.0f.
                if (mIsAudioMute) {
                    getPlayer().setVolume(savedVolume);
                    mIsAudioMute = false;
                    updateAudioState(mIsAudioVisible, mIsAudioMute);
                } else {
                    getPlayer().setVolume(0.0f);
                    mIsAudioMute = true;
                    updateAudioState(mIsAudioVisible, mIsAudioMute);
                }
            }
        } else if (v == speedDefaultButton) {

            // The three speed branches share one rule: below API 23 they show a toast and stop;
            // without a player they show another toast; otherwise they apply the speed and close
            // the overlay.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                AppUtils.showToast(context, context.getResources().getString(StringRes.speed_not_supported), 0, Gravity.CENTER);
                return;
            }
            if (getPlayer() != null) {
                PlaybackSpeed playbackSpeed = PlaybackSpeed.DEFAULT;
                applyPlaybackSpeed(playbackSpeed, true);
            } else {
                AppUtils.showToast(context, context.getResources().getString(StringRes.player_not_ready), 0, Gravity.CENTER);
            }
        } else if (v == speedMediumButton) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                AppUtils.showToast(context, context.getResources().getString(StringRes.speed_not_supported), 0, Gravity.CENTER);
                return;
            }
            if (getPlayer() != null) {
                PlaybackSpeed playbackSpeed = PlaybackSpeed.MEDIUM;
                applyPlaybackSpeed(playbackSpeed, true);
            } else {
                AppUtils.showToast(context, context.getResources().getString(StringRes.player_not_ready), 0, Gravity.CENTER);
            }
        } else if (v == speedFastButton) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                AppUtils.showToast(context, context.getResources().getString(StringRes.speed_not_supported), 0, Gravity.CENTER);
                return;
            }
            if (getPlayer() != null) {
                PlaybackSpeed playbackSpeed = PlaybackSpeed.FAST;
                applyPlaybackSpeed(playbackSpeed, true);

            } else {
                AppUtils.showToast(context, context.getResources().getString(StringRes.player_not_ready), 0, Gravity.CENTER);
            }
        }

    }

    /**
     * While the spinner shows, every touch is swallowed. Otherwise the event goes to PlayerView,
     * whose return value is ignored, and ACTION_DOWN is claimed when a player exists so the rest
     * of the gesture comes here too.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (progressBar.getVisibility() == VISIBLE) return true;
        else super.onTouchEvent(event);

        if (getPlayer() != null) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                return true;
            }
        }
        return false;
    }

    /**
     * Used to reach the UI thread in WatermarkTask and for the storage permission check in
     * prepareMedia.
     */
    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Cancelling and clearing the timer stops further fades; a runnable already posted sees the
     * null and returns.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (watermarkTimer != null) {
            watermarkTimer.cancel();
            watermarkTimer = null;
        }
    }

    /**
     * Updates the mode flag used by fullscreen taps and sets the icon glyph for the new mode.
     */
    public void setFullscreenMode(boolean isInFullScreenMode) {
        this.isInFullScreenMdoe = isInFullScreenMode;
        if (isInFullScreenMode) {
            AppUtils.setupTextView(context, fullscreenButton, "(", context.getResources().getColor(ColorRes.icon_color), 0, -1f);

        } else {
            AppUtils.setupTextView(context, fullscreenButton, ")", context.getResources().getColor(ColorRes.icon_color), 0, -1f);

        }
    }

    public void setIsRevisionVisible(boolean isVisible) {
        isRevisionEnabled = isVisible;

    }

    /**
     * Unlike the revision and notes flags, this one also changes the speed row's visibility at
     * once.
     */
    public void setIsSpeedContainerVisible(boolean isVisible) {
        mIsSpeedContainer = isVisible;
        speedContainer.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void setIsVnoteVisible(boolean isVisible) {
        mIsVNoteVisible = isVisible;
    }

    public void setListener(ExamEventListener viewListener) {
        playbackCallback = viewListener;
    }

    public void setSubTitleUrl(String url) {
        mSubTitleUrl = url;
    }

    /**
     * Turns on solution mode and starts the chronometer; on each tick after the player's position
     * passes solutionStartPosition, in milliseconds, the listener's onFinished is called. Needs a
     * player by the first tick.
     */
    public void setVideoSolutionMod(final long solutionStartPosition) {
        videoSolutionMode = true;
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                if (videoSolutionMode && getPlayer().getCurrentPosition() > solutionStartPosition) {
                    playbackCallback.onFinished();
                }
            }
        });
        // The listener only hears ticks while the chronometer runs.
        chronometer.start();
    }

    /**
     * Shows the thumbnail, loading the URL with Glide or using the default drawable when the URL
     * is empty.
     */
    public void setVideoTumbnail(String url) {
        thumbnailView.setVisibility(VISIBLE);
        if (!TextUtils.isEmpty(url)) {
            Glide.with(context).load(url).into(thumbnailView);
        } else {
            thumbnailView.setImageDrawable(getResources().getDrawable(AppDrawables.default_thumbnail));
        }

    }

    /**
     * Infers the source type from the URI, or from "." plus the override extension when one is
     * given; for example "m3u8" becomes ".m3u8". Sources use mediaDataSourceFactory as set by
     * prepareMedia.
     */
    public MediaSource buildMediaSource(Uri uri, String overrideExtension) {
        int type = TextUtils.isEmpty(overrideExtension) ? Util.inferContentType(uri)
        : Util.inferContentType("." + overrideExtension);
        switch (type) {
            // HLS stream
            case 2:
                if (TextUtils.isEmpty(mSubTitleUrl)) {
                    return new HlsMediaSource.Factory(mediaDataSourceFactory)
        .createMediaSource(MediaItem.fromUri(uri));

                } else {
                    // With a subtitle URL, the HLS source is merged with a side-loaded TTML track
                    // fetched through the same data source factory.
                    MediaSource hlsMediaSource = new HlsMediaSource.Factory(mediaDataSourceFactory)
        .createMediaSource(MediaItem.fromUri(uri));
                    MediaItem.SubtitleConfiguration subtitleFormat = new MediaItem.SubtitleConfiguration.Builder(
        Uri.parse(mSubTitleUrl)).setMimeType("application/ttml+xml").build();

                    SingleSampleMediaSource subtitleSource = new SingleSampleMediaSource.Factory(
        mediaDataSourceFactory).createMediaSource(subtitleFormat, -9223372036854775807L);
                    return new MergingMediaSource(hlsMediaSource, subtitleSource);
                }
            // Other progressive media
            case 4:
                return new ProgressiveMediaSource.Factory(mediaDataSourceFactory,
        new DefaultExtractorsFactory()).createMediaSource(MediaItem.fromUri(uri));
            // Every other inferred type throws, so prepareMedia fails for a URI of such a type.
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    /**
     * Runs on the timer thread and posts the fade to the UI thread through mActivity, so
     * setActivity must be called before initWatermark.
     */
    class WatermarkTask extends TimerTask {

        @Override
        public void run() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (watermarkTimer == null) {
                        return;
                    }
                    Animation alphaAnimation = AnimationUtils.loadAnimation(mActivity,
                            AnimRes.watermark_fade);
                    alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // Each fade removes cancelled tasks from the timer's queue, including
                            // the ones replaced in onAnimationEnd.
                            watermarkTimer.purge();
                            // Moves the watermark to the other top corner before it fades in.
                            setWaterMarkPosition(getRandomPosition());
                            watermarkView.setVisibility(VISIBLE);

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Each finished fade replaces this repeating WatermarkTask with a new
                            // one whose delay and period are a newly drawn duration. purge() above
                            // only removes cancelled tasks from the queue.
                            if (watermarkTimer != null) {
                                // The replacement task uses one freshly drawn duration as both its
                                // delay and its period.
                                WatermarkTask.this.cancel();
                                long duration = getRandomDuration();
                                watermarkTimer.schedule(new WatermarkTask(), duration, duration);
                            }
                            // The watermark stays hidden between fades until the next task runs.
                            watermarkView.setVisibility(GONE);

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    watermarkView.startAnimation(alphaAnimation);


                }
            });


        }
    }


}
