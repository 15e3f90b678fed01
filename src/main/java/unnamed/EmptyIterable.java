/*
 * The shared empty, read-only set.
 */
package unnamed;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.Collections;
import java.util.Iterator;

/**
 * Extends AbstractSet, so contains, equals, hashCode and toString all work off the zero size and
 * empty iterator, and add throws UnsupportedOperationException.
 */
public final class EmptyIterable extends AbstractSet implements Serializable {
    public static final EmptyIterable INSTANCE = new EmptyIterable();

    @Override
    public Iterator iterator() {
        return Collections.emptyIterator();
    }

    @Override
    public int size() {
        return 0;
    }
}
