/*
 * Feeds a list view with friend rows from a list of BasicsFriendInfo, which the constructor takes
 * and ResetListData swaps before the view refreshes. getCount and getItem read that list with null
 * and range guards. getView inflates a row once, keeps its child views in a ViewHolder stored as
 * the row's tag, and on each bind fills the name, face, last call time, sex and age, sex-based
 * styling, the sign badge and the online state. The viewholder field is rewritten on every getView
 * call, so it only refers to the row being bound.
 */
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
import com.prirabex.voicegames.init.LoginUserSession;
import com.prirabex.voicegames.model.json.BasicsFriendInfo;

import java.util.List;

/**
 * 好友列表Adapter
 * 
 */
public class FriendListAdapter extends Base_BBSAdapter {

	/**
	 * Rows come from this list; a null list counts as zero rows.
	 */
	private List<BasicsFriendInfo> friendListData = null;
	private LayoutInflater layoutInflater;
	private ViewHolder viewholder;

	// ListItem Adapter
	public FriendListAdapter(Context context,
			List<BasicsFriendInfo> imageResource) {
		this.friendListData = imageResource;
		this.layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Swaps the list reference and asks the attached view to rebind all rows.
	 */
	public void ResetListData(List<BasicsFriendInfo> imageResource) {
		this.friendListData = imageResource;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (friendListData != null ? friendListData.size() : 0);
	}

	@Override
	public BasicsFriendInfo getItem(int position) {
		// Returns null instead of throwing when the list is empty or the position is out of range,
		// e.g. position 3 on a two-item list, and getView then skips binding.
		return (getCount() > 0 && position>=0 && position<friendListData.size() ? friendListData
				.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BasicsFriendInfo friendItem = getItem(position);
		if (friendItem != null) {
			// A null convertView means no recycled row is available, so the layout is inflated and
			// its child views looked up once; recycled rows reuse the holder saved in the tag.
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = layoutInflater.inflate(
						R.layout.adapter_friend_list_item, null);
				viewholder.itemImage = (ImageView) convertView
						.findViewById(R.id.friend_icon);
				viewholder.itemNickName = (TextView) convertView
						.findViewById(R.id.friend_nickname);
				viewholder.itemUserSex = (TextView) convertView
						.findViewById(R.id.friend_sex);
				viewholder.itemUserSign = (TextView) convertView
						.findViewById(R.id.friend_sg);
				viewholder.itemOnline=(TextView) convertView
						.findViewById(R.id.friend_online);
				viewholder.itemLastTime=(TextView) convertView
						.findViewById(R.id.last_call_time);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			
			// The display name falls back from memo to nickname to the numeric friendId, so a
			// friend with neither text still gets a label.
			if (!StringUtils.stringEmpty(friendItem.friendMemo)){
				viewholder.itemNickName.setText(friendItem.friendMemo);
			}else{
				if (!StringUtils.stringEmpty(friendItem.nick)){
					viewholder.itemNickName.setText(friendItem.nick);
				}else{
					viewholder.itemNickName.setText(String.valueOf(friendItem.friendId));
				}
			}
			setItemContactChatHeadBitmap(friendItem.face,viewholder.itemImage,null);
			if (!StringUtils.stringEmpty(friendItem.friendCallTime)){
				viewholder.itemLastTime.setVisibility(View.VISIBLE);
				viewholder.itemLastTime.setText("最近通话:"+DateFormatUtils.FormatDataStr_FriendList(friendItem.friendCallTime));
				
			}else{
				// INVISIBLE rather than GONE keeps the row height the same with or without a last
				// call time.
				viewholder.itemLastTime.setVisibility(View.INVISIBLE);
			}
			// The age from birth follows the sex label; with no birth only the sex text and a
			// trailing space are shown.
			if (!StringUtils.stringEmpty(friendItem.birth)){
				viewholder.itemUserSex.setText(LoginUserSession.getUserSex(friendItem.sex)+" "+DateFormatUtils.getAge(friendItem.birth));
			}else{
				viewholder.itemUserSex.setText(LoginUserSession.getUserSex(friendItem.sex)+" ");
			}
			// Only sex 1 gets the female styling; every other value gets the male styling.
			if (friendItem.sex==1){
				viewholder.itemUserSex.setBackgroundResource(R.drawable.bg_public_bable01_female);
				viewholder.itemUserSign.setBackgroundResource(R.drawable.bg_public_item_female);
				viewholder.itemUserSign.setTextColor(StringUtils.getResourceColor(R.color.female_text_color));
			}else{
				viewholder.itemUserSex.setBackgroundResource(R.drawable.bg_public_level);
				viewholder.itemUserSign.setBackgroundResource(R.drawable.bg_public_item_male);
				viewholder.itemUserSign.setTextColor(StringUtils.getResourceColor(R.color.male_text_color));
			}
			// signIsRead values other than 0 and 1 leave the visibility a recycled row already
			// had.
			if ( friendItem.signIsRead== 0) {
				viewholder.itemUserSign.setVisibility(View.VISIBLE);
			} else if (friendItem.signIsRead==1) {
				viewholder.itemUserSign.setVisibility(View.GONE);
			}
			// Only 0 counts as offline; any other value shows online in orange.
			if (friendItem.online==0){
				viewholder.itemOnline.setText("离线");
				viewholder.itemOnline.setTextColor(StringUtils.getResourceColor(R.color.default_hint_color));
			}else{
				viewholder.itemOnline.setText("在线");
				viewholder.itemOnline.setTextColor(StringUtils.getResourceColor(R.color.orange_text_color));
			}
		}
		return convertView;
	}

	private class ViewHolder {
		public ImageView itemImage;
		public TextView itemNickName;
		public TextView itemUserSex;
		public TextView itemUserSign;
		public TextView itemOnline;
		public TextView itemLastTime;
	}
}
