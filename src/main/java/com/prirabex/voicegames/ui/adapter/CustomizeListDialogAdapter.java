/*
 * Feeds menu entries to a list inside a custom dialog, one text row per DialogMenuItem. Rows are
 * recycled through a holder stored as the view's tag, so on reuse only the text is bound again.
 */
package com.prirabex.voicegames.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.ui.dialog.CustomizeListDialogs.DialogMenuItem;

import java.util.List;

public class CustomizeListDialogAdapter  extends BaseAdapter {
    /**
     * The caller's list is used as is; it is never copied or replaced.
     */
    private List<DialogMenuItem> friendListData = null;
    /**
     * One shared holder field, overwritten on each getView; it is not per-row state.
     */
    private ViewHolder viewholder;
    private LayoutInflater layoutInflater;
    public CustomizeListDialogAdapter(Context context,List<DialogMenuItem> imageResource){
       friendListData = imageResource;
       layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        return friendListData != null ? friendListData.size() : 0;
    }

    @Override
    public DialogMenuItem getItem(int position) {
        // Positions outside the list give null.
        return getCount() > 0 && position >= 0 && position < friendListData.size() ? friendListData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DialogMenuItem friendItem = getItem(position);
        // For a null item convertView is returned untouched.
        if(friendItem != null){
        	if(convertView == null){
        		viewholder = new ViewHolder();
        		convertView = layoutInflater.inflate(R.layout.adapter_customdialog_list_item, null,false);
        		viewholder.itemMenuText = (TextView) convertView.findViewById(R.id.item_menu_text);
        		convertView.setTag(viewholder);
        	}else{
        		viewholder = (ViewHolder) convertView.getTag();
        	}
        	// An empty menuText leaves the text view as it was, so a recycled row keeps its
        	// earlier label.
        	if(!StringUtils.stringEmpty(friendItem.menuText)){
        		viewholder.itemMenuText.setText(friendItem.menuText);
        	}
        }
        return convertView;
    }
    private class ViewHolder{
        public TextView itemMenuText;
    }
	
}
