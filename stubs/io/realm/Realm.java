// Stand-in for Realm (the served library needs a native core that does not load on the JVM): an in-memory store per configuration path.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.io.Closeable;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Objects are kept per class, keyed by their @PrimaryKey field where they have one. copyToRealm*
 * stores deep copies and returns the stored objects, which queries then return; setters on a
 * stored object change the store. Every store operation synchronizes on the store.
 */
public class Realm implements Closeable {

    private static final Map<String, Store> STORES = new HashMap<>();
    private static File filesDir;
    private static RealmConfiguration defaultConfiguration;

    private final Store store;
    private boolean inTransaction;
    private boolean closed;

    private Realm(Store store) {
        this.store = store;
    }

    public static synchronized void init(Context context) {
        filesDir = context.getFilesDir();
    }

    static synchronized File filesDir() {
        if (filesDir == null) {
            throw new IllegalStateException("Call Realm.init(Context) first");
        }
        return filesDir;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    /**
     * Opens the store of the default configuration; one that was opened with a lower schema
     * version first passes through the configuration's migration.
     */
    public static synchronized Realm getDefaultInstance() {
        RealmConfiguration configuration = defaultConfiguration;
        Store store = STORES.computeIfAbsent(configuration.getPath(), path -> new Store(configuration.schemaVersion));
        synchronized (store) {
            if (store.schemaVersion < configuration.schemaVersion && configuration.migration != null) {
                configuration.migration.migrate(new DynamicRealm(store.schema), store.schemaVersion,
                        configuration.schemaVersion);
            }
            store.schemaVersion = Math.max(store.schemaVersion, configuration.schemaVersion);
        }
        return new Realm(store);
    }

    public void beginTransaction() {
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        inTransaction = true;
    }

    public void commitTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("No write transaction to commit");
        }
        inTransaction = false;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(store, store.table(clazz));
    }

    /**
     * Like Realm, refuses an object whose primary key is already stored.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        return copy(object, false);
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        return copy(object, true);
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> stored = new ArrayList<>();
        for (E object : objects) {
            stored.add(copy(object, true));
        }
        return stored;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }

    private <E extends RealmObject> E copy(E object, boolean update) {
        if (!inTransaction) {
            throw new IllegalStateException("Changing a Realm needs a write transaction");
        }
        synchronized (store) {
            try {
                return store.copy(object, update);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    /**
     * A field of a model class or of its superclasses below RealmObject.
     */
    static Field field(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != RealmObject.class && c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getName().equals(name)) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * The objects, schema and schema version of one configuration path.
     */
    static final class Store {

        private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
        final RealmSchema schema = new RealmSchema();
        long schemaVersion;

        Store(long schemaVersion) {
            this.schemaVersion = schemaVersion;
        }

        @SuppressWarnings("unchecked")
        <E> List<E> table(Class<E> type) {
            return (List<E>) tables.computeIfAbsent(type, t -> new ArrayList<>());
        }

        synchronized void delete(RealmObject object) {
            table(object.getClass()).remove(object);
            object.store = null;
        }

        /**
         * Stores a deep copy, or updates the stored object with the same primary key (the object
         * itself when it is stored already), and returns the stored object.
         */
        @SuppressWarnings("unchecked")
        <E extends RealmObject> E copy(E object, boolean update) throws ReflectiveOperationException {
            List<RealmObject> table = table((Class<RealmObject>) object.getClass());
            E stored = object.store == this ? object : null;
            Field key = primaryKey(object.getClass());
            if (stored == null && key != null) {
                for (RealmObject row : table) {
                    if (Objects.equals(key.get(row), key.get(object))) {
                        if (!update) {
                            throw new IllegalArgumentException("Primary key value already exists: " + key.get(object));
                        }
                        stored = (E) row;
                    }
                }
            }
            if (stored == null) {
                stored = (E) object.getClass().getDeclaredConstructor().newInstance();
                stored.store = this;
                table.add(stored);
            }
            for (Class<?> c = object.getClass(); c != RealmObject.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0) {
                        continue;
                    }
                    field.setAccessible(true);
                    Object value = field.get(object);
                    if (value instanceof RealmObject) {
                        value = copy((RealmObject) value, update);
                    } else if (field.getType() == RealmList.class) {
                        value = copyList((List<?>) value, (RealmList<Object>) field.get(stored), update);
                    }
                    field.set(stored, value);
                }
            }
            return stored;
        }

        /**
         * Fills the stored list (kept, so that holders of it see the change) with the stored
         * copies of the items; a missing list becomes an empty one, as on a stored Realm object.
         */
        private RealmList<Object> copyList(List<?> items, RealmList<Object> storedList, boolean update)
                throws ReflectiveOperationException {
            List<Object> copies = new ArrayList<>();
            if (items != null) {
                for (Object item : items) {
                    copies.add(item instanceof RealmObject ? copy((RealmObject) item, update) : item);
                }
            }
            RealmList<Object> list = storedList != null ? storedList : new RealmList<>();
            list.clear();
            list.addAll(copies);
            list.store = this;
            return list;
        }

        private static Field primaryKey(Class<?> type) {
            for (Field field : type.getDeclaredFields()) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    field.setAccessible(true);
                    return field;
                }
            }
            return null;
        }
    }
}
