/*
 * Shows the talks, which are posts with their comment threads, for the bus routes the user is
 * registered on, one route at a time. onCreateView loads the routes, builds the views and fetches
 * talks for the first route. getSubrouteTalks first shows the talks cached in DataManager's bus
 * talk map for that route, then asks the server for the first page. loadMoreData pages with a
 * server snapshot, and handleData merges the reply into mRecords and writes it back to the cache.
 * A broadcast receiver, comment insertion and talk deletion also change mRecords and the cache, so
 * the adapter always shows mRecords.
 */
package com.solrotra.busservice.controller.fragment.comment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.umeng.analytics.MobclickAgent;
import com.solrolor.eservice.R;
import com.solrotra.busservice.base.server_interface.IServer;
import com.solrotra.busservice.base.server_interface.InterfaceFunc;
import com.solrotra.busservice.base.ui.dialog.CustomDialog;
import com.solrotra.busservice.base.ui.view.LoadingView;
import com.solrotra.busservice.common.helper.AppHelper;
import com.solrotra.busservice.common.util.LogUtil;
import com.solrotra.busservice.common.util.StringUtil;
import com.solrotra.busservice.common.util.UIUtil;
import com.solrotra.busservice.controller.activity.CreateCommentActivity;
import com.solrotra.busservice.controller.activity.citypicker.CityPickerActivity;
import com.solrotra.busservice.controller.activity.push_msg_tips.PushMsgTipActivity;
import com.solrotra.busservice.controller.adapter.BusCommentAdapter2;
import com.solrotra.busservice.controller.popup.SubroutePopWnd;
import com.solrotra.busservice.model.dao.DataManager;
import com.solrotra.busservice.model.dao.KeyConfig;
import com.solrotra.busservice.model.server_model.login.Route;
import com.solrotra.busservice.model.server_model.user_center.Comment;
import com.solrotra.busservice.model.server_model.user_center.Talk;
import com.solrotra.busservice.thirdparty.umeng.message.PushMsgHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: 评论界面
 */
public class CommentFragment extends Fragment {
    /**
     * Identity of the route being shown, set only in getSubrouteTalks; an empty mCurSid means no
     * route is selected, and onClickPublicTalk checks for that.
     */
    private String mCurSid = "";
    private String mCurSname = "";
    private String mCurStype = "";
    /**
     * Paging cursor returned by the server and sent back with each getRouteTalk call; pull-down
     * resets it to "" and handleData stores it per sid under KeyConfig.SnapshotBusTalk.
     */
    private String snapshot = "";

    private PullToRefreshExpandableListView mRefreshListView;
    private ExpandableListView actualListView;
    private BusCommentAdapter2 adapter;
    /**
     * List bound to the adapter; getSubrouteTalks and the receiver reassign it to whatever list
     * the cache lookup returned, so later edits may change that cached list too.
     */
    private ArrayList<Talk> mRecords = new ArrayList<Talk>();
    private ArrayList<Route> routes;
    private PullToRefreshScrollView talkHintLayout;
    private TextView talkHintTextView;
    private LinearLayout sublineLayout;
    private TextView tipCountTextView;
    private RelativeLayout tipTopLayout;
    private TextView snameTextView;
    private TextView stypeTextView;

    /**
     * Set by hintDelete and read later by doDeleteTalk and its callback, because the dialog's
     * confirm handler receives no talk.
     */
    private Talk mWillBeDeletedTalk;
    /**
     * Unread reply count last accepted by setTipCount; onClickTip subtracts it from the launcher
     * badge.
     */
    private int tipCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bus_fragment_comment, container, false);
        // initData must run before initView, because initView reads routes.size() to choose the
        // visible layout.
        initData();
        initView(view);
        // Only the first registered route is loaded at start; the others are reached through the
        // subline popup.
        if (routes.size() > 0) {
            getSubrouteTalks(routes.get(0));
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered on the activity here and unregistered in onDestroy, so the two calls stay
        // paired for the fragment's lifetime.
        registerBroadCastReceiver();
    }

    private void initData() {
        routes = AppHelper.getAllRegisterLines();
    }

    private void initView(View view) {
        MyOnclickListener onclickListener = new MyOnclickListener();
        // 提示小红点
        tipCountTextView = (TextView) view.findViewById(R.id.tipCountTextView);
        tipTopLayout = (RelativeLayout) view.findViewById(R.id.tipTopLayout);
        tipTopLayout.setOnClickListener(onclickListener);
        // The reply tip stays hidden until setTipCount receives a positive count.
        tipTopLayout.setVisibility(View.INVISIBLE);

        ImageView imageView = (ImageView) view.findViewById(R.id.goBack);
        imageView.setOnClickListener(onclickListener);

        ImageView imageView1 = (ImageView) view.findViewById(R.id.publicTalkImageView);
        imageView1.setOnClickListener(onclickListener);

        // 切换线路
        sublineLayout = (LinearLayout) view.findViewById(R.id.sublineLayout);
        sublineLayout.setOnClickListener(onclickListener);

        // 评论已经加载完毕，但是没有数据
        talkHintLayout = (PullToRefreshScrollView) view.findViewById(R.id.talkHintLayout);
        // The empty-state view only supports pull-down; it clears snapshot and asks for a fresh
        // first page of mCurSid.
        talkHintLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        talkHintLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // An empty page with an empty snapshot makes handleData replace mRecords instead
                // of appending to it.
                String page = "";
                snapshot = "";
                loadMoreData(page);
            }
        });
        talkHintTextView = (TextView) view.findViewById(R.id.talkHintTextView);

        snameTextView = (TextView) view.findViewById(R.id.snameTextView);
        snameTextView.setText("");
        stypeTextView = (TextView) view.findViewById(R.id.stypeTextView);
        stypeTextView.setText("");

        mRefreshListView = (PullToRefreshExpandableListView) view.findViewById(R.id.listViewComment);
        // With no registered route, only the hint is shown and the route switcher and list are
        // hidden.
        if (routes.size() > 0) {
            talkHintLayout.setVisibility(View.GONE);
            sublineLayout.setVisibility(View.VISIBLE);
            mRefreshListView.setVisibility(View.VISIBLE);
        } else {
            talkHintLayout.setVisibility(View.VISIBLE);
            sublineLayout.setVisibility(View.GONE);
            mRefreshListView.setVisibility(View.GONE);
        }
        // Pull-down reloads the first page; pull-up asks for the next page with page "last".
        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // Blocks scrolling while a request is in flight, so the list is not moved while it is
        // about to be replaced.
        mRefreshListView.setScrollingWhileRefreshingEnabled(false);
        mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                String page = "";
                snapshot = "";
                loadMoreData(page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                String page = "last";
                // Stores the current snapshot and reads it back for mCurSid, so the next request
                // uses the value DataManager holds.
                DataManager.self().setDataEx(KeyConfig.SnapshotBusTalk, mCurSid, snapshot);
                snapshot = DataManager.self().getDataEx(KeyConfig.SnapshotBusTalk, mCurSid);
                loadMoreData(page);
            }
        });

        adapter = new BusCommentAdapter2(this, mRecords);
        actualListView = mRefreshListView.getRefreshableView();
        actualListView.setGroupIndicator(null);
        actualListView.setDivider(null);
        // Consuming every group click keeps groups from collapsing; refreshListView expands all of
        // them.
        actualListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView arg0, View arg1, int arg2, long arg3) {
                return true;
            }
        });
        actualListView.setAdapter(adapter);
    }


    /**
     * 描述:单击提示信息
     **/
    private void onClickTip() {
        // Hides the tip, opens the reply messages screen, then lowers the badge by the unread
        // count; for example, tipCount 5 sends -5 and resets the count to 0.
        tipTopLayout.setVisibility(View.GONE);

        Intent intent = new Intent(getActivity(), PushMsgTipActivity.class);
        intent.putExtra("msg_type", PushMsgHandler.MSG_TYPE.Talk_Reply.ordinal());
        startActivity(intent);

        AppHelper.updateShotCutBadger(-tipCount);
        tipCount = 0;
    }

    private void onSwitchSubline() {
        // Routes are reloaded on every open so the popup lists the current registrations; choosing
        // one runs getSubrouteTalks.
        routes = AppHelper.getAllRegisterLines();
        SubroutePopWnd wnd = new SubroutePopWnd(getActivity());
        wnd.setSublines(routes, mCurSid);
        wnd.setOnSubrouteClickListener(new SubroutePopWnd.OnSubrouteClickListener() {
            @Override
            public void onClick(Route route) {
                getSubrouteTalks(route);
            }
        });
        wnd.showAtBottom(sublineLayout);
    }

    /**
     * true shows the empty hint with its fixed text and hides the list; false does the reverse.
     */
    private void showNoRouteTalkHint(boolean bShow) {
        if (bShow) {
            talkHintLayout.setVisibility(View.VISIBLE);
            mRefreshListView.setVisibility(View.GONE);
            talkHintTextView.setText("该线路暂时没有说说");
        } else {
            talkHintLayout.setVisibility(View.GONE);
            mRefreshListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches the screen to a route: checks its fields, shows cached talks at once, then fetches
     * the first page, whose reply replaces the cached list.
     */
    private void getSubrouteTalks(Route route) {
        final String sid = route.getSid();
        final String sname = route.getSname();
        // The type shown for the route comes from getStid.
        final String stype = route.getStid();
        // A route missing any of sid, name or type is rejected before any state changes, so the
        // previous route stays shown.
        if (TextUtils.isEmpty(sid) || TextUtils.isEmpty(sname) || TextUtils.isEmpty(stype)) {
            UIUtil.showToastLong("系统发生错误，请您稍后重试");
            return;
        }
        // A new empty list, so a route with no cache entry shows nothing instead of the previous
        // route's talks.
        mRecords = new ArrayList<Talk>();
        mCurSid = sid;
        mCurSname = sname;
        mCurStype = stype;
        String stypeName = StringUtil.getStypeName(mCurStype);

        snameTextView.setText(mCurSname);
        stypeTextView.setText(stypeName);
        HashMap<String, ArrayList<Talk>> busTalkMap = DataManager.self().getBusTalkMap();
        if (busTalkMap.containsKey(sid)) {
            ArrayList<Talk> data = busTalkMap.get(sid);
            if (data != null) {
                mRecords = data;
            }
        }
        // The list is shown even when the cache is empty; handleData decides on the hint after the
        // server replies.
        showNoRouteTalkHint(false);
        refreshListView(mRecords);

        String page = "";
        // Always asks with an empty snapshot and empty page, so handleData runs in replace mode.
        InterfaceFunc.getRouteTalk(sid, "", page, new IServer.OnServerCallback() {
            @Override
            public void onReturn(IServer server, JSONObject jsRespone) {
                if (!server.getSucc()) {
                    UIUtil.showToastShort(server.getMessage());
                    return;
                }
                handleData("", jsRespone);
            }
        });
    }

    /**
     * Requests a page of mCurSid using the current snapshot; page "last" appends, any other value
     * replaces.
     */
    private void loadMoreData(final String page) {
        InterfaceFunc.getRouteTalk(mCurSid, snapshot, page,
                new IServer.OnServerCallback() {
                    @Override
                    public void onReturn(IServer server, JSONObject jsRespone) {
                        // Both refresh widgets are completed before the success check, so spinners
                        // also stop on failure.
                        mRefreshListView.onRefreshComplete();
                        talkHintLayout.onRefreshComplete();
                        if (!server.getSucc()) {
                            UIUtil.showToastShort(server.getMessage());
                            return;
                        }
                        handleData(page, jsRespone);
                    }
                });
    }

    /**
     * Parses the talk array "D" with Gson and saves the reply's "snapshot" for mCurSid. For page
     * "last", old entries sharing a tid with new ones are removed before appending; otherwise
     * mRecords is replaced. The result is cached and shown.
     */
    private void handleData(String page, JSONObject jsRespone) {
        try {
            JSONArray dataObject = jsRespone.getJSONArray("D");
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<Talk>>() {
            }.getType();
            ArrayList<Talk> data = gson.fromJson(dataObject.toString(), type);

            snapshot = jsRespone.getString("snapshot");
            DataManager.self().setDataEx(KeyConfig.SnapshotBusTalk, mCurSid, snapshot);
            if (page.equals("last")) {
                // Removing old copies first lets refreshed talks move to the end; for example,
                // [A,B,C] plus [C,D] gives [A,B,C,D] with the new C. j-- keeps the scan from
                // skipping the element that shifts into the removed slot.
                for (int i = 0; i < data.size(); i++) {
                    for (int j = 0; j < mRecords.size(); j++) {
                        if (data.get(i).getTid().equals(mRecords.get(j).getTid())) {
                            mRecords.remove(j);
                            j--;
                        }
                    }
                }
                mRecords.addAll(data);
            } else {
                // clear() empties the list object in place; if it is the cached list, the cached
                // entry is emptied too.
                mRecords.clear();
                mRecords.addAll(0, data);
            }

            // Because data has just been added to mRecords, this is true only when mRecords ends
            // up empty.
            if (mRecords.size() == 0 && data.size() == 0) {
                showNoRouteTalkHint(true);
            } else {
                showNoRouteTalkHint(false);
            }

            // Caches the merged list under mCurSid so route switches and the refresh broadcast can
            // show it without a request.
            HashMap<String, ArrayList<Talk>> busTalkMap = DataManager.self().getBusTalkMap();
            busTalkMap.put(mCurSid, mRecords);
            DataManager.self().setBusTalkMap(busTalkMap);

            refreshListView(mRecords);
        } catch (JSONException e) {
            // On a JSON error, mRecords, snapshot and the view keep the values they had before the
            // failing read.
            LogUtil.logAndReport(CommentFragment.class.getName(), e);
        }
    }

    /**
     * Every group is expanded after the data changes, since group clicks cannot expand them.
     */
    private void refreshListView(ArrayList<Talk> data) {
        adapter.setData(data);
        for (int i = 0; i < data.size(); i++) {
            actualListView.expandGroup(i);
        }
    }

    /**
     * Appends a reply comment to the talk with tid replayToTid, in both mRecords and the user's
     * own talk list, skipping a comment whose cid is already present. location stays 0 when no
     * talk matches or the comment already exists.
     */
    public void addComment(String replayToTid, Comment comment) {
        int location = 0;
        for (int i = 0; i < mRecords.size(); i++) {
            Talk talk = mRecords.get(i);
            if (talk.getTid().equals(replayToTid)) {
                boolean isNotExist = true;
                ArrayList<Comment> comments = talk.getComments();
                if (comments != null && comments.size() > 0) {
                    for (Comment comment2 : comments) {
                        if (comment2.getCid().equals(comment.getCid())) {
                            isNotExist = false;
                        }
                    }
                }
                if (isNotExist) {
                    location = i;
                    comments.add(comment);
                }
                // Only the first talk with a matching tid is updated.
                break;
            }
        }

        // The map is written back even when nothing changed.
        HashMap<String, ArrayList<Talk>> busTalkMap = DataManager.self().getBusTalkMap();
        busTalkMap.put(mCurSid, mRecords);
        DataManager.self().setBusTalkMap(busTalkMap);

        // Applies the same cid check to the user's own talk list and saves it only when a matching
        // talk is found.
        ArrayList<Talk> myTalkList = DataManager.self().getMyTalkList();
        for (int i = 0; i < myTalkList.size(); i++) {
            Talk talk = myTalkList.get(i);
            if (talk.getTid().equals(replayToTid)) {
                boolean isNotExist = true;
                ArrayList<Comment> comments = talk.getComments();
                if (comments != null && comments.size() > 0) {
                    for (Comment comment2 : comments) {
                        if (comment2.getCid().equals(comment.getCid())) {
                            isNotExist = false;
                        }
                    }
                }
                if (isNotExist) {
                    comments.add(comment);
                }
                DataManager.self().setMyTalkList(myTalkList);
                break;
            }
        }

        refreshListView(mRecords, location);
    }

    /**
     * Updates the adapter, then collapses the changed group and expands it again 50 ms later on
     * the main looper, so its children are laid out again with the new comment.
     */
    private void refreshListView(ArrayList<Talk> data, final int location) {
        adapter.setData(data);
        actualListView.collapseGroup(location);
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                actualListView.expandGroup(location);
            }
        }, 50);
    }

    /**
     * Sends each click to its action by view id; ids that are not listed are ignored.
     */
    class MyOnclickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.goBack:
                    getActivity().finish();
                    break;
                case R.id.tipTopLayout:
                    onClickTip();
                    break;
                case R.id.publicTalkImageView:
                    onClickPublicTalk();
                    break;
                case R.id.sublineLayout:
                    onSwitchSubline();
                    break;
                default:
                    break;
            }
        }

        /**
         * Needs posting permission and a current route; the route's sid, name and type are stored
         * under the PublicTalk keys before CreateCommentActivity starts.
         */
        private void onClickPublicTalk() {
            if (!AppHelper.isCanPostTalk()) {
                AppHelper.showMessageDialog(getActivity(), "提示", "你没有权限发表说说，请联系管理员");
                return;
            }
            if (mCurSid.equals("")) {
                UIUtil.showToastShort("你还没有审核通过的线路，暂时无法发表说说");
                return;
            }
            DataManager.self().setData(KeyConfig.PublicTalkSid, mCurSid);
            DataManager.self().setData(KeyConfig.PublicTalkSname, mCurSname);
            DataManager.self().setData(KeyConfig.PublicTalkStype, mCurStype);
            Intent intent = new Intent(getActivity(), CreateCommentActivity.class);
            startActivity(intent);
        }
    }

    private void showCityPicker() {
        Intent intent = new Intent(getActivity(), CityPickerActivity.class);
        startActivity(intent);
    }

    private BroadcastReceiver mBroadcastReceiver;

    private void registerBroadCastReceiver() {
        // ACTION_CHANGE_CITY does nothing, ACTION_REFRESH_TALK redisplays the cached talks for
        // mCurSid, and ACTION_GET_APP_INIT_DATA_SUCCESS reloads the routes.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("android.busservice.solrotra.com.action.ACTION_CHANGE_CITY")) {

                } else if (action.equals("android.busservice.solrotra.com.action.ACTION_REFRESH_TALK")) {
                    HashMap<String, ArrayList<Talk>> busTalkMap = DataManager.self().getBusTalkMap();
                    // When the map has no entry for the current sid, mRecords and the view are
                    // left unchanged.
                    ArrayList<Talk> talks = busTalkMap.get(mCurSid);
                    if (talks != null) {
                        mRecords = talks;
                        if (mRecords.size() == 0) {
                            showNoRouteTalkHint(true);
                        } else {
                            showNoRouteTalkHint(false);
                        }
                        refreshListView(mRecords);
                    }
                } else if (action.equals("ACTION_GET_APP_INIT_DATA_SUCCESS")) {
                    updateRoutes();
                }
            }
        };

        // The filter must list each action that onReceive handles, or that broadcast never
        // arrives.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.busservice.solrotra.com.action.ACTION_CHANGE_CITY");
        filter.addAction("android.busservice.solrotra.com.action.ACTION_REFRESH_TALK");
        filter.addAction("ACTION_GET_APP_INIT_DATA_SUCCESS");
        getActivity().registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // Pairs with registration in onActivityCreated.
        getActivity().unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports page resume and pause to the analytics agent.
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
    }


    /**
     * 描述:更新信息
     **/
    public void setTipCount(int itipCount) {
        // Negative counts are not stored but still hide the tip, and 0 is stored and hides it.
        // Counts above 99 get a plus sign appended, so 150 shows "150+".
        if (itipCount >= 0) {
            tipCount = itipCount;
        }
        if (itipCount <= 0) {
            tipCountTextView.setText("0");
            tipTopLayout.setVisibility(View.GONE);
        } else {
            String count = "" + itipCount;
            if (itipCount > 99) {
                count += "+";
            }
            tipCountTextView.setText(count);
            tipTopLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 描述:删除说说提示
     **/
    public void hintDelete(Talk talk) {
        // The talk is kept in a field so the confirm handler can delete it; confirming shows the
        // loading view before the request starts.
        mWillBeDeletedTalk = talk;
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        builder.setTitle("删除提示");
        builder.setMessage("您确定要删除该说说吗？");
        builder.setMessageAlignment(Gravity.CENTER);
        builder.setPositiveButton("确认",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoadingView.self().show(getActivity(), "删除中...");
                        doDeleteTalk();
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * 描述:删除说说
     **/
    private void doDeleteTalk() {
        // The loading view is dismissed whether the delete succeeds or fails; local lists change
        // only on success.
        final String tid = mWillBeDeletedTalk.getTid();
        InterfaceFunc.deleteMyTalk(tid, new IServer.OnServerCallback() {
            @Override
            public void onReturn(IServer server, JSONObject jsRespone) {
                if (!server.getSucc()) {
                    UIUtil.showToastShort(server.getMessage());
                } else {
                    handleDeleteReturn(mWillBeDeletedTalk, jsRespone);
                }
                LoadingView.self().dismiss();
            }
        });
    }


    /**
     * 描述:删除说说返回
     **/
    private void handleDeleteReturn(Talk talk, JSONObject jsRespone) {
        // Removes the deleted talk from mRecords, the bus talk map and the user's own talk list.
        // The first mRecords entry with that tid is chosen; in the own list the last match wins.
        String tid = talk.getTid();

        Talk myDelTalk = new Talk();
        for (int i = 0; i < mRecords.size(); i++) {
            Talk record = mRecords.get(i);
            String tid2 = record.getTid();
            if (tid2.equals(tid)) {
                myDelTalk = mRecords.get(i);
                break;
            }
        }

        mRecords.remove(myDelTalk);

        HashMap<String, ArrayList<Talk>> busTalkMap = DataManager.self().getBusTalkMap();
        busTalkMap.put(mCurSid, mRecords);

        // The list is redrawn before the own talk list is updated.
        refreshListView(mRecords);

        ArrayList<Talk> myTalkList = DataManager.self().getMyTalkList();
        if (myTalkList.size() > 0) {
            for (Talk myTalk : myTalkList) {
                if (tid.equals(myTalk.getTid())) {
                    myDelTalk = myTalk;
                }
            }
            myTalkList.remove(myDelTalk);
            DataManager.self().setMyTalkList(myTalkList);
        }

    }


    /**
     * Reloads the registered routes and empties the whole talk cache. With no routes, it clears
     * the current route and shows the empty hint; otherwise it loads the first route.
     */
    public void updateRoutes() {
        routes = AppHelper.getAllRegisterLines();
        DataManager.self().setBusTalkMap(new HashMap<String, ArrayList<Talk>>());
        if (routes == null || routes.size() == 0) {
            mCurSid = "";
            snameTextView.setText("");
            stypeTextView.setText("");
            // 评论已经加载完毕，但是没有数据
            talkHintLayout.setVisibility(View.VISIBLE);
            sublineLayout.setVisibility(View.GONE);
            mRefreshListView.setVisibility(View.GONE);
        } else {
            talkHintLayout.setVisibility(View.GONE);
            sublineLayout.setVisibility(View.VISIBLE);
            mRefreshListView.setVisibility(View.VISIBLE);

            // Loads the first route of the new list even if another route was being shown.
            getSubrouteTalks(routes.get(0));
        }
    }
}
