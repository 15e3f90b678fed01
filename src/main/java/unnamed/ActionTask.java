/*
 * Runnable that multiplexes several UI, printing, NFC, printer-discovery, sync and queueing jobs,
 * choosing one by the kind byte. Callers build an instance with a target object, a payload and a
 * kind, then hand it to a thread or to runOnUiThread. Some kinds chain into others: kind 6 gathers
 * printers off the UI thread and posts a kind 7 task to deliver them. Kind 4 scans the subnet and
 * posts a HostScanTask back to the UI thread. The default branch is the step that keeps a
 * SerialExecutor draining its queue.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.nfc.NfcAdapter;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.obrario.panel.MainActivity;
import ir.obrario.panel.R;
import ir.obrario.panel.offline.FsDb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

public final class ActionTask implements Runnable {
    /**
     * Selects the branch in run; any value other than 0 to 8 falls through to the SerialExecutor
     * branch.
     */
    public final byte kind;
    /**
     * Secondary argument whose runtime type depends on kind, such as a title string, a URL, a
     * dialog or a JSON array; it is cast without checks, so a mismatch throws ClassCastException
     * in run.
     */
    public final Object payload;
    /**
     * Object the action operates on, cast according to kind just like payload.
     */
    public final Object target;

    /**
     * The constructor takes target first and payload second, which is the reverse of the field
     * declaration order.
     */
    public ActionTask(Object target, Object payload, byte kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                Downloader printBridge = (Downloader) this.target;
                String requestedTitle = (String) this.payload;
                MainActivity mainActivity = printBridge.activity;
                // Printing only proceeds while the activity reports its own page and a WebView
                // exists; otherwise the request is silently dropped.
                if (mainActivity.isOnObrarioPage()) {
                    WebView webView = mainActivity.webView;
                    if (webView != null) {
                        String title;
                        if (requestedTitle != null) {
                            // A trimmed title that is empty ends up null below, so "   " behaves
                            // like a missing title and falls back to taskTitle, then to "Fast
                            // Sit".
                            title = StringUtils.trim(requestedTitle).toString();
                        } else {
                            title = null;
                        }
                        String jobName;
                        if (title == null || title.length() == 0) {
                            jobName = null;
                        } else {
                            jobName = title;
                        }
                        if (jobName == null) {
                            String taskTitle = mainActivity.taskTitle;
                            jobName = taskTitle == null ? "Fast Sit" : taskTitle;
                        }
                        try {
                            Object systemService = mainActivity.getSystemService("print");
                            // getClass() works as a null check, so a missing print service throws
                            // here and ends in the catch below, where it is logged instead of
                            // crashing.
                            systemService.getClass();
                            ((PrintManager) systemService).print(jobName, webView.createPrintDocumentAdapter(jobName), new PrintAttributes.Builder().build()).getClass();
                            return;
                        } catch (Exception e) {
                            Log.e("ObraRio", "printPage: " + e.getMessage());
                            return;
                        }
                    }
                    return;
                }
                return;
            case 1:
                ((WebView) this.target).loadUrl((String) this.payload);
                return;
            case 2:
                NfcAdapter nfcAdapter = (NfcAdapter) this.target;
                NfcWriter nfcWriter = (NfcWriter) this.payload;
                try {
                    // If enableReaderMode throws, the pending write is cleared so that no stale
                    // URI is written later, and a localized error with the exception text is
                    // shown.
                    nfcAdapter.enableReaderMode(nfcWriter.activity, nfcWriter, 15, null);
                    return;
                } catch (Exception e) {
                    nfcWriter.pendingUri = null;
                    String prefix = nfcWriter.localized("خطا در روشن کردن NFC: ", "Couldn't start NFC: ", "تعذر تشغيل NFC: ");
                    String message = e.getMessage();
                    nfcWriter.showStatus(prefix + message, false);
                    return;
                }
            case 3:
                PrinterSetupHelper printerSetupHelper = (PrinterSetupHelper) this.target;
                String error = (String) this.payload;
                Context context = printerSetupHelper.activity;
                String toastText;
                // A null error means the test print succeeded; otherwise the error text is
                // formatted into the failure string.
                if (error == null) {
                    toastText = context.getString(R.string.test_sent);
                } else {
                    toastText = context.getString(R.string.print_failed, new Object[]{error});
                }
                toastText.getClass();
                printerSetupHelper.showToast(toastText);
                return;
            case 4:
                PrinterSetupHelper scanHelper = (PrinterSetupHelper) this.target;
                AlertDialog progress = (AlertDialog) this.payload;
                MainActivity scanActivity = scanHelper.activity;
                // An empty prefix skips the scan, so sortedHosts stays null and the dialog
                // callback still runs with no results.
                String localIpPrefix = PanelUtils.getLocalIpPrefix(scanActivity);
                Object sortedHosts = null;
                if (localIpPrefix.length() != 0) {
                    // HostScanTask workers append to this list concurrently, so it must be
                    // synchronized.
                    List found = Collections.synchronizedList(new ArrayList());
                    // 48 threads share the 254 probes, so each thread handles about five or six
                    // addresses.
                    ExecutorService pool = Executors.newFixedThreadPool(48);
                    // Probe every host address of the local /24 subnet
                    for (int i = 1; i < 255; i++) {
                        String address = new StringBuilder(localIpPrefix).append(".").append(i).toString();
                        pool.execute(new HostScanTask(scanActivity, found, address, (byte) 3));
                    }
                    pool.shutdown();
                    try {
                        // Waits at most 90 seconds; hosts still pending after that, or after an
                        // interrupt, which is swallowed, are missing from the result.
                        pool.awaitTermination(90L, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                    }
                    found.getClass();
                    // A synchronized list has to be locked by hand while it is iterated, and
                    // sortedWith iterates it.
                    synchronized (found) {
                        sortedHosts = CollectionUtilsKt.sortedWith(found, new DeviceNameComparator((byte) 1));
                    }
                }
                // The UI update is posted back to the main thread because this branch runs the
                // blocking scan on a worker thread.
                scanHelper.activity.runOnUiThread(new HostScanTask(progress, sortedHosts, scanHelper, (byte) 7));
                return;
            case 5:
                PrinterSetupHelper listHelper = (PrinterSetupHelper) this.target;
                List printers = (List) this.payload;
                Context listContext = listHelper.activity;
                ViewGroup viewGroup = listHelper.container;
                if (viewGroup != null) {
                    // The list is rebuilt from scratch on every call; if container is null nothing
                    // is rendered.
                    viewGroup.removeAllViews();
                    // Show the placeholder when there is no printer besides the system one
                    boolean hasNonSystemPrinter = false;
                    Iterator printerIterator = printers.iterator();
                    while (printerIterator.hasNext()) {
                        if (!((PrinterRef) printerIterator.next()).type.equals("system")) {
                            hasNonSystemPrinter = true;
                            break;
                        }
                    }
                    // With an empty list the placeholder is shown and no rows follow; with only
                    // "system" printers the placeholder appears above their rows.
                    if (!hasNonSystemPrinter) {
                        TextView placeholder = new TextView(listContext);
                        placeholder.setText(R.string.printers_empty);
                        placeholder.setTextSize(14.0f);
                        placeholder.setPadding(0, listHelper.toPx(6), 0, listHelper.toPx(6));
                        viewGroup.addView(placeholder);
                    }
                    TypedValue typedValue = new TypedValue();
                    // Resolves the theme's ripple or selection drawable so each clickable row
                    // gives touch feedback.
                    listContext.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
                    Iterator it = printers.iterator();
                    while (it.hasNext()) {
                        PrinterRef printerRef = (PrinterRef) it.next();
                        LinearLayout linearLayout = new LinearLayout(listContext);
                        linearLayout.setOrientation(LinearLayout.VERTICAL);
                        linearLayout.setPadding(listHelper.toPx(10), listHelper.toPx(10), listHelper.toPx(10), listHelper.toPx(10));
                        linearLayout.setBackgroundResource(typedValue.resourceId);
                        linearLayout.setClickable(true);
                        linearLayout.setOnClickListener(new PrinterOptionsClickListener(listHelper, printerRef));
                        TextView nameView = new TextView(listContext);
                        String printerKind = printerRef.type;
                        nameView.setText("🖨️  ".concat(printerRef.name));
                        nameView.setTextSize(15.0f);
                        nameView.setTypeface(nameView.getTypeface(), Typeface.BOLD);
                        nameView.setTextColor(-15656921);
                        nameView.setTextDirection(View.TEXT_DIRECTION_LTR);
                        nameView.setGravity(Gravity.START);
                        linearLayout.addView(nameView);
                        TextView detailView = new TextView(listContext);
                        // System printers show only their kind label; others append the paper
                        // width, so a printer with width 58 shows its label, " · " and the mm
                        // string formatted with 58.
                        if (printerKind.equals("system")) {
                            detailView.setText(listHelper.kindLabel(printerKind));
                        } else {
                            detailView.setText(listHelper.kindLabel(printerKind) + " · " + listContext.getString(R.string.mm, Integer.valueOf(printerRef.widthMm)));
                        }
                        detailView.setTextSize(12.5f);
                        detailView.setTextColor(-9735552);
                        linearLayout.addView(detailView);
                        viewGroup.addView(linearLayout);
                    }
                    return;
                }
                return;
            case 6:
                Activity activity = ((PrinterSetupHelper) this.target).activity;
                ArrayList listeners = (ArrayList) this.payload;
                JSONArray jsonArray;
                try {
                    // Any failure while listing or serializing printers yields an empty array, so
                    // the listeners are always called.
                    jsonArray = PrinterManager.toJsonArray(activity, PrinterManager.listPrinters(activity));
                } catch (Exception e) {
                    jsonArray = new JSONArray();
                }
                // The listener list becomes the target and the JSON the payload of a kind 7 task,
                // which is applied on the UI thread.
                activity.runOnUiThread(new ActionTask(listeners, jsonArray, (byte) 7));
                return;
            case 7:
                // Each Transform receives the same JSONArray instance, in list order.
                Iterator listenerIterator = ((ArrayList) this.target).iterator();
                while (listenerIterator.hasNext()) {
                    ((Transform) listenerIterator.next()).apply((JSONArray) this.payload);
                }
                return;
            case 8:
                SyncStatusPill syncStatusPill = (SyncStatusPill) this.target;
                SyncStatus syncStatus = (SyncStatus) this.payload;
                Activity pillActivity = syncStatusPill.activity;
                // Opens the database chosen by the status's mobile value, then runs an outbox
                // transaction with OutboxFunction kind 5 before publishing the new sync state.
                FsDb siteDatabase = PanelSession.DATABASES.getSiteDatabase(pillActivity, syncStatus.mobile);
                DbUtils.performTransaction(siteDatabase.outboxDao().database, false, true, new OutboxFunction((byte) 5));
                SyncManager.publishState();
                // The pill is refreshed on the UI thread only after the transaction and
                // publishState have finished on this thread.
                pillActivity.runOnUiThread(new CallbackRunnable(syncStatusPill, (byte) 1));
                return;
            default:
                Runnable runnable = (Runnable) this.target;
                SerialExecutor serialExecutor = (SerialExecutor) this.payload;
                try {
                    // The finally block makes scheduleNext run even when the task throws, so one
                    // failing task cannot stall the serial queue.
                    runnable.run();
                } finally {
                    serialExecutor.scheduleNext();
                }
                return;
        }
    }
}
