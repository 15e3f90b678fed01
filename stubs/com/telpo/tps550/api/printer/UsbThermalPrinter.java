/*
 * Stand-in for the printer class of the device's service package (com.common.service), which the
 * wrapper loads by name. It drives the same stand-in printer as the local driver, so what it prints
 * lands in NewUsbThermalPrinter.printed, and its failures are the driver's exceptions.
 */
package com.telpo.tps550.api.printer;

import android.content.Context;

import com.common.apiutil.printer.NewUsbThermalPrinter;

public class UsbThermalPrinter extends NewUsbThermalPrinter {
    public UsbThermalPrinter(Context context) {
        super(context);
    }

    public void addSringOneLine(String text) {
        addString(text);
    }
}
