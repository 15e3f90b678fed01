/*
 * Taps on the sync pill: kind 0 (the pill) opens the panel and hides the pill while it is open;
 * any other kind (the dark scrim around the panel) closes it and shows the pill again.
 */
package unnamed;

import android.view.View;

public final class ToggleClickListener implements View.OnClickListener {
    public final SyncStatusPill pill;
    public final byte kind;

    public ToggleClickListener(SyncStatusPill pill, byte kind) {
        this.pill = pill;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                pill.panelOpen = true;
                pill.showOverlay();
                pill.refreshPill();
                return;
            default:
                pill.hideOverlay();
                pill.panelOpen = false;
                pill.refreshPill();
                return;
        }
    }
}
