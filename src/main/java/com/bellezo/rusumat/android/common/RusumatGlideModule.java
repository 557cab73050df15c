/*
 * Marks the app-wide Glide module for Glide's annotation processing; it adds no configuration of
 * its own.
 */
package com.bellezo.rusumat.android.common;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class RusumatGlideModule extends AppGlideModule {
}
