/*
 * Keeps at most one Legals record: saving deletes all stored rows and inserts the new one in a
 * single transaction, and reading returns that row, or null when none is stored.
 */
package com.bellezo.rusumat.android.realm;

import com.bellezo.rusumat.android.models.Legals;

import io.realm.Realm;

public class InformationDao extends AbstractDao {

    public InformationDao(Realm realm) {
        super(realm);
    }

    public void saveInformation(Legals information) {
        mRealm.beginTransaction();
        mRealm.where(Legals.class).findAll().deleteAllFromRealm();
        mRealm.copyToRealm(information);
        mRealm.commitTransaction();
    }

    public Legals getInformation() {
        return mRealm.where(Legals.class).findFirst();
    }
}
