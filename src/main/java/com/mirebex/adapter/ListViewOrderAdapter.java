/*
 * Shows the user's orders in list rows, each with departure date and time, stations, ticket count,
 * total price, rating and payment state. Payment state decides both the status text and its
 * colour: ORDER_STATE_SUCC shows success in the green font colour, and every other value shows
 * failure in red. The Order object is kept as the date view's tag, so click handlers elsewhere can
 * retrieve it.
 */
package com.mirebex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirebex.activity.R;
import com.mirebex.bean.Order;

import java.util.List;

public class ListViewOrderAdapter  extends BaseAdapter {
	private Context context;
	private LayoutInflater listContainer;
	private int itemViewResource;
	private List<Order> listItems;

	public ListViewOrderAdapter(Context context, List<Order> data, int resource) {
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
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		// A new view finds its eight text views once and caches them in a holder tag; a recycled
		// view reads that holder back.
		if (convertView == null) {
			convertView = listContainer.inflate(this.itemViewResource, null);
			listItemView = new ListItemView();
			listItemView.sendDate=(TextView)convertView.findViewById(R.id.myorderlistitem_senddate_tv);
			listItemView.sendTime=(TextView)convertView.findViewById(R.id.myorderlistitem_sendtime_tv);
			listItemView.fromSta=(TextView)convertView.findViewById(R.id.myorderlistitem_fromsta_tv);
			listItemView.toDes=(TextView)convertView.findViewById(R.id.myorderlistitem_todes_tv);
			listItemView.tktNum=(TextView)convertView.findViewById(R.id.myorderlistitem_tktnum_tv);
			listItemView.totPrice=(TextView)convertView.findViewById(R.id.myorderlistitem_totprice_tv);
			listItemView.estimate=(TextView)convertView.findViewById(R.id.myorderlistitem_estimate_tv);
			listItemView.oState=(TextView)convertView.findViewById(R.id.myorderlistitem_ostate_tv);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		Order order = listItems.get(position);
		listItemView.sendDate.setText(order.getOrderSendDate());
		// The tag lets list click handling read the Order behind a row from its date view.
		listItemView.sendDate.setTag(order);
		listItemView.sendTime.setText(order.getOrderSendTime());
		listItemView.fromSta.setText(order.getOrderFromStaName());
		listItemView.toDes.setText(order.getOrderToStaName());
		// The count and total have unit text appended. For example, 2 tickets at a total of 90
		// show as 2 plus the ticket unit and 90 plus the currency unit.
		listItemView.tktNum.setText(order.getOrderTktNum() + "张");
		listItemView.totPrice.setText(order.getOrderTotPrice() + "元");
		// Only ORDER_STATE_SUCC counts as paid. Any other state value, including unknown ones,
		// falls into the unpaid text.
		listItemView.oState.setText(order.getOrderState() == Order.ORDER_STATE_SUCC ? "支付成功" : "未支付成功");
		// This uses the same comparison as the text above, so colour and wording always match.
		// Colours come from the context's resources.
		listItemView.oState.setTextColor(order.getOrderState() == Order.ORDER_STATE_SUCC ? context.getResources().getColor(R.color.font_green) : context.getResources().getColor(R.color.font_red));
		listItemView.estimate.setText("班次评分：" + order.getEstimate() + "分");
		return convertView;
	}

	static class ListItemView {
		public TextView sendDate;
		public TextView sendTime;
		public TextView fromSta;
		public TextView toDes;
		public TextView tktNum;
		public TextView estimate;
		public TextView totPrice;
		public TextView oState;
	}
}
