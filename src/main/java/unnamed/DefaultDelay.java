/*
 * The default executor for delays, INSTANCE, used when no main dispatcher is wanted or given.
 */
package unnamed;

public final class DefaultDelay implements Delay {
    public static final DefaultDelay INSTANCE = new DefaultDelay();
}
