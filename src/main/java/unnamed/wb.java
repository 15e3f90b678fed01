/*
 * A connection to open later: the driver a and the name b it opens.
 */
package unnamed;

public final class wb {
    public me a;
    public String b;
}
