/*
 * A Realm model holding the reading position in one comics as a page number and a panel number,
 * keyed by the comics id. Unlike the other models it has public setters, so a caller builds and
 * fills an instance before it is stored.
 */
package com.bellezo.rusumat.android.models;

import io.realm.ComicsReadingProgressRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

/**
 * The last page and panel read in one comics, saved by ComicsDao.saveComicsProgress.
 */
public class ComicsReadingProgress extends RealmObject implements ComicsReadingProgressRealmProxyInterface {

    /**
     * The comics id, so a comics keeps one row.
     */
    @PrimaryKey
    private Integer id;
    /**
     * Both are boxed Integers and may be null; unboxing a null one throws a NullPointerException.
     */
    private Integer pageNumber;
    private Integer panelNumber;

    public ComicsReadingProgress() {
        // Only Realm's proxy subclass injects a context. new ComicsReadingProgress() stays
        // unmanaged until it is stored.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public Integer getId() {
        return realmGet$id();
    }

    /**
     * Calling this on an object that is already stored would change its primary key, which Realm
     * rejects on managed objects.
     */
    public void setId(Integer id) {
        realmSet$id(id);
    }

    public Integer getPageNumber() {
        return realmGet$pageNumber();
    }

    public void setPageNumber(Integer pageNumber) {
        realmSet$pageNumber(pageNumber);
    }

    public Integer getPanelNumber() {
        return realmGet$panelNumber();
    }

    public void setPanelNumber(Integer panelNumber) {
        realmSet$panelNumber(panelNumber);
    }

    @Override
    public Integer realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$id(Integer id) {
        this.id = id;
    }

    @Override
    public Integer realmGet$pageNumber() {
        return pageNumber;
    }

    @Override
    public void realmSet$pageNumber(Integer pageNumber) {
        this.pageNumber = pageNumber;
    }

    @Override
    public Integer realmGet$panelNumber() {
        return panelNumber;
    }

    @Override
    public void realmSet$panelNumber(Integer panelNumber) {
        this.panelNumber = panelNumber;
    }
}
