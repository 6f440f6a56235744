/*
 * Builds the adapter for recommendation rows: each row sizes its image container, loads imgUrl,
 * shows name, and on tap routes by the row's skipUrl. Pipe routes open a screen chosen by their
 * first two parts, http and https values without a pipe open WebActivity, and anything else shows
 * a toast. The bus static page route first requires login, then access to "2" without a freeze,
 * and any pipe value that no specific route claims falls through to a launch by class name.
 */
package com.solrolor.eservice.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solrolor.eservice.R;
import com.solrolor.eservice.adapter.holder.CommViewHolder;
import com.solrolor.eservice.base.BaseApplication;
import com.solrolor.eservice.common.AppSettingsFm;
import com.solrolor.eservice.common.ComParamsSet;
import com.solrolor.eservice.main.login.LoginActivity;
import com.solrolor.eservice.main.restaurant.ShopMainActivity;
import com.solrolor.eservice.main.webmall.WebActivity;
import com.solrolor.eservice.utils.BasicTool;
import com.solrolor.eservice.utils.T;
import com.solrotra.busservice.controller.activity.main.MainActivity;

import java.util.List;
import java.util.Map;

public class AdapterParse {
	//定义总布局参数
		private static ViewGroup.LayoutParams para = null;
		//定义总布局加载者
		private static LayoutInflater inflater = null;
	public static CommAdapter<String> getRecommendAdapter(final Activity activity,List<Map<String, Object>> data){
		return new CommAdapter<String>(activity,data,R.layout.item_home_zone_2) {
			@Override
			public void convert(CommViewHolder holder, final Map<String, Object> item) {
				RelativeLayout flLayout = holder.getView(R.id.iv_rel);
				//设置推荐图片高度
				ComParamsSet.setRecommendHeight(activity, flLayout);
				
				//推荐图片加载
				String imageUrl = String.valueOf(item.get("imgUrl"));
				holder.setImageByUrl(R.id.item_image, imageUrl, BaseApplication.advOptions);
				
				String name = String.valueOf(item.get("name"));
				holder.setText(R.id.zone_spec_tv,name);
				
				final RelativeLayout go_lay = holder.getView(R.id.go_lay);
				// Taps on the image area are forwarded to go_lay, so both areas run the same
				// routing.
				flLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						go_lay.performClick();
					}
				});
				go_lay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// skipUrl is cleaned before routing: spaces removed, full-width commas
						// turned into ASCII commas, and, except for web addresses, only the text
						// before the first "-" kept.
						// For example, "bus|static_page|a - x" becomes "bus|static_page|a". A null
						// skipUrl throws here, outside the try.
						String skipUrl= ((String)item.get("skipUrl" ) ).replaceAll(" ", "").replaceAll("，", ",");
						if (!skipUrl.startsWith("http://") && !skipUrl.startsWith("https://"))
							skipUrl = skipUrl.split("-")[0];
						try {
							if (skipUrl.contains("|")) {											
								Intent intent=new Intent();
								//分为三级跳转
								String[] attr = skipUrl.split("\\|");
								// With fewer than three parts no specific route is tried;
								// "bus|static_page", for example, goes straight to the class-name
								// launch below.
								if (attr.length >= 3) {
									if ("bus".equals(attr[0])) {
					    				
										if ("static_page".equals(attr[1])) {
											// Logged-out users are sent to LoginActivity and the
											// access check is never reached.
											if(!AppSettingsFm.getLoginStatus()){
												activity.startActivity(new Intent(activity, LoginActivity.class));
												return;
											}
											// Both BasicTool checks take the same code; an
											// inaccessible or frozen entry gets a toast and no
											// navigation.
											if(BasicTool.isAccess("2") && !BasicTool.isFroze("2")){
												Intent intent1 = new Intent(activity, MainActivity.class);
												intent1.putExtra("static_page", attr[2]);
												activity.startActivity(intent1);
												return;
											}else{
												Toast.makeText(activity, activity.getString(R.string.sys_cannot_access), Toast.LENGTH_SHORT).show();
												return;
											}
											
										}
										
					    			}else if ("catering".equals(attr[0])) {
					    				
					    				// For "catering|shop_detail|12" this opens
					    				// ShopMainActivity with extra sid set to "12".
					    				if ("shop_detail".equals(attr[1])) {
					    					Intent intent1;
					    						intent1 = new Intent(activity, ShopMainActivity.class);
											String shopId = String.valueOf(attr[2]);
											intent1.putExtra( "sid", shopId);
											activity.startActivity(intent1);
											return;
					    				} 
					    				
									}else if ("ehome".equals(attr[0])) {
					    				
										
					    			}
								}
								
								// Pipe values that no specific route handles, including every
								// ehome value, end here: the target is loaded by name, and if the
								// class cannot be found the exception is caught below and nothing
								// opens.
								String cName ="com.solrolor.eservice.main.social.PapaActivity";
				    			PackageManager pm = activity.getPackageManager();
				    			Class<?> cls = Class.forName(cName);
				    			intent.setClass(activity, cls);
								
				    			// Starting only when the intent resolves avoids an
				    			// ActivityNotFoundException.
				    			if(intent.resolveActivity(pm) != null){
				    				activity.startActivity(intent);
				    			}
				    			
							}else if(skipUrl.startsWith("http://")  || skipUrl.startsWith("https://") ){
						    	Intent intent = new Intent(activity,WebActivity.class);
						    	intent.putExtra("title", "e家商城");
						    	intent.putExtra("from", "h5");
						    	intent.putExtra("url", skipUrl);
						    	activity.startActivity(intent);
						    	// Called right after startActivity so the slide pair applies to
						    	// this transition.
						    	activity.overridePendingTransition(R.anim.bus_slide_in_right, R.anim.bus_slide_out_left);
						    }else{
						    	T.showLong(activity,"哎呀！这个看不了啊！");
						    }
							
						} catch (Exception e) {
							// Any failure in routing, such as a missing class, is printed and the
							// tap does nothing further.
							e.printStackTrace();
						}
						
					}
				});
			}
		};
		
	}
}
