/*
 * Keeps store image files on local storage so a WebView can serve them from disk. fileFor maps an
 * image URL to a file under offline/imgs named by the SHA-1 hex of the URL plus its lowercased
 * extension. downloadTo fetches a path into such a file, and responseFromFile serves a cached file
 * as a WebResourceResponse. IMAGE_URL_PATTERN describes which paths are images.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.webkit.WebResourceResponse;

import ir.obrario.panel.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public final class OfflineImageCache {

    /**
     * Anchored at both ends, so the whole path must sit under /store-files/, use only letters,
     * digits and _ . / % -, and end in a listed image extension.
     */
    public static final RegexWrapper IMAGE_URL_PATTERN = new RegexWrapper(
        "^/store-files/[A-Za-z0-9_./%-]+\\.(?:jpe?g|png|webp|gif|avif|svg)$", 0
    );

    public final File cacheDir;
    public final ExecutorService executor;
    public final AtomicBoolean inFlight = new AtomicBoolean(false);
    public final Context appContext;

    public OfflineImageCache(MainActivity act) {
        // Lives in the app's private files dir; downloadTo creates it with mkdirs before each
        // write.
        this.cacheDir = new File(act.getFilesDir(), "offline/imgs");
        this.executor = Executors.newFixedThreadPool(2, new NamedThreadFactory((byte) 0));
        this.appContext = act.getApplicationContext();
    }

    /**
     * Builds a 200 OK response with the MIME type taken from filePath and a one-year Cache-Control
     * header. Any failure, such as a missing file, gives null.
     */
    public static WebResourceResponse responseFor(File file, String filePath) {
        try {
            return new WebResourceResponse(
                PrintSetup.mimeTypeFor(filePath),
                null,
                HttpURLConnection.HTTP_OK,
                "OK",
                Objects.requireNonNull(Collections.singletonMap("Cache-Control", "max-age=31536000")),
                new FileInputStream(file)
            );
        } catch (Exception ignored) {
            return null;
        }
    }

    // Downloads the image into a .tmp file next to the target and renames it on success
    public final boolean downloadTo(File target, String path) {
        // An IOException is logged with the path and gives false; finally always disconnects.
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL("https://shop.example".concat(path)).openConnection();

            try {
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(20000);
                conn.setRequestProperty("User-Agent", PanelSession.userAgent);
                // Non-200 responses and declared lengths over 8388608 bytes (8 MiB) are refused
                // early. An unknown length (-1) passes and is checked after reading.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK || conn.getContentLengthLong() > 8388608) {
                    return false;
                }

                InputStream in = conn.getInputStream();
                byte[] body;
                try {
                    // The whole body is read into memory. If reading fails, the stream is closed
                    // and the close error attached to the failure.
                    body = DbUtils.readAllBytes(in);
                } catch (Throwable throwable) {
                    try {
                        throw throwable;
                    } finally {
                        DbUtils.closeQuietly(in, throwable);
                    }
                }
                in.close();

                // Empty bodies are refused too, so a zero-length image is never cached.
                if (body.length == 0 || body.length > 8388608) {
                    return false;
                }

                this.cacheDir.mkdirs();
                // Writes to target.tmp first, so target appears only once complete. The result of
                // renameTo is the return value.
                File file = new File(target.getPath() + ".tmp");
                FileOutputStream fileStream = new FileOutputStream(file);
                try {
                    fileStream.write(body);
                } catch (Throwable throwable) {
                    try {
                        throw throwable;
                    } finally {
                        DbUtils.closeQuietly(fileStream, throwable);
                    }
                }

                fileStream.close();
                return file.renameTo(target);
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            Log.i("FsImg", "img " + path + ": " + e.getMessage());
            return false;
        }
    }

    public final File fileFor(String url) {
        try {
            // Each SHA-1 byte becomes two lowercase hex digits, 40 characters in all. A negative
            // byte prints unsigned, so -1 gives "ff".
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] hash = md.digest(url.getBytes(Charsets.UTF_8));

            StringBuilder builder = new StringBuilder();
            for (byte b : hash) {
                builder.append(String.format("%02x", b));
            }
            String digest = builder.toString();

            // The extension is the text after the last dot, lowercased. Example: a URL ending in
            // B.PNG gives a file named by the 40-character digest followed by .png.
            String extension = StringUtils.substringAfterLast(url, '.').toLowerCase(Locale.ROOT);
            return new File(cacheDir, digest + "." + extension);
        } catch (Throwable undeclared) {
            // Rethrows checked errors such as NoSuchAlgorithmException unchanged, with no throws
            // clause.
            throw sneakyThrow(undeclared);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
