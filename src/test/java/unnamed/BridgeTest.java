/*
 * Drives the page's native bridge object as WebView would, with each call made on a separate
 * "JavaBridge" thread while the test keeps the main looper idling. Answers reach the page as
 * evaluated JavaScript, which pageGets polls for until a script contains the expected text. The
 * tests cover the fsCall dispatch table, the api proxy, the offline cache and write queue, sync
 * hooks, file saving, page printing and account switching. Shared static state in PanelSession is
 * reset around each test, and several tests point the WebView at another site to see the bridge
 * refuse it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.IPrintManager;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.provider.MediaStore;
import android.webkit.CookieManager;
import android.webkit.WebView;

import backend.PanelBackend;

import ir.obrario.panel.MainActivity;
import ir.obrario.panel.offline.FsDb;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/** The page's native bridge, called as the page calls window.ObraRioNative. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    /**
     * A fresh activity is built before each test; the bridge is the object it registered under
     * "ObraRioNative".
     */
    MainActivity activity;
    WebView webView;
    Downloader bridge;

    @Before
    public void openPanelPage() {
        // Static, so it is zeroed here to keep an earlier test's value from carrying over.
        PanelSession.backoffUntil = 0L;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.webView;
        bridge = (Downloader) shadowOf(webView).getJavascriptInterface("ObraRioNative");
        // Reporting a panel URL makes the bridge treat the page as the panel; tests later report
        // another site to see refusals.
        webView.getWebViewClient().doUpdateVisitedHistory(webView, "https://panel.example/dashboard", false);
    }

    @After
    public void reset() {
        // Static; left set, it would carry one test's forced online or offline state into the
        // next.
        PanelSession.onlineOverride = null;
    }

    /** Waits for a script that contains text to reach the page, and returns it. */
    String pageGets(String text) throws Exception {
        // Only the most recently evaluated script is checked, so an answer overwritten by a later
        // one is missed; the wait gives up after about 5 seconds.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String js = shadowOf(webView).getLastEvaluatedJavascript();
            if (js != null && js.contains(text)) return js;
            Thread.sleep(10);
        }
        fail("the page got no " + text + ", last: " + shadowOf(webView).getLastEvaluatedJavascript());
        return null;
    }

    /** Calls the interface as WebView does, on its own JavaBridge thread, and returns the answer. */
    <T> T page(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        // A separate thread mirrors WebView calling the interface off the main thread, so the
        // bridge's hand-offs to the main thread are exercised.
        new Thread(task, "JavaBridge").start();
        while (!task.isDone()) shadowOf(Looper.getMainLooper()).idle();
        // One more idle runs anything posted just as the call returned; task.get then rethrows any
        // exception from the call.
        shadowOf(Looper.getMainLooper()).idle();
        return task.get();
    }

    String answer(String id) throws Exception {
        return pageGets("__fsNative.done(\"" + id + "\",");
    }

    @Test
    public void fsCallAnswersEachNameUnderItsCallbackId() throws Exception {
        // Each row is the method name, its JSON argument array and the text expected right after
        // the callback id in the answer.
        String[][] calls = {
                {"fsAppInfo", "[]", "true,{\"app\":\"samplepanel\""},
                {"fsSetTitle", "[\"  Till 2 \"]", "true,null"},
                {"fsSetIcon", "[\"data:image/png;base64,!!\"]", "true,null"},
                {"fsSyncShortcut", "[]", "true,null"},
                {"fsSetHome", "[\"https://panel.example/store?site=s1\"]", "true,null"},
                {"fsOpenExternal", "[\"https://example.org/help\"]", "true,null"},
                {"fsOpenExternal", "[\"javascript:alert(1)\"]", "false,\"bad url\""},
                {"fsOnline", "[]", "true,"},
                {"fsPrinterList", "[]", "true,[{\"name\":"},
                {"fsPaperSize", "[\"Android print\"]", "true,210"},
                {"fsPaperSize", "[\"nowhere\"]", "false,\"Printer not found: nowhere\""},
                {"fsPrintRaw", "[\"nowhere\",\"AAEC\"]", "false,\"Printer not found: nowhere\""},
                {"fsPrintImage", "[\"\",\"Android print\"]", "false,\"Invalid data\""},
                {"fsStationSet", "[{}]", "false,\"not signed in\""},
                {"fsStationInfo", "[]", "true,{"},
                {"fsStationStop", "[]", "true,null"},
                {"fsNoSuchName", "[]", "false,\"unknown method fsNoSuchName\""},
        };
        for (int i = 0; i < calls.length; i++) {
            String[] call = calls[i];
            // id and call are copied into locals because the lambda cannot capture the loop
            // variable i.
            String id = "c" + i;
            page(() -> { bridge.fsCall(id, call[0], call[1]); return null; });
            String js = answer("c" + i);
            assertTrue(calls[i][0] + ": " + js, js.contains("\"c" + i + "\"," + calls[i][2]));
        }
        // fsPrinters answers with the next printer scan; fsAddNetworkPrinter when its dialog closes.
        shadowOf(activity.getApplication()).grantPermissions("android.permission.BLUETOOTH_CONNECT");
        page(() -> { bridge.fsCall("p1", "fsPrinters", "[]"); return null; });
        assertTrue(answer("p1").contains("\"p1\",true,[{\"name\":"));
        page(() -> { bridge.fsCall("p2", "fsAddNetworkPrinter", "[]"); return null; });
        // Dismissing the add-printer dialog is what sends the p2 answer.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        assertTrue(answer("p2").contains("\"p2\",true,null"));

        // The title set earlier by fsSetTitle was trimmed of its surrounding spaces.
        assertEquals("Till 2", activity.getTitle().toString());
        assertEquals("https://panel.example/store?site=s1", activity.getAppPrefs().getString("home", null));
        // Only the https link opened an activity; the javascript: one was refused.
        assertEquals("https://example.org/help", shadowOf(activity).getNextStartedActivity().getDataString());

        // A signed-in page makes this device a print station, and can stop it again.
        CookieManager.getInstance().setCookie("https://panel.example", "obrario_token=0123456789abcdef0123");
        String station = "{\"site\":\"0123456789abcdef01234567\",\"id\":\"till-01\",\"name\":\"Till\",\"printers\":[]}";
        page(() -> { bridge.fsCall("s1", "fsStationSet", "[" + station + "]"); return null; });
        assertTrue(answer("s1").contains("\"s1\",true,{"));
        SharedPreferences settings = activity.getSharedPreferences("print_station", 0);
        assertEquals("till-01", settings.getString("id", null));
        // A site of "x" is refused with Invalid data, while the 24-character site above was
        // accepted.
        page(() -> { bridge.fsCall("s2", "fsStationSet", "[{\"site\":\"x\",\"id\":\"till-01\"}]"); return null; });
        assertTrue(answer("s2").contains("\"s2\",false,\"Invalid data\""));
        page(() -> { bridge.fsCall("s3", "fsStationStop", "[]"); return null; });
        answer("s3");
        // fsStationStop removes the saved station id.
        assertNull(settings.getString("id", null));

        // A page that is not the panel is refused under the same id.
        webView.getWebViewClient().doUpdateVisitedHistory(webView, "https://other.example/", false);
        page(() -> { bridge.fsCall("c99", "fsAppInfo", "[]"); return null; });
        assertTrue(answer("c99").contains("\"c99\",false,\"Not allowed on this page\""));
    }

    @Test
    public void apiAnswersWithWhatTheOfflineApiComputed() throws Exception {
        PanelBackend backend = PanelBackend.start();
        String token = backend.addAccount("09120000001", "Sara");
        CookieManager.getInstance().setCookie("https://panel.example", "obrario_token=" + token);
        PanelSession.onlineOverride = true;
        // A lowercase "get" is accepted; the answer carries status 200 and the account's mobile
        // number.
        page(() -> { bridge.api("a1", "get", "/api/me", "", "en"); return null; });
        String js = pageGets("__fsApi.done(\"a1\",");
        assertTrue(js, js.startsWith("window.__fsApi&&window.__fsApi.done(\"a1\",200,"));
        assertTrue(js, js.contains("09120000001"));

        PanelSession.onlineOverride = false;
        page(() -> { bridge.api("a2", "GET", "/api/me", "", "en"); return null; });
        // Forced offline, the same route answers 503 with an offline body instead of reaching the
        // backend.
        assertTrue(pageGets("done(\"a2\",").contains("\"a2\",503,\"{\\\"success\\\":false,\\\"offline\\\":true}\""));

        webView.getWebViewClient().doUpdateVisitedHistory(webView, "https://other.example/", false);
        page(() -> { bridge.api("a3", "GET", "/api/me", "", "en"); return null; });
        // On another site the api answers 403.
        assertTrue(pageGets("done(\"a3\",").contains("\"a3\",403,"));
    }

    @Test
    public void offlineStoreCallsWorkOnTheSiteDatabaseAndSyncState() throws Exception {
        String shop = "0123456789abcdef01234567";
        String route = "/api/store/" + shop + "/products";
        // The account exists only in local storage; no backend runs in this test.
        PanelSession.ACCOUNTS.upsertAccount(activity, "09120000002", "Reza", "tok");
        PanelSession.ACCOUNTS.setActiveAccount(activity, "09120000002");
        PanelSession.onlineOverride = false;

        assertEquals("{\"hit\":false}", page(() -> bridge.cacheExact(route)));
        page(() -> { bridge.cachePut(route, "{\"items\":[1]}"); return null; });
        // An empty task is submitted to cacheExecutor and awaited, so the write queued before it
        // is done before the read.
        bridge.cacheExecutor.submit(() -> { }).get();
        assertEquals("{\"hit\":true,\"body\":\"{\\\"items\\\":[1]}\"}", page(() -> bridge.cacheExact(route)));
        assertEquals("{\"status\":200,\"body\":\"{\\\"items\\\":[1]}\"}", page(() -> bridge.cacheGet(route, "")));
        // a query's copy is kept and found apart from the plain route's
        page(() -> { bridge.cachePut(route + "?status=done", "{\"items\":[2]}"); return null; });
        bridge.cacheExecutor.submit(() -> { }).get();
        // The query string keys its own copy, apart from the plain route's body stored earlier.
        assertEquals("{\"status\":200,\"body\":\"{\\\"items\\\":[2]}\"}", page(() -> bridge.cacheGet(route, "?status=done")));

        // Forced offline, a store write is planned for the queue; on another site the same call
        // answers "online".
        assertEquals("queue", page(() -> bridge.writePlan("post", "/api/store/" + shop + "/customers")));

        // The count may be missing before the first mark, so null is read as 0 before expecting
        // one more.
        Long before = (Long) SyncManager.dirtyCounts.get("products");
        page(() -> { bridge.syncDirty("products"); return null; });
        assertEquals((before == null ? 0L : before) + 1L, SyncManager.dirtyCounts.get("products"));
        // A name that is not a valid model name is not counted.
        page(() -> { bridge.syncDirty("Bad Model!"); return null; });
        assertFalse(SyncManager.dirtyCounts.containsKey("Bad Model!"));
        page(() -> { bridge.syncDirtyWrite("/api/store/" + shop + "/orders"); return null; });
        page(() -> { bridge.syncNow(); return null; });
        assertTrue(new JSONObject(page(() -> bridge.syncStatus())).has("pending"));

        assertTrue(page(() -> bridge.isOffline()));
        assertFalse(page(() -> bridge.validated()));
        PanelSession.onlineOverride = true;
        assertTrue(page(() -> bridge.validated()));
        // netSeen(true) marks the network as seen, so isOffline turns false while the override
        // stays on.
        page(() -> { bridge.netSeen(true); return null; });
        assertFalse(page(() -> bridge.isOffline()));

        page(() -> { bridge.chipShown(true); return null; });
        assertTrue(activity.syncUi.pillDismissed);
        page(() -> { bridge.openSyncSheet(); return null; });
        assertNotNull(activity.syncUi.overlay);
        assertTrue(activity.syncUi.panelOpen);

        // Another site gets neither the cache nor the queue.
        webView.getWebViewClient().doUpdateVisitedHistory(webView, "https://other.example/", false);
        assertEquals("{\"hit\":false}", page(() -> bridge.cacheExact(route)));
        // Another site gets 403 with an empty body, and the cache miss above, even for a route
        // that was stored.
        assertEquals("{\"status\":403,\"body\":\"{}\"}", page(() -> bridge.cacheGet(route, "en")));
        assertEquals("online", page(() -> bridge.writePlan("POST", route)));
    }

    @Test
    public void enqueuedShiftAndSaleCountInTheShiftAndArePushedUnderTheirKinds() throws Exception {
        PanelBackend backend = PanelBackend.start();
        String token = backend.addAccount("09120000005", "Sara");
        String shop = backend.addStore("09120000005", "Shop");
        String tea = backend.addProduct(shop, new JSONObject().put("name", "Tea").put("price", 500).put("quantity", 10)).getString("id");
        PanelSession.ACCOUNTS.upsertAccount(activity, "09120000005", "Sara", token);
        PanelSession.ACCOUNTS.setActiveAccount(activity, "09120000005");
        webView.getWebViewClient().doUpdateVisitedHistory(webView, "https://panel.example/store?site=" + shop, false);
        PanelSession.onlineOverride = false;

        page(() -> bridge.enqueue("open-0001", "shift_open", "", "{\"opening\":100}", "1700000000000", "Sara"));
        JSONObject queued = new JSONObject(page(() -> bridge.enqueue("sale-0001", "sale", "open-0001",
                "{\"items\":[{\"product_id\":\"" + tea + "\",\"qty\":2,\"price\":500}]}", "1700000001000", "Sara")));
        assertEquals("sale-0001", new JSONObject(queued.getString("body")).getString("client_ref"));
        FsDb db = activity.getOfflineApi().getOfflineDb();
        // Reads the queued sale back from the offline outbox by its client ref.
        OutboxRow sale = (OutboxRow) DbUtils.performTransaction(db.outboxDao().database, true, false, new DatabaseQuery("sale-0001", (byte) 5));
        assertEquals(Arrays.asList("sale", shop, "open-0001", 1700000001000L, "Sara"), Arrays.asList(sale.kind, sale.siteId, sale.shiftRef, sale.at, sale.by));
        assertEquals(tea, new JSONObject(sale.data).getJSONArray("items").getJSONObject(0).getString("product_id"));
        JSONObject open = Decision.buildShiftState(db, shop).open;
        // Two teas at 500 each give the shift total of 1000.
        assertEquals(1000L, open.getJSONObject("totals").getLong("total"));

        PanelSession.onlineOverride = true;
        // One sync cycle runs on the sync executor and is awaited, so the backend checks below see
        // the pushed shift and sale.
        SyncManager.syncExecutor.submit(() -> { SyncManager.runSyncCycle(); return null; }).get();
        assertNotNull(backend.store(shop).openShift);
        assertEquals(1, backend.store(shop).orders.size());
        // Stock drops from 10 to 8 by the 2 teas sold.
        assertEquals(8L, backend.store(shop).products.get(tea).getLong("quantity"));
        backend.stop();
    }

    @Test
    public void saveBase64SavesTheFile() throws Exception {
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        ShadowContentResolver downloads = shadowOf(activity.getContentResolver());
        // The insert's Uri should match the one registered just below, so the saved bytes land in
        // file.
        downloads.setNextDatabaseIdForInserts(0);
        downloads.registerOutputStream(Uri.parse(MediaStore.Downloads.EXTERNAL_CONTENT_URI + "/1"), file);
        page(() -> { bridge.saveBase64("note.txt", "text/plain", "aGVsbG8="); return null; });
        // The save finishes off the test thread; up to about 3 seconds are allowed for its toast.
        for (int i = 0; i < 300 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), ShadowToast.getTextOfLatestToast().contains("note.txt"));
        assertEquals("note.txt", downloads.getInsertStatements().get(0).getContentValues().getAsString("_display_name"));
        // The Base64 data was decoded before being written, so the file holds the text and not the
        // Base64.
        assertEquals("hello", file.toString("UTF-8"));
    }

    @Test
    public void printPageHandsTheWebViewToTheSystemPrintService() throws Exception {
        List<String> jobs = new ArrayList<>();
        PrintManager printManager = (PrintManager) activity.getSystemService("print");
        // The system print service is a stand-in that keeps the job names it is given.
        Field context = PrintManager.class.getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(printManager, activity);
        Field service = PrintManager.class.getDeclaredField("mService");
        service.setAccessible(true);
        service.set(printManager, Proxy.newProxyInstance(IPrintManager.class.getClassLoader(), new Class[] {IPrintManager.class}, (proxy, method, args) -> {
            if (method.getName().equals("print")) jobs.add((String) args[0]);
            return null;
        }));
        // Robolectric's WebView makes no print adapter; this one stands in for the page's.
        PrintDocumentAdapter pageAdapter = new PrintDocumentAdapter() {
            @Override public void onLayout(PrintAttributes a, PrintAttributes b, CancellationSignal c, LayoutResultCallback d, Bundle e) { }
            @Override public void onWrite(PageRange[] p, ParcelFileDescriptor f, CancellationSignal c, WriteResultCallback w) { }
        };
        WebView printable = new WebView(activity) {
            @Override public PrintDocumentAdapter createPrintDocumentAdapter(String name) { return pageAdapter; }
        };
        // The bridge prints from activity.webView, so swapping it in makes the print call use the
        // adapter above.
        activity.webView = printable;
        page(() -> { bridge.printPage("  Receipt 7 "); return null; });
        page(() -> { bridge.printPage(" "); return null; });
        // The first name is trimmed; a blank name falls back to "Fast Sit".
        assertEquals(Arrays.asList("Receipt 7", "Fast Sit"), jobs);
    }

    @Test
    public void choosingAnotherAccountSignsItInAndOpensItsStore() throws Exception {
        PanelSession.ACCOUNTS.upsertAccount(activity, "09120000003", "Nima", "tok-nima");
        PanelSession.ACCOUNTS.upsertAccount(activity, "09120000004", "Mina", "tok-mina");
        PanelSession.ACCOUNTS.updateAccountSites(activity, "09120000004", Arrays.asList(new KeyValue("s9", "Shop")), "s9");
        // The test expects loadAccounts to list the accounts in the order they were added, Nima
        // first.
        List accounts = PanelSession.ACCOUNTS.loadAccounts(activity);

        // Choosing Nima sets her token cookie, makes her the active account and loads the
        // dashboard, since she has no saved store.
        new BackgroundAction(accounts.get(0), SyncManager.state, activity.syncUi, (byte) 2).run();
        assertTrue(CookieManager.getInstance().getCookie("https://panel.example").contains("obrario_token=tok-nima"));
        assertEquals("09120000003", PanelSession.activeAccountKey(activity));
        assertEquals("https://panel.example/dashboard", shadowOf(webView).getLastLoadedUrl());

        new BackgroundAction(accounts.get(1), SyncManager.state, activity.syncUi, (byte) 2).run();
        assertTrue(CookieManager.getInstance().getCookie("https://panel.example").contains("obrario_token=tok-mina"));
        // Mina has s9 saved as her chosen site, so her store page opens instead of the dashboard.
        assertEquals("https://panel.example/store?site=s9", shadowOf(webView).getLastLoadedUrl());
    }
}
