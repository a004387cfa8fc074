/*
 * Shows a paged list of forum posts under a rotating ad banner, plays a post's voice clip when it
 * is tapped, and lets admins delete a post with a long press. Network calls run on the app's
 * global thread pool. Their results come back as Messages to mHandler, and only the handler
 * changes listData and the adapter. sortkey is the paging cursor: 0 asks for the first page, and
 * each page then moves it to the last item's sortkey. currentPlaying and
 * currentSelectedPlayBbsInfo hold the playback state, which taps, sound callbacks and broadcasts
 * all change. fillTitleMenuData builds the banner, and ViewPagerTask turns its page every five
 * seconds between onStart and onStop.
 */
package com.prirabex.voicegames.ui.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.prirabex.voicegames.init.AppSharedData;
import com.prirabex.voicegames.init.LoginUserSession;
import com.prirabex.voicegames.media.MessageSoundManager;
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
import com.prirabex.voicegames.ui.activity.setting.PublicWebModuleActivity;
import com.prirabex.voicegames.ui.adapter.CommunityListAdapter;
import com.prirabex.voicegames.ui.dialog.CustomizeDialogs;
import com.prirabex.voicegames.ui.view.refresh.viewpager.MyViewPagerAdapter;
import com.prirabex.voicegames.ui.view.refresh.viewpager.XViewPagerListView;
import com.prirabex.voicegames.webapi.CommunityApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the click listener for the empty view, the sound manager's callback, and the list's
 * pull-to-refresh and load-more listener.
 */
@SuppressLint("NewApi")
public class BBs_All_Fragment extends BaseFragment implements View.OnClickListener, MessageSoundManager.iMessageSoundCallBack, XViewPagerListView.IXListViewListener {

	/**
	 * emptyLinearLayout is shown together with either emptyFilureLayout (from showEmptyView) or
	 * emptyLoadingLayout (from clickEmptyView and resetLoadListData).
	 */
	private LinearLayout emptyLinearLayout,emptyFilureLayout,emptyLoadingLayout;
	private ProgressBar loadProgress;
	private TextView errorText;
	
	private XViewPagerListView lv_community_list;
	private CommunityListAdapter adapter;
	private MessageSoundManager m_soundManager;
	/**
	 * Inflated banner layout, added to the list as a header view.
	 */
	private View footView;
	
	//广告栏
	private ViewPager guidePages;
	private FrameLayout advFrameLayout;
	
	private MyReceiver myReceiver;
	
	/**
	 * Paging cursor sent to the list request. 0 means the first page.
	 */
	private long sortkey = 0;
	/**
	 * The first page replaces this with the response's own list object, and later pages are
	 * appended to it. It is null after resetLoadListData until the next reply arrives.
	 */
	private List<BasicsBBSInfo> listData = new ArrayList<BasicsBBSInfo>();
	
	/**
	 * True while a clip plays, or while a clip waits for its download and should start once the
	 * download finishes.
	 */
	private boolean currentPlaying = false;  //是否在处于播放状态
	private BasicsBBSInfo currentSelectedPlayBbsInfo = null;
	
	private JsonCommunityListBean.MenuInfo titleMenuInfo;
	/**
	 * Keyed by post content URL. A key that is present skips starting another download, and
	 * message 8 removes the key for the URL it reports.
	 */
	private HashMap<String, BasicsBBSInfo> bbsDownloadMap = new HashMap<String, BasicsBBSInfo>();
	public static final int GET_BBS_LIST_SUCCESS = 1;
	public static final int GET_BBS_LIST_FAILURE = 2;
	private final static int DELETE_SUCCESS = 4;
	private final static int DELETE_FAILURE = 5;
	public static final int PLAY_OVER = 888;
	public static final int DOWNLOAD_ADV_OVER = 800;
	
	//ViewPager适配器
	private MyViewPagerAdapter myViewPagerAdapter;
	//导航圆点
    private ImageView[] imageViews;
	private LinearLayout viewGroup;
	public static final int ADV_SWITCH_WHAT = 10010;
	/**
	 * Created in onStart and shut down in onStop, so the banner advances only while the fragment
	 * is started.
	 */
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Banner page index. ViewPagerTask writes it on the executor thread, and onPageSelected writes
	 * it on the UI side.
	 */
	private int currentItem;
	
	/**
	 * Every result from the worker threads is posted here, so changes to listData, the adapter and
	 * the views happen on this handler's thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_BBS_LIST_SUCCESS:
				if(msg.obj != null){
					JsonCommunityListBean communityListBean = (JsonCommunityListBean) msg.obj;
					if(communityListBean != null && communityListBean.data != null){
						// arg1 1 marks a request sent with sortkey 0, the first page, from a refresh,
						// a new post, a forum switch or the initial load. Only then is the menu
						// refreshed, the list replaced instead of appended, and the view scrolled to
						// the top. A change to the field before the reply does not matter.
						if(msg.arg1 == 1){
							fillTitleMenuData(communityListBean.data.menu,true);
						}
						List<BasicsBBSInfo> communityList = communityListBean.data.list;
						if(communityList != null && communityList.size() > 0){
							if(adapter != null){
								// listData is null after resetLoadListData, so even a non-first
								// page must replace it rather than append to it.
								if(msg.arg1 == 1 || listData == null){
									listData = communityList;
								}else{
									listData.addAll(communityList);
								}
								
								// Copies the animation flag onto the new items so the post that is
								// playing keeps animating after a refresh. Items are matched by
								// content URL, not by id.
								for(int m = 0; m<listData.size();m++){
									BasicsBBSInfo itemInfo = listData.get(m);
									if(itemInfo != null){
										if(currentPlaying){
											if(currentSelectedPlayBbsInfo != null && itemInfo.content.equals(currentSelectedPlayBbsInfo.content)){
												itemInfo.isShowAnim = true;
											}else{
												itemInfo.isShowAnim = false;
											}
										}else{
											itemInfo.isShowAnim = false;
										}
									}
								}
								
								adapter.ResetListData(listData);
								if(msg.arg1 == 1){
									lv_community_list.setSelection(0);
								}
							}
							// The cursor comes from the last item of this page, not of listData.
							// An empty page leaves sortkey unchanged, so the next load-more sends
							// the same cursor. Example: a page ending at sortkey 881 makes the
							// next request use 881.
							BasicsBBSInfo lastInfo = communityList.get(communityList.size()-1);
							if(lastInfo != null){
								sortkey = lastInfo.sortkey;
							}
						}
					}
				}
				// Runs on success whatever the payload held, so the empty or failure view still
				// updates when no rows arrived.
				showEmptyView();
				break;
			case PLAY_OVER:
				updateAllAnimStateStop();
				break;
			case GET_BBS_LIST_FAILURE:
				showEmptyView();
				break;
			// msg.obj holds the downloaded URL as text, and it is compared against each post's
			// content.
			case 8: //用户文件下载成功
				if(msg.obj != null){
					String userSingUrl = String.valueOf(msg.obj);
					bbsDownloadMap.remove(userSingUrl);
					if(currentPlaying){
						// Playback starts only if the play state is still on and either no post is
						// selected or the selected post is the downloaded one. Otherwise the file
						// is just kept for later.
						if(currentSelectedPlayBbsInfo == null ||(currentSelectedPlayBbsInfo != null && currentSelectedPlayBbsInfo.content.equals(userSingUrl))){
							// Finds the post by URL and does nothing else. It returns null if the
							// post is no longer listed, and startPlayRecord ignores null.
							BasicsBBSInfo info = updateBbsInfoAnimPlayStart(userSingUrl);
							startPlayRecord(info);
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case DELETE_SUCCESS:
				showToast("删除成功");
				if(msg.obj != null){
					// msg.obj is the boxed id that httpRequestDeleteBBS posted. Only the first
					// post with that id is removed.
					int bbsID = (Integer) msg.obj;
					if(bbsID > 0){
						if(listData != null && listData.size() > 0){
							for(int i = 0; i< listData.size(); i++){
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
				showToast("删除失败");
				break;
			case DOWNLOAD_ADV_OVER:  //广告栏下载完成
				if(myViewPagerAdapter != null){
					myViewPagerAdapter.notifyDataSetChanged();
				}
				break;
			
			// Moves the pager to the index ViewPagerTask just computed, on the handler's thread.
			case ADV_SWITCH_WHAT:
				guidePages.setCurrentItem(currentItem);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Linear search by content URL that returns the first match. It returns null for an empty URL,
	 * an empty list or no match.
	 */
	public BasicsBBSInfo updateBbsInfoAnimPlayStart(String signUrl){
		BasicsBBSInfo result = null;
		if(!StringUtils.stringEmpty(signUrl)){
			if(listData != null && listData.size() > 0){
				for(int i = 0;i<listData.size(); i++){
					if(listData.get(i) != null && signUrl.equals(listData.get(i).content)){
						result = listData.get(i);
						break;
					}
				}
			}
		}
		return result;
	}
	
	/*
	 * 声音播放状态
	 */
	@Override
	public void TrackEventActivated(MessageSoundTrack track, int playState) {
		switch(playState){
		case -1:
		case 2:
			currentPlaying = false;
			mHandler.sendEmptyMessage(PLAY_OVER);
			break;
		case 1:
			currentPlaying = true;
			break;
		}
	}
	
	/**
	 * 更新播放状态到停止播放
	 */
	public synchronized void updateAllAnimStateStop(){
		// Clears the flag on every row of the adapter's current list and pushes that list back to
		// the adapter.
		List<BasicsBBSInfo> tempData = adapter.getListData();
		if(tempData != null && tempData.size() > 0){
			for(int m = 0; m< tempData.size(); m++){
				BasicsBBSInfo bbsInfo = tempData.get(m);
				if(bbsInfo != null){
					bbsInfo.isShowAnim = false;
				}
			}
			adapter.ResetListData(tempData);
		}
	}
	
	@Override
	public void RecordEventActivated(MessageSoundRecord record, boolean recordSuccess) {
	}
	
	@Override
	public void RecordTimerChange(MessageSoundRecord record, long timer) {
	}
	
	@Override
	public BaseController getUIController() {
		return null;
	}
	
	@Override
	public int getContentViewLayoutId() {
		return R.layout.bbs_main_tab_all;
	}
	
	@Override
	public void onResume() {
		// Clears a flag left set by a long press so that taps work again after returning to the
		// screen.
		itemClicked = false;
		super.onResume();
	}
	
	@Override
	public void onStart() {
		// A new executor is made on each start because a shut-down executor cannot be reused. The
		// first switch comes after 1 second, then one every 5 seconds.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// 显示出来后，每五秒切换一次图片显示
		scheduledExecutorService.scheduleAtFixedRate(new ViewPagerTask(), 1, 5, TimeUnit.SECONDS);
		super.onStart();
	}
	
	@Override
	public void onStop() {
		// 当Activity不可见的时候停止切换
		scheduledExecutorService.shutdown();
		super.onStop();
	}
	
	@Override
	public void initViewsUIController() {
		// These actions are handled in MyReceiver. The receiver is unregistered in onDestroy.
		myReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();  
        filter.addAction("com.voicegame.playing.calling");  
        filter.addAction("com.voicegame.return_desktop"); 
        filter.addAction("essence_fragment_open_action"); 
        filter.addAction("com.voicegame.create.bbs.success"); 
        filter.addAction("plant_list_reset_action");
        filter.addAction("com.voicegame.bbs.like.success");
        getActivity().registerReceiver(myReceiver, filter); 
	}

	@Override
	public void initViewsAndListeners() {
		// The sound manager and its listener must exist before any tap can start playback.
		m_soundManager = new MessageSoundManager();
		m_soundManager.m_messageSoundListener = this;
		// The cast requires the host to be BBs_Main_Activity. The forum type read here is used by
		// the first request and by the menu cache lookup.
		BBs_Main_Activity mainActivity = (BBs_Main_Activity) getActivity();
		if(mainActivity != null){
			currentPlantType = mainActivity.getPlantType();
		}
		
		initView();
		// sortkey is still 0 here, so the first load counts as a first page.
		httpRequestCommunityList(sortkey);
	}

	private void initView() {
		//论坛首页
		emptyLinearLayout = (LinearLayout) fragmentView.findViewById(R.id.list_empty);
		emptyFilureLayout = (LinearLayout) fragmentView.findViewById(R.id.load_failure_layout);
		emptyLoadingLayout = (LinearLayout) fragmentView.findViewById(R.id.loading_layout);
		loadProgress = (ProgressBar) fragmentView.findViewById(R.id.loading_icon);
		errorText = (TextView) fragmentView.findViewById(R.id.error_text);
		errorText.setText("当前没有主题");
		Drawable drawable = getResources().getDrawable(R.drawable.empty_load_state);
		loadProgress.setIndeterminateDrawable(drawable);
		emptyLinearLayout.setOnClickListener(this);
		
		lv_community_list = (XViewPagerListView) fragmentView.findViewById(R.id.lv_community_list);
		lv_community_list.setOverScrollMode(View.OVER_SCROLL_NEVER);
		//点击自动刷新 上拉下拉刷新设置
		lv_community_list.setXListViewListener(this);
		lv_community_list.setPullLoadEnable(true);
		lv_community_list.setCacheColorHint(Color.TRANSPARENT);
		
		
		footView = LayoutInflater.from(getActivity()).inflate(R.layout.bbs_main_top_layout, null);
		
		guidePages = (ViewPager) footView.findViewById(R.id.guidePages);
		advFrameLayout = (FrameLayout) footView.findViewById(R.id.framelayout_adv);
		// The banner frame takes its height from the placeholder image's decoded bitmap height, so
		// the frame matches the default banner.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.banner_list);
		advFrameLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bitmap.getHeight()));
		
		viewGroup = (LinearLayout) footView.findViewById(R.id.viewGroup);
		
		lv_community_list.addHeaderView(footView, null, true);
		
		guidePages.setOnPageChangeListener(new NavigationPageChangeListener());
		// The cached menu is drawn at once with isHttpResult false, so no broadcast is sent and
		// nothing is saved again.
		titleMenuInfo = AppSharedData.getBbSTopAdvMenu(currentPlantType);
		if(titleMenuInfo != null){
			fillTitleMenuData(titleMenuInfo,false);
		}
		
		adapter = new CommunityListAdapter(getActivity());
		adapter.setFastCallback(new FastCallBack() {
			@Override
			public void callback(int eventModel, Object ob) {
				// eventModel 1 carries the post whose voice clip was tapped.
				if(eventModel == 1){
					BasicsBBSInfo info = (BasicsBBSInfo) ob;
					if(info != null){
						clickOpearSignUpdateState(info);
					}
				}
			}
		});
		
		lv_community_list.setAdapter(adapter);
		lv_community_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				// Taps are ignored while a long-press dialog is open. The flag is cleared when the
				// dialog is dismissed and in onResume.
				if (!itemClicked) {
					// The adapter index is the list position minus 2, so the first data row is
					// expected at list position 2.
					BasicsBBSInfo basicsBBSInfo = adapter.getItem(position - 2);
					if (basicsBBSInfo != null) {
						//跳转暂停播放
						activityForwardStopPlay();
						Bundle lookBundle = new Bundle();
						lookBundle.putInt("main_bbs_id", basicsBBSInfo.id);
						AppUtils.startForwardActivity(getActivity(),
								BBS_LookListActivity.class, false, lookBundle);
					}

				}
			}
		});
		
		//管理员功能
		if(LoginUserSession.getInstance().checkUserIsAdmin()){
			// The long-press listener is attached only if the user is an admin when the views are
			// built.
			lv_community_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0,View view, int position, long id) {
					itemClicked = true;
					final BasicsBBSInfo basicsBBSInfo = adapter.getItem(position - 2);
					if (basicsBBSInfo != null) {
						final CustomizeDialogs customizeDialogs = new CustomizeDialogs(getActivity());
						customizeDialogs.setMessage(StringUtils.getResourcesString(R.string.delete_bbs_message));
						customizeDialogs.setButtonText(StringUtils.getResourcesString(R.string.btn_cancle), StringUtils.getResourcesString(R.string.btn_ok));
						customizeDialogs.setCanceledOnTouchOutside(true);
						customizeDialogs.setButtonProperty(new CustomizeDialogs.IDialogsCallBack() {
	
							@Override
							public void DialogsCallBack(CustomizeDialogs.ButtonType buttonType,CustomizeDialogs thisDialogs) {
								switch (buttonType) {
								case leftButton:
									customizeDialogs.dismiss();
									break;
								case rightButton:
									customizeDialogs.dismiss();
									httpRequestDeleteBBS(basicsBBSInfo.id);
									break;
								}
							}
						});
						
						customizeDialogs.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface arg0) {
								itemClicked = false;
							}
						});
						customizeDialogs.show();
					}
					// Returning false leaves the press unconsumed, so the list may still send an
					// item click on release. Setting itemClicked above keeps that click from
					// opening the post.
					return false;
				}
			});
		}
	}
	
	//广告栏翻页时更新导航圆点
	class NavigationPageChangeListener implements ViewPager.OnPageChangeListener {

	    @Override
	    public void onPageScrolled(int arg0, float arg1, int arg2) {
	    }

	    @Override
	    public void onPageScrollStateChanged(int arg0) {
	    }

	    // 当某页被选择了的时候调用此方法
	    @Override
	    public void onPageSelected(int arg0) {
	        // Keeps the auto-advance going on from a page the user swiped to, and highlights only
	        // that page's dot.
	        currentItem = arg0;
	        for (int i = 0; i < imageViews.length; i++) {
	            if (arg0 == i) {
	            	imageViews[i].setImageDrawable(getResources().getDrawable(R.drawable.btn_guide_pages_dot_pressed));
	            } else {
	            	imageViews[i].setImageDrawable(getResources().getDrawable(R.drawable.btn_guide_pages_dot_normal));
	            }
	        }
	    }
	}
	/**
	 * 广告栏自动翻页任务
	 */
	private class ViewPagerTask implements Runnable {
		public void run() {
			// Wraps around the ad count. Example: with 3 ads and currentItem 2, (2+1)%3 = 0 goes
			// back to the first page.
			currentItem = (currentItem + 1) % imageViews.length;
			mHandler.sendEmptyMessage(ADV_SWITCH_WHAT);
		}
	}
	
	/**
	 * 当点击录音时状态
	 * @param info
	 */
	public void clickOpearSignUpdateState(BasicsBBSInfo info){
		// The local audio file name is derived from the content URL. If the file exists it is
		// played or toggled; otherwise it is downloaded.
		String signFileName = FileDownloader.getNetUrlNameBy(info.content);
		boolean userSingnIsok = FileManager.checkFileIsExists(FileManager.FileType.Audio, signFileName);
		if(userSingnIsok){
			// There are three cases. With no post selected yet, the clip starts. Tapping the same
			// post again toggles between stop and play. Tapping a different post stops the current
			// clip and starts the new one.
			boolean isFrist = false;
			if(currentSelectedPlayBbsInfo == null){
				isFrist = true;
				currentSelectedPlayBbsInfo = info;
			}
			if(currentSelectedPlayBbsInfo.content.equals(info.content)){
				if(isFrist){
					currentPlaying = true;
					startPlayRecord(info);
				}else{
					if(currentPlaying){
						stopPlayRecord();
						currentPlaying = false;
					}else{
						currentPlaying = true;
						startPlayRecord(info);
					}
				}
			}else{
				stopPlayRecord();
				startPlayRecord(info);
				currentPlaying = true;
			}
			//更新播放状态为开始播放
			updatePlayAnimState(info);
			currentSelectedPlayBbsInfo = info;
		}else{
			if(NetworkUtils.isNetworkAvailable(AppContext.getInstance()
					.getApplication())){
				//不存在，就去下载
				if(!bbsDownloadMap.containsKey(info.content)){
					// A new download starts only when no key for this URL is held.
					SignDownloadUtils.downloadUserSign(info.content, mHandler);
				}
				//下载同时就要停止播放
				stopPlayRecord();
				// This works out as: if the same post was already selected, currentPlaying becomes
				// false; otherwise it becomes true. So a first tap on an uncached post plays it
				// once message 8 arrives, and a second tap cancels that pending play.
				if(currentSelectedPlayBbsInfo != null 
						&& (currentSelectedPlayBbsInfo == null || currentSelectedPlayBbsInfo.content.equals(info.content))){
					currentPlaying = false;
				}else{
					currentPlaying = true;
				}
				updatePlayAnimState(info);
				currentSelectedPlayBbsInfo = info;
			}else{
				showToast("网络不稳定,请稍后重试");
			}
		}
		
	}
	
	/**
	 * 刷新播放列表中的播放状态
	 * @param itemInfo
	 */
	public synchronized void updatePlayAnimState(BasicsBBSInfo itemInfo){
		// Rows are matched by id here, though playback code elsewhere matches them by content URL.
		List<BasicsBBSInfo> tempData = adapter.getListData();
		if(tempData != null && tempData.size() > 0){
			for(int i =0;i< tempData.size();i++){
				BasicsBBSInfo bbsInfo = tempData.get(i);
				if(bbsInfo != null){
					if(itemInfo.id == bbsInfo.id){
						bbsInfo.isShowAnim = !bbsInfo.isShowAnim;
					}else{
						bbsInfo.isShowAnim = false;
					}
				}
			}
			adapter.ResetListData(tempData);
		}
	}
	
	/**
	 * 停止播放
	 */
	public void activityForwardStopPlay(){
		// Resets all playback state and animations. It is called on navigation, home key, certain
		// broadcasts, forum switch and destroy.
		stopPlayRecord();
		currentPlaying = false;
		currentSelectedPlayBbsInfo = null;
		updateAllAnimStateStop();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		//论坛首页
		case R.id.list_empty:
			clickEmptyView();
			break;
		default:
			break;
		}
	}

	private boolean itemClicked = false;

	//ViewPager的item列表
	private ArrayList<View> viewList = new ArrayList<View>();

	/**
	 * True while a list request is in flight, which blocks retry taps on the empty view. It is set
	 * only when the network is available.
	 */
	private boolean isClick = false;

	/**
	 * Forum type sent to the list API. It is also the key for the cached banner menu.
	 */
	public int currentPlantType = 0;
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy and still uses getActivity() to unregister the receiver.
		activityForwardStopPlay();
		if(myReceiver != null){
			getActivity().unregisterReceiver(myReceiver);
			myReceiver = null;
		}
	}
	
	/**
	 * 点击空view
	 */
	public void clickEmptyView(){
		// Shows the loading state and retries with the current sortkey. If nothing has loaded yet,
		// sortkey is 0, so the reply counts as a first page.
		if(!isClick){
			emptyFilureLayout.setVisibility(View.GONE);
			emptyLinearLayout.setVisibility(View.VISIBLE);
			emptyLoadingLayout.setVisibility(View.VISIBLE);
			httpRequestCommunityList(sortkey);
		}
	}
	
	/**
	 * 判断是否需要显示空记录view
	 */
	public void showEmptyView(){
		// With rows it hides the empty container. Without rows, including when listData is null,
		// it shows the failure layout and hides loading.
		if(listData != null && listData.size() > 0){
			emptyLinearLayout.setVisibility(View.GONE);
			lv_community_list.setVisibility(View.VISIBLE);
		}else{
			lv_community_list.setVisibility(View.GONE);
			emptyLinearLayout.setVisibility(View.VISIBLE);
			lv_community_list.setVisibility(View.GONE);
			emptyFilureLayout.setVisibility(View.VISIBLE);
			emptyLoadingLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds the banner pages and dots from the menu. For a server result it also broadcasts the
	 * unread reply count and caches the menu for the current forum type.
	 */
	public void fillTitleMenuData(JsonCommunityListBean.MenuInfo menuInfo,boolean isHttpResult) {
		if (menuInfo != null) {
			if(isHttpResult){
				Intent intent = new Intent("bbs_reply_no_read_count");
				intent.putExtra("count", menuInfo.replynum);
				AppContext.getInstance().getApplication().sendBroadcast(intent);
				titleMenuInfo = menuInfo;
				//保存给下次快速显示
				AppSharedData.saveBBsTopAdvMenu(menuInfo,currentPlantType);
			}
			
			// advVisiable 1 with ads shows the banner, and 0 or an empty ad list hides it. Any
			// other value leaves the visibility as it was.
			if(menuInfo.advVisiable == 1){
				//有广告
				if(menuInfo.advList != null && menuInfo.advList.size() > 0){
					advFrameLayout.setVisibility(View.VISIBLE);
					if(viewGroup != null){
						viewGroup.removeAllViews();
					}
					if(viewList != null){
						viewList.clear();
					}
					int advSize = menuInfo.advList.size();
					// Sized to the full ad list, so dot index i lines up with ad index i. It is
					// read by onPageSelected and ViewPagerTask.
					imageViews = new ImageView[advSize];
					for(int i = 0;i<advSize ; i++){
						JsonCommunityListBean.Menu itemAdvMenu = menuInfo.advList.get(i);
						if(itemAdvMenu != null){
							ImageView advImage = buildDefaultAdvImage(itemAdvMenu.advImage);
							viewList.add(advImage);
							//创建导航圆点
							ImageView pointImage = buildPointImage(i);
							viewGroup.addView(pointImage);
						}	
					}
					// Dots are shown only when there is more than one ad to page through.
					if(advSize > 1){
						viewGroup.setVisibility(View.VISIBLE);
					}else{
						viewGroup.setVisibility(View.GONE);
					}
					myViewPagerAdapter = new MyViewPagerAdapter(viewList);
					myViewPagerAdapter.setFastCallBack(new FastCallBack() {
						@Override
						public void callback(int eventModel, Object ob) {
							// eventModel 0 carries the clicked page position. Playback stops
							// before the ad opens.
							if(eventModel == 0){
								if(ob != null){
									activityForwardStopPlay();
								}
								if(ob != null){
									int position = (Integer) ob;
									advPagerItemOnClickListener(position);
								}
							}
						}
					});
					guidePages.setAdapter(myViewPagerAdapter);
				}else{
					advFrameLayout.setVisibility(View.GONE);
				}
			}else if(menuInfo.advVisiable == 0){
				advFrameLayout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 广告栏的点击
	 * @param position
	 */
	public void advPagerItemOnClickListener(int position){
		// The bounds check requires size >= position+1. advType 0 opens advUrl as a web page,
		// advType 1 parses advUrl as a post id, and other types do nothing.
		if(titleMenuInfo != null && titleMenuInfo.advList != null 
				&& titleMenuInfo.advList.size() >= (position+1)){
			JsonCommunityListBean.Menu menuInfo = titleMenuInfo.advList.get(position);
			if(menuInfo != null && !StringUtils.stringEmpty(menuInfo.advUrl)){
				if(menuInfo.advType == 0){  
					//打开一个网页
					Bundle address = new Bundle();
					address.putInt("viewFrom", 3);
					address.putInt("title_color", 3);
					address.putString("title_name", menuInfo.advTitle);
					address.putString("url_path",menuInfo.advUrl);
					AppUtils.startForwardActivity(getActivity(),
							PublicWebModuleActivity.class, false, address, true);
				}else if(menuInfo.advType == 1){
					//打开帖子详情页面
					Bundle lookBundle = new Bundle();
					lookBundle.putInt("main_bbs_id", Integer.parseInt(menuInfo.advUrl));
					AppUtils.startForwardActivity(getActivity(),
							BBS_LookListActivity.class, false, lookBundle);
				}
			}
		}
	}
	
	/**
	 * 直接显示默认 广告栏
	 * @param imageUrl
	 * @return
	 */
	public ImageView buildDefaultAdvImage(String imageUrl){
		// Uses the cached image file named after the URL. If there is none, it shows the
		// placeholder and starts a background download that posts DOWNLOAD_ADV_OVER.
		ImageView iv = new ImageView(getActivity());
		iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		//得到图片
		Bitmap bitmap = FileManager.GetBitmap(FileManager.FileType.Image, getAdvImageFile(imageUrl));
		if(bitmap != null){
			iv.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}else{
			iv.setBackgroundResource(R.drawable.banner_list);
			downLoadAdvImage(imageUrl);
		}
		return iv;
	}
	
	/**
	 * 导航圆点
	 * @param position
	 * @return
	 */
	public ImageView buildPointImage(int position){
		ImageView imageView = new ImageView(getActivity());
		imageView = new ImageView(getActivity());
		// 20×20 pixels with 5 px of horizontal padding. It stores the dot into imageViews, so
		// imageViews must have been allocated with length greater than position.
		imageView.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
		imageView.setPadding(5, 0, 5, 0);
		imageViews[position] = imageView;
		if (position == 0) {
			imageViews[position].setImageDrawable(getResources().getDrawable(R.drawable.btn_guide_pages_dot_pressed));
        } else {
        	imageViews[position].setImageDrawable(getResources().getDrawable(R.drawable.btn_guide_pages_dot_normal));
        }
		return imageViews[position];
	}
	
	
	/**
	 * 下载广告图
	 * @param advUrl
	 */
	public synchronized void  downLoadAdvImage(final String advUrl){
		// When offline no download is attempted and the placeholder stays.
		if(NetworkUtils.isNetworkAvailable(AppContext.getInstance()
				.getApplication())){
			AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {
				@Override
				public synchronized void run() {
					FileDownloader downloader = new FileDownloader();
					downloader.download(advUrl, FileManager.FileType.Image,getAdvImageFile(advUrl), new FastCallBack() {
						@Override
						public void callback(int eventModel, Object ob) {
							if(eventModel == 1){
								// The banner adapter is told to refresh only if the file exists
								// after the download reports eventModel 1.
								boolean userSingnIsok = FileManager.checkFileIsExists(FileManager.FileType.Image, getAdvImageFile(advUrl));
								if(userSingnIsok){
									mHandler.sendEmptyMessage(DOWNLOAD_ADV_OVER);
								}
							}
						}
					});
				}
			});
		}
	}
	
	/**
	 * 广告图的文件名称
	 * @param advUrl
	 * @return
	 */
	public String getAdvImageFile(String advUrl){
		// Takes the text after the last '/', for example "a/b/c.png" gives "c.png". A URL with no
		// slash gives the whole string, and an empty or null URL gives null.
		String fileName = null;
		if(!StringUtils.stringEmpty(advUrl)){
			try {
				fileName = advUrl.substring(advUrl.lastIndexOf("/")+1, advUrl.length());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return fileName;
	}
	
	/**
	 * HTTP请求 论坛列表
	 * @param lastid
	 */
	public void httpRequestCommunityList(final long lastid){
		// When offline a failure is posted at once and isClick stays unchanged.
		if(!NetworkUtils.isNetworkAvailable(getActivity())){
			mHandler.sendEmptyMessage(GET_BBS_LIST_FAILURE);
		}else{
			isClick = true;
			AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {
				@Override
				public void run() {
					String requestResult = CommunityApi.getInstance().bbsGetListByType(lastid, 0,currentPlantType,"1");
					ResponseParse.getInstance().parseJsonData(requestResult,JsonCommunityListBean.class, new ResponseListener() {
						@Override
						public void requestSuccess(Object result) {
							isClick = false;
							// Records refresh times on success. onLoad reads type 3 to label the
							// list.
							AppSharedData.setRefreshTimeByType(3);
							AppSharedData.saveBBSRefreshSecond(1);
							AppSharedData.saveBBSRefreshSecond(2);
							Message msg = new Message();
							msg.what = GET_BBS_LIST_SUCCESS;
							msg.obj = result;
							// lastid is captured when the call is made, so a later change to
							// sortkey does not alter this flag.
							msg.arg1 = (lastid == 0) ? 1 : 0;
							mHandler.sendMessage(msg);
						}

						@Override
						public void requestFailure(int errorCode,String failureStr) {
							isClick = false;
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
	
	/**
	 * 删除帖子
	 * @param bbsID
	 */
	public void httpRequestDeleteBBS(final int bbsID){
		// No network check is made here. A failed request posts DELETE_FAILURE with no details.
		AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {
			@Override
			public void run() {
				String requestResult = CommunityApi.getInstance().bbsReplysDelete(bbsID, 1);
				ResponseParse.getInstance().parseJsonData(requestResult,
						JsonBasicsBean.class, new ResponseListener() {
							@Override
							public void requestSuccess(Object result) {
								Message msg = new Message();
								msg.what = DELETE_SUCCESS;
								// The id is boxed as an Integer, which the DELETE_SUCCESS handler
								// unboxes.
								msg.obj = bbsID;
								mHandler.sendMessage(msg);
							}

							@Override
							public void requestFailure(int errorCode,String failureStr) {
								mHandler.sendEmptyMessage(DELETE_FAILURE);
							}
						});
			}
		});
	}
	
	/**
	 * 开始播放录音
	 */
	public void startPlayRecord(BasicsBBSInfo bbsInfo) {
		// Plays the local file named after the content URL. It does nothing if the content is null
		// or empty.
		if (bbsInfo != null && !StringUtils.stringEmpty(bbsInfo.content)) {
			String singFilename = FileDownloader.getNetUrlNameBy(bbsInfo.content);
			m_soundManager.playSoundByInternal(FileManager.getInitModelFullDir(
					FileManager.FileType.Audio, singFilename));
		}
	}
	
	/**
	 * 停止播放录音
	 */
	public void stopPlayRecord(){
		m_soundManager.stopSoundByInternal();
	}
	
	/**
	 * 刷新广播接收器
	 *
	 */
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(!StringUtils.stringEmpty(action)){
				// A call, a return to the home screen and the opening of the other tab all stop
				// playback.
				if("com.voicegame.playing.calling".equals(action) || "com.voicegame.return_desktop".equals(action) || "essence_fragment_open_action".equals(action)){
					activityForwardStopPlay();  //停止播放
				}else if("com.voicegame.create.bbs.success".equals(action)){
					//新贴
					sortkey = 0;
					httpRequestCommunityList(sortkey);
				}else if("plant_list_reset_action".equals(action)){
					//切换论坛,重新加载数据
					int plantType = intent.getIntExtra("plant_type", 1);
					resetLoadListData(plantType);
				}else if("com.voicegame.bbs.like.success".equals(action)){
					//通知论坛列表的取消赞和赞操作
					int bbsID = intent.getIntExtra("main_bbs_id",0);
					long bbsLikeCount = intent.getLongExtra("main_bbs_like_count", 0);
					if(bbsID > 0){
						List<BasicsBBSInfo> tempData = adapter.getListData();
						if(tempData != null && tempData.size() > 0){
							for(int i = 0; i< tempData.size(); i++){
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

	@Override
	public void onRefresh() {
		sortkey = 0;
		httpRequestCommunityList(sortkey);
		// The refresh indicator is stopped after 1 second whether or not the response has arrived.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				onLoad();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// Waits 1 second, requests the next page from the current sortkey, and stops the indicator
		// right after sending the request, not after the reply.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				httpRequestCommunityList(sortkey);
				onLoad();
			}
		}, 1000);
	}
	/**
	 * Stops both the refresh and load-more indicators and shows the last refresh time.
	 */
	public void onLoad() {
		lv_community_list.stopRefresh();
		lv_community_list.stopLoadMore();
		lv_community_list.setRefreshTime(AppSharedData.getRefreshTimeByType(3));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This request code reloads the list from the first page.
		if(requestCode == 10010){
			sortkey = 0;
			httpRequestCommunityList(sortkey);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void keyCodePressedHome() {
		// Pressing the home key stops playback.
		activityForwardStopPlay();
	}
	
	/**
	 * 切换物种重新刷新论坛列表
	 * @param plantType
	 */
	public void resetLoadListData(int plantType){
		sortkey = 0;
		// Set before the request because the worker thread reads currentPlantType when it runs, so
		// the new forum type is used.
		currentPlantType = plantType;
		// listData becomes null until the next first-page response replaces it. A reply on null
		// replaces it too, and showEmptyView treats null as empty.
		listData = null;
		if(adapter != null){
			adapter.ResetListData(null);
		}
		lv_community_list.setVisibility(View.GONE);
		emptyFilureLayout.setVisibility(View.GONE);
		emptyLinearLayout.setVisibility(View.VISIBLE);
		emptyLoadingLayout.setVisibility(View.VISIBLE);
		httpRequestCommunityList(sortkey);
		// Playback is stopped after the reload starts, which also clears any animation flags on
		// rows still held by the adapter.
		activityForwardStopPlay();
	}
}
