/*
 * Builds the whole tutorial screen in code: a full-size ViewPager under a row of dots and two
 * buttons. A subclass supplies the pages, their count, whether scrolling wraps, and both click
 * actions. onCreateView only creates the views; onViewCreated then attaches the adapter, the
 * transformer that moves each PageFragment's views, and the listener that keeps the dots and
 * buttons in step with the selected page. Positions are taken modulo getPagesCount, so with
 * wrapping on, that count must be above zero.
 */
package com.solrotra.busservice.thirdparty.slidingtutorial;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页容器：可左右翻的页面、底部圆点指示、“跳过”按钮，最后一页显示“立即体验”按钮。
 */
public abstract class SimplePagerFragment extends Fragment {

    private ViewPager mViewPager;
    private LinearLayout mIndicator;
    private TextView mSkipButton;
    private TextView mUseButton;
    /**
     * One dot per page, in page order; updateIndicator recolours them by index.
     */
    private final List<View> mDots = new ArrayList<View>();

    protected abstract int getPagesCount();

    protected abstract PageFragment getPage(int index);

    protected abstract boolean isInfiniteScrollEnabled();

    protected abstract boolean onSkipButtonClicked(View skipButton);

    protected abstract boolean onUseButtonClicked(View useButton);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sizes below are in dp and multiplied by this; at density 3, the 24 dp indicator margin
        // becomes 72 px.
        float density = getResources().getDisplayMetrics().density;
        FrameLayout root = new FrameLayout(getActivity());
        root.setBackgroundColor(Color.WHITE);

        mViewPager = new ViewPager(getActivity());
        // A fragment-based adapter needs the pager to have an id, and this call makes one that is
        // unique at runtime.
        mViewPager.setId(View.generateViewId());
        root.addView(mViewPager, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        mIndicator = new LinearLayout(getActivity());
        mIndicator.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams indicatorLp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        indicatorLp.bottomMargin = (int) (24 * density);
        root.addView(mIndicator, indicatorLp);
        int dotSize = (int) (8 * density);
        for (int i = 0; i < getPagesCount(); i++) {
            View dot = new View(getActivity());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotSize, dotSize);
            lp.leftMargin = dotSize / 2;
            lp.rightMargin = dotSize / 2;
            mIndicator.addView(dot, lp);
            mDots.add(dot);
        }

        mSkipButton = makeButton("跳过", density);
        FrameLayout.LayoutParams skipLp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.RIGHT);
        skipLp.setMargins(0, 0, (int) (16 * density), (int) (16 * density));
        root.addView(mSkipButton, skipLp);
        mSkipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSkipButtonClicked(v);
            }
        });

        // Centred 48 dp from the bottom, above the dots at 24 dp; updateIndicator shows only one
        // of the two buttons at a time.
        mUseButton = makeButton("立即体验", density);
        FrameLayout.LayoutParams useLp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        useLp.bottomMargin = (int) (48 * density);
        root.addView(mUseButton, useLp);
        mUseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUseButtonClicked(v);
            }
        });
        return root;
    }

    /**
     * Rounded button with 8 dp padding above and below, 16 dp at the sides and a 16 dp corner
     * radius, filled with the same colour as the current-page dot.
     */
    private TextView makeButton(String text, float density) {
        TextView button = new TextView(getActivity());
        button.setText(text);
        button.setTextColor(Color.WHITE);
        int pad = (int) (8 * density);
        button.setPadding(pad * 2, pad, pad * 2, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFF1E9E6A);
        bg.setCornerRadius(pad * 2);
        button.setBackgroundDrawable(bg);
        return button;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The child fragment manager holds the pages because they are fragments nested in this
        // one; a state adapter may drop pages far from the current one and create them again
        // through getPage.
        mViewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // With three pages and wrapping on, position 7 maps to page 7 % 3 = 1.
                return getPage(position % getPagesCount());
            }

            @Override
            public int getCount() {
                // Wrapping is only a very large count, not a real loop; the pager starts at
                // position 0, so scrolling goes on only in the forward direction.
                return isInfiniteScrollEnabled() ? Integer.MAX_VALUE : getPagesCount();
            }
        });
        mViewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                Object tag = page.getTag();
                // Only views tagged by PageFragment.onCreateView are moved; any other page view is
                // left alone.
                if (tag instanceof PageFragment) {
                    ((PageFragment) tag).transformPage(page.getWidth(), position);
                }
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position % getPagesCount());
            }
        });
        // onPageSelected does not fire for the first page shown, so the starting state is set
        // here.
        updateIndicator(0);
    }

    private void updateIndicator(int page) {
        for (int i = 0; i < mDots.size(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == page ? 0xFF1E9E6A : 0xFFCCCCCC);
            mDots.get(i).setBackgroundDrawable(dot);
        }
        // On the last page the skip button gives way to the use button; with wrapping on, this
        // happens on every pass through that page.
        boolean last = page == getPagesCount() - 1;
        mUseButton.setVisibility(last ? View.VISIBLE : View.GONE);
        mSkipButton.setVisibility(last ? View.GONE : View.VISIBLE);
    }
}
