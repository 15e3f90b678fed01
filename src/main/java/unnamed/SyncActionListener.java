/*
 * Panel rows that act on the account's data: kind 2 marks the listed conflicts as seen (the
 * status is the one the panel shows) off the main thread; any other kind opens the given shop.
 */
package unnamed;

public final class SyncActionListener implements ClickAction {
    public final SyncStatusPill pill;
    public final Object value;
    public final byte kind;

    public SyncActionListener(SyncStatusPill pill, Object value, byte kind) {
        this.pill = pill;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final Object run() {
        switch (kind) {
            case 2:
                new Thread(new ActionTask(pill, value, (byte) 8)).start();
                return Unit.INSTANCE;
            default:
                pill.hideOverlay();
                pill.activity.openStore((String) value);
                return Unit.INSTANCE;
        }
    }
}
