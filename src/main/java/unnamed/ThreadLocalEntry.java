/*
 * Context element that puts value into threadLocal while a coroutine with this context runs on a
 * thread (see PrintSetup.updateThreadContext); its key is a ThreadLocalKey of that ThreadLocal.
 */
package unnamed;

public final class ThreadLocalEntry implements CoroutineContextElement {
    public final Object value;
    public final ThreadLocal threadLocal;
    public final ThreadLocalKey key;

    public ThreadLocalEntry(Object value, ThreadLocal threadLocal) {
        this.value = value;
        this.threadLocal = threadLocal;
        this.key = new ThreadLocalKey(threadLocal);
    }

    @Override
    public final ContextKey getKey() {
        return this.key;
    }
}
