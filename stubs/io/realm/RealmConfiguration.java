// Stand-in for Realm's configuration: names the in-memory store (a path in the app's files dir), its schema version and migration.
package io.realm;

import java.io.File;

public class RealmConfiguration {

    private static final String DEFAULT_NAME = "default.realm";

    final long schemaVersion;
    final RealmMigration migration;

    private RealmConfiguration(long schemaVersion, RealmMigration migration) {
        this.schemaVersion = schemaVersion;
        this.migration = migration;
    }

    public String getRealmFileName() {
        return DEFAULT_NAME;
    }

    /**
     * The file in the files dir of the context given to Realm.init; the store is kept per path.
     */
    public String getPath() {
        return new File(Realm.filesDir(), DEFAULT_NAME).getAbsolutePath();
    }

    public static class Builder {

        private long schemaVersion;
        private RealmMigration migration;

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(schemaVersion, migration);
        }
    }
}
