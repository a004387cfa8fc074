/*
 * Holds the display size in static fields once init has run; before that, all three fields read 0.
 */
package com.prirabex.voicegames.common;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸(px)，应用启动时初始化
 */
public class ScreenUtils {

	public static int screenWidth;
	public static int screenHeight;
	/** 状态栏高度 */
	public static int screenTitleHeight;

	public static void init(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		// The status bar height is read from the platform dimen resource; if that resource is
		// missing, screenTitleHeight keeps its previous value.
		int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resId > 0) {
			screenTitleHeight = context.getResources().getDimensionPixelSize(resId);
		}
	}
}
