/*
 * Carries the merchant fields for a payment request, built from a JSON object by getMerchantInfo
 * and rendered as an XML payload by resultXML. resultXML dereferences the Request it is given, so
 * the null that getMerchantInfo can return has to be checked before passing it on. Fields are
 * public as well as having accessors, so either route can change them.
 */
package com.mirebex.bean;

import android.util.Xml;

import java.io.Serializable;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

public class Request implements Serializable{

	public String application ;
	public String ordertime ;
	public String orderid ;
	public String sign;
	public String merchantId;
	
	
	

	public Request() {
		super();
	}

	public Request( String application, String ordertime,
			String orderid, String sign, String merchantId) {
		super();
	
		this.application = application;
		this.ordertime = ordertime;
		this.orderid = orderid;
		this.sign = sign;
		this.merchantId = merchantId;
	}
	


	/**
	 * 支付数据xml拼接 
	 */
	 public static String resultXML(Request request) {
	        // Any exception during writing is caught and printed, and whatever reached the
	        // StringWriter up to that point is still returned, so the result may be a partial
	        // document or empty.
	        final XmlSerializer serializer = Xml.newSerializer();
	        final StringWriter writer = new StringWriter();
	        try {
	            serializer.setOutput(writer);
	            serializer.startDocument("utf-8", null);
	            // Children follow in a fixed order: application, merchantId, merchantOrderId,
	            // merchantOrderTime, sign, payResultUrl; orderid is written as merchantOrderId and
	            // ordertime as merchantOrderTime.
	            serializer.startTag("", "upomp");
	        
	            serializer.startTag("", "application");
	            serializer.text(request.getApplication());
	            serializer.endTag("", "application");
	            
	            serializer.startTag("", "merchantId");
	            serializer.text(request.getMerchantId());
	            serializer.endTag("", "merchantId");
	            
	            serializer.startTag("", "merchantOrderId");
	            serializer.text(request.getOrderid());
	            serializer.endTag("", "merchantOrderId");
	    
	            serializer.startTag("", "merchantOrderTime");
	            serializer.text(request.getOrdertime());
	            serializer.endTag("", "merchantOrderTime");
	            
	            
	            serializer.startTag("", "sign");
	            serializer.text(request.getSign());
	            serializer.endTag("", "sign");
	            
	            
	            serializer.startTag("", "payResultUrl");
	            // The result URL is a fixed literal rather than a field, so every request rendered
	            // here carries the same value.
	            serializer.text("http://www.pay.example/returnforphone.php");
	            serializer.endTag("", "payResultUrl");
	            
	        

	            serializer.endTag("", "upomp");

	            serializer.endDocument();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return writer.toString();
	    }
	 
	 
	public String getApplication() {
		return application;
	}
	public void setApplication(String application) {
		this.application = application;
	}

	public String getOrdertime() {
		return ordertime;
	}
	public void setOrdertime(String ordertime) {
		this.ordertime = ordertime;
	}
	public String getOrderid() {
		return orderid;
	}
	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}
	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	public String getMerchantId() {
		return merchantId;
	}
	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}
	
	
	/**
	 * Returns null when the input is null or empty, is not valid JSON, or lacks any of the five
	 * keys, since each getString throws on a missing key.
	 */
	public static Request getMerchantInfo(String chantinfo) {
		Request request = null;
		if (chantinfo != null && !chantinfo.equals("")) {
			try {
				JSONObject jo = new JSONObject(chantinfo);
				request = new Request( jo.getString("application"),
						jo.getString("ordertime"), jo.getString("orderid"),
						jo.getString("sign"), jo.getString("merchantId"));

			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
		return request;
	}
	 
	
}
