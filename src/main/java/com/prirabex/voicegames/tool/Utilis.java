/*
 * Static helpers that report environment values such as the Wi-Fi IP, package name, foreground
 * state, NAT server list and call state, all as strings. Each reads a system service or another
 * singleton when called and keeps no state of its own.
 */
package com.prirabex.voicegames.tool;

import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.prirabex.voicegames.AppContext;
import com.prirabex.voicegames.net.GetServerIp;
import com.prirabex.voicegames.ui.activity.call.SpeakingActivity;

import java.util.List;

public class Utilis {

	/**
	 * @Title: getLocalIp
	 * @Description: 获取设备的WiFi内网IP
	 * @return String 返回类型
	 */
	public static String getLocalIp() {
		String ipaddress = "";
		try {
			WifiManager wifiManager = (WifiManager) AppContext.getInstance()
					.getApplication()
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			// Android returns the address as an int whose lowest byte is the first octet. For
			// example, 0x0100A8C0 is printed as 192.168.0.1.
			int ipAddress = wifiInfo.getIpAddress();
			// A zero address means no Wi-Fi IP, which gives "".
			if (ipAddress == 0)
				return "";
			ipaddress = ((ipAddress & 0xff) + "." + (ipAddress >> 8 & 0xff)
					+ "." + (ipAddress >> 16 & 0xff) + "." + (ipAddress >> 24 & 0xff));

		} catch (Exception e) {

		}
		return ipaddress;
	}

	/**
	 * @Title: getBundle
	 * @Description: 获取app包名
	 * @return String 返回类型
	 */
	public static String getBundle() {
		// The value is a constant and is not read from the Context.
		return "com.prirabex.voicegames";
	}

	/**
	 * @Title: getBackgroundMode
	 * @Description: 获取当前app模式
	 * @return String 返回类型
	 */
    public static String getBackgroundMode() {

        Context context = AppContext.getInstance().getApplication();
        //判断进程是否在前台
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        // The method returns "0" when this app's process is in the foreground, "1" when it is
        // running but not in the foreground, and "-1" when the process is not in the returned
        // list.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                if (appProcess.importance !=
                        ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return "1";
                }else {
                    return "0";
                }
            }
        }
        return "-1";
    }

	/**
	 * @Title: getNatServers
	 * @Description: 获取服务器地址ip
	 * @return String 返回类型
	 */
	public static String getNatServers() {
		return GetServerIp.getInstance().getNatServers();
	}

	/**
	 * @Title: isTalking
	 * @Description: 是否在通话中
	 * @return String 返回类型
	 */
	public static String isTalking() {
		// The call state is reported as the strings "yes" or "no", and it is also printed to
		// standard output.
		String ret = SpeakingActivity.isCurrentSpeaking() ? "yes" : "no";
		System.out.println("---------------   isTalking " + ret);
		return ret;
	}

}
