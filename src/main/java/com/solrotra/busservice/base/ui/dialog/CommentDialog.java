/*
 * Builds a dialog with a title, a text field for a comment and up to two buttons, and opens the
 * soft keyboard when the dialog is shown. Builder stores the texts and listeners; create inflates
 * the layout, fills it and wires the buttons, hiding any button that has no text. The confirm
 * listener receives the dialog and the text typed at click time. Neither button closes the dialog
 * itself.
 */
package com.solrotra.busservice.base.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.solrotra.busservice.R;
import com.solrotra.busservice.common.util.UIUtil;

public class CommentDialog extends Dialog {

    public CommentDialog(Context context) {
        super(context);
    }

    public CommentDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Passing the dialog lets the caller dismiss it after handling the comment.
     */
    public interface PositiveButtonOnClick {
        public void onClick(CommentDialog dialog, String comment);
    }

    public static class Builder {

        private Context context;
        private String title;
        /**
         * Assigned by create and read by the confirm click and the show listener.
         */
        private EditText comment;
        private String positiveButtonText;
        private String negativeButtonText;
        private PositiveButtonOnClick positiveButtonClickListener;
        private OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int title) {
            // getText returns a CharSequence; the cast holds when the resource is unstyled text.
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText, PositiveButtonOnClick listener) {
            this.positiveButtonText = (String) context.getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, PositiveButtonOnClick listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText, OnClickListener listener) {
            this.negativeButtonText = (String) context.getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Works only after create, since comment is assigned there.
         */
        public void showSoftInput(){
            UIUtil.showSoftInput(comment);
        }
        public CommentDialog create() {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CommentDialog dialog = new CommentDialog(context, R.style.Dialog);

            // Inflating with a null parent drops the root's layout params, hence the explicit
            // fill-width, wrap-height params passed next.
            View layout = inflater.inflate(com.solrolor.eservice.R.layout.bus_dialog_comment, null);

            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            ((TextView) layout.findViewById(com.solrolor.eservice.R.id.title)).setText(title);

            comment = (EditText)layout.findViewById(com.solrolor.eservice.R.id.comment);
            // set the confirm button
            if (positiveButtonText != null) {
                ((TextView) layout.findViewById(com.solrolor.eservice.R.id.positiveButton))
                        .setText(positiveButtonText);
                // With text but no listener, the button is shown yet does nothing when clicked.
                if (positiveButtonClickListener != null) {
                    ((TextView) layout.findViewById(com.solrolor.eservice.R.id.positiveButton))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // The text is read at click time, so it holds whatever has
                                    // been typed so far, possibly an empty string.
                                    String commentString = comment.getText().toString();
                                    positiveButtonClickListener.onClick(dialog,commentString);

                                }
                            });
                }

            } else {
                // if no confirm button just set the visibility to GONE
                layout.findViewById(com.solrolor.eservice.R.id.positiveButton).setVisibility(View.GONE);
            }
            // set the cancel button
            if (negativeButtonText != null) {
                ((TextView) layout.findViewById(com.solrolor.eservice.R.id.negativeButton))
                        .setText(negativeButtonText);
                if (negativeButtonClickListener != null) {
                    ((TextView) layout.findViewById(com.solrolor.eservice.R.id.negativeButton))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // The negative listener gets BUTTON_NEGATIVE as its which
                                    // argument, as a standard dialog button would.
                                    negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                // if no cancel button just set the visibility to GONE
                layout.findViewById(com.solrolor.eservice.R.id.negativeButton).setVisibility(View.GONE);
            }

            dialog.setContentView(layout);
            // The keyboard is requested in onShow, when the dialog window is visible.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    //让软键盘显示
                    InputMethodManager imm = (InputMethodManager) UIUtil.getApp()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // 1 is InputMethodManager.SHOW_IMPLICIT.
                    imm.showSoftInput(comment, 1);
                }
            });
            return dialog;
        }
    }

}
