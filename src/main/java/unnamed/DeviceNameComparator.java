/*
 * Comparator chosen by the kind byte: kind 1 orders IPv4 host strings by their last number,
 * kinds 2 and 3 order map entries by their Comparable key, kind 6 orders USB devices by device
 * name.
 */
package unnamed;

import android.hardware.usb.UsbDevice;

import java.util.Comparator;
import java.util.Map;

public final class DeviceNameComparator implements Comparator {
    public final byte kind;

    public DeviceNameComparator(byte kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object a, Object b) {
        switch (this.kind) {
            case 1:
                return Integer.compare(lastOctet((String) a), lastOctet((String) b));
            case 2:
            case 3:
                return PanelUtils.compareNullable((Comparable) ((Map.Entry) a).getKey(), (Comparable) ((Map.Entry) b).getKey());
            default:
                return PanelUtils.compareNullable(((UsbDevice) a).getDeviceName(), ((UsbDevice) b).getDeviceName());
        }
    }

    private static int lastOctet(String host) {
        try {
            return Integer.parseInt(host.substring(host.lastIndexOf('.') + 1));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
