/*
 * Opens the app's SQLite file "fendafen.db" at version 1 through one shared helper, and makes the
 * address table when the file is first created.
 */
package com.fendafen.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local database: the address table that the address pages read.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static DatabaseHelper mInstance;

	private DatabaseHelper(Context context) {
		super(context, "fendafen.db", null, 1);
	}

	/**
	 * Later calls return the first helper whatever context they pass; synchronized keeps two
	 * threads from making two helpers.
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DatabaseHelper(context);
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The id column is autoincremented; every other column is text, phone and zip code
		// included.
		db.execSQL("create table address (id integer primary key autoincrement, userId text, userName text, userPhone text, zipCode text, city text, address text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
