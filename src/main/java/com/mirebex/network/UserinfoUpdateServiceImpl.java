/*
 * Posts a user-information change to whichever endpoint the caller chose at construction and
 * reports success as a Boolean. doInBackground sends the first map passed to execute, strips
 * leading byte-order marks from the reply and reads its status and result envelope. It returns
 * true only when the status is "ok", ignoring case. Every other path returns false and leaves a
 * message in errorInfo.
 */
package com.mirebex.network;

import android.content.Context;
import android.os.AsyncTask;

import com.mirebex.bean.ErroCode;
import com.mirebex.common.StringUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 用户信息修改Service
 */
public class UserinfoUpdateServiceImpl extends
		AsyncTask<HashMap<String, String>, Integer, Boolean> {

	private String errorInfo = "";

	Context context;

	String urlpath;

	/**
	 * 
	 * @param context
	 * @param urlpath 调用的接口地址
	 */
	public UserinfoUpdateServiceImpl(Context context, String urlpath) {
		this.context = context;
		// The same task class serves several endpoints. The endpoint is fixed per instance and
		// applies to the single execution.
		this.urlpath = urlpath;
	}

	@Override
	protected Boolean doInBackground(HashMap<String, String>... params) {

		// 判断网络是否畅通 
	 	boolean flag = NetworkManager.checkNetWorkStatus(context);
		if (!flag) {
			errorInfo = ErroCode.NET_CONNECT_ERRO;
			return false;
		}

		// 处理耗时操作
		try {
			// If urlpath was given as null or empty, the outcome depends on NetworkManager.dopost.
			// Any exception it throws lands in the catch below.
			String JsonStr = NetworkManager.dopost(urlpath,
					params[0]);

			if (JsonStr == null || JsonStr.equals("")) {
				errorInfo = ErroCode.NET_RETURN_ERRO;
				return false;
			}
			// 去掉开头的BOM字符
			while (JsonStr.codePointAt(0) == 65279) {
				JsonStr = StringUtils.substr(JsonStr, 1, 0);
			}

			JSONObject jObject = new JSONObject(JsonStr);
			String state = jObject.getString("status").toLowerCase();
			String result = jObject.getString("result");
			if (state.equals("ok")) {
				// The result text is not needed on success. It is read earlier only so that it can
				// serve as an error message.
				return true;
			} else {
				errorInfo = result;
			}

		} catch (Exception e) {
			e.printStackTrace();
			errorInfo = ErroCode.NET_RETURN_ERRO;
		}

		return false;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

}
