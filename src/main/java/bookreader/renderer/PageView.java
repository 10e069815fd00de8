/*
 * Shows one page of a MuPDF document: page links come from the shared core by the inherited page
 * number, and the view holds the page data, a loader, an assets overlay and an optional sizing
 * task. Call setData before loading, because startLoading does nothing until both the data and the
 * loader exist. recycle releases the loader, the data, the sizing task and the overlay, then nulls
 * each one, so a second recycle does nothing.
 */
package bookreader.renderer;

import android.content.Context;
import android.graphics.PointF;

import com.artifex.mupdfdemo.LinkInfo;
import com.artifex.mupdfdemo.MuPDFCore;

import assets.AssetsViewGroup;
import helper.PageLoader;
import app.page.BookPage;

public class PageView extends BasePageView {
    private final MuPDFCore mCore;
    private PageLoader mPageHelper;
    private BookPage mUserPageVO;
    private ExecutorTask<Void, Void, PointF> mTask = null;

    public PageView(Context context, MuPDFCore core) {
        super(context);
        this.mCore = core;
    }

    public AssetsViewGroup getAssetsViewGroup() {
        return assetsViewGroup;
    }

    public BookPage getData() {
        return this.mUserPageVO;
    }

    @Override
    protected LinkInfo[] getLinkInfo() {
        return this.mCore.getPageLinks(this.pageNumber);
    }

    @Override
    protected void onHide() {
    }

    @Override
    public void postInvalidate() {
        // The overlay is redrawn together with the page, and it is null after recycle.
        if (this.assetsViewGroup != null)
            this.assetsViewGroup.postInvalidate();
        super.postInvalidate();
    }

    @Override
    protected void startLoading() {
        if (getData() != null && this.mPageHelper != null)
            this.mPageHelper.load();
    }

    @Override
    public void recycle() {
        super.recycle();
        if (this.mPageHelper != null) {
            this.mPageHelper.release();
            this.mPageHelper = null;
        }
        this.mUserPageVO = null;
        if (this.mTask != null) {
            // cancel(true) may interrupt the sizing work, and a cancelled AsyncTask never delivers
            // its result to onPostExecute.
            this.mTask.cancel(true);
            this.mTask = null;
        }
        if (this.assetsViewGroup != null) {
            this.assetsViewGroup.release();
            this.assetsViewGroup = null;
        }
    }

    public void setData(BookPage userPageVO) {
        this.mUserPageVO = userPageVO;
        this.mPageHelper = new PageLoader(this);
    }

    public void setSizingTask(ExecutorTask<Void, Void, PointF> sizingTask) {
        this.mTask = sizingTask;
    }
}
