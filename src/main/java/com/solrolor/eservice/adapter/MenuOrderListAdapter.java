/*
 * Shows a menu list where some positions are category headers and the rest are dish rows. Headers
 * are the positions in mListSectionPos and take their text from classify; dish rows read image,
 * name, mallPrice and itemCount from list at the same position, so list needs one entry per row,
 * headers included. The plus and minus buttons edit the row's count text, write the new count into
 * the row's map and hand that map to the fragment's addDishMenu.
 */
package com.solrolor.eservice.adapter;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseApplication;
import com.solrolor.eservice.common.ComParamsSet;
import com.solrolor.eservice.main.frag.OrderDetailMenuFrag;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 菜单主题类型的列表适配器
 * 
 */
public class MenuOrderListAdapter extends BaseAdapter {
	// 用来保存已显示的分组标题位置
	private ArrayList<Integer> titleList = new ArrayList<Integer>();
	private OrderDetailMenuFrag activity;
	private List<String> classify;
	private ArrayList<Integer> mListSectionPos;
	/**
	 * Threshold for decrements: a count below it drops straight to 0.
	 */
	private int tables;
	private List<Map<String, Object>> list;
	//店铺排序
	private List<String>classifyNumber;

	private Context context;
	private LayoutInflater inflater;

	public MenuOrderListAdapter(OrderDetailMenuFrag activity, List<String> classify,
			ArrayList<Integer> mListSectionPos, List<Map<String, Object>> list,int tables,List<String>classifyNumber,Context ct) {
		this.activity = activity;
		this.classify = classify;
		this.mListSectionPos = mListSectionPos;
		this.tables = tables;
		this.list = list;
		this.classifyNumber = classifyNumber;
		this.context = ct;
		inflater = LayoutInflater.from(ct);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (mListSectionPos.contains(position)) {
			// Rows are inflated fresh on every call and convertView is never reused, so a dish
			// row's count text is restored from its stored itemCount whenever it is redrawn.
			convertView = inflater.inflate(R.layout.item_text_list, parent,
					false);
			// 显示分组头部分类
			TextView tvTitle = (TextView) convertView
					.findViewById(R.id.item_text_content);
			// The title index is the header's rank among section positions: with mListSectionPos
			// [0, 4], position 4 shows classify.get(1).
			tvTitle.setText(classify.get(mListSectionPos.indexOf(Integer
					.valueOf(position))));
			tvTitle.setGravity(Gravity.LEFT);
			tvTitle.setTextColor(activity.getResources().getColor(R.color.theme_color));
			tvTitle.setTextSize(12);
			// titleList gains each header position once, however often the header is redrawn.
			if (!titleList.contains(position))
				titleList.add(position);
		}else{
			final Map<String, Object> map = list.get(position);
			 Log.i("DISHLIST", ""+position+map.toString());
		 
			convertView = inflater.inflate(R.layout.item_dining_order_menu_list, parent,
					false);
			ImageView ivIco = (ImageView) convertView.findViewById(R.id.item_dining_order_ico);
			TextView tvName = (TextView) convertView.findViewById(R.id.item_dining_order_name);
			TextView tvPrice = (TextView) convertView.findViewById(R.id.item_dining_order_price);

			ComParamsSet.setSelectRoomOrderMenuIcoSize(context,ivIco);
			String uri = String.valueOf(map.get("image"));
			BaseApplication.imageLoader.displayImage(uri,ivIco,BaseApplication.options);
			tvName.setText(String.valueOf(map.get("name")));
			tvPrice.setText("￥"+map.get("mallPrice"));
			
			
			
			//减法
			final ImageView tvMinus = (ImageView) convertView.findViewById(R.id.item_dining_order_minus);
			//加法
			final ImageView tvAdd = (ImageView) convertView.findViewById(R.id.item_dining_order_add);
			//数量
			final TextView tvNumber = (TextView) convertView.findViewById(R.id.item_dining_order_number);
			// Without an itemCount the count keeps the layout's own text, which the buttons then
			// read.
			if (map.get("itemCount") != null)
				tvNumber.setText(String.valueOf(map.get("itemCount")));

			tvMinus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
							String number = tvNumber.getText().toString().trim();
							int num = 0;
							
							// Empty count text makes minus a no-op: neither the map nor the
							// fragment is touched.
							if (!number.equals("")) {
								// Non-numeric text leaves the label unchanged but still stores 0
								// in itemCount.
								if(!number.matches("[0-9]+")){
									 
								}else{
									num = Integer.parseInt(number);
									// With tables 3, a count of 2 becomes 0 while a count of 3
									// becomes 2.
									if (num < tables) {
										tvNumber.setText("0");
										num =0;
									} else {
										tvNumber.setText("" + (num - 1));
										num--;
									}
								}
								// The map is the same object held in list, so addDishMenu and this
								// adapter share one count.
								map.put("itemCount", num);
								activity.addDishMenu(map);
							 
							} 
				}
			});
			
			tvAdd.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

						String number = tvNumber.getText().toString().trim();
						int num = 0;
						// Plus treats empty text as 0 and shows 1; non-numeric text stores 0
						// without changing the label.
						if (!number.equals("")) {
							if(!number.matches("[0-9]+")){
								 
							}else{
								num = Integer.parseInt(number);
								tvNumber.setText("" + (num + 1));
								num++;
							}
							 
						} else {
							tvNumber.setText("1");
							num =1;
						}
						map.put("itemCount", num);
						activity.addDishMenu(map);
				 
					
				}
			});
		
		}
		return convertView;

	}

}
