/*
 * Stand-in for the device's local GPIO and relay driver; the pins are not here. Relays keep the
 * state last set; input pins read 0 (low), as nothing drives them here.
 */
package com.common.face.api;

import java.util.HashMap;
import java.util.Map;

public class FaceUtil {
    public static final Map<Integer, Integer> relays = new HashMap<>();

    public static int GetGpioState(int type) {
        return 0;
    }

    public static int RelaysSet(int id, int state) {
        relays.put(id, state);
        return 0;
    }
}
