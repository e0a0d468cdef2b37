/*
 * Shows a confirmation screen for a ticket order built from the line, city, order, discount and
 * passenger list passed in the Intent. It then submits the order to the server and hands the
 * signed payment string that comes back to a mobile payment plugin. A tap on pay (allowed only
 * with the protocol box ticked) runs requestOrder. That method sends signed parameters through the
 * submitorder task, whose result goes to requestOrder4Alipay, which starts the plugin. The plugin
 * answers through mHandler, which parses the result, stores the order and either navigates away or
 * shows an error. The iszhifu flag is shared state: while it is true, both back paths only show a
 * toast. Whether an unexpired authorization is stored decides both the plugin service name and
 * whether token parameters are sent.
 */
package com.mirebex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.android.app.IAlixPay;
import com.mirebex.alipay.BaseHelper;
import com.mirebex.alipay.MobileSecurePayHelper;
import com.mirebex.alipay.MobileSecurePayer;
import com.mirebex.bean.City;
import com.mirebex.bean.FavoriteLine;
import com.mirebex.bean.Line;
import com.mirebex.bean.OauthToken;
import com.mirebex.bean.Order;
import com.mirebex.bean.Passenger;
import com.mirebex.bean.Request2;
import com.mirebex.bean.User;
import com.mirebex.bean.Youhui;
import com.mirebex.common.StringUtils;
import com.mirebex.common.UIhelper;
import com.mirebex.dao.FavoriteLineService;
import com.mirebex.dao.OrderService;
import com.mirebex.network.BaseAsyncRequestImpl;
import com.mirebex.network.NetworkManager;
import com.mirebex.network.Submit2ServiceImpl;
import com.mirebex.widget.PassengerView;

import java.util.HashMap;
import java.util.List;

/**
 * 支付 activity
 */
public class ConfirmActivity4Alipay extends BaseActivity {
	private Line line;
	private City city;
	private Order order;
	private Youhui youhui;
	private List<Passenger> passengerlist;
	/**
	 * True from the start of order submission until a payment result or a failure;
	 * changeZhifuStatu also ties the pay button's visibility to it.
	 */
	protected boolean iszhifu;
	private User user;
	
	/**
	 * Loaded from OauthToken preferences in GetDataFromIntent; appid plus a non-empty expiry that
	 * passes StringUtils.DateCompare selects the authorized payment path.
	 */
	private String acstoken,acstoken_expires,aliuserid,appid;
	
	private TextView tv_fromsta, tv_state, tv_outdate, tv_outtime,tv_todes, tv_totprice,title_hint,tv_proto;
	private LinearLayout ll_passengerlist;
	private Button bt_cancel, bt_pay,btback;
	private CheckBox cb_proto;
	
	/**
	 * Progress dialog shown while the plugin runs; closeProgress dismisses it and sets it back to
	 * null.
	 */
	private ProgressDialog mProgress = null;
	private MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);//封装支付
	private OrderService orderService = new OrderService(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SetView(R.layout.confirmorder);
	}

	@Override
	protected void GetDataFromIntent() {
		Intent intent = getIntent();
		line = (Line) intent.getSerializableExtra("line");
		city = (City) intent.getSerializableExtra("city");
		order = (Order) intent.getSerializableExtra("order");
		youhui = (Youhui) intent.getSerializableExtra("youhui");
		passengerlist = (List<Passenger>) intent.getSerializableExtra("passengers");
		// Any missing extra or an empty passenger list finishes the activity.
		if (line == null || city == null || order == null || youhui == null
				|| passengerlist == null || passengerlist.isEmpty()) {
			this.finish();
		}
		user = getLoginUser();
		OauthToken oauthToken = OauthToken.getOauthTokenSharedPreStat(this);
		acstoken_expires = oauthToken.getAliAccessTokenExpires();
		acstoken = oauthToken.getAliAccessToken();
		appid =  oauthToken.getAliAppId();
		aliuserid =  oauthToken.getAliUserId();
	}

	@Override
	protected void GetView() {
		tv_fromsta = (TextView) findViewById(R.id.confirmorder_fromsta_tv);
		tv_state = (TextView) findViewById(R.id.confirmorder_orderstate_tv);
		tv_outdate = (TextView) findViewById(R.id.confirmorder_outdate_tv);
		tv_outtime = (TextView) findViewById(R.id.confirmorder_outtime_tv);
		tv_todes = (TextView) findViewById(R.id.confirmorder_todes_tv);
		tv_totprice = (TextView) findViewById(R.id.confirmorder_totalprice_tv);
		bt_cancel = (Button) findViewById(R.id.confirmorder_cancel_bt);
		bt_pay = (Button) findViewById(R.id.confirmorder_pay_bt);
		btback = (Button) findViewById(R.id.bt_title_back);
		title_hint = (TextView) findViewById(R.id.tv_title_hint);
		ll_passengerlist = (LinearLayout) findViewById(R.id.confirmorder_passenger_ll);
		tv_proto = (TextView) findViewById(R.id.confirmorder_proto_tv);
		cb_proto = (CheckBox) findViewById(R.id.confirmorder_proto_cb);
	}

	@Override
	protected void InitUI() {
		title_hint.setText(getString(R.string.qrdd));
		tv_fromsta.setText(line.getFromstaname());
		tv_outdate.setText(line.getSendDate());
		tv_outtime.setText(line.getSendTime());
		tv_state.setText(getString(R.string.dzf));
		tv_todes.setText(line.getTodesname());
		tv_totprice.setText(order.getOrderTotPrice()+"元");
		// The cancel button is hidden, so the screen is left only through the title back button or
		// the back key.
		bt_cancel.setVisibility(View.GONE);
		showPassengerList();
	}

	@Override
	protected void setListener() {

		bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		bt_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cb_proto.isChecked()) {
					// Hiding pay first stops a second tap from starting another submission; the
					// failure paths make it visible again.
					bt_pay.setVisibility(View.GONE);
					requestOrder();
				}else{
					showToast("请先阅读并同意购票协议");
				}
			}
		});
		
		btback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While iszhifu is true, the back button only shows a toast and the screen stays
				// open.
				if(!iszhifu)
				ConfirmActivity4Alipay.this.finish();
				else
				showToast("正在启动支付插件，请不要退出...");
			}
		});
		
		tv_proto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProDialog();
			}
		});
	}
	
	//请求购票协议内容
	protected void showProDialog() {
		// The sign is the lower-cased MD5 of the agent number, the departure station id and the
		// fixed agent key, concatenated in that order.
		showLoading();
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("AgentNo","99999");
		param.put("staid", line.getFromstaid());
		param.put("sign",StringUtils.MD5("99999"+line.getFromstaid()+"YOUR_AGENT_KEY").toLowerCase());
		new requestPro(ConfirmActivity4Alipay.this,NetworkManager.URL_CONTRACT).execute(param);
	}

	//显示可购票协议内容
	private void showProDialog(String proString){
		AlertDialog.Builder tDialog = new AlertDialog.Builder(ConfirmActivity4Alipay.this);
		tDialog.setTitle("购票协议");
		tDialog.setMessage(proString);
		// The single button only closes the dialog; it does not tick cb_proto.
		tDialog.setNegativeButton(R.string.agree, null);
		tDialog.show();
	}
	
	protected void requestOrder4Alipay(String orderInfo,String strsign) {
		try{
			String signType = getSignType();
			// Joins the server's order info with its signature and the sign type, so orderInfo
			// "a=1" and sign "xyz" give a=1&sign="xyz"&sign_type="RSA".
			String info = orderInfo+"&"+"sign="+"\""+strsign+"\""+"&"+signType;
			Log.v("orderInfo:", info);
			
			MobileSecurePayer msp = new MobileSecurePayer();
			// Authorized, unexpired users get the service name
			// "com.eg.android.AlipayGphone.IAlixPay"; all others get the IAlixPay class name. In
			// both cases the result comes back to mHandler with what = 1.
			boolean bRet = false;
			//判断如果为授权用户及授权没有过期则调用授权支付接口
			if(!StringUtils.isEmpty(appid) && !StringUtils.isEmpty(acstoken_expires) && StringUtils.DateCompare(acstoken_expires)){
				//使用authInfo信息调用支付插件 
				bRet = msp.pay(info,"com.eg.android.AlipayGphone.IAlixPay",mHandler,1,this);
			}else{
				bRet = msp.pay(info, IAlixPay.class.getName(), mHandler , 1, this);
			}
			// On a successful launch, any open progress dialog is replaced by the payment one; a
			// failed launch clears iszhifu and shows pay again.
			if (bRet) {
				closeProgress();
				mProgress = BaseHelper.showProgress(this, null,"正在支付", false, true);
			} else{
				changeZhifuStatu(false);
			}
		} catch(Exception e){
			// Any exception while building or launching also resets the flag and shows the
			// remote-call-failed message.
			changeZhifuStatu(false);
			showToast(getResources().getString(R.string.remote_call_failed));
		}
	}
	
	/**
	 * 签名类型
	 */
	private String getSignType() {
		return "sign_type=\"RSA\"";
	}
	
	//改变支付状态
	void changeZhifuStatu(boolean b){
		iszhifu = b;
		if(iszhifu)
		bt_pay.setVisibility(View.GONE);
		else
		bt_pay.setVisibility(View.VISIBLE);
	}
	
	void closeProgress() {
		// Exceptions from dismiss are swallowed, so a dialog whose window is already gone does not
		// crash the caller.
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses the payment dialog so it does not outlive the activity.
		closeProgress();
	}
	
	@Override
	protected void refresh() {
		
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				// The result is parsed as text. For "resultStatus={9000};memo={};...", the start
				// is indexOf("resultStatus=") plus 14, the length of "resultStatus={". The end is
				// the next "};", which yields "9000". memo is read the same way, and here it is
				// empty. A string without these markers can make substring throw, and the catch
				// below handles that.
				String strRet = (String) msg.obj;
				Log.e("ConfirmActivity4Alipay", strRet);
				switch (msg.what) {
				case 1: {
					String tradeStatus  = "resultStatus={";
					int imemoStart = strRet.indexOf("resultStatus=");
					imemoStart += tradeStatus.length();
					int imemoEnd = strRet.indexOf("};",imemoStart);
					tradeStatus = strRet.substring(imemoStart, imemoEnd);
					String tradeMemo  = "memo={";
					imemoStart = strRet.indexOf("memo=");
					imemoStart += tradeMemo.length();
					imemoEnd = strRet.indexOf("};",imemoStart);
					String tradeMemo1 = strRet.substring(imemoStart, imemoEnd);
					
					// Only status "9000" counts as paid: the order is stored with state 4 and the
					// order list opens. Any other status stores state -1 and shows the memo, or
					// "支付失败" if the memo is empty.
					if(tradeStatus.equals("9000")) {
						showToast("支付成功,跳转到订单详情页...");
						order.setOrderState(4);
						saveLocalOrder(order, passengerlist);
						// 跳转到我的订单列表
						jumpActivity();
					} else{
						order.setOrderState(-1);
						saveLocalOrder(order, passengerlist);
						//验签失败或者支付失败
						BaseHelper.showDialog(ConfirmActivity4Alipay.this,"提示",StringUtils.isEmpty(tradeMemo1)?"支付失败":tradeMemo1,R.drawable.infoicon);
					}
					// Both outcomes clear the paying flag and close the loading and progress
					// dialogs.
					changeZhifuStatu(false);
					DismissLoading();
					closeProgress();
				}
					break;
				}
				
				super.handleMessage(msg);
			} catch (Exception e) {
				// A parse or UI failure still resets the flag and closes both dialogs, so the user
				// is not left blocked.
				e.printStackTrace();
				changeZhifuStatu(false);
				DismissLoading();
				closeProgress();
			}			
		}
	};
	
	/**
	 * 网络请求购票协议
	 * 
	 * @ClassName: requestPro
	 */
	class requestPro extends BaseAsyncRequestImpl {
		public requestPro(Context context, String pathWEBUrl) {
			super(context, pathWEBUrl);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null result shows no dialog and makes the pay button visible.
			if (result != null) {
				showProDialog(StringUtils.stringReplace(result));
			}else{
				bt_pay.setVisibility(View.VISIBLE);
			}
			DismissLoading();
		}
	}
	
	/**
	 * @Description: 请求提交订单
	 */
	protected void requestOrder() {
		//保存常用线路
		saveFavoriteLine(new FavoriteLine(city.getCityName(), city
				.getCityId(), line.getFromstaname(), line
				.getFromstaid(), line.getTodesname(), line
				.getTodesid(), true));
		//如果不是授权用户或授权过期的用户则检查支付宝是否安装
		if(StringUtils.isEmpty(appid) || StringUtils.isEmpty(acstoken_expires) || !StringUtils.DateCompare(acstoken_expires)){
			// Without a valid authorization the payment app must be installed; if detectMobile_sp
			// reports it missing, the pay button is restored and nothing is sent.
			boolean isMobile_spExist = mspHelper.detectMobile_sp();
			if (!isMobile_spExist){
				changeZhifuStatu(false);
				return;
			}
		}
		showLoading("跳转支付页面...");
		// The flag is set before the asynchronous request, so back stays blocked while the server
		// call runs.
		iszhifu = true;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("AgentNo","99999");
		params.put("date", line.getSendDate());
		params.put("Tickets", String.valueOf(passengerlist.size()));
		params.put("szdepot",line.getFromstaid());
		params.put("szno",line.getLineNo());
		params.put("sztime",line.getSendTime());
		params.put("szstcode",line.getTodesid());
		params.put("zhe",youhui.getZhe()+"");
		params.put("type",youhui.getType()+"");
		params.put("id",youhui.getOtid());
		params.put("zeng",youhui.getZeng()+"");
		// memid is sent only for a logged-in user with a non-empty id.
		if(user != null && !StringUtils.isEmpty(user.getUserID()))
		params.put("memid", user.getUserID());
		//因支付宝授权，新增参数
		if(!StringUtils.isEmpty(appid) && !StringUtils.isEmpty(acstoken_expires) && StringUtils.DateCompare(acstoken_expires)){
			// Authorized users also send their access token and payment user id, using the same
			// validity test as requestOrder4Alipay.
			params.put("extern_token", acstoken);
			params.put("aliuserid", aliuserid);
		}
		params.put("ticketpass", order.getOrderPass());
		params.put("zheprice", youhui.getZheprice()+"");
		params.put("persion", StringUtils.passengers2JSON(passengerlist).toString());
		// The sign is the MD5 of agent number, passenger count, ticket password, date, departure
		// id, line number, time, destination id and agent key, in that order. For two passengers
		// the count contributes "2". Unlike the protocol sign, this one is not lower-cased here.
		params.put("sign",StringUtils.MD5(
				"99999"+
				passengerlist.size()+
				order.getOrderPass()+
				line.getSendDate()+
				line.getFromstaid() + 
				line.getLineNo() + 
				line.getSendTime() +
				line.getTodesid()+
				"YOUR_AGENT_KEY"));
		new submitorder(ConfirmActivity4Alipay.this).execute(params);
	}

	/**
	 * @Description: 跳转到我的订单列表
	 */
	public void jumpActivity() {
		// Opens the order list screen with the current order and closes this one, so back does not
		// return to a paid order.
		UIhelper.showMyOrderInfoListActivity(this, order);
		this.finish();
	}

	/**
	 * @Title: showPassengerList
	 * @Description:显示乘客列表
	 */
	private void showPassengerList() {
		// Adds one PassengerView per passenger, in list order.
		for (Passenger passenger : passengerlist) {
			PassengerView ll = new PassengerView(ConfirmActivity4Alipay.this,passenger);
			this.ll_passengerlist.addView(ll);
		}
	}

	/**
	 * @ClassName: submitorder
	 * @Description: 请求支付信息(异步网络请求)
	 */
	class submitorder extends Submit2ServiceImpl {

		public submitorder(Context context) {
			super(context);
		}

		@Override
		protected void onPostExecute(Request2 result) {
			super.onPostExecute(result);
			if (result != null) {
				// The server supplies the order id and total price before the plugin starts; a
				// total that is not numeric throws NumberFormatException from parseFloat.
				order.setOrderID(result.getOrderid());
				order.setOrderTotPrice(Float.parseFloat(result.getTotPrice()));
				requestOrder4Alipay(result.getAlinfo(), result.getMysign());
			} else {
				changeZhifuStatu(false);
				// A null result resets the flag, shows pay again and shows the task's error text.
				showToast(getErrorInfo());
			}
			DismissLoading();
		}
	}

	/**
	 * 缓存线路记录
	 * 
	 * @param favoriteLine
	 */
	private void saveFavoriteLine(FavoriteLine favoriteLine) {
		FavoriteLineService favoriteLineService = new FavoriteLineService(
				ConfirmActivity4Alipay.this);
		favoriteLineService.save(favoriteLine);
	}

	/**
	 * 缓存订单记录
	 * 
	 * @param order
	 * @param passengers
	 */
	public void saveLocalOrder(Order order, List<Passenger> passengers) {
		// The order is cached locally only when there is no logged-in user with an id.
		if (user == null || StringUtils.isEmpty(user.getUserID())) {
			orderService.save(order);
		}
	}
	
	/**
	 * 屏蔽物理按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is refused with a toast while paying and otherwise finishes the screen.
		// False is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(iszhifu){
				showToast("正在启动支付插件，请不要退出...");
			}else
			finish();
		}
		return false;
		
	};

	/**
	 * Cancelling a dialog is routed to the activity's back-key handling, so it obeys the same
	 * iszhifu rule; the null event is not read by onKeyDown here.
	 */
	public static class AlixOnCancelListener implements DialogInterface.OnCancelListener {
		Activity mcontext;
		public AlixOnCancelListener(Activity context){
			mcontext = context;
		}
		public void onCancel(DialogInterface dialog) {
			mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	}
	
}
