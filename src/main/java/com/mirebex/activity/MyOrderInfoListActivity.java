/*
 * Shows one order's details, loads its passengers over the network and lets a logged-in user
 * submit a three-part rating with free text. GetDataFromIntent stores the Order, which GetView,
 * InitUI and both requests then read, so it has to be set before the view is filled. InitUI starts
 * an async passenger request, and its callback adds one clickable row per passenger. The three
 * radio groups keep integer scores in fields that submitEstimate reads and signs into its request.
 * Both requests carry an MD5 signature built from fixed values and the order ID; the rating's
 * signature also includes the user ID and the scores.
 */
package com.mirebex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.mirebex.bean.Code;
import com.mirebex.bean.Order;
import com.mirebex.bean.Passenger;
import com.mirebex.bean.User;
import com.mirebex.common.StringUtils;
import com.mirebex.common.UIhelper;
import com.mirebex.network.EstimateServiceImpl;
import com.mirebex.network.OrderInfoServiceImpl;
import com.mirebex.widget.PassengerView;

import java.util.HashMap;
import java.util.List;

public class MyOrderInfoListActivity extends BaseActivity {
	private Button btback;
	private Button bt_estimate;
	private EditText et_estimate;
	private LinearLayout ll_psglist;
	private Order order;
	private RadioGroup rg_buy;
	private RadioGroup rg_bus;
	private RadioGroup rg_sta;
	private TextView title_hint;

	private TextView tv_fromsta;
	private TextView tv_sendate;
	private TextView tv_sendtime;
	private TextView tv_todes;
	private TextView tv_totprice;
	private TextView tv_tktnum;
	private List<Passenger> passengers;
	/**
	 * Each score is 3, 2 or 1 for the group's first, second or third button and 0 when none is
	 * checked; 3 applies until a group changes.
	 */
	private int buyest = 3;
	private int busest = 3;
	private int staest = 3;

	/**
	 * User ID sent as mid; it comes from the logged-in user or from a login result.
	 */
	private String mid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SetView(R.layout.myorderinfo_list);
	}

	@Override
	protected void setListener() {
		rg_bus.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Reads the group's current checked id instead of checkedId; with nothing checked
				// the id is -1, which falls to the default and sets 0.
				int id = group.getCheckedRadioButtonId();
				switch (id) {
				case R.id.myorderinfolist_bus1_rb:
					MyOrderInfoListActivity.this.busest = 3;
					break;
				case R.id.myorderinfolist_bus2_rb:
					MyOrderInfoListActivity.this.busest = 2;
					break;
				case R.id.myorderinfolist_bus3_rb:
					MyOrderInfoListActivity.this.busest = 1;
					break;
				default:
					MyOrderInfoListActivity.this.busest = 0;
					break;
				}
			}
		});
		rg_buy.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int id = group.getCheckedRadioButtonId();
				switch (id) {
				case R.id.myorderinfolist_buy1_rb:
					MyOrderInfoListActivity.this.buyest = 3;
					break;
				case R.id.myorderinfolist_buy2_rb:
					MyOrderInfoListActivity.this.buyest = 2;
					break;
				case R.id.myorderinfolist_buy3_rb:
					MyOrderInfoListActivity.this.buyest = 1;
					break;
				default:
					MyOrderInfoListActivity.this.buyest = 0;
					break;
				}
			}
		});
		rg_sta.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int id = group.getCheckedRadioButtonId();
				switch (id) {
				case R.id.myorderinfolist_sta1_rb:
					MyOrderInfoListActivity.this.staest = 3;
					break;
				case R.id.myorderinfolist_sta2_rb:
					MyOrderInfoListActivity.this.staest = 2;
					break;
				case R.id.myorderinfolist_sta3_rb:
					MyOrderInfoListActivity.this.staest = 1;
					break;
				default:
					MyOrderInfoListActivity.this.staest = 0;
					break;
				}
			}
		});
		this.bt_estimate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MyOrderInfoListActivity.this.submitEstimate();
			}
		});
		this.btback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MyOrderInfoListActivity.this.finish();
			}
		});
	}

	/**
	 * Sends only when all three scores are nonzero and otherwise returns with no message. Without
	 * a login it opens the login screen and sends nothing, so the user has to press the button
	 * again afterwards.
	 */
	protected void submitEstimate() {
		if (this.busest == 0 || this.buyest == 0 || this.staest == 0)
			return;
		if (islogin()) {
			// Re-read from the logged-in user on every send, replacing any value stored by
			// onActivityResult.
			this.mid = getLoginUser().getUserID();
			showLoading("正在提交...");

			// The trimmed comment is sent as Est but is not part of the signed string below.
			String estimateString = this.et_estimate.getText().toString().trim();

			HashMap<String, String> param = new HashMap<String, String>();
			param.put("AgentNo", "99999");
			param.put("fid", this.order.getOrderID());
			param.put("mid", this.mid);
			param.put("buyEst", String.valueOf(this.buyest));
			param.put("staEst", String.valueOf(this.staest));
			param.put("busEst", String.valueOf(this.busest));
			param.put("Est", estimateString);
			// Signs the lowercased MD5 of agent number, order ID, mid, then buyEst, staEst and
			// busEst in that order (staEst before busEst), then the key; for example buy 3, sta 2
			// and bus 1 append "321".
			param.put(
					"sign",
					StringUtils
							.MD5(
									"99999"
											+ this.order.getOrderID()
											+ this.mid
											+ this.buyest
											+ this.staest
											+ this.busest
											+ "YOUR_MD5_KEY")
							.toLowerCase());

			// Estimate's callback reports the outcome and dismisses the loading indicator shown
			// above.
			new Estimate(this).execute(param);
		} else {
			UIhelper.showUserLoginForResult(this);
		}

	}

	@Override
	protected void GetDataFromIntent() {
		// InitUI and both requests use this order without a null check, so the intent must carry
		// it.
		this.order = (Order) getIntent().getSerializableExtra("order");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles only a successful login result, storing the returned user's ID; it does not
		// resend the rating.
		if (resultCode == RESULT_OK)
			switch (requestCode) {
			case Code.INTENT_RESULT_USERLOGIN:
				User user = (User) data.getSerializableExtra("user");
				this.mid = user.getUserID();
				break;
			}

	}

	@Override
	protected void GetView() {
		this.tv_sendate = (TextView) findViewById(R.id.myorderinfolist_senddate_tv);
		this.tv_sendtime = (TextView) findViewById(R.id.myorderinfolist_sendtime_tv);
		this.tv_fromsta = (TextView) findViewById(R.id.myorderinfolist_fromsta_tv);
		this.tv_tktnum = (TextView) findViewById(R.id.myorderinfolist_tktnum_tv);
		this.tv_totprice = (TextView) findViewById(R.id.myorderinfolist_totprice_tv);
		this.tv_todes = (TextView) findViewById(R.id.myorderinfolist_todes_tv);
		this.ll_psglist = (LinearLayout) findViewById(R.id.myorderinfolist_psglist_ll);
		this.rg_buy = (RadioGroup) findViewById(R.id.myorderinfolist_buy_rg);
		this.rg_sta = (RadioGroup) findViewById(R.id.myorderinfolist_sta_rg);
		this.rg_bus = (RadioGroup) findViewById(R.id.myorderinfolist_bus_rg);
		this.et_estimate = (EditText) findViewById(R.id.myorderinfolist_estimate_et);
		this.bt_estimate = (Button) findViewById(R.id.myorderinfolist_estimate_bt);
		this.btback = (Button) findViewById(R.id.bt_title_back);
		this.title_hint = (TextView) findViewById(R.id.tv_title_hint);
	}

	@Override
	protected void InitUI() {
		this.tv_fromsta.setText(this.order.getOrderFromStaName());
		this.tv_sendate.setText(this.order.getOrderSendDate());
		this.tv_sendtime.setText(this.order.getOrderSendTime());
		// The localized unit string is appended directly after the ticket count.
		this.tv_tktnum.setText(this.order.getOrderTktNum() + "" + getString(R.string.zhang));
		this.tv_todes.setText(this.order.getOrderToStaName());
		this.tv_totprice.setText("￥" + this.order.getOrderTotPrice());

		// Passenger rows are added later by getOrderInfo's callback, not during InitUI.
		getPassenger(this.order.getOrderID());
		this.title_hint.setText(getString(R.string.ddxq));
	}

	@Override
	protected void refresh() {

	}

	/**
	 * Appends one PassengerView per passenger to ll_psglist without clearing it first; clicking a
	 * row opens the passenger detail screen with this order and that passenger.
	 */
	private void showPassengerList(List<Passenger> psgList) {
		for (int i = 0; i < psgList.size(); i++) {
			// final so that each row's click listener captures its own passenger.
			final Passenger p = psgList.get(i);
			PassengerView pv = new PassengerView(this, p);
			pv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					UIhelper.showMyOrderListPsgInfoActivity(
							MyOrderInfoListActivity.this,
							MyOrderInfoListActivity.this.order, p);
				}
			});
			this.ll_psglist.addView(pv);
		}
	}

	/**
	 * Signs only the agent number, this order's ID and the key, lowercased like the rating
	 * signature.
	 */
	private void getPassenger(String orderID) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("AgentNo", "99999");
		param.put("fid", this.order.getOrderID());
		param.put(
				"sign",
				StringUtils
						.MD5(
								"99999"
										+ this.order.getOrderID()
										+ "YOUR_MD5_KEY")
						.toLowerCase());
		new getOrderInfo(this).execute(param);
	}

	class Estimate extends EstimateServiceImpl {
		public Estimate(Context context) {
			super(context);
		}

		/**
		 * On failure shows the service's error text; the loading indicator is dismissed in both
		 * branches.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				MyOrderInfoListActivity.this.showToast("评论成功");
			} else
				MyOrderInfoListActivity.this.showToast(this.getErrorInfo());
			MyOrderInfoListActivity.this.DismissLoading();
		}
	}

	class getOrderInfo extends OrderInfoServiceImpl {
		public getOrderInfo(Context context) {
			super(context);
		}

		@Override
		protected void onPostExecute(List<Passenger> result) {
			super.onPostExecute(result);
			// A null or empty result leaves the list empty and shows no message.
			if (result != null && !result.isEmpty()) {
				MyOrderInfoListActivity.this.passengers = result;
				MyOrderInfoListActivity.this
						.showPassengerList(MyOrderInfoListActivity.this.passengers);
			}
		}
	}
}
