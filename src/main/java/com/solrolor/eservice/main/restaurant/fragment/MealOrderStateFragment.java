/*
 * Shows the status history of one order. The constructor keeps the order JSON, and onCreateView
 * inflates the layout and runs initView to parse it into detailMap. It then calls getOrderState,
 * which posts mid and orderCode. On success it reads result.list.data into stateList and builds
 * the adapter, so the list stays empty until the response arrives.
 */
package com.solrolor.eservice.main.restaurant.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrolor.eservice.R;
import com.solrolor.eservice.main.restaurant.adapter.BaseAbsListAdapter;
import com.solrolor.eservice.main.restaurant.common.DateUtils;
import com.solrolor.eservice.main.restaurant.common.ListUtils;
import com.solrolor.eservice.main.restaurant.common.ObjectUtils;
import com.solrolor.eservice.main.restaurant.engine.BaseAsnycResponse;
import com.solrolor.eservice.main.restaurant.engine.RequestParamUtils;
import com.solrolor.eservice.utils.BasicTool;
import com.solrolor.eservice.utils.ConnectUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MealOrderStateFragment extends Fragment{
	
	private View view;
//	私有变量
	private List<String> list1 = new ArrayList<>();
	/**
	 * Assigned only in the success callback, and the adapter is created there too.
	 */
	private List<Map<String, Object>> stateList;
	private ListView lv;
	private BaseAbsListAdapter adapter;
	private String data;
	private Map<String, Object> detailMap;

	public MealOrderStateFragment( String data){
		this.data=data;
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.layout_meal_order_state,container, false);
		initView();
		// Must follow initView because the request parameters come from detailMap.
		getOrderState();
		return view;
	}
	
	private void getOrderState(){
		
		Map<String, String> map = RequestParamUtils.queryOrderState(detailMap.get("mid")+"",
				detailMap.get("orderCode")+"");
		
		ConnectUtil.postRequest(getActivity(), "catering/1234/catering/queryOrderStatus", map,
				new BaseAsnycResponse(getActivity(), "正在加载", 0) {

					@Override
					public void onSuccess(String result)
					{
						try {
								// Expected shape is {"list":{"data":[...]}}; a missing key raises
								// JSONException, which is only printed and leaves stateList and
								// the list unset.
								JSONObject list = new JSONObject(result);
								JSONObject data = list.getJSONObject("list");
								JSONArray ja = data.getJSONArray("data");
								stateList = BasicTool.jsonArrToList(ja+"");
								System.out.println(stateList.size());
								setAdapter();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				
					@Override					
					public void onFailure(String message)
					{
						System.out.println(message);
						Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
					}
				});
	}
	
	private void initView(){
		lv = (ListView) view.findViewById(R.id.orderStateLv);
	

		try {
			JSONObject jo;
				// Parsed and serialized again for BasicTool.jsonToMap; on failure detailMap is not
				// assigned.
				jo = new JSONObject(data);
				detailMap = BasicTool.jsonToMap(jo.toString());

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	private void setAdapter(){
		adapter = new BaseAbsListAdapter(getActivity(), stateList) {
			
			@Override
			public View inflate(int position, View convertView, ViewGroup parent)
			{
				View text = View.inflate(getActivity(), R.layout.text, null);
				ImageView stateImage = (ImageView) text.findViewById(R.id.stateImage);
				TextView textView1 = (TextView) text.findViewById(R.id.orderState);
				// Each row shows the status name, and createTime is a serialized object whose
				// "time" field is parsed as a long and formatted.
				textView1.setText(ObjectUtils.nullStrToEmpty(stateList.get(position).get("orderStatusName"))); 
				String str = ObjectUtils.nullStrToEmpty(stateList.get(position).get("createTime"));
				JSONObject data;
				try {
					data = new JSONObject(str);
					String  time	= data.getString("time");
					TextView textView2 = (TextView) text.findViewById(R.id.textView1);
					textView2.setText(DateUtils.setTimeDateClock(Long.valueOf(time)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Row 0 keeps the layout's default icon, middle rows get ss, and the last row gets
				// kk when there is more than one. For example, with 3 rows the icons are default,
				// ss, kk; with 1 row only the default shows.
				if(position!=0)	stateImage.setImageResource(R.drawable.ss);
				if(position==(stateList.size()-1)&&stateList.size()>1)	stateImage.setImageResource(R.drawable.kk);
				return text;
			}
		};
		lv.setAdapter(adapter);
		// Called after the adapter is set so it works on the loaded rows.
		ListUtils.setListViewHeightBasedOnChildren(lv);
	}
}
