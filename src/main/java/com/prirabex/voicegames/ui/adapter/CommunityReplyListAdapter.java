/*
 * Shows the replies the logged-in user has received, one row per reply, each with avatar, name,
 * topic line, time and a playable voice bubble. ResetListData swaps in the caller's list and
 * refreshes; getView inflates a new row for every position, fills a holder and lets setView bind
 * it. Playback state follows the item's isStartAnim flag and whether checkDownloadLocal finds the
 * audio, and a tap on the bubble goes to the FastCallBack with code 1.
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

import com.ralbevio.sd.R;
import com.prirabex.voicegames.common.DateFormatUtils;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.event.FastCallBack;
import com.prirabex.voicegames.model.json.JsonCommunityOwnReplyBean;
import com.prirabex.voicegames.ui.view.MyTextView;

import java.util.List;

/**
 * 社区话题回复列表数据
 */
public class CommunityReplyListAdapter extends Base_BBSAdapter {
    protected static final String                     TAG           = "CommunityListAdapter";
    private LayoutInflater                            layoutInflater;
    private Context                                   context;
    private List<JsonCommunityOwnReplyBean.OwnReplyInfo> communityReplyData; // 服务器返回的社区话题列表数据集合
    /** 回调类对象 */
    private FastCallBack fastCallBack;

    public CommunityReplyListAdapter(Context context) { 
        this.context = context;
        // 载入layout
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 对外提供回调接口的对象
     * 
     * @param fastCallBack
     */
    public void setFastCallback(FastCallBack fastCallBack) {
        // Null is ignored, so an existing callback is never cleared; until one is set, taps on the
        // bubble do nothing.
        if (fastCallBack != null) {
            this.fastCallBack = fastCallBack;
        }
    }
    public List<JsonCommunityOwnReplyBean.OwnReplyInfo>  getListData(){
        // Returns the very list last passed to ResetListData, or null before any call.
        return communityReplyData;
    }
    public void ResetListData(List<JsonCommunityOwnReplyBean.OwnReplyInfo> listData){
        // The caller's list is kept by reference, not copied.
        communityReplyData = listData;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return communityReplyData != null ? communityReplyData.size() : 0;
    }

    @Override
    public JsonCommunityOwnReplyBean.OwnReplyInfo getItem(int position) {
        // Out-of-range or negative positions, and a null or empty list, give null instead of
        // throwing.
        return  getCount() > 0 && position >= 0 && position < getCount() ?  communityReplyData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View converseView, ViewGroup arg2) {
        ViewHolder viewHolder = new ViewHolder();
        // Every call inflates a new row and ignores converseView.
        converseView = layoutInflater.inflate(R.layout.bbs_reply_item, null);
        viewHolder.iv_reply_userface = (ImageView) converseView.findViewById(R.id.iv_community_face);
        viewHolder.tv_reply_username = (MyTextView) converseView.findViewById(R.id.tv_community_user_name);
        viewHolder.tv_user_replytime = (MyTextView) converseView.findViewById(R.id.tv_report_time);
        viewHolder.tv_card_disign = (MyTextView) converseView.findViewById(R.id.tv_card_disign);
        viewHolder.iv_reply_sounds_default = (ImageView) converseView.findViewById(R.id.iv_sounds_playing_default);
        viewHolder.iv_reply_sounds_playing = (ProgressBar) converseView.findViewById(R.id.iv_sounds_playing);
        viewHolder.downLoading = (ProgressBar) converseView.findViewById(R.id.download_progress);
        viewHolder.tv_reply_sounds_length = (MyTextView) converseView.findViewById(R.id.tv_sounds_length);
        viewHolder.rl_play_reply_sound = (LinearLayout) converseView.findViewById(R.id.rl_play_sound);
        // The item is fetched after the views are looked up; setView then reads its fields
        // directly.
        final JsonCommunityOwnReplyBean.OwnReplyInfo info = getItem(position);
        setView(viewHolder,info);

        return converseView;
    }
    /**
     * 为设置的控件显示数据内容
     * @param viewHolder
     * @param info
     */
    private void setView(ViewHolder viewHolder, final JsonCommunityOwnReplyBean.OwnReplyInfo info){
        // Replies always use the right-hand bubble art; sex 0 is blue, 1 is pink, and other values
        // keep the layout's default images.
        if (info.sex == 0) {
            viewHolder.iv_reply_sounds_default.setImageResource(R.drawable.ani_blue_bubble00_r);
            Drawable d = context.getResources().getDrawable(R.drawable.male_playing_sign_right_state);
            viewHolder.iv_reply_sounds_playing.setIndeterminateDrawable(d);
        } else if (info.sex == 1) {
            viewHolder.iv_reply_sounds_default.setImageResource(R.drawable.ani_pink_bubble00_r);
            Drawable d = context.getResources().getDrawable(R.drawable.fmale_playing_sign_right_state);
            viewHolder.iv_reply_sounds_playing.setIndeterminateDrawable(d);
        }
        // While playing, the spinner shows until checkDownloadLocal reports the audio as local,
        // then the playing animation takes over.
        if (info.isStartAnim) {
            if (!checkDownloadLocal(info.content)) {// 开始下载
                viewHolder.downLoading.setVisibility(View.VISIBLE);
                viewHolder.iv_reply_sounds_playing.setVisibility(View.GONE);
                viewHolder.iv_reply_sounds_default.setVisibility(View.GONE);
            } else {// 如果完成下载
                viewHolder.downLoading.setVisibility(View.GONE);// 设置播放显示
                viewHolder.iv_reply_sounds_playing.setVisibility(View.VISIBLE);
                viewHolder.iv_reply_sounds_default.setVisibility(View.GONE);
            }
        } else {
            viewHolder.downLoading.setVisibility(View.GONE);
            viewHolder.iv_reply_sounds_playing.setVisibility(View.GONE);
            viewHolder.iv_reply_sounds_default.setVisibility(View.VISIBLE);  
        }
        setItemBBsHeadBitmap(info.face, viewHolder.iv_reply_userface, null);
        // Empty fields keep the layout's own text instead of blanking it.
        if (!StringUtils.stringEmpty(info.nick)) {
            viewHolder.tv_reply_username.setText(info.nick);
        }
        if (!StringUtils.stringEmpty(info.title)) {
            // For title T the line reads 在主题《T》中回复我.
            viewHolder.tv_card_disign.setText("在主题《" + info.title + "》中回复我");
        }
        // Times of zero or less are not shown; others are scaled by 1000 as a long before
        // formatting, e.g. 1500 becomes 1500000.
        if (info.time > 0) {
            viewHolder.tv_user_replytime.setText(DateFormatUtils
                    .formatDateTimeByBBS((info.time * 1000L)));
        }
        // Lengths are capped at 60 on screen: 75 shows 60＂.
        if (info.size > 60) {
            viewHolder.tv_reply_sounds_length.setText("60＂");
        } else {
            viewHolder.tv_reply_sounds_length.setText(info.size + "＂");
        }
        viewHolder.rl_play_reply_sound.setOnClickListener( new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (fastCallBack != null) {
                    // Code 1 hands the tapped reply to the callback for playback.
                    fastCallBack.callback(1,info);//开始播放
                }
            }
        });
    }
     
    class ViewHolder {
        /** 回复用户名称 */
        MyTextView        tv_reply_username;
        /** 回复时间 */
        MyTextView        tv_user_replytime;
        /** 语音长度 */
        MyTextView        tv_reply_sounds_length;
        /** 回复所在主题说明 */
        MyTextView        tv_card_disign;
        /** 社区语音未播放状态的标记图片 */
        ImageView        iv_reply_sounds_default;
        /** 社区语音播放状态的标记图片 */
        ProgressBar      iv_reply_sounds_playing;
        /** 播放语音的点击区域 */
        LinearLayout     rl_play_reply_sound;
        /** 回复用户头像 */
        ImageView        iv_reply_userface;
        ProgressBar      downLoading;
    }
}
