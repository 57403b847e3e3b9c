// Stand-in for ObjectBox 2.8.0 (io.objectbox.internal.IdGetter), used only on machines without ObjectBox's native library.
package io.objectbox.internal;

public interface IdGetter<T> {
    long getId(T object);
}
