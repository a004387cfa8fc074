/*
 * Binds thread summary records to rows of one list, each showing an avatar, nickname, title, click
 * and like counts, a pinned flag, a post time and a voice clip bubble with its length. The owner
 * replaces the data with ResetListData and registers a FastCallBack. getView inflates a fresh row
 * every time and hands it to setView, which picks the bubble look from the record's sex and
 * playback flag and the base adapter's local download check. A tap on the voice area sends code 1
 * with the record to the callback.
 */
package com.prirabex.voicegames.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.common.DateFormatUtils;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.event.FastCallBack;
import com.prirabex.voicegames.model.json.BasicsBBSInfo;
import com.prirabex.voicegames.ui.view.MyTextView;

import java.util.List;

public class CommunityListAdapter extends Base_BBSAdapter {
	protected static final String TAG = "CommunityListAdapter";
	private Context mContext;
	private LayoutInflater layoutInflater = null;
	private List<BasicsBBSInfo> friendListData = null;
	private FastCallBack fastCallBack;
	
	public CommunityListAdapter(Context context) {
        super();
        mContext=context;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    /**
     * A null argument keeps any previously registered callback.
     */
    public void setFastCallback(FastCallBack fastCallBack) {
        if (fastCallBack != null) {
            this.fastCallBack = fastCallBack;
        }
    }
    
    public List<BasicsBBSInfo> getListData() {
		return friendListData;
	}
	
	public void ResetListData(List<BasicsBBSInfo> data) {
		this.friendListData = data;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return friendListData != null ? friendListData.size() : 0;
	}

	@Override
	public BasicsBBSInfo getItem(int postion) {
		// Positions outside 0 to getCount() minus 1, or an empty list, give null instead of
		// throwing.
		return getCount() > 0 && postion >= 0 && postion < getCount() ? 
				friendListData.get(postion) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) { 
		ViewHolder viewHolder = new ViewHolder();
		// Inflating anew each call means every row starts from the layout's defaults, so fields
		// skipped in setView show those defaults.
		convertView = layoutInflater.inflate(R.layout.bbs_main_list_item, null);
		viewHolder.iv_community_face = (ImageView) convertView.findViewById(R.id.iv_community_face);
		viewHolder.iv_community_face.setTag(1);
		viewHolder.tv_community_user_name = (MyTextView) convertView.findViewById(R.id.tv_community_user_name);
		viewHolder.tv_click_count = (MyTextView) convertView.findViewById(R.id.click_count);
		viewHolder.tv_like = (MyTextView) convertView.findViewById(R.id.thumbup_count);
		viewHolder.tv_top_flag = (MyTextView) convertView.findViewById(R.id.tv_community_top);
		viewHolder.tv_report_time = (MyTextView) convertView.findViewById(R.id.tv_report_time);
		viewHolder.tv_card_disign = (MyTextView) convertView.findViewById(R.id.tv_card_disign);
		viewHolder.iv_sounds_playing = (ProgressBar) convertView.findViewById(R.id.iv_sounds_playing);
		viewHolder.downLoading = (ProgressBar) convertView.findViewById(R.id.download_progress);
		viewHolder.iv_sounds_default = (ImageView) convertView.findViewById(R.id.iv_sounds_playing_default);
		viewHolder.tv_sounds_length = (TextView) convertView.findViewById(R.id.tv_sounds_length);
		viewHolder.rl_play_sound = (LinearLayout) convertView.findViewById(R.id.rl_play_sound);
		
		final BasicsBBSInfo info = getItem(position);
		setView(viewHolder, info);
		
		return convertView;
	}
	
	private void setView(ViewHolder viewHolder, final BasicsBBSInfo info) {
        // Only right-side bubbles are used: sex 0 is blue and 1 pink; any other value keeps the
        // layout's drawables.
        if (info.sex == 0) {
           	viewHolder.iv_sounds_default.setImageResource(R.drawable.ani_blue_bubble00_r);
            Drawable d = mContext.getResources().getDrawable(R.drawable.male_playing_sign_right_state);
            viewHolder.iv_sounds_playing.setIndeterminateDrawable(d);
        } else if (info.sex == 1) {
           	viewHolder.iv_sounds_default.setImageResource(R.drawable.ani_pink_bubble00_r);
            Drawable d = mContext.getResources().getDrawable(R.drawable.fmale_playing_sign_right_state);
            viewHolder.iv_sounds_playing.setIndeterminateDrawable(d);
        }
		
		 // An active clip shows the download spinner until the file is local and then the playing
		 // spinner; an inactive one shows only the static bubble.
		 if (info.isShowAnim) {
			    if (!checkDownloadLocal(info.content)) {
			    	viewHolder.downLoading.setVisibility(View.VISIBLE);	
			    	viewHolder.iv_sounds_playing.setVisibility(View.GONE);
			    	viewHolder.iv_sounds_default.setVisibility(View.GONE);
			    } else {
			    	viewHolder.downLoading.setVisibility(View.GONE);	
			    	viewHolder.iv_sounds_playing.setVisibility(View.VISIBLE);
			    	viewHolder.iv_sounds_default.setVisibility(View.GONE);
			    }
		} else {
			viewHolder.downLoading.setVisibility(View.GONE);	
			viewHolder.iv_sounds_playing.setVisibility(View.GONE);
			viewHolder.iv_sounds_default.setVisibility(View.VISIBLE);
		}
		
		// An empty nickname or title leaves the layout's text rather than clearing it.
		if (!StringUtils.stringEmpty(info.nick)) {
			viewHolder.tv_community_user_name.setText(info.nick);
		}
		
		viewHolder.tv_click_count.setText(String.valueOf(info.click));
		viewHolder.tv_like.setText(String.valueOf(info.like));
		
		// Only a sticky value of exactly 1 shows the pinned flag.
		if (info.sticky == 1) {
			viewHolder.tv_top_flag.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tv_top_flag.setVisibility(View.GONE);
		}
		
		if (!StringUtils.stringEmpty(info.title)) {
			viewHolder.tv_card_disign.setText(info.title);
		}
		
		// Seconds are scaled to milliseconds before formatting; a time of 0 or less is not shown.
		if(info.time > 0) {
			 viewHolder.tv_report_time.setText(DateFormatUtils.formatDateTimeByBBS(info.time * 1000L));
		}
		
		// Lengths over 60 display as 60＂, so a 90-second clip reads 60＂ and a 5-second one reads
		// 5＂.
		if (info.size > 60) {
		    viewHolder.tv_sounds_length.setText("60＂");
		} else {
		    viewHolder.tv_sounds_length.setText(info.size + "＂");
		}
		
		setItemBBsHeadBitmap(info.face, viewHolder.iv_community_face, null);
		
		viewHolder.rl_play_sound.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (fastCallBack != null) {
					// Code 1 with the row's record; nothing happens when no callback is
					// registered.
					fastCallBack.callback(1, info);
				}
			}
		});
	}
	
	private class ViewHolder {
	    ImageView iv_community_face;
	    MyTextView tv_community_user_name;
	    MyTextView tv_click_count;
	    MyTextView tv_like;
	    MyTextView tv_top_flag;
	    MyTextView tv_report_time;
	    MyTextView tv_card_disign;
	    ImageView iv_sounds_default;
	    ProgressBar iv_sounds_playing;
	    ProgressBar downLoading;
	    TextView tv_sounds_length;
	    LinearLayout rl_play_sound;
	}
}
