/*
 * Counts play and dial actions in a local database table and uploads the totals in batches,
 * throttled by a last-upload timestamp kept in shared preferences. Talk duration is not stored
 * locally and is uploaded right away. Uploads run on the app's global thread pool and are parsed
 * through ResponseParse, whose callbacks only log, except for a cleanup after a successful count
 * upload.
 */
package com.prirabex.voicegames.tool;

import com.prirabex.voicegames.AppContext;
import com.prirabex.voicegames.common.DateFormatUtils;
import com.prirabex.voicegames.db.DB_Statistical;
import com.prirabex.voicegames.init.AppSharedData;
import com.prirabex.voicegames.model.json.JsonBasicsBean;
import com.prirabex.voicegames.net.ResponseListener;
import com.prirabex.voicegames.net.ResponseParse;
import com.prirabex.voicegames.webapi.StatisticalApi;

import android.util.Log;

public class StatisticalPointUtils {
	public static final String TAG = "StatisticalPointUtils";
	/**
	 * These type codes are written with each recorded action and later used to count rows per
	 * type.
	 */
	public static final int OPEN_SIGN_PLAY = 1; // 播放soundpool用户的行为
	public static final int OPEN_SIGN_DIAL = 2; // 拨打语音电话用户的行为

	/**
	 * 60秒统计一次数据
	 */
	public static long StatisticalTime = 60 * 1000;

	/**
	 * 统计播放 的行为
	 */
	public static void StatisticalPlay(long userID) {
		// The upload check runs before the insert, so the action being recorded now falls into the
		// next batch, not this one.
		submitStatisticalEvent();
		DB_Statistical.insertMessageInfo(OPEN_SIGN_PLAY, userID);
	}

	/**
	 * 统计拨打 的行为
	 */
	public static void StatisticalDial(long userID) {
		submitStatisticalEvent();
		DB_Statistical.insertMessageInfo(OPEN_SIGN_DIAL, userID);
	}

	/**
	 * 距上次统计超过60秒时 提交一次播放和拨打的统计
	 */
	public static void submitStatisticalEvent() {
		long lastTime = AppSharedData.getLastStatisticalTime();
		// With no stored time (0), a time is saved and nothing is sent on this call, because the
		// second branch needs lastTime > 0.
		if (lastTime == 0) {
			AppSharedData.saveLastStatisticalTime();
		}
		if (lastTime > 0) {
			// For example, with lastTime at 10:00:00, a call at 10:00:45 gives 45000, which is not
			// above 60000, so nothing is sent. A call at 10:01:05 counts the rows recorded since
			// lastTime.
			if (System.currentTimeMillis() - lastTime > StatisticalTime) {
				int playCount = DB_Statistical.getStatisticalBy(OPEN_SIGN_PLAY,
						lastTime);
				int dialCount = DB_Statistical.getStatisticalBy(OPEN_SIGN_DIAL,
						lastTime);
				if ((playCount > 0 || dialCount > 0)) {
					submitStatisticalDiscoverEvent(playCount, dialCount);
				}
				// The timestamp is reset even when both counts are zero, so the window always
				// restarts after it expires.
				AppSharedData.saveLastStatisticalTime();
			}
		}
	}

	/**
	 * 统计通话时长
	 */
	public static void StatisticalTalkTime(long talkTime) {
		// There is no throttling here: every call starts its own upload.
		submitStatisticalTalkTime(talkTime);
	}

	/**
	 * 发送 播放和拨打的统计到服务器
	 */
	private static void submitStatisticalDiscoverEvent(final int playCount,
			final int dialCount) {

		// The network call and parsing run off the caller's thread, so the public methods return
		// before any upload finishes.
		AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {
			@Override
			public void run() {
				// The date is computed when the task runs, and the same value is passed to the
				// cleanup on success.
				final String date = DateFormatUtils
						.getFormatTodayTime(System.currentTimeMillis());
				String requestResult = StatisticalApi.getInstance()
						.statisticalDiscover01(date, playCount, dialCount);
				ResponseParse.getInstance().parseJsonData(requestResult,
						JsonBasicsBean.class, new ResponseListener() {
							@Override
							public void requestSuccess(Object result) {
								Log.i(TAG, "统计用户行为的次数成功!");
								DB_Statistical.deleteYesterdayData(date);
							}

							@Override
							public void requestFailure(int errorCode,
									String failureStr) {
								Log.i(TAG, "统计用户行为的次数失败!");
							}
						});
			}
		});
	}

	/**
	 * 发送通话时长的统计到服务器
	 */
	private static void submitStatisticalTalkTime(final long talkTime) {
		AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {
			@Override
			public void run() {
				final String date = DateFormatUtils
						.getFormatTodayTime(System.currentTimeMillis());
				String requestResult = StatisticalApi.getInstance()
						.statisticalDiscover02(date, talkTime);
				ResponseParse.getInstance().parseJsonData(requestResult,
						JsonBasicsBean.class, new ResponseListener() {
							@Override
							public void requestSuccess(Object result) {
								Log.i(TAG, "统计通话时长成功!");
							}

							@Override
							public void requestFailure(int errorCode,
									String failureStr) {
								Log.i(TAG, "统计通话时长失败!");
							}
						});
			}
		});
	}

}
