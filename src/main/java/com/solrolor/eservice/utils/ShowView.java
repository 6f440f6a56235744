/*
 * Static UI helpers shared by screens: a date-time picker that writes its choice into a TextView,
 * a share sheet for the app link, a drop-down menu popup with home and share actions, and a login
 * check. The picker reports back through a Handler whose message carries the chosen text under
 * "date". The popup chain runs from seCommontPopwindow, to showPopWindow on click, to
 * initCommonJump, which wires the menu items.
 */
package com.solrolor.eservice.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.solrolor.eservice.R;
import com.solrolor.eservice.common.AppSettingsFm;
import com.solrolor.eservice.main.MainActivity;
import com.solrolor.eservice.main.login.LoginActivity;

public class ShowView {
	/**
	 * Used as the title link, content link and site link in the share sheet; it is public and
	 * mutable, so a change affects every later share.
	 */
	public static String shareUrl = "http://app.mall.example";
	public static void dateSetOnCli(final TextView textView,final Activity activity){
		// The Handler binds to the calling thread's looper, so this must run on the UI thread for
		// setText to work.
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Reads the string stored under "date" in the message bundle; a missing key gives
				// null text.
				String birthday = msg.getData().getString("date");
				textView.setText(birthday);
				super.handleMessage(msg);
			}
		};
		showDate(handler,activity);
	}
	
	private static void showDate(Handler handler,Activity activity){
		Time time = new Time();
		time.setToNow();
		// Time.month is 0-based, hence the +1; minutes are not zero-padded, so 9:05 appears as
		// 9:5.
		String initDateTime = time.year + "年" + (time.month+1) + "月"
				+ time.monthDay + "日 " + time.hour + ":" + time.minute;
		DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
				activity, initDateTime,false);
		dateTimePicKDialog.dateTimePicKDialog(handler);
	}
	public static void showShare(Context context){
		  // The share SDK is initialized on every call before the sheet is built.
		  ShareSDK.initSDK(context);
	        OnekeyShare oks = new OnekeyShare();
	        //关闭sso授权
	        oks.disableSSOWhenAuthorize(); 
	        oks.setSilent(true);

	        // title标题
	          oks.setTitle(context.getString(R.string.share_title));
	        // titleUrl是标题的网络链接
	          oks.setTitleUrl(shareUrl);
	        // text是分享文本
		  oks.setText(context.getString(R.string.app_name_down));
	        oks.setUrl(shareUrl);
	        
			oks.setImageUrl("http://ico.brand.example/static/ui/uapp/img/logo.png");
	        // site是分享此内容的网站名称
	          oks.setSite(context.getString(R.string.share_title));
	        // siteUrl是分享此内容的网站地址
	         oks.setSiteUrl(shareUrl);

	        // 启动分享GUI
	         oks.show(context);
	}
	private static void initCommonJump(final Context context, View rootView, final PopupWindow popupWindow){
		TextView tvJumpToHome=(TextView) rootView.findViewById(R.id.tvJumpToHome);
		TextView tvJumpToHomeSearch=(TextView) rootView.findViewById(R.id.tvJumpToHomeSearch);
		TextView tvShare = (TextView) rootView.findViewById(R.id.tvShare);
		//跳转到主界面
		tvJumpToHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is dismissed before navigating so it does not linger over the next
				// screen.
				popupWindow.dismiss();
				Intent intent = new Intent(context,MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
            }
		});
		tvShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				showShare(context);
			}
		});
	}
	@SuppressLint("InflateParams")
	private static void showPopWindow(final Context context,View v) {
		DisplayMetrics metric = new DisplayMetrics();
		final PopupWindow popupWindow;
		LayoutInflater mLayoutInflater = LayoutInflater.from(context);
		View view = mLayoutInflater.inflate(R.layout.layout_popwindow, null);
		((Activity)context).getWindowManager().getDefaultDisplay()
				.getMetrics(metric);
		// Full width, content height, and focusable so it takes key input such as back.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				true);
		// A non-null background lets outside touches and back dismiss the popup.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.showAsDropDown(v);
		// Items are wired after showing; this still works because listeners are set on the same
		// inflated view.
		initCommonJump(context,view,popupWindow);
	}
	
	public static void seCommontPopwindow(final Context context, final View view) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup anchors below the same view that was clicked.
				showPopWindow(context,view);
				
			}
		});
	}
	public static boolean isLogin(Context context){
		if (!AppSettingsFm.getLoginStatus()) {
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
		} 
		// The status is read again after startActivity, which returns at once, so a logged-out
		// caller still gets false here.
		return AppSettingsFm.getLoginStatus();
	}

}
