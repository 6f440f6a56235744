/*
 * Builds the placeholder view shown when a list has nothing to display, using the
 * no_data_hint_view layout with its text view set to a given hint. The constructor inflates the
 * view and inserts it into a parent at once, after which show() and gone() toggle it. The static
 * getView() makes the same view without attaching it, so the caller places it.
 */
package com.solrotra.busservice.common.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrolor.eservice.R;

public class NoDataHintViewHelper {

	private View hintView;
	
	/**
	 * Hint texts for each empty screen; they are public static but not final, so any code can
	 * replace them at runtime.
	 */
	public static String MY_MESSAGE_HINT="暂时还没有人取消线路";
	public static String MY_NOTIFICATION_HINT="你还没有发布通知";
	public static String MY_FEEDBACK_HINT="暂时没有投诉表扬相关消息";
	public static String MY_CARDPAY_RECORD_HINT="你还没有刷卡记录";
	public static String MY_APPLY_CHECKING_HINT="暂时没有审核中的线路";
	public static String MY_APPLY_CHECKED_HINT="暂时没有已审核的线路";
	public static String NOTIFICATION_HINT="暂时没有消息通知";
	public static String MY_COMMENT_HINT="你还没有发表过说说";
	public static String NO_ADMIN_PHONE_HINT="暂时没有管理员联系方式";
	
	
	/**
	 * The position is the child index passed to addView, so the hint sits at that slot among the
	 * parent's children; an index past the child count makes addView throw.
	 */
	public NoDataHintViewHelper(Context context,ViewGroup parentView,String hint_text,int position)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		hintView = inflater.inflate(R.layout.no_data_hint_view, null);
		TextView hintContent = (TextView)hintView.findViewById(R.id.textView);
		hintContent.setText(hint_text);
		parentView.addView(hintView, position);
	}
	
	public void show()
	{
		hintView.setVisibility(View.VISIBLE);
	}
	
	public void gone()
	{
		// GONE also frees the space the hint took in the parent's layout, so the content around it
		// closes up.
		hintView.setVisibility(View.GONE);
	}
	
	/**
	 * Unlike the constructor, the view is returned detached and the helper keeps no reference to
	 * it, so show() and gone() can't control it.
	 */
	public static View getView(Context context,String hint_text)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		View hintView = inflater.inflate(R.layout.no_data_hint_view, null);
		TextView hintContent = (TextView)hintView.findViewById(R.id.textView);
		hintContent.setText(hint_text);
		return hintView;
	}
}
