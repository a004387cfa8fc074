/*
 * Shows a page of recommended apps in a WebView with a back button in the title bar.
 * initViewsAndListeners wires the back button to finish, enables JavaScript and loads the page
 * built from ProcolApi's HTTP base plus the page name. Links stay inside the same WebView, and
 * finish plays a close animation.
 */
package com.prirabex.voicegames.ui.activity.other;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.webapi.ProcolApi;

/**
 * 应用推荐: 显示服务器上的推荐应用网页(服务器地址下的 app_recommend.html)。
 */
public class AppRecommendActivity extends BaseActivity {

    /**
     * Appended to the base address with no separator added, so the value from getHttpUrl must
     * already end with one.
     */
    private static final String RECOMMEND_PAGE = "app_recommend.html";

    private WebView webView;

    @Override
    public int getContentViewLayoutId() {
        return R.layout.app_recommend_layout;
    }

    @Override
    public void initViewsUIController() {
    }

    @Override
    public BaseController getUIController() {
        return null;
    }

    @Override
    public void initViewsAndListeners() {
        TextView backButton = (TextView) findViewById(R.id.title_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = (WebView) findViewById(R.id.my_webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps navigation inside this WebView
                // instead of handing the link to another app.
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(ProcolApi.getInstance().getHttpUrl() + RECOMMEND_PAGE);
    }

    @Override
    public void keyCodePressedHome() {
    }

    @Override
    public void finish() {
        super.finish();
        // 0 means no enter animation for the screen underneath, so only this screen's close
        // animation plays.
        overridePendingTransition(0, R.anim.activity_close);
    }
}
