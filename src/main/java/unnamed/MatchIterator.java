/*
 * Walks a MatchSequence: the seed runs on the first hasNext, the step on each later one, and a
 * null result ends the walk.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class MatchIterator implements Iterator {
    public final MatchSequence sequence;
    public Object nextItem;
    /** -2 before the seed ran, -1 when the next item is still to be computed, 0 at the end, 1 when nextItem is ready. */
    public int state = -2;

    public MatchIterator(MatchSequence sequence) {
        this.sequence = sequence;
    }

    @Override
    public final boolean hasNext() {
        if (this.state < 0) {
            this.nextItem = this.state == -2 ? this.sequence.first.invoke() : this.sequence.next.apply(this.nextItem);
            this.state = this.nextItem == null ? 0 : 1;
        }
        return this.state == 1;
    }

    @Override
    public final Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        this.state = -1;
        return this.nextItem;
    }
}
