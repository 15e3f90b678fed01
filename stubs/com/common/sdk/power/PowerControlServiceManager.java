/*
 * Stand-in for the device system service "PowerControl"; the power switches are not here. Each
 * switch keeps in `switches` the state it was last set to, and answers 0 (done). The case and dial
 * switches read 0 (off), as no one turns them here.
 */
package com.common.sdk.power;

import java.util.HashMap;
import java.util.Map;

/**
 * Each power call stores its enable value under a key made from the method name, with the number
 * or name appended for the numbered switches: lanPower(2, 1) stores 1 under lanPower2, apart from
 * the plain usbPower key. The map is static, so every instance shares it.
 */
public class PowerControlServiceManager {
    public static final Map<String, Integer> switches = new HashMap<>();

    protected int set(String name, int enable) {
        switches.put(name, enable);
        return 0;
    }

    public int beepPower(int enable) {
        return set("beepPower", enable);
    }

    public int cryptoCardPower(int enable) {
        return set("cryptoCardPower", enable);
    }

    public int decodePower(int enable) {
        return set("decodePower", enable);
    }

    public int ethernetPower(int enable) {
        return set("ethernetPower", enable);
    }

    public int externalUsbPower(int enable) {
        return set("externalUsbPower", enable);
    }

    public int fingerPrintPower(int enable) {
        return set("fingerPrintPower", enable);
    }

    public int hdmiPower(int enable) {
        return set("hdmiPower", enable);
    }

    public int iccardPower(int enable) {
        return set("iccardPower", enable);
    }

    public int idcardPower(int enable) {
        return set("idcardPower", enable);
    }

    public int irisPower(int enable) {
        return set("irisPower", enable);
    }

    public int usbNfcPower(int enable) {
        return set("usbNfcPower", enable);
    }

    public int printerPower(int enable) {
        return set("printerPower", enable);
    }

    public int psamcardPower(int enable) {
        return set("psamcardPower", enable);
    }

    public int pspPower(int enable) {
        return set("pspPower", enable);
    }

    public int uhfPower(int enable) {
        return set("uhfPower", enable);
    }

    public int usbCameraPower(int enable) {
        return set("usbCameraPower", enable);
    }

    public int zinkPower(int enable) {
        return set("zinkPower", enable);
    }

    public int usbPower(int enable) {
        return set("usbPower", enable);
    }

    public int lanPower(int num, int enable) {
        return set("lanPower" + num, enable);
    }

    public int mposPower(int num, int enable) {
        return set("mposPower" + num, enable);
    }

    public int usbPower(int num, int enable) {
        return set("usbPower" + num, enable);
    }

    public int miscPower(String num, int enable) {
        return set("miscPower" + num, enable);
    }

    public int getCaseSwitchStatus(int num) {
        return 0;
    }

    public int getDialSwitchStatus() {
        return 0;
    }
}
