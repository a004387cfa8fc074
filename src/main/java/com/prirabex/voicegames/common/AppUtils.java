/*
 * Static helpers shared across screens: starting activities with optional extras, an opening
 * transition and finishing the caller; showing or hiding the soft keyboard; a process-wide click
 * throttle; reading the version name and manifest meta-data; small random helpers; view
 * animations; checking and installing a downloaded package; and keeping one string in a private
 * preferences file. The overloads of startForwardActivity and startForwardActivityForResult all
 * pass into the two five-argument forms, with null extras and no animation where these are left
 * out. The only mutable shared state is lastClickTime and the one Random instance, and no method
 * needs another to be called first.
 */
package com.prirabex.voicegames.common;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.tool.Utilis;
import com.prirabex.voicegames.tool.ViewUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

/**
 * 应用级工具：页面跳转、键盘、版本、快捷方式、升级包校验与安装等。
 */
public class AppUtils {

	/** 两次点击的最短间隔(ms)，小于此间隔视为重复点击 */
	private static final long FAST_CLICK_INTERVAL = 800;
	/**
	 * Time of the last click that isFastDoubleClick accepted, in epoch ms. It starts at 0 so the
	 * first call passes, and it is read and written only inside that synchronized method.
	 */
	private static long lastClickTime = 0;

	/** 包类型写在 AndroidManifest 的 application meta-data 中，未写时为 0 */
	private static final String APK_TYPE_META_KEY = "apk_type";

	/**
	 * File name and key shared by readSystemHeadStr and saveSystemHeadStr; both methods must use
	 * the same pair or a saved value can no longer be read back.
	 */
	private static final String SYSTEM_HEAD_XML = "system_head";
	private static final String SYSTEM_HEAD_KEY = "system_head_str";

	/**
	 * One generator shared by getRandomNumber and shuffleArray.
	 */
	private static final Random random = new Random();

	public static void startForwardActivity(Activity from, Class<?> target, boolean finishFrom) {
		startForwardActivity(from, target, finishFrom, null, false);
	}

	public static void startForwardActivity(Activity from, Class<?> target, boolean finishFrom, Bundle bundle) {
		startForwardActivity(from, target, finishFrom, bundle, false);
	}

	public static void startForwardActivity(Activity from, Class<?> target, boolean finishFrom, boolean animation) {
		startForwardActivity(from, target, finishFrom, null, animation);
	}

	/**
	 * @param finishFrom 跳转后是否关闭当前页面
	 * @param animation  是否使用打开动画(目标页关闭时使用 activity_close)
	 */
	public static void startForwardActivity(Activity from, Class<?> target, boolean finishFrom, Bundle bundle,
			boolean animation) {
		// Extras are copied into the intent before startActivity, because the target only receives
		// what the intent carries when it is sent.
		Intent intent = new Intent(from, target);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		from.startActivity(intent);
		if (animation) {
			// overridePendingTransition has to come right after startActivity to affect this
			// switch; exit animation 0 means the caller gets no animation of its own.
			from.overridePendingTransition(R.anim.activity_open, 0);
		}
		if (finishFrom) {
			// finish runs after startActivity, so the new screen has already been requested when
			// the caller closes.
			from.finish();
		}
	}

	public static void startForwardActivityForResult(Activity from, Class<?> target, Bundle bundle, int requestCode) {
		startForwardActivityForResult(from, target, bundle, requestCode, false);
	}

	public static void startForwardActivityForResult(Activity from, Class<?> target, Bundle bundle, int requestCode,
			boolean animation) {
		Intent intent = new Intent(from, target);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// There is no finish option here: the caller has to stay alive to receive onActivityResult
		// with requestCode.
		from.startActivityForResult(intent, requestCode);
		if (animation) {
			from.overridePendingTransition(R.anim.activity_open, 0);
		}
	}

	/**
	 * 显示或隐藏软键盘
	 */
	public static void KeyBoard(EditText editText, boolean show) {
		InputMethodManager imm = (InputMethodManager) editText.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (show) {
			// Focus is requested first because showSoftInput acts on the view that holds input
			// focus.
			editText.requestFocus();
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		} else {
			// Hiding needs only the window token of editText, not its focus.
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	/**
	 * 防止重复点击：距上次有效点击不足 FAST_CLICK_INTERVAL 时返回 true
	 */
	public static synchronized boolean isFastDoubleClick() {
		long now = System.currentTimeMillis();
		// Example: clicks at 1000, 1500 and 1900 ms return false, true, false. The 1500 click is
		// rejected without moving lastClickTime, so 1900 is measured against 1000 (900 ≥ 800).
		if (now - lastClickTime < FAST_CLICK_INTERVAL) {
			return true;
		}
		lastClickTime = now;
		return false;
	}

	/**
	 * 当前安装包的 versionName
	 */
	public static String getApkVersion(Context context) {
		try {
			// Looks up this app's own package; if the lookup fails, the caller gets an empty
			// string and not null.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 比较两个版本号：按点分段，两段都是数字时按数值比较，否则按文本比较；缺少的段当作 0。
	 * a 较新时返回正数，相同返回 0。
	 */
	public static int compareVersion(String a, String b) {
		// split takes a regex, so the dot is escaped. Trailing empty segments are dropped by
		// split, so "1.2." compares like "1.2".
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		// Example: "1.10" vs "1.9" is equal in segment 0, then 10 vs 9 numerically gives a
		// positive result, where text order would put "10" first. "1.0" vs "1" returns 0 because
		// the missing segment is read as "0".
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String x = i < pa.length ? pa[i].trim() : "0";
			String y = i < pb.length ? pb[i].trim() : "0";
			int c;
			if (x.matches("\\d+") && y.matches("\\d+")) {
				// BigInteger keeps very long numeric segments from overflowing; its compareTo
				// gives only -1, 0 or 1.
				c = new BigInteger(x).compareTo(new BigInteger(y));
			} else {
				// Mixed segments such as "2" vs "2a" use String.compareTo, where only the sign of
				// the result matters.
				c = x.compareTo(y);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	/**
	 * 包类型：0 显示第三方登录，1 不显示。application 的 meta-data "apk_type"，没有设置时为 0。
	 */
	public static int getApkType(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				// getInt falls back to 0 when the key is missing or does not hold an integer.
				return info.metaData.getInt(APK_TYPE_META_KEY, 0);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static boolean isBackground(Context context) {
		// Compares against the literal "1", so a null mode counts as not background.
		return "1".equals(Utilis.getBackgroundMode());
	}

	public static int dipToPx(Context context, int dip) {
		return ViewUtils.dip2px(context, dip);
	}

	/**
	 * 签名用的随机数(6位)
	 */
	public static int getRandomNumber() {
		// nextInt(900000) yields 0..899999, so the result always lies in 100000..999999 and has
		// exactly six digits.
		return 100000 + random.nextInt(900000);
	}

	/**
	 * 设备/系统信息，用于识别机型厂商
	 */
	public static String getSystemInfo() {
		return Build.MANUFACTURER + " " + Build.BRAND + " " + Build.MODEL + " " + Build.PRODUCT + " "
				+ Build.DISPLAY;
	}

	/**
	 * 是否有距离传感器
	 */
	public static boolean SensorIsAvailable(Context context) {
		SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// A missing SensorManager is treated the same as a missing proximity sensor.
		return manager != null && manager.getDefaultSensor(Sensor.TYPE_PROXIMITY) != null;
	}

	public static Animation AnimationSetting(Context context, View view, int animRes) {
		Animation animation = AnimationUtils.loadAnimation(context, animRes);
		// The animation is only attached, not started here; it is returned so the caller can start
		// it, listen to it or cancel it.
		view.setAnimation(animation);
		return animation;
	}

	/**
	 * 图片绕中心匀速循环旋转
	 */
	public static void startRotateAnimation(ImageView imageView, int duration, int degrees) {
		// Pivot 0.5 relative to self is the view centre. Example: degrees 360 with duration 1000
		// gives one full turn per second, and each repeat restarts from 0 without a visible jump.
		RotateAnimation rotate = new RotateAnimation(0, degrees, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(duration);
		rotate.setRepeatCount(Animation.INFINITE);
		// A linear interpolator keeps the speed constant; the default accelerate-decelerate one
		// would slow down at every repeat.
		rotate.setInterpolator(new LinearInterpolator());
		imageView.startAnimation(rotate);
	}

	public static void stopRotateAnimation(ImageView imageView) {
		// Clearing removes the endless rotation and shows the image unrotated again.
		imageView.clearAnimation();
	}

	/**
	 * 0-5 的随机排列
	 */
	public static int[] shuffleArray() {
		int[] array = { 0, 1, 2, 3, 4, 5 };
		// Fisher–Yates shuffle: each i from 5 down to 1 swaps with a random j in 0..i, so each of
		// the 720 orders is equally likely.
		for (int i = array.length - 1; i > 0; i--) {
			int j = random.nextInt(i + 1);
			int temp = array[i];
			array[i] = array[j];
			array[j] = temp;
		}
		return array;
	}

	/**
	 * 打开安装 apk 的 Intent
	 */
	public static Intent getInstallIntent(File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		return intent;
	}

	public static void StartInstallAPK(File apkFile, Context context) {
		Intent intent = getInstallIntent(apkFile);
		// NEW_TASK is required because context may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 下载的文件 MD5 是否与服务器给出的一致
	 */
	public static boolean CheckFileMd5Equals(File file, Context context, String md5) {
		// A missing file, or a null or empty expected hash, returns false without reading
		// anything.
		if (file == null || !file.exists() || StringUtils.stringEmpty(md5)) {
			return false;
		}
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			// %032x pads with leading zeros, which BigInteger drops; a digest starting with 0x0f
			// would otherwise print only 31 digits. equalsIgnoreCase also accepts an upper-case
			// hash from the server.
			String fileMd5 = String.format("%032x", new BigInteger(1, digest.digest()));
			return fileMd5.equalsIgnoreCase(md5);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached only after an exception, so a read failure counts as a mismatch.
		return false;
	}

	/**
	 * 重新启动应用(启动入口页)
	 */
	public static void reStartApp(Context context) {
		// getLaunchIntentForPackage returns null when the package has no launcher entry, and then
		// nothing is started.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (intent != null) {
			// CLEAR_TASK together with NEW_TASK removes the existing activities of the task before
			// the entry screen starts.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			context.startActivity(intent);
		}
	}

	public static String readSystemHeadStr(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(SYSTEM_HEAD_XML, Context.MODE_PRIVATE);
		// Returns an empty string until saveSystemHeadStr has stored a value.
		return preferences.getString(SYSTEM_HEAD_KEY, "");
	}

	public static void saveSystemHeadStr(Context context, String headStr) {
		SharedPreferences preferences = context.getSharedPreferences(SYSTEM_HEAD_XML, Context.MODE_PRIVATE);
		// commit writes synchronously on the calling thread, so the value is on disk when this
		// method returns.
		preferences.edit().putString(SYSTEM_HEAD_KEY, headStr).commit();
	}

	/**
	 * 删除桌面快捷方式
	 */
	public static void delShortcut(Context context, String packageName, String appName, String className) {
		// The shortcut is named in the broadcast by both its title and its launch target, built
		// the same way as in createDeskShortCut.
		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		launch.setComponent(new ComponentName(packageName, className));

		Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		context.sendBroadcast(shortcut);
	}

	/**
	 * 创建桌面快捷方式
	 */
	public static void createDeskShortCut(Context context, String appName, int iconRes, Class<?> launchClass) {
		Intent launch = new Intent(context, launchClass);
		launch.setAction(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);

		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// "duplicate" set to false asks the receiving launcher not to add a second shortcut with
		// the same name.
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(context, iconRes));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		context.sendBroadcast(shortcut);
	}
}
