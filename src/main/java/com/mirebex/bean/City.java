/*
 * Serializable bean for one departure city, so it can be passed between screens as a Serializable
 * extra. Every field, the counts and sell days included, is held as text and filled through the
 * constructor or the setters.
 */
package com.mirebex.bean;

import java.io.Serializable;

/**
 * Plain serializable holder for a departure city.
 */
public class City implements Serializable {

	private String cityId;
	private String cityName;
	private String cityCode;
	private String cityStationCount;		//车站数
	private String cityOpenStationCount;	//开通售票的车站数
	private String citySellDate;			//预售天数
	private String cityInfo;
	private String cityImg;					//图标地址
	private String citypinyin;

	/**
	 * No-argument form that leaves every field null until the setters fill it.
	 */
	public City() {
		super();
	}

	/**
	 * All nine parameters are Strings, so the compiler cannot catch a swapped pair; callers must
	 * pass them in this order, which matches the field order.
	 */
	public City(String cityId, String cityName, String cityCode,
			String cityStationCount, String cityOpenStationCount,
			String citySellDate, String cityInfo, String cityImg,
			String citypinyin) {
		super();
		this.cityId = cityId;
		this.cityName = cityName;
		this.cityCode = cityCode;
		this.cityStationCount = cityStationCount;
		this.cityOpenStationCount = cityOpenStationCount;
		this.citySellDate = citySellDate;
		this.cityInfo = cityInfo;
		this.cityImg = cityImg;
		this.citypinyin = citypinyin;
	}

	public String getCityId() {
		return cityId;
	}
	public void setCityId(String cityId) {
		this.cityId = cityId;
	}
	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	public String getCityCode() {
		return cityCode;
	}
	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
	public String getCityStationCount() {
		return cityStationCount;
	}
	public void setCityStationCount(String cityStationCount) {
		this.cityStationCount = cityStationCount;
	}
	public String getCityOpenStationCount() {
		return cityOpenStationCount;
	}
	public void setCityOpenStationCount(String cityOpenStationCount) {
		this.cityOpenStationCount = cityOpenStationCount;
	}
	/**
	 * Sell days come back as text; a caller needing a number must parse it, for example with
	 * StringUtils.toInt, and cope with a non-numeric value.
	 */
	public String getCitySellDate() {
		return citySellDate;
	}
	public void setCitySellDate(String citySellDate) {
		this.citySellDate = citySellDate;
	}
	public String getCityInfo() {
		return cityInfo;
	}
	public void setCityInfo(String cityInfo) {
		this.cityInfo = cityInfo;
	}
	public String getCityImg() {
		return cityImg;
	}
	public void setCityImg(String cityImg) {
		this.cityImg = cityImg;
	}
	public String getCitypinyin() {
		return citypinyin;
	}
	public void setCitypinyin(String citypinyin) {
		this.citypinyin = citypinyin;
	}
}
