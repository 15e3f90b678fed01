/*
 * Stand-in for the service package's power board manager (com.common.service), which the wrapper
 * loads by name; the board is not here. Pins keep the level last set (0 until then), serial
 * commands are looped back, and a module update succeeds when its file can be read.
 */
package com.common.service.power;

import android.content.Context;

import com.common.callback.IUpdateCallBack;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PowerManager {
    private final Map<Integer, Integer> pins = new HashMap<>();
    private boolean open;

    public PowerManager(Context context) {
    }

    public int open() {
        open = true;
        return 0;
    }

    public void close() {
        open = false;
    }

    public String getVersion() {
        return "stand-in 1.0";
    }

    public int setPinLevel(int[] peripherals, int[] levels) {
        if (!open) {
            return -1;
        }
        for (int i = 0; i < peripherals.length; i++) {
            pins.put(peripherals[i], levels[i]);
        }
        return 0;
    }

    public int getPinLevel(int peripheral) {
        return open ? pins.getOrDefault(peripheral, 0) : -1;
    }

    public byte[] serialCommand(int cmdTag, byte[] data) {
        return open ? data.clone() : null;
    }

    public void moduleUpdate(String filePath, IUpdateCallBack callBack) {
        callBack.updateComplete(new File(filePath).canRead());
    }
}
