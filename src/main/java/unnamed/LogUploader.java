/*
 * Runnable chosen by the kind byte. Kind 0 sends the print station's stored log entries ("log" in
 * the "connlog" preferences, a JSON array) to the station's log endpoint and clears them once the
 * backend takes them. Kind 1 opens the sync panel of a bridge's activity. Kind 2 lists the
 * printers off the UI thread, then hands them and the waiting page callbacks to HostScanTask kind 5
 * on the UI thread.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import ir.obrario.panel.MainActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LogUploader implements Runnable {
    public final Object target;
    public final byte kind;

    public LogUploader(Object target, byte kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                Context context = (Context) this.target;
                SharedPreferences log = context.getSharedPreferences("connlog", Context.MODE_PRIVATE);
                SharedPreferences station = context.getSharedPreferences("print_station", Context.MODE_PRIVATE);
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
                activity.runOnUiThread(new HostScanTask(helper, printers, listeners, (byte) 5));
            }
        }
    }
}
