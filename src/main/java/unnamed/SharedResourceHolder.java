/*
 * Hands out statements compiled by a Room database from the subclass's getResourceName text,
 * keeping one cached statement that a single caller holds at a time. acquire checks the thread,
 * then claims the in-use flag atomically to receive either the cached statement or a freshly
 * compiled one. release clears the flag only when the cached statement comes back.
 */
package unnamed;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.RoomDatabase;
import androidx.annotation.RestrictTo;

import java.util.concurrent.atomic.AtomicBoolean;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public abstract class SharedResourceHolder {
    public final RoomDatabase resourceProvider;

    public final AtomicBoolean inUse = new AtomicBoolean(false);
    public volatile SupportSQLiteStatement cached;

    public SharedResourceHolder(RoomDatabase resourceProvider) {
        this.resourceProvider = resourceProvider;
    }

    public SupportSQLiteStatement acquire() {
        prepare();
        // compareAndSet lets exactly one caller hold the cached statement at a time; concurrent
        // callers each get a newly compiled statement instead.
        return obtain(inUse.compareAndSet(false, true));
    }

    public void prepare() {
        resourceProvider.assertNotMainThread();
    }

    public final SupportSQLiteStatement createResource() {
        String name = getResourceName();
        SupportSQLiteStatement resource = resourceProvider.compileStatement(name);
        return resource;
    }

    // Reuses the cached instance only when it is not currently in use.
    public final SupportSQLiteStatement obtain(boolean shared) {
        SupportSQLiteStatement instance;
        if (shared) {
            if (cached == null) {
                cached = createResource();
            }
            instance = cached;
        } else {
            instance = createResource();
        }
        return instance;
    }

    public abstract String getResourceName();

    /**
     * Only returning the cached statement frees it; any other statement leaves the flag unchanged.
     */
    public void release(SupportSQLiteStatement instance) {
        if (instance == this.cached) {
            inUse.set(false);
        }
    }

}
