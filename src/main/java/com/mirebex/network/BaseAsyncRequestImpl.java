/*
 * Posts the first parameter map to the URL given at construction and interprets the JSON reply by
 * its status. "ok" returns the result text. "err" and "warn" return null and keep the result text
 * as errorInfo. Any other status returns null without touching errorInfo. Network and parsing
 * failures return null with an ErroCode message.
 */
package com.mirebex.network;

import android.content.Context;
import android.os.AsyncTask;

import com.mirebex.bean.ErroCode;
import com.mirebex.common.StringUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Api返回值为JsonObject  其中Result为返回结果
 */
public class BaseAsyncRequestImpl extends AsyncTask<HashMap<String, String>, Integer, String>{
	/**
	 * Starts empty, so getErrorInfo does not return null before any failure.
	 */
	private String errorInfo="";
    Context context;
    String pathWEBUrl;
    public BaseAsyncRequestImpl(Context context,String weburl)
    {
    	this.context=context;
    	pathWEBUrl=weburl;
    }
    
	@Override
	protected String doInBackground(HashMap<String, String>... params) {
		String result="";
    	if(!NetworkManager.checkNetWorkStatus(context))
    	{
    		errorInfo=ErroCode.NET_CONNECT_ERRO;
    		result = null;
    	}
    	else
    	{
	       
	        try {
	        	String JsonStr = NetworkManager.dopost(pathWEBUrl, params[0]);
	        	if (JsonStr != null && !JsonStr.equals("")) {
		        	// 去掉开头的BOM
		        	while (JsonStr.codePointAt(0) == 65279) {
						JsonStr = StringUtils.substr(JsonStr, 1, 0);
					}
		        	
					JSONObject jObject = new JSONObject(JsonStr);

					// The status is lowercased, so "OK" and "ok" are treated alike. A reply
					// lacking status or result throws JSONException and ends in the catch below.
					String state = jObject.getString("status").toLowerCase();
					String msg = jObject.getString("result");
					if(state.equals("err"))
					{
						errorInfo=msg;
						result = null;
					}
					else if(state.equals("ok"))
					{
						result = msg;
					}
					else if(state.equals("warn"))
					{
						errorInfo=msg;
						result = null;
					}
					else
					{
						result = null;
					}
				}
	        	else {
	        		result=null;
			    	errorInfo=ErroCode.NET_RETURN_ERRO;
				}
			} catch (Exception e) {
				e.printStackTrace();
				result=null;
		    	errorInfo=ErroCode.NET_RETURN_ERRO;
			}
    	}
		return result;
	}
	
	
	public String getErrorInfo() {
		return errorInfo;
	}

}
