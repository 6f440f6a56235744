/*
 * Builds simple prompts: a short toast, and a two-button dialog assembled in code. The dialog
 * stacks a title above either the caller's view or a message text, shows itself, and forwards each
 * button press to a CommonOnClickListener together with the pressed button view.
 */
package cn.com.talletia.android.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 提示与确认框
 */
public final class DialogManager {

    private DialogManager() {
    }

    /**
     * Uses LENGTH_SHORT. The context must be usable for a toast, which means calling on a thread
     * that has a Looper.
     */
    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 确认框的按钮回调
     */
    public abstract static class CommonOnClickListener {

        protected abstract void onConfirm(View view);

        protected abstract void onCancel(View view);
    }

    /**
     * 带确认、取消两个按钮的对话框
     *
     * @param contentView   自定义内容，为 null 时显示 message
     * @param titleGravity   标题的对齐方式（Gravity）
     * @param messageGravity 内容的对齐方式（Gravity）
     */
    public static AlertDialog showConfirmCancelDialog(Activity act, String title, View contentView, String message,
            String confirmText, String cancelText, int titleGravity, int messageGravity,
            final CommonOnClickListener listener) {
        // Converts 16dp to pixels: at density 2.0 this is 32px, and the message gets half of it
        // (16px) above it.
        int pad = (int) (16 * act.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(act);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Bottom padding is 0, so the dialog's own button bar follows the content directly.
        layout.setPadding(pad, pad, pad, 0);
        TextView titleView = new TextView(act);
        titleView.setText(title);
        titleView.setTextSize(18);
        titleView.setGravity(titleGravity);
        layout.addView(titleView);
        if (contentView != null) {
            layout.addView(contentView);
        } else {
            TextView msgView = new TextView(act);
            msgView.setText(message);
            msgView.setGravity(messageGravity);
            msgView.setPadding(0, pad / 2, 0, 0);
            layout.addView(msgView);
        }
        // A one-element array lets the anonymous listeners reach the dialog, which exists only
        // after create() returns. A captured local variable could not be assigned that late.
        final AlertDialog[] holder = new AlertDialog[1];
        holder[0] = new AlertDialog.Builder(act).setView(layout)
                .setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The framework passes the button id (BUTTON_POSITIVE here) as which, so
                        // getButton returns the pressed Button. AlertDialog dismisses itself after
                        // the click.
                        listener.onConfirm(holder[0].getButton(which));
                    }
                })
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel(holder[0].getButton(which));
                    }
                }).create();
        // The dialog is shown before returning, so callers receive a visible dialog they can
        // dismiss later.
        holder[0].show();
        return holder[0];
    }
}
