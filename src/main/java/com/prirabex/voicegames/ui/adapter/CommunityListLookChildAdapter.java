/*
 * Holds the reply rows shown under one forum post and turns each into a chat-bubble view whose
 * side, colours, playback state and buttons come from the item. Callers load data through
 * resetAdapterData, which runs the list through getShowListData to drop null entries, optionally
 * keep only the first count, and stamp each kept item with the chosen side. getView inflates the
 * left or right layout by that stamp and hands it to setView, which reads the item, the logged-in
 * user id and the optional bbsInfo. Taps are not acted on here; they go to the
 * FastCallBackParameter with codes 3, 4 and 5.
 */
package com.prirabex.voicegames.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.common.DateFormatUtils;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.event.FastCallBackParameter;
import com.prirabex.voicegames.init.LoginUserSession;
import com.prirabex.voicegames.model.json.BasicsBBSInfo;
import com.prirabex.voicegames.model.json.ResultCommunityList;
import com.prirabex.voicegames.model.json.ResultCommunityListChild;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区看帖数据适配器
 */
public class CommunityListLookChildAdapter extends Base_BBSAdapter {

    /** LayoutInflater */
    private LayoutInflater      mInflater;
    /** 上下文对象 */
    private Context             mContext;
    /** 看帖中子楼层显示数据集合 */
    private List<ResultCommunityListChild> childAllListData;
    /** 为true时只显示前count条数据 */
    private boolean isShowFoot              = false;
    /** 父类item数据对象 */
    private ResultCommunityList parentItemInfo = null;
    /** bbs信息对象 */
    private BasicsBBSInfo bbsInfo            = null;

    /** 回调类对象 */
    private FastCallBackParameter fastCallBack;

    /**
     * 设置是否只显示前count条数据
     * 
     * @param isShowFoot
     *            true 只显示前count条数据
     */
    public void setShowFoot(boolean isShowFoot) {
        // Read only by the three-argument resetAdapterData, so it must be set before that call to
        // take effect.
        this.isShowFoot = isShowFoot;
    }

    /**
     * The context is kept for drawable lookups in setView; the inflater is built once from it.
     */
    public CommunityListLookChildAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }
    /**
     * 设置头部信息对象
     * @param info
     */
    public void setBasicsBBSInfo(BasicsBBSInfo info){
        // A null argument is ignored, so once set the header info cannot be cleared; while it is
        // still null, no reply name gets the orange highlight in setView.
        if(info != null)
            bbsInfo = info;
    }
    /**
     * 对外提供回调接口的对象
     * 
     * @param fastCallBack
     */
    public void setFastCallback(FastCallBackParameter fastCallBack) {
        // Null is ignored, so a callback once set stays; until one is set, taps and long presses
        // on rows do nothing.
        if (fastCallBack != null) {
            this.fastCallBack = fastCallBack;
        }
    }

    /**
     * 设置父类item数据对象
     * 
     * @param parentInfo
     */
    public void setParentItemInfo(ResultCommunityList parentInfo) {
        // Handed back untouched as the third argument of the long-press callback; null is allowed.
        parentItemInfo = parentInfo;
    }

    /**
     * 重置数据
     */
    public void resetAdapterData(List<ResultCommunityListChild> coll, int count,
            boolean isShowLeft) {
        // Only this overload reads isShowFoot. When it is false, count is ignored and every
        // non-null item of coll is kept and marked with isShowLeft.
        if (isShowFoot) {
            childAllListData = getShowListData(coll, count, isShowLeft);
        } else {
            childAllListData = getShowListData(coll, isShowLeft);
        }
        // Makes the list call getCount and getView again against the newly built list.
        notifyDataSetChanged();
    }

    public void resetAdapterData(List<ResultCommunityListChild> coll, boolean isShowLeft) {
        // Ignores isShowFoot and any count; e.g. seven items with two nulls give five rows.
        childAllListData = getShowListData(coll, isShowLeft);
        notifyDataSetChanged();

    }

    /**
     * 设置当前看帖数据显示在哪一边
     * 
     * @param coll
     * @param isShowLeft
     *            true显示在左侧
     * @return
     */
    public List<ResultCommunityListChild> getShowListData(List<ResultCommunityListChild> coll,
            boolean isShowLeft) {
        List<ResultCommunityListChild> resultList = null;
        // Null or empty input yields null rather than an empty list; getCount and getItem treat
        // null as zero rows.
        if (coll == null || coll.size() <= 0)
            return resultList;
        resultList = new ArrayList<ResultCommunityListChild>();
        for (int i = 0; i < coll.size(); i++) {
            ResultCommunityListChild item = coll.get(i);
            if (item != null) {
                // Items go into the result as the same objects taken from coll, not copies, after
                // their side is set.
                item.setChildIsShowLeft(isShowLeft);
                resultList.add(item);
            }
        }
        return resultList;
    }

    /**
     * 取前count条数据并设置其显示在哪一边
     * 
     * @param coll
     *            原始数据
     * @param count
     *            最多显示的条数
     * @param isShowLeft
     *            true显示在左侧
     * @return
     */
    public List<ResultCommunityListChild> getShowListData(List<ResultCommunityListChild> coll,
            int count, boolean isShowLeft) {

        List<ResultCommunityListChild> resultList = null;
        if (coll == null || coll.size() <= 0) {
            return resultList;
        }
        int dateSize = 0;
        resultList = new ArrayList<ResultCommunityListChild>();
        // dateSize is the smaller of count and coll.size(); e.g. 5 items with count 3 gives 3, 2
        // items with count 3 gives 2, and a count of 0 or less gives an empty, non-null list.
        if (coll.size() >= count) {
            dateSize = count;
        } else {
            dateSize = coll.size();
        }
        for (int i = 0; i < dateSize; i++) {
            ResultCommunityListChild item = coll.get(i);
            // Null entries inside the first dateSize are skipped without reaching further, so the
            // result can be shorter than count; e.g. count 3 over [a, null, b, c] gives [a, b].
            if (item != null) {
                item.setChildIsShowLeft(isShowLeft);
                resultList.add(item);
            }
        }
        return resultList;
    }

    @Override
    public int getCount() {
        return childAllListData == null ? 0 : childAllListData.size();
    }

    @Override
    public ResultCommunityListChild getItem(int position) {
        // No bounds check here: position must lie below getCount().
        return childAllListData == null ? null : childAllListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ResultCommunityListChild itemInfo = getItem(position);
        // This relies on a non-null item at position. The filtered lists guarantee it.
        if (itemInfo.isChildIsShowLeft()) {
            // convertView is not reused; a fresh row is inflated on every call, so the layout
            // always matches the item's side.
            convertView = mInflater.inflate(R.layout.bbs_look_list_child_item_left, null);
        } else {
            convertView = mInflater.inflate(R.layout.bbs_look_list_child_item_right, null);
        }
        // The holder only carries views into setView for this call; it is not stored as the row's
        // tag.
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.chileList = (ListView) convertView.findViewById(R.id.chile_item_list);
        viewHolder.chileList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The nested list is always hidden in these rows.
        viewHolder.chileList.setVisibility(View.GONE);
        viewHolder.downLoading = (ProgressBar) convertView.findViewById(R.id.download_progress);
        viewHolder.itemIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
        viewHolder.tvSignSize = (TextView) convertView.findViewById(R.id.tv_sounds_length);
        viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_community_time);
        viewHolder.tvSendButton = (TextView) convertView.findViewById(R.id.tv_start_call);
        viewHolder.tvUserName = (TextView) convertView.findViewById(R.id.tv_community_user_name);
        viewHolder.rl_play_sound = (LinearLayout) convertView.findViewById(R.id.rl_play_sound);
        viewHolder.iv_sounds_playing = (ProgressBar) convertView
                .findViewById(R.id.iv_sounds_playing);
        viewHolder.iv_sounds_default = (ImageView) convertView
                .findViewById(R.id.iv_sounds_playing_default);
        setView(viewHolder, itemInfo);

        return convertView;
    }

    /**
     * 为设置的控件显示数据内容
     * 
     * @param viewHolder
     * @param itemInfo
     */
    private void setView(ViewHolder viewHolder, final ResultCommunityListChild itemInfo) {

            // Sex 0 and 1 choose blue or pink bubble art, each with a left or right variant
            // matching the row layout; any other value keeps whatever the inflated layout shows.
            if (itemInfo.sex == 0) {// 男生
                if (itemInfo.isChildIsShowLeft()) {// 左边显示
                    viewHolder.iv_sounds_default.setImageResource(R.drawable.ani_blue_bubble00_l);
                    Drawable d = mContext.getResources().getDrawable(
                            R.drawable.male_playing_sign_left_state);
                    viewHolder.iv_sounds_playing.setIndeterminateDrawable(d);
                } else {
                    viewHolder.iv_sounds_default.setImageResource(R.drawable.ani_blue_bubble00_r);
                    Drawable d = mContext.getResources().getDrawable(
                            R.drawable.male_playing_sign_right_state);
                    viewHolder.iv_sounds_playing.setIndeterminateDrawable(d);

                }
            } else if (itemInfo.sex == 1) {// 女生
                if (itemInfo.isChildIsShowLeft()) {// 左边显示
                    viewHolder.iv_sounds_default.setImageResource(R.drawable.ani_pink_bubble00_l);
                    Drawable d = mContext.getResources().getDrawable(
                            R.drawable.fmale_playing_sign_left_state);
                    viewHolder.iv_sounds_playing.setIndeterminateDrawable(d);
                } else {
                    viewHolder.iv_sounds_default.setImageResource(R.drawable.ani_pink_bubble00_r);
                    Drawable d = mContext.getResources().getDrawable(
                            R.drawable.fmale_playing_sign_right_state);
                    viewHolder.iv_sounds_playing.setIndeterminateDrawable(d);
                }
            }

        // isStartAnim selects the active state: a scrolling name plus either a download spinner,
        // while checkDownloadLocal does not find the audio, or the playing animation.
        if (itemInfo.isStartAnim) {
            viewHolder.tvUserName.setEllipsize(TextUtils.TruncateAt.MARQUEE);// 设置滚动
            if (!checkDownloadLocal(itemInfo.content)) {// 开始下载
                viewHolder.downLoading.setVisibility(View.VISIBLE);
                viewHolder.iv_sounds_playing.setVisibility(View.GONE);
                viewHolder.iv_sounds_default.setVisibility(View.GONE);
            } else {// 如果完成下载
                viewHolder.downLoading.setVisibility(View.GONE);// 设置播放显示
                viewHolder.iv_sounds_playing.setVisibility(View.VISIBLE);
                viewHolder.iv_sounds_default.setVisibility(View.GONE);

            	// The call button replaces the time only when the reply is aimed at the logged-in
            	// user and was not written by them; e.g. user 42 sees it for objid 42, uid 7 but
            	// not for uid 42. This check runs only once the audio is local.
            	long userID = LoginUserSession.getInstance().getUsserId();
                if (itemInfo.objid == userID && itemInfo.uid != userID) {
                    viewHolder.tvSendButton.setVisibility(View.VISIBLE);
                    viewHolder.tvSendTime.setVisibility(View.GONE);
            	}else{
	                viewHolder.tvSendButton.setVisibility(View.GONE);
	                viewHolder.tvSendTime.setVisibility(View.VISIBLE);            		
            	}
                
            }

        } else {
            // Idle state: the name ends with an ellipsis, the static bubble shows and the call
            // button is hidden.
            viewHolder.tvUserName.setEllipsize(TextUtils.TruncateAt.END);
            viewHolder.downLoading.setVisibility(View.GONE);
            viewHolder.iv_sounds_playing.setVisibility(View.GONE);
            viewHolder.iv_sounds_default.setVisibility(View.VISIBLE);
            viewHolder.tvSendButton.setVisibility(View.GONE);
            viewHolder.tvSendTime.setVisibility(View.VISIBLE);
        }
        viewHolder.rl_play_sound.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (fastCallBack != null) {
                    // Code 3 sends the tapped item for playback.
                    fastCallBack.callback(3,
                            itemInfo, null);// 开始播放
                }
            }
        });
        viewHolder.tvSendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (fastCallBack != null) {
                    // Code 5 sends the item to start a call.
                    fastCallBack.callback(5, itemInfo,
                            null);// 发起通讯
                }
            }
        });
        viewHolder.rl_play_sound.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (fastCallBack != null) {
                    // The item rides on the view's tag because code 4 passes the view itself, with
                    // the parent post as the third argument.
                    v.setTag(itemInfo);// 设置itemInfo
                    fastCallBack.callback(4,
                            v, parentItemInfo);// 长按
                }
                // Returning false leaves the long press unconsumed, so lifting the finger can
                // still fire the code 3 click.
                return false;
            }
        });
        setItemBBsHeadBitmap(itemInfo.face, viewHolder.itemIcon, null);
        // Lengths over 60 are shown as 60; e.g. 75 shows 60＂ and 42 shows 42＂.
        if (itemInfo.size > 60) {
            viewHolder.tvSignSize.setText("60＂");
        } else {
            viewHolder.tvSignSize.setText(itemInfo.size + "＂");
        }
        if (!StringUtils.stringEmpty(itemInfo.nick)) {

            // The text is nick, the three characters 回复:, then objnick; e.g. nick Al and objnick
            // Bo give a 7-character string.
            String content = itemInfo.nick + "回复:" + itemInfo.objnick;
            ForegroundColorSpan nameColor = new ForegroundColorSpan(
                    StringUtils.getResourceColor(R.color.default_gray_color));
            ForegroundColorSpan replyNameColor = new ForegroundColorSpan(
                    StringUtils.getResourceColor(R.color.default_hint_color));
            ForegroundColorSpan mainNameColor = new ForegroundColorSpan(
                    StringUtils.getResourceColor(R.color.orange_text_color));
            SpannableStringBuilder builder = new SpannableStringBuilder(content);
            long userID = LoginUserSession.getInstance().getUsserId();
        	// The replier's name is orange only when both the reply and the post belong to the
        	// logged-in user; otherwise it is gray.
        	if(bbsInfo != null && itemInfo.uid == userID && bbsInfo.userid == userID){//问题答主
        		 builder.setSpan(mainNameColor, 0, itemInfo.nick.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        	}else{//普通回复用户
       		    builder.setSpan(nameColor, 0, itemInfo.nick.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // The second span covers the separator and the target name; for Al and Bo it runs from
            // 2 to 2 + 3 + 2 = 7, the end of the string.
            builder.setSpan(replyNameColor, itemInfo.nick.length(),
                    itemInfo.nick.length() + 3 + itemInfo.objnick.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.tvUserName.setText(builder);
        }
        // A time of zero or less leaves the layout's default text; otherwise it is scaled by 1000,
        // with 1000L making the product a long, e.g. 1500 becomes 1500000.
        if (itemInfo.time > 0) {
            viewHolder.tvSendTime.setText(DateFormatUtils
                    .formatDateTimeByBBS((itemInfo.time * 1000L)));
        }

    }

    /**
     * Plain bag of views rebuilt in getView for each row; nothing in it survives between calls.
     */
    static class ViewHolder {
        public ImageView itemIcon;
        public TextView  tvUserName;
        public TextView  tvSignSize;
        public TextView  tvTime;
        public TextView  tvSendTime;
        public TextView  tvContent;
        public TextView  tvSendButton;
        public ListView  chileList;
        ProgressBar      iv_sounds_playing;
        ProgressBar      downLoading;
        ImageView        iv_sounds_default;
        /**
         * 播放语音的点击区域
         */
        public LinearLayout rl_play_sound;

    }
}
