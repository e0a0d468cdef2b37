/*
 * Fetches the city list in the background and keeps the local CityService store in step with it.
 * Online, each city parsed from an "ok" reply is saved to the database as it is read. Offline, the
 * task sets the connection error and returns what getCityFromDB reads from that store. A non-ok
 * status, an empty reply or an exception sets errorInfo and returns an empty list, while a
 * malformed list returns null.
 */
package com.mirebex.network;

import android.content.Context;
import android.os.AsyncTask;

import com.mirebex.bean.City;
import com.mirebex.bean.ErroCode;
import com.mirebex.common.StringUtils;
import com.mirebex.dao.CityService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityServiceImpl extends AsyncTask<HashMap<String, String>, Integer, List<City>>{
	private String errorInfo="";
    Context context;
	/**
	 * Created in the constructor, so it serves both for saving fresh cities and for the offline
	 * fallback.
	 */
	CityService cityService;
    public CityServiceImpl(Context context)
    {
    	this.context=context;
    	cityService=new CityService(context);
    }
	@Override
	protected List<City> doInBackground(HashMap<String, String>... params) {
		// Starts as an empty list, so every failure path except a malformed list returns a
		// non-null value.
		List<City> cityList =new ArrayList<City>();
    	if(!NetworkManager.checkNetWorkStatus(context))
    	{
    		// The connection error is reported even when cached cities are returned, so callers
    		// can see both.
    		errorInfo=ErroCode.NET_CONNECT_ERRO;
    		// 无网络时使用本地缓存的城市
    		if (cityService!=null) {
    			cityList = getCityFromDB();
			}
    	}
    	else
    	{

	        try {
	        	String JsonStr = NetworkManager.dopost(NetworkManager.URL_CITYLIST, params[0]);
	        	// An empty body returns the empty list with the remote-data error message.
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
						// GetCityList returns null on a decode error, and that null is passed
						// straight back to the caller.
						cityList = GetCityList(msg);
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
		return cityList;
	}
	
	private List<City> GetCityList(String cityStr)
	{
		List<City> cities = new ArrayList<City>();
		try {
			// Every element must carry all nine keys read below. A missing key throws
			// JSONException and discards the whole list, though cities saved before the failing
			// element stay in the database.
			JSONArray arr = new JSONArray(cityStr);
			for (int i = 0; i < arr.length(); i++) {
				JSONObject temp = (JSONObject) arr.get(i);
				City city = new City();
				city.setCityId(temp.getString("ctyid"));
				city.setCityName(temp.getString("ctyname"));
				city.setCityCode(temp.getString("ctycode"));
				city.setCityImg(temp.getString("ctylogo"));
				city.setCitypinyin(temp.getString("ctypinyin"));
				city.setCityInfo(temp.getString("ctyinfo"));
				city.setCityStationCount(temp.getString("count"));
				city.setCitySellDate(temp.getString("selldate"));
				city.setCityOpenStationCount(temp.getString("opencount"));
				cities.add(city);
				// Saving inside the loop keeps the stored cities matching the latest server data
				// for use when the network is down.
				cityService.save(city);//save or update
			}
		} catch (JSONException e) {
			errorInfo=ErroCode.DATA_DECODE_ERRO;
			e.printStackTrace();
			cities=null;
		}
		return cities;
	}
	public String getErrorInfo() {
		return errorInfo;
	}
	
	private List<City> getCityFromDB()
	{
		return cityService.getScrollData(0, 0);
	}
}
