/*
 * Drives the start screen: a four-page ViewFlipper with indicator dots that auto-advances every
 * three seconds while the activity is started, plus entry points for phone login, registration and
 * QQ, WeChat or Weibo sign-in. Intent extras read during UI-controller setup can send the user
 * straight on to UserLoginActivity. Third-party results arrive through the ThirdAuthListener
 * callbacks or, for WeChat, through a broadcast, and both paths end in onAuthSuccess, which hands
 * the info to AppStartController. The public thirdAlreadRegister and thirdNoRegister methods then
 * pick the next screen. A login broadcast closes this screen.
 */
package com.prirabex.voicegames.ui.activity.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ralbevio.sd.R;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.common.AppUtils;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.event.ThirdAuthListener;
import com.prirabex.voicegames.ui.activity.MainActivity;
import com.prirabex.voicegames.ui.controller.setting.AppStartController;
import com.prirabex.voicegames.ui.utils.SinaWeiboSSOHelper;
import com.prirabex.voicegames.ui.utils.TencentQQHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 设置启动页面
 */
public class AppStartActivity extends BaseActivity implements View.OnClickListener, ThirdAuthListener {

	/**
	 * Created in initViewsAndListeners, so getUIController returns null until that has run.
	 */
	private AppStartController appStartController;

	private TextView ly_Login;

	private Button btn_Register;

	private LinearLayout qqLoginLayout;
	
	private LinearLayout wechatLoginlayout;
	
	private LinearLayout weiboLoginLayout;
	
	private LinearLayout thirdLoginLayout;
	

	// 是否是跳转过来的页面
	private boolean isForward = false;
	// 是否被踢下线的用户
	private boolean isKickOff = false;

	// 被踢下线的原因
	private String kickOffReason = null;

	// 跳转手机号码
	private String forwardMobile = null;

	// 被踢下线的原因KEY
	public static final String KICK_OFF_Reason = "kick_off_reason";

	// 是否是跳转过来的判断的KEY
	public static final String FORWARD_FLAG = "is_forward";
	//被踢下线的用户判断的KEY
    public static final String KICK_OFF = "kick_off_flag";
    //跳转的手机号码KEY
	public static final String FORWARD_MOBILE = "is_forward_mobile";

	@Override
	public int getContentViewLayoutId() {
		return R.layout.app_start_activity;
	}

	private MyReceiver myReceiver;

	@Override
	public void initViewsUIController() {
		// These extras must be read before initViewsAndListeners runs, because that method uses
		// isForward to decide whether to jump straight to login.
		isForward = getIntent().getBooleanExtra(FORWARD_FLAG, false);
		forwardMobile = getIntent().getStringExtra(FORWARD_MOBILE);
		isKickOff = getIntent().getBooleanExtra(KICK_OFF,false);
		kickOffReason = getIntent().getStringExtra(KICK_OFF_Reason);
		// Listens for both the login broadcast and the WeChat auth result; the receiver stays
		// registered until onDestroy.
		myReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.voicegame.user.login");
		filter.addAction("weixin.auth.success");
		this.registerReceiver(myReceiver, filter);
	}

	@Override
	public BaseController getUIController() {
		return appStartController;
	}

	@Override
	public void initViewsAndListeners() {
		appStartController = new AppStartController(this);
		ly_Login = (TextView) findViewById(R.id.login_button);
		ly_Login.setOnClickListener(this);
		btn_Register = (Button) findViewById(R.id.register_button);
		btn_Register.setOnClickListener(this);
		// 跳转过来时直接进入登录验证
		if (isForward) {
			Bundle bundle = new Bundle();
			bundle.putString("mobile_key", forwardMobile);
			bundle.putBoolean("user_kick_off", isKickOff);
			bundle.putBoolean("is_forward", true);
            if(!StringUtils.stringEmpty(kickOffReason)){
            	bundle.putString("kick_off_reason", kickOffReason);
            }
			AppUtils.startForwardActivity(AppStartActivity.this,
					UserLoginActivity.class, false, bundle);
		}
        //QQ布局
		qqLoginLayout = (LinearLayout) findViewById(R.id.qq_login_layout);
		//微信接入
		wechatLoginlayout=(LinearLayout) findViewById(R.id.wechat_login_layout);
		//微博登录
		weiboLoginLayout=(LinearLayout) findViewById(R.id.weibo_login_layout);
		//第三方登录总布局
		thirdLoginLayout = (LinearLayout) findViewById(R.id.third_login_layout);
		
		qqLoginLayout.setOnClickListener(this);
		wechatLoginlayout.setOnClickListener(this);
		weiboLoginLayout.setOnClickListener(this);
		// A type of 0 shows the third-party buttons and 1 hides them; any other value leaves the
		// visibility from the layout file.
		int apk_type = AppUtils.getApkType(this);
		if(apk_type==0){
			thirdLoginLayout.setVisibility(View.VISIBLE);
		}else if(apk_type==1){
			thirdLoginLayout.setVisibility(View.GONE);
		}
		m_ViewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		m_ViewFlipper.setInAnimation(this, R.anim.ani_left_in);
		m_ViewFlipper.setOutAnimation(this, R.anim.ani_left_out);
		// All four pages share one touch listener, so a swipe on any page goes to the same gesture
		// detector.
		findViewById(R.id.frameLayout1).setOnTouchListener(m_touchListener);
		findViewById(R.id.frameLayout2).setOnTouchListener(m_touchListener);
		findViewById(R.id.frameLayout3).setOnTouchListener(m_touchListener);
		findViewById(R.id.frameLayout4).setOnTouchListener(m_touchListener);
		m_gestureDetector =new GestureDetector(new MyGestureDetector());
		initDots();
	}
	
	
	/**
	 * Expects the R.id.ll layout to hold at least four ImageView children in page order; a
	 * disabled dot marks the current page.
	 */
	private void initDots() {

		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll);
		dots = new ImageView[4];

		// 循环取得小点Dots视图
		for (int i = 0; i < 4; i++) {
			dots[i] = (ImageView) linearLayout.getChildAt(i);
			dots[i].setEnabled(true);
		}

		currentIndex = 0;
		dots[currentIndex].setEnabled(false);
	}

	/**
	 *
	 * 设置当前引导页
	 */
	private void setCurrentDot(int positon) {
		// Disables the new dot, then re-enables the old one tracked by currentIndex, which is
		// updated last.
		dots[positon].setEnabled(false);
		dots[currentIndex].setEnabled(true);

		currentIndex = positon;
	}
	
	private void startFlipperTimer() {
		// The null check keeps a second timer from being started. The timer thread only posts
		// message 1, so the flip itself runs on the handler's thread.
		if (m_TimerFlipper == null) {
			m_TimerFlipper = new Timer();
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					m_hander.sendEmptyMessage(1);
				}

			};// 延迟3000ms后执行，之后每3000ms循环执行run().
			m_TimerFlipper.schedule(timerTask, 3000, 3000);
		}
	}

	private void stopFlipperTimer() {
		if (m_TimerFlipper != null) {
			// A cancelled Timer cannot be scheduled again, so the field is cleared to let
			// startFlipperTimer build a new one.
			m_TimerFlipper.cancel();
			m_TimerFlipper = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_button:
			AppUtils.startForwardActivity(AppStartActivity.this,
					RegisterGetPassActivity.class, false);
			break;
		case R.id.qq_login_layout:
			TencentQQHelper helper=new TencentQQHelper(AppStartActivity.this, this);
			helper.login();
			break;
		case R.id.wechat_login_layout:
			// The request is sent only when the WeChat app is installed; the result comes back
			// through the weixin.auth.success broadcast handled by MyReceiver.
			IWXAPI weixin_api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID",true);
			if(weixin_api.isWXAppInstalled()){
				weixin_api.registerApp("YOUR_WECHAT_APP_ID");
				SendAuth.Req req = new SendAuth.Req(); 
				req.scope = "snsapi_userinfo";
				req.state = "none";
				weixin_api.sendReq(req);
			}else{
				showToast("请先安装微信客户端");
			}
			break;
		case R.id.weibo_login_layout:
			AuthInfo mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "follow_app_official_microblog");
			// Kept in a field so onActivityResult can pass the Weibo SSO result back to it.
			mSsoHandler = new SsoHandler(this, mAuthInfo);
			sinaWeiboSSOHelper = new SinaWeiboSSOHelper(this, this, mSsoHandler,mAuthInfo);
			break;
		case R.id.login_button:
			AppUtils.startForwardActivity(AppStartActivity.this,
					UserLoginActivity.class, false);
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The timer is tied to onStart and onStop, so pages do not flip while the screen is
		// hidden.
		startFlipperTimer();
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopFlipperTimer();
	}

	private Timer m_TimerFlipper;

	/**
	 * Page position kept in step with the flipper, always 0 to 3.
	 */
	private int m_Index = 0;

	/**
	 * Direction of the last move; the timer repeats it, so after a backward swipe the auto-flip
	 * keeps going backward.
	 */
	private boolean m_left = true;

	private ViewFlipper m_ViewFlipper;

	private ImageView[] dots;

	private int currentIndex;

	private GestureDetector m_gestureDetector;

	private SinaWeiboSSOHelper sinaWeiboSSOHelper = null;

	// 建立手势刷新
	View.OnTouchListener m_touchListener = new View.OnTouchListener() {
		// Returns true for every event so the detector sees the whole gesture from the first down
		// event, which a fling needs.
		public boolean onTouch(View v, MotionEvent event) {
			m_gestureDetector.onTouchEvent(event);
			return true;
		}
	};

	/**
	 * Created as an instance field, so it is bound to the looper of the thread that builds the
	 * activity.
	 */
	private Handler m_hander = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (m_left) {
					viewFlipperShowNext();
				} else {
					viewFlipperShowPrevious();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		private static final int SWIPE_MIN_DISTANCE = 90;
		private static final int SWIPE_MAX_OFF_PATH = 250;
		private static final int SWIPE_THRESHOLD_VELOCITY = 200;

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			try {
				// A fling that drifts more than 250 px vertically is ignored.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
					return false;
				}
				// -1 means no swipe, 0 means next page, 1 means previous. For example, e1.x=400
				// and e2.x=250 give 150 > 90, so with |velocityX| > 200 the type is 0.
				int type = -1;
				// right to left swipe
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					type = 0;
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					type = 1;
				}
				if (type != -1) {
					// The running timer is replaced, so the next automatic flip comes a full three
					// seconds after the swipe.
					if (m_TimerFlipper != null) {
						m_TimerFlipper.cancel();
						m_TimerFlipper = null;
					}
					if (type == 0) {
						viewFlipperShowNext();
					}

					if (type == 1) {
						viewFlipperShowPrevious();
					}

					startFlipperTimer();
				}

			} catch (Exception e) {
				// A failing fling is only logged; the method always returns false.
				Log.e("", "onFling error", e);
			}

			return false;
		}
	}

	public void viewFlipperShowNext() {
		// Wraps forward, for example from 3 back to 0, then sets the dot and left-slide animations
		// before flipping.
		m_Index++;
		if (m_Index >= 4) {
			m_Index = 0;
		}

		setCurrentDot(m_Index);

		m_left = true;
		m_ViewFlipper.setInAnimation(AppStartActivity.this, R.anim.ani_left_in);
		m_ViewFlipper
				.setOutAnimation(AppStartActivity.this, R.anim.ani_left_out);
		m_ViewFlipper.showNext();
	}

	public void viewFlipperShowPrevious() {
		// Wraps backward, for example from 0 to 3, using the right-slide animations.
		m_Index--;
		if (m_Index < 0) {
			m_Index = 3;
		}
		setCurrentDot(m_Index);

		m_left = false;
		m_ViewFlipper.setInAnimation(AppStartActivity.this,
				R.anim.ani_right_in);
		m_ViewFlipper.setOutAnimation(AppStartActivity.this,
				R.anim.ani_right_out);
		m_ViewFlipper.showPrevious();
	}


	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A login broadcast closes this screen unless it is already finishing.
			if (intent.getAction().equals("com.voicegame.user.login")) {
				if (!AppStartActivity.this.isFinishing()) {
					AppStartActivity.this.finish();
				}
			}else if(intent.getAction().equals("weixin.auth.success")){
			    // WeChat results are typed as 1; sex defaults to -1 when the extra is missing.
			    ThirdAuthInfo thirdInfo=new ThirdAuthInfo();
			    thirdInfo.setThirdType(1);
			    thirdInfo.setNickName(intent.getStringExtra("nickname"));
			    thirdInfo.setOpenID(intent.getStringExtra("openid"));
			    thirdInfo.setSex(intent.getIntExtra("sex", -1));
			    onAuthSuccess(thirdInfo); 
			}
		}

	}

	@Override
	public void keyCodePressedHome() {

	}

	private SsoHandler mSsoHandler;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only set once the Weibo entry has been tapped; before that, results are not forwarded.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public void onAuthSuccess(ThirdAuthInfo thirdInfo) {
		// A null result is dropped without any message to the user.
		if (thirdInfo != null) {
			appStartController.thirdAuthCheckAlreadRegiterHttpIpl(thirdInfo);
		}
	}

	@Override
	public void onAuthFailure(String errorString) {
		// Failures with an empty message show no toast.
		if (!StringUtils.stringEmpty(errorString)) {
			this.showToast(errorString);
		}
	}

	public void thirdAlreadRegister(final int login_info_state) {
		// Shows a progress dialog, then waits 1500 ms before leaving. A state of 9 opens
		// MainActivity; any other value opens RegisterUserInfoActivity with from_type_key set to
		// 2.
		showProgressDialog(
				StringUtils.getResourcesString(R.string.user_logining), true);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (login_info_state == 9) {
					Bundle bundle = new Bundle();
					AppUtils.startForwardActivity(AppStartActivity.this,
							MainActivity.class, true, bundle);
				} else {
					Bundle bundle = new Bundle();
					// 第三方
					bundle.putInt("from_type_key", 2);
					AppUtils.startForwardActivity(AppStartActivity.this,
							RegisterUserInfoActivity.class, true, bundle);
				}
			}
		}, 1500L);
	}

	public void thirdNoRegister(ThirdAuthInfo thirdInfo) {
		// Copies the third-party type, sex, nickname and open ID into the extras for
		// ThirdRegisterUserInfoActivity.
		Bundle bundle = new Bundle();
		bundle.putInt("third_type", thirdInfo.getThirdType());
		bundle.putInt("third_sex", thirdInfo.getSex());
		bundle.putString("third_nick", thirdInfo.getNickName());
		bundle.putString("third_openid", thirdInfo.getOpenID());
		AppUtils.startForwardActivity(AppStartActivity.this, ThirdRegisterUserInfoActivity.class, false, bundle);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is cleared after it is unregistered, so it is never unregistered twice.
		if (myReceiver != null) {
			this.unregisterReceiver(myReceiver);
			myReceiver = null;
		}
		cancelProgressDialog();
		// Detaches this activity from the Weibo helper so no auth callback arrives after it is
		// destroyed.
		if(sinaWeiboSSOHelper!=null){
			sinaWeiboSSOHelper.removeThirdAuthListener();
		}
        
	}

}
