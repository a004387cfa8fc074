/*
 * Shows the signed-in user's profile card from the locally stored user record and sends taps on
 * each entry row to another screen. initViewsAndListeners binds the views and registers this
 * activity as the click listener for every row. onResume calls showUserInfo, so the card is
 * rebuilt whenever the screen returns to the front. The download row branches by channel code: one
 * branch builds a signed page address and opens CreditActivity directly. The other fetches an
 * address on a pool thread and posts the parsed result to mHandler under GET_PP_URL_SUCCESS or
 * GET_PP_URL_FAILURE; mHandler then dismisses the progress dialog and opens the web screen.
 */
package com.prirabex.voicegames.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.AppContext;
import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.common.AppUtils;
import com.prirabex.voicegames.common.DateFormatUtils;
import com.prirabex.voicegames.common.NetworkUtils;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.db.DB_MyUsers;
import com.prirabex.voicegames.init.LoginUserSession;
import com.prirabex.voicegames.model.json.JsonPPBean;
import com.prirabex.voicegames.net.ResponseListener;
import com.prirabex.voicegames.net.ResponseParse;
import com.prirabex.voicegames.net.utils.MyCrptyUtils;
import com.prirabex.voicegames.ui.activity.other.CreditActivity;
import com.prirabex.voicegames.ui.activity.pay.RechargeActivity;
import com.prirabex.voicegames.ui.activity.setting.FeedBackActivity;
import com.prirabex.voicegames.ui.activity.setting.MsgSettingActivity;
import com.prirabex.voicegames.ui.activity.setting.PerfectUserInfoActivity;
import com.prirabex.voicegames.ui.activity.setting.PublicWebModuleActivity;
import com.prirabex.voicegames.ui.activity.setting.ThirdSharedActivity;
import com.prirabex.voicegames.ui.activity.setting.UserSettingActivity;
import com.prirabex.voicegames.webapi.AccountApi;

@SuppressLint("NewApi")
public class UserActivity extends BaseActivity implements View.OnClickListener {

	public static final int GET_PP_URL_SUCCESS = 1;
	public static final int GET_PP_URL_FAILURE = 2;
	private TextView nickText;
	private TextView userSexText;
	private TextView useridText;
	private TextView userAddressText;
	private RelativeLayout settingLayout;
	private RelativeLayout feedBackLayout;
	private RelativeLayout callsettingLayout;
	private RelativeLayout accountShardLayout;
	private RelativeLayout rechargeLayout;
	private RelativeLayout downloadLayout;
	private ImageView ImageHead;
	private String userBirthday;
	private TextView userConstellationText;
	private LinearLayout showUserInfoLayout;

	@Override
	public int getContentViewLayoutId() {
		return R.layout.tab_user_layout;
	}

	@Override
	public BaseController getUIController() {
		// No controller is supplied, and initViewsUIController below does nothing, so all view
		// setup happens in initViewsAndListeners.
		return null;
	}

	@Override
	public void initViewsUIController() {

	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading here rather than once at creation means profile edits made on the screens
		// launched from onClick show up as soon as the user comes back.
		showUserInfo();
	}

	@Override
	public void initViewsAndListeners() {
		showUserInfoLayout = (LinearLayout) findViewById(R.id.show_userinfo_layout);
		showUserInfoLayout.setOnClickListener(this);
		settingLayout = (RelativeLayout) findViewById(R.id.setting_layout);
		feedBackLayout = (RelativeLayout) findViewById(R.id.feedback_layout);
		callsettingLayout = (RelativeLayout) findViewById(R.id.call_in_setting_layout);
		accountShardLayout = (RelativeLayout) findViewById(R.id.shared_layout);
		rechargeLayout = (RelativeLayout) findViewById(R.id.recharge_layout);
		downloadLayout = (RelativeLayout) findViewById(R.id.download_layout);
		// 仅特定渠道显示有奖下载入口
		if (StringUtils.getChannelCode() == 16
				|| StringUtils.getChannelCode() == 34
				|| StringUtils.getChannelCode() == 1) {
			// The channel codes checked here must match the ones in the download case of onClick.
			// A code shown here but missing there would give a visible row that does nothing when
			// tapped.
			downloadLayout.setVisibility(View.VISIBLE);
		} else {
			downloadLayout.setVisibility(View.GONE);
		}
		// All rows share one listener, and onClick tells them apart by view id.
		settingLayout.setOnClickListener(this);
		feedBackLayout.setOnClickListener(this);
		callsettingLayout.setOnClickListener(this);
		accountShardLayout.setOnClickListener(this);
		rechargeLayout.setOnClickListener(this);
		downloadLayout.setOnClickListener(this);
		nickText = (TextView) findViewById(R.id.nick_name);
		useridText = (TextView) findViewById(R.id.user_id);
		userSexText = (TextView) findViewById(R.id.user_age_sex);
		userConstellationText = (TextView) findViewById(R.id.user_age_constellation);
		userAddressText = (TextView) findViewById(R.id.user_address);
		ImageHead = (ImageView) findViewById(R.id.image_head);
	}

	public void showUserInfo() {
		// When the query returns null, nothing below runs and every view keeps whatever it already
		// shows.
		DB_MyUsers.DB_UsersInfo myUsersInfo = DB_MyUsers.queryUserInfo();
		if (myUsersInfo != null) {
			// An empty nickname leaves the previous text in place instead of clearing it.
			if (!StringUtils.stringEmpty(myUsersInfo.nickName)) {
				nickText.setText(myUsersInfo.nickName);
			}
			// A stored id of zero or less falls back to the session's id, so the label still shows
			// a number for an incomplete local record.
			if (myUsersInfo.userID > 0) {
				useridText.setText("ID:  " + myUsersInfo.userID);
			} else {
				useridText.setText("ID:  " + LoginUserSession.getInstance()
						.getUsserId());
			}
			// Only 0 and 1 produce a label; any other value leaves sex empty, so the label shows
			// just the age or nothing.
			String sex = "";
			if (myUsersInfo.userSex == 0) {
				sex = "男";
			} else if (myUsersInfo.userSex == 1) {
				sex = "女";
			}
			userBirthday = myUsersInfo.birthday;
			if (!StringUtils.stringEmpty(userBirthday)) {
				int age;
				// A birthday that getAge cannot handle drops the age and keeps only the sex; for
				// example, sex 1 with an age of 25 shows "女 25", but after a failure it shows "女".
				try {
					age = DateFormatUtils.getAge(userBirthday);
					userSexText.setText(sex + " " + age);
				} catch (Exception e) {
					userSexText.setText(sex);
					e.printStackTrace();
				}
			} else {
				userSexText.setText(sex);
			}
			// With a birthday present, its month and day strings are parsed to ints and passed to
			// FormatDataStr_03 to get the constellation text.
			if (StringUtils.stringEmpty(userBirthday)) {
				userConstellationText.setVisibility(View.GONE);
			} else {
				String month = DateFormatUtils
						.FormatDataStr_Month(userBirthday);
				String day = DateFormatUtils.FormatDataStr_Day(userBirthday);
				String constellation = DateFormatUtils.FormatDataStr_03(
						Integer.parseInt(month), Integer.parseInt(day));
				userConstellationText.setText(constellation);
				userConstellationText.setVisibility(View.VISIBLE);
			}

			// The badge backgrounds follow the session's current sex, not the stored userSex read
			// above, so the two can disagree.
			if (LoginUserSession.getInstance().getCurrentSex() == 1) {
				userConstellationText
						.setBackgroundResource(R.drawable.bg_public_bable01_female);
				userSexText
						.setBackgroundResource(R.drawable.bg_public_bable01_female);
				userAddressText
						.setBackgroundResource(R.drawable.bg_public_bable01_female);
			} else {
				userConstellationText
						.setBackgroundResource(R.drawable.bg_public_level);
				userSexText.setBackgroundResource(R.drawable.bg_public_level);
				userAddressText.setBackgroundResource(R.drawable.bg_public_level);
			}
			String imageUrl = myUsersInfo.facePath;
			// Without a face path the head image is left unchanged.
			if (!StringUtils.stringEmpty(imageUrl)) {
				setImageBitMap(imageUrl, ImageHead, 2);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 个人信息设置页面
		case R.id.show_userinfo_layout:
			AppUtils.startForwardActivity(UserActivity.this,
					PerfectUserInfoActivity.class, false);
			break;
		// 第三方分享
		case R.id.shared_layout:
			AppUtils.startForwardActivity(UserActivity.this,
					ThirdSharedActivity.class, false);
			break;
		// 意见反馈
		case R.id.feedback_layout:
			AppUtils.startForwardActivity(UserActivity.this,
					FeedBackActivity.class, false, true);
			break;
		// 充值
		case R.id.recharge_layout:
			AppUtils.startForwardActivity(UserActivity.this,
					RechargeActivity.class, false);
			break;
		// 来电设置
		case R.id.call_in_setting_layout:
			AppUtils.startForwardActivity(UserActivity.this,
					MsgSettingActivity.class, false);
			break;
		case R.id.download_layout:
			// 查询当前网络是否有网，如果没有网络提示用户
			if (!NetworkUtils.isNetworkAvailable(UserActivity.this)) {
				showToast(StringUtils
						.getResourcesString(R.string.net_disconnect_error));
				return;
			}
			// 开启奖励下载页面
			if (StringUtils.getChannelCode() == 34
					|| StringUtils.getChannelCode() == 1) {
				// This dialog is closed only by mHandler, on either message code. The channel 16
				// branch opens its screen directly and shows no dialog.
				showProgressDialog("页面加载中...", true);
				openWebviewByPPzhushou();
			} else if (StringUtils.getChannelCode() == 16) {
				openWebviewByWandoujia();
			}
			break;
		// 设置
		case R.id.setting_layout:
			AppUtils.startForwardActivity(UserActivity.this,
					UserSettingActivity.class, false);
			break;
		default:
			break;
		}
	}

	/**
	 * The target page receives the user id plus a key made by passing a fixed prefix joined with
	 * that id through MyCrptyUtils.MD5. Both go into the page address as query parameters. A
	 * non-positive session id shows a toast and returns before the activity is started.
	 */
	public void openWebviewByWandoujia() {
		Intent intent = new Intent();
		intent.setClass(UserActivity.this, CreditActivity.class);
		intent.putExtra("navColor", "#0acbc1");
		intent.putExtra("titleColor", "#ffffff");
		long userID = LoginUserSession.getInstance().getUsserId();
		if (userID > 0) {
			String key = MyCrptyUtils.MD5("YOUR_KEY_SALT" + userID);
			intent.putExtra("url", "http://www.voicegame.example/duiba.php?uid="
					+ userID + "&key=" + key);
		} else {
			showToast("用户登录异常");
			return;
		}
		startActivity(intent);
	}

	public void openWebviewByPPzhushou() {
		// This repeats the caller's network check, but posts the failure message instead of
		// returning silently, so a dialog already shown is still dismissed.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			mHandler.sendEmptyMessage(GET_PP_URL_FAILURE);
			return;
		}
		// The request and the parse run off the UI thread. Their only way back to the views is the
		// messages posted to mHandler.
		AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {

			@Override
			public void run() {
				// The raw response string goes straight into parseJsonData, which reports through
				// one of the two listener methods below.
				String result = AccountApi.getInstance().ppEncryption();// 接口请求数据
				// 解析请求回来的数据
				ResponseParse.getInstance().parseJsonData(result,
						JsonPPBean.class, new ResponseListener() {

							@Override
							public void requestSuccess(Object requestResult) {
								// The success message carries the parsed object, which mHandler
								// casts to JsonPPBean.
								Message message = new Message();
								message.what = GET_PP_URL_SUCCESS;
								message.obj = requestResult;
								mHandler.sendMessage(message);
							}

							@Override
							public void requestFailure(int code,
									String data) {
								// The failure message carries the error text, but mHandler ignores
								// it and shows a fixed toast.
								Message message = new Message();
								message.what = GET_PP_URL_FAILURE;
								message.obj = data;
								mHandler.sendMessage(message);
							}
						});
			}
		});
	}

	/**
	 * Returning true from this callback marks every message as handled, including unknown codes
	 * that fall to default.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case GET_PP_URL_SUCCESS:
				cancelProgressDialog();
				// A null result, a null data or output, or an empty output closes the dialog
				// without navigating and without any toast.
				if (msg.obj != null) {
					JsonPPBean requestResult = (JsonPPBean) msg.obj;
					if (requestResult.data != null
							&& requestResult.data.output != null) {
						String interfaceUrl = requestResult.data.output;
						if (!StringUtils.stringEmpty(interfaceUrl)) {
							// The output string is appended unchanged to the page address. The
							// bundle tells PublicWebModuleActivity the source (viewFrom 3), the
							// title colour (2), the title and the address to load.
							String loadUrl = "http://www.voicegame.example/h5/index.php?action=qiy&data="
									+ interfaceUrl;
							Bundle bundle = new Bundle();
							bundle.putInt("viewFrom", 3);
							bundle.putInt("title_color", 2);
							bundle.putString("title_name", "有奖下载");
							bundle.putString("url_path", loadUrl);
							AppUtils.startForwardActivity(UserActivity.this,
									PublicWebModuleActivity.class, false,
									bundle, true);
						}
					}
				}
				break;
			case GET_PP_URL_FAILURE:
				cancelProgressDialog();
				showToast("加载失败,请稍后重试");
				break;
			default:
				break;

			}
			return true;
		}
	});

	@Override
	public void keyCodePressedHome() {

	}

}
