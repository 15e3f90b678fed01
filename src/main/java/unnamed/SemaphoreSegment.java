/*
 * Fixed-size segment of atomically updated slots used by a semaphore queue. When a slot is cleared
 * it is marked CANCELLED and the segment's shared cleaned counter is incremented. When that
 * counter reaches the segment size, the segment unlinks itself.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceArray;

public final class SemaphoreSegment extends Segment {
   public final AtomicReferenceArray slots;

   public SemaphoreSegment(long id, SemaphoreSegment previous, int pointers) {
      super(id, previous, pointers);
      // Sized to SEGMENT_SIZE to match getSegmentSize, so valid slot indexes are 0 to SEGMENT_SIZE
      // minus 1.
      this.slots = new AtomicReferenceArray(SemaphoreConstants.SEGMENT_SIZE);
   }

   @Override
   public final int getSegmentSize() {
      return SemaphoreConstants.SEGMENT_SIZE;
   }

   @Override
   public final void clearSlot(int index) {
      this.slots.set(index, SemaphoreConstants.CANCELLED);
      // once every slot is cleaned the segment is removed
      if(Segment.cleanedUpdater.incrementAndGet(this) == SemaphoreConstants.SEGMENT_SIZE) {
         this.remove();
      }
   }

   @Override
   public final String toString() {
      return "SemaphoreSegment[id=" + this.id + ", hashCode=" + this.hashCode() + "]";
   }
}
