/*
 * Shows a paged list of community posts fetched with CommunityApi.bbsGetMeList(lastid, 3) and
 * plays each post's audio content. initViewsAndListeners creates the sound manager and requests
 * the first page. The request's success or failure is posted to mHandler, which either replaces or
 * appends listData depending on sortkey, then moves sortkey to the last received item for the next
 * page. A tap on a row's play button goes through clickOpearSignUpdateState, which either plays
 * the local file or starts a download whose completion comes back to mHandler as message 8.
 * currentPlaying, currentSelectedPlayBbsInfo and each item's isShowAnim flag are shared by these
 * paths, and MyReceiver, registered in initViewsUIController and unregistered in onDestroy, stops
 * playback, reloads the list or patches like counts.
 */
package com.prirabex.voicegames.ui.activity.bbs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.AppContext;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.base.BaseFragment;
import com.prirabex.voicegames.base.BaseRunnable;
import com.prirabex.voicegames.common.AppUtils;
import com.prirabex.voicegames.common.NetworkUtils;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.event.FastCallBack;
import com.prirabex.voicegames.file.FileManager;
import com.prirabex.voicegames.init.AppSharedData;
import com.prirabex.voicegames.media.MessageSoundManager;
import com.prirabex.voicegames.media.MessageSoundRecord;
import com.prirabex.voicegames.media.MessageSoundTrack;
import com.prirabex.voicegames.model.json.BasicsBBSInfo;
import com.prirabex.voicegames.model.json.JsonCommunityListBean;
import com.prirabex.voicegames.net.FileDownloader;
import com.prirabex.voicegames.net.ResponseListener;
import com.prirabex.voicegames.net.ResponseParse;
import com.prirabex.voicegames.net.utils.SignDownloadUtils;
import com.prirabex.voicegames.ui.adapter.CommunityListAdapter;
import com.prirabex.voicegames.ui.view.refresh.XListView;
import com.prirabex.voicegames.webapi.CommunityApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 功能描述：社区-我-收藏
 *
 */
public class BBS_Tab_CollectionFragment extends BaseFragment implements MessageSoundManager.iMessageSoundCallBack, XListView.IXListViewListener, View.OnClickListener {

    /**
     * Holds the rows on screen; the animation and like updates read its list, change items in
     * place and hand the same list back through ResetListData.
     */
    private CommunityListAdapter adapter;
    private XListView lv_community_list;
    public static final int GET_BBS_LIST_SUCCESS = 1;
    public static final int GET_BBS_LIST_FAILURE = 2;
    /**
     * Sent by TrackEventActivated when a track errors or ends, so the animation reset runs in
     * handleMessage.
     */
    public static final int PLAY_OVER = 888;
    private LinearLayout emptyLinearLayout;
    private LinearLayout emptyFilureLayout;
    private LinearLayout emptyLoadingLayout;
    private ProgressBar loadProgress;
    private TextView errorText;

    /**
     * Paging cursor passed as lastid. 0 means first page, and a success then replaces listData;
     * otherwise it is the sortkey of the last item received, and a success appends.
     */
    private long sortkey = 0;
    private MessageSoundManager m_soundManager;
    /**
     * Replaced by the server list on a first page and appended to on later pages; showEmptyView
     * decides between list and empty view from its size alone.
     */
    private List<BasicsBBSInfo> listData = new ArrayList<BasicsBBSInfo>();
    /**
     * Together with currentSelectedPlayBbsInfo, this decides whether a tap on a row stops or
     * starts playback, and whether a finished download plays automatically.
     */
    private boolean currentPlaying = false;
    private BasicsBBSInfo currentSelectedPlayBbsInfo = null;
    /**
     * Keyed by content URL. It is checked before a download is started and cleared of a URL when
     * message 8 reports that URL finished.
     */
    private HashMap<String, BasicsBBSInfo> bbsDownloadMap = new HashMap<String, BasicsBBSInfo>();

    private MyReceiver myReceiver;

    @Override
    public int getContentViewLayoutId() {
        return R.layout.bbs_theme_layout;
    }

    @Override
    public BaseController getUIController() {
        return null;
    }

    @Override
    public void initViewsUIController() {
        // The receiver is registered here and must be unregistered in onDestroy, or it keeps
        // running against a destroyed fragment.
        myReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.voicegame.playing.calling");
        filter.addAction("reply_fragment_open_action");
        filter.addAction("theme_fragment_open_action");
        //收藏成功
        filter.addAction("com.voicegame.bbs.collection.success");
        //点赞成功
        filter.addAction("com.voicegame.bbs.like.success");
        getActivity().registerReceiver(myReceiver, filter);
    }

    @Override
    public void initViewsAndListeners() {
        // The listener is set before any playback, so TrackEventActivated reaches this fragment
        // from the first track onward.
        m_soundManager = new MessageSoundManager();
        m_soundManager.m_messageSoundListener = this;
        initView();
        // The first load uses sortkey 0, so the result replaces the list.
        httpRequestCommunityList(sortkey);
    }

    private void initView() {
        lv_community_list = (XListView) fragmentView.findViewById(R.id.lv_theme_list);
        lv_community_list.setOverScrollMode(View.OVER_SCROLL_NEVER);
        lv_community_list.setXListViewListener(this);
        lv_community_list.setPullLoadEnable(true);
        lv_community_list.setCacheColorHint(0);

        emptyLinearLayout = (LinearLayout) fragmentView.findViewById(R.id.list_empty);
        emptyFilureLayout = (LinearLayout) fragmentView.findViewById(R.id.load_failure_layout);
        emptyLoadingLayout = (LinearLayout) fragmentView.findViewById(R.id.loading_layout);
        loadProgress = (ProgressBar) fragmentView.findViewById(R.id.loading_icon);
        errorText = (TextView) fragmentView.findViewById(R.id.error_text);
        errorText.setText("暂时没有收藏");
        Drawable drawable = this.getResources().getDrawable(R.drawable.empty_load_state);
        loadProgress.setIndeterminateDrawable(drawable);
        // Tapping the empty or failure area retries the load through onClick and clickEmptyView.
        emptyLinearLayout.setOnClickListener(this);

        //适配器
        adapter = new CommunityListAdapter(getActivity());
        adapter.setFastCallback(new FastCallBack() {
            @Override
            public void callback(int eventModel, Object ob) {
                if (eventModel == 1) {
                    //点击了播放图片
                    BasicsBBSInfo info = (BasicsBBSInfo) ob;
                    if (info != null) {
                        clickOpearSignUpdateState(info);
                    }
                }
            }
        });
        lv_community_list.setAdapter(adapter);
        //列表项点击事件
        lv_community_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view,
                                    int position, long id) {
                //数据源位置(-1 )
                BasicsBBSInfo basicsBBSInfo = adapter.getItem(position - 1);
                if (basicsBBSInfo != null) {
                    // Playback is stopped and all animation flags are cleared before opening the
                    // post's detail, which receives the post id as main_bbs_id.
                    activityForwardStopPlay();
                    Bundle lookBundle = new Bundle();
                    lookBundle.putInt("main_bbs_id", basicsBBSInfo.id);
                    AppUtils.startForwardActivity(getActivity(), BBS_LookListActivity.class, false, lookBundle);
                }
            }
        });
    }

    /**
     * 功能描述：列表项中的,播放按钮,点击触发的事件
     */
    public void clickOpearSignUpdateState(final BasicsBBSInfo info) {
        //播放逻辑
        String signFileName = FileDownloader.getNetUrlNameBy(info.content);
        // The local file name is derived from the content URL. If that file exists, the audio
        // plays at once; otherwise a download is started.
        boolean userSingnIsok = FileManager.checkFileIsExists(FileManager.FileType.Audio, signFileName);
        if (userSingnIsok) {
            //文件存在,直接本地播放
            boolean isFrist = false;
            //第一次焦点,播放
            if (currentSelectedPlayBbsInfo == null) {
                isFrist = true;
                currentSelectedPlayBbsInfo = info;
            }

            // Trace: the first tap on row A finds nothing selected and plays A. A second tap on A
            // finds currentPlaying true and stops it. A third tap plays A again. A tap on row B
            // while A plays stops A and starts B.
            if (currentSelectedPlayBbsInfo.content.equals(info.content)) {
                //同一行
                if (isFrist) {
                    currentPlaying = true;
                    startPlayRecord(info);
                } else {
                    if (currentPlaying) {
                        stopPlayRecord();
                        currentPlaying = false;
                    } else {
                        currentPlaying = true;
                        startPlayRecord(info);
                    }
                }
            } else {
                //不同行
                stopPlayRecord();
                startPlayRecord(info);
                currentPlaying = true;
            }
            // updatePlayAnimState flips the flag on the row with the same id and clears all
            // others. A first tap turns the row's animation on, and a second tap on the same row
            // turns it off, matching the stop.
            updatePlayAnimState(info);
            currentSelectedPlayBbsInfo = info;
        } else {
            boolean isnet = NetworkUtils.isNetworkAvailable(AppContext.getInstance().getApplication());
            if (isnet) {
                //下载
                if (!bbsDownloadMap.containsKey(info.content)) {
                    // mHandler's case 8 treats msg.obj as the URL whose download finished.
                    SignDownloadUtils.downloadUserSign(info.content, mHandler);
                }
                stopPlayRecord();
                //判断是否是当前焦点
                if (currentSelectedPlayBbsInfo != null && (currentSelectedPlayBbsInfo != null && currentSelectedPlayBbsInfo.content.equals(info.content))) {
                    currentPlaying = false;
                } else {
                    currentPlaying = true;
                }
                updatePlayAnimState(info);
                currentSelectedPlayBbsInfo = info;
            } else {
                showToast("网络不稳定,请稍后重试");
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // myReceiver is set to null after unregistering, so a second pass through here does not
        // unregister it again.
        activityForwardStopPlay();
        if (myReceiver != null) {
            getActivity().unregisterReceiver(myReceiver);
            myReceiver = null;
        }
    }

    /**
     * Resets all playback state and clears every row's animation. It is used when a row is opened,
     * when a navigation broadcast arrives, when the home key is pressed, and on destroy.
     */
    public void activityForwardStopPlay() {
        stopPlayRecord();
        currentPlaying = false;
        currentSelectedPlayBbsInfo = null;
        updateAllAnimStateStop();
    }

    /**
     * 功能描述：请求网络加载数据
     */
    public void httpRequestCommunityList(final long lastid) {
        boolean isnet = NetworkUtils.isNetworkAvailable(getActivity());
        if (isnet) {
            // isClick stays true while a request is in flight, and clickEmptyView ignores taps
            // until a success, failure or exception clears it.
            isClick = true;
            asynCall(new BaseRunnable() {
                @Override
                protected void onRunning() {
                    // The parsed result is not applied here; it is posted to mHandler, which
                    // changes the list and views in handleMessage.
                    String requestResult = CommunityApi.getInstance().bbsGetMeList(lastid, 3);
                    ResponseParse.getInstance().parseJsonData(requestResult, JsonCommunityListBean.class, new ResponseListener() {
                        @Override
                        public void requestSuccess(Object result) {
                            isClick = false;
                            // Records the refresh time under type 7, which onLoad reads back for
                            // the list header.
                            AppSharedData.setRefreshTimeByType(7);
                            Message msg = new Message();
                            msg.what = GET_BBS_LIST_SUCCESS;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }

                        @Override
                        public void requestFailure(int errorCode, String failureStr) {
                            isClick = false;
                            Message msg = new Message();
                            msg.what = GET_BBS_LIST_FAILURE;
                            msg.obj = failureStr;
                            mHandler.sendMessage(msg);
                        }
                    });
                }

                @Override
                protected void onException(Exception e) {
                    isClick = false;
                    mHandler.sendEmptyMessage(GET_BBS_LIST_FAILURE);
                }

            });
        } else {
            // Without a network connection, the failure message is still posted, so the empty or
            // failure view is shown.
            mHandler.sendEmptyMessage(GET_BBS_LIST_FAILURE);
        }
    }

    /**
     * 功能描述：开始播放音频
     */
    public void startPlayRecord(BasicsBBSInfo bbsInfo) {
        // This guards against a null info, which case 8 can pass when no listed item matches the
        // downloaded URL.
        if (bbsInfo != null && !StringUtils.stringEmpty(bbsInfo.content)) {
            String singFilename = FileDownloader.getNetUrlNameBy(bbsInfo.content);
            String filepath = FileManager.getInitModelFullDir(FileManager.FileType.Audio, singFilename);
            // The path is built from the same name that clickOpearSignUpdateState checked for
            // existence.
            m_soundManager.playSoundByInternal(filepath);
        }
    }

    /**
     * 功能描述：暂停或者停止播放音频
     */
    public void stopPlayRecord() {
        m_soundManager.stopSoundByInternal();
    }

    @Override
    public void RecordEventActivated(MessageSoundRecord trackUsePlay,
                                     boolean success) {
    }

    @Override
    public void RecordTimerChange(MessageSoundRecord recordUsePlay, long timer) {
    }

    @Override
    public void TrackEventActivated(MessageSoundTrack trackUsePlay, int sta) {
        // -1 (error) and 2 (end) both end playback; 1 marks that playback has started.
        switch (sta) {
            case -1:
            case 2:
                //播放出错或结束
                currentPlaying = false;
                mHandler.sendEmptyMessage(PLAY_OVER);
                break;
            case 1:
                //开始播放
                currentPlaying = true;
                break;
            default:
                break;
        }
    }

    /**
     * Only looks up the item: a linear scan that returns the first item whose content equals the
     * URL, or null. It does not change any animation flag.
     */
    public BasicsBBSInfo updateBbsInfoAnimPlayStart(String signUrl) {
        if (!StringUtils.stringEmpty(signUrl) && listData != null && listData.size() > 0) {
            for (int i = 0; i < listData.size(); i++) {
                if (listData.get(i) != null) {
                    if (signUrl.equals(listData.get(i).content)) {
                        return listData.get(i);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Clears every row's flag in the adapter's own list and pushes the same list back, so the
     * views redraw without animation.
     */
    public synchronized void updateAllAnimStateStop() {
        List<BasicsBBSInfo> tempData = adapter.getListData();
        if (tempData != null && tempData.size() > 0) {
            for (int i = 0; i < tempData.size(); i++) {
                BasicsBBSInfo bbsInfo = tempData.get(i);
                if (bbsInfo != null) {
                    bbsInfo.isShowAnim = false;
                }
            }
            adapter.ResetListData(tempData);
        }
    }

    /**
     * itemInfo must not be null. Rows are matched by id here, whereas the playback code matches by
     * content URL.
     */
    public synchronized void updatePlayAnimState(BasicsBBSInfo itemInfo) {
        List<BasicsBBSInfo> tempData = adapter.getListData();
        if (tempData != null && tempData.size() > 0) {
            for (int i = 0; i < tempData.size(); i++) {
                BasicsBBSInfo bbsInfo = tempData.get(i);
                if (bbsInfo != null) {
                    if (itemInfo.id == bbsInfo.id) {
                        bbsInfo.isShowAnim = (!bbsInfo.isShowAnim);
                    } else {
                        bbsInfo.isShowAnim = false;
                    }
                }
            }
            adapter.ResetListData(tempData);
        }
    }

    /**
     * 下拉刷新数据
     */
    @Override
    public void onRefresh() {
        // Resetting sortkey makes the next success replace the list. The header stops after a
        // fixed second, whether or not the request has finished.
        sortkey = 0;
        httpRequestCommunityList(sortkey);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // After a one-second delay, this requests the next page with the current sortkey and stops
        // the footer at once, without waiting for the response.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                httpRequestCommunityList(sortkey);
                onLoad();
            }
        }, 1000);
    }

    public void onLoad() {
        lv_community_list.stopRefresh();
        lv_community_list.stopLoadMore();
        lv_community_list.setRefreshTime(AppSharedData.getRefreshTimeByType(7));
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_BBS_LIST_SUCCESS: {
                    if (msg.obj != null) {
                        JsonCommunityListBean communityListBean = (JsonCommunityListBean) msg.obj;
                        if (communityListBean == null || communityListBean.data == null) {
                            showEmptyView();
                            return;
                        }
                        List<BasicsBBSInfo> communityList = communityListBean.data.list;
                        if (communityList != null) {
                            if (adapter != null) {
                                //先去设置动画
                                if (sortkey == 0) {
                                    listData = communityList;
                                } else {
                                    listData.addAll(communityList);
                                }

                                // Flags are re-derived for every row, so after a reload or an
                                // append only the row whose content is playing shows the
                                // animation.
                                for (int m = 0; m < listData.size(); m++) {
                                    BasicsBBSInfo itemInfo = listData.get(m);
                                    if (itemInfo != null) {
                                        //正在播放中的项才添加播放动画
                                        if (currentPlaying && currentSelectedPlayBbsInfo != null && itemInfo.content.equals(currentSelectedPlayBbsInfo.content)) {
                                            itemInfo.isShowAnim = true;
                                        } else {
                                            itemInfo.isShowAnim = false;
                                        }
                                    }
                                }
                                adapter.ResetListData(listData);
                            }
                            //分页,只获取排序字段的最后一个值
                            if (communityList.size() > 0) {
                                BasicsBBSInfo lastInfo = communityList.get(communityList.size() - 1);
                                if (lastInfo != null) {
                                    sortkey = lastInfo.sortkey;
                                }
                            }
                        }
                    }
                    // This runs for every success, including one with no data, so the loading view
                    // is always replaced.
                    showEmptyView();
                }
                break;
                case GET_BBS_LIST_FAILURE: {
                    showEmptyView();
                }
                break;
                // A download finished. It autoplays only if playback is still wanted and either
                // nothing is selected or the selected row has the same URL.
                case 8: {
                    //下载成功,自动播放,并且修改动画.
                    if (msg.obj != null) {
                        String userSingUrl = String.valueOf(msg.obj);
                        bbsDownloadMap.remove(userSingUrl);
                        if (currentPlaying) {
                            if (currentSelectedPlayBbsInfo == null || (currentSelectedPlayBbsInfo != null && currentSelectedPlayBbsInfo.content.equals(userSingUrl))) {
                                BasicsBBSInfo info = updateBbsInfoAnimPlayStart(userSingUrl);
                                startPlayRecord(info);
                                // The list is redrawn so the playing row's state is shown.
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;
                case PLAY_OVER:
                    updateAllAnimStateStop();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.list_empty:
                clickEmptyView();
                break;
            default:
                break;
        }
    }

    /**
     * Retry: the failure view is hidden, the loading view is shown, and the current page is
     * requested again.
     */
    public void clickEmptyView() {
        if (!isClick) {
            emptyFilureLayout.setVisibility(View.GONE);
            emptyLinearLayout.setVisibility(View.VISIBLE);
            emptyLoadingLayout.setVisibility(View.VISIBLE);
            httpRequestCommunityList(sortkey);
        }
    }

    /**
     * Visibility follows listData, not the response, so a failed load-more keeps the existing rows
     * visible.
     */
    public void showEmptyView() {
        if (null != listData && listData.size() > 0) {
            emptyLinearLayout.setVisibility(View.GONE);
            lv_community_list.setVisibility(View.VISIBLE);
        } else {
            emptyLinearLayout.setVisibility(View.VISIBLE);
            lv_community_list.setVisibility(View.GONE);
            emptyFilureLayout.setVisibility(View.VISIBLE);
            emptyLoadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Set while a list request is pending, so empty-view taps do not start overlapping requests.
     */
    private boolean isClick = false;

    /**
     * Handles the actions registered in initViewsUIController; any other or empty action is
     * ignored.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!StringUtils.stringEmpty(action)) {
                //跳转其他界面的Action信号
                if ("com.voicegame.playing.calling".equals(action)
                        || "reply_fragment_open_action".equals(action)
                        || "theme_fragment_open_action".equals(action)) {
                    //跳转其它页面,停止播放,清除播放动画状态
                    activityForwardStopPlay();
                } else if ("com.voicegame.bbs.collection.success".equals(action)) {
                    //自己的收藏的状态有变化;
                    //下拉刷新列表,重新获取网络数据
                    sortkey = 0;
                    // A change in the saved state reloads from the first page, so the list is
                    // replaced instead of appended.
                    httpRequestCommunityList(sortkey);
                } else if ("com.voicegame.bbs.like.success".equals(action)) {
                    // An id of 0 or less, including a missing extra, is ignored. Only the first
                    // row with that id gets the new like count before the list is redrawn.
                    int bbsID = intent.getIntExtra("main_bbs_id", 0);
                    long bbsLikeCount = intent.getLongExtra("main_bbs_like_count", 0);
                    if (bbsID > 0) {
                        List<BasicsBBSInfo> tempData = adapter.getListData();
                        if (tempData != null && tempData.size() > 0) {
                            for (int i = 0; i < tempData.size(); i++) {
                                BasicsBBSInfo bbsInfo = tempData.get(i);
                                if (bbsInfo != null) {
                                    if (bbsInfo.id == bbsID) {
                                        bbsInfo.like = bbsLikeCount;
                                        break;
                                    }
                                }
                            }
                            adapter.ResetListData(tempData);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void keyCodePressedHome() {
        // Pressing the home key stops playback and clears the animation, as leaving for another
        // screen does.
        activityForwardStopPlay();
    }

}
