/*
 * Opens SQLite connections by database name; c tells whether connections block while in use.
 */
package unnamed;

public interface me {
    le a(String name);

    boolean c();
}
