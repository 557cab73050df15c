/*
 * RequestManager whose request factories return GlideRequest, so builders started here offer its
 * chaining methods without casts. as is where each builder is made. asBitmap, asGif, asDrawable,
 * asFile, the load overloads and the download methods call the superclass and cast, which holds
 * because the superclass makes its builders through as. setRequestOptions makes sure the options
 * the manager stores are GlideOptions.
 */
package com.bellezo.rusumat.android.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

public class GlideRequests extends RequestManager {
    /**
     * Takes the lifecycle and tree node that Glide uses to start, stop and clear this manager's
     * requests together with its owner.
     */
    public GlideRequests(
            @NonNull Glide glide,
            @NonNull Lifecycle lifecycle,
            @NonNull RequestManagerTreeNode treeNode,
            @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Makes every builder of this manager, typed to resourceClass and tied to this manager and its
     * context.
     */
    @NonNull
    @Override
    @CheckResult
    public <ResourceType> GlideRequest<ResourceType> as(
            @NonNull Class<ResourceType> resourceClass) {
        return new GlideRequest<>(glide, this, resourceClass, context);
    }

    /**
     * Merges toApply into this manager's defaults, while setDefaultRequestOptions below replaces
     * them. Both are synchronized like their superclass versions and return this manager for
     * chaining.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public synchronized GlideRequests applyDefaultRequestOptions(
            @NonNull RequestOptions toApply) {
        return (GlideRequests) super.applyDefaultRequestOptions(toApply);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public synchronized GlideRequests setDefaultRequestOptions(
            @NonNull RequestOptions toSet) {
        return (GlideRequests) super.setDefaultRequestOptions(toSet);
    }

    /**
     * Adds a listener that is called for every request this manager starts.
     */
    @NonNull
    @Override
    public GlideRequests addDefaultRequestListener(
            RequestListener<Object> listener) {
        return (GlideRequests) super.addDefaultRequestListener(listener);
    }

    /**
     * Fixes the decoded type; asDrawable gives the type that the load overloads below use.
     */
    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public GlideRequest<Bitmap> asBitmap() {
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public GlideRequest<GifDrawable> asGif() {
        return (GlideRequest<GifDrawable>) super.asGif();
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    /**
     * Each load overload here is asDrawable().load(model) for its model type.
     */
    @NonNull
    @Override
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable Bitmap bitmap) {
        return (GlideRequest<Drawable>) super.load(bitmap);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable Drawable drawable) {
        return (GlideRequest<Drawable>) super.load(drawable);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable String string) {
        return (GlideRequest<Drawable>) super.load(string);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable Uri uri) {
        return (GlideRequest<Drawable>) super.load(uri);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable File file) {
        return (GlideRequest<Drawable>) super.load(file);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<Drawable> load(@RawRes @DrawableRes @Nullable Integer resourceId) {
        return (GlideRequest<Drawable>) super.load(resourceId);
    }

    @Deprecated
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable URL url) {
        return (GlideRequest<Drawable>) super.load(url);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable byte[] model) {
        return (GlideRequest<Drawable>) super.load(model);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable Object model) {
        return (GlideRequest<Drawable>) super.load(model);
    }

    /**
     * downloadOnly and download fetch the source into the disk cache and yield its File;
     * download(model) also sets the model.
     */
    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    @CheckResult
    public GlideRequest<File> downloadOnly() {
        return (GlideRequest<File>) super.downloadOnly();
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    @CheckResult
    public GlideRequest<File> download(@Nullable Object model) {
        return (GlideRequest<File>) super.download(model);
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    @CheckResult
    public GlideRequest<File> asFile() {
        return (GlideRequest<File>) super.asFile();
    }

    // Wraps plain RequestOptions into GlideOptions before handing them to the manager
    @Override
    protected void setRequestOptions(@NonNull RequestOptions toSet) {
        // A GlideOptions instance is stored unchanged, and any other RequestOptions is copied into
        // a fresh GlideOptions, so the stored options always have that type.
        if (toSet instanceof GlideOptions) {
            super.setRequestOptions(toSet);
        } else {
            super.setRequestOptions(new GlideOptions().apply(toSet));
        }
    }
}
