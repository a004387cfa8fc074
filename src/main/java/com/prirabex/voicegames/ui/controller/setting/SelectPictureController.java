/*
 * Fetches the list of system head images from the dictionaries API on a background runnable and
 * parses it with parseSystemUserHeadList. When the list is non-empty, it caches the raw response
 * through AppUtils and posts the list to the handler, which passes it to
 * SelectPictureActivity.updateGridListData. An empty or unparsable result posts the failure code,
 * which the handler ignores.
 */
package com.prirabex.voicegames.ui.controller.setting;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.base.BaseRunnable;
import com.prirabex.voicegames.common.AppUtils;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.model.json.JsonBasicsBean;
import com.prirabex.voicegames.model.json.JsonHeadListBean;
import com.prirabex.voicegames.model.json.JsonHeadListBean.SystemFaceListData.BasicsFriendInfo;
import com.prirabex.voicegames.ui.activity.setting.SelectPictureActivity;
import com.prirabex.voicegames.webapi.DictionariesApi;

import java.net.URLDecoder;
import java.util.List;

public class SelectPictureController extends BaseController{
	private Handler mHandler;

	private static final int GET_SYSTEM_USER_HEAD_SUCCESS = 1;
	private static final int GET_SYSTEM_USER_HEAD_FAILURE = 2;
	
	private SelectPictureActivity selectPictureActivity;
	
	public SelectPictureController(BaseActivity baseActivity) {
		super(baseActivity);
	}

	@Override
	public BaseActivity getActivity() {
		return selectPictureActivity;
	}

	@Override
	public void setBaseActivity(BaseActivity baseActivity) {
		selectPictureActivity = (SelectPictureActivity) baseActivity;
	}

	@Override
	public void initUIHandler() {
		mHandler = new Handler(new Handler.Callback() {
			
			@SuppressWarnings("unchecked")
			@Override
			public boolean handleMessage(Message msg) {
				switch(msg.what) {
				case GET_SYSTEM_USER_HEAD_SUCCESS:
					if(msg.obj != null){
						List<BasicsFriendInfo> dataList = (List<BasicsFriendInfo>)msg.obj;
						// Emptiness is checked again even though the sender only posts non-empty
						// lists, so an empty list never reaches the grid.
						if(dataList!= null && dataList.size() > 0)
							selectPictureActivity.updateGridListData(dataList);
					}
					break;
				}

				return true;
			}
		});
	}
	
	public void getHttpSystemUserHeadList(){
		asynCall(new BaseRunnable() {
			@Override
			protected void onRunning() {

				String requestResult = DictionariesApi.getInstance().getSystemHead();
				List<BasicsFriendInfo> dataList = parseSystemUserHeadList(requestResult);
				if(dataList != null && dataList.size() > 0){
					// requestResult is still the undecoded response, because reassigning the
					// parameter inside parseSystemUserHeadList does not change this variable. The
					// cache therefore holds the string as received.
					AppUtils.saveSystemHeadStr(selectPictureActivity, requestResult);
                
					Message msg = new Message();
					msg.what = GET_SYSTEM_USER_HEAD_SUCCESS;
					msg.obj = dataList;
					mHandler.sendMessage(msg);
				}else{
					mHandler.sendEmptyMessage(GET_SYSTEM_USER_HEAD_FAILURE);
				}

			}
			@Override
			protected void onException(Exception e) {
				mHandler.sendEmptyMessage(GET_SYSTEM_USER_HEAD_FAILURE);
			}

		});
		
	}
	
	/**
	 * Returns the faces list only when the decoded text parses, its ret field reads as the integer
	 * 200, and the list is non-empty. Every other case returns null, including a non-numeric ret
	 * that throws NumberFormatException and malformed JSON. The same string is parsed twice: first
	 * for the status, then as JsonHeadListBean for the data.
	 */
	public List<BasicsFriendInfo> parseSystemUserHeadList(String systemFaceStr){

		if (!StringUtils.stringEmpty(systemFaceStr))
			systemFaceStr = URLDecoder.decode(systemFaceStr);
		try {

			Gson gson = new Gson();
			JsonBasicsBean basicsBeanInfo = gson.fromJson(systemFaceStr,
					JsonBasicsBean.class);
			if (null != basicsBeanInfo
					&& 200 == Integer.parseInt(basicsBeanInfo.ret)) {

				JsonHeadListBean systemFaceBean = gson.fromJson(systemFaceStr,
						JsonHeadListBean.class);

				if (systemFaceBean != null && systemFaceBean.data != null) {

					List<BasicsFriendInfo> dataList = systemFaceBean.data.faces;
					if (dataList != null && dataList.size() > 0) {
						return dataList;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return null;
	}

}
