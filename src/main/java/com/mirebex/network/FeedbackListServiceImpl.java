/*
 * Fetches the feedback list on a background thread. After a connectivity check it posts the first
 * parameter map, checks the reply's status and turns the result JSON array into a list of maps.
 * The task returns null on any failure and leaves the reason in errorInfo for getErrorInfo. An
 * empty array gives an empty list, not null.
 */
package com.mirebex.network;

import android.content.Context;
import android.os.AsyncTask;

import com.mirebex.bean.ErroCode;
import com.mirebex.common.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackListServiceImpl extends AsyncTask<HashMap<String, String> , Integer , List<HashMap<String, String>>> {

	Context context;
	private String errorInfo = "";
	
	public FeedbackListServiceImpl(Context context)
	{
		this.context = context;
	}

	@Override
	protected List<HashMap<String, String>> doInBackground(HashMap<String, String>... params) {
		List<HashMap<String, String>> returnList = null;
		
		if(!NetworkManager.checkNetWorkStatus(context))
		{
			errorInfo = ErroCode.NET_CONNECT_ERRO;
			return returnList;
		}
		else
		{
			try
			{
				String JsonStr = NetworkManager.dopost(NetworkManager.URL_FEEDBACKLIST, params[0]);
				if(null != JsonStr && !JsonStr.equals(""))
				{
				    // strip leading byte order marks
				    while(JsonStr.codePointAt(0) == 65279)
				    	JsonStr = StringUtils.substr(JsonStr, 1, 0);
					JSONObject jObject = new JSONObject(JsonStr);

					String state = jObject.getString("status").toLowerCase();
					String result = jObject.getString("result");
					// On success the result field must itself be a JSON array string. GetList can
					// still return null and set its own decode error.
					if(state.equals("ok"))
						returnList = GetList(result);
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

	/**
	 * Builds one map per array element with exactly the keys suggest and response. If any element
	 * lacks either key, the whole list becomes null rather than partial.
	 */
	private List<HashMap<String, String>> GetList(String Str)
	{
		List<HashMap<String, String>> templist = new ArrayList<HashMap<String,String>>();
		try {
			JSONArray arr = new JSONArray(Str);
			for(int i = 0; i < arr.length(); i++)
			{
				HashMap<String, String> param = new HashMap<String, String>();
				JSONObject temp = (JSONObject) arr.get(i);
				
				param.put("suggest", temp.getString("suggest"));
				param.put("response", temp.getString("response"));
				
				templist.add(param);
			}
		} catch (JSONException e) {
			errorInfo = ErroCode.DATA_DECODE_ERRO;
			e.printStackTrace();
			templist = null;
		}
		
		return templist;
	}
	
	public String getErrorInfo()
	{
		return errorInfo;
	}
}
