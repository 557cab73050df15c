// Stand-in for FinestWebView (no registry serves it): a builder for the Intent of the web view activity.
package com.thefinestartist.finestwebview;

import android.content.Context;
import android.content.Intent;

import com.thefinestartist.finestwebview.listeners.WebViewListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FinestWebView {

    static final String EXTRA_URL = "url";
    static final String EXTRA_BUILDER = "builder";

    /**
     * Listeners by builder key. They stay out of the builder, which travels in an Intent as a
     * Serializable, and the activity finds them by the key it carries.
     */
    static final Map<Integer, List<WebViewListener>> LISTENERS = new HashMap<>();
    private static int nextKey;

    /**
     * Settings of one web view screen. The caller puts it into the Intent from show(String) as the
     * extra "builder"; without it the screen keeps the defaults.
     */
    public static class Builder implements Serializable {

        private final transient Context context;
        final int key;
        boolean backPressToClose;

        public Builder(Context context) {
            this.context = context;
            synchronized (LISTENERS) {
                key = nextKey++;
            }
        }

        /** This stand-in never shows a pull-to-refresh layout, so only false is honoured. */
        public Builder showSwipeRefreshLayout(boolean showSwipeRefreshLayout) {
            return this;
        }

        /** True closes the screen on Back; false goes back in the page history first. */
        public Builder backPressToClose(boolean backPressToClose) {
            this.backPressToClose = backPressToClose;
            return this;
        }

        public Builder addWebViewListener(WebViewListener listener) {
            synchronized (LISTENERS) {
                LISTENERS.computeIfAbsent(key, k -> new ArrayList<>()).add(listener);
            }
            return this;
        }

        /** The Intent that opens the url in FinestWebViewActivity; the caller starts it. */
        public Intent show(String url) {
            return new Intent(context, FinestWebViewActivity.class).putExtra(EXTRA_URL, url);
        }
    }
}
