/*
 * ClickAction whose run() does one of two jobs, chosen by the type byte fixed at construction.
 * Type 0 returns the printers of the bridge's activity as a JSON array. Any other type reports
 * whether the active network is validated.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import ir.obrario.panel.MainActivity;

public final class ConnectivityProbe implements ClickAction {
    public final byte type;
    public final Downloader bridge;

    public ConnectivityProbe(Downloader bridge, byte type) {
        this.type = type;
        this.bridge = bridge;
    }

    @Override
    public final Object run() {
        switch (this.type) {
            case 0:
                final MainActivity act = bridge.activity;

                // listPrinters gathers the printers and toJsonArray turns them into the result.
                return PrinterManager.toJsonArray(act, PrinterManager.listPrinters(act));
            case 1:
            default:
                Context ctx = bridge.activity;

                // True only when an active network exists and its capabilities include
                // NET_CAPABILITY_VALIDATED. No network, or no capabilities, gives false.
                try {
                    Object service = ctx.getSystemService("connectivity");
                    service.getClass();

                    ConnectivityManager cm = (ConnectivityManager) service;
                    Network network = cm.getActiveNetwork();
                    NetworkCapabilities caps = network != null ? cm.getNetworkCapabilities(network) : null;

                    return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
                }
                catch (Exception ignored) {
                }

                // If the lookup throws, the probe answers true, so an error counts as connected.
                return true;
        }
    }
}
