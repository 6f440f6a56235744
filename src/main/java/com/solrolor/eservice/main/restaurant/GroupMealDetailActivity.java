/*
 * Shows a group meal detail screen and lets the user pick a table count before ordering. onCreate
 * reads the group id, date, time and mid from the launching Intent, binds the views, and posts a
 * detail request. The JSON reply fills the price, shop, rating, menu rows, HTML description and
 * image carousel. The count starts at the minimum from the reply, and the minus and plus handlers
 * keep it between that minimum and the remaining tables, recomputing the total each time. Submit
 * forwards the group JSON, count and total to the submit screen, or opens login when the user is
 * not logged in.
 */
package com.solrolor.eservice.main.restaurant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.solrolor.eservice.R;
import com.solrolor.eservice.adapter.ViewPageAdapter;
import com.solrolor.eservice.base.BaseActivity;
import com.solrolor.eservice.base.BaseApplication;
import com.solrolor.eservice.base.BaseMainApp;
import com.solrolor.eservice.common.AppSettingsFm;
import com.solrolor.eservice.common.ComParamsSet;
import com.solrolor.eservice.common.ViewPageDataHandler;
import com.solrolor.eservice.common.listener.ViewPageDotsListener;
import com.solrolor.eservice.core.AsyncCallBack;
import com.solrolor.eservice.main.login.LoginActivity;
import com.solrolor.eservice.main.restaurant.common.Utils;
import com.solrolor.eservice.utils.Arith;
import com.solrolor.eservice.utils.ConnectUtil;
import com.solrolor.eservice.utils.T;
import com.solrolor.eservice.utils.WebViewInitTool;
import com.solrotra.busservice.common.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupMealDetailActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Intent extras read in initHeadView. dateTime and time are joined with one space for the
	 * request and again for submit, and mid is put into both request kinds and forwarded to the
	 * comment and submit screens.
	 */
	private String groupId;
	private String dateTime;
	private String time;
	private String mid;
	
	private ImageView ivBack;
	private TextView tvTitle;
	private TextView tvPrice;
	private TextView tvMinus;
	private TextView tvAdd;
	private TextView tvNumber;
	private TextView tvTotalPrice;
	private TextView tvSubmit;
	private ViewPager viewPager;
	private ImageView ivShopDial;
	private TextView tvPurchaseInfo;
	private TextView tvShopName;
	private TextView tvMinNumber;
	private TextView tvShopAddress;
	private WebView webView;
	private LinearLayout linPackageList;
	private RatingBar rbEvaluate;
	private TextView tvEvaluate;
	private TextView tvCommentShow;
	
	/**
	 * tables is the minimum count from the reply, surplusTable is the cap on the plus button, and
	 * currentTables is the count shown in tvNumber. All three stay 0 until initViewData runs.
	 */
	private int tables;
	private int surplusTable;
	private int currentTables;
	private double mallPrice;
	private String shopMobile;
	/**
	 * Holds the total as text, "0.00" before data arrives; submit passes it on as it stands.
	 */
	private String totalPrice = "0.00";
	private float star = 0;
	/**
	 * Stays null until a detail reply parses, so a submit click before then does nothing.
	 */
	private JSONObject group;
	private LinearLayout menuLayout;
	
	/**
	 * Carousel state, assigned only when initViewPager gets a non-empty image array.
	 */
	private ViewPageDotsListener pageDotsListener = null;
    private List<View> imageViews = null;
    private List<ImageView> dots = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.layout_group_meal_detail);
	    // initHeadView must run first, because it reads the Intent extras that the request started
	    // from initView sends.
	    this.initHeadView();
	    this.initView();
    }
	
    /**
     * 初始化头部组件
     */
    private void initHeadView() {
		groupId = this.getIntent().getStringExtra("groupId");
		dateTime = this.getIntent().getStringExtra("dateTime");
		time = this.getIntent().getStringExtra("time");
		mid = this.getIntent().getStringExtra("mid");
		ivBack = (ImageView) this.findViewById(R.id.title_left_back);
	    tvTitle = (TextView) this.findViewById(R.id.title_content_text);
	    ivBack.setVisibility(View.VISIBLE);
	    tvTitle.setVisibility(View.VISIBLE);
	    tvTitle.setText("宴会餐详情");
	    ivBack.setOnClickListener(this);
    }
	
    /**
     * 初始化组件
     */
    private void initView() {
	    ComParamsSet.setAdvViewPagerHeight(this, (RelativeLayout) this.findViewById(R.id.frag_main_border));
	    viewPager = (ViewPager) this.findViewById(R.id.viewPagerGroupMeal);
	    tvPrice = (TextView) this.findViewById(R.id.item_group_detail_price);
	    tvMinus = (TextView) this.findViewById(R.id.item_group_detail_minus);
	    tvAdd = (TextView) this.findViewById(R.id.item_group_detail_add);
    	tvNumber = (TextView) this.findViewById(R.id.item_group_detail_number);
    	tvMinNumber = (TextView) this.findViewById(R.id.tv_group_detail_min);
    	linPackageList = (LinearLayout) this.findViewById(R.id.lin_check_order_package_list);
    	rbEvaluate = (RatingBar) this.findViewById(R.id.rb_group_detail_evaluate);
    	tvEvaluate = (TextView) this.findViewById(R.id.tv_group_detail_evaluate);
    	tvShopName = (TextView) this.findViewById(R.id.tv_group_detail_shop_name);
    	tvShopAddress = (TextView) this.findViewById(R.id.tv_group_detail_shop_address);
    	ivShopDial = (ImageView) this.findViewById(R.id.iv_group_detail_shop_dial);
	    ivShopDial.setOnClickListener(this);
    	tvPurchaseInfo = (TextView) this.findViewById(R.id.tv_group_purcharse_info);
    	webView = (WebView) findViewById(R.id.group_meal_detail_webview);
    	tvCommentShow = (TextView) findViewById(R.id.tv_group_detail_comment_show);
    	tvTotalPrice = (TextView) findViewById(R.id.tv_group_meal_detal_total_price);
    	tvSubmit = (TextView) findViewById(R.id.tv_group_meal_detail_submit);
    	tvSubmit.setOnClickListener(this);
    	tvMinus.setOnClickListener(this);
    	tvAdd.setOnClickListener(this);
    	tvCommentShow.setOnClickListener(this);
    	menuLayout = (LinearLayout) findViewById(R.id.menuLayout);
    	// 从网络获取数据
    	httpPost(1);
    }
    
    /**
     * 发送网络请求：1 为宴会餐详情，2 为轮播图列表
     */
    private void httpPost(int tag) {
       
    	// For a tag other than 1 or 2, url stays empty and params hold nothing, yet the post is
    	// still made.
    	String url = "";
    	RequestParams params = new RequestParams();
    	JSONObject object = new JSONObject();
    	
    	try {
    		if(tag == 1) { // 获取商品详情数据
    			object.put("time", dateTime + " " + time);
				object.put("foodsId", groupId);
				object.put("mid", mid);
				params.put("param", object);
				url = "catering/1234/catering/qureyGroupMealsDetails";
    		} else if(tag == 2) { // 组装图片轮播图的数据参数
				object.put("mid", mid);
				object.put("type", "2");
    			params.put("param", object);
    			url = "catering/1234/catering/queryShufflingFigure";
    		} 
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	// The tag travels with the callback so the reply can be matched to the request that
    	// produced it.
    	ConnectUtil.postRequest(this, url , params, new AsyncRequst(this, tag));
    }
    
    /**
     * Routes replies by tag: only a tag 1 reply reaches initViewData, and only a tag 1 failure
     * hides the menu.
     */
    private class AsyncRequst extends AsyncCallBack {
    	private int tag;
	    public AsyncRequst(Context context, int tag) {
		    super(context);
		    this.tag = tag;
	    }
	
	    @Override
	    protected void resultCallBack(JSONObject result) {
	        super.resultCallBack(result);
		    try {
	           // The group object sits two levels down, at result.data.data, because initViewData
	           // reads "data" again. A missing key at any point throws, and the catch here leaves
	           // the screen partly filled.
	           JSONObject data = result.getJSONObject("data");
	           if(tag == 1) {
	        	   initViewData(data);
	           }
	        } catch (JSONException e) {
	        	e.printStackTrace();
	        }
	    }
	
	    @Override
	    public void onFail(String msg) {
		    super.onFail(msg);
		    if(tag == 1) {
	           // Without detail data there are no menu rows to show, so the whole menu section is
	           // hidden.
	           menuLayout.setVisibility(View.GONE);
	        }
	    }
    }
    
    @Override
    public void onClick(View v) {
	    switch (v.getId()) {
		    // 菜单栏左边按钮返回
		    case R.id.title_left_back:
			    finish();
			    break;
			    
		    // 减号
		    case R.id.item_group_detail_minus:
			    // The count cannot go below the minimum from the reply. For example, with tables 2
			    // and currentTables 3, one press sets 2 and the total becomes 2 times mallPrice.
			    if(currentTables == tables) {
				    T.show(this, getString(R.string.group_meal_number_minus_tip), 2);
			    } else{
			    	tvNumber.setText("" + (currentTables - 1));
			    	currentTables = currentTables - 1;
			    	// Arith.mul takes both factors as strings. With currentTables 3 and mallPrice
			    	// 88.0 it multiplies "3" by "88.0", giving 264, and trailing zeros are then
			    	// trimmed for display.
			    	totalPrice = Arith.mul("" + currentTables, "" + mallPrice);
					totalPrice = StringUtil.removeTailZero(totalPrice);
					tvTotalPrice.setText("合计￥" + totalPrice);
			    }
			    break;
			    
		    // 加号
		    case R.id.item_group_detail_add :
			   
		    	// Uses >= against the remaining tables, so if surplusTable is not above the
		    	// current count, every press only shows the tip.
		    	if(currentTables >= surplusTable) {
				    T.show(this, getString(R.string.group_meal_number_add_tip), 2);
			    } else{
			    	tvNumber.setText("" + (currentTables + 1));
			    	currentTables = currentTables + 1;
			    	totalPrice = Arith.mul("" + currentTables, "" + mallPrice);
					totalPrice = StringUtil.removeTailZero(totalPrice);
					tvTotalPrice.setText("合计￥" + totalPrice);
			    }
		    	break;
		    	
		    // 打电话按键
		    case R.id.iv_group_detail_shop_dial :
		    	// shopMobile is set only by initViewData, so before the reply arrives the dial
		    	// gets null.
		    	Utils.dialPhone(this, shopMobile);
		    	break;
		    case R.id.tv_group_detail_comment_show :
		    	Intent intent = new Intent(this, GroupMealCommentActivity.class);
		    	intent.putExtra("shopId", mid);
		    	intent.putExtra("type", "56");
		    	startActivity(intent);
		    	break;
		    case R.id.tv_group_meal_detail_submit :
		    	// Both the login flag and a non-empty mid from AppSettingsFm are required;
		    	// otherwise the user goes to login.
		    	if (BaseMainApp.getInstance().isLogin && !AppSettingsFm.getMId().equals("")) {// 判断登录状态
				    if (group == null) {
					    break;
				    }
				    intent = new Intent(this, GroupMealSubmitActivity.class);
				    intent.putExtra("productData", group.toString());
				    intent.putExtra("productNumber", currentTables);
				    intent.putExtra("totalPrice", totalPrice);
				    intent.putExtra("groupId", groupId);
				    intent.putExtra("mid", mid);
				    // Rebuilds the same "dateTime time" string that the detail request sent as its
				    // time field.
				    intent.putExtra("dateTime", this.getIntent().getStringExtra("dateTime") + " " + this.getIntent().getStringExtra("time"));
				    startActivity(intent);
			    } else{ // 未登录状态跳转至登录页面
				    startActivity(new Intent(this, LoginActivity.class));
			    }
		    	break;
		    default :
			    break;
	    }
    }
	
    /** 
     * 获取轮播图所需的相关参数，并初始化相关数据，开启轮播图
     * @param advArray 图片地址列表
     */
	public void initViewPager(JSONArray advArray) {
    	
    	try {
	       int len = advArray.length();
	       // With an empty array the pager gets no adapter and no dots.
	       if(len >= 1) { // 开启轮播图
	       // 初始化轮播图组件
		       LinearLayout pointLinear = (LinearLayout) this.findViewById(R.id.frag_main_dot_border_group_meal);
		       ViewPageDataHandler vpDataHandler = new ViewPageDataHandler(this, pointLinear, 1);
		       imageViews = this.getImgList(advArray,len);
		       dots = vpDataHandler.getDots(len);
		       viewPager.setAdapter(new ViewPageAdapter(imageViews));
		       // The listener receives the dots and the pager. timeStart is called only after the
		       // listener is registered on the pager.
		       pageDotsListener = new ViewPageDotsListener(dots, viewPager, null, null);
		       viewPager.setOnPageChangeListener(pageDotsListener);
		       pageDotsListener.timeStart();
	       }
        } catch (Exception e) {
	        e.printStackTrace();
        } 
    }
    
    /**
     * 获取图片列表信息
     */
    @SuppressLint("InflateParams")
	public List<View> getImgList(JSONArray advArray, int len) {
    	
    	List<View> imageViews = new ArrayList<View>();
    	LayoutInflater inflater=LayoutInflater.from(this);
    	imageViews.clear();
    	
    	// An entry that fails to read is skipped, so the returned list can hold fewer views than
    	// len.
    	for(int i=0;i<len;i++){
    		try {
	           View view = inflater.inflate(R.layout.item_viewpager_image, null);
	           ImageView imageView = (ImageView)view.findViewById(R.id.item_viewpager_image);
	           // Each array element is read as an image URL string and shown through the shared
	           // imageLoader with advOptions.
	           String imageUrl = advArray.getString(i);
	           // 图片显示处理
	           BaseApplication.imageLoader.displayImage(imageUrl, imageView, BaseApplication.advOptions);
	           imageViews.add(view);
            } catch (JSONException e) {
	           e.printStackTrace();
            }
    	 }
    	return imageViews;
    }
    
	/**
	 * Reads required keys with get*, so the first missing key throws and stops the steps after it:
	 * menu, description and carousel stay unset, and the caller's catch absorbs the exception.
	 */
	public void initViewData(JSONObject data) throws JSONException { 
    	
    	group = data.getJSONObject("data");
    	// 桌数
    	tables = group.getInt("tables");
    	tvNumber.setText("" + tables);
    	// The selection starts at the minimum, which is why the minus handler compares against
    	// tables.
    	currentTables = tables;
    	// 剩余桌数
    	surplusTable = group.getInt("remainingTable");
    	// 单价
    	mallPrice = group.getDouble("mallPrice");
    	tvMinNumber.setText(String.format(getString(R.string.group_meal_min_table), "" + tables));
    	// The rating arrives as a string and is parsed here; an empty or non-numeric value counts
    	// as 0.
    	star = (float) group.optDouble("star", 0);
    	rbEvaluate.setRating(star);
    	tvEvaluate.setText(star + "分");
    	tvShopName.setText(group.getString("storeName"));
    	tvShopAddress.setText(group.getString("address"));
    	shopMobile = group.getString("tel");
    	tvPrice.setText("￥" + Arith.get2Decimal("" + mallPrice));
    	// 设置总价
    	totalPrice = Arith.mul("" + tables, "" + mallPrice);
    	tvTotalPrice.setText("合计￥" + totalPrice);
    	// 获取菜单数据并初始化已选套餐数据
    	JSONArray cookieList = group.getJSONArray("foods");
    	initOrderMenu(cookieList);
    	String mData = group.getString("detail");
    	String mNote = group.getString("note");
    	tvPurchaseInfo.setText(mNote);
        // The HTML from "detail" is wrapped by WebViewInitTool.getHtmlData and loaded with a null
        // base URL.
        webView.loadDataWithBaseURL(null, WebViewInitTool.getHtmlData(mData), "text/html", "utf-8", null);
    	// 初始化轮播图
    	initViewPager(group.getJSONArray("imgList"));
    }
    
    @SuppressLint("InflateParams")
	private void initOrderMenu(JSONArray cookieList) throws JSONException{
		
		LayoutInflater inflater = this.getLayoutInflater();
		// Clearing first means a second call replaces the rows instead of appending to them.
		linPackageList.removeAllViews();
		// An empty foods array hides the whole menu section rather than showing an empty list.
		if(cookieList.length() == 0) {
			menuLayout.setVisibility(View.GONE);
		} else{
			for(int i = 0; i < cookieList.length(); i++) {
				JSONObject object = cookieList.getJSONObject(i);
				View inflate = inflater.inflate(R.layout.item_group_meal_package_list, null);
				TextView name = (TextView) inflate.findViewById(R.id.item_group_package_name);
				TextView number = (TextView) inflate.findViewById(R.id.item_group_package_number);
				TextView price = (TextView) inflate.findViewById(R.id.item_group_package_price);
				name.setText(object.getString("foodName"));
				// num and mallPrice are read as strings and shown with their unit characters
				// appended.
				number.setText(object.getString("num") + "份");
				price.setText(object.getString("mallPrice") + "元");
				// Adding at index i keeps the rows in array order.
				linPackageList.addView(inflate, i);
			}
    	}
    }
    
    /**
     * Returning true from shouldOverrideUrlLoading stops the WebView from following any link.
     * onPageFinished only defers to the superclass.
     */
    public class MyCliect extends WebViewClient
    {
    	@Override
    	public void onPageFinished(WebView view, String url) {
    		super.onPageFinished(view, url);
    	}
    	
    	@Override
    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
    		return true;
    	}
    }
}
