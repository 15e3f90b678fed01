/*
 * Makes the background pool's threads: daemon threads named by their number.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class PoolThreadFactory implements ThreadFactory {
    private final AtomicInteger count = new AtomicInteger();

    @Override
    public final Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "background-" + this.count.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    }
}
