// Stand-in for ObjectBox 2.8.0 (io.objectbox.Box), used only on machines without ObjectBox's native library.
package io.objectbox;

import io.objectbox.query.QueryBuilder;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Writes go through the generated cursor's put(). Reads build a new object with the no-arg
 * constructor and set its fields by property name, as the native library does.
 */
public class Box<T> {
    private final BoxStore store;
    private final Class<T> entityClass;
    private final EntityInfo<T> entityInfo;

    Box(BoxStore store, Class<T> entityClass) {
        this.store = store;
        this.entityClass = entityClass;
        this.entityInfo = store.getEntityInfo(entityClass);
    }

    public long put(T entity) {
        Cursor<T> cursor = new Transaction(store).createCursor(entityClass);
        try {
            return cursor.put(entity);
        } finally {
            cursor.close();
        }
    }

    public void put(Collection<T> entities) {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        Cursor<T> cursor = new Transaction(store).createCursor(entityClass);
        try {
            for (T entity : entities) {
                cursor.put(entity);
            }
        } finally {
            cursor.close();
        }
    }

    public List<T> getAll() {
        List<T> list = new ArrayList<>();
        for (Map.Entry<Long, Map<Integer, Object>> row : store.readAll(entityInfo.getEntityId())) {
            list.add(read(row.getKey(), row.getValue()));
        }
        return list;
    }

    public void remove(Collection<T> entities) {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        // Each object is removed on its own under the store's lock, so a reader can see part of
        // the collection gone; the library removes the whole collection in one write transaction.
        for (T entity : entities) {
            store.remove(entityInfo.getEntityId(), entityInfo.getIdGetter().getId(entity));
        }
    }

    public void removeAll() {
        store.removeAll(entityInfo.getEntityId());
    }

    public QueryBuilder<T> query() {
        return new QueryBuilder<>(this);
    }

    private T read(long id, Map<Integer, Object> values) {
        try {
            Constructor<T> constructor = entityClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            T entity = constructor.newInstance();
            for (Property<T> property : entityInfo.getAllProperties()) {
                Object value = property.isId ? (Object) id : values.get(property.id);
                if (value == null) {
                    continue;
                }
                Field field = field(entityClass, property.name);
                Class<?> type = field.getType();
                if (type == int.class || type == Integer.class) {
                    value = ((Number) value).intValue();
                } else if (type == long.class || type == Long.class) {
                    value = ((Number) value).longValue();
                }
                field.set(entity, value);
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot build " + entityClass.getName(), e);
        }
    }

    private static Field field(Class<?> cls, String name) throws NoSuchFieldException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(cls.getName() + "." + name);
    }
}
