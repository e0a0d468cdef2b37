/*
 * Background request to NetworkManager.URL_CHARGEFEE that turns the reply's result text into a
 * Chargefee through Chargefee.getChargefee. Every null return comes with errorInfo set. Offline
 * gives the connection error, and a status other than "ok" gives the server's result text. A parse
 * failure of the result gives a decode error, and an empty reply or any exception gives the
 * remote-data error.
 */
package com.mirebex.network;

import android.content.Context;
import android.os.AsyncTask;

import com.mirebex.bean.Chargefee;
import com.mirebex.bean.ErroCode;
import com.mirebex.common.StringUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class ChargefeeServiceImpl extends AsyncTask<HashMap<String, String>, Integer, Chargefee>{
	/**
	 * Starts empty and is assigned only on failure paths.
	 */
	private String errorInfo="";
    Context context;
    public ChargefeeServiceImpl(Context context)
    {
    	this.context=context;
    }
    
	@Override
	protected Chargefee doInBackground(HashMap<String, String>... params) {
		Chargefee chargefee=null;
    	if(!NetworkManager.checkNetWorkStatus(context))
    	{
    		errorInfo=ErroCode.NET_CONNECT_ERRO;
    		chargefee = null;
    	}
    	else
    	{
	       
	        try {
	        	String JsonStr = NetworkManager.dopost(NetworkManager.URL_CHARGEFEE, params[0]);
	        	if (JsonStr != null && !JsonStr.equals("")) {
		        	// 去掉开头的BOM
		        	while (JsonStr.codePointAt(0) == 65279) {
						JsonStr = StringUtils.substr(JsonStr, 1, 0);
					}
		        	
					JSONObject jObject = new JSONObject(JsonStr);

					String state = jObject.getString("status").toLowerCase();
					String msg = jObject.getString("result");
					if(state.equals("ok"))
					{
						// getChargefee returning null means the result could not be parsed; that
						// is reported separately from a non-ok status.
						chargefee = Chargefee.getChargefee(msg);
						if(chargefee==null)
						{
							errorInfo=ErroCode.NET_RETURNORDATADECODE_ERRO;
							chargefee=null;
						}
					}
					else
					{
						// Any status other than "ok", including "err" and "warn", puts the
						// server's result text into errorInfo.
						errorInfo=msg;
						chargefee=null;
					}
				}
	        	else {
			    	errorInfo=ErroCode.NET_RETURN_ERRO;
					chargefee=null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				errorInfo=ErroCode.NET_RETURN_ERRO;
				chargefee=null;
			}
    	}
		return chargefee;
	}
	
	public String getErrorInfo() {
		return errorInfo;
	}
}
