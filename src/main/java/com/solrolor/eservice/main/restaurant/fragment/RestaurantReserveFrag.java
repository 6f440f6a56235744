/*
 * Builds the catering screen from three POST requests sent when the view is created: tag 1 fetches
 * the shop list, tag 2 fetches the carousel, ad slots and recommended shops, and tag 3 fetches
 * hotline titles. Each response comes back through AsyncRequest, which checks its tag and passes
 * the JSON to initListView, initAdList or initHotLine. The first non-empty hotline response starts
 * a background thread that messages the main-thread handler every five seconds, and each message
 * runs one slide-out/slide-in cycle of the hotline text. Pull-to-refresh sends the same three
 * requests again, and the shared isFreshing flag closes the refresh indicator when the first
 * response of the batch arrives. A city-change receiver toggles which sections are visible, and
 * onDestroy stops the timer thread and unregisters that receiver.
 */
package com.solrolor.eservice.main.restaurant.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.solrolor.eservice.R;
import com.solrolor.eservice.adapter.CommAdapter;
import com.solrolor.eservice.adapter.ViewPageAdapter;
import com.solrolor.eservice.adapter.holder.CommViewHolder;
import com.solrolor.eservice.base.BaseApplication;
import com.solrolor.eservice.base.BaseMainApp;
import com.solrolor.eservice.common.ComParamsSet;
import com.solrolor.eservice.common.ViewPageDataHandler;
import com.solrolor.eservice.common.cusview.MyListView;
import com.solrolor.eservice.common.listener.ViewPageDotsListener;
import com.solrolor.eservice.common.pullableview.PullToRefreshLayout;
import com.solrolor.eservice.core.AsyncCallBack;
import com.solrolor.eservice.core.Loading;
import com.solrolor.eservice.main.NewHeadLindsDetailActivity;
import com.solrolor.eservice.main.NewHeadlinesListActivity;
import com.solrolor.eservice.main.frag.BackHandledFragment;
import com.solrolor.eservice.main.restaurant.FoodPlazaActivity;
import com.solrolor.eservice.main.restaurant.RestaurantSearchActivity;
import com.solrolor.eservice.main.restaurant.ShopMainActivity;
import com.solrolor.eservice.main.restaurant.bean.Shop;
import com.solrolor.eservice.main.restaurant.common.ActionBarControl;
import com.solrolor.eservice.main.restaurant.common.ObjectUtils;
import com.solrolor.eservice.main.restaurant.common.StringUtils;
import com.solrolor.eservice.utils.Arith;
import com.solrolor.eservice.utils.BasicTool;
import com.solrolor.eservice.utils.ConnectUtil;
import com.solrolor.eservice.utils.DensityUtils;
import com.solrolor.eservice.utils.DetectTool;
import com.solrolor.eservice.utils.GetLocation;
import com.solrolor.eservice.utils.T;
import com.solrotra.busservice.common.AppSettings;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * RestaurantReserveFrag 餐饮美食界面
 */
public class RestaurantReserveFrag extends BackHandledFragment implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener {

    /**
     * Root of the action bar, found in initHeadView and searched again in onResume for the city
     * name view.
     */
    private ViewGroup actionbar;
    private ViewPager viewPager;                                    //广告vp
    private ViewPageAdapter pageAdapter;                            //广告适配器
    private ViewPageDotsListener pageDotsListener = null;           //广告滑动监听
    private List<View> imageViews = null;                           //广告展示view
    private ViewPageDataHandler vpDataHandler;                      //广告vp数据封装对象
    private List<ImageView> dots = null;                            //标示View对象
    /**
     * Set to true only by refreshData and cleared by finishRefresh, so the pull indicator is
     * closed once per refresh even though three responses arrive.
     */
    private boolean isFreshing = false;                             //是否正在刷新

    private PullToRefreshLayout layoutRefresh;                          //下拉刷新控件

    private LinearLayout linHotBuying, linAdvert1, linAdvert2;         //热卖，广告布局
    private TextView tvHotShopName, tvHotWarn, tvHotPrice, tvHotPreference, tvAdvertTitle1, tvAdvertDetail, tvAdvertTitle2, tvAdvertDetail2; //热卖等各种文字显示
    private ImageView ivHotLine, ivAdvertIco1, ivAdvertIco2;               //热线、广告图片
    private TextView tvHotLineContent;
    /**
     * Together with ADVWIGHT this sets a 140:355 height-to-width ratio, which updateAdvImageHeight
     * applies to both ad images.
     */
    private static final int ADVHEIGHT = 140;                               //广告所在的View的高度
    private static final int ADVWIGHT = 355;                                //广告所在的View的宽度
    /**
     * Root of the inflated layout, kept so later callbacks (the scroll listener and initViewPager)
     * can find child views after onCreateView returns.
     */
    private View view;
    /**
     * Created and started by initLocation, and stopped by MyLocationListener after its first
     * callback.
     */
    private LocationClient locationClient = null;
    private BDLocationListener locationListener = new MyLocationListener();
    private ImageView ivBefore, ivNext;
    private HorizontalScrollView scrollView;
    private LinearLayout linRecommend;

    /**
     * Incremented at the end of every upward hotline animation and never reset. index %
     * strs.length picks the title on screen, and onClick applies the same modulo to hotLineIds so
     * a tap opens the item being shown.
     */
    private int index;
    /**
     * Hotline titles, parallel to hotLineIds: both arrays are replaced together in initHotLine and
     * always have the same length.
     */
    private String[] strs;
    private String[] hotLineIds;

    /**
     * Created on the main thread in onCreateView, so messages sent from the hotline timer thread
     * are handled on the main thread, where the animations must run.
     */
    private Handler handler;

    private GetLocation getLocation;
    private double latitude;
    private double longitude;

    /**
     * The order matters: initView assigns ivAdvertIco1 and ivAdvertIco2, and updateAdvImageHeight
     * reads them, so the sizing must come after initView. The receiver is registered last and
     * later removed in onDestroy.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_restaurant_reserve, container, false);
        //初始化头布局
        initHeadView(view);
        initView(view);
        // The message content is ignored, and every message, whatever its what value, runs one
        // full hotline animation cycle.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                initAnimation();
            }
        };
        updateAdvImageHeight();
        registerBroadCastReceiver();
        return view;
    }

    /**
     * Sets up high-accuracy positioning with a 1000 ms scan span, address and POI data, then
     * starts the client. The listener stops the client on its first callback, so in practice only
     * one result is taken. That result is written into BaseMainApp, which is where the tag-1
     * request reads its lat/lon.
     */
    private void initLocation() {
        locationClient = new LocationClient(getActivity().getApplicationContext());
        //声明LocationClient类
        locationClient.registerLocationListener(locationListener);
        //注册监听函数
        LocationClientOption option = new LocationClientOption();

        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //设置定位模式：高精度

        option.setCoorType("bd09ll");
        //设置返回经纬度坐标类型：百度经纬度坐标

        int span = 1000;
        option.setScanSpan(span);
        //设置发起定位请求的间隔，单位ms

        option.setIsNeedAddress(true);
        //设置需要地址信息

        option.setOpenGps(true);
        //设置使用gps

        option.setLocationNotify(true);
        //设置是否当GPS有效时按照1S/1次频率输出GPS结果

        option.setIsNeedLocationDescribe(true);
        //设置需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到

        option.setIsNeedLocationPoiList(true);
        //设置需要POI结果，可以在BDLocation.getPoiList里得到

        option.setIgnoreKillProcess(false);
        //设置是否在stop的时候杀死定位进程

        option.SetIgnoreCacheException(false);
        //设置是否收集CRASH信息

        option.setEnableSimulateGps(false);
        //设置是否需要过滤GPS仿真结果
        locationClient.setLocOption(option);

        // Runs until MyLocationListener.onReceiveLocation calls stop(), whether or not the first
        // result was a valid fix.
        locationClient.start();
    }

    /**
     * Sets the bar title and routes both the back button and the right-hand title button to
     * onClick. In onClick, title_right_home opens the restaurant search screen.
     */
    private void initHeadView(View view) {
        actionbar = (ViewGroup) view.findViewById(R.id.actionbar);
        new ActionBarControl(getActivity(), actionbar).setCommonNavigation("餐饮美食");
        View goBack = actionbar.findViewById(R.id.goBack);
        goBack.setOnClickListener(this);
        view.findViewById(R.id.title_right_home).setOnClickListener(this);
    }


    /**
     * Clears the app-wide isHome flag while this fragment is attached, and onDetach sets it back
     * to true.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        BaseMainApp.getInstance().isHome = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        BaseMainApp.getInstance().isHome = true;
    }

    /**
     * The city can change while this fragment is in the background, so the label is refreshed on
     * every resume. Appending "" turns the value into a String, and a null name is shown as the
     * text "null".
     */
    @Override
    public void onResume() {
        super.onResume();
        TextView textView = (TextView) actionbar.findViewById(R.id.cityName);
        textView.setText(AppSettings.getCurCityName() + "");
    }


    /**
     * 更新广告的高度
     */
    private void updateAdvImageHeight() {
        //计算广告布局View的宽度，然后通过此的宽度和广告的比例进行计算
        int viewWidth = DensityUtils.dp2px(getActivity(), 5);
        // Example: a 1080 px wide screen at density 3 gives viewWidth = 15 px. Then imageWidth =
        // (1080 - 15) / 2 = 532, and imageHeight = 532 * 140 / 355 = 209 after integer division.
        int windowWidth = DetectTool.getResolutionX(getActivity());
        int windowHeight = DetectTool.getResolutionY(getActivity());
        int imageWidth = (windowWidth - viewWidth) / 2;
        // The multiplication is done before the division so integer truncation happens only once.
        // Dividing first (532 / 355 = 1) would lose almost all of the height.
        int imageHeight = imageWidth * ADVHEIGHT / ADVWIGHT;

        // Only the heights are changed. The widths stay as the layout sets them.
        ViewGroup.LayoutParams paramsImage1 = ivAdvertIco1.getLayoutParams();
        ViewGroup.LayoutParams paramsImage2 = ivAdvertIco2.getLayoutParams();

        paramsImage1.height = imageHeight;
        paramsImage2.height = imageHeight;
        ivAdvertIco1.setLayoutParams(paramsImage1);
        ivAdvertIco2.setLayoutParams(paramsImage2);
    }

    /**
     * 初始化界面数据
     *
     * @param view
     */
    private void initView(View view) {
        // Finds every view the callbacks use, applies the city rule, and then sends the three
        // initial requests. The list's item-click listener and the recommend row's touch listener
        // are attached here as well.
        layoutRefresh = (PullToRefreshLayout) view.findViewById(R.id.layoutRefresh);
        layoutRefresh.setOnRefreshListener(this, false);
        viewPager = (ViewPager) view.findViewById(R.id.viewPagerRestaurant);
        ComParamsSet.setAdvViewPagerHeight(getActivity(), (RelativeLayout) view.findViewById(R.id.rl_restaurant_reserve));

        linHotBuying = (LinearLayout) view.findViewById(R.id.lin_restaurant_hot_buying);
        tvHotShopName = (TextView) view.findViewById(R.id.tv_restaurant_shop_name);
        tvHotWarn = (TextView) view.findViewById(R.id.tv_restaurant_tip);
        tvHotPrice = (TextView) view.findViewById(R.id.tv_restaurant_price);
        tvHotPreference = (TextView) view.findViewById(R.id.tv_restaurant_preference);
        ivHotLine = (ImageView) view.findViewById(R.id.iv_restaurant_hotline);
        tvHotLineContent = (TextView) view.findViewById(R.id.tv_restaurant_hotline_content);
        // The icon and the text lead to different places in onClick: the icon opens the list of
        // type "76" headlines, and the text opens the detail for the title currently shown.
        ivHotLine.setOnClickListener(this);
        tvHotLineContent.setOnClickListener(this);

        linAdvert1 = (LinearLayout) view.findViewById(R.id.lin_restaurant_advert1);
        ivAdvertIco1 = (ImageView) view.findViewById(R.id.iv_restaurant_advert_ico1);
        tvAdvertTitle1 = (TextView) view.findViewById(R.id.tv_restaurant_advert_title1);
        tvAdvertDetail = (TextView) view.findViewById(R.id.tv_restaurant_advert_detail1);

        linAdvert2 = (LinearLayout) view.findViewById(R.id.lin_restaurant_advert2);
        ivAdvertIco2 = (ImageView) view.findViewById(R.id.iv_restaurant_advert_ico2);
        tvAdvertTitle2 = (TextView) view.findViewById(R.id.tv_restaurant_advert_title2);
        tvAdvertDetail2 = (TextView) view.findViewById(R.id.tv_restaurant_advert_detail2);

        // Only ivNext gets a click listener. ivBefore's visibility is changed only by the scroll
        // listener below.
        ivNext = (ImageView) view.findViewById(R.id.iv_restaurant_recommend_next);
        scrollView = (HorizontalScrollView) view.findViewById(R.id.scoll_restaurant_reserve_recommend);
        linRecommend = (LinearLayout) view.findViewById(R.id.lin_restaurant_reserve_list);
        ivBefore = (ImageView) view.findViewById(R.id.iv_restaurant_recommend_before);
        ivNext.setOnClickListener(this);

        // These two layouts are always shown or hidden together through setShopRecommendVisible.
        shopRecommendTitle = (LinearLayout) view.findViewById(R.id.shopRecomementTitle);
        shopRecommentContent = (LinearLayout) view.findViewById(R.id.shopRecomementContent);

        // Each of the four filter rows opens FoodPlazaActivity, passing "fiterPosition" as 0
        // (distance), 1 (taste), 2 (sort) or 3 (type).
        view.findViewById(R.id.distanceFilterLayout).setOnClickListener(this);
        view.findViewById(R.id.tasteFilterLayout).setOnClickListener(this);
        view.findViewById(R.id.sortFilterLayout).setOnClickListener(this);
        view.findViewById(R.id.typeFilterLayout).setOnClickListener(this);

        listView = (MyListView) view.findViewById(R.id.lv_restaurant_square_list);
        lintLayout = (RelativeLayout) view.findViewById(R.id.lintLayout);
        filterLayout = view.findViewById(R.id.filterLayout);
        // The filter bar and shop list are shown only when the current city ID is "city0001". Every
        // other city gets lintLayout (a no-catering caption) instead. The city-change receiver
        // applies the same rule.
        if (!AppSettings.getCurCityID().equals("city0001")) {
            lintLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            filterLayout.setVisibility(View.GONE);
        }
        // The three requests run independently and can complete in any order. Each response is
        // routed by the tag given here.
        httpPost(1, getString(R.string.loading_tip));
        httpPost(2, getString(R.string.loading_tip));
        httpPost(3, getString(R.string.loading_tip));
        // initListView and shopList are built from the same JSON array in the same callback, so
        // position i points to the same shop in both the displayed row and shopList.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Map<String, Object> map = list.get(i);
                Intent intent = new Intent(getActivity(), ShopMainActivity.class);
                Shop shop = shopList.get(i);
                intent.putExtra("shop", shop);
                startActivity(intent);
            }
        });
        // Sets the arrows from the scroll position on each move event. Example: child right edge
        // 1500, viewport width 1080 and scrollX 420 give 1500 - 420 - 1080 = 0, so the end is
        // reached and only the "before" arrow shows. Positions between the two ends leave the
        // arrows as they were.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        View endView = scrollView.getChildAt(scrollView.getChildCount() - 1);
                        int endViewRight = endView.getRight();
                        int x = scrollView.getScrollX();
                        if (endViewRight - x - scrollView.getWidth() == 0) {
                            ivBefore.setVisibility(View.VISIBLE);
                            ivNext.setVisibility(View.INVISIBLE);
                        } else if (x == 0) {
                            ivBefore.setVisibility(View.INVISIBLE);
                            ivNext.setVisibility(View.VISIBLE);
                        }
                        // The caption next to the "next" arrow follows ivNext's visibility.
                        RestaurantReserveFrag.this.view.findViewById(R.id.iv_restaurant_recommend_next_word).setVisibility(ivNext.getVisibility());

                        break;
                }
                // Returning false lets the HorizontalScrollView go on handling the touch, so
                // scrolling still works.
                return false;
            }
        });
        listView.setFocusable(false);
        listView.setFocusableInTouchMode(false);
    }

    /**
     * 发起网络请求，tag区分请求类型：1店铺列表，2广告，3热线
     *
     * @param tag
     * @param msg
     */
    protected void httpPost(int tag, String msg) {
        // Every branch wraps its fields in a JSONObject sent as the single "param" field. The tag
        // picks the endpoint, and the same tag is later used to route the response.
        String relativeUrl = "";
        RequestParams params = new RequestParams();
        JSONObject object = new JSONObject();
        try {
            if (tag == 1) {
                // A page size of 10000 at page index 0 asks for all shops in one response.
                // loadMore sends no further page request.
                object.put("pageSize", 10000);
                object.put("pageIndex", 0);
                // These coordinates come from the BaseMainApp fields written by
                // MyLocationListener, and they are sent as strings.
                object.put("lat", BaseMainApp.getInstance().locationLatitude + "");
                object.put("lon", BaseMainApp.getInstance().locationLontitude + "");
                object.put("optionType", 0);
                params.put("param", object);
                relativeUrl = "catering/1234/catering/queryCateringShops";
            } else if (tag == 2) {
                object.put("key", 2);
                // If the app has no city yet, the request falls back to "全国".
                object.put("city", BaseMainApp.getInstance().city != null ? BaseMainApp.getInstance().city : "全国");
                params.put("param", object);
                relativeUrl = "common/1234/getImageAdvForKey";
            } else if (tag == 3) {
                // Type "76" is the same value the hotline icon passes as "type" when it opens the
                // headline list.
                object.put("activeType", "76");
                params.put("param", object);
                relativeUrl = "common/1234/csActive/listForAll";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // msg is passed to the callback and returned from getLoadingMsg. The tag goes with it so
        // the response can be routed.
        ConnectUtil.postRequest(getActivity(), relativeUrl, params, new AsyncRequest(getActivity(), tag, msg));
    }

    /**
     * One instance is created per request. It holds the request tag, which selects the parsing
     * branch, and the loading text.
     */
    private class AsyncRequest extends AsyncCallBack {
        private int tag;
        private String msg;

        public AsyncRequest(Context context, int tag, String msg) {
            super(context);
            this.tag = tag;
            this.msg = msg;
        }

        /**
         * finishRefresh runs before any parsing, so the pull indicator closes even if the response
         * later fails with a JSONException.
         */
        @Override
        protected void resultCallBack(JSONObject result) {
            super.resultCallBack(result);
            finishRefresh();
            try {
                if (tag == 1) {
                    // data.data is read twice: once as generic maps for the list adapter and once
                    // through Gson as Shop objects for the row-click intent.
                    JSONObject dataObj = result.getJSONObject("data");
                    initListView(dataObj.getJSONArray("data"));
                    JSONArray array = dataObj.getJSONArray("data");
                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayList<Shop>>() {
                    }.getType();
                    shopList = gson.fromJson(array.toString(), type);
                } else if (tag == 2) {
                    JSONObject jsonObject = result.getJSONObject("data").getJSONObject("result");
                    initAdList(jsonObject);
                } else if (tag == 3) {
                    JSONObject jsonObject = result.getJSONObject("data");
                    initHotLine(jsonObject.getJSONArray("result"));
                } else if (tag == 4) {
                    JSONArray array = result.getJSONObject("data").getJSONArray("data");
                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayList<Shop>>() {
                    }.getType();
                    recommendShopList = gson.fromJson(array.toString(), type);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFail(String msg) {
            // When the ad request (tag 2) fails, the recommend section is hidden, because its data
            // comes from that response.
            super.onFail(msg);
            finishRefresh();
            if (tag == 2) {
                setShopRecommendVisible(View.GONE);
            }
        }

        /**
         * A server-side error only closes the refresh indicator. The existing content stays on
         * screen.
         */
        @Override
        protected void resultErrorCallBack(JSONObject result) {
            finishRefresh();
        }

        @Override
        public String getLoadingMsg() {
            return msg;
        }
    }

    /**
     * The first response after a pull-to-refresh clears the flag and reports code 0. The other
     * responses of the batch then do nothing here. The initial load never sets the flag, so it
     * never calls refreshFinish.
     */
    private void finishRefresh() {
        if (isFreshing) {
            isFreshing = false;
            layoutRefresh.refreshFinish(0);
        }
    }

    /**
     * 美食列表
     */
    private MyListView listView;

    /**
     * One map per shop from the tag-1 response, bound row by row by the adapter in initListView.
     */
    private List<Map<String, Object>> list;
    private CommAdapter<String> adapter;

    private RelativeLayout lintLayout;
    private View filterLayout;


    /**
     * Gson copy of the same tag-1 array, in the same order as list. It stays null until the first
     * tag-1 response.
     */
    private ArrayList<Shop> shopList;

    private ArrayList<Shop> recommendShopList;

    private LinearLayout shopRecommendTitle;
    private LinearLayout shopRecommentContent;

    /**
     * Shows or hides the recommend title and content together.
     */
    private void setShopRecommendVisible(int visibility) {
        shopRecommendTitle.setVisibility(visibility);
        shopRecommentContent.setVisibility(visibility);
    }

    /**
     * Writes coordinates into BaseMainApp only for GPS, network or offline fixes. Any other result
     * type leaves the earlier values unchanged.
     */
    class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location.getLocType() == BDLocation.TypeGpsLocation
                    || location.getLocType() == BDLocation.TypeNetWorkLocation
                    || location.getLocType() == BDLocation.TypeOffLineLocation) {
                String city = location.getCity();
                BaseMainApp baseMainApp = BaseMainApp.getInstance();
                baseMainApp.locationLatitude = location.getLatitude();
                baseMainApp.locationLontitude = location.getLongitude();
            }
            // The client stops after every callback, whether or not a position was stored.
            locationClient.stop();
        }
    }

    /**
     * 初始化常用推荐模块
     *
     * @param jsonArray
     * @throws JSONException
     */
    private void initRecommend(JSONArray jsonArray) throws JSONException {
        linRecommend.removeAllViews();
        final int len = jsonArray.length();
        // An empty array hides the whole recommend section instead of showing an empty row.
        if (len == 0) {
            setShopRecommendVisible(View.GONE);
        } else {
            setShopRecommendVisible(View.VISIBLE);
            for (int i = 0; i < len; i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                // Inflating with the parent and attachToRoot=false gives the item the row's layout
                // params without adding it yet. The item is added at the end of the loop.
                View inflate = getActivity().getLayoutInflater().inflate(R.layout.item_restaurant_recommend_list, linRecommend, false);
                ImageView ivIco = (ImageView) inflate.findViewById(R.id.item_res_recommend_ico);
                TextView tvTitle = (TextView) inflate.findViewById(R.id.item_res_recommend_title);
                String url = object.getString("imgSrc");
                BaseApplication.imageLoader.displayImage(url, ivIco, BaseApplication.advOptions);
                ComParamsSet.setRestaurantRecommendWeight(getActivity(), inflate);
                tvTitle.setText(object.getString("imgTitle"));
                // A new final Shop is made for each item, so each tile's click listener holds its
                // own shop.
                final Shop tempShop = new Shop();
                tempShop.setPOINTX(object.getString("pointX"));
                tempShop.setPOINTY(object.getString("pointY"));
                tempShop.setSid(object.getString("sid"));
                tempShop.setDELIVERY_SCOPE(object.getString("deliveryScope"));
                tempShop.setSHOP_DESC(object.getString("shopDesc"));
                tempShop.setSTARTTIME(object.getString("starttime"));
                tempShop.setEid(object.getString("eid"));
                tempShop.setLimitOrder(object.getString("limitOrder"));
                tempShop.setLimitDay(object.getString("reserveLimitDay"));
                tempShop.setLOWESTPRICE(object.getString("lowestprice"));
                tempShop.setName(object.getString("name"));
                tempShop.setHAS_TAKEOUT(object.getString("hasTakeout"));
                tempShop.setENDTIME(object.getString("endtime"));
                tempShop.setMid(object.getString("mid"));
                tempShop.setLogoPath(object.getString("logoPath"));
                tempShop.setOrderReadyTime(object.getString("orderReadyTime"));
                tempShop.setOrderStartAheadTime(object.getString("orderStartAheadTime"));
                tempShop.setOrderStopAheadTime(object.getString("orderStopAheadTime"));
                // Unlike the string fields, getBoolean accepts a JSON boolean or the strings
                // "true"/"false", and throws otherwise.
                tempShop.setHasBanquet(object.getBoolean("hasBanquet")); //关于店铺有没有宴会

                inflate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), ShopMainActivity.class);
                        intent.putExtra("shop", tempShop);
                        startActivity(intent);
                    }
                });
                linRecommend.addView(inflate);
            }
        }
    }

    /**
     * Builds the row from recommendShopList instead of raw JSON. A null or empty list leaves the
     * current row untouched rather than hiding it.
     */
    private void initRecommendsss() {
        if (recommendShopList == null || recommendShopList.size() == 0) {

        } else {
            linRecommend.removeAllViews();
            for (int i = 0; i < recommendShopList.size(); i++) {
                final Shop shop = recommendShopList.get(i);
                View inflate = getActivity().getLayoutInflater().inflate(R.layout.item_restaurant_recommend_list, linRecommend, false);
                ImageView ivIco = (ImageView) inflate.findViewById(R.id.item_res_recommend_ico);
                TextView tvTitle = (TextView) inflate.findViewById(R.id.item_res_recommend_title);
                String url = shop.getLogoPath();
                BaseApplication.imageLoader.displayImage(url, ivIco, BaseApplication.options);
                ComParamsSet.setRestaurantRecommendWeight(getActivity(), inflate);
                tvTitle.setText(shop.getName());

                // The shop is stored as the view's tag and read back in onClick, so one listener
                // body works for every tile.
                inflate.setTag(shop);
                inflate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), ShopMainActivity.class);
                        Shop tempS = (Shop) view.getTag();
                        intent.putExtra("shop", tempS);
                        startActivity(intent);
                    }
                });
                linRecommend.addView(inflate);
            }
        }
    }

    /**
     * 初始化广告
     *
     * @param jsonObject
     * @throws JSONException
     */
    public void initAdList(JSONObject jsonObject) throws JSONException {
        // The ad and recommend arrays are both fetched before the recommend row is built. The
        // carousel array is read after the recommend row is built, so if it is missing the
        // recommend row stays filled while the carousel and ad slots are not updated.
        if (jsonObject != null) {
            JSONArray array = jsonObject.getJSONArray("advImgList");
            JSONArray recommendJSONArray = jsonObject.getJSONArray("recommendCaterImgList");
            // 初始化下方常用推荐
            initRecommend(recommendJSONArray);

            // 初始化轮播图
            JSONArray jsonArray = jsonObject.getJSONArray("carouselImgList");
            // This calls the JSONArray overload, which fills the two ad slots.
            initViewPager(jsonArray);

            // 初始化广告
            initAdList(array);
        }
    }

    /**
     * 初始化广告
     *
     * @param array
     */
    private void initAdList(JSONArray array) {

        // Zero ads hide both slots. One ad fills slot 1 and makes slot 2 INVISIBLE, which keeps
        // its space in the layout. Ads after the second are not shown.
        int len1 = array.length();
        if (len1 == 0) {
            linAdvert1.setVisibility(View.GONE);
            linAdvert2.setVisibility(View.GONE);
        } else {
            try {
                linAdvert1.setVisibility(View.VISIBLE);
                linAdvert2.setVisibility(View.VISIBLE);
                if (array.length() >= 2) {//当取回来的数据小于2的时候，不抛异常
                    JSONObject object1 = array.getJSONObject(0);
                    setAdvertIco(object1, 1, ivAdvertIco1, linAdvert1);
                    JSONObject object2 = array.getJSONObject(1);
                    setAdvertIco(object2, 2, ivAdvertIco2, linAdvert2);
                } else {
                    JSONObject object1 = array.getJSONObject(0);
                    setAdvertIco(object1, 1, ivAdvertIco1, linAdvert1);
                    linAdvert2.setVisibility(View.INVISIBLE);
                }
            } catch (JSONException e) {
                // If setAdvertIco throws, the slot stays visible but may have no image or click
                // listener.
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置广告对象的显示
     *
     * @param object1
     * @param tag
     * @param imageView
     * @throws JSONException
     */
    private void setAdvertIco(JSONObject object1, int tag, ImageView imageView, LinearLayout linAdvert) throws JSONException {

        // Loads the image, builds a Shop from the ad's JSON and stores the raw JSON as the slot's
        // tag. On click, urlType "0" opens imgSrc through ACTION_VIEW. Any other urlType opens the
        // shop screen, but only when reId is present and not "0".
        String url = object1.getString("imgSrc");
        BaseApplication.imageLoader.displayImage(url, imageView, BaseApplication.options);
        final String urlType = object1.getString("urlType"); //0就是网页，其他就是店铺
        final Shop tempShop = new Shop();
        tempShop.setPOINTX(object1.getString("pointX"));
        tempShop.setPOINTY(object1.getString("pointY"));
        tempShop.setSid(object1.getString("sid"));
        tempShop.setDELIVERY_SCOPE(object1.getString("deliveryScope"));
        tempShop.setSHOP_DESC(object1.getString("shopDesc"));
        tempShop.setSTARTTIME(object1.getString("starttime"));
        tempShop.setEid(object1.getString("eid"));
        tempShop.setLimitOrder(object1.getString("limitOrder"));
        tempShop.setLimitDay(object1.getString("reserveLimitDay"));
        tempShop.setLOWESTPRICE(object1.getString("lowestprice"));
        tempShop.setName(object1.getString("name"));
        tempShop.setHAS_TAKEOUT(object1.getString("hasTakeout"));
        tempShop.setENDTIME(object1.getString("endtime"));
        tempShop.setMid(object1.getString("mid"));
        tempShop.setLogoPath(object1.getString("logoPath"));
        tempShop.setOrderReadyTime(object1.getString("orderReadyTime"));
        tempShop.setOrderStartAheadTime(object1.getString("orderStartAheadTime"));
        tempShop.setOrderStopAheadTime(object1.getString("orderStopAheadTime"));
        // The JSON is stored as a string and parsed again on click, so imgSrc and reId are read
        // from the ad bound to that slot.
        linAdvert.setTag(object1.toString());
        linAdvert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject jsonObject = new JSONObject((String) v.getTag());
                    // urlType is captured when the slot is bound, so each slot keeps its own value
                    // until it is bound again.
                    if (urlType.equals("0")) {
                        String imgUrl = jsonObject.getString("imgSrc");
                        if (BasicTool.isNotEmpty(imgUrl)) {
                            Intent intent = new Intent();
                            // ACTION_VIEW on the parsed URI lets the system choose an app that can
                            // open it. The new-task flag starts it in its own task.
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(imgUrl);
                            intent.setData(content_url);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            T.showLong(getActivity(), "哎呀！这个看不了啊！");
                        }
                    } else {
                        // If reId is missing, getString throws. The catch below then swallows it,
                        // and neither the shop screen nor the toast appears.
                        String reId = jsonObject.getString("reId");
                        Intent intent = new Intent(getActivity(), ShopMainActivity.class);
                        intent.putExtra("shop", tempShop);
                        if (reId != null && !reId.equals("0")) {
                            startActivity(intent);
                        } else {
                            T.showLong(getActivity(), "哎呀！这个看不了啊！");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 初始化轮播图
     *
     * @param advArray
     */
    public void initViewPager(JSONArray advArray) {
        try {
            int len = advArray.length();

            // With no carousel images, nothing is built if there is no adapter yet, and an
            // existing adapter is emptied.
            if (len < 1) {
                if (pageAdapter == null) {
                } else {
                    pageAdapter.setData(new ArrayList<View>());
                }
            } else {
                // The first non-empty call builds the data handler, the dots, the adapter and the
                // page listener, and starts auto-paging. Later calls only replace the page views,
                // and the dots made on the first call are reused.
                if (pageAdapter == null) {
                    LinearLayout pointLinear = (LinearLayout) this.view.findViewById(R.id.linRestaurantPoints);
                    vpDataHandler = new ViewPageDataHandler(getActivity(), pointLinear, 1);
                    imageViews = vpDataHandler.getImgList(advArray, len);
                    dots = vpDataHandler.getDots(len);
                    pageAdapter = new ViewPageAdapter(imageViews);
                    viewPager.setAdapter(pageAdapter);
                    pageDotsListener = new ViewPageDotsListener(dots, viewPager, null, null);
                    viewPager.setOnPageChangeListener(pageDotsListener);
                    pageDotsListener.timeStart();
                } else {
                    imageViews = vpDataHandler.getImgList(advArray, len);
                    pageAdapter.setData(imageViews);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取到需要显示的imageView列表
     *
     * @param jsonArray
     * @param len
     * @return
     */
    @SuppressLint("InflateParams")
    public List<View> getImgList(JSONArray jsonArray, int len) {
        // Inflates one page per entry and loads its imgSrc. An entry without imgSrc is skipped, so
        // the result can have fewer than len views.
        List<View> imageViews = new ArrayList<View>();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        imageViews.clear();
        for (int i = 0; i < len; i++) {
            try {
                View view = inflater.inflate(R.layout.item_viewpager_image, null);
                ImageView imageView = (ImageView) view.findViewById(R.id.item_viewpager_image);
                String imageUrl = jsonArray.getJSONObject(i).getString("imgSrc");
                BaseApplication.imageLoader.displayImage(imageUrl, imageView, BaseApplication.advOptions);
                imageViews.add(view);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return imageViews;
    }

    /**
     * Non-null while the hotline timer runs. initHotLine checks it so a refresh does not start a
     * second thread, and onDestroy interrupts it and sets it back to null.
     */
    private Thread hotLineThread;

    /**
     * 初始化热线数据
     *
     * @param jsonArray
     * @throws JSONException
     */
    public void initHotLine(JSONArray jsonArray) throws JSONException {
        // An empty or null array sets both arrays to length zero, so the animation shows empty
        // text and taps on the text do nothing. The timer is not started in that case.
        if (jsonArray == null || jsonArray.length() == 0) {
            strs = new String[0];
            hotLineIds = new String[0];
        } else {
            strs = new String[jsonArray.length()];
            hotLineIds = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                strs[i] = object.getString("activeTitle");
                hotLineIds[i] = object.getString("id");
            }
            // index is not reset when the arrays are replaced, so after a refresh the next title
            // is index % new length.
            if (hotLineThread == null) {
                timerStart();
            }
        }
    }

    /**
     * The thread sends a message and then sleeps 5000 ms, so the first cycle starts right away. An
     * interrupt during sleep ends the loop through the return in the catch.
     */
    private void timerStart() {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        handler.sendEmptyMessage(0);
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        };
        hotLineThread = new Thread(run);
        hotLineThread.start();
    }

    /**
     * Moves the text up by its height over 1000 ms, swaps in the next title, then slides it back
     * in from below in another 1000 ms. The full 2000 ms fits inside the 5000 ms timer period.
     */
    private void initAnimation() {

        ObjectAnimator anim = ObjectAnimator.ofFloat(
                tvHotLineContent, "translationY",
                new float[]{0, -tvHotLineContent.getHeight()}).setDuration(1000);
        anim.start();
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // With three titles, index goes 0→1 and shows strs[1], then strs[2], and index 3
                // wraps to strs[0]. The first cycle therefore shows the second title.
                index++;
                if (strs.length == 0) {
                    tvHotLineContent.setText("");
                } else {
                    tvHotLineContent.setText(strs[index % strs.length]);
                }
                animationReturn();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * 动画返回的过程
     */
    private void animationReturn() {
        // Starts one text height below its resting place and returns to 0, so the new title comes
        // up from below.
        ObjectAnimator anim = ObjectAnimator.ofFloat(
                tvHotLineContent, "translationY",
                new float[]{tvHotLineContent.getHeight(), 0}).setDuration(1000);
        anim.start();
    }

    /**
     * 初始化列表的数据
     *
     * @param jsonArray
     */
    private void initListView(JSONArray jsonArray) {
        // A new adapter is built on every tag-1 response. Each row shows the logo, name, category
        // names, a takeout icon when HAS_TAKEOUT is "1", the star rating and the distance.
        list = BasicTool.jsonArrToList(jsonArray.toString());
        adapter = new CommAdapter<String>(getActivity(), list, R.layout.item_restaurant_square) {
            @Override
            public void convert(CommViewHolder holder, Map<String, Object> map) {
                ImageView ivIco = (ImageView) holder.getView(R.id.item_res_square_ico);
                ImageView waimaiImage = (ImageView) holder.getView(R.id.waimaiImage);
                TextView tvName = (TextView) holder.getView(R.id.item_res_square_name);
                RatingBar rbStar = (RatingBar) holder.getView(R.id.item_res_square_evaluate);
                TextView tvType = (TextView) holder.getView(R.id.item_res_square_type);
                TextView tvDistance = (TextView) holder.getView(R.id.item_res_square_distance);

                String logoPath = String.valueOf(map.get("logoPath"));
                ComParamsSet.setFoodPlazaIcoHeight(getActivity(), ivIco);
                tvType.setText(ObjectUtils.nullStrToEmpty(map.get("cateClassNames")));//类别

                BaseApplication.imageLoader.displayImage(logoPath, ivIco, BaseApplication.options);
                tvName.setText(String.valueOf(map.get("name")));
                if (String.valueOf(map.get("HAS_TAKEOUT")).equals("1")) {
                    waimaiImage.setVisibility(View.VISIBLE);
                } else {
                    waimaiImage.setVisibility(View.GONE);
                }
                // A missing "star" value shows no stars. A non-numeric one throws here, outside
                // the try below.
                String star = String.valueOf(map.get("star"));
                rbStar.setRating("null".equals(star) ? 0 : Float.parseFloat(star));
                try {
                    // A missing distance becomes the string "null", and parseDouble throws. The
                    // catch below leaves the distance text as it was.
                    double aDouble = Double.parseDouble(String.valueOf(map.get("distance")));
                    // Values under 1000 are shown in metres as whole numbers. For example, 2500
                    // goes to the else branch, is divided by 1000 and gets the "km" suffix.
                    if (aDouble < 1000) {
                        tvDistance.setText(StringUtils.cutoutInt(aDouble) + "m");
                    } else {
                        tvDistance.setText(Arith.div(aDouble + "", "1000") + "km");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        listView.setAdapter(adapter);
    }


    /**
     * 下拉刷新处理
     */
    private void refreshData() {
        // Only when a network is present does it set isFreshing and send all three requests again.
        // Otherwise it ends the refresh with code 1 and shows a no-network toast.
        if (BasicTool.isNetworkConnected(getActivity())) {
            isFreshing = true;
            httpPost(1, getString(R.string.loading_tip));
            httpPost(2, getString(R.string.loading_tip));
            httpPost(3, getString(R.string.loading_tip));
        } else {
            layoutRefresh.refreshFinish(1);
            Toast.makeText(getActivity(), getActivity().getString(R.string.net_null_msg), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 上拉加载处理
     */
    private void loadMore() {
        // Sends no request. It shows a loading dialog, closes it after 3000 ms, and then reports
        // load-more finished with code 0.
        if (BasicTool.isNetworkConnected(getActivity())) {
            Loading loading = new Loading(getActivity(), R.style.loadingDialogTheme, getString(R.string.loading_tip));
            WindowManager.LayoutParams params = loading.getWindow().getAttributes();
            // The blur flag is set on the activity's window, not the dialog's, and nothing in the
            // code clears it.
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
            params.alpha = 1.0f;
            loading.getWindow().setAttributes(params);
            loading.show();
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    loading.dismiss();
                    layoutRefresh.loadmoreFinish(0);
                }
            }, 3000);
        } else {
            layoutRefresh.loadmoreFinish(1);
            Toast.makeText(getActivity(), getActivity().getString(R.string.net_null_msg), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Routes every registered click by view id. The hotline text opens the detail for the current
     * title, and the "next" arrow scrolls the recommend row by a third of the screen width, for
     * example 360 px on a 1080 px wide screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goBack:
                getActivity().onBackPressed();
                break;
            case R.id.title_left_back:
                getActivity().onBackPressed();
                break;
            case R.id.title_right_home:
                Intent search = new Intent(getActivity(), RestaurantSearchActivity.class);
                startActivity(search);
                break;
            case R.id.distanceFilterLayout:
                Intent intentDistance = new Intent(getActivity(), FoodPlazaActivity.class);
                intentDistance.putExtra("fiterPosition", 0);
                startActivity(intentDistance);
                break;
            case R.id.tasteFilterLayout:
                Intent intentTaste = new Intent(getActivity(), FoodPlazaActivity.class);
                intentTaste.putExtra("fiterPosition", 1);
                startActivity(intentTaste);
                break;
            case R.id.sortFilterLayout:
                Intent intentSort = new Intent(getActivity(), FoodPlazaActivity.class);
                intentSort.putExtra("fiterPosition", 2);
                startActivity(intentSort);
                break;
            case R.id.typeFilterLayout:
                Intent intentType = new Intent(getActivity(), FoodPlazaActivity.class);
                intentType.putExtra("fiterPosition", 3);
                startActivity(intentType);
                break;
            case R.id.iv_restaurant_hotline:
                Intent hotlineIntent = new Intent(getActivity(), NewHeadlinesListActivity.class);
                hotlineIntent.putExtra("type", "76");
                startActivity(hotlineIntent);
                break;
            case R.id.tv_restaurant_hotline_content:
                // The length check avoids a modulo by zero when the hotline response was empty or
                // has not arrived yet.
                if (hotLineIds != null && hotLineIds.length > 0) {
                    Intent hotLineDetailIntent = new Intent(getActivity(), NewHeadLindsDetailActivity.class);
                    hotLineDetailIntent.putExtra("id", hotLineIds[index % hotLineIds.length]);
                    startActivity(hotLineDetailIntent);
                }
                break;
            case R.id.iv_restaurant_recommend_next:
                scrollView.scrollBy(DetectTool.getResolutionX(getActivity()) / 3, 0);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        refreshData();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        loadMore();
    }

    /**
     * The receiver is unregistered here, not in onDestroyView, so it stays registered as long as
     * the fragment exists.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The interrupt ends the timer thread at its next sleep, which stops any further hotline
        // animations.
        if (hotLineThread != null) {
            hotLineThread.interrupt();
            hotLineThread = null;
        }
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }

    private BroadcastReceiver mBroadcastReceiver;

    private void registerBroadCastReceiver() {
        // If a receiver is already registered, it is removed first, so calling this again never
        // leaves two receivers registered.
        if (mBroadcastReceiver != null) {
            getActivity().unregisterReceiver(mBroadcastReceiver);
        }
        // Only changes section visibility for the new city. No data is requested again.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // This mirrors the check in initView. "city0001" shows the filter bar and shop
                // list, and any other city shows lintLayout.
                if (intent.getAction().equals("android.busservice.solrotra.com.action.ACTION_CHANGE_CITY")) {
                    if (AppSettings.getCurCityID().equals("city0001")) {
                        lintLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        filterLayout.setVisibility(View.VISIBLE);
                    } else {
                        lintLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        filterLayout.setVisibility(View.GONE);
                    }
                }
            }
        };

        IntentFilter iFilter = new IntentFilter();
        // The action string must match the one the city-change broadcast is sent with, or this
        // receiver never fires.
        iFilter.addAction("android.busservice.solrotra.com.action.ACTION_CHANGE_CITY");
        getActivity().registerReceiver(mBroadcastReceiver, iFilter);
    }
}
