/*
 * Backs the forum floor view: it loads a thread's floor replies, posts a recorded voice reply, and
 * deletes main floors or child replies. Each request runs off the UI thread through asynCall,
 * parses the JSON with ResponseParse, and reports through mHandler, whose message codes map to
 * callbacks on BBS_LookFloorListActivity. Replies depend on state set beforehand:
 * setReplyMainLayerInfo or setReplyChildInfo picks the target and reply type, and setChildLastID
 * supplies the lastid sent with the upload. initUIHandler must have run before any request,
 * because every background path posts to mHandler.
 */
package com.prirabex.voicegames.ui.controller.bbs;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.base.BaseRunnable;
import com.prirabex.voicegames.common.AppUtils;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.file.FileManager;
import com.prirabex.voicegames.init.AppSharedData;
import com.prirabex.voicegames.init.LoginUserSession;
import com.prirabex.voicegames.model.json.JsonBasicsBean;
import com.prirabex.voicegames.model.json.JsonCommunityFloorListLookBean;
import com.prirabex.voicegames.model.json.JsonCommunityFloorListReplyBean;
import com.prirabex.voicegames.net.HttpInterfaceUri;
import com.prirabex.voicegames.net.ResponseListener;
import com.prirabex.voicegames.net.ResponseParse;
import com.prirabex.voicegames.net.utils.MyCrptyUtils;
import com.prirabex.voicegames.net.utils.UploadUtil;
import com.prirabex.voicegames.ui.activity.bbs.BBS_LookFloorListActivity;
import com.prirabex.voicegames.webapi.CommunityApi;
import com.prirabex.voicegames.webapi.ProcolApi;

import java.util.HashMap;
import java.util.Map;

public class CommunityLookFloorListController extends BaseController{

	private BBS_LookFloorListActivity lookCommunityFloorActivity;
	
	/**
	 * Message codes for mHandler; each request uses one success and one failure code.
	 */
	private static final int READ_BBS_FLOOR_SUCCESS=1;
	private static final int READ_BBS_FLOOR_FAILURE=2;
	
	private static final int REPLY_ITEM_CHILD_SUCCESS=4;
	private static final int REPLY_ITEM_CHILD_FAILURE=5;
	
	private static final int FLOOR_DELETE_SUCCESS=6;
	private static final int FLOOR_DELETE_FAILURE=7;
	
	private static final int FLOOR_CHILD_DELETE_SUCCESS=8;
	private static final int FLOOR_CHILD_DELETE_FAILURE=9;
	/**
	 * 1 replies to a main floor and 2 to a child reply; UploadUserSingFile reads it to choose
	 * which target fields to send.
	 */
	private int replyType=1;
	
	/**
	 * The reply target stays set between replies until a setter replaces it, and a null main item
	 * stops the upload.
	 */
	private JsonCommunityFloorListLookBean.FloorBBsBean selectItemInfo=null;
	private JsonCommunityFloorListLookBean.ResultCommunityFloorListChild selectChildItemInfo=null;
	private int lastChildID=0;
	/**
	 * 
	*方法说明:主楼回复
	 */
	public void setReplyMainLayerInfo(JsonCommunityFloorListLookBean.FloorBBsBean layerInfo){
		// Leaves selectChildItemInfo unchanged; that field is only read while replyType is 2.
		replyType=1;
		selectItemInfo=layerInfo;
	}
	
	/**
	 * 
	*方法说明:子楼回复
	 */
	public void setReplyChildInfo(JsonCommunityFloorListLookBean.FloorBBsBean layerInfo,JsonCommunityFloorListLookBean.ResultCommunityFloorListChild childItemInfo){
		replyType=2;
		selectItemInfo=layerInfo;
		selectChildItemInfo=childItemInfo;
	}
	
	public void setChildLastID(int childLastID){
		lastChildID=childLastID;
	}
	
	public CommunityLookFloorListController(BaseActivity baseActivity) {
		super(baseActivity);
	}

	@Override
	public BaseActivity getActivity() {
		return lookCommunityFloorActivity;
	}

	@Override
	public void setBaseActivity(BaseActivity activity) {
		lookCommunityFloorActivity=(BBS_LookFloorListActivity) activity;
	}

	private Handler mHandler;
	@Override
	public void initUIHandler() {
		// The Handler is bound to the calling thread's Looper, so every callback into the activity
		// runs there even though the requests finish on background threads.
		mHandler=new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case READ_BBS_FLOOR_SUCCESS:
					AppSharedData.setRefreshTimeByType(5);//论坛读取成功--更新时间
					JsonCommunityFloorListLookBean requestResult=null;
					if(msg.obj!=null){
						requestResult=(JsonCommunityFloorListLookBean) msg.obj;
						if(requestResult.data!=null){
							JsonCommunityFloorListLookBean.ResultCommunityFloorListLookData floorListData=requestResult.data;
							if(floorListData!=null){
								lookCommunityFloorActivity.updateListData(floorListData, false);
							}
						}
					}
					// Called even when the body or its data is null, so on a parsed success the
					// activity leaves its loading state either way.
					lookCommunityFloorActivity.httpRequestSuccess();
					break;
				case READ_BBS_FLOOR_FAILURE:
					lookCommunityFloorActivity.httpRequestFailure();//通讯失败显示,重试读取
					break;
					
				case REPLY_ITEM_CHILD_SUCCESS:
					// The activity is told of success before the returned reply bean, if any, is
					// merged into the list.
					lookCommunityFloorActivity.startReplyBBsSuccess();
					if(msg.obj!=null){
						JsonCommunityFloorListReplyBean resultData=(JsonCommunityFloorListReplyBean) msg.obj;
						lookCommunityFloorActivity.resetLookListUpdateData(resultData);
					}
					break;
				case REPLY_ITEM_CHILD_FAILURE:
					lookCommunityFloorActivity.startReplyBBsFailure();
					break;
					
				case FLOOR_DELETE_SUCCESS:
					lookCommunityFloorActivity.deleteFloorSuccess();
					break;
				// A failed delete has no effect on the screen here.
				case FLOOR_DELETE_FAILURE:
					
					break;
					
				case FLOOR_CHILD_DELETE_SUCCESS:
					// obj is the child item that was given to deleteReplyChildItem, not the server
					// reply, so the activity can remove exactly that entry.
					JsonCommunityFloorListLookBean.ResultCommunityFloorListChild deleteChildItem=(JsonCommunityFloorListLookBean.ResultCommunityFloorListChild) msg.obj;
					if(deleteChildItem!=null){
						lookCommunityFloorActivity.deleteFloorChildSuccess(deleteChildItem);
					}
					break;
				case FLOOR_CHILD_DELETE_FAILURE:
					
					break;
				default:
					break;
				}
				return true;
			}
		});
	}
	
	
	/**
	 * 
	*方法说明:读取论坛帖子回复列表
	 */
	public void readCommunityFloorBBsList(final int bbsID,final int bbsFloorID,final long sortKey,final boolean getTopBBSData){
		asynCall(new BaseRunnable() {
			
			@Override
			protected void onRunning() {
				// sortKey and getTopBBSData are passed through to CommunityApi unchanged.
				String requestResult=CommunityApi.getInstance().bbsGetFloorReplys(bbsID,bbsFloorID,sortKey,getTopBBSData);
				
				ResponseParse.getInstance().parseJsonData(requestResult, JsonCommunityFloorListLookBean.class, new ResponseListener() {
					
					@Override
					public void requestSuccess(Object result) {
						Message msg = new Message();
						msg.what = READ_BBS_FLOOR_SUCCESS;
						msg.obj=result;
						mHandler.sendMessage(msg);
					}
					
					@Override
					public void requestFailure(int errorCode, String failureStr) {
						Message msg = new Message();
						msg.what = READ_BBS_FLOOR_FAILURE;
						// failureStr rides along in obj, but the handler ignores it for this code.
						msg.obj=failureStr;
						mHandler.sendMessage(msg);
					}
				});
			}
			
			@Override
			protected void onException(Exception e) {
				e.printStackTrace();
				// Exceptions that reach onException end as the same failure message, with no obj.
				mHandler.sendEmptyMessage(READ_BBS_FLOOR_FAILURE);
			}
			
		});
	}
	
	/**
	 * 
	*方法说明:回复帖子
	 */
	public void replyBBsHttp(final String recorderFileName){
		asynCall(new BaseRunnable() {
			
			@Override
			protected void onRunning() {
				// The whole upload, including the file check and the multipart POST, runs on the
				// background thread; the listener turns its outcome into a handler message.
				UploadUserSingFile(recorderFileName, new ResponseListener() {
					
					@Override
					public void requestSuccess(Object result) {
						Message msg=new Message();
						msg.what=REPLY_ITEM_CHILD_SUCCESS;
						msg.obj=result;
						mHandler.sendMessage(msg);
					}
					
					@Override
					public void requestFailure(int errorCode, String failureStr) {
						mHandler.sendEmptyMessage(REPLY_ITEM_CHILD_FAILURE);
					}
				});
			}
			
			@Override
			protected void onException(Exception e) {
				mHandler.sendEmptyMessage(REPLY_ITEM_CHILD_FAILURE);
			}
		});
	}
	
	/**
	 * 
	*方法说明:论坛回复主楼删除
	 */
	public void  deleteReplyFloorItem(final JsonCommunityFloorListLookBean.FloorBBsBean listItemInfo,final int type ){
		asynCall(new BaseRunnable() {
			
			@Override
			protected void onRunning() {
				// The same delete call serves main floors and child replies; only the id and the
				// caller's type differ.
				String requestResult=CommunityApi.getInstance().bbsReplysDelete(listItemInfo.id, type);//删除论坛tiezi
				ResponseParse.getInstance().parseJsonData(requestResult, JsonBasicsBean.class, new ResponseListener() {
					
					@Override
					public void requestSuccess(Object result) {
						// The response body is only checked for success; nothing from it reaches
						// the activity.
						mHandler.sendEmptyMessage(FLOOR_DELETE_SUCCESS);
					}
					
					@Override
					public void requestFailure(int errorCode, String failureStr) {
						mHandler.sendEmptyMessage(FLOOR_DELETE_FAILURE);
					}
				});
			}
			
			@Override
			protected void onException(Exception e) {
				mHandler.sendEmptyMessage(FLOOR_DELETE_FAILURE);
			}
		});
	}
	
	/**
	 * 
	*方法说明:删除楼层子项回复信息
	 */
	public void deleteReplyChildItem(final JsonCommunityFloorListLookBean.ResultCommunityFloorListChild childItemInfo,final int type ){
		asynCall(new BaseRunnable() {
			
			@Override
			protected void onRunning() {
				String requestResult=CommunityApi.getInstance().bbsReplysDelete(childItemInfo.id, type);//删除论坛tiezi
				ResponseParse.getInstance().parseJsonData(requestResult, JsonBasicsBean.class, new ResponseListener() {
					
					@Override
					public void requestSuccess(Object result) {
						Message msg=new Message();
						msg.what=FLOOR_CHILD_DELETE_SUCCESS;
						msg.obj=childItemInfo;
						mHandler.sendMessage(msg);
					}
					
					@Override
					public void requestFailure(int errorCode, String failureStr) {
						mHandler.sendEmptyMessage(FLOOR_CHILD_DELETE_FAILURE);
					}
				});
			}
			
			@Override
			protected void onException(Exception e) {
				mHandler.sendEmptyMessage(FLOOR_CHILD_DELETE_FAILURE);
			}
		});
	}
	
	
	//-------------------------------------------------------------------录音文件上传请求

	/**
	 * 
	*方法说明:组装回复参数并上传录音文件
	 */
	public void UploadUserSingFile(String recorderFileName,ResponseListener responseListener ){
		// The request is signed with the MD5 of token, timestamp, nonce and user id joined in that
		// order; for example token k, time 1000, nonce 7 and user 42 hash the string k1000742.
		String timeStr = ""+System.currentTimeMillis();
		int radomStr = AppUtils.getRandomNumber();
		String TOKEN_KEY = ProcolApi.getInstance().getToken();
		long userID = LoginUserSession.getInstance().getUsserId();
		// When the session id is 0, the id saved at registration is used instead, for both the
		// signature and the userid field.
		if(userID == 0) userID = AppSharedData.getRegisterSaveUserid();
		String Signature = MyCrptyUtils.MD5(TOKEN_KEY + timeStr + radomStr + String.valueOf(userID));
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("timestamp", timeStr);	params.put("nonce", String.valueOf(radomStr));
		params.put("Signature", Signature);	
		String service = HttpInterfaceUri.getHttpInterfraceService(52);
		params.put("service", service);
		params.put("userid", String.valueOf(userID));	
		params.put("p", "android");
		
		// With no reply target the method returns without calling responseListener, so no handler
		// message is sent for this attempt.
		if(selectItemInfo==null){
			Log.e("CommunityLookFloorListController","info is null!!!");
			return;
		}else{
			switch (replyType) {
			case 1://主例回复
				if(selectItemInfo!=null){
					params.put("bbsid", selectItemInfo.bbsid+"");
					params.put("replyid", selectItemInfo.id+"");
					// A main-floor reply sends floorid 0 and addresses the floor's author; a child
					// reply sends the child's id and addresses the child's author.
					params.put("floorid", "0");
					params.put("objid",selectItemInfo.uid+"");
					params.put("objnick",selectItemInfo.nick);
					params.put("lastid", lastChildID+"");
				}
				break;
			case 2://子例回复
				if(selectItemInfo!=null&& selectChildItemInfo!=null){
					params.put("bbsid", selectItemInfo.bbsid+"");
					params.put("replyid", selectItemInfo.id+"");
					params.put("floorid", selectChildItemInfo.id+"");
					params.put("objid", selectChildItemInfo.uid+"");
					params.put("objnick",selectChildItemInfo.nick);
					params.put("lastid", lastChildID+"");
				}
				break;
			// Any other replyType uploads with only the signed common fields.
			default:
				break;
				
			}
			UploadUserSingFile(recorderFileName,responseListener, params);
		}
	}

	/**
	 * 上传录音文件
	 * 
	 * @param recorderFileName
	 * @param responseListener
	 * @param params
	 */
	public void UploadUserSingFile(final String recorderFileName,final  ResponseListener responseListener,Map<String,String> params){
		final Map<String, String> fileMap = new HashMap<String, String>();
		
		boolean isFileOk = FileManager.checkFileIsExists(FileManager.FileType.Audio,recorderFileName);
		float recorderLenth=FileManager.fileSize(recorderFileName);
		System.out.println(isFileOk+"文件大小:"+recorderLenth);
		// A size above 61, as returned by FileManager.fileSize, is rejected with code 110 before
		// any upload.
		if(recorderLenth>61){//大文件
			responseListener.requestFailure(110,"文件格式大小出错!");
			return;
		}
		// The multipart part is named file and points at the full path in the audio directory.
		fileMap.put("file",FileManager.getInitModelFullDir(FileManager.FileType.Audio,recorderFileName));
		String uploadResult = UploadUtil.formUpload(ProcolApi.getInstance().getHttpUrl(),params, fileMap);
		// A non-empty body is parsed as JsonCommunityFloorListReplyBean and relayed unchanged; an
		// empty one fails with code 110, like the size check.
		if(!StringUtils.stringEmpty(uploadResult)){
			ResponseParse.getInstance().parseJsonData(uploadResult, JsonCommunityFloorListReplyBean.class, new ResponseListener() {
				
				@Override
				public void requestSuccess(Object result) {
					responseListener.requestSuccess(result);
				}
				
				@Override
				public void requestFailure(int errorCode, String failureStr) {
					responseListener.requestFailure(errorCode, failureStr);
				}
			});
		}else{
			responseListener.requestFailure(110,"Response result is empty!");
		}
	}
	
}
