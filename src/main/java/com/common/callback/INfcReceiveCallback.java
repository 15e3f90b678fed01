/*
 * Told of each card the NFC reader selects: its type and number.
 */
package com.common.callback;

public interface INfcReceiveCallback {
    void onReceive(String cardType, byte[] cardNum);
}
