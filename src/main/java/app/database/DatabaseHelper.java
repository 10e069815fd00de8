/*
 * Defines the SQLite schema for locally stored user, product, analytics and test-attempt data, and
 * brings older database files up to that schema. Android's SQLiteOpenHelper calls onCreate when
 * the file is first created, and onUpgrade when the file's stored version is below
 * DATABASE_VERSION. onCreate runs every table statement. onUpgrade ignores oldVersion and reruns
 * the same column checks through addColumnIfMissing, then makes sure the random-sequence table
 * exists. Each step is skipped when its column or table is already there, so an already current
 * schema is left unchanged.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    //create query
    private final String CREATE_USERINFO_TABLE = "CREATE TABLE IF NOT EXISTS UserDetails(CustomerCode TEXT ,UserCode TEXT ,CurrentCenter TEXT ,DateOfAdmission TEXT ,TotalFees TEXT ,PaymentMade TEXT ,PaymentPending TEXT ,JoiningCenter TEXT ,FName  TEXT ,MName TEXT ,LName TEXT ,EmailId TEXT ,ContactNo1 TEXT ,ContactNo2 TEXT ,Location TEXT ,Pincode TEXT ,CityCode TEXT ,CityName TEXT ,StateCode TEXT ,StateName TEXT ,CountryCode TEXT ,CountryName TEXT ,SBEntryCode TEXT ,StudentCode TEXT ,LoginId TEXT ,Password TEXT ,DeviceOS TEXT ,DeviceMacId TEXT ,DeviceName TEXT ,DeviceModel TEXT ,DevicePlatform TEXT ,DeviceSerialNo TEXT ,DeviceVersion TEXT ,DeviceWifiMac TEXT ,AppVersion TEXT ,AcademicYear TEXT ,DistributedDomainName TEXT ,DistributedPortNo TEXT ,CloudDomainName TEXT ,IsDeleted TEXT ,LastSyncDT TEXT ,IsLoggedIn INTEGER ,Address TEXT);";

    /**
     * The table has no key or unique constraint, so inserting the same UserCode and ProductCode
     * twice stores two rows.
     */
    private final String CREATE_USER_PRODUCT_DETAILS = "CREATE TABLE IF NOT EXISTS UserProductDetails(UserCode TEXT ,ProductCode TEXT,ProductName TEXT,ProductType TEXT,ProductValidity TEXT);";

    //create query
    private final String CREATE_TABLE_DYNAMIC_QUESTION_IMAGE = "CREATE TABLE if not exists QuestionImageTable(QuestionCode TEXT ,ImageName TEXT ,DataUri TEXT  );";

    /**
     * This is the only table with an AUTOINCREMENT primary key, so each analytics row gets its own
     * id even when every other column is repeated.
     */
    private final String CREATE_USER_ANALYTICS_DETAILS = "CREATE TABLE IF NOT EXISTS UserAnalytics(id INTEGER  PRIMARY KEY AUTOINCREMENT,UserCode TEXT ,activityName TEXT ,eventName TEXT ,eventProperties TEXT ,screenName TEXT ,isSynced INTEGER  );";


    //create query
    private final String CREATE_TABLE_DYNAMIC_TEST_TILE = "create table if not exists DynamicTestDetails(OnlineStudentAssignmentId INTEGER ,TestId TEXT ,OnlineAssignTestId TEXT ,StudentUserCode TEXT ,TestActualDuration INTEGER ,TestAttemptedDuration INTEGER ,TestTotalMarks TEXT ,MarksObtained TEXT ,TotalQuestion TEXT ,SkipQuestionCount TEXT ,RightAnswerCount TEXT ,IncorrectAnswerCount TEXT ,TestAttemptedDate TEXT ,TestCompletedDate TEXT ,TestCode TEXT ,TestName TEXT ,AssignTestDescription TEXT ,SubjectCode TEXT ,SubjectName TEXT ,ChapterCode TEXT ,TestAssignStartDate TEXT ,StartDate TEXT ,Starttime TEXT ,TestAssignEndDate TEXT ,EndDate TEXT ,Endtime TEXT,NoOfAttempt TEXT ,TestPaperId TEXT ,TestCategoryId TEXT ,TestCategoryName TEXT ,PaperId TEXT ,ProductCode TEXT ,IsDemo INTEGER DEFAULT 0 ,IsShowFeedback INTEGER DEFAULT 0 ,IsShowSolutionImmediate INTEGER DEFAULT 0 ,AppliedTemplate TEXT ,IsShowSolutionAfterTest INTEGER DEFAULT 0 ,IsTestResume INTEGER DEFAULT 0 ,OnlineStudentAssignmentPaperId TEXT,Active INTEGER DEFAULT 0 ,LastAttemptNumber INTEGER DEFAULT 0,SolutionActive INTEGER DEFAULT 0 ,Firstattempt TEXT ,Lastattempt TEXT ,Bestattempt TEXT ,SubjPaper TEXT ,SubjSolution TEXT ,IsViewSolution INTEGER DEFAULT 0 ,ViewSolution TEXT ,IsViewReport INTEGER DEFAULT 0 ,ViewReport TEXT ,IsViewDiagnostic INTEGER DEFAULT 0 ,ViewDiagnostic TEXT ,IsEmailDiagnostic INTEGER DEFAULT 0 ,EmailDiagnostic TEXT ,IsDownloadDiagnostic INTEGER DEFAULT 0 ,DownloadDiagnostic TEXT ,Isdelete INTEGER DEFAULT 0, TestStatus TEXT, IsShowEOMR INTEGER DEFAULT 0, IsShowQuestionInSinglePage INTEGER DEFAULT 0, IsDownloadQuestions INTEGER DEFAULT 0, IsDownloadPdf INTEGER DEFAULT 0, IsQuestionRandom INTEGER DEFAULT 0,hasoptionalquestions INTEGER DEFAULT 0,maxanswerallowed INTEGER DEFAULT 0)";

    /**
     * A column added here must also be added in onUpgrade, because onCreate never runs on an
     * existing file and upgraded installs would otherwise lack it.
     */
    private final String CREATE_TABLE_DYNAMIC_QUESTION = "CREATE TABLE if not exists DynamicQuestionTable(QuestionCode TEXT ,QuestionText TEXT ,QuestionType TEXT ,QuestionLevel TEXT ,Option1 TEXT ,Option2 TEXT ,Option3 TEXT ,Option4 TEXT ,Option5 TEXT ,Option6 TEXT ,RightAns TEXT ,WrongAns TEXT ,SkipMarks TEXT ,ParagraphCode TEXT ,ParagraphText TEXT ,IsTextualExpl NUMERIC ,IsAVExpl NUMERIC ,IsTATExpl NUMERIC ,AnswerText TEXT ,Explanation TEXT ,ProductContentCodeAV TEXT ,StartTime TEXT ,EndTime TEXT ,IsSync INTEGER DEFAULT 0,IsDeleted TEXT ,IsNew TEXT DEFAULT 0,UpdatedOn TEXT, Instructions TEXT, MatchA TEXT, MatchB TEXT, MatchC TEXT, DynamicQueSectionID INTEGER DEFAULT 0, DynamicQueSectionName TEXT, DynamicQueSectionSeq INTEGER DEFAULT 0, DynamicQuestionNum INTEGER DEFAULT 0, DynamicQuestionFIBType INTEGER DEFAULT 0, DynamicQuestionOnlineassgnID INTEGER ,TestCode TEXT, QuestionID INTEGER DEFAULT 0,PaperQuestionID INTEGER DEFAULT 0,PaperID INTEGER DEFAULT 0,OmrOptionCount INTEGER DEFAULT 0, OmrColumnACount INTEGER DEFAULT 0, OmrColumnBCount INTEGER DEFAULT 0, OmrColumnCCount INTEGER DEFAULT 0, maxanswerallowed INTEGER DEFAULT 0, hasoptionalquestions INTEGER DEFAULT 0, isEncrypted INTEGER DEFAULT 0 )";

    /**
     * Attempt marks and counts are TEXT, so SQL ordering or comparison on them is textual unless
     * callers cast; for example, "9" sorts after "10".
     */
    private final String CREATE_TABLE_DYNAMIC_TEST_SUMMERY_DETAILS = "create table if not exists DynamicTestSummeryDetails(OnlineStudentAssignmentId INTEGER ,TestId TEXT ,SubjectDisplayName TEXT ,TestCode TEXT ,TestName TEXT ,OnlineAssignTestId TEXT ,StudentUserCode TEXT ,ProductCode TEXT ,TestActualDuration TEXT ,TestTotalMarks TEXT ,TotalQuestion TEXT ,FirstAttemptMarks TEXT ,LastAttemptMarks TEXT ,BestAttemptMarks TEXT ,BestAttemptNumber TEXT ,AttemptCount TEXT)";

    /**
     * IsStarted, IsSync and IsAutoSubmitted default to 0, so rows inserted without them read as
     * not started, not synced and not auto-submitted.
     */
    private final String CREATE_TABLE_DYNAMIC_TEST_INDIVIDUAL_DETAILS = "create table if not exists DynamicTestIndividualDetails(DeviceUniqueID TEXT ,OnlineStudentAssignmentId INTEGER ,TestPaperId TEXT ,AttemptNumber INTEGER ,TotalMarks TEXT ,MarksObtained TEXT ,TotalQuestion TEXT ,SkipQuestionCount TEXT ,RightAnswerCount TEXT ,WrongAnswerCount TEXT ,AttemptedDate TEXT ,CompletedDate TEXT ,IsSolutionViewed TEXT ,IsTestSubmitted INTEGER ,TestTime TEXT ,TotalTimeConsume TEXT ,IsStarted INTEGER DEFAULT 0 ,DyTEstIndDetailsUserCode TEXT ,IsSync INTEGER DEFAULT 0 ,OnlineStudentAssignmentPaperId TEXT, IsShowQuestionInSinglePage INTEGER DEFAULT 0 ,IsAutoSubmitted INTEGER DEFAULT 0 )";

    /**
     * Each row is one question's answer state within one attempt. The transition counters such as
     * CorrectToIncorrect default to 0 until callers update them.
     */
    private final String CREATE_TABLE_DYNAMIC_TEST_QUESTION_DETAILS = "create table if not exists DynamicTestQuestionDetails(DeviceUniqueID TEXT ,PaperQuestionId INTEGER ,PaperId INTEGER DEFAULT 0,PaperSectionId INTEGER DEFAULT 0,QuestionId INTEGER DEFAULT 0,StudentAnswer TEXT ,AnswerSelected TEXT ,TimeSpent INTEGER DEFAULT 0 ,IsQuestionSkipped INTEGER ,AttemptedAnswer TEXT ,IsAnsweredCorrect INTEGER DEFAULT 0,QuestionMarks TEXT ,QuestionMarksObtained TEXT ,IsTextualSolnViewed INTEGER DEFAULT 0 ,IsAVSolnViewed INTEGER DEFAULT 0 ,IsTATSolnViewed INTEGER DEFAULT 0 ,IsQuestonSubmitted INTEGER DEFAULT 0 ,CorrectToIncorrect INTEGER DEFAULT 0 ,IncorrectToCorrect INTEGER DEFAULT 0 ,IncorrectToIncorrect INTEGER DEFAULT 0 ,CorrectToUnanswered INTEGER DEFAULT 0 ,InCorrectToUnanswered INTEGER DEFAULT 0 ,MarkforReview INTEGER ,AnsweredMarkedforReview INTEGER ,BonusMark TEXT ,OnlineStudentAssignmentPaperId TEXT )";


    /**
     * This table is recreated in onUpgrade as well as in onCreate, because older files may not
     * contain it.
     */
    private final String CREATE_TABLE_DYNAMIC_TEST_RANDOM_SEQUENCE = "CREATE TABLE if not exists DynamicTestRandomSeq(RandomSeqUserAssignmentID INTEGER ,RandomSeqQuestionID TEXT ,RandomSeqNo INTEGER );";


    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing files the next time
     * they are opened; lowering it below a file's stored version makes that open fail.
     */
    private static final int DATABASE_VERSION = 12;

    /**
     * The file name comes from the caller, so several database files can share this schema. The
     * null factory means default cursors are used. Nothing is opened until a readable or writable
     * database is requested.
     */
    public DatabaseHelper(Context context, String DATABASE_NAME) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // None of these statements declares a foreign key, so their order has no effect on whether
        // they succeed.
        sqLiteDatabase.execSQL(CREATE_USERINFO_TABLE);
        sqLiteDatabase.execSQL(CREATE_USER_PRODUCT_DETAILS);
        sqLiteDatabase.execSQL(CREATE_USER_ANALYTICS_DETAILS);

        sqLiteDatabase.execSQL(CREATE_TABLE_DYNAMIC_TEST_TILE);
        sqLiteDatabase.execSQL(CREATE_TABLE_DYNAMIC_QUESTION);
        sqLiteDatabase.execSQL(CREATE_TABLE_DYNAMIC_QUESTION_IMAGE);
        sqLiteDatabase.execSQL(CREATE_TABLE_DYNAMIC_TEST_SUMMERY_DETAILS);
        sqLiteDatabase.execSQL(CREATE_TABLE_DYNAMIC_TEST_INDIVIDUAL_DETAILS);
        sqLiteDatabase.execSQL(CREATE_TABLE_DYNAMIC_TEST_QUESTION_DETAILS);
        sqLiteDatabase.execSQL(CREATE_TABLE_DYNAMIC_TEST_RANDOM_SEQUENCE);
    }

    /**
     * Probes for the column by compiling a SELECT of it. SQLite rejects the statement when the
     * column is absent, and the catch then adds the column. Names are joined into the SQL
     * unquoted, so callers must pass plain identifiers.
     */
    void addColumnIfMissing(SQLiteDatabase db, String tableName, String columnName, String columnDefinition) {
        try {
            // The cursor is closed at once because only the compile step matters; no rows are ever
            // read.
            db.rawQuery("SELECT " + columnName + " FROM " + tableName + ";", null).close();
        } catch (Exception e) {
            // A printed stack trace here is the expected signal during an upgrade that a column is
            // about to be added.
            e.printStackTrace();
            // Column doesn't exist, so add it
            db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + columnDefinition + ";");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Example: a version 11 file without maxanswerallowed makes the probe fail, so the column
        // is added, and existing rows then read its default of 0. On a file that already has the
        // column, the probe succeeds and nothing is altered.
        addColumnIfMissing(db, "DynamicQuestionTable", "maxanswerallowed", "INTEGER DEFAULT 0");
        addColumnIfMissing(db, "DynamicQuestionTable", "hasoptionalquestions", "INTEGER DEFAULT 0");

        // This column has no default, so rows that existed before the upgrade hold NULL in it
        // until they are rewritten.
        addColumnIfMissing(db, "DynamicTestIndividualDetails", "OnlineStudentAssignmentPaperId", "TEXT");

        addColumnIfMissing(db, "DynamicTestQuestionDetails", "OnlineStudentAssignmentPaperId", "TEXT");

        // TestStatus is TEXT without a default, so attempts stored before the upgrade have a NULL
        // status.
        addColumnIfMissing(db, "DynamicTestDetails", "TestStatus", "TEXT");

        addColumnIfMissing(db, "DynamicTestIndividualDetails", "IsAutoSubmitted", "INTEGER DEFAULT 0");

        addColumnIfMissing(db, "DynamicTestDetails", "IsShowEOMR", "INTEGER DEFAULT 0");

        addColumnIfMissing(db, "DynamicTestDetails", "IsShowQuestionInSinglePage", "INTEGER DEFAULT 0");

        addColumnIfMissing(db, "DynamicTestDetails", "IsDownloadQuestions", "INTEGER DEFAULT 0");

        // The four OMR counts are added as separate calls so that a file missing only some of them
        // still gets each missing one.
        addColumnIfMissing(db, "DynamicQuestionTable", "OmrOptionCount", "INTEGER DEFAULT 0");
        addColumnIfMissing(db, "DynamicQuestionTable", "OmrColumnACount", "INTEGER DEFAULT 0");
        addColumnIfMissing(db, "DynamicQuestionTable", "OmrColumnBCount", "INTEGER DEFAULT 0");
        addColumnIfMissing(db, "DynamicQuestionTable", "OmrColumnCCount", "INTEGER DEFAULT 0");

        addColumnIfMissing(db, "DynamicQuestionTable", "isEncrypted", "INTEGER DEFAULT 0");

        // The same column name exists in DynamicTestDetails and DynamicTestIndividualDetails; each
        // table is checked separately.
        addColumnIfMissing(db, "DynamicTestIndividualDetails", "IsShowQuestionInSinglePage", "INTEGER DEFAULT 0");

        addColumnIfMissing(db, "DynamicTestDetails", "IsDownloadPdf", "INTEGER DEFAULT 0");

        addColumnIfMissing(db, "DynamicTestDetails", "IsQuestionRandom", "INTEGER DEFAULT 0");

        // These two columns already appear above for DynamicQuestionTable; this pair targets
        // DynamicTestDetails, which has its own copies.
        addColumnIfMissing(db, "DynamicTestDetails", "hasoptionalquestions", "INTEGER DEFAULT 0");
        addColumnIfMissing(db, "DynamicTestDetails", "maxanswerallowed", "INTEGER DEFAULT 0");

        // IF NOT EXISTS makes this a no-op when the table is already present. It runs after the
        // column checks, but because it touches a different table, the order does not matter.
        db.execSQL(CREATE_TABLE_DYNAMIC_TEST_RANDOM_SEQUENCE);
    }
}
