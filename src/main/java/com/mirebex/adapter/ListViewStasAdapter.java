/*
 * Binds a list of Station objects to list rows, one row per station, inflating the row layout only
 * when no recycled view is supplied. The child views of each row are cached in a holder stored as
 * the row's tag. Logos are loaded through a BitmapManager seeded with a loading placeholder. The
 * info click listener should be set before rows are bound, because getView attaches whatever
 * listener is current to each info button.
 */
package com.mirebex.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirebex.activity.R;
import com.mirebex.bean.Station;
import com.mirebex.common.BitmapManager;
import com.mirebex.common.StringUtils;

import java.util.List;

/**
 * ListView Adapter类
 */
public class ListViewStasAdapter extends BaseAdapter {
	
	private LayoutInflater listContainer;	//视图容器
	
	private List<Station> listItems;	//数据集合
	
	private int itemViewResource;	//自定义项视图源 
	
	private Context context;
	
	private View.OnClickListener infoClickListener;
	
	private BitmapManager bmpManager;
	 

    /**
     * Caches the child views of one row, so findViewById runs only when a row is first inflated,
     * not on every recycle.
     */
    static class ListItemView{	//自定义控件集合  
        public TextView staname;
        public TextView staaddress;
        public TextView stabuses;
        public TextView statel;
        public ImageView stalogo;
        public TextView stainfo_bt;
        public TextView staselldate;
   }
    
    public ListViewStasAdapter(Context context, List<Station> data,int resource) {
        this.context = context;        
        this.listContainer = LayoutInflater.from(context);	//创建视图容器并设置上下文
        this.itemViewResource = resource;
        this.listItems = data;        
        // The placeholder bitmap is decoded once per adapter and handed to the BitmapManager for
        // all rows.
        this.bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.widget_dface_loading));
    }
    
	/**
	 * Rows bound before this call keep the earlier listener (null at first) until they are bound
	 * again.
	 */
	public void setInfoClickListener(View.OnClickListener infoClickListener) {
		this.infoClickListener = infoClickListener;
	}

	@Override
	public int getCount() {
		// listItems is used as given, so a null list makes this throw.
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
		// 自定义视图  
        ListItemView  listItemView = null;
        
        // A null convertView means there is no recycled row, so a fresh layout and holder are
        // built and tagged onto it.
        if (convertView == null) {  
            //获取list_item布局文件的视图  
            convertView = listContainer.inflate(this.itemViewResource, null);  
            
            listItemView = new ListItemView();
            //获取控件对象  
            listItemView.staname = (TextView)convertView.findViewById(R.id.stalist_item_staname);
            listItemView.staaddress = (TextView)convertView.findViewById(R.id.stalist_item_staaddress);
            listItemView.stabuses = (TextView)convertView.findViewById(R.id.stalist_item_stabuses);
            listItemView.statel = (TextView)convertView.findViewById(R.id.stalist_item_statel);
            listItemView.stalogo = (ImageView)convertView.findViewById(R.id.stalist_item_img);
            listItemView.stainfo_bt = (TextView)convertView.findViewById(R.id.stalist_item_stainfo_bt);
            listItemView.staselldate = (TextView)convertView.findViewById(R.id.stalist_item_selldate);
           
            convertView.setTag(listItemView);  
        }else {  
            // A recycled row already carries its holder as its tag, which skips the view lookups.
            listItemView = (ListItemView)convertView.getTag();
        }
        Station station = listItems.get(position);
		String logourl = station.getStalogo();
		// Both branches set the image, so a recycled row never keeps the previous station's logo;
		// an empty or null URL gets the default drawable.
		if (StringUtils.isEmpty(logourl)) {
			listItemView.stalogo.setImageResource(R.drawable.widget_dface);
		}else{
			bmpManager.loadBitmap(logourl, listItemView.stalogo);
		}
        listItemView.stainfo_bt.setOnClickListener(infoClickListener);       
        // Tagging the button with its station lets the single shared listener tell which row was
        // clicked from the clicked view.
        listItemView.stainfo_bt.setTag(station);
        listItemView.staname.setText(station.getStaName());
        listItemView.staname.setTag(station);
        listItemView.staaddress.setText("地址："+station.getStaaddress());
        listItemView.stabuses.setText("公交："+station.getStabuses());
        
        listItemView.statel.setText(station.getTel());
        // A date count of 7 shows as "预售7天".
        listItemView.staselldate.setText("预售"+station.getDateNum()+"天");
        
		return convertView;
	}
}
