/*
 * Renders one Passenger's booking details as a full-width block: name, mobile, paper number,
 * ticket pass, price, charge fee, insurance fee and total. The two-argument constructor inflates
 * the item layout, looks up every text view, fills them through setText and tags the view with the
 * passenger. Each money value is shown with a leading ￥.
 */
package com.mirebex.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirebex.activity.R;
import com.mirebex.bean.Passenger;

public class PassengerView extends LinearLayout {
	private Context mContext;
	private LayoutInflater inflater;
	private TextView pName, pMobile, pPaperno, pTktpass, pPrice, pChargefee,
			pInsurefee, pTotprice;

	private Passenger passenger;

	public PassengerView(Context context) {
		super(context);
	}

	public PassengerView(Context context, Passenger passenger) {
		super(context);
		this.mContext = context;
		this.passenger = passenger;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated with a null parent, so the root's layout_ parameters from XML are
		// ignored; the next line sets match-parent width and wrap-content height explicitly.
		View layout = inflater.inflate(R.layout.confirm_persion_item, null);
		layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		this.addView(layout);
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		pName = (TextView) layout.findViewById(R.id.conpersionitem_name_tv);
		pMobile = (TextView) layout.findViewById(R.id.conpersionitem_mobile_tv);
		pPaperno = (TextView) layout
				.findViewById(R.id.conpersionitem_paperno_tv);
		pTktpass = (TextView) layout.findViewById(R.id.conpersionitem_tktpass_tv);
		pPrice = (TextView) layout.findViewById(R.id.conpersionitem_price_tv);
		pChargefee = (TextView) layout
				.findViewById(R.id.conpersionitem_chargefee_tv);
		pInsurefee = (TextView) layout
				.findViewById(R.id.conpersionitem_insurefee_tv);
		pTotprice = (TextView) layout.findViewById(R.id.conpersionitem_totprice_tv);
		setText();
		this.setTag(passenger);

	}

	/**
	 * This relies on all eight text views having been found already, so it is only called at the
	 * end of the constructor.
	 */
	private void setText() {
		pName.setText(passenger.getpName());
		pMobile.setText(passenger.getpMobile());
		pPaperno.setText(passenger.getpPaperno());
		pTktpass.setText(passenger.getpTktpass());
		pPrice.setText("￥"+passenger.getpPrice());
		pChargefee.setText("￥"+passenger.getpChargefee());
		// The insurance cell shows the count times the per-unit fee. For example, 2 × 3.5 gives
		// 7.0, and string concatenation of a float always prints a decimal part, so the cell reads
		// ￥7.0.
		float insurefee=passenger.getpInsurecount()*passenger.getpInsurefee();
		pInsurefee.setText("￥"+insurefee);
		// The total comes straight from getpTotalfee and is not recomputed from the price, charge
		// and insurance cells above.
		pTotprice.setText("￥"+passenger.getpTotalfee());
	}

}
