/*
 * Shared semaphore tuning values and markers: spin cycles and segment size are read through
 * PrintSetup.systemIntProperty from named system properties, alongside four named Decision
 * constants.
 */
package unnamed;

public abstract class SemaphoreConstants {
    public static final int MAX_SPIN_CYCLES = PrintSetup.systemIntProperty("kotlinx.coroutines.semaphore.maxSpinCycles", 100, 12);
    public static final Decision PERMIT = new Decision("PERMIT", (byte) 6);
    public static final Decision TAKEN = new Decision("TAKEN", (byte) 6);
    public static final Decision BROKEN = new Decision("BROKEN", (byte) 6);
    public static final Decision CANCELLED = new Decision("CANCELLED", (byte) 6);
    public static final int SEGMENT_SIZE = PrintSetup.systemIntProperty("kotlinx.coroutines.semaphore.segmentSize", 16, 12);
}
