package com.solrotra.busservice.controller.activity.my_feedback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseFragmentActivity;
import com.solrotra.busservice.base.server_interface.IServer;
import com.solrotra.busservice.base.server_interface.InterfaceFunc;
import com.solrotra.busservice.common.helper.AppHelper;
import com.solrotra.busservice.common.helper.NoDataHintViewHelper;
import com.solrotra.busservice.common.util.LogUtil;
import com.solrotra.busservice.common.util.UIUtil;
import com.solrotra.busservice.controller.activity.push_msg_tips.PushMsgTipActivity;
import com.solrotra.busservice.model.dao.DataManager;
import com.solrotra.busservice.model.dao.KeyConfig;
import com.solrotra.busservice.model.server_model.user_center.Feedback;
import com.solrotra.busservice.model.server_model.user_center.FeedbackComment;
import com.solrotra.busservice.model.sqlite.SQLiteAppHelper;
import com.solrotra.busservice.thirdparty.umeng.message.PushMsgHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's feedback items with their comments, cached in DataManager and refreshed from
 * the server by pulling down (first page) or up (next page).
 */
public class MyComplaintAndPraiseActivity extends BaseFragmentActivity {

    private PullToRefreshExpandableListView mRefreshListView;
    private ExpandableListView actualListView;
    private ArrayList<Feedback> mFeedbacks = new ArrayList<>();
    private BroadcastReceiver mBroadcastReceiver;
    private MyFeedbackAdapter adapter;
    private String snapshot = "";
    private String page = "";
    private TextView tipCountTextView;
    private RelativeLayout tipTopLayout;
    private int tipCount = 0;
    private View headView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bus_activity_complaint_and_praise);
        initData();
        initView();
        registerBroadCastReceiver();
    }

    private void registerBroadCastReceiver() {
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A refresh broadcast replaces the list with the cached copy without a network
                // call.
                if (intent.getAction().equals("android.busservice.solrotra.com.action.ACTION_REFRESH_MY_TALK")) {
                    mFeedbacks = DataManager.self().getMyFeedbackList();
                    refreshListView(mFeedbacks);
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.busservice.solrotra.com.action.ACTION_REFRESH_MY_TALK");
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    private void initView() {
        MyOnclickListener onclickListener = new MyOnclickListener();

        ImageView goBack = (ImageView) findViewById(R.id.goBack);
        goBack.setOnClickListener(onclickListener);

        tipCountTextView = (TextView) findViewById(R.id.tipCountTextView);
        tipTopLayout = (RelativeLayout) findViewById(R.id.tipTopLayout);
        tipTopLayout.setOnClickListener(onclickListener);

        // The tip bar shows the count of unread feedback replies stored locally.
        int count = SQLiteAppHelper.getNewFeedbackCount();
        setTipCount(count);

        adapter = new MyFeedbackAdapter(this, mFeedbacks);

        mRefreshListView = (PullToRefreshExpandableListView) findViewById(R.id.listView);
        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mRefreshListView.setScrollingWhileRefreshingEnabled(false);
        mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pulling down clears the page and snapshot so the server returns the first page
                // and handleData replaces the list.
                page = "";
                snapshot = "";
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pulling up sends the saved snapshot with page "last" so the result is appended
                // to the current list.
                snapshot = DataManager.self().getData(KeyConfig.SnapshotMyFeedbacks);
                page = "last";
                loadData();
            }
        });

        actualListView = mRefreshListView.getRefreshableView();
        actualListView.setGroupIndicator(null);
        actualListView.setDivider(null);
        actualListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            // Returning true consumes group clicks, so groups stay expanded and cannot be
            // collapsed by tapping.
            @Override
            public boolean onGroupClick(ExpandableListView arg0, View arg1, int arg2, long arg3) {
                return true;
            }
        });
        if (headView == null) {
            headView = NoDataHintViewHelper.getView(MyComplaintAndPraiseActivity.this,
                    NoDataHintViewHelper.MY_FEEDBACK_HINT);
        }
        // The no-data hint is a header, hidden until a load leaves the list empty.
        actualListView.addHeaderView(headView);
        headView.setVisibility(View.GONE);
        actualListView.setAdapter(adapter);
        // Every group is expanded so comments are always visible.
        for (int i = 0; i < mFeedbacks.size(); i++) {
            actualListView.expandGroup(i);
        }

        /*初始化完成，稍后刷新一次数据*/
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshListView.setRefreshing(true);
                // 此版 PullToRefresh 的 setRefreshing 不回调监听器：在此做下拉刷新的加载
                snapshot = "";
                page = "";
                loadData();
            }
        }, 200);
    }

    private void initData() {
        ArrayList<Feedback> data = DataManager.self().getMyFeedbackList();
        if (data != null) {
            mFeedbacks = data;
        }
        String ss = DataManager.self().getData(KeyConfig.SnapshotMyFeedbacks);
        if (ss != null) {
            snapshot = ss;
        }
    }

    private void loadData() {
        InterfaceFunc.getMyFeedback(snapshot, page, new IServer.OnServerCallback() {
            @Override
            public void onReturn(IServer server, JSONObject jsRespone) {
                if (!server.getSucc()) {
                    UIUtil.showToastShort("获取数据失败");
                } else {
                    // The page passed on is the field at callback time, so a pull started before
                    // this response arrives changes whether it is appended or replaces.
                    handleData(page, jsRespone);
                }
                // Called on failure too, so the refresh indicator always stops.
                mRefreshListView.onRefreshComplete();
            }
        });

    }

    private void handleData(String page, JSONObject jsRespone) {
        try {
            // 保存快照
            snapshot = jsRespone.getString("snapshot");
            DataManager.self().setData(KeyConfig.SnapshotMyFeedbacks, snapshot);

            JSONArray dataArr = jsRespone.getJSONArray("D");
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<Feedback>>() {
            }.getType();
            ArrayList<Feedback> data = gson.fromJson(dataArr.toString(), type);
            if (page.equals("last")) {
                mFeedbacks.addAll(data);
            } else {
                mFeedbacks.clear();
                // Replacement keeps the same list instance, which the adapter and the cache both
                // hold.
                mFeedbacks.addAll(0, data);
            }
            DataManager.self().setMyFeedbackList(mFeedbacks);
            refreshListView(mFeedbacks);
        } catch (JSONException e) {
            LogUtil.logAndReport(MyComplaintAndPraiseActivity.class.getName(), e);
        }
    }

    private void refreshListView(ArrayList<Feedback> data) {
        if (data.size() == 0) {
            headView.setVisibility(View.VISIBLE);
        } else {
            headView.setVisibility(View.GONE);
        }
        adapter.setData(data);
        for (int i = 0; i < data.size(); i++) {
            actualListView.expandGroup(i);
        }
    }

    private void onClickTip() {
        tipTopLayout.setVisibility(View.GONE);
        Intent intent = new Intent(this, PushMsgTipActivity.class);
        intent.putExtra("msg_type", PushMsgHandler.MSG_TYPE.Feedback_Reply.ordinal());
        startActivity(intent);

        // The launcher badge is reduced by the tips cleared here, then the count resets so a
        // second tap subtracts nothing.
        AppHelper.updateShotCutBadger(-tipCount);
        tipCount = 0;
    }

    /**
     * If no feedback has the given id, nothing is added but group 0 is still collapsed and
     * re-expanded.
     */
    public void addComment(String replayToTid, FeedbackComment comment) {
        int location = 0;
        for (int i = 0; i < mFeedbacks.size(); i++) {
            Feedback feedback = mFeedbacks.get(i);
            if (feedback.getFid().equals(replayToTid)) {
                ArrayList<FeedbackComment> comments = feedback.getComments();
                comments.add(comment);
                location = i;
                break;
            }
        }
        DataManager.self().setMyFeedbackList(mFeedbacks);
        refreshListView(mFeedbacks, location);
    }

    private void refreshListView(ArrayList<Feedback> data, final int location) {
        adapter.setData(data);
        // Collapsing and re-expanding the changed group after a short delay makes the list redraw
        // its new child row.
        actualListView.collapseGroup(location);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                actualListView.expandGroup(location);
            }
        }, 50);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
    }

    private void setTipCount(int count) {
        // A negative count leaves the stored count unchanged but still hides the bar.
        if (count >= 0) {
            tipCount = count;
        }
        if (count <= 0) {
            tipCountTextView.setText("0");
            tipTopLayout.setVisibility(View.GONE);
        } else {
            String text = "" + count;
            // Counts above 99 show the number with "+", e.g. 120 shows "120+".
            if (count > 99) {
                text += "+";
            }
            tipCountTextView.setText(text);
            tipTopLayout.setVisibility(View.VISIBLE);

        }
    }

    class MyOnclickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.goBack:
                    finish();
                    break;
                case R.id.tipTopLayout:
                    onClickTip();
                    break;
            }
        }
    }
}
