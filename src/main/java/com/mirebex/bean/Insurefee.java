package com.mirebex.bean;

import com.mirebex.common.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** 保险相关信息实体类  
 * @ClassName: Insurefee 
 */  
public class Insurefee {
  
	/**
	 * Field comments describe an insurance product: name, premium, insurer, note, purchase mode
	 * and whether it is enabled.
	 */
	private String insurename; //保险名称,如意外伤害保险
	private float insurefee; //保险费
	private String insurepro; //保险公司
	private String insurememeo; //备注
	/**
	 * Per the field comment, 1 or 0 means single insurance that may be bought in several copies,
	 * and 2 means whole-trip insurance on the same day.
	 */
	private int insureonesell; //单数购买数目（1(0)单一投保[可多份],2全程投保[同日投保])
	private boolean insureisopen; //是否开启
	
	public Insurefee() {
		super();
	}
	

	/**
	 * @param insurename
	 * @param insurefee
	 * @param insurepro
	 * @param insurememeo
	 * @param insureonesell
	 * @param insureisopen
	 */
	public Insurefee(String insurename, float insurefee, String insurepro,
			String insurememeo, int insureonesell, boolean insureisopen) {
		super();
		this.insurename = insurename;
		this.insurefee = insurefee;
		this.insurepro = insurepro;
		this.insurememeo = insurememeo;
		this.insureonesell = insureonesell;
		this.insureisopen = insureisopen;
	}


	/**
	 * @return the insurename
	 */
	public String getInsurename() {
		return insurename;
	}

	/**
	 * @param insurename the insurename to set
	 */
	public void setInsurename(String insurename) {
		this.insurename = insurename;
	}

	/**
	 * @return the insurefee
	 */
	public float getInsurefee() {
		return insurefee;
	}

	/**
	 * @param insurefee the insurefee to set
	 */
	public void setInsurefee(float insurefee) {
		this.insurefee = insurefee;
	}

	/**
	 * @return the insurepro
	 */
	public String getInsurepro() {
		return insurepro;
	}

	/**
	 * @param insurepro the insurepro to set
	 */
	public void setInsurepro(String insurepro) {
		this.insurepro = insurepro;
	}

	/**
	 * @return the insurememeo
	 */
	public String getInsurememeo() {
		return insurememeo;
	}

	/**
	 * @param insurememeo the insurememeo to set
	 */
	public void setInsurememeo(String insurememeo) {
		this.insurememeo = insurememeo;
	}

	/**
	 * @return the insureonesell
	 */
	public int getInsureonesell() {
		return insureonesell;
	}

	/**
	 * @param insureonesell the insureonesell to set
	 */
	public void setInsureonesell(int insureonesell) {
		this.insureonesell = insureonesell;
	}

	/**
	 * @return the insureisopen
	 */
	public boolean getInsureisopen() {
		// Uses the get prefix rather than is, so bean tools see the property as getInsureisopen.
		return insureisopen;
	}

	/**
	 * @param insureisopen the insureisopen to set
	 */
	public void setInsureisopen(boolean insureisopen) {
		this.insureisopen = insureisopen;
	}

	/**  
	 * @Title: getInsurefee
	 * @param jsonString
	 * @return Insurefee，解析失败或字符串为空时返回null
	 */
	public static Insurefee getInsurefee(String jsonString) {
		// Null is returned for empty input and for any JSONException, including a missing key.
		Insurefee insurefee = null;
		JSONObject temp;
		try {
			if (jsonString != null && !jsonString.equals("")) {
				temp = new JSONObject(jsonString);
				// JSON keys inname, infee, inpro, inmemo, onesell and isopen map to the
				// constructor arguments in order; infee falls back to 0 when it is not numeric.
				insurefee=new Insurefee(temp.getString("inname"),StringUtils.toFloat(temp.getString("infee"),0),temp.getString("inpro"),temp.getString("inmemo"),StringUtils.toInt(temp.getString("onesell")),StringUtils.toBool2(temp.getString("isopen")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return insurefee;
	}
	
	
}
