package app.page;

/**
 * One page of a book: its id (1-based, 0 for the empty filler page of a spread), its place in the
 * reading order, its printed label and the seconds read on it.
 */
public class BookPage {
    private int mPageId;
    private int mSequence;
    private String mPageLabel;
    private String mBookId;
    private int mTocId;
    private int mTimeSpent;

    public BookPage() {
    }

    public BookPage(int pageId, String bookId) {
        mPageId = pageId;
        mSequence = pageId;
        mPageLabel = String.valueOf(pageId);
        mBookId = bookId;
    }

    public int getPageId() {
        return mPageId;
    }

    public void setPageId(String pageId) {
        mPageId = Integer.parseInt(pageId);
    }

    public int getSequence() {
        return mSequence;
    }

    public String getPageLabel() {
        return mPageLabel;
    }

    public String getBookId() {
        return mBookId;
    }

    public int getTocId() {
        return mTocId;
    }

    public int getTimeSpent() {
        return mTimeSpent;
    }

    public void setTimeSpent(int timeSpent) {
        mTimeSpent = timeSpent;
    }
}
