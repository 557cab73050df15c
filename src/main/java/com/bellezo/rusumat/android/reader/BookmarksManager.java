/*
 * Syncs bookmark changes for one comic between local Realm storage and the server. Callers record
 * pending ids with addBookmarkId and removeBookmarkId, then sync loads the server list, and
 * bookmarksResponseObserver compares it with the pending deleted, edited and added ids. It clears
 * ids that need nothing and sends a request for each one that does. Every request callback
 * decrements the shared counter and calls loadBookmarks, so the fetch repeats after each batch of
 * requests finishes until a failure stops it or a pass sends nothing. Each subscription observes
 * on the Android main thread, where the counter and flag are changed.
 */
package com.bellezo.rusumat.android.reader;

import android.content.Context;
import android.util.Log;

import com.bellezo.rusumat.android.AddBookmarkResponseObserver;
import com.bellezo.rusumat.android.managers.NetworkManager;
import com.bellezo.rusumat.android.models.Bookmark;
import com.bellezo.rusumat.android.network.RusumatApi;
import com.bellezo.rusumat.android.network.requests.AddBookmarkRequest;
import com.bellezo.rusumat.android.network.requests.EditBookmarkRequest;
import com.bellezo.rusumat.android.network.responses.AddBookmarkResponse;
import com.bellezo.rusumat.android.network.responses.BookmarksResponse;
import com.bellezo.rusumat.android.realm.ComicsDao;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Keeps per-comic sets of bookmark ids changed offline in shared preferences and replays them
 * against the server. Each pending request bumps mRequestsCount, and the server list is re-fetched
 * only once that count drops back to zero and none of the sync's requests failed.
 */
public class BookmarksManager {

    /**
     * File name of the SharedPreferences store; each key inside it is an action prefix followed by
     * a comic id.
     */
    private static final String PREFERENCES_NAME = "bookmarks_shared_preferences";
    private final Context context;
    /**
     * Shared by every fetch, so a refetch triggered by a request callback runs the same processing
     * as the first fetch.
     */
    private Observer<BookmarksResponse> bookmarksResponseObserver;
    /**
     * Requests of the current pass that have not yet called back; sync does not reset it.
     */
    private int mRequestsCount = 0;
    /**
     * Set when any request errors or returns an unsuccessful response and reset only by sync, so
     * one failure blocks further fetches until sync is called again.
     */
    private boolean mRequestFailed = false;
    private RusumatApi rusumatApi;

    /**
     * Comic whose ids are processed; set by sync and read by every callback, so calling sync for
     * another comic mid-run redirects later callbacks to that comic.
     */
    private int comicsId;
    private OnBookmarksSyncListener onBookmarksSyncListener;

    public BookmarksManager(Context context) {
        this.context = context;
        rusumatApi = NetworkManager.getInstance().getRusumatApi();

        // Deleted ids are handled before edited ones and added ones last; finishSync(true) is
        // reported after each successful fetch, including fetches that just started new requests.
        bookmarksResponseObserver = new Observer<BookmarksResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                finishSync(false);
                e.printStackTrace();
            }

            @Override
            public void onNext(BookmarksResponse bookmarksResponse) {
                // An unsuccessful response ends the sync as failed without touching any pending
                // id.
                if (bookmarksResponse.isSuccess()) {
                    List<Bookmark> bookmarks = bookmarksResponse.getBookmarks();

                    processDeletedBookmarks(bookmarks);
                    processEditedBookmarks(bookmarks);
                    processAddedBookmarks();

                    // Logs the ids still pending after processing
                    getBookmarksIds(comicsId, BookmarkActionType.DELETED);
                    getBookmarksIds(comicsId, BookmarkActionType.EDITED);
                    getBookmarksIds(comicsId, BookmarkActionType.ADDED);

                    finishSync(true);

                } else {
                    finishSync(false);
                }
            }
        };
    }

    /**
     * Sends an add request for every pending added id; an id without a local copy is left pending
     * and nothing is sent for it.
     */
    private void processAddedBookmarks() {
        List<Integer> bookmarksIds = getBookmarksIds(comicsId, BookmarkActionType.ADDED);
        for (int addedBookmarkId : bookmarksIds) {
            createBookmark(addedBookmarkId);
        }
    }

    /**
     * An edited id is dropped when the server no longer has the bookmark or when the server copy
     * is not older than the local one. It is pushed only when the server date compares below the
     * local date, and then stays pending until a later pass drops it.
     */
    private void processEditedBookmarks(List<Bookmark> serverList) {
        List<Integer> bookmarksIds = getBookmarksIds(comicsId, BookmarkActionType.EDITED);
        for (int editedBookmarkId : bookmarksIds) {

            boolean isPresented = false;
            boolean isMoreRemote = false;

            for (Bookmark bookmark : serverList) {
                if (bookmark.getId() == editedBookmarkId) {
                    isPresented = true;
                    // Without a local copy there is no edit left to push.
                    Bookmark localCopy = new ComicsDao(Realm.getDefaultInstance()).getBookmark(comicsId, editedBookmarkId);
                    // compareTo below zero means the server time sorts before the local time;
                    // equal times count as nothing to push.
                    if (localCopy != null && bookmark.getDateTime().compareTo(localCopy.getDateTime()) < 0) {
                        isMoreRemote = true;
                    }
                    break;
                }
            }

            if (!isPresented) {
                removeBookmarkId(comicsId, editedBookmarkId, BookmarkActionType.EDITED);
                continue;
            }

            if (isMoreRemote) {
                editBookmark(editedBookmarkId);
            } else {
                removeBookmarkId(comicsId, editedBookmarkId, BookmarkActionType.EDITED);
            }
        }
    }

    /**
     * Sends the local page, text and panel; with no local copy nothing is sent and the counter is
     * left unchanged.
     */
    private void editBookmark(int id) {
        Bookmark bookmark = new ComicsDao(Realm.getDefaultInstance()).getBookmark(comicsId, id);
        if (bookmark != null) {
            // Counted before the request is sent, so loadBookmarks waits for its callback.
            mRequestsCount++;
            rusumatApi.editBookmark(comicsId, id, new EditBookmarkRequest(bookmark.getPage(), bookmark.getText(), bookmark.getPanel()))
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<AddBookmarkResponse>() {
                        @Override
                        public void onCompleted() {
                            mRequestsCount--;
                            // A failed or rejected edit stays pending and is retried on the next
                            // sync, not at once.
                            loadBookmarks(comicsId);
                        }

                        @Override
                        public void onError(Throwable e) {
                            mRequestsCount--;
                            mRequestFailed = true;
                            loadBookmarks(comicsId);
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(AddBookmarkResponse addBookmarkResponse) {
                            // A response marked unsuccessful counts as a failure even though the
                            // call completed; onCompleted then decrements and tries the refetch,
                            // which the flag blocks.
                            mRequestFailed |= !addBookmarkResponse.isSuccess();
                        }
                    });
        }
    }

    /**
     * A deleted id absent from the server list is already gone there and is simply cleared; a
     * present one gets a delete request, and its id is cleared by the refetch that no longer lists
     * it.
     */
    private void processDeletedBookmarks(List<Bookmark> serverList) {
        List<Integer> bookmarksIds = getBookmarksIds(comicsId, BookmarkActionType.DELETED);
        for (int deleteBookmarkId : bookmarksIds) {
            boolean isPresented = false;
            for (Bookmark bookmark : serverList) {
                if (bookmark.getId() == deleteBookmarkId) {
                    isPresented = true;
                    break;
                }
            }

            if (!isPresented) {
                removeBookmarkId(comicsId, deleteBookmarkId, BookmarkActionType.DELETED);
            } else {
                deleteBookmark(deleteBookmarkId);
            }
        }
    }

    /**
     * Counts the same way as editBookmark: the decrement and refetch happen in onCompleted or
     * onError, never in onNext.
     */
    private void deleteBookmark(int id) {
        mRequestsCount++;
        rusumatApi.deleteBookmark(comicsId, id)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<AddBookmarkResponse>() {
                    @Override
                    public void onCompleted() {
                        mRequestsCount--;
                        loadBookmarks(comicsId);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mRequestsCount--;
                        mRequestFailed = true;
                        loadBookmarks(comicsId);
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(AddBookmarkResponse addBookmarkResponse) {
                        mRequestFailed |= !addBookmarkResponse.isSuccess();
                    }
                });
    }

    /**
     * Posts the local copy as a new bookmark; the observer is given the local id so a successful
     * response can clear that id and delete the local copy.
     */
    private void createBookmark(int id) {
        Bookmark bookmark = new ComicsDao(Realm.getDefaultInstance()).getBookmark(comicsId, id);
        if (bookmark == null)
            return;

        mRequestsCount++;

        AddBookmarkResponseObserver<AddBookmarkResponse> addBookmarkResponseObserver = createAddBookmarkObserver();
        addBookmarkResponseObserver.setLocalCopyId(id);
        // The request takes progress as 1 or 0 and a missing panel as 0.
        int progress = bookmark.getProgress() ? 1 : 0;

        AddBookmarkRequest body = new AddBookmarkRequest(bookmark.getPage(), bookmark.getPanel() != null ? bookmark.getPanel() : 0, bookmark.getText(), progress, bookmark.getDateTime());
        rusumatApi.addBookmarks(comicsId, body)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(addBookmarkResponseObserver);

    }

    /**
     * Reads the ids stored under the key built from the action prefix and comic id, e.g. ADDED and
     * 42 give added_42; entries that do not parse as integers are logged and skipped, and a
     * missing key yields an empty list.
     */
    List<Integer> getBookmarksIds(int id, BookmarkActionType type) {
        List<Integer> list = new ArrayList<>();
        Set<String> stringSet = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getStringSet(String.format("%s%s", type.getType(), id), new HashSet<>());
        for (String num : stringSet) {
            try {
                list.add(Integer.parseInt(num));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        Log.d("BookmarksManager", type.type+"getBookmarksIds " + stringSet.toString());
        return list;
    }

    public void addBookmarkId(int id, int number, BookmarkActionType type) {
        // Copied into a new HashSet because the set returned by getStringSet must not be modified;
        // adding an id already present leaves the set unchanged.
        Set<String> stringSet = new HashSet<>(context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getStringSet(String.format("%s%s", type.getType(), id), new HashSet<>()));
        stringSet.add(String.valueOf(number));
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putStringSet(String.format("%s%s", type.getType(), id), stringSet).apply();
    }

    /**
     * Same copy-and-write as addBookmarkId; removing an absent id writes the set back unchanged.
     */
    public void removeBookmarkId(int id, int number, BookmarkActionType type) {
        Set<String> stringSet = new HashSet<>(context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getStringSet(String.format("%s%s", type.getType(), id), new HashSet<>()));
        stringSet.remove(String.valueOf(number));
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putStringSet(String.format("%s%s", type.getType(), id), stringSet).apply();
    }

    /**
     * Clears the failure flag from any earlier sync, then fetches only when some pending id exists
     * for this comic; otherwise it reports success at once without a network call.
     */
    public void sync(int id) {
        this.comicsId = id;
        mRequestFailed = false;

        boolean syncNeeded = !getBookmarksIds(comicsId, BookmarkActionType.DELETED).isEmpty()
                || !getBookmarksIds(comicsId, BookmarkActionType.EDITED).isEmpty()
                || !getBookmarksIds(comicsId, BookmarkActionType.ADDED).isEmpty();

        if (syncNeeded) {
            loadBookmarks(comicsId);
        } else {
            finishSync(true);
        }
    }

    private void loadBookmarks(int id) {
        // Any call while requests are outstanding is ignored. The last completing request performs
        // the fetch, unless a request of this sync failed: its ids wait for the next sync.
        if (mRequestsCount == 0 && !mRequestFailed) {
            rusumatApi.getBookmarks(id, 0)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(bookmarksResponseObserver);
        }
    }

    public void setOnBookmarksSyncListener(OnBookmarksSyncListener onBookmarksSyncListener) {
        this.onBookmarksSyncListener = onBookmarksSyncListener;
    }

    /**
     * Reports the current comicsId; with no listener set the result is dropped.
     */
    private void finishSync(boolean success) {
        if (onBookmarksSyncListener != null) {
            onBookmarksSyncListener.onSyncFinished(comicsId, success);
        }
    }

    /**
     * Unlike the other observers, this one decrements in onNext and onError, so onCompleted is
     * left empty.
     */
    private AddBookmarkResponseObserver<AddBookmarkResponse> createAddBookmarkObserver() {
        return new AddBookmarkResponseObserver<AddBookmarkResponse>() {

            int localCopyId = 0;

            @Override
            public void setLocalCopyId(int localCopyId) {
                this.localCopyId = localCopyId;
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                mRequestsCount--;
                mRequestFailed = true;
                loadBookmarks(comicsId);
                e.printStackTrace();
            }

            @Override
            public void onNext(AddBookmarkResponse addBookmarkResponse) {
                // Only a successful response clears the pending added id and drops the local copy,
                // which the server's list now holds. A localCopyId of 0 is never cleared.
                if (localCopyId != 0 && addBookmarkResponse.isSuccess()) {
                    removeBookmarkId(comicsId, localCopyId, BookmarkActionType.ADDED);
                    new ComicsDao(Realm.getDefaultInstance()).deleteBookmark(comicsId, localCopyId);
                }
                // The failure flag is set before the decrement so the refetch below sees it.
                mRequestFailed |= !addBookmarkResponse.isSuccess();
                mRequestsCount--;
                loadBookmarks(comicsId);
            }
        };
    }

    /**
     * Prefixes that, joined with a comic id, form the preference keys for each kind of pending
     * change.
     */
    public enum BookmarkActionType {

        EDITED("edited_"),
        DELETED("deleted_"),
        ADDED("added_");

        private final String type;

        BookmarkActionType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * Called from finishSync with the comic id and whether the fetch and its processing succeeded.
     */
    public interface OnBookmarksSyncListener {

        void onSyncFinished(int id, boolean ok);
    }
}
