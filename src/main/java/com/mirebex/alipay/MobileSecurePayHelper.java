/*
 * Asks the package manager whether the payment plugin package is installed and, when it is not,
 * offers to open its app market page.
 */
package com.mirebex.alipay;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.mirebex.activity.R;

/**
 * 检测支付宝安全支付插件是否已安装
 */
public class MobileSecurePayHelper {
	// 插件的包名,即其服务action(com.alipay.android.app.IAlixPay)去掉接口名
	static final String PLUGIN_PACKAGE = "com.alipay.android.app";

	private Context mContext;

	public MobileSecurePayHelper(Context context) {
		mContext = context;
	}

	/**
	 * 插件已安装时返回true,否则提示先安装插件(可转到应用市场)并返回false
	 */
	public boolean detectMobile_sp() {
		try {
			// Only the lookup matters: it throws NameNotFoundException when the package is absent,
			// and the returned info is discarded.
			mContext.getPackageManager().getPackageInfo(PLUGIN_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			AlertDialog.Builder tDialog = new AlertDialog.Builder(mContext);
			tDialog.setMessage(R.string.confirm_install_hint);
			tDialog.setPositiveButton(R.string.confirm_install, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {
						mContext.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + PLUGIN_PACKAGE)));
					} catch (ActivityNotFoundException e) {
						// Devices without a market app throw here; the error is only logged, so
						// the tap has no visible effect.
						e.printStackTrace();
					}
				}
			});
			tDialog.setNegativeButton(R.string.cancle, null);
			tDialog.show();
			// Returns while the dialog is still open, so callers must not wait on the user's
			// choice.
			return false;
		}
	}
}
