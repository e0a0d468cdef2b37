/*
 * Shows destinations in list rows, each with its name and an online-sales line. A destination with
 * a non-empty dessta value shows that value followed by a fixed suffix. Otherwise the row shows a
 * clickable HTML link built by Html.fromHtml. The Destination object is kept as the name view's
 * tag.
 */
package com.mirebex.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirebex.activity.R;
import com.mirebex.bean.Destination;
import com.mirebex.common.StringUtils;

import java.util.List;

public class ListViewDesAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater listContainer;
	private int itemViewResource;
	private List<Destination> listItems;


	public ListViewDesAdapter(Context context, List<Destination> data,
			int resource) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		this.itemViewResource = resource;
		this.listItems = data;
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
		// A new view caches its two text views in a holder tag; a recycled view reuses it.
		if (convertView == null) {
			convertView = listContainer.inflate(this.itemViewResource, null);
			listItemView = new ListItemView();
			listItemView.desname = (TextView) convertView
					.findViewById(R.id.deslist_item_desname);
			listItemView.dessta = (TextView) convertView
					.findViewById(R.id.deslist_item_desopensell);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		Destination des = listItems.get(position);
		listItemView.desname.setText(des.getName());
		listItemView.desname.setTag(des);
		// Both branches set the text, so a recycled row never shows stale status. The null check
		// runs before StringUtils.isEmpty.
		if (des.getDessta() != null && !StringUtils.isEmpty(des.getDessta())) {
			listItemView.dessta
					.setText(des.getDessta() + "已开通网上售票");
		} else {
			String htmlString="<a href='http://www.busticket.example'> www.busticket.example</a>";  
			// Html.fromHtml turns the anchor markup into a styled CharSequence, so the text shows
			// as a link rather than raw tags.
			CharSequence cSequence= Html.fromHtml(htmlString);
			listItemView.dessta.setText(cSequence);
		}
		return convertView;
	}

	static class ListItemView {
		public TextView desname;
		public TextView dessta;
	}
}
