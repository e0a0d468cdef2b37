/*
 * Entity for a destination with an id, a name and a station code (dessta). GetDestinationList
 * turns a JSON array of objects into a list of these, reading the keys prtID, prtName and sta.
 */
package com.mirebex.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>java实体对象
 * 
 * 
 */
public class Destination implements Serializable {

	private String id;
	private String name;
	private String dessta;

	public Destination(String id, String name, String dessta) {
		this.id = id;
		this.name = name;
		this.dessta = dessta;
	}
	public Destination() {
		super();
	}

	
	/**
	 * Leaves dessta null, so toString prints "code=null" for objects built this way.
	 */
	public Destination(String id, String stationName) {
		this.id = id;
		this.name = stationName;
	}

	@Override
	public String toString() {
		// The dessta field is printed under the label "code".
		return "Destination [id=" + id + ", name=" + name + ", code=" + dessta
				+ "]";
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDessta() {
		return dessta;
	}

	public void setDessta(String dessta) {
		this.dessta = dessta;
	}

	/**
	 * The JSONException is not caught, so one malformed element or missing key aborts the whole
	 * list. An empty array "[]" gives an empty list.
	 */
	public static List<Destination> GetDestinationList(String destination) throws JSONException {
		List<Destination> destinations = new ArrayList<Destination>();
		JSONArray arr;
		arr = new JSONArray(destination);
		for (int i = 0; i < arr.length(); i++) {
			Destination des = new Destination();
			// The cast assumes each element is an object; any other element throws
			// ClassCastException.
			JSONObject temp = (JSONObject) arr.get(i);
			des.setId(temp.getString("prtID"));
			des.setName(temp.getString("prtName"));
			des.setDessta(temp.getString("sta"));
			destinations.add(des);
		}
		return destinations;
	}
}
