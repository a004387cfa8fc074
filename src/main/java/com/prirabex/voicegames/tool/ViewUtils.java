/*
 * UI and call-state helpers. One helper syncs the speaker button image with the actual speaker
 * route. A pair of helpers record and query whether a non-friend ("discover") user hung up, using
 * a list persisted in AppSharedData. The rest convert dp to px and show a dialog that opens the
 * system app settings when recording permission is off. The hang-up helpers read and write the
 * same stored list and skip anyone found in FriendList.
 */
package com.prirabex.voicegames.tool;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.init.AppSharedData;
import com.prirabex.voicegames.init.FriendList;
import com.prirabex.voicegames.media.CallAudioVolume;
import com.prirabex.voicegames.model.json.BasicsFriendInfo;
import com.prirabex.voicegames.model.json.BasicsUserInfo;
import com.prirabex.voicegames.ui.dialog.CustomizeDialogs;

import java.util.List;

public class ViewUtils {
	/**
	 * 更新扬声器按钮的状态
	 * 
	 * @param speakIsOpen
	 *            扬声器是否打开
	 * @param isUserOpera
	 *            表示是否是用户操作 true 用户操作 false监听扬声器的状态变化引起按钮状态更新
	 */
	public static void updateSpeakButtonState(ImageView imageview,
			boolean speakIsOpen, boolean isUserOpera, boolean backgroundIsWhite) {
		// The icon mapping is reversed between the two styles. On a white background an open
		// speaker shows the "normal" drawable, while on the dark background it shows the "pressed"
		// one.
		if (backgroundIsWhite) {
			if (speakIsOpen) { // 扬声器打开
				imageview.setImageResource(R.drawable.btn_seek_speaker_normal);
			} else {
				imageview
						.setImageResource(R.drawable.btn_seek_speaker_pressed);
			}
		} else {
			if (speakIsOpen) { // 扬声器打开
				imageview
						.setImageResource(R.drawable.btn_calling_speaker_pressed);
			} else {
				imageview
						.setImageResource(R.drawable.btn_calling_speaker_normal);
			}
		}

		// 当在通话中 耳机和听筒切换 扬声器和手机唯一确定状态
		if (isUserOpera) {
			AppSharedData.setAudioManagerIsOpen(speakIsOpen);
		}
		boolean state = CallAudioVolume.Instance()
				.getCurrentEarphoneState();
		// With an earphone connected, a request to open the speaker is turned into speaker off,
		// even though the icon above already shows it as open.
		if (state && speakIsOpen) {
			CallAudioVolume.Instance().setSpeakerState(false);
		} else {
			CallAudioVolume.Instance().setSpeakerState(speakIsOpen);
		}
	}

	/**
	 * 更新非好友用户挂断
	 */
	public static void updateDiscoverUserHangUp(long userID) {
		BasicsFriendInfo friendInfo = FriendList.getInstance()
				.SearchUserInFriendList(userID);
		// Friends are never marked. Only users who are missing from FriendList are searched in the
		// stored discover list.
		if (friendInfo == null) {
			List<BasicsUserInfo> userList = AppSharedData.getDiscoverUserList();
			if (userList != null && userList.size() > 0) {
				for (int i = 0; i < userList.size(); i++) {
					BasicsUserInfo userInfo = userList.get(i);
					if (userInfo != null && userInfo.id == userID) {
						userInfo.discoverIsHangUp = true;
						// The whole list is written back after the first matching entry is
						// flagged, and the loop then stops, so later entries with the same id stay
						// unchanged.
						AppSharedData.saveDiscoverUserList(userList);
						break;
					}
				}
			}
		}
	}

	/**
	 * 检查 陌生用户是否挂断.
	 */
	public static boolean checkDiscoverUserHangUp(long userID) {
		BasicsFriendInfo friendInfo = FriendList.getInstance()
				.SearchUserInFriendList(userID);
		// The result is false for friends, for an empty or missing list, and for ids that are not
		// in the list.
		if (friendInfo == null) {
			List<BasicsUserInfo> userList = AppSharedData.getDiscoverUserList();
			if (userList != null && userList.size() > 0) {
				for (int i = 0; i < userList.size(); i++) {
					BasicsUserInfo userInfo = userList.get(i);
					if (userInfo != null && userInfo.id == userID) {
						return userInfo.discoverIsHangUp;
					}
				}
			}
		}
		return false;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds a positive result to the nearest pixel. For example, 7 dp at density
		// 1.5 gives 10.5 + 0.5 = 11, which becomes 11.
		return (int) (dpValue * scale + 0.5f);
	}

	public static void showCheckMuteDialog(final Activity context) {
		final CustomizeDialogs customizeDialogs = new CustomizeDialogs(context);

		customizeDialogs
				.setMessage("录音权限已被禁用,这将导致部分功能不能正常使用,请在手机应用程序列表里开启录音权限");
		customizeDialogs.setButtonText("去试试", null);
		customizeDialogs.setCanceledOnTouchOutside(true);
		customizeDialogs
				.setButtonProperty(new CustomizeDialogs.IDialogsCallBack() {

					@Override
					public void DialogsCallBack(CustomizeDialogs.ButtonType buttonType,
							CustomizeDialogs thisDialogs) {
						switch (buttonType) {
						// Both buttons fall through to the same action: close the dialog, then try
						// to open the settings app's application list.
						case leftButton:
						case rightButton:
							customizeDialogs.dismiss();
							Intent setting = new Intent();
							ComponentName comp = new ComponentName(
									"com.android.settings",
									"com.android.settings.ManageApplications");
							setting.setComponent(comp);
							setting.setAction("android.intent.action.VIEW");
							try {
								// If that settings screen is missing, ActivityNotFoundException is
								// caught and only logged, so the dialog closes without any
								// navigation.
								context.startActivityForResult(setting, 0);
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}
							break;
						default:
							break;
						}
					}
				});
		customizeDialogs.show();
	}
}
