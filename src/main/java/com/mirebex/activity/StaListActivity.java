/*
 * Shows the stations of one city, passed in as the "cityid" extra, and returns the one the user
 * taps to the calling activity. Each load builds a signed parameter map and runs it through
 * getSta, a StationServiceImpl subclass whose onPostExecute fills the list and the total and
 * open-station counters. The initial load, search and refresh all go through the two LoadStaList
 * overloads. Tapping a row finishes with RESULT_OK and the station under the "sta" extra, while
 * the adapter's info button opens a detail screen without leaving.
 */
package com.mirebex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mirebex.adapter.ListViewStasAdapter;
import com.mirebex.bean.Station;
import com.mirebex.common.StringUtils;
import com.mirebex.common.UIhelper;
import com.mirebex.dao.StationService;
import com.mirebex.network.StationServiceImpl;

import java.util.HashMap;
import java.util.List;

public class StaListActivity extends BaseActivity {

	/**
	 * Stays null if the launching intent has no "cityid" extra, in which case the signed string
	 * contains the text null.
	 */
	private String cityid = null;
	
	protected String TAG = "STALIST";
	
	private ListView lv_Stas;
	
	private Button bt_Search;
	private Button bt_back;
	private Button bt_fresh;
	private EditText et_Search;

	private TextView tv_Stacount;
	private TextView tv_OpenStacount;
	
	private TextView tv_titlehint;
	
	private ListViewStasAdapter lvStasAdapter = null;

	private StationService stationService;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SetView(R.layout.sta_list);
	}

	@Override
	protected void GetDataFromIntent() {
		cityid = getIntent().getStringExtra("cityid");
		// Created here, so the refresh button relies on GetDataFromIntent having run before it is
		// clicked.
		stationService = new StationService(this, cityid);
	}

	@Override
	protected void GetView() {
		lv_Stas = (ListView) findViewById(R.id.stalist_list_lv);
		bt_Search = (Button) findViewById(R.id.stalist_search_bt);
		et_Search = (EditText) findViewById(R.id.stalist_search_edit);
		tv_Stacount = (TextView) findViewById(R.id.stalist_stacount_tv);
		tv_OpenStacount = (TextView) findViewById(R.id.stalist_staopencount_tv);
		bt_back = (Button) findViewById(R.id.bt_title_back);
		tv_titlehint = (TextView) findViewById(R.id.tv_title_hint);
		bt_fresh = (Button) findViewById(R.id.title_fresh_bt);
	}

	@Override
	protected void setListener() {
		bt_Search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String searchcity = et_Search.getText().toString();
				// An empty box falls back to the full city list rather than searching for an empty
				// string.
				if(!StringUtils.isEmpty(searchcity))
				{
					LoadStaList(searchcity);
				}
				else
				{
					LoadStaList();
				}
			}
		});
		
		bt_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StaListActivity.this.finish();
			}
		});
		
		bt_fresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears the stations stored for this city before requesting them again.
				stationService.deleteAll();
				LoadStaList();
			}
		});
	}

	@Override
	protected void InitUI() {
		tv_titlehint.setText(R.string.f_select_sta);
		bt_fresh.setVisibility(View.VISIBLE);
		LoadStaList();
	}

	@Override
	protected void refresh() {

	}

	/**
	 * Loads every station of the city; the showLoading call here is matched by DismissLoading in
	 * getSta.onPostExecute.
	 */
	private void LoadStaList()
	{
		showLoading();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("AgentNo", "99999");
		// request signature: MD5 of agent number + city id + signing key
		params.put("sign", StringUtils.MD5("99999" + cityid + "SIGN_KEY_PLACEHOLDER"));
		params.put("cityid", cityid);

		// A new getSta is built for each request rather than reusing one.
		getSta staService = new getSta(this);
		staService.execute(params);
	}
	
	private void LoadStaList(String searchcity)
	{
		showLoading();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("AgentNo", "99999");
		params.put("searchstation", searchcity);
		// Same signed string as the full load: the search text is sent as a parameter but is not
		// part of the signature.
		params.put("sign", StringUtils.MD5("99999" + cityid + "SIGN_KEY_PLACEHOLDER"));
		params.put("cityid", cityid);

		getSta staService = new getSta(this);
		staService.execute(params);
	}
	
	class getSta extends StationServiceImpl
	{

		public getSta(Context context) {
			super(context);
		}
		
		@Override
		protected void onPostExecute(List<Station> result) 
		{
			super.onPostExecute(result);
			// An empty result leaves the previous list and counters on screen and shows the
			// service's error text instead.
			if(!result.isEmpty())
			{
				showStaList(result);
				tv_Stacount.setText(getString(R.string.stacount, result.size()));
				// Counts stations whose getIsOpen is true; for example 12 results with 9 open
				// display counts of 12 and 9.
				int openCount = 0;
				for(Station station:result)
				{
					if(station.getIsOpen())
					{
						openCount++;
					}
				}
				tv_OpenStacount.setText(getString(R.string.staopencount, openCount));
			}
			else
			{
				showToast(this.getErrorInfo());
			}
			// Runs in both branches so the loading indicator closes even when nothing was found.
			DismissLoading();
		}
	}
	
	public void showStaList(List<Station> staList)
	{
		// A new adapter replaces the old one on every load, so the click listeners below are
		// attached again each time.
		lvStasAdapter = new ListViewStasAdapter(this, staList, R.layout.sta_list_item);
		lv_Stas.setAdapter(lvStasAdapter);
		lv_Stas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			//列表项的点击
			public void onItemClick(AdapterView<?> parent, View view,
					                 int position, long id) 
			{
				
				Station sta;
				// A row is either a bare TextView carrying the Station as its tag, or a layout
				// whose stalist_item_staname TextView carries it.
				if(view instanceof TextView )
				{
					sta = (Station) view.getTag();
				}
				else
				{
					TextView tv = (TextView) view.findViewById(R.id.stalist_item_staname);
					sta = (Station) tv.getTag();
				}
				// A row without a tagged Station is ignored and the screen stays open.
				if( sta != null)
				{
					Intent intent = new Intent();
					// Passing the Station as an extra requires it to be Serializable or
					// Parcelable.
					intent.putExtra("sta", sta);
					StaListActivity.this.setResult(Activity.RESULT_OK, intent);
					StaListActivity.this.finish();
				}
				
			}
		});
		
		
		lvStasAdapter.setInfoClickListener(new View.OnClickListener()
		{
			Station sta = null;
			@Override
			public void onClick(View v) {
				// The clicked info view's own tag holds its Station.
				sta = (Station) v.getTag();
				UIhelper.showStaInfo(StaListActivity.this, sta);
			}
		});
	}

}
