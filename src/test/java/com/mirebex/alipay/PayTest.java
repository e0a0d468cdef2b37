package com.mirebex.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.alipay.android.app.AlixPayService;
import com.mirebex.TestSupport;
import com.mirebex.activity.ConfirmActivity4Alipay;
import com.mirebex.activity.MyOrderInfoListActivity;
import com.mirebex.activity.R;
import com.mirebex.bean.City;
import com.mirebex.bean.Line;
import com.mirebex.bean.Order;
import com.mirebex.bean.Passenger;
import com.mirebex.bean.Youhui;
import com.mirebex.common.UIhelper;
import com.mirebex.dao.OrderService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The pay job: ConfirmActivity4Alipay commits the order to the server and pays through the plug-in. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

	/**
	 * The application of the running test. OrderService and the plug-in install both work against
	 * it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private ConfirmActivity4Alipay confirm;
	private Button pay;

	@After
	public void unpaid() {
		// The paid flag is set through a static method, so it outlives this test instance and has
		// to be cleared after each test.
		AlixPayService.setPaid(false);
	}

	/** Opens the confirm page as SubmitorderActivity does and presses pay with the contract agreed. */
	private void pressPay() {
		// 86400000 ms is one day, so the line departs tomorrow, written in yyyy-MM-dd form.
		String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L));
		Line line = new Line("B110101", tomorrow, "07:30", "大型高一", "直达", 35f, 45, false, 35f, false,
				"1101", "六里桥长途客运站", "D001", "天津", 5, 0);
		City city = new City();
		city.setCityId("110000");
		city.setCityName("北京");
		Youhui youhui = new Youhui(0, 1f, "0", 0, 35f, 35f, false, 5, "");
		List<Passenger> passengers = new ArrayList<Passenger>();
		Passenger p = new Passenger("张三", "11010519491231002X", "", 35f, 0, 0f, 5f, 40f, "1234");
		p.setpMobile("13800000000");
		passengers.add(p);
		Order order = new Order();
		order.setOrderFromStaId(line.getFromstaid());
		order.setOrderFromStaName(line.getFromstaname());
		order.setOrderLineno(line.getLineNo());
		order.setOrderSendDate(line.getSendDate());
		order.setOrderSendTime(line.getSendTime());
		order.setOrderTktNum(1);
		order.setOrderToStaId(line.getTodesid());
		order.setOrderToStaName(line.getTodesname());
		order.setOrderPass("1234");
		order.setOrderTotPrice(40f);
		// A plain activity stands in for the submit page. Only the intent it is asked to start is
		// used.
		Activity submit = Robolectric.buildActivity(Activity.class).setup().get();
		UIhelper.showConfirmActivity4Alipay(submit, line, city, passengers, youhui, order);
		Intent intent = shadowOf(submit).getNextStartedActivity();
		// The page is built from the intent UIhelper produced, so it gets the same extras a real
		// caller sends.
		confirm = Robolectric.buildActivity(ConfirmActivity4Alipay.class, intent).setup().get();
		((CheckBox) confirm.findViewById(R.id.confirmorder_proto_cb)).setChecked(true);
		pay = (Button) confirm.findViewById(R.id.confirmorder_pay_bt);
		pay.performClick();
	}


	private String dialogMessage() {
		// The latest dialog shown in this test, which must still be showing when read.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void withoutPluginAsksToInstallIt() {
		pressPay();
		// With no plug-in package installed, pay shows the install hint and the pay button stays
		// visible.
		assertEquals(app.getString(R.string.confirm_install_hint), dialogMessage());
		assertEquals(View.VISIBLE, pay.getVisibility());
	}

	@Test
	public void unpaidMarksOrderFailedAndKeepsItLocally() {
		TestSupport.server();
		TestSupport.installAlipayStandIn(app);
		pressPay();
		// The order shows up locally only after the pay job has run in the background, so the test
		// polls until the list is non-empty.
		TestSupport.waitFor(() -> !new OrderService(app).getLocalOrderList().isEmpty());
		List<Order> local = new OrderService(app).getLocalOrderList();
		assertEquals(1, local.size());
		// -1 is the state this test expects for an order left unpaid. The id must be exactly
		// thirteen digits.
		assertEquals(-1, local.get(0).getOrderState());
		assertTrue(local.get(0).getOrderID().matches("\\d{13}"));
		assertEquals("用户中途取消", dialogMessage());
		assertEquals(View.VISIBLE, pay.getVisibility());
	}

	@Test
	public void paidMarksOrderPaidAndOpensIt() {
		AlixPayService.setPaid(true);
		TestSupport.server();
		TestSupport.installAlipayStandIn(app);
		pressPay();
		// Polls until the confirm page has started another screen. peek leaves the intent queued
		// for the next line.
		TestSupport.waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
		Intent next = shadowOf(confirm).getNextStartedActivity();
		assertEquals(MyOrderInfoListActivity.class.getName(), next.getComponent().getClassName());
		// 4 is the state this test expects for a paid order, both in the extra and in local
		// storage.
		assertEquals(4, ((Order) next.getSerializableExtra("order")).getOrderState());
		assertEquals(4, new OrderService(app).getLocalOrderList().get(0).getOrderState());
		assertTrue(confirm.isFinishing());
	}
}
