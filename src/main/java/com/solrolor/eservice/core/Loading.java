/*
 * Non-cancelable progress dialog that shows a spinner and a message from loading_style_layout.
 * Constructors only store the context, optional theme and message, and the views are filled in
 * onCreate when the dialog is created.
 */
package com.solrolor.eservice.core;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrolor.eservice.R;

public class Loading extends Dialog {

    /**
     * Shown unless the three-argument constructor replaces it.
     */
    private String loadingMsg = "正在加载...";
    /**
     * Kept so onCreate can inflate the layout.
     */
    private Context context;

    public Loading(Context context) {
        super(context);
        this.context = context;
    }

    public Loading(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public Loading(Context context, int theme, String msg) {
        super(context, theme);
        this.context = context;
        this.loadingMsg = msg;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features can't be requested once content
        // is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//no title
        View view = LayoutInflater.from(this.context).inflate(
                R.layout.loading_style_layout, null);
        setContentView(view);
        // Back presses can't close it, so the caller has to call dismiss.
        setCancelable(false);
        ProgressBar pb = (ProgressBar)this.findViewById(R.id.loadingProgressBar);
        pb.setVisibility(View.VISIBLE);
        TextView tv = (TextView) this.findViewById(R.id.loadingText);
        tv.setText(loadingMsg);
        tv.setVisibility(View.VISIBLE);
    }

    /**
     * Only logs a marker line when the dialog stops.
     */
    protected void onStop() {
        Log.d("TAG", "+++++++++++++++++++++++++++");
    }

}
