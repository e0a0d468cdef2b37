/*
 * Fetches insurance fee information on a background thread and returns the Insurefee bean built
 * from the reply's result field. Null means failure. errorInfo then tells apart no connection, an
 * unusable reply, a null bean from Insurefee.getInsurefee and the server's own message.
 */
package com.mirebex.network;

import android.content.Context;
import android.os.AsyncTask;

import com.mirebex.bean.ErroCode;
import com.mirebex.bean.Insurefee;
import com.mirebex.common.StringUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class InsurefeeServiceImpl extends AsyncTask<HashMap<String, String> , Integer , Insurefee> {

	Context context;
	private String errorInfo = "";
	
	public InsurefeeServiceImpl(Context context)
	{
		this.context = context;
	}

	@Override
	protected Insurefee doInBackground(HashMap<String, String>... params) {
		Insurefee returnBean = null;
		
		if(!NetworkManager.checkNetWorkStatus(context))
		{
			errorInfo = ErroCode.NET_CONNECT_ERRO;
			return returnBean;
		}
		else
		{
			try
			{
				String JsonStr = NetworkManager.dopost(NetworkManager.URL_INSUREFEE, params[0]);
				if(null != JsonStr && !JsonStr.equals(""))
				{
				    // strip leading byte order marks
				    while(JsonStr.codePointAt(0) == 65279)
				    	JsonStr = StringUtils.substr(JsonStr, 1, 0);
					JSONObject jObject = new JSONObject(JsonStr);

					String state = jObject.getString("status").toLowerCase();
					String result = jObject.getString("result");
					if(state.equals("ok"))
					{
						returnBean = Insurefee.getInsurefee(result);
						// A reply with ok status can still yield no bean. That case gets its own
						// code instead of the server text.
						if(null == returnBean)
							errorInfo = ErroCode.NET_RETURNORDATADECODE_ERRO;
					}
					else
					{
						errorInfo = result;
						// Returning here skips the shared return below; the result is null either
						// way.
						return null;
					}
				}
				else
					errorInfo = ErroCode.NET_RETURN_ERRO;
			}
			catch(Exception e)
			{
				errorInfo = ErroCode.NET_RETURN_ERRO;
				e.printStackTrace();
			}
			
			return returnBean;
		}
	}

	public String getErrorInfo()
	{
		return errorInfo;
	}
}
