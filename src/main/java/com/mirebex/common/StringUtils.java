/*
 * Shared helpers for text, dates, validation, preferences and app versions. Dates pass between
 * methods as strings in the fixed formats below, so values from getToday, DayAdd and getTodayYM
 * compare correctly as plain strings, and times written by nowAddSec can be checked later with
 * DateCompare. The parsing helpers return a fallback value instead of throwing.
 */
package com.mirebex.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;

import com.mirebex.bean.AppVersion;
import com.mirebex.bean.Order;
import com.mirebex.bean.Passenger;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 字符串、日期、版本及SharedPreferences的常用操作
 */
public class StringUtils {

	private static final String DATE_FORMAT = "yyyy-MM-dd";
	private static final String MONTH_FORMAT = "yyyy-MM";
	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	/**
	 * Eleven digits starting with 1; spaces and country prefixes are not accepted.
	 */
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/**
	 * null或空字符串
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * UTF-8字节的MD5，32位小写十六进制
	 */
	public static String MD5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < digest.length; i++) {
				// OR-ing 0x100 forces three hex digits so substring(1) keeps two with a leading
				// zero: byte 0x0a gives "10a" and then "0a".
				sb.append(Integer.toHexString((digest[i] & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Both MD5 and UTF-8 are required on every Java platform, so these branches become
			// unchecked exceptions.
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 截取字符串，length为0时截到末尾
	 */
	public static String substr(String str, int start, int length) {
		// Lengths past the end clamp to it: substr("abcdef", 2, 3) is "cde" and substr("abc", 1,
		// 5) is "bc"; a start past the end still throws.
		if (length == 0 || start + length > str.length())
			return str.substring(start);
		return str.substring(start, start + length);
	}

	/**
	 * 去掉JSON字符串前的BOM
	 */
	public static String rejectJsonString(String str) {
		// Loops so that several leading marks are all removed; a null or empty input is returned
		// unchanged.
		while (!isEmpty(str) && str.codePointAt(0) == 65279)
			str = substr(str, 1, 0);
		return str;
	}

	/**
	 * 把服务器返回的HTML换行和实体转为纯文本
	 */
	public static String stringReplace(String str) {
		if (str == null)
			return "";
		// &amp; is decoded last so that "&amp;lt;" becomes the text "&lt;" rather than "<".
		return str.replaceAll("(?i)<br\\s*/?>", "\n").replace("&nbsp;", " ")
				.replace("&lt;", "<").replace("&gt;", ">")
				.replace("&quot;", "\"").replace("&amp;", "&");
	}

	public static int toInt(String str) {
		return toInt(str, 0);
	}

	public static int toInt(String str, int defValue) {
		try {
			// Catching Exception covers null (trim throws), non-numbers and values beyond int
			// range, all giving defValue.
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return defValue;
		}
	}

	public static float toFloat(String str, float defValue) {
		try {
			return Float.parseFloat(str.trim());
		} catch (Exception e) {
			return defValue;
		}
	}

	/**
	 * "1"或"true"为真
	 */
	public static boolean toBool2(String str) {
		// Surrounding spaces are ignored and "TRUE" matches; null and anything else are false.
		return str != null && (str.trim().equals("1") || str.trim().equalsIgnoreCase("true"));
	}

	/**
	 * 今天，yyyy-MM-dd
	 */
	public static String getToday() {
		return new SimpleDateFormat(DATE_FORMAT).format(new Date());
	}

	public static String Today() {
		return getToday();
	}

	/**
	 * 日期加减天数，yyyy-MM-dd
	 */
	public static String DayAdd(String date, int days) {
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(format.parse(date));
			// Calendar carries across month and year ends, so adding 1 to a month's last day gives
			// the first of the next.
			calendar.add(Calendar.DAY_OF_MONTH, days);
			return format.format(calendar.getTime());
		} catch (ParseException e) {
			// An unparseable date is returned unchanged, so callers get their input back rather
			// than an error.
			return date;
		}
	}

	/**
	 * 本月，yyyy-MM
	 */
	public static String getTodayYM() {
		return new SimpleDateFormat(MONTH_FORMAT).format(new Date());
	}

	/**
	 * 月份加减，超过本月时返回原月份
	 */
	public static String DateAdd(String month, int step) {
		SimpleDateFormat format = new SimpleDateFormat(MONTH_FORMAT);
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(format.parse(month));
			calendar.add(Calendar.MONTH, step);
			String result = format.format(calendar.getTime());
			// yyyy-MM strings sort in date order, so this check blocks stepping past the current
			// month and returns the input unchanged.
			if (result.compareTo(getTodayYM()) > 0)
				return month;
			return result;
		} catch (ParseException e) {
			return month;
		}
	}

	/**
	 * 当前时间加秒数，yyyy-MM-dd HH:mm:ss
	 */
	public static String nowAddSec(long seconds) {
		return new SimpleDateFormat(TIME_FORMAT).format(new Date(System
				.currentTimeMillis() + seconds * 1000));
	}

	/**
	 * 时间是否还在当前时间之后（令牌未过期）
	 */
	public static boolean DateCompare(String time) {
		if (isEmpty(time))
			return false;
		try {
			// Empty or unparseable times count as expired; otherwise true only while the time is
			// still ahead of now.
			return new SimpleDateFormat(TIME_FORMAT).parse(time).getTime() > System
					.currentTimeMillis();
		} catch (ParseException e) {
			return false;
		}
	}

	/**
	 * 11位手机号
	 */
	public static boolean checkphone(String phone) {
		return phone != null && PHONE.matcher(phone).matches();
	}

	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	/**
	 * 字母和数字组成的随机字符串
	 */
	public static String getRandomString(int length) {
		Random random = new Random();
		StringBuilder sb = new StringBuilder();
		// A length of zero or less gives an empty string.
		for (int i = 0; i < length; i++) {
			sb.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
		}
		return sb.toString();
	}

	public static void changeSharedPreStat(Context context, String name,
			String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(name,
				Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static void changeSharedPreStat(Context context, String name,
			String key, Boolean value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(name,
				Context.MODE_PRIVATE).edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * 未设置时为空字符串
	 */
	public static String getStringFromSharedPre(Context context, String name,
			String key) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE)
				.getString(key, "");
	}

	/**
	 * 未设置时为false
	 */
	public static boolean getBooleanFromSharedPre(Context context,
			String name, String key) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE)
				.getBoolean(key, false);
	}

	/**
	 * 未设置时为true
	 */
	public static boolean getBooleanFromSharedPrefortrue(Context context,
			String name, String key) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE)
				.getBoolean(key, true);
	}

	/**
	 * 当前应用的版本名称
	 */
	public static String getAppVersion(Context context) {
		try {
			String versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
			// A missing version name becomes an empty string, which checkVersion splits into one
			// part read as 0.
			return versionName == null ? "" : versionName;
		} catch (NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 比较服务器版本与当前版本，返回AppVersion.VERSION_*
	 */
	public static int checkVersion(Context context, String serverVersion) {
		if (isEmpty(serverVersion))
			return AppVersion.VERSION_HAVENT_UPDATE;
		String[] current = getAppVersion(context).split("\\.");
		String[] server = serverVersion.split("\\.");
		// Parts are compared left to right, missing parts count as 0 and non-numeric ones parse to
		// 0: current 1.2.3 against server 1.3.0 stops at the second part and recommends an update,
		// server 2.0 against 1.9 forces one, and 1.2 against 1.2.0 reports none.
		for (int i = 0; i < Math.max(current.length, server.length); i++) {
			int c = i < current.length ? toInt(current[i]) : 0;
			int s = i < server.length ? toInt(server[i]) : 0;
			// An older server part ends the comparison at once with no update.
			if (s < c)
				return AppVersion.VERSION_HAVENT_UPDATE;
			if (s > c) {
				if (i == 0)
					return AppVersion.VERSION_FORCED_UPDATE;
				if (i == 1)
					return AppVersion.VERSION_RECOMMENDED_UPDATE;
				return AppVersion.VERSION_HAVE_UPDATE;
			}
		}
		return AppVersion.VERSION_HAVENT_UPDATE;
	}

	/**
	 * 乘车人列表转为JSON数组，键名与Passenger.GetPassengerList一致
	 */
	public static JSONArray passengers2JSON(List<Passenger> list) {
		JSONArray arr = new JSONArray();
		try {
			for (Passenger passenger : list) {
				JSONObject temp = new JSONObject();
				// Null optional fields are written as empty strings so every key is present, and
				// numeric fields go out as their String.valueOf text.
				temp.put("fid", passenger.getOrderID() == null ? "" : passenger.getOrderID());
				temp.put("tktname", passenger.getpName());
				temp.put("paperno", passenger.getpPaperno());
				temp.put("tktphone", passenger.getpMobile());
				temp.put("price", String.valueOf(passenger.getpPrice()));
				temp.put("insurenum", String.valueOf(passenger.getpInsurecount()));
				temp.put("insurefee", String.valueOf(passenger.getpInsurefee()));
				temp.put("chargefee", String.valueOf(passenger.getpChargefee()));
				temp.put("totprice", String.valueOf(passenger.getpTotalfee()));
				temp.put("tktpass", passenger.getpTktpass() == null ? "" : passenger.getpTktpass());
				temp.put("insureid", passenger.getInsureid() == null ? "" : passenger.getInsureid());
				temp.put("tktqrcode", passenger.getTktQrcode() == null ? "" : passenger.getTktQrcode());
				arr.put(temp);
			}
		} catch (JSONException e) {
			// A JSON failure stops the loop, and the entries built so far are returned.
			e.printStackTrace();
		}
		return arr;
	}

	/**
	 * 订单号列表转为JSON数组
	 */
	public static JSONArray orders2JSON(List<Order> list) {
		JSONArray arr = new JSONArray();
		for (Order order : list) {
			// Only the order IDs are kept, in list order.
			arr.put(order.getOrderID());
		}
		return arr;
	}
}
