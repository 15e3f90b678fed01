/*
 * Window from..to-1 of a RowBuffer. Changes go through to the buffer, and the window reads the
 * buffer's array again after an insertion, since the buffer may have grown into a new one.
 */
package unnamed;

import java.util.ListIterator;
import java.util.Objects;

public final class SubList extends BackingList {
    public final RowBuffer root;

    public SubList(RowBuffer root, int from, int to) {
        this.root = root;
        this.elements = root.elements;
        this.offset = from;
        this.size = to - from;
    }

    public static int modCount(SubList subList) {
        return RowBuffer.modCount(subList.root);
    }

    @Override
    public final void add(int index, Object element) {
        Objects.checkIndex(index, this.size + 1);
        this.root.add(this.offset + index, element);
        this.elements = this.root.elements;
        this.size++;
    }

    public final Object removeAt(int index) {
        Objects.checkIndex(index, this.size);
        this.size--;
        return this.root.removeAt(this.offset + index);
    }

    @Override
    public final ListIterator listIterator(int index) {
        Objects.checkIndex(index, this.size + 1);
        return new CollectionListIterator(this, index);
    }
}
