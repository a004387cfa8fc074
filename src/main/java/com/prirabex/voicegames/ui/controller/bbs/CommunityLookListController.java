/*
 * Drives the reply-list screen of one community post: it fetches replies, posts recorded audio
 * replies, deletes replies, adds or removes favorites and likes the post, all through the
 * BBS_LookListActivity it is bound to. Each network action runs in asynCall on a BaseRunnable,
 * parses the response with ResponseParse, and turns the outcome into a Message whose what code the
 * Handler built in initUIHandler routes to a matching activity callback. Reply state is shared
 * across calls: one of the setReply methods picks replyType and the target post, floor or child,
 * so it must run before replyBBsHttp. That same replyType later chooses the request fields, the
 * response class and the success code. mHandler stays null until initUIHandler has run, so that
 * call must come before any request.
 */
package com.prirabex.voicegames.ui.controller.bbs;

import android.os.Handler;
import android.os.Message;

import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.base.BaseRunnable;
import com.prirabex.voicegames.common.AppUtils;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.file.FileManager;
import com.prirabex.voicegames.init.AppSharedData;
import com.prirabex.voicegames.init.LoginUserSession;
import com.prirabex.voicegames.model.json.BasicsBBSInfo;
import com.prirabex.voicegames.model.json.JsonBBsLikeBean;
import com.prirabex.voicegames.model.json.JsonBasicsBean;
import com.prirabex.voicegames.model.json.JsonCommunityListLookBean;
import com.prirabex.voicegames.model.json.JsonCommunityReplyFloorBean;
import com.prirabex.voicegames.model.json.ResultCommunityList;
import com.prirabex.voicegames.model.json.ResultCommunityListChild;
import com.prirabex.voicegames.model.json.ResultCommunityReplyList;
import com.prirabex.voicegames.net.HttpInterfaceUri;
import com.prirabex.voicegames.net.ResponseListener;
import com.prirabex.voicegames.net.ResponseParse;
import com.prirabex.voicegames.net.utils.MyCrptyUtils;
import com.prirabex.voicegames.net.utils.UploadUtil;
import com.prirabex.voicegames.ui.activity.bbs.BBS_LookListActivity;
import com.prirabex.voicegames.webapi.CommunityApi;
import com.prirabex.voicegames.webapi.ProcolApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommunityLookListController extends BaseController {
	
	/**
	 * Message what codes, one per outcome; the handler's switch routes on these values, so each
	 * must stay distinct.
	 */
	private static final int READ_BBS_INFO_SUCCESS = 0x01;
	private static final int READ_BBS_INFO_FAILURE = 0x02;
	
	private static final int REPLY_MAIN_FLOOR_SUCCESS = 0x03;
	private static final int REPLY_ITEM_CHILD_SUCCESS = 0x04;
	private static final int REPLY_FAILURE = 0x05;
	
	private static final int FLOOR_DELETE_SUCCESS = 0x06;
	private static final int FLOOR_DELETE_FAILURE = 0x07;
	
	private static final int FLOOR_CHILD_DELETE_SUCCESS = 0x08;
	private static final int FLOOR_CHILD_DELETE_FAILURE = 0x09;
	
	private static final int FAVORITE_ADD_SUCCESS = 0x0A;
	private static final int FAVORITE_ADD_FAILURE = 0x0B;
	
	private static final int FAVORITE_DELETE_SUCCESS = 0x0C;
	private static final int FAVORITE_DELETE_FAILURE = 0x0D;
	
	private static final int LIKE_SUCCESS = 0x0E;
	private static final int LIKE_FAILURE = 0x0F;
	
	/**
	 * Set through setBaseActivity; every handler branch and CheckViewShow call straight into it.
	 */
	private BBS_LookListActivity lookCommunityActivity;
	private Handler mHandler;
	
	/**
	 * 0 replies to the post itself (floorInfo), 1 to a top-level reply (selectItemInfo), 2 to a
	 * child reply inside one (selectItemInfo plus selectChildItemInfo). It is read again when the
	 * upload params, the response class and the success code are chosen.
	 */
	private int replyType = 0;
	
	private BasicsBBSInfo floorInfo = null;
	private ResultCommunityList selectItemInfo = null;
	private ResultCommunityListChild selectChildItemInfo = null;
	
	/**
	 * Sent as the lastid field: lastID for type 0 replies, lastChildID for types 1 and 2.
	 */
	private int lastID = 0;
	private int lastChildID = 0;
	
	public CommunityLookListController(BaseActivity baseActivity) {
		super(baseActivity);
	}
	
	@Override
	public BaseActivity getActivity() {
		return (BaseActivity) lookCommunityActivity;
	}
	
	@Override
	public void setBaseActivity(BaseActivity activity) {
		lookCommunityActivity =  (BBS_LookListActivity)activity;
	}
	
	public void setLastID(int lastID){
		this.lastID = lastID;
	}
	
	public void setChildLastID(int childLastID){
		lastChildID = childLastID;
	}
	
	/**
	 * Stores the post for a type 0 reply. replyType only goes back to 0 when updateState is true,
	 * so with false a type 1 or 2 chosen earlier stays in force.
	 */
	public void setReplyMainFloorInfo(BasicsBBSInfo floorInfo, boolean updateState){
		if(updateState){
			replyType = 0;
		}
		this.floorInfo = floorInfo;
	}
	
	/**
	 * Targets a top-level reply. A child target left by an earlier setReplyChildInfo stays in the
	 * field, but type 1 never reads it.
	 */
	public void setReplyMainLayerInfo(ResultCommunityList layerInfo){
		
		replyType = 1;
		
		selectItemInfo = layerInfo;
		
	}

	public void setReplyChildInfo(ResultCommunityList layerInfo, ResultCommunityListChild childItemInfo){
		
		replyType = 2;
		
		selectItemInfo = layerInfo;
		selectChildItemInfo = childItemInfo;
		
	}
	

	@Override
	public void initUIHandler() {
		// Built without an explicit Looper, so it delivers on the thread that calls initUIHandler.
		// Worker threads in asynCall only post Messages here and never touch the activity
		// themselves.
		mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				
				switch (msg.what) {
				
				case READ_BBS_INFO_SUCCESS:
					
					// The refresh time for type 4 is stamped before the payload is checked, so a
					// load with a null result still counts as a refresh.
					AppSharedData.setRefreshTimeByType(4);
					
					if(msg.obj != null){
						JsonCommunityListLookBean requestResult = (JsonCommunityListLookBean)msg.obj;
						if(requestResult != null && requestResult.data != null){
							lookCommunityActivity.updateListData(requestResult.data, false);
						}
					}
					// httpRequestSuccess runs whether or not data was present, so the activity
					// leaves its loading state either way.
					lookCommunityActivity.httpRequestSuccess();
					break;
					
				case READ_BBS_INFO_FAILURE:
					
					lookCommunityActivity.httpRequestFailure();
					break;
					
				case REPLY_MAIN_FLOOR_SUCCESS:
					
					// A type 0 reply is answered with a ResultCommunityReplyList, whose data goes
					// to updateListData with true, unlike the false used for a plain load.
					lookCommunityActivity.startReplyBBsSuccess();
					if(msg.obj != null){
						ResultCommunityReplyList requestResult = (ResultCommunityReplyList)msg.obj;
						if(requestResult != null && requestResult.data != null){
							
							lookCommunityActivity.updateListData(requestResult.data, true);
						}
					}
					
					break;
					
				case REPLY_ITEM_CHILD_SUCCESS:
					
					// Type 1 and 2 replies are answered with the whole child list of one floor,
					// which mergeReplaceListChildData swaps into the loaded list.
					lookCommunityActivity.startReplyBBsSuccess();
					if(msg.obj != null){
						JsonCommunityReplyFloorBean  resultData = (JsonCommunityReplyFloorBean )msg.obj;
						mergeReplaceListChildData(resultData);
					}
					
					break;
					
				case REPLY_FAILURE:
					
					lookCommunityActivity.startReplyBBsFailure();
					
					break;

				case FLOOR_DELETE_SUCCESS:
					
					// obj is the same ResultCommunityList the caller passed to
					// deleteReplyFloorItem, so the activity receives that exact instance.
					ResultCommunityList deleteFloorItem = (ResultCommunityList)msg.obj;
					if(deleteFloorItem != null){
						lookCommunityActivity.deleteFloorSuccess(deleteFloorItem);
					}
					
					break;
				
				case FLOOR_CHILD_DELETE_SUCCESS:
					
					ResultCommunityListChild deleteChildItem = (ResultCommunityListChild)msg.obj;
					if(deleteChildItem != null){
						lookCommunityActivity.deleteFloorChildSuccess(deleteChildItem);
					}
					
					break;
					
				case FAVORITE_ADD_SUCCESS:
					
					lookCommunityActivity.favoriteAddSuccess();
					
					break;
					
				case FAVORITE_ADD_FAILURE:
					
					lookCommunityActivity.favoriteAddFailure();
					
					break;
					
				case FAVORITE_DELETE_SUCCESS:
					
					lookCommunityActivity.favoriteDeleteSuccess();
					
					break;
					
				case FAVORITE_DELETE_FAILURE:
					
					lookCommunityActivity.favoriteDeleteFailure();
					
					break;
					
				case LIKE_SUCCESS:
					
					if(msg.obj != null){
						JsonBBsLikeBean bBsLikeBean = (JsonBBsLikeBean)msg.obj;
						if(bBsLikeBean != null){
							lookCommunityActivity.likeSuccess(bBsLikeBean);
						}
					}
					
					break;
					
				case LIKE_FAILURE:
					lookCommunityActivity.likeFailure();
					break;

				default:
					break;
				}
				
				// Returning true marks every code as handled, including codes with no case here.
				return true;
			}
		});
	}
	
	/**
	 * Replaces, rather than appends to, the child list of the first loaded floor whose id equals
	 * selectItemInfo.id. It then recomputes the display flags and hands the same list back to the
	 * activity. Null or empty data returns early, so an empty reply never wipes a floor's
	 * children.
	 */
	public void mergeReplaceListChildData(JsonCommunityReplyFloorBean replyFloorBean) {
		
		if(replyFloorBean == null || replyFloorBean.data == null || replyFloorBean.data.size() < 1){
			return;
		}

		List<ResultCommunityList> listData = lookCommunityActivity.getListData();
		if(listData != null && listData.size() > 0){
			
			for (ResultCommunityList listItem : listData) {
				if(listItem != null && selectItemInfo != null){
					if(selectItemInfo.id == listItem.id){
						listItem.child = replyFloorBean.data;
						break;
					}
				}
			}
			
		}
		
		// The return value is not needed here, because CheckViewShow sets its flags on the items
		// in listData itself.
		CheckViewShow(listData);
		
		lookCommunityActivity.resetLookListUpdateData(listData);
	}
	
	/**
	 * 处理普通帖子显示处理
	 */
	public List<ResultCommunityList > CheckViewShow( List<ResultCommunityList > bbsList){
		// Sets layout and animation flags on each item in place and returns the non-null items in
		// order. The side alternates by index, counting null slots too: index 0 is left, 1 right,
		// 2 left, so a null at index 1 still leaves index 2 on the left.
		List<ResultCommunityList > listResult = new ArrayList<ResultCommunityList >();
		for (int i = 0; i < bbsList.size(); i++) {
			ResultCommunityList item = bbsList.get(i);
			if(item != null){
				
				boolean isShowLeft = false;
				if(i%2  == 0) {
					isShowLeft = true;
				}
				
 				item.isShowContentLeft = isShowLeft;
 				
 				// Read again for each item. An item animates only when a URL is playing and that
 				// URL equals its content.
 				String currentPlayUrl = lookCommunityActivity.getCurrentPlayUrl();
 				if(StringUtils.stringEmpty(currentPlayUrl) || !currentPlayUrl.equals(item.content)){
 					item.isStartAnim = false;
 				}else{
 					item.isStartAnim = true;
 				}
 				
 				if(item.child != null && item.child.size() > 0){
 					for (int m =0; m< item.child.size(); m++) {
 						
 						ResultCommunityListChild itemInfo = item.child.get(m);
 						if(itemInfo != null){
 							
 							// Children take their parent's side, so a floor and its replies stay
 							// on the same side.
 							itemInfo.setChildIsShowLeft(isShowLeft);
 							
 							if(StringUtils.stringEmpty(currentPlayUrl) || !currentPlayUrl.equals(itemInfo.content)){
 								itemInfo.isStartAnim = false;
 				 			}else{
 				 				itemInfo.isStartAnim = true;
 				 			}
 							
 						}
					}
 				}
 				
 				listResult.add(item);
 				
			}
		}
		return listResult;
	}
	
	/**
	 * 读取帖子回复列表
	 */
	public void readCommunityBBsList(final int bbsID, final long sortKey) {

		// Runs off the calling thread. Either parse result or a thrown exception ends in one of
		// the two READ_BBS_INFO codes.
		asynCall(new BaseRunnable() {

			@Override
			protected void onRunning() {
				
				CommunityApi api = CommunityApi.getInstance();
				String requestResult = api.bbsGetReplys(bbsID, sortKey);
				ResponseParse.getInstance().parseJsonData(requestResult,
						JsonCommunityListLookBean.class,new ResponseListener() {
							
							@Override
							public void requestSuccess(Object result) {
								
								Message msg = new Message();
								msg.what = READ_BBS_INFO_SUCCESS;
								msg.obj = result;
								mHandler.sendMessage(msg);
							}
							
							@Override
							public void requestFailure(int errorCode, String failureStr) {
								Message msg = new Message();
								msg.what = READ_BBS_INFO_FAILURE;
								msg.obj = failureStr;
								mHandler.sendMessage(msg);
							}
						});
				
			}

			@Override
			protected void onException(Exception e) {
				mHandler.sendEmptyMessage(READ_BBS_INFO_FAILURE);
			}
		});

	}
	
	/**
	 * 删除楼(主层/子层)
	 */
	public void deleteReplyFloorItem(final ResultCommunityList listItemInfo, final int type){
		
		asynCall(new BaseRunnable() {

			@Override
			protected void onRunning() {
				
				CommunityApi api = CommunityApi.getInstance();
				// type is passed straight to bbsReplysDelete beside the floor id.
				String requestResult = api.bbsReplysDelete(listItemInfo.id, type);
				ResponseParse.getInstance().parseJsonData(requestResult,
						JsonBasicsBean.class,new ResponseListener() {
							
							@Override
							public void requestSuccess(Object result) {
								
								Message msg = new Message();
								msg.what = FLOOR_DELETE_SUCCESS;
								// Success sends back the caller's own item rather than the parsed
								// JsonBasicsBean.
								msg.obj = listItemInfo;
								mHandler.sendMessage(msg);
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
	
	public void deleteReplyChildItem(final ResultCommunityListChild childItemInfo, final int type){
		
		asynCall(new BaseRunnable() {

			@Override
			protected void onRunning() {
				
				CommunityApi api = CommunityApi.getInstance();
				// Same request as deleteReplyFloorItem, keyed by the child's id. On success the
				// child object itself goes to deleteFloorChildSuccess.
				String requestResult = api.bbsReplysDelete(childItemInfo.id, type);
				ResponseParse.getInstance().parseJsonData(requestResult,
						JsonBasicsBean.class,new ResponseListener() {
							
							@Override
							public void requestSuccess(Object result) {
								
								Message msg = new Message();
								msg.what = FLOOR_CHILD_DELETE_SUCCESS;
								msg.obj = childItemInfo;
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
	

	/**
	 * Uploads the audio file named recorderFileName as a reply of the current replyType. The
	 * success code follows replyType when the response arrives: 0 gives REPLY_MAIN_FLOOR_SUCCESS,
	 * any other value gives REPLY_ITEM_CHILD_SUCCESS.
	 */
	public void replyBBsHttp(final String recorderFileName){
		
		asynCall(new BaseRunnable() {

			@Override
			protected void onRunning() {
				
				UploadUserSingFile(recorderFileName, new ResponseListener() {
					
					@Override
					public void requestSuccess(Object result) {
						
						if(replyType == 0){
							
							Message msg = new Message();
							msg.what = REPLY_MAIN_FLOOR_SUCCESS;
							msg.obj = result;
							mHandler.sendMessage(msg);
							
						}else{
							
							Message msg = new Message();
							msg.what = REPLY_ITEM_CHILD_SUCCESS;
							msg.obj = result;
							mHandler.sendMessage(msg);
							
						}
					}
					
					@Override
					public void requestFailure(int errorCode, String failureStr) {
						mHandler.sendEmptyMessage(REPLY_FAILURE);
					}
				});
				
			}

			@Override
			protected void onException(Exception e) {
				mHandler.sendEmptyMessage(REPLY_FAILURE);
			}
		});
		
	}
	
	
	
	/**
	 * Builds the signed form fields for the upload and passes them to the three-argument overload.
	 * It runs on the worker thread started by replyBBsHttp.
	 */
	public void UploadUserSingFile(String recorderFileName,
			ResponseListener responseListener) {
		
		String timeStr = System.currentTimeMillis() +"";
		int radomStr = AppUtils.getRandomNumber();
		String TOKEN_KEY = ProcolApi.getInstance().getToken();
		long userID = LoginUserSession.getInstance().getUsserId();
		// A session id of 0 falls back to the id saved at registration.
		if(userID == 0){
			userID = AppSharedData.getRegisterSaveUserid();
		}
		// The signature is the MD5 of token, timestamp, nonce and user id joined as text with no
		// separator. For example, token T, time 1000, nonce 42 and user 7 hash the string
		// T1000427.
		String Signature = MyCrptyUtils.MD5(TOKEN_KEY +timeStr+radomStr+userID);

		Map<String, String> params = new HashMap<String, String>();

		params.put("timestamp", timeStr);
		params.put("nonce", radomStr +"");
		params.put("Signature", Signature);

		
		String service = HttpInterfaceUri.getHttpInterfraceService(46);
		params.put("service", service);

		params.put("userid", userID+"");
		params.put("p", "android");
		
		
			// Each case fills bbsid, replyid, floorid, objid, objnick and lastid from the target
			// set by the matching setter. If that target is null the fields are left out and the
			// upload goes ahead without them.
			switch (replyType) {
			case 0:

				if(floorInfo != null){
					params.put("bbsid", floorInfo.id+"");
					// A reply to the post itself sends 0 for both replyid and floorid.
					params.put("replyid", 0+"");
					params.put("floorid", 0+"");
					params.put("objid", floorInfo.userid+"");
					params.put("objnick", floorInfo.nick);
					params.put("lastid", lastID+"");
				}
				
				break;
			case 1:
				
				if(selectItemInfo != null){
					params.put("bbsid", selectItemInfo.bbsid+"");
					params.put("replyid", selectItemInfo.id+"");
					params.put("floorid", 0+"");
					params.put("objid", selectItemInfo.uid+"");
					params.put("objnick", selectItemInfo.nick);
					params.put("lastid", lastChildID+"");
				}
				
				break;
			case 2:
				
			   // Type 2 keeps replyid as the parent floor and puts the child's id in floorid,
			   // while objid and objnick name the child's author.
			   if(selectItemInfo != null && selectChildItemInfo != null){
				   
				   	params.put("bbsid", selectItemInfo.bbsid+"");
					params.put("replyid", selectItemInfo.id+"");
					params.put("floorid", selectChildItemInfo.id+"");
					params.put("objid", selectChildItemInfo.uid+"");
					params.put("objnick", selectChildItemInfo.nick);
					params.put("lastid", lastChildID+"");
					
					
			   }
				
				break;

			default:
				break;
			}
		
		
		UploadUserSingFile(recorderFileName, responseListener, params);
	}

	/**
	 * Rejects oversized files, posts params and the file as a form to the protocol URL, and
	 * forwards the parse outcome to responseListener. The size check and an empty response both
	 * report code 110.
	 */
	public void UploadUserSingFile(String recorderFileName,
			ResponseListener responseListener, Map<String, String> params) {

		Map<String, String> fileMap = new HashMap<String, String>();
		
		boolean isFileOk = FileManager.checkFileIsExists(FileManager.FileType.Audio,recorderFileName);
		float recorderLenth = FileManager.fileSize(recorderFileName);
		System.out.println(isFileOk +"文件大小:"+recorderLenth);
		// A file larger than 61, as measured by FileManager.fileSize, fails before any network
		// call.
		if(recorderLenth > 61.0F){
			responseListener.requestFailure(110, "文件格式大小出错!");
			return;
		}

		fileMap.put("file", FileManager.getInitModelFullDir(FileManager.FileType.Audio,recorderFileName));
		String uploadResult = UploadUtil.formUpload(ProcolApi.getInstance().getHttpUrl(), params, fileMap);
		
		if(!StringUtils.stringEmpty(uploadResult)){
			
			Class jsonClass = null;
			// Must agree with the branch replyBBsHttp takes. Type 0 parses to
			// ResultCommunityReplyList and other types to JsonCommunityReplyFloorBean, matching
			// the casts the handler applies.
			if(replyType == 0){
				jsonClass = ResultCommunityReplyList.class;
			}else{
				jsonClass = JsonCommunityReplyFloorBean.class;
			}
			ResponseParse.getInstance().parseJsonData(uploadResult, jsonClass ,new ResponseListener() {
				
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
			responseListener.requestFailure(110, "Response result is empty!");
		}
		

	}
	
	/**
	 * 添加收藏
	 */
	public void favoriteAddBbs(final int bbsID) {

		asynCall(new BaseRunnable() {

			@Override
			protected void onRunning() {
				
				CommunityApi api = CommunityApi.getInstance();
				String requestResult = api.bbsFavoriteAdd(bbsID);
				ResponseParse.getInstance().parseJsonData(requestResult,
						JsonBasicsBean.class,new ResponseListener() {
							
							@Override
							public void requestSuccess(Object result) {
								
								// The parsed result is dropped, because the handler only needs the
								// code.
								Message msg = new Message();
								msg.what = FAVORITE_ADD_SUCCESS;
								mHandler.sendMessage(msg);
							}
							
							@Override
							public void requestFailure(int errorCode, String failureStr) {
								mHandler.sendEmptyMessage(FAVORITE_ADD_FAILURE);
							}
						});
				
			}

			@Override
			protected void onException(Exception e) {
				mHandler.sendEmptyMessage(FAVORITE_ADD_FAILURE);
			}
		});
	}

	/**
	 * 删除收藏
	 */
	public void favoriteDeleteBbs(final int bbsID) {

		asynCall(new BaseRunnable() {

			@Override
			protected void onRunning() {
				
				CommunityApi api = CommunityApi.getInstance();
				String requestResult = api.bbsFavoriteDelete(bbsID);
				ResponseParse.getInstance().parseJsonData(requestResult,
						JsonBasicsBean.class,new ResponseListener() {
							
							@Override
							public void requestSuccess(Object result) {
								
								Message msg = new Message();
								msg.what = FAVORITE_DELETE_SUCCESS;
								mHandler.sendMessage(msg);
							}
							
							@Override
							public void requestFailure(int errorCode, String failureStr) {
								mHandler.sendEmptyMessage(FAVORITE_DELETE_FAILURE);
							}
						});
				
			}

			@Override
			protected void onException(Exception e) {
				mHandler.sendEmptyMessage(FAVORITE_DELETE_FAILURE);
			}
		});
	}
	
	/**
	 * 点赞
	 */
	public void likeBbs(final int bbsID) {

		asynCall(new BaseRunnable() {

			@Override
			protected void onRunning() {
				
				CommunityApi api = CommunityApi.getInstance();
				String requestResult = api.bbsLikeAdd(bbsID);
				ResponseParse.getInstance().parseJsonData(requestResult,
						JsonBBsLikeBean.class,new ResponseListener() {
							
							@Override
							public void requestSuccess(Object result) {
								
								// Unlike the favorite calls, this one passes the parsed
								// JsonBBsLikeBean through to likeSuccess.
								Message msg = new Message();
								msg.what = LIKE_SUCCESS;
								msg.obj = result;
								mHandler.sendMessage(msg);
							}
							
							@Override
							public void requestFailure(int errorCode, String failureStr) {
								mHandler.sendEmptyMessage(LIKE_FAILURE);
							}
						});
				
			}

			@Override
			protected void onException(Exception e) {
				mHandler.sendEmptyMessage(LIKE_FAILURE);
			}
		});
	}


}
