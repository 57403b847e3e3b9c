// Stand-in for ObjectBox 2.8.0 (io.objectbox.internal.CursorFactory), used only on machines without ObjectBox's native library.
package io.objectbox.internal;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

public interface CursorFactory<T> {
    Cursor<T> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities);
}
