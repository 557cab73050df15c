// Stand-in for Realm's model base class: a stored (managed) object remembers its in-memory store.
package io.realm;

public abstract class RealmObject {

    /**
     * The store holding this object, null while it is unmanaged.
     */
    transient Realm.Store store;

    public final void deleteFromRealm() {
        if (store == null) {
            throw new IllegalStateException("Only objects stored in a Realm can be deleted");
        }
        store.delete(this);
    }
}
