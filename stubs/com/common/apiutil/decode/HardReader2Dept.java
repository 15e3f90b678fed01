/*
 * Stand-in for the device's local decode reader driver (a serial scan engine); the engine is not
 * here. Its port is looped back: each command written while it is open comes back to the
 * listeners as the engine's answer. Calls on a closed reader answer -1.
 */
package com.common.apiutil.decode;

import android.content.Context;

import com.common.apiutil.CommonException;
import com.common.callback.IDecodeReaderListener;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HardReader2Dept {
    private final List<IDecodeReaderListener> listeners = new CopyOnWriteArrayList<>();
    private int speed;

    public HardReader2Dept(Context context) {
    }

    public int open(int speed) throws CommonException {
        this.speed = speed;
        return 0;
    }

    public int close() throws CommonException {
        speed = 0;
        return 0;
    }

    public int write(byte[] cmd, int length) throws CommonException {
        if (speed == 0) {
            return -1;
        }
        for (IDecodeReaderListener listener : listeners) {
            listener.onRecvData(Arrays.copyOf(cmd, length));
        }
        return length;
    }

    public void addHardReaderListener(IDecodeReaderListener listener) throws CommonException {
        listeners.add(listener);
    }
}
