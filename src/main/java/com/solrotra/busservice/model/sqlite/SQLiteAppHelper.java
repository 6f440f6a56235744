package com.solrotra.busservice.model.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solrolor.eservice.base.BaseApplication;
import com.solrotra.busservice.common.AppSettings;
import com.solrotra.busservice.common.helper.AppHelper;
import com.solrotra.busservice.common.util.LogUtil;
import com.solrotra.busservice.model.dao.DataManager;
import com.solrotra.busservice.thirdparty.umeng.message.PushMsgHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers over the push-message table; every method uses one lazily opened database shared
 * for the life of the process.
 */
public class SQLiteAppHelper {
	private static SQLiteDatabase database;
	
	/**
	 * The first call initializes the asset manager and caches the database, so later calls reuse
	 * the same handle and skip both steps. The null check is not synchronized.
	 */
	private static SQLiteDatabase getDatabase(){
		if (database == null){
			AssetsDatabaseManager.initManager(BaseApplication.app);  
			// 获取管理对象，因为数据库需要通过管理对象才能够获取  
			AssetsDatabaseManager mg = AssetsDatabaseManager.getManager();  
			// 通过管理对象获取数据库  
			database = mg.getDatabase(SQLiteHelper.mDatabaseName);
		}
		return database;
	}

	/**
	 * The stored user id comes from the message body, not the caller. If the message is not
	 * addressed to the current user it is stored with an empty user id, which the per-user queries
	 * never match. Returns -1 when the insert fails or throws.
	 */
	public static long insertPushMsg(String msg_type, String msg_data){
		long rowid = -1;
		try{
			String user_id = getMsgToUid(msg_data);
			ContentValues cv = new ContentValues(); 
			cv.put("msg_type", msg_type); 
			cv.put("msg_data", msg_data); 
			cv.put("user_id", user_id); 
			// New rows always start unread ("0"); the read and count queries filter on this value.
			cv.put("user_read_flag", "0"); 
			
			cv.toString();
			LogUtil.logOnly(cv.toString());
			rowid = getDatabase().insert(SQLiteHelper.tb_push_message, null, cv);
		} catch (Exception e){
			LogUtil.logAndReport(SQLiteAppHelper.class.getName(), e);
		}
		return rowid;
	}
	
	/**
	 * Returns the current user id only if it appears in the comma-separated "to_uid" list, or in
	 * "to_id" when "to_uid" is null or absent. For example, user "7" with to_uid "3,7,9" returns
	 * "7"; with "3,9" it returns "". Malformed JSON also returns "".
	 */
	private static String getMsgToUid(String msg_data){
		String to_uid = DataManager.self().getUserId();
		// When the in-memory id is empty, the stored encoded id is decoded instead, so a push that
		// arrives before login data is loaded can still be matched.
		if (to_uid.equals("")){
			String userIDEncode = AppSettings.getEncodeUserID();
			to_uid = AppHelper.aesDecode(userIDEncode);
		}
		String to_uids = "";
		try{
			JSONObject jsonObject = new JSONObject(msg_data);
			if (!jsonObject.isNull("to_uid")){
				to_uids = jsonObject.getString("to_uid");
			}
			else if (!jsonObject.isNull("to_id")){
				to_uids = jsonObject.getString("to_id");
			}
			// Matching is exact string equality per token, so "7" does not match " 7" or "17". If
			// neither key is present, the list holds only "", and only an empty id would match.
			List<String> list = Arrays.asList(to_uids.split(","));
			if (!list.contains(to_uid)){
				to_uid = "";
			}
		} catch (Exception e) {
			LogUtil.logAndReport(SQLiteAppHelper.class.getName(), e);
			to_uid = "";
		}
		return to_uid;
	}
	
	/**
	 * Reads the current user's unread messages of one type, newest first, and then marks them as
	 * read. The update runs after the cursor is closed.
	 */
	public static List<String> getMsgData(PushMsgHandler.MSG_TYPE msg_type){
		List<String> msgDataList = new ArrayList<String>();
		try{
			String msgType = PushMsgHandler.getOriginalMsgType(msg_type);
			String user_id = DataManager.self().getUserId();
			String sql = String.format("select msg_data from %s where user_id=? and user_read_flag='0' and msg_type=? order by id desc",
					SQLiteHelper.tb_push_message);
			Cursor c = getDatabase().rawQuery(sql, new String[]{ user_id, msgType });
			while (c.moveToNext()) {   
				String msg_data = c.getString(c.getColumnIndex("msg_data"));  
				msgDataList.add(msg_data);
			}
			c.close();
			
			ContentValues cv = new ContentValues();   
			cv.put("user_read_flag", "1");     
			String[] args = { user_id, msgType};
			// The update has no read-flag condition, so it sets every row of this user and type to
			// "1", including rows inserted between the select and the update; those rows are never
			// returned.
			int updateRes = getDatabase().update(SQLiteHelper.tb_push_message, cv, "user_id=? and msg_type=?", args); 
			LogUtil.logOnly("update result:" + updateRes);
		} catch(Exception e){
			LogUtil.logAndReport(e);
		}
		return msgDataList;
	}
	
	//获取并不设置已经读取
	public static List<String> getMsgDataOnly(PushMsgHandler.MSG_TYPE msg_type){
		List<String> msgDataList = new ArrayList<String>();
		try{
			String msgType = PushMsgHandler.getOriginalMsgType(msg_type);
			String user_id = DataManager.self().getUserId();
			String sql = String.format("select msg_data from %s where user_id=? and user_read_flag='0' and msg_type=? order by id desc",
					SQLiteHelper.tb_push_message);
			Cursor c = getDatabase().rawQuery(sql, new String[]{ user_id, msgType });
			while (c.moveToNext()) {
				String msg_data = c.getString(c.getColumnIndex("msg_data"));  
				msgDataList.add(msg_data);
			}
			c.close();
		}catch(Exception e){
			LogUtil.logAndReport(e);
		}
		return msgDataList;
	}
	
	//删除已经删除对话关联的消息
	public static void delMsgsOfDeledTalk(List<String> dataList){
		for (String data:dataList){
			try {
				JSONObject talkObject = new JSONObject(data);
				//to_uid, tid
				String to_uid = talkObject.getString("to_uid");
				String tid = talkObject.getString("tid");
				
				String msgType = PushMsgHandler.getOriginalMsgType(PushMsgHandler.MSG_TYPE.DeleteMyTalk);
				String sql = String.format("select * from %s where user_id=? and msg_type=? and user_read_flag='1'",
						SQLiteHelper.tb_push_message);
				// Rows are deleted while this cursor is still open over the same table.
				Cursor c = getDatabase().rawQuery(sql, new String[]{ to_uid, msgType });
				while (c.moveToNext()) {
					String msgData = c.getString(c.getColumnIndex("msg_data"));
					// Only JSONException is caught. A stored row with unparsable data or no "tid"
					// aborts this element and leaves the cursor unclosed.
					String tidX = new JSONObject(msgData).getString("tid");
					if (tid.equals(tidX)){
						String idX = c.getString(c.getColumnIndex("id"));
						String sqlX = String.format("delete from %s where id='%s' ", SQLiteHelper.tb_push_message, idX);
						getDatabase().execSQL(sqlX);
					}
				}
				c.close();
			} catch (JSONException e) {
				LogUtil.logAndReport(e);
			}
		}
	}
	
	/**
	 * Unread count for one message type for the current user. The counters below follow the same
	 * pattern with different types, and each returns 0 on any error.
	 */
	public static int getAdminNoticeCount(){
		int count = 0;
		try{
			String msg_type = PushMsgHandler.getOriginalMsgType(PushMsgHandler.MSG_TYPE.Admin_Notice);
			
			String user_id = DataManager.self().getUserId();
			String sql = String.format("select count(*) as msg_count from %s where user_id=? and user_read_flag='0' and msg_type=?",
					SQLiteHelper.tb_push_message);
			Cursor c = getDatabase().rawQuery(sql, new String[]{ user_id, msg_type });
			if (c.moveToNext()) {   
				String msg_count = c.getString(c.getColumnIndex("msg_count"));  
				count = Integer.parseInt(msg_count);
			}
			c.close();
		} catch(Exception e){
			LogUtil.logAndReport(e);
		}
		return count;
	}
	
	public static int getNewTalkReplyCount(){
		int count = 0;
		try{
			String msg_type = PushMsgHandler.getOriginalMsgType(PushMsgHandler.MSG_TYPE.Talk_Reply);
			
			String user_id = DataManager.self().getUserId();
			String sql = String.format("select count(*) as msg_count from %s where user_id=? and user_read_flag='0' and msg_type=?",
					SQLiteHelper.tb_push_message);
			Cursor c = getDatabase().rawQuery(sql, new String[]{ user_id, msg_type });
			if (c.moveToNext()) {   
				String msg_count = c.getString(c.getColumnIndex("msg_count"));  
				count = Integer.parseInt(msg_count);
			}
			c.close();
		} catch(Exception e){
			LogUtil.logAndReport(e);
		}
		return count;
	}
	
	public static int getNewFeedbackCount(){
		int count = 0;
		try{
			String msg_type = PushMsgHandler.getOriginalMsgType(PushMsgHandler.MSG_TYPE.Feedback_Reply);
			
			String user_id = DataManager.self().getUserId();
			String sql = String.format("select count(*) as msg_count from %s where user_id=? and user_read_flag='0' and msg_type=?",
					SQLiteHelper.tb_push_message);
			Cursor c = getDatabase().rawQuery(sql, new String[]{ user_id, msg_type });
			if (c.moveToNext()) {   
				String msg_count = c.getString(c.getColumnIndex("msg_count"));  
				count = Integer.parseInt(msg_count);
			}
			c.close();
		} catch(Exception e){
			LogUtil.logAndReport(e);
		}
		return count;
	}
	
	public static int getMyMsgCount(){
		int count = 0;
		try{
			String msg_type = PushMsgHandler.getOriginalMsgType(PushMsgHandler.MSG_TYPE.MyMsg);
			
			String user_id = DataManager.self().getUserId();
			String sql = String.format("select count(*) as msg_count from %s where user_id=? and user_read_flag='0' and msg_type=?",
					SQLiteHelper.tb_push_message);
			Cursor c = getDatabase().rawQuery(sql, new String[]{ user_id, msg_type });
			if (c.moveToNext()) {   
				String msg_count = c.getString(c.getColumnIndex("msg_count"));  
				count = Integer.parseInt(msg_count);
			}
			c.close();
		} catch(Exception e){
			LogUtil.logAndReport(e);
		}
		return count;
	}

	public static int getBusRemindCount(){
		int count = 0;
		try{
			String msg_type = PushMsgHandler.getOriginalMsgType(PushMsgHandler.MSG_TYPE.Bus_Remind);
			
			String user_id = DataManager.self().getUserId();
			String sql = String.format("select count(*) as msg_count from %s where user_id=? and user_read_flag='0' and msg_type=?",
					SQLiteHelper.tb_push_message);
			Cursor c = getDatabase().rawQuery(sql, new String[]{ user_id, msg_type });
			if (c.moveToNext()) {   
				String msg_count = c.getString(c.getColumnIndex("msg_count"));  
				count = Integer.parseInt(msg_count);
			}
			c.close();
		} catch(Exception e){
			LogUtil.logAndReport(e);
		}
		return count;
	}
	
	public static int getNewMyApplyReplyCount(){
		int count = 0;
		try{
			String msg_type = PushMsgHandler.getOriginalMsgType(PushMsgHandler.MSG_TYPE.UpdateRegistMsg);
			
			String user_id = DataManager.self().getUserId();
			String sql = String.format("select count(*) as msg_count from %s where user_id=? and user_read_flag='0' and msg_type=?",
					SQLiteHelper.tb_push_message);
			Cursor c = getDatabase().rawQuery(sql, new String[]{ user_id, msg_type });
			if (c.moveToNext()) {   
				String msg_count = c.getString(c.getColumnIndex("msg_count"));  
				count = Integer.parseInt(msg_count);
			}
			c.close();
		} catch(Exception e){
			LogUtil.logAndReport(e);
		}
		return count;
	}
	
	public static int getUpgradeCount(){
		int count = 0;
		try{
			String msg_type = PushMsgHandler.getOriginalMsgType(PushMsgHandler.MSG_TYPE.Upgrade);
			
			String user_id = DataManager.self().getUserId();
			String sql = String.format("select count(*) as msg_count from %s where user_id=? and user_read_flag='0' and msg_type=?",
					SQLiteHelper.tb_push_message);
			Cursor c = getDatabase().rawQuery(sql, new String[]{ user_id, msg_type });
			if (c.moveToNext()) {   
				String msg_count = c.getString(c.getColumnIndex("msg_count"));  
				count = Integer.parseInt(msg_count);
			}
			c.close();
		} catch(Exception e){
			LogUtil.logAndReport(e);
		}
		return count;
	}

    public static int getDeleteTalkCount(){
        int count = 0;
        try{
            String msg_type = PushMsgHandler.getOriginalMsgType(PushMsgHandler.MSG_TYPE.DeleteMyTalk);

            String user_id = DataManager.self().getUserId();
            String sql = String.format("select count(*) as msg_count from %s where user_id=? and user_read_flag='0' and msg_type=?",
                    SQLiteHelper.tb_push_message);
            Cursor c = getDatabase().rawQuery(sql, new String[]{ user_id, msg_type });
            if (c.moveToNext()) {
                String msg_count = c.getString(c.getColumnIndex("msg_count"));
                count = Integer.parseInt(msg_count);
            }
            c.close();
        } catch(Exception e){
            LogUtil.logAndReport(e);
        }
        return count;
    }
	
	/**
	 * Counts unread rows across four raw type codes at once. The codes are literal values, not
	 * looked up through getOriginalMsgType, so they must be kept in step with it by hand.
	 */
	public static int getMineNewMsgCount(){
		int count = 0;
		
		try{
			String user_id = DataManager.self().getUserId();
			String sql = String.format("select count(*) as msg_count from %s where user_id=? and user_read_flag='0' and msg_type in('2','3','14','15')",
					SQLiteHelper.tb_push_message);
			Cursor c = getDatabase().rawQuery(sql, new String[]{ user_id });
			if (c.moveToNext()) {   
				String msg_count = c.getString(c.getColumnIndex("msg_count"));  
				count = Integer.parseInt(msg_count);
			}
			c.close();
		}catch(Exception e){
			LogUtil.logAndReport(e);
		}
		
		
		return count;
	}
}
