/*
 * Lets a SyncStatusPill be posted as a Runnable; run calls refreshPill on the target.
 */
package unnamed;

public final class CallbackRunnable implements Runnable {
    public final byte kind;
    public final SyncStatusPill target;

    public CallbackRunnable(SyncStatusPill pill, byte kind) {
        this.kind = kind;
        this.target = pill;
    }

    @Override
    public final void run() {
        // Both branches call refreshPill, so kind 0 and every other kind behave the same.
        switch (kind) {
            case 0:
                target.refreshPill();
                return;
            default:
                target.refreshPill();
                return;
        }
    }
}
