/*
 * Stores comics details, reading progress and bookmarks through the Realm held by AbstractDao.
 * Each write runs in its own transaction, so no write method may be called while a transaction is
 * already open on that Realm. Bookmarks are identified by the pair of comics id and bookmark id.
 * Query results are live Realm objects, usable only until close() closes the Realm.
 */
package com.bellezo.rusumat.android.realm;

import com.bellezo.rusumat.android.models.Bookmark;
import com.bellezo.rusumat.android.models.ComicsDetailed;
import com.bellezo.rusumat.android.models.ComicsReadingProgress;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class ComicsDao extends AbstractDao {


    public ComicsDao(Realm realm) {
        super(realm);
    }

    public void saveComicsDetails(ComicsDetailed comics){
        mRealm.beginTransaction();
        // Inserts the details, or overwrites the stored row that has the same primary key.
        mRealm.copyToRealmOrUpdate(comics);
        mRealm.commitTransaction();
    }

    public ComicsDetailed getComicsDetailed(Integer comicsId){
        return mRealm.where(ComicsDetailed.class).equalTo("id", comicsId).findFirst();
    }

    /**
     * The comics id becomes the record id, which getComicsReadingProgress looks up, so each call
     * replaces the previous page and panel for that comics.
     */
    public void saveComicsProgress(Integer comicsId,
                                         Integer pageNumber,
                                   Integer panelNumber){
        ComicsReadingProgress comicsReadingProgress = new ComicsReadingProgress();
        comicsReadingProgress.setId(comicsId);
        comicsReadingProgress.setPageNumber(pageNumber);
        comicsReadingProgress.setPanelNumber(panelNumber);

        mRealm.beginTransaction();
        mRealm.copyToRealmOrUpdate(comicsReadingProgress);
        mRealm.commitTransaction();
    }

    public ComicsReadingProgress getComicsReadingProgress(int id){
        return mRealm.where(ComicsReadingProgress.class).equalTo("id", id).findFirst();
    }

    /**
     * Replaces the whole bookmark table, for all comics, in two steps: the delete is committed
     * first, then the given list is inserted in a second transaction.
     */
    public void saveBookmarks(List<Bookmark> bookmarks){
        mRealm.beginTransaction();
        mRealm.where(Bookmark.class).findAll().deleteAllFromRealm();
        mRealm.commitTransaction();

        mRealm.beginTransaction();
        mRealm.copyToRealmOrUpdate(bookmarks);
        mRealm.commitTransaction();
    }

    /**
     * The caller supplies the id; an existing bookmark with the same primary key is overwritten
     * rather than duplicated.
     */
    public void addBookmark(int bookmarkId,
                            int comicsId,
                            int page,
                            Integer panel,
                            String text,
                            boolean isProgress,
                            String date) {
        mRealm.beginTransaction();

        Bookmark newBookmark = new Bookmark();
        newBookmark.setId(bookmarkId);
        newBookmark.setComicsId(comicsId);
        newBookmark.setPage(page);
        newBookmark.setPanel(panel);
        newBookmark.setText(text);
        newBookmark.setDateTime(date);
        newBookmark.setProgress(isProgress);
        mRealm.copyToRealmOrUpdate(newBookmark);
        mRealm.commitTransaction();
    }
    /**
     * Includes progress bookmarks; the search overload below excludes them.
     */
    public List<Bookmark> getBookmarks(int comicsId) {
        return mRealm.where(Bookmark.class)
                .equalTo("comicsId", comicsId)
                .findAll();
    }

    /**
     * A bookmark matches when its text or dateTime contains the search string or, if the string
     * parses as an integer, its page equals that integer. For "12" this means text or date
     * containing "12", or page 12; for "ch" the page test compares against -1. Progress bookmarks
     * are always left out.
     */
    public List<Bookmark> getBookmarks(int comicsId, String searchValue) {
        int search_page = -1;
        try {
            search_page = Integer.parseInt(searchValue);
        } catch (NumberFormatException e){}

        return mRealm.where(Bookmark.class)
                .equalTo("comicsId", comicsId)
                .beginGroup()
                .contains("text", searchValue)
                .or()
                .contains("dateTime", searchValue)
                .or()
                .equalTo("page", search_page)
                .endGroup()
                .equalTo("isProgress", false)
                .findAll();
    }

    public void deleteBookmark(Integer comicsId,
                               Integer bookmarkId) {
        mRealm.beginTransaction();
        // Finding nothing is a no-op, but the transaction is still opened and committed.
        if(mRealm.where(Bookmark.class).equalTo("comicsId", comicsId).equalTo("id", bookmarkId).findFirst() != null) {
            mRealm.where(Bookmark.class).equalTo("comicsId", comicsId).equalTo("id", bookmarkId).findFirst().deleteFromRealm();
        }
        mRealm.commitTransaction();
    }

    public void editBookmark(Integer comicsId,
                             Integer bookmarkId,
                             Integer page,
                             Integer panel,
                             String text,
                             boolean isProgress,
                             String date) {
        // The bookmark is fetched inside the transaction and changed in place, so the setters
        // write straight to the stored object without a copy; an unknown id changes nothing.
        mRealm.beginTransaction();

        Bookmark bookmark = mRealm.where(Bookmark.class)
                .equalTo("comicsId", comicsId)
                .equalTo("id", bookmarkId)
                .findFirst();

        if (bookmark != null) {
            bookmark.setPage(page);
            bookmark.setPanel(panel);
            bookmark.setText(text);
            bookmark.setProgress(isProgress);
            bookmark.setDateTime(date);

        }
        mRealm.commitTransaction();
    }

    /**
     * The result follows the order of the given ids; ids with no match are skipped, and a repeated
     * id yields the same bookmark twice.
     */
    public List<Bookmark> getBookmarks(List<Integer> bookmarksIds, int comicsId) {
        List<Bookmark> list = new ArrayList<Bookmark>();

        for (int bookmarkId :
                bookmarksIds) {
            Bookmark bookmark =
                    mRealm.where(Bookmark.class).equalTo("comicsId", comicsId).equalTo("id", bookmarkId).findFirst();
            if (bookmark != null) {
                list.add(bookmark);
            }
        }
        return list;
    }

    public Bookmark getBookmark(int comicsId, int bookmarkId) {
        return mRealm.where(Bookmark.class).equalTo("comicsId", comicsId).equalTo("id", bookmarkId).findFirst();
    }

    /**
     * Returns the bookmarks of every comics whose id is below zero.
     */
    public List<Bookmark> getNewBookmarks() {
        return mRealm.where(Bookmark.class).lessThan("id", 0).findAll();
    }
}
