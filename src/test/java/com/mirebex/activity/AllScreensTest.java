/*
 * Opens every activity declared in the app's manifest under Robolectric and checks that each one
 * gets a content view. In the first pass, screens start with extras built from sample beans, in
 * the way their callers send them, and each class name is recorded. A logged-in member is then
 * stored in shared preferences. Every declared activity not yet opened then starts with a bare
 * intent. Each start is followed by one idle of the main looper. At the end the test waits for the
 * serial AsyncTask executor to drain, so server work the screens began ends inside this test.
 */
package com.mirebex.activity;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.View;

import com.mirebex.TestSupport;
import com.mirebex.bean.AppVersion;
import com.mirebex.bean.City;
import com.mirebex.bean.Destination;
import com.mirebex.bean.Line;
import com.mirebex.bean.Order;
import com.mirebex.bean.Passenger;
import com.mirebex.bean.Station;
import com.mirebex.bean.Youhui;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every activity of the manifest opens with the extras its caller sends, with no missing resource. */
@RunWith(RobolectricTestRunner.class)
public class AllScreensTest {

	@Test
	public void everyDeclaredScreenOpens() throws Exception {
		// The ticket-server replacement is started before any screen, so a server call made during
		// startup reaches it.
		TestSupport.server();
		City city = new City("1", "北京", "bj", "2", "2", "10", "首都", "", "beijing");
		Station sta = new Station("1", "1", "东站", "东路1号", "100路", "", "010-1", "dz", true, 10);
		Destination des = new Destination("1", "天津", "天津站");
		Line line = new Line("L1", "2026-12-20", "08:00", "大巴", "", 50f, 30, false, 50f, false,
				"1", "东站", "1", "天津", 5, 0);
		Order order = new Order("O1", "2026-12-12", "L1", "1", "东站", "1", "天津", "2026-12-20", "08:00",
				50f, 50f, 52f, 1f, 1, "1", 1, "123456");
		Passenger psg = new Passenger("O1", "张三", "11010519491231002X", "13800000000", 50f, 1f, 1, 1f,
				"123456", "QR-O1-1");
		ArrayList<Passenger> passengers = new ArrayList<Passenger>();
		passengers.add(psg);
		Youhui youhui = new Youhui(0, 1f, "", 0, 50f, 50f, false, 5, "无优惠");

		// The extras mirror those each screen's caller sends. All of these screens open before the
		// member flag is set.
		Intent[] intents = {
				new Intent().setClass(RuntimeEnvironment.getApplication(), MainActivity.class),
				open(CityInfoActivity.class).putExtra("city", city),
				open(StaListActivity.class).putExtra("cityid", "1"),
				open(StaInfoActivity.class).putExtra("station", sta),
				open(DesListActivity.class).putExtra("staid", "1"),
				open(DateActivity.class).putExtra("selldate", "10"),
				open(LineListActivity.class).putExtra("city", city).putExtra("sta", sta).putExtra("des", des)
						.putExtra("outdate", "2026-12-20"),
				open(SubmitorderActivity.class).putExtra("line", line).putExtra("des", des).putExtra("sta", sta)
						.putExtra("city", city),
				open(CountActivity.class).putExtra("min", 0).putExtra("max", 3).putExtra("cur", 1),
				open(YouhuiListActivity.class).putExtra("line", line),
				open(ConfirmActivity4Alipay.class).putExtra("line", line).putExtra("city", city)
						.putExtra("passengers", passengers).putExtra("youhui", youhui).putExtra("order", order),
				open(MyOrderInfoListActivity.class).putExtra("order", order),
				open(MyOrderInfoPsgActivity.class).putExtra("order", order).putExtra("passenger", psg),
				open(QrcodeActivity.class).putExtra("qrcodestr", "QR-O1-1"),
				open(VersionUpdateActivity.class).putExtra("appVersion", new AppVersion("1.1", "新版", "")), };
		// Fully qualified class names match ActivityInfo.name from the manifest, so a screen
		// opened here is not opened again below.
		Set<String> opened = new HashSet<String>();
		for (Intent intent : intents)
			opened.add(start(intent));
		// the member screens are opened only for a logged-in member
		RuntimeEnvironment.getApplication().getSharedPreferences("userconfig", 0).edit()
				.putBoolean("islogin", true).putString("userid", "1").putString("username", "zhang")
				.putString("password", "123456").commit();
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// GET_ACTIVITIES lists every activity in the manifest. The ones already opened with extras
		// are skipped, and the rest start with no extras.
		for (ActivityInfo info : pm.getPackageInfo("com.mirebex.activity",
				PackageManager.GET_ACTIVITIES).activities)
			if (!opened.contains(info.name))
				opened.add(start(new Intent().setClassName(RuntimeEnvironment.getApplication(), info.name)));
		// the screens' server tasks finish here, not in the next test
		AtomicBoolean done = new AtomicBoolean();
		// SERIAL_EXECUTOR runs its tasks one at a time in submission order, so this marker runs
		// only after every task queued on it before.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		TestSupport.waitFor(done::get);
		// One more idle delivers the onPostExecute results that the finished tasks posted to the
		// main looper.
		TestSupport.waitFor(() -> true);
	}

	private static Intent open(Class<? extends Activity> cls) {
		return new Intent(RuntimeEnvironment.getApplication(), cls);
	}

	@SuppressWarnings("unchecked")
	private static String start(Intent intent) throws Exception {
		String name = intent.getComponent().getClassName();
		// Manifest entries give only class names, so the class is loaded by name. setup takes the
		// activity through create, start, resume and visible.
		Activity activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent)
				.setup().get();
		// A single idle of the main looper, so work posted during startup runs before the check.
		TestSupport.waitFor(() -> true);
		View content = activity.findViewById(android.R.id.content);
		// The class name is the failure message, which names the screen that lacks a content view.
		assertNotNull(name, content);
		return name;
	}
}
