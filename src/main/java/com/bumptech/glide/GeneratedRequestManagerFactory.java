// Written by hand in place of the class Glide's annotation processor generates: Glide.with then returns the app's GlideRequests.
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bellezo.rusumat.android.common.GlideRequests;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

final class GeneratedRequestManagerFactory implements RequestManagerRetriever.RequestManagerFactory {

    @Override
    @NonNull
    public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                                @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        return new GlideRequests(glide, lifecycle, treeNode, context);
    }
}
