/*
 * Fills a grid with share options, each a ShareItem holding an image resource and a name. The list
 * comes from the constructor or ResetListData, and getCount treats a null list as empty. getView
 * inflates the share-type cell layout once per cell, caches its image and name views in a
 * ViewHolder tag, and rebinds both on every call.
 */
package com.prirabex.voicegames.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.ui.activity.setting.ThirdSharedActivity.ShareItem;

import java.util.List;

/**
 * 分享方式网格Adapter
 * 
 */
public class ShardGridAdapter extends BaseAdapter {

	private List<ShareItem> imageResource = null;
	private int resource=0;
	private LayoutInflater layoutInflater;
	private ViewHolder viewholder;

	// ListItem Adapter
	public ShardGridAdapter(Context context,
			List<ShareItem> imageResource) {
		this.imageResource = imageResource;
		this.resource=R.layout.adapter_select_sharetype_item;
		this.layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void ResetListData(List<ShareItem> imageResource) {
		this.imageResource = imageResource;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (imageResource != null ? imageResource.size() : 0);
	}

	@Override
	public ShareItem getItem(int position) {
		// There is no null or range guard here, so callers may only ask for positions below
		// getCount.
		return imageResource.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShareItem itemInfo = getItem(position);
		// Items are bound without a null check, so each list entry must be non-null.
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = layoutInflater.inflate(
					resource, null);
			viewholder.itemImage = (ImageView) convertView
					.findViewById(R.id.share_item_image);
			viewholder.itemName = (TextView) convertView
					.findViewById(R.id.share_item_name);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		viewholder.itemImage.setImageResource(itemInfo.itemResource);
		viewholder.itemName.setText(itemInfo.itemName);
		return convertView;
	}

	private class ViewHolder {
		public ImageView itemImage;
		public TextView itemName;
	}
}
