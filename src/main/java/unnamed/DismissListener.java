/*
 * When the add-network dialog closes, answers the page's callback, when there is one, with the
 * printer the dialog saved, or null when none was added.
 */
package unnamed;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final StoreWriter callback;
    public final ValueHolder saved;

    public DismissListener(StoreWriter callback, ValueHolder saved) {
        this.callback = callback;
        this.saved = saved;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        if (this.callback != null) {
            this.callback.apply(this.saved.value);
        }
    }
}
