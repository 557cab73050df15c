/*
 * Builds the Realm configuration lazily on the first call and returns that same instance
 * afterwards; it sets the schema version, attaches Migration, and logs the file name and path on
 * each call.
 */
package com.bellezo.rusumat.android.realm;

import android.content.Context;
import android.util.Log;

import io.realm.RealmConfiguration;

public class RealmConfigurationFactory {

    /**
     * Must equal the version Migration's last block upgrades to: a file at version 4 runs that
     * block and ends at 5.
     */
    private static final int SCHEMA_VERSION = 5;
    private static RealmConfiguration configuration;

    public static RealmConfiguration getConfiguration(Context context) {
        if (configuration == null) {
            configuration = new RealmConfiguration.Builder()
                    .schemaVersion(SCHEMA_VERSION)
                    .migration(new Migration())
                    .build();
        }
        Log.d("Spletter scheme2", configuration.getRealmFileName()+" ^ "+configuration.getPath());
        return configuration;
    }

}
