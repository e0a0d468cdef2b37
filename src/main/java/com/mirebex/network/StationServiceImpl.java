/*
 * Loads the bus stations of one city and keeps a local database copy through StationService.
 * doInBackground needs a "cityid" entry in the first map and builds the DAO for that city. When
 * the network is down, it returns the stations already stored. Otherwise it posts the caller's
 * fields, parses the status and result envelope, and GetStationList turns the result array into
 * Station objects, saving each one as it goes. Errors are recorded in errorInfo, and a list can
 * come back together with an error message.
 */
package com.mirebex.network;

import android.content.Context;
import android.os.AsyncTask;

import com.mirebex.bean.ErroCode;
import com.mirebex.bean.Station;
import com.mirebex.common.StringUtils;
import com.mirebex.dao.StationService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取站点数据Service
 */
public class StationServiceImpl extends
		AsyncTask<HashMap<String, String>, Integer, List<Station>> {

	private String errorInfo = "";

	Context context;

	/**
	 * This field is set anew in each doInBackground run. GetStationList and getStaFromDB both use
	 * it, so they work only after doInBackground has assigned it.
	 */
	StationService stationService;

	public StationServiceImpl(Context context) {
		this.context = context;
	}

	@Override
	protected List<Station> doInBackground(HashMap<String, String>... params) {
		// Starts as an empty list, so the early exits below hand back an empty list rather than
		// null.
		List<Station> returnStaList = new ArrayList<Station>();

		// 判断参数
		if (!params[0].containsKey("cityid")) {
			errorInfo = "城市ID为空";
			return returnStaList;
		}

		// 创建DAO
		stationService = new StationService(context, params[0].get("cityid"));

		// 判断网络是否畅通
	 	boolean flag = NetworkManager.checkNetWorkStatus(context);
		if (!flag) {
			errorInfo = ErroCode.NET_CONNECT_ERRO;
			// 提取本地数据
			if (stationService != null)
				returnStaList = getStaFromDB();
			return returnStaList;
		}

		// 处理耗时操作
		try {
			String JsonStr = NetworkManager.dopost(NetworkManager.URL_STALIST, params[0]);
			if (JsonStr == null || JsonStr.equals("")) {
				errorInfo = ErroCode.NET_RETURN_ERRO;
				// Unlike the offline branch, an empty reply does not fall back to stored data.
				return returnStaList;
			}
			// 去掉开头的BOM字符
			while (JsonStr.codePointAt(0) == 65279) {
				JsonStr = StringUtils.substr(JsonStr, 1, 0);
			}
			JSONObject jObject = new JSONObject(JsonStr);
			String state = jObject.getString("status").toLowerCase();
			String result = jObject.getString("result");
			if (state.equals("ok")) {
				// GetStationList writes to the database as it parses, so a successful fetch also
				// refreshes the local copy.
				returnStaList = GetStationList(result);
				
			} else {
				// On a non-ok status the server's result text becomes the error and the list stays
				// empty.
				errorInfo = result;
			}

		} catch (Exception e) {
			e.printStackTrace();
			errorInfo = ErroCode.NET_RETURN_ERRO;
		}

		return returnStaList;
	}

	/**
	 * Each array element must carry every key read below, because getString throws JSONException
	 * when one is missing. That exception discards the stations parsed so far and returns a fresh
	 * empty list with a return error.
	 */
	protected List<Station> GetStationList(String stationJson) {
		List<Station> templiststas = new ArrayList<Station>();
		try {
			JSONArray arr = new JSONArray(stationJson);
			for (int i = 0; i < arr.length(); i++) {
				JSONObject temp = (JSONObject) arr.get(i);
				Station station = new Station();
				station.setStatckId(temp.getString("tck_ident"));
				station.setStaId(temp.getString("siid"));
				station.setStaaddress(temp.getString("address"));
				station.setStaName(temp.getString("siname"));
				station.setStalogo(temp.getString("logo"));
				station.setTel(temp.getString("tel"));
				station.setStaCode(temp.getString("pinyin"));
				station.setStabuses(temp.getString("buses"));
				// isOpenSell and datenum arrive as strings and go through StringUtils converters
				// before being stored.
				station.setIsOpen(StringUtils.toBool2(temp.getString("isOpenSell")));
				station.setDateNum(StringUtils.toInt(temp.getString("datenum")));
				templiststas.add(station);

				
				//保存到数据库
				stationService.save(station);

			}
			
			return templiststas;

		} catch (JSONException e) {
			e.printStackTrace();
			errorInfo = ErroCode.NET_RETURN_ERRO;
			return new ArrayList<Station>();
		}

	}

	public String getErrorInfo() {
		return errorInfo;
	}

	private List<Station> getStaFromDB() {
		// Returns null only when no DAO has been created yet. Otherwise it returns whatever
		// StationService.getScrollData gives for 0, 0.
		return stationService == null ? null : stationService.getScrollData(0, 0);
	}

}
