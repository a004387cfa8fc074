/*
 * Drives the rotating random head image on the matching screen. startHeadImageAnimation stores the
 * requested gender type and posts randomHeadRunnable, which picks a random image URL for that
 * type, hands it to the activity, and reposts itself every 2500 ms until stopHeadImageAnimation
 * removes it. initUIHandler must run before starting, because it creates mHandler.
 */
package com.prirabex.voicegames.ui.controller.call;

import android.os.Handler;
import android.os.Message;

import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.common.ImageUtils;
import com.prirabex.voicegames.ui.activity.call.MatchingActivity;

public class MatchingController extends BaseController {
	private MatchingActivity matchingActivity;
	private Handler mHandler;
	private int currentSelectType = 0;
	/**
	 * False only for the first update after construction; the runnable sets it true and nothing
	 * resets it, so a restarted animation still passes true.
	 */
	private boolean isNextCreate = false;
	
	public MatchingController(BaseActivity baseActivity) {
		super(baseActivity);
	}
	
	@Override
	public BaseActivity getActivity() {
		return matchingActivity;
	}

	@Override
	public void setBaseActivity(BaseActivity baseActivity) {
		this.matchingActivity = (MatchingActivity) baseActivity;
	}

	@Override
	public void initUIHandler() {
		this.mHandler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				return true;
			}
		});
	}
	
	public void startHeadImageAnimation(int type){
		this.currentSelectType = type;
		// The first image appears at once; later ones follow at 2500 ms intervals.
		mHandler.post(randomHeadRunnable);
	}
	
	public void stopHeadImageAnimation(int type){
		mHandler.removeCallbacks(randomHeadRunnable);
	}
	
	Runnable randomHeadRunnable = new Runnable() {
		public void run() {
			matchingActivity.updateUserRandomHead(randomCreateHeadImage(currentSelectType),isNextCreate);
			isNextCreate = true;
			mHandler.postDelayed(this, 2500);
		}
	};
	
	/**
	 *  随机图片
	 *  type: 0  是男性
	 *   1   是女性 
	 *   2   男女随机
	 */
	public String randomCreateHeadImage(int type) {
		// Any type other than 0, 1 or 2 leaves url at its initial value.
		String url = "";
		// 男
		if (type == 0) {
			url = ImageUtils.RandomGenerationMale();
		} // 女
		else if (type == 1) {
			url = ImageUtils.RandomGenerationFemale();
		} // 男女
		else if (type == 2) {
			url = ImageUtils.RandomGeneration();
		}

		return url;
	}



}
