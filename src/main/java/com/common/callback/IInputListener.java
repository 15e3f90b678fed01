/*
 * Receives the device's input events, such as a Wiegand card read.
 */
package com.common.callback;

public interface IInputListener {
    void onInput(byte[] data);
}
