/*
 * Shows cities in list rows with a logo, name, description, station count, pre-sale days and a
 * description button. Logos with a URL go to a BitmapManager that was built with a loading
 * placeholder bitmap; rows without a URL get a fixed default drawable. Clicks on the description
 * button go to a listener supplied from outside through setInfoClickListener. Each row carries its
 * City object as a view tag so that listener can find it.
 */
package com.mirebex.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirebex.activity.R;
import com.mirebex.bean.City;
import com.mirebex.common.BitmapManager;
import com.mirebex.common.StringUtils;

import java.util.List;

public class ListViewCitysAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater listContainer;
	private int itemViewResource;
	private List<City> listItems;
	private BitmapManager bmpManager;
	private View.OnClickListener infoClickListener;
	public ListViewCitysAdapter(Context context, List<City> data, int resource) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		this.itemViewResource = resource;
		this.listItems = data;
		// The loading drawable is decoded once per adapter and handed to the manager as its
		// default image.
		this.bmpManager=new BitmapManager(BitmapFactory.decodeResource(context.getResources(),
				R.drawable.widget_dface_loading));
	}
	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int i) {
		return null;
	}

	public long getItemId(int i) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		ListItemView listItemView = null;
		// First use of a row view finds its six children and caches them in a holder tag; a reused
		// view reads that holder back.
		if (convertView == null) {
			convertView = listContainer.inflate(this.itemViewResource, null);
			listItemView = new ListItemView();
			listItemView.cityname=(TextView)convertView.findViewById(R.id.citylist_item_cityname);
			listItemView.cityinfo=(TextView)convertView.findViewById(R.id.citylist_item_cityinfo);
			listItemView.stacount=(TextView)convertView.findViewById(R.id.citylist_item_sta_count);
			listItemView.cityinfo_bt=(TextView)convertView.findViewById(R.id.citylist_item_cityinfo_bt);
			listItemView.selldate=(TextView)convertView.findViewById(R.id.citylist_item_selldate);
			listItemView.citylogo=(ImageView)convertView.findViewById(R.id.citylist_item_img);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		City city=listItems.get(position);
		String logoUrl=city.getCityImg();
		// Both branches set the image, so a recycled row never keeps the previous city's logo.
		if(StringUtils.isEmpty(logoUrl)){
			listItemView.citylogo.setImageResource(R.drawable.widget_dface);
		}else{
			bmpManager.loadBitmap(logoUrl, listItemView.citylogo);
		}
		// The listener currently in the field is applied at bind time. Rows bound before
		// setInfoClickListener is called keep the old value, possibly null, until they are bound
		// again.
		listItemView.cityinfo_bt.setOnClickListener(this.infoClickListener);
		// The button's tag is what the external listener can read to know which city was tapped.
		listItemView.cityinfo_bt.setTag(city);
		listItemView.cityname.setText(city.getCityName());
		listItemView.cityname.setTag(city);
		listItemView.cityinfo.setText(city.getCityInfo());
		// The count and the day figure are wrapped in fixed label text. For example, 12 stations
		// appear with the station prefix and unit around the number 12.
		listItemView.stacount.setText("车站" + city.getCityStationCount() + "个");
		listItemView.selldate.setText("预售" + city.getCitySellDate() + "天");
		return convertView;
	}
	
	/**
	 * 设置城市简介按钮监听
	 * @param infoClickListener
	 */
	public void  setInfoClickListener(View.OnClickListener infoClickListener){
		// Set this before the list is first shown, so that every row picks it up on binding.
		this.infoClickListener=infoClickListener;
	}
	
	static class ListItemView {
		public ImageView citylogo;
		public TextView cityname; 
		public TextView cityinfo;
		public TextView stacount;
		public TextView selldate;
		public TextView cityinfo_bt;
	}
}
