/*
 * Shows a paged list of forum themes fetched from the community API, and lets each item's voice
 * clip be played in place. Requests run through asynCall and report back as messages to mHandler,
 * which merges pages using the sortkey cursor and pushes the list into the adapter. Tapping an
 * item's play control plays the cached audio file or toggles it off; if the file is missing, it
 * starts a download whose completion message (what 8) starts playback. Playback state is held in
 * currentPlaying and currentSelectedPlayBbsInfo, while each item's isShowAnim flag drives its row
 * animation. Sound callbacks, the Home key, item taps and broadcasts registered in
 * initViewsUIController (unregistered in onDestroy) stop playback, and one broadcast updates like
 * counts.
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

public class BBS_Tab_ThemeFragment extends BaseFragment implements MessageSoundManager.iMessageSoundCallBack, XListView.IXListViewListener, View.OnClickListener
{	
	
	private XListView lv_community_list;
	private CommunityListAdapter adapter;
	private MessageSoundManager m_soundManager;
	private LinearLayout emptyLinearLayout;
	private LinearLayout emptyFilureLayout;
	private LinearLayout emptyLoadingLayout;
	private ProgressBar loadProgress;
	private TextView errorText;
	private MyReceiver myReceiver;
	
	/**
	 * Paging cursor: 0 asks for the first page and makes the next success replace listData;
	 * otherwise it holds the sortkey of the last item received, and the next page is appended.
	 */
	private long sortkey = 0;
	
	public static final int GET_BBS_LIST_SUCCESS      = 1;
	public static final int GET_BBS_LIST_FAILURE      = 2;
	
	/**
	 * Sent by TrackEventActivated when playback ends, so the animation reset runs through
	 * mHandler.
	 */
	public static final int PLAY_OVER                 = 888;
	
	private List<BasicsBBSInfo> listData  = new ArrayList<BasicsBBSInfo>();

	private boolean currentPlaying = false;
	private BasicsBBSInfo currentSelectedPlayBbsInfo = null;
	/**
	 * Keyed by clip URL (item content); message 8 removes the entry, and no download is started
	 * for a URL already present.
	 */
	private HashMap<String, BasicsBBSInfo> bbsDownloadMap = new HashMap<String, BasicsBBSInfo>();
	/**
	 * Created without a Looper, so it runs messages on the looper of the thread that builds the
	 * fragment; list and view updates are funnelled through here.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
				case GET_BBS_LIST_SUCCESS:
					if(msg.obj!=null)
					{
						JsonCommunityListBean communityListBean = (JsonCommunityListBean) msg.obj;
						if(communityListBean!=null && communityListBean.data!=null)
						{
							List<BasicsBBSInfo> communityList = communityListBean.data.list;
							if(communityList!=null)
							{
								if(adapter!=null)
								{
									//重置列表数据
									if(sortkey==0)
									{
										listData = communityList;
									}
									else
									{
										listData.addAll(communityList);
									}
									//判断动画是否需要正在播放
									for(int m=0;m<listData.size();m++)
									{
										BasicsBBSInfo itemInfo = listData.get(m);
										if(itemInfo!=null)
										{
											if(currentPlaying && currentSelectedPlayBbsInfo!=null && itemInfo.content.equals(currentSelectedPlayBbsInfo.content))
											{
												itemInfo.isShowAnim = true;
											}
											else
											{
												itemInfo.isShowAnim = false;
											}
										}
									}
									adapter.ResetListData(listData);
								}
								// An empty page leaves sortkey unchanged, so the next load-more
								// repeats the same request.
								if(communityList.size()>0)
								{
									BasicsBBSInfo lastInfo =communityList.get(communityList.size()-1);
									if(lastInfo!=null)
									{
										sortkey = lastInfo.sortkey;
									}
								}
							}
						}
					}
					//空界面的显示
					showEmptyView();
					break;
				case GET_BBS_LIST_FAILURE:
					//空界面的显示
					showEmptyView();
					break;
				// Download finished; obj carries the clip URL. Playback starts only if still
				// wanted, and the target is either nothing selected or the same clip, so a tap on
				// another item meanwhile is not interrupted. A URL not in listData gives null,
				// which startPlayRecord ignores.
				case 8:
					//下载声音成功
					if(msg.obj!=null)
					{
						String userSingUrl = String.valueOf(msg.obj);
						bbsDownloadMap.remove(userSingUrl);
						if(currentPlaying)
						{
							if(currentSelectedPlayBbsInfo==null || (currentSelectedPlayBbsInfo!=null && currentSelectedPlayBbsInfo.content.equals(userSingUrl)))
							{
								BasicsBBSInfo itemInfo = updateBbsInfoAnimPlayStart(userSingUrl);
								startPlayRecord(itemInfo);
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case PLAY_OVER:
					updateAllAnimStateStop();
					break;
			}
		};
	};
	
	@Override
	public int getContentViewLayoutId() {
		return R.layout.bbs_theme_layout;
	}

	@Override
	public BaseController getUIController() {
		return null;
	}

	/**
	 * Must be paired with the unregisterReceiver call in onDestroy.
	 */
	@Override
	public void initViewsUIController() {
		myReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();  
		filter.addAction("com.voicegame.playing.calling");
		filter.addAction("reply_fragment_open_action");
		filter.addAction("collection_fragment_open_action");
		filter.addAction("com.voicegame.bbs.like.success");
		this.getActivity().registerReceiver(myReceiver, filter);
	}
	@Override
	public void initViewsAndListeners() {
		m_soundManager = new MessageSoundManager();
		m_soundManager.m_messageSoundListener = this;
		initView();
		// The first request uses sortkey 0, so its result replaces the list.
		httpRequestCommunityList(sortkey);
	}
	
	private void initView()
	{
		lv_community_list = (XListView) fragmentView.findViewById(R.id.lv_theme_list);
		lv_community_list.setOverScrollMode(XListView.OVER_SCROLL_NEVER);
		lv_community_list.setXListViewListener(this);
		lv_community_list.setPullLoadEnable(true);
		lv_community_list.setCacheColorHint(0);
		
		emptyLinearLayout  = (LinearLayout) fragmentView.findViewById(R.id.list_empty);
    	emptyFilureLayout  = (LinearLayout) fragmentView.findViewById(R.id.load_failure_layout);
    	emptyLoadingLayout = (LinearLayout) fragmentView.findViewById(R.id.loading_layout);
    	loadProgress       = (ProgressBar) fragmentView.findViewById(R.id.loading_icon);
    	errorText          = (TextView)fragmentView.findViewById(R.id.error_text);
        errorText.setText("暂时没有主题");
        Drawable drawable  = getResources().getDrawable(R.drawable.empty_load_state);
        loadProgress.setIndeterminateDrawable(drawable);
        emptyLinearLayout.setOnClickListener(this);
        
        adapter = new CommunityListAdapter(getActivity());
        adapter.setFastCallback(new FastCallBack() {			
			@Override
			public void callback(int eventModel, Object ob) {
				// Event 1 from the adapter is a tap on an item's play control.
				if(eventModel==1)
				{
					BasicsBBSInfo itemInfo = (BasicsBBSInfo) ob;
					if(itemInfo!=null)
					{
						clickOpearSignUpdateState(itemInfo);
					}
				}
			}
		});
        lv_community_list.setAdapter(adapter);
        lv_community_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				// Position is shifted down by one before indexing the adapter. Playback stops
				// before opening the detail screen, which gets the item id.
				BasicsBBSInfo basicsBBSInfo = (BasicsBBSInfo) adapter.getItem(position-1);
				if(basicsBBSInfo!=null)
				{
					activityForwardStopPlay();
					Bundle lookBundle = new Bundle();
					lookBundle.putInt("main_bbs_id", basicsBBSInfo.id);
					AppUtils.startForwardActivity(getActivity(), BBS_LookListActivity.class, false, lookBundle);
				}
			}
		});
	}
	
	/**
	 * Decision table: cached file, nothing selected → play. Same item again → toggle stop/play.
	 * Other item → stop old, play new. Not cached with network → download unless pending and stop
	 * sound. If the same item was selected, currentPlaying becomes false, so the download will not
	 * auto-play. Otherwise it is true, and message 8 plays it. Example: tap uncached A (nothing
	 * selected) → playing true. Tap A again before the download ends → false.
	 */
	public void clickOpearSignUpdateState(BasicsBBSInfo info)
	{
		String  signFileName = FileDownloader.getNetUrlNameBy(info.content);
		boolean userSingnIsok= FileManager.checkFileIsExists(FileManager.FileType.Audio, signFileName);
		if(userSingnIsok)
		{
			boolean isFrist = false;
			if(currentSelectedPlayBbsInfo==null)
			{
				isFrist = true;
				currentSelectedPlayBbsInfo = info;	
			}
			
			if(currentSelectedPlayBbsInfo.content.equals(info.content))
			{
				if(isFrist)
				{
					currentPlaying = true;
					startPlayRecord(info);
				}
				else
				{
					if(currentPlaying)
					{
						stopPlayRecord();
						currentPlaying = false;
					}
					else
					{
						currentPlaying = true;
						startPlayRecord(info);
					}
				}
			}
			else
			{
				stopPlayRecord();
				startPlayRecord(info);
				currentPlaying = true;
			}
			
			updatePlayAnimState(info);
			currentSelectedPlayBbsInfo = info;	
		}
		else
		{
			if(NetworkUtils.isNetworkAvailable(AppContext.getInstance().getApplication()))
			{
				if(!bbsDownloadMap.containsKey(info.content))
				{
					SignDownloadUtils.downloadUserSign(info.content, mHandler);
				}
				
				stopPlayRecord();
				// Reduces to: an item is selected and it has the same clip URL.
				if(currentSelectedPlayBbsInfo!=null && (currentSelectedPlayBbsInfo==null || (currentSelectedPlayBbsInfo!=null && currentSelectedPlayBbsInfo.content.equals(info.content))))
				{
					currentPlaying = false;
				}
				else
				{
					currentPlaying = true;
				}
				updatePlayAnimState(info);
				currentSelectedPlayBbsInfo = info;	
			}
			else
			{
				showToast("网络不稳定,请稍后重试");
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		activityForwardStopPlay();
		if(myReceiver!=null)
    	{
    		this.getActivity().unregisterReceiver(myReceiver);
    		myReceiver = null;
    	}
	}
	
	/**
	 * Full playback reset, used before leaving the screen, on Home, on destroy and on some
	 * broadcasts.
	 */
	public void activityForwardStopPlay()
	{
		stopPlayRecord();
    	currentPlaying = false;
    	currentSelectedPlayBbsInfo = null;
    	updateAllAnimStateStop();
	}
	
	/**
	 * With no network, failure is posted at once and showEmptyView runs. Otherwise isClick blocks
	 * empty-view retries until success, failure or exception clears it. Success stores the refresh
	 * time under type 7, which onLoad reads back.
	 */
	public void httpRequestCommunityList(final long lastid)
	{
		if(!NetworkUtils.isNetworkAvailable(getActivity()))
		{
			mHandler.sendEmptyMessage(GET_BBS_LIST_FAILURE);
		}
		else
		{
			isClick = true;
			asynCall(new BaseRunnable() {
				@Override
				protected void onRunning() {
					String requestResult = CommunityApi.getInstance().bbsGetMeList(lastid,2); //BBS主题列表
					ResponseParse.getInstance().parseJsonData(requestResult, JsonCommunityListBean.class, new ResponseListener() {
						@Override
						public void requestSuccess(Object result) {
							isClick = false;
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
		}
	}
	
	/**
	 * 开始播放消息
	 * @param bbsInfo
	 */
	public void startPlayRecord(BasicsBBSInfo bbsInfo)
	{
		// Uses the same URL-to-file-name mapping that clickOpearSignUpdateState uses to test the
		// cache.
		if(bbsInfo!=null && !StringUtils.stringEmpty(bbsInfo.content))
		{
			String singFilename = FileDownloader.getNetUrlNameBy(bbsInfo.content);
			m_soundManager.playSoundByInternal(FileManager.getInitModelFullDir(FileManager.FileType.Audio,singFilename));
		}
	}
	
	/**
	 * 停止播放消息
	 */
	public void stopPlayRecord()
	{
		m_soundManager.stopSoundByInternal();
	}
	
	@Override
	public void RecordEventActivated(MessageSoundRecord record, boolean recordSuccess)
	{
		
	}
	
	@Override
	public void RecordTimerChange(MessageSoundRecord record, long timer)
	{
		
	}

	/**
	 * States -1 and 2 both count as end of playback; 1 marks playing. Other states change nothing.
	 */
	@Override
	public void TrackEventActivated(MessageSoundTrack track, int playState)
	{
		if(playState==-1 || playState==2)
		{
			currentPlaying = false;
			mHandler.sendEmptyMessage(PLAY_OVER);
		}
		else if(playState==1)
		{
			currentPlaying = true;
		}
	}
	
	/**
	 * Only looks up the first item whose content equals the URL, returning null if none; no flag
	 * is changed here.
	 */
	public BasicsBBSInfo updateBbsInfoAnimPlayStart(String signUrl)
	{
		if(!StringUtils.stringEmpty(signUrl))
		{
			if(listData!=null && listData.size()>0)
			{
				for(int i=0;i<listData.size();i++)
				{
					if(listData.get(i)!=null && signUrl.equals(listData.get(i).content))
					{
						return listData.get(i);
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Clears every flag in the adapter's current list and resets the adapter so rows stop
	 * animating.
	 */
	public synchronized void updateAllAnimStateStop() 
	{
		List<BasicsBBSInfo> tempData = adapter.getListData();
		if(tempData !=null && tempData.size()>0)
		{
			for(int j=0;j<tempData.size();j++)
			{
				BasicsBBSInfo bbsInfo = tempData.get(j);
				if(bbsInfo!=null)
				{
					bbsInfo.isShowAnim = false;
				}
			}
			adapter.ResetListData(tempData);
		}
	}
	
	/**
	 * Matches by id and flips that item's flag while clearing all others. Example: tap B while A
	 * animates → A false, B true. Tap B again → B false.
	 */
	public synchronized void updatePlayAnimState(BasicsBBSInfo itemInfo) 
	{
		List<BasicsBBSInfo> tempData = adapter.getListData();
		if(tempData !=null && tempData.size()>0)
		{
			for(int j=0;j<tempData.size();j++)
			{
				BasicsBBSInfo bbsInfo = tempData.get(j);
				if(bbsInfo!=null)
				{
					if(itemInfo.id==bbsInfo.id)
					{
						bbsInfo.isShowAnim = !bbsInfo.isShowAnim ;
					}
					else
					{
						bbsInfo.isShowAnim = false;
					}
				}
			}
			adapter.ResetListData(tempData);
		}
	}
	
	/**
	 * Resets the cursor so the response replaces the list. The refresh header closes after one
	 * second whether or not the response has arrived.
	 */
	@Override
	public void onRefresh() 
	{
		sortkey = 0;
		httpRequestCommunityList(sortkey);
		new Handler().postDelayed(new Runnable() 
		{
			@Override
			public void run() {
				onLoad();
			}
		}, 1000);
	}
	
	/**
	 * The request is sent after a one-second delay, and onLoad then runs at once, before the
	 * response.
	 */
	@Override
	public void onLoadMore() 
	{
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				httpRequestCommunityList(sortkey);
				onLoad();
			}
		}, 1000);
	}
	
	public void onLoad() 
	{
		lv_community_list.stopRefresh();
		lv_community_list.stopLoadMore();
		lv_community_list.setRefreshTime(AppSharedData.getRefreshTimeByType(7));
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.list_empty:
				clickEmptyView();
				break;
		}
	}
	
	/**
	 * True while a list request is in flight.
	 */
	private  boolean isClick = false;
	/**
	 * Shows the loading state and retries from the current cursor. It does nothing while a request
	 * is pending.
	 */
	public void clickEmptyView()
	{
		if(!isClick)
		{
			emptyFilureLayout.setVisibility(View.GONE);
	    	emptyLinearLayout.setVisibility(View.VISIBLE);
	    	emptyLoadingLayout.setVisibility(View.VISIBLE);
	    	
	    	httpRequestCommunityList(sortkey);
		}
	}

	/**
	 * Runs after both success and failure. With data, the list shows; with none, the failure panel
	 * replaces the list.
	 */
	public void showEmptyView()
	{
		if(listData!=null && listData.size()>0)
		{
			emptyLinearLayout.setVisibility(View.GONE);
			lv_community_list.setVisibility(View.VISIBLE);
		}
		else
		{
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
	
	/**
	 * Three actions stop playback. A like-success updates the like count of the first item with a
	 * matching positive id, then resets the adapter.
	 */
	public class MyReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getAction();
			
			if(!StringUtils.stringEmpty(action))
			{
				if("com.voicegame.playing.calling".equals(action) || "reply_fragment_open_action".equals(action)
						|| "collection_fragment_open_action".equals(action))
				{
					activityForwardStopPlay();
				}
				else if("com.voicegame.bbs.like.success".equals(action))
				{
					int bbsID         = intent.getIntExtra("main_bbs_id", 0);
					long bbsLikeCount = intent.getLongExtra("main_bbs_like_count", 0);
					if(bbsID>0)
					{
						List<BasicsBBSInfo> tempData = adapter.getListData();
						if(tempData !=null && tempData.size()>0)
						{
							for(int j=0;j<tempData.size();j++)
							{
								BasicsBBSInfo bbsInfo = tempData.get(j);
								if(bbsInfo!=null)
								{
									if(bbsInfo.id==bbsID)
									{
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
}
