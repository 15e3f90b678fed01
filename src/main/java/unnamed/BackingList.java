/*
 * Base of the array-backed lists: the items are elements[offset] to elements[offset + size - 1].
 * Reading, replacing and printing work the same for a whole buffer and for a window into one.
 */
package unnamed;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.Objects;

public abstract class BackingList extends AbstractList {
    public Object[] elements;
    public int offset;
    public int size;

    @Override
    public final Object get(int index) {
        Objects.checkIndex(index, this.size);
        return this.elements[this.offset + index];
    }

    @Override
    public final Object set(int index, Object element) {
        Objects.checkIndex(index, this.size);
        Object old = this.elements[this.offset + index];
        this.elements[this.offset + index] = element;
        return old;
    }

    @Override
    public final int size() {
        return this.size;
    }

    @Override
    public final Iterator iterator() {
        return listIterator(0);
    }

    @Override
    public final String toString() {
        return DbUtils.arrayToString(this.elements, this.offset, this.size, this);
    }
}
