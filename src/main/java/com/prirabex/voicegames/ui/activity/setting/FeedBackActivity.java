/*
 * Collects user feedback made of an optional contact field and a required message, checks the
 * message length, and passes both to FeedBackController with the logged-in user id. The controller
 * replies through the two showToastUpdatePwdSuccess overloads: the one without arguments reports
 * success and closes the screen after a delay, and the one with a string reports failure. Each
 * text field has a clear icon that is visible only while the field holds text.
 */
package com.prirabex.voicegames.ui.activity.setting;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.common.NetworkUtils;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.init.LoginUserSession;
import com.prirabex.voicegames.ui.controller.setting.FeedBackController;

public class FeedBackActivity extends BaseActivity  implements View.OnClickListener{
	
	public static final String TAG="FeedBack";
	private TextView backImage;
	private TextView feedbackSubmit;
	private ImageView clearOne;
	private ImageView clearTwo;
	
	private EditText feedBackContact;
	
	private EditText feedBackContent;
	
	private FeedBackController feedBackController;

	@Override
	public int getContentViewLayoutId() {
		return R.layout.setting_feedback_activity;
	}

	@Override
	public void initViewsUIController() {
		feedBackController=new FeedBackController(this);
	}

	@Override
	public BaseController getUIController() {
		return feedBackController;
	}

	@Override
	public void initViewsAndListeners() {
		backImage=(TextView) findViewById(R.id.title_back);
		feedBackContact = (EditText) findViewById(R.id.feedback_contact);
		feedBackContent = (EditText) findViewById(R.id.feedback_content);
		feedbackSubmit=(TextView) findViewById(R.id.feedback_submit);
		backImage.setOnClickListener(this);
		feedbackSubmit.setOnClickListener(this);
		clearOne = (ImageView)findViewById(R.id.clear_one);
		clearTwo = (ImageView)findViewById(R.id.clear_two);
		clearOne.setOnClickListener(this);
		clearTwo.setOnClickListener(this);
		
		// Shows the clear icon only while the contact field is not empty.
		feedBackContact.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s != null && s.length() > 0 ){
					clearOne.setVisibility(View.VISIBLE);
				}else{
					clearOne.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		
		feedBackContent.addTextChangedListener(new TextWatcher() {
		        public void onTextChanged(CharSequence s, int start, int before, int count) {
					if(s != null && s.length() > 0 ){
						clearTwo.setVisibility(View.VISIBLE);
					}else{
						clearTwo.setVisibility(View.GONE);
					}
		        }
		        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		            
		        }

		        public void afterTextChanged(Editable s) {

		        }
		    });
		
		
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;

		case R.id.feedback_submit:
			// Both fields are trimmed first, so a message of only spaces counts as empty.
			String address = feedBackContact.getText().toString().trim();
			String feedContent = feedBackContent.getText().toString().trim();
			if(StringUtils.stringEmpty(feedContent)){
				showToast(R.string.feed_back_submit_empty);
			}else if(feedContent.length()<5||feedContent.length()>200){
				showToast(R.string.feed_back_submit_law);
			}else{
				if(!NetworkUtils.isNetworkAvailable(FeedBackActivity.this)){
					showToast(R.string.net_disconnect_error);
					break;
				}

				// Sends only when the session holds a positive user id; otherwise the click only
				// logs an error and shows nothing to the user.
				long userID = LoginUserSession.getInstance().getUsserId();
				if(userID > 0L) {
					// Shows a progress dialog that the controller's reply closes through one of
					// the two overloads below.
					showProgressDialog(StringUtils.getResourcesString(R.string.reg_submitting), false);
					feedBackController.feedBackIpl(userID,address,feedContent);
				}else{
					Log.e(TAG,"user id is null!");
				}
			}
			break;

		case R.id.clear_one:
			feedBackContact.setText("");
			clearOne.setVisibility(View.GONE);
			break;

		case R.id.clear_two:
			feedBackContent.setText("");
			clearTwo.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 *  反馈提交成功
	 */
	public void showToastUpdatePwdSuccess() {
		cancelProgressDialog();
		showToast(StringUtils.getResourcesString(R.string.feed_back_success));
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 1500);
	}
	
	/**
	 * Failure overload: shows the server's message when there is one, and the stock failure text
	 * when it is null or empty.
	 */
	public void showToastUpdatePwdSuccess(String failureStr) {
		cancelProgressDialog();
		if(!StringUtils.stringEmpty(failureStr)) {
			showToast(failureStr);
		}else{
			showToast(R.string.feed_back_failure);
		}
	}


	/**
	 * Every exit, including the back button and the delayed close after success, uses the close
	 * animation.
	 */
	@Override
	public void finish() {
		super.finish();
		this.overridePendingTransition(0, R.anim.activity_close);
	}

	@Override
	public void keyCodePressedHome()
	{

	}
}
