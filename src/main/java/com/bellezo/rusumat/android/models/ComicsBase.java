/*
 * A Realm model filled from JSON and read through getters that forward to realmGet$, so that a
 * managed proxy can serve the values from the database. It has no public setters: values arrive
 * only through deserialization or the realmSet$ methods.
 */
package com.bellezo.rusumat.android.models;

import io.realm.ComicsBaseRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

/**
 * A comics as the store lists show it, and as a similar comics of ComicsDetailed. The public
 * getters delegate to realmGet$ like User; the JSON keys are the field names.
 */
public class ComicsBase extends RealmObject implements ComicsBaseRealmProxyInterface {

    /**
     * Primary key; a ComicsDetailed saved again replaces its similars by id.
     */
    @PrimaryKey
    private Integer id;
    private String title;
    private String coverimage;
    /**
     * bannerimage is stored and has Realm accessors but no public getter.
     */
    private String bannerimage;
    private String author;
    /**
     * A primitive boolean, so a response without this key leaves it false rather than null.
     */
    private boolean newRelease;
    private String category;

    public ComicsBase() {
        // Only Realm's proxy subclass passes this test. Objects built by JSON parsing or by new
        // stay unmanaged.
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

    /**
     * Never null, unlike the boxed getters such as getId.
     */
    public boolean isNewRelease() {
        return realmGet$newRelease();
    }

    public String getCategory() {
        return realmGet$category();
    }

    /**
     * These implement the proxy interface. Realm's subclass replaces them for managed objects, so
     * changing the bodies here affects only unmanaged copies.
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
}
