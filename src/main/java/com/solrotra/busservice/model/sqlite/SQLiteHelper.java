package com.solrotra.busservice.model.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.solrotra.busservice.common.util.LogUtil;

import java.io.File;

/**
 * Holds the schema strings and table names for the push database, plus a helper that creates that
 * database on external storage.
 */
public class SQLiteHelper extends SQLiteOpenHelper {
	
	private static final int DATABASE_VERSION = 1; 
	private Context mContext = null;
	
	private int mVersion = DATABASE_VERSION;//数据库版本  
    private SQLiteDatabase mDatabase = null;//数据库  
    private SQLiteDatabase.CursorFactory mFactory = null;//CursorFactory  
    private boolean mIsInitializing = false;//用于标记是否正在初始化  
    
    /**
     * Not final: every constructor call overwrites it, and SQLiteAppHelper opens whichever name
     * was assigned last.
     */
    public static String mDatabaseName = "push_data.db";
    
    public static final String tb_push_message = "tb_push_message";
    public static final String tb_key_value = "tb_key_value";

    /**
     * "if not exists" makes both statements safe to run against a file that already has the
     * tables.
     */
    public static String SQL_CREATE = "create table if not exists " + tb_push_message +  " (id integer primary key AUTOINCREMENT,user_id text,msg_type text,msg_data text,user_read_flag text,delete_flag text,reserve1 text,reserve2 text,reserve3 text);";   
	//键值保存
    public static String SQL_CREATE_KEY_VALUE = "create table if not exists " + tb_key_value + " (id integer primary key AUTOINCREMENT,key1 text, value text, key2 text, key3 text);";

	public SQLiteHelper(Context context, String databaseName) {  
		super(context, databaseName, null, DATABASE_VERSION);
		
		//初始化   
		mContext=context;  
		mFactory=null;  
		mDatabaseName = databaseName;
	}

	/**
	 * Creates no tables here; they come from SQL_CREATE, run by CreateSQLiteOnSDCard.
	 */
	@Override  
	public void onCreate(SQLiteDatabase db){
		Log.e(getClass().getName(), "SQLitehelper onCreate!");
	}
	
	@Override  
	public void onOpen(SQLiteDatabase db){  
		super.onOpen(db);
		
		Log.e(getClass().getName(), "onOpen");
	}

	@Override  
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.e(getClass().getName(), "onUpgrade!");
	}
	
	/**
	 * Opens the file read-only at the external storage path used by CreateSQLiteOnSDCard(), and
	 * caches it once it has opened successfully.
	 */
	@Override
    public synchronized SQLiteDatabase getReadableDatabase() {  
                  
            if(mDatabase!=null&&mDatabase.isOpen()) {  
                    return mDatabase;
            }  
  
            // Guards against onOpen or a subclass calling back into this method while it is still
            // opening.
            if(mIsInitializing){//避免递归调用  
                    throw new IllegalStateException("getReadableDatabase called recursively");  
            }  
              
           SQLiteDatabase db = null;  
   
           try{  
                   mIsInitializing = true;  
                   String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + mDatabaseName;  
                   db = SQLiteDatabase.openDatabase(path, mFactory,SQLiteDatabase.OPEN_READONLY);//以只读方式打开数据库  
   
                                     
                   // A read-only database cannot be migrated, so any version mismatch is rejected
                   // rather than upgraded.
                   if(db.getVersion() != mVersion){  
                           throw new SQLiteException("Can't upgrade read-only database from version " +  
                                            db.getVersion() + " to " + mVersion + ": " + mDatabaseName);  
                   }  
   
                     
                   onOpen(db);  
                   Log.w(getClass().getName(),"Opened " + mDatabaseName + " in read-only mode");  
                   mDatabase = db;  
                   return mDatabase; 

           }  
           catch(SQLiteException ex){  
        	   LogUtil.logAndReport("SQLiteHelper", ex);
           }  
           finally{  
                   mIsInitializing = false;  
                   // Closes the handle only when it was opened but not cached, which happens after
                   // a version mismatch. In that case, as on failure to open, null is returned
                   // below.
                   if(db != null && db != mDatabase){
                           db.close();
                   }  
           }  
           return null;  
      }

	public static boolean CreateSQLiteOnSDCard(){
		return CreateSQLiteOnSDCard("", mDatabaseName, SQL_CREATE);
	}
	
    /**
     * Makes sure the directory and file exist under external storage, then runs sqlCreate. When
     * dbPathOnSDCard is null it uses the storage root, and a non-empty path should start with "/".
     * When dbName is null only the directory part falls back. Returns false if the file cannot be
     * created or the SQL fails.
     */
    public static boolean CreateSQLiteOnSDCard(String dbPathOnSDCard, String dbName, String sqlCreate) {
        boolean result = false;
        
        String s = "";
        if(dbName == null)  
        	s = "test.db";
        else if(dbPathOnSDCard == null)
        	s = "";
        else
        	s = dbPathOnSDCard;
        
        String dbPathEx = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + s; 
        File dbp = new File(dbPathEx);
        File dbf = new File(dbPathEx + "/" + dbName); 
        if(!dbp.exists()) 
            dbp.mkdirs(); 
        boolean isFileCreateSuccess = false;
        if(!dbf.exists())
            try {
                isFileCreateSuccess = dbf.createNewFile();
            } catch (Exception e) {
                isFileCreateSuccess = false;
            }
        else
            isFileCreateSuccess = true;
        if(isFileCreateSuccess) {
            try {
                // The database opened here is never closed by this method.
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbf, null); 
                if(db != null) {
                	db.execSQL(sqlCreate); 
                    result = true;
                }
            } catch (Exception e) {
                result = false;
                LogUtil.logAndReport("SQLiteHelper", e);
            }
        }
        if(!result) {
            // On failure the file is only scheduled for removal at JVM exit, so it stays in place
            // for the rest of the process.
            dbf.deleteOnExit();
        }
        return result;
    }
}
