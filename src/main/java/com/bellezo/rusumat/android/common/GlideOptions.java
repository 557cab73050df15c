// Written by hand in place of the class Glide's annotation processor generates for RusumatGlideModule.
package com.bellezo.rusumat.android.common;

import com.bumptech.glide.request.RequestOptions;

/**
 * The request options GlideRequests keeps; the module adds no options of its own.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
