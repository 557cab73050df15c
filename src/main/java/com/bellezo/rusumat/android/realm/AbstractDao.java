/*
 * Base for DAOs that share one caller-supplied Realm; close() closes that Realm if it is still
 * open.
 */
package com.bellezo.rusumat.android.realm;

import io.realm.Realm;

import java.io.Closeable;

public abstract class AbstractDao implements Closeable{

    protected Realm mRealm;

    public AbstractDao(Realm realm){
        mRealm = realm;
    }

    @Override
    public void close() {
        if(mRealm != null && !mRealm.isClosed()){
            mRealm.close();
        }
    }

}
