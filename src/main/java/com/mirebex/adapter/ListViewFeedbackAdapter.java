/*
 * Shows feedback entries in list rows, each holding a suggestion and its response. Every row is a
 * string map read by the keys "suggest" and "response". Row views are reused through a holder
 * cached in the view tag.
 */
package com.mirebex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirebex.activity.R;

import java.util.HashMap;
import java.util.List;

public class ListViewFeedbackAdapter  extends BaseAdapter {
	private Context context;
	private LayoutInflater listContainer;
	private int itemViewResource;
	private List<HashMap<String, String>> listItems;
	
	public ListViewFeedbackAdapter(Context context,final List<HashMap<String, String>> data, int resource){
		this.context=context;
		listContainer=LayoutInflater.from(context);
		this.itemViewResource=resource;
		this.listItems=data;
	}
	
	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		// A new view finds its two text views once and stores them in a holder tag; a recycled
		// view reads them back.
		if (convertView == null) {
			convertView = listContainer.inflate(this.itemViewResource, null);
			listItemView = new ListItemView();
			listItemView.suggest=(TextView)convertView.findViewById(R.id.feedbackitem_suggest_tv);
			listItemView.response=(TextView)convertView.findViewById(R.id.feedbackitem_response_tv);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		HashMap<String, String> hm=listItems.get(position);
		// A missing key gives null from the map, and that null is passed straight to setText.
		listItemView.suggest.setText(hm.get("suggest"));
		listItemView.response.setText(hm.get("response"));
		return convertView;
	}
	
	static class ListItemView {
		public TextView suggest;
		public TextView response;
	}
}
