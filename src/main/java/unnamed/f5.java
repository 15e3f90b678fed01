/*
 * Holds the connection that a j5 open helper has open; b stays null until the helper opens it.
 */
package unnamed;

public final class f5 {
    public Database2 b;
}
