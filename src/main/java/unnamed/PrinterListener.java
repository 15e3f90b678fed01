/*
 * Dispatches one of three two-argument callbacks chosen by kind, with target as the captured
 * object. Kind 0 reacts to a local data change. It hands the key and JSON value to the page's
 * window.__fsLocalChanged hook through an EvaluateJsTask posted to MainActivity's main handler.
 * Then, when an active login is stored in "fs_accounts", it schedules a HostScanTask on
 * syncStore's executor for that key. Kind 1 schedules the same task for a given login and key. Any
 * other kind treats target as a char array and searches a sequence for any of those characters
 * from a start index.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import ir.obrario.panel.MainActivity;

import org.json.JSONObject;

public final class PrinterListener implements TwoArgFunction {

    public final Object target;
    public final byte kind;

    @Override // unnamed.TwoArgFunction
    public final Object invoke(Object first, Object second) {
        Unit unit = Unit.INSTANCE;
        Object result = null;
        Object captured = this.target;
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = (MainActivity) captured;
                String changedKey = (String) first;
                JSONObject changedValue = (JSONObject) second;
                // These getClass calls throw NullPointerException on a null argument before any
                // script is posted or task scheduled.
                changedKey.getClass();
                changedValue.getClass();
                // The key is JSON-quoted while the value is inserted as raw JSON text, so the
                // script receives a string and an object literal; the && guard skips the call when
                // the page has no such hook.
                mainActivity.mainHandler.post(new EvaluateJsTask(mainActivity, "window.__fsLocalChanged&&window.__fsLocalChanged(" + JSONObject.quote(changedKey) + "," + changedValue + ")", (byte) 1));
                SharedPreferences sharedPreferences = mainActivity.getApplicationContext().getSharedPreferences("fs_accounts", Context.MODE_PRIVATE);
                String activeLogin = "";
                String storedLogin = sharedPreferences.getString("active", "");
                if (storedLogin != null) {
                    activeLogin = storedLogin;
                }
                // An empty stored login means no active account, so only the script runs and
                // nothing is scheduled.
                if (activeLogin.length() <= 0) {
                    activeLogin = null;
                }
                if (activeLogin != null) {
                    OfflineImageCache imageCache = mainActivity.syncStore;
                    if (imageCache == null) {
                        Checks.throwUninitialized("imageCache");
                        throw null;
                    } else if (imageCache.inFlight.compareAndSet(false, true)) {
                        imageCache.executor.execute(new HostScanTask(imageCache, activeLogin, changedKey, (byte) 2));
                    }
                }
                return unit;
            case 1:
                MainActivity mainActivity2 = (MainActivity) captured;
                String login = (String) first;
                String key = (String) second;
                login.getClass();
                key.getClass();
                OfflineImageCache imageCache2 = mainActivity2.syncStore;
                if (imageCache2 == null) {
                    Checks.throwUninitialized("imageCache");
                    throw null;
                } else if (imageCache2.inFlight.compareAndSet(false, true)) {
                    imageCache2.executor.execute(new HostScanTask(imageCache2, login, key, (byte) 2));
                }
                return unit;
            default:
                char[] chars = (char[]) captured;
                CharSequence sequence = (CharSequence) first;
                int intValue = (Integer) second;
                sequence.getClass();
                int index = StringUtils.indexOfAny(sequence, chars, intValue, false);
                // A non-negative index is wrapped with 1 in a KeyValue; a negative one leaves
                // result null.
                if (index >= 0) {
                    result = new KeyValue(Integer.valueOf(index), 1);
                }
                return result;
        }
    }

    public PrinterListener(Object target, byte kind) {
        this.kind = kind;
        this.target = target;
    }
}
