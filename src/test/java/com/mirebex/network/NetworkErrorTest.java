/*
 * Checks how the network request tasks report server failures through getErrorInfo. An "err"
 * answer becomes the task's message, with a null or false result, or an empty list for the list
 * tasks. A line search that simply finds nothing leaves the message empty, and with the connection
 * down the city list still comes back while other tasks fail with ErroCode.NET_CONNECT_ERRO. Every
 * request is built by params and driven through run, which blocks until the task has finished.
 */
package com.mirebex.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.mirebex.TestSupport;
import com.mirebex.bean.City;
import com.mirebex.bean.ErroCode;
import com.mirebex.bean.Line;
import com.mirebex.bean.Station;
import com.mirebex.common.StringUtils;

import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The network classes against the ticket-server replacement: "err" answers, empty lists, no network. */
@RunWith(RobolectricTestRunner.class)
public class NetworkErrorTest {
	private Context context;

	@Before
	public void setUp() {
		// Runs before every test, ahead of any request a task makes.
		TestSupport.server();
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void errAnswerBecomesTheErrorMessage() throws Exception {
		LoginServiceImpl login = new LoginServiceImpl(context);
		// The nanoTime suffix makes a name unlikely to match any registered member, so the login
		// is refused and run yields null.
		assertNull(run(login, params("usrName", "nobody-" + System.nanoTime(), "passWord", "x")));
		assertEquals("用户名或密码错误", login.getErrorInfo());

		String name = "neterr" + System.nanoTime();
		assertNotNull(run(new RegisterServiceImpl(context), params("usrName", name, "usrPass", "pw", "tel", "")));
		// A second task instance is needed because an AsyncTask can execute only once; the
		// repeated name must be refused, with the name in the message.
		RegisterServiceImpl again = new RegisterServiceImpl(context);
		assertNull(run(again, params("usrName", name, "usrPass", "pw", "tel", "")));
		assertTrue(again.getErrorInfo(), again.getErrorInfo().contains(name));

		OrderInfoServiceImpl info = new OrderInfoServiceImpl(context);
		assertNull(run(info, params("fid", "no-such-order")));
		assertEquals("订单不存在", info.getErrorInfo());

		// The endpoint URL is passed in, and failure shows as a false result rather than null.
		UserinfoUpdateServiceImpl reset = new UserinfoUpdateServiceImpl(context, NetworkManager.URL_RESETPASS);
		assertFalse(run(reset, params("mobile", "13900000000", "verificode", "000000", "npwd", "x")));
		assertEquals("验证码错误或已过期", reset.getErrorInfo());

		BaseAsyncRequestImpl contract = new BaseAsyncRequestImpl(context, NetworkManager.URL_CONTRACT);
		assertNull(run(contract, params("staid", "0")));
		assertEquals("车站不存在", contract.getErrorInfo());

		// a city list answers an error with an empty list and the message to show
		CityServiceImpl cities = new CityServiceImpl(context);
		assertTrue(run(cities, params("searchcity", "nowhere")).isEmpty());
		assertEquals("没有找到nowhere相关的城市", cities.getErrorInfo());

		// a station list answers an error with an empty list, not null
		StationServiceImpl stations = new StationServiceImpl(context);
		List<Station> none = run(stations, params("cityid", "0"));
		assertTrue(none.isEmpty());
		assertEquals("城市不存在", stations.getErrorInfo());

		Submit2ServiceImpl submit = new Submit2ServiceImpl(context);
		assertNull(run(submit, params("szdepot", "1101", "szno", "B110103", "szstcode", "D001")));
		assertEquals("车次不存在", submit.getErrorInfo());
	}

	@Test
	public void emptyListIsEmptyWithoutError() throws Exception {
		// the station runs no bus to that destination
		LineServiceImpl lines = new LineServiceImpl(context);
		// Today's date keeps the date itself valid, so the empty list can only come from the
		// missing route.
		List<Line> none = run(lines, params("staid", "1101", "desid", "D004", "outdate", StringUtils.getToday()));
		assertNotNull(none);
		assertTrue(none.isEmpty());
		// With nothing failed, the message is the empty string, not null.
		assertEquals("", lines.getErrorInfo());
	}

	@Test
	public void withoutNetworkCitiesComeFromTheCacheAndOthersFail() throws Exception {
		// The online call sets the reference count that the offline call must reproduce.
		List<City> online = run(new CityServiceImpl(context), params());
		assertFalse(online.isEmpty());

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The Robolectric shadow reports disconnected Wi-Fi as the active network, so the tasks
		// see no connection.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));

		CityServiceImpl cached = new CityServiceImpl(context);
		List<City> offline = run(cached, params());
		assertEquals(online.size(), offline.size());
		assertEquals(ErroCode.NET_CONNECT_ERRO, cached.getErrorInfo());

		LoginServiceImpl login = new LoginServiceImpl(context);
		assertNull(run(login, params("usrName", "a", "passWord", "b")));
		assertEquals(ErroCode.NET_CONNECT_ERRO, login.getErrorInfo());

		// no network at all
		shadowOf(cm).setActiveNetworkInfo(null);
		// This case covers a null active network, as opposed to a disconnected one; the update
		// must fail the same way.
		UserinfoUpdateServiceImpl update = new UserinfoUpdateServiceImpl(context, NetworkManager.URL_UPDATEPASS);
		assertFalse(run(update, params("mid", "1", "pwd", "a", "npwd", "b")));
		assertEquals(ErroCode.NET_CONNECT_ERRO, update.getErrorInfo());
	}

	private static HashMap<String, String> params(String... kv) {
		HashMap<String, String> p = new HashMap<String, String>();
		// Every map starts with AgentNo "99999", which a matching pair would overwrite. Pairs are
		// read two at a time, so an odd count throws ArrayIndexOutOfBoundsException, and params()
		// alone gives only AgentNo.
		p.put("AgentNo", "99999");
		for (int i = 0; i < kv.length; i += 2)
			p.put(kv[i], kv[i + 1]);
		return p;
	}

	/**
	 * execute takes generic varargs, hence the suppressed warning. get() runs only after waitFor
	 * sees FINISHED, so it returns at once, and an exception from the background work would
	 * surface as an ExecutionException.
	 */
	@SuppressWarnings("unchecked")
	private static <R> R run(AsyncTask<HashMap<String, String>, ?, R> task, HashMap<String, String> p) throws Exception {
		task.execute(p);
		TestSupport.waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		return task.get();
	}
}
