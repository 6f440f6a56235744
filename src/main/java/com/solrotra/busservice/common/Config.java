/*
 * Builds the server endpoint URLs the app calls by choosing a base address from the running app
 * channel and appending a fixed path. getRootURL and getGPSRootURL each read the channel from
 * AppHelper and map it to one of the BASE_* constants. The endpoint fields below are static finals
 * that call these methods when the class is first loaded, so the base is chosen once, and a later
 * channel change does not alter them. The class also holds the AES key and IV, a Base64 RSA public
 * key and the app id as constants.
 */
package com.solrotra.busservice.common;

import com.solrotra.busservice.common.helper.AppHelper;

public class Config
{
		//AES Key
	    public final static String AESkey = "<AES_KEY>";
	    public final static String IvParameterSpec = "<AES_IV>";
	    /**
	     * Base64 text of an RSA public key, kept as one unbroken string, so any edit must keep the
	     * encoding intact.
	     */
	    public final static String RSAPublicKeyBase64Encode = "MEwwDQYJKoZIhvcNAQEBBQADOwAwOAIxALPLpB3RLwqTAzYjJSZVt6bGFqzKiqjt2UxCuzpO3/eYA86J3Soazz0vnUyIsxea0QIDAQAB";
	    //AppId
	    public final static String APPID = "<APP_ID>";

    /**
     * Production base: getRootURL returns it for Normal and MOA, and for any channel string it
     * does not recognise.
     */
    public static final String BASE_URL = "http://service-prod.example/ZTEBusService/";
	public static final String BASE_URL_TEST = "http://service-test.example/ZTEBusService/";
	public static final String BASE_URL_DEV = "http://service-dev.example/ZTEBusService/";
	/**
	 * The two inner bases are given as a raw host and port, and getRootURL picks them only for the
	 * *_INNER channels.
	 */
	public static final String BASE_URL_DEV_INNER = "http://10.18.154.36:8080/ZTEBusService/";
	public static final String BASE_URL_TEST_INNER = "http://10.18.154.119:9080/ZTEBusService/";
    /**
     * The GPS pair is used only by endpoints built with getGPSRootURL, such as GetBusLocation.
     */
    public static final String BASE_GPS_URL = "http://tracker-prod.example/ZTEGpsDeI/";
	public static final String BASE_GPS_URL_TEST = "http://tracker-test.example/ZTEGpsDeI/";


	//base URL of the bus service, chosen by app channel
	public static String getRootURL()
	{
		// Starting from the production base means a channel string that matches no branch falls
		// through every test and still yields BASE_URL.
		String root_url = BASE_URL;
		// APP_CHANNEL does not override toString, so each value here is the constant's name, such
		// as "APP_TEST". Renaming an enum constant changes which channel string selects it.
		String normalAppChannel=Constant.APP_CHANNEL.Normal.toString();
		String moaAppChannel=Constant.APP_CHANNEL.MOA.toString();
		String testAppChannel=Constant.APP_CHANNEL.APP_TEST.toString();
        String testMoaAppChannel=Constant.APP_CHANNEL.APP_TEST_MOA.toString();
        String testInnerAppChannel=Constant.APP_CHANNEL.APP_TEST_INNER.toString();
        String testInnerMoaAppChannel=Constant.APP_CHANNEL.APP_TEST_INNER_MOA.toString();

        String devAppChannel=Constant.APP_CHANNEL.APP_DEV.toString();
        String devMoaAppChannel=Constant.APP_CHANNEL.APP_DEV_MOA.toString();
        String devInnerAppChannel=Constant.APP_CHANNEL.APP_DEV_INNER.toString();
        String devInnerMoaAppChannel=Constant.APP_CHANNEL.APP_DEV_INNER_MOA.toString();

		// appChannel must not be null, because equals is called on it and a null would throw
		// NullPointerException. The match is exact and case-sensitive.
		String appChannel= AppHelper.getAppChannel();
		// Each base channel and its MOA twin map to the same base. For example, APP_DEV and
		// APP_DEV_MOA both give BASE_URL_DEV, and Login then becomes BASE_URL_DEV followed by
		// "i_login/login".
		if(appChannel.equals(normalAppChannel))
        {
            root_url = BASE_URL;
        }
        else if(appChannel.equals(moaAppChannel))
        {
            root_url = BASE_URL;
        }
        else if(appChannel.equals(testAppChannel))
		{
			root_url = BASE_URL_TEST;
		}

        else if(appChannel.equals(testMoaAppChannel))
        {
            root_url = BASE_URL_TEST;
        }

		else if(appChannel.equals(testInnerAppChannel))
		{
			root_url = BASE_URL_TEST_INNER;
		}

        else if(appChannel.equals(testInnerMoaAppChannel))
        {
            root_url = BASE_URL_TEST_INNER;
        }

        else if(appChannel.equals(devAppChannel))
        {
            root_url = BASE_URL_DEV;
        }

        else if(appChannel.equals(devMoaAppChannel))
        {
            root_url = BASE_URL_DEV;
        }

        else if(appChannel.equals(devInnerAppChannel))
        {
            root_url = BASE_URL_DEV_INNER;
        }

        else if(appChannel.equals(devInnerMoaAppChannel))
        {
            root_url = BASE_URL_DEV_INNER;
        }
		return root_url;
	}
	 public static String getGPSRootURL()
	{
		// Unlike getRootURL, this selects the production GPS base only for Normal and MOA. Every
		// other channel, dev and inner ones included, gets BASE_GPS_URL_TEST, so APP_DEV_INNER
		// pairs the dev-inner bus base with the test GPS base.
		String app_channel = AppHelper.getAppChannel();
		String normalApp_channel = Constant.APP_CHANNEL.Normal.toString();
		String root_url;

		if (app_channel.equals(normalApp_channel) || app_channel.equals(Constant.APP_CHANNEL.MOA.toString()))
			root_url = BASE_GPS_URL;
		else
			root_url = BASE_GPS_URL_TEST;

		return root_url;
	}

	//login
	public static final String Login=getRootURL()+"i_login/login";

	/**
	 * Like every endpoint field, this is computed during class initialisation. The BASE_* fields
	 * are compile-time constants, so they already hold their values when getRootURL runs here.
	 */
	public static final String moaSSO=getRootURL()+"i_thirdparty/moaSSO";

	//register Route
	public static final String AllCities=getRootURL()+"i_bus/getAllCities";
	public static final String AdminCitiesAndAreas=getRootURL()+"i_bus/getAdminCitiesAndAreas";
	public static final String RegisterRoute=getRootURL()+"i_bus/registerRoute";
	public static final String CancelRegisterRoute=getRootURL()+"i_bus/cancelRegisterRoute";
	public static final String GetRegisterRoutes=getRootURL()+"i_bus/getRegisterRoutes";

	//Route
	public static final String GetAllBusLines=getRootURL()+"i_route/getAllBusLines";
	public static final String GetAllLines=getRootURL()+"i_route/getAllLines";
	public static final String GetAllSubLines=getRootURL()+"i_route/getAllSubLines";
	public static final String GetRouteStations=getRootURL()+"i_route/getRouteStations";


	public static final String GetSubrouteMsg=getRootURL()+"i_route/getSubrouteMsg";
	public static final String GetRouteNodes=getRootURL()+"i_route/getRouteNodes";
	/**
	 * These two use the GPS base, while GetRouteNodesAndStakesTest uses the bus root, so under
	 * Normal or MOA they reach different hosts.
	 */
	public static final String GetRouteNodesAndStakes = getGPSRootURL() + "i_route/getRouteNodesAndStakes";
	public static final String GetRouteNodesAndStakesTest = getRootURL() + "i_route/getRouteNodesAndStakesTest";
	public static final String GetBusLocation = getGPSRootURL() + "i_route/getBusLocation";
	public static final String QueryRoute=getRootURL()+"i_route/queryRoute";
	public static final String QuerySuggestions=getRootURL()+"i_route/getQuerySuggestions";
	public static final String QueryStationsByMap=getRootURL()+"i_route/queryStationsByMap";
	public static final String QuerySubLinesByMap=getRootURL()+"i_route/querySubLinesByMap";


	//feedback
	public static final String PostFeedback=getRootURL()+"i_feedback/postFeedback";
	public static final String GetMyFeedback=getRootURL()+"i_feedback/getMyFeedback";
	public static final String GetRouteFeedback=getRootURL()+"i_feedback/getRouteFeedback";
	/**
	 * Listed under feedback but built on the i_talks path.
	 */
	public static final String PostTalk=getRootURL()+"i_talks/postTalk";
	public static final String PostComment=getRootURL()+"i_feedback/postComment";

	//talks
	public static final String GetMyTalk=getRootURL()+"i_talks/getMyTalk";
	public static final String DeleteMyTalk=getRootURL()+"i_talks/deleteMyTalk";
	public static final String PostTalkComment=getRootURL()+"i_talks/postComment";
	public static final String DeleteMyComment=getRootURL()+"i_talks/deleteMyComment";
	public static final String GetRouteTalk=getRootURL()+"i_talks/getRouteTalk";

	/**
	 * Built on the i_card path, the same prefix as CardRecords.
	 */
	public static final String GetRegisterRecords=getRootURL()+"i_card/getRegisterRecords";


	//Reminder
	public static final String SendReminder=getRootURL()+"i_reminder/postReminder";
	public static final String Reminder=getRootURL()+"i_reminder/getReminder";
	public static final String DeleteReminder=getRootURL()+"i_reminder/deleteReminder";

	//Card
	public static final String CardRecords=getRootURL()+"i_card/getCardRecords";

	//Notice
	public static final String SendNotice=getRootURL()+"i_notice/postNotice";
	public static final String MyNotices=getRootURL()+"i_notice/getMyNotices";
	public static final String MyMessages=getRootURL()+"i_mymsg/getMyMsg";
	public static final String Notices=getRootURL()+"i_notice/getAdminNotices";

	//App
	public static final String PostProblems=getRootURL()+"i_app/postProblems";
	/**
	 * ChangeProfile and PostProfile both resolve to the same i_center/postProfile URL.
	 */
	public static final String ChangeProfile=getRootURL()+"i_center/postProfile";
	public static final String AppInitData=getRootURL()+"i_center/getAppInitData";
	public static final String UserInitData=getRootURL()+"i_center/getUserInitData";
	public static final String AdminContactInfo=getRootURL()+"i_center/getAdminContactInfo";
	public static final String UpdateJpushDeviceToken=getRootURL()+"i_uniteapp/updateJpushDevice";
	public static final String DeleteJpushToken=getRootURL()+"i_uniteapp/deleteJpushDevice";

	public static final String UploadFile=getRootURL()+"i_app/postFile";
	public static final String UploadFiles=getRootURL()+"i_app/postFiles";
	public static final String Version=getRootURL()+"i_app/getVersion";
	public static final String Crash=getRootURL()+"i_app/postCrash";
	public static final String PostProfile=getRootURL()+"i_center/postProfile";
	public static final String PostShare=getRootURL()+"i_share/postShare";

	//record Route&Time
	public static final String PostRouteTimeInfo=getRootURL()+"i_app/postRouteTimeInfo";

}
