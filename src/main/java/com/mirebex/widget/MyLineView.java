/*
 * Shows one FavoriteLine as a row with its start station name and destination name. The
 * two-argument constructor inflates the row layout, adds it as the only child, fills both text
 * views and stores the bean as the view's tag. The view also registers itself as its own click
 * listener.
 */
package com.mirebex.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirebex.activity.R;
import com.mirebex.bean.FavoriteLine;

public class MyLineView extends LinearLayout implements View.OnClickListener {
	private Context mContext;
	private LayoutInflater inflater;
	private TextView fromsta, todes;

	private FavoriteLine favoriteLine;

	public MyLineView(Context context) {
		super(context);
	}

	public MyLineView(Context context, FavoriteLine favoriteLine) {
		super(context);
		this.mContext = context;
		this.favoriteLine = favoriteLine;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.myline_item, null);
		layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		this.addView(layout);
		// Weight 1 shares the parent's free space equally with sibling rows, and the margins of 5
		// on every side are in pixels, not dp.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, 1);
		lp.setMargins(5, 5, 5, 5);
		this.setLayoutParams(lp);

		fromsta = (TextView) layout.findViewById(R.id.mylineitem_fromsta_tv);
		todes = (TextView) layout.findViewById(R.id.mylineitem_des_tv);

		// This must run after the two findViewById calls above, or setText would dereference null
		// text views.
		setText();

		// Code that gets this view back, for example in a click handler, can recover the
		// FavoriteLine through getTag.
		this.setTag(favoriteLine);

		this.setOnClickListener(this);
	}

	private void setText() {
		fromsta.setText(favoriteLine.getFromStaName());
		todes.setText(favoriteLine.getToDesName());
	}

	@Override
	public void onClick(View v) {
	}

}
