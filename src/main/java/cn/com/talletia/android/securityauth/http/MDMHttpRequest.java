/*
 * Describes a device-verification request. Either constructor fixes the endpoint path
 * "emm/verifyDevice", the method "services.jssm" and the command "VerifyDevice". Device type,
 * brand and OS release are captured from android.os.Build when the object is created, and the
 * setters can replace them afterwards. The no-argument constructor leaves the server address to
 * BaseHttpRequest, while the other passes the HTTPS flag, IP and port through.
 */
package cn.com.talletia.android.securityauth.http;

import android.content.Context;
import android.os.Build;

import cn.com.talletia.android.http.model.BaseHttpRequest;

/**
 * Description: Device verification request class<br>
 * <br>
 */

public class MDMHttpRequest extends BaseHttpRequest
{
    /**
     * device type is mobile phone
     */
    protected String DT = "2";
    /**
     * the phone make
     */
    protected String Br = android.os.Build.BRAND;
    /**
     * the phone os version
     */
    protected String OSVer = android.os.Build.VERSION.RELEASE;
    /**
     * the command name
     */
    public String CommandName;
    
    public MDMHttpRequest()
    {
        super();
        // These assignments come after super(), so they overwrite any path or method the base
        // constructor set.
        this.webServicePath = "emm/verifyDevice";
        this.webServiceMethod = "services.jssm";
        CommandName="VerifyDevice";
    }
    
    /**
     * @param context
     */
    public MDMHttpRequest(Context context, boolean serverHttpsFlag, String serverIp, String serverPort)
    {
        super(serverHttpsFlag, serverIp, serverPort);
        // Keep these three assignments in step with the no-argument constructor, since both must
        // target the same endpoint and command.
        this.webServicePath = "emm/verifyDevice";
        this.webServiceMethod = "services.jssm";
        CommandName="VerifyDevice";
    }
    
    public String getDT()
    {
        return DT;
    }
    
    public void setDT(String dT)
    {
        DT = dT;
    }
    
    public String getBr()
    {
        return Br;
    }
    
    public void setBr(String br)
    {
        Br = br;
    }
    
    public String getOSVer()
    {
        return OSVer;
    }
    
    public void setOSVer(String oSVer)
    {
        OSVer = oSVer;
    }
    
    public String getCommandName()
    {
        return CommandName;
    }
    
    public void setCommandName(String commandName)
    {
        CommandName = commandName;
    }
    
}
