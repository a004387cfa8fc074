/*
 * Hosts a web page whose title bar takes its colours from the launching Intent and its text from
 * the page. initViewsUIController copies the three extras into fields, and initViewsAndListeners
 * later applies the colours, installs the two clients and loads the url. The fields must therefore
 * be filled before initViewsAndListeners runs.
 */
package com.prirabex.voicegames.ui.activity.other;

import android.graphics.Color;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbevio.sd.R;
import com.prirabex.voicegames.base.BaseActivity;
import com.prirabex.voicegames.base.BaseController;
import com.prirabex.voicegames.common.StringUtils;

/**
 * 积分商城网页。Intent 参数: url 页面地址, navColor 标题栏颜色, titleColor 标题文字颜色
 * (如 "#0acbc1")。标题显示网页自己的标题,页面内的链接在本页打开。
 */
public class CreditActivity extends BaseActivity {

    private WebView webView;
    private TextView backButton;
    private TextView titleText;
    private RelativeLayout titleLayout;

    private String url;
    private String navColor;
    private String titleColor;

    @Override
    public int getContentViewLayoutId() {
        return R.layout.public_module_layout;
    }

    @Override
    public void initViewsUIController() {
        url = getIntent().getStringExtra("url");
        navColor = getIntent().getStringExtra("navColor");
        titleColor = getIntent().getStringExtra("titleColor");
    }

    @Override
    public BaseController getUIController() {
        return null;
    }

    @Override
    public void initViewsAndListeners() {
        backButton = (TextView) findViewById(R.id.title_back);
        titleText = (TextView) findViewById(R.id.title_text);
        titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        webView = (WebView) findViewById(R.id.my_webView);

        if (!StringUtils.stringEmpty(navColor)) {
            // A missing or empty colour keeps the layout's own background; a non-empty value must
            // be in a form Color.parseColor accepts, otherwise it throws IllegalArgumentException.
            titleLayout.setBackgroundColor(Color.parseColor(navColor));
        }
        if (!StringUtils.stringEmpty(titleColor)) {
            // The same colour goes to both the title and the back button so the bar's text
            // matches.
            titleText.setTextColor(Color.parseColor(titleColor));
            backButton.setTextColor(Color.parseColor(titleColor));
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A null or empty page title is ignored, so the bar keeps its previous text rather
                // than going blank.
                if (!StringUtils.stringEmpty(title)) {
                    titleText.setText(title);
                }
            }
        });
        // With no url extra nothing is loaded and the WebView stays empty.
        if (!StringUtils.stringEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void keyCodePressedHome() {
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.activity_close);
    }
}
