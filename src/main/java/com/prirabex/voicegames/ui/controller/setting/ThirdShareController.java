/*
 * Builds share payloads for Weixin, QQ, Qzone and Sina Weibo and hands each one to that platform's
 * SDK, using the ThirdSharedActivity stored by setBaseActivity. Each share method starts from a
 * default title, text and URL read from string resources. When a ShareBBsInfo is given, its bbsID
 * is formatted into the share_bbs_url resource and its bbsTitle replaces the default text. The
 * Weibo path keeps its IWeiboShareAPI in mWeiboShareAPI, so handleWeiboResponse and
 * sendRequestSina can reuse it later, and saves any OAuth token it receives in AppSharedData.
 * sharedActivity must be set before any share call, because every share method passes it to an SDK
 * or reads resources through it.
 */
package com.prirabex.voicegames.ui.controller.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;

import com.ralbevio.sd.R;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.init.AppSharedData;
import com.prirabex.voicegames.ui.activity.setting.ThirdSharedActivity;
import com.prirabex.voicegames.ui.utils.SinaWeiboSSOHelper;
import com.prirabex.voicegames.ui.utils.TencentQQHelper;

import java.util.ArrayList;

// 第三方平台
public class ThirdShareController extends BaseController {

	public static final String TAG = "ThirdShareController";
	/**
	 * Assigned only in setBaseActivity, where the cast throws ClassCastException for any activity
	 * that is not a ThirdSharedActivity.
	 */
	private ThirdSharedActivity sharedActivity;
	private SsoHandler mSsoHandler;

	private SinaWeiboSSOHelper sinaWeiboSSOHelper;

	/**
	 * These defaults are read once, when the controller is created. The share methods override
	 * local copies for a post and never change these fields.
	 */
	String shareTitle = StringUtils.getResourcesString(R.string.share_title);
	String shareContent = StringUtils
			.getResourcesString(R.string.share_content);
	String shareUrl = StringUtils.getResourcesString(R.string.share_url);

	/**
	 * QQ receives this URL as a single string, and Qzone receives it as the only element of a
	 * list. Weixin and Weibo use the bundled share drawable instead.
	 */
	String shareIconUrl = StringUtils
			.getResourcesString(R.string.share_icon_url); // 分享图标的网络URL

	public ThirdShareController(BaseActivity baseActivity) {
		super(baseActivity);
	}

	@Override
	public BaseActivity getActivity() {
		// Returns the narrowed activity held by this controller.
		return sharedActivity;
	}

	@Override
	public void setBaseActivity(BaseActivity activity) {
		this.sharedActivity = (ThirdSharedActivity) activity;
	}

	/**
	 * Left empty: no code here posts to a UI Handler, and results come back through SDK callbacks
	 * or listeners.
	 */
	@Override
	public void initUIHandler() {
	}

	// ////////////////////微信分享///////////////////////

	/**
	 * SendMessageToWX.Req.WXSceneTimeline 好友圈 WXSceneSession 好友
	 */
	public void share2weixin(final int flag, final ThirdSharedActivity.ShareBBsInfo bBsInfo) {
		// flag goes straight into req.scene, so the caller chooses timeline or session. For
		// example, with a post whose bbsID is 42, the URL becomes share_bbs_url formatted with 42
		// and the title becomes bbsTitle. The description always comes from share_weixin_content.
		String weixinShareUrl = shareUrl;
		String weixinShareTitle = shareTitle;
		if (bBsInfo != null) {
			weixinShareUrl = StringUtils.getResourcesString(
					R.string.share_bbs_url, bBsInfo.bbsID);
			weixinShareTitle = bBsInfo.bbsTitle;
		}
		// A new API object is created on every call. If Weixin is not installed, only a toast is
		// shown and no request is built.
		IWXAPI api = WXAPIFactory.createWXAPI(sharedActivity,
				"YOUR_WEIXIN_APP_ID", true);
		if (!api.isWXAppInstalled()) {
			sharedActivity.showToastMessage("请先安装微信客户端");
		} else {
			api.registerApp("YOUR_WEIXIN_APP_ID");
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = weixinShareUrl;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = weixinShareTitle;
			msg.description = StringUtils
					.getResourcesString(R.string.share_weixin_content);
			// Weixin receives bitmap data decoded from the bundled share drawable, whereas QQ
			// receives the icon's network URL.
			Bitmap thumb = BitmapFactory.decodeResource(
					sharedActivity.getResources(), R.drawable.share);
			msg.setThumbImage(thumb);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// A time-based id is set on each request; two sends within the same millisecond would
			// carry the same value.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			req.scene = flag;
			api.sendReq(req);
		}
	}

	// ////////////////////////////////////////qq
	public void startQQ_Share(IUiListener tencentShareListener,
			final ThirdSharedActivity.ShareBBsInfo bBsInfo) {
		// Unlike Weixin, a post replaces the summary with bbsTitle while the title stays
		// shareTitle.
		String QQShareUrl = shareUrl;
		String QQShareContent = shareContent;
		if (bBsInfo != null) {
			QQShareUrl = StringUtils.getResourcesString(R.string.share_bbs_url,
					bBsInfo.bbsID);
			QQShareContent = bBsInfo.bbsTitle;
		}
		Bundle params = new Bundle();
		params.putString("title", shareTitle);
		params.putString("targetUrl", QQShareUrl);
		params.putString("summary", QQShareContent);
		params.putString("imageUrl", shareIconUrl);
		params.putString("appName", StringUtils
				.getResourcesString(R.string.app_name));
		params.putInt("req_type", 1);
		params.putInt("cflag", 0);
		// If TencentQQHelper has no instance, nothing is sent and tencentShareListener is not
		// called from here.
		if (TencentQQHelper.getTentInstance() != null) {
			TencentQQHelper.getTentInstance().shareToQQ(sharedActivity, params,
					tencentShareListener);
		}
	}

	/** 分享至QQ空间 */
	public void startQQZone_Share(IUiListener tencentShareListener,
			final ThirdSharedActivity.ShareBBsInfo bBsInfo) {
		// Applies the same substitution as QQ: for a post, the URL comes from share_bbs_url and
		// the summary becomes bbsTitle.
		String QQZone_ShareUrl = shareUrl;
		String QQZone_ShareContent = shareContent;
		if (bBsInfo != null) {
			QQZone_ShareUrl = StringUtils.getResourcesString(
					R.string.share_bbs_url, bBsInfo.bbsID);
			QQZone_ShareContent = bBsInfo.bbsTitle;
		}

		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", shareTitle);
		params.putString("summary", QQZone_ShareContent);
		params.putString("targetUrl", QQZone_ShareUrl);
		// Qzone takes imageUrl as a string list, so the single icon URL is wrapped in a
		// one-element ArrayList. The QQ method passes it as a plain string.
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(shareIconUrl);
		params.putStringArrayList("imageUrl", imageUrls);
		if (TencentQQHelper.getTentInstance() != null) {
			TencentQQHelper.getTentInstance().shareToQzone(sharedActivity,
					params, tencentShareListener);
		}
	}

	// -------------------------------新浪分享集成--------------------------------------
	public IWeiboShareAPI mWeiboShareAPI = null;

	public void startSina_Shard(final ThirdSharedActivity.ShareBBsInfo bBsInfo) {
		// 1. 初始化微博的分享消息
		String shareUrl = this.shareUrl;
		// The default text is weibo_share_title. For a post titled "Tips", the text becomes
		// "Tips查看全部戳" followed by the formatted post URL, so the link travels inside the text.
		String Sina_ShareContent = StringUtils
				.getResourcesString(R.string.weibo_share_title);
		if (bBsInfo != null) {
			String Sina_ShareUrl = StringUtils.getResourcesString(
					R.string.share_bbs_url, bBsInfo.bbsID);
			Sina_ShareContent = bBsInfo.bbsTitle + "查看全部戳" + Sina_ShareUrl;

		}

		// 创建微博 SDK 接口实例
		mWeiboShareAPI = WeiboShareSDK
				.createWeiboAPI(sharedActivity, "YOUR_SINA_APP_KEY");

		// 注册第三方应用到微博客户端中
		mWeiboShareAPI.registerApp();

		// 创建微博分享消息对象
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

		// 设置文本消息
		TextObject textObject = new TextObject();
		String title = shareTitle;
		// The content ends up wrapped after the share title. With title T and content C, the text
		// is T + "（分享自 " + C + "）".
		textObject.text = title + "（分享自 " + Sina_ShareContent + "）";
		weiboMessage.textObject = textObject;
		// 2. 初始化微博图片消息 由一张图片构成
		// 设置图片对象
		ImageObject imageObject = new ImageObject();
		// The share drawable must decode to a BitmapDrawable; a shape or vector resource would
		// make the cast below throw ClassCastException.
		Drawable drawable = sharedActivity.getResources().getDrawable(
				R.drawable.share);
		BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
		imageObject.setImageObject(bitmapDrawable.getBitmap());
		weiboMessage.imageObject = imageObject;

		// 3. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		// 4. 发送请求消息到微博，唤起微博分享界面
		AuthInfo authInfo = new AuthInfo(sharedActivity,
				"YOUR_SINA_APP_KEY", "https://api.weibo.com/oauth2/default.html",
				"follow_app_official_microblog");
		// Passes the token saved by an earlier onComplete. When a new authorization completes, the
		// callback replaces the stored token.
		String userToken = AppSharedData.getSinaWeiboUserToken();
		mWeiboShareAPI.sendRequest(sharedActivity, request, authInfo,
				userToken, new WeiboAuthListener() {

					@Override
					public void onWeiboException(WeiboException arg0) {
						Log.i(TAG, "onWeiboException");
					}

					@Override
					public void onComplete(Bundle bundle) {
						Oauth2AccessToken newToken = Oauth2AccessToken
								.parseAccessToken(bundle);
						AppSharedData.setSinaWeiboUserToken(newToken.getToken());
					}

					@Override
					public void onCancel() {
						Log.i(TAG, "onCancel");
					}
				});

	}

	/**
	 * Relies on mWeiboShareAPI having been created by startSina_Shard; before that the field is
	 * null. It saves the token like startSina_Shard but logs nothing.
	 */
	public void sendRequestSina(AuthInfo authInfo,
			SendMultiMessageToWeiboRequest request, String userToken) {
		mWeiboShareAPI.sendRequest(sharedActivity, request, authInfo,
				userToken, new WeiboAuthListener() {

					@Override
					public void onWeiboException(WeiboException arg0) {

					}

					@Override
					public void onComplete(Bundle bundle) {
						Oauth2AccessToken newToken = Oauth2AccessToken
								.parseAccessToken(bundle);
						AppSharedData.setSinaWeiboUserToken(newToken.getToken());
					}

					@Override
					public void onCancel() {
					}
				});
	}

	/**
	 * Does nothing until startSina_Shard has created mWeiboShareAPI. The intent is forwarded with
	 * sharedActivity passed as the handler.
	 */
	public void handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {

		if (mWeiboShareAPI != null) {
			mWeiboShareAPI.handleWeiboResponse(intent, sharedActivity);
		}
	}

	// ----------------------------新浪分享结束-----------------------------

	// 微博登录授权回调处理
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		// Forwards the activity result to the SSO handler only when one is set; otherwise the call
		// is ignored.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	public void removeSinaListener() {
		// Detaches the helper's auth listener only when a helper is set.
		if (sinaWeiboSSOHelper != null) {
			sinaWeiboSSOHelper.removeThirdAuthListener();
		}

	}
}
