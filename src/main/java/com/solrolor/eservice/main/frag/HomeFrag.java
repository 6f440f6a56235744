/*
 * Builds the home screen: a list view whose header holds a carousel, an embedded web view, a
 * scrolling notice line and shortcut buttons, with a paged recommendation list below it. onResume
 * requests carousel data (flag 1) and the first recommendation page (flag 5) when none is loaded
 * yet. Each request carries its flag into a HomeTask, whose callbacks route the JSON to
 * advDataHandler, initWebView, initNotice or recommendHandler. Pull-down resets pageNum and
 * re-requests both; pull-up requests the next page, with isFreshing and isLoadMoreing telling the
 * callbacks which indicator to close. Successful responses are cached in app settings so a failed
 * request can fall back on the last saved data.
 */
package com.solrolor.eservice.main.frag;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.solrolor.eservice.R;
import com.solrolor.eservice.adapter.AdapterParse;
import com.solrolor.eservice.adapter.CommAdapter;
import com.solrolor.eservice.adapter.ViewPageAdapter;
import com.solrolor.eservice.base.BaseMainApp;
import com.solrolor.eservice.common.AppSettingsFm;
import com.solrolor.eservice.common.ComParamsSet;
import com.solrolor.eservice.common.InitBusInterface;
import com.solrolor.eservice.common.ViewPageDataHandler;
import com.solrolor.eservice.common.cusview.HomeViewPager;
import com.solrolor.eservice.common.listener.ViewPageDotsListener;
import com.solrolor.eservice.common.pullableview.PullToRefreshLayout;
import com.solrolor.eservice.common.pullableview.PullableListView;
import com.solrolor.eservice.core.AsyncCallBack;
import com.solrolor.eservice.core.HostJsScope;
import com.solrolor.eservice.core.InjectedChromeClient;
import com.solrolor.eservice.main.login.LoginActivity;
import com.solrolor.eservice.main.restaurant.fragment.RestaurantReserveFrag;
import com.solrolor.eservice.main.webmall.WebActivity;
import com.solrolor.eservice.utils.BasicTool;
import com.solrolor.eservice.utils.ConnectUtil;
import com.solrolor.eservice.utils.WebViewInitTool;
import com.solrotra.busservice.common.AppSettings;
import com.solrotra.busservice.controller.activity.citypicker.CityPickerActivity;
import com.solrotra.busservice.controller.activity.main.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面首页
 */
public class HomeFrag extends Fragment implements View.OnClickListener, InitBusInterface,
        PullToRefreshLayout.OnRefreshListener {
    /**
     * Root view inflated in onCreateView; onResume looks up the city label in it, so it relies on
     * onCreateView having run first.
     */
    private View view;
    private Activity activity;
    private LayoutInflater inflater;
    private ViewPageDotsListener pageDotsListener = null;
    private HomeViewPager viewPager = null;
    private List<View> imageViews = null;
    private List<ImageView> dots = null;
    private ViewPageAdapter vpAdapter;
    private TextView tvNotice;
    private List<Map<String, Object>> noticeList;
    /**
     * Number of notice rotations so far; it only grows, and the shown title is index modulo the
     * list size, so display wraps around.
     */
    private int index = 0;
    private Handler handler;
    private Thread noticeThread;
    private PullableListView listView;
    /**
     * Recommendation rows, null until the first flag 5 data arrives; onResume treats null as "not
     * loaded yet" and fetches.
     */
    private List<Map<String, Object>> mList;
    private CommAdapter<String> zoneAdapter;
    /**
     * Set by refreshData, which sends two requests; whichever callback arrives first clears it and
     * closes the refresh indicator.
     */
    private boolean isFreshing = false;
    private PullToRefreshLayout layout;
    /**
     * True from onLoadMore until a flag 5 callback; tells recommendHandler to append rows instead
     * of replacing them.
     */
    private boolean isLoadMoreing = false;
    /**
     * 1-based page sent with flag 5; raised before a load-more request and lowered again on
     * failure, so a retry asks for the same page.
     */
    private int pageNum = 1;
    /**
     * Page count from the latest flag 5 response, compared with pageNum to decide when to show the
     * no-more state.
     */
    private int totalPage = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept because initView inflates the list header with it.
        this.inflater = inflater;
        view = inflater.inflate(R.layout.frag_home, container, false);
        initView();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept as the context for requests, toasts and string lookups.
        this.activity = activity;
    }

    private WebView myWebView;
    private ViewPageDataHandler vpDataHandler;
    private LinearLayout pointLinear;

    @SuppressLint("HandlerLeak")
    private void initView() {
        // Inflated without a parent, then attached with addHeaderView at the end so the whole
        // header scrolls with the list.
        View headView = inflater.inflate(R.layout.frag_home_headview, null);
        RelativeLayout frag_main_border = (RelativeLayout) headView.findViewById(R.id.frag_main_border);
        // Moves initial focus onto the carousel border rather than leaving it to another focusable
        // child.
        frag_main_border.setFocusable(true);
        frag_main_border.setFocusableInTouchMode(true);
        frag_main_border.requestFocus();
        ComParamsSet.setHomeVpBorderHeight(getActivity(), frag_main_border);
        RelativeLayout location_logo_lay = (RelativeLayout) view.findViewById(R.id.location_logo_lay);
        location_logo_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CityPickerActivity.class);
                getActivity().startActivity(intent);
            }
        });
        viewPager = (HomeViewPager) headView.findViewById(R.id.viewPagerTopShow);
        myWebView = (WebView) headView.findViewById(R.id.myWebView);
        TextView home_dining_tv = (TextView) headView.findViewById(R.id.home_dining_tv);
        home_dining_tv.setOnClickListener(this);
        TextView home_bus_tv = (TextView) headView.findViewById(R.id.home_bus_tv);
        home_bus_tv.setOnClickListener(this);
        // Final so the search icon's listener can reuse it: tapping search simulates a tap on the
        // mall shortcut.
        final TextView home_emall_tv = (TextView) headView.findViewById(R.id.home_emall_tv);
        home_emall_tv.setOnClickListener(this);
        ImageView location_search_iv = (ImageView) view.findViewById(R.id.location_search_iv);
        location_search_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                home_emall_tv.performClick();
            }
        });
        layout = (PullToRefreshLayout) view.findViewById(R.id.layoutRefresh);
        listView = (PullableListView) view.findViewById(R.id.homeListView);
        layout.setOnRefreshListener(this, false);
        listView.setPullDown(true);
        listView.setPullUp(true);
        pointLinear = (LinearLayout) headView.findViewById(R.id.frag_main_dot_border);
        vpDataHandler = new ViewPageDataHandler(getActivity(), pointLinear,
                ViewPageDataHandler.TYPE_HOME);
        // Created on the UI thread here, so messages posted by the notice thread run initAnimation
        // on the UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                initAnimation();
            }
        };
        // Added here, before recommendHandler later calls setAdapter on the list.
        listView.addHeaderView(headView);
    }

    /**
     * http请求
     *
     * @param flag 请求标识
     * @param msg  提示信息（未使用）
     */
    private void httpPost(final int flag, String msg) {
        // The flag picks the relative URL and the "param" JSON; the same flag goes to HomeTask so
        // the response reaches the matching handler. For example, flag 5 with pageNum 2 posts key
        // 117, pageSize 6 and pageNum 2.
        RequestParams params = new RequestParams();
        JSONObject object = new JSONObject();
        try {
            String relativeUrl = "";
            if (flag == 1) {
                relativeUrl = "common/1234/getImageAdvForKey";
                object.put("key", "1");
                object.put("city", "深圳市");
                params.put("param", object);
            } else if (flag == 2) {
                relativeUrl = "common/1234/html5Adv";
            } else if (flag == 3) {
                object.put("activeType", "82");
                params.put("param", object);
                relativeUrl = "common/1234/csActive/listForAll";
            } else if (flag == 4) {
                object.put("groupId", "cityArray");
                params.put("param", object);
                relativeUrl = "member/1234/dataCodeGroupList";
            } else if (flag == 5) {
                object.put("key", "117");
                object.put("pageSize", 6);
                object.put("pageNum", pageNum);
                params.put("param", object);
                relativeUrl = "common/1234/getImageAdvForKeyCenter";
            }
            // For a flag outside 1 to 5 the relative URL stays empty and no param is added.
            ConnectUtil.postRequest(activity, relativeUrl, params, new HomeTask(activity, flag));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * With at least one entry in "result", converts it to a list of maps, shows the first
     * activeTitle and starts the rotation timer; an empty array leaves the current text and timer
     * as they were.
     */
    private void initNotice(JSONObject object) throws JSONException {
        JSONArray array = object
                .getJSONArray("result");
        if (array != null) {
            if (array.length() >= 1) {
                noticeList = BasicTool.jsonArrToList(array.toString());
                tvNotice.setText(String.valueOf(noticeList.get(0).get(
                        "activeTitle")));
                timerStart();
            }
        }
    }

    /**
     * Stops the carousel's auto-scroll while the fragment is hidden; onResume starts it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (pageDotsListener != null) {
            pageDotsListener.timeStop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pageDotsListener != null) {
            pageDotsListener.timeStart();
        }
        // Refreshed on every resume, so a city chosen in the city picker shows when the user comes
        // back.
        TextView tv = (TextView) view.findViewById(R.id.addr_tv);
        tv.setText("" + AppSettings.getCurCityName());
        // These null checks make only the first resume (or later ones while data is still missing)
        // fetch; after that, new data comes only from pull-to-refresh.
        if (imageViews == null) {
            httpPost(1, activity.getString(R.string.loading_tip));
        }
        if (mList == null) {
            httpPost(5, activity.getString(R.string.loading_tip));
        }
        if (!BaseMainApp.getInstance().isBusInit) {
        }
    }

    /**
     * Slides the notice up by its own height over 1000 ms; when it ends, the text switches to the
     * next title and animationReturn brings it back. With three titles and index at 2, the
     * increment gives 3, and 3 % 3 = 0 shows the first title again.
     */
    private void initAnimation() {
        ObjectAnimator anim = ObjectAnimator.ofFloat(tvNotice,
                "translationY", 0f, -tvNotice.getHeight()).setDuration(1000);
        anim.start();
        // The listener is attached after start(), which still works because the end callback only
        // fires a second later.
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                index++;
                tvNotice.setText(String.valueOf(noticeList.get(index % noticeList.size()).get(
                        "activeTitle")));
                animationReturn();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
    }

    /**
     * Interrupts any earlier ticker first so only one thread drives the animation; the new one
     * posts a message at once, then every 5000 ms.
     */
    private void timerStart() {
        if (noticeThread != null) {
            noticeThread.interrupt();
        }
        noticeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        handler.sendEmptyMessage(0);
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        // sleep clears the interrupt flag when it throws, so the loop test would
                        // pass again; the break is what ends the thread.
                        e.printStackTrace();
                        break;
                    }
                }
            }
        });
        noticeThread.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the ticker with the fragment so it stops posting to the handler.
        if (noticeThread != null) {
            noticeThread.interrupt();
        }
    }

    /**
     * Moves the notice back to its resting place in 50 ms, after initAnimation has already swapped
     * in the next title.
     */
    private void animationReturn() {
        ObjectAnimator anim = ObjectAnimator.ofFloat(tvNotice,
                "translationY", -tvNotice.getHeight(), 0f).setDuration(50);
        anim.start();
    }


    /**
     * Sets up the header web view, exposes HostJsScope to page scripts under the name HostApp, and
     * loads the HTML in result.context wrapped by getHtmlData, with no base URL.
     */
    private void initWebView(JSONObject object) throws JSONException {
        WebViewInitTool.init(activity, myWebView);
        final WebSettings settings = myWebView.getSettings();
        // Clears the cache and history so each load starts without earlier pages.
        myWebView.clearCache(true);
        myWebView.clearHistory();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        myWebView.setVerticalScrollBarEnabled(false);
        myWebView.setVerticalScrollbarOverlay(false);
        myWebView.setHorizontalScrollBarEnabled(false);
        myWebView.setHorizontalScrollbarOverlay(false);
        myWebView.setWebChromeClient(new CustomChromeClient("HostApp", HostJsScope.class));
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // After each page load, passes the rendered body height to the injected resize
                // method.
                view.loadUrl("javascript:HostApp.resize(document.body.getBoundingClientRect().height)");
                super.onPageFinished(view, url);
            }
        });
        String data = WebViewInitTool.getHtmlData(object.getJSONObject("result").getString("context"));
        myWebView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
    }

    /**
     * Every override here only calls through to InjectedChromeClient.
     */
    public class CustomChromeClient extends InjectedChromeClient {
        public CustomChromeClient(String injectedName, Class injectedCls) {
            super(injectedName, injectedCls);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                                  String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

    }

    /**
     * viewPage处理
     *
     * @param advArray 轮播图数据
     */
    private void advDataHandler(JSONArray advArray) {
        // An empty array returns at once, leaving any carousel already shown as it is.
        int len = advArray.length();//轮播图个数
        if (len < 1)
            return;
        // Later updates refill the same list in place, so the adapter built on it sees the new
        // pages after notifyDataSetChanged.
        if (imageViews == null) {
            imageViews = vpDataHandler.getImgList(advArray, len);
        } else {
            imageViews.clear();
            imageViews.addAll(vpDataHandler.getImgList(advArray, len));
        }
        if (vpAdapter == null) {
            vpAdapter = new ViewPageAdapter(imageViews);
            viewPager.setAdapter(vpAdapter);
        } else {
            vpAdapter.notifyDataSetChanged();
        }
        if (dots == null) {
            dots = new ArrayList<ImageView>();
        }
        // Rebuilt each time so the dot count matches the new image count.
        dots.clear();
        dots.addAll(vpDataHandler.getDots(len));
        // Created once with the dots list; because that list is refilled in place, the listener
        // sees the new dots.
        if (pageDotsListener == null) {
            pageDotsListener = new ViewPageDotsListener(dots, viewPager, null, null);
            viewPager.setOnPageChangeListener(pageDotsListener);
        }
        if (dots.size() > 1) {//轮播才需要加入这个
            // With more than one image, starts at dots.size() + 99, for example 102 for three
            // images, unless the pager has already left position 0, in which case it keeps the
            // current page.
            int initPos = dots.size() + 100 - 1;
            int curPos = viewPager.getCurrentItem();
            if (curPos != 0)
                //当前viewpage非第一界面时保持原来位置
                initPos = curPos;
            viewPager.setCurrentItem(initPos, false);
        }
        // Auto-scroll is started after every non-empty update.
        pageDotsListener.timeStart();
    }

    /**
     * 热点专区处理
     *
     * @param object
     */
    private void recommendHandler(JSONObject object) {
        // Reads "Zones"; an empty array changes nothing, so a refresh that returns no rows keeps
        // the old ones. A missing key is caught and logged.
        try {
            JSONArray array = object.getJSONArray("Zones");
            if (array.length() > 0) {
                if (mList == null)
                    mList = BasicTool.jsonArrToList(array.toString());
                else {
                    if (isLoadMoreing)
                        mList.addAll(BasicTool.jsonArrToList(array.toString()));
                    else {
                        // Refresh and first load replace the rows in place, keeping the list
                        // instance the adapter holds.
                        mList.clear();
                        mList.addAll(BasicTool.jsonArrToList(array.toString()));
                    }
                }
                // The adapter is built on the first data and only notified afterwards.
                if (zoneAdapter == null) {
                    zoneAdapter = AdapterParse.getRecommendAdapter(getActivity(), mList);
                    listView.setAdapter(zoneAdapter);
                } else
                    zoneAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.home_dining_tv:// 餐饮
                RestaurantReserveFrag reserveFrag = new RestaurantReserveFrag();
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // add rather than replace, so the home fragment stays underneath, and the
                // back-stack entry lets Back remove the restaurant screen.
                ft.add(R.id.home_frame_content, reserveFrag, "rrfrag");
                ft.addToBackStack("tag");
                ft.commit();
                break;
            case R.id.home_bus_tv:// 公交
                // A user who is not logged in goes to login and gets no bus screen; a logged-in
                // user also needs access to "2" while it is not frozen, or sees a toast.
                if (!AppSettingsFm.getLoginStatus()) {// 未登录
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                if (BasicTool.isAccess("2") && !BasicTool.isFroze("2")) {
                    intent = new Intent(getActivity(), MainActivity.class);
                } else {
                    Toast.makeText(activity, activity.getString(R.string.sys_cannot_access), Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case R.id.home_emall_tv:// 商城
                String token = AppSettingsFm.getTokenUapp();
                intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("title", "e家商城");
                intent.putExtra("from", "home_emall_tv");
                intent.putExtra("token", token);
                break;
            default:
                break;
        }
        // Only the bus and mall branches set an intent; the dining branch uses the fragment
        // transaction and so skips the slide transition.
        if (null != intent) {
            startActivity(intent);
            getActivity().overridePendingTransition(
                    R.anim.bus_slide_in_right, R.anim.bus_slide_out_left);
        }
    }

    /**
     * Marks the bus module as initialised in settings, then opens its main screen with the same
     * slide transition as onClick.
     */
    @Override
    public void onSuccess() {
        AppSettingsFm.setBusIsInit(true);
        Intent intent = new Intent(getActivity().getApplicationContext(),
                MainActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(
                R.anim.bus_slide_in_right, R.anim.bus_slide_out_left);
    }

    @Override
    public void onFail() {
    }

    /**
     * Callback for one request; flag records which request it was so each callback branches the
     * same way httpPost did.
     */
    private class HomeTask extends AsyncCallBack {
        private int flag = 0;

        public HomeTask(Context context, int flag) {
            super(context);
            this.flag = flag;
        }

        @Override
        public String getLoadingMsg() {
            return "";
        }

        /**
         * On failure, flags 1 and 5 fall back on the cached JSON, but only when nothing is shown
         * yet, so existing content is never replaced by older cache.
         */
        @Override
        public void onFail(String msg) {
            super.onFail(msg);
            if (flag == 1) {
                if (imageViews == null || imageViews.isEmpty()) {
                    String arr_str = AppSettingsFm.getHomeAdv();
                    // An empty cached string means nothing has been saved, so there is no
                    // fallback.
                    if (!arr_str.isEmpty()) {
                        try {
                            JSONObject arr = new JSONObject(arr_str);
                            advDataHandler(arr.getJSONArray("carouselImgList"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (flag == 5) {
                if (mList == null || mList.isEmpty()) {
                    String zone_str = AppSettingsFm.getHomeZone();
                    if (!zone_str.isEmpty()) {
                        try {
                            JSONObject zone = new JSONObject(zone_str);
                            recommendHandler(zone);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Closes the refresh indicator with result code 1, the same code used for other
            // failures here.
            if (isFreshing) {
                isFreshing = false;
                layout.refreshFinish(1);
            }
            // Only flag 5 owns load-more; lowering pageNum means the next pull asks for the same
            // page again. For example, if page 3 fails, pageNum goes back to 2 and the next pull
            // requests 3.
            if (isLoadMoreing && flag == 5) {
                isLoadMoreing = false;
                pageNum--;
                layout.loadmoreFinish(1);
            }
        }

        @Override
        protected void resultErrorCallBack(JSONObject result) {
            if (isFreshing) {
                isFreshing = false;
                layout.refreshFinish(1);
            }
            if (isLoadMoreing && flag == 5) {
                isLoadMoreing = false;
                pageNum--;
                layout.loadmoreFinish(1);
            }
        }

        @Override
        protected void resultCallBack(JSONObject result) {
            super.resultCallBack(result);
            try {
                JSONObject object = result.getJSONObject("data");
                if (flag == 1) {
                    // Carousel data is used only when state is "0"; it is cached before display so
                    // onFail can reuse it later.
                    if (object.getString("state").equals("0")) {
                        JSONObject arr = object.getJSONObject("result");
                        AppSettingsFm.SetHomeAdv(arr.toString());
                        HomeFrag.this.advDataHandler(arr.getJSONArray("carouselImgList"));
                    }
                } else if (flag == 2) {
                    HomeFrag.this.initWebView(object);
                } else if (flag == 3) {
                    HomeFrag.this.initNotice(object);
                } else if (flag == 5) {
                    // The whole data object is cached, which is the shape recommendHandler reads
                    // in the onFail fallback.
                    AppSettingsFm.SetHomeZone(object.toString());
                    totalPage = object.getInt("totalPage");
                    HomeFrag.this.recommendHandler(object);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // After a refresh, pull-up is enabled again and the no-more view hidden, since paging
            // restarts at page 1; code 0 marks success.
            if (isFreshing) {
                listView.setPullUp(true);
                listView.showNoMoreView(false);
                isFreshing = false;
                layout.refreshFinish(0);
            }
            if (flag == 5) {

            }
            // A page beyond totalPage shows the no-more state. With totalPage 3, loading page 3
            // gives 3 > 3, false, so one more pull asks for page 4, and only then does 4 > 3 show
            // no-more.
            if (isLoadMoreing) {
                if (flag == 5) {
                    isLoadMoreing = false;
                    layout.loadmoreFinish(0);
                    if (pageNum > totalPage) {
                        layout.loadmoreFinish(2);
                    }
                }
            }
        }
    }

    /**
     * 刷新首页数据
     */
    public void refreshData() {
        // When offline, closes the indicator with the failure code and shows a toast without
        // sending anything.
        if (BasicTool.isNetworkConnected(activity)) {
            isFreshing = true;
            // Reset before the requests so flag 5 asks for page 1 again.
            pageNum = 1;
            httpPost(1, "");
            httpPost(5, "");
        } else {
            layout.refreshFinish(1);
            Toast.makeText(activity, activity.getString(R.string.net_null_msg),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        refreshData();
    }

    /**
     * 上拉加载更多
     */
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Raised before the request; onFail and resultErrorCallBack lower it again if the page
        // does not load.
        isLoadMoreing = true;
        pageNum++;
        httpPost(5, "");
    }

    @Override
    public void onTokenInvalid() {
        // An invalid token sends the user to the login screen.
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }
}
