/*
 * Holds the app's session data in one process-wide instance reached through self(): the user,
 * station and route query results, notice, feedback, talk, reminder and register lists, and a
 * string map keyed by KeyConfig. Screens read and write it through plain getters and setters; some
 * getters create an empty object on first read, while others return null until something is set.
 * toJsonString turns the shared instance into JSON, fromJsonString rebuilds an instance from it,
 * and reset then installs that copy as the shared one.
 */
package com.solrotra.busservice.model.dao;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrotra.busservice.model.server_model.app_init_data.AppInitData;
import com.solrotra.busservice.model.server_model.line_query.GetAllBusLine;
import com.solrotra.busservice.model.server_model.line_query.GetAllLine;
import com.solrotra.busservice.model.server_model.login.Login;
import com.solrotra.busservice.model.server_model.login.MainRoute;
import com.solrotra.busservice.model.server_model.login.MyRegistStation;
import com.solrotra.busservice.model.server_model.station_query.QueryStationRoute;
import com.solrotra.busservice.model.server_model.station_query.RegisterRouteInfo;
import com.solrotra.busservice.model.server_model.user_center.AdminCityArea;
import com.solrotra.busservice.model.server_model.user_center.AdminContactInfo;
import com.solrotra.busservice.model.server_model.user_center.CardRecord;
import com.solrotra.busservice.model.server_model.user_center.Feedback;
import com.solrotra.busservice.model.server_model.user_center.Notice;
import com.solrotra.busservice.model.server_model.user_center.RegisterRecord;
import com.solrotra.busservice.model.server_model.user_center.Reminder;
import com.solrotra.busservice.model.server_model.user_center.Talk;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DataManager {

    /**
     * Only self, reset and clear touch this field, and all three are synchronized on the class;
     * being static, it is left out of the JSON by Gson.
     */
    private static DataManager single_instance = null;
    
    int talkTickCountStart;

    private String umengDeviceToken;
    
    String userId;
    Login loginData;
    QueryStationRoute busLineData;
    //查询的地理位置附近的站点数据
    ArrayList<QueryStationRoute> queryStationData;
    
    ArrayList<QueryStationRoute> queryMapStationData;
    
    /**
     * This getter has no lazy default, so callers get null until setQueryMapStationData runs.
     */
    public ArrayList<QueryStationRoute> getQueryMapStationData() {
    	return queryMapStationData;
    }

	public void setQueryMapStationData(ArrayList<QueryStationRoute> queryMapStationData) {
		this.queryMapStationData = queryMapStationData;
	}

	MyRegistStation registerResult;
    RegisterRouteInfo registerRouteInfo;
    
    public MyRegistStation getRegisterResult() {
		return registerResult;
	}

	public void setRegisterResult(MyRegistStation registerResult) {
		this.registerResult = registerResult;
	}

	public RegisterRouteInfo getRegisterRouteInfo() {
		return registerRouteInfo;
	}

	public void setRegisterRouteInfo(RegisterRouteInfo registerRouteInfo) {
		this.registerRouteInfo = registerRouteInfo;
	}

	/**
	 * Joined with the KeyConfig name to form dataMap keys, so USER_TYPE becomes "KEYUSER_TYPE".
	 */
	private final String KEY_PRE = "KEY";

    /**
     * Backs setData/getData and setDataEx/getDataEx; it is a plain HashMap with no class lock
     * around it, and Gson writes it out with the other instance fields.
     */
    private Map<String, String> dataMap = new HashMap<String, String>();

    ArrayList<Notice> noticeList; //所有公告数据

	ArrayList<Feedback> myFeedbackList; //我的投诉与建议数据

    AdminCityArea noticeCityArea;

	GetAllBusLine noticeGetAllBusLine;

	GetAllLine noticeGetAllLine;

	ArrayList<Notice> myNoticeList;
	ArrayList<CardRecord> cardRecordList;
	ArrayList<Talk> myTalkList;
	HashMap<String,ArrayList<Talk>> busTalkMap;

	ArrayList<Reminder> myReminderList;

	ArrayList<RegisterRecord> registerRecordCheckingList;

	ArrayList<RegisterRecord> registerRecordCheckedList;

	AppInitData appInitData;
	
	ArrayList<MainRoute> mMainRoutes;
	
	ArrayList<MainRoute> registBackMainRoutes;
	

	public int getTalkTickCountStart() {
		return talkTickCountStart;
	}

	public void setTalkTickCountStart(int talkTickCountStart) {
		this.talkTickCountStart = talkTickCountStart;
	}


	/**
	 * The empty list is stored in the field before it is returned, so items a caller adds to it
	 * are still there on later calls; the other lazy getters work the same way.
	 */
	public ArrayList<MainRoute> getRegistBackMainRoutes() {
		if(registBackMainRoutes==null)
			registBackMainRoutes = new ArrayList<MainRoute>();
		return registBackMainRoutes;
	}

	public void setRegistBackMainRoutes(ArrayList<MainRoute> registBackMainRoutes) {
		this.registBackMainRoutes = registBackMainRoutes;
	}


	public GetAllBusLine getNoticeGetAllBusLine() {
		if(noticeGetAllBusLine==null)
			noticeGetAllBusLine =new GetAllBusLine();
		return noticeGetAllBusLine;
	}

	public void setNoticeGetAllBusLine(GetAllBusLine noticeGetAllBusLine) {
		this.noticeGetAllBusLine = noticeGetAllBusLine;
	}

	public GetAllLine getNoticeGetAllLine() {
		if(noticeGetAllLine==null)
			noticeGetAllLine =new GetAllLine();
		return noticeGetAllLine;
	}

	public void setNoticeGetAllLine(GetAllLine noticeGetAllLine) {
		this.noticeGetAllLine = noticeGetAllLine;
	}

	public AdminCityArea getNoticeCityArea() {
		if(noticeCityArea==null)
			noticeCityArea =new AdminCityArea();
		return noticeCityArea;
	}

	public void setNoticeCityArea(AdminCityArea noticeCityArea) {
		this.noticeCityArea = noticeCityArea;
	}


	/**
	 * A null id is replaced by the empty string and stored, so this getter never returns null.
	 */
	public String getUserId() {
		if(userId==null)
			userId="";
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

    public ArrayList<Feedback> getMyFeedbackList() {
        if(myFeedbackList==null)
			myFeedbackList =new ArrayList<Feedback>();
        return myFeedbackList;
    }

    public void setMyFeedbackList(ArrayList<Feedback> myFeedbackList) {
        this.myFeedbackList = myFeedbackList;
    }

    ArrayList<AdminContactInfo> adminContactInfoList;

	public ArrayList<AdminContactInfo> getAdminContactInfoList() {
		if(adminContactInfoList==null)
			adminContactInfoList = new ArrayList<AdminContactInfo>();
		return adminContactInfoList;
	}

	public void setAdminContactInfoList(ArrayList<AdminContactInfo> adminContactInfoList) {
		this.adminContactInfoList = adminContactInfoList;
	}

	public ArrayList<Notice> getNoticeList() {
		if(noticeList ==null)
			noticeList = new ArrayList<Notice>();
		return noticeList;
	}
	public void setNoticeList(ArrayList<Notice> noticeList) {
		this.noticeList = noticeList;
	}

	/**
	 * Unlike the notice, feedback and talk getters, this returns null until a list is set; so do
	 * the card record, register record and main route getters.
	 */
	public ArrayList<Reminder> getMyReminderList() {
		return myReminderList;
	}

	public void setMyReminderList(ArrayList<Reminder> myReminderList) {
		this.myReminderList = myReminderList;
	}

	public ArrayList<Notice> getMyNoticeList() {
		if(myNoticeList==null)
			myNoticeList = new ArrayList<Notice>();
		return myNoticeList;
	}

	public void setMyNoticeList(ArrayList<Notice> myNoticeList) {
		this.myNoticeList = myNoticeList;
	}


	public ArrayList<CardRecord> getCardRecordList() {
		return cardRecordList;
	}

	public void setCardRecordList(ArrayList<CardRecord> cardRecordList) {
		this.cardRecordList = cardRecordList;
	}

	public ArrayList<Talk> getMyTalkList() {
		if(myTalkList==null)
			myTalkList = new ArrayList<Talk>();
		return myTalkList;
	}

	public void setMyTalkList(ArrayList<Talk> myTalkList) {
		this.myTalkList = myTalkList;
	}

	/**
	 * The map is created empty on first read and kept, so entries put into the returned map
	 * persist.
	 */
	public HashMap<String,ArrayList<Talk>> getBusTalkMap() {
		if(busTalkMap==null)
			busTalkMap = new HashMap<String,ArrayList<Talk>>();
		return busTalkMap;
	}

	public void setBusTalkMap(HashMap<String,ArrayList<Talk>> busTalkMap) {
		this.busTalkMap = busTalkMap;
	}

	public ArrayList<RegisterRecord> getRegisterRecordCheckingList() {
		return registerRecordCheckingList;
	}

	public void setRegisterRecordCheckingList(ArrayList<RegisterRecord> registerRecordCheckingList) {
		this.registerRecordCheckingList = registerRecordCheckingList;
	}

	public ArrayList<RegisterRecord> getRegisterRecordCheckedList() {
		return registerRecordCheckedList;
	}

	public void setRegisterRecordCheckedList(ArrayList<RegisterRecord> registerRecordCheckedList) {
		this.registerRecordCheckedList = registerRecordCheckedList;
	}

	public ArrayList<MainRoute> getmMainRoutes() {
		return mMainRoutes;
	}

	public void setmMainRoutes(ArrayList<MainRoute> mMainRoutes) {
		this.mMainRoutes = mMainRoutes;
	}

	public AppInitData getAppInitData() {
		if(appInitData ==null)
			appInitData =new AppInitData();
		return appInitData;
	}

	public void setAppInitData(AppInitData appInitData) {
		this.appInitData = appInitData;
	}

	/**
	 * Private, so code reaches the shared instance through self().
	 */
	private DataManager() {
        // no-op
    }


    public void setLoginData(Login data) {
    	this.loginData = data;
    }
    
    /**
     * Creates and keeps an empty Login on first read, so callers never get null.
     */
    public Login getLoginData() {
    	if(this.loginData==null)
    		this.loginData =new Login();
        return this.loginData;
    }

    public void setQueryStationData(ArrayList<QueryStationRoute> data) {
    	this.queryStationData = data;
    }

    public ArrayList<QueryStationRoute> getQueryStationData() {
        return this.queryStationData;
    }

    public void setBusLineData(QueryStationRoute data) {
    	this.busLineData = data;
    }
    
    public QueryStationRoute getBusLineData() {
        return this.busLineData;
    }
    
    /**
     * A null key or value is ignored without error, and a repeated key overwrites the earlier
     * value.
     */
    public void setData(KeyConfig key, String value) {
        if (key != null && value != null) {
            String keyStr = KEY_PRE + key;

            this.dataMap.put(keyStr, value);
        }
    }

    /**
     * Returns "" when nothing is stored, including for a null key, because setData never writes
     * "KEYnull".
     */
    public String getData(KeyConfig key) {
        String value = "";
        String keyStr = KEY_PRE + key;

        if (this.dataMap.containsKey(keyStr)) {
            value = this.dataMap.get(keyStr);
        }
        return value;
    }

    /**
     * keyEx is appended after the enum name, so setDataEx(PublicTalkSid, "12", v) stores v under
     * "KEYPublicTalkSid12"; a null keyEx becomes the text "null".
     */
    public void setDataEx(KeyConfig key, String keyEx, String value) {
        if (key != null && value != null) {
            this.dataMap.put(KEY_PRE + key + keyEx, value);
        }
    }

    /**
     * Needs the same keyEx that was used when storing, and returns "" when the combined key is
     * absent.
     */
    public String getDataEx(KeyConfig key, String keyEx) {
        String value = "";
        String keyStr = KEY_PRE + key + keyEx;

        if (this.dataMap.containsKey(keyStr)) {
            value = this.dataMap.get(keyStr);
        }
        return value;
    }

    /**
     * Creates the instance on first call; synchronization stops two threads from each creating
     * one.
     */
    public static synchronized DataManager self() {
        if (single_instance == null) {
            single_instance = new DataManager();
        }

        return single_instance;
    }

    /**
     * Installs the given instance, such as one built by fromJsonString; null falls back to a fresh
     * empty instance, the same as clear.
     */
    public static synchronized void reset(DataManager dataManager) {
        if (dataManager == null) {
            single_instance = new DataManager();
        } else {
            single_instance = dataManager;
        }
    }
    
    /**
     * Drops all held data; code that kept the old instance still sees the old data.
     */
    public static synchronized void clear() {
    	single_instance = new DataManager();
    }
    
    /**
     * Because the method is static, it always serializes the shared instance from self().
     */
    public static String toJsonString() {
        Gson gson = new Gson();
        String jsonString = gson.toJson(self());
        return jsonString;
    }
    
    /**
     * Returns a new instance without installing it, so pass the result to reset to make it shared.
     */
    public static DataManager fromJsonString(String json) {
        Gson gson = new Gson();
        Type type = new TypeToken<DataManager>() {}.getType();
        DataManager dataMgr = gson.fromJson(json.toString(), type);
        return dataMgr;
    }

	public void setUmengDeviceToken(String device_token) {
		this.umengDeviceToken = device_token;
	}

	public String getUmengDeviceToken() {
		return this.umengDeviceToken;
	}
}
