/*
 * Holds one ticket holder's details and fees for an order, and turns a JSON array of such records
 * into a list of these objects. GetPassengerList is the only shown path from JSON: it feeds each
 * element's string fields, with prices and counts parsed by StringUtils, into the twelve-argument
 * constructor. The other constructors fill narrower subsets and leave the rest at Java defaults
 * (null strings, zero numbers), so which fields are set depends on which constructor a caller
 * picks. Setters let any field change afterwards, and nothing here checks that the total matches
 * its parts.
 */
package com.mirebex.bean;

import com.mirebex.common.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Passenger implements Serializable {

	
	private String pName;
	private String pPaperno;
	private String pMobile;
	private float pPrice;
	private int pInsurecount;
	private float pInsurefee;
	private float pChargefee;
	private float pTotalfee;
	private String pTktpass;
	private String orderID;
	private String tktQrcode;
	private String insureid;
	
	
	
	public Passenger() {
		super();
	}
	/**
	 * Sets every passenger field except orderID, tktQrcode and insureid, which stay null.
	 */
	public Passenger(String pName, String pPaperno, String pMobile,
			float pPrice, int pInsurecount, float pInsurefee,
			float pChargefee, float pTotalfee, String pTktpass) {
		super();
		this.pName = pName;
		this.pPaperno = pPaperno;
		this.pMobile = pMobile;
		this.pPrice = pPrice;
		this.pInsurecount = pInsurecount;
		this.pInsurefee = pInsurefee;
		this.pChargefee = pChargefee;
		this.pTotalfee = pTotalfee;
		this.pTktpass = pTktpass;
	}
	/**
	 * Same as the nine-argument form but without pTktpass, so pTktpass also stays null; the two
	 * differ only in arity, so passing or omitting the last string picks between them.
	 */
	public Passenger(String pName, String pPaperno, String pMobile,
			float pPrice, int pInsurecount, float pInsurefee,
			float pChargefee, float pTotalfee) {
		super();
		this.pName = pName;
		this.pPaperno = pPaperno;
		this.pMobile = pMobile;
		this.pPrice = pPrice;
		this.pInsurecount = pInsurecount;
		this.pInsurefee = pInsurefee;
		this.pChargefee = pChargefee;
		this.pTotalfee = pTotalfee;
	}
	
	/**
	 * Takes orderID first and ends with insureid then tktQrcode; both are Strings, so swapping
	 * them at a call site compiles without error and silently stores each in the other's field.
	 */
	public Passenger(String orderID, String pName, String pPaperno,
			String pMobile, float pPrice, int pInsurecount, float pInsurefee,
			float pChargefee, float pTotalfee, String pTktpass, String insureid,String tktQrcode) {
		super();
	
		this.orderID = orderID;
		this.pName = pName;
		this.pPaperno = pPaperno;
		this.pMobile = pMobile;
		this.pPrice = pPrice;
		this.pInsurecount = pInsurecount;
		this.pInsurefee = pInsurefee;
		this.pChargefee = pChargefee;
		this.pTotalfee = pTotalfee;
		this.pTktpass = pTktpass;
		this.insureid = insureid;
		this.tktQrcode = tktQrcode;
	}
	/**
	 * Unlike the other constructors, pInsurefee comes before pInsurecount here, and there is no
	 * pTotalfee or insureid parameter, so pTotalfee stays 0 and insureid stays null.
	 */
	public Passenger(String orderID, String pName, String pPaperno,String pMobile, float pPrice,float pInsurefee, int pInsurecount,float pChargefee, String pTktpass,String tktQrcode) {
		super();
		this.orderID = orderID;
		this.pName = pName;
		this.pPaperno = pPaperno;
		this.pMobile = pMobile;
		this.pPrice = pPrice;
		this.pInsurefee = pInsurefee;
		this.pInsurecount = pInsurecount;
		this.pChargefee = pChargefee;
		this.pTktpass = pTktpass;
		this.tktQrcode = tktQrcode;
	}
	
	
	/**
	 * The text leaves out orderID, tktQrcode and insureid, so two passengers that differ only in
	 * those print alike.
	 */
	@Override
	public String toString() {
		return "Passenger [pName=" + pName + ", pPaperno=" + pPaperno
				+ ", pMobile=" + pMobile + ", pPrice=" + pPrice
				+ ", pInsurecount=" + pInsurecount + ", pInsurefee="
				+ pInsurefee + ", pChargefee=" + pChargefee + ", pTotalfee="
				+ pTotalfee + ", pTktpass=" + pTktpass +  "]";
	}
	
		public String getOrderID() {
		return orderID;
	}
	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}
	public String getInsureid() {
		return insureid;
	}
	public void setInsureid(String insureid) {
		this.insureid = insureid;
	}

	public String getTktQrcode() {
		return tktQrcode;
	}
	public void setTktQrcode(String tktQrcode) {
		this.tktQrcode = tktQrcode;
	}
	public String getpName() {
		return pName;
	}
	public void setpName(String pName) {
		this.pName = pName;
	}
	public String getpPaperno() {
		return pPaperno;
	}
	public void setpPaperno(String pPaperno) {
		this.pPaperno = pPaperno;
	}
	public String getpMobile() {
		return pMobile;
	}
	public void setpMobile(String pMobile) {
		this.pMobile = pMobile;
	}
	public float getpPrice() {
		return pPrice;
	}
	public void setpPrice(float pPrice) {
		this.pPrice = pPrice;
	}
	public int getpInsurecount() {
		return pInsurecount;
	}
	public void setpInsurecount(int pInsurecount) {
		this.pInsurecount = pInsurecount;
	}
	public float getpInsurefee() {
		return pInsurefee;
	}
	public void setpInsurefee(float pInsurefee) {
		this.pInsurefee = pInsurefee;
	}
	public float getpChargefee() {
		return pChargefee;
	}
	public void setpChargefee(float pChargefee) {
		this.pChargefee = pChargefee;
	}
	public float getpTotalfee() {
		return pTotalfee;
	}
	public void setpTotalfee(float pTotalfee) {
		this.pTotalfee = pTotalfee;
	}
	public String getpTktpass() {
		return pTktpass;
	}
	public void setpTktpass(String pTktpass) {
		this.pTktpass = pTktpass;
	}
	/**
	 * Builds one Passenger per element of a JSON array, read through the 12-argument constructor
	 * so orderID, insureid and tktQrcode are filled. Every key is read with getString, so a single
	 * missing key throws JSONException and ends the loop. The passengers built before that element
	 * are still returned. Unparseable input gives an empty list, and no JSONException reaches the
	 * caller.
	 */
	public static List<Passenger> GetPassengerList(String jsonstr)
	{
		List<Passenger> passengers=new ArrayList<Passenger>();
      
			try {
				JSONArray arr=new JSONArray(jsonstr);
				 for(int i=0;i<arr.length();i++)
		        {
					// The cast assumes each array element is an object; any other element type
					// throws ClassCastException, which the JSONException handler does not catch,
					// so it reaches the caller.
					JSONObject temp=(JSONObject)arr.get(i);
		        	// Numeric fields arrive as strings and go through StringUtils with 0 as the
		        	// fallback argument; JSON keys differ from field names, e.g. fid fills
		        	// orderID, tktname fills pName and totprice fills pTotalfee.
		        	Passenger passenger=new Passenger(temp.getString("fid"),
		    				temp.getString("tktname"),
		    			    temp.getString("paperno"),
		    				temp.getString("tktphone"),
		    				StringUtils.toFloat(temp.getString("price"), 0),
		    				StringUtils.toInt(temp.getString("insurenum"),0),
		    				StringUtils.toFloat(temp.getString("insurefee"), 0),
		    				StringUtils.toFloat(temp.getString("chargefee"), 0),
		    				StringUtils.toFloat(temp.getString("totprice"), 0),
		    				temp.getString("tktpass"),
		    				temp.getString("insureid"),
		    				temp.getString("tktqrcode")
		    				);
		        	passengers.add(passenger);
		        	
		        }
				
	 
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		
		return passengers;
	}
		
}
