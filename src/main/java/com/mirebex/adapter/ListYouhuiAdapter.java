/*
 * Binds a list of Youhui entries to list rows, inflating the layout only when no recycled view is
 * given and caching the six text views in a holder kept as the row's tag. Numeric fields are
 * turned into display strings with unit suffixes and placeholder wording for no-discount and
 * no-gift cases.
 */
package com.mirebex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirebex.activity.R;
import com.mirebex.bean.Youhui;

import java.util.List;

public class ListYouhuiAdapter extends BaseAdapter {
	
	private LayoutInflater listContainer;	//视图容器
	
	private List<Youhui> listItems;	//数据集合
	
	private int itemViewResource;	//自定义项视图源 
	
	private Context context;
	 

    /**
     * Holds the row's six text views so a recycled row skips findViewById.
     */
    static class ListItemView{	//自定义控件集合  
        public TextView yhname;
        public TextView sellnum;
        public TextView zhe;
        public TextView zeng;
        public TextView zheprice;
        public TextView prcprice;
   }
    
    public ListYouhuiAdapter(Context context, List<Youhui> data,int resource) {
        this.context = context;        
        this.listContainer = LayoutInflater.from(context);	//创建视图容器并设置上下文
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

	/**
	 * ListView Item设置
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView  listItemView = null;
        // Only a missing convertView triggers inflation and lookup; otherwise the holder is taken
        // back from the tag.
        if (convertView == null) {  
            convertView = listContainer.inflate(this.itemViewResource, null);  
            listItemView = new ListItemView();      
            listItemView.yhname = (TextView)convertView.findViewById(R.id.yhitem_name_tv);
            listItemView.sellnum = (TextView)convertView.findViewById(R.id.yhitem_onesell_tv);
            listItemView.zhe = (TextView)convertView.findViewById(R.id.yhitem_zhe_tv);
            listItemView.zeng = (TextView)convertView.findViewById(R.id.yhitem_song_tv);
            listItemView.zheprice = (TextView)convertView.findViewById(R.id.yhitem_zheprice_tv);
            listItemView.prcprice = (TextView)convertView.findViewById(R.id.yhitem_prcprice_tv);
            convertView.setTag(listItemView);  
        }else {  
            listItemView = (ListItemView)convertView.getTag();
        }
        Youhui yh = listItems.get(position);
        listItemView.yhname.setText(yh.getYhname());
        listItemView.yhname.setTag(yh);
        // A per-sale count of 2 shows as "2张".
        listItemView.sellnum.setText(yh.getOnesell()+"张");
        // A rate of 0 or 1 means no discount; any other rate is multiplied by ten before 折 is
        // appended, so 0.8 shows as "8.0折" when the getter returns a float or double.
        listItemView.zhe.setText((yh.getZhe() == 0 || yh.getZhe() == 1)? "无折扣":yh.getZhe()*10+"折");
        // Zero gift tickets shows 无赠票; otherwise the count is followed by 张.
        listItemView.zeng.setText(yh.getZeng() == 0?"无赠票":yh.getZeng()+"张");
        listItemView.zheprice.setText(yh.getZheprice()+"元");
        listItemView.prcprice.setText(yh.getPrcprice()+"元");
		return convertView;
	}
}
