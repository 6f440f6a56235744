/*
 * Decides on every resume how to sign the user in and where to go next, with a full-screen splash
 * shown meanwhile. Builds whose channel contains "MOA" first try single sign-on through
 * SSOAuthCheckManager, and other builds go straight to saved-credential auto login. Each path can
 * fall back to the other or to LoginActivity1. A successful login by either route stores the
 * token, user id, login data and main routes, then fetches app init data before MainActivity
 * opens. The persisted login location (0, 1 or 2) carries the SSO outcome from one launch to the
 * next and steers the next resume.
 */
package com.solrotra.busservice.controller.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.Window;
import android.view.WindowManager;

import cn.com.talletia.android.securityauth.interfaces.SSOAuthCheckCallBack;
import cn.com.talletia.android.securityauth.manager.SSOAuthCheckManager;
import cn.com.talletia.android.securityauth.manager.SSOAuthManager;
import cn.com.talletia.android.securityauth.model.SSOAuthResultData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseActivity;
import com.solrotra.busservice.base.server_interface.IServer;
import com.solrotra.busservice.base.server_interface.InterfaceFunc;
import com.solrotra.busservice.base.ui.dialog.CustomDialog;
import com.solrotra.busservice.common.AppSettings;
import com.solrotra.busservice.common.helper.AppHelper;
import com.solrotra.busservice.common.util.EncoderUtil;
import com.solrotra.busservice.common.util.LogUtil;
import com.solrotra.busservice.common.util.UIUtil;
import com.solrotra.busservice.controller.activity.main.MainActivity;
import com.solrotra.busservice.model.dao.DataManager;
import com.solrotra.busservice.model.server_model.app_init_data.AppInitData;
import com.solrotra.busservice.model.server_model.login.Login;
import com.solrotra.busservice.model.server_model.login.MainRoute;
import com.solrotra.busservice.model.server_model.login.MyRegistStation;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页面
 */
public class SplashActivity extends BaseActivity {

    /**
     * Carries the SSO user id from doLoginWithMoa, which reads it from the stored auth data, to
     * the asynchronous server reply, which saves it to DataManager.
     */
    private String userId = "";// 用户ID

    /**
     * Set once the SSO check reports that MOA is absent; onAppClosePre then does nothing, so the
     * not-installed callback alone decides where to go.
     */
    private boolean isMOANotInstalled = false;// 是否没有安装MOA

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // requestWindowFeature has to be called before setContentView, so the title bar is removed
        // before the layout is set; the fullscreen flag can be applied afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去标题栏
        setContentView(R.layout.bus_activity_splash);

        // 全屏显示（FLAG_FULLSCREEN全屏）
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }

    /**
     * Runs on every resume, not only on first creation, so coming back to this screen starts the
     * login decision again.
     */
    @Override
    protected void onResume() {

        super.onResume();

        /**
         *1.moa登陆使用单点登陆和手动输入用户名密码登陆。 2.其他使用用户名密码登录，并自动登陆。
         */
        if (AppHelper.getAppChannel().contains("MOA")) {
            doMoaLogin();
        } else {
            doNormalLogin();
        }

    }

    /**
     * moa登陆策略判断
     */
    private void doMoaLogin() {

        /**
         * 检查登陆状态 判断上一次登陆状态 上一次已经登陆成功
         */
        if (AppSettings.getLoginLocation() == 2) {
            // Location 2 is stored by onAppClosePre when SSO closes with a non-zero location, so
            // SSO is skipped and saved credentials are used; 0 or 1 leads to the delayed SSO
            // attempt.
            doCheckLoginStatus();// 尝试自动登陆
        } else {
            doSplashEvent();// 尝试进行单点登陆
        }
    }

    /**
     * 普通登陆流程策略
     */
    private void doNormalLogin() {

        boolean firstLaunch = AppSettings.getIsAppFirstLaunch();
        if (firstLaunch) {

            goAppIntroActivity();// 跳转应用介绍页面

        } else {
            doCheckLoginStatus();// 尝试自动登陆
        }
    }

    /**
     * 提示设置防火墙
     */
    private void showFireWallIntro() {

        // The single button dismisses the dialog and finishes the activity, so the login flow does
        // not continue from here.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("试试:手机设置->受保护的后台应用->找到MOA，开启后面的开关");
        builder.setTitle("不能正常启动MOA单点登陆?");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

                finish();

            }
        });

        CustomDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 启动页延时后判断登陆方式
     */
    private void doSplashEvent() {
        // Keeps the splash up for 1000 ms before choosing between the intro page and SSO; the
        // Handler is created on the main thread in onResume, so the Runnable also runs there.
        new Handler().postDelayed(new Runnable() {

            public void run() {

                boolean firstLaunch = AppSettings.getIsAppFirstLaunch();
                if (firstLaunch) {

                    // 跳转应用介绍页面
                    goAppIntroActivity();

                } else {
                    checkSSOLogin();// 尝试单点登陆
                }

            }

        }, 1000);


    }

    /**
     * 检查单点登陆
     */
    private void checkSSOLogin() {

        // Each SSO outcome resets or advances the stored login location and then picks the next
        // step. Only onAuthSuccess goes on to the server SSO login, while errors and a missing MOA
        // fall back to saved-credential login.
        SSOAuthCheckCallBack mSSOAuthCheckCallback = new SSOAuthCheckCallBack() {

            @Override
            public void onAppClosePre() {

                // Trace: the first close, with location 0, finishes the activity and stores 1. A
                // later close, with location 1 or 2, stores 2 and tries auto login, so the next
                // resume skips SSO in doMoaLogin.
                if (!isMOANotInstalled) {
                    if (AppSettings.getLoginLocation() == 0) {
                        finish();
                        AppSettings.setLoginLocation(1);
                    } else {
                        AppSettings.setLoginLocation(2);
                        doCheckLoginStatus();
                    }
                }
            }

            @Override
            public void onMOANotInstalled() {

                AppSettings.setLoginLocation(0);

                isMOANotInstalled = true;
                doCheckLoginStatus();

            }

            @Override
            public void onAuthSuccess() {
                /**
                 * 单点登陆成功，置位登陆操作未处于内网或者外网
                 */
                AppSettings.setLoginLocation(0);
                doLoginWithMoa();
            }

            @Override
            public void onHttpError(String strCode, String strMsg) {

                /**
                 * 单点登陆错误，置位登陆操作未处于内网或者外网
                 */
                AppSettings.setLoginLocation(0);
                doCheckLoginStatus();
            }

        };

        SSOAuthCheckManager acm = new SSOAuthCheckManager(this, "SSO_APP_ID_PLACEHOLDER",
                mSSOAuthCheckCallback, false);
        // SSO settings are read from the map_sso_config XML resource and the inner network is
        // selected before check() starts the asynchronous check.
        acm.config(R.xml.map_sso_config);

        acm.configToInnerNet();

        // 开始检查
        acm.check();
    }

    /**
     * 单点登陆成功回调
     */
    private void doLoginWithMoa() {

        SSOAuthManager mSSOAuthManager = new SSOAuthManager(this, "SSO_APP_ID_PLACEHOLDER");
        SSOAuthResultData data = mSSOAuthManager.readAuthData();

        userId = data.getUserId();

        /* MOA登录 */
        InterfaceFunc.moaSSO(data.getUserId(), data.getToken(),
                data.getCryptoPassword(), data.getTimestamp(),
                new IServer.OnServerCallback() {

                    @Override
                    public void onReturn(IServer server, JSONObject jsRespone) {

                        handleDoLoginWithMoaReturn(server, jsRespone);

                    }

                });
    }

    private void handleDoLoginWithMoaReturn(IServer server,
                                            JSONObject jsRespone) {

        // When the server rejects the SSO credentials, the code falls back to saved-credential
        // login instead of opening the login page directly.
        if (!server.getSucc()) {

            UIUtil.showToastShort("moa单点登陆失败");

            doCheckLoginStatus();
        } else {

            DataManager.self().setUserId(this.userId);// save userName

            String token = null;

            try {

                // "T" carries the session token and "D" the login payload; a missing key throws
                // JSONException, which the catch below handles.
                token = jsRespone.getString("T");

                AppSettings.setToken(token);

                JSONObject dataObject = jsRespone.getJSONObject("D");

                Gson gson = new Gson();
                Type type = new TypeToken<Login>() {
                }.getType();
                Login loginD = gson.fromJson(dataObject.toString(), type);

                DataManager.self().setLoginData(loginD);

                // AppHelper turns the registrations from the login payload into main routes, which
                // are cached beside the login data.
                ArrayList<MyRegistStation> mMyRegistStations = loginD
                        .getMy_registrations();

                ArrayList<MainRoute> mMainRoutes = AppHelper
                        .getMainRoutes(mMyRegistStations);
                DataManager.self().setmMainRoutes(mMainRoutes);

                // Init data is requested only after the token, user id, login data and routes are
                // stored, because MainActivity opens from that request's success.
                getAppInitData();

            } catch (Exception e) {

                // Any exception here, including JSON or Gson parsing failures, is logged and
                // reported, and the login page then opens after 1000 ms.
                LogUtil.logAndReport(SplashActivity.class.getName(), e);

                UIUtil.showToastShort("系统出错");
                new Handler().postDelayed(new Runnable() {

                    public void run() {
                        goLoginActivity();
                    }

                }, 1000);

            }
        }
    }

    /**
     * 转入登录页面
     */
    private void goLoginActivity() {

        // The splash is finished right after the target starts, so Back does not return to it; the
        // slide animation is applied after finish. The other two navigation methods follow the
        // same order.
        Intent intent = new Intent(this, LoginActivity1.class);
        startActivity(intent);
        finish();

        overridePendingTransition(com.solrotra.busservice.R.anim.bus_slide_in_right,
                com.solrotra.busservice.R.anim.bus_slide_out_left);
    }

    /**
     * 应用介绍页面
     */
    private void goAppIntroActivity() {

        Intent intent = new Intent(this, AppIntroActivity.class);
        startActivity(intent);
        finish();

        overridePendingTransition(com.solrotra.busservice.R.anim.bus_slide_in_right,
                com.solrotra.busservice.R.anim.bus_slide_out_left);
    }

    /**
     * 应用主页面
     */
    private void goMainActivity() {

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();

        overridePendingTransition(com.solrotra.busservice.R.anim.bus_slide_in_right,
                com.solrotra.busservice.R.anim.bus_slide_out_left);
    }

    /**
     * 判断自动登陆
     */
    private void doCheckLoginStatus() {

        // Auto login needs both the encoded user id and the encoded password saved as non-empty
        // strings; otherwise the login page opens after 1000 ms.
        boolean bAutoLogin = false;

        // userid&password;string type
        String userIDEncode = AppSettings.getEncodeUserID();
        String passwordEncode = AppSettings.getEncodePassword();

        // check login
        if (!userIDEncode.equals("") && !passwordEncode.equals("")) {
            bAutoLogin = true;
        }

        String userId = AppSettings.getUserName();

        if (bAutoLogin) {
            // The stored user name and the still-encoded password are sent, and handleLoginReturn
            // handles the reply.
            doLogin(userId, passwordEncode);
        } else {

            new Handler().postDelayed(new Runnable() {

                public void run() {
                    goLoginActivity();
                }

            }, 1000);
        }
    }


    private void doLogin(String userIDEncode, String passwordEncode) {

        InterfaceFunc
                .login(userIDEncode, passwordEncode, new IServer.OnServerCallback() {

                    @Override
                    public void onReturn(IServer server, JSONObject jsRespone) {

                        handleLoginReturn(server, jsRespone);
                    }
                });

    }

    private void handleLoginReturn(IServer server, JSONObject jsRespone) {

        if (!server.getSucc()) {

            UIUtil.showToastShort("自动登陆失败");

            new Handler().postDelayed(new Runnable() {

                public void run() {
                    goLoginActivity();
                }

            }, 1000);
        } else {

            try {

                String userIDEncode = AppSettings.getEncodeUserID();

                // The plain user id comes from the saved encoded form by applying
                // EncoderUtil.moveFirst2Last, then Base64 decoding, then an XOR with the fixed
                // key, in that order.
                byte[] userID64 = Base64.decode(
                        EncoderUtil.moveFirst2Last(userIDEncode), Base64.DEFAULT);

                String userID = new String(EncoderUtil.XORencrypt(userID64,
                        "XOR_KEY_PLACEHOLDER"));

                DataManager.self().setUserId(userID);// put userName

                String token = jsRespone.getString("T");
                AppSettings.setToken(token);

                // The server login time is saved in both branches. When AppHelper.isNeedLoginAgain
                // returns true for it, the login page opens without storing login data or routes,
                // though the token and user id are already saved.
                String loginTime = jsRespone.getString("login_time");

                if (AppHelper.isNeedLoginAgain(loginTime)) {
                    AppSettings.setAppLaunchServerTime(loginTime);
                    goLoginActivity();
                } else {

                    AppSettings.setAppLaunchServerTime(loginTime);

                    // Same parsing as the SSO path: payload "D" becomes a Login, its registrations
                    // become main routes, and both are cached before init data is fetched.
                    JSONObject dataObject = jsRespone.getJSONObject("D");

                    Gson gson = new Gson();
                    Type type = new TypeToken<Login>() {
                    }.getType();
                    Login loginD = gson.fromJson(dataObject.toString(), type);

                    DataManager.self().setLoginData(loginD);

                    ArrayList<MyRegistStation> mMyRegistStations = loginD
                            .getMy_registrations();

                    ArrayList<MainRoute> mMainRoutes = AppHelper
                            .getMainRoutes(mMyRegistStations);
                    DataManager.self().setmMainRoutes(mMainRoutes);

                    getAppInitData();
                }

            } catch (Exception e) {

                // Failures in decoding, JSON access or parsing are reported and end at the login
                // page after 1000 ms; unlike the rejected-login branch, no toast is shown.
                LogUtil.logAndReport(SplashActivity.class.getName(), e);

                new Handler().postDelayed(new Runnable() {

                    public void run() {
                        goLoginActivity();
                    }

                }, 1000);
            }

        }
    }

    /**
     * Last step of both login paths. On success the init data is parsed, marked with object status
     * true and cached, and MainActivity opens. On failure the login page opens at once, without
     * the 1000 ms delay used elsewhere.
     */
    private void getAppInitData() {

        InterfaceFunc.getAppInitData(new IServer.OnServerCallback() {

            @Override
            public void onReturn(IServer server, JSONObject jsRespone) {

                if (!server.getSucc()) {
                    UIUtil.showToastShort("自动登陆失败");
                    goLoginActivity();
                } else {

                    try {
                        JSONObject dataObject = jsRespone.getJSONObject("D");

                        Gson gson = new Gson();
                        Type type = new TypeToken<AppInitData>() {
                        }.getType();
                        AppInitData appInitData = gson.fromJson(
                                dataObject.toString(), type);
                        appInitData.setObjectStatus(true);

                        DataManager.self().setAppInitData(appInitData);

                        goMainActivity();

                    } catch (JSONException e) {

                        // A missing or non-object "D" lands here and gets the same toast and
                        // login-page fallback as a server failure.
                        UIUtil.showToastShort("自动登陆失败");
                        LogUtil.logAndReport(SplashActivity.class.getName(), e);
                        goLoginActivity();
                    }

                }

            }
        });
    }
}
