/*
 * Answers POS panel API calls for a store, from the network when it is reachable and otherwise
 * from the per-account FsDb, and appends shift, cash and sale writes to an outbox that SyncManager
 * is asked to sync. The current shift is never kept as edited state: buildShiftState replays the
 * queued ops over the last server snapshot stored under meta key "shift", and handlers call it
 * again after writing so answers include the new op. Meta keys "last_number", "history",
 * "rep:<id>", "prod_ready", "shop_base" and "vat" carry state between calls. The same class also
 * adapts a SQLite driver, a WebView provider factory and a versioned counter array. Each of these
 * reads its own type of payload, so a method only works on an instance built with the matching
 * payload.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.webkit.WebView;

import ir.obrario.panel.MainActivity;
import ir.obrario.panel.offline.FsDb;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sun.misc.Unsafe;

// Multi-role object: kind selects the role that payload serves.
public final class Decision implements SqlDriverFactory, WebViewFactoryDelegate {
   /**
    * Fixed at construction: the shown constructors set 1 for a VersionedArray, 3 for a
    * QueryBinder, 4 for an RfType and 0 for none, and toString treats kind 6 as a string payload.
    */
   public final byte kind;
   /**
    * Each method casts this without checking kind: MainActivity for the offline API methods,
    * WebViewProviderFactoryBoundaryInterface for the WebView ones, RfType for openDatabase and
    * VersionedArray for bumpCounts, so a mismatched instance fails with ClassCastException.
    */
   public Object payload;

   /**
    * Builds the kind-1 counter role that bumpCounts updates; the array starts as capacity zeros,
    * e.g. capacity 3 gives [0, 0, 0].
    */
   public Decision(int capacity) {
      this.kind = 1;
      int[] counts = new int[capacity];
      this.payload = new VersionedArray(counts);
   }

   // Replays the queued operations over the stored shift to get the current open shift and the last closed one.
   public static ShiftResult buildShiftState(FsDb db, String shopId) throws JSONException {
      // The snapshot is the last shift the server reported, written by storeShift; an absent key,
      // the literal text "null" and unparsable JSON all mean there is no base shift.
      String shiftRaw = db.kvDao().lookupValue(shopId, "shift");
      JSONObject base;
      if (shiftRaw != null) {
         if (shiftRaw.equals("null")) {
            shiftRaw = null;
         }
         if (shiftRaw != null) {
            try {
               base = new JSONObject(shiftRaw);
            } catch (Exception e) {
               base = null;
            }
         } else {
            base = null;
         }
      } else {
         base = null;
      }

      // Queued ops are replayed in the order listForSite returns them, and that order decides, for
      // example, whether a sale lands before or after a close.
      ArrayList pending = loadQueuedOps(db, shopId);
      String lastRaw = db.kvDao().lookupValue(shopId, "last_number");
      Long num;
      long last;
      // A missing or non-numeric last_number counts as 0.
      if (lastRaw != null && (num = NumberParser.parseLong(lastRaw)) != null) {
         last = num;
      } else {
         last = 0L;
      }

      // The base is copied by reparsing its text, so the replay below mutates its own object and
      // never the parsed snapshot.
      JSONObject open = base != null ? new JSONObject(base.toString()) : null;
      // Numbering continues from the larger of the recorded last number and the base shift's
      // number; e.g. last_number 7 and a base numbered 5 make the next locally opened shift number
      // 8.
      long highest = Math.max(last, base != null ? base.optLong("number") : 0L);
      int size = pending.size();
      JSONObject closed = null;
      int index = 0;

      // At most one shift is open: shift_open is ignored while open is set and every other kind is
      // ignored while it is null, so ops replayed after a close do nothing until a later
      // shift_open.
      while (index < size) {
         PendingOp op = (PendingOp) pending.get(index);
         index++;
         JSONObject body = op.data;
         String clientRef = op.clientRef;
         String actor = op.actor;
         long at = op.timestamp;
         String opKind = op.kind;
         double opening = 0.0;
         // Each case re-checks the kind with equals, so only the exact names shift_close, cash,
         // sale, cash_undo and shift_open change state; any other kind reaches default and is
         // skipped.
         switch (opKind.hashCode()) {
            case -193936389: {
               if (!opKind.equals("shift_close") || open == null) {
                  break;
               }
               // Values are rounded to two decimals by scaling by 100, rounding and dividing, e.g.
               // 12.345 gives 1234.5, rounds to 1235 and is stored as 12.35.
               double countedScaled = body.optDouble("counted", 0.0) * 100.0;
               if (!Double.isNaN(countedScaled)) {
                  double counted = Math.round(countedScaled) / 100.0;
                  JSONObject updated = open.put("status", "closed").put("closed_at", at).put("closed_by", actor).put("note", body.optString("note")).put("counted", counted);
                  // diff is counted minus expected, so counting 97.5 against an expected 100
                  // stores -2.5.
                  double diffScaled = (counted - open.optDouble("expected", 0.0)) * 100.0;
                  if (!Double.isNaN(diffScaled)) {
                     updated.put("diff", Math.round(diffScaled) / 100.0);
                     // The shift just closed becomes closed, replacing any earlier closed one, and
                     // open is cleared so a later shift_open can start a new shift.
                     closed = open;
                     open = null;
                     continue;
                  }
                  // Reached only when a scaled value is NaN; the replay stops there and the caller
                  // gets null instead of a partial state.
                  Preconditions.throwIllegalArgument("Cannot round NaN value.");
                  return null;
               }
               Preconditions.throwIllegalArgument("Cannot round NaN value.");
               return null;
            }
            case 3046195: {
               if (!opKind.equals("cash") || open == null) {
                  break;
               }
               double amount = DbUtils.roundTo2Decimals(body.optDouble("amount", 0.0));
               // Any type other than exactly "in", including a missing one, is booked as "out".
               String ty = Checks.areEqual(body.optString("type"), "in") ? "in" : "out";
               JSONArray arr = open.optJSONArray("entries");
               // The entry's id is the op's clientRef, which a later cash_undo matches; it is only
               // recorded when the shift already has an entries array, while totals and expected
               // are updated either way.
               if (arr != null) {
                  arr.put((new JSONObject()).put("id", clientRef).put("type", ty).put("kind", body.optString("kind")).put("amount", amount).put("note", body.optString("note")).put("by", actor).put("at", at).put("undone", false));
               }

               JSONObject totals = ReportHelpers.getOrCreateTotals(open);
               if (ty.equals("in")) {
                  totals.put("pay_in", DbUtils.roundTo2Decimals(totals.optDouble("pay_in", 0.0) + amount));
               } else {
                  totals.put("pay_out", DbUtils.roundTo2Decimals(totals.optDouble("pay_out", 0.0) + amount));
               }

               // Pay-ins raise the expected drawer amount and pay-outs lower it, so only "out"
               // flips the sign.
               if (!ty.equals("in")) {
                  amount = -amount;
               }
               ReportHelpers.addExpected(open, amount);
               break;
            }
            case 3522631: {
               if (!opKind.equals("sale") || open == null) {
                  break;
               }
               // gross is the sum of price times qty over the parsed lines, kept in whole units as
               // a long.
               ArrayList lines = ReportHelpers.parseCartItems(body, new CartLineMapper((byte) 11));
               int lineCount = lines.size();
               int li = 0;
               long gross = 0L;
               while (li < lineCount) {
                  CartLine item = (CartLine) lines.get(li);
                  li++;
                  // e.g. lines of 2 × 500 and 1 × 300 give gross 1300.
                  gross += item.price * item.qty;
               }

               // The discount is clamped to 0..gross, so with gross 1300 a discount of 2000
               // becomes 1300 (net 0) and a negative one becomes 0.
               long disc = DbUtils.coerceInRange(body.optLong("discount", 0L), 0L, Math.max(0L, gross));
               long net = gross - disc;
               Long zero = 0L;
               KeyValue split;
               // A cheque sale books nothing to cash or card; its net is added to the cheque total
               // below instead.
               if (Checks.areEqual(body.optString("pay"), "cheque")) {
                  split = new KeyValue(zero, zero);
               } else {
                  long cash = body.optLong("cash");
                  long card = body.optLong("card");
                  if (cash == 0L && card == 0L) {
                     // No split given: the whole net goes to the chosen payment
                     if (Checks.areEqual(body.optString("pay"), "card")) {
                        split = new KeyValue(zero, (Long) net);
                     } else {
                        split = new KeyValue((Long) net, zero);
                     }
                  } else {
                     // A given split is used as sent, without being checked against net.
                     split = new KeyValue((Long) cash, (Long) card);
                  }
               }

               long cashPart = ((Number) split.first).longValue();
               long cardSplit = ((Number) split.second).longValue();
               JSONObject totals = ReportHelpers.getOrCreateTotals(open);
               totals.put("sales", totals.optLong("sales") + 1L);
               totals.put("items_total", totals.optLong("items_total") + gross);
               totals.put("discounts", totals.optLong("discounts") + disc);
               totals.put("total", totals.optLong("total") + net);
               totals.put("net", totals.optLong("net") + net);
               totals.put("cash", totals.optLong("cash") + cashPart);
               totals.put("card", totals.optLong("card") + cardSplit);
               if (Checks.areEqual(body.optString("pay"), "cheque")) {
                  totals.put("cheque", totals.optLong("cheque") + net);
               }

               // Only the cash part moves the expected drawer amount; card and cheque money never
               // does.
               ReportHelpers.addExpected(open, cashPart);
               break;
            }
            case 757014128: {
               if (!opKind.equals("cash_undo") || open == null) {
                  break;
               }
               // Only the first entry with this id that is not yet undone is reversed; an unknown
               // id or one already undone leaves the shift unchanged.
               String targetId = body.optString("id");
               JSONArray entries = open.optJSONArray("entries");
               // Without an entries array there is nothing to match, so the loop below runs zero
               // times.
               if (entries == null) {
                  entries = new JSONArray();
               }

               int length = entries.length();
               int i = 0;
               while (i < length) {
                  JSONObject e = entries.optJSONObject(i);
                  if (e == null || !Checks.areEqual(e.optString("id"), targetId) || e.optBoolean("undone")) {
                     i++;
                     continue;
                  }
                  e.put("undone", true);
                  double amt = e.optDouble("amount", 0.0);
                  JSONObject t2 = ReportHelpers.getOrCreateTotals(open);
                  if (Checks.areEqual(e.optString("type"), "in")) {
                     // Undoing a pay-in takes it off pay_in and lowers expected; undoing a pay-out
                     // takes it off pay_out and raises expected, mirroring the cash case.
                     double next = (t2.optDouble("pay_in", 0.0) - amt) * 100.0;
                     if (!Double.isNaN(next)) {
                        t2.put("pay_in", Math.round(next) / 100.0);
                        ReportHelpers.addExpected(open, -amt);
                        break;
                     }
                     Preconditions.throwIllegalArgument("Cannot round NaN value.");
                     return null;
                  }
                  double next = (t2.optDouble("pay_out", 0.0) - amt) * 100.0;
                  if (!Double.isNaN(next)) {
                     t2.put("pay_out", Math.round(next) / 100.0);
                     ReportHelpers.addExpected(open, amt);
                     break;
                  }
                  Preconditions.throwIllegalArgument("Cannot round NaN value.");
                  return null;
               }
               break;
            }
            case 1933767655: {
               if (!opKind.equals("shift_open") || open != null) {
                  break;
               }
               // The new shift takes the next number after highest, and highest keeps counting if
               // more shifts are opened in the same replay.
               highest += 1L;
               double rawOpening = body.optDouble("opening", 0.0);
               Double openingBox = rawOpening;
               // A missing or NaN opening amount becomes 0.
               if (Double.isNaN(rawOpening)) {
                  openingBox = null;
               }
               if (openingBox != null) {
                  opening = openingBox;
               }
               double scaled = opening * 100.0;
               if (!Double.isNaN(scaled)) {
                  double rounded = Math.round(scaled) / 100.0;
                  // The shift id is the op's clientRef and local is true; expected starts at the
                  // rounded opening amount both at top level and inside totals.
                  open = (new JSONObject()).put("id", clientRef).put("number", highest).put("status", "open").put("opened_at", at).put("opened_by", actor).put("opening", rounded).put("closed_at", 0).put("closed_by", "").put("note", "").put("totals", ReportHelpers.newTotalsJson().put("expected", rounded)).put("expected", rounded).put("entries", new JSONArray()).put("local", true);
                  break;
               }
               Preconditions.throwIllegalArgument("Cannot round NaN value.");
               return null;
            }
            default:
               break;
         }
      }

      // Either part may be null: open when no shift is open after the replay, closed when no close
      // was replayed.
      return new ShiftResult(open, closed);
   }

   /**
    * Only ever raises last_number; an n not above the stored value is ignored and a missing or
    * unparsable stored value counts as 0, so a stored "8" with n 5 stays "8".
    */
   public static void updateLastNumber(FsDb db, String shopId, long n) {
      String lastRaw = db.kvDao().lookupValue(shopId, "last_number");
      Long parsed;
      long last;
      if (lastRaw != null && (parsed = NumberParser.parseLong(lastRaw)) != null) {
         last = parsed;
      } else {
         last = 0L;
      }

      if (n > last) {
         db.kvDao().runTransaction(new KvRow(shopId, "last_number", String.valueOf(n)));
      }
   }

   /**
    * Every JSON success built in this class goes out with status 200 through here.
    */
   public static HttpResponse jsonResponse(JSONObject json) {
      return new HttpResponse(200, json.toString());
   }

   /**
    * Turns outbox rows into PendingOp values in list order; a row whose payload is not valid JSON
    * still yields an op with an empty object, so its fields read as defaults during replay.
    */
   public static ArrayList loadQueuedOps(FsDb db, String shopId) {
      Iterable rows = db.outboxDao().listForSite(shopId);
      ArrayList ops = new ArrayList<>(CollectionUtilsKt.sizeOrDefault(rows, 10));
      for (OutboxRow row : (Iterable<OutboxRow>) rows) {
         String clientRef = row.clientRef;
         String kindStr = row.kind;
         JSONObject data;
         try {
            data = new JSONObject(row.data);
         } catch (Exception e) {
            data = new JSONObject();
         }
         String shiftId = row.shiftRef;
         long createdAt = row.createdAt;
         String actor = row.by;
         ops.add(new PendingOp(clientRef, kindStr, data, shiftId, createdAt, actor));
      }
      return ops;
   }

   public static void storeShift(FsDb db, String shopId, Object shiftValue) {
      // Java null and JSONObject.NULL are both stored as the text "null", which buildShiftState
      // reads back as no shift.
      String value = shiftValue != null && !shiftValue.equals(JSONObject.NULL) ? shiftValue.toString() : "null";
      db.kvDao().runTransaction(new KvRow(shopId, "shift", value));
      JSONObject shiftJson = shiftValue instanceof JSONObject ? (JSONObject) shiftValue : null;
      if (shiftJson != null) {
         // A stored shift with a positive number also raises last_number, so later locally opened
         // shifts are numbered above it.
         long number = shiftJson.optLong("number");
         if (number > 0L) {
            updateLastNumber(db, shopId, number);
         }
      }
   }

   // Puts local shifts the server list lacks in front and replaces the server's copy of the open shift with the local one.
   public static JSONObject mergeShifts(FsDb db, String shopId, JSONObject sv) throws JSONException {
      ShiftResult state = buildShiftState(db, shopId);
      JSONObject openShift = state.open;
      JSONArray list = sv.optJSONArray("shifts");
      if (list == null) {
         list = new JSONArray();
      }

      int length = list.length();
      int i = 0;
      IntProgression range = DbUtils.untilRange(0, length);
      // Server ids are collected first; an entry that is not an object contributes a null id.
      ArrayList serverIds = new ArrayList<>(CollectionUtilsKt.sizeOrDefault(range, 10));
      IntIterator indexes = (IntIterator) range.iterator();
      while (indexes.hasNext) {
         JSONObject item = list.optJSONObject((Integer) indexes.next());
         serverIds.add(item != null ? item.optString("id") : null);
      }

      HashSet seen = new HashSet<>(CollectionUtilsKt.mapCapacity(CollectionUtilsKt.sizeOrDefault(serverIds, 12)));
      CollectionUtilsKt.toCollection(serverIds, seen);
      JSONArray merged = new JSONArray();
      // The local candidates are the replayed open shift and the last replayed closed one, in that
      // order.
      JSONObject[] local = {openShift, state.closed};
      ArrayList present = new ArrayList<>();
      for (int n = 0; n < 2; n++) {
         JSONObject shift = local[n];
         if (shift != null) {
            present.add(shift);
         }
      }

      // Local shifts whose id the server already lists are not put in front; e.g. server ids [A,
      // B], open C and closed B give merged [C, A, B].
      ArrayList unseen = new ArrayList<>();
      for (Object shift : present) {
         if (!seen.contains(((JSONObject) shift).optString("id"))) {
            unseen.add(shift);
         }
      }

      for (Object shift : unseen) {
         merged.put((JSONObject) shift);
      }

      int serverCount = list.length();
      for (; i < serverCount; i++) {
         JSONObject item = list.optJSONObject(i);
         if (item != null) {
            // If the server lists the open shift's id, the local copy with replayed ops takes its
            // place; server [A, B] with open A gives [A (local), B].
            if (openShift != null && Checks.areEqual(item.optString("id"), openShift.optString("id"))) {
               merged.put(openShift);
            } else {
               merged.put(item);
            }
         }
      }

      // total never drops below the server's figure but grows when local shifts make the merged
      // list longer.
      return sv.put("shifts", merged).put("total", Math.max(sv.optInt("total"), merged.length()));
   }

   @Override
   public DriverConnection openDatabase(String name) {
      RfType self = (RfType) this.payload;
      String databaseName = self.getDatabaseName();
      String message;
      // A null database name means the driver was set up for memory and only ":memory:" is
      // accepted.
      if (databaseName == null) {
         if (!name.equals(":memory:")) {
            message = "This driver is configured to open an in-memory database but a file-based named '" + name + "' was requested.";
            throw new IllegalArgumentException(message);
         }
      } else if (!databaseName.equals(name) && !StringUtils.trimEnd(databaseName, '/').equals(StringUtils.trimEnd(name, '/'))) {
         message = "This driver is configured to open a database named '" + self.getDatabaseName() + "' but '" + name + "' was requested.";
         throw new IllegalArgumentException(message);
      }

      // Wraps the database that the RfType's createConnection returns in a DatabaseConnection connection.
      return new DatabaseConnection(self.createConnection());
   }

   @Override
   public String[] getSupportedFeatures() {
      // Delegates straight to the wrapped factory.
      return ((WebViewProviderFactoryBoundaryInterface) this.payload).getSupportedFeatures();
   }

   @Override
   public boolean isSupported() {
      // Always reports support, whatever the wrapped factory can do.
      return true;
   }

   @Override
   public WebViewProviderBoundaryInterface createWebView(WebView webview) {
      // The factory's result goes through createProxy before being returned as the boundary
      // interface.
      return (WebViewProviderBoundaryInterface) ReportHelpers.createProxy(WebViewProviderBoundaryInterface.class,
              ((WebViewProviderFactoryBoundaryInterface) this.payload).createWebView(webview));
   }

   public FsDb getOfflineDb() {
      // The active account is the "fs_accounts" preferences key "active"; a missing or empty value
      // gives null, and callers then skip all local lookups.
      Context ctx = (MainActivity) this.payload;
      SharedPreferences prefs = ctx.getApplicationContext().getSharedPreferences("fs_accounts", Context.MODE_PRIVATE);
      String account = "";
      String stored = prefs.getString("active", "");
      if (stored != null) {
         account = stored;
      }
      if (account.length() <= 0) {
         account = null;
      }
      if (account != null) {
         // The database is chosen by the account key, so each account reads its own data.
         return PanelSession.DATABASES.getSiteDatabase(ctx, account);
      }
      return null;
   }

   public HttpResponse offlineProductResponse(String route, String errorMessage) throws JSONException {
      // The 503 fallback is built first and returned when the route does not parse, no account is
      // active, or no cached response or product row matches.
      HttpResponse fallback = new HttpResponse(503, (new JSONObject()).put("success", false).put("offline", true).put("message", (new Messages(errorMessage)).productUnavailable).toString());
      ParsedPath parsed = RouteRules.parseRoute(route);
      if (parsed != null) {
         String path = parsed.path;
         String sid = parsed.siteId;
         FsDb db = this.getOfflineDb();
         if (db != null) {
            CacheDao cache = db.cacheDao();
            String fullPath = parsed.key;
            // Cached responses are looked up first by fullPath and then by path, each in its own
            // read transaction.
            String cached = (String) DbUtils.performTransaction(cache.database, true, false, new DbQuery(sid, fullPath, (byte) 0));
            if (cached != null) {
               return new HttpResponse(200, cached);
            }
            CacheDao pathCache = db.cacheDao();
            String cachedByPath = (String) DbUtils.performTransaction(pathCache.database, true, false, new DbQuery(sid, path, (byte) 1));
            if (cachedByPath != null) {
               return new HttpResponse(200, cachedByPath);
            }
            String prefix = "/api/store/" + sid + "/products/";
            // A product route needs a non-empty store id, and everything after the prefix is the
            // product id, e.g. "/api/store/s1/products/p9" gives "p9".
            if (sid.length() > 0 && path.startsWith(prefix)) {
               String productId = StringUtils.substringAfter(path, prefix);
               ProductRow product = db.productDao().findById(sid, productId);
               if (product != null) {
                  JSONObject p = null;
                  try {
                     // A product row with unreadable JSON is ignored and the fallback is returned.
                     p = new JSONObject(product.json);
                  } catch (Exception e) {
                  }

                  if (p != null) {
                     JSONObject out = (new JSONObject()).put("success", true).put("product", p).put("offline", true);
                     // costPrice is repeated at the top level of the response when the product
                     // carries it.
                     if (p.has("costPrice")) {
                        out.put("costPrice", p.opt("costPrice"));
                     }
                     return jsonResponse(out);
                  }
               }
            }
         }
      }
      return fallback;
   }

   public HttpResponse queueWrite(String methodIn, String route, String bodyIn, JSONObject headers, String clientRefIn, String errorMessage) throws JSONException {
      Context ctx = (MainActivity) this.payload;
      Messages msgs = new Messages(errorMessage);
      // The method is upper-cased before the route check and before it is saved in the queued
      // request.
      String method = methodIn.toUpperCase(Locale.ROOT);
      // When RouteRules.isRequestAllowed returns true for this method and route, the write is
      // refused with online_only instead of being queued.
      if (RouteRules.isRequestAllowed(method, route)) {
         String refused = (new JSONObject()).put("success", false).put("offline", true).put("online_only", true).put("message", msgs.onlineOnly).toString();
         return new HttpResponse(503, refused);
      }

      String sid = RouteRules.extractStoreId(route);
      String account = ctx.getApplicationContext().getSharedPreferences("fs_accounts", Context.MODE_PRIVATE).getString("active", "");
      if (account == null) {
         account = "";
      }
      // Queuing needs both a store id taken from the route and an active account.
      if (sid.length() == 0 || account.length() == 0) {
         String unavailable = (new JSONObject()).put("success", false).put("offline", true).put("message", msgs.unavailableOffline).toString();
         return new HttpResponse(503, unavailable);
      }

      FsDb db = PanelSession.DATABASES.getSiteDatabase(ctx, account);
      String clientRef = clientRefIn;
      // A client reference that fails IdValidator.pattern is replaced by a random UUID; the
      // response returns the reference actually used.
      if (!IdValidator.pattern.matches(clientRefIn)) {
         clientRef = UUID.randomUUID().toString();
      }

      // Only the content type and custom x- headers are replayed later
      JSONObject cleanHeaders = new JSONObject();
      Iterator<String> keys = headers.keys();
      while (keys.hasNext()) {
         String key = keys.next();
         String lower = key.toLowerCase(Locale.ROOT);
         // e.g. Content-Type and X-Custom are kept, while Authorization, Cookie and
         // X-Requested-With are dropped.
         if (lower.equals("content-type") || lower.startsWith("x-") && !lower.equals("x-requested-with")) {
            cleanHeaders.put(key, headers.optString(key));
         }
      }

      long now = System.currentTimeMillis();
      // The actor saved with the op is the full name of the stored account whose mobile equals the
      // active key, or "" when none matches.
      ArrayList accountList = PanelSession.ACCOUNTS.loadAccounts(ctx);
      Account owner = null;
      for (Object candidate : accountList) {
         if (((Account) candidate).mobile.equals(account)) {
            owner = (Account) candidate;
            break;
         }
      }

      try {
         // The whole request, with method, path, raw body and filtered headers, becomes the
         // payload of an "http" outbox row.
         String request = (new JSONObject()).put("method", method).put("path", route).put("body", bodyIn).put("headers", cleanHeaders).toString();
         String name = owner != null ? owner.fullName : null;
         String actor = name == null ? "" : name;
         long serverTime = SyncManager.readServerTime(db, sid);
         OutboxRow row = new OutboxRow(clientRef, sid, "http", request, "", now, actor, now, null, serverTime, 65280);
         InsertRecordCallable insert = new InsertRecordCallable(row, db);
         db.runInTransaction(new FactoryTask(insert, (byte) 5));
      } catch (Exception e) {
         // If the insert fails but a row with the same client reference already exists, the write
         // still counts as queued; only when none exists is a 500 with the exception message
         // returned.
         if ((OutboxRow) DbUtils.performTransaction(db.outboxDao().database, true, false, new DatabaseQuery(clientRef, (byte) 5)) == null) {
            String failed = (new JSONObject()).put("success", false).put("message", msgs.queueFailed + " (" + e.getMessage() + ")").toString();
            return new HttpResponse(500, failed);
         }
      }

      // SyncManager is notified and a sync pass scheduled only after the row is known to be
      // stored.
      SyncManager.publishState();
      SyncManager.scheduleTick();
      JSONObject res = (new JSONObject()).put("success", true).put("queued", true).put("offline", true).put("client_ref", clientRef).put("message", msgs.queued);
      return jsonResponse(res);
   }

   /**
    * Queues an op the page built itself (a sale, a shift or cash) for the current page's store; the
    * next sync pushes it under its kind.
    */
   public HttpResponse enqueueOffline(String clientRefIn, String kind, String shiftRef, JSONObject data, String at, String by) throws JSONException {
      Messages msgs = new Messages(null);
      String sid = MainActivity.extractSiteFromUrl(((MainActivity) this.payload).currentSite);
      FsDb db = this.getOfflineDb();
      if (sid.length() == 0 || db == null) {
         return new HttpResponse(503, (new JSONObject()).put("success", false).put("offline", true).put("message", msgs.unavailableOffline).toString());
      }
      String clientRef = IdValidator.pattern.matches(clientRefIn) ? clientRefIn : UUID.randomUUID().toString();
      long now = System.currentTimeMillis();
      Long atMs = NumberParser.parseLong(at);
      OutboxRow row = new OutboxRow(clientRef, sid, kind, data.toString(), shiftRef, atMs != null ? atMs : now, by, now, null, SyncManager.readServerTime(db, sid), 65280);
      try {
         db.runInTransaction(new FactoryTask(new InsertRecordCallable(row, db), (byte) 5));
      } catch (Exception e) {
         // The page sending the same op again finds it queued already.
         if (DbUtils.performTransaction(db.outboxDao().database, true, false, new DatabaseQuery(clientRef, (byte) 5)) == null) {
            return new HttpResponse(500, (new JSONObject()).put("success", false).put("message", msgs.queueFailed + " (" + e.getMessage() + ")").toString());
         }
      }
      SyncManager.publishState();
      SyncManager.scheduleTick();
      return jsonResponse((new JSONObject()).put("success", true).put("queued", true).put("offline", true).put("client_ref", clientRef).put("message", msgs.queued));
   }

   /**
    * Non-store routes and requests without an account go to proxyOrOffline; the five POS write
    * paths are queued and replayed locally; products, categories, shift, report and history GETs
    * combine server answers with local data; anything else is proxied.
    */
   public HttpResponse handleRequest(String methodIn, String route, String bodyIn, String errorMessage) throws JSONException {
      PanelSession accounts = PanelSession.ACCOUNTS;
      MainActivity ctx = (MainActivity) this.payload;
      // Group 1 is the shop id, group 2 the path, and group 3 carries the query after the first
      // "?".
      MatcherResults match = StoreRoutes.pattern.match(route);
      RoutedRequest store;
      if (match == null) {
         store = null;
      } else {
         String query = StringUtils.substringAfter((String) ((GroupList) match.getMatches()).get(3), "?");
         LinkedHashMap queryParams = new LinkedHashMap<>();
         if (query.length() > 0) {
            // Pairs are split on "&", empty pairs skipped, and key and value URL-decoded, keeping
            // the raw text when decoding fails; e.g. "q=a%20b&page=2&flag" gives q "a b", page "2"
            // and flag "", and a repeated key keeps its last value.
            for (String pair : (List<String>) StringUtils.split(query, new char[]{'&'})) {
               if (pair.length() == 0) {
                  continue;
               }
               int eq = StringUtils.indexOf(pair, '=', 0, 6);
               String key;
               if (eq < 0) {
                  key = pair;
               } else {
                  key = pair.substring(0, eq);
               }
               try {
                  key = URLDecoder.decode(key, "UTF-8");
               } catch (Exception e) {
               }
               String value;
               if (eq < 0) {
                  value = "";
               } else {
                  value = pair.substring(eq + 1);
                  try {
                     value = URLDecoder.decode(value, "UTF-8");
                  } catch (Exception e) {
                  }
               }
               queryParams.put(key, value);
            }
         }
         String shop = (String) ((GroupList) match.getMatches()).get(1);
         CharSequence pathPart = (CharSequence) ((GroupList) match.getMatches()).get(2);
         // An empty path is read as "/".
         String routePath = (String) (pathPart.length() == 0 ? "/" : pathPart);
         store = new RoutedRequest(shop, routePath, queryParams);
      }

      if (store == null) {
         return this.proxyOrOffline(methodIn, route, bodyIn);
      }

      LinkedHashMap params = store.params;
      String path = store.path;
      String shopId = store.shopId;
      String token = PanelSession.getAuthToken();
      String account;
      // With no auth token the stored active account key is used as is.
      if (token == null) {
         account = PanelSession.activeAccountKey(ctx);
      } else {
         Account active = PanelSession.activeAccount(ctx);
         // A token equal to the active account's token needs no server check.
         if (active != null && active.token.equals(token)) {
            account = active.mobile;
         } else if (PanelSession.isOnline(ctx)) {
            try {
               if (false) {
                  throw (IOException) null;
               }
               // Otherwise the token is checked against /api/me with an 8000 timeout; a logged-in
               // answer with a mobile saves that account with the token, makes it active and
               // schedules a sync.
               JSONObject me = PanelSession.sendRequestDefault("GET", "/api/me", null, null, 8000, 32).json();
               account = me != null ? me.optString("mobile") : null;
               if (account == null) {
                  account = "";
               }

               // A failed or not-logged-in answer falls back to the active account's mobile, or ""
               // without one, as do an IOException and being offline.
               if (me == null || !me.optBoolean("loggedIn") || account.length() <= 0) {
                  account = active != null ? active.mobile : null;
                  if (account == null) {
                     account = "";
                  }
               } else {
                  String name = me.optString("fullName");
                  accounts.upsertAccount(ctx, account, name, token);
                  accounts.setActiveAccount(ctx, account);
                  SyncManager.scheduleTick();
               }
            } catch (IOException e) {
               account = active != null ? active.mobile : null;
               if (account == null) {
                  account = "";
               }
            }
         } else {
            account = active != null ? active.mobile : null;
            if (account == null) {
               account = "";
            }
         }
      }

      // Without an account there is no database to serve from, so the request is only proxied.
      if (account.length() == 0) {
         return this.proxyOrOffline(methodIn, route, bodyIn);
      }

      Account current = PanelSession.activeAccount(ctx);
      // The account's site list is updated when the active account belongs to another shop.
      if (!Checks.areEqual(current != null ? current.shopId : null, shopId)) {
         accounts.updateAccountSites(ctx, account, ReportHelpers.singletonListOf(new KeyValue(shopId, "")), shopId);
      }

      // Records this shop in SyncManager.warmShopId before any sync below is scheduled.
      SyncManager.warmShopId = shopId;
      FsDb db = PanelSession.DATABASES.getSiteDatabase(ctx, account);
      Messages msgs = new Messages(errorMessage);
      String shiftOp;
      // Only these five POST paths are shift operations; each maps to an op kind that
      // buildShiftState replays.
      if (methodIn.equals("POST")) {
         switch (path) {
            case "/pos-shift/close":
               shiftOp = "shift_close";
               break;
            case "/pos-shift/cash":
               shiftOp = "cash";
               break;
            case "/pos-shift/open":
               shiftOp = "shift_open";
               break;
            case "/pos-order":
               shiftOp = "sale";
               break;
            case "/pos-shift/cash/undo":
               shiftOp = "cash_undo";
               break;
            default:
               shiftOp = null;
         }
      } else {
         shiftOp = null;
      }

      if (shiftOp != null) {
         JSONObject body;
         try {
            // An empty body counts as "{}", and a body that is not a JSON object is answered 400
            // without queuing.
            String bodyRaw = bodyIn.length() == 0 ? "{}" : bodyIn;
            body = new JSONObject(bodyRaw);
         } catch (Exception e) {
            return new HttpResponse(400, (new JSONObject()).put("success", false).put("message", msgs.invalidBody).toString());
         }

         JSONObject open = buildShiftState(db, shopId).open;
         // Close, cash and sale leave the switch normally and reach the need_shift check below;
         // cash_undo and shift_open leave through the label and skip it.
         shiftCheck:
         {
            switch (shiftOp.hashCode()) {
               case -193936389:
                  if (!shiftOp.equals("shift_close")) {
                     break shiftCheck;
                  }
                  break;
               case 3046195:
                  if (!shiftOp.equals("cash")) {
                     break shiftCheck;
                  }
                  break;
               case 3522631:
                  if (!shiftOp.equals("sale")) {
                     break shiftCheck;
                  }
                  break;
               case 757014128: {
                  if (!shiftOp.equals("cash_undo")) {
                     break shiftCheck;
                  }
                  // A local reference is swapped for the server id once the entry has been synced
                  String undoId = body.optString("id");
                  // An id of exactly 24 lowercase hex characters is kept; any other id is looked
                  // up as a queued client reference, and that row's non-empty serverId replaces it
                  // in the body.
                  Pattern pattern = Pattern.compile("^[0-9a-f]{24}$");
                  if (!pattern.matcher(undoId).matches()) {
                     OutboxRow queued = (OutboxRow) DbUtils.performTransaction(db.outboxDao().database, true, false, new DatabaseQuery(undoId, (byte) 5));
                     if (queued != null) {
                        String serverId = queued.serverId;
                        if (serverId != null) {
                           if (serverId.length() <= 0) {
                              serverId = null;
                           }
                           if (serverId != null) {
                              body.put("id", serverId);
                           }
                        }
                     }
                  }
                  break shiftCheck;
               }
               case 1933767655: {
                  // shift_open while a shift is open returns that shift with already true and
                  // queues nothing; without an open shift it goes on to be queued.
                  if (!shiftOp.equals("shift_open") || open == null) {
                     break shiftCheck;
                  }
                  JSONObject already = (new JSONObject()).put("success", true).put("already", true).put("shift", open);
                  return jsonResponse(already);
               }
               default:
                  break shiftCheck;
            }
            // Close, cash and sale need an open shift and are refused with 409 need_shift
            // otherwise.
            if (open == null) {
               return new HttpResponse(409, (new JSONObject()).put("success", false).put("need_shift", true).put("message", msgs.needShift).toString());
            }
         }

         if (shiftOp.equals("sale")) {
            // Sale lines are resolved against local store data; a cart that yields no lines is
            // refused before anything is queued.
            ArrayList lines = ReportHelpers.parseCartItems(body, new SaleLineResolver(db, shopId, (byte) 3));
            if (lines.isEmpty()) {
               return new HttpResponse(400, (new JSONObject()).put("success", false).put("message", msgs.emptyCart).toString());
            }

            JSONArray items = new JSONArray();
            int size = lines.size();
            int i = 0;
            while (i < size) {
               CartLine line = (CartLine) lines.get(i);
               i++;
               String color = line.color;
               JSONObject item = (new JSONObject()).put("product_id", line.productId).put("qty", line.qty).put("price", line.price).put("name", line.name);
               String lineSize = line.size;
               // Size and color are only written when at least one of them is non-empty.
               if (lineSize.length() > 0 || color.length() > 0) {
                  item.put("size", lineSize).put("color", color);
               }
               items.put(item);
            }
            body.put("items", items);
         }

         long nowMs = System.currentTimeMillis();
         // Each op gets a fresh random reference here, unlike queueWrite which keeps a valid
         // client reference.
         String ref = UUID.randomUUID().toString();
         ArrayList accountList = accounts.loadAccounts(ctx);
         Account ac = null;
         for (Object candidate : accountList) {
            if (((Account) candidate).mobile.equals(account)) {
               ac = (Account) candidate;
               break;
            }
         }

         String bodyStr = body.toString();
         String openId = open != null ? open.optString("id") : null;
         // The op is tied to the open shift's id, or "" when none is open, as for shift_open.
         String shiftId = openId == null ? "" : openId;
         String actorName = ac != null ? ac.fullName : null;
         String actor = actorName == null ? "" : actorName;
         String localRef;
         if (shiftOp.equals("sale")) {
            // Local order number: "L" + base-36 seconds + first characters of the reference
            String timePart = Long.toString(nowMs / 1000L % 1000000000L, 36);
            Locale locale = Locale.ROOT;
            String upperTime = timePart.toUpperCase(locale);
            String upperRef = StringUtils.take(3, ref).toUpperCase(locale);
            localRef = "L" + upperTime + upperRef;
         } else {
            localRef = "";
         }

         // The row stores the op kind, the body with any rewritten id or items, the shift id and
         // the local order number.
         OutboxRow row = new OutboxRow(ref, shopId, shiftOp, bodyStr, shiftId, nowMs, actor, nowMs, localRef, SyncManager.readServerTime(db, shopId), 63232);
         InsertRecordCallable insert = new InsertRecordCallable(row, db);
         OutboxRow saved = (OutboxRow) db.runInTransaction(new FactoryTask(insert, (byte) 5));
         SyncManager.publishState();
         // When online and the account record is found, the new op is pushed at once; any
         // exception is logged and handled as a failed push.
         if (PanelSession.isOnline(ctx) && ac != null) {
            KeyValue pushResult;
            try {
               pushResult = SyncManager.pushOps(ac, shopId, ref);
            } catch (Exception e) {
               Log.w("FsOfflineApi", "push: " + e.getMessage());
               pushResult = new KeyValue(Boolean.FALSE, null);
            }

            boolean pok = (Boolean) pushResult.first;
            JSONObject presp = (JSONObject) pushResult.second;
            if (pok && presp != null) {
               String rawStatus = presp.optString("status");
               JSONObject rawResp = presp.optJSONObject("response");
               // Only an ok or conflict status carrying a response object is returned as the
               // server's answer; anything else falls through to the local answer below.
               if ((Checks.areEqual(rawStatus, "ok") || Checks.areEqual(rawStatus, "conflict")) && rawResp != null) {
                  if (Checks.areEqual(rawStatus, "ok")) {
                     // On ok the server's shift becomes the stored snapshot, and a close also
                     // raises last_number to the closed shift's number.
                     if (rawResp.has("shift")) {
                        storeShift(db, shopId, rawResp.opt("shift"));
                     }
                     if (shiftOp.equals("shift_close")) {
                        JSONObject closedShift = rawResp.optJSONObject("closed");
                        if (closedShift != null) {
                           updateLastNumber(db, shopId, closedShift.optLong("number"));
                        }
                     }
                  }

                  // The code defaults to 200 for ok and 409 for conflict, and an explicit 0 is
                  // sent as 200.
                  int code = presp.optInt("code", Checks.areEqual(rawStatus, "ok") ? 200 : 409);
                  int rc = code == 0 ? 200 : code;
                  return new HttpResponse(rc, rawResp.toString());
               }
            }
         }

         // Replayed again so the local answer includes the op just queued.
         ShiftResult after = buildShiftState(db, shopId);
         Object open2 = after.open;
         JSONObject res = (new JSONObject()).put("success", true).put("offline", true).put("client_ref", saved.clientRef);
         switch (shiftOp) {
            // After a close, shift is null and closed holds the replayed closed shift, or null.
            case "shift_close": {
               Object none = JSONObject.NULL;
               JSONObject withShift = res.put("shift", none);
               JSONObject closed = after.closed;
               withShift.put("closed", closed != null ? closed : none).put("message", msgs.shiftClosed);
               break;
            }
            case "cash": {
               res.put("shift", open2 == null ? JSONObject.NULL : open2).put("message", msgs.savedOffline);
               break;
            }
            case "sale": {
               // The sale is read back from the stored payload, so the answer shows exactly what
               // was queued.
               JSONObject saleJson = new JSONObject(saved.data);
               ArrayList saleLines = ReportHelpers.parseCartItems(saleJson, new CartLineMapper((byte) 4));
               JSONArray lineArray = new JSONArray();
               int lineCount = saleLines.size();
               int i = 0;
               while (i < lineCount) {
                  CartLine line = (CartLine) saleLines.get(i);
                  i++;
                  String color = line.color;
                  JSONObject lineJson = (new JSONObject()).put("product_id", line.productId).put("name", line.name).put("price", line.price).put("qty", line.qty);
                  long price = line.price;
                  // sum is qty times price for the line.
                  JSONObject withSum = lineJson.put("sum", line.qty * price);
                  String lineSize = line.size;
                  if (lineSize.length() > 0 || color.length() > 0) {
                     withSum.put("size", lineSize).put("color", color);
                  }
                  lineArray.put(withSum);
               }

               long itemsTotal = 0L;
               int j = 0;
               while (j < lineCount) {
                  CartLine line = (CartLine) saleLines.get(j);
                  j++;
                  itemsTotal += line.price * line.qty;
               }

               // Same clamp as the replay: lines of 2 × 500 and 1 × 300 give 1300, and a discount
               // of 200 gives total 1100; discount and items_total are only added when the
               // discount is above 0.
               long discount = DbUtils.coerceInRange(saleJson.optLong("discount", 0L), 0L, Math.max(0L, itemsTotal));
               res.put("order_number", saved.localNumber).put("lines", lineArray).put("total", itemsTotal - discount).put("message", msgs.savedOffline);
               if (discount > 0L) {
                  res.put("discount", discount).put("items_total", itemsTotal);
               }
               break;
            }
            case "cash_undo": {
               res.put("shift", open2 == null ? JSONObject.NULL : open2).put("message", msgs.savedOffline);
               break;
            }
            case "shift_open": {
               res.put("shift", open2 == null ? JSONObject.NULL : open2).put("message", msgs.shiftOpened);
               break;
            }
            default:
               break;
         }

         return jsonResponse(res);
      }

      // /pos-codes goes online when possible; offline it answers success with nothing assigned and
      // nothing queued.
      if (methodIn.equals("POST") && path.equals("/pos-codes")) {
         HttpResponse op = this.tryOnline(methodIn, route, bodyIn);
         if (op != null) {
            return new HttpResponse(op.code, (String) op.body);
         }
         JSONObject assigned = (new JSONObject()).put("success", true).put("assigned", 0);
         return jsonResponse(assigned);
      }

      HttpResponse result;
      // Other non-GET requests are proxied.
      if (!methodIn.equals("GET")) {
         result = this.proxyOrOffline(methodIn, route, bodyIn);
      } else if (path.equals("/products")) {
         // Once prod_ready holds any value the local catalog answers, after requestPull runs
         // for the account when its record is found.
         String ready = db.kvDao().lookupValue(shopId, "prod_ready");
         if (ready != null && ready.length() != 0) {
            ArrayList accountList = accounts.loadAccounts(ctx);
            Account ac = null;
            for (Object candidate : accountList) {
               if (((Account) candidate).mobile.equals(account)) {
                  ac = (Account) candidate;
                  break;
               }
            }
            if (ac != null) {
               SyncManager.requestPull(ac, shopId);
            }
            return this.offlineProducts(db, store);
         }

         SyncManager.scheduleTick();
         // Quantities held by queued ops are computed before the online call so they can be taken
         // off the fresh server list.
         HashMap pro = QueryHelpers.reservedQuantities(loadQueuedOps(db, shopId));
         HttpResponse ro = this.tryOnline("GET", route, "");
         if (ro != null) {
            JSONObject d = ro.json();
            int code = ro.code;
            if (code == 200 && d != null) {
               String shopBase = d.optString("shopBase");
               if (shopBase.length() <= 0) {
                  shopBase = null;
               }
               // A non-empty shopBase is saved for offlineProducts to report later.
               if (shopBase != null) {
                  db.kvDao().runTransaction(new KvRow(shopId, "shop_base", shopBase));
               }

               // Stock still held by queued sales is taken off the server quantities
               if (!pro.isEmpty()) {
                  JSONArray products = d.optJSONArray("products");
                  if (products != null) {
                     int length = products.length();
                     for (int i = 0; i < length; i++) {
                        JSONObject product = products.optJSONObject(i);
                        if (product != null) {
                           Long held = (Long) pro.get(product.optString("id"));
                           if (held != null) {
                              long heldQty = held;
                              if (heldQty > 0L) {
                                 product = new JSONObject(product.toString());
                                 // e.g. a server quantity of 10 with 3 held gives 7; the product
                                 // is copied before it is edited.
                                 product.put("quantity", product.optLong("quantity") - heldQty);
                                 if (product.has("sellable")) {
                                    product.put("sellable", product.optLong("sellable") - heldQty);
                                 }
                              }
                              products.put(i, product);
                           }
                        }
                     }
                  }
               }
               return jsonResponse(d);
            }

            // A 4xx answer is passed through; a 5xx, a network failure or an unusable 200 body
            // falls back to the local list.
            if (400 <= code && code < 500) {
               return new HttpResponse(code, (String) ro.body);
            }
         }

         result = this.offlineProducts(db, store);
      } else if (path.equals("/categories")) {
         String ready = db.kvDao().lookupValue(shopId, "prod_ready");
         if (ready != null && ready.length() != 0) {
            ArrayList accountList = accounts.loadAccounts(ctx);
            Account ac = null;
            for (Object candidate : accountList) {
               if (((Account) candidate).mobile.equals(account)) {
                  ac = (Account) candidate;
                  break;
               }
            }
            if (ac != null) {
               SyncManager.requestPull(ac, shopId);
            }
            JSONArray arr = new JSONArray();
            for (CategoryRow row : (List<CategoryRow>) db.categoryDao().listForSite(shopId)) {
               try {
                  arr.put(new JSONObject(row.json));
               } catch (Exception e) {
               }
            }
            JSONObject local = (new JSONObject()).put("success", true).put("categories", arr).put("local", true).put("offline", !PanelSession.isOnline(ctx));
            return jsonResponse(local);
         }

         SyncManager.scheduleTick();
         HttpResponse ro = this.tryOnline("GET", route, "");
         if (ro != null) {
            String rsp = (String) ro.body;
            int code = ro.code;
            JSONObject d = ro.json();
            if (code == 200 && d != null && d.optBoolean("success")) {
               JSONArray ca = d.optJSONArray("categories");
               if (ca != null) {
                  IntProgression range = DbUtils.untilRange(0, ca.length());
                  ArrayList rows = new ArrayList<>();
                  IntIterator indexes = (IntIterator) range.iterator();
                  while (indexes.hasNext) {
                     int i = (Integer) indexes.next();
                     JSONObject co = ca.optJSONObject(i);
                     CategoryRow row;
                     if (co != null) {
                        // Each row carries its index in the server array; non-object entries are
                        // skipped but still use up an index.
                        row = new CategoryRow(i, shopId, co.optString("id"), co.toString());
                     } else {
                        row = null;
                     }
                     if (row != null) {
                        rows.add(row);
                     }
                  }
                  // The rows are written through ParallelTask inside db.runInTransaction, so they
                  // are applied as one transaction.
                  ParallelTask replace = new ParallelTask(db, shopId, rows, (byte) 4);
                  db.runInTransaction(new FactoryTask(replace, (byte) 6));
               }
               // The server's raw body is returned unchanged after the rows are saved.
               return new HttpResponse(200, rsp);
            }

            if (400 <= code && code < 500) {
               return new HttpResponse(code, rsp);
            }
         }

         // Offline or after a 5xx, categories come from the stored rows, skipping any whose JSON
         // does not parse.
         JSONArray arr = new JSONArray();
         for (CategoryRow row : (List<CategoryRow>) db.categoryDao().listForSite(shopId)) {
            try {
               arr.put(new JSONObject(row.json));
            } catch (Exception e) {
            }
         }
         JSONObject offline = (new JSONObject()).put("success", true).put("categories", arr).put("offline", true);
         result = jsonResponse(offline);
      } else if (path.equals("/pos-shift")) {
         HttpResponse ro = this.tryOnline("GET", route, "");
         if (ro != null) {
            int code = ro.code;
            JSONObject sJson = ro.json();
            // A successful server answer replaces the stored snapshot; the reply is still built
            // from the local replay, so ops still queued appear on top of it.
            if (code == 200 && sJson != null && sJson.optBoolean("success")) {
               storeShift(db, shopId, sJson.opt("shift"));
            } else if (400 <= code && code < 500) {
               return new HttpResponse(code, (String) ro.body);
            }
         }

         ShiftResult state = buildShiftState(db, shopId);
         Object shift = state.open;
         JSONObject sOut = (new JSONObject()).put("success", true).put("shift", shift == null ? JSONObject.NULL : shift).put("offline", !PanelSession.isOnline(ctx));
         result = jsonResponse(sOut);
      } else if (path.equals("/pos-shift/report")) {
         // A missing or empty id means "current".
         String reportId = (String) params.get("id");
         if (reportId == null) {
            reportId = "";
         }
         if (reportId.length() == 0) {
            reportId = "current";
         }

         boolean localEmpty = db.outboxDao().listForSite(shopId).isEmpty();
         boolean invalidId;
         if (!reportId.equals("current")) {
            Pattern pattern = Pattern.compile("^[0-9a-f]{24}$");
            invalidId = !pattern.matcher(reportId).matches();
         } else {
            invalidId = false;
         }

         // The server is asked only for a valid id (current or 24 lowercase hex characters), and
         // for current only when nothing is queued, since queued ops make the local replay newer
         // than the server.
         if ((localEmpty || !reportId.equals("current")) && !invalidId) {
            HttpResponse ro = this.tryOnline("GET", route, "");
            if (ro != null) {
               int code = ro.code;
               String raw = (String) ro.body;
               JSONObject d = ro.json();
               if (code == 200 && d != null && d.optBoolean("success")) {
                  JSONObject reportShift = d.optJSONObject("shift");
                  // Reports of shifts that are not open are cached under "rep:" plus the shift id;
                  // an open shift's report is not cached.
                  if (reportShift != null && !Checks.areEqual(reportShift.optString("status"), "open")) {
                     db.kvDao().runTransaction(new KvRow(shopId, "rep:" + reportShift.optString("id"), raw));
                  }
                  return new HttpResponse(200, raw);
               }

               if (400 <= code && code < 500) {
                  return new HttpResponse(code, raw);
               }
            }
         }

         ShiftResult state = buildShiftState(db, shopId);
         JSONObject shift = state.closed;
         // current maps to the replayed open shift; any other id matches only the last replayed
         // closed shift.
         if (reportId.equals("current")) {
            shift = state.open;
         } else if (!Checks.areEqual(shift != null ? shift.optString("id") : null, reportId)) {
            shift = null;
         }

         if (shift != null) {
            JSONObject res = (new JSONObject()).put("success", true).put("shift", shift).put("offline", true);
            String vatRaw = db.kvDao().lookupValue(shopId, "vat");
            if (vatRaw != null) {
               JSONObject vat = null;
               try {
                  vat = new JSONObject(vatRaw);
               } catch (Exception e) {
               }
               if (vat != null) {
                  // VAT settings are added when meta "vat" holds valid JSON, and a missing rate is
                  // sent as 0.
                  JSONObject withVat = res.put("vat_enabled", vat.optBoolean("enabled"));
                  Object rate = vat.opt("rate");
                  res = withVat.put("vat_rate", rate == null ? Integer.valueOf(0) : rate).put("vat_trn", vat.optString("trn"));
               }
            }
            result = jsonResponse(res);
         } else {
            String reportCache = db.kvDao().lookupValue(shopId, "rep:".concat(reportId));
            // Without a local shift, a cached report for the id is returned; failing that, current
            // gets 409 need_shift and any other id 404.
            result = reportCache != null ? new HttpResponse(200, reportCache)
                    : reportId.equals("current")
                    ? new HttpResponse(409, (new JSONObject()).put("success", false).put("need_shift", true).put("message", msgs.needShift).toString())
                    : new HttpResponse(404, (new JSONObject()).put("success", false).put("message", msgs.unavailableOffline).toString());
         }
      } else if (path.equals("/pos-shift/history")) {
         // A missing page or page "1" counts as the first page.
         boolean firstPage = params.get("page") == null || Checks.areEqual(params.get("page"), "1");
         HttpResponse ro = this.tryOnline("GET", route, "");
         if (ro != null) {
            int code = ro.code;
            String raw = (String) ro.body;
            JSONObject d = ro.json();
            if (code == 200 && d != null && d.optBoolean("success")) {
               // Only the first page is cached, and its first shift's number raises last_number.
               if (firstPage) {
                  db.kvDao().runTransaction(new KvRow(shopId, "history", raw));
                  JSONArray shifts = d.optJSONArray("shifts");
                  if (shifts != null) {
                     JSONObject fi = shifts.optJSONObject(0);
                     if (fi != null) {
                        updateLastNumber(db, shopId, fi.optLong("number"));
                     }
                  }
               }
               // With nothing queued the server's text is returned unchanged; otherwise local
               // shifts are merged in.
               return db.outboxDao().listForSite(shopId).isEmpty() ? new HttpResponse(200, raw) : jsonResponse(mergeShifts(db, shopId, d));
            }

            if (400 <= code && code < 500) {
               return new HttpResponse(code, raw);
            }
         }

         // Offline, only the first page can be answered, from the cached history or an empty page
         // of 20, merged with local shifts.
         if (!firstPage) {
            result = new HttpResponse(503, (new JSONObject()).put("success", false).put("message", msgs.unavailableOffline).toString());
         } else {
            String cachedHistory = db.kvDao().lookupValue(shopId, "history");
            JSONObject ho = null;
            if (cachedHistory != null) {
               try {
                  ho = new JSONObject(cachedHistory);
               } catch (Exception e) {
               }
            }
            if (ho == null) {
               ho = (new JSONObject()).put("success", true).put("shifts", new JSONArray()).put("total", 0).put("page", 1).put("per", 20);
            }
            JSONObject hOut = mergeShifts(db, shopId, ho).put("offline", true);
            result = jsonResponse(hOut);
         }
      } else {
         result = this.proxyOrOffline(methodIn, route, bodyIn);
      }
      return result;
   }

   @Override
   public StaticsBoundaryInterface getStatics() {
      // Converted with createProxy, the same way as createWebView.
      return (StaticsBoundaryInterface) ReportHelpers.createProxy(StaticsBoundaryInterface.class,
              ((WebViewProviderFactoryBoundaryInterface) this.payload).getStatics());
   }

   // Increments the counters at the given indexes and bumps the version so observers see the change.
   public void bumpCounts(Set regions) {
      Decision nullMarker = KotlinIntrinsics.nullMarker;
      // An empty set changes nothing, not even the version.
      if (regions.isEmpty()) {
         return;
      }
      VersionedArray state = (VersionedArray) this.payload;

      while (true) {
         // The array slot is read volatile; a slot holding nullMarker is read as null.
         Object current = UnsafeAccess.unsafe.getObjectVolatile(state, VersionedArray.ARRAY_OFFSET);
         if (current == nullMarker) {
            current = null;
         }
         int[] counts = (int[]) current;
         int size = counts.length;
         int[] updates = new int[size];
         // A new array is built instead of editing the old one, e.g. counts [2, 0, 5] with regions
         // {0, 2} give [3, 0, 6]; region values outside the array are ignored.
         for (int count = 0; count < size; count++) {
            updates[count] = regions.contains(Integer.valueOf(count)) ? counts[count] + 1 : counts[count];
         }
         if (current == null) {
            current = nullMarker;
         }

         int version;
         synchronized (state) {
            Unsafe unsafe = UnsafeAccess.unsafe;
            long offset = VersionedArray.ARRAY_OFFSET;
            Object latest = unsafe.getObjectVolatile(state, offset);
            // If the slot changed since the read, the lock is released and the outer loop starts
            // over with the newer array.
            if (!Checks.areEqual(latest, current)) {
               continue;
            }
            if (Checks.areEqual(latest, updates)) {
               return;
            }
            // The array swap and the version change happen together under the lock on state.
            unsafe.putObjectVolatile(state, offset, updates);
            version = state.version;
            // An odd version is raised by 2, staying odd, and the method returns; an even one
            // becomes odd here and the loop below makes it even again.
            if ((version & 1) != 0) {
               version += 2;
               state.version = version;
               return;
            }
            version++;
            state.version = version;
         }

         // It adds one more once the version equals the value this call set; if it sees another
         // value it adopts that and checks again.
         while (true) {
            synchronized (state) {
               int seen = state.version;
               if (seen == version) {
                  version++;
                  state.version = version;
                  return;
               }
               version = seen;
            }
         }
      }
   }

   public HttpResponse offlineProducts(FsDb db, RoutedRequest route) throws JSONException {
      String shopId = route.shopId;
      // Quantities held by queued ops come from the outbox replay data, as in the online product
      // path.
      HashMap pending = QueryHelpers.reservedQuantities(loadQueuedOps(db, shopId));
      LinkedHashMap p = route.params;
      String qRaw = (String) p.get("q");
      StringBuilder normalized = new StringBuilder();
      String trimmed = StringUtils.trim(qRaw == null ? "" : qRaw).toString();
      int length = trimmed.length();
      // Persian and Arabic-Indic digits become ASCII digits
      for (int i = 0; i < length; i++) {
         int ch = trimmed.charAt(i);
         // e.g. U+06F3 (1779) minus 1728 is 51, the ASCII digit "3", and U+0663 (1635) minus 1584
         // is also 51.
         if (1776 <= ch && ch < 1786) {
            ch -= 1728;
            ch = (char) ch;
         } else if (1632 <= ch && ch < 1642) {
            ch -= 1584;
            ch = (char) ch;
         }
         normalized.append((char) ch);
      }

      // The normalized query is cut to 100 characters.
      String pq = StringUtils.take(100, normalized.toString());
      String perRaw = (String) p.get("per");
      int per;
      if (perRaw != null) {
         Integer parsed = NumberParser.parseInt(perRaw);
         if (parsed != null) {
            int value = parsed.intValue();
            // per must be 1 to 200; a missing, non-numeric or out-of-range value gives 24.
            if (1 > value || value >= 201) {
               parsed = null;
            }
            if (parsed != null) {
               per = parsed;
            } else {
               per = 24;
            }
         } else {
            per = 24;
         }
      } else {
         per = 24;
      }

      String pageRaw = (String) p.get("page");
      Integer parsedPage;
      int page;
      if (pageRaw != null && (parsedPage = NumberParser.parseInt(pageRaw)) != null) {
         page = parsedPage;
      } else {
         page = 1;
      }
      // page defaults to 1, and anything below 1 is raised to 1.
      if (page < 1) {
         page = 1;
      }

      String catId = (String) p.get("category");
      if (catId == null) {
         catId = "";
      }
      String stock = (String) p.get("status");
      String sort = (String) p.get("sort");
      // e.g. page 3 with per 24 skips 48 rows.
      int offset = (page - 1) * per;
      // in_stock adds qty > 0 and out_of_stock adds qty <= 0; any other status leaves stock
      // unfiltered.
      String stockFilter = Checks.areEqual(stock, "in_stock")
              ? "WHERE siteId = ? AND (? = '' OR name LIKE '%' || ? || '%' ESCAPE '\\' OR code LIKE '%' || ? || '%' ESCAPE '\\' OR shortCode = ?) AND (? = '' OR categoryId = ? OR subcategoryId = ?) AND qty > 0"
              : Checks.areEqual(stock, "out_of_stock")
              ? "WHERE siteId = ? AND (? = '' OR name LIKE '%' || ? || '%' ESCAPE '\\' OR code LIKE '%' || ? || '%' ESCAPE '\\' OR shortCode = ?) AND (? = '' OR categoryId = ? OR subcategoryId = ?) AND qty <= 0"
              : "WHERE siteId = ? AND (? = '' OR name LIKE '%' || ? || '%' ESCAPE '\\' OR code LIKE '%' || ? || '%' ESCAPE '\\' OR shortCode = ?) AND (? = '' OR categoryId = ? OR subcategoryId = ?)";
      String[] values = new String[8];
      // The backslash is escaped first so the escapes added for % and _ are not doubled; e.g.
      // "50%_off" becomes "50\%\_off" and matches those characters literally under ESCAPE '\'.
      String escaped = StringUtils.replace(StringUtils.replace(StringUtils.replace(pq, "\\", "\\\\"), "%", "\\%"), "_", "\\_");
      String shortCode = StringUtils.substringAfter(pq, "#");
      // Values follow placeholder order: store id, the raw query for the empty test, the escaped
      // query for name and code, the text after "#" for shortCode, and the category id for its
      // empty test and both category columns.
      values[0] = shopId;
      values[1] = pq;
      values[2] = escaped;
      values[3] = escaped;
      values[4] = shortCode;
      values[5] = catId;
      values[6] = catId;
      values[7] = catId;
      List args = ObjectLists.asList(values);

      ProductDao countDao = db.productDao();
      // The count uses the same filter without paging, so total counts matches across all pages.
      String countSql = "SELECT COUNT(*) FROM products ".concat(stockFilter);
      Object[] countArgs = args.toArray(new Object[0]);
      SimpleQuery countQuery = new SimpleQuery(countSql, countArgs);
      PooledQuery pooledCount = QueryHelpers.toPooledQuery(countQuery);
      String countText = pooledCount.getSql();
      QueryBinder countBinder = new QueryBinder(pooledCount, (byte) 8);
      Decision countCall = new Decision(countText, countBinder);
      int total = ((Number) DbUtils.performTransaction(countDao.database, true, false, new QueryTask(countText, countCall))).intValue();

      ProductDao pageDao = db.productDao();
      String order;
      // Each sort ends on id so rows with equal keys keep a fixed order between pages; a missing
      // or unknown sort means newest first.
      if (sort != null) {
         switch (sort) {
            case "price_asc":
               order = "price ASC, id ASC";
               break;
            case "price_desc":
               order = "price DESC, id DESC";
               break;
            case "oldest":
               order = "createdMs ASC, id ASC";
               break;
            case "updated":
               order = "updatedMs DESC, createdMs DESC, id DESC";
               break;
            case "name":
               order = "name ASC, id ASC";
               break;
            case "stock_desc":
               order = "qty DESC, id DESC";
               break;
            case "stock_asc":
               order = "qty ASC, id ASC";
               break;
            default:
               order = "createdMs DESC, id DESC";
               break;
         }
      } else {
         order = "createdMs DESC, id DESC";
      }

      String pageSql = "SELECT * FROM products " + stockFilter + " ORDER BY " + order + " LIMIT ? OFFSET ?";
      // per and offset follow the eight filter values, matching LIMIT ? OFFSET ?.
      Object[] pageArgs = CollectionUtilsKt.plus(args, ObjectLists.asList(new Integer[]{per, offset})).toArray(new Object[0]);
      SimpleQuery pageQuery = new SimpleQuery(pageSql, pageArgs);
      PooledQuery pooledPage = QueryHelpers.toPooledQuery(pageQuery);
      String pageText = pooledPage.getSql();
      QueryBinder pageBinder = new QueryBinder(pooledPage, (byte) 8);
      Decision pageCall = new Decision(pageText, pageBinder);
      Iterable productsRows = (List) DbUtils.performTransaction(pageDao.database, true, false, new QueryTask(pageText, pageCall, pageDao));

      JSONArray products = new JSONArray();
      for (ProductRow row : (Iterable<ProductRow>) productsRows) {
         JSONObject obj;
         try {
            // A row with unreadable JSON is left out of the page, though the count above still
            // includes it.
            obj = new JSONObject(row.json);
         } catch (Exception e) {
            continue;
         }

         Long held = (Long) pending.get(row.id);
         long reserved;
         if (held != null) {
            reserved = held;
         } else {
            reserved = 0L;
         }

         // Only a positive reservation changes the product, which is copied before quantity and
         // sellable are reduced.
         if (reserved > 0L) {
            obj = new JSONObject(obj.toString());
            obj.put("quantity", obj.optLong("quantity") - reserved);
            if (obj.has("sellable")) {
               obj.put("sellable", obj.optLong("sellable") - reserved);
            }
         }

         products.put(obj);
      }

      JSONObject out = (new JSONObject()).put("success", true).put("products", products).put("total", total);
      String shopBase = db.kvDao().lookupValue(shopId, "shop_base");
      // shopBase is "" until an online product list has stored one.
      JSONObject vr = out.put("shopBase", shopBase != null ? shopBase : "").put("local", true)
              .put("offline", !PanelSession.isOnline((MainActivity) this.payload));
      return jsonResponse(vr);
   }

   public HttpResponse tryOnline(String methodIn, String route, String bodyIn) {
      // Gives null when offline, on an IOException or on a 5xx answer; any answer below 500 is
      // returned for the caller to use or pass through.
      if (PanelSession.isOnline((MainActivity) this.payload)) {
         try {
            if (false) {
               throw (IOException) null;
            }
            // GET sends no body; other methods send the body, or "{}" when it is empty, with a
            // 15000 timeout.
            HttpResponse response = PanelSession.sendRequestDefault(methodIn, route, methodIn.equals("GET") ? null : bodyIn.length() == 0 ? "{}" : bodyIn, null, 15000, 32);
            if (response.code < 500) {
               return response;
            }
         } catch (IOException e) {
         }
      }

      return null;
   }

   public HttpResponse proxyOrOffline(String methodIn, String route, String bodyIn) throws JSONException {
      HttpResponse online = this.tryOnline(methodIn, route, bodyIn);
      // No usable online answer gives 503 with offline true; otherwise code and body are copied
      // unchanged.
      if (online == null) {
         return new HttpResponse(503, (new JSONObject()).put("success", false).put("offline", true).toString());
      }
      return new HttpResponse(online.code, (String) online.body);
   }

   public String resolveMode(String methodIn, String route) {
      // Queued ops are counted only when the route has a store id and an account database exists;
      // otherwise the count stays 0.
      String sid = RouteRules.extractStoreId(route);
      int queued = 0;
      if (sid.length() != 0) {
         FsDb db = this.getOfflineDb();
         if (db != null) {
            OutboxDao outbox = db.outboxDao();
            if (outbox != null) {
               queued = ((Number) DbUtils.performTransaction(outbox.database, true, false, new DatabaseQuery(sid, (byte) 3))).intValue();
            }
         }
      }

      boolean online = PanelSession.isOnline((MainActivity) this.payload);
      // A route for which isRequestAllowed returns true is reported as "online" whatever the
      // connection or queue state.
      if (RouteRules.isRequestAllowed(methodIn, route)) {
         return "online";
      }
      // Being offline, or having any queued op for the store, gives "queue", so a new write is not
      // sent ahead of older queued ones; otherwise "direct".
      if (!online || queued > 0) {
         return "queue";
      }
      return "direct";
   }

   @Override
   public String toString() {
      switch (this.kind) {
         case 6:
            // A kind-6 payload is printed as a string in angle brackets.
            return "<" + (String) this.payload + ">";
         default:
            return super.toString();
      }
   }

   /**
    * Lets the caller pick any kind and payload; no check ties the two together.
    */
   public Decision(Object payload, byte kind) {
      this.kind = kind;
      this.payload = payload;
   }

   /**
    * Builds the kind-3 role; the payload wraps binder in a new QueryBinder.
    */
   public Decision(String sql, QueryBinder binder) {
      this.kind = 3;
      this.payload = new QueryBinder(binder, (byte) 7);
   }

   /**
    * Builds the kind-4 driver role that openDatabase reads.
    */
   public Decision(RfType plugin) {
      this.kind = 4;
      this.payload = plugin;
   }

   /**
    * payload stays null, so any method that casts it fails on this instance.
    */
   public Decision() {
      this.kind = 0;
   }
}
