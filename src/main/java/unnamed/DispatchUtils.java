/*
 * Marker that a reusable cancellable continuation stored in a ResumableNode is claimed.
 */
package unnamed;

public abstract class DispatchUtils {
    public static final Decision CLAIMED = new Decision("REUSABLE_CLAIMED", (byte) 6);
}
