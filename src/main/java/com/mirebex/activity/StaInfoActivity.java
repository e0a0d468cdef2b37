/*
 * Shows one station's logo, name, address, bus lines and phone number, taken from the Station
 * passed as the "station" intent extra. GetDataFromIntent reads the station and finishes when it
 * is missing, and it prepares a BitmapManager with a loading placeholder. InitUI fills the views,
 * loading the logo through the manager.
 */
package com.mirebex.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirebex.bean.Station;
import com.mirebex.common.BitmapManager;
import com.mirebex.common.StringUtils;

/**
 * 网点信息
 * 
 * 
 */
public class StaInfoActivity extends BaseActivity {

	/**
	 * Every value that InitUI shows comes from this object, so InitUI depends on it being
	 * non-null.
	 */
	private Station station;
	private ImageView iv_img;
	private TextView tv_staname, tv_stainfo, tv_staTel, tv_titlehint;
	private Button bt_back;
	private BitmapManager bmpManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置显示布局
		SetView(R.layout.sta_info);
	}

	protected void setListener() {
		// 返回
		bt_back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				finish();

			}
		});
	}

	@Override
	protected void GetDataFromIntent() {
		// 获取传过来的参数
		station = (Station) getIntent().getSerializableExtra("station");
		// SetView runs no later setup step once finish() is called here.
		if (station == null) {// 没有上个页面传过来的参数，返回
			finish();
		}
		// The loading image is the placeholder the manager uses for logos that are still being
		// fetched.
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				getResources(), R.drawable.widget_dface_loading));
	}

	@Override
	protected void GetView() {
		iv_img = (ImageView) findViewById(R.id.stainfo_img_iv);
		tv_staname = (TextView) findViewById(R.id.stainfo_name_tv);
		tv_stainfo = (TextView) findViewById(R.id.stainfo_info_tv);
		tv_staTel = (TextView) findViewById(R.id.stainfo_phone_tv);
		bt_back = (Button) findViewById(R.id.bt_title_back);
		tv_titlehint = (TextView) findViewById(R.id.tv_title_hint);
	}

	@Override
	protected void InitUI() {

		// An empty logo address falls back to the built-in default image, and no load is started.
		if (StringUtils.isEmpty(station.getStalogo())) {
			iv_img.setImageResource(R.drawable.widget_dface);
		} else {
			bmpManager.loadBitmap(station.getStalogo(), iv_img);
		}
		tv_staname.setText(station.getStaName());
		// Address and bus lines share one TextView, each after its label string and separated by a
		// newline.
		tv_stainfo.setText(getString(R.string.dzm) + station.getStaaddress() + "\n"
				+ getString(R.string.gjlxm) + station.getStabuses());
		tv_staTel.setText(station.getTel());
		tv_titlehint.setText(getString(R.string.czjs));
	}


	@Override
	protected void refresh() {
		
	}
}
