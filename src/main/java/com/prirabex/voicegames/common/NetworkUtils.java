/*
 * Answers connectivity questions through the system ConnectivityManager, WifiManager and
 * LocationManager, reads the first non-loopback IPv4 address, and uploads a recorded audio file.
 * The five-argument UploadUserSingFile signs the request with an MD5 of token, timestamp, nonce
 * and user id, then picks the service. The four-argument overload checks the file, posts it with
 * the parameters as a form upload, and parses the response string. It reports through the
 * ResponseListener, and a signature upload also stores the returned url in LoginUserSession.
 */
package com.prirabex.voicegames.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.prirabex.voicegames.file.FileManager;
import com.prirabex.voicegames.init.AppSharedData;
import com.prirabex.voicegames.init.LoginUserSession;
import com.prirabex.voicegames.model.json.JsonBasicsBean;
import com.prirabex.voicegames.model.json.JsonBasicsSignBean;
import com.prirabex.voicegames.net.HttpInterfaceUri;
import com.prirabex.voicegames.net.ResponseListener;
import com.prirabex.voicegames.net.ResponseParse;
import com.prirabex.voicegames.net.utils.MyCrptyUtils;
import com.prirabex.voicegames.net.utils.UploadUtil;
import com.prirabex.voicegames.webapi.ProcolApi;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * 网络工具
 */
public class NetworkUtils {
	
	private static final String TAG = "NetworkUtils";

	/**
	 * 判断网络是否开启
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager != null) {
			NetworkInfo networkinfo = manager.getActiveNetworkInfo();
			// isAvailable is tested rather than isConnected, so an available network that is not
			// yet connected still counts.
			if (networkinfo != null && networkinfo.isAvailable()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 是否是Wifi模式
	 * @param context
	 * @return
	 */
	public static boolean isWifi(Context context){
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();  
	    // Only the active network is examined, so an idle Wi-Fi link while mobile data is active
	    // gives false.
	    if(activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {  
	        return true;  
	    } 
	    return false;
	}
	
	/**
	 * 判断是否是wap连接
	 * 
	 * @param context
	 * @return
	 */
	@SuppressLint("DefaultLocale")
	public static boolean isWap(Context context){
		if(context == null)
			return false;
		
		boolean isWap = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		try {

			// A missing active network throws here; the exception is swallowed and false is
			// returned.
			String wapinfo = connectivityManager.getActiveNetworkInfo().getExtraInfo();

			if(wapinfo != null && wapinfo.trim().length() > 0){
				wapinfo = wapinfo.toLowerCase();
				// The text is cut at the first colon when more than one character precedes it, and
				// the rest must end in wap; e.g. somewap:xyz becomes somewap and returns true.
				int i = wapinfo.indexOf(":");
				
				if(i > 1 )
					wapinfo = wapinfo.substring(0, i);
				isWap = wapinfo.endsWith("wap");
			}
		} catch (Exception e) {

		}
		return isWap;
	}
	
	/**
	 * 判断是否是2g网络，返回false则为3G或者4G网络
	 * 
	 * @param context
	 * @return
	 */
	public static boolean netStateIs2G(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Gives true only for mobile networks of subtype CDMA, GPRS or EDGE; Wi-Fi, no network and
		// other mobile subtypes all give false.
		if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
			int subType = info.getSubtype();
			if (subType == TelephonyManager.NETWORK_TYPE_CDMA
					|| subType == TelephonyManager.NETWORK_TYPE_GPRS
					|| subType == TelephonyManager.NETWORK_TYPE_EDGE) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 获取当前运行网络的mac地址  
	 * @param context
	 * @return
	 */
    public static String getMacAddress(Context context){  
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);   
		WifiInfo info = wifi.getConnectionInfo(); 
		return info.getMacAddress();
    }
    
    /**
     * 获取运行当前网络的ip地址
     * @return
     */
    public static String getIp(){
    	try {
    		for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
    			NetworkInterface intf = en.nextElement();
    			// Walks interfaces and addresses in enumeration order and returns the first
    			// address that is not loopback and passes the IPv4 test, so IPv6 addresses are
    			// skipped. Returns null when none is found or enumeration throws.
    			for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
    				InetAddress inetAddress = enumIpAddr.nextElement();
    				if (!inetAddress.isLoopbackAddress()
    						&& InetAddressUtils.isIPv4Address(inetAddress.getHostAddress().toString())) {
    					return inetAddress.getHostAddress().toString();
    				}
    			}
    		}
    	} catch (SocketException ex){
    		Log.w("getLocalIpAddress", ex);
    	}
    	
        return null;  
    }
    
    /**
     * 获得wifi ssid
     * @param context
     * @return 当前没有wifi连接，则返回null
     */
    public static String getSSID(Context context) {
        WifiManager mWifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
        // The SSID is returned as Android reports it, which may include surrounding double quotes;
        // getWifiSSID strips them.
        return mWifiInfo != null ? mWifiInfo.getSSID() : null;
    }
    
    /**
     * 是否是用了wifi
     * @param ctx
     * @return
     */
    public static boolean isWifi2(Context ctx){
    	if(ctx == null)
			return false;
    	if(!NetworkUtils.isNetworkAvailable(ctx))
			return false;
    	 
    	// Counts any SSID that passes the StringUtils.stringEmpty check on an available network as
    	// Wi-Fi, without the type test that isWifi uses.
    	String ssid = NetworkUtils.getSSID(ctx);
    	if(StringUtils.stringEmpty(ssid))
			return false;

    	return true;
    }
    
    	/**
	 * 判断gps是否开启
	 * @param context
	 * @return
	 */
	public static boolean isGpsOn(Context context){
		LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);		
		if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
		{
			return true;
		}
		else
		{
			return false;
		}		
	}

    	/**
	 * 获取Wifi 的 信息
	 * @param ctx
	 * @return
	 */
	public static String getWifiSSID(Context ctx){
	   if(ctx == null)
	      return null;
	    if(!NetworkUtils.isNetworkAvailable(ctx))
	      return null;

	    String ssid = null;
	    WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
    	WifiInfo wifiInfo = wifiManager.getConnectionInfo();
    	if(wifiInfo != null && !StringUtils.stringEmpty(wifiInfo.getSSID())){
    		// Removes every double quote, so a quoted network name becomes the bare name.
    		ssid = wifiInfo.getSSID().replace("\"", "");
    	}
        return ssid;
	}

	/**
	 * 上传录制的语音
	 *
	 * @param recorderFileName---文件名
	 *            int isForWhere---0:上传录制语音时签名，1：发表话题时上传语音
	 */
	public static void UploadUserSingFile(final String recorderFileName,
			final ResponseListener responseListener,
			final int isForWhere, String title,String forumID) {
		// The signature is the MD5 of token, timestamp, nonce and user id concatenated in that
		// order, and the same timestamp, nonce and id are sent alongside it.
		String timeStr = String.valueOf(System.currentTimeMillis());
		int radomStr = AppUtils.getRandomNumber();
		String TOKEN_KEY = ProcolApi.getInstance().getToken();
		long userID = LoginUserSession.getInstance().getUsserId();
		// A session user id of 0 falls back to the id saved at registration.
		if (userID == 0) {
			userID = AppSharedData.getRegisterSaveUserid();
		}
		String Signature = MyCrptyUtils.MD5(TOKEN_KEY + timeStr + radomStr
				+ String.valueOf(userID));
		Log.i(TAG, "SignatureSignature:" + Signature);
		Map<String, String> params = new HashMap<String, String>();
		params.put("timestamp", timeStr);
		params.put("nonce", String.valueOf(radomStr));
		params.put("Signature", Signature);
		params.put("id", String.valueOf(userID));

		// A value of 0 selects interface 8 for a voice signature, with the size limit of 16. A
		// value of 1 selects interface 49 and adds title, forumID and the platform field, with the
		// limit of 61. Any other value sends nothing and never calls the listener.
		if (isForWhere == 0) {
			String service = HttpInterfaceUri.getHttpInterfraceService(8);
			params.put("service", service);
			NetworkUtils.UploadUserSingFile(true, recorderFileName,
					responseListener, params);
		} else if (isForWhere == 1) {
			String service = HttpInterfaceUri.getHttpInterfraceService(49);
			params.put("service", service);
			params.put("title", title);
			params.put("forumID", forumID);
			params.put("p", "android");
			NetworkUtils.UploadUserSingFile(false, recorderFileName,
					responseListener, params);
		}

	}
	public static void UploadUserSingFile(final boolean isSign, final String recorderFileName,
			final ResponseListener responseListener,
			Map<String, String> params) {
		Map<String, String> fileMap = new HashMap<String, String>();
		boolean isFileOk = FileManager.checkFileIsExists(
				FileManager.FileType.Audio, recorderFileName);
		// Each local failure is reported with code 110 and returns before any network call.
		if (isFileOk == false) {
			responseListener.requestFailure(110, "录音文件不存在");
			return;
		} else {
			// The limit depends on isSign: a result above 16 fails a signature upload, and above
			// 61 fails a forum post.
			float recorderLenth = FileManager.fileSize(recorderFileName);
			if (isSign == true) {
				System.out.println(isFileOk + "文件大小:" + recorderLenth);
				if (recorderLenth > 16) {
					responseListener.requestFailure(110, "文件格式大小出错!");
					return;
				}
			} else {
				System.out.println(isFileOk + "文件大小:" + recorderLenth);
				if (recorderLenth > 61) {
					responseListener.requestFailure(110, "文件格式大小出错!");
					return;
				}
			}
			fileMap.put(
					"file",
					FileManager.getInitModelFullDir(FileManager.FileType.Audio,
							recorderFileName));

			// The form fields come from params, and the file field holds the audio file's full
			// path from FileManager; the response body is returned directly as a string.
			String uploadResult = UploadUtil.formUpload(ProcolApi.getInstance()
					.getHttpUrl(), params, fileMap);
			if (StringUtils.stringEmpty(uploadResult)) {
				responseListener.requestFailure(110,
						"Response result is empty!");
				return;
			}
			// The bean class chosen here by isSign is what lets requestSuccess cast the result to
			// JsonBasicsSignBean for signature uploads.
			Class objectClass = null;
			if (isSign)
				objectClass = JsonBasicsSignBean.class;
			else
				objectClass = JsonBasicsBean.class;
			ResponseParse.getInstance().parseJsonData(uploadResult,
					objectClass, new ResponseListener() {
						@Override
						public void requestSuccess(Object result) {
							if(isSign)
							{
								JsonBasicsSignBean signBean = (JsonBasicsSignBean)result;
								// Only a non-empty url is stored, together with the local file
								// name, before the caller's listener is told of success.
								if(signBean != null && signBean.data !=null)
								{
									String signUrl = signBean.data.url;
									if(!StringUtils.stringEmpty(signUrl))
										LoginUserSession.getInstance().setUserSign(signUrl,recorderFileName);
								}
							}
							responseListener.requestSuccess(result);
						}

						@Override
						public void requestFailure(int errorCode,
								String failureStr) {
							// Parse failures pass through unchanged to the caller's listener.
							responseListener
									.requestFailure(errorCode, failureStr);
						}
					});
		}
	}
}
