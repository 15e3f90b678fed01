/*
 * Drives the offline request handler taken from a Robolectric MainActivity and checks its
 * HTTP-style answers by status and JSON body. Each test registers and activates its own account,
 * forces the session offline, and seeds that account's site database through the same transaction
 * helpers FsDbTest exercises. Handler calls run on a worker thread through onWorker. tearDown
 * resets the static PanelSession fields and cookies, so one test's online state, backoff or token
 * does not reach the next.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;

import backend.PanelBackend;
import ir.obrario.panel.MainActivity;
import ir.obrario.panel.offline.FsDb;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DecisionTest {
    /**
     * Site id used in every STORE route and in most seeded rows; the first test uses the backend's
     * own shop id instead.
     */
    static final String SHOP = "0123456789abcdef01234567";
    static final String STORE = "/api/store/" + SHOP;
    /**
     * Static so it keeps counting across test instances, since JUnit builds a new instance per
     * test; the first mobile built is 0912000001.
     */
    static int accounts;
    // each test has its own account, so its own database
    String mobile = "091200000" + (++accounts);
    MainActivity activity;
    /**
     * Handler under test, taken from the activity that setUp creates anew for every test.
     */
    Decision api;
    /**
     * Site database of this test's account, used to seed rows and to inspect the outbox directly.
     */
    FsDb db;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).create().get();
        api = activity.getOfflineApi();
        // Registered with token t0; the first test overwrites it with a token issued by its
        // backend.
        PanelSession.ACCOUNTS.upsertAccount(activity, mobile, "Sara", "t0");
        PanelSession.ACCOUNTS.setActiveAccount(activity, mobile);
        // false forces the offline path; tearDown puts null back.
        PanelSession.onlineOverride = false;
        db = PanelSession.DATABASES.getSiteDatabase(activity, mobile);
    }

    @After
    public void tearDown() {
        // These fields are static and outlive the test instance, so leaving them set would change
        // the next test's online or offline decision.
        PanelSession.onlineOverride = null;
        PanelSession.failureCount = 0;
        PanelSession.backoffUntil = 0L;
        // The first test sets a token cookie in the shared CookieManager that must not carry over
        // to later tests.
        CookieManager.getInstance().removeAllCookies(null);
    }

    // The database refuses the main thread, so calls run on a worker as the bridge runs them.
    static Object onWorker(Callable job) throws Exception {
        try {
            // get() blocks, so the test thread waits for the job's result before asserting.
            return Executors.newSingleThreadExecutor().submit(job).get();
        } catch (ExecutionException e) {
            // Unwrapped so tests see the handler's own exception instead of ExecutionException.
            throw (Exception) e.getCause();
        }
    }

    /**
     * Uses language en, asserts the status with the body as the failure message, and parses the
     * body, so a body that is not a JSON object fails here.
     */
    JSONObject call(int code, String method, String route, String body) throws Exception {
        HttpResponse r = (HttpResponse) onWorker(() -> api.handleRequest(method, route, body, "en"));
        assertEquals(r.body, code, r.code);
        return new JSONObject(r.body);
    }

    /**
     * Writes all rows in one write transaction on a worker; FsDbTest shows that a row with an
     * existing site and id replaces the stored one.
     */
    void seed(ProductRow... rows) throws Exception {
        ProductDao dao = db.productDao();
        onWorker(() -> DbUtils.performTransaction(dao.database, false, true, new DaoListOperation(dao, Arrays.asList(rows), (byte) 5)));
    }

    /**
     * The code is C plus the id, and the short code drops the id's first character, so p3 gives C
     * p3 and 3, which is why the query #3 finds Black tea. Both later timestamps take created,
     * which drives the newest-first default order.
     */
    static ProductRow product(String site, String id, String name, String cat, long price, long qty, long created) throws Exception {
        String json = new JSONObject().put("id", id).put("name", name).put("price", price).put("quantity", qty).toString();
        return new ProductRow(site, id, name, "C" + id, id.substring(1), cat, "", price, "", json, qty, created, created, "");
    }

    /**
     * Keeps answer order; an answer without a products array fails on the null it gets back.
     */
    static List<String> names(JSONObject answer) {
        JSONArray products = answer.optJSONArray("products");
        String[] out = new String[products.length()];
        for (int i = 0; i < out.length; i++) out[i] = products.optJSONObject(i).optString("name");
        return Arrays.asList(out);
    }

    @Test
    public void onlineCallsReachTheBackendAndOfflineReadsComeFromTheDatabase() throws Exception {
        // The backend product's name and price differ from the stored copy seeded below, so each
        // answer shows which source it came from.
        PanelBackend backend = PanelBackend.start();
        String token = backend.addAccount(mobile, "Sara");
        String shop = backend.addStore(mobile, "Shop");
        backend.addProduct(shop, new JSONObject().put("id", "p1").put("name", "Online tea").put("price", 500));
        // Replaces t0 with the backend's token so the online calls below are authorised.
        PanelSession.ACCOUNTS.upsertAccount(activity, mobile, "Sara", token);
        CookieManager.getInstance().setCookie("https://panel.example", "obrario_token=" + token);
        seed(product(shop, "p1", "Stored tea", "", 400, 2, 1));
        try {
            JSONObject local = call(200, "GET", "/api/store/" + shop + "/products", "");
            assertEquals(Arrays.asList("Stored tea"), names(local));
            assertTrue(local.getBoolean("offline"));
            // Offline, a route with no local answer gets 503 rather than being proxied.
            assertEquals(503, ((HttpResponse) onWorker(() -> api.proxyOrOffline("GET", "/api/my-shops", ""))).code);

            // Once forced online, the same product read is answered by the backend, with its own
            // name.
            PanelSession.onlineOverride = true;
            assertEquals(Arrays.asList("Online tea"), names(call(200, "GET", "/api/store/" + shop + "/products", "")));
            HttpResponse proxied = (HttpResponse) onWorker(() -> api.proxyOrOffline("GET", "/api/my-shops", ""));
            assertEquals(shop, new JSONObject(proxied.body).getJSONArray("shops").getJSONObject(0).getString("id"));
        } finally {
            // In finally so a failed assertion does not leave the backend running.
            backend.stop();
        }
    }

    @Test
    public void offlineProductReadsFollowTheQuery() throws Exception {
        // p4 belongs to another site, so every query below must leave it out even though its name
        // contains tea.
        seed(product(SHOP, "p1", "Green tea", "c1", 500, 5, 1), product(SHOP, "p2", "Coffee", "c2", 900, 0, 2),
                product(SHOP, "p3", "Black tea", "c1", 700, 3, 3), product("other", "p4", "Tea elsewhere", "c1", 100, 1, 4));
        // The query matches Green tea and Black tea for a total of 2; price_desc orders them 700
        // then 500, and with one per page, page 2 holds Green tea.
        JSONObject page = call(200, "GET", STORE + "/products?q=%20tea&sort=price_desc&per=1&page=2", "");
        assertEquals(Arrays.asList("Green tea"), names(page));
        assertEquals(2, page.getInt("total"));
        // Coffee is the only c2 row, and its quantity of 0 matches out_of_stock.
        assertEquals(Arrays.asList("Coffee"), names(call(200, "GET", STORE + "/products?category=c2&status=out_of_stock", "")));
        // newest first by default; "#3" matches the short code
        assertEquals(Arrays.asList("Black tea", "Coffee", "Green tea"), names(call(200, "GET", STORE + "/products", "")));
        assertEquals(Arrays.asList("Black tea"), names(call(200, "GET", STORE + "/products?q=%233", "")));

        HttpResponse one = (HttpResponse) onWorker(() -> api.offlineProductResponse(STORE + "/products/p2", "en"));
        assertEquals("Coffee", new JSONObject(one.body).getJSONObject("product").getString("name"));
        // An unknown id, p9, gets 503 rather than 404.
        assertEquals(503, ((HttpResponse) onWorker(() -> api.offlineProductResponse(STORE + "/products/p9", "en"))).code);

        ListLoader categories = db.categoryDao();
        List rows = Arrays.asList(new CategoryRow(0, SHOP, "c1", "{\"id\":\"c1\",\"name\":\"Tea\"}"));
        onWorker(() -> DbUtils.performTransaction(categories.database, false, true, new DaoListOperation(categories, rows, (byte) 1)));
        JSONObject cats = call(200, "GET", STORE + "/categories", "");
        assertEquals("Tea", cats.getJSONArray("categories").getJSONObject(0).getString("name"));
    }

    @Test
    public void offlineShiftCashAndSaleWritesAreQueuedAndAnswered() throws Exception {
        seed(product(SHOP, "p1", "Green tea", "c1", 500, 5, 1));
        // With no open shift, a cash entry is refused with 409 and need_shift; a JSON array body
        // for open gets 400.
        assertTrue(call(409, "POST", STORE + "/pos-shift/cash", "{\"type\":\"in\",\"amount\":20}").getBoolean("need_shift"));
        call(400, "POST", STORE + "/pos-shift/open", "[]");

        JSONObject opened = call(200, "POST", STORE + "/pos-shift/open", "{\"opening\":100}");
        assertEquals(1, opened.getJSONObject("shift").getInt("number"));
        String cashRef = call(200, "POST", STORE + "/pos-shift/cash", "{\"type\":\"in\",\"amount\":20}").getString("client_ref");
        // Two units at 500 make a line sum of 1000, and the discount of 100 leaves a total of 900.
        JSONObject sale = call(200, "POST", STORE + "/pos-order", "{\"items\":[{\"product_id\":\"p1\",\"qty\":2}],\"pay\":\"cash\",\"discount\":100}");
        assertTrue(sale.getString("order_number").startsWith("L"));
        assertEquals("Green tea", sale.getJSONArray("lines").getJSONObject(0).getString("name"));
        assertEquals(1000, sale.getJSONArray("lines").getJSONObject(0).getLong("sum"));
        assertEquals(900, sale.getLong("total"));
        // Expected cash is opening 100 plus cash-in 20 plus the sale's 900, which is 1020; undoing
        // the cash-in leaves 1000.
        assertEquals(1000, call(200, "POST", STORE + "/pos-shift/cash/undo", "{\"id\":\"" + cashRef + "\"}").getJSONObject("shift").getDouble("expected"), 0);
        // Counted 990 against an expected 1000 gives a diff of -10.
        JSONObject closed = call(200, "POST", STORE + "/pos-shift/close", "{\"counted\":990}").getJSONObject("closed");
        assertEquals(-10, closed.getDouble("diff"), 0);

        // Open, cash-in, sale, undo and close each queued one row. The first row carries the
        // open's client_ref, and the last is the close, numbered 5.
        List queued = (List) onWorker(() -> db.outboxDao().listForSite(SHOP));
        assertEquals(5, queued.size());
        OutboxRow last = (OutboxRow) queued.get(4);
        assertEquals("shift_close", last.kind);
        assertEquals(5, last.seq);
        assertEquals(opened.getString("client_ref"), ((OutboxRow) queued.get(0)).clientRef);
        // the sale's stock stays held in the offline list
        assertEquals(3, call(200, "GET", STORE + "/products", "").getJSONArray("products").getJSONObject(0).getLong("quantity"));
    }

    @Test
    public void currentShiftReplaysQueuedOpsOverTheStoredSnapshot() throws Exception {
        // A stored shift numbered 7 and already open with 50 in cash; a VAT setting of 9 is stored
        // beside it.
        String id = "aaaaaaaaaaaaaaaaaaaaaaaa";
        JSONObject snapshot = new JSONObject().put("id", id).put("number", 7).put("status", "open").put("opening", 50)
                .put("expected", 50).put("totals", new JSONObject()).put("entries", new JSONArray());
        onWorker(() -> {
            Decision.storeShift(db, SHOP, snapshot);
            db.kvDao().runTransaction(new KvRow(SHOP, "vat", "{\"enabled\":true,\"rate\":9}"));
            return null;
        });
        // The queued cash-out of 10 is replayed over the snapshot, so the shift read below expects
        // 50 - 10 = 40 and shows pay_out 10.
        call(200, "POST", STORE + "/pos-shift/cash", "{\"type\":\"out\",\"amount\":10}");
        JSONObject shift = call(200, "GET", STORE + "/pos-shift", "").getJSONObject("shift");
        assertEquals(id, shift.getString("id"));
        assertEquals(40, shift.getDouble("expected"), 0);
        assertEquals(10, shift.getJSONObject("totals").getDouble("pay_out"), 0);

        JSONObject report = call(200, "GET", STORE + "/pos-shift/report", "");
        assertEquals(40, report.getJSONObject("shift").getDouble("expected"), 0);
        // The rate comes from the vat value stored in the key-value table.
        assertEquals(9, report.getInt("vat_rate"));
        JSONObject history = call(200, "GET", STORE + "/pos-shift/history", "");
        assertEquals(id, history.getJSONArray("shifts").getJSONObject(0).getString("id"));
        // A report for any id other than the stored shift's is 404.
        call(404, "GET", STORE + "/pos-shift/report?id=bbbbbbbbbbbbbbbbbbbbbbbb", "");

        call(200, "POST", STORE + "/pos-shift/close", "{\"counted\":40}");
        // After shift 7 is closed, the next open is numbered 7 + 1 = 8.
        assertEquals(8, call(200, "POST", STORE + "/pos-shift/open", "{}").getJSONObject("shift").getInt("number"));
    }

    @Test
    public void writesAreQueuedDirectOrRefusedByRoute() throws Exception {
        assertEquals("online", onWorker(() -> api.resolveMode("POST", STORE + "/payment/settings")));
        assertEquals("queue", onWorker(() -> api.resolveMode("POST", STORE + "/products")));
        // On an online-only route, queueWrite answers 503 with online_only instead of queueing, so
        // the first outbox row read below is the product write.
        HttpResponse refused = (HttpResponse) onWorker(() -> api.queueWrite("POST", STORE + "/payment/settings", "{}", new JSONObject(), "ref-1", "en"));
        assertEquals(503, refused.code);
        assertTrue(new JSONObject(refused.body).getBoolean("online_only"));

        JSONObject headers = new JSONObject().put("Content-Type", "application/json").put("Authorization", "x").put("X-Trace", "1");
        // The lower-case method is stored as POST, and of the three headers only two are kept,
        // without Authorization.
        HttpResponse kept = (HttpResponse) onWorker(() -> api.queueWrite("post", STORE + "/products", "{\"name\":\"Tea\"}", headers, "ref-1", "en"));
        assertEquals("ref-1", new JSONObject(kept.body).getString("client_ref"));
        // A ref containing a space and an exclamation mark is not used as given.
        HttpResponse renamed = (HttpResponse) onWorker(() -> api.queueWrite("POST", STORE + "/products", "{}", new JSONObject(), "bad ref!", "en"));
        assertFalse(new JSONObject(renamed.body).getString("client_ref").equals("bad ref!"));
        OutboxRow row = (OutboxRow) ((List) onWorker(() -> db.outboxDao().listForSite(SHOP))).get(0);
        JSONObject request = new JSONObject(row.data);
        assertEquals("POST", request.getString("method"));
        JSONObject kept2 = request.getJSONObject("headers");
        assertEquals(2, kept2.length());
        assertFalse(kept2.has("Authorization"));

        // Once online, this site's product route still resolves to queue while the same route for
        // another site resolves to direct.
        PanelSession.onlineOverride = true;
        assertEquals("queue", onWorker(() -> api.resolveMode("POST", STORE + "/products")));
        assertEquals("direct", onWorker(() -> api.resolveMode("POST", "/api/store/bbbbbbbbbbbbbbbbbbbbbbbb/products")));
    }
}
