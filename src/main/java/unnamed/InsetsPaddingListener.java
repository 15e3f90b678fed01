/*
 * Turns window insets into view padding, so content stays clear of the display cutout, the system
 * bars and the on-screen keyboard. It then returns CONSUMED, so child views receive no further
 * insets.
 */
package unnamed;

import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;

public final class InsetsPaddingListener implements View.OnApplyWindowInsetsListener {
    public InsetsPaddingListener() {
    }

    @Override // android.view.View.OnApplyWindowInsetsListener
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        view.getClass();
        windowInsets.getClass();
        // Combining the three types gives their union on each side. For example, an open keyboard
        // raises the bottom padding above the navigation bar height.
        Insets insets = windowInsets.getInsets(WindowInsets.Type.displayCutout() | WindowInsets.Type.systemBars() | WindowInsets.Type.ime());
        insets.getClass();
        view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        return WindowInsets.CONSUMED;
    }
}
