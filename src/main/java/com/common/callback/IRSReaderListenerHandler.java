/*
 * Bridges an IRSReaderListener to the service package's listener interface (see ListenerHandler).
 */
package com.common.callback;

public class IRSReaderListenerHandler extends ListenerHandler {
    public IRSReaderListenerHandler(IRSReaderListener listener) {
        super(IRSReaderListener.class, listener);
    }
}
