/*
 * Builds rows for a thread's floors from a list replaced through ResetListData. For each row it
 * inflates a fresh left or right layout and fills it in setView. Each row reports taps through the
 * shared FastCallBackParameter. A floor's replies get their own CommunityListLookChildAdapter,
 * which receives the same callback and thread info. The delete methods edit the current list in
 * place and then refresh. setBasicsBBSInfo and setFastCallback should be called before rows are
 * drawn, because setView reads both and passes them to each child adapter.
 */
package com.prirabex.voicegames.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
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

import java.util.List;

/**
 * 看帖页的楼层列表适配器。每一楼按 isShowContentLeft 用左/右布局显示语音、昵称、时间,
 * 楼下的回复(child)放在行内的子列表中,由 CommunityListLookChildAdapter 显示。
 * 回调事件: 0 播放楼层语音(楼层), 1 长按楼层语音(视图,tag 为楼层), 2 打开楼层详情(楼层),
 * 3/4/5 子回复的播放/长按/呼叫(由子列表转来), 6 呼叫楼层用户(楼层)。
 */
public class CommunityListLookAdapter extends Base_BBSAdapter {

    private LayoutInflater layoutInflater;
    private Context mContext;
    /**
     * Stays null until ResetListData is called; every reader treats null as an empty list.
     */
    private List<ResultCommunityList> listData = null;
    /**
     * Used only to tell whether a floor's poster is the thread author, and passed on to each reply
     * list.
     */
    private BasicsBBSInfo bbsInfo = null;
    private FastCallBackParameter fastCallBack;

    public CommunityListLookAdapter(Context context) {
        super();
        mContext = context;
        layoutInflater = LayoutInflater.from(context);
    }

    public List<ResultCommunityList> getListData() {
        return listData;
    }

    public void ResetListData(List<ResultCommunityList> data) {
        // The list is kept by reference, so the delete methods below change the caller's list as
        // well.
        this.listData = data;
        this.notifyDataSetChanged();
    }

    /** 帖子信息,null 时保留原来的 */
    public void setBasicsBBSInfo(BasicsBBSInfo info) {
        if (info != null) {
            this.bbsInfo = info;
        }
    }

    public void setFastCallback(FastCallBackParameter fastCallBack) {
        // A null argument is ignored, so once a callback is set it can be replaced but never
        // cleared.
        if (fastCallBack != null) {
            this.fastCallBack = fastCallBack;
        }
    }

    /** 删除指定id的楼层 */
    public synchronized void deleteFloorItem(int floorId) {
        // Only the first floor with a matching id is removed. The list is refreshed even when no
        // id matches.
        if (listData != null) {
            for (int i = 0; i < listData.size(); i++) {
                ResultCommunityList item = listData.get(i);
                if (item != null && item.id == floorId) {
                    listData.remove(i);
                    break;
                }
            }
            this.ResetListData(listData);
        }
    }

    /** 从所在楼层中删除一条回复 */
    public synchronized void deleteFloorChildItem(ResultCommunityListChild childInfo) {
        // Searches every floor's replies by id and removes only the first match. Floors with no
        // replies are skipped, and nothing is refreshed if no reply matches.
        if (listData != null && childInfo != null) {
            for (ResultCommunityList item : listData) {
                if (item == null || item.child == null) {
                    continue;
                }
                for (int i = 0; i < item.child.size(); i++) {
                    ResultCommunityListChild child = item.child.get(i);
                    if (child != null && child.id == childInfo.id) {
                        item.child.remove(i);
                        // Returning here ends both loops right after the single removal.
                        this.ResetListData(listData);
                        return;
                    }
                }
            }
        }
    }

    @Override
    public int getCount() {
        return listData == null ? 0 : listData.size();
    }

    @Override
    public ResultCommunityList getItem(int position) {
        // Only called for positions below getCount, so the null branch is reached only when no
        // list has been set.
        return listData == null ? null : listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so after a deletion every row below it gets a new id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ResultCommunityList itemInfo = getItem(position);
        // A null entry still needs a view, so an empty placeholder with no listeners is returned.
        if (itemInfo == null) {
            return new View(mContext);
        }
        // 左右布局不同,每行重新生成
        if (itemInfo.isShowContentLeft) {
            convertView = layoutInflater.inflate(R.layout.bbs_look_list_item_left, null);
        } else {
            convertView = layoutInflater.inflate(R.layout.bbs_look_list_item_right, null);
        }
        ViewHolder holder = new ViewHolder();
        holder.iv_community_face = (ImageView) convertView.findViewById(R.id.iv_icon);
        holder.tv_community_user_name = (TextView) convertView.findViewById(R.id.tv_community_user_name);
        holder.tv_report_time = (TextView) convertView.findViewById(R.id.tv_community_time);
        holder.tv_report_call = (TextView) convertView.findViewById(R.id.tv_start_call);
        holder.iv_sounds_playing = (ProgressBar) convertView.findViewById(R.id.iv_sounds_playing);
        holder.downLoading = (ProgressBar) convertView.findViewById(R.id.download_progress);
        holder.iv_sounds_default = (ImageView) convertView.findViewById(R.id.iv_sounds_playing_default);
        holder.tv_sounds_length = (TextView) convertView.findViewById(R.id.tv_sounds_length);
        holder.rl_play_sound = (LinearLayout) convertView.findViewById(R.id.rl_play_sound);
        holder.childList = (ListView) convertView.findViewById(R.id.chile_item_list);
        // The holder is not stored on the view, so each call builds a new one and fills it
        // straight away.
        setView(holder, itemInfo);

        // 点击楼层进入楼层详情
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fastCallBack != null) {
                    // Event 2 carries the floor object itself.
                    fastCallBack.callback(2, itemInfo, null);
                }
            }
        });
        return convertView;
    }

    private void setView(ViewHolder holder, final ResultCommunityList itemInfo) {
        // 性别决定气泡和播放动画的颜色
        if (itemInfo.sex == 0) {
            holder.iv_sounds_default.setImageResource(itemInfo.isShowContentLeft
                    ? R.drawable.ani_blue_bubble00_l : R.drawable.ani_blue_bubble00_r);
            Drawable d = mContext.getResources().getDrawable(itemInfo.isShowContentLeft
                    ? R.drawable.male_playing_sign_left_state : R.drawable.male_playing_sign_right_state);
            holder.iv_sounds_playing.setIndeterminateDrawable(d);
        } else if (itemInfo.sex == 1) {
            holder.iv_sounds_default.setImageResource(itemInfo.isShowContentLeft
                    ? R.drawable.ani_pink_bubble00_l : R.drawable.ani_pink_bubble00_r);
            Drawable d = mContext.getResources().getDrawable(itemInfo.isShowContentLeft
                    ? R.drawable.fmale_playing_sign_left_state : R.drawable.fmale_playing_sign_right_state);
            holder.iv_sounds_playing.setIndeterminateDrawable(d);
        }

        // 播放中: 未下载完显示下载进度,下载完显示播放动画;回复当前用户的楼层显示回拨按钮
        holder.tv_report_call.setVisibility(View.GONE);
        holder.tv_report_time.setVisibility(View.VISIBLE);
        if (itemInfo.isStartAnim) {
            holder.tv_community_user_name.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            holder.iv_sounds_default.setVisibility(View.GONE);
            // Until the voice content is found locally, the download spinner takes the place of
            // the playing animation.
            if (!checkDownloadLocal(itemInfo.content)) {
                holder.downLoading.setVisibility(View.VISIBLE);
                holder.iv_sounds_playing.setVisibility(View.GONE);
            } else {
                holder.downLoading.setVisibility(View.GONE);
                holder.iv_sounds_playing.setVisibility(View.VISIBLE);
                long userID = LoginUserSession.getInstance().getUsserId();
                // The call button shows only when the floor's objid is the current user and the
                // poster's uid is someone else; it then replaces the time. For example, with user
                // 42, objid 42 and uid 7 the button shows, but with uid 42 it does not.
                if (itemInfo.objid == userID && itemInfo.uid != userID) {
                    holder.tv_report_call.setVisibility(View.VISIBLE);
                    holder.tv_report_time.setVisibility(View.GONE);
                }
            }
        } else {
            holder.tv_community_user_name.setEllipsize(TextUtils.TruncateAt.END);
            holder.iv_sounds_playing.setVisibility(View.GONE);
            holder.downLoading.setVisibility(View.GONE);
            holder.iv_sounds_default.setVisibility(View.VISIBLE);
        }

        setItemBBsHeadBitmap(itemInfo.face, holder.iv_community_face, null);

        // 最长显示60秒
        holder.tv_sounds_length.setText((itemInfo.size > 60 ? 60 : itemInfo.size) + "＂");

        // 楼主的昵称用橙色,其他人灰色
        if (!StringUtils.stringEmpty(itemInfo.nick)) {
            holder.tv_community_user_name.setText(itemInfo.nick);
            // With no thread info yet, no poster counts as the author, so every nickname is grey.
            boolean isAuthor = bbsInfo != null && bbsInfo.userid == itemInfo.uid;
            holder.tv_community_user_name.setTextColor(StringUtils.getResourceColor(
                    isAuthor ? R.color.orange_text_color : R.color.default_gray_color));
        }

        // The time is in seconds and is multiplied by 1000L to get milliseconds; the long literal
        // keeps the product from overflowing int. A time of 0 or less leaves the layout's default
        // text.
        if (itemInfo.time > 0) {
            holder.tv_report_time.setText(DateFormatUtils.formatDateTimeByBBS(itemInfo.time * 1000L));
        }

        holder.rl_play_sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fastCallBack != null) {
                    fastCallBack.callback(0, itemInfo, null);
                }
            }
        });
        holder.rl_play_sound.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (fastCallBack != null) {
                    // The floor is attached as the view's tag, so the handler for event 1, which
                    // receives the view, can still find which floor was pressed.
                    v.setTag(itemInfo);
                    fastCallBack.callback(1, v, null);
                }
                // Returning true consumes the long press, so the click listener on the same view
                // does not also fire.
                return true;
            }
        });
        holder.tv_report_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fastCallBack != null) {
                    fastCallBack.callback(6, itemInfo, null);
                }
            }
        });

        // 楼下的回复
        if (itemInfo.child != null && itemInfo.child.size() > 0) {
            CommunityListLookChildAdapter childAdapter = new CommunityListLookChildAdapter(mContext);
            childAdapter.setBasicsBBSInfo(bbsInfo);
            childAdapter.setParentItemInfo(itemInfo);
            // 子回复的事件 3/4/5 直接交给本适配器的回调
            childAdapter.setFastCallback(fastCallBack);
            childAdapter.resetAdapterData(itemInfo.child, itemInfo.isShowContentLeft);
            holder.childList.setAdapter(childAdapter);
            holder.childList.setVisibility(View.VISIBLE);
        } else {
            holder.childList.setAdapter(null);
            holder.childList.setVisibility(View.GONE);
        }
    }

    private static class ViewHolder {
        ImageView iv_community_face;
        TextView tv_community_user_name;
        TextView tv_report_time;
        TextView tv_report_call;
        ImageView iv_sounds_default;
        ProgressBar iv_sounds_playing;
        ProgressBar downLoading;
        TextView tv_sounds_length;
        LinearLayout rl_play_sound;
        ListView childList;
    }
}
