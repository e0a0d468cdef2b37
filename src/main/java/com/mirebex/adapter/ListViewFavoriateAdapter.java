/*
 * Shows favourite routes in list rows with a from-city, from-station, destination, a selection
 * checkbox and a show-on-front button. Selection state is kept in a static map from favourite id
 * to Boolean. That map is shared by every instance and can be replaced through setIsSelected. The
 * constructor seeds an entry for each line, and getView reads it back. Clicks on the checkbox and
 * the button go to listeners set from outside, which can find the row's FavoriteLine through the
 * view tags.
 */
package com.mirebex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mirebex.activity.R;
import com.mirebex.bean.FavoriteLine;

import java.util.HashMap;
import java.util.List;

public class ListViewFavoriateAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater listContainer;
	private int itemViewResource;
	private List<FavoriteLine> listItems;
	private View.OnClickListener show_onClickListener;
	private View.OnClickListener cb_onClickListener;

	/**
	 * Static, so it lives beyond any one adapter. A new adapter resets its own lines' ids to false
	 * but leaves other entries in place.
	 */
	private static HashMap<String, Boolean> isSelected = new HashMap<String, Boolean>(); 
	
	public ListViewFavoriateAdapter(Context context,
			List<FavoriteLine> data, int resource) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		this.itemViewResource = resource;
		this.listItems = data;
		// This must run before any row is bound, because getView unboxes the map value for each
		// id.
		initdata();
	}

	private void initdata() {  
		for (int i = 0; i < listItems.size(); i++) {  
			// Duplicate ids share one entry, so the last put wins and the entry is still false.
			getIsSelected().put(listItems.get(i).getId(), false);  
		}  
	}
	
	public static HashMap<String, Boolean> getIsSelected() {
		return isSelected;
	}

	public boolean getIsSelectedOne(String key) {
		// The key must be present. A missing id returns null, and unboxing it to boolean throws
		// NullPointerException.
		return isSelected.get(key);
	}

	public static void setIsSelected(HashMap<String, Boolean> isSelected) {
		ListViewFavoriateAdapter.isSelected = isSelected;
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
		if (convertView == null) {
			convertView = listContainer.inflate(this.itemViewResource, null);
			listItemView = new ListItemView();
			listItemView.cityname = (TextView) convertView
					.findViewById(R.id.favlistitem_cityname_tv);
			listItemView.staname = (TextView) convertView
					.findViewById(R.id.favlistitem_fromsta_tv);
			listItemView.desname = (TextView) convertView
					.findViewById(R.id.favlistitem_todesname_tv);
			listItemView.checkbox = (CheckBox) convertView
					.findViewById(R.id.favlistitem_checkbox_bt);
			listItemView.showButton = (Button) convertView
					.findViewById(R.id.favlistitem_showme_bt);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		FavoriteLine favoriteLine = listItems.get(position);
		listItemView.cityname.setText(favoriteLine.getFromCityName());
		listItemView.staname.setText(favoriteLine.getFromStaName());
		listItemView.desname.setText(favoriteLine.getToDesName());
		// The adapter never changes this map itself. A new tick shows up only after outside code
		// updates the map and the row is bound again.
		listItemView.checkbox.setChecked(getIsSelected().get(favoriteLine.getId()));
		// The background is chosen by isShowFront: button_on when true, button_off otherwise.
		listItemView.showButton
				.setBackgroundResource(favoriteLine.isShowFront() ? R.drawable.button_on
						: R.drawable.button_off);
		listItemView.checkbox.setTag(favoriteLine);
		listItemView.showButton.setTag(favoriteLine);
		listItemView.cityname.setTag(favoriteLine);
		// The listener fields are read at bind time, so set both setters before the list is first
		// drawn.
		listItemView.checkbox.setOnClickListener(this.cb_onClickListener);
		listItemView.showButton
				.setOnClickListener(this.show_onClickListener);
		return convertView;
	}

	public void setCb_onClickListener(
			View.OnClickListener cb_onClickListener) {
		this.cb_onClickListener = cb_onClickListener;
	}

	public void setShow_onClickListener(
			View.OnClickListener show_onClickListener) {
		this.show_onClickListener = show_onClickListener;
	}

	static class ListItemView {
		public TextView cityname;
		public TextView staname;
		public TextView desname;
		public CheckBox checkbox;
		public Button showButton;
	}
}
