/*
 * Displays one City passed in the launching intent under the "city" key: its image, name,
 * description and two station counts. GetDataFromIntent reads the city and calls finish when it is
 * absent, and that makes SetView skip InitUI. Otherwise InitUI fills the views, loading the image
 * through BitmapManager or using a bundled drawable when the city has no image path.
 */
package com.mirebex.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirebex.bean.City;
import com.mirebex.common.BitmapManager;
import com.mirebex.common.StringUtils;

public class CityInfoActivity extends BaseActivity
{
	private City city;
	private TextView tv_cityname, tv_cityinfo, tv_stacount;
	private Button bt_back;
	private TextView tv_titlehint;
	private ImageView iv_img;
	private BitmapManager bmpManager;
	private TextView tv_openstacount;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SetView(R.layout.city_info);
	}

	@Override
	protected void setListener()
	{
		bt_back.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				CityInfoActivity.this.finish();
			}
		});
	}

	@Override
	protected void GetDataFromIntent()
	{
		city = (City) getIntent().getSerializableExtra("city");
		if (city == null)
		{
			finish();
		}
		// This runs even after finish() has been called, so the manager exists whenever the
		// activity is created.
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(getResources(), R.drawable.widget_dface_loading));
	}

	@Override
	protected void GetView()
	{
		iv_img = (ImageView) findViewById(R.id.cityinfo_img_iv);
		tv_cityname = (TextView) findViewById(R.id.cityinfo_name_tv);
		tv_cityinfo = (TextView) findViewById(R.id.cityinfo_info_tv);
		tv_stacount = (TextView) findViewById(R.id.cityinfo_stacount_tv);
		bt_back = (Button) findViewById(R.id.bt_title_back);
		tv_titlehint = (TextView) findViewById(R.id.tv_title_hint);
		tv_openstacount=(TextView) findViewById(R.id.cityinfo_openstacount_tv);
	}

	@Override
	protected void InitUI()
	{
		// the activity is already finishing when no city was passed
		if (city == null)
		{
			return;
		}
		// An empty image path uses the bundled drawable and starts no network load.
		if (StringUtils.isEmpty(city.getCityImg()))
		{
			iv_img.setImageResource(R.drawable.widget_dface);
		} else
		{
			bmpManager.loadBitmap(city.getCityImg(), iv_img);
		}
		tv_cityname.setText(city.getCityName());
		tv_cityinfo.setText(city.getCityInfo());
		// Each count is joined with a unit suffix as text, so a count of 12 shows as "12个".
		tv_openstacount.setText(city.getCityOpenStationCount()+"个");
		tv_stacount.setText(city.getCityStationCount()+"个");
		tv_titlehint.setText(getString(R.string.csjs));
	}

	@Override
	protected void refresh()
	{

	}

}
