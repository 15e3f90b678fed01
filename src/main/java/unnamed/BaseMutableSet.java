/*
 * Set base whose size comes from the subclass's getSize.
 */
package unnamed;

import java.util.AbstractSet;

public abstract class BaseMutableSet extends AbstractSet {
    public BaseMutableSet(int unused) {
    }

    public abstract int getSize();

    @Override
    public final int size() {
        return getSize();
    }
}
