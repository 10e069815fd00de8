/*
 * load reads the open document and the container size from BookViewState. It draws the view's page
 * into a new bitmap of that size and hands the bitmap to the view. After release the view is
 * dropped, so later loads return at once.
 */
package helper;

import android.graphics.Bitmap;

import com.artifex.mupdfdemo.MuPDFCore;

import app.reader.BookViewState;
import bookreader.renderer.PageView;

/**
 * Draws a page view's page from the open document at the size of the reader's container.
 */
public class PageLoader {
    private PageView mView;

    public PageLoader(PageView view) {
        mView = view;
    }

    public void load() {
        MuPDFCore core = BookViewState.getInstance().getCore();
        // Raised to at least 1, because Bitmap.createBitmap throws on a zero width or height, as
        // it would be before layout.
        int width = Math.max(1, BookViewState.getInstance().getContainerWidth());
        int height = Math.max(1, BookViewState.getInstance().getContainerHeight());
        // Page numbers are 0-based, so a number equal to countPages is past the end.
        if (mView == null || core == null || mView.getPageNumber() >= core.countPages()) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        core.drawPage(bitmap, mView.getPageNumber());
        mView.setPageBitmap(bitmap);
    }

    public void release() {
        mView = null;
    }
}
