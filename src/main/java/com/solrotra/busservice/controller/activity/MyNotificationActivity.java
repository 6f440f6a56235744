/*
 * Shows the user's reminders in a pull-to-refresh list, starting from a list and snapshot cached
 * in DataManager and merging server pages into it. initData must run before initView, because the
 * adapter is built around mReminders and initData may replace that list with the cached one.
 * Pull-down, and the first load, send page "next" once a snapshot is known, and handleData puts
 * those results at the top; pull-up sends page "last" and appends. Each successful reply replaces
 * the snapshot and writes both the snapshot and the list back to DataManager.
 */
package com.solrotra.busservice.controller.activity;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseActivity;
import com.solrotra.busservice.base.server_interface.IServer;
import com.solrotra.busservice.base.server_interface.IServer.OnServerCallback;
import com.solrotra.busservice.base.server_interface.InterfaceFunc;
import com.solrotra.busservice.common.AppSettings;
import com.solrotra.busservice.common.util.LogUtil;
import com.solrotra.busservice.common.util.UIUtil;
import com.solrotra.busservice.controller.adapter.MyNotificationAdapter;
import com.solrotra.busservice.model.dao.DataManager;
import com.solrotra.busservice.model.dao.KeyConfig;
import com.solrotra.busservice.model.server_model.user_center.Reminder;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的提醒
 */
public class MyNotificationActivity extends BaseActivity {
    private PullToRefreshListView mRefreshListView;

    private MyNotificationAdapter adapter;
    /**
     * Shared with the adapter; it is replaced only in initData, before the adapter exists, and is
     * changed in place after that.
     */
    private ArrayList<Reminder> mReminders = new ArrayList<Reminder>();
    /**
     * snapshot starts empty and is replaced first by the cached value, then by each reply. page
     * starts empty and, once set to "next" or "last", is not cleared by this class, so it carries
     * over into later requests.
     */
    private String snapshot = "", page = "", cid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏,要在setContentView()前面调用
        setContentView(R.layout.bus_activity_my_notification);

        initData();
        initView();
    }

    /**
     * activity 初始化类
     */
    private void initView() {
        MyOnclickListener onclickListener = new MyOnclickListener();
        View goBack = (View) findViewById(R.id.goBack);

        goBack.setOnClickListener(onclickListener);
        adapter = new MyNotificationAdapter(this, mReminders);

        // 网络通知显示
        mRefreshListView = (PullToRefreshListView) findViewById(R.id.listView);
        mRefreshListView.setMode(Mode.BOTH);
        mRefreshListView.setScrollingWhileRefreshingEnabled(false);
        mRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // With no snapshot yet, page keeps its current value; on the very first pull it
                // stays "", and handleData then appends.
                if (!snapshot.equals(""))
                    page = "next";
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // Pull-up leaves snapshot alone, so it sends whatever the last reply or the cache
                // supplied.
                page = "last";
                loadData();
            }
        });

        // 获取 listview 实例
        ListView actualListView = mRefreshListView.getRefreshableView();
        actualListView.setAdapter(adapter);

        mRefreshListView.setRefreshing(false);
        // 此版 PullToRefresh 的 setRefreshing 不回调监听器：在此做下拉刷新的加载
        if (!snapshot.equals(""))
            page = "next";
        loadData();
    }

    /**
     * activity 初始化数据
     */
    private void initData() {
        // A null result leaves the empty list from the field initializer in place.
        ArrayList<Reminder> data = DataManager.self().getMyReminderList();
        if (data != null)
            mReminders = data;

        // A null value, meaning nothing is cached, keeps snapshot as "", so no "next" page is
        // requested until a reply supplies one.
        String ss = (String) DataManager.self().getData(KeyConfig.SnapshotMyReminders);
        if (ss != null)
            snapshot = ss;

        cid = AppSettings.getCurCityID();
    }

    class MyOnclickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            // 返回到用户界面
            case R.id.goBack:
                finish();
                break;
            default:
                break;
            }
        }
    }

    /**
     * 加载提醒列表
     */
    private void loadData() {
        InterfaceFunc.getReminder(snapshot, page, new OnServerCallback() {
            @Override
            public void onReturn(IServer server, JSONObject jsRespone) {
                if (server.getSucc() == false) {
                    UIUtil.showToastShort("获取数据失败");
                } else {
                    // page is passed in as it stands when the reply arrives, not as it was when
                    // the request was sent.
                    handleData(page, jsRespone);
                }
                mRefreshListView.onRefreshComplete();
            }
        });
    }

    private void handleData(String page, JSONObject jsRespone) {
        try {
            // Overwritten and persisted even when the reply contains no reminders.
            snapshot = jsRespone.getString("snapshot");
            DataManager.self().setData(KeyConfig.SnapshotMyReminders, snapshot);

            JSONArray dataArr = jsRespone.getJSONArray("D");
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<Reminder>>() {
            }.getType();
            ArrayList<Reminder> data = gson.fromJson(dataArr.toString(), type);

            // A null or empty "D" leaves the list, the cache and the view unchanged. Example: with
            // [r1, r2] held and [r3] returned, "next" gives [r3, r1, r2] and any other page gives
            // [r1, r2, r3].
            if (data != null && data.size() > 0) {
                if (page.equals("next")) {
                    mReminders.addAll(0, data);

                } else {
                    mReminders.addAll(data);
                }
                // Caches the merged list so the next initData starts from it.
                DataManager.self().setMyReminderList(mReminders);
                refreshListView(mReminders);
            }

        } catch (Exception e) {
            // Every exception, whether from JSON access or from Gson, lands here, so a bad reply
            // is only logged and reported.
            LogUtil.logAndReport(MyNotificationActivity.class.getName(), e);
        }
    }

    private void refreshListView(ArrayList<Reminder> data) {
        // The argument is not used; the adapter already holds mReminders.
        adapter.notifyDataSetChanged();
    }
}
