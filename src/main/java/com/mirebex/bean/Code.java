/*
 * Shared constants: the settings file name and its entry keys, plus request codes that tell
 * screens apart when a started screen returns its result.
 */
package com.mirebex.bean;

/**
 * 常量定义类<br/>
 * 定义配置项名称与页面跳转返回码
 * 
 * 
 */
public final class Code {

	/**
	 * The other SETTING_* strings name entries stored inside this file.
	 */
	public static final String SETTING_CONFIG = "setting";// 配置项保存文件名称
	public static final String SETTING_AUTOCHECKVER = "autocheckver";// 用户使用自动更新时间
	public static final String SETTING_VOICE = "voice";// 是否启用声音
	public static final String SETTING_ANDROIDID = "androidid";// 获取AndroidId

	/*** Activity页面跳转返回码标识 ***/
	public static final int INTENT_RESULT_CITY = 0; // 选择City
	public static final int INTENT_RESULT_STA = 1; // 选择Station
	public static final int INTENT_RESULT_DES = 2; // 选择Des
	public static final int INTENT_RESULT_DATE = 3; // 选择日期
	public static final int INTENT_RESULT_USERLOGIN = 4; // 用户登录
	public static final int INTENT_RESULT_FRIEND = 5; // 车票常用人选择
	public static final int INTENT_RESULT_YOUHUI = 6; // 优惠选择
	public static final int INTENT_RESULT_COUNT = 7; // 购票数量
	public static final int INTENT_RESULT_USERINFOUPDATE = 8; // 更新用户信息
	public static final int INTENT_RESULT_USERPASSUPDATE = 9; // 修改用户登录密码
	public static final int INTENT_RESULT_REGISTER = 10; // 快速注册
	/**
	 * The codes run 0 through 11 with no duplicates. A new code needs an unused value, such as 12,
	 * so handlers can still tell results apart.
	 */
	public static final int INTENT_RESULT_TKTPWD = 11; // 输入票务密码

}
