/*
 * Draws a four-tab bottom bar and tracks which tab is selected. init builds each tab through
 * createIndicator as an icon with a small tip badge above a label, tags the tab with its index and
 * routes its clicks to onClick. onClick ignores a press on the tab that is already selected.
 * Otherwise setIndicator turns the old tab's icon and label colour back to normal and highlights
 * the new tab, and only then is the OnIndicateListener told. The tab views and the selected index
 * are static, so setIndicator works without an instance and always acts on the bar constructed
 * last.
 */
package com.solrotra.busservice.controller.fragment;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrotra.busservice.R;
import com.solrotra.busservice.common.util.UIUtil;

public class FragmentIndicator extends LinearLayout implements
        View.OnClickListener {
    /**
     * These tags let setIndicator find a tab's icon and label with findViewWithTag, so no separate
     * references to those views are kept.
     */
    private static final String TAG_ICON_0 = "icon_tag_0";
    private static final String TAG_ICON_1 = "icon_tag_1";
    private static final String TAG_ICON_2 = "icon_tag_2";
    private static final String TAG_ICON_3 = "icon_tag_3";

    private static final String TAG_TEXT_0 = "text_tag_0";
    private static final String TAG_TEXT_1 = "text_tag_1";
    private static final String TAG_TEXT_2 = "text_tag_2";
    private static final String TAG_TEXT_3 = "text_tag_3";

    private static final int COLOR_UNSELECT = Color.BLACK;
    /**
     * Colour for the selected tab's label; the label of every unselected tab is black.
     */
    private static int COLOR_SELECT = Color.argb(0xff, 0xe8, 0x92, 0x14);

    public interface OnIndicateListener {

        void onIndicate(View v, int which);
    }

    private View mLineTextView;
    private View mCommentTextView;
    private View mBusTextView;

    private TextView mMineTextView;

    /**
     * This field is shared by all instances, and each new bar overwrites it with its own tabs in
     * init.
     */
    private static View[] mIndicators;

    private OnIndicateListener mOnIndicateListener;

    private static int mCurIndicator;
    private int mDefaultIndicator = 0;

    /**
     * This constructor skips init, so only the (Context, AttributeSet) constructor below actually
     * builds the tabs.
     */
    private FragmentIndicator(Context context) {
        super(context);
    }

    public FragmentIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts at 0 to match init, which creates tab 0 with its focused icon and selected colour
        // and creates the other tabs in their normal state.
        mCurIndicator = mDefaultIndicator;
        this.setOrientation(HORIZONTAL);
        init();
    }

    /**
     * Each tab gets weight 1 in the horizontal bar, so the four tabs share the width equally. The
     * margins set through setMargins are in pixels.
     */
    private View createIndicator(int resId, int textId, int color,
                                 String tagImage, String tagText, View tipTextView) {
        LinearLayout topView = new LinearLayout(getContext());
        LinearLayout.LayoutParams topViewLp = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
        topViewLp.setMargins(0, 8, 0, 18);
        topView.setOrientation(VERTICAL);
        topView.setLayoutParams(topViewLp);
        topView.setGravity(Gravity.CENTER_HORIZONTAL);

        RelativeLayout rlayout = new RelativeLayout(getContext());
        rlayout.setLayoutParams(new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        ImageView imageView = new ImageView(rlayout.getContext());
        imageView.setTag(tagImage);
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(lp1);
        lp1.setMargins(4, 15, 0, 0);
        lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        imageView.setImageResource(resId);
        // The icon's id is set to its drawable id so that the tip view can be placed RIGHT_OF it
        // inside the same RelativeLayout.
        imageView.setId(resId);
        rlayout.addView(imageView);

        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The value -1 is RelativeLayout.TRUE and pins the tip to the top edge beside the icon.
        // The tip starts invisible until a count above zero is set.
        lp3.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        lp3.addRule(RelativeLayout.RIGHT_OF, resId);
        tipTextView.setLayoutParams(lp3);
        tipTextView.setVisibility(View.INVISIBLE);
        rlayout.addView(tipTextView);

        TextView textView = new TextView(getContext());
        textView.setTag(tagText);
        textView.setLayoutParams(new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textView.setTextColor(color);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setText(textId);

        topView.addView(rlayout);
        topView.addView(textView);

        return topView;
    }

    /**
     * Tabs 0 to 2 use a plain tip view that is only shown or hidden, so the count itself is never
     * displayed on them.
     */
    public void setBusTipCount(int count) {
        setTipShow(mBusTextView, count);
    }

    public void setLineTipCount(int count) {
        setTipShow(mLineTextView, count);
    }

    public void setCommentTipCount(int count) {
        setTipShow(mCommentTextView, count);
    }

    /**
     * Only the mine tab's tip is a TextView, so it is the only tab that shows the number.
     */
    public void setMineTipCount(int count) {
        setTipCount(mMineTextView, count);
    }

    private void setTipShow(View tipView, int count){
        // A count of zero or less hides the tip. INVISIBLE, unlike GONE, keeps the tip's layout
        // space.
        if (count <= 0){
            tipView.setVisibility(View.INVISIBLE);
        }
        else{
            tipView.setVisibility(View.VISIBLE);
        }
    }

    private void setTipCount(TextView tipTextView, int count) {
        if (count <= 0) {
            tipTextView.setText("");
            tipTextView.setVisibility(View.INVISIBLE);
        } else {
            String strCount = "" + count;
            // Counts above 99 are capped at the text 99: a count of 150 shows 99, while a count of
            // 7 shows 7.
            if (count > 99) {
                strCount = "99";
            }
            tipTextView.setText(strCount);
            tipTextView.setVisibility(View.VISIBLE);
        }
    }

    private void init() {
        // The order of the tabs fixes the index used everywhere else: 0 for bus, 1 for line, 2 for
        // comment and 3 for mine.
        mIndicators = new View[4];

        mBusTextView = UIUtil.createTipView(getContext());
        mIndicators[0] = createIndicator(R.drawable.bus_ic_bus_focused,
                R.string.tab_bus, COLOR_SELECT, TAG_ICON_0, TAG_TEXT_0,
                mBusTextView);
        // onClick reads this Integer tag back to learn which tab was pressed.
        mIndicators[0].setTag(0);
        mIndicators[0].setOnClickListener(this);

        addView(mIndicators[0]);

        mLineTextView = UIUtil.createTipView(getContext());
        mIndicators[1] = createIndicator(R.drawable.bus_ic_line_normal,
                R.string.tab_line, COLOR_UNSELECT, TAG_ICON_1, TAG_TEXT_1,
                mLineTextView);
        mIndicators[1].setTag(1);
        mIndicators[1].setOnClickListener(this);
        addView(mIndicators[1]);

        mCommentTextView = UIUtil.createTipView(getContext());
        mIndicators[2] = createIndicator(R.drawable.bus_ic_comment_normal,
                R.string.tab_comment, COLOR_UNSELECT, TAG_ICON_2, TAG_TEXT_2,
                mCommentTextView);
        mIndicators[2].setTag(2);
        mIndicators[2].setOnClickListener(this);
        addView(mIndicators[2]);

        // Unlike the other tabs, this tip comes from createTipTextView, so setTipCount can write
        // text into it.
        mMineTextView = UIUtil.createTipTextView(getContext());
        mIndicators[3] =  createIndicator(R.drawable.bus_ic_mine_normal,
                R.string.tab_mine, COLOR_UNSELECT, TAG_ICON_3, TAG_TEXT_3,
                mMineTextView);
        mIndicators[3].setTag(3);
        mIndicators[3].setOnClickListener(this);
        addView(mIndicators[3]);
    }

    /**
     * Resets the currently selected tab to its normal icon and black label, then gives the tab at
     * which its focused icon and selected colour. It requires init to have run. A which outside 0
     * to 3 only unselects the old tab but is still stored, and on the next call the reset step
     * then matches no case.
     */
    public static void setIndicator(int which) {
        switch (mCurIndicator) {
            case 0:
                ((ImageView) mIndicators[mCurIndicator].findViewWithTag(TAG_ICON_0))
                        .setImageResource(R.drawable.bus_ic_bus_normal);
                TextView prevText0 = ((TextView) mIndicators[mCurIndicator]
                        .findViewWithTag(TAG_TEXT_0));
                prevText0.setTextColor(COLOR_UNSELECT);
                break;
            case 1:
                ((ImageView) mIndicators[mCurIndicator].findViewWithTag(TAG_ICON_1)).setImageResource(R.drawable.bus_ic_line_normal);
                TextView prevText1 = ((TextView) mIndicators[mCurIndicator].findViewWithTag(TAG_TEXT_1));
                prevText1.setTextColor(COLOR_UNSELECT);
                break;
            case 2:
                ((ImageView) mIndicators[mCurIndicator]
                        .findViewWithTag(TAG_ICON_2))
                        .setImageResource(R.drawable.bus_ic_comment_normal);
                TextView prevText2 = ((TextView) mIndicators[mCurIndicator]
                        .findViewWithTag(TAG_TEXT_2));
                prevText2.setTextColor(COLOR_UNSELECT);
                break;
            case 3:
                ((ImageView) mIndicators[mCurIndicator]
                        .findViewWithTag(TAG_ICON_3))
                        .setImageResource(R.drawable.bus_ic_mine_normal);
                TextView prevText3 = ((TextView) mIndicators[mCurIndicator]
                        .findViewWithTag(TAG_TEXT_3));
                prevText3.setTextColor(COLOR_UNSELECT);
                break;
        }

        switch (which) {
            case 0:
                ((ImageView) mIndicators[which].findViewWithTag(TAG_ICON_0))
                        .setImageResource(R.drawable.bus_ic_bus_focused);
                TextView currText0 = ((TextView) mIndicators[which]
                        .findViewWithTag(TAG_TEXT_0));
                currText0.setTextColor(COLOR_SELECT);
                break;
            case 1:
                ((ImageView) mIndicators[which].findViewWithTag(TAG_ICON_1))
                        .setImageResource(R.drawable.bus_ic_line_focused);
                TextView currText1 = ((TextView) mIndicators[which]
                        .findViewWithTag(TAG_TEXT_1));
                currText1.setTextColor(COLOR_SELECT);
                break;
            case 2:
                ((ImageView) mIndicators[which].findViewWithTag(TAG_ICON_2))
                        .setImageResource(R.drawable.bus_ic_comment_focused);
                TextView currText2 = ((TextView) mIndicators[which]
                        .findViewWithTag(TAG_TEXT_2));
                currText2.setTextColor(COLOR_SELECT);
                break;
            case 3:
                ((ImageView) mIndicators[which].findViewWithTag(TAG_ICON_3))
                        .setImageResource(R.drawable.bus_ic_mine_focused);
                TextView currText3 = ((TextView) mIndicators[which]
                        .findViewWithTag(TAG_TEXT_3));
                currText3.setTextColor(COLOR_SELECT);
                break;
        }

        // The index is stored last so the next call knows which tab to reset.
        mCurIndicator = which;
    }

    public void setOnIndicateListener(OnIndicateListener listener) {
        mOnIndicateListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Without a listener, clicks change nothing, not even the highlight.
        if (mOnIndicateListener != null) {
            int which = (Integer) v.getTag();
            Log.v("androidtest", "" + which);
            switch (which) {
                case 0:
                    // A press on the tab that is already selected is ignored, so the listener
                    // fires only on a real change of tab.
                    if (mCurIndicator != 0) {
                        setIndicator(0);
                        mOnIndicateListener.onIndicate(v, 0);
                    }
                    break;
                case 1:
                    if (mCurIndicator != 1) {
                        setIndicator(1);
                        mOnIndicateListener.onIndicate(v, 1);
                    }
                    break;
                case 2:
                    if (mCurIndicator != 2) {
                        setIndicator(2);
                        mOnIndicateListener.onIndicate(v, 2);
                    }
                    break;
                case 3:
                    if (mCurIndicator != 3) {
                        setIndicator(3);
                        mOnIndicateListener.onIndicate(v, 3);
                    }
                    break;
            }
            // When the tab changed, setIndicator has already stored which here; otherwise which
            // already equals mCurIndicator.
            mCurIndicator = which;
        }
    }

}
