/*
 * A ScrollView that, whenever a touch event reaches its intercept check, asks every ancestor not
 * to intercept, so the rest of the gesture goes to this view and its scrolling instead of to an
 * enclosing scrolling container.
 */
package com.solrotra.busservice.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 协议弹窗里的 ScrollView：滑动时不让外层拦截触摸事件，保证协议文字能滚动
 */
public class MyScrollView extends ScrollView {

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onInterceptTouchEvent(ev);
    }
}
