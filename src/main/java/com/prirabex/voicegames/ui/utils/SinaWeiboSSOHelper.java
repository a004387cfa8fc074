/*
 * Runs Sina Weibo SSO login and collects basic profile data for a third-party sign-in.
 * Authorization starts inside the constructor. On a valid token, the token is saved to
 * AppSharedData and the user's profile is requested through UsersAPI. The response is parsed into
 * nickname, open id and gender on a ThirdAuthInfo and passed to the ThirdAuthListener. Each
 * failure path reports a reason string instead. removeThirdAuthListener clears the listener, after
 * which every callback skips reporting because each one checks it for null.
 */
package com.prirabex.voicegames.ui.utils;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.event.ThirdAuthListener;
import com.prirabex.voicegames.init.AppSharedData;

import org.json.JSONException;
import org.json.JSONObject;

public class SinaWeiboSSOHelper{
	
	public static final String TAG="SinaWeiboSSOHelper";
	/** 
     * 新浪微博应用的 APP_KEY
     */  
    public static final String APP_KEY      = "YOUR_WEIBO_APP_KEY";
  
    public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";  
  
    public static final String SCOPE = "follow_app_official_microblog";
    
    
    /**
     * Filled by the profile callback and handed to the listener on success; its type is set to 3
     * in the constructor.
     */
    public ThirdAuthListener.ThirdAuthInfo thirdAuthInfo;
    
	ThirdAuthListener authListener=null;
    public Activity context;
    public AuthInfo authInfo;
    
	public SinaWeiboSSOHelper(ThirdAuthListener authListener,Activity context,SsoHandler mSsoHandler,AuthInfo authInfo) {
		this.context=context;
		this.authInfo=authInfo;
        this.authListener=authListener;
        this.thirdAuthInfo=new ThirdAuthListener.ThirdAuthInfo();
        this.thirdAuthInfo.setThirdType(3);
        // Authorization begins before the constructor returns, so the fields it relies on must
        // already be assigned above.
        mSsoHandler.authorize(new AuthListener());//认证SinaWeibo SDK for Android
	}
	
	public void removeThirdAuthListener(){
		this.authListener=null;
	}
	/** 
     * 微博认证授权回调类。 
     * 授权成功后保存 access_token，并请求用户信息。
     */  
    private class AuthListener implements WeiboAuthListener {
        
        @Override  
        public void onComplete(Bundle values) {  
            // 从 Bundle 中解析 Token
            Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);  
           
            if (accessToken!=null&&accessToken.isSessionValid()) {
               
				//accessToken.getToken()--用于第三方应用访问微博的授权文件,该字段用于获得用户信息使用
				AppSharedData.setSinaWeiboUserToken(accessToken.getToken());
				
				final UsersAPI usersAPI = new UsersAPI(context, APP_KEY, accessToken);  
		        // The uid string is parsed to a long for the profile request, whose result arrives
		        // in UserRequstListener.
		        usersAPI.show(Long.parseLong(accessToken.getUid()), new UserRequstListener());  
		        
        	}else {
				// The failure code is read from the result bundle and may be null; it is passed on
				// as-is.
				String code = values.getString("code");
				if (authListener!=null) {
					authListener.onAuthFailure(code);
				}
				Log.i(TAG, "错误CODE:"+code);
			}
        }  
  
        @Override  
        public void onWeiboException(WeiboException e) {  
            e.printStackTrace();
            if (authListener!=null) {
				authListener.onAuthFailure("onWeiboException");
			}
        }  
  
        @Override  
        public void onCancel() {  
            if (authListener!=null) {
				authListener.onAuthFailure("取消授权");
			}
        }  
    }
	

    /** 
     * 微博 OPENAPI 回调接口。 
     */

    private class UserRequstListener implements RequestListener {  
        @Override  
        public void onComplete(String response) {  
            // An empty response reports neither success nor failure to the listener.
            if (!TextUtils.isEmpty(response)) {  
            	
                try {
					JSONObject jsonObject=new JSONObject(response);
					
					// getString throws JSONException when a key is absent, which sends the whole
					// parse to the failure report below.
					String NickName=jsonObject.getString("screen_name");
					if (!StringUtils.stringEmpty(NickName)) {
						thirdAuthInfo.setNickName(NickName);
					}
					
					 String openID=jsonObject.getString("idstr");
					 if (!StringUtils.stringEmpty(openID)) {
						 thirdAuthInfo.setOpenID(openID);
					}
					String Sex=jsonObject.getString("gender");
					if (!StringUtils.stringEmpty(Sex)) {
						// "f" maps to 1 and "m" to 0; any other value leaves sex unset.
						if ("f".equals(Sex)) {
							thirdAuthInfo.setSex(1);
						}else if ("m".equals(Sex)) {
							thirdAuthInfo.setSex(0);
						}
					}
					
					if (authListener!=null) {
						authListener.onAuthSuccess(thirdAuthInfo);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (authListener!=null) {
						authListener.onAuthFailure("获取用户信息异常");
					}
				}
					 
            }
        }  
  
        @Override  
        public void onWeiboException(WeiboException e) {  
        	 // Failures of the user info request are logged and reported to the auth listener.
        	 e.printStackTrace();
        	 Log.e(TAG, "onWeiboExceptionxx");
        	 if (authListener!=null) {
        		 authListener.onAuthFailure("获取用户信息异常");
        	 }
        }  
    }

}
