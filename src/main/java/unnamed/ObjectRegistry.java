/*
 * Adds every new instance to a shared static set, keeping each one reachable.
 */
package unnamed;

import java.util.HashSet;

public final class ObjectRegistry {
    public static final HashSet instances = new HashSet();

    public ObjectRegistry() {
        instances.add(this);
    }
}
