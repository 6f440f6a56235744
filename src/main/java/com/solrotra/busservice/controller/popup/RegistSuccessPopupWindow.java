/*
 * Full-screen popup shown after a line registration succeeds. It has a single confirm button that
 * hands control back to the host activity through ConfirmListener. The host must implement that
 * interface.
 */
package com.solrotra.busservice.controller.popup;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.solrolor.eservice.R;

/**
 * 登记线路成功的提示
 * @ClassName: RegistSuccessPopupWindow 
 *
 */
public class RegistSuccessPopupWindow extends PopupWindow {

	private Activity context;
	private View mMainView;
	private Button confirmButton;
	
	public RegistSuccessPopupWindow(Activity context) {
		// The view passed here is replaced by the one set with setContentView just below.
		super(getView(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		mMainView = inflater.inflate(R.layout.popup_window_register_success, null);
		setContentView(mMainView);
		initView();
	}
	
	private static View getView(Activity activity) {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.popup_window_register_success, null);
		return view;
	}
	
	private void initView() {
		setFocusable(true);
		setAnimationStyle(android.R.style.Animation_Dialog);
		// Outside touches do not close this popup. Any dismissal is left to the host's confirm
		// handling.
		setOutsideTouchable(false);
		
		confirmButton = (Button)mMainView.findViewById(R.id.confirmButton);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				((ConfirmListener)context).confirm();
			}
		});
	}

	/**
	 * Must be implemented by the Activity passed to the constructor, because the click handler
	 * casts the context to this type.
	 */
	public interface ConfirmListener {
		public void confirm();
	}
}
