/*
 * Shows the current city's bus lines as an expandable list and lets the user search sub-routes by
 * name. onCreateView builds the views, registers a broadcast receiver and requests all lines. The
 * server reply is parsed with Gson, handed to the list adapter and flattened into subRoutes, which
 * the search box filters into searchSubRoutes for a popup of suggestions. Picking a suggestion
 * fills the box, fetches that sub-route's details and swaps the list for a detail panel whose
 * register button reflects the user's registration state. The isClick and mSearchText fields tie
 * the text watcher to programmatic edits, and broadcasts reload the lines or refresh the button.
 */
package com.solrotra.busservice.controller.fragment.bus_line;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrolor.eservice.R;
import com.solrotra.busservice.base.server_interface.IServer;
import com.solrotra.busservice.base.server_interface.InterfaceFunc;
import com.solrotra.busservice.base.ui.view.LoadingView;
import com.solrotra.busservice.common.AppSettings;
import com.solrotra.busservice.common.helper.AppHelper;
import com.solrotra.busservice.common.util.LogUtil;
import com.solrotra.busservice.common.util.StringUtil;
import com.solrotra.busservice.common.util.UIUtil;
import com.solrotra.busservice.controller.activity.bus_line_info_details.BusLineInfoDetailsActivity;
import com.solrotra.busservice.controller.activity.bus_line_info_details.MainLineSubLinesMsgActivity;
import com.solrotra.busservice.controller.activity.bus_line_reg_details.BusLineRegDetailsActivity;
import com.solrotra.busservice.controller.adapter.PopupWindowLineSearchAdapter;
import com.solrotra.busservice.model.dao.DataManager;
import com.solrotra.busservice.model.server_model.line_query.BigRoute;
import com.solrotra.busservice.model.server_model.line_query.GetAllBusLine;
import com.solrotra.busservice.model.server_model.line_query.SubRoute;
import com.solrotra.busservice.model.server_model.station_query.QueryStationRoute;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公交
 */
public class LineSearchLineFragment extends Fragment {

    //搜索线路布局
    private RelativeLayout searchLayout;
    //搜索框
    private EditText searchEt;
    //---------------上车位置listView start-------------
    //从上车位置站点布局
    private LinearLayout mainLayout;
    //listView
    private ExpandableListView listView;
    /**
     * Replaced wholesale by refreshExListView with the parsed server list; the adapter receives
     * the same list through setBusLines.
     */
    private ArrayList<GetAllBusLine> busLines = new ArrayList<>();//包含所有线路
    /**
     * Child clicks read rid and rname from the adapter's own mBusLines rather than from busLines.
     */
    private LineSearchMainLineAdapter adapter;//适配器
    //---------------上车位置listView end-------------------
    private BroadcastReceiver mBroadcastReceiver;
    //---------------搜索布局 start--------------------
    //包括站点的layout
    private View subRouteLayout;
    //线路名字
    private TextView snameTextView;
    //上班时间
    private TextView startTimeTextView;
    //星期
    private TextView weeksTextView;
    //起始点
    private TextView startNodeTextView;
    //终点
    private TextView endNodeTextView;
    //注册
    private TextView registerTextView;
    //注册人数
    private TextView registerCountTextView;

    //---------------suggestion start-------------------
    private PopupWindow popupWindow;//建议列表
    /**
     * Rebuilt, together with the popup, each time showPopupWindow runs while no popup is showing.
     */
    private ListView popupWindowListView;//建议列表视图
    /**
     * Recreated with each new popup and refilled from searchSubRoutes while one is open.
     */
    private PopupWindowLineSearchAdapter popupAdapter;//适配器
    /**
     * Flattened from every GetAllBusLine, BigRoute and SubRoute level, so a search covers all
     * sub-routes of all lines; empty until the line list has loaded.
     */
    private ArrayList<SubRoute> subRoutes = new ArrayList<SubRoute>();//所有小线路
    /**
     * Cleared and refilled on each user edit, so it holds only matches for the current text.
     */
    private ArrayList<SubRoute> searchSubRoutes = new ArrayList<SubRoute>();//包含用户搜索结果的
    //---------------suggestion end----------------------
    private boolean isClick = false;
    /**
     * Holds the last chosen suggestion's name; if the user's editing brings the text back to it,
     * suggestions stay hidden and the field is cleared to empty.
     */
    private String mSearchText = "";//搜索文字

    /**
     * The layout is inflated without attaching to the container, since the fragment manager
     * attaches it; views are initialised before getAllBusLines so the adapter and list exist when
     * the reply arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bus_fragment_line_search_line, container, false);
        initView(view);
        getAllBusLines();
        return view;
    }

    /**
     * 初始化view
     *
     * @param view
     */
    private void initView(View view) {
        //按钮监听器
        MyOnclickListener onclickListener = new MyOnclickListener();
        //---------------上车站点列表 start-----------------
        listView = (ExpandableListView) view.findViewById(R.id.listViewLine);
        // The adapter starts with the empty busLines list and is given real data later through
        // refreshExListView.
        adapter = new LineSearchMainLineAdapter(getActivity(), busLines);
        listView.setAdapter(adapter);
        // A child row is one route inside a line group; its id and name go to the sub-lines
        // screen.
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            // Suggestions are closed first so the popup does not stay over the next screen.
            // startActivityForResult runs on the hosting activity, so request code 1 is answered
            // in that activity's onActivityResult, not in this fragment.
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                //隐藏suggestion
                hideSuggestionWindows();
                //到线路详情列表
                Intent intent = new Intent(getActivity(), MainLineSubLinesMsgActivity.class);
                intent.putExtra("rid", adapter.mBusLines.get(groupPosition).getRoutes().get(childPosition).getRid());
                intent.putExtra("rname", adapter.mBusLines.get(groupPosition).getRoutes().get(childPosition).getRname());
                getActivity().startActivityForResult(intent, 1);
                return false;
            }
        });
        //触屏事件--- 对话框 隐藏
        listView.setOnTouchListener(new View.OnTouchListener() {

            // Returning false leaves the touch unconsumed, so the list still scrolls and handles
            // clicks after the popup is closed.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSuggestionWindows();
                return false;
            }
        });
        // Removes the default expand arrow and the row dividers; any indicator must then come from
        // the adapter's row layouts.
        listView.setGroupIndicator(null);
        listView.setDivider(null);
        //---------------上车站点列表 end----------------------

        //搜索线路布局
        searchLayout = (RelativeLayout) view.findViewById(R.id.searchLayout);
        //搜索框
        searchEt = (EditText) view.findViewById(R.id.searchEt);
        //线路信息区布局
        subRouteLayout = view.findViewById(R.id.includeLayout);
        // The detail panel stays hidden until a sub-route's details arrive; INVISIBLE keeps its
        // space in the layout, while later resets use GONE.
        subRouteLayout.setVisibility(View.INVISIBLE);
        subRouteLayout.setOnClickListener(new View.OnClickListener() {

            // The panel's tag holds the QueryStationRoute set when details load, and
            // onClickRouteInfo reads it.
            @Override
            public void onClick(View view) {
                onClickRouteInfo(view);
            }
        });
        //线路名称
        snameTextView = (TextView) view.findViewById(R.id.sname);
        //上班时间
        startTimeTextView = (TextView) view.findViewById(R.id.start_time);
        //运营时间
        weeksTextView = (TextView) view.findViewById(R.id.weeks);
        //起点
        startNodeTextView = (TextView) view.findViewById(R.id.start_node);
        //终点
        endNodeTextView = (TextView) view.findViewById(R.id.end_node);
        //登记
        registerTextView = (TextView) view.findViewById(R.id.registerTextView);
        //注册人数
        registerCountTextView = (TextView) view.findViewById(R.id.registerCountTextView);
        //从上车位置站点布局
        mainLayout = (LinearLayout) view.findViewById(R.id.mainLayout);
        // Tapping the outer layout closes suggestions through MyOnclickListener's mainLayout case.
        mainLayout.setOnClickListener(onclickListener);
        //添加搜索框文本监听器
        addTextListener();
        //注册广播接收器
        registerBroadCastReceiver();
    }

    /**
     * 搜索栏监听器
     */
    private void addTextListener() {
        searchEt.addTextChangedListener(new TextWatcher() {


            // Runs on every change, including setText from code. The branches go: empty text
            // resets to the list view; text equal to the last chosen name hides suggestions and
            // forgets that name; lines not yet loaded show an empty popup; otherwise the popup
            // shows a case-insensitive substring match. Example: typing "a" lists sub-routes named
            // "A3" and "Ba" but not "C1".
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isClick) {
                    isClick = false;
                } else {
                    searchSubRoutes.clear();
                    if (searchEt.getText().toString().equals("")) {
                        // Clearing the box also drops any shown route detail and brings back the
                        // full line list.
                        hideSuggestionWindows();
                        subRouteLayout.setVisibility(View.GONE);
                        //搜索为空，上车位置站点列表显示
                        listView.setVisibility(View.VISIBLE);
                    } else if (mSearchText.equals(searchEt.getText().toString())) {
                        //与已选中的线路名相同，不再显示建议
                        mSearchText = "";
                        // Example: after choosing "K12", typing "3" gives "K123" and shows
                        // matches; deleting back to "K12" lands here, hides the popup and resets
                        // mSearchText so the next edit filters again.
                        hideSuggestionWindows();
                    } else if (subRoutes.size() == 0) {
                        // searchSubRoutes was just cleared, so this shows an empty suggestion list
                        // until the line list arrives.
                        showPopupWindow();
                    } else {
                        String searchTextString = searchEt.getText().toString();
                        //筛选名称包含输入文字的线路
                        for (SubRoute subRoute : subRoutes) {
                            if (subRoute.getSname().toLowerCase()
                                    .contains(searchTextString.toLowerCase())) {
                                searchSubRoutes.add(subRoute);
                            }
                        }
                        showPopupWindow();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * Shown when a suggestion is picked and dismissed at the end of handleGetSubRouteDetailReturn,
     * whether or not parsing succeeded.
     */
    private void doShowProgressBar() {
        LoadingView.self().show(this.getActivity(), "查询中...");
    }

    private void doDismissProgressBar() {
        LoadingView.self().dismiss();
    }

    /**
     * The tag is the QueryStationRoute that handleGetSubRouteDetailReturn stored on the register
     * button. Only one registration per line type is allowed: if AppHelper reports one already
     * made for this stype, a dialog explains it; stype "1" gets the commute-to-work message and
     * any other value the commute-home message. Otherwise the route is handed over through
     * DataManager and the registration screen opens, with its result going to the hosting
     * activity.
     */
    private void onClickRegister(View v) {
        //隐藏suggestion
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        QueryStationRoute queryStationRoute = (QueryStationRoute) v.getTag();
        String lineStypeStr = queryStationRoute.getStype();
        if (AppHelper.isHavingRegistedLine(lineStypeStr)) {
            //已登记过同类线路
            String tipStr;
            if (lineStypeStr.equals("1")) {
                tipStr = "您已提交过上班线登记申请，不可再登记";
            } else {
                tipStr = "您已提交过下班线登记申请，不可再登记";
            }
            AppHelper.showMessageDialog(
                    LineSearchLineFragment.this.getActivity(), "提示",
                    tipStr);
        } else {
            // The route travels through the DataManager singleton rather than intent extras, so
            // the details screen reads it from there.
            DataManager.self().setBusLineData(queryStationRoute);
            Intent intent = new Intent(getActivity(),
                    BusLineRegDetailsActivity.class);
            getActivity().startActivityForResult(intent, 1);
        }
    }

    /**
     * Opens the route's detail screen with the route stored in DataManager, mirroring the
     * hand-over used for registration.
     */
    private void onClickRouteInfo(View v) {
        //隐藏suggestion
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        QueryStationRoute queryStationRoute = (QueryStationRoute) v.getTag();
        DataManager.self().setBusLineData(queryStationRoute);
        Intent intent = new Intent(getActivity(),
                BusLineInfoDetailsActivity.class);
        getActivity().startActivity(intent);
    }

    /**
     * Hiding the fragment closes the keyboard and suggestions; in both directions the search text
     * is then cleared, which runs the empty-text branch of the watcher and restores the line list.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        //隐藏软键盘
        if (hidden) {
            hideSoftInput();
            //隐藏suggestion
            hideSuggestionWindows();
        }
        //重置搜索
        if (searchEt != null) {
            // The null check covers calls made before onCreateView has bound the views.
            searchEt.setText("");
        }
    }

    /**
     * 隐藏键盘
     */
    private void hideSoftInput() {
        UIUtil.hideSoftInput(searchEt);
    }

    /**
     * 线路查看界面改变显示隐藏
     */
    public void onLineFragmentHiddenChanged(boolean hidden) {
        //隐藏suggestion
        if (hidden) {
            // Lets the parent react when the line view is hidden; unlike onHiddenChanged it leaves
            // the search text and keyboard untouched.
            hideSuggestionWindows();
        }
    }


    /**
     * 隐藏提示建议列表
     */
    private void hideSuggestionWindows() {
        // popupWindow is null until the first suggestion list is shown, so every caller can use
        // this safely before then.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * 显示列表
     */
    private void showPopupWindow() {
        // An open popup only gets new data; otherwise a new popup, list and adapter are built and
        // shown below searchLayout, 20 pixels lower.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupAdapter.setData(searchSubRoutes);
        } else {
            View view = LayoutInflater.from(this.getActivity()).inflate(
                    R.layout.bus_listview_search_popupwindow, null);
            popupWindowListView = (ListView) view.findViewById(R.id.listView);
            popupWindow = new PopupWindow(view,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // INPUT_METHOD_NEEDED lets the popup sit alongside the soft keyboard, so typing can go
            // on while suggestions show.
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

            popupAdapter = new PopupWindowLineSearchAdapter(this.getActivity());
            popupAdapter.setOnClickListener(new View.OnClickListener() {

                // The row's tag is its SubRoute. The steps run in order: keyboard and popup close,
                // the progress view shows, the chosen name is saved, and isClick is set before
                // setText so the watcher ignores this edit instead of reopening the popup. The
                // cursor moves to the end of the filled name, then the details are requested by
                // sid.
                @Override
                public void onClick(View view) {
                    hideSoftInput();
                    popupWindow.dismiss();
                    doShowProgressBar();
                    SubRoute queryStationRoute = (SubRoute) view.getTag();
                    mSearchText = queryStationRoute.getSname();
                    isClick = true;
                    searchEt.setText(queryStationRoute.getSname());
                    CharSequence text = searchEt.getText();
                    // An EditText normally returns an Editable, which is Spannable; the check only
                    // guards the cast before placing the cursor.
                    if (text instanceof Spannable) {
                        Spannable spanText = (Spannable) text;
                        Selection.setSelection(spanText, text.length());
                    }
                    getSubRouteDetail(queryStationRoute.getSid());
                }
            });
            popupWindowListView.setAdapter(popupAdapter);
            popupAdapter.setData(searchSubRoutes);
            popupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {

                // A touch delivered to the popup's content view closes the popup and is consumed;
                // focus is turned off first.
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    popupWindow.setFocusable(false);
                    popupWindow.dismiss();
                    return true;
                }
            });
            popupWindow.showAsDropDown(searchLayout, 0, 20);
        }
    }

    /**
     * 获取子路线的详细信息
     */
    private void getSubRouteDetail(String sid) {
        // The callback runs handleGetSubRouteDetailReturn, which also ends the progress view
        // started by the suggestion click.
        InterfaceFunc.getSubrouteMsg(sid, new IServer.OnServerCallback() {
            @Override
            public void onReturn(IServer server, JSONObject jsRespone) {
                handleGetSubRouteDetailReturn(server, jsRespone);
            }
        });
    }

    /**
     * On success the "D" array is parsed into QueryStationRoute objects and only the first one is
     * used. It is stored as the tag of the panel and the button, its fields fill the text views,
     * and the list is swapped for the panel. The button's label follows a fixed priority:
     * reviewed, under review, queueing, then register_status "1" or "2", and only the last case
     * allows registering. Any exception, including an empty array failing on get(0), is logged and
     * reported, and the progress view is dismissed afterwards in every case.
     */
    private void handleGetSubRouteDetailReturn(IServer server, JSONObject jsRespone) {

        try {
            if (!server.getLocalSucc()) {
                Toast.makeText(getActivity(), server.getMessage(),
                        Toast.LENGTH_LONG).show();
            } else {
                Gson gson = new Gson();

                JSONArray rows = jsRespone.getJSONArray("D");

                Type type = new TypeToken<ArrayList<QueryStationRoute>>() {
                }.getType();
                ArrayList<QueryStationRoute> result = gson.fromJson(
                        rows.toString(), type);
                subRouteLayout.setTag(result.get(0));
                snameTextView.setText(result.get(0).getSname());
                startTimeTextView.setText(result.get(0).getStart_times());
                // StringUtil.getWeeks turns the raw weeks value into display text before it is
                // shown.
                weeksTextView.setText(StringUtil.getWeeks(result.get(0)
                        .getWeeks()));
                startNodeTextView.setText(result.get(0).getStart_node());
                endNodeTextView.setText(result.get(0).getEnd_node());
                // Example: a register count of 12 shows as "已有12人登记".
                registerCountTextView.setText("已有"
                        + result.get(0).getResgister_count() + "人登记");
                //把线路信息设置为可见
                listView.setVisibility(View.GONE);
                subRouteLayout.setVisibility(View.VISIBLE);
                boolean bCanRegister = false;
                if (AppHelper.isReviewedRegisterLine(result.get(0).getSid())) {
                    registerTextView.setText("已登记");
                    registerTextView
                            .setBackgroundResource(com.solrotra.busservice.R.drawable.bus_button_gray);
                } else if (AppHelper.isReviewingRegisterLine(result.get(0)
                        .getSid())) {
                    registerTextView.setText("审核中");
                    registerTextView
                            .setBackgroundResource(com.solrotra.busservice.R.drawable.bus_button_gray);
                } else if (AppHelper.isQueueingRegisterLine(result.get(0)
                        .getSid())) {
                    registerTextView.setText("排队中");
                    registerTextView
                            .setBackgroundResource(com.solrotra.busservice.R.drawable.bus_button_gray);
                } else if (result.get(0).getRegister_status().equals("1")) {
                    registerTextView.setText("已满员");
                    registerTextView
                            .setBackgroundResource(com.solrotra.busservice.R.drawable.bus_button_gray);
                } else if (result.get(0).getRegister_status().equals("2")) {
                    registerTextView.setText("无记录");
                    registerTextView
                            .setBackgroundResource(com.solrotra.busservice.R.drawable.bus_button_gray);
                } else {
                    registerTextView.setText("待登记");
                    registerTextView
                            .setBackgroundResource(com.solrotra.busservice.R.drawable.bus_button_main);
                    bCanRegister = true;
                }

                registerTextView.setTag(result.get(0));

                // 登记按钮
                registerTextView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onClickRegister(v);
                    }
                });
                // setOnClickListener makes the view clickable, so clickability must be turned off
                // after the listener is attached; a route that can register is left clickable by
                // that call.
                if (!bCanRegister) {
                    registerTextView.setClickable(false);
                }

            }

        } catch (Exception e) {
            LogUtil.logAndReport(LineSearchLineFragment.class.getName(), e);
        }

        doDismissProgressBar();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 查询所有公交线路
     */
    private void getAllBusLines() {
        // Requests every line for the city in AppSettings; the ACTION_CHANGE_CITY broadcast calls
        // this again after a switch. No progress view is shown for this request.
        InterfaceFunc.getAllBusLines(AppSettings.getCurCityID(),
                new IServer.OnServerCallback() {
                    @Override
                    public void onReturn(IServer server, JSONObject jsRespone) {
                        handleGetAllBusLinesReturn(server, jsRespone);
                    }
                });
    }


    /**
     * A failure shows the server message as a toast; on success the "D" array is parsed into
     * GetAllBusLine objects and passed to refreshExListView. Parse errors are logged and reported,
     * and the list keeps its old content.
     */
    private void handleGetAllBusLinesReturn(IServer server, JSONObject jsRespone) {
        try {
            if (!server.getLocalSucc()) {
                Toast.makeText(LineSearchLineFragment.this.getActivity(),
                        server.getMessage(), Toast.LENGTH_LONG).show();
            } else {
                Gson gson = new Gson();
                JSONArray rows = jsRespone.getJSONArray("D");
                Type type = new TypeToken<ArrayList<GetAllBusLine>>() {
                }.getType();
                ArrayList<GetAllBusLine> rst = gson
                        .fromJson(rows.toString(), type);
                refreshExListView(rst);
            }
        } catch (Exception e) {
            LogUtil.logAndReport(LineSearchLineFragment.class.getName(), e);
        }
    }

    /**
     * 刷新视图
     */
    private void refreshExListView(ArrayList<GetAllBusLine> getAllBusLines) {
        // Example: with exactly one line in the reply its group is expanded at once; with two or
        // more all groups stay collapsed. Then subRoutes is rebuilt, skipping null route or
        // sub-route lists, so two routes with 3 and 2 sub-routes give 5 searchable entries.
        busLines = getAllBusLines;
        adapter.setBusLines(getAllBusLines);
        adapter.notifyDataSetChanged();
        if (getAllBusLines.size() == 1) {
            listView.expandGroup(0);
        }
        //获取大线路所有的小线路
        subRoutes.clear();
        for (GetAllBusLine getAllBusLine : getAllBusLines) {
            ArrayList<BigRoute> bigRoutes = getAllBusLine.getRoutes();
            if (bigRoutes != null) {
                for (BigRoute bigRoute : bigRoutes) {
                    ArrayList<SubRoute> tempSubRoutes = bigRoute.getSubroutes();
                    if (tempSubRoutes != null) {
                        subRoutes.addAll(tempSubRoutes);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Matches the registration made in initView; the receiver field is kept so this call can
        // reach it.
        getActivity().unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * 注册广播监听器
     */
    private void registerBroadCastReceiver() {
        // Unregisters an earlier receiver first, so a second view creation on the same fragment
        // does not leave two receivers handling each broadcast.
        if (mBroadcastReceiver != null)
            getActivity().unregisterReceiver(mBroadcastReceiver);
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // A city switch clears the detail panel, the list, the search text and subRoutes,
                // then reloads the lines for the new city.
                if (action.equals("android.busservice.solrotra.com.action.ACTION_CHANGE_CITY")) {
                    //切换城市
                    subRouteLayout.setVisibility(View.GONE);
                    //刷新view
                    refreshExListView(new ArrayList<GetAllBusLine>());
                    listView.setVisibility(View.VISIBLE);
                    searchEt.setText("");
                    getAllBusLines();

                }
                // After a registration elsewhere, the button of the route shown now is refreshed
                // from the route stored in its tag, with the same priority as the details handler.
                // Here setClickable is set both ways, so a route that has become registrable is
                // clickable again; a null tag means no details were loaded yet, so nothing
                // changes.
                if (action.equals("android.busservice.solrotra.com.action.ACTION_REGIST_STATION")) {
                    QueryStationRoute queryStationRoute = (QueryStationRoute) registerTextView
                            .getTag();
                    if (queryStationRoute != null) {
                        boolean bCanRegister = false;
                        if (AppHelper.isReviewedRegisterLine(queryStationRoute
                                .getSid())) {
                            registerTextView.setText("已登记");
                            registerTextView
                                    .setBackgroundResource(com.solrotra.busservice.R.drawable.bus_button_green_normal);
                        } else if (AppHelper
                                .isReviewingRegisterLine(queryStationRoute
                                        .getSid())) {
                            registerTextView.setText("审核中");
                            registerTextView
                                    .setBackgroundResource(com.solrotra.busservice.R.drawable.bus_button_gray);
                        } else if (AppHelper
                                .isQueueingRegisterLine(queryStationRoute
                                        .getSid())) {
                            registerTextView.setText("排队中");
                            registerTextView
                                    .setBackgroundResource(com.solrotra.busservice.R.drawable.bus_button_gray);
                        } else if (queryStationRoute.getRegister_status()
                                .equals("1")) {
                            registerTextView.setText("已满员");
                            registerTextView
                                    .setBackgroundResource(com.solrotra.busservice.R.drawable.bus_button_gray);
                        } else if (queryStationRoute.getRegister_status()
                                .equals("2")) {
                            registerTextView.setText("无记录");
                            registerTextView
                                    .setBackgroundResource(com.solrotra.busservice.R.drawable.bus_button_gray);
                        } else {
                            registerTextView.setText("待登记");
                            registerTextView
                                    .setBackgroundResource(com.solrotra.busservice.R.drawable.bus_button_main);
                            bCanRegister = true;
                        }
                        registerTextView.setClickable(bCanRegister);
                    }
                }
            }
        };
        // Only these two actions reach the receiver; its two if checks match them one by one.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.busservice.solrotra.com.action.ACTION_CHANGE_CITY");
        filter.addAction("android.busservice.solrotra.com.action.ACTION_REGIST_STATION");
        getActivity().registerReceiver(mBroadcastReceiver, filter);
    }

    /**
     * 监听器
     */
    class MyOnclickListener implements View.OnClickListener {

        /**
         * Handles only the views given this listener; the mainLayout case closes the suggestion
         * popup.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.mainLayout:
                    hideSuggestionWindows();
                    break;
                case R.id.searchBtn:
                    UIUtil.showToastShort("tess");
                    break;
                default:
                    break;
            }
        }
    }

}
