/*
 * Settles one fsCall promise on the page: window.__fsNative.done(id, ok, value) in the activity's
 * WebView, where value is JSON text already. A missing WebView or a failing call drops the answer.
 */
package unnamed;

import android.webkit.WebView;

import ir.obrario.panel.MainActivity;

import org.json.JSONObject;

public final class CallResultTask implements Runnable {
    public final MainActivity activity;
    public final String callbackId;
    public final boolean ok;
    public final String json;

    public CallResultTask(MainActivity activity, String callbackId, boolean ok, String json) {
        this.activity = activity;
        this.callbackId = callbackId;
        this.ok = ok;
        this.json = json;
    }

    @Override
    public void run() {
        try {
            WebView wv = activity.webView;
            if (wv != null) {
                wv.evaluateJavascript("window.__fsNative&&window.__fsNative.done(" + JSONObject.quote(callbackId) + "," + ok + "," + json + ")", null);
            }
        } catch (Exception e) {
        }
    }
}
