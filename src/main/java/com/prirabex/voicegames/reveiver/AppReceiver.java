/*
 * Receives app-wide broadcasts. A connectivity change refreshes a static flag by checking Wi-Fi
 * and then mobile state. A headset plug event is re-broadcast as an earphone pull-out or insertion
 * action. Screen on/off and the app's own action are recognised but do nothing. getNetworkState
 * returns the flag stored by the latest connectivity broadcast.
 */
package com.prirabex.voicegames.reveiver;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.prirabex.voicegames.AppContext;
import com.prirabex.voicegames.net.GetServerIp;
import com.prirabex.voicegames.service.SendBroadCastToServiceUtils;

/**
 * APP内部广播接收
 * 
 */
public class AppReceiver extends BroadcastReceiver {

	public static final String TAG="AppReceiver";
	public static final String VOICE_GAME_ACTION = "com.voicegame.AppReceiver.action";
	/**
	 * Starts false and changes only on a connectivity broadcast, so getNetworkState reports false
	 * until the first one arrives.
	 */
	private static boolean networkState = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			// 屏幕关闭
		} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
			// 屏幕打开
		}else if (VOICE_GAME_ACTION.equals(action)) {
			
		}else if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action)){
			networkState=getNetworkConnectedState(true);
			Log.i(TAG, "#### 网络状态改变,当前网络可用状态:"+networkState);
			
		}
		// 耳机插拔
		else if (Intent.ACTION_HEADSET_PLUG.equals(action)
				&& intent.hasExtra("state")) {
			Application application = AppContext.getInstance()
					.getApplication();
			if (application != null) {
				// A state of 0 means unplugged and 1 means plugged; any other value sends nothing.
				if (intent.getIntExtra("state", 0) == 0) {
					application.sendBroadcast(new Intent(
							"Earphone.pull.out.action"));
				} else if (intent.getIntExtra("state", 0) == 1) {
					application.sendBroadcast(new Intent(
							"Earphone.insertion.action"));
				}

			}
		}

	}

	public static boolean getNetworkState() {
		return networkState;
	}
	
	
	/**
	 * 获取网络连接状态,网络可用时进行ping操作
	 */
	public static boolean getNetworkConnectedState(boolean netConnectionIsPing) {
		boolean netIsOk = false;
		ConnectivityManager connectivity = (ConnectivityManager) AppContext.getInstance().getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			// Wi-Fi is checked first, and mobile is checked only when Wi-Fi is not connected.
			NetworkInfo wifi_networkInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo.State state=null;
			if (wifi_networkInfo != null) state=wifi_networkInfo.getState();
			if (NetworkInfo.State.CONNECTED == state) netIsOk = true;
			if (!netIsOk) {
				NetworkInfo mobile_networkInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				// If the mobile info is null, state keeps the Wi-Fi value, which is already known
				// not to be CONNECTED, so the result stays false.
				if (mobile_networkInfo != null) state=mobile_networkInfo.getState();
				if (NetworkInfo.State.CONNECTED == state) netIsOk=true;
			}
			// Any call that finds a connection triggers these side effects, including direct calls
			// made outside a broadcast.
			if (netIsOk) {
				//网络变更,当前有网络时才发送此广播,断网时不需要发送广播了.
				SendBroadCastToServiceUtils.sendBroad_NetWorkChanged();
				GetServerIp.getInstance().startPing();
			}
		}
		return netIsOk;
	}
	
}
