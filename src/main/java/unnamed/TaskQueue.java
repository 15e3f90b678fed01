/*
 * A thread's event loop for unconfined resumes. count counts the loops entered on this thread,
 * each unconfined one as 1 << 32, so count >= 1 << 32 means an unconfined loop is running and
 * new resumes are queued instead of nested. processNextEvent runs one queued task.
 */
package unnamed;

public abstract class TaskQueue {
    public long count;
    public TaskDeque queue;

    public final void enterUnconfined(boolean unconfined) {
        this.count += unconfined ? 4294967296L : 1L;
    }

    public final void exitUnconfined(boolean unconfined) {
        this.count -= unconfined ? 4294967296L : 1L;
    }

    public final boolean processNextEvent() {
        TaskDeque queue = this.queue;
        Runnable task = queue != null ? (Runnable) queue.pollFirst() : null;
        if (task == null) {
            return false;
        }
        task.run();
        return true;
    }
}
