/*
 * Drives the bus home screen. Once the activity exists, it registers a broadcast receiver, shows a
 * loading view and starts the bus login data initialization; the outcome comes back through this
 * fragment's InitBusInterface callbacks. On success, two BusLineRegistedFragment lists (go and
 * off) are stacked in one panel, and a pair of tab layouts switches which list is visible, with
 * currentId tracking the visible tab. A notice banner shows the newest admin notice from
 * AppInitData and animates a bugle icon while a notice is present; broadcasts, onResume and
 * showSysNoticeInTextView all refresh the banner.
 */
package com.solrotra.busservice.controller.fragment.bus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.solrolor.eservice.R;
import com.solrolor.eservice.common.InitBusInterface;
import com.solrolor.eservice.common.InitZteBusData;
import com.solrolor.eservice.main.login.LoginActivity;
import com.solrolor.eservice.utils.ShowView;
import com.solrotra.busservice.base.ui.dialog.CustomDialog;
import com.solrotra.busservice.base.ui.view.LoadingView;
import com.solrotra.busservice.common.AppSettings;
import com.solrotra.busservice.common.helper.AppHelper;
import com.solrotra.busservice.controller.activity.MyServiceCenterActivity;
import com.solrotra.busservice.controller.activity.citypicker.CityPickerActivity;
import com.solrotra.busservice.controller.activity.main.MainActivity;
import com.solrotra.busservice.controller.activity.sys_notification.SysNotificationActivity;
import com.solrotra.busservice.model.dao.DataManager;
import com.solrotra.busservice.model.server_model.app_init_data.AppInitData;
import com.solrotra.busservice.model.server_model.user_center.Notice;
import com.solrotra.busservice.model.sqlite.SQLiteAppHelper;
import com.solrotra.busservice.thirdparty.umeng.message.PushMsgHandler;

public class BusFragment extends Fragment implements InitBusInterface {
	static boolean bPlayNotice = true;
	private TextView cityName;
	private ImageView contact_us;
	private LinearLayout llNotice;
	private TextView llNoticeTextView;
	private ImageView bugleImageView;
	private BroadcastReceiver mBroadcastReceiver;
	/**
	 * Non-null while an animation is loaded. stopPlayingTrumpet sets it to null and
	 * startPlayingTrumpet reloads it, so start and stop can alternate any number of times.
	 */
	private AnimationDrawable mAnimatoinBugle;
	
	
	/**
	 * Set by the host through setSkipPage and read once, 500 ms after onSuccess, to pick the
	 * starting tab: "2" opens the off list and every other value, null included, opens the go
	 * list.
	 */
	private String skip_page;
	private LinearLayout goLineRegisterLayout,offLineRegisterLayout;
	private TextView goLineRegisterText,offLineRegisterText;
	private View goLineRegisterView,offLineRegisterView;
	private int nColorMain,nColorGray;
	/**
	 * Layout id of the visible tab, either goLineRegisterLayout or offLineRegisterLayout.
	 */
	private int currentId;
	private BusLineRegistedFragment goRegisterFrag,offRegisterFrag;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bus_fragment_bus,container, false);
		initView(view);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The receiver is registered on the host activity here and unregistered in onDestroy, so
		// these two calls must stay paired.
		registerBroadCastReceiver();
        LoadingView.self().show(getActivity(), "初始化数据中...");
        // The result arrives in onSuccess, onFail or onTokenInvalid below. Of these, only
        // onSuccess dismisses the loading view shown on the line above.
        InitZteBusData.initBusLoginData(this);
	}
	
	public void setSkipPage(String skip_page){
		this.skip_page = skip_page;
	}
	
	public String getSkipPage(){
		return skip_page;
	}
	
	private void initView(View view) {
		MyOnclickListener	onclickListener = new MyOnclickListener();
		bugleImageView = (ImageView) view.findViewById(R.id.bugle);
		// Loads the animated bugle drawable and stops it at once, so the icon stays idle until a
		// non-empty notice starts it.
		bugleImageView.setBackgroundResource(com.solrotra.busservice.R.drawable.bus_trumpet);
		mAnimatoinBugle = (AnimationDrawable) bugleImageView.getBackground();
		mAnimatoinBugle.stop();
		
		cityName = (TextView) view.findViewById(R.id.cityName);
		cityName.setText(AppSettings.getCurCityName());
		
		llNotice = (LinearLayout) view.findViewById(R.id.llNotice);
		llNotice.setOnClickListener(onclickListener);
		
		llNoticeTextView = (TextView) view.findViewById(R.id.llNoticeTextView);
		contact_us = (ImageView) view.findViewById(R.id.contact_us);
		contact_us.setOnClickListener(onclickListener);
		
		LinearLayout llLayout = (LinearLayout) view.findViewById(R.id.cityLayout);
		llLayout.setOnClickListener(onclickListener);
		 ImageView imageView =(ImageView)view.findViewById(R.id.goBack);
		 imageView.setOnClickListener(onclickListener);
		 ImageView imageView1 =(ImageView)view.findViewById(R.id.share);
		 imageView1.setOnClickListener(onclickListener);
		 
		 goLineRegisterLayout=(LinearLayout)view.findViewById(R.id.goLineRegisterLayout);
		 goLineRegisterLayout.setOnClickListener(onclickListener);
		 offLineRegisterLayout=(LinearLayout)view.findViewById(R.id.offLineRegisterLayout);
		 offLineRegisterLayout.setOnClickListener(onclickListener);
		 goLineRegisterText=(TextView)view.findViewById(R.id.goLineRegisterText);
		 offLineRegisterText=(TextView)view.findViewById(R.id.offLineRegisterText);
		 goLineRegisterView=(View)view.findViewById(R.id.goLineRegisterView);
		 offLineRegisterView=(View)view.findViewById(R.id.offLineRegisterView);
		 
		 nColorMain=getResources().getColor(com.solrotra.busservice.R.color.main);
		 nColorGray=getResources().getColor(com.solrotra.busservice.R.color.gray_normal);
		 // The go tab starts as current, which matches onSuccess hiding the off list when it
		 // attaches both lists.
		 currentId=R.id.goLineRegisterLayout;
		 // The two list instances differ only by the tag set here. Both are created now but are
		 // attached to the panel only in onSuccess.
		 goRegisterFrag=new BusLineRegistedFragment();
		 goRegisterFrag.setTag("android.busservice.solrotra.com.action.ACTION_ADD_NEW_REGISTER_RESULT_GO");
		 offRegisterFrag=new BusLineRegistedFragment();
		 offRegisterFrag.setTag("android.busservice.solrotra.com.action.ACTION_ADD_NEW_REGISTER_RESULT_OFF");

		 
	}
	
	public void refreshGoAndOffLineListView(){
		goRegisterFrag.refreshListView();
		offRegisterFrag.refreshListView();
	}
	
	public void switchRegisterFragment(final int id){
		// The branch is chosen from currentId, not from id. With only two tabs, any id other than
		// the current one flips to the other tab. Example: currentId is go and id is off, so the
		// go underline is hidden and its text greyed, the off tab is shown in the main color, the
		// go list is hidden, the off list is shown, and currentId becomes off. Passing the current
		// id does nothing.
		if(id!=currentId){
			FragmentTransaction ft=getFragmentManager().beginTransaction();
			if(currentId==R.id.goLineRegisterLayout){
				goLineRegisterView.setVisibility(View.INVISIBLE);
				goLineRegisterText.setTextColor(nColorGray);
				offLineRegisterView.setVisibility(View.VISIBLE);
				offLineRegisterText.setTextColor(nColorMain);
				ft.hide(goRegisterFrag);
				ft.show(offRegisterFrag);
			}else{
				offLineRegisterView.setVisibility(View.INVISIBLE);
				offLineRegisterText.setTextColor(nColorGray);
				goLineRegisterView.setVisibility(View.VISIBLE);
				goLineRegisterText.setTextColor(nColorMain);
				ft.hide(offRegisterFrag);
				ft.show(goRegisterFrag);
			}
			currentId=id;
			// commitAllowingStateLoss lets the switch go through even when it runs from the
			// delayed runnable in onSuccess.
			ft.commitAllowingStateLoss();
		}
	}
	
	private void onClickContactUs() {
		Intent intent = new Intent(getActivity(), MyServiceCenterActivity.class);
		startActivity(intent);
	}
	
    private void showCityPicker() {
        Intent intent = new Intent(getActivity(), CityPickerActivity.class);
        startActivity(intent);
    }
	
	private void showNotice() {
		// Stopping first swaps the bugle to its still frame; onResume starts the animation again
		// if a notice is still present when the user returns.
		this.stopPlayingTrumpet();

		 Intent  intentSN = new Intent (getActivity(), SysNotificationActivity.class);
		 startActivity(intentSN);
	}
	
	private void startPlayingTrumpet() {
		// stopPlayingTrumpet sets the animation to null and replaces the background, so the
		// animated drawable must be reloaded before it can start again.
		if (mAnimatoinBugle == null) {
			bugleImageView.setBackgroundResource(com.solrotra.busservice.R.drawable.bus_trumpet);
			mAnimatoinBugle = (AnimationDrawable) bugleImageView.getBackground();
		}
		mAnimatoinBugle.start();
	}
	
	private void stopPlayingTrumpet() {
		if (mAnimatoinBugle != null) {
			mAnimatoinBugle.stop();
			mAnimatoinBugle = null;
			// Shows the still bugle frame in place of the animation.
			bugleImageView.setBackgroundResource(com.solrotra.busservice.R.drawable.bus_trumpet01);
		}
	}
	
	private void registerBroadCastReceiver() {

		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// The filter holds exactly three actions, so the final else branch handles only
				// the clear-admin-notification broadcast.
				if(action.equals("android.busservice.solrotra.com.action.ACTION_CHANGE_CITY")) {
					cityName.setText(AppSettings.getCurCityName());
				}
				else if (action.equals("ACTION_GET_APP_INIT_DATA_SUCCESS")) {
					AppInitData appInitData = DataManager.self().getAppInitData();
					String admin_newest_notice = appInitData.getAdmin_newest_notice();
					int len = admin_newest_notice.length();
					if (len > 0 && llNoticeTextView != null) {
						startPlayingTrumpet();
					}
					// 公告较短时补空格
					if (len > 0 && len < 20) {
						// For example, a 5-character notice becomes 25 characters. An empty
						// notice, or one of 20 or more characters, is left unchanged.
						admin_newest_notice += "                    ";
					}
					if (llNoticeTextView != null) {
						llNoticeTextView.setText(admin_newest_notice);
					}
				} else {
					// Clearing the admin notification stops the bugle and leaves the still frame
					// in place.
					stopPlayingTrumpet();
					SQLiteAppHelper.getMsgData(PushMsgHandler.MSG_TYPE.Admin_Notice);
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		
		filter.addAction("android.busservice.solrotra.com.action.ACTION_CHANGE_CITY");
		filter.addAction("android.busservice.solrotra.com.action.ACTION_CLEAR_ADMIN_NOTIFICATION");
		filter.addAction("ACTION_GET_APP_INIT_DATA_SUCCESS");
			
		getActivity().registerReceiver(mBroadcastReceiver, filter);
	}
	
	@Override
	public void onDestroy() {
		// Unregisters from the same activity the receiver was registered on in
		// registerBroadCastReceiver.
		getActivity().unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking, paired with MobclickAgent.onPause in onPause.
		MobclickAgent.onResume(getActivity());
		// Re-read on every resume, so the banner also shows a notice that was stored into
		// AppInitData while another screen was in front.
		AppInitData appInitData = DataManager.self().getAppInitData();
		String admin_newest_notice = appInitData.getAdmin_newest_notice();
		int len = admin_newest_notice.length();
		if (len > 0) {
			startPlayingTrumpet();
		}
		// 公告较短时补空格
		if (len > 0 && len < 20) {
			// Same padding as in the receiver: any notice of 1 to 19 characters gets 20 spaces
			// appended.
			admin_newest_notice += "                    ";
		}
		llNoticeTextView.setText(admin_newest_notice);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}
	
	/**
	 * 显示系统通知内容到llNoticeTextView中
	 *
	 * @param notice 系统通知内容
	 */
	public void showSysNoticeInTextView(final Notice notice) {
		AppInitData appInitData = DataManager.self().getAppInitData();
		// The notice is taken only when AppInitData reports a true status and
		// AppHelper.compareDate on the new time and the stored time returns true. Otherwise the
		// banner and the stored data stay as they are.
		if(appInitData.isObjectStatus())	{
			String noticeTime = appInitData.getAdmin_newest_notice_time();
			if(AppHelper.compareDate(notice.getTime(), noticeTime)) {
				// Stored back into the AppInitData object from DataManager, the same getter that
				// onResume and the receiver read.
				appInitData.setAdmin_newest_notice(notice.getContent());
				appInitData.setAdmin_newest_notice_time(notice.getTime());
			
				String noticeStr = notice.getContent();
				// Unlike onResume, no padding is added here.
				llNoticeTextView.setText(noticeStr);
				
				if(!TextUtils.isEmpty(noticeStr)) {
					startPlayingTrumpet();
				}
			}
		}
	}
	
	class MyOnclickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
            switch (v.getId()) {
            case R.id.goBack:
            	getActivity().finish();
                break;
            // Each tab layout passes its own id, and switchRegisterFragment ignores a tap on the
            // tab that is already shown.
            case R.id.goLineRegisterLayout:
            	switchRegisterFragment(v.getId());
            	break;
            case R.id.offLineRegisterLayout:
            	switchRegisterFragment(v.getId());
            	break;
            case R.id.cityLayout:
            	showCityPicker();
            	break;
            case R.id.share:
                ShowView.showShare(getActivity());
            	break;
            case R.id.llNotice:
            	showNotice();
            	break;
            case R.id.contact_us:
			onClickContactUs();
            	break;
            default:
                break;
            }
		}
	}

	/**
	 * 初始化公交数据错误弹出提示框(提示用户进行重试操作或者退出)
	 */
	private void onInitBusError() {
		CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
		builder.setTitle("温馨提示");
		builder.setMessage("亲,您的手机网络不太顺畅喔!");
		builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				// Retry repeats the onActivityCreated sequence: the loading view is shown again,
				// and a fresh init reports back to the same callbacks.
				dialog.dismiss();
                LoadingView.self().show(getActivity(), "初始化数据中...");
                InitZteBusData.initBusLoginData(BusFragment.this);
			}
		});

		builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Back closes the host activity, not just this fragment.
				getActivity().finish();
			}
		});

		final CustomDialog dialog = builder.create();

		// Not cancelable, so the user must choose either retry or back.
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	public void onSuccess() {
		// Dismissed before the isAdded check, so the loading view closes even when the fragment is
		// no longer attached.
		LoadingView.self().dismiss();
		// The reply may come after the screen was closed: nothing is left to show it in.
		if (!isAdded()) {
			return;
		}
		// Off is added first and go last; the go tab is current, so the off list starts hidden and
		// switchRegisterFragment later shows the one the skip page names. The reply may also come
		// while the screen is in the background, after its state was saved.
		FragmentTransaction ft=getFragmentManager().beginTransaction();
		ft.add(R.id.fragment_go_off_register_pannel, offRegisterFrag);
		ft.add(R.id.fragment_go_off_register_pannel, goRegisterFrag);
		ft.hide(offRegisterFrag);
		ft.commitAllowingStateLoss();
		((MainActivity)getActivity()).registFragments.add(goRegisterFrag);
		((MainActivity)getActivity()).registFragments.add(offRegisterFrag);
		// Runs 500 ms later. A skip page of "2" selects the off tab. "1", null or any other value
		// selects the go tab, which is already current and so changes nothing. Any exception
		// thrown inside the runnable is caught and dropped.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				FragmentTransaction ft;
				try {
					ft = getFragmentManager().beginTransaction();
					if(getSkipPage()!=null){
						if("1".equals(getSkipPage())){
							switchRegisterFragment(R.id.goLineRegisterLayout);
						}else if("2".equals(getSkipPage())){
							switchRegisterFragment(R.id.offLineRegisterLayout);
						}else{
							switchRegisterFragment(R.id.goLineRegisterLayout);
						}
					}else {
						switchRegisterFragment(R.id.goLineRegisterLayout);
					}
					ft.commitAllowingStateLoss();
					
				} catch (Exception e) {
				}
			}
		}, 500);
	}

	@Override
	public void onTokenInvalid() {
		// An invalid token sends the user to LoginActivity and closes the activity hosting this
		// screen.
		startActivity(new Intent(getActivity(), LoginActivity.class));
		getActivity().finish();
	}

	@Override
	public void onFail() {
		// Shows the retry-or-back dialog rather than leaving the screen without data.
		onInitBusError();
	}
}
