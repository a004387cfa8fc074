/*
 * The settings About screen shows the installed version and opens a privacy agreement page. It
 * also opens an external website in a browser and runs an upgrade check that the user starts. A
 * click on the upgrade row passes the double-click, network and download-in-progress guards, shows
 * a progress dialog and calls aboutController.checkAppUpgradeIpl(). In this class only
 * upgradeVersinInfo and checkUpgradeFailure close that dialog, and they report the result. When a
 * newer version is found, showUpgradeInfoDialog offers it and, on confirm, sends the version info
 * out with SendBroadCastToServiceUtils.sendBroad_AppUpgrade.
 */
package com.prirabex.voicegames.ui.activity.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.common.AppUtils;
import com.prirabex.voicegames.common.NetworkUtils;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.model.json.JsonNewVersionInfo;
import com.prirabex.voicegames.service.SendBroadCastToServiceUtils;
import com.prirabex.voicegames.service.VoiceGameService;
import com.prirabex.voicegames.ui.controller.setting.AboutController;
import com.prirabex.voicegames.ui.dialog.CustomizeDialogs;

public class AboutActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "AboutActivity";
    private AboutController aboutController;
    private ImageView backImage;
    private LinearLayout appUpgradeLayout;
    private LinearLayout openAddressLayout;
    private TextView versionText;
    private TextView lookXieyiText;

	@Override
	public int getContentViewLayoutId() {
		return R.layout.setting_about_activity;
	}

	@Override
	public void initViewsUIController() {
		aboutController = new AboutController(this);
	}

	@Override
	public BaseController getUIController() {
		return aboutController;
	}

	@Override
	public void initViewsAndListeners() {
	    
		backImage = (ImageView)findViewById(R.id.title_back);
		versionText = (TextView)findViewById(R.id.apk_version);
		lookXieyiText = (TextView)findViewById(R.id.look_xieyi_text);
		lookXieyiText.setOnClickListener(this);
		appUpgradeLayout = (LinearLayout)findViewById(R.id.app_upgrade_layout);
		openAddressLayout = (LinearLayout)findViewById(R.id.open_address_layout);
		backImage.setOnClickListener(this);
    	appUpgradeLayout.setOnClickListener(this);
    	openAddressLayout.setOnClickListener(this);
    	
    	String version = AppUtils.getApkVersion(this);
    	// If the version string is empty, versionText keeps the text from the layout.
    	if(!StringUtils.stringEmpty(version)){
    	    versionText.setText("V" + version);
    	}
	}
	
	/**
	 * Closes the checking dialog first, then reports. A null info gives the failure toast. If
	 * either version string is empty, nothing is shown at all.
	 */
	public void upgradeVersinInfo(JsonNewVersionInfo.VersionInfo info){
		cancelProgressDialog();
		if(info == null){
			Log.e(TAG, "upgrade info is empty!");
			showToast(StringUtils.getResourcesString(R.string.version_check_failure));
		}else{
			String appVersion = AppUtils.getApkVersion(this);
			if(!StringUtils.stringEmpty(appVersion) &&
		    		!StringUtils.stringEmpty(info.getVer())){
				// Versions are compared part by part, numerically where both parts are numbers. Only
				// a positive result, meaning the server version is newer, offers the upgrade.
				int result = AppUtils.compareVersion(info.getVer(), appVersion);
				// Example: a result of 0 or any negative value goes to the is_new_version toast;
				// only a value of 1 or more opens the upgrade dialog.
				if(result > 0){
					showUpgradeInfoDialog(info);
				}else{
					showToast(StringUtils.getResourcesString(R.string.is_new_version));
				}
			}
		}
	}
	
	/**
	 * failureStr goes only to the log, and the user always sees the generic version_check_failure
	 * message.
	 */
	public void checkUpgradeFailure(String failureStr){
		cancelProgressDialog();
		Log.i(TAG, failureStr);
		showToast(StringUtils.getResourcesString(R.string.version_check_failure));
	}
	
	public void showUpgradeInfoDialog(final JsonNewVersionInfo.VersionInfo versionInfo) {
		final CustomizeDialogs customizeDialogs = new CustomizeDialogs(this);

		// Show upgrade info
		String info = versionInfo.getDesc();
		// With an empty description no message is set, but the dialog still shows with its two
		// buttons.
		if (!StringUtils.stringEmpty(info)) {
			// The check is greater than 0, so a string whose only semicolon is at index 0 is left
			// alone. For example, "a;b" becomes "a", newline, "b", but ";a" stays unchanged.
			if (info.indexOf(";") > 0) {
				info = info.replace(";", "\n");
			}

			customizeDialogs.setMessage(info);
		}

		customizeDialogs.setButtonText(StringUtils.getResourcesString(R.string.btn_cancle),
				StringUtils.getResourcesString(R.string.btn_upgrade));

		customizeDialogs
				.setButtonProperty(new CustomizeDialogs.IDialogsCallBack() {

					@Override
					public void DialogsCallBack(CustomizeDialogs.ButtonType buttonType,
							CustomizeDialogs thisDialogs) {
						switch (buttonType) {
						case leftButton: // Cancel
							customizeDialogs.dismiss();
							break;
						case rightButton: // upgrade version
							// The dialog is dismissed before the upgrade broadcast, so it never
							// stays on screen while the upgrade starts.
							customizeDialogs.dismiss();
							SendBroadCastToServiceUtils.sendBroad_AppUpgrade(versionInfo);
							break;
						}
					}
				});

		customizeDialogs.show();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.app_upgrade_layout:
			// Rapid repeat clicks are ignored silently, so one tap cannot start two checks.
			if (!AppUtils.isFastDoubleClick()) {
		    	if (!NetworkUtils.isNetworkAvailable(this)) {
					showToast(StringUtils.getResourcesString(R.string.net_disconnect_error));
					// This break leaves the whole switch, so no progress dialog or check starts
					// while offline.
					break;
				} else {
					// While a new version is already downloading, only a toast is shown and no new
					// check is started.
					if (VoiceGameService.NewVersionUpgradeing()) {
						showToast(StringUtils.getResourcesString(R.string.version_downloading));
						break;
					}
					// The dialog shown here stays up until upgradeVersinInfo or
					// checkUpgradeFailure calls cancelProgressDialog.
					showProgressDialog(StringUtils.getResourcesString(R.string.version_checking), true);
					aboutController.checkAppUpgradeIpl();
				}
		    }
			break;
		case R.id.look_xieyi_text:
			// The two int extras travel in the bundle to PublicWebModuleActivity, which is opened
			// with the same flags used for the payment screen.
			Bundle bundleXieyi = new Bundle();
			bundleXieyi.putInt("viewFrom", 1);//隐私协议
			int color = 2;
			bundleXieyi.putInt("title_color", color);//自定义标题背景颜色
			AppUtils.startForwardActivity(this, PublicWebModuleActivity.class, false, bundleXieyi,true);
			break;
		case R.id.open_address_layout:
			// Offline, the toast shows and the break leaves the switch before any intent is built.
			if (!NetworkUtils.isNetworkAvailable(this)) {
				showToast(StringUtils.getResourcesString(R.string.net_disconnect_error));
				break;
			}
			String url = "http://www.vendor-site.example";
			// ACTION_VIEW with the parsed URI hands the address to whichever installed app handles
			// web links.
			Intent it = new Intent(Intent.ACTION_VIEW);
			it.setData(Uri.parse(url));
			startActivity(it);
			break;
		default:
			break;
		}
	}

	@Override
	public void keyCodePressedHome() {
		
	}

}
