/*
 * Holds the authority, table name and column names that BookAnalyticsProvider builds its schema
 * from and that callers use in queries, so both sides share the same strings.
 */
package app.contract;

import android.net.Uri;

/**
 * Names of the app's content provider (BookAnalyticsProvider): reading time per book page.
 */
public final class Contract {
    public static final String AUTHORITY = "com.quanenia.mtroboassessment.books";

    public static final class BookAnalytics {
        public static final String TABLE = "book_analytics";
        /**
         * Callers pass this Uri, and the provider reads nothing from its path.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);
        public static final String PAGE_ID = "book_page_id";
        public static final String TIME_SPENT = "book_time_spent";
        public static final String BOOK_ID = "book_id";
        public static final String TOC_ID = "book_toc_id";
        public static final String USER_ID = "book_userid";
    }

    private Contract() {
    }
}
