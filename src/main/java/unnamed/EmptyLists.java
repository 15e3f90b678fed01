/*
 * The shared empty, read-only list.
 */
package unnamed;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.RandomAccess;

/**
 * AbstractList builds iteration, equals and hashCode from size and get, so with size zero get is
 * never reached through them.
 */
public final class EmptyLists extends AbstractList implements RandomAccess, Serializable {
    public static final EmptyLists INSTANCE = new EmptyLists();

    @Override
    public Object get(int index) {
        // Every index fails, 0 and negatives included.
        throw new IndexOutOfBoundsException("Empty list doesn't contain element at index " + index + ".");
    }

    @Override
    public int size() {
        return 0;
    }
}
