/*
 * Builds the student file from a fixed list of CREATE TABLE statements, in the same way as
 * CourseDbHelper. onCreate runs the list on a new file, and onUpgrade re-runs it when
 * DATABASE_VERSION rises. MessageAttachment is the only table with a declared key.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the student database: the logged-in user, the products and batches assigned to him, and
 * his messages with their attachments. The tables hold the columns StudentDatabaseManager reads
 * and writes.
 */
public class StudentDbHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on the next open of an older file.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * MessageAttachment points to its message through the MessageID text column, without a foreign
     * key, so deleting a Message row leaves its attachments in place. Message flags default to 0,
     * so an inserted message reads as unread and unsynced until it is set otherwise. AttachmentID
     * is assigned by SQLite.
     */
    private static final String[] CREATE_TABLES = {
            "CREATE TABLE IF NOT EXISTS UserDetails(CustomerCode TEXT ,UserCode TEXT ,CurrentCenter TEXT ,DateOfAdmission TEXT ,TotalFees TEXT ,PaymentMade TEXT ,PaymentPending TEXT ,FName TEXT ,MName TEXT ,LName TEXT ,EmailId TEXT ,ContactNo1 TEXT ,ContactNo2 TEXT ,Pincode TEXT ,CityCode TEXT ,CityName TEXT ,StateCode TEXT ,StateName TEXT ,CountryCode TEXT ,CountryName TEXT ,SBEntryCode TEXT ,StudentCode TEXT ,LoginId TEXT ,Password TEXT ,IsLoggedIn INTEGER DEFAULT 0 ,Address TEXT ,ProfilePic TEXT ,IsUAT INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS UserProductDetails(UserCode TEXT ,ProductCode TEXT ,ProductName TEXT ,CustomerCode TEXT ,CourseCode TEXT ,CourseName TEXT ,CourseDisplayName TEXT ,ClassProductCode TEXT ,ClassProductName TEXT ,AssignedProductVersionId TEXT ,InstallationMedia TEXT ,IsAssessment TEXT ,IsOnline TEXT ,IsMonthlySubs TEXT ,SubjectCodes TEXT ,ProductPlatformCode TEXT ,ValidityStartDate TEXT ,ValidityEndDate TEXT ,ValidityEndDateInitial TEXT ,SubscriptionType TEXT ,DBVersion TEXT ,UserProductCode TEXT)",
            "CREATE TABLE IF NOT EXISTS UserBatchDetails(UserCode TEXT ,ProductCode TEXT ,ClassProductCode TEXT ,BatchCode TEXT ,BatchName TEXT ,CenterCode TEXT ,CenterName TEXT)",
            "CREATE TABLE IF NOT EXISTS UserChildDetails(ParentUserCode TEXT)",
            "CREATE TABLE IF NOT EXISTS Message(MessageID TEXT ,ParentMessageId TEXT ,Title TEXT ,RollName TEXT ,SubTitle TEXT ,Content TEXT ,AttachmentUrl TEXT ,DateTime TEXT ,ModifiedDateTime TEXT ,UserID TEXT ,MessageUserId TEXT ,IsReply INTEGER DEFAULT 0 ,IsDeleted INTEGER DEFAULT 0 ,IsSync INTEGER DEFAULT 0 ,IsRead INTEGER DEFAULT 0 ,SendStatus TEXT ,AttachmentCount INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS MessageAttachment(AttachmentID INTEGER PRIMARY KEY AUTOINCREMENT ,MessageID TEXT ,ServerUrl TEXT ,LocalPath TEXT ,Size TEXT ,DownloadState INTEGER DEFAULT 0)"
    };

    /**
     * Each distinct databaseName is its own file with this schema.
     */
    public StudentDbHelper(Context context, String databaseName) {
        super(context, databaseName, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The statements are independent, so their order is free. A statement that throws rolls
        // back the whole creation.
        for (String sql : CREATE_TABLES) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Because of IF NOT EXISTS, existing tables keep their columns; only tables the file lacks
        // are created.
        onCreate(db);
    }
}
