/*
 * Drives SyncManager against a PanelBackend on loopback, seeded anew for each test. The tests
 * cover pushing queued outbox rows and a rejected token, full then incremental pulls, cache
 * warm-up with purging of old settled rows, and on-demand pulls and tick scheduling. Each test
 * makes its own signed-in account and shop through activeAccount. It then reads and writes that
 * account's database through the helpers, which all go through onWorker. The @Before and @After
 * pair start and stop the server and pin PanelSession online around every test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import backend.PanelBackend;
import ir.obrario.panel.offline.FsDb;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SyncManagerTest {
    /**
     * Static, so it keeps counting across the tests of one run and keeps generated mobiles apart.
     */
    private static int accountCount;
    private final Context app = RuntimeEnvironment.getApplication();
    private PanelBackend backend;

    @Before
    public void start() throws Exception {
        backend = PanelBackend.start();
        PanelSession.onlineOverride = true;
        // SyncManager's entry points used below take no context, so the application context is
        // handed to it first.
        SyncManager.appContext = app;
    }

    @After
    public void stop() {
        backend.stop();
        PanelSession.onlineOverride = null;
    }

    // The database refuses the main thread, so sync work runs on a worker as the app runs it.
    static Object onWorker(Callable job) throws Exception {
        try {
            return Executors.newSingleThreadExecutor().submit(job).get();
        } catch (ExecutionException e) {
            // Rethrows the job's own exception rather than the ExecutionException wrapper, so a
            // failure inside the worker surfaces as itself.
            throw (Exception) e.getCause();
        }
    }

    // a fresh signed-in account with one shop on the backend, made the active one
    private Account activeAccount() {
        // The counter plus the last three digits of nanoTime give a new mobile per call: a count
        // of 1 and a nanoTime ending in 123 give 09121000001123.
        String mobile = "0912" + (1000000 + ++accountCount) + System.nanoTime() % 1000;
        // The server must know the token and list the mobile as a member of the shop, or its
        // routes answer 401 or 403.
        String token = backend.addAccount(mobile, "Sara");
        String shop = backend.addStore(mobile, "Shop");
        PanelSession.ACCOUNTS.upsertAccount(app, mobile, "Sara", token);
        PanelSession.ACCOUNTS.setActiveAccount(app, mobile);
        PanelSession.ACCOUNTS.updateAccountSites(app, mobile, Arrays.asList(new KeyValue(shop, "Shop")), shop);
        return PanelSession.activeAccount(app);
    }

    private static FsDb db(Account account) {
        return PanelSession.DATABASES.getSiteDatabase(RuntimeEnvironment.getApplication(), account.key);
    }

    private static void insert(FsDb db, OutboxRow row) throws Exception {
        // Inserts a row exactly as the caller built it, for tests that need a settled status or an
        // old timestamp.
        onWorker(() -> DbUtils.performTransaction(db.outboxDao().database, false, true, new OutboxInsert(db.outboxDao(), row, (byte) 0)));
    }

    private static void queue(FsDb db, String ref, String shop, String kind, String data) throws Exception {
        long now = System.currentTimeMillis();
        // Queues a row the way a new op is queued, with the same moment as both of its timestamps.
        onWorker(() -> db.runInTransaction(new FactoryTask(new InsertRecordCallable(
                new OutboxRow(ref, shop, kind, data, "", now, "u", now, "", 0L, 0x800), db), (byte) 5)));
    }

    private static OutboxRow row(FsDb db, String ref) throws Exception {
        return (OutboxRow) onWorker(() -> DbUtils.performTransaction(db.outboxDao().database, true, false, new DatabaseQuery(ref, (byte) 5)));
    }

    private static ProductRow product(FsDb db, String shop, String id) throws Exception {
        return (ProductRow) onWorker(() -> db.productDao().findById(shop, id));
    }

    private static String kv(FsDb db, String shop, String key) throws Exception {
        return (String) onWorker(() -> db.kvDao().lookupValue(shop, key));
    }

    @Test
    public void pushSettlesQueuedRowsAndA401BlocksTheAccountUntilItLogsInAgain() throws Exception {
        Account sara = activeAccount();
        FsDb db = db(sara);
        // The expected message needs open-1 applied first: with a shift open, undo-1 finds no
        // entry with id none, while without one it would get no open shift.
        queue(db, "open-1", sara.shopId, "shift_open", "{\"opening\":100}");
        queue(db, "undo-1", sara.shopId, "cash_undo", "{\"id\":\"none\"}");
        // a second account whose token the server does not know
        PanelSession.ACCOUNTS.upsertAccount(app, "0935" + accountCount + System.nanoTime() % 1000, "Ali", "expired");
        Account ali = (Account) PanelSession.ACCOUNTS.loadAccounts(app).get(1);
        // Queued in the second account's own database but for the first account's shop, of which
        // that account is not yet a member.
        queue(db(ali), "open-2", sara.shopId, "shift_open", "{}");

        // The cycle is expected to push both accounts' queues; the server answers the unknown
        // token with 401.
        onWorker(() -> { SyncManager.runSyncCycle(); return null; });

        OutboxRow done = row(db, "open-1");
        assertEquals("done", done.status);
        assertEquals(backend.store(sara.shopId).openShift.getString("id"), done.serverId);
        OutboxRow conflict = row(db, "undo-1");
        assertEquals("conflict", conflict.status);
        assertEquals("no such cash entry", conflict.message);
        assertTrue(SyncManager.authBlockedAccounts.contains(ali.key));
        // A blocked account's row is left pending rather than marked as a conflict.
        assertEquals("pending", row(db(ali), "open-2").status);

        // logging in again gives a working token, and the next push clears the block
        PanelSession.ACCOUNTS.upsertAccount(app, ali.key, "", backend.addAccount(ali.key, "Ali"));
        // Without membership the server would answer 403; with it the op reaches apply, which
        // refuses a second open shift, hence the conflict.
        backend.store(sara.shopId).members.add(ali.key);
        onWorker(() -> { SyncManager.runSyncCycle(); return null; });
        assertFalse(SyncManager.authBlockedAccounts.contains(ali.key));
        assertEquals("conflict", row(db(ali), "open-2").status);
    }

    @Test
    public void firstPullIsFullAndLaterPullsBringOnlyChangesAndDeletions() throws Exception {
        Account sara = activeAccount();
        String shop = sara.shopId;
        String tea = backend.addProduct(shop, new JSONObject().put("name", "Tea").put("price", 50)).getString("id");
        backend.addCategory(shop, new JSONObject().put("name", "Drinks"));

        assertTrue((Boolean) onWorker(() -> SyncManager.pullDelta(sara, shop)));
        FsDb db = db(sara);
        assertEquals("Tea", product(db, shop, tea).name);
        assertEquals(50L, product(db, shop, tea).price);
        assertEquals(1, ((List) onWorker(() -> db.categoryDao().listForSite(shop))).size());
        String lastFull = kv(db, shop, "last_full");
        assertNotNull(lastFull);
        // The account key and the shop, joined by |, are expected in fullSyncKeys once the shop
        // has had its full pull.
        assertTrue(SyncManager.fullSyncKeys.contains(sara.key + "|" + shop));

        String coffee = backend.addProduct(shop, new JSONObject().put("name", "Coffee")).getString("id");
        // Removing a product raises the store's delete sequence, so the next pull carries the
        // whole product id list, and tea, missing from it, is dropped locally.
        backend.removeProduct(shop, tea);
        Thread.sleep(5);
        onWorker(() -> SyncManager.pullDelta(sara, shop));
        assertEquals("Coffee", product(db, shop, coffee).name);
        assertNull(product(db, shop, tea));
        // an incremental pull leaves the full pull's stamp alone
        assertEquals(lastFull, kv(db, shop, "last_full"));
    }

    @Test
    public void warmUpRefreshesCachedGetsAndTheCyclePurgesOldSettledRows() throws Exception {
        Account sara = activeAccount();
        String shop = sara.shopId;
        FsDb db = db(sara);
        backend.addProduct(shop, new JSONObject().put("name", "Tea"));
        String products = "/api/store/" + shop + "/products";
        // Seeds a stale cached body for the product list, which warmCache is expected to replace
        // with the server's current list holding Tea.
        onWorker(() -> { SyncManager.cacheResponse(db, products, "{\"stale\":true}"); return null; });
        long now = System.currentTimeMillis();
        // Eight days back is 8 * 86400000 ms; a settled row this old is expected to be purged by
        // the cycle, while the one settled now stays.
        long old = now - 8 * 86400000L;
        insert(db, new OutboxRow("old", shop, "sale", "{}", "", old, "u", old, "done", 1, 0L, "", "s1", "", old, 1L, 0L));
        insert(db, new OutboxRow("recent", shop, "sale", "{}", "", now, "u", now, "done", 1, 0L, "", "s2", "", now, 2L, 0L));
        Thread.sleep(5);

        onWorker(() -> { SyncManager.warmCache(sara, db, shop); SyncManager.runSyncCycle(); return null; });

        String cached = (String) onWorker(() -> DbUtils.performTransaction(db.cacheDao().database, true, false, new DbQuery(shop, products, (byte) 0)));
        assertTrue(cached.contains("\"Tea\""));
        assertNotNull(onWorker(() -> DbUtils.performTransaction(db.cacheDao().database, true, false, new DbQuery("", "/api/me", (byte) 0))));
        assertNotNull(kv(db, shop, "warm_at"));
        assertNull(row(db, "old"));
        assertNotNull(row(db, "recent"));
    }

    @Test
    public void requestPullAndScheduleTickStartWorkOutsideTheCycle() throws Exception {
        Account sara = activeAccount();
        String shop = sara.shopId;
        String tea = backend.addProduct(shop, new JSONObject().put("name", "Tea")).getString("id");
        // a change recorded just now makes the caller wait for the pull
        SyncManager.recordChange(shop);
        // hasPending stays true for the shop until its pull has run.
        assertTrue(SyncManager.hasPending(shop));
        onWorker(() -> { SyncManager.requestPull(sara, shop); return null; });
        assertEquals("Tea", product(db(sara), shop, tea).name);
        assertFalse(SyncManager.hasPending(shop));

        // A private scheduler lets shutdownNow drop the delayed tick, after which the shared one
        // is put back.
        ScheduledExecutorService previous = SyncManager.scheduler;
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        SyncManager.scheduler = scheduler;
        try {
            long ticks = SyncManager.tickCount;
            // Clearing the last schedule time and the pending flag keeps earlier work from folding
            // this first call into an old tick.
            SyncManager.lastScheduleAt = 0L;
            SyncManager.tickScheduled = false;
            SyncManager.scheduleTick();
            // a second call within five seconds is folded into one delayed tick
            SyncManager.scheduleTick();
            assertTrue(SyncManager.tickScheduled);
            // The scheduler has one thread, so waiting on an empty task lets whatever is already
            // due run first; the count then shows that one tick ran while the folded, delayed one
            // still waits.
            scheduler.submit(() -> { }).get();
            assertEquals(ticks + 1, SyncManager.tickCount);
        } finally {
            scheduler.shutdownNow();
            SyncManager.scheduler = previous;
        }
    }
}
