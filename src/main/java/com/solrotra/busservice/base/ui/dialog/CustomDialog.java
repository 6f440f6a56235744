/*
 * Builds a dialog from one inflated layout. The Builder only stores values: a title, a message or
 * a custom content view, the message gravity, and up to two button labels with listeners. create()
 * inflates the layout, hides each part whose value was never set, wires the buttons and returns
 * the dialog without showing it. A button click only forwards the dialog and BUTTON_POSITIVE or
 * BUTTON_NEGATIVE to its listener, so closing the dialog is the listener's job.
 */
package com.solrotra.busservice.base.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrotra.busservice.R;

/**
 * 带标题、提示文字（或自定义内容视图）、确定与取消按钮的对话框，通过 Builder 构造。
 * 按钮不会自动关闭对话框，由监听器调用 dialog.dismiss()。
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {

        private Context context;
        private String title;
        private String message;
        /**
         * -1 means "not set": create() then keeps the gravity the layout gives the message view,
         * and any other value is applied as a Gravity constant.
         */
        private int messageGravity = -1;
        private String positiveButtonText;
        private String negativeButtonText;
        /**
         * When non-null, this wins over the message: create() hides the message view, and the
         * message text and gravity are ignored.
         */
        private View contentView;
        private OnClickListener positiveButtonClickListener;
        private OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int message) {
            // The resource is resolved at call time, so an unknown id throws
            // Resources.NotFoundException here rather than in create(); whichever setter runs last
            // decides the text.
            this.message = context.getText(message).toString();
            return this;
        }

        /**
         * 提示文字的对齐方式（Gravity）
         */
        public Builder setMessageAlignment(int gravity) {
            this.messageGravity = gravity;
            return this;
        }

        public Builder setTitle(int title) {
            this.title = context.getText(title).toString();
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * 用自定义视图代替提示文字
         */
        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * The listener may be null: the button is still shown because visibility depends only on
         * the text, and a click then does nothing.
         */
        public Builder setPositiveButton(int positiveButtonText, OnClickListener listener) {
            this.positiveButtonText = context.getText(positiveButtonText).toString();
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText, OnClickListener listener) {
            this.negativeButtonText = context.getText(negativeButtonText).toString();
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * 没有文字的按钮隐藏；没有标题时标题栏隐藏
         */
        public CustomDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Declared final so the anonymous click handlers below can hand this same instance to
            // the listeners.
            final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
            // With a null root, the layout_* attributes of the layout's root element are not
            // applied when it is inflated.
            View layout = inflater.inflate(com.solrolor.eservice.R.layout.bus_dialog_custom, null);

            TextView titleView = (TextView) layout.findViewById(com.solrolor.eservice.R.id.title);
            // Only null hides the title; an empty string still leaves an empty, visible title
            // view.
            if (title != null) {
                titleView.setText(title);
            } else {
                titleView.setVisibility(View.GONE);
            }

            TextView positiveButton = (TextView) layout.findViewById(com.solrolor.eservice.R.id.positiveButton);
            if (positiveButtonText != null) {
                positiveButton.setText(positiveButtonText);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (positiveButtonClickListener != null) {
                            positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    }
                });
            } else {
                positiveButton.setVisibility(View.GONE);
            }

            TextView negativeButton = (TextView) layout.findViewById(com.solrolor.eservice.R.id.negativeButton);
            if (negativeButtonText != null) {
                negativeButton.setText(negativeButtonText);
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (negativeButtonClickListener != null) {
                            negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    }
                });
            } else {
                negativeButton.setVisibility(View.GONE);
            }
            // With no labels at all, the button row is hidden as well, so the dialog can only
            // close through code or Dialog's own cancel handling.
            if (positiveButtonText == null && negativeButtonText == null) {
                layout.findViewById(com.solrolor.eservice.R.id.buttonLayout).setVisibility(View.GONE);
            }

            TextView messageView = (TextView) layout.findViewById(com.solrolor.eservice.R.id.message);
            // If neither a content view nor a message is set, the message view stays visible with
            // whatever text the layout gives it.
            if (contentView != null) {
                messageView.setVisibility(View.GONE);
                LinearLayout content = (LinearLayout) layout.findViewById(com.solrolor.eservice.R.id.content);
                // The content view must not already have a parent, because addView throws
                // IllegalStateException; calling create() twice on the same Builder with a content
                // view fails for that reason.
                content.addView(contentView, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else if (message != null) {
                messageView.setText(message);
                if (messageGravity != -1) {
                    messageView.setGravity(messageGravity);
                }
            }
            // The dialog is returned unshown; the caller must call show().
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
