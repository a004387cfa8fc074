/*
 * Avatar helpers in three groups. The first loads a cached avatar scaled to a size cap, or starts
 * its download when it is not cached. The second runs a two-pass box blur on a copy of a bitmap.
 * The third picks a random avatar URL from the discover user list held in AppSharedData. The
 * loaders share getHeadBitmap, which turns a URL into a cache file name through HeadDownloadUtils
 * and reads the file through FileManager. On a first request callers get null and must load again
 * when the callback fires.
 */
package com.prirabex.voicegames.common;

import android.content.Context;
import android.graphics.Bitmap;

import com.prirabex.voicegames.event.FastCallBack;
import com.prirabex.voicegames.file.FileManager;
import com.prirabex.voicegames.init.AppSharedData;
import com.prirabex.voicegames.model.json.BasicsUserInfo;
import com.prirabex.voicegames.net.utils.HeadDownloadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 头像图片：从本地缓存(FileType.Image)读取，没有时下载，下载结束后通过回调通知。
 */
public class ImageUtils {

	/** 各尺寸头像的最大边长(px) */
	private static final int SMALL_HEAD_SIZE = 120;
	private static final int BIG_HEAD_SIZE = 240;
	private static final int MAX_BIG_ZOOM_SIZE = 720;

	private static final Random random = new Random();

	public static Bitmap getSmallHeadBitmap(String url, FastCallBack fastCallBack) {
		return getHeadBitmap(url, SMALL_HEAD_SIZE, fastCallBack);
	}

	public static Bitmap getBigHeadBitmap(String url, FastCallBack fastCallBack) {
		return getHeadBitmap(url, BIG_HEAD_SIZE, fastCallBack);
	}

	public static Bitmap getMaxBigZoomBitmap(String url, FastCallBack fastCallBack) {
		return getHeadBitmap(url, MAX_BIG_ZOOM_SIZE, fastCallBack);
	}

	/**
	 * 本地已有时返回缩放到 maxSize 以内的图片；否则开始下载并返回 null，下载结束后回调 fastCallBack。
	 */
	private static Bitmap getHeadBitmap(String url, int maxSize, FastCallBack fastCallBack) {
		// If no file name comes out of the URL, nothing is downloaded and null is returned.
		String fileName = HeadDownloadUtils.getSignNameBy(url);
		if (StringUtils.stringEmpty(fileName)) {
			return null;
		}
		if (FileManager.checkFileIsExists(FileManager.FileType.Image, fileName)) {
			Bitmap bitmap = FileManager.GetBitmap(FileManager.FileType.Image, fileName);
			// A file that exists but cannot be decoded falls through to a fresh download.
			if (bitmap != null) {
				return scaleBitmap(bitmap, maxSize);
			}
		}
		HeadDownloadUtils.downloadUserHead(url, fastCallBack);
		return null;
	}

	private static Bitmap scaleBitmap(Bitmap bitmap, int maxSize) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int longSide = Math.max(width, height);
		// Images are only made smaller, never larger.
		if (longSide <= maxSize) {
			return bitmap;
		}
		// Example: 480x360 with maxSize 240 gives scale 0.5 and a 240x180 result. Math.max(1, …)
		// keeps a very thin image at least one pixel wide.
		float scale = (float) maxSize / longSide;
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
				Math.max(1, Math.round(height * scale)), true);
	}

	/**
	 * 模糊处理(水平、垂直两遍盒式模糊)，返回新图片
	 */
	public static Bitmap fastblur(Context context, Bitmap sentBitmap, int radius) {
		// Working on a mutable ARGB_8888 copy leaves sentBitmap unchanged and gives setPixels a
		// writable target; a radius below 1 returns that copy as it is.
		Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		int[] temp = new int[w * h];
		// The horizontal pass writes into temp and the vertical pass reads temp and writes back
		// into pixels. Each result pixel is therefore the average of a (2·radius+1) square,
		// clipped at the edges.
		boxBlur(pixels, temp, w, h, radius, true);
		boxBlur(temp, pixels, w, h, radius, false);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * 一个方向的盒式模糊：每个点取前后 radius 范围内(超出边界的不计)像素的平均值
	 */
	private static void boxBlur(int[] src, int[] dst, int w, int h, int radius, boolean horizontal) {
		// For the horizontal pass a line is a row of length w; for the vertical pass it is a
		// column of length h. index maps (line, i) into the flat array.
		int lines = horizontal ? h : w;
		int length = horizontal ? w : h;
		for (int line = 0; line < lines; line++) {
			int a = 0, r = 0, g = 0, b = 0, count = 0;
			// 窗口初始为 [0, radius]
			for (int i = 0; i <= radius && i < length; i++) {
				int p = src[index(line, i, w, horizontal)];
				// Alpha is shifted with >>> so an opaque pixel adds 255 and not -1.
				a += p >>> 24;
				r += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
				count++;
			}
			for (int i = 0; i < length; i++) {
				// Running sums keep each pixel O(1): the pixel is written first, then the one
				// entering at i+radius+1 is added and the one leaving at i-radius is removed.
				// Example with radius 1 and length 4: i=0 averages pixels 0–1, i=1 averages 0–2,
				// i=2 averages 1–3, i=3 averages 2–3.
				dst[index(line, i, w, horizontal)] = ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8)
						| (b / count);
				int in = i + radius + 1;
				if (in < length) {
					int p = src[index(line, in, w, horizontal)];
					a += p >>> 24;
					r += (p >> 16) & 0xff;
					g += (p >> 8) & 0xff;
					b += p & 0xff;
					count++;
				}
				int out = i - radius;
				if (out >= 0) {
					int p = src[index(line, out, w, horizontal)];
					a -= p >>> 24;
					r -= (p >> 16) & 0xff;
					g -= (p >> 8) & 0xff;
					b -= p & 0xff;
					count--;
				}
			}
		}
	}

	private static int index(int line, int i, int w, boolean horizontal) {
		return horizontal ? line * w + i : i * w + line;
	}

	/**
	 * 随机一个男性头像地址(取自发现页缓存的用户)，没有时返回空串
	 */
	public static String RandomGenerationMale() {
		return randomHead(0);
	}

	public static String RandomGenerationFemale() {
		return randomHead(1);
	}

	/** 男女随机 */
	public static String RandomGeneration() {
		return randomHead(-1);
	}

	/**
	 * @param sex 0:男 1:女 -1:不限
	 */
	private static String randomHead(int sex) {
		List<BasicsUserInfo> users = AppSharedData.getDiscoverUserList();
		List<String> faces = new ArrayList<String>();
		if (users != null) {
			for (BasicsUserInfo user : users) {
				// Null users and empty faces are skipped; sex -1 accepts every user.
				if (user != null && !StringUtils.stringEmpty(user.face) && (sex == -1 || user.sex == sex)) {
					faces.add(user.face);
				}
			}
		}
		if (faces.isEmpty()) {
			return "";
		}
		return faces.get(random.nextInt(faces.size()));
	}

	/**
	 * 随机头像的图片(本地没有时开始下载，返回null)
	 * @param sexType 头像所属的性别类型(0男 1女 其他不限)
	 */
	public static Bitmap getBitMapImage(String headUrl, int sexType) {
		return getBigHeadBitmap(headUrl, null);
	}
}
