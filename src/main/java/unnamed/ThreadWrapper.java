/*
 * Holds one Thread given at construction and returns it unchanged from getThread.
 */
package unnamed;

public final class ThreadWrapper extends ThreadAccessor {

    public final Thread thread;

    @Override
    public final Thread getThread() {
        return this.thread;
    }

    public ThreadWrapper(final Thread thread) {
        super();
        this.thread = thread;
    }

}
