/*
 * Binds the reply entries of one thread into list rows, each showing an avatar, a sender-to-target
 * name line, a voice clip bubble with its length, and either a send time or a call-back button.
 * The owner supplies rows through ResetListData, picks the left or right layout through
 * setShowContent, and gives the thread record or a reply flag that decide how names are colored.
 * getView builds every row through setView, which reads the item's playback flag, the local
 * download check from the base adapter and the logged-in user id. Taps and long presses are handed
 * to the FastCallBackParameter with codes 0, 1 and 2.
 */
package com.prirabex.voicegames.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.common.DateFormatUtils;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.event.FastCallBackParameter;
import com.prirabex.voicegames.init.LoginUserSession;
import com.prirabex.voicegames.model.json.BasicsBBSInfo;
import com.prirabex.voicegames.model.json.JsonCommunityFloorListLookBean.ResultCommunityFloorListChild;
import com.prirabex.voicegames.ui.view.MyTextView;

import java.util.List;

public class CommunityFloorListLookAdapter extends Base_BBSAdapter {
	private LayoutInflater layoutInflater = null;
	private List<ResultCommunityFloorListChild> friendListData = null;
	private Context mContext;
	/**
	 * Chooses the left or right row layout and the matching bubble drawables for every row; it
	 * takes effect only on the next bind.
	 */
	private boolean isShowContentLeft = false;
	/**
	 * Used only to test whether the logged-in user owns the thread when coloring the sender name
	 * outside reply mode.
	 */
	private BasicsBBSInfo bbsInfo = null;
	private FastCallBackParameter fastCallBack;
	private boolean isReply = false;
	
	public CommunityFloorListLookAdapter(Context context) {
		super();
		layoutInflater = LayoutInflater.from(context);
		mContext = context;
	}

	public void setShowContent(boolean isLeft) {
		isShowContentLeft = isLeft;
	}

	public List<ResultCommunityFloorListChild> getListData() {
		return friendListData;
	}

	public void ResetListData(List<ResultCommunityFloorListChild> childData) {
		this.friendListData = childData;
		this.notifyDataSetChanged();
	}
	
	/**
	 * A null argument keeps the previous thread record, but the reply flag is cleared either way,
	 * so calling this after setBasicsBBSInfo(true) undoes reply mode.
	 */
	public void setBasicsBBSInfo(BasicsBBSInfo bbsinfo) {
		if (bbsinfo != null) {
			this.bbsInfo = bbsinfo;
		}
		this.isReply = false;
	}
	
	/**
	 * When true, the name coloring in setView depends only on whether the sender is the logged-in
	 * user, ignoring the thread record.
	 */
	public void setBasicsBBSInfo(boolean isreply) {
		//标志是回复的楼层
		this.isReply = isreply;
	}

	public void setFastCallback(FastCallBackParameter fastCallBack) {
		if (fastCallBack != null) {
			this.fastCallBack = fastCallBack;
		}
	}
	@Override
	public int getCount() {
		// An empty or null list both give 0 rows.
		return friendListData != null && friendListData.size() > 0 ? friendListData.size() : 0;
	}

	@Override
	public ResultCommunityFloorListChild getItem(int postion) {
		// Returns null only when the list is null or empty; otherwise List.get throws for an
		// out-of-range position.
		return friendListData != null && friendListData.size() > 0 ? friendListData.get(postion) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Matches by id and removes only the first matching row; itemInfo must be non-null because its
	 * id is read on every pass. The same list is passed back to ResetListData, so the view
	 * refreshes even when nothing matched.
	 */
	public synchronized void deleteFloorChildItem(ResultCommunityFloorListChild itemInfo) {
		List<ResultCommunityFloorListChild> tempData = friendListData;
		if (tempData != null && tempData.size() > 0) {
			for(int i=0;i<tempData.size();i++) {
				ResultCommunityFloorListChild bbsInfo = tempData.get(i);
				if (bbsInfo != null && bbsInfo.id == itemInfo.id) {
					// The loop stops right after removing, so it never reads indexes that shifted
					// because of the removal.
					tempData.remove(bbsInfo);
				    break;
				}
			}
			
			this.ResetListData(tempData);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ResultCommunityFloorListChild itemInfo = getItem(position);
		ViewHolder viewholder = null;
		
		// For a null item the passed-in convertView is returned unchanged, which may be null.
		if(itemInfo != null) {
				if (isShowContentLeft) {
					// A fresh row is inflated on every call, so each bind starts from the layout's
					// default visibilities and texts.
					convertView = layoutInflater.inflate(R.layout.bbs_look_floor_item_left, null);
				} else {
					convertView = layoutInflater.inflate(R.layout.bbs_look_floor_item_right, null);
				}

			viewholder = new ViewHolder();
			viewholder.iv_community_face = (ImageView) convertView.findViewById(R.id.iv_icon);
			viewholder.tv_community_user_name = (MyTextView) convertView.findViewById(R.id.tv_community_user_name);
			viewholder.tv_report_time = (MyTextView) convertView.findViewById(R.id.tv_community_time);
			viewholder.tv_report_call = (MyTextView) convertView.findViewById(R.id.tv_start_call);
			viewholder.iv_sounds_playing = (ProgressBar) convertView.findViewById(R.id.iv_sounds_playing);
			viewholder.downLoading = (ProgressBar) convertView.findViewById(R.id.download_progress);
			viewholder.iv_sounds_default = (ImageView) convertView.findViewById(R.id.iv_sounds_playing_default);
			viewholder.tv_sounds_length = (MyTextView) convertView.findViewById(R.id.tv_sounds_length);
			viewholder.rl_play_sound = (LinearLayout) convertView.findViewById(R.id.rl_play_sound);
			
			setView(viewholder, itemInfo);
		}

		return convertView;
	}

	private void setView(ViewHolder viewholder, final ResultCommunityFloorListChild itemInfo) {
		if(itemInfo != null) {
            // Sex 0 gets blue bubbles and 1 pink ones, each mirrored for the chosen side; any
            // other value keeps whatever drawables the layout defines.
            if (itemInfo.sex == 0) {
                if (isShowContentLeft) {
                    viewholder.iv_sounds_default.setImageResource(R.drawable.ani_blue_bubble00_l);
                    Drawable d = mContext.getResources().getDrawable(R.drawable.male_playing_sign_left_state);
                    viewholder.iv_sounds_playing.setIndeterminateDrawable(d);
                } else {
                    viewholder.iv_sounds_default.setImageResource(R.drawable.ani_blue_bubble00_r);
                    Drawable d = mContext.getResources().getDrawable(R.drawable.male_playing_sign_right_state);
                    viewholder.iv_sounds_playing.setIndeterminateDrawable(d);
                }
            } else if (itemInfo.sex == 1) {
                if (isShowContentLeft) {
                    viewholder.iv_sounds_default.setImageResource(R.drawable.ani_pink_bubble00_l);
                    Drawable d = mContext.getResources().getDrawable(R.drawable.fmale_playing_sign_left_state);
                    viewholder.iv_sounds_playing.setIndeterminateDrawable(d);
                } else {
                    viewholder.iv_sounds_default.setImageResource(R.drawable.ani_pink_bubble00_r);
                    Drawable d = mContext.getResources().getDrawable(R.drawable.fmale_playing_sign_right_state);
                    viewholder.iv_sounds_playing.setIndeterminateDrawable(d);
                }
            }

			
			// While a clip is active the name marquees; otherwise it is cut with an ellipsis at
			// the end.
			if (itemInfo.isStartAnim) {
			    viewholder.iv_sounds_playing.setVisibility(View.VISIBLE);
			    viewholder.iv_sounds_default.setVisibility(View.GONE);
				viewholder.tv_community_user_name.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				// Until the clip is stored locally only the download spinner shows, and the call
				// and time views keep their layout defaults.
				if (!checkDownloadLocal(itemInfo.content)) {
			    	viewholder.downLoading.setVisibility(View.VISIBLE);	
			    	viewholder.iv_sounds_playing.setVisibility(View.GONE);
			    	viewholder.iv_sounds_default.setVisibility(View.GONE);
			    } else {
			    	viewholder.downLoading.setVisibility(View.GONE);	
			    	viewholder.iv_sounds_playing.setVisibility(View.VISIBLE);
			    	viewholder.iv_sounds_default.setVisibility(View.GONE);
			    	long userID = LoginUserSession.getInstance().getUsserId();
		        		// The call button replaces the time only when the reply targets the
		        		// logged-in user and was sent by someone else; a user replying to themself
		        		// still sees the time.
		        		if (itemInfo != null && itemInfo.objid == userID && itemInfo.uid != userID) {
		        		  //回复的是当前用户时显示回拨按钮，隐藏发送时间
		        		    viewholder.tv_report_call.setVisibility(View.VISIBLE);
		        		    viewholder.tv_report_time.setVisibility(View.GONE);
		        		} else {
		        		    viewholder.tv_report_call.setVisibility(View.GONE);
		        		    viewholder.tv_report_time.setVisibility(View.VISIBLE);
		        		}
			    }
			    
			} else {
				// Idle state: static bubble shown, spinners hidden, and the time always shown in
				// place of the call button.
				viewholder.iv_sounds_playing.setVisibility(View.GONE);
				viewholder.iv_sounds_default.setVisibility(View.VISIBLE);	
				viewholder.downLoading.setVisibility(View.GONE);		
				viewholder.tv_community_user_name.setEllipsize(TextUtils.TruncateAt.END);
			    viewholder.tv_report_call.setVisibility(View.GONE);
			    viewholder.tv_report_time.setVisibility(View.VISIBLE);
			}
			
			setItemBBsHeadBitmap(itemInfo.face, viewholder.iv_community_face, null);
			
			// Lengths are capped for display: a size of 75 shows 60＂, a size of 12 shows 12＂.
			if (itemInfo.size > 60) {
			    viewholder.tv_sounds_length.setText("60＂");
			} else {
			    viewholder.tv_sounds_length.setText(itemInfo.size + "＂");
			}
			

			//回复楼层时
			if (!StringUtils.stringEmpty(itemInfo.nick)) {
			    // Builds the name line as nick, then the three characters 回复:, then objnick;
			    // objnick must be non-null because its length is read for the span below.
			    String content = new StringBuilder(String.valueOf(itemInfo.nick))
			    .append("回复:")
			    .append(itemInfo.objnick).toString();
			    
			    ForegroundColorSpan nameColor = new ForegroundColorSpan(StringUtils.getResourceColor(R.color.default_gray_color));
			    ForegroundColorSpan replyNameColor = new ForegroundColorSpan(StringUtils.getResourceColor(R.color.default_hint_color));
			    //主楼层的话题显示橙色
			    ForegroundColorSpan mainNameColor = new ForegroundColorSpan(StringUtils.getResourceColor(R.color.orange_text_color));
			    SpannableStringBuilder builder = new SpannableStringBuilder(content);
			    // In reply mode the sender name turns orange when the logged-in user wrote this
			    // reply; otherwise it is gray.
			    if (isReply) {
			    	if (itemInfo.uid == LoginUserSession.getInstance().getUsserId()) {
			    		builder.setSpan(mainNameColor, 0, itemInfo.nick.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			    	} else {
		    			builder.setSpan(nameColor, 0, itemInfo.nick.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			    	}
			    } else {
			    	long userID = LoginUserSession.getInstance().getUsserId();
				    // Outside reply mode orange needs both this reply and the thread
				    // (bbsInfo.userid) to belong to the logged-in user; with no thread record the
				    // name stays gray.
				    if (bbsInfo != null && itemInfo.uid == userID && (bbsInfo.userid == userID)) {
			    		builder.setSpan(mainNameColor, 0, itemInfo.nick.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				    } else {
		    			builder.setSpan(nameColor, 0, itemInfo.nick.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				    }
			    }
			    
			    // For nick Ann and objnick Bo the text is Ann回复:Bo, 8 characters long: the name
			    // span covers 0 to 3 and this span covers 3 to 8, that is the separator plus the
			    // target name.
			    builder.setSpan(replyNameColor, itemInfo.nick.length(), itemInfo.nick.length() + 3 + itemInfo.objnick.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			    viewholder.tv_community_user_name.setText(builder);
			}
				

			if(itemInfo.time > 0) {
			    // The server time is in seconds, so it is scaled to milliseconds; a time of 0 or
			    // less leaves the layout's text.
			    viewholder.tv_report_time.setText(DateFormatUtils.formatDateTimeByBBS(itemInfo.time * 1000L));
			}
			
			viewholder.rl_play_sound.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (fastCallBack != null) {
						// Code 0 with the row's item for a tap on the voice area.
						fastCallBack.callback(0, itemInfo, null);
					}
				}
			});
			
			viewholder.tv_report_call.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (fastCallBack != null) {
						// Code 2 with the row's item for a tap on the call-back button.
						fastCallBack.callback(2, itemInfo, null);
					}
				}
			});
			
			
			//语音区域的长按
			viewholder.rl_play_sound.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (fastCallBack != null) {
						// The item travels as the view's tag because code 1 passes the pressed
						// view instead of the item.
						v.setTag(itemInfo);
						fastCallBack.callback(1, v, null);
					}
					// Returning false leaves the long press unconsumed, so the click listener
					// above can still fire.
					return false;
				}
			}); 

		}
	}
	
	private class ViewHolder {
		ImageView iv_community_face;
		MyTextView tv_community_user_name;
		MyTextView tv_report_time;
		ImageView iv_sounds_default;
		ProgressBar iv_sounds_playing;
		ProgressBar downLoading;
		MyTextView tv_sounds_length;
		MyTextView tv_report_call;
		LinearLayout rl_play_sound;
	}
}
