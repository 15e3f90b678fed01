/*
 * Runs one of three main-thread follow-ups chosen by kind, and reads target, success and text
 * differently for each. Kind 0 reconciles the logged-in account with the stored auth token after a
 * page load, records the site given in text, and then always posts ActivityTask kind 1. Kind 1
 * shows a toast for a save result, with text as the file name. Any other kind forwards an NFC
 * result into the page's JavaScript.
 */
package unnamed;

import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import ir.obrario.panel.MainActivity;
import ir.obrario.panel.R;

import org.json.JSONObject;

/**
 * Main-thread follow-ups after a page load, a file save and an NFC result;
 * [kind] selects which one runs.
 */
public final class PageTask implements Runnable {
    public final byte kind;

    public final Object target;
    public final boolean success;
    public final String text;

    public PageTask(Object target, boolean success, String text, byte kind) {
        this.kind = kind;
        this.target = target;
        this.success = success;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                MainActivity activity = (MainActivity) target;
                boolean jobSuccess = success;
                String jobText = text;
                try {
                    PanelSession accounts = PanelSession.ACCOUNTS;
                    String tokBefore = PanelSession.getAuthToken();
                    Account active = PanelSession.activeAccount(activity);
                    // Fetches the profile only when a token exists, the load succeeded, and there
                    // is no active account or its token differs from the current one; an account
                    // that already matches skips the network call.
                    if (tokBefore != null && jobSuccess && (active == null || !active.token.equals(tokBefore))) {
                        JSONObject me = PanelSession.sendRequestDefault("GET", "/api/me", null, null, 8000, 32).json();
                        String mobile = me != null ? me.optString("mobile") : null;
                        if (mobile == null) {
                            mobile = "";
                        }
                        // optString gives an empty string for a missing mobile, so the length
                        // check rejects profiles without a number, while the null check covers a
                        // failed fetch.
                        if (me != null && me.optBoolean("loggedIn") && mobile.length() > 0) {
                            String fullName = me.optString("fullName");
                            fullName.getClass();
                            accounts.upsertAccount(activity, mobile, fullName, tokBefore);
                            accounts.setActiveAccount(activity, mobile);
                            // Re-reading the active account after switching makes the identity
                            // computed below belong to the account just stored.
                            active = PanelSession.activeAccount(activity);
                            SyncManager.scheduleTick();
                        }
                    }

                    String acctIdentity = active != null ? active.key : null;
                    if (acctIdentity == null) {
                        acctIdentity = "";
                    }
                    // Site bookkeeping needs both a token and an account key; without either, the
                    // load only leads to the posted ActivityTask.
                    boolean deviceAccount = tokBefore != null && acctIdentity.length() > 0;
                    if (deviceAccount) {
                        if (jobText.length() > 0) {
                            // Stores text as the account's only site, paired with an empty value,
                            // and sets SyncManager.warmShopId to it.
                            accounts.updateAccountSites(activity, acctIdentity, ReportHelpers.singletonListOf(new KeyValue(jobText, "")), jobText);
                            SyncManager.warmShopId = jobText;
                            if (jobSuccess) {
                                OfflineCache offlineCache = activity.pageCache;
                                if (offlineCache != null) {
                                    OfflineCache.scheduleRefresh(offlineCache, acctIdentity, jobText);
                                } else {
                                    Checks.throwUninitialized("pageCache");
                                    throw null;
                                }
                            }
                        }
                        if (jobSuccess) {
                            // Shops are synced only when the activity's selected site differs from
                            // this account key, so the same account is not synced twice in a row.
                            if (!Checks.areEqual(activity.selectedSite, acctIdentity)) {
                                activity.syncShops(acctIdentity);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception in the account work is logged and swallowed, so the
                    // ActivityTask below is still posted.
                    Log.i("ObraRio", "afterPage: " + e.getMessage());
                }
                activity.mainHandler.post(new ActivityTask(activity, (byte) 1));
                break;
            }
            case 1: {
                MainActivity activity = (MainActivity) target;
                boolean ok = success;
                String fileName = text;
                // The format argument inserts fileName into the saved message; the failure message
                // takes none.
                String str = ok ? activity.getString(R.string.saved, fileName) : activity.getString(R.string.save_failed);
                str.getClass();
                Toast.makeText(activity, str, Toast.LENGTH_LONG).show();
                if (ok) {
                    activity.requestStoragePermission();
                }
                break;
            }
            default: {
                NfcWriter writer = (NfcWriter) target;
                boolean ok = success;
                String result = text;
                // Any exception, including a host that is not a MainActivity, is swallowed, so an
                // NFC result cannot throw on the main thread.
                try {
                    MainActivity activity = (MainActivity) writer.bridge.argument;
                    WebView wv = activity.webView;
                    if (wv != null) {
                        String okLiteral = ok ? "true" : "false";
                        // The guard calls window.__onNfcResult only if the page defines it, and
                        // JSONObject.quote turns result into a quoted, escaped string literal so
                        // quotes or backslashes in it cannot end the literal early.
                        wv.evaluateJavascript("window.__onNfcResult && window.__onNfcResult(" + okLiteral + ", " + JSONObject.quote(result) + ");", null);
                    }
                } catch (Exception e) {

                }
                break;
            }
        }
    }
}
