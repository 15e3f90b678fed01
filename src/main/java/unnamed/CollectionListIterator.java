/*
 * Bidirectional list iterator shared by two backing stores: kind 0 walks a SubList window into a
 * larger array, and kind 1 walks a RowBuffer directly. Every move or change first compares the
 * store's modification count with the value last seen, so outside changes fail fast, and add and
 * remove refresh that value after their own change. lastReturned marks the slot that remove and
 * set act on and is -1 when there is none.
 */
package unnamed;

import java.util.ConcurrentModificationException;
import java.util.ListIterator;
import java.util.NoSuchElementException;

public final class CollectionListIterator implements ListIterator {
    public final byte kind;
    public final BackingList backing;
    /**
     * Position of the next element to return; previous() reads the slot just before it.
     */
    public int cursor;
    /**
     * Index of the element last returned by next() or previous(), or -1 after construction, add or
     * remove.
     */
    public int lastReturned;
    public int expectedModCount;

    /**
     * For a sublist, the count compared is that of its root buffer, not of the sublist itself.
     */
    public final void checkModCount() {
        switch (kind) {
            case 0:
                if (RowBuffer.modCount(((SubList) backing).root) != this.expectedModCount) {
                    throw new ConcurrentModificationException();
                }
                break;
            default:
                if (RowBuffer.modCount((RowBuffer) backing) != this.expectedModCount) {
                    throw new ConcurrentModificationException();
                }
        }
    }

    /**
     * Inserts at the cursor and moves past the new element, so a following next() returns what was
     * at the cursor and previous() returns the new element. lastReturned is cleared, so remove or
     * set must wait for another move.
     */
    @Override
    public final void add(Object element) {
        int index;
        switch (kind) {
            case 0:
                this.checkModCount();
                SubList subList = (SubList) backing;
                index = this.cursor++;
                subList.add(index, element);
                this.lastReturned = -1;
                this.expectedModCount = SubList.modCount(subList);
                break;
            default:
                this.checkModCount();
                RowBuffer buffer = (RowBuffer) backing;
                index = this.cursor++;
                buffer.add(index, element);
                this.lastReturned = -1;
                this.expectedModCount = RowBuffer.modCount(buffer);
        }
    }

    /**
     * Compares against the live size of the backing store, so the end moves with insertions and
     * removals.
     */
    @Override
    public final boolean hasNext() {
        switch (kind) {
            case 0:
                return this.cursor < ((SubList) backing).size;
            default:
                return this.cursor < ((RowBuffer) backing).size;
        }
    }

    @Override
    public final boolean hasPrevious() {
        switch (kind) {
            case 0:
                return this.cursor > 0;
            default:
                return this.cursor > 0;
        }
    }

    /**
     * Checks the bound before moving. For a sublist the slot is offset + index in the shared
     * array, so with offset 3 and cursor 1 it reads elements[4] and leaves the cursor at 2.
     */
    @Override
    public final Object next() {
        Object element;
        switch (kind) {
            case 0:
                this.checkModCount();
                int index = this.cursor;
                SubList subList = (SubList) backing;
                if (index >= subList.size) {
                    throw new NoSuchElementException();
                }

                this.cursor = index + 1;
                this.lastReturned = index;
                element = subList.elements[subList.offset + index];
                break;
            default:
                this.checkModCount();
                int i = this.cursor;
                RowBuffer buffer = (RowBuffer) backing;
                if (i >= buffer.size) {
                    throw new NoSuchElementException();
                }

                this.cursor = i + 1;
                this.lastReturned = i;
                element = buffer.elements[i];
        }

        return element;
    }

    @Override
    public final int nextIndex() {
        switch (kind) {
            case 0:
                return this.cursor;
            default:
                return this.cursor;
        }
    }

    /**
     * Moves the cursor back first and returns that slot. From cursor 2 it returns index 1 and
     * leaves both cursor and lastReturned at 1; at cursor 0 it throws NoSuchElementException.
     */
    @Override
    public final Object previous() {
        Object element;
        switch (kind) {
            case 0:
                this.checkModCount();
                int i = this.cursor;
                if (i <= 0) {
                    throw new NoSuchElementException();
                }

                i -= 1;
                this.cursor = i;
                this.lastReturned = i;
                SubList subList = (SubList) backing;
                element = subList.elements[subList.offset + i];
                break;
            default:
                this.checkModCount();
                int j = this.cursor;
                if (j <= 0) {
                    throw new NoSuchElementException();
                }

                j -= 1;
                this.cursor = j;
                this.lastReturned = j;
                element = ((RowBuffer) backing).elements[j];
        }

        return element;
    }

    /**
     * Gives -1 when the cursor is at the start.
     */
    @Override
    public final int previousIndex() {
        int index;
        switch (kind) {
            case 0:
                index = this.cursor;
                break;
            default:
                index = this.cursor;
        }

        return index - 1;
    }

    /**
     * Sets the cursor to the removed index. After next() returned index 2 with cursor 3, removal
     * leaves cursor 2, so the element that moves into slot 2 comes next; after previous() the
     * cursor already equals that index.
     */
    @Override
    public final void remove() {
        int last;
        switch (kind) {
            case 0:
                SubList subList = (SubList) backing;
                this.checkModCount();
                last = this.lastReturned;
                if (last != -1) {
                    subList.removeAt(last);
                    this.cursor = last;
                    this.lastReturned = -1;
                    this.expectedModCount = SubList.modCount(subList);
                } else {
                    Preconditions.throwIllegalState("Call next() or previous() before removing element from the iterator.");
                }
                break;
            default:
                RowBuffer buffer = (RowBuffer) backing;
                this.checkModCount();
                last = this.lastReturned;
                if (last != -1) {
                    buffer.removeAt(last);
                    this.cursor = last;
                    this.lastReturned = -1;
                    this.expectedModCount = RowBuffer.modCount(buffer);
                } else {
                    Preconditions.throwIllegalState("Call next() or previous() before removing element from the iterator.");
                }
        }
    }

    /**
     * Replaces the slot last returned without touching cursor, lastReturned or expectedModCount,
     * so several set calls after one move all write the same slot.
     */
    @Override
    public final void set(Object element) {
        int last;
        switch (kind) {
            case 0:
                this.checkModCount();
                last = this.lastReturned;
                if (last != -1) {
                    ((SubList) backing).set(last, element);
                } else {
                    Preconditions.throwIllegalState("Call next() or previous() before replacing element from the iterator.");
                }
                break;
            default:
                this.checkModCount();
                last = this.lastReturned;
                if (last != -1) {
                    ((RowBuffer) backing).set(last, element);
                } else {
                    Preconditions.throwIllegalState("Call next() or previous() before replacing element from the iterator.");
                }
        }
    }

    /**
     * Starts at the given cursor with nothing to remove or set, recording the store's current count; a
     * cursor of 0 starts at the front.
     */
    public CollectionListIterator(SubList backing, int cursor) {
        this.kind = 0;
        this.backing = backing;
        this.cursor = cursor;
        this.lastReturned = -1;
        this.expectedModCount = SubList.modCount(backing);
    }

    public CollectionListIterator(RowBuffer backing, int cursor) {
        this.kind = 1;
        this.backing = backing;
        this.cursor = cursor;
        this.lastReturned = -1;
        this.expectedModCount = RowBuffer.modCount(backing);
    }
}
