/*
 * Loads the passengers of one order on a background thread. The caller passes the request fields
 * as the first map given to execute. doInBackground posts them, strips leading byte-order marks,
 * parses the status and result envelope and hands the result text to Passenger.GetPassengerList.
 * When there is no network, an empty reply, a non-ok status or any exception, it returns null and
 * leaves a message for getErrorInfo.
 */
package com.mirebex.network;

import android.content.Context;
import android.os.AsyncTask;

import com.mirebex.bean.ErroCode;
import com.mirebex.bean.Passenger;
import com.mirebex.common.StringUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 获取订单详情
 */
public class OrderInfoServiceImpl extends
		AsyncTask<HashMap<String, String>, Integer, List<Passenger>> {

	private String errorInfo = "";

	Context context;

	public OrderInfoServiceImpl(Context context) {
		this.context = context;
	}

	@Override
	protected List<Passenger> doInBackground(HashMap<String, String>... params) {
		List<Passenger> returnList = null;

		// 判断网络是否畅通 
	 	boolean flag = NetworkManager.checkNetWorkStatus(context);
		if (!flag) {
			errorInfo = ErroCode.NET_CONNECT_ERRO;
			return returnList;
		}

		// 处理耗时操作
		try {
			// Only params[0] is sent, and later maps are ignored. Calling execute with no map
			// throws here, and the catch reports that as a return error.
			String JsonStr = NetworkManager.dopost(NetworkManager.URL_ORDERINFO, params[0]);
			if (JsonStr == null || JsonStr.equals("")) {
				errorInfo = ErroCode.NET_RETURN_ERRO;
				return returnList;
			}
			// 去掉开头的BOM字符
			while (JsonStr.codePointAt(0) == 65279) {
				JsonStr = StringUtils.substr(JsonStr, 1, 0);
			}
			JSONObject jObject = new JSONObject(JsonStr);
			// The status is lowercased before the compare, so "OK" also counts as success.
			String state = jObject.getString("status").toLowerCase();
			String result = jObject.getString("result");
			if (state.equals("ok")) {
				returnList = Passenger.GetPassengerList(result);
				
			} else {
				// On a non-ok status the server's result text itself becomes the message the
				// caller shows.
				errorInfo = result;
			}

		} catch (Exception e) {
			e.printStackTrace();
			errorInfo = ErroCode.NET_RETURN_ERRO;
		}

		return returnList;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

}
