/*
 * Wraps a BoxStore for one entity class and hands each thread its own cursors. When
 * boxStore.d.get() returns a transaction, the cursor-based operations reuse a cursor bound to it,
 * and the release helpers leave it alone. Otherwise reads reuse a cached per-thread read cursor,
 * and each write opens its own transaction. Read methods pair getReadCursor with
 * releaseWriteCursor. Write methods call releaseReadCursor after success and releaseTxCursor in a
 * finally block.
 */
package unnamed;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class EntityBox<T> {

    /**
     * Per-thread cursor on the transaction from boxStore.d. While it is set, all three release
     * methods return without touching the cursor or its transaction.
     */
    final ThreadLocal<Cursor<T>> txCursors = new ThreadLocal<>();

    /**
     * Per-thread cursor that stays open between reads and is renewed on each getReadCursor call
     * instead of being recreated.
     */
    private final ThreadLocal<Cursor<T>> readCursors = new ThreadLocal<>();
    private final BoxStore boxStore;
    private final Class<T> entityClass;
    private final EntityIdGetter<T> idGetter;

    public EntityBox(BoxStore boxStore, Class<T> entityClass) {
        this.boxStore = boxStore;
        this.entityClass = entityClass;
        idGetter = boxStore.b(entityClass).getIdGetter();
    }

    /**
     * Prefers the outer-transaction cursor. Next it renews this thread's cached reader, and as a
     * last step it creates one and caches it.
     */
    Cursor<T> getReadCursor() {
        Cursor<T> cursor = getTxCursor();
        if (cursor != null) return cursor;
        cursor = readCursors.get();
        if (cursor != null) {
            Transaction tx = cursor.tx;
            // A cached reader whose transaction reports h() true or g() false is rejected before
            // any reuse.
            if (tx.h() || !tx.g()) {
                throw new IllegalStateException("Illegal reader TX state");
            }
            tx.e();
            cursor.renew();
        } else {
            cursor = boxStore.b().a(entityClass);
            readCursors.set(cursor);
        }
        return cursor;
    }

    /**
     * Returns null when boxStore.d.get() gives nothing. Otherwise it reuses the cached cursor,
     * creating a new one when none is cached or when the cached one's transaction reports h()
     * true.
     */
    Cursor<T> getTxCursor() {
        Transaction tx = boxStore.d.get();
        if (tx != null) {
            if (tx.h()) throw new IllegalStateException("Active TX is closed");
            Cursor<T> cursor = txCursors.get();
            if (cursor == null || cursor.getTx().h()) {
                cursor = tx.a(entityClass);
                txCursors.set(cursor);
            }
            return cursor;
        }
        return null;
    }

    Cursor<T> getWriteCursor() {
        Cursor<T> cursor = getTxCursor();
        if (cursor != null) return cursor;
        // No outer transaction, so a new one comes from boxStore.a(). If creating the cursor fails
        // it is closed here, because no caller holds it yet.
        Transaction tx = boxStore.a();
        try {
            return tx.a(entityClass);
        } catch (RuntimeException e) {
            tx.close();
            throw e;
        }
    }

    /**
     * Call after a successful write with a cursor obtained from {@link #getWriteCursor()}.
     */
    void releaseReadCursor(Cursor<T> cursor) {
        // Does nothing inside an outer transaction. Otherwise it closes the cursor and calls b()
        // on its transaction; write methods reach this only when the write did not throw.
        if (txCursors.get() == null) {
            cursor.close();
            cursor.getTx().b();
        }
    }

    /**
     * Call after using a cursor obtained from {@link #getWriteCursor()}.
     */
    void releaseTxCursor(Cursor<T> cursor) {
        // Runs from finally, so it also runs after a failed write. It skips transactions reporting
        // h() true; otherwise it closes the cursor, calls c() and closes the transaction.
        if (txCursors.get() == null) {
            Transaction tx = cursor.getTx();
            if (!tx.h()) {
                cursor.close();
                tx.c();
                tx.close();
            }
        }
    }

    /**
     * Call after using a cursor obtained from {@link #getReadCursor()}.
     */
    void releaseWriteCursor(Cursor<T> cursor) {
        // Outside an outer transaction it requires h() false, g() false and i() true, throws
        // otherwise, then calls d(). The cursor itself stays open for the next read.
        if (txCursors.get() == null) {
            Transaction tx = cursor.getTx();
            if (tx.h() || tx.g() || !tx.i()) {
                throw new IllegalStateException("Illegal reader TX state");
            }
            tx.d();
        }
    }

    /**
     * Affects only the calling thread's reader, so each thread that read must call it itself.
     */
    public void closeReadCursor() {
        Cursor<T> cursor = readCursors.get();
        if (cursor != null) {
            cursor.close();
            readCursors.remove();
        }
    }

    public void clearTxCursor(Transaction tx) {
        Cursor<T> cursor = txCursors.get();
        if (cursor != null) {
            txCursors.remove();
            cursor.close();
        }
    }

    /**
     * Clears only when the cached cursor belongs to exactly this transaction instance (reference
     * comparison).
     */
    public void clearTxCursorIfMatch(Transaction tx) {
        Cursor<T> cursor = txCursors.get();
        if (cursor != null && cursor.getTx() == tx) {
            txCursors.remove();
            cursor.close();
        }
    }

    public T get(long key) {
        Cursor<T> reader = getReadCursor();
        try {
            return reader.get(key);
        } finally {
            releaseWriteCursor(reader);
        }
    }

    public List<T> getAll() {
        Cursor<T> reader = getReadCursor();
        try {
            // Walks the cursor with first/next until null. An empty box returns the immutable
            // Collections.emptyList(), so callers must not add to it.
            T first = reader.first();
            if (first == null) {
                return Collections.emptyList();
            } else {
                List<T> list = new ArrayList<>();
                list.add(first);
                while (true) {
                    T next = reader.next();
                    if (next == null) {
                        break;
                    }
                    list.add(next);
                }
                return list;
            }
        } finally {
            releaseWriteCursor(reader);
        }
    }

    public long put(T entity) {
        long key = 0;
        Cursor<T> cursor = getWriteCursor();
        try {
            key = cursor.put(entity);
            releaseReadCursor(cursor);
        } finally {
            releaseTxCursor(cursor);
        }
        return key;
    }

    public void putAll(Collection<T> entities) {
        // Null or empty input returns before any cursor or transaction is opened.
        if (entities == null || entities.isEmpty()) {
            return;
        }

        Cursor<T> cursor = getWriteCursor();
        try {
            // Every entity goes through one cursor, so all of them share one transaction.
            for (T entity : entities) {
                cursor.put(entity);
            }
            releaseReadCursor(cursor);
        } finally {
            releaseTxCursor(cursor);
        }
    }

    public void removeAll(Collection<T> entities) {
        if (entities == null || entities.isEmpty()) {
            return;
        }

        Cursor<T> cursor = getWriteCursor();
        try {
            for (T entity : entities) {
                // Deletes by the id read from each entity, not by object identity.
                cursor.deleteEntity(cursor.getId(entity));
            }
            releaseReadCursor(cursor);
        } finally {
            releaseTxCursor(cursor);
        }
    }

    public void deleteAll() {
        Cursor<T> cursor = getWriteCursor();
        try {
            cursor.deleteAll();
            releaseReadCursor(cursor);
        } finally {
            releaseTxCursor(cursor);
        }
    }

    public QueryBuilder<T> query() {
        return new QueryBuilder<>(this, boxStore.g(), boxStore.a(entityClass));
    }

    public BoxStore getStore() {
        return boxStore;
    }

    public List<T> getBacklinkEntities(int entityId, EntityProperty srcToTargetEntity, long key) {
        Cursor<T> cursor = getReadCursor();
        try {
            return cursor.getBacklinkEntities(entityId, srcToTargetEntity, key);
        } finally {
            releaseWriteCursor(cursor);
        }
    }

    public List<T> getRelationEntities(int relationId, int entityId, long key, boolean hasBackPointer) {
        Cursor<T> cursor = getReadCursor();
        try {
            return cursor.getRelationEntities(relationId, entityId, key, hasBackPointer);
        } finally {
            releaseWriteCursor(cursor);
        }
    }

    public <RESULT> RESULT callInTransaction(HandleCallable<RESULT> callable) {
        Cursor<T> cursor = getWriteCursor();
        RESULT result;
        try {
            // The callable receives the cursor's internal handle while the write transaction is
            // open. If it throws, releaseReadCursor is skipped and only releaseTxCursor runs.
            result = callable.call(cursor.internalHandle());
            releaseReadCursor(cursor);
        } finally {
            releaseTxCursor(cursor);
        }
        return result;
    }

}
