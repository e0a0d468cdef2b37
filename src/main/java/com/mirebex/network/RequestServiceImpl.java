/*
 * Sends the caller's request fields to a fixed payment-order address on a background thread and
 * sorts the reply by its status field. The steps run in order: network check, empty-reply check,
 * byte-order-mark stripping, then JSON parsing. Each failing step records a message in errorInfo,
 * and callers read that message through getErrorInfo once the task is done.
 */
package com.mirebex.network;

import android.content.Context;
import android.os.AsyncTask;

import com.mirebex.bean.ErroCode;
import com.mirebex.common.StringUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 请求银联支付订单
 */
public class RequestServiceImpl extends
		AsyncTask<HashMap<String, String>, Integer, String> {

	private String errorInfo = "";

	Context context;

	public RequestServiceImpl(Context context) {
		this.context = context;
	}

	@Override
	protected String doInBackground(HashMap<String, String>... params) {

		// 判断网络是否畅通
	 	boolean flag = NetworkManager.checkNetWorkStatus(context);
		if (!flag) {
			errorInfo = ErroCode.NET_CONNECT_ERRO;
			return null;
		}

		// 处理耗时操作
		try {
			// Unlike the other tasks, the address is written here rather than taken from
			// NetworkManager. Only the first map is sent.
			String JsonStr = NetworkManager.dopost("http://www.bus-ticket.example/?c=tktforphone&a=requestorderforunionpay", params[0]);
			if (JsonStr == null || JsonStr.equals(""))
			{
				errorInfo = ErroCode.NET_RETURN_ERRO;
				return null;
			}

			// 去掉开头的BOM字符
			while (JsonStr.codePointAt(0) == 65279) {
				JsonStr = StringUtils.substr(JsonStr, 1, 0);
			}
			JSONObject jObject = new JSONObject(JsonStr);
			// Lowercasing lets "ERR", "Ok" or "WARN" match the branches below.
			String state = jObject.getString("status").toLowerCase();
			String result = jObject.getString("result");
			// Both "err" and "warn" copy the server's result text into errorInfo. An "ok" status,
			// or any other status, leaves errorInfo as it was.
			if (state.equals("err")) {
				errorInfo = result;
			}else if(state.equals("ok"))
			{

			}
			else if(state.equals("warn"))
			{
				errorInfo=result;
			}

		} catch (Exception e) {
			e.printStackTrace();
			errorInfo = ErroCode.NET_RETURN_ERRO;
		}

		return null;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

}
