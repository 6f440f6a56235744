/*
 * A WebView that lays a thin horizontal ProgressBar across its top edge and shows page-load
 * progress on it, hiding the bar when progress reaches 100 and showing it again on the next lower
 * value.
 */
package com.solrolor.eservice.common.cusview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * 顶部带加载进度条的WebView（进度由InjectedChromeClient.onProgressChanged设置）
 */
@SuppressWarnings("deprecation")
public class ProgressWebView extends WebView {

	private final ProgressBar progressbar;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// The bar is 3 dp tall; at a density of 2.0 that is 6 pixels.
		int height = (int) (3 * context.getResources().getDisplayMetrics().density);
		// WebView lays out children as an AbsoluteLayout, so these params pin the bar at x 0, y 0
		// across the full width.
		progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, height, 0, 0));
		progressbar.setMax(100);
		addView(progressbar);
	}

	/**
	 * 显示加载进度，100时隐藏进度条
	 */
	public void setProgress(int newProgress) {
		if (newProgress >= 100) {
			progressbar.setVisibility(View.GONE);
		} else {
			// A new page load after a finished one brings back the bar that was hidden at 100.
			if (progressbar.getVisibility() == View.GONE)
				progressbar.setVisibility(View.VISIBLE);
			progressbar.setProgress(newProgress);
		}
	}
}
