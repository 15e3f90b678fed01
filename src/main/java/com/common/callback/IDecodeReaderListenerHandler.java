/*
 * Bridges an IDecodeReaderListener to the service package's listener interface (see ListenerHandler).
 */
package com.common.callback;

public class IDecodeReaderListenerHandler extends ListenerHandler {
    public IDecodeReaderListenerHandler(IDecodeReaderListener listener) {
        super(IDecodeReaderListener.class, listener);
    }
}
