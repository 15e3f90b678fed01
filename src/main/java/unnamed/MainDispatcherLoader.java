/*
 * Holds the main-thread dispatcher; it is null when the platform gives none.
 */
package unnamed;

public abstract class MainDispatcherLoader {
    public static MainDispatcher dispatcher;
}
