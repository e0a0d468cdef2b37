/*
 * Registers a user on a background thread and returns the resulting User, or null on failure. The
 * first map passed to execute is posted to the registration endpoint. The reply's envelope is
 * parsed, and an ok result is decoded with User.getUser. The password submitted in the request is
 * then copied onto that object, because the server reply does not supply it. Failure messages are
 * kept in errorInfo.
 */
package com.mirebex.network;

import android.content.Context;
import android.os.AsyncTask;

import com.mirebex.bean.ErroCode;
import com.mirebex.bean.User;
import com.mirebex.common.StringUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 用户注册Service
 */
public class RegisterServiceImpl extends
		AsyncTask<HashMap<String, String>, Integer, User> {

	private String errorInfo = "";

	Context context;

	public RegisterServiceImpl(Context context) {
		this.context = context;
	}

	@Override
	protected User doInBackground(HashMap<String, String>... params) {
		User user = null;

		// 判断网络是否畅通 
	 	boolean flag = NetworkManager.checkNetWorkStatus(context);
		if (!flag) {
			errorInfo = ErroCode.NET_CONNECT_ERRO;
			return user;
		}

		// 处理耗时操作
		try {
			String JsonStr = NetworkManager.dopost(NetworkManager.URL_REGESTER,
					params[0]);
			if (JsonStr == null || JsonStr.equals("")) {
				errorInfo = ErroCode.NET_RETURN_ERRO;
				return user;
			}

			// 去掉开头的BOM字符
			while (JsonStr.codePointAt(0) == 65279) {
				JsonStr = StringUtils.substr(JsonStr, 1, 0);
			}
			JSONObject jObject = new JSONObject(JsonStr);
			// Lowercased so that any casing of "ok" is accepted.
			String state = jObject.getString("status").toLowerCase();
			String result = jObject.getString("result");
			if (state.equals("ok")) {
				user = User.getUser(result);
				if (user == null) {
					// An ok status whose result cannot be decoded into a User is reported as a
					// decode error, not as a server message.
					errorInfo = ErroCode.NET_RETURNORDATADECODE_ERRO;
					return user;
				} else {
					// The password comes from the request's "usrPass" entry. If that key is
					// absent, HashMap.get yields null and the User gets a null password.
					user.setPassWord(params[0].get("usrPass"));
					// 将用户密码设置给返回的对象中
					return user;
				}
			} else {
				// Here the server's own result text becomes the error message.
				errorInfo = result;
			}

		} catch (Exception e) {
			e.printStackTrace();
			errorInfo = ErroCode.NET_RETURN_ERRO;
		}

		return user;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

}
