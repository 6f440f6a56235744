/*
 * Form for publishing a notice to the server. The user picks a city area through a picker started
 * with request 5, a scope ("1" line, "2" segment, "3" whole city), and a route through one of two
 * pickers started with request 6, chosen by scope. The user also sets the type npid and types 3 to
 * 100 characters of content. Picker results are read back from DataManager in onActivityResult.
 * postNotice validates this state, fills mNotice and sends it through InterfaceFunc.postNotice; on
 * success it adds the notice to the front of the stored my-notice list and closes the screen.
 */
package com.solrotra.busservice.controller.activity.sys_notification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseActivity;
import com.solrotra.busservice.base.server_interface.IServer;
import com.solrotra.busservice.base.server_interface.InterfaceFunc;
import com.solrotra.busservice.base.ui.view.LoadingView;
import com.solrotra.busservice.common.util.LogUtil;
import com.solrotra.busservice.common.util.UIUtil;
import com.solrotra.busservice.model.dao.DataManager;
import com.solrotra.busservice.model.server_model.app_init_data.AppInitData;
import com.solrotra.busservice.model.server_model.line_query.BigRoute;
import com.solrotra.busservice.model.server_model.line_query.GetAllBusLine;
import com.solrotra.busservice.model.server_model.line_query.GetAllLine;
import com.solrotra.busservice.model.server_model.line_query.SubRoute;
import com.solrotra.busservice.model.server_model.login.Login;
import com.solrotra.busservice.model.server_model.user_center.AdminCityArea;
import com.solrotra.busservice.model.server_model.user_center.Area;
import com.solrotra.busservice.model.server_model.user_center.Notice;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公交资讯发布页面
 *
 */
public class SysNotiReleaseActivity extends BaseActivity {
	/**
	 * Compared as a string throughout; the scope click handlers switch it, and onActivityResult
	 * and the route click read it to decide which route data applies.
	 */
	private String scope = "1";//范围：（1、线路2、路段3、全市）
	/**
	 * Set only from the city picker result; while null, both posting and route picking are refused
	 * with a toast.
	 */
	private AdminCityArea cityArea;
	private AppInitData mAppInitData;
	private LinearLayout busTypeLayout,routeTypeLayout,allTypeLayout;
	private ImageView busTypeImage,routeTypeImage,allTypeImage;
	private TextView mainRoute,subRoute;//主线路名称、子线路名称
	private LinearLayout noticeTypeLayout,msgTypeLayout;
	private ImageView noticeTypeImage,msgTypeImage;
	private TextView msgTypeContent;
	private TextView cityTextView,cityAreaTextView;//道路所在的城市名和地区名
	private EditText content;
	/**
	 * Filled only by request 6 while scope is "1"; cleared when scope or city area changes so a
	 * route from another context is not posted.
	 */
	private GetAllBusLine getAllBusLine;// 获取所有线路信息（公交线路）
	/**
	 * Filled only by request 6 while scope is not "1"; cleared under the same conditions as
	 * getAllBusLine.
	 */
	private GetAllLine getAllLine;//获取所有线路信息（公交路段）
	/**
	 * Built up in postNotice and finished in the server callback, then added to the stored list.
	 */
	private Notice mNotice = new Notice();
	/**
	 * Sent as the notice type; forced back to "1" whenever scope becomes "3".
	 */
	private String npid = "1";//公告类型（1、通知2、资讯）
	/**
	 * rid and sid are reset to "" at the start of each postNotice, so scope "3" sends both empty.
	 */
	private String rid;
	private String sid;
	private RelativeLayout routeLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.bus_activity_sys_noti_release); 
		initData();
		initView();
	}
	
	private void initData(){
		mAppInitData = DataManager.self().getAppInitData();
	}
	
	private void initView(){
		MyOnclickListener onclickListener = new MyOnclickListener();
		
		//返回按钮
		View goBack = this.findViewById(R.id.goback);
		goBack.setOnClickListener(onclickListener);
		
		//点击发布按钮
		View post = this.findViewById(R.id.post);
		post.setOnClickListener(onclickListener);
		
		//选择城市区域
		cityTextView = (TextView) this.findViewById(R.id.city);//所在城市
		cityAreaTextView = (TextView) this.findViewById(R.id.cityArea);//所在城市地区
		View cityLayout = this.findViewById(R.id.cityLayout);
		cityLayout.setOnClickListener(onclickListener);
		
		//选择主路线
		routeLayout = (RelativeLayout) this.findViewById(R.id.routeLayout);
		routeLayout.setOnClickListener(onclickListener);
		
		//选择通知范围类型（公交线路、公交路段、全市）
		busTypeLayout = (LinearLayout) this.findViewById(R.id.busTypeLayout);
		busTypeLayout.setOnClickListener(onclickListener);
		routeTypeLayout = (LinearLayout) this.findViewById(R.id.routeTypeLayout);
		routeTypeLayout.setOnClickListener(onclickListener);
		allTypeLayout = (LinearLayout) this.findViewById(R.id.allTypeLayout);
		allTypeLayout.setOnClickListener(onclickListener);
		busTypeImage = (ImageView) this.findViewById(R.id.busTypeImage);
		routeTypeImage = (ImageView) this.findViewById(R.id.routeTypeImage);
		allTypeImage = (ImageView) this.findViewById(R.id.allTypeImage);
		
		//显示所选择的线路
		mainRoute = (TextView) this.findViewById(R.id.mainRoute);//线路名称
		subRoute = (TextView) this.findViewById(R.id.subRoute);//路段名称
		
		//选择公告类型（通知、资讯）
		noticeTypeLayout = (LinearLayout) this.findViewById(R.id.noticeTypeLayout);
		noticeTypeLayout.setOnClickListener(onclickListener);
		msgTypeLayout = (LinearLayout) this.findViewById(R.id.msgTypeLayout);
		msgTypeLayout.setOnClickListener(onclickListener);
		msgTypeContent = (TextView) this.findViewById(R.id.msgTypeContent);
		noticeTypeImage = (ImageView) this.findViewById(R.id.noticeTypeImage);
		msgTypeImage = (ImageView) this.findViewById(R.id.msgTypeImage);
		
		//输入通知内容
		content = (EditText) this.findViewById(R.id.content);
		// Caps input at 100 characters; the lower bound of 3 is checked only in postNotice.
		content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
		
	}
	
	/**
	 * 发布公告
	 */
	private void postNotice(){
		//若果没有提前城市则先选择城市
		if (cityArea == null) {
			UIUtil.showToastShort("请选择城市");
			return;			
		}
		// Only the first area of the chosen city area is used; its id, the city id and the city
		// name go to the server.
		String aid = cityArea.getAreas().get(0).getArea_id();// 发布公告时，需将地区ID传递给服务器
		String cid = cityArea.getCid();// 发布公告时，需将城市编号传给服务器
		String cname = cityArea.getName();
		String contentString = content.getText().toString();//通知内容
		// Whitespace-only text is rejected, but the length check uses the untrimmed text, e.g.
		// "ab" (2) fails while " ab" (3) passes.
		if (contentString.trim().equals("")) {
			UIUtil.showToastShort("请输入内容");
			return;	
		}else if (contentString.length()<3) {
			UIUtil.showToastShort("内容长度为3-100");
			return;	
		}
		this.rid = "";//线路ID
		this.sid = "";//路段ID
		// For line notices, rid and sid come from the first route and its first subroute; sname
		// and stype are copied so the list adapter can show sname for scope "1".
		if (scope.equals("1")) {//线路类通知
			if (this.getAllBusLine == null) {
				UIUtil.showToastShort("请选择线路");
				return;	
			}else {
				this.rid = this.getAllBusLine.getRoutes().get(0).getRid();
				this.sid = this.getAllBusLine.getRoutes().get(0).getSubroutes().get(0).getSid();
				this.mNotice.setSname(this.getAllBusLine.getRoutes().get(0).getSubroutes().get(0).getSname());
				this.mNotice.setStype(this.getAllBusLine.getRoutes().get(0).getSubroutes().get(0).getStype());
			}
			
		}
		// Segment notices carry only the route id; sid stays "" and rname is copied for display.
		if (scope.equals("2")) {//路段类通知
			if (this.getAllLine == null) {
				UIUtil.showToastShort("请选择线路");
				return;	
			}else {
				this.rid = this.getAllLine.getRid();
				this.sid = "";
				this.mNotice.setRname(this.getAllLine.getRname());
			}
		}
		
		//服务器通讯接口
		doShowProgressBar();//显示进度对话框
		this.mNotice.setContent(contentString);
		this.mNotice.setScope(scope);
		this.mNotice.setCname(cname);
		InterfaceFunc.postNotice(rid, sid, cid, scope, npid, aid, contentString, new IServer.OnServerCallback() {

			// server.getSucc decides the outcome; on failure the form stays open with its input so
			// the user can retry.
			public void onReturn(IServer server, JSONObject jsRespone) {
				boolean isSuccess = server.getSucc();
				if (isSuccess == false) {
					UIUtil.showToastShort("通知发布失败");
					doDismissProgressBar();
				}else {
					try {
						
						// The "D" object supplies nid and time; a JSONException is logged and
						// reported, yet the lines after the catch still dismiss the progress, show
						// success and finish.
						JSONObject d = jsRespone.getJSONObject("D");
						SysNotiReleaseActivity.this.mNotice.setNid(d.getString("nid"));
						SysNotiReleaseActivity.this.mNotice.setTime(d.getString("time"));
						
						//设置发送者的属性
						String user_name;
						String url;
						String user_id = DataManager.self().getUserId();
						Login login = DataManager.self().getLoginData();
						user_name = login.getReal_name();
						url = login.getUser_image();
						SysNotiReleaseActivity.this.mNotice.setUid(user_id);
						SysNotiReleaseActivity.this.mNotice.setUname(user_name);
						SysNotiReleaseActivity.this.mNotice.setImage(url);
						
						//把该条消息加入我的发布的通知消息列表
						ArrayList<Notice> myNotices = DataManager.self().getMyNoticeList();
						myNotices.add(0, SysNotiReleaseActivity.this.mNotice);
						DataManager.self().setMyNoticeList(myNotices);
					} catch (JSONException e) {
						LogUtil.logAndReport(SysNotiReleaseActivity.class.getName(), e);
					}
					
					doDismissProgressBar();
					UIUtil.showToastShort("通知发布成功");
					finish();
				}
			}
		});
	}
	
	/**
	 * 显示进度
	 */
	private void doShowProgressBar() {
		LoadingView.self().show(this, "发送中...");
	}
	
	/**
	 * 取消进度条显示
	 */
	private void doDismissProgressBar() {
		LoadingView.self().dismiss();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; a cancelled picker leaves the current state unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 5://选择城市区域回调
				AdminCityArea tempCityArea = DataManager.self()
						.getNoticeCityArea();
				// Route choice is cleared only when a city area was already chosen and the new
				// first-area id differs; a first pick or the same area keeps it. In both cases
				// cityArea and its labels are replaced.
				if (cityArea == null || cityArea.getAreas().get(0).getArea_id()
						.equals(tempCityArea.getAreas().get(0).getArea_id())) {// 首次选择或两次选择的城市区域相同则不予理睬
				} else {// 否则
					getAllBusLine = null;
					getAllLine = null;
					this.mainRoute.setText("");
					this.subRoute.setText("");
					routeLayout.setVisibility(View.VISIBLE);
					this.subRoute.setVisibility(View.VISIBLE);
				}
				cityArea = tempCityArea;
				cityTextView.setText(cityArea.getName());
				cityAreaTextView.setText(cityArea.getAreas().get(0).getArea_name());
				break;
			case 6:
				// Reads the line result when scope is "1" and the segment result otherwise,
				// matching which picker the route click launched.
				if (scope.equals("1")) {
					this.getAllBusLine = DataManager.self().getNoticeGetAllBusLine();
					this.mainRoute.setText(this.getAllBusLine.getRoutes().get(0).getRname());//设置线路名称
					this.subRoute.setText(this.getAllBusLine.getRoutes().get(0).getSubroutes().get(0).getSname());//设置线路路段名称
				}else {
					this.getAllLine = DataManager.self().getNoticeGetAllLine();
					this.mainRoute.setText(this.getAllLine.getRname());//设置路段名称
				}
				break;
			default:
				break;
			}
		}
	}
	/**
	 * 处理点击公交线路类型的通知事件
	 */
	private void doOnClickBusTypeLayout(){
		if (!this.scope.equals("1")) {
			this.busTypeImage.setImageResource(com.solrotra.busservice.R.drawable.bus_ic_select_focused);
			this.routeTypeImage.setImageResource(com.solrotra.busservice.R.drawable.bus_ic_select_common);
			this.allTypeImage.setImageResource(com.solrotra.busservice.R.drawable.bus_ic_select_common);
			this.getAllBusLine = null;
			this.getAllLine = null;
			this.mainRoute.setText("");
			this.subRoute.setText("");
			this.routeLayout.setVisibility(View.VISIBLE);
			this.subRoute.setVisibility(View.VISIBLE);
			this.msgTypeImage.setVisibility(View.VISIBLE);
			this.msgTypeContent.setVisibility(View.VISIBLE);
		
		}
		this.scope = "1";
	}
	
	/**
	 * 处理点击公交路段类型的通知事件
	 */
	private void doOnClickRouteTypeLayout(){
		if (!this.scope.equals("2")) {
			this.routeTypeImage.setImageResource(com.solrotra.busservice.R.drawable.bus_ic_select_focused);
			this.busTypeImage.setImageResource(com.solrotra.busservice.R.drawable.bus_ic_select_common);
			this.allTypeImage.setImageResource(com.solrotra.busservice.R.drawable.bus_ic_select_common);
			this.getAllBusLine = null;
			this.getAllLine = null;
			this.mainRoute.setText("");
			this.subRoute.setText("");
			this.routeLayout.setVisibility(View.VISIBLE);
			this.subRoute.setVisibility(View.GONE);
			this.msgTypeImage.setVisibility(View.VISIBLE);
			this.msgTypeContent.setVisibility(View.VISIBLE);
		}
		this.scope = "2";
	}
	
	/**
	 * 处理点击全部类型的通知事件
	 */
	private void doOnClickAllTypeLayout(){
		
		if (!this.scope.equals("3")) {
			this.allTypeImage.setImageResource(com.solrotra.busservice.R.drawable.bus_ic_select_focused);
			this.busTypeImage.setImageResource(com.solrotra.busservice.R.drawable.bus_ic_select_common);
			this.routeTypeImage.setImageResource(com.solrotra.busservice.R.drawable.bus_ic_select_common);
			this.routeLayout.setVisibility(View.GONE);
			this.msgTypeImage.setImageResource(com.solrotra.busservice.R.drawable.bus_ic_select_common);
			this.noticeTypeImage.setImageResource(com.solrotra.busservice.R.drawable.bus_ic_select_focused);
			this.npid = "1";
			this.msgTypeImage.setVisibility(View.INVISIBLE);
			this.msgTypeContent.setVisibility(View.INVISIBLE);
		}
		this.scope = "3";
	}
	
	/**
	 * Shared click handler for every control; its request codes 5 and 6 must match the cases in
	 * onActivityResult.
	 */
	class MyOnclickListener implements View.OnClickListener{

		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.goback:
				finish();
				break;
			case R.id.post:
				postNotice();
				break;
			case R.id.cityLayout://选择城市-地区
				Intent intent = new Intent(SysNotiReleaseActivity.this, AdminCityPickerActivity.class);//选择城市
				SysNotiReleaseActivity.this.startActivityForResult(intent, 5);
				break;
			case R.id.busTypeLayout://选择公交线路的公告类型
				doOnClickBusTypeLayout();
				break;
			case R.id.routeTypeLayout://选择公交路段的公告类型
				doOnClickRouteTypeLayout();
				break;
			case R.id.allTypeLayout://选择全局类型的公告
				doOnClickAllTypeLayout();
				break;
			case R.id.routeLayout://选择线路
				// Route picking needs a city area first; the picker class is chosen by the current
				// scope.
				if (cityArea != null) {
					if (SysNotiReleaseActivity.this.scope.equals("1")) {
						Intent intent2 = new Intent(SysNotiReleaseActivity.this, AdminRoutePickerActivity.class);
						SysNotiReleaseActivity.this.startActivityForResult(intent2, 6);
					}else {
						Intent intent2 = new Intent(SysNotiReleaseActivity.this, AdminRoutePickerActivity2.class);
						SysNotiReleaseActivity.this.startActivityForResult(intent2, 6);
					}
				}else {
					UIUtil.showToastShort("请先选择城市区域");
					return;
				}
				break;
			case R.id.noticeTypeLayout://通知
				// Selects type "1" and swaps the two selection icons.
				noticeTypeImage.setImageResource(com.solrotra.busservice.R.drawable.bus_ic_select_focused);
				msgTypeImage.setImageResource(com.solrotra.busservice.R.drawable.bus_ic_select_common);
				SysNotiReleaseActivity.this.npid = "1";
				break;
			case R.id.msgTypeLayout://资讯
				// Selects type "2"; this option is hidden while scope is "3".
				noticeTypeImage.setImageResource(com.solrotra.busservice.R.drawable.bus_ic_select_common);
				msgTypeImage.setImageResource(com.solrotra.busservice.R.drawable.bus_ic_select_focused);
				SysNotiReleaseActivity.this.npid = "2";
			default:
				break;
			}
		}
		
	}
}
