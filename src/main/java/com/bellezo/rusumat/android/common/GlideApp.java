// Written by hand in place of the class Glide's annotation processor generates for RusumatGlideModule.
package com.bellezo.rusumat.android.common;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;

/**
 * Entry point to Glide whose requests are GlideRequests.
 */
public final class GlideApp {

    private GlideApp() {
    }

    /**
     * Glide builds its request managers with GeneratedRequestManagerFactory, so the cast holds.
     */
    @NonNull
    public static GlideRequests with(@NonNull Context context) {
        return (GlideRequests) Glide.with(context);
    }
}
