/*
 * Builds one SQLite file per name given to the constructor, from a fixed list of CREATE TABLE
 * statements. SQLiteOpenHelper calls onCreate when it first opens a file that has no schema
 * version yet. It calls onUpgrade when the stored version is below DATABASE_VERSION. Both paths
 * run the same statement list, so the schema text in CREATE_TABLES is the one place where tables
 * are defined.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates a product's course database: the course structure and its content, lectures, tests and
 * questions, the student's scores, revisions, video notes and gamification events. The tables
 * hold the columns CourseDatabaseManager reads and writes.
 */
public class CourseDbHelper extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper stores this number in the file. Raising it makes the next open of an older
     * file run onUpgrade. Lowering it makes the next open fail, because the default onDowngrade
     * throws.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * No table declares a primary key or a unique column, so inserting the same code twice leaves
     * two rows; any de-duplication is up to the writer. Most values, including sequence numbers,
     * marks, durations and dates, are TEXT, so they compare as text: ORDER BY ChapterSequenceNo
     * puts "10" before "9" unless the query casts. SubjectSequenceNo is INTEGER instead. Flags
     * declared INTEGER DEFAULT 0, such as IsSync, read 0 when an insert leaves them out. TEXT
     * flags such as IsDeleted and IsNew read NULL.
     */
    private static final String[] CREATE_TABLES = {
            "CREATE TABLE IF NOT EXISTS Subject(SubjectCode TEXT ,SubjectName TEXT ,SubjectDisplayName TEXT ,SubjectIconText TEXT ,SubjectbgColor TEXT ,SubjectSequenceNo INTEGER DEFAULT 0 ,IsNew TEXT ,IsDeleted TEXT)",
            "CREATE TABLE IF NOT EXISTS Chapter(ChapterCode TEXT ,ChapterName TEXT ,ChapterDisplayName TEXT ,ChapterSequenceNo TEXT ,IsDeleted TEXT)",
            "CREATE TABLE IF NOT EXISTS Topic(TopicCode TEXT ,TopicName TEXT ,TopicDisplayName TEXT ,TopicSequenceNo TEXT ,IsDeleted TEXT)",
            "CREATE TABLE IF NOT EXISTS SubTopic(SubTopicCode TEXT ,SubTopicName TEXT ,SubTopicDisplayName TEXT ,SubTopicSequenceNo TEXT ,IsDeleted TEXT)",
            "CREATE TABLE IF NOT EXISTS Module(ModuleCode TEXT ,ModuleName TEXT ,ModuleDisplayName TEXT ,ModuleDesc TEXT ,ModuleSequenceNo TEXT ,IsDeleted TEXT)",
            "CREATE TABLE IF NOT EXISTS LESSONPLAN(LessonPlanCode TEXT ,LessonPlanName TEXT ,LessonPlanDisplayName TEXT ,LessonPlanDesc TEXT ,IsEOC TEXT ,IsDeleted TEXT)",
            "CREATE TABLE IF NOT EXISTS ContentStructure(ProductContentCode TEXT ,ProductContentName TEXT ,ProductContentDisplayName TEXT ,ProductContentDescription TEXT ,ProductContentFileUrl TEXT ,ProductCode TEXT ,ProductName TEXT ,CourseCode TEXT ,SubjectCode TEXT ,ChapterCode TEXT ,TopicCode TEXT ,SubTopicCode TEXT ,ModuleCode TEXT ,ModuleNo TEXT ,LessonPlanCode TEXT ,ContentTypeCode TEXT ,ContentTypeName TEXT ,ContentLocationCode TEXT ,ContentLocationName TEXT ,TestCode TEXT ,TestCategoryName TEXT ,IsAssessment TEXT ,IsStantdardTest TEXT ,IsNew TEXT ,IsDeleted TEXT ,ProductContentAVChanged INTEGER DEFAULT 0 ,Dimension1 TEXT ,Dimension1Unit TEXT ,Dimension1Value TEXT ,Dimension2 TEXT ,Dimension2Unit TEXT ,Dimension2Value TEXT ,Dimension3 TEXT ,Dimension3Unit TEXT ,Dimension3Value TEXT ,Dimension4 TEXT ,Dimension4Unit TEXT ,Dimension4Value TEXT ,Dimension5 TEXT ,Dimension5Unit TEXT ,Dimension5Value TEXT ,ProductContentVidPlayResumePos TEXT ,ProductContentVidPlayResumeWindow INTEGER DEFAULT 0 ,ProductContentDownloadState INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS ChapterActivation(UserCode TEXT ,ProductCode TEXT ,ChapterCode TEXT ,Status INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS StudentContentActivitySummaryDetails(StudentUserCode TEXT ,ProductContentCode TEXT ,ContentAccessCount INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS StudentContentActivityIndividualDetails(StudentContentActivityIndividualId TEXT ,IsSync INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS TimeTable(TimeTableId TEXT ,SubjectCode TEXT ,ChapterCode TEXT ,TopicCode TEXT ,SubTopicCode TEXT ,LessonPlanCode TEXT ,TeacherCode TEXT ,TeacherName TEXT ,StartTime TEXT ,StopTime TEXT ,IsCancelled TEXT ,IsDeleted TEXT)",
            "CREATE TABLE IF NOT EXISTS CustomLessonPlan(LPCode TEXT ,LPName TEXT ,LPDisplayName TEXT ,LPDescription TEXT ,ModuleJSON TEXT)",
            "CREATE TABLE IF NOT EXISTS Test(TestCode TEXT ,TestName TEXT ,TestTypeCode TEXT ,TestTypeName TEXT ,TestDirections TEXT ,TestCategoryCode TEXT ,DifficultyLevel TEXT ,PaperCode TEXT ,PaperName TEXT ,PaperQuestionCode TEXT ,PaperTotalMarks TEXT ,PaperTotalQuestion TEXT ,PaperTotalDuration TEXT ,PQMarks TEXT ,Instructions TEXT ,SubjectiveTestHtml TEXT ,IsAVSolution TEXT ,IsTextSolution TEXT ,TestUpdateStatus INTEGER DEFAULT 0 ,IsDeleted TEXT)",
            "CREATE TABLE IF NOT EXISTS Question(QuestionCode TEXT ,QuestionText TEXT ,QuestionType TEXT ,Option1 TEXT ,Option2 TEXT ,Option3 TEXT ,Option4 TEXT ,Option5 TEXT ,Option6 TEXT ,RightAns TEXT ,WrongAns TEXT ,SkipMarks TEXT ,ParagraphText TEXT ,IsTextualExpl INTEGER DEFAULT 0 ,IsAVExpl INTEGER DEFAULT 0 ,AnswerText TEXT ,Explanation TEXT ,ProductContentCodeAV TEXT ,ProductContentCodeTAT TEXT ,StartTime TEXT ,EndTime TEXT ,Instructions TEXT ,MatchA TEXT ,MatchB TEXT ,MatchC TEXT)",
            "CREATE TABLE IF NOT EXISTS QuestionImageTable(QuestionCode TEXT ,ImageName TEXT ,DataUri TEXT)",
            "CREATE TABLE IF NOT EXISTS TestScoreIndividualDetails(TestScoreIndividualDetailsId TEXT ,StudentUserCode TEXT ,CenterCode TEXT ,BatchCode TEXT ,ProductCode TEXT ,ProductContentCode TEXT ,TestCode TEXT ,TestTypeCode TEXT ,TestActualDuration TEXT ,TestAttemptedDuration TEXT ,TestTotalMarks TEXT ,MarksObtained REAL ,TotalQuestion TEXT ,SkipQuestionCount INTEGER ,RightAnswerCount INTEGER ,WrongAnswerCount INTEGER ,Percentage TEXT ,AttemptedTestDate TEXT ,IsSync INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS TestScoreSummaryDetails(TestScoreSummaryDetailsId TEXT ,StudentUserCode TEXT ,CenterCode TEXT ,BatchCode TEXT ,ProductCode TEXT ,ProductContentCode TEXT ,TestCode TEXT ,TestTypeCode TEXT ,TimeTableId TEXT ,TestActualDuration TEXT ,TestTotalMarks TEXT ,TestTotalQuestion TEXT ,TestTotalAttemptedDuration TEXT ,TotalMarksObtained REAL ,TestAttemptedCount INTEGER ,TotalSkipQuestionCount INTEGER ,TotalRightAnswerCount INTEGER ,TotalWrongAnswerCount INTEGER ,FirstAttemptMarksObtained REAL ,FirstTestScoreIndividualDetailsId TEXT ,LastTestScoreIndividualDetailsId TEXT ,TestBestScoreObtained REAL ,TestStatus TEXT ,SolutionStatus TEXT ,IsSolutionViewed INTEGER DEFAULT 0 ,IsSync INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS EOMTestResultDetails(EOMTestResultDetailsId TEXT ,EOMTestScoreIndividualDetailsId TEXT ,StudentUserCode TEXT ,CenterCode TEXT ,BatchCode TEXT ,ProductCode TEXT ,ProductContentCode TEXT ,TestCode TEXT ,QuestionCode TEXT ,IsAnsweredCorrect TEXT ,AttemptedAnswer TEXT ,QuestionMarks TEXT ,QuestionMarksObtained TEXT ,QuestionDuration TEXT ,AnswerOrderSeq TEXT ,AttemptedTestDate TEXT ,IsQuestionSkipped TEXT ,IsTextualSolnViewed TEXT ,IsTATSolnViewed TEXT ,IsAVSolnViewed TEXT ,IsSync INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS EOLObjTestResultDetails(EOLObjTestResultDetailsId TEXT ,EOLObjTestScoreIndividualDetailsId TEXT ,StudentUserCode TEXT ,CenterCode TEXT ,BatchCode TEXT ,ProductCode TEXT ,ProductContentCode TEXT ,TestCode TEXT ,QuestionCode TEXT ,IsAnsweredCorrect TEXT ,AttemptedAnswer TEXT ,QuestionMarks TEXT ,QuestionMarksObtained TEXT ,QuestionDuration TEXT ,AnswerOrderSeq TEXT ,AttemptedTestDate TEXT ,IsQuestionSkipped TEXT ,IsTextualSolnViewed TEXT ,IsTATSolnViewed TEXT ,IsAVSolnViewed TEXT ,IsSync INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS EOCObjTestResultDetails(EOCObjTestResultDetailsId TEXT ,EOCObjTestScoreIndividualDetailsId TEXT ,StudentUserCode TEXT ,CenterCode TEXT ,BatchCode TEXT ,ProductCode TEXT ,ProductContentCode TEXT ,TestCode TEXT ,QuestionCode TEXT ,IsAnsweredCorrect TEXT ,AttemptedAnswer TEXT ,QuestionMarks TEXT ,QuestionMarksObtained TEXT ,QuestionDuration TEXT ,AnswerOrderSeq TEXT ,AttemptedTestDate TEXT ,IsQuestionSkipped TEXT ,IsTextualSolnViewed TEXT ,IsTATSolnViewed TEXT ,IsAVSolnViewed TEXT ,IsSync INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS SubjectiveTestScoreSummaryDetails(StudentUserCode TEXT ,ProductContentCode TEXT ,TestCode TEXT ,IsSolutionViewed INTEGER DEFAULT 0 ,CorrectionDate TEXT)",
            "CREATE TABLE IF NOT EXISTS Revision(UserCode TEXT ,SubjectCode TEXT ,ProductContentCode TEXT ,RevisionName TEXT ,ThumbPath TEXT)",
            "CREATE TABLE IF NOT EXISTS VNote(VNoteID TEXT ,VNoteText TEXT ,VnoteDatetime TEXT ,VnoteImportant INTEGER DEFAULT 0 ,VnoteProductContentCode TEXT ,VnotePosition TEXT ,VnoteSeekBarProgress TEXT ,VNoteTotalDuraton TEXT ,VnoteUserCode TEXT ,VnoteMode TEXT ,VnoteIsSynced INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS Gamification(GamificationSessionID TEXT ,GamificationEventSeq INTEGER ,GamificationUserCode TEXT ,GamificationProductCode TEXT ,GamificationSubjectCode TEXT ,GamificationChapterCode TEXT ,GamificationModuleCode TEXT ,GamificationProductContentCode TEXT ,GamificationEventName TEXT ,GamificationCreatedDateTime TEXT ,GamificationTestScore TEXT ,GamificationRating TEXT ,GamificationSessionTimespent TEXT ,GamificationEventTotalTime TEXT ,GamificationEventTimespent TEXT ,GamificationIsSynced INTEGER DEFAULT 0)"
    };

    /**
     * Each distinct databaseName opens a separate file with this same schema, so two names never
     * share rows.
     */
    public CourseDbHelper(Context context, String databaseName) {
        // A null cursor factory means queries return the platform's default cursors.
        super(context, databaseName, null, DATABASE_VERSION);
    }

    /**
     * SQLiteOpenHelper runs this inside a transaction and records the version only after it
     * returns. If any statement throws, nothing is kept and the next open tries again from an
     * empty file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Statements run in array order. No table references another, so the order does not
        // matter, and a new table can simply be appended.
        for (String sql : CREATE_TABLES) {
            // execSQL takes one statement per call and returns no rows, so each entry must be a
            // single CREATE statement.
            db.execSQL(sql);
        }
    }

    /**
     * Reached only when a file's stored version is lower than DATABASE_VERSION.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Re-running the list with IF NOT EXISTS creates only the tables the file lacks; existing
        // tables keep their columns and rows. For example, with the version raised to 2, a newly
        // appended table is created, but a column added to the Question statement does not reach a
        // file that already has Question.
        onCreate(db);
    }
}
