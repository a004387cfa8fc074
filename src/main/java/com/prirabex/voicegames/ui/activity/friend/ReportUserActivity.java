/*
 * Lets the user pick up to four of six report reasons plus optional free text, then sends them
 * through ReportUserController. The report goes out as a user report when viewFrom is 0 and as a
 * forum report when it is 1. Each row has a boolean flag that is toggled on tap, and selectList
 * keeps the chosen indices in tap order. The free text is edited in UpdateNickNameActivity and
 * comes back through onActivityResult under Request_REPORT_CODE. On success the screen shows a
 * toast and finishes 1500 ms later.
 */
package com.prirabex.voicegames.ui.activity.friend;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.common.AppUtils;
import com.prirabex.voicegames.common.NetworkUtils;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.ui.activity.setting.UpdateNickNameActivity;
import com.prirabex.voicegames.ui.controller.friend.ReportUserController;

import java.util.ArrayList;
import java.util.List;

public class ReportUserActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "ReportUserActivity",FRIEND_ID_KEY = "friend_id",View_Frome = "Report_View_Frome" ,BBS_TYPE_KEY = "bbs_type",BBS_ID_KEY = "bbs_id";
	/**
	 * Request code used to open the free-text editor and matched again in onActivityResult.
	 */
	public static final int  Request_REPORT_CODE = 10010;
	private ImageView checkBox_01,checkBox_02,checkBox_03,checkBox_04,checkBox_05,checkBox_06;
	private RelativeLayout reportItem_01,reportItem_02,reportItem_03,reportItem_04,reportItem_05,reportItem_06;
	private LinearLayout inputReportLayout;
	private ReportUserController reportUserController = null;
	private TextView feedbackSubmit ,backImage,inputText ;
	/**
	 * Holds the selected reason indices, 1 to 6, in the order they were chosen. It has at most
	 * four entries.
	 */
	private List<Integer> selectList = new ArrayList<Integer>();
	/**
	 * One toggle flag per reason row. Each flag is flipped before updateViewState runs.
	 */
	private boolean select01 = false,select02 = false,select03 = false,select04 = false,select05 = false, select06 = false;
	private String inputReportStr = null;
	private int viewFrom = 0,bbsReportType = 0;
	private long friendID = 0,bbsReportID = 0;
	@Override
	public int getContentViewLayoutId() {
		return R.layout.report_user_activity;
	}

	@Override
	public void initViewsUIController() {
		reportUserController = new ReportUserController(this);
		viewFrom = getIntent().getIntExtra(View_Frome, 0);
		// For any viewFrom other than 0 or 1, friendID stays 0 and the bbs fields stay 0.
		if(viewFrom == 0){
			friendID =  getIntent().getLongExtra(FRIEND_ID_KEY, 0);
		}else if(viewFrom == 1){
			friendID =  getIntent().getLongExtra(FRIEND_ID_KEY , 0);
			bbsReportType = getIntent().getIntExtra(BBS_TYPE_KEY, 0);
			bbsReportID = getIntent().getLongExtra(BBS_ID_KEY, 0);
		}
		selectList.clear();
	}

	@Override
	public BaseController getUIController() {
		return reportUserController;
	}

	@Override
	public void initViewsAndListeners() {
		backImage = (TextView) findViewById(R.id.title_back);
		feedbackSubmit = (TextView) findViewById(R.id.feedback_submit);
		backImage.setOnClickListener(this);
		feedbackSubmit.setOnClickListener(this);
		checkBox_01 = (ImageView) findViewById(R.id.icon_01);
		checkBox_02 = (ImageView) findViewById(R.id.icon_02);
		checkBox_03 = (ImageView) findViewById(R.id.icon_03);
		checkBox_04 = (ImageView) findViewById(R.id.icon_04);
		checkBox_05 = (ImageView) findViewById(R.id.icon_05);
		checkBox_06 = (ImageView) findViewById(R.id.icon_06);
		
		reportItem_01 = (RelativeLayout) findViewById(R.id.layout_01);
		reportItem_02 = (RelativeLayout) findViewById(R.id.layout_02);
		reportItem_03 = (RelativeLayout) findViewById(R.id.layout_03);
		reportItem_04 = (RelativeLayout) findViewById(R.id.layout_04);
		reportItem_05 = (RelativeLayout) findViewById(R.id.layout_05);
		reportItem_06 = (RelativeLayout) findViewById(R.id.layout_06);
		
		inputReportLayout = (LinearLayout) findViewById(R.id.input_report_other_content);
		inputText = (TextView) findViewById(R.id.input_text);
		inputReportLayout.setOnClickListener(this);
		
		reportItem_01.setOnClickListener(this);
		reportItem_02.setOnClickListener(this);
		reportItem_03.setOnClickListener(this);
		reportItem_04.setOnClickListener(this);
		reportItem_05.setOnClickListener(this);
		reportItem_06.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.feedback_submit:
			StringBuilder reportStrBuilder = new StringBuilder();
			// Each reason text is followed by "!!!" and the free text goes last. For example,
			// choosing 3 and then 1 with input "x" gives report_03 text, "!!!", report_01 text,
			// "!!!", "x".
			if(selectList != null && selectList.size() > 0){
				for(int i = 0;i < selectList.size();i++){
					int selectStr = selectList.get(i);
					reportStrBuilder.append(getSelectTextBy(selectStr)+"!!!");
				}
			}
			if(!StringUtils.stringEmpty(inputReportStr)){
				reportStrBuilder.append(inputReportStr);
			}
			// The network is checked only when there is something to send. An empty report gets
			// the choose-a-reason toast instead.
			if(!StringUtils.stringEmpty(reportStrBuilder.toString())){
			    if(!NetworkUtils.isNetworkAvailable(this)){
			        showToast(StringUtils.getResourcesString(R.string.net_disconnect_error));
			        return;
			    }
			    // For any other viewFrom value nothing is sent and no toast appears.
			    if(viewFrom == 0)
			        reportUserController.reportUser(friendID, reportStrBuilder.toString());
			    else if(viewFrom == 1)
			        reportUserController.reportBBS(friendID, reportStrBuilder.toString(),bbsReportType,bbsReportID);
			}else{
				showToast("请选择要举报的理由");
			}
			break;
		case R.id.layout_01:
			select01 = !select01;
			updateViewState(select01,1,checkBox_01);
			break;
		case R.id.layout_02:
			select02 = !select02;
			updateViewState(select02,2,checkBox_02);
			break;
		case R.id.layout_03:
			select03 = !select03;
			updateViewState(select03,3,checkBox_03);
			break;
		case R.id.layout_04:
			select04 = !select04;
			updateViewState(select04,4,checkBox_04);
			break;
		case R.id.layout_05:
			select05 = !select05;
			updateViewState(select05,5,checkBox_05);
			break;
		case R.id.layout_06:
			select06 = !select06;
			updateViewState(select06,6,checkBox_06);
			break;
		case R.id.input_report_other_content:
			Bundle fbBundle = new Bundle();
			// Opens the shared text editor with select_type 1 and opera_type 3. Any text already
			// entered is passed in so the editor starts with it.
			fbBundle.putInt("select_type", 1);
			fbBundle.putInt("opera_type", 3);
			if(!StringUtils.stringEmpty(inputReportStr))
				fbBundle.putString("content_str", inputReportStr);
			AppUtils.startForwardActivityForResult(ReportUserActivity.this, UpdateNickNameActivity.class, fbBundle, Request_REPORT_CODE, true);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked. Any returned data under Request_REPORT_CODE replaces
		// inputReportStr, and the label changes only when the new text is non-empty.
		if(data != null)
			switch (requestCode) {
			case Request_REPORT_CODE:
				inputReportStr = data.getStringExtra("content_str");
				if(!StringUtils.stringEmpty(inputReportStr))
					inputText.setText(inputReportStr);
				break;
			default:
				break;
			}
	}
	public void updateViewState(boolean selectState,int index,ImageView checkBox){
		if(selectState){
			// When four reasons are already chosen, another one is refused with a toast and not
			// added to selectList.
			if(selectList.size() >= 4){
				showToast("最多只能选择4项");
				return;
			}
			checkBox.setImageResource(R.drawable.btn_public_ckeck_box_pressed);
			selectList.add(index);
		}else{
			checkBox.setImageResource(R.drawable.btn_public_ckeck_box_normal);
			if(selectList != null && selectList.size() > 0){
				// Removes the first entry equal to index. remove(i) takes a list position here
				// because i is an int.
				for(int i = 0;i < selectList.size();i++){
					int indexItem = selectList.get(i);
					if(indexItem == index){
						selectList.remove(i);
						break;
					}
				}
			}else{
				return;
			}
		}
	}
	/**
	 * Maps reason indices 1 to 6 to their string resources. Any other index returns null.
	 */
	public String getSelectTextBy(int index){
		String reportStr = null;
		switch (index) {
		case 1:
			reportStr = StringUtils.getResourcesString(R.string.report_01);
			break;
		case 2:
			reportStr = StringUtils.getResourcesString(R.string.report_02);
			break;
		case 3:
			reportStr = StringUtils.getResourcesString(R.string.report_03);
			break;
		case 4:
			reportStr = StringUtils.getResourcesString(R.string.report_04);
			break;
		case 5:
			reportStr = StringUtils.getResourcesString(R.string.report_05);
			break;
		case 6:
			reportStr = StringUtils.getResourcesString(R.string.report_06);
			break;
		default:
			break;
		}
		return reportStr;
	}
	@Override
	public void keyCodePressedHome() {	}
	public void userReportSuccess(){
		showToast("举报成功");
		// finish runs 1500 ms after the success toast.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 1500);
	}
	public void userReportFailure(String reportFailureStr){
		if(!StringUtils.stringEmpty(reportFailureStr)){
			showToast(reportFailureStr);
		}else{
			showToast("举报失败");
		}
	}
	/**
	 * Closes the progress dialog and shows the feedback-success string, then finishes after 1500
	 * ms.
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
	 * Closes the progress dialog and shows the given message, or the feedback-failure string when
	 * the message is empty. The screen stays open.
	 */
	public void showToastUpdatePwdSuccess(String updatePwdSuccess) {
		cancelProgressDialog();
		if(!StringUtils.stringEmpty(updatePwdSuccess)){
			showToast(updatePwdSuccess);
		}else{
			showToast(R.string.feed_back_failure);
		}
	}
	@Override
	public void finish() {
		super.finish();
		// The screen closes with the activity_close animation and no enter animation.
		overridePendingTransition(0, R.anim.activity_close);
	}
}
