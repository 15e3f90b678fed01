/*
 * Runs one of four deferred actions, chosen by a tag byte, over three untyped slots whose meaning
 * depends on that tag. Tags 0 and 1 print base64 data sent through a Downloader. Tag 0 first
 * resolves a named printer; tag 1 decodes the data as an image. Tag 3 scans the subnet for the
 * printer dialog behind a progress dialog. Any other tag switches the active
 * account and sends the web view to that account's store or to the dashboard. Failures in printing
 * surface as BridgeException built from a localized message, and any throwable is rethrown
 * unchanged.
 */
package unnamed;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ProgressBar;

import ir.obrario.panel.MainActivity;
import ir.obrario.panel.R;

import java.util.List;
import java.util.Objects;

public final class BackgroundAction implements ClickAction {
    public final byte tag;
    /**
     * Slot meaning depends on the tag: tag 0 holds the Downloader, printer name and base64
     * payload; tag 1 holds the Downloader, base64 image and a string for printBitmapOnActivity;
     * tag 3 holds the PrinterSetupHelper; any other tag holds the Account, SyncStatus and
     * SyncStatusPill.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    public BackgroundAction(Object first, Object second, Object third, byte tag) {
        this.tag = tag;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }

    @Override // unnamed.ClickAction
    public final Object run() {
        try {
            switch (this.tag) {
                case 0: {
                    Downloader printBridge = (Downloader) this.first;
                    MainActivity mainActivity = printBridge.activity;
                    byte[] data = printBridge.decodeBase64((String) this.third);
                    // An empty decoded payload is rejected before any printer lookup, so bad data
                    // is reported ahead of a missing printer.
                    if (data.length == 0) {
                        throw new BridgeException(Objects.requireNonNull(mainActivity.getString(R.string.err_bad_data)));
                    }
                    PrinterRef printer = PrinterManager.findPrinter(mainActivity, (String) this.second);
                    if (printer == null) {
                        throw new BridgeException(Objects.requireNonNull(mainActivity.getString(R.string.err_not_found, this.second)));
                    }
                    // A printer of type "system" cannot take raw bytes, so the payload must decode
                    // as an indexed bitmap, which PrintTask prints on the UI thread. Every other
                    // type gets the raw bytes through sendData.
                    if (printer.type.equals("system")) {
                        Bitmap bitmap = DbUtils.decodeIndexedBitmap(data);
                        if (bitmap == null) {
                            throw new BridgeException(Objects.requireNonNull(mainActivity.getString(R.string.err_system_raw)));
                        }
                        mainActivity.runOnUiThread(new PrintTask(mainActivity, bitmap, (byte) 1));
                        return null;
                    }
                    PrinterManager.sendData(mainActivity, printer, data);
                    return null;
                }
                case 1: {
                    Downloader printBridge = (Downloader) this.first;
                    byte[] data = printBridge.decodeBase64((String) this.second);
                    MainActivity mainActivity = printBridge.activity;
                    // A null bitmap from BitmapFactory means the bytes are not a decodable image,
                    // and that case throws the bad-image error.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (bitmap != null) {
                        PrinterManager.printBitmapOnActivity(mainActivity, (String) this.third, bitmap);
                        return null;
                    }
                    throw new BridgeException(Objects.requireNonNull(mainActivity.getString(R.string.err_bad_image)));
                }
                case 3: {
                    PrinterSetupHelper helper = (PrinterSetupHelper) this.first;
                    AlertDialog progress = new AlertDialog.Builder(helper.activity).setTitle(R.string.add_network)
                            .setView(new ProgressBar(helper.activity)).setCancelable(false).show();
                    new Thread(new ActionTask(helper, progress, (byte) 4)).start();
                    return Unit.INSTANCE;
                }
                default: {
                    final Account account = (Account) this.first;
                    final SyncStatus syncStatus = (SyncStatus) this.second;
                    final SyncStatusPill syncStatusPill = (SyncStatusPill) this.third;
                    String mobile = account.mobile;
                    // Runs only when the chosen account's mobile differs from the one in
                    // SyncStatus; choosing the already active account does nothing and still
                    // returns Unit.INSTANCE.
                    if (!mobile.equals(syncStatus.mobile)) {
                        syncStatusPill.hideOverlay();
                        final MainActivity mainActivity = syncStatusPill.activity;
                        PanelSession session = PanelSession.ACCOUNTS;
                        CookieManager cookieManager = CookieManager.getInstance();
                        // Max-Age of 2592000 seconds keeps the token cookie for 30 days (30 ×
                        // 86400). The second cookie is deleted by setting its Max-Age to 0, and
                        // flush writes both changes to storage before the account switch goes on.
                        cookieManager.setCookie("https://panel.example", "obrario_token=" + account.token + "; Path=/; Max-Age=2592000; Secure; HttpOnly");
                        cookieManager.setCookie("https://panel.example", "obrario_out=; Path=/; Max-Age=0");
                        cookieManager.flush();
                        session.setActiveAccount(mainActivity, mobile);
                        // The new account is recorded first, then sync state is published and a
                        // tick is scheduled, so both act on the newly active account.
                        SyncManager.publishState();
                        SyncManager.scheduleTick();
                        String storeId = account.defaultStore;
                        // An empty default store falls back to the key of the first store in the
                        // list. With no stores, or a null key, it becomes "" again. For example, a
                        // defaultStore of "" and stores [("s1", …)] opens s1.
                        if (storeId.length() == 0) {
                            List stores = account.stores;
                            KeyValue firstStore = (KeyValue) (stores.isEmpty() ? null : stores.get(0));
                            String key = null;
                            if (firstStore != null) {
                                key = (String) firstStore.key;
                            }
                            storeId = key == null ? "" : key;
                        }
                        if (storeId.length() > 0) {
                            mainActivity.openStore(storeId);
                        } else {
                            // With no store, the dashboard address is saved as the home preference
                            // and loaded into the web view if one exists.
                            mainActivity.getAppPrefs().edit().putString("home", "https://panel.example/dashboard").apply();
                            WebView webView = mainActivity.webView;
                            if (webView != null) {
                                webView.loadUrl("https://panel.example/dashboard");
                            }
                        }
                    }
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }
}
