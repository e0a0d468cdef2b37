/*
 * Builds a new favourite line from a city, a departure station and a destination, each chosen on a
 * picker screen started for a result, and saves it through FavoriteLineService. Choices go in
 * order: the station picker needs a city and the destination picker needs a station.
 * onActivityResult clears later choices when an earlier one changes. A toggle marks whether the
 * line shows on the home page. The add button saves only when all three choices are set, then
 * closes the screen.
 */
package com.mirebex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mirebex.bean.City;
import com.mirebex.bean.Code;
import com.mirebex.bean.Destination;
import com.mirebex.bean.FavoriteLine;
import com.mirebex.bean.Station;
import com.mirebex.common.StringUtils;
import com.mirebex.common.UIhelper;
import com.mirebex.dao.FavoriteLineService;

/**
 * 添加常用线路
 * 
 */
public class FavoriteAddActivity extends BaseActivity {

	private TextView tv_city, tv_sta, tv_des;
	private Button bt_showfront, bt_add, btback;
	private TextView title_hint;

	protected City city;
	protected Station station;
	private Destination des;// 目的地

	/**
	 * Home-page flag saved with the line. InitUI starts it as true, and the toggle button flips
	 * it.
	 */
	private boolean isshow;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SetView(R.layout.favline_add);
	}

	@Override
	protected void setListener() {
		tv_city.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 选择城市
				UIhelper.showCityListForResult(FavoriteAddActivity.this);

			}
		});

		tv_sta.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stations are listed per city, so the picker stays blocked until a city with a
				// non-empty id is chosen.
				if (city == null || StringUtils.isEmpty(city.getCityId())) {
					showToast("请选择城市");
					return;
				}
				UIhelper.showStaListForResult(FavoriteAddActivity.this, city);
			}
		}); // 出发地
		tv_des.setOnClickListener(new View.OnClickListener() { // 到达地
					@Override
					public void onClick(View v) {
						if (station == null
								|| StringUtils.isEmpty(station.getStaId())) {
							showToast("请先选择车站");
							return;
						}
						UIhelper.showDesListForResult(
								FavoriteAddActivity.this, station);
					}
				});

		bt_showfront.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Flips the flag and redraws the button: button_on when the line will show on the
				// home page, button_off otherwise.
				isshow = isshow ? false : true;
				bt_showfront
						.setBackgroundResource(isshow ? R.drawable.button_on
								: R.drawable.button_off); // 添加到首页
			}
		});

		bt_add.setOnClickListener(new View.OnClickListener() { // 添加到常用线路

					@Override
					public void onClick(View v) {
						// If any choice is missing, the click does nothing and shows no message.
						if (checkinfo()) {
							FavoriteLineService favlineService = new FavoriteLineService(
									FavoriteAddActivity.this);
							// Arguments go name then id for the city, the station and the
							// destination, followed by the home-page flag.
							FavoriteLine favoriteLine = new FavoriteLine(city
									.getCityName(), city.getCityId(), station
									.getStaName(), station.getStaId(), des
									.getName(), des.getId(), isshow);
							favlineService.save(favoriteLine);
							finish();
						}
					}
				});

		btback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A cancelled picker returns another result code, so the existing choices stay unchanged.
		if (resultCode == RESULT_OK) {
			boolean ischange = true;
			super.onActivityResult(requestCode, resultCode, data);
			switch (requestCode) {
			case Code.INTENT_RESULT_CITY: // 城市
				City newCity = (City) data.getSerializableExtra("city");

				// Reselecting the same city id keeps the chosen station and destination. A first
				// choice or a different id counts as a change.
				if (city != null && city.getCityId().equals(newCity.getCityId()))
					ischange = false;

				city = newCity;

				updateUI(city, ischange);
				break;

			case Code.INTENT_RESULT_STA: // 车站
				Station newSta = (Station) data.getSerializableExtra("sta");

				if (station != null
						&& station.getStaId().equals(newSta.getStaId()))
					ischange = false;

				station = newSta;
				updateUI(station, ischange);

				break;

			case Code.INTENT_RESULT_DES: // 到达地

				// Nothing depends on the destination, so it is replaced without a change check.
				des = (Destination) data.getSerializableExtra("des");// 目的地
				updateUI(des);
				break;

			}

		}
	}

	/**
	 * Shows the city name. On a change, it drops the station and destination and restores their
	 * prompt texts, since both belonged to the old city.
	 */
	private void updateUI(City newCity, boolean ischange) {
		tv_city.setText(newCity.getCityName());// 绑定城市
		
		if (ischange) { // 选择了新的城市，这出发地和目的地也需要变更
			station = null;
			des = null;
			tv_sta.setText(R.string.xzcfcz); // 选择出发车站
			tv_des.setText(R.string.xzmdd);
		}
		
	}

	/**
	 * The same cascade one level down: a new station invalidates only the destination.
	 */
	private void updateUI(Station newSta, boolean ischange) {
		tv_sta.setText(newSta.getStaName());// 绑定出发地
		if (ischange) { // 选择了新的出发地，这到达地也需要变更
			des = null;
			tv_des.setText(R.string.xzmdd);
		}
		
	}

	private void updateUI(Destination newDes) {
		tv_des.setText(newDes.getName());
		
	}

	@Override
	protected void GetDataFromIntent() {

	}

	@Override
	protected void GetView() {
		tv_city = (TextView) findViewById(R.id.favadd_city_tv);
		tv_sta = (TextView) findViewById(R.id.favadd_sta_tv);
		tv_des = (TextView) findViewById(R.id.favadd_des_tv);
		bt_showfront = (Button) findViewById(R.id.favadd_showfront_bt);
		bt_add = (Button) findViewById(R.id.favadd_add_bt);

		btback = (Button) findViewById(R.id.bt_title_back);
		title_hint = (TextView) findViewById(R.id.tv_title_hint);

	}

	@Override
	protected void InitUI() {
		isshow = true;
		bt_showfront.setBackgroundResource(isshow ? R.drawable.button_on
				: R.drawable.button_off);

		title_hint.setText(getString(R.string.zjcylx));
	}

	@Override
	protected void refresh() {
		
	}

	protected boolean checkinfo() {
		// Checks only that each choice exists; the ids are not examined here.
		if (city == null || station == null || des == null)
			return false;
		return true;
	}

}
