// Stand-in for Realm's list field: a plain list that can be queried like a class of the in-memory store.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {

    /**
     * The store of the object holding this list, null while that object is unmanaged.
     */
    transient Realm.Store store;

    public RealmQuery<E> where() {
        return new RealmQuery<>(store != null ? store : this, this);
    }
}
