/*
 * Shows one floor of a voice forum thread: the floor's own voice post sits in a list header and
 * its child replies fill a pull-to-refresh list, with a record button at the bottom for posting
 * voice replies. initViewsUIController reads the thread and floor IDs and the layout side from the
 * intent, and initViewsAndListeners then asks CommunityLookFloorListController for data.
 * updateListData and resetLookListUpdateData merge the answers into childData, using sortkey as
 * the paging cursor. Header and list playback share currentPlaying and
 * currentSelectedPlayContentUrl; a clip not yet on disk is downloaded and started from mHandler
 * when its URL comes back.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.AppContext;
import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.common.AppUtils;
import com.prirabex.voicegames.common.DateFormatUtils;
import com.prirabex.voicegames.common.NetworkUtils;
import com.prirabex.voicegames.common.ScreenUtils;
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
import com.prirabex.voicegames.model.json.BasicsBBSLookBean;
import com.prirabex.voicegames.model.json.BasicsFriendInfo;
import com.prirabex.voicegames.model.json.JsonCommunityFloorListLookBean;
import com.prirabex.voicegames.model.json.JsonCommunityFloorListLookBean.ResultCommunityFloorListChild;
import com.prirabex.voicegames.model.json.JsonCommunityFloorListLookBean.ResultCommunityFloorListLookData;
import com.prirabex.voicegames.model.json.JsonCommunityFloorListReplyBean;
import com.prirabex.voicegames.model.json.ResultCommunityList;
import com.prirabex.voicegames.net.FileDownloader;
import com.prirabex.voicegames.net.utils.SignDownloadUtils;
import com.prirabex.voicegames.tool.ViewUtils;
import com.prirabex.voicegames.ui.activity.call.Calling_Out_Activity;
import com.prirabex.voicegames.ui.activity.friend.ReportUserActivity;
import com.prirabex.voicegames.ui.adapter.CommunityFloorListLookAdapter;
import com.prirabex.voicegames.ui.controller.bbs.CommunityLookFloorListController;
import com.prirabex.voicegames.ui.dialog.CustomizeListDialogs;
import com.prirabex.voicegames.ui.dialog.CustomizeListDialogs.DialogMenuItem;
import com.prirabex.voicegames.ui.view.MyTextView;
import com.prirabex.voicegames.ui.view.RecordButton;
import com.prirabex.voicegames.ui.view.refresh.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BBS_LookFloorListActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, MessageSoundManager.iMessageSoundCallBack {

	/**
	 * Message code sent by TrackEventActivated when playback ends or fails; mHandler then clears
	 * every list animation and redraws the header on its own thread.
	 */
	public static final int PLAY_OVER = 888;

	public static int DEFAULT_MAX_COUNT = 2;

	public static int NEXT_FIRST_PAGE_MAX_COUNT = 9;

	private CommunityLookFloorListController lookFloorController;

	/**
	 * Intent extra carrying a ResultCommunityList that fills the header and the reply avatar
	 * before any network answer arrives.
	 */
	public static final String BBS_FLOOR_INFO = "bbs_floor_info";

	/**
	 * Intent extra with the thread's BasicsBBSInfo; updateHeadPlayAnim compares its userid with
	 * the logged-in user.
	 */
	public static final String BBS_INFO = "main_bbs_info";

	/**
	 * BBS_ID and BBS_Floor_ID give the thread and floor sent with every list request; BBS_Floor_ID
	 * is also the key of the result extra set by deleteFloorSuccess.
	 */
	public static final String BBS_ID = "bbs_id";
	public static final String BBS_Floor_ID = "floor_id";

	/**
	 * Defaults to true when absent; it picks the left or right header layout and bubble drawables
	 * and is passed to the adapter.
	 */
	public static final String BBS_Floor_ShowLeft = "is_showLeft";

	/**
	 * Read into isFromReply; when true the adapter is given that boolean instead of bbsInfo.
	 */
	public static final String IS_MAIN = "is_main";
	
	/**
	 * Value 1 shows the return-to-thread link and 0 hides it; any other value leaves the layout's
	 * own visibility.
	 */
	public static final String IS_FROM="is_from";

	private ImageView iv_community_face;

	private TextView selectTextContent;

	private ImageView selectImageHead;

	/** 快速回复层 **/
	private MyTextView recordeState;

	/**
	 * recordButton and recordeState swap visibility: while a reply is sending or a status text is
	 * shown, the button is gone.
	 */
	private RecordButton recordButton;

	private XListView lv_community_list;

	private CommunityFloorListLookAdapter mAdapter;

	private MyReceiver myReceiver;

	private LinearLayout emptyLinearLayout;

	private LinearLayout emptyFilureLayout;

	private LinearLayout emptyLoadingLayout;

	private ProgressBar loadProgress;

	private LinearLayout showListLayout;

	public BasicsBBSInfo bbsInfo = null;

	/**
	 * Child replies shown in the list; updateListData replaces it when sortkey is 0 and appends
	 * otherwise, then hands it to the adapter.
	 */
	public List<ResultCommunityFloorListChild> childData;

	private ImageView backImage;

	private int mainBBsID = 0;

	private int bbsFloorID = 0;

	private boolean itemShowLeft = false;

	private boolean isFromReply = false;

	/**
	 * Paging cursor: the sortkey of the last child loaded, sent with the next request; 0 means
	 * load from the top.
	 */
	private long sortkey = 0;
	
	private int viewFrom=0;
	
	/**
	 * Result code set with the floor ID extra just before the activity finishes after deleting the
	 * floor.
	 */
	public static final int DELETE_FLOOR_RESULT=0x2774;

	private TextView tv_community_user_name;

	private TextView tv_report_time;

	private LinearLayout rl_play_sound;

	private MyTextView returnMainBBSText;

	private TextView tv_sounds_length;

	private ProgressBar download_progress;

	private TextView tv_report_call;

	private ImageView iv_sounds_default;

	private ProgressBar iv_sounds_playing;

	private MessageSoundManager m_soundManager;

	/**
	 * True while a clip plays or while a tapped clip is still downloading and should start when it
	 * arrives; stops, playback end and errors set it false.
	 */
	private boolean currentPlaying = false;

	/**
	 * URL of the clip last chosen; compared with floorBean.content and with list item content to
	 * decide which view shows the playing state.
	 */
	private String currentSelectedPlayContentUrl = null;

	/**
	 * Keyed by voice URL; no new download starts while a URL is a key, and the download-finished
	 * message removes it.
	 */
	private HashMap<String, BasicsBBSInfo> bbsDownloadMap = new HashMap<String, BasicsBBSInfo>();

	/**
	 * The floor's own post from the last updateListData; null until the first answer, so header
	 * clicks, the call button and showEmptyView all check it.
	 */
	public JsonCommunityFloorListLookBean.FloorBBsBean floorBean;

	/**
	 * Built in a field initializer with no looper argument, so messages run on the looper of the
	 * thread that creates the activity, where views can be touched.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 8:
				// 声音下载完成
				if (msg.obj != null) {
					String userSingUrl = String.valueOf(msg.obj);
					bbsDownloadMap.remove(userSingUrl);
					// Plays only if the user still waits for this clip. Example: tap A while not
					// cached, so A is selected and currentPlaying is true; tap B before A arrives
					// and the selection becomes B, so A's arrival is ignored.
					if (currentPlaying && (StringUtils.stringEmpty(currentSelectedPlayContentUrl) || userSingUrl.equals(currentSelectedPlayContentUrl))) {
						startPlayRecord(userSingUrl);
						mAdapter.notifyDataSetChanged();
						updateHeadPlayAnim();
					}
				}
				break;
			case PLAY_OVER:
				updateAllAnimStateStop();
				updateHeadPlayAnim();
				break;
			}
		}

	};

	@Override
	public int getContentViewLayoutId() {
		// Layout holding the header host list, empty and loading panels, and the bottom reply bar.
		return R.layout.bbs_look_flooractivity;
	}

	@Override
	public BaseController getUIController() {
		// Null until initViewsUIController has created the controller.
		return lookFloorController;
	}

	@Override
	public void initViewsAndListeners() {
		// Relies on mainBBsID read in initViewsUIController; if that had not run first, the ID
		// would still be 0 and nothing would be requested.
		if (mainBBsID > 0) {
			// 走到这里，需要更新界面
			httpRequestCommunityBBsList(mainBBsID, bbsFloorID, sortkey, true);
		}
	}

	@Override
	public void initViewsUIController() {
		// Registering this activity as listener routes playback start, end and error to
		// TrackEventActivated.
		m_soundManager = new MessageSoundManager();
		m_soundManager.m_messageSoundListener = this;
		lookFloorController = new CommunityLookFloorListController(this);
		bbsInfo = (BasicsBBSInfo) getIntent().getSerializableExtra(BBS_INFO);
		mainBBsID = getIntent().getIntExtra(BBS_ID, 0);
		viewFrom=getIntent().getIntExtra(IS_FROM, 0);
		bbsFloorID = getIntent().getIntExtra(BBS_Floor_ID, 0);
		itemShowLeft = getIntent().getBooleanExtra(BBS_Floor_ShowLeft, true);
		isFromReply = getIntent().getBooleanExtra(IS_MAIN, false);
		backImage = (ImageView) findViewById(R.id.title_back);
		returnMainBBSText = (MyTextView) findViewById(R.id.return_lookbbs);
		if(viewFrom==0){
			returnMainBBSText.setVisibility(View.INVISIBLE);
		}else if(viewFrom==1){
			returnMainBBSText.setVisibility(View.VISIBLE);
			returnMainBBSText.setOnClickListener(this);
		}
		backImage.setOnClickListener(this);

		selectImageHead = (ImageView) findViewById(R.id.select_item_head);

		selectTextContent = (TextView) findViewById(R.id.content_text);

		// Starts with the floor owner as reply target, shown as "回复 : 层主".
		setBottomSelectContent(null);

		lv_community_list = (XListView) findViewById(R.id.lv_community_list);
		lv_community_list.setOverScrollMode(View.OVER_SCROLL_NEVER);
		lv_community_list.setXListViewListener(this);
		// Load-more stays on until updateListData removes the footer for a short or empty page.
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
		recordButton.setFastCallBack(new FastCallBack() {

			@Override
			public void callback(int eventModel, Object ob) {
				// Event 1 gets the pressed background; every other event restores the normal one.
				if (eventModel == 1) {
					recordButton.setBackgroundResource(R.drawable.btn_bg_reply_pressed);
				} else {
					recordButton.setBackgroundResource(R.drawable.btn_bg_reply_normal);
				}
				switch (eventModel) {
				// Event 1 stops any playing clip so playback does not overlap recording.
				case 1:
					activityForwardStopPlay();
					break;
				case 2:
					showToast("时间太短");
					break;
				// Event 3 means recording was cancelled and shows the red "录音已取消" status for one
				// second.
				case 3:
					// 声音录制完成，取消
					updateRecordButtonText(4);
					break;
				// Events 4 and 5 both hand over the recorded file name; a null object sends
				// nothing.
				case 4:
					/** 发送录音 **/
					if (ob != null) {
						String recorderName = String.valueOf(ob);
						startReplyBBsHttp(recorderName);
					}
					break;
				case 5:
					/** 发送录音 **/
					if (ob != null) {
						String recorderName = String.valueOf(ob);
						startReplyBBsHttp(recorderName);
					}
					break;
				}
			}
		});

		mAdapter = new CommunityFloorListLookAdapter(this);
		mAdapter.setShowContent(itemShowLeft);
		mAdapter.setFastCallback(new FastCallBackParameter() {

			@Override
			public void callback(int eventModel, Object ob, Object other) {
				// A null ob drops every event. Event 0 passes an item to play, event 1 the
				// long-pressed view whose tag holds the item, event 2 an item whose author is
				// called.
				if (ob != null) {
					switch (eventModel) {
					case 0:
						ResultCommunityFloorListChild itemInfo = (ResultCommunityFloorListChild) ob;
						String signUrl = itemInfo.content;
						// copraType 1 also toggles this item's play animation in the list.
						clickOpearSignUpdateState(signUrl, 1);
						break;
					case 1:
						View view = (View) ob;
						ResultCommunityFloorListChild AnalysisItemInfo = (ResultCommunityFloorListChild) view.getTag();
						showItemLongClickDialog(view, AnalysisItemInfo);
						break;
					case 2:
						ResultCommunityFloorListChild mItemInfo = (ResultCommunityFloorListChild) ob;
						if (mItemInfo != null) {
							activityForwardStopPlay();
							Bundle bundle = new Bundle();
							bundle.putString("friend_face", mItemInfo.face);
							bundle.putInt("friend_sex", mItemInfo.sex);
							bundle.putLong("friend_id", mItemInfo.uid);
							bundle.putString("friend_name", mItemInfo.nick);
							bundle.putInt("scene_type", 3);
							bundle.putBoolean("is_my_friend", false);
							// Opens the outgoing call screen for the reply's author, after
							// stopping playback, with scene type 3 and the is_my_friend flag
							// false.
							AppUtils.startForwardActivity(BBS_LookFloorListActivity.this, Calling_Out_Activity.class, false, bundle, true);
						}
						break;
					}
				}
			}

		});

		// Two overloads: a boolean when opened with IS_MAIN true, otherwise the thread info from
		// the intent.
		if (isFromReply) {
			mAdapter.setBasicsBBSInfo(isFromReply);
		} else {
			mAdapter.setBasicsBBSInfo(bbsInfo);
		}

		lv_community_list.setAdapter(mAdapter);

		View footView = null;

		LayoutInflater infla = LayoutInflater.from(this);

		// The inflated view is added as a list header even though the variable is named footView;
		// its side follows itemShowLeft.
		if (itemShowLeft) {
			footView = infla.inflate(R.layout.bbs_look_floor_top_left, null);

		} else {
			footView = infla.inflate(R.layout.bbs_look_floor_top_right, null);

		}
		lv_community_list.addHeaderView(footView, null, true);

		// Must run right after inflation: it binds the header fields used by fillShowHeadData,
		// updateHeadPlayAnim and activityForwardStopPlay.
		initShowHeadData(footView);

		// Prefills the header and reply avatar from the caller's data; later answers do not refill
		// the header because isALreadFillInfo is set.
		ResultCommunityList floorInfo = (ResultCommunityList) getIntent().getSerializableExtra(BBS_FLOOR_INFO);
		if (floorInfo != null) {
			setBottomSelectHead(floorInfo.face, selectImageHead);

			fillShowHeadData(floorInfo);
		}
		// 注册广播
		myReceiver = new MyReceiver();
		// Registered here and unregistered in onDestroy; calls and mute-check broadcasts stop
		// playback or recording.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.voicegame.playing.calling");
		filter.addAction("record_sound_mute_check_action");
		registerReceiver(myReceiver, filter);
	}

	/**
	 * State 1 shows "发送中..." with no timeout; 2, 3 and 4 show success, failure or cancelled for
	 * one second. Only 2 is green and 4 red; 1 and 3 use the gray color.
	 */
	public void updateRecordButtonText(int state) {
		if (state == 2) {
			recordeState.setTextColor(StringUtils.getResourceColor(R.color.reply_bbs_success_color));
		} else if (state == 4) {
			recordeState.setTextColor(StringUtils.getResourceColor(R.color.red_color));
		} else {
			recordeState.setTextColor(StringUtils.getResourceColor(R.color.default_gray_color));
		}
		switch (state) {
		case 1:
			recordeState.setText("发送中...");
			recordeState.setVisibility(View.VISIBLE);
			recordButton.setVisibility(View.GONE);
			break;
		case 2:
			updateRecordStateReduction("发送成功");
			break;
		case 3:
			updateRecordStateReduction("发送失败");
			break;
		case 4:
			updateRecordStateReduction("录音已取消");
			break;
		}
	}

	/**
	 * Hides the button, shows the text, and a local Handler restores the button 1000 ms later; a
	 * later call posts a second, separate restore.
	 */
	public void updateRecordStateReduction(String stateStr) {
		recordeState.setVisibility(View.VISIBLE);
		recordButton.setVisibility(View.GONE);
		recordeState.setText(stateStr);
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				recordeState.setVisibility(View.GONE);
				recordButton.setVisibility(View.VISIBLE);
			}
		}, 1000L);
	}

	public void initShowHeadData(View footView) {
		iv_community_face = (ImageView) footView.findViewById(R.id.iv_icon);

		tv_community_user_name = (MyTextView) footView.findViewById(R.id.tv_community_user_name);

		tv_report_time = (TextView) footView.findViewById(R.id.tv_community_time);

		tv_report_call = (TextView) footView.findViewById(R.id.tv_start_call);

		iv_sounds_default = (ImageView) footView.findViewById(R.id.iv_sounds_playing_default);

		download_progress = (ProgressBar) footView.findViewById(R.id.download_progress);

		iv_sounds_playing = (ProgressBar) footView.findViewById(R.id.iv_sounds_playing);

		tv_sounds_length = (TextView) footView.findViewById(R.id.tv_sounds_length);

		rl_play_sound = (LinearLayout) footView.findViewById(R.id.rl_play_sound);
		// The call button is only made visible by updateHeadPlayAnim, and does nothing until
		// floorBean is loaded.
		tv_report_call.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (floorBean != null) {
					/** 呼叫起来 **/
					activityForwardStopPlay();
					Bundle bundle = new Bundle();
					bundle.putString("friend_face", floorBean.face);
					bundle.putInt("friend_sex", floorBean.sex);
					bundle.putLong("friend_id", floorBean.uid);
					bundle.putString("friend_name", floorBean.nick);
					bundle.putInt("scene_type", 3);
					bundle.putBoolean("is_my_friend", false);
					AppUtils.startForwardActivity(BBS_LookFloorListActivity.this, Calling_Out_Activity.class, false, bundle, true);

				}
			}
		});
		rl_play_sound.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (floorBean != null) {
					// copraType 3 marks a header tap, which clears every list animation instead of
					// toggling one.
					clickOpearSignUpdateState(floorBean.content, 3);
				}
			}
		});
		rl_play_sound.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (floorBean != null) {
					showFloorLongClickDialog(rl_play_sound, floorBean);
				}
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
		setViewLayoutParams(rl_play_sound);
	}

	/**
	 * Sets the width to half the screen, e.g. 1080 pixels gives 540, with height wrapping the
	 * content.
	 */
	public void setViewLayoutParams(View view) {
		LinearLayout.LayoutParams imagebtn_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		imagebtn_params.width = ScreenUtils.screenWidth / 2;
		view.setLayoutParams(imagebtn_params);
	}

	/**
	 * Both ResultCommunityList and FloorBBsBean are passed here, so both are BasicsBBSLookBean
	 * types. Fields are set only when present: name and time need non-empty and positive values,
	 * and the face needs a non-empty URL.
	 */
	public void fillShowHeadData(BasicsBBSLookBean bbsInfo) {
		if (bbsInfo != null) {
			// Shows the clip size with a "＂" suffix, e.g. 7 becomes 7＂.
			tv_sounds_length.setText(String.valueOf(bbsInfo.size) + "＂");
			if (!StringUtils.stringEmpty(bbsInfo.nick)) {
				setBottomSelectContent(bbsInfo.nick);
				tv_community_user_name.setText(bbsInfo.nick);
				// The logged-in user's own name is orange; others are gray.
				if (bbsInfo != null && bbsInfo.uid == LoginUserSession.getInstance().getUsserId()) {
					tv_community_user_name.setTextColor(StringUtils.getResourceColor(R.color.orange_text_color));
				} else {
					tv_community_user_name.setTextColor(StringUtils.getResourceColor(R.color.default_gray_color));
				}
			}
			if (bbsInfo.time > 0) {
				// time is multiplied by 1000 before formatting, so a value of 60 is passed as
				// 60000.
				tv_report_time.setText(DateFormatUtils.formatDateTimeByBBS(bbsInfo.time * 1000));
			}

			// Sex 0 and 1 pick blue or pink bubbles for the chosen side; any other value keeps the
			// layout's drawables.
			if (bbsInfo.sex == 0) {
				// 男身动画状态
				if (itemShowLeft) {
					iv_sounds_default.setImageResource(R.drawable.ani_blue_bubble00_l);
					Drawable drawable = getResources().getDrawable(R.drawable.male_playing_sign_left_state);
					iv_sounds_playing.setIndeterminateDrawable(drawable);
				} else {
					iv_sounds_default.setImageResource(R.drawable.ani_blue_bubble00_r);
					Drawable drawable1 = getResources().getDrawable(R.drawable.male_playing_sign_right_state);
					iv_sounds_playing.setIndeterminateDrawable(drawable1);
				}

			} else if (bbsInfo.sex == 1) {
				// 女身动画状态
				if (itemShowLeft) {
					iv_sounds_default.setImageResource(R.drawable.ani_pink_bubble00_l); // 添加动画状态
					Drawable drawable = getResources().getDrawable(R.drawable.fmale_playing_sign_left_state);
					iv_sounds_playing.setIndeterminateDrawable(drawable);

				} else {
					iv_sounds_default.setImageResource(R.drawable.ani_pink_bubble00_r);
					Drawable drawable1 = getResources().getDrawable(R.drawable.fmale_playing_sign_right_state);
					iv_sounds_playing.setIndeterminateDrawable(drawable1);
				}
			}

			if (!StringUtils.stringEmpty(bbsInfo.face)) {
				setBottomSelectHead(bbsInfo.face, iv_community_face);
			}
		}
	}

	/**
	 * Sends only if the recorded file exists in the audio folder and the network is up; otherwise
	 * a toast is shown and the status bar is left alone.
	 */
	public void startReplyBBsHttp(String recorderName) {
		boolean isOk = FileManager.checkFileIsExists(FileManager.FileType.Audio, recorderName);
		if (isOk) {
			if (!NetworkUtils.isNetworkAvailable(BBS_LookFloorListActivity.this)) {
				showToast(R.string.net_disconnect_error);
			} else {
				updateRecordButtonText(1);
				lookFloorController.replyBBsHttp(recorderName);
			}
		} else {
			showToast("录音失败");
		}
	}

	/**
	 * Not called in this class; shows the green success status for one second.
	 */
	public void startReplyBBsSuccess() {
		updateRecordButtonText(2);
	}

	/**
	 * Not called in this class; shows the failure status for one second.
	 */
	public void startReplyBBsFailure() {
		updateRecordButtonText(3);
	}
	
	/**
	 * Returns DELETE_FLOOR_RESULT with the floor ID to the caller and closes, since the floor
	 * being viewed is gone.
	 */
	public void deleteFloorSuccess(){
		Intent intent=new Intent();
		intent.putExtra(BBS_Floor_ID, bbsFloorID);
		setResult(DELETE_FLOOR_RESULT, intent);
		finish();
	}
	
	/**
	 * Removes the deleted child from the adapter; does nothing if the adapter is not yet created.
	 */
	public void deleteFloorChildSuccess(ResultCommunityFloorListChild deleteItem){
		if(mAdapter!=null){
			mAdapter.deleteFloorChildItem(deleteItem);
		}
	}

	/**
	 * Clears the whole playback state: sound stopped, selection and flag reset, list animations
	 * cleared and header reset to its idle icon.
	 */
	public void activityForwardStopPlay() {
		stopPlayRecord();
		currentPlaying = false;
		currentSelectedPlayContentUrl = null;
		updateAllAnimStateStop();
		// Guarded because it can run from a broadcast or from onDestroy, and the header views are
		// bound only in initShowHeadData.
		if (iv_sounds_default != null && iv_sounds_playing != null && download_progress != null) {
			iv_sounds_default.setVisibility(View.VISIBLE);
			iv_sounds_playing.setVisibility(View.GONE);
			download_progress.setVisibility(View.GONE);
		}
	}

	/**
	 * Toggles or switches playback for one clip. Cached: first selection plays; the same URL again
	 * stops or resumes; another URL stops the old one and plays the new. Not cached and online:
	 * download starts once per URL and the clip waits in the selection until mHandler plays it.
	 * Offline: only a toast.
	 */
	public void clickOpearSignUpdateState(String signUrl, int copraType) {
		if (!StringUtils.stringEmpty(signUrl)) {
			// 是否播放,停止上一个声音动画,重新设置是否播放过状态
			String signFileName = FileDownloader.getNetUrlNameBy(signUrl);
			boolean userSingnIsok = FileManager.checkFileIsExists(FileManager.FileType.Audio, signFileName);
			if (userSingnIsok) {
				// 头一次进来,否则播放下载成功过来的声音
				boolean isFrist = false;
				// With nothing selected this is the first play, so it starts without toggling.
				if (StringUtils.stringEmpty(currentSelectedPlayContentUrl)) {
					isFrist = true;
					currentSelectedPlayContentUrl = signUrl;
				}
				if (currentSelectedPlayContentUrl.equals(signUrl)) {
					/** 继续之前的播放状态,停止or继续 **/
					if (isFrist) {
						currentPlaying = true;
						startPlayRecord(signUrl);
					} else {
						// Same clip tapped again: A playing then tap A stops it, and a further tap
						// on A resumes from the start.
						if (currentPlaying) {
							stopPlayRecord();
							currentPlaying = false;
						} else {
							currentPlaying = true;
							startPlayRecord(signUrl);
						}
					}

				} else {
					// 重新播放其他的
					stopPlayRecord();
					// Starts a different clip than the selected one, after stopping the old one.
					startPlayRecord(signUrl);
					currentPlaying = true;
				}
				// Type 1 comes from list items and toggles that item's animation; type 3 comes
				// from the header and clears all list animations.
				if (copraType == 1) {
					updatePlayAnimState(signUrl);
				} else if (copraType == 3) {
					updateAllAnimStateStop();
				}
				currentSelectedPlayContentUrl = signUrl;
			} else {
				// File missing: playback can only start after the download callback reaches
				// mHandler.
				if (NetworkUtils.isNetworkAvailable(AppContext.getInstance().getApplication())) {
					/** 如果没有下载过，监听下载 **/
					if (!bbsDownloadMap.containsKey(signUrl)) {
						SignDownloadUtils.downloadUserSign(signUrl, mHandler);
					}
					// 2.1 可能是其他播放状态，停止其他播放，直接添加
					stopPlayRecord();
					// 设置播放状态为过，只有播放完了才设置为false
					if (!StringUtils.stringEmpty(currentSelectedPlayContentUrl) && currentSelectedPlayContentUrl.equals(signUrl)) {
						// Tapping the same pending clip again cancels the wait, so the finished
						// download will not start playing.
						currentPlaying = false;
					} else {
						currentPlaying = true;
					}
					if (copraType == 1) {
						updatePlayAnimState(signUrl);
					} else if (copraType == 3) {
						updateAllAnimStateStop();
					}
					currentSelectedPlayContentUrl = signUrl;
				} else {
					showToast("网络不稳定,请稍后重试");
				}
			}
			// Redraws the header even when the chosen clip is a list item, so the header leaves
			// its playing state.
			updateHeadPlayAnim();
		}
	}

	/**
	 * True only when the URL is non-empty and its file name already exists in the audio folder.
	 */
	public boolean checkDownloadLocal(String content) {
		boolean booleanValue = false;
		if (!StringUtils.stringEmpty(content)) {
			String signFileName = FileDownloader.getNetUrlNameBy(content);
			booleanValue = FileManager.checkFileIsExists(FileManager.FileType.Audio, signFileName);
		}
		return booleanValue;
	}

	/**
	 * Header state: while the header's clip is selected and playing, it shows a spinner if still
	 * downloading or the playing animation if cached. Another selection or no playback restores
	 * the idle icon.
	 */
	public void updateHeadPlayAnim() {
		if (currentPlaying) {
			// An empty selection counts as the header's clip, so a play with no URL chosen still
			// animates the header.
			if (floorBean != null && (StringUtils.stringEmpty(currentSelectedPlayContentUrl) || floorBean.content.equals(currentSelectedPlayContentUrl))) {
				if (!checkDownloadLocal(floorBean.content)) {
					iv_sounds_default.setVisibility(View.GONE);
					iv_sounds_playing.setVisibility(View.GONE);
					download_progress.setVisibility(View.VISIBLE);
				} else {
					iv_sounds_default.setVisibility(View.GONE);
					iv_sounds_playing.setVisibility(View.VISIBLE);
					download_progress.setVisibility(View.GONE);
				}
				// bbsInfo当前登录用户发布的bbs
				if (bbsInfo != null && bbsInfo.userid == LoginUserSession.getInstance().getUsserId() && floorBean != null && floorBean.uid != LoginUserSession.getInstance().getUsserId()) {
					// The call button replaces the time only when the thread belongs to the
					// logged-in user and the floor was posted by someone else.
					tv_report_call.setVisibility(View.VISIBLE);
					tv_report_time.setVisibility(View.GONE);
				} else {
					tv_report_call.setVisibility(View.GONE);
					tv_report_time.setVisibility(View.VISIBLE);
				}
			} else {
				iv_sounds_default.setVisibility(View.VISIBLE);
				iv_sounds_playing.setVisibility(View.GONE);
				download_progress.setVisibility(View.GONE);
				tv_report_call.setVisibility(View.GONE);
				tv_report_time.setVisibility(View.VISIBLE);
			}
		} else {
			iv_sounds_default.setVisibility(View.VISIBLE);
			iv_sounds_playing.setVisibility(View.GONE);
			tv_report_call.setVisibility(View.GONE);
			tv_report_time.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		// Stops playback and unregisters the receiver; myReceiver is set to null so a second call
		// does not unregister twice.
		super.onDestroy();
		activityForwardStopPlay();
		if (myReceiver != null) {
			unregisterReceiver(myReceiver);
			myReceiver = null;
		}
	}

	/**
	 * Plays from the local audio folder using the file name taken from the URL, so the file must
	 * already be downloaded; an empty URL does nothing.
	 */
	public void startPlayRecord(String userSingUrl) {
		if (!StringUtils.stringEmpty(userSingUrl)) {
			String singFilename = FileDownloader.getNetUrlNameBy(userSingUrl);
			m_soundManager.playSoundByInternal(FileManager.getInitModelFullDir(FileManager.FileType.Audio, singFilename));
		}
	}

	public void stopPlayRecord() {
		m_soundManager.stopSoundByInternal();
	}

	/**
	 * Appends newly posted replies to childData, scrolls to the last row and moves the paging
	 * cursor to the last new item. Null or empty data leaves the list untouched.
	 */
	public void resetLookListUpdateData(JsonCommunityFloorListReplyBean newListData) {
		if (newListData != null && newListData.data != null) {
			List<ResultCommunityFloorListChild> lookData = newListData.data;
			if (lookData != null && lookData.size() > 0) {
				if (childData == null) {
					childData = new ArrayList<JsonCommunityFloorListLookBean.ResultCommunityFloorListChild>();
				}
				childData.addAll(lookData);
				mAdapter.ResetListData(childData);
				lv_community_list.setSelection(mAdapter.getCount() - 1);
				ResultCommunityFloorListChild lastInfo = lookData.get(lookData.size() - 1);
				if (lastInfo != null) {
					sortkey = lastInfo.sortkey;
					lookFloorController.setChildLastID(lastInfo.id);
				}
			}
		}
	}

	/**
	 * Merges one page of the floor answer. The floor post becomes the reply target, the header is
	 * filled only once, and children replace or extend childData depending on sortkey. The cursor
	 * and controller's last ID move to the last child.
	 */
	public void updateListData(ResultCommunityFloorListLookData floorListData, boolean isSelectBottom) {
		if (floorListData.reply != null) {
			floorBean = floorListData.reply;
			lookFloorController.setReplyMainLayerInfo(floorBean);
			if (!isALreadFillInfo) {
				fillShowHeadData(floorBean);
				isALreadFillInfo = true;
			}
			setBottomSelectHead(floorBean.face, selectImageHead);
		}
		if (mAdapter != null && floorListData.child != null && floorListData.child.size() > 0) {
			// A page of fewer than 30 children is taken as the last page, e.g. 12 items remove the
			// load-more footer.
			if (floorListData.child.size() < 30) {
				lv_community_list.delectFooter();
			}
			if (childData == null) {
				childData = new ArrayList<JsonCommunityFloorListLookBean.ResultCommunityFloorListChild>();
			}

			List<ResultCommunityFloorListChild> data = floorListData.child;
			// sortkey 0, set by onRefresh or at start, replaces the list with the new page; any
			// other value appends.
			if (sortkey == 0) {
				childData = data;
			} else {
				childData.addAll(data);
			}
			mAdapter.ResetListData(childData);
			if (isSelectBottom) {
				lv_community_list.setSelection(mAdapter.getCount() - 1);
			}
			ResultCommunityFloorListChild lastInfo = data.get(data.size() - 1);
			if (lastInfo != null) {
				sortkey = lastInfo.sortkey;
				lookFloorController.setChildLastID(lastInfo.id);
			}
		} else {
			// No children at all also ends paging; the adapter is redrawn with its current data.
			lv_community_list.delectFooter();
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Set after the first header fill so later pages and refreshes do not overwrite the header.
	 */
	boolean isALreadFillInfo = false;

	/**
	 * Floor-owner menu: index 0 is delete for the author or an admin and report for others, 1 sets
	 * the reply target, and 2 is send message for a friend or add friend otherwise.
	 */
	public void showFloorLongClickDialog(View view, final JsonCommunityFloorListLookBean.FloorBBsBean floorLookData) {
		List<DialogMenuItem> listData = new ArrayList<DialogMenuItem>();
		BasicsFriendInfo firndInfo = FriendList.getInstance().SearchUserInFriendList(floorLookData.uid);
		boolean isMyFriend = firndInfo != null ? true : false;
		if (LoginUserSession.getInstance().getUsserId() == floorLookData.uid || LoginUserSession.getInstance().checkUserIsAdmin()) {
			listData.add(new DialogMenuItem(0, "删除"));
			listData.add(new DialogMenuItem(1, "回复"));
		} else {
			listData.add(new DialogMenuItem(0, "举报"));
			listData.add(new DialogMenuItem(1, "回复"));
		}
		if (isMyFriend) {
			listData.add(new DialogMenuItem(2, "发消息"));
		} else {
			listData.add(new DialogMenuItem(2, "加好友"));
		}
		final CustomizeListDialogs customizeDialogs = new CustomizeListDialogs(this, listData);
		customizeDialogs.setCanceledOnTouchOutside(true);
		customizeDialogs.setClickFastCallBack(new FastCallBack() {

			@Override
			public void callback(int eventModel, Object ob) {
				if (eventModel == 1) {
					int index = (Integer) ob;
					switch (index) {
					case 0:
						// Rechecks rights when tapped; the floor is deleted with type 2, while a
						// report opens ReportUserActivity with bbs_type 2.
						if (LoginUserSession.getInstance().getUsserId() == floorLookData.uid || LoginUserSession.getInstance().checkUserIsAdmin()) {
							customizeDialogs.dismiss();
							lookFloorController.deleteReplyFloorItem(floorLookData, 2);
						} else {
							customizeDialogs.dismiss();
							Bundle reportBundle = new Bundle();
							reportBundle.putInt("Report_View_Frome", 1);
							reportBundle.putLong("friend_id", floorLookData.uid);
							reportBundle.putInt("bbs_type", 2);
							reportBundle.putLong("bbs_id", floorLookData.id);
							AppUtils.startForwardActivity(BBS_LookFloorListActivity.this, ReportUserActivity.class, false, reportBundle, true);
						}
						break;
					case 1:
						customizeDialogs.dismiss();
						/** 回复层主 **/
						setBottomSelectHead(floorLookData.face, selectImageHead);
						setBottomSelectContent(null);
						lookFloorController.setReplyMainLayerInfo(floorBean);
						break;
					case 2:
						customizeDialogs.dismiss();
						/** 加,发消息 **/
						startAddFriendActivityForward(BBS_LookFloorListActivity.this, floorLookData.uid, floorLookData.nick);
						break;
					}
				}
			}
		});
		customizeDialogs.show();
	}

	/**
	 * Same menu as the floor version, applied to one child reply: delete uses type 3, reports use
	 * bbs_type 3, and reply targets the child under floorBean.
	 */
	public void showItemLongClickDialog(View view, final ResultCommunityFloorListChild floorLookData) {
		final ResultCommunityFloorListChild listItemInfo = floorLookData;
		List<DialogMenuItem> listData = new ArrayList<DialogMenuItem>();
		BasicsFriendInfo firndInfo = FriendList.getInstance().SearchUserInFriendList(listItemInfo.uid);
		boolean isMyFriend = firndInfo != null ? true : false;
		if (LoginUserSession.getInstance().getUsserId() == listItemInfo.uid || LoginUserSession.getInstance().checkUserIsAdmin()) {
			listData.add(new DialogMenuItem(0, "删除"));
			listData.add(new DialogMenuItem(1, "回复"));
		} else {
			listData.add(new DialogMenuItem(0, "举报"));
			listData.add(new DialogMenuItem(1, "回复"));
		}
		if (isMyFriend) {
			listData.add(new DialogMenuItem(2, "发消息"));
		} else {
			listData.add(new DialogMenuItem(2, "加好友"));
		}
		final CustomizeListDialogs customizeDialogs = new CustomizeListDialogs(this, listData);
		customizeDialogs.setCanceledOnTouchOutside(true);
		customizeDialogs.setClickFastCallBack(new FastCallBack() {

			@Override
			public void callback(int eventModel, Object ob) {
				if (eventModel == 1) {
					int index = (Integer) ob;
					switch (index) {
					case 0:
						customizeDialogs.dismiss();
						if (LoginUserSession.getInstance().getUsserId() == listItemInfo.uid || LoginUserSession.getInstance().checkUserIsAdmin()) {
							lookFloorController.deleteReplyChildItem(floorLookData, 3);
						} else {
							Bundle reportBundle = new Bundle();
							reportBundle.putInt("Report_View_Frome", 1);
							reportBundle.putLong("friend_id", floorLookData.uid);
							reportBundle.putInt("bbs_type", 3);
							reportBundle.putLong("bbs_id", floorLookData.id);
							AppUtils.startForwardActivity(BBS_LookFloorListActivity.this, ReportUserActivity.class, false, reportBundle, true);
						}
						break;

					case 1:
						customizeDialogs.dismiss();
						setBottomSelectHead(listItemInfo.face, selectImageHead);
						// Shows the child's nickname as target; an empty nickname falls back to
						// "层主".
						setBottomSelectContent(listItemInfo.nick);
						lookFloorController.setReplyChildInfo(floorBean, listItemInfo);
						break;
					case 2:
						customizeDialogs.dismiss();
						/** 加,发消息 **/
						startAddFriendActivityForward(BBS_LookFloorListActivity.this, listItemInfo.uid, listItemInfo.nick);
						break;
					}
				}
			}
		});
		customizeDialogs.show();
	}

	/**
	 * Empty or null names show the floor owner as the reply target.
	 */
	public void setBottomSelectContent(String replyName) {
		if (!StringUtils.stringEmpty(replyName)) {
			selectTextContent.setText("回复 : " + replyName);
		} else {
			selectTextContent.setText("回复 : 层主");
		}
	}

	/**
	 * Loads only when a face URL is present; otherwise the view keeps its current image.
	 */
	public void setBottomSelectHead(String face, ImageView imageView) {
		if (!StringUtils.stringEmpty(face)) {
			setImageBitMap(face, imageView, 3);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		// Stops playback and opens the thread list with the thread ID, without finishing this
		// screen.
		case R.id.return_lookbbs:
			activityForwardStopPlay();
			Bundle lookBundle = new Bundle();
			lookBundle.putSerializable("main_bbs_id", mainBBsID);
			AppUtils.startForwardActivity(this, BBS_LookListActivity.class, false, lookBundle);
			break;
		case R.id.list_empty:
			clickEmptyView();
			break;
		}
	}

	/**
	 * True while a list request runs; it blocks repeated taps on the empty view until success or
	 * failure clears it.
	 */
	private boolean isClick = false;

	/**
	 * Retry from the empty view: shows the loading panel and repeats the request with the current
	 * cursor.
	 */
	public void clickEmptyView() {
		if (!isClick) {
			emptyFilureLayout.setVisibility(View.GONE);
			emptyLinearLayout.setVisibility(View.VISIBLE);
			emptyLoadingLayout.setVisibility(View.VISIBLE);
			httpRequestCommunityBBsList(mainBBsID, bbsFloorID, sortkey, true);
		}
	}

	/**
	 * The list appears only once a floor post with a positive bbsid is loaded; otherwise the
	 * failure panel is shown.
	 */
	public void showEmptyView() {
		if (floorBean != null && floorBean.bbsid > 0) {
			emptyLinearLayout.setVisibility(View.GONE);
			showListLayout.setVisibility(View.VISIBLE);
		} else {
			emptyLinearLayout.setVisibility(View.VISIBLE);
			showListLayout.setVisibility(View.GONE);
			emptyFilureLayout.setVisibility(View.VISIBLE);
			emptyLoadingLayout.setVisibility(View.GONE);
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

	/**
	 * Offline requests fail at once through httpRequestFailure; otherwise isClick is set and the
	 * controller is asked for the page after the given cursor.
	 */
	public void httpRequestCommunityBBsList(int bbsID, int bbsFloorID, long sortkey, boolean getTopBBSData) {

		if (!NetworkUtils.isNetworkAvailable(BBS_LookFloorListActivity.this)) {
			httpRequestFailure();
		} else {
			isClick = true;
			lookFloorController.readCommunityFloorBBsList(mainBBsID, bbsFloorID, sortkey, true);
		}

	}

	@Override
	public void onRefresh() {
		// Resetting the cursor makes the next updateListData replace the list; the header is
		// stopped after 1000 ms whatever the answer.
		sortkey = 0;
		httpRequestCommunityBBsList(mainBBsID, bbsFloorID, sortkey, true);
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				onLoad();
			}
		}, 1000L);
	}

	@Override
	public void onLoadMore() {
		// Waits 1000 ms, then requests the page after the current cursor and stops the loading
		// footer at once.
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				httpRequestCommunityBBsList(mainBBsID, bbsFloorID, sortkey, true);
				onLoad();
			}
		}, 1000L);
	}

	/**
	 * Stops both pull states and shows the stored refresh time for type 5.
	 */
	public void onLoad() {
		lv_community_list.stopRefresh();
		lv_community_list.stopLoadMore();
		lv_community_list.setRefreshTime(AppSharedData.getRefreshTimeByType(5));
	}

	/**
	 * A call broadcast stops playback; a mute-check broadcast shows the mute dialog and stops
	 * recording on the record button.
	 */
	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!StringUtils.stringEmpty(action)) {
				if ("com.voicegame.playing.calling".equals(action)) {
					activityForwardStopPlay();
				} else if ("record_sound_mute_check_action".equals(action)) {
					ViewUtils.showCheckMuteDialog(BBS_LookFloorListActivity.this);
					if (recordButton != null) {
						recordButton.dismissDialog();
						recordButton.stopRecord(true);
					}
				}
			}
		}
	}

	@Override
	public void RecordEventActivated(MessageSoundRecord record, boolean recordSuccess) {
	}

	/**
	 * Only sets the flag and posts PLAY_OVER; the animation reset runs later on mHandler's thread.
	 */
	@Override
	public void TrackEventActivated(MessageSoundTrack track, int playState) {
		// -1: 播放出错, 2: 播放结束, 1: 开始播放
		if (playState == -1 || playState == 2) {
			currentPlaying = false;
			mHandler.sendEmptyMessage(PLAY_OVER);
		} else if (playState == 1) {
			currentPlaying = true;
		}
	}

	@Override
	public void RecordTimerChange(MessageSoundRecord record, long timer) {
	}

	/**
	 * Returns the selected URL only while playing, so an idle or empty selection returns null.
	 */
	public String getCurrentPlayUrl() {
		return currentPlaying && !StringUtils.stringEmpty(currentSelectedPlayContentUrl) ? currentSelectedPlayContentUrl : null;
	}

	/**
	 * 更新所有的播放动画
	 */
	public synchronized void updatePlayAnimState(String signUrl) {
		// Toggles the tapped item and clears all others, e.g. with items A and B animating and A
		// tapped, A flips and B stops.
		if (mAdapter != null) {
			List<ResultCommunityFloorListChild> tempData = mAdapter.getListData();
			if (tempData != null && tempData.size() > 0) {
				for (int i = 0; i < tempData.size(); i++) {
					ResultCommunityFloorListChild bbsInfo = tempData.get(i);
					if (bbsInfo != null) {
						if (bbsInfo.content.equals(signUrl)) {
							bbsInfo.isStartAnim = !bbsInfo.isStartAnim;
						} else {
							bbsInfo.isStartAnim = false;
						}
					}
				}
				mAdapter.ResetListData(tempData);
			}
		}
	}

	/**
	 * Clears every item's animation flag and resets the adapter with the same list.
	 */
	public synchronized void updateAllAnimStateStop() {
		// 清空其他播放结束状态
		if (mAdapter != null) {
			List<ResultCommunityFloorListChild> tempData = mAdapter.getListData();
			if (tempData != null && tempData.size() > 0) {
				for (int i = 0; i < tempData.size(); i++) {
					ResultCommunityFloorListChild bbsInfo = tempData.get(i);
					if (bbsInfo != null) {
						bbsInfo.isStartAnim = false;
					}
				}
				mAdapter.ResetListData(tempData);
			}
		}
	}

	/**
	 * Pressing Home stops playback like leaving the screen.
	 */
	@Override
	public void keyCodePressedHome() {
		activityForwardStopPlay();
	}
}
