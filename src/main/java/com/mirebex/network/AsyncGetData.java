/*
 * Posts the first parameter map to urlPath in the background and returns the reply's "result" text
 * when its status is "ok". Connectivity is checked through NetworkManager before posting. No
 * network, an empty reply, or any exception during posting or parsing sets errorInfo to an
 * ErroCode message and returns null. Callers read that message through getErrorInfo after the task
 * ends.
 */
package com.mirebex.network;

import android.content.Context;
import android.os.AsyncTask;

import com.mirebex.bean.ErroCode;
import com.mirebex.common.StringUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class AsyncGetData extends AsyncTask<HashMap<String, String>, Void, String>{
	  private String urlPath;
	  /**
	   * Starts null and is assigned only on failure. A null value after a run means no network or
	   * parsing failure was recorded.
	   */
	  private String errorInfo;
	  private Context context;
	  public AsyncGetData(String urlPath, Context context) {
		this.urlPath = urlPath;
		this.context = context;
	}
	
	@Override
	protected String doInBackground(HashMap<String, String>... params) {
		String jsonString =null;
    	if(!NetworkManager.checkNetWorkStatus(context))
    	{
    		errorInfo=ErroCode.NET_CONNECT_ERRO;
    	}
    	else
    	{
    		String JsonStr = null;
	        try {
	        	JsonStr = NetworkManager.dopost(urlPath, params[0]);
	        	if (JsonStr != null && !JsonStr.equals("")) {

					JsonStr=StringUtils.rejectJsonString(JsonStr);
					
					JSONObject jObject = new JSONObject(JsonStr);
					String state = jObject.getString("status").toLowerCase();
					String result = jObject.getString("result");
					// Only status "ok" with a non-empty result yields a value; every other status
					// returns null without setting errorInfo.
					if(state.equals("ok"))
					{
						if(!StringUtils.isEmpty(result))
						{
							// An "ok" reply with an empty result also returns null and leaves
							// errorInfo unchanged.
							jsonString=result;
						}
					}
				} else
					errorInfo=ErroCode.NET_RETURN_ERRO;
			} catch (Exception e) {
				e.printStackTrace();
				errorInfo=ErroCode.NET_RETURN_ERRO;
			}
    	}
		return jsonString;
	}
	 /**
     * 获得服务器路径
     * @return
     */
	public String getUrlPath() {
		return urlPath;
	}
	/**
	 * 设置服务器路径
	 * @param urlPath
	 */
	public void setUrlPath(String urlPath) {
		this.urlPath = urlPath;
	}
	/**
	 * 获取错误信息
	 * @return
	 */
	public String getErrorInfo() {
		return errorInfo;
	}
	/**
	 * 设置错误信息
	 * @param errorInfo
	 */
	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}
}
