/*
 * Drives the member screens end to end against the in-process ticket-server replacement, which is
 * started before each test. Each test builds its own member from uniq(), a nine-digit number taken
 * from the nano clock, so that tests sharing one server use different names and mobile numbers.
 * Screens are built with start and worked with type and click. Results travel between screens by
 * hand, through receiveResult on the intents they started. Server calls end on the main looper, so
 * checks wait with TestSupport.waitFor. Helpers register a member straight over
 * NetworkManager.dopost, or also store that member as logged in through the userconfig
 * preferences.
 */
package com.mirebex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.mirebex.TestSupport.text;
import static com.mirebex.TestSupport.toast;
import static com.mirebex.TestSupport.type;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mirebex.TestSupport;
import com.mirebex.activity.AboutMeActivity;
import com.mirebex.activity.FeedbackActivity;
import com.mirebex.activity.MainActivity;
import com.mirebex.activity.NoticeActivity;
import com.mirebex.activity.R;
import com.mirebex.activity.SettingActivity;
import com.mirebex.activity.UserCenterActivity;
import com.mirebex.activity.UserGuideActivity;
import com.mirebex.activity.UserInfoUpdateActivity;
import com.mirebex.activity.UserLoginActivity;
import com.mirebex.activity.UserPassResetActivity;
import com.mirebex.activity.UserPassUpdateActivity;
import com.mirebex.activity.UserRegesterActivity;
import com.mirebex.activity.VersionUpdateActivity;
import com.mirebex.bean.AppVersion;
import com.mirebex.bean.User;
import com.mirebex.network.NetworkManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Member login and register, password reset, member centre, feedback, settings, Alipay sign-in. */
@RunWith(RobolectricTestRunner.class)
public class MemberJobsTest {
	/**
	 * The paper number IDCardTest shows IDCard.validate accepts, used for every registration.
	 */
	private static final String ID = "11010519491231002X";

	@Before
	public void server() {
		TestSupport.server();
	}

	@Test
	public void registerThenLoggedInAndLogin() {
		// The mobile is 13 plus nine digits, eleven in all, which is the form checkphone accepts.
		String n = uniq(), name = "m" + n, mobile = "13" + n;
		Activity login = start(UserLoginActivity.class, null);
		click(login, R.id.dialoglogin_regester_tv);
		// Registration is started for a result, so the login screen stays open while it runs.
		assertFalse(login.isFinishing());	// waits for the registration's result
		Intent toReg = shadowOf(login).getNextStartedActivity();
		Activity reg = start(UserRegesterActivity.class, toReg);
		fillRegister(reg, name, "pw" + n, "pw" + n, mobile);
		click(reg, R.id.userreg_reg_bt);
		TestSupport.waitFor(reg::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		// Robolectric does not return results between activities on its own, so the registration
		// result is handed back to login, which must then finish logged in.
		shadowOf(login).receiveResult(toReg, Activity.RESULT_OK, shadowOf(reg).getResultIntent());
		TestSupport.waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(name, ((User) shadowOf(login).getResultIntent().getSerializableExtra("user")).getUserName());
		SharedPreferences user = prefs("userconfig");
		assertTrue(user.getBoolean("islogin", false));
		assertEquals(mobile, user.getString("mobile", ""));
		assertEquals("pw" + n, user.getString("password", ""));
		String mid = user.getString("userid", "");
		assertFalse(mid.isEmpty());

		// Clears the stored member, so the second login shows the server accepts the new
		// credentials.
		user.edit().clear().commit();
		login = start(UserLoginActivity.class, null);
		type(login, R.id.dialoglogin_username_et, name);
		type(login, R.id.dialoglogin_userpass_et, "pw" + n);
		click(login, R.id.dialoglogin_login_bt);
		TestSupport.waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(user.getBoolean("islogin", false));
		// The id must be the same member id that was stored after registering.
		assertEquals(mid, user.getString("userid", ""));
	}

	@Test
	public void resetPasswordWithSmsCode() throws Exception {
		String n = uniq(), mobile = "13" + n;
		// Registers the member straight over the server, without the screens.
		register("m" + n, "old" + n, mobile);
		Activity login = start(UserLoginActivity.class, null);
		click(login, R.id.dialoglogin_findpass_bt);
		Activity reset = start(UserPassResetActivity.class, shadowOf(login).getNextStartedActivity());
		type(reset, R.id.userpassrest_mobile_et, mobile);
		// The server prints the SMS to standard output, so output is captured while the code is
		// requested. nextToast(0) waits for the first toast.
		String sms = console(() -> {
			click(reset, R.id.userpassrest_reqvercode_bt);
			assertEquals("短信验证码发送成功，请注意查收，此验证码1小时内有效。", nextToast(0));
		});
		// the SMS carries the hint shown on the screen
		String hint = text(reset, R.id.userpassrest_vercodehint_tv);
		// The message must name the mobile and, in brackets, the hint shown on screen. The digits
		// after it are the code.
		Matcher code = Pattern.compile("SMS to " + mobile + ": \\[" + hint + "\\] verification code (\\d+)").matcher(sms);
		assertTrue("no SMS code on the console of the in-process server: " + sms, code.find());
		type(reset, R.id.userpassrest_vercode_et, code.group(1));
		type(reset, R.id.userpassrest_newpass_et, "new" + n);
		type(reset, R.id.userpassrest_newpass2_et, "new" + n);
		click(reset, R.id.userpassrest_resetpass_bt);
		TestSupport.waitFor(reset::isFinishing);
		// A login straight over the server with the new password shows that the reset took effect.
		assertEquals("ok", post(NetworkManager.URL_LOGIN, "usrName", "m" + n, "passWord", "new" + n).getString("status"));
	}

	@Test
	public void memberCentreDetailsUpdatePasswordAndSwitch() throws Exception {
		String n = uniq(), other = "13" + uniq();
		loggedIn("m" + n, "pw" + n, "13" + n);
		Activity centre = start(UserCenterActivity.class, null);
		assertEquals("m" + n, text(centre, R.id.usercenter_username_tv));
		// The paper number is masked down to its first two and last two characters.
		assertEquals("11***2X", text(centre, R.id.usercenter_paperno_tv));
		// The password shows as six asterisks until the show button is pressed.
		assertEquals("******", text(centre, R.id.usercenter_password_tv));
		click(centre, R.id.usercenter_passwordshow_bt);
		assertEquals("pw" + n, text(centre, R.id.usercenter_password_tv));

		click(centre, R.id.usercenter_updateinfo_bt);
		Intent toUpdate = shadowOf(centre).getNextStartedActivity();
		Activity update = start(UserInfoUpdateActivity.class, toUpdate);
		assertEquals("13" + n, text(update, R.id.userinfoupdate_mobile_et));
		type(update, R.id.userinfoupdate_proname_et, "张三");
		type(update, R.id.userinfoupdate_mobile_et, other);
		click(update, R.id.userinfoupdate_update_bt);
		TestSupport.waitFor(update::isFinishing);
		// The update screen's result code is handed back, and the centre must then show the new
		// name and mobile.
		shadowOf(centre).receiveResult(toUpdate, shadowOf(update).getResultCode(), null);
		assertEquals("张三", text(centre, R.id.usercenter_proname_tv));
		assertEquals(other, text(centre, R.id.usercenter_mobile_tv));

		click(centre, R.id.usercenter_updatepass_tv);
		Intent toPass = shadowOf(centre).getNextStartedActivity();
		Activity pass = start(UserPassUpdateActivity.class, toPass);
		assertEquals("m" + n, text(pass, R.id.userpassupdate_username_tv));
		type(pass, R.id.userpassupdate_oldpass_et, "pw" + n);
		type(pass, R.id.userpassupdate_newpass_et, "np" + n);
		type(pass, R.id.userpassupdate_newpass2_et, "np" + n);
		click(pass, R.id.userpassupdate_update_bt);
		TestSupport.waitFor(pass::isFinishing);
		shadowOf(centre).receiveResult(toPass, shadowOf(pass).getResultCode(), null);
		click(centre, R.id.usercenter_passwordshow_bt);
		assertEquals("np" + n, text(centre, R.id.usercenter_password_tv));
		// The server must accept the new password as well.
		assertEquals("ok", post(NetworkManager.URL_LOGIN, "usrName", "m" + n, "passWord", "np" + n).getString("status"));

		// Switching member stores both login flags as false (the reads default to true) and opens
		// the login screen.
		click(centre, R.id.usercenter_changemem_bt);
		assertTrue(centre.isFinishing());
		assertFalse(prefs("userconfig").getBoolean("islogin", true));
		assertFalse(prefs("userconfig").getBoolean("autologin", true));
		assertEquals(UserLoginActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void feedbackSentAndListed() throws Exception {
		String n = uniq();
		loggedIn("m" + n, "pw" + n, "13" + n);
		Activity feedback = start(FeedbackActivity.class, null);
		type(feedback, R.id.feedback_content_et, "请增加夜班车" + n);
		click(feedback, R.id.feedback_submit_bt);
		ListView list = (ListView) feedback.findViewById(R.id.feedback_list_lv);
		// Polls until the feedback list gets an adapter. The toast and the cleared input are
		// checked only after that.
		TestSupport.waitFor(() -> list.getAdapter() != null);
		assertEquals("评论成功", toast());
		assertEquals("", text(feedback, R.id.feedback_content_et));
		// A fresh member has just this one feedback entry.
		assertEquals(1, list.getAdapter().getCount());
		View item = list.getAdapter().getView(0, null, list);
		assertEquals("请增加夜班车" + n, ((TextView) item.findViewById(R.id.feedbackitem_suggest_tv)).getText().toString());
	}

	/** Own sandbox (instrumentedPackages), so that NetworkManager reads the storage card mounted here. */
	@Test
	@Config(instrumentedPackages = "com.mirebex.network")
	public void settingsPagesAndApkDownload() {
		// Set before any screen starts, so the download finds storage mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity setting = start(SettingActivity.class, null);
		assertEquals("1.0", text(setting, R.id.setting_version_tv));
		// Both flags start on, so one tap each stores false, and a second voice tap stores true
		// again.
		click(setting, R.id.setting_autocheckver_bt);
		click(setting, R.id.setting_voice_bt);
		assertFalse(prefs("setting").getBoolean("autocheckver", true));
		assertFalse(prefs("setting").getBoolean("voice", true));
		click(setting, R.id.setting_voice_bt);
		assertTrue(prefs("setting").getBoolean("voice", false));

		// Each page must show text served by the server replacement.
		assertTrue(page(setting, R.id.setting_about_tv, AboutMeActivity.class, R.id.aboutme_content_tv).contains("长途汽车票网上订票"));
		assertTrue(page(setting, R.id.setting_guide_tv, UserGuideActivity.class, R.id.userguide_content_tv).contains("选出发城市"));
		assertTrue(page(setting, R.id.setting_notice_tv, NoticeActivity.class, R.id.notice_content_tv).contains("网上售票每天"));

		click(setting, R.id.setting_checkver_tv);
		Activity update = start(VersionUpdateActivity.class, shadowOf(setting).getNextStartedActivity());
		// The update screen polls until the server's version answer is shown. The update button
		// must then be visible.
		TestSupport.waitFor(() -> text(update, R.id.update_nversionname_tv).equals("1.1"));
		assertEquals(View.VISIBLE, update.findViewById(R.id.update_update_bt).getVisibility());
		click(update, R.id.update_update_bt);
		// A successful download finishes the screen and starts the installer.
		TestSupport.waitFor(update::isFinishing);
		Intent install = shadowOf(update).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer intent points at the downloaded file, which must not be empty.
		assertTrue(new File(install.getData().getPath()).length() > 0);

		// a failed download says so and the screen stays
		AppVersion unreachable = new AppVersion("1.1", "", "http://nosuchhost.invalid/tkt.apk");
		unreachable.setVersionUpdateCode(2);
		Activity failing = start(VersionUpdateActivity.class, new Intent().putExtra("appVersion", unreachable));
		click(failing, R.id.update_update_bt);
		// A host under the reserved .invalid domain never resolves, so the toast starts with the
		// failure prefix followed by the error.
		TestSupport.waitFor(() -> toast() != null && toast().startsWith("下载失败: "));
		assertFalse(failing.isFinishing());
		// so does a file the server does not have
		ShadowToast.reset();
		AppVersion gone = new AppVersion("1.1", "", NetworkManager.URL_BASE + "/download/gone.apk");
		gone.setVersionUpdateCode(2);
		Activity missing = start(VersionUpdateActivity.class, new Intent().putExtra("appVersion", gone));
		click(missing, R.id.update_update_bt);
		// The toast carries the status line the server replacement sends for a file it lacks.
		TestSupport.waitFor(() -> "下载失败: HTTP/1.1 404 Not Found".equals(toast()));
		assertFalse(missing.isFinishing());

		click(setting, R.id.setting_power_tv);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		// The power item asks to confirm before exiting.
		assertEquals("确认退出吗？", shadowOf(exit).getMessage().toString());
	}

	@Test
	public void alipaySignInLogsMemberIn() {
		String uid = "2088" + uniq();
		Intent intent = new Intent(app(), MainActivity.class).putExtra("auth_code", "c" + uid)
				.putExtra("app_id", "2021000000000001").putExtra("alipay_user_id", uid);
		Activity main = start(MainActivity.class, intent);
		// Sign-in ends in the background, so the test polls the login flag.
		TestSupport.waitFor(() -> prefs("userconfig").getBoolean("islogin", false));
		// The member name is the Alipay user id prefixed with ali, and the id itself is kept in
		// the oauthtoken preferences.
		assertEquals("ali" + uid, prefs("userconfig").getString("username", ""));
		assertEquals(uid, prefs("oauthtoken").getString("ali_userid", ""));
		// The bottom bar's member entry switches to the member-centre text.
		assertEquals(main.getString(R.string.hyzx), text(main, R.id.bottom_memberlogin_tv));
		// a member without a mobile number is sent on to complete the details
		List<String> started = new ArrayList<String>();
		// Every started intent is drained, so the order in which MainActivity starts screens does
		// not matter.
		for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null;)
			started.add(i.getComponent().getClassName());
		assertTrue(started.toString(), started.contains(UserInfoUpdateActivity.class.getName()));
	}

	@Test
	public void toastSoundsOnlyWhenVoiceSettingOn() {
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Every source reports default media info, so the players the toast code creates can be
		// prepared and started.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		Activity reset = start(UserPassResetActivity.class, null);
		type(reset, R.id.userpassrest_mobile_et, "123");
		click(reset, R.id.userpassrest_reqvercode_bt);
		// The mobile 123 is refused with a toast, and with voice on by default the toast comes
		// with a started player.
		assertEquals("手机号码格式错误，请重新输入", toast());
		assertEquals(1, players.size());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

		// Voice is turned off through the settings screen itself.
		click(start(SettingActivity.class, null), R.id.setting_voice_bt);
		click(reset, R.id.userpassrest_reqvercode_bt);
		// A second toast is shown, but no new player is created.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(1, players.size());
	}

	@Test
	public void loginAndRegisterRefusals() throws Exception {
		String n = uniq();
		register("m" + n, "pw" + n, "13" + n);
		Activity login = start(UserLoginActivity.class, null);
		type(login, R.id.dialoglogin_username_et, "m" + n);
		type(login, R.id.dialoglogin_userpass_et, "wrong");
		click(login, R.id.dialoglogin_login_bt);
		// The wrong password is refused by the server as the first toast, and the member stays
		// logged out.
		assertEquals("用户名或密码错误", nextToast(0));
		assertFalse(login.isFinishing());
		assertFalse(prefs("userconfig").getBoolean("islogin", false));

		Activity reg = start(UserRegesterActivity.class, null);
		fillRegister(reg, "m" + n, "pw1", "pw2", "13" + uniq());
		click(reg, R.id.userreg_reg_bt);
		// The toast is read without waiting, so this refusal happens on the click itself.
		assertEquals("两次输入新密码不匹配，请重新输入", toast());
		fillRegister(reg, "m" + n, "pw1", "pw1", "13" + uniq());
		click(reg, R.id.userreg_reg_bt);
		// nextToast(2) waits for the third toast, because the login refusal and the mismatch came
		// first.
		assertEquals("注册失败，用户名m" + n + "已被注册", nextToast(2));
		assertFalse(reg.isFinishing());
	}

	@Test
	public void passwordChangeRefusals() throws Exception {
		String n = uniq();
		loggedIn("m" + n, "pw" + n, "13" + n);
		Activity pass = start(UserPassUpdateActivity.class, null);
		type(pass, R.id.userpassupdate_oldpass_et, "pw" + n);
		type(pass, R.id.userpassupdate_newpass_et, "a1");
		type(pass, R.id.userpassupdate_newpass2_et, "a2");
		click(pass, R.id.userpassupdate_update_bt);
		assertEquals("两次输入新密码不匹配，请重新输入", toast());
		type(pass, R.id.userpassupdate_oldpass_et, "wrong");
		// Only the confirm field changes, so the new passwords now match and the check fails on
		// the old password.
		type(pass, R.id.userpassupdate_newpass2_et, "a1");
		click(pass, R.id.userpassupdate_update_bt);
		// One toast so far, so this waits for the second one.
		assertEquals("更新失败原密码错误", nextToast(1));
		assertFalse(pass.isFinishing());
		// The stored password must stay unchanged.
		assertEquals("pw" + n, prefs("userconfig").getString("password", ""));

		Activity reset = start(UserPassResetActivity.class, null);
		type(reset, R.id.userpassrest_mobile_et, "13" + n);
		// A code that was never requested.
		type(reset, R.id.userpassrest_vercode_et, "000000");
		type(reset, R.id.userpassrest_newpass_et, "a1");
		type(reset, R.id.userpassrest_newpass2_et, "a1");
		click(reset, R.id.userpassrest_resetpass_bt);
		// The third toast in this test.
		assertEquals("验证码错误或已过期", nextToast(2));
		assertFalse(reset.isFinishing());
	}

	// ---- helpers ----

	private static String uniq() {
		// floorMod keeps the value non-negative, and %09d pads it to nine digits, so 42 gives
		// 000000042.
		return String.format("%09d", Math.floorMod(System.nanoTime(), 1000000000L));
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static SharedPreferences prefs(String name) {
		return app().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static void click(Activity a, int id) {
		// performClick returns true only when a click listener ran, so a view without one fails
		// the test.
		assertTrue(a.findViewById(id).performClick());
	}




	/** Waits until more than the given number of toasts were shown; the latest one's text. */
	private static String nextToast(int shown) {
		// Latest text once the count passes shown. For example, shown 1 waits for a second toast.
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() > shown);
		return toast();
	}

	/**
	 * The e-mail is derived from the name, so it differs for each member.
	 */
	private static void fillRegister(Activity reg, String name, String pwd, String pwd2, String mobile) {
		type(reg, R.id.userreg_username_et, name);
		type(reg, R.id.userreg_password_et, pwd);
		type(reg, R.id.userreg_password2_et, pwd2);
		type(reg, R.id.userreg_paperno_et, ID);
		type(reg, R.id.userreg_mobile_et, mobile);
		type(reg, R.id.userreg_email_et, name + "@example.com");
	}

	/** Opens a settings page and returns the server text it shows. */
	private static String page(Activity setting, int item, Class<? extends Activity> cls, int content) {
		// Asserts which screen the settings item starts, builds that screen from the intent, and
		// polls until its content view fills.
		click(setting, item);
		Intent intent = shadowOf(setting).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		Activity a = start(cls, intent);
		TestSupport.waitFor(() -> text(a, content).length() > 0);
		return text(a, content);
	}

	private static JSONObject post(String url, String... kv) throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		// The arguments must come in key and value pairs.
		for (int i = 0; i < kv.length; i += 2)
			params.put(kv[i], kv[i + 1]);
		return new JSONObject(NetworkManager.dopost(url, params));
	}

	private static String register(String name, String pass, String mobile) throws Exception {
		JSONObject answer = post(NetworkManager.URL_REGESTER, "usrName", name, "usrPass", pass, "tel", mobile, "paperno", ID,
				"email", name + "@example.com");
		// The whole answer is the failure message.
		assertEquals(answer.toString(), "ok", answer.getString("status"));
		// The new member id, taken from result.mID.
		return answer.getJSONObject("result").getString("mID");
	}

	/** A registered member, stored as logged in the way BaseActivity.loginSuccess stores one. */
	private static void loggedIn(String name, String pass, String mobile) throws Exception {
		String mid = register(name, pass, mobile);
		// commit writes synchronously, so screens started right after read the member at once.
		prefs("userconfig").edit().putBoolean("islogin", true).putBoolean("autologin", true).putString("userid", mid)
				.putString("username", name).putString("password", pass).putString("proname", "").putString("paperno", ID)
				.putString("mobile", mobile).putString("jifen", "0").putString("email", name + "@example.com").commit();
	}

	/** Runs the action and returns what was printed meanwhile (the in-process server prints its SMS there). */
	private static String console(Runnable action) {
		PrintStream out = System.out;
		ByteArrayOutputStream copy = new ByteArrayOutputStream();
		// Autoflush makes every print reach the copy straight away.
		System.setOut(new PrintStream(copy, true));
		try {
			action.run();
		} finally {
			// Restored in finally, so a failing action does not leave standard output captured.
			System.setOut(out);
		}
		// The captured text is echoed to the real console as well.
		out.print(copy);
		return copy.toString();
	}
}
