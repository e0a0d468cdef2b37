/*
 * Shows bus lines in list rows, each with a destination, from-station, tickets left, a note,
 * departure time, price, rating and discount details. Several fields are picked by a flag on the
 * Line object: isFlow adds a suffix to the time, isZhe picks both the discount text and the icon,
 * and a rating of 0 shows placeholder text. The Line object is kept as the destination view's tag.
 */
package com.mirebex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirebex.activity.R;
import com.mirebex.bean.Line;

import java.util.List;

public class ListViewLinesAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater listContainer;
	private int itemViewResource;
	private List<Line> listItems;

	public ListViewLinesAdapter(Context context, List<Line> data, int resource) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		this.itemViewResource = resource;
		this.listItems = data;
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
		// A new view looks up all nine children once and caches them in a holder tag; a recycled
		// view reuses that holder.
		if (convertView == null) {
			convertView = listContainer.inflate(this.itemViewResource, null);
			listItemView = new ListItemView();
			listItemView.desname = (TextView) convertView
					.findViewById(R.id.lineitem_desname_tv);
			listItemView.fromsta = (TextView) convertView
					.findViewById(R.id.lineitem_fromsta_tv);
			listItemView.leftnum = (TextView) convertView
					.findViewById(R.id.lineitem_leftnum_tv);
			listItemView.note = (TextView) convertView
					.findViewById(R.id.lineitem_note_tv);
			listItemView.outtime = (TextView) convertView
					.findViewById(R.id.lineitem_outtime_tv);
			listItemView.prcprice = (TextView) convertView
					.findViewById(R.id.lineitem_prcprice_tv);
			listItemView.zheprice = (TextView) convertView
					.findViewById(R.id.lineitem_zheprices_tv);
			listItemView.youhui = (ImageView) convertView
					.findViewById(R.id.lineitem_youhui_iv);
			listItemView.est = (TextView) convertView
					.findViewById(R.id.lineitem_est_tv);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		Line line = listItems.get(position);
		listItemView.desname.setText(line.getTodesname());
		listItemView.desname.setTag(line);
		listItemView.fromsta.setText(line.getFromstaname());
		listItemView.leftnum.setText(line.getLeftNum() + "张");
		listItemView.note.setText(line.getLineNo() + "/" + line.getBusType() + "/" + line.getMemo());
		// When isFlow is true, the send time gets a fixed suffix; otherwise it is shown alone.
		if (line.getIsFlow()) {
			listItemView.outtime.setText(line.getSendTime() + "（流水发车）");
		} else {
			listItemView.outtime.setText(line.getSendTime());
		}
		listItemView.prcprice.setText("票价：" + line.getLinePrice());
		// A rating of 0 shows placeholder text instead of a number. Any other value, such as 4,
		// appears after a label prefix.
		listItemView.est.setText(line.getEst() == 0 ? "暂无评分" : ("评分：" + line.getEst()));
		// The discount text starts with a no-discount label and is replaced by a lowest-price
		// label plus the price only when isZhe is true.
		String zheMemo = "无优惠";
		if (line.getIsZhe()) {
			zheMemo = "优惠最低价：￥" + line.getZhePrice();
		}
		listItemView.zheprice.setText(zheMemo);
		// The same isZhe flag picks the icon, so the icon and the discount text always agree.
		listItemView.youhui.setImageResource(line.getIsZhe() ? R.drawable.ic_youhui
				: R.drawable.ic_myouhui);
		return convertView;
	}

	static class ListItemView {
		public TextView desname;
		public TextView fromsta;
		public TextView outtime;
		public TextView prcprice;
		public TextView zheprice;
		public TextView note;
		public TextView leftnum;
		public TextView est;
		public ImageView youhui;
	}
}
