// Stand-in for ObjectBox 2.8.0 (io.objectbox.BoxStore), used only on machines without ObjectBox's native library.
package io.objectbox;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps the objects in memory. The tables live in a static map keyed by the store's directory, so
 * a store reopened on the same directory in the same JVM sees the same data.
 */
public class BoxStore {
    private static final Map<String, Tables> STORES = new HashMap<>();

    private final Map<Class<?>, EntityInfo<?>> entityInfos = new HashMap<>();
    private final Map<Class<?>, Box<?>> boxes = new HashMap<>();
    /**
     * Nothing is written to the directory, so the data lasts only as long as the JVM, whereas
     * ObjectBox keeps it in files there.
     */
    private final Tables tables;
    private volatile boolean closed;

    BoxStore(BoxStoreBuilder builder) {
        checkModel(builder.model, builder.entityInfoList);
        for (EntityInfo<?> info : builder.entityInfoList) {
            entityInfos.put(info.getEntityClass(), info);
        }
        String path;
        try {
            path = builder.directory.getCanonicalPath();
        } catch (IOException e) {
            path = builder.directory.getAbsolutePath();
        }
        // A second store built on a directory whose store is still open silently shares these
        // tables, whereas ObjectBox refuses to open another BoxStore on that directory.
        synchronized (STORES) {
            Tables t = STORES.get(path);
            if (t == null) {
                t = new Tables();
                STORES.put(path, t);
            }
            tables = t;
        }
    }

    @SuppressWarnings("unchecked")
    public <T> Box<T> boxFor(Class<T> entityClass) {
        if (closed) {
            throw new IllegalStateException("Store is closed");
        }
        synchronized (boxes) {
            Box<T> box = (Box<T>) boxes.get(entityClass);
            if (box == null) {
                box = new Box<>(this, entityClass);
                boxes.put(entityClass, box);
            }
            return box;
        }
    }

    public void close() {
        // Only sets the flag: the tables stay in the static map, and getAll, remove and removeAll
        // on boxes taken earlier keep working, whereas ObjectBox releases the store and throws
        // when a closed store is used.
        closed = true;
    }

    @SuppressWarnings("unchecked")
    <T> EntityInfo<T> getEntityInfo(Class<T> entityClass) {
        EntityInfo<T> info = (EntityInfo<T>) entityInfos.get(entityClass);
        if (info == null) {
            throw new IllegalArgumentException(entityClass + " is not a known entity");
        }
        return info;
    }

    /**
     * Stores the values under key, or under the next id when key is 0, and returns that id.
     */
    long write(int entityId, long key, Map<Integer, Object> values) {
        synchronized (tables) {
            TreeMap<Long, Map<Integer, Object>> table = tables.table(entityId);
            long lastId = tables.lastIds.containsKey(entityId) ? tables.lastIds.get(entityId) : 0;
            if (key == 0) {
                key = lastId + 1;
                tables.lastIds.put(entityId, key);
            } else if (key > lastId) {
                // As in the native store, ids are not assignable: a new object must come with 0.
                throw new IllegalArgumentException("ID is higher or equal to internal ID sequence: " + key
                        + " (vs. " + (lastId + 1) + "). Use ID 0 (zero) to insert new entities.");
            }
            table.put(key, values);
            return key;
        }
    }

    /**
     * Returns copies of the stored values in id order.
     */
    List<Map.Entry<Long, Map<Integer, Object>>> readAll(int entityId) {
        synchronized (tables) {
            List<Map.Entry<Long, Map<Integer, Object>>> rows = new ArrayList<>();
            for (Map.Entry<Long, Map<Integer, Object>> row : tables.table(entityId).entrySet()) {
                rows.add(new java.util.AbstractMap.SimpleImmutableEntry<Long, Map<Integer, Object>>(
                        row.getKey(), new HashMap<>(row.getValue())));
            }
            return rows;
        }
    }

    boolean remove(int entityId, long key) {
        synchronized (tables) {
            return tables.table(entityId).remove(key) != null;
        }
    }

    void removeAll(int entityId) {
        synchronized (tables) {
            tables.table(entityId).clear();
        }
    }

    private static final class Tables {
        final Map<Integer, TreeMap<Long, Map<Integer, Object>>> rows = new HashMap<>();
        final Map<Integer, Long> lastIds = new HashMap<>();

        TreeMap<Long, Map<Integer, Object>> table(int entityId) {
            TreeMap<Long, Map<Integer, Object>> table = rows.get(entityId);
            if (table == null) {
                table = new TreeMap<>();
                rows.put(entityId, table);
            }
            return table;
        }
    }

    /**
     * Reads the model written by ModelBuilder and checks each registered entity against it, as the
     * native store does when it opens: entity and property ids, property types, and the id flag.
     */
    private static void checkModel(byte[] model, List<EntityInfo<?>> infos) {
        Map<String, int[]> entityIds = new HashMap<>();
        Map<String, Map<String, int[]>> properties = new HashMap<>();
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(model));
            int lastEntityId = in.readInt();
            in.readLong();
            in.readInt();
            in.readLong();
            in.readInt();
            in.readLong();
            int entityCount = in.readInt();
            for (int i = 0; i < entityCount; i++) {
                String entityName = in.readUTF();
                int entityId = in.readInt();
                in.readLong();
                in.readInt();
                int lastPropertyId = in.readInt();
                in.readLong();
                if (entityId > lastEntityId) {
                    throw new IllegalStateException("Incompatible model: entity " + entityName + " has ID " + entityId
                            + " above the last entity ID " + lastEntityId);
                }
                entityIds.put(entityName, new int[]{entityId});
                Map<String, int[]> props = new HashMap<>();
                int propertyCount = in.readInt();
                for (int j = 0; j < propertyCount; j++) {
                    String name = in.readUTF();
                    int type = in.readInt();
                    int id = in.readInt();
                    in.readLong();
                    int flags = in.readInt();
                    if (id > lastPropertyId) {
                        throw new IllegalStateException("Incompatible model: property " + entityName + "." + name
                                + " has ID " + id + " above the last property ID " + lastPropertyId);
                    }
                    // As in the native store, an ID property must not also carry NOT_NULL (4).
                    if ((flags & 1) != 0 && (flags & 4) != 0) {
                        throw new IllegalStateException("Incompatible flags for ID property " + name + " (" + entityName
                                + "): 4");
                    }
                    props.put(name, new int[]{type, id, flags});
                }
                properties.put(entityName, props);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Incompatible model: cannot read it", e);
        }
        for (EntityInfo<?> info : infos) {
            int[] entityId = entityIds.get(info.getDbName());
            if (entityId == null || entityId[0] != info.getEntityId()) {
                throw new IllegalStateException("Incompatible model: entity " + info.getDbName() + " with ID "
                        + info.getEntityId() + " is not in the model");
            }
            Map<String, int[]> props = properties.get(info.getDbName());
            for (Property<?> property : info.getAllProperties()) {
                int[] p = props.get(property.dbName);
                if (p == null || p[1] != property.id || p[0] != typeCode(property.type, p[0])
                        || property.isId != ((p[2] & 1) != 0)) {
                    throw new IllegalStateException("Incompatible model: property " + info.getDbName() + "."
                            + property.dbName + " does not match the model");
                }
            }
        }
    }

    /**
     * The model's type code for a Java type: 5 int, 6 long, 9 String; other types are not checked.
     */
    private static int typeCode(Class<?> type, int modelType) {
        if (type == int.class || type == Integer.class) return 5;
        if (type == long.class || type == Long.class) return 6;
        if (type == String.class) return 9;
        return modelType;
    }
}
