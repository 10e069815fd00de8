/*
 * Base activity for a book reader. It opens a PDF through MuPDFCore and zooms its layout from a
 * thumbnail rectangle, passed in the launching intent's extras, up to full screen. It then shows
 * the book's pages in a ViewPager driven by a PageAdapter. Shared state lives in the BookViewState
 * singleton: the book, current and temporary page ids, container size, the core and the video
 * views. The call order is: onCreate reads the extras, then the subclass calls setupViewer, which
 * opens the document, builds the adapter and either starts the enter zoom on the first pre-draw or
 * shows the pages at once. Each page change records reading time through a content provider. Back,
 * once the zoom has ended, runs closeDocument, which saves the last page, zooms back out and
 * finishes.
 */
package reader;

import app.listener.NavListener;
import app.listener.ReaderHost;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import app.book.model.Book;
import app.contract.Contract;
import app.reader.BookViewState;
import res.ColorRes;
import res.AppDrawables;
import app.resources.ids.LayoutIds;
import app.resources.ids.ViewIds;
import app.ui.AppUtils;
import app.ui.PrefsUtils;

import bookreader.views.ControlledViewPager;

import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.OutlineActivityData;

import display.DisplayUtils;

import config.AppConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import lorritra.videoview.RoboExoPlayerView;

import pagerviews.PageAdapter;

import repository.PageRepository;

import app.book.BookType;

import store.ReadTimeStore;

import app.page.BookPage;

public abstract class BaseReaderActivity extends Activity implements ReaderHost, NavListener {

    /**
     * Static, so it is shared by every instance; the only write shown is the reset to false in
     * disableTransition.
     */
    public static boolean transitionPending;
    /**
     * Pager index, not page id, of the current page, converted with BookViewState.getPageIndex in
     * onPageChanged and after a rotation.
     */
    protected int currentPage;
    protected Book bookDetail;
    private static final TimeInterpolator sDecelerator = new DecelerateInterpolator();
    /**
     * Thumbnail width and height in pixels from the ".width" and ".height" extras; animateExit
     * uses them to recompute the scale after a rotation, and it stays null when there were no
     * extras.
     */
    private Pair<Integer, Integer> mThumbDimension;
    /**
     * Offset from the layout's on-screen origin to the thumbnail's, set on the first pre-draw; a
     * thumbnail at x 120 over a layout at x 0 gives 120.
     */
    private int mLeftDelta;
    private int mTopDelta;
    /**
     * Thumbnail size over layout size, so a 300 px thumbnail over a 1200 px layout gives 0.25;
     * enter starts from these scales and exit returns to them.
     */
    private float mWidthScale;
    private float mHeightScale;
    private PageAdapter mPagerAdapter;

    private FrameLayout mTopLevelLayout;
    private ViewPager mViewPager;
    private Bundle mBundle;
    /**
     * Orientation at the start of the enter zoom; animateExit compares the current orientation
     * with it.
     */
    private int mOriginalOrientation;
    /**
     * Set by closeDocument so that onConfigurationChanged stops rebuilding pages while the exit
     * zoom runs.
     */
    private boolean isExiting = false;

    /**
     * Latest core built by openFile or openFromBytes; openDocument publishes it to BookViewState.
     */
    private MuPDFCore core;
    private String mPassword;
    private FrameLayout mMaskFrame;
    private LinearLayout mMaskFrameTwoPage;
    private final int ANIM_DURATION = 800;
    /**
     * Back presses are ignored until this is true, which happens at the end of the enter zoom or
     * at once when there are no extras.
     */
    private boolean hasAnimationEnded = false;

    private ImageView maskImage;

    /**
     * Builds a core from a file path and also stores it in the core field; any exception is
     * printed and turns into a null return, so callers test for null instead of catching.
     */
    private MuPDFCore openFile(String path) {
        path.lastIndexOf('/');
        System.out.println("Trying to open " + path);
        try {
            core = new MuPDFCore(this, path);
            // New file: drop the old outline data
            OutlineActivityData.set(null);
        } catch (Exception e) {
            System.out.println(e);
            return null;
        }
        return core;
    }

    /**
     * Must run before setupViewer, which reads mBundle; the extras may be null when another app
     * launched the reader. Also records the current screen size in BookViewState.
     */
    protected void readIntentExtras() {
        mBundle = getIntent().getExtras();
        updateScreenSize();
    }

    /**
     * Matches the string case-insensitively against BookType names, sets the book type and
     * requests the sensor orientation that fits it; any other string falls back to DEFAULT and
     * free sensor rotation. setupViewer passes DEFAULT.
     */
    private void applyOrientation(String orientation) {
        int orientations;
        if (orientation.equalsIgnoreCase(BookType.PORTRAIT.toString())) {
            BookViewState.getInstance().setBookType(BookType.PORTRAIT);
            orientations = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        } else if (orientation.equalsIgnoreCase(BookType.LANDSCAPE_ONE_PAGE.toString())) {
            BookViewState.getInstance().setBookType(BookType.LANDSCAPE_ONE_PAGE);
            orientations = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        } else if (orientation.equalsIgnoreCase(BookType.LANDSCAPE_TWO_PAGE.toString())) {
            BookViewState.getInstance().setBookType(BookType.LANDSCAPE_TWO_PAGE);
            orientations = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        } else {
            BookViewState.getInstance().setBookType(BookType.DEFAULT);
            orientations = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        }
        setRequestedOrientation(orientations);
    }

    /**
     * The key is built from user code and book id, so user "u7" with book 42 writes
     * "u7_42_key_lastpageid", the same key getLastPage reads. Time on the current page is recorded
     * next, then the page repository is loaded from the book path and saved.
     */
    private void saveLastPage() {
        PrefsUtils.putInt2(String.format("%1$s_%2$s_key_lastpageid", AppUtils.getUserCode(this),
                        BookViewState.getInstance().getBook().getBookId()), BookViewState.getInstance().getCurrPageId(), this);
        saveReadingTime(BookViewState.getInstance().getCurrPageId());

        PageRepository.getInstance(BaseReaderActivity.this).load(AppConfig.getInstance().getBookPath(), false).save();
    }

    /**
     * Takes the first entry of the string-array resource and resolves it with Enum.valueOf, which
     * throws IllegalArgumentException if the entry is not a TransitionEffect constant name.
     */
    private void applyTransitionEffect(ControlledViewPager viewPager) {
        ControlledViewPager.TransitionEffect selectedTransitionEffect = ControlledViewPager.TransitionEffect.valueOf(getResources().getStringArray(LayoutIds.pageTransitionEffects)[0]);
        viewPager.setTransitionEffect(selectedTransitionEffect);
    }

    private void setupStatusBar() {
        AppUtils.isMobileUserAgent(this);
        Window window = getWindow();
        // Android only applies setStatusBarColor when the translucent-status flag is clear and the
        // window draws its system bar backgrounds.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(ColorRes.statusBar));
    }

    public void disableTransition() {
        transitionPending = false;
        // Zero animation resources suppress the window transition, so the zoom is the only visible
        // one.
        overridePendingTransition(0, 0);
    }

    /**
     * Expects setupViewer to have set the top-level layout. The last page is saved first, while
     * BookViewState still holds the book and page id. The pager is then detached from the adapter
     * before the adapter frees its resources.
     */
    public void releaseViews() {
        saveLastPage();

        maskImage = null;
        if (mViewPager != null) {
            mViewPager.setAdapter(null);
        }
        if (mPagerAdapter != null) {
            mPagerAdapter.releaseResources();
        }
        mTopLevelLayout.removeView(mViewPager);
        mPagerAdapter = null;
    }

    private void initMaskImage(ImageView maskImageView) {
    }

    /**
     * The layout is placed exactly over the thumbnail and animated back to identity over 800 ms.
     * The plain mask fades out in 400 ms while the two-page mask fades in. At the end of the zoom
     * the pages are attached, then the two-page mask fades out in 266 ms (800 / 3 in integer
     * division) and both masks are removed from layout.
     */
    public void animateEnter() {
        // A top-left pivot makes the scaled layout's corner land on the thumbnail's corner once it
        // is translated by the deltas.
        mTopLevelLayout.setPivotX(0);
        mTopLevelLayout.setPivotY(0);
        mTopLevelLayout.setScaleX(mWidthScale);
        mTopLevelLayout.setScaleY(mHeightScale);
        mTopLevelLayout.setTranslationX(mLeftDelta);
        mTopLevelLayout.setTranslationY(mTopDelta);

        mOriginalOrientation = getResources().getConfiguration().orientation;

        // Zoom from the thumbnail position to full size
        final ViewPropertyAnimator zoomAnimator = mTopLevelLayout.animate().setDuration(ANIM_DURATION).scaleX(1.0f)
            .scaleY(1.0f).translationX(0).translationY(0).setInterpolator(sDecelerator);
        zoomAnimator.setListener(new AnimatorListener() {

            @Override
            public void onAnimationCancel(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                hasAnimationEnded = true;
                // View.animate() returns the same animator for this view, so the listener is
                // cleared to keep later animations started through it from running showPages
                // again.
                zoomAnimator.setListener(null);
                showPages();
                final ViewPropertyAnimator fadeOut = mMaskFrameTwoPage.animate().setDuration(ANIM_DURATION / 3)
                    .alpha(0.0f);
                fadeOut.setListener(new AnimatorListener() {

                    @Override
                    public void onAnimationCancel(Animator arg0) {

                    }

                    @Override
                    public void onAnimationEnd(Animator arg0) {
                        fadeOut.setListener(null);
                        mMaskFrame.setVisibility(View.GONE);
                        mMaskFrameTwoPage.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator arg0) {

                    }

                    @Override
                    public void onAnimationStart(Animator arg0) {

                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationStart(Animator arg0) {
            }
        });

        // The background drawable goes from transparent to opaque over the same 800 ms, so the
        // backdrop fills in as the pages grow.
        int[] channels = {0, 255};
        ObjectAnimator bgAnim = ObjectAnimator.ofInt(mTopLevelLayout.getBackground(), "alpha", channels);
        bgAnim.setDuration(ANIM_DURATION);
        bgAnim.start();
        mMaskFrame.animate().setDuration(ANIM_DURATION / 2).alpha(0.0f);
        mMaskFrameTwoPage.animate().setDuration(ANIM_DURATION / 2).alpha(1.0f);
    }

    /** Attaches the pager's adapter and turns to the page last read. */
    private void showPages() {
        mViewPager.setAdapter(mPagerAdapter);
        // Pages are reloaded for the current orientation before setupPages reads the collection
        // size.
        mPagerAdapter.reloadPages(getResources().getConfiguration().orientation);
        setupPages(BookViewState.getInstance().getPageColl().size());
        mViewPager.setOnPageChangeListener(mPagerAdapter);
        // Defaults to page id 1 when nothing was saved for this user and book.
        int currPageId = getLastPage();
        BookViewState.getInstance().setCurrPageId(currPageId);
        // Starts the timer that saveReadingTime measures against.
        BookViewState.getInstance().getBook().setStartTimeOnPage(AppUtils.getUtcTimestamp());
        // Lets a rotation that arrives before the pager settles restore this page;
        // onConfigurationChanged uses the temporary id once and then resets it to -1.
        BookViewState.getInstance().setTempCurrentPageId(currPageId);
        int pageViewerIndex = BookViewState.getInstance().getPageIndex(currPageId);
        mPagerAdapter.setLaunchPageNum(pageViewerIndex);
        mViewPager.setCurrentItem(pageViewerIndex);
    }

    /**
     * Reverses the enter zoom. The masks are shown again, the layout shrinks to the stored scales
     * and deltas, and the background fades to transparent. When the zoom ends the layout fades out
     * and endAction runs, which is how closeDocument finishes the activity.
     */
    public void animateExit(final Runnable endAction) {
        mMaskFrame.setVisibility(View.VISIBLE);
        mMaskFrameTwoPage.setVisibility(View.VISIBLE);
        // After a rotation, shrink around the center to the thumbnail size
        if (mThumbDimension != null && getResources().getConfiguration().orientation != mOriginalOrientation) {
            // The stored deltas were measured in the old orientation, so the shrink is centred
            // instead. A 300x400 thumbnail over a rotated 1600x900 layout gives scales 0.1875 and
            // about 0.444.
            mTopLevelLayout.setPivotX(mTopLevelLayout.getWidth() / 2);
            mTopLevelLayout.setPivotY(mTopLevelLayout.getHeight() / 2);
            mLeftDelta = 0;
            mTopDelta = 0;
            mWidthScale = (float) mThumbDimension.first / mTopLevelLayout.getWidth();
            mHeightScale = (float) mThumbDimension.second / mTopLevelLayout.getHeight();
        }

        final ViewPropertyAnimator zoomAnimator = mTopLevelLayout.animate().setDuration(ANIM_DURATION).scaleX(mWidthScale)
            .scaleY(mHeightScale).translationX(mLeftDelta).translationY(mTopDelta);
        zoomAnimator.setListener(new AnimatorListener() {

            @Override
            public void onAnimationCancel(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                zoomAnimator.setListener(null);
                mTopLevelLayout.animate().alpha(0.0f);
                endAction.run();
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationStart(Animator arg0) {

            }
        });
        // With a single value, ObjectAnimator reads the start from the drawable's current alpha
        // and animates it down to 0.
        int[] channels = {0};
        ObjectAnimator bgAnim = ObjectAnimator.ofInt(mTopLevelLayout.getBackground(), "alpha", channels);
        bgAnim.setDuration(ANIM_DURATION);
        bgAnim.start();
        mMaskFrame.animate().setDuration(ANIM_DURATION / 2).alpha(1.0f);
        mMaskFrameTwoPage.animate().setDuration(ANIM_DURATION / 2).alpha(0.0f);
    }

    /*
    * Called on page change:
    * subtracts the page's start time from the current time to get the time spent on the page and saves it to the db
    * */
    public void saveReadingTime(int currPageId) {
        if (currPageId > -1) {

            int seconds = (int) AppUtils.diffSeconds(BookViewState.getInstance().getBook().getStartTimeOnPage(), AppUtils.getUtcTimestamp());
            if (seconds > getResources().getInteger(ViewIds.pageSessionCapSeconds)) {
                seconds = getResources().getInteger(ViewIds.pageSessionCapSeconds); // Cap sessions longer than the configured maximum
            }
            if (seconds >= 5) { // an entry is only created if the user read at least 5 seconds
                PrefsUtils.putBoolean2("pref_key_is_book_list_refresh", true, this); // Mark the book list for refresh
                if (AppUtils.isMobileUserAgent(this)) {
                    PrefsUtils.putBoolean2("pref_key_is_book_detail_mobile_refresh", true, this); // Mark the book detail for refresh
                }
                BookPage bookPage = BookViewState.getInstance().getPage(currPageId - 1);
                if (bookPage.getSequence() > 0) {
                    bookPage.setTimeSpent(bookPage.getTimeSpent() + seconds); // So add the total seconds to this page
                    // A row is inserted only when ReadTimeStore reports no entry for this user,
                    // book, page and new total. An insert failure is printed and not rethrown.
                    if (!ReadTimeStore.hasEntry(this, AppUtils.getUserCode(this),
                            BookViewState.getInstance().getBook().getBookId(), bookPage.getPageId(), bookPage.getTimeSpent())) {

                        try {
                            ContentValues values = new ContentValues();
                            values.put("book_page_id", bookPage.getPageId());
                            values.put("book_time_spent", seconds);
                            values.put("book_id", bookPage.getBookId());
                            values.put("book_toc_id", bookPage.getTocId());
                            values.put("book_userid", AppUtils.getUserCode(this));
                            getContentResolver().insert(Contract.BookAnalytics.CONTENT_URI, values);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the key written by saveLastPage, falling back to page id 1.
     */
    private int getLastPage() {
        return PrefsUtils.getInt2(
                String.format("%1$s_%2$s_key_lastpageid", AppUtils.getUserCode(this), BookViewState.getInstance().getBook().getBookId()),
                1, this);
    }

    /**
     * Width and height come from the display metrics, so they swap when the device rotates.
     */
    public void updateScreenSize() {
        BookViewState.getInstance().setContainerWidth(getScreenWidth());
        BookViewState.getInstance().setContainerHeight(getScreenHeight());
        BookViewState.getInstance().setScreenOrientation(DisplayUtils.getScreenOrientation(BaseReaderActivity.this));
    }

    public int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * openDocument passes the intent's MIME type as the magic string that tells the core what kind
     * of buffer it holds.
     */
    private MuPDFCore openFromBytes(byte[] mBuffer, String magic) {
        System.out.println("Trying to open byte buffer");
        try {
            core = new MuPDFCore(this, mBuffer, magic);
            // New file: drop the old outline data
            OutlineActivityData.set(null);
        } catch (Exception e) {
            System.out.println(e);
            return null;
        }
        return core;
    }

    /**
     * A core kept across a configuration change is reused. Otherwise only ACTION_VIEW intents
     * build one: content URIs are read into memory, and other URIs are opened by their decoded
     * path. A password is applied when the core asks for one. Without a usable core, BookViewState
     * is left unchanged.
     */
    protected void openDocument() {
        // Reuse a core retained across a configuration change, if any
        core = (MuPDFCore) getLastNonConfigurationInstance();

        if (core == null) {
            Intent intent = getIntent();
            // A separator is appended to the extra, so "/books/42" becomes "/books/42/".
            String folderPath = getIntent().getStringExtra("BookFolderPath") + File.separator;
            AppConfig.getInstance().setBookFolderPath(folderPath);

            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                Uri uri = intent.getData();
                Log.d("XYZ", "URI to open is: " + uri);
                byte[] buffer = null;
                if (uri.toString().startsWith("content://")) {
                    String reason = null;
                    InputStream is = null;
                    try {
                        is = getContentResolver().openInputStream(uri);
                        buffer = AppUtils.readAll(is);
                    } catch (java.lang.OutOfMemoryError e) {
                        Log.d("XYZ", "Out of memory during buffer reading");
                        reason = e.toString();
                    } catch (Exception e) {
                        Log.d("XYZ", "Exception reading from stream: " + e);
                        // Handle view requests from the Transformer Prime's file manager
                        try {
                            // Falls back to the provider's "_data" column. A non-null value
                            // replaces the URI with a file path while the buffer stays null, so
                            // the code below opens it through openFile.
                            Cursor cursor = getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
                            try {
                                if (cursor.moveToFirst()) {
                                    String str = cursor.getString(0);
                                    if (str == null) {
                                        reason = "Couldn't parse data in intent";
                                    } else {
                                        uri = Uri.parse(str);
                                    }
                                }
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                        } catch (Exception e2) {
                            System.out.println("Exception in Transformer Prime file manager code: " + e2);
                            reason = e2.toString();
                        }
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                Log.d("XYZ", "Exception closing stream: " + e);
                            }
                        }
                    }
                    // Any recorded reason ends the method before a core is built or published.
                    if (reason != null) {
                        Log.d("pdf", "can't open document");
                        return;
                    }
                }
                if (buffer != null) {
                    core = openFromBytes(buffer, intent.getType());
                } else {
                    core = openFile(Uri.decode(uri.getEncodedPath()));
                }
            }
            if (core != null && core.needsPassword()) {
                core.authenticatePassword(mPassword);
            }
            // A document with zero pages counts as a failure to open.
            if (core != null && core.countPages() == 0) {
                core = null;
            }
        }
        if (core == null) {
            Log.i("pdf", "can't open document");
            return;
        }
        BookViewState.getInstance().setCore(core);
    }

    @Override
    public void onPageChanged(int beforePageId, int newPageId, boolean reloadPage) {

        if (beforePageId != newPageId) {

            saveReadingTime(beforePageId);
        }

        currentPage = BookViewState.getInstance().getPageIndex(newPageId);

        if (BookViewState.getInstance().shouldReloadPage() || reloadPage) {
            mViewPager.setCurrentItem(currentPage, false);
        }
        BookViewState.getInstance().setFlingEnabled(true);
        BookViewState.getInstance().getBook().setStartTimeOnPage(AppUtils.getUtcTimestamp());
        // Stop all videos
        if (BookViewState.getInstance().getVideoViews().size() > 0) {
            for (RoboExoPlayerView videoView : BookViewState.getInstance().getVideoViews()) {
                if (videoView != null) {
                    if (videoView.getPlayer() != null) {
                        videoView.getPlayer().setPlayWhenReady(false);
                        videoView.showPlayIcon();
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(final int CHOOSE_NEW_BOOK, final int RESULT_OK, final Intent data) {
        BookViewState.getInstance().setAnyPopupVisible(false); // after success or fail make popup visible=false
        super.onActivityResult(CHOOSE_NEW_BOOK, RESULT_OK, data);
    }

    @Override
    public void onBackPressed() {
        if (!hasAnimationEnded) {
            return;
        }
        closeDocument();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!isExiting) {

            final int currPageid;
            if (BookViewState.getInstance().getTempCurrentPageId() == -1) {
                currPageid = mPagerAdapter.getCurrPageId();
            } else {
                currPageid = BookViewState.getInstance().getTempCurrentPageId();
                // Reset to -1 so the temporary id is used by only one rotation.
                BookViewState.getInstance().setTempCurrentPageId(-1);
            }

            updateScreenSize();
            if (mPagerAdapter != null) {
                mPagerAdapter.reloadPages(getResources().getConfiguration().orientation);
                mPagerAdapter.buildCollections(newConfig.orientation);
                mPagerAdapter.updatePager();
            }
            mViewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mViewPager.setCurrentItem(mPagerAdapter.findPageIndex(currPageid));
                    currentPage = BookViewState.getInstance().getPageIndex(BookViewState.getInstance().getCurrPageId());
                }
            }, 10);
            BookViewState.getInstance().setFlingEnabled(true);
            BookViewState.getInstance().getBook().setStartTimeOnPage(AppUtils.getUtcTimestamp());

            // Stop all videos
            if (BookViewState.getInstance().getVideoViews().size() > 0) {
                for (RoboExoPlayerView videoView : BookViewState.getInstance().getVideoViews()) {
                    if (videoView != null) {
                        if (videoView.getPlayer() != null) {
                            videoView.getPlayer().setPlayWhenReady(false);
                            videoView.showPlayIcon();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A translucent pixel format gives the window an alpha channel, which the background fade
        // from alpha 0 draws into.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        readIntentExtras();
        setupStatusBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bookDetail != null) {
            bookDetail = null;
        }
        if (mViewPager != null) {
            mViewPager = null;
        }
    }

    @Override
    protected void onPause() {
        // Pauses every video before the activity leaves the foreground.
        sendBroadcast(new Intent());
        // Stop all videos
        if (BookViewState.getInstance().getVideoViews().size() > 0) {
            for (RoboExoPlayerView videoView : BookViewState.getInstance().getVideoViews()) {
                if (videoView != null) {
                    if (videoView.getPlayer() != null) {
                        videoView.getPlayer().setPlayWhenReady(false);
                        videoView.showPlayIcon();
                    }
                }
            }
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The order is: save the page and detach the pager, drop the window transition, mark exiting,
     * pause videos, close the toolbar, then zoom out. Shared state is cleared and the activity
     * finished only when the zoom ends. Any exception is printed and finishes at once, without the
     * animation.
     */
    public void closeDocument() {
        try {
            releaseViews();

            disableTransition();

            isExiting = true;
            // Stop all videos on exit
            if (BookViewState.getInstance().getVideoViews().size() > 0) {
                for (RoboExoPlayerView videoView : BookViewState.getInstance().getVideoViews()) {
                    if (videoView != null) {
                        if (videoView.getPlayer() != null) {
                            videoView.getPlayer().setPlayWhenReady(false);
                            videoView.showPlayIcon();
                        }
                    }
                }
            }
            BookViewState.getInstance().setToolbarOpen(false);
            animateExit(new Runnable() {
                @Override
                public void run() {
                    // This code gets run when the animation is complete
                    if (BookViewState.getInstance().getBook() != null) {
                        BookViewState.getInstance().clearState();
                    }
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

    }

    /**
     * Called from setupViewer after the page adapter exists.
     */
    public abstract void initViews();

    /**
     * setupViewer hands the result to initMaskImage.
     */
    public abstract ImageView getMaskImage();

    /**
     * Receives the size of BookViewState's page collection, after showPages has reloaded pages for
     * the current orientation.
     */
    public abstract void setupPages(int totalPageCount);

    /**
     * Entry point a subclass calls with its views. It stores them, reads the extras, opens the
     * document and creates the adapter. The pages appear either at the end of the enter zoom or,
     * when there were no extras, straight away.
     */
    public void setupViewer(Bundle savedInstanceState, ControlledViewPager viewPager, FrameLayout topLevelLayout,
                            ImageView maskImageView, FrameLayout maskFrame, LinearLayout maskFrameTwoPage) {
        mViewPager = viewPager;
        hasAnimationEnded = false;
        maskImage = maskImageView;
        mTopLevelLayout = topLevelLayout;
        mMaskFrame = maskFrame;
        mMaskFrameTwoPage = maskFrameTwoPage;
        // Keeps one page on each side of the visible one alive.
        viewPager.setOffscreenPageLimit(1);
        applyTransitionEffect(viewPager);
        isExiting = false;
        if (mBundle != null) {
            AppConfig.getInstance().setDbPath(mBundle.getString("dbPath"));
            mPassword = mBundle.getString("password");
            applyOrientation(BookType.DEFAULT.toString());
            bookDetail = getIntent().getParcelableExtra("book_detail");
            BookViewState.getInstance().addSideBarListener(this);
            BookViewState.getInstance().addNavListener(this);
            BookViewState.getInstance().setBookData(bookDetail);

            // Thumbnail screen rectangle from the extras; Bundle.getInt returns 0 for any key that
            // is missing.
            final int thumbPosition = mBundle.getInt(".top");
            final int startLeft = mBundle.getInt(".left");
            final int startWidth = mBundle.getInt(".width");
            final int startHeight = mBundle.getInt(".height");
            final String imagePath = mBundle.getString("thumbnail");
            mThumbDimension = new Pair<>(startWidth, startHeight);
            // The enter zoom is set up only when the activity is not being restored from saved
            // state.
            if (savedInstanceState == null) {
                mTopLevelLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        // Removed first so the setup runs once, on the first frame, when the
                        // layout has its final size and position.
                        mTopLevelLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                        // Figure out where the thumbnail and full size versions
                        // are, relative
                        // to the screen and each other
                        int[] screenLocation = new int[2];
                        mTopLevelLayout.getLocationOnScreen(screenLocation);
                        // A thumbnail at (120, 300) over a layout at (0, 80) gives deltas 120 and
                        // 220.
                        mLeftDelta = startLeft - screenLocation[0];
                        mTopDelta = thumbPosition - screenLocation[1];

                        Bitmap bitmap;
                        // An empty path falls back to the bundled default thumbnail.
                        if (TextUtils.isEmpty(imagePath)) {
                            bitmap = BitmapFactory.decodeResource(getResources(), AppDrawables.defaultThumbnail);
                        } else {
                            bitmap = BitmapFactory.decodeFile(imagePath);
                        }
                        maskImage.setImageBitmap(bitmap);
                        // Scale factors to make the large version the same size
                        // as the thumbnail
                        mWidthScale = (float) startWidth / mTopLevelLayout.getWidth();
                        mHeightScale = (float) startHeight / mTopLevelLayout.getHeight();
                        animateEnter();
                        // Returning true lets this frame draw, with the layout already shrunk onto
                        // the thumbnail.
                        return true;
                    }
                });
            }
        }
        openDocument();

        // Stores the container size again after the document is opened, using the current display
        // metrics.
        BookViewState.getInstance().setContainerWidth(getScreenWidth());
        BookViewState.getInstance().setContainerHeight(getScreenHeight());
        BookViewState.getInstance().setState(BookViewState.ViewState.NAVIGATION);
        // Created here and attached to the pager when the enter zoom ends.
        mPagerAdapter = new PageAdapter(BaseReaderActivity.this, mViewPager);
        initViews();
        initMaskImage(getMaskImage());
        // Opened by another app, without the bookshelf's extras: no zoom, the pages show at once.
        if (mBundle == null) {
            // No enter zoom runs here, so back is allowed at once.
            hasAnimationEnded = true;
            showPages();
        }

    }

}
