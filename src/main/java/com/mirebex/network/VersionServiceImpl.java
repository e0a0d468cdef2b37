/*
 * Checks the app version on a background thread and returns the parsed AppVersion, or null on
 * failure. doInBackground posts only a fixed agent number, with no signature. It strips leading
 * byte-order marks, parses the status and result envelope, and turns an ok result into an
 * AppVersion with AppVersion.parseVersion. Network and empty-reply failures set errorInfo, but a
 * caught exception leaves it unchanged.
 */
package com.mirebex.network;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.mirebex.bean.AppVersion;
import com.mirebex.bean.ErroCode;
import com.mirebex.common.StringUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 获取App版本信息
 */
public class VersionServiceImpl extends AsyncTask<Void, Integer, AppVersion> {

	private String errorInfo = "";

	private Context context;
	protected Intent intent;

	public VersionServiceImpl(Context context) {
		this.context = context;
	}

	@Override
	protected AppVersion doInBackground(Void... params)
	{
		AppVersion result = null;
		// 判断网络是否畅通  
	 	boolean flag = NetworkManager.checkNetWorkStatus(context);
		if (!flag)
		{
			errorInfo=ErroCode.NET_CONNECT_ERRO;
			return result;
		}
		// 处理耗时操作
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("AgentNo", "YOUR_AGENT_NO");

		try {
			// The request map holds just the AgentNo entry. A null or empty reply is reported as a
			// return error.
			String JsonStr = NetworkManager.dopost(NetworkManager.URL_VERSION, param);
			if (JsonStr == null|| JsonStr.equals("")) {
				errorInfo = ErroCode.NET_RETURN_ERRO;
				return result;
			}
			// 去掉开头的BOM字符
			while (JsonStr.codePointAt(0) == 65279) {
				JsonStr = StringUtils.substr(JsonStr, 1, 0);
			}
			JSONObject jsonObject = new JSONObject(JsonStr);
			// Lowercased, so "OK" counts as success.
			String state = jsonObject.getString("status").toLowerCase();
			String resultnoticeinfo = jsonObject.getString("result");
			if (state.equals("ok")) {
				// Whatever AppVersion.parseVersion returns is passed straight to the caller
				// without a null check.
				result = AppVersion.parseVersion(resultnoticeinfo);
				return result;
			} else {
				errorInfo = resultnoticeinfo;
				return result;
			}

		} catch (Exception e) {
			// errorInfo is not set here, so after an exception callers see null with the empty
			// initial message.
			e.printStackTrace();
		}

		return result;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

}
