package com.artifex.mupdfdemo;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Stand-in for MuPDF's document view (MuPDF is not served): the pages of its adapter in a
 * scrolling list. Subclasses hear which page is on top (onMoveToChild) and when the document
 * moves (onDocMotion); taps on a page reach onTapMainDocArea.
 */
public class MuPDFReaderView extends ListView {
    private int mCurrent = -1;

    public MuPDFReaderView(Context context) {
        super(context);
        setDividerHeight(8);
        setOnScrollListener(new OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int state) {
                if (state != SCROLL_STATE_IDLE) onDocMotion();
            }

            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (visible > 0 && first != mCurrent) onMoveToChild(first);
            }
        });
        setOnItemClickListener((parent, view, position, id) -> onTapMainDocArea());
    }

    /** Shows page i (0-based) at the top. */
    public void setDisplayedViewIndex(int i) {
        setSelection(i);
        onMoveToChild(i);
    }

    protected void onMoveToChild(int i) {
        mCurrent = i;
    }

    protected void onTapMainDocArea() {
    }

    protected void onDocMotion() {
    }

    protected void onHit(Hit item) {
    }
}
