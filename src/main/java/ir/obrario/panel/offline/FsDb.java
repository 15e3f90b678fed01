/*
 * Declares the offline database as an abstract subclass of Database whose five accessors hand
 * out the product, category, key-value, outbox and cache data-access objects, with static
 * registry, instance map and state objects shared by every subclass.
 */
package ir.obrario.panel.offline;

import java.util.HashMap;

import unnamed.CacheDao;
import unnamed.Database;
import unnamed.DatabaseConnection;
import unnamed.CoroutineIntrinsics;
import unnamed.DbMigration;
import unnamed.DbRegistry;
import unnamed.DbState;
import unnamed.KeyValueStore;
import unnamed.ListLoader;
import unnamed.OutboxDao;
import unnamed.ProductDao;

public abstract class FsDb extends Database {
    public static final DbRegistry REGISTRY = new DbRegistry();
    public static final HashMap INSTANCES = new HashMap<>();
    public static final DbState STATE = new DbState();
    // Version 2 added the defaulted product and outbox columns, the cache table and the indexes.
    public static final DbMigration MIGRATION_1_2 = new DbMigration(1, 2) {
        @Override
        public void migrate(DatabaseConnection connection) {
            CoroutineIntrinsics.execSql(connection, "ALTER TABLE `products` ADD COLUMN `qty` INTEGER NOT NULL DEFAULT 0");
            CoroutineIntrinsics.execSql(connection, "ALTER TABLE `products` ADD COLUMN `createdMs` INTEGER NOT NULL DEFAULT 0");
            CoroutineIntrinsics.execSql(connection, "ALTER TABLE `products` ADD COLUMN `updatedMs` INTEGER NOT NULL DEFAULT 0");
            CoroutineIntrinsics.execSql(connection, "ALTER TABLE `products` ADD COLUMN `image` TEXT NOT NULL DEFAULT ''");
            CoroutineIntrinsics.execSql(connection, "ALTER TABLE `outbox` ADD COLUMN `seq` INTEGER NOT NULL DEFAULT 0");
            CoroutineIntrinsics.execSql(connection, "ALTER TABLE `outbox` ADD COLUMN `serverSeen` INTEGER NOT NULL DEFAULT 0");
            CoroutineIntrinsics.execSql(connection, "CREATE TABLE IF NOT EXISTS `cache` (`siteId` TEXT NOT NULL, `k` TEXT NOT NULL, `path` TEXT NOT NULL, `v` TEXT NOT NULL, `at` INTEGER NOT NULL, PRIMARY KEY(`siteId`, `k`))");
            CoroutineIntrinsics.execSql(connection, "CREATE INDEX IF NOT EXISTS `index_products_siteId_categoryId` ON `products` (`siteId`, `categoryId`)");
            CoroutineIntrinsics.execSql(connection, "CREATE INDEX IF NOT EXISTS `index_products_siteId_subcategoryId` ON `products` (`siteId`, `subcategoryId`)");
            CoroutineIntrinsics.execSql(connection, "CREATE INDEX IF NOT EXISTS `index_products_siteId_shortCode` ON `products` (`siteId`, `shortCode`)");
            CoroutineIntrinsics.execSql(connection, "CREATE INDEX IF NOT EXISTS `index_outbox_siteId_status` ON `outbox` (`siteId`, `status`)");
            CoroutineIntrinsics.execSql(connection, "CREATE INDEX IF NOT EXISTS `index_cache_siteId_path_at` ON `cache` (`siteId`, `path`, `at`)");
        }
    };

    public abstract ProductDao productDao();

    public abstract ListLoader categoryDao();

    public abstract KeyValueStore kvDao();

    public abstract OutboxDao outboxDao();

    public abstract CacheDao cacheDao();
}
