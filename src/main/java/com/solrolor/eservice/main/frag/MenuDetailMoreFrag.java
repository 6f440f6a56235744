/*
 * Shows a dish's detail HTML in a WebView created in code and prepared by WebViewInitTool. The
 * content is the string given to the constructor, wrapped by getHtmlData, with null treated as
 * empty.
 */
package com.solrolor.eservice.main.frag;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.solrolor.eservice.utils.WebViewInitTool;

/**
 * 菜品详情页的"更多"：显示菜品的图文详情
 */
public class MenuDetailMoreFrag extends Fragment {

	private String detail;

	public MenuDetailMoreFrag(String detail) {
		this.detail = detail;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		WebView webView = new WebView(getActivity());
		WebViewInitTool.init(getActivity(), webView);
		// There is no base URL, so the HTML is loaded from the string alone as UTF-8 text/html.
		webView.loadDataWithBaseURL(null, WebViewInitTool.getHtmlData(detail == null ? "" : detail), "text/html", "utf-8", null);
		return webView;
	}
}
