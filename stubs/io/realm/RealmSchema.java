// Stand-in for Realm's schema: the class schemas of one in-memory store, by class name.
package io.realm;

import java.util.HashMap;
import java.util.Map;

public class RealmSchema {

    private final Map<String, RealmObjectSchema> classes = new HashMap<>();

    public RealmObjectSchema get(String className) {
        return classes.computeIfAbsent(className, name -> new RealmObjectSchema());
    }
}
