/*
 * Fetches a user's sign file into temporary storage on a pooled thread, reusing one lazily created
 * FileDownloader, and tells the caller's Handler when it is done. The saved file name comes from
 * FileDownloader.getNetUrlNameBy.
 */
package com.prirabex.voicegames.net.utils;

import android.os.Handler;
import android.os.Message;

import com.prirabex.voicegames.AppContext;
import com.prirabex.voicegames.common.NetworkUtils;
import com.prirabex.voicegames.event.FastCallBack;
import com.prirabex.voicegames.file.FileManager;
import com.prirabex.voicegames.net.FileDownloader;

public class SignDownloadUtils {
	public static final String TAG="SignDownloadUtils";
	/**
	 * Message code sent to the Handler, with the downloaded URL as obj.
	 */
	public static final int DOWN_SIGN_OK=8;
	  static FileDownloader downloader = null;

	  /**下载用户签名*/
	   public static void downloadUserSign(final String userSingUrl, final Handler handler) {
		// Without a network nothing is queued and the handler receives no message.
		if (NetworkUtils.isNetworkAvailable(AppContext.getInstance().getApplication())) {
			AppContext.getInstance().getGlobalThreadPools().execute(new Runnable() {
				@Override
				public synchronized void run() {
					if (downloader == null) {
						downloader = new FileDownloader();
					}
					downloader.download(userSingUrl, FileManager.FileType.Temp, FileDownloader.getNetUrlNameBy(userSingUrl), new FastCallBack() {
						@Override
						public void callback(int eventModel, Object ob) {
							// Only event model 1 is forwarded; any other event model is dropped,
							// and a null handler gets nothing.
							if(handler != null && eventModel == 1){
								Message msg = new Message();
								msg.what=DOWN_SIGN_OK;
								msg.obj=userSingUrl;
								handler.sendMessage(msg);
							}
						}
					});
				}
			});
		}
	}
   
}
