/*
 * Stand-in for the device system service "RS232Reader" (and, through its subclasses, "RS485Reader"
 * and "RSTTLReader"); no serial port is here. The port is looped back: what is written while it is
 * open is read back at once and handed to the listeners. Calls on a closed port answer -1.
 */
package com.common.sdk.rsreader;

import com.common.callback.IRSReaderListener;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RS232ServiceManager {
    private final List<IRSReaderListener> listeners = new CopyOnWriteArrayList<>();
    private int baudrate;
    private int mode;

    public int open(int baudrate) {
        this.baudrate = baudrate;
        return 0;
    }

    public int close() {
        baudrate = 0;
        return 0;
    }

    public String getSerialPath(int port) {
        return "/dev/ttyS" + port;
    }

    public int write(byte[] data, int length) {
        if (baudrate == 0) {
            return -1;
        }
        for (IRSReaderListener listener : listeners) {
            listener.onRecvData(Arrays.copyOf(data, length));
        }
        return length;
    }

    public void addListener(IRSReaderListener listener) {
        listeners.add(listener);
    }

    public int setMode(int mode) {
        this.mode = mode;
        return 0;
    }
}
