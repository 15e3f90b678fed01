/*
 * Makes one kind of RFCOMM socket to a Bluetooth printer, by the kind byte: 0 a secure socket to
 * the serial port service, 1 an insecure one, 2 a socket on channel 1 through the hidden
 * createRfcommSocket method, for printers that publish no service record.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;

public final class RfcommSocketFactory implements ClickAction {
    public final BluetoothDevice device;
    public final byte kind;

    public RfcommSocketFactory(BluetoothDevice device, byte kind) {
        this.device = device;
        this.kind = kind;
    }

    @Override
    public final Object run() {
        try {
            switch (this.kind) {
                case 0:
                    return this.device.createRfcommSocketToServiceRecord(BluetoothPrinterConfig.sppUuid);
                case 1:
                    return this.device.createInsecureRfcommSocketToServiceRecord(BluetoothPrinterConfig.sppUuid);
                default:
                    return this.device.getClass().getMethod("createRfcommSocket", int.class).invoke(this.device, 1);
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
