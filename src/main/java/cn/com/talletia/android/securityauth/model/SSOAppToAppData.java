/*
 * Serializable payload passed between the app and MOA in an Intent. Action and appId can only be
 * set, while the source and target package names can be both set and read back.
 */
package cn.com.talletia.android.securityauth.model;

import java.io.Serializable;

/**
 * 应用与 MOA 之间跳转时携带的数据（Intent extra "appToAppData"）
 */
public class SSOAppToAppData implements Serializable {

    /**
     * Fixed version id that Java serialization checks on the receiving side. Changing it makes
     * data written under the old id fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String action;
    private String appId;
    private String srcPackageName;
    private String targetPackageName;

    public void setAction(String action) {
        this.action = action;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getSrcPackageName() {
        return srcPackageName;
    }

    public void setSrcPackageName(String srcPackageName) {
        this.srcPackageName = srcPackageName;
    }

    public String getTargetPackageName() {
        return targetPackageName;
    }

    public void setTargetPackageName(String targetPackageName) {
        this.targetPackageName = targetPackageName;
    }
}
