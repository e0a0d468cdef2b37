/*
 * Lets the user pick a city from a list supplied by the server and returns it to the caller with
 * RESULT_OK under the "city" extra. loadCityList sends a signed request, with or without a search
 * term, through getCity, and its result fills the list adapter and the count label. Tapping a row
 * returns the City held in that row's tag, while the adapter's info button opens the city details
 * instead. The refresh button calls cityService.deleteAll and then reloads the full list.
 */
package com.mirebex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mirebex.adapter.ListViewCitysAdapter;
import com.mirebex.bean.City;
import com.mirebex.common.StringUtils;
import com.mirebex.common.UIhelper;
import com.mirebex.dao.CityService;
import com.mirebex.network.CityServiceImpl;

import java.util.HashMap;
import java.util.List;

public class CityListActivity extends BaseActivity
{

	// 以下定义各类控件变量
	private Button bt_Search, bt_back;
	private TextView tv_Citycount, tv_titlehint;
	private ListView lv_Citys;
	private EditText et_Search;
	private ListViewCitysAdapter lvCitysAdapter;
	private Button tv_fresh;
	protected String TAG = "CITYLIST";

	private CityService cityService;

	public CityListActivity()
	{
		super();
		// CityService is built in the constructor with this activity as its context, before
		// onCreate runs, so it exists by the time the refresh listener fires.
		cityService = new CityService(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SetView(R.layout.city_list);
	}

	@Override
	protected void setListener()
	{
		bt_Search.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// A blank search box reloads the whole list instead of sending an empty searchcity
				// parameter.
				String searchcity = et_Search.getText().toString();

				if (!StringUtils.isEmpty(searchcity))
				{
					loadCityList(searchcity);

				} else
				{
					loadCityList();
				}
			}
		});
		bt_back.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				CityListActivity.this.finish();
			}
		});
		tv_fresh.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				cityService.deleteAll();
				loadCityList();
			}
		});
	}

	@Override
	protected void GetDataFromIntent()
	{

	}

	@Override
	protected void GetView()
	{

		lv_Citys = (ListView) findViewById(R.id.citylist_list_lv);
		bt_Search = (Button) findViewById(R.id.citylist_search_bt);
		et_Search = (EditText) findViewById(R.id.citylist_search_edit);
		tv_Citycount = (TextView) findViewById(R.id.citylist_citycount_tv);
		bt_back = (Button) findViewById(R.id.bt_title_back);
		tv_titlehint = (TextView) findViewById(R.id.tv_title_hint);
		tv_fresh = (Button) findViewById(R.id.title_fresh_bt);
	}

	@Override
	protected void InitUI()
	{
		tv_titlehint.setText(R.string.f_select_city);
		// Making the refresh button visible gives this screen its clear-and-reload action.
		tv_fresh.setVisibility(View.VISIBLE);
		loadCityList();
	}

	@Override
	protected void refresh()
	{

	}

	/**
	 * Both overloads sign only AgentNo and the fixed key.
	 */
	private void loadCityList()
	{
		showLoading();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("AgentNo", "99999");
		params.put("sign", StringUtils.MD5("99999" + "YOUR_SIGN_KEY"));
		getCity asyn = new getCity(this);
		asyn.execute(params);
	}

	/**
	 * The searchcity value is sent but is not part of the sign, so the sign is the same as in the
	 * unfiltered request.
	 */
	private void loadCityList(String searchcity)
	{
		showLoading();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("AgentNo", "99999");
		params.put("searchcity", searchcity);
		params.put("sign", StringUtils.MD5("99999" + "YOUR_SIGN_KEY"));
		getCity asyn = new getCity(this);
		asyn.execute(params);
	}

	class getCity extends CityServiceImpl
	{

		public getCity(Context context)
		{
			super(context);
		}

		@Override
		protected void onPostExecute(List<City> result)
		{
			super.onPostExecute(result);
			// An empty list counts as a failure. The previous list stays on screen and
			// getErrorInfo is toasted.
			if (!result.isEmpty())
			{
				showCityList(result);
				// The size fills the citycount string resource, so 5 cities give that text with 5
				// in place.
				tv_Citycount.setText(getString(R.string.citycount, result.size()));
			} else
			{
				showToast(getErrorInfo());
			}
			DismissLoading();
		}
	}

	public void showCityList(List<City> cityList)
	{
		// Each load builds a new adapter and sets the item and info listeners again on it.
		lvCitysAdapter = new ListViewCitysAdapter(this, cityList, R.layout.city_list_item);
		lv_Citys.setAdapter(lvCitysAdapter);
		lv_Citys.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				City city = null;
				// A row may be a bare TextView or a layout that contains citylist_item_cityname;
				// in both cases the City is read from that TextView's tag.
				if (view instanceof TextView)
				{
					city = (City) view.getTag();
				} else
				{
					TextView tv = (TextView) view.findViewById(R.id.citylist_item_cityname);
					city = (City) tv.getTag();
				}

				// A row with no City in its tag is ignored and the screen stays open.
				if (city != null)
				{
					Intent intent = new Intent();
					intent.putExtra("city", city);
					// A caller that started this screen for a result receives the chosen City in
					// the "city" extra with RESULT_OK.
					setResult(RESULT_OK, intent);
					CityListActivity.this.finish();
				}
			}

		});
		// The info button's tag holds its City, and the details screen opens on top while the list
		// stays open.
		lvCitysAdapter.setInfoClickListener(new View.OnClickListener()
		{
			City mycity = null;

			@Override
			public void onClick(View v)
			{
				mycity = (City) v.getTag();
				UIhelper.showCityInfo(CityListActivity.this, mycity);
			}
		});
	}

}
