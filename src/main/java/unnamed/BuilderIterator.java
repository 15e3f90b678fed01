/*
 * Walks a BuilderMap slot by slot: kind 0 yields a MapEntryView for each slot, kind 1 the keys.
 * remove deletes the slot last returned; a change made to the map in any other way fails the next
 * step with ConcurrentModificationException.
 */
package unnamed;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class BuilderIterator implements Iterator {
    public final BuilderMap map;
    public final byte kind;
    public int index;
    public int lastIndex = -1;
    public int expectedModCount;

    public BuilderIterator(BuilderMap map, byte kind) {
        this.map = map;
        this.kind = kind;
        this.expectedModCount = map.modCount;
    }

    @Override
    public final boolean hasNext() {
        return this.index < this.map.size;
    }

    @Override
    public final Object next() {
        if (this.map.modCount != this.expectedModCount) {
            throw new ConcurrentModificationException();
        }
        if (this.index >= this.map.size) {
            throw new NoSuchElementException();
        }
        this.lastIndex = this.index++;
        switch (this.kind) {
            case 0:
                return new MapEntryView(this.map, this.lastIndex);
            default:
                return this.map.keys[this.lastIndex];
        }
    }

    @Override
    public final void remove() {
        if (this.lastIndex < 0) {
            Preconditions.throwIllegalState("Call next() before removing an element.");
        }
        this.map.checkIsMutable();
        this.map.removeEntryAt(this.lastIndex);
        this.index = this.lastIndex;
        this.lastIndex = -1;
        this.expectedModCount = this.map.modCount;
    }
}
