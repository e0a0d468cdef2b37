/*
 * Gathers the app's screen transitions into static methods. Each method builds an explicit Intent
 * for one activity class, attaches that screen's input as extras under fixed string keys, and
 * starts it. Methods ending in ForResult use startActivityForResult with a request code from Code,
 * so the target's result reaches the calling activity's onActivityResult under that code; the rest
 * only start the screen. Every method except showLineList casts the given Context to Activity, so
 * callers must pass an Activity or get a ClassCastException. A target can only find its input
 * under the exact key written here.
 */
package com.mirebex.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.mirebex.activity.AboutMeActivity;
import com.mirebex.activity.CityInfoActivity;
import com.mirebex.activity.CityListActivity;
import com.mirebex.activity.ConfirmActivity4Alipay;
import com.mirebex.activity.CountActivity;
import com.mirebex.activity.DateActivity;
import com.mirebex.activity.DesListActivity;
import com.mirebex.activity.FavoriteAddActivity;
import com.mirebex.activity.FavoriteListActivity;
import com.mirebex.activity.FeedbackActivity;
import com.mirebex.activity.FriendListActivity;
import com.mirebex.activity.LineListActivity;
import com.mirebex.activity.MyOrderInfoListActivity;
import com.mirebex.activity.MyOrderInfoPsgActivity;
import com.mirebex.activity.MyOrderListActivity;
import com.mirebex.activity.NoticeActivity;
import com.mirebex.activity.PasswordActivity;
import com.mirebex.activity.QrcodeActivity;
import com.mirebex.activity.SettingActivity;
import com.mirebex.activity.StaInfoActivity;
import com.mirebex.activity.StaListActivity;
import com.mirebex.activity.SubmitorderActivity;
import com.mirebex.activity.UserCenterActivity;
import com.mirebex.activity.UserGuideActivity;
import com.mirebex.activity.UserInfoUpdateActivity;
import com.mirebex.activity.UserLoginActivity;
import com.mirebex.activity.UserPassResetActivity;
import com.mirebex.activity.UserPassUpdateActivity;
import com.mirebex.activity.UserRegesterActivity;
import com.mirebex.activity.VersionUpdateActivity;
import com.mirebex.activity.YouhuiListActivity;
import com.mirebex.bean.AppVersion;
import com.mirebex.bean.City;
import com.mirebex.bean.Code;
import com.mirebex.bean.Destination;
import com.mirebex.bean.Line;
import com.mirebex.bean.Order;
import com.mirebex.bean.Passenger;
import com.mirebex.bean.Station;
import com.mirebex.bean.Youhui;

import java.io.Serializable;
import java.util.List;

/**
 * 统一跳转界面的管理类
 * 
 */
public class UIhelper {

	/**
	 * 显示城市选择列表
	 * 
	 * @param context
	 */
	public static void showCityListForResult(Context context) {
		// The picked city returns to the caller's onActivityResult under Code.INTENT_RESULT_CITY;
		// no input extras are sent.
		Intent intent = new Intent(context, CityListActivity.class);
		((Activity) context).startActivityForResult(intent, Code.INTENT_RESULT_CITY);
	}

	/**
	 * 显示城市信息
	 * 
	 * @param context
	 * @param city
	 */
	public static void showCityInfo(Context context, City city) {
		// A null city starts nothing and returns quietly, unlike showStaListForResult, which
		// dereferences its argument unchecked.
		if (city != null) {
			Intent intent = new Intent(context, CityInfoActivity.class);
			// The whole City object goes across under key city, so City must fit one of putExtra's
			// object overloads, Parcelable or Serializable.
			intent.putExtra("city", city);
			((Activity) context).startActivity(intent);
		}
	}

	/**
	 * 显示城市的车站列表
	 * 
	 * @param context
	 * @param city
	 */
	public static void showStaListForResult(Context context, City city) {
		Intent intent = new Intent(context, StaListActivity.class);
		// Only the id travels, under key cityid; a null city throws NullPointerException here,
		// since getCityId is called without a check.
		intent.putExtra("cityid", city.getCityId());
		((Activity) context).startActivityForResult(intent, Code.INTENT_RESULT_STA);
	}

	/**
	 * 显示站点信息
	 * 
	 * @param context
	 * @param station
	 */
	public static void showStaInfo(Context context, Station station) {
		if (station != null) {
			Intent intent = new Intent(context, StaInfoActivity.class);
			// Same null guard as showCityInfo; the full Station goes under key station.
			intent.putExtra("station", station);
			((Activity) context).startActivity(intent);
		}
	}

	/**
	 * 显示选择目的地页面
	 * 
	 * @param context
	 * @param station
	 */
	public static void showDesListForResult(Context context, Station station) {
		Intent intent = new Intent(context, DesListActivity.class);
		// Only the station id is sent, under key staid; station must be non-null for this call to
		// succeed.
		intent.putExtra("staid", station.getStaId());
		((Activity) context).startActivityForResult(intent, Code.INTENT_RESULT_DES);
	}

	/**
	 * 出发日期选择界面
	 * 
	 * @param context
	 * @param selldate
	 */
	public static void showDateWidgetForResult(Context context, String selldate) {
		Intent intent = new Intent(context, DateActivity.class);
		// selldate passes through as an unparsed String; the choice returns under
		// Code.INTENT_RESULT_DATE.
		intent.putExtra("selldate", selldate);
		((Activity) context).startActivityForResult(intent, Code.INTENT_RESULT_DATE);
	}

	/**
	 * 显示路线列表页面
	 * 
	 * @param context
	 * @param city
	 * @param sta
	 * @param des
	 * @param outDate
	 */
	public static void showLineList(Context context, City city, Station sta,
			Destination des, String outDate) {
		Intent intent = new Intent(context, LineListActivity.class);
		intent.putExtra("city", city);
		intent.putExtra("sta", sta);
		intent.putExtra("des", des);
		intent.putExtra("outdate", outDate);
		// This is the only method that calls startActivity on the Context itself without casting
		// to Activity; the extras are keyed city, sta, des and outdate.
		context.startActivity(intent);
	}

	/**
	 * 显示登录页面
	 * 
	 * @param context
	 */
	public static void showUserLoginForResult(Context context) {
		// Opens the same screen as showUserLogin, but with request code INTENT_RESULT_USERLOGIN,
		// so the caller receives whatever result the login screen sets.
		Intent intent = new Intent(context, UserLoginActivity.class);
		((Activity) context).startActivityForResult(intent, Code.INTENT_RESULT_USERLOGIN);
	}

	/**
	 * 管理中心 - 打开登陆页面
	 * 
	 * @param context
	 */
	public static void showUserLogin(Context context) {
		// No request code is given, so nothing from the login screen comes back to the caller.
		Intent intent = new Intent(context, UserLoginActivity.class);
		((Activity) context).startActivity(intent);
	}

	/**
	 * 显示提交订单页面
	 * 
	 * @param context
	 * @param line
	 */
	public static void showSubmitOrder(Context context, Line line,
			Destination des, Station sta, City city) {
		// The parameter order (line, des, sta, city) differs from showLineList's (city, sta, des),
		// so callers must match it by position; the keys are line, des, sta and city.
		Intent intent = new Intent(context, SubmitorderActivity.class);
		intent.putExtra("line", line);
		intent.putExtra("des", des);
		intent.putExtra("sta", sta);
		intent.putExtra("city", city);
		((Activity) context).startActivity(intent);
	}

	/**
	 * 显示本路线的优惠列表
	 * 
	 * @param context
	 * @param line
	 */
	public static void showYouhuiForResult(Context context, Line line) {
		Intent intent = new Intent(context, YouhuiListActivity.class);
		// The whole Line goes under key line; the result returns under Code.INTENT_RESULT_YOUHUI.
		intent.putExtra("line", line);
		((Activity) context).startActivityForResult(intent, Code.INTENT_RESULT_YOUHUI);
	}
	/**
	 * 联系人显示
	 * @param context
	 */
	public static void showFriendForResult(Context context) {
		// No input extras; whatever the friend list sets comes back under
		// Code.INTENT_RESULT_FRIEND.
		Intent intent = new Intent(context, FriendListActivity.class);
		((Activity) context).startActivityForResult(intent, Code.INTENT_RESULT_FRIEND);
	}
	
	/**
	 * 车票数量
	 * @param context
	 */
	public static void showCountForResult(Context context,int min,int max,int cur) {
		Intent intent = new Intent(context, CountActivity.class);
		// min, max and cur pass as int extras without any check; for example min 1, max 5, cur 2
		// arrive exactly as given, and nothing here enforces min <= cur <= max.
		intent.putExtra("min", min);
		intent.putExtra("max", max);
		intent.putExtra("cur", cur);
		((Activity) context).startActivityForResult(intent, Code.INTENT_RESULT_COUNT);
	}

	/**
	 * 显示输入官网密码页面
	 * 
	 * @param context
	 */
	public static void showTktPwdForResult(Context context) {
		// No input; the screen's result returns under Code.INTENT_RESULT_TKTPWD.
		Intent intent = new Intent(context, PasswordActivity.class);
		((Activity) context).startActivityForResult(intent, Code.INTENT_RESULT_TKTPWD);
	}
	/**
	 *  显示确认订单
	 * @param context
	 * @param line
	 * @param city
	 * @param order
	 */
	public static void showConfirmActivity4Alipay(Context context,Line line,
			City city,List<Passenger> passengerlist,Youhui youhui,Order order){
		Intent intent = new Intent(context, ConfirmActivity4Alipay.class);
		intent.putExtra("line", line);
		intent.putExtra("city", city);
		// The cast only picks the putExtra(String, Serializable) overload; the list object must
		// itself implement Serializable (ArrayList does), or the cast throws ClassCastException at
		// run time.
		intent.putExtra("passengers",(Serializable)passengerlist);
		intent.putExtra("youhui", youhui);
		intent.putExtra("order", order);
		((Activity) context).startActivity(intent);
	}
	/**
	 * 检查更新后的显示
	 * @param context
	 * @param appVersion
	 */
	public static void showVersionUpdateActivity(Context context,AppVersion appVersion) {
		Intent intent = new Intent(context, VersionUpdateActivity.class);
		// Both overloads open VersionUpdateActivity; this one sets the appVersion extra, and the
		// no-argument overload leaves that key absent.
		intent.putExtra("appVersion", appVersion);
		((Activity) context).startActivity(intent);
	}
	/**
	 * 检查更新:无版本升级
	 * @param context
	 */
	public static void showVersionUpdateActivity(Context context) {
		Intent intent = new Intent(context, VersionUpdateActivity.class);
		((Activity) context).startActivity(intent);
	}
	/**
	 * 个人中心显示
	 * @param context
	 */
	public static void showUserCenterActivity(Context context) {
		Intent intent = new Intent(context, UserCenterActivity.class);
		((Activity) context).startActivity(intent);
	}
	/**
	 * 注册显示
	 * @param context
	 */
	public static void showUserRegesterActivityForResult(Context context) {
		// Registration returns its result under Code.INTENT_RESULT_REGISTER.
		Intent intent = new Intent(context, UserRegesterActivity.class);
		((Activity) context).startActivityForResult(intent, Code.INTENT_RESULT_REGISTER);
	}
	/**
	 * 修改密码显示
	 * @param context
	 */
	public static void showUserPassUpdateActivityForResult(Context context) {
		// Password change returns its result under Code.INTENT_RESULT_USERPASSUPDATE.
		Intent intent = new Intent(context, UserPassUpdateActivity.class);
		((Activity) context).startActivityForResult(intent, Code.INTENT_RESULT_USERPASSUPDATE);
	}
	/**
	 * 密码重置
	 * @param context
	 */
	public static void showUserPassResetActivity(Context context) {
		// Started without a request code, unlike the registration and password-update screens, so
		// no result comes back.
		Intent intent = new Intent(context, UserPassResetActivity.class);
		((Activity) context).startActivity(intent);
	}
	/**
	 * 关于显示
	 * @param context
	 */
	public static void showAboutmeActivity(Context context) {
		Intent intent = new Intent(context, AboutMeActivity.class);
		((Activity) context).startActivity(intent);
	}
	/**
	 * 我的订单
	 * 
	 * @param context
	 * @param order
	 */
	public static void showMyOrderInfoListActivity(Context context, Order order) {
		Intent intent = new Intent(context, MyOrderInfoListActivity.class);
		// The whole Order goes under key order.
		intent.putExtra("order", order);
		((Activity) context).startActivity(intent);
	}

	/**
	 * 我的订单
	 * 
	 * @param context
	 * @param order
	 * @param passenger
	 */
	public static void showMyOrderListPsgInfoActivity(Context context,
			Order order, Passenger passenger) {
		Intent intent = new Intent(context, MyOrderInfoPsgActivity.class);
		intent.putExtra("order", order);
		// Pairs the order with one passenger under keys order and passenger for the per-passenger
		// detail screen.
		intent.putExtra("passenger", passenger);
		((Activity) context).startActivity(intent);
	}

	/**
	 * 我的订单
	 * 
	 * @param context
	 */
	public static void showMyOrderListActivity(Context context) {
		Intent intent = new Intent(context, MyOrderListActivity.class);
		((Activity) context).startActivity(intent);
	}

	/**
	 * 用户指南界面
	 * @param context
	 */
	public static void showGuideActivity(Context context) {
		Intent intent = new Intent(context, UserGuideActivity.class);
		((Activity) context).startActivity(intent);
	}
	/**
	 * 反馈界面
	 * @param context
	 */
	public static void showFeedbackActivity(Context context) {
		Intent intent = new Intent(context, FeedbackActivity.class);
		((Activity) context).startActivity(intent);
	}
	
	/**
	 * 显示常用路线列表
	 * @param context
	 */
	public static void showFavListActivity(Context context) {
		Intent intent = new Intent(context, FavoriteListActivity.class);
		((Activity) context).startActivity(intent);
	}
	
	/**
	 * 添加常用路线
	 * @param context
	 */
	public static void showFavAddActivity(Context context) {
		Intent intent = new Intent(context, FavoriteAddActivity.class);
		((Activity) context).startActivity(intent);
	}
	
	/**
	 * 通知公告界面
	 * @param context
	 */
	public static void showNoticeActivity(Context context) {
		Intent intent = new Intent(context, NoticeActivity.class);
		((Activity) context).startActivity(intent);
	}
	
	/**
	 * 二维码界面
	 * @param context
	 */
	public static void showQrcodeActivity(Context context,String tktQrcode) {
		Intent intent = new Intent(context, QrcodeActivity.class);
		// The QR text travels unchanged under key qrcodestr.
		intent.putExtra("qrcodestr", tktQrcode);
		((Activity) context).startActivity(intent);
	}
	
	/**
	 * 个人信息界面
	 * @param context
	 */
	public static void showUserInfoUpdateActivityForResult(Context context) {
		// Results from the profile screen return under Code.INTENT_RESULT_USERINFOUPDATE.
		Intent intent = new Intent(context, UserInfoUpdateActivity.class);
		((Activity) context).startActivityForResult(intent, Code.INTENT_RESULT_USERINFOUPDATE);
	}
	
	/**
	 * 设置界面
	 * @param context
	 */
	public static void showSettingActivity(Context context) {
		Intent intent = new Intent(context, SettingActivity.class);
		((Activity) context).startActivity(intent);
	}
}
