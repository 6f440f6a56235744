package cn.com.talletia.android.securityauth.interfaces;

/**
 * 
 * Description: SSOTokenExpiring 事件回调的接口
 */
public interface SSOAuthTokenExpiringLoginCallBack {

	/**
	 * 使用CryptoPassword 登录成功后的回调
	 * 
	 * @param token
	 */
	void loginByCryptoPasswordSuccess(String token);

}
