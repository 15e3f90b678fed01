/*
 * Stand-in for the service package's NFC callback interface, which the wrapper implements with a
 * proxy; it has the same callback as the library's INfcReceiveCallback.
 */
package com.telpo.nfc;

public interface INfcReceiveCallback {
    void onReceive(String cardType, byte[] cardNum);
}
