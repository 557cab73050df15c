// Stand-in for Realm's class schema: the field names a migration has added to one class of an in-memory store.
package io.realm;

import java.util.HashSet;
import java.util.Set;

public class RealmObjectSchema {

    private final Set<String> fields = new HashSet<>();

    /**
     * Like Realm, refuses a field that already exists.
     */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        if (!fields.add(fieldName)) {
            throw new IllegalArgumentException("Field already exists: " + fieldName);
        }
        return this;
    }

    public boolean hasField(String fieldName) {
        return fields.contains(fieldName);
    }
}
