/*
 * Requests the line list on a background thread and hands the result field to Line.GetLineList. On
 * a non-ok status, a missing connection, an empty reply or any exception, the task returns null
 * and records why in errorInfo.
 */
package com.mirebex.network;

import android.content.Context;
import android.os.AsyncTask;

import com.mirebex.bean.ErroCode;
import com.mirebex.bean.Line;
import com.mirebex.common.StringUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class LineServiceImpl extends AsyncTask<HashMap<String, String> , Integer , List<Line>> {

	Context context;
	private String errorInfo = "";
	
	public LineServiceImpl(Context context)
	{
		this.context = context;
	}

	@Override
	protected List<Line> doInBackground(HashMap<String, String>... params) {
		List<Line> returnList = null;
		
		if(!NetworkManager.checkNetWorkStatus(context))
		{
			errorInfo = ErroCode.NET_CONNECT_ERRO;
			return returnList;
		}
		else
		{
			try
			{
				String JsonStr = NetworkManager.dopost(NetworkManager.URL_LINELIST, params[0]);
				if(null != JsonStr && !JsonStr.equals(""))
				{
				    // strip leading byte order marks
				    while(JsonStr.codePointAt(0) == 65279)
				    	JsonStr = StringUtils.substr(JsonStr, 1, 0);
					JSONObject jObject = new JSONObject(JsonStr);

					// Success needs status to equal ok after lowercasing, so OK also passes. Any
					// other value, including ok with spaces, is treated as a server error, and its
					// result text becomes errorInfo.
					String state = jObject.getString("status").toLowerCase();
					String result = jObject.getString("result");
					if(state.equals("ok"))
						returnList = Line.GetLineList(result);
					else
						errorInfo = result;
				}
				else
					errorInfo = ErroCode.NET_RETURN_ERRO;
			}
			catch(Exception e)
			{
				errorInfo = ErroCode.NET_RETURN_ERRO;
				e.printStackTrace();
			}
			
			return returnList;
		}
	}

	public String getErrorInfo()
	{
		return errorInfo;
	}
}
