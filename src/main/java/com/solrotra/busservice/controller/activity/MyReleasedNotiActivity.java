/*
 * Lists the user's notices in a pull-to-refresh list backed by a DataManager cache. initData loads
 * the cached list and snapshot, and it must run before initView so that the adapter is built on
 * that list. The first load and every pull-down send an empty snapshot and page and replace the
 * list; pull-up sends the persisted snapshot with page "last" and appends, first dropping any held
 * notice whose nid comes back again. After each successful reply the snapshot and the list are
 * written back to DataManager, and a no-data header is shown or hidden.
 */
package com.solrotra.busservice.controller.activity;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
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
import com.solrotra.busservice.common.helper.NoDataHintViewHelper;
import com.solrotra.busservice.common.util.LogUtil;
import com.solrotra.busservice.common.util.UIUtil;
import com.solrotra.busservice.controller.adapter.MySysNotiAdapter;
import com.solrotra.busservice.model.dao.DataManager;
import com.solrotra.busservice.model.dao.KeyConfig;
import com.solrotra.busservice.model.server_model.user_center.Notice;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyReleasedNotiActivity extends BaseActivity {

    private PullToRefreshListView mRefreshListView;

    private MySysNotiAdapter adapter;
    /**
     * Shared with the adapter and replaced only in initData, before the adapter is built; after
     * that it is changed in place.
     */
    private ArrayList<Notice> mNotices = new ArrayList<Notice>();
    private String snapshot = "", page = "";

    /**
     * Added to the list once in initView; after that, refreshListView only toggles its visibility.
     */
    private View headView;
    private ListView actualListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏,要在setContentView()前面调用
        setContentView(R.layout.bus_activity_my_released_noti);

        initData();
        initView();
    }

    /**
     * activity 初始化类
     */
    private void initView() {
        MyOnclickListener onclickListener = new MyOnclickListener();
        ImageView goBack = (ImageView) findViewById(R.id.goBack);

        goBack.setOnClickListener(onclickListener);

        adapter = new MySysNotiAdapter(this, mNotices);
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

                snapshot = "";
                page = "";
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // Takes the snapshot from DataManager, where handleData stores each reply's value,
                // so it is restored even if a pull-down cleared the field and its request then
                // failed.
                snapshot = DataManager.self().getData(KeyConfig.SnapshotMyNotices);
                page = "last";
                loadData();
            }
        });

        if (headView == null) {
            headView = NoDataHintViewHelper.getView(this, NoDataHintViewHelper.MY_NOTIFICATION_HINT);
        }

        // 获取 listview 实例
        actualListView = mRefreshListView.getRefreshableView();
        // Added before setAdapter and never removed.
        actualListView.addHeaderView(headView);
        actualListView.setAdapter(adapter);

        mRefreshListView.setRefreshing(false);
        // 此版 PullToRefresh 的 setRefreshing 不回调监听器：在此做下拉刷新的加载
        snapshot = "";
        // This discards the cached snapshot read in initData, so the first request starts from
        // scratch and its reply replaces the cached list, which stays on screen until then.
        page = "";
        loadData();
    }

    /**
     * activity 初始化数据
     */
    private void initData() {
        // A null result leaves the empty list from the field initializer in place.
        ArrayList<Notice> data = DataManager.self().getMyNoticeList();
        if (data != null)
            mNotices = data;

        String ss = (String) DataManager.self().getData(KeyConfig.SnapshotMyNotices);
        if (ss != null)
            snapshot = ss;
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
     * 加载通知列表
     */
    private void loadData() {
        InterfaceFunc.getMyNotices(snapshot, page, new OnServerCallback() {
            @Override
            public void onReturn(IServer server, JSONObject jsRespone) {
                if (server.getSucc() == false) {
                    UIUtil.showToastShort("获取数据失败");
                } else {
                    handleData(jsRespone);
                }
                mRefreshListView.onRefreshComplete();
            }
        });
    }

    private void handleData(JSONObject jsRespone) {
        try {
            // Stored and persisted before "D" is parsed, so a reply with a bad "D" still updates
            // the snapshot before the exception is logged.
            snapshot = jsRespone.getString("snapshot");
            DataManager.self().setData(KeyConfig.SnapshotMyNotices, snapshot);

            JSONArray dataArr = jsRespone.getJSONArray("D");
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<Notice>>() {
            }.getType();

            // for removing duplication
            ArrayList<Notice> data = gson.fromJson(dataArr.toString(), type);
            // Example: holding nids [a, b, c] and receiving [c, d] with page "last", c is
            // collected here, the list becomes [a, b] and then [a, b, c, d].
            ArrayList<Notice> delData = new ArrayList<Notice>();
            for (Notice n : mNotices) {
                if (containsNotice(n, data)) {
                    delData.add(n);
                }
            }

            // Matters only for page "last"; otherwise the list is cleared right after anyway.
            mNotices.removeAll(delData);
            if (page.equals("last")) {
                mNotices.addAll(data);
            } else {
                mNotices.clear();
                mNotices.addAll(0, data);
            }
            // Caches the merged list so the next initData starts from it.
            DataManager.self().setMyNoticeList(mNotices);
            refreshListView(mNotices);

        } catch (JSONException e) {
            LogUtil.logAndReport(MyReleasedNotiActivity.class.getName(), e);
        }
    }

    private boolean containsNotice(Notice notice, List<Notice> noticeList) {
        // Both arguments must be non-null, and so must the notice's nid, because equals is called
        // on it.
        assert (null != notice);
        assert (null != noticeList);

        String nid = notice.getNid();
        for (Notice n : noticeList) {
            String id = n.getNid();
            // Notices match by nid alone; no other field is compared.
            if (nid.equals(id)) {
                return true;
            }
        }
        return false;
    }

    private void refreshListView(ArrayList<Notice> data) {
        // An empty list shows the hint header and any other list hides it; the adapter is notified
        // either way.
        if (data.size() == 0) {
            headView.setVisibility(View.VISIBLE);
        } else {
            headView.setVisibility(View.GONE);
        }

        adapter.notifyDataSetChanged();
    }
}
