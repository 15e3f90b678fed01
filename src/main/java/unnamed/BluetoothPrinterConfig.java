/*
 * Constants and a permission check for finding Bluetooth printers: a fixed UUID, a pattern for
 * device names, and a runtime BLUETOOTH_CONNECT check.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.UUID;

public abstract class BluetoothPrinterConfig {
    public static final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Fragments marked \b match only at a word start. The bare digits 58 and 80 match any name
     * that contains them.
     */
    public static final RegexWrapper printerNamePattern = new RegexWrapper(
        "print|pos|thermal|receipt|innerprinter|sunmi|xprinter|\\bxp-|\\brp-|mtp|\\bpt-|zj|gprinter|\\bgp-|hprt|rongta|bixolon|epson|\\btm-|star|zebra|\\bzd\\d|label|58|80", 0);

    public static boolean hasBluetoothConnectPermission(Context ctx) {
        return  Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
               ? ctx.checkSelfPermission("android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED
               : true;   // مجوز خاصی قبل از Android 12 لازم نبود
    }
}
