/*
 * Adapter that shows each string in a given array as a one-text row of a popup menu.
 */
package com.prirabex.voicegames.ui.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralbevio.sd.R;

public class PopupWindowAdapter extends BaseAdapter{

	private Context context;
	
	private int resource;

	private LayoutInflater layoutInflater;
	
	private ViewHolder viewholder;
	
    private String[] contentData=null;
	
	public PopupWindowAdapter(Context context,String[] name){
		this.context=context;
		resource=R.layout.menu_pupupwindow_item;
		this.contentData=name;
	}
	
	public int getCount() {
		return contentData==null?0:contentData.length;
	}

	@Override
	public Object getItem(int position) {
		// Always returns null, so callers work with positions rather than items.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With a null or empty array, the recycled view is returned unchanged.
		if (contentData!=null&&contentData.length!=0) {
			if (convertView == null) {
				// The inflater is fetched lazily on the first inflation and kept afterwards.
				if (layoutInflater == null) {
					layoutInflater = (LayoutInflater) (context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
				}
				convertView = layoutInflater.inflate(resource, null,false);
				viewholder = new ViewHolder();
				viewholder.item_name=(TextView) convertView.findViewById(R.id.popupwindow_item_text);
				convertView.setTag(viewholder);
			}else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			viewholder.item_name.setText(contentData[position]);
		}
		return convertView;
	}
	
	private class ViewHolder {
		public TextView item_name;
	}
}
