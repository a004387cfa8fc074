/*
 * Shows the user's own replies as a paged pull-to-refresh list and plays each reply's voice clip
 * on tap. Pages are fetched on a background runnable through CommunityApi and parsed by
 * ResponseParse. The results are posted to mHandler, which merges them into listData, advances the
 * lastno cursor in lastid and switches between the list and the empty or failure views. Playback
 * state lives in currentPlaying and currentSelectedPlayBbsInfo: taps decide whether to play, stop,
 * switch rows or download the clip first, and the sound manager's track callbacks and several
 * broadcasts reset that state. Each row's isStartAnim flag mirrors the state for the adapter.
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
import com.prirabex.voicegames.model.json.JsonCommunityOwnReplyBean;
import com.prirabex.voicegames.net.FileDownloader;
import com.prirabex.voicegames.net.ResponseListener;
import com.prirabex.voicegames.net.ResponseParse;
import com.prirabex.voicegames.net.utils.SignDownloadUtils;
import com.prirabex.voicegames.ui.adapter.CommunityReplyListAdapter;
import com.prirabex.voicegames.ui.view.refresh.XListView;
import com.prirabex.voicegames.webapi.CommunityApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 类描述:我的回复
 */
public class BBS_Tab_ReplyFragment extends BaseFragment implements com.prirabex.voicegames.media.MessageSoundManager.iMessageSoundCallBack,
        XListView.IXListViewListener, View.OnClickListener {

    /** 我的回复请求成功 */
    public static final int GET_BBS_LIST_SUCCESS = 1;

    /** 我的回复请求失败 */
    public static final int GET_BBS_LIST_FAILURE = 2;

    /*******************录音和播放用的变量******************/

    /** 播放声音控制 */
    private MessageSoundManager m_soundManager;

    /**
     * Paging cursor sent with each request. A value of 0 asks for the first page and makes the
     * success handler replace listData; any other value makes it append. After each non-empty page
     * it takes the lastno of that page's last item, so if that item has lastno 57, the next
     * load-more sends 57.
     */
    private int lastid = 0;

    /**
     * Timestamp sent with every request. It is set on the first load and on each refresh, and
     * reused unchanged by load-more and retry, so later pages share the first page's time.
     */
    private long requestTime = 0;

    /**
     * Container for the loading and failure states. It is shown instead of the list when listData
     * is empty, and tapping it retries through clickEmptyView.
     */
    private LinearLayout emptyLinearLayout;
    /** 加载失败界面 */
    private LinearLayout emptyFilureLayout;

    /**
     * Loading area inside the empty container. It is shown during a retry and hidden once a
     * response leaves the list empty.
     */
    private LinearLayout emptyLoadingLayout;
    /** 进度条 */
    private ProgressBar loadProgress;
    /** 提示消息 */
    private TextView errorText;

    /**
     * Pull-to-refresh list; this fragment is its listener for onRefresh and onLoadMore.
     */
    private XListView lv_community_list;

    /**
     * Holds the rows on screen. The animation helpers read and rewrite the adapter's list rather
     * than listData.
     */
    private CommunityReplyListAdapter adapter;

    /**
     * Registered in initViewsUIController and unregistered in onDestroy; it stops playback on
     * three broadcast actions.
     */
    private MyReceiver myReceiver;

    /** 数据对象
     *  */
    private List<JsonCommunityOwnReplyBean.OwnReplyInfo> listData = new ArrayList<JsonCommunityOwnReplyBean.OwnReplyInfo>();

    /** 当前是否正在播放
     *  语音 */
    private boolean currentPlaying = false;

    /**
     * Posted to mHandler from TrackEventActivated when a clip ends or fails, so every row's play
     * animation is cleared.
     */
    public static final int PLAY_OVER = 888;
    /** 当前选择的对象
     *  */
    private JsonCommunityOwnReplyBean.OwnReplyInfo currentSelectedPlayBbsInfo = null;

    /** 正在下载的bbs 列表
     *  */
    private HashMap<String, BasicsBBSInfo> bbsDownloadMap = new HashMap<String, BasicsBBSInfo>();

    /**
     * Receives both list responses and playback events and applies them to the fields and views.
     * Message 8 carries the url of a finished voice download in obj.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_BBS_LIST_SUCCESS:
                {

                    if (msg.obj != null) {
                        JsonCommunityOwnReplyBean communityListBean = (JsonCommunityOwnReplyBean) msg.obj;

                        if (communityListBean != null && communityListBean.data != null) {
                            List<JsonCommunityOwnReplyBean.OwnReplyInfo> communityList = communityListBean.data;
                            if (communityList != null && communityList.size() > 0) {

                                if (adapter != null) {

                                    // A cursor of 0 means this was a first page or a refresh, so
                                    // the new page replaces the old rows instead of being
                                    // appended.
                                    if (lastid == 0) {
                                        listData = communityList;
                                    } else {
                                        listData.addAll(communityList);
                                    }

                                    // New beans arrive with fresh flags, so the playing row is
                                    // found again by its content url and its animation is
                                    // restored. For example, if a row's clip is playing and a
                                    // refresh returns the same reply, that row keeps animating.
                                    for (int m = 0; m < listData.size(); ++m) {
                                        JsonCommunityOwnReplyBean.OwnReplyInfo itemInfo = listData.get(m);

                                        if (itemInfo != null) {
                                            if (currentPlaying && currentSelectedPlayBbsInfo != null &&
                                                    itemInfo.content.equals(currentSelectedPlayBbsInfo.content)) {
                                                itemInfo.isStartAnim = true;
                                            } else {
                                                itemInfo.isStartAnim = false;
                                            }
                                        }
                                    }

                                    adapter.ResetListData(listData);
                                }

                                // The cursor advances only on a non-empty page. An empty page
                                // leaves lastid and listData as they were, so an empty refresh
                                // keeps the old rows visible.
                                JsonCommunityOwnReplyBean.OwnReplyInfo lastInfo = communityList.get(communityList.size() - 1);
                                if (lastInfo != null) {
                                    lastid = lastInfo.lastno;
                                }

                            }
                        }
                    }

                    // Runs whether or not the page had data, so the list or empty view always
                    // matches listData.
                    showEmptyView();
                }
                    break;

                case GET_BBS_LIST_FAILURE:
                    showEmptyView();
                    break;

                // 语音文件下载完成
                case 8:
                {
                    if (msg.obj != null) {
                        String userSingUrl = String.valueOf(msg.obj);

                        // Drops the url from bbsDownloadMap, which clickOpearSignUpdateState
                        // checks before starting a download.
                        bbsDownloadMap.remove(userSingUrl);

                        // Plays the finished clip only while the user is still waiting on it. The
                        // tap that started the download set currentPlaying, and the selected row
                        // must still point at this url or be null.
                        if (currentPlaying) {
                            if (currentSelectedPlayBbsInfo == null ||
                                    (currentSelectedPlayBbsInfo != null &&
                                            currentSelectedPlayBbsInfo.content.equals(userSingUrl))) {

                                // Finds the row whose content equals the url. A null result is
                                // ignored by startPlayRecord, so nothing plays if no row in
                                // listData has that url.
                                JsonCommunityOwnReplyBean.OwnReplyInfo info = updateBbsInfoAnimPlayStart(userSingUrl);
                                startPlayRecord(info);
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

    /** 解决点击效果太快重复请求问题
     * */
    private boolean isClick = false;

    @Override
    public int getContentViewLayoutId() {
        return R.layout.bbs_reply;
    }

    @Override
    public void initViewsUIController() {


        // Registered here and released in onDestroy; all three actions lead to
        // activityForwardStopPlay.
        myReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.voicegame.playing.calling");
        filter.addAction("theme_fragment_open_action");
        filter.addAction("collection_fragment_open_action");
        getActivity().registerReceiver(myReceiver, filter);
    }

    @Override
    public BaseController getUIController() {
        return null;
    }

    @Override
    public void initViewsAndListeners() {
        // The sound manager and its listener are set up before initView and the first request,
        // because a row tap reaches startPlayRecord as soon as the list has data.
        m_soundManager = new MessageSoundManager();
        m_soundManager.m_messageSoundListener = this;
        initView();

        // The first page uses cursor 0 and a fresh timestamp, the same as a pull-to-refresh.
        requestTime = System.currentTimeMillis();

        httpRequestCommunityList(lastid, requestTime);

    }

    private void initView() {
        lv_community_list = (XListView) fragmentView
                .findViewById(R.id.lv_reply_list);
        lv_community_list.setOverScrollMode(View.OVER_SCROLL_NEVER);
        lv_community_list.setXListViewListener(this);
        lv_community_list.setPullLoadEnable(true);
        lv_community_list.setCacheColorHint(0);

        emptyLinearLayout = (LinearLayout)fragmentView.findViewById(R.id.list_empty);
        emptyFilureLayout = (LinearLayout)fragmentView.findViewById(R.id.load_failure_layout);
        emptyLoadingLayout = (LinearLayout)fragmentView.findViewById(R.id.loading_layout);
        loadProgress = (ProgressBar)fragmentView.findViewById(R.id.loading_icon);
        errorText = (TextView) fragmentView.findViewById(R.id.error_text);
        errorText.setText("暂时没有回复");

        Drawable drawable = getResources().getDrawable(R.drawable.empty_load_state);
        loadProgress.setIndeterminateDrawable(drawable);

        emptyLinearLayout.setOnClickListener(this);

        adapter = new CommunityReplyListAdapter(getActivity());


        lv_community_list.setAdapter(adapter);

        // Event 1 from the adapter carries the reply whose voice control was tapped; a null object
        // or any other event is ignored.
        adapter.setFastCallback(new FastCallBack() {
            @Override
            public void callback(int eventModel, Object ob) {

                if (ob == null) {
                    return;
                }

                if (eventModel == 1) {
                    JsonCommunityOwnReplyBean.OwnReplyInfo info = (JsonCommunityOwnReplyBean.OwnReplyInfo) ob;
                    if (info != null) {
                        clickOpearSignUpdateState(info);
                    }
                }
            }
        });


        lv_community_list.setAdapter(adapter);

        lv_community_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点击listview后停止播放

                JsonCommunityOwnReplyBean.OwnReplyInfo ownReplyInfo = adapter.getItem(position - 1);
                // The tapped position is shifted down by one before the lookup, so position 1
                // reads adapter item 0. Playback is stopped and reset before the floor list opens,
                // so no clip keeps playing behind the new screen.
                if (ownReplyInfo != null) {

                    activityForwardStopPlay();

                    Bundle lookBundle = new Bundle();
                    // The bundle passes the reply's thread id, and its replyid as floor_id;
                    // is_from 1 marks the screen as opened from the user's own list.
                    lookBundle.putInt("bbs_id", ownReplyInfo.id);
                    lookBundle.putInt("is_from", 1);//区别是否是来自自己的也就是谁的
                    lookBundle.putInt("floor_id", ownReplyInfo.replyid);
                    lookBundle.putBoolean("is_showLeft", true);
                    lookBundle.putSerializable("is_main",  true);
                    AppUtils.startForwardActivity(getActivity(), BBS_LookFloorListActivity.class, false, lookBundle);
                }
            }
        });


    }



    /**
     * 动画点击操作
     *
     */
    public void clickOpearSignUpdateState(JsonCommunityOwnReplyBean.OwnReplyInfo info) {

        // Maps the reply's url to a local audio file name. If that file exists the clip can play
        // at once; otherwise it must be downloaded first.
        String signFileName = FileDownloader.getNetUrlNameBy(info.content);
        boolean userSingnIsok = FileManager.checkFileIsExists(FileManager.FileType.Audio, signFileName);

        if (userSingnIsok) {

            // With nothing selected yet, this tap selects the row and always starts playback.
            boolean isFrist = false;
            if (currentSelectedPlayBbsInfo == null) {
                isFrist = true;
                currentSelectedPlayBbsInfo = info;
            }

            if (currentSelectedPlayBbsInfo.content.equals(info.content)) {

                if (isFrist) {
                    currentPlaying = true;
                    startPlayRecord(info);
                } else {

                    // A second tap on the selected row toggles: it stops the clip if it is playing
                    // and plays it again if it is stopped.
                    if (currentPlaying) {
                        stopPlayRecord();
                        currentPlaying = false;
                    } else {
                        currentPlaying = true;
                        startPlayRecord(info);
                    }
                }

            } else {

                // Tapping a different row stops the current clip before playing the new one, so
                // only one clip plays at a time.
                stopPlayRecord();
                startPlayRecord(info);

                currentPlaying = true;
            }

            // Flips the tapped row's isStartAnim and clears all other rows. Two taps on one row
            // give true, then false, which matches play, then stop.
            updatePlayAnimState(info);

            currentSelectedPlayBbsInfo = info;

        } else {

            // Without network no download can start, so the tap changes nothing.
            if (!NetworkUtils.isNetworkAvailable(AppContext.getInstance().getApplication())) {
                showToast("网络不稳定,请稍后重试");
                return;
            }

            // Skips a new download while this url is in bbsDownloadMap. Completion arrives in
            // mHandler as message 8.
            if (!bbsDownloadMap.containsKey(info.content)) {
                SignDownloadUtils.downloadUserSign(info.content, mHandler);
            }

            stopPlayRecord();

            // Tapping the already selected row while its clip downloads cancels the wait. Tapping
            // any other row marks it as waiting, and message 8 then starts its playback.
            if (currentSelectedPlayBbsInfo != null &&
             currentSelectedPlayBbsInfo.content.equals(info.content)) {
                currentPlaying = false;
            } else {

                currentPlaying = true;

            }

            updatePlayAnimState(info);

            currentSelectedPlayBbsInfo = info;
        }
    }

    /**
     * Full reset used before opening a floor list, on Home, on destroy and on the receiver's
     * broadcasts. It stops the sound, clears the selection and clears every row's animation.
     */
    public void activityForwardStopPlay() {
        stopPlayRecord();
        currentPlaying = false;
        currentSelectedPlayBbsInfo = null;
        updateAllAnimStateStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activityForwardStopPlay();

        if (myReceiver != null) {
            getActivity().unregisterReceiver(myReceiver);
            myReceiver = null;
        }
    }

    /**
     * 请求回复列表数据
     *
     * @param lastid
     */
    public void httpRequestCommunityList(final int lastid, final long currentTime) {

        // Without network the failure message is posted at once and isClick is left unchanged.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            mHandler.sendEmptyMessage(GET_BBS_LIST_FAILURE);
            return ;
        }
        
        // Blocks clickEmptyView retries until the request ends. Success, failure and exception
        // each set it back to false.
        isClick = true;

        asynCall(new BaseRunnable() {

            @Override
            protected void onRunning() {

                String requestResult = CommunityApi.getInstance().bbsGetOwnReplys(
                        lastid, currentTime);


                ResponseParse.getInstance().parseJsonData(
                        requestResult, JsonCommunityOwnReplyBean.class,
                        new ResponseListener() {

                            @Override
                            public void requestSuccess(Object result) {

                                isClick=false;
                                // Records the success time under type 6, which onLoad reads back
                                // for the list's refresh time.
                                AppSharedData.setRefreshTimeByType(6);

                                Message msg = new Message();
                                msg.what = GET_BBS_LIST_SUCCESS;
                                msg.obj = result;
                                // The parsed bean goes to the handler, which makes all the list
                                // and view changes.
                                mHandler.sendMessage(msg);

                                getActivity().sendBroadcast(new Intent("bbs_reply_no_read_count"));

                            }

                            @Override
                            public void requestFailure(int errorCode,
                                                       String failureStr) {
                                isClick=false;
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
    }

    /**
     * 开始播放语音
     * @param bbsInfo
     */
    public void startPlayRecord(JsonCommunityOwnReplyBean.OwnReplyInfo bbsInfo) {

        // A null reply or empty content plays nothing. The path is built from the same url-derived
        // file name that clickOpearSignUpdateState checks for existence.
        if (bbsInfo != null && !StringUtils.stringEmpty(bbsInfo.content)) {

            String singFilename = FileDownloader.getNetUrlNameBy(bbsInfo.content);

            m_soundManager.playSoundByInternal(FileManager.getInitModelFullDir(FileManager.FileType.Audio, singFilename));
        }
    }

    /**
     * 停止播放语音
     */
    public void stopPlayRecord() {
        m_soundManager.stopSoundByInternal();
    }

    @Override
    public void RecordEventActivated(MessageSoundRecord dispatcher, boolean recordSuccess) {
    }

    @Override
    public void RecordTimerChange(MessageSoundRecord dispatcher, long msSeconds) {
    }

    @Override
    public void TrackEventActivated(MessageSoundTrack dispatcher, int trackState) {

        // -1: 播放出错, 2: 播放结束, 1: 正在播放
        if (trackState == -1 || trackState == 2) {
            // A clip that ends or fails clears currentPlaying here and posts PLAY_OVER, so the row
            // animations are reset in handleMessage.
            currentPlaying = false;
            mHandler.sendEmptyMessage(PLAY_OVER);
        } else if (trackState == 1) {
            currentPlaying = true;
        }
    }

    /**
     * 通过url 找到对象
     * @param signUrl
     * @return
     */
    public JsonCommunityOwnReplyBean.OwnReplyInfo updateBbsInfoAnimPlayStart(String signUrl) {


        // Linear search by content url. It returns the first match, or null for an empty url, an
        // empty list or no match.
        if (!StringUtils.stringEmpty(signUrl)) {
            if (listData != null && listData.size() > 0) {
                for (int i = 0; i < listData.size(); ++i) {
                    if (listData.get(i) != null) {
                        if (signUrl.equals(listData.get(i).content)) {
                            return listData.get(i);
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * 停止所有播放
     */
    public synchronized void updateAllAnimStateStop() {
        // Works on the adapter's list, not listData, and hands the same list back to the adapter
        // after clearing every flag.
        List<JsonCommunityOwnReplyBean.OwnReplyInfo> tempData = adapter.getListData();

        if (tempData != null && tempData.size() > 0) {

            for (int i = 0; i < tempData.size(); ++i) {
                JsonCommunityOwnReplyBean.OwnReplyInfo bbsInfo = tempData.get(i);

                if (bbsInfo != null) {

                    bbsInfo.isStartAnim = false;
                }
            }

            adapter.ResetListData(tempData);
        }
    }

    /**
     * 切换选中项的播放动画, 其他项停止动画
     */
    public synchronized void updatePlayAnimState(JsonCommunityOwnReplyBean.OwnReplyInfo itemInfo) {
        List<JsonCommunityOwnReplyBean.OwnReplyInfo> tempData = adapter.getListData();


        if (tempData != null && tempData.size() > 0) {

            for (int i = 0; i < tempData.size(); ++i) {
                JsonCommunityOwnReplyBean.OwnReplyInfo bbsInfo = tempData.get(i);

                if (bbsInfo != null) {
                    // itemInfo and its content must be non-null, since that content is compared
                    // with each row.
                    if (itemInfo.content.equals(bbsInfo.content)) {
                        bbsInfo.isStartAnim = !bbsInfo.isStartAnim;
                    } else {
                        bbsInfo.isStartAnim = false;
                    }
                }
            }

            adapter.ResetListData(tempData);
        }
    }

    @Override
    public void onRefresh() {
        // Refresh restarts paging from cursor 0 with a new timestamp, so the handler replaces
        // listData.
        lastid = 0;
        requestTime = System.currentTimeMillis();
        httpRequestCommunityList(lastid, requestTime);

        // The refresh indicators close after a fixed 1000 ms, not when the response arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // The load-more request itself waits 1000 ms, and the indicators close right after it is
        // sent. It uses the cursor from the last page and the timestamp from the last refresh.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                httpRequestCommunityList(lastid, requestTime);
                onLoad();
            }
        }, 1000);
    }


    public void onLoad() {
        lv_community_list.stopRefresh();
        lv_community_list.stopLoadMore();
        // Shows the time saved under type 6 on the last successful load.
        lv_community_list.setRefreshTime(AppSharedData.getRefreshTimeByType(6));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.list_empty:
                clickEmptyView();
                break;
        }
    }

    public void clickEmptyView() {
        // Ignores taps while a request is running, so repeated taps on the empty view send only
        // one request.
        if(!isClick) {
            emptyFilureLayout.setVisibility(View.GONE);
            emptyLinearLayout
                    .setVisibility(View.VISIBLE);
            emptyLoadingLayout.setVisibility(View.VISIBLE);

            // Retries with the current cursor and timestamp. After a failed first load lastid is
            // still 0, so this asks for the first page again.
            httpRequestCommunityList(lastid, requestTime);
        }
    }

    public void showEmptyView() {
        // The list is shown when any rows are held. Otherwise the empty container shows its
        // failure layout with the loading area hidden, both after a failure and after an empty
        // result.
        if (listData != null && listData.size() > 0) {
            emptyLinearLayout.setVisibility(View.GONE);
            lv_community_list.setVisibility(View.VISIBLE);
        } else {
            emptyLinearLayout.setVisibility(View.VISIBLE);
            lv_community_list.setVisibility(View.GONE);
            emptyFilureLayout.setVisibility(View.VISIBLE);
            emptyLoadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void keyCodePressedHome() {
        activityForwardStopPlay();
    }

    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context mContext, Intent intent) {
            String action = intent.getAction();
            // All three actions stop playback; an empty action or any other action is ignored.
            if (!StringUtils.stringEmpty(action)) {
                if ("com.voicegame.playing.calling".equals(action) ||
                        "theme_fragment_open_action".equals(action) || "collection_fragment_open_action".equals(action)) {
                    activityForwardStopPlay();
                }
            }
        }
    }
}
