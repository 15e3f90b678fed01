/*
 * Checks the per-site SQLite store under Robolectric: how its file is named, created, reopened,
 * checked against the schema, migrated from version 1 and rebuilt from a newer version, then how
 * each table's DAO behaves. Every test opens its own site database by name through the shared
 * PanelSession registry and runs DAO work on a worker through onWorker. Row reads and writes go
 * through DbUtils.performTransaction. The two flags are true, false for reads and false, true for
 * writes. The operation object's byte argument picks the statement, and the assertions show what
 * each one returns.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ir.obrario.panel.offline.FsDb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FsDbTest {
    /**
     * Each test uses its own site name, so the tests never share a database file.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    // Each job runs on a worker, as the app's sync and bridge run it.
    private static Object onWorker(Callable job) throws Exception {
        try {
            return Executors.newSingleThreadExecutor().submit(job).get();
        } catch (ExecutionException e) {
            throw (Exception) e.getCause();
        }
    }

    /**
     * Collects the first column of every row; try-with-resources closes the cursor even if reading
     * fails.
     */
    private static List names(SQLiteDatabase db, String sql) {
        List names = new ArrayList();
        try (Cursor cursor = db.rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        }
        return names;
    }

    /**
     * Quantity 3 and category cat are fixed, so the update test can show which values a rewrite of
     * the same row leaves in place.
     */
    private static ProductRow product(String site, String id, String name, long price) {
        return new ProductRow(site, id, name, "c" + id, "s" + id, "cat", "sub", price, "2024-01-01", "{}", 3, 10, 20, "");
    }

    /**
     * The same time goes into both time fields, and every row starts pending with zero attempts,
     * which the pending counts below rely on.
     */
    private static OutboxRow outbox(String ref, String site, long createdAt) {
        return new OutboxRow(ref, site, "sale", "{}", "shift1", createdAt, "u", createdAt, "pending", 0, 0, "", "", "", 0, 0, 0);
    }

    @Test
    public void siteDatabaseIsCreatedReopenedValidatedAndMigrated() throws Exception {
        // The file name keeps only the site's letters and digits: fsdb-shop-1.example becomes
        // obrario_fsdbshop1example.
        FsDb db = PanelSession.DATABASES.getSiteDatabase(app, "fsdb-shop-1.example");
        SQLiteDatabase file = db.openHelper().writableDatabase().db;
        assertTrue(names(file, "SELECT name FROM sqlite_master WHERE type = 'table'").containsAll(Arrays.asList("products", "categories", "kv", "outbox", "cache")));
        assertEquals(2, file.getVersion());
        assertTrue(file.getPath().endsWith("obrario_fsdbshop1example"));
        // Asking again for the same site returns an equal database object.
        assertEquals(db, PanelSession.DATABASES.getSiteDatabase(app, "fsdb-shop-1.example"));

        // A table's foreign keys are read along with its columns.
        file.execSQL("CREATE TABLE `line` (`siteId` TEXT, `id` TEXT, FOREIGN KEY(`siteId`, `id`) REFERENCES `products`(`siteId`, `id`))");
        // The composite key's referenced columns come back in declared order, siteId then id.
        ForeignKeyInfo key = (ForeignKeyInfo) DbUtils.readTableInfo(new DatabaseConnection(db.openHelper().writableDatabase()), "line").foreignKeys.iterator().next();
        assertEquals(Arrays.asList("siteId", "id"), key.referenceColumnNames);
        // Dropped again, so the reopen below finds only the schema's own tables.
        file.execSQL("DROP TABLE `line`");

        // A second open of the same file checks its schema and accepts it.
        PanelSession.buildDatabase(app, "obrario_fsdbshop1example").openHelper().writableDatabase();
        // A file whose tables differ from the schema is refused.
        file.execSQL("DROP INDEX `index_cache_siteId_path_at`");
        try {
            // After the cache index is dropped, opening the file again throws
            // IllegalStateException, and the message names the cache table.
            PanelSession.buildDatabase(app, "obrario_fsdbshop1example").openHelper().writableDatabase();
            fail();
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage().contains("cache("));
        }

        // A version 1 file gains the new columns, the cache table and the indexes.
        SQLiteDatabase old = app.openOrCreateDatabase("obrario_v1", 0, null);
        old.execSQL("CREATE TABLE `products` (`siteId` TEXT NOT NULL, `id` TEXT NOT NULL, `name` TEXT NOT NULL, `code` TEXT NOT NULL, `shortCode` TEXT NOT NULL, `categoryId` TEXT NOT NULL, `subcategoryId` TEXT NOT NULL, `price` INTEGER NOT NULL, `createdAt` TEXT NOT NULL, `json` TEXT NOT NULL, PRIMARY KEY(`siteId`, `id`))");
        old.execSQL("CREATE TABLE `categories` (`siteId` TEXT NOT NULL, `id` TEXT NOT NULL, `pos` INTEGER NOT NULL, `json` TEXT NOT NULL, PRIMARY KEY(`siteId`, `id`))");
        old.execSQL("CREATE TABLE `kv` (`siteId` TEXT NOT NULL, `k` TEXT NOT NULL, `v` TEXT NOT NULL, PRIMARY KEY(`siteId`, `k`))");
        old.execSQL("CREATE TABLE `outbox` (`clientRef` TEXT NOT NULL, `siteId` TEXT NOT NULL, `kind` TEXT NOT NULL, `data` TEXT NOT NULL, `shiftRef` TEXT NOT NULL, `at` INTEGER NOT NULL, `by` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `status` TEXT NOT NULL, `attempts` INTEGER NOT NULL, `nextAt` INTEGER NOT NULL, `localNumber` TEXT NOT NULL, `serverId` TEXT NOT NULL, `message` TEXT NOT NULL, `doneAt` INTEGER NOT NULL, PRIMARY KEY(`clientRef`))");
        // This kv row shows that data survives the upgrade.
        old.execSQL("INSERT INTO `kv` VALUES ('s', 'k', 'kept')");
        // Version 1 is what makes the next open run the migration to 2.
        old.setVersion(1);
        old.close();
        FsDb migrated = PanelSession.buildDatabase(app, "obrario_v1");
        assertEquals(2, migrated.openHelper().writableDatabase().db.getVersion());
        assertEquals("kept", onWorker(() -> migrated.kvDao().lookupValue("s", "k")));

        // A file from a newer version, with no way down, is rebuilt empty.
        SQLiteDatabase newer = app.openOrCreateDatabase("obrario_v3", 0, null);
        // A products table without siteId shows afterwards whether the file was recreated.
        newer.execSQL("CREATE TABLE `products` (`x` TEXT)");
        newer.setVersion(3);
        newer.close();
        // Version 3 is above the schema's 2, so the file is recreated empty at 2 rather than
        // opened, and products gains siteId.
        SQLiteDatabase rebuilt = PanelSession.buildDatabase(app, "obrario_v3").openHelper().writableDatabase().db;
        assertEquals(2, rebuilt.getVersion());
        assertTrue(names(rebuilt, "SELECT name FROM pragma_table_info('products')").contains("siteId"));
    }

    @Test
    public void productsAreInsertedUpdatedReadAndDeleted() throws Exception {
        FsDb db = PanelSession.DATABASES.getSiteDatabase(app, "fsdb-products");
        ProductDao dao = db.productDao();
        // Sites s and t both hold an id 1, so the reads and the delete below can show that they
        // stay scoped to a site.
        onWorker(() -> DbUtils.performTransaction(dao.database, false, true, new DaoListOperation(dao, Arrays.asList(product("s", "1", "Tea", 500), product("s", "2", "Cake", 900), product("t", "1", "Other", 1)), (byte) 5)));
        // Writing an existing site and id again updates the stored row.
        onWorker(() -> DbUtils.performTransaction(dao.database, false, true, new DaoListOperation(dao, Arrays.asList(product("s", "1", "Green tea", 550)), (byte) 5)));

        // The rewrite replaced the name and price, and quantity 3 and category cat still match
        // what product() sets.
        ProductRow tea = (ProductRow) onWorker(() -> DbUtils.performTransaction(dao.database, true, false, new DbQuery("s", "1", (byte) 5)));
        assertEquals("Green tea", tea.name);
        assertEquals(550, tea.price);
        assertEquals(3, tea.qty);
        assertEquals("cat", tea.categoryId);
        // The byte 7 query answers 2 for site s, its number of products.
        assertEquals(2, onWorker(() -> DbUtils.performTransaction(dao.database, true, false, new DatabaseQuery("s", (byte) 7))));

        // Two id placeholders for the two ids given, both limited to site s.
        onWorker(() -> DbUtils.performTransaction(dao.database, false, true, new DeleteProductsQuery("DELETE FROM products WHERE siteId = ? AND id IN (?,?)", "s", Arrays.asList("1", "2"))));
        assertNull(onWorker(() -> DbUtils.performTransaction(dao.database, true, false, new DbQuery("s", "1", (byte) 5))));
        // t's row with the same id 1 survives because the delete named site s.
        assertEquals("Other", ((ProductRow) onWorker(() -> DbUtils.performTransaction(dao.database, true, false, new DbQuery("t", "1", (byte) 5)))).name);
    }

    @Test
    public void categoriesAreStoredAndListedBySite() throws Exception {
        ListLoader dao = PanelSession.DATABASES.getSiteDatabase(app, "fsdb-categories").categoryDao();
        // Rows are given out of position order; t's row is outside the clear below and stays.
        onWorker(() -> DbUtils.performTransaction(dao.database, false, true, new DaoListOperation(dao, Arrays.asList(new CategoryRow(2, "s", "b", "{\"n\":\"B\"}"), new CategoryRow(1, "s", "a", "{}"), new CategoryRow(0, "t", "x", "{}")), (byte) 1)));
        // The sync clears a site's categories before writing the new list.
        onWorker(() -> DbUtils.performTransaction(dao.database, false, true, new DatabaseQuery("s", (byte) 1)));
        // The new list reuses id b with new JSON and position 4, and adds c at 5; a is not in it.
        onWorker(() -> DbUtils.performTransaction(dao.database, false, true, new DaoListOperation(dao, Arrays.asList(new CategoryRow(5, "s", "c", "{}"), new CategoryRow(4, "s", "b", "{\"n\":\"B2\"}")), (byte) 1)));

        // Only the new list remains, ordered by position: b (4) before c (5).
        List rows = (List) onWorker(() -> DbUtils.performTransaction(dao.database, true, false, new DatabaseQuery("s", (byte) 2)));
        assertEquals(2, rows.size());
        assertEquals("b", ((CategoryRow) rows.get(0)).id);
        assertEquals("{\"n\":\"B2\"}", ((CategoryRow) rows.get(0)).json);
        assertEquals("c", ((CategoryRow) rows.get(1)).id);
        assertEquals(1, ((List) onWorker(() -> DbUtils.performTransaction(dao.database, true, false, new DatabaseQuery("t", (byte) 2)))).size());
    }

    @Test
    public void keyValuesArePutReadAndOverwritten() throws Exception {
        KeyValueStore kv = PanelSession.DATABASES.getSiteDatabase(app, "fsdb-kv").kvDao();
        onWorker(() -> {
            // The same key under two sites is stored as two rows.
            kv.runTransaction(new KvRow("s", "shift", "one"));
            kv.runTransaction(new KvRow("t", "shift", "other"));
            return null;
        });
        assertEquals("one", onWorker(() -> kv.lookupValue("s", "shift")));
        onWorker(() -> {
            // Writing s and shift again replaces its value, and t's value stays as it was.
            kv.runTransaction(new KvRow("s", "shift", "two"));
            return null;
        });
        assertEquals("two", onWorker(() -> kv.lookupValue("s", "shift")));
        assertEquals("other", onWorker(() -> kv.lookupValue("t", "shift")));
        // A missing key reads as null.
        assertNull(onWorker(() -> kv.lookupValue("s", "missing")));
    }

    @Test
    public void outboxRowsAreNumberedListedCountedAndMarked() throws Exception {
        FsDb db = PanelSession.DATABASES.getSiteDatabase(app, "fsdb-outbox");
        OutboxDao dao = db.outboxDao();
        // Numbers follow insertion order, so r1 gets 1 and r2 gets 2 even though r2's time, 100,
        // is earlier than r1's 300.
        OutboxRow first = (OutboxRow) onWorker(() -> new InsertRecordCallable(outbox("r1", "s", 300), db).call());
        OutboxRow second = (OutboxRow) onWorker(() -> new InsertRecordCallable(outbox("r2", "s", 100), db).call());
        onWorker(() -> new InsertRecordCallable(outbox("r3", "t", 200), db).call());
        assertEquals(1, first.seq);
        assertEquals(2, second.seq);

        // Listed by number, not by time: r1 (300) comes before r2 (100), and t's r3 is left out.
        List queued = (List) onWorker(() -> DbUtils.performTransaction(dao.database, true, false, new DatabaseQuery("s", (byte) 6)));
        assertEquals(Arrays.asList("r1", "r2"), Arrays.asList(((OutboxRow) queued.get(0)).clientRef, ((OutboxRow) queued.get(1)).clientRef));
        // The byte 3 query counts site s's pending rows, which is 2 at this point.
        assertEquals(2, onWorker(() -> DbUtils.performTransaction(dao.database, true, false, new DatabaseQuery("s", (byte) 3))));

        // Marks r1 done with server id srv-9 at time 777.
        onWorker(() -> DbUtils.performTransaction(dao.database, false, true, new OutboxStatusUpdate("srv-9", 777, "r1", (byte) 0)));
        onWorker(() -> {
            // Leaves r2 in status conflict with its message kept.
            dao.markFailed("r2", "out of stock", 888);
            return null;
        });
        OutboxRow done = (OutboxRow) onWorker(() -> DbUtils.performTransaction(dao.database, true, false, new DatabaseQuery("r1", (byte) 5)));
        assertEquals("done", done.status);
        assertEquals("srv-9", done.serverId);
        assertEquals(777, done.doneAt);
        OutboxRow conflict = (OutboxRow) onWorker(() -> DbUtils.performTransaction(dao.database, true, false, new DatabaseQuery("r2", (byte) 5)));
        assertEquals("conflict", conflict.status);
        assertEquals("out of stock", conflict.message);
        // Neither done nor conflict rows are counted, so site s drops to 0.
        assertEquals(0, onWorker(() -> DbUtils.performTransaction(dao.database, true, false, new DatabaseQuery("s", (byte) 3))));
    }

    @Test
    public void cachedResponsesAreStoredReadNewestFirstAndTrimmed() throws Exception {
        CacheDao dao = PanelSession.DATABASES.getSiteDatabase(app, "fsdb-cache").cacheDao();
        onWorker(() -> {
            // 35 pages share the base path /api/p, at times 1000 + i, from 1000 to 1034.
            for (int i = 0; i < 35; i++) {
                DbUtils.performTransaction(dao.database, false, true, new TransactionBody(dao, new CacheRow("s", "/api/p?page=" + i, "/api/p", "body" + i, 1000 + i), (byte) 0));
            }
            // Storing a key again overwrites its value and time.
            DbUtils.performTransaction(dao.database, false, true, new TransactionBody(dao, new CacheRow("s", "/api/p?page=3", "/api/p", "fresh", 5000), (byte) 0));
            return null;
        });
        assertEquals("fresh", onWorker(() -> DbUtils.performTransaction(dao.database, true, false, new DbQuery("s", "/api/p?page=3", (byte) 0))));
        // Looked up by base path, the newest entry wins: page 3 at 5000 beats page 34 at 1034.
        assertEquals("fresh", onWorker(() -> DbUtils.performTransaction(dao.database, true, false, new DbQuery("s", "/api/p", (byte) 1))));

        // Trims the base path's entries: pages 0, 1, 2, 4 and 5 are the five oldest, so 35 - 5 =
        // 30 stay.
        onWorker(() -> DbUtils.performTransaction(dao.database, false, true, new DbQuery("s", "/api/p", (byte) 2)));
        // The 30 newest stay: the renewed page 3 and pages 6 to 34.
        assertNull(onWorker(() -> DbUtils.performTransaction(dao.database, true, false, new DbQuery("s", "/api/p?page=5", (byte) 0))));
        assertEquals("body6", onWorker(() -> DbUtils.performTransaction(dao.database, true, false, new DbQuery("s", "/api/p?page=6", (byte) 0))));
        // The byte 0 list returns all of site s's cached rows, 30 after the trim.
        assertEquals(30, ((List) onWorker(() -> DbUtils.performTransaction(dao.database, true, false, new DatabaseQuery("s", (byte) 0)))).size());
    }
}
