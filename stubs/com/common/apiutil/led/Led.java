/*
 * Stand-in for the device's local colour LED driver; the LEDs are not here. Each light keeps the
 * colour and state last set.
 */
package com.common.apiutil.led;

import android.content.Context;

import com.common.apiutil.CommonException;

import java.util.HashMap;
import java.util.Map;

public class Led {
    public static final Map<Integer, int[]> lights = new HashMap<>();

    public Led(Context context) {
    }

    public int setColorLed(int color, int type, int waybill) throws CommonException {
        lights.put(waybill, new int[]{color, type});
        return 0;
    }
}
