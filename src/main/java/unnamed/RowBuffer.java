/*
 * Growable list over one array that starts with the given capacity. modCount counts each insertion
 * and removal, so its iterators and windows notice changes made around them.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

public final class RowBuffer extends BackingList {
    /** The shared built empty buffer. */
    public static final RowBuffer EMPTY = new RowBuffer(0);

    static {
        EMPTY.readOnly = true;
    }

    /** Set once the buffer is built; it then takes no more changes. */
    public boolean readOnly;

    public RowBuffer(int capacity) {
        this.elements = new Object[capacity];
    }

    public final void checkMutable() {
        if (this.readOnly) {
            throw new UnsupportedOperationException();
        }
    }

    public static int modCount(RowBuffer buffer) {
        return buffer.modCount;
    }

    @Override
    public final void add(int index, Object element) {
        checkMutable();
        Objects.checkIndex(index, this.size + 1);
        if (this.size == this.elements.length) {
            this.elements = Arrays.copyOf(this.elements, this.size * 2 + 1);
        }
        System.arraycopy(this.elements, index, this.elements, index + 1, this.size - index);
        this.elements[index] = element;
        this.size++;
        this.modCount++;
    }

    public final Object removeAt(int index) {
        checkMutable();
        Objects.checkIndex(index, this.size);
        Object old = this.elements[index];
        System.arraycopy(this.elements, index + 1, this.elements, index, this.size - index - 1);
        this.elements[--this.size] = null;
        this.modCount++;
        return old;
    }

    @Override
    public final ListIterator listIterator(int index) {
        Objects.checkIndex(index, this.size + 1);
        return new CollectionListIterator(this, index);
    }

    @Override
    public final List subList(int from, int to) {
        Objects.checkFromToIndex(from, to, this.size);
        return new SubList(this, from, to);
    }
}
