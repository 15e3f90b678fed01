/*
 * Follows the page's own sync chip: while the page shows it, the native sync pill stays hidden.
 */
package unnamed;

public final class ChipShownTask implements Runnable {
    public final Downloader bridge;
    public final boolean visible;

    public ChipShownTask(Downloader bridge, boolean visible) {
        this.bridge = bridge;
        this.visible = visible;
    }

    @Override
    public void run() {
        SyncStatusPill pill = bridge.activity.syncUi;
        if (pill != null) {
            pill.pillDismissed = visible;
            pill.refreshPill();
        }
    }
}
