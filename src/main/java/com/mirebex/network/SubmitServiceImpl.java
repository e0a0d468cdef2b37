/*
 * Submits an order on a background thread to a fixed commit address and returns the Request that
 * Request.getMerchantInfo builds from the reply. The flow is: network check, post of the first map
 * passed to execute, byte-order-mark stripping, and a JSON status and result envelope. Each
 * failure returns null and stores a message in errorInfo, which the caller reads through
 * getErrorInfo once the task ends.
 */
package com.mirebex.network;

import android.content.Context;
import android.os.AsyncTask;

import com.mirebex.bean.ErroCode;
import com.mirebex.bean.Request;
import com.mirebex.common.StringUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 提交订单
 *
 */
public class SubmitServiceImpl extends AsyncTask<HashMap<String, String>, Integer, Request> {

	private String errorInfo = "";
	Context context;
	String urlString;

	public SubmitServiceImpl(Context context) {
		this.context = context;
	}

	@Override
	protected Request doInBackground(HashMap<String, String>... params) {

		// 判断网络是否畅通  
	 	boolean flag = NetworkManager.checkNetWorkStatus(context);
		if (!flag) {
			errorInfo = ErroCode.NET_CONNECT_ERRO;
			return null;
		}

		Request request = null;
		try {
			// The address is fixed here rather than taken from NetworkManager. Only params[0] is
			// posted.
			String JsonStr = NetworkManager.dopost("http://www.bus-ticket.example/?c=tktforphone&a=commitorder", params[0]);
			if (JsonStr == null || JsonStr.equals("")) {
				errorInfo = ErroCode.NET_RETURN_ERRO;
				return request;
			}
			// 去掉开头的BOM字符
			while (JsonStr.codePointAt(0) == 65279) {
				JsonStr = StringUtils.substr(JsonStr, 1, 0);
			}
			JSONObject jObject = new JSONObject(JsonStr);
			// Lowercasing means "OK" and "ok" are both treated as success.
			String state = jObject.getString("status").toLowerCase();
			String result = jObject.getString("result");

			if (state.equals("ok")) {
				// 返回结果
				request = Request.getMerchantInfo(result);
			} else {
				// The server's result text doubles as the user-facing error when the status is not
				// ok.
				errorInfo = result;
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Malformed JSON or missing keys end here, and request stays null.
			errorInfo = ErroCode.NET_RETURN_ERRO;
		}

		return request;

	}

	public String getErrorInfo() {
		return errorInfo;
	}

}
