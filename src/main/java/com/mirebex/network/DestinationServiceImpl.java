/*
 * Posts the first parameter map to NetworkManager.URL_DESLIST in the background. An "ok" reply's
 * result text is turned into a destination list through Destination.GetDestinationList. When
 * offline, on a non-ok status, on an empty reply or on any exception, the list is null. The non-ok
 * case stores the server's result text as errorInfo, and the others store an ErroCode message.
 */
package com.mirebex.network;

import android.content.Context;
import android.os.AsyncTask;

import com.mirebex.bean.Destination;
import com.mirebex.bean.ErroCode;
import com.mirebex.common.StringUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class DestinationServiceImpl extends AsyncTask<HashMap<String, String>, Integer, List<Destination>>{

	/**
	 * Starts empty; only failure paths assign it, and it is read through getErrorInfo.
	 */
	private  String errorInfo="";
	private  Context context;
	public DestinationServiceImpl(Context context) 
	{
		this.context=context;
	}
	@Override
	protected List<Destination> doInBackground(
			HashMap<String, String>... params) {
		// Stays null on every failure path, including an empty response body, which sets the
		// remote-data error message.
		List<Destination> returnDesList =null;
    	if(!NetworkManager.checkNetWorkStatus(context))
    	{
    		errorInfo=ErroCode.NET_CONNECT_ERRO;
    	}
    	else
    	{
	        try {
	        	String JsonStr = NetworkManager.dopost(NetworkManager.URL_DESLIST, params[0]);
	        	if (JsonStr != null && !JsonStr.equals("")) {
		        	// 去掉开头的BOM
		        	while (JsonStr.codePointAt(0) == 65279) {
						JsonStr = StringUtils.substr(JsonStr, 1, 0);
					}
		        	
					JSONObject jObject = new JSONObject(JsonStr);

					// Lowercased before comparison, so the server may send the status in any
					// letter case.
					String state = jObject.getString("status").toLowerCase();
					String msg = jObject.getString("result");
					if(state.equals("ok"))
					{
						returnDesList = Destination.GetDestinationList(msg);
					}
					else
					{
						errorInfo=msg;
					}
				}
	        	else
	        		errorInfo = ErroCode.NET_RETURN_ERRO;
	        	
			} catch (Exception e) {
				e.printStackTrace();
		    	errorInfo=ErroCode.NET_RETURN_ERRO;
			}
    	}
		return returnDesList;
	}
	
	public String getErrorInfo() {
		return errorInfo;
	}

}
