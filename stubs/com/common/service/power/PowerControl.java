/*
 * Stand-in for the service package's power control (com.common.service), which the wrapper loads
 * by name: the switches of PowerControlServiceManager, with the NFC switch under its service name.
 */
package com.common.service.power;

import android.content.Context;

import com.common.sdk.power.PowerControlServiceManager;

public class PowerControl extends PowerControlServiceManager {
    public PowerControl(Context context) {
    }

    public int nfcPower(int enable) {
        return set("nfcPower", enable);
    }
}
