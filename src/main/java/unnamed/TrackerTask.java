/*
 * An action of an invalidation tracker, told apart by kind: 2 refreshes, 3 notifies.
 */
package unnamed;

public final class TrackerTask {
    public final InvalidationTracker tracker;
    public final byte kind;

    public TrackerTask(InvalidationTracker tracker, byte kind) {
        this.tracker = tracker;
        this.kind = kind;
    }
}
