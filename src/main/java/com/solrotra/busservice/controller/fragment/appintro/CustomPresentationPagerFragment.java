/*
 * Supplies the three intro pages to the sliding-tutorial pager, with infinite scrolling turned
 * off. The skip button and the use button both end the intro by calling doLogin on the host
 * activity, so the host must be an AppIntroActivity for the cast to succeed.
 */
package com.solrotra.busservice.controller.fragment.appintro;

import android.view.View;

import com.solrotra.busservice.controller.activity.AppIntroActivity;
import com.solrotra.busservice.thirdparty.slidingtutorial.PageFragment;
import com.solrotra.busservice.thirdparty.slidingtutorial.SimplePagerFragment;

/**
 * 自定义的PagerFragment<br/>
 * 用于提供data并根据点击事件进行页面跳转<br/>
 */
public class CustomPresentationPagerFragment extends SimplePagerFragment {
    @Override
    protected int getPagesCount() {
        return 3;
    }

    @Override
    protected PageFragment getPage(int index) {
        // Index 0, 1 and 2 map to the first, second and third page. Any other index, for example
        // 3, throws, so this switch must stay in step with the count of 3 returned by
        // getPagesCount.
        switch(index) {
            case 0:
                return new FirstFragment();
            case 1:
                return new SecondFragment();
            case 2:
                return new ThirdFragment();
            default:
                throw new IllegalArgumentException("Unknown position: " + index);
        }
    }

    @Override
    protected boolean isInfiniteScrollEnabled() {
        return false;
    }

    @Override
    protected boolean onSkipButtonClicked(View skipButton) {
        ((AppIntroActivity)getActivity()).doLogin();
        return true;
    }

    @Override
    protected boolean onUseButtonClicked(View useButton) {
        ((AppIntroActivity)getActivity()).doLogin();
        return true;
    }
}
