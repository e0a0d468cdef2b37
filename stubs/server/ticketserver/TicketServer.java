/*
 * Stand-in for the bus-ticket server that the app talks to (NetworkManager.URL_BASE, port 80).
 * A small working replacement, JDK only: it answers the app's actions (?c=tktforphone&a=<action>,
 * form-encoded POST) with {"status":"ok"|"err","result":...}, serves the app's logos and update file,
 * reads cities, stations, destinations, timetable, fees, discounts and texts from data.txt beside it and
 * keeps members, orders, seats, friends, ratings and feedback in memory. SMS codes are printed on the
 * console instead of being sent; aopoauthtoken/aopusershare stand in for the Alipay sign-in.
 * Run from the project root: java stubs/server/ticketserver/TicketServer.java
 */
package ticketserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class TicketServer {

	public static final String DATA_FILE = "stubs/server/ticketserver/data.txt";

	/** Field names of each record type of data.txt. */
	private static final Map<String, String[]> FIELDS = new HashMap<String, String[]>();
	static {
		FIELDS.put("city", "id,name,code,pinyin,logo,info".split(","));
		FIELDS.put("station", "id,cityid,ident,name,pinyin,address,tel,buses,open,days,chargefee,logo".split(","));
		FIELDS.put("dest", "id,name,pinyin,common,sta".split(","));
		FIELDS.put("line", "id,staid,desid,time,price,seats,bustype,kind,flow,onesell".split(","));
		FIELDS.put("youhui", "staid,lineid,otid,type,zhe,zeng,numlock,onesell,name".split(","));
		FIELDS.put("insure", "name,fee,onesell,open,pro,memo".split(","));
		FIELDS.put("about", "about,tel,url".split(","));
		FIELDS.put("version", "id,desc,file".split(","));
		FIELDS.put("alipay", "partner,seller,key".split(","));
		for (String t : new String[] { "notice", "guide", "contract", "message" })
			FIELDS.put(t, new String[] { "text" });
	}

	private static HttpServer running;

	private final Map<String, List<Map<String, String>>> data = new HashMap<String, List<Map<String, String>>>();
	private final Map<String, Map<String, String>> members = new LinkedHashMap<String, Map<String, String>>();
	private final Map<String, Map<String, String>> orders = new LinkedHashMap<String, Map<String, String>>();
	private final Map<String, List<Map<String, String>>> passengers = new HashMap<String, List<Map<String, String>>>();
	private final Map<String, Integer> seatsTaken = new HashMap<String, Integer>();
	private final Map<String, List<Map<String, String>>> friends = new HashMap<String, List<Map<String, String>>>();
	private final Map<String, List<Map<String, String>>> feedback = new HashMap<String, List<Map<String, String>>>();
	private final Map<String, String[]> smsCodes = new HashMap<String, String[]>();
	private final Map<String, String> aliTokens = new HashMap<String, String>();
	private final Random random = new Random();
	private int nextMember = 1, nextOrder = 1;
	private byte[] apk;

	/** Starts the server in-process (daemon threads) unless something already listens on 127.0.0.1:80. */
	public static synchronized void ensureRunning() {
		if (running != null)
			return;
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress("127.0.0.1", 80), 500);
			return;
		} catch (IOException e) {
			// nothing listens yet
		}
		final HttpServer[] server = new HttpServer[1];
		final Exception[] failure = new Exception[1];
		// the dispatcher thread takes the daemon flag of the thread that starts it
		Thread starter = new Thread(new Runnable() {
			public void run() {
				try {
					server[0] = start();
				} catch (Exception e) {
					failure[0] = e;
				}
			}
		});
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		if (failure[0] != null)
			throw new IllegalStateException("ticket server did not start", failure[0]);
		running = server[0];
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Ticket server listening on http://127.0.0.1:80/");
	}

	private static HttpServer start() throws IOException {
		final TicketServer ts = new TicketServer();
		ts.load(DATA_FILE);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", exchange -> {
			try {
				ts.handle(exchange);
			} catch (Exception e) {
				e.printStackTrace();
				exchange.sendResponseHeaders(500, -1);
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	// ---- data file ----

	private void load(String file) throws IOException {
		for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] parts = line.split("\\|", -1);
			String[] names = FIELDS.get(parts[0]);
			if (names == null)
				throw new IOException("unknown record in " + file + ": " + line);
			Map<String, String> rec = new LinkedHashMap<String, String>();
			for (int i = 0; i < names.length; i++)
				rec.put(names[i], i + 1 < parts.length ? parts[i + 1].replace("\\n", "\n") : "");
			data.computeIfAbsent(parts[0], k -> new ArrayList<Map<String, String>>()).add(rec);
		}
		apk = new byte[16 * 1024];
		for (int i = 0; i < apk.length; i++)
			apk[i] = (byte) (i * 31);
	}

	private List<Map<String, String>> all(String type) {
		List<Map<String, String>> l = data.get(type);
		return l == null ? new ArrayList<Map<String, String>>() : l;
	}

	private Map<String, String> find(String type, String key, String value) {
		for (Map<String, String> r : all(type))
			if (r.get(key).equals(value))
				return r;
		return null;
	}

	private String text(String type) {
		StringBuilder sb = new StringBuilder();
		for (Map<String, String> r : all(type))
			sb.append(sb.length() == 0 ? "" : "\n").append(r.get("text"));
		return sb.toString();
	}

	// ---- HTTP ----

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String host = ex.getRequestHeaders().getFirst("Host");
		String base = "http://" + (host == null ? "127.0.0.1" : host);
		if (path.startsWith("/img/") && path.endsWith(".png")) {
			// not image/png: on the JVM URL.getContent() makes an AWT image source of image/*, where Android gives the stream
			send(ex, 200, "application/octet-stream", png(path.contains("city") ? new Color(0x2e7dd1) : new Color(0x2e9d4f)));
			return;
		}
		Map<String, String> version = all("version").isEmpty() ? null : all("version").get(0);
		if (version != null && path.equals("/download/" + version.get("file"))) {
			send(ex, 200, "application/vnd.android.package-archive", apk);
			return;
		}
		Map<String, String> q = form(ex.getRequestURI().getRawQuery());
		if (!"tktforphone".equals(q.get("c"))) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		InputStream in = ex.getRequestBody();
		Map<String, String> p = form(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		String answer;
		try {
			answer = "{\"status\":\"ok\",\"result\":" + action(q.get("a"), p, base) + "}";
		} catch (Refusal r) {
			answer = "{\"status\":\"err\",\"result\":" + str(r.getMessage()) + "}";
		}
		send(ex, 200, "text/html; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<String, String>();
		if (s == null || s.isEmpty())
			return m;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return m;
	}

	/** An "err" answer with the message the app shows. */
	private static class Refusal extends RuntimeException {
		Refusal(String message) {
			super(message);
		}
	}

	private static String need(Map<String, String> p, String key, String message) {
		String v = p.get(key);
		if (v == null || v.trim().isEmpty())
			throw new Refusal(message);
		return v.trim();
	}

	private static String opt(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v.trim();
	}

	// ---- actions ----

	private String action(String a, Map<String, String> p, String base) {
		if (a == null)
			throw new Refusal("缺少操作");
		switch (a) {
		case "getcityccx":
			return cities(p, base);
		case "getstationccx":
			return stations(p, base);
		case "getdestination":
			return destinations(p);
		case "getline":
			return lines(p);
		case "getinsurefee": {
			line(p.get("staid"), p.get("lineno"), p.get("desid"));
			Map<String, String> in = all("insure").get(0);
			return obj("inname", in.get("name"), "infee", in.get("fee"), "inpro", in.get("pro"), "inmemo", in.get("memo"),
					"onesell", in.get("onesell"), "isopen", in.get("open"));
		}
		case "getchargefee":
			return obj("chargefee", line(p.get("staid"), p.get("lineno"), p.get("desid"))[1].get("chargefee"));
		case "getyouhui":
			return youhuiList(p);
		case "getcontractccx":
			return str(station(p.get("staid")).get("name") + "购票协议\n" + text("contract"));
		case "commitorder2":
			return commit(p, base);
		case "getorder":
			return orderList(p);
		case "getorderinfo":
			return passengerList(order(p.get("fid")));
		case "relateorder":
			return relate(p);
		case "estimate":
			return estimate(p);
		case "login": {
			Map<String, String> m = memberByName(need(p, "usrName", "请输入用户名"));
			if (m == null || !m.get("password").equals(opt(p, "passWord")))
				throw new Refusal("用户名或密码错误");
			return user(m, false);
		}
		case "regester":
			return register(p);
		case "updatememinfo":
			return updateInfo(p);
		case "updatepass": {
			Map<String, String> m = member(p.get("mid"));
			if (!m.get("password").equals(opt(p, "pwd")))
				throw new Refusal("原密码错误");
			m.put("password", need(p, "npwd", "请输入新密码"));
			return str("ok");
		}
		case "sendverificode":
			return sendCode(p);
		case "resetpass":
			return resetPass(p);
		case "getfriend":
			return friendList(p);
		case "addfriend":
			return addFriend(p);
		case "feedback": {
			String mid = member(p.get("mid")).get("mID");
			Map<String, String> f = new LinkedHashMap<String, String>();
			f.put("suggest", need(p, "suggest", "请填写反馈内容"));
			f.put("response", "");
			feedback.computeIfAbsent(mid, k -> new ArrayList<Map<String, String>>()).add(f);
			return str("ok");
		}
		case "getfeed": {
			List<String> items = new ArrayList<String>();
			for (Map<String, String> f : feedback.getOrDefault(member(p.get("mid")).get("mID"), new ArrayList<Map<String, String>>()))
				items.add(obj("suggest", f.get("suggest"), "response", f.get("response")));
			return arr(items);
		}
		case "getnotice":
			return str(text("notice"));
		case "getguide":
			return str(text("guide"));
		case "getaboutme": {
			Map<String, String> ab = all("about").get(0);
			return obj("about", ab.get("about"), "tel", ab.get("tel"), "url", ab.get("url"));
		}
		case "getmessageccx": {
			List<String> items = new ArrayList<String>();
			for (Map<String, String> m : all("message"))
				items.add(str(m.get("text")));
			return arr(items);
		}
		case "getversionforandroid": {
			Map<String, String> v = all("version").get(0);
			return obj("versionid", v.get("id"), "versiondesc", v.get("desc"), "pathurl", base + "/download/" + v.get("file"));
		}
		case "aopoauthtoken":
			return aliToken(p);
		case "aopusershare":
			return aliUser(p);
		default:
			throw new Refusal("未知操作：" + a);
		}
	}

	private static boolean matches(String search, Map<String, String> r, String... keys) {
		if (search.isEmpty())
			return true;
		String s = search.toLowerCase();
		for (String k : keys)
			if (r.get(k).toLowerCase().contains(s))
				return true;
		return false;
	}

	private String cities(Map<String, String> p, String base) {
		String search = opt(p, "searchcity");
		List<String> items = new ArrayList<String>();
		for (Map<String, String> c : all("city")) {
			if (!matches(search, c, "name", "code", "pinyin"))
				continue;
			int count = 0, open = 0, days = 0;
			for (Map<String, String> s : all("station"))
				if (s.get("cityid").equals(c.get("id"))) {
					count++;
					open += s.get("open").equals("1") ? 1 : 0;
					days = Math.max(days, Integer.parseInt(s.get("days")));
				}
			items.add(obj("ctyid", c.get("id"), "ctyname", c.get("name"), "ctycode", c.get("code"),
					"ctylogo", url(base, c.get("logo")), "ctypinyin", c.get("pinyin"), "ctyinfo", c.get("info"),
					"count", String.valueOf(count), "selldate", String.valueOf(days), "opencount", String.valueOf(open)));
		}
		return found(items, search, "城市");
	}

	/** The list of a search; "err" with a message when the search matches nothing. */
	private static String found(List<String> items, String search, String what) {
		if (items.isEmpty() && !search.isEmpty())
			throw new Refusal("没有找到" + search + "相关的" + what);
		return arr(items);
	}

	private static String url(String base, String path) {
		return path.isEmpty() ? "" : base + path;
	}

	private String stations(Map<String, String> p, String base) {
		String cityid = need(p, "cityid", "城市ID为空");
		if (find("city", "id", cityid) == null)
			throw new Refusal("城市不存在");
		String search = opt(p, "searchstation");
		List<String> items = new ArrayList<String>();
		for (Map<String, String> s : all("station"))
			if (s.get("cityid").equals(cityid) && matches(search, s, "name", "pinyin", "ident"))
				items.add(obj("tck_ident", s.get("ident"), "siid", s.get("id"), "address", s.get("address"),
						"siname", s.get("name"), "logo", url(base, s.get("logo")), "tel", s.get("tel"), "pinyin", s.get("pinyin"),
						"buses", s.get("buses"), "isOpenSell", s.get("open"), "datenum", s.get("days")));
		return found(items, search, "车站");
	}

	private Map<String, String> station(String staid) {
		Map<String, String> s = staid == null ? null : find("station", "id", staid);
		if (s == null)
			throw new Refusal("车站不存在");
		return s;
	}

	private String destinations(Map<String, String> p) {
		String staid = station(p.get("staid")).get("id");
		String search = opt(p, "destination");
		List<String> items = new ArrayList<String>();
		for (Map<String, String> d : all("dest")) {
			boolean served = false;
			for (Map<String, String> l : all("line"))
				served |= l.get("staid").equals(staid) && l.get("desid").equals(d.get("id"));
			// without a search the station's common destinations, with one all that match
			if (served && (search.isEmpty() ? d.get("common").equals("1") : matches(search, d, "name", "pinyin")))
				items.add(obj("prtID", d.get("id"), "prtName", d.get("name"), "sta", d.get("sta")));
		}
		return found(items, search, "目的地");
	}

	/** The timetable line (index 0) and its station (index 1); "err" when the station does not run it. */
	@SuppressWarnings("unchecked")
	private Map<String, String>[] line(String staid, String lineno, String desid) {
		Map<String, String> s = station(staid);
		Map<String, String> l = lineno == null ? null : find("line", "id", lineno);
		if (l == null || !l.get("staid").equals(s.get("id")) || (desid != null && !l.get("desid").equals(desid)))
			throw new Refusal("车次不存在");
		return new Map[] { l, s };
	}

	/** The travel date, checked against the station's presale days (today and the days after it). */
	private static LocalDate saleDate(String date, Map<String, String> station) {
		LocalDate d = parseDate(date);
		if (d == null)
			throw new Refusal("日期格式错误");
		LocalDate today = LocalDate.now();
		if (d.isBefore(today))
			throw new Refusal("不能购买今天以前的车票");
		if (!d.isBefore(today.plusDays(Integer.parseInt(station.get("days")))))
			throw new Refusal(station.get("name") + "只预售" + station.get("days") + "天内的车票");
		return d;
	}

	private static LocalDate parseDate(String s) {
		if (s == null)
			return null;
		List<Integer> n = new ArrayList<Integer>();
		Matcher m = Pattern.compile("\\d+").matcher(s);
		while (m.find())
			n.add(Integer.parseInt(m.group()));
		try {
			if (n.size() >= 3)
				return LocalDate.of(n.get(0), n.get(1), n.get(2));
			if (n.size() == 1 && s.replaceAll("\\D", "").length() == 8)
				return LocalDate.of(n.get(0) / 10000, n.get(0) / 100 % 100, n.get(0) % 100);
		} catch (RuntimeException e) {
			// not a date
		}
		return null;
	}

	private int seatsLeft(Map<String, String> l, LocalDate d) {
		Integer taken = seatsTaken.get(l.get("id") + "@" + d);
		return Integer.parseInt(l.get("seats")) - (taken == null ? 0 : taken);
	}

	private List<Map<String, String>> youhuiFor(Map<String, String> l) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> y : all("youhui"))
			if (y.get("staid").equals(l.get("staid")) && (y.get("lineid").equals("*") || y.get("lineid").equals(l.get("id"))))
				list.add(y);
		return list;
	}

	private static String zhePrice(Map<String, String> l, Map<String, String> y) {
		double zhe = Double.parseDouble(y.get("zhe"));
		double price = Double.parseDouble(l.get("price"));
		return money(zhe > 0 ? price * zhe : price);
	}

	private static String money(double v) {
		return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	private String lines(Map<String, String> p) {
		Map<String, String> s = station(p.get("staid"));
		String desid = need(p, "desid", "请选择目的地");
		String outdate = need(p, "outdate", "请选择出发日期");
		LocalDate d = saleDate(outdate, s);
		List<String> items = new ArrayList<String>();
		for (Map<String, String> l : all("line")) {
			if (!l.get("staid").equals(s.get("id")) || !l.get("desid").equals(desid))
				continue;
			String lowest = l.get("price");
			for (Map<String, String> y : youhuiFor(l))
				if (Double.parseDouble(zhePrice(l, y)) < Double.parseDouble(lowest))
					lowest = zhePrice(l, y);
			items.add(obj("bliID", l.get("id"), "staid", s.get("id"), "staname", s.get("name"), "prtID", desid,
					"prtName", find("dest", "id", desid).get("name"), "bpnDate", outdate, "bpnSendTime", l.get("time"),
					"bpnIsFlow", l.get("flow"), "isyouhui", youhuiFor(l).isEmpty() ? "0" : "1",
					"bpnLeftNum", String.valueOf(seatsLeft(l, d)), "prcPrice", l.get("price"), "zheprice", lowest,
					"btpName", l.get("bustype"), "xingzhi", l.get("kind"), "onesellnum", l.get("onesell"),
					"est", String.valueOf(lineRating(l.get("id")))));
		}
		return arr(items);
	}

	/** Average rating of the bus over its rated orders, 0 when none. */
	private int lineRating(String lineid) {
		int sum = 0, n = 0;
		for (Map<String, String> o : orders.values())
			if (o.get("lineid").equals(lineid) && !o.get("est").equals("0")) {
				sum += Integer.parseInt(o.get("est"));
				n++;
			}
		return n == 0 ? 0 : Math.round((float) sum / n);
	}

	private String youhuiList(Map<String, String> p) {
		Map<String, String> l = line(p.get("staid"), p.get("lineno"), p.get("desid"))[0];
		List<String> items = new ArrayList<String>();
		for (Map<String, String> y : youhuiFor(l))
			items.add(obj("type", Integer.valueOf(y.get("type")), "zhe", y.get("zhe"), "otid", y.get("otid"),
					"zeng", Integer.valueOf(y.get("zeng")), "zheprice", zhePrice(l, y), "prcprice", l.get("price"),
					"numlock", y.get("numlock"), "onesell", Integer.valueOf(y.get("onesell")), "youhuiMom", y.get("name")));
		return arr(items);
	}

	// ---- orders ----

	private String commit(Map<String, String> p, String base) {
		Map<String, String>[] ls = line(p.get("szdepot"), p.get("szno"), p.get("szstcode"));
		Map<String, String> l = ls[0], s = ls[1];
		if (!s.get("open").equals("1"))
			throw new Refusal(s.get("name") + "未开通网上售票");
		LocalDate d = saleDate(p.get("date"), s);
		String pass = need(p, "ticketpass", "请设置取票密码");
		String mid = opt(p, "memid");
		if (!mid.isEmpty())
			member(mid);
		Object parsed = Json.parse(need(p, "persion", "请添加乘客"));
		if (!(parsed instanceof List) || ((List<?>) parsed).isEmpty())
			throw new Refusal("请添加乘客");
		List<?> psgs = (List<?>) parsed;
		int count = psgs.size();
		if (!String.valueOf(count).equals(opt(p, "Tickets")))
			throw new Refusal("购票张数与乘客人数不符");
		String id = opt(p, "id");
		Map<String, String> youhui = null;
		for (Map<String, String> y : youhuiFor(l))
			if (y.get("otid").equals(id))
				youhui = y;
		if (youhui == null && !id.isEmpty() && !id.equals("0"))
			throw new Refusal("优惠不存在");
		int max = Integer.parseInt(youhui == null ? l.get("onesell") : youhui.get("onesell"));
		if (youhui != null && youhui.get("numlock").equals("1") && count != max)
			throw new Refusal("此优惠必须购买" + max + "张票");
		if (count > max)
			throw new Refusal("每笔订单最多购买" + max + "张票");
		if (seatsLeft(l, d) < count)
			throw new Refusal("余票不足，剩余" + seatsLeft(l, d) + "张");

		String price = youhui == null ? l.get("price") : zhePrice(l, youhui);
		Map<String, String> insure = all("insure").get(0);
		double infee = insure.get("open").equals("1") ? Double.parseDouble(insure.get("fee")) : 0;
		double charge = Double.parseDouble(s.get("chargefee"));
		String oid = DateTimeFormatter.ofPattern("yyyyMMdd").format(LocalDate.now()) + String.format("%05d", nextOrder++);
		List<Map<String, String>> plist = new ArrayList<Map<String, String>>();
		double total = 0;
		for (int i = 0; i < count; i++) {
			if (!(psgs.get(i) instanceof Map))
				throw new Refusal("乘客信息错误");
			Map<?, ?> in = (Map<?, ?>) psgs.get(i);
			String name = field(in, "tktname"), paperno = field(in, "paperno");
			if (name.isEmpty() || paperno.isEmpty())
				throw new Refusal("请填写乘客姓名和身份证号");
			int copies = 0;
			try {
				copies = infee > 0 ? (int) Double.parseDouble(field(in, "insurenum")) : 0;
			} catch (NumberFormatException e) {
				// no insurance
			}
			if (copies < 0 || copies > Integer.parseInt(insure.get("onesell")))
				throw new Refusal("保险份数错误");
			double tot = Double.parseDouble(price) + copies * infee + charge;
			total += tot;
			Map<String, String> ps = new LinkedHashMap<String, String>();
			ps.put("fid", oid);
			ps.put("tktname", name);
			ps.put("paperno", paperno);
			ps.put("tktphone", field(in, "tktphone"));
			ps.put("price", price);
			ps.put("insurenum", String.valueOf(copies));
			ps.put("insurefee", money(infee));
			ps.put("chargefee", money(charge));
			ps.put("totprice", money(tot));
			ps.put("tktpass", pass);
			ps.put("insureid", copies > 0 ? "INS" + oid + (i + 1) : "");
			ps.put("tktqrcode", "TKT:" + oid + ":" + (i + 1) + ":" + digest(oid + paperno + pass).substring(0, 8));
			plist.add(ps);
		}
		Map<String, String> o = new LinkedHashMap<String, String>();
		o.put("fID", oid);
		o.put("oState", "0");
		o.put("fromDate", DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(LocalDateTime.now()));
		o.put("busNum", l.get("id"));
		o.put("sendPortName", s.get("name"));
		o.put("endPortName", find("dest", "id", l.get("desid")).get("name"));
		o.put("sendDate", p.get("date"));
		o.put("sendTime", l.get("time"));
		o.put("zheprice", price);
		o.put("price", l.get("price"));
		o.put("totPrice", money(total));
		o.put("zhekou", youhui == null ? "0" : youhui.get("zhe"));
		o.put("billNum", String.valueOf(count));
		o.put("tckpass", pass);
		o.put("est", "0");
		o.put("lineid", l.get("id"));
		o.put("mid", mid);
		o.put("aliuserid", opt(p, "aliuserid"));
		orders.put(oid, o);
		passengers.put(oid, plist);
		seatsTaken.merge(l.get("id") + "@" + d, count, Integer::sum);

		Map<String, String> ali = all("alipay").get(0);
		String info = "partner=\"" + ali.get("partner") + "\"&seller=\"" + ali.get("seller") + "\"&out_trade_no=\"" + oid
				+ "\"&subject=\"" + s.get("name") + "-" + o.get("endPortName") + "\"&body=\"" + l.get("id") + " "
				+ o.get("sendDate") + " " + l.get("time") + " x" + count + "\"&total_fee=\"" + o.get("totPrice")
				+ "\"&notify_url=\"" + base + "/returnaliforphone.php\"";
		return obj("orderid", oid, "totprice", o.get("totPrice"), "alinfo", URLEncoder.encode(info, StandardCharsets.UTF_8),
				"mysign", digest(info + ali.get("key")));
	}

	private static String field(Map<?, ?> m, String key) {
		Object v = m.get(key);
		return v == null ? "" : v.toString().trim();
	}

	private Map<String, String> order(String fid) {
		Map<String, String> o = fid == null ? null : orders.get(fid.trim());
		if (o == null)
			throw new Refusal("订单不存在");
		return o;
	}

	private String orderJson(Map<String, String> o) {
		return obj("fID", o.get("fID"), "oState", Integer.valueOf(o.get("oState")), "fromDate", o.get("fromDate"),
				"busNum", o.get("busNum"), "sendPortName", o.get("sendPortName"), "endPortName", o.get("endPortName"),
				"sendDate", o.get("sendDate"), "sendTime", o.get("sendTime"), "zheprice", o.get("zheprice"),
				"price", o.get("price"), "totPrice", o.get("totPrice"), "zhekou", o.get("zhekou"), "billNum", o.get("billNum"),
				"tckpass", o.get("tckpass"), "est", o.get("est"));
	}

	private String orderList(Map<String, String> p) {
		String mid = opt(p, "mid"), aliuserid = opt(p, "aliuserid");
		if (mid.isEmpty() && aliuserid.isEmpty())
			throw new Refusal("请先登录");
		if (!mid.isEmpty())
			member(mid);
		String month = opt(p, "date").replaceAll("\\D", "");
		if (month.length() < 6)
			throw new Refusal("日期格式错误");
		List<String> items = new ArrayList<String>();
		for (Map<String, String> o : orders.values()) {
			boolean mine = (!mid.isEmpty() && o.get("mid").equals(mid)) || (!aliuserid.isEmpty() && o.get("aliuserid").equals(aliuserid));
			if (mine && o.get("fromDate").replaceAll("\\D", "").startsWith(month.substring(0, 6)))
				items.add(orderJson(o));
		}
		if (items.isEmpty())
			throw new Refusal("本月没有订单");
		return arr(items);
	}

	private String passengerList(Map<String, String> o) {
		List<String> items = new ArrayList<String>();
		for (Map<String, String> ps : passengers.get(o.get("fID"))) {
			List<Object> kv = new ArrayList<Object>();
			for (Map.Entry<String, String> e : ps.entrySet()) {
				kv.add(e.getKey());
				kv.add(e.getValue());
			}
			items.add(obj(kv.toArray()));
		}
		return arr(items);
	}

	/** Ties the phone's local orders (a JSON list of their ids) to the member. */
	private String relate(Map<String, String> p) {
		String mid = member(p.get("mid")).get("mID");
		Object parsed = Json.parse(need(p, "orderid", "没有要关联的订单"));
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		if (!(parsed instanceof List))
			throw new Refusal("没有要关联的订单");
		for (Object id : (List<?>) parsed) {
			Map<String, String> o = order(String.valueOf(id));
			if (!o.get("mid").isEmpty() && !o.get("mid").equals(mid))
				throw new Refusal("订单" + id + "属于其他会员");
			found.add(o);
		}
		for (Map<String, String> o : found)
			o.put("mid", mid);
		return str("ok");
	}

	private String estimate(Map<String, String> p) {
		Map<String, String> o = order(p.get("fid"));
		String mid = member(p.get("mid")).get("mID");
		if (!o.get("mid").equals(mid))
			throw new Refusal("只能评价自己的订单");
		int sum = 0;
		for (String k : new String[] { "buyEst", "staEst", "busEst" }) {
			int v;
			try {
				v = Integer.parseInt(opt(p, k));
			} catch (NumberFormatException e) {
				v = 0;
			}
			if (v < 1 || v > 5)
				throw new Refusal("评分应为1到5分");
			sum += v;
		}
		o.put("est", String.valueOf(Math.round(sum / 3f)));
		o.put("estText", opt(p, "Est"));
		return str("ok");
	}

	// ---- members ----

	private Map<String, String> member(String mid) {
		Map<String, String> m = mid == null ? null : members.get(mid.trim());
		if (m == null)
			throw new Refusal("会员不存在，请重新登录");
		return m;
	}

	private Map<String, String> memberByName(String name) {
		for (Map<String, String> m : members.values())
			if (m.get("usrName").equalsIgnoreCase(name))
				return m;
		return null;
	}

	private Map<String, String> memberByMobile(String mobile) {
		for (Map<String, String> m : members.values())
			if (!mobile.isEmpty() && m.get("mobile").equals(mobile))
				return m;
		return null;
	}

	private static String user(Map<String, String> m, boolean withPassword) {
		if (withPassword)
			return obj("mID", m.get("mID"), "usrName", m.get("usrName"), "proName", m.get("proName"), "password", m.get("password"),
					"jifen", m.get("jifen"), "paperNo", m.get("paperNo"), "mobile", m.get("mobile"), "email", m.get("email"));
		return obj("mID", m.get("mID"), "usrName", m.get("usrName"), "proName", m.get("proName"), "jifen", m.get("jifen"),
				"paperNo", m.get("paperNo"), "mobile", m.get("mobile"), "email", m.get("email"));
	}

	private Map<String, String> newMember(String name, String pass, String mobile) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("mID", String.valueOf(10000 + nextMember++));
		m.put("usrName", name);
		m.put("password", pass);
		m.put("proName", "");
		m.put("jifen", "0");
		m.put("paperNo", "");
		m.put("mobile", mobile);
		m.put("email", "");
		m.put("aliuserid", "");
		members.put(m.get("mID"), m);
		return m;
	}

	private String register(Map<String, String> p) {
		String name = need(p, "usrName", "请输入用户名");
		String pass = need(p, "usrPass", "请输入密码");
		String mobile = opt(p, "tel");
		if (memberByName(name) != null)
			throw new Refusal("用户名" + name + "已被注册");
		if (memberByMobile(mobile) != null)
			throw new Refusal("手机号" + mobile + "已被注册");
		Map<String, String> m = newMember(name, pass, mobile);
		m.put("email", opt(p, "email"));
		m.put("paperNo", opt(p, "paperno"));
		return user(m, false);
	}

	private String updateInfo(Map<String, String> p) {
		Map<String, String> m = member(p.get("mid"));
		String mobile = opt(p, "mobile");
		Map<String, String> other = memberByMobile(mobile);
		if (other != null && other != m)
			throw new Refusal("手机号" + mobile + "已被其他会员使用");
		m.put("proName", opt(p, "proname"));
		m.put("paperNo", opt(p, "paperno"));
		m.put("email", opt(p, "email"));
		m.put("mobile", mobile);
		return str("ok");
	}

	private String sendCode(Map<String, String> p) {
		String mobile = need(p, "mobile", "请输入手机号");
		if (memberByMobile(mobile) == null)
			throw new Refusal("手机号" + mobile + "未注册");
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(mobile, new String[] { code, String.valueOf(System.currentTimeMillis() + 3600 * 1000L) });
		// stands in for the SMS gateway
		System.out.println("SMS to " + mobile + ": [" + opt(p, "codehint") + "] verification code " + code);
		return str("ok");
	}

	private String resetPass(Map<String, String> p) {
		String mobile = need(p, "mobile", "请输入手机号");
		String[] sent = smsCodes.get(mobile);
		if (sent == null || !sent[0].equals(opt(p, "verificode")) || System.currentTimeMillis() > Long.parseLong(sent[1]))
			throw new Refusal("验证码错误或已过期");
		Map<String, String> m = memberByMobile(mobile);
		if (m == null)
			throw new Refusal("手机号" + mobile + "未注册");
		m.put("password", need(p, "npwd", "请输入新密码"));
		smsCodes.remove(mobile);
		return str("ok");
	}

	private String friendList(Map<String, String> p) {
		List<String> items = new ArrayList<String>();
		for (Map<String, String> f : friends.getOrDefault(member(p.get("mid")).get("mID"), new ArrayList<Map<String, String>>()))
			items.add(obj("ufname", f.get("ufname"), "ufpaperno", f.get("ufpaperno"), "ufphone", f.get("ufphone")));
		return arr(items);
	}

	private String addFriend(Map<String, String> p) {
		String mid = member(p.get("mid")).get("mID");
		String paperno = need(p, "ufpaperno", "请填写身份证号");
		List<Map<String, String>> list = friends.computeIfAbsent(mid, k -> new ArrayList<Map<String, String>>());
		Map<String, String> f = null;
		for (Map<String, String> x : list)
			if (x.get("ufpaperno").equalsIgnoreCase(paperno))
				f = x;
		if (f == null) {
			f = new LinkedHashMap<String, String>();
			list.add(f);
		}
		f.put("ufname", need(p, "ufname", "请填写姓名"));
		f.put("ufpaperno", paperno);
		f.put("ufphone", opt(p, "ufmobile"));
		return str("ok");
	}

	// ---- Alipay sign-in stand-in ----

	private String aliToken(Map<String, String> p) {
		need(p, "app_id", "缺少应用ID");
		String code = need(p, "code", "缺少授权码");
		String userid = need(p, "aliuserid", "缺少支付宝用户");
		if (aliTokens.containsKey("code:" + code))
			throw new Refusal("授权码已使用");
		String token = "tok" + digest(code + userid + random.nextLong()).substring(0, 24);
		aliTokens.put("code:" + code, token);
		aliTokens.put(token, userid);
		return obj("alipay_user_id", userid, "access_token", token, "expires_in", Long.valueOf(3600),
				"refresh_token", "re" + token, "re_expires_in", Long.valueOf(30 * 24 * 3600));
	}

	private String aliUser(Map<String, String> p) {
		String userid = aliTokens.get(need(p, "auth_token", "缺少令牌"));
		if (userid == null || !userid.equals(opt(p, "aliuserid")))
			throw new Refusal("支付宝授权无效，请重新授权");
		Map<String, String> m = null;
		for (Map<String, String> x : members.values())
			if (x.get("aliuserid").equals(userid))
				m = x;
		if (m == null) {
			m = newMember("ali" + userid, "", "");
			m.put("aliuserid", userid);
		}
		return user(m, true);
	}

	// ---- JSON by hand ----

	/** A JSON object of key, value pairs: strings are quoted, numbers and JSON text made by obj/arr are not. */
	private static String obj(Object... kv) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			sb.append(i == 0 ? "" : ",").append(str((String) kv[i])).append(':');
			Object v = kv[i + 1];
			sb.append(v instanceof Number ? v.toString() : str(v == null ? "" : v.toString()));
		}
		return sb.append('}').toString();
	}

	private static String arr(List<String> items) {
		return "[" + String.join(",", items) + "]";
	}

	/** A quoted JSON string; non-ASCII as \\u escapes so any reader charset gets it right. */
	private static String str(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\')
				sb.append('\\').append(c);
			else if (c < 0x20 || c > 0x7e)
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		return sb.append('"').toString();
	}

	/** Reads the little JSON the app sends (passenger and order lists): objects, arrays, strings, numbers, literals. */
	static class Json {
		private final String s;
		private int i;

		private Json(String s) {
			this.s = s;
		}

		static Object parse(String s) {
			Json j = new Json(s);
			try {
				Object v = j.value();
				j.ws();
				if (j.i != s.length())
					throw new Refusal("数据格式错误");
				return v;
			} catch (IndexOutOfBoundsException | NumberFormatException | ClassCastException e) {
				throw new Refusal("数据格式错误");
			}
		}

		private void ws() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i)))
				i++;
		}

		private Object value() {
			ws();
			char c = s.charAt(i);
			if (c == '{') {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				i++;
				ws();
				if (s.charAt(i) == '}') {
					i++;
					return m;
				}
				do {
					ws();
					String k = (String) value();
					ws();
					expect(':');
					m.put(k, value());
					ws();
				} while (s.charAt(i++) == ',');
				if (s.charAt(i - 1) != '}')
					throw new Refusal("数据格式错误");
				return m;
			}
			if (c == '[') {
				List<Object> l = new ArrayList<Object>();
				i++;
				ws();
				if (s.charAt(i) == ']') {
					i++;
					return l;
				}
				do {
					l.add(value());
					ws();
				} while (s.charAt(i++) == ',');
				if (s.charAt(i - 1) != ']')
					throw new Refusal("数据格式错误");
				return l;
			}
			if (c == '"') {
				StringBuilder sb = new StringBuilder();
				i++;
				while ((c = s.charAt(i++)) != '"') {
					if (c == '\\') {
						c = s.charAt(i++);
						if (c == 'u') {
							c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
							i += 4;
						} else if (c == 'n')
							c = '\n';
						else if (c == 't')
							c = '\t';
						else if (c == 'r')
							c = '\r';
						else if (c == 'b')
							c = '\b';
						else if (c == 'f')
							c = '\f';
					}
					sb.append(c);
				}
				return sb.toString();
			}
			int start = i;
			while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0)
				i++;
			String word = s.substring(start, i);
			if (word.equals("null"))
				return null;
			if (word.equals("true") || word.equals("false"))
				return Boolean.valueOf(word);
			return new BigDecimal(word).stripTrailingZeros().toPlainString();
		}

		private void expect(char c) {
			if (s.charAt(i++) != c)
				throw new Refusal("数据格式错误");
		}
	}

	// ---- helpers ----

	private static String digest(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A small solid placeholder logo. */
	private static byte[] png(Color color) throws IOException {
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 48; y++)
			for (int x = 0; x < 48; x++)
				img.setRGB(x, y, color.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
