/*
 * Builds a one-button notice on the same layout CustomDialog uses. The positive button is hidden
 * and the negative button is relabelled as the confirm button. Unlike CustomDialog, the button
 * closes the dialog itself when no listener is set; when a listener is set, the listener must
 * dismiss it.
 */
package com.solrotra.busservice.base.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.solrotra.busservice.R;

/**
 * 只有标题、内容和一个“确定”按钮的提示框，通过 Builder 构造
 */
public class MessageDialog extends Dialog {

    public MessageDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String title;
        /**
         * Both strings are applied without null checks, so a null title or content shows an empty
         * view instead of hiding it.
         */
        private String content;
        private OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        /**
         * The listener receives BUTTON_NEGATIVE even though the button reads as a confirmation.
         */
        public Builder setNegativeButton(OnClickListener listener) {
            this.negativeButtonClickListener = listener;
            return this;
        }

        public MessageDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final MessageDialog dialog = new MessageDialog(context, R.style.Dialog);
            View layout = inflater.inflate(com.solrolor.eservice.R.layout.bus_dialog_custom, null);
            ((TextView) layout.findViewById(com.solrolor.eservice.R.id.title)).setText(title);
            ((TextView) layout.findViewById(com.solrolor.eservice.R.id.message)).setText(content);
            // Only the positive button is hidden; the button row stays visible and holds the
            // negative button.
            layout.findViewById(com.solrolor.eservice.R.id.positiveButton).setVisibility(View.GONE);
            TextView button = (TextView) layout.findViewById(com.solrolor.eservice.R.id.negativeButton);
            // The label is fixed here and does not come from a string resource.
            button.setText("确定");
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (negativeButtonClickListener != null) {
                        negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
