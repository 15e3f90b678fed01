/*
 * Main-thread refresh of the activity's status views. Kind 0, the activity's refreshTask, redraws
 * the offline view and the sync pill when the online state flips; any other kind, posted after a
 * page load, redraws the sync pill for the account that is now active.
 */
package unnamed;

import ir.obrario.panel.MainActivity;

public final class ActivityTask implements Runnable {
    public final byte kind;
    public final MainActivity activity;

    public ActivityTask(MainActivity activity, byte kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                activity.refreshOfflineState();
                return;
            default:
                activity.syncUi.refreshPill();
                return;
        }
    }
}
