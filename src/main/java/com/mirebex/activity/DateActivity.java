/*
 * Shows a month calendar and returns the picked travel date as a yyyy-MM-dd "date" extra with
 * RESULT_OK. GetView adds a generated weekday row and an empty container, GetDataFromIntent fixes
 * the selectable window, and InitUI points month at the first day of this month. refresh rebuilds
 * the whole grid from month, and the previous and next buttons only shift month and call refresh
 * again.
 */
package com.mirebex.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirebex.common.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 出发日期选择界面：月历，今天起预售期(selldate天)内的日期可选
 */
public class DateActivity extends BaseActivity {

	/**
	 * One character per weekday starting with Sunday, the same order in which refresh counts blank
	 * cells from Calendar.SUNDAY.
	 */
	private static final String WEEK = "日一二三四五六";
	private TextView tv_date;
	private Button bt_pre, bt_next;
	private LinearLayout ll_days;
	private Calendar month;
	private String firstday, lastday;
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SetView(R.layout.calendar_main);
	}

	@Override
	protected void GetView() {
		tv_date = (TextView) findViewById(R.id.Top_Date);
		bt_pre = (Button) findViewById(R.id.btn_pre_month);
		bt_next = (Button) findViewById(R.id.btn_next_month);
		// 星期栏和日期格子由代码生成，放在月份标题之下
		ViewGroup root = (ViewGroup) tv_date.getParent().getParent();
		LinearLayout week = row(root);
		week.setBackgroundColor(getResources().getColor(R.color.Calendar_WeekBgColor));
		for (int i = 0; i < 7; i++) {
			TextView cell = cell(week);
			cell.setText(WEEK.substring(i, i + 1));
			cell.setTextColor(getResources().getColor(R.color.Calendar_WeekFontColor));
		}
		ll_days = new LinearLayout(this);
		ll_days.setOrientation(LinearLayout.VERTICAL);
		root.addView(ll_days);
	}

	@Override
	protected void GetDataFromIntent() {
		// A missing or non-numeric selldate falls back to 10. lastday is today plus selldate - 1,
		// so 10 gives ten days counting today, and 0 puts lastday before today so no day is
		// selectable.
		int selldate = StringUtils.toInt(getIntent().getStringExtra("selldate"), 10);
		firstday = StringUtils.getToday();
		lastday = StringUtils.DayAdd(firstday, selldate - 1);
	}

	@Override
	protected void InitUI() {
		month = Calendar.getInstance();
		month.set(Calendar.DAY_OF_MONTH, 1);
		refresh();
	}

	@Override
	protected void setListener() {
		bt_pre.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				month.add(Calendar.MONTH, -1);
				refresh();
			}
		});
		bt_next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				month.add(Calendar.MONTH, 1);
				refresh();
			}
		});
	}

	@Override
	protected void refresh() {
		tv_date.setText(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月");
		ll_days.removeAllViews();
		Calendar day = (Calendar) month.clone();
		// Empty cells before day 1: a month starting on a Wednesday gives 4 - 1 = 3.
		int blank = day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int days = day.getActualMaximum(Calendar.DAY_OF_MONTH);
		LinearLayout row = null;
		// 首尾都补空格子，每周排满7格，日期才在对应的星期下
		for (int i = 0; i < blank + days || i % 7 != 0; i++) {
			// A new row starts every seventh cell; with blank 3 and 30 days, i runs from 0 to 34
			// and fills five rows, the last ending in two empty cells.
			if (i % 7 == 0)
				row = row(ll_days);
			TextView cell = cell(row);
			if (i < blank || i >= blank + days)
				continue;
			day.set(Calendar.DAY_OF_MONTH, i - blank + 1);
			cell.setText(String.valueOf(i - blank + 1));
			// Each cell captures its own final date, so its listener returns that cell's day and
			// not the last one drawn.
			final String date = format.format(day.getTime());
			// String comparison follows date order because yyyy-MM-dd is zero-padded and fixed
			// width, and both ends of the window are included.
			if (date.compareTo(firstday) >= 0 && date.compareTo(lastday) <= 0) {
				cell.setTextColor(Color.BLACK);
				cell.setBackgroundColor(getResources().getColor(R.color.Calendar_DayBgColor));
				cell.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("date", date);
						setResult(RESULT_OK, intent);
						finish();
					}
				});
			} else {
				// 预售期外的日期只显示，不能选
				cell.setTextColor(Color.GRAY);
			}
		}
	}

	private LinearLayout row(ViewGroup parent) {
		LinearLayout row = new LinearLayout(this);
		row.setGravity(Gravity.CENTER_HORIZONTAL);
		parent.addView(row);
		return row;
	}

	private TextView cell(LinearLayout row) {
		TextView cell = new TextView(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				getResources().getDimensionPixelSize(R.dimen.cell_width),
				getResources().getDimensionPixelSize(R.dimen.cell_heigh));
		lp.setMargins(getResources().getDimensionPixelSize(R.dimen.cell_margin_left),
				getResources().getDimensionPixelSize(R.dimen.cell_margin_top), 0, 0);
		cell.setLayoutParams(lp);
		cell.setGravity(Gravity.CENTER);
		// getDimension already returns pixels, so the size is set in px to avoid scaling it a
		// second time.
		cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.cell_text_size));
		row.addView(cell);
		return cell;
	}
}
