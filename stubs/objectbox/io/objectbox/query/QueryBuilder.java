// Stand-in for ObjectBox 2.8.0 (io.objectbox.query.QueryBuilder), used only on machines without ObjectBox's native library.
package io.objectbox.query;

import io.objectbox.Box;
import io.objectbox.Property;

/**
 * Holds one string condition, which is all the app asks for. As in ObjectBox 2.x, equal on a
 * string ignores case.
 */
public class QueryBuilder<T> {
    private final Box<T> box;
    private Property<T> property;
    private String value;

    public QueryBuilder(Box<T> box) {
        this.box = box;
    }

    /**
     * A second call replaces the condition, whereas ObjectBox combines chained conditions with
     * AND.
     */
    public QueryBuilder<T> equal(Property<T> property, String value) {
        this.property = property;
        this.value = value;
        return this;
    }

    public Query<T> build() {
        return new Query<>(box, property, value);
    }
}
