/*
 * Lets the user pick a destination for the station id passed in the "staid" intent extra, and
 * hands the choice back to the caller. On first display the list shows common destinations. The
 * search and refresh buttons rerun the query, using the typed text as a filter when it is not
 * empty. Each query builds a signed parameter map and runs the asynchronous getDes task, whose
 * completion callback on the UI thread binds the list and the count. Tapping a row returns that
 * Destination as the "des" extra with RESULT_OK and closes the screen.
 */
package com.mirebex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mirebex.adapter.ListViewDesAdapter;
import com.mirebex.bean.Destination;
import com.mirebex.common.StringUtils;
import com.mirebex.network.DestinationServiceImpl;

import java.util.HashMap;
import java.util.List;

/**
 * 到达地选择
 * 
 */
public class DesListActivity extends BaseActivity {

	protected String TAG = "DESLIST";

	private ListView lv_Des;
	private Button bt_Search;
	private EditText et_Search;
	private TextView tv_Descount;
	private Button bt_back;
	private TextView tv_titlehint;
	private TextView tv_favdes;
	private Button bt_fresh;// 刷新按钮

	private ListViewDesAdapter lvDesAdapter;
	private InputMethodManager imm;
	/**
	 * Station id from the launching intent. Every request sends it and signs with it; a null extra
	 * is concatenated into the signature as the text null.
	 */
	private String staid;

	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SetView(R.layout.des_list);
		
		// 获取软键盘
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

	}

	@Override
	protected void setListener() {
		// 按钮
		bt_Search.setOnClickListener(new View.OnClickListener() {

			// 搜索
			@Override
			public void onClick(View v) {
				// 收起键盘
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// Empty text falls back to the common-destination list instead of sending an empty
				// search.
				String searchdes = et_Search.getText().toString();
				if (!StringUtils.isEmpty(searchdes)) {
					LoadDesList(searchdes);
				} else {
					// 显示 常见搜索
					LoadDesList();
				}

			}
		});

		// 返回事件监听
		bt_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
		
		// 刷新按钮事件监听
		bt_fresh.setOnClickListener(new View.OnClickListener() {
			// Applies the same empty-text rule as the search button but leaves the soft keyboard
			// as it is.
			public void onClick(View v) {

				String searchdes = et_Search.getText().toString();
				if (!StringUtils.isEmpty(searchdes)) {
					LoadDesList(searchdes);
				} else {
					// 显示 常见搜索
					LoadDesList();
				}
				
			}
		});
	}

	@Override
	protected void GetDataFromIntent() {
		staid = getIntent().getStringExtra("staid");
	}

	@Override
	protected void GetView() {
		lv_Des = (ListView) findViewById(R.id.deslist_list_lv);
		bt_Search = (Button) findViewById(R.id.deslist_search_bt);
		et_Search = (EditText) findViewById(R.id.deslist_search_edit);
		tv_Descount = (TextView) findViewById(R.id.deslist_descount_tv);
		bt_back = (Button) findViewById(R.id.bt_title_back);
		tv_titlehint = (TextView) findViewById(R.id.tv_title_hint);
		tv_favdes = (TextView) findViewById(R.id.deslist_favDes_tv);
		bt_fresh = (Button) findViewById(R.id.title_fresh_bt);// 刷新按钮
	}

	@Override
	protected void InitUI() {
		tv_titlehint.setText(R.string.f_select_des);
		bt_fresh.setVisibility(View.VISIBLE);
		// Common destinations load on first display, so the list has content before any search.
		// This needs GetView to have already found the views.
		LoadDesList();// 默认是显示 常见到达地

	}

	@Override
	protected void refresh() {
		
	}

	/**
	 * 加载常见到达地
	 */
	private void LoadDesList() {
		// The common-destinations label is shown here and hidden by a search, so it tells the user
		// which list is on screen.
		tv_favdes.setVisibility(View.VISIBLE);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("AgentNo", "99999");
		// The signature is the MD5 of the agent number, the station id and a fixed key string,
		// concatenated in that order.
		params.put("sign", StringUtils.MD5("99999" + staid + "YOUR_SIGN_KEY"));
		params.put("staid", staid);

		// Uses the constructor without isHint, so an empty or failed result stays silent and the
		// previous list remains.
		new getDes(this).execute(params);// 异步获取数据

	}

	/**
	 * 搜索到达地列表
	 * 
	 * @param searchdes
	 *            要搜索的到达地
	 */
	private void LoadDesList(String searchdes) {

		// The loading indicator is opened only for searches. getDes.onPostExecute dismisses it in
		// every outcome.
		showLoading();
		tv_favdes.setVisibility(View.GONE);// 搜索时隐藏

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("AgentNo", "99999");
		params.put("destination", searchdes);
		params.put("sign", StringUtils.MD5("99999" + staid + "YOUR_SIGN_KEY"));
		params.put("staid", staid);

		// isHint true makes an empty or failed search report the service's error text as a toast.
		new getDes(this, true).execute(params);// 异步获取数据
	}

	// 异步获取到达地列表
	class getDes extends DestinationServiceImpl {

		/**
		 * Whether an empty or null result is reported to the user. It is false for the
		 * common-destination load.
		 */
		private boolean isHint = false;

		public getDes(Context context) {
			super(context);
		}

		public getDes(Context context, boolean isHint) {
			super(context);
			this.isHint = isHint;
		}

		/*
		 * Task完成之后被调用，该方法在调用doInBackground后，运行在UI线程当中。
		 */
		@Override
		protected void onPostExecute(List<Destination> result) {
			super.onPostExecute(result);
			// A null or empty result leaves the current adapter untouched, so the earlier list and
			// count stay on screen.
			if (result != null && !result.isEmpty()) {
				showDesList(result);

				// The count string resource receives the number of destinations as its format
				// argument; for example, 12 results fill in 12.
				tv_Descount.setText(getString(R.string.descount, result.size()));

			} else {

				if (isHint) {
					showToast(getErrorInfo());
				}
			}

			DismissLoading();
		}

		/*
		 * 该方法也运行在UI线程当中.该方法在调用publishProgress时触发,该方法用来改变界面上的元素的属性
		 * 比如进度条,时间等等..,具体问题具体处理.
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}

	/**
	 * 绑定到达地
	 * 
	 * @param desList
	 *            目的地列表
	 */
	public void showDesList(List<Destination> desList) {
		// A new adapter and a new click listener are installed on each successful load, replacing
		// the previous list.
		lvDesAdapter = new ListViewDesAdapter(this, desList,
				R.layout.des_list_item);
		lv_Des.setAdapter(lvDesAdapter);
		lv_Des.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Destination des;
				// The Destination is taken from the row's tag when the row itself is a TextView,
				// otherwise from the tag of the name TextView inside it. The adapter must have
				// stored it there.
				if (view instanceof TextView) {
					des = (Destination) view.getTag();
				} else {

					TextView tv = (TextView) view
							.findViewById(R.id.deslist_item_desname);
					des = (Destination) tv.getTag();
				}

				// A row without a tagged Destination is ignored, and the screen stays open.
				if (des != null) {

					Intent intent = new Intent();
					intent.putExtra("des", des);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
	}
}
