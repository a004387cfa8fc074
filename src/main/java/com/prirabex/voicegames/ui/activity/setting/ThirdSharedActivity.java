/*
 * Shows a dialog-style picker of five share targets and sends the chosen one to
 * ThirdShareController, optionally with a forum post's id and title read from the launching
 * intent. initViewsUIController creates the controller and reads the extras. initViewsAndListeners
 * builds the target list, binds it to the grid, and dispatches clicks by item id. Results come
 * back through onNewIntent (Weibo), onActivityResult and the Tencent listener. Most outcomes close
 * the activity through the overridden finish, which fades it out.
 */
package com.prirabex.voicegames.ui.activity.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.ralbevio.sd.R;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.ui.adapter.ShardGridAdapter;
import com.prirabex.voicegames.ui.controller.setting.ThirdShareController;
import com.prirabex.voicegames.ui.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class ThirdSharedActivity extends BaseActivity implements
		IWeiboHandler.Response {

	/**
	 * Intent extra keys read in initViewsUIController; callers put these to share a specific forum
	 * post.
	 */
	public static final String TAG = "ThirdSharedActivity";
	public static final String IS_BBS_SHARED = "is_shared_bbs";
	public static final String SHARED_BBS_ID = "shared_bbs_id";
	public static final String SHARED_BBS_TITLE = "shared_bbs_title";

	private ThirdShareController thirdShareController;
	private LinearLayout closeDialogImage;
	private MyGridView showShardGrid;
	private List<ShareItem> shareListData = null;
	private ShardGridAdapter shardGridAdapter;
	private boolean isBBsShared = false;
	/**
	 * Stays 0, and mainBBsTitle stays null, when the launching intent does not set IS_BBS_SHARED.
	 */
	private int mainBBsID = 0;
	private String mainBBsTitle;

	@Override
	public int getContentViewLayoutId() {
		return R.layout.third_share_activity;
	}

	@Override
	public void initViewsUIController() {
		thirdShareController = new ThirdShareController(this);
		isBBsShared = getIntent().getBooleanExtra(IS_BBS_SHARED, false);
		if (isBBsShared) {
			// The id and title are read only when the flag is set; otherwise clicks pass a null
			// ShareBBsInfo to the controller.
			mainBBsID = getIntent().getIntExtra(SHARED_BBS_ID, 0);
			mainBBsTitle = getIntent().getStringExtra(SHARED_BBS_TITLE);
		}
	}

	@Override
	public BaseController getUIController() {
		return this.thirdShareController;
	}

	@SuppressLint("NewApi")
	@Override
	public void initViewsAndListeners() {

		// Lets a tap outside the dialog window close the activity.
		setFinishOnTouchOutside(true);
		closeDialogImage = (LinearLayout) findViewById(R.id.close_dialog_btn);
		showShardGrid = (MyGridView) findViewById(R.id.show_share_select_grid);
		// The itemID values 1 to 5 are what the click switch dispatches on; a new entry needs a
		// matching case, or clicking it does nothing.
		shareListData = new ArrayList<ThirdSharedActivity.ShareItem>();
		shareListData.add(new ShareItem(1, R.drawable.btn_share_weichat_bg,
				StringUtils.getResourcesString(R.string.share_weichat)));
		shareListData.add(new ShareItem(2,
				R.drawable.btn_share_weichat_friend_bg, StringUtils
						.getResourcesString(R.string.share_weichat_friend)));
		shareListData.add(new ShareItem(3, R.drawable.btn_share_qq_bg,
				StringUtils.getResourcesString(R.string.share_tent)));
		shareListData.add(new ShareItem(4, R.drawable.btn_share_qqzong_bg,
				StringUtils.getResourcesString(R.string.share_tent_zone)));
		shareListData.add(new ShareItem(5, R.drawable.btn_share_sina_bg,
				StringUtils.getResourcesString(R.string.share_sina)));

		shardGridAdapter = new ShardGridAdapter(ThirdSharedActivity.this,
				shareListData);
		showShardGrid.setAdapter(shardGridAdapter);

		closeDialogImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ThirdSharedActivity.this.finish();
			}
		});

		showShardGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				ShareItem shareItem = shardGridAdapter.getItem(pos);
				if (shareItem != null) {
					// Null means a plain share with no forum post attached.
					ShareBBsInfo shareBBsInfo = null;
					if (isBBsShared) {
						shareBBsInfo = new ShareBBsInfo(mainBBsID,
								mainBBsTitle);
					}
					switch (shareItem.itemID) {
					case 1:
						// The two WeChat entries differ only in this first argument: 0 here, 1 for
						// the friend entry below.
						thirdShareController.share2weixin(0, shareBBsInfo);
						break;
					case 2:
						thirdShareController.share2weixin(1, shareBBsInfo);
						break;
					case 3:
						// Both Tencent targets share tencentShareListener, so cancel, error and
						// completion all close the activity.
						thirdShareController.startQQ_Share(tencentShareListener,
								shareBBsInfo);
						break;
					case 4:
						thirdShareController.startQQZone_Share(tencentShareListener,
								shareBBsInfo);
						break;
					case 5:
						thirdShareController.startSina_Shard(shareBBsInfo);
						break;
					}
				}
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Weibo share results arrive as a new intent; the controller is given this activity, which
		// implements IWeiboHandler.Response.
		thirdShareController.handleWeiboResponse(intent, ThirdSharedActivity.this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// All three values are forwarded unchanged so the controller can match the request code to
		// its own login or share flow.
		thirdShareController.authorizeCallBack(requestCode, resultCode, data);
	}

	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy, so the controller drops its Sina listener once the activity
		// is torn down.
		thirdShareController.removeSinaListener();
	}

	public class ShareBBsInfo {
		public int bbsID;
		public String bbsTitle;

		public ShareBBsInfo(int bbsID, String bbsTitle) {
			super();
			this.bbsID = bbsID;
			this.bbsTitle = bbsTitle;
		}

	}

	public class ShareItem {
		public int itemID;
		public int itemResource;
		public String itemName;

		public ShareItem(int itemID, int itemResource, String itemName) {
			super();
			this.itemID = itemID;
			this.itemResource = itemResource;
			this.itemName = itemName;
		}

	}

	private IUiListener tencentShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			finish();
			Log.i(TAG, "onCancel");
		}

		@Override
		public void onError(UiError arg0) {
			finish();
			Log.i(TAG, "onError");
		}

		@Override
		public void onComplete(Object arg0) {
			finish();
			Log.i(TAG, "onComplete");
		}
	};

	
	
	/**
	 * Posts to the UI thread so code running on a background thread can show a toast.
	 */
	public void showToastMessage(final String msg) {
		ThirdSharedActivity.this.runOnUiThread(new Runnable() {
			public void run() {
				ThirdSharedActivity.this.showToast(msg);
			}
		});

	}

	/**
	 * An errCode outside 0 to 2 shows no toast but still closes the activity.
	 */
	@Override
	public void onResponse(BaseResponse baseResp) {
		// Weibo response codes: 0 ok, 1 cancel, 2 fail
		switch (baseResp.errCode) {
		case 0:
			showToast("分享成功");
			break;
		case 1:
			showToast("取消分享");
			break;
		case 2:
			showToast("分享失败");
			break;
		}
		
		finish();
	}
	
	@Override
	public void finish() {
		
		super.finish();
		// Called after super.finish so every close path, including the listeners above, uses the
		// fade-out animation.
		this.overridePendingTransition(0, android.R.anim.fade_out);
	}

	/**
	 * Empty override, so pressing Home triggers no extra handling here.
	 */
	@Override
	public void keyCodePressedHome() {
		
	}

}
