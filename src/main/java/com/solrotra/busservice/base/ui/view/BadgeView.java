/*
 * Shows a red badge over another view. The constructor styles this TextView as a hidden, rounded
 * red label; when given a target, it puts a FrameLayout in the target's place in its parent, with
 * the target filling the frame and the badge on top. show() sets the badge's FrameLayout gravity
 * from badgePosition and then makes it visible. The text is set through the TextView's own
 * setText.
 */
package com.solrotra.busservice.base.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 贴在目标视图上的红色数字角标。构造时把目标视图包进一个 FrameLayout，角标盖在目标之上。
 */
public class BadgeView extends TextView {

    /**
     * Values for setBadgePosition; applyLayoutParams maps each one to a FrameLayout gravity.
     */
    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;

    private View target;
    private int badgePosition = POSITION_TOP_RIGHT;

    public BadgeView(Context context, View target) {
        super(context);
        this.target = target;

        setTypeface(Typeface.DEFAULT_BOLD);
        setTextColor(Color.WHITE);
        // Worked value: 5 dip at density 1.5 gives (int)(7.5 + 0.5) = 8 px on the left and right,
        // with no vertical padding.
        int padH = dipToPixels(5);
        setPadding(padH, 0, padH, 0);
        setGravity(Gravity.CENTER);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dipToPixels(8));
        bg.setColor(Color.RED);
        setBackgroundDrawable(bg);
        // Starts GONE, so nothing shows until show() is called.
        setVisibility(View.GONE);

        // With a null target no container is created and the badge stays detached until the caller
        // adds it somewhere.
        if (target != null) {
            applyTo(target);
        }
    }

    private void applyTo(View target) {
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        ViewParent parent = target.getParent();
        FrameLayout container = new FrameLayout(getContext());
        // The index and layout params are read before the target is removed, so the container
        // takes the target's exact slot and sizing in the parent. If the target has no ViewGroup
        // parent but is itself a ViewGroup, the badge is added into it instead; if neither holds,
        // the badge is never attached.
        if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            int index = group.indexOfChild(target);
            group.removeView(target);
            group.addView(container, index, lp);
            container.addView(target, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // Added after the target so it draws on top, with default FrameLayout params that
            // applyLayoutParams later changes.
            container.addView(this);
        } else if (target instanceof ViewGroup) {
            ((ViewGroup) target).addView(this);
        }
    }

    /**
     * Stored only; it takes effect at the next show().
     */
    public void setBadgePosition(int layoutPosition) {
        this.badgePosition = layoutPosition;
    }

    public int getBadgePosition() {
        return badgePosition;
    }

    public View getTarget() {
        return target;
    }

    public void show() {
        applyLayoutParams();
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    private void applyLayoutParams() {
        ViewGroup.LayoutParams old = getLayoutParams();
        // Positioning only works when the badge sits in a FrameLayout; otherwise show() just makes
        // it visible.
        if (!(old instanceof FrameLayout.LayoutParams)) {
            return;
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) old;
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        switch (badgePosition) {
            case POSITION_TOP_LEFT:
                lp.gravity = Gravity.LEFT | Gravity.TOP;
                break;
            case POSITION_TOP_RIGHT:
                lp.gravity = Gravity.RIGHT | Gravity.TOP;
                break;
            case POSITION_BOTTOM_LEFT:
                lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
                break;
            case POSITION_BOTTOM_RIGHT:
                lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                break;
            // Any unknown value falls through to centered.
            case POSITION_CENTER:
            default:
                lp.gravity = Gravity.CENTER;
                break;
        }
        setLayoutParams(lp);
    }

    private int dipToPixels(int dip) {
        // Rounds to the nearest pixel: 8 dip at density 1.5 gives (int)(12 + 0.5) = 12.
        return (int) (dip * getResources().getDisplayMetrics().density + 0.5f);
    }
}
