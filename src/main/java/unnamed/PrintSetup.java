/*
 * Runtime helpers of the coroutine machinery: thread-local context elements are swapped in by
 * updateThreadContext and put back by restoreThreadContext; an uncaught coroutine exception goes
 * to the thread's handler; systemIntProperty reads a tuning value. UNDEFINED says that a context
 * holds no thread-local element; COMPLETING_ALREADY that a job was already completed.
 * It also keeps the print station's settings ("print_station" preferences, written by the bridge),
 * its last status ("print_station_status") and its connection log ("log" in "connlog"), and starts
 * or stops PrintStationService to match the settings.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;

import ir.obrario.panel.PrintStationService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PrintSetup {
    public static final Decision UNDEFINED = new Decision("NO_THREAD_ELEMENTS", (byte) 6);
    public static final Decision COMPLETING_ALREADY = new Decision("COMPLETING_ALREADY", (byte) 6);
    public static final Decision WAITING_CHILDREN = new Decision("COMPLETING_WAITING_CHILDREN", (byte) 6);
    /** The device part of every log entry, built once; the service clears it when it starts. */
    public static volatile JSONObject cached;

    /** Insert adapters (RowInsertionAdapter) fill the placeholders of their sql() in bind. */
    public abstract void bind(SqlStatement statement, Object entity);

    public abstract String sql();

    /** The MIME type of a store image file by its extension; application/octet-stream otherwise. */
    public static String mimeTypeFor(String path) {
        String ext = StringUtils.substringAfterLast(path, '.').toLowerCase(java.util.Locale.ROOT);
        switch (ext) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "svg":
                return "image/svg+xml";
            case "png":
            case "webp":
            case "gif":
            case "avif":
                return "image/" + ext;
            default:
                return "application/octet-stream";
        }
    }

    /**
     * countOrElement is null (count the elements here), a count, or the one element. Gives the
     * value to pass to restoreThreadContext.
     */
    public static Object updateThreadContext(Chain context, Object countOrElement) {
        if (countOrElement == null) {
            countOrElement = context.await(0, ReduceOp.INCREMENT);
        }
        if (Integer.valueOf(0).equals(countOrElement)) {
            return UNDEFINED;
        }
        if (countOrElement instanceof Integer) {
            return context.await(new ThreadLocalSnapshot(context, (Integer) countOrElement), ReduceOp.PUSH);
        }
        ThreadLocalEntry entry = (ThreadLocalEntry) countOrElement;
        Object oldValue = entry.threadLocal.get();
        entry.threadLocal.set(entry.value);
        return oldValue;
    }

    public static void restoreThreadContext(Chain context, Object oldState) {
        if (oldState == UNDEFINED) {
            return;
        }
        if (oldState instanceof ThreadLocalSnapshot) {
            ((ThreadLocalSnapshot) oldState).restore();
            return;
        }
        ThreadLocalEntry entry = (ThreadLocalEntry) context.await(null, ReduceOp.FIRST_NON_NULL);
        entry.threadLocal.set(oldState);
    }

    public static void handleCoroutineException(Chain context, Throwable exception) {
        Thread thread = Thread.currentThread();
        thread.getUncaughtExceptionHandler().uncaughtException(thread, exception);
    }

    public static Object unboxState(Object state) {
        return state;
    }

    /**
     * The value of the system property name as an int, or defaultValue when it is not set.
     * defaultsMask marks the optional bounds that the caller left at their defaults.
     */
    public static int systemIntProperty(String name, int defaultValue, int defaultsMask) {
        String value = System.getProperty(name);
        return value == null ? defaultValue : Integer.parseInt(value);
    }

    /** Site, station id and token are all set: the station may run. */
    public static boolean isConfigured(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("print_station", Context.MODE_PRIVATE);
        return !prefs.getString("site", "").isEmpty() && !prefs.getString("id", "").isEmpty()
                && !prefs.getString("token", "").isEmpty();
    }

    /** Local printing is on while the station is configured; fsStationStop clears it. */
    public static boolean isEnabled(Context context) {
        return isConfigured(context);
    }

    public static boolean isPrintStationMode(Context context) {
        return isEnabled(context);
    }

    /** The station is enabled and has printers to serve; without them it only keeps in touch. */
    public static boolean isStationActive(Context context) {
        if (!isEnabled(context)) return false;
        try {
            String printers = context.getApplicationContext().getSharedPreferences("print_station", Context.MODE_PRIVATE).getString("printers", "[]");
            return new JSONArray(printers).length() > 0;
        } catch (JSONException e) {
            return false;
        }
    }

    /** The poller's last pass failed on a station that has printers ("err", not the idle "ierr"). */
    public static boolean hasError(Context context) {
        return isStationActive(context)
                && !context.getApplicationContext().getSharedPreferences("print_station_status", Context.MODE_PRIVATE).getBoolean("ok", true);
    }

    /** Starts the service when local printing is enabled, else stops it. */
    public static void syncService(Context context) {
        Context app = context.getApplicationContext();
        Intent intent = new Intent(app, PrintStationService.class);
        if (!isEnabled(app)) {
            app.stopService(intent);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            app.startForegroundService(intent);
        } else {
            app.startService(intent);
        }
    }

    /** Clears the stored status after the settings are gone, and stops the service. */
    public static void reset(Context context) {
        context.getApplicationContext().getSharedPreferences("print_station_status", Context.MODE_PRIVATE).edit().clear().apply();
        PrintStationService.lastAliveMillis = 0;
        syncService(context);
    }

    public static void setStatus(Context context, boolean ok, String error) {
        long now = System.currentTimeMillis();
        context.getApplicationContext().getSharedPreferences("print_station_status", Context.MODE_PRIVATE).edit()
                .putBoolean("ok", ok).putString("error", error).putLong("at", now).apply();
        if (ok) {
            context.getApplicationContext().getSharedPreferences("connlog", Context.MODE_PRIVATE).edit().putLong("alive", now).apply();
        }
    }

    /** The station's state for the page (fsStationSet, fsStationInfo). */
    public static JSONObject statusJson(Context context) throws JSONException {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("print_station", Context.MODE_PRIVATE);
        SharedPreferences status = context.getApplicationContext().getSharedPreferences("print_station_status", Context.MODE_PRIVATE);
        JSONArray printers;
        try {
            printers = new JSONArray(prefs.getString("printers", "[]"));
        } catch (JSONException e) {
            printers = new JSONArray();
        }
        return new JSONObject()
                .put("enabled", isEnabled(context))
                .put("active", isStationActive(context))
                .put("running", PrintStationService.running)
                .put("site", prefs.getString("site", ""))
                .put("id", prefs.getString("id", ""))
                .put("name", prefs.getString("name", ""))
                .put("printers", printers)
                .put("ok", status.getBoolean("ok", false))
                .put("error", status.getString("error", ""))
                .put("lastAlive", PrintStationService.lastAliveMillis)
                .put("printed", PrintStationService.counter)
                .put("notServer", PrintStationService.serverDown);
    }

    public static boolean isOnWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps != null && (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
    }

    /** A new log entry carrying the device and the station it serves. */
    public static JSONObject baseLogEntry(Context context) throws JSONException {
        JSONObject device = cached;
        if (device == null) {
            device = new JSONObject().put("model", Build.MANUFACTURER + " " + Build.MODEL).put("sdk", Build.VERSION.SDK_INT);
            cached = device;
        }
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("print_station", Context.MODE_PRIVATE);
        return new JSONObject(device.toString()).put("station", prefs.getString("id", ""));
    }

    /** Adds an entry to the log that LogUploader sends, keeping the newest 200. */
    public static synchronized void appendLog(Context context, JSONObject entry) {
        SharedPreferences log = context.getApplicationContext().getSharedPreferences("connlog", Context.MODE_PRIVATE);
        JSONArray entries;
        try {
            entries = new JSONArray(log.getString("log", "[]"));
        } catch (JSONException e) {
            entries = new JSONArray();
        }
        entries.put(entry);
        while (entries.length() > 200) entries.remove(0);
        log.edit().putString("log", entries.toString()).apply();
    }
}
