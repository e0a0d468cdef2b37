package com.mirebex.network;

import android.content.Context;
import android.os.AsyncTask;

import com.mirebex.bean.Chargefee;
import com.mirebex.common.StringUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class ChargefeeServiceImpl extends AsyncTask<HashMap<String, String>, Integer, Chargefee>{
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
    		errorInfo="网络连接失败，请检查网络后重试";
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
						// getInsurefee returning null means the result could not be parsed; that
						// is reported separately from a non-ok status.
						chargefee = Chargefee.getInsurefee(msg);
						if(chargefee==null)
						{
							errorInfo="解析数据出错或远程返回数据错误，请联系我们";
							chargefee=null;
						}
					}
					else
					{
						// On a non-ok status the server's result text becomes the error message.
						errorInfo=msg;
						chargefee=null;
					}
				}
	        	else {
			    	errorInfo="远程返回数据错误，请联系我们";
					chargefee=null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				errorInfo="远程返回数据错误，请联系我们";
				chargefee=null;
			}
    	}
		return chargefee;
	}
	
	public String getErrorInfo() {
		return errorInfo;
	}
}
