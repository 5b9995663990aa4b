/*
 * Stores diary entries in a local SQLite table where each row has a date text, content and a flag;
 * rows flagged 'offline' can be listed and counted on their own. Write methods open a writable
 * database, make one change and close it. Count and lookup methods close both the cursor and the
 * database before they return. getDiary and getOfflineDiary instead return an open Cursor that the
 * caller owns and must close. Lookups, updates and deletes all select rows by date, so every row
 * that shares a date is affected together.
 */
package com.lanreren.personaldiary.internetaccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.HashMap;

public class DatabaseHandlerDiaryData extends SQLiteOpenHelper {

	// All Static variables

	private static final int DATABASE_VERSION = 1;

	private static final String DATABASE_NAME = "personaldiarydata";

	private static final String TABLE_DIARY = "diary";

	private static final String KEY_ID = "id";

	private static final String KEY_DATE = "date";

	private static final String KEY_CONTENT = "content";

	private static final String KEY_FLAG = "flag";


	public DatabaseHandlerDiaryData(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// id is INTEGER PRIMARY KEY, so SQLite assigns it on insert. The column order id, date,
		// content, flag is what the index reads 1 and 2 in getExistDiary rely on.
		String CREATE_DIARY_TABLE = "CREATE TABLE " + TABLE_DIARY + "(" + KEY_ID
				+ " INTEGER PRIMARY KEY," + KEY_DATE +" DATE,"
				+ KEY_CONTENT + " TEXT," + KEY_FLAG + " TEXT"
				+")";
		db.execSQL(CREATE_DIARY_TABLE);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Raising DATABASE_VERSION makes this drop the table and rebuild it empty, discarding
		// every stored entry.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_DIARY);
		onCreate(db);

	}

	/**
	 * Nothing in the schema makes date unique, so adding the same date twice stores two rows,
	 * which the date-based update and delete then handle as one.
	 */
	public void adddiary(String date,String content,String flag) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_DATE, date); // date 
		values.put(KEY_CONTENT, content); // content
		values.put(KEY_FLAG, flag); // flag
		// Inserting Row
		db.insert(TABLE_DIARY, null, values);
		db.close();// Closing database connection
	}








	public Cursor getDiary() {
		// Rows come back sorted by the stored date values, newest first.
		String selectQuery = "SELECT  * FROM " + TABLE_DIARY + " ORDER BY "+ KEY_DATE +" DESC";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);		
		return cursor;
	}


	//getting only offline Diary data
	public Cursor getOfflineDiary() {
		String selectQuery = "SELECT  * FROM " + TABLE_DIARY + " WHERE " + KEY_FLAG +" LIKE 'offline'";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);		
		return cursor;
	}


	//check diary exist

	public boolean isExistDiary(String date) {
		// LIKE with no wildcard in the argument matches the date text, ignoring ASCII case. Only
		// the number of matching rows is used, and the method returns whether it is above zero.
		String countQuery = "SELECT  * FROM " + TABLE_DIARY + " WHERE " + KEY_DATE +" LIKE ?";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, new String[] { String.valueOf(date) });
		int count = cursor.getCount();
		boolean getflag;
		Log.e("Exisit",count+" "+date);

		if(count > 0){
			db.close();
			cursor.close();
			getflag = true;

		}else {
			db.close();
			cursor.close();
			getflag =false;				
		}

		return getflag;
	}




	public HashMap getExistDiary(String date) {
		HashMap diary = new HashMap();
		String selectQuery = "SELECT  * FROM " + TABLE_DIARY + " WHERE " + KEY_DATE +" LIKE ?";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(date) });

		// Only the first matching row is read. With no match the map comes back empty rather than
		// null, so callers should test for the "date" key.
		cursor.moveToFirst();
		// Move to first row
		if(cursor.getCount() > 0){
			diary.put("date", cursor.getString(1));
			diary.put("content", cursor.getString(2));
		}
		cursor.close();
		db.close();   
		// return diary
		return diary;
	}





	//Update date

	public void updateDiary(String date, String content,String flag) {
		SQLiteDatabase db = this.getWritableDatabase();

		// The date written back is the same value used in the WHERE clause, so matched rows keep
		// their date and only content and flag change. Every row with that date is rewritten.
		ContentValues values = new ContentValues();
		values.put(KEY_DATE, date); // date
		values.put(KEY_CONTENT, content); // content
		values.put(KEY_FLAG, flag); // flag

		// Updating Row
		db.update(TABLE_DIARY, values, KEY_DATE + " = ?", new String[] { String.valueOf(date) });
		db.close(); // Closing database connection
	}









	//Deleting Date
	public void deleteDiary(String date, String content) {
		SQLiteDatabase db = this.getWritableDatabase();
		//Deleting Row
		db.delete(TABLE_DIARY, KEY_DATE + " = ?", new String[] { String.valueOf(date) });
		db.close();
	}




	public int getRowCount() {
		String countQuery = "SELECT  * FROM " + TABLE_DIARY;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int rowCount = cursor.getCount();
		db.close();
		cursor.close();

		// return row count
		return rowCount;
	}


	/**
	 * Counts the rows flagged 'offline', the same rows getOfflineDiary returns. SELECT * is used
	 * and only the cursor's row count is kept.
	 */
	public int getOfflineFlagCount() {
		String countQuery = "SELECT  * FROM " + TABLE_DIARY + " WHERE " + KEY_FLAG + " LIKE  'offline'";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int rowCount = cursor.getCount();
		db.close();
		cursor.close();

		// return row count
		return rowCount;
	}
	
	
	// Delete all tables  
	public void resetTables(){
		// Deletes every row but keeps the table, unlike onUpgrade, which drops and recreates it.
		SQLiteDatabase db = this.getWritableDatabase();
		// Delete All Rows
		db.delete(TABLE_DIARY, null, null);
		db.close();

	}    


}
