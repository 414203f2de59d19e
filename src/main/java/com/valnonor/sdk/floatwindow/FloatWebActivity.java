package com.valnonor.sdk.floatwindow;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valnonor.sdk.util.UConstants;

/**
 * A web page titled by the extra "title": the extra "url", or else the platform's in-app page of
 * the extra "id" (and "username" where given).
 */
public class FloatWebActivity extends Activity {
    public WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is set only when given; otherwise the activity keeps its default.
        if (getIntent().getStringExtra("title") != null) {
            setTitle(getIntent().getStringExtra("title"));
        }
        String url = getIntent().getStringExtra("url");
        // A given url takes precedence over id and username.
        if (url == null) {
            url = UConstants.WEBVIEW_PAGE + "?id=" + getIntent().getStringExtra("id");
            if (getIntent().getStringExtra("username") != null) {
                url += "&username=" + getIntent().getStringExtra("username");
            }
        }
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(url);
    }

}
