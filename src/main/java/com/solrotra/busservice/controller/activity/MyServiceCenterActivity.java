/*
 * Builds a service-center screen that lists area contact phones and bus-stop pictures, all taken
 * from one server call. onCreate shows a loading view, and loadData then requests the admin
 * contact info. The callback hides the loader and, on success, handleData uses Gson to parse the
 * two arrays in the "D" object into mRecords and mPictures. showContactInfo fills phoneLayout with
 * a header for each area, followed by one tappable row per contact that opens a
 * ServiceCenterPopupWindow of that contact's numbers. showPictrueInfo fills picLayout with one row
 * per picture, and each row opens PreviewPhotoActivity.
 */
package com.solrotra.busservice.controller.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseActivity;
import com.solrotra.busservice.base.server_interface.IServer;
import com.solrotra.busservice.base.server_interface.InterfaceFunc;
import com.solrotra.busservice.base.ui.view.LoadingView;
import com.solrotra.busservice.common.util.LogUtil;
import com.solrotra.busservice.common.util.UIUtil;
import com.solrotra.busservice.controller.adapter.MyAdminContactInfoAdapter;
import com.solrotra.busservice.controller.popup.servicecenter.ServiceCenterPopupWindow;
import com.solrotra.busservice.model.dao.DataManager;
import com.solrotra.busservice.model.server_model.login.Login;
import com.solrotra.busservice.model.server_model.user_center.AdminContactInfo;
import com.solrotra.busservice.model.server_model.user_center.AreaPicture;
import com.solrotra.busservice.model.server_model.user_center.ContactInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyServiceCenterActivity extends BaseActivity{

    /**
     * Holds an empty list until handleData replaces it with the list Gson builds from "area_info".
     */
    private ArrayList<AdminContactInfo> mRecords = new ArrayList<AdminContactInfo>();
    /**
     * Holds an empty list until handleData replaces it with the list Gson builds from
     * "area_picture".
     */
    private ArrayList<AreaPicture> mPictures = new ArrayList<AreaPicture>();

    private ExpandableListView listView;
    private ScrollView scrollView;
    private LinearLayout phoneLayout; //电话
    private LinearLayout picLayout;

    private MyAdminContactInfoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because Android rejects window features requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bus_activity_my_service_center);
        // initView runs first so the loading view is already showing when initData starts the
        // request.
        initView();
        initData();
    }

    private void initView() {
        MyOnclickListener onclickListener = new MyOnclickListener();
        final ImageView goBack = (ImageView) findViewById(R.id.goBack);
        goBack.setOnClickListener(onclickListener);

        scrollView = (ScrollView) findViewById(R.id.scrollview);

        phoneLayout = (LinearLayout) findViewById(R.id.phoneLayout);
        picLayout = (LinearLayout) findViewById(R.id.picLayout);
        // The loader stays up until the loadData callback dismisses it, whether the request
        // succeeded or not.
        LoadingView.self().show(this, "加载中...");
    }

    private void initData() {
        loadData();
    }

    //加载数据
    private void loadData() {
        InterfaceFunc.getAdminContactInfo(new IServer.OnServerCallback() {
            @Override
            public void onReturn(IServer server, JSONObject jsRespone) {
                // On failure only a toast is shown and no rows are added, so both layouts stay
                // empty.
                if (!server.getSucc()){
                    UIUtil.showToastShort("获取数据失败");
                }else{
                    handleData(jsRespone);
                }
                // This sits outside the if/else so the loader is dismissed on both branches.
                LoadingView.self().dismiss();
            }
        });
    }

    /**
     * Expects a response shaped like {"D": {"area_info": [...], "area_picture": [...]}}.
     */
    private void handleData(JSONObject jsRespone) {
        try {
            JSONObject jsonObject = jsRespone.getJSONObject("D");
            JSONArray dataArr = jsonObject.getJSONArray("area_info");
            // Both arrays are read before any view is built, so if "area_picture" is missing, the
            // contact list is not shown either.
            JSONArray jsonPictureArray = jsonObject.getJSONArray("area_picture");

            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic element type, which erasure would
            // otherwise lose, so Gson builds AdminContactInfo objects.
            Type type = new TypeToken<ArrayList<AdminContactInfo>>() {}.getType();
            mRecords = gson.fromJson(dataArr.toString(), type);
            showContactInfo(mRecords);

            type = new TypeToken<ArrayList<AreaPicture>>() {}.getType();
            mPictures = gson.fromJson(jsonPictureArray.toString(), type);

            showPictrueInfo(mPictures);
        } catch (JSONException e) {
            // Only JSONException is caught here; any unchecked exception thrown by Gson passes on
            // to the caller.
            LogUtil.logAndReport(MyServiceCenterActivity.class.getName(), e);
        }
    }

    /**
     * Appends views to phoneLayout in response order: each area header is followed by its contact
     * rows or by a hint view.
     */
    private void showContactInfo(ArrayList<AdminContactInfo> dataList) {
        View view = null;
        TextView areaName;
        TextView name;
        View headLine;
        TextView remark;
        ArrayList<ContactInfo> phoneList;
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // When there are no areas at all, one hint view is added and the loop below adds nothing.
        if (dataList.size() == 0){
            view = inflater.inflate(R.layout.no_admin_phone_hint_view, null);
            phoneLayout.addView(view);
        }
        //加入网点电话内容
        for (AdminContactInfo adminContactInfo:dataList){
            // Inflating with a null parent means the layout_* attributes on the XML root are
            // ignored; addView then applies the parent's default layout parameters.
            view = inflater.inflate(R.layout.bus_expand_group_my_service_center, null);

            areaName = (TextView)view.findViewById(R.id.area_name);
            headLine = view.findViewById(R.id.headLine);
            remark = (TextView)view.findViewById(R.id.remark);
            remark.setText(adminContactInfo.getArea_note());
            areaName.setText(adminContactInfo.getArea_name());

            phoneLayout.addView(view);

            phoneList = adminContactInfo.getArea_admins();

            // An area with no admins still gets its header, followed by the same hint view.
            if (phoneList.size() == 0){
                view = inflater.inflate(R.layout.no_admin_phone_hint_view, null);
                phoneLayout.addView(view);
            }

            for (final ContactInfo contactInfo : phoneList){
                view = inflater.inflate(R.layout.bus_expand_child_my_service_center, null);
                // The raw phone string rides on the row's tag so the shared click handler can read
                // it back.
                view.setTag(contactInfo.getPhone_num());
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // For example, a tag of " 123,456 " is trimmed to "123,456" and then split
                        // into the list ["123", "456"].
                        String phoneStr = v.getTag().toString();
                        phoneStr = phoneStr.trim();//去掉两边空格
                        List<String> list = new ArrayList<String>();//创建对象传入从服务器获得的电话
                        // The guard matters because "".split(",") returns one empty entry; with
                        // the guard, an empty string gives the popup an empty list instead.
                        if (!phoneStr.equals("")) {
                            // Arrays.asList returns a fixed-size list, so the popup cannot add
                            // entries to it or remove them.
                            list = Arrays.asList(phoneStr.split(","));//获得逗号隔开的电话列表
                        }
                        LayoutInflater mLayoutInflater;
                        View mMenuView;
                        mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);//初始化PopupWindow布局注入器
                        mMenuView = mLayoutInflater.inflate(R.layout.bus_popup_window_service_center, null);

                        // 实例化ServiceCenterPopupWindow

                        ServiceCenterPopupWindow popupWindow = new ServiceCenterPopupWindow(MyServiceCenterActivity.this, mMenuView, list);
                        // 设置ServiceCenterPopupWindow弹出窗体的显示区域并显示窗体
                        popupWindow.showAtLocation((View) findViewById(R.id.headLayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }
                });
                name = (TextView) view.findViewById(R.id.name);
                headLine = view.findViewById(R.id.headLine);
                name.setText(contactInfo.getName());
                phoneLayout.addView(view);
            }
        }
    }

    /**
     * Adds one row per picture to picLayout, reusing the contact row layout, with the region name
     * as its label.
     */
    private void showPictrueInfo(ArrayList<AreaPicture> dataList){
        View view = null;
        TextView name;
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (AreaPicture areaPicture : dataList){
            view = inflater.inflate(R.layout.bus_expand_child_my_service_center, null);
            name = (TextView)view.findViewById(R.id.name);

            ImageView call = (ImageView)view.findViewById(R.id.call);
            // The row's call icon is replaced with a stop-location icon so the row reads as a
            // picture entry.
            call.setImageResource(R.drawable.ic_bus_stop_location);

            name.setText(areaPicture.getRegion_name());
            picLayout.addView(view);
            // The relative picture path is stored in the tag; the click handler reads it back from
            // there.
            view.setTag(areaPicture.getPic_url());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = v.getTag().toString();
                    // An empty path shows a toast instead of opening the preview.
                    if (url.equals("")){
                        UIUtil.showToastShort("抱歉，还未有班车停靠图");
                    }else{
                        Login login = DataManager.self().getLoginData();
                        // The root from the login data is joined by plain concatenation, so root
                        // "R/" and path "p.png" give "R/p.png".
                        String img_root_url = login.getImage_root_url();
                        // The two-argument show passes an empty "from", so the preview loads this
                        // image through Volley.
                        PreviewPhotoActivity.show(MyServiceCenterActivity.this, img_root_url + url);
                    }
                }
            });
        }
    }

    /**
     * Only the back button uses this listener, and it closes the activity.
     */
    class MyOnclickListener implements View.OnClickListener {

        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.goBack:
                    finish();
                    break;
            }
        }
    }
}
