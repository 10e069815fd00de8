/*
 * Shows an annotation's image file as a fixed-size image view on a page. setData stores the
 * annotation, sizes the view to the annotation bounds, and loads the file with Glide. It tries the
 * configured content path first and otherwise falls back to a path under the current book's
 * folder. Zooming only records the scale and asks the root view to lay out again. The view reports
 * itself as not zoomable.
 */
package app.inlinevideo;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;

import app.annotation.AnnotationView;
import app.model.AnnotationData;
import config.AppConfig;
import app.reader.BookViewState;

import com.bumptech.glide.Glide;

import com.bumptech.glide.request.RequestOptions;

import java.io.File;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class InlineImageView extends androidx.appcompat.widget.AppCompatImageView implements AnnotationView {

    private AnnotationData mVo;

    /**
     * Applied scale factor.
     */
    private float mScale;

    public InlineImageView(Context context) {
        super(context);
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
    public void setData(AnnotationData data) {
        mVo = data;
        // Bounds width and height are truncated to int pixels for the layout.
        setLayoutParams(new FrameLayout.LayoutParams((int) mVo.getBounds().getWidth(), (int) data.getBounds().getHeight()));

        try {
            String filepath = AppConfig.getInstance().getContentPath() + mVo.getFileName();
            File file = new File(filepath);
            // The fallback is used whenever the content-path file is absent, without checking
            // whether the fallback file exists.
            if (!file.exists()) {
                filepath = BookViewState.getInstance().getBook().getRootPath() + File.separator + BookViewState.getInstance().getBook().getBookFolder() + File.separator + mVo.getFileName();
                Log.d("San", "filepath-->" + filepath);
            }
            // Disk caching and animation are off, and override decodes the image at the bounds
            // size.
            RequestOptions requestOptions = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).dontAnimate();

            Glide.with(getContext()).load(filepath)
        .apply(requestOptions.override((int) data.getBounds().getWidth(), (int) data.getBounds().getHeight())).into(this);
        } catch (Exception e) {
            // Any failure is only printed, which leaves the view without an image.
            e.printStackTrace();
        }
    }

    @Override
    public void setZoomScale(float zoom, boolean forIncrement) {
        this.mScale = zoom;

        post(new Runnable() {
            @Override
            public void run() {
                getRootView().requestLayout();
            }
        });
    }

    @Override
    public void setZoomable(boolean zoomable) {

    }
}
