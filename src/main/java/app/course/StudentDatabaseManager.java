/*
 * Stores and reads a student's profile, products, batches, messages and message attachments in a
 * local SQLite database, through one shared StudentDatabaseManager instance. Each public read or
 * write pairs openDatabase with closeDatabase, and the two share a reference count. Helpers called
 * inside an outer operation, such as recordExists or the delete helpers, therefore reuse the
 * handle that is already open instead of closing it under the caller. Saves mostly delete first,
 * or run a COUNT query through recordExists, and then insert or update, ignoring constraint
 * conflicts. Reads map cursor columns onto model objects and then fill nested lists, products with
 * their batches and messages with their attachments, through further queries.
 */
package app.course;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import app.api.LocalStore;
import app.database.StudentDbHelper;
import app.model.Attachment;
import app.model.BatchInfo;
import app.model.Message;
import app.model.UserProduct;
import app.model.UserProfile;
import app.ui.ChangeAction;

/**
 * Implements LocalStore on top of StudentDbHelper; every method goes through the same mDatabase
 * handle, so a change to open or close handling affects every query in the class.
 */
public class StudentDatabaseManager implements LocalStore{

    /**
     * Created on the first getInstance call and reused from then on, so the context and database
     * name of that first call decide which database every later caller uses.
     */
    private static StudentDatabaseManager mStudentManagerInstance;
    /**
     * Counts calls to openDatabase not yet matched by closeDatabase; the handle is opened when the
     * count goes from 0 to 1 and closed when it returns to 0. Example: saveStudent raises it to 1,
     * and deleteUserDetails, deleteChildDetails and recordExists each take it to 2 and back to 1,
     * so one handle stays open until saveStudent's own close brings it to 0.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();
    /**
     * Handle shared by every caller of openDatabase; closeDatabase closes it but does not reset it
     * to null, so it can refer to a closed database until the next first open replaces it.
     */
    private SQLiteDatabase mDatabase = null;
    /**
     * Mode values for openDatabase; the mode counts only for the call that raises the open count
     * from 0 to 1.
     */
    private final int DATABASE_OPEN_MODE_WRITABLE = 1;
    private final int DATABASE_OPEN_MODE_READABLE = 2;
    /**
     * Supplies the readable or writable SQLiteDatabase for the database name given at
     * construction.
     */
    private StudentDbHelper mStudentDBHandler;


    /**
     * Method to create an instance for StudentDatabaseManager class which is used to store authorised user details
     *
     * @param context
     * @param dataBaseName
     */
    public static synchronized StudentDatabaseManager getInstance(Context context,String dataBaseName) {
        // The check and the assignment run under the class lock of this synchronized method, so
        // concurrent first calls create a single instance; the arguments of every later call are
        // ignored.
        if (mStudentManagerInstance == null) {
            mStudentManagerInstance = new StudentDatabaseManager(context,dataBaseName);
        }
        // Callers share this one object, so all of them share the open count and the handle.
        return mStudentManagerInstance;
    }


    /**
     * Private, so instances come only from getInstance; it builds the helper but does not open a
     * database yet.
     */
    private StudentDatabaseManager(Context context,String dataBaseName) {
        mStudentDBHandler = new StudentDbHelper(context,dataBaseName);
    }

    /**
     * Method to delete the child details
     *
     * @param parentUserCode
     */
    private void deleteChildDetails(String parentUserCode) {
        // Removes every child row whose ParentUserCode matches; any exception is caught and
        // ignored, and the method reports nothing back.
        SQLiteDatabase l_db = openDatabase(DATABASE_OPEN_MODE_WRITABLE);
        try {
            l_db.delete("UserChildDetails", "ParentUserCode = ?", new String[]{parentUserCode});
        } catch (Exception e) {
            // ignored
        } finally {
            closeDatabase();
        }
    }

    /**
     * Method to delete the batch details
     *
     * @param userCode
     */
    private boolean deleteBatchDetails(String userCode) {
        // Removes every batch row of the user; returns false when the delete throws and true
        // otherwise, and the finally block releases the open count on both paths.
        SQLiteDatabase l_db = openDatabase(DATABASE_OPEN_MODE_WRITABLE);
        try {
            l_db.delete("UserBatchDetails", "UserCode = ?", new String[]{userCode});
        } catch (Exception e) {
            return false;
        } finally {
            closeDatabase();
        }

        return true;
    }

    /**
     * Method to delete the student details
     */
    public boolean deleteUserDetails(String userCode) {
        // The finally block still runs when the catch returns false, so the count taken here is
        // released on every path.
        SQLiteDatabase l_db = openDatabase(DATABASE_OPEN_MODE_WRITABLE);
        try {
            l_db.delete("UserDetails", "UserCode = ?", new String[]{userCode});
        } catch (Exception e) {
            return false;
        } finally {
            closeDatabase();
        }

        return true;
    }

    /**
     * Method to check whether a record exists or not
     *
     * @param param table name
     * @param selectString column to count
     * @param conditionalString where clause
     */
    public boolean recordExists(String param, String selectString, String conditionalString) {
        // Binds no arguments, so conditionalString must be a complete where clause with no ?
        // placeholders.
        return recordExists(param, selectString, conditionalString, null);
    }

    /**
     * Method to check whether a record exists or not, with arguments bound to the where clause
     *
     * @param param table name
     * @param selectString column to count
     * @param conditionalString where clause
     * @param selectionArgs arguments for the where clause
     */
    private boolean recordExists(String param, String selectString, String conditionalString, String[] selectionArgs) {
        Cursor cursor = null;
        // Builds a COUNT query from the table, column and where text as given: table UserDetails,
        // column UserCode and condition UserCode = ? become SELECT COUNT(UserCode) FROM
        // UserDetails WHERE UserCode = ?; with the value bound from selectionArgs.
        String l_sQuery = "SELECT COUNT(" + selectString + ") FROM " + param + " WHERE " + conditionalString + ";";
        try {
            // Asks for readable mode, but when a caller already holds the database open the count
            // is above 1 and the caller's writable handle comes back instead.
            cursor = openDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(l_sQuery, selectionArgs);
            // COUNT yields one row, so the first row decides: a count of 0 falls through to false,
            // and a count such as 3 returns true.
            if (cursor.moveToFirst()) {
                do {
                    try {
                        if (Integer.parseInt(cursor.getString(0)) > 0) {
                            return true;
                        }
                    } catch (Exception e) {
                        // A count that cannot be parsed gives false; an exception from the query
                        // itself is caught by the outer catch and also ends in false.
                        return false;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            // Runs after the early returns inside the loop as well, so the cursor is closed and
            // the open count released on every path.
            if (cursor != null && (!cursor.isClosed())) {
                cursor.close();
            }
            closeDatabase();
        }

        return false;
    }

    /**
     * Synchronized method to open the database
     * call this method to open database.
     */
    public synchronized SQLiteDatabase openDatabase(int mode) {
        // Only the call that raises the count from 0 to 1 opens a handle; nested calls get the
        // existing handle whatever mode they pass. A first call with a mode other than the two
        // constants leaves mDatabase as it was.
        if (mOpenCounter.incrementAndGet() == 1) {
            // Opening new database
            if (mode == DATABASE_OPEN_MODE_WRITABLE) {
                mDatabase = mStudentDBHandler.getWritableDatabase();
            } else if (mode == DATABASE_OPEN_MODE_READABLE) {
                mDatabase = mStudentDBHandler.getReadableDatabase();
            }
        }
        // Nested callers receive the same object, so closing it directly instead of through
        // closeDatabase would break the outer caller.
        return mDatabase;
    }

    /**
     * Synchronized method to close database
     * call this method to close database.
     */
    public synchronized void closeDatabase() {
        // Closes only when the last outstanding open is matched, so each call must pair with
        // exactly one openDatabase; an unmatched open keeps the handle open after its caller
        // returns.
        if (mOpenCounter.decrementAndGet() == 0) {
            // Closing database
            if (null != mDatabase) {
                // The null check covers a count that reaches 0 before any handle was ever opened.
                mDatabase.close();
            }
        }
    }

    /**
     * method to convert integer to boolean
     * @param int_val
     */
    private boolean intToBoolean(int int_val) {
        // Only exactly 1 maps to true; stored values such as 2 or -1 read back as false.
        return (int_val == 1);
    }

    /**
     * method to convert boolean to integer
     * @param boolean_val
     */
    private int booleanToInt(boolean boolean_val) {
        // Flags are written as 1 or 0, which intToBoolean reads back unchanged.
        return boolean_val ? 1 : 0;
    }

    /**
     * method to get attachments for a particular message
     * @param parentMessageId
     * @return list of attachments
     */
    private ArrayList<Attachment> getAttachmentsForMessage(String parentMessageId){

        // Returns an empty list, not null, when the message has no attachments or the query fails.
        ArrayList<Attachment> l_oAttachmentList = new ArrayList<Attachment>();
        Attachment l_oAttachment = null;
        String l_sQuery = "select * From MessageAttachment where MessageID = ?";

        Cursor l_oCursor = null;
        try {
            // Called from the message readers while their own cursor is still open; the count is
            // then above 1, so the closeDatabase in this finally leaves open the handle the outer
            // loop keeps reading.
            l_oCursor = openDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(l_sQuery, new String[]{parentMessageId});
            if (l_oCursor.moveToFirst()) {
                do {
                    l_oAttachment = new Attachment();
                    l_oAttachment.setAttachmentId(l_oCursor.getInt(l_oCursor.getColumnIndex("AttachmentID")));
                    l_oAttachment.setMessageId(l_oCursor.getString(l_oCursor.getColumnIndex("MessageID")));
                    l_oAttachment.setServerUrl(l_oCursor.getString(l_oCursor.getColumnIndex("ServerUrl")));
                    l_oAttachment.setLocalPath(l_oCursor.getString(l_oCursor.getColumnIndex("LocalPath")));
                    l_oAttachment.setSize(l_oCursor.getString(l_oCursor.getColumnIndex("Size")));
                    // saveAttachment writes DownloadState 1; any other stored value reads back as
                    // not downloaded.
                    l_oAttachment.setDownloaded(intToBoolean(l_oCursor.getInt(l_oCursor.getColumnIndex("DownloadState"))));

                    l_oAttachmentList.add(l_oAttachment);
                } while (l_oCursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (l_oCursor != null && (!l_oCursor.isClosed())) {
                l_oCursor.close();
            }
            closeDatabase();
        }
        return l_oAttachmentList;
    }

    /**
     * Checks whether a message with the given id is stored
     */
    @Override
    public boolean hasKey(String key) {
        boolean l_bResult = false;
        Cursor l_oCursor = null;

        // True when at least one Message row has this id; a failed query leaves the result false.
        String l_sQuery = "select MessageId from Message where MessageId = ?";

        try {
            l_oCursor = openDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(l_sQuery, new String[]{key});
            if (l_oCursor.moveToFirst()) {
                l_bResult = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (l_oCursor != null && (!l_oCursor.isClosed())) {
                l_oCursor.close();
            }
            closeDatabase();
        }
        return l_bResult;
    }

    @Override
    public void saveUserProducts(ArrayList<UserProduct> a_oUserProductDetails, String userCode) {
        SQLiteDatabase l_db = openDatabase(DATABASE_OPEN_MODE_WRITABLE);
        // The user's stored products are deleted before the loop, so the list replaces what was
        // stored for userCode.
        deleteProductDetails(userCode, false);
        try {
            ContentValues l_oValues;
            for (UserProduct oUserProduct : a_oUserProductDetails) {
                // The check is keyed by each product's own user code and product code; within one
                // call it skips a product already inserted earlier in the same list, so the first
                // entry with a given pair wins.
                if (recordExists("UserProductDetails", "ProductCode", "UserCode = ? AND ProductCode = ?", new String[]{oUserProduct.getUserCode(), oUserProduct.getProductCode()})) {
                    continue;
                } else {

                    l_oValues = new ContentValues();
                    l_oValues.put("AssignedProductVersionId", oUserProduct.getAssignedProductVersionId());
                    l_oValues.put("ClassProductCode", oUserProduct.getClassProductCode());
                    l_oValues.put("ClassProductName", oUserProduct.getClassProductName());
                    l_oValues.put("CourseCode", oUserProduct.getCourseCode());
                    l_oValues.put("CourseName", oUserProduct.getCourseName());
                    l_oValues.put("CourseDisplayName", oUserProduct.getCourseDisplayName());
                    l_oValues.put("CustomerCode", oUserProduct.getCustomerCode());
                    l_oValues.put("InstallationMedia", oUserProduct.getInstallationMedia());
                    // IsAssessment is stored through String.valueOf and the next two flags as
                    // literal text, so all three columns hold the text true or false, which
                    // getProductsForUser parses back.
                    l_oValues.put("IsAssessment", String.valueOf(oUserProduct.isAssessment()));
                    l_oValues.put("IsOnline", oUserProduct.isOnline() ? "true" : "false");
                    l_oValues.put("IsMonthlySubs", oUserProduct.isMonthlySubscription() ? "true" : "false");
                    l_oValues.put("ProductCode", oUserProduct.getProductCode());
                    l_oValues.put("ProductName", oUserProduct.getProductName());
                    l_oValues.put("SubjectCodes", oUserProduct.getSubjectLists());
                    l_oValues.put("ProductPlatformCode", oUserProduct.getProductPlatformCode());
                    l_oValues.put("UserCode", oUserProduct.getUserCode());
                    l_oValues.put("ValidityEndDate", oUserProduct.getValidityEndDate());
                    l_oValues.put("ValidityStartDate", oUserProduct.getValidityStartDate());
                    l_oValues.put("ValidityEndDateInitial", oUserProduct.getValidityEndDateInitial());
                    l_oValues.put("SubscriptionType", oUserProduct.getSubscriptionType());
                    l_oValues.put("DBVersion", oUserProduct.getDatabaseVersion());
                    l_oValues.put("UserProductCode", oUserProduct.getUserProductCode());

                    // Conflicts are ignored, so a row rejected by a table constraint is not
                    // written and no error is raised.
                    l_db.insertWithOnConflict("UserProductDetails", null, l_oValues, SQLiteDatabase.CONFLICT_IGNORE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    @Override
    public ArrayList<UserProduct> getProductsForUser(String userCode) {
        ArrayList<UserProduct> l_oUserProductDetails = new ArrayList<UserProduct>();

        Cursor l_oCursor = null;
        // Reads the stored products first; their batches are loaded after this cursor is closed.
        String l_sQuery = "SELECT * FROM UserProductDetails WHERE UserCode = ?;";
        try {
            l_oCursor = openDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(l_sQuery, new String[]{userCode});
            if (l_oCursor != null) {
                if (l_oCursor.getCount() > 0) {
                    if (l_oCursor.moveToFirst()) {
                        do {
                            UserProduct l_oUserProductDetail = new UserProduct();
                            l_oUserProductDetail.setProductCode(l_oCursor.getString(l_oCursor.getColumnIndex("ProductCode")));
                            l_oUserProductDetail.setProductName(l_oCursor.getString(l_oCursor.getColumnIndex("ProductName")));
                            l_oUserProductDetail.setCustomerCode(l_oCursor.getString(l_oCursor.getColumnIndex("CustomerCode")));
                            l_oUserProductDetail.setCourseName(l_oCursor.getString(l_oCursor.getColumnIndex("CourseName")));
                            // Boolean.parseBoolean treats null, or any text other than true in any
                            // letter case, as false.
                            l_oUserProductDetail.setAssessment(Boolean.parseBoolean(l_oCursor.getString(l_oCursor.getColumnIndex("IsAssessment"))));
                            // equalsIgnoreCase is called on the stored text, so a null IsOnline or
                            // IsMonthlySubs throws; the catch then ends the loop, and the list
                            // keeps only the rows mapped before that row.
                            l_oUserProductDetail.setOnline(l_oCursor.getString(l_oCursor.getColumnIndex("IsOnline")).equalsIgnoreCase("true"));
                            l_oUserProductDetail.setMonthlySubscription(l_oCursor.getString(l_oCursor.getColumnIndex("IsMonthlySubs")).equalsIgnoreCase("true"));
                            l_oUserProductDetail.setCourseCode(l_oCursor.getString(l_oCursor.getColumnIndex("CourseCode")));
                            l_oUserProductDetail.setCourseDisplayName(l_oCursor.getString(l_oCursor.getColumnIndex("CourseDisplayName")));
                            l_oUserProductDetail.setSubjectLists(l_oCursor.getString(l_oCursor.getColumnIndex("SubjectCodes")));
                            l_oUserProductDetail.setSubscriptionType(l_oCursor.getString(l_oCursor.getColumnIndex("SubscriptionType")));
                            l_oUserProductDetail.setValidityEndDate(l_oCursor.getString(l_oCursor.getColumnIndex("ValidityEndDate")));
                            l_oUserProductDetail.setValidityStartDate(l_oCursor.getString(l_oCursor.getColumnIndex("ValidityStartDate")));
                            l_oUserProductDetail.setDatabaseVersion(l_oCursor.getString(l_oCursor.getColumnIndex("DBVersion")));
                            l_oUserProductDetail.setUserProductCode(l_oCursor.getString(l_oCursor.getColumnIndex("UserProductCode")));

                            l_oUserProductDetails.add(l_oUserProductDetail);

                        } while (l_oCursor.moveToNext());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (l_oCursor != null && (!l_oCursor.isClosed())) {
                l_oCursor.close();
            }
            closeDatabase();
        }
        // Batches are fetched after the cursor is closed and the count released, with one query
        // per product that has a non-null product code; the other products get no batch list set
        // here.
        if (l_oUserProductDetails.size() > 0) {
            for (UserProduct userProduct : l_oUserProductDetails) {
                if (userProduct != null && userProduct.getProductCode() != null)
                    userProduct.setUserBatchDetailList(getBatchesForProduct(userCode, userProduct.getProductCode()));
            }

        }
        return l_oUserProductDetails;
    }

    @Override
    public void deleteProductDetails(String userCode, boolean closeAfter) {
        // Any exception from the delete is caught and ignored.
        SQLiteDatabase l_db = openDatabase(DATABASE_OPEN_MODE_WRITABLE);
        try {
            l_db.delete("UserProductDetails", "UserCode = ?", new String[]{userCode});
        } catch (Exception e) {
        } finally {
            // closeAfter decides whether the open count taken here is released; with false the
            // count stays raised after the method returns.
            if (closeAfter)
                closeDatabase();
        }
    }

    @Override
    public void saveStudent(UserProfile a_oStudentDetail) {
        SQLiteDatabase l_db = openDatabase(DATABASE_OPEN_MODE_WRITABLE);
        // The user's row and child rows are deleted first, each helper nesting its own open and
        // close inside this one, so the recordExists check below normally finds nothing and a
        // fresh row is inserted.
        deleteUserDetails(a_oStudentDetail.getUserCode());
        deleteChildDetails(a_oStudentDetail.getUserCode());
        try {
            //save student data
            if (!recordExists("UserDetails", "UserCode", "UserCode = ?", new String[]{a_oStudentDetail.getUserCode()})) {
                ContentValues l_oValues = null;
                l_oValues = new ContentValues();
                l_oValues.put("CountryName", a_oStudentDetail.getCountryName());
                l_oValues.put("UserCode", a_oStudentDetail.getUserCode());
                l_oValues.put("TotalFees", a_oStudentDetail.getTotalFees());
                l_oValues.put("CityName", a_oStudentDetail.getCityName());
                l_oValues.put("CustomerCode", a_oStudentDetail.getCustomerCode());
                l_oValues.put("CityCode", a_oStudentDetail.getCityCode());
                l_oValues.put("LName", a_oStudentDetail.getLName());
                l_oValues.put("StudentCode", a_oStudentDetail.getStudentCode());
                l_oValues.put("LoginId", a_oStudentDetail.getLoginId());
                l_oValues.put("StateCode", a_oStudentDetail.getStateCode());
                l_oValues.put("StateName", a_oStudentDetail.getStateName());
                l_oValues.put("PaymentPending", a_oStudentDetail.getPaymentPending());
                l_oValues.put("MName", a_oStudentDetail.getMName());
                l_oValues.put("DateOfAdmission", a_oStudentDetail.getDateOfAdmission());
                l_oValues.put("FName", a_oStudentDetail.getFName());
                l_oValues.put("SBEntryCode", a_oStudentDetail.getSBEntryCode());
                l_oValues.put("CountryCode", a_oStudentDetail.getCountryCode());
                l_oValues.put("PaymentMade", a_oStudentDetail.getPaymentMade());
                l_oValues.put("Password", a_oStudentDetail.getPassword());
                l_oValues.put("EmailId", a_oStudentDetail.getEmailId());
                // IsLoggedIn is set to 1, which is what getStudent matches when it is called with
                // an empty user name and password.
                l_oValues.put("IsLoggedIn", 1);
                l_oValues.put("Address", a_oStudentDetail.getAddress());
                l_oValues.put("Pincode", a_oStudentDetail.getPincode());
                l_oValues.put("ContactNo1", a_oStudentDetail.getContactNo1());
                l_oValues.put("ContactNo2", a_oStudentDetail.getContactNo2());

                // ProfilePic is written only when a URL is present; since the old row was deleted,
                // an empty URL leaves the column unset in the new row.
                if (!TextUtils.isEmpty(a_oStudentDetail.getProfilePicUrl())) {
                    l_oValues.put("ProfilePic", a_oStudentDetail.getProfilePicUrl());
                }
                l_db.insertWithOnConflict("UserDetails", null, l_oValues, SQLiteDatabase.CONFLICT_IGNORE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    @Override
    public UserProfile getStudent(String userName, String password) {
        Cursor cursor = null;
        // Both sides are trimmed and lowercased, so a stored LoginId of ' Abc ' matches a user
        // name of 'abc'.
        String l_sQuery = "SELECT * FROM UserDetails WHERE trim(lower(LoginId))= trim(lower(?));";
        String[] l_aArgs = new String[]{userName};
        // Both arguments must be non-null, because this check runs outside the try. When both are
        // empty, the row with IsLoggedIn = 1 is loaded instead of a LoginId match, and no argument
        // is bound.
        if(userName.isEmpty() && password.isEmpty()){
            l_sQuery = "SELECT * FROM UserDetails WHERE IsLoggedIn  = 1 ;";
            l_aArgs = null;
        }

        // Stays null when no row matches or the query fails.
        UserProfile l_oStudent = null;
        try {
            cursor = openDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(l_sQuery, l_aArgs);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        // Each row replaces l_oStudent, so when several rows match, the last one
                        // read is returned.
                        do {
                            l_oStudent = new UserProfile();
                            l_oStudent.setCountryName(cursor.getString(cursor.getColumnIndex("CountryName")));
                            l_oStudent.setUserCode(cursor.getString(cursor.getColumnIndex("UserCode")));
                            l_oStudent.setLName(cursor.getString(cursor.getColumnIndex("LName")));
                            l_oStudent.setStudentCode(cursor.getString(cursor.getColumnIndex("StudentCode")));
                            l_oStudent.setLoginId(cursor.getString(cursor.getColumnIndex("LoginId")));
                            l_oStudent.setPassword(cursor.getString(cursor.getColumnIndex("Password")));
                            l_oStudent.setFName(cursor.getString(cursor.getColumnIndex("FName")));
                            l_oStudent.setMName(cursor.getString(cursor.getColumnIndex("MName")));
                            l_oStudent.setSBEntryCode(cursor.getString(cursor.getColumnIndex("SBEntryCode")));
                            l_oStudent.setCurrentCenter(cursor.getString(cursor.getColumnIndex("CurrentCenter")));
                            l_oStudent.setDateOfAdmission(cursor.getString(cursor.getColumnIndex("DateOfAdmission")));
                            l_oStudent.setEmailId(cursor.getString(cursor.getColumnIndex("EmailId")));
                            l_oStudent.setAddress(cursor.getString(cursor.getColumnIndex("Address")));
                            l_oStudent.setContactNo1(cursor.getString(cursor.getColumnIndex("ContactNo1")));
                            l_oStudent.setPincode(cursor.getString(cursor.getColumnIndex("Pincode")));
                            // IsUAT uses != 0 rather than intToBoolean, so any non-zero value, not
                            // only 1, reads as true.
                            l_oStudent.setUAT(cursor.getInt(cursor.getColumnIndex("IsUAT")) != 0);
                            l_oStudent.setProfilePicUrl(cursor.getString(cursor.getColumnIndex("ProfilePic")));

                        } while (cursor.moveToNext());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && (!cursor.isClosed()))
                cursor.close();
            closeDatabase();
        }
        // Products, each with its batches, are attached only when the user has at least one stored
        // product; otherwise the profile gets no product list here.
        if (l_oStudent != null && l_oStudent.getUserCode() != null && getProductsForUser(l_oStudent.getUserCode()).size() > 0) {
            l_oStudent.setUserProductDetails(getProductsForUser(l_oStudent.getUserCode()));
        }
        return l_oStudent;
    }

    @Override
    public boolean updateUat(int a_iUatId, String userCode) {
        boolean l_bResult = false;
        SQLiteDatabase l_db = openDatabase(DATABASE_OPEN_MODE_WRITABLE);
        try {
            // Updates only an existing UserDetails row; nothing is inserted for an unknown user.
            if (recordExists("UserDetails", "UserCode", "UserCode = ?", new String[]{userCode})) {
                ContentValues l_oValues = new ContentValues();
                l_oValues.put("IsUAT", a_iUatId);
                // The result is true only when the update changed at least one row; a missing user
                // or a failed update leaves it false.
                l_bResult = l_db.updateWithOnConflict("UserDetails", l_oValues, "UserCode = ?", new String[]{userCode}, SQLiteDatabase.CONFLICT_IGNORE) > 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
        return l_bResult;
    }

    /**
     * Stores the profile picture for the given user code
     */
    @Override
    public void putValue(String key, String value) {
        // key is matched against UserCode and value is written to ProfilePic.
        SQLiteDatabase l_db = openDatabase(DATABASE_OPEN_MODE_WRITABLE);
        try {
            // No row is created when the user is not stored, so the call then has no effect.
            if (recordExists("UserDetails", "UserCode", "UserCode = ?", new String[]{key})) {
                ContentValues l_oValues = new ContentValues();
                l_oValues.put("ProfilePic", value);
                l_db.updateWithOnConflict("UserDetails", l_oValues, "UserCode = ?", new String[]{key}, SQLiteDatabase.CONFLICT_IGNORE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    @Override
    public CopyOnWriteArrayList<Message> getMessagesByParent(String parentId) {
        CopyOnWriteArrayList<Message> l_oMessageList = new CopyOnWriteArrayList<Message>();
        Message l_oMessage = null;

        // Replies are returned oldest first by ModifiedDateTime, which SQLite compares as the
        // stored text.
        String l_sQuery = "select * from Message where ParentMessageId = ? order by ModifiedDateTime ";

        Cursor l_oCursor = null;

        try {
            l_oCursor = openDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(l_sQuery, new String[]{parentId});
            if (l_oCursor.moveToFirst()) {
                do {
                    l_oMessage = new Message();
                    l_oMessage.setMessageId(l_oCursor.getString(l_oCursor.getColumnIndex("MessageID")));
                    l_oMessage.setParentMessageId(l_oCursor.getString(l_oCursor.getColumnIndex("ParentMessageId")));
                    l_oMessage.setTitle(l_oCursor.getString(l_oCursor.getColumnIndex("Title")));
                    // RollName is the column saveEntry and saveMessages write the role name into.
                    l_oMessage.setRoleName(l_oCursor.getString(l_oCursor.getColumnIndex("RollName")));
                    l_oMessage.setSubTitle(l_oCursor.getString(l_oCursor.getColumnIndex("SubTitle")));
                    l_oMessage.setContent(l_oCursor.getString(l_oCursor.getColumnIndex("Content")));
                    l_oMessage.setDate(l_oCursor.getString(l_oCursor.getColumnIndex("DateTime")));
                    l_oMessage.setModifiedDate(l_oCursor.getString(l_oCursor.getColumnIndex("ModifiedDateTime")));
                    l_oMessage.setAttachmentUrl(l_oCursor.getString(l_oCursor.getColumnIndex("AttachmentUrl")));
                    // Loads the attachments with one more query per message while this cursor is
                    // still open.
                    l_oMessage.setAttachmentList(getAttachmentsForMessage(l_oMessage.getMessageId()));
                    l_oMessage.setUserID(l_oCursor.getString(l_oCursor.getColumnIndex("UserID")));
                    l_oMessage.setMessageUserId(l_oCursor.getString(l_oCursor.getColumnIndex("MessageUserId")));
                    l_oMessage.setReply(intToBoolean(l_oCursor.getInt(l_oCursor.getColumnIndex("IsReply"))));
                    l_oMessage.setDeleted(intToBoolean(l_oCursor.getInt(l_oCursor.getColumnIndex("IsDeleted"))));
                    l_oMessage.setSync(intToBoolean(l_oCursor.getInt(l_oCursor.getColumnIndex("IsSync"))));
                    l_oMessage.setRead(intToBoolean(l_oCursor.getInt(l_oCursor.getColumnIndex("IsRead"))));
                    l_oMessageList.add(l_oMessage);
                } while (l_oCursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (l_oCursor != null && (!l_oCursor.isClosed())) {
                l_oCursor.close();
            }
            closeDatabase();
        }
        return l_oMessageList;
    }


    @Override
    public CopyOnWriteArrayList<Message> getMessagesByDate(String userId, int i, int year) {
        CopyOnWriteArrayList<Message> l_oMessageList = new CopyOnWriteArrayList<Message>();
        Message l_oMessage = null;

        String l_sQuery = "";

        // A value of i below 10 gets a leading zero, so two digits always follow the dash: i = 3
        // gives the year then -03%, and i = 11 gives the year then -11%. LIKE then matches
        // ModifiedDateTime values that begin with that prefix.
        if (i < 10) {
            // Only messages without a parent (ParentMessageId '0' or null) are listed, newest
            // first; year and i are written into the SQL text while userId is bound.
            l_sQuery = "select * from Message where UserID = ? and ModifiedDateTime Like '" + String.valueOf(year) + "-0" + String.valueOf(i) + "%' and (ParentMessageId = '0' or ParentMessageId is null) order by ModifiedDateTime DESC";
        } else {
            l_sQuery = "select * from Message where UserID = ? and ModifiedDateTime Like '" + String.valueOf(year) + "-" + String.valueOf(i) + "%' and (ParentMessageId = '0' or ParentMessageId is null) order by ModifiedDateTime DESC";
        }

        Cursor l_oCursor = null;

        try {
            l_oCursor = openDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(l_sQuery, new String[]{userId});
            if (l_oCursor.moveToFirst()) {
                do {
                    l_oMessage = new Message();
                    l_oMessage.setMessageId(l_oCursor.getString(l_oCursor.getColumnIndex("MessageID")));
                    l_oMessage.setParentMessageId(l_oCursor.getString(l_oCursor.getColumnIndex("ParentMessageId")));
                    l_oMessage.setTitle(l_oCursor.getString(l_oCursor.getColumnIndex("Title")));
                    l_oMessage.setRoleName(l_oCursor.getString(l_oCursor.getColumnIndex("RollName")));
                    l_oMessage.setSubTitle(l_oCursor.getString(l_oCursor.getColumnIndex("SubTitle")));
                    l_oMessage.setContent(l_oCursor.getString(l_oCursor.getColumnIndex("Content")));
                    l_oMessage.setDate(l_oCursor.getString(l_oCursor.getColumnIndex("DateTime")));
                    l_oMessage.setModifiedDate(l_oCursor.getString(l_oCursor.getColumnIndex("ModifiedDateTime")));
                    l_oMessage.setAttachmentUrl(l_oCursor.getString(l_oCursor.getColumnIndex("AttachmentUrl")));
                    l_oMessage.setAttachmentList(getAttachmentsForMessage(l_oMessage.getMessageId()));
                    l_oMessage.setUserID(l_oCursor.getString(l_oCursor.getColumnIndex("UserID")));
                    l_oMessage.setMessageUserId(l_oCursor.getString(l_oCursor.getColumnIndex("MessageUserId")));
                    l_oMessage.setReply(intToBoolean(l_oCursor.getInt(l_oCursor.getColumnIndex("IsReply"))));
                    l_oMessage.setDeleted(intToBoolean(l_oCursor.getInt(l_oCursor.getColumnIndex("IsDeleted"))));
                    l_oMessage.setSync(intToBoolean(l_oCursor.getInt(l_oCursor.getColumnIndex("IsSync"))));
                    l_oMessage.setRead(intToBoolean(l_oCursor.getInt(l_oCursor.getColumnIndex("IsRead"))));
                    l_oMessageList.add(l_oMessage);
                } while (l_oCursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (l_oCursor != null && (!l_oCursor.isClosed())) {
                l_oCursor.close();
            }
            closeDatabase();
        }
        return l_oMessageList;
    }

    @Override
    public void markMessageRead(String messageId, boolean isRead) {
        try {
            SQLiteDatabase l_db = openDatabase(DATABASE_OPEN_MODE_WRITABLE);
            ContentValues l_oMessageValues = new ContentValues();
            l_oMessageValues.put("IsRead", booleanToInt(isRead));
            // The update runs only when the message exists, so marking an unknown id does nothing;
            // the flag is stored as 1 or 0.
            if (recordExists("Message", "MessageID", "MessageID = ?", new String[]{messageId})) {
                l_db.updateWithOnConflict("Message", l_oMessageValues, "MessageID = ?", new String[]{messageId}, SQLiteDatabase.CONFLICT_IGNORE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    @Override
    public void saveEntry(Message a_oMessage) {
        try {
            // Upsert keyed by MessageID together with UserID: a new pair is inserted, while an
            // existing one is updated with these columns only, so columns not listed here, such as
            // IsRead, keep their stored values.
            SQLiteDatabase l_db = openDatabase(DATABASE_OPEN_MODE_WRITABLE);
            //save message data
            ContentValues l_oMessageValues = new ContentValues();
            l_oMessageValues.put("MessageID", a_oMessage.getMessageId());
            l_oMessageValues.put("ParentMessageId", a_oMessage.getParentMessageId());
            l_oMessageValues.put("Title", a_oMessage.getTitle());
            l_oMessageValues.put("RollName", a_oMessage.getRoleName());
            l_oMessageValues.put("SubTitle", a_oMessage.getSubTitle());
            l_oMessageValues.put("Content", a_oMessage.getContent());
            l_oMessageValues.put("AttachmentUrl", a_oMessage.getAttachmentUrl());
            l_oMessageValues.put("DateTime", a_oMessage.getDate());
            // ModifiedDateTime takes the same value as DateTime, so the entry sorts by its own
            // date in getMessagesByParent and getMessagesByDate.
            l_oMessageValues.put("ModifiedDateTime", a_oMessage.getDate());
            l_oMessageValues.put("UserID", a_oMessage.getUserID());
            l_oMessageValues.put("MessageUserId", a_oMessage.getMessageUserId());
            l_oMessageValues.put("IsReply", booleanToInt(a_oMessage.isReply()));
            l_oMessageValues.put("IsDeleted", booleanToInt(a_oMessage.isDeleted()));
            l_oMessageValues.put("IsSync", booleanToInt(a_oMessage.isSync()));
            l_oMessageValues.put("SendStatus", a_oMessage.getSendStatus());
            l_oMessageValues.put("AttachmentCount", a_oMessage.getAttachmentCount());
            String[] l_aMessageArgs = new String[]{a_oMessage.getMessageId(), a_oMessage.getUserID()};
            // The same message id stored under two different user ids forms two separate rows.
            if (!recordExists("Message", "MessageID", "MessageID = ?  AND UserID = ?", l_aMessageArgs)) {
                l_db.insertWithOnConflict("Message", null, l_oMessageValues, SQLiteDatabase.CONFLICT_IGNORE);
            } else {
                l_db.updateWithOnConflict("Message", l_oMessageValues, "MessageID = ?  AND UserID = ?", l_aMessageArgs, SQLiteDatabase.CONFLICT_IGNORE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    @Override
    public void saveMessages(CopyOnWriteArrayList<Message> a_oMessageList) {
        SQLiteDatabase l_db;
        try {
            l_db = openDatabase(DATABASE_OPEN_MODE_WRITABLE);
            // All messages and attachments go through one handle opened before the loop, and each
            // nested recordExists reuses it; an exception ends the loop, leaving the messages
            // before it written.
            for (int j = 0; j < a_oMessageList.size(); j++) {
                //save message data
                ContentValues l_oMessageValues = new ContentValues();
                l_oMessageValues.put("MessageID", a_oMessageList.get(j).getMessageId());
                l_oMessageValues.put("ParentMessageId", a_oMessageList.get(j).getParentMessageId());
                l_oMessageValues.put("Title", a_oMessageList.get(j).getTitle());
                l_oMessageValues.put("RollName", a_oMessageList.get(j).getRoleName());
                l_oMessageValues.put("SubTitle", a_oMessageList.get(j).getSubTitle());
                l_oMessageValues.put("Content", a_oMessageList.get(j).getContent());
                l_oMessageValues.put("AttachmentUrl", a_oMessageList.get(j).getAttachmentUrl());
                l_oMessageValues.put("DateTime", a_oMessageList.get(j).getDate());
                l_oMessageValues.put("ModifiedDateTime", a_oMessageList.get(j).getModifiedDate());
                l_oMessageValues.put("UserID", a_oMessageList.get(j).getUserID());
                l_oMessageValues.put("MessageUserId", a_oMessageList.get(j).getMessageUserId());
                l_oMessageValues.put("IsReply", booleanToInt(a_oMessageList.get(j).isReply()));
                l_oMessageValues.put("IsDeleted", booleanToInt(a_oMessageList.get(j).isDeleted()));
                l_oMessageValues.put("IsSync", booleanToInt(a_oMessageList.get(j).isSync()));
                l_oMessageValues.put("IsRead", 0);

                String[] l_aMessageArgs = new String[]{a_oMessageList.get(j).getMessageId(), a_oMessageList.get(j).getUserID()};
                if (!recordExists("Message", "MessageID", "MessageID = ?  AND UserID = ?", l_aMessageArgs)) {
                    l_db.insertWithOnConflict("Message", null, l_oMessageValues, SQLiteDatabase.CONFLICT_IGNORE);
                } else {
                    l_db.updateWithOnConflict("Message", l_oMessageValues, "MessageID = ?  AND UserID = ?", l_aMessageArgs, SQLiteDatabase.CONFLICT_IGNORE);
                }


                // Attachments are keyed by MessageID and ServerUrl; an update rewrites only these
                // three columns, so LocalPath and DownloadState written by saveAttachment are
                // kept.
                ArrayList<Attachment> l_oAttachmentList = a_oMessageList.get(j).getAttachmentList();
                if (l_oAttachmentList != null && l_oAttachmentList.size() > 0) {

                    ContentValues l_oAttachmentValues;
                    for (int i = 0; i < l_oAttachmentList.size(); i++) {
                        l_oAttachmentValues = new ContentValues();
                        l_oAttachmentValues.put("MessageID", l_oAttachmentList.get(i).getMessageId());
                        l_oAttachmentValues.put("ServerUrl", l_oAttachmentList.get(i).getServerUrl());
                        l_oAttachmentValues.put("Size", l_oAttachmentList.get(i).getSize());
                        String[] l_aAttachmentArgs = new String[]{l_oAttachmentList.get(i).getMessageId(), l_oAttachmentList.get(i).getServerUrl()};
                        // The key uses each attachment's own MessageID, not the id of the message
                        // being saved.
                        if (!recordExists("MessageAttachment", "MessageID", "MessageID = ?  AND ServerUrl = ?", l_aAttachmentArgs)) {
                            l_db.insertWithOnConflict("MessageAttachment", null, l_oAttachmentValues, SQLiteDatabase.CONFLICT_IGNORE);
                        } else {
                            l_db.updateWithOnConflict("MessageAttachment", l_oAttachmentValues, "MessageID = ?  AND ServerUrl = ?", l_aAttachmentArgs, SQLiteDatabase.CONFLICT_IGNORE);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    @Override
    public void saveAttachment(Attachment a_oAttachment) {
        SQLiteDatabase l_db = null;
        try {
            l_db = openDatabase(DATABASE_OPEN_MODE_WRITABLE);

            ContentValues l_oAttachmentValues = new ContentValues();
            l_oAttachmentValues.put("LocalPath", a_oAttachment.getLocalPath());
            l_oAttachmentValues.put("Size", a_oAttachment.getSize());
            // Each save marks the attachment as downloaded.
            l_oAttachmentValues.put("DownloadState", 1);
            String[] l_aAttachmentArgs = new String[]{String.valueOf(a_oAttachment.getAttachmentId())};
            // Keyed by AttachmentID alone; AttachmentID and MessageID are written only on insert,
            // so an update leaves the stored MessageID unchanged.
            if (!recordExists("MessageAttachment", "AttachmentID", "AttachmentID = ?", l_aAttachmentArgs)) {
                l_oAttachmentValues.put("AttachmentID", a_oAttachment.getAttachmentId());
                l_oAttachmentValues.put("MessageID", a_oAttachment.getMessageId());
                l_db.insertWithOnConflict("MessageAttachment", null, l_oAttachmentValues, SQLiteDatabase.CONFLICT_IGNORE);
            } else {
                l_db.updateWithOnConflict("MessageAttachment", l_oAttachmentValues, "AttachmentID = ?", l_aAttachmentArgs, SQLiteDatabase.CONFLICT_IGNORE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    @Override
    public void saveUserBatches(ArrayList<BatchInfo> userBatches, String userCode) {
        SQLiteDatabase l_db = openDatabase(DATABASE_OPEN_MODE_WRITABLE);
        // All batch rows of userCode are removed first, so the match check below only finds rows
        // inserted earlier in this same list: a duplicate entry updates that row, and a DELETE
        // entry removes one that an earlier entry added.
        deleteBatchDetails(userCode);
        try {
            ContentValues l_oValues;
            for (BatchInfo oBatch : userBatches) {
                l_oValues = new ContentValues();
                l_oValues.put("BatchCode", oBatch.getUserBatchCode());
                l_oValues.put("BatchName", oBatch.getUserBatchName());
                l_oValues.put("CenterCode", oBatch.getCenterCode());
                l_oValues.put("CenterName", oBatch.getCenterName());
                l_oValues.put("ClassProductCode", oBatch.getClassRoomProductCode());
                l_oValues.put("ProductCode", oBatch.getProductCode());
                l_oValues.put("UserCode", oBatch.getUserCode());
                String l_sBatchWhere = "BatchCode = ? AND UserCode = ? AND ProductCode = ?";
                String[] l_aBatchArgs = new String[]{oBatch.getUserBatchCode(), oBatch.getUserCode(), oBatch.getProductCode()};
                // A DELETE entry removes the row with the same batch, user and product code, and
                // writes nothing.
                if (oBatch.getMode() == ChangeAction.DELETE) {
                    l_db.delete("UserBatchDetails", l_sBatchWhere, l_aBatchArgs);
                } else if (!recordExists("UserBatchDetails", "UserCode", l_sBatchWhere, l_aBatchArgs)) {
                    // The existence check and this insert use the same three-column key, so one
                    // entry never produces two rows.
                    l_db.insertWithOnConflict("UserBatchDetails", null, l_oValues, SQLiteDatabase.CONFLICT_IGNORE);
                } else {
                    l_db.updateWithOnConflict("UserBatchDetails", l_oValues, l_sBatchWhere, l_aBatchArgs, SQLiteDatabase.CONFLICT_IGNORE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    @Override
    public ArrayList<BatchInfo> getBatchesForProduct(String userCode, String productCode) {
        // Returns an empty list, not null, when nothing matches or the query fails.
        ArrayList<BatchInfo> l_oUserBatchDetails = new ArrayList<BatchInfo>();

        Cursor l_oCursor = null;
        String l_sQuery = "SELECT * FROM UserBatchDetails WHERE UserCode = ? AND ProductCode = ? ;";
        try {
            l_oCursor = openDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(l_sQuery, new String[]{userCode, productCode});
            if (l_oCursor != null) {
                if (l_oCursor.getCount() > 0) {
                    if (l_oCursor.moveToFirst()) {
                        do {
                            BatchInfo l_oBatchInfo = new BatchInfo();
                            // Only the batch code and name and the center code and name are read
                            // back; the other stored columns are not mapped.
                            l_oBatchInfo.setUserBatchCode(l_oCursor.getString(l_oCursor.getColumnIndex("BatchCode")));
                            l_oBatchInfo.setUserBatchName(l_oCursor.getString(l_oCursor.getColumnIndex("BatchName")));
                            l_oBatchInfo.setCenterCode(l_oCursor.getString(l_oCursor.getColumnIndex("CenterCode")));
                            l_oBatchInfo.setCenterName(l_oCursor.getString(l_oCursor.getColumnIndex("CenterName")));

                            l_oUserBatchDetails.add(l_oBatchInfo);
                        } while (l_oCursor.moveToNext());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (l_oCursor != null && (!l_oCursor.isClosed())) {
                l_oCursor.close();
            }
            closeDatabase();
        }
        return l_oUserBatchDetails;
    }
}
