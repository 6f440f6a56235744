/*
 * Builds a new FileStorageManager from the stored Context on each call to delete a package's
 * databases or clear a directory, returning the manager's boolean result unchanged.
 */
package cn.com.talletia.android.securityauth.util;

import android.content.Context;

import cn.com.talletia.android.filestorage.FileStorageManager;

public class SecurityAuthUtils {

	private Context mContext;
	
	public SecurityAuthUtils(Context context) {
		this.mContext = context;
 
	}

	 
		/**
		 * 清空App的数据库
		 * @return 是否清空成功
		 */
		public  boolean deleteAppLocalDatabases(String packageName){
			
			// Only mContext is shared between the two methods; no manager outlives a call.
			FileStorageManager fsm = new FileStorageManager(mContext);
			return fsm.deleteAndroidDatabases(packageName);
		}
		
		/**
		 * 清空App目录内容
		 * @return 是否清空成功
		 */
		public  boolean deleteAppLocalDir(String appDir ){
			
			FileStorageManager fsm = new FileStorageManager(mContext);
			return fsm.clearLocalDirectoryData(appDir);
		}
}
