/*
 * Stand-in for the service package's CAN class (com.common.service), which the wrapper loads by
 * name: the looped-back bus of CanServiceManager, taking its listener in the service's own type.
 */
package com.common.sdk.can;

public class CanUtil extends CanServiceManager {
    public void canRecv(CanOperationListener listener) {
        addListener(listener);
    }
}
