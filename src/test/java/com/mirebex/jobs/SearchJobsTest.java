/*
 * Robolectric tests for choosing a journey: the home screen, the city, station and destination
 * pickers, the travel-date calendar and the bus list, all run against the test server from
 * TestSupport.server(). Most tests do not open every picker. result() taps a home-screen row and
 * feeds back a ready-made City, Station, Destination or date as that picker's answer, so each test
 * drives only the screen it checks. Cached cities and stations are checked through their DAO
 * services, and waitForLines() and day() tie the bus list to concrete travel dates.
 */
package com.mirebex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.mirebex.TestSupport.find;
import static com.mirebex.TestSupport.text;
import static com.mirebex.TestSupport.toast;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.mirebex.TestSupport;
import com.mirebex.activity.CityInfoActivity;
import com.mirebex.activity.CityListActivity;
import com.mirebex.activity.DateActivity;
import com.mirebex.activity.DesListActivity;
import com.mirebex.activity.LineListActivity;
import com.mirebex.activity.MainActivity;
import com.mirebex.activity.R;
import com.mirebex.activity.StaInfoActivity;
import com.mirebex.activity.StaListActivity;
import com.mirebex.activity.SubmitorderActivity;
import com.mirebex.activity.VersionUpdateActivity;
import com.mirebex.bean.AppVersion;
import com.mirebex.bean.City;
import com.mirebex.bean.Destination;
import com.mirebex.bean.FavoriteLine;
import com.mirebex.bean.Line;
import com.mirebex.bean.Station;
import com.mirebex.dao.CityService;
import com.mirebex.dao.FavoriteLineService;
import com.mirebex.dao.StationService;
import com.mirebex.network.NetworkManager;

import java.text.SimpleDateFormat;
import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Home screen, departure city, station, destination, travel date and bus list. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Fixture city for home-screen answers; its code 110000 is the one the station cache is keyed
	 * by.
	 */
	private final City beijing = new City("110000", "北京", "BJ", "3", "2", "10", "", "", "beijing");
	/**
	 * Fixture station 1101, whose last argument, 10, appears later as the date picker's selldate.
	 */
	private final Station liuliqiao = new Station("1101", "BJ01", "六里桥长途客运站", "", "", "", "", "liuliqiao", true, 10);
	/**
	 * Fixture destination D001, the one whose buses the bus-list test expects.
	 */
	private final Destination tianjin = new Destination("D001", "天津", "天津通莎客运站");

	@Before
	public void setUp() {
		TestSupport.server();
	}

	@Test
	public void homeShowsDateMessagesFavouritesChecksVersionAndLogsIn() throws Exception {
		// The nanoTime suffix gives each run a member name not yet registered.
		String name = "home" + System.nanoTime();
		HashMap<String, String> reg = new HashMap<String, String>();
		reg.put("usrName", name);
		reg.put("usrPass", "pw1");
		String mid = new JSONObject(NetworkManager.dopost(NetworkManager.URL_REGESTER, reg)).getJSONObject("result").getString("mID");
		app.getSharedPreferences("userconfig", 0).edit().putBoolean("autologin", true).putString("username", name)
				.putString("password", "pw1").commit();
		// One favourite flagged for the home screen, so its station shows in the favourites row.
		new FavoriteLineService(app).save(new FavoriteLine("北京", "110000", "六里桥长途客运站", "1101", "天津", "D001", true));

		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = home.get();
		assertEquals(day(0), text(main, R.id.tv_main_date));
		assertEquals("六里桥长途客运站", text(main, R.id.mylineitem_fromsta_tv));
		// Three things load in the background and the wait needs all of them. The rotating message
		// appears, auto-login changes the bottom label to 会员中心, and a screen is started.
		// peekNextStartedActivity leaves that intent queued for the next line to take.
		TestSupport.waitFor(() -> text(main, R.id.main_msg_tv).equals("网上购票，车站窗口免排队取票。")
				&& text(main, R.id.bottom_memberlogin_tv).equals("会员中心") && shadowOf(main).peekNextStartedActivity() != null);
		// Auto-login stored the member id that the server assigned at registration.
		assertEquals(mid, app.getSharedPreferences("userconfig", 0).getString("userid", ""));
		Intent update = shadowOf(main).getNextStartedActivity();
		assertEquals(VersionUpdateActivity.class.getName(), update.getComponent().getClassName());
		assertEquals("1.1", ((AppVersion) update.getSerializableExtra("appVersion")).getVersionName());
		// the opened screen shows the version it was handed, with its update button
		Activity shown = Robolectric.buildActivity(VersionUpdateActivity.class, update).setup().get();
		assertEquals("1.1", text(shown, R.id.update_nversionname_tv));
		assertEquals(View.VISIBLE, shown.findViewById(R.id.update_update_bt).getVisibility());
		// closing the home screen ends the thread that rotates its messages
		List<Thread> rotation = Thread.getAllStackTraces().keySet().stream()
				.filter(t -> !before.contains(t) && t.getClass().getName().endsWith("$UpdateMsgThread")).collect(Collectors.toList());
		// The set of threads taken before setup, together with the class name, isolates the home
		// screen's message-rotation thread from the test runner's own threads.
		assertEquals(1, rotation.size());
		home.destroy();
		TestSupport.waitFor(() -> !rotation.get(0).isAlive());
	}

	@Test
	public void chooseCityCachedSearchedWithDetailsAndReturned() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ll_main_selcity).performClick();
		Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
		CityListActivity list = Robolectric.buildActivity(CityListActivity.class, open).setup().get();
		// The list counts are read from the count label, which updates only once the server answer
		// has been shown.
		TestSupport.waitFor(() -> text(list, R.id.citylist_citycount_tv).equals("共3个城市"));
		assertEquals(3, new CityService(app).getCount());

		((EditText) list.findViewById(R.id.citylist_search_edit)).setText("tj");
		// The search text tj narrows the list to one city, which the info button then opens.
		list.findViewById(R.id.citylist_search_bt).performClick();
		TestSupport.waitFor(() -> text(list, R.id.citylist_citycount_tv).equals("共1个城市"));
		ListView lv = (ListView) list.findViewById(R.id.citylist_list_lv);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.citylist_item_cityinfo_bt).performClick();
		CityInfoActivity info = Robolectric.buildActivity(CityInfoActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		assertEquals("天津", text(info, R.id.cityinfo_name_tv));
		assertEquals("1个", text(info, R.id.cityinfo_stacount_tv));

		// Removing one cached city and refreshing must bring the count back to 3 from the server.
		new CityService(app).delete("130100");
		list.findViewById(R.id.title_fresh_bt).performClick();
		TestSupport.waitFor(() -> text(list, R.id.citylist_citycount_tv).equals("共3个城市"));
		assertEquals(3, new CityService(app).getCount());

		// Row 1 of the refreshed list is 天津, which the home screen then shows.
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 0);
		assertTrue(list.isFinishing());
		shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		assertEquals("天津", text(main, R.id.tv_main_city));
	}

	@Test
	public void chooseStationCachedPerCitySearchedWithDetailsAndReturned() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		result(main, R.id.ll_main_selcity, "city", beijing);
		main.findViewById(R.id.ll_main_selsta).performClick();
		Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
		// The station picker is opened with the chosen city's code.
		assertEquals("110000", open.getStringExtra("cityid"));
		StaListActivity list = Robolectric.buildActivity(StaListActivity.class, open).setup().get();
		TestSupport.waitFor(() -> text(list, R.id.stalist_stacount_tv).equals("共3个车站"));
		assertEquals("已开通2个", text(list, R.id.stalist_staopencount_tv));
		assertEquals(3, new StationService(app, "110000").getCount());
		// Stations are cached per city, and only the city that was opened has entries.
		assertEquals(0, new StationService(app, "120000").getCount());

		((EditText) list.findViewById(R.id.stalist_search_edit)).setText("zhao");
		// The search text zhao narrows the list to one station.
		list.findViewById(R.id.stalist_search_bt).performClick();
		TestSupport.waitFor(() -> text(list, R.id.stalist_stacount_tv).equals("共1个车站"));
		ListView lv = (ListView) list.findViewById(R.id.stalist_list_lv);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.stalist_item_stainfo_bt).performClick();
		StaInfoActivity info = Robolectric.buildActivity(StaInfoActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		assertEquals("赵公口长途汽车站", text(info, R.id.stainfo_name_tv));
		assertEquals("010-55500102", text(info, R.id.stainfo_phone_tv));

		list.findViewById(R.id.title_fresh_bt).performClick();
		TestSupport.waitFor(() -> text(list, R.id.stalist_stacount_tv).equals("共3个车站"));
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 0);
		shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		assertEquals("赵公口长途汽车站", text(main, R.id.tv_main_sta));
	}

	@Test
	public void chooseDestinationFromCommonOnesOrBySearch() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		result(main, R.id.ll_main_selcity, "city", beijing);
		result(main, R.id.ll_main_selsta, "sta", liuliqiao);
		main.findViewById(R.id.ll_main_seldes).performClick();
		Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
		DesListActivity list = Robolectric.buildActivity(DesListActivity.class, open).setup().get();
		// the station's common destinations: 天津, 石家庄, 保定 (承德 is served but not common)
		TestSupport.waitFor(() -> text(list, R.id.deslist_descount_tv).equals("共3个目的地"));
		ListView lv = (ListView) list.findViewById(R.id.deslist_list_lv);
		// Row 0 shows that its station sells tickets online.
		assertEquals("天津通莎客运站已开通网上售票", text(lv.getAdapter().getView(0, null, lv), R.id.deslist_item_desopensell));

		((EditText) list.findViewById(R.id.deslist_search_edit)).setText("cheng");
		// Searching reaches destinations beyond the common list, here 承德.
		list.findViewById(R.id.deslist_search_bt).performClick();
		TestSupport.waitFor(() -> text(list, R.id.deslist_descount_tv).equals("共1个目的地"));
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		assertEquals("承德", text(main, R.id.tv_main_des));
	}

	@Test
	public void travelDatePickedFromHomeWithinTheStationsPresaleDays() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Station zhaogongkou = new Station("1102", "BJ02", "赵公口长途汽车站", "", "", "", "", "zhaogongkou", true, 7);
		result(main, R.id.ll_main_selcity, "city", beijing);
		result(main, R.id.ll_main_selsta, "sta", zhaogongkou);
		main.findViewById(R.id.ll_main_seldate).performClick();
		Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
		// The picker receives the station's presale days as a string, here 7 from the zhaogongkou
		// fixture.
		assertEquals("7", open.getStringExtra("selldate"));
		Activity date = Robolectric.buildActivity(DateActivity.class, open).setup().get();
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// The calendar opens on the current month. When tomorrow is the 1st it belongs to the next
		// month, so the calendar is advanced first.
		if (tomorrow.get(Calendar.DAY_OF_MONTH) == 1)
			date.findViewById(R.id.btn_next_month).performClick();
		// Clicks the calendar cell whose text is tomorrow's day-of-month number.
		find(date.getWindow().getDecorView(), String.valueOf(tomorrow.get(Calendar.DAY_OF_MONTH))).performClick();
		shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(date).getResultIntent());
		assertEquals(day(1), text(main, R.id.tv_main_date));
	}

	@Test
	public void busListForTheChoiceStepsDaysAndChangesDate() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		result(main, R.id.ll_main_selcity, "city", beijing);
		result(main, R.id.ll_main_selsta, "sta", liuliqiao);
		result(main, R.id.ll_main_seldes, "des", tianjin);
		result(main, R.id.ll_main_seldate, "date", day(1));
		main.findViewById(R.id.bt_main_submit).performClick();
		LineListActivity list = Robolectric.buildActivity(LineListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.linelist_list_lv);
		// Waits for the buses for tomorrow; the count and first row below depend on that date.
		waitForLines(lv, day(1));
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("07:30", text(lv.getAdapter().getView(0, null, lv), R.id.lineitem_outtime_tv));
		// The first bus, at 07:30, shows 31.5 as its lowest discounted fare.
		assertEquals("优惠最低价：￥31.5", text(lv.getAdapter().getView(0, null, lv), R.id.lineitem_zheprices_tv));

		list.findViewById(R.id.linelist_nextdate_tv).performClick();
		// The date label changes at once, while the buses for that day arrive later.
		assertEquals(day(2), text(list, R.id.linelist_outdate_tv));
		waitForLines(lv, day(2));
		list.findViewById(R.id.linelist_prevdate_tv).performClick();
		waitForLines(lv, day(1));

		list.findViewById(R.id.linelist_selectdate_ll).performClick();
		Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
		// The date picker gets 10 presale days from the liuliqiao fixture.
		assertEquals("10", open.getStringExtra("selldate"));
		// A date answer fed back directly reloads the list for that day.
		shadowOf(list).receiveResult(open, Activity.RESULT_OK, new Intent().putExtra("date", day(5)));
		assertEquals(day(5), text(list, R.id.linelist_outdate_tv));
		waitForLines(lv, day(5));

		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 0);
		Intent submit = shadowOf(list).getNextStartedActivity();
		assertEquals(SubmitorderActivity.class.getName(), submit.getComponent().getClassName());
		// Tapping row 1 hands the order form that bus and the station it leaves from.
		assertEquals("B110102", ((Line) submit.getSerializableExtra("line")).getLineNo());
		assertEquals("1101", ((Station) submit.getSerializableExtra("sta")).getStaId());
	}

	// ---- rules the jobs rest on ----

	@Test
	public void homeAsksForEachChoiceInOrderAndANewCityClearsStationAndDestination() {
		// Each choice needs the one before it: station needs a city, destination needs a station,
		// and searching needs all of them.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ll_main_selsta).performClick();
		assertEquals("请选择城市", toast());
		main.findViewById(R.id.ll_main_seldes).performClick();
		assertEquals("请先选择车站", toast());
		main.findViewById(R.id.bt_main_submit).performClick();
		assertEquals("缺少城市！请选择城市", toast());

		result(main, R.id.ll_main_selcity, "city", beijing);
		result(main, R.id.ll_main_selsta, "sta", liuliqiao);
		result(main, R.id.ll_main_seldes, "des", tianjin);
		result(main, R.id.ll_main_selcity, "city", beijing);
		// Picking the same city again keeps the station and destination.
		assertEquals("天津", text(main, R.id.tv_main_des));
		result(main, R.id.ll_main_selcity, "city", new City("120000", "天津", "TJ", "1", "1", "10", "", "", "tianjin"));
		// A different city resets station and destination to their placeholder labels.
		assertEquals("出发车站", text(main, R.id.tv_main_sta));
		assertEquals("目的地", text(main, R.id.tv_main_des));
		main.findViewById(R.id.bt_main_submit).performClick();
		assertEquals("缺少出发车站！请选择出发车站", toast());
	}

	@Test
	public void offlineStationsComeFromThatCitysCacheOnly() {
		Intent open = new Intent(app, StaListActivity.class).putExtra("cityid", "110000");
		// Loading online first fills the station cache for 110000, which the offline screen then
		// reads.
		StaListActivity online = Robolectric.buildActivity(StaListActivity.class, open).setup().get();
		TestSupport.waitFor(() -> text(online, R.id.stalist_stacount_tv).equals("共3个车站"));

		// With no active network the stations can come only from the cache.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		StaListActivity offline = Robolectric.buildActivity(StaListActivity.class, open).setup().get();
		TestSupport.waitFor(() -> text(offline, R.id.stalist_stacount_tv).equals("共3个车站"));
		assertEquals("已开通2个", text(offline, R.id.stalist_staopencount_tv));

		StaListActivity other = Robolectric.buildActivity(StaListActivity.class,
				new Intent(app, StaListActivity.class).putExtra("cityid", "120000")).setup().get();
		// City 120000 was never cached, so offline it shows the failure toast and an empty list.
		TestSupport.waitFor(() -> "网络连接失败，请检查网络后重试".equals(toast()));
		assertEquals(0, ((ListView) other.findViewById(R.id.stalist_list_lv)).getCount());
	}

	@Test
	public void busListRefusalsLeaveNoBusesListed() {
		LineListActivity bare = Robolectric.buildActivity(LineListActivity.class, new Intent(app, LineListActivity.class)).setup().get();
		// Opened without its extras, the bus list closes at once with a parameter-error toast.
		assertTrue(bare.isFinishing());
		assertEquals("参数错误，请重新选择后重试！", toast());

		Intent open = new Intent(app, LineListActivity.class).putExtra("city", beijing).putExtra("sta", liuliqiao)
				.putExtra("des", tianjin).putExtra("outdate", day(9));
		// Day 9 is the last day inside the station's 10 presale days, so it still lists buses.
		LineListActivity list = Robolectric.buildActivity(LineListActivity.class, open).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.linelist_list_lv);
		waitForLines(lv, day(9));
		// the next day is past the presale days: the server refuses it and the old day's buses go
		list.findViewById(R.id.linelist_nextdate_tv).performClick();
		TestSupport.waitFor(() -> "六里桥长途客运站只预售10天内的车票".equals(toast()));
		assertEquals(0, lv.getCount());
	}

	// ---- helpers ----

	/** Taps the home screen's row and feeds the picker's answer back. */
	private static void result(Activity a, int row, String key, Object value) {
		// The row click must start a picker for result; its intent is then answered with
		// RESULT_OK.
		a.findViewById(row).performClick();
		Intent open = shadowOf(a).getNextStartedActivityForResult().intent;
		// putExtra has separate String and Serializable overloads, so a date string and the bean
		// fixtures need different calls. Any non-String value must be Serializable or the cast
		// throws.
		Intent data = value instanceof String ? new Intent().putExtra(key, (String) value)
				: new Intent().putExtra(key, (Serializable) value);
		shadowOf(a).receiveResult(open, Activity.RESULT_OK, data);
	}

	/** Waits until the bus list shows the buses of that day. */
	private static void waitForLines(ListView lv, String date) {
		// Each row's Line is kept as the tag of its destination-name view. Comparing its send date
		// with date lets the wait tell a new day's list from the old one when both have the same
		// count.
		TestSupport.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0
				&& ((Line) lv.getAdapter().getView(0, null, lv).findViewById(R.id.lineitem_desname_tv).getTag()).getSendDate().equals(date));
	}

	/**
	 * Today plus add days as yyyy-MM-dd. Calendar.add rolls over month and year ends, so adding 1
	 * on a month's last day gives the next month's 1st.
	 */
	private static String day(int add) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, add);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}




}
