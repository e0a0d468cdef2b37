/*
 * Shows the user's orders in one list that switches between orders stored on the phone (read
 * through OrderService) and member orders fetched from the network for the period held in date.
 * InitUI starts in local mode. The member button either opens login or, when logged in, goes
 * through guanlian, which can upload the local orders to the account before member orders are
 * loaded. Network replies arrive in the inner getOrders and guanlianOrders tasks; their
 * onPostExecute hides the loading indicator and redraws the list through showOrderList. The date
 * field is shared state: nextdate changes it and refresh reloads member orders for it.
 */
package com.mirebex.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mirebex.adapter.ListViewOrderAdapter;
import com.mirebex.bean.Code;
import com.mirebex.bean.Order;
import com.mirebex.bean.User;
import com.mirebex.common.StringUtils;
import com.mirebex.common.UIhelper;
import com.mirebex.dao.OrderService;
import com.mirebex.network.BaseAsyncRequestImpl;
import com.mirebex.network.NetworkManager;
import com.mirebex.network.OrderServiceImpl;

import java.util.HashMap;
import java.util.List;

/**
 * 我的订单列表活动页面
 * 
 */
public class MyOrderListActivity extends BaseActivity {

	/**
	 * A new adapter is built on every showOrderList call that gets a non-empty list; an empty list
	 * leaves the old adapter in place behind a hidden list.
	 */
	private ListViewOrderAdapter lvOrdersAdapter;
	private Button bt_fresh, bt_locorder, bt_memorder, btback;
	private LinearLayout ll_selDate, ll_control;
	private ListView lv_myorder;
	private TextView tv_date, tv_orderhint, tv_prevDate, tv_nextDate,
			title_hint;

	/**
	 * Holds the last non-empty network result only; empty replies and local mode leave it
	 * unchanged.
	 */
	protected List<Order> orders;
	/**
	 * The order last tapped in the list, which is passed on to the order detail screen.
	 */
	protected Order order;
	/**
	 * date is both the label in tv_date and the value sent and signed in member requests; mid and
	 * aliuserid are re-read from shared preferences before each request.
	 */
	private String date, mid, aliuserid;
	/**
	 * Created with the activity as context; guanlian reads the local orders through it, and
	 * guanlianOrders deletes them through it after a successful upload.
	 */
	OrderService orderService = new OrderService(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置显示布局
		SetView(R.layout.myorder_list);
	}

	protected void setListener() {
		// 日期监听
		tv_prevDate.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// Steps back one period; the list only reloads when DateAdd returns a different
				// value.
				nextdate(-1);
			}
		});

		tv_nextDate.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				nextdate(1);

			}
		});
		ll_selDate.setOnClickListener(new View.OnClickListener() {

			// Tapping the date area has no effect.
			public void onClick(View arg0) {
			}
		});
		bt_fresh.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				refresh();

			}
		});
		btback.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				finish();

			}
		});
		// 本地订单
		bt_locorder.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				showLocOrderList();

			}
		});
		// 会员订单
		bt_memorder.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// When not logged in, login is opened for a result, and onActivityResult calls
				// guanlian once it returns RESULT_OK.
				if (islogin()) {
					guanlian();
				} else {
					UIhelper.showUserLoginForResult(MyOrderListActivity.this);
				}

			}
		});
	}

	protected void guanlian() {
		// Local orders are read fresh each time, and their count appears in the dialog message.
		final List<Order> orderList = orderService.getLocalOrderList();
		if (orderList.size() > 0) {
			AlertDialog.Builder tDialog = new AlertDialog.Builder(this);
			tDialog.setTitle("提示");
			tDialog.setMessage("您的手机上有" + orderList.size() + "个本地订单，是否关联到账户中？");
			tDialog.setPositiveButton("关联",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The upload sends AgentNo, mid, the local orders as JSON and a sign
							// that is the MD5 of APPKEY, mid and SIGN joined in that order, so
							// changing any part or the order changes the signature.
							String APPKEY = "99999";
							String SIGN = "YOUR_SIGN_KEY";
							mid = StringUtils.getStringFromSharedPre(
									MyOrderListActivity.this, User.USER_CONFIG, User.USER_USERID);
							showLoading("加载中...");
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("AgentNo", APPKEY);
							params.put("mid", mid);
							params.put("orderid",
									StringUtils.orders2JSON(orderList)
											.toString());
							params.put("sign",
									StringUtils.MD5(APPKEY + mid + SIGN));
							new guanlianOrders(
									MyOrderListActivity.this,
									NetworkManager.URL_RELATEORDER)
									.execute(params);
						}
					});
			// Cancelling skips the upload but still loads member orders, and the local orders stay
			// on the phone.
			tDialog.setNegativeButton(R.string.cancle,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							showMemOrderList();
						}
					});
			tDialog.show();
		} else {
			// With no local orders there is nothing to offer, so member orders load at once.
			showMemOrderList();
		}
	}

	/**
	 * Switches the screen to member mode, then requests that period's orders; unlike the upload,
	 * the sign here is MD5(APPKEY + mid + date + SIGN), and aliuserid is sent but not signed.
	 */
	private void showMemOrderList() {
		mid = StringUtils.getStringFromSharedPre(
				MyOrderListActivity.this, User.USER_CONFIG, User.USER_USERID);
		aliuserid = StringUtils.getStringFromSharedPre(MyOrderListActivity.this,
				"oauthtoken", "ali_userid");
		// 会员订单
		bt_memorder.setEnabled(false);
		bt_locorder.setEnabled(true);
		bt_fresh.setVisibility(View.VISIBLE);
		tv_orderhint.setVisibility(View.GONE);
		ll_control.setVisibility(View.VISIBLE);
		String APPKEY = "99999";
		String SIGN = "YOUR_SIGN_KEY";
		showLoading("加载中...");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("AgentNo", APPKEY);
		params.put("mid", mid);
		params.put("aliuserid", aliuserid);
		params.put("date", date);
		params.put("sign", StringUtils.MD5(APPKEY + mid + date + SIGN));

		new getOrders(MyOrderListActivity.this).execute(params);

	}

	/**
	 * Local mode hides refresh and the date bar because the local list is not filtered by date,
	 * and it is read synchronously without a loading indicator.
	 */
	private void showLocOrderList() {
		// 本地订单
		bt_memorder.setEnabled(true);
		bt_locorder.setEnabled(false);
		bt_fresh.setVisibility(View.GONE);
		tv_orderhint.setVisibility(View.VISIBLE);
		ll_control.setVisibility(View.GONE);
		OrderService orderService = new OrderService(
				MyOrderListActivity.this);
		List<Order> orderList = orderService.getLocalOrderList();
		showOrderList(orderList);
	}

	/**
	 * If DateAdd returns the same string as date, nothing changes and no request is sent.
	 */
	protected void nextdate(int add) {
		String month = StringUtils.DateAdd(date, add);
		if (!date.equals(month)) {
			date = month;
			refresh();
		}
	}

	@Override
	protected void GetDataFromIntent() {

	}

	@Override
	protected void GetView() {
		lv_myorder = (ListView) findViewById(R.id.myorderlist_list_lv);
		ll_control = (LinearLayout) findViewById(R.id.myorderlist_datecontrol_ll);
		tv_date = (TextView) findViewById(R.id.myorderlist_date_tv);
		tv_orderhint = (TextView) findViewById(R.id.myorderlist_orderhint_tv);
		bt_locorder = (Button) findViewById(R.id.myorderlist_locorder_bt);
		bt_memorder = (Button) findViewById(R.id.myorderlist_memorder_bt);
		tv_prevDate = (TextView) findViewById(R.id.myorderlist_dateprev_tv);
		ll_selDate = (LinearLayout) findViewById(R.id.myorderlist_datesel_ll);
		tv_nextDate = (TextView) findViewById(R.id.myorderlist_datenext_tv);
		bt_fresh = (Button) findViewById(R.id.title_fresh_bt);
		btback = (Button) findViewById(R.id.bt_title_back);
		title_hint = (TextView) findViewById(R.id.tv_title_hint);
	}

	@Override
	protected void InitUI() {
		// Sets date before showLocOrderList so that later member loads have a period to send.
		date = StringUtils.getTodayYM();
		tv_date.setText(date);
		title_hint.setText(getString(R.string.wdpw));
		showLocOrderList();
		bt_memorder.setEnabled(true);
		bt_locorder.setEnabled(false);
	}

	@Override
	protected void refresh() {
		// The label is updated before the request, so it matches date even if the request fails.
		tv_date.setText(date);
		showMemOrderList();
	}

	/*
	 * 从网络获取订单 异步加载
	 */
	class getOrders extends OrderServiceImpl {

		public getOrders(Context context) {
			super(context);
		}

		/**
		 * A null or empty reply hides the list and shows the task's error text, for example after
		 * a failed request.
		 */
		@Override
		protected void onPostExecute(List<Order> result) {
			super.onPostExecute(result);
			// 网络加载成功
			if (result != null && !result.isEmpty()) {
				orders = result;
				showOrderList(orders);
			} else {
				showOrderList(null);
				showToast(getErrorInfo());
			}
			// Pairs with showLoading in showMemOrderList.
			DismissLoading();// 关闭
		}

	}

	/**
	 * 显示订单列表
	 * 
	 * @param listData
	 */
	public void showOrderList(final List<Order> listData) {
		// Null and empty are treated alike: the list is hidden and the adapter and click listener
		// are left unchanged.
		if (listData == null || listData.isEmpty()) {
			lv_myorder.setVisibility(View.GONE);
			return;
		} else {
			lv_myorder.setVisibility(View.VISIBLE);
		}
		lvOrdersAdapter = new ListViewOrderAdapter(MyOrderListActivity.this,
				listData, R.layout.myorder_list_item);
		lv_myorder.setAdapter(lvOrdersAdapter);
		lv_myorder.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Order order_t = null;
				// The tapped Order is read from a view tag: from the row itself when the row is a
				// TextView, otherwise from the send-date TextView inside it; a null tag does
				// nothing.
				if (view instanceof TextView) {
					order_t = (Order) view.getTag();
				} else {
					TextView tv = (TextView) view
							.findViewById(R.id.myorderlistitem_senddate_tv);
					order_t = (Order) tv.getTag();
				}
				if (order_t != null) {
					order = order_t;
					UIhelper.showMyOrderInfoListActivity(
							MyOrderListActivity.this, order);
				}

			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Both request codes fall through to the same branch, and guanlian runs only when the
		// result is RESULT_OK.
		switch (requestCode) {
		case Code.INTENT_RESULT_DATE:
		case Code.INTENT_RESULT_USERLOGIN:
			if (resultCode == RESULT_OK) {
				guanlian();
			}
			break;

		}

	}

	class guanlianOrders extends BaseAsyncRequestImpl {

		public guanlianOrders(Context context, String path) {
			super(context, path);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only an exact "ok" reply counts as success; then every local order is deleted, so
			// they are not offered again.
			if (result == null || !result.equals("ok")) {
				showToast("关联失败");
			} else {
				orderService.deleteAll();
				showToast("关联成功");
			}
			DismissLoading();// 关闭
			// Member orders reload whether the upload succeeded or not, and this shows the loading
			// indicator again.
			showMemOrderList();
		}

	}

}
