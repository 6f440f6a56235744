/*
 * Keeps at most one non-cancelable "loading" dialog through a single shared instance. show()
 * closes any current dialog, builds a rounded dark panel with a spinner and the message in code,
 * and shows it in a Dialog; dismiss() closes the dialog and forgets it. Because every caller
 * shares this one slot, a new show() replaces a dialog shown from another screen. Errors while
 * showing or dismissing are logged and reported instead of being thrown.
 */
package com.solrotra.busservice.base.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrotra.busservice.R;
import com.solrotra.busservice.common.util.LogUtil;

/**
 * 全局唯一的“加载中”提示框：LoadingView.self().show(context, "加载中...") / dismiss()
 */
public class LoadingView {

    private static LoadingView instance;
    /**
     * Holds the Dialog, and through it the Context it was built with, until dismiss() clears it.
     */
    private Dialog mDialog;

    private LoadingView() {
    }

    public static LoadingView self() {
        if (instance == null) {
            instance = new LoadingView();
        }
        return instance;
    }

    /**
     * 显示提示框；已有一个在显示时先关掉它
     */
    public void show(Context context, String message) {
        // Runs first, so the old dialog is closed even when the early return below skips the new
        // one.
        dismiss();
        // A finishing Activity cannot host a new window; other contexts are not checked.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // Worked value: 16 dp at density 3 gives 48 px of padding, a 24 px corner radius and 24 px
        // above the text.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        // Black at an alpha of 0xCC, which is 204 of 255, or 80% opaque.
        bg.setColor(0xCC000000);
        bg.setCornerRadius(pad / 2);
        layout.setBackgroundDrawable(bg);

        ProgressBar progressBar = new ProgressBar(context);
        layout.addView(progressBar);
        TextView textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setText(message);
        textView.setPadding(0, pad / 2, 0, 0);
        layout.addView(textView);

        mDialog = new Dialog(context, R.style.Dialog);
        // The back key does not close it; only dismiss() does.
        mDialog.setCancelable(false);
        mDialog.setContentView(layout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        try {
            mDialog.show();
        } catch (Exception e) {
            LogUtil.logAndReport(this.getClass().getName(), e);
            // Cleared so a later dismiss() does not touch a dialog that never appeared.
            mDialog = null;
        }
    }

    public void dismiss() {
        if (mDialog != null) {
            try {
                // The field is cleared below even if dismissing throws, so the next show() starts
                // fresh.
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            } catch (Exception e) {
                LogUtil.logAndReport(this.getClass().getName(), e);
            }
            mDialog = null;
        }
    }
}
