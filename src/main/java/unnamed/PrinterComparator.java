/*
 * Orders paired Bluetooth devices by name, ignoring case; a device without a name sorts as "".
 */
package unnamed;

import android.bluetooth.BluetoothDevice;

import java.util.Comparator;

public final class PrinterComparator implements Comparator {
    public final byte kind;

    public PrinterComparator(byte b) {
        this.kind = b;
    }

    @Override
    public final int compare(Object a, Object b) {
        String x = ((BluetoothDevice) a).getName();
        String y = ((BluetoothDevice) b).getName();
        return (x == null ? "" : x).compareToIgnoreCase(y == null ? "" : y);
    }
}
