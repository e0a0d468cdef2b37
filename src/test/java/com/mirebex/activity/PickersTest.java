/*
 * Drives the travel-date calendar and the count dialog through their views, then reads the result
 * code and extras each activity leaves on its shadow. pick opens DateActivity with a presale day
 * count. It steps month by month with the next or previous button until the header shows the
 * target month, then taps the plain TextView that shows the day number. Every date is computed
 * from the current day, so the cases hold whatever day the test runs. click repeats a tap, which
 * also checks that taps past a bound change nothing.
 */
package com.mirebex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.mirebex.TestSupport.find;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The travel-date calendar (presale range, month steps) and the insurance-copies counter. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {
	private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd");

	@Test
	public void datePickableFromTodayWithinPresaleDays() {
		// 40 presale days: the last one always lies in a later month, reached with the next button
		Calendar today = day(0), last = day(39);
		Activity a = pick("40", today);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(FORMAT.format(today.getTime()), shadowOf(a).getResultIntent().getStringExtra("date"));
		a = pick("40", last);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(FORMAT.format(last.getTime()), shadowOf(a).getResultIntent().getStringExtra("date"));

		// yesterday, the day after the presale days and a day of the previous month are shown but refused
		for (Calendar refused : new Calendar[] { day(-1), day(40), day(-31) }) {
			// A refused day leaves the activity open with its default cancelled result.
			a = pick("40", refused);
			assertFalse(a.isFinishing());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		}
	}

	@Test
	public void everyDayStandsUnderItsWeekday() {
		// This intent has no selldate extra, because only the layout of the day cells is checked.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DateActivity.class);
		Activity a = Robolectric.buildActivity(DateActivity.class, intent).setup().get();
		Calendar month = day(0);
		// three months in a row: at least one of them ends in a partial week
		for (int m = 0; m < 3; m++) {
			// getActualMaximum is the length of the month the calendar is in, for example 28 or 29
			// for February.
			for (int d = 1; d <= month.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
				// Moving the calendar to day d lets DAY_OF_WEEK give that day's weekday.
				month.set(Calendar.DAY_OF_MONTH, d);
				// find skips Buttons and returns the first plain TextView that shows the day
				// number.
				View cell = find(a.getWindow().getDecorView(), String.valueOf(d));
				ViewGroup row = (ViewGroup) cell.getParent();
				assertEquals(7, row.getChildCount());
				// Columns start on Sunday. Calendar.SUNDAY is 1, so a Wednesday (4) must be child
				// index 3 of its seven-cell row.
				assertEquals(month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY, row.indexOfChild(cell));
			}
			// Adding a month to a last day clamps it, for example the 31st becomes the 30th. This
			// does no harm, because the next pass sets each day again from 1.
			month.add(Calendar.MONTH, 1);
			click(a, R.id.btn_next_month, 1);
		}
	}

	@Test
	public void countStaysWithinMinAndMax() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CountActivity.class);
		intent.putExtra("min", 0).putExtra("max", 2).putExtra("cur", 1);
		Activity a = Robolectric.buildActivity(CountActivity.class, intent).setup().get();
		TextView cur = (TextView) a.findViewById(R.id.dialogcount_cur);
		assertEquals("1", cur.getText().toString());
		// Two decreases from 1 with min 0: the second one must stop at 0.
		click(a, R.id.dialogcount_decrease, 2);
		assertEquals("0", cur.getText().toString());
		// Three increases from 0 with max 2: the third one must be ignored.
		click(a, R.id.dialogcount_increase, 3);
		assertEquals("2", cur.getText().toString());
		click(a, R.id.dialogcount_confirm_bt, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(2, shadowOf(a).getResultIntent().getIntExtra("count", -1));

		// A fresh activity built from the same intent starts again at cur 1.
		a = Robolectric.buildActivity(CountActivity.class, intent).setup().get();
		click(a, R.id.dialogcount_increase, 1);
		click(a, R.id.dialogcount_cancel_bt, 1);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
	}

	/**
	 * Now, shifted by add days. The time of day stays, and the date format drops it.
	 */
	private static Calendar day(int add) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, add);
		return c;
	}

	/** Opens the calendar as UIhelper does, steps to the day's month and taps the day. */
	private static Activity pick(String selldate, Calendar day) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DateActivity.class);
		intent.putExtra("selldate", selldate);
		Activity a = Robolectric.buildActivity(DateActivity.class, intent).setup().get();
		Calendar now = Calendar.getInstance();
		// The month difference spans years. Today in December and the day in the next January
		// gives 1*12 + 0 - 11 = 1 step forward.
		int steps = (day.get(Calendar.YEAR) - now.get(Calendar.YEAR)) * 12 + day.get(Calendar.MONTH) - now.get(Calendar.MONTH);
		// When steps is 0 there are no clicks. A negative count taps the previous-month button
		// abs(steps) times.
		click(a, steps > 0 ? R.id.btn_next_month : R.id.btn_pre_month, Math.abs(steps));
		// Calendar.MONTH counts from 0, hence the plus one in the expected header.
		assertEquals(day.get(Calendar.YEAR) + "年" + (day.get(Calendar.MONTH) + 1) + "月",
				((TextView) a.findViewById(R.id.Top_Date)).getText().toString());
		// Only the tap happens here. Callers check whether the activity finished and what it
		// returned.
		find(a.getWindow().getDecorView(), String.valueOf(day.get(Calendar.DAY_OF_MONTH))).performClick();
		return a;
	}

	private static void click(Activity a, int id, int times) {
		for (int i = 0; i < times; i++)
			a.findViewById(id).performClick();
	}

}
