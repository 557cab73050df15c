// Stand-in for Realm's generated-proxy marker: the in-memory store keeps plain model instances, so no class implements it.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
