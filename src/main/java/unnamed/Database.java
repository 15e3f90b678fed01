/*
 * Base of a per-site offline database. A DatabaseBuilder hands it the context, file name and
 * migrations through init; the open helper from createOpenHelper opens the file on first use, and
 * every query or transaction runs on that one connection. The main thread may query only when the
 * builder allows it.
 */
package unnamed;

import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

public abstract class Database {
    /**
     * Context of a suspending transaction left on this thread; never set by the blocking path.
     */
    public final ThreadLocal suspendingTransactionContext = new ThreadLocal();
    public Executor queryExecutor;
    public DatabaseBuilder config;
    public OfflineDatabaseDelegate openHelper;
    public InvalidationTracker invalidationTracker;

    public abstract OfflineDatabaseDelegate createOpenHelper();

    public abstract InvalidationTracker createInvalidationTracker();

    public abstract Set getRequiredAutoMigrationSpecs();

    public abstract List getAutoMigrations(LinkedHashMap autoMigrationSpecs);

    public abstract LinkedHashMap getTypeConverters();

    public void init(DatabaseBuilder config) {
        this.config = config;
        this.queryExecutor = config.queryExecutor;
        this.openHelper = createOpenHelper();
        this.invalidationTracker = createInvalidationTracker();
    }

    public final OpenHelperImpl openHelper() {
        return (OpenHelperImpl) this.openHelper;
    }

    public final void assertNotMainThread() {
        if (config.allowMainThreadQueries) return;
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new IllegalStateException("Cannot access database on the main thread since it may potentially lock the UI for a long period of time.");
        }
    }

    /**
     * Always true: connections come from the open helper, not from a driver.
     */
    public final boolean inCompatibilityMode() {
        return true;
    }

    public final boolean inTransaction() {
        return openHelper().writableDatabase().inTransaction();
    }

    /**
     * Runs body inside one transaction on the calling thread and returns its result; the work is
     * rolled back when body throws.
     */
    public final Object runInTransaction(NoArgFunction body) {
        assertNotMainThread();
        DatabaseWrapper db = openHelper().writableDatabase();
        db.beginTransaction();
        try {
            Object result = body.invoke();
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Runs body in a transaction like runInTransaction, dropping its result.
     */
    public final void execute(NoArgFunction body) {
        runInTransaction(body);
    }
}
