/*
 * Runs one payment through a bound remote service. pay binds to it, then a worker thread waits for
 * the connection, calls its pay method with the order text, unbinds and posts the result string to
 * the caller's handler. mConnection and the worker share mAlixPay under mLock, and notifyAll wakes
 * the waiter once the binder arrives.
 */
package com.mirebex.alipay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.alipay.android.app.IAlixPay;

/**
 * 调用支付宝安全支付插件的服务完成支付
 */
public class MobileSecurePayer {
	static final String TAG = "MobileSecurePayer";

	// 每次支付都新建本类,故用静态标记防止重复支付
	private static volatile boolean mPaying = false;

	private final Object mLock = new Object();
	private IAlixPay mAlixPay = null;
	private Context mContext = null;

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			synchronized (mLock) {
				mAlixPay = IAlixPay.Stub.asInterface(service);
				mLock.notifyAll();
			}
		}

		public void onServiceDisconnected(ComponentName name) {
			synchronized (mLock) {
				mAlixPay = null;
			}
		}
	};

	/**
	 * 绑定serviceAction对应的插件服务,在后台线程中以orderInfo支付,
	 * 结果字符串以Message(what, result)发给handler。
	 * 无法绑定或正在支付时返回false。(在主线程调用)
	 */
	public boolean pay(final String orderInfo, String serviceAction,
			final Handler handler, final int what, Activity activity) {
		if (mPaying)
			return false;
		mContext = activity.getApplicationContext();
		Intent intent = new Intent(serviceAction);
		// The target package is the action minus its last dot segment, for example "a.b.C" gives
		// "a.b".
		intent.setPackage(serviceAction.substring(0, serviceAction.lastIndexOf('.')));
		if (!mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
			mContext.unbindService(mConnection);
			return false;
		}
		mPaying = true;
		new Thread(new Runnable() {
			public void run() {
				String result = null;
				try {
					IAlixPay alixPay;
					synchronized (mLock) {
						// Waiting in a loop guards against wakeups that come before mAlixPay is
						// set.
						while (mAlixPay == null)
							mLock.wait();
						alixPay = mAlixPay;
					}
					result = alixPay.pay(orderInfo);
				} catch (Exception e) {
					Log.e(TAG, "pay failed", e);
				} finally {
					mContext.unbindService(mConnection);
					// Cleared in finally so a failed call does not block later payments.
					mPaying = false;
				}
				// Sent after failures too, with result left null, so the handler must accept a
				// null obj.
				handler.sendMessage(Message.obtain(handler, what, result));
			}
		}).start();
		return true;
	}
}
