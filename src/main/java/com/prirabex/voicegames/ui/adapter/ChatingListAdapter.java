/*
 * Turns a list of MessageBody chat entries into rows for a conversation screen. getView reads each
 * entry's commType to pick one of four row builders: text, voice, missed call or system notice.
 * For text and voice, msg_send_type picks the layout: 0 gives the right-hand (own) layout and 1
 * gives the left-hand (friend) layout. Each builder inflates a new view instead of reusing
 * convertView. Taps and long presses are not handled here. They are forwarded as numeric event
 * codes through the FastCallBack and FastCallBackParameter set by the host. The friend's sex and
 * avatar are copied from baseUserInfo on every getView, before any builder reads them.
 */
package com.prirabex.voicegames.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.common.DateFormatUtils;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.event.FastCallBack;
import com.prirabex.voicegames.event.FastCallBackParameter;
import com.prirabex.voicegames.init.LoginUserSession;
import com.prirabex.voicegames.model.json.JsonMessageUserRequestInfoBean;
import com.prirabex.voicegames.ui.activity.chat.MessageBody;

import java.util.List;

public class ChatingListAdapter extends Base_BBSAdapter {
	protected static final String TAG = "ChatingListAdapter";
	private LayoutInflater layoutInflater = null;
	private List<MessageBody> friendListData = null;
	/**
	 * Starts at -1 and is refreshed from baseUserInfo in getView. setSoundView picks bubble art
	 * only for 0 and 1, so any other value leaves the layout's own images.
	 */
	private int friendSex = -1;
	/**
	 * Friend avatar source passed to setItemUserHead for friend rows. It stays null until
	 * baseUserInfo has been set.
	 */
	private String friendFace = null;
	private Context mContext;
	/**
	 * Receives per-message events: 1 voice tap, 2 failure-icon tap, 3 friend avatar, 4 own avatar,
	 * 5 avatar load, 6 missed-call tap.
	 */
	private FastCallBack fastCallBack;
	/**
	 * Receives long presses with the row position and the pressed view: code 1 for text bubbles,
	 * code 2 for voice and call rows.
	 */
	private FastCallBackParameter backParameter;
	public JsonMessageUserRequestInfoBean.BasicsMessageUserInfo baseUserInfo;

	public ChatingListAdapter(Context context, List<MessageBody> listData) {
		mContext = context;
		friendListData = listData;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * A null argument is ignored, so the previous friend info stays. No refresh is triggered, so
	 * the new info shows only on the next getView.
	 */
	public void setFriendBasicInfo(JsonMessageUserRequestInfoBean.BasicsMessageUserInfo friendInfo) {
		if (friendInfo != null) {
			this.baseUserInfo = friendInfo;
		}
	}

	public void setFastCallback(FastCallBack fastCallBack) {
		this.fastCallBack = fastCallBack;
	}

	public void setFastCallbackParameter(FastCallBackParameter callBackParameter) {
		this.backParameter = callBackParameter;
	}

	public List<MessageBody> getListData() {
		return friendListData;
	}

	/**
	 * Swaps the list reference and redraws. Passing null shows an empty list, because getCount
	 * returns 0 for null.
	 */
	public void ResetListData(List<MessageBody> data) {
		this.friendListData = data;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return friendListData != null ? friendListData.size() : 0;
	}

	@Override
	public MessageBody getItem(int position) {
		// Returns null for any out-of-range position or an empty list. getView then hands back
		// convertView untouched.
		return getCount() > 0 && position >= 0 && position < getCount() ? friendListData
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageBody item = getItem(position);
		// The previous message decides whether the time header shows. Row 0 has none, so its time
		// is always visible.
		MessageBody beforeBody = position == 0 ? null : getItem(position - 1);
		if (item != null) {
			// Copied before dispatch because the builders read friendSex and friendFace rather
			// than baseUserInfo.
			if (this.baseUserInfo != null) {
				friendSex = baseUserInfo.sex;
				friendFace = baseUserInfo.face;
			}
			// A commType other than 0–3 gets no builder, and convertView is returned exactly as
			// passed in.
			switch (item.commType) {
			case 0:
				convertView = initTextInfo(item, convertView, beforeBody,
						position);
				break;

			case 1:
				convertView = initSoundInfo(item, convertView, beforeBody,
						position);
				break;
			case 2:
				convertView = initTextDidNotCall(item, convertView, beforeBody,
						position);
				break;
			case 3:
				convertView = initTextSystem(item, convertView, beforeBody,
						position);
				break;
			}
		}
		return convertView;
	}

	/**
	 * 初始化语音消息
	 */
	public View initSoundInfo(final MessageBody itemInfo, View convertView,
			MessageBody beforePBody, final int position) {
		// The holder is never attached to the view with setTag. A fresh holder is filled from the
		// newly inflated row on every call.
		final RecrodeViewHolder viewHolder = new RecrodeViewHolder();
		// If msg_send_type is neither 0 nor 1, convertView stays as passed in, and the
		// findViewById calls below run on it.
		if (itemInfo.msg_send_type == 0) { // my send
			convertView = layoutInflater.inflate(R.layout.chat_item_sound_right,
					null);
		} else if (itemInfo.msg_send_type == 1) {
			convertView = layoutInflater.inflate(R.layout.chat_item_sound_left,
					null);
		}
		viewHolder.iv_community_face = (ImageView) convertView
				.findViewById(R.id.iv_community_face);
		viewHolder.iv_community_face.setTag(1);
		// The avatar tap reports code 4 for one's own message and 3 for the friend's, passing the
		// whole message.
		viewHolder.iv_community_face.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (fastCallBack != null) {
					if (itemInfo.msg_send_type == 0) {
						fastCallBack.callback(4,
								itemInfo);
					} else if (itemInfo.msg_send_type == 1) {
						fastCallBack.callback(3,
								itemInfo);
					}
				}
			}
		});
		viewHolder.tv_report_time = (TextView) convertView
				.findViewById(R.id.tv_report_time);
		viewHolder.iv_sounds_playing = (ProgressBar) convertView
				.findViewById(R.id.iv_sounds_playing);
		// 添加下载提示框
		viewHolder.downLoading = (ProgressBar) convertView
				.findViewById(R.id.download_progress);
		viewHolder.iv_sounds_default = (ImageView) convertView
				.findViewById(R.id.iv_sounds_playing_default);
		viewHolder.tv_sounds_length = (TextView) convertView
				.findViewById(R.id.tv_sounds_length);
		viewHolder.rl_play_sound = (LinearLayout) convertView
				.findViewById(R.id.rl_play_sound);
		// Returning true consumes the long press, so the bubble's click listener set in
		// setSoundView does not also fire.
		viewHolder.rl_play_sound.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (backParameter != null) {
					backParameter.callback(2,
							position, viewHolder.rl_play_sound);
				}
				return true;
			}
		});

		viewHolder.tv_send_failure = (ImageView) convertView
				.findViewById(R.id.msg_send_failure);
		// The failure icon is handled only for one's own messages. It is null-checked because a
		// layout may not contain it. send_result 1 shows it. Any other value uses INVISIBLE, which
		// keeps its space so the bubble does not shift.
		if (itemInfo.msg_send_type == 0) {
			if (viewHolder.tv_send_failure != null) {
				if (itemInfo.send_result == 1){
					// 发送失败
					viewHolder.tv_send_failure.setVisibility(View.VISIBLE);
				} else {
					viewHolder.tv_send_failure.setVisibility(View.INVISIBLE);
				}
				viewHolder.tv_send_failure
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (fastCallBack != null) {
									fastCallBack.callback(2, itemInfo);
								}

							}
						});
			}
		}
		
		// Fills in bubble colours, download or playing state, the time header, the duration label
		// and the play tap.
		setSoundView(viewHolder, itemInfo, beforePBody);// 设置信息
		return convertView;
	}

	/**
	 * 做不通电话处理 （展示）
	 */
	public View initTextDidNotCall(final MessageBody itemInfo,
			View convertView, MessageBody beforePBody, final int position) {
		final TextNotCallMessageHolder viewHolder = new TextNotCallMessageHolder();
		// Always uses the left-hand layout. Only the avatar and the avatar-tap code depend on
		// msg_send_type.
		convertView = layoutInflater.inflate(R.layout.chat_item_left_not_call,
				null);
		viewHolder.rl_call_layout = (LinearLayout) convertView
				.findViewById(R.id.rl_call_layout);
		viewHolder.iv_community_face = (ImageView) convertView
				.findViewById(R.id.iv_community_face);
		// 点击头像
		viewHolder.iv_community_face.setTag(1);
		viewHolder.iv_community_face.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (fastCallBack != null) {
					if (itemInfo.msg_send_type == 0) {
						fastCallBack.callback(4,
								itemInfo);
					} else if (itemInfo.msg_send_type == 1) {
						fastCallBack.callback(3,
								itemInfo);
					}
				}
			}
		});
		// A tap anywhere on the call row reports code 6 with the message.
		viewHolder.rl_call_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (fastCallBack != null) {
					fastCallBack.callback(6, itemInfo);
				}
			}
		});
		viewHolder.tv_report_time = (TextView) convertView
				.findViewById(R.id.tv_report_time);
		// Shares long-press code 2 with voice bubbles. The host tells them apart by position and
		// view.
		viewHolder.rl_call_layout.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (backParameter != null) {
					backParameter.callback(2,
							position, viewHolder.rl_call_layout);
				}
				return true;
			}
		});
		setShowTime(viewHolder.tv_report_time, itemInfo, beforePBody);
		// If msg_send_type is neither 0 nor 1, no avatar is loaded and the layout's default image
		// remains.
		if (itemInfo.msg_send_type == 1) {
			setItemUserHead(this.friendFace, viewHolder.iv_community_face);
		} else if (itemInfo.msg_send_type == 0) {
			setItemUserHead(LoginUserSession.getInstance()
					.getCurrentUserFacePath(), viewHolder.iv_community_face);
		}
		return convertView;
	}

	/**
	 * 显示服务器通知
	 */
	public View initTextSystem(final MessageBody itemInfo, View convertView,
			MessageBody beforePBody, final int position) {
		final TextSystemMessageHolder viewHolder = new TextSystemMessageHolder();
		// System notices get no avatar and no listeners, only a time header and text.
		convertView = layoutInflater
				.inflate(R.layout.chat_item_system_tips, null);
		viewHolder.tv_report_time = (TextView) convertView
				.findViewById(R.id.tv_report_time);
		viewHolder.tv_message_content = (TextView) convertView
				.findViewById(R.id.system_message_tips);
		setShowTime(viewHolder.tv_report_time, itemInfo, beforePBody);
		// The shown text is derived by StringUtils.getSystemCommondByStr from both the body and
		// msg_send_type. An empty body leaves the layout's text.
		if (!StringUtils.stringEmpty(itemInfo.msg_body)) {
			viewHolder.tv_message_content.setText(StringUtils
					.getSystemCommondByStr(itemInfo.msg_body,
							itemInfo.msg_send_type));
		}
		return convertView;
	}

	public View initTextInfo(final MessageBody itemInfo, View convertView,
			MessageBody beforePBody, final int position) {
		final TextMessageHolder viewHolder = new TextMessageHolder();
		if (itemInfo.msg_send_type == 0) { // my send
			convertView = layoutInflater.inflate(R.layout.chat_item_text_right,
					null);
		} else if (itemInfo.msg_send_type == 1) {
			convertView = layoutInflater.inflate(R.layout.chat_item_text_left,
					null);
		}

		viewHolder.iv_community_face = (ImageView) convertView
				.findViewById(R.id.iv_community_face);
		
		viewHolder.iv_community_face.setTag(1);
		viewHolder.iv_community_face.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (fastCallBack != null) {
					if (itemInfo.msg_send_type == 0) {
						fastCallBack.callback(4,
								itemInfo);
					} else if (itemInfo.msg_send_type == 1) {
						fastCallBack.callback(3,
								itemInfo);
					}
				}
			}
		});
		viewHolder.tv_report_time = (TextView) convertView
				.findViewById(R.id.tv_report_time);
		viewHolder.tv_message_content = (TextView) convertView
				.findViewById(R.id.tv_message_content);
		// Linkify.ALL makes web addresses, email addresses, phone numbers and map addresses in the
		// text clickable.
		viewHolder.tv_message_content.setAutoLinkMask(Linkify.ALL);
		// Long-pressing the text hands code 1, the position and the TextView to backParameter.
		viewHolder.tv_message_content
				.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						if (backParameter != null) {
							backParameter.callback(
									1, position,
									viewHolder.tv_message_content);
						}
						return true;
					}
				});
		
		viewHolder.tv_send_failure = (ImageView) convertView
				.findViewById(R.id.msg_send_failure);
		if (itemInfo.msg_send_type == 0) {
			if (viewHolder.tv_send_failure != null) {
				if (itemInfo.send_result == 1){
					// 发送失败
					viewHolder.tv_send_failure.setVisibility(View.VISIBLE);
				} else {
					viewHolder.tv_send_failure.setVisibility(View.INVISIBLE);
				}
				viewHolder.tv_send_failure
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (fastCallBack != null) {
									fastCallBack.callback(2, itemInfo);
								}
								
							}
						});
			}
		}
		
		setDefaultView(viewHolder, itemInfo, beforePBody);// 设置信息
		return convertView;
	}

	/* 设置声音view */
	private void setSoundView(final RecrodeViewHolder viewHolder,
			final MessageBody info, MessageBody beforeBody) {
		// Friend bubbles are blue for sex 0 and pink for sex 1. Own bubbles are always orange. The
		// indeterminate drawable is the animation shown while playing.
		if (info.msg_send_type == 1) {// 好友
			if (friendSex == 0) {// male_Friend
				viewHolder.iv_sounds_default
						.setImageResource(R.drawable.ani_blue_bubble00_r);
				// 正在播放
				Drawable d = mContext.getResources().getDrawable(
						R.drawable.male_playing_sign_right_state);
				viewHolder.iv_sounds_playing.setIndeterminateDrawable(d);
			} else if (friendSex == 1) {
				viewHolder.iv_sounds_default
						.setImageResource(R.drawable.ani_pink_bubble00_r);
				// 正在播放
				Drawable d = mContext.getResources().getDrawable(
						R.drawable.fmale_playing_sign_right_state);
				viewHolder.iv_sounds_playing.setIndeterminateDrawable(d);
			}
			// 好友头像
			setItemUserHead(this.friendFace, viewHolder.iv_community_face);
		} else {
			// mine
			viewHolder.iv_sounds_default
					.setImageResource(R.drawable.ani_orange_bubble00_l);
			Drawable d = mContext.getResources().getDrawable(
					R.drawable.my_send_msg_state);
			viewHolder.iv_sounds_playing.setIndeterminateDrawable(d);
			setItemUserHead(LoginUserSession.getInstance()
					.getCurrentUserFacePath(), viewHolder.iv_community_face);
		}
		// 处理是否在下载
		if (info.isShowAnim) {
			if (!checkDownloadLocal(info.msg_body)) {
				// 没有下载
				viewHolder.downLoading.setVisibility(View.VISIBLE);
				viewHolder.iv_sounds_playing.setVisibility(View.GONE);
				viewHolder.iv_sounds_default.setVisibility(View.GONE);
			} else {
				// 下载成功，播放
				viewHolder.downLoading.setVisibility(View.GONE);
				viewHolder.iv_sounds_playing.setVisibility(View.VISIBLE);
				viewHolder.iv_sounds_default.setVisibility(View.GONE);
			}
		} else {
			viewHolder.downLoading.setVisibility(View.GONE);
			viewHolder.iv_sounds_playing.setVisibility(View.GONE);
			viewHolder.iv_sounds_default.setVisibility(View.VISIBLE);
		}
		setShowTime(viewHolder.tv_report_time, info, beforeBody);
		// The label is capped at 60. For example, size 75 shows 60″ and size 12 shows 12″. The
		// suffix is a fullwidth double-quote mark.
		if (info.size > 60) {
			viewHolder.tv_sounds_length.setText("60\uff02");
		} else {
			viewHolder.tv_sounds_length.setText(info.size + "\uff02");
		}
		// Tapping the bubble reports code 1 with the message. The host starts playback and then
		// redraws with isShowAnim set.
		viewHolder.rl_play_sound.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (fastCallBack != null) {
					fastCallBack.callback(1, info);
				}
			}
		});
	}

	private void setDefaultView(TextMessageHolder viewHolder,
			MessageBody info, MessageBody beforePBody) {
		// This is the text-row counterpart of setSoundView: time header, avatar by sender, then
		// body.
		setShowTime(viewHolder.tv_report_time, info, beforePBody);
		if (info.msg_send_type == 1) {
			setItemUserHead(this.friendFace, viewHolder.iv_community_face);
		} else if (info.msg_send_type == 0) {
			setItemUserHead(LoginUserSession.getInstance()
					.getCurrentUserFacePath(), viewHolder.iv_community_face);
		}
		// An empty body leaves whatever text the inflated layout already holds.
		if (!StringUtils.stringEmpty(info.msg_body))
			viewHolder.tv_message_content.setText(info.msg_body);
	}

	/**
	 * setItemBBsHeadBitmap is inherited from Base_BBSAdapter. Whatever its callback reports is
	 * forwarded as code 5 with a null payload, and the event model and object are dropped.
	 */
	public void setItemUserHead(String faceUrl, final ImageView userHead) {
		setItemBBsHeadBitmap(faceUrl, userHead, new FastCallBack() {

			@Override
			public void callback(int eventModel, Object obj) {
				if (fastCallBack != null) {
					fastCallBack.callback(5, null);
				}
			}
		});
	}

	public void setShowTime(TextView timeText, MessageBody msgBody,
			MessageBody beforeBody) {
		// The header shows when there is no earlier message, or when the gap exceeds 300000 ms
		// (five minutes). It also shows for every call and system entry. For example, a previous
		// tick of 1,000,000 and a current tick of 1,200,000 give 200,000, so it is hidden. A
		// current tick of 1,400,000 gives 400,000, so it is shown. A gap of exactly 300000 stays
		// hidden because the test is strict.
		if (msgBody != null) {
			if (beforeBody == null) {
				timeText.setVisibility(View.VISIBLE);
				timeText.setText(DateFormatUtils
						.formatDateTime(msgBody.msg_tick));
			} else {
				// 与上条相差超过5分钟，或是电话、服务器消息时显示时间
				if (msgBody.msg_tick - beforeBody.msg_tick > 300000L
						|| msgBody.commType == 2 || msgBody.commType == 3) {
					timeText.setVisibility(View.VISIBLE);
					timeText.setText(DateFormatUtils
							.formatDateTime(msgBody.msg_tick));
				} else {
					timeText.setVisibility(View.GONE);
				}
			}
		} else {
			timeText.setVisibility(View.GONE);
		}
	}

	/*
	 * 语音item
	 */
	private class RecrodeViewHolder {
		TextView tv_report_time;
		ProgressBar iv_sounds_playing;
		ProgressBar downLoading;
		ImageView iv_sounds_default;
		ImageView iv_community_face;
		ImageView tv_send_failure;
		TextView tv_sounds_length;
		LinearLayout rl_play_sound;
	}
	
	/*
	 * 文本item
	 */
	private class TextMessageHolder {
		TextView tv_report_time;
		TextView tv_message_content;
		ImageView iv_community_face;
		ImageView tv_send_failure;
	}

	/**
	 * 不通电话邀请item
	 */
	private class TextNotCallMessageHolder {
		TextView tv_report_time;
		ImageView iv_community_face;
		LinearLayout rl_call_layout;
	}

	/**
	 * 服务器消息item
	 */
	private class TextSystemMessageHolder {
		TextView tv_report_time;
		TextView tv_message_content;
	}
}
