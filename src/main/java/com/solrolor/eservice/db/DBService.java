/*
 * Wraps the shared DBHelper instance and offers a close that ignores a null database handle.
 */
package com.solrolor.eservice.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DBService {
	public DBHelper helper;

	public DBService(Context context) {
		helper = DBHelper.getInstance(context);
	}

	/**
	 * 关闭数据库
	 * 
	 * @param db
	 */
	public void close(SQLiteDatabase db) {
		if (db != null) {
			db.close();
			System.out.print("db isClosed");
		}
	}
}
