/*
 * Realm object wrapping one string. getValue and setValue go through realmGet$value and
 * realmSet$value, which a managed Realm proxy subclass overrides to use the database, while an
 * unmanaged instance uses the plain field.
 */
package com.bellezo.rusumat.android.realm;

import io.realm.RealmObject;
import io.realm.RealmStringRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class RealmString extends RealmObject implements RealmStringRealmProxyInterface {
    /**
     * Proxy function. Returns value of RealmString
     */
    public String getValue() {
        return realmGet$value();
    }

    private String value;



    public RealmString() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * The context is injected before the value is set, so a proxy's setter already has its object
     * context.
     */
    public RealmString(String val) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$value(val);
    }

    /**
     * Proxy function. Sets value of RealmString
     */
    public void setValue(String val) {
        realmSet$value(val);
    }

    @Override
    public String realmGet$value() {
        return value;
    }

    @Override
    public void realmSet$value(String value) {
        this.value = value;
    }
}
