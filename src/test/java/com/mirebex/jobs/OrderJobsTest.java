/*
 * Robolectric tests that drive the ticket-buying screens end to end against the test server that
 * TestSupport.server() prepares before each test. The tests cover the order form, the password and
 * confirm screens, member and local orders, order and ticket details, and favourite lines. Each
 * screen is reached the way a user would reach it: start() builds the activity named by the last
 * intent that next() pops, and back() or choose() hands a finished screen's result to its caller.
 * Members, frequent passengers and order lists are created or read straight from the server
 * through post(), so a test can check what the screens sent.
 */
package com.mirebex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.mirebex.TestSupport.text;
import static com.mirebex.TestSupport.toast;
import static com.mirebex.TestSupport.type;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mirebex.TestSupport;
import com.mirebex.activity.ConfirmActivity4Alipay;
import com.mirebex.activity.FavoriteListActivity;
import com.mirebex.activity.LineListActivity;
import com.mirebex.activity.MainActivity;
import com.mirebex.activity.MyOrderInfoListActivity;
import com.mirebex.activity.MyOrderInfoPsgActivity;
import com.mirebex.activity.MyOrderListActivity;
import com.mirebex.activity.R;
import com.mirebex.activity.SubmitorderActivity;
import com.mirebex.bean.City;
import com.mirebex.bean.Destination;
import com.mirebex.bean.FavoriteLine;
import com.mirebex.bean.Friend;
import com.mirebex.bean.Order;
import com.mirebex.bean.Passenger;
import com.mirebex.bean.Station;
import com.mirebex.bean.Youhui;
import com.mirebex.common.StringUtils;
import com.mirebex.common.UIhelper;
import com.mirebex.dao.FavoriteLineService;
import com.mirebex.dao.OrderService;
import com.mirebex.network.NetworkManager;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Fill order, my tickets, order detail, ticket detail and favourite lines. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
	/**
	 * Counter shared by every test in the run; register() adds it to a time-based number so that
	 * two registrations in the same millisecond still get different names and phone numbers.
	 */
	private static int members;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestSupport.server();
	}

	/**
	 * Buys for two passengers with discount row 0 and two insurance copies for the first. It
	 * checks every screen the form opens, and what the form hands to the payment confirm screen.
	 * The friend is added on the server before the form opens, so the frequent-passenger list has
	 * one row to tick. The final wait expects two frequent passengers, not three, so submitting
	 * did not add 李四 a second time.
	 */
	@Test
	public void fillOrderWithDiscountCopiesAndFrequentPassengerOpensConfirm() throws Exception {
		JSONObject m = register();
		login(m);
		friend(m.getString("mID"), "李四", "110105198511240022");
		SubmitorderActivity submit = start(orderForm(0, 0, 0));
		waitForFees(submit);

		submit.findViewById(R.id.submitorder_youhui_bt).performClick();
		choose(submit, R.id.dialoglist_lv, 0);
		// Discount row 0 is expected to lower the fare to 31.5.
		assertEquals("折后价31.5元", text(submit, R.id.submitorder_zheprice_tv));

		submit.findViewById(R.id.submitorder_insure_bt).performClick();
		Intent request = next(submit);
		// The insurance-count screen is opened with a ceiling of 5 copies; one tap on increase
		// moves the count from the starting one copy to the two checked below.
		assertEquals(5, request.getIntExtra("max", 0));
		Activity count = start(request);
		count.findViewById(R.id.dialogcount_increase).performClick();
		count.findViewById(R.id.dialogcount_confirm_bt).performClick();
		back(submit, request, count);
		assertEquals("2份", text(submit, R.id.submitorder_insure_bt));
		passenger(submit, "张三", "110101199003074514");

		submit.findViewById(R.id.submitorder_friendlist_bt).performClick();
		request = next(submit);
		Activity friends = start(request);
		ListView lv = list(friends, R.id.dialoglist_lv, 0);
		// The checkbox is on a row view freshly built by the adapter; the test relies on the click
		// marking the friend in the adapter's data, which the confirm button reads.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.frienditem_cb).performClick();
		friends.findViewById(R.id.dialoglist_confirm_bt).performClick();
		back(submit, request, friends);
		// (31.5 + 2 x 3 + 5) + (31.5 + 3 + 5)
		assertEquals(2, ((ViewGroup) submit.findViewById(R.id.submitorder_persionlist_ll)).getChildCount());
		// Each passenger pays the discounted fare plus the 5.0 charge fee, and 3.0 for each
		// insurance copy. The fee values come from waitForFees. The first passenger has two
		// copies, 31.5 + 6 + 5 = 42.5, and the second has one, 31.5 + 3 + 5 = 39.5.
		assertEquals("82.0元", text(submit, R.id.submitorder_totprice_tv));

		submit.findViewById(R.id.submitorder_submitorder_bt).performClick();
		request = next(submit);
		Activity pass = start(request);
		// The password screen starts with the logged-in member's mobile already filled in.
		assertEquals(m.getString("mobile"), text(pass, R.id.dialogpass_mobile_et));
		type(pass, R.id.dialogpass_password_et, "123456");
		pass.findViewById(R.id.dialogpass_confirm_bt).performClick();
		back(submit, request, pass);
		Intent confirm = next(submit);
		assertEquals(ConfirmActivity4Alipay.class.getName(), confirm.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		List<Passenger> ps = (List<Passenger>) confirm.getSerializableExtra("passengers");
		assertEquals("张三", ps.get(0).getpName());
		assertEquals(2, ps.get(0).getpInsurecount());
		assertEquals("李四", ps.get(1).getpName());
		// Ticket password and mobile come from the password screen and are written onto the
		// passengers.
		assertEquals("123456", ps.get(1).getpTktpass());
		assertEquals(m.getString("mobile"), ps.get(1).getpMobile());
		Order order = (Order) confirm.getSerializableExtra("order");
		assertEquals(82f, order.getOrderTotPrice(), 0.001f);
		assertEquals("123456", order.getOrderPass());
		assertEquals("Y01", ((Youhui) confirm.getSerializableExtra("youhui")).getOtid());
		// both passengers become the member's frequent passengers
		TestSupport.waitFor(() -> friends(m).size() == 2);
	}

	@Test
	public void orderFormRefusesBadIdsWrongCountsAndBadPassword() {
		// 08:10 to 石家庄: 买四送一 must be bought 5 at a time, without a discount at most 5
		SubmitorderActivity submit = start(orderForm(0, 1, 0));
		// The 08:10 bus to 石家庄 is the first bus for the second destination.
		waitForFees(submit);
		passenger(submit, "王五", "110101199003074515");
		// This ID differs from the accepted one below only in its last digit, and the form refuses
		// it.
		assertEquals("身份证不合法", toast());
		passenger(submit, "王五", "110101199003074514");
		passenger(submit, "王五", "110101199003074514");
		ViewGroup persons = (ViewGroup) submit.findViewById(R.id.submitorder_persionlist_ll);
		// Adding the same ID twice leaves one row, so duplicates are dropped.
		assertEquals(1, persons.getChildCount());

		submit.findViewById(R.id.submitorder_youhui_bt).performClick();
		assertEquals("买四送一", ((Youhui) choose(submit, R.id.dialoglist_lv, 1).getSerializableExtra("youhui")).getYhname());
		submit.findViewById(R.id.submitorder_submitorder_bt).performClick();
		assertEquals("此优惠必须购买5张票", toast());
		// A refused submit starts no screen, so the queue of started intents stays empty.
		assertNull(shadowOf(submit).getNextStartedActivity());

		submit.findViewById(R.id.submitorder_youhui_bt).performClick();
		choose(submit, R.id.dialoglist_lv, 2);
		// Discount row 2 has no multiple-of-five rule. Adding these five to the one already listed
		// makes six rows, which trips the five-ticket ceiling.
		for (String id : new String[] { "110105198511240022", "130102199206150038", "120101198001011234",
				"110101198001010010", "110101198001010037" })
			passenger(submit, "乘客", id);
		assertEquals(6, persons.getChildCount());
		submit.findViewById(R.id.submitorder_submitorder_bt).performClick();
		assertEquals("最多购买5张票", toast());
		assertNull(shadowOf(submit).getNextStartedActivity());

		// a passenger deleted from the list; then the password screen opens
		persons.getChildAt(5).findViewById(R.id.persionitem_delpersion_bt).performClick();
		// Deleting the sixth row leaves five, and the same submit now opens the password screen.
		assertEquals(5, persons.getChildCount());
		submit.findViewById(R.id.submitorder_submitorder_bt).performClick();
		Activity pass = start(next(submit));
		type(pass, R.id.dialogpass_password_et, "12345");
		type(pass, R.id.dialogpass_mobile_et, "13800000000");
		pass.findViewById(R.id.dialogpass_confirm_bt).performClick();
		// Both values are checked before the screen closes. A five-digit password is refused
		// first, then a ten-digit mobile that does not start with 1, and the screen stays open.
		assertEquals("请输入6位纯数字取票密码", toast());
		type(pass, R.id.dialogpass_password_et, "123456");
		type(pass, R.id.dialogpass_mobile_et, "2380000000");
		pass.findViewById(R.id.dialogpass_confirm_bt).performClick();
		assertEquals("请输入11位有效手机号", toast());
		assertFalse(pass.isFinishing());

		// offline, the discount list says so and closes
		shadowOf((ConnectivityManager) submit.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Clearing the active network makes the discount screen fail its load, then toast and
		// close itself.
		submit.findViewById(R.id.submitorder_youhui_bt).performClick();
		Activity youhui = start(next(submit));
		TestSupport.waitFor(() -> "网络异常，请检查网络".equals(toast()) && youhui.isFinishing());
	}

	/**
	 * Starts with a local order bought while logged out. Relating it at login moves it to the
	 * member and empties the local store, and stepping back a month shows no orders.
	 */
	@Test
	public void myTicketsListsLocalOrdersRelatesThemAtLoginAndListsMemberOrdersByMonth() throws Exception {
		buy("张三", "110101199003074514");
		String id = new OrderService(app).getLocalOrderList().get(0).getOrderID();
		JSONObject m = register();
		MyOrderListActivity mine = Robolectric.buildActivity(MyOrderListActivity.class).setup().get();
		ListView lv = list(mine, R.id.myorderlist_list_lv, 0);
		ListAdapter local = lv.getAdapter();
		assertEquals(1, local.getCount());

		// member orders ask for a login first
		mine.findViewById(R.id.myorderlist_memorder_bt).performClick();
		// Member orders need a login first, so this intent opens the login screen.
		Intent request = next(mine);
		Activity login = start(request);
		type(login, R.id.dialoglogin_username_et, m.getString("usrName"));
		type(login, R.id.dialoglogin_userpass_et, "pw");
		login.findViewById(R.id.dialoglogin_login_bt).performClick();
		TestSupport.waitFor(login::isFinishing);
		back(mine, request, login);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您的手机上有1个本地订单，是否关联到账户中？", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// A new adapter shows that the member list has replaced the local one, whose adapter is
		// held in local.
		TestSupport.waitFor(() -> lv.getAdapter() != local && lv.getVisibility() == View.VISIBLE);
		assertEquals("关联成功", toast());
		assertEquals(0, new OrderService(app).getCount());
		tap(mine, R.id.myorderlist_list_lv, 0);
		assertEquals(id, ((Order) next(mine).getSerializableExtra("order")).getOrderID());

		String month = text(mine, R.id.myorderlist_date_tv);
		mine.findViewById(R.id.myorderlist_dateprev_tv).performClick();
		// The previous month has no orders, so the list is hidden.
		TestSupport.waitFor(() -> lv.getVisibility() == View.GONE);
		assertEquals(StringUtils.DateAdd(month, -1), text(mine, R.id.myorderlist_date_tv));
		mine.findViewById(R.id.myorderlist_datenext_tv).performClick();
		TestSupport.waitFor(() -> lv.getVisibility() == View.VISIBLE);
		assertEquals(month, text(mine, R.id.myorderlist_date_tv));
	}

	/**
	 * A local order with a made-up order number is saved directly. The member is already logged
	 * in, so tapping member orders goes straight to the relate question, and the refused relate
	 * leaves the local order in place.
	 */
	@Test
	public void failedRelateKeepsLocalOrders() throws Exception {
		new OrderService(app).save(new Order("1999010100001", -1, "", "B110101", "六里桥长途客运站", "天津", "", "", 43f, 1, 0));
		login(register());
		MyOrderListActivity mine = Robolectric.buildActivity(MyOrderListActivity.class).setup().get();
		mine.findViewById(R.id.myorderlist_memorder_bt).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> "关联失败".equals(toast()));
		assertEquals(1, new OrderService(app).getCount());
	}

	/**
	 * Buys one ticket as a member, opens the order detail, and sends a rating made of two
	 * radio-button choices and a remark.
	 */
	@Test
	public void orderDetailShowsPassengersAndSendsRating() throws Exception {
		JSONObject m = register();
		login(m);
		buy("赵六", "130102199206150038");
		MyOrderInfoListActivity detail = start(orderDetail());
		ViewGroup psgs = (ViewGroup) detail.findViewById(R.id.myorderinfolist_psglist_ll);
		TestSupport.waitFor(() -> psgs.getChildCount() == 1);
		assertEquals("赵六", text(detail, R.id.conpersionitem_name_tv));
		// No discount was chosen in buy(), so both the passenger line and the order total show
		// 43.0.
		assertEquals("￥43.0", text(detail, R.id.conpersionitem_totprice_tv));
		assertEquals("￥43.0", text(detail, R.id.myorderinfolist_totprice_tv));

		detail.findViewById(R.id.myorderinfolist_buy2_rb).performClick();
		detail.findViewById(R.id.myorderinfolist_sta3_rb).performClick();
		type(detail, R.id.myorderinfolist_estimate_et, "准点");
		detail.findViewById(R.id.myorderinfolist_estimate_bt).performClick();
		// The rating is read back from the server's copy of this month's member orders, whose
		// first entry is the order just rated.
		TestSupport.waitFor(() -> "评论成功".equals(toast()));
		// (2 + 1 + 3) / 3
		assertEquals(2, Order.GetOrderList(post(NetworkManager.URL_ORDERLIST, "mid", m.getString("mID"), "date",
				StringUtils.getTodayYM())).get(0).getEstimate());
	}

	/**
	 * The ticket detail shows the password and ID typed in buy(). Its QR code must decode back to
	 * the exact string the screen was handed, and its message goes to the mobile typed in buy().
	 */
	@Test
	public void ticketDetailShowsQrCodeAndSendsTicketByMessage() throws Exception {
		login(register());
		buy("钱七", "120101198001011234");
		MyOrderInfoListActivity detail = start(orderDetail());
		ViewGroup psgs = (ViewGroup) detail.findViewById(R.id.myorderinfolist_psglist_ll);
		TestSupport.waitFor(() -> psgs.getChildCount() == 1);
		psgs.getChildAt(0).performClick();
		Activity ticket = start(next(detail));
		assertEquals("钱七", text(ticket, R.id.myorderinfopsg_psgname_tv));
		assertEquals("120101198001011234", text(ticket, R.id.myorderinfopsg_psgpaperno_tv));
		assertEquals("654321", text(ticket, R.id.myorderinfopsg_tktpass_tv));

		ticket.findViewById(R.id.myorderinfopsg_qrcode_bt).performClick();
		Intent qr = next(ticket);
		String code = qr.getStringExtra("qrcodestr");
		assertTrue(code.startsWith("TKT:"));
		Activity shown = start(qr);
		Bitmap bm = ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.dialogimg_iv)).getDrawable()).getBitmap();
		// Pixels are copied row by row with the bitmap width as stride. ZXing then binarizes them
		// and reads the code, so the assertion compares real image content rather than the extra
		// alone.
		int[] px = new int[bm.getWidth() * bm.getHeight()];
		bm.getPixels(px, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
		assertEquals(code, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bm.getWidth(), bm.getHeight(), px)))).getText());

		ticket.findViewById(R.id.myorderinfopsg_sendmsg_bt).performClick();
		Intent msg = next(ticket);
		assertEquals(Intent.ACTION_SENDTO, msg.getAction());
		assertEquals("13900000002", msg.getStringExtra("address"));
		String body = msg.getStringExtra("sms_body");
		assertTrue(body, body.contains("取票密码：654321") && body.contains("取票身份证：120101198001011234"));
		// opened without its order and passenger, the ticket screen closes
		assertTrue(Robolectric.buildActivity(MyOrderInfoPsgActivity.class).setup().get().isFinishing());
	}

	/**
	 * Adds a favourite through the picker screens, lists it, checks it on the home screen, opens
	 * its buses and deletes it with select-all.
	 */
	@Test
	public void favouriteLineAddedListedShownOnHomeOpensItsBusesAndIsDeleted() {
		ActivityController<FavoriteListActivity> c = Robolectric.buildActivity(FavoriteListActivity.class).setup();
		FavoriteListActivity favs = c.get();
		favs.findViewById(R.id.favlist_addfav_bt).performClick();
		Activity add = start(next(favs));
		add.findViewById(R.id.favadd_city_tv).performClick();
		choose(add, R.id.citylist_list_lv, 0);
		add.findViewById(R.id.favadd_sta_tv).performClick();
		choose(add, R.id.stalist_list_lv, 0);
		add.findViewById(R.id.favadd_des_tv).performClick();
		choose(add, R.id.deslist_list_lv, 0);
		assertEquals("六里桥长途客运站", text(add, R.id.favadd_sta_tv));
		add.findViewById(R.id.favadd_add_bt).performClick();
		assertTrue(add.isFinishing());

		// Pausing and resuming makes the favourite list load again, so it picks up the line the
		// add screen saved.
		c.pause().resume();
		ListView lv = list(favs, R.id.favlist_list_lv, 0);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("北京", ((TextView) row.findViewById(R.id.favlistitem_cityname_tv)).getText().toString());
		assertEquals("天津", ((TextView) row.findViewById(R.id.favlistitem_todesname_tv)).getText().toString());
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(1, ((ViewGroup) home.findViewById(R.id.ll_main_myline)).getChildCount());

		tap(favs, R.id.favlist_list_lv, 0);
		Intent open = next(favs);
		// A favourite opens today's buses for its saved station.
		assertEquals(StringUtils.Today(), open.getStringExtra("outdate"));
		assertEquals("1101", ((Station) open.getSerializableExtra("sta")).getStaId());
		LineListActivity buses = start(open);
		// list() waits for row index 1 to exist, so at least two buses have arrived before the
		// count is checked.
		assertEquals(2, list(buses, R.id.linelist_list_lv, 1).getAdapter().getCount());

		favs.findViewById(R.id.favlist_allfav_cb).performClick();
		favs.findViewById(R.id.favlist_delfav_bt).performClick();
		// Select-all then delete empties both the shown list and the stored favourites.
		assertEquals(0, lv.getAdapter().getCount());
		assertEquals(0, new FavoriteLineService(app).getCount());
	}

	/**
	 * All seven lines are saved with the show flag, yet only six count as shown, so the store caps
	 * front-page lines at six.
	 */
	@Test
	public void atMostSixFavouritesShowOnHome() {
		FavoriteLineService dao = new FavoriteLineService(app);
		for (int i = 0; i < 7; i++)
			dao.save(new FavoriteLine("北京", "110000", "六里桥长途客运站", "1101", "目的地" + i, "D10" + i, true));
		assertEquals(6, dao.getShowCount());
		FavoriteListActivity favs = Robolectric.buildActivity(FavoriteListActivity.class).setup().get();
		// Waits for row index 6, that is, all seven favourites.
		ListView lv = list(favs, R.id.favlist_list_lv, 6);
		showButton(lv, 6).performClick();
		// Turning on a seventh while six are shown is refused. After one is turned off, the same
		// button succeeds.
		assertEquals(6, dao.getShowCount());
		showButton(lv, 0).performClick();
		showButton(lv, 6).performClick();
		assertFalse(dao.getAll().get(0).isShowFront());
		assertTrue(dao.getAll().get(6).isShowFront());
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The six shown lines are split into two home rows of three.
		assertEquals(3, ((ViewGroup) home.findViewById(R.id.ll_main_myline)).getChildCount());
		assertEquals(3, ((ViewGroup) home.findViewById(R.id.ll_main_myline2)).getChildCount());
	}

	// ---- the app's own paths to a job's screen ----

	/** Picks city, station and destination rows, then a bus of today's list: the intent that opens the order form. */
	private Intent orderForm(int sta, int des, int bus) {
		// A bare Activity serves only as the launcher for each picker. choose() reads each choice
		// from the picker's own result intent, so the host's result handling does not matter.
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		UIhelper.showCityListForResult(home);
		City city = (City) choose(home, R.id.citylist_list_lv, 0).getSerializableExtra("city");
		UIhelper.showStaListForResult(home, city);
		Station station = (Station) choose(home, R.id.stalist_list_lv, sta).getSerializableExtra("sta");
		UIhelper.showDesListForResult(home, station);
		Destination to = (Destination) choose(home, R.id.deslist_list_lv, des).getSerializableExtra("des");
		// Opens the bus list for today; tapping bus row bus then yields the order-form intent.
		UIhelper.showLineList(home, city, station, to, StringUtils.Today());
		LineListActivity lines = start(next(home));
		tap(lines, R.id.linelist_list_lv, bus);
		return next(lines);
	}

	/** Buys one ticket for today's 07:30 bus 北京 六里桥 → 天津 through the app; the Alipay stand-in answers unpaid. */
	private void buy(String name, String paperno) {
		// The first station, destination and bus are the 07:30 bus to 天津, with no discount chosen.
		SubmitorderActivity submit = start(orderForm(0, 0, 0));
		waitForFees(submit);
		passenger(submit, name, paperno);
		submit.findViewById(R.id.submitorder_submitorder_bt).performClick();
		Intent request = next(submit);
		Activity pass = start(request);
		// Password 654321 and mobile 13900000002 are the values the ticket-detail test later
		// expects.
		type(pass, R.id.dialogpass_password_et, "654321");
		type(pass, R.id.dialogpass_mobile_et, "13900000002");
		pass.findViewById(R.id.dialogpass_confirm_bt).performClick();
		back(submit, request, pass);

		// Installs the payment handling from TestSupport before the confirm screen is opened, so
		// the pay tap is answered within the test.
		TestSupport.installAlipayStandIn(app);
		Activity confirm = start(next(submit));
		((CheckBox) confirm.findViewById(R.id.confirmorder_proto_cb)).setChecked(true);
		confirm.findViewById(R.id.confirmorder_pay_bt).performClick();
		// The pay button reappearing marks the end of the payment round trip.
		TestSupport.waitFor(() -> confirm.findViewById(R.id.confirmorder_pay_bt).getVisibility() == View.VISIBLE);
	}

	/** My tickets → member orders → the first order: the intent that opens its detail. */
	private Intent orderDetail() {
		// Assumes the member is already logged in, so the member-orders button loads the list
		// without a login screen.
		MyOrderListActivity mine = Robolectric.buildActivity(MyOrderListActivity.class).setup().get();
		mine.findViewById(R.id.myorderlist_memorder_bt).performClick();
		tap(mine, R.id.myorderlist_list_lv, 0);
		return next(mine);
	}

	// ---- server-side members ----

	/** Registers a new member (password "pw") and returns it as the server does. */
	private static JSONObject register() throws Exception {
		// For example, a time ending in 12345 with counter 0 gives n = 1234500, name m1234500 and
		// tel 13701234500. n stays below eight digits while the counter stays under 100.
		String n = String.valueOf(System.currentTimeMillis() % 100000 * 100 + members++);
		return new JSONObject(post(NetworkManager.URL_REGESTER, "usrName", "m" + n, "usrPass", "pw", "tel",
				"137" + String.format("%08d", Long.parseLong(n))));
	}

	/** Logs the member in as BaseActivity.loginSuccess does. */
	private void login(JSONObject m) throws Exception {
		// Mode 0 is a private preferences file, and commit() writes synchronously, so screens
		// built afterwards already see the login.
		app.getSharedPreferences("userconfig", 0).edit().putBoolean("islogin", true).putString("userid", m.getString("mID"))
				.putString("username", m.getString("usrName")).putString("mobile", m.getString("mobile")).commit();
	}

	/**
	 * Adds a frequent passenger for member mid on the server with an empty mobile.
	 */
	private static void friend(String mid, String name, String paperno) throws Exception {
		post(NetworkManager.URL_FRIENDADD, "mid", mid, "ufname", name, "ufpaperno", paperno, "ufmobile", "");
	}

	/**
	 * Wraps the checked exception so that the call can sit inside a waitFor lambda.
	 */
	private static List<Friend> friends(JSONObject m) {
		try {
			return Friend.GetFriendList(post(NetworkManager.URL_FRIENDLIST, "mid", m.getString("mID")));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The "result" of an action of the ticket server. */
	private static String post(String url, String... kv) throws Exception {
		// kv holds alternating keys and values; an odd count makes kv[i + 1] run past the array.
		HashMap<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2)
			params.put(kv[i], kv[i + 1]);
		JSONObject answer = new JSONObject(NetworkManager.dopost(url, params));
		// Any status other than ok fails the test, with the whole answer as the message.
		assertEquals(answer.toString(), "ok", answer.getString("status"));
		return answer.getString("result");
	}

	// ---- working the screens ----

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T start(Intent intent) {
		// setup() takes the activity through create, start and resume with the given intent, so
		// its views exist on return. The caller's variable type decides T unchecked.
		try {
			return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Pops the oldest started intent from the shadow's queue, so each started screen can be taken
	 * only once.
	 */
	private static Intent next(Activity a) {
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertNotNull("no screen started", intent);
		return intent;
	}

	/** Hands a finished screen's result back to the screen that asked for it. */
	private static void back(Activity caller, Intent request, Activity screen) {
		// The screen must have called finish(); its result code and data are then delivered to the
		// caller's onActivityResult for that request.
		assertTrue(screen.isFinishing());
		shadowOf(caller).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** Opens the screen the caller just started, taps a row of its list and hands back its result. */
	private static Intent choose(Activity caller, int listId, int row) {
		Intent request = next(caller);
		Activity screen = start(request);
		tap(screen, listId, row);
		back(caller, request, screen);
		return shadowOf(screen).getResultIntent();
	}

	/** The list once it has the row (its data may come from the server). */
	private static ListView list(Activity a, int listId, int row) {
		ListView lv = (ListView) a.findViewById(listId);
		// Waits for more than row rows, so that index row exists; row 0 means at least one.
		TestSupport.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > row);
		return lv;
	}

	/**
	 * Clicks row on a freshly built row view with id 0, which drives the list's item click
	 * listener.
	 */
	private static void tap(Activity a, int listId, int row) {
		ListView lv = list(a, listId, row);
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, 0);
	}

	/**
	 * Returns the show-on-home button of a freshly built view for that row.
	 */
	private static View showButton(ListView lv, int row) {
		return lv.getAdapter().getView(row, null, lv).findViewById(R.id.favlistitem_showme_bt);
	}

	/**
	 * Waits until the server's fees have loaded: a 5.0 charge fee and 3.0 per insurance copy.
	 * Every total asserted in these tests rests on these two values.
	 */
	private static void waitForFees(Activity submit) {
		TestSupport.waitFor(() -> text(submit, R.id.submitorder_chargefee_tv).equals("5.0元")
				&& text(submit, R.id.submitorder_insure_fee_tv).equals("3.0元"));
	}

	/**
	 * Types a name and ID into the form and taps add, leaving validation to the form.
	 */
	private static void passenger(Activity submit, String name, String paperno) {
		type(submit, R.id.submitorder_name_et, name);
		type(submit, R.id.submitorder_paperno_et, paperno);
		submit.findViewById(R.id.submitorder_addpersion_bt).performClick();
	}



}
