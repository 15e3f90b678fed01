/*
 * Callback receiving a semaphore segment together with a slot index within it.
 */
package unnamed;

public interface SegmentConsumer {
   void accept(SemaphoreSegment segment, int index);
}
