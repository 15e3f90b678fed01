/*
 * Shared semaphore tuning values and markers: spin cycles and segment size are read through
 * PrintSetup.systemIntProperty from named system properties, alongside four named Marker
 * constants.
 */
package unnamed;

public abstract class SemaphoreConstants {
    public static final int MAX_SPIN_CYCLES = PrintSetup.systemIntProperty("kotlinx.coroutines.semaphore.maxSpinCycles", 100, 12);
    public static final Marker PERMIT = new Marker("PERMIT", (byte) 6);
    public static final Marker TAKEN = new Marker("TAKEN", (byte) 6);
    public static final Marker BROKEN = new Marker("BROKEN", (byte) 6);
    public static final Marker CANCELLED = new Marker("CANCELLED", (byte) 6);
    public static final int SEGMENT_SIZE = PrintSetup.systemIntProperty("kotlinx.coroutines.semaphore.segmentSize", 16, 12);
}
