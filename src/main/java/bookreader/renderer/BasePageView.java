package bookreader.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.artifex.mupdfdemo.LinkInfo;

import app.reader.BookViewState;
import assets.AssetsViewGroup;

/**
 * A page of the document: its rendered image with the page's annotations above it.
 */
public abstract class BasePageView extends FrameLayout {
    protected AssetsViewGroup assetsViewGroup;
    /** 0-based page of the document. */
    protected int pageNumber;
    private final ImageView mPageImage;

    public BasePageView(Context context) {
        super(context);
        mPageImage = new ImageView(context);
        mPageImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(mPageImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        assetsViewGroup = new AssetsViewGroup(context);
        addView(assetsViewGroup, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract LinkInfo[] getLinkInfo();

    protected abstract void onHide();

    protected abstract void startLoading();

    /** Shows the given 0-based page of the document and starts drawing it. */
    public void setPage(int number) {
        pageNumber = number;
        startLoading();
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageBitmap(Bitmap bitmap) {
        mPageImage.setImageBitmap(bitmap);
    }

    /** Drops the page image; the view can be set to another page afterwards. */
    public void recycle() {
        mPageImage.setImageDrawable(null);
        onHide();
    }

    public int getContainerHeight() {
        return BookViewState.getInstance().getContainerHeight();
    }
}
