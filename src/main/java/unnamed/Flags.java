/*
 * Runtime flags read when the dispatchers are set up; value is 0 when none are set.
 */
package unnamed;

public abstract class Flags {
    public static final int value = 0;
}
