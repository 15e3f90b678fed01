/*
 * Bridges an IMultiReaderUpdateCallBack to the service package's listener interface (see ListenerHandler).
 */
package com.common.callback;

public class IMultiReaderUpdateCallBackHandler extends ListenerHandler {
    public IMultiReaderUpdateCallBackHandler(IMultiReaderUpdateCallBack listener) {
        super(IMultiReaderUpdateCallBack.class, listener);
    }
}
