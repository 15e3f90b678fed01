/*
 * Hands each thread one s4, created on the first call as a ThreadWrapper around that thread and
 * kept in a static ThreadLocal.
 */
package unnamed;

public abstract class CurrentThreadRegistry {
    public static final ThreadLocal threadLocal = new ThreadLocal();

    public static s4 getOrCreate() {
        s4 state = (s4) CurrentThreadRegistry.threadLocal.get();
        if (state == null) {
            state = new ThreadWrapper(Thread.currentThread());
            CurrentThreadRegistry.threadLocal.set(state);
        }
        return state;
    }
}
