/*
 * The shared empty, read-only map.
 */
package unnamed;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.Set;

public final class EmptyMaps extends AbstractMap implements Serializable {
    public static final EmptyMaps INSTANCE = new EmptyMaps();

    @Override
    public Set entrySet() {
        // AbstractMap derives get, containsKey, size and equality from this empty set; put throws
        // UnsupportedOperationException.
        return EmptyIterable.INSTANCE;
    }
}
