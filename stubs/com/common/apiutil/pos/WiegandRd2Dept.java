/*
 * Stand-in for the device's local Wiegand port driver; the port is not here. It is looped back:
 * what is sent comes back to the input listeners as a Wiegand input.
 */
package com.common.apiutil.pos;

import android.content.Context;

import com.common.apiutil.CommonException;
import com.common.callback.IInputListener;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WiegandRd2Dept {
    private final List<IInputListener> listeners = new CopyOnWriteArrayList<>();

    public WiegandRd2Dept(Context context) {
    }

    public void addInputListener(IInputListener listener) throws CommonException {
        listeners.add(listener);
    }

    public int wiegandSend(int interval, byte[] data, int length) throws CommonException {
        for (IInputListener listener : listeners) {
            listener.onInput(Arrays.copyOf(data, length));
        }
        return length;
    }
}
