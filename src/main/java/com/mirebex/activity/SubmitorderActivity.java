/*
 * Builds and submits a ticket order. It reads the city, line, destination and station from the
 * launching Intent and shows the trip details. The user builds a passenger list from the typed
 * name and ID number, or from friends returned by another screen. Each Passenger stores the fare,
 * insurance fee and charge fee current at its creation. Picking a discount rebuilds every
 * passenger at the new fare, and updateTotPrice sums their totals again. Submitting checks the
 * passenger count, asks for a ticket password on a result screen, then builds an Order, saves each
 * passenger as a friend and opens the confirmation screen.
 */
package com.mirebex.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirebex.bean.Chargefee;
import com.mirebex.bean.City;
import com.mirebex.bean.Code;
import com.mirebex.bean.Destination;
import com.mirebex.bean.Friend;
import com.mirebex.bean.IDCard;
import com.mirebex.bean.Insurefee;
import com.mirebex.bean.Line;
import com.mirebex.bean.Order;
import com.mirebex.bean.Passenger;
import com.mirebex.bean.Station;
import com.mirebex.bean.User;
import com.mirebex.bean.Youhui;
import com.mirebex.common.StringUtils;
import com.mirebex.common.UIhelper;
import com.mirebex.network.ChargefeeServiceImpl;
import com.mirebex.network.InsurefeeServiceImpl;
import com.mirebex.network.NetworkManager;
import com.mirebex.widget.PersionView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SubmitorderActivity extends BaseActivity {
	/**
	 * Replaced, not merged, by the list that comes back from the friend screen.
	 */
	public List<Friend> friendlist = new ArrayList<Friend>();
	/**
	 * Passengers in display order. updatePersionView() swaps in a new list object, so code must
	 * not keep a reference to the old one.
	 */
	public List<Passenger> passengerlist = new ArrayList<Passenger>();
	/**
	 * Set by the getChargefee and getInsure tasks when they finish. A null result is replaced by a
	 * zero-fee or closed default.
	 */
	public Chargefee chargefee;
	public Insurefee insure;
	private Line line;
	private Destination des;
	private Station sta;

	private float totPrice;//总金额
	/**
	 * Per-passenger fare that getPassenger copies into each new passenger.
	 */
	private float price;//车票价格，若有折扣，则为折扣价
	private float fee_insure;//保险费用
	private float fee_charge;//手续费用

	/**
	 * Passenger limit. It is exact when the discount is number-locked and a maximum otherwise.
	 */
	private int onesell;
	/**
	 * Insurance count given to the next passenger added from the form. It is not applied to
	 * passengers already in the list.
	 */
	private int count_insure;//保险份数

	/**
	 * Ticket password from the password screen. jumpConfirm copies it into the order and into
	 * every passenger.
	 */
	private String password;
	
	private LinearLayout ll_persionlist;
	
	private Button bt_addpersion;
	private Button bt_youhuilist;
	private TextView bt_insurecount;
	private Button bt_friendlist;
	private Button bt_submitorder;

	private TextView tv_dessta;
	private TextView tv_todes;
	private TextView tv_insurename;
	private TextView tv_insurefee;
	private TextView tv_fromsta;
	private TextView tv_outtime;
	private TextView tv_outdate;
	private TextView tv_totprice;
	private TextView tv_prcprice;
	private TextView tv_zheprice;
	private TextView tv_chargefee;
	private TextView tv_addpersion;
	private TextView tv_onesell;
	
	private Button btback;
	private TextView title_hint;
	
	protected Youhui youhui;
	private EditText et_name;
	private EditText et_paperno;
	private City city;
	private String mobile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SetView(R.layout.submitorder);
	}
	
	@Override
	protected void GetDataFromIntent() {
		Intent intent = this.getIntent();
		this.city = (City) intent.getSerializableExtra("city");
		this.line = (Line) intent.getSerializableExtra("line");
		this.des = (Destination) intent.getSerializableExtra("des");
		this.sta = (Station) intent.getSerializableExtra("sta");
	}

	@Override
	protected void GetView() {
		bt_addpersion = (Button) findViewById(R.id.submitorder_addpersion_bt);
		bt_friendlist = (Button) findViewById(R.id.submitorder_friendlist_bt);
		bt_insurecount = (TextView) findViewById(R.id.submitorder_insure_bt);
		bt_submitorder = (Button) findViewById(R.id.submitorder_submitorder_bt);
		bt_youhuilist = (Button) findViewById(R.id.submitorder_youhui_bt);
		tv_chargefee = (TextView) findViewById(R.id.submitorder_chargefee_tv);
		tv_dessta = (TextView) findViewById(R.id.submitorder_dessta_tv);
		tv_fromsta = (TextView) findViewById(R.id.submitorder_fromsta_tv);
		tv_insurename = (TextView) findViewById(R.id.submitorder_insure_name_tv);
		tv_insurefee = (TextView) findViewById(R.id.submitorder_insure_fee_tv);
		tv_onesell = (TextView) findViewById(R.id.submitorder_onesell_tv);
		tv_outdate = (TextView) findViewById(R.id.submitorder_outdate_tv);
		tv_outtime = (TextView) findViewById(R.id.submitorder_outtime_tv);
		tv_prcprice = (TextView) findViewById(R.id.submitorder_prcprice_tv);
		tv_todes = (TextView) findViewById(R.id.submitorder_todes_tv);
		tv_totprice = (TextView) findViewById(R.id.submitorder_totprice_tv);
		tv_zheprice = (TextView) findViewById(R.id.submitorder_zheprice_tv);
		tv_addpersion = (TextView) findViewById(R.id.submitorder_addpersion_tv);
		et_name = (EditText) findViewById(R.id.submitorder_name_et);
		et_paperno = (EditText) findViewById(R.id.submitorder_paperno_et);
		ll_persionlist = (LinearLayout) findViewById(R.id.submitorder_persionlist_ll);
		
		btback = (Button) findViewById(R.id.bt_title_back);
		title_hint = (TextView) findViewById(R.id.tv_title_hint);
	}

	@Override
	protected void InitUI() {
		// Finishing here only skips the rest through the else branch. The later steps would
		// dereference these fields.
		if (line == null || des == null || sta == null) {
			//缺少线路数据时关闭页面，防止崩溃
			this.finish();
		} else {
			// Fees stay 0 until the network tasks return, so passengers added earlier carry zero
			// fees until the list is rebuilt.
			this.fee_insure = 0;
			this.fee_charge = 0; 
			this.count_insure = 1;
			// A default discount at the full line price, not number-locked. It goes through
			// updateYouhui so the button text, price and limit are set the same way as for a
			// chosen discount.
			this.youhui = new Youhui(0, 0, "0", 0, line.getLinePrice(), line.getLinePrice(), false, 5, "选择优惠");
			this.updateYouhui(youhui);
			
			if(!StringUtils.isEmpty(des.getDessta())) {
				tv_dessta.setVisibility(View.VISIBLE);
				tv_dessta.setText("*" + des.getDessta() + "已开通网上售票");
			}
			
			if(!line.getIsZhe()) {
				bt_youhuilist.setText("无折扣");
				// Lines without discount hide the discount button and discounted
				// price.
				bt_youhuilist.setVisibility(View.GONE);
				tv_zheprice.setVisibility(View.GONE);
			}
			
			//加载数据到UI上
			tv_fromsta.setText(line.getFromstaname());
			tv_onesell.setText("一笔订单最多添加" + line.getOnesellnum() + "名乘客信息");
			tv_outdate.setText(line.getSendDate());
			if(line.getIsFlow())
				tv_outtime.setText(line.getSendTime() + "(流水发车)");
			else
				tv_outtime.setText(line.getSendTime());
			tv_prcprice.setText("票价：￥" + line.getLinePrice());
			tv_todes.setText(line.getTodesname());
			tv_totprice.setText("0");
			tv_zheprice.setText("折后价：￥" + line.getLinePrice());
			title_hint.setText(getString(R.string.txdd));
			tv_chargefee.setText(getString(R.string.zzjzm));
			bt_insurecount.setText(count_insure + getString(R.string.fen));
			tv_insurefee.setText(getString(R.string.zzjzm));
			// These overwrite the price and limit that updateYouhui set just above. Until a
			// discount is chosen, the limit comes from the line.
			this.totPrice = 0;
			this.price = line.getLinePrice();
			this.onesell = line.getOnesellnum();
			// Prefills the form with the last user's ID number and name.
			User user = this.getLastUser();
			if (user != null) {
				et_paperno.setText(user.getPaperno());
				et_name.setText(user.getProname());
			}
			// Both requests run asynchronously. The loading indicator that showChargefee starts is
			// dismissed in getChargefee.onPostExecute.
			this.showInsure();//获取保险单价
			this.showChargefee();//获取手续费
		}
	}
	
	@Override
	protected void refresh() {
	}

	@Override
	protected void setListener() {

		//添加乘客信息
		bt_addpersion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Passenger passenger = null;
				// getPassenger returns null when the name or ID is blank, and then nothing
				// happens. updatePersionView still validates the ID and rejects duplicates.
				passenger = SubmitorderActivity.this.getPassenger();
				if (passenger != null) {
					SubmitorderActivity.this.updatePersionView(passenger);
					SubmitorderActivity.this.InitForm();
				}
			}
		});
		
		//打开常用乘客信息列表
		bt_friendlist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIhelper.showFriendForResult(SubmitorderActivity.this);
			}
		});

		//设置保险份数
		bt_insurecount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the count picker with minimum 0, the insurance limit as maximum and the
				// current count. The answer returns as INTENT_RESULT_COUNT.
				UIhelper.showCountForResult(SubmitorderActivity.this, 0, insure.getInsureonesell(), count_insure);
			}
		});

		//提交订单，乘客列表为空时先添加表单中的乘客
		bt_submitorder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With an empty list, a tap only adds the form's passenger. A later tap is needed
				// to submit.
				if (SubmitorderActivity.this.passengerlist == null || SubmitorderActivity.this.passengerlist.isEmpty()) {
					Passenger passenger = null;
					passenger = SubmitorderActivity.this.getPassenger();
					if (passenger != null) {
						SubmitorderActivity.this.updatePersionView(passenger);
						SubmitorderActivity.this.InitForm();
					}
				} else {
					submitOrder();
				}
			}
		});

		//优惠列表
		bt_youhuilist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The chosen discount returns as INTENT_RESULT_YOUHUI.
				UIhelper.showYouhuiForResult(SubmitorderActivity.this, line);
			}
		});
		
		//返回
		btback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//查看保险
		tv_insurefee.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The terms are shown only once insurance data has arrived and insurance is open.
				// The text is the terms followed by the memo, passed through
				// StringUtils.stringReplace.
				if(insure != null && insure.getInsureisopen()) {
					showProDialog(StringUtils.stringReplace(insure.getInsurepro() + insure.getInsurememeo()));
				}
			}
		});
		
	}
	
	/**
	 * 显示保险服务协议
	 */
	private void showProDialog(String proString) {
		AlertDialog.Builder tDialog = new AlertDialog.Builder(this);
		tDialog.setTitle("保险内容");
		tDialog.setMessage(proString);
		tDialog.setNegativeButton(R.string.agree, null);
		tDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for every request.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case Code.INTENT_RESULT_USERLOGIN:
				if (resultCode == RESULT_OK) {
					// Running InitUI again resets fees, the discount and the insurance count, and
					// requests both fees again.
					this.InitUI();
				}
				break;
			case Code.INTENT_RESULT_FRIEND://向乘客列表里添加好友
				friendlist.clear();
				// Each friend is added with an insurance count of 1. Friends with an invalid ID or
				// one already listed are skipped.
				friendlist = (List<Friend>) data.getSerializableExtra("friendlist");
				updatePersionView(friendlist);
				break;
			case Code.INTENT_RESULT_YOUHUI:
				// A missing extra gives null, which updateYouhui turns into a null discount while
				// keeping the current price and limit.
				youhui = (Youhui) data.getSerializableExtra("youhui");
				updateYouhui(youhui);
				break;
			case Code.INTENT_RESULT_COUNT:
				// Falls back to 1 when the extra is absent.
				count_insure = data.getIntExtra("count", 1);
				updateInsureCountUI(count_insure);
				break;
			case Code.INTENT_RESULT_TKTPWD:
				password = data.getStringExtra("password");
				mobile = data.getStringExtra("mobile");
				// jumpConfirm runs only when the password is non-empty and
				// StringUtils.isEmail(mobile) returns false.
				if(!(StringUtils.isEmpty(password) || StringUtils.isEmail(mobile))) {
					this.jumpConfirm();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Checks run in order, and only the first failure shows a toast. For example, with a
	 * number-locked discount, onesell 3 and 2 passengers, it fails with the must-buy-3 message.
	 * Without the lock, 6 passengers against a limit of 5 fails. The station check runs last.
	 */
	private boolean checkInfo() {
		boolean bl = true;
		if (passengerlist.isEmpty()) {
			this.showToast("请添加乘客信息，最多" + onesell + "人");
			bl = false;
		} else if (youhui.isNumlock() && passengerlist.size() != onesell) {
			this.showToast("此优惠必须购买" + onesell + "张票");
			bl = false;
		} else if (!youhui.isNumlock() && passengerlist.size() > onesell) {
			this.showToast("最多购买" + onesell + "张票");
			bl = false;
		} else if(!sta.getIsOpen()) {
			this.showToast(sta.getStaName() + "未开通手机支付业务，暂时不能购买车票，请选择已开通手机支付的车站购买车票");
			bl = false;
		}
		return bl;
	}

	/**
	 * 初始化乘客信息Form表单
	 */
	protected void InitForm() {
		et_paperno.setText("");
		et_name.setText("");
		// Shows count_insure, which getPassenger has just reset to 1.
		bt_insurecount.setText(count_insure + getString(R.string.fen));
	}

	protected Passenger getPassenger() {
		Passenger passenger = null;
		String pName = et_name.getText().toString();
		String pPaperno = et_paperno.getText().toString();
		// Both fields must be non-empty. Otherwise null is returned with no message.
		if (!(StringUtils.isEmpty(pName) || StringUtils.isEmpty(pPaperno))) {
			passenger = this.getPassenger(pName, pPaperno, "", count_insure);
			// Resets so the next passenger defaults to one insurance share.
			count_insure = 1;//添加成功后，重置添加第二个人时的保险默认值
		}
		return passenger;
	}
	
	/**
	 * Used for friends, which always start with one insurance share.
	 */
	private Passenger getPassenger(String pName, String pPaperno, String pMobile) {
		int pInsurecount = 1;
		return this.getPassenger(pName, pPaperno, pMobile, pInsurecount);
	}
	
	private Passenger getPassenger(String pName, String pPaperno, String pMobile, int pInsurecount) {
		// Reads the fees at call time. For example, price 20, 2 shares at fee 3 and charge fee 1
		// give 20 + 6 + 1 = 27.
		float pTotalfee = price + pInsurecount * fee_insure + fee_charge;
		return new Passenger(pName, pPaperno, pMobile, price, pInsurecount, fee_insure, fee_charge, pTotalfee);
	}
	
	/**
	 * 从乘客列表中删除数据
	 * @param delPassenger 准备删除的乘客信息
	 */
	protected void removePassengerList(Passenger delPassenger) {
		// Removes the first passenger whose ID number is equal, then recomputes the total. The
		// break is needed because l was fixed before removing.
		for (int i = 0, l = passengerlist.size() ; i < l ; i++) {
			if(passengerlist.get(i).getpPaperno().equals(delPassenger.getpPaperno())) {
				passengerlist.remove(i);
				break;
			}
		}
		this.updateTotPrice();
	}

	/**
	 * 获取保险费用
	 */
	private void showInsure() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("staid", line.getFromstaid());
		params.put("date", line.getSendDate());
		params.put("lineno", line.getLineNo());
		params.put("desid", line.getTodesid());
		params.put("AgentNo", "99999");
		// The sign is the MD5 of the agent number, the four request values in this exact order and
		// a fixed suffix. It must be kept in step with the params above.
		params.put("sign", StringUtils.MD5("99999" + line.getFromstaid() + line.getSendDate() + line.getLineNo() + line.getTodesid() + "SIGN_KEY_PLACEHOLDER"));
		new getInsure(this).execute(params);
	}
	
	/**
	 * 获取手续费服务费
	 */
	private void showChargefee() {
		// Shown here and dismissed only when getChargefee finishes.
		this.showLoading();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("staid", line.getFromstaid());
		params.put("date", line.getSendDate());
		params.put("lineno", line.getLineNo());
		params.put("desid", line.getTodesid());
		params.put("AgentNo", "99999");
		params.put("sign", StringUtils.MD5("99999" + line.getFromstaid() + line.getSendDate() + line.getLineNo() + line.getTodesid() + "SIGN_KEY_PLACEHOLDER"));
		new getChargefee(this).execute(params);
	}
	
	/**
	 * 更新保险数量
	 * @param count_insure2
	 */
	private void updateInsureCountUI(int count_insure2) {
		bt_insurecount.setText(count_insure2 + getString(R.string.fen));
	}
	
	/**
	 * 重新按照是否有优惠更新列表
	 */
	private void updatePersionView() {
		// Rebuilds every row. Each passenger is recreated with the current price and fees, keeping
		// name, ID, mobile and insurance count. addPersionView updates the total after each row.
		ll_persionlist.removeAllViews();
		List<Passenger> temp_plist = new ArrayList<Passenger>();
		for (Passenger p : passengerlist) {
			Passenger passenger = this.getPassenger(p.getpName(), p.getpPaperno(), p.getpMobile(), p.getpInsurecount());
			temp_plist.add(passenger);
			this.addPersionView(passenger);
		}
		
		passengerlist.clear();
		passengerlist = temp_plist;
	}

	private void updatePersionView(List<Friend> friendlist2) {
		for (int i = 0; i < friendlist2.size(); i++) {
			Passenger passenger = this.getPassenger(friendlist2.get(i).getUfname(), friendlist2.get(i).getUfpaperno(), friendlist2.get(i).getUfmobile());
			updatePersionView(passenger);
		}
	}

	private void updatePersionView(Passenger passenger) {
		// Validation uses the upper-cased paper number, and the duplicate check below ignores letter case.
		IDCard idcard = new IDCard(passenger.getpPaperno().toUpperCase());
		// An invalid ID only shows a toast. The passenger is not added.
		if (idcard.validate()) {
			// A passenger whose ID matches one already listed, ignoring case, is dropped silently.
			for(int i = 0 , l = passengerlist.size() ; i < l ; i++ ) {
				if(passengerlist.get(i).getpPaperno().equalsIgnoreCase(passenger.getpPaperno())){
					passenger = null;
					break;
				}
			}
			if (passenger != null) {
				passengerlist.add(passenger);
				this.addPersionView(passenger);
			}
		} else {
			this.showToast("身份证不合法");
		}
	}

	private void addPersionView(Passenger passenger) {
		// Each row deletes itself on click. The row's tag is read as the Passenger to remove from
		// the list before the view is detached.
		PersionView pView = new PersionView(SubmitorderActivity.this, passenger) {
			@Override
			public void onClick(View v) {
				super.onClick(v);//添加层删除功能
				Passenger delPassenger = (Passenger) v.getTag();
				SubmitorderActivity.this.removePassengerList(delPassenger);
				SubmitorderActivity.this.ll_persionlist.removeView(this);
			}
		};
		ll_persionlist.addView(pView);
		this.updateTotPrice();
	}
	
	/**
	 * 更新优惠折扣信息，包括折扣价，可购买张数
	 * @param youhui2
	 */
	private void updateYouhui(Youhui youhui2) {
		// For a null discount only the field is cleared. Price, limit and labels keep their
		// previous values.
		if(youhui2 != null) {
			bt_youhuilist.setText(youhui2.getYhname());
			price = youhui2.getZheprice();
			tv_zheprice.setText("折后价" + price + "元");
			onesell = youhui2.getOnesell();
			if(youhui2.isNumlock()) {
				tv_onesell.setText("此优惠必须购买" + onesell + "张票");
			} else {
				tv_onesell.setText("此笔订单最多添加" + onesell + "名乘客信息");
			}
			
			//重新选择优惠会更新乘客列表
			this.updatePersionView();
		} else {
			this.youhui = null;
		}
		
		// Runs in both branches so the shown total matches the list.
		this.updateTotPrice();
	}
	
	private void updateInsure(Insurefee insure) {
		tv_insurename.setText(insure.getInsurename());
		// When insurance is closed, the count button is hidden and fee_insure keeps its earlier
		// value, which is 0 unless an open insurance was loaded before.
		if(insure.getInsureisopen()) {
			bt_insurecount.setVisibility(View.VISIBLE);
			this.fee_insure = insure.getInsurefee();
			tv_insurefee.setText(fee_insure + "元");
		}else {
			bt_insurecount.setVisibility(View.GONE);
			tv_insurefee.setText("正在开通...");
		}
	}
	
	private void updateTotPrice() {
		this.totPrice = 0;
		// Sums stored per-passenger totals, so fees changed later are not reflected until rows are
		// rebuilt. For example, two passengers at 27 show 54.
		if (!(passengerlist == null || passengerlist.isEmpty())) {
			for (Passenger p : passengerlist) {
				totPrice = totPrice + p.getpTotalfee();
			}
		}
		tv_totprice.setText(totPrice + "元");
		// Label shows the next position. With 2 passengers it reads the 3rd passenger.
		int passengerSize = passengerlist.size() + 1;
		tv_addpersion.setText("正在添加第" + passengerSize + "位乘客");
	}
	
	private void updateChargefee(Chargefee charge) {
		this.fee_charge = charge.getChargefee();
		tv_chargefee.setText(this.fee_charge + "元");
	}
	
	/**
	 * 网络数据交互
	 */
	class getChargefee extends ChargefeeServiceImpl {
		public getChargefee(Context context) {
			super(context);
		}
		@Override
		protected void onPostExecute(Chargefee result) {
			super.onPostExecute(result);
			chargefee = result;
			// A null result becomes a zero charge fee, so the fee label is set and the loading
			// indicator dismissed either way.
			if (chargefee != null) {
				updateChargefee(chargefee);
			} else{
				chargefee = new Chargefee(0);
				updateChargefee(chargefee);
			}
			DismissLoading();
		}
	}

	class getInsure extends InsurefeeServiceImpl {
		public getInsure(Context context) {
			super(context);
		}
		@Override
		protected void onPostExecute(Insurefee result) {
			super.onPostExecute(result);
			insure = result;
			// The fallback is a closed insurance, so updateInsure hides the count button.
			if (insure != null) {
				updateInsure(insure);
			} else{
				insure = new Insurefee("乘意险", 0, "无", "无", 0, false);
				updateInsure(insure);
			}
		}
	}
	
	/**
	 * 保存乘客信息到常用联系人列表
	 * @param passenger
	 */
	protected void saveFriend(Passenger passenger) {
		HashMap<String, String> hashmap = new HashMap<String, String>();
		User user = this.getLoginUser();
		
		// Nothing is sent without a logged-in user who has an ID.
		if(user == null || StringUtils.isEmpty(user.getUserID())) {
		} else {
			String mid = user.getUserID();
			hashmap.put("mid",mid);
			hashmap.put("ufpaperno", passenger.getpPaperno());
			hashmap.put("ufname", passenger.getpName());
			hashmap.put("ufmobile", passenger.getpMobile());
			hashmap.put("AgentNo", "99999");
			// The sign covers the agent number, user ID, paper number and mobile in this order
			// with a fixed suffix. The name is not included.
			hashmap.put("sign", StringUtils.MD5("99999" + mid + passenger.getpPaperno() + passenger.getpMobile() + "SIGN_KEY_PLACEHOLDER"));
	
			new SaveFriend(this).execute(hashmap);
		}
	}
	
	class SaveFriend extends AsyncTask<HashMap<String, String>, Void, Boolean> {
		public SaveFriend(Context context) {
			this.context = context;
		}
		Context context;
		@Override
		protected Boolean doInBackground(HashMap<String, String>... params) {
			Boolean b = false;
			if (!NetworkManager.checkNetWorkStatus(context)) {
			} else {
				try {
					String JsonStr = NetworkManager.dopost(NetworkManager.URL_FRIENDADD, params[0]);
					if (JsonStr == null || JsonStr.equals("")) {
					} else {
						JsonStr = StringUtils.rejectJsonString(JsonStr);
						JSONObject jObject = new JSONObject(JsonStr);
						String state = jObject.getString("status").toLowerCase();
						jObject.getString("result");
						if (state.equals("ok")) {
							b = true;
						} else {
							b = false;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return b;
		}
	}
	
	/**
	 * 提交订单
	 */
	protected void submitOrder() {
		// The check runs synchronously between show and dismiss. On success, the password screen
		// answers through INTENT_RESULT_TKTPWD.
		this.showLoading();
		if(this.checkInfo()) {
			UIhelper.showTktPwdForResult(this);
		}
		this.DismissLoading();
	}
	
	/**
	 * 跳转到确认页面
	 */
	private void jumpConfirm() {
		Order order = new Order();
		order.setOrderFromStaId(line.getFromstaid());
		order.setOrderFromStaName(line.getFromstaname());
		order.setOrderLineno(line.getLineNo());
		order.setOrderSendDate(line.getSendDate());
		order.setOrderSendTime(line.getSendTime());
		order.setOrderTktNum(passengerlist.size());
		order.setOrderToStaId(line.getTodesid());
		order.setOrderToStaName(line.getTodesname());
		order.setOrderPass(password);
		order.setOrderzhe(youhui.getZhe());
		// Uses the total from the last updateTotPrice call.
		order.setOrderTotPrice(totPrice);
		order.setOrderzhePrice(youhui.getZheprice());
		order.setOrderprcprice(line.getLinePrice());
		// Each passenger gets the password and mobile before being saved as a friend. The save
		// requests run in the background and are not awaited before the confirmation screen opens.
		for (int i = 0, l = passengerlist.size(); i < l; i++) {
			passengerlist.get(i).setpTktpass(password);
			passengerlist.get(i).setpMobile(mobile);
			saveFriend(passengerlist.get(i));
		}
		UIhelper.showConfirmActivity4Alipay(this, line, city, passengerlist, youhui, order);
	}
}
