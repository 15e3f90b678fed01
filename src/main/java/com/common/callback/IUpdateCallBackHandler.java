/*
 * Bridges an IUpdateCallBack to the service package's listener interface (see ListenerHandler).
 */
package com.common.callback;

public class IUpdateCallBackHandler extends ListenerHandler {
    public IUpdateCallBackHandler(IUpdateCallBack listener) {
        super(IUpdateCallBack.class, listener);
    }
}
