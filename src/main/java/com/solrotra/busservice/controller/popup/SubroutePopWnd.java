/*
 * Shows a full-screen popup listing the other subroutes of a line. The caller supplies the routes
 * through setSublines, can register a click listener, and then calls showAtBottom, which sizes the
 * list and binds a new adapter each time. Picking a row closes the popup and passes that row's
 * Route to the listener. Tapping the root view outside the list also closes it.
 */
package com.solrotra.busservice.controller.popup;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solrolor.eservice.R;
import com.solrotra.busservice.controller.adapter.SubrouteAdapter;
import com.solrotra.busservice.model.server_model.login.Route;

import java.util.ArrayList;

public class SubroutePopWnd extends PopupWindow {

    private View mMainView;
    private Activity mActivity;
    /**
     * Accumulates across setSublines calls, and is read each time showAtBottom runs.
     */
    private ArrayList<Route> mSublines=new ArrayList<>();
    private ListView listView;
    OnSubrouteClickListener mOnSubrouteClickListener;
    /**
     * Passed to SubrouteAdapter together with the list.
     */
    private String mCurSid;

    public SubroutePopWnd(Activity activity) {
        mActivity=activity;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        mMainView = inflater.inflate(R.layout.bus_popup_window_subroute, null);
        setContentView(mMainView);
        initViews(mMainView);
        setAnimationStyle(com.solrotra.busservice.R.style.PopupFadeInAndOut);
        //如果外界的布局改变大小，设置成这样，防止PopWindow被弹出的键盘挡住。
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // update() applies the size, focus and input-mode settings made above.
        update();
    }

    /**
     * Returns this so it can be chained with the constructor.
     */
    public SubroutePopWnd setOnSubrouteClickListener(OnSubrouteClickListener listener) {
        this.mOnSubrouteClickListener=listener;
        return this;
    }
    public void showAtBottom(View parent) {
        showAsDropDown(parent, 0, 0);
        // More than six rows caps the list at 600 pixels so it scrolls; six or fewer wrap their
        // content. For example, 7 subroutes give a 600-pixel list.
        if(mSublines.size()>6){
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 600);
            listView.setLayoutParams(params);
        }else{
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            listView.setLayoutParams(params);
        }

        SubrouteAdapter adapter= new SubrouteAdapter(mActivity,mSublines,mCurSid);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public void hide() {
        dismiss();
    }


    /**
     * The popup is closed before the listener runs. The listener gets the Route stored as the tag
     * of the row's sname view, so the adapter must set that tag.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            dismiss();
            if(null!=mOnSubrouteClickListener){
                TextView tv_sname= (TextView) view.findViewById(R.id.sname);
                Route route = (Route) tv_sname.getTag();
                mOnSubrouteClickListener.onClick(route);
            }
        }
    };

    View.OnClickListener mOnClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                default:
                    break;
            }
        }
    };

    private void initViews(View view) {
        listView= (ListView) view.findViewById(R.id.listView);
        listView.setOnItemClickListener(mOnItemClickListener);
        // The root fills the screen, so a tap that misses the list closes the popup.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isShowing()){
                    dismiss();
                }
            }
        });
    }

    /**
     * Adds every subroute whose sid differs from curSid to the entries already held, so the
     * current line is left out. For example, sids A, B, C with curSid B add A and C. A null list
     * adds nothing.
     */
    public void setSublines(ArrayList<Route> subrouteList,String curSid) {
        if(null!=subrouteList){
            for (Route subroute : subrouteList) {
                if(!curSid.equals(subroute.getSid())){
                    mSublines.add(subroute);
                }
            }
        }
    }
    public  interface OnSubrouteClickListener{
        public void onClick(Route route);
    }
}
