/*
 * Connects a database to an ObserverHelper that watches the given tables, shadow tables and views
 * using the database's query executor. The helper gets a method reference named
 * notifyInvalidatedObservers that takes a set of tables. Its invalidation callback is then
 * replaced with a FactoryTask bound to this tracker, which can only happen after the helper is
 * built.
 */
package unnamed;

import ir.obrario.panel.offline.FsDb_Impl;

import java.util.LinkedHashMap;
import java.util.concurrent.locks.ReentrantLock;

public final class InvalidationTracker {
    public final FsDb_Impl database;
    public final ObserverHelper observerHelper;
    /**
     * Insertion-ordered, so its keys iterate in the order they were first put.
     */
    public final LinkedHashMap observerMap = new LinkedHashMap();
    public final ReentrantLock lock = new ReentrantLock();
    /**
     * Two TrackerTask actions over this tracker that differ only in their kind byte.
     */
    public final TrackerTask refreshAction = new TrackerTask(this, (byte) 2);
    public final TrackerTask notifyAction = new TrackerTask(this, (byte) 3);
    public final Object syncLock;

    public InvalidationTracker(FsDb_Impl database, LinkedHashMap shadowTablesMap, LinkedHashMap viewTablesMap, String... tableNames) {
        this.database = database;
        this.observerHelper = new ObserverHelper(database, shadowTablesMap, viewTablesMap, tableNames, database.queryExecutor, new BoundMethodReference(1, this, InvalidationTracker.class, "notifyInvalidatedObservers", "notifyInvalidatedObservers(Ljava/util/Set;)V", 0, (byte) 1));
        this.syncLock = new Object();
        this.observerHelper.invalidationCallback = new FactoryTask(this, (byte) 2);
    }
}
