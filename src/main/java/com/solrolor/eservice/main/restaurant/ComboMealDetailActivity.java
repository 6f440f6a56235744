/*
 * Shows a combo meal's detail screen, filling its views from two POST requests keyed by the "sid"
 * and "gid" Intent extras. The detail reply is parsed by Gson into mComboMealDetal, which drives
 * handleSuccessReturn to fill the image pager, prices, shop info, dish list and HTML description.
 * The comment-query reply, handled by AsyncRequest, fills the rating and comment count. Both
 * replies write tvEvaluate and rbEvaluate, so the one handled last decides the shown score. The
 * quantity buttons recompute the total from mallPrice, and submit forwards the detail, unit price,
 * total and quantity to the order screen when logged in, otherwise it opens login.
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import com.solrolor.eservice.main.restaurant.bean.CateClass;
import com.solrolor.eservice.main.restaurant.bean.ComboMealDetail;
import com.solrolor.eservice.main.restaurant.common.ObjectUtils;
import com.solrolor.eservice.main.restaurant.common.StringUtils;
import com.solrolor.eservice.main.restaurant.common.Utils;
import com.solrolor.eservice.main.restaurant.engine.BaseAsnycResponse;
import com.solrolor.eservice.main.restaurant.engine.RequestParamUtils;
import com.solrolor.eservice.utils.Arith;
import com.solrolor.eservice.utils.ConnectUtil;
import com.solrolor.eservice.utils.WebViewInitTool;
import com.solrotra.busservice.common.util.StringUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every clickable view here (back, dial, comments, minus, add, submit) is routed to this
 * activity's own onClick.
 */
public class ComboMealDetailActivity extends BaseActivity implements View.OnClickListener {
	
	private ImageView ivBack;
	private TextView tvTitle;
	private ViewPager viewPager;
	private TextView tvPrice;
	private TextView tvOriginal;
	private TextView tvMinus;
	private TextView tvAdd;
	private TextView tvNumber;
	private TextView tvMinNumber;
	private LinearLayout linPackageList;
	private RatingBar rbEvaluate;
	private TextView tvEvaluate;
	private TextView tvShopName;
	private TextView tvShopAddress;
	private ImageView ivShopDial;
	private TextView tvPurchaseInfo;
	private WebView webView;
	private TextView tvCommentShow;
	private LinearLayout commentLayout;
	private TextView tvTotalPrice;
	private TextView tvSubmit;
	
	private String groupId;
	private String dateTime;
	private String time;
	private String mid;
	private String shopMobile;
	private JSONObject group;
	private String sid = "";
	private String gid;

	private int tables = 0;
	private ImageView image;
	private int surplusTable;
	/**
	 * Purchase quantity; starts at 1, and the minus button never takes it below 1.
	 */
	private int currentTables = 1; //购买数量
	/**
	 * Formatted total shown after "合计￥"; replaced by the item price when the detail arrives, then
	 * by quantity times mallPrice on each button press.
	 */
	private String totalPrice = "0.00";//合计总价格
	/**
	 * Unit price parsed from the detail reply; it stays 0 until that reply arrives, so quantity
	 * presses before then compute from 0.
	 */
	private double mallPrice = 0;	
	private float star = 0;
	private LinearLayout menuLayout;
	/**
	 * Null until the detail reply is parsed; the dial and submit branches check it before use.
	 */
	private ComboMealDetail mComboMealDetal;
	/**
	 * Kept so initViewPager can start the listener's timer right after attaching it to the pager.
	 */
	private ViewPageDotsListener pageDotsListener = null; //指示点监听
	private List<View> imageViews = null; //载入的图片集合
	private List<ImageView> dots =null; //指示点集合
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_combo_meal_detail);
		initHeadView();
		initView();
		initData();

	}

	/**
	 * Stores the groupId, dateTime, time and mid extras and shows the back arrow and title.
	 */
	private void initHeadView() {
		groupId =getIntent().getStringExtra("groupId");
		dateTime =getIntent().getStringExtra("dateTime");
		time =getIntent().getStringExtra("time");
		mid = getIntent().getStringExtra("mid");
		ivBack = (ImageView)this.findViewById(R.id.title_left_back);
		tvTitle = (TextView)this.findViewById(R.id.title_content_text);
		ivBack.setVisibility(View.VISIBLE);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText("团购详情");	
		ivBack.setOnClickListener(this);	
	}                                                                                                                       

	/**
	 * Binds every view field; it must run before initData, because both request callbacks write
	 * into these fields.
	 */
	private void initView() {
		ComParamsSet.setAdvViewPagerHeight(this,(RelativeLayout)findViewById(R.id.frag_main_border));
		viewPager = (ViewPager)findViewById(R.id.viewPagerGroupMeal);
		tvPrice = (TextView)findViewById(R.id.item_group_detail_price);
		tvOriginal = (TextView)findViewById(R.id.item_group_detail_original);
		tvMinus = (TextView)findViewById(R.id.item_group_detail_minus);
		tvAdd = (TextView) findViewById(R.id.item_group_detail_add);
		tvNumber = (TextView) findViewById(R.id.item_group_detail_number);
		tvMinNumber = (TextView)findViewById(R.id.tv_group_detail_min);
		linPackageList = (LinearLayout)findViewById(R.id.lin_check_order_package_list);
		rbEvaluate = (RatingBar)findViewById(R.id.rb_group_detail_evaluate);
		tvEvaluate = (TextView)findViewById(R.id.tv_group_detail_evaluate);
		tvShopName = (TextView)findViewById(R.id.tv_group_detail_shop_name);
		tvShopAddress = (TextView)findViewById(R.id.tv_group_detail_shop_address);
		ivShopDial = (ImageView)findViewById(R.id.iv_group_detail_shop_dial);
		ivShopDial.setOnClickListener(this);
		tvPurchaseInfo = (TextView)findViewById(R.id.tv_group_purcharse_info);
		webView = (WebView) findViewById(R.id.group_meal_detail_webview);
		tvCommentShow = (TextView)findViewById(R.id.tv_group_detail_comment_show);
		commentLayout = (LinearLayout)findViewById(R.id.commentLayout);
		commentLayout.setOnClickListener(this);
		tvTotalPrice = (TextView)findViewById(R.id.tv_group_meal_detal_total_price);
		tvSubmit = (TextView)findViewById(R.id.tv_group_meal_detail_submit);
        menuLayout = (LinearLayout)findViewById(R.id.menuLayout);
		tvSubmit.setOnClickListener(this);
		tvMinus.setOnClickListener(this);
		tvAdd.setOnClickListener(this);
	}

	/**
	 * sid and gid are read before either request is sent, since both requests put them into their
	 * parameters; the two calls are asynchronous and may complete in either order.
	 */
	private void initData() {
		Intent intent = getIntent();
		sid = intent.getStringExtra("sid");//商家ID
		gid = intent.getStringExtra("gid");//套餐ID
		getComboMealDetail();
		httpPost(getString(R.string.loading_tip));
	}

	/**
	 * Asks the comment service for a single item (pageIndex 0, pageSize 1); AsyncRequest only
	 * reads the summary fields sumStar and commentsNum from the reply's data object.
	 */
	private void httpPost(String msg) {
		String url="";
		RequestParams params=new RequestParams();
		JSONObject object = new JSONObject();
		try {
			object.put("orderType", "55");
			object.put("shopId", sid);
			object.put("type", 5);
			object.put("goodsId", gid);
			object.put("pageIndex", 0);
			object.put("pageSize", 1);
			params.put("param", object);
			url="catering/1234/catering/qureyComments";
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ConnectUtil.postRequest(this, url, params, new AsyncRequest(this, msg));
	}


	/**
	 * 获取套餐详情
	 */
	private void getComboMealDetail() {
		String invokeUrl = "catering/1234/setMenu/getMenuDetails";
		String menuType = "2";
		RequestParams params = RequestParamUtils.getComboMealDetail(gid, menuType);
		// Menu details are requested by gid with menuType "2"; the reply body is the whole JSON
		// for ComboMealDetail.
		ConnectUtil.postRequest(this, invokeUrl, params, new BaseAsnycResponse(this, "正在加载，请稍候", 0) {
			
			@Override
			public void onSuccess(String result) {
				System.out.println(result);
				try {
					Gson gson = new Gson();
					Type type = new TypeToken<ComboMealDetail>(){}.getType();
					// Any exception, whether from Gson or from handleSuccessReturn (for example a
					// null dish list or a non-numeric star), ends up in the catch below and shows
					// a toast.
					ComboMealDetail comboMealDetail = gson.fromJson(result, type);
					mComboMealDetal = comboMealDetail;
					handleSuccessReturn();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "系统出错", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(String message) {
				System.out.println(message);
				Toast.makeText(getApplicationContext(), "套餐列表请求失败", Toast.LENGTH_LONG).show();
                // The dish-list section is hidden on failure so an empty menu block is not shown.
                menuLayout.setVisibility(View.GONE);
			}
		});
	}

	private void handleSuccessReturn() {

		initViewPager(mComboMealDetal.getImagelist());
		tvEvaluate.setText(mComboMealDetal.getStar() + "分");
		// An empty star string falls back to "0"; a non-numeric one makes Float.valueOf throw,
		// which the caller's catch handles.
		rbEvaluate.setRating(Float.valueOf(StringUtils.isEmpty(mComboMealDetal.getStar())?"0":mComboMealDetal.getStar()));
		tvShopName.setText(mComboMealDetal.getShopName());//商家名称
		tvShopAddress.setText(mComboMealDetal.getAddress());//商家地址
		tvPurchaseInfo.setText(mComboMealDetal.getNote());//购买须知
		tvPrice.setText("￥" + mComboMealDetal.getItemPrice());//价格
		tvOriginal.setText("￥" + mComboMealDetal.getItemOriPrice());//原价
		// nullStrToZero guards the parse, so a missing price gives mallPrice 0 rather than an
		// exception here.
		mallPrice = Double.valueOf(ObjectUtils.nullStrToZero(mComboMealDetal.getItemPrice()));
		// The raw item price string is shown as the total because it corresponds to the initial
		// quantity of 1.
		totalPrice = mComboMealDetal.getItemPrice();
		tvTotalPrice.setText("合计￥" + totalPrice);
		initMenuOrder();
		// The description HTML is wrapped by WebViewInitTool and loaded with no base URL, so
		// relative links in it have nothing to resolve against.
		webView.loadDataWithBaseURL(null, WebViewInitTool.getHtmlData(mComboMealDetal.getDetail()), "text/html", "utf-8", null);
	}

	/**
	 * Rebuilds the dish rows from the parsed detail; removeAllViews first keeps repeated calls
	 * from duplicating rows.
	 */
	private void initMenuOrder() {
		LayoutInflater inflater = getLayoutInflater();
		linPackageList.removeAllViews();
		ArrayList<CateClass> cateClasses = mComboMealDetal.getCateClass();
		// An empty list hides the menu section; a null list throws here, which onSuccess catches.
		if(cateClasses.size() == 0){//当套餐下的菜品菜单为空时隐藏菜单栏
			menuLayout.setVisibility(View.GONE);
		} else {
			for(int i=0;i<cateClasses.size();i++){//显示套餐下的菜品菜单
				CateClass object = cateClasses.get(i);
				View inflate=inflater.inflate(R.layout.item_group_meal_package_list, null);
				TextView name = (TextView)inflate.findViewById(R.id.item_group_package_name);
				TextView number = (TextView)inflate.findViewById(R.id.item_group_package_number);
				TextView price = (TextView)inflate.findViewById(R.id.item_group_package_price);
				name.setText(object.getMenu_name());
				number.setText(object.getNum() + "份");
				price.setText(object.getMall_price() + "元");
				// Adding at index i keeps the rows in the same order as the list, each showing
				// name, "n份" and "price元".
				linPackageList.addView(inflate,i);

			}
		}
	}

	public void initViewData(JSONObject data) throws JSONException {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commentLayout:
			Intent intent  = new Intent(ComboMealDetailActivity.this,GroupMealCommentActivity.class);
			// The comments screen receives the launching Intent's "shopId" extra, the fixed type
			// "55" and this meal's gid.
			intent.putExtra("shopId", getIntent().getStringExtra("shopId"));
			intent.putExtra("type", "55");
			intent.putExtra("gid", gid);
			startActivity(intent);
			break;
		case R.id.title_left_back:
			finish();
			break;
		case R.id.item_group_detail_minus:
			if(currentTables > 1){
				currentTables--;
				tvNumber.setText(""+currentTables);
				totalPrice = Arith.mul(currentTables+"", mallPrice+"");
				totalPrice =  StringUtil.removeTailZero(totalPrice);
				tvTotalPrice.setText("合计￥" + totalPrice);
			}
			break;
		case R.id.item_group_detail_add:
			// No upper limit is applied to the quantity.
			currentTables++;
			tvNumber.setText(""+currentTables);
			totalPrice = Arith.mul(currentTables+"", mallPrice+"");
			totalPrice =  StringUtil.removeTailZero(totalPrice);
			tvTotalPrice.setText("合计￥" + totalPrice);
			break;
		case R.id.iv_group_detail_shop_dial:
			if (mComboMealDetal == null) break;
			Utils.dialPhone(this, mComboMealDetal.getTel());
			break;
		case R.id.tv_group_meal_detail_submit://提交订单
            // Ordering requires both the login flag and a non-empty member id; if either is
            // missing, the login screen opens instead.
            if (BaseMainApp.getInstance().isLogin && !"".equals(AppSettingsFm.getMId())) {
                if (mComboMealDetal == null) break;
                Intent submitIntent = new Intent(ComboMealDetailActivity.this, ComboMealSubmitActivity.class);
                submitIntent.putExtra("comboMealDetail", mComboMealDetal);
                submitIntent.putExtra("itemPrice",mComboMealDetal.getItemPrice());//团购单价
                submitIntent.putExtra("totalPrice", totalPrice);//合计总价格
                // The quantity is sent as the text of tvNumber, so that label must stay in step
                // with currentTables.
                submitIntent.putExtra("comboNum", tvNumber.getText());//购买数量
                submitIntent.putExtra("sid", sid);
                startActivity(submitIntent);
            } else {
                startActivity(new Intent(this,LoginActivity.class));
            }
			break;
		}
	}

	/**
	 * Returning true from shouldOverrideUrlLoading stops a WebView using this client from
	 * following navigations itself.
	 */
	public class MyCliect extends WebViewClient{

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return true;
		}

	}

	/**
	 * Handles the comment-query reply, filling the score text, rating bar and comment count.
	 */
	private class AsyncRequest extends AsyncCallBack{
		private String msg;
		public AsyncRequest(Context context,String msg) {
			super(context);
			this.msg = msg;
		}
		@Override
		protected void resultCallBack(JSONObject result) {
			super.resultCallBack(result);
			try {
				JSONObject object = result.getJSONObject("data");
				tvEvaluate.setText(object.getString("sumStar")+"分");
				// A missing data, sumStar or commentsNum.num key throws JSONException, which is
				// only logged, leaving the views unchanged from that point on.
				int commentNum = object.getJSONObject("commentsNum").getInt("num");
				tvCommentShow.setText(commentNum + getString(R.string.group_meal_comment_number));
				try {
					// If sumStar cannot be parsed as a float, the rating falls back to 5 stars and
					// the text set just above is overwritten with "5分".
					rbEvaluate.setRating(Float.valueOf(object.getString("sumStar")));
				} catch (Exception e) {
					rbEvaluate.setRating(5);
					tvEvaluate.setText("5分");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		@Override
		public String getLoadingMsg() {
			return msg;
		}
	}

	/**
	 * 设置图片列表
	 * @param advArray
	 */
	public void initViewPager(ArrayList<String> advArray){
		// A null list throws on size() and is caught here, so the pager is simply left empty.
		try {//异常处理，防止返回数据为null导致程序退出
			//图片获取成功初始化viewPager里的图片
			int len = advArray.size();//获取图片的大小

			// An empty image list leaves the pager with no adapter and no indicator dots.
			if(len >= 1){//有图片时才初始化viewPager
				LinearLayout pointLinear = (LinearLayout) findViewById(R.id.frag_main_dot_border_group_meal); //指示点的线性布局
				ViewPageDataHandler vpDataHandler = new ViewPageDataHandler(this,pointLinear,1);
				imageViews = getImgList(advArray,len);

				// One dot is created per image, and the dots listener uses them to mark the
				// current page.
				dots = vpDataHandler.getDots(len);

				viewPager.setAdapter(new ViewPageAdapter(imageViews));
				viewPager.setOnPageChangeListener(pageDotsListener = new ViewPageDotsListener(dots, viewPager,tvTitle,null));//显示viewPager的指示点和设置点击跳转
				pageDotsListener.timeStart(); //开启广告定时器
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取view用于显示在viewPager
	 * @param advArray 所有图片路径
	 * @param len 图片的长度
	 * @return
	 */
	@SuppressLint("InflateParams")
	public List<View> getImgList(ArrayList<String> advArray,int len){
		View view = null;
		List<View> imageViews = new ArrayList<View>();
		ImageView imageView = null;
		LayoutInflater inflater = LayoutInflater.from(this);

		imageViews.clear();

		for(int i=0;i<len;i++){
			view = inflater.inflate(R.layout.item_viewpager_image, null);
			imageView = (ImageView) view.findViewById(R.id.item_viewpager_image);
			String s = advArray.get(i);
			// 显示图片
			BaseApplication.imageLoader.displayImage("http://img.cdn-host.example/"+mComboMealDetal.getImagelist().get(i), imageView, BaseApplication.options);
			imageViews.add(view);
		}
		return imageViews;
	}

	@SuppressLint("InflateParams")
	private void initOrderMenu(JSONArray packageList) throws JSONException{
		LayoutInflater inflater = getLayoutInflater();
		linPackageList.removeAllViews();
		for(int i=0;i<packageList.length();i++){
			JSONObject object = packageList.getJSONObject(i);
			View inflate=inflater.inflate(R.layout.item_group_meal_package_list, null);
			TextView name = (TextView)inflate.findViewById(R.id.item_group_package_name);
			TextView number = (TextView)inflate.findViewById(R.id.item_group_package_number);
			TextView price = (TextView)inflate.findViewById(R.id.item_group_package_price);
			name.setText(object.getString("foodName"));
			number.setText("1"+"份");
			price.setText(object.getString("mallPrice") + "元");

			linPackageList.addView(inflate,i);

		}
	}

}
