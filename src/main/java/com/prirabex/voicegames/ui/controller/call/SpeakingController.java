/*
 * Runs the in-call screen. startTimer counts elapsed call time on a java.util.Timer thread and
 * sends TIMER_UPDATE each second to mHandler, which formats the time and shows it in the activity.
 * Each server request runs through asynCall, parses the JSON reply and posts a success or failure
 * message to that same handler, so the activity is only touched from the handler's thread. The
 * friendID recorded by getUserBasicsInfo is reused by the automatic friend request at three
 * minutes and by ADD_FRIEND_SUCCESS. setSpeakingTime updates the notification's time text only
 * while the call screen is not showing.
 */
package com.prirabex.voicegames.ui.controller.call;

import android.app.Notification;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.base.BaseRunnable;
import com.prirabex.voicegames.init.LoginUserSession;
import com.prirabex.voicegames.model.json.BasicsFriendInfo;
import com.prirabex.voicegames.model.json.JsonBasicsBean;
import com.prirabex.voicegames.model.json.JsonFriendListBean;
import com.prirabex.voicegames.model.json.JsonUserRequestInfoBean;
import com.prirabex.voicegames.net.ResponseListener;
import com.prirabex.voicegames.net.ResponseParse;
import com.prirabex.voicegames.tool.StatisticalPointUtils;
import com.prirabex.voicegames.ui.activity.call.SpeakingActivity;
import com.prirabex.voicegames.ui.utils.NotificationHelper;
import com.prirabex.voicegames.webapi.AccountApi;
import com.prirabex.voicegames.webapi.FriendApi;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 聊天界面控制器
 * 
 * 1，显示用户基本信息
 * 2，开启定时器，显示当前通话时长
 * 3，第一次通话满3分钟，发送好友请求
 * 4，通话结束，更新好友通话时长
 * 
 */

public class SpeakingController extends BaseController {
	public final static String TAG = "SpeakingController";
	private SpeakingActivity callingActivity;
	private Handler mHandler;
	// 推送调用ID
	public static final int ID = 1;
	public Notification notification;
	
	private static final int TIMER_UPDATE = 1;
	public int speakType = 0;
	public boolean isFriend = false;
	
	// 定时器
	private Timer timer = null;
	//用来控制第一次好友请求
	private boolean isFirstAdd = false;
	// 秒
	private long seconds;
	// 分
	private long minute;
	// 时
	private long hour;
	// 总时间（秒）
	private long sumTalkMinute;
	
	/**
	 * Set only by getUserBasicsInfo with a positive id; it stays 0 until that call.
	 */
	private long friendID = 0;
	
	private static final int GET_USERINFO_SUCCESS = 2;
	private static final int GET_USERINFO_FAILURE = 3;
	
	/**
	 * Compared with the minute counter, not with seconds: the friend request fires when the clock
	 * reaches minute 3.
	 */
	private static final int AddFriendSecond = 3;
	private static final int ADD_FRIEND_SUCCESS = 4;
	private static final int ADD_FRIEND_FAILURE = 5;
	
	private static final int READ_FRIEND_INFO_SUCCESS = 6;
	private static final int READ_FRIEND_INFO_FAILURE = 7;
	
	/**
	 * While true, setSpeakingTime leaves the notification untouched.
	 */
	private boolean isInSpeakingUi = false;
	
	
	public SpeakingController(BaseActivity baseActivity) {
		super(baseActivity);
	}

	@Override
	public BaseActivity getActivity() {
		return callingActivity;
	}

	@Override
	public void setBaseActivity(BaseActivity baseActivity) {
		this.callingActivity = (SpeakingActivity) baseActivity;
	}

	@Override
	public void initUIHandler() {
		this.mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				
				switch (msg.what) {
				case TIMER_UPDATE:
					String hourStr = null;
					String minuteStr = null;
					String secondStr = null;

					// Each field is zero-padded to two digits; hours are shown only once they are
					// non-zero, e.g. 0h 5m 7s gives "05 : 07" and 1h 5m 7s gives "01 : 05 : 07".
					if (hour < 10) {
						hourStr = "0" + hour;
					} else {
						hourStr = String.valueOf(hour);
					}

					if (minute < 10) {
						minuteStr = "0" + minute;
					} else {
						minuteStr = String.valueOf(minute);
					}

					if (seconds < 10) {
						secondStr = "0" + seconds;
					} else {
						secondStr = String.valueOf(seconds);
					}

					String speakTime = "";
					if (hour > 0) {
						speakTime = hourStr + " : " + minuteStr + " : " + secondStr;
					} else {
						speakTime = minuteStr + " : " + secondStr;
					}

					callingActivity.updateCurrentTimer(speakTime);
					break;
				case GET_USERINFO_SUCCESS:
					// Both success and failure messages carry msg.obj; only success uses it, as
					// the parsed bean.
					if(msg.obj!=null){
						JsonUserRequestInfoBean userLoginInfo=(JsonUserRequestInfoBean) msg.obj;
						if(userLoginInfo!=null){
							callingActivity.updateUserBaseInfo(userLoginInfo);
						}
					}
					break;

				case GET_USERINFO_FAILURE:

					break;
					
					//获取好友信息
				case READ_FRIEND_INFO_SUCCESS:
					if(msg.obj!=null){
						JsonFriendListBean requestResult=(JsonFriendListBean) msg.obj;
						if(requestResult.data!=null&&requestResult.data.friends!=null){
							List<BasicsFriendInfo>friendInfo =	requestResult.data.friends ;
							if(friendInfo!=null&&friendInfo.size()>0){
								// Only the first friend entry in the reply is passed on.
								callingActivity.addFriendSuccessUpdateFriendList(friendInfo.get(0));
							}
						}
					}
					
					break;
				case READ_FRIEND_INFO_FAILURE:
					break;
				
					//通话3分钟，发送添加好友请求返回结果
				case ADD_FRIEND_SUCCESS:
					// Uses the friendID field, not the id given to requestAddFriend; in this class
					// both are the same value.
					callingActivity.updateAddFriendSuccess(friendID);
					break;
				case ADD_FRIEND_FAILURE:
					
					break;
					
				}

				return true;
			}
		});
	}

	/**
	 * 向服务器请求用户基本信息
	 */
	public void getUserBasicsInfo(final long friendID){
		// A non-positive id is only logged; the field and the activity stay unchanged.
		if(friendID<=0){
			Log.e(TAG, "friend userid is null !");
		}else{
			this.friendID=friendID;
			asynCall(new BaseRunnable() {
				
				@Override
				protected void onRunning() {
					
					String requestResult=AccountApi.getInstance().getUserInfo(String.valueOf(friendID));
					ResponseParse.getInstance().parseJsonData(requestResult, JsonUserRequestInfoBean.class,new ResponseListener() {
						
						@Override
						public void requestSuccess(Object object) {
							Message msg=new Message();
							msg.what=GET_USERINFO_SUCCESS;
							msg.obj=object;
							mHandler.sendMessage(msg);
						}
						
						@Override
						public void requestFailure(int errorCode, String message) {
							Message msg=new Message();
							msg.what=GET_USERINFO_FAILURE;
							msg.obj=message;
							mHandler.sendMessage(msg);
						}
					});
					
				}
				
				@Override
				protected void onException(Exception e) {
					// Sent without obj, so the failure case must not rely on msg.obj.
					mHandler.sendEmptyMessage(GET_USERINFO_FAILURE);
				}
				
			});
		}
		
	}
	
	/**
	 * 向服务器请求添加好友
	 */
	public void requestAddFriend(final long friendID){
		asynCall(new BaseRunnable() {
			
			@Override
			protected void onRunning() {
				String requestResult=FriendApi.getInstance().addFriend(friendID);
				ResponseParse.getInstance().parseJsonData(requestResult, JsonBasicsBean.class,new ResponseListener() {
					
					@Override
					public void requestSuccess(Object object) {
						Message msg=new Message();
						msg.what=ADD_FRIEND_SUCCESS;
						msg.obj=object;
						mHandler.sendMessage(msg);
					}
					
					@Override
					public void requestFailure(int errorCode, String message) {
						Message msg=new Message();
						msg.what=ADD_FRIEND_FAILURE;
						msg.obj=message;
						mHandler.sendMessage(msg);
					}
				});
			}
			
			@Override
			protected void onException(Exception e) {
				mHandler.sendEmptyMessage(ADD_FRIEND_FAILURE);
			}
		});
	}
	
	
	/**
	 * 向服务器请求好友基本信息
	 */
	public void readFriendInfo(final long friendID){
		asynCall(new BaseRunnable() {
			
			@Override
			protected void onRunning() {
				String requestResult=FriendApi.getInstance().getFriendInfo(friendID);
				ResponseParse.getInstance().parseJsonData(requestResult, JsonFriendListBean.class,new ResponseListener() {
					
					@Override
					public void requestSuccess(Object object) {
						Message msg=new Message();
						msg.what=READ_FRIEND_INFO_SUCCESS;
						msg.obj=object;
						mHandler.sendMessage(msg);
					}
					
					@Override
					public void requestFailure(int errorCode, String message) {
						Message msg=new Message();
						msg.what=READ_FRIEND_INFO_FAILURE;
						msg.obj=message;
						mHandler.sendMessage(msg);
					}
				});
			}
			
			@Override
			protected void onException(Exception e) {
				mHandler.sendEmptyMessage(READ_FRIEND_INFO_FAILURE);
			}
		});	
	}
	
	
	/**
	 * 请求服务器更新好友通话时长
	 */
	public void updateFriendSpeakTime(long friendID){
		// Sends sumTalkMinute, which holds total seconds even though its name says minutes.
		updateFriendSpeakTime(friendID, sumTalkMinute);
	}
	
	/**
	 * 通话结束统计时间
	 */
	public void StatisticalSpeakTime(){
		StatisticalPointUtils.StatisticalTalkTime(sumTalkMinute);
	}
	
	/**
	 * 请求服务器更新好友通话时长
	 */
	private void updateFriendSpeakTime(final long friendID,final long secondTime){
		//为了防止双方重复请求，只由id小的那个人进行更新
		long myUserID=LoginUserSession.getInstance().getUsserId();
		// Only the side with the smaller or equal id submits, so for ids 5 and 9 user 5 sends and
		// user 9 returns here.
		if(myUserID>friendID){
			Log.i(TAG, "my friend update talk time!");
			return;
		}
		
		asynCall(new BaseRunnable() {
			
			@Override
			protected void onRunning() {
				String requestResult=FriendApi.getInstance().updateFriendTalkTime(friendID,secondTime);
				ResponseParse.getInstance().parseJsonData(requestResult, JsonBasicsBean.class,new ResponseListener() {
					
					@Override
					public void requestSuccess(Object object) {
						Log.i(TAG, "提交通话时长成功!");
					}
					
					@Override
					public void requestFailure(int errorCode, String message) {
						Log.i(TAG, "提交通话时长失败!");
					}
				});
			}
			
			@Override
			protected void onException(Exception e) {
				Log.i(TAG, "提交通话时长失败!");
			}
		});
	}
	
	/**
	 * 开启定时器， 统计当前用户聊天时间
	 */
	public void startTimer(final int s_Type,final boolean is_Friend) {
		
		speakType = s_Type;
		isFriend = is_Friend;
		
		// Counters are not reset here, so a new timer continues from the previous totals unless
		// the controller is new.
		timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			public void run() {

				// Seconds roll over at 60 into minutes, and minutes at 60 into hours; the friend
				// check sits inside the rollover branch, so it runs once per minute boundary.
				if (seconds < 59) {
					seconds++;
				} else {
					seconds = 0;

					if (minute < 59) {
						minute++;
					} else {
						minute = 0;
						hour++;
					}
					
					// Going from 02:59 to 03:00 sets minute to 3 and sends the request if the two
					// users are not yet friends; isFirstAdd stops a repeat at 1:03:00.
					if(minute ==AddFriendSecond&&!isFirstAdd&&!is_Friend){
						isFirstAdd=true;
						requestAddFriend(friendID);
					}

				}
				
				// Total elapsed seconds, e.g. 1:02:05 gives 3600 + 120 + 5 = 3725.
				sumTalkMinute = hour * 3600 + minute * 60 + seconds;
				
				Message msg = new Message();
				msg.what = TIMER_UPDATE;
				mHandler.sendMessage(msg);
			}
		};

		// First tick after one second, then every second, on the Timer's own thread.
		timer.schedule(timerTask, 1000, 1000);
	}



	/**
	 * 结束通话，关闭计时器
	 */
	public void stopTimer() {
		if (timer != null) {
			// Cancelling stops further ticks but keeps the counters, so sumTalkMinute stays
			// readable for updateFriendSpeakTime and StatisticalSpeakTime.
			timer.cancel();
		}
	}

	public void setSpeakingTime(String time) {
		// Without a notification or its custom content view, there is nothing to update.
		if (null == notification || null == notification.contentView) {
			return;
		}
		if (!isInSpeakingUi) {
			notification.contentView.setTextViewText(R.id.tv_notification_time, time);
			NotificationHelper.notify(ID, notification);
		}

	}

	public void setIsInSpeakingUi(boolean isCurrant) {
		isInSpeakingUi = isCurrant;
	}

	public void setNotification(Notification notificationT) {
		this.notification = notificationT;
	}
}
