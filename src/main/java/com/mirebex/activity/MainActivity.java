/*
 * Drives a route-search home screen. The user picks a departure city, a station, a destination and
 * a date, each on a screen that returns a result, and submit opens the line list. A new city
 * clears the station and destination, and a new station clears the destination, so the four
 * choices stay consistent. At start it either tries a silent login with saved credentials or
 * exchanges the auth_code intent extra for a token and then a user, and isLogining drives the
 * member button label until a callback clears it. It also fetches notice messages that a
 * background thread rotates every 20 seconds, checks for a new version, and shows up to six
 * favourite lines in two rows.
 */
package com.mirebex.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirebex.bean.AppVersion;
import com.mirebex.bean.City;
import com.mirebex.bean.Code;
import com.mirebex.bean.Destination;
import com.mirebex.bean.FavoriteLine;
import com.mirebex.bean.OauthToken;
import com.mirebex.bean.Station;
import com.mirebex.bean.User;
import com.mirebex.common.IoUtils;
import com.mirebex.common.StringUtils;
import com.mirebex.common.UIhelper;
import com.mirebex.dao.CityService;
import com.mirebex.dao.FavoriteLineService;
import com.mirebex.dao.StationService;
import com.mirebex.network.BaseAsyncRequestImpl;
import com.mirebex.network.NetworkManager;
import com.mirebex.network.VersionServiceImpl;
import com.mirebex.widget.MyLineView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity{
	private LinearLayout ll_selcity, ll_seldate, ll_seldes, ll_selsta, ll_myline, ll_myline2;
	private TextView tv_city, tv_date, tv_des, tv_sta, tv_message;
	private TextView bt_mytkt, bt_myline, bt_userlogin, bt_setting;
	private Button bt_back;
	private Station sta;
	private City city;
	private User user;
	private Destination des;
	private Button bt_submit;
	private String outDate;
	private FavoriteLineService favoriteLineService = new FavoriteLineService(this);
	private boolean autocheck;
	/**
	 * Set true when a login attempt starts. It is cleared by loginSuccess, loginError, the login
	 * screen returning OK, an empty token reply, loginForAli finding no usable token, or
	 * AliUserInfoShare finishing. While it is true, the member button shows the in-progress label
	 * and does not open the login screen.
	 */
	private boolean isLogining = false;
	/**
	 * Filled by AopOauthToken from a non-empty reply, and loginForAli reads it, so loginForAli
	 * must only run after that reply has arrived.
	 */
	public OauthToken oauthToken;

	private String authcode, appid, aliuserid;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SetView(R.layout.app_main);
		// login reads appid and authcode, so it needs GetDataFromIntent to have stored them before
		// it runs.
		login();
	}
	
	
	@Override
	protected void GetDataFromIntent() {
		Intent intent = getIntent();
		// The stored token is reset to null each time the intent is read, so only a token obtained
		// from this launch's auth_code is saved again.
		OauthToken.setOauthTokenSharedPreStat(this, null);
		
		authcode = intent.getStringExtra("auth_code");
		appid = intent.getStringExtra("app_id");
		aliuserid = intent.getStringExtra("alipay_user_id");
	}


	@Override
	protected void GetView() {
		ll_selcity = (LinearLayout) findViewById(R.id.ll_main_selcity);
		ll_seldate = (LinearLayout) findViewById(R.id.ll_main_seldate);
		ll_seldes = (LinearLayout) findViewById(R.id.ll_main_seldes);
		ll_selsta = (LinearLayout) findViewById(R.id.ll_main_selsta);
		ll_myline = (LinearLayout) findViewById(R.id.ll_main_myline);
		ll_myline2 = (LinearLayout) findViewById(R.id.ll_main_myline2);
		
		tv_city = (TextView) findViewById(R.id.tv_main_city);
		tv_date = (TextView) findViewById(R.id.tv_main_date);
		tv_des = (TextView) findViewById(R.id.tv_main_des);
		tv_sta = (TextView) findViewById(R.id.tv_main_sta);

		bt_back = (Button) findViewById(R.id.bt_title_back);
		bt_submit = (Button) findViewById(R.id.bt_main_submit);
		bt_mytkt = (TextView) findViewById(R.id.bottom_mytick_tv);
		bt_myline = (TextView) findViewById(R.id.bottom_myline_tv);
		bt_userlogin = (TextView) findViewById(R.id.bottom_memberlogin_tv);
		bt_setting = (TextView) findViewById(R.id.bottom_moresetting_tv);
		
		tv_message = (TextView) findViewById(R.id.main_msg_tv);
	}


	@Override
	protected void InitUI() {
		/** 清除上一次登陆缓存 **/
		logout();
		
		bt_back.setVisibility(View.GONE);
		tv_date.setText(StringUtils.getToday());

		outDate = StringUtils.getToday();

		new checkVersion(this).execute();
		 
		
		tv_message.setText(getString(R.string.hysyzsxkhd));
		JSONObject jsonObject = IoUtils.fetch_status(this);
		HashMap<String, String> params = new HashMap<String, String>();
		// The sign is an MD5 of the agent number followed by a fixed key string. The token and
		// user-info requests extend the same pattern with app_id and the access token and also
		// lowercase it.
		params.put("AgentNo", "99999");
		params.put("setting", jsonObject == null ? "" : jsonObject.toString());
		params.put("sign", StringUtils.MD5("99999"+"YOUR_SIGN_KEY"));
		new Message(this).execute(params);
		

		// Runs after logout, so the label reflects the cleared login unless a login attempt has
		// already set isLogining.
		updateUI(isLogining);
				
		showMyLine();
	}

	/** 用支付宝授权码换取authToken **/
	private void getAuthToken(boolean isLogin){
		// Both app_id and auth_code are required. Without either, no request is sent and
		// isLogining is left unchanged.
		if(!StringUtils.isEmpty(appid) && !StringUtils.isEmpty(authcode)){
			isLogining = true;
			updateUI(isLogining);
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("AgentNo", "99999");
			param.put("app_id",appid );
			param.put("aliuserid", aliuserid);
			param.put("code", authcode);
			param.put("sign", StringUtils.MD5("99999"+appid+"YOUR_SIGN_KEY").toLowerCase());
			new AopOauthToken(this, NetworkManager.URL_ALIAUTHTOKEN, isLogin).execute(param);
		}
	}
	private void login(){
		boolean isautologin = StringUtils.getBooleanFromSharedPre(this, User.USER_CONFIG, User.USER_AUTOLOGIN);
		String username = StringUtils.getStringFromSharedPre(this, User.USER_CONFIG, User.USER_USERNAME);
		String userpass = StringUtils.getStringFromSharedPre(this, User.USER_CONFIG, User.USER_PASSWORD);
		// A saved-credential login is tried only when no user is logged in, auto-login is enabled,
		// and both the name and password are non-empty. In every other case the token exchange
		// alone is attempted.
		if(!islogin() && isautologin && 
				!StringUtils.isEmpty(username) && !StringUtils.isEmpty(userpass)){
			isLogining = true;
			updateUI(isLogining);
			loginSilence(username, userpass, true);
			// With false, the token is still fetched and stored, but loginForAli is not called,
			// because the credential login already in flight will report through loginSuccess or
			// loginError.
			getAuthToken(false);
		}else {
			getAuthToken(true);
		}
	}
	
	private void loginForAli(){
		String acstoken_expires = oauthToken.getAliAccessTokenExpires();
		String acstoken = oauthToken.getAliAccessToken();
		// Proceeds only with an app_id, a non-empty access token, and the expiry passing
		// DateCompare. Otherwise the login attempt is ended here and the label is reset.
		if(!StringUtils.isEmpty(appid) && !StringUtils.isEmpty(acstoken)
				&& StringUtils.DateCompare(acstoken_expires)){
			
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("AgentNo", "99999");
			param.put("auth_token",acstoken );
			param.put("app_id",appid );
			param.put("aliuserid", aliuserid);
			param.put("sign", StringUtils.MD5("99999"+appid+acstoken+"YOUR_SIGN_KEY").toLowerCase());
			new AliUserInfoShare(this, NetworkManager.URL_ALIUSERINFOSHARE).execute(param);
		}else{
			isLogining = false;
			updateUI(isLogining);
		}
	}
	
	@Override
	public void loginSuccess(User user) {
		super.loginSuccess(user);
		this.user = user;
		isLogining = false;
		updateUI(isLogining);
	}
	
	@Override
	public void loginError(String result, boolean isSlience) {
		super.loginError(result, isSlience);
		isLogining = false;
		updateUI(isLogining);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		showMyLine();
		updateUI(isLogining);
	}
	
	private void showMyLine(){
		// Both rows are emptied first because onResume and the delete path call this again, and
		// otherwise the views would be added twice.
		ll_myline.removeAllViews();
		ll_myline2.removeAllViews();
		List<FavoriteLine> listfav = favoriteLineService.getAllShow();
		for(int i= 0 ; i < listfav.size() ; i ++){
			MyLineView myLineView = new MyLineView(this, listfav.get(i)){
				@Override
				public void onClick(View v) {
					super.onClick(v);
					FavoriteLine favoriteLine = (FavoriteLine) v.getTag();
					CityService cityService = new CityService(MainActivity.this);
					StationService stationService = new StationService(MainActivity.this , favoriteLine.getFromCityID());
					City lineCity = cityService.find(favoriteLine.getFromCityID());
					Station lineSta = stationService.find(favoriteLine.getFromStaID());
					Destination lineDes = new Destination(favoriteLine.getToDesID(), favoriteLine.getToDesName());
					String lineOutDate = StringUtils.Today();
					// A favourite whose city or station is no longer found is deleted, and the
					// rows are rebuilt at once so it disappears.
					if(lineCity!=null && lineSta!=null){
						UIhelper.showLineList(MainActivity.this, lineCity, lineSta, lineDes, lineOutDate);
					}else {
						showToast("此路线已删除或不存在");
						favoriteLineService.delete(favoriteLine.getId());
						showMyLine();
					}
				}			
			};
			// Indexes 0 to 2 go into the first row and 3 to 5 into the second. With eight
			// favourites, the last two are not shown.
			if(i < 3){
				ll_myline.addView(myLineView);
			}else if( i >= 3 && i < 6){
				ll_myline2.addView(myLineView);
			}
			
		}	
	}
	
	@Override
	protected void refresh() {
		
	}


	@Override
	protected void setListener() {
		/* 选择始发城市 */
		ll_selcity.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UIhelper.showCityListForResult(MainActivity.this);
			}
		});
		/* 选择出行日期 */
		ll_seldate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a chosen station the date picker gets "10". Otherwise it gets the
				// station's own date number.
				String dateNum = sta == null ? "10" : sta.getDateNum() + "";
				UIhelper.showDateWidgetForResult(MainActivity.this, dateNum);
			}
		});
		/* 选择目的地 */
		ll_seldes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (sta == null || StringUtils.isEmpty(sta.getStaId())) {// 先选择车站
					showToast("请先选择车站");
				} else {
					UIhelper.showDesListForResult(MainActivity.this, sta);
				}
			}
		});
		/* 选择出发车站 */
		ll_selsta.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (city == null || StringUtils.isEmpty(city.getCityId())) {// 先选择城市
					showToast("请选择城市");
				} else {
					UIhelper.showStaListForResult(MainActivity.this, city);
				}
			}
		});

		/* 确定 */
		bt_submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (checkinfo()) {
					// 跳转路线查询页面
					UIhelper.showLineList(MainActivity.this, city, sta, des, outDate);
				}
			}
		});

		/* 我的票 */
		bt_mytkt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UIhelper.showMyOrderListActivity(MainActivity.this);
			}
		});
		/* 我的路线 */
		bt_myline.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UIhelper.showFavListActivity(MainActivity.this);
			}
		});
		/* 注册登录 **/
		bt_userlogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (islogin()) {
					UIhelper.showUserCenterActivity(MainActivity.this);
				} else {
					// Taps are ignored while a login is in progress, so a second login screen
					// cannot be opened over it.
					if(!isLogining){
						UIhelper.showUserLoginForResult(MainActivity.this);
					}
				}
			}
		});
		/* 更多设置 **/
		bt_setting.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UIhelper.showSettingActivity(MainActivity.this);
			}
		});
	}

	/**
	 * Checks city, station, destination and date in that order and toasts only the first one
	 * missing. It returns true only when all four are set.
	 */
	protected boolean checkinfo() {
		boolean check = false;
		if (city == null) {
			showToast("缺少城市！请选择城市");
		} else if (sta == null) {
			showToast("缺少出发车站！请选择出发车站");
		} else if (des == null) {
			showToast("缺少目的地！请选择目的地");
		} else if (StringUtils.isEmpty(outDate)) {
			showToast("缺少出发日期！请选择出发日期");
		} else
			check = true;
		return check;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Starts as true, so a first choice, or a choice with a different id, clears the
		// selections that depend on it.
		boolean ischange = true;
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case Code.INTENT_RESULT_CITY: // 城市
			if (resultCode == RESULT_OK) {
				City city_t = (City) data.getSerializableExtra("city");
				// If city 5 is picked again while city 5 is already chosen, ischange becomes
				// false, and the chosen station and destination are kept.
				if (city != null && city.getCityId().equals(city_t.getCityId())) {
					ischange = false;
				}
				city = city_t;
				updateUI(city, ischange);
			}
			break;
		case Code.INTENT_RESULT_STA: // 车站
			if (resultCode == RESULT_OK) {
				Station sta_t = (Station) data.getSerializableExtra("sta");
				if (sta != null && sta.getStaId()
						.equals(sta_t.getStaId())) {
					ischange = false;
				}
				sta = sta_t;
				updateUI(sta, ischange);
			}
			break;
		case Code.INTENT_RESULT_DES: // 目的地
			if(resultCode == RESULT_OK){
				des = (Destination)data.getSerializableExtra("des");
				updateUI(des);
			}
			break;
		case Code.INTENT_RESULT_DATE: // 日期
			if(resultCode == RESULT_OK){
				outDate = 	data.getStringExtra("date");
				updateUI(outDate);
			} 
			break;
		case Code.INTENT_RESULT_USERLOGIN: // 登录
			if(resultCode == RESULT_OK){
				user =  getLoginUser();
				isLogining = false;
				updateUI(isLogining);
			}
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) { // 按下返回键
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("确认退出？")
					.setMessage("确认退出吗？")
					.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent startMain = new Intent(Intent.ACTION_MAIN);
							startMain.addCategory(Intent.CATEGORY_HOME);
							startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(startMain);
							System.exit(0);
						}

					}).setNegativeButton(R.string.cancle, null).create().show();

		}
		// The back key is never reported as handled here.
		return false;
	}
	
	/** 更新UI **/
	private void updateUI(boolean isLogining){
		 // The in-progress label takes priority over the logged-in check, so a stored user does
		 // not hide a running attempt.
		 if(isLogining){
			bt_userlogin.setText(getString(R.string.zddlz));
		}else if(islogin()){
			bt_userlogin.setText(getString(R.string.hyzx));
		}else {
			bt_userlogin.setText(getString(R.string.hydl));
		}
	}

	private void updateUI(City newCity, boolean ischange) {
		tv_city.setText(newCity.getCityName());
		if (ischange) {
			sta = null;
			des = null;
			tv_sta.setText(R.string.cfcz);
			tv_des.setText(R.string.mdd);
		}
	}

	private void updateUI(Station newSta, boolean ischange) {
		tv_sta.setText(newSta.getStaName());
		if (ischange) {
			des = null;
			tv_des.setText(R.string.mdd);
		}
	}

	private void updateUI(Destination newDes) {
		tv_des.setText(newDes.getName());
	}

	private void updateUI(String newOutDate) {
		tv_date.setText(newOutDate);
	}
	
	
	/**
	 * Created with the no-argument constructor while the activity is built, so it is bound to that
	 * thread's looper, and the text update runs there rather than on UpdateMsgThread.
	 */
	Handler myHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			String s = (String) msg.obj;
			tv_message.setText(s);
		}
	};
	private UpdateMsgThread msgThread;
	/** 每20秒轮换显示一条消息 **/
	class UpdateMsgThread extends Thread{
		private List<String> msgs;
		UpdateMsgThread(List<String> msgs){
			this.msgs = msgs;
		}

		@Override
		public void run() {
			super.run();
			// With three messages, the thread shows indexes 0, 1, 2, 0, 1 and so on, one every 20
			// seconds, with position wrapping when it reaches the list size.
			int position = 0;
			int length = msgs.size();
			boolean isOk = true;
			while(isOk){
				if(position >= length){
					position = 0;
				}
				
				android.os.Message message = new android.os.Message();
				message.obj = msgs.get(position);
				message.setTarget(myHandler);
				myHandler.sendMessage(message);
				position ++;
				
				try {
					// An interrupt, such as the one from onDestroy, makes sleep throw and ends the
					// loop. If it arrives between sleeps, the next sleep throws at once.
					sleep(20 * 1000);
				} catch (InterruptedException e) {
					isOk = false;
				}
			}
		}
	}
	
	public void updateMessage(List<String> result){
		
		// A null or empty list starts no thread, so the initial text set in InitUI stays.
		if(result != null && !result.isEmpty()){
			msgThread = new UpdateMsgThread(result);
			msgThread.start();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the rotation thread so it does not keep posting to a destroyed screen.
		if (msgThread != null)
			msgThread.interrupt();
	}
	
	class Message extends AsyncTask<HashMap<String, String>, Void, List<String>>{
		Context context;
		List<String> returnList = new ArrayList<String>();

		Message(Context context) {
			this.context = context;
		}

		@Override
		protected List<String> doInBackground(HashMap<String, String>... params) {
			// With no network, the empty list is returned, and onPostExecute then starts no
			// thread.
			if (!NetworkManager.checkNetWorkStatus(context)) {
				return returnList;
			}
			try {
				String JsonStr = NetworkManager.dopost(NetworkManager.URL_MESSAGE, params[0]);
				if (JsonStr != null && !JsonStr.equals("")) {
					JsonStr = StringUtils.rejectJsonString(JsonStr);
					JSONObject jObject = new JSONObject(JsonStr);
					// The status is compared in lowercase, so "OK" and "ok" both count. Any other
					// status leaves the list empty.
					String state = jObject.getString("status").toLowerCase();
					String result = jObject.getString("result");
					if (state.equals("ok")) {
						returnList = GetList(result);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} 
			return returnList;
		}
		
		private List<String> GetList(String result) {
			List<String> templist = new ArrayList<String>();
			try{
				JSONArray arr = new JSONArray(result);
				for(int i = 0;i<arr.length();i++){
					// A non-string element makes this cast throw a ClassCastException. GetList
					// does not catch it, so it reaches doInBackground's catch, and the list stays
					// empty.
					String temp= (String)arr.get(i);
					templist.add(temp);
				}
				return templist;
			}catch(JSONException err){
				
			}
			return templist;
			 
	     }
		
		@Override
		protected void onPostExecute(List<String> result) {
			super.onPostExecute(result);	
			updateMessage(result);			
		}

	}
	
	/** 检测新版本 **/
	class checkVersion extends VersionServiceImpl{
		public checkVersion(Context context) {
			super(context);
		}
		@Override
		protected void onPostExecute(AppVersion result) {
			super.onPostExecute(result);
			if(result != null){
				int versionCode = StringUtils.checkVersion(MainActivity.this,
						result.getVersionName());
				// Results 1 and 2 are both recorded as update code 2 and are shown only when the
				// autocheckver setting is true. Result 3 is always shown. Any other value shows
				// nothing.
				switch (versionCode) {
				case 1:
				case 2:
					result.setVersionUpdateCode(2);
					autocheck = StringUtils.getBooleanFromSharedPrefortrue(MainActivity.this, "setting", "autocheckver");
					if (autocheck) {
						UIhelper.showVersionUpdateActivity(MainActivity.this, result);	
					}
					break;
				case 3:
					result.setVersionUpdateCode(3);
					UIhelper.showVersionUpdateActivity(MainActivity.this, result);		
					break;
				}
			}
			// Reached for every result, including null.
			DismissLoading();
		}
	}
	
	/** 获取支付宝授权令牌 **/
	class AopOauthToken extends BaseAsyncRequestImpl{
		boolean isLogin = false;
		public AopOauthToken(Context context, String pathWEBUrl, boolean isLogin) {
			super(context, pathWEBUrl);
			this.isLogin = isLogin;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// An empty reply ends the login attempt. A non-empty one is parsed, tagged with appid,
			// and saved before any login follows.
			if(!StringUtils.isEmpty(result)){
				oauthToken = OauthToken.parseOauthToken(result);
				oauthToken.setAliAppId(appid);
				OauthToken.setOauthTokenSharedPreStat(MainActivity.this, oauthToken);
				// Only the non-silent path goes on to the user-info request. On the silent path,
				// isLogining is cleared by the credential login's callbacks instead.
				if(isLogin){
					loginForAli();
				}
			}else {
				isLogining = false;
				updateUI(isLogining);
				
			}
		}
	}
	
	/** 支付宝登陆后Tkt平台自动登录 **/
	class AliUserInfoShare extends BaseAsyncRequestImpl{
		public AliUserInfoShare(Context context, String pathWEBUrl) {
			super(context, pathWEBUrl);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result != null){
				User user = User.getUserForAli(result);
				if(user != null){
					setUser(user);
					StringUtils.changeSharedPreStat(MainActivity.this, User.USER_CONFIG, User.USER_ISLOGIN, true);
					
					// An account whose name or password equals its mobile number, or whose
					// password is empty, is sent to the info-completion screen.
					if(user.getUserName().equals(user.getMobile()) || user.getPassWord().equals(user.getMobile()) 
							|| StringUtils.isEmpty(user.getPassWord())){
						showToast("您已使用支付宝账号登录,全方面支付保障安全无忧\n正在带您去完善信息~");
						UIhelper.showUserInfoUpdateActivityForResult(MainActivity.this);
					}else {
						showToast("您已使用支付宝账号登录,全方面支付保障安全无忧");
					}
	
				}
			}
			// Runs whether or not a user was parsed, so every user-info reply ends the in-progress
			// state.
			isLogining = false;
			updateUI(isLogining);
		}
	}
}
