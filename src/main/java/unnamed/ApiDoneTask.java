/*
 * Delivers the status and body of one api call to the page by evaluating window.__fsApi.done in
 * the activity's WebView; evaluateJavascript belongs on the UI thread, hence a Runnable.
 */
package unnamed;

import android.webkit.WebView;

import ir.obrario.panel.MainActivity;

import org.json.JSONObject;

/** reports a status and body for one api call back to the page. */
public final class ApiDoneTask implements Runnable {
    public final MainActivity activity;
    public final String callbackId;
    public final int status;

    public final String payload;

    public ApiDoneTask(MainActivity activity, String callbackId, int status, String payload) {
        this.activity = activity;
        this.callbackId = callbackId;
        this.status = status;
        this.payload = payload;
    }

    @Override
    public void run() {
        try {
            WebView wv = activity.webView;
            if (wv != null) {
                // Id and payload are quoted as string literals and status goes in as a bare
                // number; the page skips the call when __fsApi is absent, and a null WebView or
                // any exception drops the answer silently.
                wv.evaluateJavascript("window.__fsApi&&window.__fsApi.done(" + JSONObject.quote(callbackId) + "," + status + "," + JSONObject.quote(payload) + ")", null);
            }
        } catch (Exception e) {
        }
    }
}
