/*
 * Binds forum board items to list rows, showing name, description and a post count. Counts of ten
 * thousand or more are scaled to the 万 unit. The row whose item id equals the selected type set
 * through setCurrentPlantType is drawn in orange with its icon visible, while all other rows are
 * drawn in default colors with the icon hidden. ResetListData swaps the list and redraws.
 */
package com.prirabex.voicegames.ui.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.model.json.BasicsBbsPlateBean;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

public class PlantSelectWindowAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;

	private ViewHolder viewholder;

	/**
	 * May be null, in which case the adapter reports zero rows.
	 */
	private List<BasicsBbsPlateBean.BasicsBbsPlateItem> friendListData = null;

	/**
	 * Id of the highlighted board; it is compared against each item's id in getView.
	 */
	private int selectPlantType=1;
	
	public HashMap<String, Bitmap> userHeadBitMap = new HashMap<String, Bitmap>();

	public PlantSelectWindowAdapter(Context context, List<BasicsBbsPlateBean.BasicsBbsPlateItem> data) {
		layoutInflater = (LayoutInflater) (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		friendListData = data;
	}
	
	public void setCurrentPlantType(int plantType){
		this.selectPlantType=plantType;
	}

	/**
	 * 重置数据源
	 */
	public void ResetListData(List<BasicsBbsPlateBean.BasicsBbsPlateItem> data) {
		this.friendListData = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return friendListData == null ? 0 : friendListData.size();
	}

	@Override
	public BasicsBbsPlateBean.BasicsBbsPlateItem getItem(int position) {
		// Returns null for an empty list or an out-of-range position instead of throwing.
		return (getCount() > 0 && (position >= 0 && position < friendListData.size())) ? friendListData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final BasicsBbsPlateBean.BasicsBbsPlateItem friendItem = getItem(position);
		
		// With no item for this position, the recycled view is returned unchanged, which may be
		// null.
		if (friendItem != null) 
		{
			if (convertView == null) 
			{
				// New rows get a holder stored in the view tag; recycled rows reuse it, so the
				// lookups run once per inflated row.
				viewholder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.adapter_bbs_type_list_item, null,false);
				viewholder.itemSplintLine = (ImageView) convertView.findViewById(R.id.bbs_type_icon);
				viewholder.itemTitleText = (TextView) convertView.findViewById(R.id.bbs_type_title);
				viewholder.itemDescText = (TextView) convertView
						.findViewById(R.id.bbs_type_desc);
				viewholder.itemCountText = (TextView) convertView
						.findViewById(R.id.bbs_type_count);
				
				convertView.setTag(viewholder);
			}else{
				viewholder = (ViewHolder) convertView.getTag();
			}

			viewholder.itemTitleText.setText(friendItem.name);
			viewholder.itemDescText.setText(friendItem.description);
			
			// 一万以上以“万”为单位显示
			String countData="";
			// For example, 25000 posts become 2.5 and are shown as "2.50万"; the pattern always
			// keeps two decimal places.
			if(friendItem.bbses<10000){
				countData=friendItem.bbses+"";
			}else {
				DecimalFormat df = new DecimalFormat("###.00");
				countData=df.format(friendItem.bbses/(10000.0))+"万";
			}
			
			viewholder.itemCountText.setText(countData);

			// Every branch sets both the visibility and the colors, because recycled rows would
			// otherwise keep a previous row's highlight.
			if (selectPlantType==friendItem.id) {
				viewholder.itemSplintLine.setVisibility(View.VISIBLE);
				viewholder.itemTitleText.setTextColor(StringUtils.getResourceColor(R.color.orange_text_color));
				viewholder.itemDescText.setTextColor(StringUtils.getResourceColor(R.color.orange_text_color));
				viewholder.itemCountText.setTextColor(StringUtils.getResourceColor(R.color.orange_text_color));
			}else {
				viewholder.itemSplintLine.setVisibility(View.INVISIBLE);
				viewholder.itemTitleText.setTextColor(StringUtils.getResourceColor(R.color.black_color));
				viewholder.itemDescText.setTextColor(StringUtils.getResourceColor(R.color.default_hint_color));
				viewholder.itemCountText.setTextColor(StringUtils.getResourceColor(R.color.default_hint_color));
			}
		}
		return convertView;
	}

	private class ViewHolder {
		public ImageView itemSplintLine;
		public TextView itemTitleText;
		public TextView itemDescText;
		public TextView itemCountText;
	}
}
