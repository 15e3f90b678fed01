/*
 * One sync tick on the scheduler: kind 0 is the delayed tick that scheduleTick folds calls into,
 * and clears tickScheduled so the next window can queue one again; any other kind runs at once.
 */
package unnamed;

public final class TickTask implements Runnable {
    public final byte kind;

    public TickTask(byte kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                SyncManager.tickScheduled = false;
                SyncManager.runTick();
                return;
            default:
                SyncManager.runTick();
                return;
        }
    }
}
