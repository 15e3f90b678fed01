/*
 * Heap of an event loop's delayed tasks; referenceTime is the time that new tasks due earlier are
 * pulled up to.
 */
package unnamed;

public final class HeapOwner extends BinaryHeap {
    public long referenceTime;
}
