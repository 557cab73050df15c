/*
 * A Realm model whose public getters and setters only forward to the realmGet$ and realmSet$
 * methods, which read and write the plain fields. On a stored copy, Realm's proxy subclass
 * overrides those methods to use the database. The forwarding therefore keeps the public API
 * working both before and after the object is stored, while the fields themselves hold data only
 * for unmanaged objects.
 */
package com.bellezo.rusumat.android.models;

import com.google.gson.annotations.SerializedName;

import io.realm.BookmarkRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

/**
 * A bookmark of a page and panel, stored by ComicsDao and listed by BookmarksResponse. Local
 * bookmarks not yet sent to the server have negative ids.
 */
public class Bookmark extends RealmObject implements BookmarkRealmProxyInterface {

    /**
     * id, comicsId, page and panel are boxed, so each may be null, and unboxing a null one into an
     * int throws a NullPointerException.
     */
    @PrimaryKey
    private Integer id;
    private Integer comicsId;
    private Integer page;
    private Integer panel;
    private String text;
    /**
     * The server's "date_time", the key AddBookmarkRequest sends it under.
     */
    @SerializedName("date_time")
    private String dateTime;
    /**
     * The column keeps the "is" prefix while the accessors drop it, as in User.
     */
    private Boolean isProgress;

    public Bookmark() {
        // True only for Realm's proxy subclass. A plain new Bookmark() skips this and stays
        // unmanaged until it is copied into a Realm.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public Integer getId() {
        return realmGet$id();
    }

    public void setId(Integer id) {
        realmSet$id(id);
    }

    /**
     * comicsId has a setter but no public getter; reading it back goes through realmGet$comicsId.
     */
    public void setComicsId(Integer comicsId) {
        realmSet$comicsId(comicsId);
    }

    public Integer getPage() {
        return realmGet$page();
    }

    public void setPage(Integer page) {
        realmSet$page(page);
    }

    public Integer getPanel() {
        return realmGet$panel();
    }

    public void setPanel(Integer panel) {
        realmSet$panel(panel);
    }

    public String getText() {
        return realmGet$text();
    }

    public void setText(String text) {
        realmSet$text(text);
    }

    public String getDateTime() {
        return realmGet$dateTime();
    }

    public void setDateTime(String dateTime) {
        realmSet$dateTime(dateTime);
    }

    /**
     * Returns the boxed Boolean, so a row with no value yields null, not false.
     */
    public Boolean getProgress() {
        return realmGet$isProgress();
    }

    public void setProgress(Boolean progress) {
        realmSet$isProgress(progress);
    }

    /**
     * Reading the fields directly from outside would bypass a managed proxy and see only the
     * unmanaged values, which is why every access goes through these methods.
     */
    @Override
    public Integer realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$id(Integer id) {
        this.id = id;
    }

    @Override
    public Integer realmGet$comicsId() {
        return comicsId;
    }

    @Override
    public void realmSet$comicsId(Integer comicsId) {
        this.comicsId = comicsId;
    }

    @Override
    public Integer realmGet$page() {
        return page;
    }

    @Override
    public void realmSet$page(Integer page) {
        this.page = page;
    }

    @Override
    public Integer realmGet$panel() {
        return panel;
    }

    @Override
    public void realmSet$panel(Integer panel) {
        this.panel = panel;
    }

    @Override
    public String realmGet$text() {
        return text;
    }

    @Override
    public void realmSet$text(String text) {
        this.text = text;
    }

    @Override
    public String realmGet$dateTime() {
        return dateTime;
    }

    @Override
    public void realmSet$dateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    @Override
    public Boolean realmGet$isProgress() {
        return isProgress;
    }

    @Override
    public void realmSet$isProgress(Boolean isProgress) {
        this.isProgress = isProgress;
    }
}
