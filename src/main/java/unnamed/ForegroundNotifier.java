/*
 * Puts a service in the foreground with its notification under the connected-device type, which
 * Android Q and later ask for.
 */
package unnamed;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

public final class ForegroundNotifier {
    private ForegroundNotifier() {
    }

    public static void startForeground(Service service, Notification notification) {
        service.startForeground(7, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
    }
}
