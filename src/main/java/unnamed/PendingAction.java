/*
 * Printer work that may wait for the Bluetooth permission answer; kind 3 starts a printer scan,
 * which answers every listener in the helper's items.
 */
package unnamed;

public final class PendingAction implements Runnable {
    public final byte kind;
    public final PrinterSetupHelper helper;

    public PendingAction(PrinterSetupHelper helper, byte kind) {
        this.kind = kind;
        this.helper = helper;
    }

    @Override
    public void run() {
        helper.startScan();
    }
}
