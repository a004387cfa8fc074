/*
 * Detects handsets whose speakerphone routing needs special handling. The checks match hard-coded
 * model strings from Build, plus a lowercased system-info string from AppUtils. Each method is a
 * stateless predicate that callers query before switching audio output.
 */
package com.prirabex.voicegames.tool;

import android.os.Build;
import android.util.Log;

import com.prirabex.voicegames.common.AppUtils;
import com.prirabex.voicegames.common.StringUtils;

public class PhoneAdapter {
	public static final String TAG = "PhoneAdapter";

	/**
	 * The result is true only when the model matches the list and none of the listed custom ROM
	 * markers appear in Build.ID or Build.HOST. For example, MODEL "GT-I9300" matches the
	 * "GT-I930" prefix and returns true, but not when Build.ID is "MIUI".
	 */
	public static boolean phoneIsGalaxy_Dev() {
		// 三星机型且不是第三方ROM时需要特殊处理
		if ((Build.MODEL.startsWith("GT-I930")
				|| Build.MODEL.equalsIgnoreCase("SCH-I939")
				|| Build.MODEL.startsWith("GT-I950")
				|| Build.MODEL.equalsIgnoreCase("SCH-I959")
				|| Build.MODEL.startsWith("GT-N71")
				|| Build.MODEL.startsWith("GT-N70")
				|| Build.MODEL.startsWith("GT-I92")
				|| Build.MODEL.startsWith("GT-I889")
				|| Build.MODEL.startsWith("GT-I900")
				|| Build.MODEL.startsWith("GT-I910")
				|| Build.MODEL.contains("GT-S5660")
				|| Build.MODEL.equalsIgnoreCase("GT-I9008")
				|| Build.MODEL.equalsIgnoreCase("GT-I9000")
				|| Build.MODEL.equalsIgnoreCase("GT-I9003")
				|| Build.MODEL.equalsIgnoreCase("SPH-D700")
				|| Build.MODEL.equalsIgnoreCase("SGH-I897")
				|| Build.MODEL.equalsIgnoreCase("SGH-T959")
				|| Build.MODEL.equalsIgnoreCase("SCH-I500")
				|| Build.MODEL.equalsIgnoreCase("SCH-I400"))
				&& !("MIUI".equalsIgnoreCase(Build.ID)
				|| "Cyanogen".equalsIgnoreCase(Build.ID)
				|| "CyanogenMod".equalsIgnoreCase(Build.ID)
				|| "GRJ22".equalsIgnoreCase(Build.ID)
				|| Build.HOST.startsWith("cm-build"))) {
			Log.i(TAG, "比较特殊的设备需要对扬声器特殊处理..");
			return true;
		}

		return false;
	}

	/**
	 * 某些手机系统在打开扬声器时，需要对流类型进行从VOICE_CALL 转到 MUSIC
	 */
	public static boolean checkPhoneStreamHaveConvert_Device() {		
		// Exact and substring model matches return true at once, without reading system info.
		if (Build.MODEL.equals("HUAWEI G510-0010")
				|| Build.MODEL.equals("vivo Y1")
				|| Build.MODEL.contains("HTC Desire")
				|| Build.MODEL.contains("HTC Wildfire")
				|| Build.MODEL.contains("HTC X920e")
				|| Build.MODEL.equals("HUAWEI G510-0010")
 )
		{
			return true;
		}

		String extraInfo = AppUtils.getSystemInfo().toString() ;
		// An empty info string skips every brand test and returns false.
		if (!StringUtils.stringEmpty(extraInfo))
		{
			extraInfo = extraInfo.toLowerCase() ;
			
			// The shma, hisense, zte and lenovo tests use > 1, so a brand found at index 0 or 1
			// does not count, while the other tests accept any position. For example, text with
			// "lenovo" later on that also contains "a668t" fails the lenovo clause.
			if (extraInfo.indexOf("bird") > -1
			 || extraInfo.indexOf("gionee") > -1
			 || extraInfo.indexOf("dell") > -1
			 || extraInfo.indexOf("x2011") > -1
			 || ((extraInfo.indexOf("motoroal") > -1 ||extraInfo.indexOf("moto") > -1)
					 &&(extraInfo.indexOf("xt536") > -1
					 || extraInfo.indexOf("xt615") > -1
					 || extraInfo.indexOf("xt531") > -1
					 || extraInfo.indexOf("xt502") > -1
					 ))
			 || (extraInfo.indexOf("shma") > 1 && extraInfo.indexOf("g2") > -1)
			 || (extraInfo.indexOf("hisense") > 1 && extraInfo.indexOf("t92") == -1)
			 || (extraInfo.indexOf("zte") > 1 && extraInfo.indexOf("u880") == -1 && extraInfo.indexOf("p729cu") == -1 && extraInfo.indexOf("n760") == -1 )
			 || (extraInfo.indexOf("lenovo") > 1 && extraInfo.indexOf("a668t") == -1)
			 || ("sony".equals((Build.MANUFACTURER == null ? "" :Build.MANUFACTURER.toLowerCase())) && extraInfo.indexOf("v880") == -1)
			)
			{
				return true ;
			}
		}
		
		return false;
	}

	
}
