/*
 * Delayed task that stores its due time in nanos, starts with heapIndex -1, and on run() simply
 * runs the wrapped Task.
 */
package unnamed;

public final class DelayedRunnable extends DelayedTask {
    public final Task task;

    public DelayedRunnable(long timeNanos, Task task) {
        this.nanos = timeNanos;
        this.heapIndex = -1;
        this.task = task;
    }

    @Override
    public final void run() {
        this.task.execute();
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        // The text is the superclass's description followed directly by the task.
        sb.append(super.toString()).append(this.task);
        return sb.toString();
    }
}
