/*
 * Shows a passenger as a list row with the name, paper number, total fee and a delete button. The
 * two-argument constructor inflates the row, looks up its views and fills them through setText. It
 * then attaches a zoom-in animation, which plays when the row is first drawn. The delete button
 * carries the passenger as its tag and reports clicks to this view.
 */
package com.mirebex.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirebex.activity.R;
import com.mirebex.bean.Passenger;

public class PersionView extends LinearLayout implements View.OnClickListener {
	private Context mContext;
	private LayoutInflater inflater;
	private TextView fName, fPaperno, fprice;
	private Button fdel;

	private Passenger passenger;

	public PersionView(Context context) {
		super(context);
	}

	public PersionView(Context context, Passenger passenger) {
		super(context);
		this.mContext = context;
		this.passenger = passenger;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null parent the XML root's layout params are dropped, so both the child and this
		// view get explicit params below.
		View layout = inflater.inflate(R.layout.persion_list_item, null);
		layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		this.addView(layout);
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		fName = (TextView) layout.findViewById(R.id.persionitem_name_tv);
		fPaperno = (TextView) layout.findViewById(R.id.persionitem_paperno_tv);
		fprice = (TextView) layout.findViewById(R.id.persionitem_price_tv);
		fdel = (Button) layout.findViewById(R.id.persionitem_delpersion_bt);

		setText();
		// The animation is attached after the content is added and filled, so the row animates in
		// with its text already shown.
		setAnimation(AnimationUtils.loadAnimation(context,R.anim.translucent_zoom_in));
	}

	private void setText() {
		fName.setText(passenger.getpName());
		fPaperno.setText(passenger.getpPaperno());
		fprice.setText("￥" + passenger.getpTotalfee());
		// The tag lets the click listener tell which passenger the pressed delete button belongs
		// to.
		fdel.setTag(passenger);
		fdel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
	}

}
