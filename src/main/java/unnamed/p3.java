/*
 * The default executor for delays, k, used when no main dispatcher is wanted or given.
 */
package unnamed;

public final class p3 implements v3 {
    public static final p3 k = new p3();
}
