/*
 * Supplies a grid of selectable images from a list of BasicsFriendInfo set in the constructor or
 * by ResetListData. getView inflates one cell layout per row, keeps its image view in a ViewHolder
 * tag, and hands each entry's file and that view to the inherited setItemSelectPictureBigHead
 * along with an inner callback. Whenever that inner callback fires, the adapter forwards code 1
 * with a null object to the FastCallBack registered through setFastCallBack, if there is one.
 */
package com.prirabex.voicegames.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.event.FastCallBack;
import com.prirabex.voicegames.model.json.JsonHeadListBean.SystemFaceListData.BasicsFriendInfo;

import java.util.List;

/**
 * 图片网格Adapter
 * 
 */
public class PictureGridAdapter extends Base_BBSAdapter {

	private List<BasicsFriendInfo> imageResource = null;
	private FastCallBack fastCallBack;
	private int resource=0;
	private LayoutInflater layoutInflater;
	private ViewHolder viewholder;

	// ListItem Adapter
	public PictureGridAdapter(Context context,
			List<BasicsFriendInfo> imageResource) {
		this.imageResource = imageResource;
		// The layout id is fixed here and used for every inflated cell.
		this.resource=R.layout.adapter_select_picture_item;
		this.layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setFastCallBack(FastCallBack callback) {
		this.fastCallBack = callback;
	}

	public void ResetListData(List<BasicsFriendInfo> imageResource) {
		this.imageResource = imageResource;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (imageResource != null ? imageResource.size() : 0);
	}

	@Override
	public BasicsFriendInfo getItem(int position) {
		// There is no range check here, so the position must lie inside the current list.
		return imageResource.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BasicsFriendInfo itemInfo = getItem(position);
		if (itemInfo != null) {
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = layoutInflater.inflate(
						resource, null);
				viewholder.itemImage = (ImageView) convertView
						.findViewById(R.id.select_item_image);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			setItemSelectPictureBigHead(itemInfo.file, viewholder.itemImage,new FastCallBack() {
				
				@Override
				public void callback(int resultCode, Object ob) {
					if (fastCallBack != null){
						// The inner result code and object are dropped, so listeners learn that an
						// event happened but not which image it concerned.
						fastCallBack.callback(1, null);
					}
					
				}
			});
		}
		return convertView;
	}

	private class ViewHolder {
		public ImageView itemImage;
	}
}
