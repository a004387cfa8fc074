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
import com.prirabex.voicegames.init.AppSharedData;
import com.prirabex.voicegames.ui.activity.chat.MessageListInfo;

import java.util.List;

/**
 * 聊天
 */
public class ChatListAdapter extends Base_BBSAdapter {

    /**
     * Holds the caller's list itself. Later changes by the caller show through once
     * notifyDataSetChanged is called.
     */
    private List<MessageListInfo> friendListData = null;
    private LayoutInflater layoutInflater;
    private ViewHolder viewholder;
    private FastCallBack fastCallBack;

    public ChatListAdapter(Context context , List<MessageListInfo> imageResource) {
        friendListData = imageResource;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setFastCallBack(FastCallBack fastCallBack){
        this.fastCallBack = fastCallBack;
    }

    public void ResetListData(List<MessageListInfo> resetData){
        friendListData = resetData;
        notifyDataSetChanged();
    }

    public List<MessageListInfo> getListData(){
        return friendListData;
    }

    public void RemoveItem(int position){
        // Positions outside 0 to getCount()-1 are ignored, and nothing is refreshed.
        if(getCount() > 0 && position >= 0 && position <getCount()){
            friendListData.remove(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return friendListData != null ? friendListData.size() : 0;
    }

    @Override
    public MessageListInfo getItem(int position) {
        // Returns null for an out-of-range position or an empty or null list.
        return getCount() > 0 && (position >= 0 && position < friendListData.size()) ? friendListData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageListInfo friendItem = getItem(position);
        // With no item at this position, convertView is returned unchanged and may be null.
        if(friendItem != null){
            if (convertView == null) {
                viewholder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.adapter_chat_list_item, null , false);
                viewholder.itemImage = (ImageView) convertView.findViewById(R.id.friend_icon);
                viewholder.itemNickName = (TextView) convertView.findViewById(R.id.friend_nickname);
                viewholder.itemLastTime = (TextView) convertView.findViewById(R.id.last_call_time);
                viewholder.itemContent = (TextView) convertView.findViewById(R.id.last_message_content);
                viewholder.readCount = (TextView) convertView.findViewById(R.id.show_new_dot);
                viewholder.readImage = (ImageView) convertView.findViewById(R.id.strange_group_new);
                viewholder.failureImage = (ImageView) convertView.findViewById(R.id.msg_failure);
                convertView.setTag(viewholder);
            } else {
                viewholder = (ViewHolder) convertView.getTag();
            }
            // Rows are recycled. Each visibility below is therefore set both ways so a row never
            // keeps the previous item's state.
            if(friendItem.baseUserInfo != null){
                String nick = friendItem.baseUserInfo.nick;
                String nickName;
                // 10010 为陌生人消息分组
                if(friendItem.msg_id == 10010L){
                    nickName = "陌生人消息";
                } else {
                    if(!StringUtils.stringEmpty(friendItem.baseUserInfo.nick)){
                        nickName = friendItem.baseUserInfo.nick;
                    } else {
                        // Without a nick, the user ID is shown as text.
                        nickName = String.valueOf(friendItem.userID);
                    }
                }
                viewholder.itemNickName.setText(nickName);
                if(friendItem.msg_id == 10010L){
                    viewholder.itemImage.setImageResource(R.drawable.icon_stranger);
                } else {
                    setItemContactChatHeadBitmap(friendItem.baseUserInfo.face, viewholder.itemImage, new FastCallBack() {
                        @Override
                        public void callback(int eventModel, Object ob) {
                            // The outer listener is notified only for event 1 with a non-null
                            // result. It receives the event code, and the object is replaced by
                            // null.
                            if (eventModel == 1 && ob != null) {
                                if (fastCallBack != null) {
                                    fastCallBack.callback(eventModel, null);
                                }
                            }
                        }
                    });
                }
            } else{
                viewholder.itemNickName.setText(String.valueOf(friendItem.userID));
            }
            if (friendItem.msg_time > 0) {
                viewholder.itemLastTime.setVisibility(View.VISIBLE);
                viewholder.itemLastTime.setText(DateFormatUtils.getFormatTimeChatList(friendItem.msg_time));
            } else{
                // INVISIBLE rather than GONE keeps the time's space, so the row layout does not
                // shift.
                viewholder.itemLastTime.setVisibility(View.INVISIBLE);
            }
            if(!StringUtils.stringEmpty(friendItem.msg_body)){
                // 0 shows the body text, 1 and 2 show fixed labels, and 3 is formatted together
                // with msg_send_type. An empty body is set as-is, whatever the type.
                if (friendItem.commType == 0) {
                    viewholder.itemContent.setText(friendItem.msg_body);
                } else if (friendItem.commType == 1) {
                    viewholder.itemContent.setText("[语音]");
                } else if (friendItem.commType == 2) {
                    viewholder.itemContent.setText("[未接来电]");
                } else if (friendItem.commType == 3) {
                    viewholder.itemContent.setText(StringUtils.getSystemCommondByStr(friendItem.msg_body, friendItem.msg_send_type));
                }
            } else {
                viewholder.itemContent.setText(friendItem.msg_body);
            }

            if (friendItem.count > 0) {
                // The 10010 group never shows a number. Its dot appears only while
                // getStrangeReadState() is false.
                if(friendItem.msg_id == 10010L){
                    viewholder.readCount.setVisibility(View.GONE);
                    if(!AppSharedData.getStrangeReadState()){
                        viewholder.readImage.setVisibility(View.VISIBLE);
                    } else {
                        viewholder.readImage.setVisibility(View.GONE);
                    }
                }  else{
                    viewholder.readCount.setVisibility(View.VISIBLE);
                    viewholder.readImage.setVisibility(View.GONE);
                    // Above 99 the full count gets a plus sign. For example, 150 shows as "150+".
                    if(friendItem.count > 99){
                        viewholder.readCount.setText(new StringBuilder(String.valueOf(friendItem.count)).append("+").toString());
                    } else{
                        viewholder.readCount.setText(String.valueOf(friendItem.count));
                    }
                }
            } else{
                viewholder.readCount.setVisibility(View.GONE);
                viewholder.readImage.setVisibility(View.GONE);
            }
            // The failure icon shows only when msg_send_type is 0 and send_result is 1.
            if(friendItem.msg_send_type == 0 && friendItem.send_result == 1){
                viewholder.failureImage.setVisibility(View.VISIBLE);
            } else {
                viewholder.failureImage.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    private class ViewHolder {
        public ImageView itemImage;
        public TextView itemNickName;
        public TextView itemLastTime;
        public TextView itemContent;
        public TextView readCount;
        public ImageView readImage;
        public ImageView failureImage;
    }
}
