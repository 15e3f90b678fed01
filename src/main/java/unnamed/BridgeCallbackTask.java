/*
 * Runs a bridge request on the main thread once the activity's page check passes. Kind 0 passes
 * callbackId, eventName and a String payload to the activity's downloadFile. Any other kind treats
 * the payload as a JSONArray of arguments for the bridge's dispatchMethod. For that kind, a
 * blocked page or any thrown error is reported through postError under the same callbackId.
 */
package unnamed;

import ir.obrario.panel.MainActivity;
import ir.obrario.panel.R;

import java.util.Objects;

import org.json.JSONArray;

/**
 * Main-thread deliveries of bridge calls; [kind] selects which one runs.
 * Both kinds do nothing useful unless the activity is still on an allowed page.
 */
public final class BridgeCallbackTask implements Runnable {
    public final byte kind;

    public final Downloader bridge;
    public final String callbackId;
    public final String eventName;
    public final Object payload;

    public BridgeCallbackTask(Downloader bridge, String callbackId, String eventName, Object payload, byte kind) {
        this.kind = kind;
        this.bridge = bridge;
        this.callbackId = callbackId;
        this.eventName = eventName;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                String errMsg = (String) payload;
                MainActivity activity = bridge.activity;
                // On another page kind 0 drops the request silently, unlike the other kind, which
                // reports an error.
                if (activity.isOnObrarioPage()) {
                    activity.downloadFile(callbackId, eventName, errMsg);
                }
                break;
            }
            default: {
                JSONArray args = (JSONArray) payload;
                MainActivity activity = bridge.activity;
                if (!activity.isOnObrarioPage()) {
                    bridge.postError(callbackId, new BridgeException(Objects.requireNonNull(activity.getString(R.string.err_blocked))));
                    return;
                }
                // Catching Throwable keeps a failing method from escaping run() on the main thread
                // and turns it into an error reply for this callback.
                try {
                    bridge.dispatchMethod(callbackId, eventName, args);
                } catch (Throwable e) {
                    bridge.postError(callbackId, e);
                }
                break;
            }
        }
    }
}
