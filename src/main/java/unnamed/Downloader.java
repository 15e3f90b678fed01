/*
 * Exposes native operations to the panel page loaded in the WebView. The injected BRIDGE_SCRIPT
 * returns early if window.__fsNative already exists, so injecting it twice is harmless. It builds
 * one promise-returning wrapper per name, each keeping its resolve and reject under a generated id
 * and calling fsCall. fsCall wraps the id, name and parsed arguments in a BridgeCallbackTask for
 * the UI thread, and dispatchMethod switches on that name, handing slow work to the executors.
 * Answers return through postResult or postError as a CallResultTask posted on the activity's main
 * handler. The remaining interface methods serve the offline cache, write queue and sync counters
 * directly, and most refuse to act unless the current site passes PanelUtils.isSafeHttpsUrl.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import ir.obrario.panel.MainActivity;
import ir.obrario.panel.PrintStationService;
import ir.obrario.panel.R;
import ir.obrario.panel.offline.FsDb;

import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JavaScript bridge for the web panel: one universal entry, fsCall(callbackId, name, argsJson),
 * plus small primitives for printing, saving files, the offline cache and sync.
 */
public final class Downloader {

    public static volatile String sharedValue;

    /** accepted shape of callback ids coming from the page. */
    public static final RegexWrapper idPattern = new RegexWrapper("^[A-Za-z0-9_]{1,40}$");

    public final MainActivity activity;
    /**
     * Unbounded pool for independent work whose results may arrive in any order: connectivity and
     * printer-list probes and paper-size queries.
     */
    public final ExecutorService                          cachedPool              = Executors.newCachedThreadPool();
    /**
     * Single thread, so raw and image print jobs run one at a time in the order the page sent them
     * and never overlap.
     */
    public final ExecutorService                          serialPool              = Executors.newSingleThreadExecutor();
    public final ExecutorService                          fixedPool               = Executors.newFixedThreadPool(3);
    /**
     * Single thread for cachePut, so writes are applied in the order the page issued them.
     */
    public final ExecutorService                          cacheExecutor           = Executors.newSingleThreadExecutor();

    /**
     * The activity supplies mainHandler, printerUi, currentSite, preferences and the offline API
     * that every bridge method reaches through this field.
     */
    public Downloader(MainActivity activity) {
        this.activity = activity;
    }

    /** script that installs window.__fsNative and one promise-returning wrapper per bridge method. */
    public static final String BRIDGE_SCRIPT =
            "(function(){if(window.__fsNative)return;var N=window.ObraRioNative;if(!N)return;"
                    + "var seq=0,pend={};"
                    + "window.__fsNative={done:function(id,ok,v){var p=pend[id];if(!p)return;delete pend[id];if(ok)p[0](v);else p[1](new Error(String(v)));}};"
                    + "function call(m,a){return new Promise(function(res,rej){var id='c'+(++seq);pend[id]=[res,rej];try{N.fsCall(id,m,JSON.stringify(a))}catch(e){delete pend[id];rej(e);}});}"
                    + CollectionUtilsKt.joinToString(ObjectLists.asList(new String[]{"fsPrinters", "fsPrintRaw", "fsPrintImage", "fsPaperSize", "fsSetTitle", "fsSetHome", "fsSetIcon", "fsSyncShortcut", "fsOpenExternal", "fsOnline", "fsPrinterList", "fsAddNetworkPrinter", "fsAppInfo", "fsStationSet", "fsStationStop", "fsStationInfo"}), "", null, null, new OutboxFunction((byte) 0), 30)
                    + "window.ObraRioDesktop=true;"
                    + "window.ObraRioAndroid={version:'1.3.0',platform:'android'};"
                    + "window.print=function(){try{N.printPage(document.title||'Sample Panel')}catch(e){}};"
                    + "})();";

    /** the string at [index], or "" when it is null or missing. */
    public static String stringAt(JSONArray array, int index) {
        // JSONArray.isNull is true both for a JSON null and for an index past the end, so a short
        // argument list reads as empty strings instead of failing; for example stringAt(["x"], 1)
        // returns "".
        if (array.isNull(index)) {
            return "";
        }
        String value = array.optString(index);
        value.getClass();
        return value;
    }

    @android.webkit.JavascriptInterface
    public void api(String callbackId, String method, String path, String body, String headers) {
        if (callbackId == null || !idPattern.matches(callbackId)) return;
        // Locale.ROOT keeps the upper-casing independent of the device language, so "get" always
        // becomes "GET".
        String upperMethod = (method == null ? "" : method).toUpperCase(Locale.ROOT);
        upperMethod.getClass();
        String path2 = path == null ? "" : path;
        BridgeCallTask task = new BridgeCallTask(this, callbackId, upperMethod, path2, body, headers, (byte) 0);
        activity.runOnUiThread(task);
    }

    /**
     * Single entry for the injected wrappers, whose ids c1, c2 and so on match idPattern. Missing
     * or malformed argument JSON becomes an empty array, so handlers then see "" at every position
     * instead of an exception.
     */
    @android.webkit.JavascriptInterface
    public void fsCall(String callbackId, String method, String argsJson) {
        if (callbackId == null || !idPattern.matches(callbackId)) return;
        if (method == null) method = "";
        JSONArray args;
        try {
            args = new JSONArray(argsJson == null ? "[]" : argsJson);
        } catch (Exception e) {
            args = new JSONArray();
        }
        final BridgeCallbackTask op = new BridgeCallbackTask(this, callbackId, method, args, (byte) 1);
        activity.runOnUiThread(op);
    }

    /**
     * Either answers at once with postResult or hands the work to an executor inside a
     * HostScanTask that carries the callback id. Any throwable, including a BridgeException raised
     * for bad input, is rethrown unchecked through sneakyThrow and not reported here; only an
     * unknown name is answered with postError directly.
     */
    public void dispatchMethod(String callbackId, String method, JSONArray args) {
        try {
            switch (method) {
                case "fsOnline" -> {
                    // Probe kind 1 answers fsOnline and kind 0 answers fsPrinterList, both on
                    // cachedPool so a slow probe never holds up the print queue.
                    cachedPool.execute(new HostScanTask(this, callbackId, new ConnectivityProbe(this, (byte) 1), (byte) 0));
                }
                case "fsPrinters" -> {
                    PrinterSetupHelper printerUi = activity.printerUi;
                    StoreWriter callback = new StoreWriter(this, callbackId, (byte) 1);
                    // The callback joins printerUi.items before any scan starts, so whichever scan
                    // runs next also answers this page call.
                    printerUi.items.add(callback);
                    // With the printer dialog already open, a scan is simply restarted; otherwise
                    // PendingAction runs, possibly after a permission prompt.
                    if (printerUi.isDialogShowing()) {
                        printerUi.startScan();
                    } else {
                        MainActivity host = printerUi.activity;
                        PendingAction pending = new PendingAction(printerUi, (byte) 3);
                        // On API 31 and later BLUETOOTH_CONNECT is a runtime permission. The
                        // bt_asked preference makes the prompt appear on the first request and
                        // afterwards only when a rationale should be shown; in every other case
                        // PendingAction runs at once without it.
                        if (!BluetoothPrinterConfig.hasBluetoothConnectPermission(host) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            boolean asked = host.getAppPrefs().getBoolean("bt_asked", false);
                            if (!asked || host.shouldShowRequestPermissionRationale("android.permission.BLUETOOTH_CONNECT")) {
                                host.getAppPrefs().edit().putBoolean("bt_asked", true).apply();
                                // Parked on the activity while the system prompt is open so the
                                // permission answer can continue the flow; request code 31
                                // identifies that answer.
                                host.pendingAction = pending;
                                try {
                                    host.requestPermissions(new String[] { "android.permission.BLUETOOTH_CONNECT" }, 31);
                                } catch (Exception e) {
                                    // If the request itself throws, the parked action is cleared
                                    // so it cannot also run later, and it runs now instead.
                                    host.pendingAction = null;
                                    pending.run();
                                }
                            } else {
                                pending.run();
                            }
                        } else {
                            pending.run();
                        }
                    }
                }
                case "fsPrinterList" -> {
                    cachedPool.execute(new HostScanTask(this, callbackId, new ConnectivityProbe(this, (byte) 0), (byte) 0));
                }
                case "fsAddNetworkPrinter" -> {
                    PrinterSetupHelper printerUi = activity.printerUi;
                    StoreWriter callback = new StoreWriter(this, callbackId, (byte) 0);
                    printerUi.showAddNetworkDialog(callback);
                }
                case "fsStationSet" -> {
                    JSONObject settings = args.optJSONObject(0);
                    if (settings == null) settings = new JSONObject();
                    String token = PanelSession.getAuthToken();
                    // A station cannot be configured without a signed-in token; this
                    // BridgeException reaches the caller through sneakyThrow.
                    if (token == null) throw new BridgeException("not signed in");
                    // read before the station settings change
                    boolean running = PrintStationService.running;

                    String siteId = settings.optString("site");
                    String stationId = settings.optString("id");
                    String stationName = settings.optString("name");
                    JSONArray printers = settings.optJSONArray("printers");
                    if (printers == null) printers = new JSONArray();

                    // Both ids must match the station patterns and the token must be at least 16
                    // characters; any failure rejects the call with the localized bad-data message
                    // and nothing is saved.
                    if (!PrintStationService.HEX_ID_PATTERN.matches(siteId) || !PrintStationService.NAME_PATTERN.matches(stationId) || token.length() < 16) {
                        throw new BridgeException(Objects.requireNonNull(activity.getString(R.string.err_bad_data)));
                    }
                    // All station settings go into the print_station preferences in one edit; the
                    // name is cut to 60 characters and the printer list is stored as JSON text.
                    activity.getApplicationContext().getSharedPreferences("print_station", Context.MODE_PRIVATE).edit().putString("site", siteId).putString("id", stationId).putString("name", StringUtils.take(60, stationName)).putString("printers", printers.toString()).putString("token", token).apply();

                    // Runs after the preferences are written, so syncService reads the new
                    // settings. PanelSession.scheduleCheck gets 300000 ms, which is five minutes.
                    PrintSetup.syncService(activity);
                    PanelSession.scheduleCheck(activity, 300000L);
                    // Uses the flag read before the change, so notification permission is
                    // requested only when the station was not already running.
                    if (!running) activity.requestNotificationPermission();

                    postResult(callbackId, PrintSetup.statusJson(activity));
                }
                case "fsStationStop" -> {
                    Context ctx = activity;
                    // Clears every print_station key, token included, before syncing, so
                    // syncService sees an unconfigured station.
                    ctx.getApplicationContext().getSharedPreferences("print_station", Context.MODE_PRIVATE).edit().clear().apply();
                    PrintSetup.syncService(ctx);
                    postResult(callbackId, null);
                }
                case "fsStationInfo" -> {
                    postResult(callbackId, PrintSetup.statusJson(activity));
                }
                case "fsPrintRaw" -> {
                    // Arguments here are printer id then data, while fsPrintImage takes data then
                    // printer id; each is handed on in the order its BackgroundAction tag reads.
                    String printerId = stringAt(args, 0); String data = stringAt(args, 1);
                    BackgroundAction raw = new BackgroundAction(this, printerId, data, (byte) 0);
                    // Queued on serialPool so this job runs only after earlier print jobs finish.
                    serialPool.execute(new HostScanTask(this, callbackId, raw, (byte) 0));
                }
                case "fsPrintImage" -> {
                    String b64 = stringAt(args, 0); String printerId = stringAt(args, 1);
                    BackgroundAction op = new BackgroundAction(this, b64, printerId, (byte) 1);
                    serialPool.execute(new HostScanTask(this, callbackId, op, (byte) 0));
                }
                case "fsPaperSize" -> {
                    String printerId = stringAt(args, 0);
                    Empty call = new Empty(this, printerId, (byte) 0);
                    // Paper-size lookups need no ordering and run on cachedPool.
                    cachedPool.execute(new HostScanTask(this, callbackId, call, (byte) 0));
                }
                case "fsSetTitle" -> {
                    // Trimmed and cut to 60 characters; an empty result clears taskTitle and shows
                    // the app name, so "   " ends up showing R.string.app_name.
                    String title = StringUtils.take(60, StringUtils.trim(stringAt(args, 0)).toString());
                    if (title.length() == 0) title = null;
                    activity.taskTitle = title;
                    if (title == null) title = activity.getString(R.string.app_name);
                    activity.setTitle(title);
                    activity.updateTaskDescription();
                    postResult(callbackId, null);
                }
                case "fsSetIcon" -> {
                    String dataUrl = stringAt(args, 0);
                    Bitmap bitmap = null;
                    try {
                        // Accepts a data URL or bare base64: text up to and including "base64," is
                        // dropped when present, otherwise the whole string is decoded.
                        byte[] bytes = Base64.decode(StringUtils.substringAfter(dataUrl, "base64,", dataUrl), Base64.DEFAULT);
                        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    } catch (Exception e) {
                    }
                    // Undecodable input leaves the icon unchanged, yet the call still reports
                    // success.
                    if (bitmap != null) {
                        activity.taskIcon = bitmap;
                        activity.updateTaskDescription();
                    }
                    postResult(callbackId, null);
                }
                case "fsSyncShortcut" -> {
                    // Answered with null and no other action.
                    postResult(callbackId, null);
                }
                case "fsOpenExternal" -> {
                    String url = stringAt(args, 0);
                    // Only http and https links leave the app; any other scheme fails with "bad
                    // url" before anything opens, and success is posted only after the intent is
                    // handed over.
                    if (url.startsWith("https://") || url.startsWith("http://")) {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        activity.openExternalIntent(intent);
                    }
                    else throw new BridgeException("bad url");
                    postResult(callbackId, null);
                }
                case "fsSetHome" -> {
                    activity.saveHomeUrl(stringAt(args, 0));
                    postResult(callbackId, null);
                }
                case "fsAppInfo" -> {
                    // Fixed app identity plus the device manufacturer and model joined by a space.
                    postResult(callbackId, new JSONObject().put("app", "samplepanel").put("platform", "android").put("version", "1.3.0").put("model", Build.MANUFACTURER + " " + Build.MODEL));
                }
                default -> {
                    // The one failure answered here rather than by the caller.
                    postError(callbackId, new BridgeException("unknown method " + method));
                }
            }
        } catch (Throwable t) {
            // sneakyThrow always throws; the throw keyword only tells the compiler this path ends.
            throw sneakyThrow(t);
        }
    }

    /** posts a failure for the callback id to the page. */
    public void postError(String callbackId, Throwable error) {
        // BridgeException marks expected input or state errors and is not logged; any other
        // throwable is logged with its stack trace.
        if (!(error instanceof BridgeException)) {
            Log.e("FsBridge", "call failed", error);
        }
        String message = error.getMessage();
        // A null or blank message falls back to the simple class name, so a NullPointerException
        // without a message reaches the page as "NullPointerException".
        if (message == null || StringUtils.isBlank(message)) {
            message = error.getClass().getSimpleName();
        }
        // Quoted as a JSON string literal so the payload is always valid JSON text, whatever
        // quotes or line breaks the message holds.
        String json = JSONObject.quote(message);
        json.getClass();
        CallResultTask done = new CallResultTask(activity, callbackId, false, json);
        // Posting on mainHandler delivers the answer on the main thread whichever executor thread
        // called this.
        activity.mainHandler.post(done);
    }

    /** posts a successful result for the callback id to the page. */
    public void postResult(String callbackId, Object result) {
        String json;
        // Objects, arrays, booleans and numbers already print as JSON and pass through; anything
        // else is quoted, so 5 stays 5, the string ok becomes "ok" with quotes, and null becomes
        // null.
        if (result == null) {
            json = "null";
        } else if (result instanceof JSONObject || result instanceof JSONArray || result instanceof Boolean || result instanceof Number) {
            json = result.toString();
        } else {
            json = JSONObject.quote(result.toString());
        }
        json.getClass();
        CallResultTask done = new CallResultTask(activity, callbackId, true, json);
        activity.mainHandler.post(done);
    }

    @android.webkit.JavascriptInterface
    public void printPage(String title) {
        // Reached from the injected window.print replacement, which passes the document title or a
        // fallback name; the print UI is started on the UI thread.
        ActionTask print = new ActionTask(this, title, (byte) 0);
        activity.runOnUiThread(print);
    }

    public byte[] decodeBase64(String b64) throws BridgeException {
        // Strips a data URL header, so for "data:image/png;base64,<data>" only <data> is decoded.
        String data = StringUtils.substringAfter(b64, "base64,", b64);

        byte[] bin = null;
        try {
            bin = Base64.decode(data, Base64.DEFAULT);
        } catch (Exception e) {
        }
        // Decoding errors are swallowed so that bad characters and an empty result both end in the
        // same bad-data BridgeException.
        if (bin == null || bin.length == 0)
            throw new BridgeException(Objects.requireNonNull(activity.getString(R.string.err_bad_data)));
        return bin;
    }

    /** saves base64 data under the given name. */
    @android.webkit.JavascriptInterface
    public void saveBase64(String callbackId, String name, String base64) {
        String b64 = base64 == null ? "" : base64;
        // Empty or missing data produces no reply at all.
        if (b64.length() == 0) return;
        BridgeCallbackTask op = new BridgeCallbackTask(this, callbackId, name, b64, (byte) 0);
        activity.runOnUiThread(op);
    }

    @android.webkit.JavascriptInterface
    public void chipShown(boolean visible) {
        ChipShownTask op = new ChipShownTask(this, visible);
        activity.runOnUiThread(op);
    }

    /** a known answer wins; otherwise asks whether the active network is validated (errors count as validated). */
    @android.webkit.JavascriptInterface
    public boolean validated() {
        Context ctx = activity;
        Boolean known = PanelSession.onlineOverride;
        // A value in PanelSession.onlineOverride answers without asking the system.
        if (known != null) {
            return known;
        }
        // Starts as true so a failing system query counts as validated; no active network or no
        // VALIDATED capability yields false.
        boolean result = true;
        try {
            ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network activeNetwork = manager.getActiveNetwork();
            NetworkCapabilities capabilities;
            if (activeNetwork != null) {
                capabilities = manager.getNetworkCapabilities(activeNetwork);
            } else {
                capabilities = null;
            }
            if (capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                return result;
            }
            result = false;
        } catch (Exception e) {
        }
        return result;
    }

    @android.webkit.JavascriptInterface
    public String cacheGet(String path, String search) throws org.json.JSONException {
        // Unless the current site qualifies, the page gets status 403 with an empty object body
        // and the cache is not consulted.
        if (!PanelUtils.isSafeHttpsUrl(activity.currentSite)) return "{\"status\":403,\"body\":\"{}\"}";
        HttpResponse response;
        try {
            String path2 = path == null ? "" : path;
            String search2 = search == null ? "" : search;

            Decision api = activity.getOfflineApi();
            response = api.offlineProductResponse(path2 + search2, "");
        } catch (Throwable t) {
            // Any failure in the lookup becomes a 503 with "{}", so the page always receives the
            // same status-and-body shape.
            response = new HttpResponse(503, "{}");
        }
        // The body is nested as a string, not as parsed JSON.
        String body = new JSONObject().put("status", response.status).put("body", response.body).toString();
        body.getClass();
        return body;
    }

    @android.webkit.JavascriptInterface
    public String cacheExact(String key) throws org.json.JSONException {
        String cached = null;
        if (PanelUtils.isSafeHttpsUrl(activity.currentSite)) {
            try {
                Decision api = activity.getOfflineApi();
                String key2 = key == null ? "" : key;
                ParsedPath parsed = RouteRules.parseRoute(key2);
                // Each missing piece, an unparsable key, no database or no DAO, ends in a miss
                // rather than an error.
                if (parsed != null) {
                    FsDb db = api.getOfflineDb();
                    if (db != null) {
                        CacheDao dao = db.cacheDao();
                        if (dao != null) {
                            String siteId = parsed.siteId;
                            String cacheKey = parsed.key;
                            DbQuery block = new DbQuery(siteId, cacheKey, (byte) 0);
                            // The lookup by site id and key runs through
                            // DbUtils.performTransaction on the DAO's database; a null result
                            // means no cached body.
                            cached = (String) DbUtils.performTransaction(dao.database, true, false, block);
                        }
                    }
                }
            } catch (Throwable th) {
                // Any exception is treated as a cache miss.
                cached = null;
            }
        }
        // A miss answers {"hit":false}; a hit adds the body as a string.
        if (cached == null) return "{\"hit\":false}";
        String json = new JSONObject().put("hit", true).put("body", cached).toString();
        json.getClass();
        return json;
    }

    @android.webkit.JavascriptInterface
    public void cachePut(String key, String body) {
        if (!PanelUtils.isSafeHttpsUrl(activity.currentSite)) return;
        // Empty keys and bodies are ignored; the write happens later on cacheExecutor, so this
        // returns before the data is stored.
        if (key == null || key.length() == 0) return;
        if (body == null || body.length() == 0) return;
        cacheExecutor.execute(new HostScanTask(this, key, body, (byte) 1));
    }

    @android.webkit.JavascriptInterface
    public void syncDirty(String model) {
        if (!PanelUtils.isSafeHttpsUrl(activity.currentSite)) return;
        String model2 = model == null ? "" : model;
        // Only names matching RouteRules.modelPattern are counted, but a sync tick is scheduled in
        // either case.
        if (RouteRules.modelPattern.matches(model2)) {
            HashMap counts = SyncManager.dirtyCounts;
            // dirtyCounts is a shared map, so read and increment happen under its lock; the first
            // mark for a model stores 1, the next 2.
            synchronized (counts) {
                Long count = (Long) counts.get(model2);
                counts.put(model2, (count != null ? count.longValue() : 0L) + 1L);
            }
        }
        SyncManager.scheduleTick();
    }

    @android.webkit.JavascriptInterface
    public void syncDirtyWrite(String url) {
        if (!PanelUtils.isSafeHttpsUrl(activity.currentSite)) return;
        String url2 = url == null ? "" : url;
        // Records the written URL and then schedules a tick, as syncDirty does.
        SyncManager.recordWrite(url2);
        SyncManager.scheduleTick();
    }

    @android.webkit.JavascriptInterface
    public String syncStatus() {
        // Not gated by the site check, so the snapshot is readable on any page.
        String json = SyncManager.state.toJson().toString();
        json.getClass();
        return json;
    }

    @android.webkit.JavascriptInterface
    public void syncNow() {
        if (!PanelUtils.isSafeHttpsUrl(activity.currentSite)) return;
        SyncManager.scheduleTick();
    }

    @android.webkit.JavascriptInterface
    public String writePlan(String method, String url) {
        String plan;
        // Without a qualifying site, and on any failure while planning, every write is planned as
        // "online".
        if (!PanelUtils.isSafeHttpsUrl(activity.currentSite)) return "online";
        try {
            Decision api = activity.getOfflineApi();
            String method2 = method == null ? "" : method;
            String method3 = method2.toUpperCase(Locale.ROOT);
            method3.getClass();
            String url2 = url == null ? "" : url;
            plan = api.resolveMode(method3, url2);
        } catch (Throwable t) {
            plan = "online";
        }
        return plan;
    }

    @android.webkit.JavascriptInterface
    public String enqueue(String clientRef, String kind, String shiftRef, String data, String at, String by) throws org.json.JSONException {
        if (!PanelUtils.isSafeHttpsUrl(activity.currentSite)) return "{\"status\":403,\"body\":\"{}\"}";
        JSONObject dataJson;
        try {
            // Missing or malformed data JSON becomes an empty object so the queue call still runs.
            dataJson = new JSONObject(data == null ? "{}" : data);
        } catch (Exception e) {
            dataJson = new JSONObject();
        }
        HttpResponse response;
        try {
            String clientRef2 = clientRef == null ? "" : clientRef;
            String kind2 = kind == null ? "" : kind;
            String shiftRef2 = shiftRef == null ? "" : shiftRef;
            String at2 = at == null ? "" : at;
            String by2 = by == null ? "" : by;

            Decision apiEnqueue = activity.getOfflineApi();
            response = apiEnqueue.enqueueOffline(clientRef2, kind2, shiftRef2, dataJson, at2, by2);
        } catch (Throwable t) {
            android.util.Log.e("FsBridge", "enqueue", t);
            String message = t.getMessage();
            // A failure becomes a 500 whose body has success false and the message, or "error"
            // when there is none.
            response = new HttpResponse(500, Objects.requireNonNull(new JSONObject().put("success", false).put("message", message == null ? "error" : message).toString()));
        }
        String json = new JSONObject().put("status", response.status).put("body", response.body).toString();
        json.getClass();
        return json;
    }

    @android.webkit.JavascriptInterface
    public boolean isOffline() {
        return !PanelSession.isOnline(activity);
    }

    @android.webkit.JavascriptInterface
    public void netSeen(boolean ok) {
        if (!PanelUtils.isSafeHttpsUrl(activity.currentSite)) return;
        PanelSession session = PanelSession.ACCOUNTS;
        // Online state is compared before and after recording the outcome; the refresh task is
        // posted only when it flips, for example when a failure turns the session from online to
        // offline.
        boolean wasOnline = PanelSession.isOnline(activity);
        if (ok) {
            session.resetBackoff();
        } else {
            session.recordFailure();
        }
        boolean nowOnline = PanelSession.isOnline(activity);
        if (nowOnline != wasOnline)
            activity.mainHandler.post(activity.refreshTask);
    }

    @android.webkit.JavascriptInterface
    public void openSyncSheet() {
        // The sync sheet is shown from the UI thread.
        LogUploader showing = new LogUploader(this, (byte) 1);
        activity.runOnUiThread(showing);
    }

    /** rethrows any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and T is inferred as RuntimeException at the call site, so
        // checked exceptions pass through neither declared nor wrapped.
        throw (T) thrown;
    }
}
