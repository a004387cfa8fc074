/*
 * Builds a multipart/form-data POST by hand over HttpURLConnection: text fields first, then file
 * fields streamed from disk, then the closing boundary. After that the whole response body is read
 * as UTF-8. Any IOException, including an HTTP error status that makes getInputStream throw, is
 * logged and returned as null.
 */
package com.prirabex.voicegames.net.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * 文件上传：multipart/form-data 表单提交
 */
public class UploadUtil {

	private static final String TAG = "UploadUtil";
	private static final int TIMEOUT = 30000;
	private static final String LINE_END = "\r\n";
	private static final String PREFIX = "--";

	/**
	 * @param urlStr  上传地址
	 * @param textMap 文本字段
	 * @param fileMap 文件字段：字段名 → 本地文件全路径
	 * @return 服务器返回的内容，出错时返回 null
	 */
	public static String formUpload(String urlStr, Map<String, String> textMap, Map<String, String> fileMap) {
		// A random UUID as the boundary makes a clash with field or file content unlikely.
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(urlStr).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			// Opening the output stream commits the request headers, so every request property
			// must be set before this line.
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (textMap != null) {
				for (Map.Entry<String, String> entry : textMap.entrySet()) {
					// Null values are skipped entirely and are not sent as empty fields.
					if (entry.getValue() == null) {
						continue;
					}
					StringBuilder part = new StringBuilder();
					// Each part is --boundary CRLF, then its headers, a blank line, the body and a
					// CRLF; that trailing CRLF belongs to the delimiter before the next part.
					part.append(PREFIX).append(boundary).append(LINE_END);
					part.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"")
							.append(LINE_END);
					part.append("Content-Type: text/plain; charset=UTF-8").append(LINE_END);
					part.append(LINE_END);
					part.append(entry.getValue()).append(LINE_END);
					out.write(part.toString().getBytes("UTF-8"));
				}
			}
			if (fileMap != null) {
				for (Map.Entry<String, String> entry : fileMap.entrySet()) {
					if (entry.getValue() == null) {
						continue;
					}
					File file = new File(entry.getValue());
					StringBuilder part = new StringBuilder();
					part.append(PREFIX).append(boundary).append(LINE_END);
					part.append("Content-Disposition: form-data; name=\"").append(entry.getKey())
							.append("\"; filename=\"").append(file.getName()).append("\"").append(LINE_END);
					part.append("Content-Type: application/octet-stream").append(LINE_END);
					part.append(LINE_END);
					out.write(part.toString().getBytes("UTF-8"));

					// A missing file throws FileNotFoundException here and aborts the whole upload
					// after earlier parts have already been written.
					InputStream in = new FileInputStream(file);
					try {
						byte[] buffer = new byte[4096];
						int len;
						while ((len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}
					} finally {
						in.close();
					}
					out.write(LINE_END.getBytes("UTF-8"));
				}
			}
			// The final delimiter is --boundary--; it tells the server that the body has ended.
			out.write((PREFIX + boundary + PREFIX + LINE_END).getBytes("UTF-8"));
			out.flush();
			out.close();

			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					body.write(buffer, 0, len);
				}
				return body.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "upload failed: " + e.getMessage());
			return null;
		} finally {
			if (conn != null) {
				// disconnect runs on every path, after the return value has been computed.
				conn.disconnect();
			}
		}
	}
}
