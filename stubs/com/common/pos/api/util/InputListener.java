/*
 * Stand-in for the service package's input listener interface, which the wrapper implements with
 * a proxy; it has the same callback as the library's IInputListener.
 */
package com.common.pos.api.util;

public interface InputListener {
    void onInput(byte[] data);
}
