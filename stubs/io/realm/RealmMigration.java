// Stand-in for Realm's migration callback, run by the in-memory Realm when a store is opened with a higher schema version.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
