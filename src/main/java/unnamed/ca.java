/*
 * Holds the main-thread dispatcher a; it is null when the platform gives none.
 */
package unnamed;

public abstract class ca {
    public static h7 a;
}
