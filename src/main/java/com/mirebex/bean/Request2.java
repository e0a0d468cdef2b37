/*
 * Holds the orderid, totPrice, alinfo and mysign strings read from a JSON object by
 * getMerchantInfo; fields are public and also have accessors.
 */
package com.mirebex.bean;

import java.io.Serializable;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Request2 implements Serializable {
	public String orderid;
	public String totPrice;
	public String alinfo;
	public String mysign;
	
	public Request2() {
		super();
	}
	
	
	
	public Request2(String orderid, String totPrice, String alinfo,
			String mysign) {
		super();
		this.orderid = orderid;
		this.totPrice = totPrice;
		this.alinfo = alinfo;
		this.mysign = mysign;
	}
	public String getOrderid() {
		return orderid;
	}
	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}
	public String getTotPrice() {
		return totPrice;
	}
	public void setTotPrice(String totPrice) {
		this.totPrice = totPrice;
	}
	public String getAlinfo() {
		return alinfo;
	}
	public void setAlinfo(String alinfo) {
		this.alinfo = alinfo;
	}
	public String getMysign() {
		return mysign;
	}
	public void setMysign(String mysign) {
		this.mysign = mysign;
	}
	
	
	

	/**
	 * Returns null on null, empty or malformed input or a missing key; the totprice key fills
	 * totPrice, and alinfo is URL-decoded with the platform default charset, turning percent
	 * escapes and plus signs into characters.
	 */
	public static Request2 getMerchantInfo(String chantinfo) {
		Request2 request = null;
		if (chantinfo != null && !chantinfo.equals("")) {
			try {
				JSONObject jo = new JSONObject(chantinfo);
				request = new Request2( 
						jo.getString("orderid"),jo.getString("totprice"),
						URLDecoder.decode(jo.getString("alinfo")),
						jo.getString("mysign"));

			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
		return request;
	}

}
