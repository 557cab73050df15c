/*
 * Keeps the bookmark list for one comics id in step between the local Realm store and the server.
 * Loading shows the stored bookmarks first and then asks BookmarksManager to sync. A successful
 * sync fetches the server list, which is merged with the DAO's new bookmarks, saved and shown
 * again. Edits and deletes are written locally and recorded with the manager before the server
 * call, and a SUCCESS reply triggers a fresh load. Each request's Subscription is kept in a field
 * so onPause can cancel it, while the observers are built once and reused.
 */
package com.bellezo.rusumat.android.reader.bookmark;

import android.app.Activity;
import android.util.Log;

import com.bellezo.rusumat.android.models.Bookmark;
import com.bellezo.rusumat.android.network.requests.EditBookmarkRequest;
import com.bellezo.rusumat.android.network.responses.AddBookmarkResponse;
import com.bellezo.rusumat.android.network.responses.BaseResponse;
import com.bellezo.rusumat.android.network.responses.BookmarksResponse;
import com.bellezo.rusumat.android.presenters.BasePresenter;
import com.bellezo.rusumat.android.reader.BookmarksManager;
import com.bellezo.rusumat.android.realm.ComicsDao;
import com.bellezo.rusumat.android.utils.DateTimeUtils;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BookmarksActivityPresenter extends BasePresenter implements BookmarksManager.OnBookmarksSyncListener {

    private static final String TAG = BookmarksActivityPresenter.class.getSimpleName();
    private BookmarksActivity bookmarksActivity;
    private BookmarksManager bookmarksManager;
    /**
     * Built once in the constructor and reused by every request of its kind.
     */
    private Observer<BookmarksResponse> bookmarksResponseObserver;
    private Observer<AddBookmarkResponse> editBookmarkResponseObserver;
    private Observer<AddBookmarkResponse> deleteBookmarkResponseObserver;
    /**
     * Holds the latest subscription of each request kind; a new call overwrites the field, and
     * onPause cancels whichever is still active.
     */
    private Subscription editBookmarkSubscription;
    private Subscription deleteBookmarkSubscription;
    private Subscription bookmarksSubscription;
    private int comicsId;

    BookmarksActivityPresenter(Activity activity, int comicsId) {
        this.bookmarksActivity = (BookmarksActivity) activity;
        this.comicsId = comicsId;
        bookmarksManager = new BookmarksManager(bookmarksActivity.getApplicationContext());
        bookmarksResponseObserver = new Observer<BookmarksResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                handleSimpleError(bookmarksActivity, e);
            }

            @Override
            public void onNext(BookmarksResponse response) {
                // A failed response leaves the list already on screen unchanged.
                if (response.isSuccess()) {
                    List<Bookmark> bookmarks = response.getBookmarks();
                    ComicsDao comicsDao = new ComicsDao(Realm.getDefaultInstance());
                    List<Bookmark> unsyncedBookmark = comicsDao.getNewBookmarks();
                    // The DAO's new bookmarks are appended to the server list and saved together
                    // with it. The screen then gets a fresh read for this comics id rather than
                    // the merged list itself, which can hold bookmarks of other comics.
                    bookmarks.addAll(unsyncedBookmark);
                    comicsDao.saveBookmarks(new ArrayList<>(bookmarks));
                    List<Bookmark> allBookmarks = comicsDao.getBookmarks(BookmarksActivityPresenter.this.comicsId);
                    bookmarksActivity.setBookmarks(allBookmarks);
                }
            }
        };
        editBookmarkResponseObserver = new Observer<AddBookmarkResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "onError: ", e);
                handleSimpleError(bookmarksActivity, e);
            }

            @Override
            public void onNext(AddBookmarkResponse editBookmarkResponse) {
                // Only a SUCCESS status reloads, which redisplays the store and runs another sync.
                if (editBookmarkResponse.getStatus().equals(BaseResponse.Status.SUCCESS)) {
                    loadBookmarks();
                }
            }
        };
        deleteBookmarkResponseObserver = new Observer<AddBookmarkResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "onError: ", e);
                handleSimpleError(bookmarksActivity, e);
            }

            @Override
            public void onNext(AddBookmarkResponse response) {
                if (response.getStatus().equals(BaseResponse.Status.SUCCESS)) {
                    loadBookmarks();
                }
            }
        };
    }

    /**
     * Registers this presenter as the sync listener before syncing so that onSyncFinished can
     * fetch the server list. The stored bookmarks appear right away and may be replaced when the
     * server reply arrives.
     */
    void loadBookmarks() {
        bookmarksManager.setOnBookmarksSyncListener(this);
        ComicsDao comicsDao = new ComicsDao(Realm.getDefaultInstance());
        List<Bookmark> bookmarks = comicsDao.getBookmarks(comicsId);
        bookmarksActivity.setBookmarks(bookmarks);
        bookmarksManager.sync(comicsId);
    }

    /**
     * Cancels each of the three requests still running; requests that have finished or never
     * started are skipped by the null and isUnsubscribed checks.
     */
    public void onPause() {
        if (bookmarksSubscription != null && !bookmarksSubscription.isUnsubscribed())
            bookmarksSubscription.unsubscribe();
        if (editBookmarkSubscription != null && !editBookmarkSubscription.isUnsubscribed())
            editBookmarkSubscription.unsubscribe();
        if (deleteBookmarkSubscription != null && !deleteBookmarkSubscription.isUnsubscribed())
            deleteBookmarkSubscription.unsubscribe();
    }

    /**
     * Writes the edit locally and closes the DAO before anything else, so the store already holds
     * the new text. The id is then marked EDITED with the manager and sent to the server. comicsId
     * and bookmarkId are unboxed for the server call, so neither may be null.
     */
    void editBookmark(Integer comicsId, Integer bookmarkId, Integer page, Integer panel, String text) {
        ComicsDao comicsDao = new ComicsDao(Realm.getDefaultInstance());
        comicsDao.editBookmark(comicsId, bookmarkId, page, panel, text, false, DateTimeUtils.getCurrentServerFormattedDate());
        comicsDao.close();
        bookmarksManager.addBookmarkId(comicsId, bookmarkId, BookmarksManager.BookmarkActionType.EDITED);
        performEditOnServer(comicsId, bookmarkId, page, panel, text);
    }

    private void performEditOnServer(int comicsId, int bookmarkId, Integer page, Integer panel, String text) {
        editBookmarkSubscription = rusumatApi.editBookmark(comicsId, bookmarkId, new EditBookmarkRequest(page, text, panel))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(editBookmarkResponseObserver);
    }

    /**
     * After the local delete, any ADDED or EDITED mark for the id is cleared and a DELETED mark is
     * recorded before the server delete runs; a SUCCESS reply reloads the list.
     */
    void deleteBookmark(Integer comicsId, Integer bookmarkId) {
        ComicsDao comicsDao = new ComicsDao(Realm.getDefaultInstance());
        comicsDao.deleteBookmark(comicsId, bookmarkId);
        comicsDao.close();
        bookmarksManager.removeBookmarkId(comicsId, bookmarkId, BookmarksManager.BookmarkActionType.ADDED);
        bookmarksManager.removeBookmarkId(comicsId, bookmarkId, BookmarksManager.BookmarkActionType.EDITED);
        bookmarksManager.addBookmarkId(comicsId, bookmarkId, BookmarksManager.BookmarkActionType.DELETED);
        deleteBookmarkSubscription = rusumatApi.deleteBookmark(comicsId, bookmarkId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(deleteBookmarkResponseObserver);
    }

    @Override
    public void onSyncFinished(int comicsId, boolean status) {
        if (status) {
            bookmarksSubscription = rusumatApi.getBookmarks(comicsId, 0)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(bookmarksResponseObserver);
        }
    }

    /**
     * A null or empty query lists every stored bookmark of the comics id, and any other text goes
     * to the DAO's filtered query; the result replaces the shown list.
     */
    void searchBookmarks(String text) {
        ComicsDao comicsDao = new ComicsDao(Realm.getDefaultInstance());
        List<Bookmark> bookmarks;
        if (text == null || text.isEmpty())
            bookmarks = comicsDao.getBookmarks(comicsId);
        else
            bookmarks = comicsDao.getBookmarks(comicsId, text);
        bookmarksActivity.setBookmarks(bookmarks);
    }
}
