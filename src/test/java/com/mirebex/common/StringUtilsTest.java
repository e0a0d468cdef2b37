/*
 * Checks StringUtils helpers against fixed inputs, covering hashing, day and month steps, version
 * comparison, parsing with fallbacks, preference access, server-text clean-up, the passenger JSON
 * round trip, and phone and e-mail checks. It runs under Robolectric so that the helpers taking a
 * Context get a real application with its package manager and shared preferences.
 */
package com.mirebex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.mirebex.bean.AppVersion;
import com.mirebex.bean.Passenger;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void md5IsLowerHexOfUtf8() {
		// The known digests of the empty string and of abc fix lower-case hex. The third input
		// shows that multi-byte text is hashed as UTF-8.
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", StringUtils.MD5(""));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", StringUtils.MD5("abc"));
		assertEquals("a7bac2239fcdcb3a067903d8077c4a07", StringUtils.MD5("中文"));
	}

	@Test
	public void dateSteps() {
		// One day forward across a leap day, then one day back across a year boundary.
		assertEquals("2024-02-29", StringUtils.DayAdd("2024-02-28", 1));
		assertEquals("2023-12-31", StringUtils.DayAdd("2024-01-01", -1));
		assertEquals("2023-12", StringUtils.DateAdd("2024-01", -1));
		String month = StringUtils.getTodayYM();
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MONTH, -1);
		String previous = new SimpleDateFormat("yyyy-MM").format(calendar.getTime());
		// Stepping the previous month forward lands on this month. Stepping this month forward
		// goes no further.
		assertEquals(month, StringUtils.DateAdd(previous, 1));
		assertEquals(month, StringUtils.DateAdd(month, 1));	// no step past this month
		// DateCompare is true for a time one hour ahead, and false for one hour past and for empty
		// input.
		assertTrue(StringUtils.DateCompare(StringUtils.nowAddSec(3600)));
		assertFalse(StringUtils.DateCompare(StringUtils.nowAddSec(-3600)));
		assertFalse(StringUtils.DateCompare(""));
	}

	@Test
	public void versionCodes() {
		// Sets the installed versionName that checkVersion compares the server's version with.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(
				context.getPackageName()).versionName = "2.3.4";
		// With 2.3.4 installed, a higher first part forces an update, a higher second part
		// recommends one, and a higher third part only reports one. An equal or lower version
		// gives none.
		assertEquals(AppVersion.VERSION_FORCED_UPDATE, StringUtils.checkVersion(context, "3.0.0"));
		assertEquals(AppVersion.VERSION_RECOMMENDED_UPDATE, StringUtils.checkVersion(context, "2.4"));
		assertEquals(AppVersion.VERSION_HAVE_UPDATE, StringUtils.checkVersion(context, "2.3.5"));
		assertEquals(AppVersion.VERSION_HAVENT_UPDATE, StringUtils.checkVersion(context, "2.3.4"));
		assertEquals(AppVersion.VERSION_HAVENT_UPDATE, StringUtils.checkVersion(context, "2.2.9"));
		assertEquals(AppVersion.VERSION_HAVENT_UPDATE, StringUtils.checkVersion(context, "1.9"));
	}

	@Test
	public void numberAndFlagFallbacks() {
		// A leading space is accepted. Trailing letters give the fallback 0 rather than a partial
		// number.
		assertEquals(12, StringUtils.toInt(" 12"));
		assertEquals(0, StringUtils.toInt("1x"));
		assertEquals(10, StringUtils.toInt(null, 10));
		assertEquals(1.5f, StringUtils.toFloat("1.5", 0), 0);
		assertEquals(2f, StringUtils.toFloat("", 2), 0);
		assertTrue(StringUtils.toBool2("1") && StringUtils.toBool2("true"));
		assertFalse(StringUtils.toBool2("0") || StringUtils.toBool2(null));

		// Missing keys read as an empty string or false. getBooleanFromSharedPrefortrue defaults
		// to true instead.
		assertEquals("", StringUtils.getStringFromSharedPre(context, "userconfig", "username"));
		assertFalse(StringUtils.getBooleanFromSharedPre(context, "userconfig", "islogin"));
		assertTrue(StringUtils.getBooleanFromSharedPrefortrue(context, "setting", "voice"));
		// Writes false, and the next read with default true must see it.
		StringUtils.changeSharedPreStat(context, "setting", "voice", Boolean.FALSE);
		assertFalse(StringUtils.getBooleanFromSharedPrefortrue(context, "setting", "voice"));
	}

	@Test
	public void serverTextAndPassengers() {
		// Leading byte-order marks are removed, repeated ones too.
		assertEquals("{}", StringUtils.rejectJsonString("\uFEFF\uFEFF{}"));
		// substr takes a start and a length, not an end: two characters from index 1.
		assertEquals("bc", StringUtils.substr("abcdef", 1, 2));
		// Line-break tags of either case, with or without a slash, become newlines, and the
		// entities for <, >, space and & are decoded.
		assertEquals("a\nb\n<c> & d", StringUtils.stringReplace("a<br>b<BR />&lt;c&gt;&nbsp;&amp;&nbsp;d"));

		Passenger passenger = new Passenger("张三", "11010519491231002X", "13812345678", 50f, 2, 4f, 1f, 55f, "1234");
		// A passenger serialised and parsed back must keep its paper number, insurance count and
		// total fee.
		List<Passenger> list = Passenger.GetPassengerList(StringUtils.passengers2JSON(Arrays.asList(passenger)).toString());
		assertEquals(1, list.size());
		assertEquals("11010519491231002X", list.get(0).getpPaperno());
		assertEquals(2, list.get(0).getpInsurecount());
		assertEquals(55f, list.get(0).getpTotalfee(), 0);
	}

	@Test
	public void phoneAndEmailChecks() {
		// Eleven digits starting with 1 pass. Another first digit, ten digits or a letter are
		// refused.
		assertTrue(StringUtils.checkphone("13812345678"));
		assertFalse(StringUtils.checkphone("23812345678"));
		assertFalse(StringUtils.checkphone("1381234567"));
		assertFalse(StringUtils.checkphone("1381234567a"));
		// An e-mail address needs a dotted domain after the @.
		assertTrue(StringUtils.isEmail("li.ming@mail.example.com"));
		assertFalse(StringUtils.isEmail("li.ming@example"));
		assertFalse(StringUtils.isEmail("13812345678"));
	}
}
