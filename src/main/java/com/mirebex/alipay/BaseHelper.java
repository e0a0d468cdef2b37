/*
 * Static helpers that build a progress dialog or a one-button alert and show it at once.
 */
package com.mirebex.alipay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.mirebex.activity.R;

/**
 * 支付相关的对话框
 */
public class BaseHelper {

	/**
	 * 显示并返回进度框
	 */
	public static ProgressDialog showProgress(Context context,
			CharSequence title, CharSequence message, boolean indeterminate,
			boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);
		dialog.setCancelable(cancelable);
		dialog.show();
		// Returned already showing, so the caller must keep it to dismiss when the work ends.
		return dialog;
	}

	/**
	 * 显示带确定按钮的提示框
	 */
	public static void showDialog(Activity context, String title,
			String message, int icon) {
		AlertDialog.Builder tDialog = new AlertDialog.Builder(context);
		tDialog.setIcon(icon);
		tDialog.setTitle(title);
		tDialog.setMessage(message);
		// A null listener means the button only closes the dialog.
		tDialog.setPositiveButton(R.string.sure, null);
		tDialog.show();
	}
}
