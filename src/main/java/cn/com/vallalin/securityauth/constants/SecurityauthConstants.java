/*
 * Holds three dot-prefixed string constants for shared use; the class contains no logic.
 */
package cn.com.vallalin.securityauth.constants;

public class SecurityauthConstants {

	public final static String pushEnvDir =".cn.com.talletia.emm.push.config";
	public final static String emmDir =".cn.com.talletia.emm.config" ;
	public final static  String  ssoTokenDir =".cn.com.talletia.emm.sso.data";
}
