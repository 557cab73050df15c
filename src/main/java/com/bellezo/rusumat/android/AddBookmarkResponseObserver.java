/*
 * An RxJava observer that can also be handed a local copy id.
 */
package com.bellezo.rusumat.android;

import rx.Observer;

public interface AddBookmarkResponseObserver<T> extends Observer<T> {
    void setLocalCopyId(int localCopyId);
}
