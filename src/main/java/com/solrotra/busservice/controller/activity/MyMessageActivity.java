/*
 * Shows the user's messages in a pull-to-refresh list and fetches them from the server page by
 * page. Pulling down, and the first load in initView, clear the paging fields and replace the
 * whole list; pulling up sends the snapshot from the last reply with page "last" and appends.
 * loadData sends the request, handleData parses the reply's "D" array into mNotices, which the
 * adapter shares, and refreshListView shows a no-data header when the list is empty. The fields
 * snapshot and page are set just before each loadData call and are read again when the reply
 * arrives.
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
import com.solrotra.busservice.controller.adapter.MyMessageAdapter;
import com.solrotra.busservice.model.server_model.user_center.Message;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的消息
 */
public class MyMessageActivity extends BaseActivity {
    private PullToRefreshListView mRefreshListView;

    private MyMessageAdapter adapter;
    /**
     * Shared by reference with the adapter and never reassigned, so changing it in place and
     * calling notifyDataSetChanged is enough to update the list.
     */
    private ArrayList<Message> mNotices = new ArrayList<Message>();
    /**
     * Request parameters for getMyMsgs: both empty for a fresh load, or page "last" with a
     * snapshot when loading more; handleData also reads page to choose between replacing and
     * appending.
     */
    private String snapshot = "", page = "";
    /**
     * Snapshot from the latest successful reply, kept apart from snapshot so a pull-down can clear
     * snapshot while a later pull-up still sends the server's value.
     */
    private String tempSnapshot = "";

    /**
     * No-data hint header, created lazily on the first refreshListView call and added or removed
     * as the list empties or fills.
     */
    private View headView;
    private ListView actualListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏,要在setContentView()前面调用
        setContentView(R.layout.bus_activity_my_message);

        // initData does nothing here; initView both builds the views and starts the first load.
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
        adapter = new MyMessageAdapter(this, mNotices);

        // 网络通知显示
        mRefreshListView = (PullToRefreshListView) findViewById(R.id.listView);
        // BOTH enables pull-down for a reload and pull-up for loading more.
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

                // Clearing both fields makes the request start from scratch and makes handleData
                // replace the whole list.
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

                // Example: after a reply carrying snapshot "s1", a pull-up sends ("s1", "last")
                // and handleData appends the returned messages.
                snapshot = tempSnapshot;
                page = "last";
                loadData();
            }
        });

        // 获取 listview 实例
        actualListView = mRefreshListView.getRefreshableView();
        actualListView.setAdapter(adapter);

        // Passing false starts the refresh state without scrolling; the first load below does what
        // onPullDownToRefresh does.
        mRefreshListView.setRefreshing(false);
        snapshot = "";
        page = "";
        loadData();
    }

    /**
     * activity 初始化数据
     */
    private void initData() {}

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
     * 加载消息列表
     */
    private void loadData() {
        // The callback always calls onRefreshComplete, so a failed request still ends the refresh
        // state and hides the loading indicator.
        InterfaceFunc.getMyMsgs(snapshot, page, new OnServerCallback() {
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
            // Saved before "D" is parsed, so a reply with a missing or non-array "D" still updates
            // tempSnapshot before the JSONException is logged.
            tempSnapshot = jsRespone.getString("snapshot");

            JSONArray dataArr = jsRespone.getJSONArray("D");
            Gson gson = new Gson();
            // The TypeToken keeps the generic element type, which Gson needs to build Message
            // objects rather than untyped maps.
            Type type = new TypeToken<ArrayList<Message>>() {
            }.getType();
            ArrayList<Message> data = gson.fromJson(dataArr.toString(), type);

            // page is read when the reply arrives, so it reflects whichever pull set it last.
            if (page.equals("last")) {
                mNotices.addAll(data);
            } else {
                // Replace: clear, then insert at index 0, which on an empty list is the same as
                // appending.
                mNotices.clear();
                mNotices.addAll(0, data);
            }

            refreshListView(mNotices);
        } catch (JSONException e) {
            LogUtil.logAndReport(MyReleasedNotiActivity.class.getName(), e);
        }
    }

    private void refreshListView(ArrayList<Message> data) {
        if (headView == null) {
            headView = NoDataHintViewHelper.getView(this, NoDataHintViewHelper.MY_MESSAGE_HINT);
        }

        if (data.size() == 0) {
            // Removing before adding keeps a single copy of the header even after several empty
            // replies in a row; removing a header that is not present has no effect.
            actualListView.removeHeaderView(headView);
            actualListView.addHeaderView(headView);
        } else {
            actualListView.removeHeaderView(headView);
        }
        adapter.notifyDataSetChanged();
    }
}
