/*
 * Sends user reports and BBS reports to the server and relays the outcome to ReportUserActivity.
 * Both report methods URL-encode the reason and make the FriendApi call inside asynCall. They
 * parse the reply as JsonBasicsBean and post REPORT_SUCCESS or REPORT_FAILURE to mHandler, whose
 * callback turns these into userReportSuccess or userReportFailure. initUIHandler must run before
 * any report is sent, because the runnable posts to mHandler.
 */
package com.prirabex.voicegames.ui.controller.friend;

import android.os.Handler;
import android.os.Message;

import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.base.BaseRunnable;
import com.prirabex.voicegames.model.json.JsonBasicsBean;
import com.prirabex.voicegames.net.ResponseListener;
import com.prirabex.voicegames.net.ResponseParse;
import com.prirabex.voicegames.ui.activity.friend.ReportUserActivity;
import com.prirabex.voicegames.webapi.FriendApi;

import java.net.URLEncoder;

public class ReportUserController extends BaseController {

    private Handler mHandler;

    /**
     * Message codes for mHandler. Both report methods share them, so the activity cannot tell
     * which kind of report a result belongs to.
     */
    private static final int REPORT_SUCCESS = 1, REPORT_FAILURE = 2;

    private ReportUserActivity reportUserActivity;

    public ReportUserController(BaseActivity activity) {
        super(activity);
    }

    @Override
    public BaseActivity getActivity() {
        return reportUserActivity;
    }

    @Override
    public void setBaseActivity(BaseActivity activity) {
        reportUserActivity = (ReportUserActivity) activity;
    }

    @Override
    public void initUIHandler() {
        // The handler is bound to the looper of the thread calling initUIHandler, so the activity
        // callbacks run there and not where the network call ran.
        mHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {

                switch (msg.what) {

                    case REPORT_SUCCESS:
                        reportUserActivity.userReportSuccess();
                        break;

                    case REPORT_FAILURE:
                        // The message carries the server's failure JSON from requestFailure. It
                        // carries nothing when onException fired, and then the activity receives
                        // null.
                        String errMsg = null;
                        if (msg.obj != null) {
                            errMsg = String.valueOf(msg.obj);
                        }
                        reportUserActivity.userReportFailure(errMsg);
                        break;

                }

                return true;
            }
        });
    }

    public void reportUser(final long friendID, final String reportReason) {

        asynCall(new BaseRunnable() {

            @Override
            protected void onException(Exception e) {
                // An exception sends no text, so userReportFailure receives null.
                mHandler.sendEmptyMessage(REPORT_FAILURE);

            }

            @Override
            protected void onRunning() {

                // The reason is URL-encoded before going to FriendApi; URLEncoder.encode without a
                // charset uses the platform default encoding.
                String reportUserResult = FriendApi.getInstance().ReportUser(friendID, URLEncoder.encode(reportReason));

                ResponseParse.getInstance().parseJsonData(reportUserResult, JsonBasicsBean.class, new ResponseListener() {

                    @Override
                    public void requestSuccess(Object object) {
                        Message message = new Message();
                        message.what = REPORT_SUCCESS;
                        // The parsed bean rides along as obj, but the handler's success case
                        // ignores it.
                        message.obj = object;
                        mHandler.sendMessage(message);
                    }

                    @Override
                    public void requestFailure(int errCode, String json) {
                        Message message = new Message();
                        message.what = REPORT_FAILURE;
                        message.obj = json;
                        mHandler.sendMessage(message);
                    }

                });

            }
        });

    }

    public void reportBBS(final long friendID, final String reportReason, final int type, final long targetId) {
        asynCall(new BaseRunnable() {

            @Override
            protected void onException(Exception e) {
                mHandler.sendEmptyMessage(REPORT_FAILURE);
            }

            @Override
            protected void onRunning() {

                // Same flow as reportUser, with the report type and target id passed through to
                // the BBS report call.
                String reportUserResult = FriendApi.getInstance().ReportBBs(friendID, URLEncoder.encode(reportReason), type, targetId);

                ResponseParse.getInstance().parseJsonData(reportUserResult, JsonBasicsBean.class, new ResponseListener() {

                    @Override
                    public void requestSuccess(Object object) {
                        Message message = new Message();
                        message.what = REPORT_SUCCESS;
                        message.obj = object;
                        mHandler.sendMessage(message);
                    }

                    @Override
                    public void requestFailure(int errCode, String json) {
                        Message message = new Message();
                        message.what = REPORT_FAILURE;
                        message.obj = json;
                        mHandler.sendMessage(message);
                    }

                });
            }
        });
    }


}
