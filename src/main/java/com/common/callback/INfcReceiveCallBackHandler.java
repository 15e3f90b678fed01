/*
 * Bridges an INfcReceiveCallback to the service package's listener interface (see ListenerHandler).
 */
package com.common.callback;

public class INfcReceiveCallBackHandler extends ListenerHandler {
    public INfcReceiveCallBackHandler(INfcReceiveCallback listener) {
        super(INfcReceiveCallback.class, listener);
    }
}
