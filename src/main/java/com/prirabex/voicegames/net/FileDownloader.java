/*
 * Downloads a URL to local storage, then moves the file named after the URL's last path segment
 * from the Temp area to the Audio area. download opens an HTTP stream with getInputStreamFromUrl,
 * copies it through writeToSDCard, closes the stream in finally, and reports a result code through
 * the callback. Errors during the copy are logged and reported rather than thrown.
 */
package com.prirabex.voicegames.net;

import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.event.FastCallBack;
import com.prirabex.voicegames.file.FileManager;
import com.prirabex.voicegames.file.FileManager.FileType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/** 文件下载 */
public class FileDownloader
{

	/**
	 * Holds the URL last opened by getInputStreamFromUrl.
	 */
	private URL url = null;

	/***
	 * downloadUrl: 文件url      saveFileType:FIle类型   saveFileName:文件名
	 * 结果通过fastCallBack回调：2代表下载文件出错  1代表下载文件成功
	 * *****/
	public synchronized void download(String downloadUrl, FileType saveFileType, String saveFileName, FastCallBack fastCallBack)
	{
		InputStream inputStream = null;
		try
		{
			// A failed connection yields null here; reading from it inside writeToSDCard then
			// throws, and the catch below turns that into code 2.
			inputStream = getInputStreamFromUrl(downloadUrl);
			File resultFile = writeToSDCard(inputStream, saveFileType, saveFileName);
			if (resultFile == null)
			{
				if (fastCallBack != null)
				{
					fastCallBack.callback(2, downloadUrl);
				}
				return;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if (fastCallBack != null)
			{
				fastCallBack.callback(2, downloadUrl);
			}
			return;
		}
		finally
		{
			/** 关闭流对象 */
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		// The move looks under Temp for a file named after the URL's last segment, so it finds the
		// download only when the caller passed FileType.Temp and that same name.
		String file_name = getNetUrlNameBy(downloadUrl);
		String sourcePath = FileManager.getInitModelFullDir(FileType.Temp, file_name);
		String desPath = FileManager.getInitModelFullDir(FileType.Audio, file_name);
		FileManager.MoveFile(sourcePath, desPath, true);
		/** 下载完成 */
		if (fastCallBack != null)
		{
			fastCallBack.callback(1, downloadUrl);
		}
	}

	/** 写入到SDCR. */
	public File writeToSDCard(InputStream inputStream, FileType saveFileType, String saveFileName)
	{
		File file = FileManager.createFileByName(saveFileType, saveFileName);

		/** 流对象 */
		OutputStream outputStream = null;
		try
		{
			outputStream = new FileOutputStream(file);
			// Copies in 1024-byte chunks, writing only the len bytes that each read filled.
			byte buffer[] = new byte[1024];
			int len = 0;
			/** 开始写入文件数据 */
			while ((len = inputStream.read(buffer)) != -1)
			{
				outputStream.write(buffer, 0, len);
			}
			outputStream.flush();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			file = null;
		}
		finally
		{
			if (outputStream != null)
			{
				try
				{
					outputStream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		// An IOException while copying is logged and null is returned, as it is when
		// createFileByName fails.
		return file;
	}

	/** 根据URL得到输入流  */
	public InputStream getInputStreamFromUrl(String urlStr)
	{
		InputStream inputStream = null;
		try
		{
			// Returns null instead of throwing when the URL is malformed or the connection fails;
			// the caller owns the returned stream and must close it.
			url = new URL(urlStr);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			inputStream = urlConn.getInputStream();
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return inputStream;
	}

	/** 根据signUrl 获取file名字 */
	public static String getNetUrlNameBy(String signUrl)
	{
		if (!StringUtils.stringEmpty(signUrl))
		{
			// Takes everything after the last slash, e.g. .../music/song.mp3 gives song.mp3; with
			// no slash lastIndexOf is -1 and the whole string comes back, and a trailing slash
			// gives an empty name.
			return signUrl.substring(signUrl.lastIndexOf("/") + 1, signUrl.length());
		}
		return null;
	}

}
