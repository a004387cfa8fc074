/*
 * Uploads a recorded audio clip for a chat and asks the server to add a friend, reporting each
 * outcome to ChattingActivity. Work runs through asynCall, and every result becomes a Message on
 * mHandler, so the activity callbacks run on the thread that called initUIHandler. initUIHandler
 * must run before replyBBsHttp or requestAddFriend, because mHandler is assigned nowhere else. An
 * upload goes from replyBBsHttp to the two-argument UploadUserSingFile, which builds signed
 * parameters. That method hands off to the three-argument overload, which posts the file and
 * parses the reply.
 */
package com.prirabex.voicegames.ui.controller.chat;

import android.os.Handler;
import android.os.Message;

import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.base.BaseRunnable;
import com.prirabex.voicegames.common.AppUtils;
import com.prirabex.voicegames.common.NetworkUtils;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.file.FileManager;
import com.prirabex.voicegames.file.FileManager.FileType;
import com.prirabex.voicegames.init.AppSharedData;
import com.prirabex.voicegames.init.LoginUserSession;
import com.prirabex.voicegames.model.json.JsonAddFriendBean;
import com.prirabex.voicegames.model.json.JsonUploadResultBean;
import com.prirabex.voicegames.net.FileDownloader;
import com.prirabex.voicegames.net.HttpInterfaceUri;
import com.prirabex.voicegames.net.ResponseListener;
import com.prirabex.voicegames.net.ResponseParse;
import com.prirabex.voicegames.net.utils.MyCrptyUtils;
import com.prirabex.voicegames.net.utils.UploadUtil;
import com.prirabex.voicegames.ui.activity.chat.ChattingActivity;
import com.prirabex.voicegames.webapi.FriendApi;
import com.prirabex.voicegames.webapi.ProcolApi;

import java.util.HashMap;
import java.util.Map;

public class ChattingController extends BaseController {
	/**
	 * Set only through setBaseActivity, and getActivity returns it, so the network check in
	 * replyBBsHttp relies on it having been set first.
	 */
	private ChattingActivity lookCommunityActivity;
	/**
	 * Message codes for mHandler: each request path posts one of these, and the switch in
	 * initUIHandler dispatches on it.
	 */
	private final static int SEND_MESSAGE_SUCCESS = 1;
	private final static int SEND_MESSAGE_FAILURE = 2;
	private final static int ADD_FRIEND_SUCCESS = 4;		//添加好友
	private final static int ADD_FRIEND_FAILURE = 5;
	private Handler mHandler;
	
	public ChattingController(BaseActivity activity) {
		super(activity);
	}

	@Override
	public BaseActivity getActivity() {
		return lookCommunityActivity;
	}

	@Override
	public void setBaseActivity(BaseActivity activity) {
		this.lookCommunityActivity = (ChattingActivity)activity;
	}

	@Override
	public void initUIHandler() {
		// Built with a Callback that returns true, so every message counts as handled, including
		// codes that have no case.
		mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case SEND_MESSAGE_SUCCESS:
					{
						// A null obj on success reaches the activity as nothing at all, which is
						// what happens when the upload listener received a null parsed result.
						if(msg.obj!=null)
						{
							JsonUploadResultBean uploadResult = (JsonUploadResultBean) msg.obj;
							if(uploadResult!=null && uploadResult.data!=null && !StringUtils.stringEmpty(uploadResult.data.url))
							{
								// The length is cast to int, so a recorderLenth of 12.7 reaches
								// the activity as 12.
								lookCommunityActivity.sendRecoredMessage(uploadResult.data.url,(int)uploadResult.data.recorderLenth);
							}
						}
					}
					break;
				case SEND_MESSAGE_FAILURE:
					{
						if(msg.obj!=null)
						{
							// On failure, obj carries the original local file name, so the
							// activity can mark that pending recording as failed.
							String recorderFileName = String.valueOf(msg.obj);
							lookCommunityActivity.sendRecoredMessageFailure(recorderFileName);
						}
					}
					break;
				case ADD_FRIEND_SUCCESS:
					{
						if(msg.obj!=null)
						{
							lookCommunityActivity.addFriendSuccess((JsonAddFriendBean )msg.obj);
						}
					}
					break;
				// Some senders put error text in obj, but this branch does not read it.
				case ADD_FRIEND_FAILURE:
					lookCommunityActivity.addFriendFailure();
					break;
				}
				return true;
			}
		});
	}
	
	
	
	/**
	 * The lock is held only while checking the network and handing the work to asynCall, not
	 * during the upload itself.
	 */
	public synchronized void replyBBsHttp(final String recorderFileName) {
		// With no network, the failure is posted at once and no upload is attempted.
		if(!NetworkUtils.isNetworkAvailable(getActivity()))
        {
        	Message msg = new Message();
			msg.what = SEND_MESSAGE_FAILURE;
			msg.obj = recorderFileName;
			mHandler.sendMessage(msg);
        }
        else
        {
			asynCall(new BaseRunnable() {
	            @Override
	            protected void onException(Exception e) {
	            	Message msg = new Message();
					msg.what = SEND_MESSAGE_FAILURE;
					msg.obj = recorderFileName;
					mHandler.sendMessage(msg);
	            }

	            @Override
	            protected void onRunning() {
	                // The upload and the parsing of its reply happen inside onRunning rather than
	                // on the handler's thread.
	                UploadUserSingFile(recorderFileName, new ResponseListener() {
						
						@Override
						public void requestSuccess(Object obj) {
							if(obj!=null)
							{
								JsonUploadResultBean uploadResult = (JsonUploadResultBean) obj;
								if(uploadResult!=null && uploadResult.data!=null && !StringUtils.stringEmpty(uploadResult.data.url))
								{
									String netSignFileName = uploadResult.data.url;
									// The local recording is renamed to the name derived from the
									// returned URL, so afterwards the clip is stored under its
									// server name rather than its original one.
									String newSignFileName = FileDownloader.getNetUrlNameBy(netSignFileName);
									FileManager.renameFile(FileType.Audio, recorderFileName, newSignFileName);
								}
							}
							// SUCCESS is posted even when obj is null or has no URL; in that case
							// the handler skips the activity call.
							Message msg = new Message();
							msg.what = SEND_MESSAGE_SUCCESS;
							msg.obj = obj;
							mHandler.sendMessage(msg);
						}
						
						@Override
						public void requestFailure(int errorNo, String failureStr) {
							Message msg = new Message();
							msg.what = SEND_MESSAGE_FAILURE;
							msg.obj = recorderFileName;
							mHandler.sendMessage(msg);
						}
					});    
	            }
	        });
        }
	}
	
	/**
	 * Builds the signed request parameters and then delegates to the three-argument overload.
	 */
	public void UploadUserSingFile(String recorderFileName,ResponseListener responseListener) {
		
		String timeStr = System.currentTimeMillis() + "";
		int radomStr = AppUtils.getRandomNumber();
		String TOKEN_KEY = ProcolApi.getInstance().getToken();
		long userID = LoginUserSession.getInstance().getUsserId();
		// A session id of zero falls back to the user id saved at registration.
		if(userID == 0)
		{
			userID = AppSharedData.getRegisterSaveUserid();
		}
		// The signature is the MD5 of token, timestamp, nonce and user id joined with no
		// separators; token "T", time "123", nonce 45 and id 7 give MD5("T123457").
		String Signature = MyCrptyUtils.MD5(TOKEN_KEY+timeStr+radomStr+String.valueOf(userID));
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("timestamp", timeStr);
		params.put("nonce", radomStr+"");
		params.put("Signature", Signature);
		
		String service = HttpInterfaceUri.getHttpInterfraceService(59);
		params.put("service", service);

		params.put("id", String.valueOf(userID));
		params.put("p", "android");
		
		UploadUserSingFile(recorderFileName,responseListener,params);
	}
	
	/**
	 * 
	 * 请求方式：method=POST body:file
 	 * 参数：timestamp=[unix时间戳]&nonce=[随机数]&Signature=[api校验码]&id=[用户编号]&service=[接口编号]&p=android&file=[录音文件]
	 */
	public void UploadUserSingFile(final String recorderFileName,final ResponseListener responseListener,Map<String, String> params) {
		Map<String, String> fileMap = new HashMap<String, String>();
		//检查文件是否存在
		boolean isFileOk = FileManager.checkFileIsExists(FileType.Audio, recorderFileName);
		float recorderLenth = FileManager.fileSize(recorderFileName);
		System.out.println(isFileOk+"文件大小:"+recorderLenth);
		// A clip whose FileManager.fileSize exceeds 61 fails with code 110 and is never sent.
		if(recorderLenth>61)
		{
			responseListener.requestFailure(110,"文件格式大小出错!");
		}
		else
		{
			// The form field "file" points at the full path of the clip inside the Audio
			// directory.
			fileMap.put("file", FileManager.getInitModelFullDir(FileType.Audio, recorderFileName));
			//调用上传录音文件方法
			String requestResult = UploadUtil.formUpload(ProcolApi.getInstance().getHttpUrl(), params, fileMap);
			//解析上传结果 ，并返回相关信息
			if(!StringUtils.stringEmpty(requestResult))
			{
				
				 ResponseParse.getInstance().parseJsonData(requestResult, JsonUploadResultBean.class, new ResponseListener() {
						
						@Override
						public void requestSuccess(Object obj) {
							if(obj!=null)
							{
								JsonUploadResultBean uploadResult = (JsonUploadResultBean) obj;
								if(uploadResult!=null && uploadResult.data!=null )
								{
									// recorderLenth is filled in before the caller's listener
									// renames the file, so fileSize still finds it under
									// recorderFileName.
									uploadResult.data.recorderLenth = FileManager.fileSize(recorderFileName);
								}
							}
							responseListener.requestSuccess(obj);
						}
						
						@Override
						public void requestFailure(int errorNo, String failureStr) {
							responseListener.requestFailure(errorNo, failureStr);
						}
					});
			}
			else
			{
				// This uses the same code 110 as the size check, so only failureStr tells the two
				// cases apart.
				responseListener.requestFailure(110, "Response result is empty!");
			}
		}
	}
	
	/**
	 * Asks the server to add friendID. Success passes the parsed JsonAddFriendBean to the
	 * activity, while either an exception or a parse failure ends in ADD_FRIEND_FAILURE.
	 */
	public void requestAddFriend(final long friendID)
	{
		asynCall(new BaseRunnable() {
            @Override
            protected void onException(Exception e) {
            	mHandler.sendEmptyMessage(ADD_FRIEND_FAILURE);
            }

            @Override
            protected void onRunning() {
                String requestResult  = FriendApi.getInstance().addFriend(friendID);
                ResponseParse.getInstance().parseJsonData(requestResult, JsonAddFriendBean.class, new ResponseListener() {
					
					@Override
					public void requestSuccess(Object obj) {
						//更新界面
						Message msg = new Message();
						msg.what = ADD_FRIEND_SUCCESS;
						msg.obj = obj;
						mHandler.sendMessage(msg);
					}
					
					@Override
					public void requestFailure(int errorNo, String failureStr) {
						Message msg = new Message();
						msg.what = ADD_FRIEND_FAILURE;
						msg.obj = failureStr;
						mHandler.sendMessage(msg);
					}
				});
            }
        });
	}
	

	
}
