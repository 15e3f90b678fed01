/*
 * Stand-in for Room's multi-instance invalidation service (androidx.room): the published class
 * keeps its client map under another name, so this one keeps it as b, the field that
 * InvalidationCallbackList clears when a client process dies. No client binds to it here.
 */
package androidx.room;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;

public class MultiInstanceInvalidationService extends Service {
    public final HashMap b = new HashMap();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
