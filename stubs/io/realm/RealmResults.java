// Stand-in for Realm's query results: the stored objects that matched, at the time of the query.
package io.realm;

import java.util.ArrayList;

public class RealmResults<E> extends ArrayList<E> {

    public void deleteAllFromRealm() {
        for (E object : this) {
            ((RealmObject) object).deleteFromRealm();
        }
        clear();
    }
}
