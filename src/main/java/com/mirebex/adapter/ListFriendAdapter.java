/*
 * Shows friends in list rows, each with a checkbox, and remembers which rows are ticked in a map
 * keyed by row position. getView fills in the name and paper number and installs a click listener
 * that adds or removes that row in the map. getchecked copies the ticked friends out. The tick is
 * reapplied from the map on every bind, so recycled row views show the right state.
 */
package com.mirebex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mirebex.activity.R;
import com.mirebex.bean.Friend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListFriendAdapter extends BaseAdapter {
	private Context context;

	private LayoutInflater listContainer;

	private int itemViewResource;

	private List<Friend> listItems;

	/**
	 * Holds the ticked rows, keyed by row position. getView shows a box checked whenever its
	 * position is present here.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, Friend> checkedlist = new HashMap<Integer, Friend>();

	public ListFriendAdapter(Context context, List<Friend> data, int resource) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		this.itemViewResource = resource;
		listItems = data;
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
		// A new row looks up its child views once and caches them in a holder stored as the view's
		// tag. A recycled row reads that holder back instead.
		if (convertView == null) {
			convertView = listContainer.inflate(itemViewResource, null);
			listItemView = new ListItemView();
			listItemView.ufname = (TextView) convertView.findViewById(R.id.frienditem_ufname_tv);
			listItemView.ufpaperno = (TextView) convertView.findViewById(R.id.frienditem_ufpaperno_tv);
			listItemView.cb = (CheckBox) convertView.findViewById(R.id.frienditem_cb);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		Friend friend = listItems.get(position);

		listItemView.ufname.setText(friend.getUfname());
		listItemView.ufpaperno.setText(friend.getUfpaperno());
		listItemView.cb.setTag(friend);
		// This has to be set on every bind, because a recycled checkbox still carries the previous
		// row's state.
		listItemView.cb.setChecked(checkedlist.containsKey(position));
		listItemView.cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox) v;
				// When onClick runs, the checkbox has already toggled, so isChecked is the new
				// state. Unticking a stored row removes it. Any other click stores the friend read
				// back from the checkbox tag.
				if (!cb.isChecked() && checkedlist.containsKey(position)) {
					checkedlist.remove(position);
				} else {
					Friend fd = (Friend) v.getTag();
					checkedlist.put(position, fd);
				}
			}
		});
		return convertView;
	}

	/**
	 * Returns a new list, which is empty when nothing is ticked. It follows HashMap iteration
	 * order, which is not guaranteed to match row order.
	 */
	public List<Friend> getchecked() {
		List<Friend> checkedFriends = new ArrayList<Friend>();
		if (!checkedlist.isEmpty()) {
			for (Map.Entry<Integer, Friend> entry : checkedlist.entrySet()) {
				checkedFriends.add(entry.getValue());
			}
		}
		return checkedFriends;
	}

	static class ListItemView { // 自定义控件集合
		public CheckBox cb;
		public TextView ufname;
		public TextView ufpaperno;
	}

}
