/*
 * Keeps the app's local SQLite store of course structure, tests, questions, notes, revisions, time
 * tables and learner progress, and implements DataStore on top of it. One shared instance from
 * getInstance owns a CourseDbHelper and a single SQLiteDatabase handle. Most methods borrow that
 * handle through getDatabase and hand it back through closeDatabase, and a counter keeps it open
 * while any borrow is outstanding. That is what lets saveContentData, saveTestResult or
 * getSubjects call recordExists, getSummaryScore or the progress queries in the middle of their
 * own work. Reads turn cursors into model objects, writes upsert by asking recordExists first, and
 * sync code pulls unsynced rows and later flags them.
 */
package app.course;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import app.api.DataStore;
import app.database.CourseDbHelper;
import app.model.AnalyticsEvent;
import app.model.Chapter;
import app.model.ContentItem;
import app.model.ContentSyncResponse;
import app.model.CourseModule;
import app.model.LectureSchedule;
import app.model.LessonPlan;
import app.model.QuestionDetail;
import app.model.QuestionImage;
import app.model.RevisionContent;
import app.model.SubTopic;
import app.model.Subject;
import app.model.TestItem;
import app.model.TestResult;
import app.model.Topic;
import app.notes.Note;
import app.ui.AppUtils;

/**
 * Every method that calls getDatabase is expected to call closeDatabase once for that call,
 * normally in a finally block. The handle is closed only when the outstanding count falls back to
 * zero, so nested borrows made by helper queries never close a connection that an outer method is
 * still using.
 */
public class CourseDatabaseManager implements DataStore {
    final boolean enabled = true;
    /**
     * Context the instance was created with; the same context is passed to CourseDbHelper when the
     * helper is built.
     */
    Context context;
    /**
     * Shared instance returned by getInstance; it is replaced whenever getInstance is called with
     * create set to true.
     */
    private static CourseDatabaseManager mCourseManagerInstance;
    /**
     * Helper for the database file named at construction; getDatabase asks it for a handle only
     * when the outstanding borrow count goes from zero to one.
     */
    private CourseDbHelper mCourseDBHandler;
    /**
     * The single handle shared by all borrowers. It keeps pointing at the closed handle after the
     * last release, and the next first borrow replaces it with a newly opened one.
     */
    private SQLiteDatabase mDatabase;
    /**
     * Mode value for writes; isWritableMode tests for the literal 1, which is this value.
     */
    private final int DATABASE_OPEN_MODE_WRITABLE = 1;
    /**
     * Mode value for reads. The mode is only consulted on a first borrow, so a read made while a
     * writable handle is already borrowed receives that same writable handle.
     */
    private final int DATABASE_OPEN_MODE_READABLE = 2;
    /**
     * Number of outstanding borrows of mDatabase. Example: saveItems borrows (count 1), the
     * recordExists inside upsertTest borrows (2) and releases (1), and only the finally block in
     * saveItems brings the count to 0 and closes the handle.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();


    /**
     * Private so that instances come only from getInstance; no connection is opened here, the
     * handle is opened lazily by the first getDatabase call.
     */
    private CourseDatabaseManager(Context context, String databaseName) {
        mDatabase = null;
        this.context = context;
        // Creating database handler to manage database creation
        //and version management
        mCourseDBHandler = new CourseDbHelper(context, databaseName);
    }

    /**
     * Returns true only for 1. Besides choosing the open mode, it is reused to turn 0/1 columns
     * into booleans, such as the ChapterActivation status in getChaptersWithActivation and
     * ProductContentAVChanged in getContentList.
     */
    private boolean isWritableMode(int value) {
        if (value == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Maps true to 1 and false to 0 for integer columns such as GamificationIsSynced and
     * ChapterActivation.Status.
     */
    private int booleanToInt(boolean value){

        int retVal = 0;

        if (value == false) {
            retVal = 0;
        } else {
            retVal = 1;
        }

        return retVal;

    }

    /**
     * Getting a private sharedDatabaseManager object, when calling getter method
     *
     * @return CourseDatabaseManager
     */
    public static synchronized CourseDatabaseManager getInstance(Context context, String databaseName, boolean create) {

        // With create set, a new instance with its own helper is built even when one exists, so
        // later calls without create receive the new one, while earlier holders keep the old
        // instance and its handle.
        if (create) {
            mCourseManagerInstance = new CourseDatabaseManager(context, databaseName);
            return mCourseManagerInstance;
        }

        // Without create, the first call's context and database name win; names passed on later
        // calls are ignored once an instance exists. The method is synchronized, so two threads
        // making the first call get one instance.
        if (mCourseManagerInstance == null) {
            mCourseManagerInstance = new CourseDatabaseManager(context, databaseName);
        }

        return mCourseManagerInstance;
    }

    /**
     * Get a database instance depending upon the parameter.
     *
     * @param readWriteMode
     * @return
     */
    public synchronized SQLiteDatabase getDatabase(int readWriteMode) {
        // Only the borrow that raises the count from zero to one opens a handle, in the mode it
        // asked for. Later borrows get the same handle whatever mode they pass, until every borrow
        // has been released. The method is synchronized with closeDatabase, so opening and closing
        // never interleave between threads.
        if (mOpenCounter.incrementAndGet() == 1) {
            if (isWritableMode(readWriteMode)) {
                mDatabase = mCourseDBHandler.getWritableDatabase();
            } else if (readWriteMode == DATABASE_OPEN_MODE_READABLE) {
                mDatabase = mCourseDBHandler.getReadableDatabase();
            }
        }

        // Runs on every borrow, nested ones included, just before the shared handle is returned to
        // the caller.
        mDatabase.disableWriteAheadLogging();

        return mDatabase;
    }

    public synchronized void closeDatabase() {
        // Closes the handle only when the last outstanding borrow is released. Each getDatabase
        // call needs exactly one matching release: with too few the connection stays open, and
        // with too many the count goes below zero, so the next getDatabase raises it to zero
        // instead of one and returns the closed handle without reopening it.
        if (mOpenCounter.decrementAndGet() == 0) {
            mDatabase.close();

        }

    }

    /**
     * Releases one use of the shared database.
     */
    @Override
    public void releaseDatabase() {
        // Lets DataStore callers release a borrow taken elsewhere; it decrements the same counter
        // as closeDatabase.
        closeDatabase();
    }

    /**
     * Get the subject progress
     *
     * @param subjectCode
     * @return
     */
    private float getSubjectProgress(String subjectCode, final String userCode) {
        float percentage = 0f;

        // Counts the subject's content rows in the listed type codes as two groups (columns 0 and
        // 1), and counts how many of those rows have a user activity summary row (column 2) or a
        // test score row with TestTotalMarks present (column 3). The left outer joins keep
        // unmatched content, whose joined code is null and so is not counted.
        String progressQuery = "select  SUM(CASE WHEN c.ContentTypeCode = '01'  or c.ContentTypeCode = '09'   or c.ContentTypeCode = '10'   or c.ContentTypeCode = '11' THEN 1 else 0 end) 'AV Lecture',  SUM( CASE WHEN c.ContentTypeCode = '02'  or c.ContentTypeCode = '04' or c.ContentTypeCode = '05'  or c.ContentTypeCode = '06' or c.ContentTypeCode = '12' THEN 1 else 0 end) 'EOM',  count(s.ProductContentCode)" +
                " , count(t.ProductContentCode) from ContentStructure  c   left outer join StudentContentActivitySummaryDetails s on c.ProductContentCode = s.ProductContentCode and s.studentusercode = '" + userCode + "' left outer join TestScoreSummaryDetails t on c.ProductContentCode =  t.ProductContentCode " +
                " and t.TestTotalMarks is not null  and t.studentusercode = '" + userCode + "' where c.SubjectCode ='" + subjectCode + "' and c.ContentTypeCode in('01','02','04','05','06','09','10','11','12') ";


        Cursor cursor = null;
        try {
            // Borrows the shared handle; when called from getSubjects the outer borrow is still
            // open, so this only raises the count.
            cursor = getDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(progressQuery, null);

            if (cursor.moveToFirst()) {
                int totalAvLec = cursor.getInt(0);
                int totalEom = cursor.getInt(1);
                int seenCount = cursor.getInt(2);
                int testOptedCount = cursor.getInt(3);
                // Progress is (viewed plus tested) divided by (group one plus group two), times
                // 100. Example: 6 and 4 content rows with 3 viewed and 2 tested give 5 / 10 * 100
                // = 50.0.
                float totalCount = totalAvLec + totalEom;
                float seenTotalCount = seenCount + testOptedCount;
                // A subject with no matching content leaves the result at 0 instead of dividing by
                // zero; any query error is printed and also returns 0.
                if (totalCount != 0) {
                    percentage = seenTotalCount / totalCount;
                    percentage = percentage * 100;
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();

        } finally {
            // The cursor is closed before the borrow is released so no open cursor refers to a
            // handle that may be closed next.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();

            }

            // Released even when the query throws, so a nested call from getSubjects leaves the
            // count exactly where it found it.
            closeDatabase();
        }

        return percentage;
    }

    /**
     * Get the chapter progress
     *
     * @param subjectCode
     * @return
     */
    private float getChapterProgress(String subjectCode, String chapterCode, final String userCode) {
        float percentage = 0f;

        // Same counts as getSubjectProgress with an extra ChapterCode filter, so only one
        // chapter's content of the subject is counted.
        String progressQuery = "select  SUM( CASE WHEN c.ContentTypeCode = '01'  or c.ContentTypeCode = '09'   or c.ContentTypeCode = '10'   or c.ContentTypeCode = '11' THEN 1 else 0 end) 'AV Lecture',  " +
                "SUM( CASE WHEN c.ContentTypeCode = '02'  or c.ContentTypeCode = '04' or c.ContentTypeCode = '05'  or c.ContentTypeCode = '06' or c.ContentTypeCode = '12' THEN 1 else 0 end) 'EOM',  count(s.ProductContentCode) " +
                ", count(t.ProductContentCode) from ContentStructure  c   left outer join StudentContentActivitySummaryDetails s on c.ProductContentCode = s.ProductContentCode " +
                "and s.studentusercode = '" + userCode + "' left outer join TestScoreSummaryDetails t on c.ProductContentCode =  t.ProductContentCode  and t.TestTotalMarks is not null  and t.studentusercode = '" + userCode + "' where c.SubjectCode ='" + subjectCode + "' and c.ContentTypeCode in('01','02','04','05','06','09','10','11','12') and c.ChapterCode = '" + chapterCode + "'  ";

        Cursor cursor = null;
        try {
            cursor = getDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(progressQuery, null);

            if (cursor.moveToFirst()) {
                int totalAvLec = cursor.getInt(0);
                int totalEom = cursor.getInt(1);
                int seenCount = cursor.getInt(2);
                int testOptedCount = cursor.getInt(3);
                float totalCount = totalAvLec + totalEom;
                float seenTotalCount = seenCount + testOptedCount;
                // The division is done in float, so 1 of 3 gives about 33.33; a chapter with no
                // matching content returns 0.
                if (totalCount != 0) {
                    percentage = seenTotalCount / totalCount;
                    percentage = percentage * 100;
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();

            }

            // Called from getChaptersWithActivation while that method's cursor is open; this
            // release only brings the count back to the outer borrow's level.
            closeDatabase();
        }

        return percentage;
    }

    /**
     * Delete a Test
     *
     * @param testCode
     */
    @Override
    public void deleteTest(String testCode) {

        // Removes the Test row outright. execSQL returns no row count and errors are printed and
        // swallowed, so callers cannot tell whether a row was deleted.
        String deleteContent = "Delete from Test where TestCode = '" + testCode + "'";
        try {
            getDatabase(DATABASE_OPEN_MODE_WRITABLE).execSQL(deleteContent);
            Log.d("course_db", deleteContent);
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Delete a Custom lesson Plans
     *
     * @param timeTableId
     */
    @Override
    public void deleteCustomLessonPlan(String timeTableId) {
        // The subquery finds the lesson plan of the given time table entry, so this must run
        // before deleteItem removes that TimeTable row; afterwards the subquery finds nothing and
        // no lesson plan is deleted.
        String deleteContent = "Delete from CustomLessonPlan where  LPCode =           (select LessonPlanCode from TimeTable where TimeTableId = '" + timeTableId + "')";
        try {
            getDatabase(DATABASE_OPEN_MODE_WRITABLE).execSQL(deleteContent);
            Log.d("course_db", deleteContent);
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Delete a Time Table
     *
     * @param timeTableId
     */
    @Override
    public void deleteItem(String timeTableId) {
        // Deletes the time table entry by id; a missing id deletes nothing and reports nothing.
        String deleteContent = "Delete from TimeTable where TimeTableId = '" + timeTableId + "'";
        try {
            getDatabase(DATABASE_OPEN_MODE_WRITABLE).execSQL(deleteContent);
            Log.d("course_db", deleteContent);
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            closeDatabase();
        }
    }


    /**
     * Delete a revision of a user
     *
     * @param productContentCode
     */
    @Override
    public void updateItem(String productContentCode, String userCode) {
        // Removes the Revision row that saveRevision keyed by content code and user code, matching
        // on the same two columns.
        String deleteContent = "Delete from Revision where  ProductContentCode = '" + productContentCode + "' and  UserCode = '" + userCode + "' ";
        try {
            getDatabase(DATABASE_OPEN_MODE_WRITABLE).execSQL(deleteContent);
            Log.d("course_db", deleteContent);
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Mark a row of any table as synced
     *
     * @param tableName
     */
    @Override
    public void markSynced(String tableName, String columnNameWHereClause, String rowSpecificCode, String coumnNameSyncStatus) {

        // The handle is borrowed before the try, so the finally block always has a borrow to
        // release.
        SQLiteDatabase database = getDatabase(DATABASE_OPEN_MODE_WRITABLE);
        try {
            ContentValues updateValues = new ContentValues();
            updateValues.put(coumnNameSyncStatus, 1);
            // Table, key column and flag column are all supplied by the caller and the where
            // clause is built from them, so the caller decides which row gets its flag set to 1.
            // CONFLICT_IGNORE means a constraint clash leaves the row unchanged instead of
            // throwing.
            database.updateWithOnConflict(tableName, updateValues, columnNameWHereClause + " = '" + rowSpecificCode + "'", null, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            closeDatabase();
        }
    }

    /**
     * Get Content File path of the Content
     *
     * @param productContentCode
     * @return
     */
    @Override
    public String getContentFileUrl(String productContentCode) {


        // Returns an empty string when no content row matches, and null when the row exists but
        // its url column is null.
        String query = "SELECT ProductContentFileUrl FROM ContentStructure WHERE ProductContentCode = '" + productContentCode + "'";
        String path = "";

        Cursor cursor = null;
        try {
            cursor = getDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(query, null);

            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex("ProductContentFileUrl");
                path = cursor.getString(columnIndex);
                Log.d("course_db", "isExistSummaryDetails -- " + path);

            }

        } catch (Exception mException) {
            mException.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();

            }

            closeDatabase();
        }

        return path;
    }

    /**
     * Get the module display name (or the content display name when there is no module)
     * and the subject display name of a content
     *
     * @param productContentCode
     * @return
     */
    @Override
    public String[] getModuleAndSubjectNames(String productContentCode) {
        // Both slots start empty, so callers get two empty strings when nothing matches or the
        // query fails.
        String[] names = {"", ""};
        String query = "select distinct m.ModuleDisplayName,cs.ProductContentDisplayName,s.SubjectDisplayName from ContentStructure cs left join Module m on cs.ModuleCode = m.ModuleCode inner join Subject s on cs.SubjectCode = s.SubjectCode where cs.ProductContentCode = '"
                + productContentCode + "'";

        Cursor cursor = null;
        try {
            cursor = getDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(query, null);

            // The left join to Module keeps content that has no module; its null ModuleDisplayName
            // then falls back to the content's own display name. When several rows come back, the
            // values of the last row remain.
            if (cursor.moveToFirst()) {
                do {
                    String moduleName = cursor.getString(cursor.getColumnIndex("ModuleDisplayName"));
                    if (TextUtils.isEmpty(moduleName)) {
                        moduleName = cursor.getString(cursor.getColumnIndex("ProductContentDisplayName"));
                    }
                    names[0] = moduleName;
                    names[1] = cursor.getString(cursor.getColumnIndex("SubjectDisplayName"));
                } while (cursor.moveToNext());
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            closeDatabase();
        }

        return names;
    }

    /**
     * Get the chapter display name and the subject display name of a chapter
     *
     * @param chapterCode
     * @return
     */
    @Override
    public String[] getChapterAndSubjectNames(String chapterCode) {
        String[] names = {"", ""};
        // Joins content to chapter and subject, so a chapter with no content rows yields the two
        // empty strings.
        String query = "select distinct c.ChapterDisplayName,s.SubjectDisplayName from ContentStructure cs inner join Chapter c on cs.ChapterCode = c.ChapterCode inner join Subject s on cs.SubjectCode = s.SubjectCode where c.ChapterCode = '"
                + chapterCode + "'";

        Cursor cursor = null;
        try {
            cursor = getDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(query, null);

            // Columns are read by position: 0 is the chapter display name and 1 the subject
            // display name; with several rows the last one wins.
            if (cursor.moveToFirst()) {
                do {
                    names[0] = cursor.getString(0);
                    names[1] = cursor.getString(1);
                } while (cursor.moveToNext());
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            closeDatabase();
        }

        return names;
    }

    /**
     * Get the time table id of the lesson plan that holds the test of a content
     *
     * @param productContentCode
     * @return
     */
    @Override
    public String getTimeTableId(String productContentCode) {
        String timeTableId = "";
        // Links content to its time table through the shared LessonPlanCode, and the inner join to
        // Test drops content whose TestCode has no Test row. The last matching id is kept, and an
        // empty string means no match.
        String query = "select distinct t.TimeTableId from TimeTable t inner join ContentStructure c on c.LessonPlanCode = t.LessonPlanCode inner join Test te on te.TestCode= c.TestCode  where c.ProductContentCode = '"
                + productContentCode + "';";

        Cursor cursor = null;
        try {
            cursor = getDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(query, null);

            if (cursor.moveToFirst()) {
                do {
                    timeTableId = cursor.getString(0);
                } while (cursor.moveToNext());
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            closeDatabase();
        }

        return timeTableId;
    }


    /**
     *
     * @param subjectCode
     * @param userCode
     * @param percenReq
     * @return
     */

    @Override
    public ArrayList<Subject> getSubjects(String subjectCode, String userCode, boolean percenReq) {
        // subjectCode is spliced into the IN list unchanged, so it must already be a
        // comma-separated list in SQL form, such as quoted codes; an empty value selects every
        // subject instead.
        String selectQuery = "SELECT * FROM Subject where SubjectCode in (" + subjectCode + "" + ");";
        if (TextUtils.isEmpty(subjectCode)) {
            selectQuery = "SELECT * FROM Subject" + ";";
        }
        ArrayList<Subject> subjects = new ArrayList<>();

        Cursor cursor = null;

        try {

            // Borrows for the whole loop, so the progress queries made per subject below reuse the
            // same open handle.
            cursor = getDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    Subject subject = new Subject();
                    subject.setSubjectCode(cursor.getString(cursor.getColumnIndex("SubjectCode")));
                    subject.setSubjectName(cursor.getString(cursor.getColumnIndex("SubjectName")));
                    subject.setSubjectDisplayName(cursor.getString(cursor.getColumnIndex("SubjectDisplayName")));
                    // The sequence number is read as an int and turned into text, so a null column
                    // becomes "0".
                    subject.setSubjectSeqNumber(cursor.getInt(cursor.getColumnIndex("SubjectSequenceNo")) + "");
                    subject.setSubjectIconText(cursor.getString(cursor.getColumnIndex("SubjectIconText")));

                    // A default text color is set first and replaced only when SubjectbgColor
                    // holds a non-empty value; saveContentData fills that column from the
                    // subject's text color.
                    subject.setSubjectTextColor("#478fcc");
                    if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("SubjectbgColor")))) {
                        subject.setSubjectTextColor(cursor.getString(cursor.getColumnIndex("SubjectbgColor")));
                    }

                    // Progress is computed only on request because it runs a separate aggregate
                    // query for each subject while this cursor is still open.
                    if (percenReq) {
                        subject.setPercentage(getSubjectProgress(subject.getSubjectCode(), userCode));

                    }

                    subject.setIsNew(cursor.getString(cursor.getColumnIndex("IsNew")));
                    // Adding to subject list
                    subjects.add(subject);
                } while (cursor.moveToNext());
            }

        } catch (Exception mException) {
            mException.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();

            }

            closeDatabase();
        }

        return subjects;
    }

    /**
     * @param userCode
     * @param subjectCode
     * @return
     */

    @Override
    public ArrayList<Chapter> getChaptersWithActivation(String userCode,
                                                        String subjectCode) {
        // Lists each chapter of the subject that has content rows and IsDeleted '0', ordered by
        // ChapterSequenceNo, with this user's ChapterActivation status. The left join leaves
        // Status null for chapters that have no activation row.
        String selectQuery = "SELECT distinct c.ChapterCode, c.ChapterDisplayName, ca.Status "
                + " from ContentStructure cs inner join Chapter c "
                + " on cs.ChapterCode = c.ChapterCode "
                + " left join ChapterActivation ca on ca.ChapterCode = c.ChapterCode "
                + " and ca.UserCode = '" + userCode + "' "
                + " WHERE (cs.ChapterCode != null or cs.ChapterCode !='')" +
                " and cs.SubjectCode='" + subjectCode + "' and c.IsDeleted ='0' order by c.ChapterSequenceNo ;";

        ArrayList<Chapter> chapters = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The outer borrow stays open while getContentList and getChapterProgress borrow and
            // release for each chapter.
            cursor = getDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    Chapter chapter = new Chapter();
                    chapter.setChapterCode(cursor.getString(0));
                    chapter.setChapterDisplayName(cursor.getString(1));

                    // No activation row means unlocked; otherwise the chapter is locked only when
                    // Status is 1, the value saveChapterActivations writes for a locked chapter.
                    if (TextUtils.isEmpty(cursor.getString(2))) {
                        chapter.setLock(false);
                    } else {
                        chapter.setLock(isWritableMode(cursor.getInt(2)));
                    }

                    // Each chapter costs two more queries on the shared handle: its chapter-level
                    // module list and its progress percentage, so the time grows with the number
                    // of chapters.
                    ArrayList<CourseModule> courseModulesArrayList= getContentList(chapter.getChapterCode(),"","","chapter",userCode);
                    chapter.setModuleVoCol(courseModulesArrayList);

                    float percentage = getChapterProgress(subjectCode,cursor.getString(0),userCode);
                    chapter.setPercentage(percentage);

                    chapters.add(chapter);
                } while (cursor.moveToNext());
            }

        } catch (Exception mException) {
            // the chapters read so far are returned
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();

            }


            // Released only after the cursor is closed; nested borrows made in the loop have
            // already been released by their own methods.
            closeDatabase();
        }

        // returning chapter list
        return chapters;
    }

    /**
     * Get Content list based on chapterCode,TopicCode,SubTopicCode,level
     *
     * @param chapterCode
     * @param topicCode
     * @param subTopicCode
     * @param level
     * @return
     */

    public ArrayList<CourseModule> getContentList(String chapterCode, String topicCode, String subTopicCode, String level, String userCode) {
        ArrayList<CourseModule> courseModules = new ArrayList<>();
        String sql = "";
        // level picks one of four query shapes: "subtopic" matches chapter, topic and subtopic;
        // "topic" matches chapter and topic with no subtopic; "chapter" matches the chapter with
        // no topic; any other value is a search in which chapterCode is matched as a substring of
        // the module display name and topicCode is used as the subject code.
        if (level.equals("subtopic")) {
            // Only content in the listed type codes with IsDeleted 0 is included. Rows are grouped
            // so each module appears once per grouping, ordered by ModuleSequenceNo, and the
            // user's activity comes from a left join.
            sql = "select distinct CS.ChapterCode,cs.LessonPlanCode,CS.TopicCode,CS.SubTopicCode,CS.ModuleCode,CS.ProductContentAVChanged,CS.ProductContentDownloadState,CS.ProductContentVidPlayResumeWindow,CS.ProductContentVidPlayResumePos, M.ModuleDisplayName , CS.ContentTypeCode, sa.ContentAccessCount from ContentStructure CS" +
                    " inner join Module M  on CS.ModuleCode = M.ModuleCode and (CS.ModuleCode!=null or CS.ModuleCode != '') and CS.ChapterCode = '" + chapterCode + "'" +
                    " and TopicCode= '" + topicCode + "' and CS.SubTopicCode = '" + subTopicCode + "'" +
                    " and cs.IsDeleted =0 and CS.ContentTypeCode in ('01','09','10','11','12') " +
                    " left join  StudentContentActivitySummaryDetails sa on sa.ProductContentCode = CS.ProductContentCode  and  sa.StudentUserCode = '" + userCode + "' " +
                    " group by CS.ChapterCode,CS.TopicCode,CS.SubTopicCode,CS.ModuleCode order by M.ModuleSequenceNo;";
        } else if (level.equals("topic")) {
            sql = "select distinct CS.ChapterCode,cs.LessonPlanCode,CS.TopicCode,CS.SubTopicCode,CS.ModuleCode,CS.ProductContentAVChanged,CS.ProductContentDownloadState,CS.ProductContentVidPlayResumeWindow,CS.ProductContentVidPlayResumePos, M.ModuleDisplayName , CS.ContentTypeCode, sa.ContentAccessCount from ContentStructure CS inner join Module M" +
                    " on CS.ModuleCode = M.ModuleCode and (CS.ModuleCode!=null or CS.ModuleCode!='')" +
                    "  and (CS.SubTopicCode=null or CS.SubTopicCode='') " +
                    "and CS.ChapterCode = '" + chapterCode + "' and TopicCode= '" + topicCode + "' and cs.IsDeleted ='0' and CS.ContentTypeCode in ('01','09','10','11','12') " +
                    " left join  StudentContentActivitySummaryDetails sa on sa.ProductContentCode = CS.ProductContentCode " +
                    " and  sa." + "StudentUserCode" + " = '" + userCode + "'  group by CS.ChapterCode,CS.TopicCode,CS.ModuleCode order by M.ModuleSequenceNo";

        } else if (level.equals("chapter")) {
            sql = "select distinct CS.ChapterCode,cs.LessonPlanCode,CS.TopicCode,CS.SubTopicCode,CS.ModuleCode,CS.ProductContentAVChanged,CS.ProductContentDownloadState ,CS.ProductContentVidPlayResumeWindow,CS.ProductContentVidPlayResumePos, M.ModuleDisplayName , CS.ContentTypeCode, sa.ContentAccessCount from ContentStructure CS inner join Module M" +
                    " on CS.ModuleCode = M.ModuleCode and (CS.TopicCode=null or CS.TopicCode='') and (CS.ModuleCode!=null or CS.ModuleCode!='') and CS.ChapterCode = '" + chapterCode + "' and cs.IsDeleted ='0' and CS.ContentTypeCode in ('01','09','10','11','12')" +
                    " left join  StudentContentActivitySummaryDetails sa on sa.ProductContentCode = CS.ProductContentCode" +
                    " and sa." + "StudentUserCode" + " = '" + userCode + "'" +
                    " group by CS.ChapterCode,CS.ModuleCode order by M.ModuleSequenceNo";
        } else {
            // The search form also drops modules of chapters whose ChapterActivation status is not
            // 0; chapters with no activation row at all are kept.
            sql = "select distinct CS.ChapterCode,cs.LessonPlanCode,CS.TopicCode,CS.SubTopicCode,CS.ModuleCode,CS.ProductContentAVChanged,CS.ProductContentDownloadState ,CS.ProductContentVidPlayResumeWindow,CS.ProductContentVidPlayResumePos, M.ModuleDisplayName, CS.ContentTypeCode, sa.ContentAccessCount from ContentStructure CS inner join Module M" +
                    " on CS.ModuleCode = M.ModuleCode and (CS.ModuleCode!=null or CS.ModuleCode!='') and cs.IsDeleted ='0'" +
                    " and M.ModuleDisplayName like '%" + chapterCode + "%' " +
                    " and CS.SubjectCode ='" + topicCode + "' and CS.ContentTypeCode in ('01','09','10','11','12') " +
                    " left join  StudentContentActivitySummaryDetails sa on sa.ProductContentCode = CS.ProductContentCode " +
                    " and  sa." + "StudentUserCode" + " = '" + userCode + "' " +
                    " left join ChapterActivation ca on ca.ChapterCode = CS.ChapterCode where ca.ChapterCode is null or ca.Status = 0 " +
                    " group by CS.ChapterCode,CS.ModuleCode order by M.ModuleSequenceNo";
        }

        Cursor cursor = null;
        try {
            // When called from getChaptersWithActivation this borrow nests inside that method's
            // borrow; on its own it opens and closes the handle.
            cursor = getDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(sql, null);

            if (cursor.moveToFirst()) {
                do {
                    CourseModule courseModule = new CourseModule();
                    courseModule.setModuleCode(cursor.getString(cursor.getColumnIndex("ModuleCode")));
                    courseModule.setModuleDisplayName(cursor.getString(cursor.getColumnIndex("ModuleDisplayName")));
                    // ContentAccessCount comes from the left join, so it is null when the user has
                    // no activity row; any value other than empty or "0" marks the module as
                    // completed.
                    String contentAccessCount = cursor.getString(cursor.getColumnIndex("ContentAccessCount"));

                    if(!TextUtils.isEmpty(contentAccessCount) && !contentAccessCount.equals("0")) {
                        courseModule.setIsCompleted(true);
                    }
                    else {
                        courseModule.setIsCompleted(false);
                    }

                    // Only a stored ProductContentAVChanged of 1 marks the module as new;
                    // saveContentData writes 1 when the synced content reports an AV change.
                    courseModule.setIsNew(isWritableMode(AppUtils.parseIntSafe(""+cursor.getInt(cursor.getColumnIndex("ProductContentAVChanged")))));
                    courseModule.setVideoDownloadState(AppUtils.parseIntSafe(""+cursor.getInt(cursor.getColumnIndex("ProductContentDownloadState"))));
                    // The resume position is stored as text by updateVideoResumePosition. A null
                    // column means no saved position and becomes 0; a non-numeric value throws, is
                    // caught below, and the modules read before it are still returned.
                    if(cursor.isNull(cursor.getColumnIndex("ProductContentVidPlayResumePos"))){
                        courseModule.setVideoPlayedResumeposition(0L);
                    }else {
                        long resume = Long.parseLong(cursor.getString(cursor.getColumnIndex("ProductContentVidPlayResumePos")));
                        courseModule.setVideoPlayedResumeposition(resume);
                    }
                    courseModule.setVideoPlayedResumeWindow(AppUtils.parseIntSafe(""+cursor.getInt(cursor.getColumnIndex("ProductContentVidPlayResumeWindow"))));
                    courseModule.setContentCode(cursor.getString(cursor.getColumnIndex("ContentTypeCode")));
                    courseModules.add(courseModule);
                } while (cursor.moveToNext());
            }

        } catch (Exception mException) {
            mException.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();

            }
            closeDatabase();
        }

        return courseModules;
    }


    /**
     * Insert note and tag of a student
     *
     * @param note_
     * @param userCode
     * @param productContentCode
     * @return
     */
    @Override
    public boolean saveNote(Note note_, String userCode, String productContentCode) {

        // Borrows the writable handle for the whole method; getNote and recordExists below borrow
        // the same handle in passing.
        ContentValues noteValues = new ContentValues();
        SQLiteDatabase database = getDatabase(DATABASE_OPEN_MODE_WRITABLE);

        noteValues.put("VnoteMode", note_.getMode());
        noteValues.put("VNoteID", note_.getNoteId());
        noteValues.put("VnoteUserCode", userCode);
        noteValues.put("VNoteText", note_.getContent());
        noteValues.put("VnoteDatetime", note_.getDateTime());
        // The numeric values are stored as text and parsed back with Double.parseDouble by getNote
        // and getUnsyncedNotes.
        noteValues.put("VnoteImportant", note_.isImportant());
        noteValues.put("VnoteProductContentCode", note_.getProductContentCode());
        noteValues.put("VNoteTotalDuraton", note_.getTotalDuration() + "");
        noteValues.put("VnotePosition", note_.getPosition() + "");
        noteValues.put("VnoteSeekBarProgress", note_.getSeekBarProgress() + "");


        // Deleting a note the server already has keeps the row, marked unsynced with mode "del",
        // so the deletion can still be sent; a note that never reached the server is removed at
        // once. Either path returns false when no row was affected.
        if (note_.getMode().equalsIgnoreCase("del")) {
            if (getNote(note_.getNoteId()).isSynced()) {
                noteValues.put("VnoteIsSynced", 0);
                if (database.updateWithOnConflict("VNote", noteValues, "VNoteID = '" + note_.getNoteId() + "' ", null, SQLiteDatabase.CONFLICT_IGNORE) <= 0) {
                    return false;
                }
            } else {
                if (database.delete("VNote", "VNoteID = '" + note_.getNoteId() + "' ", null) <= 0) {
                    return false;
                }
            }
        } else {
            long status;

            // An update always marks the note unsynced, so getUnsyncedNotes picks it up on the
            // next sync.
            if (note_.getMode().equalsIgnoreCase("upd")) {
                noteValues.put("VnoteIsSynced", 0);
                Note existingNote = getNote(note_.getNoteId());
                if (!existingNote.isSynced()) {
                    // a note never synced is still sent as a new note
                    noteValues.put("VnoteMode", "add");
                }
                status = database.updateWithOnConflict("VNote", noteValues, "VNoteID = '" + note_.getNoteId() + "' ", null, SQLiteDatabase.CONFLICT_IGNORE);

            } else {

                // Any other mode inserts when the id is new and overwrites the row when it already
                // exists, so saving the same note twice does not create a duplicate row.
                if (!recordExists("VNote", "VNoteID", "VNoteID = '" + note_.getNoteId() + "' ")) {
                    status = database.insertWithOnConflict("VNote", null, noteValues, SQLiteDatabase.CONFLICT_IGNORE);
                } else {
                    status = database.updateWithOnConflict("VNote", noteValues, "VNoteID = '" + note_.getNoteId() + "' ", null, SQLiteDatabase.CONFLICT_IGNORE);
                }


            }
            // insertWithOnConflict returns -1 when the row is not inserted, and an update returns
            // 0 when nothing matched, so both end here as false.
            if (status <= 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Get a note by its id
     *
     * @param noteId
     * @return the note, empty when it does not exist
     */
    public Note getNote(String noteId) {
        // Returns a new Note with nothing set when the id is missing; with several rows, the
        // fields of the last row remain.
        String query = "SELECT * FROM VNote WHERE VNoteID ='" + noteId + "' ;";
        Note note = new Note();
        Log.d("course_db", query);
        Cursor cursor = null;

        try {
            // This borrow is not handed back in this method; when called from saveNote it shares
            // the borrow saveNote already holds.
            cursor = getDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(query, null);

            if (cursor.moveToFirst()) {
                do {
                    note.setNoteId(cursor.getString(cursor.getColumnIndex("VNoteID")));
                    note.setContent(cursor.getString(cursor.getColumnIndex("VNoteText")));
                    note.setDateTime(cursor.getString(cursor.getColumnIndex("VnoteDatetime")));
                    // The numeric fields were stored as text by saveNote and are parsed back here;
                    // a parse failure is caught and leaves the note partly filled.
                    note.setSeekBarProgress(Double.parseDouble(cursor.getString(cursor.getColumnIndex("VnoteSeekBarProgress"))));
                    note.setProductContentCode(cursor.getString(cursor.getColumnIndex("VnoteProductContentCode")));
                    note.setImportant(cursor.getInt(cursor.getColumnIndex("VnoteImportant")) == 1);
                    note.setPosition(Double.parseDouble(cursor.getString(cursor.getColumnIndex("VnotePosition"))));
                    note.setTotalDuration(Double.parseDouble(cursor.getString(cursor.getColumnIndex("VNoteTotalDuraton"))));
                    note.setMode(cursor.getString(cursor.getColumnIndex("VnoteMode")));
                    note.setSynced(cursor.getInt(cursor.getColumnIndex("VnoteIsSynced")) == 1);
                } while (cursor.moveToNext());
            }

        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return note;
    }

    /**
     * Save a gamification event
     *
     * @param gamificationVO
     * @return
     */
    @Override
    public boolean saveGamificationEvent(AnalyticsEvent gamificationVO) {

        // The writable handle is borrowed before the values are built; recordExists below nests
        // its own borrow inside it.
        ContentValues values = new ContentValues();
        SQLiteDatabase DATABASE = getDatabase(DATABASE_OPEN_MODE_WRITABLE);

        values.put("GamificationProductCode", gamificationVO.getProductCode());
        values.put("GamificationUserCode", gamificationVO.getUserCode());
        values.put("GamificationChapterCode", gamificationVO.getChapterCode());
        values.put("GamificationCreatedDateTime", gamificationVO.getCreatedDateTime());
        values.put("GamificationEventName", gamificationVO.getEventName());
        values.put("GamificationEventSeq", gamificationVO.getEventSeq());
        // The synced flag is stored as 1 or 0.
        values.put("GamificationIsSynced", booleanToInt(gamificationVO.isSynced()));
        values.put("GamificationModuleCode", gamificationVO.getModuleCode()+"");
        values.put("GamificationProductContentCode", gamificationVO.getProductContentCode());
        // Several values are appended to an empty string, so they are stored as text, and a null
        // object is stored as the text "null".
        values.put("GamificationRating", gamificationVO.getRating()+"");
        values.put("GamificationSessionID", gamificationVO.getSessionID()+"");
        values.put("GamificationSubjectCode", gamificationVO.getSubjectCode()+"");
        values.put("GamificationTestScore", gamificationVO.getTestScore()+"");
        values.put("GamificationSessionTimespent", gamificationVO.getSessionTimeSpent()+"");
        values.put("GamificationSessionTimespent", gamificationVO.getSessionTimeSpent()+"");
        values.put("GamificationEventTimespent", gamificationVO.getEventTimeSpent()+"");
        values.put("GamificationEventTotalTime", gamificationVO.getEventTotalTime()+"");

        long status;

        // An event is identified by its session id plus its event sequence number; sending the
        // same pair again overwrites the earlier row instead of adding a new one.
        if (!recordExists("Gamification", "GamificationSessionID", "GamificationSessionID = '" + gamificationVO.getSessionID() + "'  AND GamificationEventSeq =" + gamificationVO.getEventSeq())) {
            status = DATABASE.insertWithOnConflict("Gamification", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        } else {
            status = DATABASE.updateWithOnConflict("Gamification", values, "GamificationSessionID = '" + gamificationVO.getSessionID() + "'  AND GamificationEventSeq =" + gamificationVO.getEventSeq(), null, SQLiteDatabase.CONFLICT_IGNORE);

        }
        // True means a row was inserted (a positive row id) or at least one row was updated.
        if (status <= 0) {
            return false;
        }

        return true;
    }

    /**
     * Insert individual score
     *
     * @param item
     * @param individualId
     * @param database
     */
    public void insertIndividualScore(TestItem item, String individualId, SQLiteDatabase
            database) {

        // Writes one row per test attempt using the handle passed in, without borrowing or
        // releasing, so it takes part in the caller's transaction in saveTestResult. A row whose
        // individualId already exists is skipped without error because of CONFLICT_IGNORE, and any
        // other exception is printed and swallowed.
        try {
            ContentValues testScoreIndividualDetailsValues = new ContentValues();

            testScoreIndividualDetailsValues.put("TestScoreIndividualDetailsId", individualId);
            testScoreIndividualDetailsValues.put("ProductContentCode", item.getProductContentCode());
            testScoreIndividualDetailsValues.put("TestTypeCode", item.getTestTypeCode());

            testScoreIndividualDetailsValues.put("StudentUserCode", item.getUserCode());
            testScoreIndividualDetailsValues.put("CenterCode", item.getCenterCode());
            testScoreIndividualDetailsValues.put("BatchCode", item.getBatchCode());
            testScoreIndividualDetailsValues.put("ProductCode", item.getProductCode());
            testScoreIndividualDetailsValues.put("TestCode", item.getTestCode());

            testScoreIndividualDetailsValues.put("TestActualDuration", item.getTestActualDuration());
            testScoreIndividualDetailsValues.put("TestAttemptedDuration", item.getTestAttemptedDuration());
            testScoreIndividualDetailsValues.put("TestTotalMarks", item.getTotalMarks());
            testScoreIndividualDetailsValues.put("MarksObtained", item.getMarksObtained());
            testScoreIndividualDetailsValues.put("TotalQuestion", item.getTotalQuestion());

            // Counts and the percentage are stored as their text form; getUnsyncedTestScores reads
            // them back as strings.
            testScoreIndividualDetailsValues.put("SkipQuestionCount", String.valueOf(item.getSkipQuestionCount()));
            testScoreIndividualDetailsValues.put("RightAnswerCount", String.valueOf(item.getRightAnswerCount()));
            testScoreIndividualDetailsValues.put("WrongAnswerCount", String.valueOf(item.getWrongAnswerCount()));
            testScoreIndividualDetailsValues.put("Percentage", String.valueOf(item.getPercentage()));
            testScoreIndividualDetailsValues.put("AttemptedTestDate", item.getAttemptedTestDate());

            database.insertWithOnConflict("TestScoreIndividualDetails", null, testScoreIndividualDetailsValues, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Turns null or empty into "", so option, explanation and match fields are never null when the
     * image substitution later calls contains on them.
     */
    private String nullToEmpty(String string) {
        return TextUtils.isEmpty(string) ? "" : string;
    }

    /**
     * Get the questions of the given query, with the image names replaced by their stored paths
     *
     * @param sql
     * @return null when the query returns no rows
     */
    ArrayList<QuestionDetail> getQuestionsByQuery(String sql) {
        // The list is created only when the cursor has rows, so callers get null, not an empty
        // list, for a query that matches nothing or fails.
        ArrayList<QuestionDetail> questions = null;
        Cursor cursor = null;
        try {


            cursor = getDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(sql, null);

            if (cursor != null  && cursor.getCount()>0) {
                questions = new ArrayList<>();
            }
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    QuestionDetail questionDetail = new QuestionDetail();

                    questionDetail.setQuestionCode(cursor.getString(cursor.getColumnIndex("QuestionCode")));
                    questionDetail.setQuestionText(cursor.getString(cursor.getColumnIndex("QuestionText")));
                    questionDetail.setQuestionType(cursor.getString(cursor.getColumnIndex("QuestionType")));
                    questionDetail.setOption1(nullToEmpty(cursor.getString(cursor.getColumnIndex("Option1"))));
                    questionDetail.setOption2(nullToEmpty(cursor.getString(cursor.getColumnIndex("Option2"))));
                    questionDetail.setOption3(nullToEmpty(cursor.getString(cursor.getColumnIndex("Option3"))));
                    questionDetail.setOption4(nullToEmpty(cursor.getString(cursor.getColumnIndex("Option4"))));
                    questionDetail.setOption5(nullToEmpty(cursor.getString(cursor.getColumnIndex("Option5"))));
                    questionDetail.setOption6(nullToEmpty(cursor.getString(cursor.getColumnIndex("Option6"))));
                    questionDetail.setAnswerText(cursor.getString(cursor.getColumnIndex("AnswerText")));
                    questionDetail.setRightAns(cursor.getString(cursor.getColumnIndex("RightAns")));
                    // AttemptedAnswer comes from the joined result table and is null when the
                    // question has no result row in that attempt; nullToEmpty turns it into "".
                    questionDetail.setUserSelectedOption(nullToEmpty(cursor.getString(cursor.getColumnIndex("AttemptedAnswer"))));
                    questionDetail.setQuestionDuration(AppUtils.parseIntSafe(cursor.getString(cursor.getColumnIndex("QuestionDuration"))));
                    questionDetail.setUserAnswerOptionOrder(cursor.getString(cursor.getColumnIndex("AnswerOrderSeq")));

                    // The stored skip flag is the text written by insertQuestionResults from
                    // String.valueOf, so only "true" in any case parses as true.
                    questionDetail.setSkip(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("IsQuestionSkipped"))));
                    questionDetail.setProductContentCodeAv(cursor.getString(cursor.getColumnIndex("ProductContentCodeAV")));
                    questionDetail.setStartTime(cursor.getString(cursor.getColumnIndex("StartTime")));
                    questionDetail.setEndTime(cursor.getString(cursor.getColumnIndex("EndTime")));
                    questionDetail.setExplanation(nullToEmpty(cursor.getString(cursor.getColumnIndex("Explanation"))));
                    questionDetail.setParagraphText(nullToEmpty(cursor.getString(cursor.getColumnIndex("ParagraphText"))));
                    questionDetail.setInstructions(nullToEmpty(cursor.getString(cursor.getColumnIndex("Instructions"))));
                    questionDetail.setMatchA(nullToEmpty(cursor.getString(cursor.getColumnIndex("MatchA"))));
                    questionDetail.setMatchB(nullToEmpty(cursor.getString(cursor.getColumnIndex("MatchB"))));
                    questionDetail.setMatchC(nullToEmpty(cursor.getString(cursor.getColumnIndex("MatchC"))));

                    // A non-empty answer marks the question as submitted; otherwise it is forced
                    // to skipped, whatever the stored flag said.
                    if (!TextUtils.isEmpty(questionDetail.getUserSelectedOption())) {
                        questionDetail.setSubmit(true);
                    } else {
                        questionDetail.setSkip(true);
                    }

                    // Each question runs its own image query on a separate borrow, released after
                    // the loop below; the outer borrow keeps the connection open between
                    // questions.
                    String sql1 = "select ImageName,DataUri from QuestionImageTable where " + "QuestionCode" + " = '" + questionDetail.getQuestionCode() + "' ";
                    Cursor c = getDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(sql1, null);
                    if (c.moveToFirst()) {
                        do {
                            String imageName = c.getString(c.getColumnIndex("ImageName"));
                            String dataUri = c.getString(c.getColumnIndex("DataUri"));

                            // Each field that contains the image name has it replaced by the text
                            // between the first two double quotes in DataUri, or by the whole
                            // DataUri when it has no double quote. Example: a DataUri of
                            // src="a.png" splits into src= and a.png, so the name is replaced by
                            // a.png.
                            if (questionDetail.getParagraphText() != null && questionDetail.getParagraphText().contains(imageName)) {
                                String[] arr = dataUri.split("\"");
                                questionDetail.setParagraphText(questionDetail.getParagraphText().replace(imageName, arr.length > 1 ? arr[1] : dataUri));
                            }
                            if (questionDetail.getQuestionText() != null && questionDetail.getQuestionText().contains(imageName)) {
                                String[] arrayForQuestionText = dataUri.split("\"");
                                questionDetail.setQuestionText(questionDetail.getQuestionText().replace(imageName, arrayForQuestionText.length > 1 ? arrayForQuestionText[1] : dataUri));
                            }
                            if (questionDetail.getOption1() != null && questionDetail.getOption1().contains(imageName)) {
                                String[] arrayForOption1 = dataUri.split("\"");
                                questionDetail.setOption1(questionDetail.getOption1().replace(imageName, arrayForOption1.length > 1 ? arrayForOption1[1] : dataUri));
                            }
                            if (questionDetail.getOption2() != null && questionDetail.getOption2().contains(imageName)) {
                                String[] arrayForOption2 = dataUri.split("\"");
                                questionDetail.setOption2(questionDetail.getOption2().replace(imageName, arrayForOption2.length > 1 ? arrayForOption2[1] : dataUri));
                            }
                            if (questionDetail.getOption3() != null && questionDetail.getOption3().contains(imageName)) {
                                String[] arrayForOption3 = dataUri.split("\"");
                                questionDetail.setOption3(questionDetail.getOption3().replace(imageName, arrayForOption3.length > 1 ? arrayForOption3[1] : dataUri));
                            }
                            if (questionDetail.getOption4() != null && questionDetail.getOption4().contains(imageName)) {
                                String[] arrayForOption4 = dataUri.split("\"");
                                questionDetail.setOption4(questionDetail.getOption4().replace(imageName, arrayForOption4.length > 1 ? arrayForOption4[1] : dataUri));
                            }
                            if (questionDetail.getOption5() != null && questionDetail.getOption5().contains(imageName)) {
                                String[] arrayForOption5 = dataUri.split("\"");
                                questionDetail.setOption5(questionDetail.getOption5().replace(imageName, arrayForOption5.length > 1 ? arrayForOption5[1] : dataUri));
                            }
                            if (questionDetail.getOption6() != null && questionDetail.getOption6().contains(imageName)) {
                                String[] arrayForOption6 = dataUri.split("\"");
                                questionDetail.setOption6(questionDetail.getOption6().replace(imageName, arrayForOption6.length > 1 ? arrayForOption6[1] : dataUri));
                            }
                            if (questionDetail.getExplanation() != null && questionDetail.getExplanation().contains(imageName)) {
                                String[] arrayForOptionExp = dataUri.split("\"");
                                questionDetail.setExplanation(questionDetail.getExplanation().replace(imageName, arrayForOptionExp.length > 1 ? arrayForOptionExp[1] : dataUri));
                            }

                            if (questionDetail.getMatchA() != null && questionDetail.getMatchA().contains(imageName)) {
                                String[] arrayForOptionMatchA = dataUri.split("\"");
                                questionDetail.setMatchA(questionDetail.getMatchA().replace(imageName, arrayForOptionMatchA.length > 1 ? arrayForOptionMatchA[1] : dataUri));
                            }
                            if (questionDetail.getMatchB() != null && questionDetail.getMatchB().contains(imageName)) {
                                String[] arrayForOptionMatchB = dataUri.split("\"");
                                questionDetail.setMatchB(questionDetail.getMatchB().replace(imageName, arrayForOptionMatchB.length > 1 ? arrayForOptionMatchB[1] : dataUri));
                            }
                            if (questionDetail.getMatchC() != null && questionDetail.getMatchC().contains(imageName)) {
                                String[] arrayForOptionMatchC = dataUri.split("\"");
                                questionDetail.setMatchC(questionDetail.getMatchC().replace(imageName, arrayForOptionMatchC.length > 1 ? arrayForOptionMatchC[1] : dataUri));
                            }
                        } while (c.moveToNext());
                    }
                    // Closes the image cursor and releases its borrow before moving on to the next
                    // question.
                    c.close();
                    closeDatabase();
                    questions.add(questionDetail);
                } while (cursor.moveToNext());

            }
        } catch (Exception exc) {

            exc.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();

            }
            closeDatabase();
        }
        return questions;
    }


    /**
     * Insert all question result and test score individual details
     *
     * @param item
     * @param individualId
     * @param database
     */
    public void insertQuestionResults(TestItem item, String individualId, SQLiteDatabase
            database) {

        ContentValues EomTestResultDetailsValues = new ContentValues();
        try {
            // Writes one result row per question into a table chosen by the test type code: 02
            // goes to EOMTestResultDetails, 04 to EOLObjTestResultDetails, 05 and 06 to
            // EOCObjTestResultDetails. Any other code reaches the continue below for every
            // question, so nothing is written.
            for (int i = 0; i < item.getQuestionList().size(); i++) {
                String activityId;
                EomTestResultDetailsValues = new ContentValues();
                if (item.getTestTypeCode().equalsIgnoreCase("02")) {
                    // The row id and the link to the individual score row go into column names
                    // that differ per table; updateSyncStatus and getUnsyncedTestScores use the
                    // same names.
                    activityId = AppUtils.buildIdFromThreeParts(item.getUserCode(), "ACT-TEST_QUESTION-I-ID", item.getQuestionList().get(i).getQuestionCode());
                    EomTestResultDetailsValues.put("EOMTestResultDetailsId", activityId);
                    EomTestResultDetailsValues.put("EOMTestScoreIndividualDetailsId", individualId);
                } else if (item.getTestTypeCode().equalsIgnoreCase("04")) {
                    activityId = AppUtils.buildIdFromThreeParts(item.getUserCode(), "ACT-TEST_QUESTION-I-ID", item.getQuestionList().get(i).getQuestionCode());
                    EomTestResultDetailsValues.put("EOLObjTestResultDetailsId", activityId);
                    EomTestResultDetailsValues.put("EOLObjTestScoreIndividualDetailsId", individualId);
                } else if (item.getTestTypeCode().equalsIgnoreCase("06")
                        || item.getTestTypeCode().equalsIgnoreCase("05")) {
                    activityId = AppUtils.buildIdFromThreeParts(item.getUserCode(), "ACT-TEST_QUESTION-I-ID", item.getQuestionList().get(i).getQuestionCode());
                    EomTestResultDetailsValues.put("EOCObjTestResultDetailsId", activityId);
                    EomTestResultDetailsValues.put("EOCObjTestScoreIndividualDetailsId", individualId);
                }
                EomTestResultDetailsValues.put("StudentUserCode", item.getUserCode());
                EomTestResultDetailsValues.put("CenterCode", item.getCenterCode());
                EomTestResultDetailsValues.put("BatchCode", item.getBatchCode());
                EomTestResultDetailsValues.put("ProductCode", item.getProductCode());
                EomTestResultDetailsValues.put("ProductContentCode", item.getProductContentCode());
                EomTestResultDetailsValues.put("TestCode", item.getTestCode());
                EomTestResultDetailsValues.put("QuestionCode", item.getQuestionList().get(i).getQuestionCode());
                EomTestResultDetailsValues.put("IsQuestionSkipped", String.valueOf(item.getQuestionList().get(i).isSkip()));

                // Correctness is a case-insensitive text match of the selected option against
                // AnswerText; a null selection becomes the text "null" and only matches an answer
                // text of "null".
                boolean isCorrect = String.valueOf(item.getQuestionList().get(i).getUserSelectedOption()).
                        equalsIgnoreCase(item.getQuestionList().get(i).getAnswerText());
                EomTestResultDetailsValues.put("IsAnsweredCorrect", String.valueOf(isCorrect ? 1 : 0));
                // The answer column is left out when nothing was selected, so it stays null and
                // getQuestionsByQuery later treats the question as skipped.
                if (!TextUtils.isEmpty(String.valueOf(item.getQuestionList().get(i).getUserSelectedOption())) && !String.valueOf(item.getQuestionList().get(i).getUserSelectedOption()).equalsIgnoreCase("null")) {

                    EomTestResultDetailsValues.put("AttemptedAnswer", String.valueOf(item.getQuestionList().get(i).getUserSelectedOption()));
                }

                // RightAns is stored as the question's marks and is copied as marks obtained only
                // when the answer is correct. Example: RightAns "4" with a correct answer stores
                // "4" in both columns; a wrong answer stores "4" and "0".
                EomTestResultDetailsValues.put("QuestionMarks", item.getQuestionList().get(i).getRightAns());
                String marksObtained = "0";
                if (isCorrect) {
                    marksObtained = item.getQuestionList().get(i).getRightAns();
                }

                EomTestResultDetailsValues.put("QuestionMarksObtained", marksObtained);
                EomTestResultDetailsValues.put("QuestionDuration", item.getQuestionList().get(i).getQuestionDuration());

                EomTestResultDetailsValues.put("AnswerOrderSeq", item.getQuestionList().get(i).getUserAnswerOptionOrder());
                EomTestResultDetailsValues.put("AttemptedTestDate", item.getAttemptedTestDate());

                String EomTestResultDetails_Table = null;
                if (item.getTestTypeCode().equalsIgnoreCase("02")) {
                    EomTestResultDetails_Table = "EOMTestResultDetails";
                } else if (item.getTestTypeCode().equalsIgnoreCase("04")) {
                    EomTestResultDetails_Table = "EOLObjTestResultDetails";

                } else if (item.getTestTypeCode().equalsIgnoreCase("06")
                        || item.getTestTypeCode().equalsIgnoreCase("05")) {
                    EomTestResultDetails_Table = "EOCObjTestResultDetails";

                } else {
                    continue;
                }

                // Uses the caller's handle and does not release it; a row whose id already exists
                // is kept and the new one ignored.
                database.insertWithOnConflict(EomTestResultDetails_Table, null, EomTestResultDetailsValues, SQLiteDatabase.CONFLICT_IGNORE);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Check whether summary score for this test has been recorded in the database
     *
     * @param itemId
     * @param userCode
     * @param batchCode
     * @param centerCode
     * @return
     */
    public String[] getSummaryScore(String itemId, String userCode, String batchCode, String centerCode) {


        // Reads the attempt count, best score and last marks for one content, user, center and
        // batch; the result is null when no summary row exists, which is how saveTestResult
        // chooses between insert and update.
        String selectQuery = "select TestAttemptedCount,TestBestScoreObtained,TotalMarksObtained from TestScoreSummaryDetails " +
                " where ProductContentCode = '" + itemId + "'  and StudentUserCode = '" + userCode + "' " +
                " and CenterCode = '" + centerCode + "' " +
                " and BatchCode = '" + batchCode + "';";

        Cursor cursor = null;
        String[] str = null;
        try {
            // Inside saveTestResult this borrow returns the handle already in the transaction, so
            // the read sees rows written earlier in that transaction.
            cursor = getDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                str = new String[3];
                // Null columns become empty strings so callers can test them with equals("") or
                // isEmpty.
                str[0] = cursor.getString(0) == null ? "" : cursor.getString(0);
                str[1] = cursor.getString(1) == null ? "" : cursor.getString(1);
                str[2] = cursor.getString(2) == null ? "" : cursor.getString(2);

                Log.d("Course_db", selectQuery);
            }
        } catch (Exception mException) {
            mException.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();

            }
        }

        return str;
    }

    /**
     * Insert summery score of test
     *
     * @param item
     * @param attempted_count
     * @param individualId
     * @param database
     */
    public void insertSummaryScore(TestItem item, String attempted_count, String individualId, SQLiteDatabase
            database) {

        ContentValues TestScoreSummaryDetailsValues = new ContentValues();
        try {
            TestScoreSummaryDetailsValues = new ContentValues();
            // Builds the first summary row for the attempt: the first and last individual ids and
            // the best score all point at this attempt, and the summary id comes from AppUtils
            // using the user code and a fixed tag.
            TestScoreSummaryDetailsValues.put("TestScoreSummaryDetailsId", AppUtils.buildTimestampedId(item.getUserCode(), "ACT-TEST-S-ID"));
            TestScoreSummaryDetailsValues.put("TestTypeCode", item.getTestTypeCode());

            TestScoreSummaryDetailsValues.put("StudentUserCode", item.getUserCode());
            TestScoreSummaryDetailsValues.put("CenterCode", item.getCenterCode());
            TestScoreSummaryDetailsValues.put("BatchCode", item.getBatchCode());
            TestScoreSummaryDetailsValues.put("ProductCode", item.getProductCode());
            TestScoreSummaryDetailsValues.put("ProductContentCode", item.getProductContentCode());
            TestScoreSummaryDetailsValues.put("TestCode", item.getTestCode());

            TestScoreSummaryDetailsValues.put("TestActualDuration", item.getTestActualDuration());
            TestScoreSummaryDetailsValues.put("TestTotalAttemptedDuration", item.getTestAttemptedDuration());

            TestScoreSummaryDetailsValues.put("TestTotalMarks", item.getTotalMarks());
            TestScoreSummaryDetailsValues.put("TotalMarksObtained", item.getMarksObtained());
            TestScoreSummaryDetailsValues.put("TestAttemptedCount", attempted_count);
            // Works on the caller's handle, like the other score helpers, and swallows its own
            // exceptions.
            TestScoreSummaryDetailsValues.put("TestTotalQuestion", item.getTotalQuestion());

            TestScoreSummaryDetailsValues.put("TotalSkipQuestionCount", String.valueOf(item.getSkipQuestionCount()));
            TestScoreSummaryDetailsValues.put("TotalRightAnswerCount", String.valueOf(item.getRightAnswerCount()));
            TestScoreSummaryDetailsValues.put("TotalWrongAnswerCount", String.valueOf(item.getWrongAnswerCount()));

            TestScoreSummaryDetailsValues.put("FirstAttemptMarksObtained", item.getMarksObtained());
            TestScoreSummaryDetailsValues.put("LastTestScoreIndividualDetailsId", individualId);
            TestScoreSummaryDetailsValues.put("FirstTestScoreIndividualDetailsId", individualId);
            TestScoreSummaryDetailsValues.put("TestBestScoreObtained", item.getMarksObtained());
            TestScoreSummaryDetailsValues.put("TimeTableId", item.getTimeTableId());

            database.insertWithOnConflict("TestScoreSummaryDetails", null, TestScoreSummaryDetailsValues, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }


    /**
     * Update summery score of test
     *
     * @param item
     * @param attempted_count
     * @param lastIndividualScoreId
     * @param database
     */
    public void updateSummaryScore(TestItem item, String attempted_count, String lastIndividualScoreId, String bestTestScoreObtained, SQLiteDatabase database) {


        ContentValues TestScoreSummaryDetailsValues = new ContentValues();
        try {
            TestScoreSummaryDetailsValues = new ContentValues();

            TestScoreSummaryDetailsValues.put("TestTotalAttemptedDuration", item.getTestAttemptedDuration());
            TestScoreSummaryDetailsValues.put("TotalMarksObtained", item.getMarksObtained());
            TestScoreSummaryDetailsValues.put("TestAttemptedCount", attempted_count);

            TestScoreSummaryDetailsValues.put("TotalSkipQuestionCount", String.valueOf(item.getSkipQuestionCount()));
            TestScoreSummaryDetailsValues.put("TotalRightAnswerCount", String.valueOf(item.getRightAnswerCount()));
            // Wrong answers are derived instead of taken from the item: total questions minus
            // right minus skipped. Example: 20 questions, 12 right and 3 skipped give 5. A
            // non-numeric total throws, is caught, and no update is made.
            TestScoreSummaryDetailsValues.put("TotalWrongAnswerCount", String.valueOf(Integer.parseInt(item.getTotalQuestion()) - item.getRightAnswerCount() - item.getSkipQuestionCount()));

            TestScoreSummaryDetailsValues.put("LastTestScoreIndividualDetailsId", lastIndividualScoreId);
            TestScoreSummaryDetailsValues.put("TestBestScoreObtained", String.valueOf(bestTestScoreObtained));
            TestScoreSummaryDetailsValues.put("TimeTableId", item.getTimeTableId());
            TestScoreSummaryDetailsValues.put("BatchCode", item.getBatchCode());

            // the first attempt is also recorded as the first individual score
            if (attempted_count.equalsIgnoreCase("1")) {
                TestScoreSummaryDetailsValues.put("FirstTestScoreIndividualDetailsId", lastIndividualScoreId);
            }

            // Matches the summary row on content, user, batch and center, the same four keys
            // getSummaryScore reads with.
            database.updateWithOnConflict("TestScoreSummaryDetails", TestScoreSummaryDetailsValues, "ProductContentCode" + " ='" + item.getProductContentCode() + "' and " + "StudentUserCode" + " = '" + item.getUserCode() + "'and " + "BatchCode" + " =  '" + item.getBatchCode() + "' and " + "CenterCode" + " = '" + item.getCenterCode() + "'", null, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Saves an attempt of a test: the individual score, the result of each question
     * and the summary score of the test.
     *
     * @param item
     */
    @Override
    public void saveTestResult(TestItem item) {
        // Everything below uses one borrowed writable handle inside one transaction; the helper
        // methods receive this handle as a parameter.
        SQLiteDatabase database = getDatabase(DATABASE_OPEN_MODE_WRITABLE);
        try {
            database.beginTransaction();
            database.setLockingEnabled(false);
            // The same individual id ties together the attempt row, every question row and the
            // summary's last-attempt pointer.
            String individualId = AppUtils.buildTimestampedId(item.getUserCode(), "ACT-TEST-I-ID");
            insertIndividualScore(item, individualId, database);
            insertQuestionResults(item, individualId, database);
            String[] summary = getSummaryScore(item.getProductContentCode(), item.getUserCode(), item.getBatchCode(), item.getCenterCode());
            if (summary != null) {
                // With a summary present, the attempt count grows by one and the best score is the
                // larger of the stored best and the new marks. Example: a stored count that parses
                // to 2, a stored best of "14.0" and new marks of 16 give count 3 and best 16.0; an
                // empty stored best counts as 0.0.
                int attemptedCount = AppUtils.parseIntSafe(summary[0]) + 1;
                float bestScore = Float.parseFloat(summary[1].equals("") ? "0.0" : summary[1]);
                float newBestScore = item.getMarksObtained() > bestScore ? item.getMarksObtained() : bestScore;
                // The previous last marks are copied onto the item before updateSummaryScore
                // overwrites them in the row.
                if (!TextUtils.isEmpty(summary[2])) {
                    item.setPreviousMarksObtained(Float.parseFloat(summary[2]));
                }
                updateSummaryScore(item, String.valueOf(attemptedCount), individualId, String.valueOf(newBestScore), database);
            } else {
                // Without a summary row this attempt becomes the first, with an attempt count of
                // "1".
                insertSummaryScore(item, "1", individualId, database);
            }
            // The helper methods catch their own exceptions, so only an exception thrown directly
            // in this block skips this call and rolls the transaction back.
            database.setTransactionSuccessful();
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            // endTransaction commits when the transaction was marked successful and rolls it back
            // otherwise; the borrow is released afterwards.
            if (database.inTransaction()) {
                database.endTransaction();
            }
            closeDatabase();
        }
    }

    /**
     * Checks whether a row id exists in the table depending on the provided parameters.
     *
     * @param tableName     Name of the table for which row should exists validated.
     * @param coloumnName   Colum name given for the query
     * @param whereArgument Where clause sql query
     * @return Return true id row exist else false.
     */
    public boolean recordExists(String tableName, String coloumnName, String
            whereArgument) {


        boolean isRecordExists = false;

        // Builds SELECT COUNT(column) FROM table WHERE whereArgument, with whereArgument inserted
        // as raw SQL. Callers use the answer to choose between insert and update, and its own
        // borrow and release nest inside the caller's, so the caller's handle stays open.
        String query = "SELECT COUNT(" + coloumnName + ") FROM " + tableName + " WHERE " + whereArgument + ";";
        Log.d("DB_SYNC", "isRecordExists-->" + query);

        Cursor cursor = null;
        try {
            cursor = getDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(query, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    int i = -1;
                    try {
                        // Any count above zero means the row exists; a non-numeric result counts
                        // as absent. COUNT of a column skips rows where that column is null, so
                        // the chosen column matters.
                        i = Integer.parseInt(cursor.getString(0));
                        if (i > 0) {
                            isRecordExists = true;
                            break;
                        }
                    } catch (Exception exc) {
                        isRecordExists = false;
                        break;
                    }


                } while (cursor.moveToNext());
            }

        } catch (Exception mException) {
            mException.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();

            }
            closeDatabase();
        }

        return isRecordExists;


    }


    /**
     * Update sync status of the list of unsynced test results based on the given parameters
     *
     * @param item
     * @param summaryScoreDetailID
     */
    @Override
    public void updateSyncStatus(TestResult item, String
            summaryScoreDetailID) {

        String testResultDetailTable = null;
        String testResultDetailTableIndividualId = null;

        // Picks the per-question table and its id column from the result's test type, the same
        // mapping insertQuestionResults uses when writing.
        if (item.getTestType().equalsIgnoreCase("02")) {
            testResultDetailTable = "EOMTestResultDetails";
            testResultDetailTableIndividualId = "EOMTestResultDetailsId";
        } else if (item.getTestType().equalsIgnoreCase("04")) {
            testResultDetailTable = "EOLObjTestResultDetails";
            testResultDetailTableIndividualId = "EOLObjTestResultDetailsId";
        } else if (item.getTestType().equalsIgnoreCase("06")
                || item.getTestType().equalsIgnoreCase("05")) {
            testResultDetailTable = "EOCObjTestResultDetails";
            testResultDetailTableIndividualId = "EOCObjTestResultDetailsId";
        }

        SQLiteDatabase database = getDatabase(DATABASE_OPEN_MODE_WRITABLE);

        try {
            ContentValues updateValues = new ContentValues();
            // One ContentValues setting IsSync to 1 is reused for the question rows, the
            // individual row and the summary row.
            updateValues.put("IsSync", 1);
            //Result for each question is updated
            for (int i = 0; i < item.getQuestionList().size(); i++) {
                // Question rows are found by the activity ids that getUnsyncedTestScores loaded
                // into the question list.
                long id = database.updateWithOnConflict(testResultDetailTable, updateValues, testResultDetailTableIndividualId
                        + " = '" + item.getQuestionList().get(i).getQuestionActivityId() + "'", null, SQLiteDatabase.CONFLICT_IGNORE);
                Log.d("update question", String.valueOf(id));
            }

            //Mark is_sync 1 for unsynced individual score
            long status = database.updateWithOnConflict("TestScoreIndividualDetails", updateValues, "TestScoreIndividualDetailsId" + " = '" + item.getTestScoreIndividualID() + "'", null, SQLiteDatabase.CONFLICT_IGNORE);

            Log.d("update individual test", String.valueOf(status));

            //Mark is_sync 1 for unsynced summary score
            if (!TextUtils.isEmpty(summaryScoreDetailID)) {
                // For the summary row, found by the summary id loaded by getUnsyncedTestScores,
                // the id itself is replaced by summaryScoreDetailID along with the sync flag. An
                // empty summaryScoreDetailID leaves the summary row untouched.
                updateValues.put("TestScoreSummaryDetailsId", summaryScoreDetailID);
                status = database.updateWithOnConflict("TestScoreSummaryDetails", updateValues, "TestScoreSummaryDetailsId" + " = '" + item.getTestSummeryDetailID() + "'", null, SQLiteDatabase.CONFLICT_IGNORE);
            }


            // status holds the summary update count when that update ran, otherwise the individual
            // update count.
            Log.d("update summary test", String.valueOf(status));


        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            closeDatabase();
        }
    }
    /**
     * Update video play position based on content code and play position for resume
     *
     * @param productContentCode
     * @param currentPOS position of video played
     * @param windowNo  - window played
     */
    @Override
    public boolean updateVideoResumePosition(String productContentCode, long currentPOS, int windowNo) {

        try {
            SQLiteDatabase database = getDatabase(DATABASE_OPEN_MODE_WRITABLE);

            ContentValues updateValues = new ContentValues();
            // The position is stored as text, which getContentList reads back with Long.parseLong.
            // The method returns false only when an exception is thrown; a content code that
            // matches no row still returns true.
            updateValues.put("ProductContentVidPlayResumePos", ""+currentPOS);
            updateValues.put("ProductContentVidPlayResumeWindow", windowNo);
            database.updateWithOnConflict("ContentStructure", updateValues, "ProductContentCode"
                    + " = '" + productContentCode + "'", null, SQLiteDatabase.CONFLICT_IGNORE);

        } catch (Exception exc) {
            exc.printStackTrace();
            return false;
        } finally {
            closeDatabase();
        }

        return true;
    }


    /**
     * Mark a note as synced
     *
     * @param noteId
     */
    @Override
    public void removeItem(String noteId) {

        // Sets the synced flag only; the row stays in VNote, including a note left in mode "del"
        // by saveNote.
        String deleteContent = "Update VNote set VnoteIsSynced = 1 WHERE VNoteID = '" + noteId + "'";
        try {
            getDatabase(DATABASE_OPEN_MODE_WRITABLE).execSQL(deleteContent);
            Log.d("course_db", deleteContent);
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Pull all unsync notes
     *
     * @param subjectCode product content code of the notes, empty for all contents
     * @param userCode
     * @return
     */
    @Override
    public ArrayList<Note> getUnsyncedNotes(String subjectCode, String userCode) {
        String query = "";
        // subjectCode is compared with the note's product content code; when it is empty, every
        // unsynced note of the user is returned. Notes saved by saveNote in modes "del" and "upd"
        // appear here because saveNote sets their flag to 0.
        if (!TextUtils.isEmpty(subjectCode)) {
            query = "SELECT * FROM VNote WHERE "
                    + "VnoteProductContentCode = '" + subjectCode + "' AND "
                    + "VnoteUserCode ='" + userCode + "' AND "
                    + "VnoteIsSynced = 0 ;";
        } else {
            query = "SELECT * FROM VNote WHERE "
                    + "VnoteUserCode ='" + userCode + "' AND "
                    + "VnoteIsSynced = 0 ;";
        }
        Log.d("course_db", query);
        Cursor cursor = null;
        ArrayList<Note> notes = new ArrayList<>();

        try {
            // This borrow is not handed back in this method.
            cursor = getDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(query, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    Note note = new Note();
                    note.setNoteId(cursor.getString(cursor.getColumnIndex("VNoteID")));
                    note.setContent(cursor.getString(cursor.getColumnIndex("VNoteText")));
                    note.setDateTime(cursor.getString(cursor.getColumnIndex("VnoteDatetime")));
                    // A parse failure is caught outside the loop, so notes after a bad row are not
                    // returned, while those read before it are.
                    note.setSeekBarProgress(Double.parseDouble(cursor.getString(cursor.getColumnIndex("VnoteSeekBarProgress"))));
                    note.setProductContentCode(cursor.getString(cursor.getColumnIndex("VnoteProductContentCode")));
                    note.setImportant(cursor.getInt(cursor.getColumnIndex("VnoteImportant")) == 1);
                    note.setPosition(Double.parseDouble(cursor.getString(cursor.getColumnIndex("VnotePosition"))));
                    note.setTotalDuration(Double.parseDouble(cursor.getString(cursor.getColumnIndex("VNoteTotalDuraton"))));
                    note.setMode(cursor.getString(cursor.getColumnIndex("VnoteMode")));
                    note.setSynced(cursor.getInt(cursor.getColumnIndex("VnoteIsSynced")) == 1);

                    notes.add(note);


                } while (cursor.moveToNext());
            }

        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();

            }
        }


        return notes;
    }

    /**
     * Save the revision to the database.
     *
     * @param revisionContent
     * @param userCode
     * @return
     */
    @Override
    public boolean saveRevision(RevisionContent revisionContent, String userCode) {
        try {
            SQLiteDatabase database = getDatabase(DATABASE_OPEN_MODE_WRITABLE);
            ContentValues REVISION_VALUES = new ContentValues();
            REVISION_VALUES.put("RevisionName", revisionContent.getRevisionName());
            REVISION_VALUES.put("ProductContentCode", revisionContent.getProductContentCode());
            REVISION_VALUES.put("SubjectCode", revisionContent.getSubjectCode());
            REVISION_VALUES.put("UserCode", userCode);
            REVISION_VALUES.put("ThumbPath", revisionContent.getThumbPath());

            // A revision is keyed by content code and user; an existing one is overwritten with
            // the new name, subject and thumbnail. The method returns false only when an exception
            // is thrown.
            if (!recordExists("Revision", "ProductContentCode", "ProductContentCode = '" + revisionContent.getProductContentCode() + "'  AND UserCode = '" + userCode + "' ;")) {
                database.insertWithOnConflict("Revision", null, REVISION_VALUES, SQLiteDatabase.CONFLICT_IGNORE);
            } else {
                database.updateWithOnConflict("Revision", REVISION_VALUES, "ProductContentCode = '" + revisionContent.getProductContentCode() + "'  AND UserCode = '" + userCode + "' ;", null, SQLiteDatabase.CONFLICT_IGNORE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeDatabase();
        }
        return true;
    }



    /**
     * Increment the solution viewed count of a test for a user
     *
     * @param userCode
     * @param productContentCode
     * @param testType
     */
    @Override
    public void incrementSolutionViewed(String userCode, String productContentCode, String testType) {
// get solution count
        if (!TextUtils.isEmpty(testType)) {
            String selectQuery = "";
            // For "Objective" the current IsSolutionViewed count is read from
            // TestScoreSummaryDetails by content code. For any other type only whether
            // SubjectiveTestScoreSummaryDetails has a CorrectionDate is read, giving "0" when it
            // has one and "" when it is null.
            if (testType.equalsIgnoreCase("Objective")) {
                selectQuery = "select IsSolutionViewed from TestScoreSummaryDetails " +
                        " where ProductContentCode = '" + productContentCode + "'" +
                        " and StudentUserCode =  '" + userCode + "' ;";
            } else {
                selectQuery = "select CorrectionDate from SubjectiveTestScoreSummaryDetails " +
                        " where TestCode = '" + productContentCode + "'" +
                        " and StudentUserCode =  '" + userCode + "' ;";
            }
            int countSolution = 0;
            try {
                String solViewedcount = null;
                SQLiteDatabase database = getDatabase(DATABASE_OPEN_MODE_READABLE);
                Cursor cursor = database.rawQuery(selectQuery, null);

                if (cursor.moveToFirst()) {
                    if (testType.equalsIgnoreCase("Objective")) {
                        solViewedcount = cursor.getString(0) == null ? "" : cursor.getString(0);
                    } else {
                        solViewedcount = cursor.getString(0) == null ? "" : "0";
                    }

                }
                // The new count is one more than what AppUtils.parseIntSafe makes of the read
                // value; for "Objective", a stored count that parses to 2 is written as 3.
                countSolution = AppUtils.parseIntSafe(solViewedcount);
                countSolution = countSolution + 1;

                // get writable mode for database and enter data in table
                SQLiteDatabase database_Write = getDatabase(DATABASE_OPEN_MODE_WRITABLE);
                cursor.close();
                closeDatabase();
                ContentValues TestScoreSummaryDetailsValues = new ContentValues();
                TestScoreSummaryDetailsValues.put("IsSolutionViewed", countSolution);
                // The row is matched by ProductContentCode for "Objective" and by TestCode
                // otherwise, always together with the user code.
                database_Write.updateWithOnConflict("TestScoreSummaryDetails", TestScoreSummaryDetailsValues, testType.equalsIgnoreCase("Objective") ? " ProductContentCode ='" + productContentCode + "' and StudentUserCode = '" + userCode + "' " :
                        " TestCode ='" + productContentCode + "' and StudentUserCode = '" + userCode + "' ", null, SQLiteDatabase.CONFLICT_IGNORE);


            } catch (Exception exc) {
                exc.printStackTrace();
            } finally {

                closeDatabase();
            }
        }
    }


    /**
     * Get previous unsynced scores for test
     *
     * @param userCode
     * @return
     */
    @Override
    public ArrayList<TestResult> getUnsyncedTestScores(String userCode, String testCode) {


        ArrayList<TestResult> testResultArrayList = new ArrayList<>();

        // Selects every attempt row with IsSync 0 for the user, left-joined to any summary row
        // with the same TestCode, so each result carries the summary id that updateSyncStatus
        // needs later.
        String query = "select i.*, s.TestScoreSummaryDetailsId " +
                "from TestScoreIndividualDetails i " +
                "left outer join TestScoreSummaryDetails s  on " +
                "i.TestCode = s.TestCode" +
                " where i.IsSync = 0 and i.StudentUserCode = '" + userCode + "'";

        // With a test code, only that test's unsynced attempts are returned.
        if (!TextUtils.isEmpty(testCode)) {
            query = "select i.*, s.TestScoreSummaryDetailsId " +
                    "from TestScoreIndividualDetails i " +
                    "left outer join TestScoreSummaryDetails s  on " +
                    "i.TestCode = s.TestCode" +
                    " where i.IsSync = 0 and i.StudentUserCode = '" + userCode + "' and i.TestCode = '" + testCode + "';";
        }
        Log.d("course_db", query);
        Cursor cursor = null;
        try {
            cursor = getDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(query, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {

                    TestResult testResult = new TestResult();
                    String test_type = cursor.getString(cursor.getColumnIndex("TestTypeCode"));
                    testResult.setTestType(test_type);
                    testResult.setTestScoreIndividualID(cursor.getString(cursor.getColumnIndex("TestScoreIndividualDetailsId")));
                    testResult.setUserCode(cursor.getString(cursor.getColumnIndex("StudentUserCode")));
                    testResult.setCenterCode(cursor.getString(cursor.getColumnIndex("CenterCode")));
                    testResult.setBatchCode(cursor.getString(cursor.getColumnIndex("BatchCode")));
                    testResult.setProductCode(cursor.getString(cursor.getColumnIndex("ProductCode")));
                    testResult.setProductContentCode(cursor.getString(cursor.getColumnIndex("ProductContentCode")));
                    testResult.setTestCode(cursor.getString(cursor.getColumnIndex("TestCode")));
                    testResult.setTestActualDuration(cursor.getString(cursor.getColumnIndex("TestActualDuration")));
                    testResult.setTestAttemptedDuration(cursor.getString(cursor.getColumnIndex("TestAttemptedDuration")));
                    testResult.setTestTotalMarks(cursor.getString(cursor.getColumnIndex("TestTotalMarks")));
                    testResult.setMarksObtained(cursor.getString(cursor.getColumnIndex("MarksObtained")));
                    testResult.setTotalQuestion(cursor.getString(cursor.getColumnIndex("TotalQuestion")));
                    testResult.setSkipQuestionCount(cursor.getString(cursor.getColumnIndex("SkipQuestionCount")));
                    testResult.setRightAnswerCount(cursor.getString(cursor.getColumnIndex("RightAnswerCount")));
                    testResult.setWrongAnswerCount(cursor.getString(cursor.getColumnIndex("WrongAnswerCount")));
                    testResult.setPercentage(cursor.getString(cursor.getColumnIndex("Percentage")));
                    testResult.setAttemptedTestDate(cursor.getString(cursor.getColumnIndex("AttemptedTestDate")));
                    testResult.setTestSummeryDetailID(cursor.getString(cursor.getColumnIndex("TestScoreSummaryDetailsId")));

                    String selectQuery = "";
                    // The result table and its link column follow the attempt's test type, the
                    // same mapping used when the rows were written.
                    if (test_type.equalsIgnoreCase("02")) {
                        selectQuery = "select * from EOMTestResultDetails " +
                                " where EOMTestScoreIndividualDetailsId = '" + testResult.getTestScoreIndividualID() + "'";
                    } else if (test_type.equalsIgnoreCase("04")) {
                        selectQuery = "select * from EOLObjTestResultDetails " +
                                " where EOLObjTestScoreIndividualDetailsId = '" + testResult.getTestScoreIndividualID() + "'";
                    } else if (test_type.equalsIgnoreCase("06") || test_type.equalsIgnoreCase("05")) {
                        selectQuery = "select * from EOCObjTestResultDetails " +
                                "  where EOCObjTestScoreIndividualDetailsId = '" + testResult.getTestScoreIndividualID() + "'";
                    }
                    // One borrow per attempt row for its question rows, released after the inner
                    // loop; the outer borrow keeps the connection open meanwhile.
                    Cursor cursor1 = getDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(selectQuery, null);
                    ArrayList<QuestionDetail> questionDetailArrayList = new ArrayList<QuestionDetail>();
                    if (cursor1.moveToFirst()) {
                        do {
                            QuestionDetail questionDetail = new QuestionDetail();
                            if (test_type.equalsIgnoreCase("02")) {
                                String IndividualResultDetailID = cursor1.getString(cursor1.getColumnIndex("EOMTestResultDetailsId"));
                                questionDetail.setQuestionActivityId(IndividualResultDetailID);
                            } else if (test_type.equalsIgnoreCase("04")) {
                                String IndividualResultDetailID = cursor1.getString(cursor1.getColumnIndex("EOLObjTestResultDetailsId"));
                                questionDetail.setQuestionActivityId(IndividualResultDetailID);
                            } else if (test_type.equalsIgnoreCase("06") || test_type.equalsIgnoreCase("05")) {
                                String IndividualResultDetailID = cursor1.getString(cursor1.getColumnIndex("EOCObjTestResultDetailsId"));
                                questionDetail.setQuestionActivityId(IndividualResultDetailID);
                            }
                            questionDetail.setQuestionCode(cursor1.getString(cursor1.getColumnIndex("QuestionCode")));
                            questionDetail.setSkip(Boolean.parseBoolean(cursor1.getString(cursor1.getColumnIndex("IsQuestionSkipped"))));
                            // Correctness is accepted either as "1", the form
                            // insertQuestionResults writes, or as a boolean text of "true".
                            questionDetail.setAnswerCorrect("1".equals(cursor1.getString(cursor1.getColumnIndex("IsAnsweredCorrect"))) || Boolean.parseBoolean(cursor1.getString(cursor1.getColumnIndex("IsAnsweredCorrect"))));
                            questionDetail.setAttemptedAns(cursor1.getString(cursor1.getColumnIndex("AttemptedAnswer")));
                            questionDetail.setQuestionMarks(cursor1.getString(cursor1.getColumnIndex("QuestionMarks")));
                            questionDetail.setQuestionMarksObtained(cursor1.getString(cursor1.getColumnIndex("QuestionMarksObtained")));
                            questionDetail.setAvExpl(Boolean.parseBoolean(cursor1.getString(cursor1.getColumnIndex("IsAVSolnViewed"))));
                            questionDetail.setTextualExpl(Boolean.parseBoolean(cursor1.getString(cursor1.getColumnIndex("IsTextualSolnViewed"))));
                            questionDetail.setTatExpl(Boolean.parseBoolean(cursor1.getString(cursor1.getColumnIndex("IsTATSolnViewed"))));
                            // Integer.parseInt throws on a null or non-numeric duration; the
                            // exception is caught outside both loops and the results gathered
                            // before it are returned.
                            questionDetail.setQuestionDuration(Integer.parseInt(cursor1.getString(cursor1.getColumnIndex("QuestionDuration"))));
                            questionDetail.setUserAnswerOptionOrder(cursor1.getString(cursor1.getColumnIndex("AnswerOrderSeq")));
                            questionDetailArrayList.add(questionDetail);

                        } while (cursor1.moveToNext());
                    }
                    // Each attempt's question cursor is closed and its borrow released before the
                    // next attempt row is read.
                    cursor1.close();
                    closeDatabase();
                    testResult.setQuestionList(questionDetailArrayList);
                    testResultArrayList.add(testResult);
                } while (cursor.moveToNext());
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            closeDatabase();
        }

        return testResultArrayList;
    }

    /**
     * Get the questions of the given question codes, with the image names replaced by their stored paths
     *
     * @param questionCodes comma separated, quoted question codes
     * @return
     */
    @Override
    public ArrayList<QuestionDetail> getQuestions(String questionCodes) {
        // No result table is joined here, and the list is empty rather than null when nothing
        // matches, unlike getQuestionsByQuery.
        String sql = "select distinct QuestionCode,QuestionText,QuestionType,Option1,Option2,Option3,Option4,Option5,Option6,RightAns,WrongAns,SkipMarks,ParagraphText,IsTextualExpl,IsAVExpl,AnswerText,Explanation,ProductContentCodeAV,ProductContentCodeTAT,StartTime,EndTime,Instructions,MatchA,MatchB,MatchC from Question where QuestionCode in (  "
                + questionCodes + " )";
        ArrayList<QuestionDetail> questions = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(sql, null);

            if (cursor.moveToFirst()) {
                do {
                    QuestionDetail questionDetail = new QuestionDetail();

                    questionDetail.setQuestionCode(cursor.getString(cursor.getColumnIndex("QuestionCode")));
                    questionDetail.setQuestionText(cursor.getString(cursor.getColumnIndex("QuestionText")));
                    questionDetail.setQuestionType(cursor.getString(cursor.getColumnIndex("QuestionType")));
                    questionDetail.setOption1(nullToEmpty(cursor.getString(cursor.getColumnIndex("Option1"))));
                    questionDetail.setOption2(nullToEmpty(cursor.getString(cursor.getColumnIndex("Option2"))));
                    questionDetail.setOption3(nullToEmpty(cursor.getString(cursor.getColumnIndex("Option3"))));
                    questionDetail.setOption4(nullToEmpty(cursor.getString(cursor.getColumnIndex("Option4"))));
                    questionDetail.setOption5(nullToEmpty(cursor.getString(cursor.getColumnIndex("Option5"))));
                    questionDetail.setOption6(nullToEmpty(cursor.getString(cursor.getColumnIndex("Option6"))));
                    questionDetail.setAnswerText(nullToEmpty(cursor.getString(cursor.getColumnIndex("AnswerText"))));
                    questionDetail.setRightAns(nullToEmpty(cursor.getString(cursor.getColumnIndex("RightAns"))));
                    questionDetail.setWrongAns(nullToEmpty(cursor.getString(cursor.getColumnIndex("WrongAns"))));
                    questionDetail.setSkipMarks(nullToEmpty(cursor.getString(cursor.getColumnIndex("SkipMarks"))));
                    questionDetail.setProductContentCodeAv(cursor.getString(cursor.getColumnIndex("ProductContentCodeAV")));
                    questionDetail.setStartTime(cursor.getString(cursor.getColumnIndex("StartTime")));
                    questionDetail.setEndTime(cursor.getString(cursor.getColumnIndex("EndTime")));
                    questionDetail.setExplanation(nullToEmpty(cursor.getString(cursor.getColumnIndex("Explanation"))));
                    questionDetail.setParagraphText(nullToEmpty(cursor.getString(cursor.getColumnIndex("ParagraphText"))));
                    questionDetail.setInstructions(nullToEmpty(cursor.getString(cursor.getColumnIndex("Instructions"))));
                    questionDetail.setMatchA(nullToEmpty(cursor.getString(cursor.getColumnIndex("MatchA"))));
                    questionDetail.setMatchB(nullToEmpty(cursor.getString(cursor.getColumnIndex("MatchB"))));
                    questionDetail.setMatchC(nullToEmpty(cursor.getString(cursor.getColumnIndex("MatchC"))));
                    // IsTextualExpl is read as an integer; saveQuestions stores the Boolean as 1
                    // or 0, so any non-zero value means true.
                    if (cursor.getInt(cursor.getColumnIndex("IsTextualExpl")) == 0) {
                        questionDetail.setTextualExpl(false);
                    } else {
                        questionDetail.setTextualExpl(true);
                    }

                    String sql1 = "select ImageName,DataUri from QuestionImageTable where QuestionCode = '" + questionDetail.getQuestionCode() + "' ";
                    // Each question borrows for its image query and releases after the inner loop,
                    // as in getQuestionsByQuery.
                    Cursor c = getDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(sql1, null);
                    if (c.moveToFirst()) {
                        do {
                            String imageName = c.getString(c.getColumnIndex("ImageName"));
                            String dataUri = c.getString(c.getColumnIndex("DataUri"));

                            // The paragraph text gets the same substitution as the other fields,
                            // written as a try: arr[1] throws when DataUri has no double quote,
                            // and the whole DataUri stays in place.
                            if (questionDetail.getParagraphText() != null && questionDetail.getParagraphText().contains(imageName)) {
                                String[] arr = dataUri.split("\"");
                                String paragraphText = questionDetail.getParagraphText().replace(imageName, dataUri);
                                try {
                                    paragraphText = questionDetail.getParagraphText().replace(imageName, arr[1]);
                                } catch (Exception ignored) {
                                    // the whole data uri is used when it has no quoted path
                                }
                                questionDetail.setParagraphText(paragraphText);
                            }
                            if (questionDetail.getQuestionText() != null && questionDetail.getQuestionText().contains(imageName)) {
                                String[] arrayForQuestionText = dataUri.split("\"");
                                questionDetail.setQuestionText(questionDetail.getQuestionText().replace(imageName, arrayForQuestionText.length > 1 ? arrayForQuestionText[1] : dataUri));
                            }
                            if (questionDetail.getOption1() != null && questionDetail.getOption1().contains(imageName)) {
                                String[] arrayForOption1 = dataUri.split("\"");
                                questionDetail.setOption1(questionDetail.getOption1().replace(imageName, arrayForOption1.length > 1 ? arrayForOption1[1] : dataUri));
                            }
                            if (questionDetail.getOption2() != null && questionDetail.getOption2().contains(imageName)) {
                                String[] arrayForOption2 = dataUri.split("\"");
                                questionDetail.setOption2(questionDetail.getOption2().replace(imageName, arrayForOption2.length > 1 ? arrayForOption2[1] : dataUri));
                            }
                            if (questionDetail.getOption3() != null && questionDetail.getOption3().contains(imageName)) {
                                String[] arrayForOption3 = dataUri.split("\"");
                                questionDetail.setOption3(questionDetail.getOption3().replace(imageName, arrayForOption3.length > 1 ? arrayForOption3[1] : dataUri));
                            }
                            if (questionDetail.getOption4() != null && questionDetail.getOption4().contains(imageName)) {
                                String[] arrayForOption4 = dataUri.split("\"");
                                questionDetail.setOption4(questionDetail.getOption4().replace(imageName, arrayForOption4.length > 1 ? arrayForOption4[1] : dataUri));
                            }
                            if (questionDetail.getOption5() != null && questionDetail.getOption5().contains(imageName)) {
                                String[] arrayForOption5 = dataUri.split("\"");
                                questionDetail.setOption5(questionDetail.getOption5().replace(imageName, arrayForOption5.length > 1 ? arrayForOption5[1] : dataUri));
                            }
                            if (questionDetail.getOption6() != null && questionDetail.getOption6().contains(imageName)) {
                                String[] arrayForOption6 = dataUri.split("\"");
                                questionDetail.setOption6(questionDetail.getOption6().replace(imageName, arrayForOption6.length > 1 ? arrayForOption6[1] : dataUri));
                            }
                            if (questionDetail.getExplanation() != null && questionDetail.getExplanation().contains(imageName)) {
                                String[] arrayForOptionExp = dataUri.split("\"");
                                questionDetail.setExplanation(questionDetail.getExplanation().replace(imageName, arrayForOptionExp.length > 1 ? arrayForOptionExp[1] : dataUri));
                            }
                            if (questionDetail.getMatchA() != null && questionDetail.getMatchA().contains(imageName)) {
                                String[] arrayForOptionMatchA = dataUri.split("\"");
                                questionDetail.setMatchA(questionDetail.getMatchA().replace(imageName, arrayForOptionMatchA.length > 1 ? arrayForOptionMatchA[1] : dataUri));
                            }
                            if (questionDetail.getMatchB() != null && questionDetail.getMatchB().contains(imageName)) {
                                String[] arrayForOptionMatchB = dataUri.split("\"");
                                questionDetail.setMatchB(questionDetail.getMatchB().replace(imageName, arrayForOptionMatchB.length > 1 ? arrayForOptionMatchB[1] : dataUri));
                            }
                            if (questionDetail.getMatchC() != null && questionDetail.getMatchC().contains(imageName)) {
                                String[] arrayForOptionMatchC = dataUri.split("\"");
                                questionDetail.setMatchC(questionDetail.getMatchC().replace(imageName, arrayForOptionMatchC.length > 1 ? arrayForOptionMatchC[1] : dataUri));
                            }
                        } while (c.moveToNext());
                    }
                    c.close();
                    closeDatabase();
                    questions.add(questionDetail);
                } while (cursor.moveToNext());
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            closeDatabase();
        }

        return questions;
    }

    /**
     * Get the best score, first and last marks, attempt count and first and last individual
     * score ids of a test of a user, joined by commas
     *
     * @param productContentCode
     * @param userCode
     * @return
     */
    @Override
    public String getTestScoreData(String productContentCode, String userCode) {
        String testData = "";
        // The inner select aggregates all attempts of this user and content: best marks, earliest
        // and latest AttemptedTestDate, and the attempt count. The attempt at the latest date is
        // joined as i and the one at the earliest date as i2.
        String query = "select s.TestBestScoreObtained,i2.MarksObtained, i.MarksObtained, s.TestAttemptedCount ,i2.TestScoreIndividualDetailsId,i.TestScoreIndividualDetailsId from (select max(Marksobtained) 'TestBestScoreObtained', min(AttemptedTestDate) 'Mi', Max(AttemptedTestDate) 'Mx', count(1) 'TestAttemptedCount' from TestScoreIndividualDetails where  StudentuserCode = '"
                + userCode + "'  and ProductContentCode = '" + productContentCode
                + "') s  inner join TestScoreIndividualDetails i on s.Mx = i.AttemptedTestDate and i.StudentuserCode = '"
                + userCode + "'  and i.ProductContentCode = '" + productContentCode
                + "'  inner join TestScoreIndividualDetails i2 on i2.AttemptedTestDate = s.Mi and i2.StudentuserCode = '"
                + userCode + "'  and i2.ProductContentCode = '" + productContentCode + "' ;";

        Cursor cursor = null;
        try {
            cursor = getDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(query, null);

            if (cursor.moveToFirst()) {
                do {
                    // Output order is best, first marks, last marks, count, first id, last id.
                    // Example: three attempts scoring 10, 18 and 12 in date order give 18,10,12,3
                    // followed by the first and last ids. With no attempts the joins match nothing
                    // and the string stays empty.
                    testData = cursor.getString(0) + "," + cursor.getString(1) + "," + cursor.getString(2) + ","
                            + cursor.getString(3) + "," + cursor.getString(4) + "," + cursor.getString(5);
                } while (cursor.moveToNext());
                Log.d("course_db", "TestData -- " + testData);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            closeDatabase();
        }

        return testData;
    }

    /**
     * Save question images imageName and corresponding datauri to  database.
     *
     * @param arrayList Contains the list of questions with image names.
     */
    @Override
    public void saveQuestionImages(ArrayList<QuestionImage> arrayList) {
        // Each image is keyed by question code plus image name; a repeat overwrites the DataUri,
        // so syncing a question again replaces its image paths.
        SQLiteDatabase database = getDatabase(DATABASE_OPEN_MODE_WRITABLE);
        try {
            for (QuestionImage object : arrayList) {
                ContentValues FLASHCARD_VALUES = new ContentValues();
                FLASHCARD_VALUES.put("QuestionCode", object.getQuestionCode());
                FLASHCARD_VALUES.put("ImageName", object.getImageName());
                FLASHCARD_VALUES.put("DataUri", object.getImageDataUri());
                Log.e("QuestionImages", "manipulateQuestionImageData1: ---->"+object.getImageDataUri());
                if (!recordExists("QuestionImageTable", "QuestionCode", "QuestionCode = '" + object.getQuestionCode() + "' AND ImageName = '" + object.getImageName() + "'")) {

                    long status = database.insertWithOnConflict("QuestionImageTable", null, FLASHCARD_VALUES, SQLiteDatabase.CONFLICT_IGNORE);
                    Log.d("db_sync", "questiontdate --" + status);
                } else {
                    database.updateWithOnConflict("QuestionImageTable", FLASHCARD_VALUES, "QuestionCode = '" + object.getQuestionCode() + "' AND ImageName = '" + object.getImageName() + "'", null, SQLiteDatabase.CONFLICT_IGNORE);

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            closeDatabase();
        }
    }

    /**
     * Get the questions of a test joined with the results of two individual attempts
     *
     * @param individualId       individual test id of the asked questions
     * @param resultIndividualId individual test id of the result questions
     * @param questionCodes      question codes of the test
     * @param testType           test type code
     * @return test details
     */

    @Override
    public TestItem getQuestionsForTest(String individualId, String resultIndividualId, String questionCodes, String testType) {


        TestItem table = new TestItem();

        String sql = "";
        // Both queries list the same questions, one left-joined to the result rows of individualId
        // and one to those of resultIndividualId, so questions with no result row still appear
        // with null answer columns.
        if (testType.equalsIgnoreCase("02")) {
            sql = "select distinct Q.QuestionCode,Q.QuestionText,Q.QuestionType,Q.Option1,Q.Option2,Q.Option3,Q.Option4,Q.Option5,Q.Option6,Q.RightAns,Q.WrongAns,Q.SkipMarks,Q.ParagraphText,Q.IsTextualExpl,Q.IsAVExpl,Q.AnswerText,Q.Explanation,Q.ProductContentCodeAV,Q.ProductContentCodeTAT,Q.StartTime,Q.EndTime,Q.Instructions,Q.MatchA,Q.MatchB,Q.MatchC, T.* from  " +
                    "Question Q Left Outer join EOMTestResultDetails T on " +
                    "Q.QuestionCode = T.QuestionCode and T.EOMTestScoreIndividualDetailsId = '" + individualId + "'  where Q.QuestionCode in (" + questionCodes + ")";

        } else if (testType.equalsIgnoreCase("04")) {
            sql = "select distinct Q.QuestionCode,Q.QuestionText,Q.QuestionType,Q.Option1,Q.Option2,Q.Option3,Q.Option4,Q.Option5,Q.Option6,Q.RightAns,Q.WrongAns,Q.SkipMarks,Q.ParagraphText,Q.IsTextualExpl,Q.IsAVExpl,Q.AnswerText,Q.Explanation,Q.ProductContentCodeAV,Q.ProductContentCodeTAT,Q.StartTime,Q.EndTime,Q.Instructions,Q.MatchA,Q.MatchB,Q.MatchC, T.* from  " +
                    "Question Q Left Outer join EOLObjTestResultDetails T on " +
                    "Q.QuestionCode = T.QuestionCode AND  T.EOLObjTestScoreIndividualDetailsId = '" + individualId + "'" +
                    "  where Q.QuestionCode in (  " + questionCodes + ")";


        } else if (testType.equalsIgnoreCase("06")
                || testType.equalsIgnoreCase("05")) {
            sql = "select distinct Q.QuestionCode,Q.QuestionText,Q.QuestionType,Q.Option1,Q.Option2,Q.Option3,Q.Option4,Q.Option5,Q.Option6,Q.RightAns,Q.WrongAns,Q.SkipMarks,Q.ParagraphText,Q.IsTextualExpl,Q.IsAVExpl,Q.AnswerText,Q.Explanation,Q.ProductContentCodeAV,Q.ProductContentCodeTAT,Q.StartTime,Q.EndTime,Q.Instructions,Q.MatchA,Q.MatchB,Q.MatchC, T.* from  " +
                    "Question Q Left Outer join EOCObjTestResultDetails T on " +
                    "Q.QuestionCode = T.QuestionCode AND  T.EOCObjTestScoreIndividualDetailsId ='" + individualId + "'" +
                    "  where Q.QuestionCode in (  " + questionCodes + ")";


        }

        // For type codes other than 02, 04, 05 and 06 both query strings stay empty.
        String resultSql = "";
        if (testType.equalsIgnoreCase("02")) {
            resultSql = "select distinct Q.QuestionCode,Q.QuestionText,Q.QuestionType,Q.Option1,Q.Option2,Q.Option3,Q.Option4,Q.Option5,Q.Option6,Q.RightAns,Q.WrongAns,Q.SkipMarks,Q.ParagraphText,Q.IsTextualExpl,Q.IsAVExpl,Q.AnswerText,Q.Explanation,Q.ProductContentCodeAV,Q.ProductContentCodeTAT,Q.StartTime,Q.EndTime,Q.Instructions,Q.MatchA,Q.MatchB,Q.MatchC, T.* from  " +
                    "Question Q Left Outer join EOMTestResultDetails T on " +
                    "Q.QuestionCode = T.QuestionCode AND  T.EOMTestScoreIndividualDetailsId ='" + resultIndividualId + "'" +
                    "  where Q.QuestionCode in (  " + questionCodes + ")";


        } else if (testType.equalsIgnoreCase("04")) {
            resultSql = "select distinct Q.QuestionCode,Q.QuestionText,Q.QuestionType,Q.Option1,Q.Option2,Q.Option3,Q.Option4,Q.Option5,Q.Option6,Q.RightAns,Q.WrongAns,Q.ParagraphText,Q.IsTextualExpl,Q.IsAVExpl,Q.AnswerText,Q.Explanation,Q.ProductContentCodeAV,Q.ProductContentCodeTAT,Q.StartTime,Q.EndTime,Q.Instructions,Q.MatchA,Q.MatchB,Q.MatchC, T.* from  " +
                    "Question Q Left Outer join EOLObjTestResultDetails T on " +
                    "Q.QuestionCode = T.QuestionCode AND  T.EOLObjTestScoreIndividualDetailsId = '" + resultIndividualId + "'" +
                    "  where Q.QuestionCode in (  " + questionCodes + ")";


        } else if (testType.equalsIgnoreCase("06")
                || testType.equalsIgnoreCase("05")) {
            resultSql = "select distinct Q.QuestionCode,Q.QuestionText,Q.QuestionType,Q.Option1,Q.Option2,Q.Option3,Q.Option4,Q.Option5,Q.Option6,Q.RightAns,Q.WrongAns,Q.SkipMarks,Q.ParagraphText,Q.IsTextualExpl,Q.IsAVExpl,Q.AnswerText,Q.Explanation,Q.ProductContentCodeAV,Q.ProductContentCodeTAT,Q.StartTime,Q.EndTime,Q.Instructions,Q.MatchA,Q.MatchB,Q.MatchC, T.* from  " +
                    "Question Q Left Outer join EOCObjTestResultDetails T on " +
                    "Q.QuestionCode = T.QuestionCode AND  T.EOCObjTestScoreIndividualDetailsId ='" + resultIndividualId + "'" +
                    "  where Q.QuestionCode in (  " + questionCodes + ")";


        }

        //Question list contains the questions that are asked in the test
        table.setQuestionList(getQuestionsByQuery(sql));

        // getQuestionsByQuery returns null for a query with no rows, so either list may be null.
        table.setResultQuestionList(getQuestionsByQuery(resultSql));

        return table;
    }

    /**
     * Check whether a test has been already inserted into the database
     *
     * @param item test code used for identifying the test
     * @return TestItem, null when the test does not exist
     */
    @Override
    public TestItem getItem(String item) {
        TestItem testItem = null;
        Cursor cursor = null;
        // Only tests with IsDeleted '0' are found; upsertTest always writes '0', so a saved test
        // stays visible until deleteTest removes it. The result is null when no row matches.
        String sql = "select * from Test where TestCode = '" + item + "' and IsDeleted = '0'";

        try {
            cursor = getDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(sql, null);

            if (cursor.moveToFirst()) {

                do {
                    testItem = new TestItem();
                    testItem.setSubjectiveTestHtml(cursor.getString(cursor.getColumnIndex("SubjectiveTestHtml")));
                    testItem.setTestCode(cursor.getString(cursor.getColumnIndex("TestCode")));
                    testItem.setPaperQuestionCode(cursor.getString(cursor.getColumnIndex("PaperQuestionCode")));
                    testItem.setTotalMarks(cursor.getString(cursor.getColumnIndex("PaperTotalMarks")));
                    // The solution flags are stored as the text "true" or "false" by upsertTest
                    // and parsed back with Boolean.parseBoolean.
                    testItem.setTextSolution(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("IsTextSolution"))));

                    testItem.setAvSolution(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("IsAVSolution"))));

                } while (cursor.moveToNext());
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();

            }

            closeDatabase();
        }

        return testItem;
    }

    /**
     * Saves the Test item into the database
     *
     * @param list is a {@link ArrayList} of items ready to be inserted into the database
     */
    @Override
    public void saveItems(ArrayList<TestItem> list) {

        // One writable borrow covers the whole loop, with each recordExists call inside upsertTest
        // nesting its own borrow. No transaction is used, so an exception stops the loop and
        // leaves earlier tests saved.
        SQLiteDatabase database = getDatabase(DATABASE_OPEN_MODE_WRITABLE);
        try {
            for (TestItem item : list) {
                upsertTest(database, item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            closeDatabase();
        }
    }

    /**
     * Writes one Test row, inserting when the code is new and updating otherwise; IsDeleted is
     * reset to "0" on every save and TestUpdateStatus is 1 when the item reports a question
     * update.
     */
    private void upsertTest(SQLiteDatabase database, TestItem object) {

        ContentValues TEST_VALUES = new ContentValues();
        TEST_VALUES.put("TestCode", object.getTestCode());
        TEST_VALUES.put("TestName", object.getTestName());
        TEST_VALUES.put("TestTypeCode", object.getTestTypeCode());
        TEST_VALUES.put("TestTypeName", object.getTestTypeName());
        TEST_VALUES.put("TestCategoryCode", object.getTestCategoryCode());
        TEST_VALUES.put("DifficultyLevel", object.getDifficultyLevel());
        TEST_VALUES.put("TestDirections", object.getTestDirections());
        TEST_VALUES.put("PaperCode", object.getPaperCode());
        TEST_VALUES.put("PaperName", object.getPaperName());
        TEST_VALUES.put("PaperTotalDuration", object.getTestActualDuration());
        TEST_VALUES.put("PaperTotalQuestion", object.getTotalQuestion());
        TEST_VALUES.put("PaperTotalMarks", object.getTotalMarks());
        TEST_VALUES.put("Instructions", object.getInstructions());
        TEST_VALUES.put("PaperQuestionCode", object.getPaperQuestionCode());
        TEST_VALUES.put("PQMarks", object.getPqMarks());
        TEST_VALUES.put("SubjectiveTestHtml", object.getSubjectiveTestHtml());
        TEST_VALUES.put("IsTextSolution", String.valueOf(object.isTextSolution()));
        TEST_VALUES.put("IsAVSolution", String.valueOf(object.isAvSolution()));
        TEST_VALUES.put("IsDeleted", "0");
        TEST_VALUES.put("TestUpdateStatus", object.isQuestionUpdate() ? 1 : 0);


        if (!recordExists("Test", "TestCode", "TestCode = '" + object.getTestCode() + "'")) {
            database.insertWithOnConflict("Test", null, TEST_VALUES, SQLiteDatabase.CONFLICT_IGNORE);
            Log.d("db_sync", "testCode --" + object.getTestCode());
        } else {
            database.updateWithOnConflict("Test", TEST_VALUES, "TestCode = '" + object.getTestCode() + "'", null, SQLiteDatabase.CONFLICT_IGNORE);

        }

    }

    /**
     * Saves the question items into the database
     *
     * @param itemArrayList is a {@link ArrayList} of items ready to be inserted into the database
     */
    @Override
    public void saveQuestions(ArrayList<QuestionDetail> itemArrayList) {
        // One writable borrow covers the loop; no transaction is used, so an exception leaves the
        // questions before it saved.
        SQLiteDatabase database = getDatabase(DATABASE_OPEN_MODE_WRITABLE);
        try {
            for (QuestionDetail object : itemArrayList) {
                ContentValues TEST_VALUES = new ContentValues();
                TEST_VALUES.put("QuestionCode", object.getQuestionCode());
                TEST_VALUES.put("QuestionType", object.getQuestionType());
                TEST_VALUES.put("QuestionText", object.getQuestionText());
                TEST_VALUES.put("Option1", object.getOption1());
                TEST_VALUES.put("Option2", object.getOption2());
                TEST_VALUES.put("Option3", object.getOption3());
                TEST_VALUES.put("Option4", object.getOption4());
                TEST_VALUES.put("Option5", object.getOption5());
                TEST_VALUES.put("Option6", object.getOption6());
                TEST_VALUES.put("RightAns", object.getRightAns());
                TEST_VALUES.put("WrongAns", object.getWrongAns());
                TEST_VALUES.put("SkipMarks", object.getSkipMarks());
                // The explanation flags are Booleans here and are stored as 1 or 0, which
                // getQuestions reads back with getInt.
                TEST_VALUES.put("IsTextualExpl", object.isTextualExpl());
                TEST_VALUES.put("IsAVExpl", object.isAvExpl());
                TEST_VALUES.put("AnswerText", object.getAnswerText());
                TEST_VALUES.put("Explanation", object.getExplanation());
                TEST_VALUES.put("ProductContentCodeAV", object.getProductContentCodeAv());
                TEST_VALUES.put("ProductContentCodeTAT", object.getProductContentCodeTat());
                TEST_VALUES.put("StartTime", object.getStartTime());
                TEST_VALUES.put("EndTime", object.getEndTime());
                TEST_VALUES.put("ParagraphText", object.getParagraphText());
                TEST_VALUES.put("Instructions", object.getInstructions());
                TEST_VALUES.put("MatchA", object.getMatchA());
                TEST_VALUES.put("MatchB", object.getMatchB());
                TEST_VALUES.put("MatchC", object.getMatchC());

                // Keyed by QuestionCode; an existing question is overwritten with the new text,
                // options and marks.
                if (!recordExists("Question", "QuestionCode", "QuestionCode = '" + object.getQuestionCode() + "'")) {

                    long status = database.insertWithOnConflict("Question", null, TEST_VALUES, SQLiteDatabase.CONFLICT_IGNORE);
                    Log.d("db_sync", "questiontdate --" + status);
                } else {
                    database.updateWithOnConflict("Question", TEST_VALUES, "QuestionCode = '" + object.getQuestionCode() + "'", null, SQLiteDatabase.CONFLICT_IGNORE);

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            closeDatabase();
        }
    }


    /**
     * Saving/Updating lecturer schedules to the database
     *
     * @param lectureSchedules list of lectures
     */
    @Override
    public boolean saveTimeTables(ArrayList<LectureSchedule> lectureSchedules, ArrayList<LessonPlan> notes) {
        // Time table rows are keyed by the lecture code and saved with IsDeleted "0"; the
        // cancelled flag is stored as the text "true" or "false".
        SQLiteDatabase database = getDatabase(DATABASE_OPEN_MODE_WRITABLE);
        try {
            for (LectureSchedule lecture : lectureSchedules) {
                ContentValues values = new ContentValues();
                values.put("TimeTableId", lecture.getLectureCode());
                values.put("ChapterCode", lecture.getChapterCode());
                values.put("StartTime", lecture.getStartTime());
                values.put("StopTime", lecture.getStopTime());
                values.put("SubjectCode", lecture.getSubjectCode());
                values.put("TopicCode", lecture.getTopicCode());
                values.put("TeacherCode", lecture.getTeacherCode());
                values.put("TeacherName", lecture.getTeacherName());
                // getLessonPlanVo must return an object for every lecture; a null throws, ends the
                // loop and makes the method return false, keeping the rows already written.
                values.put("LessonPlanCode", lecture.getLessonPlanVo().getLessonPlanCode());
                values.put("SubTopicCode", lecture.getSubTopicCode());
                String cancelled = "false";

                if (lecture.isCancelled()) {
                    cancelled = "true";
                } else {
                    cancelled = "false";
                }

                values.put("IsCancelled", cancelled);
                values.put("IsDeleted", "0");


                if (!recordExists("TimeTable", "TimeTableId", "TimeTableId = '" + lecture.getLectureCode() + "'")) {

                    database.insertWithOnConflict("TimeTable", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                } else {
                    database.updateWithOnConflict("TimeTable", values, "TimeTableId = '" + lecture.getLectureCode() + "'", null, SQLiteDatabase.CONFLICT_IGNORE);

                }
            }
            // Lesson plan notes are upserted into CustomLessonPlan by LPCode;
            // deleteCustomLessonPlan later finds them through the TimeTable's LessonPlanCode.
            if (notes.size() > 0) {
                for (LessonPlan notesVO : notes) {
                    ContentValues contentValuesNotes = new ContentValues();
                    contentValuesNotes.put("LPCode", notesVO.getLessonPlanCode());
                    contentValuesNotes.put("LPName", notesVO.getLessonPlanName());
                    contentValuesNotes.put("LPDisplayName", notesVO.getLessonPlanDisplayName());
                    contentValuesNotes.put("LPDescription", notesVO.getLessonPlanDesc());
                    contentValuesNotes.put("ModuleJSON", notesVO.getNote());

                    if (!recordExists("CustomLessonPlan", "LPCode", "LPCode = '" + notesVO.getLessonPlanCode() + "'")) {

                        database.insertWithOnConflict("CustomLessonPlan", null, contentValuesNotes, SQLiteDatabase.CONFLICT_IGNORE);
                    } else {
                        database.updateWithOnConflict("CustomLessonPlan", contentValuesNotes, "LPCode = '" + notesVO.getLessonPlanCode() + "'", null, SQLiteDatabase.CONFLICT_IGNORE);

                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {

            closeDatabase();
        }

        return true;
    }


    /**
     * Saves the Content Structure details  into the database
     *
     * @param contentResponse is a {@link ContentSyncResponse} of items ready to be inserted into the database
     */
    @Override
    public boolean saveContentData(ContentSyncResponse contentResponse) {
        // Applies one sync response in a fixed order: content rows, subjects, chapters, topics,
        // subtopics, modules and lesson plans, each as adds, then updates, then deletes. All
        // writes share one borrowed handle but no transaction, so an exception ends the method
        // with false and keeps every write made before it.
        SQLiteDatabase database = getDatabase(DATABASE_OPEN_MODE_WRITABLE);
        try {

            // insert new content structure
            ArrayList<ContentItem> contentItems = contentResponse.getAddContentStructure().getContentItems();
            for (int p = 0; p < contentItems.size(); p++) {


                ContentValues values1 = new ContentValues();

                values1.put("ProductContentCode", contentItems.get(p).getProductContentCode());
                values1.put("ProductContentName", contentItems.get(p).getProductContentName());
                values1.put("ProductContentDisplayName", contentItems.get(p).getProductContentDisplayName());
                values1.put("ProductContentDescription", contentItems.get(p).getProductContentDescription());
                values1.put("CourseCode", contentItems.get(p).getCourseCode());
                values1.put("SubjectCode", contentItems.get(p).getSubjectCode());
                values1.put("ChapterCode", contentItems.get(p).getChapterCode());
                values1.put("TopicCode", contentItems.get(p).getTopicCode());
                values1.put("SubTopicCode", contentItems.get(p).getSubTopicCode());
                values1.put("ModuleCode", contentItems.get(p).getModuleCode());
                values1.put("LessonPlanCode", contentItems.get(p).getLearningPathCode());
                values1.put("ContentLocationCode", contentItems.get(p).getContentLocationCode());
                values1.put("ContentLocationName", contentItems.get(p).getContentLocationName());
                values1.put("ContentTypeCode", contentItems.get(p).getContentTypeCode());
                values1.put("ContentTypeName", contentItems.get(p).getContentTypeName());
                values1.put("ProductContentFileUrl", contentItems.get(p).getProductContentFileUrl());
                values1.put("IsAssessment", contentItems.get(p).getIsAssessment());

                values1.put("TestCode", contentItems.get(p).getTestCode());

                values1.put("Dimension1", contentItems.get(p).getDimension1());
                values1.put("Dimension1Unit", contentItems.get(p).getDimension1Unit());
                values1.put("Dimension1Value", contentItems.get(p).getDimension1Value());

                values1.put("Dimension2", contentItems.get(p).getDimension2());
                values1.put("Dimension2Unit", contentItems.get(p).getDimension2Unit());
                values1.put("Dimension2Value", contentItems.get(p).getDimension2Value());

                values1.put("Dimension3", contentItems.get(p).getDimension3());
                values1.put("Dimension3Unit", contentItems.get(p).getDimension3Unit());
                values1.put("Dimension3Value", contentItems.get(p).getDimension3Value());

                values1.put("Dimension4", contentItems.get(p).getDimension4());
                values1.put("Dimension4Unit", contentItems.get(p).getDimension4Unit());
                values1.put("Dimension4Value", contentItems.get(p).getDimension4Value());

                values1.put("Dimension5", contentItems.get(p).getDimension5());
                values1.put("Dimension5Unit", contentItems.get(p).getDimension5Unit());
                values1.put("Dimension5Value", contentItems.get(p).getDimension5Value());

                values1.put("ModuleNo", contentItems.get(p).getProductContentDescription());

                values1.put("ProductCode", contentItems.get(p).getProductCode());
                values1.put("ProductName", contentItems.get(p).getProductName());

                values1.put("TestCategoryName", contentItems.get(p).getTestCategoryName());
                values1.put("IsStantdardTest", contentItems.get(p).getIsStandardTest());

                values1.put("ProductContentFileUrl", contentItems.get(p).getProductContentFileUrl());
                // The AV-changed flag is stored as 1 or 0 and read back by getContentList as the
                // module's new flag.
                values1.put("ProductContentAVChanged", contentItems.get(p).isAvChanged() ? 1 : 0);
                // IsDeleted becomes "1" only for the text "true" in any case; empty, "false" or
                // any other value gives "0".
                values1.put("IsDeleted", TextUtils.isEmpty(contentItems.get(p).getIsDeleted()) || contentItems.get(p).getIsDeleted().equalsIgnoreCase("false") ? "0" : contentItems.get(p).getIsDeleted().equalsIgnoreCase("true") ? "1" : "0");

                // IsNew is "1" for a content code stored for the first time and "0" when an
                // existing row is overwritten; getSubjects reads the same flag for subjects.
                if (!recordExists("ContentStructure", "ProductContentCode", "ProductContentCode = '" + contentItems.get(p).getProductContentCode() + "'")) {
                    values1.put("IsNew", "1");
                    database.insertWithOnConflict("ContentStructure", null, values1, SQLiteDatabase.CONFLICT_IGNORE);
                } else {
                    values1.put("IsNew", "0");
                    database.updateWithOnConflict("ContentStructure", values1, "ProductContentCode = '" + contentItems.get(p).getProductContentCode() + "'", null, SQLiteDatabase.CONFLICT_IGNORE);
                }


            } // end insert


            // update content structure
            if (null != contentResponse.getUpdateContentStructure()) {
                ArrayList<ContentItem> contentItems_up = contentResponse.getUpdateContentStructure().getContentItems();
                for (int p = 0; p < contentItems_up.size(); p++) {


                    ContentValues values2 = new ContentValues();

                    values2.put("ProductContentCode", contentItems_up.get(p).getProductContentCode());
                    values2.put("ProductContentName", contentItems_up.get(p).getProductContentName());
                    values2.put("ProductContentDisplayName", contentItems_up.get(p).getProductContentDisplayName());
                    values2.put("ProductContentDescription", contentItems_up.get(p).getProductContentDescription());
                    values2.put("CourseCode", contentItems_up.get(p).getCourseCode());
                    values2.put("SubjectCode", contentItems_up.get(p).getSubjectCode());
                    values2.put("ChapterCode", contentItems_up.get(p).getChapterCode());
                    values2.put("TopicCode", contentItems_up.get(p).getTopicCode());
                    values2.put("SubTopicCode", contentItems_up.get(p).getSubTopicCode());
                    values2.put("ModuleCode", contentItems_up.get(p).getModuleCode());
                    values2.put("LessonPlanCode", contentItems_up.get(p).getLearningPathCode());
                    values2.put("ContentLocationCode", contentItems_up.get(p).getContentLocationCode());
                    values2.put("ContentLocationName", contentItems_up.get(p).getContentLocationName());
                    values2.put("ContentTypeCode", contentItems_up.get(p).getContentTypeCode());
                    values2.put("ContentTypeName", contentItems_up.get(p).getContentTypeName());
                    values2.put("ProductContentFileUrl", contentItems_up.get(p).getProductContentFileUrl());
                    values2.put("IsAssessment", contentItems_up.get(p).getIsAssessment());
                    values2.put("TestCode", contentItems_up.get(p).getTestCode());

                    values2.put("Dimension1", contentItems_up.get(p).getDimension1());
                    values2.put("Dimension1Unit", contentItems_up.get(p).getDimension1Unit());
                    values2.put("Dimension1Value", contentItems_up.get(p).getDimension1Value());

                    values2.put("Dimension2", contentItems_up.get(p).getDimension2());
                    values2.put("Dimension2Unit", contentItems_up.get(p).getDimension2Unit());
                    values2.put("Dimension2Value", contentItems_up.get(p).getDimension2Value());

                    values2.put("Dimension3", contentItems_up.get(p).getDimension3());
                    values2.put("Dimension3Unit", contentItems_up.get(p).getDimension3Unit());
                    values2.put("Dimension3Value", contentItems_up.get(p).getDimension3Value());

                    values2.put("Dimension4", contentItems_up.get(p).getDimension4());
                    values2.put("Dimension4Unit", contentItems_up.get(p).getDimension4Unit());
                    values2.put("Dimension4Value", contentItems_up.get(p).getDimension4Value());

                    values2.put("Dimension5", contentItems_up.get(p).getDimension5());
                    values2.put("Dimension5Unit", contentItems_up.get(p).getDimension5Unit());
                    values2.put("Dimension5Value", contentItems_up.get(p).getDimension5Value());

                    values2.put("ModuleNo", contentItems_up.get(p).getProductContentDescription());

                    values2.put("ProductCode", contentItems_up.get(p).getProductCode());
                    values2.put("ProductName", contentItems_up.get(p).getProductName());

                    values2.put("TestCategoryName", contentItems_up.get(p).getTestCategoryName());
                    values2.put("IsStantdardTest", contentItems_up.get(p).getIsStandardTest());

                    values2.put("ProductContentFileUrl", contentItems_up.get(p).getProductContentFileUrl());
                    values2.put("ProductContentAVChanged", contentItems_up.get(p).isAvChanged() ? 1 : 0);
                    values2.put("IsDeleted", TextUtils.isEmpty(contentItems_up.get(p).getIsDeleted()) || contentItems_up.get(p).getIsDeleted().equalsIgnoreCase("false") ? "0" : contentItems_up.get(p).getIsDeleted().equalsIgnoreCase("true") ? "1" : "0");


                    if (!recordExists("ContentStructure", "ProductContentCode", "ProductContentCode = '" + contentItems_up.get(p).getProductContentCode() + "'")) {
                        values2.put("IsNew", "1");
                        database.insertWithOnConflict("ContentStructure", null, values2, SQLiteDatabase.CONFLICT_IGNORE);
                    } else {
                        values2.put("IsNew", "0");
                        database.updateWithOnConflict("ContentStructure", values2, "ProductContentCode = '" + contentItems_up.get(p).getProductContentCode() + "'", null, SQLiteDatabase.CONFLICT_IGNORE);
                    }


                } // end update
            }


            // Delete content structure
            ArrayList<String> delete_contentCode = contentResponse.getDeleteContentStructure().getContentCodes();

            // A delete code removes the row only when it exists; a code already gone is skipped.
            for (int d = 0; d < delete_contentCode.size(); d++) {
                if (recordExists("ContentStructure", "ProductContentCode", "ProductContentCode = '" + delete_contentCode.get(d) + "'")) {

                    database.delete("ContentStructure",
                            "ProductContentCode = '" + delete_contentCode.get(d) + "'",
                            null);


                }
            }


            //************SUBJECT START*****************************************************

            //start insert subject

            ArrayList<Subject> arr_subject = contentResponse.getAddContentStructure().getSubjects();
            // Subjects follow the content pattern: SubjectbgColor takes the item's text color,
            // which getSubjects reads back as the display color, and IsNew marks first-time codes.
            for (int s = 0; s < arr_subject.size(); s++) {

                ContentValues values3 = new ContentValues();
                values3.put("SubjectCode",
                        arr_subject.get(s).getSubjectCode());

                values3.put("SubjectName",
                        arr_subject.get(s).getSubjectName());
                values3.put("SubjectDisplayName",
                        arr_subject.get(s).getSubjectDisplayName());
                values3.put("SubjectIconText",
                        arr_subject.get(s).getSubjectIconText());

                values3.put("SubjectbgColor",
                        arr_subject.get(s).getSubjectTextColor());
                values3.put("IsDeleted", "0");


                if (!recordExists("Subject", "SubjectCode", "SubjectCode= '" + arr_subject.get(s).getSubjectCode() + "'")) {
                    values3.put("IsNew", "1");
                    database.insertWithOnConflict("Subject", null, values3, SQLiteDatabase.CONFLICT_IGNORE);

                } else {
                    values3.put("IsNew", "0");
                    database.updateWithOnConflict("Subject", values3, "SubjectCode = '" + arr_subject.get(s).getSubjectCode() + "'", null, SQLiteDatabase.CONFLICT_IGNORE);
                }


            }


            //end insert subject


            //start update subject

            if (null != contentResponse.getUpdateContentStructure()) {

                ArrayList<Subject> arr_subject_update = contentResponse.getUpdateContentStructure().getSubjects();
                for (int s = 0; s < arr_subject_update.size(); s++) {

                    ContentValues values3 = new ContentValues();
                    values3.put("SubjectCode",
                            arr_subject_update.get(s).getSubjectCode());

                    values3.put("SubjectName",
                            arr_subject_update.get(s).getSubjectName());
                    values3.put("SubjectDisplayName",
                            arr_subject_update.get(s).getSubjectDisplayName());
                    values3.put("SubjectIconText",
                            arr_subject_update.get(s).getSubjectIconText());

                    values3.put("SubjectbgColor",
                            arr_subject_update.get(s).getSubjectTextColor());
                    values3.put("IsDeleted", "0");


                    if (!recordExists("Subject", "SubjectCode", "SubjectCode= '" + arr_subject_update.get(s).getSubjectCode() + "'")) {
                        values3.put("IsNew", "1");
                        database.insertWithOnConflict("Subject", null, values3, SQLiteDatabase.CONFLICT_IGNORE);

                    } else {
                        values3.put("IsNew", "0");
                        database.updateWithOnConflict("Subject", values3, "SubjectCode = '" + arr_subject_update.get(s).getSubjectCode() + "'", null, SQLiteDatabase.CONFLICT_IGNORE);
                    }


                }


            }

            //end update subject


            //start delete subject


            ArrayList<String> delete_subjectcode = contentResponse.getDeleteContentStructure().getSubjectCodes();
            for (int d = 0; d < delete_subjectcode.size(); d++) {
                // Deleting a subject leaves content rows that still name it;
                // getModuleAndSubjectNames and getChapterAndSubjectNames then find no subject for
                // them through their inner joins.
                if (recordExists("Subject", "SubjectCode", "SubjectCode= '" + delete_subjectcode.get(d) + "'")) {

                    database.delete("Subject",
                            "SubjectCode = '" + delete_subjectcode.get(d) + "'",
                            null);


                }
            }
            //end delete subject


            //*****END SUBJECT**********************************************************//


            // ****CHAPTER START***********************************************************//

            //insert Chapter


            ArrayList<Chapter> arr_chapter = contentResponse.getAddContentStructure().getChapters();
            // Chapters, and below them topics, subtopics, modules and lesson plans, are upserted
            // by their codes with IsDeleted "0" but without an IsNew flag.
            for (int c = 0; c < arr_chapter.size(); c++) {
                ContentValues values4 = new ContentValues();

                values4.put("ChapterCode",
                        arr_chapter.get(c).getChapterCode());

                values4.put("ChapterName",
                        arr_chapter.get(c).getChapterName());
                values4.put("ChapterDisplayName",
                        arr_chapter.get(c).getChapterDisplayName());
                // ChapterSequenceNo is the order getChaptersWithActivation sorts by.
                values4.put("ChapterSequenceNo",
                        arr_chapter.get(c).getChapterSequenceNo());
                values4.put("IsDeleted", "0");

                if (!recordExists("Chapter", "ChapterCode", "ChapterCode= '" + arr_chapter.get(c).getChapterCode() + "'")) {

                    database.insertWithOnConflict("Chapter", null, values4, SQLiteDatabase.CONFLICT_IGNORE);

                } else {

                    database.updateWithOnConflict("Chapter", values4, "ChapterCode = '" + arr_chapter.get(c).getChapterCode() + "'", null, SQLiteDatabase.CONFLICT_IGNORE);
                }


            }

            //end insert chapter


            //start update chapter

            if (null != contentResponse.getUpdateContentStructure()) {

                ArrayList<Chapter> arr_chapter_update = contentResponse.getUpdateContentStructure().getChapters();
                for (int c = 0; c < arr_chapter_update.size(); c++) {
                    ContentValues values4 = new ContentValues();

                    values4.put("ChapterCode",
                            arr_chapter_update.get(c).getChapterCode());

                    values4.put("ChapterName",
                            arr_chapter_update.get(c).getChapterName());
                    values4.put("ChapterDisplayName",
                            arr_chapter_update.get(c).getChapterDisplayName());
                    values4.put("ChapterSequenceNo",
                            arr_chapter_update.get(c).getChapterSequenceNo());
                    values4.put("IsDeleted", "0");

                    if (!recordExists("Chapter", "ChapterCode", "ChapterCode= '" + arr_chapter_update.get(c).getChapterCode() + "'")) {

                        database.insertWithOnConflict("Chapter", null, values4, SQLiteDatabase.CONFLICT_IGNORE);

                    } else {

                        database.updateWithOnConflict("Chapter", values4, "ChapterCode = '" + arr_chapter_update.get(c).getChapterCode() + "'", null, SQLiteDatabase.CONFLICT_IGNORE);
                    }
                }


            }

            //end update chapter


            //delete chapter

            ArrayList<String> delete_chaptercode = contentResponse.getDeleteContentStructure().getChapterCodes();
            for (int d = 0; d < delete_chaptercode.size(); d++) {
                // Deleting a chapter leaves content rows that still name it; the inner join to
                // Chapter in getChaptersWithActivation then leaves the chapter out.
                if (recordExists("Chapter", "ChapterCode", "ChapterCode= '" + delete_chaptercode.get(d) + "'")) {

                    database.delete("Chapter",
                            "ChapterCode = '" + delete_chaptercode.get(d) + "'",
                            null);


                }
            }

            //end delete chapter


            // *****CHAPTER END *************************************//end//


            //********TOPIC START***********************************//start//

            //start insert Topic


            ArrayList<Topic> arr_topic = contentResponse.getAddContentStructure().getTopics();
            for (int t = 0; t < arr_topic.size(); t++) {
                ContentValues values5 = new ContentValues();

                values5.put("TopicCode",
                        arr_topic.get(t).getTopicCode());

                values5.put("TopicName",
                        arr_topic.get(t).getTopicName());
                values5.put("TopicDisplayName",
                        arr_topic.get(t).getTopicDisplayName());

                values5.put("TopicSequenceNo",
                        arr_topic.get(t).getTopicSequenceNo());

                values5.put("IsDeleted", "0");


                if (!recordExists("Topic", "TopicCode", "TopicCode= '" + arr_topic.get(t).getTopicCode() + "'")) {

                    database.insertWithOnConflict("Topic", null, values5, SQLiteDatabase.CONFLICT_IGNORE);

                } else {

                    database.updateWithOnConflict("Topic", values5, "TopicCode = '" + arr_topic.get(t).getTopicCode() + "'", null, SQLiteDatabase.CONFLICT_IGNORE);
                }


            }


            //end insert topic

            //start update topic


            if (null != contentResponse.getUpdateContentStructure()) {

                ArrayList<Topic> arr_topic_update = contentResponse.getUpdateContentStructure().getTopics();
                for (int t = 0; t < arr_topic_update.size(); t++) {
                    ContentValues values5 = new ContentValues();

                    values5.put("TopicCode",
                            arr_topic_update.get(t).getTopicCode());

                    values5.put("TopicName",
                            arr_topic_update.get(t).getTopicName());
                    values5.put("TopicDisplayName",
                            arr_topic_update.get(t).getTopicDisplayName());

                    values5.put("TopicSequenceNo",
                            arr_topic_update.get(t).getTopicSequenceNo());

                    values5.put("IsDeleted", "0");


                    if (!recordExists("Topic", "TopicCode", "TopicCode= '" + arr_topic_update.get(t).getTopicCode() + "'")) {

                        database.insertWithOnConflict("Topic", null, values5, SQLiteDatabase.CONFLICT_IGNORE);

                    } else {

                        database.updateWithOnConflict("Topic", values5, "TopicCode = '" + arr_topic_update.get(t).getTopicCode() + "'", null, SQLiteDatabase.CONFLICT_IGNORE);
                    }
                }
            }

            //end update topic


            //start delete topic


            ArrayList<String> delete_topiccode = contentResponse.getDeleteContentStructure().getTopicCodes();
            for (int d = 0; d < delete_topiccode.size(); d++) {
                if (recordExists("Topic", "TopicCode", "TopicCode= '" + delete_topiccode.get(d) + "'")) {

                    database.delete("Topic",
                            "TopicCode = '" + delete_topiccode.get(d) + "'",
                            null);


                }
            }
            // end delete topic


            //********TOPIC END**************************************//end//


            //********SUB-TOPIC START************//start//************************

            //insert sub-topic
            ArrayList<SubTopic> arr_subtopic = contentResponse.getAddContentStructure().getSubTopics();
            for (int st = 0; st < arr_subtopic.size(); st++) {
                ContentValues values5 = new ContentValues();

                values5.put("SubTopicCode",
                        arr_subtopic.get(st).getSubTopicCode());

                values5.put("SubTopicName",
                        arr_subtopic.get(st).getSubTopicName());
                values5.put("SubTopicDisplayName",
                        arr_subtopic.get(st).getSubTopicDisplayName());

                values5.put("SubTopicSequenceNo",
                        arr_subtopic.get(st).getSubTopicSeqNum());

                values5.put("IsDeleted", "0");


                if (!recordExists("SubTopic", "SubTopicCode", "SubTopicCode= '" + arr_subtopic.get(st).getSubTopicCode() + "'")) {

                    database.insertWithOnConflict("SubTopic", null, values5, SQLiteDatabase.CONFLICT_IGNORE);

                } else {

                    database.updateWithOnConflict("SubTopic", values5, "SubTopicCode = '" + arr_subtopic.get(st).getSubTopicCode() + "'", null, SQLiteDatabase.CONFLICT_IGNORE);
                }


            }


            //end insert sub-topic


            // start update sub-topic
            if (null != contentResponse.getUpdateContentStructure()) {

                ArrayList<SubTopic> arr_subtopic_update = contentResponse.getUpdateContentStructure().getSubTopics();
                for (int st = 0; st < arr_subtopic_update.size(); st++) {
                    ContentValues values5 = new ContentValues();

                    values5.put("SubTopicCode",
                            arr_subtopic_update.get(st).getSubTopicCode());

                    values5.put("SubTopicName",
                            arr_subtopic_update.get(st).getSubTopicName());
                    values5.put("SubTopicDisplayName",
                            arr_subtopic_update.get(st).getSubTopicDisplayName());

                    values5.put("SubTopicSequenceNo",
                            arr_subtopic_update.get(st).getSubTopicSeqNum());

                    values5.put("IsDeleted", "0");


                    if (!recordExists("SubTopic", "SubTopicCode", "SubTopicCode= '" + arr_subtopic_update.get(st).getSubTopicCode() + "'")) {

                        database.insertWithOnConflict("SubTopic", null, values5, SQLiteDatabase.CONFLICT_IGNORE);

                    } else {

                        database.updateWithOnConflict("SubTopic", values5, "SubTopicCode = '" + arr_subtopic_update.get(st).getSubTopicCode() + "'", null, SQLiteDatabase.CONFLICT_IGNORE);
                    }
                }


            }

            //end update sub-topic


            //start delete sub-topic
            ArrayList<String> delete_subtopiccode = contentResponse.getDeleteContentStructure().getSubTopicCodes();
            for (int d = 0; d < delete_subtopiccode.size(); d++) {
                if (recordExists("SubTopic", "SubTopicCode", "SubTopicCode= '" + delete_subtopiccode.get(d) + "'")) {

                    database.delete("SubTopic",
                            "SubTopicCode = '" + delete_subtopiccode.get(d) + "'",
                            null);


                }
            }

            //end delete sub-topic


            //********SUB-TOPIC END**************************************//end//

            //********MODULE START************//start//************************

            //insert modules


            ArrayList<CourseModule> arr_module = contentResponse.getAddContentStructure().getModules();
            for (int m = 0; m < arr_module.size(); m++) {
                ContentValues values6 = new ContentValues();

                values6.put("ModuleCode",
                        arr_module.get(m).getModuleCode());

                values6.put("ModuleName",
                        arr_module.get(m).getModuleName());
                values6.put("ModuleDisplayName",
                        arr_module.get(m).getModuleDisplayName());
                values6.put("ModuleDesc",
                        arr_module.get(m).getModuleDesc());
                // ModuleSequenceNo is the order getContentList sorts its modules by.
                values6.put("ModuleSequenceNo",
                        arr_module.get(m).getModuleSeqNum());
                values6.put("IsDeleted", "0");

                if (!recordExists("Module", "ModuleCode", "ModuleCode= '" + arr_module.get(m).getModuleCode() + "'")) {

                    database.insertWithOnConflict("Module", null, values6, SQLiteDatabase.CONFLICT_IGNORE);

                } else {

                    database.updateWithOnConflict("Module", values6, "ModuleCode = '" + arr_module.get(m).getModuleCode() + "'", null, SQLiteDatabase.CONFLICT_IGNORE);
                }


            }


            //end insert modules


            //start update modules


            if (null != contentResponse.getUpdateContentStructure()) {

                ArrayList<CourseModule> arr_module_update = contentResponse.getUpdateContentStructure().getModules();
                for (int m = 0; m < arr_module_update.size(); m++) {
                    ContentValues values6 = new ContentValues();

                    values6.put("ModuleCode",
                            arr_module_update.get(m).getModuleCode());

                    values6.put("ModuleName",
                            arr_module_update.get(m).getModuleName());
                    values6.put("ModuleDisplayName",
                            arr_module_update.get(m).getModuleDisplayName());
                    values6.put("ModuleDesc",
                            arr_module_update.get(m).getModuleDesc());
                    values6.put("ModuleSequenceNo",
                            arr_module_update.get(m).getModuleSeqNum());
                    values6.put("IsDeleted", "0");

                    if (!recordExists("Module", "ModuleCode", "ModuleCode= '" + arr_module_update.get(m).getModuleCode() + "'")) {

                        database.insertWithOnConflict("Module", null, values6, SQLiteDatabase.CONFLICT_IGNORE);

                    } else {

                        database.updateWithOnConflict("Module", values6, "ModuleCode = '" + arr_module_update.get(m).getModuleCode() + "'", null, SQLiteDatabase.CONFLICT_IGNORE);
                    }
                }


            }


            //end update modules


            //start delete modules


            ArrayList<String> delete_modulecode = contentResponse.getDeleteContentStructure().getModuleCodes();
            for (int d = 0; d < delete_modulecode.size(); d++) {
                if (recordExists("Module", "ModuleCode", "ModuleCode= '" + delete_modulecode.get(d) + "'")) {

                    database.delete("Module",
                            "ModuleCode = '" + delete_modulecode.get(d) + "'",
                            null);


                }
            }


            //end delete modules


            //********MODULE END***************************************//end//


            //****************LESSON PLAN START**************************//start//


            ArrayList<LessonPlan> arr_lessonplan = contentResponse.getAddContentStructure().getLessonPlans();
            for (int l = 0; l < arr_lessonplan.size(); l++) {
                ContentValues values7 = new ContentValues();

                values7.put("LessonPlanCode", arr_lessonplan.get(l).getLessonPlanCode());
                values7.put("LessonPlanName", arr_lessonplan.get(l).getLessonPlanName());
                values7.put("LessonPlanDisplayName", arr_lessonplan.get(l).getLessonPlanDisplayName());
                values7.put("LessonPlanDesc", arr_lessonplan.get(l).getLessonPlanDesc());
                // IsEOC is stored as the text "true" or "false".
                values7.put("IsEOC", String.valueOf(arr_lessonplan.get(l).isEoc()));
                values7.put("IsDeleted", "0");


                if (!recordExists("LESSONPLAN", "LessonPlanCode", "LessonPlanCode= '" + arr_lessonplan.get(l).getLessonPlanCode() + "'")) {

                    database.insertWithOnConflict("LESSONPLAN", null, values7, SQLiteDatabase.CONFLICT_IGNORE);

                } else {

                    database.updateWithOnConflict("LESSONPLAN", values7, "LessonPlanCode = '" + arr_lessonplan.get(l).getLessonPlanCode() + "'", null, SQLiteDatabase.CONFLICT_IGNORE);
                }


            }


            //end insert lesson plan, start update


            if (null != contentResponse.getUpdateContentStructure()) {
                ArrayList<LessonPlan> arr_lessonplan_update = contentResponse.getUpdateContentStructure().getLessonPlans();
                for (int l = 0; l < arr_lessonplan_update.size(); l++) {
                    ContentValues values7 = new ContentValues();

                    values7.put("LessonPlanCode", arr_lessonplan_update.get(l).getLessonPlanCode());
                    values7.put("LessonPlanName", arr_lessonplan_update.get(l).getLessonPlanName());
                    values7.put("LessonPlanDisplayName", arr_lessonplan_update.get(l).getLessonPlanDisplayName());
                    values7.put("LessonPlanDesc", arr_lessonplan_update.get(l).getLessonPlanDesc());
                    values7.put("IsEOC", String.valueOf(arr_lessonplan_update.get(l).isEoc()));
                    values7.put("IsDeleted", "0");


                    if (!recordExists("LESSONPLAN", "LessonPlanCode", "LessonPlanCode= '" + arr_lessonplan_update.get(l).getLessonPlanCode() + "'")) {

                        database.insertWithOnConflict("LESSONPLAN", null, values7, SQLiteDatabase.CONFLICT_IGNORE);

                    } else {

                        database.updateWithOnConflict("LESSONPLAN", values7, "LessonPlanCode = '" + arr_lessonplan_update.get(l).getLessonPlanCode() + "'", null, SQLiteDatabase.CONFLICT_IGNORE);
                    }

                }
            }


            //start delete lesson plan


            ArrayList<String> delete_lessonplancode = contentResponse.getDeleteContentStructure().getLessonPlanCodes();
            for (int d = 0; d < delete_lessonplancode.size(); d++) {
                if (recordExists("LESSONPLAN", "LessonPlanCode", "LessonPlanCode= '" + delete_lessonplancode.get(d) + "'")) {

                    database.delete("LESSONPLAN",
                            "LessonPlanCode = '" + delete_lessonplancode.get(d) + "'",
                            null);


                }
            }


            //end delete lesson plan


            //******************LESSON PLAN END****************************//end//


        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {

            closeDatabase();
        }

        return true;
    }


    /**
     * Stores each chapter's lock state per user and product as Status 1 or 0; an existing row for
     * the same three keys is overwritten, and one writable borrow covers the loop.
     */
    @Override
    public void saveChapterActivations(ArrayList<Chapter> actuvations, String userCode, String productCode) {
        SQLiteDatabase database = getDatabase(DATABASE_OPEN_MODE_WRITABLE);
        try {


            for (Chapter chapter : actuvations) {

                ContentValues values = new ContentValues();
                values.put("UserCode", userCode);
                values.put("ProductCode", productCode);
                values.put("ChapterCode", chapter.getChapterCode());
                // getChaptersWithActivation reads Status 1 back as locked and anything else, or no
                // row, as unlocked.
                values.put("Status", booleanToInt(chapter.isLock()));

                if (!recordExists("ChapterActivation", "ChapterCode", "ChapterCode = '" + chapter.getChapterCode() + "' And UserCode = '" + userCode + "' " + "And ProductCode = '" + productCode + "'")) {

                    database.insertWithOnConflict("ChapterActivation", null, values, SQLiteDatabase.CONFLICT_IGNORE);

                } else {
                    database.updateWithOnConflict("ChapterActivation", values, "ChapterCode = '" + chapter.getChapterCode() + "' And UserCode = '" + userCode + "' " + "And ProductCode = '" + productCode + "'", null, SQLiteDatabase.CONFLICT_IGNORE);
                }

            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            closeDatabase();
        }
    }


    /**
     * saving test and solution statuses
     *
     * @param testStatuses list of statuses
     */
    @Override
    public void saveTestStatuses(ArrayList<String[]> testStatuses, String testCode, String productCode) {

        // Each pair is an array read by position: 0 content code, 1 test status, 2 solution
        // status, 5 batch code, 6 center code; other positions are not read, and an array shorter
        // than seven throws and ends the loop. The testCode argument is matched against
        // StudentUserCode and used as the prefix of new summary ids.
        SQLiteDatabase database = getDatabase(DATABASE_OPEN_MODE_WRITABLE);
        Cursor cursor = null;

        try {
            for (String[] pair : testStatuses) {
                // An existing summary row for the content, user, center and batch only gets its
                // two status columns; with none, a minimal summary row is created below so the
                // statuses can be stored.
                if (recordExists("TestScoreSummaryDetails", "ProductContentCode", "ProductContentCode = '" + pair[0] + "' and StudentUserCode = '" + testCode + "' and CenterCode = '" + pair[6] + "' and BatchCode = '" + pair[5] + "'")) {
                    ContentValues values = new ContentValues();
                    values.put("TestStatus", pair[1]);
                    values.put("SolutionStatus", pair[2]);

                    database.updateWithOnConflict("TestScoreSummaryDetails", values, "ProductContentCode = '" + pair[0] + "' and StudentUserCode = '" + testCode + "' and CenterCode = '" + pair[6] + "' and BatchCode = '" + pair[5] + "'", null, SQLiteDatabase.CONFLICT_IGNORE);

                } else {
                    ContentValues values = new ContentValues();
                    String sql = " SELECT "
                            + "ContentTypeCode" + ","
                            + "TestCode" + ","
                            + "ProductCode"
                            + " " +
                            " FROM " + "ContentStructure"
                            + " WHERE "
                            + "ProductContentCode" + " ='" + pair[0] + "' ";
                    // The content's type code and test code come from ContentStructure; when the
                    // content code is unknown, nothing is inserted for this pair.
                    cursor = getDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(sql, null);
                    if (cursor.moveToFirst()) {
                        // The new summary id is built by AppUtils from testCode and a fixed tag.
                        String testScoreId = AppUtils.buildTimestampedId(testCode, "ACT-TEST-S-ID");
                        values.put("TestScoreSummaryDetailsId", testScoreId);
                        values.put("ProductContentCode", pair[0]);
                        values.put("StudentUserCode", testCode);
                        values.put("TestTypeCode", cursor.getString(cursor.getColumnIndex("ContentTypeCode")));
                        values.put("CenterCode", pair[6]);
                        values.put("BatchCode", pair[5]);
                        values.put("ProductCode", productCode);
                        values.put("TestCode", cursor.getString(cursor.getColumnIndex("TestCode")));
                        values.put("TestStatus", pair[1]);
                        values.put("SolutionStatus", pair[2]);
                        long status = database.insertWithOnConflict("TestScoreSummaryDetails", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                        Log.d("db_sync", "insertTestSummaryDetailsEOLEOC --" + status);

                    }
                    // The per-pair read borrow is released inside the loop while the outer
                    // writable borrow keeps the handle open.
                    cursor.close();
                    closeDatabase();

                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // A cursor still open after an exception in the loop is closed here before the
            // writable borrow is released.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();

            }
            closeDatabase();
        }
    }


}
