/*
 * Downloads a user's head image in the background and reports through the caller's FastCallBack.
 * When the network is available, a pooled task lazily creates one shared FileDownloader and saves
 * the URL as an Image file named after the URL's last path segment.
 */
package com.prirabex.voicegames.net.utils;

import com.prirabex.voicegames.AppContext;
import com.prirabex.voicegames.common.NetworkUtils;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.event.FastCallBack;
import com.prirabex.voicegames.file.FileManager;
import com.prirabex.voicegames.net.FileDownloader;

public class HeadDownloadUtils {
	private static FileDownloader downloader = null;
	public static final String TAG="HeadDownloadUtils";
	/**
	 * Without a network this returns at once, and the callback is never called.
	 */
	public static void downloadUserHead(final String head,final FastCallBack fastCallBack) {
		if (NetworkUtils.isNetworkAvailable(AppContext.getInstance().getApplication())) {
			AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {
				@Override
				public synchronized void run() {
					if (downloader == null) {
						downloader = new FileDownloader();
					}
					downloader.download(head, FileManager.FileType.Image,HeadDownloadUtils.getSignNameBy(head), fastCallBack);
				}
			});
		}
	}
	//获取签名文件在本地的存储名
	public static String getSignNameBy(String head) {
		// An empty URL gives null. For "img/u/42.jpg" the result is "42.jpg". With no slash,
		// lastIndexOf is -1, so the whole string is kept.
		if(StringUtils.stringEmpty(head)) return null;
		int lastIndexOf = head.lastIndexOf("/");
		String signNames =head.substring(lastIndexOf+1,head.length());
		return signNames;
	}
}
