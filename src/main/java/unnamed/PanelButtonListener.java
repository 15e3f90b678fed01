/*
 * Buttons of the sync panel: kind 0 syncs now, any other kind closes the panel.
 */
package unnamed;

public final class PanelButtonListener implements ClickAction {
    public final SyncStatusPill pill;
    public final byte kind;

    public PanelButtonListener(SyncStatusPill pill, byte kind) {
        this.pill = pill;
        this.kind = kind;
    }

    @Override
    public final Object run() {
        switch (kind) {
            case 0:
                SyncManager.scheduleTick();
                return Unit.INSTANCE;
            default:
                pill.hideOverlay();
                pill.panelOpen = false;
                pill.refreshPill();
                return Unit.INSTANCE;
        }
    }
}
