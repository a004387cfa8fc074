/*
 * Shows a paged list of community posts for one plant type, each with an audio clip that can be
 * played in the row. List pages are fetched on a pool thread through CommunityApi and parsed by
 * ResponseParse, then posted as Messages to mHandler. mHandler merges each page into listData,
 * carries the playback highlight over, advances the sortkey cursor and switches between the list
 * and the empty or failure views. Playback state lives in currentPlaying and
 * currentSelectedPlayBbsInfo, and activityForwardStopPlay resets it on navigation, on some
 * broadcasts, on the home key and on destroy. MyReceiver is registered in initViewsUIController
 * and unregistered in onDestroy, and it drives reloads, like-count updates and plant-type
 * switches.
 */
package com.prirabex.voicegames.ui.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.AppContext;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.base.BaseFragment;
import com.prirabex.voicegames.common.AppUtils;
import com.prirabex.voicegames.common.NetworkUtils;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.event.FastCallBack;
import com.prirabex.voicegames.file.FileManager;
import com.prirabex.voicegames.file.FileManager.FileType;
import com.prirabex.voicegames.init.AppSharedData;
import com.prirabex.voicegames.init.LoginUserSession;
import com.prirabex.voicegames.media.MessageSoundManager;
import com.prirabex.voicegames.media.MessageSoundManager.iMessageSoundCallBack;
import com.prirabex.voicegames.media.MessageSoundRecord;
import com.prirabex.voicegames.media.MessageSoundTrack;
import com.prirabex.voicegames.model.json.BasicsBBSInfo;
import com.prirabex.voicegames.model.json.JsonBasicsBean;
import com.prirabex.voicegames.model.json.JsonCommunityListBean;
import com.prirabex.voicegames.net.FileDownloader;
import com.prirabex.voicegames.net.ResponseListener;
import com.prirabex.voicegames.net.ResponseParse;
import com.prirabex.voicegames.net.utils.SignDownloadUtils;
import com.prirabex.voicegames.ui.activity.bbs.BBS_LookListActivity;
import com.prirabex.voicegames.ui.adapter.CommunityListAdapter;
import com.prirabex.voicegames.ui.dialog.CustomizeDialogs;
import com.prirabex.voicegames.ui.dialog.CustomizeDialogs.ButtonType;
import com.prirabex.voicegames.ui.dialog.CustomizeDialogs.IDialogsCallBack;
import com.prirabex.voicegames.ui.view.refresh.XListView;
import com.prirabex.voicegames.ui.view.refresh.XListView.IXListViewListener;
import com.prirabex.voicegames.webapi.CommunityApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * @ClassName: BBs_Essence_Fragment
 * @Description: 社区精髓fragment
 */
@SuppressLint("NewApi")
public class BBs_Essence_Fragment extends BaseFragment implements OnClickListener,iMessageSoundCallBack,IXListViewListener
{

	/**
	 * Message.what codes handled by mHandler: the GET_BBS_LIST codes come from the list request,
	 * the DELETE codes from the admin delete, and PLAY_OVER from TrackEventActivated.
	 */
	public static final int GET_BBS_LIST_SUCCESS = 1;
	public static final int GET_BBS_LIST_FAILURE = 2;
	private static final int DELETE_SUCCESS = 4;
	private static final int DELETE_FAILURE = 5;
	public static final int PLAY_OVER = 888;
	
	
	private CommunityListAdapter adapter;
	
	private XListView lv_community_list;
	
	private LinearLayout emptyLinearLayout;
	private LinearLayout emptyFilureLayout;
	private LinearLayout emptyLoadingLayout;
	private ProgressBar loadProgress;
	private TextView errorText;
	
	private MessageSoundManager m_soundManager;
	
	/**
	 * Paging cursor. 0 requests the first page; after each non-empty page it becomes that page's
	 * last item's sortkey, so the next request continues after it.
	 */
	private long sortkey = 0;
	/**
	 * Backing list for the adapter: replaced by a first page, appended to by later pages, and set
	 * to null by resetLoadListData until the next page arrives.
	 */
	private List<BasicsBBSInfo> listData = new ArrayList<BasicsBBSInfo>();
	
	private MyReceiver myReceiver;
	//播放控制
	private boolean currentPlaying = false;
	//记录播放的那条记录
	private BasicsBBSInfo currentSelectedPlayBbsInfo = null;
	
	//存储正在下载的音频地址
	private HashMap<String, BasicsBBSInfo> bbsDownloadMap = new HashMap<String, BasicsBBSInfo>();
	
	//添加当前的主题值
	public int currentPlantType = 0;
	
	@Override
	public int getContentViewLayoutId()
	{
		return R.layout.bbs_main_tab_essence;
	}

	@Override
	public BaseController getUIController()
	{
		return null;
	}

	@Override
	public void initViewsUIController()
	{
		// register notify
		myReceiver = new MyReceiver();
		// Only these six actions reach MyReceiver, so a new action handled there also needs an
		// addAction here.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.voicegame.playing.calling");
		filter.addAction("com.voicegame.return_desktop");
		filter.addAction("all_fragment_open_action");
		filter.addAction("com.voicegame.create.bbs.success");
		filter.addAction("plant_list_reset_action");
		filter.addAction("com.voicegame.bbs.like.success");
		getActivity().registerReceiver(myReceiver, filter);
	}

	@Override
	public void initViewsAndListeners()
	{
		// Registering as listener routes TrackEventActivated here, which is how the end of
		// playback clears currentPlaying.
		m_soundManager = new MessageSoundManager();
		m_soundManager.m_messageSoundListener = this;
		// The plant type is read before the first request so that the first page matches the host
		// activity's current type; the cast requires the host to be BBs_Main_Activity.
		BBs_Main_Activity mainActivity = (BBs_Main_Activity) getActivity();
		if(mainActivity != null){
			currentPlantType = mainActivity.getPlantType();
		}
		initView();
		httpRequestCommunityList(sortkey);
	}

	private void initView(){
		
		emptyLinearLayout = (LinearLayout) fragmentView.findViewById(R.id.list_empty);
		emptyFilureLayout = (LinearLayout) fragmentView.findViewById(R.id.load_failure_layout);
		emptyLoadingLayout = (LinearLayout) fragmentView.findViewById(R.id.loading_layout);
		loadProgress = (ProgressBar) fragmentView.findViewById(R.id.loading_icon);
		errorText = (TextView) fragmentView.findViewById(R.id.error_text);
		errorText.setText("当前没有主题");

		Drawable drawable = getResources().getDrawable(R.drawable.empty_load_state);
		loadProgress.setIndeterminateDrawable(drawable);
		// Tapping the empty or failure area retries the load through clickEmptyView.
		emptyLinearLayout.setOnClickListener(this);
		
		lv_community_list = (XListView) fragmentView.findViewById(R.id.lv_community_list);
		lv_community_list.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// 设置支持下拉刷新
		lv_community_list.setXListViewListener(this);
		// 设置支持上拉加载
		lv_community_list.setPullLoadEnable(true);
		lv_community_list.setCacheColorHint(0);
		adapter = new CommunityListAdapter(getActivity());

		adapter.setFastCallback(new FastCallBack()
		{

			@Override
			public void callback(int eventModel, Object ob)
			{
				// Event model 1 is the row's play control, and ob is that row's BasicsBBSInfo.
				if (eventModel == 1)
				{
					//修改播放状态
					BasicsBBSInfo info = (BasicsBBSInfo) ob;
					if(info != null){
						clickOpearSignUpdateState(info);
					}
				}
			}

		});
		
		lv_community_list.setAdapter(adapter);
		lv_community_list.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id)
			{
				// The list position is one ahead of the adapter index, so a tap on position 3
				// reads adapter item 2.
				BasicsBBSInfo basicsBBSInfo = adapter.getItem(position - 1);
				if (basicsBBSInfo != null) {
					// Playback is stopped and its state cleared before the detail screen opens, so
					// the audio does not keep playing behind it.
					activityForwardStopPlay();
					Bundle lookBundle = new Bundle();
					lookBundle.putSerializable("main_bbs_id", basicsBBSInfo.id);
					AppUtils.startForwardActivity(getActivity(), BBS_LookListActivity.class, false, lookBundle);	
				}
			}
		});
		
		// The delete gesture is attached only if the session user is an admin when the view is
		// built; a later session change does not add or remove it.
		if(LoginUserSession.getInstance().checkUserIsAdmin()){
			lv_community_list.setOnItemLongClickListener(new OnItemLongClickListener()
			{

				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long id)
				{
					final BasicsBBSInfo basicsBBSInfo = adapter.getItem(position - 1);
					if (basicsBBSInfo != null) 
					{
						final CustomizeDialogs customizeDialogs = new CustomizeDialogs(getActivity());
						customizeDialogs.setMessage(StringUtils.getResourcesString(R.string.delete_bbs_message));
						customizeDialogs.setButtonText(StringUtils.getResourcesString(R.string.btn_cancle), StringUtils.getResourcesString(R.string.btn_ok));
						customizeDialogs.setCanceledOnTouchOutside(true);
						customizeDialogs.setButtonProperty(new IDialogsCallBack()
						{
							@Override
							public void DialogsCallBack(ButtonType buttonType, CustomizeDialogs thisDialogs)
							{
								switch (buttonType)
								{
									case leftButton :
										customizeDialogs.dismiss();
										break;
									case rightButton :
										customizeDialogs.dismiss();
										// The dialog closes first, then the delete runs on a pool
										// thread, and the row is removed only when DELETE_SUCCESS
										// arrives.
										httpRequestDeleteBBS(basicsBBSInfo.id);
										break;
									default :
										break;
								}
							}
						});
						customizeDialogs.show();
					}
					// Returning true consumes the long press, including when no item was found, so
					// the item click does not also fire.
					return true;
				}

			});
		}
		
	}
	
	/**
	 * Toggles playback for a tapped row. With the file cached, the first tap plays, a tap on the
	 * selected row toggles play and stop, and a tap on another row switches to it. Without the
	 * file but with network, it downloads, stops the current audio, and sets currentPlaying so
	 * that message 8 starts the clip; tapping the same row again clears the flag and cancels that
	 * auto-play. Offline, it only shows a toast.
	 */
	public void clickOpearSignUpdateState(BasicsBBSInfo info){
		// Rows are matched to local files by the name derived from their content URL, and
		// startPlayRecord builds the same name to find the path.
		String signFileName = FileDownloader.getNetUrlNameBy(info.content);
		boolean userSingnIsok = FileManager.checkFileIsExists(FileType.Audio, signFileName);
		if(userSingnIsok){
			boolean isFrist = false;
			if(currentSelectedPlayBbsInfo == null){
				isFrist = true;
				currentSelectedPlayBbsInfo = info;
			}
			// The selected row is matched by content URL here, but updatePlayAnimState matches by
			// id.
			if(currentSelectedPlayBbsInfo.content.equals(info.content)){
				if(isFrist){//表示第一次播放
					currentPlaying = true;
					startPlayRecord(info);
				}else{//表示之前播放过该播
					if(currentPlaying){
						stopPlayRecord();
						currentPlaying = false;
					}else {
						currentPlaying = true;
						startPlayRecord(info);
					}
				}
				
			}else {
				stopPlayRecord();
				startPlayRecord(info);
				currentPlaying = true;
			}
			// The highlight is toggled, not set, so a second tap on a playing row turns its
			// animation off while playback stops.
			updatePlayAnimState(info);
			currentSelectedPlayBbsInfo = info;
			
		}else {
			if(NetworkUtils.isNetworkAvailable(AppContext.getInstance().getApplication())){
				//下载音频
				if(!bbsDownloadMap.containsKey(info.content)){
					// Completion comes back through mHandler as message 8 with the URL in obj.
					SignDownloadUtils.downloadUserSign(info.content, mHandler);
				}
				stopPlayRecord();
				if(currentSelectedPlayBbsInfo == null){
					currentPlaying = true;
				}else if(currentSelectedPlayBbsInfo != null && currentSelectedPlayBbsInfo.content.equals(info.content)){
					// A second tap on the row whose download is pending clears currentPlaying, so
					// message 8 will not play it.
					currentPlaying = false;
				}else {
					currentPlaying = true;
				}
				updatePlayAnimState(info);
				currentSelectedPlayBbsInfo = info;
			}else {
				showToast("网络不稳定,请稍后重试");
			}
		}
	}
	
	//修改播放动画状态
	public synchronized void updatePlayAnimState(BasicsBBSInfo itemInfo){
		List<BasicsBBSInfo> tempData = adapter.getListData();
		if(tempData != null && tempData.size() > 0){
			for(int i=0;i<tempData.size();i++){
				BasicsBBSInfo bbsInfo = tempData.get(i);
				if(bbsInfo != null){
					if(itemInfo.id == bbsInfo.id){
						bbsInfo.isShowAnim = bbsInfo.isShowAnim ? false : true;
					}else {
						bbsInfo.isShowAnim = false;
					}
				}
			}
			adapter.ResetListData(tempData);
		}
	}
	
	/**
	 * Clearing the selection makes the next tap count as a first play in
	 * clickOpearSignUpdateState.
	 */
	public void activityForwardStopPlay(){
		stopPlayRecord();
		currentPlaying = false;
		currentSelectedPlayBbsInfo = null;
		updateAllAnimStateStop();
	}
	
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.list_empty :
			{
				// 点击空view
				clickEmptyView();
			}
				break;
			default :
				break;
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Playback stops before the receiver is removed, so no audio outlives the fragment.
		activityForwardStopPlay();
		if (null != myReceiver)
		{
			getActivity().unregisterReceiver(myReceiver);
			myReceiver = null;
		}
	}
	
	public class MyReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// Broadcasts with a null or empty action are ignored.
			if (!StringUtils.stringEmpty(action))
			{

				// An incoming call, a return to the desktop, or another fragment opening all stop
				// playback.
				if ("com.voicegame.playing.calling".equals(action)
					|| "com.voicegame.return_desktop".equals(action)
					|| "all_fragment_open_action".equals(action))
				{
					activityForwardStopPlay();
				}
				else if ("com.voicegame.create.bbs.success".equals(action))
				{
					// A newly created post triggers a reload of the first page so that it appears.
					sortkey = 0;
					httpRequestCommunityList(sortkey);
				}else if("plant_list_reset_action".equals(action)){
					// A missing plant_type extra falls back to 1.
					int plantType = intent.getIntExtra("plant_type",1);
					resetLoadListData(plantType);
				} else if("com.voicegame.bbs.like.success".equals(action)) {
					// A missing id defaults to 0 and is skipped by the check below. Only the first
					// row with a matching id gets the new like count.
					int bbsID = intent.getIntExtra("main_bbs_id",0);
					long bbsLikeCount = intent.getLongExtra("main_bbs_like_count",0);
					if(bbsID > 0){
						List<BasicsBBSInfo> tempData = adapter.getListData();
						if(tempData != null && tempData.size() > 0){
							for(int i=0;i<tempData.size();i++){
								BasicsBBSInfo bbsInfo = tempData.get(i);								
								if(bbsInfo != null && bbsInfo.id == bbsID){
									bbsInfo.like = bbsLikeCount;
									break;
								}
							}
							adapter.ResetListData(tempData);
						}
					}
				}
			}
		}

	}
	
	// 点击空view
	public boolean isClick =false;
	/**
	 * Ignored while a list request is in flight, because isClick is true from the request's start
	 * until its parse callback. Otherwise it shows the loading state and requests again with the
	 * current cursor.
	 */
	public void clickEmptyView()
	{
		if(!isClick){
			emptyFilureLayout.setVisibility(View.GONE);
			emptyLinearLayout.setVisibility(View.VISIBLE);
			emptyLoadingLayout.setVisibility(View.VISIBLE);
			httpRequestCommunityList(sortkey);
		}
	}
	
	// 显示空view
	public void showEmptyView()
	{

		// The choice depends on listData alone. A non-empty list is shown; a null or empty list
		// shows the failure layout and hides the spinner.
		if(listData != null && listData.size() > 0){
			emptyLinearLayout.setVisibility(View.GONE);
			lv_community_list.setVisibility(View.VISIBLE);
		}else {
			lv_community_list.setVisibility(View.GONE);
			emptyLinearLayout.setVisibility(View.VISIBLE);
			lv_community_list.setVisibility(View.GONE);
			emptyFilureLayout.setVisibility(View.VISIBLE);
			emptyLoadingLayout.setVisibility(View.GONE);
		}
		
	}
	
	/********************************* 网络请求 ****************************/
	public void httpRequestCommunityList(final long sortkey)
	{
		// With no network, a failure message is posted at once, nothing is sent and isClick is
		// left unchanged.
		if (!NetworkUtils.isNetworkAvailable(getActivity()))
		{
			mHandler.sendEmptyMessage(GET_BBS_LIST_FAILURE);
		}
		else
		{
			// isClick is set before the task is queued so that clickEmptyView ignores taps until a
			// callback clears it.
			isClick =true;
			AppContext.getInstance().getGlobalThreadPools().execute(new Runnable()
			{
				@Override
				public void run()
				{

					// currentPlantType is read when the task runs, not when it is queued, so a
					// type switch in between changes the query.
					String requestResult = CommunityApi.getInstance().bbsGetListByType(sortkey,1,currentPlantType,"0");
					ResponseParse.getInstance().parseJsonData(requestResult,JsonCommunityListBean.class, new ResponseListener()
					{
						
						@Override
						public void requestSuccess(Object result)
						{
							isClick=false;
							// Stores the refresh time under key 3, the same key that onLoad reads.
							AppSharedData.setRefreshTimeByType(3);
							Message msg = new Message();
							msg.what = GET_BBS_LIST_SUCCESS;
							msg.obj = result;
							// arg1 records whether this request was for the first page: sortkey 0
							// gives arg1 1, so the handler replaces the list instead of appending.
							msg.arg1 = (sortkey == 0) ? 1 : 0;
							mHandler.sendMessage(msg);
						}

						@Override
						public void requestFailure(int errorCode, String failureStr)
						{
							isClick=false;
							Message msg = new Message();
							msg.what = GET_BBS_LIST_FAILURE;
							msg.obj = failureStr;
							mHandler.sendMessage(msg);
						}
					});

				}
			});
		}
	}
		
//删除主贴	
public void httpRequestDeleteBBS(final int bbsID)
{

	// Unlike the list request, the delete has no network check, and any failure arrives as
	// DELETE_FAILURE.
	AppContext.getInstance().getGlobalThreadPools().execute(new Runnable()
	{
		@Override
		public void run()
		{

			String requestResult = CommunityApi.getInstance().bbsReplysDelete(bbsID, 1);
			ResponseParse.getInstance().parseJsonData(requestResult,JsonBasicsBean.class, new ResponseListener()
			{
				
				@Override
				public void requestSuccess(Object result)
				{
					Message msg = new Message();
					msg.what = DELETE_SUCCESS;
					// The id is boxed into obj, and DELETE_SUCCESS unboxes it back to an int.
					msg.obj = bbsID;
					mHandler.sendMessage(msg);
				}

				@Override
				public void requestFailure(int errorCode, String failureStr)
				{
					mHandler.sendEmptyMessage(DELETE_FAILURE);
				}
			});

		}
	});
}

//开启播放音频
public void startPlayRecord(BasicsBBSInfo bbsInfo){
	// A null row or empty content plays nothing, which covers a null result from
	// updateBbsInfoAnimPlayStart.
	if(bbsInfo != null && !StringUtils.stringEmpty(bbsInfo.content)){
		String singFilename = FileDownloader.getNetUrlNameBy(bbsInfo.content);
		m_soundManager.playSoundByInternal(FileManager.getInitModelFullDir(FileType.Audio, singFilename));
	}
}

public void stopPlayRecord(){
	m_soundManager.stopSoundByInternal();
}
	
	/**
	 * The no-argument Handler binds to the thread that creates the fragment, so list and view
	 * changes from pool-thread callbacks run there.
	 */
	private Handler mHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{

			switch (msg.what)
			{
				case GET_BBS_LIST_SUCCESS :{
					if(msg.obj != null){
						JsonCommunityListBean communityListBean = (JsonCommunityListBean) msg.obj;
						if(communityListBean != null && communityListBean.data != null){
							List<BasicsBBSInfo> communityList  = communityListBean.data.list;
							// An empty page leaves listData and sortkey unchanged, so the next
							// load-more asks for the same cursor again.
							if(communityList != null && communityList.size()>0){
								if(adapter != null)
								{
									// Sortkey 0 marks a first-page request, so the new page
									// replaces listData; any other value means a load-more page,
									// which is appended. The request's own sortkey is carried in
									// arg1, so a change to the field before the reply does not
									// matter.
									if (msg.arg1 == 1 || listData == null){
										listData = communityList;
									}else {
										listData.addAll(communityList);
									}
									
									// Highlights are rebuilt from the playback state for every
									// row, including rows loaded earlier, so a newly loaded row
									// holding the playing clip shows its animation.
									for(int m=0;m<listData.size();m++){
										BasicsBBSInfo itemInfo = listData.get(m);
										//如果该音频文件最后的播放的音频文件，则显示暂停播放动画
										if(itemInfo != null){
											if(currentPlaying && (currentSelectedPlayBbsInfo != null && itemInfo.content.equals(currentSelectedPlayBbsInfo.content))){
												itemInfo.isShowAnim = true;
											}else {
												itemInfo.isShowAnim = false;
											}
										}
									}
									adapter.ResetListData(listData);
									if (msg.arg1 == 1){
										// Only a first-page load scrolls back to the top, so
										// load-more keeps the reader's position.
										lv_community_list.setSelection(0);
									}
								}
								// The cursor comes from the last item of the new page, not from
								// the end of listData.
								BasicsBBSInfo lastInfo = communityList.get(communityList.size() - 1);
								if (lastInfo != null)
								{
									BBs_Essence_Fragment.this.sortkey = lastInfo.sortkey;
								}
							}
						}
						
					}
					// This also runs when the reply had no data, which shows the failure view if
					// nothing was loaded before.
					showEmptyView();
				}
					break;
				case GET_BBS_LIST_FAILURE :{
					showEmptyView();
				}
				 break;
				case DELETE_SUCCESS:
				{
					showToast("删除成功");
					if(msg.obj != null){
						int bbsID = (Integer)msg.obj;
						// Removes the first row with the deleted id and refreshes the adapter; an
						// id of 0 or less is ignored.
						if(bbsID > 0 && listData != null && listData.size() > 0){
							for(int i=0;i<listData.size();i++){
								BasicsBBSInfo bbsInfo = listData.get(i);
								if(bbsInfo != null && bbsInfo.id == bbsID){
									listData.remove(bbsInfo);
									break;
								}
							}
							adapter.ResetListData(listData);
						}
					}
				}
					break;
				case DELETE_FAILURE:
				{
					showToast("删除失败");
				}
					break;
				// 音频下载完成
				case 8:
				{
					if(msg.obj != null){
						String userSingUrl = String.valueOf(msg.obj);
						bbsDownloadMap.remove(userSingUrl);
						// Playback starts only if the user still wants it and this URL is the
						// selected clip. For example, if the user taps A, A starts downloading,
						// then taps cached B, the selection is B and A's completion does nothing.
						if(currentPlaying && (currentSelectedPlayBbsInfo == null 
									|| (currentSelectedPlayBbsInfo != null && currentSelectedPlayBbsInfo.content.equals(userSingUrl)))){
							// The lookup only finds the row for the URL; if the row is no longer
							// in listData it returns null, and startPlayRecord skips it.
							BasicsBBSInfo info = updateBbsInfoAnimPlayStart(userSingUrl);
							startPlayRecord(info);
							adapter.notifyDataSetChanged();
						}
						
					}
				}
					break;
				case PLAY_OVER:
				{
					//播放完成,停止所有播放动画
					updateAllAnimStateStop();
				}
				break;
			}
		}
	};
	/********************************* 音频操作 ****************************/
	
	@Override
	public void RecordEventActivated(final MessageSoundRecord MessageSound, boolean isSuc){
		
	}
	
	@Override
	public void TrackEventActivated(final MessageSoundTrack MessageSound, final int iStatus){
		// Status -1 or 2 ends playback and 1 marks it started. PLAY_OVER is posted so that the
		// highlights are cleared on the handler's thread.
		if(iStatus == -1 || iStatus == 2){
			currentPlaying = false;
			mHandler.sendEmptyMessage(PLAY_OVER);
		}else if(iStatus == 1){
			currentPlaying = true;
		}
	}

	@Override
	public void RecordTimerChange(final MessageSoundRecord MessageSound, final long tick){
	}
	//修改音频的播放动画
	public BasicsBBSInfo updateBbsInfoAnimPlayStart(String signUrl){
		// Returns the first listData row whose content equals the URL, or null for an empty URL,
		// an empty list or no match.
		if(!StringUtils.stringEmpty(signUrl) && listData != null && listData.size() > 0){
			for(int i=0;i<listData.size();i++){
				if(listData.get(i) != null){
					if(signUrl.equals(listData.get(i).content)){
						return listData.get(i);
					}
				}
			}
		}
		return null;
	}
	//修改播放动画
	public synchronized void updateAllAnimStateStop(){
		List<BasicsBBSInfo> tempData = adapter.getListData();
		if(tempData != null && tempData.size() > 0){
			for(int i=0;i<tempData.size();i++){
				BasicsBBSInfo bbsInfo = tempData.get(i);
				if(bbsInfo != null){
					bbsInfo.isShowAnim = false;
				}
			}
			adapter.ResetListData(tempData);
		}
	}

	/********************************* 加载和下拉 ****************************/
	@Override
	public void onRefresh()
	{
		// Pull-down resets the cursor. The refresh indicator is stopped after one second whether
		// or not the response has arrived.
		sortkey = 0;
		httpRequestCommunityList(sortkey);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				onLoad();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore()
	{
		// The load-more request waits one second, and the indicators are stopped as soon as the
		// request is queued, not when it completes.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				httpRequestCommunityList(sortkey);
				onLoad();
			}
		}, 1000);
	}

	public void onLoad()
	{
		lv_community_list.stopRefresh();
		lv_community_list.stopLoadMore();
		
		// Shows the time saved by the last successful list request under key 3.
		lv_community_list.setRefreshTime(AppSharedData.getRefreshTimeByType(3));
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request code 10010 reloads the first page; other codes only reach the superclass.
		if(requestCode == 10010){
			sortkey = 0;
			httpRequestCommunityList(sortkey);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void keyCodePressedHome(){
		// The home key stops playback and clears all highlights.
		activityForwardStopPlay();
	}
	//重置主题数据
	public void resetLoadListData(int plantType){
		// Switching plant type drops the cursor and all rows, shows the loading view, requests the
		// first page of the new type, then stops any playback.
		sortkey = 0;
		currentPlantType = plantType;
		listData = null;
		if(adapter != null){
			adapter.ResetListData(null);
		}
		lv_community_list.setVisibility(View.GONE);
		emptyFilureLayout.setVisibility(View.GONE);
		emptyLinearLayout.setVisibility(View.VISIBLE);
		emptyLoadingLayout.setVisibility(View.VISIBLE);
		httpRequestCommunityList(sortkey);
		activityForwardStopPlay();
	}
   
}
