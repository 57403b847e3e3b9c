// Stand-in for ObjectBox 2.8.0 (io.objectbox.query.Query), used only on machines without ObjectBox's native library.
package io.objectbox.query;

import io.objectbox.Box;
import io.objectbox.Property;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs over the box's objects in id order and compares the property's field with the value.
 */
public class Query<T> {
    private final Box<T> box;
    private final Property<T> property;
    private final String value;

    Query(Box<T> box, Property<T> property, String value) {
        this.box = box;
        this.property = property;
        this.value = value;
    }

    public T findFirst() {
        for (T entity : box.getAll()) {
            if (matches(entity)) {
                return entity;
            }
        }
        return null;
    }

    public long remove() {
        List<T> found = new ArrayList<>();
        for (T entity : box.getAll()) {
            if (matches(entity)) {
                found.add(entity);
            }
        }
        box.remove(found);
        return found.size();
    }

    private boolean matches(T entity) {
        try {
            Field field = null;
            // Reads the Java field by reflection, searching superclasses too, whereas ObjectBox
            // compares the value stored in the database.
            for (Class<?> c = entity.getClass(); c != null && field == null; c = c.getSuperclass()) {
                try {
                    field = c.getDeclaredField(property.name);
                } catch (NoSuchFieldException e) {
                    // look in the superclass
                }
            }
            if (field == null) {
                throw new IllegalStateException("No field " + property.name);
            }
            field.setAccessible(true);
            Object stored = field.get(entity);
            return stored != null && value != null && value.equalsIgnoreCase(stored.toString());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
