/*
 * Creates named daemon threads for executors, picking name and priority from the kind byte.
 * Because every thread is a daemon, none of them keeps the process alive. Kinds 0 and 1 also drop
 * to priority 1, the minimum, so image and warm-up work yields to other threads.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
    public final byte kind;

    public NamedThreadFactory(byte kind) {
        this.kind = kind;
    }

    @Override // java.util.concurrent.ThreadFactory
    public final Thread newThread(Runnable r) {
        switch (kind) {
            case 0: {
                Thread thread = new Thread(r, "fs-img");
                thread.setDaemon(true);
                thread.setPriority(Thread.MIN_PRIORITY);
                return thread;
            }
            case 1: {
                Thread thread = new Thread(r, "fs-warm");
                thread.setDaemon(true);
                thread.setPriority(Thread.MIN_PRIORITY);
                return thread;
            }
            case 2: {
                Thread thread = new Thread(r, "fs-bg");
                // Kind 2 and the default branch keep the priority inherited from the creating
                // thread.
                thread.setDaemon(true);
                return thread;
            }
            // Any kind other than 0, 1 or 2 yields an fs-sync thread.
            default: {
                Thread thread = new Thread(r, "fs-sync");
                thread.setDaemon(true);
                return thread;
            }
        }
    }
}
