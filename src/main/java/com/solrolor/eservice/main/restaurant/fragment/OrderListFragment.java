/*
 * Shows orders as three swipeable OrderStatusFrag pages (all, to pay, to comment), kept in step
 * with three radio buttons. Checking a button moves the ViewPager to the matching page and
 * refreshes that page, and swiping to a page checks its button, so either control drives the
 * other. A "from" argument picks the first tab. On resume, a logged-in user gets the visible page
 * reloaded while every page is flagged to reload later. initViewPager must run before any button
 * listener fires, since the callbacks use the page fragments.
 */
package com.solrolor.eservice.main.restaurant.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.solrolor.eservice.R;
import com.solrolor.eservice.adapter.CommFragmentPagerAdapter;
import com.solrolor.eservice.base.BaseMainApp;

import java.util.ArrayList;
import java.util.List;

public class OrderListFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

    private RadioGroup mGroup;
    private RadioButton rbtnAll, rbtnToPay, rbtnToComment;
    private ViewPager viewPager;
    private View view;
    private List<Fragment> list;
    private OrderStatusFrag allFrag;
    private OrderStatusFrag toPayFrag;
    private OrderStatusFrag toCommentFrag;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Child fragments are not restored: they get their data only through their constructors.
        super.onCreate(null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.food_order_list, container, false);
        initView();
        return view;
    }

    private void initView() {
        mGroup = (RadioGroup) view.findViewById(R.id.food_group);
        rbtnAll = (RadioButton) view.findViewById(R.id.rbtnAll);
        mGroup.check(R.id.rbtnAll);
        rbtnToPay = (RadioButton) view.findViewById(R.id.rbtnToPay);
        rbtnToComment = (RadioButton) view.findViewById(R.id.rbtnToComment);

        viewPager = (ViewPager) view.findViewById(R.id.myViewPager);
        initViewPager();

        // Listeners are attached only after the pager and its pages exist, because each check
        // change calls refreshData on a page fragment.
        rbtnAll.setOnCheckedChangeListener(this);
        rbtnToPay.setOnCheckedChangeListener(this);
        rbtnToComment.setOnCheckedChangeListener(this);

        // Values with no tab of their own (undeliv, unarriv, returns) fall back to the all tab.
        // rbtnAll was already checked at setup, so setChecked(true) on it changes nothing and
        // fires no listener, leaving the pager on its default first page.
        String from = getArguments().getString("from");
        if (from != null) {
            if ("all".equals(from)) {
                rbtnAll.setChecked(true);
            } else if ("unpay".equals(from)) {
                rbtnToPay.setChecked(true);
            } else if ("undeliv".equals(from)) {
                rbtnAll.setChecked(true);
            } else if ("unarriv".equals(from)) {
                rbtnAll.setChecked(true);
            } else if ("unrated".equals(from)) {
                rbtnToComment.setChecked(true);
            } else if ("returns".equals(from)) {
                rbtnAll.setChecked(true);
            }
        } else {
            rbtnAll.setChecked(true);
        }

    }

    private void initViewPager() {
        list = new ArrayList<>();
        allFrag = new OrderStatusFrag(this, -1);
        toPayFrag = new OrderStatusFrag(this, 0);
        toCommentFrag = new OrderStatusFrag(this, 2);

        // The add order fixes the page indexes 0, 1 and 2 that onPageSelected and onCheckedChanged
        // map to the three buttons.
        list.add(allFrag);
        list.add(toPayFrag);
        list.add(toCommentFrag);
        viewPager.setAdapter(new CommFragmentPagerAdapter(getChildFragmentManager(), list));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Checking the button runs onCheckedChanged, which refreshes the page the user
                // swiped to.
                if (position == 0) {
                    rbtnAll.setChecked(true);
                } else if (position == 1) {
                    rbtnToPay.setChecked(true);
                } else if (position == 2) {
                    rbtnToComment.setChecked(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Reads which button is checked now instead of using buttonView, so the callback fired for
        // the button losing its check still resolves to the newly checked page.
        if (rbtnAll.isChecked()) {
            viewPager.setCurrentItem(0);
            allFrag.refreshData();
        } else if (rbtnToPay.isChecked()) {
            viewPager.setCurrentItem(1);
            toPayFrag.refreshData();
        } else if (rbtnToComment.isChecked()) {
            viewPager.setCurrentItem(2);
            toCommentFrag.refreshData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (BaseMainApp.getInstance().isLogin) {
            // -2 matches none of the cases in setNeedRefresh, so all three pages stay flagged, and
            // the visible one is then reloaded at once.
            setNeedRefresh(-2);
            if (rbtnAll.isChecked()) {
                allFrag.refreshData();
            } else if (rbtnToPay.isChecked()) {
                toPayFrag.refreshData();
            } else if (rbtnToComment.isChecked()) {
                toCommentFrag.refreshData();
            }
        }
    }

    // Marks every page for refresh except the one matching fromPager
    public void setNeedRefresh(int fromPager) {
        // Flags all pages first, then clears one flag: -1 clears allFrag, 0 clears toPayFrag and 1
        // clears toCommentFrag. Any other value, such as -2, leaves all three flagged.
        allFrag.setNeedRefresh(true);
        toPayFrag.setNeedRefresh(true);
        toCommentFrag.setNeedRefresh(true);

        if (fromPager == -1) {
            allFrag.setNeedRefresh(false);
        } else if (fromPager == 0) {
            toPayFrag.setNeedRefresh(false);
        } else if (fromPager == 1) {
            toCommentFrag.setNeedRefresh(false);
        }
    }
}
