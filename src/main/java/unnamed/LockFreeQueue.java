/*
 * Queue of Runnables built from a chain of QueueSegment objects, where only the current segment is
 * shared through a volatile field swapped via Unsafe. Each operation tries that segment and, when
 * it cannot serve, moves the pointer to cur.next() and retries.
 */
package unnamed;

import sun.misc.Unsafe;

public class LockFreeQueue {
    public static final long curOffset;
    private volatile Object _cur$volatile;

    static {
        try {
            curOffset = UnsafeAccess.unsafe.objectFieldOffset(LockFreeQueue.class.getDeclaredField("_cur$volatile"));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public LockFreeQueue() {
        _cur$volatile = new QueueSegment(8, false);
    }

    public final boolean enqueue(Runnable element) {
        while (true) {
            QueueSegment cur = (QueueSegment) UnsafeAccess.unsafe.getObjectVolatile(this, curOffset);
            // Status 0 means added, 1 means advance to the next segment and retry, 2 returns
            // false, and any other value retries at once.
            int status = cur.tryEnqueue(element);
            if (status == 0) {
                return true;
            }
            if (status != 1) {
                if (status != 2) {
                    continue;
                } else {
                    return false;
                }
            } else {
                QueueSegment next = cur.next();
                // Spins until this thread swaps cur for next or sees another thread already moved
                // the pointer; either way the outer loop rereads.
                while (!UnsafeAccess.unsafe.compareAndSwapObject(this, curOffset, cur, next) && UnsafeAccess.unsafe.getObjectVolatile(this, curOffset) == cur) {
                }
            }
        }
    }

    public final void close() {
        while (true) {
            QueueSegment cur = (QueueSegment) UnsafeAccess.unsafe.getObjectVolatile(this, curOffset);
            if (cur.isClosed()) {
                return;
            }
            QueueSegment next = cur.next();
            while (!UnsafeAccess.unsafe.compareAndSwapObject(this, curOffset, cur, next) && UnsafeAccess.unsafe.getObjectVolatile(this, curOffset) == cur) {
            }
        }
    }

    /**
     * Masking keeps the difference in range after a wrap: tail 2 and head 1073741823 give 3.
     */
    public final int size() {
        QueueSegment segment = (QueueSegment) UnsafeAccess.unsafe.getObjectVolatile(this, curOffset);
        // Only the current segment is counted; its two counters sit in one long read by a single
        // volatile load.
        long it = UnsafeAccess.unsafe.getLongVolatile(segment, QueueSegment.stateOffset);
        // (tail - head) masked to 30 bits
        return 1073741823 & ((int) ((it & 1152921503533105152L) >> 30)) - ((int) (1073741823L & it));
    }

    public final Object dequeue() {
        while (true) {
            QueueSegment cur = (QueueSegment) UnsafeAccess.unsafe.getObjectVolatile(this, curOffset);
            Object value = cur.tryDequeue();
            // Any result other than emptyMarker is handed back as is; emptyMarker advances the
            // pointer and retries.
            if (value != QueueSegment.emptyMarker) {
                return value;
            }
            QueueSegment next = cur.next();
            while (!UnsafeAccess.unsafe.compareAndSwapObject(this, curOffset, cur, next) && UnsafeAccess.unsafe.getObjectVolatile(this, curOffset) == cur) {
            }
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable cause) throws T {
        throw (T) cause;
    }
}
