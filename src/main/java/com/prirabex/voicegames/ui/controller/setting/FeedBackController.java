/*
 * Submits user feedback to the server and reports the result to FeedBackActivity. feedBackIpl
 * URL-encodes the contact and the content and sends them with the user id through AccountApi
 * inside asynCall. It parses the reply as JsonBasicsBean and posts FEED_BACK_SUCCESS or
 * FEED_BACK_FAILURE to mHandler, which calls the matching showToastUpdatePwdSuccess overload.
 * initUIHandler must run first.
 */
package com.prirabex.voicegames.ui.controller.setting;

import android.os.Handler;
import android.os.Message;

import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.base.BaseRunnable;
import com.prirabex.voicegames.model.json.JsonBasicsBean;
import com.prirabex.voicegames.net.ResponseListener;
import com.prirabex.voicegames.net.ResponseParse;
import com.prirabex.voicegames.ui.activity.setting.FeedBackActivity;
import com.prirabex.voicegames.webapi.AccountApi;

import java.net.URLEncoder;

/**
 * 意见反馈
 */
public class FeedBackController extends BaseController {

	private Handler mHandler;

	private static final int FEED_BACK_SUCCESS = 1,FEED_BACK_FAILURE = 2;
	
	private FeedBackActivity feedBackActivity;

	public FeedBackController(BaseActivity activity) {
		super(activity);
	}

	@Override
	public BaseActivity getActivity() {
		return feedBackActivity;
	}

	@Override
	public void setBaseActivity(BaseActivity activity) {
		feedBackActivity = (FeedBackActivity)activity;
	}

	@Override
	public void initUIHandler() {

		mHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(final Message msg) {

				switch (msg.what) {

				case FEED_BACK_SUCCESS:
					
					// The no-argument overload signals success; the overload taking a string,
					// below, signals failure.
					feedBackActivity.showToastUpdatePwdSuccess();
					
					break;
				case FEED_BACK_FAILURE:

					// The failure text is the server's JSON from requestFailure, or null when
					// onException fired.
					String errMsg = null;
					if(msg.obj != null)
					{
						errMsg = String.valueOf(msg.obj);
					}
					feedBackActivity.showToastUpdatePwdSuccess(errMsg);
					break;

				}

				return true;
			}
		});
	}

	public void feedBackIpl(final long userID,final String contact,final String feedbackContent) {

		asynCall(new BaseRunnable() {

			@Override
			protected void onException(Exception e) {
				mHandler.sendEmptyMessage(FEED_BACK_FAILURE);
			}

			@Override
			protected void onRunning() {
				// Both texts are URL-encoded before the call; URLEncoder.encode without a charset
				// uses the platform default encoding.
				String updateRequestResult = AccountApi.getInstance().feedBack(
						userID,URLEncoder.encode(contact),URLEncoder.encode(feedbackContent));

				ResponseParse.getInstance().parseJsonData(updateRequestResult,JsonBasicsBean.class, new ResponseListener() {

							@Override
							public void requestSuccess(final Object object) {
								// The parsed bean is not passed on; only the success code reaches
								// the handler.
								mHandler.sendEmptyMessage(FEED_BACK_SUCCESS);
							}

							@Override
							public void requestFailure(final int errCode,
									final String json) {
								Message message = new Message();
								message.what = FEED_BACK_FAILURE;
								message.obj = json;
								mHandler.sendMessage(message);
							}

						});

			}
		});

	}

}
