/*
 * Walks a HashArrayMap by position, yielding keys when kind is 0 and values for any other kind,
 * and can delete the entry just returned. The bound is the map size copied at construction, so
 * only removals made through this iterator change it.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class IndexedIterator implements Iterator {
    public byte kind;
    public HashArrayMap owner;
    public int index;
    /**
     * Set by next() and cleared by remove(), so each returned entry can be removed at most once.
     */
    public boolean canRemove;

    public int size;

    public IndexedIterator(int size) {
        this.size = size;
    }

    public IndexedIterator(HashArrayMap owner, byte kind) {
        this(owner.size);
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final boolean hasNext() {
        return this.index < this.size;
    }

    @Override
    public final Object next() {
        if (!this.hasNext()) {
            throw new NoSuchElementException();
        } else {
            Object element;
            int pos = this.index;

            switch (kind) {
                case 0:
                    element = owner.keyAt(pos);
                    break;
                default:
                    element = owner.valueAt(pos);
            }

            this.index += 1;
            this.canRemove = true;
            return element;
        }
    }

    @Override
    public final void remove() {
        if (this.canRemove) {
            // Steps index back onto the entry just returned and shrinks the bound to match. In a
            // 3-entry map, next() leaves index 1, then remove() deletes position 0 and leaves
            // index 0 with size 2.
            this.index -= 1;
            int pos = this.index;

            switch (kind) {
                case 0:
                    owner.removeAt(pos);
                    break;
                default:
                    owner.removeAt(pos);
            }

            this.size -= 1;
            this.canRemove = false;
        } else {
            Preconditions.throwIllegalState("Call next() before removing an element.");
        }
    }
}
