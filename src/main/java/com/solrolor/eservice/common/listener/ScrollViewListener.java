/*
 * Callback that an ObservableScrollView notifies with its new x, y and its old x, y scroll
 * offsets.
 */
package com.solrolor.eservice.common.listener;

import com.solrolor.eservice.common.cusview.ObservableScrollView;

/**
 * @描述：监听ScrollView的滑动状态
 */
public interface ScrollViewListener {
    void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY);
}
