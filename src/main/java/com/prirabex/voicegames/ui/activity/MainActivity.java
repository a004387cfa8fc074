/*
 * Runs the app's main screen: a TabHost holding four embedded child activities, driven by a custom
 * bottom bar whose clicks go through onClick to setTabSelection, plus a fifth button that opens a
 * matching screen instead of a tab. onCreate builds the tabs and views, registers MyReceiver, and
 * starts background requests on the global thread pool: an upgrade check, and, for flagged
 * launches on channel 34, a URL fetch. Their parsed results come back as Messages to mHandler on
 * the main thread, which may open dialogs. MyReceiver reacts to broadcasts for unread counts, exit
 * and kick-off (both routed to showStartActivity), upgrade progress and an overlay mask.
 * customizeDialogs and openInterfaceUrl carry state between the handler, the dialogs and the
 * receiver.
 */
package com.prirabex.voicegames.ui.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbevio.sd.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.prirabex.voicegames.AppContext;
import com.prirabex.voicegames.common.AppUtils;
import com.prirabex.voicegames.common.NetworkUtils;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.db.DB_Message;
import com.prirabex.voicegames.init.AppSharedData;
import com.prirabex.voicegames.init.LogUtils;
import com.prirabex.voicegames.init.LoginUserSession;
import com.prirabex.voicegames.media.MyRingAudio;
import com.prirabex.voicegames.model.json.JsonNewVersionInfo;
import com.prirabex.voicegames.model.json.JsonPPBean;
import com.prirabex.voicegames.net.ResponseListener;
import com.prirabex.voicegames.net.ResponseParse;
import com.prirabex.voicegames.service.SendBroadCastToServiceUtils;
import com.prirabex.voicegames.ui.activity.call.Calling_In_Activity;
import com.prirabex.voicegames.ui.activity.call.MatchingActivity;
import com.prirabex.voicegames.ui.activity.setting.PublicWebModuleActivity;
import com.prirabex.voicegames.ui.activity.user.AppStartActivity;
import com.prirabex.voicegames.ui.dialog.CustomizeDialogs;
import com.prirabex.voicegames.voip.ImSession;
import com.prirabex.voicegames.webapi.AccountApi;
import com.prirabex.voicegames.webapi.DictionariesApi;

/**
 * APP首页
 */
public class MainActivity extends TabActivity implements View.OnClickListener {
	
	public static final String TAG = "MainActivity";
	
    /**
     * Keys from here through NAT_PORT_KEY are read from a service-launched intent in
     * appBackgroundSwitchFront and copied into the Bundle for the incoming-call screen.
     */
    public static final String FRIEND_ID = "friend_id";// 用户名,号码
    
    public static final String TALK_ID_KEY = "talk_id";// 会话id
    
    /**
     * Boolean extra; only when it is true does appBackgroundSwitchFront open the incoming-call
     * screen.
     */
    public static final String IS_SERVICE_OPEN = "is_service_open";
    
    public static final String NAT_IP_KEY = "natip";
    
    public static final String NAT_KEYVALUE_KEY = "natkeyvalue";
    
    public static final String NAT_PORT_KEY = "natport";
    
    //--------------------------
    // 退出App全局监听字符串
    public final static String APP_EXIT_ACTION = "main.app.exit"; 
    /**
     * Broadcast action that returns the user to the start screen with the kick-off flag set and
     * the intent's "reason" extra as the message.
     */
    public final static String APP_KICK_OFF = "main.user.kickoff";
    /**
     * Extra key on an APP_EXIT_ACTION intent; its string is passed to showStartActivity as the
     * reason text, with the kick-off flag false.
     */
    public final static String APP_EXIT_FAILURE_STR = "main.app.exit.failure";
    /**
     * Overwritten on every appBackgroundSwitchFront call, so it reflects only the latest intent.
     */
    public boolean isFromSevice = false;
    /**
     * Built in showUpgradeInfoDialog and null before that, so MyReceiver checks it before
     * forwarding upgrade progress.
     */
    public CustomizeDialogs customizeDialogs = null;
    
    /**
     * mHandler has cases only for the two success codes; failure messages reach its default branch
     * and are dropped.
     */
    public static final int Check_APP_Upgrade_SUCCESS = 11;//检查App升级成功
    public static final int Check_APP_Upgrade_FAILURE = 22;//检查App升级失败
    
    public static final int GET_PP_URL_SUCCESS = 1;//获取PP助手地址成功
    public static final int GET_PP_URL_FAILURE = 2;//获取PP助手地址失败
    //----------
    // 控件定义    
    private TabHost tabHost;     
    // 对应 ImageView
    private ImageView communityImage,connectionImage,friendImage,userImage,discoverImage;
    // 对应 TextView
    private TextView communityText,friendText,userText,discoverText,readText;
    // 对应 LayoutView
    private View communityLayout,connectionLayout,friendLayout,userLayout,discoverLayout;
    // 底部导航线的颜色变成色
    private LinearLayout bottomTabLayout; 
    // 遮罩背景的不透明图层
    private RelativeLayout showMask_layout = null;
    /**
     * The guide content inside the mask; the popup broadcast shows the mask with this content
     * hidden.
     */
    private LinearLayout showMask_content_layout = null;
    
    
    // 对应的子Activity
    private Intent bbsIntent,discoverIntent,friendIntent,userIntent;
    
    //-----------
    // 判断是否i从pp助手打开main,来弹出pp助手登录界面
    public boolean isFristMobileRegister = false;
    /**
     * Boolean intent extra copied into isFristMobileRegister in onCreate; false when absent.
     */
    public static final String PP_Flag = "is_first_mobile_register";
    
    // 广播接收者
    private MyReceiver myReceiver;
    /**
     * Filter for the custom actions MyReceiver handles; registered in initViewsUI and unregistered
     * in onDestroy.
     */
    private IntentFilter intentFilter;
    
    // 开启PP助手的Interface
    public String openInterfaceUrl = null;
       
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first, because every findViewById and getTabHost call below
		// depends on it.
		setContentView(R.layout.activity_main);
		
		// Registering with AppContext lets finishAllActivity in showStartActivity close this
		// screen; onDestroy removes it again.
		AppContext.getInstance().addActivity(this);
		
		isFristMobileRegister = getIntent().getBooleanExtra(PP_Flag, false);
		
		// Views must exist before initViewsUI registers MyReceiver, because the receiver touches
		// readText and the mask layouts.
		initViewsAndListeners();
		initViewsUI();
		
		//如果用户还没打开过首页 就显示这个遮罩层引导用户
		if(!AppSharedData.isAlreadOpenMain()){
			showMask_layout.setVisibility(View.VISIBLE);
			showMask_content_layout.setVisibility(View.VISIBLE);
			// An alpha of 180 out of 255 makes the mask background about 70% opaque.
			showMask_layout.getBackground().setAlpha(180);
			showMask_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showMask_layout.setVisibility(View.GONE);
					// Recording the first open means the mask is not shown on later launches, and
					// it lets mHandler show the dialog directly if the URL arrives after this
					// click.
					AppSharedData.setFirstOpenMainState();
					//判断是否从PP助手打开
					if(isFristMobileRegister&&StringUtils.getChannelCode()==34){
						if(!StringUtils.stringEmpty(openInterfaceUrl)){
							showPPZhushouDialog(openInterfaceUrl);
						}
					}
				}
			});
		}
		
		//判断是否从PP助手打开
		if(isFristMobileRegister&&StringUtils.getChannelCode()==34){
			// Only flagged launches on channel 34 fetch the URL.
			openWebviewByPPzhushou();
		}
        
		//发送用户登录广播
		sendBroadcast(new Intent("com.voicegame.user.login"));
				
		//检查App版本
	    checkAppUpgradeIpl();
	    
	    //Online Config
	    OnlineConfigAgent.getInstance().updateOnlineConfig(this);
	    // The online value is read right after an update is requested, so the value cached from an
	    // earlier fetch may be used.
	    OnlineConfigAgent.getInstance().setDebugMode(false);
	    String keyStr = "OnlineBuddy_ResetTime";
	    String keyValueStr = OnlineConfigAgent.getInstance().getConfigParams(this,keyStr);
	    // An empty value leaves the stored reset time unchanged.
	    if(!StringUtils.stringEmpty(keyValueStr)){
	    	long resetTime = 60L;
	    	// A value that does not parse keeps the default: "abc" stores 60, "120" stores 120,
	    	// and "0" or "-5" store nothing because of the positive check.
	    	try{
	    		resetTime = Long.parseLong(keyValueStr);
		    }catch (Exception e) {
		    }
	    	if(resetTime>0L){
	    		AppSharedData.setDiscoverResetTime(resetTime);
	    	}
	    }
	}
	
	//-------------------------------
	// 工具类方法    begin    
    public void initViewsUI(){
    	// The receiver is created and registered only here, so initViewsUI must run once per
    	// onCreate.
    	myReceiver = new MyReceiver();
		intentFilter = new IntentFilter();
		//广播接受者
		intentFilter.addAction("message_state_update_action");
		intentFilter.addAction("message_receiver_action");
		intentFilter.addAction(MainActivity.APP_EXIT_ACTION);
		intentFilter.addAction(APP_KICK_OFF);
		intentFilter.addAction("com.voicegame.service.upgrade_start");
		intentFilter.addAction("com.voicegame.service.upgrade_downing");
		intentFilter.addAction("com.voicegame.service.upgrade_stop");
		
		intentFilter.addAction("plant_list_open_popupwindow_action");
		intentFilter.addAction("plant_list_dismiss_popupwindow_action");
		
		this.registerReceiver(myReceiver,intentFilter);
		
		// Handles the intent that created the activity; later intents are handled in onNewIntent.
		this.appBackgroundSwitchFront(getIntent());
    }
	
    /**
     * The tag given here is the key that setTabSelection later passes to setCurrentTabByTag.
     */
    private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon, Intent content) {  
        return tabHost.newTabSpec(tag).setIndicator(getString(resLabel),   
                getResources().getDrawable(resIcon)).setContent(content);  
    }  
    
    @Override
	protected void onRestart() {
		super.onRestart();
		//如果imsession已经取消了,不会触发onTranceportFailed回调,所以主动触发断网流程,保证会被强制踢出去登陆界面
    	if(ImSession.GetInstance().GetLoginStatus()== 0){
    		ImSession.onTransportFailed();
    	}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		this.appBackgroundSwitchFront(intent);
		super.onNewIntent(intent);
	}
	
	/**
	 * APP从后台切换到前台需要接受处理的信息
	 * 
	 * @param intent
	 */
	public void appBackgroundSwitchFront(Intent intent) {
		// Defaults to false, so an intent without the extra leaves the call screen closed.
		isFromSevice = intent.getBooleanExtra(IS_SERVICE_OPEN, false);
		if (isFromSevice) {
			// IM抓取事件
			Bundle bundle = new Bundle();
			bundle.putString(FRIEND_ID,intent.getStringExtra(FRIEND_ID));
			// Missing int extras become 0; "proxyport" is filled from the same NAT_PORT_KEY extra,
			// so it always equals the natport value.
			bundle.putInt(TALK_ID_KEY,intent.getIntExtra(TALK_ID_KEY, 0));
			bundle.putString(NAT_IP_KEY,intent.getStringExtra(NAT_IP_KEY));
			bundle.putInt(NAT_PORT_KEY,intent.getIntExtra(NAT_PORT_KEY, 0));
			bundle.putInt("proxyport", intent.getIntExtra(NAT_PORT_KEY, 0));
			bundle.putInt(NAT_KEYVALUE_KEY, intent.getIntExtra(NAT_KEYVALUE_KEY, 0));

			AppUtils.startForwardActivity(this, Calling_In_Activity.class,false,bundle,true);
		}
	}
    
    /**
    * 创建初始化UI布局
    */  
    @SuppressWarnings("deprecation")  
    public void initViewsAndListeners() {  
        // getTabHost requires the layout to contain a TabHost with the framework's tabhost id.
        tabHost = this.getTabHost();  
          
        discoverIntent = new Intent(this, DiscoverActivity.class);
        friendIntent = new Intent(this, ContactChatTabActivity.class);
        userIntent = new Intent(this, UserActivity.class);
        bbsIntent = new Intent(this, BBs_Main_Activity.class);
          
        // Only four tabs exist; the connection button has no tab and opens a separate screen.
        tabHost.addTab(buildTabSpec("discover_tab", R.string.tab_two_text,   
                R.drawable.tab_discover_normal, discoverIntent));  
        tabHost.addTab(buildTabSpec("friend_tab", R.string.tab_three_text,   
                R.drawable.tab_friend_normal, friendIntent)); 
        tabHost.addTab(buildTabSpec("user_tab", R.string.tab_four_text,   
                R.drawable.tab_user_normal, userIntent));
        tabHost.addTab(buildTabSpec("bbs_tab", R.string.tab_five_text,   
                R.drawable.tab_community_normal, bbsIntent));
        
        // readText is needed before updateNewImageState runs on the next line.
        readText = (TextView)findViewById(R.id.show_new_notify); 
        updateNewImageState();  
        
        connectionLayout =  findViewById(R.id.tab_connection_layout) ;
        discoverLayout = findViewById(R.id.tab_discover_layout) ;
        friendLayout = findViewById(R.id.tab_friend_layout) ;
        userLayout = findViewById(R.id.tab_user_layout) ;
        communityLayout = findViewById(R.id.tab_community_layout) ;
        
        // 显示用户遮罩层
        showMask_layout = (RelativeLayout)findViewById(R.id.show_mask_layout);
        showMask_content_layout = (LinearLayout)findViewById(R.id.mast_content_layout);
        
        connectionLayout.setOnClickListener(this);
        discoverLayout.setOnClickListener(this);
        friendLayout.setOnClickListener(this);
        userLayout.setOnClickListener(this);
        communityLayout.setOnClickListener(this);
        // 对应Hover 状态
        connectionImage = (ImageView) findViewById(R.id.tab_connection_image);
        discoverImage = (ImageView) findViewById(R.id.tab_discover_image);
        friendImage = (ImageView) findViewById(R.id.tab_friend_image);
        userImage = (ImageView) findViewById(R.id.tab_user_image);
        communityImage = (ImageView) findViewById(R.id.tab_community_image);
        // 对应字体的颜色值
        discoverText = (TextView) findViewById(R.id.tab_discover_text);
        friendText = (TextView) findViewById(R.id.tab_friend_text);
        userText = (TextView) findViewById(R.id.tab_user_text);
        communityText = (TextView) findViewById(R.id.tab_community_text);
        
        bottomTabLayout = (LinearLayout) findViewById(R.id.tab_bottom_layout);
        
        // 默认显示社区tab页
        setTabSelection(4);
      
    }
    
    /**
     * 刷新新消息的状态显示
     */
    public void updateNewImageState(){  
        // Example: 0 unread hides the badge, 5 shows "5", and 150 shows "99+".
        int size = DB_Message.getMessageNotReadCount();
        if(size >0 ){
    	   readText.setVisibility(View.VISIBLE);               
	     	if(size>99){   
            	readText.setText("99+");
            	
	     	}else{
	    	    readText.setText(String.valueOf(size));
	     	}
       }else{
           readText.setVisibility(View.GONE);            
       } 
    }
    
    @Override  
    public void onClick(View v) {  
        // The connection button does not change the selected tab; it goes through
        // startMatchActivity's network checks instead.
        switch (v.getId()) {  
	        case R.id.tab_connection_layout:  
	        	this.startMatchActivity();
	        	
	            break;  
	        case R.id.tab_discover_layout:  		
	            setTabSelection(1);
	            break;  
	        case R.id.tab_friend_layout:  		
	            setTabSelection(2);  	            
	            break; 
	        case R.id.tab_user_layout:  		
	            setTabSelection(3);
	            break;  
	        case R.id.tab_community_layout:  		
	            setTabSelection(4);
	            break;  
	        default:  
	            break;  
        }  
    }  
    
    
    public void startMatchActivity(){
    	// A fast double tap is ignored; otherwise no network shows one toast, a 2G connection
    	// shows another, and only a usable connection starts MatchingActivity.
    	if (!AppUtils.isFastDoubleClick ()) {
			if (!NetworkUtils.isNetworkAvailable(MainActivity.this)) {
		    	Toast.makeText(MainActivity.this, StringUtils.getResourcesString(R.string.net_disconnect_error),Toast.LENGTH_SHORT).show();	    	
	    	} else if (NetworkUtils.netStateIs2G(MainActivity.this)) {
		    	Toast.makeText(MainActivity.this, StringUtils.getResourcesString(R.string.net_disconnect_2g),Toast.LENGTH_SHORT).show();	    	
	    	} else {
	    		Bundle b = new Bundle();
	    		AppUtils.startForwardActivity(MainActivity.this, MatchingActivity.class, false, b, true);
	    	}
		}
    }
  
    /** 
     * 根据传入的index参数来设置选中的tab页。 
     *  
     * @param index 
     *            每个tab页对应的下标。0表示连线，1表示发现，2表示好友，3表示我的，4表示社区。 
     */  
    private void setTabSelection(int index) {  
        // clearSelection resets every icon and colour first, so the switch below only has to
        // highlight the chosen one.
        clearSelection(index);  
       
        int textColor = StringUtils.getResourceColor(R.color.tab_text_sel_color);
        switch (index) {  
        // Index 0 does not switch the TabHost; it marks the connection icon and launches
        // ConnectionActivity.
        case 0:  
        	connectionImage.setImageResource(R.drawable.tab_connection_sel);  
        	AppUtils.startForwardActivity(this,ConnectionActivity.class,false);
        	
            break;  
        case 1:  
            discoverImage.setImageResource(R.drawable.tab_discover_sel);  
            discoverText.setTextColor(textColor);
            tabHost.setCurrentTabByTag("discover_tab");
            break;  
            
        case 2:  
            friendImage.setImageResource(R.drawable.tab_friend_sel);  
            friendText.setTextColor(textColor);
            // 显示对应的页签
            tabHost.setCurrentTabByTag("friend_tab");
            break;  
        case 3:  
            userImage.setImageResource(R.drawable.tab_user_sel);
            // 修改字体颜色
            userText.setTextColor(textColor);
            // 显示对应的页签
            tabHost.setCurrentTabByTag("user_tab");
            break; 
            
        case 4:  
            communityImage.setImageResource(R.drawable.tab_community_sel);  
            communityText.setTextColor(textColor);
            // 显示对应的页签
            tabHost.setCurrentTabByTag("bbs_tab");
            break;
        default:  
            break;  
        }
        // Every tab index except 0 sends the return_desktop broadcast.
        if(index!=0){
        	this.sendBroadcast(new Intent("com.voicegame.return_desktop"));
        }
    }  
  
    /** 
     * 清除掉所有的选中状态。 
     */  
    private void clearSelection(int index) {  
        connectionImage.setImageResource(R.drawable.tab_connection_normal);  
        discoverImage.setImageResource(R.drawable.tab_discover_normal);  
        friendImage.setImageResource(R.drawable.tab_friend_normal);
        userImage.setImageResource(R.drawable.tab_user_normal);  
        communityImage.setImageResource(R.drawable.tab_community_normal);
      
        int textColor;
        // Index 0 uses the alternate bar background and transparent label text; every other index
        // uses the normal bar and hint colour.
        if(index!=0){
        	bottomTabLayout.setBackgroundResource(R.drawable.bg_public_tab_bar);
        	textColor = StringUtils.getResourceColor(R.color.default_hint_color);
        }else{
        	bottomTabLayout.setBackgroundResource(R.drawable.bg_public_tab_bar_one);
        	textColor = StringUtils.getResourceColor(R.color.text_transparent_color);
        }
        discoverText.setTextColor(textColor);
        friendText.setTextColor(textColor);
        userText.setTextColor(textColor);
        communityText.setTextColor(textColor);
    }  
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Any ring still playing from a call screen is stopped whenever the main screen comes back
    	// to the front.
    	MyRingAudio.getCallMusicPlayer().stopPlaying();
    	
		//如果imsession已经取消了,不会触发onTranceportFailed回调,所以主动触发断网流程,保证会被强制踢出去登陆界面
    	if(ImSession.GetInstance().GetLoginStatus()== 0){
    		ImSession.onTransportFailed();
    		LogUtils.IM_Login_Log("#### IM_JNI onTransportFailed 1");
    	}
    	
    	// The analytics agent's onResume here and onPause below must be called in pairs to time
    	// the session.
    	MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Nulling the field after unregistering keeps a second onDestroy pass from unregistering
    	// twice.
    	if (myReceiver != null){
            unregisterReceiver(myReceiver);
            myReceiver = null;
        }
    	AppContext.getInstance().removeActivity(this);
    }
    
    @Override
	public boolean dispatchKeyEvent(KeyEvent event) {		
		// Only the key-down of Back is taken; the task goes to the background instead of finishing
		// this activity, and returning true stops default Back handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK&& event.getAction() == KeyEvent.ACTION_DOWN) {			 
			sendBroadcast(new Intent("com.voicegame.return_desktop"));
			//将主activity设为背景不再关闭
			moveTaskToBack(false);
			return true; 
		}
		return super.dispatchKeyEvent(event);
	}
    
    //---------------
    // 检查App版本升级
    public void checkAppUpgradeIpl(){
    	// The HTTP call runs on a pool thread, so the parse callbacks post Messages to mHandler
    	// rather than touching views.
    	AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {	
			@Override
			public void run() {
				String httpResultStr = DictionariesApi.getInstance().getAppUpgrade(1);
				ResponseParse.getInstance().parseJsonData(httpResultStr, JsonNewVersionInfo.class, new ResponseListener() {
					@Override
					public void requestSuccess(Object bean) {
						Message msg = new Message();
						msg.what = Check_APP_Upgrade_SUCCESS;
						msg.obj = bean;
						mHandler.sendMessage(msg);
					}
					@Override
					public void requestFailure(int errorCode, String failureStr) {
						Message msg = new Message();
						msg.what = Check_APP_Upgrade_FAILURE;
						msg.obj = failureStr;
						mHandler.sendMessage(msg);
					}
				});
			}
		});
    }
    
    /**
     * 广播接受者
     *
     */
    class MyReceiver extends BroadcastReceiver {
        /**
         * A receiver registered this way runs onReceive on the main thread, so it can update views
         * directly.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
             if("message_state_update_action".equals(action)
	             	 ||"message_receiver_action".equals(action)){	             	 
			         updateNewImageState();//新消息改变了  刷新消息通知底部状态  
			     }else if(MainActivity.APP_EXIT_ACTION.equals(action)){
			    	    String exitFailureMobile = intent.getStringExtra(MainActivity.APP_EXIT_FAILURE_STR);
			    	    showStartActivity(false,exitFailureMobile);
			     }else if(MainActivity.APP_KICK_OFF.equals(action)){
						String reason = intent.getStringExtra("reason");
						showStartActivity(true,reason);
			     }else if("com.voicegame.service.upgrade_start".equals(action)){
						// Upgrade broadcasts arriving before any upgrade dialog exists are
						// ignored.
						if(customizeDialogs!=null){
							customizeDialogs.appStartUpgrade();
						}
			     }else if("com.voicegame.service.upgrade_downing".equals(action)){
						// Progress defaults to 0 when the extra is missing.
						long upgrade_progress = intent.getLongExtra("progress", 0);
						if(customizeDialogs!=null){
							customizeDialogs.appUpgradeing(upgrade_progress);
						}
			     }else if("com.voicegame.service.upgrade_stop".equals(action)){
						if(customizeDialogs!=null){
							customizeDialogs.appEndUpgrade();
						}
						// The main screen finishes when the upgrade stops, whether or not a dialog
						// was shown.
						MainActivity.this.finish();
			     }else if("plant_list_open_popupwindow_action".equals(action)){
			    	 // The mask is shown without its guide content, at alpha 150 of 255, about 59%
			    	 // opaque.
			    	 showMask_layout.setVisibility(View.VISIBLE);
			    	 showMask_content_layout.setVisibility(View.GONE);
			    	 showMask_layout.getBackground().setAlpha(150);
			     }else if("plant_list_dismiss_popupwindow_action".equals(action)){
			    	 showMask_layout.setVisibility(View.GONE);
			     }
        }
   }  
    
    // 退出本界面所有逻辑进入启动APP的最初界面
    private void showStartActivity(boolean isKickOff,String mobile){
		// All registered activities, this one included, are finished before the start screen is
		// opened.
		AppContext.getInstance().finishAllActivity();
		
		int loginType = LoginUserSession.getInstance().getLoginType();
		// Login type 0 passes the stored user name, the kick-off flag and any non-empty reason;
		// every other type opens the start screen with no extras.
		if(loginType == 0){ 
			Bundle b = new Bundle();
	    	b.putBoolean("is_forward", true);
	    	b.putString("is_forward_mobile",LoginUserSession.getInstance().getUserName());
	    	
	    	b.putBoolean("kick_off_flag", isKickOff);
	    	if(!StringUtils.stringEmpty(mobile)){
	    		b.putString("kick_off_reason", mobile);
	    	}
	    	AppUtils.startForwardActivity(this, AppStartActivity.class,true,b);	
		}else {
			AppUtils.startForwardActivity(this, AppStartActivity.class,true);
		}
		//设置Activity进场和退场的效果
		this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		// kickoff is called after the start screen has been launched.
		AppContext.getInstance().getApplication().kickoff();
    }
    
    /**
     * 第一次进入主页,从PP助手进入,
	 * 弹出pp助手的Dialog
     */
    public void showPPZhushouDialog(final String interfaceUrl){
    	// A new dialog is built on every call, and a reference to it is kept only in this method.
    	final CustomizeDialogs ppDialog = new CustomizeDialogs(this);
		final String message = "\u6b22\u8fce\u4e0b\u8f7d\u6696\u6696\u4ea4\u53cb(pp\u52a9\u624b\u4e13\u5c5e\u7248)\uff0c\n\u606d\u559c\u4f60\u83b7\u5f97\u4e3a\u671f\u4e00\u6708\u7684\u7231\u5947\u827avip\u8d26\u53f7";
		ppDialog.setMessage(message);	
		
		ppDialog.setCanceledOnTouchOutside(true);
		ppDialog.setCancelable(true);			
		// Left and right button labels, in that order; the callback below handles each button.
		ppDialog.setButtonText("\u53d6\u6d88","\u9886\u53d6");
		ppDialog.setButtonProperty(new CustomizeDialogs.IDialogsCallBack(){
			@Override
			public void DialogsCallBack(CustomizeDialogs.ButtonType buttonType,CustomizeDialogs thisDialogs) {
				switch (buttonType) {
					case leftButton:
						ppDialog.dismiss();
						break;
					case rightButton:
						ppDialog.dismiss();
						// The right button always closes the dialog, but opens the web module only
						// when interfaceUrl is non-empty; the URL is passed as the data query
						// parameter.
						if(!StringUtils.stringEmpty(interfaceUrl)){
		        			String httpUrl = "http://www.chatapp.example/h5/index.php?action=qiy&data="+interfaceUrl;
		        			
		        			Bundle b = new Bundle();
		        			b.putInt("viewFrom", 3);
		        			b.putInt("title_color", 2);	      							
		        			b.putString("title_name", "\u6709\u5956\u4e0b\u8f7d");
		        			b.putString("url_path",httpUrl);
		        			
		        			AppUtils.startForwardActivity(MainActivity.this,PublicWebModuleActivity.class,false,b,true);	
						}
						break;
					default:
						break;
				}				
			}
		});		
		ppDialog.show();		
    }
    
    // 请求PP助手的
    public void openWebviewByPPzhushou(){    	
    	// Without a network, a failure message is posted right away and no request is made.
    	if(!NetworkUtils.isNetworkAvailable(this)){
    		mHandler.sendEmptyMessage(GET_PP_URL_FAILURE);
    	}else{
    		AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {
    			@Override
    			public void run() {
    				String httpResultStr = AccountApi.getInstance().ppEncryption();
    				
    				ResponseParse.getInstance().parseJsonData(httpResultStr, JsonPPBean.class, new ResponseListener() {
    					@Override
    					public void requestSuccess(Object bean) {
    						Message msg = new Message();
    						msg.what = GET_PP_URL_SUCCESS;
    						msg.obj = bean;
    						mHandler.sendMessage(msg);
    					}
    					@Override
    					public void requestFailure(int errorCode, String failureStr) {
    						Message msg = new Message();
    						msg.what = GET_PP_URL_FAILURE;
    						msg.obj = failureStr;
    						mHandler.sendMessage(msg);
    					}
    				});
    			}
    		});
    	}
    }
    
    /**
	 * 显示升级信息更新的Dialog
	 */
    public void showUpgradeInfoDialog(final JsonNewVersionInfo.VersionInfo versionInfo,final boolean isForcedUpgrade){
		// Each call replaces the field, so later upgrade broadcasts reach only the newest dialog.
		customizeDialogs = new CustomizeDialogs(this);
		//显示版本信息Dialog
		String showDesContent = versionInfo.getDesc();
		if(!StringUtils.stringEmpty(showDesContent)){
			
			// Replacement runs only when the first semicolon is after index 0: "a;b" becomes two
			// lines, while ";a;b" is left unchanged.
			if(showDesContent.indexOf(";")>0){
				showDesContent = showDesContent.replace(";", "\n");
			}
			customizeDialogs.setMessage(showDesContent);
		}
		
		// 强制提示升级
		if (isForcedUpgrade) {
			// Forced upgrade: a single button, and the dialog cannot be cancelled by Back or an
			// outside touch.
			customizeDialogs.setButtonText(StringUtils.getResourcesString(R.string.btn_upgrade), null);
			customizeDialogs.setCanceledOnTouchOutside(false);
			customizeDialogs.setCancelable(false);
			customizeDialogs.setSingleButton(new CustomizeDialogs.IDialogsCallBack() {
				@Override
				public void DialogsCallBack(CustomizeDialogs.ButtonType buttonType,CustomizeDialogs thisDialogs) {
					// The dialog is not dismissed here; it stays open while the service's upgrade
					// broadcasts update it through MyReceiver.
					customizeDialogs.setSingleButtonClickable();
					//发送广播到Service通知到Service开始升级
					 SendBroadCastToServiceUtils.sendBroad_AppUpgrade(versionInfo);
				}
			});
		} else {
			// The version is recorded as declined as soon as the optional dialog is shown, so the
			// next check that returns the same version skips the dialog.
			AppSharedData.setUserNoUpgradeCurrentVersion(versionInfo.getVer());
			customizeDialogs.setButtonText(StringUtils.getResourcesString(R.string.btn_cancle),StringUtils.getResourcesString(R.string.btn_upgrade));
			
			customizeDialogs.setCanceledOnTouchOutside(true);
			customizeDialogs.setCancelable(true);
			customizeDialogs.setButtonProperty(new CustomizeDialogs.IDialogsCallBack() {
				@Override
				public void DialogsCallBack(CustomizeDialogs.ButtonType buttonType,CustomizeDialogs thisDialogs) {
					switch (buttonType) {
						case leftButton:
							customizeDialogs.dismiss();
							break;
						case rightButton:
							if(customizeDialogs!=null){
								customizeDialogs.dismiss();
							}
							
							//发送广播到Service通知到Service开始升级
							SendBroadCastToServiceUtils.sendBroad_AppUpgrade(versionInfo);
							break;
						default:
							break;
					}
				}
			});
		}
		customizeDialogs.show();
    }
    
    /**
     * 主线程通用的Handler
     */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case GET_PP_URL_SUCCESS:
					// The URL is stored even when the mask is still up; in that case the mask
					// click shows the dialog later.
					if(msg.obj!=null){
						JsonPPBean requestResult = (JsonPPBean)msg.obj;
						if(requestResult.data!=null&&requestResult.data.output!=null){
							String openUrl = requestResult.data.output;
							if(!StringUtils.stringEmpty(openUrl)){							
								openInterfaceUrl = openUrl;
								//判断是否已打开过主页,并判断是否是pp助手进入
								if(AppSharedData.isAlreadOpenMain()){
									if(isFristMobileRegister&&StringUtils.getChannelCode()==34){
										if(!StringUtils.stringEmpty(openInterfaceUrl)){
											showPPZhushouDialog(openInterfaceUrl);
										}
									}
								}
							}
						}
					}
					break;
				case Check_APP_Upgrade_SUCCESS:
					if(msg.obj!=null){
						JsonNewVersionInfo jsonNewVersionInfo = (JsonNewVersionInfo) msg.obj;
						if (jsonNewVersionInfo != null && jsonNewVersionInfo.data != null) {
							final JsonNewVersionInfo.VersionInfo versionInfo = jsonNewVersionInfo.data;
							String currentVersionStr = AppUtils.getApkVersion(AppContext.getInstance().getApplication());
							if(!StringUtils.stringEmpty(currentVersionStr) && !StringUtils.stringEmpty(versionInfo.getVer())){
								// Order comes from comparing the dot-separated parts, by number
								// where both are digits, and only a positive result counts as
								// newer. Equal or empty version strings never open a dialog.
								int versionCode = AppUtils.compareVersion(versionInfo.getVer(), currentVersionStr);
								if(versionCode>0){
									// isUpdate 1 always shows the forced dialog, 0 shows the
									// optional one unless this exact version was declined, and any
									// other value shows nothing.
									if(versionInfo.getIsUpdate() == 1){// 强制提示升级
										showUpgradeInfoDialog(versionInfo,true);
									}else if(versionInfo.getIsUpdate() == 0){// 选择升级
										// 用户已选择不升级此版本则忽略
										String userNoUpgradeVersion = AppSharedData.getUserNoUpgradeCurrentVersion();
										if(!StringUtils.stringEmpty(userNoUpgradeVersion)&&userNoUpgradeVersion.equals(versionInfo.getVer())){
											// 当前版本用户已经不升级了
										}else{
											showUpgradeInfoDialog(versionInfo,false);
										}
									}
								}
							}
						}
					}
					break;
				default:
					break;
			}
		}
	};
}
