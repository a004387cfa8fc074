/*
 * Downloads an upgrade APK on its own thread, shows progress in an ongoing notification and
 * broadcasts start, progress and stop states. Use the versionInfo constructor before start: it
 * creates the temp file named after the MD5 and builds the notification and RemoteViews that run
 * and downloadUpdateFile later update. When the download ends, run posts DOWN_OK or DOWN_ERROR to
 * the handler. The handler checks the file's MD5, launches installation, turns the notification
 * into a finished or failed one, and tells the FastCallBack with code 1. Code 2 is sent after
 * every chunk read.
 */
package com.prirabex.voicegames.net;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.AppContext;
import com.prirabex.voicegames.common.AppUtils;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.event.FastCallBack;
import com.prirabex.voicegames.file.FileManager;
import com.prirabex.voicegames.model.json.JsonNewVersionInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpgradeDownloader extends Thread {

	private static final String TAG = "UpgradeDownloader";
	private static final int DOWN_ERROR = 0;
	private static final int DOWN_OK = 1;
	private static final int TIMEOUT = 10000;// 超时
	private static final int down_step_custom = 1;// 提示step来显示下载进度
	private Context context;
	private NotificationManager notificationManager;
	private Notification notification;
	private RemoteViews contentView;
	private PendingIntent pendingIntent;

	private JsonNewVersionInfo.VersionInfo versionInfo = null;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this downloader.
	 * Notification results, toasts and installation therefore run there, not on the download
	 * thread.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_OK:

				// On an MD5 mismatch the file is deleted, the listener gets code 1, and break
				// skips the finished notification, so the ongoing progress notification stays as
				// it was.
				if (versionInfo != null) {
					String apkName = versionInfo.getMd5()
							+ "_voicegame.apk";
					File upgradeFile = FileManager.getFileByTypeName(
							FileManager.FileType.Temp, apkName);
					// If the file lookup returns null, the check and install are skipped, but the
					// finished notification is still posted.
					if (upgradeFile != null) {
						boolean isDown = AppUtils.CheckFileMd5Equals(
								upgradeFile, context, versionInfo.getMd5());
						if (!isDown) {
							Toast.makeText(
									context,
									StringUtils
											.getResourcesString(R.string.download_file_is_eoor),
									Toast.LENGTH_LONG).show();
							FileManager.deleteFileByName(FileManager.FileType.Temp,
									apkName);
							if (callBack != null) {
								callBack.callback(1, null);
							}
							break;
						} else {
							AppUtils.StartInstallAPK(upgradeFile, context);
						}
					}
					Intent intent = AppUtils.getInstallIntent(FileManager.getFileByTypeName(
							FileManager.FileType.Temp, apkName));

					pendingIntent = PendingIntent.getActivity(context, 0,
							intent, 0);
					// FLAG_AUTO_CANCEL replaces FLAG_ONGOING_EVENT so the finished notification
					// can be dismissed. Tapping it fires the install intent.
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					notification.setLatestEventInfo(context,
							context.getString(R.string.app_name),
							context.getString(R.string.down_sucess),
							pendingIntent);
					// It uses the same id as createNotification, so it replaces the progress
					// notification instead of adding a second one.
					notificationManager.notify(R.layout.notification_item,
							notification);
				}

				if (callBack != null) {
					callBack.callback(1, null);
				}

				break;

			case DOWN_ERROR:
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notification.setLatestEventInfo(context,
						context.getString(R.string.app_name),
						context.getString(R.string.down_fail), null);
				notificationManager.notify(R.layout.notification_item,
						notification);
				if (callBack != null) {
					callBack.callback(1, null);
				}
				break;
			}
		}
	};

	/**
	 * versionInfo stays null and no notification is built, so run does nothing with an instance
	 * made this way.
	 */
	public UpgradeDownloader() {
		context = AppContext.getInstance().getApplication();
	}

	private FastCallBack callBack;

	public UpgradeDownloader(JsonNewVersionInfo.VersionInfo versionInfo) {
		this.versionInfo = versionInfo;
		context = AppContext.getInstance().getApplication();
		initDownLoad();
	}

	/**
	 * upgradeState 1, 2 and 3 send the start, downloading and stop broadcasts. Only 2 carries the
	 * progress extra, as a long. Any other value sends nothing.
	 */
	public void appUpgradeStart(int upgradeState, long progress) {
		switch (upgradeState) {
		case 1:// start
			Intent upgradeIntent = new Intent(
					"com.voicegame.service.upgrade_start");
			context.sendBroadcast(upgradeIntent);
			break;
		case 2:// downing
			Intent downingIntent = new Intent(
					"com.voicegame.service.upgrade_downing");
			downingIntent.putExtra("progress",
					progress);
			context.sendBroadcast(downingIntent);
			break;
		case 3:// stop
			Intent stopIntent = new Intent(
					"com.voicegame.service.upgrade_stop");
			context.sendBroadcast(stopIntent);
			break;
		default:
			break;
		}
	}

	public void setDownStateCallBack(FastCallBack fastCallBack) {
		this.callBack = fastCallBack;
	}

	/**
	 * The temp file name must match the one run downloads to and the handler checks: the MD5 plus
	 * "_voicegame.apk".
	 */
	public void initDownLoad() {
		File file = FileManager.createFileByName(FileManager.FileType.Temp,
				versionInfo.getMd5() + "_voicegame.apk");
		if (file != null) {
			createNotification();
		} else {
			Log.e(TAG, "Upgrade file not create !");
		}
	}

	public void createNotification() {
		notification = new Notification(R.drawable.app_icon,
				context.getString(R.string.app_name)
						+ context.getString(R.string.is_downing),
				System.currentTimeMillis());
		notification.flags = Notification.FLAG_ONGOING_EVENT;

		contentView = new RemoteViews(context.getPackageName(),
				R.layout.notification_item);

		contentView
				.setTextViewText(
						R.id.notificationTitle,
						context.getString(R.string.app_name)
								+ context.getString(R.string.is_downing));
		contentView.setTextViewText(R.id.notificationPercent, "0%");
		// The progress bar maximum of 100 makes updateCount map directly to a percentage.
		contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);
		notification.contentView = contentView;

		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(R.layout.notification_item, notification);
	}

	/**
	 * If the download returns 0 bytes, no message is posted, so neither handler branch runs and
	 * the listener never gets code 1. Any exception, including one from the progress code, becomes
	 * DOWN_ERROR.
	 */
	public void run() {
		Message message = new Message();
		try {
			long fileSize = 0;
			if (versionInfo != null) {
				String apkName = versionInfo.getMd5()
						+ "_voicegame.apk";
				appUpgradeStart(1, -1);
				fileSize = downloadUpdateFile(
						versionInfo.getUrl(),
						FileManager.getInitModelFullDir(FileManager.FileType.Temp, apkName));
				if (fileSize > 0) {
					appUpgradeStart(3, -1);
					message.what = DOWN_OK;
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			message.what = DOWN_ERROR;
			handler.sendMessage(message);
		}
	}

	public long downloadUpdateFile(String down_url, String file)
			throws Exception {

		int down_step = down_step_custom;
		int totalSize;
		int downloadCount = 0;
		int updateCount = 0;
		HttpURLConnection conn;
		URL url = new URL(down_url);
		conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		totalSize = conn.getContentLength();
		// Only 404 is rejected here. For other HTTP error statuses, HttpURLConnection's
		// getInputStream throws, and run reports that as DOWN_ERROR.
		if (conn.getResponseCode() == 404) {
			throw new Exception("fail!");
		}
		InputStream inputStream = conn.getInputStream();
		// The target file is opened in overwrite mode, so a partial file from an earlier attempt
		// is replaced.
		OutputStream outputStream = new FileOutputStream(file, false);// 文件存在则覆盖掉
		byte[] buffer = new byte[1024];
		int readsize = 0;

		while ((readsize = inputStream.read(buffer)) != -1) {
			outputStream.write(buffer, 0, readsize);
			downloadCount += readsize;// 时时获取下载到的大小

			// The first chunk always passes, raising updateCount to 1. After that, the percent
			// advances by only one step per chunk, so a lagging display catches up gradually.
			// Example: with totalSize 10000 and 1024 bytes read, 1024*100/10000 is 10, minus 1 is
			// 9, which is at least 1, so the count becomes 2. The long cast keeps
			// downloadCount*100 from overflowing int. A content length of 0 makes the division
			// throw ArithmeticException.
			if (updateCount == 00
					|| ((long) downloadCount * 100 / totalSize - down_step) >= updateCount) {
				updateCount += down_step;

				contentView.setTextViewText(R.id.notificationPercent,
						String.valueOf(updateCount) + "%");
				contentView.setProgressBar(R.id.notificationProgress, 100,
						updateCount, false);
				notification.contentView = contentView;
				notificationManager.notify(R.layout.notification_item,
						notification);
				appUpgradeStart(2, updateCount);
			}
			// Code 2 goes out on every 1024-byte read, whether or not the percentage changed.
			if (callBack != null) {
				callBack.callback(2, null);
			}
		}
		if (conn != null) {
			conn.disconnect();
		}
		inputStream.close();
		outputStream.close();
		// The result is the number of bytes written. It is not compared with totalSize, so run
		// treats any nonzero count as success.
		return downloadCount;
	}
}
