/*
 * Runs local printing as a foreground service. onStartCommand first posts the status notification.
 * Then, once per set of live workers, it logs a start entry, launches a log uploader, takes Wi-Fi
 * and wake locks, and starts two PrintStationPoller threads. printJob picks a printer config and
 * sends either a drawer command, ZPL built by bitmapToZpl, or an image; it returns null or an
 * error string. Static volatile fields such as running and lastAliveMillis are shared with other
 * classes, and onDestroy interrupts both threads and releases the locks.
 */
package ir.obrario.panel;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Base64;
import android.util.Log;

import java.net.HttpURLConnection;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BridgeException;
import unnamed.Charsets;
import unnamed.PanelSession;
import unnamed.ForegroundNotifier;
import unnamed.LogUploader;
import unnamed.PrintSetup;
import unnamed.PrintStationPoller;
import unnamed.PrinterManager;
import unnamed.RegexWrapper;

/**
 * چاپ محلی: جاب‌ها (تصویر یا فرمان) روی پرینتر شبکهٔ خود فرستاده می‌شوند.
 */
public final class PrintStationService extends Service {

    private static final String TAG = "FsPrintStation";

    /**
     * Set true when workers start and false in onStationDenied and onDestroy. PrintStationBoot's
     * watchdog resyncs the service only while this is false.
     */
    public static volatile boolean running;
    /**
     * onStartCommand compares this against the clock: a value from the last 30 seconds counts as
     * alive for the notification text.
     */
    public static volatile long lastAliveMillis;
    public static volatile int counter;
    /** وضعیت «سرور نیست» در متن اعلان. */
    public static volatile boolean serverDown;
    /**
     * Matches exactly 24 lowercase hex characters. NAME_PATTERN below takes 4 to 64 letters,
     * digits, underscores or hyphens.
     */
    public static final RegexWrapper HEX_ID_PATTERN =
            new RegexWrapper("^[0-9a-f]{24}$");
    public static final RegexWrapper NAME_PATTERN =
            new RegexWrapper("^[A-Za-z0-9_-]{4,64}$");

    /** فرمان ESC/POS باز کردن کشوی پول. */
    public static final byte[] DRAWER_KICK = {0x1B, 0x70, 0x00, 0x19, (byte) 0xFA};
    public static volatile String lastError = "";

    /**
     * Kept so that a repeated start command can tell whether workers already run, and so that
     * onDestroy can interrupt them.
     */
    public volatile Thread mainThread;
    public volatile Thread liveThread;
    public WifiManager.WifiLock wifiLock;
    public PowerManager.WakeLock wakeLock;
    public volatile boolean stopRequested;
    public long lastSeen;
    public final Object lock = new Object();

    /** تصویر را تک‌بیت می‌کند و در قالب فرمان ZPL (^GFA) بسته‌بندی می‌کند. */
    public static byte[] bitmapToZpl(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Each row is padded to whole bytes. A width of 10 gives 2 bytes per row, and the bits for
        // x 10 to 15 stay 0.
        int bytesPerRow = (width + 7) / 8;
        int totalBytes = bytesPerRow * height;
        int[] row = new int[width];
        StringBuilder hex = new StringBuilder(totalBytes * 2);
        for (int y = 0; y < height; y++) {
            // Reading one row at a time keeps memory at width ints instead of the whole image.
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int col = 0; col < bytesPerRow; col++) {
                int value = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int x = col * 8 + bit;
                    if (x < width) {
                        // For 0xFF404040, alpha is 255 and the RGB sum is 192, so the pixel prints
                        // black. A half-transparent 0x80000000 fails the alpha test (128 is not
                        // above 128) and stays white.
                        int pixel = row[x];
                        // پیکسل کدر و تیره‌تر از خاکستری میانی = نقطهٔ سیاه
                        if ((pixel >>> 24 & 0xff) > 128
                                && (pixel >> 16 & 0xff) + (pixel >> 8 & 0xff) + (pixel & 0xff) < 384) {
                            // Bit 0 is the leftmost pixel and lands in the most significant bit,
                            // so x=0 sets 0x80 and x=7 sets 0x01.
                            value |= 128 >>> bit;
                        }
                    }
                }
                // Padding keeps every byte at exactly two hex characters, so 5 becomes "05". The
                // ^GFA byte counts rely on that.
                if (value < 16) {
                    hex.append('0');
                }
                hex.append(Integer.toHexString(value).toUpperCase(Locale.ROOT));
            }
        }
        // Width and height become the label size in dots. totalBytes fills both byte-count fields
        // of ^GFA, followed by bytesPerRow and then the hex data.
        return ("^XA^PW" + width + "^LL" + height + "^LH0,0^FO0,0^GFA," + totalBytes + "," + totalBytes + ","
                + bytesPerRow + "," + hex + "^FS^PQ1^XZ").getBytes(Charsets.UTF_8);
    }

    /** پاسخ‌های 401/403/404 یعنی ایستگاه رد شده: تنظیمات پاک و سرویس هماهنگ می‌شود. */
    public final boolean onStationDenied(int code) {
        // Any other code, such as 200 or 500, is left to the caller, which gets false.
        if (code != HttpURLConnection.HTTP_UNAUTHORIZED && code != HttpURLConnection.HTTP_FORBIDDEN && code != HttpURLConnection.HTTP_NOT_FOUND) {
            return false;
        }
        Log.w(TAG, "station denied (" + code + ")");
        // Settings are cleared before the sync call, so the sync runs against the cleared state.
        getApplicationContext().getSharedPreferences("print_station", MODE_PRIVATE).edit().clear().apply();
        PrintSetup.syncService(this);
        running = false;
        return true;
    }

    /** اعلان پیش‌زمینهٔ سرویس را با متن داده‌شده نشان می‌دهد. */
    public final void showNotification(String text) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        int sdk = Build.VERSION.SDK_INT;
        // Channels exist only from Android O. The channel is created once, and later calls find it
        // by its id.
        if (sdk >= Build.VERSION_CODES.O && manager.getNotificationChannel("print_station") == null) {
            String channelName = getString(R.string.ps_channel);
            manager.createNotificationChannel(
                    new NotificationChannel("print_station", channelName, NotificationManager.IMPORTANCE_LOW));
        }
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
        // کنار زدن اعلان، سرویس را دوباره راه می‌اندازد.
        PendingIntent restartIntent = sdk >= Build.VERSION_CODES.O
                ? PendingIntent.getForegroundService(this, 9,
                new Intent(this, PrintStationService.class), PendingIntent.FLAG_IMMUTABLE)
                : PendingIntent.getService(this, 9,
                new Intent(this, PrintStationService.class), PendingIntent.FLAG_IMMUTABLE);
        Notification notification = (sdk >= Build.VERSION_CODES.O
                ? new Notification.Builder(this, "print_station")
                : new Notification.Builder(this))
                .setSmallIcon(R.drawable.ic_stat_obrario)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setOngoing(true)
                .setContentIntent(contentIntent)
                .setDeleteIntent(restartIntent)
                .build();
        // From Android Q the start goes through ForegroundNotifier; earlier versions call
        // startForeground directly with a fixed id.
        if (sdk >= Build.VERSION_CODES.Q) {
            ForegroundNotifier.startForeground(this, notification);
            return;
        }
        startForeground(7, notification);
    }

    /** متن وضعیت اعلان. */
    public final String statusText(boolean alive) {
        // The order matters. Active, alive and serverDown gives ps_not_server; active and alive
        // gives ps_running; active alone gives ps_offline. When the station is inactive, alive
        // chooses between ps_idle_ok and ps_idle_off.
        return getString(PrintSetup.isStationActive(this) && alive && serverDown ? R.string.ps_not_server
                : PrintSetup.isStationActive(this) && alive ? R.string.ps_running
                : PrintSetup.isStationActive(this) ? R.string.ps_offline
                : alive ? R.string.ps_idle_ok : R.string.ps_idle_off);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is null when the system recreates a sticky service, so the logged reason
        // falls back to "start".
        String why = intent != null && intent.getAction() != null ? intent.getAction() : "start";
        // The notification is posted before the enabled check, so every start puts the service in
        // the foreground, even one that then stops itself.
        showNotification(statusText(
                lastAliveMillis > 0 && System.currentTimeMillis() - lastAliveMillis < 30_000));

        // When printing is disabled, the service removes its notification and stops.
        // START_NOT_STICKY keeps the system from recreating it.
        if (!PrintSetup.isEnabled(this)) {
            stopForeground(STOP_FOREGROUND_REMOVE);
            stopSelf();
            return START_NOT_STICKY;
        }

        // Repeated start commands reach this point, and the alive check keeps a second set of
        // workers and locks from being created.
        if (mainThread == null || !mainThread.isAlive()) {
            // ثبت ردپای شروع روی گوشی (و این‌که دفعهٔ قبل چند ثانیه از آخرین حضور گذشته).
            long prev = getSharedPreferences("connlog", MODE_PRIVATE).getLong("alive", 0L);
            JSONObject start;
            try {
                start = PrintSetup.baseLogEntry(this)
                        .put("kind", "start").put("why", why)
                        .put("t", System.currentTimeMillis());
                // For example, a stored alive value 90,000 ms before now logs last_alive_ago_s as
                // 90.
                if (prev > 0) start.put("last_alive_ago_s", (System.currentTimeMillis() - prev) / 1000L);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            PrintSetup.appendLog(this, start);

            PrintSetup.cached = null;
            // ارسال لاگ‌ها در پس‌زمینه.
            Thread uploader = new Thread(new LogUploader(getApplicationContext(), (byte) 0));
            uploader.setDaemon(true);
            uploader.start();

            running = true;
            // A lock failure is only logged, and the workers still start without that lock.
            try {
                WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                // A start after the workers exited reuses the locks that the last start took.
                WifiManager.WifiLock lock = wifiLock != null ? wifiLock : wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "obrario:print");
                // Neither lock is reference counted, so the single release in onDestroy frees it
                // however many times acquire ran.
                lock.setReferenceCounted(false);
                lock.acquire();
                this.wifiLock = lock;
            } catch (Exception e) {
                Log.w(TAG, "wifilock " + e.getMessage());
            }
            try {
                PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                PowerManager.WakeLock wl = wakeLock != null ? wakeLock : pm.newWakeLock(
                        PowerManager.PARTIAL_WAKE_LOCK, "obrario:print");
                wl.setReferenceCounted(false);
                wl.acquire();
                this.wakeLock = wl;
            } catch (Exception e) {
                Log.w(TAG, "wakelock " + e.getMessage());
            }
            // The byte argument is the only difference between the two pollers.
            Thread t = new Thread(new PrintStationPoller(this, (byte) 0),
                    "fs-print-station");
            // Unlike the uploader and the live thread, this thread is not a daemon.
            t.start();
            this.mainThread = t;
            // ترد دوم برای دریافت فوری کارها.
            Thread t2 = new Thread(new PrintStationPoller(this, (byte) 1),
                    "fs-print-live");
            t2.setDaemon(true);
            t2.start();
            this.liveThread = t2;
        }
        // The watchdog is rescheduled on every enabled start, so the 5-minute check (300,000 ms)
        // keeps firing.
        PanelSession.scheduleCheck(this, 300_000L);
        // START_STICKY asks the system to recreate the service after it is killed, delivering a
        // null intent.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        if (PrintSetup.isEnabled(this)) {
            // When the app's task is removed, a check runs 1.5 seconds later, so PrintStationBoot
            // can resync the service if running is false by then.
            PanelSession.scheduleCheck(this, 1500L);
        }
    }

    @Override
    public void onDestroy() {
        // running is cleared first, so readers see the service as gone before teardown.
        running = false;
        // Interrupting lets blocked workers exit. printJob rethrows InterruptedException rather
        // than turning it into an error string.
        if (mainThread != null) mainThread.interrupt();
        if (liveThread != null) liveThread.interrupt();
        // Each release is guarded separately, so a failure on one still lets the other be
        // released.
        try { if (wifiLock != null) wifiLock.release(); } catch (Exception ignored) {}
        try { if (wakeLock != null) wakeLock.release(); } catch (Exception ignored) {}
        super.onDestroy();
    }

    /** پرینتر جاب را پیدا و جاب را چاپ می‌کند؛ null یعنی موفق، وگرنه متن خطا. */
    public final String printJob(JSONObject job, JSONArray list) throws InterruptedException {
        // تطبیق با شناسهٔ پرینتر
        JSONObject cfg = null;
        // The loop has no break, so if several entries share the id, the last one wins.
        for (int i = 0; i < list.length(); i++) {
            JSONObject p = list.optJSONObject(i);
            if (p != null && p.optString("id").equals(job.optString("printer"))) {
                cfg = p;
            }
        }
        // یا با نقش
        if (cfg == null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject p = list.optJSONObject(i);
                // The cfg == null test keeps the first role match, and a job without a role looks
                // for "receipt". For example, if printer "p9" is absent and the role is "kitchen",
                // the first kitchen entry is used.
                if (p != null && cfg == null && p.optString("role").equals(job.optString("role", "receipt"))) {
                    cfg = p;
                }
            }
        }
        if (cfg == null) return "printer not found";

        String win = cfg.optString("winName");
        // winName is preferred; an empty or missing value falls back to name.
        if (win.isEmpty()) win = cfg.optString("name");

        try {
            // Drawer jobs need no image, so they skip decoding entirely.
            if (job.optString("kind").equals("drawer")) {
                PrinterManager.printRaw(this, win, DRAWER_KICK);
                return null;
            }
            // A missing png decodes to an empty array, decodeByteArray then gives null, and
            // err_bad_image is returned. Malformed Base64 throws and ends in the generic catch
            // below.
            byte[] png = Base64.decode(job.optString("png"), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
            if (bitmap == null) return getString(R.string.err_bad_image);
            try {
                if (cfg.optString("mode").equals("zpl")) {
                    // مدل‌های لیبلی فقط فرمان می‌فهمند؛ تصویر را تک‌بیت‌کن و بسته‌بندی کن.
                    PrinterManager.printRaw(this, win, bitmapToZpl(bitmap));
                } else {
                    PrinterManager.printImage(this, PrinterManager.findPrinterOrThrow(this, win), bitmap);
                }
            } finally {
                // The bitmap is recycled in finally, so its pixel memory is freed whether or not
                // printing throws.
                bitmap.recycle();
            }
            return null;
        } catch (InterruptedException e) {
            // Interruption is passed on, so the calling thread can stop instead of treating it as
            // a print failure.
            throw e;
        } catch (BridgeException e) {
            // The message of a BridgeException goes back as the error text.
            return e.getMessage() != null ? e.getMessage() : "print failed";
        } catch (Exception e) {
            Log.e(TAG, "print " + win + " " + e.getMessage());
            // Any other failure is logged with the printer name and reported only by exception
            // class, such as "IllegalArgumentException".
            return e.getClass().getSimpleName();
        }
    }
}
