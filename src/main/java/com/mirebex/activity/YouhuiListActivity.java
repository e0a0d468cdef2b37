/*
 * Lets the user choose a discount for the Line passed as the "line" extra. onCreate starts
 * YouhuiASYNC, which posts the line's station, date, line number and destination with a sign. It
 * then parses the JSON reply into a list of Youhui. A non-empty list gets an extra zero-discount
 * entry at the line price and is shown. Tapping an entry returns it as the "youhui" extra with
 * RESULT_OK. An empty list closes the activity.
 */
package com.mirebex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mirebex.adapter.ListYouhuiAdapter;
import com.mirebex.bean.Line;
import com.mirebex.bean.Youhui;
import com.mirebex.common.StringUtils;
import com.mirebex.network.NetworkManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class YouhuiListActivity extends BaseActivity {

	private TextView tv_title;
	private Button bt_cancel, bt_confirm;
	private ListView lv_list;
	private List<Youhui> youhuilist;
	private Youhui youhui;
	private Line line;
	private ListYouhuiAdapter lvyouhuiAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SetView(R.layout.dialog_list);
		// When GetDataFromIntent has already called finish() for a missing line, this check skips
		// showYouhui, which reads line's fields.
		if (!isFinishing())
			showYouhui();
	}

	@Override
	protected void setListener() {

		bt_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void showYouhui() {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("staid", line.getFromstaid());
		params.put("date", line.getSendDate());
		params.put("lineno", line.getLineNo());
		params.put("desid", line.getTodesid());
		params.put("AgentNo", "99999");
		// The sign concatenates the agent number, station, date, line number and destination in
		// that order, then the key. It must follow any change to those values.
		params.put("sign", StringUtils.MD5("99999" + line.getFromstaid() + line.getSendDate() + line.getLineNo()
				+ line.getTodesid() + "YOUR_SIGN_KEY"));
		new YouhuiASYNC(this).execute(params);
	}

	public class YouhuiASYNC extends AsyncTask<HashMap<String, String>, Void, List<Youhui>> {
		Context context;

		YouhuiASYNC(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			showLoading();

		}

		/**
		 * Every failure path returns an empty list: no network (after a toast posted to the UI
		 * thread), a null or empty reply, a status other than ok, or any exception. The status is
		 * lowercased, so "OK" and "ok" both pass. rejectJsonString is applied before the reply is
		 * parsed.
		 */
		@Override
		protected List<Youhui> doInBackground(HashMap<String, String>... params) {
			List<Youhui> returnList = new ArrayList<Youhui>();

			if (!NetworkManager.checkNetWorkStatus(context)) {
				runOnUiThread(new Runnable() {
					public void run() {
						showToast("网络异常，请检查网络");
					}
				});
			} else {
				try {
					String JsonStr = NetworkManager.dopost(NetworkManager.URL_YOUHUILIST, params[0]);
					if ((JsonStr != null) && !JsonStr.equals("")) {
						JsonStr = StringUtils.rejectJsonString(JsonStr);
						JSONObject jObject = new JSONObject(JsonStr);
						String state = jObject.getString("status").toLowerCase();
						String result = jObject.getString("result");
						if (state.equals("ok")) {
							returnList = Youhui.getList(result);

						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			return returnList;
		}

		@Override
		protected void onPostExecute(List<Youhui> result) {
			super.onPostExecute(result);
			youhuilist = result;
			// The zero entry is appended only to a non-empty list, as the last item. It carries
			// the line's price in two fields and its onesellnum.
			if (!youhuilist.isEmpty()) {
				Youhui noyh = new Youhui(0, 0.0F, "0", 0, line.getLinePrice(), line.getLinePrice(), false, line.getOnesellnum(), "零优惠");
				youhuilist.add(noyh);
				showYouhui(youhuilist);

			} else {
				finish();
			}
			DismissLoading();
		}
	}

	private void showYouhui(List<Youhui> yhlist) {

		lvyouhuiAdapter = new ListYouhuiAdapter(this, yhlist, R.layout.youhui_list_item);
		lv_list.setAdapter(lvyouhuiAdapter);

		// The chosen Youhui is read from the row's tag if the row is a TextView. Otherwise it
		// comes from its yhitem_name_tv child. A row without that tag is ignored, so the adapter
		// must set it.
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView tv;
				if (view instanceof TextView) {
					youhui = (Youhui) view.getTag();
				} else {
					tv = (TextView) view.findViewById(R.id.yhitem_name_tv);
					youhui = (Youhui) tv.getTag();
				}
				if (youhui != null) {
					Intent intent = new Intent();
					intent.putExtra("youhui", youhui);
					YouhuiListActivity.this.setResult(RESULT_OK, intent);
					YouhuiListActivity.this.finish();
				}

			}
		});

	}

	@Override
	protected void GetDataFromIntent() {
		line = (Line) getIntent().getSerializableExtra("line");
		if (line == null) {
			finish();
		}
	}

	@Override
	protected void GetView() {
		tv_title = (TextView) findViewById(R.id.dialoglist_title);
		lv_list = (ListView) findViewById(R.id.dialoglist_lv);
		bt_cancel = (Button) findViewById(R.id.dialoglist_cancel_bt);
		bt_confirm = (Button) findViewById(R.id.dialoglist_confirm_bt);
	}

	@Override
	protected void InitUI() {
		tv_title.setText(this.getString(R.string.xzyh));
		// Choosing happens by tapping a row, so the confirm button is hidden.
		bt_confirm.setVisibility(View.GONE);
	}

	@Override
	protected void refresh() {
	}

}
