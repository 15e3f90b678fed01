/*
 * Item listener of a list dialog whose rows pair a label with a Task: the tapped row's Task runs.
 */
package unnamed;

import android.content.DialogInterface;

import java.util.List;

public final class BatteryDialogOkListener implements DialogInterface.OnClickListener {
    public final List items;
    public final byte kind;

    public BatteryDialogOkListener(List items, byte kind) {
        this.items = items;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ((Task) ((KeyValue) this.items.get(which)).value).execute();
    }
}
