/*
 * Serializable record of a saved route: the origin city and station and the destination, each as a
 * name plus id, along with a display flag and an update-time string. Three constructors fill
 * progressively more fields, and any field not passed stays null or false. Nothing here parses or
 * validates values, so callers must supply matching name and id pairs.
 */
package com.mirebex.bean;

import java.io.Serializable;

/**
 * <p/>java实体对象
 * @ClassName: FavoriteLine 
 * 
 */
public class FavoriteLine implements Serializable {
	
	/**
	 * Only the second and third constructors or setId set this; the first constructor leaves it
	 * null.
	 */
	private String id;
	private String fromCityName;
	private String fromCityID;
	private String fromStaName;
	private String fromStaID;
	private String toDesName;
	private String toDesID;
	/**
	 * The field name is capitalised, but the accessors are isShowFront and setShowFront, so bean
	 * tooling sees a property called showFront. toString labels it isShowFront.
	 */
	private boolean ShowFront;
	/**
	 * Stored as a plain string with no format check. Only the third constructor and setUpdateTime
	 * set it.
	 */
	private String updateTime;
	public FavoriteLine() {
		super();
	}
	/**
	 * Leaves id and updateTime null.
	 */
	public FavoriteLine(String fromCityName, String fromCityID,
			String fromStaName, String fromStaID, String toDesName,
			String toDesID, boolean ShowFront) {
		super();
		this.fromCityName = fromCityName;
		this.fromCityID = fromCityID;
		this.fromStaName = fromStaName;
		this.fromStaID = fromStaID;
		this.toDesName = toDesName;
		this.toDesID = toDesID;
		this.ShowFront = ShowFront;
	}
	/**
	 * Same as the first constructor plus id; updateTime stays null.
	 */
	public FavoriteLine(String id, String fromCityName, String fromCityID,
			String fromStaName, String fromStaID, String toDesName,
			String toDesID, boolean isShowFront) {
		super();
		this.id = id;
		this.fromCityName = fromCityName;
		this.fromCityID = fromCityID;
		this.fromStaName = fromStaName;
		this.fromStaID = fromStaID;
		this.toDesName = toDesName;
		this.toDesID = toDesID;
		this.ShowFront = isShowFront;
	}
	
	/**
	 * The only constructor that sets every field.
	 */
	public FavoriteLine(String id, String fromCityName, String fromCityID,
			String fromStaName, String fromStaID, String toDesName,
			String toDesID, boolean showFront, String updateTime) {
		super();
		this.id = id;
		this.fromCityName = fromCityName;
		this.fromCityID = fromCityID;
		this.fromStaName = fromStaName;
		this.fromStaID = fromStaID;
		this.toDesName = toDesName;
		this.toDesID = toDesID;
		this.ShowFront = showFront;
		this.updateTime = updateTime;
	}
	/**  
	 * @return id
	 */
	
	public String getId() {
		return id;
	}
	/**  
	 * @param 设置 id 
	 */
	
	public void setId(String id) {
		this.id = id;
	}
	/**  
	 * @return fromCityName
	 */
	
	public String getFromCityName() {
		return fromCityName;
	}
	/**  
	 * @param 设置 fromCityName 
	 */
	
	public void setFromCityName(String fromCityName) {
		this.fromCityName = fromCityName;
	}
	/**  
	 * @return fromCityID
	 */
	
	public String getFromCityID() {
		return fromCityID;
	}
	/**  
	 * @param 设置 fromCityID 
	 */
	
	public void setFromCityID(String fromCityID) {
		this.fromCityID = fromCityID;
	}
	/**  
	 * @return fromStaName
	 */
	
	public String getFromStaName() {
		return fromStaName;
	}
	/**  
	 * @param 设置 fromStaName 
	 */
	
	public void setFromStaName(String fromStaName) {
		this.fromStaName = fromStaName;
	}
	/**  
	 * @return fromStaID
	 */
	
	public String getFromStaID() {
		return fromStaID;
	}
	/**  
	 * @param 设置 fromStaID 
	 */
	
	public void setFromStaID(String fromStaID) {
		this.fromStaID = fromStaID;
	}
	/**  
	 * @return toDesName
	 */
	
	public String getToDesName() {
		return toDesName;
	}
	/**  
	 * @param 设置 toDesName 
	 */
	
	public void setToDesName(String toDesName) {
		this.toDesName = toDesName;
	}
	/**  
	 * @return toDesID
	 */
	
	public String getToDesID() {
		return toDesID;
	}
	/**  
	 * @param 设置 toDesID 
	 */
	
	public void setToDesID(String toDesID) {
		this.toDesID = toDesID;
	}
	/**  
	 * @return isShowFront
	 */
	
	public boolean isShowFront() {
		// Returns false unless a constructor or setShowFront set it to true.
		return ShowFront;
	}
	/**  
	 * @param 设置 isShowFront 
	 */
	
	public void setShowFront(boolean isShowFront) {
		this.ShowFront = isShowFront;
	}
	
	/**  
	 * @return updateTime
	 */
	
	public String getUpdateTime() {
		return updateTime;
	}
	/**  
	 * @param 设置 updateTime 
	 */
	
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	/**
	 * Prints every field, including nulls, for example "id=null, updateTime=null" after the first
	 * constructor.
	 */
	@Override
	public String toString() {
		return "FavoriteLine [id=" + id + ", fromCityName=" + fromCityName
				+ ", fromCityID=" + fromCityID + ", fromStaName=" + fromStaName
				+ ", fromStaID=" + fromStaID + ", toDesName=" + toDesName
				+ ", toDesID=" + toDesID + ", isShowFront=" + ShowFront
				+ ", updateTime=" + updateTime + "]";
	}

}
