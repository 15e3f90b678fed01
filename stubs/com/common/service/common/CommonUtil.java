/*
 * Stand-in for the service package's device I/O class (com.common.service), which the wrapper
 * loads by name; the pins, relays, lights and ports are not here. Each output keeps the state last
 * set, inputs and sensors read 0, and the Wiegand port is looped back to the input listener,
 * which is where every input comes from here.
 */
package com.common.service.common;

import android.content.Context;

import com.common.pos.api.util.InputListener;

import java.util.HashMap;
import java.util.Map;

public class CommonUtil {
    private final Map<String, Integer> outputs = new HashMap<>();
    private InputListener listener;

    public CommonUtil(Context context) {
    }

    private int set(String name, int state) {
        outputs.put(name, state);
        return 0;
    }

    // No input line sends broadcasts here, so there is nothing to listen for.
    public void registerInputBroadcast(Context context) {
    }

    public void unRegisterInputBroadcast() {
    }

    public void setInputListener(InputListener listener) {
        this.listener = listener;
    }

    public int[] getGPIOStatus(int type) {
        return new int[]{0, outputs.getOrDefault("level" + type, 0)};
    }

    public int setGPIOControl(int gpio, int state) {
        return set("gpio" + gpio, state);
    }

    public int setGPIOLevel(int gpio, int level) {
        return set("level" + gpio, level);
    }

    public int setWiegandDirection(int state) {
        return set("wiegand", state);
    }

    public int switchInput(String name, String type, int ms) {
        return set(name + type, ms);
    }

    public int switchInput(String state) {
        return set("input" + state, 1);
    }

    public int setRelayPower(int id, int state) {
        return set("relay" + id, state);
    }

    public int setColorLed(int color, int type, int waybill) {
        return set("led" + waybill, color);
    }

    public int getPriximitySensorStatus(int temperature) {
        return 0;
    }

    public int wiegandSend(int interval, byte[] data) {
        if (listener != null) {
            listener.onInput(data.clone());
        }
        return data.length;
    }
}
