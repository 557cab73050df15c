// Stand-in for Realm's query: conditions on the Java fields of stored objects, grouped and or-ed as Realm does.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E> {

    private final Object lock;
    private final List<E> rows;
    /**
     * Open groups, innermost first. A group holds alternatives joined by or(); the conditions of
     * one alternative are and-ed, so and binds tighter than or.
     */
    private final Deque<List<List<Predicate<Object>>>> groups = new ArrayDeque<>();

    RealmQuery(Object lock, List<E> rows) {
        this.lock = lock;
        this.rows = rows;
        beginGroup();
    }

    public RealmQuery<E> equalTo(String fieldName, Object value) {
        return add(row -> {
            Object fieldValue = value(row, fieldName);
            if (fieldValue instanceof Number && value instanceof Number) {
                return ((Number) fieldValue).doubleValue() == ((Number) value).doubleValue();
            }
            return Objects.equals(fieldValue, value);
        });
    }

    public RealmQuery<E> lessThan(String fieldName, long value) {
        return add(row -> {
            Object fieldValue = value(row, fieldName);
            // A field that holds no number just fails the test, while Realm throws on a field
            // whose type is not numeric.
            return fieldValue instanceof Number && ((Number) fieldValue).longValue() < value;
        });
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return add(row -> {
            Object fieldValue = value(row, fieldName);
            return fieldValue instanceof String && ((String) fieldValue).contains(value);
        });
    }

    public RealmQuery<E> or() {
        groups.peek().add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> beginGroup() {
        List<List<Predicate<Object>>> group = new ArrayList<>();
        group.add(new ArrayList<>());
        groups.push(group);
        return this;
    }

    public RealmQuery<E> endGroup() {
        List<List<Predicate<Object>>> group = groups.pop();
        return add(row -> matches(group, row));
    }

    public RealmResults<E> findAll() {
        // The results are a copy of the matches taken now, while Realm's results follow later
        // changes.
        RealmResults<E> results = new RealmResults<>();
        synchronized (lock) {
            for (E row : rows) {
                if (matches(groups.getLast(), row)) {
                    results.add(row);
                }
            }
        }
        return results;
    }

    /**
     * Returns null when nothing matches.
     */
    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    /**
     * The largest value of a numeric field among the matches, or null when nothing matches.
     */
    public Number max(String fieldName) {
        Number max = null;
        for (E row : findAll()) {
            Object value = value(row, fieldName);
            if (value instanceof Number && (max == null || ((Number) value).doubleValue() > max.doubleValue())) {
                max = (Number) value;
            }
        }
        return max;
    }

    private RealmQuery<E> add(Predicate<Object> condition) {
        List<List<Predicate<Object>>> group = groups.peek();
        group.get(group.size() - 1).add(condition);
        return this;
    }

    private static boolean matches(List<List<Predicate<Object>>> group, Object row) {
        for (List<Predicate<Object>> alternative : group) {
            if (alternative.stream().allMatch(condition -> condition.test(row))) {
                return true;
            }
        }
        return false;
    }

    private static Object value(Object row, String fieldName) {
        try {
            // Only a direct field name works here; a dotted path through a linked object, which
            // Realm accepts, throws.
            Field field = Realm.field(row.getClass(), fieldName);
            return field.get(row);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No field " + fieldName + " in " + row.getClass().getSimpleName(), e);
        }
    }
}
