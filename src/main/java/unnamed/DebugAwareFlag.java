/*
 * Named feature flag that adds itself to a shared static set on construction. isEnabled is true
 * when PrinterSet.printerNames contains the feature name, or, only on eng and userdebug builds,
 * the name with a :dev suffix.
 */
package unnamed;

import android.os.Build;

import java.util.HashSet;

public abstract class DebugAwareFlag {
    public static final HashSet registry = new HashSet();
    public final String name;
    public final String featureName;

    public DebugAwareFlag(String name, String featureName) {
        this.name = name;
        this.featureName = featureName;
        registry.add(this);
    }

    public boolean isTiramisuOrNewer() {
        // True on API level 33 and above.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    public boolean isEnabled() {
        HashSet features = PrinterSet.printerNames;
        if (!features.contains(this.featureName)) {
            String buildType = Build.TYPE;
            if (!"eng".equals(buildType) && !"userdebug".equals(buildType)) {
                return false;
            }
            if (!features.contains(this.featureName + ":dev")) {
                return false;
            }
        }
        return true;
    }
}
