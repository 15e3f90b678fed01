/*
 * Runnable base that pairs a timestamp with a BooleanFlag callback for subclasses.
 */
package unnamed;

public abstract class ScheduledTask implements Runnable {
    public BooleanFlag callback;
    public long timestamp;

    public ScheduledTask(long timestamp, BooleanFlag callback) {
        this.timestamp = timestamp;
        this.callback = callback;
    }
}
