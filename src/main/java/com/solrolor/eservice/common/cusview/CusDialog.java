/*
 * Shows a two-button confirmation alert whose button handlers are fixed at construction; each
 * showConfimDialog call builds and shows a new dialog with the given title, message and labels,
 * passing the stored listeners to the positive and negative buttons.
 */
package com.solrolor.eservice.common.cusview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 自定义对话框
 *
 */
public class CusDialog {

	private Context context = null;
	private DialogInterface.OnClickListener yesListener = null;
	private DialogInterface.OnClickListener noListener = null;

	public CusDialog(Context context,DialogInterface.OnClickListener yesListener,DialogInterface.OnClickListener noListener){
		this.context = context;
		this.yesListener = yesListener;
		this.noListener = noListener;
	}
	
	public void showConfimDialog(String title,String msg,String yesTip,String noTip){
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(yesTip, yesListener);
		builder.setNegativeButton(noTip, noListener);
		builder.create().show();
	}
}
