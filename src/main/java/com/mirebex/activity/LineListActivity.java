/*
 * Lists the trips for a chosen station, destination and departure date, and opens the order screen
 * for the trip the user taps. GetDataFromIntent reads city, sta, des and outdate from the
 * launching intent and finishes if any is missing. loadLineList sends a signed request through
 * getLines, and its onPostExecute fills the ListView or shows an empty list with an error. The
 * previous and next buttons, and a date picker result, change outdate and call refresh, which
 * updates the date label and reloads the list.
 */
package com.mirebex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mirebex.adapter.ListViewLinesAdapter;
import com.mirebex.bean.City;
import com.mirebex.bean.Code;
import com.mirebex.bean.Destination;
import com.mirebex.bean.Line;
import com.mirebex.bean.Station;
import com.mirebex.common.StringUtils;
import com.mirebex.common.UIhelper;
import com.mirebex.network.LineServiceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LineListActivity extends BaseActivity {
	private ListView lvLines;
	private Button btFresh;
	private TextView btNextdate, btPrevdate;
	private LinearLayout btSelectdate;
	private TextView tvOutdate;
	private ListViewLinesAdapter lvLinesAdapter;
	private Button btback;
	private City city;
	private Station sta;
	private Destination des;
	private String outdate;
	private List<Line> lineList = new ArrayList<Line>();
	private Line line;
	private TextView title_hint;
	
	protected String TAG="LineList";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SetView(R.layout.line_list);
		// loadLineList dereferences sta and des, so it runs only while the activity is not
		// finishing.
		if (!isFinishing())
			loadLineList();
	}

	@Override
	protected void setListener() {
		btback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btFresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		});

		btNextdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextdate(1);
			}
		});

		btPrevdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextdate(-1);
			}
		});

		btSelectdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The ternary binds to the whole expression: the station's getDateNum() as a
				// string, or "10" when there is no station.
				final String selldate = sta == null ? "10" : sta.getDateNum()
						+ "";
				UIhelper.showDateWidgetForResult(LineListActivity.this, selldate);
			}
		});

	}

	/**
	 * This shifts outdate by add days through StringUtils.DayAdd and reloads: +1 for the next day,
	 * -1 for the previous day.
	 */
	protected void nextdate(int add) {
		outdate = StringUtils.DayAdd(outdate, add);
		refresh();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case Code.INTENT_RESULT_DATE:
			// Only a RESULT_OK reply replaces outdate, so a cancelled picker leaves the date and
			// the list as they were.
			if (resultCode == RESULT_OK) {
				outdate = data.getStringExtra("date");
				refresh();
			}
		}
	}

	@Override
	protected void GetDataFromIntent() {
		Intent intent = getIntent();
		city = (City) intent.getSerializableExtra("city");
		sta = (Station) intent.getSerializableExtra("sta");
		des = (Destination) intent.getSerializableExtra("des");
		outdate = intent.getStringExtra("outdate");
		// Any missing extra or empty date shows an error toast and closes the screen.
		if (city == null || sta == null || des == null
				|| StringUtils.isEmpty(outdate)) {
			showToast("参数错误，请重新选择后重试！");
			finish();
		}

	}

	@Override
	protected void GetView() {
		lvLines = (ListView) findViewById(R.id.linelist_list_lv);
		btFresh = (Button) findViewById(R.id.title_fresh_bt);
		btNextdate = (TextView) findViewById(R.id.linelist_nextdate_tv);
		btPrevdate = (TextView) findViewById(R.id.linelist_prevdate_tv);
		btSelectdate = (LinearLayout) findViewById(R.id.linelist_selectdate_ll);
		tvOutdate = (TextView) findViewById(R.id.linelist_outdate_tv);
		btback = (Button) findViewById(R.id.bt_title_back);
		title_hint = (TextView)findViewById(R.id.tv_title_hint);
	}

	@Override
	protected void InitUI() {
		title_hint.setText(R.string.f_select_line);
		tvOutdate.setText(outdate);
		btFresh.setVisibility(View.VISIBLE);
	}

	@Override
	protected void refresh() {
		// The label is updated before reloading so it matches the date being requested.
		tvOutdate.setText(outdate);
		loadLineList();
	}

	/**
	 * 加载车次列表
	 */
	private void loadLineList() {
		showLoading("加载车次中...");
		String staid = sta.getStaId();
		String desid = des.getId();

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("AgentNo", "99999");
		params.put("staid", staid);
		params.put("desid", desid);
		params.put("outdate", outdate);
		// The sign is an MD5 of the agent number, station id, destination id, date and key, joined
		// in this order with no separators.
		params.put("sign",
				StringUtils.MD5("99999" + staid + desid + outdate + "YOUR_SIGN_KEY"));

		new getLines(this).execute(params);
	}

	/**
	 * 显示车次列表
	 */
	public void showLineList(List<Line> lines) {
		// Each load creates a new adapter that replaces the old one, and the click listener is set
		// again with it.
		lvLinesAdapter = new ListViewLinesAdapter(this, lines,
				R.layout.line_list_item);
		lvLines.setAdapter(lvLinesAdapter);
		lvLines.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The tapped Line is read from a view tag. When the row itself is a TextView, the
				// tag comes from the row; otherwise it comes from the destination-name TextView
				// inside it. A row with no tag is ignored.
				Line line_t = null;
				if (view instanceof TextView)
					line_t = (Line) view.getTag();
				else {
					TextView t = (TextView) view
							.findViewById(R.id.lineitem_desname_tv);
					line_t = (Line) t.getTag();
				}
				if (line_t != null) {
					// The chosen line is kept in the field, then order submission opens with the
					// line, destination, station and city.
					line = line_t;
					UIhelper.showSubmitOrder(LineListActivity.this, line,
							des, sta, city);
				}
			}
		});
	}

	/**
	 * 获取车次列表
	 */
	class getLines extends LineServiceImpl {
		public getLines(Context context) {
			super(context);
		}

		@Override
		protected void onPostExecute(List<Line> result) {
			super.onPostExecute(result);
			// Only a non-empty reply replaces lineList. Otherwise the view is cleared to an empty
			// list, so trips for the previous date no longer show, and the service's getErrorInfo
			// text is shown.
			if (result != null && !result.isEmpty()) {
				lineList = result;
				showLineList(lineList);
			} else {
				showLineList(new ArrayList<Line>());
				showToast(getErrorInfo());
			}
			DismissLoading();
		}
	}

}
