/*
 * Submits an order on a background thread and returns the Request2 built from the server's reply.
 * The first map passed to execute is posted to the second submit endpoint. The reply is stripped
 * of leading byte-order marks and parsed as a status and result envelope. An ok result is decoded
 * with Request2.getMerchantInfo. Every failing step yields null and stores its message in
 * errorInfo for getErrorInfo.
 */
package com.mirebex.network;

import android.content.Context;
import android.os.AsyncTask;

import com.mirebex.bean.ErroCode;
import com.mirebex.bean.Request2;
import com.mirebex.common.StringUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 提交订单
 */
public class Submit2ServiceImpl extends AsyncTask<HashMap<String, String>, Integer, Request2> {

	private String errorInfo = "";
	Context context;
	String urlString;

	public Submit2ServiceImpl(Context context) {
		this.context = context;
	}

	@Override
	protected Request2 doInBackground(HashMap<String, String>... params) {

		// 判断网络是否畅通  
	 	boolean flag = NetworkManager.checkNetWorkStatus(context);
		if (!flag) {
			errorInfo = ErroCode.NET_CONNECT_ERRO;
			return null;
		}

		Request2 request = null;
		try {
			String JsonStr = NetworkManager.dopost(NetworkManager.URL_SUBMITORDER2, params[0]);
			// A null or empty reply is reported as a return error without attempting a parse.
			if (JsonStr == null || JsonStr.equals("")) {
				errorInfo = ErroCode.NET_RETURN_ERRO;
				return request;
			}
			// 去掉开头的BOM字符
			while (JsonStr.codePointAt(0) == 65279) {
				JsonStr = StringUtils.substr(JsonStr, 1, 0);
			}
			
			JSONObject jObject = new JSONObject(JsonStr);
			// Lowercased so that the success check ignores the server's casing.
			String state = jObject.getString("status").toLowerCase();
			String result = jObject.getString("result");

			if (state.equals("ok")) {
				// 返回结果
				request = Request2.getMerchantInfo(result);
			} else {
				// For a non-ok status the server's result text is passed on as the error message.
				errorInfo = result;
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including a missing status or result key, is reported with this one
			// generic error.
			errorInfo = ErroCode.NET_RETURN_ERRO;
		}

		return request;

	}

	public String getErrorInfo() {
		return errorInfo;
	}

}
