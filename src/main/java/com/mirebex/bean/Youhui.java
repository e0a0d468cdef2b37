/*
 * Models one discount offer and parses a JSON array of them into a list. getList reads each
 * element's keys, converting string amounts with StringUtils, and builds objects through the
 * nine-argument constructor; the class has no other logic.
 */
package com.mirebex.bean;

import com.mirebex.common.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Youhui implements Serializable {

	
	
	private int type;
	private float zhe; //折扣
	private String otid; //label
	
	private int zeng  ; //送票
	private float zheprice ;//vip card price
	
	private float prcprice;//优惠价格
	private boolean numlock; //是否允许修改数量
	private int onesell; //单独卖多少 
	private String yhname;
	
	
	public Youhui() {
		super();
	}
	
	public Youhui(int type, float zhe, String otid, int zeng, float zheprice,
			float prcprice, boolean numlock, int onesell,String yhname) {
		super();
		this.type = type;
		this.zhe = zhe;
		this.otid = otid;
		this.zeng = zeng;
		this.zheprice = zheprice;
		this.prcprice = prcprice;
		this.numlock = numlock;
		this.onesell = onesell;
		this.yhname = yhname;
	}
	
	
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public float getZhe() {
		return zhe;
	}
	public void setZhe(float zhe) {
		this.zhe = zhe;
	}
	public String getOtid() {
		return otid;
	}
	public void setOtid(String otid) {
		this.otid = otid;
	}
	public int getZeng() {
		return zeng;
	}
	public void setZeng(int zeng) {
		this.zeng = zeng;
	}
	public float getZheprice() {
		return zheprice;
	}
	public void setZheprice(float zheprice) {
		this.zheprice = zheprice;
	}
	public float getPrcprice() {
		return prcprice;
	}
	public void setPrcprice(float prcprice) {
		this.prcprice = prcprice;
	}
	public boolean isNumlock() {
		return numlock;
	}
	public void setNumlock(boolean numlock) {
		this.numlock = numlock;
	}
	public int getOnesell() {
		return onesell;
	}
	public void setOnesell(int onesell) {
		this.onesell = onesell;
	}
	public String getYhname() {
		return yhname;
	}
	public void setYhname(String yhname) {
		this.yhname = yhname;
	}
	
	
	
	/**
	 * jsonStr 转list
	 * @param jsonstr
	 * @return
	 */
	public static List<Youhui>  getList(String jsonstr)
	{
		List<Youhui> youhuis=new ArrayList<Youhui>();
		try {
			JSONArray arr=new JSONArray(jsonstr);
			 for(int i=0;i<arr.length();i++)
	        {
				// The cast requires each element to be a JSON object; any other type throws
				// ClassCastException, which is not caught here.
				JSONObject temp=(JSONObject)arr.get(i);
	        	// type, zeng and onesell use getInt while the price fields use getString plus
	        	// StringUtils with 0 as fallback; yhname is read from the youhuiMom key. Any
	        	// missing key throws JSONException, ending the loop with the earlier offers kept.
	        	Youhui youhui=new Youhui(temp.getInt("type"),
	        			StringUtils.toFloat(temp.getString("zhe"), 0),
	        			temp.getString("otid"),
	        			temp.getInt("zeng"),
	        			StringUtils.toFloat(temp.getString("zheprice"), 0),
	        			StringUtils.toFloat(temp.getString("prcprice"), 0),
	        			StringUtils.toBool2(temp.getString("numlock")),
	        			temp.getInt("onesell"),
	        			temp.getString("youhuiMom")
	        			);
	        	youhuis.add(youhui);
	        	
	        }
			
 
		} catch (JSONException e) {
			// The exception is only printed, so the caller gets the offers built before the
			// failure and cannot tell a short list from a failed parse.
			e.printStackTrace();
		}
	
		
		return youhuis;
	}
	
}
