/*
 * A Realm model of a library entry, read through getters that forward to realmGet$ so that a
 * managed proxy can answer from the database. It carries the same listing fields as ComicsBase
 * plus progress and pages. It has no public setters; values come from deserialization or the
 * realmSet$ methods.
 */
package com.bellezo.rusumat.android.models;

import io.realm.ComicsPurchasedRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

/**
 * A comics of the user's library (My Comics), kept in User.comicsPurchased. progress and
 * pages are the reading position and the page count, both nullable.
 */
public class ComicsPurchased extends RealmObject implements ComicsPurchasedRealmProxyInterface {

    /**
     * Primary key; UserDao.savePurchasedComics replaces rows with the same id.
     */
    @PrimaryKey
    private Integer id;
    private String title;
    private String coverimage;
    private String bannerimage;
    private String author;
    /**
     * A primitive boolean, false when a response leaves it out.
     */
    private boolean newRelease;
    /**
     * bannerimage and category are stored with Realm accessors but have no public getter.
     */
    private String category;
    /**
     * Both fields are boxed. With progress 12 and pages null, code doing 12 / getPages() unboxes
     * null and throws a NullPointerException, so each value needs a null check first.
     */
    private Integer progress;
    private Integer pages;

    public ComicsPurchased() {
        // Only Realm's proxy subclass injects an object context; an instance built by parsing
        // stays unmanaged.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public Integer getId() {
        return realmGet$id();
    }

    public String getTitle() {
        return realmGet$title();
    }

    public String getCoverimage() {
        return realmGet$coverimage();
    }

    public String getAuthor() {
        return realmGet$author();
    }

    public boolean isNewRelease() {
        return realmGet$newRelease();
    }

    /**
     * May return null, and null is distinct from a progress of 0.
     */
    public Integer getProgress() {
        return realmGet$progress();
    }

    public Integer getPages() {
        return realmGet$pages();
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
    public String realmGet$title() {
        return title;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    @Override
    public String realmGet$coverimage() {
        return coverimage;
    }

    @Override
    public void realmSet$coverimage(String coverimage) {
        this.coverimage = coverimage;
    }

    @Override
    public String realmGet$bannerimage() {
        return bannerimage;
    }

    @Override
    public void realmSet$bannerimage(String bannerimage) {
        this.bannerimage = bannerimage;
    }

    @Override
    public String realmGet$author() {
        return author;
    }

    @Override
    public void realmSet$author(String author) {
        this.author = author;
    }

    @Override
    public boolean realmGet$newRelease() {
        return newRelease;
    }

    @Override
    public void realmSet$newRelease(boolean newRelease) {
        this.newRelease = newRelease;
    }

    @Override
    public String realmGet$category() {
        return category;
    }

    @Override
    public void realmSet$category(String category) {
        this.category = category;
    }

    /**
     * For managed objects Realm's subclass overrides these, so edits to the bodies reach only
     * unmanaged instances.
     */
    @Override
    public Integer realmGet$progress() {
        return progress;
    }

    @Override
    public void realmSet$progress(Integer progress) {
        this.progress = progress;
    }

    @Override
    public Integer realmGet$pages() {
        return pages;
    }

    @Override
    public void realmSet$pages(Integer pages) {
        this.pages = pages;
    }
}
