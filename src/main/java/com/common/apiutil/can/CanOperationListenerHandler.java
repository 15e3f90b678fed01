/*
 * Bridges a CanOperationListener to the service package's listener interface (see
 * ListenerHandler). The context is the service package's.
 */
package com.common.apiutil.can;

import android.content.Context;

import com.common.callback.ListenerHandler;

public class CanOperationListenerHandler extends ListenerHandler {
    public CanOperationListenerHandler(Context context, CanOperationListener listener) {
        super(CanOperationListener.class, listener);
    }
}
