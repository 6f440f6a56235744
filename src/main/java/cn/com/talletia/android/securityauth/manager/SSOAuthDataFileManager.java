/*
 * Keeps the SSO auth result as encrypted JSON in a single file whose directory and name come from
 * SSOAuthConfig, and saves, reads, deletes or extracts the token from it. Objects are converted
 * with JsonUtil and written or read through FileStorageManager's encrypt and decrypt methods. A
 * failed read also opens the MOA login screen through a minimal SSOAuthCheckManager and returns
 * null.
 */
package cn.com.talletia.android.securityauth.manager;

import android.content.Context;

import cn.com.talletia.android.common.log.Log;
import cn.com.talletia.android.common.util.JsonUtil;
import cn.com.talletia.android.filestorage.FileStorageManager;
import cn.com.talletia.android.securityauth.config.SSOAuthConfig;
import cn.com.talletia.android.securityauth.model.SSOAuthResultData;

import java.io.FileNotFoundException;

/**
 * SSO验证结果数据文件管理;
 * authResultData加密后存储至文件
 */
public class SSOAuthDataFileManager {
    private static final String TAG = SSOAuthDataFileManager.class.getSimpleName();
    private Context context;

    public SSOAuthDataFileManager(Context context) {
        this.context = context;
    }

    /**
     * 获取token
     * @return token字符串
     */
    public String getToken(){
    	SSOAuthResultData ssoData = readAuthDataFromFile();
    	// Returns null when no readable auth data exists.
    	return ssoData != null?ssoData.getToken():null;
    }
    
    
    /**
     * 获取token对象
     * @return token对象
     * @see SSOAuthResultData
     */
    public SSOAuthResultData getTokenObject(){
    	return readAuthDataFromFile();
    }

    /**
     * SSOAuthData对象以文件的形式进行存储，存储的内容将被加密保护
     * @param authResultData 需要存储的SSOAuthResultData对象
     * @return true标示保存成功
     */
    public boolean saveAuthDataToFile(SSOAuthResultData authResultData) {
        boolean result = false;
        // A null argument writes nothing and still reports success.
        if(authResultData == null){
        	result = true;
        }else{
        	 // 存储文件的目录
        	String strDir = SSOAuthConfig.getAuthDataFileDir();
        	 // 存储文件的名称
        	String strFileName = SSOAuthConfig.getAuthDataFileName();
        	String strJson = JsonUtil.toJson(authResultData);
        	FileStorageManager fm = new FileStorageManager(context);
        	//2、保存SSOAuthResultData对象至文件中;
        	try {
        		// Any exception from encrypting or writing is logged and leaves the result false.
        		result = fm.encryptStringToFile(strDir, strFileName ,strJson);
        	} catch (Exception e) {
        		Log.e(TAG, "createAuthDataFile error",e);
        	}
        }
       
        return result;
    }


    /**
     * 从文件中读取SSOAuthResultData文件,自动对文件进行解密
     * @return SSOAuthResultData对象
     */
    public SSOAuthResultData readAuthDataFromFile(){
        // 需要存储文件的目录
    	String strDir = SSOAuthConfig.getAuthDataFileDir();
        // 需要存储文件的名称
        String strFileName = SSOAuthConfig.getAuthDataFileName();
    	FileStorageManager fm = new FileStorageManager(context);
        String strJson = null;
        //2、读取文件
        try {
			strJson = fm.decryptStringFromFile(strDir, strFileName);
		} catch (FileNotFoundException fileNotFoundException) {
			// A missing file triggers MOA login straight away, so callers that get null back do
			// not need to start it themselves.
			SSOAuthCheckManager ssoAuthCheckManager = new SSOAuthCheckManager(context);
			ssoAuthCheckManager.startMOALoginActivity();
			Log.e(TAG, "readAuthData error FileNotFoundException",fileNotFoundException);
		} catch (Exception e) {
			SSOAuthCheckManager ssoAuthCheckManager = new SSOAuthCheckManager(context);
			ssoAuthCheckManager.startMOALoginActivity();
			Log.e(TAG, "readAuthData error", e);
		}
        
        SSOAuthResultData data;
        
        // strJson stays null after either exception, and then null is returned without parsing.
        if(strJson == null){
        	data = null;
        }else{
        	//3、生成SSOJSONResultData对象
        	data = JsonUtil.fromJson(strJson, SSOAuthResultData.class);
        	Log.i(TAG, "read token from disk");
        }
        
        return data;
    }

    /**
     * 删除验证数据文件，删除后如需使用验证数据将需要重新登录;
     */
    public boolean deleteAuthDataFile(){
        // 存储文件的目录
    	String strDir = SSOAuthConfig.getAuthDataFileDir();
        // 存储文件的名称
        String strFileName = SSOAuthConfig.getAuthDataFileName();
    	FileStorageManager fm = new FileStorageManager(context);
    	
        // Passes on FileStorageManager's own result; the file is located the same way as in save
        // and read.
        return fm.deleteFile(strDir, strFileName);
    }


}
