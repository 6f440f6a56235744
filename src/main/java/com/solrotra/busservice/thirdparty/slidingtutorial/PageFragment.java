/*
 * Inflates a subclass's layout and, while the pager scrolls, shifts the views named in its
 * TransformItem list sideways in proportion to the page offset.
 */
package com.solrotra.busservice.thirdparty.slidingtutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 引导页的一页：子类给出布局和随翻页平移的视图
 */
public abstract class PageFragment extends Fragment {

    private TransformItem[] mTransformItems;

    protected abstract int getLayoutResId();

    protected abstract TransformItem[] provideTransformItems();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);
        // The tag lets SimplePagerFragment's page transformer find this fragment from the page
        // view.
        view.setTag(this);
        mTransformItems = provideTransformItems();
        return view;
    }

    /**
     * @param pageWidth 页宽
     * @param position  页相对当前位置（-1 左侧一页，0 当前，1 右侧一页）
     */
    void transformPage(int pageWidth, float position) {
        View root = getView();
        if (root == null || mTransformItems == null) {
            return;
        }
        for (TransformItem item : mTransformItems) {
            View view = root.findViewById(item.getViewResId());
            if (view != null) {
                // Example: page width 1080, position 0.5, coefficient 0.3 and RIGHT_TO_LEFT give
                // 0.5 × 1080 × 0.3 × -1 = -162 px; at position 0 every view is back at 0.
                view.setTranslationX(position * pageWidth * item.getShiftCoefficient() * item.getDirection().sign);
            }
        }
    }
}
