/*
 * Exercises the print station end to end under Robolectric. Each test starts a PanelBackend and a
 * LanPrinter on a free local port and signs up a fresh account and store. It then drives
 * PrintStationService, its poller threads, PrintStationBoot and the page bridge against them.
 * Settings reach the service through the "print_station" shared preferences, written either by
 * configure or by the bridge's fsStationSet call. Printers are named host:port, so jobs land on a
 * LanPrinter whose received bytes the test reads back. Every service controller and thread a test
 * starts is recorded so stop can destroy and join it.
 */
package ir.obrario.panel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;
import android.webkit.CookieManager;

import backend.PanelBackend;
import lanprinter.LanPrinter;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPowerManager;

import unnamed.Downloader;
import unnamed.PrintSetup;
import unnamed.PrintStationPoller;

/**
 * NATIVE graphics gives real bitmap pixels and PNG compression, which png() and the ZPL conversion
 * checks depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintStationTest {
    /**
     * Static, so it keeps counting across the tests of this class and every test signs up under a
     * different mobile number.
     */
    private static int accountCount;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Threads to interrupt and join in stop; it holds both poller threads and the service's own
     * loops once a test adds them.
     */
    private final List<Thread> threads = new ArrayList<>();
    /**
     * Controllers made by service(); stop destroys whatever a test has not already destroyed and
     * removed itself.
     */
    private final List<ServiceController<PrintStationService>> services = new ArrayList<>();
    private PanelBackend backend;
    private LanPrinter printer;
    private String token;
    /**
     * Store id returned by addStore; it is the "site" in the station settings and the key under
     * which backend jobs and stations are kept.
     */
    private String site;

    @Before
    public void start() throws Exception {
        backend = PanelBackend.start();
        // Port 0 lets the system pick a free port, which port() then reports for the printer's
        // name.
        printer = LanPrinter.start("127.0.0.1", 0);
        // These static flags outlive a single test, so they are reset here before any service or
        // poller can read an earlier test's values.
        PrintStationService.running = false;
        PrintStationService.lastAliveMillis = 0;
        PrintStationService.serverDown = false;
        // Example: the first test gets "09131000001" followed by up to three digits of the nano
        // clock, so reruns in one JVM do not reuse a number.
        String mobile = "0913" + (1000000 + ++accountCount) + System.nanoTime() % 1000;
        token = backend.addAccount(mobile, "Sara");
        site = backend.addStore(mobile, "Shop");
    }

    @After
    public void stop() throws Exception {
        // Cleared first so the loops see the stop before the services are destroyed and the
        // threads interrupted.
        PrintStationService.running = false;
        for (ServiceController<PrintStationService> controller : services) controller.destroy();
        backend.stop();
        for (Thread thread : threads) {
            thread.interrupt();
            thread.join(5000);
            // A thread still alive after a 5-second join fails the test instead of leaking into
            // the next one.
            assertFalse(thread.getName() + " still runs", thread.isAlive());
        }
        printer.close();
    }

    // the "print_station" settings as fsStationSet writes them
    private void configure(JSONArray printers) {
        // apply writes to disk later, but the in-memory preferences hold the values at once, so
        // the service sees them straight away.
        app.getSharedPreferences("print_station", 0).edit().putString("site", site).putString("id", "till-1")
                .putString("name", "Till").putString("printers", printers.toString()).putString("token", token).apply();
    }

    private JSONObject lan(String id, String role, LanPrinter target) throws Exception {
        // The host:port name is what the service connects to; the role and id are what jobs select
        // a printer by.
        return new JSONObject().put("id", id).put("role", role).put("name", "127.0.0.1:" + target.port());
    }

    private PrintStationService service(Intent intent) {
        // Only create runs here; onStartCommand runs only where a test calls startCommand, so the
        // other tests use the service with no loop started.
        ServiceController<PrintStationService> controller = Robolectric.buildService(PrintStationService.class, intent).create();
        services.add(controller);
        return controller.get();
    }

    private Thread poller(PrintStationService service, int kind) {
        // Daemon, so a poller that never stops cannot keep the JVM alive; it is also recorded for
        // stop to interrupt and join.
        Thread thread = new Thread(new PrintStationPoller(service, (byte) kind), "poller-" + kind);
        thread.setDaemon(true);
        threads.add(thread);
        thread.start();
        return thread;
    }

    private static void waitFor(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Polls the condition every 50 ms and fails with the given text once 10 seconds pass
        // without it holding.
        for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean(); Thread.sleep(50)) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
        }
    }

    /**
     * Returns a solid 16 by 4 PNG as Base64; NO_WRAP keeps it free of line breaks so it goes into
     * job JSON as one string.
     */
    private static String png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(16, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    private static boolean startsWith(byte[] data, byte[] prefix) {
        // Data shorter than the prefix can never match it.
        if (data.length < prefix.length) return false;
        for (int i = 0; i < prefix.length; i++) if (data[i] != prefix[i]) return false;
        return true;
    }

    private MainActivity signedInActivity() {
        // The token cookie is set before the activity starts, so the page and bridge see a
        // signed-in account from the first load.
        CookieManager.getInstance().setCookie("https://panel.example", "obrario_token=" + token);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the WebView reports the panel page it shows
        shadowOf(activity.webView).getWebViewClient().doUpdateVisitedHistory(activity.webView,
                shadowOf(activity.webView).getLastLoadedUrl(), false);
        // Without the history update the bridge would treat the page as not the panel and refuse
        // the calls these tests make.
        return activity;
    }

    // job 1: the page turns local printing on, the service takes its locks and starts both loops;
    // turning it off stops the service and the next check cancels the alarm
    @Test
    public void stationSetStartsServiceAndStationStopEndsIt() throws Exception {
        MainActivity activity = signedInActivity();
        Downloader bridge = new Downloader(activity);
        JSONObject settings = new JSONObject().put("site", site).put("id", "till-1").put("name", "Till")
                .put("printers", new JSONArray().put(lan("p1", "receipt", printer)));
        bridge.fsCall("c1", "fsStationSet", new JSONArray().put(settings).toString());
        // Idling the main looper runs the work fsCall posted, including the startService request
        // checked next.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PrintStationService.class.getName(), started.getComponent().getClassName());
        // The intent the bridge started is handed to a real controller, so the service runs with
        // exactly what the page asked for.
        PrintStationService service = service(started);
        services.get(0).startCommand(0, 1);
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertTrue(PrintStationService.running);
        assertTrue(service.wifiLock.isHeld());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // The service's own loop threads are added so stop joins them even if an assertion fails
        // first.
        threads.add(service.mainThread);
        threads.add(service.liveThread);
        assertTrue(service.mainThread.isAlive() && service.liveThread.isAlive());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // A scheduled alarm is the periodic CHECK_STATION that restarts the service if it dies.
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());

        bridge.fsCall("c2", "fsStationStop", "[]");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PrintStationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Destroying the service releases its wake lock and lets mainThread leave its loop, which
        // the next checks rely on.
        services.remove(0).destroy();
        assertFalse(PrintStationService.running);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        service.mainThread.join(5000);
        assertFalse(service.mainThread.isAlive());

        // With local printing now off, the check cancels the alarm instead of restarting the
        // service.
        new PrintStationBoot().onReceive(app, new Intent("ir.obrario.panel.CHECK_STATION"));
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    // job 2: the poller registers, prints each job on the printer it names and reports each result
    @Test
    public void pollerPrintsEachJobAndReportsIt() throws Exception {
        LanPrinter label = LanPrinter.start("127.0.0.1", 0);
        try {
            configure(new JSONArray().put(lan("p1", "receipt", printer))
                    .put(lan("p2", "label", label).put("mode", "zpl")));
            JSONObject drawer = backend.addPrintJob(site, new JSONObject().put("printer", "p1").put("kind", "drawer"));
            JSONObject zpl = backend.addPrintJob(site, new JSONObject().put("printer", "p2").put("png", png(0xFF000000)));
            JSONObject receipt = backend.addPrintJob(site, new JSONObject().put("png", png(0xFF000000)));
            // Role "bar" matches no configured printer, so this job must come back failed.
            JSONObject lost = backend.addPrintJob(site, new JSONObject().put("role", "bar").put("kind", "drawer"));
            PrintStationService service = service(new Intent());
            // Set by hand because no startCommand runs here; the poller loop keeps going only
            // while this flag is true.
            PrintStationService.running = true;
            poller(service, 0);

            // The test waits only until both of these jobs leave "pending", then checks every
            // job's status.
            waitFor("all jobs reported", () -> !lost.optString("status").equals("pending")
                    && !receipt.optString("status").equals("pending"));
            // The poller's registration shows up as the station id "till-1" in the store's
            // stations.
            assertTrue(backend.store(site).stations.containsKey("till-1"));
            assertEquals("done", drawer.getString("status"));
            assertEquals("done", zpl.getString("status"));
            assertEquals("done", receipt.getString("status"));
            assertEquals("failed", lost.getString("status"));
            assertEquals("printer not found", lost.getString("error"));
            // More than five bytes means the 5-byte drawer kick was followed by at least part of
            // the receipt image.
            waitFor("printers got their data", () -> printer.received().length > 5 && label.received().length > 0);
            byte[] escpos = printer.received();
            assertTrue(startsWith(escpos, PrintStationService.DRAWER_KICK));
            // Bytes 5 and 6 are ESC @, the ESC/POS initialise command that opens the receipt
            // printed after the drawer kick.
            assertEquals(0x1B, escpos[5]);
            assertEquals(0x40, escpos[6]);
            // ^PW16 and ^LL4 match the 16 by 4 pixel PNG the job carried.
            assertTrue(new String(label.received(), StandardCharsets.UTF_8).startsWith("^XA^PW16^LL4"));
        } finally {
            label.close();
        }
    }

    // job 3: a print_jobs event on the live stream wakes the poller from its 15-second idle wait
    @Test
    public void liveStreamWakesPollerOnPrintJobs() throws Exception {
        configure(new JSONArray().put(lan("p1", "receipt", printer)));
        PrintStationService service = service(new Intent());
        // This is a full start, so unlike the poller test the live stream thread runs too.
        services.get(0).startCommand(0, 1);
        threads.add(service.mainThread);
        threads.add(service.liveThread);
        // The condition is checked twice with a pause between, so the poller is known to stay in
        // its timed wait and is not passing through it.
        for (int i = 0; i < 2; i++) {
            Thread.sleep(200);
            waitFor("stream connected and poller idle", () -> service.stopRequested && service.lastSeen > 0
                    && service.mainThread.getState() == Thread.State.TIMED_WAITING);
        }
        long from = System.currentTimeMillis();
        JSONObject job = backend.addPrintJob(site, new JSONObject().put("kind", "drawer"));
        waitFor("job printed", () -> job.optString("status").equals("done"));
        // Five seconds is well under the poller's idle wait, so only a wake from the live stream
        // can meet this bound.
        assertTrue(System.currentTimeMillis() - from < 5000);
        // The printer got exactly one drawer kick and nothing else.
        assertArrayEquals(PrintStationService.DRAWER_KICK, printer.received());
    }

    // a start while local printing is off leaves the foreground at once and starts no loop
    @Test
    public void startWhileDisabledStopsItself() {
        PrintStationService service = service(new Intent());
        services.get(0).startCommand(0, 1);
        // With no settings written, onStartCommand stops the service and leaves the foreground
        // before any thread is made.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertNull(service.mainThread);
        assertFalse(PrintStationService.running);
    }

    // job 4: start-up broadcasts restart the service and schedule the check; the check restarts it
    // only when it is not running
    @Test
    public void bootBroadcastsRestartServiceAndCheckOnlyWhenStopped() throws Exception {
        configure(new JSONArray());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (String action : new String[]{Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED,
                "android.intent.action.QUICKBOOT_POWERON"}) {
            // Each start-up action is sent to this package only, so the manifest's receiver gets
            // it.
            app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedService and getNextScheduledAlarm each take their item from the queue,
            // so each pass checks what that one broadcast caused.
            assertEquals(action, PrintStationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
            assertNotNull(action, shadowOf(alarms).getNextScheduledAlarm());
        }
        // Only the running flag changes between the two checks, so it alone decides whether the
        // check starts the service.
        PrintStationService.running = true;
        new PrintStationBoot().onReceive(app, new Intent("ir.obrario.panel.CHECK_STATION"));
        assertNull(shadowOf(app).getNextStartedService());
        PrintStationService.running = false;
        new PrintStationBoot().onReceive(app, new Intent("ir.obrario.panel.CHECK_STATION"));
        assertNotNull(shadowOf(app).getNextStartedService());
    }

    // job 5: the page reads the station's status
    @Test
    public void stationInfoReturnsStatusJson() throws Exception {
        configure(new JSONArray().put(lan("p1", "receipt", printer)));
        MainActivity activity = signedInActivity();
        new Downloader(activity).fsCall("c9", "fsStationInfo", "[]");
        shadowOf(Looper.getMainLooper()).idle();
        String script = shadowOf(activity.webView).getLastEvaluatedJavascript();
        // The answer is a script calling the page's done callback with the call id, a success flag
        // and the status object.
        assertTrue(script, script.startsWith("window.__fsNative&&window.__fsNative.done(\"c9\",true,{"));
        // The status JSON runs from the first '{' to the last '}' of the script.
        JSONObject status = new JSONObject(script.substring(script.indexOf('{'), script.lastIndexOf('}') + 1));
        assertEquals(site, status.getString("site"));
        assertTrue(status.getBoolean("enabled"));
        // "active" reads true here even though no service was started.
        assertTrue(status.getBoolean("active"));
        assertEquals("p1", status.getJSONArray("printers").getJSONObject(0).getString("id"));
    }

    @Test
    public void printJobPicksPrinterByIdThenRoleAndReportsErrors() throws Exception {
        LanPrinter kitchen = LanPrinter.start("127.0.0.1", 0);
        try {
            JSONObject receipt = lan("p1", "receipt", printer);
            JSONArray list = new JSONArray().put(receipt).put(lan("p2", "kitchen", kitchen))
                    .put(new JSONObject().put("id", "p3").put("role", "kitchen").put("name", "127.0.0.1:1"));
            PrintStationService service = service(new Intent());
            JSONObject drawer = new JSONObject().put("kind", "drawer");

            // The id "p2" wins over the role "receipt", so the kitchen printer gets the 5-byte
            // drawer kick.
            assertNull(service.printJob(new JSONObject(drawer.toString()).put("printer", "p2").put("role", "receipt"), list));
            waitFor("kitchen printer by id", () -> kitchen.received().length == 5);
            // No printer has id "p9", so the role picks the first kitchen printer, p2, and not p3,
            // which would refuse the connection.
            assertNull(service.printJob(new JSONObject(drawer.toString()).put("printer", "p9").put("role", "kitchen"), list));
            waitFor("first kitchen printer by role", () -> kitchen.received().length == 10);
            // With neither id nor role the job goes to the receipt printer; each null return means
            // success.
            assertNull(service.printJob(drawer, list));
            waitFor("receipt printer by default", () -> printer.received().length == 5);

            assertEquals("printer not found", service.printJob(new JSONObject().put("role", "bar"), list));
            // "AAAA" is valid Base64 but no image, so the job fails with the bad-image text.
            assertEquals(service.getString(R.string.err_bad_image), service.printJob(new JSONObject().put("png", "AAAA"), list));
            String refused = service.printJob(new JSONObject(drawer.toString()).put("printer", "p3"), list);
            // p3 points at port 1, where nothing listens, so the error begins with the connect
            // text and has more after it.
            assertTrue(refused, refused.startsWith(service.getString(R.string.err_connect)));
        } finally {
            kitchen.close();
        }
    }

    @Test
    public void onStationDeniedClearsSettingsOnlyFor401403And404() {
        PrintStationService service = service(new Intent());
        // Codes that are not a denial leave the settings and the running flag as they were, and
        // the method returns false.
        for (int code : new int[]{200, 500}) {
            configure(new JSONArray());
            PrintStationService.running = true;
            assertFalse(service.onStationDenied(code));
            assertTrue(PrintSetup.isConfigured(app) && PrintStationService.running);
        }
        // 401, 403 and 404 each clear the settings, clear running and stop the service; configure
        // runs again before each code because the last one wiped them.
        for (int code : new int[]{401, 403, 404}) {
            configure(new JSONArray());
            PrintStationService.running = true;
            assertTrue(service.onStationDenied(code));
            assertFalse(PrintSetup.isConfigured(app) || PrintStationService.running);
            assertEquals(PrintStationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        }
    }

    @Test
    public void pollerStopsWhenBackendDeniesStation() throws Exception {
        // The token here is not one returned by addAccount, so the backend refuses this station.
        app.getSharedPreferences("print_station", 0).edit().putString("site", site).putString("id", "till-1")
                .putString("printers", "[]").putString("token", "0123456789abcdef0123").apply();
        PrintStationService service = service(new Intent());
        PrintStationService.running = true;
        Thread thread = poller(service, 0);
        // The poller must end on its own within 10 seconds once the backend refuses it; nothing
        // else stops it here.
        thread.join(10_000);
        assertFalse(thread.isAlive());
        assertFalse(PrintStationService.running);
        assertFalse(PrintSetup.isConfigured(app));
    }

    @Test
    public void statusTextFollowsActiveAliveAndServerDownInOrder() throws Exception {
        PrintStationService service = service(new Intent());
        configure(new JSONArray().put(lan("p1", "receipt", printer)));
        // While the server is marked down, the argument alone picks between the not-server and
        // offline texts.
        PrintStationService.serverDown = true;
        assertEquals(service.getString(R.string.ps_not_server), service.statusText(true));
        assertEquals(service.getString(R.string.ps_offline), service.statusText(false));
        PrintStationService.serverDown = false;
        assertEquals(service.getString(R.string.ps_running), service.statusText(true));
        // An empty printer list still counts as configured, giving the idle texts instead of
        // running.
        configure(new JSONArray());
        assertEquals(service.getString(R.string.ps_idle_ok), service.statusText(true));
        assertEquals(service.getString(R.string.ps_idle_off), service.statusText(false));
    }

    @Test
    public void bitmapToZplPacksDarkOpaquePixelsMostSignificantBitFirst() {
        Bitmap bitmap = Bitmap.createBitmap(10, 1, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFFFFFFF);
        bitmap.setPixel(0, 0, 0xFF000000);
        bitmap.setPixel(1, 0, 0x80000000);
        bitmap.setPixel(7, 0, 0xFF404040);
        bitmap.setPixel(9, 0, 0xFF000000);
        // Row of 10 pixels packs into 2 bytes: pixels 0 and 7 give 0x81 and pixel 9 gives 0x40.
        // The half-transparent black at pixel 1 sets no bit, while opaque 0x404040 counts as dark.
        assertEquals("^XA^PW10^LL1^LH0,0^FO0,0^GFA,2,2,2,8140^FS^PQ1^XZ",
                new String(PrintStationService.bitmapToZpl(bitmap), StandardCharsets.UTF_8));
    }
}
