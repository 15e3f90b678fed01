/*
 * Receives what the decode reader sends back.
 */
package com.common.callback;

public interface IDecodeReaderListener {
    void onRecvData(byte[] data);
}
