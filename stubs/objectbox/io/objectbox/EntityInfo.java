// Stand-in for ObjectBox 2.8.0 (io.objectbox.EntityInfo), used only on machines without ObjectBox's native library.
package io.objectbox;

import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Unlike ObjectBox's EntityInfo, this stub declares no getIdProperty.
 */
public interface EntityInfo<T> {
    String getEntityName();

    String getDbName();

    Class<T> getEntityClass();

    int getEntityId();

    Property<T>[] getAllProperties();

    IdGetter<T> getIdGetter();

    CursorFactory<T> getCursorFactory();
}
