/*
 * Lists the saved favourite lines from FavoriteLineService with per-row checkboxes, a select-all
 * box, a delete button and a home-page toggle. Selection state lives in a map keyed by line id
 * that ListViewFavoriateAdapter exposes statically, so these listeners and the adapter share it.
 * Tapping a line looks up its city and station and opens the line list for today. If that city or
 * station no longer exists, the line is deleted instead. refresh rereads all lines and rebuilds
 * the adapter, and it runs on every resume, so a line added on the add screen appears on return.
 */
package com.mirebex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.mirebex.adapter.ListViewFavoriateAdapter;
import com.mirebex.bean.City;
import com.mirebex.bean.Destination;
import com.mirebex.bean.FavoriteLine;
import com.mirebex.bean.Station;
import com.mirebex.common.StringUtils;
import com.mirebex.common.UIhelper;
import com.mirebex.dao.CityService;
import com.mirebex.dao.FavoriteLineService;
import com.mirebex.dao.StationService;

import java.util.List;
import java.util.Map;

/**
 * 常用线路
 * 
 */
public class FavoriteListActivity extends BaseActivity {

	private Button bt_back;
	private TextView tv_title;

	private ListView lv_favlist;
	private CheckBox cb_allfav;
	private Button bt_delfav;
	private Button bt_addfav;

	private ListViewFavoriateAdapter lvFavoriateAdapter;
	private FavoriteLineService favoriteLineService;
	private List<FavoriteLine> favoriteLines;
	
	protected FavoriteLine favoriteLine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SetView(R.layout.favline_list);
	}

	@Override
	protected void setListener() {
		bt_back.setOnClickListener(new View.OnClickListener() { // 返回
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		bt_addfav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				UIhelper.showFavAddActivity(FavoriteListActivity.this);
			}
		});

		cb_allfav.setOnClickListener(new View.OnClickListener() { // 全选

					@Override
					public void onClick(View v) {
						// Sets every current line id to the box's state, then lets the adapter
						// redraw from the map.
						boolean isSelectAll = cb_allfav.isChecked();
						for (int i = 0; i < favoriteLines.size(); i++) {
							ListViewFavoriateAdapter.getIsSelected().put(
									favoriteLines.get(i).getId(), isSelectAll);
						}
						lvFavoriateAdapter.notifyDataSetChanged();
					}

				});

		bt_delfav.setOnClickListener(new View.OnClickListener() { // 删除

					@Override
					public void onClick(View v) {
						// Deletes every id marked true in the shared selection map, then refresh
						// reloads the list from storage.
						for (Map.Entry<String, Boolean> entry : ListViewFavoriateAdapter
								.getIsSelected().entrySet()) {
							if (entry.getValue()) {
								favoriteLineService.delete(entry.getKey());
							}
						}
						refresh();

					}
				});
	}

	@Override
	protected void GetDataFromIntent() {
		favoriteLineService = new FavoriteLineService(this);
		// Loaded here so InitUI can bind the list before the first resume reloads it.
		favoriteLines = favoriteLineService.getAll();
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	protected void GetView() {
		bt_back = (Button) findViewById(R.id.bt_title_back);
		tv_title = (TextView) findViewById(R.id.tv_title_hint);
		lv_favlist = (ListView) findViewById(R.id.favlist_list_lv);
		cb_allfav = (CheckBox) findViewById(R.id.favlist_allfav_cb);
		bt_delfav = (Button) findViewById(R.id.favlist_delfav_bt);
		bt_addfav = (Button) findViewById(R.id.favlist_addfav_bt);
	}

	@Override
	protected void InitUI() {

		showFavList(favoriteLines);
		tv_title.setText(getString(R.string.cylx));
	}

	private void showFavList(List<FavoriteLine> lines) {
		lvFavoriateAdapter = new ListViewFavoriateAdapter(this, lines,
				R.layout.favline_list_item);
		lv_favlist.setAdapter(lvFavoriateAdapter);// 绑定常用线路
		lv_favlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// 点击常用线路时关联到线路列表页面
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The FavoriteLine comes from the row's tag when the row is a TextView, otherwise
				// from the tag of its city-name TextView.
				if (view instanceof TextView) {
					favoriteLine = (FavoriteLine) view.getTag();

				} else {

					TextView tv = (TextView) view
							.findViewById(R.id.favlistitem_cityname_tv);
					favoriteLine = (FavoriteLine) tv.getTag();

				}
				if (favoriteLine != null) {
					
					CityService cityService = new CityService(
							FavoriteListActivity.this);
					// The station lookup is scoped to the line's departure city id.
					StationService stationService = new StationService(
							FavoriteListActivity.this,
							favoriteLine.getFromCityID());

					City city = cityService.find(favoriteLine.getFromCityID());// 获取当前选中
					// 城市实例
					Station sta = stationService.find(favoriteLine
							.getFromStaID()); // 车站实例
					// The destination is rebuilt from the stored id and name alone, with no
					// lookup.
					Destination des = new Destination(
							favoriteLine.getToDesID(),
							favoriteLine.getToDesName()); // 构造到达地对象

					// The line list opens for the current date as given by StringUtils.Today.
					String outDate = StringUtils.Today();

					// A missing city or station means the stored line no longer matches local
					// data, so the line is removed and the list reloaded.
					if (city != null && sta != null) {
						UIhelper.showLineList(FavoriteListActivity.this, city,
								sta, des, outDate);
					} else {
						showToast("此路线不存在");
						
						favoriteLineService.delete(favoriteLine.getId());// 删除
						
						refresh();
					}

				}
			}
		});

		lvFavoriateAdapter.setCb_onClickListener(new View.OnClickListener() { // 每一个checkbox的点击事件
					@Override
					public void onClick(View v) {
						// 获取当前对象的实例
						FavoriteLine fav = (FavoriteLine) v.getTag();

						// Toggles this line's flag, starting from the adapter's current value,
						// then redraws.
						ListViewFavoriateAdapter.getIsSelected().put(
								fav.getId(), !lvFavoriateAdapter.getIsSelectedOne(fav.getId()));

						lvFavoriateAdapter.notifyDataSetChanged();
					}
				});

		lvFavoriateAdapter.setShow_onClickListener(new View.OnClickListener() { // 是否在首页显示

					@Override
					public void onClick(View v) {
						// Number of lines already shown on the home page, read before this toggle.
						long count = favoriteLineService.getShowCount();
						// 显示效果按钮控制
						FavoriteLine fav = (FavoriteLine) v.getTag();
						boolean isshow;
						if (fav.isShowFront()) {
							isshow = false;
						} else {
							isshow = true;
						}

						// Turning a line on is allowed only while fewer than 6 lines are shown;
						// turning one off is always allowed. With a count of 6, tapping a line
						// that is off changes nothing.
						if (count < 6 || !isshow) {
							fav.setShowFront(isshow);
							// The updated bean is stored back as the tag, so the next tap reads
							// the new state.
							v.setTag(fav);

							favoriteLineService.setFrontShow(fav.getId(), isshow);
							
							v.setBackgroundResource(isshow ? R.drawable.button_on
									: R.drawable.button_off); // 添加到首页
						}

					}

				});
	}

	@Override
	protected void refresh() {
		// Rebuilds the adapter from a fresh read, discarding the old one.
		favoriteLines = favoriteLineService.getAll();
		showFavList(favoriteLines);
	}
}
