/*
 * Watches the given tables of a database for the invalidation tracker: which tables it watches,
 * the executor it reports on and the callbacks it reports to.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.concurrent.Executor;

public final class ObserverHelper {
    public final Database database;
    public final LinkedHashMap shadowTablesMap;
    public final LinkedHashMap viewTablesMap;
    public final String[] tableNames;
    public final Executor executor;
    public final BoundMethodReference onInvalidated;
    public FactoryTask invalidationCallback;

    public ObserverHelper(Database database, LinkedHashMap shadowTablesMap, LinkedHashMap viewTablesMap, String[] tableNames, Executor executor, BoundMethodReference onInvalidated) {
        this.database = database;
        this.shadowTablesMap = shadowTablesMap;
        this.viewTablesMap = viewTablesMap;
        this.tableNames = tableNames;
        this.executor = executor;
        this.onInvalidated = onInvalidated;
    }
}
