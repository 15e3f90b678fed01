/*
 * A task ordered by its nanos time inside a HeapOwner's heap. _heap holds the owning heap until
 * dispose() disposes of the task; from then on it holds REMOVED_MARKER for good. After that, tryClaim
 * refuses to schedule the task and setHeap does not store a new owner. tryClaim adds the task
 * while holding both its own lock and the heap's lock, first pulling the task's time up to the
 * heap's reference time.
 */
package unnamed;

public abstract class DelayedTask implements Runnable, Comparable, DisposableHandle {

    public long nanos;

    private volatile Object _heap;
    /**
     * Index in the owner's heap array, used by dispose() to remove the task in place.
     */
    public int heapIndex;

    @Override
    public final void dispose() {
        synchronized (this) {
            Object state = this._heap;
            Decision removed = Checks.REMOVED_MARKER;

            if (state == removed) {
                return;
            }

            BinaryHeap owner = state instanceof HeapOwner ? (HeapOwner) state : null;

            if (owner != null) {
                // Locks are taken task first and heap second, the same order tryClaim uses.
                synchronized (owner) {
                    Object current = this._heap;
                    BinaryHeap heap = current instanceof BinaryHeap ? (BinaryHeap) current : null;
                    if (heap != null) {
                        owner.removeAt(this.heapIndex);
                    }
                }
            }

            this._heap = removed;
        }
    }


    /**
     * Returns 0 when the task was added, 1 when the worker is closed, and 2 when the task was
     * already disposed of.
     */
    public final int tryClaim(long now, HeapOwner tasks, ThreadAccessor worker) {
        synchronized (this) {
            if (this._heap != Checks.REMOVED_MARKER) {

                synchronized (tasks) {
                    boolean closed;

                    DelayedTask first = tasks.queue != null ? tasks.queue[0] : null;
                    int flags = ThreadAccessor.flags;

                    if (UnsafeAccess.unsafe.getIntVolatile(worker, ThreadAccessor.closedOffset) == 0) {
                        long diff;
                        long previous;
                        long newSchedule = now;

                        if (first == null) {
                            tasks.referenceTime = newSchedule;
                        } else {
                            diff = first.nanos - newSchedule;
                            previous = tasks.referenceTime;
                            // Times are compared by subtraction, so the order still holds if the
                            // long values wrap. If the earliest queued task is already due, its
                            // time becomes the base. Here the reference time only moves forward.
                            newSchedule = (diff < 0) ? first.nanos : newSchedule;
                            if (newSchedule - previous > 0) {
                                tasks.referenceTime = newSchedule;
                            } else {
                                newSchedule = previous;
                            }
                        }

                        // Example: first task at 50, now 80, reference 40. The base becomes 50,
                        // the reference moves to 50, and a task due at 30 is pulled up to 50.
                        diff = this.nanos - newSchedule;
                        if (diff < 0) {
                            this.nanos = newSchedule;
                        }
                        tasks.offer(this);
                        closed = false;
                    } else {
                        closed = true;
                    }

                    return closed ? 1 : 0;
                }

            }
        }

        return 2;
    }


    @Override
    public final int compareTo(Object e) {
        DelayedTask other = (DelayedTask) e;
        long diff = this.nanos - other.nanos;
        return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
    }

    public final void setHeap(HeapOwner owner) {
        Object current = this._heap;

        if (current != Checks.REMOVED_MARKER)
            this._heap = owner;
        else
            Preconditions.throwIllegalArgument("Failed requirement.");
    }

    
    @Override
    public String toString() {
        return "Delayed[nanos=" + this.nanos + "]";
    }
}
