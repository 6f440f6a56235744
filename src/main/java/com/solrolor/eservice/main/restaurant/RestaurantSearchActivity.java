/*
 * Searches restaurants by name and lists the results; tapping a row opens that shop's page.
 * Pressing search on the keyboard calls httpPost, which sends the typed name and the app's stored
 * location to the server. The response's "data.data" array is read twice, once into shopList as
 * Shop objects and once into list as maps. initListView binds list to the ListView, and the click
 * listener takes the Shop at the same index from shopList. Both come from the same array, so rows
 * and shops match by position.
 */
package com.solrolor.eservice.main.restaurant;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.solrolor.eservice.R;
import com.solrolor.eservice.adapter.CommAdapter;
import com.solrolor.eservice.adapter.holder.CommViewHolder;
import com.solrolor.eservice.base.BaseActivity;
import com.solrolor.eservice.base.BaseApplication;
import com.solrolor.eservice.base.BaseMainApp;
import com.solrolor.eservice.common.ComParamsSet;
import com.solrolor.eservice.core.AsyncCallBack;
import com.solrolor.eservice.inteface.LoctaionInteface;
import com.solrolor.eservice.main.restaurant.bean.Shop;
import com.solrolor.eservice.main.restaurant.common.ObjectUtils;
import com.solrolor.eservice.main.restaurant.common.StringUtils;
import com.solrolor.eservice.main.restaurant.engine.GsonParser;
import com.solrolor.eservice.utils.Arith;
import com.solrolor.eservice.utils.BasicTool;
import com.solrolor.eservice.utils.ConnectUtil;
import com.solrolor.eservice.utils.GetLocation;
import com.solrolor.eservice.utils.T;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestaurantSearchActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Filled once the adapter is first created; later searches reuse it and only refresh its data.
     */
    private ListView listView; //搜索结果列表
    private CommAdapter<String> adapter;
    /**
     * Row data for the adapter, one map per shop. The same list object is kept across searches, so
     * the adapter's reference stays valid.
     */
    private List<Map<String, Object>> list;
    private GetLocation getLocation;
    /**
     * latitude and longtude are written only by the location callback in getLongitudeAndLatitude.
     */
    private double latitude;
    private double longtude;
    /**
     * Replaced on each response, in the same order as list, so a row position also indexes the
     * matching Shop.
     */
    private List<Shop> shopList = new ArrayList<>();
    private EditText edtSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_restaurant_search);
        initHeadView();
        initView();
        setItemClickListener();
    }
    /**
     * Opens ShopMainActivity with the tapped row's Shop passed as a Serializable "shop" extra.
     */
    private void setItemClickListener(){
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, Object> map = list.get(position);
                Intent intent = new Intent(RestaurantSearchActivity.this,ShopMainActivity.class);
                intent.putExtra("shop",(Serializable)shopList.get(position));
                startActivity(intent);
            }
        });

    }

    /**
     * The cancel text and the back view both send clicks to onClick, which finishes the activity
     * only for goBack.
     */
    private void initHeadView() {
        edtSearch = (EditText) findViewById(R.id.edt_restaurant_search);
        TextView tvCancel = (TextView) findViewById(R.id.tv_restaurant_search_cancel);
        tvCancel.setOnClickListener(this);
        // 返回上个页面
        View goBack = findViewById(R.id.goBack);
        goBack.setOnClickListener(this);
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.lv_restaurant_search_list);

        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Runs for the keyboard's search action or for an Enter key event from a hardware
                // key.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH)|| (event != null 
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // The search runs on the keyboard action with no key event, or on a key event
                    // with ACTION_DOWN. This keeps the matching ACTION_UP from sending a second
                    // request for the same Enter press.
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                        // httpPost reads edtSearch's text while it builds the request, so it must
                        // run before the field is cleared below.
                        httpPost(getString(R.string.chaxun_tip));
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context
                                .INPUT_METHOD_SERVICE);
                        // Hides the soft keyboard so the result list can be seen.
                        imm.hideSoftInputFromWindow(v.getWindowToken(),0);
                        edtSearch.setText("");
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Builds the search request and posts it; msg is the text shown while the request loads.
     */
    protected void httpPost(String msg) {
        String relativeUrl = "catering/1234/catering/queryStoreList";
        final String localUrl = "catering/1234/catering/queryCateringShops";
        RequestParams params = new RequestParams();
        JSONObject param = new JSONObject();
        try {
            // Starts a location lookup whose result goes into the latitude and longtude fields.
            // The request below uses the coordinates stored on BaseMainApp instead.
            getLongitudeAndLatitude();
            // Asks for one page of up to 10000 shops, so every match comes back in a single
            // response.
            param.put("pageSize", 10000);
            param.put("pageIndex", 0);
            param.put("lat",BaseMainApp.getInstance().locationLatitude+"");
            param.put("lon",BaseMainApp.getInstance().locationLontitude+"");
            param.put("optionType",6);
            param.put("nearDistanceId", 0);
            param.put("cateClassId", 0);
            param.put("cateClassId", 0);
            param.put("sortId", 0);
            param.put("otherId", 0);
            // Appending "" turns the Editable into its String contents.
            param.put("name",edtSearch.getText()+"");
            params.put("param",param);
            // The request goes to queryCateringShops once every parameter has been set.
            relativeUrl = localUrl;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ConnectUtil.postRequest(this,relativeUrl,params,new AsyncCallBack(this){

            @Override
            protected void resultCallBack(JSONObject result) {
                super.resultCallBack(result);
                try {
                    // Shop objects come from "data.data" as a JSON string. The same array is read
                    // again below as a JSONArray for the rows. If either key is missing, the
                    // JSONException is logged and the list stays as it was.
                    shopList = GsonParser.parseList(result.getJSONObject("data").getString("data"),
                            new TypeToken<List<Shop>>(){});
                    initListView(result.getJSONObject("data").getJSONArray("data"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public String getLoadingMsg() {
                return msg;
            }
        });
    }

    /**
     * Each call creates a new GetLocation. On success it stores the coordinates; on failure it
     * shows a short toast.
     */
    private void getLongitudeAndLatitude(){
        getLocation = new GetLocation(this, new LoctaionInteface() {
            @Override
            public void onSucceed(BDLocation loctaion) {
                longtude = loctaion.getLongitude();
                latitude = loctaion.getLatitude();
            }
            @Override
            public void onLose(String reason) {
                T.showShort(RestaurantSearchActivity.this, "定位失败");
            }
        });
    }

    /**
     * Fills list from the array and binds it to the ListView. A null array leaves the screen
     * unchanged.
     */
    private void initListView(JSONArray array){
        if (array != null) {
            // Clearing and refilling the existing list keeps the object the adapter holds, so
            // notifyDataSetChanged below shows the new rows.
            if (list != null) {
                list.clear();
                list.addAll(BasicTool.jsonArrToList(array.toString()));
            } else {
                list = BasicTool.jsonArrToList(array.toString());
            }
            if (adapter == null) {
                adapter = new CommAdapter<String>(this, list, 
                        R.layout.item_restaurant_square) {
                    @Override
                    public void convert(CommViewHolder holder, Map<String, Object> item) {
                        ImageView ivIco = holder.getView(R.id.item_res_square_ico);
                        ImageView waimaiImage = holder.getView(R.id.waimaiImage);
                        TextView tvName = holder.getView(R.id.item_res_square_name);
                        RatingBar rbStar = holder.getView(R.id.item_res_square_evaluate);
                        TextView tvType = holder.getView(R.id.item_res_square_type);
                        TextView tvDistance = holder.getView(R.id.item_res_square_distance);
                        // String.valueOf turns a missing key into the text "null", so the image
                        // loader gets that string as the URL.
                        String url = String.valueOf(item.get("logoPath"));
                        ComParamsSet.setFoodPlazaIcoHeight(RestaurantSearchActivity.this, ivIco);
                        tvType.setText(ObjectUtils.nullStrToEmpty(item.get("cateClassNames")));
                        BaseApplication.imageLoader.displayImage(url, ivIco, BaseApplication.options);
                        tvName.setText(String.valueOf(item.get("name")));
                        // The "star" value is parsed as a float. Any other value shows no stars.
                        try {
                            rbStar.setRating(Float.parseFloat(String.valueOf(item.get("star"))));
                        } catch (NumberFormatException e) {
                            rbStar.setRating(0);
                        }
                        // The takeout icon shows only when "HAS_TAKEOUT" is the text "1". A
                        // missing key becomes "null" and hides it.
                        if(String.valueOf(item.get("HAS_TAKEOUT")).equals("1")){
                            waimaiImage.setVisibility(View.VISIBLE);
                        }else{
                            waimaiImage.setVisibility(View.GONE);
                        }
                        try {
                            double distance = Double.parseDouble
                                    (String.valueOf(item.get("distance")));
                            // Distances under 1000 are shown in metres. From 1000 up they are
                            // divided by 1000 and shown in km, so 2500 is passed to Arith.div as
                            // "2500.0" and "1000", followed by "km".
                            if (distance < 1000) {
                                tvDistance.setText(StringUtils.cutoutInt(distance) + "m");
                            } else {
                                tvDistance.setText(Arith.div(distance + "", "1000") + "km");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Only the back view finishes the activity. Other clicks are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goBack:
                this.finish();
                break;
        }
    }
}
