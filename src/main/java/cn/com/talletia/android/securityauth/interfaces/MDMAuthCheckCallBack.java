package cn.com.talletia.android.securityauth.interfaces;

/**
 * Extends SSOAuthCallBack, so implementers also receive onMOANotInstalled and onHttpError from the
 * check flow.
 */
public interface MDMAuthCheckCallBack extends SSOAuthCallBack
{
    /**
     * check Device Status Login success
     * @param rmc
     */
    void onMDMCheckSuccess(String rmc);
    
    /**
     * check Device Status Login fail
     * @param errCode
     * @param errMsg
     */
    void onMdmCheckFail(String errCode,String errMsg);
    
}
