/*
 * Holds the database name and, in a nested holder, the table name, column names and CREATE
 * statement for a home history table keyed by home_id.
 */
package com.solrolor.eservice.db;

public class DBConstants {
	
	public static final String DB_NAME = "eservice";


	/**
	 * home 历史记录
	 */
	public static class Home_history {
		public static final String HOME_HISTORY = "home_history";
		public static final String HOME_ID = "home_id";
		public static final String ADV_HISTORY = "adv";
		public static final String ZONE_HISTORY="zone";
		public static final String CREATE_HOME_HISTORY_TABLE_SQL="create table home_history (home_id text primary key,adv text,zone text)";
	}

}
