/*
 * Builds, drops and checks a fixed SQLite schema of five tables: products, categories, kv, outbox
 * and cache. createAllTables sends CREATE statements and a bookkeeping row through
 * CoroutineIntrinsics.execSql, and dropAllTables removes the five tables. onValidateSchema builds
 * the expected layout of each table in memory and compares it with the layout
 * DbUtils.readTableInfo reads from the open database. The column lists, key order, defaults and
 * indexes in createAllTables and onValidateSchema describe the same schema, so they must be
 * changed together.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * Holds three constructor values and the schema hooks; because the class is abstract, it is only
 * ever used through a subclass.
 */
public abstract class OfflineDatabaseDelegate {
   public final int version;
   public final String identityHash;
   public final String legacyHash;

   /**
    * Stores the three values exactly as given, with no checks, so null strings are accepted.
    */
   public OfflineDatabaseDelegate(int version, String identityHash, String legacyHash) {
      this.version = version;
      this.identityHash = identityHash;
      this.legacyHash = legacyHash;
   }

   public void createAllTables(DatabaseConnection database) {
      // Calling getClass() on a null database throws NullPointerException, so this line is the
      // null check, and it runs before any SQL; every method below opens the same way.
      database.getClass();
      // IF NOT EXISTS lets this run against a database that already has the tables without
      // failing. The key (siteId, id) lets the same id appear under several sites, and the four
      // DEFAULT columns give 0 or an empty string to inserts that leave them out.
      CoroutineIntrinsics.execSql(database, "CREATE TABLE IF NOT EXISTS `products` (`siteId` TEXT NOT NULL, `id` TEXT NOT NULL, `name` TEXT NOT NULL, `code` TEXT NOT NULL, `shortCode` TEXT NOT NULL, `categoryId` TEXT NOT NULL, `subcategoryId` TEXT NOT NULL, `price` INTEGER NOT NULL, `createdAt` TEXT NOT NULL, `json` TEXT NOT NULL, `qty` INTEGER NOT NULL DEFAULT 0, `createdMs` INTEGER NOT NULL DEFAULT 0, `updatedMs` INTEGER NOT NULL DEFAULT 0, `image` TEXT NOT NULL DEFAULT '', PRIMARY KEY(`siteId`, `id`))");
      // Each index is created after its table, because CREATE INDEX needs the table to exist.
      // Every index leads with siteId, matching the per-site keys.
      CoroutineIntrinsics.execSql(database, "CREATE INDEX IF NOT EXISTS `index_products_siteId_categoryId` ON `products` (`siteId`, `categoryId`)");
      CoroutineIntrinsics.execSql(database, "CREATE INDEX IF NOT EXISTS `index_products_siteId_subcategoryId` ON `products` (`siteId`, `subcategoryId`)");
      CoroutineIntrinsics.execSql(database, "CREATE INDEX IF NOT EXISTS `index_products_siteId_shortCode` ON `products` (`siteId`, `shortCode`)");
      CoroutineIntrinsics.execSql(database, "CREATE TABLE IF NOT EXISTS `categories` (`siteId` TEXT NOT NULL, `id` TEXT NOT NULL, `pos` INTEGER NOT NULL, `json` TEXT NOT NULL, PRIMARY KEY(`siteId`, `id`))");
      CoroutineIntrinsics.execSql(database, "CREATE TABLE IF NOT EXISTS `kv` (`siteId` TEXT NOT NULL, `k` TEXT NOT NULL, `v` TEXT NOT NULL, PRIMARY KEY(`siteId`, `k`))");
      // outbox is keyed by clientRef alone, unlike the other tables, so a clientRef must be unique
      // across all sites. Only seq and serverSeen have defaults.
      CoroutineIntrinsics.execSql(database, "CREATE TABLE IF NOT EXISTS `outbox` (`clientRef` TEXT NOT NULL, `siteId` TEXT NOT NULL, `kind` TEXT NOT NULL, `data` TEXT NOT NULL, `shiftRef` TEXT NOT NULL, `at` INTEGER NOT NULL, `by` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `status` TEXT NOT NULL, `attempts` INTEGER NOT NULL, `nextAt` INTEGER NOT NULL, `localNumber` TEXT NOT NULL, `serverId` TEXT NOT NULL, `message` TEXT NOT NULL, `doneAt` INTEGER NOT NULL, `seq` INTEGER NOT NULL DEFAULT 0, `serverSeen` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`clientRef`))");
      CoroutineIntrinsics.execSql(database, "CREATE INDEX IF NOT EXISTS `index_outbox_siteId_status` ON `outbox` (`siteId`, `status`)");
      CoroutineIntrinsics.execSql(database, "CREATE TABLE IF NOT EXISTS `cache` (`siteId` TEXT NOT NULL, `k` TEXT NOT NULL, `path` TEXT NOT NULL, `v` TEXT NOT NULL, `at` INTEGER NOT NULL, PRIMARY KEY(`siteId`, `k`))");
      // onValidateSchema expects this index with its three columns in exactly this order, all
      // ascending.
      CoroutineIntrinsics.execSql(database, "CREATE INDEX IF NOT EXISTS `index_cache_siteId_path_at` ON `cache` (`siteId`, `path`, `at`)");
      // The bookkeeping table holds one row under a fixed id. INSERT OR REPLACE overwrites that
      // row on a rerun instead of adding a second one.
      CoroutineIntrinsics.execSql(database, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
      CoroutineIntrinsics.execSql(database, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '73c083cf98cb4558bd240fc6dacd53eb')");
   }

   public void dropAllTables(DatabaseConnection database) {
      database.getClass();
      // Drops only the five data tables. SQLite removes each table's indexes along with it, and
      // room_master_table is left in place, so a later createAllTables overwrites its row.
      CoroutineIntrinsics.execSql(database, "DROP TABLE IF EXISTS `products`");
      CoroutineIntrinsics.execSql(database, "DROP TABLE IF EXISTS `categories`");
      CoroutineIntrinsics.execSql(database, "DROP TABLE IF EXISTS `kv`");
      CoroutineIntrinsics.execSql(database, "DROP TABLE IF EXISTS `outbox`");
      CoroutineIntrinsics.execSql(database, "DROP TABLE IF EXISTS `cache`");
   }

   /**
    * Creation needs no step beyond the null check.
    */
   public void onCreate(DatabaseConnection database) {
      database.getClass();
   }

   public void onOpen(DatabaseConnection database) {
      database.getClass();
      // Always throws after the null check, so any caller that reaches onOpen fails with
      // IllegalStateException.
      throw new IllegalStateException("NOP delegate should never be called");
   }

   /**
    * Migration needs no preparation here; only the null check runs.
    */
   public void onPreMigrate(DatabaseConnection database) {
      database.getClass();
   }

   public void onPostMigrate(DatabaseConnection database) {
      database.getClass();
      // Like onOpen, this always throws IllegalStateException after the null check.
      throw new IllegalStateException("NOP delegate should never be called");
   }

   // Compares each expected table layout with the one read from the database; the first mismatch fails validation.
   public ValidationResult onValidateSchema(DatabaseConnection database) {
      database.getClass();
      // Columns go into a LinkedHashMap keyed by column name. The fourth argument is the primary
      // key position: 1 for siteId and 2 for id, as in PRIMARY KEY(`siteId`, `id`), and 0 for
      // every other column.
      Map map = new LinkedHashMap<>();
      map.put("siteId", new ColumnInfo("siteId", "TEXT", true, 1, null, 1));
      map.put("id", new ColumnInfo("id", "TEXT", true, 2, null, 1));
      map.put("name", new ColumnInfo("name", "TEXT", true, 0, null, 1));
      map.put("code", new ColumnInfo("code", "TEXT", true, 0, null, 1));
      map.put("shortCode", new ColumnInfo("shortCode", "TEXT", true, 0, null, 1));
      map.put("categoryId", new ColumnInfo("categoryId", "TEXT", true, 0, null, 1));
      map.put("subcategoryId", new ColumnInfo("subcategoryId", "TEXT", true, 0, null, 1));
      map.put("price", new ColumnInfo("price", "INTEGER", true, 0, null, 1));
      map.put("createdAt", new ColumnInfo("createdAt", "TEXT", true, 0, null, 1));
      map.put("json", new ColumnInfo("json", "TEXT", true, 0, null, 1));
      // Each default string must match the DDL text: "0" for DEFAULT 0 here, and "''" for image's
      // DEFAULT ''.
      map.put("qty", new ColumnInfo("qty", "INTEGER", true, 0, "0", 1));
      map.put("createdMs", new ColumnInfo("createdMs", "INTEGER", true, 0, "0", 1));
      map.put("updatedMs", new ColumnInfo("updatedMs", "INTEGER", true, 0, "0", 1));
      map.put("image", new ColumnInfo("image", "TEXT", true, 0, "''", 1));
      // No foreign keys are declared, so that expected set stays empty. The index set lists all
      // three products indexes, each not unique, with ASC for every column.
      LinkedHashSet productForeignKeys = new LinkedHashSet<>();
      LinkedHashSet productIndices = new LinkedHashSet<>();
      productIndices.add(
        new IndexInfo(
           "index_products_siteId_categoryId", false, ObjectLists.asList(new String[]{"siteId", "categoryId"}), ObjectLists.asList(new String[]{"ASC", "ASC"})
        )
      );
      productIndices.add(
        new IndexInfo(
           "index_products_siteId_subcategoryId",
           false,
           ObjectLists.asList(new String[]{"siteId", "subcategoryId"}),
           ObjectLists.asList(new String[]{"ASC", "ASC"})
        )
      );
      productIndices.add(
        new IndexInfo(
           "index_products_siteId_shortCode", false, ObjectLists.asList(new String[]{"siteId", "shortCode"}), ObjectLists.asList(new String[]{"ASC", "ASC"})
        )
      );
      TableInfo expectedProducts = new TableInfo("products", map, productForeignKeys, productIndices);
      // Reads the live layout and compares it with equals. If the table is missing or differs, the
      // method returns at once, and the later tables are never read.
      TableInfo foundProducts = DbUtils.readTableInfo(database, "products");
      if (!expectedProducts.equals(foundProducts)) {
         // The message prints the expected and found layouts on separate lines so they can be
         // compared side by side. false marks the result as invalid.
         return new ValidationResult("products(ir.obrario.panel.offline.ProductRow).\n Expected:\n" + expectedProducts + "\n Found:\n" + foundProducts, false);
      } else {
         Map map1 = new LinkedHashMap<>();
         map1.put("siteId", new ColumnInfo("siteId", "TEXT", true, 1, null, 1));
         map1.put("id", new ColumnInfo("id", "TEXT", true, 2, null, 1));
         map1.put("pos", new ColumnInfo("pos", "INTEGER", true, 0, null, 1));
         map1.put("json", new ColumnInfo("json", "TEXT", true, 0, null, 1));
         LinkedHashSet categoryForeignKeys = new LinkedHashSet<>();
         LinkedHashSet categoryIndices = new LinkedHashSet<>();
         // categories expects neither foreign keys nor indexes, so both sets are passed empty.
         TableInfo expectedCategories = new TableInfo("categories", map1, categoryForeignKeys, categoryIndices);
         TableInfo foundCategories = DbUtils.readTableInfo(database, "categories");
         if (!expectedCategories.equals(foundCategories)) {
            return new ValidationResult("categories(ir.obrario.panel.offline.CategoryRow).\n Expected:\n" + expectedCategories + "\n Found:\n" + foundCategories, false);
         } else {
            Map kvColumns = new LinkedHashMap<>();
            kvColumns.put("siteId", new ColumnInfo("siteId", "TEXT", true, 1, null, 1));
            kvColumns.put("k", new ColumnInfo("k", "TEXT", true, 2, null, 1));
            kvColumns.put("v", new ColumnInfo("v", "TEXT", true, 0, null, 1));
            LinkedHashSet kvForeignKeys = new LinkedHashSet<>();
            LinkedHashSet kvIndices = new LinkedHashSet<>();
            // kv follows the same pattern as categories: a composite key of siteId then k, and no
            // indexes.
            TableInfo expectedKv = new TableInfo("kv", kvColumns, kvForeignKeys, kvIndices);
            TableInfo foundKv = DbUtils.readTableInfo(database, "kv");
            if (!expectedKv.equals(foundKv)) {
               return new ValidationResult("kv(ir.obrario.panel.offline.KvRow).\n Expected:\n" + expectedKv + "\n Found:\n" + foundKv, false);
            } else {
               Map outboxColumns = new LinkedHashMap<>();
               // Only clientRef has key position 1; every other column is 0, matching outbox's
               // single-column primary key.
               outboxColumns.put("clientRef", new ColumnInfo("clientRef", "TEXT", true, 1, null, 1));
               outboxColumns.put("siteId", new ColumnInfo("siteId", "TEXT", true, 0, null, 1));
               outboxColumns.put("kind", new ColumnInfo("kind", "TEXT", true, 0, null, 1));
               outboxColumns.put("data", new ColumnInfo("data", "TEXT", true, 0, null, 1));
               outboxColumns.put("shiftRef", new ColumnInfo("shiftRef", "TEXT", true, 0, null, 1));
               outboxColumns.put("at", new ColumnInfo("at", "INTEGER", true, 0, null, 1));
               outboxColumns.put("by", new ColumnInfo("by", "TEXT", true, 0, null, 1));
               outboxColumns.put("createdAt", new ColumnInfo("createdAt", "INTEGER", true, 0, null, 1));
               outboxColumns.put("status", new ColumnInfo("status", "TEXT", true, 0, null, 1));
               outboxColumns.put("attempts", new ColumnInfo("attempts", "INTEGER", true, 0, null, 1));
               outboxColumns.put("nextAt", new ColumnInfo("nextAt", "INTEGER", true, 0, null, 1));
               outboxColumns.put("localNumber", new ColumnInfo("localNumber", "TEXT", true, 0, null, 1));
               outboxColumns.put("serverId", new ColumnInfo("serverId", "TEXT", true, 0, null, 1));
               outboxColumns.put("message", new ColumnInfo("message", "TEXT", true, 0, null, 1));
               outboxColumns.put("doneAt", new ColumnInfo("doneAt", "INTEGER", true, 0, null, 1));
               outboxColumns.put("seq", new ColumnInfo("seq", "INTEGER", true, 0, "0", 1));
               outboxColumns.put("serverSeen", new ColumnInfo("serverSeen", "INTEGER", true, 0, "0", 1));
               LinkedHashSet outboxForeignKeys = new LinkedHashSet<>();
               LinkedHashSet outboxIndices = new LinkedHashSet<>();
               // The single outbox index must list siteId before status, as in the CREATE INDEX
               // statement.
               outboxIndices.add(
                 new IndexInfo(
                    "index_outbox_siteId_status", false, ObjectLists.asList(new String[]{"siteId", "status"}), ObjectLists.asList(new String[]{"ASC", "ASC"})
                 )
               );
               TableInfo expectedOutbox = new TableInfo("outbox", outboxColumns, outboxForeignKeys, outboxIndices);
               TableInfo foundOutbox = DbUtils.readTableInfo(database, "outbox");
               if (!expectedOutbox.equals(foundOutbox)) {
                  return new ValidationResult("outbox(ir.obrario.panel.offline.OutboxRow).\n Expected:\n" + expectedOutbox + "\n Found:\n" + foundOutbox, false);
               } else {
                  Map cacheColumns = new LinkedHashMap<>();
                  // cache shares the (siteId, k) key shape of kv, with path and at added for its
                  // index.
                  cacheColumns.put("siteId", new ColumnInfo("siteId", "TEXT", true, 1, null, 1));
                  cacheColumns.put("k", new ColumnInfo("k", "TEXT", true, 2, null, 1));
                  cacheColumns.put("path", new ColumnInfo("path", "TEXT", true, 0, null, 1));
                  cacheColumns.put("v", new ColumnInfo("v", "TEXT", true, 0, null, 1));
                  cacheColumns.put("at", new ColumnInfo("at", "INTEGER", true, 0, null, 1));
                  LinkedHashSet cacheForeignKeys = new LinkedHashSet<>();
                  LinkedHashSet cacheIndices = new LinkedHashSet<>();
                  cacheIndices.add(
                    new IndexInfo(
                       "index_cache_siteId_path_at",
                       false,
                       ObjectLists.asList(new String[]{"siteId", "path", "at"}),
                       ObjectLists.asList(new String[]{"ASC", "ASC", "ASC"})
                    )
                  );
                  TableInfo expectedCache = new TableInfo("cache", cacheColumns, cacheForeignKeys, cacheIndices);
                  TableInfo foundCache = DbUtils.readTableInfo(database, "cache");
                  // cache is checked last, so a true result with a null message means all five
                  // comparisons passed. For example, if only cache lacks its index, the first four
                  // checks pass and this returns false with cache's expected and found layouts.
                  return !expectedCache.equals(foundCache)
                     ? new ValidationResult("cache(ir.obrario.panel.offline.CacheRow).\n Expected:\n" + expectedCache + "\n Found:\n" + foundCache, false)
                     : new ValidationResult(null, true);
               }
            }
         }
      }
   }
}
