/*
 * Orders paired Bluetooth devices by name, ignoring case; a device without a name sorts as "".
 */
package unnamed;

import android.bluetooth.BluetoothDevice;

import java.util.Comparator;

public final class PrinterComparator implements Comparator {
    public final byte kind;

    public PrinterComparator(byte kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object a, Object b) {
        String nameA = ((BluetoothDevice) a).getName();
        String nameB = ((BluetoothDevice) b).getName();
        return (nameA == null ? "" : nameA).compareToIgnoreCase(nameB == null ? "" : nameB);
    }
}
