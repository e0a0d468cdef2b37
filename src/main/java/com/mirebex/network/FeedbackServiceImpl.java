package com.mirebex.network;

import android.content.Context;
import android.os.AsyncTask;

import com.mirebex.common.StringUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class FeedbackServiceImpl extends AsyncTask<HashMap<String, String> , Integer , Boolean> {

	Context context;
	private String errorInfo = "";
	
	public FeedbackServiceImpl(Context context)
	{
		this.context = context;
	}

	@Override
	protected Boolean doInBackground(HashMap<String, String>... params) {
		boolean flag = false;
		
		if(!NetworkManager.checkNetWorkStatus(context))
		{
			errorInfo = "网络连接失败，请检查网络后重试";
			return false;
		}
		else
		{
			try
			{
				String JsonStr = NetworkManager.dopost(NetworkManager.URL_FEEDBACK, params[0]);
				if(null != JsonStr && !JsonStr.equals(""))
				{
				    // strip leading byte order marks
				    while(JsonStr.codePointAt(0) == 65279)
				    	JsonStr = StringUtils.substr(JsonStr, 1, 0);
					JSONObject jObject = new JSONObject(JsonStr);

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
					errorInfo = "远程返回数据错误，请联系我们";
			}
			catch(Exception e)
			{
				flag = false;
				errorInfo = "远程返回数据错误，请联系我们";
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
