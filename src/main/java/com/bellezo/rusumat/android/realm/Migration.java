/*
 * Upgrades stored data step by step to schema version 5 by adding fields. Each block handles one
 * old version and then increments oldVersion, so the following block runs too: a file at version 2
 * passes through the blocks for 2, 3 and 4. The class and field names given as strings must match
 * the model classes exactly.
 */
package com.bellezo.rusumat.android.realm;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class Migration implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();

        // Migrate to version 1: add the coins price of a comics
        if (oldVersion == 0) {
            schema.get("ComicsDetailed")
                    .addField("coinsPrice", int.class);
            oldVersion++;
        }

        // Adds the coin, rate, availability and referral fields that User exposes and that
        // UserDao.saveCurrentUserCoins and the referral-link methods write.
        if (oldVersion == 1) {
            schema.get("User")
                    .addField("coinsCount", int.class);

            schema.get("User")
                    .addField("minRate", int.class);
            schema.get("User")
                    .addField("available", boolean.class);
            schema.get("User")
                    .addField("exchangeRate", int.class);
            schema.get("User")
                    .addField("referralLink", String.class);
            oldVersion++;
        }

        if (oldVersion == 2) {
            schema.get("ComicsBase")
                    .addField("newRelease", boolean.class);
            schema.get("ComicsPurchased")
                    .addField("newRelease", boolean.class);
            schema.get("ComicsDetailed")
                    .addField("newRelease", boolean.class);
            oldVersion++;
        }

        if (oldVersion == 3) {
            schema.get("User")
                    .addField("emailVerificationNeeded", boolean.class);
            oldVersion++;

        }

        // This is the last step, to version 5, so oldVersion is not incremented here; each field
        // is added only if the User schema lacks it, so a file that already has some of them still
        // gets the rest.
        if (oldVersion == 4) {
            RealmObjectSchema user = schema.get("User");
            if (!user.hasField("analyticsId"))
                user.addField("analyticsId", String.class);
            if (!user.hasField("registrationDate"))
                user.addField("registrationDate", String.class);
            if (!user.hasField("isFirstFacebookLogin"))
                user.addField("isFirstFacebookLogin", boolean.class);
            if (!user.hasField("birthDate"))
                user.addField("birthDate", String.class);
            if (!user.hasField("emailVerificationDays"))
                user.addField("emailVerificationDays", int.class);
        }

    }
}
