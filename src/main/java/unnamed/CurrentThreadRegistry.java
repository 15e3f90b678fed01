/*
 * Hands each thread one TaskQueue, created on the first call as a ThreadWrapper around that
 * thread and kept in a static ThreadLocal.
 */
package unnamed;

public abstract class CurrentThreadRegistry {
    public static final ThreadLocal threadLocal = new ThreadLocal();

    public static TaskQueue getOrCreate() {
        TaskQueue state = (TaskQueue) CurrentThreadRegistry.threadLocal.get();
        if (state == null) {
            state = new ThreadWrapper(Thread.currentThread());
            CurrentThreadRegistry.threadLocal.set(state);
        }
        return state;
    }
}
