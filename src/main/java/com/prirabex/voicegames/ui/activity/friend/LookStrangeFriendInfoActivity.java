/*
 * Shows a read-only profile of another user, looked up by the id passed in the intent, and lets
 * the viewer open a report screen or play that user's voice signature. initViewsUIController reads
 * the id and builds the controller. initViewsAndListeners then binds the views, starts the ring
 * progress animation and, for a positive id, asks the controller for the user's basic info.
 * UpdateUserInfo fills the views from a BasicsUserInfo and ends by calling checkFriendSign, which
 * either marks the signature ready at once or asks the controller to download it. The signature
 * row stays unclickable until showDownLoadSignOkUI enables it, and the fields UpdateUserInfo
 * stores are what a sign click forwards to the player screen.
 */
package com.prirabex.voicegames.ui.activity.friend;

import android.os.Bundle;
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
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.event.FastCallBack;
import com.prirabex.voicegames.file.FileManager;
import com.prirabex.voicegames.init.LoginUserSession;
import com.prirabex.voicegames.model.json.BasicsUserInfo;
import com.prirabex.voicegames.net.FileDownloader;
import com.prirabex.voicegames.ui.controller.friend.LookStrangeFriendInfoController;
import com.prirabex.voicegames.ui.utils.PopupWindowUtil;
import com.prirabex.voicegames.ui.view.RoundProgressBar;

/**
 * desc :查看陌生人信息
 */
public class LookStrangeFriendInfoActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = "LookStrangeFriendInfoActivity";
	
	/**
	 * Intent extra key holding the other user's id as a long; when it is missing the id stays 0
	 * and no profile request is made.
	 */
	public static final String FRIEND_USER_ID_KEY = "friend_id";
	/**
	 *  更新扩展信息类型 */
	public static final String Update_Type = "update_type";
	//返回和更多按钮
	private ImageView backImage,moreImage;
	//标题栏区域
	private RelativeLayout titleLayout;
	//签名布局
	private LinearLayout  singLayout;
	//录制好的签名讯息
	private LinearLayout signNewLayout;
	//当前进度
	private int progress = 0 ;
	//好友的签名讯息
	private ImageView signOkImage;
	//好友名字
	private TextView friendNickName;
	//好友头像
	private ImageView friendFaceImage;
	//好友签名
	private TextView signText;
	//按钮文字签名
	private TextView signEmptyText;
	/**
	 * Ring view advanced by the background loop in initStartProgressbar.
	 */
	private RoundProgressBar progressBar;
	//性别年龄
	private TextView friendSexAgeText;
	//星座
	private TextView friendConstellation;
	//地址
	private TextView friendAddress;
	//生日
	private TextView friendBirthday;
	//等级
	private TextView fromUpgradeMinute ;
	//总通话时间
	private TextView sumCallMinute;
	///好友唯一标识
	private long  friendID = 0 ;
	//好友签名的url
	private  String  friendSignUrl = null;
	//好友头像本地存放名字 
	private  String  localFaceNameStr = null;
	//好友性别
	private  int    friendSex = 0 ;
	//好友的昵称
	private  String     userNickName = null;
	//最近通话时间 
	private  String     lastCallTime = null;
	//好友讯息
	private BasicsUserInfo friendInfo;
	
	/**
	 * Created per activity instance in initViewsUIController, handed to the base class through
	 * getUIController, and used for the info request and the signature download.
	 */
	private LookStrangeFriendInfoController lookFriendInfoController;
	
	
	@Override
	public int getContentViewLayoutId() {
		return R.layout.strange_friend_look_info_activity;
	}
	
	public void initViewsUIController(){
		lookFriendInfoController =  new LookStrangeFriendInfoController(this);
		// A missing extra yields 0, which initViewsAndListeners treats as no user to load.
		friendID = getIntent().getLongExtra(FRIEND_USER_ID_KEY, 0);
	}

	@Override
	public BaseController getUIController() {
		return lookFriendInfoController;
	}
	
	@Override
	public void initViewsAndListeners() {
		titleLayout  = (RelativeLayout) findViewById(R.id.title_layout);
		backImage =  (ImageView) findViewById(R.id.title_back);
		moreImage =  (ImageView) findViewById(R.id.title_more);
		backImage.setOnClickListener(this);
		moreImage.setOnClickListener(this);
		progressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar2);
		initStartProgressbar();
		//用户头像讯息
		friendFaceImage  = (ImageView) findViewById(R.id.friend_icon);
		//好友昵称
		friendNickName =  (TextView) findViewById(R.id.friend_nickname);
		//年龄
		friendSexAgeText  = (TextView) findViewById(R.id.friend_sex_age);
		//星座
		friendConstellation =  (TextView) findViewById(R.id.friend_constellation);
		//地址
		friendAddress =  (TextView) findViewById(R.id.friend_address);
		//生日
		friendBirthday = (TextView) findViewById(R.id.show_birthday_text);
		//等级
		fromUpgradeMinute =  (TextView) findViewById(R.id.from_upgrade_minute);
		//总通话时间
		sumCallMinute =  (TextView) findViewById(R.id.sum_call_minute);
		singLayout =  (LinearLayout) findViewById(R.id.sign_layout);
		signNewLayout = (LinearLayout) findViewById(R.id.sign_new_text);
		signText =  (TextView) findViewById(R.id.sign_text);
		//默认显示空
		signEmptyText =  (TextView) findViewById(R.id.sign_empty_text);
		//成功已录制
		signOkImage = (ImageView) findViewById(R.id.recorder_ok_image);
		// setOnClickListener makes the view clickable, so setClickable(false) must come after it;
		// the row becomes clickable again only in showDownLoadSignOkUI, once the signature file is
		// on disk.
		singLayout.setOnClickListener(this);
		//默认设置签名按钮不能点击
		singLayout.setClickable(false);
		// Reads friendID and the controller set in initViewsUIController, so that method must run
		// before this one; only positive ids trigger the request.
		if(friendID > 0 ){
			lookFriendInfoController.getUserBasicsInfo(friendID);
		}
	}
	
	
	/************************************************************************
	 * @param sex 1 ：是女 ， 其他是 男
	 * @Description:配置签名模块的显示和颜色
	 ************************************************************************/
	public  void  updateSignText(int  sex){
		// Only sex 1 gets the female background and text color; any other value, including a
		// default 0, gets the male styling.
		if(sex == 1){
			//说明是女
			signNewLayout.setBackgroundResource(R.drawable.bg_public_item_female);
			signText.setTextColor(StringUtils.getResourceColor(R.color.female_text_color));
		}else{
			signNewLayout.setBackgroundResource(R.drawable.bg_public_item_male);
			signText.setTextColor(StringUtils.getResourceColor(R.color.male_text_color));
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_back:
		{
			this.finish();
		}
			break;
		case R.id.title_more:
		{
			 //显示更多
			 PopupWindowUtil  pupWindow =  new PopupWindowUtil(this);
			 // The popup reports a selection as event 0 with the chosen row index in obj; index 0
			 // is the single report row built below.
			 pupWindow.setFastCallBack(new FastCallBack() {
				@Override
				public void callback(int event, Object obj) {
					switch (event) {
					case 0:
					{
						int  selectIndex = (Integer) obj ;
						switch (selectIndex) {
						case 0:
						{
							//到举报页面
							Bundle reportBundle = new Bundle();
							// Passes the viewed user's id to the report screen under the same
							// friend_id key used elsewhere in this screen.
							reportBundle.putLong("friend_id", friendID);
							reportBundle.putInt("Report_View_Frome", 0);
							AppUtils.startForwardActivity(LookStrangeFriendInfoActivity.this, ReportUserActivity.class, false, reportBundle,true);
						}
							break;
						}
					}
						break;
					}
					
					
				}
			});
			 String[] contentData = {StringUtils.getResourcesString(R.string.popup_item_report)};
			 // Anchored to the title bar, with one entry, which is why only selectIndex 0 is
			 // handled above.
			 pupWindow.showCityManagerPopupWindown(titleLayout,contentData);
		}
		 break;
		case R.id.sign_layout:
		{
			// Forwards what UpdateUserInfo stored (signature url, face name, nickname, sex) plus
			// the id, with view_from 2 and the call button hidden, to PlaySignDialogActivity.
			signNewLayout.setVisibility(View.GONE);
		    Bundle bundle  = new Bundle();
		    bundle.putInt("view_from", 2);
		    bundle.putString("recorder_sign_path", friendSignUrl);
		    bundle.putString("recorder_face_name", localFaceNameStr);
		    bundle.putString("friend_name", userNickName);
		    bundle.putBoolean("is_show_call_button", false);
		    bundle.putString("last_call_time", lastCallTime);
		    bundle.putLong("friend_id", friendID);
		    bundle.putInt("user_sex", friendSex);
		    AppUtils.startForwardActivity(this, PlaySignDialogActivity.class, false, bundle);
		    
		}
		 break;
		default:
			break;
		}
	}
	
	
	@Override
	public void keyCodePressedHome() {

	}
	
	/************************************************************************
	 * @category 显示取得签名的进度
	 ************************************************************************/
	public  void  initStartProgressbar(){
		 // Runs on the shared thread pool, adding 3 to progress every 100 ms while it is at most
		 // 100. The values go 3, 6, …, 99, then 102, so 34 steps take about 3.4 seconds. progress
		 // is a field that is never reset, so a second call after completion ends at once.
		 AppContext.getInstance().getGlobalThreadPools().execute(new Runnable(){
			@Override
			public void run() {
			   while (progress<=100){
				   progress+=3;
	               progressBar.setProgress(progress);
				    try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
	           }
			}});
	}
	
	
	/************************************************************************
	 * @param fillUserInfo 用户的基本讯息
	 * @category 填充用户基本讯息，设置底部签名模块的显示状态
	 ************************************************************************/
	public void UpdateUserInfo(BasicsUserInfo  fillUserInfo){
		// A null argument leaves every view and stored field unchanged.
		if (fillUserInfo  != null) {
			friendInfo =  fillUserInfo;
			//获取到本地的头像名字
			localFaceNameStr = friendInfo.face;
			//获取签名的url
			friendSignUrl =  friendInfo.sign;
			friendSex  =  friendInfo.sex;
			//1.设置用户图片
			if (!StringUtils.stringEmpty(localFaceNameStr)) {
				setImageBitMap(localFaceNameStr, this.friendFaceImage, 2);
			}
			//2.设置用户的昵称
			if (!StringUtils.stringEmpty(friendInfo.nick)){
				userNickName = friendInfo.nick;
				friendNickName.setText(userNickName);
			}else{
				friendNickName.setText(String.valueOf(friendID));
			}
			//3.判断用户的生日信息
			if (!StringUtils.stringEmpty(friendInfo.birth)){
				String birthday = friendInfo.birth;
				friendBirthday.setText(birthday);
				friendSexAgeText.setText(String.valueOf(LoginUserSession.getUserSex(friendSex))+ " "
						+DateFormatUtils.getAge(birthday));
			    //获取月份
			    String month = DateFormatUtils.FormatDataStr_Month(birthday);
			    String day  =  DateFormatUtils.FormatDataStr_Day(birthday);
			    String userConstellation =DateFormatUtils.FormatDataStr_03(Integer.parseInt(month), 
			    		                                                   Integer.parseInt(day));
			    friendConstellation.setVisibility(View.VISIBLE);
				friendConstellation.setText(userConstellation);
			}else{
				// Without a birthday only the sex text is shown and the constellation tag is
				// hidden.
				friendSexAgeText.setText(LoginUserSession.getUserSex(friendSex));
				friendConstellation.setVisibility(View.GONE);
			}
			//4.设置地区
			
			friendAddress.setText("深圳");
			signNewLayout.setVisibility(View.GONE);
			//5.男女的显示UI
			if (friendInfo.sex ==1 ){
				friendSexAgeText.setBackgroundResource(R.drawable.bg_public_bable01_female);
				friendConstellation.setBackgroundResource(R.drawable.bg_public_bable01_female);
				friendAddress.setBackgroundResource(R.drawable.bg_public_bable01_female);
			}else {
				friendSexAgeText.setBackgroundResource(R.drawable.bg_public_level);
				friendConstellation.setBackgroundResource(R.drawable.bg_public_level);
				friendAddress.setBackgroundResource(R.drawable.bg_public_level);
			}
			//6.设置离下一个等级的间隔时间
			fromUpgradeMinute.setText("离LV22还有18分钟");
			//7.总通话时间
			if (friendInfo.cdrTime > 0 ){
				sumCallMinute.setText("共通话" + friendInfo.cdrTime/60 +"分钟");
			}
			//8.基本讯息获取成功，检查对方的签名
            checkFriendSign();
		}
		//总通话时间
		sumCallMinute =  (TextView) findViewById(R.id.sum_call_minute);
	}
	
	/************************************************************************
	 * @category 判断用户的签名是否存在本地,不存在就下载
	 ************************************************************************/
	public  void   checkFriendSign(){
		// An empty url means the user has no signature, so nothing is checked and the row stays
		// unclickable.
		if (!StringUtils.stringEmpty(friendSignUrl)) {
			//1.获取签名文件在本地的保存名字
			String signName = FileDownloader.getNetUrlNameBy(friendSignUrl);
			boolean isDownload = FileManager.checkFileIsExists(FileManager.FileType.Audio, signName);
			//已经下载，更新检查签名ok按钮
			if (isDownload) {
				showDownLoadSignOkUI();
			}else {
				// Not on disk yet, so the controller is asked to download it; the ready state is
				// not shown here.
				lookFriendInfoController.downloadUserSign(friendSignUrl);
			}
		}
	}
	
	/************************************************************************
	 * @category 下载签名成功,播放和录制按钮显示和隐藏控制
	 ************************************************************************/
	public  void showDownLoadSignOkUI(){
		// Enables the sign row click that opens the player, and swaps the empty label for the
		// recorded icon.
		singLayout.setClickable(true);
		signEmptyText.setVisibility(View.GONE);
		signOkImage.setVisibility(View.VISIBLE);
	}
	
}
