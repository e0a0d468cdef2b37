/*
 * Stand-in for the Alipay secure-payment plug-in's payment service (an outside billing service,
 * not rebuilt). It answers every payment unpaid (resultStatus 6001) in the plug-in's result
 * format; only a test's own call to setPaid(true) makes it answer paid (9000).
 */
package com.alipay.android.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AlixPayService extends Service {
	private static volatile boolean paid = false;

	/** For tests only: answer paid (true) or unpaid (false). */
	public static void setPaid(boolean answerPaid) {
		paid = answerPaid;
	}

	private final IAlixPay.Stub binder = new IAlixPay.Stub() {
		public String pay(String orderInfo) {
			if (paid)
				return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
			return "resultStatus={6001};memo={用户中途取消};result={}";
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
