/*
 * Hosts the dining-orders screen: three radio buttons above a ViewPager of three
 * OrderStatusDinningFrag pages, built with status codes -1, 0 and 2. The buttons and the pager
 * stay in step both ways. Whenever a button becomes checked, the matching page moves into view and
 * reloads through refreshData. On resume, when logged in, every page is marked for refresh and the
 * visible one reloads; setNeedRefresh lets a caller exempt one page from that marking.
 */
package com.solrolor.eservice.main.frag;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.solrolor.eservice.R;
import com.solrolor.eservice.adapter.CommFragmentPagerAdapter;
import com.solrolor.eservice.common.AppSettingsFm;

import java.util.ArrayList;
import java.util.List;

/**
 * 餐饮订单
 */
public class OrderDinningFrag extends Fragment implements CompoundButton.OnCheckedChangeListener {
    private View view;
    private RadioButton rbtnAll;
    private RadioButton rbtnToPay;
    private RadioButton rbtnToComment;

    private OrderStatusDinningFrag allFrag;
    private OrderStatusDinningFrag toPayFrag;
    private OrderStatusDinningFrag toCommentFrag;

    private ViewPager viewPager;
    private List<Fragment> list;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Child fragments are not restored: they get their data only through their constructors.
        super.onCreate(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_dinning_order, container, false);
        initView();
        return view;
    }

    private void initView() {
        rbtnAll = (RadioButton) view.findViewById(R.id.rbtnAll);
        rbtnToPay = (RadioButton) view.findViewById(R.id.rbtnToPay);
        rbtnToComment = (RadioButton) view.findViewById(R.id.rbtnToComment);

        viewPager = (ViewPager) view.findViewById(R.id.myViewPager);

        // The pages must exist before the listeners run, since onCheckedChanged calls refreshData
        // on them.
        initViewPager();

        rbtnAll.setOnCheckedChangeListener(this);
        rbtnToPay.setOnCheckedChangeListener(this);
        rbtnToComment.setOnCheckedChangeListener(this);

        // Set after the listeners are attached, so the resulting change selects page 0 and loads
        // it.
        rbtnAll.setChecked(true);
    }

    /**
     * 初始化视图页
     */
    private void initViewPager() {
        list = new ArrayList<>();
        // Each page receives this fragment, through which it can call setNeedRefresh, and its
        // status code.
        allFrag = new OrderStatusDinningFrag(this, -1);
        toPayFrag = new OrderStatusDinningFrag(this, 0);
        toCommentFrag = new OrderStatusDinningFrag(this, 2);
        list.add(allFrag);
        list.add(toPayFrag);
        list.add(toCommentFrag);
        viewPager.setAdapter(new CommFragmentPagerAdapter(getChildFragmentManager(), list));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // Swiping checks the matching button, which runs onCheckedChanged and so refreshes
                // the newly shown page.
                if (arg0 == 0) {
                    rbtnAll.setChecked(true);
                } else if (arg0 == 1) {
                    rbtnToPay.setChecked(true);
                } else if (arg0 == 2) {
                    rbtnToComment.setChecked(true);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Reads which button is checked now instead of using buttonView, so the event from the
        // button being unchecked leads to the same page.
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
        if (AppSettingsFm.getLoginStatus()) {
            // -2 matches no exemption, so all three pages are flagged before the current one
            // reloads.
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

    /**
     * 设置需要刷新
     *
     * @param type 不需刷新的页(-1 全部/0 待支付/1 待评论, 其他值全部刷新)
     */
    public void setNeedRefresh(int type) {
        // Every page is flagged first, then at most one is cleared.
        allFrag.setNeedRefresh(true);
        toPayFrag.setNeedRefresh(true);
        toCommentFrag.setNeedRefresh(true);
        if (type == -1) {
            allFrag.setNeedRefresh(false);
        } else if (type == 0) {
            toPayFrag.setNeedRefresh(false);
        } else if (type == 1) {
            toCommentFrag.setNeedRefresh(false);
        }
    }
}
