/*
 * Shows one voice forum topic: a header with the author, counts, title and the topic's voice clip,
 * then a pull-to-refresh list of reply floors, each with nested child replies. It also provides
 * favourite, like, share and report actions, and a record button that sends a voice reply.
 * Requests go out through CommunityLookListController, which is given this activity. The public
 * success and failure methods and updateListData turn request outcomes into screen changes.
 * Playback state is shared by the header and the list: currentSelectedPlayContentUrl,
 * currentPlaying and the per-item isStartAnim flags. Clips not yet on disk are downloaded, and
 * mHandler message 8 starts them once the download finishes. sortKey is the paging cursor: 0 loads
 * the first page, which replaces the list, and any other value appends the next page.
 */
package com.prirabex.voicegames.ui.activity.bbs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.AppContext;
import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.common.AppUtils;
import com.prirabex.voicegames.common.DateFormatUtils;
import com.prirabex.voicegames.common.ImageUtils;
import com.prirabex.voicegames.common.NetworkUtils;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.event.FastCallBack;
import com.prirabex.voicegames.event.FastCallBackParameter;
import com.prirabex.voicegames.file.FileManager;
import com.prirabex.voicegames.init.AppSharedData;
import com.prirabex.voicegames.init.FriendList;
import com.prirabex.voicegames.init.LoginUserSession;
import com.prirabex.voicegames.media.MessageSoundManager;
import com.prirabex.voicegames.media.MessageSoundRecord;
import com.prirabex.voicegames.media.MessageSoundTrack;
import com.prirabex.voicegames.model.json.BasicsBBSInfo;
import com.prirabex.voicegames.model.json.BasicsFriendInfo;
import com.prirabex.voicegames.model.json.JsonBBsLikeBean;
import com.prirabex.voicegames.model.json.JsonCommunityListLookBean;
import com.prirabex.voicegames.model.json.ResultCommunityList;
import com.prirabex.voicegames.model.json.ResultCommunityListChild;
import com.prirabex.voicegames.net.FileDownloader;
import com.prirabex.voicegames.net.utils.SignDownloadUtils;
import com.prirabex.voicegames.tool.ViewUtils;
import com.prirabex.voicegames.ui.activity.call.Calling_Out_Activity;
import com.prirabex.voicegames.ui.activity.friend.ReportUserActivity;
import com.prirabex.voicegames.ui.activity.setting.ThirdSharedActivity;
import com.prirabex.voicegames.ui.adapter.CommunityListLookAdapter;
import com.prirabex.voicegames.ui.controller.bbs.CommunityLookListController;
import com.prirabex.voicegames.ui.dialog.CustomizeListDialogs;
import com.prirabex.voicegames.ui.utils.PopupWindowUtil;
import com.prirabex.voicegames.ui.view.MyTextView;
import com.prirabex.voicegames.ui.view.RecordButton;
import com.prirabex.voicegames.ui.view.refresh.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BBS_LookListActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, MessageSoundManager.iMessageSoundCallBack {

	/**
	 * Intent extra key for the topic id, which initViewsUIController reads. The like broadcast
	 * sent by likeSuccess reuses it.
	 */
	public static final String Main_BBS_ID = "main_bbs_id";

	/**
	 * Extra key that carries the new like count in the like-success broadcast.
	 */
	public static final String Main_BBS_LIKE_COUNT = "main_bbs_like_count";

	/**
	 * Message code that mHandler receives when playback ends. It differs from 8, which the same
	 * handler uses for a finished download.
	 */
	public static final int PLAY_OVER = 888;

	public static int DEFAULT_MAX_COUNT = 2;

	public static int NEXT_FIRST_PAGE_MAX_COUNT = 9;

	private RelativeLayout titleLayout;

	private ImageView backImage, moreImage;

	private MyTextView replyMainText;

	private RelativeLayout selectImageLayout;

	private ImageView selectImageHead;

	private TextView selectTextContent;

	private ImageView imageOne, imageTwo, imageThree;

	private ImageView splitImage;

	// 列表控件
	private XListView lv_community_list;
	// 列表的adapter
	private CommunityListLookAdapter mAdapter;

	private LinearLayout showListLayout;

	private LinearLayout emptyLinearLayout, emptyLoadingLayout, emptyFilureLayout;

	private ProgressBar loadProgress;

	private CommunityLookListController lookCommunityController;

	// 开始话题编号
	private int mainBBsID = 0;

	// 数据请求标示符
	private long sortKey = 0;

	/**
	 * Mirror the server's isfavorite and islike flags from each list response. They pick the
	 * button images, and isFavorite also decides whether a collection tap adds or deletes.
	 */
	public boolean isFavorite, isLike;

	// 按钮部分
	private LinearLayout float_head_viewLayout;
	private ImageView buttonHeadOne, buttonHeadTwo, buttonHeadThree;

	// 自定义录音模块
	private RecordButton recordButton;
	private MyTextView recordeState;

	/**
	 * Floors shown by the adapter. It is replaced on a first-page response and extended on later
	 * pages.
	 */
	private List<ResultCommunityList> listData = new ArrayList<ResultCommunityList>();

	// 话题的主信息
	public BasicsBBSInfo bbsMainInfo = null;

	// ///////////////////////////////play////////////////////////////////////////////////

	private MessageSoundManager m_soundManager;

	/**
	 * True while a clip plays or is wanted once its download finishes. TrackEventActivated and the
	 * click handling keep it up to date.
	 */
	private boolean currentPlaying = false;

	/**
	 * URL of the clip last tapped. Empty means nothing is selected yet, and playback code treats
	 * that case as matching any URL.
	 */
	private String currentSelectedPlayContentUrl = null;

	// 记录下载中的语音地址,已存在时不再重复下载
	private HashMap<String, BasicsBBSInfo> bbsDownloadMap = new HashMap<String, BasicsBBSInfo>();

	/**
	 * Set while a list request is outstanding, so clickEmptyView ignores repeated taps.
	 * httpRequestSuccess and httpRequestFailure clear it.
	 */
	private boolean isClick = false;

	/**
	 * Runs on the main thread. Case 8 receives the URL of a finished download, and PLAY_OVER is
	 * posted from TrackEventActivated.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 8:
				if (null != msg.obj) {
					String userSingUrl = String.valueOf(msg.obj);
					// The finished URL leaves the in-progress map, so a later tap on it can start
					// a new download.
					bbsDownloadMap.remove(userSingUrl);
					if (currentPlaying) {
						// Playback starts only if the user still wants playback and the finished
						// clip is the one selected. If the user tapped it again to cancel,
						// currentPlaying is false and the clip stays silent.
						if (StringUtils.stringEmpty(currentSelectedPlayContentUrl) || userSingUrl.equals(currentSelectedPlayContentUrl)) {
							startPlayRecord(userSingUrl);
							mAdapter.notifyDataSetChanged();
							updateHeadPlayAnim();
						}
					}
				}
				break;
			// Clears every list animation and returns the header clip icon to its idle image.
			case PLAY_OVER: {
				updateAllAnimStateStop();
				updateHeadPlayAnim();
				break;
			}

			default:
				break;
			}
		}
	};

	@Override
	public int getContentViewLayoutId() {
		return R.layout.bbs_look_activity;
	}

	@Override
	public BaseController getUIController() {
		return lookCommunityController;
	}

	@Override
	public void initViewsAndListeners() {
		// When mainBBsID is 0 no request is made, and the screen stays as laid out.
		if (mainBBsID > 0) {
			httpRequestCommunityBBsList(mainBBsID, sortKey);
		}
	}

	@Override
	public void initViewsUIController() {
		m_soundManager = new MessageSoundManager();
		// Track start and end events now arrive in TrackEventActivated.
		m_soundManager.m_messageSoundListener = this;

		lookCommunityController = new CommunityLookListController(this);
		// Missing extra gives 0, which leaves the page without a request.
		mainBBsID = getIntent().getIntExtra(Main_BBS_ID, 0);

		titleLayout = (RelativeLayout) findViewById(R.id.title_layout);

		backImage = (ImageView) findViewById(R.id.title_back);
		moreImage = (ImageView) findViewById(R.id.title_more);
		replyMainText = (MyTextView) findViewById(R.id.reply_main_floor);
		backImage.setOnClickListener(this);
		moreImage.setOnClickListener(this);
		replyMainText.setOnClickListener(this);

		selectImageLayout = (RelativeLayout) findViewById(R.id.select_item_head_layout);
		selectImageHead = (ImageView) findViewById(R.id.select_item_head);
		// Hidden until setBottomSelectHead has a bitmap for the reply target's face.
		selectImageLayout.setVisibility(android.view.View.GONE);

		selectTextContent = (TextView) findViewById(R.id.content_text);
		// Null selects the default reply-to-topic-owner text.
		setBottomSelectContent(null);

		splitImage = (ImageView) findViewById(R.id.show_split_line);

		// 列表初始化
		lv_community_list = (XListView) findViewById(R.id.lv_community_list);
		lv_community_list.setOverScrollMode(XListView.OVER_SCROLL_NEVER);
		lv_community_list.setXListViewListener(this);
		// Enables pull-up loading, which calls onLoadMore.
		lv_community_list.setPullLoadEnable(true);
		lv_community_list.setCacheColorHint(0);
		showListLayout = (LinearLayout) findViewById(R.id.show_list_layout);

		emptyLinearLayout = (LinearLayout) findViewById(R.id.list_empty);
		emptyFilureLayout = (LinearLayout) findViewById(R.id.load_failure_layout);
		emptyLoadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		loadProgress = (ProgressBar) findViewById(R.id.loading_icon);
		Drawable drawable = getResources().getDrawable(R.drawable.empty_load_state);
		loadProgress.setIndeterminateDrawable(drawable);
		emptyLinearLayout.setOnClickListener(this);

		recordButton = (RecordButton) findViewById(R.id.record_button);
		recordeState = (MyTextView) findViewById(R.id.record_button_progress);

		// Event 1 is a press: it sets the pressed background and stops any playback so recording
		// is clean. Every other event restores the normal background. Event 2 is a recording that
		// was too short. Event 3 shows the cancelled text in red. Events 4 and 5 both send the
		// recorded file name to startReplyBBsHttp when it is non-null.
		recordButton.setFastCallBack(new FastCallBack() {

			@Override
			public void callback(int eventModel, Object ob) {
				if (eventModel == 1) {
					recordButton.setBackgroundResource(R.drawable.btn_bg_reply_pressed);
				} else {
					recordButton.setBackgroundResource(R.drawable.btn_bg_reply_normal);
				}
				switch (eventModel) {
				case 1:
					activityForwardStopPlay();
					break;
				case 2:
					showToast("时间太短");
					break;
				case 3: {
					updateRecordButtonText(4);
				}
					break;
				case 4:
					if (null != ob) {
						String recorderName = String.valueOf(ob);
						startReplyBBsHttp(recorderName);
					}
					break;
				case 5:
					if (null != ob) {
						String recorderName = String.valueOf(ob);
						startReplyBBsHttp(recorderName);
					}
					break;
				}
			}
		});

		// 这里是悬浮层的初始化(按钮部分)
		float_head_viewLayout = (LinearLayout) findViewById(R.id.float_show_view);
		imageOne = (ImageView) findViewById(R.id.button_one);
		imageTwo = (ImageView) findViewById(R.id.button_two);
		imageThree = (ImageView) findViewById(R.id.button_three);

		imageOne.setOnClickListener(this);
		imageTwo.setOnClickListener(this);
		imageThree.setOnClickListener(this);

		// The first header holds author, counts, time and title. The second holds the topic clip
		// and in-list copies of the three action buttons.
		View footView = LayoutInflater.from(this).inflate(R.layout.bbs_looklist_top, null);
		lv_community_list.addHeaderView(footView);
		View footView2 = View.inflate(this, R.layout.add_head_float_viewrecord_layout, null);
		lv_community_list.addHeaderView(footView2);
		initShowHeadData(footView);
		// initShowFloatHeadData must run before the scroll listener fires, because onScroll uses
		// the buttonHead fields it sets. A tap on the header clip plays the topic's own voice with
		// copraType 3, which clears every list animation.
		initShowFloatHeadData(footView2, new FastCallBack() {

			@Override
			public void callback(int eventModel, Object ob) {
				if (null != bbsMainInfo) {
					clickOpearSignUpdateState(bbsMainInfo.content, 3, null);
				}
			}
		});
		lv_community_list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Once the first visible position reaches 2, the floating bar shows and the
				// in-header buttons hide. Scrolling back up reverses this, so only one set of the
				// three buttons is visible at a time.
				if (firstVisibleItem > 1) {
					float_head_viewLayout.setVisibility(View.VISIBLE);
					buttonHeadOne.setVisibility(View.GONE);
					buttonHeadTwo.setVisibility(View.GONE);
					buttonHeadThree.setVisibility(View.GONE);
				} else {
					float_head_viewLayout.setVisibility(View.GONE);
					buttonHeadOne.setVisibility(View.VISIBLE);
					buttonHeadTwo.setVisibility(View.VISIBLE);
					buttonHeadThree.setVisibility(View.VISIBLE);
				}
			}
		});
		mAdapter = new CommunityListLookAdapter(this);
		// Adapter event codes: 0 plays a floor's voice; 1 opens a floor's long-press menu; 2 opens
		// floor details; 3 plays a child reply's voice; 4 opens a child's long-press menu; 5 and 6
		// call the child or floor author. A null ob ignores every event.
		mAdapter.setFastCallback(new FastCallBackParameter() {

			@Override
			public void callback(int eventModel, Object ob, Object other) {
				if (null == ob) {
					return;
				}
				switch (eventModel) {
				// 点击话题的加载动画
				case 0: {
					ResultCommunityList currentSelectItemInfo = (ResultCommunityList) ob;
					clickOpearSignUpdateState(currentSelectItemInfo.content, 1, null);
				}
					break;
				// 点击item条目的回复处理
				case 1: {
					View view = (View) ob;
					ResultCommunityList currentSelectItemInfo = (ResultCommunityList) view.getTag();
					showItemLongClickDialog(view, currentSelectItemInfo);
				}
					break;
				// 跳转到详情
				case 2: {
					activityForwardStopPlay();
					ResultCommunityList currentSelectItemInfo = (ResultCommunityList) ob;
					Bundle lookBundle = new Bundle();
					lookBundle.putInt("bbs_id", mainBBsID);
					lookBundle.putInt("is_from", 0);
					lookBundle.putInt("floor_id", currentSelectItemInfo.id);
					lookBundle.putBoolean("is_showLeft", currentSelectItemInfo.isShowContentLeft);
					lookBundle.putSerializable("bbs_floor_info", currentSelectItemInfo);
					lookBundle.putSerializable("main_bbs_info", bbsMainInfo);
					// Request code 10100 is matched in onActivityResult, which removes the floor
					// whose id comes back.
					AppUtils.startForwardActivityForResult(BBS_LookListActivity.this, BBS_LookFloorListActivity.class, lookBundle, 10100, false);
				}
					break;
				// 子部回复的语音加载
				case 3: {
					ResultCommunityListChild childInfo = (ResultCommunityListChild) ob;
					clickOpearSignUpdateState(childInfo.content, 2, childInfo);
				}
					break;
				// 子部的item长按处理
				case 4: {
					View childView = (View) ob;// 当前的view视图
					ResultCommunityListChild childItemInfo = (ResultCommunityListChild) childView.getTag();
					// The child menu needs its parent floor. Without other, no menu is shown.
					if (null != other) {
						ResultCommunityList parentInfo = (ResultCommunityList) other;
						showChildItemLongClickDialog(childView, parentInfo, childItemInfo);
					}
				}
					break;
				// 子部用户的呼叫处理
				case 5: {
					ResultCommunityListChild childListInfo = (ResultCommunityListChild) ob;
					if (null != childListInfo) {
						activityForwardStopPlay();
						Bundle bundle = new Bundle();
						bundle.putString("friend_face", childListInfo.face);
						bundle.putInt("friend_sex", childListInfo.sex);
						bundle.putLong("friend_id", childListInfo.uid);
						bundle.putString("friend_name", childListInfo.nick);
						bundle.putBoolean("is_my_friend", false);
						bundle.putInt("scene_type", 3);
						// 加入呼叫界面
						AppUtils.startForwardActivity(BBS_LookListActivity.this, Calling_Out_Activity.class, false, bundle, true);
					}
				}
					break;
				// 父部用户的呼叫处理
				case 6: {
					ResultCommunityList currentSelectItemInfo = (ResultCommunityList) ob;
					if (null != currentSelectItemInfo) {
						activityForwardStopPlay();
						Bundle bundle = new Bundle();
						bundle.putString("friend_face", currentSelectItemInfo.face);
						bundle.putInt("friend_sex", currentSelectItemInfo.sex);
						bundle.putLong("friend_id", currentSelectItemInfo.uid);
						bundle.putString("friend_name", currentSelectItemInfo.nick);
						bundle.putBoolean("is_my_friend", false);
						bundle.putInt("scene_type", 3);
						// 加入呼叫界面
						AppUtils.startForwardActivity(BBS_LookListActivity.this, Calling_Out_Activity.class, false, bundle, true);
					}
				}
					break;
				}
			}
		});
		lv_community_list.setAdapter(mAdapter);
		// Registered here and unregistered in onDestroy. It stops playback on the calling action
		// and handles the mute-check action.
		myReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.voicegame.playing.calling");
		filter.addAction("record_sound_mute_check_action");
		registerReceiver(myReceiver, filter);
	}

	/**
	 * Retry from the failure view. It is ignored while a request is outstanding; otherwise it
	 * hides the failure panel, shows the loading panel and requests again with the current cursor.
	 */
	public void clickEmptyView() {
		if (isClick) {
			return;
		}
		emptyFilureLayout.setVisibility(android.view.View.GONE);
		emptyLinearLayout.setVisibility(android.view.View.VISIBLE);
		emptyLoadingLayout.setVisibility(android.view.View.VISIBLE);
		httpRequestCommunityBBsList(mainBBsID, sortKey);
	}

	/**
	 * Once any topic has loaded, the list stays visible even after a failed refresh. Before that,
	 * the failure panel shows instead.
	 */
	public void showEmptyView() {
		if (null != bbsMainInfo) {
			emptyLinearLayout.setVisibility(android.view.View.GONE);
			showListLayout.setVisibility(android.view.View.VISIBLE);
		} else {
			emptyLinearLayout.setVisibility(android.view.View.VISIBLE);
			showListLayout.setVisibility(android.view.View.GONE);
			emptyFilureLayout.setVisibility(android.view.View.VISIBLE);
			emptyLoadingLayout.setVisibility(android.view.View.GONE);
		}
	}

	public void httpRequestSuccess() {
		isClick = false;
		showEmptyView();
	}

	public void httpRequestFailure() {
		isClick = false;
		showEmptyView();
	}

	// 获取话题信息的网络处理
	public void httpRequestCommunityBBsList(int bbsID, long sortKey) {
		// Without a network no request is made, and the failure path runs at once, leaving isClick
		// false.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			httpRequestFailure();
			return;
		} else {
			isClick = true;
			lookCommunityController.readCommunityBBsList(bbsID, sortKey);
		}
	}

	/**
	 * 根据状态更新录音提示文字提示
	 * */
	public void updateRecordButtonText(int state) {
		if (state == 2) {
			recordeState.setTextColor(StringUtils.getResourceColor(R.color.reply_bbs_success_color));
		} else if (state == 4) {
			recordeState.setTextColor(StringUtils.getResourceColor(R.color.red_color));
		} else {
			recordeState.setTextColor(StringUtils.getResourceColor(R.color.default_gray_color));
		}
		switch (state) {
		case 1: {
			recordeState.setText("发送中...");
			recordeState.setVisibility(android.view.View.VISIBLE);
			recordButton.setVisibility(android.view.View.GONE);
		}
			break;
		case 2: {
			updateRecordStateReduction("发送成功");
		}
			break;
		case 3: {
			updateRecordStateReduction("发送失败");
		}
			break;
		case 4: {
			updateRecordStateReduction("录音已取消");
		}
			break;
		}
	}

	/**
	 * Shows stateStr in place of the record button, then restores the button after 1000 ms on the
	 * calling thread's looper.
	 */
	public void updateRecordStateReduction(String stateStr) {
		recordeState.setVisibility(android.view.View.VISIBLE);
		recordButton.setVisibility(android.view.View.GONE);
		recordeState.setText(stateStr);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				recordeState.setVisibility(android.view.View.GONE);
				recordButton.setVisibility(android.view.View.VISIBLE);
			}
		}, 1000);
	}

	/**
	 * 调用接口回复话题
	 * */
	public void startReplyBBsHttp(String recorderName) {
		// The recording must exist as a local audio file. Without a network, only a toast shows,
		// and the record button keeps its state.
		boolean isOk = FileManager.checkFileIsExists(FileManager.FileType.Audio, recorderName);
		if (isOk) {
			if (!NetworkUtils.isNetworkAvailable(this)) {
				showToast(R.string.net_disconnect_error);
				return;
			}
			updateRecordButtonText(1);
			lookCommunityController.replyBBsHttp(recorderName);
		} else {
			showToast("录音失败");
		}
	}

	public void startReplyBBsSuccess() {
		// The success text shows for a second before the button returns.
		updateRecordButtonText(2);
	}

	public void startReplyBBsFailure() {
		updateRecordButtonText(3);
	}

	// 话题收藏成功
	public void favoriteAddSuccess() {
		// Both button copies change, and the broadcast fires only after the server confirms the
		// favourite.
		isFavorite = true;
		updateCollectionButtonState();
		showToast("收藏帖子成功");
		sendBroadcast(new Intent("com.voicegame.bbs.collection.success"));
	}

	public void favoriteAddFailure() {
		showToast("收藏帖子失败");
	}

	// 话题点赞成功
	public void likeSuccess(JsonBBsLikeBean bBsLikeBean) {
		// The like count comes from the response. If data is null, the header count is left
		// unchanged and the broadcast carries 0. Unless tips are turned off, a dialog activity
		// shows instead of a toast, with the title added only when non-empty.
		isLike = true;
		updateLikeButtonState();
		long likeCount = 0;
		if (null != bBsLikeBean.data) {
			likeCount = bBsLikeBean.data.like;
			tv_click_like.setText(String.valueOf(likeCount));
		}
		if (!AppSharedData.isCloseTips()) {
			Bundle bundle = new Bundle();
			bundle.putInt("shared_bbs_id", mainBBsID);
			if (bbsMainInfo != null && !StringUtils.stringEmpty(bbsMainInfo.title)) {
				bundle.putString("shared_bbs_title", bbsMainInfo.title);
			}
			AppUtils.startForwardActivity(this, ThumbUpSuccessDialogActivity.class, false, bundle);
		} else {
			showToast("点赞成功");
		}
		Intent intent = new Intent("com.voicegame.bbs.like.success");
		intent.putExtra(Main_BBS_ID, mainBBsID);
		intent.putExtra(Main_BBS_LIKE_COUNT, likeCount);
		sendBroadcast(intent);
	}

	public void likeFailure() {
		// Clearing isLike keeps the like button available for another try.
		isLike = false;
		showToast("点赞失败,请稍后再试");
	}

	public void favoriteDeleteSuccess() {
		isFavorite = false;
		updateCollectionButtonState();
		showToast("取消收藏成功");
		sendBroadcast(new Intent("com.voicegame.bbs.collection.success"));
	}

	public void favoriteDeleteFailure() {
		showToast("取消收藏失败");
	}

	public void activityForwardStopPlay() {
		// Stops the sound and clears the selection and every list animation. The header clip views
		// stay null until initShowFloatHeadData runs, so the icon reset is skipped before then.
		stopPlayRecord();
		currentPlaying = false;
		currentSelectedPlayContentUrl = null;
		updateAllAnimStateStop();
		if (null == iv_sounds_default || null == iv_sounds_playing || null == download_progress) {
			return;
		}
		iv_sounds_default.setVisibility(View.VISIBLE);
		iv_sounds_playing.setVisibility(View.GONE);
		download_progress.setVisibility(View.GONE);
	}

	public List<ResultCommunityList> getListData() {
		return listData;
	}

	/**
	 * A null or empty list is ignored, so an empty page never clears what is shown. Otherwise the
	 * field and the adapter get the same list.
	 */
	public void resetLookListUpdateData(List<ResultCommunityList> newListData) {
		if (null == newListData || newListData.size() == 0) {
			return;
		}
		listData = newListData;
		if (null != mAdapter) {
			mAdapter.ResetListData(newListData);
		}
	}

	/**
	 * 公共部分的点击播放更新播放状态
	 * */

	public void clickOpearSignUpdateState(String signUrl, int copraType, ResultCommunityListChild childInfo) {
		if (StringUtils.stringEmpty(signUrl)) {
			return;
		}
		// The local file name derived from the URL is the key for both the existence check and
		// later playback.
		String signFileName = FileDownloader.getNetUrlNameBy(signUrl);
		boolean userSingnIsok = FileManager.checkFileIsExists(FileManager.FileType.Audio, signFileName);
		if (userSingnIsok) {
			boolean isFrist = false;
			if (StringUtils.stringEmpty(currentSelectedPlayContentUrl)) {
				isFrist = true;
				currentSelectedPlayContentUrl = signUrl;
			}
			// After the check above, the selection is non-null, so equals is always reached with a
			// value.
			if (currentSelectedPlayContentUrl.equals(signUrl)) {
				if (isFrist) {
					currentPlaying = true;
					startPlayRecord(signUrl);
				} else if (currentPlaying) {
					stopPlayRecord();
					currentPlaying = false;
				} else {
					currentPlaying = true;
					startPlayRecord(signUrl);
				}
			} else {
				stopPlayRecord();
				startPlayRecord(signUrl);
				currentPlaying = true;
			}
			if (copraType == 1) {
				updatePlayAnimState(signUrl);
			} else if (copraType == 2) {
				if (null != childInfo) {
					updateChildPlayAnimState(childInfo);
				}
			} else if (copraType == 3) {
				updateAllAnimStateStop();
			}
			// The selection is updated last, so the comparisons above see the previous one.
			currentSelectedPlayContentUrl = signUrl;
		} else {
			// Example with a missing clip A: the first tap starts one download, sets
			// currentPlaying to true and selects A, and message 8 then plays A. A second tap
			// before the download ends sets currentPlaying to false, so the download finishes
			// silently.
			if (NetworkUtils.isNetworkAvailable(AppContext.getInstance().getApplication())) {
				// 本地没有文件下载文件
				if (!bbsDownloadMap.containsKey(signUrl)) {
					// The map check avoids starting a second download for a URL already in the
					// map.
					SignDownloadUtils.downloadUserSign(signUrl, mHandler);
				}
				stopPlayRecord();
				if (!StringUtils.stringEmpty(currentSelectedPlayContentUrl) && currentSelectedPlayContentUrl.equals(signUrl)) {
					currentPlaying = false;
				} else {
					currentPlaying = true;
				}
				if (copraType == 1) {
					updatePlayAnimState(signUrl);
				} else if (copraType == 2) {
					if (null != childInfo) {
						updateChildPlayAnimState(childInfo);
					}
				} else if (copraType == 3) {
					updateAllAnimStateStop();
				}
				currentSelectedPlayContentUrl = signUrl;
			} else {
				// 提示网络有问题
				showToast("网络不稳定,请稍后重试");
			}
		}
		// Runs on every path, including the offline toast, so the header icon always matches the
		// state.
		updateHeadPlayAnim();
	}

	/**
	 * 检测话题主是否下载
	 * */

	public boolean checkDownloadLocal(String content) {
		// Empty or null content counts as not downloaded.
		boolean booleanValue = false;
		if (!StringUtils.stringEmpty(content)) {
			String signFileName = FileDownloader.getNetUrlNameBy(content);
			booleanValue = FileManager.checkFileIsExists(FileManager.FileType.Audio, signFileName);
		}
		return booleanValue;
	}

	public void updateHeadPlayAnim() {
		// The three header icons are mutually exclusive. The progress bar shows when the topic
		// clip is wanted but not on disk, and the playing animation shows when it is on disk. The
		// idle image shows when another clip is selected or nothing plays. An empty selection
		// while playing is treated as the header clip.
		if (currentPlaying) {
			if (null != bbsMainInfo && (StringUtils.stringEmpty(currentSelectedPlayContentUrl) || bbsMainInfo.content.equals(currentSelectedPlayContentUrl))) {
				if (!checkDownloadLocal(bbsMainInfo.content)) {
					// 需要显示下载
					iv_sounds_default.setVisibility(android.view.View.GONE);
					iv_sounds_playing.setVisibility(android.view.View.GONE);
					download_progress.setVisibility(android.view.View.VISIBLE);
				} else {
					iv_sounds_default.setVisibility(android.view.View.GONE);
					iv_sounds_playing.setVisibility(android.view.View.VISIBLE);
					download_progress.setVisibility(android.view.View.GONE);
				}
			} else {
				// 需要显示正常的
				iv_sounds_default.setVisibility(android.view.View.VISIBLE);
				iv_sounds_playing.setVisibility(android.view.View.GONE);
				download_progress.setVisibility(android.view.View.GONE);
			}
		} else {
			iv_sounds_default.setVisibility(android.view.View.VISIBLE);
			iv_sounds_playing.setVisibility(android.view.View.GONE);
			download_progress.setVisibility(android.view.View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Playback stops so no sound outlives the screen. Clearing the field prevents a second
		// unregister.
		activityForwardStopPlay();
		if (null != myReceiver) {
			unregisterReceiver(myReceiver);
			myReceiver = null;
		}
	}

	// 头部的内容view
	private ImageView iv_community_face;

	private TextView tv_community_user_name;

	private TextView tv_click_count, tv_click_like, tv_report_time, tv_card_disign, tv_sounds_length;

	/**
	 * 初始化话题的集体view头部预制
	 * */
	public void initShowHeadData(View footView) {
		iv_community_face = (ImageView) footView.findViewById(R.id.iv_community_face);
		tv_community_user_name = (MyTextView) footView.findViewById(R.id.tv_community_user_name);
		tv_click_count = (TextView) footView.findViewById(R.id.click_count);
		tv_click_like = (TextView) footView.findViewById(R.id.thumbup_count);
		tv_report_time = (TextView) footView.findViewById(R.id.tv_report_time);
		tv_card_disign = (TextView) footView.findViewById(R.id.tv_card_disign);
	}

	// 悬浮层view的语音部分
	private ImageView iv_sounds_default;

	/**
	 * Clip state views from the second header, shown one at a time by updateHeadPlayAnim.
	 */
	private ProgressBar download_progress, iv_sounds_playing;

	private LinearLayout rl_play_sound;

	// 初始化悬浮层的预制
	public void initShowFloatHeadData(View footView, final FastCallBack fastCallBack) {
		iv_sounds_default = (ImageView) footView.findViewById(R.id.iv_sounds_playing_default);
		download_progress = (ProgressBar) footView.findViewById(R.id.download_progress);
		iv_sounds_playing = (ProgressBar) footView.findViewById(R.id.iv_sounds_playing);
		tv_sounds_length = (TextView) footView.findViewById(R.id.tv_sounds_length);
		rl_play_sound = (LinearLayout) footView.findViewById(R.id.rl_play_sound);
		buttonHeadOne = (ImageView) footView.findViewById(R.id.button_one);
		buttonHeadTwo = (ImageView) footView.findViewById(R.id.button_two);
		buttonHeadThree = (ImageView) footView.findViewById(R.id.button_three);

		buttonHeadOne.setOnClickListener(this);
		buttonHeadTwo.setOnClickListener(this);
		buttonHeadThree.setOnClickListener(this);

		rl_play_sound.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				fastCallBack.callback(1, null);
			}
		});
	}

	public void updateCollectionButtonState() {
		// Both the in-header and floating copies are kept in step.
		if (isFavorite) {
			buttonHeadOne.setImageResource(R.drawable.btn_collection_pressed);
			imageOne.setImageResource(R.drawable.btn_collection_pressed);
		} else {
			buttonHeadOne.setImageResource(R.drawable.btn_collection_normal);
			imageOne.setImageResource(R.drawable.btn_collection_normal);
		}
	}

	public void updateLikeButtonState() {
		if (isLike) {
			buttonHeadTwo.setImageResource(R.drawable.btn_top_pressed);
			imageTwo.setImageResource(R.drawable.btn_top_pressed);
		} else {
			buttonHeadTwo.setImageResource(R.drawable.btn_top_normal);
			imageTwo.setImageResource(R.drawable.btn_top_normal);
		}
	}

	public void collectionButtonClicklistener() {
		// Only the request is sent here. isFavorite changes in favoriteAddSuccess or
		// favoriteDeleteSuccess, so a failed request leaves the button as it was.
		if (!isFavorite) {
			lookCommunityController.favoriteAddBbs(mainBBsID);
		} else {
			lookCommunityController.favoriteDeleteBbs(mainBBsID);
		}
	}

	public void thumbUpButtonClicklistener() {
		// Liking is one-way: once isLike is set, a tap only shows a toast and sends no request.
		if (!isLike) {
			lookCommunityController.likeBbs(mainBBsID);
		} else {
			showToast("已经赞过了");
		}
	}

	public void sharedButtonClickListener() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("is_shared_bbs", true);
		bundle.putInt("shared_bbs_id", mainBBsID);
		// The title extra is added only when the topic has loaded with a non-empty title.
		if (bbsMainInfo != null && !StringUtils.stringEmpty(bbsMainInfo.title)) {
			bundle.putString("shared_bbs_title", bbsMainInfo.title);
		}
		AppUtils.startForwardActivity(BBS_LookListActivity.this, ThirdSharedActivity.class, false, bundle);
	}

	public void fillShowHeadData(BasicsBBSInfo bbsInfo) {
		if (null != bbsInfo) {
			tv_sounds_length.setText(new StringBuilder(String.valueOf(bbsInfo.size)).append("\uff02").toString());
			if (!StringUtils.stringEmpty(bbsInfo.nick)) {
				tv_community_user_name.setText(bbsInfo.nick);
			}
			tv_click_count.setText(String.valueOf(bbsInfo.click));

			tv_click_like.setText(String.valueOf(bbsInfo.like));
			if (!StringUtils.stringEmpty(bbsInfo.title)) {
				tv_card_disign.setText(bbsInfo.title);
			}
			// time is treated as seconds and scaled by 1000 to milliseconds for formatting, and a
			// value of 0 or less leaves the time view unchanged.
			if (bbsInfo.time > 0) {
				tv_report_time.setText(DateFormatUtils.formatDateTimeByBBS(bbsInfo.time * 1000));
			}
			// sex 0 gets the blue bubble and 1 the pink one; any other value keeps the layout's
			// default images.
			if (bbsInfo.sex == 0) {
				iv_sounds_default.setImageResource(R.drawable.ani_blue_bubble00_r);
				Drawable d = getResources().getDrawable(R.drawable.male_playing_sign_right_state);
				iv_sounds_playing.setIndeterminateDrawable(d);
			} else if (bbsInfo.sex == 1) {
				iv_sounds_default.setImageResource(R.drawable.ani_pink_bubble00_r);
				Drawable d = getResources().getDrawable(R.drawable.fmale_playing_sign_right_state);
				iv_sounds_playing.setIndeterminateDrawable(d);
			}
			updateHeadPlayAnim();
			if (!StringUtils.stringEmpty(bbsInfo.face)) {
				setImageBitMap(bbsInfo.face, iv_community_face, 3);
			}
		}
	}

	/**
	 * 更新话题的列表数据项,组包括话题内的楼主信息和回复楼层的信息
	 * */
	public void updateListData(JsonCommunityListLookBean.ResultCommunityLookData requestData, boolean isSelectBottom) {
		// Flags and button images refresh on every response, including load-more pages.
		isFavorite = requestData.isfavorite == 1 ? true : false;
		isLike = requestData.islike == 1 ? true : false;
		updateCollectionButtonState();
		updateLikeButtonState();
		if (null != requestData.bbs) {
			if (requestData.bbs.id > 0) {
				bbsMainInfo = requestData.bbs;
				mAdapter.setBasicsBBSInfo(bbsMainInfo);
				// The header is filled only from the first topic that arrives, so later refreshes
				// do not repaint its counts.
				if (!isALreadFillInfo) {
					fillShowHeadData(bbsMainInfo);
					isALreadFillInfo = true;
				}
				// Each topic response resets the reply target to the topic itself, passing false.
				lookCommunityController.setReplyMainFloorInfo(bbsMainInfo, false);
			}
		}
		// Replies then go through the list overload below.
		updateListData(requestData.reply, isSelectBottom);
	}

	/**
	 * Set once the header has been filled. It is never reset in this class.
	 */
	boolean isALreadFillInfo = false;

	public void updateListData(List<ResultCommunityList> communityList, boolean isSelectBottom) {
		// An empty page returns before sortKey changes, so the next load-more repeats the same
		// cursor.
		if (null == communityList || communityList.size() <= 0) {
			return;
		}
		if (null != mAdapter) {
			// sortKey still holds the value the request used. onRefresh set it to 0, so a refresh
			// replaces the list and a load-more appends.
			if (sortKey == 0) {
				listData = communityList;
			} else {
				listData.addAll(communityList);
			}
			lookCommunityController.CheckViewShow(listData);
			mAdapter.ResetListData(listData);
			if (isSelectBottom) {
				// Scrolls to the last row, header rows included, when the caller asks for the
				// bottom.
				lv_community_list.setSelection(mAdapter.getCount() - 1);
			}
		}
		// Example: if the page ends with a reply whose sortkey is 57, the next load-more sends 57,
		// and the controller also records that reply's id.
		ResultCommunityList lastInfo = communityList.get(communityList.size() - 1);
		if (lastInfo != null) {
			sortKey = lastInfo.sortkey;
			lookCommunityController.setLastID(lastInfo.id);
		}
		splitImage.setVisibility(android.view.View.VISIBLE);
	}

	/**
	 * 
	 * 触发item条目的长按事件,弹出框事件
	 * */

	public void showItemLongClickDialog(View view, final ResultCommunityList listItemInfo) {
		// The menu always has three entries at positions 0, 1 and 2. Position 0 is report for
		// other users' floors and delete for the user's own floors or for admins. Position 1 is
		// reply. Position 2 is labelled for a friend or a stranger, but both paths call
		// startAddFriendActivityForward.
		List<CustomizeListDialogs.DialogMenuItem> listData = new ArrayList<CustomizeListDialogs.DialogMenuItem>();
		boolean isMyFriend = false;
		BasicsFriendInfo firndInfo = FriendList.getInstance().SearchUserInFriendList(listItemInfo.uid);
		if (null != firndInfo) {
			isMyFriend = true;
		}
		if (LoginUserSession.getInstance().getUsserId() != listItemInfo.uid && !LoginUserSession.getInstance().checkUserIsAdmin()) {
			listData.add(new CustomizeListDialogs.DialogMenuItem(0, "举报"));
			listData.add(new CustomizeListDialogs.DialogMenuItem(1, "回复"));
		} else {
			listData.add(new CustomizeListDialogs.DialogMenuItem(0, "删除"));
			listData.add(new CustomizeListDialogs.DialogMenuItem(1, "回复"));
		}
		if (isMyFriend) {
			listData.add(new CustomizeListDialogs.DialogMenuItem(2, "发消息"));
		} else {
			listData.add(new CustomizeListDialogs.DialogMenuItem(2, "加好友"));
		}
		final CustomizeListDialogs customizeDialogs = new CustomizeListDialogs(this, listData);
		customizeDialogs.setCanceledOnTouchOutside(true);
		customizeDialogs.setClickFastCallBack(new FastCallBack() {

			@Override
			public void callback(int eventModel, Object ob) {
				if (eventModel == 1) {
					int position = (Integer) ob;
					switch (position) {
					// 举报or删除
					case 0: {
						// The same test as when building the menu, so the action matches the label
						// shown.
						if (LoginUserSession.getInstance().getUsserId() != listItemInfo.uid && !LoginUserSession.getInstance().checkUserIsAdmin()) {
							customizeDialogs.dismiss();
							activityForwardStopPlay();
							Bundle reportBundle = new Bundle();
							reportBundle.putInt("Report_View_Frome", 1);
							reportBundle.putLong("friend_id", listItemInfo.uid);
							reportBundle.putInt("bbs_type", 2);
							reportBundle.putLong("bbs_id", listItemInfo.id);
							// bbs_type 2 marks a floor report; the child menu sends 3 and the
							// topic report sends 1.
							AppUtils.startForwardActivity(BBS_LookListActivity.this, ReportUserActivity.class, false, reportBundle, true);
						} else {
							customizeDialogs.dismiss();
							lookCommunityController.deleteReplyFloorItem(listItemInfo, 2);
						}
					}
						break;
					// 回复
					case 1: {
						customizeDialogs.dismiss();
						// Showing replyMainText lets the user switch the reply target back to the
						// topic.
						replyMainText.setVisibility(android.view.View.VISIBLE);
						setBottomSelectHead(listItemInfo.face);
						setBottomSelectContent("回复 : " + listItemInfo.nick);
						lookCommunityController.setReplyMainLayerInfo(listItemInfo);
					}
						break;
					// 加好友
					case 2: {
						customizeDialogs.dismiss();
						startAddFriendActivityForward(BBS_LookListActivity.this, listItemInfo.uid, listItemInfo.nick);
					}
						break;
					}
				}
			}
		});
		customizeDialogs.show();
	}

	/** 楼层的删除成功 */
	public void deleteFloorSuccess(ResultCommunityList deleteItem) {
		// The adapter removes the floor by id; listData is not touched here.
		if (null != mAdapter) {
			mAdapter.deleteFloorItem(deleteItem.id);
		}
	}

	/** 楼层的回复的删除成功 */
	public void deleteFloorChildSuccess(ResultCommunityListChild deleteItem) {
		if (null != mAdapter) {
			mAdapter.deleteFloorChildItem(deleteItem);
		}
	}

	/**
	 * 
	 * 触发子部的item条目的长按事件,弹出框事件
	 * */

	public void showChildItemLongClickDialog(View childView, final ResultCommunityList listItemInfo, final ResultCommunityListChild childItemInfo) {
		// Same menu rules as the floor menu, based on the child's author. Replying also records
		// the id of the parent floor's last child.
		List<CustomizeListDialogs.DialogMenuItem> listData = new ArrayList<CustomizeListDialogs.DialogMenuItem>();
		boolean isMyFriend = false;
		BasicsFriendInfo firndInfo = FriendList.getInstance().SearchUserInFriendList(childItemInfo.uid);
		if (null != firndInfo) {
			isMyFriend = true;
		}
		if (LoginUserSession.getInstance().getUsserId() != childItemInfo.uid && !LoginUserSession.getInstance().checkUserIsAdmin()) {
			listData.add(new CustomizeListDialogs.DialogMenuItem(0, "举报"));
			listData.add(new CustomizeListDialogs.DialogMenuItem(1, "回复"));
		} else {
			listData.add(new CustomizeListDialogs.DialogMenuItem(0, "删除"));
			listData.add(new CustomizeListDialogs.DialogMenuItem(1, "回复"));
		}
		if (isMyFriend) {
			listData.add(new CustomizeListDialogs.DialogMenuItem(2, "发消息"));
		} else {
			listData.add(new CustomizeListDialogs.DialogMenuItem(2, "加好友"));
		}
		final CustomizeListDialogs customizeDialogs = new CustomizeListDialogs(this, listData);
		customizeDialogs.setCanceledOnTouchOutside(true);
		customizeDialogs.setClickFastCallBack(new FastCallBack() {

			@Override
			public void callback(int eventModel, Object ob) {
				if (eventModel == 1) {
					int position = (Integer) ob;
					switch (position) {
					case 0: {
						if (LoginUserSession.getInstance().getUsserId() != childItemInfo.uid && !LoginUserSession.getInstance().checkUserIsAdmin()) {
							customizeDialogs.dismiss();
							activityForwardStopPlay();
							Bundle reportBundle = new Bundle();
							reportBundle.putInt("Report_View_Frome", 1);
							reportBundle.putLong("friend_id", childItemInfo.uid);
							reportBundle.putInt("bbs_type", 3);
							reportBundle.putLong("bbs_id", childItemInfo.id);
							AppUtils.startForwardActivity(BBS_LookListActivity.this, ReportUserActivity.class, false, reportBundle, true);
						} else {
							customizeDialogs.dismiss();
							lookCommunityController.deleteReplyChildItem(childItemInfo, 3);
						}
					}
						break;
					case 1: {
						customizeDialogs.dismiss();
						if (null != childItemInfo) {
							replyMainText.setVisibility(android.view.View.VISIBLE);
							setBottomSelectHead(childItemInfo.face);
							setBottomSelectContent("回复 : " + childItemInfo.nick);
							if (null != listItemInfo) {
								List<ResultCommunityListChild> chidList = listItemInfo.child;
								if (null != chidList && chidList.size() > 0) {
									// The last child in the parent's list supplies the id passed
									// to setChildLastID.
									ResultCommunityListChild childInfo = chidList.get(chidList.size() - 1);
									if (null != childInfo) {
										lookCommunityController.setChildLastID(childInfo.id);
									}
								}
							}
							lookCommunityController.setReplyChildInfo(listItemInfo, childItemInfo);
						}
					}
						break;
					case 2:
						customizeDialogs.dismiss();
						startAddFriendActivityForward(BBS_LookListActivity.this, childItemInfo.uid, childItemInfo.nick);
						break;
					}
				}
			}
		});
		customizeDialogs.show();
	}

	public void setBottomSelectHead(String face) {
		// The bitmap may be ready at once or arrive later. When it arrives, the callback fetches
		// it again with no callback. The head layout becomes visible only when a bitmap exists,
		// and an empty face leaves it as it was.
		if (!StringUtils.stringEmpty(face)) {
			final String LogUrl = face;
			Bitmap bitMap = ImageUtils.getSmallHeadBitmap(face, new FastCallBack() {
				@Override
				public void callback(int eventModel, Object ob) {
					Bitmap bitMap = ImageUtils.getSmallHeadBitmap(LogUrl, null);
					if (null != bitMap) {
						selectImageLayout.setVisibility(android.view.View.VISIBLE);
						selectImageHead.setImageBitmap(bitMap);
					}
				}
			});
			if (null != bitMap) {
				selectImageLayout.setVisibility(android.view.View.VISIBLE);
				selectImageHead.setImageBitmap(bitMap);
			}
		}
	}

	public void setBottomSelectContent(String replyName) {
		// Null or empty means the reply goes to the topic owner.
		if (!StringUtils.stringEmpty(replyName)) {
			selectTextContent.setText(replyName);
		} else {
			selectTextContent.setText("回复 : 楼主");
		}
	}

	@Override
	public void onClick(View view) {
		// button_one, button_two and button_three match both the floating bar and the in-header
		// copies.
		switch (view.getId()) {
		case R.id.button_one:
			collectionButtonClicklistener();
			break;
		case R.id.button_two:
			thumbUpButtonClicklistener();
			break;
		case R.id.button_three:
			sharedButtonClickListener();
			break;
		case R.id.title_back:
			finish();
			break;
		case R.id.title_more:
			PopupWindowUtil pupWindow = new PopupWindowUtil(this);
			pupWindow.setFastCallBack(new FastCallBack() {
				@Override
				public void callback(int eventModel, Object object) {
					if (eventModel == 0) {
						final int position = (Integer) object;
						switch (position) {
						case 0:
							collectionButtonClicklistener();
							break;
						case 1:
							sharedButtonClickListener();
							break;
						case 2:
							// 举报话题
							if (null == bbsMainInfo) {
								break;
							}
							Bundle reportBundle = new Bundle();
							reportBundle.putInt("Report_View_Frome", 1);
							reportBundle.putLong("friend_id", bbsMainInfo.userid);
							reportBundle.putInt("bbs_type", 1);
							reportBundle.putLong("bbs_id", bbsMainInfo.id);
							AppUtils.startForwardActivity(BBS_LookListActivity.this, ReportUserActivity.class, false, reportBundle, true);
							break;
						default:
							break;
						}
					}
				}
			});
			String[] contentData = new String[3];
			// The first entry reads as cancel-favourite or favourite, depending on isFavorite when
			// the popup opens.
			contentData[0] = isFavorite ? StringUtils.getResourcesString(R.string.bbs_popup_item_collection_cancel) : StringUtils.getResourcesString(R.string.bbs_popup_item_collection);
			contentData[1] = StringUtils.getResourcesString(R.string.bbs_popup_item_share);
			contentData[2] = StringUtils.getResourcesString(R.string.bbs_popup_item_report);
			pupWindow.showCityManagerPopupWindown(titleLayout, contentData);
			break;
		case R.id.reply_main_floor:
			selectImageLayout.setVisibility(View.GONE);
			// Resets the reply target to the topic (true) and hides the selected reply head.
			lookCommunityController.setReplyMainFloorInfo(bbsMainInfo, true);
			setBottomSelectContent(null);
			// INVISIBLE keeps the space in the layout, unlike GONE.
			replyMainText.setVisibility(View.INVISIBLE);
			break;
		case R.id.list_empty:
			clickEmptyView();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		sortKey = 0;
		httpRequestCommunityBBsList(mainBBsID, sortKey);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				onLoad();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				httpRequestCommunityBBsList(mainBBsID, sortKey);
				onLoad();
			}
		}, 1000);
	}

	/**
	 * 刷新列表数据,更新系统时间处理
	 * */
	public void onLoad() {
		// Stops both the refresh and load-more indicators and shows the stored refresh time for
		// type 4.
		lv_community_list.stopRefresh();
		lv_community_list.stopLoadMore();
		lv_community_list.setRefreshTime(AppSharedData.getRefreshTimeByType(4));
	}

	// ///////////////////////////////play////////////////////////////////////////////////

	public void startPlayRecord(String userSingUrl) {
		// Plays the local file named after the URL, so the clip must already be downloaded.
		if (!StringUtils.stringEmpty(userSingUrl)) {
			String singFilename = FileDownloader.getNetUrlNameBy(userSingUrl);
			m_soundManager.playSoundByInternal(FileManager.getInitModelFullDir(FileManager.FileType.Audio, singFilename));
		}
	}

	/**
	 * Stops whatever the sound manager is playing.
	 */
	public void stopPlayRecord() {
		m_soundManager.stopSoundByInternal();
	}

	@Override
	public void TrackEventActivated(MessageSoundTrack track, int playState) {
		// -1 and 2 end playback and 1 marks it started. The end case posts PLAY_OVER so the
		// animation reset runs through mHandler.
		switch (playState) {
		case -1:
		case 2: {
			currentPlaying = false;
			// 更新动画处理
			mHandler.sendEmptyMessage(PLAY_OVER);
			break;
		}
		case 1: {
			currentPlaying = true;
		}
		}
	}

	@Override
	public void RecordEventActivated(MessageSoundRecord track, boolean error) {

	}

	@Override
	public void RecordTimerChange(MessageSoundRecord track, long allSeconds) {

	}

	/**
	 * 更新动画状态
	 * */
	public synchronized void updatePlayAnimState(String signUrl) {
		// Toggles the animation of every floor whose content equals signUrl and clears all other
		// floors and every child. For example, tapping floor A twice turns its flag on, then off.
		if (null != mAdapter) {
			List<ResultCommunityList> tempData = mAdapter.getListData();
			if (null != tempData && tempData.size() > 0) {
				for (int i = 0; i < tempData.size(); i++) {
					ResultCommunityList bbsInfo = tempData.get(i);
					if (null != bbsInfo) {
						if (bbsInfo.content.equals(signUrl)) {
							bbsInfo.isStartAnim = !bbsInfo.isStartAnim;
						} else {
							bbsInfo.isStartAnim = false;
						}
						List<ResultCommunityListChild> childList = bbsInfo.child;
						if (null != childList && childList.size() > 0) {
							for (int m = 0; m < childList.size(); m++) {
								ResultCommunityListChild chidItem = childList.get(m);
								if (null != chidItem) {
									chidItem.isStartAnim = false;
								}
							}
						}
					}
				}
				mAdapter.ResetListData(tempData);
			}
		}
	}

	/**
	 * 更新子部的状态
	 * */
	public synchronized void updateChildPlayAnimState(ResultCommunityListChild itemInfo) {
		// Clears every floor and toggles the child whose id matches itemInfo; all other children
		// are cleared. A null itemInfo leaves child flags unchanged.
		if (null != mAdapter) {
			List<ResultCommunityList> tempData = mAdapter.getListData();
			if (null != tempData && tempData.size() > 0) {
				for (int i = 0; i < tempData.size(); i++) {
					ResultCommunityList bbsInfo = tempData.get(i);
					if (null != bbsInfo) {
						bbsInfo.isStartAnim = false;
						List<ResultCommunityListChild> childList = bbsInfo.child;
						if (null != childList && childList.size() > 0) {
							for (int m = 0; m < childList.size(); m++) {
								ResultCommunityListChild chidItem = childList.get(m);
								if (null != itemInfo && null != chidItem) {
									if (chidItem.id == itemInfo.id) {
										chidItem.isStartAnim = !chidItem.isStartAnim;
									} else {
										chidItem.isStartAnim = false;
									}
								}
							}
						}
					}
				}
				mAdapter.ResetListData(tempData);
			}
		}
	}

	/**
	 * 更新所有状态为停止
	 * */
	public synchronized void updateAllAnimStateStop() {
		// Clears every floor and child flag, then hands the same list back to the adapter.
		if (null != mAdapter) {
			List<ResultCommunityList> tempData = mAdapter.getListData();
			if (null != tempData && tempData.size() > 0) {
				for (int i = 0; i < tempData.size(); i++) {
					ResultCommunityList bbsInfo = tempData.get(i);
					if (null != bbsInfo) {
						bbsInfo.isStartAnim = false;
						List<ResultCommunityListChild> childList = bbsInfo.child;
						if (null != childList && childList.size() > 0) {
							for (int m = 0; m < childList.size(); m++) {
								ResultCommunityListChild info = childList.get(m);
								if (null != info) {
									info.isStartAnim = false;
								}
							}
						}
					}
				}
				mAdapter.ResetListData(tempData);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result without data, such as a plain back press, changes nothing.
		if (null == data) {
			return;
		}
		switch (requestCode) {
		case 10100: {
			int floorID = data.getIntExtra("floor_id", 0);
			// Floor id 0, the default, removes nothing.
			if (floorID > 0) {
				if (null != mAdapter) {
					mAdapter.deleteFloorItem(floorID);
				}
			}
		}
			break;
		}
	}

	public String getCurrentPlayUrl() {
		// Returns null when nothing is playing or nothing is selected.
		if (!currentPlaying || StringUtils.stringEmpty(currentSelectedPlayContentUrl)) {
			return null;
		}
		return currentSelectedPlayContentUrl;
	}

	private MyReceiver myReceiver;

	/**
	 * Two actions: a calling action stops playback, and a mute-check action shows the mute dialog
	 * and stops the recording, passing true.
	 */
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (StringUtils.stringEmpty(action)) {
				return;
			}
			if ("com.voicegame.playing.calling".equals(action)) {
				activityForwardStopPlay();
			} else if ("record_sound_mute_check_action".equals(action)) {
				ViewUtils.showCheckMuteDialog(BBS_LookListActivity.this);
				if (null != recordButton) {
					recordButton.dismissDialog();
					recordButton.stopRecord(true);
				}
			}
		}
	}

	@Override
	public void keyCodePressedHome() {
		// Pressing Home stops playback and resets every clip icon.
		activityForwardStopPlay();
	}
}
