package com.prirabex.voicegames.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.common.DateFormatUtils;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.event.FastCallBack;
import com.prirabex.voicegames.ui.activity.chat.MessageListInfo;

import java.util.List;

/**
 * 陌生人聊天列表Adapter
 * 
 */
public class StrangeChatListAdapter extends Base_BBSAdapter {

	/**
	 * Chats with strangers. This is the caller's own list object, so RemoveItem and getListData
	 * work on it directly.
	 */
	private List<MessageListInfo> friendListData = null;
	private LayoutInflater layoutInflater;
	private ViewHolder viewholder;
	private FastCallBack fastCallBack;

	// ListItem Adapter
	public StrangeChatListAdapter(Context context,
			List<MessageListInfo> imageResource) {
		this.friendListData = imageResource;
		this.layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setFastCallBack(FastCallBack callback) {
		this.fastCallBack = callback;
	}

	public void ResetListData(List<MessageListInfo> imageResource) {
		this.friendListData = imageResource;
		this.notifyDataSetChanged();
	}

	/**
	 * Returns the live list, not a copy. Changes made through it need notifyDataSetChanged.
	 */
	public List<MessageListInfo> getListData() {
		return friendListData;
	}

	/**
	 * An empty list or an out-of-range index is ignored rather than throwing.
	 */
	public void RemoveItem(int posIndex) {
		if (getCount() > 0 && posIndex >= 0 && posIndex < getCount()) {
			friendListData.remove(posIndex);
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return (friendListData != null ? friendListData.size() : 0);
	}

	@Override
	public MessageListInfo getItem(int position) {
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
		MessageListInfo friendItem = getItem(position);
		if (friendItem != null) {
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = layoutInflater.inflate(
						R.layout.adapter_chat_strange_list_item, null);
				viewholder.itemImage = (ImageView) convertView
						.findViewById(R.id.friend_icon);
				viewholder.itemNickName = (TextView) convertView
						.findViewById(R.id.friend_nickname);
				viewholder.itemLastTime = (TextView) convertView
						.findViewById(R.id.last_call_time);
				viewholder.itemContent = (TextView) convertView
						.findViewById(R.id.last_message_content);
				viewholder.readCount = (TextView) convertView
						.findViewById(R.id.show_new_dot);
				viewholder.failureImage = (ImageView) convertView
						.findViewById(R.id.msg_failure);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}

			// Without user info, the numeric user id stands in for the name. The head image is
			// then not set and stays as the recycled view had it.
			if (friendItem.baseUserInfo != null) {
				if (!StringUtils.stringEmpty(friendItem.baseUserInfo.nick)) {
					viewholder.itemNickName
							.setText(friendItem.baseUserInfo.nick);
				} else {
					viewholder.itemNickName
							.setText(String.valueOf(friendItem.userID));
				}
				setItemContactChatHeadBitmap(friendItem.baseUserInfo.face,
						viewholder.itemImage, new FastCallBack() {
							@Override
							public void callback(int resultCode, Object ob) {
								// Only a result code of 1 with a non-null object is forwarded, and
								// it is sent on with no object.
								if (resultCode == 1 && ob != null) {
									if (fastCallBack != null) {
										fastCallBack.callback(resultCode, null);
									}
								}
							}
						});
			} else {
				viewholder.itemNickName.setText(String
						.valueOf(friendItem.userID));
			}

			// A zero or negative time hides the label but keeps its space.
			if (friendItem.msg_time > 0) {
				viewholder.itemLastTime.setVisibility(View.VISIBLE);
				viewholder.itemLastTime.setText(DateFormatUtils
						.getFormatTimeChatList(friendItem.msg_time));

			} else {
				viewholder.itemLastTime.setVisibility(View.INVISIBLE);
			}
			if (!StringUtils.stringEmpty(friendItem.msg_body)) {
				// Types 0 and 3 show the text itself, while 1 and 2 show a fixed tag. Other types
				// leave the recycled view's previous text.
				if (friendItem.commType == 0 || friendItem.commType == 3) {
					viewholder.itemContent.setText(friendItem.msg_body);
				} else if (friendItem.commType == 1) {
					viewholder.itemContent.setText("[语音]");
				} else if (friendItem.commType == 2) {
					viewholder.itemContent.setText("[未接来电]");
				}
			} else {
				// An empty body is still set, so the recycled view does not keep an older message.
				viewholder.itemContent.setText(friendItem.msg_body);
			}
			// A count of zero or less hides the unread badge.
			if (friendItem.count > 0) {
				viewholder.readCount.setVisibility(View.VISIBLE);
				if (friendItem.count > 99) {
					viewholder.readCount.setText(String.valueOf(friendItem.count)+"+");
				} else {
					viewholder.readCount.setText(String
							.valueOf(friendItem.count));
				}
			} else {
				viewholder.readCount.setVisibility(View.GONE);
			}
			// The failure mark appears only when msg_send_type is 0 and send_result is 1.
			if (friendItem.msg_send_type == 0 && friendItem.send_result ==1){
				viewholder.failureImage.setVisibility(View.VISIBLE);
			}else{
				viewholder.failureImage.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	private class ViewHolder {
		public ImageView itemImage;
		public TextView itemNickName;
		public TextView itemContent;
		public TextView itemLastTime;
		public TextView readCount;
		public ImageView failureImage;
	}
}
