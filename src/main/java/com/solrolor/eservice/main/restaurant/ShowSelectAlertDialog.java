/*
 * Shows the dishes chosen so far in a read-only dialog: each row gives icon, name, price and count
 * with the plus and minus controls hidden, and the footer shows the total passed in. The
 * constructor builds the dialog view once. show() toggles the dialog, then sizes it to full screen
 * width and half screen height, anchored bottom-left and lifted by tvCheck's height.
 */
package com.solrolor.eservice.main.restaurant;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrolor.eservice.R;
import com.solrolor.eservice.adapter.CommAdapter;
import com.solrolor.eservice.adapter.holder.CommViewHolder;
import com.solrolor.eservice.base.BaseApplication;
import com.solrolor.eservice.common.ComParamsSet;
import com.solrolor.eservice.utils.Arith;
import com.solrolor.eservice.utils.DetectTool;

import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class ShowSelectAlertDialog {

	private Context context;

	private AlertDialog dialog;

	private View inflate;

	/**
	 * Its height lifts the dialog off the bottom of the screen in show().
	 */
	private View tvCheck;

	private LayoutInflater inflater;

	private List<Map<String, Object>> list;

	private String totalPrice;

	private int tables;

	public ShowSelectAlertDialog(Context context, View tvCheck,
			List<Map<String, Object>> selectMenu, String totalPrice, int tables) {
		this.context = context;
		this.tvCheck = tvCheck;
		// Uses the ReserveDetailTheme style; the content view is attached later in initDialog.
		dialog = new AlertDialog.Builder(context, R.style.ReserveDetailTheme)
				.create();
		this.list = selectMenu;
		this.totalPrice = totalPrice;
		this.tables = tables;
		inflater = LayoutInflater.from(context);
		initDialog();
	}

	private void initDialog() {
		inflate = inflater.inflate(R.layout.popwindow_order_menu, null);
		ListView listView = (ListView) inflate
				.findViewById(R.id.pop_order_menu_listview);
		// With no selected items the list gets no adapter, but the total is still shown.
		if (list != null && list.size() != 0) {
			listView.setAdapter(new CommAdapter<String>(context, list,
					R.layout.item_dining_order_menu_list) {
				@Override
				public void convert(CommViewHolder holder,
						Map<String, Object> item) {
					ImageView tvMinus = (ImageView) holder
							.getView(R.id.item_dining_order_minus);
					ImageView tvAdd = (ImageView) holder
							.getView(R.id.item_dining_order_add);
					ImageView ivIco = (ImageView) holder
							.getView(R.id.item_dining_order_ico);
					TextView tvName = (TextView) holder
							.getView(R.id.item_dining_order_name);
					TextView tvPrice = (TextView) holder
							.getView(R.id.item_dining_order_price);
					TextView tvNumber = (TextView) holder
							.getView(R.id.item_dining_order_number);

					String uri = String.valueOf(item.get("itemImage"));
					ComParamsSet.setSelectMenuIcoSize(ShowSelectAlertDialog.this.context, ivIco);
					BaseApplication.imageLoader.displayImage(uri, ivIco,
							BaseApplication.options);
					tvName.setText(String.valueOf(item.get("itemName")));
					tvPrice.setText("￥"
							+ Arith.get2Decimal(String.valueOf(item
									.get("itemPrice"))));
					tvNumber.setText(String.valueOf(item.get("itemCount")));
					
					// The add and minus icons and their labels are hidden so counts cannot be
					// changed from this dialog.
					tvMinus.setVisibility(View.GONE);
					tvAdd.setVisibility(View.GONE);
					holder.getView(R.id.item_dining_order_minus_word).setVisibility(View.GONE);
					holder.getView(R.id.item_dining_order_add_word).setVisibility(View.GONE);
				}
			});
		}
		TextView tvTotalPrice = (TextView) inflate
				.findViewById(R.id.pop_order_menu_total_price);
		tvTotalPrice.setText("￥" + totalPrice);

		dialog.setView(inflate);
	}

	public void show() {
		dialog.setCanceledOnTouchOutside(true);
		// Calling show() while the dialog is visible dismisses it, so the same call both opens and
		// closes it; the window attributes below are set either way.
		if (dialog.isShowing()) {
			dialog.dismiss();
		} else {
			dialog.show();
		}
		Window window = dialog.getWindow();
		// Attributes are applied after show() so they act on the created window; with bottom
		// gravity, y is the offset from the bottom edge, lifting the dialog by tvCheck's height.
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = DetectTool.getResolutionX(context);
		params.height = DetectTool.getResolutionY(context) / 2;
		params.gravity = Gravity.LEFT | Gravity.BOTTOM;
		ViewGroup.LayoutParams layoutParams = inflate.getLayoutParams();
		// The content view is also set to half screen height so the list fills the window.
		layoutParams.height = DetectTool.getResolutionY(context) / 2;
		inflate.setLayoutParams(layoutParams);
		params.y = tvCheck.getHeight();
		// An alpha of 0.8 makes the whole window partly transparent.
		params.alpha = 0.8f;
		window.setAttributes(params);
	}
}
