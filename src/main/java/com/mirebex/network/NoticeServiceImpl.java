/*
 * Fetches the app notice text on a background thread and returns the server's result string, or
 * null when anything fails. doInBackground checks connectivity, posts a fixed agent number with a
 * signature, strips leading byte-order marks, parses the JSON envelope and branches on its status
 * field. Failure messages go to errorInfo, which callers read through getErrorInfo after the task
 * has finished.
 */
package com.mirebex.network;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.mirebex.bean.ErroCode;
import com.mirebex.common.StringUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 获取App消息
 */
public class NoticeServiceImpl extends AsyncTask<Void, Integer, String> {

	/**
	 * Stays empty when the catch below runs, so a null result with no message means the post or
	 * the parse threw.
	 */
	private String errorInfo = "";

	private Context context;
	protected Intent intent;

	public NoticeServiceImpl(Context context) {
		this.context = context;
	}

	@Override
	protected String doInBackground(Void... params) {
		String result = null;
		// 判断网络是否畅通 
	 	boolean flag = NetworkManager.checkNetWorkStatus(context);
		if (!flag) {
			errorInfo = ErroCode.NET_CONNECT_ERRO;
			return result;
		}
		// 处理耗时操作
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("AgentNo", "YOUR_AGENT_NO");
		// The sign value is StringUtils.MD5 of the agent number followed by the agent key.
		param.put("sign", StringUtils.MD5("YOUR_AGENT_NO" + "YOUR_AGENT_KEY"));

		try {
			String JsonStr = NetworkManager.dopost(NetworkManager.URL_NOTICE, param);
			if (JsonStr == null || JsonStr.equals("")) {
				errorInfo = ErroCode.NET_RETURN_ERRO;
				return result;
			}
			// 去掉开头的BOM字符
			while (JsonStr.codePointAt(0) == 65279) {
				JsonStr = StringUtils.substr(JsonStr, 1, 0);
			}
			JSONObject jsonObject = new JSONObject(JsonStr);
			// Lowercased so that "OK" or "Ok" also count as success.
			String state = jsonObject.getString("status").toLowerCase();
			result = jsonObject.getString("result");
			if (!state.equals("ok")) {
				errorInfo = result;
				return null;
			} else {
				// 返回请求数据
				return result;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

}
