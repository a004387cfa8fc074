/*
 * Shows a web page in a WebView, with the title bar background, title and address chosen from
 * intent extras. initViewsUIController copies the extras into fields, and initViewsAndListeners
 * must run after it, because it uses them to style the bar and pick the page.
 */
package com.prirabex.voicegames.ui.activity.setting;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.common.AppUtils;
import com.prirabex.voicegames.common.StringUtils;

public class PublicWebModuleActivity extends BaseActivity {

	private WebView webView;
	private TextView back_Button,titleText;
	private int viewFrom = 0;
	public static final String VIEW_FROME = "viewFrom";
	public static final String TITLE_COLOR = "title_color";

	public static final String TITLE_NAME = "title_name";
	public static final String URL_PATH = "url_path";

	public String titleName;
	public String loadUrl;
	private int titleColorType = 0;
	private RelativeLayout titleLayout;

	@Override
	public int getContentViewLayoutId() {
		return R.layout.public_module_layout;
	}

	@Override
	public void initViewsUIController() {
		// Missing extras leave the ints at 0 and the strings null; viewFrom 0 and 2 load no page
		// at all.
		viewFrom = getIntent().getIntExtra(VIEW_FROME, 0);
		titleColorType = getIntent().getIntExtra(TITLE_COLOR, 0);
		titleName = getIntent().getStringExtra(TITLE_NAME);
		loadUrl = getIntent().getStringExtra(URL_PATH);
	}

	@Override
	public BaseController getUIController() {
		return null;
	}

	@Override
	public void initViewsAndListeners() {

		back_Button = (TextView) findViewById(R.id.title_back);
		titleText = (TextView) findViewById(R.id.title_text);
		titleLayout = (RelativeLayout) findViewById(R.id.title_layout);

		// Type 1 and types 2 or 3 choose different backgrounds; any other value keeps the layout's
		// own.
		if (titleColorType == 1) {
			titleLayout.setBackgroundResource(R.drawable.public_titlebar_bg);
		} else if (titleColorType == 2 || titleColorType == 3) {
			titleLayout.setBackgroundResource(R.drawable.bg_public_title_orange);
		}
		webView = (WebView) findViewById(R.id.my_webView);
		webView.requestFocus();
		webView.getSettings().setJavaScriptEnabled(true);
		switch (viewFrom) {
		case 0:
			break;
		case 1:
			titleText.setText("用户协议");
			// The agreement address depends on the build type: types 0 and 1 each have a resource
			// URL, and any other type loads nothing.
			int apkType = AppUtils.getApkType(this);
			if (apkType == 0) {
				webView.loadUrl(StringUtils.getResourcesString(R.string.helpHtml_nuannuan));
			} else if (apkType == 1) {
				webView.loadUrl(StringUtils.getResourcesString(R.string.helpHtml_shengdong));
			}
			break;
		case 2:
			break;
		case 3:
			// Mode 3 needs both a title and an address; if either is empty the screen stays blank.
			if (!StringUtils.stringEmpty(titleName) && !StringUtils.stringEmpty(loadUrl)) {
				titleText.setText(titleName);
				webView.loadUrl(loadUrl);
			}
			break;
		}

		back_Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			// Loading every link in this same WebView and returning true keeps navigation on this
			// screen instead of passing the URL to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}


	@Override
	public void keyCodePressedHome() {
	}

	public void finish() {
		super.finish();
		// 0 gives the screen underneath no enter animation, while this screen leaves with
		// activity_close.
		overridePendingTransition(0, R.anim.activity_close);
	}
}
