/*
 * Runs a two-step startup sequence: a login request, then, only if login succeeds and parses, a
 * request for app init data. The responses are parsed with Gson and stored in DataManager,
 * AppSettings and BaseMainApp. The caller learns the outcome through the InitBusInterface kept in
 * the static bus field. Start it with initBusLoginData; each handler runs inside a server
 * callback, so the steps happen in order as the responses arrive.
 */
package com.solrolor.eservice.common;

import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrolor.eservice.base.BaseApplication;
import com.solrolor.eservice.base.BaseMainApp;
import com.solrolor.eservice.main.login.LoginActivity;
import com.solrotra.busservice.base.server_interface.IServer;
import com.solrotra.busservice.base.server_interface.InterfaceFunc;
import com.solrotra.busservice.base.ui.view.LoadingView;
import com.solrotra.busservice.common.AppSettings;
import com.solrotra.busservice.common.helper.AppHelper;
import com.solrotra.busservice.common.util.LogUtil;
import com.solrotra.busservice.common.util.UIUtil;
import com.solrotra.busservice.model.dao.DataManager;
import com.solrotra.busservice.model.server_model.app_init_data.AppInitData;
import com.solrotra.busservice.model.server_model.login.Login;
import com.solrotra.busservice.model.server_model.login.MainRoute;
import com.solrotra.busservice.model.server_model.login.MyRegistStation;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

public class InitZteBusData {
    /**
     * Holds the callback from the latest initBusLoginData call, and both handlers read it, so a
     * second call made before the first finishes also redirects the first call's result.
     */
    public static InitBusInterface bus;

    public static void initBusLoginData(final InitBusInterface callback) {
        bus = callback;
        InterfaceFunc.loginUapp(new IServer.OnServerCallback() {


            @Override
            public void onReturn(IServer server, JSONObject jsRespone) {
                handleLoginReturn(server, jsRespone);
            }
        });
    }

    private static void handleLoginReturn(IServer server, JSONObject jsRespone) {
        // A failed login closes the loading view and splits the outcome by server code: C00311
        // goes to onTokenInvalid and every other code to onFail.
        if (!server.getSucc()) {
            LoadingView.self().dismiss();
            if ("C00311".equals(server.getCode())) {
                bus.onTokenInvalid();
            } else {
                bus.onFail();
            }
        } else {
            // The getString and getJSONObject calls below throw when a key is missing, and that
            // exception ends in the catch.
            try {
                //获取token
                String token = jsRespone.getString("T");
                AppSettings.setToken(token);
                // 系统登录时间
                String loginTime = jsRespone.getString("login_time");
                AppSettings.setAppLaunchServerTime(loginTime);
                JSONObject dataObject = jsRespone.getJSONObject("D");
                Gson gson = new Gson();
                Type type = new TypeToken<Login>() {
                }.getType();
                Login loginD = gson.fromJson(dataObject.toString(), type);
                DataManager.self().setLoginData(loginD);
                // Only the exact string "1" sets the admin flag; null or any other value sets it
                // to false.
                if ("1".equals(loginD.getUser_type())) {//当前用户是否为公交管理员
                    BaseMainApp.getInstance().isBusAdmin = true;
                } else {
                    BaseMainApp.getInstance().isBusAdmin = false;
                }
                ArrayList<MyRegistStation> mMyRegistStations = loginD.getMy_registrations();
                //设置主要活动线路
                ArrayList<MainRoute> mMainRoutes = AppHelper.getMainRoutes(mMyRegistStations);
                DataManager.self().setmMainRoutes(mMainRoutes);
                DataManager.self().setUserId(AppSettingsFm.getNewMId());
                // Chains the second request; onSuccess is reported only from that request's
                // handler.
                getAppInitData();
            } catch (Exception e) {
                LoadingView.self().dismiss();
                LogUtil.logAndReport(LoginActivity.class.getName(), e);
                UIUtil.showToastShort("系统出错");
                LoadingView.self().dismiss();
            }


        }
    }

    /**
     * 获取app初始化数据
     */
    private static void getAppInitData() {
        InterfaceFunc.getAppInitData(new IServer.OnServerCallback() {
            @Override
            public void onReturn(IServer server, JSONObject jsRespone) {
                // The loading view is dismissed first, so it closes whatever the outcome.
                LoadingView.self().dismiss();
                if (!server.getSucc()) {
                    bus.onFail();
                    UIUtil.showToastShort("系统出错");
                } else {
                    try {
                        JSONObject dataObject = jsRespone.getJSONObject("D");
                        Gson gson = new Gson();
                        Type type = new TypeToken<AppInitData>() {
                        }.getType();
                        AppInitData appInitData = gson.fromJson(dataObject.toString(), type);
                        appInitData.setObjectStatus(true);
                        DataManager.self().setAppInitData(appInitData);
                        // The caller is told before the ACTION_GET_APP_INIT_DATA_SUCCESS broadcast
                        // is sent.
                        bus.onSuccess();
                        Intent intent = new Intent("ACTION_GET_APP_INIT_DATA_SUCCESS");
                        BaseApplication.app.sendBroadcast(intent);
                    } catch (Exception e) {
                        // If sending the broadcast throws after onSuccess has run, onFail is
                        // called as well.
                        bus.onFail();
                        LogUtil.logAndReport(InitZteBusData.class.getName(), e);
                    }
                }
            }
        });
    }
}
