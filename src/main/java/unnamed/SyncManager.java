/*
 * Keeps the local store for each account and shop in step with the backend: it pushes queued
 * outbox rows, pulls product and category changes, and refreshes cached GET responses.
 * runSyncCycle is the main loop. It first calls pushOps for every account's shops, then
 * syncShop/pullDelta for the active account, then warmCache and a purge. requestPull and
 * scheduleTick start work from outside the cycle. All of these share static state: the observable
 * state, per-shop change counters, the set of shops that have had a full pull, and the set of
 * accounts blocked by auth. Each step publishes its progress through setState, which notifies
 * stateListener only when the state actually changes. appContext and scheduler must be set before
 * most methods run.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.util.Log;

import ir.obrario.panel.offline.FsDb;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SyncManager {

    /** Receives every state change. */
    public static volatile ActionDispatcher stateListener;
    /** Receives the change summary of a pull. */
    public static volatile PrinterListener syncListener;
    /** Receives the account and shop after a cache warm-up. */
    public static volatile PrinterListener pushListener;
    /**
     * Most methods call Checks.throwUninitialized("app") when this is null, so it must be assigned
     * before any sync work starts; publishState is the exception and simply returns.
     */
    public static Context appContext;
    /**
     * When this is null, scheduleTick and the follow-up in pushOps quietly schedule nothing.
     */
    public static ScheduledExecutorService scheduler;
    /** Number of sync cycles run so far. */
    public static volatile long tickCount;
    /** Time of the last immediately scheduled tick (rate-limit clock). */
    public static volatile long lastScheduleAt;
    /**
     * Set by scheduleTick once a delayed tick is queued; while it stays set, further calls inside
     * the 5-second window queue nothing more.
     */
    public static volatile boolean tickScheduled;

    public static final SyncManager INSTANCE = new SyncManager();

    /**
     * Starts with an empty account key, zero counters, all flags false and zero timestamps; every
     * later value is derived from it through SyncStatus.copy.
     */
    public static volatile SyncStatus state =
            new SyncStatus("", 0, 0, false, false, false, 0L, 0, false, 0L);

    /**
     * A single thread, so cache warm-ups submitted by runSyncCycle run one after another and never
     * on the tick thread itself.
     */
    public static final ExecutorService syncExecutor =
            Executors.newSingleThreadExecutor(new NamedThreadFactory((byte) 1));
    /**
     * Runs the ShopTask pulls that requestPull starts, so callers are not blocked beyond the
     * optional 6-second wait.
     */
    public static final ExecutorService ioExecutor =
            Executors.newCachedThreadPool(new NamedThreadFactory((byte) 2));
    /**
     * runSyncCycle submits a warm-up only when it flips this from false to true, so a warm-up is
     * never queued while the flag is still set.
     */
    public static final AtomicBoolean warming = new AtomicBoolean(false);
    /**
     * requestPull starts a background ShopTask only when it flips this from false to true.
     */
    public static final AtomicBoolean pullRunning = new AtomicBoolean(false);
    /** Recorded changes per shop, and the count already covered by a pull. */
    public static final HashMap pendingCounts = new HashMap<>();
    /**
     * The pendingCounts monitor guards pendingCounts, appliedCounts and lastPullAt together;
     * values are Long, and a missing shop counts as 0.
     */
    public static final HashMap appliedCounts = new HashMap<>();
    /** Changes the page reported per data model (syncDirty). */
    public static final HashMap dirtyCounts = new HashMap<>();
    /** Time of the last recorded change per shop (used to throttle pulls). */
    public static final HashMap lastPullAt = new HashMap<>();
    /**
     * Held for the whole of pushOps, so only one push (across all shops and accounts) runs at a
     * time.
     */
    public static final ReentrantLock pushLock = new ReentrantLock();
    /** Shop whose GET cache is kept warm. */
    public static volatile String warmShopId = "";
    /** "account|shop" keys that have had a full pull. */
    public static final HashSet<String> fullSyncKeys = new HashSet<>();
    /** Accounts whose requests were rejected by the backend (expired/revoked token). */
    public static final HashSet<String> authBlockedAccounts = new HashSet<>();
    /**
     * Held for the whole of syncShop, so pulls never overlap with each other.
     */
    public static final ReentrantLock pullLock = new ReentrantLock();

    /** Stores a GET response in the local cache if its path is cacheable. */
    public static void cacheResponse(FsDb db, String path, String body) {
        // Only paths that RouteRules.parseRoute recognises get a cache key; anything else is dropped
        // without being stored.
        ParsedPath parsed = RouteRules.parseRoute(path);
        // Bodies longer than 6,291,456 characters (6 MiB) or not JSON-like are not cached.
        if (parsed != null && body.length() <= 6291456 && RouteRules.isJsonLike(body)) {
            HostScanTask write = new HostScanTask(db, parsed, body, (byte) 8);
            // The write is handed to the database's executor wrapped in a FactoryTask instead of
            // running on the caller's thread.
            db.execute(new FactoryTask(write, (byte) 6));
        }
    }

    /** Pulls a shop with unapplied changes; waits briefly when a change was just recorded. */
    public static void requestPull(Account acc, String shop) {
        // getClass() is used as a null check: a null shop throws NullPointerException here.
        shop.getClass();
        // Nothing happens unless the shop has more recorded changes than pulls have already
        // covered, or when the device is offline.
        if (hasPending(shop)) {
            Context app = appContext;
            if (app == null) {
                Checks.throwUninitialized("app");
                throw null;
            }
            if (PanelSession.isOnline(app)) {
                boolean recent;
                synchronized (pendingCounts) {
                    long now = System.currentTimeMillis();
                    Long last = (Long) lastPullAt.get(shop);
                    // lastPullAt holds the time of the last recordChange, so "recent" means a
                    // change was recorded under 10 seconds ago; with no entry, the age is measured
                    // from 0 and counts as old.
                    recent = now - (last != null ? last : 0L) < 10000L;
                }
                if (recent) {
                    // For a fresh change the caller blocks for up to 6 seconds while the pull
                    // runs; a timeout or task failure is swallowed and the task keeps running in
                    // the background.
                    Future<?> future = ioExecutor.submit(new ShopTask(acc, shop, (byte) 1));
                    try {
                        future.get(6000L, TimeUnit.MILLISECONDS);
                        return;
                    } catch (Exception e) {
                        return;
                    }
                }
                // Otherwise the pull is fire-and-forget, and it starts only when no other
                // requestPull pull currently holds the flag.
                if (pullRunning.compareAndSet(false, true)) {
                    ioExecutor.execute(new ShopTask(acc, shop, (byte) 0));
                }
            }
        }
    }

    /**
     * Compares total recorded changes with the count already covered by a pull; for example,
     * pending 5 and applied 3 gives true, and a shop never seen gives 0 > 0, which is false.
     */
    public static boolean hasPending(String store) {
        synchronized (pendingCounts) {
            Long pc = (Long) pendingCounts.get(store);
            long pending = pc != null ? pc : 0L;
            Long ap = (Long) appliedCounts.get(store);
            return pending > (ap != null ? ap : 0L);
        }
    }

    /** Runs a tick now, or at most one delayed tick when called again within 5 seconds. */
    public static void scheduleTick() {
        long now = System.currentTimeMillis();
        // Within 5 seconds of the last immediate tick, calls are folded into a single tick run 5
        // seconds later instead of running now.
        if (now - lastScheduleAt < 5000L) {
            if (!tickScheduled) {
                tickScheduled = true;
                ScheduledExecutorService sch = scheduler;
                if (sch != null) {
                    sch.schedule(new TickTask((byte) 0), 5L, TimeUnit.SECONDS);
                }
            }
            return;
        }
        // Only immediate ticks move the rate-limit clock; delayed ticks do not reset the window.
        lastScheduleAt = now;
        Executor sch = scheduler;
        if (sch != null) {
            sch.execute(new TickTask((byte) 1));
        }
    }

    public static void recordChange(String store) {
        store.getClass();
        // Store ids that do not match RouteRules.objectIdPattern are ignored, so they never become
        // pending.
        if (!RouteRules.objectIdPattern.matches(store)) return;
        synchronized (pendingCounts) {
            Long counted = (Long) pendingCounts.get(store);
            long count = counted != null ? counted : 0L;
            // Each change adds one to the pending count and restamps the shop's time, which
            // requestPull uses to decide whether to wait.
            pendingCounts.put(store, count + 1L);
            lastPullAt.put(store, System.currentTimeMillis());
        }
    }

    /** Records a change for the shop whose store route the page wrote to. */
    public static void recordWrite(String url) {
        ParsedPath parsed = RouteRules.parseRoute(url);
        if (parsed != null) recordChange(parsed.siteId);
    }

    public static void updateServerTime(FsDb c, String shop, long st) {
        shop.getClass();
        // Non-positive times are ignored, and the stored value only ever grows: a value at or
        // below the stored server_time leaves it unchanged.
        if (st <= 0L) return;
        if (st > readServerTime(c, shop)) c.kvDao().runTransaction(new KvRow(shop, "server_time", String.valueOf(st)));
    }

    /**
     * Pulls one shop under pullLock. On success it advances appliedCounts to the pending count
     * read before the pull. With onlyIfPending set, a shop with nothing pending returns true at
     * once.
     */
    public static boolean syncShop(Account acc, String shop, boolean onlyIfPending) {
        shop.getClass();
        ReentrantLock l = pullLock;
        l.lock();
        try {
            if (onlyIfPending && !hasPending(shop)) return true;
            HashMap counts = pendingCounts;
            long target;
            synchronized (counts) {
                Long p = (Long) counts.get(shop);
                // The target is read before the network call, so changes recorded during the pull
                // stay pending. For example, pending 3 and applied 1 gives target 3; if a change
                // arrives mid-pull, pending becomes 4 and applied only rises to 3, so hasPending
                // stays true.
                target = p != null ? p : 0L;
            }
            boolean ok = pullDelta(acc, shop);
            if (ok) {
                synchronized (counts) {
                    Long ap = (Long) appliedCounts.get(shop);
                    long applied = ap != null ? ap : 0L;
                    // appliedCounts is only ever raised, never lowered.
                    if (target > applied) appliedCounts.put(shop, target);
                }
            }
            return ok;
        } finally {
            l.unlock();
        }
    }

    /** Full or incremental pull for one shop.
     *  Returns false on transport failure so the caller can stop the cycle and try again later. */
    public static boolean pullDelta(Account acc, String shop) {
        try {
            Context b = appContext;
            if (b == null) {
                Checks.throwUninitialized("app");
                throw null;
            }
            FsDb db = PanelSession.DATABASES.getSiteDatabase(b, acc.key);
            long now = System.currentTimeMillis();
            String cursorS = db.kvDao().lookupValue(shop, "cursor");
            Long ct = cursorS != null ? NumberParser.parseLong(cursorS) : null;
            long cursor = ct != null ? ct : 0L;
            String lfS = db.kvDao().lookupValue(shop, "last_full");
            Long lf = lfS != null ? NumberParser.parseLong(lfS) : null;
            long lastFull = lf != null ? lf : 0L;
            String mapKey = acc.key + "|" + shop;
            // A full pull is forced when there is no positive cursor, when this account and shop
            // have not had a full pull since startup, or when the last full pull was 21,600,000 ms
            // (6 hours) ago or more. For example, a cursor of 1500 with a full pull 2 hours ago in
            // this process requests ?since=1500.
            boolean full = cursor <= 0 || !fullSyncKeys.contains(mapKey) || (now - lastFull) >= 21600000;
            String path = "/api/store/" + shop + "/sync/pull" + (full ? "?full=1" : "?since=" + cursor);
            // The state is marked busy before the request, and the finally block clears it again
            // on every path, including IOException.
            setState(SyncStatus.copy(state, null, 0, 0, true, false, false, 0L, 0, false, 0L, 1015));
            HttpResponse resp;
            try {
                if (false) throw (IOException) null; // sendRequest throws IOException undeclared
                resp = PanelSession.sendRequestDefault("GET", path, null, accessToken(acc), 60000, 32);
            } catch (IOException e) {
                Log.i("FsSync", "pull " + shop + ": " + e.getMessage());
                // Only an IOException counts as a transport failure; it leaves the cursor
                // untouched so the next cycle repeats the same pull.
                return false;
            } finally {
                setState(SyncStatus.copy(state, null, 0, 0, false, false, false, 0L, 0, false, 0L, 1015));
            }
            // On 401 the account is added to the auth-blocked set, but true is returned so the
            // cycle moves on to other shops instead of treating it as offline.
            if (resp.status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                synchronized (authBlockedAccounts) { authBlockedAccounts.add(acc.key); }
                return true; // auth blocked: not a transport failure
            }
            JSONObject body = resp.json();
            if (body == null) body = new JSONObject();
            // A non-200 or unsuccessful response also returns true without writing anything;
            // syncShop then treats it like a completed pull.
            if (resp.status != HttpURLConnection.HTTP_OK || !body.optBoolean("success")) return true;
            // Any successful pull clears an earlier auth block for this account.
            synchronized (authBlockedAccounts) { authBlockedAccounts.remove(acc.key); }
            List<ProductRow> upserts = Collections.emptyList();
            List<String> deletes = Collections.emptyList();
            JSONArray products = body.optJSONArray("products");
            List<CategoryRow> cats = null;
            if (products != null) {
                List<ProductRow> parsedRows = new ArrayList<>();
                for (int ix = 0; ix < products.length(); ix++) {
                    JSONObject p = products.optJSONObject(ix);
                    ProductRow row;
                    if (p == null) {
                        row = null;
                    } else {
                        String id = p.optString("id");
                        id.getClass();
                        // Entries that are not objects, or that have an empty id, are skipped
                        // rather than failing the pull.
                        row = id.length() != 0
                                ? new ProductRow(shop, id, p.optString("name"), p.optString("code"), p.optString("shortCode"), p.optString("categoryId"), p.optString("subcategoryId"), p.optLong("price"), id, p.toString(), p.optLong("quantity"), RouteRules.parseIsoTimestamp(p.optString("createdAt")), RouteRules.parseIsoTimestamp(p.optString("updatedAt")), p.optString("image"))
                                : null;
                    }
                    if (row != null) {
                        parsedRows.add(row);
                    }
                }
                // Deletions are computed only when product_ids is present: every local id for the
                // shop that is missing from this list is queued for deletion.
                JSONArray ids = body.optJSONArray("product_ids");
                if (ids != null) {
                    List<String> keep = new ArrayList<>();
                    for (int ix = 0; ix < ids.length(); ix++) {
                        String idX = ids.optString(ix);
                        keep.add(idX);
                    }
                    // Local product ids the server no longer lists are deleted.
                    ProductDao productDao = db.productDao();
                    // Reads the shop's local product ids through a read transaction, then compares
                    // them with the server list as a set, so the cost stays linear.
                    List<String> known = (List<String>) DbUtils.performTransaction(productDao.database, true, false, new DatabaseQuery(shop, (byte) 9));
                    HashSet<String> keepSet = new HashSet<>(keep);
                    List<String> removed = new ArrayList<>();
                    for (String localId : known) {
                        if (!keepSet.contains(localId)) {
                            removed.add(localId);
                        }
                    }
                    deletes = removed;
                }
                // Categories and deletions are only read inside the products branch; a response
                // without a products array changes neither.
                JSONArray catsArr = body.optJSONArray("categories");
                if (catsArr != null) {
                    List<CategoryRow> rows = new ArrayList<>();
                    for (int ix = 0; ix < catsArr.length(); ix++) {
                        JSONObject cat = catsArr.optJSONObject(ix);
                        CategoryRow row;
                        if (cat == null) {
                            row = null;
                        } else {
                            String idZ = cat.optString("id");
                            idZ.getClass();
                            // The array index is stored with each category, which keeps the
                            // server's order.
                            row = new CategoryRow(ix, shop, idZ, cat.toString());
                        }
                        if (row != null) {
                            rows.add(row);
                        }
                    }
                    cats = rows;
                }
                upserts = parsedRows;
            }
            // Counts upserts whose JSON differs from the stored row, including brand-new rows
            // whose stored JSON is null; this count feeds the listener's diff.
            int changedProducts = 0;
            for (ProductRow rowX : upserts) {
                ProductRow existing = db.productDao().findById(shop, rowX.id);
                if (!Checks.areEqual(existing != null ? existing.json : null, rowX.json)) {
                    changedProducts++;
                }
            }
            boolean changedCats = false;
            if (cats != null) {
                List<String> freshCats = new ArrayList<>();
                for (CategoryRow rowY : cats) {
                    freshCats.add(rowY.json);
                }
                List<CategoryRow> existingCats = db.categoryDao().listForSite(shop);
                List<String> existingJsons = new ArrayList<>();
                for (CategoryRow rowZ : existingCats) {
                    existingJsons.add(rowZ.json);
                }
                // Categories count as changed when the ordered list of JSON strings differs in
                // content or order from what is stored locally.
                changedCats = !freshCats.equals(existingJsons);
            }
            // The shift entry is always rewritten: it holds the shift object's JSON only when
            // has_shift is true and the object exists, and otherwise the string "null".
            String shift = body.optBoolean("has_shift")
                    ? java.util.Optional.ofNullable(body.optJSONObject("shift")).map(Object::toString).orElse("null")
                    : "null";
            List<KvRow> kvRows = new ArrayList<>();
            kvRows.add(new KvRow(shop, "shift", shift));
            JSONObject vat = body.optJSONObject("vat");
            if (vat != null) {
                String vatJson = vat.toString();
                vatJson.getClass();
                kvRows.add(new KvRow(shop, "vat", vatJson));
            }
            // optLong gives 0 when the cursor is missing, and a stored cursor of 0 forces a full
            // pull on the next call.
            String newCursor = String.valueOf(body.optLong("cursor"));
            kvRows.add(new KvRow(shop, "cursor", newCursor));
            String shopBase = body.optString("shopBase");
            shopBase.getClass();
            // An empty shopBase is treated as absent, so an earlier stored value is kept.
            if (shopBase.length() <= 0) shopBase = null;
            if (shopBase != null) {
                kvRows.add(new KvRow(shop, "shop_base", shopBase));
            }
            // Only full pulls stamp last_full; prod_ready gets the same time when product_ids was
            // sent, and otherwise an empty string.
            if (full) {
                String ftS = String.valueOf(System.currentTimeMillis());
                kvRows.add(new KvRow(shop, "last_full", ftS));
                kvRows.add(new KvRow(shop, "prod_ready", body.optJSONArray("product_ids") != null ? ftS : ""));
            }
            // Upserts, deletions, categories and key-value rows are handed over together as one
            // BridgeCallTask on the database executor.
            BridgeCallTask writeTxn = new BridgeCallTask(upserts, deletes, cats, db, shop, (ArrayList) kvRows);
            db.execute(new FactoryTask(writeTxn, (byte) 6));
            SyncStatus oldState = state;
            ProductDao productDao = db.productDao();
            // The result of DatabaseQuery(shop, 7) is published in the same state slot that
            // publishState fills from the same query.
            int total = ((Number) DbUtils.performTransaction(productDao.database, true, false, new DatabaseQuery(shop, (byte) 7))).intValue();
            setState(SyncStatus.copy(oldState, null, 0, 0, false, false, false, 0L, total, false, 0L, 895));
            JSONObject diff = new JSONObject().put("products", changedProducts).put("deleted", deletes.size()).put("cats", changedCats);
            updateServerTime(db, shop, body.optLong("server_time"));
            // Records the full pull under the "account|shop" key, so runSyncCycle and the next
            // pullDelta can move to incremental pulls.
            if (full) synchronized (fullSyncKeys) { fullSyncKeys.add(mapKey); }
            // syncListener hears only about pulls that changed something, and its exceptions are
            // swallowed so they cannot fail the pull.
            if (diff.optInt("products") > 0 || diff.optInt("deleted") > 0 || diff.optBoolean("cats")) {
                try {
                    PrinterListener act = syncListener;
                    if (act != null) { act.invoke(shop, diff); }
                } catch (Throwable ignored) {}
            }
            // Stamps the success time in the state after all writes have been handed over.
            setState(SyncStatus.copy(state, null, 0, 0, false, false, false, System.currentTimeMillis(), 0, false, 0L, 959));
            return true;
        } catch (JSONException e) {
            throw rethrow(e);
        }
    }

    /** Replays one queued HTTP request; returns (handled, stop), where stop is null for a retry. */
    public static KeyValue replayHttpOp(Account a, FsDb d, String shop, OutboxRow op) {
        JSONObject req;
        try {
            // A payload that is not valid JSON becomes an empty object, which then fails the
            // method check below.
            req = new JSONObject(op.data);
        } catch (Exception ignored) {
            req = new JSONObject();
        }
        String method = req.optString("method");
        String u = req.optString("path");
        long now = System.currentTimeMillis();
        // A request with no method, or with a path outside this shop's own /api/store/<shop>/
        // prefix, is marked failed and reported as handled without stopping the push.
        if (method.length() == 0 || !u.startsWith("/api/store/" + shop + "/")) {
            d.outboxDao().markFailed(op.clientRef, "bad queued request", now);
            return new KeyValue(true, false);
        }
        Map<String, String> headers = new LinkedHashMap<>();
        JSONObject extra = req.optJSONObject("headers");
        if (extra != null) {
            Iterator<String> keys = extra.keys();
            while (keys.hasNext()) { String k = keys.next();
                headers.put(k, extra.optString(k));
            }
        }
        // Fixed headers are written after the queued ones, so they replace any queued header of
        // the same name; the client ref is used as the idempotency key.
        headers.put("Idempotency-Key", op.clientRef);
        headers.put("X-Obrario-Seq", String.valueOf(op.seq));
        headers.put("X-Obrario-Local-At", String.valueOf(op.at));
        headers.put("X-Obrario-Server-Seen", String.valueOf(op.serverSeen));
        setState(SyncStatus.copy(state, null, 0, 0, true, false, false, 0L, 0, false, 0L, 1015));
        HttpResponse resp;
        try {
            if (false) throw (IOException) null; // sendRequest throws IOException undeclared
            // GET requests never send a body; every other method sends the queued "body" string,
            // which is empty when none was queued.
            resp = PanelSession.sendRequest(method, u, method.equals("GET") ? null : req.optString("body"), accessToken(a), 30000, headers);
        } catch (IOException e) {
            Log.i("FsSync", "http " + method + " " + u + ": " + e.getMessage());
            return new KeyValue(false, false);
        } finally {
            setState(SyncStatus.copy(state, null, 0, 0, false, false, false, 0L, 0, false, 0L, 1015));
        }
        JSONObject body = resp.json();
        // A 409 only counts as retryable when the server says the idempotent request is still
        // pending.
        boolean pending = body != null && body.optBoolean("idem_pending");
        RequestOutcome result;
        // 401 means AUTH and 2xx means DONE. 408, 429, 5xx and pending 409s are retried. Every
        // other status is a CONFLICT.
        if (resp.status == HttpURLConnection.HTTP_UNAUTHORIZED) {
            result = RequestOutcome.AUTH;
        } else if (200 <= resp.status && resp.status < 300) {
            result = RequestOutcome.DONE;
        } else if (resp.status == 408 || resp.status == 429 || resp.status >= 500 || (resp.status == 409 && pending)) {
            // A 5xx on the eighth attempt gives up: with attempts at 7, 7 + 1 >= 8 turns a 503
            // into CONFLICT. 408 and 429 are retried no matter how many attempts there have been.
            result = (op.attempts + 1 >= 8 && resp.status >= 500)
                    ? RequestOutcome.CONFLICT : RequestOutcome.RETRY;
        } else {
            result = RequestOutcome.CONFLICT;
        }
        switch (result) {
            case AUTH:
                synchronized (authBlockedAccounts) { authBlockedAccounts.add(a.key); }
                // An auth failure returns (handled, stop), so pushOps ends the push for this shop
                // without marking the row.
                publishState();
                return new KeyValue(true, true);
            case DONE: {
                synchronized (authBlockedAccounts) { authBlockedAccounts.remove(a.key); }
                // A missing or null server id is stored as an empty string in the RefUpdate.
                String serverId = body != null ? body.optString("id") : null;
                OutboxDao outbox = d.outboxDao();
                DbUtils.performTransaction(outbox.database, false, true,
                        new OutboxStatusUpdate(serverId == null ? "" : serverId, now, op.clientRef, (byte) 0));
                setState(SyncStatus.copy(state, null, 0, 0, false, false, false, System.currentTimeMillis(), 0, false, 0L, 959));
                break;
            }
            case CONFLICT: {
                // The failure text is the server's message, then its error, and finally "HTTP
                // <status>".
                String serverMsg = body != null ? body.optString("message") : null;
                String msg = serverMsg == null ? "" : serverMsg;
                if (msg.length() == 0) {
                    String errOpt = body != null ? body.optString("error") : null;
                    msg = errOpt == null ? "" : errOpt;
                }
                if (msg.length() == 0) msg = "HTTP " + resp.status;
                d.outboxDao().markFailed(op.clientRef, msg, now);
                break;
            }
            default:
                // The backoff doubles from 5 s with the attempt count, which is clamped to 0..6,
                // and is capped at 300,000 ms. For example, 0 attempts gives 5 s, 3 gives 40 s,
                // and 6 or more gives 5000 << 6 = 320,000, capped to 5 minutes.
                d.outboxDao().scheduleRetry(now + Math.min(300000L,
                        5000L << Math.min(op.attempts < 0 ? 0 : op.attempts, 6)), op.clientRef);
                // A retry returns a null stop, so pushOps ends its rounds and the request waits.
                return new KeyValue(true, null);
        }
        // Every other path that got a response reaches here as (handled, do not stop); only an
        // IOException returns handled = false.
        return new KeyValue(true, false);
    }

    /** Pushes the due outbox rows of one shop; returns (ok, result of the live op). */
    public static KeyValue pushOps(Account acc, String shop, String livePreferred) {
        // A null shop fails here with NullPointerException before pushLock is taken.
        shop.getClass();
        ReentrantLock l = pushLock;
        l.lock();
        try {
            Context b = appContext;
            if (b == null) {
                Checks.throwUninitialized("app");
                throw null;
            }
            FsDb db = PanelSession.DATABASES.getSiteDatabase(b, acc.key);
            long now = System.currentTimeMillis();
            JSONObject liveResult = null;
            // At most 200 rounds run; each round re-reads and re-sorts the pending rows, so rows
            // settled in the previous round drop out of the list.
            for (int round = 0; round < 200; round++) {
                List<OutboxRow> pending = db.outboxDao().listForSite(shop);
                List<OutboxRow> sorted = new ArrayList<>(pending);
                Collections.sort(sorted, new ChainedComparator(new Transform[]{new OutboxFunction((byte) 12)}));
                List<OutboxRow> batch = new ArrayList<>();
                // With a live op given, rows that are not yet due are included too, so the live op
                // can go out at once.
                for (OutboxRow x : sorted) {
                    // Without a live op the batch ends at the first row that is not yet due.
                    if (livePreferred == null && x.nextAt > now) break;
                    batch.add(x);
                    // Each round sends at most 100 rows.
                    if (batch.size() >= 100) break;
                }
                if (batch.isEmpty()) break;
                // A queued HTTP request at the head is replayed on its own.
                if (Checks.areEqual(batch.get(0).kind, "http")) {
                    KeyValue ack = replayHttpOp(acc, db, shop, batch.get(0));
                    // A transport failure returns ok = false, which makes runSyncCycle skip this
                    // account's remaining shops; a stop (auth) returns ok = true; a retry ends the
                    // rounds like a retried row below; otherwise the next round starts.
                    if (!(Boolean) ack.key) return new KeyValue(false, null);
                    if (ack.value == null) break;
                    if (!(Boolean) ack.value) continue;
                    return new KeyValue(true, null);
                }
                // Only the rows before the first HTTP request are pushed in this round.
                int ix = -1;
                for (int i = 0; i < batch.size(); i++) {
                    if (Checks.areEqual(batch.get(i).kind, "http")) { ix = i; break; }
                }
                // ix is never 0 here because an HTTP row at the head was handled above; -1 means
                // there is no HTTP row, so the whole batch is sent.
                final List<OutboxRow> part = ix > 0 ? batch.subList(0, ix) : batch;
                JSONArray opsJson = new JSONArray();
                for (OutboxRow o : part) {
                    // "live" is set only for the caller's preferred op; "at" and "local_at" both
                    // carry the local time. A payload that is not valid JSON throws JSONException,
                    // which is rethrown unchecked.
                    opsJson.put(new JSONObject()
                            .put("client_ref", o.clientRef)
                            .put("kind", o.kind)
                            .put("live", Checks.areEqual(o.clientRef, livePreferred))
                            .put("at", o.at)
                            .put("local_at", o.at)
                            .put("seq", o.seq)
                            .put("server_seen", o.serverSeen)
                            .put("shift_ref", o.shiftRef)
                            .put("data", new JSONObject(o.data)));
                }
                setState(SyncStatus.copy(state, null, 0, 0, true, false, false, 0L, 0, false, 0L, 1015));
                HttpResponse resp;
                try {
                    if (false) throw (IOException) null; // sendRequest throws IOException undeclared
                    // The push uses a 25-second timeout; an IOException ends the whole call with
                    // ok = false, and the finally block clears the busy state.
                    resp = PanelSession.sendRequestDefault("POST", "/api/store/" + shop + "/sync/push", new JSONObject().put("ops", opsJson).toString(), accessToken(acc), 25000, 32);
                } catch (IOException e) {
                    Log.i("FsSync", "push " + shop + ": " + e.getMessage());
                    return new KeyValue(false, null);
                } finally {
                    setState(SyncStatus.copy(state, null, 0, 0, false, false, false, 0L, 0, false, 0L, 1015));
                }
                // Unlike pullDelta, a 403 is treated as an auth block here as well.
                if (resp.status == HttpURLConnection.HTTP_UNAUTHORIZED || resp.status == HttpURLConnection.HTTP_FORBIDDEN) {
                    // Token expired/revoked: block account and stop further pushes
                    synchronized (authBlockedAccounts) { authBlockedAccounts.add(acc.key); }
                    publishState();
                    return new KeyValue(true, null);
                }
                JSONObject body = resp.json();
                if (body == null) {
                    body = new JSONObject();
                }
                JSONArray results = body.optJSONArray("results");
                // When the response as a whole is unusable, every row in this round gets the
                // exponential backoff, and the call ends as ok with no live result.
                if (resp.status != HttpURLConnection.HTTP_OK || !body.optBoolean("success") || results == null) {
                    for (OutboxRow ox : part) {
                        db.outboxDao().scheduleRetry(now + Math.min(300000L, 5000L << Math.min(ox.attempts < 0 ? 0 : ox.attempts, 6)), ox.clientRef);
                    }
                    return new KeyValue(true, null);
                }
                synchronized (authBlockedAccounts) { authBlockedAccounts.remove(acc.key); }
                // Results are matched to sent rows by client_ref; a result that is not an object,
                // or that names a ref not sent in this round, is ignored.
                LinkedHashMap<String, OutboxRow> byRef = new LinkedHashMap<>();
                for (OutboxRow ox : part) {
                    byRef.put(ox.clientRef, ox);
                }
                boolean retrying = false;
                int length = results.length();
                for (int ii = 0; ii < length; ii++) {
                    JSONObject result = results.optJSONObject(ii);
                    if (result == null) {
                        continue;
                    }
                    String ref = result.optString("client_ref");
                    OutboxRow op = byRef.get(ref);
                    if (op == null) continue;
                    boolean isLive = Checks.areEqual(ref, livePreferred);
                    // The last result matching the live op is kept and returned to the caller.
                    liveResult = isLive ? result : liveResult;
                    String str = result.optString("status");
                    // "ok" settles the row. "conflict" marks it failed, except for the live op,
                    // which is handled by DatabaseQuery(ref, 4) instead. Any other status is a retry.
                    PushOutcome pushResult = (Checks.areEqual(str, "ok") ? PushOutcome.DONE : Checks.areEqual(str, "conflict") ? (isLive ? PushOutcome.DROP : PushOutcome.CONFLICT) : PushOutcome.RETRY);
                    switch (pushResult) {
                        case DONE: {
                            OutboxDao outbox = db.outboxDao();
                            String serverId = result.optString("server_id");
                            DbUtils.performTransaction(outbox.database, false, true,
                                    new OutboxStatusUpdate(serverId, now, ref, (byte) 0));
                            break;
                        }
                        case DROP: {
                            OutboxDao outbox = db.outboxDao();
                            DbUtils.performTransaction(outbox.database, false, true, new DatabaseQuery(ref, (byte) 4));
                            break;
                        }
                        case CONFLICT: {
                            OutboxDao outbox = db.outboxDao();
                            JSONObject respObj = result.optJSONObject("response");
                            String respMessage = respObj != null ? respObj.optString("message") : null;
                            if (respMessage == null) respMessage = "";
                            outbox.markFailed(ref, respMessage, now);
                            break;
                        }
                        default:
                            // Uses the same capped backoff as replayHttpOp; any retried row ends
                            // the loop after this round, so a retrying row is not resent straight
                            // away.
                            db.outboxDao().scheduleRetry(now + Math.min(300000L, 5000L << Math.min(op.attempts < 0 ? 0 : op.attempts, 6)), ref);
                            retrying = true;
                            break;
                    }
                }
                updateServerTime(db, shop, body.optLong("server_time"));
                // The stored shift is replaced only when the response contains the key; an
                // explicit JSON null is stored as "null".
                if (body.has("shift")) {
                    String shiftToSet = body.isNull("shift") ? "null" : java.util.Optional.ofNullable(body.opt("shift")).map(Object::toString).orElse("null");
                    db.kvDao().runTransaction(new KvRow(shop, "shift", shiftToSet));
                }
                setState(SyncStatus.copy(state, null, 0, 0, false, false, false, System.currentTimeMillis(), 0, false, 0L, 959));
                if (retrying) break;
                // When an HTTP row came after the pushed prefix, the loop goes round again so that
                // row is now at the head and is replayed on its own.
                if (ix > 0) continue;
                // A round with fewer than 100 rows means the due rows are drained; a full round of
                // 100 may leave more, so the loop continues.
                if (part.size() < 100) break;
            }
            // These follow-ups run only when the loop ends normally, not on the early returns.
            // recordChange marks the shop as pending, so a later pull picks up the server's view
            // of the pushed ops.
            publishState();
            recordChange(shop);
            Context b2 = appContext;
            if (b2 == null) {
                Checks.throwUninitialized("app");
                throw null;
            }
            String actKey = b2.getApplicationContext()
                    .getSharedPreferences("fs_accounts", Context.MODE_PRIVATE)
                    .getString("active", "");
            // The follow-up ShopTask is scheduled only for the account stored as active in
            // preferences.
            if ((actKey != null ? actKey : "").equals(acc.key)) {
                Executor s = scheduler;
                if (s != null) {
                    s.execute(new ShopTask(acc, shop, (byte) 2));
                }
            }
            // ok is true here; the second value is null unless a result for livePreferred was
            // received.
            return new KeyValue(true, liveResult);
        } catch (JSONException e) {
            throw rethrow(e);
        } finally {
            l.unlock();
        }
    }

    /** Rebuilds the visible state from the active account's local data. */
    public static void publishState() {
        // Without a context the method silently returns, unlike the other methods, which throw.
        Context b = appContext;
        if (b == null) return;
        SharedPreferences prefs = b.getApplicationContext().getSharedPreferences("fs_accounts", Context.MODE_PRIVATE);
        String actKey = "";
        String stored = prefs.getString("active", "");
        if (stored != null) {
            actKey = stored;
        }
        // When the stored active key matches no loaded account, a stays null, and the state gets
        // an empty account key with zero counts.
        List<Account> all = PanelSession.ACCOUNTS.loadAccounts(b);
        Account a = null;
        for (Account acc : all) {
            if (acc.key.equals(actKey)) { a = acc; break; }
        }
        FsDb d = null;
        if (a != null) {
            Context b2 = appContext;
            if (b2 == null) {
                Checks.throwUninitialized("app");
                throw null;
            }
            d = PanelSession.DATABASES.getSiteDatabase(b2, a.key);
        }
        String shop = warmShopId;
        SyncStatus cur = state;
        String ak = a != null ? a.key : "";
        // Both counters are read from the active account's outbox through read transactions; with
        // no active account they are 0.
        int pending = d != null
                ? ((Number) DbUtils.performTransaction(d.outboxDao().database, true, false, new OutboxFunction((byte) 6))).intValue()
                : 0;
        int conflicts = d != null
                ? ((Number) DbUtils.performTransaction(d.outboxDao().database, true, false, new OutboxFunction((byte) 7))).intValue()
                : 0;
        Context b3 = appContext;
        if (b3 == null) {
            Checks.throwUninitialized("app");
            throw null;
        }
        boolean offline = !PanelSession.isOnline(b3);
        boolean authBlocked = false;
        if (a != null) {
            synchronized (authBlockedAccounts) {
                authBlocked = authBlockedAccounts.contains(a.key);
            }
        }
        long warm = 0;
        if (d != null && shop.length() > 0) {
            String w = d.kvDao().lookupValue(shop, "warm_at");
            Long wv = w != null ? NumberParser.parseLong(w) : null;
            warm = wv != null ? wv : 0;
        }
        int snap;
        if (d != null && shop.length() > 0) {
            ProductDao productDao = d.productDao();
            snap = ((Number) DbUtils.performTransaction(productDao.database, true, false, new DatabaseQuery(shop, (byte) 7))).intValue();
        } else {
            // Without a database or warm shop, the product count already in the state is kept.
            snap = state.pulledProducts;
        }
        // The connection flag is re-checked on every publish, and the auth flag reflects the live
        // blocked set.
        setState(SyncStatus.copy(cur, ak, pending, conflicts, false, offline, authBlocked, 0L, snap, false, warm, 328));
    }

    public static void runTick() {
        try {
            // Any failure in a cycle, including an uninitialised context, is logged and swallowed,
            // so the scheduler keeps running later ticks.
            runSyncCycle();
        } catch (Throwable e) {
            Log.w("FsSync", "tick: " + e.getMessage());
        }
    }

    /**
     * A missing or unparseable server_time reads as 0, so the first positive time passed to
     * updateServerTime is always stored.
     */
    public static long readServerTime(FsDb db, String shop) {
        shop.getClass();
        String value = db.kvDao().lookupValue(shop, "server_time");
        if (value != null) {
            Long parsed = NumberParser.parseLong(value);
            if (parsed != null) {
                return parsed;
            }
        }
        return 0L;
    }

    /** Publishes the new state to the listener only on transitions. */
    public static void setState(SyncStatus next) {
        // The new state is always stored, but the listener runs only when it differs from the
        // previous one by equals; listener exceptions are swallowed.
        SyncStatus prev = state;
        state = next;
        if (!next.equals(prev)) {
            try {
                ActionDispatcher listener = stateListener;
                if (listener != null) listener.apply(next);
            } catch (Throwable ignored) {
            }
        }
    }

    /** One sync cycle: push all outboxes, pull the active account's shops, warm the cache, purge old rows. */
    public static void runSyncCycle() {
        PanelSession accounts = PanelSession.ACCOUNTS;
        // Incremented before anything else, so the first cycle sees 1, which matches the
        // every-10th-tick rule below.
        tickCount++;
        publishState();
        Context b = appContext;
        if (b == null) {
            Checks.throwUninitialized("app");
            throw null;
        }
        // A non-null onlineOverride replaces the network check entirely.
        Boolean override = PanelSession.onlineOverride;
        boolean online;
        if (override != null) {
            online = override;
        } else {
            try {
                ConnectivityManager manager = (ConnectivityManager) b.getSystemService(Context.CONNECTIVITY_SERVICE);
                Network activeNetwork = manager.getActiveNetwork();
                NetworkCapabilities capabilities = activeNetwork != null
                        ? manager.getNetworkCapabilities(activeNetwork) : null;
                online = capabilities != null
                        && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            } catch (Exception e) {
                // If the connectivity query itself throws, the device is assumed to be online.
                online = true;
            }
        }
        // When offline, nothing is pushed or pulled; only the publishState above has run.
        if (!online) return;
        b = appContext;
        if (b == null) { Checks.throwUninitialized("app"); throw null; }
        List<Account> all = accounts.loadAccounts(b);

        for (Account a : all) {
            Context b2 = appContext;
            if (b2 == null) { Checks.throwUninitialized("app"); throw null; }
            FsDb db = PanelSession.DATABASES.getSiteDatabase(b2, a.key);
            // Reads the list of shops that have outbox rows for this account.
            List<String> stores = (List<String>) DbUtils.performTransaction(db.outboxDao().database, true, false, new OutboxFunction((byte) 10));
            for (String store : stores) {
                // A transport failure stops this account's remaining shops, but the loop still
                // moves on to the next account.
                if (!(Boolean) pushOps(a, store, null).key) break;
            }
        }

        b = appContext;
        if (b == null) { Checks.throwUninitialized("app"); throw null; }
        SharedPreferences prefs = b.getApplicationContext().getSharedPreferences("fs_accounts", Context.MODE_PRIVATE);
        String actKey = "";
        String stored = prefs.getString("active", "");
        if (stored != null) {
            actKey = stored;
        }
        List<Account> current = accounts.loadAccounts(b);
        Account active = null;
        for (Account acc : current) {
            if (acc.key.equals(actKey)) { active = acc; break; }
        }
        // With no active account, only the push phase runs and the state is republished.
        if (active == null) {
            publishState();
            return;
        }

        // The set keeps insertion order and removes duplicates: the warm shop first, then the
        // account's own shop, then the extra shops.
        LinkedHashSet<Object> targets = new LinkedHashSet<>();
        if (warmShopId.length() > 0) targets.add(warmShopId);
        if (active.shopId.length() > 0) targets.add(active.shopId);
        // All registered shops are pulled every 10th tick, or while any of them lacks a full pull.
        boolean addAll = tickCount % 10L == 1L;
        if (!addAll) synchronized (fullSyncKeys) {
            for (KeyValue item : active.items) {
                if (!fullSyncKeys.contains(active.key + "|" + item.key)) {
                    addAll = true;
                    break;
                }
            }
        }
        if (addAll) {
            for (KeyValue item : active.items) targets.add(item.key);
        }
        for (Object target : targets) {
            // onlyIfPending is false, so each target is pulled whether or not anything is pending.
            if (!syncShop(active, (String) target, false)) break; // transport failure: retry next tick
        }

        // Warm the GET cache at most every 15 minutes.
        if (warmShopId.length() > 0) {
            b = appContext;
            if (b == null) { Checks.throwUninitialized("app"); throw null; }
            if (PanelSession.isOnline(b)) {
                String shop = warmShopId;
                Context b2 = appContext;
                if (b2 == null) { Checks.throwUninitialized("app"); throw null; }
                FsDb db = PanelSession.DATABASES.getSiteDatabase(b2, active.key);
                String lw = db.kvDao().lookupValue(shop, "warm_at");
                Long warmAt = lw != null ? NumberParser.parseLong(lw) : null;
                long lastWarm = warmAt != null ? warmAt : 0L;
                long now = System.currentTimeMillis();
                // A warm-up starts when none has finished yet or the last one is at least 900,000
                // ms (15 minutes) old, and only if no warm-up flag is already set.
                if ((lastWarm <= 0 || now - lastWarm >= 900000L) && warming.compareAndSet(false, true)) {
                    syncExecutor.execute(new HostScanTask(active, db, shop, (byte) 9));
                }
            }
        }

        b = appContext;
        if (b == null) {
            Checks.throwUninitialized("app");
            throw null;
        }
        OutboxDao outboxDao = PanelSession.DATABASES.getSiteDatabase(b, active.key).outboxDao();
        // Purge outbox rows older than 7 days.
        long cutoff = System.currentTimeMillis() - 604800000L;
        DbUtils.performTransaction(outboxDao.database, false, true, new PurgeOp(cutoff));
        publishState();
    }

    /** The live token for the signed-in account, else the account's stored token. */
    public static String accessToken(Account a) {
        String key = a.key;
        Context b = appContext;
        if (b == null) {
            Checks.throwUninitialized("app");
            throw null;
        }
        // The live token is used only for the account that PanelSession reports as active, and only
        // when it is non-null; otherwise the token stored with the account is used.
        if (key.equals(PanelSession.activeAccountKey(b))) {
            String tk = PanelSession.getAuthToken();
            if (tk != null) return tk;
        }
        return a.token;
    }

    /** Refreshes cached GET responses of a shop while it stays the active account and online. */
    public static void warmCache(Account a, FsDb d, String shop) {
        shop.getClass();
        // The URL list is built in order: the account endpoints, the shop's dashboard paths, then
        // URLs from the shop's cache and the shared cache; duplicates by route key are dropped.
        String base = "/api/store/".concat(shop);
        HashSet<String> queued = new HashSet<>();
        ArrayList<String> urls = new ArrayList<>();

        addWarmUrl(queued, urls, "/api/me");
        addWarmUrl(queued, urls, "/api/my-shops");
        for (String sub : (List<String>) RouteRules.dashboardPaths) {
            addWarmUrl(queued, urls, base + sub);
        }
        CacheDao shopCache = d.cacheDao();
        for (String e : (List<String>) DbUtils.performTransaction(shopCache.database, true, false, new UrlQuery(shop, 300))) {
            addWarmUrl(queued, urls, e);
        }
        CacheDao sharedCache = d.cacheDao();
        for (String f : (List<String>) DbUtils.performTransaction(sharedCache.database, true, false, new UrlQuery("", 20))) {
            addWarmUrl(queued, urls, f);
        }

        long now = System.currentTimeMillis();
        String awVS = d.kvDao().lookupValue(shop, "warm_at");
        Long aw = awVS != null ? NumberParser.parseLong(awVS) : null;
        long awLong = aw != null ? aw : 0L;
        String fsVS = d.kvDao().lookupValue(shop, "warm_from");
        Long fs = fsVS != null ? NumberParser.parseLong(fsVS) : null;
        long fsLong = fs != null ? fs : 0L;
        // A new warm-up starts when the last one finished (warm_from <= warm_at) or started over
        // 30 minutes ago. Otherwise the unfinished run resumes with its old start time. For
        // example, if a run started at T and cached ten URLs before stopping, a resume within 30
        // minutes uses T and skips those ten.
        if (fsLong <= awLong || now - fsLong > 1800_000) {
            d.kvDao().runTransaction(new KvRow(shop, "warm_from", String.valueOf(now)));
        } else {
            now = fsLong; // an unfinished warm-up started within 30 minutes: keep its start time
        }

        String token = accessToken(a);
        for (int ic = 0; ic < urls.size(); ic++) {
            String u = urls.get(ic);
            u.getClass();
            Context act2 = appContext;
            if (act2 == null) { Checks.throwUninitialized("app"); throw null; }
            // The loop checks before each request and aborts without writing warm_at when the
            // device goes offline or the active account changes, which leaves the run resumable.
            if (!PanelSession.isOnline(act2)) return;
            Context actCtx = appContext;
            if (actCtx == null) { Checks.throwUninitialized("app"); throw null; }
            String activeKey = actCtx.getApplicationContext().getSharedPreferences("fs_accounts", Context.MODE_PRIVATE).getString("active", "");
            if (!(activeKey != null ? activeKey : "").equals(a.key)) return;
            ParsedPath parsed = RouteRules.parseRoute(u);
            if (parsed == null) continue;
            CacheDao cDao = d.cacheDao();
            String siteId = parsed.siteId;
            String pathKey = parsed.key;
            Long lv = (Long) DbUtils.performTransaction(cDao.database, true, false, new DbQuery(siteId, pathKey, (byte) 3));
            long cachedAt = lv != null ? lv : 0L;
            // Entries cached since this warm-up began are skipped; the orders list is always
            // fetched again so that its detail ids are collected.
            if (cachedAt >= now && !u.equals(base.concat("/orders"))) continue;
            HttpResponse gotten;
            try {
                if (false) throw (IOException) null; // sendRequest throws IOException undeclared
                gotten = PanelSession.sendRequestDefault("GET", u, null, token, 45000, 32);
            } catch (IOException e) {
                // A transport failure ends the warm-up early, just like an interruption below.
                return;
            }
            if (gotten.status == HttpURLConnection.HTTP_OK && RouteRules.isJsonLike(gotten.body) && gotten.body.length() <= 6291456) {
                cacheResponse(d, u, gotten.body);
                if (u.equals(base.concat("/orders"))) {
                    String orderResponse = gotten.body;
                    // Extract up to 40 order ids from the orders response.
                    List<String> ids = new ArrayList<>();
                    try {
                        JSONObject orderResData = new JSONObject(orderResponse);
                        JSONArray ordersArr = orderResData.optJSONArray("orders");
                        if (ordersArr != null) {
                            // Up to 40 ids are taken, using "_id" when "id" is empty and keeping
                            // only ids that match objectIdPattern; a malformed body yields no ids.
                            for (int i = 0; i < ordersArr.length() && ids.size() < 40; i++) {
                                JSONObject orderP = ordersArr.optJSONObject(i);
                                if (orderP == null) continue;
                                String id = orderP.optString("id");
                                if (id.length() == 0) id = orderP.optString("_id");
                                if (RouteRules.objectIdPattern.matches(id)) ids.add(id);
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    // The order details are warmed later in this same loop.
                    for (String id : ids) {
                        String detailUrl = base + "/orders/" + id;
                        addWarmUrl(queued, urls, detailUrl);
                    }
                }
            }
            try {
                // Leaves a 120 ms gap between requests; an interrupt ends the warm-up without
                // finishing it.
                Thread.sleep(120L);
            } catch (InterruptedException e) {
                return;
            }
        }

        long finishedAt = System.currentTimeMillis();
        // warm_at is written only after every URL was visited, which marks the run finished for
        // the warm_from check and for runSyncCycle's 15-minute check.
        d.kvDao().runTransaction(new KvRow(shop, "warm_at", String.valueOf(finishedAt)));
        setState(SyncStatus.copy(state, null, 0, 0, false, false, false, 0L, 0, false, finishedAt, 511));
        try {
            PrinterListener listener = pushListener;
            // pushListener gets the account key and shop, and its exceptions are ignored.
            if (listener != null) listener.invoke(a.key, shop);
        } catch (Throwable ignored) { }
    }

    /** Queues a URL once per cache key. */
    public static final void addWarmUrl(HashSet<String> queued, ArrayList<String> urls, String url) {
        ParsedPath parsed = RouteRules.parseRoute(url);
        // Duplicates are detected by route key rather than by URL text, so two URLs with the same
        // key are fetched only once; unparseable URLs are dropped.
        if (parsed != null && queued.add(parsed.key)) {
            urls.add(url);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
