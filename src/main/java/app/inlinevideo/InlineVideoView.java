/*
 * Embeds an annotation's video in a page using a custom ExoPlayer view, and hands actual playback
 * to a full-screen activity. initViews inflates the layout and configures the player with the
 * revision, note and speed controls hidden. setData resolves the file path, then either prepares
 * the media or shows a no-internet error, and registers the player with the shared book view
 * state. When the embedded player starts playing, onPlayingChanged pauses it and launches
 * VideoPlayerActivity with the same path. Zooming resizes the view to twice the annotation bounds
 * times the zoom. Controller visibility changes are forwarded to the player.
 */
package app.inlinevideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.annotation.AnnotationView;
import app.callback.ExamEventListener;
import app.callback.VideoPlayerActivity;
import res.ColorRes;
import res.IdRes;
import app.model.AnnotationData;
import config.AppConfig;
import app.reader.BookViewState;
import res.LayoutRes;
import res.StringRes;
import app.ui.AppUtils;
import app.notes.Note;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

import java.io.File;
import java.util.ArrayList;

import lorritra.RoboApplication;
import lorritra.videoview.RoboExoPlayerView;

public class InlineVideoView extends FrameLayout implements AnnotationView, ExamEventListener, com.google.android.exoplayer2.ui.PlayerControlView.VisibilityListener {
    /**
     * This field is static and is overwritten by each new instance with the context's singleton
     * meter, so every inline video shares it.
     */
    private static DefaultBandwidthMeter BANDWIDTH_METER;
    RoboExoPlayerView player;
    FrameLayout container;
    Context context;
    private View mMainView;
    private TextView mTvPlay;
    private AnnotationData mVo;
    private float mZoom;

    public InlineVideoView(Context context) {
        super(context);
        this.context = context;
        BANDWIDTH_METER = DefaultBandwidthMeter.getSingletonInstance(context);
        initViews();
    }

    private void initViews() {
        // Inflating with this view as root attaches the layout, so mMainView is this view itself.
        mMainView = LayoutInflater.from(getContext()).inflate(LayoutRes.layoutInlineVideo, this);
        container = mMainView.findViewById(IdRes.videoContainer);
        mTvPlay = mMainView.findViewById(IdRes.tvPlay);
        AppUtils.setupTextView(context, mTvPlay, "Q", context.getResources().getColor(ColorRes.playIconColor), 0, -1);
        mMainView.setBackgroundColor(Color.BLACK);

        player = mMainView.findViewById(IdRes.playerView);
        player.setControllerVisibilityListener(this);
        player.requestFocus();
        // The context must be an Activity; any other context makes this cast throw
        // ClassCastException.
        player.setActivity((Activity) context);
        player.setFullscreenMode(false);
        player.setRevisionAdded(false, "");
        player.initWatermark();
        player.setListener(this);
        player.setIsRevisionVisible(false);
        player.setIsVnoteVisible(false);
        player.setIsSpeedContainerVisible(false);
    }

    @Override
    public void onPlayingChanged(boolean isPlaying) {

        // Only the switch to playing acts. The inline player is paused, and the video reopens in
        // the full-screen activity with auto-start from position zero, speed "1" and an empty note
        // list.
        if (isPlaying) {
            player.getPlayer().setPlayWhenReady(false);
            Intent intent = new Intent(context, VideoPlayerActivity.class);
            String filepath = AppConfig.getInstance().getContentPath() + mVo.getFileName();
            File file = new File(filepath);
            if (!file.exists()) {
                // This fallback matches the one in setData, so the activity receives the path the
                // inline player was prepared with.
                filepath = BookViewState.getInstance().getBook().getRootPath() + BookViewState.getInstance().getBook().getBookFolder() + File.separator + mVo.getFileName();
                Log.d("SAn", "filepath-->" + filepath);
            }
            intent.putExtra("path", filepath);

            intent.putExtra("shouldAutoStart", true);
            intent.putExtra("resumeWindow", 0);
            intent.putExtra("resumePosition", 0);
            intent.putExtra("backEnabled", false);
            intent.putExtra("isOnline", true);
            intent.putExtra("isrevisionvisible", false);
            intent.putExtra("authtoken", "");
            intent.putExtra("isEncrypted", false);
            intent.putExtra("productContentCode", "");
            intent.putExtra("videospeed", "1");
            intent.putParcelableArrayListExtra("vnotedata", new ArrayList<>());
            intent.putExtra("isfullscreen", true);
            intent.putExtra("isvideoresize", true);
            intent.putExtra("isvnotevisible", false);
            context.startActivity(intent);
        }
    }

    /**
     * This and the other listener callbacks below are left empty; only play-state changes are
     * handled.
     */
    @Override
    public void onPositionChanged(long currentPosition, long totalDuration) {
    }

    @Override
    public AnnotationData getData() {
        return mVo;
    }

    @Override
    public boolean isZoomable() {
        return false;
    }

    @Override
    public void onItemsLoaded(ArrayList<Note> arrayList, Note albumModel, boolean isActive, String mediaplayed, String token) {

    }

    @Override
    public void onFailed(boolean remove, String token) {

    }

    @Override
    public void onFinished() {

    }

    @Override
    public void onRepeatChanged(boolean repeat) {

    }

    @Override
    public void setData(AnnotationData data) {
        mVo = data;
        String filepath = AppConfig.getInstance().getContentPath() + mVo.getFileName();
        // true when the local file is missing and the fallback path is used
        boolean isOnline = false;
        File file = new File(filepath);
        if (!file.exists()) {
            filepath = BookViewState.getInstance().getBook().getRootPath() + BookViewState.getInstance().getBook().getBookFolder() + File.separator + mVo.getFileName();
            Log.d("SAn", "filepath-->" + filepath);
            isOnline = true;
        }
        // The error is shown only when the fallback path is in use and there is no network, so a
        // local file plays even offline.
        if (isOnline && !AppUtils.isNetworkConnected(context)) {
            player.showError(getResources().getString(StringRes.noInternetConnection));

        } else {
            Uri uri[] = new Uri[]{Uri.parse(filepath)};
            // The application must be a RoboApplication. Its data source factory and the shared
            // meter feed prepareMedia, and its test mode chooses 1 or 0 for the fourth argument.
            com.google.android.exoplayer2.upstream.DataSource.Factory dataSourceFactory = ((RoboApplication) (((Activity) context).getApplication())).createDataSourceFactory(true, BANDWIDTH_METER);
            boolean downloadManager = ((RoboApplication) (((Activity) context).getApplication())).isTestMode();
            player.prepareMedia(uri, "", false, downloadManager ? 1 : 0, dataSourceFactory, BANDWIDTH_METER, false);
        }

        // Registration happens in both branches, so the player is added to the book state even
        // when only the error was shown.
        BookViewState.getInstance().addInlinePlayerView(player);
    }

    @Override
    public void setZoomScale(float zoom, boolean forIncrement) {
        this.mZoom = zoom;

        if (mMainView != null) {

            // setData must run first, because mVo is read without a guard. Bounds of 160 by 90 at
            // zoom 1.5 give 480 by 270 pixels, truncated to int.
            float width = (2 * mVo.getBounds().getWidth()) * zoom;
            float height = (2 * mVo.getBounds().getHeight()) * zoom;
            Log.d("SAN", " Inlinevideo width-->" + width + " height-->" + height + " zoom-->" + zoom);
            // This view gets RelativeLayout params and the inner container gets FrameLayout params
            // of the same size.
            mMainView.setLayoutParams(new RelativeLayout.LayoutParams((int) width, (int) height));
            container.setLayoutParams(new FrameLayout.LayoutParams((int) width,(int) height));


        }
    }

    @Override
    public void setZoomable(boolean zoomable) {


    }

    @Override
    public void onVisibilityChange(int visibility) {
        // GONE hides the player's controls; every other visibility, including INVISIBLE, shows
        // them.
        if(visibility==View.GONE){
            player.hideControls();
            player.onControllerHidden();
        }else {
            player.showControls();
            player.onControllerShown();
        }
    }
}
