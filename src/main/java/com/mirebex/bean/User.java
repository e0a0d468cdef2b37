/*
 * Holds a user's profile and builds one from a JSON object given as text. getUser and
 * getUserForAli parse the same keys, except that getUserForAli also reads password; both return
 * null on empty input or any JSON error. The string constants name keys, with USER_JF equal to the
 * jifen key read by both parsers, while others differ from the parsed keys, e.g. USER_USERID is
 * userid but the parsers read mID.
 */
package com.mirebex.bean;

import com.mirebex.common.StringUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements Serializable {

	public static final String USER_JF = "jifen";

	public static final String USER_PRONAME = "proname";
	public static final String USER_USERNAME = "username";
	public static final String USER_PASSWORD = "password";

	public static final String USER_AUTOLOGIN = "autologin";
	public static final String USER_CONFIG = "userconfig";
	public static final String USER_ISLOGIN = "islogin";
	public static final String USER_EMAIL = "email";
	public static final String USER_MOBILE = "mobile";
	public static final String USER_PAPERNO = "paperno";
	public static final String USER_USERID = "userid";



	private String userID;
	private String userName;
	private String proname;
	private String passWord;
	private String userJF;
	private String paperno;
	private String mobile;

	private String eMail;

	/**
	 * Labels differ from field names: proname prints as name, paperno as cardID and mobile as
	 * telPhone.
	 */
	@Override
	public String toString() {
		return "User [userID=" + userID + ", userName=" + userName + ", name="
				+ proname + ", passWord=" + passWord + ", userJF=" + userJF
				+ ", cardID=" + paperno + ", telPhone=" + mobile
				+ ", eMail=" + eMail + "]";
	}
	public User() {
		super();
	}

	
	/**
	 * Leaves passWord null; the parameters name, cardID and telPhone map to proname, paperno and
	 * mobile.
	 */
	public User(String userID, String userName, String name,  String userJF,
			String cardID, String telPhone,  String eMail) {
		super();
		this.userID = userID;
		this.userName = userName;
		this.proname = name;

		this.userJF = userJF;
		this.paperno = cardID;
		this.mobile = telPhone;
		
		this.eMail = eMail;
	}
	/**
	 * passWord comes fourth, between proname and userJF, and both constructors take only Strings,
	 * so the seven- and eight-argument forms are chosen purely by argument count.
	 */
	public User(String userID, String userName, String proname,
			String passWord, String userJF, String paperno, String mobile,
			String eMail) {
		super();
		this.userID = userID;
		this.userName = userName;
		this.proname = proname;
		this.passWord = passWord;
		this.userJF = userJF;
		this.paperno = paperno;
		this.mobile = mobile;
		this.eMail = eMail;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getProname() {
		return proname;
	}

	public void setProname(String proname) {
		this.proname = proname;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	
	public String getUserJF() {
		return userJF;
	}

	public void setUserJF(String userJF) {
		this.userJF = userJF;
	}

	public String getPaperno() {
		return paperno;
	}

	public void setPaperno(String paperno) {
		this.paperno = paperno;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String geteMail() {
		return eMail;
	}

	public void seteMail(String eMail) {
		this.eMail = eMail;
	}

	/**
	 * Uses the seven-argument constructor, so the returned user has no password even if the JSON
	 * has one; a missing key among the seven makes getString throw and the result stays null.
	 */
	public static User getUser(String jsonString) {

		User tempuser = null;
		if (!StringUtils.isEmpty(jsonString)) {
			try {
				JSONObject temp = new JSONObject(jsonString);
				tempuser = new User(temp.getString("mID"),temp.getString("usrName"),
						temp.getString("proName"), 
						temp.getString("jifen"), temp.getString("paperNo"),
						temp.getString("mobile"), temp.getString("email")
                         );

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return tempuser;
	}


	/**
	 * Same as getUser but also requires the password key; JSON without it yields null here even
	 * though getUser would succeed on it.
	 */
	public static User getUserForAli(String jsonString) {

		User tempuser = null;
		if (!StringUtils.isEmpty(jsonString)) {
			try {
				JSONObject temp = new JSONObject(jsonString);
				tempuser = new User(temp.getString("mID"),temp.getString("usrName"),
						temp.getString("proName"), 
						temp.getString("password"),
						temp.getString("jifen"), temp.getString("paperNo"),
						temp.getString("mobile"), temp.getString("email")
                         );

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return tempuser;
	}
	
	
}
