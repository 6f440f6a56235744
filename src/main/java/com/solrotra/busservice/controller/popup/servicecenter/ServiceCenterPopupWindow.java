/*
 * Shows a full-width popup listing phone numbers and dials whichever number the user taps. The
 * constructor does all the setup: it fills the list or shows an empty-state message, enables focus
 * and outside-touch dismissal, and closes the popup when a tap ends above the text view. On every
 * dismissal, onDismiss sets the host activity window's alpha back to 1.
 */
package com.solrotra.busservice.controller.popup.servicecenter;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solrolor.eservice.R;
import com.solrotra.busservice.common.helper.AppHelper;

import java.util.List;

public class ServiceCenterPopupWindow extends PopupWindow implements PopupWindow.OnDismissListener {

	private Activity context;
	private List<String> data;
	private View mView;

	public ServiceCenterPopupWindow(final Activity context, View eventView, List<String> data) {
		super(eventView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		this.context = context;
		this.data = data;
		this.mView = eventView; 
		setOnDismissListener(this);
		
		ListView listView = (ListView) eventView.findViewById(R.id.listView);
		// With no numbers the list is made INVISIBLE, so it keeps its space, and the text view
		// shows a message; no click listener is attached in that case.
		if(data.size() == 0) {
			listView.setVisibility(View.INVISIBLE);
			((TextView)eventView.findViewById(R.id.textView)).setText("暂无联系电话号码");
		} else {
			ServiceCenterPopupWindowAdapter adapter = new ServiceCenterPopupWindowAdapter(context, data);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// The clicked position indexes data directly, so the adapter's rows must
					// follow the list's order.
					AppHelper.callPhone(ServiceCenterPopupWindow.this.data.get(position));
					dismiss();
				}
			});
		}
		setFocusable(true);
		setAnimationStyle(com.solrotra.busservice.R.style.PopupAnimation);
		setOutsideTouchable(true);
		
		// A tap released above the content area closes the popup
		eventView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// getTop is measured from the text view's parent, while y is measured from
				// eventView, so the two only line up when the text view sits directly inside
				// eventView.
				int height = ServiceCenterPopupWindow.this.mView.findViewById(R.id.textView).getTop();
				int y = (int)event.getY();
				if(event.getAction() == MotionEvent.ACTION_UP){
					if(y < height){  
						dismiss();  
					}
				}
				// Returning true consumes every touch on eventView, including touches that don't
				// dismiss.
				return true; 
			}
		});
	}
	
	@Override
	public void onDismiss() {
		// Undoes any dimming applied to the activity window while the popup was open.
		WindowManager.LayoutParams lp=context.getWindow().getAttributes();
		lp.alpha=1f;
		context.getWindow().setAttributes(lp);
    }
}
