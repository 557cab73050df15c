/*
 * A web view activity that stores itself in a public static field when created, so other code can
 * reach the open screen.
 */
package com.bellezo.rusumat.android.details;

import android.os.Bundle;

import com.thefinestartist.finestwebview.FinestWebViewActivity;

public class FortumoTabReceiver extends FinestWebViewActivity {
    public static FortumoTabReceiver instance;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }
}
