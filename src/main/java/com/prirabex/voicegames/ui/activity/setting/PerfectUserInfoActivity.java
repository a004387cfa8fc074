/*
 * Shows the logged-in user's profile (nickname, sex, birthday, voice signature, avatar) and lets
 * most fields be edited through child screens started for a result. initViewsAndListeners binds
 * the views, copies the session values into fields, checks whether the signature recording exists,
 * and then calls showUserInfo. onClick starts a child screen with a request code. onActivityResult
 * maps that code back to a field, sends the new value to PerfectUserInfoController with the
 * current user id, and refreshes that row.
 */
package com.prirabex.voicegames.ui.activity.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.common.AppUtils;
import com.prirabex.voicegames.common.DateFormatUtils;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.file.FileManager;
import com.prirabex.voicegames.init.LoginUserSession;
import com.prirabex.voicegames.ui.controller.setting.PerfectUserInfoController;

@SuppressLint("NewApi")
public class PerfectUserInfoActivity extends BaseActivity implements View.OnClickListener {
	private PerfectUserInfoController perfaceInfoController = null;
	private RelativeLayout selectPictureLayout;
	private LinearLayout nickNameLayout, birthdayLayout, signLayout;
	private TextView nickText, nickDefaultText, sexText, brithdayText, sexDefaultText, recorderDefault;
	private ImageView imageHead, sex_arrowImage, recorderImage;

	private RelativeLayout titleLayout;
	private TextView titleText;
	private Button saveButton;
	/**
	 * Seeded from the session when the object is built and read again in initViewsAndListeners; it
	 * is passed to the picture picker and shown in the sex row.
	 */
	private int selectSex = LoginUserSession.getInstance().getCurrentSex();
	private String facePath, nickName, birthday;
	private boolean userSingIsok = false;
	private ImageView iv_titleBack;

	@Override
	public int getContentViewLayoutId() {
		return R.layout.fill_perfect_userinfo_activity;
	}

	@Override
	public void initViewsUIController() {
		perfaceInfoController = new PerfectUserInfoController(this);
	}

	@Override
	public BaseController getUIController() {
		return perfaceInfoController;
	}

	@Override
	public void initViewsAndListeners() {
		titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		iv_titleBack = (ImageView) findViewById(R.id.title_back);
		iv_titleBack.setOnClickListener(this);
		titleLayout.setBackgroundResource(R.drawable.bg_public_title_orange);
	    titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(StringUtils.getResourcesString(R.string.show_info_title));
		nickNameLayout = (LinearLayout) findViewById(R.id.nickname_layout);
		signLayout = (LinearLayout) findViewById(R.id.sign_layout);
		sex_arrowImage = (ImageView) findViewById(R.id.sex_arrow);
		// The sex row gets no click listener, so its arrow is hidden.
		sex_arrowImage.setVisibility(View.INVISIBLE);
		birthdayLayout = (LinearLayout) findViewById(R.id.birthday_layout);
		nickText = (TextView) findViewById(R.id.nickname_text);
		nickDefaultText = (TextView) findViewById(R.id.nickname_default);
		sexText = (TextView) findViewById(R.id.sex_text);
    	sexDefaultText = (TextView) findViewById(R.id.sex_default);
    	// The sex text is always filled from selectSex, so its placeholder label is removed.
    	sexDefaultText.setVisibility(View.GONE);
    	
    	recorderDefault = (TextView) findViewById(R.id.recorder_default);
    	recorderImage = (ImageView) findViewById(R.id.recorder_ok_image);
		brithdayText = (TextView) findViewById(R.id.show_birthday_text);
		selectPictureLayout = (RelativeLayout) findViewById(R.id.select_picture_layout);
		imageHead = (ImageView) findViewById(R.id.user_head);
		nickNameLayout.setOnClickListener(this);
		signLayout.setOnClickListener(this);
		birthdayLayout.setOnClickListener(this);
		selectPictureLayout.setOnClickListener(this);
		saveButton = (Button) findViewById(R.id.register_finish_button);
		// Each field goes to the controller as soon as its child screen returns, and the save
		// button stays hidden.
		saveButton.setVisibility(View.GONE);
		LoginUserSession loginUserSession = LoginUserSession.getInstance();
		// Without a session the fields keep their defaults: selectSex from construction and null
		// strings, so showUserInfo shows the placeholders.
		if (loginUserSession != null) {
			nickName = loginUserSession.getUserNickName();
			selectSex = loginUserSession.getCurrentSex();
			birthday = loginUserSession.getCurrentUserBirthday();
			facePath = loginUserSession.getCurrentUserFacePath();
		}
		// Looks for the user's signature recording among the audio files by its session-derived
		// name; the result picks between the tick and the hint.
		userSingIsok = FileManager.checkFileIsExists(FileManager.FileType.Audio,
				LoginUserSession.getMyNetRecorderName());
		showUserInfo();
	}

	/**
	 * An empty birthday or face path leaves the layout's default text or image in place.
	 */
	public void showUserInfo() {
		updateNickContent(nickName);
		sexText.setText(LoginUserSession.getUserSex(selectSex));
		if (!StringUtils.stringEmpty(birthday)) {
			brithdayText.setText(birthday);
		}
		if(userSingIsok){
			recorderDefault.setVisibility(View.GONE);
			recorderImage.setVisibility(View.VISIBLE);
		}else{
			recorderDefault.setVisibility(View.VISIBLE);
			recorderImage.setVisibility(View.GONE);
		}
		if (!StringUtils.stringEmpty(facePath)) {
			this.setImageBitMap(facePath, imageHead, 2);
		}
	}

	/**
	 * With an empty name only the placeholder is shown; nickText is not cleared, so earlier text
	 * stays under it.
	 */
	public void updateNickContent(String nickName) {
		if (!StringUtils.stringEmpty(nickName)) {
			nickDefaultText.setVisibility(View.GONE);
			nickText.setText(nickName);
		} else {
			nickDefaultText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The request codes match those passed in onClick. A null data intent changes nothing, for
	 * example when the child screen closes without a result.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (null != data) {
			boolean isUploadOk = false;
			switch (requestCode) {
			case 1001:
				facePath = data.getStringExtra("select_name");
				// An empty path from the picker skips both the upload and the redraw.
				if(!StringUtils.stringEmpty(facePath)){
					perfaceInfoController.updateUserHeadIpl(LoginUserSession.getInstance().getUsserId(), facePath);
					this.setImageBitMap(facePath, imageHead, 2);
					// Notifies any receiver registered for this action that the avatar changed.
					sendBroadcast(new Intent("look_userinfo_face_update_action"));
				}
				break;
			case 1002:
				nickName = data.getStringExtra("content_str");
				// The nickname is sent even when it is empty; updateNickContent then shows the
				// placeholder.
				perfaceInfoController.updateUserNickNameIpl(LoginUserSession.getInstance().getUsserId(), nickName);
				updateNickContent(nickName);
				break;
			case 1003:
				// The signature screen's flag alone decides the row; a missing extra counts as not
				// uploaded.
				isUploadOk = data.getBooleanExtra("upload", false);
				if(isUploadOk){
					recorderDefault.setVisibility(View.GONE);
					recorderImage.setVisibility(View.VISIBLE);
				}else{
					recorderDefault.setVisibility(View.VISIBLE);
					recorderImage.setVisibility(View.GONE);
				}
				break;
			case 1004:
				selectSex = data.getIntExtra("sex_str", 0);
				perfaceInfoController.UpdateSexIpl(LoginUserSession.getInstance().getUsserId(), selectSex);
				sexDefaultText.setVisibility(View.GONE);
				sexText.setText(LoginUserSession.getUserSex(selectSex));
				break;
			case 1005:
				String daytime = data.getStringExtra("birthday_str");
				 // The raw date is reformatted before it is stored, sent and shown; an empty
				 // result is still sent, but the label keeps its old text.
				 birthday = DateFormatUtils.FormatDataStr_03(daytime);
				perfaceInfoController.UpdateBirthdayIpl(LoginUserSession.getInstance().getUsserId(), birthday);
				if (!StringUtils.stringEmpty(birthday)) {
					brithdayText.setText(birthday);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void keyCodePressedHome() {

	}

	public void UpdateSuccess() {
		
	}

	public void UpdateFailure(String failureStr) {
		
	}

	/**
	 * Every child screen gets select_type 1 and reports back under the request code handled in
	 * onActivityResult.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.select_picture_layout:
			Bundle picBundle = new Bundle();
			picBundle.putInt("select_type", 1);
			picBundle.putInt("select_sex", selectSex);
			AppUtils.startForwardActivityForResult(this, SelectPictureActivity.class, picBundle,
					1001);
			break;

		case R.id.nickname_layout:
			Bundle nickBundle = new Bundle();
			nickBundle.putInt("select_type", 1);
			nickBundle.putString("content_str", nickName);
			AppUtils.startForwardActivityForResult(this, UpdateNickNameActivity.class, nickBundle,
					1002, true);
			break;

		case R.id.sign_layout:
			Bundle singBundle = new Bundle();
			singBundle.putInt("select_type", 1);
			// The signature screen gets the sex from the session rather than selectSex. It also
			// gets the recorder name that initViewsAndListeners checked.
			singBundle.putInt("select_sex", LoginUserSession.getInstance().getCurrentSex());
			singBundle.putBoolean("is_upload_sign", true);
			singBundle.putInt("recorder_type", 1);
			singBundle.putString("recorder_name", LoginUserSession.getMyNetRecorderName());
			AppUtils.startForwardActivityForResult(this, UpdateSoundSignActivity.class, singBundle,
					1003, true);
			break;
		case R.id.birthday_layout:
			Bundle dateBundle = new Bundle();
			dateBundle.putInt("select_type", 1);
			dateBundle.putString("birthday_str", birthday);
			AppUtils.startForwardActivityForResult(this, SelectBirthdayActivity.class, dateBundle,
					1005, true);
			break;
		}
	}
}
