/*
 * Declares the offline database as an abstract subclass of BaseDatabase whose five accessors hand
 * out the product, category, key-value, outbox and cache data-access objects, with static
 * registry, instance map and state objects shared by every subclass.
 */
package ir.obrario.panel.offline;

import java.util.HashMap;

import unnamed.BaseDatabase;
import unnamed.CacheDao;
import unnamed.DbRegistry;
import unnamed.DbState;
import unnamed.KeyValueStore;
import unnamed.ListLoader;
import unnamed.OutboxDao;
import unnamed.ProductDao;

public abstract class FsDb extends BaseDatabase {
    public static final DbRegistry REGISTRY = new DbRegistry();
    public static final HashMap INSTANCES = new HashMap<>();
    public static final DbState STATE = new DbState();

    public abstract ProductDao productDao();

    public abstract ListLoader categoryDao();

    public abstract KeyValueStore kvDao();

    public abstract OutboxDao outboxDao();

    public abstract CacheDao cacheDao();
}
