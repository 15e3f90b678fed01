/*
 * Stand-in for the service package's serial reader (com.common.service), which the wrappers load
 * by name: the looped-back port of the system service under the service package's method names.
 */
package com.common.service.common;

import com.common.callback.IRSReaderListener;
import com.common.sdk.rsreader.RS232ServiceManager;

public class RS232Reader extends RS232ServiceManager {
    public int rsOpen(int port, int baudrate) {
        return open(baudrate);
    }

    public int rsSend(byte[] data) {
        return write(data, data.length);
    }

    public int rsDestroy() {
        return close();
    }

    public void setRSReaderListener(IRSReaderListener listener) {
        addListener(listener);
    }
}
