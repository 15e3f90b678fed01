/*
 * Runs as a self-rescheduling task on the activity's main handler, in one of two modes chosen by
 * kind. With kind 0 it polls every six seconds while the offline view is visible: it refreshes
 * that view and reloads when a network is active, and it stops rescheduling once the view is
 * hidden. Any other kind publishes sync state and redraws a bottom-centred status pill that is
 * built lazily in the root layout. It also tells the page's script when the offline flag flips,
 * then reposts itself every three seconds with no stop condition.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import ir.obrario.panel.MainActivity;
import ir.obrario.panel.PrintStationService;
import ir.obrario.panel.R;

/** kind = 0: بررسی دوره‌ای حالت آفلاین (هر ۶ث)؛ بقیه: به‌روزرسانی نشانگر وضعیت (هر ۳ث). */
public final class StatusTicker implements Runnable {
  public final byte kind;
  public final MainActivity activity;

  public StatusTicker(MainActivity activity, byte kind) {
    this.kind = kind;
    this.activity = activity;
  }

  @Override public final void run() {
    switch (kind) {
      case 0: {
        MainActivity act = activity;
        View offline = act.offline;
        if (offline == null) {
          Checks.throwUninitialized("offline");
          throw new NullPointerException();
        }
        // Only a visible offline view keeps this loop alive; once it is hidden, no postDelayed
        // runs and polling ends until something posts this task again.
        if (offline.getVisibility() == View.VISIBLE) {
          act.refreshOfflineState();
          // بدون شبکهٔ فعال بارگذاری دوباره انجام نمی‌شود؛ خطا در بررسی مانع آن نیست
          check: {
            try {
              ConnectivityManager cm = (ConnectivityManager)
                  act.getSystemService(Context.CONNECTIVITY_SERVICE);
              if (cm.getActiveNetwork() == null) break check;
            } catch (Exception ignored) {}
            act.reload();
          }
          act.mainHandler.postDelayed(this, 6000L);
        }
        return;
      }
      default: {
        SyncManager.publishState();
        SyncStatusPill syncUi = activity.syncUi;
        if (syncUi == null) {
          Checks.throwUninitialized("syncUi");
          throw new NullPointerException();
        }
        syncUi.refreshPill();
        MainActivity act = activity;
        // density converts dp to pixels: at density 2.0 the padding becomes 24 by 10 px, and the
        // elevation and bottom margin both become 12 px.
        float dp = act.getResources().getDisplayMetrics().density;
        TextView pill = act.statusText;
        // The pill is created once and cached in statusText, so later ticks only update its text
        // and colour and never add another view.
        if (pill == null) {
          pill = new TextView(act);
          pill.setTextSize(12);
          pill.setTypeface(Typeface.DEFAULT_BOLD);
          pill.setTextColor(0xFFFFFFFF);
          int ph = (int) (12 * dp); int pv = (int) (5 * dp);
          pill.setPadding(ph, pv, ph, pv);
          float elevation = 6 * dp;
          pill.setElevation(elevation);
          pill.setClickable(false);                            // لمس از WebView رد می‌شود
          ViewGroup root = act.rootLayout;
          if (root == null) {
            Checks.throwUninitialized("root");
            throw new NullPointerException();
          }
          FrameLayout.LayoutParams lp =
              new FrameLayout.LayoutParams(
                  FrameLayout.LayoutParams.WRAP_CONTENT,
                  FrameLayout.LayoutParams.WRAP_CONTENT,
                  Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
          lp.bottomMargin = (int) elevation;
          root.addView(pill, lp);
          act.statusText = pill;
        }
        boolean wifi = PrintSetup.isOnWifi(act);
        // در حالت PrintStation، اتصال سرور از آخرین پاسخ زنده (کمتر از ۴۵ث) سنجیده می‌شود
        boolean server = PrintSetup.isPrintStationMode(act)
            ? (PrintStationService.lastAliveMillis > 0L
                && System.currentTimeMillis() - PrintStationService.lastAliveMillis < 45_000L)
            : PanelSession.isOnline(act);
        // Text priority: server, wifi and serverDown all true gives ps_pill_not_server; server and
        // wifi gives ps_pill_on; server alone gives ps_pill_server; otherwise ps_pill_off. For
        // example, in PrintStation mode with the last alive reply 50 s old, server is false and
        // the pill reads ps_pill_off whatever wifi is.
        pill.setText(act.getString(server && wifi && PrintStationService.serverDown
            ? R.string.ps_pill_not_server
            : server && wifi ? R.string.ps_pill_on
            : server ? R.string.ps_pill_server : R.string.ps_pill_off));
        GradientDrawable pb = new GradientDrawable();
        pb.setCornerRadius(999);
        // Colour depends on server alone: green when reachable, red otherwise, even when wifi is
        // down.
        pb.setColor(server ? 0xEE1B7F3B : 0xEEC62828);
        pill.setBackground(pb);
        pill.setVisibility(View.VISIBLE);
        // فقط هنگام تغییر وضعیت آفلاین به JS خبر داده می‌شود
        boolean offlineNow = !PanelSession.isOnline(activity);
        // Boolean.valueOf(...).equals never matches while offlineSent is still null, so the
        // first tick always sends the flag to the page.
        if (!Boolean.valueOf(offlineNow).equals(activity.offlineSent)) {
          activity.offlineSent = offlineNow;
          try {
            WebView webView = activity.webView;
            if (webView != null) webView.evaluateJavascript(
                "window.__fsNet&&window.__fsNet(" + offlineNow + ")", null);
          } catch (Exception ignored) {}
        }
        activity.mainHandler.postDelayed(this, 3000L);
        return;
      }
    }
  }
}
