/*
 * Builds the app's server requests. Each static method gathers its arguments and some session
 * values into a string-keyed map, creates a new Server, and calls post with one Config endpoint
 * and the caller's OnServerCallback. It returns that Server as an IServer. Most requests carry the
 * session token under "T", read from AppSettings at call time. Four methods send no "T": login,
 * loginUapp, postJpDeviceToken and deleteJPToken. The class keeps no state between calls apart
 * from the constant APP_TYPE, so calls need no particular order.
 */
package com.solrotra.busservice.base.server_interface;

import com.solrolor.eservice.common.AppSettingsFm;
import com.solrotra.busservice.base.server_interface.IServer.OnServerCallback;
import com.solrotra.busservice.common.AppSettings;
import com.solrotra.busservice.common.Config;
import com.solrotra.busservice.common.helper.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class InterfaceFunc {
    /**
     * Sent as "app_type" by login, moaSSO, postProblems, getAppInitData, getVersion and loginUapp,
     * so all of these endpoints receive the same platform string.
     */
    private static final String APP_TYPE = "Android";

    /**
     * Credential login. It sends the username and password with the platform type, the current
     * city from AppSettings and the push device token from AppHelper. It carries no "T" key, so it
     * does not depend on a stored session token.
     */
    public static IServer login(String username,String password, OnServerCallback callback) {
        String umeng_device_token = AppHelper.getUmengDeviceToken();
        String cid = AppSettings.getCurCityID();
        Map<String,String> map = new HashMap<>();
        map.put("username", username);
        map.put("password", password);
        map.put("app_type", APP_TYPE);
        map.put("cid", cid);
        map.put("umeng_device_token", umeng_device_token);
        Server server = new Server();
        server.post(Config.Login, map, callback);
        return server;
    }

    /**
     * Single sign-on counterpart of login. It sends the stored session token as "T" and the
     * caller's token as "token", so two different tokens go out in one request under separate
     * keys. cryptoPassword and timestamp are forwarded unchanged, so any encryption or formatting
     * must happen before the call.
     */
    public static IServer moaSSO(String userId, String token, String cryptoPassword, String timestamp, OnServerCallback callback) {
        String umeng_device_token = AppHelper.getUmengDeviceToken();
        String cid = AppSettings.getCurCityID();
        Map<String,String> map = new HashMap<>();
        String T = AppSettings.getToken();
        map.put("T", T);
        map.put("userId", userId);
        map.put("token", token);
        map.put("app_type", APP_TYPE);
        map.put("cid", cid);
        map.put("umeng_device_token", umeng_device_token);
        map.put("cryptoPassword", cryptoPassword);
        map.put("timestamp", timestamp);
        Server server = new Server();
        server.post(Config.moaSSO, map, callback);
        return server;
    }

    /**
     * Posts to the same AllCities endpoint with the same single "T" parameter as allCities further
     * down. The two methods produce identical requests.
     */
    public static IServer getAllCities(OnServerCallback callback) {
        Server server = new Server();
        Map<String,String> map = new HashMap<>();
        String T = AppSettings.getToken();
        map.put("T", T);
        server.post(Config.AllCities, map, callback);
        return server;
    }
    /**
     * Uses only the session token. The server is given no city, so the response is not narrowed by
     * the current city here.
     */
    public static IServer getAdminCitiesAndAreas(OnServerCallback callback) {
        Map<String,String> map = new HashMap<>();
        map.put("T", AppSettings.getToken());
        Server server = new Server();
        server.post(Config.AdminCitiesAndAreas, map, callback);
        return server;
    }
    /**
     * Route registration. sid and rsid identify the route, call_number and reason are forwarded as
     * given, and is_first_register only decides which "udf_code" is attached.
     */
    public static IServer registerRoute(String sid,String rsid,String call_number,String reason,String is_first_register,OnServerCallback callback) {
        Map<String,String> map = new HashMap<>();
        String T = AppSettings.getToken();
        map.put("T", T);
        map.put("sid", sid);
        map.put("rsid", rsid);
        map.put("call_number", call_number);
        map.put("reason", reason);
        // equals is called on is_first_register, so a null value throws NullPointerException
        // before any request is built. Only the exact string "1" gives "register0002". "0", "", "
        // 1" or any other text gives "register0001".
        if (is_first_register.equals("1")) {//1维第一次登记报名的编码
            map.put("udf_code", "register0002");
        }else {
            map.put("udf_code", "register0001");
        }
        Server server = new Server();
        server.post(Config.RegisterRoute, map, callback);
        return server;
    }
    /**
     * Undoes a registration identified by the same rid and rsid pair that registerRoute works
     * with. getRegisterRoutes below needs nothing but the token.
     */
    public static IServer cancelRegisterRoute(String rid,String rsid,OnServerCallback callback) {
        Map<String,String> map = new HashMap<>();
        String T = AppSettings.getToken();
        map.put("T", T);
        map.put("rid", rid);
        map.put("rsid", rsid);
        Server server = new Server();
        server.post(Config.CancelRegisterRoute, map, callback);
        return server;
    }
    public static IServer getRegisterRoutes(OnServerCallback callback) {
        Map<String,String> map = new HashMap<>();
        String T = AppSettings.getToken();
        map.put("T", T);
        Server server = new Server();
        server.post(Config.GetRegisterRoutes, map, callback);
        return server;
    }
    /**
     * getAllBusLines and getAllLines send identical parameters (the token and the given cid) and
     * differ only in the Config endpoint they post to.
     */
    public static IServer getAllBusLines(String cid, OnServerCallback callback) {
        Map<String,String> map = new HashMap<>();
        map.put("T", AppSettings.getToken());
        map.put("cid", cid);
        Server server = new Server();
        server.post(Config.GetAllBusLines, map, callback);
        return server;
    }
    public static IServer getAllLines(String cid, OnServerCallback callback) {
        Map<String,String> map = new HashMap<>();
        map.put("T", AppSettings.getToken());
        map.put("cid", cid);
        Server server = new Server();
        server.post(Config.GetAllLines, map, callback);
        return server;
    }
    /**
     * Keyed by a line id "rid". The station, message, node and location requests below key on
     * "sid" instead.
     */
    public static IServer getAllSubLines(String rid, OnServerCallback callback) {
        Map<String,String> map = new HashMap<>();
        String T = AppSettings.getToken();
        map.put("T", T);
        map.put("rid", rid);
        Server server = new Server();
        server.post(Config.GetAllSubLines, map, callback);
        return server;
    }
    /**
     * getRouteStations, getSubrouteMsg and getRouteNodes all send the same two keys, "T" and
     * "sid". The endpoint alone decides what comes back.
     */
    public static IServer getRouteStations(String sid,OnServerCallback callback) {
        Map<String,String> map = new HashMap<>();
        String T = AppSettings.getToken();
        map.put("T", T);
        map.put("sid", sid);
        Server server = new Server();
        server.post(Config.GetRouteStations, map, callback);
        return server;
    }
    public static IServer getSubrouteMsg(String sid,OnServerCallback callback) {
        Map<String,String> map = new HashMap<>();
        map.put("sid", sid);
        map.put("T", AppSettings.getToken());
        Server server = new Server();
        server.post(Config.GetSubrouteMsg, map, callback);
        return server;
    }
    public static IServer getRouteNodes(String sid,OnServerCallback callback) {
        Map<String,String> map = new HashMap<>();
        String T = AppSettings.getToken();
        map.put("T", T);
        map.put("sid", sid);
        Server server = new Server();
        server.post(Config.GetRouteNodes, map, callback);
        return server;
    }
    /**
     * bTestMode switches only the endpoint, between GetRouteNodesAndStakesTest and
     * GetRouteNodesAndStakes. The parameter map is the same in both branches, so test and live
     * routes get an identical request body.
     */
    public static IServer getRouteNodesAndStakes(String sid, boolean bTestMode, OnServerCallback callback) {
        Map<String,String> map = new HashMap<>();
        String T = AppSettings.getToken();
        map.put("T", T);
        map.put("sid", sid);
        Server server = new Server();
        if (bTestMode) {
            server.post(Config.GetRouteNodesAndStakesTest, map, callback);
        }else {
            server.post(Config.GetRouteNodesAndStakes, map, callback);
        }
        return server;
    }
    /**
     * Each call makes its own Server. A caller that polls bus positions therefore gets a separate
     * IServer for every request and must keep the latest one if it needs it.
     */
    public static IServer getBusLocation(String sid,OnServerCallback callback){
        String T = AppSettings.getToken();
        Map<String,String> map = new HashMap<>();
        map.put("sid", sid);
        map.put("T", T);
        Server server = new Server();
        server.post(Config.GetBusLocation, map, callback);
        return server;
    }
    /**
     * Free-text search within city cid. queryRouteByDest below posts to the same QueryRoute
     * endpoint but sends "from" and "to" in place of "query" and "cid". The two requests differ
     * only in which keys they carry.
     */
    public static IServer queryRoute(String query,String cid, OnServerCallback callback){
        Map<String,String> map = new HashMap<>();
        map.put("query", query);
        map.put("cid", cid);
        map.put("T", AppSettings.getToken());
        Server server = new Server();
        server.post(Config.QueryRoute, map, callback);
        return server;
    }
    /**
     * Same three values as queryRoute, but sent to the QuerySuggestions endpoint.
     */
    public static IServer getQuerySuggestions(String query,String cid, OnServerCallback callback){
        Map<String,String> map = new HashMap<>();
        String T = AppSettings.getToken();
        map.put("T", T);
        map.put("query", query);
        map.put("cid", cid);
        Server server = new Server();
        server.post(Config.QuerySuggestions, map, callback);
        return server;
    }
    /**
     * No "cid" is sent here, so the city is not part of this request even though the endpoint is
     * shared with queryRoute.
     */
    public static IServer queryRouteByDest(String from, String to,OnServerCallback callback){
        Map<String,String> map = new HashMap<>();
        String T = AppSettings.getToken();
        map.put("T", T);
        map.put("from", from);
        map.put("to", to);
        Server server = new Server();
        server.post(Config.QueryRoute, map, callback);
        return server;
    }
    public static IServer allCities(OnServerCallback callback){
        Map<String,String> map = new HashMap<>();
        String T = AppSettings.getToken();
        map.put("T", T);
        Server server = new Server();
        server.post(Config.AllCities, map, callback);
        return server;
    }
    /**
     * Longitude and latitude arrive as strings and are forwarded as-is. They are not parsed or
     * range-checked, so formatting them is the caller's job.
     */
    public static IServer queryStationsByMap(String cid, String lon, String lat, OnServerCallback callback){
        Map<String,String> map = new HashMap<>();
        String T = AppSettings.getToken();
        map.put("T", T);
        map.put("cid", cid);
        map.put("lon", lon);
        map.put("lat", lat);
        Server server = new Server();
        server.post(Config.QueryStationsByMap, map, callback);
        return server;
    }
    /**
     * Same location fields as queryStationsByMap plus "sta_name", posted to QuerySubLinesByMap.
     */
    public static IServer querySubLinesByMap(String cid, String lon, String lat,String sta_name,OnServerCallback callback){
        Map<String,String> map = new HashMap<>();
        String T = AppSettings.getToken();
        map.put("T", T);
        map.put("cid", cid);
        map.put("lon", lon);
        map.put("lat", lat);
        map.put("sta_name", sta_name);
        Server server = new Server();
        server.post(Config.QuerySubLinesByMap, map, callback);
        return server;
    }
    /**
     * Feedback on route sid, with category ids ftid and ftsid. "title" is always sent as an empty
     * string, and the text travels only in "content".
     */
    public static IServer postFeedback(String sid, String ftid, String ftsid, String content,ArrayList<String> imgs, OnServerCallback callback) {
        Map<String,String> map = new HashMap<>();
        String T = AppSettings.getToken();
        map.put("T", T);
        map.put("sid", sid);
        map.put("ftid", ftid);
        map.put("ftsid", ftsid);
        map.put("title", "");
        map.put("content", content);
        // Images become numbered keys counted from 1. A list of three entries is sent as img1,
        // img2 and img3. An empty list adds no image keys, and a null list throws
        // NullPointerException at size().
        for (int i = 0; i < imgs.size();i++) {
            map.put("img"+ (i+1), imgs.get(i));
        }
        Server server = new Server();
        server.post(Config.PostFeedback, map, callback);
        return server;
    }
    /**
     * Paged listing. snapshot and page are forwarded without change. The same pair is taken by the
     * other "my", record, talk, reminder, card and notice lists below, so a caller passes both on
     * every page request.
     */
    public static IServer getMyFeedback(String snapshot,String page,OnServerCallback callback) {
        Map<String,String> map = new HashMap<>();
        map.put("T", AppSettings.getToken());
        map.put("snapshot", snapshot);
        map.put("page", page);
        Server server = new Server();
        server.post(Config.GetMyFeedback, map, callback);
        return server;
    }
    /**
     * Looks up feedback by route sid together with an item id. Both are forwarded unchanged.
     */
    public static IServer getRouteFeedback(String sid,String id,OnServerCallback callback) {
        Map<String,String> map = new HashMap<>();
        String T = AppSettings.getToken();
        map.put("T", T);
        map.put("sid", sid);
        map.put("id", id);
        Server server = new Server();
        server.post(Config.GetRouteFeedback, map, callback);
        return server;
    }
    /**
     * The parameter Is_admin is sent under the lowercase key "is_admin". uid and fid are forwarded
     * as given.
     */
    public static IServer postComment(String fid,String uid,String Is_admin,String content,OnServerCallback callback) {
        Map<String,String> map = new HashMap<>();
        map.put("T", AppSettings.getToken());
        map.put("fid", fid);
        map.put("uid", uid);
        map.put("is_admin", Is_admin);
        map.put("content", content);
        Server server = new Server();
        server.post(Config.PostComment, map, callback);
        return server;
    }
    public static IServer postTalkComment(String tid, String to_id,String content, OnServerCallback callback) {
        Map<String,String> map = new HashMap<>();
        String T = AppSettings.getToken();
        map.put("T", T);
        map.put("tid", tid);
        // to_id is added only when it is non-null. Passing null sends a request with no "to_id"
        // key at all, rather than an empty value. "tid" and "content" are always present.
        if (to_id !=null) {
            map.put("to_id", to_id);
        }
        map.put("content", content);
        Server server = new Server();
        server.post(Config.PostTalkComment, map, callback);
        return server;
    }
    /**
     * The argument named cid goes out under "cid", the same key the city-scoped requests use for a
     * city id.
     */
    public static IServer deleteMyComment(String cid,OnServerCallback callback) {
        Map<String,String> map = new HashMap<>();
        String T = AppSettings.getToken();
        map.put("T", T);
        map.put("cid", cid);
        Server server = new Server();
        server.post(Config.DeleteMyComment, map, callback);
        return server;
    }
    /**
     * Talk post on route sid with category ttid. Like postFeedback, it always sends an empty
     * "title".
     */
    public static IServer postTalk(String sid,String ttid,String content,ArrayList<String> imgs, OnServerCallback callback) {
        Map<String,String> map = new HashMap<>();
        map.put("T", AppSettings.getToken());
        map.put("title","");
        map.put("sid", sid);
        map.put("ttid", ttid);
        map.put("content", content);
        // Same numbering as postFeedback: index 0 becomes img1. A null list throws before the
        // Server is created.
        for (int i = 0; i < imgs.size();i++) {
            map.put("img"+ (i+1), imgs.get(i));
        }
        Server server = new Server();
        server.post(Config.PostTalk, map, callback);
        return server;
    }
    public static IServer getMyTalk(String snapshot,String page,OnServerCallback callback) {
        Map<String,String> map = new HashMap<>();
        String T = AppSettings.getToken();
        map.put("T", T);
        map.put("snapshot", snapshot);
        map.put("page", page);
        Server server = new Server();
        server.post(Config.GetMyTalk, map, callback);
        return server;
    }
    public static IServer deleteMyTalk(String tid,OnServerCallback callback) {
        Map<String,String> map = new HashMap<>();
        map.put("T", AppSettings.getToken());
        map.put("tid", tid);
        Server server = new Server();
        server.post(Config.DeleteMyTalk, map, callback);
        return server;
    }
    /*报名信息*/
    public static IServer getRegisterCheckingRecords(String snapshot,String page,OnServerCallback callback) {
        Map<String,String> map = new HashMap<>();
        String T = AppSettings.getToken();
        map.put("T", T);
        map.put("snapshot", snapshot );
        map.put("page", page);
        // The "type" value "checking" is the only difference from getRegisterCheckedRecords, which
        // sends "checked" to the same GetRegisterRecords endpoint with otherwise identical keys.
        map.put("type", "checking");
        Server server = new Server();
        server.post(Config.GetRegisterRecords, map, callback);
        return server;
    }
    public static IServer getRegisterCheckedRecords(String snapshot,String page,OnServerCallback callback) {
        Map<String,String> map = new HashMap<>();
        String T = AppSettings.getToken();
        map.put("T", T);
        map.put("snapshot", snapshot );
        map.put("page", page);
        map.put("type", "checked");
        Server server = new Server();
        server.post(Config.GetRegisterRecords, map, callback);
        return server;
    }
    /**
     * Route-scoped paging: the same snapshot and page pair as the personal lists, plus "sid".
     */
    public static IServer getRouteTalk(String sid,String snapshot,String page,OnServerCallback callback) {
        Map<String,String> map = new HashMap<>();
        String T = AppSettings.getToken();
        map.put("T", T);
        map.put("sid", sid);
        map.put("snapshot", snapshot);
        map.put("page", page);
        Server server = new Server();
        server.post(Config.GetRouteTalk, map, callback);
        return server;
    }
    /**
     * Reminder setup. All seven values are forwarded as strings. Nothing here checks time_start
     * against time_end or validates repeat or distances.
     */
    public static IServer sendReminder(String sid,String rsid,String time_start,String time_end,String repeat,String distances, OnServerCallback callback) {
        Map<String,String> map = new HashMap<>();
        String T = AppSettings.getToken();
        map.put("T", T);
        map.put("sid", sid);
        map.put("rsid", rsid);
        map.put("time_start", time_start);
        map.put("time_end", time_end);
        map.put("repeat", repeat);
        map.put("distances", distances);
        Server server = new Server();
        server.post(Config.SendReminder, map, callback);
        return server;
    }
    /**
     * Lists reminders page by page. deleteReminder below removes one by its rid.
     */
    public static IServer getReminder(String snapshot,String page,OnServerCallback callback) {
        Map<String,String> map = new HashMap<>();
        map.put("T", AppSettings.getToken());
        map.put("snapshot", snapshot);
        map.put("page", page);
        Server server = new Server();
        server.post(Config.Reminder, map, callback);
        return server;
    }
    public static IServer deleteReminder(String rid, OnServerCallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("T", AppSettings.getToken());
        map.put("rid", rid);
        Server server = new Server();
        server.post(Config.DeleteReminder, map, callback);
        return server;
    }
    /**
     * Card records use the same snapshot and page paging as the other lists, with no extra filter.
     */
    public static IServer getCardRecords(String snapshot,String page,OnServerCallback callback) {
        Map<String, String> map = new HashMap<>();
        String T = AppSettings.getToken();
        map.put("T", T);
        map.put("snapshot", snapshot);
        map.put("page", page);
        Server server = new Server();
        server.post(Config.CardRecords, map, callback);
        return server;
    }
    /**
     * Notice publishing. rid, sid, cid, scope, npid, area_id and content are all sent unchanged.
     * Nothing here checks that the ids agree with each other or with the chosen scope.
     */
    public static IServer postNotice(String rid, String sid, String cid, String scope,String npid,String area_id,String content, OnServerCallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("T", AppSettings.getToken());
        map.put("rid", rid);
        map.put("sid", sid);
        map.put("cid", cid);
        map.put("scope", scope);
        map.put("npid", npid);
        map.put("area_id", area_id);
        map.put("content", content);
        Server server = new Server();
        server.post(Config.SendNotice, map, callback);
        return server;
    }

    /**
     * Only the admin notice list is filtered by a caller-supplied cid. getMyNotices and getMyMsgs
     * below take paging values alone.
     */
    public static IServer getAdminNotices(String cid, String snapshot, String page,OnServerCallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("T", AppSettings.getToken());
        map.put("cid", cid);
        map.put("snapshot", snapshot);
        map.put("page", page);
        Server server = new Server();
        server.post(Config.Notices, map, callback);
        return server;
    }
    public static IServer getMyNotices(String snapshot, String page,OnServerCallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("T", AppSettings.getToken());
        map.put("snapshot", snapshot);
        map.put("page", page);
        Server server = new Server();
        server.post(Config.MyNotices, map, callback);
        return server;
    }
    public static IServer getMyMsgs(String snapshot, String page, OnServerCallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("T", AppSettings.getToken());
        map.put("snapshot", snapshot);
        map.put("page", page);
        Server server = new Server();
        server.post(Config.MyMessages, map, callback);
        return server;
    }

    /**
     * Problem report. The version name and code come from the caller here, whereas getAppInitData
     * and getVersion read them from AppHelper.
     */
    public static IServer postProblems(String version_name,String version_code,String content,String log, OnServerCallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("T", AppSettings.getToken());
        map.put("app_type", APP_TYPE);
        map.put("version_name", version_name);
        map.put("version_code", version_code);
        map.put("content", content);
        map.put("log", log);
        Server server = new Server();
        server.post(Config.PostProblems, map, callback);
        return server;
    }
    /**
     * Startup request. It combines the token, the current city from AppSettings, and the channel
     * and version read from AppHelper at call time.
     */
    public static IServer getAppInitData(OnServerCallback callback) {
        Map<String, String> map = new HashMap<>();
        String T = AppSettings.getToken();
        String app_channel = AppHelper.getAppChannel();
        String version_name = AppHelper.getVersionName();
        int version_code = AppHelper.getVersionCode();
        String app_type = APP_TYPE;
        map.put("T", T);
        map.put("cid", AppSettings.getCurCityID());
        map.put("app_type",app_type );
        map.put("app_channel", app_channel);
        map.put("version_name",version_name );
        // version_code is an int from AppHelper turned into text by string concatenation, so 42 is
        // sent as "42".
        map.put("version_code", ""+version_code);
        Server server = new Server();
        server.post(Config.AppInitData, map, callback);
        return server;
    }
    /**
     * The city comes from AppSettings.getCurCityID() rather than from a parameter, so the answer
     * follows whatever city is currently selected.
     */
    public static IServer getAdminContactInfo(OnServerCallback callback) {
        Map<String, String> map = new HashMap<>();
        String T = AppSettings.getToken();
        map.put("T", T);
        map.put("cid", AppSettings.getCurCityID());
        Server server = new Server();
        server.post(Config.AdminContactInfo, map, callback);
        return server;
    }
    /**
     * Push-token registration. The user is identified by "user_id" from AppSettingsFm.getNewMId()
     * instead of by "T". A fixed "device_type" value of "3" goes with the token under
     * "jp_device_no".
     */
    public static IServer postJpDeviceToken(String jp_device_token,OnServerCallback callback) {
        Map<String, String> map = new HashMap<>();
        AppSettings.getToken();
        map.put("user_id", AppSettingsFm.getNewMId());
        map.put("jp_device_no",jp_device_token);
        map.put("device_type","3");

        Server server = new Server();
        server.post(Config.UpdateJpushDeviceToken, map, callback);
        return server;
    }
    /**
     * Sends only "user_id", taken from the same AppSettingsFm.getNewMId() source as
     * postJpDeviceToken, to DeleteJpushToken.
     */
    public static IServer deleteJPToken(OnServerCallback callback)
    {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", AppSettingsFm.getNewMId());
        Server server = new Server();
        server.post(Config.DeleteJpushToken, map, callback);
        return server;
    }

    /**
     * Every id is forwarded unchanged. The cid passed here is used instead of the stored current
     * city.
     */
    public static IServer getUserInitData(String cid, String rrid, String tid, String crid, String fid, OnServerCallback callback) {
        Map<String, String> map = new HashMap<>();
        String T = AppSettings.getToken();
        map.put("T", T);
        map.put("cid", cid);
        map.put("rrid", rrid);
        map.put("tid", tid);
        map.put("crid", crid);
        map.put("fid", fid);
        Server server = new Server();
        server.post(Config.UserInitData, map, callback);
        return server;
    }
    /**
     * Version check. It builds the same parameters as getAppInitData minus "cid", reading channel
     * and version from AppHelper at call time.
     */
    public static IServer getVersion(OnServerCallback callback) {
        String T = AppSettings.getToken();
        String app_channel = AppHelper.getAppChannel();
        String version_name = AppHelper.getVersionName();
        int version_code = AppHelper.getVersionCode();
        String app_type =APP_TYPE;

        Map<String, String> map = new HashMap<>();
        map.put("T", T);
        map.put("app_type",app_type );
        map.put("app_channel", app_channel);
        map.put("version_name",version_name);
        map.put("version_code", ""+version_code);

        Server server = new Server();
        server.post(Config.Version, map, callback);
        return server;
    }
    /**
     * user_image is sent as a single string value. This class does no upload or encoding.
     */
    public static IServer postProfile(String user_image, OnServerCallback callback) {
        Map<String, String> map = new HashMap<>();
        String T = AppSettings.getToken();
        map.put("T", T);
        map.put("user_image", user_image);
        Server server = new Server();
        server.post(Config.PostProfile, map, callback);
        return server;
    }

    /**
     * Title, content and image_url are sent as given, beside the session token.
     */
    public static IServer postShare(String title,String content, String image_url, OnServerCallback callback) {
        Map<String, String> map = new HashMap<>();
        String T = AppSettings.getToken();
        map.put("T", T);
        map.put("title", title);
        map.put("content", content);
        map.put("image_url", image_url);

        Server server = new Server();
        server.post(Config.PostShare, map, callback);
        return server;
    }
    /**
     * data is one prebuilt string. Any structure inside it has to be encoded by the caller before
     * this request is built.
     */
    public static IServer postRouteTimeInfo(String data, OnServerCallback callback) {
        Map<String, String> map = new HashMap<>();
        String T = AppSettings.getToken();
        map.put("T", T);
        map.put("data", data);

        Server server = new Server();
        server.post(Config.PostRouteTimeInfo, map, callback);
        return server;
    }
    /**
     * Second login path to the same Config.Login endpoint as login. It sends a token from
     * AppSettingsFm.getTokenUapp() in place of a username and password, and it omits both the push
     * device token and "T".
     */
    public static IServer loginUapp(OnServerCallback callback) {
        String token = AppSettingsFm.getTokenUapp();
        String cid = AppSettings.getCurCityID();
        Map<String,String> map = new HashMap<>();
        map.put("app_type", APP_TYPE);
        map.put("cid", cid);
        map.put("token", token);
        Server server = new Server();
        server.post(Config.Login, map, callback);
        return server;
    }
}
