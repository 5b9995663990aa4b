/*
 * Stores the signed-in account in a local SQLite table, one row per account with its id, email and
 * uid. addUser appends a row. getUserDetails reads the first row back as a map, getRowCount tells
 * whether any account is stored, and resetTables empties the table. Each call opens and closes its
 * own database handle.
 */
package com.lanreren.personaldiary.internetaccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

/**
 * The signed-in account: one row with its email and the uid the web service gave it.
 */
public class DatabaseHandlerUserData extends SQLiteOpenHelper {

	/**
	 * Raising this number makes onUpgrade drop the login table, which erases any stored account.
	 */
	private static final int DATABASE_VERSION = 1;

	private static final String DATABASE_NAME = "personaldiaryuser";

	private static final String TABLE_LOGIN = "login";

	private static final String KEY_ID = "id";

	private static final String KEY_EMAIL = "email";

	private static final String KEY_UID = "uid";

	public DatabaseHandlerUserData(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String CREATE_LOGIN_TABLE = "CREATE TABLE " + TABLE_LOGIN + "(" + KEY_ID
				+ " INTEGER PRIMARY KEY," + KEY_EMAIL + " TEXT,"
				+ KEY_UID + " TEXT" + ")";
		db.execSQL(CREATE_LOGIN_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOGIN);
		onCreate(db);
	}

	/**
	 * Earlier rows are not cleared, so calling this twice stores two accounts, and getUserDetails
	 * goes on returning the first one the query gives.
	 */
	public void addUser(String email, String uid) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_EMAIL, email); // email
		values.put(KEY_UID, uid); // uid
		// Inserting Row
		db.insert(TABLE_LOGIN, null, values);
		db.close();
	}

	public HashMap getUserDetails() {
		HashMap user = new HashMap();
		String selectQuery = "SELECT  * FROM " + TABLE_LOGIN;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		// Move to first row
		if (cursor.moveToFirst()) {
			// Columns 1 and 2 are email and uid, in the column order that onCreate declares. An
			// empty table leaves the map empty.
			user.put("email", cursor.getString(1));
			user.put("uid", cursor.getString(2));
		}
		cursor.close();
		db.close();
		return user;
	}

	public int getRowCount() {
		String countQuery = "SELECT  * FROM " + TABLE_LOGIN;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int rowCount = cursor.getCount();
		db.close();
		cursor.close();
		return rowCount;
	}

	// Delete all tables
	public void resetTables() {
		// Removes the rows but keeps the table, so addUser can store the next account straight
		// away.
		SQLiteDatabase db = this.getWritableDatabase();
		// Delete All Rows
		db.delete(TABLE_LOGIN, null, null);
		db.close();
	}

}
