/*
 * Settings screen: each row of the layout opens another settings screen, rates the app through a
 * market link, clears cached files, or opens a dialog to log out or close the app. The saved
 * phone-binding state from LoginUserSession decides whether the password row shows and which label
 * the phone row carries. The bind screen is started for result 18003, so coming back from it
 * refreshes those rows. Cache clearing runs on the global thread pool and deletes audio files
 * except the current signature file, plus all temp files. It then returns to the UI thread, where
 * myHandler closes the progress dialog and shows a toast, after an extra 2-second wait when the
 * clearing was quick.
 */
package com.prirabex.voicegames.ui.activity.setting;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.AppContext;
import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.common.AppUtils;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.file.FileManager;
import com.prirabex.voicegames.init.LoginUserSession;
import com.prirabex.voicegames.net.FileDownloader;
import com.prirabex.voicegames.ui.activity.other.AppRecommendActivity;
import com.prirabex.voicegames.ui.activity.user.AppStartActivity;
import com.prirabex.voicegames.ui.dialog.CustomizeDialogs;

import java.io.File;

public class UserSettingActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backImage;

	private LinearLayout updatePassLayout;
	private ImageView updatePassLine;
	private LinearLayout phoneBindLayout;
	private TextView phoneBindText;
	private LinearLayout evaluationLayout;
	private LinearLayout aboutLayout;
	private LinearLayout clearCacheLayout;
	private LinearLayout recommendedLayout;
	private ImageView recommendedLine;
	private LinearLayout pushNotiLayout;
	private TextView loginOutText;

	/**
	 * Cached copy of the binding state that onClick reads to pick the bind or update screen; it
	 * stays true until updateViewItemShowState first runs.
	 */
	private boolean currentPhoneAlreadBind = true;

	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there.
	 * Every message first closes the progress dialog opened by the clear-cache click, and only
	 * what == 0 shows the completion toast.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			cancelProgressDialog();
			switch (msg.what) {
			case 0:
				showToast("清理完成");
				break;

			default:
				break;
			}
		}
	};

	@Override
	public int getContentViewLayoutId() {
		return R.layout.user_setting_layout;
	}

	@Override
	public void initViewsUIController() {
	}

	@Override
	public BaseController getUIController() {
		return null;
	}

	@Override
	public void initViewsAndListeners() {
		backImage = (ImageView) findViewById(R.id.title_back);
		backImage.setOnClickListener(this);

		updatePassLayout = (LinearLayout) findViewById(R.id.update_password_layout);
		updatePassLayout.setOnClickListener(this);
		updatePassLine = (ImageView) findViewById(R.id.update_pass_line);

		phoneBindLayout = (LinearLayout) findViewById(R.id.phone_bind_layout);
		phoneBindLayout.setOnClickListener(this);
		phoneBindText = (TextView) findViewById(R.id.bind_tabrow_text);

		evaluationLayout = (LinearLayout) findViewById(R.id.evaluation_layout);
		evaluationLayout.setOnClickListener(this);
		aboutLayout = (LinearLayout) findViewById(R.id.about_layout);
		aboutLayout.setOnClickListener(this);
		clearCacheLayout = (LinearLayout) findViewById(R.id.clear_cache);
		clearCacheLayout.setOnClickListener(this);
		recommendedLayout = (LinearLayout) findViewById(R.id.recommended_layout);
		recommendedLayout.setOnClickListener(this);
		pushNotiLayout = (LinearLayout) findViewById(R.id.jpush_notif);
		pushNotiLayout.setOnClickListener(this);
		recommendedLine = (ImageView) findViewById(R.id.recommended_line);

		// Both branches hide the recommendation row and its divider, so the row is hidden whatever
		// the channel code is.
		if (StringUtils.getChannelCode() == 15) {
			recommendedLayout.setVisibility(View.GONE);
			recommendedLine.setVisibility(View.GONE);
		} else {
			recommendedLayout.setVisibility(View.GONE);
			recommendedLine.setVisibility(View.GONE);
		}

		loginOutText = (TextView) findViewById(R.id.login_out_text);
		loginOutText.setOnClickListener(this);

		// Must come after the lookups above, because it changes the visibility and text of views
		// found there.
		updateViewItemShowState();
	}

	/**
	 * An unbound account hides the password row and its divider and labels the phone row for
	 * binding. A bound account shows them and labels it for changing the number.
	 */
	public void updateViewItemShowState() {
		currentPhoneAlreadBind = LoginUserSession.getInstance()
				.getBindPhoneState();
		if (!currentPhoneAlreadBind) {// 未绑定手机处理逻辑
			updatePassLayout.setVisibility(View.GONE);
			updatePassLine.setVisibility(View.GONE);
			phoneBindText.setText(StringUtils
					.getResourcesString(R.string.setting_phone_bind));
		} else {
			updatePassLayout.setVisibility(View.VISIBLE);
			updatePassLine.setVisibility(View.VISIBLE);
			phoneBindText.setText(StringUtils
					.getResourcesString(R.string.setting_phone_update));
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.phone_bind_layout:
			// A bound account goes straight to the update screen. An unbound one opens the bind
			// screen for result 18003, which onActivityResult uses to refresh this screen.
			if (currentPhoneAlreadBind) {
				AppUtils.startForwardActivity(UserSettingActivity.this,
						UpdateBindPhoneActivity.class, false);
			} else {
				AppUtils.startForwardActivityForResult(UserSettingActivity.this,
						BindPhoneActivity.class, null, 18003, false);
			}
			break;
		case R.id.update_password_layout:
			AppUtils.startForwardActivity(UserSettingActivity.this,
					UpdatePasswordActivity.class, false, true);
			break;
		case R.id.jpush_notif:
			AppUtils.startForwardActivity(UserSettingActivity.this,
					PushNotifySettingActivity.class, false);
			break;
		case R.id.evaluation_layout:
			appScore();
			break;
		case R.id.about_layout:
			AppUtils.startForwardActivity(UserSettingActivity.this,
					AboutActivity.class, false);
			break;
		case R.id.recommended_layout:
			AppUtils.startForwardActivity(UserSettingActivity.this,
					AppRecommendActivity.class, false);
			break;
		case R.id.clear_cache:
			// The dialog is shown before the background work starts, because myHandler cancels it
			// when clearing ends.
			showProgressDialog("正在清理中...", true);
			clearingCache();
			break;
		case R.id.login_out_text:
			exitAppDialog();
			break;

		default:
			break;
		}
	}

	/**
	 * Opens the store page for this package through an ACTION_VIEW market: URI. When no installed
	 * app can handle the URI, the exception is swallowed and the click does nothing.
	 */
	public void appScore() {

		// 应用市场的地址
		String mAddress = "market://details?id=" + this.getPackageName();
		Intent marketIntent = new Intent("android.intent.action.VIEW");
		marketIntent.setData(Uri.parse(mAddress));
		try {
			startActivity(marketIntent);
		} catch (ActivityNotFoundException e) {
			// 没有可处理应用市场地址的应用
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The rows are refreshed only when the returned intent is non-null. A bind screen that
		// finishes without result data leaves the labels as they were.
		if (data != null) {
			switch (requestCode) {
			case 18003:// 绑定返回
				updateViewItemShowState();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Called from the pool thread, so it hops to the UI thread. cacheTimeShort creates a Handler,
	 * which needs that thread's Looper.
	 */
	public void clearCacheSuccess(final boolean timeShort) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (timeShort) {
					// 清除时间过短，延迟显示
					cacheTimeShort();
				} else {
					myHandler.sendEmptyMessage(0);
				}
			}
		});
	}

	/**
	 * Delays the completion message by 2000 ms. For example, a clear that took 300 ms keeps the
	 * progress dialog up for about 2.3 s in total.
	 */
	public void cacheTimeShort() {
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			public void run() {
				myHandler.sendEmptyMessage(0);
			}
		}, 2000);
	}

	public void clearingCache() {
		AppContext.getInstance().getGlobalThreadPools()
				.execute(new Runnable() {
					@Override
					public void run() {
						// Measures how long the work on this pool thread takes, including
						// clearApkDownload.
						long startTime = System.currentTimeMillis();
						// 音频hash文件的清理，除当前签名音频外
						String filePath = FileManager
								.getInitModelFullDir(FileManager.FileType.Audio);
						// The file-name part of the current user's signature URL. The matching
						// local audio file is kept while all other plain files are deleted.
						String mySignName = FileDownloader.getNetUrlNameBy(LoginUserSession.getInstance().getCurrentUserSignPath());
						File file = new File(filePath);
						if (file != null) {
							File[] files = file.listFiles();
							File f = null;
							// The null check covers a missing or unreadable directory, where
							// listFiles returns null and the loop does not run.
							for (int i = 0; files != null && i < files.length; i++) {
								f = files[i];
								if (f != null && f.isDirectory() == false) {
									String signPath = f
											.getName();
									if (!StringUtils.stringEmpty(signPath)) {
										// getName never contains "/", so lastIndexOf gives -1 and
										// the whole name is kept: "a.amr" becomes substring(0) =
										// "a.amr".
										String fileName = signPath.substring(
												signPath.lastIndexOf("/") + 1,
												signPath.length());

										if (!StringUtils.stringEmpty(fileName)&&!fileName.equals(mySignName)) {
											FileManager
													.deleteFileByName(
															FileManager.FileType.Audio,
															fileName);
										}
									}
								}
							}
						}

						clearApkDownload();

						// A run longer than 2000 ms reports at once, for example 2500 ms.
						// Otherwise it takes the delayed path: 800 ms plus a 2000 ms wait.
						if ((System.currentTimeMillis() - startTime) > 2000) {
							clearCacheSuccess(false);
						} else {
							clearCacheSuccess(true);
						}
					}
				});
	}

	/**
	 * Deletes every plain file in the Temp directory by name and leaves subdirectories. It runs on
	 * the pool thread inside clearingCache, before the timing check.
	 */
	public void clearApkDownload() {
		String filePath = FileManager.getInitModelFullDir(FileManager.FileType.Temp);
		File file = new File(filePath);
		// listFiles returns null when the directory is missing, and the guard then skips the loop.
		File[] files = file.listFiles();
		if (files != null && files.length > 0) {
			for (File f : files) {
				if (!f.isDirectory()) {
					String path = f.getName();
					if (!StringUtils.stringEmpty(path)) {
						String fileName = path.substring(
								path.lastIndexOf("/") + 1, path.length());
						if (!StringUtils.stringEmpty(fileName)) {
							FileManager.deleteFileByName(FileManager.FileType.Temp,
									fileName);
						}
					}
				}
			}
		}
	}

	public void exitAppDialog() {
		// Builds a dialog from layout_app_exit with two rows, exit and close. Tapping outside it
		// dismisses it.
		final CustomizeDialogs customizeDialogs = new CustomizeDialogs(this);
		// 自定义对话框布局
		LayoutInflater inflater = LayoutInflater.from(this);
		View exitView = inflater.inflate(R.layout.layout_app_exit, null);
		LinearLayout appExitLayout = (LinearLayout) exitView
				.findViewById(R.id.exit_app_layout);// 退出
		LinearLayout appCloseLayout = (LinearLayout) exitView
				.findViewById(R.id.close_app_layout);// 关闭
		customizeDialogs.setContentView(exitView);
		customizeDialogs.setMessageAlignLeft();
		customizeDialogs.setCanceledOnTouchOutside(true);
		customizeDialogs.setButtonProperty(null);
		appExitLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The dialog is cancelled first, then AppStartActivity is started, and only then
				// does the application exit.
				customizeDialogs.cancel();
				AppUtils.startForwardActivity(UserSettingActivity.this,
						AppStartActivity.class, true);
				AppContext.getInstance().getApplication().exitApp();
			}
		});

		appCloseLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				customizeDialogs.cancel();
				// Closes the dialog, then hands this activity to the application's closeApp.
				AppContext.getInstance().getApplication()
						.closeApp(UserSettingActivity.this);
			}
		});
		customizeDialogs.show();
	}

	/**
	 * No extra handling when the Home key is pressed on this screen.
	 */
	@Override
	public void keyCodePressedHome() {
	}
}
