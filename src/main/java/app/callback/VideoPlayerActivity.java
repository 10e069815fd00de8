/*
 * Plays one video in a landscape, full-window player view, with the source chosen from
 * launch-intent extras: a remote URI, a local file, or an offline package that is decrypted before
 * play. Playback state is kept in fields: position, window, speed, subtitle path, note list and
 * revision flag. finishWithResult returns that state to the caller in a result intent, and back,
 * pause and stop also write the resume point to the product database. onCreate must run first
 * because it reads the extras and sets up the player view; onPause and onStop release the player
 * and set a flag so that onResume rebuilds playback through startPlayback. Callbacks registered
 * with the player view through setListener finish the screen, add or remove a revision, save
 * notes, or switch the player container between a small size and the full display with an
 * animation.
 */
package app.callback;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ui.PlayerControlView;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import callback.ActionListener;

import com.quanenia.intentservices.MTDataSyncService;

import com.google.android.exoplayer2.util.Util;

import data.AppRepository;

import java.io.File;
import java.util.ArrayList;

import overlay.HelpOverlayListener;

import app.model.RevisionContent;

import lorritra.RoboApplication;
import lorritra.videoview.RoboExoPlayerView;

import res.ColorRes;
import res.AppDrawables;
import res.IdRes;
import res.BoolRes;
import res.DimenRes;
import res.LayoutRes;
import res.StringRes;
import res.StyleRes;

import app.ui.AppUtils;
import app.ui.PrefsUtils;

import videosetup.VideoSetup;

import app.notes.Note;

public class VideoPlayerActivity extends AppCompatActivity
        implements ExamEventListener, PlayerControlView.VisibilityListener, HelpOverlayListener, View.OnClickListener {

    /**
     * Playback source from the "path" extra, either a URI with a scheme or a plain file path; for
     * offline content decryptOfflineVideo builds its own path instead. It is returned to the
     * caller as "url".
     */
    String videoPath = "";
    /**
     * Chooses the branch in both onCreate and startPlayback: true plays videoPath directly, false
     * goes through the offline package check and decryption.
     */
    private boolean mIsonline;
    /**
     * Passed to prepareMedia as the start flag on the first launch and in playVideo; startPlayback
     * passes its isResumeVideo argument instead.
     */
    private boolean mIsAutoPlay;
    /**
     * Offline video path relative to the content folder; it is set only when the "videoOffOrgPath"
     * extra is present and is used both for decryption and for finding a sibling .jpg thumbnail.
     */
    private String mOfflineOriginalPath;
    /**
     * Gates onBackPressed; the close button sets it to true first, so closing always leaves even
     * when the launch extras disabled back.
     */
    private boolean mIsBackEnabled;
    private String mTitle;
    private RoboExoPlayerView videoLayout;
    /**
     * Static, so every instance shares it; onCreate reassigns it from the library singleton before
     * any data source factory is built.
     */
    private static DefaultBandwidthMeter BANDWIDTH_METER;
    private String userAgent;
    /**
     * A non-zero value from the "endtime" extra switches the player view into setVideoSolutionMod.
     */
    long endTime;
    /**
     * Current notes for this video. They are pushed to the view, replaced after each successful
     * note save, and returned as "vnotedata". The field stays null when the launch intent has
     * none.
     */
    ArrayList<Note> vnotes;
    /**
     * Set by onPause and onStop and cleared by startPlayback, so onResume rebuilds the player only
     * after it was released, not on the first resume after onCreate.
     */
    private boolean mIsVideoPlayed;
    FrameLayout playerContainer;
    TextView closeButton;

    private String mAuthToken = "";
    private boolean mIsEncrypted;
    /**
     * True means the container is at full display size and the next animateResize shrinks it.
     * onPlayingChanged flips this flag before each animated resize.
     */
    boolean fullscreen = true;
    /**
     * From the "isvideoresize" extra; when true, play/pause events resize the player instead of
     * ending the screen, and the close button follows the controller's visibility.
     */
    boolean videoResize = false;
    boolean vnoteVisible = true;
    /**
     * Key for every database write in this class. When it is empty, onBackPressed finishes without
     * a result, and onPause and onStop skip saving the resume point.
     */
    private String mProductContentCode;
    /**
     * Wraps the HTTP factory in DefaultDataSourceFactory so that file and other local URIs also
     * resolve. The meter is always given to the outer factory, but HTTP transfers report to it
     * only when useBandwidthMeter is true.
     */
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        return new DefaultDataSourceFactory(this,
                BANDWIDTH_METER, buildHttpDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null));
    }

    /**
     * Builds the result bundle the caller receives. The resume window, speed and subtitle URL are
     * read from the view before releasePlayer runs, and setResult must come before finish for the
     * caller to get RESULT_OK with these extras.
     */
    private void finishWithResult(boolean isResumeVideo, long currentStatus, long totalDuration, long resumePosition) {
        Bundle args = new Bundle();
        args.putBoolean("isResumeVideo", isResumeVideo);
        args.putInt("resumeWindow", videoLayout.getResumeWindow());
        args.putLong("resumePosition", resumePosition);
        args.putString("url", videoPath);
        args.putParcelableArrayList("vnotedata", vnotes);
        args.putBoolean("isRevisionAdded", revisionAdded);
        args.putLong("currentStatus", currentStatus);
        args.putLong("totalDuration", totalDuration);
        args.putString("videospeed", videoLayout.getSelectedVideoSpeed());
        args.putString("subtitlepath", videoLayout.getSubTitleUrl());
        args.putString("productContentCode", mProductContentCode);
        args.putBoolean("isOnline", mIsonline);
        videoLayout.releasePlayer();
        Intent resultIntent = new Intent();
        resultIntent.putExtras(args);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * With a null meter the HTTP factory has no transfer listener, so downloads do not feed
     * bandwidth estimates.
     */
    public HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultHttpDataSource.Factory().setUserAgent(userAgent).setTransferListener(bandwidthMeter);
    }

    /**
     * Rebuilds playback after onPause or onStop released the player; onResume calls it with
     * isResumeVideo false, which is then passed to prepareMedia as the start flag. Listeners and
     * note data are set again because the player was released.
     */
    public void startPlayback(String videoPath, boolean isResumeVideo, long resumePosition, int resumeWindow, ArrayList<Note> vNoteData) {
        mIsVideoPlayed = false;
        Uri[] urlsList;
        int encrypted = 0;
        this.resumeWindow = resumeWindow;
        this.resumePosition = resumePosition;
        // Restores the saved window and position but keeps the speed the view already had
        // selected.
        videoLayout.restoreState(resumeWindow, resumePosition, videoLayout.getSelectedVideoSpeed());
        videoLayout.setControllerVisibilityListener(this);
        videoLayout.setActivity(this);
        videoLayout.setListener(this);
        // Without resize mode the view always uses fullscreen mode; in resize mode this restart
        // leaves it out of fullscreen mode whatever size the container currently has.
        if (!videoResize) {
            videoLayout.setFullscreenMode(true);
        } else {
            videoLayout.setFullscreenMode(false);
        }
        videoLayout.setResizeMode(3);
        videoLayout.requestFocus();
        vnotes = vNoteData;
        videoLayout.setVNoteData(vNoteData, mProductContentCode, AppUtils.getUserCode(this));
        if (!mIsonline) {
            try {
                String dirPath = PrefsUtils.getString2("pref_key_sdcard_location", "", this) + File.separator + AppUtils.getContentFolderName(this) + File.separator + AppUtils.getPackageFolderName(this);
                // Offline content is played only when its .rp file is present
                File rpFile = new File(dirPath + File.separator + AppUtils.getPackageFolderName(this) + ".rp");
                if (rpFile.exists()) {
                    decryptOfflineVideo();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // An online restart streams the URI as is; unlike onCreate, it does not check for a
            // scheme or an existing local file.
            urlsList = new Uri[]{Uri.parse(videoPath)};
            DataSource.Factory dataSourceFactory = buildDataSourceFactory(true);
            // In test mode the encrypted flag passed to prepareMedia becomes 1; otherwise it stays
            // 0.
            if (((RoboApplication) getApplication()).isTestMode())
                encrypted = 1;
            videoLayout.prepareMedia(urlsList, mAuthToken, mIsEncrypted, encrypted, dataSourceFactory, BANDWIDTH_METER, isResumeVideo);
        }
    }

    /**
     * Always false, so onCreate passes 0 as the encrypted flag. Only test mode sets it to 1, in
     * startPlayback and playVideo.
     */
    public boolean useEncryptedSource() {
        return false;
    }

    /**
     * In resize mode this callback animates the size change instead of ending the screen. Example:
     * with fullscreen false the flag becomes true, and animateResize then shrinks the container to
     * the small player size. Outside resize mode, a call with isResumeVideo false ends the screen
     * and returns the play state and position.
     */
    @Override
    public void onPlayingChanged(boolean isResumeVideo) {
        if (videoResize) {
            if (fullscreen) {
                fullscreen = false;
            } else {
                fullscreen = true;
            }
            animateResize(true);
        } else {
            if (!isResumeVideo) {
                boolean isPlay = false;
                long currentStatus = 0;
                long totalDuration = 0;
                // Without a player, the result carries not playing and zero status and duration,
                // while the resume position still comes from the view.
                if (videoLayout != null && videoLayout.getPlayer() != null) {
                    isPlay = videoLayout.getPlayer().getPlayWhenReady();
                    currentStatus = videoLayout.getPlayer().getCurrentPosition();
                    totalDuration = videoLayout.getPlayer().getDuration();
                }
                resumePosition = videoLayout.getResumePosition();
                videoLayout.releasePlayer();
                finishWithResult(isPlay, currentStatus, totalDuration, resumePosition);
            }
        }
    }

    @Override
    public void onRepeatChanged(boolean isResumeVideo) {

    }

    /**
     * Treated as the end of the video: the stored resume point is reset to the start.
     * resumePosition is set to -1 so the onPause and onStop that follow finish write 0 and 0
     * instead of reading the player's position.
     */
    @Override
    public void onPositionChanged(long currentStatus, long totalDuration) {
        resumeWindow = 0;
        resumePosition = -1;
        String dbName = AppUtils.getProductDbName(VideoPlayerActivity.this);
        AppRepository.getInstance(VideoPlayerActivity.this).openDatabase(dbName, false).updateVideoResumePosition(mProductContentCode, 0, 0);
        finishWithResult(false, currentStatus, totalDuration, 0);
    }

    /**
     * Acts only on a completed note. The note is saved first; the in-memory list is replaced and
     * an upload is started only when the save succeeds, and the upload also requires a network
     * connection at that moment.
     */
    @Override
    public void onItemsLoaded(ArrayList<Note> noteList, Note note, boolean completed, String url, String itemId) {
        if (completed) {
            String dbName = AppUtils.getProductDbName(VideoPlayerActivity.this);

            if (AppRepository.getInstance(VideoPlayerActivity.this).openDatabase(dbName, false).saveNote(note, AppUtils.getUserCode(VideoPlayerActivity.this), itemId)) {
                vnotes = noteList;
                if (AppUtils.isNetworkConnected(VideoPlayerActivity.this)) {
                    MTDataSyncService.startVNoteUpload(VideoPlayerActivity.this, AppUtils.getUserCode(VideoPlayerActivity.this), AppUtils.getUserCode(VideoPlayerActivity.this), url);
                }
            }
        }
    }

    /**
     * Handles the revision button. When a revision already exists, the user confirms its removal.
     * When none exists, the title dialog opens so the user can add one.
     */
    @Override
    public void onFailed(boolean isRevisionAdded, String title) {
        if (isRevisionAdded) {
            AppUtils.showYesNoDialog(videoLayout, this, getString(StringRes.remove_revision_title),
                    getString(StringRes.remove_revision_message), new ActionListener() {
                        @Override
                        public void onCancel(Object obj) {
                            // Cancelling brings the player controls back, since they stay hidden
                            // while the dialog is open.
                            if (videoLayout != null) {
                                videoLayout.onControllerShown();
                                videoLayout.showControls();
                            }
                        }

                        @Override
                        public void onConfirm(Object obj) {
                            String dbName = AppUtils.getProductDbName(VideoPlayerActivity.this);
                            // On confirm, the item row for this content and user is updated, and
                            // the flag is cleared both here and in the view so the next press
                            // offers adding again.
                            AppRepository.getInstance(VideoPlayerActivity.this).openDatabase(dbName, false).updateItem(mProductContentCode, AppUtils.getUserCode(VideoPlayerActivity.this));
                            revisionAdded = false;
                            videoLayout.setRevisionAdded(false, title);
                        }
                    });
        } else {
            showEditDialog(title);
        }
    }

    @Override
    public void onFinished() {
        if (videoLayout != null) {
            videoLayout.releasePlayer();
            finish();
        }
    }

    @Override
    public void showError(String errorMessage) {
        videoLayout.showError(errorMessage);
    }

    /**
     * Does nothing while back is disabled. Otherwise the current player position becomes both the
     * stored resume point and the returned status, and the database is updated before
     * finishWithResult releases the player.
     */
    @Override
    public void onBackPressed() {
        if (mIsBackEnabled) {
            if (!TextUtils.isEmpty(mProductContentCode)) {
                long currentStatus = 0;
                long totalDuration = 0;
                if (videoLayout != null && videoLayout.getPlayer() != null) {
                    // Read before any release; once the player is gone, the values already held in
                    // the fields are saved instead.
                    resumeWindow = videoLayout.getPlayer().getCurrentWindowIndex();
                    resumePosition = videoLayout.getPlayer().getCurrentPosition();
                    currentStatus = videoLayout.getPlayer().getCurrentPosition();
                    totalDuration = videoLayout.getPlayer().getDuration();
                }
                String dbName = AppUtils.getProductDbName(VideoPlayerActivity.this);
                AppRepository.getInstance(VideoPlayerActivity.this).openDatabase(dbName, false).updateVideoResumePosition(mProductContentCode, resumePosition, resumeWindow);
                finishWithResult(false, currentStatus, totalDuration, resumePosition);
            } else {
                finish();
            }
        }
    }

    /**
     * Only the close button is registered with this listener; it forces back to be enabled so the
     * screen always closes.
     */
    @Override
    public void onClick(View view) {
        if (view == closeButton) {
            mIsBackEnabled = true;
            onBackPressed();
        }
    }

    /**
     * On phones and phablets, turning to portrait ends the screen and returns the play state and
     * resume position, with zero status and duration. Other devices ignore orientation changes
     * here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (AppUtils.isMobileUserAgent(this) || AppUtils.isPhablet(this)) {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (videoLayout != null && videoLayout.getPlayer() != null) {
                    resumePosition = videoLayout.getResumePosition();
                    boolean isPlay = videoLayout.getPlayer().getPlayWhenReady();
                    videoLayout.releasePlayer();
                    finishWithResult(isPlay, 0, 0, resumePosition);
                }
            }
        }
    }

    /**
     * Setup order matters: the layout must be set before the views are looked up, and VideoSetup
     * must be initialised with the encryption URL before any media is prepared. The launch extras
     * must be present, because their bundle is read without a null check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userAgent = Util.getUserAgent(this, "ExoPlayerDemo");
        BANDWIDTH_METER = DefaultBandwidthMeter.getSingletonInstance(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutRes.activity_video_player);
        playerContainer = findViewById(IdRes.player_container);
        closeButton = findViewById(IdRes.close_button);
        closeButton.setOnClickListener(this);
        AppUtils.setupTextView(this, closeButton, "x", getResources().getColor(ColorRes.close_icon_color), 0, -1);
        final Window w = getWindow();
        // Blocks screenshots and screen recording unless the debug resource flag is set.
        if (!getResources().getBoolean(BoolRes.is_debug))
            w.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        VideoSetup.init(this);
        String videoURL = PrefsUtils.getString2("pref_video_enc_url",
                getString(StringRes.default_video_enc_url), this);

        VideoSetup network = VideoSetup.getInstance(this, "", "", "", "");
        network.setEncryptionUrl(videoURL);
        w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Bundle extras = getIntent().getExtras();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        videoPath = extras.getString("path");
        mIsonline = extras.getBoolean("isOnline");
        mIsAutoPlay = extras.getBoolean("shouldAutoStart");
        mIsBackEnabled = extras.getBoolean("backEnabled");
        resumeWindow = extras.getInt("resumeWindow");
        resumePosition = extras.getLong("resumePosition");
        String videospeed = extras.getString("videospeed");
        mProductContentCode = extras.getString("productContentCode");
        mAuthToken = extras.getString("authtoken");
        mIsEncrypted = extras.getBoolean("isEncrypted");
        endTime = extras.getLong("endtime");
        String subTitlePath;

        fullscreen = extras.getBoolean("isfullscreen");
        videoResize = extras.getBoolean("isvideoresize");
        vnoteVisible = extras.getBoolean("isvnotevisible");


        // A missing or empty subtitle extra leaves the view's subtitle URL unchanged.
        if (extras.containsKey("subtitlepath"))
            subTitlePath = extras.getString("subtitlepath");
        else subTitlePath = "";
        videoLayout = (RoboExoPlayerView) findViewById(IdRes.video_view);
        videoLayout.setControllerVisibilityListener(this);
        if (subTitlePath != null && !subTitlePath.isEmpty()) {
            videoLayout.setSubTitleUrl(subTitlePath);
        }
        videoLayout.restoreState(resumeWindow, resumePosition, videospeed);
        // The layout depends on the extras and device. Without resize mode, or in resize mode on a
        // phone or phablet, the container is set at once to full display size. In resize mode on a
        // tablet, the XML size is kept and the view is not put into fullscreen mode.
        if (!videoResize) {
            fullscreen = false;
            animateResize(false);
            videoLayout.setFullscreenMode(true);
        } else {
            closeButton.setVisibility(View.VISIBLE);
            if (AppUtils.isMobileUserAgent(this) || AppUtils.isPhablet(this)) {
                fullscreen = false;
                animateResize(false);
                videoLayout.setFullscreenMode(true);
                videoLayout.setSeekbarAndFullscreenVisible(true, false);
            } else {
                videoLayout.setFullscreenMode(false);
            }
        }
        if (getIntent().hasExtra("isrevisionadded")) {
            revisionAdded = extras.getBoolean("isrevisionadded");
        }
        if (getIntent().hasExtra("videoOffOrgPath")) {
            mOfflineOriginalPath = extras.getString("videoOffOrgPath");
        }
        if (getIntent().hasExtra("title")) {
            mTitle = extras.getString("title");
        }
        if (getIntent().hasExtra("isrevisionvisible")) {
            videoLayout.setIsRevisionVisible(extras.getBoolean("isrevisionvisible"));
        }
        if (endTime != 0) {
            videoLayout.setVideoSolutionMod(endTime);
        }
        // Run after the optional extras are read so the view gets the restored revision flag and
        // title.
        videoLayout.setRevisionAdded(revisionAdded, mTitle);
        videoLayout.requestFocus();
        videoLayout.setActivity(this);
        videoLayout.initWatermark();
        videoLayout.setListener(this);
        videoLayout.setIsVnoteVisible(vnoteVisible);
        // Without a "vnotedata" extra the view gets an empty list, but the vnotes field stays
        // null.
        if (getIntent().hasExtra("vnotedata")) {
            vnotes = getIntent().getExtras().getParcelableArrayList("vnotedata");
            videoLayout.setVNoteData(vnotes, mProductContentCode, AppUtils.getUserCode(this));
        } else {
            videoLayout.setVNoteData(new ArrayList<>(), mProductContentCode, AppUtils.getUserCode(this));
        }
        try {
            Uri[] urlsList;
            DataSource.Factory dataSourceFactory = buildDataSourceFactory(true);
            // useEncryptedSource always returns false, so the first launch always passes 0 here.
            int encryped = 0;
            if (useEncryptedSource()) {
                encryped = 1;
            }
            if (mIsonline) {
                String schem = Uri.parse(videoPath).getScheme();
                Log.d("ALEX", "remoteschem-->" + schem);
                // A path with a scheme is streamed; one without a scheme is treated as a local
                // file and must exist, or the view shows the not-found message.
                if (!TextUtils.isEmpty(schem)) {
                    urlsList = new Uri[]{Uri.parse(videoPath)};
                    videoLayout.prepareMedia(urlsList, mAuthToken, mIsEncrypted, encryped, dataSourceFactory, BANDWIDTH_METER, mIsAutoPlay);
                } else {
                    File vdoFile = new File(videoPath);
                    if (vdoFile.exists()) {
                        urlsList = new Uri[]{Uri.parse(videoPath)};
                        videoLayout.prepareMedia(urlsList, mAuthToken, mIsEncrypted, encryped, dataSourceFactory, BANDWIDTH_METER, mIsAutoPlay);
                    } else {
                        videoLayout.showError(getResources().getString(StringRes.video_file_not_found));
                    }
                }
            } else {
                String dirPath = PrefsUtils.getString2("pref_key_sdcard_location", "", this) + File.separator + AppUtils.getContentFolderName(this) + File.separator + AppUtils.getPackageFolderName(this);
                File rpFile = new File(dirPath + File.separator + AppUtils.getPackageFolderName(this) + ".rp");
                if (rpFile.exists()) {
                    decryptOfflineVideo();
                }
            }

        } catch (Exception ex) {
            if (getResources().getBoolean(BoolRes.is_debug)) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Decrypts and starts offline playback. The package folder and the full path of the encrypted
     * file are both built from the stored SD card location and the content folder. Any exception
     * is shown in the player view, with a fixed text when it has no message.
     */
    private void decryptOfflineVideo() {
        String sdcardLocation = PrefsUtils.getString2("pref_key_sdcard_location", "", this);
        String path = sdcardLocation + File.separator + AppUtils.getContentFolderName(this) + File.separator + AppUtils.getPackageFolderName(this);
        String strFileName = sdcardLocation + File.separator + AppUtils.getContentFolderName(this) + File.separator + mOfflineOriginalPath;
        if (getResources().getBoolean(BoolRes.is_debug))
            Log.d("ALEX after Decryption", strFileName);

        try {

            VideoSetup network = VideoSetup.getInstance(this, path, AppUtils.getContentFolderName(this), AppUtils.getDecryptionKey(this), AppUtils.getDecryptionIv(this));
            network.decryptAndPlay(strFileName);
        } catch (Exception e) {
            e.printStackTrace();
            videoLayout.showError(e.getMessage() == null ? "Unknown error" : e.getMessage());
        }
    }

    /**
     * Whether this content has a revision. It is loaded from the "isrevisionadded" extra, changed
     * by onFailed and addRevision, and returned as "isRevisionAdded".
     */
    boolean revisionAdded;


    // Animates the player container from its current size to the target size
    public class ResizeAnimation extends Animation {

        /**
         * The start size is captured when the animation is constructed, so the animation must be
         * created after the view has been laid out to have a real starting width and height.
         */
        View targetView;
        int startWidth = 0, startHeight = 0;
        int targetWidth, targetHeight;

        public ResizeAnimation(View view, int targetWidth, int targetHeight) {
            this.targetView = view;
            this.targetWidth = targetWidth;
            this.targetHeight = targetHeight;
            startWidth = view.getWidth();
            startHeight = view.getHeight();
        }

        /**
         * Interpolates width and height linearly. Example: from 1920 to 640 wide at time 0.5, the
         * width is 1920 + (640 - 1920) * 0.5 = 1280. When the width reaches the target, the view
         * switches to the opposite of the fullscreen flag, and the container background, made
         * transparent during the animation, turns black again.
         */
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            int newWidth = (int) (startWidth + (targetWidth - startWidth) * interpolatedTime);
            int newHeight = (int) (startHeight + (targetHeight - startHeight) * interpolatedTime);
            targetView.getLayoutParams().width = newWidth;
            targetView.getLayoutParams().height = newHeight;
            targetView.requestLayout();
            if (targetView.getLayoutParams().width == targetWidth) {
                videoLayout.setFullscreenMode(!fullscreen);
                targetView.setBackgroundColor(Color.BLACK);
            }
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        /**
         * Returning true tells the framework that the animation changes the view's bounds, not
         * just its drawing.
         */
        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

    /**
     * Computes the target container size from the fullscreen flag: true gives the small player
     * dimensions scaled by screen density, and false gives the full display size. Example: a
     * dimension of 200 at density 2.0 gives 400 pixels. When animated, a 500 ms resize runs;
     * otherwise the size is set directly.
     */
    private void animateResize(boolean animated) {
        RelativeLayout.LayoutParams params = null;
        if (fullscreen) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            params = (RelativeLayout.LayoutParams) playerContainer.getLayoutParams();
            params.width = (int) (getResources().getDimension(DimenRes.small_player_width) * metrics.density);
            params.height = (int) (getResources().getDimension(DimenRes.small_player_height) * metrics.density);
            if (animated) {
                // A transparent background during the move; ResizeAnimation sets it back to black
                // once the target width is reached.
                playerContainer.setBackgroundColor(Color.TRANSPARENT);
                ResizeAnimation resizeAnimation = new ResizeAnimation(playerContainer, params.width, params.height);
                resizeAnimation.setDuration(500);
                resizeAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Playback pauses for the duration of the resize and resumes at the end,
                        // and the notes are pushed to the view again at the new size.
                        if (videoLayout != null && videoLayout.getPlayer() != null) {
                            videoLayout.getPlayer().setPlayWhenReady(false);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (videoLayout != null && videoLayout.getPlayer() != null) {
                            videoLayout.getPlayer().setPlayWhenReady(true);
                        }
                        // A null or empty note list is sent as a new empty list so the view never
                        // gets null.
                        if (vnotes != null && vnotes.size() > 0) {
                            videoLayout.setVNoteData(vnotes, mProductContentCode, AppUtils.getUserCode(VideoPlayerActivity.this));
                        } else {
                            videoLayout.setVNoteData(new ArrayList<>(), mProductContentCode, AppUtils.getUserCode(VideoPlayerActivity.this));
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                playerContainer.startAnimation(resizeAnimation);
            }
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            params = (RelativeLayout.LayoutParams) playerContainer.getLayoutParams();
            params.width = metrics.widthPixels;
            params.height = metrics.heightPixels;
            if (animated) {
                playerContainer.setBackgroundColor(Color.TRANSPARENT);
                ResizeAnimation resizeAnimation = new ResizeAnimation(playerContainer, params.width, params.height);
                resizeAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        if (videoLayout != null && videoLayout.getPlayer() != null) {
                            videoLayout.getPlayer().setPlayWhenReady(false);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (videoLayout != null && videoLayout.getPlayer() != null) {
                            videoLayout.getPlayer().setPlayWhenReady(true);
                        }
                        if (vnotes != null && vnotes.size() > 0) {
                            videoLayout.setVNoteData(vnotes, mProductContentCode, AppUtils.getUserCode(VideoPlayerActivity.this));
                        } else {
                            videoLayout.setVNoteData(new ArrayList<>(), mProductContentCode, AppUtils.getUserCode(VideoPlayerActivity.this));
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                resizeAnimation.setDuration(500);
                playerContainer.startAnimation(resizeAnimation);
            }

        }
        // Without animation the new size is applied directly, with no listener, so there is no
        // pause, no resume and no note refresh.
        if (!animated) {
            playerContainer.getLayoutParams().width = params.width;
            playerContainer.getLayoutParams().height = params.height;
        }
    }

    /**
     * Saves the resume point and releases the player. A resumePosition of -1, set by
     * onPositionChanged, means the video ended, so 0 and 0 are stored; otherwise the live player
     * position is taken when a player exists.
     */
    @Override
    public void onPause() {
        super.onPause();
        mIsVideoPlayed = true;

        if (resumePosition != -1L) {
            if (videoLayout != null && videoLayout.getPlayer() != null) {
                resumePosition = videoLayout.getPlayer().getCurrentPosition();
                resumeWindow = videoLayout.getPlayer().getCurrentWindowIndex();
            }
        } else {
            resumePosition = 0;
            resumeWindow = 0;
        }
        if (!TextUtils.isEmpty(mProductContentCode)) {
            String dbName = AppUtils.getProductDbName(VideoPlayerActivity.this);
            AppRepository.getInstance(VideoPlayerActivity.this).openDatabase(dbName, false).updateVideoResumePosition(mProductContentCode, resumePosition, resumeWindow);
        }

        videoLayout.releasePlayer();
    }

    /**
     * Milliseconds into the current window; -1 is the end-of-video marker that onPause and onStop
     * treat as a reset to the start.
     */
    long resumePosition;
    int resumeWindow;

    /**
     * Restarts only after a pause or stop released the player. VideoSetup is initialised again
     * before playback is rebuilt from the saved position, window and notes.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mIsVideoPlayed) {
            VideoSetup.init(this);
            Log.d("ALEX-->onResume", "mResumePosition-->" + resumePosition + "/mResumeWindow-->" + resumeWindow);
            startPlayback(videoPath, false, resumePosition, resumeWindow, vnotes);
        }
    }

    /**
     * Repeats the onPause save and release so the resume point is current even when stop follows
     * without another pause in between.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mIsVideoPlayed = true;

        if (resumePosition != -1L) {
            if (videoLayout != null && videoLayout.getPlayer() != null) {
                resumePosition = videoLayout.getPlayer().getCurrentPosition();
                resumeWindow = videoLayout.getPlayer().getCurrentWindowIndex();
            }
        } else {
            resumePosition = 0;
            resumeWindow = 0;
        }
        if (!TextUtils.isEmpty(mProductContentCode)) {
            String dbName = AppUtils.getProductDbName(VideoPlayerActivity.this);
            AppRepository.getInstance(VideoPlayerActivity.this).openDatabase(dbName, false).updateVideoResumePosition(mProductContentCode, resumePosition, resumeWindow);
        }
        videoLayout.releasePlayer();
    }

    /**
     * Plays an arbitrary source through the application's own data source factory with no auth
     * token and not encrypted. In test mode the encrypted flag passed to prepareMedia is 1.
     */
    @Override
    public void playVideo(String videoSource) {
        Uri[] urlsList = new Uri[]{Uri.parse(videoSource)};
        RoboApplication roboApplication = (RoboApplication) getApplication();
        DataSource.Factory dataSourceFactory = roboApplication.createDataSourceFactory(true, BANDWIDTH_METER);
        int encrypted = 0;
        if (roboApplication.isTestMode()) encrypted = 1;

        videoLayout.prepareMedia(urlsList, "", false, encrypted, dataSourceFactory, BANDWIDTH_METER, mIsAutoPlay);
    }

    /**
     * Shows the revision title dialog, prefilled with the given title. Save shows the progress bar
     * and hands the edited text to addRevision, which dismisses the dialog when done; cancel
     * dismisses it at once and restores the player controls.
     */
    private void showEditDialog(final String title) {
        final Dialog dialog = new Dialog(this, StyleRes.dialog_style);
        dialog.requestWindowFeature(1);
        dialog.setContentView(LayoutRes.dialog_add_revision);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        dialog.getWindow().getAttributes().windowAnimations = StyleRes.dialog_style;
        dialog.show();
        LinearLayout myLinearLayout = dialog.findViewById(IdRes.dialog_root);
        TextView dialog_txt = dialog.findViewById(IdRes.dialog_title);
        Button btn_save = dialog.findViewById(IdRes.save_button);
        Button btn_cancel = dialog.findViewById(IdRes.cancel_button);
        EditText edittext = dialog.findViewById(IdRes.revision_title_input);
        AppUtils.disableTextSelection(edittext, this);
        ProgressBar progressBar = dialog.findViewById(IdRes.progress_bar);
        if (AppUtils.isMobileUserAgent(this)) {
            progressBar.setIndeterminateDrawable(getResources().getDrawable(AppDrawables.progress_drawable, null));
            progressBar.setProgressDrawable(getResources().getDrawable(AppDrawables.progress_drawable, null));
        }
        myLinearLayout.setBackground(AppUtils.createRoundedDrawable(Color.WHITE,
                new float[]{8, 8, 8, 8, 8, 8, 8, 8}, 2, Color.WHITE));
        edittext.setBackground(AppUtils.createRoundedDrawable(Color.WHITE,
                new float[]{0, 0, 0, 0, 0, 0, 0, 0}, 1, Color.GRAY));
        AppUtils.setupTextView(this, dialog_txt, "\u017c", getResources().getColor(ColorRes.dialog_title_color), 0, getResources().getDimension(DimenRes.dialog_icon_size));
        btn_save.setBackground(AppUtils.createRoundedDrawable(getResources().getColor(ColorRes.button_color),
                new float[]{8, 8, 8, 8, 8, 8, 8, 8}, 2, getResources().getColor(ColorRes.button_color)));
        btn_cancel.setBackground(AppUtils.createRoundedDrawable(Color.TRANSPARENT,
                new float[]{8, 8, 8, 8, 8, 8, 8, 8}, 2, getResources().getColor(ColorRes.button_color)));
        edittext.setText(title);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (videoLayout != null) {
                    videoLayout.onControllerShown();
                    videoLayout.showControls();
                }
            }
        });
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                addRevision(edittext.getText().toString(), dialog);
            }
        });
    }

    /**
     * Mirrors the controller's visibility into the view's own control state. The close button
     * follows it only in resize mode; otherwise the method returns before touching it.
     */
    @Override
    public void onVisibilityChange(int visibility) {
        if (visibility == View.GONE) {
            videoLayout.hideControls();
            videoLayout.onControllerHidden();
            if (!videoResize) {
                return;
            }
            closeButton.setVisibility(View.GONE);
        } else {
            videoLayout.showControls();
            videoLayout.onControllerShown();
            if (!videoResize) {
                return;
            }
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Saves a revision with a thumbnail. The thumbnail is found or made on a background thread,
     * and the database write, toast and UI updates run on the main thread in onPostExecute.
     */
    private void addRevision(String title, final Dialog dialog) {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... voids) {
                String videoFilePath = null, thumbnilePath = null;
                Bitmap bitmap = null;
                try {
                    // Online content gets a frame grabbed from the video, but only with a network
                    // connection; without one, the thumbnail path stays null.
                    if (AppUtils.isOnlineContent(VideoPlayerActivity.this)) {
                        if (AppUtils.isNetworkConnected(VideoPlayerActivity.this))
                            bitmap = AppUtils.extractVideoFrame(videoPath);
                    } else {
                        // Offline content reuses a sibling image: every ".mp4" in the path becomes
                        // ".jpg", for example "unit1/lesson.mp4" becomes "unit1/lesson.jpg". When
                        // that file exists its path is returned; otherwise null is returned, since
                        // no bitmap was taken.
                        String offlinePath = mOfflineOriginalPath.replaceAll("\\.mp4", "\\.jpg");
                        videoFilePath = PrefsUtils.getString2("pref_key_sdcard_location", "", VideoPlayerActivity.this)

                                + File.separator + AppUtils.getContentFolderName(VideoPlayerActivity.this) + File.separator + offlinePath;
                        File fileDetails = new File(videoFilePath);
                        if (fileDetails.exists()) {
                            return videoFilePath;
                        }
                    }
                    if (bitmap != null) {
                        thumbnilePath = thumbnailFilePath(mProductContentCode);
                        AppUtils.saveBitmapPng(bitmap, thumbnilePath);
                    }

                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return thumbnilePath;
            }

            @Override
            protected void onPostExecute(String thumbnilePath) {
                super.onPostExecute(thumbnilePath);

                RevisionContent revisionContent = new RevisionContent();
                String courseStructureSubjectId = PrefsUtils.getString2("pref_key_course_structure_subject_code", "", VideoPlayerActivity.this);

                revisionContent.setProductContentCode(mProductContentCode);
                revisionContent.setRevisionName(title);
                revisionContent.setSubjectCode(courseStructureSubjectId);
                revisionContent.setThumbPath(thumbnilePath);

                String dbName = AppUtils.getProductDbName(VideoPlayerActivity.this);
                // Stores the title typed in the dialog. The view, however, is updated with mTitle,
                // the title from the launch extras.
                if (AppRepository.getInstance(VideoPlayerActivity.this).openDatabase(dbName, false).saveRevision(revisionContent, AppUtils.getUserCode(VideoPlayerActivity.this))) {
                    AppUtils.showToast(VideoPlayerActivity.this, getResources().getString(StringRes.revision_added_message), Toast.LENGTH_LONG, Gravity.CENTER);
                    revisionAdded = true;
                    videoLayout.setRevisionAdded(true, mTitle);
                } else {
                    AppUtils.showToast(VideoPlayerActivity.this, getResources().getString(StringRes.revision_add_failed_message), Toast.LENGTH_LONG, Gravity.CENTER);
                    revisionAdded = false;
                    videoLayout.setRevisionAdded(false, mTitle);
                }
                dialog.dismiss();
                if (videoLayout != null) {
                    videoLayout.onControllerShown();
                    videoLayout.showControls();
                }
            }
        }.execute();

    }

    /**
     * Returns the thumbnail PNG path for a content code. Example: code "C12" gives "<external
     * files>/PlThumbnail/C12.png". When the folder is first made, a .nomedia marker is added so
     * media scanners skip it; if creating the marker throws, null is returned and no thumbnail
     * path is used.
     */
    private String thumbnailFilePath(String mProductContentCode) {
        mProductContentCode += ".png";
        File cacheDir = new File(getExternalFilesDir(null), "PlThumbnail");
        File file = new File(cacheDir, "");
        if (!file.exists()) {
            file.mkdirs();
            try {
                File nomedia = new File(file, ".nomedia");
                nomedia.createNewFile();
            } catch (Exception e) {
                Log.i("ALEX", "Can't create \".nomedia\" file in application external cache directory");
                return null;
            }
        }
        return file + File.separator + mProductContentCode;
    }

}
