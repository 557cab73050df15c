// Stand-in for FinestWebView's activity (no registry serves it): loads the URL in a WebView and reports each page start.
package com.thefinestartist.finestwebview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.thefinestartist.finestwebview.listeners.WebViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the Intent's url in a full-screen WebView. Links the page follows load in the same view,
 * and every page start, the first and each link, goes to the builder's listeners.
 */
public class FinestWebViewActivity extends Activity {

    /** The screen created last, or null once it is destroyed. */
    public static FinestWebViewActivity instance;

    private FinestWebView.Builder builder;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        builder = (FinestWebView.Builder) getIntent().getSerializableExtra(FinestWebView.EXTRA_BUILDER);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                for (WebViewListener listener : getListeners()) {
                    listener.onPageStarted(url);
                }
            }
        });
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(FinestWebView.EXTRA_URL));
    }

    private List<WebViewListener> getListeners() {
        if (builder == null) {
            return new ArrayList<>();
        }
        synchronized (FinestWebView.LISTENERS) {
            List<WebViewListener> listeners = FinestWebView.LISTENERS.get(builder.key);
            return listeners == null ? new ArrayList<>() : new ArrayList<>(listeners);
        }
    }

    @Override
    public void onBackPressed() {
        if (builder != null && !builder.backPressToClose && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (isFinishing() && builder != null) {
            synchronized (FinestWebView.LISTENERS) {
                FinestWebView.LISTENERS.remove(builder.key);
            }
        }
        if (instance == this) {
            instance = null;
        }
        webView.destroy();
        super.onDestroy();
    }
}
