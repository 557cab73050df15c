// Stand-in for the Facebook SDK's share dialog: shows the post in a plain dialog and posts nothing.
package com.facebook.share.widget;

import android.app.Activity;
import android.app.AlertDialog;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(ShareLinkContent content, Mode mode) {
        new AlertDialog.Builder(activity)
                .setTitle("Facebook")
                .setMessage(content.getQuote() + "\n" + content.getContentUrl())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public enum Mode {
        AUTOMATIC
    }
}
