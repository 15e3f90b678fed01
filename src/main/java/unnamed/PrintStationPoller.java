/*
 * Runs the two background loops of PrintStationService, chosen by kind: any non-zero kind holds
 * open an event stream for the configured site, and kind 0 polls for print jobs, prints them and
 * reports each result. Both loops run while the static running flag is set and reread site, token
 * and station settings from the "print_station" preferences on every pass. They share the
 * service's lock object: the stream calls notifyAll when it connects or sees a print_jobs event,
 * which ends the poller's timed wait early. While connected the stream also sets stopRequested,
 * which stretches the poller's idle delay from 3 to 15 seconds.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import ir.obrario.panel.PrintStationService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PrintStationPoller implements Runnable {
    public final byte kind;

    public final PrintStationService service;

    public PrintStationPoller(PrintStationService service, byte kind) {
        this.kind = kind;
        this.service = service;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.kind != 0) {
            // Listens to the store's live event stream and wakes the job poller when print jobs are announced.
            PrintStationService printStationService = this.service;
            // Settings are reread on every pass, so a changed site or token applies from the next
            // connection.
            while (PrintStationService.running) {
                try {
                    SharedPreferences sharedPreferences = printStationService.getApplicationContext().getSharedPreferences("print_station", Context.MODE_PRIVATE);
                    String site = sharedPreferences.getString("site", "");
                    if (site == null) {
                        site = "";
                    }
                    String token = sharedPreferences.getString("token", "");
                    if (token == null) {
                        token = "";
                    }
                    // Until setup is complete the loop only rechecks every 5 seconds, never
                    // opening a connection.
                    if (!PrintSetup.isConfigured(printStationService)) {
                        Thread.sleep(5000);
                        continue;
                    } else {
                        HttpURLConnection connection = (HttpURLConnection) new URL("https://panel.example/api/store/" + site + "/live").openConnection();
                        try {
                            connection.setConnectTimeout(10000);
                            // A 70-second read timeout makes readLine throw on a silent stream, so
                            // the loop drops it and reconnects.
                            connection.setReadTimeout(70000);
                            connection.setRequestProperty("Accept", "text/event-stream");
                            connection.setRequestProperty("User-Agent", PanelSession.userAgent);
                            connection.setRequestProperty("Cookie", "obrario_token=" + token);
                            // On 200 the stream is live; setting stopRequested and waking the
                            // poller makes it fetch jobs at once and then use its longer 15-second
                            // idle wait.
                            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                printStationService.stopRequested = true;
                                synchronized (printStationService.lock) {
                                    printStationService.lock.notifyAll();
                                }
                                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), Charsets.UTF_8), 8192);
                                try {
                                    while (PrintStationService.running) {
                                        String line = reader.readLine();
                                        if (line == null) {
                                            break;
                                        }
                                        // Any non-empty line, whatever its content, refreshes
                                        // lastAliveMillis.
                                        if (line.length() > 0) {
                                            PrintStationService.lastAliveMillis = System.currentTimeMillis();
                                        }
                                        // Only data lines mentioning a print_jobs key wake the
                                        // poller; every other line is read and dropped.
                                        if (line.startsWith("data:") && StringUtils.indexOf(0, line, "\"print_jobs\"", false) >= 0) {
                                            synchronized (printStationService.lock) {
                                                printStationService.lock.notifyAll();
                                            }
                                        }
                                    }
                                } catch (Throwable th) {
                                    // On failure the reader is closed with the original throwable
                                    // passed along, then the error is rethrown to the outer
                                    // handlers.
                                    DbUtils.closeQuietly(reader, th);
                                    throw th;
                                }
                                reader.close();
                            } else {
                                // A non-200 reply waits 10 seconds; continue still runs the
                                // finally block but skips the 3-second pause at the loop's end.
                                printStationService.stopRequested = false;
                                Thread.sleep(10000);
                                continue;
                            }
                        } finally {
                            // Runs on every exit from the connection, so the poller falls back to
                            // its 3-second delay whenever the stream is down.
                            printStationService.stopRequested = false;
                            connection.disconnect();
                        }
                    }
                } catch (InterruptedException e) {
                    return;
                } catch (Exception e) {
                    printStationService.stopRequested = false;
                    Log.w("FsPrintStation", "live: " + e.getMessage());
                }
                try {
                    // Pause before reconnecting, whether the stream ended normally or failed.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    return;
                }
            }
            return;
        }
        PrintStationService printStationService = this.service;
        // Last status shown in the notification, so it is only refreshed on change.
        String status = "";
        // Each pass picks a delay, does one round of work, then waits on the lock for that delay
        // unless a continue skips the wait.
        while (PrintStationService.running && !Thread.currentThread().isInterrupted()) {
            // Default wait is 3 seconds, or 15 while the event stream is connected; job results
            // below may shorten it.
            long delay = 3000;
            if (printStationService.stopRequested) {
                delay = 15000;
            }
            try {
                // Losing configuration stops both loops for good: running is cleared and setup
                // state reset before returning.
                if (!PrintSetup.isConfigured(printStationService)) {
                    PrintStationService.running = false;
                    PrintSetup.reset(printStationService);
                    return;
                }
                SharedPreferences sharedPreferences = printStationService.getApplicationContext().getSharedPreferences("print_station", Context.MODE_PRIVATE);
                String site = sharedPreferences.getString("site", "");
                if (site == null) {
                    site = "";
                }
                String stationId = sharedPreferences.getString("id", "");
                if (stationId == null) {
                    stationId = "";
                }
                String token = sharedPreferences.getString("token", "");
                if (token == null) {
                    token = "";
                }
                JSONArray printers;
                try {
                    // A missing or malformed printers list is treated as empty rather than failing
                    // the pass.
                    printers = new JSONArray(sharedPreferences.getString("printers", "[]"));
                } catch (Exception e) {
                    printers = new JSONArray();
                }
                String storePath = "/api/store/" + site;
                // With no printers the station only keeps in touch: if it was registered (lastSeen
                // > 0) it posts itself once with an empty list and clears lastSeen, then checks
                // the station listing and waits up to 15 seconds.
                if (printers.length() == 0) {
                    if (printStationService.lastSeen > 0) {
                        PanelSession.sendRequestDefault("POST", storePath + "/print-station", new JSONObject().put("id", stationId).put("name", sharedPreferences.getString("name", "")).put("printers", new JSONArray()).toString(), token, 0, 48);
                        printStationService.lastSeen = 0;
                    }
                    HttpResponse stationsResponse = PanelSession.sendRequestDefault("GET", storePath + "/print-stations", null, token, 0, 48);
                    // When onStationDenied returns true for the status code, the continue below
                    // skips every status update and also the shared wait at the loop's end.
                    if (!printStationService.onStationDenied(stationsResponse.statusCode)) {
                        if (stationsResponse.statusCode == HttpURLConnection.HTTP_OK) {
                            PrintStationService.lastAliveMillis = System.currentTimeMillis();
                            PrintStationService.lastError = "";
                            PrintSetup.setStatus(printStationService, true, "");
                            // The notification is refreshed only when the status key changes;
                            // "iok" marks the no-printer idle state.
                            if (!status.equals("iok")) {
                                printStationService.showNotification(printStationService.statusText(true));
                                status = "iok";
                            }
                            synchronized (printStationService.lock) {
                                printStationService.lock.wait(15000);
                            }
                        } else {
                            // Other codes become an exception, so the catch below records the
                            // error and sets a 5-second delay.
                            throw new RuntimeException("http " + stationsResponse.statusCode);
                        }
                    }
                    continue;
                } else {
                    // Registration with the printer list, platform and a model string passed
                    // through truncate(60, ...) is refreshed at most once a minute; lastSeen moves
                    // only on a 200, so a failed registration is retried on the next pass.
                    if (System.currentTimeMillis() - printStationService.lastSeen > 60000) {
                        HttpResponse registerResponse = PanelSession.sendRequestDefault("POST", storePath + "/print-station", new JSONObject().put("id", stationId).put("name", sharedPreferences.getString("name", "")).put("platform", "android").put("model", StringUtils.take(60, Build.MANUFACTURER + " " + Build.MODEL)).put("printers", printers).toString(), token, 0, 48);
                        if (printStationService.onStationDenied(registerResponse.statusCode)) {
                            continue;
                        }
                        if (registerResponse.statusCode == HttpURLConnection.HTTP_OK) {
                            printStationService.lastSeen = System.currentTimeMillis();
                        }
                    }
                    HttpResponse jobsResponse = PanelSession.sendRequestDefault("GET", storePath + "/print-jobs?station=" + stationId, null, token, 0, 48);
                    if (printStationService.onStationDenied(jobsResponse.statusCode)) {
                        continue;
                    }
                    if (jobsResponse.statusCode == HttpURLConnection.HTTP_OK) {
                        JSONObject body = jobsResponse.jsonBody();
                        // A not_server flag in the body marks the server as down; a change clears
                        // status so the next notification is shown even if the key matches.
                        boolean z = body != null && body.optBoolean("not_server");
                        if (z != PrintStationService.serverDown) {
                            PrintStationService.serverDown = z;
                            status = "";
                        }
                        JSONObject jobsBody = jobsResponse.jsonBody();
                        JSONArray jobs = jobsBody != null ? jobsBody.optJSONArray("jobs") : null;
                        // A missing jobs array counts as zero jobs.
                        int length = jobs != null ? jobs.length() : 0;
                        int i = 0;
                        while (true) {
                            if (i >= length) {
                                long nextDelay = delay;
                                // Backlog sets the next wait: 10 or more jobs give 300 ms, 1 to 9
                                // give 600 ms, none with the server down gives 15 seconds,
                                // otherwise the default stays; e.g. 4 printed jobs bring the next
                                // poll after 600 ms.
                                if (length >= 10) {
                                    nextDelay = 300;
                                } else if (length > 0) {
                                    nextDelay = 600;
                                } else if (PrintStationService.serverDown) {
                                    nextDelay = 15000;
                                }
                                delay = nextDelay;
                                PrintStationService.lastAliveMillis = System.currentTimeMillis();
                                PrintStationService.lastError = "";
                                PrintSetup.setStatus(printStationService, true, "");
                                if (!status.equals("ok")) {
                                    printStationService.showNotification(printStationService.statusText(true));
                                    status = "ok";
                                }
                                break;
                            } else {
                                JSONObject job = jobs.getJSONObject(i);
                                // printJob returns null on success or an error text; only
                                // successes add to counter.
                                String error = printStationService.printJob(job, printers);
                                if (error == null) {
                                    PrintStationService.counter++;
                                }
                                // Every job is reported done with ok and error fields; a failed
                                // report is only logged and the loop moves on to the next job.
                                try {
                                    String donePath = storePath + "/print-jobs/" + job.optString("id") + "/done";
                                    JSONObject doneBody = new JSONObject().put("ok", error == null);
                                    // On success error becomes empty so the body always carries a
                                    // string.
                                    if (error == null) {
                                        error = "";
                                    }
                                    PanelSession.sendRequestDefault("POST", donePath, doneBody.put("error", error).toString(), token, 0, 48);
                                } catch (Exception e) {
                                    Log.w("FsPrintStation", "done " + e.getMessage());
                                }
                                i++;
                            }
                        }
                    } else {
                        throw new RuntimeException("http " + jobsResponse.statusCode);
                    }
                }
            } catch (InterruptedException e) {
                return;
            } catch (Exception e) {
                PrintStationService.lastError = e.getClass().getSimpleName();
                Log.w("FsPrintStation", "poll: " + e.getMessage());
                String simpleName = e.getClass().getSimpleName();
                String message = e.getMessage();
                if (message == null) {
                    message = "";
                }
                PrintSetup.setStatus(printStationService, false, simpleName + ": " + message);
                // hasError picks between "err" and "ierr", so the notification is redrawn when
                // that choice flips.
                String errorStatus = PrintSetup.hasError(printStationService) ? "err" : "ierr";
                if (!status.equals(errorStatus)) {
                    printStationService.showNotification(printStationService.statusText(false));
                    status = errorStatus;
                }
                delay = 5000;
            }
            try {
                // Waiting on the shared lock lets the stream's notifyAll cut the delay short.
                synchronized (printStationService.lock) {
                    printStationService.lock.wait(delay);
                }
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
