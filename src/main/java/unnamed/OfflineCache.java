/*
 * Offline copies of the panel's store page and of the static files it loads. scheduleRefresh
 * fetches /store?site=<site> for an account in the background after an online load and keeps it
 * under files/offline/pages; storePageResponse serves that copy while offline and isCached tells
 * whether one exists. Static files under ALLOWED_PREFIXES are kept the first time they are
 * fetched and served from disk afterwards.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class OfflineCache {
    /** Path prefixes of the static files (scripts, styles) that the store page needs offline. */
    public static final List ALLOWED_PREFIXES = Arrays.asList("/_next/static/", "/static/", "/assets/");

    public final File dir;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public OfflineCache(Context context) {
        this.dir = new File(context.getFilesDir(), "offline/pages");
    }

    public static boolean isCachedPagePath(String path) {
        for (Object prefix : ALLOWED_PREFIXES) {
            if (path.startsWith((String) prefix) && !path.contains("..")) return true;
        }
        return false;
    }

    /** Fetches the store page of site for account on the cache's thread and keeps it. */
    public static void scheduleRefresh(OfflineCache cache, String account, String site) {
        cache.executor.execute(new HostScanTask(cache, "/store?site=" + Uri.encode(site), cache.pageFile(account, site), (byte) 4));
    }

    public final File pageFile(String account, String site) {
        return new File(dir, Uri.encode(account) + "/" + Uri.encode(site) + ".html");
    }

    public final boolean isCached(String account, String site) {
        return pageFile(account, site).length() > 0;
    }

    public final WebResourceResponse storePageResponse(String account, String site) {
        File file = pageFile(account, site);
        return file.length() > 0 ? respond(file, "text/html") : null;
    }

    /** A kept copy of a static file, fetched and kept first when online; null lets it load normally. */
    public final WebResourceResponse shouldInterceptRequest(Uri url, boolean online) {
        String path = url.getPath();
        File file = new File(dir, "static" + path);
        if (file.length() == 0 && !(online && fetch(path, file))) return null;
        String name = file.getName();
        return respond(file, name.endsWith(".css") ? "text/css" : name.endsWith(".js") ? "text/javascript" : "application/octet-stream");
    }

    /** Keeps a panel path's bytes unchanged, as OfflineImageCache keeps images. */
    public final boolean fetch(String path, File target) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL("https://panel.example".concat(path)).openConnection();
            byte[] body;
            try {
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(15000);
                conn.setRequestProperty("User-Agent", PanelSession.userAgent);
                String cookies = CookieManager.getInstance().getCookie("https://panel.example");
                if (cookies != null) conn.setRequestProperty("Cookie", cookies);
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
                try (InputStream in = conn.getInputStream()) {
                    body = DbUtils.readAllBytes(in);
                }
            } finally {
                conn.disconnect();
            }
            if (body.length == 0) return false;
            target.getParentFile().mkdirs();
            File tmp = new File(target.getPath() + ".tmp");
            try (FileOutputStream out = new FileOutputStream(tmp)) {
                out.write(body);
            }
            return tmp.renameTo(target);
        } catch (Exception e) {
            Log.i("PanelApp", "cache " + path + ": " + e.getMessage());
            return false;
        }
    }

    public static WebResourceResponse respond(File file, String mimeType) {
        try {
            return new WebResourceResponse(mimeType, "utf-8", new ByteArrayInputStream(Files.readAllBytes(file.toPath())));
        } catch (Exception e) {
            return null;
        }
    }
}
