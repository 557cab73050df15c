// Stand-in for Realm's DynamicRealm: hands a migration the schema of the in-memory store being migrated.
package io.realm;

public class DynamicRealm {

    private final RealmSchema schema;

    DynamicRealm(RealmSchema schema) {
        this.schema = schema;
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
