/*
 * Receives what a serial port (RS232, RS485, TTL) reads.
 */
package com.common.callback;

public interface IRSReaderListener {
    void onRecvData(byte[] data);
}
