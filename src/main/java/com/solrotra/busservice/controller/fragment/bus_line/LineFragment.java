/*
 * Hosts three search panels (station, line and map) in one container and switches between them
 * from a tab strip. onCreateView inflates the layout, creates the three panels and attaches one
 * shared click listener. onActivityCreated adds the panels to the container, registers a
 * city-change receiver, and after 500 ms picks the starting tab from the skip-page string.
 * switchSearchPannel restyles the tabs, swaps which panel is shown and records the chosen tab in
 * nSearchPanelID. Hidden-state changes and taps on the main layout are forwarded to all three
 * panels.
 */
package com.solrotra.busservice.controller.fragment.bus_line;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.solrolor.eservice.R;
import com.solrolor.eservice.utils.ShowView;
import com.solrotra.busservice.common.AppSettings;
import com.solrotra.busservice.controller.activity.citypicker.CityPickerActivity;
import com.solrotra.busservice.controller.activity.main.MainActivity;

public class LineFragment extends Fragment {
  //fragment search
  LineSearchStationFragment mSearchAllFrag = null;
  /**
   * These panels are created in initView and stay null until onCreateView runs, yet
   * onHiddenChanged and the click handler call them directly.
   */
  LineSearchLineFragment mSearchDestFrag = null;
  LineSearchMapFragment mSearchMapFrag = null;
  private LinearLayout mainLayout;
  /**
   * Read once, when the delayed task runs. "1", "2" and "3" select the station, line and map tabs;
   * null or any other value selects the station tab.
   */
  private String skip_page;


  private TextView cityName;
  /**
   * Registered on the host activity in onActivityCreated and unregistered in onDestroy.
   */
  private BroadcastReceiver mBroadcastReceiver;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Kept in a field because switchSearchPannel looks up the tab views in it on every switch.
    mView = inflater.inflate(R.layout.bus_fragment_line, container, false);
    initView(mView);
    return mView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The map and line panels are hidden as they are added, but the station panel is added last
    // and left visible. This matches the starting value of nSearchPanelID, so the screen opens on
    // the station tab.
    FragmentTransaction transaction = getFragmentManager().beginTransaction();
    transaction.add(R.id.fragment_line_search_pannel, mSearchMapFrag);
    transaction.hide(mSearchMapFrag);
    transaction.add(R.id.fragment_line_search_pannel, mSearchDestFrag);
    transaction.hide(mSearchDestFrag);
    transaction.add(R.id.fragment_line_search_pannel, mSearchAllFrag);
    transaction.commit();
    registerBroadCastReceiver();

    (new Handler()).postDelayed(new Runnable() {
      public void run() {
        try {
          String static_page = getSkipPage();
          if (static_page != null) {
            // For example, a skip page of "3" calls switchSearchPannel with the map tab id, which
            // shows the map panel and may start the map guide.
            if ("1".equals(static_page)) {
              switchSearchPannel(R.id.searchAllLinearLayout);
            } else if ("2".equals(static_page)) {
              switchSearchPannel(R.id.searchDestLinearLayout);
            } else if ("3".equals(static_page)) {
              switchSearchPannel(R.id.searchMapLinearLayout);
            } else {
              switchSearchPannel(R.id.searchAllLinearLayout);
            }
          } else {
            switchSearchPannel(R.id.searchAllLinearLayout);
          }
        } catch (Exception e) {
        }
      }
    }, 500);
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    // Each panel is told whether the parent was hidden, because hiding this fragment does not
    // itself reach the panels' own callbacks.
    mSearchAllFrag.onLineFragmentHiddenChanged(hidden);
    mSearchDestFrag.onLineFragmentHiddenChanged(hidden);
    mSearchMapFrag.onLineFragmentHiddenChanged(hidden);
  }

  class MyOnclickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.goBack: {
          getActivity().finish();
          break;
        }
        case R.id.cityLayout: {
          showCityPicker();
          break;
        }
        case R.id.share: {
          ShowView.showShare(getActivity());
          break;
        }
        // A tap on the background sends the same signal as hiding the whole fragment, passing true
        // to every panel.
        case R.id.mainLayout: {
          mSearchAllFrag.onLineFragmentHiddenChanged(true);
          mSearchDestFrag.onLineFragmentHiddenChanged(true);
          mSearchMapFrag.onLineFragmentHiddenChanged(true);
          break;
        }
        case R.id.searchAllLinearLayout:
        case R.id.searchDestLinearLayout:
        case R.id.searchMapLinearLayout: {
          switchSearchPannel(v.getId());
          break;
        }
      }
    }
  }

  View         mView;
  /**
   * Id of the selected tab layout. Because it starts as the station tab, a first switch to that
   * tab returns without doing anything.
   */
  private int  nSearchPanelID = R.id.searchAllLinearLayout;

  /**
   * Affects the starting tab only if it is called before the delayed task in onActivityCreated
   * runs.
   */
  public void setSkipPage(String page) {
    skip_page = page;
  }

  public String getSkipPage() {
    return skip_page;
  }

  private void initView(View view) {
    mSearchAllFrag = new LineSearchStationFragment();
    mSearchDestFrag = new LineSearchLineFragment();
    mSearchMapFrag = new LineSearchMapFragment();

    MyOnclickListener onclickListener = new MyOnclickListener();
    LinearLayout llLayout = (LinearLayout) view.findViewById(R.id.searchAllLinearLayout);
    llLayout.setOnClickListener(onclickListener);
    llLayout = (LinearLayout) view.findViewById(R.id.searchDestLinearLayout);
    llLayout.setOnClickListener(onclickListener);
    llLayout = (LinearLayout) view.findViewById(R.id.searchMapLinearLayout);
    llLayout.setOnClickListener(onclickListener);
    llLayout = (LinearLayout) view.findViewById(R.id.cityLayout);
    llLayout.setOnClickListener(onclickListener);

    cityName = (TextView) view.findViewById(R.id.cityName);
    cityName.setText(AppSettings.getCurCityName());

    mainLayout = (LinearLayout) view.findViewById(R.id.mainLayout);
    mainLayout.setOnClickListener(onclickListener);

    View goBackImageView = view.findViewById(R.id.goBack);
    goBackImageView.setOnClickListener(onclickListener);

    View shareView = view.findViewById(R.id.share);
    shareView.setOnClickListener(onclickListener);
  }

  /**
   * 显示城市选择页面
   */
  private void showCityPicker() {
    Intent intent = new Intent(getActivity(), CityPickerActivity.class);
    startActivity(intent);
  }


  private void switchSearchPannel(int id) {
    // Reselecting the current tab returns early, so no transaction is committed.
    if (nSearchPanelID != id) {
      int         nColorMain = getResources().getColor(com.solrotra.busservice.R.color.main);
      int         nColorGray = getResources().getColor(com.solrotra.busservice.R.color.gray_normal2);
      TextView    tv1 = (TextView) mView.findViewById(R.id.searchAllTextView);
      TextView    tv2 = (TextView) mView.findViewById(R.id.searchDestTextView);
      ImageView   imgView = (ImageView) mView.findViewById(R.id.searchMapImageView);
      // All tabs are first reset to the unselected look, then the case below highlights the chosen
      // one. The map tab changes its image rather than a text color.
      tv1.setTextColor(nColorGray);
      tv2.setTextColor(nColorGray);
      imgView.setImageResource(com.solrotra.busservice.R.drawable.bus_map_normal);

      View v1 = mView.findViewById(R.id.searchAllDotView);
      View v2 = mView.findViewById(R.id.searchDestDotView);
      View v3 = mView.findViewById(R.id.searchMapDotView);
      v1.setVisibility(View.INVISIBLE);
      v2.setVisibility(View.INVISIBLE);
      v3.setVisibility(View.INVISIBLE);

      FragmentTransaction transaction = getFragmentManager().beginTransaction();
      switch (id) {
        case R.id.searchAllLinearLayout: {
          v1.setVisibility(View.VISIBLE);
          tv1.setTextColor(nColorMain);
          transaction.hide(mSearchDestFrag).hide(mSearchMapFrag).show(mSearchAllFrag);
          break;
        }
        case R.id.searchDestLinearLayout: {
          v2.setVisibility(View.VISIBLE);
          tv2.setTextColor(nColorMain);
          transaction.hide(mSearchMapFrag).hide(mSearchAllFrag).show(mSearchDestFrag);
          break;
        }
        case R.id.searchMapLinearLayout: {
          v3.setVisibility(View.VISIBLE);
          imgView.setImageResource(com.solrotra.busservice.R.drawable.bus_map_pressed);
          transaction.hide(mSearchDestFrag).hide(mSearchAllFrag).show(mSearchMapFrag);
          // The map guide appears only while the stored flag is 0, and the cast requires the host
          // activity to be a MainActivity.
          if (AppSettings.getShowMapIntroLocation() == 0) {
            ((MainActivity)getActivity()).showMapGuide();
          }
          break;
        }
        default:
          break;
      }
      transaction.commit();
      // Recorded after the commit so that a later call with the same id is skipped.
      nSearchPanelID = id;
    }
  }

  private void registerBroadCastReceiver() {
    mBroadcastReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        // Re-reads the stored city name each time the change-city broadcast arrives.
        cityName.setText(AppSettings.getCurCityName());
      }
    };

    IntentFilter filter = new IntentFilter();
    filter.addAction("android.busservice.solrotra.com.action.ACTION_CHANGE_CITY");
    getActivity().registerReceiver(mBroadcastReceiver, filter);
  }

  @Override
  public void onDestroy() {
    // Releases the receiver registered in onActivityCreated, using the same activity it was
    // registered on.
    getActivity().unregisterReceiver(mBroadcastReceiver);
    super.onDestroy();
  }
  
  @Override
  public void onResume() {
    super.onResume();
    // Analytics session tracking, paired with the onPause call below.
    MobclickAgent.onResume(getActivity());
  }

  @Override
  public void onPause() {
    super.onPause();
    MobclickAgent.onPause(getActivity());
  }
}
