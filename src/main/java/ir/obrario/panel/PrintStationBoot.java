/*
 * Handles boot, package-replaced, quick-boot and the periodic CHECK_STATION broadcasts. It keeps
 * the print-station service and its 5-minute check alarm going while local printing is enabled.
 * When printing is disabled, it cancels that alarm and does nothing more.
 */
package ir.obrario.panel;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.PanelSession;
import unnamed.PrintSetup;

/** بعد از ریستارت / ارتقای برنامه / ریستارت سخت و هشدار بررسی دوره‌ای. */
public final class PrintStationBoot extends BroadcastReceiver {
    public static final int NO_FLAGS = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!PrintSetup.isEnabled(context)) {
            // Failures while cancelling are swallowed, so a disabled station never crashes the
            // receiver.
            try {
                Object alarmService = context.getSystemService(Context.ALARM_SERVICE);
                ((AlarmManager) alarmService)
                        .cancel(PanelSession.checkStationIntent(context));
            } catch (Exception ignored) {
            }
            return;
        }
        // کاربر هنوز حالت چاپ محلی را کنار نگذاشته اما سرویس مرکزی‌اش (مثلاً پس از ارتقا) از بین رفته باشد:
        // خود رسیدور سرویس را برمی‌گرداند و Alarm جدید را می‌زند.
        String action = intent.getAction();
        // A broadcast without an action carries no instruction and is ignored.
        if (action == null) return;
        switch (action) {
            case Intent.ACTION_BOOT_COMPLETED:
            case Intent.ACTION_MY_PACKAGE_REPLACED:
            case "android.intent.action.QUICKBOOT_POWERON":
                // These start-up cases sync the service without looking at the running flag,
                // unlike the watchdog case below.
                PrintSetup.syncService(context);
                PanelSession.scheduleCheck(context, 300_000L);
                break;
            // نگهبان ۵ دقیقه‌ای: اگر سرویس از کار افتاده، دوباره روشن بشود؛
            // بعد، زمان‌بندی را همیشه نگه دارد.
            case "ir.obrario.panel.CHECK_STATION":
                if (!PrintStationService.running) PrintSetup.syncService(context);
                PanelSession.scheduleCheck(context, 300_000L);
                break;
            default:
                break;
        }
    }
}
