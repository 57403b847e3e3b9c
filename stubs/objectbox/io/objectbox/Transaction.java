// Stand-in for ObjectBox 2.8.0 (io.objectbox.Transaction), used only on machines without ObjectBox's native library.
package io.objectbox;

/**
 * Every write goes straight to the store's in-memory tables, so a transaction only hands out
 * cursors.
 */
public class Transaction {
    private final BoxStore store;

    Transaction(BoxStore store) {
        this.store = store;
    }

    <T> Cursor<T> createCursor(Class<T> entityClass) {
        EntityInfo<T> info = store.getEntityInfo(entityClass);
        return info.getCursorFactory().createCursor(this, Cursor.nextHandle(), store);
    }
}
