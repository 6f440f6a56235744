/*
 * Full-screen, focusable popup that lists the routes of a map station search, taken from
 * DataManager's stored query result. The constructor inflates the content view, then loads the
 * route list before wiring views, because initView reads that list. Tapping the top area dismisses
 * the popup, and taps on rows are handled by MapResultAdapter.
 */
package com.solrotra.busservice.controller.popup.map_result;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.solrolor.eservice.R;
import com.solrotra.busservice.model.dao.DataManager;
import com.solrotra.busservice.model.server_model.station_query.QueryStationRoute;

import java.util.ArrayList;

public class MapResultPopupWindow extends PopupWindow {

    private View mMainView;
    private Activity context;
    ListView listView;
    
    boolean mIsChecked = false;
    
    ArrayList<QueryStationRoute> routeList;
    
    public MapResultPopupWindow(Activity context) {
        // The superclass call must come first and cannot use instance fields, hence the static
        // helper to inflate a view for it.
        super(getView(context), LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);
                
        this.context = context;
        
        mMainView = ((LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.bus_popup_window_map_result, null);
        
        // This second inflation replaces the view given to super, and only this one gets the
        // listeners and adapter.
        setContentView(mMainView);
        
        // Must run before initView, which builds the adapter from routeList.
        initData();
        initView();
    }
    
    private void initData() {
        routeList = DataManager.self().getQueryMapStationData();
    }
    
    private static View getView(Activity activity) {
        View view = ((LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.bus_popup_window_map_result, null);
        return view;
    }
    
    private void initView() {
        setFocusable(true);
        setAnimationStyle(android.R.style.Animation_Dialog);
        setOutsideTouchable(true);
        
        MyOnclickListener onclickListener = new MyOnclickListener();
        
        RelativeLayout rlLayout = (RelativeLayout) mMainView.findViewById(R.id.topLayout);
        rlLayout.setOnClickListener(onclickListener);
        
        // With no stored search data the list view gets no adapter and stays empty.
        if (routeList != null) {
            listView = (ListView) mMainView.findViewById(R.id.listView);
            MapResultAdapter adapter = new MapResultAdapter(context, routeList);
            listView.setAdapter(adapter);
        }
    }

    private void onClickTopLayout() {
        dismiss();
    }
    
    /**
     * Dispatches clicks by view id, and only the top area is handled.
     */
    class MyOnclickListener implements View.OnClickListener {
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.topLayout:
                onClickTopLayout();
                break;
            default:
                break;
            }
        }
    }

}
