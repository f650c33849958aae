package com.fenribex.mps.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A second, separate database. The app only initializes it at process start; it holds no
 * tables yet.
 */
public class DbHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "mps.db";
	private static final int DB_VERSION = 1;

	private static DbHelper instance;

	private DbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static void initialize(Context context) {
		instance = new DbHelper(context.getApplicationContext());
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
