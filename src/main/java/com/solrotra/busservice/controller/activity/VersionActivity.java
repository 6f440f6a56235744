/*
 * Shows the latest published version of the app and lets the user start an upgrade. onCreate binds
 * the views and then requests version info from the server. The reply is parsed into an
 * UpgradeInfo, checked, compared with the installed version code, and drives the status text,
 * update button and update log. The parsed UpgradeInfo is kept in a field so the update button can
 * pass it to UpgradeManager later.
 */
package com.solrotra.busservice.controller.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseActivity;
import com.solrotra.busservice.base.server_interface.IServer;
import com.solrotra.busservice.base.server_interface.InterfaceFunc;
import com.solrotra.busservice.base.ui.view.LoadingView;
import com.solrotra.busservice.base.upgrade.UpgradeManager;
import com.solrotra.busservice.common.helper.AppHelper;
import com.solrotra.busservice.common.util.LogUtil;
import com.solrotra.busservice.common.util.UIUtil;
import com.solrotra.busservice.model.server_model.app_init_data.UpgradeInfo;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本号
 */
public class VersionActivity extends BaseActivity {

    private TextView statusTextView; // 版本状态
    private Button updateButton; // 更新
    private TextView logTitleTextView;
    private TextView logContentTextView;
    private TextView versionNameTextView;

    /**
     * Null until a reply parses. It is kept after parsing even when the check fails, and it is
     * passed as-is to UpgradeManager on update.
     */
    private UpgradeInfo mVersion; // 更新信息
    /**
     * Set only when the reply is valid, from AppHelper.getVersionCode().
     */
    private int localAppVersionCode;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去标题栏
        setContentView(R.layout.bus_activity_version);

        initView();
        getVersion();
    }

    private void getVersion() {

        // The loading view is dismissed at the end of the callback, on both the failure and the
        // success branch.
        LoadingView.self().show(this, "获取版本信息...");

        InterfaceFunc.getVersion(new IServer.OnServerCallback() {

            @Override
            public void onReturn(IServer server, JSONObject jsRespone) {
                // When the request fails, these defaults are never used: nothing is parsed, the
                // views keep their layout content and only a toast is shown.
                boolean checkOK = true; // 初始化默认成功
                int version_code = 0; // 初始化为0
                String versionNameStr = "";

                if (!server.getSucc()) {
                    UIUtil.showToastShort("获取版本信息失败");
                } else {

                    try {
                        JSONObject dataObject = jsRespone.getJSONObject("D");

                        // 使用gson解析
                        Gson gson = new Gson();
                        Type type = new TypeToken<UpgradeInfo>() {
                        }.getType();
                        mVersion = gson.fromJson(dataObject.toString(), type);

                        /** 检查一下mVersion的字段是否是有效内容 */
                        if (mVersion == null) {
                            /** 判为无效，因为 为空 */
                            checkOK = false;
                        } else {

                            versionNameStr = mVersion.getVersion_name();
                            String versionCodeStr = mVersion.getVersion_code();
                            // An empty or null name or code marks the reply invalid. Parsing still
                            // runs afterwards, so an empty code also throws and is reported.
                            if (TextUtils.isEmpty(versionNameStr)
                                    || TextUtils.isEmpty(versionCodeStr)) {
                                checkOK = false;
                            }

                            try {
                                // Example: "15" parses to 15, while "abc" or an empty string
                                // throws NumberFormatException, which is caught, marks the reply
                                // invalid and is reported.
                                version_code =Integer.parseInt(versionCodeStr);
                            } catch (Exception e) {

                                /** 判为无效 */
                                checkOK = false;

                                LogUtil.logAndReport(
                                        VersionActivity.class.getName(), e);
                            }
                        }

                        // An invalid reply clears the version name, shows a failure status and
                        // hides both update-log views.
                        if (!checkOK) {
                            versionNameTextView.setText("");
                            statusTextView.setText("获取版本更新信息失败");
                            logTitleTextView.setVisibility(View.GONE);
                            logContentTextView.setVisibility(View.GONE);
                        } else {
                            localAppVersionCode = AppHelper.getVersionCode();

                            versionNameTextView.setText("版本：V" + versionNameStr);

                            // A server code of 0 counts as valid but never offers an update.
                            // Example: installed 12 and server 15 shows the update button;
                            // installed 15 and server 15 shows the up-to-date status.
                            if (version_code != 0
                                    && localAppVersionCode < version_code) {

                                // Both branches show the update button and end on the update
                                // prompt, because the second setText replaces the first status
                                // text.
                                if (UpgradeManager.self().isDownloadedApk(
                                        mVersion)) {

                                    /** 已下载 */
                                    updateButton.setVisibility(View.VISIBLE);
                                    statusTextView.setText("已下载");
                                    statusTextView.setText("请您更新到新版本");

                                } else {
                                    updateButton.setVisibility(View.VISIBLE);
                                    statusTextView.setText("未下载");
                                    statusTextView.setText("请您更新到新版本");
                                }

                            } else {
                                statusTextView
                                        .setText("已更新到最新版本");
                            }

                            /** 更新日志 */
                            logTitleTextView.setText(mVersion
                                    .getUpdate_log_title());// 标题
                            logContentTextView
                                    .setText(mVersion.getUpdate_log());// 内容
                        }

                    } catch (JSONException e) {
                        // A missing or non-object "D" is only logged. The views stay unchanged,
                        // and the loading view is still dismissed below.
                        LogUtil.logAndReport(VersionActivity.class.getName(), e);
                    }

                }

                LoadingView.self().dismiss();
            }
        });
    }

    private void initView() {

        // One listener serves both the back and the update controls and dispatches on the view id.
        MyOnclickListener mMyOnclickListener = new MyOnclickListener();

        // 关闭
        View goBack = findViewById(R.id.goBack);
        goBack.setOnClickListener(mMyOnclickListener);

        // 更新
        updateButton = (Button) findViewById(R.id.updateButton);
        updateButton.setOnClickListener(mMyOnclickListener);

        /** LOG */
        logTitleTextView = (TextView) findViewById(R.id.logTitleTextView);
        logContentTextView = (TextView) findViewById(R.id.logContentTextView);
        versionNameTextView = (TextView) findViewById(R.id.versionNameTextView);
        statusTextView = (TextView) findViewById(R.id.statusTextView);
    }

    /** Button点击 */
    class MyOnclickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                // 更新
                case R.id.updateButton:
                    onClickUpdate();
                    break;

                // 关闭
                case R.id.goBack:
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Passes this activity and the most recently parsed UpgradeInfo to UpgradeManager.upgrade.
     */
    private void onClickUpdate() {

        UpgradeManager.self().upgrade(this, mVersion);
    }
}
