/*
 * Shows a room booking's details in three tabs: menu, comments and details. initView reads the
 * shop and room ids from the Intent and requests the room details. The response sets star and
 * roomOrderDetail, then checks the menu tab. Checking a tab calls initFragmentTab, and
 * setFragmentShow creates each tab's fragment the first time it is shown, passing in that stored
 * data. After that it only hides and shows the fragments.
 */
package com.solrolor.eservice.main.restaurant;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseFragmentActivity;
import com.solrolor.eservice.core.AsyncCallBack;
import com.solrolor.eservice.main.frag.OrderDetailMenuFrag;
import com.solrolor.eservice.main.frag.RestaurantCommentFrag;
import com.solrolor.eservice.main.frag.RoomOrderDetailFrag;
import com.solrolor.eservice.utils.ConnectUtil;
import com.solrolor.eservice.utils.ShowView;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomOrderActivity extends BaseFragmentActivity implements View.OnClickListener{
    private RadioGroup radioGroup;
    /**
     * The fragment now visible, which setFragmentShow hides before showing another.
     */
    private Fragment currentFragment;
    private FragmentManager manager;
    private OrderDetailMenuFrag menu;
    private RestaurantCommentFrag comment;
    private RoomOrderDetailFrag detail;
    private ImageView ivMore;
    /**
     * Rating from the response, 0 when "star" is absent. It is passed to the comment and detail
     * fragments when they are created.
     */
    private float star;
    private String mid,boxId;
    private String dateTime;
    private String time;
    /**
     * First entry of the response's "data.data" array, passed to the menu and detail fragments.
     */
    private JSONObject roomOrderDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fragments are not restored: they get their data only through their constructors.
        super.onCreate(null);
        setContentView(R.layout.layout_room_order);
        initHeadView();
        initView();
    }

    private void initHeadView() {

        ImageView ivBack = (ImageView) findViewById(R.id.title_left_back);
        // 标题文字显示
        TextView tvTitle = (TextView) findViewById(R.id.title_content_text);
        ivMore = (ImageView) findViewById(R.id.title_right_home);

        ivBack.setVisibility(View.VISIBLE);
        tvTitle.setVisibility(View.VISIBLE);
        ivMore.setVisibility(View.VISIBLE);
        findViewById(R.id.title_right_home_word).setVisibility(View.VISIBLE);
        ivMore.setImageResource(R.drawable.ico_title_more);

        // 返回上个页面
        ivBack.setOnClickListener(this);
        // ShowView.seCommontPopwindow is given the "more" icon in the title bar.
        ShowView.seCommontPopwindow(this, ivMore);
        tvTitle.setText(getIntent().getStringExtra("shopName"));
    }

    private void initView(){
        mid = getIntent().getStringExtra("mid");
        boxId = getIntent().getStringExtra("boxId");
        dateTime = getIntent().getStringExtra("dateTime");
        time = getIntent().getStringExtra("time");
        radioGroup = (RadioGroup) findViewById(R.id.rg_room_order);
        // The radio group's checked state is not saved and restored with its parent, so no tab is
        // selected until the response arrives.
        radioGroup.setSaveFromParentEnabled(false);
        httpPost();
        manager = getSupportFragmentManager();
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                initFragmentTab(checkedId);
            }
        });
    }

    private void httpPost(){
        String relativeUrl = "catering/1234/catering/queryBoxDetails";
        RequestParams params = new RequestParams();
        JSONObject param = new JSONObject();
        try {
            param.put("mid", mid);
            param.put("boxId",boxId);
            params.put("param",param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ConnectUtil.postRequest(this,relativeUrl,params,new AsyncCallBack(this){
            @Override
            protected void resultCallBack(JSONObject result) {
                super.resultCallBack(result);
                try {
                    // The first tab is checked only here, after star and roomOrderDetail are set.
                    // If a key is missing, the exception is logged and no fragment is ever shown.
                    star = (float) result.getJSONObject("data").optDouble("star", 0);
                    roomOrderDetail = result.getJSONObject("data").getJSONArray("data").getJSONObject(0);
                    radioGroup.check(R.id.rb_room_order_menu);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 设置当前被选中fragment
     *
     * @param checkedId 当前被选中按钮id
     */
    protected void initFragmentTab(int checkedId) {
        // Maps each radio button to its cached fragment and a tag. The tag tells setFragmentShow
        // which fragment type to build when the cache is still null.
        switch (checkedId) {
            case R.id.rb_room_order_menu:
                setFragmentShow(menu,1);
                break;
            case R.id.rb_room_order_comment:
                setFragmentShow(comment, 2);
                break;
            case R.id.rb_room_order_detail:
                setFragmentShow(detail, 3);
                break;
        }
    }

    /**
     * A fragment that already exists is shown again. A null one is built from the current fields,
     * stored in its field and added to fl_room_order, so each tab keeps the data it got when first
     * created.
     */
    private void setFragmentShow(Fragment fragment,int tag){
        FragmentTransaction transaction = manager.beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        if (fragment == null) {
            if(tag==1){
                fragment = new OrderDetailMenuFrag(mid, this, roomOrderDetail, boxId, dateTime,time);
                menu = (OrderDetailMenuFrag)fragment;
            }else if(tag == 2){
                fragment = new RestaurantCommentFrag("room",boxId,star);
                comment =(RestaurantCommentFrag)fragment;
            }else if(tag == 3){
                fragment = new RoomOrderDetailFrag(mid,boxId,roomOrderDetail,star);
                detail = (RoomOrderDetailFrag)fragment;
            }
            transaction.add(R.id.fl_room_order, fragment);
        } else {
            transaction.show(fragment);
        }
        currentFragment = fragment;
        // Commits even if the activity's state has been saved, since fragment state is not
        // restored in onCreate anyway.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_back:
                finish();
                break;
        }
    }
}
