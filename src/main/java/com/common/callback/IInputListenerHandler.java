/*
 * Bridges an IInputListener to the service package's listener interface (see ListenerHandler).
 */
package com.common.callback;

public class IInputListenerHandler extends ListenerHandler {
    public IInputListenerHandler(IInputListener listener) {
        super(IInputListener.class, listener);
    }
}
