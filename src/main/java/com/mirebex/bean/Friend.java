package com.mirebex.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>java实体对象
 * @ClassName: Friend 
 * 
 */
public class Friend implements Serializable {
	/**
	 * Comments on the three fields describe an emergency contact's name, ID number and phone.
	 */
	private String ufname; //紧急联系人姓名
	private String ufpaperno; //证件号码
	private String ufmobile; // 电话
	
	
	
	
	/**
	 * Needed where an instance is built empty and filled through setters.
	 */
	public Friend() {
		super();
	}


	/**
	 * @param ufname
	 * @param ufpaperno
	 * @param ufmobile
	 */
	public Friend(String ufname, String ufpaperno, String ufmobile) {
		super();
		this.ufname = ufname;
		this.ufpaperno = ufpaperno;
		this.ufmobile = ufmobile;
	}

	
	@Override
	public String toString() {
		return "Friend [ufname=" + ufname + ", ufpaperno=" + ufpaperno
				+ ", ufmobile=" + ufmobile + "]";
	}


	/**
	 * @return the ufname
	 */
	public String getUfname() {
		return ufname;
	}
	/**
	 * @param ufname the ufname to set
	 */
	public void setUfname(String ufname) {
		this.ufname = ufname;
	}
	/**
	 * @return the ufpaperno
	 */
	public String getUfpaperno() {
		return ufpaperno;
	}
	/**
	 * @param ufpaperno the ufpaperno to set
	 */
	public void setUfpaperno(String ufpaperno) {
		this.ufpaperno = ufpaperno;
	}
	/**
	 * @return the ufmobile
	 */
	public String getUfmobile() {
		return ufmobile;
	}
	/**
	 * @param ufmobile the ufmobile to set
	 */
	public void setUfmobile(String ufmobile) {
		this.ufmobile = ufmobile;
	}


	/**  
	 * @Title: GetFriendList
	 * @param jsonstr
	 * @return List<Friend>，解析出错时返回已解析的部分
	 */  
	public static List<Friend> GetFriendList(String jsonstr) {
		// The list is returned even on failure, so callers receive a possibly partial or empty
		// list rather than null.
		List<Friend> friends = new ArrayList<Friend>();
		JSONArray arr;
		try {
			// Null or malformed input throws here and yields an empty list.
			arr = new JSONArray(jsonstr);
			for (int i = 0; i < arr.length(); i++) {
				JSONObject temp = (JSONObject) arr.get(i);
				// The phone comes from the key ufphone, not ufmobile, while the field is named
				// ufmobile.
				Friend friend=new Friend(temp.getString("ufname"),temp.getString("ufpaperno"),temp.getString("ufphone"));
				friends.add(friend);
			}
			// Returns the same list as the fallback at the end, so both paths behave alike.
			return friends;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return friends;
	}


	
	
	
}
