/*
 * Shows a meal order on two pages, its state and its detail, after fetching it by the "order_code"
 * extra. onCreate binds the header and views, then getOrder posts the query. On success, initData
 * re-serializes the reply, builds both fragments from that same text, and links the ViewPager to
 * two radio buttons, so a swipe checks a button and a checked button moves the page. On failure, a
 * long toast shows the returned text.
 */
package com.solrolor.eservice.main.restaurant;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.solrolor.eservice.R;
import com.solrolor.eservice.adapter.CommFragmentPagerAdapter;
import com.solrolor.eservice.base.BaseFragmentActivity;
import com.solrolor.eservice.common.AppSettingsFm;
import com.solrolor.eservice.main.restaurant.engine.BaseAsnycResponse;
import com.solrolor.eservice.main.restaurant.engine.RequestParamUtils;
import com.solrolor.eservice.main.restaurant.fragment.MealOrderDetailFragment;
import com.solrolor.eservice.main.restaurant.fragment.MealOrderStateFragment;
import com.solrolor.eservice.utils.ConnectUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderMealDetailActivity extends BaseFragmentActivity implements CompoundButton.OnCheckedChangeListener{

    private RadioButton rbtnAll,rbtnToPay,rbtnToComment;
    private ViewPager viewPager;
    private MealOrderStateFragment allFrag;
    private MealOrderDetailFragment detailFrag;
    private View view;
    private List<Fragment> list;
    private String orderMap;
    private String order_code = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Fragments are not restored: they get their data only through their constructors.
    	super.onCreate(null);
    	setContentView(R.layout.meal_order_state);
    	initHeadView();
    	initView();
    	// Runs after initView because it reads order_code and its callback writes into the bound
    	// views.
    	getOrder();
    }
    
    private void initHeadView() {
        ImageView ivBack = (ImageView) this.findViewById(R.id.title_left_back);
        TextView tvTitle = (TextView) this.findViewById(R.id.title_content_text);
        ivBack.setVisibility(View.VISIBLE);
        tvTitle.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OrderMealDetailActivity.this.finish();
			}
		});
        tvTitle.setText(R.string.group_meal_order_detal);
        
    }
    
    private void initView(){
    	order_code = getIntent().getStringExtra("order_code");
    	rbtnAll = (RadioButton) findViewById(R.id.rbtnAll);
    	rbtnToPay = (RadioButton) findViewById(R.id.rbtnToPay);
    	viewPager = (ViewPager) findViewById(R.id.myViewPager);
    }
    
    /**
     * Both fragments receive the reply text through orderMap; if it does not parse as JSON,
     * orderMap keeps its earlier value, and the pages are still built.
     */
    private void initData(String map){
    	try {
			JSONObject jsonObject = new JSONObject(map);
			orderMap = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		initViewPager();
		// Listeners are attached before setChecked, so checking rbtnAll reaches onCheckedChanged
		// and moves the pager to page 0.
		rbtnAll.setOnCheckedChangeListener(OrderMealDetailActivity.this);
		rbtnToPay.setOnCheckedChangeListener(OrderMealDetailActivity.this);
		rbtnAll.setChecked(true);
    }
    
    private void initViewPager(){			
    	list = new ArrayList<Fragment>();
    	allFrag = new MealOrderStateFragment(orderMap);//订单状态
    	detailFrag = new MealOrderDetailFragment(orderMap);//订单详情
    	list.add(allFrag);
    	list.add(detailFrag);
    	viewPager.setAdapter(new CommFragmentPagerAdapter(getSupportFragmentManager(), list));
    	viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Positions follow the order the fragments were added to list: 0 is the state
				// page, 1 the detail page.
				if(position == 0){
					rbtnAll.setChecked(true);
				}else if(position == 1){
					rbtnToPay.setChecked(true);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
    	
    }
	
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
     	// Reads the buttons instead of buttonView, so rbtnAll wins whenever it is checked,
     	// whichever button fired the event.
     	if(rbtnAll.isChecked()){
    		viewPager.setCurrentItem(0);
    	}else if (rbtnToPay.isChecked()) {
    		viewPager.setCurrentItem(1);
		}
    }

    /**
     * 获取订单详情
     */
    private void getOrder(){
    	// The body is built from the member id and order_code; both outcomes arrive through the
    	// overridden onSuccess and onFailure below.
    	ConnectUtil.postRequest(this,
    			"orderPlus/1234/queryUserCateringOrder",
    			RequestParamUtils.getOrderDetail(AppSettingsFm.getMId(), order_code),
    			new BaseAsnycResponse(this,"加载中", 0) {
    				@Override
    				public void onSuccess(String content) {
    					initData(content);
    				}
    				@Override
    				public void onFailure(String content) {
    				  Toast.makeText(OrderMealDetailActivity.this, content, Toast.LENGTH_LONG).show();
    				}
    			});
    }
}
