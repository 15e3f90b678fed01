/*
 * Background step chosen by the kind byte, built with three objects. Kind 0 runs a bridge call
 * (Downloader, callback id, ClickAction) and answers the page with its result or error. Kind 1
 * stores a page's GET response (Downloader, key, body) in the offline cache. Kind 2 fetches the
 * missing product images of an account's shop (OfflineImageCache, account key, shop). Kind 3
 * probes one address (MainActivity, found list, address) for a printer on port 9100 and adds it
 * to the list when it answers. Kind 4 keeps a panel page (OfflineCache, path, file). Kind 5 shows
 * the printers (PrinterSetupHelper, list, page callbacks) in the printer dialog, opening it when
 * needed, and answers the callbacks. Kind 6 prints the test page (PrinterSetupHelper, PrinterRef,
 * Bitmap) and reports the outcome on the UI thread. Kind 7 closes the scan's progress dialog and
 * offers the found addresses (dialog, address list or null, PrinterSetupHelper); with none found
 * it opens the manual form. Kind 8 stores a GET response under its route key (FsDb, ParsedPath,
 * body) and keeps the 30 newest entries of that path; kind 9 warms a shop's GET cache (Account,
 * FsDb, shop) and then lets the next warm-up start.
 */
package unnamed;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import ir.obrario.panel.MainActivity;
import ir.obrario.panel.R;
import ir.obrario.panel.offline.FsDb;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public final class HostScanTask implements Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    public final byte kind;

    public HostScanTask(Object first, Object second, Object third, byte kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                Downloader bridge = (Downloader) this.first;
                String callbackId = (String) this.second;
                try {
                    bridge.postResult(callbackId, ((ClickAction) this.third).run());
                } catch (Throwable e) {
                    bridge.postError(callbackId, e);
                }
                return;
            }
            case 1: {
                Downloader bridge = (Downloader) this.first;
                FsDb db = bridge.activity.getOfflineApi().getOfflineDb();
                if (db != null) {
                    SyncManager.cacheResponse(db, (String) this.second, (String) this.third);
                }
                return;
            }
            case 2: {
                OfflineImageCache cache = (OfflineImageCache) this.first;
                try {
                    FsDb db = PanelSession.DATABASES.getSiteDatabase(cache.appContext, (String) this.second);
                    List images = (List) DbUtils.performTransaction(db.productDao().database, true, false, new DatabaseQuery((String) this.third, (byte) 8));
                    for (Object path : images) {
                        File file = cache.fileFor((String) path);
                        if (OfflineImageCache.IMAGE_URL_PATTERN.matches((String) path) && !file.isFile()) {
                            cache.downloadTo(file, (String) path);
                        }
                    }
                } catch (Exception e) {
                    Log.i("FsImg", "prefetch: " + e.getMessage());
                } finally {
                    cache.inFlight.set(false);
                }
                return;
            }
            case 3: {
                MainActivity activity = (MainActivity) this.first;
                String address = (String) this.third;
                try {
                    Socket socket = PanelUtils.createWifiSocket(activity);
                    try {
                        socket.connect(new InetSocketAddress(address, 9100), 1000);
                    } finally {
                        socket.close();
                    }
                    ((List) this.second).add(address);
                } catch (Exception e) {
                }
                return;
            }
            case 4:
                ((OfflineCache) this.first).fetch((String) this.second, (File) this.third);
                return;
            case 5: {
                PrinterSetupHelper helper = (PrinterSetupHelper) this.first;
                MainActivity activity = helper.activity;
                if (!helper.isDialogShowing()) {
                    LinearLayout layout = new LinearLayout(activity);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    layout.setPadding(helper.toPx(16), helper.toPx(8), helper.toPx(16), 0);
                    helper.container = new LinearLayout(activity);
                    helper.container.setOrientation(LinearLayout.VERTICAL);
                    layout.addView(helper.container);
                    layout.addView(helper.addButton(R.string.add_network, new BackgroundAction(helper, null, null, (byte) 3)));
                    ScrollView scroll = new ScrollView(activity);
                    scroll.addView(layout);
                    helper.dialog = new AlertDialog.Builder(activity).setView(scroll).setNegativeButton(R.string.close, null).show();
                }
                new ActionTask(helper, this.second, (byte) 5).run();
                new ActionTask(this.third, PrinterManager.toJsonArray(activity, (ArrayList) this.second), (byte) 7).run();
                return;
            }
            case 6: {
                PrinterSetupHelper helper = (PrinterSetupHelper) this.first;
                PrinterRef printer = (PrinterRef) this.second;
                String error;
                try {
                    PrinterManager.printBitmapOnActivity(helper.activity, printer.name, (Bitmap) this.third);
                    error = null;
                } catch (Throwable e) {
                    error = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
                }
                helper.activity.runOnUiThread(new ActionTask(helper, error, (byte) 3));
                return;
            }
            case 8: {
                CacheDao dao = ((FsDb) this.first).cacheDao();
                ParsedPath parsed = (ParsedPath) this.second;
                CacheRow row = new CacheRow(parsed.siteId, parsed.key, parsed.path, (String) this.third, System.currentTimeMillis());
                DbUtils.performTransaction(dao.database, false, true, new TransactionBody(dao, row, (byte) 0));
                DbUtils.performTransaction(dao.database, false, true, new DbQuery(parsed.siteId, parsed.path, (byte) 2));
                return;
            }
            case 9:
                try {
                    SyncManager.warmCache((Account) this.first, (FsDb) this.second, (String) this.third);
                } finally {
                    SyncManager.warming.set(false);
                }
                return;
            default: {
                ((AlertDialog) this.first).dismiss();
                List hosts = (List) this.second;
                PrinterSetupHelper helper = (PrinterSetupHelper) this.third;
                if (hosts == null || hosts.isEmpty()) {
                    helper.showAddNetworkDialog(null);
                    return;
                }
                AddItemClickListener add = new AddItemClickListener(helper, hosts);
                new AlertDialog.Builder(helper.activity).setTitle(R.string.add_network)
                        .setItems((CharSequence[]) hosts.toArray(new String[0]), add)
                        .setPositiveButton(R.string.add, add)
                        .setNegativeButton(R.string.cancel, null).show();
            }
        }
    }
}
