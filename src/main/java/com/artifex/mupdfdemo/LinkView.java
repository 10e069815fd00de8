/*
 * Turns one annotation record into a tappable text view laid over a book page. setData styles the
 * view by the record's type: review labels, comment badges on shape annotations, link icons, or
 * highlight fills. It also installs a click handler that opens the matching action: an audio
 * dialog, an image popup, a video activity, a page jump, a web link, a glossary entry or a comment
 * toast. After any tap, the handler pauses every inline video player on the page. Audio and video
 * files are looked up under the content path first and fall back to the book's folder. setData
 * must run before any tap, because every action reads the stored record.
 */
package com.artifex.mupdfdemo;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import app.annotation.AnnotationView;

import audio.AudioPlayerManager;

import app.model.AnnotationData;
import config.AppConfig;

import glossary.GlossaryManager;

import iconfont.LinkDrawable;

import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;

import linkstyle.LinkDrawableStyle;

import links.LinkType;

import lorritra.videoview.RoboExoPlayerView;

import app.reader.BookViewState;

import res.AppDrawables;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;
import res.DimenRes;

import app.ui.AppUtils;

import app.callback.VideoPlayerActivity;

public class LinkView extends AppCompatTextView implements AnnotationView, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    private static final String TAG = LinkView.class.getSimpleName();
    /**
     * These are final fields with literal initializers, so they are compile-time constants, which
     * is what lets the click handler's switch use them as case labels.
     */
    private final String weblink = "Weblink";
    private final String image = "Image";
    private final String video = "Video";
    private final String audio = "Audio";
    private final String jumpToPage = "JumpToPage";
    private final String rectangle = "Rectangle";
    private final String circle = "Circle";
    private final String review = "Review";
    private final String pencil = "Pencil";
    private final String line = "Line";
    private final String comment = "Comment";
    private final String glossary = "Glossary";
    private Context mContext;
    /**
     * Stays null until setData runs; getData and every open method read it.
     */
    private AnnotationData mVo;

    public LinkView(Context context) {

        super(context);
        mContext = context;
        // Hands the context to GlossaryManager up front, before any glossary tap reaches
        // showGlossary.
        GlossaryManager.setContext(context);

    }


    private void openJumpPage() {
        // The link value is passed as a page name, not a page number.
        BookViewState.getInstance().gotoPageByName(mVo.getLinkValue(), true, false);
    }

    private void openVideo() {
        Intent isvideo = new Intent(mContext, VideoPlayerActivity.class);

        // Lookup order: content path plus link value, e.g. "/c/" + "a.mp4" gives "/c/a.mp4"; if
        // that file is missing, root path plus book folder plus separator, e.g. "/r/" + "b" + "/"
        // + "a.mp4" gives "/r/b/a.mp4". The fallback is used without an existence check.
        String sPath = AppConfig.getInstance().getContentPath() + mVo.getLinkValue();
        File file = new File(sPath);
        if (!file.exists()) {
            sPath = BookViewState.getInstance().getBook().getRootPath() + BookViewState.getInstance().getBook().getBookFolder() + File.separator + mVo.getLinkValue();
            Log.d("San", "filepath-->" + sPath);
        }
        // The extras start playback at window 0, position 0, full screen and locked, with
        // auto-start on, no note data and no auth token.
        isvideo.putExtra("path", sPath);
        isvideo.putExtra("shouldAutoStart", true);
        isvideo.putExtra("resumeWindow", 0);
        isvideo.putExtra("resumePosition", 0);
        isvideo.putExtra("backEnabled", false);
        isvideo.putExtra("isOnline", true);
        isvideo.putExtra("isrevisionvisible", false);
        isvideo.putExtra("authtoken", "");
        isvideo.putExtra("isEncrypted", false);
        isvideo.putExtra("productContentCode", "");
        isvideo.putExtra("videospeed", "1");
        isvideo.putParcelableArrayListExtra("vnotedata", new ArrayList<>());
        isvideo.putExtra("isfullscreen", true);
        isvideo.putExtra("isvideoresize", false);
        isvideo.putExtra("isvnotevisible", false);
        isvideo.putExtra("isLocked", true);
        mContext.startActivity(isvideo);
    }

    @Override
    public AnnotationData getData() {
        // Returns null if setData has not run yet.
        return mVo;
    }

    @Override
    public boolean isZoomable() {
        // Always reports not zoomable; setZoomable and setZoomScale below ignore their arguments.
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

    }

    @Override
    public void onPrepared(MediaPlayer mp) {

    }

    protected void openAudioFile() {
        // Resolves the file with the same two-step lookup as openVideo, then plays it through the
        // shared AudioPlayerManager inside a custom dialog.
        String sPath = AppConfig.getInstance().getContentPath() + mVo.getLinkValue();
        File file = new File(sPath);
        if (!file.exists()) {
            sPath = BookViewState.getInstance().getBook().getRootPath() + BookViewState.getInstance().getBook().getBookFolder() + File.separator + mVo.getLinkValue();
            Log.d("San", "filepath-->" + sPath);
        }
        Log.i(TAG, "audio file path = " + sPath);

        // Parsing a bare file path gives a URI with no scheme, only the path.
        Uri uri = Uri.parse(new File(sPath).toString());
        AlertDialog dialog = new AlertDialog.Builder(this.mContext).create();
        LayoutInflater layoutInflater = dialog.getLayoutInflater();
        //customizing the views inside the dialogue
        LinearLayout linearLayout = (LinearLayout) layoutInflater.inflate(LayoutRes.dialog_audio, null);
        View title = linearLayout.findViewById(IdRes.title);
        View audioTitle = linearLayout.findViewById(IdRes.audio_title);
        SeekBar seekBar = (SeekBar) linearLayout.findViewById(IdRes.seek_bar);
        TextView startTime = (TextView) linearLayout.findViewById(IdRes.start_time);
        TextView endTime = (TextView) linearLayout.findViewById(IdRes.end_time);
        // prepare runs first, and the chained setters then bind the dialog's title, seek bar and
        // time labels to the shared player.
        AudioPlayerManager.getInstance().prepare(mContext, uri).setTitleView(title).setAudioTitleView(audioTitle).setSeekBar(seekBar).setStartTimeView(startTime).setEndTimeView(endTime);

        // Releasing in the dismiss listener frees the shared player however the dialog is closed,
        // whether by back, outside tap or code.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AudioPlayerManager.getInstance().release();
            }
        });
        dialog.setView(linearLayout);
        dialog.show();
        // Registers the dialog as the app's current dialog so other code can reach it.
        AppConfig.getInstance().setCurrentDialog(dialog);
    }


    /***
     * Image Popup
     */
    protected void openImagePopup() {

        // Shows the image either decoded directly from the content path or, if the file is not
        // there, loaded by Glide from the book folder.
        AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        ImageView viewImage = new ImageView(mContext);
        // Window features have to be requested before the dialog's content is created, which
        // happens at show, so this comes first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        File file = new File(AppConfig.getInstance().getContentPath() + mVo.getLinkValue());
        Log.i(TAG, "Image file exist = " + file.exists());
        if (file.exists()) {
            // Decodes the whole file synchronously on the calling thread and stretches it with
            // FIT_XY to fill the dialog.
            viewImage.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
            viewImage.setScaleType(ImageView.ScaleType.FIT_XY);
            dialog.setView(viewImage, 0, 0, 0, 0);
        } else {
            // The fallback path fixes the view at 500 by 350 pixels, and Glide resizes to the same
            // size.
            viewImage.setLayoutParams(new ViewGroup.LayoutParams(500, 350));
            // Unlike the audio and video lookups, this path puts a separator between the root path
            // and the book folder.
            String sPath = BookViewState.getInstance().getBook().getRootPath() + File.separator + BookViewState.getInstance().getBook().getBookFolder() + File.separator + mVo.getLinkValue();
            Log.d("San", "filepath-->" + sPath);
            dialog.setView(viewImage, 0, 0, 0, 0);
            // Glide loads asynchronously, so the dialog may appear before the bitmap arrives.
            com.bumptech.glide.Glide.with(mContext).load(sPath)
        .apply(RequestOptions.overrideOf(500, 350)).into(viewImage);

        }

        dialog.show();
    }

    /**
     * With no app to handle the URI, the platform throws ActivityNotFoundException for
     * ACTION_VIEW. It is caught and logged here, so the tap then does nothing.
     */
    protected void openWebLink(String webURl) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(webURl));
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No activity to open link", e);
        }

    }

    @Override
    public void setData(AnnotationData vo) {
        // Stored first because the click listener installed below reads mVo at tap time.
        mVo = vo;
        String type = vo.getType();
        // Review labels show the record's text in white on the style color, or on red when the
        // color string is empty.
        if (vo.getType().equalsIgnoreCase(review)) {
            setText(vo.getProperties().getText());
            setTextColor(Color.WHITE);
            setPadding(5, 0, 0, 0);
            setBackgroundColor(!TextUtils.isEmpty(vo.getProperties().getStyle().getColor()) ? Color.parseColor(vo.getProperties().getStyle().getColor()) : Color.RED);

        } else if (vo.getType().equalsIgnoreCase(rectangle) || vo.getType().equalsIgnoreCase(circle) || vo.getType().equalsIgnoreCase(pencil) || vo.getType().equalsIgnoreCase(line) || vo.getType().equalsIgnoreCase(comment)) {
            if (!TextUtils.isEmpty(vo.getComment())) {
                AppUtils.setupTextView(mContext, this, "\u0160", Color.YELLOW, 0, -1f);
                setBackground(getResources().getDrawable(AppDrawables.annotation_background));
                // The cast assumes the annotation background resource inflates to a
                // GradientDrawable shape.
                GradientDrawable drawable = (GradientDrawable) getBackground();
                drawable.setColor(Color.TRANSPARENT);
                // Opacity is a 0–1 fraction scaled to alpha, e.g. 0.4 gives (int) 102.0 = 102.
                drawable.setAlpha((int) (255 * vo.getOpacity()));
                setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(DimenRes.annotation_text_size));
            }
        } else {
            // Each known LinkType maps to its own LinkDrawableStyle with the same icon string; any
            // other type gets the icon text on a black shape background, and drawable stays null
            // so that background is kept.
            LinkDrawable drawable;
            if (type.toString().equalsIgnoreCase(LinkType.AUDIO.toString())) {
                drawable = new LinkDrawable(mContext, LinkDrawableStyle.AUDIO, getResources().getString(StringRes.link_icon));
            } else if (type.equalsIgnoreCase(LinkType.VIDEO.toString())) {
                drawable = new LinkDrawable(mContext, LinkDrawableStyle.VIDEO, getResources().getString(StringRes.link_icon));
            } else if (type.equalsIgnoreCase(LinkType.WEB_ADDRESSES.toString())) {
                drawable = new LinkDrawable(mContext, LinkDrawableStyle.WEB_ADDRESS, getResources().getString(StringRes.link_icon));
            } else if (type.equalsIgnoreCase(LinkType.HTML_WRAP.toString())) {
                drawable = new LinkDrawable(mContext, LinkDrawableStyle.HTML_WRAP, getResources().getString(StringRes.link_icon));
            } else if (type.equalsIgnoreCase(LinkType.IMAGE.toString())) {
                drawable = new LinkDrawable(mContext, LinkDrawableStyle.IMAGE, getResources().getString(StringRes.link_icon));
            } else if (type.equalsIgnoreCase(LinkType.JUMP_TO_BOOK.toString())) {
                drawable = new LinkDrawable(mContext, LinkDrawableStyle.JUMP_TO_BOOK, getResources().getString(StringRes.link_icon));
            } else if (type.equalsIgnoreCase(LinkType.GLOSSARY.toString())) {
                drawable = new LinkDrawable(mContext, LinkDrawableStyle.GLOSSARY, getResources().getString(StringRes.link_icon));
            } else {
                AppUtils.setupTextView(mContext, this, "\u0160", Color.WHITE, 0, -1f);
                setBackground(getResources().getDrawable(AppDrawables.link_background));
                GradientDrawable drawableShape = (GradientDrawable) getBackground();
                drawableShape.setColor(Color.BLACK);
                drawableShape.setAlpha((int) (255 * vo.getOpacity()));
                drawable = null;
            }
            if (drawable != null) {
                setBackground(drawable);
            }

        }
        // A highlight overrides everything set above: the text is cleared and the background
        // replaced.
        if (mVo.getProperties().isHighlight()) {
            setText("");
            setBackground(null);
            // mutate gives this view its own drawable state, so the color and alpha set below do
            // not leak into other views loaded from the same resource.
            setBackground(getResources().getDrawable(AppDrawables.highlight_background).mutate());
            GradientDrawable drawableShape = (GradientDrawable) getBackground();
            if (mVo.getProperties() != null && mVo.getProperties().getStyle() != null && mVo.getProperties().getStyle().getColor() != null && !TextUtils.isEmpty(mVo.getProperties().getStyle().getColor())) {
                drawableShape.setColor(Color.parseColor(mVo.getProperties().getStyle().getColor()));
            } else {
                drawableShape.setColor(Color.TRANSPARENT);
            }
            // Opacity above 1 is clamped to 0.5, e.g. 2 gives (int) 127.5 = 127, while 0.3 gives
            // (int) 76.5 = 76.
            drawableShape.setAlpha((int) ((vo.getOpacity() > 1 ? 0.5 : vo.getOpacity()) * 255));
        }

        // Each setData call installs a fresh listener, and the handler reads mVo when tapped
        // rather than when installed.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The string switch compares case-sensitively, unlike the checks above; any type
                // not listed, Comment among them, goes to default.
                switch (mVo.getType()) {
                    case audio:
                        openAudioFile();
                        break;
                    case image:
                        openImagePopup();
                        break;
                    case video:
                        openVideo();
                        break;
                    case jumpToPage:
                        openJumpPage();
                        break;
                    case weblink:
                        openWebLink(mVo.getLinkValue());
                        break;
                    // Shape annotations and reviews toast their comment only when it is non-empty;
                    // otherwise the tap does nothing beyond pausing videos.
                    case review:
                    case pencil:
                    case rectangle:
                    case circle:
                    case line:
                        if (!TextUtils.isEmpty(mVo.getComment())) {
                            AppUtils.showToast(mContext, mVo.getComment(), 1, Gravity.CENTER);
                        }
                        break;
                    case glossary:
                        GlossaryManager.showGlossary(String.valueOf(mVo.getLinkValue()));
                        break;
                    default:
                        if (!TextUtils.isEmpty(mVo.getComment())) {
                            AppUtils.showToast(mContext, mVo.getComment(), 1, Gravity.CENTER);
                        }
                }
                // pause every video player on the page
                if (BookViewState.getInstance().getVideoViews().size() > 0) {
                    for (RoboExoPlayerView playerView : BookViewState.getInstance().getVideoViews()) {
                        if (playerView != null && playerView.getPlayer() != null) {
                            // Stopping play-when-ready pauses the player itself; showPlayIcon
                            // then lets the view react. Both run only when the view and its player
                            // are non-null.
                            playerView.getPlayer().setPlayWhenReady(false);

                            playerView.showPlayIcon();
                        }

                    }
                }
            }
        });
    }

    @Override
    public void setZoomable(boolean zoomable) {

    }

    @Override
    public void setZoomScale(float zoom, boolean isToRotate) {
    }

}
