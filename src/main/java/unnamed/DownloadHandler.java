/*
 * Handles WebView download requests by choosing a path from the URL's form. APK links open in an
 * external viewer. Blob URLs are read back by page JavaScript and passed to a native saveBase64
 * bridge. Data URLs are decoded and saved through the activity's downloadFile. http and https
 * links go to the system DownloadManager with the page's cookies and user agent. Any other scheme
 * is ignored.
 */
package unnamed;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import ir.obrario.panel.MainActivity;
import ir.obrario.panel.R;

import org.json.JSONObject;

public final class DownloadHandler implements DownloadListener {
    public final MainActivity activity;

    public DownloadHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Intent viewIntent;

        url.getClass();
        // The query string is cut off before the .apk suffix check, so a link ending in .apk?x=1
        // still counts; the package-archive MIME type counts too.
        boolean isApk = StringUtils.endsWith(StringUtils.substringBefore(url, '?'), ".apk", true)
                || Checks.areEqual(mimetype, "application/vnd.android.package-archive");
        String sanitized;
        if (isApk) {
            viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            activity.openExternalIntent(viewIntent);
            return;
        }

        if (url.startsWith("blob:")) {
            String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
            // Only the page can read a blob URL, so the script fetches it, turns it into a data
            // URL with FileReader and passes the part after the first comma as base64, with the
            // type defaulting to application/octet-stream. URL and file name are JSON-quoted to
            // embed them as string literals, and fetch errors are swallowed.
            String script = "(function(u,n){fetch(u).then(function(r){return r.blob()}).then(function(b){var f=new FileReader();f.onloadend=function(){var s=String(f.result);ObraRioNative.saveBase64(n,b.type||'application/octet-stream',s.substring(s.indexOf(',')+1))};f.readAsDataURL(b)}).catch(function(){})})(" + JSONObject.quote(url) + "," + JSONObject.quote(fileName) + ")";
            WebView webView = activity.webView;
            // With no WebView the blob download is dropped silently.
            if (webView != null) {
                webView.evaluateJavascript(script, null);
            }

            return;
        }

        if (url.startsWith("data:")) {
            int i = StringUtils.indexOf(url, ',', 0, 6);
            // A data URL with no comma ending its metadata is ignored.
            if (i < 0) return;

            // Index 5 skips the data: prefix, so for data:text/plain;base64,SGk= meta is
            // text/plain;base64 and mime is text/plain.
            String meta = url.substring(5, i);
            String mime = StringUtils.substringBefore(meta, ';');
            // An empty media type, as in data:,hi, falls back to the reported mimetype, then to
            // application/octet-stream.
            if (mime.length() == 0) {
                mime = mimetype != null ? mimetype : "application/octet-stream";
            }

            String payload = url.substring(i + 1);
            // Payloads without ;base64 are percent-decoded and re-encoded as base64, so
            // downloadFile always receives base64; NO_WRAP keeps the output on one line.
            if (StringUtils.indexOf(0, meta, ";base64", false) < 0) {
                String decoded = Uri.decode(payload);
                decoded.getClass();
                byte[] bytes = decoded.getBytes(Charsets.UTF_8);
                bytes.getClass();
                payload = Base64.encodeToString(bytes, Base64.NO_WRAP);
            }

            MimeTypeMap mimeMap = MimeTypeMap.getSingleton();
            sanitized = mimeMap.getExtensionFromMimeType(mime);
            if (sanitized == null) sanitized = "bin";

            // The saved name is built from the current time in milliseconds and an extension
            // mapped from the MIME type, with bin when no mapping exists, e.g. acme_<millis>.png.
            String saveName = "acme_" + System.currentTimeMillis() + "." + sanitized;
            payload.getClass();
            activity.downloadFile(saveName, mime, payload);
            return;
        }

        if (url.startsWith("http://") || url.startsWith("https://")) {
            try {
                String filename = URLUtil.guessFileName(url, contentDisposition, mimetype);
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                // Cookies and user agent are copied from the WebView session so the download
                // request carries the same session as the page.
                String cookies = CookieManager.getInstance().getCookie(url);
                if (cookies != null) {
                    request.addRequestHeader("Cookie", cookies);
                }

                // A null user agent falls back to the WebView's, then to an empty string.
                if (userAgent == null) {
                    WebView webView = this.activity.webView;
                    WebSettings settings;
                    if (webView != null && (settings = webView.getSettings()) != null) {
                        userAgent = settings.getUserAgentString();
                    }
                    if (userAgent == null) {
                        userAgent = "";
                    }
                }

                request.addRequestHeader("User-Agent", userAgent);
                if (mimetype != null && mimetype.length() != 0) {
                    request.setMimeType(mimetype);
                }

                request.setTitle(filename);
                // The notification stays after the download finishes.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // Without storage permission the file goes to the app's own external files
                // directory instead of the public Downloads folder.
                if (this.activity.hasStoragePermission()) {
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
                } else {
                    request.setDestinationInExternalFilesDir(this.activity, Environment.DIRECTORY_DOWNLOADS, filename);
                }

                ((DownloadManager) this.activity.getSystemService("download")).enqueue(request);
                String s2 = this.activity.getString(R.string.downloading, filename);
                s2.getClass();
                Toast.makeText(this.activity, s2, Toast.LENGTH_LONG).show();
                this.activity.requestStoragePermission();
            } catch (Exception e) {
                // Any failure while building or enqueuing the request is logged, and the URL is
                // handed to an external viewer instead.
                Log.e("Acme", "download: " + e.getMessage());
                Intent fallback = new Intent("android.intent.action.VIEW", Uri.parse(url));
                activity.openExternalIntent(fallback);
            }
        }
    }
}
