// Stand-in for FinestWebView's WebViewListener (no registry serves it): told of each page the web view starts to load.
package com.thefinestartist.finestwebview.listeners;

public abstract class WebViewListener {

    public void onPageStarted(String url) {
    }
}
