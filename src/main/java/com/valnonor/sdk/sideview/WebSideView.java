/*
 * Shows a titled WebView inside a floating panel and loads a given URL, optionally with a Referer
 * header. Each show inflates a fresh layout into the static windowView and replaces the static
 * instance. The constructors store their arguments and then call initWebView, which configures the
 * settings, installs a chrome client that answers file choosers with no files, and installs a view
 * client. That client hands non-http(s) links to the system and leaves the panel when the current
 * URL contains queryordertz.asp. Back and close act on HomeFloatWindow when the user is logged in
 * and on ForgetPasswordWindow otherwise.
 */
package com.valnonor.sdk.sideview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.util.MResource;

import java.util.HashMap;
import java.util.Map;

public class WebSideView implements View.OnClickListener {

    public Context context;
    public LayoutInflater inflater;
    public static LinearLayout windowView = null;
    public static WebSideView instance = null;

    public ImageView backButton;
    public TextView closeButton;

    public WebView webView;

    public TextView titleView;

    public String title;

    public String url;

    /**
     * Only when true is a Referer header sent; refererType is then read to choose which one.
     */
    public boolean useReferer = false;

    /**
     * A value of 3 selects the first Referer in initWebView; any other value, including the
     * default 0, selects the second.
     */
    public int refererType = 0;

    public ValueCallback<Uri[]> filePathCallback;

    public WebSideView(Context context, String title, String url, boolean useReferer) {
        this.context = context;
        this.title = title;
        this.url = url;
        this.useReferer = useReferer;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        windowView = (LinearLayout) inflater.inflate(
                MResource.getIdByName(this.context, "layout",
                        "window_web"), null);
        closeButton = windowView.findViewById(MResource.getIdByName(
                WebSideView.this.context, "id", "close"));
        closeButton.setOnClickListener(this);
        backButton = windowView.findViewById(MResource.getIdByName(
                WebSideView.this.context, "id", "back"));
        backButton.setOnClickListener(this);
        initWebView();
    }

    /**
     * Identical to the first constructor except that it also sets refererType, which the first
     * leaves at 0.
     */
    public WebSideView(Context context, String title, String url, boolean useReferer, int refererType) {
        this.context = context;
        this.title = title;
        this.url = url;
        this.refererType = refererType;
        this.useReferer = useReferer;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        windowView = (LinearLayout) inflater.inflate(
                MResource.getIdByName(this.context, "layout",
                        "window_web"), null);
        closeButton = windowView.findViewById(MResource.getIdByName(
                WebSideView.this.context, "id", "close"));
        closeButton.setOnClickListener(this);
        backButton = windowView.findViewById(MResource.getIdByName(
                WebSideView.this.context, "id", "back"));
        backButton.setOnClickListener(this);
        initWebView();
    }

    /**
     * Builds the panel without a Referer header. Like the other overload, it always constructs a
     * new instance, whose constructor overwrites both statics.
     */
    public static LinearLayout show(Context context, String title, String url) {
        if (windowView == null) {
            instance = new WebSideView(context, title, url, false);
        } else {
            instance = null;
            windowView = null;
            instance = new WebSideView(context, title, url, false);
        }
        return windowView;
    }

    /**
     * Builds the panel with a Referer header chosen by refererType.
     */
    public static LinearLayout show(Context context, String title, String url, boolean useReferer, int refererType) {
        if (windowView == null) {
            instance = new WebSideView(context, title, url, true, refererType);
        } else {
            instance = null;
            windowView = null;
            instance = new WebSideView(context, title, url, true, refererType);
        }
        return windowView;
    }

    public final void initWebView() {
        webView = windowView.findViewById(MResource.getIdByName(context, "id", "wv_content"));
        titleView = windowView.findViewById(MResource.getIdByName(context, "id", "title"));
        titleView.setText(title);
        // JavaScript and DOM storage are enabled so that page scripts and their web storage work
        // inside the panel.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                WebSideView.this.filePathCallback = filePathCallback;
                // No chooser can hand a file back to this floating page, so the page is told at
                // once that none was picked; otherwise its upload, and every later one, waits.
                filePathCallback.onReceiveValue(null);
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                    // Reads the WebView's current URL rather than the url argument. The try
                    // catches any failure here, such as getUrl returning null.
                    if (webView.getUrl().contains("queryordertz.asp")) {
                        backButton.performClick();
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The same check as on finish, so the panel is left as soon as such a page starts
                // loading.
                if (webView.getUrl().contains("queryordertz.asp")) {
                    backButton.performClick();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 当启动第三方App应用时，返回true，拦截url；否则，返回false，不拦截url
                boolean isOverride = false;
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    isOverride = true;
                    // 以下三处只创建 Intent，并不启动
                    if (url.startsWith("tel:")) {
                        try {
                            Intent intent = new Intent("android.intent.action.DIAL", Uri.parse(url));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (url.startsWith("mqq:")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                    if (url.startsWith("mqqapi:")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                    // 交给系统打开非 http(s) 链接
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // Only ActivityNotFoundException is caught, which is what startActivity
                        // throws when no app handles the URI.
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, "请先安装微信!", Toast.LENGTH_SHORT).show();
                    }
                    // Runs after every intercepted link, whether or not an app opened it.
                    backButton.performClick();
                }
                return isOverride;
            }

        });
        if (useReferer) {
            Map<String, String> headers = new HashMap<>();
            if (refererType == 3) {
                headers.put("Referer", "http://box.vendor.example");
            } else {
                headers.put("Referer", "http://sdk.vendor.example");
            }
            // The headers are sent only with this first load; later navigations inside the page do
            // not carry them.
            webView.loadUrl(url, headers);
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        // loggedIn decides which window stack back and close act on, so the same panel works both
        // inside the logged-in float window and in the forgot-password flow.
        if (backButton.getId() == v.getId()) {
            if (ValnonorSDKAppService.loggedIn) {
                HomeFloatWindow.popView();
            } else {
                ForgetPasswordWindow.removeLastPage();
            }
        }
        if (closeButton.getId() == v.getId()) {
            if (ValnonorSDKAppService.loggedIn) {
                HomeFloatWindow.closeAll();
            } else {
                ForgetPasswordWindow.dismiss();
            }
        }
    }
}
