/*
 * Answers fsPaperSize: the paper width in millimetres of the named printer, or a BridgeException
 * when no printer has that name.
 */
package unnamed;

import ir.obrario.panel.MainActivity;
import ir.obrario.panel.R;

public final class Empty implements ClickAction {
    public final byte kind;
    public final Downloader bridge;
    public final String printerId;

    public Empty(Downloader bridge, String printerId, byte kind) {
        this.kind = kind;
        this.bridge = bridge;
        this.printerId = printerId;
    }

    @Override
    public Object run() {
        MainActivity activity = bridge.activity;
        PrinterRef printer = PrinterManager.findPrinter(activity, printerId);
        if (printer == null) {
            throw sneakyThrow(new BridgeException(activity.getString(R.string.err_not_found, printerId)));
        }
        return printer.widthMm;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
