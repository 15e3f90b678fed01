/*
 * One ring buffer of a LockFreeQueue. Its state long holds the head index in bits 0-29, the tail
 * index in bits 30-59, a frozen bit (the buffer is full and moved on to next()) and a closed bit.
 * tryEnqueue gives 0 when added, 1 when frozen (move on) and 2 when closed. tryDequeue gives
 * null when empty and emptyMarker when frozen. isClosed closes the buffer and tells whether it
 * could; a frozen buffer cannot be, and the caller moves on. next() freezes the buffer and copies
 * what is left into one of twice the capacity.
 */
package unnamed;

public final class QueueSegment {
    public static final Decision emptyMarker = new Decision("REMOVE_FROZEN", (byte) 6);
    public static final long stateOffset;
    private static final long INDEX_MASK = 1073741823L;
    private static final long TAIL_MASK = 1152921503533105152L;
    private static final long FROZEN = 1L << 60;
    private static final long CLOSED = 1L << 61;
    private volatile long _state;
    private final int capacity;
    private final boolean singleConsumer;
    private final Object[] items;
    private QueueSegment next;

    static {
        try {
            stateOffset = UnsafeAccess.unsafe.objectFieldOffset(QueueSegment.class.getDeclaredField("_state"));
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public QueueSegment(int capacity, boolean singleConsumer) {
        this.capacity = capacity;
        this.singleConsumer = singleConsumer;
        this.items = new Object[capacity];
    }

    public final synchronized int tryEnqueue(Object element) {
        long state = this._state;
        if ((state & CLOSED) != 0) {
            return 2;
        }
        if ((state & FROZEN) != 0) {
            return 1;
        }
        int mask = this.capacity - 1;
        int head = (int) (state & INDEX_MASK);
        int tail = (int) ((state & TAIL_MASK) >> 30);
        if (((tail + 2) & mask) == (head & mask)) {
            this._state = state | FROZEN;
            return 1;
        }
        this.items[tail & mask] = element;
        this._state = (state & ~TAIL_MASK) | (((tail + 1) & INDEX_MASK) << 30);
        return 0;
    }

    public final synchronized Object tryDequeue() {
        long state = this._state;
        if ((state & FROZEN) != 0) {
            return emptyMarker;
        }
        int mask = this.capacity - 1;
        int head = (int) (state & INDEX_MASK);
        int tail = (int) ((state & TAIL_MASK) >> 30);
        if ((head & mask) == (tail & mask)) {
            return null;
        }
        Object element = this.items[head & mask];
        this.items[head & mask] = null;
        this._state = (state & ~INDEX_MASK) | ((head + 1) & INDEX_MASK);
        return element;
    }

    public final synchronized boolean isClosed() {
        long state = this._state;
        if ((state & CLOSED) != 0) {
            return true;
        }
        if ((state & FROZEN) != 0) {
            return false;
        }
        this._state = state | CLOSED;
        return true;
    }

    public final synchronized QueueSegment next() {
        if (this.next == null) {
            long state = this._state | FROZEN;
            this._state = state;
            QueueSegment copy = new QueueSegment(this.capacity * 2, this.singleConsumer);
            int mask = this.capacity - 1;
            int tail = (int) ((state & TAIL_MASK) >> 30);
            for (int i = (int) (state & INDEX_MASK); (i & mask) != (tail & mask); i++) {
                copy.tryEnqueue(this.items[i & mask]);
            }
            copy._state |= state & CLOSED;
            this.next = copy;
        }
        return this.next;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
