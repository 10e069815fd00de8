package app.pdf.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.listener.PageInfo;
import app.page.BookPage;
import app.reader.BookViewState;
import bookreader.renderer.PageView;

/**
 * One pager item: one page, or two side by side in a landscape spread. The filler page of a
 * spread (id 0) stays empty.
 */
public class PageSpreadView extends FrameLayout implements PageInfo {
    private final LinearLayout mSpread;

    public PageSpreadView(Context context) {
        super(context);
        mSpread = new LinearLayout(context);
        mSpread.setOrientation(LinearLayout.HORIZONTAL);
        addView(mSpread, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void render(Context context, BookPage[] pages, boolean isLaunchPage, int orientation) {
        mSpread.removeAllViews();
        for (BookPage page : pages) {
            PageView pageView = new PageView(context, BookViewState.getInstance().getCore());
            mSpread.addView(pageView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            if (page.getPageId() > 0) {
                pageView.setData(page);
                pageView.setPage(page.getPageId() - 1);
            }
        }
    }

    @Override
    public void onStateChanged() {
        invalidate();
    }
}
