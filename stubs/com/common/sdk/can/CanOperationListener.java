/*
 * Stand-in for the service package's CAN listener interface, which the wrapper implements with a
 * proxy; it has the same callback as the library's own CanOperationListener.
 */
package com.common.sdk.can;

public interface CanOperationListener extends com.common.apiutil.can.CanOperationListener {
}
