/*
 * A counter array that Decision.bumpCounts swaps whole through ARRAY_OFFSET, with a version that
 * changes on every swap so observers can tell a new array from the one they read.
 */
package unnamed;

public final class VersionedArray {
    public static final long ARRAY_OFFSET;
    public volatile Object array;
    public int version;

    static {
        try {
            ARRAY_OFFSET = UnsafeAccess.unsafe.objectFieldOffset(VersionedArray.class.getDeclaredField("array"));
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
    }

    public VersionedArray(int[] counts) {
        this.array = counts;
    }
}
