/*
 * Opens the app's SQLite database through one shared helper and creates the home history table
 * when the database is first made. getInstance builds the helper lazily under the static
 * _writeLock, and clearInstance drops it under the same lock so the next call builds a new one.
 * onCreate also takes that lock while it runs the table DDL inside a transaction.
 */
package com.solrolor.eservice.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	private static final int DB_VERSION = 1;
	public static final String TAG = DBHelper.class.getSimpleName();
	private static DBHelper mInstance = null;

	private DBHelper(Context context) {
		super(context, DBConstants.DB_NAME, null, DB_VERSION);
	}

	public static DBHelper getInstance(Context context) {
		if (mInstance == null) {
			synchronized (_writeLock) {
				if (mInstance == null) {
					mInstance = new DBHelper(context);
				}
			}
		}
		return mInstance;
	}

	public static void clearInstance() {
		synchronized (_writeLock) {
			mInstance = null;
		}
	}

	public static final byte[] _writeLock = new byte[0];

	@Override
	public void onCreate(SQLiteDatabase db) {
		synchronized (_writeLock) {
			// If execSQL throws, the stack trace is printed and the transaction ends without being
			// marked successful, so the table creation is rolled back.
			db.beginTransaction();
			try {
				db.execSQL(DBConstants.Home_history.CREATE_HOME_HISTORY_TABLE_SQL);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			} finally {
				db.endTransaction();
			}
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * 查询，需要实现
	 */
	public synchronized void queryMethod() {
		getReadableDatabase();
	}

	/**
	 * 更新，需要实现
	 */
	public void updateMethod() {
		getWritableDatabase();
	}

}
