/*
 * Runnable chosen by the kind byte. Kind 0 sends the print station's stored log entries ("log" in
 * the "connlog" preferences, a JSON array) to the station's log endpoint and clears them once the
 * backend takes them. Kind 1 opens the sync panel of a bridge's activity. Kind 2 lists the
 * printers off the UI thread, then on the UI thread opens the printer dialog when it is not
 * showing, renders the list into it and answers every waiting page callback with the list.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import ir.obrario.panel.MainActivity;
import ir.obrario.panel.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LogUploader implements Runnable {
    public final Object target;
    public final byte kind;

    public LogUploader(Object target, byte b) {
        this.target = target;
        this.kind = b;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                Context context = (Context) this.target;
                SharedPreferences log = context.getSharedPreferences("connlog", 0);
                SharedPreferences station = context.getSharedPreferences("print_station", 0);
                String entries = log.getString("log", "[]");
                String token = station.getString("token", null);
                try {
                    if (token == null || entries.equals("[]")) {
                        return;
                    }
                    String body = new JSONObject().put("id", station.getString("id", "")).put("entries", new JSONArray(entries)).toString();
                    HttpResponse response = PanelSession.sendRequestDefault("POST", "/api/store/" + station.getString("site", "") + "/print-station/log", body, token, 0, 48);
                    // Entries added while the request ran stay for the next upload
                    if (response.status / 100 == 2 && entries.equals(log.getString("log", "[]"))) {
                        log.edit().remove("log").apply();
                    }
                } catch (Exception e) {
                    Log.w("FsStation", "log upload: " + e.getMessage());
                }
                return;
            }
            case 1:
                // Opened as a tap on the pill opens it, so the pill hides while the sheet is open.
                new ToggleClickListener(((Downloader) this.target).activity.syncUi, (byte) 0).onClick(null);
                return;
            default: {
                PrinterSetupHelper helper = (PrinterSetupHelper) this.target;
                MainActivity activity = helper.activity;
                ArrayList printers = PrinterManager.listPrinters(activity);
                ArrayList listeners;
                synchronized (helper.items) {
                    listeners = new ArrayList(helper.items);
                    helper.items.clear();
                }
                activity.runOnUiThread(() -> {
                    if (!helper.isDialogShowing()) {
                        LinearLayout layout = new LinearLayout(activity);
                        layout.setOrientation(1);
                        layout.setPadding(helper.toPx(16), helper.toPx(8), helper.toPx(16), 0);
                        helper.container = new LinearLayout(activity);
                        helper.container.setOrientation(1);
                        layout.addView(helper.container);
                        layout.addView(helper.addButton(R.string.add_network, () -> {
                            // The subnet scan runs off the UI thread behind a progress dialog
                            AlertDialog progress = new AlertDialog.Builder(activity).setTitle(R.string.add_network).setView(new ProgressBar(activity)).setCancelable(false).show();
                            new Thread(new ActionTask(helper, progress, (byte) 4)).start();
                            return Unit.INSTANCE;
                        }));
                        ScrollView scroll = new ScrollView(activity);
                        scroll.addView(layout);
                        helper.dialog = new AlertDialog.Builder(activity).setView(scroll).setNegativeButton(R.string.close, null).show();
                    }
                    new ActionTask(helper, printers, (byte) 5).run();
                    new ActionTask(listeners, PrinterManager.toJsonArray(activity, printers), (byte) 7).run();
                });
            }
        }
    }
}
