/*
 * Adapts the checkout library's IntentStarter to a fragment, so purchase flows are launched from
 * that fragment and their results arrive in its onActivityResult under the given request code.
 */
package com.bellezo.rusumat.android.utils;

import android.content.Intent;
import android.content.IntentSender;

import androidx.fragment.app.Fragment;

import javax.annotation.Nonnull;

import org.solovyev.android.checkout.IntentStarter;

public class ComicsCheckoutIntentStarter implements IntentStarter {

    private Fragment fragment;

    public ComicsCheckoutIntentStarter(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void startForResult(@Nonnull IntentSender intentSender, int requestCode,
                               @Nonnull Intent intent)
            throws IntentSender.SendIntentException {
        // The caller's intent is the fill-in intent, and the zero flags and null options launch it
        // unchanged.
        fragment.startIntentSenderForResult(intentSender, requestCode, intent, 0, 0, 0, null);
    }
}
