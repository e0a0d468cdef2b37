/*
 * Posts the first parameter map to the estimate endpoint on a background thread and reduces the
 * JSON reply to true or false. When it returns false, getErrorInfo holds either a fixed error code
 * or the server's result text.
 */
package com.mirebex.network;

import android.content.Context;
import android.os.AsyncTask;

import com.mirebex.bean.ErroCode;
import com.mirebex.common.StringUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class EstimateServiceImpl extends AsyncTask<HashMap<String, String> , Integer , Boolean> {

	Context context;
	private String errorInfo = "";
	
	public EstimateServiceImpl(Context context)
	{
		this.context = context;
	}

	@Override
	protected Boolean doInBackground(HashMap<String, String>... params) {
		boolean flag = false;
		
		if(!NetworkManager.checkNetWorkStatus(context))
		{
			errorInfo = ErroCode.NET_CONNECT_ERRO;
			return false;
		}
		else
		{
			try
			{
				String JsonStr = NetworkManager.dopost(NetworkManager.URL_ESTIMATE, params[0]);
				if(null != JsonStr && !JsonStr.equals(""))
				{
				    // strip leading byte order marks
				    while(JsonStr.codePointAt(0) == 65279)
				    	JsonStr = StringUtils.substr(JsonStr, 1, 0);
					JSONObject jObject = new JSONObject(JsonStr);

					// Lowercasing lets both "OK" and "ok" succeed. A missing status or result key
					// throws JSONException, which the catch turns into the generic return error.
					String state = jObject.getString("status").toLowerCase();
					String result = jObject.getString("result");
					if(state.equals("ok"))
						flag = true;
					else
					{
						flag = false;
						errorInfo = result;
					}
				}
				else
					errorInfo = ErroCode.NET_RETURN_ERRO;
			}
			catch(Exception e)
			{
				flag = false;
				errorInfo = ErroCode.NET_RETURN_ERRO;
				e.printStackTrace();
			}
			
			return flag;
		}
	}
	
	public String getErrorInfo()
	{
		return errorInfo;
	}

}
