/*
 * Stand-in for the device system service "CanService"; no CAN bus is here. The bus is looped back:
 * each frame sent while it is open is delivered to the listeners. Calls on a closed bus answer -1;
 * getStatus answers 1 while open and 0 when closed.
 */
package com.common.sdk.can;

import com.common.apiutil.can.CanOperationListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CanServiceManager {
    private final List<CanOperationListener> listeners = new CopyOnWriteArrayList<>();
    private int bitrate;

    public int open(int bitrate) {
        this.bitrate = bitrate;
        return 0;
    }

    public int close() {
        bitrate = 0;
        return 0;
    }

    public int setBitRate(int bitrate) {
        if (this.bitrate == 0) {
            return -1;
        }
        this.bitrate = bitrate;
        return 0;
    }

    public int getStatus() {
        return bitrate == 0 ? 0 : 1;
    }

    public int canSend(int mode, int format, String addr, byte[] data) {
        if (bitrate == 0) {
            return -1;
        }
        for (CanOperationListener listener : listeners) {
            listener.onCanRecv(mode, format, addr, data.clone());
        }
        return data.length;
    }

    public void addListener(CanOperationListener listener) {
        listeners.add(listener);
    }
}
