/*
 * Realm model wrapping one Legal object, so that all the legal texts are stored and read back as a
 * single object. getLegal and setLegal go through the realmGet$/realmSet$ accessors, which a
 * RealmObjectProxy subclass can override.
 */
package com.bellezo.rusumat.android.models;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

/**
 * The one stored row of legal texts; InformationDao replaces it on each save.
 */
public class Legals extends RealmObject {

    private Legal legal;

    /**
     * A managed proxy instance attaches itself to its Realm context here, before the legal field
     * is read or written.
     */
    public Legals() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public Legal getLegal() {
        return realmGet$legal();
    }

    public void setLegal(Legal legal) {
        realmSet$legal(legal);
    }

    public Legal realmGet$legal() {
        return legal;
    }

    public void realmSet$legal(Legal legal) {
        this.legal = legal;
    }
}
