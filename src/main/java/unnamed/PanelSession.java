/*
 * Keeps the logged-in accounts as one JSON string in private SharedPreferences, plus the mobile
 * number of the active one, and rewrites the whole list on every change. Sends HTTP requests to a
 * fixed base URL, taking cookies from the WebView CookieManager and storing returned cookies back
 * into it. Each successful response clears a shared failure backoff and each IOException adds to
 * it, and isOnline reads that backoff. Also opens and caches per-site databases and schedules a
 * broadcast alarm for the print station check. The static volatile fields are the shared state,
 * and the synchronized methods lock on whichever instance they are called on.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebView;

import ir.obrario.panel.PrintStationBoot;
import ir.obrario.panel.offline.FsDb;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Account storage, HTTP requests with cookies and headers, network backoff,
 * offline site databases and the print station alarm.
 */
public final class PanelSession implements WebViewFactory, ContextKey {

    // the account list is kept as JSON in the "fs_accounts" SharedPreferences
    private static final String FILE_ACCOUNTS = "fs_accounts";

    /**
     * Key of the JSON array string that holds every account.
     */
    private static final String KEY_LIST = "list";

    /**
     * Key of the active account's mobile number; activeAccountKey returns an empty string when it
     * is not set.
     */
    private static final String KEY_ACTIVE = "active";

    /**
     * Wall-clock milliseconds until which isOnline reports offline; 0 means no backoff.
     * recordFailure sets it and resetBackoff clears it.
     */
    public static volatile long backoffUntil;

    /**
     * Consecutive IOExceptions seen by sendRequest; any response that is not a gateway error
     * resets it to 0.
     */
    public static volatile int failureCount;

    /**
     * Sent as the User-Agent header on every request made by sendRequest.
     */
    public static volatile String userAgent = "PanelAndroid";

    // when set, used instead of asking the ConnectivityManager
    public static volatile Boolean onlineOverride;

    /**
     * activeAccount loads through this instance, so account reads and writes made through it share
     * one lock.
     */
    public static final PanelSession ACCOUNTS = new PanelSession();

    // marks a lazy value that is not computed yet
    public static final PanelSession UNINITIALIZED_VALUE = new PanelSession();

    public static final PanelSession WEBVIEW_FACTORY = new PanelSession();

    public static final PanelSession CONTEXT_KEY = new PanelSession();

    /**
     * Empty feature list returned by getSupportedFeatures.
     */
    public static final String[] ARRAY = new String[0];

    public static final PanelSession DATABASES = new PanelSession();

    public static final PanelSession ALARMS = new PanelSession();

    /**
     * sendRequest calls resetBackoff and recordFailure on this instance, so failure counting is
     * serialized on its lock.
     */
    public static final PanelSession BACKOFF = new PanelSession();

    public static final PanelSession CONNECTIVITY = new PanelSession();

    public static final PanelSession COOKIES = new PanelSession();

    /**
     * Every request path is appended to this base, and cookies are read and written for this URL.
     */
    private static final String BASE = "https://panel.example";

    // consecutive failures before the backoff starts
    private static final int maxAttempt = 2;

    // load all accounts from SharedPreferences
    public synchronized ArrayList loadAccounts(Context context) {
        JSONArray array;
        try {
            // A missing key yields "[]", and malformed JSON falls back to an empty array, so the
            // method returns an empty list instead of throwing.
            array = new JSONArray(context.getApplicationContext()
                    .getSharedPreferences(FILE_ACCOUNTS, Context.MODE_PRIVATE)
                    .getString(KEY_LIST, "[]"));
        } catch (Exception e) {
            array = new JSONArray();
        }
        ArrayList accounts = new ArrayList<>();
        int length = array.length();
        for (int i = 0; i < length; i++) {
            // Entries that are not JSON objects are skipped silently.
            JSONObject object = array.optJSONObject(i);
            if (object != null) {
                ArrayList sites = new ArrayList<>();
                JSONArray siteArray = object.optJSONArray("sites");
                // An account stored without a "sites" array gets an empty site list.
                if (siteArray == null) {
                    siteArray = new JSONArray();
                }
                int siteCount = siteArray.length();
                for (int j = 0; j < siteCount; j++) {
                    JSONObject site = siteArray.optJSONObject(j);
                    if (site != null) {
                        // The site key is read from the field with the empty name, which is the
                        // field saveAccounts writes it to.
                        String key = site.optString("");
                        String name = site.optString("name");
                        sites.add(new KeyValue(key, name));
                    }
                }
                // optString returns "" for absent fields, so every string is non-null; for example
                // {"mobile":"x"} loads with an empty name, token and lastSite.
                accounts.add(new Account(Objects.requireNonNull(object.optString("mobile")),
                        Objects.requireNonNull(object.optString("name")),
                        Objects.requireNonNull(object.optString("token")), sites,
                        Objects.requireNonNull(object.optString("lastSite"))));
            }
        }
        return accounts;
    }

    // save all accounts to SharedPreferences
    public synchronized void saveAccounts(Context context, ArrayList accounts) {
        // The entire list is replaced, and apply() writes asynchronously. Any JSON or cast error
        // is rethrown unchecked through sneakyThrow.
        try {
            JSONArray array = new JSONArray();
            for (Object item : accounts) {
                Account account = (Account) item;
                JSONArray sites = new JSONArray();
                // Each account's sites must be KeyValue objects, otherwise the cast throws and
                // nothing is saved.
                for (KeyValue site : (List<KeyValue>) account.sites) {
                    sites.put(new JSONObject().put("", site.key).put("name", site.value));
                }
                array.put(new JSONObject().put("mobile", account.mobile).put("name", account.name)
                        .put("token", account.token).put("sites", sites).put("lastSite", account.lastSite));
            }
            context.getApplicationContext().getSharedPreferences(FILE_ACCOUNTS, Context.MODE_PRIVATE).edit()
                    .putString(KEY_LIST, array.toString()).apply();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // get the currently active account (or null)
    public static Account activeAccount(Context context) {
        // Accounts are matched by exact mobile number. The method returns null when the stored key
        // matches no account.
        String active = activeAccountKey(context);
        for (Object item : ACCOUNTS.loadAccounts(context)) {
            Account account = (Account) item;
            if (account.mobile.equals(active)) {
                return account;
            }
        }
        return null;
    }

    // get the mobile number of the currently active account
    public static String activeAccountKey(Context context) {

        String result = context

                .getApplicationContext()

                .getSharedPreferences(FILE_ACCOUNTS, Context.MODE_PRIVATE)

                .getString(KEY_ACTIVE, "");

        // Ensures callers always get a non-null string.
        return result != null

                ? result

                : "";

    }

    // set the given mobile number as the active account
    public synchronized void setActiveAccount(Context context, String key) {
        // Stores the key without checking that such an account exists.
        context.getApplicationContext().getSharedPreferences(FILE_ACCOUNTS, Context.MODE_PRIVATE).edit()
                .putString(KEY_ACTIVE, key).apply();
    }

    // update or create a logged-in account
    public synchronized void upsertAccount(Context context, String mobile, String name, String token) {
        // Works on a fresh copy, finds the account by mobile (the first match wins), and saves the
        // whole list at the end.
        ArrayList accounts = new ArrayList<>(loadAccounts(context));
        int index = indexOfAccount(accounts, mobile);
        if (index >= 0) {
            Account current = (Account) accounts.get(index);
            // An empty name keeps the stored name, while the token is always replaced; sites and
            // lastSite are passed as null.
            accounts.set(index, Account.copyWithDefaults(current, name.length() == 0 ? current.name : name,
                    token, null, null, 25));
        } else {
            // A new account starts with no sites and an empty lastSite.
            accounts.add(new Account(mobile, name, token, EmptyLists.INSTANCE, ""));
        }
        saveAccounts(context, accounts);
    }

    // merge site names into a specific account; empty names do not overwrite known ones
    public synchronized void updateAccountSites(Context context, String mobile, List newSites, String lastSite) {
        ArrayList accounts = new ArrayList<>(loadAccounts(context));
        int index = indexOfAccount(accounts, mobile);
        // An unknown mobile leaves storage unchanged.
        if (index < 0) {
            return;
        }
        // Insertion order keeps existing sites first and appends new keys in arrival order;
        // duplicate keys in newSites collapse into one entry.
        LinkedHashMap<Object, Object> names = new LinkedHashMap<>();
        for (KeyValue site : (List<KeyValue>) ((Account) accounts.get(index)).sites) {
            names.put(site.key, site.value);
        }
        for (KeyValue site : (List<KeyValue>) newSites) {
            String key = (String) site.key;
            String value = (String) site.value;
            // Example: stored {a:"Shop"} merged with [(a,""),(b,"")] gives {a:"Shop", b:""}, while
            // (a,"Store") would replace the name with "Store".
            if (value.length() > 0 || !names.containsKey(key)) {
                names.put(key, value);
            }
        }
        Account current = (Account) accounts.get(index);
        ArrayList merged = new ArrayList<>(names.size());
        for (Map.Entry<Object, Object> entry : names.entrySet()) {
            merged.add(new KeyValue(entry.getKey(), entry.getValue()));
        }
        // A null lastSite keeps the current one.
        accounts.set(index, Account.copyWithDefaults(current, null, null, merged,
                lastSite == null ? current.lastSite : lastSite, 7));
        saveAccounts(context, accounts);
    }

    /**
     * Linear search by exact mobile number; returns -1 when absent.
     */
    private static int indexOfAccount(ArrayList accounts, String mobile) {
        for (int i = 0; i < accounts.size(); i++) {
            if (((Account) accounts.get(i)).mobile.equals(mobile)) {
                return i;
            }
        }
        return -1;
    }

    // sendRequest with default timeouts
    public static HttpResponse sendRequestDefault(String method, String path, String body, String extraCookies, int timeoutMs, int mask) {

        // When mask bit 0x10 is set, timeoutMs is ignored and 15000 is used; for example mask 0x10
        // with timeoutMs 3000 gives 15000. No extra headers are sent.
        return sendRequest(

                method,

                path,

                body,

                extraCookies,

                (mask & 0x10) != 0 ? 15000 : timeoutMs,

                EmptyMaps.INSTANCE

        );

    }

    // send a single HTTP request with optional cookies and headers
    public static HttpResponse sendRequest(

            String method, String path, String body,

            String extraCookies, int timeoutMs,

            Map extraHeaders) {

        try {

            final PanelSession session = BACKOFF;

            // The path is concatenated as-is, so it needs its own leading slash.
            HttpURLConnection connection = (HttpURLConnection) new URL(BASE.concat(path)).openConnection();

            try {

                connection.setRequestMethod(method);

                // The connect timeout is capped at 10 s while the read timeout uses the full
                // value; for example 15000 gives connect 10000 and read 15000.
                connection.setConnectTimeout(Math.min(timeoutMs, 10000));

                connection.setReadTimeout(timeoutMs);

                // Redirects are not followed, so 3xx responses reach the caller as ordinary
                // results.
                connection.setInstanceFollowRedirects(false);

                connection.setUseCaches(false);

                connection.setRequestProperty(

                        "Accept",

                        "application/json"

                );

                connection.setRequestProperty(

                        "User-Agent",

                        userAgent

                );

                // cookies come from the WebView CookieManager
                CookieManager manager = CookieManager.getInstance();
                String header;
                // With a token, the stored cookies are not sent. Only the token cookie plus the
                // first fs_lang cookie go out; for example stored "a=1; fs_lang=en" with token t
                // sends the token cookie holding t, then "; fs_lang=en".
                if (extraCookies != null) { // send the given token cookie plus the language cookie
                    String all = manager.getCookie(BASE);
                    List<String> pieces = StringUtils.split(all == null ? "" : all, new char[]{';'});
                    ArrayList<String> trimmed = new ArrayList<>(CollectionUtilsKt.sizeOrDefault(pieces, 10));
                    for (String piece : pieces) {
                        trimmed.add(StringUtils.trim(piece).toString());
                    }
                    String lang = null;
                    for (String piece : trimmed) {
                        if (StringUtils.hasPrefix(piece, "fs_lang=")) { lang = piece; break; }
                    }
                    // When no language cookie was found, lang is null and the filter below drops
                    // it.
                    String[] cookies = new String[] {"obrario_token=" + extraCookies, lang};
                    ArrayList<String> present = new ArrayList<>();
                    for (String cookie : cookies) {
                        if (cookie != null) {
                            present.add(cookie);
                        }
                    }
                    header = CollectionUtilsKt.joinToString(present, "; ", null, null, null, 62);
                } else {
                    // Without a token, the whole stored cookie string for the base URL is sent
                    // unchanged.
                    header = manager.getCookie(BASE);
                    if (header == null) header = "";
                }
                // An empty cookie string sends no Cookie header.
                if (header.length() > 0) {
                    connection.setRequestProperty("Cookie", header);
                }

                // caller-supplied headers; Content-Type is applied only when a body is sent
                String contentType = "application/json; charset=utf-8";
                for (Map.Entry entry : (Set<Map.Entry>) extraHeaders.entrySet()) {
                    final String headerKey = (String) entry.getKey();
                    final String headerValue = (String) entry.getValue();

                    // Header names are compared case-insensitively, and the last Content-Type
                    // entry wins. It is only applied if a body is written.
                    if (StringUtils.nullSafeEqualsIgnoreCase(headerKey, "Content-Type")) {
                        contentType = headerValue;
                    } else {
                        // these are managed by the connection itself
                        if (!StringUtils.nullSafeEqualsIgnoreCase(headerKey, "Cookie")
                                && !StringUtils.nullSafeEqualsIgnoreCase(headerKey, "Host")
                                && !StringUtils.nullSafeEqualsIgnoreCase(headerKey, "Content-Length")) {
                            connection.setRequestProperty(headerKey, headerValue);
                        }
                    }
                }

                // A body is written whenever it is non-null, except a DELETE with an empty body;
                // for example DELETE with "" sends nothing, but POST with "" sends a zero-length
                // body with Content-Type.
                if (body != null && !(method.equals("DELETE") && body.length() == 0)) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", contentType);
                    OutputStream os = connection.getOutputStream();
                    try {
                        os.write(body.getBytes(Charsets.UTF_8));
                    } catch (Throwable t) {
                        // On a write failure the stream is closed with the failure as context and
                        // the failure is rethrown; on success it is closed normally.
                        DbUtils.closeQuietly(os, t);
                        throw t;
                    }
                    os.close();
                }

                // Blocks until the status line arrives, after the body has been sent.
                int code = connection.getResponseCode();

                // Returned cookies are stored only when the request used the stored cookies;
                // token-cookie requests leave the CookieManager untouched.
                if (extraCookies == null) {

                    // store received cookies in the WebView CookieManager

                    List<String> cookies = connection

                            .getHeaderFields()

                            .get("Set-Cookie");

                    if (cookies != null) {

                        for (String cookie : cookies) {

                            try {

                                manager.setCookie(BASE, cookie);

                            } catch (final Exception ignore) {

                                // a cookie that cannot be stored is skipped

                            }

                        }

                    }

                }

                // Status 400 and above is read from the error stream, which may be null and then
                // yields empty text.
                InputStream input = code >= HttpURLConnection.HTTP_BAD_REQUEST

                        ? connection.getErrorStream()

                        : connection.getInputStream();

                String responseText = null;
                if (input != null) {
                    try {
                        responseText = new String(DbUtils.readAllBytes(input), Charsets.UTF_8);
                    } catch (Throwable t) {
                        DbUtils.closeQuietly(input, t);
                        throw t;
                    }
                    input.close();
                }

                if (responseText == null) responseText = "";

                // 502, 504 and 520 to 530 count as network failures: the IOException thrown here
                // is caught below and counted. Other codes, including 500 and 503, return normally
                // and reset the backoff.
                if (code >= 520 && code < 531

                        || code == HttpURLConnection.HTTP_BAD_GATEWAY

                        || code == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {

                    throw new IOException("gateway " + code);

                }

                // Any non-gateway response, including 4xx, counts as success.
                session.resetBackoff();

                return new HttpResponse(code, responseText);

            } catch (IOException e) {

                // Only IOExceptions are counted; other exceptions propagate without changing the
                // counter.
                session.recordFailure();

                throw e;

            } finally {

                // Runs on every path, success or failure.
                connection.disconnect();

            }

        } catch (Throwable t) {

            // The IOException escapes without being declared, so callers must catch Exception or
            // Throwable to handle it.
            throw sneakyThrow(t);

        }

    }

    // read the auth token cookie (obrario_token, else auth_token);
    // returns null when a obrario_out cookie with a value is present
    public static String getAuthToken() {

        // A missing cookie string is treated as empty.
        String cookie = CookieManager

                .getInstance()

                .getCookie(BASE);

        if (cookie == null) {

            cookie = "";

        }

        List<String> pieces = StringUtils.split(cookie, new char[]{';'});

        if (!pieces.isEmpty()) {

            for (String piece : pieces) {

                // The logout marker's prefix is 12 characters, so a trimmed piece longer than 12
                // means it has a value; the method then returns null whatever token is present.
                if (StringUtils.hasPrefix(StringUtils.trim(piece).toString(), "obrario_out=")

                        && StringUtils.trim(piece).toString().length() > 12) {

                    return null;

                }

            }

        }

        List<String> cookiePieces = StringUtils.split(cookie, new char[]{';'});

        ArrayList<String> cookies = new ArrayList<>(CollectionUtilsKt.sizeOrDefault(cookiePieces, 10));

        for (String piece : cookiePieces) {

            cookies.add(StringUtils.trim(piece).toString());

        }

        // The primary token cookie is preferred; "auth_token" is tried only when the primary is
        // missing or empty.
        String token = findCookieValue(

                cookies,

                "obrario_token"

        );

        if (token == null) {

            token = findCookieValue(

                    cookies,

                    "auth_token"

            );

        }

        return token;

    }

    // find cookie value by prefix
    public static final String findCookieValue(ArrayList cookies, String prefix) {

        // The first entry starting with prefix plus "=" wins. Entries should already be trimmed,
        // since a leading space prevents a match.
        String matchingEntry = null;

        for (Object entry : cookies) {

            if (StringUtils.hasPrefix((String) entry, prefix.concat("="))) {

                matchingEntry = (String) entry;

                break;

            }

        }

        if (matchingEntry != null) {

            String substringed = StringUtils.substringAfter(

                    matchingEntry,

                    '='

            );

            // An empty value is treated the same as an absent cookie.
            if (substringed.length() > 0) {

                return substringed;

            }

        }

        return null;

    }

    // reset backoff counter on success
    public synchronized void resetBackoff() {

        // The volatile fields are written under the lock, while isOnline reads them without
        // locking.
        failureCount = 0;

        backoffUntil = 0L;

    }

    // record network failure and activate backoff if threshold met
    public synchronized void recordFailure() {

        // Example: the first failure sets the count to 1 with no backoff; the second reaches
        // maxAttempt and blocks for 20 s; each further failure moves the end to 20 s from that
        // moment.
        failureCount++;

        if (failureCount >= maxAttempt) {

            backoffUntil = System.currentTimeMillis() + 20000L;

        }

    }

    /**
     * No optional WebView features are advertised.
     */
    @Override
    public String[] getSupportedFeatures() {
        return ARRAY;
    }

    @Override
    public WebViewProviderBoundaryInterface createWebView(WebView webView) {
        // Both boundary methods always throw, so nothing may call them.
        throw new UnsupportedOperationException("This should never happen, if this method was called it means we're trying to reach into WebView APK code on an incompatible device. This most likely means the current method is being called too early, or is being called on start-up rather than lazily");
    }

    @Override
    public StaticsBoundaryInterface getStatics() {
        throw new UnsupportedOperationException("This should never happen, if this method was called it means we're trying to reach into WebView APK code on an incompatible device. This most likely means the current method is being called too early, or is being called on start-up rather than lazily");
    }

    // returns the cached database of a site; the file name keeps only letters and digits
    public synchronized FsDb getSiteDatabase(Context context, String siteName) {

        // Checked under this instance's lock, so each site name is built once while the map still
        // holds it.
        FsDb result = (FsDb) FsDb.INSTANCES.get(siteName);
        if (result != null) return result;

        Context appContext = context.getApplicationContext();
        // An empty site name builds with a null name and without the migration or destructive
        // flags that named sites get.
        if (siteName.length() == 0) {
            DatabaseBuilder builder = new DatabaseBuilder(appContext, null);
            builder.multiInstanceInvalidation = true;
            result = (FsDb) builder.build();
        } else {
            StringBuilder name =  new StringBuilder();
            // Example: "my-shop.1" keeps "myshop1", and the file name is the fixed prefix plus
            // "myshop1".
            for (int i = 0; i < siteName.length(); i++) {
                char c = siteName.charAt(i);
                if (Character.isLetterOrDigit(c)) name.append(c);
            }
            String fileName = "obrario_".concat(name.toString());

            // if opening fails, drop the file and build it again empty
            try {
                result = buildDatabase(appContext, fileName);
                // Forces a real open, so a corrupt file or failed migration shows up here rather
                // than at the first query.
                result.openHelper().writableDatabase();
            } catch (Exception e) {
                Log.w("", "open " + fileName + " failed (" + e.getMessage() + ") ⇒ rebuild");
                // Deleting drops all stored data for that site. The rebuilt database is not opened
                // here, so any further failure appears at first use.
                appContext.deleteDatabase(fileName);
                result = buildDatabase(appContext, fileName);
            }
        }

        FsDb.INSTANCES.put(siteName, result);
        return result;
    }

    // builds a named site database; a blank name or ":memory:" is rejected
    public static final FsDb buildDatabase(Context context, String name) {
        // Registers the 1 to 2 migration and sets the destructive flags, so other version changes
        // recreate the tables instead of failing.
        if (!StringUtils.isBlank(name)) {
            if (!name.equals(":memory:")) {
                DatabaseBuilder builder = new DatabaseBuilder(context, name);
                DbMigration[] migrations = {FsDb.MIGRATION_1_2};
                Set versions = builder.migrationVersions;
                versions.add(1);
                versions.add(2);
                for (DbMigration migration : migrations) {
                    builder.migrationContainer.addMigration(migration);
                }
                builder.fallbackToDestructive = true;
                builder.destructiveOnDowngrade = true;
                builder.dropAllTables = true;
                builder.multiInstanceInvalidation = true;
                return (FsDb) builder.build();
            }
            // The null return is reached only if Checks.fail returns instead of throwing.
            Checks.fail("Cannot build a database with the special name ':memory:'. If you are trying to create an in memory database, use Room.inMemoryDatabaseBuilder");
            return null;
        }
        Checks.fail("Cannot build a database with null or empty name. If you are trying to create an in memory database, use Room.inMemoryDatabaseBuilder");
        return null;
    }

    /**
     * delay is milliseconds from now on the wall clock, and the alarm wakes the device. Failures
     * are logged, not thrown.
     */
    public static void scheduleCheck(Context context, long delay) {
        try {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            long triggerAt = System.currentTimeMillis() + delay;

            // On Android 12 and later, without exact-alarm permission, an inexact alarm is used,
            // which may fire late.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !am.canScheduleExactAlarms() ) {
                am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, checkStationIntent(context));
            } else {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, checkStationIntent(context));
            }
        } catch (final Exception e) {
            Log.w("FsPrintStationBoot", "schedule: " + e.getMessage());
        }
    }

    /**
     * The same component, action and request code are used each time, so a new schedule replaces
     * the pending alarm instead of adding one.
     */
    public static PendingIntent checkStationIntent(Context context) {
        Intent intent = new Intent(context, PrintStationBoot.class);
        intent.setAction("ir.obrario.panel.CHECK_STATION");
        // FLAG_IMMUTABLE is required for apps targeting Android 12 and later.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        int requestCode = 4401;
        return PendingIntent.getBroadcast(context, requestCode, intent, flags);
    }

    /** Whether the network is validated and no failure backoff is active. */
    public static boolean isOnline(Context context) {
        boolean provider;
        Boolean cached = onlineOverride;
        // A non-null override replaces the system check entirely.
        if (cached != null) provider = cached;
        else {
            // If querying connectivity throws, the network is assumed available.
            try {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                Network network = manager.getActiveNetwork();
                NetworkCapabilities capabilities = network != null ? manager.getNetworkCapabilities(network) : null;
                // Only a validated network counts, so a connection without verified internet
                // access reads as offline.
                provider = capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            } catch (Exception e) { provider = true; }
        }
        // Even with a network, the result is false until backoffUntil has passed.
        return provider && System.currentTimeMillis() >= backoffUntil;
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased at runtime, so the original throwable is thrown
        // unchanged. The return type lets callers write "throw sneakyThrow(t)".
        throw (T) thrown;
    }
}
