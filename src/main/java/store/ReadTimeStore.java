package store;

import android.content.Context;
import android.database.Cursor;

import app.contract.Contract.BookAnalytics;

/**
 * Reading time already recorded in the book analytics provider.
 */
public class ReadTimeStore {

    /**
     * True when the sessions stored for this user, book and page already add up to totalSeconds,
     * so the session that brought the page to this total is on record.
     */
    public static boolean hasEntry(Context context, String userId, String bookId, int pageId, int totalSeconds) {
        try (Cursor cursor = context.getContentResolver().query(BookAnalytics.CONTENT_URI,
                new String[]{"SUM(" + BookAnalytics.TIME_SPENT + ")"},
                BookAnalytics.USER_ID + " = ? AND " + BookAnalytics.BOOK_ID + " = ? AND " + BookAnalytics.PAGE_ID + " = ?",
                new String[]{userId, String.valueOf(bookId), String.valueOf(pageId)}, null)) {
            return cursor != null && cursor.moveToFirst() && cursor.getInt(0) >= totalSeconds;
        }
    }
}
