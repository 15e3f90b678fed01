/*
 * A long press on the sync pill moves it to the other side of the screen; the side is kept in the
 * "pill_right" preference.
 */
package unnamed;

import android.view.View;

public final class OverlayLongClickListener implements View.OnLongClickListener {
    public final SyncStatusPill pill;

    public OverlayLongClickListener(SyncStatusPill pill) {
        this.pill = pill;
    }

    @Override
    public final boolean onLongClick(View v) {
        pill.prefs.edit().putBoolean("pill_right", !pill.prefs.getBoolean("pill_right", false)).apply();
        pill.updatePillPosition();
        return true;
    }
}
