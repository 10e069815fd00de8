/*
 * Holds one shared reader state, created lazily by getInstance, with page collections, current and
 * previous page IDs, view mode, book data, MuPDF core and listener lists kept through
 * SoftReference. Navigation methods set mCurrPageID and then tell NavListeners, setState tells
 * PageInfo listeners, and setToolbarOpen tells ReaderHost listeners. Page lookups and navigation
 * need setPageViewerColl (and getPage needs setPageColl) called first. clearState empties part of
 * the state and drops the instance, so the next getInstance starts from the field defaults.
 */
package app.reader;

import app.listener.NavListener;
import app.listener.PageInfo;
import app.listener.ReaderHost;
import app.listener.YoutubeChangeListener;

import android.graphics.RectF;
import android.util.Pair;

import app.book.model.Book;
import app.ui.AppUtils;

import com.artifex.mupdfdemo.MuPDFCore;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.LinkedList;

import lorritra.videoview.RoboExoPlayerView;

import app.book.BookType;

import app.page.BookPage;

public class BookViewState {



    /**
     * Set by getInstance on first use and set back to null by clearState.
     */
    public static BookViewState instance;
    /**
     * A page ID, not a list index; it is sent as the new page in onPageChanged.
     */
    private int mCurrPageID;
    private int mTempCurrentPageID;
    /**
     * Only setPreviousPageId changes it; the goto methods report it unchanged as the previous ID,
     * so it must be set before navigating for listeners to see the page being left.
     */
    private int mPreviousPageID = -1;
    private boolean mIsFlingEnabled = true;
    private boolean mIsReviewMode = false;
    private long mTocSelectLinkId = 0;
    private int mContainerHeight;
    private int mContainerWidth;
    private boolean mAutoPlay = false;
    private float mCurrScale = 1.0f;
    private Book mBookData;
    /**
     * Each entry groups the pages at one viewer position, and that entry's list index is what
     * getPageIndex returns and what gotoPageByName accepts as an index.
     */
    private ArrayList<BookPage[]> mPageViewerColl;
    /**
     * getPage reads this by list position.
     */
    private ArrayList<BookPage> mPageColl;
    private MuPDFCore mCore;
    private BookType mBookType = BookType.DEFAULT;

    private Pair<Long, RectF> mCurrAudioSyncRect;
    private int mScreenOrientation;

    private String mPenColor = "010002";
    private int mPenSize = 12;
    private boolean mIsAutoFling = false;
    private boolean mIsAnyPopupVisible = false;

    private boolean mIsZoomInProgress;
    private YoutubeChangeListener mYoutubeChangeListener;
    private int mHighlightType;
    private boolean mIsToolbarOpen;
    private boolean mPenDeleteMode;

    /**
     * Changed only through setState, which also notifies the player state listeners.
     */
    private ViewState mState = ViewState.NAVIGATION;
    private LinkedList<Integer> mHistoryStack = new LinkedList<Integer>();
    private int mHistoryStackPosition;

    private ArrayList<Object> mSelectedPenPathVos = new ArrayList<Object>();
    /**
     * SoftReferences let the garbage collector drop a listener; cleared references are skipped
     * when notifying but stay in the list.
     */
    private ArrayList<SoftReference<PageInfo>> mPlayerStateListenerColl = new ArrayList<SoftReference<PageInfo>>();
    private ArrayList<BookPage> mAssessmentpages = new ArrayList<BookPage>();
    private LinkedList<SoftReference<Object>> mRefreshListenerColl = new LinkedList<SoftReference<Object>>();
    private ArrayList<SoftReference<ReaderHost>> mSideBarListenerColl = new ArrayList<SoftReference<ReaderHost>>();
    private ArrayList<SoftReference<NavListener>> mNavListener = new ArrayList<SoftReference<NavListener>>();
    private ArrayList<RoboExoPlayerView> mInlinePlayerViewList = new ArrayList<RoboExoPlayerView>();

    private BookViewState() {

    }

    /**
     * Calls onStateChanged on each listener still reachable; any exception ends the loop and is
     * ignored, so later listeners are not called.
     */
    private void notifyPlayerStateListeners() {
        try {
            for (int i = 0; i < mPlayerStateListenerColl.size(); i++) {
                SoftReference<PageInfo> ref = mPlayerStateListenerColl.get(i);
                PageInfo pageInfo = ref.get();
                if (pageInfo != null) {
                    pageInfo.onStateChanged();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Creates the state on the first call and again after clearState has nulled the instance.
     */
    public static BookViewState getInstance() {

        if (BookViewState.instance == null) {
            BookViewState.instance = new BookViewState();
        }

        return BookViewState.instance;
    }

    public boolean isToolbarOpen() {
        return mIsToolbarOpen;
    }

    public boolean isEnabled() {

        return true;
    }

    public boolean isZoomInProgress() {
        return mIsZoomInProgress;
    }

    public void addInlinePlayerView(RoboExoPlayerView view) {

        this.mInlinePlayerViewList.add(view);
    }

    public void addNavListener(NavListener navListener) {

        this.mNavListener.add(new SoftReference<NavListener>(navListener));

    }

    public void addPlayerStateListener(SoftReference<PageInfo> playerStateListener) {
        this.mPlayerStateListenerColl.add(playerStateListener);

    }

    public void addSideBarListener(ReaderHost sidebarListener) {
        this.mSideBarListenerColl.add(new SoftReference<ReaderHost>(sidebarListener));
    }

    public boolean isTextSelectionActive() {
        return false;
    }

    /**
     * Sends the stored previous ID and mCurrPageID to every reachable listener; an exception is
     * printed and stops the remaining calls.
     */
    void notifyNavListeners(boolean isTocSelect) {
        try {

            for (int i = 0; i < this.mNavListener.size(); i++) {
                final SoftReference<NavListener> ref = this.mNavListener.get(i);
                final NavListener navListener = ref.get();
                if (navListener != null) {
                    navListener.onPageChanged(this.mPreviousPageID, this.mCurrPageID, isTocSelect);

                }
            }

        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    /**
     * Each reachable listener gets onToolbarOpen or onToolbarClose, chosen by the current
     * mIsToolbarOpen value.
     */
    void notifySideBarListeners() {
        try {
            for (int i = 0; i < this.mSideBarListenerColl.size(); i++) {
                SoftReference<ReaderHost> ref = this.mSideBarListenerColl.get(i);
                ReaderHost listener = ref.get();
                if (listener != null) {
                    if (this.mIsToolbarOpen) {
                        listener.onToolbarOpen();
                    } else {
                        listener.onToolbarClose();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears four collections and nulls the core, book and history stack, then nulls the instance
     * so the next getInstance builds a fresh state. The nav, sidebar and inline player lists are
     * left as they are on the old object.
     */
    public void clearState() {
        mSelectedPenPathVos.clear();
        mPlayerStateListenerColl.clear();
        mAssessmentpages.clear();
        mRefreshListenerColl.clear();

        mCore = null;
        mBookData = null;
        mHistoryStack = null;
        instance = null;
    }

    public ArrayList<BookPage> getPageColl() {
        return mPageColl;
    }

    public BookType getBookType() {
        return mBookType;
    }

    /**
     * Compares the name with the label's string form, so a label 12 matches "12". Pages with ID 0
     * are skipped; the first match in viewer order wins, and -1 means no match.
     */
    public int findPageIdByName(String pageName) {

        int id = -1;

        for (int i = 0; i < mPageViewerColl.size(); i++) {

            BookPage[] arr = mPageViewerColl.get(i);

            for (int j = 0; j < arr.length; j++) {
                BookPage page = arr[j];
                if (pageName.equals("" + page.getPageLabel()) && page.getPageId() != 0) {
                    id = page.getPageId();
                    return id;
                }
            }
        }

        return id;
    }

    /**
     * Returns the viewer position, not the slot inside the array: for entries [[A], [B, C]], C's
     * ID gives 1. Returns -1 if no page has that ID.
     */
    public int getPageIndex(int pageId) {

        int index = -1;
        for (int i = 0; i < mPageViewerColl.size(); i++) {

            BookPage[] arr = mPageViewerColl.get(i);

            for (int j = 0; j < arr.length; j++) {
                BookPage page = arr[j];
                if (page.getPageId() == pageId) {
                    index = i;
                    return i;
                }
            }
        }

        return index;
    }

    public int getCurrPageId() {
        return mCurrPageID;
    }

    public ArrayList<RoboExoPlayerView> getVideoViews() {

        return this.mInlinePlayerViewList;
    }

    /**
     * Creates an empty Book on demand, so this never returns null.
     */
    public Book getBook() {
        if (mBookData == null) {
            mBookData = new Book();
        }
        return mBookData;
    }

    /**
     * The id is used as a list position, so an id outside the list throws.
     */
    public BookPage getPage(int id) {
        return mPageColl.get(id);
    }

    public int getContainerHeight() {
        return mContainerHeight;
    }

    public int getContainerWidth() {
        return mContainerWidth;
    }

    public MuPDFCore getCore() {
        return mCore;
    }

    public int getTempCurrentPageId() {
        return mTempCurrentPageID;
    }

    /**
     * True while the page is being turned by code (auto fling), so the pager is moved to the
     * new page; a page the user swiped to is already showing.
     */
    public boolean shouldReloadPage() {
        return mIsAutoFling;
    }

    public boolean isAutoFling() {
        return mIsAutoFling;
    }


    public boolean isFlingEnabled() {
        return this.mIsFlingEnabled;
    }

    public boolean isNavigationState() {
        return mState == ViewState.NAVIGATION;
    }

    public boolean isReviewMode() {
        return this.mIsReviewMode;
    }

    /**
     * With usingPageViewerIndex, page is parsed as a viewer index and the first page in that entry
     * gives the ID; otherwise the label lookup is used, and an unknown label sets -1 and still
     * notifies. Any exception is printed and no listener is told.
     */
    public void gotoPageByName(String page, boolean isTocGoto, boolean usingPageViewerIndex) {
        try {

            if (usingPageViewerIndex) {
                int ind = AppUtils.parseIntSafe(page);
                BookPage[] arrPages = mPageViewerColl.get(ind);
                mCurrPageID = arrPages[0].getPageId();
            } else {
                mCurrPageID = findPageIdByName(page);
            }

            notifyNavListeners(isTocGoto);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes a page ID; negative values, such as the -1 from findPageIdByName, are ignored and
     * nothing is notified.
     */
    public void gotoPageIndex(int newPageId, boolean isTocGoto) {
        if (newPageId > -1) {
            mCurrPageID = newPageId;
            this.notifyNavListeners(isTocGoto);
        }
    }

    /**
     * Matches by identity and removes only the first match. Passing null matches the first cleared
     * reference, since its get returns null.
     */
    public void removePlayerStateListener(PageInfo playerStateListener) {

        try {
            for (int i = 0; i < this.mPlayerStateListenerColl.size(); i++) {
                SoftReference<PageInfo> ref = mPlayerStateListenerColl.get(i);
                PageInfo dataSyncListener = ref.get();
                if (dataSyncListener == playerStateListener) {
                    mPlayerStateListenerColl.remove(i);
                    return;
                }
            }
        } catch (Exception e) {
        }
    }

    public void setAnyPopupVisible(boolean anyPopupVisible) {
        this.mIsAnyPopupVisible = anyPopupVisible;
    }



    public void setAutoFling(boolean autoFling) {
        this.mIsAutoFling = autoFling;
    }




    public void setBookData(Book book) {
        this.mBookData = book;
    }

    public void setBookType(BookType bookType) {
        this.mBookType = bookType;
    }

    public void setContainerHeight(int containerHeight) {
        this.mContainerHeight = containerHeight;
    }



    public void setContainerWidth(int containerWidth) {
        this.mContainerWidth = containerWidth;
    }



    public void setCore(MuPDFCore core) {
        this.mCore = core;
    }

    public void setCurrPageId(int currPageId) {
        this.mCurrPageID = currPageId;
    }

    public void setCurrScale(float currScale) {
        this.mCurrScale = currScale;
    }

    public void setFlingEnabled(boolean flag) {
        this.mIsFlingEnabled = flag;
    }

    public void setPageColl(ArrayList<BookPage> pageColl) {
        this.mPageColl = pageColl;
    }

    public void setPageViewerColl(ArrayList<BookPage[]> pageViewerColl) {
        this.mPageViewerColl = pageViewerColl;
    }

    public void setPreviousPageId(int previousPageId) {
        this.mPreviousPageID = previousPageId;
    }

    public void setScreenOrientation(int screenOrientation) {
        this.mScreenOrientation = screenOrientation;
    }

    /**
     * Notifies even when the new state equals the old one.
     */
    public void setState(ViewState newState) {
        this.mState = newState;
        this.notifyPlayerStateListeners();
    }

    public void setTempCurrentPageId(int tempCurrentPageId) {
        this.mTempCurrentPageID = tempCurrentPageId;
    }

    /**
     * The flag is stored before notifying, because notifySideBarListeners reads it to choose open
     * or close.
     */
    public void setToolbarOpen(boolean isToolbarOpen) {
        this.mIsToolbarOpen = isToolbarOpen;
        this.notifySideBarListeners();
    }

    public void setZoomInProgress(boolean isZoomInProgress) {
        this.mIsZoomInProgress = isZoomInProgress;
    }

    /**
     * The mode the reader is in; isNavigationState tests for NAVIGATION.
     */
    public enum ViewState {
        NAVIGATION, HIGHLIGHT, PEN_ENABLE, BOOKMARK, ASSESSMENT, PEN_DISABLE, STICKYNOTE
    }
}
