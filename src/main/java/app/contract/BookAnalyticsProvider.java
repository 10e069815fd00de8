/*
 * Gives other components a content-provider interface to a single SQLite table of page reading
 * times. Every operation ignores the Uri's path and works on that one table, passing the caller's
 * selection, arguments and sort order straight through. The helper is built in onCreate, which
 * Android runs before any other call, and the database file is opened lazily by the first
 * get…Database call.
 */
package app.contract;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import app.contract.Contract.BookAnalytics;

/**
 * Stores one row per reading session of a book page (Contract.BookAnalytics) in its own database.
 */
public class BookAnalyticsProvider extends ContentProvider {
    /**
     * Set once in onCreate and shared by all five operations.
     */
    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        // The file name and version 1 are fixed here. SQLiteOpenHelper does not touch the file
        // until the first getReadableDatabase or getWritableDatabase call, so the provider's
        // onCreate stays cheap.
        mHelper = new SQLiteOpenHelper(getContext(), "book_analytics.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The AUTOINCREMENT _id supplies the row id that insert appends to the Uri. The
                // other column names come from Contract, so callers and schema agree.
                db.execSQL("CREATE TABLE " + BookAnalytics.TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + BookAnalytics.PAGE_ID + " INTEGER, " + BookAnalytics.TIME_SPENT + " INTEGER, "
                        + BookAnalytics.BOOK_ID + " TEXT, " + BookAnalytics.TOC_ID + " INTEGER, " + BookAnalytics.USER_ID + " TEXT)");
            }

            // The version stays at 1, so SQLiteOpenHelper has no older file to upgrade and does
            // not call this.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // There is no GROUP BY or HAVING, and the Uri does not narrow the rows.
        return mHelper.getReadableDatabase().query(BookAnalytics.TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns the new row id, or -1 on failure. A row with id 7 gives
        // the caller's Uri with "/7" appended; a failure gives "/-1".
        return ContentUris.withAppendedId(uri, mHelper.getWritableDatabase().insert(BookAnalytics.TABLE, null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row and returns how many were removed.
        return mHelper.getWritableDatabase().delete(BookAnalytics.TABLE, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().update(BookAnalytics.TABLE, values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Reports the directory MIME type for every Uri, including one that ends in a row id.
        return "vnd.android.cursor.dir/" + BookAnalytics.TABLE;
    }
}
