/*
 * Drives a countdown label on a TextView. While the timer runs, the label cannot be clicked, turns
 * grey and shows the seconds left. When it finishes, the label becomes clickable again in the
 * theme colour with a retry text. Begin with the inherited start().
 */
package com.solrolor.eservice.common;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.solrolor.eservice.R;

public class TimeCount extends CountDownTimer {

    private TextView relTextView;
    private Context context;
    private CountDownTimerInterface callback;

    /**
     *
     * @param millisInFuture
     *            倒计时的时间
     * @param countDownInterval
     *            倒计时间隔
     * @param relTextView
     *            显示倒计时的TextView
     */
    public TimeCount(Context context, long millisInFuture,
                     long countDownInterval, TextView relTextView) {

        super(millisInFuture, countDownInterval);

        this.relTextView = relTextView;
        this.context = context;
    }

    @Override
    public void onTick(long millisUntilFinished) {

        relTextView.setClickable(false);
        // Integer division truncates, so 59999 ms left shows as 59, followed by the string
        // resource.
        relTextView.setText(millisUntilFinished / 1000 + context.getString(R.string.user_registe_get_code_text));
        relTextView.setTextColor(context.getResources()
                .getColor(R.color.gray_hint));

    }

    @Override
    public void onFinish() {

        relTextView.setText(context.getString(R.string.user_registe_get_code_againt));
        relTextView.setClickable(true);
        relTextView.setTextColor(context.getResources().getColor(R.color.theme_color));
    }

    public View getTextView() {
        return this.relTextView;
    }

    public void setTextView(TextView tv) {
        // If the view is swapped during a countdown, later ticks update the new view, and the old
        // one keeps its last text.
        this.relTextView = tv;
    }

}
