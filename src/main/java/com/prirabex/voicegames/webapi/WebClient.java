/*
 * Sends one web API request as a URL-encoded form POST to the HTTP address ProcolApi gives. The
 * whole answer is read and returned as UTF-8 text, or null on any I/O failure.
 */
package com.prirabex.voicegames.webapi;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Web API 的表单请求：向 ProcolApi.getHttpUrl() 发送一个 POST，
 * 字段为 service=接口名 以及每个参数（名字与参数同名）
 */
class WebClient {

    private static final String TAG = "WebClient";

    /**
     * @param httpService 接口名
     * @param nameValues  依次为 字段名, 值, 字段名, 值...
     * @return 服务器返回的内容，网络错误时为 null
     */
    static String post(String httpService, Object... nameValues) {
        HttpURLConnection conn = null;
        try {
            StringBuilder form = new StringBuilder("service=").append(URLEncoder.encode(httpService, "UTF-8"));
            // Arguments must come in name and value pairs, since each step reads i + 1. Names are
            // appended as given and only values are encoded, with null sent as empty: post("x",
            // "uid", 5, "pwd", null) gives service=x&uid=5&pwd=.
            for (int i = 0; i < nameValues.length; i += 2) {
                Object value = nameValues[i + 1];
                form.append('&').append(nameValues[i]).append('=')
                        .append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
            }
            byte[] body = form.toString().getBytes("UTF-8");
            conn = (HttpURLConnection) new URL(ProcolApi.getInstance().getHttpUrl()).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The body length is known up front, so the request streams with a fixed
            // Content-Length.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            // HttpURLConnection throws here for an error status, so HTTP errors also come back as
            // null.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            in.close();
            return buf.toString("UTF-8");
        } catch (IOException e) {
            Log.e(TAG, httpService + ": " + e);
            return null;
        } finally {
            // Runs on both success and failure, releasing the connection every time.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
