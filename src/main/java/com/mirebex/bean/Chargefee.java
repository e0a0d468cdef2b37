package com.mirebex.bean;

import com.mirebex.common.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: Chargefee 
 */  
public class Chargefee {

	/**
	 * Stored as float, so amounts are binary approximations rather than exact decimal values.
	 */
	private float chargefee; //退票手续费
	

	public Chargefee() {
		super();
	}

	/**
	 * @param chargefee
	 */
	public Chargefee(float chargefee) {
		super();
		this.chargefee = chargefee;
	}

	/**
	 * @return the chargefee
	 */
	public float getChargefee() {
		return chargefee;
	}

	/**
	 * @param chargefee the chargefee to set
	 */
	public void setChargefee(float chargefee) {
		this.chargefee = chargefee;
	}

	/**  
	 * @Title: getChargefee
	 * @param jsonString
	 * @return Chargefee，解析失败或字符串为空时返回null
	 */
	public static Chargefee getChargefee(String jsonString) {
		// Null is returned both for empty input and for a parse failure, so callers cannot tell
		// the two apart.
		Chargefee chargefee = null;
		JSONObject temp;
		try {
			if (jsonString != null && !jsonString.equals("")) {
				temp = new JSONObject(jsonString);
				// A non-numeric chargefee string becomes 0 through the fallback, while a missing
				// key throws and yields null.
				chargefee=new Chargefee(StringUtils.toFloat(temp.getString("chargefee"),0));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return chargefee;
	}

	
	
	
}
