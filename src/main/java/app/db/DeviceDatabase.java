/*
 * Opens one SQLite file at a path the caller gives, then reads and updates a DeviceDetails table
 * of text columns and reads a FileDetails table by path. getInstance builds a new helper, and its
 * constructor opens the file read-write through openDatabase. The connection is kept in the
 * database field, and createTables runs so that DeviceDetails exists; every query method then uses
 * that shared connection. Most query methods check tableExists first and turn failures into an
 * empty, null or false result, logging most of them.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.util.StringTriple;
import app.util.TextRecord;
import app.util.AppLogger;

public final class DeviceDatabase extends SQLiteOpenHelper {

	/**
	 * Column names of DeviceDetails, declared in the same order as createTableSql;
	 * queryDeviceDetails copies these columns into TextRecord text1 to text15 in that order.
	 */
	private static final String KEY_DID = "DId";
	private static final String KEY_MAC_ID = "MacId";
	private static final String KEY_DSM_ID = "DSMId";
	private static final String KEY_D_SERIAL_NO = "DSerialNo";
	private static final String KEY_UPC = "UPC";
	private static final String KEY_PRDC = "PRDC";
	// Device Expiry Date
	private static final String KEY_EXP_DT = "ExpDt";
	
	/**
	 * Columns of FileDetails, which getFileDetails reads; createTableSql does not create that
	 * table, so it is read only if the opened file already has it.
	 */
	private static final String KEY_FPATH = "FPath";
	private static final String KEY_FEXPDATE = "FExpDate";
	private static final String KEY_FHASH = "FHash";
	
	private static final String KEY_P0 = "P0";

	private static final String KEY_LAT = "LAT";
	private static final String KEY_IMEI = "IMEI";
	private static final String KEY_WF_MAC_ADDR = "WFMacAddr";
	private static final String KEY_R1 = "R1";
	private static final String KEY_R2 = "R2";
	private static final String KEY_R3 = "R3";
	private static final String KEY_R4 = "R4";
	private static final String KEY_R5 = "R5";

	/*
	 * SQL Queries
	 */

	// All Device Details
	String createTableSql = "CREATE TABLE IF NOT EXISTS DeviceDetails("
			+ KEY_DID
			+ " TEXT,"
			+ KEY_MAC_ID
			+ " TEXT,"
			+ KEY_IMEI
			+ " TEXT,"
			+ KEY_WF_MAC_ADDR
			+ " TEXT,"
			+ KEY_DSM_ID
			+ " TEXT,"
			+ KEY_D_SERIAL_NO
			+ " TEXT,"
			+ KEY_UPC
			+ " TEXT,"
			+ KEY_PRDC
			+ " TEXT,"
			+ KEY_EXP_DT
			+ " TEXT,"
			+ KEY_LAT
			+ " TEXT,"
			+ KEY_R1
			+ " TEXT,"
			+ KEY_R2 + " TEXT," + KEY_R3 + " TEXT," + KEY_R4 + " TEXT," + KEY_R5
			+ " TEXT" + ")";

	/**
	 * Each getInstance call overwrites this, so it holds the most recently built instance.
	 */
	private static DeviceDatabase sqLiteDB;

	/**
	 * Passed as the helper's database name; the file actually opened is dbFilePath.
	 */
	public static String databaseName = "";

	/**
	 * Static, so building a second instance changes the path used by any later openDatabase call
	 * from either instance.
	 */
	private static String dbFilePath = "";
	
	/**
	 * Connection shared by every query; it stays null if openDatabase could not open the file.
	 */
	SQLiteDatabase database;
	Context context;

	/**
	 * dbFilePath is set before createDatabase so that openDatabase opens the given path; context
	 * is assigned only after the open attempt.
	 */
	private DeviceDatabase(Context context, String configPath) {
		super(context, databaseName, null, 1);
		dbFilePath = configPath;
		try {
			if (false) {
				throw new IOException();
			}
			createDatabase();
		} catch (IOException exec) {
			throw new Error("Unable to create database");
		}
		this.context = context;
	}

	/**
	 * Returns true when the file opened. An open failure is logged, leaves database unchanged and
	 * returns false. Tables are created only after a successful open.
	 */
	private boolean openDatabase() {
		boolean res = false;
		SQLiteDatabase db = null;
		try {
			// create connection with database
			db = SQLiteDatabase.openDatabase(dbFilePath, null,
					SQLiteDatabase.OPEN_READWRITE);
		} catch (Exception e) {
			AppLogger.logError("Error", e);
		}
		if (db != null) {
			database = db;

			// Create the tables
			createTables();
		}
		res = (db != null) ? true : false;
		return res;
	}

	/**
	 * Builds a fresh instance and reopens the file at externalDBLocation on every call, rather
	 * than returning sqLiteDB.
	 */
	public static DeviceDatabase getInstance(Context ctx,
			String externalDBLocation) {
		sqLiteDB = new DeviceDatabase(ctx, externalDBLocation);
		return sqLiteDB;
	}

	private boolean isNullOrEmpty(String value) {
		return (value == null || value.isEmpty()) ? true : false;
	}
	
	
	/**
	 * Matches MacId, UPC and PRDC, and adds DSerialNo only when serial_no is non-empty; for
	 * example, a null serial_no gives a three-argument query. Any matching row makes the result
	 * true, and any exception is swallowed and yields false.
	 */
	public boolean isDeviceRegistered(String macID, String udisc_code, String product_code, String serial_no) {
		boolean res = false;
		String selectQuery = "";
		String[] selectionArgs;
		try {
			if (serial_no != null && !serial_no.isEmpty()) {
				selectQuery = "Select * from DeviceDetails where "+KEY_MAC_ID+" = ?"
						+ " AND "+KEY_UPC+" = ?"
						+ " AND "+KEY_PRDC+" = ?"
						+ " AND "+KEY_D_SERIAL_NO+"=?";
				selectionArgs = new String[] { macID, udisc_code, product_code, serial_no };
			} else {
				selectQuery = "Select * from DeviceDetails where "+KEY_MAC_ID+" = ?"
						+ " AND "+KEY_UPC+" = ?"
						+ " AND "+KEY_PRDC+" = ?";
				selectionArgs = new String[] { macID, udisc_code, product_code };
			}

			Cursor cursor = database.rawQuery(selectQuery, selectionArgs);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					res = true;
				} while (cursor.moveToNext());
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} catch (Exception e) {
		}
		return res;
	}

	/**
	 * A null or empty tableName defaults to DeviceDetails. res starts true and becomes false only
	 * if the count cursor has no first row or, on the manufacturer branch, the query throws
	 * SQLException; the counted value is read and discarded.
	 */
	public boolean tableExists(String tableName) {
		boolean res = true;

		if (tableName == null || tableName.isEmpty()) {
			tableName = "DeviceDetails";
		}

		// Samsung devices query the device table directly
		if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
			// This branch counts DeviceDetails whatever tableName was passed.
			try {
				Cursor cursor = database
						.rawQuery(
								"SELECT COUNT(*) FROM DeviceDetails", null);
				if (cursor.moveToFirst()) {
					cursor.getInt(0);
					cursor.close();
				} else {
					res = false;
					cursor.close();
				}

			} catch (SQLException e) {
				// ignore exception
				res = false;
			}
			return res;
		}

		// Other devices look the name up in sqlite_master, binding type and name as query
		// arguments.
		Cursor cursor = database
				.rawQuery(
						"SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?",
						new String[] { "table", tableName });
		if (cursor.moveToFirst()) {
			cursor.getInt(0);
			cursor.close();
		} else {
			res = false;
			cursor.close();
		}
		return res;
	}

	/**
	 * Picks one of four queries by which of did and serialNo are non-empty; for example, did "D1"
	 * with serialNo "" filters on DId only, and both empty returns every row. Each row becomes a
	 * TextRecord with all fifteen columns in table order. Exceptions are logged, and the rows
	 * added so far are returned.
	 */
	public List<TextRecord> queryDeviceDetails(String did, String serialNo) {

		List<TextRecord> queryResult = new ArrayList<>();
		try {

			// Check if database created already!
			if (!tableExists("")) {
				return queryResult;
			}
			String selectQuery = "";
			String[] selectionArgs = null;
			if (isNullOrEmpty(did) && isNullOrEmpty(serialNo)) {
				selectQuery = "select * from DeviceDetails";

			} else if (!isNullOrEmpty(did) && isNullOrEmpty(serialNo)) {

				selectQuery = "Select * from DeviceDetails where " + KEY_DID
						+ "=?";
				selectionArgs = new String[] { did };

			} else if (isNullOrEmpty(did) && !isNullOrEmpty(serialNo)) {

				selectQuery = "Select * from DeviceDetails where "
						+ KEY_D_SERIAL_NO + "=?";
				selectionArgs = new String[] { serialNo };
			} else {

				selectQuery = "Select * from DeviceDetails where " + KEY_DID
						+ "=?" + " AND " + KEY_D_SERIAL_NO + "=?";
				selectionArgs = new String[] { did, serialNo };
			}



			Cursor cursor = database.rawQuery(selectQuery, selectionArgs);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					TextRecord record = new TextRecord();
					record.setText1(cursor.getString(cursor
							.getColumnIndexOrThrow(KEY_DID)));
					record.setText2(cursor.getString(cursor
							.getColumnIndexOrThrow(KEY_MAC_ID)));
					record.setText3(cursor.getString(cursor
							.getColumnIndexOrThrow(KEY_IMEI)));
					record.setText4(cursor.getString(cursor
							.getColumnIndexOrThrow(KEY_WF_MAC_ADDR)));
					record.setText5(cursor.getString(cursor
							.getColumnIndexOrThrow(KEY_DSM_ID)));
					record.setText6(cursor.getString(cursor
							.getColumnIndexOrThrow(KEY_D_SERIAL_NO)));
					record.setText7(cursor.getString(cursor
							.getColumnIndexOrThrow(KEY_UPC)));
					record.setText8(cursor.getString(cursor
							.getColumnIndexOrThrow(KEY_PRDC)));
					record.setText9(cursor.getString(cursor
							.getColumnIndexOrThrow(KEY_EXP_DT)));
					record.setText10(cursor.getString(cursor
							.getColumnIndexOrThrow(KEY_LAT)));
					record.setText11(cursor.getString(cursor
							.getColumnIndexOrThrow(KEY_R1)));
					record.setText12(cursor.getString(cursor
							.getColumnIndexOrThrow(KEY_R2)));
					record.setText13(cursor.getString(cursor
							.getColumnIndexOrThrow(KEY_R3)));
					record.setText14(cursor.getString(cursor
							.getColumnIndexOrThrow(KEY_R4)));
					record.setText15(cursor.getString(cursor
							.getColumnIndexOrThrow(KEY_R5)));

					queryResult.add(record);
				} while (cursor.moveToNext());
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} catch (Exception e) {
			AppLogger.logMessage("Exception", e.getMessage());
		}
		return queryResult;
	}

	/**
	 * Copies only MacId into text2 and R1 into text11, and only from the first row. Returns null
	 * when the table check fails, the table has no rows, or an exception is logged.
	 */
	public TextRecord getDeviceDetail() {

		TextRecord dRecord = null;
		try {

			String selectQuery = "";

			selectQuery = "select * from DeviceDetails";

			// Check if database created already!
			if (!tableExists("")) {
				return null;
			}

			Cursor cursor = database.rawQuery(selectQuery, null);
			// Only the first row is read
			if (cursor != null && cursor.moveToFirst()) {
				dRecord = new TextRecord();
				dRecord.setText2(cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_MAC_ID)));
				dRecord.setText11(cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_R1)));
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} catch (Exception e) {
			AppLogger.logMessage("Exception", e.getMessage());
		}

		return dRecord;
	}
	
	/**
	 * Looks up FExpDate, FHash and P0 for one path into first, second and third; with several
	 * matching rows, the last row's values remain. A missing table, no match or an exception
	 * returns the triple as newly constructed.
	 */
	public StringTriple getFileDetails(String fPath){
		StringTriple fRecord = new StringTriple();
		try {

			// Check if database created already!
			if (!tableExists("FileDetails")) {
				return fRecord;
			}
			String selectQuery = "";
			selectQuery = "select "+KEY_FEXPDATE+","+KEY_FHASH+","+KEY_P0+" from FileDetails where "+KEY_FPATH+"=?"; 



			Cursor cursor = database.rawQuery(selectQuery, new String[] { fPath });
			if (cursor != null && cursor.moveToFirst()) {
				do {
					  fRecord.setFirst(cursor.getString(cursor.getColumnIndexOrThrow(KEY_FEXPDATE)));
					  fRecord.setSecond(cursor.getString(cursor.getColumnIndexOrThrow(KEY_FHASH)));
					  fRecord.setThird(cursor.getString(cursor.getColumnIndexOrThrow(KEY_P0)));

				} while (cursor.moveToNext());
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} catch (Exception e) {
			AppLogger.logMessage("Exception", e.getMessage());
		}
		return fRecord;
	}

	/**
	 * True when DeviceDetails has at least one row. Unlike the other queries, it has no table
	 * check or exception handling, so query errors reach the caller.
	 */
	public boolean hasAnyDeviceDetails() {
		String selectQuery = "select * from DeviceDetails";

		Cursor cursor = database.rawQuery(selectQuery, null);
		boolean res = false;
		if (cursor != null && cursor.moveToFirst()) {
			res = true;
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return res;
	}

	/**
	 * Sets LAT to drLatUpdateFlag on rows matching DId, DSMId and DSerialNo. The select comes
	 * first, so false means no matching row; the update uses the same three-column filter, and its
	 * row count is only logged. Also returns false when the table check fails or a database error
	 * is logged.
	 */
	public boolean updateLat(String did, String mdsmId, String drSerialNo,
			String drLatUpdateFlag) {
		String selectQuery = null;

		if (!tableExists("")) {
			return false;
		}

		selectQuery = "Select * from DeviceDetails where " + KEY_DID + "=? "
				+ "AND " + KEY_DSM_ID + "=?"
				+ " AND " + KEY_D_SERIAL_NO + "=?";

		boolean res = false;
		try {

			Cursor cursor = database.rawQuery(selectQuery,
					new String[] { did, mdsmId, drSerialNo });
			if (cursor != null && cursor.moveToFirst()) {

				ContentValues values = new ContentValues();
				values.put(KEY_LAT, drLatUpdateFlag);

				int row = database.update("DeviceDetails", values, KEY_DID
						+ "=? AND " + KEY_DSM_ID + "=? AND " + KEY_D_SERIAL_NO
						+ "=?", new String[] { did, mdsmId, drSerialNo });
				AppLogger.logMessage("UpdateLAT", "LAT row " + row + " updated");

				res = true;
			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

		} catch (Exception e) {
			AppLogger
					.logError("DB error", e);
		}
		return res;
	}


	/**
	 * Only opens the file; the boolean from openDatabase is dropped, so callers cannot tell
	 * whether the open succeeded.
	 */
	public void createDatabase() {
		openDatabase();
	}

	/**
	 * IF NOT EXISTS lets this run on every open without changing an existing table; false means
	 * execSQL threw.
	 */
	public boolean createTables() {
		boolean result = false;
		try {
			database.execSQL(createTableSql);
			result = true;
		} catch (Exception ccError) {
			result = false;
		}
		return result;
	}

	/**
	 * Left empty because the schema comes from createTables on the directly opened file, not from
	 * the helper.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
