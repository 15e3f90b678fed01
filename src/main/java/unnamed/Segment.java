/*
 * A segment of slots in a concurrent linked list, numbered by id. cleaned counts the slots that
 * were cleared; a segment whose slots are all cleared and that has a successor is removed.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public abstract class Segment extends NextField {
    public static final AtomicIntegerFieldUpdater cleanedUpdater = AtomicIntegerFieldUpdater.newUpdater(Segment.class, "cleaned");
    public final long id;
    public volatile int cleaned;

    public Segment(long id, Segment prev, int pointers) {
        super(prev);
        this.id = id;
    }

    public abstract int getSegmentSize();

    public abstract void clearSlot(int index);

    @Override
    public boolean isRemoved() {
        return this.cleaned == getSegmentSize() && next() != null;
    }
}
