/*
 * Drives the restaurant booking home screen by filling it from three POST requests and a one-shot
 * location fix. initView looks up the views and sends request tags 1, 2 and 3. AsyncRequest sends
 * each reply by its tag to the list, the banner, ad and recommendation builders, or the hot-line
 * ticker. The ticker has a background thread that posts to the Handler every 5 seconds. The
 * Handler runs a slide animation that advances the shared index, and a tap on the text opens the
 * entry at that same index. onDestroy stops the location client and the ticker and clears pending
 * messages.
 */
package com.solrolor.eservice.main.restaurant;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.solrolor.eservice.base.BaseActivity;
import com.solrolor.eservice.base.BaseApplication;
import com.solrolor.eservice.base.BaseMainApp;
import com.solrolor.eservice.common.ComParamsSet;
import com.solrolor.eservice.common.ViewPageDataHandler;
import com.solrolor.eservice.common.cusview.MyListView;
import com.solrolor.eservice.common.listener.ViewPageDotsListener;
import com.solrolor.eservice.core.AsyncCallBack;
import com.solrolor.eservice.main.NewHeadLindsDetailActivity;
import com.solrolor.eservice.main.NewHeadlinesListActivity;
import com.solrolor.eservice.main.restaurant.bean.Shop;
import com.solrolor.eservice.main.restaurant.common.ActionBarControl;
import com.solrolor.eservice.main.restaurant.common.StringUtils;
import com.solrolor.eservice.utils.Arith;
import com.solrolor.eservice.utils.BasicTool;
import com.solrolor.eservice.utils.ConnectUtil;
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
 *
 * @desc: 餐饮预定首页
 */
public class RestaurantReserveActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Carousel of banner pages, filled by initViewPager from the carouselImgList array of request
     * 2.
     */
    private ViewPager viewPager;
    /**
     * Created together with the pager adapter, and only when the carousel array has at least one
     * item.
     */
    private ViewPageDotsListener pageDotsListener = null;
    /**
     * Carousel pages built by ViewPageDataHandler, one per carousel item.
     */
    private List<View> imageViews = null; 
    private List<ImageView> dots = null;
    /**
     * The hot-sale fields below are looked up in initView, but no shown method sets their content.
     */
    private LinearLayout linHotBuying; //热销商品
    private TextView tvHotShopName;  //热销商品店名
    private TextView tvHotWarn; // 店下警告
    private TextView tvHotPrice; //热销商品金额
    private TextView tvHotPreference; //打折
    private ImageView ivHotLine; //热线ico
    /**
     * Text that slides up every tick; its content is strs[index % strs.length] after each
     * animation.
     */
    private TextView tvHotLineContent; //热线滚动条
    /**
     * The two ad slots are shown, hidden or made invisible by initAdList depending on how many ads
     * arrive.
     */
    private LinearLayout linAdvert1; //第一条广告
    private ImageView ivAdvertIco1; //第一条广告图标
    private TextView tvAdvertTitle1; //第一条广告标题
    private TextView tvAdvertDetail; //第一条广告说明
    private LinearLayout linAdvert2; //第二条广告
    private ImageView ivAdvertIco2; //第二条广告图标
    private TextView tvAdvertTitle2; //第二条广告标题
    private TextView tvAdvertDetail2; //第二条广告说明
    private ImageView ivNext;
    private ImageView ivBefore;
    /**
     * Container that is cleared and refilled with one card per recommended shop.
     */
    private LinearLayout linRecommend; //同城推荐
    /**
     * Scrolled sideways by the next arrow, one third of the screen width per tap.
     */
    private HorizontalScrollView scrollView;//同城推荐scrollview
    private MyListView listView; //列表

    //定位部分<start>
    private LocationClient locationClient = null;
    private BDLocationListener locationListener = new MyLocationListener();
    /**
     * Not written by the location listener, which stores its fix in BaseMainApp instead.
     */
    private double latitude ;
    private double longitude ;
    /**
     * Never assigned in this class.
     */
    private GetLocation getLocation;
    //定位部分<end>

    private String strs[]; //滚动热销数组
    /**
     * Parallel to strs: hotLineIds[i] is the id of the entry whose title is strs[i], so one index
     * selects both.
     */
    private	String hotLineIds[]; // 滚动热销 Id数组
    /**
     * Counts completed hot-line animations and is never reset. Modulo the array length it picks
     * both the shown title and the id opened on tap.
     */
    private int index; //轮播部分标记

    /**
     * Created on the main thread in onCreate, so its messages, and the animations they start, run
     * on the UI thread.
     */
    private Handler handler; //热线轮播Handler
    /**
     * Only the latest ticker is kept; timerStart interrupts any earlier one before replacing it.
     */
    private Thread hotLineThread; //热线轮播线程

    //列表数据
    private List<Map<String, Object>> list ;
    /**
     * Built once by initListView over list; later responses do not rebuild it.
     */
    private CommAdapter<String> adapter;

    //自定义对象
    private ArrayList<Shop> shopList;
    /**
     * Filled only by a tag 4 reply; initRecommendsss renders it.
     */
    private ArrayList<Shop> recommendShopList;//推荐商品列表

    /**
     * Never assigned in this class.
     */
    private String hotLineId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView, because initView resolves every widget by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_restaurant_reserve);
        initView();
        // Each empty message sent by the ticker thread triggers one slide of the hot-line text.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                initAnimation();
            }
        };

        // Starts only after the list request in initView has been sent, so that request carries
        // whatever coordinates BaseMainApp held at that moment.
        initLocation(); //定位加载
    }

    @Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so a city changed elsewhere is shown on return. Appending "" turns
		// a null city name into the text "null".
		ViewGroup actionbar = (ViewGroup) findViewById(R.id.actionbar);
		new ActionBarControl(this, actionbar).setCommonNavigation("餐饮预订");
		((TextView) actionbar.findViewById(R.id.cityName)).setText(AppSettings.getCurCityName()+"");
	}


	/**
     * 定位加载
     */
    private void initLocation() {
        // The application context keeps the client from holding a reference to this activity.
        locationClient = new LocationClient(getApplicationContext()); //创建位置客户端
        locationClient.registerLocationListener(locationListener); //注册监听函数
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); //设置高精度
        option.setCoorType("bd09ll");	//bd09ll格式
        // The 1000 ms interval has little effect here, because the listener stops the client after
        // its first callback.
        int span = 1000;
        option.setScanSpan(span);	//定位间隔为1000毫秒
        //可选，设置是否需要地址信息，默认不需要
        option.setIsNeedAddress(true);
        //可选，设置是否使用gps,默认false
        option.setOpenGps(true);
        //可选，默认false，设置是否当GPS有效时按照1S1次频率输出GPS结果
        option.setLocationNotify(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        //可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程。设置是否在stop的时候杀死这个进程
        option.setIgnoreKillProcess(false);
        //可选，设置是否收集Err信息，默认收集，定位信息不震荡
        option.SetIgnoreCacheException(false);
        //可选，默认false,设置是否需要过滤手机定位结果
        option.setEnableSimulateGps(false);
        locationClient.setLocOption(option);
        // Results arrive through MyLocationListener.
        locationClient.start();
    }

    //热线滚动动画
    private void initAnimation() {
        // Slides the text up by its own height over 1 second. The height is read at call time, so
        // it must already be laid out; a height of 0 gives no visible movement.
        ObjectAnimator anim = ObjectAnimator.ofFloat(tvHotLineContent, "translationY", 0f,-tvHotLineContent.getHeight()).setDuration(1000);
        anim.start();
        // The listener is attached right after start(), which is still in time because the end
        // event comes later.
        anim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Advancing first means the first slide replaces strs[0] with strs[1]. With 3
                // titles, index 5 shows strs[2].
                index++;
                tvHotLineContent.setText(strs[index % strs.length]);
                // The text is swapped while scrolled out of view, then snapped back in 50 ms, so
                // the new title appears to drop into place.
                animationReturn();

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });

    }

    private void animationReturn() {
        // Brings the text from one height above back to its rest position.
        ObjectAnimator animator = ObjectAnimator.ofFloat(tvHotLineContent, "translationY", -tvHotLineContent.getHeight(),0f).setDuration(50);
        animator.start();
    }

    /**
     * Posts a tick every 5 s so the hot-line text advances. The loop ends when the thread is
     * interrupted. Each call interrupts the previous ticker before starting a new one.
     */
    private void timerStart() {
        if (hotLineThread != null) {
            hotLineThread.interrupt();
        }
        // Sends a message at once and then every 5 seconds, so the first slide starts as soon as
        // the titles are loaded.
        hotLineThread = new Thread(new Runnable() {

            @Override
            public void run() {
                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        handler.sendEmptyMessage(0);
                        Thread.sleep(5 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }

        });
        hotLineThread.start();
    }

    /**
     * 初始化头部
     */
    private void initHeadView() {
        ImageView ivBack = (ImageView) findViewById(R.id.title_left_back);
        TextView tvTitle = (TextView) findViewById(R.id.title_content_text);
        ImageView ivSearch = (ImageView) findViewById(R.id.title_right_home);
        ImageView ivMore = (ImageView) findViewById(R.id.title_second_right_home);

        // The search icon is made visible here but set to GONE further down, and the later call
        // wins.
        ivBack.setVisibility(View.VISIBLE);
        tvTitle.setVisibility(View.VISIBLE);
        ivSearch.setVisibility(View.VISIBLE);
        ivMore.setVisibility(View.INVISIBLE);
        //设置显示
        tvTitle.setText(R.string.restaurant_reserve_title);
        ivSearch.setImageResource(R.drawable.ico_home_search);
        ivMore.setImageResource(R.drawable.ico_title_more);
        //设置监听
        ivBack.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
        ivSearch.setVisibility(View.GONE);
        ivMore.setOnClickListener(this);
    }

    /**
     * 初始化控件和监听
     */
    private void initView() {
        viewPager = (ViewPager)findViewById(R.id.viewPagerRestaurant);
        //控制viewpager的高度
        ComParamsSet.setVpBorderHeight(this, (RelativeLayout)findViewById(R.id.rl_restaurant_reserve));

        //viewpager底下的热销模块
        linHotBuying = (LinearLayout) findViewById(R.id.lin_restaurant_hot_buying);
        tvHotShopName = (TextView) findViewById(R.id.tv_restaurant_shop_name);
        tvHotWarn = (TextView) findViewById(R.id.tv_restaurant_tip);
        tvHotPrice = (TextView) findViewById(R.id.tv_restaurant_price);
        tvHotPreference =  (TextView) findViewById(R.id.tv_restaurant_preference);
        ivHotLine = (ImageView) findViewById(R.id.iv_restaurant_hotline);
        tvHotLineContent = (TextView) findViewById(R.id.tv_restaurant_hotline_content);
        // Both the icon and the scrolling text are clickable. onClick sends the icon to the full
        // list and the text to the entry currently shown.
        ivHotLine.setOnClickListener(this);
        tvHotLineContent.setOnClickListener(this);

        //广告模块
        linAdvert1 = (LinearLayout) findViewById(R.id.lin_restaurant_advert1);
        ivAdvertIco1 = (ImageView) findViewById(R.id.iv_restaurant_advert_ico1);
        tvAdvertTitle1 = (TextView) findViewById(R.id.tv_restaurant_advert_title1);
        tvAdvertDetail = (TextView) findViewById(R.id.tv_restaurant_advert_detail1);
        linAdvert2 = (LinearLayout) findViewById(R.id.lin_restaurant_advert2);
        ivAdvertIco2 = (ImageView) findViewById(R.id.iv_restaurant_advert_ico2);
        tvAdvertTitle2 = (TextView) findViewById(R.id.tv_restaurant_advert_title2);
        tvAdvertDetail2 = (TextView) findViewById(R.id.tv_restaurant_advert_detail2);

        //同城推荐模块
        ivNext = (ImageView) findViewById(R.id.iv_restaurant_recommend_next);
        scrollView = (HorizontalScrollView) findViewById(R.id.scoll_restaurant_reserve_recommend);
        linRecommend = (LinearLayout) findViewById(R.id.lin_restaurant_reserve_list);
        ivBefore = (ImageView) findViewById(R.id.iv_restaurant_recommend_before);
        // Only the next arrow gets a listener; the before arrow is looked up but has no click
        // handling.
        ivNext.setOnClickListener(this);

        //筛选筛选部分
        View distanceFilterLayout = findViewById(R.id.distanceFilterLayout);
        // All four filter bars open FoodPlazaActivity, differing only in the filter position
        // passed (0 to 3).
        distanceFilterLayout.setOnClickListener(this);
        View tasteFilterLayout = findViewById(R.id.tasteFilterLayout);
        tasteFilterLayout.setOnClickListener(this);
        View sortFilterLayout = findViewById(R.id.sortFilterLayout);
        sortFilterLayout.setOnClickListener(this);
        View typeFilterLayout = findViewById(R.id.typeFilterLayout);
        typeFilterLayout.setOnClickListener(this);

        //列表部分
        listView = (MyListView) findViewById(R.id.lv_restaurant_square_list);
        //获取餐饮列表
        httpPost(1, getString(R.string.loading_tip));
        //获取广告位
        httpPost(2, getString(R.string.loading_tip));
        //广告滚动热销
        httpPost(3, getString(R.string.loading_tip));
        // Reads shopList by the same position as list. Both are parsed from the same JSON array in
        // the same order, so a row and its Shop match. Before the tag 1 reply arrives the list
        // view has no adapter and no rows to tap.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
            	Map<String, Object> data = list.get(position);

                Intent intent=new Intent(RestaurantReserveActivity.this,ShopMainActivity.class);

                // The whole Shop travels as an Intent extra, so ShopMainActivity needs no further
                // lookup by id.
                Shop shop = shopList.get(position);
                intent.putExtra("shop", shop);

                startActivity(intent);
            }
        });
    }


    /**
     * 非空检测
     * @param object
     * @return ""
     */
    public Object check(Object object){
        // Maps null to "". The == test matches only the same "" reference, and any other value is
        // returned unchanged.
        return object==null||object==""?"":object;
    }


    //异步请求
    protected void httpPost(int tag, String msg) {
        // If tag is not 1, 2 or 3, the path stays empty and no param field is added, yet the
        // request is still sent.
        String param = "";
        RequestParams params = new RequestParams();
        JSONObject object = new JSONObject();
        try {
            if(tag==1){
                // Asks for the first page of 10 shops near the app-wide coordinates, with
                // distances in metres.
                object.put("pageSize", 10);
                object.put("pageIndex", 0);
                object.put("lat", BaseMainApp.getInstance().locationLatitude+"");
                object.put("lon", BaseMainApp.getInstance().locationLontitude+"");
                object.put("optionType", 0);//0返回的距离单位为米
                params.put("param", object);

                param = "catering/1234/catering/queryCateringShops";
            }else if(tag==2){
                object.put("key", 2);
                // Falls back to the national scope "全国" when no city is known.
                object.put("city", (BaseMainApp.getInstance().city!=null?BaseMainApp.getInstance().city:"全国"));

                params.put("param", object);
                param = "common/1234/getImageAdvForKey";

            }else if(tag == 3){//广告滚动热销
                // The same "76" is passed as the type when the hot-line icon opens the full list
                // in onClick.
                object.put("activeType", "76");//76 餐饮滚动热销
                params.put("param", object);
                param = "common/1234/csActive/listForAll";
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The AsyncRequest carries the tag, so the reply reaches the branch matching this request.
        ConnectUtil.postRequest(RestaurantReserveActivity.this, param,
                params, new AsyncRequest(RestaurantReserveActivity.this, tag, msg));
    }


    /**
     * 加载数据,同城推荐
     * @param array
     * @throws JSONException
     */
    private void initRecommend(JSONArray array) throws JSONException{
        int len = array.length();
        // An empty array leaves the previous cards in place instead of clearing them.
        if(len!=0){
            linRecommend.removeAllViews();
            for (int i = 0; i < len; i++) {
                final JSONObject object = array.getJSONObject(i);
                View inflate = getLayoutInflater().inflate(R.layout.item_restaurant_recommend_list, linRecommend, false);
                ImageView ivIco = (ImageView) inflate.findViewById(R.id.item_res_recommend_ico);
                TextView tvTitle = (TextView) inflate.findViewById(R.id.item_res_recommend_title);
                // getString throws if a key is missing. The exception leaves this method and
                // initAdList(JSONObject), so the carousel and ads from the same reply are not
                // built either.
                String url = object.getString("imgSrc");
                BaseApplication.imageLoader.displayImage(url, ivIco, BaseApplication.options);
                // Sets each card's size relative to the screen so several fit in the scroll strip.
                ComParamsSet.setRestaurantRecommendWeight(this, inflate); //控制组件大小
                tvTitle.setText(object.getString("imgTitle"));

                //把该商品作为参数传到详情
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

                inflate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(RestaurantReserveActivity.this,ShopMainActivity.class);
                        intent.putExtra("shop", tempShop);//传自定义对象
                        startActivity(intent);
                    }
                });
                // Cards are added in response order, which is the order they appear left to right.
                linRecommend.addView(inflate);
            }
        }
    }

    /**
     * 手动加载数据
     */
    private void initRecommendsss() {
        if(recommendShopList!=null && recommendShopList.size() != 0){
            // Removing the old cards first keeps repeated calls from stacking duplicates.
            linRecommend.removeAllViews();//先要清空
            for (int i = 0; i < recommendShopList.size(); i++) {
                Shop shop = recommendShopList.get(i);
                View inflate = getLayoutInflater().inflate(R.layout.item_restaurant_recommend_list, linRecommend, false);
                ImageView ivIco = (ImageView) inflate.findViewById(R.id.item_res_recommend_ico);
                TextView tvTitle = (TextView) inflate.findViewById(R.id.item_res_recommend_title);
                BaseApplication.imageLoader.displayImage(shop.getLogoPath(), ivIco, BaseApplication.options);
                ComParamsSet.setRestaurantRecommendWeight(this, inflate); //控制组件大小
                tvTitle.setText(shop.getName());
                // The listener reads the Shop back from the view tag instead of capturing it.
                inflate.setTag(shop);
                inflate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	Intent intent=new Intent(RestaurantReserveActivity.this,ShopMainActivity.class);//餐饮详情。
                        
                        Shop shop = (Shop) v.getTag();	
                        intent.putExtra("shop", shop);//传自定义对象
                        startActivity(intent);
                    }
                });
                linRecommend.addView(inflate);
            }
        }
    }


    /**
     * 初始化advert ,包括viewpager
     * @param resultObject
     * @throws JSONException
     */
    public void initAdList(JSONObject resultObject) throws JSONException {
        if(resultObject!=null){
            // Fetched before any UI work, so a missing advImgList key stops the whole method
            // before the recommendations are built.
            JSONArray advArray = resultObject.getJSONArray("advImgList");
            JSONArray recommendArray = resultObject.getJSONArray("recommendCaterImgList");
            // Order matters: a failure in the recommendation cards throws before the carousel and
            // ad slots are built.
            initRecommend(recommendArray);
            JSONArray viewPageArray = resultObject.getJSONArray("carouselImgList");
            initViewPager(viewPageArray);
            initAdList(advArray);

        }
    }

    /**
     * 广告位通过接口获取
     * @param array
     */
    private void initAdList(JSONArray array) {
        // 0 ads hide both slots (GONE). 1 ad fills the first slot and makes the second INVISIBLE,
        // which keeps its space. With 2 or more, only the first two are used.
        if(array.length() == 0){
            linAdvert1.setVisibility(View.GONE);
            linAdvert2.setVisibility(View.GONE);
        }else{
        	try {
			    if(array.length()>=2){
				    setAdvertIco(array.getJSONObject(0), 1,ivAdvertIco1 ,linAdvert1);
			    	setAdvertIco(array.getJSONObject(1), 2,ivAdvertIco2 ,linAdvert2);
			    	
			    }else{
			    	setAdvertIco(array.getJSONObject(0), 1,ivAdvertIco1 ,linAdvert1);
			    	linAdvert2.setVisibility(View.INVISIBLE);
			    	
			    }
        	}catch (JSONException e) {
				// A bad first item stops here, so the second slot is left untouched.
				e.printStackTrace();
			}		
        }
    }

    private void setAdvertIco(JSONObject item,final int position,ImageView ivAdvertIco,LinearLayout linAdvert) throws JSONException {
        String url = item.getString("imgSrc");
        // The image is requested before any other field is read, so a slot can show its picture
        // even if a later missing field stops setAdvertIco before the click handler is attached.
        BaseApplication.imageLoader.displayImage(url, ivAdvertIco, BaseApplication.options);
        ComParamsSet.setAdvertImageHeight(this, linAdvert); //设置图片广告控件高度
        
        //点击事件
	    String urlType = item.getString("urlType");//广告点击类型（0-跳转网页）
	    //广告点击类型（其他-跳转门店,reId--具体值）
	    //跳转shopMain
	    final Shop tempShop = new Shop();
        tempShop.setPOINTX(item.getString("pointX"));
        tempShop.setPOINTY(item.getString("pointY"));
        tempShop.setSid(item.getString("sid"));//sid
        tempShop.setDELIVERY_SCOPE(item.getString("deliveryScope"));
        tempShop.setSHOP_DESC(item.getString("shopDesc"));
        tempShop.setSTARTTIME(item.getString("starttime"));
        tempShop.setEid(item.getString("eid"));
        tempShop.setLimitOrder(item.getString("limitOrder"));
        tempShop.setLimitDay(item.getString("reserveLimitDay"));
        tempShop.setLOWESTPRICE(item.getString("lowestprice"));
        tempShop.setName(item.getString("name"));
        tempShop.setHAS_TAKEOUT(item.getString("hasTakeout"));
        tempShop.setENDTIME(item.getString("endtime"));
        tempShop.setMid(item.getString("mid"));
        tempShop.setLogoPath(item.getString("logoPath"));
        tempShop.setOrderReadyTime(item.getString("orderReadyTime"));
        tempShop.setOrderStartAheadTime(item.getString("orderStartAheadTime"));
        tempShop.setOrderStopAheadTime(item.getString("orderStopAheadTime"));

        // The raw item is kept as a string tag and parsed again on click to read imgSrc and reId.
        linAdvert.setTag(item.toString());
	    linAdvert.setOnClickListener(new View.OnClickListener() {
	    	
			@Override
			public void onClick(View v) {
				try {
					JSONObject item = new JSONObject((String)v.getTag());
					
					// A urlType of "0" opens imgSrc, the same URL used for the slot image, in an
					// ACTION_VIEW activity. An empty URL only shows a toast.
					if(urlType.equals("0")){
						String content_url =  item.getString("imgSrc");
						if(BasicTool.isNotEmpty(content_url)){
							Intent intent = new Intent();
			                intent.setAction("android.intent.action.VIEW");
			                Uri content_url2 = Uri.parse(content_url);
			                intent.setData(content_url2);
		                	// NEW_TASK lets the viewer start in its own task.
		                	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                    RestaurantReserveActivity.this.startActivity(intent);	
		                }else{
		                	T.showLong(RestaurantReserveActivity.this, "哎呀！这个看不了啊！");
		                }
					}else {
						// A reId of "0" or null counts as no shop, and only the toast is shown.
						// Any other value opens the prebuilt tempShop; reId itself is not passed
						// on.
						String reId = item.getString("reId");
                        Intent intent=new Intent(RestaurantReserveActivity.this,ShopMainActivity.class);//餐饮详情。
                        intent.putExtra("shop", tempShop);//传自定义对象
                        if(reId!=null && !reId.equals("0")){
		                 //跳转门店页。
		                 RestaurantReserveActivity.this.startActivity(intent); 

                        }else{
			                T.showLong(RestaurantReserveActivity.this, "哎呀！这个看不了啊！");
		                }
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
    }

    
    /**
     * viewpager加载
     * @param advArray 轮播数组
     */
    public void initViewPager(JSONArray advArray) {
        try {
            int len = advArray.length();
            // An empty carousel array leaves the pager with no adapter and no dots.
            if( len >= 1 ){
                LinearLayout linear = (LinearLayout)findViewById(R.id.linRestaurantPoints);
                // ViewPageDataHandler builds the pages from the items' images and one indicator
                // dot per page inside linRestaurantPoints.
                ViewPageDataHandler vpDataHandler = new ViewPageDataHandler(this, linear, 1);
                imageViews = vpDataHandler.getImgList(advArray, len);
                dots = vpDataHandler.getDots(len);
                viewPager.setAdapter(new ViewPageAdapter(imageViews));
                pageDotsListener = new ViewPageDotsListener(dots, viewPager, null, null);
                // The listener is set before timeStart so the dots stay in step with the pager.
                viewPager.setOnPageChangeListener(pageDotsListener);
                pageDotsListener.timeStart();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理viewpager图片加载
     * @param advArray 图片数组
     * @param len 数组长度
     * @return 返回轮播图组件
     */
    @SuppressLint("InflateParams")
    public List<View> getImgList(JSONArray advArray, int len) {
        List<View> imageViews = new ArrayList<View>();
        LayoutInflater inflater = LayoutInflater.from(this);
        imageViews.clear();
        for (int i  = 0; i < len; i++) {
            try {
                // Inflated with a null parent, hence the suppressed lint warning. The ViewPager
                // adapter adds each page to the pager itself.
                View view = inflater.inflate(R.layout.item_viewpager_image, null);
                ImageView imageView = (ImageView) view.findViewById(R.id.item_viewpager_image);
                String imageUrl = advArray.getJSONObject(i).getString("imgSrc");
                BaseApplication.imageLoader.displayImage(imageUrl, imageView, BaseApplication.advOptions);
                imageViews.add(view);
            } catch (JSONException e) {
                // An item without imgSrc is skipped, so the result can hold fewer than len views.
                e.printStackTrace();
            }
        }
        return imageViews;
    }

    /**
     * 加载滚动热销数组
     * @param jsonArray 热销商品数组
     * @throws JSONException 解析出错时抛出
     */
    public void initHotLine(JSONArray jsonArray) throws JSONException {
    	// A null or empty array keeps the previous titles and does not restart the ticker.
    	if(jsonArray!=null && jsonArray.length() != 0){
    		// Both arrays are replaced together so their lengths always match. index is not reset,
    		// so the next title shown is index modulo the new length.
    		strs = new String[jsonArray.length()];
    		hotLineIds = new String[jsonArray.length()];
    		for (int i = 0; i < jsonArray.length(); i++) {
    			JSONObject object = jsonArray.getJSONObject(i);
    			strs[i] = object.getString("activeTitle");
    			// A missing activeTitle or id throws before timerStart, so the ticker does not
    			// start and the arrays stay partly filled.
    			hotLineIds[i] = object.getString("id");
    		}
    		// Started only once the titles exist, so the handler never indexes an unset strs.
    		timerStart();
    	}
	}
    
    /**
     * 加载餐饮列表
     * @param jsonArray
     */
    private void initListView(JSONArray jsonArray){
        // Only the first reply fills list; later replies leave the existing rows unchanged.
        if (list == null) {
            list = BasicTool.jsonArrToList(jsonArray.toString());
        }
        if(adapter==null){
            // convert fills one row from its map and runs for every visible row, including reused
            // row views.
            adapter = new CommAdapter<String>(RestaurantReserveActivity.this, list, R.layout.item_restaurant_square) {
            	
            	@Override
            	public void convert(CommViewHolder holder,
            			Map<String, Object> item) {
            		 ImageView ivIco = (ImageView) holder.getView(R.id.item_res_square_ico);
                     ImageView waimaiImage = (ImageView) holder.getView(R.id.waimaiImage);
                     TextView tvName = (TextView) holder.getView(R.id.item_res_square_name);
                     RatingBar rbStar = (RatingBar) holder.getView(R.id.item_res_square_evaluate);
                     TextView view = (TextView) holder.getView(R.id.item_res_square_type);
                     TextView tvDistance = (TextView) holder.getView(R.id.item_res_square_distance);

                     String logoPath = String.valueOf(item.get("logoPath"));
                     // Sizes the logo before the image loads so rows keep the same height.
                     ComParamsSet.setFoodPlazaIcoHeight(RestaurantReserveActivity.this, ivIco);
                     BaseApplication.imageLoader.displayImage(logoPath, ivIco, BaseApplication.options);
                     tvName.setText(String.valueOf(item.get("name")));
                     // Compares the text form of the value, so a missing key turns into "null" and
                     // the takeout icon stays hidden. The icon is hidden otherwise, so a reused
                     // row view does not keep it.
                     if( String.valueOf(item.get("HAS_TAKEOUT")).equals("1")){
                         waimaiImage.setVisibility(View.VISIBLE);
                     }else{
                         waimaiImage.setVisibility(View.GONE);
                     }//1: 有外卖
                     
                     // star must parse as a float. A missing or non-numeric value shows no stars.
                     try {
                         // A missing value becomes the text "null", which fails to parse and ends
                         // up as 0 stars.
                         rbStar.setRating(Float.parseFloat(String.valueOf(item.get("star"))));
                     } catch (NumberFormatException e) {
                         rbStar.setRating(0f);
                     }

                     try {
                         double distance = Double.parseDouble(String.valueOf(item.get("distance")));
                         // The distance is in metres (optionType 0). 850 goes through
                         // StringUtils.cutoutInt and gets "m". 2500 is passed with "1000" to
                         // Arith.div and gets "km".
                         if(distance < 1000){
                             tvDistance.setText(StringUtils.cutoutInt(distance)+"m");
                         }else{
                             tvDistance.setText(Arith.div("" + distance, "1000")+"km");
                         }
                     } catch (Exception e) {
                         // On a missing or non-numeric distance nothing is written, so the view
                         // keeps its current text.
                         e.printStackTrace();
                     }
                     
            	}
            };
            // Attached once, at the same time the adapter is created.
            listView.setAdapter(adapter);
        }
    }

    //点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back and search come from the title bar set up by initHeadView.
            case R.id.title_left_back: //后退
                finish();
                break;
            case R.id.title_right_home: //搜索
                Intent intent = new Intent(this, RestaurantSearchActivity.class);
                startActivity(intent);
                break;
            case R.id.distanceFilterLayout: // 距离筛选
            {
                Intent intentfood = new Intent(this, FoodPlazaActivity.class);
                // The extra key is spelled "fiterPosition" here; the receiving screen must read
                // that exact key. 0 selects the distance filter.
                intentfood.putExtra("fiterPosition", 0);
                startActivity(intentfood);
            }
            break;
            case R.id.tasteFilterLayout: // 口味筛选
            {
                Intent intentfood = new Intent(this, FoodPlazaActivity.class);
                intentfood.putExtra("fiterPosition", 1);
                startActivity(intentfood);
            }
            break;
            case R.id.sortFilterLayout: // 排序筛选
            {
                Intent intentfood = new Intent(this, FoodPlazaActivity.class);
                intentfood.putExtra("fiterPosition", 2);
                startActivity(intentfood);
            }
            break;
            case R.id.typeFilterLayout: // 分类筛选
            {
                Intent intentfood = new Intent(this, FoodPlazaActivity.class);
                intentfood.putExtra("fiterPosition", 3);
                startActivity(intentfood);
            }
            break;
            case R.id.iv_restaurant_hotline: //热销详情
                Intent intent_hotline = new Intent(this, NewHeadlinesListActivity.class);
                // "76" matches the activeType of request 3, so the full list shows the same
                // entries as the ticker.
                intent_hotline.putExtra("type", "76");
                startActivity(intent_hotline);
                break;
            case R.id.tv_restaurant_hotline_content: //热销详情
                // The arrays are null until the first hot-line reply arrives, and the guard also
                // avoids a modulo by zero.
                if(hotLineIds != null && hotLineIds.length > 0){
                    Intent intentHot = new Intent(this, NewHeadLindsDetailActivity.class);
                	// Uses the same index % length as the animation end handler, so the id opened
                	// belongs to the title currently on screen.
                	intentHot.putExtra("id", hotLineIds[index%hotLineIds.length]);
                    startActivity(intentHot);
                }
                break;
            case R.id.iv_restaurant_recommend_next: //同城推荐下一个
                //同城推荐向前向后滑动效果
                scrollView.scrollBy((DetectTool.getResolutionX(this))/3, 0);
                break;
        }
    }

    /**
     * @Description：异步请求回调
     */
    private class AsyncRequest extends AsyncCallBack{
        /**
         * Remembers which request this callback belongs to, so resultCallBack can pick the right
         * branch.
         */
        private int tag = 0;
        /**
         * Returned by getLoadingMsg for the base callback's loading indicator.
         */
        private String msg = "";
        public AsyncRequest(Context context,int tag,String msg) {
            super(context);
            this.tag = tag;
            this.msg = msg;
        }
        @Override
        protected void resultCallBack(JSONObject result) {
            // The base class handles the reply before it is routed by tag.
            super.resultCallBack(result);
            try {
                if(tag==1){//处理餐饮模块
                    // The shop array sits under data.data. It is read twice, once as maps for the
                    // adapter and once as Shop objects for item clicks.
                    JSONObject data = result.getJSONObject("data");
                    // The rows are shown before shopList is assigned, but both steps run in this
                    // one UI callback, so no click can land in between.
                    initListView(data.getJSONArray("data"));

                    JSONArray  jsonShops= data.getJSONArray("data");
                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayList<Shop>>() {}.getType();
                    // Gson maps each JSON object to a Shop by field name; the array order matches
                    // list, so positions line up.
                    shopList  = gson.fromJson(jsonShops.toString(), type);
                }else if(tag==2){//处理广告模块
                	JSONObject data = result.getJSONObject("data");//返回的都是data
                	// Recommendations, carousel and ads all come from the one object under
                	// data.result.
                	initAdList(data.getJSONObject("result"));

                }else if(tag==3){//处理热线滚动
                	JSONObject data = result.getJSONObject("data");
                    // Hot-line entries are the array under data.result.
                    initHotLine(data.getJSONArray("result"));
                }else if(tag == 4){//同城推荐
                    JSONObject data = result.getJSONObject("data");
                    JSONArray  jsonArray= data.getJSONArray("data");

                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayList<Shop>>() {}.getType();
                    // Only stores the list; nothing is drawn until initRecommendsss runs.
                    recommendShopList  = gson.fromJson(jsonArray.toString(), type);
                }
                
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        @Override
        public String getLoadingMsg() {
            // The text was passed to httpPost and carried here through the constructor.
            return msg;
        }
    }

    /**
     * @Description：定位回调函数
     */
    class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Receive Location
            if (location.getLocType() == BDLocation.TypeGpsLocation
                    || location.getLocType() == BDLocation.TypeNetWorkLocation
                    || location.getLocType() == BDLocation.TypeOffLineLocation) {
                location.getCity();//定位的准确城市
                // Written to the app-wide BaseMainApp, which httpPost reads when it builds the
                // shop list request.
                BaseMainApp.getInstance().locationLatitude = location.getLatitude();
                BaseMainApp.getInstance().locationLontitude = location.getLongitude();
            }
            // Stops after the first callback whether or not it carried a usable fix, so at most
            // one fix comes from each start().
            locationClient.stop(); //停止定位
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null only if onCreate did not reach initLocation.
        if(locationClient!=null){
            locationClient.stop();
        }
        if(hotLineThread!=null){
            // Ends the ticker so it stops posting into a destroyed screen.
            hotLineThread.interrupt();
        }
        // Drops any queued tick so initAnimation does not run on views that are gone.
        handler.removeCallbacksAndMessages(null);
    }
}
