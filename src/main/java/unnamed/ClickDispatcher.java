/*
 * Calls the handler's run() for every click; all three kind branches do the same, and the
 * clicked view is not used.
 */
package unnamed;

import android.view.View;

/** Forwards view clicks to a [ClickAction]. */
public final class ClickDispatcher implements View.OnClickListener {
    public final byte kind;

    public final ClickAction handler;

    public ClickDispatcher(ClickAction handler, byte kind) {
        this.kind = kind;
        this.handler = handler;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                // Returns right after run(), so each click triggers exactly one call.
                this.handler.run();
                return;
            }
            case 1: {
                this.handler.run();
                return;
            }
            default: {
                this.handler.run();
                return;
            }
        }
    }
}
