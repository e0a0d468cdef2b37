/*
 * Plain serializable holder for one station's identifiers, name, address, bus notes, logo and
 * phone, plus staCode, isOpen and dateNum. There is no parsing or logic here; values enter through
 * the ten-argument constructor or the setters and are read back unchanged.
 */
package com.mirebex.bean;

import java.io.Serializable;

public class Station  implements Serializable{

	
	private String staId;//	编号
	private String statckId;  //所属城市ID
	private String staName;   //站点名称
	private String staaddress;	//站点地址
	private String stabuses;   //班车说明
	private String stalogo;
	private String tel;		//联系电话
	
	private String staCode;
	private boolean isOpen;
	private int dateNum;
	
	
	
	
	public Station() {
		super();
	}
	
	
	
	/**
	 * Argument order matches field declaration order; the eight String parameters mean a swapped
	 * pair compiles silently, so callers must keep this order.
	 */
	public Station(String staId, String statckId, String staName,
			String staaddress, String stabuses, String stalogo, String tel,
			String staCode, boolean isOpen, int dateNum) {
		super();
		this.staId = staId;
		this.statckId = statckId;
		this.staName = staName;
		this.staaddress = staaddress;
		this.stabuses = stabuses;
		this.stalogo = stalogo;
		this.tel = tel;
		this.staCode = staCode;
		this.isOpen = isOpen;
		this.dateNum = dateNum;
	}



	public String getStaId() {
		return staId;
	}
	public void setStaId(String staId) {
		this.staId = staId;
	}
	public String getStatckId() {
		return statckId;
	}
	public void setStatckId(String statckId) {
		this.statckId = statckId;
	}
	public String getStaName() {
		return staName;
	}
	public void setStaName(String staName) {
		this.staName = staName;
	}
	public String getStaaddress() {
		return staaddress;
	}
	public void setStaaddress(String staaddress) {
		this.staaddress = staaddress;
	}
	public String getStabuses() {
		return stabuses;
	}
	public void setStabuses(String stabuses) {
		this.stabuses = stabuses;
	}
	public String getStalogo() {
		return stalogo;
	}
	public void setStalogo(String stalogo) {
		this.stalogo = stalogo;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	
	
	
	
	public String getStaCode() {
		return staCode;
	}



	public void setStaCode(String staCode) {
		this.staCode = staCode;
	}



	/**
	 * The accessors are getIsOpen and setIsOpen, so the bean property name is isOpen rather than
	 * open.
	 */
	public boolean getIsOpen() {
		return isOpen;
	}
	public void setIsOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}



	public int getDateNum() {
		return dateNum;
	}



	public void setDateNum(int dateNum) {
		this.dateNum = dateNum;
	}

	
	
	
}
