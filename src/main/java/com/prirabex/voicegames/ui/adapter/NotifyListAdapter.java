/*
 * Binds notification messages to list rows and reports taps back through an optional FastCallBack.
 * The list comes from the constructor or ResetListData and is read by getCount and getItem with
 * null and range guards. getView inflates or reuses a row, colors the nickname by friend status,
 * fills in the time, nickname and content, and attaches click listeners. Taps reach the callback
 * only if setFastCallback was given a non-null value before the click.
 */
package com.prirabex.voicegames.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.common.DateFormatUtils;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.event.FastCallBack;
import com.prirabex.voicegames.model.json.JsonNotifyListBean.ResultFriendListData.MessageInfo;

import java.util.List;

/**
 * 我的消息提醒Adapter
 * 
 */
public class NotifyListAdapter extends BaseAdapter {

	private List<MessageInfo> friendListData = null;
	private LayoutInflater layoutInflater;
	private ViewHolder viewholder;
	/**
	 * Gets code 1 with the message when the call icon is tapped and code 2 when a friend's
	 * nickname is tapped.
	 */
	private FastCallBack fastCallBack;

	public NotifyListAdapter(Context context,
			List<MessageInfo> imageResource) {
		this.friendListData = imageResource;
		this.layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setFastCallback(FastCallBack fastcallback) {
		// A null argument is ignored, so once a callback is set this method cannot clear it.
		if (fastcallback != null) {
			this.fastCallBack = fastcallback;
		}
	}

	public void ResetListData(List<MessageInfo> imageResource) {
		this.friendListData = imageResource;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (friendListData != null ? friendListData.size() : 0);
	}

	@Override
	public MessageInfo getItem(int position) {
		return (getCount() > 0 && position >= 0
				&& position < friendListData.size() ? friendListData
				.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MessageInfo friendItem = getItem(position);
		if (friendItem != null) {
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = layoutInflater.inflate(
						R.layout.adapter_notify_list_item, null);
				viewholder.itemLastTime = (TextView) convertView
						.findViewById(R.id.notify_time);
				viewholder.itemNickName = (TextView) convertView
						.findViewById(R.id.notify_nickname);
				viewholder.itemContent = (TextView) convertView
						.findViewById(R.id.notify_content);
				viewholder.itemCallImage = (ImageView) convertView
						.findViewById(R.id.notify_call_icon);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}

			final int isFriend = friendItem.isFriend;
			// The nickname is black for non-friends (0) and orange for friends (1); other values
			// keep the recycled row's color.
			if (isFriend == 0) {
				viewholder.itemNickName.setTextColor(StringUtils
						.getResourceColor(R.color.black_color));
			} else if (isFriend == 1) {
				viewholder.itemNickName.setTextColor(StringUtils
						.getResourceColor(R.color.orange_text_color));
			}
			// Listeners are replaced on every bind, so a recycled row reports the message it now
			// shows, captured through the final locals.
			viewholder.itemCallImage.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if (fastCallBack != null){
						fastCallBack.callback(1, friendItem);
					}
				}
			});
			
			viewholder.itemNickName.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Taps on a non-friend's nickname are not reported.
					if (isFriend==1 && fastCallBack != null){
						fastCallBack.callback(2, friendItem);
					}
				}
			});

			// Multiplying by 1000L makes the product a long, so a time such as 1700000000 becomes
			// 1700000000000 without overflowing int.
			viewholder.itemLastTime.setText(DateFormatUtils.formatDateTime(friendItem.time*1000L));
			viewholder.itemNickName.setText(friendItem.nick);
			viewholder.itemContent.setText(friendItem.content);
			
		}
		return convertView;
	}

	private class ViewHolder {
		public TextView itemNickName;
		public TextView itemContent;
		public TextView itemLastTime;
		public ImageView itemCallImage;
	}
}
