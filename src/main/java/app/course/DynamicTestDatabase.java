/*
 * Keeps a local SQLite store of a student's test assignments, downloaded questions and images,
 * per-attempt records, per-question answers, random question orders, user profile and products,
 * and serves them back as model objects for the rest of the app. Every operation gets the one
 * shared connection from openDatabase and hands it back through closeDatabase. A counter means
 * only the first caller really opens the handle and only the last release closes it, so nested
 * calls such as recordExists inside a write loop reuse the same connection. Most writes check with
 * recordExists and then insert or update. Attempt rows start with IsSync = 0, the sync readers
 * return rows still at 0, and markIndividualTestSynced sets the flag to 1.
 */
package app.course;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import app.api.AppRepository;
import app.database.DatabaseHelper;
import app.model.QuestionAnswer;
import app.model.QuestionDetail;
import app.model.QuestionImage;
import app.model.StudentTestAttempt;
import app.model.Subject;
import app.model.TestAssignment;
import app.model.TestDetail;
import app.model.TestSummary;
import app.model.UserProduct;
import app.model.UserProfile;
import app.model.ProductInfo;
import res.StringRes;
import app.ui.AesCipher;
import app.ui.QuestionType;
import app.ui.TestReportFilter;
import app.ui.TextCodec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class DynamicTestDatabase implements AppRepository {
    /**
     * Number of openDatabase calls not yet matched by closeDatabase. It goes to 1 when the handle
     * is first obtained and back to 0 when the handle is closed, so every open must be paired with
     * exactly one close.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();
    /**
     * Shared handle returned to every caller while the counter is above zero. After the last close
     * the field still holds the closed handle until the next first open replaces it.
     */
    private SQLiteDatabase mDatabase = null;
    /**
     * Open modes for openDatabase. The mode only counts on the first open of a cycle; a nested
     * request for the other mode gets whatever handle is already open.
     */
    private final int DATABASE_OPEN_MODE_WRITABLE = 1;
    private final int DATABASE_OPEN_MODE_READABLE = 2;
    /**
     * Helper built once in the constructor; it produces the readable or writable handle when the
     * counter first reaches 1.
     */
    private DatabaseHelper mStudentDBHandler;
    final boolean ready = true;
    /**
     * Single instance shared by all callers, created lazily in getInstance.
     */
    private static DynamicTestDatabase mStudentManagerInstance;

    /**
     * TextUtils.isEmpty is true for both null and "", so callers always get a non-null string and
     * "" stands for missing text.
     */
    private String nullToEmpty(String str) {
        return TextUtils.isEmpty(str) ? "" : str;
    }

    /**
     * Turns each value into its String.valueOf text for use as a selection argument, for example
     * bindArgs(42, "ABC") gives {"42", "ABC"}. A null value becomes the text "null", so it matches
     * that literal rather than SQL NULL.
     */
    private static String[] bindArgs(Object... values) {
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++)
            args[i] = String.valueOf(values[i]);
        return args;
    }

    /**
     * Removes every UserDetails row with the given code. Returns false only when delete throws,
     * and always releases its open in finally. saveUser calls it before inserting, so at most one
     * fresh row remains per user.
     */
    private boolean deleteUserDetails(String userCode) {
        boolean result = true;
        SQLiteDatabase database = openDatabase(DATABASE_OPEN_MODE_WRITABLE);
        try {
            String query = "UserCode = ?";
            database.delete("UserDetails", query, bindArgs(userCode));

        } catch (Exception ex) {
            result = false;
        } finally {
            closeDatabase();
        }
        return result;
    }

    /**
     * Only exactly 1 maps to true; 0, 2 or -1 all map to false, so flags must be stored as 1 or 0.
     */
    private boolean intToBoolean(int number) {
        return number == 1 ? true : false;
    }

    /**
     * Private so that instances come only from getInstance.
     */
    private DynamicTestDatabase(Context context, String fileName) {
        mStudentDBHandler = new DatabaseHelper(context, fileName);
    }

    /**
     * Synchronized so two threads can't both create an instance. Only the first call's context and
     * file name are used; later calls get the same instance whatever arguments they pass.
     */
    public synchronized static DynamicTestDatabase getInstance(Context context, String fileName) {
        if (mStudentManagerInstance == null)
            mStudentManagerInstance = new DynamicTestDatabase(context, fileName);
        return mStudentManagerInstance;
    }

    /**
     * Companion to intToBoolean: writes 1 for true and 0 for false so flags read back correctly.
     */
    private int booleanToInt(boolean value) {
        return value ? 1 : 0;
    }

    /**
     * Returns a shuffled list of question codes for one section of an assignment. The inner query
     * folds every paragraph into one row of type P and every standalone question into a row of
     * type Q, and DISTINCT keeps one row per paragraph. RANDOM() adds a third column and "order by
     * 3" shuffles these units. Each P unit is then expanded to its questions in DynamicQuestionNum
     * order. Example: Q1, paragraph P7 (Q2, Q3), Q4 shuffled to Q4, P7, Q1 gives Q4, Q2, Q3, Q1,
     * so paragraph questions stay together and in order.
     */
    private ArrayList<QuestionDetail> getSectionQuestionCodes(int sectoinId, int assignmentId) {
        ArrayList<QuestionDetail> list = new ArrayList<>();
        String query = "SELECT A.*, RANDOM() FROM (SELECT  DISTINCT (CASE WHEN ParagraphCode is null then QuestionCode else ParagraphCode " +
                "end) as Code,  (CASE WHEN ParagraphCode is null then 'Q' else 'P' end) as QType  " +
                "from DynamicQuestionTable where DynamicQueSectionID = " + sectoinId + " AND " +
                "DynamicQuestionOnlineassgnID = " + assignmentId + ") A order by 3";

        // A section id of -1 means the whole assignment with no section filter;
        // saveRandomQuestionOrder passes it when the test has no named sections.
        if (sectoinId == -1) {
            query = "SELECT A.*, RANDOM() FROM (SELECT  DISTINCT (CASE WHEN ParagraphCode is null then QuestionCode else ParagraphCode " +
                    "end) as Code,  (CASE WHEN ParagraphCode is null then 'Q' else 'P' end) as QType  " +
                    "from DynamicQuestionTable " +
                    "WHERE " +
                    "DynamicQuestionOnlineassgnID = " + assignmentId + ") A order by 3";
        }

        Cursor cursor = null;
        try {
            SQLiteDatabase database = openDatabase(DATABASE_OPEN_MODE_READABLE);
            cursor = database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    QuestionDetail questionDetail = new QuestionDetail();
                    // Column 0 holds the code and column 1 the unit type, so the code is either a
                    // question code to keep or a paragraph code to expand.
                    if (cursor.getString(1).equals("Q")) {
                        questionDetail.setQuestionCode(cursor.getString(0));
                        list.add(questionDetail);
                    } else {
                        // The expansion repeats the section and assignment filters so a paragraph
                        // code that also appears elsewhere does not pull in questions from other
                        // sections or assignments.
                        String query2 = "SELECT QuestionCode FROM DynamicQuestionTable " +
                                "WHERE  ParagraphCode = ? " +
                                " AND DynamicQueSectionID = " + sectoinId + " " +
                                " AND DynamicQuestionOnlineassgnID = " + assignmentId + " " +
                                "ORDER BY DynamicQuestionNum";

                        if (sectoinId == -1) {
                            query2 = "SELECT QuestionCode FROM DynamicQuestionTable " +
                                    "WHERE  ParagraphCode = ? " +
                                    " AND DynamicQuestionOnlineassgnID = " + assignmentId + " " +
                                    "ORDER BY DynamicQuestionNum";
                        }

                        Cursor cursor2 = null;
                        try {
                            // Nested open raises the counter while the outer cursor is still live,
                            // so the outer handle is not closed; the finally below gives back only
                            // this inner open.
                            SQLiteDatabase database2 = openDatabase(DATABASE_OPEN_MODE_READABLE);
                            cursor2 = database2.rawQuery(query2, bindArgs(cursor.getString(0)));
                            if (cursor2.moveToFirst()) {
                                do {
                                    QuestionDetail paragraphQuestionDetail = new QuestionDetail();
                                    paragraphQuestionDetail.setQuestionCode(cursor2.getString(0));
                                    list.add(paragraphQuestionDetail);
                                } while (cursor2.moveToNext());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (cursor2 != null && !cursor2.isClosed())
                                cursor2.close();
                            closeDatabase();
                        }
                    }

                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            closeDatabase();
        }

        return list;
    }

    /**
     * Reads every answer row of one attempt, identified by DeviceUniqueID, into QuestionAnswer
     * objects for the sync readers. The marks columns are read as text and parsed with
     * Float.parseFloat, so a null or non-numeric value throws; the catch then ends the loop and
     * the rows read before it are returned.
     */
    private ArrayList<QuestionAnswer> getQuestionAnswers(String deviceUniqueId) {
        ArrayList<QuestionAnswer> questions = new ArrayList<>();
        Cursor cursor = null;
        String query = "SELECT * FROM DynamicTestQuestionDetails WHERE DeviceUniqueID = ?;";
        try {
            SQLiteDatabase database = openDatabase(DATABASE_OPEN_MODE_READABLE);
            cursor = database.rawQuery(query, bindArgs(deviceUniqueId));
            if (cursor.moveToFirst()) {
                do {
                    QuestionAnswer question = new QuestionAnswer();
                    question.setDeviceUniqueID(cursor.getString(cursor.getColumnIndex("DeviceUniqueID")));
                    question.setPaperQuestionId(cursor.getInt(cursor.getColumnIndex("PaperQuestionId")));
                    question.setPaperId(cursor.getInt(cursor.getColumnIndex("PaperId")));
                    question.setPaperSectionId(cursor.getInt(cursor.getColumnIndex("PaperSectionId")));
                    question.setQuestionId(cursor.getInt(cursor.getColumnIndex("QuestionId")));
                    question.setStudentAnswer(cursor.getString(cursor.getColumnIndex("StudentAnswer")));
                    question.setAnswerSelected(cursor.getString(cursor.getColumnIndex("AnswerSelected")));
                    question.setTimeSpent(cursor.getInt(cursor.getColumnIndex("TimeSpent")));
                    question.setQuestionSkipped(intToBoolean(cursor.getInt(cursor.getColumnIndex("IsQuestionSkipped"))));
                    // AttemptedAnswer is stored as 1 or 0, so it is read as an int.
                    question.setAttemptedAnswer(intToBoolean(cursor.getInt(cursor.getColumnIndex("AttemptedAnswer"))));
                    question.setAnsweredCorrect(intToBoolean(cursor.getInt(cursor.getColumnIndex("IsAnsweredCorrect"))));
                    question.setQuestionMarks(Float.parseFloat(cursor.getString(cursor.getColumnIndex("QuestionMarks"))));
                    question.setQuestionMarksObtained(Float.parseFloat(cursor.getString(cursor.getColumnIndex("QuestionMarksObtained"))));
                    question.setTextualSolnViewed(intToBoolean(cursor.getInt(cursor.getColumnIndex("IsTextualSolnViewed"))));
                    question.setAVSolnViewed(intToBoolean(cursor.getInt(cursor.getColumnIndex("IsAVSolnViewed"))));
                    question.setTATSolnViewed(intToBoolean(cursor.getInt(cursor.getColumnIndex("IsTATSolnViewed"))));
                    question.setQuestionSubmitted(intToBoolean(cursor.getInt(cursor.getColumnIndex("IsQuestonSubmitted"))));
                    question.setCorrectToIncorrect(cursor.getInt(cursor.getColumnIndex("CorrectToIncorrect")));
                    question.setIncorrectToCorrect(cursor.getInt(cursor.getColumnIndex("IncorrectToCorrect")));
                    question.setIncorrectToIncorrect(cursor.getInt(cursor.getColumnIndex("IncorrectToIncorrect")));
                    question.setCorrectToUnanswered(cursor.getInt(cursor.getColumnIndex("CorrectToUnanswered")));
                    question.setInCorrectToUnanswered(cursor.getInt(cursor.getColumnIndex("InCorrectToUnanswered")));
                    question.setMarkforReview(intToBoolean(cursor.getInt(cursor.getColumnIndex("MarkforReview"))));
                    question.setAnsweredMarkedforReview(intToBoolean(cursor.getInt(cursor.getColumnIndex("AnsweredMarkedforReview"))));
                    question.setBonusMark(Float.parseFloat(cursor.getString(cursor.getColumnIndex("BonusMark"))));
                    questions.add(question);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            closeDatabase();
        }
        return questions;
    }

    /**
     * Writes the given answers into DynamicTestQuestionDetails through the caller's handle, which
     * is not closed here; saveTestData owns it and its transaction. The key is QuestionId plus
     * OnlineStudentAssignmentPaperId: a missing pair is inserted and an existing one updated.
     * recordExists opens and closes nested on the shared counter, so the caller's handle stays
     * open.
     */
    private void saveQuestionAnswers(ArrayList<QuestionAnswer> questions, SQLiteDatabase database) {
        try {
            for (QuestionAnswer question : questions) {
                ContentValues values = new ContentValues();
                values.put("DeviceUniqueID", question.getDeviceUniqueID());
                values.put("OnlineStudentAssignmentPaperId", question.getOnlineStudentAssignmentPaperID());
                values.put("PaperQuestionId", question.getPaperQuestionId());
                values.put("PaperId", question.getPaperId());
                values.put("TimeSpent", question.getTimeSpent());
                values.put("PaperSectionId", question.getPaperSectionId());
                values.put("QuestionId", question.getQuestionId());
                values.put("StudentAnswer", question.getStudentAnswer());
                values.put("AnswerSelected", question.getAnswerSelected());
                // An answered question is never stored as skipped: with a non-empty StudentAnswer
                // the flag is 0 whatever isQuestionSkipped says. Only an empty answer keeps the
                // given skip flag.
                values.put("IsQuestionSkipped", TextUtils.isEmpty(question.getStudentAnswer()) ? booleanToInt(question.isQuestionSkipped()) : 0);
                values.put("AttemptedAnswer", question.isAttemptedAnswer());
                values.put("IsAnsweredCorrect", booleanToInt(question.isAnsweredCorrect()));
                values.put("QuestionMarks", question.getQuestionMarks());
                values.put("QuestionMarksObtained", question.getQuestionMarksObtained());
                values.put("IsTextualSolnViewed", question.isTextualSolnViewed());
                values.put("IsAVSolnViewed", booleanToInt(question.isAVSolnViewed()));
                values.put("IsTATSolnViewed", booleanToInt(question.isTATSolnViewed()));
                values.put("IsQuestonSubmitted", booleanToInt(question.isQuestionSubmitted()));
                values.put("CorrectToIncorrect", question.getCorrectToIncorrect());
                values.put("IncorrectToCorrect", question.getIncorrectToCorrect());
                values.put("IncorrectToIncorrect", question.getIncorrectToIncorrect());
                values.put("CorrectToUnanswered", question.getCorrectToUnanswered());
                values.put("InCorrectToUnanswered", question.getInCorrectToUnanswered());
                values.put("MarkforReview", booleanToInt(question.isMarkforReview()));
                values.put("AnsweredMarkedforReview", booleanToInt(question.isAnsweredMarkedforReview()));
                values.put("BonusMark", question.getBonusMark());

                // The same arguments serve the existence check and the update, so both address the
                // same row.
                String[] whereArgs = bindArgs(question.getQuestionId(), question.getOnlineStudentAssignmentPaperID());
                if (!recordExists("DynamicTestQuestionDetails", "QuestionId", "QuestionId = ? AND OnlineStudentAssignmentPaperId = ?", whereArgs))
                    database.insertWithOnConflict("DynamicTestQuestionDetails", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                else
                    database.updateWithOnConflict("DynamicTestQuestionDetails", values, "QuestionId = ? AND OnlineStudentAssignmentPaperId = ?", whereArgs, SQLiteDatabase.CONFLICT_IGNORE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes one summary row through the caller's handle, keyed by OnlineStudentAssignmentId:
     * inserted when absent, otherwise updated in place. AttemptCount is filled from the summary's
     * number of attempts.
     */
    private void saveTestSummary(TestSummary testSummary, SQLiteDatabase database) {
        try {
            ContentValues values = new ContentValues();
            values.put("OnlineStudentAssignmentId", testSummary.getOnlineStudentAssignmentId());
            values.put("TestId", testSummary.getTestId());
            values.put("TestCode", testSummary.getTestCode());
            values.put("TestName", testSummary.getTestName());
            values.put("OnlineAssignTestId", testSummary.getOnlineAssignTestId());
            values.put("StudentUserCode", testSummary.getStudentUserCode());
            values.put("ProductCode", testSummary.getProductCode());
            values.put("TestActualDuration", testSummary.getTestActualDuration());
            values.put("TestTotalMarks", testSummary.getTestTotalMarks());
            values.put("TotalQuestion", testSummary.getTotalQuestion());
            values.put("FirstAttemptMarks", testSummary.getFirstAttemptMarks());
            values.put("LastAttemptMarks", testSummary.getLastAttemptMarks());
            values.put("BestAttemptMarks", testSummary.getBestAttemptMarks());
            values.put("BestAttemptNumber", testSummary.getBestAttemptNumber());
            values.put("AttemptCount", testSummary.getNoOfAttempt());

            if (!recordExists("DynamicTestSummeryDetails", "OnlineStudentAssignmentId", "OnlineStudentAssignmentId = " + testSummary.getOnlineStudentAssignmentId()))
                database.insertWithOnConflict("DynamicTestSummeryDetails", null, values, SQLiteDatabase.CONFLICT_IGNORE);
            else
                database.updateWithOnConflict("DynamicTestSummeryDetails", values, "OnlineStudentAssignmentId = " + testSummary.getOnlineStudentAssignmentId(), null, SQLiteDatabase.CONFLICT_IGNORE);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Overwrites the stored answer of one question in one attempt, matched by QuestionId and the
     * given paper id. It never inserts, so if no row matches nothing changes. With closeDb false
     * the open taken here stays counted, and the caller must call closeDatabase once later.
     */
    @Override
    public void updateQuestionAnswer(QuestionAnswer questionAnswer, String studentPaperId, boolean closeDb) {
        SQLiteDatabase database = openDatabase(DATABASE_OPEN_MODE_WRITABLE);
        try {
            ContentValues values_studentAnswer = new ContentValues();
            values_studentAnswer.put("StudentAnswer", questionAnswer.getStudentAnswer());
            values_studentAnswer.put("AnswerSelected", questionAnswer.getAnswerSelected());
            values_studentAnswer.put("TimeSpent", String.valueOf(questionAnswer.getTimeSpent()));
            // Same rule as in saveQuestionAnswers: an answered question is always written as not
            // skipped.
            values_studentAnswer.put("IsQuestionSkipped", TextUtils.isEmpty(questionAnswer.getStudentAnswer()) ? booleanToInt(questionAnswer.isQuestionSkipped()) : 0);
            values_studentAnswer.put("AttemptedAnswer", questionAnswer.isAttemptedAnswer());
            values_studentAnswer.put("IsAnsweredCorrect", booleanToInt(questionAnswer.isAnsweredCorrect()));
            values_studentAnswer.put("QuestionMarks", String.valueOf(questionAnswer.getQuestionMarks()));
            values_studentAnswer.put("QuestionMarksObtained", questionAnswer.getQuestionMarksObtained());
            values_studentAnswer.put("IsTextualSolnViewed", questionAnswer.isTextualSolnViewed());
            values_studentAnswer.put("IsAVSolnViewed", questionAnswer.isAVSolnViewed());
            values_studentAnswer.put("IsTATSolnViewed", questionAnswer.isTATSolnViewed());
            values_studentAnswer.put("IsQuestonSubmitted", questionAnswer.isQuestionSubmitted());
            values_studentAnswer.put("CorrectToIncorrect", questionAnswer.getCorrectToIncorrect());
            values_studentAnswer.put("IncorrectToCorrect", questionAnswer.getIncorrectToCorrect());
            values_studentAnswer.put("IncorrectToIncorrect", questionAnswer.getIncorrectToIncorrect());
            values_studentAnswer.put("CorrectToUnanswered", questionAnswer.getCorrectToUnanswered());
            values_studentAnswer.put("InCorrectToUnanswered", questionAnswer.getInCorrectToUnanswered());
            values_studentAnswer.put("MarkforReview", booleanToInt(questionAnswer.isMarkforReview()));
            values_studentAnswer.put("AnsweredMarkedforReview", booleanToInt(questionAnswer.isAnsweredMarkedforReview()));
            values_studentAnswer.put("BonusMark", questionAnswer.getBonusMark());

            database.updateWithOnConflict("DynamicTestQuestionDetails", values_studentAnswer, "QuestionId = ? AND OnlineStudentAssignmentPaperId = ?", bindArgs(questionAnswer.getQuestionId(), studentPaperId), SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (closeDb)
                closeDatabase();
        }
    }

    /**
     * Reads one permission flag of an assignment from DynamicTestDetails. A short name is first
     * mapped to its column, for example "email" becomes IsEmailDiagnostic; any other text is used
     * as the column name as given. A missing row, or a query that fails, leaves the result false,
     * and with several rows the last one decides.
     */
    @Override
    public boolean getTestPermission(int assignmentId, String permission) {
        boolean result = false;
        if (permission.equals("viewsolution")) {
            permission = "IsViewSolution";
        } else if (permission.equals("viewdiagnostic")) {
            permission = "IsViewDiagnostic";
        } else if (permission.equals("email")) {
            permission = "IsEmailDiagnostic";
        } else if (permission.equals("download")) {
            permission = "IsDownloadDiagnostic";
        } else if (permission.equals("view")) {
            permission = "IsViewReport";
        }

        String query = "Select " + permission + " from DynamicTestDetails WHERE OnlineStudentAssignmentId = " + assignmentId + ";";
        Cursor cursor = null;
        try {
            SQLiteDatabase database = openDatabase(DATABASE_OPEN_MODE_READABLE);
            cursor = database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    result = intToBoolean(cursor.getInt(0));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            closeDatabase();
        }
        return result;
    }

    /**
     * Records the end of an attempt in three steps: score columns on the assignment row, the
     * attempt's own row, and skip flags on its unanswered questions. All three use the one handle
     * opened here and released in finally.
     */
    @Override
    public void updateTestCompletion(int choosen, int skip, float marksObtained, int wrong, String testAttemptDate, int assignmentId, String deviceUniqueId, String previousBestAttempt, int lastAttemptNumber, String totalTimeConsume, String testCompletedDate, boolean isAutoSubmitted) {
        // The best score is the higher of this score and the previous best. Example: 12.0 against
        // "15" keeps "15"; 18.0 against "15" gives "18.0". previousBestAttempt must be numeric
        // text, or the parse throws to the caller before the database is opened.
        String bestAttempt = String.valueOf(marksObtained);
        if (marksObtained < Float.parseFloat(previousBestAttempt)) {
            bestAttempt = previousBestAttempt;
        }
        SQLiteDatabase database = openDatabase(DATABASE_OPEN_MODE_WRITABLE);
        try {
            {
                ContentValues values = new ContentValues();
                values.put("LastAttemptNumber", lastAttemptNumber);
                values.put("TestCompletedDate", testCompletedDate);
                // An attempt number below 2 is treated as the first attempt: first, last and
                // obtained marks all get this score, and the best is reset to it whatever the
                // previous best was. Example: a first attempt of 10 with previous best "20" stores
                // Bestattempt "10.0". Later attempts change only the last score and the best.
                if (lastAttemptNumber < 2) {
                    values.put("Firstattempt", String.valueOf(marksObtained));
                    values.put("MarksObtained", String.valueOf(marksObtained));
                    values.put("Lastattempt", String.valueOf(marksObtained));
                    bestAttempt = String.valueOf(marksObtained);

                } else
                    values.put("Lastattempt", String.valueOf(marksObtained));
                values.put("Bestattempt", bestAttempt);

                database.updateWithOnConflict("DynamicTestDetails", values, "OnlineStudentAssignmentId = " + assignmentId, null, SQLiteDatabase.CONFLICT_IGNORE);
            }
            // Updates the attempt's own row, found by DeviceUniqueID: it is marked submitted and
            // no longer started, its counts and times are stored, and IsSync 0 marks it as waiting
            // for upload by the sync readers.
            ContentValues values = new ContentValues();
            values.put("AttemptNumber", lastAttemptNumber);
            values.put("IsTestSubmitted", 1);
            values.put("IsStarted", 0);
            values.put("RightAnswerCount", String.valueOf(choosen));
            values.put("SkipQuestionCount", String.valueOf(skip));
            values.put("WrongAnswerCount", String.valueOf(wrong));
            values.put("MarksObtained", String.valueOf(marksObtained));
            values.put("CompletedDate", testCompletedDate);
            values.put("TotalTimeConsume", totalTimeConsume);
            values.put("IsSync", 0);
            values.put("IsAutoSubmitted", booleanToInt(isAutoSubmitted));

            database.updateWithOnConflict("DynamicTestIndividualDetails", values, "DeviceUniqueID = ?", bindArgs(deviceUniqueId), SQLiteDatabase.CONFLICT_IGNORE);

            // Every question of this attempt with an empty or null answer that is not already
            // skipped is marked skipped, so later reads count it as skipped rather than just
            // unanswered.
            String query = "UPDATE DynamicTestQuestionDetails SET IsQuestionSkipped = 1 WHERE DeviceUniqueID = ? AND " +
                    "(StudentAnswer='' or StudentAnswer is null)  AND IsQuestionSkipped <> 1";
            database.execSQL(query, bindArgs(deviceUniqueId));
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Sets the downloaded flag that isQuestionsDownloaded checks for this assignment.
     */
    @Override
    public void markQuestionsDownloaded(int assignmentId) {
        SQLiteDatabase database = openDatabase(DATABASE_OPEN_MODE_WRITABLE);
        try {
            ContentValues values = new ContentValues();
            values.put("IsDownloadQuestions", 1);
            database.updateWithOnConflict("DynamicTestDetails", values, "OnlineStudentAssignmentId = " + assignmentId, null, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Builds a blank answer record for each question of the test code, in DynamicQuestionNum
     * order. Answers start empty and the bonus at 0, and each record carries the given device id
     * and paper id. Nothing is written to the database here.
     */
    @Override
    public ArrayList<QuestionAnswer> getQuestionsForTestCode(String testCode, String deviceUniqueID, String studentPaperId) {
        ArrayList<QuestionAnswer> data = new ArrayList<>();
        Cursor cursor = null;
        String query = "select * from DynamicQuestionTable WHERE TestCode = ? order by DynamicQuestionNum; ";
        try {
            SQLiteDatabase database = openDatabase(DATABASE_OPEN_MODE_READABLE);
            cursor = database.rawQuery(query, bindArgs(testCode));
            if (cursor.moveToFirst()) {
                do {
                    QuestionAnswer questionDetail = new QuestionAnswer();
                    questionDetail.setQuestionId(cursor.getInt(cursor.getColumnIndex("QuestionID")));
                    questionDetail.setPaperId(cursor.getInt(cursor.getColumnIndex("PaperID")));
                    questionDetail.setPaperQuestionId(cursor.getInt(cursor.getColumnIndex("PaperQuestionID")));
                    questionDetail.setPaperSectionId(cursor.getInt(cursor.getColumnIndex("DynamicQueSectionID")));
                    questionDetail.setAnswerSelected("");
                    questionDetail.setStudentAnswer("");
                    questionDetail.setDeviceUniqueID(deviceUniqueID);
                    questionDetail.setOnlineStudentAssignmentPaperID(studentPaperId);
                    questionDetail.setBonusMark(0);
                    data.add(questionDetail);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            closeDatabase();
        }
        return data;
    }

    @Override
    public ArrayList<TestAssignment> getTestList(String studentUserCode, String subjectCode, String productCode, String startDate, String endDate, String filter, String currentDate) {
        // Extra conditions built from the filter, each ending in "AND " so the fixed conditions
        // appended below can follow directly. An empty filter, or one containing ALL, adds
        // nothing.
        String testReportCondition = "";
        // Asking for both ATTEMPTED and UNATTEMPTED adds no attempt condition. Only ATTEMPTED
        // keeps rows with LastAttemptNumber != 0, only UNATTEMPTED keeps rows with 0. Example: a
        // filter naming ATTEMPTED and OBJECTIVE adds "LastAttemptNumber != 0 AND TestCategoryId =
        // '4' And ".
        if (!filter.contains(TestReportFilter.ALL.toString()) && !TextUtils.isEmpty(filter)) {
            if (filter.contains(TestReportFilter.ATTEMPTED.toString()) && filter.contains(TestReportFilter.UNATTEMPTED.toString())) {
                testReportCondition = "";
            } else if (filter.contains(TestReportFilter.ATTEMPTED.toString())) {
                testReportCondition = testReportCondition + "LastAttemptNumber != 0 AND ";
            } else if (filter.contains(TestReportFilter.UNATTEMPTED.toString())) {
                testReportCondition = testReportCondition + "LastAttemptNumber = 0 AND ";
            }

            // Filter by category only when just one of objective/subjective is requested
            if (!filter.contains(TestReportFilter.OBJECTIVE.toString()) || !filter.contains(TestReportFilter.SUBJECTIVE.toString())) {
                if (filter.contains(TestReportFilter.OBJECTIVE.toString())) {
                    testReportCondition = testReportCondition + "TestCategoryId = '4' And ";
                }
                if (filter.contains(TestReportFilter.SUBJECTIVE.toString())) {
                    testReportCondition = testReportCondition + "TestCategoryId = '3' AND ";
                }
            }
        }

        ArrayList<String> queryArgs = new ArrayList<>();
        // Three groups are joined with UNION ALL: open tests (end date not yet past) with attempts
        // left, open tests with every attempt used, then past tests ordered by start date. The
        // outer WHERE then applies the filter and user conditions to all three. Dates are compared
        // as text, so currentDate must use the same format as the stored date columns.
        String query = "select * from ( "
                + " select test1.* from ( " +
                " SELECT * FROM DynamicTestDetails " +
                " where TestAssignEndDate >= ? and NoOfAttempt <> LastAttemptNumber order by TestAssignEndDate DESC) as test1 " +
                " union all "
                + " select test2.* from ( " +
                " SELECT * FROM DynamicTestDetails " +
                " where TestAssignEndDate >= ? and NoOfAttempt = LastAttemptNumber order by TestAssignEndDate DESC) as test2 " +
                " union all "
                + " select test3.* from ( " +
                " SELECT * FROM DynamicTestDetails " +
                "  where TestAssignEndDate < ? order by TestAssignStartDate DESC ) as test3)" +
                " WHERE " +
                testReportCondition;
        // Arguments are collected in the order their placeholders appear in the query: three for
        // the date comparisons, then the optional range, then the user, subject and product.
        // Moving a clause means moving its arguments to the same place.
        Collections.addAll(queryArgs, bindArgs(currentDate, currentDate, currentDate));
        // A range is applied only when both ends are given. A test matches when its start date or
        // its end date falls within the range, ends included.
        if (!TextUtils.isEmpty(startDate) && !TextUtils.isEmpty(endDate)) {
            query += "((TestAssignStartDate between ? and ?) OR ( TestAssignEndDate between ? and ?  )) AND ";
            Collections.addAll(queryArgs, bindArgs(startDate, endDate, startDate, endDate));
        }
        // These conditions come last and end without a trailing AND, which closes the clause chain
        // started by testReportCondition.
        query +=
                "StudentUserCode =  ? " +
                        "AND SubjectCode =  ? " +
                        "AND ProductCode =  ? " +
                        "AND Isdelete = 0 ";
        Collections.addAll(queryArgs, bindArgs(studentUserCode, subjectCode, productCode));

        Log.d("san", query);

        ArrayList<TestAssignment> tests = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase database = openDatabase(DATABASE_OPEN_MODE_READABLE);
            cursor = database.rawQuery(query, queryArgs.toArray(new String[0]));
            if (cursor.moveToFirst()) {
                do {
                    TestAssignment testAssignment = new TestAssignment();
                    testAssignment.setOnlineStudentAssignmentID(cursor.getInt(cursor.getColumnIndex("OnlineStudentAssignmentId")));
                    testAssignment.setTestID(cursor.getString(cursor.getColumnIndex("TestId")));
                    testAssignment.setOnlineAssignedTestId(cursor.getString(cursor.getColumnIndex("OnlineAssignTestId")));
                    testAssignment.setUserCode(cursor.getString(cursor.getColumnIndex("StudentUserCode")));
                    testAssignment.setTestActualDuration(cursor.getInt(cursor.getColumnIndex("TestActualDuration")));
                    testAssignment.setTotalMarks(cursor.getString(cursor.getColumnIndex("TestTotalMarks")));
                    testAssignment.setTestAttemptedDuration("" + cursor.getInt(cursor.getColumnIndex("TestAttemptedDuration")));
                    testAssignment.setMarksObtained(cursor.getInt(cursor.getColumnIndex("MarksObtained")));
                    testAssignment.setTotalQuestion(cursor.getString(cursor.getColumnIndex("TotalQuestion")));
                    // saveTests stores the counts as floats, so they are read back as text, parsed
                    // as float and truncated, for example "3.0" gives 3. Empty or null text counts
                    // as 0.
                    String temp = cursor.getString(cursor.getColumnIndex("SkipQuestionCount"));
                    if (TextUtils.isEmpty(temp))
                        testAssignment.setSkipQuestionCount(0);
                    else
                        testAssignment.setSkipQuestionCount((int) Float.parseFloat(temp));

                    temp = cursor.getString(cursor.getColumnIndex("RightAnswerCount"));
                    if (TextUtils.isEmpty(temp))
                        testAssignment.setRightAnswerCount(0);
                    else
                        testAssignment.setRightAnswerCount((int) Float.parseFloat(temp));

                    temp = cursor.getString(cursor.getColumnIndex("IncorrectAnswerCount"));
                    if (TextUtils.isEmpty(temp))
                        testAssignment.setWrongAnswerCount(0);
                    else
                        testAssignment.setWrongAnswerCount((int) Float.parseFloat(temp));
                    testAssignment.setAttemptedTestDate(cursor.getString(cursor.getColumnIndex("TestAttemptedDate")));
                    testAssignment.setTestCompletedDate(cursor.getString(cursor.getColumnIndex("TestCompletedDate")));
                    testAssignment.setTestCode(cursor.getString(cursor.getColumnIndex("TestCode")));
                    testAssignment.setTestName(cursor.getString(cursor.getColumnIndex("TestName")));
                    testAssignment.setAssignTestDescription(cursor.getString(cursor.getColumnIndex("AssignTestDescription")));
                    testAssignment.setSubjectCode(cursor.getString(cursor.getColumnIndex("SubjectCode")));
                    testAssignment.setSubjectName(cursor.getString(cursor.getColumnIndex("SubjectName")));
                    testAssignment.setChapterCode(cursor.getString(cursor.getColumnIndex("ChapterCode")));
                    testAssignment.setTestAssignStartDate(cursor.getString(cursor.getColumnIndex("TestAssignStartDate")));
                    testAssignment.setStartDate(cursor.getString(cursor.getColumnIndex("StartDate")));
                    testAssignment.setStartTime(cursor.getString(cursor.getColumnIndex("Starttime")));
                    testAssignment.setTestAssignSEndDate(cursor.getString(cursor.getColumnIndex("TestAssignEndDate")));
                    testAssignment.setEndDate(cursor.getString(cursor.getColumnIndex("EndDate")));
                    testAssignment.setEndTime(cursor.getString(cursor.getColumnIndex("Endtime")));
                    testAssignment.setNoofAttempts(cursor.getInt(cursor.getColumnIndex("NoOfAttempt")));
                    // TestPaperId is parsed with Integer.parseInt; null or non-integer text
                    // throws, the catch ends the loop, and only the tests read before that row are
                    // returned.
                    testAssignment.setTestPaperID(Integer.parseInt(cursor.getString(cursor.getColumnIndex("TestPaperId"))));
                    testAssignment.setPaperId(cursor.getString(cursor.getColumnIndex("PaperId")));
                    testAssignment.setTestCategoryId(cursor.getString(cursor.getColumnIndex("TestCategoryId")));
                    testAssignment.setCategoryName(cursor.getString(cursor.getColumnIndex("TestCategoryName")));
                    testAssignment.setProductCode(cursor.getString(cursor.getColumnIndex("ProductCode")));
                    testAssignment.setOnlineStudentAssignmentPaperId(cursor.getString(cursor.getColumnIndex("OnlineStudentAssignmentPaperId")));
                    testAssignment.setIsSolutionActive(cursor.getInt(cursor.getColumnIndex("SolutionActive")) != 0);
                    testAssignment.setFirstAttempt(cursor.getString(cursor.getColumnIndex("Firstattempt")));
                    testAssignment.setLastAttempt(cursor.getString(cursor.getColumnIndex("Lastattempt")));
                    testAssignment.setBestAttempt(cursor.getString(cursor.getColumnIndex("Bestattempt")));
                    testAssignment.setIsDeleted(cursor.getInt(cursor.getColumnIndex("Isdelete")) != 0);
                    testAssignment.setLastAttemptNumber(cursor.getInt(cursor.getColumnIndex("LastAttemptNumber")));
                    testAssignment.setTestStatus(cursor.getString(cursor.getColumnIndex("TestStatus")));
                    testAssignment.setIsShowEOMR(intToBoolean(cursor.getInt(cursor.getColumnIndex("IsShowEOMR"))));
                    testAssignment.setIsShowQuestionInSinglePage(intToBoolean(cursor.getInt(cursor.getColumnIndex("IsShowQuestionInSinglePage"))));
                    testAssignment.setIsRandom(intToBoolean(cursor.getInt(cursor.getColumnIndex("IsQuestionRandom"))));

                    // The shown category name gets a suffix only when IsShowEOMR is set: "(eOMR)"
                    // for a single-page layout, "(OMR)" otherwise. Example: "Mock" with both flags
                    // set becomes "Mock (eOMR)".
                    String categoryName = cursor.getString(cursor.getColumnIndex("TestCategoryName"));
                    if (testAssignment.isShowEOMR()) {
                        if (testAssignment.isShowQuestionInSinglePage()) {
                            categoryName = categoryName + " (eOMR)";
                        } else {
                            categoryName = categoryName + " (OMR)";
                        }
                    }

                    testAssignment.setCategoryName(categoryName);

                    testAssignment.setIsDownloadQuestions(intToBoolean(cursor.getInt(cursor.getColumnIndex("IsDownloadQuestions"))));
                    testAssignment.setIsDownloadOmrPdf(intToBoolean(cursor.getInt(cursor.getColumnIndex("IsDownloadPdf"))));

                    tests.add(testAssignment);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
            closeDatabase();
            Log.d("san", "gettestList");
        }
        return tests;
    }

    /**
     * Finds the DeviceUniqueID of one numbered attempt of an assignment. If several rows match,
     * the last one read wins; if none, "" is returned.
     */
    @Override
    public String getDeviceUniqueIdForAttempt(int attemptNumber, int assignmentId) {
        String deviceUniqueId = "";
        String query = "SELECT DeviceUniqueID FROM DynamicTestIndividualDetails WHERE AttemptNumber =" + attemptNumber + " " +
                " AND OnlineStudentAssignmentId = " + assignmentId + ";";
        Cursor cursor = null;
        try {
            SQLiteDatabase database = openDatabase(DATABASE_OPEN_MODE_READABLE);
            cursor = database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    deviceUniqueId = cursor.getString(0);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
            closeDatabase();
        }
        return deviceUniqueId;
    }

    /**
     * Sets the PDF flag that isPdfDownloaded checks for this assignment.
     */
    @Override
    public void markPdfDownloaded(int assignmentId) {
        SQLiteDatabase database = openDatabase(DATABASE_OPEN_MODE_WRITABLE);
        try {
            ContentValues values = new ContentValues();
            values.put("IsDownloadPdf", 1);
            database.updateWithOnConflict("DynamicTestDetails", values, "OnlineStudentAssignmentId = " + assignmentId, null, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Collects every attempt not yet uploaded (IsSync = 0) with its answers for sync. An
     * assignment id of 0 drops the assignment filter and takes unsynced attempts of all
     * assignments. The numeric columns go through Integer.parseInt or Float.parseFloat, so a null
     * or malformed value ends the loop through the catch and the attempts read so far are
     * returned.
     */
    @Override
    public ArrayList<TestDetail> getUnsyncedIndividualTests(int assignmentId) {
        String query = "SELECT * FROM DynamicTestIndividualDetails WHERE IsSync = 0 AND OnlineStudentAssignmentId = " + assignmentId + ";";
        if (assignmentId == 0) {
            query = "SELECT * FROM DynamicTestIndividualDetails WHERE IsSync = 0 ;";
        }
        ArrayList<TestDetail> tests = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase database = openDatabase(DATABASE_OPEN_MODE_READABLE);
            cursor = database.rawQuery(query, null);
            Log.d("SAN", "getDynamicTestActivityDataForSync-->cursor count-->" + cursor.getCount());
            if (cursor.moveToFirst()) {
                do {
                    TestDetail testDetail = new TestDetail();
                    StudentTestAttempt studentTest = new StudentTestAttempt();
                    studentTest.setDeviceUniqueID(cursor.getString(cursor.getColumnIndex("DeviceUniqueID")));
                    studentTest.setAttemptNumber(Integer.parseInt(cursor.getString(cursor.getColumnIndex("AttemptNumber"))));
                    studentTest.setTotalMarks(Float.parseFloat(cursor.getString(cursor.getColumnIndex("TotalMarks"))));
                    studentTest.setMarksObtained(Float.parseFloat(cursor.getString(cursor.getColumnIndex("MarksObtained"))));
                    studentTest.setTotalQuestion(Integer.parseInt(cursor.getString(cursor.getColumnIndex("TotalQuestion"))));
                    studentTest.setSkipQuestionCount(Integer.parseInt(cursor.getString(cursor.getColumnIndex("SkipQuestionCount"))));
                    studentTest.setRightAnswerCount(Integer.parseInt(cursor.getString(cursor.getColumnIndex("RightAnswerCount"))));
                    studentTest.setWrongAnswerCount(Integer.parseInt(cursor.getString(cursor.getColumnIndex("WrongAnswerCount"))));
                    studentTest.setAttemptedDate(cursor.getString(cursor.getColumnIndex("AttemptedDate")));
                    studentTest.setCompletedDate(cursor.getString(cursor.getColumnIndex("CompletedDate")));
                    studentTest.setSolutionViewed(intToBoolean(cursor.getInt(cursor.getColumnIndex("IsSolutionViewed"))));
                    studentTest.setTestSubmitted(intToBoolean(cursor.getInt(cursor.getColumnIndex("IsTestSubmitted"))));
                    studentTest.setTestTime(Integer.parseInt(cursor.getString(cursor.getColumnIndex("TestTime"))));
                    studentTest.setTotalTimeConsume(Integer.parseInt(cursor.getString(cursor.getColumnIndex("TotalTimeConsume"))));
                    studentTest.setOnlineStudentAssignmentID(Integer.parseInt(cursor.getString(cursor.getColumnIndex("OnlineStudentAssignmentId"))));
                    studentTest.setTestPaperId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("TestPaperId"))));
                    studentTest.setShowQuestionInSinglePage(intToBoolean(cursor.getInt(cursor.getColumnIndex("IsShowQuestionInSinglePage"))));
                    testDetail.setIndividualVO(studentTest);
                    // getQuestionAnswers opens and closes nested on the shared counter while this
                    // cursor is still open, so the outer handle stays usable.
                    testDetail.setQuestionList(getQuestionAnswers(studentTest.getDeviceUniqueID()));
                    // These setters run after the attempt has been attached and added, but they
                    // act on the same object, so the entry already in the list still gets them.
                    studentTest.setOnlineStudentAssignmentPaperID(cursor.getString(cursor.getColumnIndex("OnlineStudentAssignmentPaperId")));
                    tests.add(testDetail);
                    studentTest.setAutoSubmitted(intToBoolean(cursor.getInt(cursor.getColumnIndex("IsAutoSubmitted"))));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            closeDatabase();
        }
        return tests;
    }

    @Override
    public boolean hasAnswersForPaper(String onlineStudentAssignmentPaperID) {
        // True when at least one answer row exists for the paper id; recordExists manages its own
        // open and close.
        return recordExists("DynamicTestQuestionDetails", "QuestionId", "OnlineStudentAssignmentPaperId = ?", bindArgs(onlineStudentAssignmentPaperID));
    }

    /**
     * Releases one open. Only the call that brings the counter to zero closes the handle. Example:
     * open, nested open, close, close goes 1, 2, 1, 0, and the handle is closed only at the last
     * step. Calls must pair one to one with openDatabase.
     */
    public synchronized void closeDatabase() {
        if (mOpenCounter.decrementAndGet() == 0) {
            // Closing database
            if (mDatabase != null)
                mDatabase.close();
        }
    }

    // Reference-counted: only the first caller actually opens the database
    public synchronized SQLiteDatabase openDatabase(int openMode) {
        // Only the caller that raises the counter from 0 to 1 obtains a handle, in the requested
        // mode; later callers get the same handle. Being synchronized together with closeDatabase
        // keeps the counter and the handle changing together.
        if (mOpenCounter.incrementAndGet() == 1) {
            // Opening database
            switch (openMode) {
                case DATABASE_OPEN_MODE_READABLE:
                    mDatabase = mStudentDBHandler.getReadableDatabase();
                    break;
                case DATABASE_OPEN_MODE_WRITABLE:
                    mDatabase = mStudentDBHandler.getWritableDatabase();
                    break;
            }
        }
        return mDatabase;
    }

    /**
     * Reads SubjPaper for the assignment whose OnlineStudentAssignmentId equals the given text.
     * Returns "" when no row matches and null when the column is null; with several rows the last
     * one wins.
     */
    public String getSubjectPaper(String testReportId) {
        String subjectPaper = "";
        String query = "Select SubjPaper from DynamicTestDetails WHERE OnlineStudentAssignmentId = ?;";
        Cursor cursor = null;
        try {
            SQLiteDatabase database = openDatabase(DATABASE_OPEN_MODE_READABLE);
            cursor = database.rawQuery(query, bindArgs(testReportId));
            if (cursor.moveToFirst()) {
                do {
                    subjectPaper = cursor.getString(0);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            closeDatabase();
        }
        return subjectPaper;
    }

    /**
     * Same lookup as getSubjectPaper but for SubjSolution.
     */
    public String getSubjectSolution(String testReportId) {
        String subjectSolution = "";
        String query = "Select SubjSolution from DynamicTestDetails WHERE OnlineStudentAssignmentId = ?;";
        Cursor cursor = null;
        try {
            SQLiteDatabase database = openDatabase(DATABASE_OPEN_MODE_READABLE);
            cursor = database.rawQuery(query, bindArgs(testReportId));
            if (cursor.moveToFirst()) {
                do {
                    subjectSolution = cursor.getString(0);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            closeDatabase();
        }
        return subjectSolution;
    }

    /**
     * Writes attempt rows through the caller's handle, keyed by OnlineStudentAssignmentPaperId:
     * missing rows are inserted, existing rows updated. Each attempt has its own try, so one
     * failing attempt does not stop the rest.
     */
    public void saveIndividualTests(ArrayList<StudentTestAttempt> tests, SQLiteDatabase database) {
        for (StudentTestAttempt test : tests) {
            try {
                ContentValues values = new ContentValues();
                values.put("DeviceUniqueID", test.getDeviceUniqueID());
                values.put("OnlineStudentAssignmentPaperId", test.getOnlineStudentAssignmentPaperID());
                values.put("OnlineStudentAssignmentId", test.getOnlineStudentAssignmentID());
                values.put("TestPaperId", test.getTestPaperId());
                values.put("AttemptNumber", test.getAttemptNumber());
                values.put("TotalMarks", test.getTotalMarks());
                values.put("MarksObtained", test.getMarksObtained());
                values.put("TotalQuestion", test.getTotalQuestion());
                values.put("SkipQuestionCount", test.getSkipQuestionCount());
                values.put("RightAnswerCount", test.getRightAnswerCount());
                values.put("WrongAnswerCount", test.getWrongAnswerCount());
                values.put("AttemptedDate", test.getAttemptedDate());
                values.put("CompletedDate", test.getCompletedDate());
                values.put("IsSolutionViewed", booleanToInt(test.isSolutionViewed()));
                values.put("IsTestSubmitted", booleanToInt(test.isTestSubmitted()));
                values.put("TestTime", test.getTestTime());
                values.put("TotalTimeConsume", test.getTotalTimeConsume());
                values.put("IsSync", booleanToInt(test.isSynced()));
                values.put("IsAutoSubmitted", booleanToInt(test.getAutoSubmitted()));
                values.put("IsShowQuestionInSinglePage", booleanToInt(test.getShowQuestionInSinglePage()));

                String[] whereArgs = bindArgs(test.getOnlineStudentAssignmentPaperID());
                if (!recordExists("DynamicTestIndividualDetails", "OnlineStudentAssignmentPaperId", "OnlineStudentAssignmentPaperId = ?", whereArgs))
                    database.insertWithOnConflict("DynamicTestIndividualDetails", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                else
                    database.updateWithOnConflict("DynamicTestIndividualDetails", values, "OnlineStudentAssignmentPaperId = ?", whereArgs, SQLiteDatabase.CONFLICT_IGNORE);

                // Only an unsubmitted attempt with a stored sequence gets its question order
                // restored, so resuming shows the same order. A test that is not random has no
                // sequence. Codes are comma-separated; for example "A,B,C" becomes positions 1, 2, 3.
                if (!test.isTestSubmitted() && !TextUtils.isEmpty(test.getRandomSequence())) {
                    String[] random = test.getRandomSequence().split(",");
                    ArrayList<QuestionDetail> questions = new ArrayList<>();
                    for (String code : random) {
                        QuestionDetail detail = new QuestionDetail();
                        detail.setQuestionCode(code);
                        questions.add(detail);
                    }
                    // isReset true makes saveRandomSequence first delete every stored position of
                    // this assignment, so the restored order replaces any older one instead of
                    // mixing with it.
                    saveRandomSequence(questions, test.getOnlineStudentAssignmentID(), true);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Stores SubjPaper on the row whose OnlineStudentAssignmentId equals the given value, the same
     * key getSubjectPaper reads by.
     */
    public void updateSubjectPaper(String paper, String onlineStudentAssignmentPaperID) {
        SQLiteDatabase database = openDatabase(DATABASE_OPEN_MODE_WRITABLE);
        try {
            ContentValues values = new ContentValues();
            values.put("SubjPaper", paper);
            database.updateWithOnConflict("DynamicTestDetails", values, "OnlineStudentAssignmentId = ?", bindArgs(onlineStudentAssignmentPaperID), SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Counterpart of updateSubjectPaper for SubjSolution, read back by getSubjectSolution.
     */
    public void updateSubjectSolution(String solution, String onlineStudentAssignmentPaperID) {
        SQLiteDatabase database = openDatabase(DATABASE_OPEN_MODE_WRITABLE);
        try {
            ContentValues values = new ContentValues();
            values.put("SubjSolution", solution);
            database.updateWithOnConflict("DynamicTestDetails", values, "OnlineStudentAssignmentId = ?", bindArgs(onlineStudentAssignmentPaperID), SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Deletes all products of a user. Returns false only when the delete throws. With closeDb
     * false the open taken here stays counted for the caller to release.
     */
    @Override
    public boolean deleteUserProducts(String userCode, boolean closeDb) {
        boolean result = true;
        SQLiteDatabase database = openDatabase(DATABASE_OPEN_MODE_WRITABLE);
        try {
            String query = "UserCode = ?";
            database.delete("UserProductDetails", query, bindArgs(userCode));

        } catch (Exception ex) {
            result = false;
        } finally {
            if (closeDb)
                closeDatabase();
        }
        return result;
    }

    /**
     * Variant without arguments: the where text must be complete SQL with its values written in.
     */
    public boolean recordExists(String tablename, String columnName, String where) {
        return recordExists(tablename, columnName, where, null);
    }

    /**
     * Runs SELECT COUNT(column) with the given condition and returns true when the count is above
     * zero, for example a count of "2" gives true. A query that fails, such as one on an unknown
     * column, gives false. Each existence check opens and closes the shared handle, so it works
     * inside a caller's open.
     */
    private boolean recordExists(String tablename, String columnName, String where, String[] whereArgs) {
        boolean isExists = false;
        String selectTestQuery = "SELECT COUNT(" + columnName + ") FROM " + tablename + " WHERE " + where + ";";
        Cursor cursor = null;
        try {
            SQLiteDatabase database = openDatabase(DATABASE_OPEN_MODE_READABLE);
            cursor = database.rawQuery(selectTestQuery, whereArgs);
            if (cursor.moveToFirst()) {
                do {
                    try {
                        int cnt = Integer.parseInt(cursor.getString(0));
                        if (cnt > 0) {
                            isExists = true;
                            break;
                        }

                    } catch (Exception ex) {
                        // An unreadable count is treated as "not found"
                        break;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {

        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            closeDatabase();
        }
        return isExists;
    }

    /**
     * Replaces the stored profile: deleteUserDetails first removes the user's rows, so the
     * existence check normally finds none and a fresh row is inserted with IsLoggedIn 1. The
     * method returns true on every path.
     */
    @Override
    public boolean saveUser(UserProfile user) {
        SQLiteDatabase database = openDatabase(DATABASE_OPEN_MODE_WRITABLE);
        // Runs while this method's own open is still counted, so the close inside
        // deleteUserDetails does not close the handle needed by the insert below.
        deleteUserDetails(user.getUserCode());
        try {
            // Insert into user details table if not exists
            if (!recordExists("UserDetails", "UserCode", "UserCode = ?", bindArgs(user.getUserCode()))) {
                ContentValues values = new ContentValues();
                values.put("CountryName", user.getCountryName());
                values.put("UserCode", user.getUserCode());
                values.put("TotalFees", user.getTotalFees());
                values.put("CityName", user.getCityName());
                values.put("CustomerCode", user.getCustomerCode());
                values.put("CityCode", user.getCityCode());
                values.put("LName", user.getLName());
                values.put("StudentCode", user.getStudentCode());
                values.put("LoginId", user.getLoginId());
                values.put("StateCode", user.getStateCode());
                values.put("StateName", user.getStateName());
                values.put("PaymentPending", user.getPaymentPending());
                values.put("MName", user.getMName());
                values.put("DateOfAdmission", user.getDateOfAdmission());
                values.put("FName", user.getFName());
                values.put("SBEntryCode", user.getSBEntryCode());
                values.put("CountryCode", user.getCountryCode());
                values.put("PaymentMade", user.getPaymentMade());
                values.put("Password", user.getPassword());
                values.put("EmailId", user.getEmailId());
                values.put("IsLoggedIn", 1);
                values.put("Address", user.getAddress());
                values.put("Pincode", user.getPincode());
                values.put("ContactNo1", user.getContactNo1());
                values.put("ContactNo2", user.getContactNo2());
                long result = database.insertWithOnConflict("UserDetails", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                Boolean isSuccess = true;
                if (result < 0)
                    isSuccess = false;
                else if (result == 0)
                    isSuccess = false;
                else
                    isSuccess = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDatabase();
        }
        return true;
    }

    /**
     * Stores question order positions for an assignment. Positions are 1-based in list order, and
     * isReset first deletes every earlier position of the assignment. There is no catch, so an
     * exception reaches the caller after the finally has released the open.
     */
    public void saveRandomSequence(ArrayList<QuestionDetail> question, int userAssignmentID, boolean isReset) {
        SQLiteDatabase database = openDatabase(DATABASE_OPEN_MODE_WRITABLE);
        try {
            if (isReset) {
                String deleteQuery = "DELETE FROM DynamicTestRandomSeq WHERE RandomSeqUserAssignmentID = " + userAssignmentID + ";";
                database.execSQL(deleteQuery);
            }
            for (int i = 0; i < question.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("RandomSeqUserAssignmentID", userAssignmentID);
                values.put("RandomSeqQuestionID", question.get(i).getQuestionCode());
                // Example: codes [A, B, C] get positions 1, 2, 3, which getDynamicQuestions later
                // sorts by.
                values.put("RandomSeqNo", i + 1);
                String[] whereArgs = bindArgs(question.get(i).getQuestionCode());
                // The key is assignment plus question code, so a code that appears twice in the
                // list keeps one row holding its later position: [A, B, A] stores A at 3 and B at
                // 2.
                if (!recordExists("DynamicTestRandomSeq", "RandomSeqUserAssignmentID", "RandomSeqUserAssignmentID = " + userAssignmentID + " AND RandomSeqQuestionID = ?", whereArgs))
                    database.insertWithOnConflict("DynamicTestRandomSeq", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                else
                    database.updateWithOnConflict("DynamicTestRandomSeq", values, "RandomSeqUserAssignmentID = " + userAssignmentID + " AND RandomSeqQuestionID = ?", whereArgs, SQLiteDatabase.CONFLICT_IGNORE);
            }
        } finally {
            closeDatabase();
        }
    }

    /**
     * Reads every product row of the user into UserProduct objects, mapping ProductValidity to the
     * validity end date and ProductType to the subscription type. Returns an empty list when there
     * are none.
     */
    @Override
    public ArrayList<UserProduct> getUserProducts(String userCode) {
        ArrayList<UserProduct> products = new ArrayList<>();
        String query = "SELECT * FROM UserProductDetails WHERE UserCode = ?;";

        Cursor cursor = null;
        try {
            SQLiteDatabase database = openDatabase(DATABASE_OPEN_MODE_READABLE);
            cursor = database.rawQuery(query, bindArgs(userCode));
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    UserProduct userProduct = new UserProduct();
                    userProduct.setProductCode(cursor.getString(cursor.getColumnIndex("ProductCode")));
                    userProduct.setProductName(cursor.getString(cursor.getColumnIndex("ProductName")));
                    userProduct.setValidityEndDate(cursor.getString(cursor.getColumnIndex("ProductValidity")));
                    userProduct.setSubscriptionType(cursor.getString(cursor.getColumnIndex("ProductType")));
                    products.add(userProduct);
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            closeDatabase();
        }
        return products;
    }

    /**
     * Upserts image rows keyed by question code plus image name, so saving the same image again
     * replaces its data instead of adding a row. getDynamicQuestions reads these rows to fill in
     * image names.
     */
    @Override
    public void saveQuestionImages(ArrayList<QuestionImage> questionImageList) {
        SQLiteDatabase database = openDatabase(DATABASE_OPEN_MODE_WRITABLE);
        try {
            for (QuestionImage question : questionImageList) {
                ContentValues values = new ContentValues();
                values.put("QuestionCode", question.getQuestionCode());
                values.put("ImageName", question.getImageName());
                values.put("DataUri", question.getImageDataUri());
                Log.e("JORDAN", "manipulateQuestionImageData: questionImageList --->" + question.getImageDataUri() );
                String[] whereArgs = bindArgs(question.getQuestionCode(), question.getImageName());
                if (!recordExists("QuestionImageTable", "QuestionCode", "QuestionCode = ? AND ImageName = ?", whereArgs))
                    Log.d("san", "questiontdate --" + database.insertWithOnConflict("QuestionImageTable", null, values, SQLiteDatabase.CONFLICT_IGNORE));
                else
                    database.updateWithOnConflict("QuestionImageTable", values, "QuestionCode = ? AND ImageName = ?", whereArgs, SQLiteDatabase.CONFLICT_IGNORE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Replaces a user's product list: all existing rows are deleted, then each product is
     * inserted. A product code repeated in the input is inserted once, since the second copy finds
     * the first through recordExists. Returns true on every path.
     */
    @Override
    public boolean saveUserProducts(ArrayList<ProductInfo> products, String userCode) {
        SQLiteDatabase database = openDatabase(DATABASE_OPEN_MODE_WRITABLE);

        deleteUserProducts(userCode, false);
        try {
            for (ProductInfo product : products) {
                if (!recordExists("UserProductDetails", "ProductCode", "UserCode = ? AND ProductCode = ?", bindArgs(userCode, product.getProductCode()))) {
                    ContentValues values = new ContentValues();
                    values.put("ProductCode", product.getProductCode());
                    values.put("ProductName", product.getProductName());
                    values.put("ProductValidity", product.getValidityEndDate());
                    values.put("ProductType", product.getType());
                    values.put("UserCode", userCode);
                    long result = database.insertWithOnConflict("UserProductDetails", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                    Boolean isSuccess = true;
                    if (result < 0)
                        isSuccess = false;
                    else if (result == 0)
                        isSuccess = false;
                    else
                        isSuccess = true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDatabase();
        }
        return true;
    }

    /**
     * Lists the sections of an assignment in DynamicQueSectionSeq order, one row per section
     * through GROUP BY. The subquery adds the lowest DynamicQuestionNum among questions with the
     * same section sequence, which is the section's first question number. With closeDatabase
     * false the open stays counted for the caller.
     */
    @Override
    public ArrayList<QuestionDetail> getTestSections(int assignmentId, boolean closeDatabase) {
        ArrayList<QuestionDetail> list = new ArrayList<>();
        String query = "select  a.DynamicQueSectionID,a.DynamicQueSectionName,a.DynamicQueSectionSeq , " +
                "( select  DynamicQuestionNum from DynamicQuestionTable " +
                " where DynamicQuestionOnlineassgnID = " + assignmentId + " and DynamicQueSectionSeq = a.DynamicQueSectionSeq order by DynamicQuestionNum  LIMIT 1 ) " +
                "as DynamicQuestionNum  from DynamicQuestionTable a " +
                " WHERE DynamicQuestionOnlineassgnID = " + assignmentId + " group by  DynamicQueSectionID " +
                " order by DynamicQueSectionSeq";

        Cursor cursor = null;
        try {
            SQLiteDatabase database = openDatabase(DATABASE_OPEN_MODE_READABLE);
            cursor = database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    QuestionDetail questionDetail = new QuestionDetail();
                    questionDetail.setSectionId(cursor.getInt(cursor.getColumnIndex("DynamicQueSectionID")));
                    questionDetail.setSectionName(cursor.getString(cursor.getColumnIndex("DynamicQueSectionName")));
                    questionDetail.setSectionSequence(cursor.getInt(cursor.getColumnIndex("DynamicQueSectionSeq")));
                    questionDetail.setQuestionNo(cursor.getInt(cursor.getColumnIndex("DynamicQuestionNum")));

                    // Rows with section id 0 or no section name are dropped, so a test without
                    // named sections returns an empty list, and saveRandomQuestionOrder then
                    // shuffles the whole assignment instead.
                    if (questionDetail.getSectionId() != 0 && !TextUtils.isEmpty(questionDetail.getSectionName()))
                        list.add(questionDetail);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
            if (closeDatabase)
                closeDatabase();
        }
        return list;
    }

    /**
     * Stores each permission as an on/off flag and its value on the assignment row.
     * getTestPermission reads these flag columns by the short names it maps.
     */
    @Override
    public void updateTestViewFlags(TestAssignment testAssignment) {
        SQLiteDatabase database = openDatabase(DATABASE_OPEN_MODE_WRITABLE);
        try {
            ContentValues values = new ContentValues();
            values.put("IsViewSolution", booleanToInt(testAssignment.isViewSolution()));
            values.put("ViewSolution", testAssignment.getViewSolution());
            values.put("IsViewReport", booleanToInt(testAssignment.isViewReport()));
            values.put("ViewReport", testAssignment.getViewReport());
            values.put("IsViewDiagnostic", booleanToInt(testAssignment.isViewDiagnostic()));
            values.put("ViewDiagnostic", testAssignment.getViewDiagnostic());
            values.put("IsEmailDiagnostic", booleanToInt(testAssignment.isViewEmail()));
            values.put("EmailDiagnostic", testAssignment.getViewEmail());
            values.put("IsDownloadDiagnostic", booleanToInt(testAssignment.isViewDownload()));
            values.put("DownloadDiagnostic", testAssignment.getViewDownload());
            database.updateWithOnConflict("DynamicTestDetails", values, "OnlineStudentAssignmentId = " + testAssignment.getOnlineStudentAssignmentID(), null, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Stores downloaded questions for a test and assignment. Each question is inserted or updated
     * under the key question code plus test code plus assignment id, all through the handle opened
     * here. A non-empty question text is encrypted and stored in text form with isEncrypted set to
     * 1.
     */
    @Override
    public void saveQuestions(ArrayList<QuestionDetail> questions, String testCode, int assignMentID, String testType, boolean isPreviewTest, Context context) {
        SQLiteDatabase database = openDatabase(DATABASE_OPEN_MODE_WRITABLE);
        try {
            for (QuestionDetail questionDetail : questions) {
                ContentValues values = new ContentValues();

                // Optional fields are put only when non-empty, so on an update an empty incoming
                // value leaves the value stored earlier in that column unchanged.
                if (!TextUtils.isEmpty(testCode)) {
                    values.put("TestCode", testCode);
                }

                // The cipher gets the resource string and a second value: the first 16 characters
                // of the question code when it has at least 16 characters, otherwise the resource
                // string again. getDynamicQuestions derives the same pair, and the two must stay
                // in step or stored texts can no longer be decrypted.
                if (!TextUtils.isEmpty(questionDetail.getQuestionText())) {
                    String key = context.getResources().getString(StringRes.encryption_key);
                    String realKey = key;
                    if (!questionDetail.getQuestionCode().equals("")) {
                        if (questionDetail.getQuestionCode().length() >= 16) {
                            realKey = questionDetail.getQuestionCode().substring(0, 16);
                        }
                    }

                    byte[] encData = AesCipher.encrypt(questionDetail.getQuestionText().toString().getBytes(), key, realKey);
                    String base64String = TextCodec.encode(encData);

                    values.put("QuestionText", base64String);
                    values.put("isEncrypted", 1);
                }

                if (!TextUtils.isEmpty(questionDetail.getQuestionType()))
                    values.put("QuestionType", questionDetail.getQuestionType());
                if (!TextUtils.isEmpty(questionDetail.getOption1()))
                    values.put("Option1", questionDetail.getOption1());
                if (!TextUtils.isEmpty(questionDetail.getOption2()))
                    values.put("Option2", questionDetail.getOption2());
                if (!TextUtils.isEmpty(questionDetail.getOption3()))
                    values.put("Option3", questionDetail.getOption3());
                if (!TextUtils.isEmpty(questionDetail.getOption4()))
                    values.put("Option4", questionDetail.getOption4());
                if (!TextUtils.isEmpty(questionDetail.getOption5()))
                    values.put("Option5", questionDetail.getOption5());
                if (!TextUtils.isEmpty(questionDetail.getOption6()))
                    values.put("Option6", questionDetail.getOption6());
                if (!TextUtils.isEmpty(questionDetail.getAnswerText()))
                    values.put("AnswerText", questionDetail.getAnswerText());
                if (!TextUtils.isEmpty(questionDetail.getExplanation()))
                    values.put("Explanation", questionDetail.getExplanation());
                if (!TextUtils.isEmpty(questionDetail.getProductContentCodeAv()))
                    values.put("ProductContentCodeAV", questionDetail.getProductContentCodeAv());
                if (!TextUtils.isEmpty(questionDetail.getStartTime()))
                    values.put("StartTime", questionDetail.getStartTime());
                if (!TextUtils.isEmpty(questionDetail.getEndTime()))
                    values.put("EndTime", questionDetail.getEndTime());
                if (!TextUtils.isEmpty(questionDetail.getParagraphText()))
                    values.put("ParagraphText", questionDetail.getParagraphText());
                if (!TextUtils.isEmpty(questionDetail.getParagraphCode()))
                    values.put("ParagraphCode", questionDetail.getParagraphCode());
                if (!TextUtils.isEmpty(questionDetail.getInstructions()))
                    values.put("Instructions", questionDetail.getInstructions());
                if (!TextUtils.isEmpty(questionDetail.getMatchA()))
                    values.put("MatchA", questionDetail.getMatchA());
                if (!TextUtils.isEmpty(questionDetail.getMatchB()))
                    values.put("MatchB", questionDetail.getMatchB());
                if (!TextUtils.isEmpty(questionDetail.getMatchC()))
                    values.put("MatchC", questionDetail.getMatchC());
                if (assignMentID != 0)
                    values.put("DynamicQuestionOnlineassgnID", assignMentID);

                values.put("maxanswerallowed", questionDetail.getMaxAnswers());
                values.put("hasoptionalquestions", questionDetail.getHasOptionalQuestion());
                values.put("QuestionCode", questionDetail.getQuestionCode());
                values.put("IsTextualExpl", questionDetail.isTextualExpl());
                values.put("IsAVExpl", questionDetail.isAvExpl());
                values.put("RightAns", questionDetail.getRightAns());
                values.put("WrongAns", questionDetail.getWrongAns());
                values.put("SkipMarks", questionDetail.getSkipMarks());
                values.put("DynamicQueSectionID", questionDetail.getSectionId());
                values.put("DynamicQueSectionName", questionDetail.getSectionName());
                values.put("DynamicQueSectionSeq", questionDetail.getSectionSequence());
                values.put("DynamicQuestionNum", questionDetail.getQuestionNo());
                values.put("QuestionID", questionDetail.getQuestionId());
                values.put("PaperQuestionID", questionDetail.getPaperQuestionId());
                values.put("PaperID", questionDetail.getPaperId());
                values.put("DynamicQuestionFIBType", questionDetail.isFibInteger() ? 1 : 0);

                // OMR column counts are written only when a test type is given; otherwise existing
                // values stay as they are.
                if (!TextUtils.isEmpty(testType)) {
                    values.put("OmrOptionCount", questionDetail.getOptionCount());
                    values.put("OmrColumnACount", questionDetail.getColumnACount());
                    values.put("OmrColumnBCount", questionDetail.getMatrixColumnCount());
                    values.put("OmrColumnCCount", questionDetail.getColumnCCount());

                    values.put("maxanswerallowed", questionDetail.getMaxAnswers());
                    values.put("hasoptionalquestions", questionDetail.getHasOptionalQuestion());
                }

                // The existence check and the update use the same key, so one question code can be
                // stored separately for different tests or assignments.
                String[] whereArgs = bindArgs(questionDetail.getQuestionCode(), testCode);
                if (!recordExists("DynamicQuestionTable", "QuestionCode", "QuestionCode = ? AND TestCode = ? AND DynamicQuestionOnlineassgnID = " + assignMentID, whereArgs))
                    Log.d("san", "questiontdate --" + database.insertWithOnConflict("DynamicQuestionTable", null, values, SQLiteDatabase.CONFLICT_IGNORE));
                else
                    database.updateWithOnConflict("DynamicQuestionTable", values, "QuestionCode = ? AND TestCode = ? AND DynamicQuestionOnlineassgnID = " + assignMentID, whereArgs, SQLiteDatabase.CONFLICT_IGNORE);
            }
            // Empties the caller's list after a save with no error; callers must not expect the
            // questions to still be there.
            questions.clear();

            // Preview tests get a random order built right away without clearing earlier
            // positions; that call opens and closes nested inside this method's open.
            if (isPreviewTest)
                saveRandomQuestionOrder(assignMentID, false);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Sums TimeSpent over all answer rows of one attempt and counts rows with and without an
     * answer, returning "time_answered_unanswered". Example: times 30, 45 and 0 with answers "2",
     * "" and null give "75_1_2". Null answers count as unanswered because nullToEmpty turns them
     * into "".
     */
    @Override
    public String getAnswerStatistics(String deviceUniqueId) {
        int unanswered = 0;
        int answered = 0;
        int timeTaken = 0;
        String query = "Select * from DynamicTestQuestionDetails WHERE DeviceUniqueID = ?;";
        Cursor cursor = null;
        try {
            SQLiteDatabase database = openDatabase(DATABASE_OPEN_MODE_READABLE);
            cursor = database.rawQuery(query, bindArgs(deviceUniqueId));
            if (cursor.moveToFirst()) {
                do {
                    String s = nullToEmpty(cursor.getString(cursor.getColumnIndex("StudentAnswer")));
                    timeTaken = timeTaken + cursor.getInt(cursor.getColumnIndex("TimeSpent"));
                    if (!s.isEmpty()) {
                        answered++;
                    } else
                        unanswered++;
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {

            if (cursor != null && !cursor.isClosed())
                cursor.close();
            closeDatabase();
        }
        return String.valueOf(timeTaken) + "_" + String.valueOf(answered) + "_" + String.valueOf(unanswered);
    }

    /**
     * Stores the given status on the assignment row. The return value is false on every path.
     */
    @Override
    public boolean updateTestStatus(String status, int assignmentId) {
        SQLiteDatabase database = openDatabase(DATABASE_OPEN_MODE_WRITABLE);
        try {
            ContentValues values = new ContentValues();
            values.put("TestStatus", status);
            database.updateWithOnConflict("DynamicTestDetails", values, "OnlineStudentAssignmentId = " + assignmentId, null, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDatabase();
        }
        return false;
    }

    /**
     * Marks an attempt as uploaded and stores its submitted flag, so the unsynced readers no
     * longer return it.
     */
    @Override
    public void markIndividualTestSynced(StudentTestAttempt test) {
        SQLiteDatabase database = openDatabase(DATABASE_OPEN_MODE_WRITABLE);
        try {
            ContentValues values = new ContentValues();
            values.put("IsSync", 1);
            values.put("IsTestSubmitted", booleanToInt(test.isTestSubmitted()));
            database.updateWithOnConflict("DynamicTestIndividualDetails", values, "DeviceUniqueID = ?", bindArgs(test.getDeviceUniqueID()), SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Builds and stores a random question order for an assignment. Sections are taken in sequence
     * order and each section's units are shuffled on their own, so questions never cross sections;
     * without named sections the whole assignment is shuffled as one group. getTestSections is
     * called with closing off, and the finally here releases that open.
     */
    @Override
    public void saveRandomQuestionOrder(int assignmentId, boolean isReset) {
        try {
            ArrayList<QuestionDetail> sections = getTestSections(assignmentId, false);
            ArrayList<QuestionDetail> randomQuestions = new ArrayList<>();
            if (sections.size() > 0) {
                for (QuestionDetail section : sections) {
                    randomQuestions.addAll(getSectionQuestionCodes(section.getSectionId(), assignmentId));
                }
            } else {
                randomQuestions.addAll(getSectionQuestionCodes(-1, assignmentId));
            }
            // Example: section 1 shuffled to Q2, Q1 and section 2 to Q4, Q3 give positions Q2=1,
            // Q1=2, Q4=3, Q3=4.
            saveRandomSequence(randomQuestions, assignmentId, isReset);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Lists the distinct subjects of a user's non-deleted tests in one product. GROUP BY
     * SubjectCode gives one entry per subject code.
     */
    @Override
    public ArrayList<Subject> getSubjects(String productCode, String studentUserCode) {
        ArrayList<Subject> subjects = new ArrayList<>();
        String query = "SELECT SubjectCode,SubjectName FROM DynamicTestDetails " +
                "WHERE ProductCode =  ? AND Isdelete = 0 AND StudentUserCode = ? group by SubjectCode ;";
        Log.d("san", query);
        Cursor cursor = null;
        try {
            SQLiteDatabase database = openDatabase(DATABASE_OPEN_MODE_READABLE);
            cursor = database.rawQuery(query, bindArgs(productCode, studentUserCode));
            if (cursor.moveToFirst()) {
                do {
                    Subject subject = new Subject();
                    subject.setSubjectCode(cursor.getString(cursor.getColumnIndex("SubjectCode")));
                    subject.setSubjectName(cursor.getString(cursor.getColumnIndex("SubjectName")));
                    subjects.add(subject);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            closeDatabase();
            Log.d("san", "getSubject");
        }
        return subjects;
    }

    /**
     * Loads one unsynced attempt, matched by assignment and device id, together with its answers.
     * If several rows match, each overwrites the previous one, so the last row read is returned.
     * An assignment id of 0 ignores the device id and scans every unsynced attempt, still keeping
     * only the last. With no match an empty TestDetail is returned.
     */
    @Override
    public TestDetail getIndividualTestForSync(int onlineStudentAssignmentId, String deviceId) {
        TestDetail testDetail = new TestDetail();
        String query = "SELECT * FROM DynamicTestIndividualDetails WHERE IsSync = 0 AND OnlineStudentAssignmentId = " + onlineStudentAssignmentId + " And DeviceUniqueID = ?;";
        String[] queryArgs = bindArgs(deviceId);
        if (onlineStudentAssignmentId == 0) {
            query = "SELECT * FROM DynamicTestIndividualDetails WHERE IsSync = 0 ;";
            queryArgs = null;
        }

        Cursor cursor = null;
        try {
            SQLiteDatabase database = openDatabase(DATABASE_OPEN_MODE_READABLE);
            cursor = database.rawQuery(query, queryArgs);
            Log.d("SAN", "getDynamicTestActivityDataForSync-->cursor count-->" + cursor.getCount());
            if (cursor.moveToFirst()) {
                do {
                    StudentTestAttempt studentTest = new StudentTestAttempt();
                    studentTest.setDeviceUniqueID(cursor.getString(cursor.getColumnIndex("DeviceUniqueID")));
                    studentTest.setAttemptNumber(Integer.parseInt(cursor.getString(cursor.getColumnIndex("AttemptNumber"))));
                    studentTest.setTotalMarks(Float.parseFloat(cursor.getString(cursor.getColumnIndex("TotalMarks"))));
                    studentTest.setMarksObtained(Float.parseFloat(cursor.getString(cursor.getColumnIndex("MarksObtained"))));
                    studentTest.setTotalQuestion(Integer.parseInt(cursor.getString(cursor.getColumnIndex("TotalQuestion"))));
                    studentTest.setSkipQuestionCount(Integer.parseInt(cursor.getString(cursor.getColumnIndex("SkipQuestionCount"))));
                    studentTest.setRightAnswerCount(Integer.parseInt(cursor.getString(cursor.getColumnIndex("RightAnswerCount"))));
                    studentTest.setWrongAnswerCount(Integer.parseInt(cursor.getString(cursor.getColumnIndex("WrongAnswerCount"))));
                    studentTest.setAttemptedDate(cursor.getString(cursor.getColumnIndex("AttemptedDate")));
                    studentTest.setCompletedDate(cursor.getString(cursor.getColumnIndex("CompletedDate")));
                    studentTest.setSolutionViewed(intToBoolean(cursor.getInt(cursor.getColumnIndex("IsSolutionViewed"))));
                    studentTest.setTestSubmitted(intToBoolean(cursor.getInt(cursor.getColumnIndex("IsTestSubmitted"))));
                    studentTest.setTestTime(Integer.parseInt(cursor.getString(cursor.getColumnIndex("TestTime"))));
                    studentTest.setTotalTimeConsume(Integer.parseInt(cursor.getString(cursor.getColumnIndex("TotalTimeConsume"))));
                    studentTest.setOnlineStudentAssignmentID(Integer.parseInt(cursor.getString(cursor.getColumnIndex("OnlineStudentAssignmentId"))));
                    studentTest.setOnlineStudentAssignmentPaperID(cursor.getString(cursor.getColumnIndex("OnlineStudentAssignmentPaperId")));
                    studentTest.setTestPaperId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("TestPaperId"))));
                    studentTest.setShowQuestionInSinglePage(intToBoolean(cursor.getInt(cursor.getColumnIndex("IsShowQuestionInSinglePage"))));
                    studentTest.setTestPaperId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("TestPaperId"))));
                    studentTest.setAutoSubmitted(intToBoolean(cursor.getInt(cursor.getColumnIndex("IsAutoSubmitted"))));
                    testDetail.setIndividualVO(studentTest);
                    testDetail.setQuestionList(getQuestionAnswers(studentTest.getDeviceUniqueID()));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            closeDatabase();
        }
        return testDetail;
    }

    /**
     * Returns the DeviceUniqueID of the highest-numbered attempt of the assignment that is not yet
     * submitted, or "" when every attempt is submitted or none exists.
     */
    @Override
    public String getUnsubmittedDeviceId(int assignmentId) {
        String deviceUniqueId = "";
        String query = "SELECT DeviceUniqueID FROM DynamicTestIndividualDetails WHERE OnlineStudentAssignmentId =" + assignmentId + " AND IsTestSubmitted = 0 " +
                " ORDER BY AttemptNumber DESC LIMIT 1;";
        Cursor cursor = null;
        try {
            SQLiteDatabase database = openDatabase(DATABASE_OPEN_MODE_READABLE);
            cursor = database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    deviceUniqueId = cursor.getString(0);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            closeDatabase();
        }
        return deviceUniqueId;
    }

    /**
     * Deletes every stored row with this question code, in whatever test or assignment it appears.
     */
    @Override
    public void deleteQuestion(String questionCode) {
        String query = "Delete from DynamicQuestionTable where QuestionCode = ?";
        try {
            SQLiteDatabase database = openDatabase(DATABASE_OPEN_MODE_WRITABLE);
            database.execSQL(query, bindArgs(questionCode));
            Log.d("casey", query);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * True only when the assignment's row exists and its question-download flag is 1, as set by
     * markQuestionsDownloaded.
     */
    @Override
    public boolean isQuestionsDownloaded(int assignmentId) {
        boolean result = true;
        result = recordExists("DynamicTestDetails", "OnlineStudentAssignmentId", "OnlineStudentAssignmentId = " + assignmentId + " and IsDownloadQuestions = 1");
        return result;
    }

    /**
     * Loads a test's questions with the answers of one paper through a left join, so questions
     * without an answer still appear with empty answer fields. The random variant also joins the
     * stored order and sorts by RandomSeqNo; questions without a position have NULL there, which
     * SQLite sorts before all numbers. Type-specific answers are unpacked, and outside student
     * mode image names are replaced by stored image data.
     */
    @Override
    public ArrayList<QuestionDetail> getDynamicQuestions(String testCode, String studentPaperId, int assignmentId, boolean isStudent, boolean isRandom, Context context) {
        ArrayList<QuestionDetail> list = new ArrayList<>();
        String query = "SELECT * FROM DynamicQuestionTable a left join DynamicTestQuestionDetails b on a.QuestionID = b.QuestionID  And b.OnlineStudentAssignmentPaperId = ? " +
                " WHERE a.TestCode = ? And a.DynamicQuestionOnlineassgnID = " + assignmentId + " order by a.DynamicQuestionNum; ";

        if (isRandom) {
            query = "SELECT * FROM DynamicQuestionTable a left join DynamicTestQuestionDetails b on a.QuestionID = b.QuestionID  And b.OnlineStudentAssignmentPaperId = ? " +
                    " left join DynamicTestRandomSeq x ON a.QuestionCode = x.RandomSeqQuestionID AND a.DynamicQuestionOnlineassgnID = x.RandomSeqUserAssignmentID " +
                    "WHERE a.TestCode = ? And a.DynamicQuestionOnlineassgnID = " + assignmentId + " order by x.RandomSeqNo; ";
        }

        Cursor cursor = null;
        try {
            SQLiteDatabase database = openDatabase(DATABASE_OPEN_MODE_READABLE);
            cursor = database.rawQuery(query, bindArgs(studentPaperId, testCode));
            if (cursor.moveToFirst()) {
                do {
                    QuestionDetail questionDetail = new QuestionDetail();
                    questionDetail.setQuestionCode(cursor.getString(cursor.getColumnIndex("QuestionCode")));
                    String questionCode = cursor.getString(cursor.getColumnIndex("QuestionCode"));
                    questionDetail.setQuestionText(cursor.getString(cursor.getColumnIndex("QuestionText")));

                    // Only rows flagged as encrypted and with non-empty text are decrypted. The
                    // key pair is derived exactly as in saveQuestions, and the result replaces the
                    // stored text.
                    if (cursor.getInt(cursor.getColumnIndex("isEncrypted")) == 1 && !TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("QuestionText")))) {
                        byte[] base64DecodedData = TextCodec.decode(cursor.getString(cursor.getColumnIndex("QuestionText")));
                        String key = context.getResources().getString(StringRes.encryption_key);
                        String realKey = key;
                        if (!questionCode.equals("")) {
                            if (questionCode.length() >= 16) {
                                realKey = questionCode.substring(0, 16);
                            }
                        }
                        byte[] decodedData = AesCipher.decrypt(base64DecodedData, key, realKey);
                        questionDetail.setQuestionText(new String(decodedData));
                    }

                    questionDetail.setMaxAnswers(cursor.getInt(cursor.getColumnIndex("maxanswerallowed")));
                    questionDetail.setHasOptionalQuestion(cursor.getInt(cursor.getColumnIndex("hasoptionalquestions")));
                    questionDetail.setQuestionType(cursor.getString(cursor.getColumnIndex("QuestionType")));
                    questionDetail.setOption1(nullToEmpty(cursor.getString(cursor.getColumnIndex("Option1"))));
                    questionDetail.setOption2(nullToEmpty(cursor.getString(cursor.getColumnIndex("Option2"))));
                    questionDetail.setOption3(nullToEmpty(cursor.getString(cursor.getColumnIndex("Option3"))));
                    questionDetail.setOption4(nullToEmpty(cursor.getString(cursor.getColumnIndex("Option4"))));
                    questionDetail.setOption5(nullToEmpty(cursor.getString(cursor.getColumnIndex("Option5"))));
                    questionDetail.setOption6(nullToEmpty(cursor.getString(cursor.getColumnIndex("Option6"))));
                    questionDetail.setAnswerText(cursor.getString(cursor.getColumnIndex("AnswerText")));
                    questionDetail.setRightAns(cursor.getString(cursor.getColumnIndex("RightAns")));
                    questionDetail.setWrongAns(cursor.getString(cursor.getColumnIndex("WrongAns")));
                    questionDetail.setSkipMarks(cursor.getString(cursor.getColumnIndex("SkipMarks")));
                    questionDetail.setProductContentCodeAv(cursor.getString(cursor.getColumnIndex("ProductContentCodeAV")));
                    questionDetail.setStartTime(cursor.getString(cursor.getColumnIndex("StartTime")));
                    questionDetail.setEndTime(cursor.getString(cursor.getColumnIndex("EndTime")));
                    questionDetail.setExplanation(nullToEmpty(cursor.getString(cursor.getColumnIndex("Explanation"))));
                    questionDetail.setParagraphText(nullToEmpty(cursor.getString(cursor.getColumnIndex("ParagraphText"))));
                    questionDetail.setParagraphCode(nullToEmpty(cursor.getString(cursor.getColumnIndex("ParagraphCode"))));
                    questionDetail.setInstructions(nullToEmpty(cursor.getString(cursor.getColumnIndex("Instructions"))));
                    questionDetail.setMatchA(nullToEmpty(cursor.getString(cursor.getColumnIndex("MatchA"))));
                    questionDetail.setMatchB(nullToEmpty(cursor.getString(cursor.getColumnIndex("MatchB"))));
                    questionDetail.setMatchC(nullToEmpty(cursor.getString(cursor.getColumnIndex("MatchC"))));
                    questionDetail.setSectionSequence(cursor.getInt(cursor.getColumnIndex("DynamicQueSectionSeq")));
                    questionDetail.setQuestionId(cursor.getInt(cursor.getColumnIndex("QuestionID")));
                    questionDetail.setPaperQuestionId(cursor.getInt(cursor.getColumnIndex("PaperQuestionID")));
                    questionDetail.setPaperId(cursor.getInt(cursor.getColumnIndex("PaperID")));
                    questionDetail.setSectionId(cursor.getInt(cursor.getColumnIndex("DynamicQueSectionID")));
                    questionDetail.setEncrypted(intToBoolean(cursor.getInt(cursor.getColumnIndex("isEncrypted"))));
                    questionDetail.setFibInteger(intToBoolean(cursor.getInt(cursor.getColumnIndex("DynamicQuestionFIBType"))));

                    if (cursor.getInt(cursor.getColumnIndex("IsTextualExpl")) == 0)
                        questionDetail.setTextualExpl(false);
                    else
                        questionDetail.setTextualExpl(true);

                    // In student mode a true/false answer is normalised to "1" or "0"
                    if (isStudent && questionDetail.getQuestionType().equalsIgnoreCase(QuestionType.BOOLEANCHOICE.toString())) {

                        // The raw answer is set first and then replaced by its normalised form:
                        // "1" stays "1", any other non-empty text such as "true" becomes "0", and
                        // "" stays "".
                        String answerText = nullToEmpty(cursor.getString(cursor.getColumnIndex("StudentAnswer")));

                        questionDetail.setUserSelectedOption(answerText);

                        if (!TextUtils.isEmpty(answerText)) {
                            if(answerText.equals("1"))
                                answerText = "1";
                            else
                                answerText = "0";
                        }
                        questionDetail.setUserSelectedOption(answerText);

                    } else {
                        questionDetail.setUserSelectedOption(nullToEmpty(cursor.getString(cursor.getColumnIndex("StudentAnswer"))));
                    }
                    questionDetail.setUserAnswerOptionOrder(nullToEmpty(cursor.getString(cursor.getColumnIndex("AnswerSelected"))));
                    questionDetail.setSkip(intToBoolean(cursor.getInt(cursor.getColumnIndex("IsQuestionSkipped"))));
                    questionDetail.setQuestionDuration(cursor.getInt(cursor.getColumnIndex("TimeSpent")));
                    questionDetail.setAnswerCorrect(intToBoolean(cursor.getInt(cursor.getColumnIndex("IsAnsweredCorrect"))));
                    questionDetail.setMarkForReview(intToBoolean(cursor.getInt(cursor.getColumnIndex("MarkforReview"))));
                    questionDetail.setSubmit(intToBoolean(cursor.getInt(cursor.getColumnIndex("IsQuestonSubmitted"))));
                    // A multi-choice answer is stored comma-separated, so "A,C" becomes the list
                    // [A, C]. An empty answer leaves the list unset.
                    if (questionDetail.getQuestionType().equalsIgnoreCase(QuestionType.MULTICHOICE.toString())) {
                        String selectedOptions = questionDetail.getUserSelectedOption();
                        if (!TextUtils.isEmpty(selectedOptions)) {
                            String[] splittedValue = selectedOptions.split(",");
                            ArrayList<String> selectedOptionArrayList = new ArrayList<>();
                            Collections.addAll(selectedOptionArrayList, splittedValue);
                            questionDetail.setMultipleSelectedOption(selectedOptionArrayList);
                        }
                    }

                    // A fill-in answer is split on commas and each part parsed as an integer,
                    // keyed by its index: "4,2" gives {0: 4, 1: 2}, and the shown answer becomes
                    // "42". A part that is not an integer throws, and the outer catch ends the
                    // whole question loop.
                    if (isStudent && questionDetail.getQuestionType().equalsIgnoreCase(QuestionType.FIB.toString())) {
                        String selectedOptions = questionDetail.getUserSelectedOption();
                        if (!TextUtils.isEmpty(selectedOptions)) {
                            String[] splittedValue = selectedOptions.split(",");
                            HashMap<Integer, Integer> hashMapFibValues = new HashMap<>();
                            for (int i = 0; i < splittedValue.length; i++) {
                                hashMapFibValues.put(i, Integer.valueOf(splittedValue[i]));
                            }
                            questionDetail.setHashMapFibValues(hashMapFibValues);
                            String temp = questionDetail.getUserSelectedOption().replaceAll(",", "");
                            questionDetail.setUserSelectedOption(temp);
                        }
                    }

                    // Match-column answers are comma-separated groups of colon-separated values,
                    // keyed from 1 by position: "a:p,b:q:r" gives {1: [a, p], 2: [b, q, r]}. Empty
                    // groups are skipped but keep their position, so ",x:y" gives {2: [x, y]}.
                    if (isStudent && questionDetail.getQuestionType().equalsIgnoreCase(QuestionType.MATCHCOLUMN.toString())) {
                        String selectedOptions = questionDetail.getUserSelectedOption();
                        if (!TextUtils.isEmpty(selectedOptions)) {
                            String[] splittedValue = selectedOptions.split(",");
                            HashMap<Integer, ArrayList<String>> hashMapMatchColumnValues = new HashMap<>();
                            for (int i = 0; i < splittedValue.length; i++) {
                                if (!TextUtils.isEmpty(splittedValue[i])) {
                                    String[] subStringArray = splittedValue[i].split(":");
                                    if (subStringArray != null && subStringArray.length > 0) {
                                        // Add only if there is any key value pair
                                        hashMapMatchColumnValues.put(i + 1, new ArrayList<String>(Arrays.asList(subStringArray)));
                                    }
                                }
                            }
                            questionDetail.setMatchColumnValues(hashMapMatchColumnValues);
                        }
                    }

                    questionDetail.setOptionCount(cursor.getInt(cursor.getColumnIndex("OmrOptionCount")));
                    questionDetail.setColumnACount(cursor.getInt(cursor.getColumnIndex("OmrColumnACount")));
                    questionDetail.setColumnBCount(cursor.getInt(cursor.getColumnIndex("OmrColumnBCount")));
                    questionDetail.setColumnCCount(cursor.getInt(cursor.getColumnIndex("OmrColumnCCount")));

                    if (!isStudent) {
                        // Replace image placeholders in the question texts with the stored image data
                        String imageQuery = "select ImageName,DataUri from QuestionImageTable where QuestionCode = ? ";
                        // Opened once per question row and released in the finally below, so the
                        // counter returns to the outer query's level after each row.
                        SQLiteDatabase database2 = openDatabase(DATABASE_OPEN_MODE_READABLE);
                        Cursor cursor2 = null;
                        try {
                        cursor2 = database2.rawQuery(imageQuery, bindArgs(questionDetail.getQuestionCode()));
                        if (cursor2.moveToFirst()) {
                            do {


                                String imageQueNam = cursor2.getString(cursor2.getColumnIndex("ImageName"));
                                String imageuri = cursor2.getString(cursor2.getColumnIndex("DataUri"));
                                Log.e("JORDAN", "getDynamicQuestionList: ImageName-->" + imageQueNam);
                                Log.e("JORDAN", "getDynamicQuestionList: DataUri -->" + imageuri);

                                // For paragraph text, a data value containing "base64" is cut at
                                // double quotes and the second piece replaces every occurrence of
                                // the image name. If such a value has no double quote, the index
                                // error is caught and the paragraph keeps its text. Any other
                                // value replaces the name whole.
                                if (questionDetail.getParagraphText() != null) {
                                    if (questionDetail.getParagraphText().contains(imageQueNam)) {
                                        if (imageuri != null) {
                                            try {
                                                if (imageuri.contains("base64")) {
                                                    String[] seperateIt = imageuri.split("\"");
                                                    Log.e("JORDAN", "getDynamicQuestionList: seperateIt -->"  + seperateIt);
                                                    String generateIt = questionDetail.getParagraphText().replace(imageQueNam, imageuri);
                                                    Log.e("JORDAN", "getDynamicQuestionList: generateIt -->" + generateIt);
                                                    String generateIt1 = questionDetail.getParagraphText().replace(imageQueNam, seperateIt[1]);
                                                    Log.e("JORDAN", "getDynamicQuestionList: generateIt1 -->" + generateIt1);
                                                    questionDetail.setParagraphText(generateIt1);

                                                }else{
                                                    String generateIt = questionDetail.getParagraphText().replace(imageQueNam, imageuri);
                                                    Log.e("JORDAN", "getDynamicQuestionList: generateIt 2 -->" + generateIt);
                                                    questionDetail.setParagraphText(generateIt);
                                                }
                                            } catch (Exception e) {
                                                // Leave the paragraph text unchanged
                                            }
                                        }

                                    }
                                }
                                if (questionDetail.getQuestionText() != null) {
                                    if (questionDetail.getQuestionText().contains(imageQueNam)) {
                                        if (imageuri != null) {
                                            // The other fields take the part after the first
                                            // double quote: 'x"y"z' splits into [x, y, z], and y
                                            // is used. A uri with no double quote is used whole.
                                            String[] seperateIt = imageuri.split("\"");
                                            String generateIt = questionDetail.getQuestionText().replace(imageQueNam, seperateIt.length > 1 ? seperateIt[1] : imageuri);
                                            questionDetail.setQuestionText(generateIt);
                                        }

                                    }
                                }

                                // Options, explanation and match columns follow the question-text
                                // rule: the part after the first double quote when there is one,
                                // otherwise the whole value, replacing every occurrence of the
                                // image name.
                                if (questionDetail.getOption1() != null) {
                                    if (questionDetail.getOption1().contains(imageQueNam)) {
                                        if (imageuri != null) {
                                            String[] seperateIt = imageuri.split("\"");
                                            String generateIt = questionDetail.getOption1().replace(imageQueNam, seperateIt.length > 1 ? seperateIt[1] : imageuri);
                                            questionDetail.setOption1(generateIt);
                                        }

                                    }
                                }
                                if (questionDetail.getOption2() != null) {
                                    if (questionDetail.getOption2().contains(imageQueNam)) {
                                        if (imageuri != null) {
                                            String[] seperateIt = imageuri.split("\"");
                                            String generateIt = questionDetail.getOption2().replace(imageQueNam, seperateIt.length > 1 ? seperateIt[1] : imageuri);
                                            questionDetail.setOption2(generateIt);
                                        }

                                    }
                                }
                                if (questionDetail.getOption3() != null) {
                                    if (questionDetail.getOption3().contains(imageQueNam)) {
                                        if (imageuri != null) {
                                            String[] seperateIt = imageuri.split("\"");
                                            String generateIt = questionDetail.getOption3().replace(imageQueNam, seperateIt.length > 1 ? seperateIt[1] : imageuri);
                                            questionDetail.setOption3(generateIt);
                                        }

                                    }
                                }
                                if (questionDetail.getOption4() != null) {
                                    if (questionDetail.getOption4().contains(imageQueNam)) {
                                        if (imageuri != null) {
                                            String[] seperateIt = imageuri.split("\"");
                                            String generateIt = questionDetail.getOption4().replace(imageQueNam, seperateIt.length > 1 ? seperateIt[1] : imageuri);
                                            questionDetail.setOption4(generateIt);
                                        }

                                    }
                                }

                                if (questionDetail.getOption5() != null) {
                                    if (questionDetail.getOption5().contains(imageQueNam)) {
                                        if (imageuri != null) {
                                            String[] seperateIt = imageuri.split("\"");
                                            String generateIt = questionDetail.getOption5().replace(imageQueNam, seperateIt.length > 1 ? seperateIt[1] : imageuri);
                                            questionDetail.setOption5(generateIt);
                                        }

                                    }
                                }
                                if (questionDetail.getOption6() != null) {
                                    if (questionDetail.getOption6().contains(imageQueNam)) {
                                        if (imageuri != null) {
                                            String[] seperateIt = imageuri.split("\"");
                                            String generateIt = questionDetail.getOption6().replace(imageQueNam, seperateIt.length > 1 ? seperateIt[1] : imageuri);
                                            questionDetail.setOption6(generateIt);
                                        }

                                    }
                                }
                                if (questionDetail.getExplanation() != null) {
                                    if (questionDetail.getExplanation().contains(imageQueNam)) {
                                        if (imageuri != null) {
                                            String[] seperateIt = imageuri.split("\"");
                                            Log.d("JORDAN", "getDynamicQuestionList: seperateIt--->" + " " + seperateIt.length);
                                            String generateIt = questionDetail.getExplanation().replace(imageQueNam, seperateIt.length > 1 ? seperateIt[1] : imageuri);
                                            Log.d("JORDAN", "getDynamicQuestionList: generateIt--->" + " " + generateIt);
                                            questionDetail.setExplanation(generateIt);
                                        }

                                    }
                                }
                                if (questionDetail.getMatchA() != null) {
                                    if (questionDetail.getMatchA().contains(imageQueNam)) {
                                        if (imageuri != null) {
                                            String[] seperateIt = imageuri.split("\"");
                                            String generateIt = questionDetail.getMatchA().replace(imageQueNam, seperateIt.length > 1 ? seperateIt[1] : imageuri);
                                            questionDetail.setMatchA(generateIt);
                                        }

                                    }
                                }
                                if (questionDetail.getMatchB() != null) {
                                    if (questionDetail.getMatchB().contains(imageQueNam)) {
                                        if (imageuri != null) {
                                            String[] seperateIt = imageuri.split("\"");
                                            String generateIt = questionDetail.getMatchB().replace(imageQueNam, seperateIt.length > 1 ? seperateIt[1] : imageuri);
                                            questionDetail.setMatchB(generateIt);
                                        }

                                    }
                                }
                                if (questionDetail.getMatchC() != null) {
                                    if (questionDetail.getMatchC().contains(imageQueNam)) {
                                        if (imageuri != null) {
                                            String[] seperateIt = imageuri.split("\"");
                                            String generateIt = questionDetail.getMatchC().replace(imageQueNam, seperateIt.length > 1 ? seperateIt[1] : imageuri);
                                            questionDetail.setMatchC(generateIt);
                                        }

                                    }
                                }
                            } while (cursor2.moveToNext());
                        }
                        } finally {
                            if (cursor2 != null && !cursor2.isClosed())
                                cursor2.close();
                            closeDatabase();
                        }
                    }


                    // A question is added after all substitutions, so a failure earlier in the row
                    // ends the loop through the outer catch and that question is not added.
                    list.add(questionDetail);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            closeDatabase();
        }

        return list;
    }

    /**
     * Inserts or updates each assignment row keyed by OnlineStudentAssignmentId, given as a quoted
     * literal, all through the handle opened here. Flags such as IsShowEOMR and IsQuestionRandom
     * are written as 1 or 0 so getTestList reads them with intToBoolean.
     */
    @Override
    public void saveTests(ArrayList<TestAssignment> tests) {
        SQLiteDatabase database = openDatabase(DATABASE_OPEN_MODE_WRITABLE);
        try {
            for (TestAssignment test : tests) {
                ContentValues values = new ContentValues();
                values.put("OnlineStudentAssignmentId", test.getOnlineStudentAssignmentID());
                values.put("TestId", test.getTestID());
                values.put("OnlineAssignTestId", test.getOnlineAssignedTestId());
                values.put("StudentUserCode", test.getUserCode());
                values.put("TestActualDuration", test.getTestActualDuration());
                values.put("TestAttemptedDuration", test.getTestAttemptedDuration());
                values.put("TestTotalMarks", test.getTotalMarks());
                values.put("MarksObtained", Float.valueOf(test.getMarksObtained()));
                values.put("TotalQuestion", test.getTotalQuestion());
                // Counts are stored as floats, which is why getTestList parses them as float text
                // and truncates them back to integers.
                values.put("SkipQuestionCount", Float.valueOf(test.getSkipQuestionCount()));
                values.put("RightAnswerCount", Float.valueOf(test.getRightAnswerCount()));
                values.put("IncorrectAnswerCount", Float.valueOf(test.getWrongAnswerCount()));
                values.put("TestAttemptedDate", test.getAttemptedTestDate());
                values.put("TestCompletedDate", test.getTestCompletedDate());
                values.put("TestCode", test.getTestCode());
                values.put("TestName", test.getTestName());
                values.put("AssignTestDescription", test.getAssignTestDescription());
                values.put("SubjectCode", test.getSubjectCode());
                values.put("SubjectName", test.getSubjectName());
                values.put("ChapterCode", test.getChapterCode());
                values.put("TestAssignStartDate", test.getTestAssignStartDate());
                values.put("StartDate", test.getStartDate());
                values.put("Starttime", test.getStartTime());
                values.put("TestAssignEndDate", test.getTestAssignSEndDate());
                values.put("EndDate", test.getEndDate());
                values.put("Endtime", test.getEndTime());
                values.put("NoOfAttempt", test.getNoofAttempts());
                values.put("TestPaperId", test.getTestPaperID());
                values.put("TestCategoryId", test.getTestCategoryId());
                values.put("TestCategoryName", test.getCategoryName());
                values.put("PaperId", test.getPaperId());
                values.put("ProductCode", test.getProductCode());
                values.put("IsDemo", test.isDemo());
                values.put("IsShowFeedback", test.isShowFeedback());
                values.put("IsShowSolutionImmediate", test.isShowSolutionImmediate());
                values.put("AppliedTemplate", test.getAppliedTemplate());
                values.put("IsShowSolutionAfterTest", test.isShowSolutionAfterTest());
                values.put("IsTestResume", test.isTestResume());
                values.put("OnlineStudentAssignmentPaperId", test.getOnlineStudentAssignmentPaperId());
                values.put("Active", test.isActive());
                values.put("LastAttemptNumber", test.getLastAttemptNumber());
                values.put("SolutionActive", test.isSolutionActive());
                values.put("Firstattempt", test.getFirstAttempt());
                values.put("Lastattempt", test.getLastAttempt());
                values.put("Bestattempt", test.getBestAttempt());
                values.put("Isdelete", test.isDeleted());
                values.put("IsShowEOMR", booleanToInt(test.isShowEOMR()));
                values.put("IsShowQuestionInSinglePage", booleanToInt(test.isShowQuestionInSinglePage()));
                values.put("IsQuestionRandom", booleanToInt(test.isRandom()));

                if (!recordExists("DynamicTestDetails", "OnlineStudentAssignmentId", "OnlineStudentAssignmentId = '" + test.getOnlineStudentAssignmentID() + "'"))
                    database.insertWithOnConflict("DynamicTestDetails", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                else {
                    database.updateWithOnConflict("DynamicTestDetails", values, "OnlineStudentAssignmentId = '" + test.getOnlineStudentAssignmentID() + "'", null, SQLiteDatabase.CONFLICT_IGNORE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /** The answer sheet's name for saveTestQuestionAnswers. */
    public void storeQuestions(ArrayList<QuestionDetail> testQuestions, String deviceUniqueId, String onlineStudentAssignmentPaperId, boolean isSwitchedQuestion) {
        saveTestQuestionAnswers(testQuestions, deviceUniqueId, onlineStudentAssignmentPaperId, isSwitchedQuestion);
    }

    /**
     * Writes one answer row per question of an attempt, keyed by QuestionId plus DeviceUniqueID. A
     * missing row is always inserted; an existing row is overwritten only when isSwitchedQuestion
     * is true, otherwise it is left as stored. One ContentValues is reused for all questions,
     * which is safe only because every key is put again on each pass.
     */
    @Override
    public void saveTestQuestionAnswers(ArrayList<QuestionDetail> testQuestions, String deviceUniqueId, String onlineStudentAssignmentPaperId, boolean isSwitchedQuestion) {
        SQLiteDatabase database = openDatabase(DATABASE_OPEN_MODE_WRITABLE);
        ContentValues values = new ContentValues();
        try {
            for (int i = 0; i < testQuestions.size(); i++) {
                values.put("DeviceUniqueID", deviceUniqueId);
                values.put("OnlineStudentAssignmentPaperId", onlineStudentAssignmentPaperId);
                values.put("PaperQuestionId", testQuestions.get(i).getPaperQuestionId());
                values.put("PaperId", testQuestions.get(i).getPaperId());
                values.put("QuestionId", testQuestions.get(i).getQuestionId());
                values.put("PaperSectionId", testQuestions.get(i).getSectionId());
                values.put("BonusMark", "0");
                values.put("StudentAnswer", testQuestions.get(i).getUserSelectedOption());
                values.put("AnswerSelected", testQuestions.get(i).getUserAnswerOptionOrder());
                values.put("TimeSpent", testQuestions.get(i).getQuestionDuration());
                values.put("IsQuestionSkipped", testQuestions.get(i).isSkip());
                values.put("AttemptedAnswer", "0");
                values.put("IsAnsweredCorrect", testQuestions.get(i).isAnswerCorrect());
                // QuestionMarks is filled from the question's RightAns and QuestionMarksObtained
                // from its SkipMarks; the change counters and solution-viewed flags all start at
                // "0".
                values.put("QuestionMarks", testQuestions.get(i).getRightAns());
                values.put("QuestionMarksObtained", testQuestions.get(i).getSkipMarks());
                values.put("IsTextualSolnViewed", "0");
                values.put("IsAVSolnViewed", "0");
                values.put("IsTATSolnViewed", "0");
                values.put("IsQuestonSubmitted", "0");
                values.put("CorrectToIncorrect", "0");
                values.put("IncorrectToCorrect", "0");
                values.put("IncorrectToIncorrect", "0");
                values.put("CorrectToUnanswered", "0");
                values.put("InCorrectToUnanswered", "0");
                values.put("MarkforReview", booleanToInt(testQuestions.get(i).isMarkForReview()));
                // True only when the question is marked for review and also has a non-empty
                // answer; marked but unanswered questions store false.
                values.put("AnsweredMarkedforReview", testQuestions.get(i).isMarkForReview() && !TextUtils.isEmpty(testQuestions.get(i).getUserSelectedOption()) ? true : false);
                values.put("BonusMark", "0");

                String[] whereArgs = bindArgs(testQuestions.get(i).getQuestionId(), deviceUniqueId);
                // The same arguments serve the existence check and the update, so both address the
                // same question of the same attempt.
                if (!recordExists("DynamicTestQuestionDetails", "QuestionId", "QuestionId = ? AND DeviceUniqueID = ?", whereArgs))
                    database.insertWithOnConflict("DynamicTestQuestionDetails", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                else if (isSwitchedQuestion) {
                    database.updateWithOnConflict("DynamicTestQuestionDetails", values, "QuestionId = ? AND DeviceUniqueID = ?", whereArgs, SQLiteDatabase.CONFLICT_IGNORE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Loads a test's questions joined to one attempt's answers by DeviceUniqueID, in
     * DynamicQuestionNum order. Unlike getDynamicQuestions, it does not decrypt the question text,
     * does not replace image names and unpacks only multi-choice answers.
     */
    @Override
    public ArrayList<QuestionDetail> getQuestionsWithAnswers(String deviceUniqueId, String testCode, int assignmentId) {
        ArrayList<QuestionDetail> list = new ArrayList<>();
        String query = "SELECT * FROM DynamicQuestionTable a left join DynamicTestQuestionDetails b on a.QuestionID = b.QuestionID  And b.DeviceUniqueID = ? " +
                " WHERE a.TestCode = ? And a.DynamicQuestionOnlineassgnID = " + assignmentId + " order by a.DynamicQuestionNum; ";
        Cursor cursor = null;
        try {
            SQLiteDatabase database = openDatabase(DATABASE_OPEN_MODE_READABLE);
            cursor = database.rawQuery(query, bindArgs(deviceUniqueId, testCode));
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
                    questionDetail.setWrongAns(cursor.getString(cursor.getColumnIndex("WrongAns")));
                    questionDetail.setSkipMarks(cursor.getString(cursor.getColumnIndex("SkipMarks")));
                    questionDetail.setProductContentCodeAv(cursor.getString(cursor.getColumnIndex("ProductContentCodeAV")));
                    questionDetail.setStartTime(cursor.getString(cursor.getColumnIndex("StartTime")));
                    questionDetail.setEndTime(cursor.getString(cursor.getColumnIndex("EndTime")));
                    questionDetail.setExplanation(nullToEmpty(cursor.getString(cursor.getColumnIndex("Explanation"))));
                    questionDetail.setParagraphText(nullToEmpty(cursor.getString(cursor.getColumnIndex("ParagraphText"))));
                    questionDetail.setParagraphCode(nullToEmpty(cursor.getString(cursor.getColumnIndex("ParagraphCode"))));
                    questionDetail.setInstructions(nullToEmpty(cursor.getString(cursor.getColumnIndex("Instructions"))));
                    questionDetail.setMatchA(nullToEmpty(cursor.getString(cursor.getColumnIndex("MatchA"))));
                    questionDetail.setMatchB(nullToEmpty(cursor.getString(cursor.getColumnIndex("MatchB"))));
                    questionDetail.setMatchC(nullToEmpty(cursor.getString(cursor.getColumnIndex("MatchC"))));
                    questionDetail.setSectionSequence(cursor.getInt(cursor.getColumnIndex("DynamicQueSectionSeq")));
                    questionDetail.setQuestionId(cursor.getInt(cursor.getColumnIndex("QuestionID")));
                    questionDetail.setPaperQuestionId(cursor.getInt(cursor.getColumnIndex("PaperQuestionID")));
                    questionDetail.setPaperId(cursor.getInt(cursor.getColumnIndex("PaperID")));
                    questionDetail.setSectionId(cursor.getInt(cursor.getColumnIndex("DynamicQueSectionID")));

                    if (cursor.getInt(cursor.getColumnIndex("IsTextualExpl")) == 0)
                        questionDetail.setTextualExpl(false);
                    else
                        questionDetail.setTextualExpl(true);

                    questionDetail.setMaxAnswers(cursor.getInt(cursor.getColumnIndex("maxanswerallowed")));
                    questionDetail.setHasOptionalQuestion(cursor.getInt(cursor.getColumnIndex("hasoptionalquestions")));


                    questionDetail.setUserSelectedOption(nullToEmpty(cursor.getString(cursor.getColumnIndex("StudentAnswer"))));
                    questionDetail.setUserAnswerOptionOrder(nullToEmpty(cursor.getString(cursor.getColumnIndex("AnswerSelected"))));
                    questionDetail.setSkip(intToBoolean(cursor.getInt(cursor.getColumnIndex("IsQuestionSkipped"))));
                    questionDetail.setQuestionDuration(cursor.getInt(cursor.getColumnIndex("TimeSpent")));
                    questionDetail.setAnswerCorrect(intToBoolean(cursor.getInt(cursor.getColumnIndex("IsAnsweredCorrect"))));
                    questionDetail.setMarkForReview(intToBoolean(cursor.getInt(cursor.getColumnIndex("MarkforReview"))));
                    questionDetail.setSubmit(intToBoolean(cursor.getInt(cursor.getColumnIndex("IsQuestonSubmitted"))));

                    // Same comma split as in getDynamicQuestions: "A,C" becomes [A, C], and an
                    // empty answer leaves the list unset.
                    if (questionDetail.getQuestionType().equalsIgnoreCase(QuestionType.MULTICHOICE.toString())) {
                        String selectedOptions = questionDetail.getUserSelectedOption();
                        if (!TextUtils.isEmpty(selectedOptions)) {
                            String[] splittedValue = selectedOptions.split(",");
                            ArrayList<String> selectedOptionArrayList = new ArrayList<>();
                            Collections.addAll(selectedOptionArrayList, splittedValue);
                            questionDetail.setMultipleSelectedOption(selectedOptionArrayList);
                        }
                    }

                    list.add(questionDetail);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            closeDatabase();
        }

        return list;
    }

    /**
     * True only when the assignment's row exists and its PDF flag is 1, as set by
     * markPdfDownloaded.
     */
    @Override
    public boolean isPdfDownloaded(int assignmentId) {
        boolean result = true;
        result = recordExists("DynamicTestDetails", "OnlineStudentAssignmentId", "OnlineStudentAssignmentId = " + assignmentId + " and IsDownloadPdf = 1");
        return result;
    }

    /**
     * Writes attempts, answers and the summary inside one transaction on a single handle; the
     * three writers use that handle and do not close it. Each writer catches its own exceptions,
     * and the finally marks the transaction successful whenever one is open, so whatever was
     * written before a failure is committed as well.
     */
    @Override
    public void saveTestData(TestSummary testSummary, ArrayList<StudentTestAttempt> tests, ArrayList<QuestionAnswer> questionAnswers) {
        SQLiteDatabase database = openDatabase(DATABASE_OPEN_MODE_WRITABLE);
        try {
            database.beginTransaction();
            database.setLockingEnabled(false);
            saveIndividualTests(tests, database);
            saveQuestionAnswers(questionAnswers, database);
            saveTestSummary(testSummary, database);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Ends the transaction before closeDatabase, so the handle is never closed with a
            // transaction still open.
            if (database.inTransaction()) {
                database.setTransactionSuccessful();
                database.endTransaction();
            }
            closeDatabase();
        }
    }

    /**
     * Flags an attempt as in progress; updateTestCompletion sets it back to 0 when the attempt is
     * submitted.
     */
    @Override
    public void markTestStarted(String deviceUniqueId) {
        SQLiteDatabase database = openDatabase(DATABASE_OPEN_MODE_WRITABLE);
        try {
            ContentValues values = new ContentValues();
            values.put("IsStarted", 1);
            database.updateWithOnConflict("DynamicTestIndividualDetails", values, "DeviceUniqueID = ?", bindArgs(deviceUniqueId), SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Joins the stored question codes of an assignment with commas, in the order the rows come
     * back, since the query has no ORDER BY. Example: rows A, B, C give "A,B,C"; no rows give "".
     * The format is the one saveIndividualTests splits to restore an order.
     */
    @Override
    public String getRandomSequence(int assignmentId) {
        String random = "";
        String query = "SELECT * FROM DynamicTestRandomSeq WHERE RandomSeqUserAssignmentID = " + assignmentId;
        Cursor cursor = null;
        try {
            SQLiteDatabase database = openDatabase(DATABASE_OPEN_MODE_READABLE);
            cursor = database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    String questionCode = cursor.getString(cursor.getColumnIndex("RandomSeqQuestionID"));
                    random = random + questionCode + ",";
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            closeDatabase();
        }

        // Removes the comma left after the last code; an empty result is skipped so substring is
        // never asked for length -1.
        if (!random.isEmpty())
            random = random.substring(0, random.length() - 1);

        return random;
    }

    /**
     * Finds the paper id of one numbered attempt of an assignment. With several matching rows the
     * last one read wins; with none, "" is returned.
     */
    @Override
    public String getOnlineStudentPaperId(int attemptNumber, int assignmentId) {
        String studentPaperId = "";
        String query = "SELECT OnlineStudentAssignmentPaperId FROM DynamicTestIndividualDetails WHERE AttemptNumber =" + attemptNumber + " " +
                " AND OnlineStudentAssignmentId = " + assignmentId + ";";
        Cursor cursor = null;
        try {
            SQLiteDatabase database = openDatabase(DATABASE_OPEN_MODE_READABLE);
            cursor = database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    studentPaperId = cursor.getString(0);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            closeDatabase();
        }
        return studentPaperId;
    }

}
